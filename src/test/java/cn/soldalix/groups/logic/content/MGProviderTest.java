/*
 * Inserts rows through ContentQueries into the provider and reads them back. One test covers a
 * group's message table; the other covers the group table. Each check is keyed by a user id as
 * well as the message or group key, and a second user id confirms that another user's lookups find
 * nothing.
 */
package cn.soldalix.groups.logic.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.MessageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content provider keeps a group's messages and the user's groups. */
@RunWith(RobolectricTestRunner.class)
public class MGProviderTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void storesAndReturnsAMessageOfAGroup() {
        // A group's first message creates its sharded table on insert.
        Uri uri = MessageManager.getMessagesUri("10086");
        // The group number given to getMessagesUri is also stored in the row as gNo.
        ContentValues values = new ContentValues();
        values.put("userId", "7");
        values.put("msgId", "501");
        values.put("gNo", "10086");
        values.put("type", "1001");
        values.put("cTime", "2024-03-01 08:00:00");
        values.put("content", "hello class");
        // A null result would mean the insert failed, for example if the table was not created.
        assertNotNull(ContentQueries.insertRow(context, uri, values));

        // Lookups take the message id and the user id together.
        assertTrue(ContentQueries.BaseRecord.exists(context, uri, "501", "7"));
        assertEquals("hello class", ContentQueries.BaseRecord.queryColumn(context, uri, "content", "501", "7"));
        // Rows belong to their user.
        assertFalse(ContentQueries.BaseRecord.exists(context, uri, "501", "8"));
    }

    @Test
    public void storesAndReturnsAGroup() {
        ContentValues values = new ContentValues();
        values.put("userId", "7");
        values.put("gId", "300");
        values.put("number", "10086");
        values.put("name", "Class 3");
        values.put("type", "1");
        assertNotNull(ContentQueries.insertRow(context, ProviderUris.Group2.uri, values));

        // findHC looks up by group number and user and returns the stored name.
        assertEquals("Class 3", ContentQueries.GroupInfo2.findHC(context, ProviderUris.Group2.uri, "10086", "7"));
        // Returns the affected group row; its gId shows that the row inserted above was the one
        // found.
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(context,
                ProviderUris.Group2.uri, "10086", "7");
        assertNotNull(group);
        assertEquals("300", group.getGId());
        // User 8 has no row for this group, so the lookup is false.
        assertFalse(ContentQueries.GroupInfo2.findLs(context, ProviderUris.Group2.uri, "10086", "8"));
    }
}
