/*
 * getKeys returns a new list of four key names in this order: text, userId, address and flag,
 * built afresh on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.List;

public class VcVPenDataRecordFragment$Autowire implements AutowireKeys {
    @Override
    public List<String> getKeys() {
        java.util.ArrayList<String> arrayList = new java.util.ArrayList<String>();
        arrayList.add("text");
        arrayList.add("userId");
        arrayList.add("address");
        arrayList.add("flag");
        return arrayList;
    }
}
