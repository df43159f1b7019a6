/*
 * The reply with a list of VScreenSpacesResp.Category entries; the setter lets a caller replace
 * the list after it has been read.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A list of categories (screen templates and types).
 */
public class CategoryListResp extends BaseResp {

    private java.util.List<VScreenSpacesResp.Category> categories;

    public java.util.List<VScreenSpacesResp.Category> getCategories() {
        return categories;
    }

    public void setCategories(java.util.List<VScreenSpacesResp.Category> categories) {
        this.categories = categories;
    }
}
