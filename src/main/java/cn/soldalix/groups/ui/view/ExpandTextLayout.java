/*
 * Wraps an ExpandTextView and an expand button, both found by id after inflation, and shows long
 * text either collapsed to a set number of lines or in full at 10000 lines. The text view reports
 * its line count after each measure through onLinesCounted. That callback shows the button only
 * when the text exceeds the collapsed limit, and labels it expand or collapse by comparing the
 * count with the current limit. Expanding a message adds its id to a caller-supplied list, and
 * setContent opens any listed id expanded, so the state survives rebinding the same message;
 * collapsing removes the id. Fixed mode pins the line count and keeps the button hidden.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class ExpandTextLayout extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, ExpandTextView.LinesListener {
    private ExpandTextView textView;
    private ExpandListener callback;
    /**
     * When true, setContent leaves the max lines alone and onLinesCounted keeps the button hidden.
     */
    private boolean fixed;

    /**
     * Holds either collapseLines or 10000; the value 10000 is what marks the expanded state.
     */
    private int currentMaxLines;
    private int collapseLines;
    private String currentMsgId;
    /**
     * The caller's list is mutated in place, so every layout given the same list sees the same
     * expanded ids.
     */
    private ArrayList<String> rememberedMsgIds;
    private TextView expandButton;
    /**
     * Text handed to the listener on long press; when it is empty, the long press is not consumed.
     */
    private String copyContent;

    public ExpandTextLayout(Context context) {
        super(context);
    }

    public ExpandTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLinesCounted(ExpandTextView v, int lines) {
        if (expandButton != null) {
            // Example: with collapseLines 3, a text laid out in 8 lines shows "expand" while the
            // limit is 3 and "collapse" once the limit is 10000; a text of 3 lines or fewer hides
            // the button.
            if (!fixed && lines > collapseLines) {
                expandButton.setVisibility(VISIBLE);
                if (lines > currentMaxLines) {
                    expandButton.setText(R.string.expand_text);
                } else {
                    expandButton.setText(R.string.collapse_text);
                }
            } else {
                expandButton.setVisibility(GONE);
            }
        }
    }

    /**
     * textView must already have been found in onFinishInflate; setMaxLines is called only when
     * the chosen limit differs from the current one.
     */
    public final void setContent(String msgId, CharSequence cs) {
        currentMsgId = msgId;
        textView.setText(cs);
        if (!fixed) {
            int maxLines;
            if (rememberedMsgIds != null && rememberedMsgIds.contains(msgId)) {
                // Ids remembered from an earlier expand open fully expanded.
                maxLines = 10000;
            } else {
                maxLines = collapseLines;
            }
            if (currentMaxLines != maxLines) {
                currentMaxLines = maxLines;
                textView.setMaxLines(currentMaxLines);
            }
        }
    }

    /**
     * When fixed is false, the current max lines stay as they are until the next setContent or
     * toggle.
     */
    public void setFixedLines(boolean fixed, int num) {
        this.fixed = fixed;
        if (fixed) {
            textView.setMaxLines(num);
        }
    }

    public ExpandTextView getTextView() {
        return textView;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.expand: {
                // Copied to a local so both callbacks of one toggle reach the same listener, even
                // if setCallback runs during onExpandToggling.
                final ExpandListener callback = this.callback;
                // Any limit other than 10000 counts as collapsed, so this branch expands.
                if (currentMaxLines != 10000) {
                    if (callback != null) {
                        // onExpandToggling fires before the limit changes and onExpandToggled
                        // after it, both with the new direction.
                        callback.onExpandToggling(this, textView, v, true);
                    }
                    currentMaxLines = 10000;
                    textView.setMaxLines(currentMaxLines);
                    if (rememberedMsgIds != null && currentMsgId != null) {
                        rememberedMsgIds.add(currentMsgId);
                    }
                    if (callback != null) {
                        callback.onExpandToggled(this, textView, v, true);
                    }
                } else {
                    if (callback != null) {
                        callback.onExpandToggling(this, textView, v, false);
                    }

                    currentMaxLines = collapseLines;
                    textView.setMaxLines(currentMaxLines);
                    // 重新设置文本以刷新显示
                    textView.setText(textView.getText());
                    if (rememberedMsgIds != null) {
                        rememberedMsgIds.remove(currentMsgId);
                    }
                    if (callback != null) {
                        callback.onExpandToggled(this, textView, v, false);
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are looked up by id, so the callbacks are wired only if the inflated layout
        // contains these ids.
        textView = (ExpandTextView) findViewById(R.id.expand_text);
        if (textView != null) {
            textView.setCallback(this);
            textView.setOnLongClickListener(this);
        }

        expandButton = (TextView) findViewById(R.id.expand);
        if (expandButton != null) {
            expandButton.setOnClickListener(this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean consume = false;
        final int idr = v.getId();
        switch (idr) {
            case R.id.expand_text: {
                final ExpandTextLayout.ExpandListener listener = callback;
                // The long press is consumed only when a copy is handed off, so otherwise it falls
                // through to other handling.
                if (listener != null && !StringUtils.isEmpty(copyContent)) {
                    consume = true;
                    listener.onCopyRequested(this, textView, copyContent);
                }
            }
            break;
        }
        return consume;
    }

    public void setCallback(ExpandListener callback) {
        this.callback = callback;
    }

    public void setCollapseLines(int i) {
        // Setting the limit always returns the view to collapsed and overwrites any expanded
        // state.
        collapseLines = i;
        currentMaxLines = i;
        textView.setMaxLines(i);
    }

    /**
     * Sets the collapsed limit and opens the text expanded (10000 lines, as setContent does for a
     * remembered id) or collapsed.
     */
    public void setExpanded(boolean expanded, int collapsedLines) {
        collapseLines = collapsedLines;
        currentMaxLines = expanded ? 10000 : collapsedLines;
        textView.setMaxLines(currentMaxLines);
    }

    public void setCopyContent(String copyContent) {
        this.copyContent = copyContent;
    }

    public void setRememberExpandMsgIds(ArrayList<String> msgIds) {
        rememberedMsgIds = msgIds;
    }

    public final void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public interface ExpandListener {
        void onExpandToggling(ExpandTextLayout container, ExpandTextView textView, View expandBtn, boolean expand);

        void onExpandToggled(ExpandTextLayout container, ExpandTextView textView, View expandBtn, boolean expand);

        void onCopyRequested(ExpandTextLayout container, ExpandTextView textView, String content);
    }
}
