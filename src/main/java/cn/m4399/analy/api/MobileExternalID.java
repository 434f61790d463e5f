package cn.m4399.analy.api;

import cn.m4399.analy.AnalyticsCore;
import cn.m4399.analy.AnalyticsRuntime;

/**
 * Sets external IDs and reports them in an {@code $ExternalID} event.
 */
public class MobileExternalID {

    private static int sIdCountTargetValueOfAutoCommit = 0;

    private static void commit() {
        // The ID is always stored by the setter. Only the report is skipped while analytics is
        // disabled.
        if (AnalyticsRuntime.INSTANCE.getEnabled()) {
            MobileEvent.maker("$ExternalID").commit();
        }
    }

    /**
     * Sets the SMID.
     *
     * @param smid the SMID
     */
    public static void setSmid(String smid) {
        // Each setter commits its own event. Setting four IDs sends four $ExternalID events.
        AnalyticsCore.INSTANCE.setSmid(smid);
        commit();
    }

    /**
     * Sets the UMID.
     *
     * @param umid the UMID
     */
    public static void setUmid(String umid) {
        AnalyticsCore.INSTANCE.setUmid(umid);
        commit();
    }

    /**
     * Sets the ZXID.
     *
     * @param zxid the ZXID
     */
    public static void setZxid(String zxid) {
        AnalyticsCore.INSTANCE.setZxid(zxid);
        commit();
    }

    /**
     * Sets the ZXAPPAID.
     *
     * @param zxappid the ZXAPPAID
     */
    public static void setZxappaid(String zxappid) {
        AnalyticsCore.INSTANCE.setZxAppAid(zxappid);
        commit();
    }

}
