/*
 * A smaller account model that parse fills from a server JSON reply and persist writes to disk
 * through SdkSerialize. isSuccess decides by the code field inside the JSON body, not by the
 * status argument. state and code survive a parse that omits them, while the other parsed fields
 * are reset.
 */
package cn.m4399.single.basic;

import cn.m4399.gamebox.support.persist.SdkSerialize;
import cn.m4399.single.support.network.ResponseModel;

import java.io.Serializable;

import org.json.JSONObject;

public class UserModel implements Serializable, ResponseModel {
    /**
     * A fixed serialVersionUID lets a stored copy be read back while the class stays compatible.
     */
    public static final long serialVersionUID = 8627285752132208435L;
    public static final int VIP_STATE_YES_POP = 2;
    public static final int VIP_STATE_YES_NO_POP = 1;
    private static final String ACCOUNT_TYPE_4399 = "4399";
    private static final int ID_CARD_STATE_NO = 0;
    private static final int ID_CARD_STATE_FALSE = 4;
    private static final int VIP_STATE_NO = 0;

    /**
     * Most strings start empty, not null; accessToken and mGreeting stay null until parse runs.
     */
    public String state = "";
    public String code = "";
    public String serverId = "";
    public String uid = "";
    public String accountName = "";
    public String accessToken;
    public boolean activated;
    public int vipState;
    public boolean idChecked;
    public int idCardState;
    public boolean idCheckedReal;
    public boolean idCardEditable;

    public String mGreeting; // 提示词

    @Override
    public boolean isSuccess(int statusCode, JSONObject result) {
        // statusCode is ignored; optInt converts numeric strings, so {"code":"200"} passes, while
        // a missing code gives 0 and fails.
        int code = result.optInt("code");
        return code == 200 || code == 100;
    }

    @Override
    public void parse(JSONObject node) {
        // state and code fall back to their current values when the reply omits them.
        state = node.optString("state", state);
        code = node.optString("code", code);
        uid = node.optString("uid", "");
        accountName = node.optString("username", "");
        mGreeting = node.optString("hello", "");
        accessToken = node.optString("access_token", "");
        activated = node.optBoolean("activated", false);
        vipState = node.optInt("vip_state", 0);
        idChecked = node.optBoolean("id_checked", false);
        idCardState = node.optInt("idcard_state", 0);
        idCheckedReal = node.optBoolean("id_checked_real", false);
        // Without a default, optBoolean gives false when the key is absent.
        idCardEditable = node.optBoolean("idcard_editable");
        // serverId is not read from the reply and is always reset to "".
        serverId = "";
    }

    /**
     * Writes the whole object, including accessToken, through SdkSerialize.
     */
    public void persist(String folderPath, String fileName) {
        SdkSerialize.serialize(folderPath, fileName, this);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UserModel{");
        sb.append("state='").append(state).append('\'');
        sb.append(", code='").append(code).append('\'');
        sb.append(", serverId='").append(serverId).append('\'');
        sb.append(", uid='").append(uid).append('\'');
        sb.append(", accountName='").append(accountName).append('\'');
        sb.append(", accessToken='").append(accessToken).append('\'');
        sb.append(", mGreeting='").append(mGreeting).append('\'');
        sb.append(", activated=").append(activated);
        sb.append(", vipState=").append(vipState);
        sb.append(", idChecked=").append(idChecked);
        sb.append(", idCheckedReal=").append(idCheckedReal);
        sb.append(", idCardState=").append(idCardState);
        sb.append(", idCardEditable=").append(idCardEditable);
        sb.append('}');
        return sb.toString();
    }
}
