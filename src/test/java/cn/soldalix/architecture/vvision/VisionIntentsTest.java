/*
 * Checks the two VisionIntents.createIntent overloads without starting any screen. Both overloads
 * name VVisionPlaceFragment under the na_zz extra. The edit form also carries the place id and the
 * id list, and the add form leaves place_id unset.
 */
package cn.soldalix.architecture.vvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adding and editing a VVision place both open the place screen; only editing names the place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisionIntentsTest {

    @Test
    public void addAndEditOpenThePlaceScreen() {
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("7", "9"));

        Intent edit = VisionIntents.createIntent(RuntimeEnvironment.getApplication(), "g1", "7", ids);
        assertEquals(VVisionPlaceFragment.class.getName(), edit.getStringExtra("na_zz"));
        assertEquals("7", edit.getStringExtra("place_id"));
        // The lists are compared with equals, so the same ids must come back in the same order.
        assertEquals(ids, edit.getStringArrayListExtra("place_ids"));

        Intent add = VisionIntents.createIntent(RuntimeEnvironment.getApplication(), "g1", ids);
        assertEquals(VVisionPlaceFragment.class.getName(), add.getStringExtra("na_zz"));
        assertNull(add.getStringExtra("place_id"));
    }
}
