package cn.soldalix.groups.logic.transport.data.vc.traffic;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * The ways of travel a student can report (bus, car, on foot ...), as names.
 */
public class TrafficToolListResp extends BaseResp {

    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
