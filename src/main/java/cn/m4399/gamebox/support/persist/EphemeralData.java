package cn.m4399.gamebox.support.persist;

import cn.m4399.gamebox.support.AlLog;

import java.util.concurrent.Callable;

/**
 * A value that is fetched again once it is older than its lifetime.
 */
public class EphemeralData<T> {
    private final Callable<T> mSource;
    private final long mLifetime;
    private T mValue;
    private long mFetchedAt;

    public EphemeralData(Callable<T> source, long lifetimeMs) {
        mSource = source;
        mLifetime = lifetimeMs;
    }

    /** The kept value while fresh; a failed fetch gives null and is tried again next time. */
    public synchronized T get() {
        long now = System.currentTimeMillis();
        if (mValue == null || now - mFetchedAt >= mLifetime) {
            try {
                mValue = mSource.call();
                mFetchedAt = now;
            } catch (Exception e) {
                AlLog.e("Failed to fetch value: %s", e);
                mValue = null;
            }
        }
        return mValue;
    }
}
