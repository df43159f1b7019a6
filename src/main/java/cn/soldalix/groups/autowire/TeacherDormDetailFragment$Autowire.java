/*
 * getKeys returns a fresh four-entry list of key names in this order: sub_title, dormId, publishId
 * and msg_id, rebuilt on each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.List;

public class TeacherDormDetailFragment$Autowire implements AutowireKeys {
    @Override
    public List<String> getKeys() {
        java.util.ArrayList<String> arrayList = new java.util.ArrayList<String>();
        arrayList.add("sub_title");
        arrayList.add("dormId");
        arrayList.add("publishId");
        arrayList.add("msg_id");
        return arrayList;
    }
}
