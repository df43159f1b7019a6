/*
 * Shows, for one message, a summary header and a list of members, each marked by whether they have
 * given feedback. newIntent packs the message id, group number and group name. onCreate reads them
 * back, so they are set before onActivityCreated issues the request. onViewCreated builds the
 * header views before any reply can arrive. onResponse fills the header and replaces the list
 * rows. Tapping the header opens HomeVisitsClassAnswerFragment. Tapping a member opens their
 * archive entry, but only when they have answered.
 */
package cn.soldalix.architecture.homevisit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.EvaluationResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

@FragmentName("HomeVisitsAnswerFragment")
public class HomeVisitsAnswerFragment extends SimpleListFragment<EvaluationResp.Member> {

    /**
     * Set in onCreate from the "msg_id" argument. It is used for the request and passed on to both
     * screens this one opens.
     */
    public String msgId;
    public String groupNumber;
    public String groupName;
    /**
     * The next three views belong to the summary header added in onViewCreated, not to list rows.
     */
    private ImageView avatarView;
    private TextView nameView;
    private TextView countView;

    /**
     * The extra keys must match those read in onCreate. parentId is stored under "msg_id".
     */
    public static final Intent newIntent(Context context, String parentId, String groupNumber, String groupNumberName) {
        Intent intent = createActivityIntent(context, HomeVisitsAnswerFragment.class);
        intent.putExtra("msg_id", parentId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupNumberName);
        return intent;
    }

    @Override
    public void onResponse(Response response) {
        // Only request id 4377 is handled here. Every other reply goes to the superclass.
        switch (response.getRequestInfo().getRequestId()) {
            case 4377: {
                // Progress is hidden before the result is checked, so it disappears on both
                // success and failure.
                hideProgress();
                EvaluationResp resp = (EvaluationResp) response.getData();
                // A code of 1 counts as success. A null body or any other code shows the error
                // through UIAction instead.
                if (resp != null && resp.getCode() == 1) {
                    EvaluationResp.Summary messageInfo = resp.summary;
                    // When the summary is null, the header and list stay as they were and no error
                    // is shown.
                    if (messageInfo != null) {
                        ImageLoader.loadAvatar(getActivity(), StringUtils.nullToEmpty(messageInfo.avatar),avatarView);
                        nameView.setText(StringUtils.nullToEmpty(messageInfo.name));
                        // Appending "" turns the count into a string for the format argument; for
                        // example, count 5 is passed as "5".
                        countView.setText(getString(R.string.feedback_count_fmt, messageInfo.count + ""));
                        List<EvaluationResp.Member> records = messageInfo.records;
                        // Replaces all adapter rows with the summary's records rather than
                        // appending to them.
                        getAdapter().setNewData(records);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.onResponse(response);
                break;
        }
    }

    @Override
    public void convert(BaseRVHolderWrapper helper, EvaluationResp.Member item) {
        super.convert(helper, item);
        ImageView iconView = helper.getView(cn.soldalix.ui.R.id.icon);
        ImageLoader.loadAvatar(getActivity(), item.avatar, iconView);

        helper.setText(R.id.key, StringUtils.nullToEmpty(item.name));
        // Only the exact string "1" counts as answered. Null or any other value shows the
        // not-answered text.
        helper.setText(R.id.remark, "1".equals(item.haveFeedback) ? R.string.already_feelback : R.string.not_feelback);
        helper.setGone(R.id.value, false);

    }

    @Override
    protected int getItemLayout() {
        // This is the same layout the header is built from in onViewCreated, which is why header
        // and rows share view ids.
        return R.layout.pref_item_user_select;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Progress is shown before the request is sent and is hidden in the 4377 branch of
        // onResponse.
        showProgress(R.string.loading_data);
        initHandler();
        // The listener wraps this fragment, so the reply is handled in onResponse above.
        new PraxisManager(getActivity().getApplicationContext()).getHomeVisitAnswerInfo(getUserId(), msgId, "home_visits_answer_detail", new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were supplied. A missing key leaves the matching field null.
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Members whose haveFeedback is not "1" do nothing on tap beyond the superclass handling.
        EvaluationResp.Member item = listAdapter.getItem(position);
        if ("1".equals(item.haveFeedback))
            startActivity(NormalActivity.createArchiveIntent(getActivity(), groupNumber, item.name, msgId, getString(R.string.view_message_title), item.userId));

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The summary header uses the row layout. Its value column is hidden below, matching the
        // rows.
        View headerView = addHeader(R.layout.pref_item_user_select);
        avatarView = (ImageView) headerView.findViewById(cn.soldalix.ui.R.id.icon);
        nameView = (TextView) headerView.findViewById(R.id.key);
        countView = (TextView)headerView.findViewById(R.id.remark);
        headerView.findViewById(R.id.value).setVisibility(View.GONE);

        headerView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The group name is passed once and written by newIntent as both the group name
                // and the sub-title.
                startActivity(HomeVisitsClassAnswerFragment.newIntent(getActivity(),groupNumber,groupName,msgId,"1260"));
            }
        });

        // A second header, a section bar, separates the summary from the member rows.
        addHeader(R.layout.list_section_item);
        UIAction.setFragmentTitleRes(this, R.string.view_message_title);
    }
}
