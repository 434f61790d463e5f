package com.framework.rxbus;

import android.util.Pair;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus over an rxjava subject: each post carries its tag and event.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Pair<String, Object>, Pair<String, Object>> bus =
            new SerializedSubject<>(PublishSubject.<Pair<String, Object>>create());

    public static RxBus get() {
        return INSTANCE;
    }

    public void post(String tag, Object event) {
        bus.onNext(new Pair<>(tag, event));
    }
}
