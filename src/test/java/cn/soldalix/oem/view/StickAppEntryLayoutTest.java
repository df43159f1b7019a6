/*
 * Assembles a StickAppEntryLayout from a pager and an indicator, calls onFinishInflate and
 * setupGrid by hand, and gives the pager a ValueModel.ValueGetter before any list is set. setList
 * then drives both paging and visibility. Twenty entries, one a ValueModel with its own icon and
 * nineteen plain search results, must make three grid pages, and an empty list must hide the
 * panel.
 */
package cn.soldalix.oem.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.model.ValueModel;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.StickIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The apps panel of the transparent publish footer pages its entries eight at a time, shows each
 * entry's name, and a fixed entry's own drawable, and hides itself when there is nothing to show.
 */
@RunWith(RobolectricTestRunner.class)
public class StickAppEntryLayoutTest {

    private StickAppEntryLayout panel;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        panel = new StickAppEntryLayout(context);
        AppsEntryViewPager pager = new AppsEntryViewPager(context);
        pager.setId(R.id.pager);
        StickIndicator indicator = new StickIndicator(context);
        indicator.setId(R.id.index_view);
        panel.addView(pager);
        panel.addView(indicator);
        // Called only after the children with ids pager and index_view are added, as inflation
        // would, then setupGrid follows.
        panel.onFinishInflate();
        panel.setupGrid();
        panel.getViewPager().setValueGetter(new ValueModel.ValueGetter());
    }

    /**
     * Name and appType both take the given name, so every entry differs in both.
     */
    private static ChatContentStore.SearchResultItem app(String name) {
        ChatContentStore.SearchResultItem item = new ChatContentStore.SearchResultItem();
        item.setName(name);
        item.setAppType(name);
        return item;
    }

    @Test
    public void pagesEightEntriesAndShowsFixedEntryIcon() {
        ArrayList<ChatContentStore.SearchResultItem> items = new ArrayList<>();
        // A ValueModel goes into an ArrayList of SearchResultItem, so it must be one. Added first,
        // it lands at position 0 of the first page.
        ValueModel about = new ValueModel();
        about.setName("about");
        about.setIconRes(R.drawable.ic_about_white);
        items.add(about);
        for (int i = 1; i < 20; i++) {
            items.add(app("app" + i));
        }

        panel.setList(items);

        assertEquals(View.VISIBLE, panel.getVisibility());
        AppsEntryViewPager pager = panel.getViewPager();
        // Twenty entries at eight a page come to 8 + 8 + 4: three pages, the last holding 4.
        assertEquals(3, pager.getAdapter().getCount());
        // instantiateItem is called directly, which returns the GridView for that page without
        // scrolling the pager.
        GridView firstPage = (GridView) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals(8, firstPage.getAdapter().getCount());
        GridView lastPage = (GridView) pager.getAdapter().instantiateItem(pager, 2);
        assertEquals(4, lastPage.getAdapter().getCount());

        View entry = firstPage.getAdapter().getView(0, null, firstPage);
        assertEquals("about", ((TextView) entry.findViewById(R.id.name)).getText().toString());
        // Only the entry given setIconRes is checked for a drawable; the search results here have
        // no icon set.
        assertNotNull(((ImageView) entry.findViewById(R.id.icon)).getDrawable());
    }

    @Test
    public void emptyListHidesPanel() {
        panel.setList(new ArrayList<ChatContentStore.SearchResultItem>());

        assertEquals(View.GONE, panel.getVisibility());
    }
}
