/*
 * Lists the entries of a ranking response for one group and contact, showing a locally cached copy
 * first and then the server's answer in the same adapter. onCreate reads the group number, contact
 * id and title from the arguments, and onActivityCreated uses them to build both the cache key and
 * the request. handleResponse fills the list when the reply arrives. Tapping a row opens a contact
 * screen, but only for entries whose click flag is enabled.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.RankingResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SummaryAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("EvaluateTeacherGroupFragment")
public class EvaluateTeacherGroupFragment extends PlainListFragment {
    /**
     * Read from the arguments in onCreate; together with the user id they form both the cache key
     * and the request parameters.
     */
    private String groupNumber;
    private String contactId;
    private String title;
    private SummaryAdapter adapter;

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, when getActivity() would be null, so
        // such replies are dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 2062: {
                RankingResp data = (RankingResp) response.getData();
                // A code of 1 is the only success value; a null body or any other code shows the
                // server error and leaves the current rows in place.
                if (data != null && data.getCode() == 1) {
                    showData(data);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;

        }
    }

    private void showData(RankingResp data) {
        SummaryAdapter adapter = getSummaryAdapter();
        // setItems swaps in the new list, so a server reply replaces the cached rows shown earlier
        // rather than adding to them.
        adapter.setItems(data.getUserIntegrals());
        adapter.notifyDataSetChanged();
    }

    private SummaryAdapter getSummaryAdapter() {
        // Created once and reused, so onViewCreated and every later showData call work on the same
        // adapter that is attached to the list.
        if (adapter == null) {
            adapter = new SummaryAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
        listView.setAdapter(getSummaryAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        String key = SchoolClassLogic.teacherClassGroupKey(userId, contactId, groupNumber);
        // show cached data first, then refresh from the server
        RankingResp rankingResp = Utility.loadCacheJson(getActivity(), userId, key, RankingResp.class);
        // The cached copy is shown only if it was stored with success code 1; the server request
        // below is sent either way.
        if (rankingResp != null && rankingResp.getCode() == 1) {
            showData(rankingResp);
        }
        initHandler();

        SchoolClassLogic logic = new SchoolClassLogic(getActivity().getApplicationContext());
        logic.getTeacherClassGroup(userId, contactId, groupNumber, new WeakRefResponseListener(this));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        groupNumber = b.getString("group_number");
        contactId = b.getString("contact_id");
        title = b.getString("title");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Taps on list header views give a negative data position and are ignored; with one
            // header, position 0 is the header and position 1 the first entry.
            int pos = position - ((ListView) parent).getHeaderViewsCount();
            if (pos < 0) {
                return;
            }
        }
        // The raw position is passed here because the ListView's getItemAtPosition already counts
        // its header views.
        RankingResp.UserIntegral item = (RankingResp.UserIntegral) parent.getItemAtPosition(position);
        // isClick holds the enabled flag as a string, so it is compared with String.valueOf of the
        // flag; rows with any other value do nothing when tapped.
        if (item != null && String.valueOf(Constants.EnableFlag.ENABLED).equals(item.getIsClick())) {
            openTeacherEvaluation(groupNumber, item);
        }

    }

    protected void openTeacherEvaluation(String groupNum, RankingResp.UserIntegral item) {
        // Being protected, subclasses can replace what a tap opens; the intent carries the tapped
        // entry's user id and name plus this screen's group number, and group type "18" is
        // attached before starting it.
        Intent intent = NormalActivity.createContactIntent(getActivity(), String.valueOf(item.getUserId()), item.getName(), groupNum);
        NormalActivity.putGroupType(intent, "18");
        startActivity(intent);
    }
}
