/*
 * Drives each CRM publish form end to end under Robolectric. A test logs in through the AppRun
 * rule, opens the form's intent, and fills each row in one of two ways: by typing into its
 * EditText, or by tapping it and handing the screen it started a chosen result. Tapping the
 * title's right image button then sends the form. The test takes the recorded posts once one holds
 * a value it typed, and checks that the other chosen values appear in them. Picker rows go through
 * answer or answerRow, which always pair a click with receiveResult on the intent that click
 * started, and options dialogs go through pick. Any server reply a test needs is registered with
 * run.answer before the screen that asks for it opens.
 */
package cn.soldalix.architecture.crm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.soldalix.architecture.crm.contract.ModifyContractFragment;
import cn.soldalix.architecture.crm.exchange.PublishExchangeFragment;
import cn.soldalix.architecture.crm.open_an_account.PublishOpenAnAccountFragment;
import cn.soldalix.architecture.crm.purchase.PublishPurchaseFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DayWeekMonthPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** CRM forms of a school, filled from the screens they open and sent with their tick. */
@RunWith(RobolectricTestRunner.class)
public class CrmPublishTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets its own rule for logging
     * in, opening screens, reading started intents and reading posts.
     */
    @Rule
    public AppRun run = new AppRun();

    /**
     * Holds the delivery confirmation's photo file; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A new project (108501): name, principal, client, money, power, bids and state, then the tick. */
    @Test
    public void aNewProjectIsSentWithItsValues() throws Exception {
        Activity main = run.logIn();
        // The last argument, 108501, selects the project form, and the post is later checked to
        // carry that code.
        Activity form = run.open(PublishMessage.buildIntentWithType(main, "100", "100100", "Maple Hill Demo School", "5", "108501"));
        ((EditText) form.findViewById(R.id.crm_project_name)).setText("Library screens");
        // Most pickers return their choice as a JSON string under the "text" extra; here it is the
        // principal's userId and name.
        answer(form, R.id.crm_project_principle, "text", "{\"userId\":\"1001\",\"name\":\"Demo Teacher\"}");
        answer(form, R.id.crm_client_item, "text", "{\"id\":7001,\"clientId\":7001,\"name\":\"Acme Primary\"}");
        answer(form, R.id.crm_project_money_item, "text", "{\"totalAmount\":3000.0,\"products\":[{\"productName\":\"Screen\",\"amount\":3000.0}]}");
        form.findViewById(R.id.crm_project_power_item).performClick();
        // The power row's screen returns a category id and name pair rather than JSON.
        // receiveResult is given the intent that the click started so that Robolectric can find
        // its request code and deliver the result to the form.
        shadowOf(form).receiveResult(run.nextIntent(form), Activity.RESULT_OK,
                new Intent().putExtra("category_id", "531").putExtra("category_name", "Decider"));
        form.findViewById(R.id.crm_project_state_item).performClick();
        shadowOf(form).receiveResult(run.nextIntent(form), Activity.RESULT_OK,
                new Intent().putExtra("category_id", "1661").putExtra("category_name", "Tender"));
        form.findViewById(R.id.crm_project_bids_item).performClick();
        // The bids row opens an options dialog rather than a screen, so the choice is made with
        // pick on the app's own yes string.
        pick(form.getString(R.string.yes));

        // The title's right image button is the tick that sends the form in every test here.
        form.findViewById(R.id.title_right_img_btn).performClick();
        // awaitPost gives back the recorded posts once one of them holds the project name. The
        // posts are also the assertion message, so a failure shows what was sent.
        String posts = run.awaitPost("Library screens");
        assertTrue(posts, posts.contains("108501") && posts.contains("Acme Primary") && posts.contains("Tender"));
    }

    /** Opening an account (1287, AppFragment's builder): client, contract, approver and executor. */
    @Test
    public void anAccountOpeningIsSentToItsApproverAndExecutor() throws Exception {
        Activity main = run.logIn();
        Activity form = run.open(PublishOpenAnAccountFragment.newIntent(main, "100", "100100", "Maple Hill Demo School", "5"));
        answer(form, R.id.client_item, "text", "{\"id\":7001,\"name\":\"Acme Primary\"}");
        answer(form, R.id.contract_item, "text", "{\"id\":55,\"name\":\"Smart class 2027\",\"number\":\"C-55\"}");
        // The approver answer is a JSON array, unlike the single executor object below, because
        // this picker returns a list of people.
        answer(form, R.id.approve_item, "text", "[{\"userId\":\"1002\",\"name\":\"Head Li\"}]");
        answer(form, R.id.execute_item, "text", "{\"userId\":\"1003\",\"name\":\"Ops Wang\"}");
        form.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Smart class 2027");
        // The approver and executor are checked by name only, since that is all the test gave for
        // them beyond their ids.
        assertTrue(posts, posts.contains("1287") && posts.contains("Head Li") && posts.contains("Ops Wang"));
    }

    /** The consigner confirms a delivery (the 1104 card's action): number, photo and remark. */
    @Test
    public void aDeliveryIsConfirmedWithItsNumberAndPhoto() throws Exception {
        File photo = folder.newFile("parcel.jpg");
        // The photo only has to exist as a file; three bytes are enough because the upload reply
        // is registered just below.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The upload reply carries file id f-77, and the final post must contain it, which shows
        // the photo went through upload before the send.
        run.answer("commons/file/upload.json", "{\"code\":1,\"file\":{\"id\":\"f-77\"}}");
        Activity main = run.logIn();
        // Opens the detail of message 9201 in group 100100 with type 1104, which lands on the
        // consigner's confirmation form.
        Activity form = run.open(NormalActivity.getApplyDetailIntent(main, "100100", "9201", "1104"));
        form.findViewById(R.id.title_right_img_btn).performClick();
        // The first tap on the tick, made before anything is typed, must not post to
        // /business/message, so an empty confirmation is held back.
        assertTrue(run.posts(), !run.posts().contains("/business/message"));

        ((EditText) form.findViewById(R.id.logistics_number)).setText("SF123456");
        ((EditText) form.findViewById(R.id.text)).setText("Two boxes");
        form.findViewById(R.id.photo).performClick();
        // The photo picker returns a String array of paths under selected_paths; here it is the
        // single path of the temporary file.
        shadowOf(form).receiveResult(run.nextIntent(form), Activity.RESULT_OK,
                new Intent().putExtra("selected_paths", new String[]{photo.getPath()}));
        form.findViewById(R.id.title_right_img_btn).performClick();
        // a collection while the photo uploads must not lose the send that follows it
        System.gc();
        // Waits on the logistics number so that it finds the send that follows the upload. It then
        // checks for the type code, the remark and the uploaded file id.
        String posts = run.awaitPost("SF123456");
        assertTrue(posts, posts.contains("1104") && posts.contains("Two boxes") && posts.contains("f-77"));
    }

    /** A delivery (1104): client, contract with its products, the counts shipped (one typed, one as shown), approver, consigner and address. */
    @Test
    public void aDeliveryIsSentWithItsProductCountAndConsignee() throws Exception {
        Activity main = run.logIn();
        Activity form = run.open(PublishMessage.buildIntentWithType(main, "100", "100100", "Maple Hill Demo School", "5", "1104"));
        answer(form, R.id.crm_client_item, "text", "{\"id\":7001,\"name\":\"Acme Primary\"}");
        // The contract carries two products, Screen with 4 and Stand with 2, and their rows fill
        // product_list in that order.
        answer(form, R.id.crm_contract_item, "text", "{\"id\":55,\"name\":\"Smart class 2027\",\"totalAmount\":3000.0,"
                + "\"products\":[{\"productId\":31,\"productName\":\"Screen\",\"num\":4,\"unit\":\"pcs\"},"
                + "{\"productId\":32,\"productName\":\"Stand\",\"num\":2,\"unit\":\"pcs\"}]}");
        answer(form, R.id.to_person, "text", "[{\"userId\":\"1002\",\"name\":\"Head Li\"}]");
        answer(form, R.id.consigner_item, "text", "{\"userId\":\"1003\",\"name\":\"Ops Wang\"}");
        // the first count is typed; the second is the contract's remaining 2, left as the row shows it
        ViewGroup products = (ViewGroup) form.findViewById(R.id.product_list);
        ((EditText) products.getChildAt(0).findViewById(R.id.number)).setText("3");
        ((EditText) form.findViewById(R.id.consignee)).setText("Zhang San");
        ((EditText) form.findViewById(R.id.address)).setText("1 Birch Road");
        // At this point the first row's count is the typed 3, while the second still shows the 2
        // it was filled with from the contract.
        form.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Zhang San");
        // (?s) lets .* cross line breaks, and \W+ steps over the quotes, colon and any escaping
        // between useNum and its value. Both 3 and 2 must appear, one for each product row.
        assertTrue(posts, posts.contains("1104") && posts.contains("1 Birch Road") && posts.contains("Ops Wang")
                && posts.matches("(?s).*useNum\\W+3.*") && posts.matches("(?s).*useNum\\W+2.*"));
    }

    /** A purchase (1238, AppFragment's builder): buyer, day, approver, product and the amount of a component it loads. */
    @Test
    public void aPurchaseIsSentWithTheComponentsBought() throws Exception {
        // Components of product 31 are answered before the product is chosen, because choosing it
        // below is what loads them.
        run.answer("business/crm/product/components/31.json", "{\"code\":1,\"components\":["
                + "{\"id\":91,\"name\":\"Panel\",\"unit\":\"pcs\"},{\"id\":92,\"name\":\"Stand\",\"unit\":\"pcs\"}]}");
        Activity main = run.logIn();
        Activity form = run.open(PublishPurchaseFragment.newIntent(main, "100100", "100", "Maple Hill Demo School", "5"));
        answer(form, R.id.publish_purchase_person_select, "text", "{\"userId\":\"1003\",\"name\":\"Ops Wang\"}");
        form.findViewById(R.id.publish_purchase_date).performClick();
        // The date row shows a date_picker inside the form; pressing its ok keeps the date it
        // starts on, so no date is checked later.
        form.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        answer(form, R.id.publish_purchase_audit_person, "text", "{\"userId\":\"1002\",\"name\":\"Head Li\"}");
        answer(form, R.id.publsih_pruchase_product, "text", "{\"id\":31,\"name\":\"Screen\"}");
        // Idles so that the components request for product 31 can finish and its rows exist before
        // they are read.
        AppRun.idle(1000);
        ViewGroup components = (ViewGroup) form.findViewById(R.id.publsih_pruchase_product_components);
        assertTrue(AppRun.texts(components).toString(), AppRun.texts(components).contains("Stand"));
        // The second child is Stand, the second component in the reply. Its editor result below
        // gives 2 at 40.0, an amount of 80.0.
        components.getChildAt(1).performClick();
        shadowOf(form).receiveResult(run.nextIntent(form), Activity.RESULT_OK, new Intent().putExtra("json",
                "{\"id\":92,\"name\":\"Stand\",\"num\":2,\"price\":40.0,\"amount\":80.0}"));
        form.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Stand");
        // Panel was loaded but never given an amount, and the test expects it to be absent from
        // the post.
        assertTrue(posts, posts.contains("1238") && posts.contains("Head Li") && posts.contains("Screen") && !posts.contains("Panel"));
    }

    /** An exchange (1236, AppFragment's builder): client, products, cause, approver, both parties and addresses, from its creator. */
    @Test
    public void anExchangeIsSentWithItsPartiesAndItsCreator() throws Exception {
        Activity main = run.logIn();
        Activity form = run.open(PublishExchangeFragment.newIntent(main, "100100", "100", "Maple Hill Demo School", "5"));
        // This client picker answers with clientId and clientName keys, not the id and name the
        // other forms use.
        answer(form, R.id.publish_exchange_client, "text", "{\"clientId\":7001,\"clientName\":\"Acme Primary\"}");
        answer(form, R.id.publish_exchange_product, "text", "[{\"productId\":31,\"productName\":\"Screen\",\"num\":1}]");
        // The cause picker hands back its choice under json_string instead of text.
        answer(form, R.id.publish_exchange_cause, "json_string", "[{\"id\":1851,\"name\":\"Broken on arrival\"}]");
        answer(form, R.id.publish_exchange_audit, "text", "{\"userId\":\"1002\",\"name\":\"Head Li\"}");
        answer(form, R.id.publish_exchange_proposer, "text", "{\"userId\":\"1003\",\"name\":\"Ops Wang\"}");
        // Each party's info answer nests a userInfo object beside its name, phone and address.
        answer(form, R.id.publish_exchange_proposer_info, "text", "{\"name\":\"Ann Lee\",\"phone\":\"555-0101\","
                + "\"address\":\"1 Birch Road\",\"userInfo\":{\"userId\":\"3101\",\"name\":\"Ann Lee\"}}");
        answer(form, R.id.publish_exchange_receiver, "text", "{\"userId\":\"1004\",\"name\":\"Store Zhou\"}");
        answer(form, R.id.publish_exchange_receiver_info, "text", "{\"name\":\"Store Zhou\",\"phone\":\"555-0202\","
                + "\"address\":\"9 Depot Lane\",\"userInfo\":{\"userId\":\"1004\",\"name\":\"Store Zhou\"}}");
        form.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("9 Depot Lane");
        // \Q and \E quote the logged-in user's name, so regex characters in it are taken
        // literally. The pattern needs that name to be followed, across non-word characters, by
        // type and then creator, which ties the creator entry to the current user.
        String creator = "(?s).*\\Q" + UserInfo.getInstance().getName() + "\\E\\W+type\\W+creator.*";
        assertTrue(posts, posts.contains("1236") && posts.contains("Broken on arrival") && posts.contains("Head Li")
                && posts.matches(creator));
    }

    /** A month's plan (1093, AppFragment's builder): manager, a month the server takes as new, projects and figures. */
    @Test
    public void aPlanIsSentForTheMonthWithItsProjectsAndFigures() throws Exception {
        // the example data's teacher, in the school and in its class, as the school's manager (type "1"),
        // who picks the plan's manager
        String example = new String(Files.readAllBytes(Paths.get("stubs/server/data/base/group/v2/query.json")), "UTF-8");
        // If the searched text is absent, String.replace returns the data unchanged and the
        // teacher stays type "2". The search text must therefore match the example file's spacing
        // exactly.
        run.answer("base/group/v2/query.json", example.replace("\"type\": \"2\", \"userType\": \"2\", \"groupName\": \"Maple Hill Demo School\"",
                "\"type\": \"1\", \"userType\": \"2\", \"groupName\": \"Maple Hill Demo School\""));
        Activity main = run.logIn();
        Activity form = run.open(NormalActivity.createSelectIntent(main, "100", "100100", "Maple Hill Demo School", "5", "1093"));
        answer(form, R.id.crm_to_item, "text", "{\"userId\":\"1002\",\"name\":\"Head Li\"}");
        form.findViewById(R.id.crm_plan_month_item).performClick();
        DayWeekMonthPicker month = (DayWeekMonthPicker) form.findViewById(R.id.date_picker);
        // The path is built from group 100100, the logged-in user's id and, in milliseconds, the
        // start of the month the picker shows. It is registered before ok is pressed so that the
        // check which follows finds its reply.
        run.answer("rest/plan/check/isnew/100100/" + UserInfo.getInstance().getUserId() + "/"
                + month.getTimeInfo().getStartDate().getTime() + ".json", "{\"code\":1}");
        month.findViewById(R.id.ok).performClick();
        // Lets the month check's reply arrive before the projects are chosen.
        AppRun.idle(1000);
        // The agent row's picker returns an array of projects; Library screens is then what the
        // test waits for in the posts.
        answer(form, R.id.agent, "text", "[{\"id\":9101,\"name\":\"Library screens\"}]");
        ((EditText) form.findViewById(R.id.crm_plan_goal)).setText("5000");
        ((EditText) form.findViewById(R.id.crm_plan_deploy)).setText("2");
        form.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Library screens");
        // 5000 comes from the goal field; the deploy figure is not looked for.
        assertTrue(posts, posts.contains("1093") && posts.contains("Head Li") && posts.contains("5000"));
    }

    /** A new contract (106501): type, name, client, project, channel, recipient, confirmer, dates, product and payment. */
    @Test
    public void aNewContractIsSentWithItsValues() throws Exception {
        // the contract types are those of the school the group's tags (its parent, 100) name
        run.answer("base/group/v2/query.json", "{\"code\":1,\"ts\":1765497600000,\"groups\":["
                + "{\"id\":100,\"groupId\":\"100100\",\"number\":\"100100\",\"name\":\"Maple Hill Demo School\",\"type\":\"5\",\"parentId\":100}],"
                + "\"relations\":[{\"id\":3001,\"groupId\":\"100100\",\"userId\":\"1001\",\"name\":\"Demo Teacher\",\"type\":\"1\"}]}");
        // The category reply offers only Sale, so pick has exactly one entry to match.
        run.answer("base/category/query.json", "{\"code\":1,\"categorys\":[{\"id\":54001,\"name\":\"Sale\",\"value\":\"1\",\"type\":\"99\"}]}");
        Activity main = run.logIn();
        Activity form = run.open(PublishMessage.buildIntentWithType(main, "100", "100100", "Maple Hill Demo School", "5", "106501"));
        // each row is tapped by the label a user reads on it
        AppRun.tap(form, form.getString(R.string.crm_contract_type));
        pick("Sale");
        ((EditText) form.findViewById(R.id.crm_contract_name)).setText("Smart class 2027");
        // answerRow taps the row by its label and always returns the answer under text.
        answerRow(form, R.string.crm_contract_client, "{\"id\":7001,\"groupId\":\"700100\",\"name\":\"Acme Primary\"}");
        answerRow(form, R.string.crm_contract_project, "{\"id\":9101,\"name\":\"Library screens\"}");
        answerRow(form, R.string.crm_contract_relative_agent, "{\"id\":501,\"name\":\"North Channel\"}");
        answerRow(form, R.string.crm_contract_to, "{\"userId\":\"1002\",\"name\":\"Head Li\"}");
        answerRow(form, R.string.crm_contract_confirm_title, "{\"userId\":\"1003\",\"name\":\"Ops Wang\"}");
        AppRun.tap(form, form.getString(R.string.crm_contract_sign_date));
        // The sign date and the due date each keep the picker's starting date; only ok is pressed.
        form.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        AppRun.tap(form, form.getString(R.string.crm_contract_over_date));
        form.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        // The product picker sits on the action row and returns one product with no count or
        // price.
        answer(form, R.id.action, "text", "[{\"productId\":31,\"productName\":\"Screen\"}]");
        // the product's count and price are typed in its editor (CountAmountFragment), which hands them back
        form.findViewById(R.id.product_list).findViewById(R.id.custom_id).performClick();
        // The intent the tap started is kept, so that the same object opens the editor and later
        // pairs with the result handed back.
        Intent edit = run.nextIntent(form);
        // Robolectric only records started activities, so the editor is launched here from that
        // intent.
        Activity editor = run.open(edit);
        ((EditText) editor.findViewById(R.id.crm_contract_num)).setText("2");
        ((EditText) editor.findViewById(R.id.crm_contract_price)).setText("1500");
        // The editor's tick sets its result, which is then read back from the editor's shadow.
        editor.findViewById(R.id.title_right_img_btn).performClick();
        // The editor's own result code and intent go to the form unchanged, so the form receives
        // exactly what the editor set.
        shadowOf(form).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ViewGroup payments = (ViewGroup) form.findViewById(R.id.pay_type_container);
        // The last child of the payment container opens a screen whose reply, below, is one
        // payment of 2500 on 2027-01-15.
        payments.getChildAt(payments.getChildCount() - 1).performClick();
        shadowOf(form).receiveResult(run.nextIntent(form), Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"money\":\"2500\",\"payTime\":\"2027-01-15 00:00:00\"}"));
        form.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Smart class 2027");
        // The 3000 is the product's count of 2 at the price of 1500 typed in the editor; the
        // payment is checked by its day only.
        assertTrue(posts, posts.contains("106501") && posts.contains("Library screens") && posts.contains("Ops Wang")
                && posts.contains("2027-01-15") && posts.contains("3000"));
    }

    /** Editing a contract (55) linked to a project (9101), opened as its detail screen does: saved, it keeps that project. */
    @Test
    public void anEditedContractIsSentWithTheProjectItIsLinkedTo() throws Exception {
        // This is the same groups reply as in the new-contract test: group 100100 under parent
        // 100, with user 1001 as a type "1" relation.
        run.answer("base/group/v2/query.json", "{\"code\":1,\"ts\":1765497600000,\"groups\":["
                + "{\"id\":100,\"groupId\":\"100100\",\"number\":\"100100\",\"name\":\"Maple Hill Demo School\",\"type\":\"5\",\"parentId\":100}],"
                + "\"relations\":[{\"id\":3001,\"groupId\":\"100100\",\"userId\":\"1001\",\"name\":\"Demo Teacher\",\"type\":\"1\"}]}");
        Activity main = run.logIn();
        // Opens ModifyContractFragment directly in NormalActivity. The extras below carry the
        // message id and the contract JSON that the detail screen passes.
        Intent intent = NormalActivity.createFragmentIntent(main, "100", "100100", "5", "Maple Hill Demo School", ModifyContractFragment.class);
        intent.putExtra("msg_id", "8801");
        // The contract JSON links project 9101, Library screens. Only the confirmer is changed
        // afterwards, so the project has to carry over from this JSON into the post.
        intent.putExtra("msgJson_text", "{\"id\":55,\"msgId\":8801,\"name\":\"Smart class 2027\",\"type\":\"1\",\"typeName\":\"Sale\","
                + "\"clientId\":7001,\"clientName\":\"Acme Primary\",\"projectId\":9101,\"projectName\":\"Library screens\","
                + "\"agentId\":501,\"agentName\":\"North Channel\",\"startDate\":\"2027-01-01\",\"dueDate\":\"2027-12-31\","
                + "\"relations\":[{\"userId\":\"1002\",\"name\":\"Head Li\"}],"
                + "\"products\":[{\"productId\":31,\"productName\":\"Screen\",\"num\":2,\"unit\":\"pcs\",\"amount\":3000.0}],"
                + "\"payments\":[{\"money\":\"2500\",\"payTime\":\"2027-01-15 00:00:00\"}]}");
        Activity form = run.open(intent);
        answerRow(form, R.string.crm_contract_confirm_title, "{\"userId\":\"1003\",\"name\":\"Ops Wang\"}");
        form.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Smart class 2027");
        // \W+ steps over the quotes and colon between projectId and 9101, so a post that has the
        // project's name but another id fails.
        assertTrue(posts, posts.contains("Library screens") && posts.matches("(?s).*projectId\\W+9101.*"));
    }

    /** Taps the row showing the label and hands the picker it opens the answer a user would pick there. */
    private void answerRow(Activity form, int label, String value) throws Exception {
        // AppRun.tap finds the row by its visible label rather than by id.
        AppRun.tap(form, form.getString(label));
        // The answer always goes under the text key; rows whose picker uses another key go through
        // answer instead.
        shadowOf(form).receiveResult(run.nextIntent(form), Activity.RESULT_OK, new Intent().putExtra("text", value));
    }

    /** Taps the row and hands the picker it opens the answer a user would pick there. */
    private void answer(Activity form, int row, String key, String value) throws Exception {
        // The click must come first, because nextIntent reads the intent it started and
        // receiveResult needs that intent to find the request code.
        form.findViewById(row).performClick();
        shadowOf(form).receiveResult(run.nextIntent(form), Activity.RESULT_OK, new Intent().putExtra(key, value));
    }

    /** Picks the entry showing the text in the options dialog on top. */
    private static void pick(String text) {
        // Only the most recently shown dialog is searched, so pick has to follow the tap that
        // opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            // An entry matches if the adapter item's string form equals the text, or if one of the
            // texts shown by the item's view equals it. The second test covers items whose string
            // form differs from their label.
            if (text.contentEquals(String.valueOf(list.getItemAtPosition(i)))
                    || AppRun.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                // A fresh view for the row is built from the adapter and passed along with its
                // position, which is used as both position and id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Reached only when no entry matches; the message names the text that was sought.
        throw new AssertionError("no " + text + " in the dialog");
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null when there is
     * none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
