/*
 * Lists the graduate classes under a parent group, showing the cached list at once and then asking
 * the server, passing that cache's timestamp. onActivityCreated reads the cache, takes its ts and
 * issues the request, and handleResponse fills the same adapter with the reply. Tapping a row that
 * has a year opens that class-year screen with the parent group number, the year and the row's
 * name. Each row's title and subtitle come from the GroupInfo name and extension.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("SchoolGraduateClassFragment")
public class SchoolGraduateClassFragment extends BaseContactListFragment<GroupInfo> {

    /**
     * Parent group number from the arguments; it keys the cache and the request, and is passed on
     * to the year screen opened on tap.
     */
    private String parentGroupNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        parentGroupNumber = b.getString("parent_group_number");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The key combines the user id and the parent group number, so each user and parent group
        // has its own cached list.
        String key = SchoolClassLogic.graduateClassKey(userId, parentGroupNumber);
        GroupResp resp = Utility.loadCacheJson(getActivity(), userId, key, GroupResp.class);
        // ts stays 0 when there is no usable cache or the cached reply has no timestamp, and the
        // request is sent with that 0.
        long ts = 0;
        // A cached reply counts only with code 1; otherwise nothing is shown from the cache and ts
        // remains 0.
        if (resp != null && resp.getCode() == 1) {
            Long respTs = resp.getTs();
            if (respTs != null) {
                ts = respTs;
            }
            showGroups(resp);
        }

        initHandler();
        // Uses the application context, so the logic object holds no reference to the activity.
        SchoolClassLogic logic = new SchoolClassLogic(getActivity().getApplicationContext());
        logic.getGraduateClassList(userId, parentGroupNumber, ts, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // Request id 2066 is the graduate class list. On success the cached rows are
                // replaced; on failure they stay and an error is shown.
                case 2066: {
                    GroupResp resp = (GroupResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        showGroups(resp);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                } default: {super.handleResponse(response);}
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // In a ListView, header rows take the first positions, so a position below
        // getHeaderViewsCount() is a header tap and is ignored. For example, with one header,
        // position 0 is skipped and position 1 is the first class.
        if (!(parent instanceof ListView) || position - ((ListView)parent).getHeaderViewsCount()>= 0) {
            GroupInfo info = (GroupInfo) parent.getItemAtPosition(position);
            if (info != null) {
                String year = info.getYear();
                // Rows with no year are not opened, because the year screen is keyed on it.
                if (!StringUtils.isEmpty(year)) {
                    Activity act = getActivity();
                    String name = info.getName();
                    name = StringUtils.nullToEmpty(name);
                    startActivity(NormalActivity.graduateClassYearIntent(act, parentGroupNumber, year, name));
                }
            }
        }
    }

    private void showGroups(GroupResp resp) {
        List<GroupInfo> groups = resp.getGroups();
        KeyValueAdapter2<GroupInfo> adapter = getOrCreateAdapter();
        // The reply's list goes into the adapter shared with the base class, and
        // notifyDataSetChanged then makes the list redraw.
        adapter.setItems(groups);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTitle(GroupInfo item) {
        return item.getName();
    }

    @Override
    protected String getSubtitle(GroupInfo item) {
        // A null extension becomes empty, so the subtitle line never shows null.
        return StringUtils.nullToEmpty(item.getExtension());
    }

    @Override
    protected int getTitleResId() {
        return R.string.graduate_class_title;
    }
}
