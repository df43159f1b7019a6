/*
 * getKeys returns a new list with the key names group_id then group_name, built afresh on every
 * call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.List;

public class ViewInsituInfoSummaryFragment$Autowire implements AutowireKeys {
    @Override
    public List<String> getKeys() {
        java.util.ArrayList<String> arrayList = new java.util.ArrayList<String>();
        arrayList.add("group_id");
        arrayList.add("group_name");
        return arrayList;
    }
}
