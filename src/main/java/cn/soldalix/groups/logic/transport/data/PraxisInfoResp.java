/*
 * Response body holding one PraxisInfo; neither it nor its ID, description, remark and data list
 * have accessors in this class.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PraxisInfoResp extends BaseResp {


    public static class PraxisInfo {
        private Long id;
        private String describe;
        private String remark;
        private List<Object> datas;
    }

    private PraxisInfo praxis;

}
