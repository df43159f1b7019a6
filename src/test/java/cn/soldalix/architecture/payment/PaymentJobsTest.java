/*
 * Covers paying a school payment notice, the payment's situation by class, and a prize given to a
 * child. Tests can their replies, open a screen from its intent and drive it with three helpers.
 * scrollDown lays out list rows, pick chooses an entry in the latest dialog, and touch sends a
 * down and up touch at a view's centre. The pay test checks the order and unified order posts and
 * that the payer stays unpaid when no pay result comes back.
 */
package cn.soldalix.architecture.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.soldalix.architecture.prize.PrizeSelectUserFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Paying a school's payment notice, its situation, and prizes given to a child. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * The payers of notice 9301 in one class, one with status 1 and one with status 2.
     */
    private void answerPayers() throws Exception {
        run.answer("business/appPay/query/user/9301.json", "{\"code\":1,\"appPayUsers\":["
                + "{\"userId\":2101,\"groupId\":\"100200\",\"groupName\":\"Grade 3 Class 1\",\"name\":\"Lily Chen\",\"status\":1},"
                + "{\"userId\":2102,\"groupId\":\"100200\",\"groupName\":\"Grade 3 Class 1\",\"name\":\"Tom Wu\",\"status\":2}]}");
    }

    /**
     * A payer of a payment notice (MessageActionDispatcher's detail) pays by WeChat: the order and
     * its pay parameters are asked for, the WeChat SDK answers nothing here, and the payer stays
     * unpaid.
     */
    @Test
    public void aWeChatPayOrdersAndLeavesThePayerUnpaid() throws Exception {
        answerPayers();
        // The payer's card id and order id 5001 must both reach the order post checked below.
        run.answer("business/vcard/user.json", "{\"code\":1,\"vcards\":[{\"id\":1,\"cardId\":\"C-2101\",\"balance\":80.0,"
                + "\"userName\":\"Lily Chen\",\"userId\":2101,\"groupId\":\"100200\",\"status\":\"1\"}]}");
        run.answer("business/appPay/order.json", "{\"code\":1,\"orderId\":\"5001\"}");
        // Pay parameters for the unified order reply; no pay result is delivered after it.
        run.answer("base/pay/unifiedorder.json", "{\"code\":1,\"wx\":{\"appId\":\"wx-demo\",\"partnerId\":\"p1\","
                + "\"prepayId\":\"pp1\",\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"n\",\"timesTamp\":\"1765497600\",\"sign\":\"s\"}}");
        Activity main = run.logIn();
        Activity detail = run.open(PaymentDetailFragment.newIntent(main, "9301", 12.5, "100100"));
        AppRun.idle(1500);
        // Scrolling every list to its end lays out the payer rows so the tap can find the name.
        scrollDown(detail.getWindow().getDecorView());
        AppRun.tap(detail, "Lily Chen");
        AppRun.idle(1000);
        // Picks the WeChat pay entry from the options dialog the payer's tap opened.
        pick(detail.getString(R.string.confirm_select_greeting_card_weixin_pay));
        // Waits for the unified order post; the body returned must also hold the order post with
        // the card id and order id.
        String posts = run.awaitPost("unifiedorder");
        assertTrue(posts, posts.contains("/business/appPay/order") && posts.contains("C-2101") && posts.contains("5001"));
        AppRun.idle(500);
        List<String> shown = AppRun.texts(detail);
        // With no pay result, the detail still shows the not paid state.
        assertTrue(shown.toString(), shown.contains(detail.getString(R.string.payment_pay_state_not)));
    }

    /** The situation of a payment (the school's report) lists each class with its paid and unpaid counts. */
    @Test
    public void aPaymentsSituationListsTheClassesAndTheirUnpaidPayers() throws Exception {
        // The report has one clickable class row with paid and unpaid counts of 1 and 1, and
        // params for the next screen.
        run.answer("business/appPay/getUnPaidNum.json", "{\"code\":1,\"unPaidNum\":1}");
        run.answer("report/business/1265/100100.json", "{\"code\":1,\"table\":{\"title\":\"Payment by class\","
                + "\"columns\":[\"Class\",\"Paid\",\"Unpaid\"],\"datas\":["
                + "{\"clickAble\":true,\"columns\":[\"Grade 3 Class 1\",\"1\",\"1\"],\"params\":{\"groupId\":\"100200\",\"title\":\"Grade 3 Class 1\"}}]}}");
        Activity main = run.logIn();
        Activity situation = run.open(PaymentSituationFragment.newIntent(main, "100100", "9301", 0, "Maple Hill Demo School"));
        List<String> shown = AppRun.texts(situation);
        assertTrue(shown.toString(), shown.contains("Grade 3 Class 1") && shown.contains("Unpaid"));
        // The row gets real touch events. Its params must become the next intent's group_number,
        // with type 1.
        touch(AppRun.find(situation.getWindow().getDecorView(), "Grade 3 Class 1"));
        Intent classSituation = run.nextIntent(situation);
        assertEquals("100200", classSituation.getStringExtra("group_number"));
        assertEquals(1, classSituation.getIntExtra("type", 0));
    }

    /** A prize for a child of a class (PublishMessageFooter's app 1141): the child, the count, the prize. */
    @Test
    public void aPrizeIsGivenToTheChildPicked() throws Exception {
        run.answer("business/evaluation/list/child/100200.json", "{\"code\":1,\"relations\":["
                + "{\"id\":4101,\"groupId\":\"100200\",\"userId\":\"2101\",\"name\":\"Lily Chen\",\"type\":\"1\",\"userType\":\"1\"}]}");
        run.answer("business/prize/list.json", "{\"code\":1,\"userScore\":{\"remainScore\":120,\"totalScore\":200,\"changeScore\":80},"
                + "\"prizes\":[{\"id\":61,\"type\":\"1\",\"name\":\"Story book\",\"count\":10,\"integral\":50,\"schoolId\":\"100100\"}]}");
        Activity main = run.logIn();
        Activity children = run.open(PrizeSelectUserFragment.newIntent2(main, "100200", "Grade 3 Class 1"));
        AppRun.tap(children, "Lily Chen");
        Activity prize = run.next(children);
        ((EditText) prize.findViewById(R.id.exchange_count_item).findViewById(R.id.value)).setText("1");
        // With the exchange count set to 1, the prize row is tapped by its text: the name, a
        // newline, then prize_des_fmt filled with integral 50 and count 10.
        AppRun.tap(prize, "Story book\n" + prize.getString(R.string.prize_des_fmt, 50, 10));
        // Sends through the text button when it is shown, else through the image button.
        View send = prize.findViewById(R.id.title_right_btn);
        (send != null && send.getVisibility() == View.VISIBLE ? send : prize.findViewById(R.id.title_right_img_btn)).performClick();
        // The app type 1141 is the key the post is awaited on; prizeId, id 61 and the child's name
        // must be in it.
        String posts = run.awaitPost("1141");
        assertTrue(posts, posts.contains("prizeId") && posts.contains(":61") && posts.contains("Lily Chen"));
    }

    /** A finger's tap on the view: down and up, then the wait that confirms a single tap. */
    static void touch(View view) throws Exception {
        // Both events take their times from one uptime reading: down at now and up 50 ms later.
        long now = android.os.SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates: a view at (100, 200) sized 80 by 40 is touched
        // at (140, 220).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Events go to the root view, so they pass through every parent's dispatch on the way
        // down.
        View root = view.getRootView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle(800);
    }

    /** Scrolls the lists under the view to their ends, as a finger would. */
    static void scrollDown(View view) throws Exception {
        // Each RecyclerView is scrolled to its last item, n-1 for n items, with a short idle to
        // lay it out. Its own children are not searched.
        if (view instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view;
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppRun.idle(300);
        } else if (view instanceof ViewGroup) {
            // Every child is visited, so all lists under the view scroll, not just the first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollDown(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Picks the entry showing the text in the options dialog on top. */
    static void pick(String text) {
        // The dialog shown last, found through Robolectric's dialog shadow; the first ListView in
        // it holds the options.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter, so entries off screen are checked too. The
            // click passes the index as both position and id.
            View row = list.getAdapter().getView(i, null, list);
            if (AppRun.texts(row).contains(text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // No entry showing the text fails the test.
        throw new AssertionError("no " + text + " in the dialog");
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null.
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
