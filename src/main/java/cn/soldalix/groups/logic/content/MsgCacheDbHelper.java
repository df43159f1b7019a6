/*
 * Manages a single SQLite database file holding the cached message search table, MsgCacheSearch,
 * one row per message per receiving user. Callers get the shared helper through getInstance(), and
 * SQLiteOpenHelper then calls either onCreate or onUpgrade the first time the database is opened.
 * createTable is public and static, so the same schema can also be created in another, attached
 * database by passing its name. Schema changes follow one pattern: the version number, the column
 * list in createTable and a new step in onUpgrade must change together.
 */
package cn.soldalix.groups.logic.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.DBUtil;

/**
 * 消息缓存
 */
public class MsgCacheDbHelper extends SQLiteOpenHelper {

    /**
     * The single helper shared by every caller. It is built on the first call, and the Context
     * passed then is the one the helper keeps; Contexts passed in later calls are ignored.
     */
    private static MsgCacheDbHelper instance = null;
    private final Context context;

    private MsgCacheDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * Uses double-checked locking. The outer null test skips the lock once the helper exists. The
     * inner test stops two threads that both passed the first test from each building a helper.
     * The version 20 passed here must equal the highest step in onUpgrade and the number logged in
     * onCreate. Raising it is what makes SQLite run onUpgrade on databases that already exist.
     */
    public static MsgCacheDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (MsgCacheDbHelper.class) {
                if (instance == null) {
                    instance = new MsgCacheDbHelper(context, "MsgCacheV2.db", null, 20);
                }
            }
        }
        return instance;
    }

    /**
     * Builds the complete current schema, so every column that onUpgrade adds must also be listed
     * here, or fresh installs would lack it. With dbName "x" and table "T" the name becomes "x.T",
     * which addresses a table in an attached database. A null dbName gives plain "T". IF NOT
     * EXISTS makes a repeated call leave an existing table alone.
     */
    public static void createTable(SQLiteDatabase db, String dbName, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s%2$s(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +// 消息的ID, autokey
                "userId TEXT NOT NULL," +// 消息接收人Id
                "msgId TEXT NOT NULL," +// 消息的Id,　string, 主要是uuid
                "pMsgId TEXT," + // 直属推送消息Id(用于推送分类和消息分类映射)
                "gNo TEXT," +
                "type TEXT," + // 消息类型,　消息的具体内容的类型
                "cTime TEXT NOT NULL," + // 创建时间
                "mTime TEXT," +// 消息的修改时间，这里指的是编辑推送的时间，用于判断编辑时间在起始时间和结束之间
                "status TEXT," +// { status , readStatus } 状态 （是否已读）
                "k1 TEXT," + // 关键字字段１
                "k2 TEXT," + // 关键字字段２
                "k3 TEXT," + // 关键字字段３
                "ls INTEGER," +// 该消息记录所属的列表消息
                "fuId TEXT," +// 创建者的用户名
                "refId TEXT," +
                "fun TEXT," +//创建者的名字
                "fua TEXT," +//创建者的头像
                "fcId TEXT," + // 群组ID
                "content TEXT," + // 消息内容
                "title TEXT," + // 消息的标题
                "cc INTEGER," + // 该消息的直属消息数
                "lc INTEGER," + // 该消息有像数目
                "ex TEXT," + // 额外字段
                "nuIds TEXT," + //用户ID集合
                "tags TEXT," + //标签集合
                "et TEXT," + // 结束时间
                "tName TEXT," + // 老师名称
                "shc INTEGER DEFAULT 0," + // 分享的次数
                "isP TEXT ," + // 是否查看过
                "readed INTEGER DEFAULT 0," + // 是否阅读了
                "rc INTEGER DEFAULT 0," + // 阅读的次数
                "gName TEXT," + // 群组名称
                "cId TEXT," + // 课程表ID
                "cName TEXT," + // 课程表名称
                "revC INTEGER DEFAULT 0," + // 调课的次数
                "score INTEGER DEFAULT 0," + // 积分
                "iss INTEGER DEFAULT 0," + // 是否已评价
                "bh TEXT," + // 班号
                "smId TEXT," + // 家长Id
                "smName TEXT," + // 家长名称
                "lv TEXT," + // 留言列表
                "isc TEXT," + // 是否已读
                "mType TEXT," +
                "mJson TEXT," + // 消息体
                "nScore TEXT," +// 消息需要积
                "cCount INTEGER DEFAULT 0," +// 评论数
                " hC TEXT," +
                "rcm TEXT," + // 推荐人
                "clientId TEXT," +
                "isTop INTEGER DEFAULT 0," + // 是否置顶
                "topTime TEXT," + // 置顶时间
                "topType TEXT," + //置顶类型
                " re TEXT," + // 备注
                " mainDisplay TEXT," + // 群主转让标题展示消息
                " parentType TEXT," + // 父类型(用于撤销 事件响应 判断)
                "cardType TEXT," + // 名片类型
                "action TEXT," + // 操作
                "isInterface INTEGER DEFAULT 0" + // 是否只向某些人显示
                ")", dbName != null ? String.format("%1$s.", dbName) : "", tableName));

        // The msgId index is created only after the CREATE TABLE statement, because it needs the
        // table to exist.
        DBUtil.createIndex(db, tableName, "msgId");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Uptime is sampled only to report in the log how long creation took.
        long t = SystemClock.uptimeMillis();

        // A new database gets the full table in one step, so no onUpgrade step ever runs for it.
        createTable(db, null, "MsgCacheSearch");

        FileLogger.logInfo("MsgCacheDBHelper", String.format("onCreate cost %dms, ver: %d", SystemClock.uptimeMillis() - t, 20));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step uses its own less-than test rather than else-if, so steps accumulate. A
        // database at version 15 runs the blocks for 16 through 20 in order, and one at version 1
        // runs every block. A new column needs a new block with the next number, the same column
        // in createTable, and the version in getInstance raised to match.
        if (oldVersion < 2) { //V2 添加表MsgCacheSearch
            createTable(db, null, "MsgCacheSearch");
        }

        if (oldVersion < 3) {
            DBUtil.addColumn(db, "MsgCacheSearch", "isP", "TEXT");
        }

        if (oldVersion < 4) {
            DBUtil.addColumn(db, "MsgCacheSearch", "readed", "INTEGER DEFAULT 0");
            DBUtil.addColumn(db, "MsgCacheSearch", "rc", "INTEGER DEFAULT 0");
        }

        if (oldVersion < 5) {
            DBUtil.addColumn(db, "MsgCacheSearch", "gName", "TEXT");
        }

        if (oldVersion < 6) {
            DBUtil.addColumn(db, "MsgCacheSearch", "cId", "TEXT");
            DBUtil.addColumn(db, "MsgCacheSearch", "cName", "TEXT");
            DBUtil.addColumn(db, "MsgCacheSearch", "revC", "INTEGER DEFAULT 0");
            DBUtil.addColumn(db, "MsgCacheSearch", "score", "INTEGER DEFAULT 0");
            DBUtil.addColumn(db, "MsgCacheSearch", "iss", "INTEGER DEFAULT 0");
        }

        if (oldVersion < 7) {
            DBUtil.addColumn(db, "MsgCacheSearch", "bh", "TEXT");
        }

        if (oldVersion < 8) {
            DBUtil.addColumn(db, "MsgCacheSearch", "smId", "TEXT");
            DBUtil.addColumn(db, "MsgCacheSearch", "smName", "TEXT");
        }

        if (oldVersion < 9) {
            DBUtil.addColumn(db, "MsgCacheSearch", "lv", "TEXT");
        }
        if (oldVersion < 10) {
            DBUtil.addColumn(db, "MsgCacheSearch", "isc", "TEXT");
        }

        if (oldVersion < 11) {
            DBUtil.addColumn(db, "MsgCacheSearch", "mType", "TEXT");
            DBUtil.addColumn(db, "MsgCacheSearch", "mJson", "TEXT");

        }
        if (oldVersion < 12) {
            DBUtil.addColumn(db, "MsgCacheSearch", "nScore", "TEXT");
        }
        if (oldVersion < 13) {
            DBUtil.addColumn(db, "MsgCacheSearch", "cCount", "INTEGER DEFAULT 0");
            DBUtil.addColumn(db, "MsgCacheSearch", "hC", "TEXT");
        }
        if (oldVersion < 14) {
            DBUtil.addColumn(db, "MsgCacheSearch", "rcm", "TEXT");
        }
        if (oldVersion < 15) {
            DBUtil.addColumn(db, "MsgCacheSearch", "clientId", "TEXT");
        }
        if (oldVersion < 16) {
            DBUtil.addColumn(db, "MsgCacheSearch", "isTop", "INTEGER DEFAULT 0");
            DBUtil.addColumn(db, "MsgCacheSearch", "topTime", "TEXT");
            DBUtil.addColumn(db, "MsgCacheSearch", "topType", "TEXT");
        }
        if (oldVersion < 17) {
            DBUtil.addColumn(db, "MsgCacheSearch", "re", "TEXT");
        }
        if (oldVersion < 18) {
            DBUtil.addColumn(db, "MsgCacheSearch", "mainDisplay", "TEXT");
            DBUtil.addColumn(db, "MsgCacheSearch", "parentType", "TEXT");
        }
        if (oldVersion < 19) {
            DBUtil.addColumn(db, "MsgCacheSearch", "cardType", "TEXT");
            DBUtil.addColumn(db, "MsgCacheSearch", "action", "TEXT");
        }
        if (oldVersion < 20) {
            // This is the last step, and its number matches the helper's version 20, so an
            // up-to-date database runs no blocks at all.
            DBUtil.addColumn(db, "MsgCacheSearch", "isInterface", "INTEGER DEFAULT 0");
        }
    }
}
