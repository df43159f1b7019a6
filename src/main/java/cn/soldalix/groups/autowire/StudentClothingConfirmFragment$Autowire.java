/*
 * getKeys builds a new ArrayList on each call holding the key names publishId then text, so
 * callers may change it freely.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.List;

public class StudentClothingConfirmFragment$Autowire implements AutowireKeys {
    @Override
    public List<String> getKeys() {
        java.util.ArrayList<String> arrayList = new java.util.ArrayList<String>();
        arrayList.add("publishId");
        arrayList.add("text");
        return arrayList;
    }
}
