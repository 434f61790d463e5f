/*
 * Checks that Data values survive a real parcel round trip. A UserCenterService stub returns a
 * Bundle wrapped in Data, and a CommonCallBack stub receives Data(7L). Each stub is wrapped by
 * across in a plain Binder, so asInterface builds the proxy and every call is marshalled through
 * transact. The plain Application config keeps the app's own Application out of the run.
 */
package com.m4399.gamecenter.service.aidl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.framework.service.aidl.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AidlDataTest {

    @Test
    public void userInfoAndCallbackResultsCrossAsData() throws RemoteException {
        Bundle user = new Bundle();
        user.putString("uid", "42");
        UserCenterService users = UserCenterService.Stub.asInterface(across(new UserCenterService.Stub() {
            public void confirmAuth() {
            }

            public void confirmAuthWithBundle(Bundle bundle) {
            }

            public Data getUserInfo() {
                return new Data(user);
            }

            public boolean isLogin() {
                return true;
            }

            public void logout() {
            }
        }));
        assertEquals("42", ((Bundle) users.getUserInfo().get()).getString("uid"));
        // A one-slot array receives the callback's result; the call runs synchronously through
        // transact, so the slot is filled when onResult returns.
        Data[] got = new Data[1];
        CommonCallBack.Stub.asInterface(across(new CommonCallBack.Stub() {
            public void onResult(int code, String message, Data result) {
                got[0] = result;
            }
        })).onResult(0, "", new Data(7L));
        // The boxed long read back equals 7L only if Data kept its Long type across the parcel.
        assertEquals(7L, got[0].get());
    }

    /** The stub as another process sees it: no local interface, so every call is parcelled. */
    private static IBinder across(Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Hands the parcels unchanged to the real stub, which unmarshals the call and
                // fills the reply.
                return stub.transact(code, data, reply, flags);
            }
        };
    }
}
