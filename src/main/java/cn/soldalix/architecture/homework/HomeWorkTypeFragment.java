/*
 * Lets the user choose which homework-kind app of the group to publish with. It lists the group's
 * apps of types 1002, 1047 and 1059 from a local query. A tap opens the publish screen for the
 * chosen app's type and then closes this picker.
 */
package cn.soldalix.architecture.homework;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.fragment.ListPickerFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("HomeWorkAllFragment")
public class HomeWorkTypeFragment extends ListPickerFragment2<ContentQueries.GroupAppRecord> {
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    @Override
    protected int getTitleResId() {
        return R.string.home_work_type_select_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.pref_item_a;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        // Arguments must be present; group_id, group_number, group_name and group_type are read
        // without checks.
        groupId = b.getString("group_id");
        groupNumber = b.getString("group_number");
        groupName = b.getString("group_name");
        groupType = b.getString("group_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this,StringUtils.nullToEmpty(groupName));
    }

    @Override
    protected CharSequence getItemLabel(ContentQueries.GroupAppRecord r) {
        return r.getName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Filled once from local data; 1002 is also the module code HomeWorkAppSettingFragment
        // returns.
        ArrayList<ContentQueries.GroupAppRecord> list = GroupManager.queryGroupAppsByTypes(getActivity(),groupNumber,getUserId2()
                ,new String[]{"1002","1047","1059"});
        KeyValueAdapter<ContentQueries.GroupAppRecord> adapter = getOrCreateAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            int count = ((ListView) parent).getHeaderViewsCount();
            // Header rows come first in the list, so with one header, position 0 gives -1 and is
            // ignored, while position 1 is the first app.
            int pos = position - count;
            if (pos < 0) {
                return;
            }
        }
        // getItemAtPosition takes the raw position, since a ListView with headers already maps
        // positions past them.
        ContentQueries.GroupAppRecord record = (ContentQueries.GroupAppRecord) parent.getItemAtPosition(position);
        if (record != null){
            startActivity(PublishMessage.buildIntentWithType(getActivity(),groupId,groupNumber,groupName,groupType,record.getType()));
            // The picker closes itself right after starting the publish screen.
            closeSelf();
        }

    }
}
