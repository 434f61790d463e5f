/*
 * Abstract base for providers that fetch JSON over HTTP, or from a local source, and feed it to
 * subclass parsers and a page listener. loadData resolves the host and URL from getApiType or
 * getHostType and merges subclass, extra and POST parameters. For static hosts it folds them into
 * a rewritten ".html" path, then configures an HttpResponseListener and sends it through
 * doPreRequest to HttpRequestHelper. The listener's onSuccess preprocesses the body, syncs custom
 * headers, captures the server date, reads code, message and paging keys, and runs
 * parseResponseData before listener.onSuccess; onFailure logs the request. The static DISPATCHER,
 * shared by every instance, can rewrite requests and responses and intercept success and failure.
 */
package com.framework.providers;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.framework.config.Config;
import com.framework.config.SysConfigKey;
import com.framework.constance.NetworkConstant;
import com.framework.helpers.HttpHelper;
import com.framework.helpers.MultiLanguageHelper;
import com.framework.manager.cache.CacheModel;
import com.framework.manager.cache.HttpCacheManager;
import com.framework.manager.http.HttpFailureApiManager;
import com.framework.models.Invoker;
import com.framework.net.HttpRequestHelper;
import com.framework.net.HttpResponseDataKind;
import com.framework.net.HttpResponseListener;
import com.framework.net.IHandle;
import com.framework.net.ILoadPageEventListener;
import com.framework.net.JsonResponseCallBack;
import com.framework.net.ServerAPIHostChangedListener;
import com.framework.net.ServerAPIResponseCode;
import com.framework.swapper.ApplicationSwapper;
import com.framework.utils.AH;
import com.framework.utils.ExceptionUtils;
import com.framework.utils.JSONUtils;
import com.framework.utils.LoggerUtils;
import com.framework.utils.TaskUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public abstract class NetworkDataProvider extends BaseDataProvider implements ServerAPIHostChangedListener {
    /**
     * Keys read from the response JSON and its "result" object. START_KEY and MORE_KEY drive
     * paging, and CODE_KEY and MESSAGE_KEY feed apiResponseCode and apiResponseMessage.
     */
    public static final String START_KEY = "startKey";
    public static final String MORE_KEY = "more";
    public static final String MESSAGE_KEY = "message";
    public static final String CODE_KEY = "code";
    public static final String RESULT_KEY = "result";
    public static final String NUM_PER_PAGE_KEY = "n";
    public static final String DEVICEID_KEY = "deviceId";
    /**
     * Same literal that onSuccess checks on cached content; when it is true, a cached response is
     * treated as not cached.
     */
    public static final String KEY_IGNORE_CALLBACK = "ignore_on_success";

    /**
     * Static, so one captured server date is shared by all providers. It is set at most once per
     * process by initNetworkDateByResponseHeader and paired with the elapsedRealtime stamp in
     * sGetNetDateNote.
     */
    private static Date sNetworkDate;
    private static long sGetNetDateNote;

    protected int apiResponseCode;
    protected String apiResponseMessage;
    /**
     * Path passed to loadData before the host is prepended, kept even when loading from the local
     * source.
     */
    protected String urlWithoutHost;

    /**
     * mStartKey holds the "startKey" from the last successful page and is sent back by subclasses
     * for the next page. mHttpCacheKey is the listener's cache key captured in buildRequestHeader
     * and used by updateCacheData.
     */
    private String mStartKey = "", mHttpCacheKey;
    /**
     * Full request URL. It is rewritten for static pages, can be replaced by notifyAPIHostChanged,
     * and is read by maxRetry and the failure log.
     */
    private String mApiUrl = "";
    private long mStartDL;
    public long getStartTime(){
        return mStartDL;
    }
    private boolean mIgnoreLoading;
    private IOnProgressListener progressListener;

    protected IHandle mRequestHandle;
    private List<HttpExceptionCallback> mExceptionHandlers;

    public String getApiUrl() {
        return mApiUrl;
    }

    /**
     * Process-wide hook shared by all providers; every use checks for null, so providers work
     * without one.
     */
    protected static IDispatcher DISPATCHER;

    public static void configDispatch(IDispatcher dispatcher) {
        DISPATCHER = dispatcher;
    }

    /**
     * Set by cancelReuqest and cleared just before doPreRequest, so a cancel that lands while the
     * request is being issued still cancels the new handle.
     */
    private boolean isCancelRequest = false;

    /**
     * 是否读取缓存
     */
    private boolean mReadCache = true;

    private Map<String, String> mResponseHeaders;
    private Map<String, Object> mRequestHeaders;

    public Map<String, String> getResponseHeaders() {
        return mResponseHeaders;
    }

    public Map<String, Object> getRequestHeaders() {
        return mRequestHeaders;
    }

    public NetworkDataProvider() {
        // 1 selects the HTTP path in loadData and 0 the local path, matching useHttpDataSource and
        // useLocalDataSource. Ignore-loading is off, so overlapping loads are dropped by default.
        dataSourceMethod = 1;
        closeIgnoreLoading();
    }

    /**
     * 数据来源
     */
    private HttpResponseDataKind mDataFrom = HttpResponseDataKind.NoData;
    /**
     * 该接口的数据，是否加载过缓存
     */
    private boolean mIsLoadedCache = false;

    /**
     * 该接口的常规数据请求后，是否与缓存一致
     */
    private boolean mIsDataEqualCache = false;

    public HttpResponseDataKind getDataFrom() {
        return mDataFrom;
    }

    public boolean isLoadedCache() {
        return mIsLoadedCache;
    }

    public boolean isDataEqualCache() {
        return mIsDataEqualCache;
    }

    public boolean isCache() {
        return mDataFrom == HttpResponseDataKind.Cache;
    }

    public void setProgressListener(IOnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * When false, writeUnLoginLog skips logging for code 799.
     */
    public boolean isLoginInvalidAlert() {
        return true;
    }

    protected void openIgnoreLoading() {
        mIgnoreLoading = true;
    }

    protected void closeIgnoreLoading() {
        mIgnoreLoading = false;
    }

    /**
     * @return 预览模式
     */
    protected boolean isPreviewMode() {
        // Preview mode applies only when the startup release mode is 2; it then follows the config
        // flag. loadData uses it to turn off static URL rewriting.
        if (ApplicationSwapper.getInstance().getStartupConfig().getReleaseMode() == 2) {
            return (boolean) Config.getValue(SysConfigKey.IS_PREVIEW_MODE);
        }
        return false;
    }

    private int getApiTypeForcibly() {
        // In preview mode any api type except 5 is reported as 4, so the host stays the one
        // apiType 5 would pick and others map to the type-4 host.
        if (isPreviewMode() && getApiType() != 5) {
            return 4;
        }
        return getApiType();
    }

    /**
     * get start key
     *
     * @return string value
     */
    public String getStartKey() {
        // While reloading, the start key reads as empty, so subclasses request the first page
        // without clearing the stored key.
        if (dataReloading) {
            return "";
        }
        return mStartKey;
    }

    /**
     * set request parameter in server
     *
     * @param startKey start position
     */
    public void setStartKey(String startKey) {
        mStartKey = startKey;
    }

    /**
     * 获取接口返回的ResopnseMessage
     */
    public String getResopnseMessage() {
        return apiResponseMessage == null ? "" : apiResponseMessage;
    }

    /**
     * 获取网络时间
     */
    public static long getNetworkDateline() {
        // Falls back to the device clock when the config forces local time or no server date has
        // been captured yet.
        if ((boolean) Config.getValue(SysConfigKey.IS_GET_LOCAL_MILL_TIME) ||
                sNetworkDate == null) {
            return System.currentTimeMillis();
        }
        // Adds the monotonic time since capture to the parsed server date. Example: date 1,000,000
        // ms captured at elapsedRealtime 5,000 and read at 8,000 gives 1,003,000, unaffected by
        // changes to the wall clock.
        long quickTime = SystemClock.elapsedRealtime() - sGetNetDateNote;
        return sNetworkDate.getTime() + quickTime;
    }

    /**
     * 接口获取的Response Header中的日期
     */
    private void initNetworkDateByResponseHeader(Map<String, String> headerMap) {
        // Captures only once; later responses never overwrite the first parsed date.
        if (sNetworkDate != null) {
            return;
        }
        if (headerMap == null) {
            return;
        }
        for (String key : headerMap.keySet()) {
            // Header name must match "Date" exactly. Only the first match is examined, and a parse
            // failure leaves sNetworkDate null so a later response can try again.
            if ("Date".equals(key)) {
                String daterString = headerMap.get(key);
                if (!TextUtils.isEmpty(daterString)) {
                    try {
                        // RFC 1123 style pattern with an English locale so day and month names
                        // parse on any device language.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                        sNetworkDate = dateFormat.parse(daterString);
                        sGetNetDateNote = SystemClock.elapsedRealtime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    /**
     * 设置额外参数
     */
    public void setExtraParam(Map<String, Object> extraParam) {
        mExtraParam = extraParam;
    }

    /**
     * 保存自定义header
     */
    protected void saveCustomHeader(JSONArray customHeaderKey) {
        // Rebuilds the stored custom header JSON to hold exactly the listed keys, keeping known
        // values and giving new keys "". Example: stored {"a":"1","c":"3"} with keys ["a","b"]
        // becomes {"a":"1","b":""}. A null or empty array clears the stored data.
        if (customHeaderKey != null && customHeaderKey.length() > 0) {
            final String CUSTOM_HEADER_DATA = (String) Config.getValue(SysConfigKey.CUSTOM_HEADER_DATA);
            JSONObject json = new JSONObject();
            JSONObject customData = JSONUtils.parseJSONObjectFromString(CUSTOM_HEADER_DATA);
            for (int i = 0; i < customHeaderKey.length(); i++) {
                String key = JSONUtils.getString(i, customHeaderKey);
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                if (customData.has(key)) {
                    JSONUtils.putObject(key, JSONUtils.getString(key, customData), json);
                } else {
                    JSONUtils.putObject(key, "", json);
                }
            }
            Config.setValue(SysConfigKey.CUSTOM_HEADER_DATA, json.toString());
        } else {
            Config.setValue(SysConfigKey.CUSTOM_HEADER_DATA, "");
        }
    }


    protected int getHostType() {
        return -1;
    }

    protected boolean isStatic() {
        // Only host type 1 counts as static; used by loadData when getApiType returns -1.
        if (getHostType() == 1) {
            return true;
        }
        return false;
    }

    protected String getManualLoginToken() {
        return "";
    }

    protected String getManualLoginAuthCode() {
        return "";
    }

    protected String getManualLoginPauth() {
        return "";
    }

    /**
     * the request parameters of sub class
     */
    protected abstract void buildRequestParams(String url, Map params);

    /**
     * the post parameters of sub class
     */
    protected void buildPostRequestParams(String url, Map params) {
    }

    /**
     * on build url request parameters complete
     */
    protected void onBuildRequestParamsComplete(Map<String, Object> requestParams) {

    }

    /**
     * on build request header complete
     */
    protected void onBuildHeaderComplete(Map<String, String> headers) {

    }

    /**
     * 是否需要异步解析数据
     */
    protected boolean isEnableAsyncParseData() {
        return false;
    }


    /**
     * The dispatcher may replace the raw body before parsing. A body that is not a JSON object,
     * such as an array or invalid text, becomes {"message":"invalid content","code":-2}, so
     * callers always get a non-null object. The tag map is handed to the dispatcher for its use.
     */
    protected JSONObject preProcessResponse(ILoadPageEventListener listener, String responseString, Map<String, String> headerMap, Map<String, String> originMap, HashMap<String, Object> tag) {
        JSONObject json = null;
        if (DISPATCHER != null) {
            String content = DISPATCHER.preProcessResponse(this, listener, responseString, headerMap, originMap, tag);
            if (content != null) {
                responseString = content;
            }
        }
        try {
            Object content = JsonResponseCallBack.parseResponse(responseString);
            if (content instanceof JSONObject) {
                json = (JSONObject) content;
            }
        } catch (JSONException e) {
            Timber.e(e, "invalid json:" + responseString);
        }

        if (json == null) {
            json = new JSONObject();
            try {
                json.put("message", "invalid content");
                json.put("code", -2);
            } catch (JSONException e1) {
                Timber.e(e1);
            }
        }
        return json;
    }

    /**
     * load remote data
     *
     * @param value
     * @param method
     * @param listener 对于结果的监听
     */
    protected void loadData(final String value, final int method, final ILoadPageEventListener
            listener) {
        // Recorded before the local branch, so it reflects the last requested path even for local
        // loads.
        urlWithoutHost = value;
        if (dataSourceMethod == 0) {
            loadLocalData(listener);
            return;
        }

        // Re-entrancy guard: unless openIgnoreLoading was called, a second call while a load is in
        // flight is dropped silently and the listener gets no callbacks.
        if (!mIgnoreLoading) {
            // check if it is loading by other code
            if (dataLoading) {
                return;
            }
        }

        dataLoading = true;

        int hostType = -1;
        boolean isStatic = false;
        boolean isEnableCache = false;

        // onBefore and the start timestamp happen only when a listener is given.
        if (listener != null) {
            listener.onBefore();
            mStartDL = System.currentTimeMillis();
        }

        // parameters
        Map<String, Object> optionalParams;

        // ConcurrentHashMap rejects null keys and values, which is why every copy below skips null
        // entries.
        Map<String, Object> requestParams = new ConcurrentHashMap<>();
        int apiType = getApiType();
        // Legacy mapping: api types 1 and 2 use host 1 as static pages, 3 and 4 use host 2, and 5
        // uses host 4, meaning the path is already a full URL. Caching is consulted only for 1 and
        // 3. A subclass host type of 6 overrides the switch, and other api types leave hostType at
        // -1.
        if (apiType != -1) {
            if (apiType == 1 || apiType == 3) {
                isEnableCache = enableCache();
            }
            if (getHostType() == 6) {
                hostType = 6;
            } else {
                switch (apiType) {
                    case 1:
                    case 2:
                        isStatic = true;
                        hostType = 1;
                        break;
                    case 3:
                    case 4:
                        hostType = 2;
                        break;
                    case 5:
                        hostType = 4;
                        break;
                }
            }
        } else {
            // Try to get hostType from subclass.
            if (getHostType() == -1) {
                // Neither an api type nor a host type was given, so the request cannot choose a
                // server.
                throw new RuntimeException("需重写getHostType接口，指定域名类型");
            }
            hostType = getHostType();
            isStatic = isStatic();
            isEnableCache = enableCache();
        }

        // Preview mode always sends real query parameters instead of the static path rewrite.
        if (isPreviewMode()) {
            isStatic = false;
        }

        // The dispatcher may rewrite the relative path before the host is added.
        final String mUrl = DISPATCHER != null ? DISPATCHER.onPreRequest(value) : value;

        if (hostType == 4) {
            mApiUrl = mUrl;
        } else {
            mApiUrl = String.format(Locale.CHINA, "%s/%s", getAPIServerHost(hostType), mUrl);
        }

        optionalParams = new HashMap<>();
        // Subclass parameters are built against the final URL; POST-only parameters go to a
        // separate map.
        buildRequestParams(mApiUrl, optionalParams);

        Map<String, Object> post = new HashMap<>();
        buildPostRequestParams(mApiUrl, post);

        for (Map.Entry<String, Object> objectEntry : optionalParams.entrySet()) {
            if (objectEntry.getKey() != null && objectEntry.getValue() != null) {
                requestParams.put(objectEntry.getKey(), objectEntry.getValue());
            }
        }

        //额外参数
        if (mExtraParam != null) {
            for (Map.Entry<String, Object> extraEntry : mExtraParam.entrySet()) {
                if (extraEntry.getKey() != null && extraEntry.getValue() != null) {
                    requestParams.put(extraEntry.getKey(), extraEntry.getValue());
                }
            }
            mExtraParam = null;
        }

        // The hook receives the subclass map, not the merged one, and that map is cleared right
        // after, so the hook must not keep a reference to it.
        onBuildRequestParamsComplete(optionalParams);
        optionalParams.clear();

        // Static pages carry their parameters in the path: area code and language are added, the
        // map is rewritten into the URL, and requestParams is nulled so none are sent as a query.
        // POST parameters are restored below.
        if (isStatic) {

            // static pages parameter
            String mAreaCode = (String) Config.getValue(SysConfigKey.USER_LAUNCHER_AREA);
            if (!TextUtils.isEmpty(mAreaCode)) {
                requestParams.put("mareacode", mAreaCode);
            }

            if (MultiLanguageHelper.isThai()) {
                requestParams.put("mlang", "th");
            }

            mApiUrl = staticParamsRewrite(mApiUrl, requestParams);
            requestParams = null;
        }


        // POST parameters are merged last, so they override earlier keys and survive the static
        // rewrite.
        if (!post.isEmpty()) {
            if (requestParams == null) {
                requestParams = new ConcurrentHashMap<>();
            }
            requestParams.putAll(post);
        }

        // Host type copied to a final local for use inside the anonymous listener.
        final int finalHostType = hostType;
        HttpResponseListener asyncHttpResponseListener = new HttpResponseListener(hostType) {
            @Override
            public int onSuccess(String responseString, Map<String, String> headerMap, Map<String, String> originMap, boolean isCache) {
                HashMap<String, Object> tag = new HashMap<>();
                final JSONObject content = NetworkDataProvider.this.preProcessResponse(listener, responseString, headerMap, originMap, tag);
                // A cached body flagged with "ignore_on_success" is handled as if it were not
                // cached.
                if (isCache && JSONUtils.getBoolean("ignore_on_success", content)) {
                    isCache = false;
                }
                // Record where this delivery came from before any callbacks run, so listeners can
                // query getDataFrom, isLoadedCache and isDataEqualCache.
                mDataFrom = getResponseDataKind();
                mIsLoadedCache = isLoadedCache();
                mIsDataEqualCache = !isCache;
                mResponseHeaders = headerMap;

                //存储自定义header到本地
                if (headerMap != null && headerMap.size() > 0) {
                    boolean isNeedSave = false;
                    JSONObject customData = JSONUtils.parseJSONObjectFromString((String) Config.getValue(SysConfigKey.CUSTOM_HEADER_DATA));
                    if (customData != null && customData.length() > 0) {
                        for (String key : headerMap.keySet()) {
                            String value = headerMap.get(key);
                            if (!TextUtils.isEmpty(value) && customData.has(key) && !value.equals(JSONUtils.getString(key, customData))) {
                                JSONUtils.putObject(key, value, customData);
                                isNeedSave = true;
                            }
                        }
                    }
                    if (isNeedSave) {
                        Config.setValue(SysConfigKey.CUSTOM_HEADER_DATA, customData.toString());
                    }
                }

                //request all completed.
                if (getResponseDataKind() == HttpResponseDataKind.HttpRequest) {
                    dataLoading = false;
                    dataLoaded = true;
                    //get the date by response header
                    if (finalHostType == 2) {
                        NetworkDataProvider.this.initNetworkDateByResponseHeader(headerMap);
                    }
                    if (sNetworkDate == null && NetworkDataProvider.this.needInitNetworkDateByResponseHeader()) {
                        //get the date by response header
                        NetworkDataProvider.this.initNetworkDateByResponseHeader(headerMap);
                    }
                }
                NetworkDataProvider.this.onResponseSuccess();

                // The dispatcher sees every delivery's content before the early return below.
                if (DISPATCHER != null) {
                    DISPATCHER.dispatchDataResponse(NetworkDataProvider.this, listener, content);
                }
                // Unless the subclass forces a UI update, content is parsed and listeners are
                // notified only when isCache is true. Otherwise this returns the code kept from a
                // previous response, without reading the new one.
                if (!NetworkDataProvider.this.isForceUpdateUI() && !isCache) {
                    return apiResponseCode;
                }

                try {
                    apiResponseCode = JSONUtils.getInt(CODE_KEY, content);
                    boolean isDispatchFailure = DISPATCHER != null && DISPATCHER.isFailureDispatch(apiResponseCode);
                    // Subclasses that accept any JSON get the whole content rather than its
                    // "result" object and skip code checks, unless the dispatcher claims the code
                    // as a failure.
                    if (NetworkDataProvider.this.isAnyJsonResolvable() && !isDispatchFailure) {
                        //调用真正的onSuccess，如果isCache，此处应为更新界面所用
                        if ((getReadCache() && getResponseDataKind() == HttpResponseDataKind.HttpRequest) || getReLoadData()) {
                            NetworkDataProvider.this.clearAllData();
                        }
                        // Async parsing keeps dataLoading true until the background list has been
                        // synced on the main thread; only then is the listener notified.
                        if (NetworkDataProvider.this.isEnableAsyncParseData()) {
                            dataLoading = true;
                            TaskUtil.onAsync(new Callable<List>() {
                                @Override
                                public List call() {
                                    return NetworkDataProvider.this.asyncParseResponseData(content);
                                }
                            }).onMain(new TaskUtil.Task<List>() {
                                @Override
                                public void run(List t) {
                                    NetworkDataProvider.this.syncResponseData(t);
                                    dataLoading = false;
                                    NetworkDataProvider.this.callOnSuccess(listener, content);
                                }
                            });
                        } else {
                            NetworkDataProvider.this.parseResponseData(content);
                            NetworkDataProvider.this.callOnSuccess(listener, content);
                        }
                        return apiResponseCode;
                    }
                    final JSONObject json = JSONUtils.getJSONObject(RESULT_KEY, content);
                    apiResponseMessage = JSONUtils.getString(MESSAGE_KEY, content);

                    // Non-success codes are logged for 799, offered to the dispatcher, and
                    // otherwise reported to the listener with the "result" object.
                    if (apiResponseCode != ServerAPIResponseCode.SUCCESS) {
                        //记录不去登录的日志
                        NetworkDataProvider.this.writeUnLoginLog(mUrl, this);
                        if (NetworkDataProvider.this.onFailureDispatch(listener, this, json)) return apiResponseCode;

                        if (null != listener) {
                            listener.onFailure(null, apiResponseCode, apiResponseMessage, NetworkDataProvider.this.getFailureType(this), json);
                        }
                        return apiResponseCode;
                    } else {
                        if (json != null) {
                            //Paging key
                            if (json.has(MORE_KEY)) {
                                haveMore = json.getInt(MORE_KEY) == 1;
                            }
                            //key is start
                            if (json.has(START_KEY)) {
                                mStartKey = json.getString(START_KEY);
                            }
                        }
                    }
                    // The same clearing rule as the any-JSON branch, applied before the "result"
                    // object is parsed.
                    if ((getReadCache() && getResponseDataKind() == HttpResponseDataKind.HttpRequest) || getReLoadData()) {
                        NetworkDataProvider.this.clearAllData();
                    }
                    if (NetworkDataProvider.this.isEnableAsyncParseData()) {
                        dataLoading = true;
                        TaskUtil.onAsync(new Runnable() {
                            @Override
                            public void run() {
                                NetworkDataProvider.this.asyncParseResponseData(json);
                            }
                        }).onMain(new Runnable() {
                            @Override
                            public void run() {
                                NetworkDataProvider.this.parseResponseData(json);
                                dataLoading = false;
                                NetworkDataProvider.this.callOnSuccess(listener, json);
                            }
                        });
                    } else {
                        NetworkDataProvider.this.parseResponseData(json);
                        NetworkDataProvider.this.callOnSuccess(listener, json);
                    }
                } catch (JSONException e) {
                    // Malformed fields are reported to the listener as code -2 for network data,
                    // and rethrown for cached data.
                    if (getResponseDataKind() == HttpResponseDataKind.HttpRequest) {
                        if (null != listener) {
                            listener.onFailure(null, -2, null, 1, null);
                        }
                    } else if (getResponseDataKind() == HttpResponseDataKind.Cache) {
                        ExceptionUtils.throwActualException(e);
                    }
                }
                return apiResponseCode;
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String errorMessage, int
                    failureType, Map<String, String> headerMap) {
                // A failure always ends loading and marks the provider loaded, so a new loadData
                // call is accepted.
                dataLoading = false;
                dataLoaded = true;
                //请求完毕，回调原始注册的onFailure,执行业务处理
                mResponseHeaders = headerMap;
                if (null != listener) {
                    listener.onFailure(error, statusCode, errorMessage, failureType, null);
                }
                //针对statusCode为状态码打印信息来源

                StringBuilder locationMsg = new StringBuilder();
                locationMsg.append("http request fail:\n");
                locationMsg.append("url=").append(mApiUrl).append("\n");
                locationMsg.append("api_code=").append(apiResponseCode).append("\n");
                locationMsg.append("response=").append(apiResponseMessage);
                locationMsg.append("\n");
                if (getHeaders() == null) {
                    locationMsg.append("header=null\n");
                } else {
                    locationMsg.append("header= ");
                    Map<String, String> header = getHeaders();
                    for (Map.Entry<String, String> entry : header.entrySet()) {
                        if (!TextUtils.isEmpty(entry.getValue())) {
                            locationMsg.append(entry.getKey()).append(":").append(entry.getValue()).append(" ");
                        }
                    }
                    locationMsg.append("\n");
                }
                Timber.tag(NetworkConstant.LOG_TAG).e(error, locationMsg.toString());
                // Transport failures, with an error and status 0, are stored for replay with URL,
                // method and host type when the subclass opts in.
                if (NetworkDataProvider.this.isCacheFailureRequest() && error != null && statusCode == 0) {
                    //write failed url
                    HttpFailureApiManager.getInstance().saveFailureApi(mApiUrl, method, finalHostType);
                }
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                if (progressListener != null) {
                    progressListener.onProgress(currentSize, totalSize);
                }
            }

            @Override
            public void onFinish() {
                // Clears the reload flag once the request finishes, whatever its outcome.
                dataReloading = false;
            }

            @Override
            protected boolean onPreResponse(int statusCode, Map<String, String> headers, long networkDate) {
                // Lets subclasses see the status, headers and network date before the body is
                // handled; the listener decides what the boolean controls.
                return NetworkDataProvider.this.onPreResponse(statusCode, headers, networkDate);
            }
        };

        asyncHttpResponseListener.setStatic(isStatic);

        // read cache data when list are null
        mReadCache = isEnableCache && isEmpty();
        asyncHttpResponseListener.setEnableCache(isEnableCache);
        asyncHttpResponseListener.setReadCache(mReadCache);
        asyncHttpResponseListener.setReLoadData(dataReloading);
        asyncHttpResponseListener.setResponseDataKind(mDataFrom);
        asyncHttpResponseListener.setAPIHostChangedListener(NetworkDataProvider.this);
        asyncHttpResponseListener.setUrl(mApiUrl);
        // The cache key is built from the final URL and the parameters sent with it; for static
        // pages the parameters are already in the URL.
        asyncHttpResponseListener.setHttpCacheKey(generateCacheKey(mApiUrl, requestParams));
        asyncHttpResponseListener.setMaxRetry(maxRetry());
        // Runs after the cache key is set. It adds the login headers and stores the listener's
        // resulting key in mHttpCacheKey for updateCacheData.
        buildRequestHeader(asyncHttpResponseListener);
        asyncHttpResponseListener.setCustomUserAgent(getCustomUserAgent());

        onBuildHeaderComplete(asyncHttpResponseListener.getHeaders());

        String logRequestString = "url=" + mApiUrl;
        if (requestParams != null && !requestParams.isEmpty()) {
            logRequestString = logRequestString + "\nparams={" + HttpHelper.paramsToLog(requestParams) + "}";
        }

        Timber.tag(NetworkConstant.LOG_TAG).d("request:" + logRequestString);

        asyncHttpResponseListener.setExceptionHandlers(mExceptionHandlers);

        // Cleared just before sending, so only a cancel issued from here on affects this request.
        isCancelRequest = false;
        doPreRequest(mApiUrl, requestParams, method, asyncHttpResponseListener);
    }

    protected boolean onPreResponse(int statusCode, Map<String, String> headers, long networkDate) {
        return true;
    }

    protected void doPreRequest(String url, Map<String, Object> requestParams, int method, HttpResponseListener listener) {
        // Snapshot of the headers actually sent, exposed through getRequestHeaders.
        mRequestHeaders = new HashMap<>();
        if (listener.getHeaders() != null) {
            mRequestHeaders.putAll(listener.getHeaders());
        }
        if (DISPATCHER != null) {
            // A non-null map from the dispatcher replaces all parameters. Null params, as for
            // static pages, get a fresh map so the replacement is still applied.
            Map<String, Object> params = DISPATCHER.preProcessRequest(url, requestParams, method, listener);
            if (params != null) {
                if (requestParams == null) {
                    requestParams = new HashMap<>();
                }
                requestParams.clear();
                requestParams.putAll(params);
            }
        }

        // Sends to mApiUrl rather than the url argument; the two are equal when called from
        // loadData.
        mRequestHandle = doRequest(mApiUrl, requestParams, method, listener);
        // Honors a cancelReuqest that arrived while the request was being prepared.
        if (isCancelRequest) {
            mRequestHandle.cancel(true);
        }
    }

    protected IHandle doRequest(String url, Map<String, Object> requestParams, int method, HttpResponseListener listener) {
        return HttpRequestHelper.getInstance().request(url, requestParams, method, listener);
    }

    public boolean cancelReuqest() {
        // Clears the loading flag and sets the cancel flag even when there is nothing to cancel.
        // Returns false when no request exists or it already finished or was cancelled.
        dataLoading = false;
        isCancelRequest = true;
        if (mRequestHandle == null || mRequestHandle.isCancelled() || mRequestHandle.isFinished()) {
            return false;
        } else {
            return mRequestHandle.cancel(true);
        }
    }

    protected abstract void parseResponseData(JSONObject response);

    protected List asyncParseResponseData(JSONObject response) {
        return null;
    }

    protected void syncResponseData(List list) {

    }

    /**
     * Folds the query into the path. For example, "h/list.html?a=1&b=2" becomes
     * "h/list.htmla-1-b-2"; that does not end in ".html", so ".html" is replaced by "-" and the
     * suffix is appended, giving "h/list-a-1-b-2.html".
     */
    protected String staticParamsRewrite(String url, Map<String, Object> params) {
        String ret = HttpHelper.getUrlWithQueryString(false,
                url, params).replace("?", "").replace("=", "-").replace("&", "-");
        if (ret.endsWith(".html")) {
            return ret;
        } else {
            return ret.replace(".html", "-") + ".html";
        }
    }

    @Deprecated
    protected int getApiType() {
        return -1;
    }

    protected int maxRetry() {
        Integer value;
        // Standby and primary hosts use separate configured retry counts, defaulting to 3 when
        // unset.
        if (ApplicationSwapper.getInstance().getServerHostManager().isStandbyHost(mApiUrl)) {
            value = (Integer) Config.getValue(SysConfigKey.HTTP_RETRY_COUNT_BACKUP);
        } else {
            value = (Integer) Config.getValue(SysConfigKey.HTTP_RETRY_COUNT_HOST);
        }
        return value != null ? value : 3;
    }

    /**
     * 是否强制刷新UI
     */
    protected boolean isForceUpdateUI() {
        return false;
    }

    /**
     * Header values come from the overridable manual login token, auth code and pauth getters.
     */
    protected void buildRequestHeader(HttpResponseListener asyncHttpResponseListener) {
        asyncHttpResponseListener.addHeader(HttpHelper.buildRequestHeader(getManualLoginToken(), getManualLoginAuthCode(), getManualLoginPauth()));
        asyncHttpResponseListener.generateHttpCacheUniqueKey();
        mHttpCacheKey = asyncHttpResponseListener.getHttpCacheKey();
    }

    private int getFailureType(HttpResponseListener responseListener) {
        // Defaults to 1. A network delivery whose kind code is 2 gives 0, and cached data gives 1.
        HttpResponseDataKind kind = responseListener.getResponseDataKind();
        int dataFailureType = 1;
        if (kind == HttpResponseDataKind.HttpRequest) {
            switch (kind.getKindCode()) {
                case 1:
                    dataFailureType = 1;
                    break;
                case 2:
                    dataFailureType = 0;
                    break;
            }
        } else if (kind == HttpResponseDataKind.Cache) {
            dataFailureType = 1;
        }
        return dataFailureType;
    }

    private void writeUnLoginLog(String value, HttpResponseListener responseListener) {
        // Logs only for code 799, when login alerts apply and the startup config enables log
        // writing.
        if (apiResponseCode == 799 && isLoginInvalidAlert() && ApplicationSwapper.getInstance().getStartupConfig().isWriteLog()) {
            String msg = "接口请求失败了:\n";
            msg += "请求地址:" + value + "\n";
            msg += "失败详细信息:\n";
            msg += "status=" + apiResponseCode;
            msg += "\nresponseString=" + apiResponseMessage;
            if (responseListener.getHeaders() == null) {
                msg += "\nheader=null";
            } else {
                msg += "\nheader=" + responseListener.getHeaders();
            }
            LoggerUtils.writeDebugLog(AH.getApplication(), msg);
        }
    }

    protected boolean isCacheFailureRequest() {
        return false;
    }

    protected boolean isAnyJsonResolvable() {
        return false;
    }

    public boolean isNeedGlobalDisposeFailureCode(int responseCode) {
        return true;
    }

    private boolean onFailureDispatch(final ILoadPageEventListener listener, HttpResponseListener responseListener, final JSONObject json) {
        // Returns true only when the dispatcher claims the code and consumes it. The invoker lets
        // the dispatcher deliver the original onFailure later, for example after handling the code
        // itself.
        if (DISPATCHER != null && DISPATCHER.isFailureDispatch(apiResponseCode) && listener != null) {
            final int dataFailureType = getFailureType(responseListener);
            Invoker invoker = new Invoker() {
                @Override
                public void invoke() {
                    listener.onFailure(null, apiResponseCode, null,
                            dataFailureType, json);
                }
            };
            if (DISPATCHER.dispatchFailure(apiResponseCode, this, listener, json, invoker)) {
                return true;
            }
        }
        return false;
    }

    private void callOnSuccess(final ILoadPageEventListener listener, final JSONObject json) {
        if (null == listener) {
            return;
        }

        // Order matters: the listener gets the JSON first, then the dispatcher runs, then
        // onSuccess fires.
        if (listener instanceof IHaveResponseDataListener) {
            ((IHaveResponseDataListener) listener).setResponseContentJson(json);
        }

        if (DISPATCHER != null) {
            DISPATCHER.dispatchSuccess(NetworkDataProvider.this, listener, json);
        }
        listener.onSuccess();
    }

    protected void onResponseSuccess() {

    }

    public int getApiResponseCode() {
        return apiResponseCode;
    }

    @Override
    protected void notifyBeginReloading() {
        super.notifyBeginReloading();
        // A reload starts from the first page, so paging and cache flags return to their initial
        // state.
        haveMore = true;
        mIsLoadedCache = false;
        mIsDataEqualCache = false;
    }

    /**
     * parse local data source
     */
    protected void parseLocalResponseData() throws JSONException {

    }

    /**
     * Parses local data on a background thread and reports success on the main thread. dataLoading
     * is not touched, and no failure callback exists; a JSONException is rethrown from the
     * background task.
     */
    public void loadLocalData(final ILoadPageEventListener listener) {
        if (listener != null) {
            listener.onBefore();
            mStartDL = System.currentTimeMillis();
        }

        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... voids) {

                try {
                    parseLocalResponseData();
                } catch (JSONException e) {
                    ExceptionUtils.throwActualException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object[] objects) {
                dataLoaded = true;
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }.execute();

    }

    /**
     * get the host of server
     */
    protected synchronized String getAPIServerHost(int hostType) {

        // Synchronized on the provider; the host manager maps the host type to the current base
        // URL.
        return ApplicationSwapper.getInstance().getServerHostManager().getHost(hostType);
    }

    public void useLocalDataSource() {
        dataSourceMethod = 0;
    }

    public void useHttpDataSource() {
        dataSourceMethod = 1;
    }

    protected String getCustomUserAgent() {
        return "";
    }

    protected boolean isRequestHaveLoading() {
        return false;
    }

    @Override
    public void notifyAPIHostChanged(String apiUrl) {
        // Called when the host switches, so logs and retry lookups use the new URL.
        mApiUrl = apiUrl;
    }

    protected long cacheTimeInSeconds() {
        return 0;
    }

    protected boolean enableCache() {
        return true;
    }

    /**
     * Default cache key is the URL with its query string, so different parameters are cached
     * separately.
     */
    protected String generateCacheKey(String urlValue, Map<String, Object> requestParams) {
        String generateUrl = HttpHelper.getUrlWithQueryString(
                true,
                urlValue, requestParams);
        return generateUrl;
    }

    /**
     * 直接刷新缓存数据，慎用。
     */
    @Deprecated
    public void updateCacheData(final HashMap<String, Object> extraData) {
        // Works only after a request has built its cache key. The cached body is read, the given
        // keys are written at the top level, and the body is saved back on a background thread; an
        // empty cache is left untouched.
        if (TextUtils.isEmpty(mHttpCacheKey)) {
            return;
        }
        TaskUtil.async(new Runnable() {
            @Override
            public void run() {
                CacheModel model = HttpCacheManager.getInstance().syncGetCacheModel(mHttpCacheKey);
                if (model.isEmpty()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(model.getResponseBody());
                    for (String key : extraData.keySet()) {
                        json.put(key, extraData.get(key));
                    }
                    model.setResponseBody(json.toString());
                    HttpCacheManager.getInstance().syncSaveCache(mHttpCacheKey, model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 重置
     */
    public void resetDataFrom() {
        this.mDataFrom = HttpResponseDataKind.NoData;
    }

    @Deprecated
    protected boolean needInitNetworkDateByResponseHeader() {
        return false;
    }

    /**
     * Handlers are created lazily and handed to the listener of every later request.
     */
    public void addHttpExceptionCallback(HttpExceptionCallback exceptionCallback) {
        if (mExceptionHandlers == null) {
            mExceptionHandlers = new ArrayList<>();
        }
        mExceptionHandlers.add(exceptionCallback);
    }

    /**
     * One-shot parameters set by setExtraParam and cleared by the next loadData once merged.
     */
    private Map<String, Object> mExtraParam;

}
