/*
 * Holds per-environment primary and standby base URLs for one host type and chooses between them.
 * getHost reads the map selected by isStandby for the current env. Standby falls back to primary,
 * then to the parent host, and the result is never null. changeHost flips between primary and
 * standby when the target map has an entry for the env; otherwise it asks the parent to switch.
 * setUpEnv and reset also propagate up the parent chain.
 */
package com.m4399.gamecenter.shell.app;

import android.text.TextUtils;

import java.util.HashMap;

class BaseHost implements Host {
    private int mType;
    private Host mParentHost;
    private HashMap<String, String> hostData = new HashMap<>();
    private HashMap<String, String> standbyHostData = new HashMap<>();

    /**
     * Starts as "online"; only setUpEnv changes it.
     */
    private String mEnv = "online";
    boolean isStandby = false;

    public BaseHost(int type) {
        mType = type;

    }

    public BaseHost(int type, BaseHost parentHost) {
        mType = type;
        mParentHost = parentHost;
    }

    public BaseHost putStandByHost(String env, String standbyHost) {
        standbyHostData.put(env, standbyHost);
        return this;
    }

    public BaseHost putHost(String env, String host) {
        hostData.put(env, host);
        return this;
    }

    @Override
    public void setUpEnv(String env) {
        mEnv = env;
        if (mParentHost != null) {
            mParentHost.setUpEnv(env);
        }
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public String getHost() {
        String host;
        // Example: with isStandby true and env "online" holding only a primary entry, the primary
        // is returned. For env "test" with neither entry, the parent answers, or "" is returned if
        // there is no parent.
        if (isStandby) {
            host = standbyHostData.get(mEnv);
            if (TextUtils.isEmpty(host)) {
                host = hostData.get(mEnv);
            }
        } else {
            host = hostData.get(mEnv);
        }
        if (TextUtils.isEmpty(host) && mParentHost != null) {
            host = mParentHost.getHost();
        }
        return host == null ? "" : host;

    }

    /**
     * Returns whether a switch happened. When this host has a target URL, it flips itself and
     * copies the new flag to the parent so both agree. Otherwise, if the parent switches, this
     * host flips its flag too and reports true, and getHost then falls through to the parent's
     * URL.
     */
    @Override
    public boolean changeHost() {
        boolean isChange = false;
        if (isStandby) {
            if (!TextUtils.isEmpty(hostData.get(mEnv))) {
                isStandby = false;
                isChange = true;
            }
        } else {
            if (!TextUtils.isEmpty(standbyHostData.get(mEnv))) {
                isStandby = true;
                isChange = true;
            }
        }
        if (mParentHost != null) {
            if (isChange) {
                mParentHost.setStandbyHost(isStandby);
            } else if (mParentHost.changeHost()) {
                isStandby = !isStandby;
                return true;
            }
        }
        return isChange;
    }

    @Override
    public void setStandbyHost(boolean standbyHost) {
        this.isStandby = standbyHost;
    }

    @Override
    public boolean isStandbyHost() {
        return this.isStandby;
    }

    /**
     * Matches by prefix against this host's own primary or standby URL for the current env. Parent
     * URLs are not checked, so a child with no entry for the env never matches.
     */
    @Override
    public boolean isMatch(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String host = hostData.get(mEnv);
        if (!TextUtils.isEmpty(host) && url.startsWith(host)) {
            return true;
        }

        String standbyHost = standbyHostData.get(mEnv);
        if (!TextUtils.isEmpty(standbyHost) && url.startsWith(standbyHost)) {
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        isStandby = false;
        if (mParentHost != null) {
            mParentHost.reset();
        }
    }
}
