/*
 * getKeys returns a new list of seven key names in fixed order: group_id, group_type, group_name,
 * group_number, is_manager, app_name and text; each call builds a fresh list.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.List;

public class TeacherAppealFragment$Autowire implements AutowireKeys {
    @Override
    public List<String> getKeys() {
        java.util.ArrayList<String> arrayList = new java.util.ArrayList<String>();
        arrayList.add("group_id");
        arrayList.add("group_type");
        arrayList.add("group_name");
        arrayList.add("group_number");
        arrayList.add("is_manager");
        arrayList.add("app_name");
        arrayList.add("text");
        return arrayList;
    }
}
