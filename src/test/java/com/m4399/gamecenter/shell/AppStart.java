/*
 * Prints what a fresh launch shows. It prints the Application class, resolves this package's
 * launcher activity, and sets that activity up with the launch intent. After draining the main
 * looper it prints the activity's finishing state, the text of the latest dialog if it is showing,
 * and the next activity started. It makes no assertions and returns early if the launcher class
 * can't be loaded.
 */
package com.m4399.gamecenter.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric creates the Application from the manifest, then this opens the launcher
 * activity the way a home screen does and prints what the first screen shows. Run it with the
 * command in README.md; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // setPackage limits resolution to this app's own activities, so another package's launcher
        // can't be picked.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        String name = launcher.activityInfo.name;
        Class<? extends Activity> type;
        try {
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("Launcher " + name + " is not in the build yet (see README.md).");
            return;
        }
        // The launcher is given the same MAIN/LAUNCHER intent a home screen would send.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Drains posted work so dialogs and redirects triggered after setup exist before they are
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Launcher: " + name + (activity.isFinishing() ? " (finishing)" : ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be closed, so it is printed only while showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog " + dialog.getClass().getName() + " shows:");
            print(dialog.getWindow().getDecorView());
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("Started: " + next + " extras " + next.getExtras());
        }
    }

    /**
     * Prints every visible TextView with non-empty text, depth-first; a hidden view skips its
     * whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
