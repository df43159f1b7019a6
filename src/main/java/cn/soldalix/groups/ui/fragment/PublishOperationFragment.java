/*
 * Lists the app records that match a message type and, when one is tapped, opens the publish
 * screen for that record's type with the group details this fragment received as arguments. The
 * arguments are read in onCreate, and the list is filled from a local query in onActivityCreated.
 * A successful result from the publish screen closes this fragment, so finishing a publish also
 * leaves this chooser.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries.AppRecord;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * 发送某一个应用描述的一种消息类型的选择
 */
@FragmentName("PublishOperationFragment")
public class PublishOperationFragment extends ListPickerFragment2<AppRecord> {

    /** 群组ID */
    private String groupId;

    /** 群组号码 */
    private String groupNumber;

    /** 群组名字 */
    private String groupName;

    /** 群组的类别 */
    private String groupType;

    /** 消息类别 */
    private String messageType;

    @Override
    protected CharSequence getItemLabel(AppRecord info) {
        return StringUtils.nullToEmpty(info.getName());
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_operation_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Records are queried for the current user and the message type from the arguments; the
        // adapter is replaced with the result each time the activity is created.
        ArrayList<AppRecord> list = AppRecord.queryAppsByType(getActivity(), getUserId2(), messageType);
        KeyValueAdapter<AppRecord> adapter = getOrCreateAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 1: {
                        // Request code 1 is the publish screen started in onItemClick; only a
                        // successful publish closes this list.
                        closeSelf();
                        break;
                    }
                    default: {
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments; every group field and the message type come from them, and any
        // missing key leaves its field null.
        Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");
        groupType = data.getString("group_type");
        messageType = data.getString("message_type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Taps on header rows are ignored, since header positions come before the adapter
            // items.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        AppRecord item = (AppRecord) parent.getItemAtPosition(position);
        if (item != null) {
            String mTime = item.getType();
            // A record with an empty type opens nothing.
            if (!StringUtils.isEmpty(mTime)) {
                Intent intent = PublishMessage.buildIntentWithType(getActivity(), groupId, groupNumber, groupName, groupType, mTime);
                startActivityForResult(intent, 1);
            }
        }
    }
}
