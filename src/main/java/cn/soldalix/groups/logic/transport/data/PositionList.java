/*
 * Lists positions as a tree: each PositionItem can hold child items in categorys.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 获取职位列表
 * */

public class PositionList extends BaseResp{

    public List<PositionItem> positions;

    public static class PositionItem extends MultiTypeItem{

        /** The position's category id. */
        public Long id;
        public String groupId;
        public String categoryType;
        public Boolean editAble;
        public String name;
        /**
         * Child items of the same type, which makes the list a tree of any depth.
         */
        public List<PositionItem> categorys;
    }
}
