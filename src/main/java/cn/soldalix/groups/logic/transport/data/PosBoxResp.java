/*
 * Reply grouping terminals two ways, by box type and by category; each group has an id or type, a
 * name, its terminal list and an int count that reads as 0 when absent.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PosBoxResp extends BaseResp {

    public List<TypeVBox> typeVBoxes;
    public List<PosCategory> posCategories;

    public static class TypeVBox {
        public String type;
        public String typeName;
        public List<TerminalResp.TerminalInfo> vBoxes;
        public int count;
    }

    public static class PosCategory {
        public String categoryId;
        public String categoryName;
        public List<TerminalResp.TerminalInfo> vPos;
        public int count;
    }
}
