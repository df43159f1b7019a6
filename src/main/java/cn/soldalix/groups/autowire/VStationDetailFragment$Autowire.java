/*
 * getKeys returns a new list with the key names category_name then card_id, built afresh on each
 * call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.List;

public class VStationDetailFragment$Autowire implements AutowireKeys {
    @Override
    public List<String> getKeys() {
        java.util.ArrayList<String> arrayList = new java.util.ArrayList<String>();
        arrayList.add("category_name");
        arrayList.add("card_id");
        return arrayList;
    }
}
