/*
 * Models a reply carrying one reminder setting, with its period, description, id, school and app
 * type held as public fields.
 */
package cn.soldalix.groups.logic.transport.data;

public class RemindData extends BaseResp {

    public RemindItem remindSets;

    public static class RemindItem{
        public String period;
        public String description;
        public Long id;
        public String schoolId;
        public String appType;
    }
}
