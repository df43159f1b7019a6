/*
 * Duty response listing dated entries. Its fields are private and have no accessors, so only
 * reflection such as Gson fills or reads them.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

@SuppressWarnings("unused")
public class DutyDataList extends BaseResp {

    private List<DutyData> datas;

    public static class DutyData {
        private String groupId;
        private Long id;
        private String dutyDate;
        private String type;
        private List<Object> details;
    }
}
