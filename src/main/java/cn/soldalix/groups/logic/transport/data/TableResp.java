/*
 * Response holding one table: column titles, a title, column keys, a clickable flag and rows of
 * cells. datas is a list of rows and each row is a list of TableCell, so a cell is reached as
 * datas.get(i).get(j). TableCell carries per-cell content and flags and converts itself to and
 * from JSON with the shared Gson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

public class TableResp extends BaseResp {
    /**
     * 表格信息
     */
    private TableData table;

    public TableData getTable() {
        return table;
    }

    public static class TableData {
        /**
         * 表头
         */
        private List<String> titles;

        /**
         * title, keys and isClick are read from JSON but have no getters here, so only titles and
         * datas reach callers through this class.
         */
        private String title;

        private List<String> keys;

        /**
         * 是否可点击
         */
        private String isClick;

        /**
         * 数据内容
         */
        private List<List<TableCell>> datas;

        public List<String> getTitles() {
            return titles;
        }

        public List<List<TableCell>> getDatas() {
            return datas;
        }

        public static class TableCell {
            private Long id;
            private String groupId;
            private String userName;
            private String groupName;
            private String course;      // 课程名
            private String place;
            private String color;
            /**
             * isClick and isSelected are strings, not booleans, and are handed out raw; the JSON
             * decides which values they take.
             */
            private String isClick;     // 是否可点击
            private String isSelected;  // 是否可选中
            /**
             * These fields have no getters, but Gson maps fields rather than getters, so they
             * still pass through fromJson and toJson.
             */
            private Integer courseId;
            private Integer courseOrder;
            private String week;
            private Long placeId;
            private String userIds;
            private Long applyId;

            /**
             * Unlike the other fromJson methods here, nothing is caught, so a Gson exception on
             * bad input reaches the caller.
             */
            public static TableCell fromJson(String json) {
                return GsonUtil.getGson().fromJson(json, TableCell.class);
            }

            public String getIsClick() {
                return isClick;
            }

            public String getIsSelected() {
                return isSelected;
            }

            public Long getId() {
                return id;
            }

            public String getUserName() {
                return userName;
            }

            public String getCourse() {
                return course;
            }

            public String getGroupId() {
                return groupId;
            }

            public String getGroupName() {
                return groupName;
            }

            public String getPlace() {
                return place;
            }

            public String getColor() {
                return color;
            }

            /**
             * Also uncaught, so a serialisation failure reaches the caller instead of producing
             * null.
             */
            public String toJson() {
                return GsonUtil.getGson().toJson(this);
            }
        }
    }
}
