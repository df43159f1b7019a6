/*
 * Loads the screens for the group number passed in the arguments and lets the user open one of
 * them. onCreate reads the arguments, onActivityCreated shows a progress dialog and sends the
 * request, and handleResponse receives the answer. If exactly one screen comes back and it has a
 * group id, name and number, its detail screen replaces this one at once; otherwise the list is
 * filled. Tapping a complete row opens its detail and keeps the list on the back stack.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VScreenService;
import cn.soldalix.groups.logic.transport.data.GroupScreenList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

@FragmentName("VScreenListFragment")
public class VScreenListFragment extends ListPickerFragment2<GroupScreenList.GroupScreen> {
    /**
     * Read from the "group_number" argument and sent as the only query value; it stays null when
     * no arguments were given.
     */
    private String groupNumber;
    private String groupName;
    private String title;

    /**
     * With finish true this screen is replaced by the detail, so back skips the list; false keeps
     * the list below it.
     */
    private void openDetail(GroupScreenList.GroupScreen item, boolean finish) {
        Intent intent = NormalActivity.createVScreenIntent(getActivity(), item.getGroupNumber(), item.getGroupId(), item.getGroupName());
        if (finish) {
            startActivityAndFinish(intent);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected CharSequence getItemLabel(GroupScreenList.GroupScreen item) {
        return item.getName();
    }

    @Override
    protected void handleResponse(Response response) {
        // Skips all UI work when the fragment is no longer attached, so a late response cannot
        // touch a detached fragment.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Responses with any other request id go to the superclass unchanged.
            case 5632:
                dismissProgress();
                final GroupScreenList data = (GroupScreenList) response.getData();
                // Only a non-null result with code 1 counts as success; anything else, including
                // null data, shows the error.
                if (data != null && data.getCode() == 1) {
                    List<GroupScreenList.GroupScreen> items = data.getScreens();
                    // A single usable screen is opened directly instead of listing it.
                    if (items != null && items.size() == 1) {
                        GroupScreenList.GroupScreen item = items.get(0);
                        // If the single screen fails this check, control falls through and it is
                        // shown as a one-row list instead.
                        if (item != null && item.getGroupId() != null && !StringUtils.isEmpty(item.getGroupName()) &&
                                !StringUtils.isEmpty(item.getGroupNumber())) {
                            openDetail(item, true);
                            return;
                        }
                    }

                    KeyValueAdapter<GroupScreenList.GroupScreen> adapter = getOrCreateAdapter();
                    // items may be null here and is passed on as it is.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress started here is dismissed in handleResponse when the list result arrives.
        showProgress(R.string.please_wait, true);
        initHandler();

        new VScreenService(getActivity().getApplicationContext()).getScreensBySchool(
                groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupScreenList.GroupScreen item = (GroupScreenList.GroupScreen) parent.getItemAtPosition(position);
        // Rows missing a group id, name or number are ignored without feedback.
        if (item != null && item.getGroupId() != null && !StringUtils.isEmpty(item.getGroupName()) &&
                !StringUtils.isEmpty(item.getGroupNumber())) {
            openDetail(item, false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing title or group name shows as empty text rather than null.
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
    }
}
