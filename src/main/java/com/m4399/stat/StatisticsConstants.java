package com.m4399.stat;

/**
 * URL prefixes of the stat collector: [0] online, [1] offline (test), [2] online fallback. The
 * hosts are placeholders that the machine's hosts file points at a collector.
 */
public class StatisticsConstants {
    public static final String[] servers = {
            "https://stat.example:18086/",
            "https://stat-test.example:18086/",
            "https://stat-backup.example:18086/"
    };
}
