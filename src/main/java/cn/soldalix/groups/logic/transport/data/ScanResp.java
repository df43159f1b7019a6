/*
 * Models the reply to a scanned code and the screen binding it can lead to: a login key and
 * device, a list of places to bind to, a record, categories, a user and an access token. parse and
 * toJson use the shared Gson from GsonUtil and turn any failure into null after printing it. The
 * outer class keeps its data in public fields that also have getters, so code may change them
 * either way. BindRequest is both read from a reply and built by callers with its setters, then
 * written with its own toJson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class ScanResp extends BaseResp {

    /**
     * What a scanned code stands for: a title, and the person or item with its name, number
     * and avatar.
     */
    public static class ResultItem {
        private String title;
        private String name;
        private String number;
        private String avatar;

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public String getAvatar() {
            return avatar;
        }
    }


    public List<CategoryResp.Category> getCategories() {
        return categories;
    }

    public void setScreen(BindRequest screen) {
        this.screen = screen;
    }

    public RecordInfo getRecord() {
        return record;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public LoginResp.UserInfo getUser() {
        return user;
    }

    public BindRequest getScreen() {
        return screen;
    }

    public List<BindItem> getPlaces() {
        return places;
    }

    /**
     * Public, so these fields may be set directly as well as read through the getters above.
     */
    public List<BindItem>places;
    public String accessToken;
    public BindRequest screen;
    public RecordInfo record;
    public List<CategoryResp.Category>categories;
    public LoginResp.UserInfo user;
    public String qrcode;

    /**
     * One place a screen can be bound to. schoolId and num have no accessor, and name is the only
     * field that can be changed.
     */
    public static class BindItem {
        private Long id;
        private String name;
        private String groupName;
        private String typeName;
        private String floorName;
        private Long schoolId;
        private Integer num;

        /** Who is placed at this place (a class or a person), shown under its name. */
        private String resident;

        public String getResident() {
            return resident;
        }

        public Long getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    /**
     * Malformed text is printed and gives null, and null or empty text also gives null, so callers
     * must check the result.
     */
    public static ScanResp parse(String json) {
        ScanResp response = null;
        try {
            Gson gson = GsonUtil.getGson();
            response = gson.fromJson(json, ScanResp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * A record shown after a scan: its title, message and the user's name and avatar, all
     * read-only here.
     */
    public static class RecordInfo{

        public String getUserName() {
            return userName;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        private String title;
        private String message;
        private String userAvatar;
        private String userName;
    }

    /*
     *{"placeName":"","schoolId":"","extension":"","status":"","categoryId":"","placeId":""}
     */
    public static class BindRequest {

        /**
         * Set by the caller and has no getter, so it only travels outward in the JSON.
         */
        private String clientId;

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setPlaceId(Long placeId) {
            this.placeId = placeId;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        /**
         * serialNumber has both a getter and a setter, so it is the one value here a caller can
         * write and read back.
         */
        private String serialNumber;
        private String status;

        public String getStatus() {
            return status;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        /**
         * categoryId, schoolId and placeId are set-only Longs, and any left unset stays null.
         */
        private Long   categoryId;

        public String getExtension() {
            return extension;
        }

        private String extension;
        private Long   schoolId;

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        private Long placeId;
        private String placeName;

        public String getPlaceName() {
            return placeName;
        }

        /** The login key a scan-to-log-in code answers with. */
        private String key;
        /** The scanned screen device and whether it is bound already. */
        private String deviceId;
        private String deviceName;
        private String bindState;

        public String getKey() {
            return key;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getBindState() {
            return bindState;
        }

        /**
         * Reads a BindRequest on its own, with the same catch-all handling as the outer parse.
         */
        public static BindRequest parse(String json) {
            BindRequest request = null;
            try {
                Gson gson = GsonUtil.getGson();
                request = gson.fromJson(json, BindRequest.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return request;
        }

        /**
         * Writes only this request, not the enclosing reply; on any exception it returns null
         * after printing the trace.
         */
        public String toJson() {
            String json = null;
            try {
                Gson gson = GsonUtil.getGson();
                json = gson.toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Serializes the whole reply, including the screen and bindRequest objects nested in it, and
     * returns null on any exception.
     */
    public String toJson() {
        String json = null;
        try {
            Gson gson = GsonUtil.getGson();
            json = gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Held apart from screen even though it has the same type; setScreen and setBindRequest each
     * fill only their own field.
     */
    private cn.soldalix.groups.logic.transport.data.ScanResp.BindRequest bindRequest;
    private String iotType;
    /**
     * The scanned code's result item; null when the reply has none.
     */
    private ScanResp.ResultItem result;

    public cn.soldalix.groups.logic.transport.data.ScanResp.BindRequest getBindRequest() {
        return bindRequest;
    }

    public void setBindRequest(cn.soldalix.groups.logic.transport.data.ScanResp.BindRequest bindRequest) {
        this.bindRequest = bindRequest;
    }

    public String getIotType() {
        return iotType;
    }

    public ScanResp.ResultItem getResult() {
        return result;
    }
}
