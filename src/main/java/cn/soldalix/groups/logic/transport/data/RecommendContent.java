/*
 * Builds the JSON of a recommendation message from a single target that names a category.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The content of a recommendation message: its targets.
 */
public class RecommendContent {

    public static class Target {

    private Long categoryId;

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }
}

    private cn.soldalix.groups.logic.transport.data.RecommendContent.Target target;

    public void setTarget(cn.soldalix.groups.logic.transport.data.RecommendContent.Target target) {
        this.target = target;
    }
    public String toJson() {
        // With a target of categoryId 12 this yields {"target":{"categoryId":12}}; plain Gson
        // leaves out a null target.
        return new com.google.gson.Gson().toJson(this);
    }
}
