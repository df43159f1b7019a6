/*
 * A plain data record for a named location with an id, a msgId, coordinates, a type, a range, an
 * address and a creation time, all reached through getters and setters.
 */
package cn.soldalix.groups.logic.transport.data;

public class Position extends BaseData {

    private static final String TAG = "Position";


    /**
     * Boxed Long, so an unset id reads as null, not 0.
     */
    private Long id;
    private String name;
    private String msgId;
    /**
     * Longitude, latitude and range are held as text, so callers must parse them before any
     * arithmetic and handle null or non-numeric values there.
     */
    private String longitude;
    private String latitude;
    private String type;
    private String range;
    private String createTime;



    public Long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getName() {
        return name;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRange() {
        return range;
    }

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
