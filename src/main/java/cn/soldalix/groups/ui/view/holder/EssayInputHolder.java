package cn.soldalix.groups.ui.view.holder;

import cn.soldalix.groups.ui.view.QuestionnaireEssayInputView;

/**
 * 问卷 大类型，带 问答输入 的 视图持有者
 */
public class EssayInputHolder extends MediaViewHolder {
    /**
     * Essay answer input shown below the media area.
     */
    public QuestionnaireEssayInputView essayInputView;
}
