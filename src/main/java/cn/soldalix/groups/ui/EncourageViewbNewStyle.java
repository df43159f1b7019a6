package cn.soldalix.groups.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.TextHighlighter;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.Collection;
import java.util.List;

/**
 * A card that shows a list of student names with clickable mentions, a remark, and a
 * MultipleEncourageView for one category. bind fills all of these and then chooses a positive or
 * negative colour scheme from the category's sub-item values. Child views are looked up in
 * onFinishInflate, so bind can only run on an instance inflated from a layout that contains those
 * ids.
 */
public class EncourageViewbNewStyle extends LinearLayout {
    private TextView studentList;
    private TextView remarkView;
    private MultipleEncourageView encourageView;
    private ImageView arrowIcon;
    private HorizontalScrollView scrollView;

    public EncourageViewbNewStyle(Context context) {
        super(context);
    }

    public EncourageViewbNewStyle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EncourageViewbNewStyle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The names arrive as a CharSequence so the span objects are kept; the click listener is
     * stored as a view tag rather than passed to the spans.
     */
    private void setStudentList(ScanPayload scanPayload, AtMentionSpans.AtClickableSpan.AtClickListener atClickListener) {
        CharSequence spannableString = scanPayload.getStudentNames();
        studentList.setText(spannableString);
        studentList.setClickable(true);
        studentList.setTag(R.id.tag_on_at_click_listener, atClickListener);
        // LinkMovementMethod is what routes touches to clickable spans; without it the names could
        // not be tapped.
        studentList.setMovementMethod(LinkMovementMethod.getInstance());
        // Scrolling back to the left edge keeps a reused card from showing a previous scroll
        // position.
        scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
        if (studentList != null && studentList.length() > 0) {
            // Text longer than 18 characters shows the arrow and shifts the scroll view right by
            // dp_21. For example, 20 characters gives the arrow and the margin, while 10
            // characters gives neither.
            boolean showArrow = studentList.length() > 18;
            ViewUtil.setVisibleState(arrowIcon, showArrow);
            ((LinearLayout.LayoutParams) scrollView.getLayoutParams()).leftMargin = showArrow ? getResources().getDimensionPixelSize(R.dimen.dp_21) : 0;
        } else {
            ((LinearLayout.LayoutParams) scrollView.getLayoutParams()).leftMargin = 0;
            ViewUtil.hide(arrowIcon);
        }
    }

    private void setRemark(ScanPayload scanPayload) {
        String remark = scanPayload.getRemark();
        boolean remarkIsEmpty = true;
        if (StringUtils.isNotEmpty(remark)) {
            // Only the text after the first newline is shown. "Title\nWell done" displays "Well
            // done", while a remark with no newline is cleared and hidden.
            int remarkIndex = remark.indexOf('\n');
            if (remarkIndex != -1) {
                remark = remark.substring(remarkIndex + 1);
                TextHighlighter textHighlighter = TextHighlighter.from(getContext());
                CharSequence remarkSpannable = textHighlighter.highlight(remark, 0, TextHighlighter.RenderOptions.defaults(getContext()));
                remarkView.setText(remarkSpannable);
                remarkIsEmpty = false;
            } else {
                remarkView.setText("");
                remarkIsEmpty = true;
            }
        }

        // A null or empty remark keeps remarkIsEmpty true, so the view is hidden without its old
        // text being cleared.
        ViewUtil.setVisibleState(remarkView, !remarkIsEmpty);
    }

    /**
     * setBg runs last because it recolours remarkView and arrowIcon after both have been filled
     * and shown or hidden.
     */
    public void bind(ScanPayload scanPayload, CategoryResp.Category item, AtMentionSpans.AtClickableSpan.AtClickListener atClickListener) {
        setStudentList(scanPayload, atClickListener);
        setRemark(scanPayload);
        encourageView.setData(item);
        setBg(item);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        studentList = (TextView) findViewById(R.id.student_list);
        remarkView = (TextView) findViewById(R.id.remark);
        encourageView = (MultipleEncourageView) findViewById(R.id.encourage_view);
        arrowIcon = (ImageView) findViewById(R.id.ic_arrow);
        // The arrow starts hidden; only setStudentList can show it.
        ViewUtil.hide(arrowIcon);
        scrollView = (HorizontalScrollView) findViewById(R.id.hsv);
    }

    private void setBg(CategoryResp.Category currentCategoryItem) {
        // The positive scheme is the default. The first sub-item whose value starts with "-"
        // switches to the negative scheme, so values "2" and "-1" give negative. A null or empty
        // list stays positive.
        boolean bgIsRed = true;
        List<CategoryResp.Category> items = currentCategoryItem.getDatas();
        if (Utility.isNotEmpty((Collection<?>) items)) {
            for (int i = 0; i < items.size(); i++) {
                CategoryResp.Category category = items.get(i);
                if (category != null) {
                    String scoreValue = category.getValue();
                    if (!StringUtils.isEmpty(scoreValue)) {
                        if (scoreValue.startsWith("-")) {
                            bgIsRed = false;
                            break;
                        }
                    }
                }
            }
        }
        // The remark colour, card background and arrow image all follow the same flag, so they
        // always match one scheme.
        remarkView.setTextColor(getResources().getColor(bgIsRed ? R.color.color_FF9D52 : R.color.color_7AB5FF));
        setBackgroundResource(bgIsRed ? R.drawable.bg_encourage_positive_score : R.drawable.bg_encourage_negative_score);
        arrowIcon.setImageResource(bgIsRed ? R.drawable.ic_arrow_orange : R.drawable.ic_arrow_blue);
    }
}
