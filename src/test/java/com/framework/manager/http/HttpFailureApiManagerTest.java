/*
 * Saves two page URLs as failed calls through HttpFailureApiManager and reads them back from the
 * url column of the framework database's HTTP failure table. After retryFailureApis sends both to
 * ApiServer again, only the id 7 row may be gone and the id 0 row must remain.
 */
package com.framework.manager.http;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.framework.database.FrameworkDatabaseAccess;
import com.m4399.gamecenter.shell.app.NetApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HttpFailureApiManagerTest {
    @Rule
    public final NetApp app = new NetApp();

    /**
     * %d takes the page id, so ids 7 and 0 give two distinct URLs.
     */
    private static final String PAGE = "https://static.primary.example/android/box/game/v1.0/ageLevel-noticeTpl-id-%d-type-0.html";

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    /**
     * Collects the url of every row; try-with-resources closes the cursor even if a column lookup
     * throws.
     */
    private static List<String> storedUrls() {
        FrameworkDatabaseAccess db = FrameworkDatabaseAccess.getInstance();
        List<String> urls = new ArrayList<>();
        try (Cursor c = db.syncQuery(db.HTTP_FAILURE_CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                urls.add(c.getString(c.getColumnIndexOrThrow("url")));
            }
        }
        return urls;
    }

    @Test
    public void storedFailuresAreReplayedAndOnlySuccessesRemoved() throws Exception {
        ApiServer.start();
        HttpFailureApiManager.getInstance().saveFailureApi(String.format(PAGE, 7), 1, 1);
        HttpFailureApiManager.getInstance().saveFailureApi(String.format(PAGE, 0), 1, 1);
        // Replaying only starts once both saves show up as rows.
        NetApp.await(() -> storedUrls().size() == 2);

        HttpFailureApiManager.getInstance().retryFailureApis();
        // Both replays must have reached the server and one row must be gone before checking which
        // URL remains.
        NetApp.await(() -> ApiServer.received().size() == 2 && storedUrls().size() == 1);
        assertEquals(String.format(PAGE, 0), storedUrls().get(0));
    }
}
