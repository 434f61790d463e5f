package com.m4399.stat.usecase;

import android.content.Context;

import com.m4399.stat.QueuedWork;
import com.m4399.stat.SafeRunnable;
import com.m4399.stat.StatisticsConfig;
import com.m4399.stat.helpers.MLog;
import com.m4399.stat.helpers.NetworkHelper;
import com.m4399.stat.model.AnalyticsLog;
import com.m4399.stat.model.AnalyticsLogLite;
import com.m4399.stat.model.ClientStats;
import com.m4399.stat.model.Error;
import com.m4399.stat.model.Event;
import com.m4399.stat.model.IProtocol;
import com.m4399.stat.model.InstantMsg;
import com.m4399.stat.model.TException;
import com.m4399.stat.model.UEKV;
import com.m4399.stat.serializer.TCompactProtocol;
import com.m4399.stat.serializer.TIOStreamTransport;
import com.m4399.stat.serializer.TProtocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds events in memory until an upload or until the app pauses, when they go to a local file
 * (compact protocol). An upload sends the file's messages and the memory's together as one JSON
 * body, grouped by day; what fails to go stays in the file for the next upload.
 */
public class CacheService {
    private static final String CACHE_FILE = "m4399_stat_cache";
    private static CacheService sInstance;

    private final Context mContext;
    private final NetworkHelper mNetworkHelper;
    private final List<IProtocol> mMemo = new ArrayList<>();
    private final ClientStats mClientStats = new ClientStats(0, 0);
    private volatile long mLastSendTs = System.currentTimeMillis();

    private CacheService(Context context) {
        mContext = context.getApplicationContext();
        mNetworkHelper = new NetworkHelper(mContext);
        mNetworkHelper.setIRequestStat(mClientStats);
        // A reply that asks for it makes the SDK fetch the online config after the current work.
        mNetworkHelper.setConfigRefreshListener(new NetworkHelper.OnlineConfigRefreshListener() {
            @Override
            public void handleRefresh() {
                QueuedWork.post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        PolicyHandler.getPolicyHandler(mContext).refresh(mNetworkHelper);
                    }
                });
            }
        });
    }

    public static synchronized CacheService getCacheService(Context context) {
        if (sInstance == null) {
            sInstance = new CacheService(context);
        }
        return sInstance;
    }

    /**
     * Keeps the event; when the policy says so (send each event, or its interval has passed
     * since the last upload) an upload is queued.
     */
    public void cacheDataInMemo(UEKV event) {
        synchronized (mMemo) {
            mMemo.add(event);
        }
        int[] policy = PolicyHandler.getPolicyHandler(mContext).getEventPolicy().getPolicyAndInterval();
        if (policy[0] == 0 || (policy[0] > 0 && System.currentTimeMillis() - mLastSendTs >= policy[1])) {
            QueuedWork.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    cacheHandler(null, true, 0);
                }
            });
        }
    }

    /**
     * Adds data (when not null); with send, or policy 0 (send each event), uploads all that is
     * cached. Runs on the caller's thread. Nothing is uploaded before the app's setup is complete.
     */
    public synchronized void cacheHandler(IProtocol data, boolean send, int policy) {
        if (data != null) {
            synchronized (mMemo) {
                mMemo.add(data);
            }
        }
        if ((!send && policy != 0) || !StatisticsConfig.isInitComplete()) {
            return;
        }
        AnalyticsLog log = takeAll();
        if (log.getInstantMsgListSize() == 0) {
            return;
        }
        mLastSendTs = System.currentTimeMillis();
        byte[] body = toJson(new AnalyticsLogLite(log, 1)).getBytes(StandardCharsets.UTF_8);
        if (mNetworkHelper.request(body) != null) {
            getCacheFile().delete();
        } else {
            writeLocal(log);
        }
    }

    /** Moves the events held in memory to the local file. */
    public synchronized void cacheDataLocally() {
        writeLocal(takeAll());
    }

    /** The messages of the local file plus those in memory, which is emptied. */
    private AnalyticsLog takeAll() {
        AnalyticsLog log = readLocal();
        String udid = StatisticsConfig.getUDID(mContext);
        synchronized (mMemo) {
            for (IProtocol item : mMemo) {
                item.packIntoAnalyticsLog(log, udid);
            }
            mMemo.clear();
        }
        return log;
    }

    private File getCacheFile() {
        return new File(mContext.getFilesDir(), CACHE_FILE);
    }

    private void writeLocal(AnalyticsLog log) {
        File file = getCacheFile();
        if (log.getInstantMsgListSize() == 0) {
            file.delete();
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            TProtocol p = new TCompactProtocol(new TIOStreamTransport(out));
            p.writeIntValue(log.getInstantMsgListSize());
            for (InstantMsg msg : log.getInstantMsgList()) {
                p.writeStringValue(msg.getId());
                p.writeIntValue(msg.getEventListSize());
                for (int i = 0; i < msg.getEventListSize(); i++) {
                    msg.getEventList().get(i).serializer(p);
                }
                p.writeIntValue(msg.getErrorListSize());
                for (int i = 0; i < msg.getErrorListSize(); i++) {
                    msg.getErrorList().get(i).serializer(p);
                }
            }
        } catch (IOException | TException e) {
            MLog.e("Failed to cache data.", e);
            file.delete();
        }
    }

    /** An unreadable file is dropped. */
    private AnalyticsLog readLocal() {
        AnalyticsLog log = new AnalyticsLog();
        File file = getCacheFile();
        if (!file.exists()) {
            return log;
        }
        try (InputStream in = new FileInputStream(file)) {
            TProtocol p = new TCompactProtocol(new TIOStreamTransport(in));
            for (int n = p.getNextIntValue(); n > 0; n--) {
                InstantMsg msg = new InstantMsg().setId(p.getStringValue());
                for (int i = p.getNextIntValue(); i > 0; i--) {
                    Event event = new Event();
                    event.deserializer(p);
                    msg.addInEventList(event);
                }
                for (int i = p.getNextIntValue(); i > 0; i--) {
                    Error error = new Error();
                    error.deserializer(p);
                    msg.addInErrorList(error);
                }
                log.addInInstantMsgList(msg);
            }
        } catch (IOException | TException e) {
            MLog.e("Failed to read cached data.", e);
            file.delete();
            return new AnalyticsLog();
        }
        return log;
    }

    /**
     * {"base": {device and app facts}, "instant_msgs": [{"id", "events": [{"name", "ts", "acc",
     * "du", "kv"}], "errors": [{"ts", "context", "source"}]}], "client_stats": {"success", "failed",
     * "last_ms"}} where client_stats counts this process's requests before this one.
     */
    private String toJson(AnalyticsLogLite lite) {
        try {
            JSONArray msgs = new JSONArray();
            for (Iterator<InstantMsg> it = lite.getInstantMsgListIterator(); it != null && it.hasNext(); ) {
                InstantMsg msg = it.next();
                JSONArray events = new JSONArray();
                for (int i = 0; i < msg.getEventListSize(); i++) {
                    Event e = msg.getEventList().get(i);
                    Map<String, Object> kv = e.getKV();
                    events.put(new JSONObject().put("name", e.getName()).put("ts", e.getTimeStamp())
                            .put("acc", e.acc).put("du", e.getDuration())
                            .put("kv", kv == null ? new JSONObject() : new JSONObject(kv)));
                }
                JSONArray errors = new JSONArray();
                for (int i = 0; i < msg.getErrorListSize(); i++) {
                    Error e = msg.getErrorList().get(i);
                    errors.put(new JSONObject().put("ts", e.getTimeStamp()).put("context", e.getErrorContext())
                            .put("source", e.getErrorSource() == null ? 0 : e.getErrorSource().getEnumIndex()));
                }
                msgs.put(new JSONObject().put("id", msg.getId()).put("events", events).put("errors", errors));
            }
            return new JSONObject().put("base", new JSONObject(DeviceConfig.getBaseInfo(mContext)))
                    .put("instant_msgs", msgs).put("client_stats", new JSONObject()
                            .put("success", mClientStats.getSuccessfulRequestsCount())
                            .put("failed", mClientStats.getFailedRequestsCount())
                            .put("last_ms", mClientStats.getLastRequestDurationMs())).toString();
        } catch (JSONException e) {
            MLog.e(e);
            return "{}";
        }
    }
}
