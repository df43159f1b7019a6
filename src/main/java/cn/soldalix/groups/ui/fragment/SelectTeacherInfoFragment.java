/*
 * Shows one of two teacher archive lists, chosen by the "type" argument: type 1 shows the
 * positional titles held in a staff profile, and type 2 shows duty categories. The request options
 * from Utility.getRequestOptions supply the group id, the subtitle and a mode in info.third. In
 * "user_self" mode the list gets an add footer, and a click on a row or on the footer opens
 * NormalActivity's select-type screen. onViewCreated builds the adapter and the footer, and
 * onActivityCreated then creates the service and starts loading. Every reply comes back through
 * handleResponse, which fills the one shared adapter, and an OK result from request code 1 reloads
 * the list.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.StaffProfile;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("SelectTeacherInfoFargment")
public class SelectTeacherInfoFragment extends PlainListFragment {

    /**
     * Created in onActivityCreated, right before the first loadData, which uses it without a null
     * check.
     */
    private TeacherRequests service;
    /**
     * Read from the arguments in onCreate. Any value other than 1 or 2 loads nothing and gives a
     * title id of 0.
     */
    private int type;
    /**
     * second is the group id, first is the subtitle, and third is the mode that every branch
     * compares with "user_self".
     */
    private TeacherRequests.RequestOptions info;
    private String groupId;
    /**
     * Created once by initAdapter, then refilled by applyTeacherInfo and by the 11013 reply.
     */
    private KeyValueAdapter2 adapter;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only type 1 in "user_self" mode reacts to row clicks. The cast holds because that
        // adapter is filled only with positional titles from applyTeacherInfo.
        if (type == 1 && info.third.equals("user_self")) {
            StaffProfile.StaffMember member = (StaffProfile.StaffMember) parent.getItemAtPosition(position);
            String member1 = member.toJson();
            // The clicked member goes over as JSON with request code 1, and onActivityResult
            // reloads the list when that screen returns OK.
            startActivityForResult(NormalActivity.buildSelectTypeIntent(getActivity(), 1, member1), 1);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.custom_id) {
            // The footer opens the same screen and request code as a row click, but passes null in
            // place of a member's JSON.
            startActivityForResult(NormalActivity.buildSelectTypeIntent(getActivity(), 1, null), 1);
        } else {
            super.onClick(v);
        }

    }

    /**
     * Called in onViewCreated before listView.setAdapter, the order that older ListView versions
     * need before they accept a footer view.
     */
    private void addSelfFooter() {
        if (type == 1) {
            if (info.third.equals("user_self")) {
                View self = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, listView, false);
                self.setOnClickListener(this);
                // onClick tells the footer apart from other views by this id.
                self.setId(R.id.custom_id);
                ((TextView) self.findViewById(R.id.key)).setText(R.string.add_category_course_title);
                listView.addFooterView(self);
            }
        }
    }

    /**
     * The rows are not the top-level users. They are the positional titles inside the first user's
     * profile JSON, parsed into a second StaffProfile. A null or empty result at any step leaves
     * the adapter as it was.
     */
    private void applyTeacherInfo(StaffProfile staffProfile) {

        List<StaffProfile.StaffMember> users = staffProfile.getUsers();
        if (users != null && !users.isEmpty()) {
            StaffProfile.StaffMember member = users.get(0);
            if (member != null) {
                StaffProfile staffProfile1 = StaffProfile.parse(member.getProfileJson());
                if (staffProfile1 != null) {
                    List<StaffProfile.StaffMember> positionalTitles = staffProfile1.getPositionalTitles();
                    adapter.setItems(positionalTitles);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    // The local "refresh_list" broadcast goes out only after the adapter has new
                    // items.
                    intent.setAction("refresh_list");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Type 1 first shows any cached profile, stored under a key joined from the group id and
     * request id 11010, the same id handleResponse switches on. It then always fetches fresh data,
     * so applyTeacherInfo may run twice. Type 2 fetches duties with 0L and no cache.
     */
    private void loadData() {
        if (type == 1) {
            String reqId = String.valueOf(11010);
            String key = TeacherRequests.joinKey(groupId, reqId);
            StaffProfile staffProfile = Utility.loadCacheJson(getActivity(), getUserId2(), key, StaffProfile.class);
            if (staffProfile != null) {
                applyTeacherInfo(staffProfile);
            }
            // The reply arrives in handleResponse case 11010 and replaces whatever the cache
            // showed.
            service.fetchTeacherBaseInfo(groupId, new WeakRefResponseListener(this));

        } else if (type == 2) {
            service.loadTeacherDuty(groupId, 0L, new WeakRefResponseListener(this));
        }
    }

    /**
     * Runs once. Type 1 uses pref_item_a only in "user_self" mode and pref_item otherwise, both
     * with TeacherLabelProvider. Type 2 uses pref_item with false and CategoryLabelProvider. Any
     * other type keeps the first pref_item_a adapter with no provider.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new KeyValueAdapter2(getActivity(), R.layout.pref_item_a, true);
            if (type == 1) {
                if (!info.third.equals("user_self")) {
                    adapter = new KeyValueAdapter2(getActivity(), R.layout.pref_item, true);
                    adapter.setProvider(new TeacherLabelProvider());
                } else {
                    adapter.setProvider(new TeacherLabelProvider());
                }
            } else if (type == 2) {
                adapter = new KeyValueAdapter2(getActivity(), R.layout.pref_item, false);
                adapter.setProvider(new CategoryLabelProvider());
            }
        }
    }

    /**
     * Maps each type 2 category to its name as the key and its value as the value, with nulls
     * turned into empty strings.
     */
    private class CategoryLabelProvider implements KeyValueAdapter2.KeyValueProvider<CategoryResp.Category> {

        @Override
        public CharSequence getKey(CategoryResp.Category category) {
            String key = StringUtils.nullToEmpty(category.getName());
            if (key.length() > 9) {
                key = key + SelectTeacherInfoFragment.this.getString(R.string.teacher_development_archive_ellipsis);
            }
            return key;
        }

        @Override
        public String getValue(CategoryResp.Category category) {
            return StringUtils.nullToEmpty(category.getValue());
        }
    }

    /**
     * Maps each staff member to its name and a shortened grant date, used for type 1 lists.
     */
    private class TeacherLabelProvider implements KeyValueAdapter2.KeyValueProvider<StaffProfile.StaffMember> {

        @Override
        public CharSequence getKey(StaffProfile.StaffMember member) {
            return StringUtils.nullToEmpty(member.getName());
        }

        @Override
        public String getValue(StaffProfile.StaffMember member) {
            // Keeps the first 10 characters of the grant date; a null or shorter date is shown as is.
            String date = StringUtils.nullToEmpty(member.getGrantDate());
            return date.length() > 10 ? date.substring(0, 10) : date;
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached. This check keeps getActivity and the
        // adapter from being used then.
        if (!isAdded()) {
            return;
        }

        Request r = response.getRequestInfo();
        int reqType = r.getRequestId();
        switch (reqType) {
            case 11010: {
                StaffProfile staffProfile = (StaffProfile) response.getData();
                // A code of 1 counts as success. Anything else, including a null body, is reported
                // through showResponseError.
                if (staffProfile != null && staffProfile.getCode() == 1) {
                    applyTeacherInfo(staffProfile);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            case 11012: {
                // The progress indicator is dismissed before the result is checked, so it closes
                // on failure too.
                dismissProgress();
                StaffProfile staffProfile = (StaffProfile) response.getData();
                if (staffProfile != null && staffProfile.getCode() == 1) {
                    Intent intent = new Intent();
                    setResultAndFinish(intent);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            case 11013: {
                CategoryResp response1 = (CategoryResp) response.getData();
                if (response1 != null && response1.getCode() == 1) {
                    // The category list from getDatas2 replaces the adapter's items.
                    List<CategoryResp.Category> categories = response1.getDatas2();
                    adapter.setItems(categories);
                    adapter.notifyDataSetChanged();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected int getListMode() {
        return -1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is used with no null check. A missing "type" reads as 0, so nothing loads.
        type = bundle.getInt("type");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // info must be set before initAdapter, addSelfFooter and the click handlers, which all
        // read info.third with no null check.
        info = Utility.getRequestOptions(getActivity());
        groupId = info.second;
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(info.first));
        initAdapter();
        addSelfFooter();
        listView.setAdapter(adapter);
        // The empty-list view is set up only outside "user_self" mode, since that mode always
        // shows the add footer.
        if (!info.third.equals("user_self")) {
            UIAction.setEmptyListViewDefault(listView, getActivity(), null);
        }

    }

    @Override
    protected int getTitleResId() {
        if (type == 1) {
            return R.string.teacher_development_archive_job_title;
        }
        if (type == 2) {
            return R.string.teacher_development_archive_duty;
        }
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The service gets the application context, so it keeps no reference to the activity.
        Context ctx = getActivity().getApplicationContext();
        service = new TeacherRequests(ctx);
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (!isAdded()) {
            return;
        }
        // Only request code 1 with RESULT_OK and non-null data reloads. Every other result is
        // passed to the base class.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    loadData();//刷新列表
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
