/*
 * getKeys returns a new one-element list holding the key name text, built afresh on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.List;

public class TrafficScanFragment$Autowire implements AutowireKeys {
    @Override
    public List<String> getKeys() {
        java.util.ArrayList<String> arrayList = new java.util.ArrayList<String>();
        arrayList.add("text");
        return arrayList;
    }
}
