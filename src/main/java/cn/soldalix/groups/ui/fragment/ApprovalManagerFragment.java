/*
 * Shows approval statistics for one group and routes taps to the matching search or school screen.
 * onCreate reads the group identifiers from the arguments, and onViewCreated sets up the title bar
 * and finds rootLayout and the default person row. onActivityCreated draws any cached
 * ApprovalResp, then requests a fresh one, and a 9728 reply is drawn again. renderApproval
 * rebuilds rootLayout each time: entries of type "3" become ApprovalSummaryView blocks and the
 * rest become preference rows. lastItemView keeps the clickable view of the latest row so
 * addSummaryItem can remove the divider above a summary block.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ApprovalSummaryView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("ApprovalManagerFragment")
public class ApprovalManagerFragment extends BaseResponseFragment implements View.OnClickListener,
        ApprovalSummaryView.OnItemClickListener {

    /**
     * All five values come from the arguments in onCreate and are passed unchanged into every
     * search and screen launched from here.
     */
    private String groupId;
    private String groupNumber;
    private String groupType;
    private String groupName;
    private String messageType;

    private LinearLayout rootLayout;

    /**
     * Shown only for non-"5" groups where isNormalType is true for the current user; tapping it
     * opens the group message screen.
     */
    private View defaultPersonItem;
    /**
     * Holds the inner R.id.item view of a row, not the inflated row itself, so the divider change
     * in addSummaryItem lands on that inner view.
     */
    private View lastItemView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupType = data.getString("group_type");
        groupName = data.getString("group_name");
        messageType = data.getString("message_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.approval_manager_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The right title button is set up only for non-"5" groups.
        if (!"5".equals(groupType)) {
            UIAction.setRightButton(view, R.string.evaluate_list, this);
        }
        defaultPersonItem = view.findViewById(R.id.approval_default_person_item);
        defaultPersonItem.setOnClickListener(this);
        rootLayout = (LinearLayout) view.findViewById(R.id.root_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final String userId = getUserId2();
        String apprKey = ApprovalManager.buildApprovalManagerKey(userId, groupNumber);
        // The cache is keyed by user and group number; only a cached reply with code 1 is drawn,
        // so the screen is filled before the network answers.
        ApprovalResp ar = Utility.loadCacheJson(getActivity(), userId, apprKey, ApprovalResp.class);
        if (ar != null && ar.getCode() == 1) {
            renderApproval(ar);
        }

        initHandler();
        new ApprovalManager(getActivity().getApplicationContext())
                .getApprovalManagerList(userId, groupNumber, true, new WeakRefResponseListener(this));
        // isNormalType is asked with the current user as both of its last two arguments.
        boolean isNormal = ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId);
        if (!"5".equals(groupType) && isNormal) {
            defaultPersonItem.setVisibility(View.VISIBLE);
        } else {
            defaultPersonItem.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.approval_manager, container, false);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Tap routing depends on the view id: back, the right title button, a preference row, or
        // the default person row.
        if (i == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (i == R.id.title_right_btn) {
            SearchMessageFragment.SearchOptions so = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            so.setSearchType(2);
            so.setMessageType(messageType);
            startActivity(SearchMessage.createIntentWithOptions(getActivity(), so));
        } else if (i == R.id.item) {
            // The tag is the ApprovalData set in addPrefItem; a null tag ignores the tap.
            ApprovalResp.ApprovalData d = (ApprovalResp.ApprovalData) v.getTag();
            if (d != null) {
                String type = d.getType();
                // Types "1" and "2" open a type-14 message search filtered by the entry's title
                // and status; any other type opens the school screen with the whole entry as JSON.
                if ("1".equals(type) || "2".equals(type)) {
                    SearchMessageFragment.SearchOptions so = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                    so.setSearchType(14);
                    so.setMessageType(messageType);
                    so.setTitle(d.getTitle());
                    so.setStatus(d.getStatus());
                    startActivity(SearchMessage.createIntentWithOptions(getActivity(), so));
                } else {
                    startActivity(NormalActivity.createSchoolIntent(getActivity(),
                            groupId, groupNumber, groupName,
                            groupType, messageType, d.toJson()));
                }
            }
        } else if (i == R.id.approval_default_person_item) {
            startActivity(NormalActivity.createGroupMessageIntent5(getActivity(),
                    groupId, groupNumber, groupName,
                    groupType, messageType));
        }
    }
    @Override
    public void onItemClick(ApprovalResp.ApprovalDatum data, String s1, String s2, String s3) {
        SearchMessageFragment.SearchOptions so = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
        so.setSearchType(14);
        so.setMessageType(messageType);
        so.setTitle(data.getTitle());
        so.setFirstValue(s1);
        so.setSecondValue(s2);
        so.setThirdValue(s3);
        if(data.getCategoryId()!=null){
            so.setCategoryId(String.valueOf(data.getCategoryId()));
        }
        startActivity(SearchMessage.createIntentWithOptions(getActivity(), so));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 9728: {
                ApprovalResp ar = (ApprovalResp) response.getData();
                // A failed 9728 reply shows an error and leaves the list already drawn, for
                // example the cached one, in place.
                if (ar == null || ar.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }

                renderApproval(ar);

                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    private void renderApproval(ApprovalResp ar) {
        // Every call starts from an empty layout, so cached and fresh replies never stack.
        rootLayout.removeAllViews();
        List<ApprovalResp.ApprovalData> l = ar.getDatas();
        if (l != null && !l.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            // index counts from 1, so index == l.size() is true only for the last entry: with
            // three entries, the third gets last=true. A summary entry in last position gets no
            // such flag.
            int index = 1;
            for (ApprovalResp.ApprovalData data : l) {
                if ("3".equals(data.getType())) {
                    addSummaryItem(data, inflater);
                }else{
                    addPrefItem(data, groupType, inflater, index == l.size());
                }
                index++;
            }
        }
    }

    private void addSummaryItem(ApprovalResp.ApprovalData data, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.approval_summary_view, rootLayout, false);
        ApprovalSummaryView asv = (ApprovalSummaryView) view.findViewById(R.id.summary);
        Resources resources = getResources();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gives each summary block a top gap of pref_item_margin_v pixels.
        params.topMargin = resources.getDimensionPixelOffset(R.dimen.pref_item_margin_v);
        asv.setLayoutParams(params);
        asv.bindSummary(data, groupType, this);
        rootLayout.addView(view);

        // Removes the divider from the row drawn just before this summary, keeping its padding;
        // nothing changes when no row precedes it.
        if (lastItemView != null) {
            UIAction.setBackgroundKeepPadding(lastItemView, R.drawable.bg_pref_item_divider_none);
        }
    }

    private void addPrefItem(ApprovalResp.ApprovalData item, String type, LayoutInflater inflater, boolean last) {
        View pf;
        // Type "5" groups use pref_item and get rows without a click listener; other groups use
        // pref_item_a and clickable rows.
        if ("5".equals(type)) {
            pf = inflater.inflate(R.layout.pref_item, rootLayout, false);
        } else {
            pf = inflater.inflate(R.layout.pref_item_a, rootLayout, false);
        }
        View item0 = pf.findViewById(R.id.item);
        TextView key = (TextView) pf.findViewById(R.id.key);
        TextView value = (TextView) pf.findViewById(R.id.value);

        key.setText(StringUtils.nullToEmpty(item.getTitle()));

        // A null count shows as empty text rather than "null".
        value.setText(item.getCount() == null ? "" : String.valueOf(item.getCount()));

        // The tag lets onClick recover the entry when the row is tapped.
        item0.setTag(item);

        if (!"5".equals(type)) {
            item0.setOnClickListener(this);
        }

        // The last row gets the background without a divider.
        if (last) {
            UIAction.setBackgroundKeepPadding(pf, R.drawable.bg_pref_item_divider_none);
        }
        lastItemView = item0;
        rootLayout.addView(pf);
    }
}
