/*
 * Loads the parsed Question objects for a given list of question ids belonging to the user,
 * reading rows from the Praise provider. loadQuestions binds userId followed by every id into a
 * membership selection. It parses each row's content column into a Question and fills in type and
 * category from the other columns. setIds replaces the id list for later loads, and an observer on
 * the Praise URI triggers reloads.
 */
package cn.soldalix.groups.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * 根据Id查询问题 Loader
 */
public class QuestionIdsLoader extends ListLoader {

    /** 用户Id */
    private String userId;

    /** questionIds */
    private ArrayList<String> ids;

    /** 查询投影字段 */
    private String[] projection = {
            "qId",
            "content",
            "TYPE",
            "cId",
            "cName"
    };

    /**
     * 构造问题Loader
     *  @param context 指定的上下文
     * @param userId 用户Id
     * @param ids 习题Id
     */
    public QuestionIdsLoader(Context context, String userId, ArrayList<String> ids) {
        // Asks for at least 200 ms between reloads.
        super(context);
        this.userId = userId;
        this.ids = ids;
        setUpdateThrottle(200);
    }

    /**
     * 得到问题列表
     *
     * @return 问题列表
     */
    public ArrayList<Question> loadQuestions() {

        ArrayList<Question> questions = null;
        Cursor cursor = null;

        // A null id list returns null without touching the provider.
        if (ids == null)
            return null;
        int size = ids.size();
        String[] paramArray = ids.toArray(new String[size]);

        ContentResolver resolver = getContext().getContentResolver();

        StringBuilder selection = new StringBuilder();
        selection.append("userId=? AND ");
        selection.append("qId");

        ContentQueries.appendInClause(size, selection);

        // The arguments are userId followed by the ids in list order; for example, ids ["7", "9"]
        // give [userId, "7", "9"].
        String[] selectionArgs = new String[size + 1];
        selectionArgs[0] = userId;
        System.arraycopy(paramArray, 0, selectionArgs, 1, size);

        try {
            // Rows come back ordered by qId descending.
            cursor = resolver.query(ProviderUris.Praise.uri, projection, selection.toString(), selectionArgs,
                    "qId DESC");

            // A null cursor or a cursor with no rows gives null; the finally block still runs
            // closeQuietly.
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }

            questions = new ArrayList<Question>();
            while (cursor.moveToNext()) {
                String content = cursor.getString(1);
                // Rows with empty content, or content that Question.parse rejects, are skipped. If
                // every row is skipped, the result is an empty list rather than null.
                if (StringUtils.isEmpty(content)) {
                    continue;
                }
                Question parse = Question.parse(content);

                if (parse == null) {
                    continue;
                }

                // Type, category id and category name are set from columns 2 to 4 after parsing;
                // cId is read as an int.
                parse.setType(cursor.getString(2));
                parse.setCategoryId(cursor.getInt(3));
                parse.setCategoryName(cursor.getString(4));

                questions.add(parse);
            }
        } finally {
            ContentQueries.closeQuietly(cursor);
        }

        return questions;
    }

    @Override
    protected ForceLoadContentObserver createObserver() {
        ForceLoadContentObserver observer = new ForceLoadContentObserver();
        getContext().getContentResolver().registerContentObserver(ProviderUris.Praise.uri, true, observer);
        return observer;
    }

    /**
     * This replaces the ids used by the next load; it does not start one.
     */
    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }

    @Override
    public Object loadInBackground() {
        return loadQuestions();
    }
}
