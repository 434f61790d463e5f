/*
 * Placeholder activities. The stub is transparent, runs GameInitProvider attach when launched with
 * the "attach" extra, and then finishes. The proxy loads the activity named in its intent, gives
 * it a base context, and forwards onCreate and onActivityResult to it by reflection. The B to E
 * subclasses add nothing beyond being separate classes. Errors on every path are caught and logged
 * rather than thrown.
 */
package hotfix;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.m4399.module_runtime.app.GameInitProvider;

import java.lang.reflect.Method;

/**
 * 占位Activity，负责attach初始化操作
 */

public abstract class StubActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
            try {
                // Null is passed, so the base class restores no saved state.
                super.onCreate(null);

                getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                Intent intent = getIntent();
                if (intent != null && intent.getBooleanExtra("attach", false)) {
                    GameInitProvider.Companion.attach();
                    finish();
                } else {
                    // Without the extra, the stub stays open and logs an error, with a new
                    // exception attached so the log includes a stack trace.
                    Log.e("ActivityStub", "QuHeActivityThread中替换游戏ActivityInfo失败, 显示默认占位Activity", new RuntimeException(""));
                }
            } catch (Throwable t) {
                // Any throwable, including one from attach, is logged, and the activity is left
                // open.
                Log.e("ActivityStub", "attach server process error", t);
            }
    }

    public abstract static class StubActivityB extends StubActivity {
    }

    public abstract static class StubActivityC extends StubActivity {
    }

    public abstract static class StubActivityD extends StubActivity {
    }

    public abstract static class StubActivityE extends StubActivity {
    }

    public static abstract class ProxyActivity extends StubActivity {

        /**
         * Created on the first onCreate and reused on later calls within this instance.
         */
        private Activity proxiedActivity;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            Log.i("ProxyActivity", "Proxy onCreate");

            try {
                // This also runs the stub's onCreate, so an intent that carries "attach" true
                // triggers attach and finish here.
                super.onCreate(savedInstanceState);

                getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                if (proxiedActivity == null) {
                    String className = getIntent().getStringExtra("className");

                    Log.i("ProxyActivity", "Proxy getClassLoader: " + getClassLoader());

                    // Loaded by this activity's class loader and built with its no-argument
                    // constructor; a bad or missing class name lands in the catch, which finishes
                    // the proxy.
                    Class<?> activityClass = getClassLoader().loadClass(className);
                    proxiedActivity = (Activity) activityClass.newInstance();
                    proxiedActivity.setIntent(getIntent());

                    // attachBaseContext is protected, so reflection gives the new instance this
                    // proxy as its base context, since the instance is built here rather than by
                    // the framework.
                    Method m = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                    m.setAccessible(true);
                    m.invoke(proxiedActivity, this);
                }

                Method m = Activity.class.getDeclaredMethod("onCreate", Bundle.class);
                m.setAccessible(true);
                // Reflective invoke dispatches virtually, so the proxied class's own onCreate
                // override runs with the saved state.
                m.invoke(proxiedActivity, savedInstanceState);
            } catch (Throwable t) {
                Log.e("ProxyActivity", "Proxy activity error " + t, t);
                finish();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.i("ProxyActivity", "Proxy onActivityResult");
            super.onActivityResult(requestCode, resultCode, data);
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                // If creation failed, proxiedActivity is null and this call throws; the error is
                // only logged.
                m.invoke(proxiedActivity, requestCode, resultCode, data);
            } catch (Throwable t) {
                Log.e("ProxyActivity", "Proxy activity error " + t, t);
            }
        }
    }
}
