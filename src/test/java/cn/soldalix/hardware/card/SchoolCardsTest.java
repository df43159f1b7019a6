/*
 * Walks from the hardware summary to the school's card list, then a card's records screen, then
 * its top-up screen. On the way it checks the record fields and balance shown, that the title bar
 * lies above the list, and the order request the pay button posts. The cardId "C-73" links the
 * replies: it names the detail, card and card-record paths.
 */
package cn.soldalix.hardware.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import cn.soldalix.architecture.user_base_info.HardwareSummaryFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** School cards from the hardware summary: the school's cards, a card's balance and records, topping it up. */
@RunWith(RobolectricTestRunner.class)
public class SchoolCardsTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aCardsRecordsShowWhenEachTradeWasAndItsTopUpOrdersTheTypedAmount() throws Exception {
        // The summary row is the card's descrition, and its cardId is reused in the request paths
        // below.
        run.answer("base/user/entrance/cards.json", "{\"code\":1,\"users\":[{\"id\":1001,\"name\":\"Demo Teacher\",\"type\":\"2\","
                + "\"cards\":[{\"id\":73,\"cardType\":\"3\",\"descrition\":\"School card\",\"count\":2,\"schoolId\":100,\"cardId\":\"C-73\"}]}]}");
        // The card list is tapped by the school name this reply carries.
        run.answer("business/vcard/user.json", "{\"code\":1,\"vcards\":[{\"id\":73,\"cardId\":\"C-73\",\"balance\":25.5,"
                + "\"userName\":\"Demo Teacher\",\"userId\":1001,\"schoolId\":100,\"schoolName\":\"Maple Hill Demo School\"}]}");
        // Records come grouped by month; one group with one trade is enough to check amount,
        // remark and time.
        run.answer("business/vcard/detail/C-73.json", "{\"code\":1,\"vcard\":{\"id\":73,\"cardId\":\"C-73\",\"balance\":25.5},"
                + "\"details\":[{\"month\":\"2026-12\",\"records\":["
                + "{\"amount\":\"-3.50\",\"balance\":\"25.50\",\"remark\":\"Lunch\",\"tradeTime\":\"2026-12-10 12:01\"}]}]}");
        run.answer("business/vcard/C-73.json", "{\"code\":1,\"vcard\":{\"id\":73,\"cardId\":\"C-73\",\"balance\":25.5,"
                + "\"userName\":\"Demo Teacher\",\"userId\":1001,\"schoolId\":100}}");
        run.answer("business/vcard/recharge/order.json", "{\"code\":1,\"orderId\":9001}");
        Activity main = run.logIn();
        Activity summary = run.open(HardwareSummaryFragment.newIntent(main, "1249", 100L));

        AppRun.tap(summary, "School card");
        Activity cards = run.next(summary);
        AppRun.tap(cards, "Maple Hill Demo School");
        Activity records = run.next(cards);
        List<String> shown = AppRun.texts(records);
        // The balance line is select_greeting_card_amount formatted with "25.5", the balance as
        // the reply gives it.
        assertTrue(shown.toString(), shown.contains("Lunch") && shown.contains("2026-12-10 12:01") && shown.contains("-3.50")
                && shown.contains(records.getString(R.string.select_greeting_card_amount, "25.5")));
        // the title bar with its top-up sits above the records
        int[] bar = new int[2];
        int[] list = new int[2];
        // getLocationInWindow fills x then y, so index 1 compares vertical positions: a smaller y
        // means higher on screen.
        records.findViewById(R.id.title_bar).getLocationInWindow(bar);
        records.findViewById(R.id.pull_list).getLocationInWindow(list);
        assertTrue(bar[1] + " / " + list[1], bar[1] < list[1]);

        AppRun.tap(records, records.getString(R.string.v_card_money));
        Activity pay = run.next(records);
        ((EditText) pay.findViewById(R.id.money)).setText("12.50");
        // the pay button a user reads and taps
        Button payButton = (Button) pay.findViewById(R.id.pay_btn);
        // A width above zero shows the button was actually laid out, not merely marked visible.
        assertTrue(payButton.isShown() && payButton.getWidth() > 0);
        assertEquals(pay.getString(R.string.v_card_money), payButton.getText().toString());
        payButton.performClick();
        String posts = run.awaitPost("recharge/order");
        // The typed "12.50" is posted as the number 12.5, and the card is named by its cardId,
        // both inside a nested escaped JSON string.
        assertTrue(posts, posts.contains("\\\"amount\\\":12.5") && posts.contains("\\\"cardId\\\":\\\"C-73\\\""));
    }
}
