/*
 * Wraps one SharedPreferences and its Editor and keeps each staged put or remove in a concurrent
 * map, so contains and get see a write before it reaches the file. commit and apply flush the
 * editor and then empty the map, after which reads go to SharedPreferences again. apply() with no
 * arguments batches writes: the first call schedules one deferred apply through
 * AppUtils.runOnUiThread, and later calls are dropped until it runs, because that run flushes
 * every edit staged on the shared Editor.
 */
package com.framework.config;

import android.content.SharedPreferences;

import com.framework.utils.AppUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 可以直接根据key直接查询是否有值的 SharedPreferences.Editor.
 */
class MyEditor {

    /**
     * ConcurrentHashMap rejects null values, so these two sentinels stand for a written null and
     * for a removal.
     */
    static final Object NULL_OBJ = new Object();//标记为null
    static final Object EMPTY_OBJ = new Object();//标记为remove（为null不能进Map）

    /**
     * Holds only the entries staged since the last flush, keyed by preference key.
     */
    private final ConcurrentHashMap<String, Object> mTemp = new ConcurrentHashMap<>();
    SharedPreferences mSp;
    SharedPreferences.Editor mEditor;
    long applyTime = 0L;
    private final AtomicBoolean posting = new AtomicBoolean(false);

    public MyEditor(SharedPreferences sp) {
        this.mSp = sp;
        mEditor = mSp.edit();
    }

    public boolean contains(String key) {
        Object object = mTemp.get(key);
        // A staged removal hides a value still on disk; a key with no staged entry falls through
        // to the file.
        if (object == EMPTY_OBJ) {
            return false;
        } else if (object != null) {
            return true;
        } else {
            return mSp.contains(key);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> clz, T def) {
        Object object = mTemp.get(key);
        // A null write reads as null, and a removal reads as def.
        if (object == NULL_OBJ) {
            return null;
        } else if (object == EMPTY_OBJ) {
            return def;
        } else if (object == null) {
            // clz must match the boxed type of def, and a null def for Boolean, Integer, Long or
            // Float throws on unboxing.
            if (clz == Boolean.class) {
                return (T) (Boolean) mSp.getBoolean(key, (Boolean) def);
            } else if (clz == Integer.class) {
                return (T) (Integer) mSp.getInt(key, (Integer) def);
            } else if (clz == String.class) {
                return (T) mSp.getString(key, (String) def);
            } else if (clz == Long.class) {
                return (T) (Long) mSp.getLong(key, (Long) def);
            } else if (clz == Float.class) {
                return (T) (Float) mSp.getFloat(key, (Float) def);
            } else if (clz == Set.class) {
                return (T) mSp.getStringSet(key, (Set<String>) def);
            }
            // Any class other than the six handled here reads as null from the file.
            return null;
        } else {
            // Staged values are returned without checking clz against their type.
            return (T) object;
        }
    }

    public MyEditor putString(String key, String value) {
        mEditor.putString(key, value);
        if (value != null) {
            mTemp.put(key, value);
        } else {
            mTemp.put(key, NULL_OBJ);
        }
        return this;
    }

    public MyEditor putStringSet(String key, Set<String> values) {
        mEditor.putStringSet(key, values);
        if (values != null) {
            mTemp.put(key, values);
        } else {
            mTemp.put(key, NULL_OBJ);
        }
        return this;
    }

    public MyEditor putInt(String key, int value) {
        mEditor.putInt(key, value);
        mTemp.put(key, value);
        return this;
    }

    public MyEditor putLong(String key, long value) {
        mEditor.putLong(key, value);
        mTemp.put(key, value);
        return this;
    }

    public MyEditor putFloat(String key, float value) {
        mEditor.putFloat(key, value);
        mTemp.put(key, value);
        return this;
    }

    public MyEditor putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mTemp.put(key, value);
        return this;
    }

    public MyEditor remove(String key) {
        mEditor.remove(key);
        mTemp.remove(key);
        // Stores EMPTY_OBJ rather than deleting, so contains reports false even though the file
        // keeps the key until the flush.
        mTemp.put(key, EMPTY_OBJ);
        return this;
    }

    public boolean commit() {
        applyTime = System.currentTimeMillis();
        boolean commit = mEditor.commit();
        // Cleared only after commit returns, so reads stay correct while the write is in progress.
        mTemp.clear();
        return commit;
    }

    public void apply() {
        apply(false);
    }

    private void realApply(){
        applyTime = System.currentTimeMillis();
        mEditor.apply();
        mTemp.clear();
    }

    public void apply(boolean immediately) {
        if(immediately){
            realApply();
        }else {
            if (posting.get()) {
                return;
            }

            posting.set(true);

            // 500 is passed as the delay to AppUtils.runOnUiThread, and edits staged meanwhile
            // join the same flush.
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reset before flushing, so edits staged after this point schedule a new
                    // apply.
                    posting.set(false);
                    realApply();
                }
            },500);
        }
    }
}
