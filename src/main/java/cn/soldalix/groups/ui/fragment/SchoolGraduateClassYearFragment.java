/*
 * Lists the classes of one graduation year within a group, in the same cache-first, then-request
 * order as the graduate class list. onCreate reads the group number, year and screen title, and
 * onViewCreated puts the title in the bar. onActivityCreated shows the cached reply, takes its
 * timestamp and asks the server; handleResponse then swaps in the reply. A tap opens that class's
 * group message list, marked as online and carrying its logo when one is set.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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

@FragmentName("SchoolGraduateClassYearFragment")
public class SchoolGraduateClassYearFragment extends BaseContactListFragment<GroupInfo> {

    private String groupNumber;

    /**
     * Title shown in the bar; it is turned into an empty string when the argument is missing.
     */
    private String title;

    private String year;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        groupNumber = b.getString("group_number");
        year = b.getString("year");
        title = b.getString("title");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The key includes the year as well as the group number, so each year of a group is cached
        // separately.
        String key = SchoolClassLogic.graduateClassYearKey(userId, groupNumber, year);
        GroupResp resp = Utility.loadCacheJson(getActivity(), userId, key, GroupResp.class);
        // ts stays 0 with no usable cache or no timestamp in it, and is sent with the request as
        // it stands.
        long ts = 0;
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
        logic.getGraduateClassByYearList(userId, groupNumber, year, ts, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // Request id 2068 is this year's class list. Failure leaves the cached rows in
                // place and shows an error.
                case 2068: {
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

    private void showGroups(GroupResp resp) {
        List<GroupInfo> groups = resp.getGroups();
        KeyValueAdapter2<GroupInfo> adapter = getOrCreateAdapter();
        adapter.setItems(groups);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTitle(GroupInfo item) {
        // Rows show getTitle as the main line and the name beneath it, while the graduate class
        // list uses the name as its main line.
        return item.getTitle();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Header rows come first in a ListView's positions, so a position below the header count
        // is a header tap and is skipped.
        if (!(parent instanceof ListView) || position - ((ListView)parent).getHeaderViewsCount()>= 0) {
            GroupInfo info = (GroupInfo) parent.getItemAtPosition(position);
            if (info != null) {
                Activity act = getActivity();
                // The message list gets the numeric id as a string, together with the class's
                // group id, type and name.
                Intent intent = NormalActivity.buildGroupMessageListIntent(act, String.valueOf(info.getId()),
                        info.getGroupId(), info.getType(), info.getName());
                String avatarUrl = info.getLogo();
                // The avatar extra is added only when a logo is set, so the next screen sees no
                // extra at all rather than an empty string.
                if (!StringUtils.isEmpty(avatarUrl)) intent.putExtra("group_avatar", avatarUrl);
                // group_online is set to true for every row opened from this list.
                intent.putExtra("group_online", true);
                startActivity(intent);
            }
        }
    }

    @Override
    protected String getSubtitle(GroupInfo item) {
        return item.getName();
    }
}
