/*
 * Common interface that lets callers fill, show or hide any of the question chart views in the
 * same way.
 */
package cn.soldalix.groups.ui.view.chart;

import cn.soldalix.groups.logic.transport.data.QuestionInfo;

import java.util.List;

public interface QuestionChart {

    void setDatas(List<QuestionInfo.QuestionOption> options);

    void setVisibility(int visibility);
}
