/*
 * Holds groups of categories, each with an id, name, type and category list, and converts them to
 * and from JSON. It does not extend BaseResp, so it carries no code or message.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.GsonUtil;

/**
 * Response - infos
 */
public class CategoryGroupResp {
    public List<CategoryGroup> infos;

    /**
     * Every parse failure is swallowed without logging and gives null, so a null result says
     * nothing about what went wrong.
     */
    public static CategoryGroupResp parse(String json){
        CategoryGroupResp resp = null;
        try {
            resp = GsonUtil.getGson().fromJson(json, CategoryGroupResp.class);
        } catch (Exception ignored) {
        }
        return resp;
    }

    public List<CategoryGroup> getInfos() {
        return infos;
    }

    public void setInfos(List<CategoryGroup> infos) {
        this.infos = infos;
    }

    /**
     * Gives null if serialization fails; unlike toJsonString it never throws.
     */
    public String toJson() {
        String json = null;
        try {
            json = GsonUtil.getGson().toJson(this);
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * One named, typed group of categories; id and name have only setters here, yet Gson still
     * writes them into the JSON.
     */
    public static class CategoryGroup{
        private List<CategoryResp.Category> categories;
        private Long id;
        private String name;
        private String type;

        public List<CategoryResp.Category> getCategories() {
            return categories;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCategories(List<CategoryResp.Category> categories) {
            this.categories = categories;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }


    /**
     * Uses a new default Gson rather than GsonUtil's, so null fields are left out and exceptions
     * are not caught.
     */
    public String toJsonString() {
        return new com.google.gson.Gson().toJson(this);
    }
}
