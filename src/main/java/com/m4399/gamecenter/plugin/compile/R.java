package com.m4399.gamecenter.plugin.compile;

public final class R {
    private R() {
    }
}
