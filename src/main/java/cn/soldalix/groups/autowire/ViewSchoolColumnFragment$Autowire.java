/*
 * getKeys returns a new list of the key names group_id, group_number, group_type and group_name,
 * in that order, built on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.List;

public class ViewSchoolColumnFragment$Autowire implements AutowireKeys {
    @Override
    public List<String> getKeys() {
        java.util.ArrayList<String> arrayList = new java.util.ArrayList<String>();
        arrayList.add("group_id");
        arrayList.add("group_number");
        arrayList.add("group_type");
        arrayList.add("group_name");
        return arrayList;
    }
}
