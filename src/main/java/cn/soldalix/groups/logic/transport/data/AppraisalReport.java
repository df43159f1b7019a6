/*
 * Models an appraisal report response with a title, a year, category and summary strings, and
 * lists of AppraisalItem for appraisals, relations and details. Each AppraisalItem carries names,
 * scores, comments and ids, and its datas and childs lists hold further AppraisalItem nodes, so
 * results form a tree. Under natural ordering, items sort by their sort field with the highest
 * first. Each item can also serialize itself to JSON.
 */
package cn.soldalix.groups.logic.transport.data;

import android.support.annotation.NonNull;

import cn.soldalix.groups.utils.GsonUtil;

import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class AppraisalReport extends BaseResp {

    private String title;

    private String year;

    private AppraisalItem appraisal;

    /**
     * Has the same type as appraisal but has no accessor, so only reflection such as Gson fills or
     * reads it.
     */
    private AppraisalItem param;

    private List<AppraisalItem> appraisals;

    private String subjectName;

    private String categoryName;

    private String sumDetail;

    private String cateName;

    /**
     * Declared as List<Object>, so Gson fills it with generic maps, lists, strings, numbers or
     * booleans rather than typed objects.
     */
    private List<Object> datas;

    private List<AppraisalItem> relations;

    private List<AppraisalItem> details;

    /**
     * isFinish is a String, not a boolean, so read its content rather than treating it as a flag.
     */
    private String isFinish;

    private String msgId;

    public String getIsFinish() {
        return isFinish;
    }

    public void setAppraisal(AppraisalItem appraisal) {
        this.appraisal = appraisal;
    }

    public void setAppraisals(List<AppraisalItem> appraisals) {
        this.appraisals = appraisals;
    }

    public AppraisalItem getAppraisal() {
        return appraisal;
    }

    public List<AppraisalItem> getAppraisals() {
        return appraisals;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getSumDetail() {
        return sumDetail;
    }

    public List<AppraisalItem> getRelations() {
        return relations;
    }

    public List<AppraisalItem> getDetails() {
        return details;
    }

    public String getYear() {
        return year;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Implements the raw Comparable, so compareTo accepts any Object and casts it.
     */
    @SuppressWarnings("unused")
    public static class AppraisalItem implements Comparable {

        private String name;

        private String value;

        private String score;

        private String avatar;

        private String extension;

        private List<String> scores;

        /**
         * Maps string keys to string scores. It is null when the JSON omits it.
         */
        private Map<String, String> unitScore;

        /**
         * firstLevelId and secondLevelId are public and boxed, so each is null when absent from
         * the JSON.
         */
        public Integer firstLevelId;

        public Integer secondLevelId;

        private String subjectName;

        private String subject;

        private String unit;

        private String type;

        private String appraisalComment;

        private String teacherComments;

        private String userName;

        private String cardId;

        private String categoryId;

        private String grade;

        private String year;

        private String appraisalType;

        @Expose
        public int sort;

        private List<AppraisalItem> datas;

        private String subjectCategoryId;

        private Long userId;

        private String groupId;

        private Long id;

        private String level;

        private String levelCategoryId;

        private String season;

        private Integer contentId;

        /**
         * childs and datas both hold nested AppraisalItem lists, and either may be null when
         * absent.
         */
        private List<AppraisalItem> childs;
        
        public int compareSort(@NonNull AppraisalItem o) {
            if (this.sort > o.sort) {
                return -1;
            }
            if (this.sort == o.sort) {
                return 0;
            }
            return 1;
        }

        public String getAppraisalComment() {
            return appraisalComment;
        }

        public void setContentId(Integer contentId) {
            this.contentId = contentId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setAppraisalComment(String appraisalComment) {
            this.appraisalComment = appraisalComment;
        }

        public List<AppraisalItem> getChilds() {
            return childs;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getContentId() {
            return contentId;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Casts its argument to AppraisalItem, so any other type throws ClassCastException. A list
         * that mixes types therefore cannot be sorted.
         */
        @Override
        public int compareTo(@NonNull Object o) {
            return compareSort((AppraisalItem) o);
        }

        public String getType() {
            return type;
        }

        public void setSubjectCategoryId(String subjectCategoryId) {
            this.subjectCategoryId = subjectCategoryId;
        }

        public String getUnit() {
            return unit;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public List<String> getScores() {
            return scores;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public Map<String, String> getUnitScore() {
            return unitScore;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public List<AppraisalItem> getDatas() {
            return datas;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getExtension() {
            return extension;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public String getScore() {
            return score;
        }

        public Long getUserId() {
            return userId;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public String getCardId() {
            return cardId;
        }


        /**
         * Serializes the item together with its nested datas and childs. If GsonUtil's Gson
         * throws, it prints the stack trace and returns null.
         */
        public String toJson() {
            String json = null;
            try {
                json = GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }


        public Long getId() {
            return id;
        }
    }
}
