/*
 * Face detection response: each FaceRecord describes one user with school and group details and
 * holds FaceInfo rows that carry their own ids, status and timestamps. Every field is public and
 * there is no behaviour, so the JSON mapper fills the whole structure.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class FaceResp extends BaseResp {


    public List<FaceRecord> detects;


    public static class FaceRecord {
        public String avatar;
        public String face;
        public String faceToken;
        public String imageType;
        public String livenessControl;
        public Long schoolId;
        public String schoolName;
        public Long userId;
        public String name;
        public String groupId;
        public String groupName;
        public String userType;
        public String engine;
        public String faceCode;
        public List<FaceInfo>  faces;
    }

    public static class FaceInfo {
        public Long id;
        public Long schoolId;
        public String schoolName;
        /**
         * userId is a String here but a Long in FaceRecord, so matching the two needs a
         * conversion.
         */
        public String userId;
        public String face;
        public String faceToken;
        public String engine;
        public String faceCode;
        public Integer status;
        public String createTime;
        public String modifyTime;
    }
}
