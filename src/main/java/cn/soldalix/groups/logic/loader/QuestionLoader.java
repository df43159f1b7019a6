/*
 * Loads the user's questions whose cId column equals the given group id, reading rows from the
 * Praise provider. loadQuestions parses each row's content column into a Question and then sets
 * its type and category from the other columns. An observer on the Praise URI triggers reloads.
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
 * 问题Loader
 */
public class QuestionLoader extends ListLoader {

    /** 用户Id */
    private String userId;

    /** 群Id */
    private String groupId;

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
     *
     * @param context 指定的上下文
     * @param userId 用户Id
     * @param groupId 群Id
     */
    public QuestionLoader(Context context, String userId, String groupId) {
        super(context);
        this.userId = userId;
        this.groupId = groupId;
        // Asks for at least 200 ms between reloads.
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

        ContentResolver resolver = getContext().getContentResolver();
        try {
            // groupId is bound to the cId column, so questions are filtered by that column's
            // value; results are ordered by qId descending.
            cursor = resolver.query(ProviderUris.Praise.uri, projection, "userId=? AND cId=?",
                    new String[] {userId, groupId},
                    "qId DESC ");

            // A null cursor or a cursor with no rows gives null; closeQuietly still runs in the
            // finally block.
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

                // Type, category id and category name are set from columns 2 to 4 after parsing.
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
        // Any change under Praise.uri, including descendant URIs, triggers a reload.
        getContext().getContentResolver().registerContentObserver(ProviderUris.Praise.uri, true, observer);
        return observer;
    }

    @Override
    public Object loadInBackground() {
        return loadQuestions();
    }
}
