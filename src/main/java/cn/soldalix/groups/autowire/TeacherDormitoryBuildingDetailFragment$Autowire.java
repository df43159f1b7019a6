/*
 * getKeys returns a new list holding the key names text and msg_id, in that order, built on every
 * call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.List;

public class TeacherDormitoryBuildingDetailFragment$Autowire implements AutowireKeys {
    @Override
    public List<String> getKeys() {
        java.util.ArrayList<String> arrayList = new java.util.ArrayList<String>();
        arrayList.add("text");
        arrayList.add("msg_id");
        return arrayList;
    }
}
