/*
 * Response body carrying either a list of practices or a single practice. Practice holds subject,
 * version, categories, a subscription flag and its exercise list, and converts to and from JSON
 * through the shared Gson from GsonUtil. Both conversions catch every exception, print the stack
 * trace and return null, so callers must treat null as a failed conversion.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

public class PracticeResp extends BaseResp {
    private List<Practice> practices;
    private Practice practice;

    public List<Practice> getPractices() {
        return practices;
    }
    public void setPractice(Practice practice) {
        this.practice = practice;
    }

    public Practice getPractice() {
        return practice;
    }


    public static class Practice{
        private Long id;
        private String groupId;
        private String name;
        private String extension;
        private String subjectName;
        private Long subjectId;
        private String status;
        private Long versionId;
        /**
         * These entries are CategoryResp.Category, not the inner class of CategoryResp2.
         */
        private List<CategoryResp.Category> categorys;
        private String frequence;
        private Integer isSubscribe;
        private String content;
        private Long gradeId;
        private List<Praxis> praxis;
        public Practice() {
        }

        /**
         * Any exception from Gson, such as one caused by malformed text, is printed and turned
         * into a null result instead of being thrown.
         */
        public static Practice fromJson(String json) {
            try {
                return GsonUtil.getGson().fromJson(json, Practice.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        public Long getId() {
            return id;
        }

        public void setIsSubscribe(Integer isSubscribe) {
            this.isSubscribe = isSubscribe;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getName() {
            return name;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public String getContent() {
            return content;
        }

        public List<CategoryResp.Category> getCategorys() {
            return categorys;
        }

        public Long getVersionId() {
            return versionId;
        }

        public Integer getIsSubscribe() {
            return isSubscribe;
        }
        /**
         * Follows the same failure rule as fromJson: the exception is printed and null is
         * returned.
         */
        public String toJson() {
            try {
                return GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
