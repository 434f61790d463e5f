/*
 * Sends a signed JSON POST synchronously and turns the JSON reply into an instance of a given
 * class. postJson serializes the parameter and signs it together with a secret and a millisecond
 * timestamp. It opens the connection through the shared HttpStack and follows temporary redirects.
 * It rejects any reply other than 200, reads the whole body as UTF-8, and deserializes it through
 * the class's no-argument constructor. Failures reach the caller as exceptions.
 */
package cn.m4399.analy;

import android.support.v4.util.ArrayMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p/>
 * 发送网络请求的类，使用 {@link HttpStack}
 */
public final class RequestSender {

    // 同步请求不必用队列
    public static final IdentifierHolder httpClients = new IdentifierHolder();
    public final String url;

    public RequestSender(final String url) {
        this.url = url;
    }

    public final JsonDeserializable postJson(final JsonSerializable param, final Class clazz) throws Exception {
        Map<String, String> headers;
        String time;
        String paramString;
        RequestBody body;
        String url;
        HttpRequest httpRequest;

        {
            time = String.valueOf(System.currentTimeMillis());
            paramString = param.toJsonObject().toString();

            String signSalt = "YOUR_SECRET_KEY";

            // The sign is the MD5 of body, secret and time joined by '&'. The same time string
            // goes into the timestamp header, so both must come from one value.
            String sign = Md5Util.md5(paramString + "&" + signSalt + "&" + time);
            headers = new ArrayMap<>();
            headers.put("timestamp", time);
            headers.put("sign", sign);
            {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                body = new RequestBody(paramString.getBytes());
            }
        }
        {
            url = this.url;
            // The order of arguments matters: the second one becomes the method, and the header
            // map is stored as params.
            httpRequest = new HttpRequest(url, "POST", headers, body);
        }

        // The connector is taken from the static shared holder, so every RequestSender goes
        // through the same objects.
        DispatchQueue httpStack = httpClients.provider;
        HttpStack connector = httpStack.delivery;

        int code;
        HttpURLConnection connection = null;
        try {
            URL currentUrl = new URL(url);
            int redirectTimes = 0;
            int status;

            // 最多跟随 302 跳转 10 次以上后停止
            while (true) {
                // Each pass opens a new connection and resends the headers and body, so a
                // redirected POST is repeated in full at the new location.
                connection = connector.openConnection(currentUrl, httpRequest);
                HttpStack.setHeaders(connection, httpRequest);
                connection.setRequestMethod(httpRequest.method);
                RequestBody requestBody = httpRequest.body;
                // 发送body内容
                if (null != requestBody) {
                    connection.setDoOutput(true);
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                    try {
                        dos.write(requestBody.data);
                        int contentLength = requestBody.data.length;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // A write failure is only printed, and the code still goes on to read the
                    // status.
                    dos.close();
                }
                connection.setInstanceFollowRedirects(true);
                status = connection.getResponseCode();
                // Only 302 is followed by hand. The loop follows at most 11 redirects; on the
                // twelfth 302 reply redirectTimes is 11, which exceeds 10, so the loop stops and
                // the check below throws.
                if (status != HttpURLConnection.HTTP_MOVED_TEMP || redirectTimes > 10) {
                    break;
                }
                // A missing Location header makes new URL throw, which ends in the catch below.
                String location = connection.getHeaderField("Location");
                currentUrl = new URL(location);
                connection.disconnect();
                redirectTimes++;
            }
            if (status == -1) {
                throw new Exception("Could not retrieve response code from HttpUrlConnection.");
            }
            // Any status outside 2xx throws here. The later check narrows success to exactly 200,
            // so a 204, for example, also fails.
            if (status < 200 || status > 299) {
                String msg = "get wrong response code = " + status;
                throw new Exception(msg);
            }
            code = connection.getResponseCode();
            connection.getHeaderFields();
            connection.getContentType();
            connection.getContentLength();
        } catch (final Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            // The cause is wrapped, so callers see a generic Exception whose cause holds the
            // original error.
            throw new Exception(e);
        }
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new Exception("fail:" + "code " + code);
        }

        String responseText = "";
        try {
            InputStream in;
            // The error stream is the fallback when the input stream cannot be opened.
            try {
                in = connection.getInputStream();
            } catch (final IOException e) {
                in = connection.getErrorStream();
            }
            BufferedInputStream bin = new BufferedInputStream(in);

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int bytesRead;

            try {
                // Bytes are read one at a time until the end of the stream. The finally block
                // closes the stream and disconnects even if reading fails.
                while ((bytesRead = bin.read()) != -1) {
                    buffer.write((byte) bytesRead);
                }
            } finally {
                bin.close();
                connection.disconnect();
            }
            // the InputStream is closed above
            byte[] bytes = buffer.toByteArray();
            responseText = new String(bytes, "UTF-8");
        } catch (final UnsupportedEncodingException ignored) {
            ignored.printStackTrace();
            responseText = "";
        }

        // An empty or non-JSON body makes this constructor throw JSONException to the caller.
        JSONObject jsonObject = new JSONObject(responseText);
        Constructor<?> declaredConstructor = clazz.getDeclaredConstructor();
        // setAccessible lets a private no-argument constructor be used. clazz must implement
        // JsonDeserializable, or the cast below fails.
        declaredConstructor.setAccessible(true);

        JsonDeserializable json = (JsonDeserializable) declaredConstructor.newInstance();
        json.valueOfJsonObject(jsonObject);
        return json;
    }
}
