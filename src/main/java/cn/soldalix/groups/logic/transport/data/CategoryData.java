/*
 * Holds category items for a multi-type list, together with a code and a category from the reply.
 * CategoryItem decides its own row type from its children, so the adapter needs no extra flag to
 * tell headings from leaves.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * Category items of a list.
 */
public class CategoryData {

    /** A category; one with sub categories is a heading (list type 1), one without a leaf (0). */
    public static class CategoryItem implements com.chad.library.adapter.base.entity.MultiItemEntity {

    private java.util.List<CategoryItem> children;
    private String name;

    public java.util.List<CategoryItem> getChildren() {
        return children;
    }

    @Override
    public int getItemType() {
        // The type is worked out on each call from children, not stored: null or an empty list
        // gives 0, and a list of two children gives 1.
        return children == null || children.isEmpty() ? 0 : 1;
    }

    public String getName() {
        return name;
    }
}

    private cn.soldalix.groups.logic.transport.data.CategoryResp.Category category;
    /**
     * A primitive int, so a reply without a code reads as 0.
     */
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
