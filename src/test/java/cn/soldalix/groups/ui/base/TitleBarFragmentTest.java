package cn.soldalix.groups.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.UIAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A title-bar screen shows a back button that goes back, its title, and sends each title button to
 * its one hook (the tick to onLeftButtonClick, the right text button to onRightButtonClick, the
 * left text button to onViewReady); a page of a pager shows no title bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TitleBarFragmentTest {

    public static class Screen extends TitleBarFragment {
        String clicked = "";
        boolean inPager;

        @Override
        protected int getLayoutRes() {
            return R.layout.list_recyleview;
        }

        @Override
        public boolean isFromViewPager() {
            return inPager;
        }

        @Override
        protected void onLeftButtonClick(View v, int id) {
            clicked += "tick ";
        }

        @Override
        protected void onRightButtonClick(View v, int id) {
            clicked += "right ";
        }

        @Override
        protected void onViewReady(View v, int id) {
            clicked += "left ";
        }
    }

    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private Screen show(boolean inPager) {
        Screen screen = new Screen();
        screen.inPager = inPager;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        return screen;
    }

    @Test
    public void backButtonGoesBack() {
        Screen screen = show(false);
        View back = screen.getView().findViewById(R.id.title_left_img_btn);
        assertEquals(View.VISIBLE, back.getVisibility());

        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleAndEachTitleButtonReachTheScreen() {
        Screen screen = show(false);
        screen.setTitleRes(R.string.app_name);
        TextView title = (TextView) screen.getView().findViewById(R.id.title_text);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());

        // screens show the buttons as their layouts and UIAction do
        View view = screen.getView();
        UIAction.setRightImageButton(view, android.R.drawable.ic_menu_add, screen);
        UIAction.setRightButton(view, R.string.app_name, screen);
        UIAction.setLeftButton(view, R.string.app_name, screen);
        view.findViewById(R.id.title_right_img_btn).performClick();
        view.findViewById(R.id.title_right_btn).performClick();
        view.findViewById(R.id.title_left_btn).performClick();
        assertEquals("tick right left ", screen.clicked);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageOfAPagerHasNoTitleBar() {
        Screen screen = show(true);
        assertEquals(View.GONE, screen.getView().findViewById(R.id.title_bar).getVisibility());
    }
}
