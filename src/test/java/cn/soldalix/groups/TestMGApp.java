package cn.soldalix.groups;

import android.database.sqlite.SQLiteOpenHelper;

import cn.soldalix.groups.logic.content.MainDbHelper;
import cn.soldalix.groups.logic.content.MsgCacheDbHelper;

import java.lang.reflect.Field;

/**
 * MGApp as each test starts it (robolectric.properties). Robolectric builds a new application for
 * every test in one JVM, while a device starts a new process: the database helpers' singletons of
 * the previous test are closed and cleared first, as a new process would find them.
 */
public class TestMGApp extends MGApp {

    @Override
    public void onCreate() {
        clear(MainDbHelper.class);
        clear(MsgCacheDbHelper.class);
        super.onCreate();
    }

    private static void clear(Class<? extends SQLiteOpenHelper> type) {
        try {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            SQLiteOpenHelper helper = (SQLiteOpenHelper) field.get(null);
            if (helper != null) {
                helper.close();
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
