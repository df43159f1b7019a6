/*
 * Wraps one group's settings in the data field of the reply.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A group's settings (request 8458): among them whether staff may appeal their attendance
 * records.
 */
public class GroupSettingResp extends BaseResp {

    public GroupSetting data;

    /** The settings of one group. */
    public static class GroupSetting {
        /**
         * False when the reply leaves it out.
         */
        public boolean staffAppeal;
    }
}
