/*
 * Describes a group's enrollment settings: a name, a sign-up limit, join and audit flags as
 * strings, and an EnrollTable. The EnrollTable holds a questionnaire of question items and a list
 * of MetaData. parse and toJson move the whole object to and from JSON through GsonUtil's Gson. A
 * Parcel constructor, reached through CREATOR, rebuilds part of it from a Parcel.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class GroupEnroll {


    public String groupName;
    public String signUpLimit;
    public String isJoinGroup;
    public String isAudit;

    EnrollTable enrollTable;

    public static class EnrollTable {

        public Questionnaire questionnaire;

        public void setQuestionnaire(Questionnaire questionnaire) {
            this.questionnaire = questionnaire;
        }

        public Questionnaire getQuestionnaire() {
            return questionnaire;
        }

        public static class Questionnaire {
            public Questionnaire(List<QuestionInfo.QuestionItem> questions) {
                this.questions = questions;
            }

            public List<QuestionInfo.QuestionItem> questions;
        }

        public List<MetaData> metaDatas;

        public void setMetaDatas(List<MetaData> metaDatas) {
            this.metaDatas = metaDatas;
        }

        public List<MetaData> getMetaDatas() {
            return metaDatas;
        }
    }


    public String getIsAudit() {
        return isAudit;
    }


    public void setEnrollTable(EnrollTable enrollTable) {
        this.enrollTable = enrollTable;
    }

    public void setIsAudit(String isAudit) {
        this.isAudit = isAudit;
    }

    /**
     * Blank input returns null. Malformed JSON throws from Gson, since nothing here catches it.
     */
    public static GroupEnroll parse(String data) {
        return StringUtils.isNotBlank(data) ? GsonUtil.getGson().fromJson(data, GroupEnroll.class) : null;
    }

    public String toJson() {
        return GsonUtil.getGson().toJson(this);
    }


    public EnrollTable getEnrollTable() {
        return enrollTable;
    }

    public GroupEnroll() {
    }

    /**
     * Reads only isAudit and then enrollTable, in that order, so the parcel must hold them in that
     * order. groupName, signUpLimit and isJoinGroup stay null.
     */
    protected GroupEnroll(Parcel in) {
        isAudit = in.readString();
        enrollTable = (EnrollTable) in.readParcelable(EnrollTable.class.getClassLoader());
    }

    public static final Parcelable.Creator<GroupEnroll> CREATOR = new Parcelable.Creator<GroupEnroll>() {
        @Override
        public GroupEnroll createFromParcel(Parcel in) {
            return new GroupEnroll(in);
        }

        @Override
        public GroupEnroll[] newArray(int size) {
            return new GroupEnroll[size];
        }
    };
}
