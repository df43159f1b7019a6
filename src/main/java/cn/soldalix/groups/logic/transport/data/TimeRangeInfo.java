/*
 * Time-range payload built in code from a start time, a count and a list of places, keeping only
 * each place's id.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class TimeRangeInfo extends BaseResp {

    private String startTime;
    private int count;

    private List<PlaceListResp2.Place> ranges;

    public TimeRangeInfo(String startTime, int count, List<PlaceListResp2.Place> list) {
        this.startTime = startTime;
        this.count = count;

        // A fresh list is always created, so ranges is empty rather than null when
        // Utility.isNotEmpty rejects the given list. For example, three places yield three new
        // Place objects built from their ids, in the same order.
        this.ranges = new ArrayList<>();

        if (Utility.isNotEmpty(list)) {
            for (PlaceListResp2.Place item : list) {
                this.ranges.add(new PlaceListResp2.Place(item.getId()));
            }
        }
    }
}
