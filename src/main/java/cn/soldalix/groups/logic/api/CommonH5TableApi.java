/*
 * Holds shared H5 page URL templates and a hook for adding report parameters to a URL.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ReportPage;

/**
 * Fields in an interface are implicitly public static final, so the templates are constants whose
 * %s or positional %1$s to %4$s markers are filled by String.format in argument order.
 */
public interface CommonH5TableApi {
    //app内嵌H5 地址
    String BASE_URL = "/html5/pages/report/detail/%s";
    //如果没有获取到二维码的默认图片
    String QR_CODE_DEFAULT_PIC = "/web/2016-06-27/7xfugeub1rk7etmc3d7qasyu/7xfugeub1rk7etmc3d7qasyu.gif";
    //家长登录(公众号推广H5)地址 地址
    static final String URL_H5_LOGIN = "http://h5.app.example/#/register?groupId=%s";
    /** 我的孩子绩效考评,table表详情(统计图)url **/
    static final String TEACHER_APPRAISAL_STATISTICS_URL = "/html5/vx/business/detail/1?noTempletReport=1&appType=%1$s&fromUserId=%2$s&categoryId=%3$s&groupId=%4$s";
    /** 我的孩子绩效考评,column和statistics统计图表详情(解析图)url **/
    static final String TEACHER_APPRAISAL_ANALYZE_URL = "/html5/vx/business/detail/1?userId=%1$s&categoryId=%2$s&noTempletReport=1&questionId=%3$s&appType=1178&groupId=%4$s";

    /**
     * Abstract, so each implementing class decides how the report-item params value is written
     * into the URL under paramName.
     */
    String appendParams(String url, String paramName, ReportPage.ReportTable.ReportItem.ReportItemParams paramValue);

}
