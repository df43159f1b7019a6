/*
 * Sign-in and sign-out record list response; each record gives the time and address of both the
 * sign-in and the sign-out as strings.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 签到签退记录列表
 */
public class SignRecordList extends BaseResp {

    /**
     * Non-static inner class with getters only. A record whose JSON lacks the sign-out fields
     * returns null for them.
     */
    public class SignRecord {
        private String signInTime;
        private String signInAddress;
        private String signOutTime;
        private String signOutAddress;

        public String getSignInTime() {
            return signInTime;
        }

        public String getSignInAddress() {
            return signInAddress;
        }

        public String getSignOutTime() {
            return signOutTime;
        }

        public String getSignOutAddress() {
            return signOutAddress;
        }
    }

    private List<SignRecord> signs;

    public List<SignRecord> getSigns() {
        return signs;
    }
}
