/*
 * Resolves hostnames for OkHttp through a process-wide singleton. Results are cached as a
 * DnsServerModel per hostname in a static map, and a single lock guards both reading and loading.
 * mDnsType picks the source: the TXDns or ALDns loader, or the system resolver for LocalDns. A
 * failed provider lookup falls back to the system resolver. changeDns switches the source and
 * empties the cache, so the next lookup of each host reloads it.
 */
package com.framework.net;

import android.text.TextUtils;

import com.framework.models.DnsServerModel;
import com.framework.models.DnsType;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Dns;

import timber.log.Timber;

public class HttpDns implements Dns {

    /**
     * The platform resolver, used for LocalDns and whenever a provider lookup fails.
     */
    private static final Dns SYSTEM = Dns.SYSTEM;
    private static HttpDns mHttpDns;
    /**
     * Static and keyed by hostname; holds only models without errors.
     */
    private static Map<String, DnsServerModel> mDnsServerModels = new HashMap<>();
    private static Lock mLock = new ReentrantLock();
    private DnsType mDnsType = DnsType.LocalDns;

    private HttpDns() {
    }

    public static HttpDns getInstance() {
        synchronized (HttpDns.class) {
            if (mHttpDns == null) {
                mHttpDns = new HttpDns();
            }
        }
        return mHttpDns;
    }

    public DnsType getDnsType() {
        return mDnsType;
    }

    public DnsServerModel getDnsServerModel(String hostname) {
        mLock.lock();
        try {
            return mDnsServerModels.get(hostname);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Rotates LocalDns, then TXDns, then ALDns, then back to LocalDns, and always empties the
     * cache.
     */
    public void changeDns() {
        if (mDnsType == DnsType.LocalDns) {
            mDnsType = DnsType.TXDns;
        } else if (mDnsType == DnsType.TXDns) {
            mDnsType = DnsType.ALDns;
        } else if (mDnsType == DnsType.ALDns) {
            mDnsType = DnsType.LocalDns;
        }
        clearCache();
    }

    /**
     * Clears the cache only when the type actually changes.
     */
    public void changeDns(DnsType type) {
        if (type != mDnsType) {
            mDnsType = type;
            clearCache();
        }
    }

    private void clearCache() {
        mLock.lock();
        try {
            mDnsServerModels.clear();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Returns the addresses of the cached or freshly loaded model and logs them together with
        // the source that produced them.
        DnsServerModel model = getCdnModelByName(hostname);
        List<InetAddress> hosts = model.getDnsAddress();
        String hostString = toIpStr(hosts);
        Timber.v("dns_type=%s, dns ips=%s", model.getDnsType(), hostString);
        return hosts;
    }

    private String toIpStr(List<InetAddress> addresses) {
        StringBuilder builder = new StringBuilder();
        if (addresses != null) {
            for (InetAddress address : addresses) {
                builder.append(address.getHostAddress());
                builder.append(" ");
            }
        }
        return builder.toString();
    }

    private DnsServerModel getCdnModelByName(String hostname) throws UnknownHostException {
        // The lock is held across loadDns, so concurrent lookups, even for other hosts, wait for
        // any resolution in progress.
        mLock.lock();
        try {
            // A cached model that is no longer valid is dropped and reloaded. Models with errors
            // are never stored, so each lookup retries them.
            DnsServerModel model = mDnsServerModels.get(hostname);
            if (model != null) {
                if (model.isValid()) {
                    return model;
                } else {
                    mDnsServerModels.remove(hostname);
                }
            }
            model = loadDns(hostname);
            if (model != null && !model.error()) {
                mDnsServerModels.put(hostname, model);
            }
            return model;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * For LocalDns both provider loaders are skipped and the system resolver answers directly.
     */
    private DnsServerModel loadDns(String hostname) throws UnknownHostException {
        DnsServerModel model = null;
        if (mDnsType == DnsType.ALDns) {
            model = HttpDnsLoader.loadALDns(hostname);
        } else if (mDnsType == DnsType.TXDns) {
            model = HttpDnsLoader.loadTXDns(hostname);
        }

        // 使用默认的dns策略
        if (model == null || model.error()) {
            try {
                model = new DnsServerModel(hostname, SYSTEM.lookup(hostname));
                // stat() is called only when a provider was selected but the system resolver had
                // to answer.
                if (mDnsType != DnsType.LocalDns) {
                    model.stat();
                }
                model.setDnsType(DnsType.LocalDns);
            } catch (SecurityException e) {
                String message = e.getMessage();
                // 权限异常时改用 TXDns 解析
                if (!TextUtils.isEmpty(message) && message.toLowerCase().contains("permission")) {
                    // Only a SecurityException whose message mentions permission leads here.
                    // mDnsType becomes TXDns if this result is valid, and any other
                    // SecurityException is rethrown.
                    model = HttpDnsLoader.loadTXDns(hostname);
                    if (model.isValid()) {
                        mDnsType = DnsType.TXDns;
                    }
                    model.internetPermissionStat();
                } else {
                    throw e;
                }
            }
        }
        return model;
    }
}
