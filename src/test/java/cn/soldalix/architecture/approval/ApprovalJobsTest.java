package cn.soldalix.architecture.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Documents, approval forms and the approver's answer, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobsTest {

    @Rule
    public AppRun run = new AppRun();

    /** The document (1001) of the school's publish panel goes out with its type's approvers and the viewer picked to see it. */
    @Test
    public void aDocumentIsSentWithItsTitleNumberTypeAndApprovers() throws Exception {
        run.answer("business/approve/document/type.json", "{\"code\":1,\"items\":[{\"id\":31,\"name\":\"Notice\","
                + "\"users\":[{\"userId\":\"2002\",\"name\":\"Principal Qian\"}]}]}");
        Activity main = run.logIn();
        Activity publish = run.open(PublishMessage.buildIntentWithType(main, "100", "100100",
                "Maple Hill Demo School", "5", "1001"));
        ((EditText) publish.findViewById(R.id.document_titie).findViewById(R.id.value)).setText("Term plan");
        ((EditText) publish.findViewById(R.id.document_number).findViewById(R.id.value)).setText("D-7");
        AppRun.tap(publish, "Create course sort");
        tapInDialog("Notice");
        // the member picker of "able to view" hands back the one viewer picked there
        AppRun.tap(publish, publish.getString(R.string.able_to_view));
        shadowOf(publish).receiveResult(run.nextIntent(publish), Activity.RESULT_OK,
                new Intent().putExtra("text", "[{\"userId\":\"2003\",\"name\":\"Teacher Sun\"}]"));
        publish.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Term plan");
        assertTrue(posts, posts.contains("D-7") && posts.contains("2002") && posts.contains("1001")
                && posts.contains("Teacher Sun"));
    }

    /** A document whose types the server does not give stays open, and its type row opens nothing. */
    @Test
    public void aDocumentWithoutTypesStaysOpen() throws Exception {
        Activity main = run.logIn();
        Activity publish = run.open(PublishMessage.buildIntentWithType(main, "100", "100100",
                "Maple Hill Demo School", "5", "1001"));
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        AppRun.tap(publish, "Create course sort");
        assertTrue(!publish.isFinishing() && ShadowDialog.getLatestDialog() == shown);
    }

    /**
     * The approver of a message rejects it with a remark: the message is updated with status 5;
     * the school asks for a signature, so the signature pad shows.
     */
    @Test
    public void anApproverRejectsWithARemarkAndSeesTheSignaturePad() throws Exception {
        run.answer("rest/metadata/query.json", "{\"code\":1,\"metaDatas\":[{\"key\":\"1001\",\"signStatus\":\"1\"}]}");
        Activity main = run.logIn();
        // ViewMessageFragment.onApprovalCommentClick: group number, message id, type, group id, name
        Activity screen = run.open(ApprovalCommendFragment.createIntent(main, "100100", "5001", "1001", "100",
                "Maple Hill Demo School", null, ApprovalCommendFragment.class));
        assertEquals(View.VISIBLE, ((View) screen.findViewById(R.id.canvas_view).getParent()).getVisibility());
        AppRun.tap(screen, "Approval disagree");
        ((EditText) screen.findViewById(R.id.text)).setText("Budget too high");
        screen.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Budget too high");
        assertTrue(posts, posts.contains("/business/message/update") && posts.contains("id\\\":5001")
                && posts.contains("status\\\":\\\"5") && posts.contains("groupId\\\":\\\"100100"));
    }

    /** The school's approval settings list its forms under the signature switch the school set, under a plain remind label. */
    @Test
    public void approvalSettingsListTheFormsAndTheSignatureSetting() throws Exception {
        run.answer("base/app/remindSets.json", "{\"code\":1}");
        run.answer("business/approve/list/from.json", "{\"code\":1,\"approveFroms\":[{\"id\":1,\"name\":\"Purchase form\"}]}");
        run.answer("rest/metadata/query.json", "{\"code\":1,\"metaDatas\":[{\"key\":\"1001\",\"obj\":\"1\"}]}");
        Activity main = run.logIn();
        Activity settings = run.open(NormalActivity.openGroupWithType(main, "5", "100100", ApprovalItemFragment.class));
        String shown = AppRun.texts(settings).toString();
        assertTrue(shown, AppRun.texts(settings).contains("Purchase form") && !shown.contains("%1$s"));
        assertTrue(((CheckBox) settings.findViewById(R.id.chk_is_work_on)).isChecked());
    }

    /**
     * The group's approval overview, shown from its cache while the server fails, is still the
     * overview after the group's approver list has been opened.
     */
    @Test
    public void approvalOverviewCacheIsKeptApartFromTheApproverList() throws Exception {
        run.answer("business/approve/manager/list/100100.json",
                "{\"code\":1,\"datas\":[{\"type\":\"1\",\"title\":\"Leave requests\",\"count\":4}]}");
        run.answer("business/approve/person/list.json", "{\"code\":1,\"treatDefaults\":[]}");
        Activity main = run.logIn();
        run.open(NormalActivity.createManagerIntent(main, "100", "100100", "Maple Hill Demo School", "5"));
        run.open(NormalActivity.createGroupMessageIntent5(main, "100", "100100", "Maple Hill Demo School", "5", "1001"));
        run.answer("business/approve/manager/list/100100.json", "{\"code\":0}");
        Activity overview = run.open(NormalActivity.createManagerIntent(main, "100", "100100", "Maple Hill Demo School", "5"));
        assertTrue(AppRun.texts(overview).toString(), AppRun.texts(overview).contains("Leave requests"));
    }

    /** Taps the row showing the text in the dialog on top, as a user picks an option. */
    private static void tapInDialog(String text) throws Exception {
        AppRun.idle(300);
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppRun.idle(300);
    }
}
