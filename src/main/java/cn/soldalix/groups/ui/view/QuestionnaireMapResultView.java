/*
 * Inflates a result layout into itself and shows a location answer. The title and address are
 * parsed from JSON in the item's first option. In statistics mode it shows fixed link-colored text
 * instead. setIsStatisticsState must be called before setData, since setData reads the flag. The
 * not_location text stays when there are no options or the content is blank.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * 地图信息展示，或者统计
 */

public class QuestionnaireMapResultView extends LinearLayout {

    private View rootView;
    private TextView resultText;
    private View       resultContainer;
    private boolean statisticsState = false;

    /**
     * Both shorter constructors chain to the three-argument one, so initViews runs exactly once.
     */
    public QuestionnaireMapResultView(Context context) {
        this(context, null);
    }

    public QuestionnaireMapResultView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionnaireMapResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // attachToRoot is true, so the layout's views become children of this view and can be
        // found through rootView.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout
            .item_self_appraisal_result, this, true);
        resultText = (TextView) rootView.findViewById(R.id.tv_self_result);
        resultContainer = rootView.findViewById(R.id.item_self_result);
        resultContainer.setVisibility(View.VISIBLE);
    }

    public void setData(QuestionInfo.QuestionItem item) {
        String content = getContext().getString(R.string.not_location);
        // In statistics mode the item is not read at all.
        if (statisticsState) {
            content = getContext().getString(R.string.check_location);
            resultText.setTextColor(getContext().getResources().getColor(R.color.link_text));
        } else {
            List<QuestionInfo.QuestionOption> options = item.getOptions();
            if (Utility.isNotEmpty(options)) {
                QuestionInfo.QuestionOption questionOption = options.get(0);
                String json = questionOption.getContent();
                if (StringUtils.isNotBlank(json)) {
                    QuestionInfo.MapInfo mapInfo = QuestionInfo.MapInfo.fromJson(json);
                    // Title and address are joined on two lines with nulls shown as empty, so a
                    // title "A" with a null address gives "A\n".
                    content = new StringBuilder().append(StringUtils.nullToEmpty(mapInfo.title)).append("\n")
                                                 .append(StringUtils.nullToEmpty(mapInfo.address)).toString();
                }
            }
        }
        resultText.setText(content);
    }

    public void setIsStatisticsState(boolean statisticsState) {
        this.statisticsState = statisticsState;
    }

}
