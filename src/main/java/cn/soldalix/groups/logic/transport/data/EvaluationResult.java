/*
 * Evaluation response holding a result body, a flat item list, method metadata, an auth flag,
 * categories and a title. EvaluationItem keeps its children in childs and also records a parentId.
 * AppraisalWrap groups a list of items with a single comments item.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

@SuppressWarnings("unused")
public class EvaluationResult extends BaseResp {

    public EvaluationResultBody result;

    public List<EvaluationItem> items;

    public MetaData methodMeta;

    /**
     * hasAuth is a primitive boolean, so it reads false when the JSON omits it.
     */
    public boolean hasAuth;

    public List<CategoryResp.Category> categorys;

    public String title;

    public static class AppraisalWrap {
        public List<EvaluationItem> appraisals;
        public EvaluationItem comments;
    }

    public static class EvaluationResultBody {
        public String subjectName;

        public String teacherComments;

        public List<EvaluationItem> items;

        public String userId;

        public String userName;

        public String subjectId;
    }

    public static class LevelInfo {
        public Long levelCategoryId;

        public String levelName;
    }

    public static class EvaluationItem {
        public Long id;

        public String name;

        public String teacherComments;

        public String remark;

        public String type;

        public String value;

        public String score;

        public String groupId;

        public Long parentId;

        public String userId;

        public Long categoryId;

        public String categoryJson;

        public List<EvaluationItem> childs;

        public Integer sort;

        public Long levelCategoryId;

        /**
         * extension is a Long here, unlike the String extension in AppraisalItem, so a non-numeric
         * value in the JSON makes Gson parsing fail.
         */
        public Long extension;
    }
}
