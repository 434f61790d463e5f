/*
 * Stand-in for the game-box app's router activity (package com.m4399.gamecenter, action
 * com.m4399.gamecenter.action.ROUTER_STANDARD_JSON_RESULT), another program: it takes the route it
 * is sent, tells the sender through the broadcast named in the extras that the box has taken over,
 * and closes.
 */
package com.m4399.gamecenter.box;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BoxRouterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String broadcast = intent.getStringExtra("broadcast_name");
        if (broadcast != null) {
            sendBroadcast(new Intent(broadcast).putExtra("event", intent.getIntExtra("broadcast_event", 0)));
        }
        setResult(RESULT_OK);
        finish();
    }
}
