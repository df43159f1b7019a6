/*
 * Holds a server response about groups, decoded by Gson in parseResp, with fields for a single
 * group, lists of groups, relations, apps, metadata, school structure and paging. Most fields are
 * private with getters only, so Gson fills them by reflection and callers read them; a few setters
 * let code assemble a response locally. PesSchool is a Parcelable school entry that writes and
 * reads its eight fields in one fixed order. toString gives a debug view of many fields and
 * toJsonString a JSON form of the whole object.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.ui.base.BasePreferenceItem;
import cn.soldalix.groups.utils.GsonHelper;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class GroupResp extends BaseResp {

    /**
     * Log tag passed to FileLogger when parseResp fails.
     */
    private static final String TAG = "GroupResp";

    private String extension;

    private Integer isAdmin;

    private Integer updateFlag;

    private Long ts;

    private GroupInfo group;

    public String name;

    private List<GroupInfo> groups;

    private List<GroupRelationInfo> relations;

    /**
     * A single relation, separate from the relations list; each is filled from its own JSON key.
     */
    private GroupRelationInfo relation;

    /**
     * There is no getter under this name; getRelationInfos returns it.
     */
    private List<GroupRelationInfo> userInfos;

    private List<GroupInfo> schoolGroups;

    private List<MetaData> metaDatas;

    private List<GroupRelationInfo> childs;

    public List<GroupInfo> places;

    /**
     * graduateCount further down is a different field, so which one holds the count depends on the
     * JSON key the server sends.
     */
    private Integer graduatedCount;

    /**
     * unAuthCount further down is a separate field with its own getter.
     */
    private Integer unCertifiedCount;

    private List<GroupRelationInfo> groupUsers;

    private List<AppInfo> apps;

    private List<AppInfo> appManagers;

    private CourseDetailResp.CourseInfo course;

    /**
     * One of several paging fields (hasMore, page, pageIndex, pageNo are others); each is filled
     * only when its own key appears.
     */
    private Integer hasNextPage;

    private Integer currentPage;

    public GroupRelationInfo person;

    /**
     * campuses and grades hold nested GroupResp objects, so Gson decodes each entry with this same
     * class.
     */
    public List<GroupResp> campuses;

    public List<GroupResp> grades;//年级

    public List<GroupInfo> classes;//班级

    public List<GroupInfo> treeGroups;//树群组

    public List<PesSchool> schools;//学校

    public Boolean hasAuth;

    /**
     * 学校信息
     */
    public static class PesSchool extends BasePreferenceItem implements Parcelable {

        /**
         * No-arg constructor for Gson and direct creation; every field starts null.
         */
        public PesSchool() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: id, name, groupId, type, schoolType,
         * areaId, currentPage, hasNextPage. Changing one side without the other misreads every
         * later field. readValue with boxed types keeps nulls as nulls.
         */
        protected PesSchool(Parcel in) {
            id = (Long) in.readValue(Long.class.getClassLoader());
            name = in.readString();
            groupId = in.readString();
            type = in.readString();
            schoolType = in.readString();
            areaId = (Long) in.readValue(Long.class.getClassLoader());
            currentPage = (Integer) in.readValue(Integer.class.getClassLoader());
            hasNextPage = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        /**
         * Android uses this to rebuild a PesSchool from a Parcel and to allocate arrays of them.
         */
        public static final Creator<PesSchool> CREATOR = new Creator<PesSchool>() {
            @Override
            public PesSchool createFromParcel(Parcel in) {
                return new PesSchool(in);
            }

            @Override
            public PesSchool[] newArray(int size) {
                return new PesSchool[size];
            }
        };

        public Long id;
        public String name;

        public String groupId;
        public String type;
        public String schoolType;
        public Long areaId;
        public Integer currentPage;
        public Integer hasNextPage;

        /**
         * Uses the name as the key, with null passed through StringUtils.nullToEmpty.
         */
        @Override
        public String getKey() {
            return StringUtils.nullToEmpty(name);
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * writeValue is used for the boxed Long and Integer fields so that a null survives the
         * round trip; the order must match the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(id);
            dest.writeString(name);
            dest.writeString(groupId);
            dest.writeString(type);
            dest.writeString(schoolType);
            dest.writeValue(areaId);
            dest.writeValue(currentPage);
            dest.writeValue(hasNextPage);
        }

        /**
         * Returns null for every school; only getKey carries the name.
         */
        @Override
        public String getValue() {
            return null;
        }
    }

    /**
     * Any exception is logged through FileLogger under TAG and swallowed, so bad JSON gives null.
     */
    public static GroupResp parseResp(String content) {
        GroupResp gr = null;
        try {
            gr = GsonHelper.getGson().fromJson(content, GroupResp.class);
        } catch (Exception e) {
            FileLogger.logError(TAG, "fromJson error", e);
        }
        return gr;
    }

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public void setGroup(GroupInfo info) {
        group = info;
    }

    public void setRelation(GroupRelationInfo info) {
        relation = info;
    }

    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }

    public void setRelations(List<GroupRelationInfo> groups) {
        relations = groups;
    }

    public void setAppRelations(List<GroupAppRelationInfo> groups) {
        appRelations = groups;
    }

    public List<GroupRelationInfo> getChilds() {
        return childs;
    }

    public void setMetaDatas(List<MetaData> groups) {
        metaDatas = groups;
    }

    public Integer getHasNextPage() {
        return hasNextPage;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public List<GroupRelationInfo> getGroupUsers() {
        return groupUsers;
    }

    public GroupRelationInfo getRelation() {
        return relation;
    }

    public String getExtension() {
        return extension;
    }

    public List<GroupRelationInfo> getRelations() {
        return relations;
    }

    public List<GroupAppRelationInfo> getAppRelations() {
        return appRelations;
    }

    public Long getTs() {
        return ts;
    }

    public List<MetaData> getMetaDatas() {
        return metaDatas;
    }


    /**
     * Declared after its setter and getter; Java field order does not affect access, and Gson
     * matches fields by name.
     */
    private List<GroupAppRelationInfo> appRelations;

    public List<AppInfo> getApps() {
        return apps;
    }

    public Integer getUpdateFlag() {
        return updateFlag;
    }

    public List<AppInfo> getAppManagers() {
        return appManagers;
    }

    public List<GroupInfo> getSchoolGroups() {
        return schoolGroups;
    }

    public Integer getGraduatedCount() {
        return graduatedCount;
    }

    public Integer getUnCertifiedCount() {
        return unCertifiedCount;
    }

    public List<GroupInfo> getClasses() {
        return classes;
    }

    /**
     * Omits treeGroups, schools, person, data and the fields declared from appManrs onward; lists
     * print through their elements' own toString.
     */
    @Override
    public String toString() {
        return "GroupResp{" +
                "ts=" + ts +
                ", group=" + group +
                ", groups=" + groups +
                ", campuses=" + campuses +
                ", grades=" + grades +
                ", classes=" + classes +
                ", places=" + places +
                ", relations=" + relations +
                ", appRelations=" + appRelations +
                ", metaDatas=" + metaDatas +
                ", apps=" + apps +
                ", appManagers=" + appManagers +
                ", updateFlag=" + updateFlag +
                ", relation=" + relation +
                ", schoolGroups=" + schoolGroups +
                ", extension='" + extension + '\'' +
                ", isAdmin=" + isAdmin +
                ", userInfos=" + userInfos +
                ", groupUsers=" + groupUsers +
                ", name='" + name + '\'' +
                ", childs=" + childs +
                ", graduatedCount=" + graduatedCount +
                ", unCertifiedCount=" + unCertifiedCount +
                ", course=" + course +
                ", hasNextPage=" + hasNextPage +
                ", currentPage=" + currentPage +
                ", hasAuth=" + hasAuth +
                '}';
    }

    public GroupInfo getGroup() {
        return group;
    }


    /**
     * Uses GsonHelper's Gson, the same one parseResp reads with.
     */
    public String toJsonString() {
        return GsonHelper.getGson().toJson(this);
    }

    private java.util.List<Object> appManrs;
    private java.util.List<cn.soldalix.groups.logic.transport.data.GroupInfo> classGroups;
    private ClassTreeInfo classTreeInfo;
    private java.util.List<cn.soldalix.groups.logic.transport.data.GroupInfo> departmentGroups;
    /**
     * Separate from graduatedCount above, with its own getter.
     */
    private Integer graduateCount;
    private cn.soldalix.groups.logic.transport.data.GroupInfo groupInfo;
    private java.util.List<cn.soldalix.groups.logic.transport.data.GroupInfo> groupInfoList;
    private java.util.List<GroupInfo> groupInfos;
    private java.util.List<GroupInfo> groupList;
    private java.util.List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo> groupRelationInfos;
    private java.util.List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo> groupRelations;
    private Integer hasMore;
    private java.util.List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo> members;
    private java.util.List<MetaData> metaDataList;
    private String page;
    private String pageIndex;
    private Integer pageNo;
    private String recipients;
    private java.util.List<cn.soldalix.groups.logic.transport.data.GroupInfo> schoolResourceGroups;
    /**
     * Separate from unCertifiedCount above, with its own getter.
     */
    private Integer unAuthCount;
    private String url;
    private String users;

    public java.util.List<Object> getAppManrs() {
        return appManrs;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.GroupInfo> getClassGroups() {
        return classGroups;
    }

    public ClassTreeInfo getClassTreeInfo() {
        return classTreeInfo;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.GroupInfo> getDepartmentGroups() {
        return departmentGroups;
    }

    public Integer getGraduateCount() {
        return graduateCount;
    }

    public cn.soldalix.groups.logic.transport.data.GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.GroupInfo> getGroupInfoList() {
        return groupInfoList;
    }

    public java.util.List<GroupInfo> getGroupInfos() {
        return groupInfos;
    }

    public java.util.List<GroupInfo> getGroupList() {
        return groupList;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo> getGroupRelationInfos() {
        return groupRelationInfos;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo> getGroupRelations() {
        return groupRelations;
    }

    public Integer getHasMore() {
        return hasMore;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo> getMembers() {
        return members;
    }

    public java.util.List<MetaData> getMetaDataList() {
        return metaDataList;
    }

    public String getPage() {
        return page;
    }

    public String getPageIndex() {
        return pageIndex;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public String getRecipients() {
        return recipients;
    }

    /** The managers a managers query answers with (userInfos). */
    public java.util.List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo> getRelationInfos() {
        return userInfos;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.GroupInfo> getSchoolResourceGroups() {
        return schoolResourceGroups;
    }

    public Integer getUnAuthCount() {
        return unAuthCount;
    }

    public String getUrl() {
        return url;
    }

    public String getUsers() {
        return users;
    }
    /**
     * Public with no getter, so callers read the field directly.
     */
    public java.util.List<GroupInfo> data;
}
