/*
 * Reply wrapping one CategoryResp.Category under data, alongside the inherited code and message.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * Response - data
 */
public class CategoryDataResp extends BaseResp {
    private CategoryResp.Category data;

    public CategoryResp.Category getData() {
        return data;
    }

    public void setData(CategoryResp.Category data) {
        this.data = data;
    }
}
