/*
 * An in-process message bus keyed by event name. Each registered host is held through a
 * WeakReference and owns a map from event name to a single receiver. post walks every host, calls
 * the receiver registered for the key, and afterwards removes entries whose host has been
 * garbage-collected. register and unRegister find a host's entry through getReceivers, which
 * prunes collected entries in the same way while it scans. get creates the single instance lazily.
 */
package com.m4399.gamecenter.manager.msgbus;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 一个简单的消息总线，不支持跨进程
 *
 */

public class SimpleBus {
    /**
     * The singleton, read without a lock on the fast path of get.
     */
    private static SimpleBus instance;
    /**
     * The keys are WeakReference objects that are compared by reference, so a host is found by
     * scanning and comparing referents, not by a map lookup.
     */
    private final ConcurrentMap<WeakReference<Object>, Map<String, IReceiver>> mReceiversByHost = new ConcurrentHashMap<>();

    private SimpleBus() {
    }

    public static SimpleBus get() {
        if (instance != null) {
            return instance;
        }
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        synchronized (SimpleBus.class) {
            if (instance == null) {
                instance = new SimpleBus();
            }
        }
        return instance;
    }

    /**
     * Delivers data synchronously on the caller's thread to the receiver for key of every live
     * host; an empty key is ignored.
     */
    public void post(String key, Object data) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Collected references are gathered during the loop and removed only after it ends.
        ArrayList<WeakReference<Object>> emptyRefs = null;
        for (Map.Entry<WeakReference<Object>, Map<String, IReceiver>> entry : mReceiversByHost.entrySet()) {
            if (entry.getKey().get() == null) {
                if (emptyRefs == null) {
                    emptyRefs = new ArrayList<>();
                }
                emptyRefs.add(entry.getKey());
                continue;
            }
            Map<String, IReceiver> receiversByEvent = entry.getValue();
            IReceiver receiver = receiversByEvent.get(key);
            if (receiver != null) {
                receiver.onReceive(key, data);
            }
        }
        if (emptyRefs != null) {
            for (WeakReference<Object> emptyRef : emptyRefs) {
                mReceiversByHost.remove(emptyRef);
            }
        }
    }

    public void post(String key) {
        post(key, null);
    }

    /**
     * 为host注册事件的接收者，已销毁的host会被释放
     */
    public void register(Object host, IReceiver receiver, String... events) {
        // For each event, a later registration by the same host replaces its earlier receiver, and
        // other hosts keep their own.
        if (receiver == null || events == null || events.length == 0) {
            return;
        }
        Map.Entry<WeakReference<Object>, Map<String, IReceiver>> receivedEvents = getReceivers(host);
        Map<String, IReceiver> receiversByEvents;
        if (receivedEvents == null) {
            receiversByEvents = new HashMap<>();
            // A new host gets a fresh weak key; a null host is stored too, but its reference reads
            // as collected, so the next scan drops it.
            mReceiversByHost.put(new WeakReference<>(host), receiversByEvents);
        } else {
            receiversByEvents = receivedEvents.getValue();
        }
        // For example, events "a" and "b" both map to the same receiver object.
        for (String event : events) {
            receiversByEvents.put(event, receiver);
        }
    }

    /**
     * 为host注册事件的接收者，已销毁的host会被释放
     */
    public void register(Object host, String event, IReceiver receiver) {
        register(host, receiver, event);
    }

    /**
     * Returns the entry whose referent is the very same object as host, compared by identity
     * rather than equals, or null if there is none; collected entries met along the way are
     * removed.
     */
    private Map.Entry<WeakReference<Object>, Map<String, IReceiver>> getReceivers(Object host) {
        ArrayList<WeakReference<Object>> emptyRefs = null;
        Map.Entry<WeakReference<Object>, Map<String, IReceiver>> receivedEvents = null;
        for (Map.Entry<WeakReference<Object>, Map<String, IReceiver>> entry : mReceiversByHost.entrySet()) {
            if (entry.getKey().get() == null) {
                if (emptyRefs == null) {
                    emptyRefs = new ArrayList<>();
                }
                emptyRefs.add(entry.getKey());
                continue;
            }
            if (entry.getKey().get() == host) {
                receivedEvents = entry;
            }
        }
        if (emptyRefs != null) {
            for (WeakReference<Object> emptyRef : emptyRefs) {
                mReceiversByHost.remove(emptyRef);
            }
        }
        return receivedEvents;
    }

    /**
     * Drops all of host's event receivers in one step.
     */
    public void unRegister(Object host) {
        Map.Entry<WeakReference<Object>, Map<String, IReceiver>> needRemove = getReceivers(host);
        if (needRemove != null) {
            mReceiversByHost.remove(needRemove.getKey());
        }
    }
}
