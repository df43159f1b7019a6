package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Leave message carrying a list of name, type and value fields.
 */
public class LeaveMessageData extends Message {


    private List<LeaveMessageField> datas;

    /**
     * 设置数据元素列表
     *
     * @param datas 数据元素列表
     */
    public void setDatas(List<LeaveMessageField> datas) {
        this.datas = datas;
    }


    /**
     * One field of the leave message; only setters are provided.
     */
    public static class LeaveMessageField {
        private String name;        // 字段名称
        private String type;        // 字段类型
        private String value;        // 字段值

        /**
         * 设置字段名称
         * @param name 字段名称
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * 设置字段类型
         * @param type 字段类型
         */
        public void setType(String type) {
            this.type = type;
        }

        /**
         * 设置值
         * @param value 值
         */
        public void setValue(String value) {
            this.value = value;
        }

    }
}
