package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class CategoryListResp extends BaseResp {

    private java.util.List<cn.soldalix.groups.logic.transport.data.CategoryResp.Category> categories;

    public java.util.List<cn.soldalix.groups.logic.transport.data.CategoryResp.Category> getCategories() {
        return categories;
    }

    public void setCategories(java.util.List<cn.soldalix.groups.logic.transport.data.CategoryResp.Category> categories) {
        this.categories = categories;
    }
}
