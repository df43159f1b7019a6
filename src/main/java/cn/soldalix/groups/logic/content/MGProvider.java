/*
 * Routes content URIs under one authority to tables in a SQLite database, and attaches a second
 * message-cache database to the same connection. The static matcher gives every URI an int code.
 * Its high byte indexes tableNames and its low byte picks a variant: a side table, a per-group
 * table whose name comes from the last path segment, or a join. insert, delete, update and query
 * each switch on that code. All of them run on the one connection that getDatabase opens lazily. A
 * "d'n" marker in the values or arguments suppresses the change notification that is otherwise
 * sent after a successful write. applyBatch runs a list of operations in one transaction and
 * commits it only when no result signals failure.
 */
package cn.soldalix.groups.logic.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import cn.soldalix.groups.logic.IMManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.CourseCollegeManager;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 内容提供者。
 *
 */
public class MGProvider extends ContentProvider {
	/**
	 * Thrown by the default branch of insert, delete, update and query for codes they do not
	 * handle. Their catch blocks rethrow it as-is, so it is neither logged nor wrapped like other
	 * runtime errors.
	 */
	public static class UnknownUriException extends IllegalArgumentException {

		public UnknownUriException(String msg) {
			super(msg);
		}

	}

	protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		// In these patterns "*" matches any single segment and "#" matches only digits. query
		// reads segments by position from the end, so each pattern's segment layout has to stay in
		// step with the index arithmetic there.
		uriMatcher.addURI("cn.soldalix.yjl.ly", "la", (0x00 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "u", (0x01 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "g", (0x02 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "g/my_r", (0x02 << 8) | 0x01);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "gr", (0x03 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "m", (0x04 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "m/gno/*", (0x04 << 8) | 0x01);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "m/ps", (0x04 << 8) | 0x02);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "m/sub", (0x04 << 8) | 0x03);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "atta", (0x05 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "iatta", (0x05 << 8) | 0x01);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "catta", (0x05 << 8) | 0x02);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "ccatta", (0x05 << 8) | 0x03);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "atta/gno/*", (0x05 << 8) | 0x04);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "r", (0x06 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "cr", (0x06 << 8) | 0x01);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "ccr", (0x06 << 8) | 0x02);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "vmr", (0x06 << 8) | 0x04);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "r/gno/*", (0x06 << 8) | 0x03);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "mm", (0x07 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "mm/gno/*", (0x07 << 8) | 0x01);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "gar", (0x08 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "gar/app", (0x08 << 8) | 0x01);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "md", (0x09 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "is", (0x0A << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "is/update_or_insert", (0x0A << 8) | 0x01);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "is/join_last_msg", (0x0A << 8) | 0x02);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "is/join_last_mb", (0x0A << 8) | 0x03);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "is/update_ham", (0x0A << 8) | 0x04);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "im", (0x0B << 8) | 0x00);
		// The trailing "#" segment is passed unchanged as the SQL LIMIT string in query.
		uriMatcher.addURI("cn.soldalix.yjl.ly", "im/limit/#", (0x0B << 8) | 0x01);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "im/a", (0x0B << 8) | 0x02);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "im/a/limit/#", (0x0B << 8) | 0x03);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "im/gno/*", (0x0B << 8) | 0x04);
		// The path here is [im, gno, X, limit, N]. query takes X from size - 3 and N from size -
		// 1.
		uriMatcher.addURI("cn.soldalix.yjl.ly", "im/gno/*/limit/#", (0x0B << 8) | 0x05);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "im/gno_a/*", (0x0B << 8) | 0x06);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "im/gno_a/*/limit/#", (0x0B << 8) | 0x07);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "im/mb", (0x0B << 8) | 0x08);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "im/mb_a", (0x0B << 8) | 0x09);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "im/mb_a/limit/#", (0x0B << 8) | 0x0A);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "im/mb/limit/#", (0x0B << 8) | 0x0B);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "im/gb/*", (0x0B << 8) | 0x0C);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "im/live", (0x0B << 8) | 0x0D);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "im/live/limit/#", (0x0B << 8) | 0x0E);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "pr", (0x0C << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "pr/gno/*", (0x0C << 8) | 0x01);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "ntf", (0x0D << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "ntf/gno/*", (0x0D << 8) | 0x01);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "ur", (0x0E << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "ur/group_by_gno_and_type", (0x0E << 8) | 0x01);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "ur/ius", (0x0E << 8) | 0x02);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "ur/update_or_insert", (0x0E << 8) | 0x03);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "ur/gb/*", (0x0E << 8) | 0x04);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "ur/group_by_subscriber_no", (0x0E << 8) | 0x05);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "ur/update_subscriber", (0x0E << 8) | 0x06);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "cm", (0x0F << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "cm/cno/*", (0x0F << 8) | 0x01);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "ccm", (0x10 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "ccm/cno/*", (0x10 << 8) | 0x01);
		// 0x99 is not an index into tableNames. Only query handles this code, and it never reads
		// tableNames for it.
		uriMatcher.addURI("cn.soldalix.yjl.ly", "queryTableNames/*", (0x99 << 8) | 0x00);
		// Registration order does not matter. What matters is that each high byte here equals the
		// position of its table in tableNames: 0x11 is "MsgCache", 0x1E is "MGroupO".
		uriMatcher.addURI("cn.soldalix.yjl.ly", "mc", (0x11 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "mc/s", (0x11 << 8) | 0x01);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "pmi", (0x12 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "smsg", (0x13 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "wmrm", (0x14 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "mp", (0x15 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "app", (0x16 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "dmi", (0x17 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "mti", (0x18 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "lch", (0x19 << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "ad", (0x1A << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "pra", (0x1B << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "praa", (0x1C << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "onSer", (0x1D << 8) | 0x00);
		uriMatcher.addURI("cn.soldalix.yjl.ly", "og", (0x1E << 8) | 0x00);
	}

	/**
	 * 查询所有表名的uri
	 */
	public static Uri getTableNamesUri(String tableName) {
		// The name becomes the final segment that query hands to DBUtil.queryTablesLike. The
		// result reaches that branch only if ProviderUris.baseUri uses the same authority
		// registered with the matcher.
		return Uri.withAppendedPath(ProviderUris.baseUri, "queryTableNames/" + tableName);
	}

	/**
	 * 检查表是否存在，并缓存已存在的表名。
	 */
	private boolean ensureTable(SQLiteDatabase database, String table) {
		// Uses knownTables as a positive cache. A name is added only after DBUtil.checkTableExists
		// confirms it. A table found absent is therefore checked against the database again on
		// every call, until it exists.
		if (knownTables == null || !knownTables.contains(table)) {
			if (DBUtil.checkTableExists(database, table)) {
				// The list is created on the first confirmed table, so knownTables stays null
				// while no per-group table has been looked up.
				if (knownTables == null) {
					knownTables = new ArrayList<String>();
				}
				knownTables.add(table);
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lets callers judge the array that applyBatch returns. applyBatch rolls back on a failed
	 * result but returns normally instead of throwing.
	 */
	public static boolean isBatchSuccessful(ContentProviderResult[] results) {
		return findFailedResult(results) == null;
	}

	/**
	 * Returns the first result that counts as failed, or null. A result fails if its URI's last
	 * segment is "-1" or its count is negative. insert produces the "-1" form when no row id was
	 * obtained: appending -1 to ".../la" gives ".../la/-1".
	 */
	private static ContentProviderResult findFailedResult(ContentProviderResult[] results) {
		ContentProviderResult result = null;
		for (ContentProviderResult r : results) {
			// && binds tighter than ||, so each half of the test needs only its own null check.
			if (r.uri != null && "-1".equals(r.uri.getLastPathSegment())
					|| r.count != null && r.count < 0) {
				result = r;
				break;
			}
		}
		return result;
	}

	/**
	 * Position matters. Index n is the table for matcher codes (n << 8) | variant. A new direct
	 * table has to go at the index used in its matcher entry, and it must be added to the case
	 * lists of each switch.
	 */
	private static final String[] tableNames = new String[] {
			/* 0x00 */"LoginAccount",
			/* 0x01 */"User", 
			/* 0x02 */"MGroup",
			/* 0x03 */"GroupRelation",
			/* 0x04 */"Message",
			/* 0x05 */"Attachment", 
			/* 0x06 */"Reply",
			/* 0x07 */"MsgMember",
			/* 0x08 */"GroupAppRelation",
			/* 0x09 */"MetaData",
			/* 0x0A */"IMSession",
			/* 0x0B */"IMMsg",
			/* 0x0C */"Praise",
			/* 0x0D */"Notify",
			/* 0x0E */"Unread",
			/* 0x0F */"CourseMessage",
			/* 0x10 */"CCourseMessage",
			/* 0x11 */"MsgCache",
			/* 0x12 */"PersonMemoInfo",
			/* 0x13 */"SysMsg",
			/* 0x14 */"WMRMsg",
			/* 0x15 */"MPosition",
			/* 0x16 */"App",
			/* 0x17 */"DMIds",
			/* 0x18 */"MsgTime",
			/* 0x19 */"Children",
			/* 0x1A */"AddressDate",
			/* 0x1B */"Praxis",
			/* 0x1C */"PraxisAnswer",
			/* 0x1D */"OnlineServer",
			/* 0x1E */"MGroupO"
	};


	/**
	 * The single connection shared by all operations. It is opened on first use by getDatabase and
	 * then kept for the provider's lifetime.
	 */
	private SQLiteDatabase database;
	/**
	 * Names of per-group tables already confirmed to exist. Only ensureTable fills this list, and
	 * nothing in this class removes entries.
	 */
	private ArrayList<String> knownTables;

	/**
	 * 获取数据库。
	 *
	 * @param context 上下文
	 * @return 返回数据库实例
	 */
	protected synchronized SQLiteDatabase getDatabase(Context context) {
		// The first call opens the main database and the message-cache database and attaches the
		// cache under the schema name MsgCache. Later calls return the stored connection.
		// synchronized keeps two threads from opening and attaching in parallel. If an open fails
		// with a message containing "read/write", both database files are deleted and the open is
		// retried once. Any other SQLiteException propagates to the caller.
		if (database == null) {
			try {
				database = MainDbHelper.getInstance(context).getWritableDatabase();
			} catch (SQLiteException e) {
				FileLogger.logError("MGProvider", "getDatabase DBHelper error", e);
				String errMsg = e.getMessage();
				// Only this message text triggers recovery. A null message or any other text
				// rethrows the original exception.
				if (errMsg != null && errMsg.contains("read/write")) {
					// Both files are removed together, so the retry starts with neither the main
					// nor the cache database.
					getContext().getDatabasePath("MainV2.db").delete();
					getContext().getDatabasePath("MsgCacheV2.db").delete();
					// The retry has no catch, so a second failure propagates out of getDatabase.
					database = MainDbHelper.getInstance(context).getWritableDatabase();
				} else {
					throw e;
				}
			}
			database.setLockingEnabled(true);

			// The cache database is opened separately, and its file path is what the ATTACH
			// statement below uses.
			SQLiteDatabase msgCacheDb = null;
			try {
				msgCacheDb = MsgCacheDbHelper.getInstance(context).getWritableDatabase();
			} catch (SQLiteException e) {
				FileLogger.logError("MGProvider", "getDatabase MsgCacheDBHelper error", e);
				String errMsg = e.getMessage();
				// The same "read/write" test as for the main database, with the same two files
				// removed.
				if (errMsg != null && errMsg.contains("read/write")) {
					getContext().getDatabasePath("MainV2.db").delete();
					getContext().getDatabasePath("MsgCacheV2.db").delete();
					// The main handle is fetched again here because its file was just deleted
					// along with the cache file.
					database = MainDbHelper.getInstance(context).getWritableDatabase();
					msgCacheDb = MsgCacheDbHelper.getInstance(context).getWritableDatabase();
				} else {
					throw e;
				}
			}
			msgCacheDb.setLockingEnabled(true);
			String msgCachePath = msgCacheDb.getPath();
			// After this ATTACH, tables in the cache file can be reached on this connection as
			// MsgCache.<table>. The path is wrapped in double quotes inside the SQL text.
			database.execSQL("ATTACH \"" + msgCachePath + "\" AS MsgCache");
		}
		return database;
	}

	@Override
	public boolean onCreate() {
		// No database work happens here. The connection is opened by the first operation that
		// calls getDatabase.
		FileLogger.logInfo("MGProvider", "onCreate");
		return false;
	}

	/**
	 * Wraps the whole batch in one transaction on the shared connection. super.applyBatch runs
	 * each operation through this provider's insert, update or delete, and those use the same
	 * connection, so all of them join the transaction. If findFailedResult finds a failed result,
	 * the method returns without marking success, and endTransaction in finally rolls everything
	 * back. For example, with three inserts where the second yields ".../-1", none of the three
	 * rows remain, yet the first result still shows its id. synchronized serialises whole batches
	 * on this provider instance.
	 */
	@NonNull
	@Override
	public synchronized ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] results;
		SQLiteDatabase db = getDatabase(getContext());
		SystemClock.uptimeMillis();
		// The transaction is opened inside try so the finally block ends it on every path,
		// including the early return and a thrown exception.
		try {
			// 开启事务
			db.beginTransaction();
			// 执行具体操作

			results = super.applyBatch(operations);
			// A failed result does not raise an exception, so this check is the only thing that
			// keeps a partly failed batch from being committed.
			ContentProviderResult failedResult = findFailedResult(results);
			if (failedResult != null) {
				FileLogger.logWarnText("MGProviderBatch", "applyBatch failed cause result.uri.endsWith(-1):"
						+ (failedResult.uri != null && "-1".equals(failedResult.uri.getLastPathSegment()))
						+ ", result.count<0:"
						+ (failedResult.count != null && failedResult.count < 0));
				// Returning here skips setTransactionSuccessful, so the finally block rolls the
				// batch back. Callers find out only by calling isBatchSuccessful on the returned
				// array.
				return results;
			}

			// 设置事务执行成功
			db.setTransactionSuccessful();
		} catch (OperationApplicationException e) {
			// The transaction is still rolled back by finally before the exception reaches the
			// caller.
			FileLogger.logError("MGProviderBatch", "applyBatch error.", e);
			throw e;
		} finally {
			// 关闭事务
			db.endTransaction();
		}
		// Reached only after setTransactionSuccessful, so endTransaction has committed the batch.
		return results;
	}

    /**
     * Picks the target table from the matcher code and inserts initialValues there. It returns the
     * request URI with the new row id appended, or with -1 when no row was written. Per-group
     * routes build the table name from the last segment and create the table first if ensureTable
     * does not find it. initialValues must not be null, because its marker key is checked before
     * anything else.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues initialValues) {
        Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        int nMatch = uriMatcher.match(uri);
        // tableNo is used only by the variant-0 cases, where it indexes tableNames.
        int tableNo = nMatch >> 8;
        long newRowId = -1;
        Uri newUri = null;
        boolean noNotification = false;
        // The "d'n" key is a control flag, not a column. It is read and removed before the insert,
        // so it never reaches SQLite. When true, it suppresses the change notification below.
        if (initialValues.containsKey("d'n")) {
            noNotification = initialValues.getAsBoolean("d'n");
            initialValues.remove("d'n");
        }
        switch (nMatch) {
            // 以下直接按表序号操作对应的表.
            case (0x00 << 8) | 0x00:
            case (0x01 << 8) | 0x00:
            case (0x02 << 8) | 0x00:
            case (0x03 << 8) | 0x00:
            case (0x04 << 8) | 0x00:
            case (0x05 << 8) | 0x00:
            case (0x06 << 8) | 0x00:
            case (0x07 << 8) | 0x00:
            case (0x08 << 8) | 0x00:
            case (0x09 << 8) | 0x00:
            case (0x0A << 8) | 0x00:
            case (0x0B << 8) | 0x00:
            case (0x0C << 8) | 0x00:
            case (0x0D << 8) | 0x00:
            case (0x0E << 8) | 0x00:
            case (0x0F << 8) | 0x00:
            case (0x10 << 8) | 0x00:
            case (0x11 << 8) | 0x00:
            case (0x12 << 8) | 0x00:
            case (0x13 << 8) | 0x00:
            case (0x14 << 8) | 0x00:
            case (0x15 << 8) | 0x00:
            case (0x16 << 8) | 0x00:
            case (0x17 << 8) | 0x00:
            case (0x18 << 8) | 0x00:
            case (0x19 << 8) | 0x00:
            case (0x1A << 8) | 0x00:
            case (0x1B << 8) | 0x00:
            case (0x1C << 8) | 0x00:
            case (0x1D << 8) | 0x00:
            case (0x1E << 8) | 0x00:
                // SQLiteDatabase.insert returns -1 on error. The appended "-1" is then the failure
                // signal that findFailedResult looks for in a batch.
                newRowId = db.insert(tableNames[tableNo], null, initialValues);
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;
            // Message rows for one group go to a table named by MessageManager.getMessageTag. If
            // the tag is null, nothing is inserted and the URI ends in -1.
            case (0x04 << 8) | 0x01: {
                String tag = MessageManager.getMessageTag(uri.getLastPathSegment());
                if (tag != null) {
                    // A table created here is not added to knownTables. The next ensureTable call
                    // finds it through checkTableExists and caches it then.
                    if (!ensureTable(db, tag)) {
                        MainDbHelper.createMessageTable(db, tag);
                    }
                    newRowId = db.insert(tag, null, initialValues);
                }
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;
            }

            // Variants 2 and 3 of the Message code write to fixed side tables, not to "Message"
            // itself.
            case (0x04 << 8) | 0x02:
                newRowId = db.insert("Message_PS", null, initialValues);
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;
            case (0x04 << 8) | 0x03:
                newRowId = db.insert("Message_SUB", null, initialValues);
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;

            // Variants 1 to 3 of the Attachment code each target their own fixed attachment table.
            case (0x05 << 8) | 0x01:
                newRowId = db.insert("AttachmentIm", null, initialValues);
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;
            case (0x05 << 8) | 0x02:
                newRowId = db.insert("AttachmentCourse", null, initialValues);
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;
            case (0x05 << 8) | 0x03:
                newRowId = db.insert("AttachmentCCourse", null, initialValues);
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;

            // Variants 1, 2 and 4 of the Reply code use fixed tables. Variant 3 is the per-group
            // reply table below.
            case (0x06 << 8) | 0x01:
                newRowId = db.insert("ReplyCourse", null, initialValues);
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;
            case (0x06 << 8) | 0x02:
                newRowId = db.insert("ReplyCCourse", null, initialValues);
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;
            // The per-group reply table name comes from MessageManager.getReplyTag and is created
            // with createReplyTable when absent.
            case (0x06 << 8) | 0x03: {
                String tag = MessageManager.getReplyTag(uri.getLastPathSegment());
                if (tag != null) {
                    if (!ensureTable(db, tag)) {
                        MainDbHelper.createReplyTable(db, tag);
                    }
                    newRowId = db.insert(tag, null, initialValues);
                }
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;
            }
            case (0x06 << 8) | 0x04:
                newRowId = db.insert("ReplyVideoMeeting", null, initialValues);
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;
            // The per-group member table is created with createMsgMemberTable when absent.
            case (0x07 << 8) | 0x01: {
                String tag = MessageManager.getMemberTag(uri.getLastPathSegment());
                if (tag != null) {
                    if (!ensureTable(db, tag)) {
                        MainDbHelper.createMsgMemberTable(db, tag);
                    }
                    newRowId = db.insert(tag, null, initialValues);
                }
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;
            }

            // The IM table for one group is named by IMManager.buildIMMsgAlias on the last segment
            // and created with createIMMsgTable if missing.
            case (0x0B << 8) | 0x04: {
                String gno = uri.getLastPathSegment();
                String tag = IMManager.buildIMMsgAlias(gno);
                if (tag != null) {
                    if (!ensureTable(db, tag)) {
                        MainDbHelper.createIMMsgTable(db, tag);
                    }
                    newRowId = db.insert(tag, null, initialValues);
                }
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;
            }

            // "im/mb" and "im/live" write to their own fixed tables instead of "IMMsg".
            case (0x0B << 8) | 0x08:
                newRowId = db.insert("IMMailBox", null, initialValues);
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;

            case (0x0B << 8) | 0x0D:
                newRowId = db.insert("IMMsgLive", null, initialValues);
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;

            // A missing per-group praise table is created through
            // MainDbHelper.createMsgMemberTable before the insert.
            case (0x0C << 8) | 0x01: {
                String tag = MessageManager.getPraiseTag(uri.getLastPathSegment());
                if (tag != null) {
                    if (!ensureTable(db, tag)) {
                        MainDbHelper.createMsgMemberTable(db, tag);
                    }
                    newRowId = db.insert(tag, null, initialValues);
                }
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;
            }

            // A missing per-group notify table is created through
            // MainDbHelper.recreateMessageTable before the insert.
            case (0x0D << 8) | 0x01: {
                String tag = MessageManager.getNotifyTag(uri.getLastPathSegment());
                if (tag != null) {
                    if (!ensureTable(db, tag)) {
                        MainDbHelper.recreateMessageTable(db, tag);
                    }
                    newRowId = db.insert(tag, null, initialValues);
                }
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;
            }

            // The course table name comes from CourseManager.buildCourseMessageTag and is created
            // with createCourseMessageTable when absent.
            case (0x0F << 8) | 0x01: {
                String tag = CourseManager.buildCourseMessageTag(uri.getLastPathSegment());
                if (tag != null) {
                    if (!ensureTable(db, tag)) {
                        MainDbHelper.createCourseMessageTable(db, tag);
                    }
                    newRowId = db.insert(tag, null, initialValues);
                }
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;
            }

            // The college-course table name comes from CourseCollegeManager.buildCourseTag and is
            // created with createCCourseMessageTable when absent.
            case (0x10 << 8) | 0x01: {
                String tag = CourseCollegeManager.buildCourseTag(uri.getLastPathSegment());
                if (tag != null) {
                    if (!ensureTable(db, tag)) {
                        MainDbHelper.createCCourseMessageTable(db, tag);
                    }
                    newRowId = db.insert(tag, null, initialValues);
                }
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;
            }

            // "mc/s" inserts into "MsgCacheSearch".
            case (0x11 << 8) | 0x01:
                newRowId = db.insert("MsgCacheSearch", null, initialValues);
                newUri = ContentUris.withAppendedId(uri, newRowId);
                break;

            default:
                throw new UnknownUriException("Unknown URI: " + uri);
        }

        // Only a positive row id triggers the notification, and it goes to the request URI without
        // the appended id.
        if (newRowId > 0 && !noNotification) {
            context.getContentResolver().notifyChange(uri, null);
        }
		return newUri != null ? newUri : ContentUris.withAppendedId(uri, newRowId);
	}

	/**
	 * Deletes from the table the code selects and returns the number of rows removed. On per-group
	 * routes a missing table gives 0 and is not created. Apart from the unknown-URI exception,
	 * runtime errors are logged with the URI, selection and arguments, then rethrown as a new
	 * RuntimeException. Its message joins the context with the original message, and it keeps the
	 * original stack trace.
	 */
	@Override
    public int delete(@NonNull Uri uri, String where,  String[] whereArgs) {
		Context context = getContext();
		SQLiteDatabase database = getDatabase(context);
		int nMatch = uriMatcher.match(uri);
		int tableNo = nMatch >> 8;
		int rowsCount = 0;
		String[] originWhereArgs = whereArgs;
		boolean noNotification = false;
        // Here the marker travels as the last selection argument, because delete has no
        // ContentValues. Trailing "d'n" is stripped and suppresses notification. For example,
        // ["42", "d'n"] becomes ["42"], and ["d'n"] alone becomes null. The selection must
        // therefore have placeholders only for the remaining arguments.
        if (whereArgs != null && whereArgs.length > 0
                && "d'n".equals(whereArgs[whereArgs.length - 1])) {
            noNotification = true;
            if (whereArgs.length - 1 > 0) {
                whereArgs = new String[whereArgs.length - 1];
                // Copies all but the last element from the untouched original array into the
                // shorter one.
                System.arraycopy(originWhereArgs, 0, whereArgs, 0, whereArgs.length);
            } else {
                whereArgs = null;
            }
        }

        try {
            switch (nMatch) {
                // 以下直接按表序号操作对应的表.
                case (0x00 << 8) | 0x00:
                case (0x01 << 8) | 0x00:
                case (0x02 << 8) | 0x00:
                case (0x03 << 8) | 0x00:
                case (0x04 << 8) | 0x00:
                case (0x05 << 8) | 0x00:
                case (0x06 << 8) | 0x00:
                case (0x07 << 8) | 0x00:
                case (0x08 << 8) | 0x00:
                case (0x09 << 8) | 0x00:
                case (0x0A << 8) | 0x00:
                case (0x0B << 8) | 0x00:
                case (0x0C << 8) | 0x00:
                case (0x0D << 8) | 0x00:
                case (0x0E << 8) | 0x00:
                case (0x0F << 8) | 0x00:
                case (0x10 << 8) | 0x00:
                case (0x11 << 8) | 0x00:
                case (0x12 << 8) | 0x00:
                case (0x13 << 8) | 0x00:
                case (0x14 << 8) | 0x00:
                case (0x15 << 8) | 0x00:
                case (0x16 << 8) | 0x00:
                case (0x17 << 8) | 0x00:
                case (0x18 << 8) | 0x00:
                case (0x19 << 8) | 0x00:
                case (0x1A << 8) | 0x00:
                case (0x1B << 8) | 0x00:
                case (0x1C << 8) | 0x00:
                case (0x1D << 8) | 0x00:
                case (0x1E << 8) | 0x00:
                    // Variant-0 codes delete straight from the table at index tableNo, for example
                    // 0x0E << 8 gives "Unread".
                    rowsCount = database.delete(tableNames[tableNo], where, whereArgs);
                    break;

                // A null tag or an absent table leaves rowsCount at 0, so nothing is deleted and
                // nothing is notified.
                case (0x04 << 8) | 0x01: {
                    String tag = MessageManager.getMessageTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        rowsCount = database.delete(tag, where, whereArgs);
                    }
                    break;
                }
                // The fixed side tables mirror the insert routes one for one.
                case (0x04 << 8) | 0x02:
                    rowsCount = database.delete("Message_PS", where, whereArgs);
                    break;
                case (0x04 << 8) | 0x03:
                    rowsCount = database.delete("Message_SUB", where, whereArgs);
                    break;

                case (0x05 << 8) | 0x01:
                    rowsCount = database.delete("AttachmentIm", where, whereArgs);
                    break;
                case (0x05 << 8) | 0x02:
                    rowsCount = database.delete("AttachmentCourse", where, whereArgs);
                    break;
                case (0x05 << 8) | 0x03:
                    rowsCount = database.delete("AttachmentCCourse", where, whereArgs);
                    break;

                case (0x06 << 8) | 0x01:
                    rowsCount = database.delete("ReplyCourse", where, whereArgs);
                    break;
                case (0x06 << 8) | 0x02:
                    rowsCount = database.delete("ReplyCCourse", where, whereArgs);
                    break;
                case (0x06 << 8) | 0x03: {
                    String tag = MessageManager.getReplyTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        rowsCount = database.delete(tag, where, whereArgs);
                    }
                    break;
                }
                case (0x06 << 8) | 0x04:
                    rowsCount = database.delete("ReplyVideoMeeting", where, whereArgs);
                    break;

                case (0x07 << 8) | 0x01: {
                    String tag = MessageManager.getMemberTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        rowsCount = database.delete(tag, where, whereArgs);
                    }
                    break;
                }

                // The IM per-group table name is built the same way as in insert, but a missing
                // table is left missing.
                case (0x0B << 8) | 0x04: {
                    String tag = IMManager.buildIMMsgAlias(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        rowsCount = database.delete(tag, where, whereArgs);
                    }
                    break;
                }

                case (0x0B << 8) | 0x08:
                    rowsCount = database.delete("IMMailBox", where, whereArgs);
                    break;

                case (0x0B << 8) | 0x0D:
                    rowsCount = database.delete("IMMsgLive", where, whereArgs);
                    break;

                case (0x0C << 8) | 0x01: {
                    String tag = MessageManager.getPraiseTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        rowsCount = database.delete(tag, where, whereArgs);
                    }
                    break;
                }

                case (0x0D << 8) | 0x01: {
                    String tag = MessageManager.getNotifyTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        rowsCount = database.delete(tag, where, whereArgs);
                    }
                    break;
                }

                case (0x0F << 8) | 0x01: {
                    String tag = CourseManager.buildCourseMessageTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        rowsCount = database.delete(tag, where, whereArgs);
                    }
                    break;
                }

                case (0x10 << 8) | 0x01: {
                    String tag = CourseCollegeManager.buildCourseTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        rowsCount = database.delete(tag, where, whereArgs);
                    }
                    break;
                }

                case (0x11 << 8) | 0x01:
                    rowsCount = database.delete("MsgCacheSearch", where, whereArgs);
                    break;

                default:
                    throw new UnknownUriException("Unknown URI: " + uri);
            }
        } catch (UnknownUriException e) {
            throw e;
        } catch (RuntimeException e) {
            String errMessage  = String.format("Delete error/uri:%s, selection:%s, selectionArgs:%s",
                    uri, where, originWhereArgs != null ? Arrays.toString(whereArgs) : originWhereArgs);
            FileLogger.logError("MGProvider", errMessage, e);
            RuntimeException newE = new RuntimeException(StringUtils.concat(errMessage, "\n", e.getMessage()));
            newE.setStackTrace(e.getStackTrace());
            throw newE;
        }

        // Only a delete that removed at least one row, and carried no marker, notifies observers
        // of the request URI.
        if (rowsCount > 0 && !noNotification) {
			context.getContentResolver().notifyChange(uri, null);
		}
		return rowsCount;
    }

    /**
     * Updates rows in the table the code selects and returns the affected count. Three routes fall
     * back to inserting when no row matched. Every case assigns ret before the notification check,
     * so its starting value of 1 is never returned. The "d'n" marker works as in insert. Variant 0
     * of codes 0x0F and 0x10 ("cm", "ccm") is not listed and so throws UnknownUriException.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String where, String[] whereArgs) {
        Context context = getContext();
        SQLiteDatabase database = getDatabase(context);
        int nMatch = uriMatcher.match(uri);
        String[] originWhereArgs = whereArgs;
        int tableNo = nMatch >> 8;
        int ret = 1;
        boolean noNotification = false;
        // The marker is removed before any write, and the same values object is passed to any
        // fallback insert, so that nested insert sees no marker.
        if (values.containsKey("d'n")) {
            noNotification = values.getAsBoolean("d'n");
            values.remove("d'n");
        }
        try {
            switch (nMatch) {
                // 以下直接按表序号操作对应的表.
                case (0x00 << 8) | 0x00:
                case (0x01 << 8) | 0x00:
                case (0x02 << 8) | 0x00:
                case (0x03 << 8) | 0x00:
                case (0x04 << 8) | 0x00:
                case (0x05 << 8) | 0x00:
                case (0x06 << 8) | 0x00:
                case (0x07 << 8) | 0x00:
                case (0x08 << 8) | 0x00:
                case (0x09 << 8) | 0x00:
                case (0x0A << 8) | 0x00:
                case (0x0B << 8) | 0x00:
                case (0x0C << 8) | 0x00:
                case (0x0D << 8) | 0x00:
                case (0x0E << 8) | 0x00:
                // "ur/ius" has high byte 0x0E, so tableNo resolves it to "Unread" like the plain
                // "ur" route.
                case (0x0E << 8) | 0x02:

                case (0x11 << 8) | 0x00:
                case (0x13 << 8) | 0x00:
                case (0x14 << 8) | 0x00:
                case (0x15 << 8) | 0x00:
                case (0x16 << 8) | 0x00:
                case (0x17 << 8) | 0x00:
                case (0x18 << 8) | 0x00:
                case (0x19 << 8) | 0x00:
                case (0x1A << 8) | 0x00:
                case (0x1B << 8) | 0x00:
                case (0x1C << 8) | 0x00:
                case (0x1D << 8) | 0x00:
                case (0x1E << 8) | 0x00:
                    ret = database.update(tableNames[tableNo], values, where, whereArgs);
                    break;
                // For "pmi" an update that matches nothing becomes an insert of the same values.
                // ret is then 1 if the insert produced a positive row id and stays 0 otherwise.
                // For example, no matching row and insert id 7 give ret = 1.
                case (0x12 << 8) | 0x00:
                    ret = database.update(tableNames[tableNo], values, where, whereArgs);
                    if (ret < 1) {
                        long id = database.insert(tableNames[tableNo], null, values);
                        if (id > 0) {
                            ret = 1;
                        }
                    }
                    break;

                // On per-group routes a null tag or an absent table sets ret to 0, so the caller
                // sees no rows changed and no table is created.
                case (0x04 << 8) | 0x01: {
                    String tag = MessageManager.getMessageTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        ret = database.update(tag, values, where, whereArgs);
                    } else {
                        ret = 0;
                    }
                    break;
                }
                case (0x04 << 8) | 0x02:
                    ret = database.update("Message_PS", values, where, whereArgs);
                    break;
                case (0x04 << 8) | 0x03:
                    ret = database.update("Message_SUB", values, where, whereArgs);
                    break;

                case (0x05 << 8) | 0x01:
                    ret = database.update("AttachmentIm", values, where, whereArgs);
                    break;
                case (0x05 << 8) | 0x02:
                    ret = database.update("AttachmentCourse", values, where, whereArgs);
                    break;
                case (0x05 << 8) | 0x03:
                    ret = database.update("AttachmentCCourse", values, where, whereArgs);
                    break;

                case (0x06 << 8) | 0x01:
                    ret = database.update("ReplyCourse", values, where, whereArgs);
                    break;
                case (0x06 << 8) | 0x02:
                    ret = database.update("ReplyCCourse", values, where, whereArgs);
                    break;
                case (0x06 << 8) | 0x03: {
                    String tag = MessageManager.getReplyTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        ret = database.update(tag, values, where, whereArgs);
                    } else {
                        ret = 0;
                    }
                    break;
                }
                case (0x06 << 8) | 0x04:
                    ret = database.update("ReplyVideoMeeting", values, where, whereArgs);
                    break;


                case (0x07 << 8) | 0x01: {
                    String tag = MessageManager.getMemberTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        ret = database.update(tag, values, where, whereArgs);
                    } else {
                        ret = 0;
                    }
                    break;
                }

                // On update only mTime is written, and every other value in values is ignored for
                // matched rows. If no IMSession row matched, the full values are inserted through
                // this.insert with cTime set to mTime. For example, mTime = 1000 yields cTime =
                // 1000. ret stays 0 in that case, so this URI is not notified, but the nested
                // insert notifies its own URI when it writes a row.
                case (0x0A << 8) | 0x01: {
                    ContentValues v = new ContentValues(1);
                    v.put("mTime", values.getAsLong("mTime"));
                    ret = database.update("IMSession", v, where, whereArgs);
                    if (ret < 1) {
                        // getAsLong gives null when mTime is absent, in which case both cTime and
                        // the updated mTime are written as NULL.
                        values.put("cTime", values.getAsLong("mTime"));
                        this.insert(ProviderUris.ImSession.uri, values);
                    }
                    break;
                }

                // "is/update_ham" updates IMSession with all supplied values and has no insert
                // fallback.
                case (0x0A << 8) | 0x04: {
                    ret = database.update("IMSession", values, where, whereArgs);
                    break;
                }

                case (0x0B << 8) | 0x04: {
                    String tagAlias = IMManager.buildIMMsgAlias(uri.getLastPathSegment());
                    if (tagAlias != null && ensureTable(database, tagAlias)) {
                        ret = database.update(tagAlias, values, where, whereArgs);
                    } else {
                        ret = 0;
                    }
                    break;
                }

                case (0x0B << 8) | 0x08:
                    ret = database.update("IMMailBox", values, where, whereArgs);
                    break;

                case (0x0B << 8) | 0x0D:
                    ret = database.update("IMMsgLive", values, where, whereArgs);
                    break;

                case (0x0C << 8) | 0x01: {
                    String tag = MessageManager.getPraiseTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        ret = database.update(tag, values, where, whereArgs);
                    } else {
                        ret = 0;
                    }
                    break;
                }

                case (0x0D << 8) | 0x01: {
                    String tag = MessageManager.getNotifyTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        ret = database.update(tag, values, where, whereArgs);
                    } else {
                        ret = 0;
                    }
                    break;
                }

                // An Unread update that touches no rows is followed by an insert through
                // ProviderUris.UserRelation.uri. ret remains 0, so any notification comes only
                // from that insert.
                case (0x0E << 8) | 0x03:
                    ret = database.update("Unread", values, where, whereArgs);
                    if (ret < 1) {
                        this.insert(ProviderUris.UserRelation.uri, values);
                    }
                    break;

                // "ur/update_subscriber" is a plain Unread update without the insert fallback.
                case (0x0E << 8) | 0x06:
                    ret = database.update("Unread", values, where, whereArgs);
                    break;
                case (0x0F << 8) | 0x01: {
                    String tag = CourseManager.buildCourseMessageTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        ret = database.update(tag, values, where, whereArgs);
                    } else {
                        ret = 0;
                    }
                    break;
                }

                case (0x10 << 8) | 0x01: {
                    String tag = CourseCollegeManager.buildCourseTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        ret = database.update(tag, values, where, whereArgs);
                    } else {
                        ret = 0;
                    }
                    break;
                }

                case (0x11 << 8) | 0x01:
                    ret = database.update("MsgCacheSearch", values, where, whereArgs);
                    break;

                default:
                    throw new UnknownUriException("Unknown URI: " + uri);
            }
        } catch (UnknownUriException e) {
            throw e;
        } catch (RuntimeException e) {
            String errMessage  = String.format("Update error/uri:%s, selection:%s, selectionArgs:%s",
                    uri, where, whereArgs != null ? Arrays.toString(whereArgs) : originWhereArgs);
            FileLogger.logError("MGProvider", errMessage, e);
            RuntimeException newE = new RuntimeException(StringUtils.concat(errMessage, "\n", e.getMessage()));
            newE.setStackTrace(e.getStackTrace());
            throw newE;
        }

        // The notification depends on ret > 0. On the fallback-insert routes this means only a
        // real update notifies this URI.
        if (ret > 0 && !noNotification) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return ret;
    }

    /**
     * Returns a cursor for the table or join the code selects. Unlike delete and update, it logs
     * runtime errors other than unknown URIs and returns null instead of throwing. It also returns
     * null when a per-group table does not exist, because query never creates tables. Callers
     * therefore have to handle a null cursor.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String where,
                        String[] whereArgs, String sortOrder) {
        String[] originWhereArgs = whereArgs;
        SQLiteDatabase database = getDatabase(getContext());
        int nMatch = uriMatcher.match(uri);
        int tableNo = nMatch >> 8;
        SystemClock.elapsedRealtime();
        try {
            switch (nMatch) {
                // 以下直接按表序号操作对应的表.
                case (0x00 << 8) | 0x00:
                case (0x01 << 8) | 0x00:
                case (0x02 << 8) | 0x00:
                case (0x03 << 8) | 0x00:
                case (0x04 << 8) | 0x00:
                case (0x05 << 8) | 0x00:
                case (0x06 << 8) | 0x00:
                case (0x07 << 8) | 0x00:
                case (0x08 << 8) | 0x00:
                case (0x09 << 8) | 0x00:
                case (0x0A << 8) | 0x00:
                case (0x0B << 8) | 0x00:
                case (0x0C << 8) | 0x00:
                case (0x0D << 8) | 0x00:
                case (0x0E << 8) | 0x00:
                case (0x0F << 8) | 0x00:
                case (0x10 << 8) | 0x00:
                case (0x11 << 8) | 0x00:
                case (0x12 << 8) | 0x00:
                case (0x13 << 8) | 0x00:
                case (0x14 << 8) | 0x00:
                case (0x15 << 8) | 0x00:
                case (0x16 << 8) | 0x00:
                case (0x17 << 8) | 0x00:
                case (0x18 << 8) | 0x00:
                case (0x19 << 8) | 0x00:
                case (0x1A << 8) | 0x00:
                case (0x1B << 8) | 0x00:
                case (0x1C << 8) | 0x00:
                case (0x1D << 8) | 0x00:
                case (0x1E << 8) | 0x00:
                    // Variant-0 codes query the table at index tableNo with no grouping and no
                    // limit.
                    return database.query(tableNames[tableNo], projection, where, whereArgs, null, null,
                            sortOrder);

                // Groups are left-joined to their relation row for the same group number and user,
                // restricted to relation rows whose pId equals their userId. Since both tables are
                // in scope, projection and selection columns that exist in both must be qualified
                // with a table name, or SQLite rejects them as ambiguous.
                case (0x02 << 8) | 0x01: {
                    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                    builder.setTables("MGroup LEFT JOIN GroupRelation ON GroupRelation.gNo=MGroup.number"
                            + " AND GroupRelation.pId=GroupRelation.userId AND GroupRelation.userId=MGroup.userId");

                    return builder.query(database, projection, where, whereArgs, null, null, sortOrder,
                            null);
                }

                // Each group-app relation row is joined to its App row by type and userId.
                // Relations without a matching App row still appear, with App columns NULL.
                case (0x08 << 8) | 0x01: {
                    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                    builder.setTables("GroupAppRelation LEFT JOIN App ON App.type=GroupAppRelation.type"
                            + " AND App.userId=GroupAppRelation.userId");

                    return builder.query(database, projection, where, whereArgs, null, null, sortOrder,
                            null);
                }

                // A null tag or an absent table yields a null cursor rather than an empty one.
                case (0x04 << 8) | 0x01: {
                    String tag = MessageManager.getMessageTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        return database.query(tag, projection, where, whereArgs, null, null, sortOrder);
                    } else {
                        return null;
                    }
                }

                case (0x04 << 8) | 0x02:
                    return database.query("Message_PS", projection, where, whereArgs,
                            null, null, sortOrder);

                case (0x04 << 8) | 0x03:
                    return database.query("Message_SUB", projection, where, whereArgs,
                            null, null, sortOrder);

                case (0x05 << 8) | 0x01:
                    return database.query("AttachmentIm", projection, where, whereArgs,
                            null, null, sortOrder);
                case (0x05 << 8) | 0x02:
                    return database.query("AttachmentCourse", projection, where, whereArgs,
                            null, null, sortOrder);
                case (0x05 << 8) | 0x03:
                    return database.query("AttachmentCCourse", projection, where, whereArgs,
                            null, null, sortOrder);
                // The table name comes from MessageManager.getMessageTag, so this joins Attachment
                // to that group's message table on msgId and userId. Without that message table
                // the whole query returns null.
                case (0x05 << 8) | 0x04: {
                    String tag = MessageManager.getMessageTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                        builder.setTables(new StringBuilder()
                                .append("Attachment")
                                .append(" LEFT JOIN ").append(tag)
                                .append(" ON ")
                                .append("Attachment").append(".msgId")
                                .append('=').append(tag).append(".msgId AND ")
                                .append("Attachment").append(".userId")
                                .append('=').append(tag).append(".userId")
                                .toString()
                        );
                        return builder.query(database, projection, where, whereArgs, null, null, sortOrder);
                    } else {
                        return null;
                    }
                }

                case (0x06 << 8) | 0x01:
                    return database.query("ReplyCourse", projection, where, whereArgs,
                            null, null, sortOrder);
                case (0x06 << 8) | 0x02:
                    return database.query("ReplyCCourse", projection, where, whereArgs,
                            null, null, sortOrder);
                case (0x06 << 8) | 0x03: {
                    String tag = MessageManager.getReplyTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        return database.query(tag, projection, where, whereArgs, null, null, sortOrder);
                    } else {
                        return null;
                    }
                }
                case (0x06 << 8) | 0x04:
                    return database.query("ReplyVideoMeeting", projection, where, whereArgs,
                            null, null, sortOrder);

                case (0x07 << 8) | 0x01: {
                    String tag = MessageManager.getMemberTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        return database.query(tag, projection, where, whereArgs, null, null, sortOrder);
                    } else {
                        return null;
                    }
                }

                // The derived table contains its own "userId=?" placeholder. SQLiteQueryBuilder
                // writes the table text before the WHERE clause, so whereArgs[0] binds to that
                // inner userId and the caller's own arguments follow. For example, where
                // "IMSession.userId=?" needs args ["u1", "u1"]. Rows of IMMsg are ordered by cId,
                // rTime and _id, then grouped by cId. Each session joins on wuId to the msgId the
                // grouping yields.
                case (0x0A << 8) | 0x02: {
                    // 找到每个会话的最后一条消息.
                    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                    builder.setTables("IMSession LEFT JOIN (SELECT msgId,cId FROM (SELECT msgId,cId FROM IMMsg"
                            + " WHERE userId=? ORDER BY cId,rTime ASC,_id ASC) GROUP BY cId) A ON A.cId=wuId"
                            + " LEFT JOIN IMMsg ON IMMsg.msgId=A.msgId AND IMMsg.userId=IMSession.userId");

                    return builder.query(database, projection, where, whereArgs, null, null, sortOrder, null);
                }

                // This is the same shape over IMMailBox, aliased as IMMsg so one projection naming
                // IMMsg.* works for both routes. The first argument must again be the userId for
                // the inner placeholder.
                case (0x0A << 8) | 0x03:  {
                    // 找到每个会话的最后一条消息.
                    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                    builder.setTables("IMSession LEFT JOIN (SELECT msgId,cId FROM (SELECT msgId,cId FROM IMMailBox"
                            + " WHERE userId=? ORDER BY cId,rTime ASC,_id ASC) GROUP BY cId) A ON A.cId=wuId"
                            + " LEFT JOIN IMMailBox AS IMMsg ON IMMsg.msgId=A.msgId AND IMMsg.userId=IMSession.userId");

                    return builder.query(database, projection, where, whereArgs, null, null, sortOrder, null);
                }

                // "im/limit/#" queries the whole IMMsg table, with the digits segment as the
                // LIMIT.
                case (0x0B << 8) | 0x01:
                    return database.query("IMMsg", projection, where, whereArgs, null,
                            null, sortOrder, uri.getLastPathSegment());

                // These six routes share one query: a message table left-joined to its
                // attachments. The code decides whether a group number and a limit are read from
                // the path. "im/a" and "im/mb_a" read nothing. "im/mb_a" and "im/mb_a/limit/#" use
                // IMMailBox, and the rest use IMMsg unless a group table is named.
                case (0x0B << 8) | 0x02:
                case (0x0B << 8) | 0x03:
                case (0x0B << 8) | 0x06:
                case (0x0B << 8) | 0x07:
                case (0x0B << 8) | 0x09:
                case (0x0B << 8) | 0x0A: {
                    String imGroupNo = null;
                    String limit = null;
                    // Only the two routes without extra segments skip path parsing. Each of the
                    // others reads segments by position from the end.
                    if (nMatch != ((0x0B << 8) | 0x02)
                            && nMatch != ((0x0B << 8) | 0x09)) {
                        List<String> pathSegments = uri.getPathSegments();
                        int size = pathSegments.size();
                        if (nMatch == ((0x0B << 8) | 0x03)) {
                            limit = pathSegments.get(size - 1);
                        } else if (nMatch == ((0x0B << 8) | 0x06)) {
                            imGroupNo = pathSegments.get(size - 1);
                        } else if (nMatch == ((0x0B << 8) | 0x0A)) {
                            limit = pathSegments.get(size - 1);
                        } else {
                            limit = pathSegments.get(size - 1);
                            imGroupNo = pathSegments.get(size - 3);
                        }
                    }
                    String tag = null;
                    if (imGroupNo != null) {
                        tag = IMManager.buildIMMsgAlias(imGroupNo);
                        // When a group is named, its table must already exist. Otherwise the
                        // method returns null instead of falling back to IMMsg.
                        if (tag == null || !ensureTable(database, tag)) {
                            return null;
                        }
                    }
                    if (tag == null) {
                        tag = (nMatch == ((0x0B << 8) | 0x09) || nMatch == ((0x0B << 8) | 0x0A)) ?
                                "IMMailBox" :  "IMMsg";
                    }
                    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                    // Whatever table is chosen, it is aliased IMMsg and AttachmentIm is aliased
                    // Attachment. Projections and selections therefore use those two qualifiers on
                    // every route here.
                    builder.setTables(String.format("%1$s AS IMMsg LEFT JOIN AttachmentIm AS Attachment"
                            + " ON Attachment.msgId=IMMsg.msgId AND Attachment.userId=IMMsg.userId", tag));

                    return builder.query(database, projection, where, whereArgs, null,
                            null, sortOrder, limit);
                }

                // Unlike "im/gno_a", these per-group routes query the group table alone, with no
                // attachment join. For ".../im/gno/77/limit/20" the group is taken from size - 3
                // and the limit from size - 1.
                case (0x0B << 8) | 0x04:
                case (0x0B << 8) | 0x05: {
                    String tag = null;
                    List<String> pathSegments = uri.getPathSegments();
                    int size = pathSegments.size();
                    String limit = null;
                    String imGroupNo;
                    if (nMatch == ((0x0B << 8) | 0x05)) {
                        limit = pathSegments.get(size - 1);
                        imGroupNo = pathSegments.get(size - 3);
                    } else {
                        imGroupNo = pathSegments.get(size - 1);
                    }
                    // buildIMMsgAlias receives the raw segment. A null result, like a missing
                    // table, makes the query return null.
                    tag = IMManager.buildIMMsgAlias(imGroupNo);

                    if (tag != null && ensureTable(database, tag)) {
                        return database.query(tag, projection, where, whereArgs,
                                null, null, sortOrder, limit);
                    } else {
                        return null;
                    }
                }

                // "im/mb" and "im/mb/limit/#" query IMMailBox, the second with the final digits as
                // the LIMIT.
                case (0x0B << 8) | 0x08:
                    return database.query("IMMailBox", projection, where, whereArgs, null,
                            null, sortOrder);

                case (0x0B << 8) | 0x0B:
                    return database.query("IMMailBox", projection, where, whereArgs, null,
                            null, sortOrder, uri.getLastPathSegment());

                case (0x0B << 8) | 0x0C:
                    return database.query("IMMsg", projection, where, whereArgs,
                            uri.getLastPathSegment(), null, sortOrder);

                // "im/live" and "im/live/limit/#" query IMMsgLive, the latter with the digits as
                // the LIMIT.
                case (0x0B << 8) | 0x0D:
                    return database.query("IMMsgLive", projection, where, whereArgs, null,
                            null, sortOrder);

                case (0x0B << 8) | 0x0E:
                    return database.query("IMMsgLive", projection, where, whereArgs, null,
                            null, sortOrder, uri.getLastPathSegment());

                // Per-group praise rows, with a null cursor when the tag is null or the table is
                // missing.
                case (0x0C << 8) | 0x01: {
                    String tag = MessageManager.getPraiseTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        return database.query(tag, projection, where, whereArgs, null, null, sortOrder);
                    } else {
                        return null;
                    }
                }

                // Per-group notify rows, with the same null-cursor rule.
                case (0x0D << 8) | 0x01: {
                    String tag = MessageManager.getNotifyTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        return database.query(tag, projection, where, whereArgs, null, null, sortOrder);
                    } else {
                        return null;
                    }
                }

                // Groups Unread rows by gno and type and keeps only groups with C_COUNT > 0. The
                // HAVING clause names C_COUNT, so the projection or the table has to supply a
                // column by that name.
                case (0x0E << 8) | 0x01:
                    return database.query("Unread", projection, where, whereArgs, "gno,type",
                            "C_COUNT>0", sortOrder);

                case (0x0E << 8) | 0x04:
                    return database.query("Unread", projection, where, whereArgs,
                            uri.getLastPathSegment(),
                            null,
                            null);

                // "ur/group_by_subscriber_no" groups Unread by gno and keeps the caller's sort
                // order.
                case (0x0E << 8) | 0x05:
                    return database.query("Unread", projection, where, whereArgs, "gno",
                            null, sortOrder);

                // Per-group course messages, named by CourseManager.buildCourseMessageTag. A null
                // cursor is returned when the tag is null or the table is absent.
                case (0x0F << 8) | 0x01: {
                    String tag = CourseManager.buildCourseMessageTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        return database.query(tag, projection, where, whereArgs, null, null, sortOrder);
                    } else {
                        return null;
                    }
                }


                // Per-group college-course messages, named by CourseCollegeManager.buildCourseTag.
                // The same null rule applies.
                case (0x10 << 8) | 0x01: {
                    String tag = CourseCollegeManager.buildCourseTag(uri.getLastPathSegment());
                    if (tag != null && ensureTable(database, tag)) {
                        return database.query(tag, projection, where, whereArgs, null, null, sortOrder);
                    } else {
                        return null;
                    }
                }

                // "mc/s" reads "MsgCacheSearch".
                case (0x11 << 8) | 0x01:
                    return database.query("MsgCacheSearch", projection, where, whereArgs, null,
                            null, sortOrder);

                // 查询 表名称
                case (0x99 << 8) | 0x00: {
                    // The name segment built by getTableNamesUri is handed unchanged to
                    // DBUtil.queryTablesLike, which produces the cursor.
                    return DBUtil.queryTablesLike(database, uri.getLastPathSegment());
                }

                default:
                    // Routes that only write, such as "is/update_or_insert", "ur/ius" and
                    // "ur/update_subscriber", also land here when queried.
                    throw new UnknownUriException("Unknown URI: " + uri);
            }
        } catch (UnknownUriException e) {
            throw e;
        } catch (RuntimeException e) {
            // The error is logged and swallowed, so execution falls through to the null return
            // below.
            FileLogger.logError("MGProvider", String.format("Query error/uri:%s, selection:%s, selectionArgs:%s",
                    uri, where, originWhereArgs != null ? Arrays.toString(whereArgs) : originWhereArgs), e);
        }
        return null;
    }

	@Override
	public String getType(@NonNull Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}
}
