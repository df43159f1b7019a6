/*
 * Questionnaire holder that adds a fill-in input view and a remark input view to the shared
 * media-row views.
 */
package cn.soldalix.groups.ui.view.holder;

import cn.soldalix.groups.ui.view.QuestionStaticInputView;
import cn.soldalix.groups.ui.view.QuestionStaticRemarkInputView;

/**
 * 问卷 大类型，带 填空输入和备注输入 的 视图持有者
 */
public class StaticInputHolder extends MediaViewHolder {
    public QuestionStaticInputView staticInputView;
    public QuestionStaticRemarkInputView staticRemarkInputView;
}
