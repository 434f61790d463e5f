/*
 * Builds a signed PUT query for one filter id and queues it. Device identifiers and the channel
 * from AnalyticsRuntime.storage go into a map sorted by key. The values, with a secret key among
 * them, are joined and hashed into a token, and the secret is then replaced by that token. The URL
 * is a fixed base path plus the filter id, and a toast shows the id before the request is queued.
 */
package cn.m4399.analy;

import android.content.Context;
import android.widget.Toast;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * <p/>
 * 针对事件过滤id进行查询
 */
public final class EventFilterRequest {
    public final String filterId;

    public EventFilterRequest(String filterId) {
        this.filterId = filterId;
    }

    public final void sendFilterQuery() {
        // 按查询参数name升序排序
        Map params = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public final int compare(final String o1, final String o2) {

                // Sorting makes the order of the joined token values depend only on the key names;
                // for example, aaid comes before androidId, channel and distinctId. compareTo is
                // case-sensitive, so an uppercase key would sort before every lowercase one.
                return o1.compareTo(o2);
            }
        });
        {
            AnalyticsManager storage = AnalyticsRuntime.storage;
            Map idMap = new HashMap<String, String>();
            idMap.put("imei", storage.getAppInfo().getImei());
            idMap.put("imsi", storage.getAppInfo().getImsi());
            idMap.put("oaid", storage.getAppInfo().getOaid());
            idMap.put("vaid", storage.getAppInfo().getVaid());
            idMap.put("aaid", storage.getAppInfo().getAaid());
            idMap.put("vid", storage.getAppInfo().getVid());
            idMap.put("uid", storage.getAppInfo().getUid());
            idMap.put("distinctId", storage.getAppInfo().getDistinctId());
            idMap.put("sid", storage.getAppInfo().getSid());
            idMap.put("androidId", storage.getAppInfo().getAndroidId());
            params.putAll(idMap);
            {
                params.put("channel", storage.getAppInfo().getChannel());
                params.put("secretkey", "YOUR_SECRET_KEY");
            }
            Map m = params;
            StringBuilder stringBuilder = new StringBuilder();
            {
                Iterator<Map.Entry<String, String>> entryIterator = m.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    // Only the values are joined, with no separator, and a null value is appended
                    // as the text "null".
                    stringBuilder.append(entryIterator.next().getValue());
                }
            }
            // The secret is taken out after hashing, so only the derived token goes into the sent
            // parameters.
            m.remove("secretkey");
            m.put("token", Md5Util.md5(stringBuilder.toString()));

            Context context = AnalyticsGlobals.appContext;
            Toast.makeText(
                    context,
                    "Filter query: " + this.filterId,
                    Toast.LENGTH_SHORT).show();
            NetworkConfig config = SharedInstances.shared;
            String filterId = this.filterId;
            QueuedHttpRequest request = new QueuedHttpRequest();
            {
                request.method = "PUT";
                request.timeoutMs = config.timeoutMillis;
                request.requestQueue =
                        config.requestQueue;
                // Retries are capped at 8 whatever the configuration says, so a configured 10
                // becomes 8.
                request.maxRetries =
                        Math.min(config.retryCount, 8);
                request.responseType = 1;

                Endpoints endpoints;
                StringBuilder url = new StringBuilder("https://e.analytics.example/event-analysis-server/query/filter/");
                {
                    boolean isDebug;
                    {
                        isDebug = AnalyticsGlobals.debugEnabled;
                    }
                    // Debug mode selects the secondary endpoints and release mode the primary. The
                    // chosen object is only initialised here; the URL itself is the fixed base
                    // plus the filter id.
                    if (isDebug) {
                        endpoints = Endpoints.secondaryProvider;
                    } else {
                        endpoints = Endpoints.primaryProvider;
                    }
                }
                {
                    endpoints.init();

                    url.append(filterId);
                }

                request.url = url.toString();
                request.params = params;
                request.errorListener = new UnusedStub();
                request.responseListener = new EmptyMarker();
            }
            QueuedHttpRequest httpRequest = request;
            {
                WorkerRequestQueue requestQueue = httpRequest.requestQueue;
                // Without a queue the request is not sent at all; with a queue it is added to the
                // end of the deque.
                if (null != requestQueue) {
                    ((LinkedBlockingDeque) requestQueue.queue).add(httpRequest);
                }
            }
        }
    }
}
