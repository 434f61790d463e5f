package com.m4399.gamecenter.plugin.constant;

public final class R {
    private R() {
    }
}
