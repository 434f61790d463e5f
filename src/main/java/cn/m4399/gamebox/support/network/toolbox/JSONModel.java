package cn.m4399.gamebox.support.network.toolbox;

import cn.m4399.gamebox.support.network.ResponseModel;

import org.json.JSONObject;

/**
 * Keeps the reply's "result" object as it is. A reply succeeds when its "code" is 100 or 200.
 */
public class JSONModel implements ResponseModel {
    private JSONObject mJson;

    @Override
    public void parse(JSONObject data) {
        mJson = data;
    }

    @Override
    public boolean isSuccess(int statusCode, JSONObject data) {
        int code = data.optInt("code");
        return code == 100 || code == 200;
    }

    public JSONObject json() {
        return mJson;
    }
}
