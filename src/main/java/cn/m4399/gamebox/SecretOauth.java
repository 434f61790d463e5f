/*
 * Signs a user into, or out of, three separate preference stores using one refresh token. doAuth
 * prepares a shared_prefs directory under dataDir. On a background thread it posts the refresh
 * token together with a device JSON from DeviceProvider. Back on the main thread, it hands the
 * returned account object to three Visitor subclasses in turn; each one writes its own store and
 * reads the state back to verify it. Their failure flags are ORed into one result code. doRepeal
 * prepares the same directory and asks each visitor to clear its store synchronously.
 */
package cn.m4399.gamebox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.m4399.gamebox.support.AlContext;
import cn.m4399.gamebox.support.AlListener;
import cn.m4399.gamebox.support.AlLog;
import cn.m4399.gamebox.support.AlResult;
import cn.m4399.gamebox.support.network.Request;
import cn.m4399.gamebox.support.network.toolbox.JSONModel;
import cn.m4399.gamebox.support.persist.SdkFileIO;
import cn.m4399.gamebox.support.persist.SdkPreference;
import cn.m4399.gamebox.support.persist.SdkSerialize;
import cn.m4399.single.basic.UserModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Exchanges a user's refresh token for account info and syncs it into the
 * preference stores of the bundled SDKs.
 * <pre>{@code
 * SecretOauth.doAuth(Context context, Config config, User user, AlListener<Void> listener);
 * SecretOauth.doRepeal(Context context, String dataDir);
 * }</pre>
 * <p>
 * Please call both the two methods in login and logout logic respectively!
 */
public class SecretOauth {
    /**
     * Failure codes are distinct powers of two, so they can be combined with OR. For example, V1
     * and Single both failing gives 4 | 16 = 20, and SUCCESS stays 0 only when nothing failed.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED_PREPARE_PREF = 2;
    public static final int FAILED_OPERATE_V1 = 4;
    public static final int FAILED_OPERATE_V2 = 8;
    public static final int FAILED_SINGLE = 16;

    private static final String API_REFRESH_TOKEN =
            "https://oauth-api.example/openapiv2/oauth-getinfobyrefresh.html";
    private static final String SharedPrefs = "shared_prefs";

    /**
     * Game key, data dir and UDID used for the auth request.
     */
    public static class Config {
        /**
         * gameKey and udid are read directly by DeviceProvider as GAME_KEY and UDID. dataDir is
         * the parent of the shared_prefs directory.
         */
        String gameKey;
        String dataDir;
        String udid;

        public Config(String gameKey, String dataDir, String udid) {
            this.gameKey = gameKey;
            this.dataDir = dataDir;
            this.udid = udid;
        }

        @Override
        public String toString() {
            return "Config{" +
                    "gameKey='" + gameKey + '\'' +
                    ", dataDir='" + dataDir + '\'' +
                    ", udid='" + udid + '\'' +
                    '}';
        }
    }

    /**
     * Refresh token and id of the logged-in user.
     */
    public static class User {
        /**
         * refreshToken is posted as refresh_token, and id becomes the UID field of the device
         * JSON.
         */
        String refreshToken;
        String id;

        public User(String refreshToken, String id) {
            this.refreshToken = refreshToken;
            this.id = id;
        }

        @Override
        public String toString() {
            // The refresh token is masked so it never reaches the logs
            return "User{" +
                    "refreshToken='***'" +
                    ", id='" + id + '\'' +
                    '}';
        }
    }

    /**
     * Regain current user's token and sync to device,
     * sync to single SDK meanwhile.
     *
     * @param listener The result callback of the auth progress, not null!
     */
    public static void
    doAuth(Context context, Config config, User user, AlListener<Void> listener) {
        // Initialized first, because DeviceProvider later reads AlContext.appContext() for the
        // package name and display metrics.
        AlContext.init(context);

        AlLog.e("SecretOauth will init: %s, %s", config, user);

        // This runs on the caller's thread. On failure, the listener is called synchronously with
        // FAILED_PREPARE_PREF and no request is made.
        final String prefDir = preparePrefDir(config.dataDir);
        if (prefDir == null) {
            listener.onFinished(
                    new AlResult<>(FAILED_PREPARE_PREF, false, "Failed to prepare preference dir"));
            return;
        }

        // Bound to the main looper, so after a request the listener always runs on the main
        // thread, whatever thread called doAuth.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The blocking network call runs on a new plain thread, not on the caller's
                // thread.
                final AlResult<JSONModel> result = exchangeToken(config, user);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int code = result.code();
                        // Only codes 100 and 200 count as a usable response. Any other code is
                        // passed to the listener unchanged as a copy of the request result.
                        if (code == 100 || code == 200) {
                            final JSONObject data = result.data().json();
                            int state;
                            String message;

                            // All three visitors run even when an earlier one fails, so every
                            // store is attempted and the message reports each outcome.
                            state = new OperateV1(prefDir).visit(data);
                            message = "Finished to sync account: " +
                                    ((state == SUCCESS) ? " V1 success;" : " V1 failed;");
                            int stateV2 = new OperateV2(prefDir).visit(data);
                            message += ((stateV2 == SUCCESS) ? " V2 success;" : "V 2 failed;");
                            int stateSingle = new Single(prefDir).visit(data);
                            message += ((stateSingle == SUCCESS) ? " Single success" : " Single failed");
                            // For example, if only V2 fails, state is 0 | 8 | 0 = 8, and the
                            // result's success flag is false.
                            state |= stateV2 | stateSingle;
                            listener.onFinished(new AlResult<>(state, state == SUCCESS, message));
                        } else { // Reported exceptions
                            listener.onFinished(new AlResult<>(result));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Revoke account state of user context.
     */
    public static int doRepeal(Context context, String dataDir) {
        AlContext.init(context);

        // A directory that cannot be prepared is treated as nothing to clear.
        final String prefDir = preparePrefDir(dataDir);
        if (prefDir == null) {
            return SUCCESS;
        }
        // Each clear shown here returns SUCCESS, so the ORed value is SUCCESS unless an exception
        // propagates.
        return new OperateV1(prefDir).clear()
                | new OperateV2(prefDir).clear()
                | new Single(prefDir).clear();
    }

    private static String preparePrefDir(String dataDir) {
        // The path is returned only when SdkFileIO.mkdirs reports success, and it has the form
        // dataDir/shared_prefs.
        if (SdkFileIO.mkdirs(dataDir, SharedPrefs)) {
            return dataDir + File.separator + SharedPrefs;
        }
        return null;
    }

    private static AlResult<JSONModel> exchangeToken(Config config, User user) {
        // A fresh provider is created for each exchange, so its cached resolution and network type
        // do not outlive this call.
        final DeviceProvider provider = new DeviceProvider();
        provider.init(config, user);

        final Map<String, String> params = new HashMap<>();
        params.put("refresh_token", user.refreshToken);
        params.put("device", provider.provideWithUid(user.id));

        return Request.post().api(API_REFRESH_TOKEN).body(params).execute(JSONModel.class);
    }

    /**
     * Each subclass owns one preference file under prefDir. visit writes the account object and
     * returns SUCCESS or its own failure flag; clear resets the file.
     */
    private static abstract class Visitor {
        protected String prefDir;

        public Visitor(String prefDir) {
            this.prefDir = prefDir;
        }

        abstract int visit(JSONObject data);

        abstract int clear();
    }

    private static class OperateV1 extends Visitor {
        private static final String PrefName = "device";

        public OperateV1(String prefDir) {
            super(prefDir);
        }

        @Override
        int visit(JSONObject data) {
            final SdkPreference prefs = SdkPreference.instance(prefDir, PrefName);
            // When no preference instance can be obtained, the visit counts as success even though
            // nothing is written.
            if (prefs == null) {
                return SUCCESS;
            }
            prefs.putString("state", data.optString("state"))
                    .putString("code", data.optString("code"))
                    .putString("USER_NAME", data.optString("username"))
                    .putString("NICK", data.isNull("nick") ?
                            data.optString("username", "") : data.optString("nick", ""))
                    .putString("UID", data.optString("uid"))
                    .putString("bindedphone", data.optString("bindedphone", ""))
                    .putString("SERVER_SERIAL", "0")
                    .putString("greeting", data.optString("hello", ""))
                    .putString("access_token", data.optString("access_token", ""))
                    .putString("account_type", data.optString("account_type", "4399"))
                    .putString("suid", data.optString("suid", "-1"))
                    .putString("id_checked",
                            String.valueOf(data.optBoolean("id_checked", false)))
                    .putString("id_checked_real",
                            String.valueOf(data.optBoolean("id_checked_real", false)))
                    .putString("idcard_state",
                            String.valueOf(data.optInt("idcard_state", -1)))
                    .putString("activate",
                            String.valueOf(data.optBoolean("activated", false)))
                    .putString("phone_bound",
                            String.valueOf(data.optInt("phone_bound", -1)))
                    .putString("idcard_editable",
                            String.valueOf(data.optBoolean("idcard_editable")))
                    .commit();

            // The state is read back after commit. Success requires it to equal the response state
            // and be non-empty, so a response without a state fails V1 even though the write
            // happened.
            final String state = prefs.getString("state", "");
            return TextUtils.equals(data.optString("state"), state) && !TextUtils.isEmpty(state) ? SUCCESS : FAILED_OPERATE_V1;
        }

        @Override
        int clear() {
            final SdkPreference prefs = SdkPreference.instance(prefDir, PrefName);
            if (prefs == null) {
                return SUCCESS;
            }

            // Removes exactly the seventeen keys that visit writes.
            prefs.remove("state")
                    .remove("code")
                    .remove("USER_NAME")
                    .remove("NICK")
                    .remove("UID")
                    .remove("bindedphone")
                    .remove("SERVER_SERIAL")
                    .remove("greeting")
                    .remove("access_token")
                    .remove("account_type")
                    .remove("suid")
                    .remove("id_checked")
                    .remove("id_checked_real")
                    .remove("idcard_state")
                    .remove("activate")
                    .remove("phone_bound")
                    .remove("idcard_editable")
                    .commit();
            return SUCCESS;
        }
    }

    private static class OperateV2 extends Visitor {
        private static final String PrefName = "operate_pref";

        public OperateV2(String prefDir) {
            super(prefDir);
        }

        @Override
        int visit(JSONObject data) {
            final cn.m4399.operate.provider.UserModel userModel = new cn.m4399.operate.provider.UserModel();
            // The parsed model is persisted, then deserialized from the same file, so the state
            // comparison checks the round trip through storage.
            userModel.parse(data);
            userModel.persist(prefDir, PrefName);

            final cn.m4399.operate.provider.UserModel model = SdkSerialize.deserialize(prefDir, PrefName,
                    cn.m4399.operate.provider.UserModel.class);
            AlLog.v("%s, %s", userModel.state, model.state);
            // An empty state read back counts as failure, which matches how clear marks a
            // logged-out store.
            return TextUtils.equals(userModel.state, model.state) && !TextUtils.isEmpty(model.state) ? SUCCESS : FAILED_OPERATE_V2;
        }

        @Override
        int clear() {
            final cn.m4399.operate.provider.UserModel userModel = new cn.m4399.operate.provider.UserModel();
            // keep state empty, that means a failure state
            userModel.uid = "";
            userModel.state = "";
            userModel.accessToken = "";
            userModel.persist(prefDir, PrefName);
            return SUCCESS;
        }
    }

    private static class Single extends Visitor {
        private static final String PrefName = "cn_m4399_single";

        public Single(String prefDir) {
            super(prefDir);
        }

        @Override
        int visit(JSONObject data) {
            final UserModel userModel = new UserModel();
            // Same write-then-read-back check as OperateV2, but using the single-SDK model class
            // and its own preference name.
            userModel.parse(data);
            userModel.persist(prefDir, PrefName);

            final UserModel model = SdkSerialize.deserialize(prefDir, PrefName, UserModel.class);
            AlLog.v("%s, %s", userModel.state, model.state);
            return TextUtils.equals(userModel.state, model.state) && !TextUtils.isEmpty(model.state) ? SUCCESS : FAILED_SINGLE;
        }

        @Override
        int clear() {
            final UserModel userModel = new UserModel();
            // Reset the credentials; an empty state means a failure state.
            userModel.uid = userModel.state = userModel.accessToken = "";
            // Persisting the blank model overwrites any earlier account in this store.
            userModel.persist(prefDir, PrefName);
            return SUCCESS;
        }
    }
}
