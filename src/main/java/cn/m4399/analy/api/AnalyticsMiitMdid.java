/*
 * Exposes DeviceIdInfo's support flag and its three identifiers as a public model; every accessor
 * and setter here only delegates to the matching base method, so values live in DeviceIdInfo.
 */
package cn.m4399.analy.api;

import cn.m4399.analy.DeviceIdInfo;

/**
 * A model of mobile device identifiers. When {@link #isSupport()} is <code>true</code>,
 * get real value from this class.
 */
public class AnalyticsMiitMdid extends DeviceIdInfo {
    @Override
    public void setSupport(boolean support) {
        super.setSupport(support);
    }

    @Override
    public void setOaid(String oaid) {
        super.setOaid(oaid);
    }

    @Override
    public void setVaid(String vaid) {
        super.setVaid(vaid);
    }

    @Override
    public void setAaid(String aaid) {
        super.setAaid(aaid);
    }

    /**
     * Leaves every value at the base class defaults.
     */
    public AnalyticsMiitMdid() {
    }

    @Override
    public boolean isSupport() {
        return super.isSupport();
    }

    @Override
    public String getOaid() {
        return super.getOaid();
    }

    @Override
    public String getVaid() {
        return super.getVaid();
    }

    @Override
    public String getAaid() {
        return super.getAaid();
    }

    /**
     * Passes the flag and the three identifiers to the base constructor in the same order.
     */
    public AnalyticsMiitMdid(boolean support, String oaid, String vaid, String aaid) {
        super(support, oaid, vaid, aaid);
    }

}
