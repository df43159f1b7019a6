/*
 * Shows an evaluation radar chart as a web page, with an optional row for picking whose chart to
 * show. onCreate reads the time, user and template from the arguments, and onActivityCreated
 * builds the chart URL from inherited group fields and loads it. Tapping the student row opens a
 * user picker. The picked user comes back in onActivityResult and reloads the chart with that
 * user's id. Page start and finish events show and hide a loading view, and a page message of type
 * evaluate_chart_title sets the row's text.
 */
package cn.soldalix.architecture.evaluate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CommandData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.fragment.WebPageFragment;
import cn.soldalix.groups.ui.userselect.fragment2.ChildrenSelectFragment;
import cn.soldalix.groups.ui.userselect.fragment2.SingleSelectUserFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 评价雷达图页面
 */
@FragmentName("EvaluateRadarFragment")
public class EvaluateRadarFragment extends WebPageFragment {
    private LinearLayout studentItem;
    public TextView valueView;
    private String time;
    private View loadingView;
    private String templateId;
    private String userId;
    private String userName;


    /**
     * These accessors only return stored fields.
     */
    public String getGroupNumber() {
        return groupNumber;
    }

    public String getStartTime() {
        return time;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getTemplateId() {
        return templateId;
    }

    /**
     * Falls back to the logged-in user when the arguments gave no user id.
     */
    public String getFromUserId() {
        if (StringUtils.isEmpty(userId)) {
            return getUserId2();
        }
        return userId;
    }


    public String getMessageType() {
        return messageType;
    }

    public String getChartUrlTemplate() {
        // The placeholders are filled by position from buildChartUrl's arguments; timeType is
        // fixed at 3.
        return "/html5/pages/%1$s/chart/%2$s?startDate=%3$s&endDate=%4$s&timeType=3&tokenId=%5$s&clientId=%6$s";
    }

    @Override
    protected int getLayoutId() {
        return cn.soldalix.groups.R.layout.evaluate_radar_fragment;
    }

    public String buildChartUrl() {
        // The fixed "1005" fills %1$s, the group number %2$s, the dates %3$s and %4$s, the user
        // alias %5$s and the client id %6$s.
        String url = ServerUrls.formatUrl(getChartUrlTemplate(), "1005", groupNumber, startDate, endDate
                , UserInfo.getInstance().getAlias(), MGApp.getClientId((Context) getActivity()));
        return url;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        String url = buildChartUrl();
        // For group type "5", the chart is loaded with only a groupType parameter, and the student
        // row keeps its layout visibility. Any other type shows the row and adds the argument user
        // id when there is one.
        if ("5".equals(groupType)) {
            url += "&groupType=5";
        } else {
            studentItem.setVisibility(View.VISIBLE);
            valueView.setHint(cn.soldalix.groups.R.string.select_evaluate_student_title);
            if(StringUtils.isNotBlank(userId)) {
                url += "&userId=" + userId;
            }
            valueView.setText(StringUtils.nullToEmpty(userName));
        }
        webView.loadUrl(url);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can arrive after the fragment is detached; the views would not be usable then.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                // Request 0 is the picker started in onClick. A blank or missing "json" extra
                // leaves the chart as it is.
                case 0: { // 选人
                    String json = data.getStringExtra("json");
                    if (StringUtils.isNotBlank(json)) {
                        GroupRelationInfo info = GroupRelationInfo.parseInfo(json);
                        valueView.setText(info.getName());
                        String url = buildChartUrl();
                        // Only the loaded URL uses the picked id. The userId field keeps its
                        // argument value, so getFromUserId and the next onClick still see the
                        // original.
                        url += "&userId=" + info.getUserId();
                        webView.loadUrl(url);
                    }
                    break;
                }
            }
        }
    }


    @Override
    protected void onPageLoaded(MGWebView view, String url) {
        super.onPageLoaded(view, url);
        // Pairs with onPageStarted, so the loading view is shown for each load, including reloads
        // after a pick.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(MGWebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loadingView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == cn.soldalix.groups.R.id.item) {
            Intent intent;
            // With no user id in the arguments, a single-select picker over three roles of the
            // group is opened. With one, a children picker for the group is opened instead.
            if (StringUtils.isEmpty(userId)) {
                UserSelectOption.Builder builder = UserSelectOption.Builder.create();
                builder.setGroupInfo(groupNumber, groupType, groupName, null, getString(cn.soldalix.groups.R.string.title_query), groupName)
                        .addRole3().addRole2().addRole18();

                intent = SingleSelectUserFragment.newIntent(getActivity(), builder.build());
            } else {
                intent = ChildrenSelectFragment.newIntent(getActivity(), groupNumber, groupName);
            }
            startActivityForResult(intent, 0);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void handleCustomMessage(CommandData data) {
        super.handleCustomMessage(data);
        // The type is compared ignoring case, and the content replaces the row's text.
        if ("evaluate_chart_title".equalsIgnoreCase(data.getType())) {
            String title = data.getContent();
            valueView.setText(title);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        time = args.getString("time");
        userName = args.getString("messaeg_from_user_name");
        userId = args.getString("messaeg_from_user_id");
        templateId = args.getString("template_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inherited title bar is hidden on this page.
        view.findViewById(cn.soldalix.groups.R.id.title_bar).setVisibility(View.GONE);
        loadingView = view.findViewById(cn.soldalix.groups.R.id.loading_view);
        studentItem = (LinearLayout) view.findViewById(cn.soldalix.groups.R.id.item);
        // The row's clicks go to onClick, which checks for this same item id.
        studentItem.setOnClickListener(this);
        final TextView keyView = (TextView) view.findViewById(cn.soldalix.groups.R.id.key);
        keyView.setText(cn.soldalix.groups.R.string.student_name);
        valueView = (TextView) view.findViewById(cn.soldalix.groups.R.id.value);
    }
}
