/*
 * Wraps a single category; it can be set but not read back through this class.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 栏目包装类
 */
public class CategoryHolder {
    private CategoryResp.Category category;

    public void setCategory(CategoryResp.Category category) {
        this.category = category;
    }
}
