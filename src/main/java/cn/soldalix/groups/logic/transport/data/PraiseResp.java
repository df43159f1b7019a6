/*
 * Holds one praise record as public fields: user, school, group, template, a start and end date,
 * and an ispraise flag.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 表扬响应
 */
public class PraiseResp extends BaseResp {
    public PraiseInfo reportPraise;

    public static class PraiseInfo {
        public String endDate;
        public Long schoolId;
        public String groupId;
        public String templetId;
        public Integer ispraise;
        public String startDate;
        public Long userId;
    }
}
