/*
 * Builds a PushNoticeView by hand instead of inflating a layout. setUp adds plain views carrying
 * the ids the view looks up (root, chk_layout with its CheckBox, imageView, close, window), calls
 * onFinishInflate and puts the card in a FrameLayout that stands for the screen. The test clicks
 * the check layout twice and close once, reading the preference keyed by the current month in
 * between.
 */
package cn.soldalix.oem.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PreferenceUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * The push notice card: ticking "not this month" keeps the month on the device (ticking again
 * clears it), and closing the card takes it off the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNoticeViewTest {

    private FrameLayout screen;
    private PushNoticeView<String> notice;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        notice = new PushNoticeView<>(context);
        View root = new FrameLayout(context);
        root.setId(R.id.root);
        CheckableLinearLayout checkLayout = new CheckableLinearLayout(context);
        checkLayout.setId(R.id.chk_layout);
        CheckBox box = new CheckBox(context);
        box.setId(R.id.chb);
        checkLayout.addView(box);
        ImageView image = new ImageView(context);
        image.setId(R.id.imageView);
        View close = new View(context);
        close.setId(R.id.close);
        View window = new View(context);
        window.setId(R.id.window);
        notice.addView(root);
        notice.addView(checkLayout);
        notice.addView(image);
        notice.addView(close);
        notice.addView(window);
        // Called only after every child is added, as inflation would, so the view's lookups by id
        // find all five.
        notice.onFinishInflate();
        screen = new FrameLayout(context);
        // The card needs a parent for close to remove it from; screen's child count is what the
        // test checks.
        screen.addView(notice);
    }

    @Test
    public void tickKeepsMonthAndCloseRemovesCard() {
        // The key ends in the month as DateUtils formats today, so the test reads the same key the
        // view writes, provided both run in the same month.
        String month = DateUtils.formatMonth(RuntimeEnvironment.getApplication(), new Date());
        String key = "push_notice_show_period_" + month;

        notice.findViewById(R.id.chk_layout).performClick();
        assertEquals(month, PreferenceUtils.getValue(key));

        notice.findViewById(R.id.chk_layout).performClick();
        assertNull(PreferenceUtils.getValue(key));

        notice.findViewById(R.id.close).performClick();
        assertEquals(0, screen.getChildCount());
    }
}
