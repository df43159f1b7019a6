/*
 * Questionnaire holder that adds the option-select view, an option container and option text to
 * the shared media-row views.
 */
package cn.soldalix.groups.ui.view.holder;

import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.ui.view.QuestionnaireOptionSelectView;

/**
 * 问卷 大类型，带 选项 的视图持有者
 */
public class OptionSelectHolder extends MediaViewHolder {
    public QuestionnaireOptionSelectView optionSelectView;
    public View optionView;
    public TextView optionText;
}
