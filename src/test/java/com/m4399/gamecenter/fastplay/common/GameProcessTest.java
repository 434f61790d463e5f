/*
 * Robolectric tests that bring the shell up as a game process for game 7 and then drive what the
 * player sees there. The tests cover the service the box queries, the guest login popup, the
 * ending when the play-time check can't be fetched, the floating panel's exit and shortcut
 * buttons, the age-rating logo, and environment broadcasts from the box. The static startGame runs
 * before every test: it starts ApiServer, installs a fake box, renames the process, clears the
 * cached server time, re-runs the Application's onCreate and launches the game through
 * DefaultAppManager. Each test then sets up an Activity and polls with await until background work
 * shows a result. AntiAddictionTest reuses await, startGame and text.
 */
package com.m4399.gamecenter.fastplay.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.framework.config.Config;
import com.framework.config.SysConfigKey;
import com.framework.providers.NetworkDataProvider;
import com.framework.utils.RefInvoker;
import com.m4399.gamecenter.GameBox;
import com.m4399.gamecenter.fastplay.common.base.BaseServiceHelper;
import com.m4399.gamecenter.shell.app.ShellActivityLifecycle;
import com.m4399.gamecenter.service.CommonService;
import com.m4399.gamecenter.fastplay.common.antiaddiction.FastPlayAntiAddictionDialog;
import com.m4399.gamecenter.fastplay.common.antiaddiction.FastPlayAntiAddictionManager;
import com.m4399.gamecenter.fastplay.common.shortcut.GameShortcutContainer;
import com.m4399.gamecenter.fastplay.common.shortcut.GameShortcutMgr;
import com.m4399.gamecenter.fastplay.common.shortcut.ShortCutManager;
import com.m4399.gamecenter.fastplay.common.shortcut.view.SuitAgeTipDialog;
import com.m4399.gamecenter.shell.FastPlayShellApp;
import com.m4399.gamecenter.shell.activity.dialogs.UninstallShellDialog;
import com.pm.api.DefaultAppManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.ApiServer;

/** A game started by the engine in a game process of the shell, as the box starts one. */
@RunWith(RobolectricTestRunner.class)
public class GameProcessTest {
    /**
     * Package of the started game: the same value goes into the start bundle and is the key later
     * looked up in the box_play_time preferences and in ShortCutManager.
     */
    static final String GAME = "com.example.game";

    /**
     * Polls up to 200 rounds: each round advances the main looper by 100 ms of simulated time,
     * then sleeps 20 ms of real time so background threads can progress. The budget is 20 s of
     * looper time and at least 4 s of real time before the AssertionError. Only a non-null value
     * ends the wait, so boolean conditions are written as "cond ? true : null".
     */
    public static <T> T await(Callable<T> what) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            T value = what.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Every test in this class begins with the game already started and no box environment passed.
     */
    @Before
    public void startGame() throws Exception {
        startGame(null);
    }

    /** The box starts game 7 in a new game process; env is the box's environment (its login), if any. */
    public static void startGame(JSONObject env) throws Exception {
        ApiServer.start();
        // The process name must be set before the onCreate call below, so that the second onCreate
        // sees the game process name rather than the main one.
        ShadowApplication.setProcessName("com.m4399.gamecenter.shell:AppPluginP0");
        // 2200 is above the 2131 that DefaultActivityTest names as the lowest box able to run this
        // shell.
        GameBox.install(2200);
        GameBox.start();
        // A new process has not yet taken the time from a server's answer.
        Field serverTime = NetworkDataProvider.class.getDeclaredField("sNetworkDate");
        // The field is private and static, so it needs setAccessible and is written with a null
        // owner.
        serverTime.setAccessible(true);
        serverTime.set(null, null);
        // Robolectric started the app under the main process name; it starts again as a game process.
        ((FastPlayShellApp) RuntimeEnvironment.getApplication()).onCreate();
        // The game id and package travel as strings in the bundle; the box environment is added
        // only when one is given, as its JSON text.
        Bundle start = new Bundle();
        start.putString("gameId", "7");
        start.putString("fast.game.package.name", GAME);
        if (env != null) {
            start.putString("fast_play_env", env.toString());
        }
        // Starts the game with no extra flags and an empty int array.
        DefaultAppManager.INSTANCE.start(GAME, start, false, new int[0]);
        // Runs the work that starting the game posted to the main looper before any test body
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The box reaches the service that the game process registers with it, back in the shell. */
    @Test
    public void theBoxAsksTheGameProcessIfItIsInFront() throws Exception {
        // The assertion compares against ShellActivityLifecycle's own foreground flag rather than
        // a fixed value, so it checks that the service reports what the lifecycle tracker holds.
        Robolectric.buildActivity(Activity.class).setup();
        // getCommonService gives null until the game process has registered this service name, so
        // the lookup is polled.
        CommonService client = await(() -> BaseServiceHelper.INSTANCE.getCommonService("router_shortcut_client_minigame"));
        assertEquals(ShellActivityLifecycle.INSTANCE.getMiniGameForeground(), client.exec("isClientForeground", null));
    }

    /** The server's popup for a guest can't be cancelled: only logging in goes on. */
    @Test
    public void aGuestMeetsTheServersLoginPopup() throws Exception {
        Robolectric.setupActivity(Activity.class);
        FastPlayAntiAddictionDialog dialog = await(() -> {
            FastPlayAntiAddictionDialog d = FastPlayAntiAddictionManager.INSTANCE.getDialog();
            return d != null && d.isShowing() ? d : null;
        });
        // The popup is both not cancelable and left showing after a back press, so the only way on
        // is the login button.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog.getWindow().getDecorView()).contains("Log in to play game 7"));
    }

    /** When the play-time rules can't be had, the player is told and the game ends. */
    @Test
    public void aFailedCheckEndsTheGame() throws Exception {
        // Takes both hosts down so neither the primary nor the backup can answer; the finally
        // block repeats the call with 0 for each host whether or not the assertions pass.
        String[] hosts = {"main.primary.example", "main.backup.example"};
        for (String host : hosts) {
            ApiServer.outage(host, 100);
        }
        try {
            Activity game = Robolectric.setupActivity(Activity.class);
            String error = game.getString(R.string.get_network_time_error);
            await(() -> error.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
            // After the error toast, 3 s of looper time is enough for the game to be finishing, so
            // the finish is expected within that delay.
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            assertTrue(game.isFinishing());
        } finally {
            for (String host : hosts) {
                ApiServer.outage(host, 0);
            }
        }
    }

    /** The floating panel's exit reports the time played to the box and ends the game. */
    @Test
    public void thePanelsExitReportsPlayTimeAndEndsTheGame() throws Exception {
        Activity game = Robolectric.setupActivity(Activity.class);
        GameShortcutContainer panel = panelOf(game);
        // Sleeps 100 ms of real time before clicking exit, matching the at-least-100 threshold
        // awaited in the box's preferences afterwards.
        Thread.sleep(100);
        panelButton(panel, R.id.btn_exit).performClick();
        // The box's play-time store is read from the game's own context under the preferences name
        // box_play_time, keyed by the game package.
        SharedPreferences box = game.getSharedPreferences("box_play_time", Context.MODE_PRIVATE);
        await(() -> box.getLong(GAME, 0) >= 100 ? true : null);
        await(() -> game.isFinishing() ? true : null);
    }

    /** "Add to desktop" has the box pin the game's shortcut. */
    @Test
    public void addToDesktopPinsTheShortcutThroughTheBox() throws Exception {
        GameShortcutContainer panel = panelOf(Robolectric.setupActivity(Activity.class));
        panelButton(panel, R.id.btn_create_shortcut).performClick();
        await(() -> ShortCutManager.INSTANCE.isShortcutExist(GAME) ? true : null);
    }

    /** Where the launcher can't pin, "add to desktop" opens the box's shortcut page, in the game's orientation. */
    @Test
    public void addToDesktopFallsBackToTheBoxPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Turning off pin support makes the launcher refuse pinning, which sends "add to desktop"
        // down the fallback to the box's page.
        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity game = controller.get();
        // The orientation is requested between create and start, so the activity is already
        // landscape when the panel appears; the LANDSCAPE category asserted below depends on it.
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        controller.start().resume().visible();
        GameShortcutContainer panel = panelOf(game);
        panelButton(panel, R.id.btn_create_shortcut).performClick();
        // getNextStartedActivity stays null until the click's async work starts a page, so it is
        // polled.
        Intent page = await(() -> shadowOf(game).getNextStartedActivity());
        assertEquals("fastplay/shortcut/dialog", new JSONObject(page.getStringExtra("json")).getString("router"));
        assertTrue(page.hasCategory("com.m4399.gamecenter.category.LANDSCAPE"));
    }

    /** The age-rating logo opens the server's rating of the game. */
    @Test
    public void theAgeLogoShowsTheGamesRating() throws Exception {
        // Edits the start parameters that startGame already handed over, turning the age tip on
        // with a logo URL; only the logo view's presence and click are checked, not the image.
        Bundle start = DefaultAppManager.INSTANCE.getStartParam();
        start.putBoolean("is_show_age_tip", true);
        start.putString("suit_age_logo", "http://127.0.0.1:9/logo.png");
        // Clears the "already shown" flag so the tip can appear in this test.
        GameShortcutMgr.INSTANCE.setAlreadyShowSuit(false);
        Activity game = Robolectric.setupActivity(Activity.class);
        View logo = await(() -> game.getWindow().getDecorView().findViewById(R.id.iv_suit_age_logo));
        logo.performClick();
        Dialog tip = await(() -> shown(SuitAgeTipDialog.class));
        assertTrue(text(tip.getWindow().getDecorView()).contains("Age rating of game 7 (type 1): 12+"));
    }

    /**
     * The box's environment update reaches the game only for the same user; an update that shows
     * a box too old for this shell asks to uninstall it, and closing that ends the game.
     */
    @Test
    public void theBoxsEnvironmentUpdateAppliesToItsUser() throws Exception {
        // The game's own user is 42: the first update, for user 43, comes before the matching one.
        // The second carries versionCode 2130, one below 2131, which is what later brings up the
        // uninstall dialog once an activity is set up.
        FastPlayEnvironment.INSTANCE.setUid("42");
        try {
            environment(new JSONObject().put("uid", "43").put("smDeviceId", "other"));
            environment(new JSONObject().put("uid", "42").put("smDeviceId", "sm-1").put("versionCode", "2130"));
            // The device id from the matching update has reached the config store as soon as the
            // broadcast is handled.
            assertEquals("sm-1", Config.getValue(SysConfigKey.SM_DEVICE_ID));
            Activity game = Robolectric.setupActivity(Activity.class);
            Dialog uninstall = await(() -> shown(UninstallShellDialog.class));
            uninstall.dismiss();
            await(() -> game.isFinishing() ? true : null);
        } finally {
            // Parsing an empty JSON object resets the environment, including the uid set above,
            // even if an assertion fails.
            FastPlayEnvironment.INSTANCE.jsonConvertData("{}");
        }
    }

    /**
     * Returns the first dialog of the given type that is still showing, otherwise null, so it can
     * be passed to await directly; dialogs shown earlier and since dismissed are skipped.
     */
    static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Sends the box-to-game broadcast with type updateEnvironment and the environment as JSON,
     * then idles the main looper so the receiver has run before this returns.
     */
    static void environment(JSONObject env) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.m4399.gamecenter.action.game.box.to.fast.play")
                .putExtra("broadcast.type", "updateEnvironment").putExtra("fast_play_env", env.toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both getGameShortcut() and the panel's getContext() are dereferenced with get() and may
     * yield null. The wait lasts until the panel belongs to this activity, so a panel from an
     * earlier activity is never used.
     */
    static GameShortcutContainer panelOf(Activity game) throws Exception {
        return await(() -> {
            GameShortcutContainer panel = GameShortcutMgr.INSTANCE.getGameShortcut().get();
            return panel != null && panel.getContext().get() == game ? panel : null;
        });
    }

    static View panelButton(GameShortcutContainer panel, int id) {
        // The panel's buttons are reached through its "root" field read by reflection, then looked
        // up by id.
        return ((View) RefInvoker.getFieldValue(panel, "root")).findViewById(id);
    }

    /**
     * Depth-first concatenation of the text of every TextView under the view, each followed by a
     * newline. Views that are neither TextView nor ViewGroup, and null, add nothing, so a missing
     * view gives "" and a contains assertion fails instead of throwing.
     */
    public static String text(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
