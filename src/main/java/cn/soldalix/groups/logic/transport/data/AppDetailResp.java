/*
 * Holds one app's details for a response, read through three getters on the nested AppDetail. The
 * other fields of AppDetail have no accessors, so they cannot be read through this class.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class AppDetailResp extends BaseResp {

    private AppDetail app;

    public AppDetail getApp() {
        return app;
    }

    public static class AppDetail {

        private String remark;
        private String endDate;
        private String status;
        private String name;
        private String jumpType;
        private String chargeType;
        private String viewType;
        private String appType;
        private String logo;
        private int id;
        private List<CategoryResp.Category> categories;
        private String startDate;
        private String description;

        /**
         * Boxed, so an absent value stays null; callers must check for null before unboxing it to
         * an int.
         */
        private Integer isOpen;

        public List<CategoryResp.Category> getCategories() {
            return categories;
        }

        public Integer getIsOpen() {
            return isOpen;
        }

        public String getDescription() {
            return description;
        }
    }
}
