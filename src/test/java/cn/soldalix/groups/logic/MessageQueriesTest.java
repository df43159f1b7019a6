/*
 * Checks that MessageQueries.attachDeliveryRecords reads rows stored under
 * ProviderUris.MessageTips and attaches them to the matching Message2 as ContentQueries.TimeRecord
 * entries. One row is inserted for message 501 and user 7. A one-element list holding that message
 * is then passed in, and the first attached record's type, end time and timestamp are compared
 * with the inserted values.
 */
package cn.soldalix.groups.logic;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.Message2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Messages loaded for a list get the records stored with them. */
@RunWith(RobolectricTestRunner.class)
public class MessageQueriesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aTasksEndTimeRecordIsAttachedWithItsType() {
        // The row's msgId and userId match the ids passed to attachDeliveryRecords below; if they
        // differed, no record would be attached and get(0) would find nothing.
        ContentValues values = new ContentValues();
        values.put("timeId", "31");
        values.put("msgId", "501");
        values.put("userId", "7");
        values.put("type", "end");
        values.put("time", "2026-12-18 17:00");
        values.put("timestamp", 1797584400000L);
        ContentQueries.insertRow(context, ProviderUris.MessageTips.uri, values);
        Message2 task = new Message2();
        task.setMsgId("501");
        ArrayList<Message2> list = new ArrayList<>();
        list.add(task);

        MessageQueries.attachDeliveryRecords(context, ProviderUris.MessageTips.uri, new String[]{"501"}, "7", list);

        ContentQueries.TimeRecord record = task.getTimes().get(0);
        assertEquals("end", record.getType());
        assertEquals("2026-12-18 17:00", record.getEndTime());
        assertEquals(1797584400000L, record.getTimestamp());
    }
}
