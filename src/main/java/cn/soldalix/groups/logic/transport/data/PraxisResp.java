/*
 * Holds a ranking. At the top level it has a title and a list of PraxisUser rows, and it also has
 * a PraxisInfo with its own title and rows. The two pairs are separate fields and nothing here
 * copies one into the other, so callers must choose which one to read.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 题库排名响应
 */
@SuppressWarnings("unused")
public class PraxisResp extends BaseResp {
    private String title;

    private List<PraxisUser> datas;

    private PraxisInfo praxis;

    public String getTitle() {
        return title;
    }

    public List<PraxisUser> getDatas() {
        return datas;
    }

    public PraxisInfo getPraxis() {
        return praxis;
    }

    /**
     * Non-static inner class. value and status are plain strings with no parsing here, so callers
     * convert them as needed.
     */
    public class PraxisUser {
        private String name;
        private String userId;
        private String value;
        private String avatar;
        private String extension;
        private String status;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getStatus() {
            return status;
        }

        public String getUserId() {
            return userId;
        }

        public String getExtension() {
            return extension;
        }
    }
    public class PraxisInfo {
        private String title;

        private List<PraxisUser> datas;

        public List<PraxisUser> getDatas() {
            return datas;
        }

        public String getTitle() {
            return title;
        }
    }

}
