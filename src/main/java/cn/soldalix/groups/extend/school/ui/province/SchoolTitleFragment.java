/*
 * Campus picker for a school group that can also bind a group to the chosen campus. onViewCreated
 * reads the title and the submit_enable flag and sets up the adapter. onActivityCreated, which
 * runs after it, reads group_id and group_number and requests the campus list (request 2052),
 * which fills the adapter. When submitting is enabled and a group number is present, a tap sends a
 * member change (request 2059) under a progress dialog. Success triggers a group lookup and
 * finishes with an empty result; failure shows the error.
 */
package cn.soldalix.groups.extend.school.ui.province;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.extend.school.model.UserData;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.fragment.PlainListFragment;
import cn.soldalix.groups.ui.view.holder.GroupCheckHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 校区选择页面
 */
@FragmentName("SelectCampusFragment")
public class SchoolTitleFragment extends PlainListFragment {
    private String groupId;
    private String groupNumber;//群组编号，绑定群需要

    private CampusAdapter campusAdapter;

    /**
     * Read from "submit_enable" in onViewCreated. When it is false, taps do nothing and rows use
     * the plain layout.
     */
    private boolean submitEnabled;

    private Call<GroupResp> request;


    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 2059:

                // Closes the progress shown in onItemClick, for both success and failure.
                dismissProgress();
                GroupResp bindResp = (GroupResp) response.getData();
                if (bindResp != null && bindResp.getCode() == 1) {


                    GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
                    // Requests the group by its number with request id 265 through a weak
                    // listener. The screen then finishes at once, without waiting for that reply.
                    groupManager.findGroupByIdWithRequest(265, groupNumber,getUserId2(),
                                    new WeakRefResponseListener(this));
                    Intent intent = new Intent();
                    setResultAndFinish(intent);
                } else {
                    UIAction.showResponseError(this,getActivity(),response,0);
                }

                break;
            case 2052:
                GroupResp groupResp = (GroupResp) response.getData();

                // A failed reply leaves the list as it is. campusAdapter already exists here
                // because onViewCreated runs before the query is sent.
                if (groupResp != null && groupResp.getCode() == 1) {
                    List<GroupInfo> group = groupResp.getGroups();
                    campusAdapter.setItems(group);
                    campusAdapter.notifyDataSetChanged();
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        // Without a school group id there is nothing to query, so the whole activity finishes.
        if (StringUtils.isEmpty(groupId)) {
            getActivity().finish();
            return;
        }

        if (bundle.containsKey("group_number")) {
            groupNumber = bundle.getString("group_number");
        }

        initHandler();
        SchoolClassLogic schoolClassLogic = new SchoolClassLogic(getActivity().getApplicationContext());
        request = schoolClassLogic.queryCampus(groupId, new WeakRefResponseListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!(parent instanceof ListView) || (position - ((ListView) parent).getHeaderViewsCount()) < 0) {
            return;
        }
        GroupInfo groupInfo = (GroupInfo) parent.getItemAtPosition(position);
        // Binding needs all three: a campus row, submitting enabled, and a group number.
        if (groupInfo != null && submitEnabled && !StringUtils.isEmpty(groupNumber)) {
            ArrayList<UserData.UserInfo> userInfo2s = new ArrayList<>();
            UserData.UserInfo.GroupInfo groupInfo2 = new UserData.UserInfo.GroupInfo();
            groupInfo2.setGroupId(groupNumber);
            // group_id must be a decimal number, since Long.parseLong throws NumberFormatException
            // otherwise. The request carries one user entry whose group holds the group number as
            // group id, plus the school id and the campus id.
            groupInfo2.setSchoolId(Long.parseLong(groupId));
            groupInfo2.setCampusId(String.valueOf(groupInfo.getId()));

            initHandler();
            UserData.UserInfo userInfo2 = new UserData.UserInfo();
            userInfo2.setGroup(groupInfo2);
            userInfo2s.add(userInfo2);
            SchoolClassLogic schoolClassLogic = new SchoolClassLogic(getActivity().getApplicationContext());
            // The reply comes back to handleResponse under 2059, where the progress shown next is
            // dismissed.
            schoolClassLogic.modifyClassMembers(2059, userInfo2s, getUserId2(), SchoolTitleFragment.this);

            showProgress(R.string.submitting_data, false);
            initHandler();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        String titleStr = null;
        if (bundle.containsKey("title")) {
            titleStr = bundle.getString("title");
        }
        String title = StringUtils.isEmpty(titleStr) ? getString(R.string.select_campus_title) : titleStr;
        // Read before the adapter is built, because the adapter picks its row layout from this
        // flag.
        submitEnabled  = bundle.getBoolean("submit_enable", false);


        UIAction.setFragmentTitle(this, title);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        campusAdapter = new CampusAdapter(getActivity(), submitEnabled);
        listView.setAdapter(campusAdapter);
    }

    public class CampusAdapter extends GenericListAdapter<GroupInfo> {
        /**
         * Fixed per adapter, so a recycled convertView always has the same layout a new one would.
         */
        private boolean submitEnabled;

        public CampusAdapter(Context context, boolean submitEnabled) {
            super(context);
            this.submitEnabled = submitEnabled;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            GroupCheckHolder holder;
            if (convertView == null) {
                holder = new GroupCheckHolder();
                if(submitEnabled) {
                    convertView = getInflater().inflate(R.layout.select_list_item, parent, false);
                    holder.bindViews(convertView);
                }else {
                    // This layout is not bound through bindViews, so the two holder fields used
                    // below are set by hand.
                    convertView = getInflater().inflate(R.layout.pref_item, parent, false);
                    holder.textView = (TextView) convertView.findViewById(R.id.key);
                    holder.groupView = convertView.findViewById(R.id.item);
                }
                convertView.setTag(holder);
            } else {
                holder = (GroupCheckHolder) convertView.getTag();
            }
            GroupInfo groupInfo = getItem(position);
            String titleStr = groupInfo.getName();
            holder.textView.setText(StringUtils.nullToEmpty(titleStr));
            // The background comes from getDividerRes for this position and is applied without
            // losing the view's padding.
            UIAction.setBackgroundKeepPadding(holder.groupView, getDividerRes(position));
            return convertView;
        }
    }
}
