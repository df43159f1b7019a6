/*
 * Callback a praxis widget uses to report a question whose answer changed.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.support.annotation.NonNull;

import cn.soldalix.groups.logic.transport.data.Question;

public interface PraxisAnswerResponse {
    void onAnswerUpdated(@NonNull Question praxisQuestion);
}
