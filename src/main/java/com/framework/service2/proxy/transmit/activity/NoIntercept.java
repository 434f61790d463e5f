/*
 * An activity that finishes as soon as it is created, so launching it serves only to bring up the
 * process of the package that hosts it. startTransmitActivity targets this class name inside pkg,
 * in a new task without animation, starts from CA.getActivity() when that is non-null and
 * otherwise from the context, and returns the intent.
 */
package com.framework.service2.proxy.transmit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.framework.utils.CA;

/**
 * <p>定义一个立即结束的Activity来孵化主进程</p>
 */
public class NoIntercept extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        finish();
    }

    public static Intent startTransmitActivity(Context context, String pkg) {
        Intent intent = new Intent();
        intent.setClassName(pkg, NoIntercept.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (CA.getActivity() != null) {
            CA.getActivity().startActivity(intent);
        } else {
            context.startActivity(intent);
        }
        return intent;
    }
}
