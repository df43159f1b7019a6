/*
 * Reads the delivery report of a text-message send as two lists of phone numbers, those reached
 * and those not reached.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The send report of a message sent out as text messages: the numbers it reached and the ones it
 * did not.
 */
public class SmsReportResp extends BaseResp {
    private Report report;

    public Report getReport() {
        return report;
    }

    /** The numbers the text message was and was not delivered to. */
    public static class Report {
        /**
         * Either list may be null when the reply leaves it out, so check before counting.
         */
        private List<String> sendSuccessList;
        private List<String> sendFailureList;

        public List<String> getSendSuccessList() {
            return sendSuccessList;
        }

        public List<String> getSendFailureList() {
            return sendFailureList;
        }
    }
}
