/*
 * Statistics grouped by category: each CategoryStatistic holds child CategoryItem entries carrying
 * count, score, value and parent id, plus an overall remark.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class StatisticsResponse extends BaseResp {
    public List<CategoryStatistic> itemStatistics;
    public String remark;

    public static class CategoryStatistic {
        public long categoryId; // 统计分类id
        public String categoryName; // 统计分类名称
        public List<CategoryItem> childs; // 子应用列表
    }

    public static class CategoryItem {
        /**
         * Boxed here, while the outer categoryId and parentId are primitive longs that read 0 when
         * absent.
         */
        public Long categoryId; // 应用ID
        public String categoryLogo; // 应用图标
        public String categoryName; // 应用名称
        public int count;
        public int score; // 分类积分
        public String value; // 选项值
        public long parentId; // 选项属于的父分类id
    }
}
