/*
 * Contract for question widgets that bind a question per user type, expose their root view and
 * report answer changes to a callback.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.view.View;

import cn.soldalix.groups.logic.transport.data.Question;

public interface PraxisWidget {
    void bind(Question question, String userType);
    void getStudentAnswers();
    View getView();
    void setVcPraxisAnswerResponse(PraxisAnswerResponse response);
    void setResultShowAnswerEnable(boolean enable);
}
