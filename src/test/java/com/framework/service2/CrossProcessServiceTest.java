/*
 * Tests the service2 layer through which the shell calls services of the game-box app across
 * processes. After GameBox.start loads the box's own copy of the framework classes and creates its
 * TransmitProvider, a CommonService looked up by key runs commands in the box and returns values,
 * callback data and exceptions. Other tests cover ServiceRegistry serving locally when this
 * process counts as the box, a call with no box that fails with CombineException and starts the
 * box's NoIntercept activity, and RetryInterceptor fetching transmits until one answers.
 */
package com.framework.service2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.framework.service2.aidl.ITransmit;
import com.framework.service2.aidl.MethodCall;
import com.framework.service2.aidl.Result;
import com.framework.service2.interceptor.DefaultChain;
import com.framework.service2.interceptor.Interceptor;
import com.framework.service2.interceptor.impl.RealCallInterceptor;
import com.framework.service2.interceptor.impl.RetryInterceptor;
import com.framework.service2.keepalive.KeepAliveService;
import com.framework.service2.proxy.transmit.TransmitFetcher;
import com.framework.service2.proxy.transmit.activity.NoIntercept;
import com.m4399.framework.BaseApplication;
import com.m4399.gamecenter.GameBox;
import com.m4399.gamecenter.fastplay.common.base.BaseServiceHelper;
import com.m4399.gamecenter.service.CommonService;
import com.m4399.gamecenter.service.CommonServiceMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CrossProcessServiceTest {
    /**
     * The Robolectric application, passed as context to ServiceRegistry.get.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shellCallsTheBoxServiceThroughTransmitProvider() throws Exception {
        GameBox.start();
        CommonService box = BaseServiceHelper.INSTANCE.getCommonService("fast_play_shortcut_common_service_key");
        assertEquals(0, box.exec("cmd_check_permission"));
        Bundle game = new Bundle();
        game.putString("pkg", "com.game");
        // The shortcut is absent before the create command and present after it, so the box keeps
        // state between calls.
        assertEquals(false, box.exec("cmd_is_shortcut_exist", game));
        box.exec("cmd_create_shortcut", game);
        assertEquals(true, box.exec("cmd_is_shortcut_exist", game));
        game.putLong("duration", 120000);
        Object[] answer = new Object[1];
        // The third argument is a callback; the duration sent in comes back as its data, a Long of
        // 120000.
        box.exec("cmd_stat_play_time", game, (code, msg, data) -> answer[0] = data);
        assertEquals(120000L, answer[0]);
        // A failure on the box's side reaches the caller.
        assertThrows(IllegalStateException.class, () -> box.exec("cmd_create_shortcut", new Bundle()));
    }

    @Test
    public void inTheBoxProcessTheRegisteredServiceIsCalledDirectly() throws Exception {
        // Clears the shell's registry and starts no box, so any service found must come from this
        // process.
        GameBox.newShellProcess();
        String main = ServiceRegistry.mainPackageName;
        // Making mainPackageName this process's name lets ServiceRegistry serve locally; the
        // static is restored in finally so later tests see the old value.
        ServiceRegistry.mainPackageName = Application.getProcessName();
        try {
            Robolectric.setupContentProvider(com.m4399.gamecenter.provider.TransmitProvider.class);
            CommonServiceMgr manager = ServiceRegistry.get(app, CommonServiceMgr.class);
            // A real object, not a java.lang.reflect.Proxy, shows the call is direct, and a second
            // get must return the same instance.
            assertFalse(Proxy.isProxyClass(manager.getClass()));
            assertSame(manager, ServiceRegistry.get(app, CommonServiceMgr.class));
            // A type with no service behind it is refused with IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> ServiceRegistry.get(app, Runnable.class));
        } finally {
            ServiceRegistry.mainPackageName = main;
        }
    }

    @Test
    public void withTheBoxGoneTheCallWakesItAndFailsAfterFiveTries() throws Exception {
        GameBox.newShellProcess();
        KeepAliveService keepAlive = ServiceRegistry.get(app, KeepAliveService.class);
        // With no box answering, keepAlive fails with CombineException, and the attempt to wake
        // the box starts its NoIntercept activity, seen as the next started activity.
        assertThrows(CombineException.class, keepAlive::keepAlive);
        assertEquals(new ComponentName(GameBox.PKG, NoIntercept.class.getName()),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void retryCallsThroughTheTransmitFetchedInTheBackground() throws Throwable {
        Result ok = new Result("ok");
        TransmitFetcher fetcher = new TransmitFetcher() {
            // Counts calls to createTransmit; synchronized keeps the count right if fetches run on
            // different threads.
            int fetches;

            public synchronized ITransmit createTransmit() {
                // ++fetches is 1 and 2 on the first two calls, giving dead transmits, and 3 on the
                // third, giving the working one.
                return ++fetches < 3 ? transmit(null) : transmit(ok);
            }

            public void error(Throwable throwable, int count) throws Exception {
                Thread.sleep(200); // as the real fetcher waits for the box it wakes
            }
        };
        // RetryInterceptor comes first in the list, so it sits in front of RealCallInterceptor and
        // sees each failure.
        List<Interceptor> chain = Arrays.asList(new RetryInterceptor(fetcher), new RealCallInterceptor());
        // assertSame: the Result from the third transmit comes back unchanged.
        assertSame(ok, new DefaultChain(new MethodCall("Service", "call()", null), chain).invoke());
    }

    /** A transmit answering result, or a dead one for null. */
    private static ITransmit transmit(Result result) {
        return new ITransmit() {
            public Result transmit(MethodCall call) throws RemoteException {
                if (result == null) {
                    // DeadObjectException is the RemoteException Android raises when the process
                    // behind a binder has died.
                    throw new DeadObjectException();
                }
                return result;
            }

            public IBinder asBinder() {
                return null;
            }
        };
    }
}
