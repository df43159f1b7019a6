/*
 * Opens cook book 7001 for user 1001 and checks that both menus and the food from the order detail
 * reply are shown. It adds the food twice and checks the footer price reads 5.00. It then commits,
 * confirms the dialog, and looks for the order POST with food 801, count 2 and school 100.
 */
package cn.soldalix.architecture.cook_book;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** A cook book message (1058): its menus and foods, two portions picked and ordered. */
@RunWith(RobolectricTestRunner.class)
public class CookBookJobsTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void twoPortionsOfAFoodAreOrderedAtTheirPrice() throws Exception {
        // Ordering is allowed with a limit of 5; the two menu names are what the first assertion
        // looks for.
        run.answer("business/cookbook/detailV2/7001.json", "{\"code\":1,\"isAllowOrder\":1,\"orderLimit\":5,"
                + "\"cookbooks\":[{\"id\":71,\"name\":\"Monday lunch\"},{\"id\":72,\"name\":\"Monday dinner\"}]}");
        // Rice bowl costs 2.50, and its remark allows 3 per person with 10 left. Two adds stay
        // inside both limits: 2 × 2.50 = 5.00 in the footer.
        run.answer("business/cookbook/query/order/detail.json", "{\"code\":1,\"isAllowOrder\":1,\"categorys\":["
                + "{\"id\":801,\"name\":\"Rice bowl\",\"type\":\"32\",\"value\":\"2.50\","
                + "\"remark\":\"{\\\"totalCount\\\":-1,\\\"limitPerPerson\\\":3,\\\"restCount\\\":10}\"}]}");
        Activity main = run.logIn();
        // MessageActionDispatcher, a 1058 message for the user alone: user, message id, group number
        Activity book = run.open(CookBookDetailFragment.newIntent(main, "1001", "7001", "100100"));
        assertTrue(AppRun.texts(book).containsAll(Arrays.asList("Monday lunch", "Monday dinner", "Rice bowl")));
        RecyclerView foods = (RecyclerView) book.findViewById(R.id.food_list);
        // Both taps hit the add button of the first row.
        foods.getChildAt(0).findViewById(R.id.add).performClick();
        foods.getChildAt(0).findViewById(R.id.add).performClick();
        // The idle lets the footer update before it is read.
        AppRun.idle(300);
        assertTrue(((TextView) book.findViewById(R.id.footer_price)).getText().toString().contains("5.00"));
        book.findViewById(R.id.commit_button).performClick();
        // The commit asks for confirmation in a dialog; the test sends by tapping its positive
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        String posts = run.awaitPost("/business/cookbook/user/order.json");
        // The order is posted as JSON escaped inside JSON, hence the escaped quotes in each
        // expected fragment. The count is sent as the string "2", while foodId is a bare number.
        assertTrue(posts, posts.contains("foodId\\\":801") && posts.contains("count\\\":\\\"2") && posts.contains("schoolId\\\":\\\"100"));
    }
}
