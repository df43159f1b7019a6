/*
 * Opens the encouragement list straight from its intent, whose JSON gives each medal a name and a
 * parent category. It checks that medals sharing a parent show together under that parent's title
 * even when they are apart in the input.
 */
package cn.soldalix.architecture.encourage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.soldalix.groups.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The medals of an encouragement, opened as its message card opens them. */
@RunWith(RobolectricTestRunner.class)
public class EncourageListFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    /** The medals show grouped under their parent categories: a group's medals follow its title. */
    @Test
    public void theMedalsShowUnderTheirGroups() throws Exception {
        Activity main = run.logIn();
        Activity list = run.open(EncourageListFragment.newIntent(main, "{\"name\":\"Praise\",\"datas\":["
                + "{\"name\":\"Helpful\",\"parentName\":\"Behaviour\"},{\"name\":\"Neat work\",\"parentName\":\"Study\"},"
                + "{\"name\":\"Tidy desk\",\"parentName\":\"Behaviour\"}]}"));
        List<String> shown = new ArrayList<>(AppRun.texts(list));
        // Blank text views are dropped so that the entries after the title are medal names only.
        // The input Helpful (Behaviour), Neat work (Study), Tidy desk (Behaviour) must show as
        // Behaviour, Helpful, Tidy desk. A missing title makes indexOf give -1, and subList
        // throws.
        shown.removeAll(Collections.singleton(""));
        assertEquals(Arrays.asList("Behaviour", "Helpful", "Tidy desk"),
                shown.subList(shown.indexOf("Behaviour"), shown.indexOf("Behaviour") + 3));
    }
}
