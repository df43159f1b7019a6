/*
 * Growth-diary post payload of category, post category and diary text, built with setters and
 * turned into JSON by toJsonString.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

/**
 * 成长日记中 post字段
 */
public class DiaryPost {
    String categoryId;
    String categoryName;
    String diary;
    String postCategoryId;
    String postCategoryName;

    public DiaryPost() {
    }

    /**
     * Serializes the whole object with the shared Gson. Any exception is printed and null comes
     * back, so callers must handle a null string.
     */
    public String toJsonString() {
        String str = null;
        try {
            str = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public void setPostCategoryId(String postCategoryId) {
        this.postCategoryId = postCategoryId;
    }

    public void setPostCategoryName(String postCategoryName) {
        this.postCategoryName = postCategoryName;
    }

    public void setDiary(String diary) {
        this.diary = diary;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
