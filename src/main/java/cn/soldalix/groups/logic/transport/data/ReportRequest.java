/*
 * Report query parameters: template, time type, report type, type, and start and end dates, all
 * strings.
 */
package cn.soldalix.groups.logic.transport.data;

public class ReportRequest extends BaseResp {

    public String templetId;
    public String timeType;
    public String reportType;
    public String type;
    public String startDate;
    public String endDate;
}
