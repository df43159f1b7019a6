/*
 * Creates and migrates the app's main SQLite database, "MainV2.db", at schema version 138 through
 * Android's SQLiteOpenHelper, shared process-wide through one lazily built instance. On a fresh
 * database onCreate builds every table at its final shape by calling the per-table create methods.
 * On an older database onUpgrade walks a chain of version guards in ascending order; each guard
 * adds tables or columns, rebuilds a table, or rewrites rows. Several tables share one schema
 * under different names, so the create methods take the table name, and the update*Rows helpers
 * spread a column addition over every table DBUtil.queryTablesLike reports for a name. The create
 * statements and the upgrade chain must be kept in step: a column added in onUpgrade has to appear
 * in the matching create method too, or fresh installs and upgraded installs end with different
 * schemas.
 */
package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.DBUtil;

import java.util.ArrayList;

/**
 * Single SQLiteOpenHelper for the main database. The framework calls onCreate or onUpgrade when
 * the database is first opened and its stored version differs from the one passed at construction.
 */
public class MainDbHelper extends SQLiteOpenHelper {

    /**
     * Lazily created shared helper; stays null until the first getInstance call and is never reset
     * in this class.
     */
    private static MainDbHelper instance;

    private final Context context;

    /**
     * Private so that instances only come from getInstance; name, factory and version go straight
     * to SQLiteOpenHelper.
     */
    private MainDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance is built, and
     * the inner test under the class lock keeps two racing first callers from both constructing
     * one. Only the context of the call that builds the instance is kept; contexts passed on later
     * calls are ignored.
     */
    public static MainDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (MainDbHelper.class) {
                if (instance == null) {
                    // File name and schema version 138. Raising the version makes the framework
                    // call onUpgrade with the stored version, so each bump needs a matching guard
                    // at the end of onUpgrade and the same change in the create methods.
                    instance = new MainDbHelper(context, "MainV2.db", null, 138);
                }
            }
        }
        return instance;
    }

    /**
     * Builds every table at the current schema in one pass. Each statement uses CREATE TABLE IF
     * NOT EXISTS, which lets onUpgrade call this method again after dropping only some tables: the
     * dropped ones come back and the surviving ones are left as they are.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Start time for the duration logged at the end; uptimeMillis is monotonic, so wall-clock
        // changes do not affect the measured difference.
        long t = SystemClock.uptimeMillis();
        // LoginAccount is created inline because only one table uses this layout. Older databases
        // receive pasv through the guard for 91 and the color columns through the guards for 119
        // and 121.
        db.execSQL("CREATE TABLE IF NOT EXISTS LoginAccount("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT,"
                + "accountName TEXT NOT NULL,"
                + "autoLogin INTEGER,"
                + "password TEXT,"
                + "token TEXT,"
                + "lastLoginTime INTEGER,"
                + "csv TEXT,"
                + "fsv TEXT,"
                + "bsv TEXT,"
                + "sId TEXT,"
                + "pasv TEXT,"
                + "color TEXT,"
                + "pColor TEXT,"
                + "fColor TEXT,"
                + "tColor TEXT "
                + ")");
        // User is only created here; onUpgrade reaches it only through the onCreate call in the
        // block for versions below 19.
        db.execSQL("CREATE TABLE IF NOT EXISTS User("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "type TEXT,"
                + "name TEXT,"
                + "mobile TEXT,"
                + "phone TEXT,"
                + "email TEXT,"
                + "qq TEXT,"
                + "avatar TEXT,"
                + "status TEXT,"
                + "accountType INTEGER,"
                + "sId TEXT,"
                + "llTime INTEGER,"
                + "loTime INTEGER"
                + ")");
        // Helpers that take a name create structurally identical tables under different names; for
        // example MGroup and, further down, MGroupO both come from createMGroupTable.
        createMGroupTable(db, "MGroup");
        createGroupRelationTable(db, "GroupRelation");
        createMessageTable(db, "Message");
        createAttachmentTable(db, "Attachment");
        createReplyTable(db, "Reply");
        createMsgMemberTable(db, "MsgMember");
        createGroupAppRelationTable(db, "GroupAppRelation");
        createMetaDataTable(db, "MetaData");
        createIMSessionTable(db, "IMSession");
        createIMMsgTable(db, "IMMsg");
        // Message_PS and later Message_SUB reuse the Message layout, so the Message-family passes
        // in onUpgrade reach them whenever queryTablesLike reports them.
        createMessageTable(db, "Message_PS");
        // Praise uses the MsgMember column layout, which is why the steps for 38, 111 and 115 add
        // the same columns to both tables.
        createMsgMemberTable(db, "Praise");
        // Notify gets the Message layout through recreateMessageTable, which only delegates. Its
        // columns are kept in step by updateNotifyRows calls placed beside the updateMessageRows
        // calls in onUpgrade.
        recreateMessageTable(db, "Notify");
        createUnreadTable(db);
        createAttachmentTable(db, "AttachmentIm");
        createAttachmentTable(db, "AttachmentCourse");
        createCourseMessageTable(db, "CourseMessage");
        createReplyTable(db, "ReplyCourse");
        createCCourseMessageTable(db, "CCourseMessage");
        createAttachmentTable(db, "AttachmentCCourse");
        createReplyTable(db, "ReplyCCourse");
        createMessageTable(db, "Message_SUB");
        createPersonMemoInfoTable(db);
        createSysMsgTable(db);
        createWMRMsgTable(db);
        createAppTable(db);
        createMPositionTable(db);
        createDMIdsTable(db);
        createMsgTimeTable(db);
        createIMMsgTable(db, "IMMailBox");
        createChildrenTable(db);
        createAddressDateTable(db);
        createPraxisTable(db);
        createPraxisAnswerTable(db);
        createIMMsgTable(db, "IMMsgLive");
        createOnlineServerTable(db);
        createMGroupTable(db, "MGroupO");
        createReplyTable(db, "ReplyVideoMeeting");
        // The version in this log line is a literal, so it must change together with the one in
        // getInstance or the log reports the wrong schema version.
        FileLogger.logInfo("DBHelper", String.format("onCreate cost %dms, ver: %d", SystemClock.uptimeMillis() - t, 138));
    }

    /**
     * Guards are cumulative and checked in ascending order, so a database at version N runs every
     * block whose threshold is above N. For example, an upgrade from 120 runs the blocks for 121
     * through 138: tColor, iAd, elective, openAccount, ham, aboutMe and so on. New steps go at the
     * end with the new version as threshold; some steps depend on earlier ones, such as the copy
     * at 82 that needs the column added just before it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below 19 the listed tables are dropped rather than migrated, so their rows are
        // discarded.
        if (oldVersion < 19) {
            DBUtil.dropTable(db, "MGroup");
            DBUtil.dropTable(db, "GroupRelation");
            DBUtil.dropTable(db, "Message");
            DBUtil.dropTable(db, "Attachment");
            DBUtil.dropTable(db, "Reply");
            DBUtil.dropTable(db, "MsgMember");
            // Drops the remaining tables reported for 'Message' after the plain Message table
            // above, so no message table keeps its pre-19 layout.
            clearMessageTables(db);
            DBUtil.dropTable(db, "GroupAppRelation");
            DBUtil.dropTable(db, "MetaData");
            DBUtil.dropTable(db, "IMSession");
            DBUtil.dropTable(db, "Praise");
            DBUtil.dropTable(db, "Message_PS");
            // Recreates the dropped tables at the current schema and creates any other missing
            // table. The guards below still run afterwards, against tables that already have their
            // final columns.
            onCreate(db);
        }
        if (oldVersion < 20) {
            // IF NOT EXISTS makes this a no-op when the onCreate call above has already run in the
            // same upgrade.
            createAttachmentTable(db, "AttachmentIm");
        }
        if (oldVersion < 23) {
            // IMMsg is dropped, then every other table reported for 'IMMsg', and only IMMsg is
            // recreated here. IMMailBox and IMMsgLive come back through their own steps at 56 and
            // 73.
            DBUtil.dropTable(db, "IMMsg");
            clearIMMsgTables(db);
            createIMMsgTable(db, "IMMsg");
        }
        if (oldVersion < 24) {
            // Rebuilds IMSession through a copy. The copy names its columns, because TmpTable
            // already has the ham column that IMSession only gains at step 125.
            createIMSessionTable(db, "TmpTable");
            // Copying _id keeps each session's existing key. The new table's
            // UNIQUE(wuId,type,userId) also applies to the copied rows, so under SQLite's default
            // conflict handling a duplicated triple aborts the INSERT.
            String cols = "_id,userId,status,wuId,wuType,type,title,wuName,wuAvatar,count,rsId,nmId,nmc,draft,cTime,mTime,gNo";
            db.execSQL("INSERT INTO TmpTable(" + cols + ") SELECT " + cols + " FROM IMSession");
            // The old table is dropped only after the copy succeeds, and the copy is renamed into
            // its place, so IMSession ends with the TmpTable schema.
            DBUtil.dropTable(db, "IMSession");
            DBUtil.renameTable(db, "TmpTable", "IMSession");
        }
        if (oldVersion < 25) {
            createCourseMessageTable(db, "CourseMessage");
            createAttachmentTable(db, "AttachmentCourse");
        }
        if (oldVersion < 26) {
            // Adds ex to each table DBUtil.queryTablesLike reports for 'Attachment' at this point;
            // Attachment tables created in later steps already carry ex from
            // createAttachmentTable.
            updateAttachmentRows(db, "ex", "TEXT");
        }
        if (oldVersion < 27) {
            createReplyTable(db, "ReplyCourse");
        }
        if (oldVersion < 28) {
            // GroupAppRelation is dropped and recreated rather than altered, so its rows are lost
            // at this step.
            DBUtil.dropTable(db, "GroupAppRelation");
            createGroupAppRelationTable(db, "GroupAppRelation");
        }
        if (oldVersion < 29) {
            DBUtil.addColumn(db, "MGroup", "sN", "TEXT");
        }
        if (oldVersion < 32) {
            // Each new Message-family column is also added to the Notify family with the same
            // definition, because Notify was created from the same layout and must stay identical
            // to it.
            updateMessageRows(db, "tName", "TEXT");
            updateNotifyRows(db, "tName", "TEXT");
            updateMessageRows(db, "shc", "INTEGER DEFAULT 0");
            updateNotifyRows(db, "shc", "INTEGER DEFAULT 0");
        }
        if (oldVersion < 33) {
            // Backfills ls only where it is still NULL: -15 when the reply's fuId equals its
            // userId, -11 otherwise. A row with NULL fuId or userId matches neither condition,
            // because comparisons with NULL are not true in SQL, so its ls stays NULL. The
            // ContentValues is reused; the second put replaces the first value.
            ContentValues values = new ContentValues(1);
            values.put("ls", -15);
            db.update("Reply", values, "fuId=userId AND ls IS NULL", null);
            values.put("ls", -11);
            db.update("Reply", values, "fuId!=userId AND ls IS NULL", null);
        }
        if (oldVersion < 34) {
            updateAttachmentRows(db, "wTime", "INTEGER DEFAULT 0");
            createCCourseMessageTable(db, "CCourseMessage");
            createAttachmentTable(db, "AttachmentCCourse");
            createReplyTable(db, "ReplyCCourse");
        }
        if (oldVersion < 35) {
            // Deletes Unread rows whose type equals the first argument and whose gno is the number
            // of an MGroup row of type 6 or 7. The three strings bind to the three placeholders in
            // order.
            String[] args = new String[]{"_qn", "6", "7"};
            db.delete("Unread", "type=? AND gno IN (SELECT number FROM MGroup WHERE type IN (?,?))", args);
        }
        if (oldVersion < 37) {
            DBUtil.addColumn(db, "MGroup", "title", "TEXT");
            DBUtil.addColumn(db, "MGroup", "time", "TEXT");
        }
        if (oldVersion < 38) {
            DBUtil.addColumn(db, "MsgMember", "type", "TEXT");
            DBUtil.addColumn(db, "MsgMember", "uType", "TEXT");
            DBUtil.addColumn(db, "Praise", "type", "TEXT");
            DBUtil.addColumn(db, "Praise", "uType", "TEXT");
        }

        if (oldVersion < 39) {
            DBUtil.addColumn(db, "GroupRelation", "mobile", "TEXT");
        }

        if (oldVersion < 40) {
            updateMessageRows(db, "isP", "TEXT");
        }
        if (oldVersion < 41) {
            updateReplyRows(db, "nuIds", "TEXT");
        }
        if (oldVersion < 42) {
            updateMessageRows(db, "readed", "INTEGER DEFAULT 0");
            updateNotifyRows(db, "readed", "INTEGER DEFAULT 0");
            updateMessageRows(db, "rc", "INTEGER DEFAULT 0");
            updateNotifyRows(db, "rc", "INTEGER DEFAULT 0");
        }
        if (oldVersion < 43) {
            createMessageTable(db, "Message_SUB");
        }
        if (oldVersion < 44) {
            updateMessageRows(db, "gName", "TEXT");
            updateNotifyRows(db, "gName", "TEXT");
        }
        if (oldVersion < 46) {
            updateMessageRows(db, "cId", "TEXT");
            updateNotifyRows(db, "cId", "TEXT");
            updateMessageRows(db, "cName", "TEXT");
            updateNotifyRows(db, "cName", "TEXT");
            updateMessageRows(db, "revC", "INTEGER DEFAULT 0");
            updateNotifyRows(db, "revC", "INTEGER DEFAULT 0");
            updateMessageRows(db, "score", "INTEGER DEFAULT 0");
            updateNotifyRows(db, "score", "INTEGER DEFAULT 0");
            updateMessageRows(db, "iss", "INTEGER DEFAULT 0");
            updateNotifyRows(db, "iss", "INTEGER DEFAULT 0");
            updateNotifyRows(db, "isP", "TEXT");
            updateMessageRows(db, "bh", "TEXT");
            updateNotifyRows(db, "bh", "TEXT");
        }
        if (oldVersion < 47) {
            updateMessageRows(db, "smId", "TEXT");
            updateNotifyRows(db, "smId", "TEXT");
            updateMessageRows(db, "smName", "TEXT");
            updateNotifyRows(db, "smName", "TEXT");
        }

        if (oldVersion < 48) {
            createPersonMemoInfoTable(db);
        }
        if (oldVersion < 49) {
            createSysMsgTable(db);
        }
        if (oldVersion < 50) {
            createWMRMsgTable(db);
        }
        if (oldVersion < 51) {
            createMPositionTable(db);
        }
        if (oldVersion < 52) {
            createAppTable(db);
        }
        if (oldVersion < 53) {
            createDMIdsTable(db);
        }
        if (oldVersion < 54) {
            createMsgTimeTable(db);
        }
        if (oldVersion < 55) {
            DBUtil.addColumn(db, "GroupRelation", "studentNo", "TEXT");
        }
        if (oldVersion < 56) {
            createIMMsgTable(db, "IMMailBox");
        }
        if (oldVersion < 57) {
            DBUtil.addColumn(db, "MGroup", "ds", "INTEGER");
            // The new column is NULL in existing rows, so each addColumn here is followed by an
            // UPDATE that sets ds to 0 everywhere. The bound string "0" is stored as integer 0
            // because the column has INTEGER affinity in SQLite.
            db.execSQL("UPDATE MGroup SET ds=?", new Object[]{0 + ""});
            DBUtil.addColumn(db, "GroupRelation", "ds", "INTEGER");
            db.execSQL("UPDATE GroupRelation SET ds=?", new Object[]{0 + ""});
            DBUtil.addColumn(db, "GroupAppRelation", "ds", "INTEGER");
            db.execSQL("UPDATE GroupAppRelation SET ds=?", new Object[]{0 + ""});
            DBUtil.addColumn(db, "MetaData", "ds", "INTEGER");
            db.execSQL("UPDATE MetaData SET ds=?", new Object[]{0 + ""});
        }

        if (oldVersion < 59) {
            createChildrenTable(db);
        }
        if (oldVersion < 60) {
            updateMessageRows(db, "lv", "TEXT");
            updateNotifyRows(db, "lv", "TEXT");
            // Unread is a single table, so it gets lv directly rather than through a name-pattern
            // helper.
            DBUtil.addColumn(db, "Unread", "lv", "TEXT");
        }
        if (oldVersion < 61) {
            DBUtil.addColumn(db, "WMRMsg", "ts", "INTEGER");
        }
        if (oldVersion < 62) {
            createAddressDateTable(db);
        }
        if (oldVersion < 63) {
            DBUtil.addColumn(db, "App", "url", "TEXT");
        }
        if (oldVersion < 64) {
            DBUtil.addColumn(db, "MGroup", "sort", "INTEGER DEFAULT 0");
        }
        if (oldVersion < 65) {
            updateMessageRows(db, "isc", "TEXT");
        }
        if (oldVersion < 66) {
            DBUtil.addColumn(db, "MGroup", "pId", "TEXT");
        }
        if (oldVersion < 67) {
            DBUtil.addColumn(db, "GroupRelation", "age", "INTEGER DEFAULT 0");
            DBUtil.addColumn(db, "GroupRelation", "sex", "INTEGER DEFAULT 0");
            DBUtil.addColumn(db, "GroupRelation", "isStay", "INTEGER DEFAULT 0");
            DBUtil.addColumn(db, "GroupRelation", "idCard", "TEXT");
            DBUtil.addColumn(db, "Children", "bthD", "TEXT");
            DBUtil.addColumn(db, "Children", "age", "INTEGER DEFAULT 0");
            DBUtil.addColumn(db, "Children", "sex", "INTEGER DEFAULT 0");
            DBUtil.addColumn(db, "Children", "isStay", "INTEGER DEFAULT 0");
            DBUtil.addColumn(db, "Children", "idCard", "TEXT");
        }
        if (oldVersion < 68) {
            DBUtil.addColumn(db, "GroupRelation", "job", "TEXT");
        }
        if (oldVersion < 69) {
            updateMessageRows(db, "mType", "TEXT");
            updateMessageRows(db, "mJson", "TEXT");
        }
        if (oldVersion < 70) {
            createPraxisTable(db);
        }
        if (oldVersion < 71) {
            createPraxisAnswerTable(db);
        }
        if (oldVersion < 72) {
            DBUtil.addColumn(db, "MGroup", "ex", "TEXT");
        }
        if (oldVersion < 73) {
            createIMMsgTable(db, "IMMsgLive");
        }
        if (oldVersion < 74) {
            DBUtil.addColumn(db, "MGroup", "identify", "TEXT");
        }
        if (oldVersion < 75) {
            DBUtil.addColumn(db, "GroupRelation", "heH", "INTEGER DEFAULT 0");
            DBUtil.addColumn(db, "GroupRelation", "wh", "INTEGER DEFAULT 0");
            DBUtil.addColumn(db, "GroupRelation", "shS", "INTEGER DEFAULT 0");
        }
        if (oldVersion < 76) {
            updateIMMRows(db, "ex", "TEXT");
            updateIMMRows(db, "mJson", "TEXT");
        }
        if (oldVersion < 78) {
            DBUtil.addColumn(db, "MGroup", "oType", "TEXT");
            // OnlineServer is first created here for upgraded databases; onCreate creates it on
            // fresh installs.
            createOnlineServerTable(db);
        }
        if (oldVersion < 79) {
            DBUtil.addColumn(db, "App", "isF", "INTEGER DEFAULT 1");
        }
        if (oldVersion < 80) {
            String msgId = "-";
            // Removes WMRMsg rows whose msgId matches the LIKE pattern that
            // ContentQueries.toLikeArgument builds from "-". The pattern is passed as a bound
            // argument, not spliced into the SQL.
            db.delete("WMRMsg", "msgId LIKE ?", new String[]{ContentQueries.toLikeArgument(msgId)});
        }
        if (oldVersion < 81) {
            DBUtil.addColumn(db, "Praxis", "fromU", "TEXT");
            DBUtil.addColumn(db, "Praxis", "TYPE", "TEXT");
            DBUtil.addColumn(db, "Praxis", "DIFF", "TEXT");
        }
        if (oldVersion < 82) {
            updateMessageRows(db, "nScore", "TEXT");
            // Copies each row's score into the nScore column added on the previous line, in every
            // table reported for 'Message'. The two calls must stay in this order because the copy
            // needs the column to exist.
            updateMessageColumn(db, "nScore", "score");
        }
        if (oldVersion < 83) {
            updateMessageRows(db, "cCount", "INTEGER DEFAULT 0");
            updateMessageRows(db, "hC", "TEXT");
        }
        if (oldVersion < 85) {
            updateAttachmentRows(db, "desc", "TEXT");
            // Sets mTime to 0 in rows of type "1071" in every table getTableNames returns.
            // getTableNames returns null when it finds none, and the guard then skips the loop.
            ArrayList<String> tableNames = getTableNames(db);
            if (tableNames != null && !tableNames.isEmpty()) {
                ContentValues values = new ContentValues(1);
                values.put("mTime", 0);
                for (String name : tableNames) {
                    String whereClause = "type=?";
                    String[] selectionArgs = new String[]{"1071"};
                    db.update(name, values, whereClause, selectionArgs);
                }
            }
        }
        if (oldVersion < 86) {
            DBUtil.addColumn(db, "GroupRelation", "py", "TEXT");
        }

        if (oldVersion < 87) {
            DBUtil.addColumn(db, "GroupAppRelation", "rcm", "TEXT");
            updateMessageRows(db, "rcm", "TEXT");
        }

        if (oldVersion < 88) {
            DBUtil.addColumn(db, "Praxis", "cName", "TEXT");
        }
        if (oldVersion < 89) {
            DBUtil.addColumn(db, "MGroup", "qCode", "TEXT");
        }
        if (oldVersion < 90) {
            DBUtil.addColumn(db, "GroupRelation", "cJson", "TEXT");
        }

        if (oldVersion < 91) {
            DBUtil.addColumn(db, "LoginAccount", "pasv", "TEXT");
        }

        if (oldVersion < 92) {
            DBUtil.addColumn(db, "App", "pId", "TEXT");
        }

        if (oldVersion < 93) {
            updateMessageRows(db, "clientId", "TEXT");
        }
        if (oldVersion < 94) {
            DBUtil.addColumn(db, "GroupRelation", "iHteacher", "TEXT");
        }
        if (oldVersion < 95) {
            DBUtil.addColumn(db, "App", "json", "TEXT");
        }

        if (oldVersion < 96) {
            ArrayList<String> tableNames = getTableNames(db);
            if (tableNames != null && !tableNames.isEmpty()) {
                for (String name : tableNames) {
                    String whereClause = "type=?";
                    String[] selectionArgs = new String[]{"1005"};
                    // Deletes rows whose type is "1005" from every table getTableNames returns.
                    db.delete(name, whereClause, selectionArgs);
                }
            }
        }
        if (oldVersion < 97) {
            DBUtil.addColumn(db, "App", "desc", "TEXT");
        }
        if (oldVersion < 98) {
            String columnName = "bh";
            String columnDef = "TEXT";
            updateIMMRows(db, columnName, columnDef);
        }
        if (oldVersion < 99) {
            // Overwrites the stored password of every LoginAccount row with an empty string; there
            // is no WHERE clause, so all accounts are affected.
            db.execSQL("UPDATE LoginAccount SET password=''");
        }
        if (oldVersion < 100) {
            String tableName = "Praise";
            String columns = "mId,userId";

            // 重复点赞数据清理
            String sql = "DELETE FROM " + tableName + " WHERE _id NOT IN (SELECT MIN(_id) FROM %s GROUP BY %s)";
            // Keeps only the row with the smallest _id for each (mId,userId) pair; for example,
            // rows with _id 3, 7 and 9 sharing a pair leave only 3. The table name is both
            // concatenated into the DELETE and formatted into the subquery through %s.
            sql = String.format(sql, tableName, columns);
            db.execSQL(sql);

            tableName = "MGroup";
            columns = "gId,userId";

            // 重复的群组数据清理
            sql = "DELETE FROM " + tableName + " WHERE _id NOT IN (SELECT MIN(_id) FROM %s GROUP BY %s)";
            sql = String.format(sql, tableName, columns);
            // Same minimum-_id rule for MGroup, grouped by (gId,userId).
            db.execSQL(sql);

            tableName = "GroupAppRelation";
            columns = "aId,userId";

            // 重复的群组功能数据清理
            sql = "DELETE FROM " + tableName + " WHERE _id NOT IN (SELECT MIN(_id) FROM %s GROUP BY %s)";
            sql = String.format(sql, tableName, columns);
            // Same rule for GroupAppRelation, grouped by (aId,userId).
            db.execSQL(sql);

            tableName = "App";
            columns = "appId,userId";

            // 重复的功能数据清理
            sql = "DELETE FROM " + tableName + " WHERE _id NOT IN (SELECT MIN(_id) FROM %s GROUP BY %s)";
            sql = String.format(sql, tableName, columns);
            // Same rule for App, grouped by (appId,userId).
            db.execSQL(sql);

            columns = "msgId,userId";
            // Applies the (msgId,userId) rule once per table the cursor reports for 'Message'. The
            // cursor is closed in finally even when a DELETE throws.
            Cursor cursor = DBUtil.queryTablesLike(db, "Message");
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            tableName = cursor.getString(0);

                            // 重复的消息数据清理
                            sql = "DELETE FROM " + tableName + " WHERE _id NOT IN (SELECT MIN(_id) FROM %s GROUP BY %s)";
                            sql = String.format(sql, tableName, columns);
                            db.execSQL(sql);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (oldVersion < 101) {
            String columnName = "isTop";
            String columnDef = "INTEGER DEFAULT 0";
            updateMessageRows(db, columnName, columnDef);
            updateMessageRows(db, "topTime", "TEXT");
            updateMessageRows(db, "topType", "TEXT");
        }

        if (oldVersion < 102) {
            DBUtil.addColumn(db, "App", "info", "TEXT");
        }
        if (oldVersion < 103) {
            DBUtil.addColumn(db, "GroupRelation", "uJson", "TEXT");
        }
        if (oldVersion < 104) {
            DBUtil.addColumn(db, "MGroup", "vType", "TEXT");
        }

        if (oldVersion < 105) {
            DBUtil.addColumn(db, "MPosition", "range", "TEXT");
        }
        if (oldVersion < 106) {
            DBUtil.addColumn(db, "App", "title", "TEXT");
        }
        if (oldVersion < 107) {
            DBUtil.addColumn(db, "App", "qUrl", "TEXT");
            DBUtil.addColumn(db, "App", "rUrl", "TEXT");
        }
        if (oldVersion < 108) {
            // OGroup exists only between versions 108 and 110: it is created here and dropped in
            // the block for 110, where MGroupO takes its place.
            createMGroupTable(db, "OGroup");
        }

        if (oldVersion < 109) {
            String columnName = "isTop";
            String columnDef = "INTEGER DEFAULT 0";
            // updateMGroupRows reaches only the MGroup tables that exist at this point. MGroupO,
            // created in the block for 110, gets isTop and the later flags directly from
            // createMGroupTable.
            updateMGroupRows(db, columnName, columnDef);
        }
        if (oldVersion < 110) {
            updateMGroupRows(db, "isChat", "INTEGER");
            updateMGroupRows(db, "isNew", "INTEGER");
            updateMGroupRows(db, "isReview", "INTEGER");
            updateMGroupRows(db, "isInvite", "INTEGER");
            updateMGroupRows(db, "isAddressList", "INTEGER");
            updateMGroupRows(db, "isOpen", "INTEGER");
            updateMGroupRows(db, "isAudit", "INTEGER");
            // OGroup is dropped before MGroupO is created. createMGroupTable already lists isChat
            // through isAudit, so MGroupO needs no addColumn for them.
            DBUtil.dropTable(db, "OGroup");
            createMGroupTable(db, "MGroupO");
        }
        if (oldVersion < 111) {
            DBUtil.addColumn(db, "MsgMember", "value", "TEXT");
            DBUtil.addColumn(db, "Praise", "value", "TEXT");
        }

        if (oldVersion < 112) {
            String tableName = "Praise";
            String columns = "mId,userId";

            // 重复点赞数据清理
            String sql = "DELETE FROM " + tableName + " WHERE _id NOT IN (SELECT MIN(_id) FROM %s GROUP BY %s)";
            sql = String.format(sql, tableName, columns);
            db.execSQL(sql);
            // After the Praise cleanup, mTime is reset to 0 in every row of every table
            // getTableNames returns: with a null where clause and null args, db.update touches all
            // rows.
            ArrayList<String> tableNames = getTableNames(db);
            if (tableNames != null && !tableNames.isEmpty()) {
                ContentValues values = new ContentValues(1);
                values.put("mTime", 0);
                for (String name : tableNames) {
                    String whereClause = null;
                    String[] selectionArgs = null;
                    db.update(name, values, whereClause, selectionArgs);
                }
            }
        }

        if (oldVersion < 113) {
            String columnName = "isOver";
            String columnDef = "INTEGER";
            updateMGroupRows(db, columnName, columnDef);
        }
        if (oldVersion < 114) {
            updateMessageRows(db, "re", "TEXT");
        }

        if (oldVersion < 115) {
            DBUtil.addColumn(db, "MsgMember", "gN", "TEXT");
            DBUtil.addColumn(db, "Praise", "gN", "TEXT");
        }

        if (oldVersion < 116) {
            String columnName = "isMN";
            String columnDef = "INTEGER";
            updateMGroupRows(db, columnName, columnDef);
        }
        if (oldVersion < 117) {
            updateMessageRows(db, "mainDisplay", "TEXT");
            updateMessageRows(db, "parentType", "TEXT");
        }
        if (oldVersion < 118) {
            DBUtil.addColumn(db, "GroupRelation", "qrcode", "TEXT");
        }
        if (oldVersion < 119) {
            DBUtil.addColumn(db, "LoginAccount", "color", "TEXT");
            DBUtil.addColumn(db, "LoginAccount", "fColor", "TEXT");
            DBUtil.addColumn(db, "LoginAccount", "pColor", "TEXT");
        }
        if (oldVersion < 120) {
            String columnName = "nId";
            String columnDef = "TEXT";
            updateMGroupRows(db, columnName, columnDef);
        }
        if (oldVersion < 121) {
            DBUtil.addColumn(db, "LoginAccount", "tColor", "TEXT");
        }
        if (oldVersion < 122) {
            DBUtil.addColumn(db, "GroupAppRelation", "iAd", "INTEGER DEFAULT 0");
        }

        if (oldVersion < 123) {
            DBUtil.addColumn(db, "MGroup", "elective", "TEXT");
        }
        if (oldVersion < 124) {
            DBUtil.addColumn(db, "GroupRelation", "openAccount", "INTEGER");
        }
        if (oldVersion < 125) {
            DBUtil.addColumn(db, "IMSession", "ham", "INTEGER");
        }
        if (oldVersion < 126) {
            Cursor c = DBUtil.queryTablesLike(db, "IMMsg");
            // Adds aboutMe to each table reported for 'IMMsg', one addColumn per cursor row.
            while (c.moveToNext()) {
                String tableName = c.getString(0);
                DBUtil.addColumn(db, tableName, "aboutMe", "INTEGER");
            }
        }
        if (oldVersion < 127) {
            updateMessageRows(db, "cardType", "TEXT");
            updateMessageRows(db, "action", "TEXT");
        }

        if (oldVersion < 128) {
            DBUtil.addColumn(db, "App", "app_ca_name", "TEXT");
        }
        if (oldVersion < 129) {
            DBUtil.addColumn(db, "App", "app_ca_sort", "INTEGER");
        }
        if (oldVersion < 130) {
            DBUtil.addColumn(db, "GroupAppRelation", "count", "INTEGER DEFAULT -1");
        }

        if (oldVersion < 131) {
            DBUtil.addColumn(db, "MGroup", "is_stu_new", "INTEGER");
        }
        if (oldVersion < 132) {
            updateMessageRows(db, "isInterface", "INTEGER DEFAULT 0");
        }
        if (oldVersion < 133) {
            DBUtil.addColumn(db, "MGroup", "is_withdraw", "INTEGER");
        }
        if (oldVersion < 134) {
            DBUtil.addColumn(db, "MGroup", "is_show_app", "INTEGER");
        }

        if (oldVersion < 135) {
            DBUtil.addColumn(db, "Unread", "mType", "TEXT");
        }
        if (oldVersion < 136) {
            DBUtil.addColumn(db, "MsgMember", "es", "TEXT");
        }
        if (oldVersion < 137) {
            DBUtil.addColumn(db, "SysMsg", "type", "TEXT");
            DBUtil.addColumn(db, "SysMsg", "mt", "TEXT");
            DBUtil.addColumn(db, "SysMsg", "fu", "TEXT");
        }
        if (oldVersion < 138) {
            // Latest step, matching version 138 in getInstance; the next version bump adds its
            // block after this one.
            createReplyTable(db, "ReplyVideoMeeting");
        }
    }

    /**
     * Shared layout for Message, Message_PS, Message_SUB and Notify. msgTable is formatted in as
     * %1$s, so it must be a plain table identifier. Any column added to the Message family in
     * onUpgrade must be listed here too.
     */
    public static void createMessageTable(SQLiteDatabase db, String msgTable) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "msgId TEXT NOT NULL,"
                + "pMsgId TEXT,"
                + "gNo TEXT,"
                + "type TEXT,"
                + "cTime TEXT NOT NULL,"
                + "mTime TEXT,"
                + "status TEXT,"
                + "ls INTEGER,"
                + "fuId TEXT,"
                + "refId TEXT,"
                + "fun TEXT,"
                + "fua TEXT,"
                + "fcId TEXT,"
                + "content TEXT,"
                + "title TEXT,"
                + "cc INTEGER,"
                + "lc INTEGER,"
                + "ex TEXT,"
                + "nuIds TEXT,"
                + "tags TEXT,"
                + "et TEXT,"
                + "tName TEXT,"
                + "shc INTEGER DEFAULT 0,"
                + "isP TEXT,"
                + "readed INTEGER DEFAULT 0,"
                + "rc INTEGER DEFAULT 0,"
                + "gName TEXT,"
                + "cId TEXT,"
                + "cName TEXT,"
                + "revC INTEGER DEFAULT 0,"
                + "iss INTEGER DEFAULT 0,"
                + "bh TEXT,"
                + "smId TEXT,"
                + "smName TEXT,"
                + "lv TEXT,"
                + "isc TEXT,"
                + "mType TEXT,"
                + "mJson TEXT,"
                + "nScore TEXT,"
                + "cCount INTEGER DEFAULT 0,"
                + "hC TEXT,"
                + "rcm TEXT,"
                + "clientId TEXT,"
                + "isTop INTEGER DEFAULT 0,"
                + "topTime TEXT,"
                + "topType TEXT,"
                + "re TEXT,"
                + "mainDisplay TEXT,"
                + "parentType TEXT,"
                + "cardType TEXT,"
                + "action TEXT, "
                + "isInterface INTEGER DEFAULT 0"
                + ")", msgTable));
        // The msgId index is created for each table built from this layout, right after the table
        // itself.
        DBUtil.createIndex(db, msgTable, "msgId");
    }

    /**
     * Delegates to createMessageTable without dropping first, so on an existing table it changes
     * nothing because of IF NOT EXISTS.
     */
    public static void recreateMessageTable(SQLiteDatabase db, String msgTable) {
        createMessageTable(db, msgTable);
    }

    /**
     * Adds a column to every table whose name matches "Message".
     */
    public static void updateMessageRows(SQLiteDatabase db, String columnName, String columnDef) {
        // Column 0 of each cursor row holds a table name, and each name gets one addColumn call. A
        // null cursor or zero rows leaves the database unchanged, and the cursor is closed in
        // finally even when addColumn throws.
        Cursor c = DBUtil.queryTablesLike(db, "Message");
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        DBUtil.addColumn(db, c.getString(0), columnName, columnDef);
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * Runs an unconditional UPDATE per reported table, setting the column named by cloumnTo to the
     * value of columnFrom in every row. Both names are spliced into the SQL text, so each must
     * name a column present in every reported table, or the statement fails.
     */
    public static void updateMessageColumn(SQLiteDatabase db, String cloumnTo, String columnFrom) {
        Cursor c = DBUtil.queryTablesLike(db, "Message");
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String sql = " UPDATE " + c.getString(0) + " SET " + cloumnTo + " = " + columnFrom;
                        db.execSQL(sql);
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * Same loop as updateMessageRows, but over the tables reported for 'Notify'. onUpgrade calls
     * the two in pairs so both families keep one schema.
     */
    public static void updateNotifyRows(SQLiteDatabase db, String columnName, String columnDef) {
        Cursor c = DBUtil.queryTablesLike(db, "Notify");
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        DBUtil.addColumn(db, c.getString(0), columnName, columnDef);
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * 群组成员关系表
     * (GroupRelation)
     */
    private static void createGroupRelationTable(SQLiteDatabase db, String tableName) {
        // GroupRelation layout. ds, studentNo, age and the other columns that onUpgrade adds to
        // old databases are already listed here for fresh installs.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "rId TEXT NOT NULL,"
                + "pId TEXT NOT NULL,"
                + "gNo TEXT NOT NULL,"
                + "status TEXT,"
                + "ds INTEGER,"
                + "name TEXT,"
                + "avatar TEXT,"
                + "type TEXT,"
                + "cTime TEXT,"
                + "lTime TEXT,"
                + "userType TEXT,"
                + "birth TEXT,"
                + "parentId TEXT,"
                + "mobile TEXT,"
                + "studentNo TEXT,"
                + "age INTEGER DEFAULT 0,"
                + "sex INTEGER DEFAULT 0,"
                + "isStay INTEGER DEFAULT 0,"
                + "idCard TEXT,"
                + "job TEXT,"
                + "heH INTEGER DEFAULT 0,"
                + "wh INTEGER DEFAULT 0,"
                + "shS INTEGER DEFAULT 0,"
                + "py TEXT,"
                + "cJson TEXT,"
                + "iHteacher TEXT,"
                + "uJson TEXT,"
                + "qrcode TEXT,"
                + "openAccount INTEGER DEFAULT 0"
                + ")", tableName));
    }

    /**
     * 孩子表
     * (Children)
     */
    private static void createChildrenTable(SQLiteDatabase db) {
        // Created at 59 on upgraded databases; bthD through idCard are added separately in the
        // block for 67 and are already present here.
        db.execSQL("CREATE TABLE IF NOT EXISTS Children("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "chId TEXT NOT NULL,"
                + "userId TEXT NOT NULL,"
                + "type TEXT,"
                + "name TEXT,"
                + "mobile TEXT,"
                + "avatar TEXT,"
                + "status TEXT,"
                + "cTime TEXT,"
                + "lTime TEXT,"
                + "bthD TEXT,"
                + "age INTEGER DEFAULT 0,"
                + "sex INTEGER DEFAULT 0,"
                + "isStay INTEGER DEFAULT 0,"
                + "idCard TEXT"
                + ")");
    }


    /**
     * Shared by MGroup and MGroupO. Columns that onUpgrade adds through DBUtil.addColumn or
     * updateMGroupRows are listed here, so both paths end with the same columns.
     */
    private static void createMGroupTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "gId TEXT NOT NULL,"
                + "number TEXT NOT NULL,"
                + "name TEXT,"
                + "py TEXT,"
                + "type TEXT,"
                + "oType TEXT,"
                + "desc TEXT,"
                + "count INTEGER,"
                + "status TEXT,"
                + "cTime TEXT,"
                + "lTime TEXT,"
                + "ds INTEGER,"
                + "campus TEXT,"
                + "year TEXT,"
                + "logo TEXT,"
                + "sN TEXT,"
                + "title TEXT,"
                + "time TEXT,"
                + "sort INTEGER DEFAULT 0,"
                + "pId TEXT,"
                + "ex TEXT,"
                + "identify TEXT,"
                + "qCode TEXT,"
                + "vType TEXT,"
                + "isTop INTEGER,"
                + "isOpen INTEGER,"
                + "isChat INTEGER,"
                + "isNew INTEGER,"
                + "isReview INTEGER,"
                + "isInvite INTEGER,"
                + "isAddressList INTEGER,"
                + "isAudit INTEGER,"
                + "isOver INTEGER,"
                + "isMN INTEGER,"
                + "nId TEXT,"
                + "elective TEXT,"
                + "is_stu_new INTEGER,"
                + "is_withdraw INTEGER,"
                + "is_show_app INTEGER "
                + ")", tableName));
    }

    /**
     * GroupAppRelation layout. count defaults to -1 here and in the addColumn step for 130, unlike
     * the other counters, which default to 0.
     */
    private static void createGroupAppRelationTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "aId TEXT NOT NULL,"
                + "gId TEXT NOT NULL,"
                + "userId TEXT NOT NULL,"
                + "sort INTEGER,"
                + "status TEXT,"
                + "dm INTEGER,"
                + "hc TEXT,"
                + "ds INTEGER,"
                + "type TEXT,"
                + "name TEXT,"
                + "ct TEXT,"
                + "lt TEXT,"
                + "logo TEXT,"
                + "npIc TEXT,"
                + "mnIc TEXT,"
                + "mpIc TEXT,"
                + "rcm TEXT,"
                + "iAd INTEGER DEFAULT 0,"
                + "count INTEGER DEFAULT -1"
                + ")", tableName));
    }

    /**
     * Shared by MsgMember and Praise; Praise rows are deduplicated on (mId,userId) in the steps
     * for 100 and 112.
     */
    public static void createMsgMemberTable(SQLiteDatabase db,String tableName){
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "mId TEXT NOT NULL,"
                + "msgId TEXT,"
                + "refId TEXT,"
                + "muId TEXT,"
                + "name TEXT,"
                + "avatar TEXT,"
                + "status TEXT,"
                + "pr INTEGER DEFAULT 0,"
                + "fw INTEGER DEFAULT 0,"
                + "cTime TEXT,"
                + "mTime TEXT,"
                + "type TEXT,"
                + "uType TEXT,"
                + "value TEXT,"
                + "gN TEXT,"
                + "es TEXT"
                + ")",tableName));
    }

    /**
     * Shared by Attachment, AttachmentIm, AttachmentCourse and AttachmentCCourse; the parameter
     * img is only the table name formatted into the statement.
     */
    public static void createAttachmentTable(SQLiteDatabase db, String img) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "aId TEXT,"
                + "msgId TEXT,"
                + "type TEXT,"
                + "cTime TEXT,"
                + "lUri TEXT,"
                + "rUri TEXT,"
                + "name TEXT,"
                + "size TEXT,"
                + "status TEXT,"
                + "ls INTEGER,"
                + "dr INTEGER,"
                + "mTime TEXT,"
                + "hasO TEXT,"
                + "rm TEXT,"
                + "ex TEXT,"
                + "wTime INTEGER DEFAULT 0,"
                + "desc TEXT"
                + ")", img));
    }

    /**
     * Shared by Reply, ReplyCourse, ReplyCCourse and ReplyVideoMeeting; ls is the column that the
     * step for 33 backfills in Reply.
     */
    public static void createReplyTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "rId TEXT NOT NULL,"
                + "mId TEXT,"
                + "gNo TEXT,"
                + "fuId TEXT,"
                + "fun TEXT,"
                + "fua TEXT,"
                + "content TEXT,"
                + "cTime TEXT,"
                + "mTime TEXT,"
                + "ls INTEGER,"
                + "status TEXT,"
                + "refId TEXT,"
                + "fcId TEXT,"
                + "tuId TEXT,"
                + "tuName TEXT,"
                + "tuAvatar TEXT,"
                + "nuIds TEXT"
                + ")", tableName));
    }

    /**
     * Drops every table the cursor reports for 'Message'. Only the pre-19 path in onUpgrade calls
     * it, and onCreate rebuilds the tables right after.
     */
    public static void clearMessageTables(SQLiteDatabase db) {
        Cursor c = DBUtil.queryTablesLike(db, "Message");
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        DBUtil.dropTable(db, c.getString(0));
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * 即时消息表
     */
    public static void createIMMsgTable(SQLiteDatabase db, String tableName) {
        // Shared by IMMsg, IMMailBox and IMMsgLive. aboutMe is part of the fresh layout and
        // reaches older databases through the step for 126.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "msgId TEXT NOT NULL,"
                + "refId TEXT,"
                + "cId TEXT,"
                + "sId TEXT,"
                + "ls INTEGER,"
                + "ss INTEGER,"
                + "status TEXT,"
                + "lTime TEXT,"
                + "rTime TEXT,"
                + "mType TEXT,"
                + "fuId TEXT,"
                + "fut TEXT,"
                + "fun TEXT,"
                + "fua TEXT,"
                + "fcId TEXT,"
                + "type TEXT,"
                + "content TEXT,"
                + "nuIds TEXT,"
                + "sType TEXT,"
                + "gno TEXT,"
                + "ex TEXT,"
                + "mJson TEXT,"
                + "bh TEXT,"
                + "aboutMe INTEGER"
                + ")", tableName));
        // Indexes on msgId and rTime are created with every table built from this layout.
        DBUtil.createIndex(db, tableName, "msgId");
        DBUtil.createIndex(db, tableName, "rTime");
    }

    /**
     * Drops every table reported for 'IMMsg'. In the step for 23 it runs after IMMsg itself has
     * been dropped, and only IMMsg is recreated afterwards.
     */
    public static void clearIMMsgTables(SQLiteDatabase db) {
        Cursor c = DBUtil.queryTablesLike(db, "IMMsg");
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        DBUtil.dropTable(db, c.getString(0));
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * 迁移DB做操作的时候可能会使用
     */
    public static void updateAttachmentRows(SQLiteDatabase db, String cloumnTo, String cloumnDefault) {
        // Adds the column to every table reported for 'Attachment'; a null cursor or no match
        // leaves the database unchanged, and the cursor is always closed.
        Cursor c = DBUtil.queryTablesLike(db, "Attachment");
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        DBUtil.addColumn(db, c.getString(0), cloumnTo, cloumnDefault);
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * Adds the column to every table reported for 'Reply'; used for nuIds at 41, and
     * createReplyTable already lists nuIds for fresh tables.
     */
    public static void updateReplyRows(SQLiteDatabase db, String cloumnTo, String cloumnDefault) {
        Cursor c = DBUtil.queryTablesLike(db, "Reply");
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        DBUtil.addColumn(db, c.getString(0), cloumnTo, cloumnDefault);
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * Adds the column to every table reported for 'MGroup' that exists when it is called.
     */
    public static void updateMGroupRows(SQLiteDatabase db, String cloumnTo, String cloumnDefault) {
        Cursor c = DBUtil.queryTablesLike(db, "MGroup");
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        DBUtil.addColumn(db, c.getString(0), cloumnTo, cloumnDefault);
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    public static void updateIMMRows(SQLiteDatabase db, String cloumnTo, String cloumnDefault) {
        // Passes the shorter 'IMM' to DBUtil.queryTablesLike instead of 'IMMsg', and adds the
        // column to each table reported.
        Cursor c = DBUtil.queryTablesLike(db, "IMM");
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        DBUtil.addColumn(db, c.getString(0), cloumnTo, cloumnDefault);
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * Single Unread table with no name parameter. The step for 35 deletes from it by type and gno;
     * lv and mType reach older databases at 60 and 135.
     */
    public static void createUnreadTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Unread("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "msgId TEXT NOT NULL,"
                + "refId TEXT,"
                + "type TEXT,"
                + "et TEXT,"
                + "st INTEGER,"
                + "gno TEXT,"
                + "e1 TEXT,"
                + "e2 TEXT,"
                + "lv TEXT,"
                + "mType TEXT"
                + ")");
    }

    /**
     * 课程消息表
     */
    public static void createCourseMessageTable(SQLiteDatabase db, String table) {
        // Course message layout with msgId indexed; created at 25 on upgraded databases.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "msgId TEXT NOT NULL,"
                + "type INTEGER DEFAULT 0,"
                + "fuId TEXT,"
                + "fun TEXT,"
                + "content TEXT,"
                + "status TEXT,"
                + "cTime TEXT,"
                + "mTime TEXT,"
                + "gId TEXT,"
                + "name TEXT,"
                + "sN TEXT,"
                + "gradeId TEXT,"
                + "suId TEXT,"
                + "vId TEXT,"
                + "cId TEXT,"
                + "score INTEGER,"
                + "lC INTEGER DEFAULT 0,"
                + "coC INTEGER DEFAULT 0,"
                + "revC INTEGER DEFAULT 0,"
                + "repC INTEGER DEFAULT 0,"
                + "isc INTEGER DEFAULT 0,"
                + "iss INTEGER DEFAULT 0,"
                + "isl INTEGER DEFAULT 0"
                + ")", table));
        DBUtil.createIndex(db, table, "msgId");
    }

    /**
     * Same columns as createCourseMessageTable plus ia and tScore; used for CCourseMessage, which
     * is created at 34 on upgraded databases.
     */
    public static void createCCourseMessageTable(SQLiteDatabase db, String table) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "msgId TEXT NOT NULL,"
                + "type INTEGER DEFAULT 0,"
                + "fuId TEXT,"
                + "fun TEXT,"
                + "content TEXT,"
                + "status TEXT,"
                + "cTime TEXT,"
                + "mTime TEXT,"
                + "gId TEXT,"
                + "name TEXT,"
                + "sN TEXT,"
                + "gradeId TEXT,"
                + "suId TEXT,"
                + "vId TEXT,"
                + "cId TEXT,"
                + "score INTEGER,"
                + "lC INTEGER DEFAULT 0,"
                + "coC INTEGER DEFAULT 0,"
                + "revC INTEGER DEFAULT 0,"
                + "repC INTEGER DEFAULT 0,"
                + "isc INTEGER DEFAULT 0,"
                + "iss INTEGER DEFAULT 0,"
                + "isl INTEGER DEFAULT 0,"
                + "ia INTEGER DEFAULT 0,"
                + "tScore INTEGER DEFAULT 0"
                + ")", table));
        DBUtil.createIndex(db, table, "msgId");
    }

    /**
     * Memo names keyed by personId per userId; created at 48 on upgraded databases.
     */
    private static void createPersonMemoInfoTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS PersonMemoInfo("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "personId TEXT NOT NULL,"
                + "name TEXT,"
                + "userId TEXT NOT NULL"
                + ")");
    }

    /**
     * type, mt and fu are in the fresh layout and are added to older databases at 137; msgId is
     * indexed after creation.
     */
    public static void createSysMsgTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS SysMsg("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "msgId TEXT NOT NULL,"
                + "title TEXT,"
                + "content TEXT,"
                + "ex TEXT,"
                + "gNO TEXT,"
                + "status TEXT,"
                + "iAction TEXT,"
                + "sTime TEXT,"
                + "eTime TEXT,"
                + "cTime TEXT,"
                + "modifyTime TEXT,"
                + "type TEXT,"
                + "mt TEXT,"
                + "fu TEXT "
                + ")");
        DBUtil.createIndex(db, "SysMsg", "msgId");
    }

    /**
     * Used for MetaData. ds was added to existing databases at 57 and set to 0 in every row there.
     */
    private static void createMetaDataTable(SQLiteDatabase db, String table) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "mId TEXT NOT NULL,"
                + "mT TEXT,"
                + "ex TEXT,"
                + "ds INTEGER,"
                + "cId TEXT NOT NULL,"
                + "status TEXT,"
                + "key TEXT,"
                + "obj TEXT,"
                + "cTime TEXT,"
                + "lTime TEXT"
                + ")", table));
    }

    /**
     * ts reaches older databases at 61, and the step for 80 deletes rows by msgId pattern.
     */
    public static void createWMRMsgTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS WMRMsg("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "msgId TEXT,"
                + "gNo TEXT,"
                + "ts INTEGER"
                + ")");
    }

    /**
     * Shared by IMSession and the TmpTable used to rebuild it at step 24. Under SQLite's default
     * conflict handling, the table-level UNIQUE(wuId,type,userId) rejects a second row with the
     * same triple.
     */
    public static void createIMSessionTable(SQLiteDatabase db, String table) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "status TEXT,"
                + "wuId TEXT NOT NULL,"
                + "wuType TEXT,"
                + "type TEXT,"
                + "title TEXT,"
                + "wuName TEXT,"
                + "wuAvatar TEXT,"
                + "count INTEGER,"
                + "rsId TEXT,"
                + "nmId TEXT,"
                + "nmc TEXT,"
                + "draft TEXT,"
                + "cTime INTEGER,"
                + "mTime INTEGER,"
                + "gNo TEXT,"
                + "ham INTEGER,"
                + "UNIQUE(wuId,type,userId)"
                + ")", table));
    }

    /**
     * App layout. isF has a default but no declared type here, so SQLite gives it no type affinity
     * on fresh installs, while older databases get INTEGER DEFAULT 1 from the step for 79. Rows
     * are deduplicated on (appId,userId) at 100.
     */
    private static void createAppTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS App("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "appId TEXT NOT NULL,"
                + "userId TEXT NOT NULL,"
                + "sort INTEGER,"
                + "status TEXT,"
                + "type TEXT,"
                + "name TEXT,"
                + "lt INTEGER,"
                + "logo TEXT,"
                + "npIc TEXT,"
                + "mnIc TEXT,"
                + "mpIc TEXT,"
                + "url TEXT,"
                + "isF DEFAULT 1,"
                + "pId TEXT,"
                + "json TEXT,"
                + "desc TEXT,"
                + "info TEXT,"
                + "title TEXT,"
                + "qUrl TEXT,"
                + "rUrl TEXT,"
                + "app_ca_name TEXT,"
                + "app_ca_sort INTEGER"
                + ")");
    }

    /**
     * range is in the fresh layout and is added to older databases at 105.
     */
    public static void createMPositionTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS MPosition("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "msgId TEXT,"
                + "pId TEXT,"
                + "status TEXT,"
                + "name TEXT,"
                + "lon TEXT,"
                + "lat TEXT,"
                + "pType TEXT,"
                + "cTime TEXT,"
                + "range TEXT"
                + ")");
    }

    /**
     * Created at 53 on upgraded databases; msgId and userId are required.
     */
    private static void createDMIdsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS DMIds("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "msgId TEXT NOT NULL,"
                + "userId TEXT NOT NULL,"
                + "gNo TEXT"
                + ")");
    }

    /**
     * Created at 54 on upgraded databases; timestamp defaults to 0.
     */
    private static void createMsgTimeTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS MsgTime("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "timeId TEXT NOT NULL,"
                + "msgId TEXT NOT NULL,"
                + "userId TEXT NOT NULL,"
                + "type TEXT,"
                + "title TEXT,"
                + "time TEXT,"
                + "timestamp INTEGER DEFAULT 0,"
                + "cT TEXT,"
                + "status TEXT,"
                + "mT TEXT"
                + ")");
    }

    /**
     * Created together with the oType column in the block for 78.
     */
    private static void createOnlineServerTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS OnlineServer("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "oId TEXT NOT NULL,"
                + "userId TEXT NOT NULL,"
                + "name TEXT,"
                + "avatar TEXT,"
                + "type TEXT,"
                + "status TEXT,"
                + "mobile TEXT,"
                + "cTime TEXT,"
                + "lTime TEXT"
                + ")");
    }

    /**
     * Created at 62 on upgraded databases; rId, userId, aId and mId are all required.
     */
    private static void createAddressDateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS AddressDate("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "rId TEXT NOT NULL,"
                + "userId TEXT NOT NULL,"
                + "aId TEXT NOT NULL,"
                + "mId TEXT NOT NULL,"
                + "status TEXT,"
                + "address TEXT,"
                + "sT TEXT,"
                + "eT TEXT"
                + ")");
    }

    /**
     * TYPE and DIFF match the addColumn calls at 81; SQLite column names are case-insensitive, so
     * queries may use either case.
     */
    private static void createPraxisTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Praxis("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "qId TEXT NOT NULL,"
                + "userId TEXT NOT NULL,"
                + "cId TEXT NOT NULL,"
                + "status TEXT,"
                + "content TEXT,"
                + "fromU TEXT,"
                + "TYPE TEXT,"
                + "DIFF TEXT,"
                + "cName TEXT"
                + ")");
    }

    /**
     * Created at 71 on upgraded databases; msgId and userId are required.
     */
    private static void createPraxisAnswerTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS PraxisAnswer("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "msgId TEXT NOT NULL,"
                + "userId TEXT NOT NULL,"
                + "pId TEXT,"
                + "content TEXT"
                + ")");
    }

    /**
     * Collects the names reported for 'Message' into a list. Returns null, not an empty list, when
     * the cursor is null or has no rows, so the callers in onUpgrade test for both null and empty.
     */
    public static ArrayList<String> getTableNames(SQLiteDatabase db) {
        Cursor c = DBUtil.queryTablesLike(db, "Message");
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    ArrayList<String> tableNames = new ArrayList<String>();
                    while (c.moveToNext()) {
                        String name = c.getString(0);
                        tableNames.add(name);
                    }
                    return tableNames;
                }
            } finally {
                c.close();
            }
        }
        return null;
    }
}
