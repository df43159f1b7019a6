/*
 * Lists a user's rope-skipping sessions as public fields that are read directly.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * A user's rope-skipping history: one item per session, with when it was and how many jumps.
 */
public class RopeHistoryResponse extends BaseResp {

    public List<RopeHistoryItem> ropeSkippingHistories;

    public static class RopeHistoryItem {
        public String createDate;
        /**
         * Primitive, so a session without a count reads as 0.
         */
        public int jumpCount;
    }
}
