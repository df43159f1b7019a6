/*
 * Shows the names of users who liked something as one line of text, in which each name that has a
 * user id is a clickable span. The click listener is not held by the spans: showPraises stores it
 * as a tag on the text view, and PraiseSpan reads it back from the clicked widget.
 * PraiseDataSource maps each list item to a name and an id. The whole view hides when no item has
 * a name.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class PraiseShowView extends LinearLayout {

    private TextView praiseText;

    public PraiseShowView(Context context) {
        super(context);
    }

    public PraiseShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraiseShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PraiseShowView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        praiseText = (TextView) findViewById(R.id.text);
    }

    /**
     * 显示点赞
     *
     * @param list        点赞列表
     * @param dataSource  获取点赞数据源
     * @param likeListener 当点赞被单击时调用
     */
    public void showPraises(ArrayList list, PraiseDataSource dataSource, PraiseSpan.PraiseClickListener likeListener) {
        // A null or empty list hides the view.
        if (list == null || (list != null && list.isEmpty())) {
            setVisibility(GONE);
        } else {

            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (Object obj : list) {
                String name = dataSource.getUserName(obj);
                if (!StringUtils.isEmpty(name)) {
                    builder.append(name);
                    builder.append(' ');
                    String id = dataSource.getUserId(obj);
                    if (!StringUtils.isEmpty(id)) {
                        // The span covers the name but not its trailing space: after "Ann " is
                        // appended (length 4), the span runs from 4-3-1=0 to 3.
                        builder.setSpan(new PraiseSpan(id, name),
                                builder.length() - name.length() - 1,
                                builder.length() - 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // No named items hides the view; otherwise the last trailing space is removed, so "Ann
            // Bob " becomes "Ann Bob".
            if (builder.length() < 1) {
                setVisibility(GONE);
                return;
            } else {
                builder.delete(builder.length() - 1, builder.length());
            }

            setVisibility(VISIBLE);

            praiseText.setText(builder);
            // PraiseSpan.onClick fetches the listener from this tag on the clicked widget.
            praiseText.setTag(R.id.tag_on_like_listener, likeListener);
            // A movement method is needed for the spans to receive clicks; it is set only once per
            // text view.
            if (praiseText.getMovementMethod() == null) {
                praiseText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    public static class PraiseSpan extends ClickableSpan {

        private String userId;
        private String userName;

        public PraiseSpan(String userId, String userName){
            this.userId = userId;
            this.userName = userName;
        }

        /**
         * Left empty, so names keep the text's normal paint instead of ClickableSpan's default
         * link color and underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @Override
        public void onClick(View widget) {
            // A widget without the tag makes the click a no-op.
            PraiseClickListener listener = (PraiseClickListener) widget.getTag(R.id.tag_on_like_listener);
            if (listener != null) {
                listener.onPraiseClick(userId, userName);
            }
        }

        public interface PraiseClickListener {
            void onPraiseClick(String userId, String userName);
        }
    }

    /**
     * Maps one list item to the name shown and the id given to the click listener; showPraises
     * uses it with its raw type.
     */
    public interface PraiseDataSource<T> {
        String getUserName(T object);
        String getUserId(T object);
    }
}
