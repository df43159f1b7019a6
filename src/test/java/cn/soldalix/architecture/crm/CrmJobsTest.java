/*
 * Robolectric tests that drive the CRM screens as a user would, through the AppRun rule's answer,
 * logIn, open, next, texts and awaitPost calls. Each test registers canned server answers before
 * the screen that loads them is opened. It then either reads the texts shown or triggers a save
 * and waits for a post containing a known value. Screens that hand back results are answered by
 * passing a result intent to the opener with shadowOf(...).receiveResult, without running the
 * child screen. Two helpers share the group and client answers, and answer wraps the
 * tap-then-reply step.
 */
package cn.soldalix.architecture.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.architecture.comm.dispatch.MessageActionDispatcher;
import cn.soldalix.architecture.crm.authorize.AuthorizeProductFragment;
import cn.soldalix.architecture.crm.contract.ContractDetailFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.ui.CreateGroup;
import cn.soldalix.groups.ui.NormalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The CRM jobs of a school: its clients, their contacts, contracts and plans. */
@RunWith(RobolectricTestRunner.class)
public class CrmJobsTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own rule.
     */
    @Rule
    public AppRun run = new AppRun();

    /** The school's group list, with the teacher as its manager (type "1"). */
    private void teacherManagesTheSchool() throws Exception {
        // The relation links user 1001 to group 100100 with type 1; both callers register it
        // before logIn.
        run.answer("base/group/v2/query.json", "{\"code\":1,\"ts\":1765497600000,\"groups\":["
                + "{\"id\":100,\"groupId\":\"100100\",\"number\":\"100100\",\"name\":\"Maple Hill Demo School\",\"type\":\"5\",\"parentId\":100}],"
                + "\"relations\":[{\"id\":3001,\"groupId\":\"100100\",\"userId\":\"1001\",\"name\":\"Demo Teacher\",\"type\":\"1\"}]}");
    }

    private void answerClient() throws Exception {
        // Client 7001 with group number 700100, two contracts, one project and one contact; the
        // detail tests check the contact and the count 2 against this answer.
        run.answer("business/crm/client/info.json", "{\"code\":1,\"groups\":[{\"id\":7001,\"groupId\":\"700100\","
                + "\"number\":\"700100\",\"name\":\"Acme Primary\",\"type\":\"6\",\"contractNum\":2,\"projectNum\":1}],"
                + "\"contacts\":[{\"id\":81,\"name\":\"Ann Lee\",\"mobile\":\"555-0101\"}]}");
    }

    /** DeployProcessFragment's client detail: the client's name, its contract count and contacts. */
    @Test
    public void aClientsDetailShowsItsNameCountsAndContacts() throws Exception {
        // Registered before the detail opens, since the detail loads it on open.
        answerClient();
        Activity main = run.logIn();
        // Arguments: client id 7001, its group number, its name and the parent school's number
        // 100100.
        Activity detail = run.open(NormalActivity.getClientDetailIntent(main, "7001", "700100", "Acme Primary", "100100"));
        List<String> shown = AppRun.texts(detail);
        assertTrue(shown.toString(), shown.contains("Acme Primary") && shown.contains("Ann Lee") && shown.contains("555-0101"));
        // The contract label and the count are checked separately; any shown text equal to 2
        // satisfies the second check.
        assertTrue(shown.toString(), shown.contains(detail.getString(R.string.crm_client_info_about_contract)) && shown.contains("2"));
    }

    /**
     * A new client (app 1062 of a school): name, address and class count from their editors, a
     * contact added on the contact screen; the tick sends them.
     */
    @Test
    public void aNewClientIsSentWithItsContact() throws Exception {
        Activity main = run.logIn();
        // The parent's id and number go on the intent so the new client is created under the
        // school.
        Intent intent = CreateGroup.newIntent(main);
        CreateGroup.putParentInfo(intent, 100, "Maple Hill Demo School");
        CreateGroup.putParentGroupNumber(intent, "100100");
        Activity form = run.open(intent);

        // Each editor row is answered with the extra key its screen returns: text for the name and
        // class count, place for the address.
        answer(form, R.id.name_item, new Intent().putExtra("text", "Cedar School"));
        answer(form, R.id.address_item, new Intent().putExtra("place", "12 Elm Road"));
        answer(form, R.id.class_count_item, new Intent().putExtra("text", "18"));

        // The contact screen is opened by hand from the intent the form fired, so its result can
        // be routed back below.
        form.findViewById(R.id.add_contact_item).performClick();
        Intent contactIntent = run.nextIntent(form);
        Activity contact = run.open(contactIntent);
        ((EditText) contact.findViewById(R.id.crm_contact_info_name)).setText("Bob Ray");
        ((EditText) contact.findViewById(R.id.crm_contact_info_mobile)).setText("555-0199");
        contact.findViewById(R.id.title_right_img_btn).performClick();
        // The tick must finish the contact screen; its result intent is then fed to the form as if
        // the screen had returned.
        assertTrue(contact.isFinishing());
        shadowOf(form).receiveResult(contactIntent, Activity.RESULT_OK, shadowOf(contact).getResultIntent());
        assertTrue(AppRun.texts(form).contains("Bob Ray"));

        form.findViewById(R.id.title_right_img_btn).performClick();
        // The posted bodies must hold the client edit path, the contact, the class-count field key
        // and the mobile.
        String posts = run.awaitPost("Cedar School");
        assertTrue(posts, posts.contains("/business/crm/client/edit") && posts.contains("Bob Ray")
                && posts.contains("m_class_num") && posts.contains("555-0199"));
    }

    /** The client's manager adds a contact from the client's detail; it is sent for that client. */
    @Test
    public void aContactAddedOnTheClientsDetailIsSentForTheClient() throws Exception {
        // Both answers are registered before logIn and before the detail loads.
        teacherManagesTheSchool();
        answerClient();
        Activity main = run.logIn();
        Activity detail = run.open(NormalActivity.getClientDetailIntent(main, "7001", "700100", "Acme Primary", "100100"));
        detail.findViewById(R.id.add_contact_item).performClick();
        // Unlike nextIntent, which only takes the fired intent, next opens the screen the tap
        // started.
        Activity contact = run.next(detail);
        ((EditText) contact.findViewById(R.id.crm_contact_info_name)).setText("Carl Dunn");
        ((EditText) contact.findViewById(R.id.crm_contact_info_mobile)).setText("555-0142");
        contact.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Carl Dunn");
        // The body holds JSON nested as a string, hence the escaped quotes; clientId 7001 ties the
        // contact to the detail's client.
        assertTrue(posts, posts.contains("/business/crm/contact/update") && posts.contains("\\\"clientId\\\":7001"));
    }

    /** The school's CRM entry (GroupActionDispatcher, app 1046): its Clients row lists the clients of each region. */
    @Test
    public void theSchoolsClientsAreListed() throws Exception {
        teacherManagesTheSchool();
        // The Clients row tapped below has type 1079, and 106501 is the contracts row.
        run.answer("business/crm/summary/list/100100.json", "{\"code\":1,\"appSummarys\":["
                + "{\"datas\":[{\"type\":\"1079\",\"name\":\"Clients\"},{\"type\":\"106501\",\"name\":\"Contracts\"}]}]}");
        // One region holding two clients; both names must appear in the opened list.
        run.answer("business/crm/group/list.json", "{\"code\":1,\"groups\":[{\"id\":1,\"groupId\":\"1\",\"name\":\"Region North\","
                + "\"groups\":[{\"id\":7001,\"groupId\":\"700100\",\"number\":\"700100\",\"name\":\"Acme Primary\",\"type\":\"6\"},"
                + "{\"id\":7002,\"groupId\":\"700200\",\"number\":\"700200\",\"name\":\"Birch Academy\",\"type\":\"6\"}]}]}");
        Activity main = run.logIn();
        Activity summary = run.open(NormalActivity.buildCrmGroupIntent(main, "100", "100100", "Maple Hill Demo School", "5"));
        AppRun.tap(summary, "Clients");
        Activity clients = run.next(summary);
        // The wait lets the list load and lay out before its texts are read.
        AppRun.idle(1000);
        List<String> shown = AppRun.texts(clients);
        assertTrue(shown.toString(), shown.contains("Acme Primary") && shown.contains("Birch Academy"));
    }

    /** DeployProcessFragment's project detail: the project's name, client, power, expected amount and remark, labelled. */
    @Test
    public void aProjectsDetailShowsItsValues() throws Exception {
        // Project 9101 of client 7001 with an expected amount of 48000.0, which the detail shows
        // as that double's string.
        run.answer("business/crm/project/message/9101.json", "{\"code\":1,\"projects\":[{\"id\":9101,\"clientId\":7001,"
                + "\"clientName\":\"Acme Primary\",\"name\":\"Smart classroom rollout\",\"power\":\"High\","
                + "\"expectTotalAmount\":48000.0,\"remark\":\"Phase one: 12 rooms\"}]}");
        Activity main = run.logIn();
        Activity detail = run.open(NormalActivity.getProjectDetailIntent(main, "100100", "9101"));
        AppRun.idle(1000);
        List<String> shown = AppRun.texts(detail);
        // The next check, indexOf(label) == indexOf(value) - 1, means each label is the text
        // directly before its value in the shown order.
        assertTrue(shown.toString(), shown.contains("Smart classroom rollout") && shown.contains("Acme Primary")
                && shown.contains("Phase one: 12 rooms"));
        // each value under the label the project's form gives it
        assertTrue(shown.toString(), shown.indexOf(detail.getString(R.string.publish_sign_client)) == shown.indexOf("Acme Primary") - 1
                && shown.indexOf(detail.getString(R.string.crm_project_money)) == shown.indexOf("48000.0") - 1);
    }

    /**
     * GroupMembersFragment's contact list of a client shows its contacts under its title bar; a
     * contact added from there is sent for that client.
     */
    @Test
    public void aClientsContactListShowsItsContactsAndAContactAddedThereIsSentForTheClient() throws Exception {
        // The contact list of group 700100 holds two relations of type 3.
        run.answer("business/crm/contact/list/700100.json", "{\"code\":1,\"relations\":["
                + "{\"id\":1,\"userId\":\"9001\",\"name\":\"Ann Lee\",\"groupId\":\"700100\",\"type\":\"3\"},"
                + "{\"id\":2,\"userId\":\"9002\",\"name\":\"Dora Fox\",\"groupId\":\"700100\",\"type\":\"3\"}]}");
        Activity main = run.logIn();
        Activity list = run.open(NormalActivity.createResourceIntent(main, "7001", "700100", "Acme Primary"));
        List<String> shown = AppRun.texts(list);
        assertTrue(shown.toString(), shown.contains("Ann Lee") && shown.contains("Dora Fox"));
        // The title bar's add button must be visible before it is clicked.
        assertEquals(View.VISIBLE, list.findViewById(R.id.title_right_img_btn).getVisibility());

        list.findViewById(R.id.title_right_img_btn).performClick();
        Activity contact = run.next(list);
        ((EditText) contact.findViewById(R.id.crm_contact_info_name)).setText("Carl Dunn");
        ((EditText) contact.findViewById(R.id.crm_contact_info_mobile)).setText("555-0142");
        contact.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Carl Dunn");
        assertTrue(posts, posts.contains("/business/crm/contact/update") && posts.contains("\\\"clientId\\\":7001"));
    }

    /** A contract message (106501) of the school's list opens the contract's detail with its values, and its form. */
    @Test
    public void aContractMessageOpensTheContractsDetail() throws Exception {
        // The server's detail for message 9701 is empty, so the values checked later can only come
        // from the row inserted below.
        run.answer("business/message/query/detail/9701.json", "{\"code\":1,\"messages\":[]}");
        Activity main = run.logIn();
        // The row goes straight into group 100100's messages; mJson carries the contract's name,
        // client and project that the detail must show.
        ContentValues row = new ContentValues();
        row.put("msgId", "9701");
        row.put("gNo", "100100");
        row.put("userId", "1001");
        row.put("fuId", "1001");
        row.put("type", "106501");
        row.put("status", "3");
        row.put("mJson", "{\"name\":\"Smart class 2027\",\"clientName\":\"Acme Primary\",\"projectName\":\"Rollout\"}");
        row.put("cTime", System.currentTimeMillis());
        main.getContentResolver().insert(MessageManager.getMessagesUri("100100"), row);
        // A bare view carries the parsed message as its tag, the form in which the dispatcher
        // receives it.
        View card = new View(main);
        card.setTag(Message2.parse("{\"msgId\":\"9701\",\"type\":\"106501\",\"fromUserId\":\"1001\"}"));
        MessageActionDispatcher.getInstance().dispatchAction(null, main, card, "1001", "100", "100100",
                "Maple Hill Demo School", "5", null, false, false, false, null, 0);
        Intent opened = run.nextIntent(main);
        // The fragment to show travels in the na_zz extra, so the test checks it is the contract
        // detail before opening it.
        assertEquals(ContractDetailFragment.class.getName(), opened.getStringExtra("na_zz"));
        Activity detail = run.open(opened);
        List<String> shown = AppRun.texts(detail);
        assertTrue(shown.toString(), shown.contains("Smart class 2027") && shown.contains("Acme Primary")
                && shown.contains("Rollout"));
        // its Edit opens the contract's form under the school's name
        detail.findViewById(R.id.title_right_btn).performClick();
        // The Edit button's screen is opened and must show the school's name.
        Activity form = run.next(detail);
        assertTrue(AppRun.texts(form).toString(), AppRun.texts(form).contains("Maple Hill Demo School"));
    }

    /** A plan message of the sender (1093) opens the plan for editing, showing its figures. */
    @Test
    public void aPlanMessageOpensThePlanWithItsFigures() throws Exception {
        Activity main = run.logIn();
        View card = new View(main);
        // The extension is a JSON string inside the message JSON, hence the doubled escaping; it
        // holds the plan's month, goal amount, deploy count and an empty project list.
        card.setTag(Message2.parse("{\"msgId\":\"9601\",\"type\":\"1093\",\"fromUserId\":\"1001\",\"extension\":"
                + "\"{\\\"month\\\":\\\"2026-12-01 00:00:00\\\",\\\"goalAmount\\\":5000,\\\"deployCount\\\":7,\\\"projects\\\":[]}\"}"));
        MessageActionDispatcher.getInstance().dispatchAction(null, main, card, "1001", "100", "100100",
                "Maple Hill Demo School", "5", null, false, false, false, null, 0);
        // The sender is the logged-in user, and the plan screen is opened straight from main.
        Activity plan = run.next(main);
        assertTrue(!plan.isFinishing());
        List<String> shown = AppRun.texts(plan);
        // The month is shown as year and month only, and the deploy count as 7.
        assertTrue(shown.toString(), shown.contains("2026-12") && shown.contains("7"));
    }

    /**
     * An authorization's prices opened read-only: products listed at 2000 and 400 and asked for at
     * 1500 and 300 show the discount 7.5.
     */
    @Test
    public void anAuthorizationsPricesShowTheDiscountAskedFor() throws Exception {
        // List prices for the two products: 2000.0 and 400.0.
        run.answer("business/crm/list/product/manage/100100.json", "{\"code\":1,\"productManages\":["
                + "{\"id\":31,\"name\":\"Screen\",\"price\":2000.0},{\"id\":32,\"name\":\"Stand\",\"price\":400.0}]}");
        Activity main = run.logIn();
        // Worked numbers: 2 screens at 1500 plus 1 stand at 300 make 3300, the requestPrice;
        // 1500/2000 and 300/400 are both 0.75, written as the discount 7.5.
        Intent intent = AuthorizeProductFragment.newIntent(main, "100100", "{\"discount\":\"7.5\",\"requestPrice\":\"3300.0\","
                + "\"products\":[{\"productId\":31,\"productName\":\"Screen\",\"num\":2,\"price\":1500.0,\"amount\":3000.0,"
                + "\"productCount\":2,\"productPrice\":2000.0,\"requestPrice\":1500.0,\"discount\":\"7.5\"},"
                + "{\"productId\":32,\"productName\":\"Stand\",\"num\":1,\"price\":300.0,\"amount\":300.0,"
                + "\"productCount\":1,\"productPrice\":400.0,\"requestPrice\":300.0,\"discount\":\"7.5\"}]}",
                main.getString(R.string.authorize_price));
        intent.putExtra("can_edit", false);
        Activity prices = run.open(intent);
        List<String> shown = AppRun.texts(prices);
        // The discount is checked through its format string, so the test does not depend on the
        // wording around 7.5.
        assertTrue(shown.toString(), shown.contains("Screen") && shown.contains(prices.getString(R.string.discount_str_fmt, "7.5")));
    }

    /** A contact's detail: its Edit opens the contact's editor with the contact, and the edited contact is shown. */
    @Test
    public void theContactDetailsEditButtonOpensTheContactEditorAndShowsTheEditedContact() throws Exception {
        Activity main = run.logIn();
        // The contact JSON fills the detail and must come back unchanged as the editor's text
        // extra.
        String ann = "{\"id\":81,\"name\":\"Ann Lee\",\"mobile\":\"555-0101\"}";
        Activity detail = run.open(NormalActivity.buildCrmIntent(main, "700100", "Acme Primary", "81", ann, "9801",
                "Demo Teacher", null, "1079"));
        // The same TextView is read before and after editing, so the detail must update it in
        // place.
        TextView name = detail.findViewById(R.id.crm_contact_info_name);
        assertEquals("Ann Lee", name.getText().toString());
        View edit = detail.findViewById(R.id.title_right_btn);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        Intent editor = run.nextIntent(detail);
        assertEquals(AddCrmContactFragment.class.getName(), editor.getStringExtra("na_zz"));
        assertEquals(ann, editor.getStringExtra("text"));

        // The editor's result is handed back directly; the detail must take the new name from the
        // returned JSON.
        shadowOf(detail).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("text",
                "{\"id\":81,\"name\":\"Ann Lee-Park\",\"mobile\":\"555-0101\"}"));
        assertEquals("Ann Lee-Park", name.getText().toString());
    }

    /** Taps the row, and hands the screen it opens' answer back to the form. */
    private void answer(Activity form, int row, Intent result) throws Exception {
        // The tap makes the form fire its editor's intent; nextIntent takes that intent, and
        // receiveResult delivers result as the answer to it with RESULT_OK.
        form.findViewById(row).performClick();
        shadowOf(form).receiveResult(run.nextIntent(form), Activity.RESULT_OK, result);
    }
}
