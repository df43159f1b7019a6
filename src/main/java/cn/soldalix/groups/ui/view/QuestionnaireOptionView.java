/*
 * Displays a question's options as rows that respond to no taps. Each row shows a number label,
 * the option text in the user's link color, and the option's attachments through
 * QuestionnaireMediaView. setOptionInfos detaches the current rows into recycledViews and reuses
 * them before inflating new ones, then gives every row except the last a divider background.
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
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireOptionView extends LinearLayout {
    public QuestionnaireOptionView(Context context) {
        super(context);
    }

    public QuestionnaireOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionnaireOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuestionnaireOptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Rows detached by recycleChildren, kept in on-screen order and reused from the front on the
     * next setOptionInfos call.
     */
    private ArrayList<View> recycledViews;

    private void recycleChildren() {
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(child);
        }
    }

    public void setOptionInfos(List<QuestionInfo.QuestionOption> optionInfos) {
        // Rows are detached first, so a null or empty list leaves the view hidden and empty.
        recycleChildren();

        if (optionInfos == null || optionInfos.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            String[] numbers = getResources().getStringArray(R.array.question_number);

            int size = optionInfos.size();

            // The question_number labels are used only if there is one for every option; otherwise
            // each row shows index+1 followed by a separator character.
            boolean useNumber = numbers.length >= size;

            int index = 0;
            for (QuestionInfo.QuestionOption option : optionInfos) {
                View item = null;
                if (recycledViews != null && !recycledViews.isEmpty()) {
                    item = recycledViews.remove(0);
                }
                if (item == null) {
                    item = inflater.inflate(R.layout.question_option_item, this, false);
                }

                View questionOptionView = item.findViewById(R.id.item);
                questionOptionView.setTag(option);

                TextView number = (TextView) item.findViewById(R.id.number);
                TextView key = (TextView) item.findViewById(R.id.key);
                // The theme link color from UserInfo replaces the link_text resource when a theme
                // color is set.
                int color = getContext().getResources().getColor(R.color.link_text);
                UserInfo userInfo = UserInfo.getInstance();
                if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
                    color = userInfo.getLinkTextColor(getContext());
                }
                key.setTextColor(color);
                TextView value = (TextView) item.findViewById(R.id.value);
                number.setText(useNumber ? numbers[index] : String.valueOf(index + 1) + "\u3001");
                // An empty content string hides the text view, so a recycled row does not keep the
                // text of an earlier option.
                if (StringUtils.isEmpty(option.getContent())) {
                    key.setVisibility(View.GONE);
                } else {
                    key.setVisibility(View.VISIBLE);
                    key.setText(option.getContent());
                }

                QuestionnaireMediaView mediaView = (QuestionnaireMediaView) item.findViewById(R.id.questionnaire_media_view);
                mediaView.setMedias(option.getMedias());

                addView(item);
                // index is incremented here, so the test is true only for the final row, which
                // gets the background without a divider.
                if ((++index) == size) {
                    UIAction.setBackgroundKeepPadding(item, R.drawable.bg_pref_item_divider_none);
                } else {
                    UIAction.setBackgroundKeepPadding(item, R.drawable.bg_pref_item_divider);
                }
            }
        }
    }
}
