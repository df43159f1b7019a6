/*
 * Uses one option class for both directions: options as read from the server, with id, name and
 * isSelect, and configs as sent back.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * A school's switchable options: the server returns them in options; a change is sent in
 * configs.
 */
public class SchoolOptionData extends BaseResp {

    /** The options shown, as returned by the server. */
    public List<SchoolOption> options;

    /** The changes sent to the server. */
    public List<SchoolOption> configs;

    public static class SchoolOption {
        /**
         * id on the read side pairs with optionId in a change; the two sides use different keys.
         */
        public String id;
        public String name;
        /** "1" when switched on. */
        public String isSelect;

        /** In a change: the option's id, its new status ("1" or "d") and the school id. */
        public String optionId;
        public String status;
        public String schoolId;
    }
}
