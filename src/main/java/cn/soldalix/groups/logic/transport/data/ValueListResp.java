/*
 * Reply with a list of items, each holding a single string value.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ValueListResp extends BaseResp {
    private List<ValueItem> datas;

    public List<ValueItem> getDatas() {
        return datas;
    }

    public class ValueItem {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
