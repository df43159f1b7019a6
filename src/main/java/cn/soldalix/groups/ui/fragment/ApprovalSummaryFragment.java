/*
 * Shows a read-only approval summary passed in as JSON under the "text" argument. onCreate parses
 * the JSON and closes the screen if it is empty or cannot be parsed. onViewCreated finds the
 * summary view, and onActivityCreated binds the parsed data into it, so this order of callbacks is
 * needed. Clicking an item in the summary opens a message search filtered to that item.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ApprovalSummaryView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("ApprovalSummaryFragment")
public class ApprovalSummaryFragment extends BaseResponseFragment implements View.OnClickListener, ApprovalSummaryView.OnItemClickListener {

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String messageType;
    /**
     * Parsed in onCreate and left null only on the paths that call closeSelf.
     */
    private ApprovalResp.ApprovalData summary;
    /**
     * Found in onViewCreated and first used in onActivityCreated, which runs after it.
     */
    private ApprovalSummaryView summaryView;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.approval_summary, container, false);
    }

    /**
     * Builds search options of type 14. The item title becomes the keyword, and the message ids go
     * into the praise-id slot. The category id is sent through the count field only when it is
     * present, so 5 becomes "5".
     */
    @Override
    public void onItemClick(ApprovalResp.ApprovalDatum item, String parentId, String creatorId, String messageIds) {
        SearchMessageFragment.SearchOptions sp = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
        sp.setSearchType(14);
        sp.setMessageType(messageType);
        sp.setKeyword(item.getTitle());
        sp.setParentId(parentId);
        sp.setCreatorId(creatorId);
        sp.setPraiseId(messageIds);

        if (item.getCategoryId() != null) {
            sp.setCount(String.valueOf(item.getCategoryId()));
        }
        Intent intent = SearchMessage.createIntentWithOptions(getActivity(), sp);
        startActivity(intent);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        summaryView.bindSummary(summary, groupType, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title bar's back button is handled, and it acts as a system back press.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");
        groupType = data.getString("group_type");
        messageType = data.getString("message_type");
        // An empty string and JSON that fails to parse are both treated as having no summary.
        String summaryJson = data.getString("text");
        if (StringUtils.isEmpty(summaryJson)) {
            closeSelf();
        } else {
            summary = ApprovalResp.ApprovalData.fromJson(summaryJson);
            if (summary == null) {
                closeSelf();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.approval_summary_title);
        summaryView = (ApprovalSummaryView) view.findViewById(R.id.summary);
    }
}
