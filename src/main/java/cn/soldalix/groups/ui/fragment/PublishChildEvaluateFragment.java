/*
 * Publishes a parent evaluation on top of PublishEvaluateTabFragment, with one row that names who
 * is being evaluated. For the "evaluation_student" grade that person is fixed to the current user,
 * built from the local group member record. For other grades the child list is shown from the
 * cache first and then refreshed from the server. The user can also replace it through the
 * multi-select screen. Every path writes the choice into the inherited groupRelations list and
 * valueView, then calls buildSelectedSummary.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.evaluate.PublishEvaluateTabFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布“家长评价”
 */
@FragmentName("PublishChildEvaluateFragment")
public class PublishChildEvaluateFragment extends PublishEvaluateTabFragment {

    /**
     * Shows the name or names of the selected people; it is bound in onViewCreated.
     */
    private TextView valueView;
    /**
     * The clickable row that opens the member picker; it is hidden when the student evaluates
     * themself.
     */
    private View itemView;

    /**
     * Comes from the "grade_id" argument; "evaluation_student" switches both the target selection
     * and the message type.
     */
    private String gradeId;

    /**
     * Keeps only the first relation in the response. For example, relations [A, B] leave
     * groupRelations as [A] and show "A". An empty list clears the text, and a null first entry
     * returns with groupRelations empty. The summary is rebuilt only when an entry was added.
     */
    protected void showRelationList(GroupResp resp) {
        List<GroupRelationInfo> relations = resp.getRelations();
        if (groupRelations == null) {
            groupRelations = new ArrayList<>();
        }

        groupRelations.clear();

        if (relations == null || relations.isEmpty()) {
            valueView.setText("");
        } else {
            GroupRelationInfo gm = relations.get(0);
            if (gm == null) {
                return;
            }
            groupRelations.add(gm);
            valueView.setText(StringUtils.nullToEmpty(gm.getName()));
            buildSelectedSummary();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // The response can arrive after the fragment has been detached, and then its views must
        // not be touched.
        if(!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // Result of the getChildList request started in onActivityCreated; only code 1 updates
            // the selection.
            case 0X011B:
                GroupResp resp = (GroupResp) response.getData();
                if(resp != null && resp.getCode() == 1) {
                    showRelationList(resp);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_child_evaluate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        gradeId = bundle.getString("grade_id");

        // 家长评价学生时，被评价人员是自己
        if ("evaluation_student".equals(gradeId)) {
            // The evaluated person is fixed, so the picker row is hidden. A relation is built from
            // the local member record for the current user. If there is no record, the empty
            // response clears the value.
            itemView.setVisibility(View.GONE);
            ContentQueries.GroupMember groupMember = ContentQueries.GroupMember.queryMember(
                    getActivity(), groupNumber, getUserId2(), getUserId2());
            GroupResp resp = new GroupResp();
            if (groupMember != null) {
                List<GroupRelationInfo> relations = new ArrayList<>();
                GroupRelationInfo info = new GroupRelationInfo();
                info.setUserId(groupMember.getPersonId());
                info.setName(groupMember.getName());
                info.setAvatar(groupMember.getAvatar());
                info.setUserType(groupMember.getUserType());
                relations.add(info);
                resp.setRelations(relations);
            }
            showRelationList(resp);
        } else {
            // The cached child list is shown at once. Its timestamp (0 when there is no cache or
            // no ts) is passed to getChildList, and the fresh result comes back as request 0X011B.
            String key = GroupManager.buildFileGroupKey(getUserId2(), "group_child", groupNumber, null);
            long time = 0L;
            GroupResp resp = Utility.loadCacheJson(getActivity(), getUserId2(), key, GroupResp.class);
            if (resp != null && resp.getCode() == 1) {
                if (resp.getTs() != null) {
                    time = resp.getTs();
                }
                showRelationList(resp);
            }

            // The handler must exist before the request so that handleResponse receives the
            // result.
            initHandler();
            GroupManager manager = new GroupManager(getActivity().getApplicationContext());
            manager.getChildList(getUserId2(), groupNumber, "group_child", true, time, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(!isAdded()) {
            return;
        }

        // Cancelled or empty results go to the base class unchanged.
        if(resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Result of the multi-select screen opened with request code 1 in onClick. Its "text"
            // extra is a JSON list of GroupRelationInfo that replaces the whole selection. An
            // empty extra keeps the previous selection.
            case 1:
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                Gson gson = GsonUtil.getGson();
                Type type = new TypeToken<List<GroupRelationInfo>>(){}.getType();
                groupRelations = gson.fromJson(text, type);
                if (groupRelations == null || groupRelations.isEmpty()) {
                    valueView.setText("'");
                    return;
                }

                // Names are joined with "、" and the trailing separator is removed, so [A, B] gives
                // "A、B、" and then "A、B".
                StringBuilder sb = new StringBuilder();
                for (GroupRelationInfo gm : groupRelations) {
                    sb.append(gm.getName());
                    sb.append("、");
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                valueView.setText(sb.toString());
                buildSelectedSummary();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids already chosen are passed so the picker opens with them preselected; when
        // nothing is chosen null is passed. The result comes back in onActivityResult under
        // request code 1.
        if (id == R.id.item) {
            ArrayList<String> selectedIds = null;
            if (groupRelations != null && !groupRelations.isEmpty()) {
                selectedIds = new ArrayList<>();
                for (GroupRelationInfo gm : groupRelations) {
                    selectedIds.add(gm.getUserId());
                }
            }
            Intent intent = NormalActivity.buildMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, selectedIds);
            intent.putExtra("is_first", false);
            startActivityForResult(intent, 1);
        } else {
            super.onClick(v);
        }
    }

    /** The bottom row of the publish form (the visible-range selector), not used for a child. */
    protected View getBottomView() {
        return getView().findViewById(R.id.visual_range);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Labels the row with the encourage title and hides the footer, the text area and the
        // visibility-range row, so the form shows only the target row and the base tab content.
        super.onViewCreated(view, savedInstanceState);
        TextView textView = (TextView) view.findViewById(R.id.key);
        textView.setText(getString(R.string.encourage_title));
        valueView = (TextView) view.findViewById(R.id.value);
        itemView = view.findViewById(R.id.item);
        itemView.setOnClickListener(this);
        view.findViewById(R.id.footer).setVisibility(View.GONE);
        view.findViewById(R.id.text_wrapper).setVisibility(View.GONE);
        getBottomView().setVisibility(View.GONE);
    }

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    @Override
    protected boolean isTextWrapperVisible() {
        return true;
    }

    @Override
    protected boolean isFooterVisible() {
        return false;
    }

    @Override
    protected String getMessageTypeOverride() {
        // Student evaluations set no msgType; other grades send "parentEvaluation" as the msgType.
        if ("evaluation_student".equals(gradeId)) {
            return null;
        } else {
            return "parentEvaluation";
        }
    }
}
