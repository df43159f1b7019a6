/*
 * Shows one questionnaire item as a clickable row. It appears either as a scored result line or as
 * a title row, which in result mode becomes a link with an arrow. Both bind methods save the item
 * id and position that onClick passes to the listener. A listener that also implements
 * ResultArrowListener additionally gets the clicked view. The title and arrow views are found in
 * onFinishInflate, so the layout must be inflated from XML with R.id.key and R.id.arrow.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 *
 * 问答题展示，或者统计
 *
 */
public class QuestionnaireEssayResultView extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private ImageView arrowView;
    private ResultClickListener listener;
    private Long groupId;
    private int position;


    public QuestionnaireEssayResultView(Context context) {
        super(context);
    }

    public QuestionnaireEssayResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionnaireEssayResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuestionnaireEssayResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Always makes the row clickable and tags it with the item when its first option is non-null;
     * it does not change visibility unless data is null.
     */
    public void bindResult(QuestionInfo.QuestionItem data, int position) {
        if (null == data) {
            setVisibility(GONE);
            return;
        }
        this.groupId = data.getId();
        this.position = position;
        data.getTitle();
        String score = String.valueOf(data.getScore());
        Integer appraisal = data.getAppraisal();
        Integer index = data.getIndex();
        List<QuestionInfo.QuestionOption> datas = data.getOptions();
        // Only the first option is used, and only when the options list is non-empty.
        if (null != datas && !datas.isEmpty()) {
            QuestionInfo.QuestionOption option = datas.get(0);
            if (null != option) {
                titleView.setTag(option);
                setTag(data);
            }
        }
        setOnClickListener(this);
        Resources res = getResources();
        // Defaults to link_text and switches to the user's link color whenever a theme color is
        // set.
        int color = getContext().getResources().getColor(R.color.link_text);
        UserInfo userInfo = UserInfo.getInstance();
        if (null != userInfo && !StringUtils.isEmpty(userInfo.getThemeColor())) {
            color = userInfo.getLinkTextColor(getContext());
        }
        titleView.setTextColor(color);
        // With a null appraisal the format gets index and score; otherwise it gets index,
        // appraisal and score, in that order.
        if(null == appraisal) {
            titleView.setText(res.getString(R.string.teacher_noself_appraisal_fmt,index,score));
        } else {
            titleView.setText(res.getString(R.string.teacher_appraisal_fmt,index,appraisal,score+""));
        }
        UIAction.setBackgroundKeepPadding(this, R.drawable.bg_pref_item_divider);
    }

    /**
     * In result mode the row is clickable and shows the arrow with fixed link-colored text.
     * Otherwise it is not clickable, shows the item title, and hides itself when the title is
     * empty.
     */
    public void bindMode(QuestionInfo.QuestionItem data, boolean isResultModel, int position) {
        if (data == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
            this.groupId = data.getId();
            this.position = position;
        }
        Resources res = getResources();
        setTag(data);
        if (isResultModel) {
            setOnClickListener(this);
            arrowView.setVisibility(View.VISIBLE);
            int color = getContext().getResources().getColor(R.color.link_text);
            UserInfo userInfo = UserInfo.getInstance();
            if (null != userInfo && !StringUtils.isEmpty(userInfo.getThemeColor())) {
                color = userInfo.getLinkTextColor(getContext());
            }
            titleView.setTextColor(color);
            titleView.setText(res.getString(R.string.questionnaire_result));
            // The cast needs the title's params to be LinearLayout.LayoutParams, otherwise it
            // throws.
            LayoutParams params = (LayoutParams) titleView.getLayoutParams();
            int padding = res.getDimensionPixelSize(R.dimen.title_bar_btn_padding_touch);
            params.leftMargin = params.rightMargin = padding;
            titleView.setLayoutParams(params);
        } else {
            setOnClickListener(null);
            String title = data.getTitle();
            if (!StringUtils.isEmpty(title)) {
                arrowView.setVisibility(View.GONE);
                titleView.setTextColor(res.getColor(R.color.pref_item_key_normal));
                titleView.setText(StringUtils.nullToEmpty(title));
            } else {
                setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (null != listener) {
            // Sends the id and position saved by the last bind.
            listener.onItemClick(groupId, position);
            // Listeners of the narrower type get both callbacks, item click first.
            if (listener instanceof ResultArrowListener) {
                ((ResultArrowListener) listener).onArrowClick(v);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.key);
        arrowView = (ImageView) findViewById(R.id.arrow);
    }

    public void setListener(ResultClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the item id and list position saved by the last bind.
     */
    public interface ResultClickListener {
        void onItemClick(Long id, int position);
    }

    public interface ResultArrowListener extends ResultClickListener {
        void onArrowClick(View v);
    }
}
