/*
 * Course push settings as exchanged with the server: one CoursePush with its schedule and target
 * fields, plus per-weekday and per-grade selection lists. All fields are public and read or
 * written directly.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CoursePushSettings extends BaseResp {

    public CoursePush coursePush;
    public String appType;

    public static class CoursePush {

        public Integer pushCount;
        public String ispush;
        public Integer courseId;
        public String groupId;
        public String time;
        public Integer frequency;
        public Long id;
        public String grades;
        public String weekNames;
        public Integer isAccept;
        public Integer lastRecordId;
        public Integer schoolId;
        public String week;
        public String appType;
        public String type;

        public List<WeekSetting> weekSettings;
        public List<GradeSetting> gradeSettings;

        public static class WeekSetting {
            public String type;
            public String name;
            /**
             * A plain int, so it reads 0 when the JSON omits it.
             */
            public int isSelect;
            public int id;
        }

        public static class GradeSetting {
            public String value;
            public String name;
            /**
             * Same int flag as WeekSetting, so an omitted value also reads 0.
             */
            public int isSelect;
        }
    }
}
