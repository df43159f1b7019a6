/*
 * Shows a report chart page loaded from an HTML5 URL, and puts a chart title sent back by that
 * page into the value view. The URL comes from a path template with numbered placeholders that are
 * filled by the fragment's group, user, date and template getters, plus the login alias and client
 * id.
 */
package cn.soldalix.groups.ui;

import android.content.Context;

import cn.soldalix.architecture.evaluate.EvaluateRadarFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.H5UrlBuilder;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CommandData;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("WorkChartFragment")
public class ReportChartFragment extends EvaluateRadarFragment {

    @Override
    protected void handleCustomMessage(CommandData data) {
        // The parent handles every message first, so this override only adds the title case on top
        // of the inherited handling.
        super.handleCustomMessage(data);
        // The type is matched ignoring case, so any capitalisation of this name counts as a chart
        // title message.
        if ("attandance_chart_title".equalsIgnoreCase(data.getType())) {
            String title = data.getContent();
            valueView.setText(title);
        }
    }

    @Override
    public String getChartUrlTemplate() {
        // The value in position 1 fills both the path segment and groupId, and value 7 fills both
        // a path segment and appType.
        return "/html5/pages/%7$s/chart/%1$s?groupId=%1$s&fromUserId=%2$s&startDate=%3$s&endDate=%4$s&timeType=%5$s&templetId=%6$s&appType=%7$s&tokenId=%8$s&clientId=%9$s";
    }

    @Override
    public String buildChartUrl() {
        // The values are passed in the template's index order: start time fills timeType, message
        // type fills appType, and the alias fills tokenId.
        return H5UrlBuilder.getInstance().buildTemplateUrl(getActivity(), getChartUrlTemplate(),
                getGroupNumber(), getFromUserId(),
                getStartDate(), getEndDate(),
                getStartTime(), getTemplateId(),
                getMessageType(), UserInfo.getInstance().getAlias(),
                MGApp.getClientId((Context) getActivity()));
    }

}
