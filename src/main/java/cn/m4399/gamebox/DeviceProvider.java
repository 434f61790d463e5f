/*
 * Builds the device description that is sent along with a refresh-token exchange, as one JSON
 * object string. init stores the config and user, then lets a readable JSON file on external
 * storage override the model and version. provideWithUid writes a fixed set of device, app and
 * config fields, appends the UID, and closes the object. init must run before provideWithUid,
 * because buildStringer reads config.gameKey and config.udid. Within an instance, the resolution
 * is computed once and the network type is held by an EphemeralData with a one-minute duration.
 */
package cn.m4399.gamebox;

import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.m4399.gamebox.support.AlContext;
import cn.m4399.gamebox.support.AlLog;
import cn.m4399.gamebox.support.App;
import cn.m4399.gamebox.support.Device;
import cn.m4399.gamebox.support.persist.EphemeralData;
import cn.m4399.gamebox.support.persist.SdkFileIO;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class DeviceProvider {
  private static final String FILE_MODEL_INFO = "/mnt/sdcard/model.json";

  SecretOauth.Config config;
  SecretOauth.User user;
  String resolution;
  String model = Device.Model;
  String version = Device.SystemVersion;

  private final LocalUdidProvider mLocalUdidProvider = new LocalUdidProvider();

  /**
   * Device::networkType is wrapped with a lifetime of 60 * 1000 ms, which is one minute.
   */
  private final EphemeralData<String> networkType =
      new EphemeralData<>(((Callable<String>) Device::networkType),
          60 * 1000L);

  void init(SecretOauth.Config config, SecretOauth.User user) {
    this.config = config;
    this.user = user;

    supportEmulator();
  }

  void supportEmulator() {
    // Without an accessible, non-empty file, model and version keep their Device defaults.
    if (SdkFileIO.accessible(FILE_MODEL_INFO)) {
      String data = SdkFileIO.read(FILE_MODEL_INFO);
      if (!TextUtils.isEmpty(data)) {
        try {
          // Carriage returns, newlines and tabs are stripped before parsing. A missing "model" key
          // keeps the current model, but a missing "version" key sets version to an empty string
          // rather than Device.SystemVersion. A parse error is only logged and leaves both fields
          // unchanged.
          JSONObject rawObject = new JSONObject(data.replaceAll("[\r\n\t]", ""));
          model = rawObject.optString("model", model);
          version = rawObject.optString("version", "");
        } catch (JSONException e) {
          AlLog.v(e.getMessage());
        }
      }
    }
  }

  @SuppressWarnings({"deprecation", "MagicNumber"})
  private JSONStringer buildStringer() throws JSONException {
    // The object is left open so that provideWith can append one more key before closing it.
    return new JSONStringer().object()
        .key("DEVICE_IDENTIFIER")
        .value(mLocalUdidProvider.provide())
        .key("SCREEN_RESOLUTION")
        .value(resolution())
        .key("DEVICE_MODEL")
        .value(model)
        .key("DEVICE_MODEL_VERSION")
        .value(version)
        .key("SYSTEM_VERSION")
        .value(Device.SystemVersion)
        .key("PLATFORM_TYPE")
        .value("Android")
        .key("SDK_VERSION")
        .value(sdkVersion())
        .key("GAME_KEY")
        .value(config.gameKey)
        .key("GAME_VERSION")
        .value(App.versionName())
        .key("BID")
        .value(AlContext.appContext().getPackageName())
        .key("CANAL_IDENTIFIER")
        .value("")
        .key("UDID")
        .value(config.udid)
        .key("DEBUG")
        .value("false")
        .key("NETWORK_TYPE")
        .value(networkType.get());
  }

  public String provideWithUid(String uid) {
    return provideWith("UID", uid);
  }

  /**
   * If building fails with a JSONException, the trace is printed and "{}" is returned instead of a
   * partial object.
   */
  private String provideWith(String key, String value) {
    try {
      return buildStringer().key(key).value(value).endObject().toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return "{}";
  }

  @SuppressWarnings("DefaultLocale")
  private String sdkVersion() {
    return String.format("%s.12", "0.1.13".replace("-SNAPSHOT", ""));
  }

  private String resolution() {
    // Computed only on the first call and reused afterwards, in the form width*height, for example
    // "1080*1920".
    if (resolution == null) {
      DisplayMetrics dm = AlContext.appContext().getResources().getDisplayMetrics();

      resolution = dm.widthPixels + "*" + dm.heightPixels;
    }
    return resolution;
  }
}
