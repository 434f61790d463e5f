package com.norbeto.shell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Resources;

import com.m4399.hotfix.utils.ProcessUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older start: ShellHelper loads the box (com.m4399.gamecenter) into the shell only when it is
 * installed with the shell's signature; otherwise the shell's class loader and resources stay its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellHelperTest {
    static final String BOX = "com.m4399.gamecenter";

    @Test
    public void boxMissingOrOtherwiseSignedIsNotLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        Context base = app.getBaseContext();
        ClassLoader parent = ShellApplication.class.getClassLoader().getParent();
        Resources resources = base.getResources();
        // The main process: there a refusal returns at once, with no System.exit posted.
        assertFalse(ProcessUtils.INSTANCE.isQuHeProcess());

        ShellHelper.attachBaseContext(base, BOX);

        PackageInfo box = new PackageInfo();
        box.packageName = BOX;
        box.applicationInfo = new ApplicationInfo();
        box.applicationInfo.packageName = BOX;
        box.applicationInfo.sourceDir = "/nonexistent/box.apk";
        box.applicationInfo.className = "com.m4399.gamecenter.BoxApplication";
        box.signatures = new Signature[]{new Signature("0badc0de")};
        shadowOf(app.getPackageManager()).installPackage(box);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("5e11")};

        ShellHelper.attachBaseContext(base, BOX);

        assertSame(parent, ShellApplication.class.getClassLoader().getParent());
        assertSame(resources, base.getResources());
    }
}
