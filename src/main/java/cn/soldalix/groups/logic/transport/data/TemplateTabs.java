/*
 * Template tabs response: groups of templets, each with its identity, report parameters, ranges
 * and string-typed flags.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TemplateTabs extends BaseResp{

    public List<TabGroup> tabs;

    public static class TabGroup {
        public List<Templet> templets;

        public static class Templet {
            public String name;
            public String id;
            public String groupId;
            public String status;
            public ReportData.ReportTab.ReportTabParams params;
            public String createTime;
            public String modifyTime;
            /**
             * isDefault, isOpen and isPlatform are strings, so they are compared as text, unlike
             * isSelect.
             */
            public String isDefault;
            public String isOpen;
            public String isPlatform;
            public String appType;
            public String templetType;
            public String reportType;
            public String clientRange;
            public String groupRange;
            /**
             * Primitive boolean, false unless the JSON or client code sets it.
             */
            public boolean isSelect;
        }
    }
}
