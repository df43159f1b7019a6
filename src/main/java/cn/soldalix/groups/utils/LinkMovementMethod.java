/*
 * Makes ClickableSpans in a TextView respond to touch and to D-pad or keyboard navigation. A
 * background-colour span highlights the link that is pressed or selected. Touch maps the pointer
 * to a text offset: a press highlights the link there, and a release runs its onClick. Up and left
 * move the selection to the previous visible link, down and right to the next, and centre or enter
 * clicks the selected link. One instance is shared by all views; getInstance(Context, String) also
 * sets a static context and preference key used to record in UserSettings whether a touch hit a
 * link.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.ui.view.BorderedImageSpan;

public class LinkMovementMethod extends ScrollingMovementMethod {
    /**
     * Single instance returned by both getInstance methods and shared by every TextView that uses
     * it.
     */
    private static LinkMovementMethod instance;
    /**
     * Static, so the most recent getInstance(Context, String) call decides where touch results are
     * recorded for every user of the instance.
     */
    private static Context appContext;
    private static String prefKey;
    /**
     * Zero-width marker placed at offset 0 when focus arrives backward, so the first "previous"
     * move starts from the end of the text.
     */
    private static Object noCopyMarker = new NoCopySpan() {
    };
    // a span to denote the selection region
    private SELECTION selectionSpan;

    /**
     * Leaves the stored context and key as earlier calls set them.
     */
    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new LinkMovementMethod();

        return instance;
    }

    public static MovementMethod getInstance(Context context, String key) {
        if (instance == null)
            instance = new LinkMovementMethod();
        appContext = context;
        prefKey = key;
        return instance;
    }

    /**
     * Removes only the highlight span; the text Selection itself is left in place.
     */
    private void clearSelection(Spannable buffer) {
        if (selectionSpan != null)
            buffer.removeSpan(selectionSpan);
    }

    /**
     * One span object is reused, and setSpan on a span that is already attached moves it, so at
     * most one highlight shows per buffer. Its colour is read once, from the first widget's
     * resources.
     */
    private void selectRange(TextView widget, Spannable buffer, int start, int stop) {
        if (selectionSpan == null) {
            synchronized (this) {
                if (selectionSpan == null)
                    selectionSpan = new SELECTION(widget.getContext().getResources().getColor(R.color.bg_clickable_text_pressed));
            }
        }
        buffer.setSpan(selectionSpan, start, stop, 0);
    }

    // returns true if a link got selected
    private boolean moveSelection(int dir, TextView widget, Spannable buffer) {
        // Finds the visible text range from scroll and padding. For example, with scrollY 100,
        // height 500 and padding 40, lines from y=100 to y=560 are visible, and only links on
        // those lines are candidates.
        Layout layout = widget.getLayout();
        int padding = widget.getTotalPaddingTop() + widget.getTotalPaddingBottom();
        int top = widget.getScrollY();
        int bottom = top + widget.getHeight() - padding;
        int topLine = layout.getLineForVertical(top);
        int bottomLine = layout.getLineForVertical(bottom);
        int topStart = layout.getLineStart(topLine);
        int bottomEnd = layout.getLineEnd(bottomLine);

        ClickableSpan[] candidates = buffer.getSpans(topStart, bottomEnd,
                ClickableSpan.class);

        // Selection ends may be in either order, and both are -1 when there is no selection.
        int a = Selection.getSelectionStart(buffer);
        int b = Selection.getSelectionEnd(buffer);
        // get left to right selection range
        int selStart = Math.min(a, b);
        int selEnd = Math.max(a, b);

        // With no selection but the backward-focus marker present, the caret is treated as sitting
        // at the end of the text, so "previous" picks the last link.
        if (selStart < 0 && buffer.getSpanStart(noCopyMarker) >= 0) {
            selStart = buffer.length();
            selEnd = buffer.length();
        }

        // A selection below the visible lines becomes an empty caret at MAX_VALUE, and one above
        // becomes an empty caret at -1. An empty selection lets every visible link qualify in
        // either direction.
        if (selStart > bottomEnd) {
            selStart = Integer.MAX_VALUE;
            selEnd = Integer.MAX_VALUE;
        }
        if (selEnd < topStart) {
            selStart = -1;
            selEnd = -1;
        }

        switch (dir) {
            // Previous link: the candidate with the largest end before the current selection end.
            // With links ending at 10 and 30 and selection 25..30, the link ending at 10 is
            // chosen.
            case 2: {
                int bestStart = -1;
                int bestEnd = -1;

                for (int i = 0; i < candidates.length; i++) {
                    int end = buffer.getSpanEnd(candidates[i]);

                    if (end < selEnd || selStart == selEnd) {
                        if (end > bestEnd) {
                            bestStart = buffer.getSpanStart(candidates[i]);
                            bestEnd = end;
                        }
                    }
                }

                if (bestStart >= 0) {
                    selectRange(widget, buffer, bestStart, bestEnd);
                    Selection.setSelection(buffer, bestStart, bestEnd);
                    return true;
                }
                break;
            }

            // Next link: the candidate with the smallest start after the current selection start.
            // With links starting at 5 and 40 and selection 5..12, the link at 40 is chosen.
            case 3: {
                int bestStart = Integer.MAX_VALUE;
                int bestEnd = Integer.MAX_VALUE;

                for (int i = 0; i < candidates.length; i++) {
                    int start = buffer.getSpanStart(candidates[i]);

                    if (start > selStart || selStart == selEnd) {
                        if (start < bestStart) {
                            bestStart = start;
                            bestEnd = buffer.getSpanEnd(candidates[i]);
                        }
                    }
                }

                if (bestEnd < Integer.MAX_VALUE) {
                    selectRange(widget, buffer, bestStart, bestEnd);
                    Selection.setSelection(buffer, bestStart, bestEnd);
                    return true;
                }
                break;
            }

            // Click: acts only when the selection is non-empty and overlaps exactly one clickable
            // span; this path then falls through to the final return false.
            case 1:
                if (selStart == selEnd)
                    return false;

                ClickableSpan[] path = buffer.getSpans(selStart, selEnd,
                        ClickableSpan.class);

                if (path.length != 1)
                    return false;

                path[0].onClick(widget);
                break;
        }

        return false;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }

    /**
     * Direction codes used here: 1 clicks, 2 moves to the previous link, 3 moves to the next link.
     */
    @Override
    protected boolean down(TextView widget, Spannable buffer) {
        return moveSelection(3, widget, buffer);
    }

    @Override
    protected boolean handleMovementKey(TextView widget, Spannable buffer,
                                        int keyCode, int movementMetaState, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // From Honeycomb on, the click needs no modifier keys and the first ACTION_DOWN;
                // older versions only check that the key is not a repeat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (KeyEvent.metaStateHasNoModifiers(movementMetaState)) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getRepeatCount() == 0 && moveSelection(1, widget, buffer)) {
                            return true;
                        }
                    }
                } else if (event.getRepeatCount() == 0 && moveSelection(1, widget, buffer)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        clearSelection(text);
        text.removeSpan(noCopyMarker);
    }

    @Override
    protected boolean left(TextView widget, Spannable buffer) {
        return moveSelection(2, widget, buffer);
    }

    @Override
    public void onTakeFocus(TextView view, Spannable text, int dir) {
        clearSelection(text);

        // POINT_POINT keeps the zero-length marker anchored at offset 0 when text is inserted
        // there.
        if ((dir & View.FOCUS_BACKWARD) != 0)
            text.setSpan(noCopyMarker, 0, 0, Spannable.SPAN_POINT_POINT);
        else
            text.removeSpan(noCopyMarker);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point to layout coordinates by removing padding and adding
            // scroll; for example, x 50, left padding 10 and scrollX 0 give x 40.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length query also returns spans that merely touch the offset; only the first
            // span found is used.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                    clearSelection(buffer);

                    // A release on a link records false under the preference key; a touch away
                    // from links records true.
                    if (appContext != null && !StringUtils.isEmpty(prefKey)) {
                        UserSettings.setClickEnable(appContext, prefKey, false);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // Image tag spans get no pressed highlight, but they are still clicked on
                    // release.
                    if (!(links[0] instanceof BorderedImageSpan.ImageTagSpan)) {
                        selectRange(widget, buffer, buffer.getSpanStart(links[0]),
                                buffer.getSpanEnd(links[0]));
                    }
                }
                // Returning true consumes both the press and the release on a link.
                return true;
            } else {
                if (appContext != null && !StringUtils.isEmpty(prefKey)) {
                    UserSettings.setClickEnable(appContext, prefKey, true);
                }
                clearSelection(buffer);
                return false;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            clearSelection(buffer);
        }

        return false;
    }

    @Override
    protected boolean right(TextView widget, Spannable buffer) {
        return moveSelection(3, widget, buffer);
    }

    @Override
    protected boolean up(TextView widget, Spannable buffer) {
        return moveSelection(2, widget, buffer);
    }

    /**
     * Being a NoCopySpan keeps the highlight from being copied along with the text.
     */
    private final static class SELECTION extends BackgroundColorSpan implements NoCopySpan {
        public SELECTION(int color) {
            super(color);
        }
    }
}
