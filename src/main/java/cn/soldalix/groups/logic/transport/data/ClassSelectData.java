/*
 * Stores a class choice as JSON text through GsonUtil. Setters fill the three wheel values and the
 * display name, toJson writes them out and fromJson restores them. This lets a choice be kept as a
 * plain string and read back later.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

/**
 * A class picked on the three education wheels (stage, grade, class, as category values) with
 * the joined names shown for it; stored as JSON.
 */
public class ClassSelectData {

    /**
     * Values in wheel order: first is the stage, second the grade and third the class.
     */
    private String firstValue;
    private String secondValue;
    private String thirdValue;
    /**
     * The joined names as shown; it is kept apart from the values and is not rebuilt from them, so
     * a caller that changes a value must also set it again.
     */
    private String displayName;

    public static ClassSelectData fromJson(String json) {
        return GsonUtil.getGson().fromJson(json, ClassSelectData.class);
    }

    public String toJson() {
        return GsonUtil.getGson().toJson(this);
    }

    public String getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

    public String getThirdValue() {
        return thirdValue;
    }

    public void setThirdValue(String thirdValue) {
        this.thirdValue = thirdValue;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
