/*
 * Checks, through a logged-in run of the app, that the settings screen shows its language row and
 * that tapping it starts a screen whose "na_zz" extra names SelectLanguageFragment. AppRun
 * supplies the server, the login and the waiting between steps.
 */
package cn.soldalix.groups;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.soldalix.groups.ui.Settings;
import cn.soldalix.groups.ui.fragment.SelectLanguageFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parts this edition's AppConfig offers (card top-up is in SchoolCardsTest). */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void theSettingsLanguageRowOpensTheLanguageChoice() throws Exception {
        Activity main = run.logIn();
        Activity settings = run.open(Settings.createIntent(main));
        View language = settings.findViewById(R.id.language);
        assertEquals(View.VISIBLE, language.getVisibility());
        language.performClick();
        Intent next = run.nextIntent(settings);
        // The click's start may only show up after some looper work, which is why nextIntent polls
        // for it rather than reading it once.
        assertEquals(SelectLanguageFragment.class.getName(), next.getStringExtra("na_zz"));
    }
}
