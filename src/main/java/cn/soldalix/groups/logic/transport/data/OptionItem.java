/*
 * Option entry with an ID, name, type, integer value, tip and click flag. Only type and value can
 * be read, only value and tip can be set, and the other fields have no accessors.
 */
package cn.soldalix.groups.logic.transport.data;

@SuppressWarnings("UnusedDeclaration")
public class OptionItem {

    private long id;
    private String name;
    private String type;
    private int value;
    private String tip;
    private boolean isClick;
    public String getType(){
        return type;
    }

    public void setValue(int value){
        this.value = value;
    }

    public void setTip(String tip){
        this.tip = tip;
    }

    public int getValue() {
        return value;
    }

}
