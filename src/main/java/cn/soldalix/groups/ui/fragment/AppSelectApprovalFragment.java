/*
 * Sorts received people into approval groups built from argument labels and limits: one group per
 * label, numbered from 1, with each person who has a level placed in the group at index level
 * minus one.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("AppSelectApprovalFragment")
public class AppSelectApprovalFragment extends EditAppSelectApprovalFragment {

    public String[] labels;

    /**
     * Read from "max_counts"; it needs at least as many entries as labels, index i giving the
     * limit of group i+1.
     */
    public int[] maxCounts;

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        labels = data.getStringArray("datas");
        maxCounts = data.getIntArray("max_counts");
    }

    @Override
    protected void onPersonsReceived(List<GroupRelationInfo> persons) {
        if(Utility.isNotEmpty((Collection) persons)) {
            for(GroupRelationInfo p : persons) {
                Integer i = p.level;
                if(i != null) {
                    // Levels start at 1, so a person with level 2 joins groups.get(1), the group
                    // labelled labels[1]; people without a level are skipped.
                    groups.get(i-1).members.add(p);
                }
            }
        }
        selectView.setData(groups);
    }

    @Override
    protected ArrayList<SelectManagerGroup.ManagerGroup> createGroups() {
        ArrayList<SelectManagerGroup.ManagerGroup> m = new ArrayList<SelectManagerGroup.ManagerGroup>(labels.length);
        for (int i = 0; i < labels.length; i++) {
            SelectManagerGroup.ManagerGroup g = new SelectManagerGroup.ManagerGroup(i + 1, labels[i]);
            g.setMaxSelectCount(maxCounts[i]);
            m.add(g);
        }
        return m;
    }
}
