/*
 * Lists the user's groups under section headers so members can be picked from a group other than
 * the current one. createIntent writes the current group's number, name and optional filter ids
 * under the same keys that onCreate reads from the fragment arguments. onActivityCreated starts
 * loader 1, and onLoadFinished removes the current group from the result. It then groups the rest
 * by parent id, putting a header entry before each parent's groups, and wraps every entry as a
 * SectionWrapper row. Tapping a group row opens the multi-select screen for that group with
 * request code 4107, and an OK result for that code is returned unchanged as this screen's result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.WithSectionFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ListGrouper;
import cn.soldalix.groups.utils.NormalActivityIntents;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * selected from other group
 */
@FragmentName("SelectOtherGroupFragment")
public class OtherGroupPersonPicker extends WithSectionFragment<SectionWrapper<GroupListLoader.GroupInfo2>> implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * The current group's number from the arguments. The matching group is left out of the list,
     * and the number is forwarded with groupName to the multi-select screen.
     */
    private String groupNumber;
    private String groupName;
    /**
     * Stays null when the "filter_ids" key is absent; it is passed unchanged to the multi-select
     * intent.
     */
    private ArrayList<String> filterIds;

    public static Intent createIntent(Context context, String groupNumber, String groupName, ArrayList<String> filterIds) {
        Intent intent = NormalActivityIntents.createIntent(context, OtherGroupPersonPicker.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);

        // A null or empty list is not written at all, so the containsKey check in onCreate fails
        // and filterIds stays null.
        if (filterIds != null && !filterIds.isEmpty()) {
            intent.putExtra("filter_ids", filterIds);
        }
        return intent;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, SectionWrapper item) {
        super.bindItem(helper, item);
        // Item rows wrap a GroupInfo2 built in onLoadFinished, so this cast holds. Header rows
        // carry their text in item.header instead.
        helper.setText(R.id.key, ((GroupListLoader.GroupInfo2) item.t).getName());
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_a;
    }

    @Override
    public void bindHeader(BaseRVHolderWrapper helper, SectionWrapper item) {
        super.bindHeader(helper, item);
        helper.setText(R.id.section_title, item.header);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager lm = getLoaderManager();
        // Loader id 1 with no args; onCreateLoader ignores both. initLoader reuses an existing
        // loader with that id rather than starting a new one.
        lm.initLoader(1, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped entirely, including the
        // super call.
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 4107:
                        // The multi-select screen's data is passed back unchanged as this picker's
                        // result.
                        setResultAndFinish(data);
                        break;


                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            if (bundle.containsKey("filter_ids")) {
                filterIds = bundle.getStringArrayList("filter_ids");
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; the loader always gets the current user id and the same
        // fixed type strings.
        return new GroupListLoader(getActivity(), getUserId2(), new String[]{"1", "2"}, null);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        SectionWrapper sw = (SectionWrapper<GroupListLoader.GroupInfo2>) adapter.getItem(position);
        // Header rows carry no item, so taps on them stop here.
        if (sw.t == null) {
            return;
        }

        GroupListLoader.GroupInfo2 info = (GroupListLoader.GroupInfo2) sw.t;
        // Opens multi-select for the tapped group and also passes filterIds and the current
        // group's number and name. Its OK result comes back under request code 4107.
        startActivityForResult(NormalActivity.buildMultiSelectIntent(getActivity(), info.getGroupId(), info.getNumber(), info.getName(), true, null, filterIds, groupNumber, groupName), 4107);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader result is used as a mutable ArrayList, and the current group is removed from
        // it in place.
        ArrayList<GroupListLoader.GroupInfo2> strings = (ArrayList<GroupListLoader.GroupInfo2>) data;
        if (StringUtils.isNotBlank(groupNumber) && Utility.isNotEmpty(strings)) {
            for (GroupListLoader.GroupInfo2 info : strings) {
                if (StringUtils.nullSafeEquals(info.getNumber(), groupNumber)) {
                    // break follows the removal at once, so the iterator is not advanced after the
                    // list changes. Only the first matching group is removed.
                    strings.remove(info);
                    break;
                }
            }
        }
        // When nothing is left, for example when the current group was the only one, the method
        // returns without touching the adapter, so the rows shown before stay.
        if (Utility.isEmpty(strings)) {
            return;
        }
        // Groups the entries by getParentId. For each parent id the handler writes one header
        // entry and then that parent's groups.
        List<GroupListLoader.GroupInfo2> grouped = new ListGrouper<String, GroupListLoader.GroupInfo2>().setItems(strings)
                .setKeyFunction(new ListGrouper.GroupKeyFunction<String, GroupListLoader.GroupInfo2>() {
                    @Override
                    public String apply(GroupListLoader.GroupInfo2 item) {
                        return item.getParentId();
                    }
                }).setGroupHandler(new ListGrouper.GroupHandler<String, GroupListLoader.GroupInfo2>() {
            @Override
            public void handle(String key, List<GroupListLoader.GroupInfo2> l, List<GroupListLoader.GroupInfo2> output) {
                ContentQueries.GroupInfo2 g2 = ContentQueries.GroupInfo2.updateContent(getActivity(), ProviderUris.Group2.uri, key, getUserId2(), "5");
                // If no parent record comes back, that parent's groups are dropped from the output
                // along with the header.
                if (g2 != null) {
                    // The header entry gets only a name; the loop below uses the empty group id to
                    // tell headers from rows.
                    GroupListLoader.GroupInfo2 info = new GroupListLoader.GroupInfo2();
                    info.setName(g2.getName());
                    output.add(info);
                    output.addAll(l);
                }
            }
        }).group();

        List<SectionWrapper<GroupListLoader.GroupInfo2>> dataList = new ArrayList<>();
        for (GroupListLoader.GroupInfo2 info : grouped) {
            if (StringUtils.isEmpty(info.getGroupId())) {
                /**
                 * 如果 groupId为空，那么先表示为 标表
                 */
                dataList.add(new SectionWrapper<GroupListLoader.GroupInfo2>(true, info.getName()));
            } else {
                dataList.add(new SectionWrapper<>(info));
            }
        }
        // Replaces the adapter contents in one call. For example, parent P holding groups A and B
        // gives the rows [header P, A, B].
        adapter.setNewData(dataList);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.add_group_member_from_other_group);
        // The subtitle is set only when a group name was passed.
        if (groupName != null) {
            UIAction.setSubTitleText(this, groupName);
        }
    }
}
