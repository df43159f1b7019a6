/*
 * Shows a report chart as a web page. Its address is either passed in ready-made under extra_url
 * or built from the group, sender, dates, template and message type. onCreate copies its arguments
 * into fields before it calls loadReportUrl, because the built URL reads those fields through the
 * getters.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.H5UrlBuilder;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CommandData;
import cn.soldalix.groups.ui.fragment.WebPageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName("BaseChartFragment")
public class ReportStatsFragment extends WebPageFragment {

    private String startTime;
    private String fromUserName;
    private String fromUserId;
    private String templateId;
    private String queryType;

    public String getGroupNumber() {
        return groupNumber;
    }

    @Override
    protected void handleCustomMessage(CommandData commandData) {
        super.handleCustomMessage(commandData);
    }

    public String getFromUserId() {
        // An empty or null sender id falls back to the current user.
        return StringUtils.isEmpty(fromUserId) ? getCurrentUserId() : fromUserId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getMessageType() {
        return messageType;
    }

    /**
     * messageType must not be null here, because switching on a null String throws. Only "1150"
     * adds extra query text. Other types return null, which loadReportUrl turns into an empty
     * suffix.
     */
    public String getExtraUrlParams() {
        String urlParams = null;
        switch (getMessageType()) {
            case "1150":
                urlParams = "&noTempletReport=1&level=3&queryType="+queryType;
                break;
        }
        return urlParams;
    }

    public void loadReportUrl() {
        // A ready URL in the arguments skips building entirely, but the templetId rewrite below
        // still applies to it.
        String url = getArguments().getString("extra_url");
        if (StringUtils.isEmpty(url)) {
            H5UrlBuilder builder = H5UrlBuilder.getInstance();
            url = builder.buildTemplateUrl(getActivity(), builder.reportChartUrl, getGroupNumber(),
                    getFromUserId(), getStartDate(), getEndDate(),
                    getStartTime(), getTemplateId(), getMessageType(),
                    UserInfo.getInstance().getAlias(), MGApp.getClientId((Context) getActivity())) + StringUtils.nullToEmpty(getExtraUrlParams());
        }
        if(url.contains("templetId")){
            // Example: "...&fromUserId=12&templetId=null" becomes "...&userId=12". The rename
            // replaces every occurrence of fromUserId in the URL text.
            url =  url.replace("&templetId=null", "");
            url = url.replace("fromUserId", "userId");

        }
        setPageUrl(url);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        startTime = args.getString("time");
        // The argument keys are spelled messaeg_ here, and callers must put them under the same
        // spelling.
        fromUserName = args.getString("messaeg_from_user_name");
        fromUserId = args.getString("messaeg_from_user_id");
        templateId = args.getString("template_id");
        queryType = args.getString("queryType");
        loadReportUrl();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //隐藏标题栏
        view.findViewById(R.id.title_bar).setVisibility(View.GONE);

    }

}
