package cn.soldalix.hardware.card;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import cn.soldalix.architecture.user_base_info.HardwareSummaryFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** School cards from the hardware summary: the school's cards, a card's records, topping it up. */
@RunWith(RobolectricTestRunner.class)
public class SchoolCardsTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aCardsRecordsShowWhenEachTradeWasAndItsTopUpOrdersTheTypedAmount() throws Exception {
        run.answer("base/user/entrance/cards.json", "{\"code\":1,\"users\":[{\"id\":1001,\"name\":\"Demo Teacher\",\"type\":\"2\","
                + "\"cards\":[{\"id\":73,\"cardType\":\"3\",\"descrition\":\"School card\",\"count\":2,\"schoolId\":100,\"cardId\":\"C-73\"}]}]}");
        run.answer("business/vcard/user.json", "{\"code\":1,\"vcards\":[{\"id\":73,\"cardId\":\"C-73\",\"balance\":25.5,"
                + "\"userName\":\"Demo Teacher\",\"userId\":1001,\"schoolId\":100,\"schoolName\":\"Maple Hill Demo School\"}]}");
        run.answer("business/vcard/detail/C-73.json", "{\"code\":1,\"details\":[{\"month\":\"2026-12\",\"records\":["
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
        assertTrue(shown.toString(), shown.contains("Lunch") && shown.contains("2026-12-10 12:01") && shown.contains("-3.50"));

        AppRun.tap(records, records.getString(R.string.v_card_money));
        Activity pay = run.next(records);
        ((EditText) pay.findViewById(R.id.money)).setText("12.50");
        pay.findViewById(R.id.pay_btn).performClick();
        String posts = run.awaitPost("recharge/order");
        assertTrue(posts, posts.contains("\\\"amount\\\":12.5") && posts.contains("\\\"cardId\\\":\\\"C-73\\\""));
    }
}
