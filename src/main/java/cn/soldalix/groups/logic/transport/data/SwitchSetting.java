/*
 * Pairs a setting's type key with the chosen option's text and value, filled by the three-argument
 * constructor or by setters.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * One switchable setting of a group as a settings row holds it: the setting's type key (e.g.
 * "m_group_chat_on"), the text of its chosen option and that option's value.
 */
public class SwitchSetting {

    private String type;
    private String text;
    /**
     * int, so an unset value reads as 0.
     */
    private int value;

    /**
     * Leaves type and text null and value 0 until the setters or a deserializer fill them.
     */
    public SwitchSetting() {
    }

    public SwitchSetting(String type, String text, int value) {
        this.type = type;
        this.text = text;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
