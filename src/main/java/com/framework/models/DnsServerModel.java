/*
 * Holds one host's DNS lookup result: the resolved addresses, the resolver type, a creation time
 * and a TTL in seconds, or an error with a code. The constructors accept a raw IP string, a ready
 * address list, a JSON object with an "ips" array, or a failure. The string and JSON forms turn
 * each entry into an InetAddress and flag the result as empty when none resolve. isValid treats
 * the result as usable only while it has no error, is not empty and is younger than the TTL. stat
 * and internetPermissionStat report failures as analytics events.
 */
package com.framework.models;

import android.text.TextUtils;

import com.framework.config.Config;
import com.framework.config.SysConfigKey;
import com.framework.utils.ExceptionUtils;
import com.framework.utils.JSONUtils;
import com.framework.utils.UMengEventUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DnsServerModel {

    private String mHostName;
    /**
     * Defaults to the configured HTTPDNS TTL. The 15-second LocalDns value applies only after an
     * explicit setDnsType call, even though mDnsType already starts as LocalDns.
     */
    private int mTTL = (Integer) Config.getValue(SysConfigKey.HTTPDNS_TTL);
    private List<InetAddress> mDnsAddress = new ArrayList<>();
    // 默认本地dns
    private DnsType mDnsType = DnsType.LocalDns;
    private Throwable mError;
    private boolean isIPEmpty ;
    private int mErrorCode;
    
    /**
     * isValid measures the result's age from this time.
     */
    private long mCurrentDate = System.currentTimeMillis();

    public DnsServerModel(String originHostName, String strIP) {
        mHostName = originHostName;

        if (TextUtils.isEmpty(strIP)) {
            isIPEmpty = true;

        } else {
            // For example, "a;b,c" keeps "a;b", which is then split on semicolons into a and b.
            String[] strResult = strIP.split(",");
            // 只取逗号前的第一段
            if (strResult.length > 0){
                strIP = strResult[0];
            }
            String[] strIps = strIP.split(";");
            // This is reached when the kept segment contains only semicolons, e.g. ";;", because
            // split drops trailing empty strings and returns an empty array.
            if (strIps.length < 1) {
                throw new NullPointerException("net result strIP is empty !");
            }
            // Entries that fail to resolve are skipped and the rest are still tried. If none
            // resolve, the result is marked empty, and no exception escapes.
            buildInetAddress(strIps);

            // Reset after the addresses are built, so the TTL counts from that moment.
            mCurrentDate = System.currentTimeMillis();
        }
    }

    /**
     * isIPEmpty stays false here even if the list is empty, and the list reference is stored as
     * given.
     */
    public DnsServerModel(String originHostName, List<InetAddress> addresses) {
        mHostName = originHostName;
        this.mDnsAddress = addresses;
    }

    /**
     * strIP must not be null, because has() is called on it directly.
     */
    public DnsServerModel(String originHostName, JSONObject strIP) {
        mHostName = originHostName;

        if (strIP.has("ips")) {
            JSONArray array = JSONUtils.getJSONArray("ips", strIP);

            if (array != null) {
                for (int index = 0; index < array.length(); index++) {
                    String ip = JSONUtils.getString(index, array);
                    // Each entry is resolved on its own, and isIPEmpty is recomputed after every
                    // call, so its final value reflects the whole list.
                    buildInetAddress(ip);
                }
            }
        }
        else {
            isIPEmpty = true;
        }
    }

    /**
     * error() reports true whenever the passed error is non-null.
     */
    public DnsServerModel(Throwable error, int code) {
        mError = error;
        mErrorCode = code;
    }

    private void buildInetAddress(String... strIps) {
        for (String val : strIps) {
            try {
                // getByName parses a literal IP without a lookup, but a host name is resolved over
                // the network, which blocks.
                mDnsAddress.add(InetAddress.getByName(val));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        isIPEmpty = mDnsAddress.isEmpty();
    }

    /**
     * 获得访问及缓存时所需要的地址
     */
    public List<InetAddress> getDnsAddress() {
        return mDnsAddress;
    }

    /**
     * 输出解析出的ip
     * @return
     */
    public String toIpStr() {
        StringBuilder builder = new StringBuilder();

        if (mDnsAddress != null) {
            for (InetAddress addr : mDnsAddress) {
                builder.append(addr.getHostAddress())
                        .append(" ");
            }
        }

        return builder.toString();
    }

    /**
     * 获得域名
     */
    public String getHostName() {
        return mHostName;
    }

    /**
     * 该项请求是否成功
     */
    public boolean isValid() {
        if (error()) {
            return false;
        }

        // The age is truncated to whole seconds and must be below the TTL: with mTTL 15, a result
        // 14.9 s old is valid (14 < 15), and one 15.0 s old is not.
        return ((System.currentTimeMillis() - mCurrentDate) / 1000) < mTTL;
    }

    /**
     * 是否有过错误
     */
    public boolean error() {
        // An empty result counts as an error, so isValid is false for it.
        return mError != null || isIPEmpty;
    }

    /**
     * ip数据是空
     */
    public boolean isEmpty() {
        return isIPEmpty;
    }

    /**
     * 获得dns的类型
     */
    public DnsType getDnsType() {
        return mDnsType;
    }

    /**
     * 设置dns的类型
     * @param dnsType
     */
    public void setDnsType(DnsType dnsType) {
        mDnsType = dnsType;
        // 本地dns 缓存时间15s
        if (dnsType == DnsType.LocalDns) {
            // Only LocalDns changes the TTL; the other types keep whatever value mTTL already
            // holds.
            mTTL = 15;
        }
    }

    /**
     * 统计错误
     */
    public void stat() {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("hostName", mHostName);
        result.put("dns_type", mDnsType.toString());

        if (mError != null) {
            result.put("code", "" + mErrorCode);
            result.put("error", ExceptionUtils.buildStackTrace(mError));
        } else {
            // The text "isIPEmpty" itself is recorded as the value.
            result.put("empty", "isIPEmpty");
        }
        UMengEventUtils.onEvent("dev_httpdns_request_error", result);
    }

    public void internetPermissionStat() {
        // The validity is always logged. A second event with the code, message and empty flag
        // follows only when the result is invalid.
        UMengEventUtils.onEvent("dev_error_common_count", new String[]{"missInternetResult", "" + isValid()});

        if (!isValid()) {
            UMengEventUtils.onEvent("dev_error_common_count", new String[]{
                    "missInternetMsg",
                    "code:" + mErrorCode + ", error:" + (mError != null ? mError.getMessage() : "") +
                    ",isIPEmpty:" + isIPEmpty});
        }
    }

    public void buildError(Map<String, String> parameters) {
    }

}
