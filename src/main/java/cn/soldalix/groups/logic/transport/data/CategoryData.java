package cn.soldalix.groups.logic.transport.data;

/**
 * Category items of a list.
 */
public class CategoryData {

    public static class CategoryItem {

    private String children;
    private String name;

    public String getChildren() {
        return children;
    }

    public String getName() {
        return name;
    }
}

    private cn.soldalix.groups.logic.transport.data.CategoryResp.Category category;
    private int code;
    private java.util.List<CategoryItem> items;

    public cn.soldalix.groups.logic.transport.data.CategoryResp.Category getCategory() {
        return category;
    }

    public int getCode() {
        return code;
    }

    public java.util.List<CategoryItem> getItems() {
        return items;
    }
}
