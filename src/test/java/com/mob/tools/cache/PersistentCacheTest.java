/*
 * Writes a string and a list into a PersistentCache opened on "settings". It then keeps opening a
 * new cache on the same name until that cache reads the list back or five seconds pass. The final
 * asserts check both values and that the file Mob/settings_0 exists under the app's files folder.
 */
package com.mob.tools.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PersistentCacheTest {

    @Test
    public void valuesAreWrittenToTheFileAndReadBackByANewCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PersistentCache cache = new PersistentCache(context);
        cache.open("settings");
        ArrayList<String> list = new ArrayList<String>();
        list.add("a");
        list.add("b");
        cache.putString("name", "pen");
        cache.putObject("list", list);

        // the file is written on the cache's own thread; a new cache reads whatever is there
        PersistentCache reopened = null;
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            reopened = new PersistentCache(context);
            reopened.open("settings");
            // If the deadline passes first, reopened holds the last attempt and the asserts below
            // fail.
            if (list.equals(reopened.getObject("list"))) {
                break;
            }
            Thread.sleep(20);
        }

        assertEquals("pen", reopened.getString("name"));
        assertEquals(list, reopened.getObject("list"));
        assertTrue(new java.io.File(context.getFilesDir(), "Mob/settings_0").exists());
    }
}
