/*
 * Describes the terminals returned by the server: a list of screens, the single vPos and vBox
 * devices, and one terminal entry, all sharing the TerminalInfo shape. Any of these may be null
 * when the response leaves them out.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;

public class TerminalResp extends BaseResp {

    public ArrayList<TerminalInfo> screens;
    public TerminalInfo vPos;
    public TerminalInfo vBox;

    /**
     * Flag-like values such as isOnline, isAttendance and isFaceDetect are kept as strings, so
     * callers compare text rather than test booleans.
     */
    public static class TerminalInfo implements Serializable {
        public Long id;
        public Long schoolId;
        public Long placeId;
        public String categoryId;
        public String status;
        public String name;
        public String uuid;
        public String modelType;
        public String modelName;
        public String macAddress;
        public String ipAddress;
        public String netmask;
        public String gateway;
        public String dns1;
        public String dns2;
        public String isAutoIp;
        public String serialNumber;
        public String createTime;
        public String modifyTime;
        public String type;
        public String categoryName;
        public String typeName;
        public String isOnline;
        public String version;
        public String orientation;
        public String code;
        public String attendanceTakePhoto;
        public String isAttendance;
        public String bluetooth;
        public String isFaceDetect;
        public String openDoorUser;
        public String openDoorUserName;
        public String isTakeMealModel;

        public TerminalInfo() {
        }

        /**
         * Builds an entry carrying only an id, with every other field null.
         */
        public TerminalInfo(Long id){
            this.id = id;
        }
    }


    public TerminalInfo terminal;
}
