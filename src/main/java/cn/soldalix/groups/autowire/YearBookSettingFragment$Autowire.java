/*
 * getKeys returns a new list with the key names message_type then parent_id, built afresh on every
 * call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.List;

public class YearBookSettingFragment$Autowire implements AutowireKeys {
    @Override
    public List<String> getKeys() {
        java.util.ArrayList<String> arrayList = new java.util.ArrayList<String>();
        arrayList.add("message_type");
        arrayList.add("parent_id");
        return arrayList;
    }
}
