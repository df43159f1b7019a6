/*
 * Lets the user pick a school and returns the pick to the caller as JSON under "text". onCreate
 * records whether the user manages a group. onActivityCreated first shows any cached list stored
 * under a per-user "all_school" key, then asks GroupManager for a fresh list, passing that flag. A
 * response with request id 299 replaces the shown list. Tapping a school row finishes with the
 * result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 选择学校
 */
@FragmentName("SelectSchoolInfoFragment")
public class SchoolCampusFragment extends BaseItemListFragment {

    /**
     * Computed in onCreate and passed to getAllSchoolList in onActivityCreated, which the
     * lifecycle runs later, so the request always sees the stored value.
     */
    private boolean hasLoaded;

    /**
     * Used for both the cached list and the network list, so a later network result overwrites
     * whatever the cache put in the adapter.
     */
    private void showCampuses(SchoolList schoolList) {
        KeyValueAdapter2<SchoolList.SchoolInfo> adapter = getOrCreateAdapter();
        adapter.setItems(schoolList.getSchools());
        adapter.notifyDataSetChanged();
    }

    protected String getCampusName(SchoolList.SchoolInfo school) {
        return school.getName();
    }

    @Override
    protected String getItemTitle(Object object) {
        // The row title is the school's getCampusName() value, reached through getCampusId; the
        // subtitle at the override below shows getName() through getCampusName.
        return getCampusId((SchoolList.SchoolInfo) object);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached; without an activity there is
        // nothing to show the list or an error in, so it is dropped.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 299:
                SchoolList schoolList = (SchoolList) response.getData();
                // Only code 1 counts as success; null data or any other code shows an error and
                // leaves the list already shown (for example the cached one) untouched.
                if (schoolList != null && schoolList.getCode() == 1) {
                    showCampuses(schoolList);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                // Request ids other than 299 are passed to the base class.
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }


    protected String getCampusId(SchoolList.SchoolInfo school) {
        return school.getCampusName();
    }

    @Override
    protected String getItemSubtitle(Object object) {
        return getCampusName((SchoolList.SchoolInfo) object);
    }

    @Override
    protected int getTitleResId() {
        return R.string.group_campus_name;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId();
        // The cache key and the request at the end of this method use the same "all_school" tag;
        // only a cached list with code 1 is displayed.
        String key = GroupManager.buildFileGroupKey(userId, "all_school", null, null);
        SchoolList schoolList = Utility.loadCacheJson(getActivity(), userId, key, SchoolList.class);
        if (schoolList != null && schoolList.getCode() == 1) {
            showCampuses(schoolList);
        }

        initHandler();
        // The manager is built on the application context, not the activity.
        GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
        groupManager.getAllSchoolList(userId, hasLoaded, "all_school", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hasLoaded = ContentQueries.GroupMember.hasManagedGroup(getActivity(), getUserId());
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Header rows are not schools: with one header, position 0 gives n = -1 and the tap is
            // ignored. The unadjusted position is still passed to getItemAtPosition, whose
            // ListView adapter counts the headers.
            int n = position - ((ListView) parent).getHeaderViewsCount();
            if (n < 0) {
                return;
            }
        }

        SchoolList.SchoolInfo obj = (SchoolList.SchoolInfo) parent.getItemAtPosition(position);
        if (obj != null) {
            Intent data = new Intent();
            // The whole SchoolInfo is serialized, not just its name or id.
            data.putExtra("text", obj.toJson());
            setResultAndFinish(data);
        }
    }
}
