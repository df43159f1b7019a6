package cn.soldalix.groups.ui.adapter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.soldalix.architecture.encourage.EncourageListFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.ui.NormalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Lists whose rows come through the section adapters and the shared list layout show their rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionListRowsTest {

    @Rule
    public AppRun run = new AppRun();

    /** The school's CRM summary (app 1046) -> Clients: the client groups, under their regions. */
    @Test
    public void crmClientListShowsTheClients() throws Exception {
        run.answer("business/crm/summary/list/100100.json", "{\"code\":1,\"appSummarys\":["
                + "{\"datas\":[{\"type\":\"1079\",\"name\":\"Clients\"}]}]}");
        run.answer("business/crm/group/list.json", "{\"code\":1,\"groups\":[{\"id\":1,\"name\":\"Region North\","
                + "\"groups\":[{\"id\":7001,\"number\":\"700100\",\"name\":\"Acme Primary\",\"type\":\"6\"},"
                + "{\"id\":7002,\"number\":\"700200\",\"name\":\"Birch Academy\",\"type\":\"6\"}]}]}");
        Activity main = run.logIn();
        Activity summary = run.open(NormalActivity.buildCrmGroupIntent(main, "100", "100100", "Maple Hill Demo School", "5"));
        AppRun.tap(summary, "Clients");
        Activity clients = run.next(summary);
        List<String> texts = AppRun.texts(clients);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Acme Primary", "Birch Academy")));
    }

    /** A praise card's category opens its praises, grouped by their parent, in the plain list screen. */
    @Test
    public void encourageListShowsThePraises() throws Exception {
        Activity main = run.logIn();
        Activity praises = run.open(EncourageListFragment.newIntent(main, "{\"name\":\"Praise\",\"datas\":["
                + "{\"name\":\"Helpful\",\"parentName\":\"Behaviour\"},{\"name\":\"Neat work\",\"parentName\":\"Study\"}]}"));
        List<String> texts = AppRun.texts(praises);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Behaviour", "Helpful", "Study", "Neat work")));
    }
}
