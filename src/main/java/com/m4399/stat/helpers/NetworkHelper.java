/*
 * Sends statistics payloads and online-config requests to a server over HTTP POST and returns the
 * raw response body, or null when no usable response arrives. The two public entry points,
 * request(byte[]) and requestOnlineConfig, pick a server URL, retry up to three times, then repeat
 * the same three tries against a fallback server, and report the outcome to the optional
 * IRequestStat. Both funnel into request(byte[], String), which sets identity, signature and auth
 * headers, may gzip the body, and decodes the reply. A config request stores its base URL so the
 * next one can ask for the current policy version instead of version 0.
 */
package com.m4399.stat.helpers;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.m4399.stat.StatisticsConfig;
import com.m4399.stat.StatisticsConstants;
import com.m4399.stat.model.IRequestStat;
import com.m4399.stat.usecase.DeviceConfig;
import com.m4399.stat.usecase.PolicyHandler;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

public class NetworkHelper {
    private Context mContext;

    /**
     * Optional. request(byte[], String) calls setTs before connecting and
     * setLastRequestSpentMillis once the body is written. The public wrappers call
     * onRequestSuccess or onRequestFailed depending on whether the result is null.
     */
    private IRequestStat mRequestStat;

    /**
     * Used as an HTTP proxy only when the APN type is one of the three names checked in
     * request(byte[], String).
     */
    private String proxyHost = "10.0.0.172";
    private int proxyPort = 80;

    /**
     * Called whenever a reply carries a non-empty x-action header, whatever its status code.
     */
    private OnlineConfigRefreshListener mConfigRefreshListener;

    public interface OnlineConfigRefreshListener {
        void handleRefresh();
    }

    private String sdkInfo;

    public NetworkHelper(Context context) {
        mContext = context;
    }

    public void setIRequestStat(IRequestStat stat) {
        this.mRequestStat = stat;
    }

    /**
     * With flag false, three IOException failures against servers[0] are followed by three more
     * against servers[2] through the recursive call with flag true. Offline, both rounds use
     * servers[1]. A non-200 reply returns null without throwing, so it ends the loop at once with
     * no retry.
     */
    private byte[] responseData(byte[] data, boolean flag) {

        for (int i = 0; i < 3; i++) {
            byte[] bytes = null;
            try {
                String url = buildAnalyticsURL(flag);
                if (!StatisticsConfig.isOpenHttps()) {
                    url = url.replace("https://", "http://");
                }
                bytes = request(data, url);
                return bytes;
            } catch (IOException e) {
                e.printStackTrace();
                if (i == 2) {
                    if (flag) {
                        return null;
                    } else {
                        return responseData(data, true);
                    }
                }
                MLog.e("retry to send data");
            }
        }

        return null;
    }

    /**
     * Null means every attempt failed or the server answered with a status other than 200.
     */
    public byte[] request(byte[] data) {
        byte[] result = responseData(data, false);
        if (result != null) {
            if (mRequestStat != null)
                mRequestStat.onRequestSuccess();
        } else {
            if (null != mRequestStat)
                mRequestStat.onRequestFailed();
        }
        return result;
    }

    /**
     * Mirrors responseData's retry and fallback. The break also leaves on a null non-200 result,
     * so that case gets no retry either.
     */
    private byte[] configResponse(boolean flag) {
        byte[] bytes = null;

        String[] configURL = buildConfigURL(flag);
        for (int i = 0; i < 3; i++) {
            try {
                String url = configURL[0];
                if (!StatisticsConfig.isOpenHttps()) {
                    url = url.replace("https://", "http://");
                }
                // A single zero byte is posted as the body, so msign is computed over that
                // one-character string.
                bytes = request(new byte[]{0}, url);
                break;
            } catch (IOException e) {
                e.printStackTrace();
                if (i == 2) {
                    if (flag) {
                        return null;
                    } else {
                        return configResponse(true);
                    }
                }
                MLog.e("retry to send data");
            }
        }
        // Only the base URL without the version is saved. This lets buildConfigURL detect that app
        // key, channel and UDID are unchanged since the last successful config fetch.
        if (null != bytes)
            PreferenceWrapper.getSendConfigSharedPreferences(mContext).edit().putString("online_config_url", configURL[1]).apply();
        return bytes;
    }

    public byte[] requestOnlineConfig() {
        byte[] result = configResponse(false);
        if (result != null) {
            if (mRequestStat != null)
                mRequestStat.onRequestSuccess();
        } else {
            if (mRequestStat != null)
                mRequestStat.onRequestFailed();
        }
        return result;
    }

    /**
     * Any IOException propagates to the retry loops. A non-200 status is returned as null instead.
     */
    public byte[] request(byte[] data, String urlSpec) throws IOException {
        HttpURLConnection conn = null;
        try {
            if (null != mRequestStat)
                mRequestStat.setTs();
            // For APN types "cmwap", "3gwap" or "uniwap" the connection is routed through
            // proxyHost:proxyPort. Any other type connects directly.
            String apn = DeviceConfig.safeGetNetAPNType(mContext);
            if (apn.equals("cmwap") || apn.equals("3gwap") || apn.equals("uniwap")) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxyHost, proxyPort));
                conn = (HttpURLConnection) new URL(urlSpec).openConnection(proxy);
            } else {
                conn = (HttpURLConnection) new URL(urlSpec).openConnection();
            }
            long millis = System.currentTimeMillis();
            conn.setRequestProperty("User-Agent", buildUserAgent());
            // mts sends the same millis value that is fed into the signature, so the receiver has
            // every input except the app signature.
            conn.setRequestProperty("msign", buildSign(new String(data), millis));
            conn.setRequestProperty("mts", millis + "");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

            // An explicitly configured StatisticsConfig.DEVICEID is sent as is. Otherwise the
            // device id is passed through XStatUtls.generate first.
            String deviceId = StatisticsConfig.DEVICEID;
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = XStatUtls.generate(DeviceConfig.getDeviceId(mContext));
            }
            conn.setRequestProperty("X-Yxh1", deviceId);

            String androidId = DeviceConfig.getAndroidId(mContext);
            if (!TextUtils.isEmpty(androidId)) {
                conn.setRequestProperty("X-Yxh3", XStatUtls.generate(androidId));
            }
            String imei = DeviceConfig.getIMEI(mContext);
            if (!TextUtils.isEmpty(imei)) {
                conn.setRequestProperty("X-Yxh4", XStatUtls.generate(imei));
            }
            String imsi = DeviceConfig.getIMSI(mContext);
            if (!TextUtils.isEmpty(imsi)) {
                conn.setRequestProperty("X-Yxh5", XStatUtls.generate(imsi));
            }
            // Marks requests made while StatisticsConfig.isOnline() is false.
            if (!StatisticsConfig.isOnline()) {
                conn.setRequestProperty("current-env", "trace/offline");
            }

            // The pauth and mauth headers are always present, set to an empty string when no value
            // is configured.
            if (StatisticsConfig.pauth != null) {
                conn.setRequestProperty("pauth", StatisticsConfig.pauth);
            } else {
                conn.setRequestProperty("pauth", "");
            }

            if (StatisticsConfig.mauth != null) {
                conn.setRequestProperty("mauth", StatisticsConfig.mauth);
            } else {
                conn.setRequestProperty("mauth", "");
            }

            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // A chunk length of 0 selects HttpURLConnection's default chunk size, so no
            // Content-Length has to be known in advance.
            conn.setChunkedStreamingMode(0);

            // Gzip is enabled only when the stored "gzip" preference equals 1. The header and the
            // compressed body must agree, so both are governed by the same flag.
            boolean flag = PreferenceWrapper.getSharedPreferences(mContext).getInt("gzip", 0) == 1;
            if (flag) {
                conn.setRequestProperty("Content-Encoding", "gzip");
            }
            OutputStream os = conn.getOutputStream();
            if (flag) {
                os.write(compressData(data));
            } else {
                os.write(data);
            }
            os.flush();
            os.close();

            if (null != mRequestStat)
                mRequestStat.setLastRequestSpentMillis();
            int responseCode = conn.getResponseCode();

            // Checked before the status code, so a refresh can be triggered by a failing reply
            // too.
            if (!TextUtils.isEmpty(conn.getHeaderField("x-action"))) {
                if (null != mConfigRefreshListener)
                    mConfigRefreshListener.handleRefresh();
            }

            if (responseCode != HttpURLConnection.HTTP_OK) {
                MLog.e("response code: " + responseCode);
                return null;
            }
            MLog.b("response code: " + responseCode);
            MLog.c("request to " + urlSpec);
            InputStream inputStream = conn.getInputStream();
            try {
                // The reply is unzipped only when the server's Content-Encoding is gzip, compared
                // case-insensitively. Otherwise it is read raw.
                return !TextUtils.isEmpty(conn.getContentEncoding()) && conn.getContentEncoding()
                        .equalsIgnoreCase("gzip") ? HelperUtils.readGZIPInputStream(inputStream)
                        : HelperUtils.readInputStream(inputStream);
            } finally {
                HelperUtils.closeInputStream(inputStream);
            }
        } catch (EOFException e) {
            MLog.e("Failed to send data.", e);
            throw e;
        } catch (Exception excp) {
            MLog.e("Failed to send data.", excp);
            throw excp;
        } finally {
            // Runs after success, null return or exception, so the connection is released on every
            // path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * If writing fails, the stack trace is printed and whatever bytes baos already holds are
     * returned.
     */
    private byte[] compressData(byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
        try {
            GZIPOutputStream gzipos = new GZIPOutputStream(baos);
            gzipos.write(data);
            gzipos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * A configured StatisticsConfig.UA wins outright. Otherwise, with name "demo", version "2.1",
     * model "M1", release "9", resolution R, network N and version code "21", the result is
     * "demo/2.1(android;M1;9;R;N;21)".
     */
    private String buildUserAgent() {
        if (StatisticsConfig.UA != null) {
            return StatisticsConfig.UA;
        }
        String app_name = getAppName();
        String _androidappversion = DeviceConfig.getVersionName(mContext);
        String _mod = DeviceConfig.getDeviceModel() + ";";
        String _os = android.os.Build.VERSION.RELEASE + ";";
        String _resolution = DeviceConfig.getSimpleResolution(mContext) + ";";

        String _networkstate = DeviceConfig.getNetworkType(mContext) + ";";
        String _UDID = DeviceConfig.getVersionCode(mContext);

        MLog.e(getAppName());
        return app_name + "/" + _androidappversion + "(android;" + _mod + _os + _resolution
                + _networkstate + _UDID + ")";
    }

    /**
     * Falls back to the package name when no APP_NAME is configured.
     */
    private String getAppName() {
        return null == StatisticsConfig.APP_NAME ? DeviceConfig.getApplicationPackageName(mContext)
                : StatisticsConfig.APP_NAME;

    }

    /**
     * Online, the base is servers[0], or servers[2] for the fallback round. Offline, it is always
     * servers[1]. Then app key, "/1.0/", channel, "/" and UDID are appended.
     */
    private String buildAnalyticsURL(boolean flag) {
        StringBuilder url = new StringBuilder();
        if (StatisticsConfig.isOnline()) {
            int i = 0;
            if (flag) {
                i = 2;
            }
            url.append(StatisticsConstants.servers[i]);
        } else {
            url.append(StatisticsConstants.servers[1]);
        }

        return url.append(StatisticsConfig.getAppKey(mContext))
                .append("/1.0/")
                .append(StatisticsConfig.getChannel(mContext))
                .append("/")
                .append(StatisticsConfig.getUDID(mContext))
                .toString();
    }

    /**
     * Returns two strings: index 0 is the full request URL with its version, and index 1 is the
     * version-less key that configResponse stores on success.
     */
    private String[] buildConfigURL(boolean flag) {
        StringBuilder url = new StringBuilder();
        if (StatisticsConfig.isOnline()) {
            int i = 0;
            if (flag) {
                i = 2;
            }
            url.append(StatisticsConstants.servers[i]);
        } else {
            url.append(StatisticsConstants.servers[1]);
        }
        url.append(StatisticsConfig.getAppKey(mContext));
        url.append("/1.0/");
        url.append(StatisticsConfig.getChannel(mContext));
        url.append("/");
        url.append(StatisticsConfig.getUDID(mContext));
        url.append(".config?version=");

        String keyUrl = url.toString();

        String lastConfigUrl = PreferenceWrapper.getSendConfigSharedPreferences(mContext)
                .getString("online_config_url", "");

        // A first request, or one made after app key, channel, UDID or server changed, asks for
        // version 0. Otherwise the version held by the event policy is sent.
        if (keyUrl.equalsIgnoreCase(lastConfigUrl)) {
            url.append(PolicyHandler.getPolicyHandler(mContext).getEventPolicy().mVersion);
        } else {
            url.append("0");
        }
        return new String[]{url.toString(), keyUrl};
    }

    /**
     * Body text, app signature and timestamp are concatenated in that order before digesting, so
     * changing any of them changes msign.
     */
    private String buildSign(String request, long millis) {
        return HelperUtils.getMD5(request + DeviceConfig.get_app_signature(mContext) + millis);
    }

    /**
     * Produces "Android/5.6.4 " followed by the URL-encoded label/version, model/release and the
     * app key digest. If anything throws, only the prefix is returned.
     */
    private String buildSDKInfo(Context context) {
        StringBuffer sdkInfo = new StringBuffer();
        sdkInfo.append("Android/5.6.4 ");

        try {
            String temp = new StringBuffer().append(DeviceConfig.getApplicationLabel(context))
                    .append("/").append(DeviceConfig.getVersionName(context))
                    .append(" ").append(android.os.Build.MODEL).append("/")
                    .append(android.os.Build.VERSION.RELEASE)
                    .append(" ").append(HelperUtils.getMD5ToHexString(StatisticsConfig.getAppKey(context))).toString();
            sdkInfo.append(URLEncoder.encode(temp, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdkInfo.toString();
    }

    public void setConfigRefreshListener(OnlineConfigRefreshListener l) {
        this.mConfigRefreshListener = l;
    }
}
