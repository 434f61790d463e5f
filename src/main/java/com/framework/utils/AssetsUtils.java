/*
 * Reads files from the app's assets, copies an asset to a file path, and caches the root asset
 * listing in a static field. getAssertsValue looks up a value encoded in asset file names. It
 * keeps the names it has looked up in a "core" SharedPreferences entry so repeated lookups can
 * skip the listing.
 */
package com.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.framework.utils.io.FileOutputStreamWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class AssetsUtils {

  static String[] assetFiles;

  /**
   * The first open failure is logged and the open is tried once more. An IOException from the
   * second try reaches the caller.
   */
  public static InputStream readAssetsStream(Context context, String file) throws IOException {
    InputStream ins = null;
    try {
      ins = context.getAssets().open(file);
    } catch (Throwable e) {
      Timber.e(e.toString());
    }
    if (ins == null) {
      ins = context.getAssets().open(file);
    }
    return ins;
  }

  /**
   * Any read failure is logged and gives null.
   */
  public static String readAssetsFile(Context context, String file) {
    String result = null;
    try {
      InputStream is = readAssetsStream(context, file);
      result = StreamUtils.stream2String(is);
    } catch (Throwable e) {
      Timber.e(e.toString());
    }
    return result;
  }

  /**
   * Copies in 16 KB chunks and returns true on success. Failures throw instead of returning false,
   * and both streams are closed in every case.
   */
  public static boolean assetsFileCopyTo(Context context, String file, String destFile) throws IOException {
    InputStream in = null;
    FileOutputStreamWrapper out = null;
    try {
      File outfile = new File(destFile);
      in = readAssetsStream(context, file);
      if (in == null) {
        throw new IOException("Assets file read fail: file=" + file + " context=" + (context == null ? "null" : context.toString()));
      }
      out = new FileOutputStreamWrapper(outfile);
      byte[] buffer = new byte[1024 * 16];
      int read = -1;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      out.flush();
      return true;
    } finally {
      FileUtils.closeSilent(in, out);
    }
  }

  /**
   * Lists root asset names once and caches them. If listing fails the cache stays null, so null is
   * returned and the next call lists again.
   */
  public static String[] getAssertFiles(Context context) {
    if (assetFiles == null) {
      try {
        String[] files = context.getAssets().list("");
        assetFiles = files;
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    return assetFiles;
  }

  /**
   * Returns the first name containing key, with key removed. Example: key "ch_" and asset "ch_abc"
   * give "abc", and "ch_abc" is appended to the '/'-separated preference. Later calls then answer
   * from the preference without listing assets. With no match the bare key is stored, so the next
   * call finds it and returns "".
   */
  public static String getAssertsValue(Context context, String key) {
    SharedPreferences localPref = context.getSharedPreferences("core", Context.MODE_PRIVATE);

    String value = "";
    String preValues = localPref.getString("pref.assets.files.cache", "");
    String usedKey = "";
    boolean hasPre = !TextUtils.isEmpty(preValues);
    if (hasPre) {
      for (String item : preValues.split("/")) {
        if (item.indexOf(key) != -1) {
          return item.replace(key, "");
        }
      }
    }

    for (String item : getAssertFiles(context)) {
      if (item != null && item.indexOf(key) != -1) {
        value = item.replace(key, "");
        usedKey = item;
        break;
      }
    }


    String logValues;
    if (!TextUtils.isEmpty(usedKey)) {
      logValues = preValues + (hasPre ? "/" : "") + usedKey;
    } else {
      logValues = preValues + (hasPre ? "/" : "") + key;
    }

    localPref.edit().putString("pref.assets.files.cache", logValues).apply();

    return value;
  }

}
