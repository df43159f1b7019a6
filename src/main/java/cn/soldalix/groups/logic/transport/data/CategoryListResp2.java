/*
 * Reply with a list of categories under categorys and a flag string, both handed back exactly as
 * received.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CategoryListResp2 extends BaseResp {
    private String flag;
    private List<CategoryResp.Category> categorys;

    public List<CategoryResp.Category> getCategorys() {
        return categorys;
    }

    public String getFlag() {
        return flag;
    }
}
