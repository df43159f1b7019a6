/*
 * getKeys returns a fresh four-entry list of key names in this order: msg_id, userId, teacherId
 * and name, rebuilt on each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.List;

public class TrafficDetailFragment$Autowire implements AutowireKeys {
    @Override
    public List<String> getKeys() {
        java.util.ArrayList<String> arrayList = new java.util.ArrayList<String>();
        arrayList.add("msg_id");
        arrayList.add("userId");
        arrayList.add("teacherId");
        arrayList.add("name");
        return arrayList;
    }
}
