/*
 * Option-select questionnaire holder that also carries a single-select score view.
 */
package cn.soldalix.groups.ui.view.holder;

import cn.soldalix.groups.ui.view.QuestionSingleSelectScoreView;

/**
 * 问卷 大类型，带 单选题评分 的视图持有者
 */
public class SingleSelectScoreHolder extends OptionSelectHolder {
    public QuestionSingleSelectScoreView singleSelectScoreView;
}
