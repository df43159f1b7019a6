/*
 * Holds one page of evaluation templates with its paging numbers. Each TemplateItem can also
 * travel alone as JSON through toJson and fromJson, both of which use the GsonHolder instance.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import cn.soldalix.groups.utils.GsonHolder;

/**
 * One page of evaluation templates of a group or school (the answer of request 1305).
 */
public class TemplateList extends BaseResp {

    /**
     * The reply key "templates" maps onto list.
     */
    @SerializedName("templates")
    private List<TemplateItem> list;
    /**
     * Integer, so it is null when absent; check it before unboxing.
     */
    private Integer hasNextPage;
    private Integer currentPage;

    public List<TemplateItem> getList() {
        return list;
    }

    public Integer getHasNextPage() {
        return hasNextPage;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    /**
     * A template of the list; its name is the template's title. The template picker hands one
     * back as JSON.
     */
    public static class TemplateItem {
        private Long id;
        /**
         * Both directions use the key "title", so toJson writes title and fromJson reads it back
         * into name.
         */
        @SerializedName("title")
        private String name;
        private String type;
        private Integer score;

        /** Returns null when the text is no template. */
        public static TemplateItem fromJson(String json) {
            try {
                return GsonHolder.getGson().fromJson(json, TemplateItem.class);
            } catch (Exception e) {
                // Any exception, not only a parse error, is swallowed into null; a null json also
                // gives null.
                return null;
            }
        }

        public String toJson() {
            return GsonHolder.getGson().toJson(this);
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public Integer getScore() {
            return score;
        }
    }
}
