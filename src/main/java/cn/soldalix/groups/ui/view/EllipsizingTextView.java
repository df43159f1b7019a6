/*
 * A TextView that cuts its own text to a line limit and ends it with "...", keeping the uncut text
 * in fullText. onTextChanged records new text and sets needsEllipsize; onDraw then calls
 * ellipsize, which lays out the full text with StaticLayout at the view's inner width, trims it,
 * and writes the result back with setText. updatingText keeps that write from replacing fullText,
 * and listeners hear only when the cut state flips.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 自动把最后添加省略号的TextView
 */
public class EllipsizingTextView extends TextView {

    //region 变量定义

    /**
     * 整个文本内容
     */
    private String fullText;

    /**
     * 最大的行数
     */
    private int maxLines;

    /**
     * 是否设置过最大行数，未设置时使用默认值5
     */
    private boolean maxLinesSet;

    /**
     * 线之间的倍数
     */
    private float lineSpacingMultiplier = 1.0f;

    /**
     * 行之间的额外宽度
     */
    private float lineSpacingExtra = 0.0f;

    /**
     * 是否需要省略
     */
    private boolean needsEllipsize = true;

    /**
     * 监听是否被省略了
     */
    public interface EllipsizeListener {
        /**
         * Called only when the cut state changes, not on every redraw.
         */
        void onEllipsizeChanged(boolean ellipsized);
    }

    /**
     * 监听数组
     */
    private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();

    /**
     * Last cut state reported, compared in ellipsize so listeners are not told the same state
     * twice.
     */
    private boolean ellipsized;

    /**
     * True while ellipsize writes the trimmed text, so onTextChanged leaves fullText alone.
     */
    private boolean updatingText;

    //endregion

    //region 构造函数

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    //endregion

    private Layout buildLayout(String text) {
        // The width leaves out horizontal padding so line breaks match what the view draws; the
        // spacing values mirror those passed to setLineSpacing.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier, lineSpacingExtra, false);
    }


    private void ellipsize() {
        // Uses this class's own maxLines field, which defaults to 5.
        int maxLines = getMaxLines();
        String workingText = fullText;

        boolean ellipsized = false;
        if (maxLines != -1) {
            Layout layout = buildLayout(workingText);
            // The text is first cut at the end of the last allowed line; with a limit of 5, it
            // keeps text up to the end of the line at index 4.
            if (layout.getLineCount() > maxLines) {

                //解决换行的位置
                workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();


                //解决最后加上省略号超过行数的位置
                while (buildLayout(workingText + "...").getLineCount() > maxLines) {
                    // Each pass drops the last word until the text plus "..." fits; if no space is
                    // left, the loop stops and "..." is appended to what remains.
                    int lastSpace = workingText.lastIndexOf(' ');
                    if (lastSpace == -1) {
                        break;
                    }
                    workingText = workingText.substring(0, lastSpace);
                }
                workingText = workingText +  "...";
                ellipsized = true;
            }
        }

        // setText runs only when the result differs from the current text.
        if (!workingText.equals(getText())) {
            updatingText = true;
            try {
                setText(workingText);
            } finally {
                updatingText = false;
            }
        }

        // Cleared so later draws skip the work until the text or line limit changes.
        needsEllipsize = false;
        if (ellipsized != this.ellipsized) {
            this.ellipsized = ellipsized;
            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(ellipsized);
            }
        }
    }


    @Override
    public int getMaxLines() {
        // Returns 5 until setMaxLines has been called.
        return maxLinesSet ? maxLines : 5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsEllipsize) {
            // Calls the superclass directly because this class's setEllipsize ignores every call;
            // this turns off TextView's own truncation so only the trimmed text is shown.
            super.setEllipsize(null);
            ellipsize();
        }
        super.onDraw(canvas);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // 忽略外部设置的省略方式
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        if (!updatingText) {
            // Text set from outside becomes the new full text and is re-cut on the next draw.
            fullText = text.toString();
            needsEllipsize = true;
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        this.maxLines = maxlines;
        this.maxLinesSet = true;
        // Forces a new cut on the next draw with the new limit.
        needsEllipsize = true;
    }
}
