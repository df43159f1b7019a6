/*
 * Shows a question's options as tappable rows and tracks which option ids are selected.
 * setQuestionInfo rebuilds the rows, reusing detached row views, drops the selection when the
 * question id changes, and restores it from cacheData when that question has an entry. A tap
 * applies single-choice rules for types "1" and "4" and multi-choice rules otherwise, repaints
 * every row, then reports to the listener. setCacheData must be called before setQuestionInfo for
 * a cached answer to appear.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionnaireOptionSelectView extends LinearLayout implements View.OnClickListener {
    /**
     * Id of the bound question; binding a question with a different id clears selectedIds.
     */
    protected Long currentId;
    protected String questionType;
    protected OnOptionSelectListener listener;

    /**
     * Selected option ids in the order they were added; null until a tap or a cache entry creates
     * it.
     */
    protected ArrayList<Long> selectedIds;
    /**
     * Maps a question id to its earlier chosen options; it is read only while binding.
     */
    protected HashMap<Long, ArrayList<QuestionInfo.QuestionOption>> cacheData;

    public QuestionnaireOptionSelectView(Context context) {
        super(context);
    }

    public QuestionnaireOptionSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionnaireOptionSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rows detached by recycleChildren; addOptionItem takes them from the front so it does not
     * inflate a new row each time.
     */
    protected ArrayList<View> recycledViews;

    private void recycleChildren() {
        // Removing index 0 until nothing is left keeps the recycled rows in their on-screen order.
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(child);
        }
    }

    private void addOptionItem(LayoutInflater inflater, QuestionInfo.QuestionOption option, String numberStr, boolean isLast) {
        View item = null;
        // A recycled row still carries its old tag, listener and colors; all of them are set again
        // below.
        if (recycledViews != null && !recycledViews.isEmpty()) {
            item = recycledViews.remove(0);
        }
        if (item == null) {
            item = inflater.inflate(R.layout.question_option_select_item, this, false);
        }

        View optionView = item.findViewById(R.id.item);
        optionView.setTag(option);
        optionView.setOnClickListener(this);

        // 序号
        TextView number = (TextView) item.findViewById(R.id.number);
        // 文本
        TextView key = (TextView) item.findViewById(R.id.key);
        number.setText(numberStr);

        QuestionnaireMediaView mediaView = (QuestionnaireMediaView) item.findViewById(R.id.questionnaire_media_view);
        mediaView.setMedias(option.getMedias());

        setOptionText(key, option);

        boolean selected = false;
        Long id = option.getId();
        // A selected row colors its number with the user's link color when a theme color is set,
        // or with the link_text resource otherwise; an unselected row uses first_text_color.
        if (selectedIds != null && selectedIds.contains(id)) {
            selected = true;
        }
        optionView.setSelected(selected);

        if (selected) {
            int color = getContext().getResources().getColor(R.color.link_text);
            UserInfo userInfo = UserInfo.getInstance();
            if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
                color = userInfo.getLinkTextColor(getContext());
            }
            number.setTextColor(color);
        } else {
            number.setTextColor(getResources().getColor(R.color.first_text_color));
        }

        addView(item);
    }

    /**
     * Repaints the selection without rebuilding the rows, reading each row's option from the tag
     * set in addOptionItem and using the same coloring rules.
     */
    private void refreshSelection() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child != null) {
                View optionView = child.findViewById(R.id.item);
                QuestionInfo.QuestionOption option = (QuestionInfo.QuestionOption) optionView.getTag();
                if (option != null) {
                    boolean selected = false;
                    Long id = option.getId();
                    if (selectedIds != null && selectedIds.contains(id)) {
                        selected = true;
                    }
                    optionView.setSelected(selected);

                    if (selected) {
                        int color = getContext().getResources().getColor(R.color.link_text);
                        UserInfo userInfo = UserInfo.getInstance();
                        if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
                            color = userInfo.getLinkTextColor(getContext());
                        }
                        TextView number = (TextView) optionView.findViewById(R.id.number);
                        number.setTextColor(color);
                    } else {
                        TextView number = (TextView) optionView.findViewById(R.id.number);
                        number.setTextColor(getResources().getColor(R.color.first_text_color));
                    }
                }
            }
        }
    }

    /**
     * Protected, so a subclass can render the option text another way; by default it shows the
     * content, with null turned into empty.
     */
    protected void setOptionText(TextView textView, QuestionInfo.QuestionOption option) {
        textView.setText(StringUtils.nullToEmpty(option.getContent()));
    }

    public void setListener(OnOptionSelectListener listener) {
        this.listener = listener;
    }

    protected QuestionInfo.QuestionItem questionInfo;
    public void setQuestionInfo(QuestionInfo.QuestionItem item) {
        // Rows are detached before the null check, so a null item leaves the view empty and
        // hidden.
        recycleChildren();

        if (item == null) {
            setVisibility(GONE);
            return;
        }

        this.questionInfo = item;
        List<QuestionInfo.QuestionOption> options = item.getOptions();
        if (options == null || options.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            Long newId = item.getId();
            // Null-safe id comparison. For example, currentId 5 and newId 5 keep the selection,
            // while 5 and 7, or null and 7, clear it.
            if (currentId == null ? newId != null : !currentId.equals(newId)) {
                selectedIds = null;
            }
            this.currentId = newId;
            this.questionType = item.getType();
            String[] numbers = getResources().getStringArray(R.array.question_number);
            // Labels come from the question_number array only if it has one for every option;
            // otherwise each row uses index+1 and the separator character appended below.
            boolean useNumber = numbers.length >= options.size();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int index = 0;
            int size = options.size();

            // A non-empty cached list replaces the current selection, skipping null ids and
            // duplicates; an empty or absent entry leaves the selection as it is.
            if (cacheData != null && cacheData.containsKey(currentId)) {
                ArrayList<QuestionInfo.QuestionOption> cacheOptions = cacheData.get(currentId);
                if (cacheOptions != null && !cacheOptions.isEmpty()) {
                    if (selectedIds == null) {
                        selectedIds = new ArrayList<Long>();
                    }
                    selectedIds.clear();
                    for (QuestionInfo.QuestionOption o : cacheOptions) {
                        Long id = o.getId();
                        if (id != null && !selectedIds.contains(id)) {
                            selectedIds.add(id);
                        }
                    }
                }
            }

            for (QuestionInfo.QuestionOption option : options) {
                // index is incremented only after the label is picked, so labels use the 0-based
                // index, and the last flag is true just for the final option.
                addOptionItem(inflater, option, useNumber ? numbers[index] : String.valueOf(index + 1) + "\u3001", (++index) == size);
            }
        }
    }

    public void setCacheData(HashMap<Long, ArrayList<QuestionInfo.QuestionOption>> cacheData) {
        this.cacheData = cacheData;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item:
                toggleOption((QuestionInfo.QuestionOption) v.getTag());
                refreshSelection();

                break;
        }
    }

    protected void toggleOption(QuestionInfo.QuestionOption option) {
        if (option == null) {
            return;
        }
        Long id = option.getId();
        // Types "1" and "4" keep exactly the tapped id, so tapping a selected option leaves it
        // selected; other types add or remove it.
        if ("1".equals(questionType) || "4".equals(questionType)) {
            if (selectedIds == null) {
                selectedIds = new ArrayList<Long>();
            }
            selectedIds.clear();
            selectedIds.add(id);
        } else {
            if (selectedIds == null) {
                selectedIds = new ArrayList<Long>();
            }
            if (selectedIds.contains(id)) {
                // id is a Long, so this calls remove(Object) and removes by value, not by index.
                selectedIds.remove(id);
            } else {
                selectedIds.add(id);
            }
        }

        if (listener != null) {
            // A non-empty selection is sent to onSelectionChanged as the list this view keeps;
            // when the selection becomes empty, onOptionSelected is called with the question id
            // alone.
            if (selectedIds != null && !selectedIds.isEmpty()) {
                listener.onSelectionChanged(currentId, selectedIds);
            } else {
                listener.onOptionSelected(currentId);
            }
        }
    }

    public interface OnOptionSelectListener {
        void onOptionSelected(Long optionId);

        void onSelectionChanged(Long optionId, ArrayList<Long> optionIds);
    }
}
