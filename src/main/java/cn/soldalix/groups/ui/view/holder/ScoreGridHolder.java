/*
 * Questionnaire holder that adds the score-grid view to the shared media-row views.
 */
package cn.soldalix.groups.ui.view.holder;

import cn.soldalix.groups.ui.view.QuestionScoreGridView;

/**
 * 问卷 大类型，带 评分表格 的视图持有者
 */
public class ScoreGridHolder extends MediaViewHolder {
    public QuestionScoreGridView scoreGridView;
}
