package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.KeysProvider;

import java.util.List;

/**
 * Supplies two key names for ViewInsituInfoSummaryFragment: "group_id" and "group_name".
 */
public class ViewInsituInfoSummaryFragment$Autowire implements KeysProvider {
    @Override
    public List<String> getKeys() {
        java.util.ArrayList<String> arrayList = new java.util.ArrayList<String>();
        arrayList.add("group_id");
        arrayList.add("group_name");
        return arrayList;
    }
}
