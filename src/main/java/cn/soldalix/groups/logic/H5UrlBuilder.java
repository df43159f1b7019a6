/*
 * Builds absolute URLs for HTML5 report and setup pages, either by filling positional templates
 * with String.format and passing the result to ServerUrls.buildUrl, or by appending query
 * parameters one at a time. A single eagerly built instance is reached through getInstance.
 * appendParams adds date and user parameters, then every non-null field of a params entity, read
 * by reflection.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.api.CommonH5TableApi;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.ReportPage;

import java.lang.reflect.Field;

/**
 * H5 Url
 */
public class H5UrlBuilder implements CommonH5TableApi {

    /**
     * Holder idiom: the instance is built when the holder class is first loaded, which happens on
     * the first getInstance call.
     */
    public static class InstanceHolder {
        private static final H5UrlBuilder instance = new H5UrlBuilder();
    }

    public static H5UrlBuilder getInstance() {
        return InstanceHolder.instance;
    }

    private H5UrlBuilder() {
    }

    // 智慧校园报表配置页面
    public String reportSetupUrl = "/html5/pages/report/setup?groupId=%1$s&appType=%2$s&clientId=%3$s&tokenId=%4$s";
    // App配置页面
    public String appSetupUrl = "/html5/pages/app/setup?groupId=%1$s&appType=%2$s&clientId=%3$s&tokenId=%4$s";

    // 智慧校园报表列表配置页面
    public String reportSetupListUrl = "/html5/pages/report/setup/list?groupId=%1$s&appType=%2$s&clientId=%3$s&tokenId=%4$s";

    // 老师智慧校园报表页面
    public String reportChartUrl = "/html5/pages/report/chart/%1$s?groupId=%1$s&fromUserId=%2$s&startDate=%3$s&endDate=%4$s&timeType=%5$s&templetId=%6$s&appType=%7$s&tokenId=%8$s&clientId=%9$s";

    // 老师和学生智慧校园报表页面
    public String reportChartByTypeUrl = "/html5/pages/%1$s/report/chart/%2$s?groupId=%2$s&type=%1$s&startDate=%3$s&endDate=%4$s&reportType=%5$s&queryType=%6$s&level=%7$s&version=2&noTempletReport=1&tokenId=%8$s&clientId=%9$s";


    /**
     * 将实体中非空的字段作为请求参数拼接
     *
     * @param sb 数据
     */
    private void appendEntityFields(StringBuilder sb, ReportPage.ReportTable.ReportItem.ReportItemParams entity) {
        //拼接get请求参数
        for (Field f : entity.getClass().getDeclaredFields()) {
            // Reads every declared field, private ones included; fields that fail to read are
            // skipped after their stack trace is printed.
            try {
                f.setAccessible(true);
                String key = f.getName();
                Object value = f.get(entity);
                // Non-null values are appended as &name=value using their string form, without URL
                // encoding, and serialVersionUID is skipped.
                if (value != null && !"serialVersionUID".equals(key)) {
                    sb.append("&").append(key).append("=").append(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void appendParam(StringBuilder sb, String key, String value) {
        // Adds & unless the builder ends with ?, so the first parameter gets no separator:
        // detail/x? plus startDate gives detail/x?startDate=..., and a later call adds
        // &endDate=....
        if (sb.lastIndexOf("?") != sb.length() - 1) {
            sb.append("&");
        }
        sb.append(key).append("=").append(value);
    }

    /**
     * Appends fromUserId from the current user and the given appType, following the same separator
     * rule.
     */
    private void appendUserParams(StringBuilder sb, String appType) {
        if (sb.lastIndexOf("?") != sb.length() - 1) {
            sb.append("&");
        }
        sb.append("fromUserId").append("=").append(UserInfo.getInstance().getUserId()).
                append("&").append("appType").append("=").append(appType);
    }

    //部分url加上tokenId
    public String buildUrlForClient(Context context, String url, String groupId) {
        // Fills the first two placeholders with the group id and the user alias.
        String u = String.format(url, groupId, UserInfo.getInstance().getAlias());
        return ServerUrls.buildUrl(u);
    }

    //智慧校园配置接口
    public String buildUrlForApp(Context context, String url, String groupId, String appType) {
        // Arguments fill, in order, group id, app type, client id and user alias, so in
        // reportSetupUrl and appSetupUrl the alias fills tokenId.
        String u = String.format(url, groupId, appType, MGApp.getClientId(context), UserInfo.getInstance().getAlias());
        return ServerUrls.buildUrl(u);
    }

    //老师智慧校园报表
    public String buildTemplateUrl(Context context, String url, String groupId, String fromUserId, String startDate
            , String endDate, String timeType, String templetId, String appType, String tokenId, String clientId) {
        // reportChartUrl uses %1$s twice, so the group id fills both the path segment and the
        // groupId parameter.
        String u = String.format(url, groupId, fromUserId, startDate, endDate, timeType, templetId, appType, tokenId, clientId);
        return ServerUrls.buildUrl(u);
    }


    public String buildReportChartUrl(String userId, String reportType, String circleType, String startDate
            , String endDate, String telentId, String type, String tokenId, String clientId) {
        // type fills %1$s and userId fills %2$s, and each appears twice in reportChartByTypeUrl:
        // once as a path segment and once as the type or groupId parameter.
        String u = String.format(reportChartByTypeUrl, type, userId, startDate, endDate, reportType, circleType, telentId, tokenId, clientId);
        return ServerUrls.buildUrl(u);
    }

    protected void appendRaw(StringBuilder sb, String raw) {
        sb.append(raw);
    }

    @Override
    public String appendParams(String url, String appType, ReportPage.ReportTable.ReportItem.ReportItemParams entity) {
        StringBuilder sb = new StringBuilder();
        // Built on the user base URL directly rather than through ServerUrls.buildUrl.
        sb.append(ServerUrls.getUserBaseUrl());
        sb.append(String.format("/html5/pages/report/detail/%s", url));
        appendRaw(sb, "?");
        // App types 1142 and 1005 start with start and end dates, and 1005 also adds timeType.
        if ("1142".equals(appType)) {
            appendParam(sb, "startDate", entity.getStartDate());
            appendParam(sb, "endDate", entity.getEndDate());
            appendUserParams(sb, appType);
        } else if ("1005".equals(appType)) {
            appendParam(sb, "startDate", entity.getStartDate());
            appendParam(sb, "endDate", entity.getEndDate());
            appendParam(sb, "timeType", entity.timeType);
        }
        appendUserParams(sb, appType);
        // Every remaining non-null entity field is appended after the user parameters.
        appendEntityFields(sb, entity);
        return sb.toString();
    }
}
