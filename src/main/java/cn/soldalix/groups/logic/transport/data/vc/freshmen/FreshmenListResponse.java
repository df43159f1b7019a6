/*
 * Carries two lists of the same FreshmenInfo type, each returned as held. The list the response
 * lacks is null, so callers read the one that matches their request. FreshmenInfo has getters
 * only, so only reflection fills it.
 */
package cn.soldalix.groups.logic.transport.data.vc.freshmen;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * Freshmen notices: the publisher's list comes under "freshmen", a student's own list under
 * "list".
 */
public class FreshmenListResponse extends BaseResp {

    private List<FreshmenInfo> freshmen;
    private List<FreshmenInfo> list;

    public List<FreshmenInfo> getFreshmen() {
        return freshmen;
    }

    public List<FreshmenInfo> getList() {
        return list;
    }

    /**
     * One notice: its name, title and HTML content, and whether the student has read it.
     */
    public static class FreshmenInfo {
        private Long id;
        private String name;
        private String title;
        private String content;
        /**
         * Kept as a String with no values defined here, so compare it with equals.
         */
        private String status;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getStatus() {
            return status;
        }
    }
}
