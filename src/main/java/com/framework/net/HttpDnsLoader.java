/*
 * Resolves a domain through one of two HTTP-based DNS lookup services and wraps the outcome in a
 * DnsServerModel tagged with the service it came from. Each loader builds a GET URL, applies the
 * configured connect timeout and reads the whole body through read. It then maps the result to a
 * model: the body text or parsed JSON on HTTP 200, the status code on any other status, and the
 * exception with CODE_UNKNOWN when an Exception is thrown. The connection and stream are released
 * in finally before the type tag is set, so an Exception ends as a returned model rather than
 * propagating.
 */
package com.framework.net;

import android.text.TextUtils;

import com.framework.config.Config;
import com.framework.config.SysConfigKey;
import com.framework.models.DnsServerModel;
import com.framework.models.DnsType;
import com.framework.utils.FileUtils;
import com.framework.utils.JSONUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import timber.log.Timber;

public class HttpDnsLoader {

	public static DnsServerModel loadTXDns(String domain) {
		DnsServerModel model = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			String url = "https://119.29.29.99/d?dn=" + domain + "&token="
					+ "YOUR_HTTPDNS_TOKEN";
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The config value is unboxed here; if it is missing, the resulting
			// NullPointerException is caught below and reported as CODE_UNKNOWN.
			conn.setConnectTimeout((Integer) Config
					.getValue(SysConfigKey.HTTPDNS_TIMEOUT));
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpStatusCode.CODE_200) {
				in = conn.getInputStream();
				byte[] data = read(in);
				String jsonStr = new String(data, "UTF-8");
				// An empty body still produces a model keyed by the domain, with an empty string
				// as its content.
				if (!TextUtils.isEmpty(jsonStr)) {
					model = new DnsServerModel(domain, jsonStr);
				} else {
					model = new DnsServerModel(domain, "");
				}
			} else {
				// A non-200 status gives a model carrying no domain, only the status code, so
				// callers can tell it apart from an empty answer.
				model = new DnsServerModel(null, conn.getResponseCode());
			}
		} catch (Exception e) {
			model = new DnsServerModel(e, HttpStatusCode.CODE_UNKNOWN);
			Timber.d(e, "loadTXDns error");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			FileUtils.closeSilent(in);
		}
		model.setDnsType(DnsType.TXDns);
		return model;
	}

	public static DnsServerModel loadALDns(String domain) {
		// 该域名族下的域名统一替换为固定域名进行解析
		if (domain.endsWith(".assets.example"))
			domain = "api.assets.example";
		DnsServerModel model = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			String url = "https://203.107.1.1/YOUR_ACCOUNT_ID/d?host=" + domain;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout((Integer) Config
					.getValue(SysConfigKey.HTTPDNS_TIMEOUT));
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpStatusCode.CODE_200) {
				in = conn.getInputStream();
				byte[] data = read(in);
				String jsonStr = new String(data, "UTF-8");
				JSONObject jsonObject = JSONUtils
						.parseJSONObjectFromString(jsonStr);
				// When the parser yields null, the model falls back to an empty string, the same
				// as the empty-body case in loadTXDns.
				if (jsonObject != null) {
					// The model records the domain after substitution, so for a name in the
					// grouped family it carries the fixed host, not the name passed in.
					model = new DnsServerModel(domain, jsonObject);
				} else {
					model = new DnsServerModel(domain, "");
				}
			} else {
				model = new DnsServerModel(null, conn.getResponseCode());
			}
		} catch (Exception e) {
			model = new DnsServerModel(e, HttpStatusCode.CODE_UNKNOWN);
			Timber.d(e, "loadALDns error");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			FileUtils.closeSilent(in);
		}
		model.setDnsType(DnsType.ALDns);
		return model;
	}

	/**
	 * Reads 1024 bytes at a time until end of stream, keeping the whole body in memory, and closes
	 * the stream itself; the callers' finally block still calls closeSilent on it afterwards.
	 */
	private static byte[] read(InputStream inputStream) throws Exception {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		inputStream.close();
		return outputStream.toByteArray();
	}

}
