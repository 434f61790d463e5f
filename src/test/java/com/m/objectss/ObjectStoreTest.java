/*
 * Writes, reads and deletes values through an ObjectStore named "app", whose entries are files
 * under the app's files directory. A string and a mixed list with a null come back equal. A Game
 * object cannot be written until its class is registered with Jett.registerKeyObjectSerializer,
 * and after that its fields, array included, come back intact.
 */
package com.m.objectss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObjectStoreTest {

    /**
     * A String, an int and a long array, so each kind of field is checked in the round trip.
     */
    static class Game {
        String name;
        int id;
        long[] playTimes;
    }

    @Test
    public void savesReadsAndDeletesObjects() {
        Application app = RuntimeEnvironment.getApplication();
        ObjectStore store = new ObjectStore(app, "app");
        store.write("launch_succes_fastplay_gameids", "101,205");
        assertEquals("101,205", store.read("launch_succes_fastplay_gameids"));
        // Each key is stored as jett_object/<store name>/<key>.jt under getFilesDir.
        assertTrue(new File(app.getFilesDir(), "jett_object/app/launch_succes_fastplay_gameids.jt").isFile());

        // List equality compares element by element, so 2L must come back as a Long and the null
        // must be kept in place.
        List<Object> list = new ArrayList<>(Arrays.asList(1, "a", 2L, null));
        store.write("list", list);
        assertEquals(list, store.read("list"));

        Game game = new Game();
        game.name = "g";
        game.id = 3;
        game.playTimes = new long[]{5, 6};
        // An unregistered class is refused with JettException.
        assertThrows(JettException.class, () -> store.write("game", game));
        Jett.registerKeyObjectSerializer(Game.class);
        store.write("game", game);
        Game read = store.read("game");
        assertEquals("g", read.name);
        assertEquals(3, read.id);
        assertArrayEquals(new long[]{5, 6}, read.playTimes);

        store.deleteIfExists("game");
        assertFalse(store.exists("game"));
        // After deletion, exists is false and read returns null instead of throwing.
        assertNull(store.read("game"));
    }
}
