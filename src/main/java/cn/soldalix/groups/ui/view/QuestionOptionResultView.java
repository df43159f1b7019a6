/*
 * Builds a vertical list of answer rows for one questionnaire question. Each row shows a label,
 * the option text and its media, and can also show a join count with a percentage. bindQuestion
 * first detaches every current child into the recycledViews pool. It then binds each option in
 * order through bindItem, or through bindOtherItem when otherPercentage is set. Both take a row
 * from the front of the pool, or inflate a new one, and append it. The flags set by
 * setOtherPercentage and setClickLisenter are read only while binding, so they must be set before
 * bindQuestion to affect the rows.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷 选项结果View
 */
public class QuestionOptionResultView extends LinearLayout {

    private static int[] backgroundIds = new int[]{R.drawable.bg_question_firt,
            R.drawable.bg_question_two, R.drawable.bg_question_three,
            R.drawable.bg_question_four,R.drawable.bg_question_fir};


    /**
     * Recycled views
     */
    private ArrayList<View> recycledViews;
    /**
     * Attached to the count text of bindOtherItem rows whose join count is non-zero; the clicked
     * view's tag holds that row's option.
     */
    private View.OnClickListener clickListener;
    /**
     * Selects bindOtherItem instead of bindItem for every row of the next bindQuestion call.
     */
    private boolean otherPercentage;

    public QuestionOptionResultView(Context context) {
        super(context);
    }

    public QuestionOptionResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionOptionResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public QuestionOptionResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Removes children from the front until none remain and appends each to the pool in its old
     * order, so the next binds reuse them front first. The pool is created on first use and keeps
     * any rows that a shorter question does not reuse.
     */
    private void recycleChildren() {
        while (getChildCount() > 0) {
            View v = getChildAt(0);
            removeViewAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(v);
        }
    }

    /**
     * Binds one option into a reused or newly inflated row and appends it. When counts are shown,
     * the percent is parsed and printed as a double.
     */
    private void bindItem(LayoutInflater inflater, final QuestionInfo.QuestionOption statics, String number
            , boolean show, int index, boolean isTypeThree) {
        View view = null;
        if (recycledViews != null && !recycledViews.isEmpty()) {
            view = recycledViews.remove(0);
        }
        if (view == null) {
            view = inflater.inflate(R.layout.question_option_item, this, false);
        }
        View itemView = view.findViewById(R.id.item);
        String key = statics.getContent();
        String percent =  statics.percent;
        // A null or empty percent counts as 0. Any other value must parse as a decimal, or
        // Double.parseDouble throws NumberFormatException.
        Double p1 = 0.0;
        if (StringUtils.isEmpty(percent)){
            p1 = 0.0;
        }else {
            p1 = Double.parseDouble(percent);
        }
        Resources resources = getResources();
        TextView numberTv = (TextView) view.findViewById(R.id.number);
        numberTv.setText(number);
        numberTv.setTextColor(resources.getColor(R.color.pref_item_key_normal));
        TextView keyTv = (TextView) view.findViewById(R.id.key);
        keyTv.setTextColor(resources.getColor(R.color.pref_item_key_normal));
        TextView valueTv = (TextView) view.findViewById(R.id.value);
        // bindOtherItem changes the count view's id to R.id.custom_id, so a row recycled from that
        // path no longer has R.id.value and must be found by the new id.
        if (valueTv == null){
            valueTv = (TextView)view.findViewById(R.id.custom_id);
        }
        QuestionnaireMediaView mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
        mediaView.setMedias(statics.getMedias());

        boolean select = NumberUtils.unboxBoolean(statics.getSelected());

        keyTv.setText(StringUtils.nullToEmpty(key));
        // With counts shown the row is made non-clickable; both branches give the row the same
        // background.
        if (show) {//显示人数
            itemView.setClickable(false);
            valueTv.setVisibility(View.VISIBLE);
            valueTv.setTextColor(resources.getColor(R.color.first_text_color));
            // p1 is concatenated as a Double: percent "12.5" shows as "12.5%", "30" as "30.0%",
            // and an empty percent as "0.0%".
            valueTv.setText(getContext().getString(R.string.question_join_person_percent_fmt, statics.getJoinCount(), p1 + "%"));
            UIAction.setBackgroundKeepPadding(itemView, R.drawable.pref_praxis_full_diver);
        } else {
            UIAction.setBackgroundKeepPadding(itemView, R.drawable.pref_praxis_full_diver);
            valueTv.setVisibility(View.GONE);
        }
        // The selected state is set both ways on every bind, because a recycled row may still
        // carry the state of the option it showed before.
        if (select) {
            itemView.setSelected(true);
        } else {
            itemView.setSelected(false);
        }
        addView(view);
    }


    /**
     * Binds one option row whose count text can be tapped and whose percent string is shown as
     * given, without the parsing that bindItem does.
     */
    private void bindOtherItem(LayoutInflater inflater, final QuestionInfo.QuestionOption statics, String number
            , boolean show, int index, boolean isTypeThree) {
        View view = null;
        if (recycledViews != null && !recycledViews.isEmpty()) {
            view = recycledViews.remove(0);
        }
        if (view == null) {
            view = inflater.inflate(R.layout.question_option_item, this, false);
        }
        View itemView = view.findViewById(R.id.item);
        String key = statics.getContent();
        String percent =  statics.percent;
        Resources resources = getResources();
        TextView numberTv = (TextView) view.findViewById(R.id.number);
        numberTv.setText(number);
        numberTv.setTextColor(resources.getColor(R.color.pref_item_key_normal));
        TextView keyTv = (TextView) view.findViewById(R.id.key);
        keyTv.setTextColor(resources.getColor(R.color.pref_item_key_normal));
        TextView valueTv = (TextView) view.findViewById(R.id.value);
        if (valueTv == null){
            valueTv = (TextView)view.findViewById(R.id.custom_id);

        }
        // A recycled row may still carry another option's listener and tag, so these are cleared
        // before deciding again.
        valueTv.setOnClickListener(null);
        valueTv.setClickable(false);
        valueTv.setTag(null);
        if (clickListener != null){
            Integer joinCount = statics.getJoinCount();
            // Only rows with a non-null, non-zero join count become clickable. The option is
            // stored as the tag so the listener can tell which row was tapped. The id change is
            // what the fallback lookup above relies on when the row is reused.
            if (joinCount != null && joinCount != 0){
                valueTv.setId(R.id.custom_id);
                valueTv.setClickable(true);
                valueTv.setOnClickListener(clickListener);
                valueTv.setTag(statics);
            }
        }

        QuestionnaireMediaView mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
        mediaView.setMedias(statics.getMedias());

        boolean select = statics.getSelected() == null ? false : statics.getSelected();

        keyTv.setText(StringUtils.nullToEmpty(key));
        if (show) {//显示人数
            valueTv.setVisibility(View.VISIBLE);
            // Uses the link colour from resources by default, replaced by the user's link text
            // colour when UserInfo has a non-empty theme colour.
            int textColor = getContext().getResources().getColor(R.color.link_text);
            UserInfo userInfo = UserInfo.getInstance();
            if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())){
                textColor = userInfo.getLinkTextColor(getContext());
            }
            valueTv.setTextColor(textColor);
            if (StringUtils.isEmpty(percent)) {//没有百分比时只显示人数
                valueTv.setText(getContext().getString(R.string.question_join_person_null_percent_fmt, statics.getJoinCount()));
            }else{
                // The percent string is passed on unchanged, whereas bindItem appends "%" itself.
                valueTv.setText(getContext().getString(R.string.question_join_person_percent_fmt, statics.getJoinCount(), percent));
            }
            UIAction.setBackgroundKeepPadding(itemView, R.drawable.bg_pref_item_divider);
        } else {
            UIAction.setBackgroundKeepPadding(itemView, R.drawable.pref_praxis_full_diver);
            valueTv.setVisibility(View.GONE);
        }
        // Selection is shown only when counts are hidden; with counts shown every row is
        // unselected.
        if (!show && select) {
            itemView.setSelected(true);
        } else {
            itemView.setSelected(false);
        }
        addView(view);
    }


    /**
     * 绑定问题。
     *
     * @param question 问题
     * @param show     显示百分比
     */
    public void bindQuestion(QuestionInfo.QuestionItem question, boolean show) {
        // Runs before the null checks so that a null or empty question also leaves no old rows
        // behind.
        recycleChildren();
        if (question == null) {
            setVisibility(View.GONE);
        } else {
            List<QuestionInfo.QuestionOption> statics = question.getOptions();
            if (statics == null || statics.isEmpty()) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                String[] numbers = getResources().getStringArray(R.array.question_number);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                int size = statics.size();
                boolean nOverflow = false;
                // When the option count fits the label array, row i takes numbers[i]. Otherwise
                // every row falls back to a number followed by "、", so the third row reads "3、".
                // The whole list uses one scheme and never mixes them.
                if (size <= numbers.length) {
                    nOverflow = true;
                }
                int index = 0;
                for (QuestionInfo.QuestionOption qStatics : statics) {
                    // The last argument is true only for the final option.
                    if (otherPercentage){
                        bindOtherItem(inflater, qStatics
                                , nOverflow ? numbers[index] : String.valueOf(index + 1) + "、"
                                , show, index, index == size - 1);
                    }else{
                        bindItem(inflater, qStatics
                                , nOverflow ? numbers[index] : String.valueOf(index + 1) + "、"
                                , show, index, index == size - 1);
                    }

                    index++;
                }
            }
        }
    }

    public void setClickLisenter(OnClickListener clickLisenter) {
        this.clickListener = clickLisenter;
    }

    public void setOtherPercentage(boolean otherPercentage) {
        this.otherPercentage = otherPercentage;
    }
}
