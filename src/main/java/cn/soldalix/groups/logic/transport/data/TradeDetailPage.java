/*
 * Trade detail page response: a page number and trades grouped by month, each record being a
 * multi-type list item.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class TradeDetailPage extends BaseResp {

    public Integer pageNum;

    public List<MonthTrades> details;

    public static class MonthTrades {
        public String month;

        public List<TradeRecord> records;

        public static class TradeRecord implements MultiItemEntity {
            public String amount;
            public String card;
            public String balance;
            public String tradeTime;
            public String remark;

            public Integer itemType;

            @Override
            public int getItemType() {
                // A missing itemType maps to view type 0, so all records without one share that
                // type in the adapter.
                return itemType == null ? 0 : itemType;
            }
        }
    }
}
