/*
 * Saves a 1287 account message into the local message store and opens the executor screen for
 * message 9301 in group 100100. It picks a school by handing a PesSchool back as the picker's
 * result, types a remark and taps the tick. A single POST must then hold the school's name and id,
 * the remark, the client id 7001 from the message's msgJson, the message id, and the sender 1005.
 */
package cn.soldalix.architecture.crm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.soldalix.architecture.crm.open_an_account.OpenAnAccountExecuteFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The executor of an account opening (1287) links it to a school from its card's action. */
@RunWith(RobolectricTestRunner.class)
public class CrmAccountExecuteTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void anAccountOpeningIsExecutedWithItsSchoolAndRemark() throws Exception {
        Activity main = run.logIn();
        // the school's 1287 message from a salesman, as the group's messages hold it
        Message account = Message.fromJsonString("{\"id\":9301,\"type\":\"1287\",\"groupId\":\"100100\","
                + "\"userId\":1005,\"userName\":\"Sales Zhao\",\"content\":\"Open an account\","
                + "\"createTime\":\"2026-12-12 09:00:00\",\"msgJson\":\"{\\\"clientId\\\":7001,\\\"clientName\\\":\\\"Acme Primary\\\"}\"}");
        // The message is saved before the screen opens, because the screen is given only the id
        // 9301 and the group. The nulls and falses leave every other saving option unset.
        MessageManager.getInstance(main).saveMessages(Collections.singletonList(account), UserInfo.getInstance().getUserId(),
                null, null, null, null, null, false, false, false, false, null);
        // as BaseMessageFragment.onCardActionClick opens it for a 1287 card
        Activity execute = run.open(OpenAnAccountExecuteFragment.newIntent(main, "9301", "100100"));
        // The school row starts a picker. nextIntent takes its intent so that receiveResult can
        // answer it as if the picker had returned.
        execute.findViewById(R.id.relevance_school_item).performClick();
        // Only the id and name are set. The name is what awaitPost waits on, and the id 8801 must
        // be posted.
        GroupResp.PesSchool school = new GroupResp.PesSchool();
        school.id = 8801L;
        school.name = "Pine Valley School";
        shadowOf(execute).receiveResult(run.nextIntent(execute), Activity.RESULT_OK, new Intent().putExtra("data", school));
        ((EditText) execute.findViewById(cn.soldalix.ui.R.id.text)).setText("accounts ready");
        execute.findViewById(R.id.title_right_img_btn).performClick();

        String posts = run.awaitPost("Pine Valley School");
        // The regexes need 9301 and 1005 to stand alone between non-word characters, so they
        // cannot match inside a longer number. The (?s) flag lets the dot cross line breaks in the
        // posts.
        assertTrue(posts, posts.contains("accounts ready") && posts.contains("8801") && posts.contains("7001")
                && posts.matches("(?s).*\\W9301\\W.*") && posts.matches("(?s).*userId\\W+1005\\W.*"));
    }
}
