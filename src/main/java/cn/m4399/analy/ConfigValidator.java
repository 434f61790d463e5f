/*
 * Checks initializer options before use, rejecting an empty media or channel id with
 * ConfigException; a custom event URL is allowed but logged as a warning.
 */
package cn.m4399.analy;

import android.util.Log;

import cn.m4399.analy.api.MobileAnalytics;

public abstract class ConfigValidator {

    public static void validate(MobileAnalytics.Initializer opts) {
        if (opts.getMedia().getMediaId().isEmpty()) {
            throw new ConfigException("Config of 'mediaId' must not be empty, please check...");
        }
        if (opts.getMedia().getChannelId().isEmpty()) {

            throw new ConfigException("Config of 'channelId' must not be empty, please check...");
        }
        final String customEventUrl = opts.getOptions().getCustomEventUrl();
        // Not an error: a non-empty URL only logs, and validation still passes.
        if (StringUtils.isNotNullOrEmpty(customEventUrl)) {
            Logger.log(Log.WARN, "warning : use custom eventUrl %s", new Object[]{customEventUrl});
        }
    }
}
