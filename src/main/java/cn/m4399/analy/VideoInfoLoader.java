/*
 * Fetches an AbTestApiResponse for a MediaInfo by posting it as JSON, and logs the outcome with
 * its elapsed time on both success and failure.
 */
package cn.m4399.analy;

import android.net.Uri;
import android.os.SystemClock;

public final class VideoInfoLoader {

    public static AbTestApiResponse load(MediaInfo media) throws Exception {
        long start = SystemClock.elapsedRealtime();

        try {
            EventProperties ep = media.baseInfo;
            String vid = ep != null ? ep.vid : null;
            // The debug flag picks the secondary endpoint; "" + vid turns a missing vid into the
            // text "null" rather than leaving the parameter out.
            String url = Uri.parse((AnalyticsGlobals.debugEnabled ? Endpoints.secondaryProvider : Endpoints.primaryProvider).getAbTestInfoUrl())
                    .buildUpon()
                    .appendQueryParameter("vid", "" + vid).toString();

            RequestSender sender = new RequestSender(url);
            AbTestApiResponse response = (AbTestApiResponse) sender.postJson(media, AbTestApiResponse.class);

            ABTestLogger.INSTANCE.logRemoteGot("success", SystemClock.elapsedRealtime() - start);
            return response;
        } catch (Exception ex) {
            // A failure is logged with its message and elapsed milliseconds, then rethrown
            // unchanged, so each call logs once.
            ABTestLogger.INSTANCE.logRemoteGot(ex.getMessage(), SystemClock.elapsedRealtime() - start);
            throw ex;
        }
    }
}
