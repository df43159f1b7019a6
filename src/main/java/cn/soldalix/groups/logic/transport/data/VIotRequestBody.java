/*
 * Request body for device calls: one device or a list, a style with related devices, and a place
 * id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class VIotRequestBody {

    public VIotsResp.VIot viot;
    public List<VIotsResp.VIot> vIots;

    public static class VIotStyle extends VIotsResp.VIotStyle {
        public List<VIotsResp.VIot> relations;
    }

    public VIotStyle viotStyle;
    public Long placeId;
}
