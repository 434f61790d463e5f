/*
 * Stand-in for the game-box app's router activity (package com.m4399.gamecenter, action
 * com.m4399.gamecenter.action.ROUTER_STANDARD_JSON_RESULT), another program: it takes the route it
 * is sent, tells the sender through the broadcast named in the extras that the box has taken over,
 * and closes. The route minigame/login (its login page) answers with the box's signed-in account.
 */
package com.m4399.gamecenter.box;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxRouterActivity extends Activity {
    /** The account the box is signed in with: the adult player that the API server knows. */
    static final String TOKEN = "adult-token";
    static final String CODE = "adult-code";
    static final String PAUTH = "adult-pauth";
    static final String UID = "1001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String broadcast = intent.getStringExtra("broadcast_name");
        if (broadcast != null) {
            sendBroadcast(new Intent(broadcast).putExtra("event", intent.getIntExtra("broadcast_event", 0)));
        }
        Intent result = new Intent();
        if ("minigame/login".equals(route(intent.getStringExtra("json")))) {
            result.putExtra("mauth", TOKEN).putExtra("mauthcode", CODE).putExtra("pauth", PAUTH).putExtra("pt_uid", UID);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static String route(String json) {
        try {
            return json == null ? null : new JSONObject(json).optString("router");
        } catch (JSONException e) {
            return null;
        }
    }
}
