/*
 * Opens the generic PublishMessageFragment unchanged, except that getTitleRes supplies the paper
 * questionnaire title string.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a paper questionnaire message (PublishMessage opens it for type 1098): the generic publisher under
 * its own title.
 */
@FragmentName("PublishPaperQuestionnaireFragment")
public class PublishPaperQuestionnaireFragment extends PublishMessageFragment {

    @Override
    protected int getTitleRes() {
        return R.string.publish_paper_questionnaire_title;
    }
}
