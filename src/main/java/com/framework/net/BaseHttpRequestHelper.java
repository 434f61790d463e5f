/*
 * Builds and runs OkHttp requests for subclasses. A method code, URL, data map and header map
 * become either a GET with a query string or a POST with a form, multipart or raw byte body. Two
 * OkHttp clients are built lazily under a lock on the first request and share one Dispatcher,
 * whose thread pool the constructor creates. Each request carries a RequestTag with the retry
 * count, the domain type and the bundle flags, and the is_static_request flag picks which client
 * sends it. Results reach the ICallBack either on a dispatcher thread or inline on the caller's
 * thread, and the returned handle lets the caller cancel the request or poll whether it has
 * finished.
 */
package com.framework.net;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.framework.helpers.HttpHelper;
import com.framework.net.okhttp3.ExceptionInterceptor;
import com.framework.net.okhttp3.HttpLoggingInterceptor;
import com.framework.net.okhttp3.HttpLoggingNetworkInterceptor;
import com.framework.net.okhttp3.RequestTag;
import com.framework.net.okhttp3.ResponseException;
import com.framework.net.okhttp3.RetryInterceptor;
import com.framework.swapper.ApplicationSwapper;
import com.framework.utils.AH;
import com.framework.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;

public abstract class BaseHttpRequestHelper {
    public static final String TAG = "BaseHttpRequestHelper";

    private OkHttpClient.Builder mOkHttpBuilder;

    private OkHttpClient mOkHttpNoHttpDnsClient;
    private OkHttpClient mOkHttpClient;
    /**
     * Used as the connect timeout, in milliseconds. It is read only when the client is first
     * built, so a subclass must set it before the first request.
     */
    protected int mWriteTimeOut = 10 * 1000;
    /**
     * Read timeout in milliseconds, also read only when the client is first built.
     */
    protected int mReadTimeOut = 10 * 1000;
    protected int mMaxRetry = 0;
    private int DEFAULT_BUFFER_SIZE = 8192;
    /**
     * Shared by both clients, so their async calls queue on the same thread pool.
     */
    protected Dispatcher mDispatcher;
    /**
     * Read inside every DNS lookup, so setting it after the clients exist still takes effect.
     */
    protected IDns dnsProxy;

    public void setDnsProxy(IDns proxy) {
        dnsProxy = proxy;
    }

    /**
     * 用于覆盖dns解析类
     */
    public static interface IDns {
        /**
         * Addresses returned here are used first; a null or empty result falls back to HttpDns.
         */
        List<InetAddress> lookup(String hostname) throws UnknownHostException;

        public void onFinalRequestFail(String url, Map<String, String> cookies, int retry, Throwable e);
    }

    /**
     * Core thread count for the dispatcher pool. It is called from the base constructor, so an
     * override runs before the subclass's own fields are initialized and must not rely on them.
     */
    protected int keepAliveThreadCount() {
        return 1;
    }

    protected BaseHttpRequestHelper() {
        // The deque is unbounded, so the pool does not start threads past the core count and at
        // most keepAliveThreadCount() async calls run at once while the rest wait. DiscardPolicy
        // comes into play only after shutdown.
        ThreadPoolExecutor executorService = new ThreadPoolExecutor(keepAliveThreadCount(), 16, 1, TimeUnit.SECONDS,
                new LinkedBlockingDeque(), Util.threadFactory("OkHttp Dispatcher", false), new ThreadPoolExecutor.DiscardPolicy());
        // Lets even the core threads exit after one idle second.
        executorService.allowCoreThreadTimeOut(true);
        mDispatcher = new Dispatcher(executorService);
        // initHttpClient is abstract and runs here, before the subclass's field initializers.
        initHttpClient();
    }

    /**
     * Fills in the application's default agent when none is given and puts it into the caller's
     * own header map. A non-null map must therefore be mutable, and it keeps the User-Agent entry
     * afterwards. This overload uses domain type 0 and no bundle.
     */
    protected final IHandle doRequestWithAgent(final int method, String url, final Map<String, Object> data, final ICallBack callBack, Map<String, String> cookies, boolean async, int retry, String userAgent) {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = ApplicationSwapper.getInstance().getHttpAgent().getHttpRequestAgent();
        }
        if (cookies == null) {
            cookies = new HashMap<String, String>();
        }
        cookies.put("User-Agent", userAgent);
        return doRequest(method, url, data, callBack, cookies, async, retry);
    }

    /**
     * Adds no User-Agent of its own; only headers already in cookies are sent.
     */
    protected final IHandle doRequestWithAgent(final int method, String url, final Map<String, Object> data, final ICallBack callBack,
                                               Map<String, String> cookies, boolean async, int retry, int domainType) {
        return doRequest(method, url, data, callBack, cookies, async, retry, domainType, null);
    }

    /**
     * The only entry point that passes a Bundle, so it alone can set the change-host and
     * static-request flags.
     */
    protected final IHandle doRequestWithAgent(final int method, String url, final Map<String, Object> data, final ICallBack callBack,
                                               Map<String, String> cookies, boolean async, int retry, int domainType, String userAgent, Bundle bundle) {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = ApplicationSwapper.getInstance().getHttpAgent().getHttpRequestAgent();
        }
        if (cookies == null) {
            cookies = new HashMap<String, String>();
        }
        cookies.put("User-Agent", userAgent);
        return doRequest(method, url, data, callBack, cookies, async, retry, domainType, bundle);

    }

    /**
     * @param async 异步
     */
    protected final IHandle doRequest(final int method, String url, final Map<String, Object> data, final ICallBack callBack,
                                      Map<String, String> cookies, boolean async, int retry) {
        // Domain type 0 matches none of the HostType constants.
        return doRequest(method, url, data, callBack, cookies, async, retry, 0);
    }

    protected final IHandle doRequest(final int method, String url, final Map<String, Object> data, final ICallBack callBack,
                                      Map<String, String> cookies, boolean async, int retry, int domainType) {
        return doRequest(method, url, data, callBack, cookies, async, retry, domainType, null);
    }

    /**
     * Method 2 means POST and any other value means GET. The request runs synchronously on the
     * caller's thread or is queued on the dispatcher.
     */
    private final IHandle doRequest(final int method, String url, final Map<String, Object> data, final ICallBack callBack,
                                    Map<String, String> cookies, boolean async, int retry, int domainType, Bundle bundle) {
        // Reads dnsProxy at lookup time. Only the instance created on the first request is kept,
        // by the clients built below.
        Dns dnsCompat = new Dns() {
            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                if (dnsProxy == null) {
                    return HttpDns.getInstance().lookup(hostname);
                } else {
                    List<InetAddress> dnsAddress = dnsProxy.lookup(hostname);
                    if (dnsAddress == null || dnsAddress.isEmpty()) {
                        return HttpDns.getInstance().lookup(hostname);
                    }
                    return dnsAddress;
                }
            }
        };

        final HandleImp handleImp;
        // The lock makes concurrent first requests build the clients only once; later calls just
        // find both fields set.
        synchronized (this) {
            if (mOkHttpClient == null) {
                mOkHttpBuilder = new OkHttpClient.Builder();
                mOkHttpBuilder.connectTimeout(mWriteTimeOut, TimeUnit.MILLISECONDS);
                mOkHttpBuilder.readTimeout(mReadTimeOut, TimeUnit.MILLISECONDS);

                // 拦截未知异常
                mOkHttpBuilder.addInterceptor(new ExceptionInterceptor());

                // 日志
                mOkHttpBuilder.addInterceptor(new HttpLoggingInterceptor());

                // 失败重连
                mOkHttpBuilder.addInterceptor(new RetryInterceptor());

                mOkHttpBuilder.addNetworkInterceptor(new HttpLoggingNetworkInterceptor());
                mOkHttpBuilder.dns(dnsCompat);
                // Lifts OkHttp's default limit of five concurrent calls per host.
                mDispatcher.setMaxRequestsPerHost(Integer.MAX_VALUE);
                mOkHttpBuilder.dispatcher(mDispatcher);
                mOkHttpClient = mOkHttpBuilder.build();
                mOkHttpClient.dns();
            }
            if (mOkHttpNoHttpDnsClient == null) {
                // Derived from the first client, so it shares its interceptors, timeouts,
                // dispatcher and connection pool, and it is given the same dnsCompat.
                mOkHttpNoHttpDnsClient = mOkHttpClient.newBuilder().dns(dnsCompat).build();
            }
        }
        final Request.Builder builder = new Request.Builder();
        // Every entry becomes a request header, and a null value is sent as an empty string.
        if (cookies != null && !cookies.isEmpty()) {
            for (String cookie : cookies.keySet()) {
                String value = cookies.get(cookie);
                if (value == null)
                    value = "";
                builder.addHeader(cookie, value);
            }
        }
        final Request request;
        if (method == 2) {
            BodyType bodyType = BodyType.FORM;
            RequestBody body = null;
            if (data != null && !data.isEmpty()) {
                // A BODY_TYPE key takes priority, so any File values in the same map are not
                // uploaded.
                if (data.containsKey("BODY_TYPE")) {
                    bodyType = BodyType.Custom;
                } else {
                    // Use multipart when any value is a file
                    for (String name : data.keySet()) {
                        Object value = data.get(name);
                        if (value instanceof File) {
                            bodyType = BodyType.MultipartBody;
                            break;
                        }
                    }
                }
                if (bodyType == BodyType.MultipartBody) {
                    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                    bodyBuilder.setType(MultipartBody.FORM);
                    for (String name : data.keySet()) {
                        Object value = data.get(name);
                        if (value instanceof File) {
                            final File uploadFile = (File) value;
                            // The length is taken when the body is built, and the upload sends at
                            // most this many bytes.
                            final long fileLength = uploadFile.length();
                            RequestBody fileBody = new RequestBody() {
                                @Override
                                public MediaType contentType() {
                                    return MediaType.parse("application/octet-stream");
                                }

                                @Override
                                public long contentLength() {
                                    return fileLength;
                                }

                                @Override
                                public void writeTo(BufferedSink sink) throws IOException {
                                    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                                    long writeLength = 0;
                                    InputStream is = null;
                                    try {
                                        // When the path cannot be read directly, the file is
                                        // opened through the content resolver using a Uri from
                                        // FileUtils.
                                        if (uploadFile.canRead()) {
                                            is = new FileInputStream(uploadFile);
                                        } else {
                                            Uri uri = FileUtils.convertToUri(AH.getApplication(), uploadFile.getAbsolutePath());
                                            is = AH.getApplication().getContentResolver().openInputStream(uri);
                                        }
                                        // Each read asks for at most the remaining byte count. For
                                        // a 20000-byte file and the 8192-byte buffer, the reads
                                        // are 8192, 8192 and 3616 bytes, and progress is reported
                                        // as 8192/20000, 16384/20000 and 20000/20000.
                                        while (fileLength - writeLength > 0) {
                                            int len = is.read(buffer, 0, fileLength - writeLength >= buffer.length ? buffer.length : (int) (fileLength - writeLength));
                                            if (len != -1) {
                                                writeLength += len;
                                                sink.write(buffer, 0, len);
                                                if (callBack != null) {
                                                    callBack.onProgress(writeLength, fileLength);
                                                }
                                            } else {
                                                // Stops at end of stream if the file yields fewer
                                                // bytes than fileLength.
                                                break;
                                            }
                                        }
                                    } finally {
                                        // Closes the stream even when writing to the sink throws.
                                        if (is != null)
                                            is.close();
                                    }
                                }
                            };
                            bodyBuilder.addFormDataPart(name, uploadFile.getName(), fileBody);
                        } else {
                            // Non-file values are sent as text parts through toString, and null
                            // becomes an empty string.
                            bodyBuilder.addFormDataPart(name, value != null ? value.toString() : "");
                        }
                    }
                    body = bodyBuilder.build();
                } else if (bodyType == BodyType.FORM) {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    for (String name : data.keySet()) {
                        Object value = data.get(name);
                        formBuilder.add(name, value != null ? value.toString() : "");
                    }
                    body = formBuilder.build();
                } else if (bodyType == BodyType.Custom) {
                    Object byteType = data.get("BODY_TYPE");
                    Object bytes = data.get("BYTE_ARRAY_BODY");
                    // If BODY_TYPE is not a String or BYTE_ARRAY_BODY is not a byte array, body
                    // stays null and an empty form is posted.
                    if (byteType instanceof String && bytes instanceof byte[]) {
                        MediaType type = MediaType.get((String) byteType);
                        body = RequestBody.create(type, (byte[]) bytes);
                    }
                }
            }
            // A POST always has a body: null or empty data gives an empty form.
            if (body == null) {
                body = new FormBody.Builder().build();
            }
            builder.url(url);
            builder.post(body);
        } else {
            // For a GET, data travels only in the query string that HttpHelper builds.
            url = HttpHelper.getUrlWithQueryString(false, url, data);
            builder.url(url);
            builder.get();
        }
        RequestTag tag = new RequestTag();
        tag.setRetryCount(retry);
        tag.setDomainType(domainType);

        boolean isStaticRequest = false;
        // Without a bundle both flags stay false, so the request goes through
        // mOkHttpNoHttpDnsClient.
        if (bundle != null) {
            tag.setChanageHost(bundle.getBoolean("is_change_host"));
            isStaticRequest = bundle.getBoolean("is_static_request", false);
        }
        tag.setSupportHttpDns(isStaticRequest);
        // Keyed by class, so code holding the Request can read it back with
        // request.tag(RequestTag.class).
        builder.tag(RequestTag.class, tag);
        request = builder.build();
        final Call mcall;
        if (isStaticRequest) {
            mcall = mOkHttpClient.newCall(request);
        } else {
            mcall = mOkHttpNoHttpDnsClient.newCall(request);
        }
        // Created before the call starts, so the callbacks can mark it finished.
        handleImp = new HandleImp(mcall);
        if (async) {
            mcall.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if (callBack != null) {
                        // A ResponseException carries an HTTP response, so its status code and
                        // handlers are reported. Any other I/O error reports code 0 and null
                        // headers.
                        if (e instanceof ResponseException) {
                            ResponseException customeException = (ResponseException) e;
                            Response failResponse = customeException.getResponse();
                            callBack.onFailure(failResponse.code(), customeException.getHandlers(), e);
                        } else {
                            callBack.onFailure(0, null, e);
                        }
                    }
                    // Set before onFinish, so isFinished() already returns true inside onFinish.
                    handleImp.isFinish = true;
                    if (callBack != null)
                        callBack.onFinish();
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (callBack != null) {
                        // Headers are flattened to one value per name. response.header returns the
                        // last value, so a repeated header such as Set-Cookie keeps only its last
                        // value.
                        final HashMap<String, String> headers = new HashMap<String, String>();
                        int count = response.headers().size();
                        for (int i = 0; i < count; i++) {
                            String name = response.headers().name(i);
                            headers.put(name, response.header(name, ""));
                        }
                        try {
                            //根据contentLength判断是否是一个无效的response
                            long contentLength = response.body() == null ? -1 : response.body().contentLength();
                            // Content length is -1 when there is no body or its length is unknown.
                            // If onPreResponse returns false, the body is closed unread and
                            // success is still reported, with an empty string.
                            boolean isRequsetResponse = callBack.onPreResponse(response.code(), headers, contentLength);
                            if (isRequsetResponse) {
                                String data = response.body() == null ? "" : response.body().string();
                                callBack.onSuccess(response.code(), headers, data);
                            } else {
                                if (response.body() != null) response.body().close();
                                callBack.onSuccess(response.code(), headers, "");
                            }
                        } catch (IOException e) {
                            callBack.onFailure(response.code(), headers, e);
                        } catch (OutOfMemoryError e) {
                            // Reading a large body into a String can exhaust memory; that is
                            // reported as a failure instead of escaping the callback.
                            callBack.onFailure(response.code(), headers, e);
                        }
                    } else {
                        // With no callback the response is still closed, which releases its
                        // connection.
                        if (response.body() != null)
                            response.close();
                    }
                    handleImp.isFinish = true;

                    if (callBack != null) {
                        callBack.onFinish();
                    }
                }

            });
        } else {
            try {
                // Blocks the calling thread; a synchronous call does not use the dispatcher pool.
                Response response = mcall.execute();
                if (callBack != null) {
                    final HashMap<String, String> headers = new HashMap<String, String>();
                    int count = response.headers().size();
                    for (int i = 0; i < count; i++) {
                        String name = response.headers().name(i);
                        headers.put(name, response.header(name, ""));
                    }
                    long contentLength = response.body() == null ? -1 : response.body().contentLength();
                    boolean isRequsetResponse = callBack.onPreResponse(response.code(), headers, contentLength);
                    if (isRequsetResponse) {
                        String responseData = response.body() == null ? "" : response.body().string();
                        callBack.onSuccess(response.code(), headers, responseData);
                    } else {
                        if (response.body() != null) response.body().close();
                        callBack.onSuccess(response.code(), headers, "");
                    }
                } else if (response.body() != null) {
                    response.close();
                }
            } catch (IOException e) {

                if (callBack != null) {
                    // Unlike the async path, a failure here always reports code 0 and null
                    // headers, even for a ResponseException.
                    callBack.onFailure(0, null, e);
                }
                e.printStackTrace();
            } finally {
                // Runs after both success and failure, so onFinish fires once per synchronous
                // request.
                handleImp.isFinish = true;
                if (callBack != null) {
                    callBack.onFinish();
                }
            }
        }
        return handleImp;
    }

    /**
     * True only for COMMON_STATIC (1) and COMMON_DYNAMIC (2); every other domain type gives false.
     */
    private boolean supportHttpDns(int domainType) {
        boolean supportHttpDns = false;
        if (HostType.COMMON_STATIC == domainType) {
            supportHttpDns = true;
        } else if (HostType.COMMON_DYNAMIC == domainType) {
            supportHttpDns = true;
        }
        return supportHttpDns;
    }

    protected abstract void initHttpClient();

    /**
     * Chosen for each POST: FORM by default, MultipartBody when any value is a File, and Custom
     * when the data has a BODY_TYPE key.
     */
    static enum BodyType {
        FORM, MultipartBody, Custom;
    }

    static class HandleImp implements IHandle {
        public Call call;
        /**
         * Volatile because a dispatcher thread writes it while the caller's thread reads it.
         */
        public volatile boolean isFinish = false;

        public HandleImp(Call call) {
            this.call = call;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancels the OkHttp call and returns true whatever the call's state; the argument has
            // no effect.
            call.cancel();
            return true;
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public boolean isFinished() {
            return isFinish;
        }

        @Override
        public boolean isCancelled() {
            // Mirrors the OkHttp call, so this is true once cancel was called, even if the request
            // had already finished.
            return call.isCanceled();
        }
    }

}
