/*
 * Reads typed values from Bundles and Intent extras with lenient conversion. A null container, a
 * missing key or a failed conversion gives a default instead of throwing. The Intent overloads
 * delegate to the Bundle overloads using the intent's extras.
 */
package com.framework.utils;

import android.content.Intent;
import android.os.Bundle;

public class BundleUtils {
  /**
   * 从bundle中取出对应字段信息，using type: Boolean
   * 
   * @param bundle
   * @param key
   * @return
   */
  public static boolean getBoolean(Bundle bundle, String key) {
    return getBoolean(bundle, key, false);
  }

  /**
   * A non-Boolean value is parsed from its string form, so "TRUE" gives true and any other text
   * gives false.
   */
  public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
    try {
      if (bundle != null) {
        Object object = bundle.get(key);
        if (object == null) {
          return defaultValue;
        } else if (object instanceof Boolean) {
          return (Boolean) object;
        } else {
          return Boolean.parseBoolean(object.toString());
        }
      } else {
        return defaultValue;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return defaultValue;
    }
  }

  /**
   * 从bundle中取出对应字段信息，using type: int
   * 
   * @param bundle
   * @param key
   * @return
   */
  public static int getInt(Bundle bundle, String key) {
    return getInt(bundle, key, 0);
  }

  /**
   * A non-Integer value goes through Integer.valueOf on its string form. "42" gives 42, while
   * "4.2" or an out-of-range long throws and gives defaultValue.
   */
  public static int getInt(Bundle bundle, String key, int defaultValue) {
    try {
      if (bundle != null) {
        Object object = bundle.get(key);
        if (object == null) {
          return defaultValue;
        } else if (object instanceof Integer) {
          return (Integer) object;
        } else {
          return Integer.valueOf(object.toString());
        }
      } else {
        return defaultValue;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return defaultValue;
    }
  }

  /**
   * 从bundle中取出对应字段信息，using type: long
   */
  public static long getLong(Bundle bundle, String key) {
    return getLong(bundle, key, 0L);
  }

  /**
   * 从bundle中取出对应字段信息，using type: long
   */
  public static long getLong(Bundle bundle, String key, long defaultValue) {
    try {
      if (bundle != null) {
        Object object = bundle.get(key);
        if (object == null) {
          return defaultValue;
        } else if (object instanceof Long) {
          return (Long) object;
        } else {
          return Long.valueOf(object.toString());
        }
      } else {
        return defaultValue;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return defaultValue;
    }
  }

  /**
   * 从bundle 中取字符串内容
   */
  public static String getString(Bundle bundle, String key) {
    // Missing keys and a null bundle give "" rather than null. Other types are converted with
    // String.valueOf.
    String result = "";
    if (bundle != null) {
      Object obj = bundle.get(key);
      if (obj != null) {
        if (obj instanceof String) {
          result = (String) obj;
        } else {
          result = String.valueOf(obj);
        }
      }
    }
    return result;
  }

  public static int getInt(Intent intent, String key) {
    return getInt(intent, key, 0);
  }

  /**
   * A result of 0 triggers a second parse of the trimmed string form. A string extra " 7 " fails
   * Integer.valueOf in the Bundle overload, gives 0 with the default of 0, and then parses to 7
   * here. With a nonzero default, that same failure returns the default and the retry is skipped.
   */
  public static int getInt(Intent intent, String key, int defaultValue) {
    if (intent == null) {
      return defaultValue;
    }
    int result = getInt(intent.getExtras(), key, defaultValue);
    if (result == 0) {
      try {
        result = Integer.parseInt(getString(intent.getExtras(), key).trim());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  public static String getString(Intent intent, String key) {
    if (intent == null) {
      return "";
    }
    return getString(intent.getExtras(), key);
  }

  public static long getLong(Intent intent, String key) {
    return getLong(intent, key, 0);
  }

  public static long getLong(Intent intent, String key, long defaultValue) {
    if (intent == null) {
      return defaultValue;
    }
    return getLong(intent.getExtras(), key, defaultValue);
  }
}
