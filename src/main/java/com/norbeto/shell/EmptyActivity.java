/*
 * Activity with no layout that logs its creation and then finishes itself 300 milliseconds later.
 */
package com.norbeto.shell;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class EmptyActivity extends Activity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("EmptyActivity","EmptyActivity onCreate");

        // The Handler binds to this thread's looper, the main one here, so finish runs on the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },300);

    }
}
