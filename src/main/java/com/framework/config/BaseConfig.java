/*
 * Stores and reads typed configuration values in SharedPreferences through MyEditor, as a
 * process-wide singleton holding a context. Keys that implement IConfigX with a non-empty file
 * name live in their own preference file; all others go to the default file, opened with a null
 * name. Reading a file-bound key copies a value found only in the default file, or a usable
 * default, into the key's own file. Arrays are stored as one string joined by ENTER_SYMBOL, and
 * keys that implement IOnGetValueListener can transform each value returned by getValue(key).
 */
package com.framework.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseConfig implements ConfigAdapter {

    /**
     * No stored element may contain this separator, or a read splits that element in two;
     * ["a","b"] is stored as "a" + ENTER_SYMBOL + "b".
     */
    public static final String ENTER_SYMBOL = "\n-------\n";//数组的的分割符（List转字符串）

    private Context context;
    private volatile static BaseConfig instance;

    /**
     * An Application is kept as is; any other context is replaced by its application context, and
     * the given context is kept only when that is null.
     */
    private BaseConfig(Context context) {
        if (context instanceof Application) {
            this.context = context;
        } else if(context.getApplicationContext() != null){
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static BaseConfig getInstance(Context context) {
        if (instance == null) {
            instance = new BaseConfig(context);
        }
        return instance;
    }


    @Override
    public void setValue(ISysConfigKey key, Object value) {
        setValue(key, value, false);
    }

    @Override
    public void setValueImmediate(ISysConfigKey key, Object value) {
        // Same routing as setValue, but writes with a synchronous commit() instead of a deferred
        // apply.
        setValue(key, value, true);
    }

    private void setValue(ISysConfigKey key, Object value, boolean immediate) {
        // savedToOwnFile stays false when there is no usable file name, so the value goes to the
        // default file.
        boolean savedToOwnFile = false;
        if (key instanceof IConfigX) {
            String fileName = ((IConfigX) key).getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                savedToOwnFile = true;
                // value must be the boxed type matching key.getValueType(); a mismatch throws
                // ClassCastException, and null for a primitive type fails on unboxing.
                setValue(getSpEditor(fileName), key.getValueType(), key.getKey(), value, immediate);
            }
        }
        if (!savedToOwnFile) {//不是多文件配置类型（开关类型，和简单的一组同类的配置）
            setValue(getSpEditor(null), key.getValueType(), key.getKey(), value, immediate);
        }
    }

    private MyEditor getSpEditor(String fileName) {
        SharedPreferences sp = PreferencesManager.getPreference(context, fileName);
        return PreferencesManager.getEditor(sp);

    }

    /**
     * 从之前的文件取值然后转存储
     *
     * @param key
     * @return
     */
    @Override
    public Object getValue(ISysConfigKey key) {
        Object value = null;
        if (key instanceof IConfigX) {
            String fileName = ((IConfigX) key).getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                MyEditor spEditor = getSpEditor(fileName);
                // Migration runs only while the key's own file lacks the key; once it is written
                // there, later reads go straight to the file value.
                if (!spEditor.contains(key.getKey())) {
                    MyEditor normalEditor = getSpEditor(null);
                    if (normalEditor.contains(key.getKey())) {//之前已经存了
                        value = getValue(normalEditor, key.getValueType(), key.getKey(), null);
                        // Written with a deferred apply; reads through this same editor see it at
                        // once because MyEditor keeps staged writes in memory.
                        setValue(spEditor, key.getValueType(), key.getKey(), value);//给新文件赋值
                    }
                    // Also reached when the default file holds the key but it reads back null, for
                    // example an Array stored as an empty string.
                    if (value == null) {//走默认值
                        Object defaultValue = key.getDefaultValue();
                        // A blank default is never written, so the key stays absent and the typed
                        // read falls back to false, 0, "" or null.
                        if (isValidDefaultValue(defaultValue)) {
                            value = defaultValue;
                            setValue(spEditor, key.getValueType(), key.getKey(), value);
                        }
                    }
                }

                if (value == null) {//新文件中已经存了数据
                    value = getValue(spEditor, key.getValueType(), key.getKey(), null);
                }
            }
        }
        if (value == null) {//不是多文件类型，就是之前没存
            MyEditor normalEditor = getSpEditor(null);
            // Same default-on-first-read rule as above, for keys whose value lives in the default
            // file.
            if (!normalEditor.contains(key.getKey())) {//还没存
                Object defaultValue = key.getDefaultValue();
                if (isValidDefaultValue(defaultValue)) {
                    value = defaultValue;
                    setValue(normalEditor, key.getValueType(), key.getKey(), value);
                }
            }
            if (value == null) {
                value = getValue(normalEditor, key.getValueType(), key.getKey(), null);
            }
        }
        if (key instanceof IOnGetValueListener) {//获取值后自定义处理
            // Runs on every path, including when the value is null.
            value = ((IOnGetValueListener) key).onGetValue(value);
        }
        return value;
    }

    /**
     * Null, an empty String, a Number whose intValue() is 0, an empty List and false count as
     * blank, and any other type counts as valid; a Float default of 0.5f truncates to 0 and counts
     * as blank.
     */
    private boolean isValidDefaultValue(Object defaultValue) {
        boolean isBlank = false;
        if (defaultValue != null) {
            if (defaultValue instanceof String) {
                isBlank = TextUtils.isEmpty((String) defaultValue);
            } else if (defaultValue instanceof Number) {
                isBlank = ((Number) defaultValue).intValue() == 0;
            } else if (defaultValue instanceof List) {
                isBlank = ((List<?>) defaultValue).isEmpty();
            } else if (defaultValue instanceof Boolean) {
                isBlank = !((Boolean) defaultValue);
            }
        } else {
            isBlank = true;
        }

        return !isBlank;
    }

    @Deprecated//请使用上面的方法
    @Override
    public void setValue(ConfigValueType type, String key, Object value) {
        // Ignores any per-key file and always writes to the default file.
        setValue(getSpEditor(null), type, key, value, false);
    }

    private void setValue(MyEditor editor, ConfigValueType type, String key, Object value) {
        setValue(editor, type, key, value, false);
    }

    private void setValue(MyEditor editor, ConfigValueType type, String key, Object value, boolean immediate) {
        // Each branch casts value to its type; a type outside the handled ones writes nothing and
        // raises no error.
        switch (type) {
            case Boolean:
                if (immediate) {
                    editor.putBoolean(key, (Boolean) value).commit();
                } else {
                    editor.putBoolean(key, (Boolean) value).apply();
                }
                break;
            case Integer:
                if (immediate) {
                    editor.putInt(key, (Integer) value).commit();
                } else {
                    editor.putInt(key, (Integer) value).apply();
                }
                break;

            case String:
                if (immediate) {
                    editor.putString(key, (String) value).commit();
                } else {
                    editor.putString(key, (String) value).apply();
                }
                break;
            case Long:
                if (immediate) {
                    editor.putLong(key, (Long) value).commit();
                } else {
                    editor.putLong(key, (Long) value).apply();
                }
                break;
            case Float:
                if (immediate) {
                    editor.putFloat(key, (Float) value).commit();
                } else {
                    editor.putFloat(key, (Float) value).apply();
                }
                break;
            case Array:
                // value must be an ArrayList of String.
                ArrayList<String> array = (ArrayList<String>) value;
                StringBuilder sb = new StringBuilder();
                int size = array.size();
                for (String string : array) {
                    sb.append(string);
                    // With distinct elements, the separator goes only between them, so ["a","b"]
                    // becomes "a" + ENTER_SYMBOL + "b".
                    if (array.indexOf(string) != size - 1) {
                        sb.append(ENTER_SYMBOL);
                    }
                }
                if (immediate) {
                    editor.putString(key, sb.toString()).commit();
                } else {
                    editor.putString(key, sb.toString()).apply();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Object getValue(ConfigValueType type, String key, Object defaultValue) {
        // Reads only the default file and skips the IOnGetValueListener step.
        return getValue(getSpEditor(null), type, key, defaultValue);
    }

    private Object getValue(MyEditor editor, ConfigValueType type, String key, Object defaultValue) {
        Object value = null;
        if (!editor.contains(key)) {
            // When the caller passes no default, the fallbacks are false, 0, "", 0L and 0f; Array
            // has none, so a missing array reads as null.
            if (defaultValue == null) {//使用类型的默认值
                switch (type) {
                    case Boolean:
                        defaultValue = Boolean.valueOf(false);
                        break;
                    case Integer:
                        defaultValue = Integer.valueOf(0);
                        break;
                    case String:
                        defaultValue = "";
                        break;
                    case Long:
                        defaultValue = Long.valueOf(0);
                        break;
                    case Float:
                        defaultValue = Float.valueOf(0);
                        break;
                    default:
                        break;
                }
            }

            // A caller-given default is returned but never written to the file.
            value = defaultValue;
        } else {//已存过则从文件中取值
            switch (type) {
                case Boolean:
                    value = editor.get(key, Boolean.class, false);
                    break;
                case Integer:
                    value = editor.get(key, Integer.class, 0);
                    break;
                case String:
                    value = editor.get(key, String.class, null);
                    break;
                case Long:
                    value = editor.get(key, Long.class, 0L);
                    break;
                case Float:
                    value = editor.get(key, Float.class, 0f);
                    break;
                case Array:
                    String array = editor.get(key, String.class, null);
                    if (!TextUtils.isEmpty(array)) {
                        // Splits on the same literal as ENTER_SYMBOL; an empty stored string reads
                        // as null, not as an empty list.
                        String[] split = array.split("\n-------\n");
                        value = new ArrayList<>(Arrays.asList(split));
                    }

                    break;
                default:
                    break;
            }
        }
        return value;
    }


}
