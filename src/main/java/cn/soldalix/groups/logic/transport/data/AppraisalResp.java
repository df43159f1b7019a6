/*
 * Holds an appraisal definition with its questions and the list of targets being appraised, with
 * their answers and score figures. Questions and options share one type, AppraisalQuestion, whose
 * options field nests further AppraisalQuestion objects. The two flag getters turn string fields
 * into booleans, and toJson serializes an Appraisal back through the shared Gson from GsonUtil.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class AppraisalResp extends BaseResp {

    private List<AppraisalTarget> targetList;
    private Appraisal appraisal;

    public static class AppraisalTarget {

        private String appraisalTitle;
        private String groupId;
        private String avatar;
        private String name;
        private int id;
        private int userId;
        /**
         * Answers the target gave for itself, kept apart from answers; no getter here exposes this
         * list.
         */
        private List<Appraisal.AppraisalQuestion> selfAnswers;
        private List<Appraisal.AppraisalQuestion> answers;
        /**
         * Score and count fields are boxed, so a missing value reads as null and must be checked
         * before any arithmetic.
         */
        private Integer totalScore;
        private Integer avgScore;
        private Integer joinCount;

        public String getAvatar() {
            return avatar;
        }

        public Integer getJoinCount() {
            return joinCount;
        }

        public Integer getAvgScore() {
            return avgScore;
        }

        public int getId() {
            return id;
        }

        public int getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        /** The title of the appraisal this target belongs to. */
        public String getTitle() {
            return appraisalTitle;
        }

        public List<Appraisal.AppraisalQuestion> getAnswers() {
            return answers;
        }
    }

    public static class Appraisal {

        private Integer id;

        public String title;
        private String selfAppraisal;
        private String selfVisible;
        private List<AppraisalQuestion> questions;

        public List<AppraisalQuestion> getQuestions() {
            return questions;
        }

        public void setQuestions(List<AppraisalQuestion> questions) {
            this.questions = questions;
        }

        public static class AppraisalQuestion {

            public Long id;
            private String content;
            private String name;
            /**
             * Options reuse the question type, so the structure nests as deep as the JSON goes.
             */
            private List<AppraisalQuestion> options;
            private Long optionId;
            private Long projectId;
            private String title;
            private String type;
            private Long questionId;
            private int score;

            public String userId;
            public String remark;

            public Long getOptionId() {
                return optionId;
            }

            public Long getQuestionId() {
                return questionId;
            }

            public String getContent() {
                return content;
            }
        }

        /**
         * True only when selfAppraisal is non-empty and equals "1" exactly; "0", "true" or an
         * empty value all give false.
         */
        public boolean isSelfAppraisal() {
            return StringUtils.isEmpty(selfAppraisal) ? false : selfAppraisal.equals("1");
        }

        /**
         * Same rule as isSelfAppraisal, applied to selfVisible.
         */
        public boolean isSelfVisible() {
            return StringUtils.isEmpty(selfVisible) ? false : selfVisible.equals("1");
        }

        /**
         * Prints the stack trace and returns null if serialization throws, so callers must handle
         * a null result.
         */
        public String toJson() {
            String result = null;
            try {
                result = GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public Appraisal getAppraisal() {
        return appraisal;
    }

    public List<AppraisalTarget> getTargetList() {
        return targetList;
    }
}
