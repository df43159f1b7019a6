/*
 * Prize redemption record response: a list of records, each giving the prize name and logo, the
 * creation time and the status as strings.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 兑奖记录查询回应
 */
public class PrizeRecordResult extends BaseResp {

    private List<PrizeRecord> records;

    public List<PrizeRecord> getRecords() {
        return records;
    }

    /**
     * Non-static inner class without setters; its id has no getter.
     */
    public class PrizeRecord {
        private Long id;

        private String status;

        private String prizeLogo;

        private String prizeName;

        private String createTime;

        public String getPrizeName() {
            return prizeName;
        }

        public String getPrizeLogo() {
            return prizeLogo;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getStatus() {
            return status;
        }
    }
}
