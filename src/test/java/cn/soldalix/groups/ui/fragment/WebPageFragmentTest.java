package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.view.MGWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** A web page opened in the app, and the pages the user goes on to from it. */
@RunWith(RobolectricTestRunner.class)
public class WebPageFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void onlyTheOpenedSitesPagesCanCloseTheScreenThroughTheApp() throws Exception {
        run.logIn();
        Activity web = run.open(ViewWebPage.createIntent(RuntimeEnvironment.getApplication(), "Reading Corner",
                ServerUrls.getBaseUrl() + "/files/notes.txt"));
        WebView page = (WebView) web.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(page);
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        MGWebView.JsInterface app = (MGWebView.JsInterface) shadow.getJavascriptInterface("jsObj");

        // the user follows a link to a page of another site, which asks the app to close the screen
        shadow.getWebViewClient().shouldOverrideUrlLoading(page, "http://news.example/story.html");
        shadow.pushEntryToHistory("http://news.example/story.html");
        app.jsAction("{\"action\":\"exit\"}");
        AppRun.idle(300);
        assertFalse(web.isFinishing());

        // back on the opened page, its own close button does
        page.goBack();
        app.jsAction("{\"action\":\"exit\"}");
        AppRun.idle(300);
        assertTrue(web.isFinishing());
    }
}
