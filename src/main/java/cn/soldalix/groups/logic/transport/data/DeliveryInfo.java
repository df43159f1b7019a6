/*
 * Delivery record holding ids, a name, an address, start and end time strings, a status and a
 * type. Callers set the address id, address, times, name and type, and read back the ids, address,
 * times, status and name.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 *  配送信息
 *
 */
@SuppressWarnings("unused")
public class DeliveryInfo {

    private Long addressId;

    private Long id;

    /**
     * msgId and id are boxed Longs, so both are null when the server omits them. Unboxing either
     * into a long then throws NullPointerException.
     */
    private Long msgId;

    private String name;

    private String address;

    private String startTime;

    private String endTime;

    private String status;

    public Long getId() {
        return id;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getAddress() {
        return address;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Long getAddressId() {
        return addressId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    /**
     * type is a primitive long, so it is 0 until set. Gson always writes it, whereas the boxed
     * fields can be null.
     */
    private long type;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(long type) {
        this.type = type;
    }
}
