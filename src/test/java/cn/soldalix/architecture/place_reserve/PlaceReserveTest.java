/*
 * Drives the place reservation flow for app 1212 through the running app against stubbed server
 * replies. The user picks a place type, picks two time slots, and opens the list of places free in
 * both slots. Picking one of those places leads to the publish screen. There the send button is
 * first refused because no description is given, then succeeds once one is typed. The final check
 * looks at what was posted. Every screen's input comes from the previous screen's result, so the
 * steps must run in this order.
 */
package cn.soldalix.architecture.place_reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.PublishMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Reserving a place of the school (app 1212): type, time slots, a free place, the reservation,
 * which needs its description.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceReserveTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aFreePlaceIsReservedForTheSlotsPicked() throws Exception {
        // Gives the type list one category, so tapping its name on the types screen is
        // unambiguous.
        run.answer("base/category/queryByType.json", "{\"code\":1,\"categorys\":["
                + "{\"id\":902,\"name\":\"Music room\",\"value\":\"902\",\"type\":\"153\"}]}");
        // The two slots overlap in one place only: Music room B is offered only from 08:00 to
        // 09:00, while Music room A is offered in both slots.
        run.answer("business/placesubscribe/placeList.json", "{\"code\":1,\"datas\":["
                + "{\"start\":\"08:00\",\"end\":\"09:00\",\"count\":2,\"places\":[{\"placeId\":31,\"placeName\":\"Music room A\"},"
                + "{\"placeId\":32,\"placeName\":\"Music room B\"}]},"
                + "{\"start\":\"09:00\",\"end\":\"10:00\",\"count\":1,\"places\":[{\"placeId\":31,\"placeName\":\"Music room A\"}]}]}");
        Activity main = run.logIn();
        Activity reserve = run.open(PublishMessage.buildIntentWithType(main, "100", "100100", "Maple Hill Demo School", "5", "1212"));
        reserve.findViewById(R.id.item_select_place).performClick();
        Intent typesIntent = run.nextIntent(reserve);
        Activity types = run.open(typesIntent);
        AppRun.tap(types, "Music room");
        // The types screen is not finished by the framework here, so its result code and intent
        // are handed to the reserve screen by hand, as Android would do on return.
        shadowOf(reserve).receiveResult(typesIntent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        AppRun.idle(1000);
        // The slot rows are found by their visible text, so the labels are built from the same
        // resource with the stub's start, end and count. For example, the first slot gives
        // "08:00", "09:00" and 2.
        String first = reserve.getString(R.string.reservation_time_place, "08:00", "09:00", 2);
        String second = reserve.getString(R.string.reservation_time_place, "09:00", "10:00", 1);
        AppRun.tap(reserve, first);
        AppRun.tap(reserve, second);
        AppRun.idle(300);
        reserve.findViewById(R.id.tv_can_use_place).performClick();
        Activity places = run.next(reserve);
        // Only places free in every picked slot may be listed. Music room B is missing from the
        // 09:00 slot, so it must be left out.
        assertTrue(AppRun.texts(places).toString(), AppRun.texts(places).contains("Music room A")
                && !AppRun.texts(places).contains("Music room B"));
        AppRun.tap(places, "Music room A");
        Activity publish = run.next(places);
        // without a description the reservation is refused with a hint, and the screen stays
        publish.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals(publish.getString(R.string.reservation_desc_none_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        ((EditText) publish.findViewById(R.id.text)).setText("Choir practice");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Choir practice");
        // The post must carry the reservation type 121201, the chosen place, the first slot's
        // start and the second slot's end.
        assertTrue(posts, posts.contains("121201") && posts.contains("Music room A") && posts.contains("08:00")
                && posts.contains("10:00"));
    }
}
