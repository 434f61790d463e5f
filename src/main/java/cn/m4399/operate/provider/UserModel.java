/*
 * Holds a signed-in account's profile and flags. parse fills it from a server JSON reply, isValid
 * checks it, and persist writes it to disk through SdkSerialize. clear blanks the identity fields
 * and persists straight away, so the stored copy matches. isSuccess accepts status codes 100 and
 * 200 whatever the JSON body holds.
 */
package cn.m4399.operate.provider;

import android.text.TextUtils;

import cn.m4399.gamebox.support.persist.SdkSerialize;
import cn.m4399.operate.support.network.ResponseModel;

import java.io.Serializable;

import org.json.JSONObject;

public class UserModel implements Serializable, ResponseModel {
    /**
     * A fixed serialVersionUID lets a stored copy be read back while the class stays compatible.
     */
    public static final long serialVersionUID = 8627285752132208436L;
    public static final String ACCOUNT_TYPE_UNKNOW = "unknow";
    public static final String ACCOUNT_TYPE_4399 = "4399";
    public static final String ACCOUNT_TYPE_QQ = "qq";
    public static final String ACCOUNT_TYPE_SINA_WEIBO = "weibo";
    public static final int IDCARD_STATE_NO = 0;
    public static final int IDCARD_STATE_LESS_8 = 1;
    public static final int IDCARD_STATE_LESS_18 = 2;
    public static final int IDCARD_STATE_GREATER_18 = 3;
    public static final int IDCARD_STATE_FALSE = 4;

    public static final int VIP_STATE_YES_NO_POP = 1;
    public static final int VIP_STATE_YES_VIP = 2;
    public static final int VIP_STATE_NO_VIP = 0;

    public static final String VIP_DOT_POP_KEY_SUFFIX = "VIP_DOT_POP_KEY_SUFFIX";
    public static final String VIP_DOT_PERCENTER_SUFFIX = "VIP_DOT_PERCENTER_SUFFIX";

    /**
     * state starts empty, so isValid is false until a parse supplies one.
     */
    public String state = "";
    public String code;
    public String name;
    public String nick;
    public String uid;
    public String bindedPhone;
    public String server;
    public String avatar;
    public String accessToken;
    public String accountType;
    public String gzUid;
    public String greeting;
    public boolean activated;
    /**
     * Set to -1 by parse when phone_bound is absent.
     */
    public int phoneBound;
    boolean idChecked;
    public boolean idCheckedReal;
    public int idCardState;
    public int vipState;
    public String vipQq;
    public String vipQqName;
    public boolean idCardEditable;

    /**
     * Both uid and state must be non-empty; TextUtils.isEmpty treats null as empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(state);
    }

    @Override
    public void parse(JSONObject node) {
        // state and code fall back to their current values, so a reply without them keeps the
        // earlier ones, while the other string fields are reset to "".
        state = node.optString("state", state);
        code = node.optString("code", code);
        // isNull is true when nick is absent or JSON null, so the username is used instead, e.g.
        // {"username":"abc"} gives nick "abc".
        if (!node.isNull("nick")) {
            nick = node.optString("nick", "");
        } else {
            nick = node.optString("username", "");
        }
        // With no fallback, a missing uid becomes "", which makes isValid false.
        uid = node.optString("uid");
        gzUid = node.optString("suid", "");
        bindedPhone = node.optString("bindedphone", "");
        name = node.optString("username", "");
        avatar = node.optString("avatar_middle", "");
        greeting = node.optString("hello", "");
        accessToken = node.optString("access_token", "");
        // A missing account_type defaults to the same value as ACCOUNT_TYPE_4399.
        accountType = node.optString("account_type", "4399");
        activated = node.optBoolean("activated", false);
        phoneBound = node.optInt("phone_bound", -1);
        idChecked = node.optBoolean("id_checked", false);
        idCheckedReal = node.optBoolean("id_checked_real", false);
        idCardState = node.optInt("idcard_state", 0);
        vipState = node.optInt("vip_state", 0);
        // optBoolean with no default gives false when the key is absent.
        idCardEditable = node.optBoolean("idcard_editable");
        vipQq = node.optString("vip_qq", "");
        vipQqName = node.optString("vip_qq_name", "");

        // server is never read from the reply; it is always "0" after parsing.
        server = "0";
        gzUid = node.optString("suid", "");
    }

    @Override
    public boolean isSuccess(int code, JSONObject result) {
        // Only the status code counts; the result body is ignored.
        return code == 100 || code == 200;
    }

    /**
     * Resets the identity strings to "" and server to "0", but leaves gzUid, vipQq, vipQqName, the
     * numeric fields and the booleans other than idCardEditable unchanged.
     */
    public void clear(String folderPath, String fileName) {
        state = "";
        code = "";
        name = "";
        nick = "";
        uid = "";
        bindedPhone = "";
        server = "0";
        avatar = "";
        greeting = "";
        accessToken = "";
        accountType = "";
        idCardEditable = false;
        // Persisting here overwrites the stored copy, so the cleared token is not reloaded later.
        persist(folderPath, fileName);
    }

    public void persist(String folderPath, String fileName) {
        SdkSerialize.serialize(folderPath, fileName, this);
    }

    @Override
    public String toString() {
        // Strings are quoted, so a null field shows as 'null'.
        final StringBuilder sb = new StringBuilder("UserModel{");
        sb.append("state='").append(state).append('\'');
        sb.append(", code='").append(code).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", nick='").append(nick).append('\'');
        sb.append(", uid='").append(uid).append('\'');
        sb.append(", bindedPhone='").append(bindedPhone).append('\'');
        sb.append(", server='").append(server).append('\'');
        sb.append(", avatar='").append(avatar).append('\'');
        sb.append(", accessToken='").append(accessToken).append('\'');
        sb.append(", accountType='").append(accountType).append('\'');
        sb.append(", greeting='").append(greeting).append('\'');
        sb.append(", gzUid='").append(gzUid).append('\'');
        sb.append(", activated=").append(activated);
        sb.append(", phoneBound=").append(phoneBound);
        sb.append(", idChecked=").append(idChecked);
        sb.append(", idCheckedReal=").append(idCheckedReal);
        sb.append(", idCardState=").append(idCardState);
        sb.append(", vipState=").append(vipState);
        sb.append(", vipQq='").append(vipQq).append('\'');
        sb.append(", vipQqName='").append(vipQqName).append('\'');
        sb.append(", idCardEditable=").append(idCardEditable);
        sb.append('}');
        return sb.toString();
    }
}
