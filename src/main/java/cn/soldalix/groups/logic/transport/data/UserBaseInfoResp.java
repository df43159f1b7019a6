/*
 * Carries a user's profile: the user record with relations, schools, students, teachers and held
 * cards, plus app and user relation lists. UserStateInfo is a small state record that can be
 * parsed from JSON and written back with the shared Gson. user and userBaseData are two separate
 * fields, read by getUser and getUserBaseData respectively.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.GsonUtil;

public class UserBaseInfoResp extends BaseResp {

    public UserBaseData user;

   public  List<GroupRelationInfo> apps;

    public List<GroupRelationInfo> users;

    private List<String> userTypes;

    public UserBaseData getUser() {
        return user;
    }

    public static class UserStateInfo {
        private String state;
        private String beginTime;
        private String endTime;
        /**
         * Primitive long, so it reads as 0 rather than null when the JSON omits duration; it has
         * no getter here.
         */
        private long duration;

        /**
         * Returns null when parsing throws, with no logging, so callers cannot tell a parse
         * failure from a JSON null literal.
         */
        public static UserStateInfo fromJson(String json) {
            UserStateInfo info = null;
            try {
                info = GsonUtil.getGson().fromJson(json, UserStateInfo.class);
            } catch (Exception e) {
            }
            return info;
        }

        /**
         * Writes the record with the same Gson instance that fromJson reads with, so output from
         * here can be fed back into fromJson.
         */
        public String toJson() {
            return GsonUtil.getGson().toJson(this);
        }

        public String getBeginTime() {
            return beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getState() {
            return state;
        }
    }


    public static class UserBaseData extends CommonContactInfo {
        private List<GroupRelationInfo> relations;
        public List<GroupRelationInfo.School> schools;
        private List<GroupRelationInfo> students;
        private List<GroupRelationInfo> teachers;

        public Integer sex;
        public String birthDay;
        private UserStateInfo userState;
        public List<BandRequest.BindResult> cards;
        public Double height;
        public Double weight;

        public UserStateInfo getUserState() {
            return userState;
        }

        public List<GroupRelationInfo> getRelations() {
            return relations;
        }

        public List<GroupRelationInfo> getStudents() {
            return students;
        }

        public List<GroupRelationInfo> getTeachers() {
            return teachers;
        }

        /** The people whose cards this user holds (the server's "cardRelations"). */
        private List<GroupRelationInfo> cardRelations;

        public List<GroupRelationInfo> getCardRelations() {
            return cardRelations;
        }

        /** The user's role: the contact type. */
        public String getRole() {
            return getType();
        }

        /**
         * Returns the same value as getRole, both reading the inherited getType.
         */
        public String getUserType() {
            return getType();
        }

        /** The user's id (the contact id). */
        public Long getUserId() {
            return getId();
        }
    }

    private cn.soldalix.groups.logic.transport.data.UserBaseInfoResp.UserBaseData userBaseData;

    public cn.soldalix.groups.logic.transport.data.UserBaseInfoResp.UserBaseData getUserBaseData() {
        return userBaseData;
    }
}
