/*
 * Tests of the server's play-time rules as a player meets them: a guest logging in through the
 * box, a minor inside and outside the play window, an unverified player, and a login the server
 * reports as expired. Unlike GameProcessTest, each test calls startGame itself, passing the
 * player's environment built by player(). The @Before method moves the default time zone so the
 * local clock reads about noon. The @After method cancels the manager's pending coroutines, clears
 * its state, stops ApiServer and restores the zone.
 */
package com.m4399.gamecenter.fastplay.common.antiaddiction;

import static com.m4399.gamecenter.fastplay.common.GameProcessTest.await;
import static com.m4399.gamecenter.fastplay.common.GameProcessTest.startGame;
import static com.m4399.gamecenter.fastplay.common.GameProcessTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.framework.config.Config;
import com.framework.config.SysConfigKey;
import com.m4399.gamecenter.fastplay.common.R;

import kotlinx.coroutines.JobKt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import stubs.ApiServer;

/** The server's play-time rules as players meet them in a game, and the login through the box. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    /**
     * Captured when the instance is built, before aroundNoon changes the default, so
     * endGameProcess can put the original zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void aroundNoon() {
        // Play windows are times of day: the player's clock reads about noon, so none wraps midnight.
        int utcMinute = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((12 * 60 - utcMinute) * 60)));
    }

    @After
    public void endGameProcess() {
        // The game process ends: its checks still waiting for the server end with it, then the server stops.
        JobKt.cancelChildren(FastPlayAntiAddictionManager.INSTANCE.getCoroutineContext(), null);
        FastPlayAntiAddictionManager.INSTANCE.onClear();
        FastPlayAntiAddictionManager.INSTANCE.updateLoginHeader("", "", "", "", "test");
        // Resets the toast flag so a following test can see the manager's toast again.
        FastPlayAntiAddictionManager.INSTANCE.setAlreadyToast(false);
        ApiServer.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void aGuestLogsInThroughTheBox() throws Exception {
        startGame(null);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // Clicking "Log in" starts a proxy activity from the game, and the proxy starts the box's
        // login for a result. Each is created here by hand, and the box's result is fed back into
        // the proxy.
        click(popup(), "Log in");
        // The game is paused while the login runs and resumed afterwards; the check sent after
        // resuming must carry the new token in its mauth header.
        game.pause();
        Activity proxy = open(shadowOf(game.get()).getNextStartedActivity());
        ShadowActivity.IntentForResult login = shadowOf(proxy).getNextStartedActivityForResult();
        Activity box = open(login.intent);
        shadowOf(proxy).receiveResult(login.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
        assertTrue(proxy.isFinishing());
        assertEquals("adult-token", Config.getValue(SysConfigKey.AUTH_LOGIN_TOKEN));
        game.resume();
        await(() -> {
            ApiServer.Received last = lastCheck();
            return last != null && "adult-token".equals(last.headers.get("mauth")) ? last : null;
        });
    }

    @Test
    public void aMinorInsideTheWindowSeesTheRemainingTime() throws Exception {
        // The time is read before the game starts, so the play window is placed around the same
        // instant the game will see.
        LocalTime now = LocalTime.now();
        startGame(player("minor-token", "1002"));
        // The window opened an hour ago and closes 12 minutes from now, so the minor is inside it;
        // the remaining-time view is expected to read 10 minutes.
        ApiServer.minorPlayWindow(now.minusHours(1), now.plusMinutes(12));
        Robolectric.setupActivity(Activity.class);
        click(popup(), "I know");
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.MINUTES);
        View remaining = null;
        // Keeps the last PlayGameRemainTimeView among the window views; if there is none,
        // remaining stays null and text(null) gives "", so the assertion fails.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            remaining = view instanceof PlayGameRemainTimeView ? view : remaining;
        }
        assertTrue(text(remaining).contains("今日可玩时间还剩 10 分钟"));
    }

    @Test
    public void aMinorOutsideTheWindowSeesTheCountdownAndLeaves() throws Exception {
        LocalTime now = LocalTime.now();
        startGame(player("minor-token", "1002"));
        // The window opens 30 minutes from now, so the minor is outside it and the popup shows the
        // countdown title.
        ApiServer.minorPlayWindow(now.plusMinutes(30), now.plusMinutes(90));
        Activity game = Robolectric.setupActivity(Activity.class);
        FastPlayAntiAddictionDialog popup = popup();
        assertTrue(text(popup.getWindow().getDecorView()).contains(game.getString(R.string.anti_addiction_dialog_time_title_1)));
        click(popup, "Exit");
        await(() -> game.isFinishing() ? true : null);
    }

    @Test
    public void anUnverifiedPlayerIsAskedToVerify() throws Exception {
        startGame(player("unverified-token", "1003"));
        Activity game = Robolectric.setupActivity(Activity.class);
        FastPlayAntiAddictionDialog popup = popup();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.tv_modify_info).getVisibility());
        click(popup, "Verify");
        Activity proxy = open(shadowOf(game).getNextStartedActivity());
        Intent page = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals("user/authentication", new JSONObject(page.getStringExtra("json")).getString("router"));
    }

    @Test
    public void anExpiredLoginIsAnswered799AndMustLogInAgain() throws Exception {
        startGame(player("adult-token", "1001"));
        Activity game = Robolectric.setupActivity(Activity.class);
        // Waits for the first login check before expiring the token, so the expiry is met by a
        // later check; 60 s of looper time is then expected to bring that recheck.
        await(() -> ApiServer.received().stream().anyMatch(r -> r.path.equals("/box/android/v6.0/log-check.html")) ? true : null);
        ApiServer.expire("adult-token");
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        String invalid = game.getString(R.string.anti_addiction_login_invalid);
        await(() -> invalid.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertTrue(text(popup().getWindow().getDecorView()).contains("Log in to play game 7"));
    }

    /** The box's environment for a player logged in with this token. */
    private static JSONObject player(String token, String uid) throws Exception {
        return new JSONObject().put("uid", uid).put("loginUserToken", token)
                .put("loginUserCode", "code-" + uid).put("loginUserPAuth", "pauth-" + uid);
    }

    private static FastPlayAntiAddictionDialog popup() throws Exception {
        return await(() -> {
            FastPlayAntiAddictionDialog dialog = FastPlayAntiAddictionManager.INSTANCE.getDialog();
            return dialog != null && dialog.isShowing() ? dialog : null;
        });
    }

    private static void click(FastPlayAntiAddictionDialog dialog, String button) {
        find(dialog.getWindow().getDecorView(), button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView whose text equals the label exactly; returns null
     * if none, so click on a missing label throws a NullPointerException.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts the activity that the intent resolves to, as the system does, and returns it created. */
    private static Activity open(Intent intent) throws Exception {
        // The target class comes from the package manager's resolution of the intent. The intent
        // is copied before being handed over, and the activity is only created, not started or
        // resumed.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), new Intent(intent)).create().get();
    }

    /**
     * Returns the last request received whose path contains fastPlay-antiAddiction, or null if
     * none was sent yet.
     */
    private static ApiServer.Received lastCheck() {
        ApiServer.Received last = null;
        for (ApiServer.Received received : ApiServer.received()) {
            last = received.path.contains("fastPlay-antiAddiction") ? received : last;
        }
        return last;
    }
}
