/*
 * One page of templates: the list plus paging state. Template round-trips through the shared Gson
 * from GsonUtil, with parse reading a JSON string and toJson writing one. Both print the stack
 * trace and return null when Gson throws, so callers must check for null either way.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

public class TemplatePage extends BaseResp {

    private List<Template> templates;
    /**
     * Boxed page fields; they are null when the response omits them, so check for null rather than
     * unboxing directly.
     */
    private Integer hasNextPage;
    private Integer currentPage;

    public List<Template> getTemplates() {
        return templates;
    }

    public Integer getHasNextPage() {
        return hasNextPage;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public static class Template {

        private Long id;
        private String title;
        private String type;
        private String groupId;
        /**
         * A primitive int, while the other ids in this class are Long.
         */
        private int fromUserId;
        private String content;
        public List<CategoryResp.Category> categories;
        private String extension;
        private String extensionType;
        /**
         * Boxed, so an absent score stays null.
         */
        private Integer score;

        public static Template parse(String body) {
            Template resp = null;
            try {
                resp = GsonUtil.getGson().fromJson(body, Template.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resp;
        }

        public Long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String toJson() {
            String body = null;
            try {
                body = GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return body;
        }
    }
}
