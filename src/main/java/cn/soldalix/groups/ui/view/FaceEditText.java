/*
 * Text field that turns face codes into image spans and caps its length without cutting a face
 * code in half. FacePanel calls onFaceSelected and onDelete, which insert face text at the
 * selection or delete like backspace. Once a FaceTextWatcher is registered, beforeTextChanged and
 * onTextChanged inspect each edit. afterTextChanged then removes the rest of a face code after a
 * backspace, or swaps inserted text for the spans SpanFactory parses at faceSize. The same watcher
 * reports a typed '@' or '#' to the FaceInputListener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;

/**
 * 自定义的表情输入控件
 */
public class FaceEditText extends EditText implements FacePanel.OnDeleteListener,
        FacePanel.OnFaceSelectListener {

    /**
     * Size handed to SpanFactory.parse when text becomes spans; each constructor sets it from
     * SpanFactory.getFaceSize, and setFaceSize overrides it.
     */
    private int faceSize;
    private FaceTextWatcher watcher;
    private FaceInputListener inputListener;

    /**
     * The watcher is created once and shared with attachInputListener; each call registers that
     * same instance with addTextChangedListener.
     */
    public void addFaceWatcher() {
        if (watcher == null) {
            watcher = new FaceTextWatcher();
        }
        addTextChangedListener(watcher);
    }

    /** Same as FaceInputListener (the @ and # typed callbacks). */
    public interface OnFaceListener extends FaceInputListener {
    }

    /**
     * The listener is only called from the watcher's onTextChanged, so it fires only while a
     * watcher is registered.
     */
    public void attachInputListener(FaceInputListener listener) {
        this.inputListener = listener;
        if (watcher == null) {
            watcher = new FaceTextWatcher();
        }
        addTextChangedListener(watcher);
    }

    /**
     * Counts the kept part of dest plus each source character against maxLength, and trims source
     * to what fits, backing off a face code that the cut would split.
     */
    class FaceLengthFilter implements InputFilter {

        private Context context;
        private int maxLength;

        public FaceLengthFilter(Context context, int max) {
            this.context = context;
            this.maxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // An empty source, as in a deletion, is accepted as is.
            if (source.length() < 1) {
                return  source;
            }

            int number = 0;
            // 原有内容中未被替换部分的字符串长度
            number = number + dest.length() - (dend - dstart);
            int keep = 0;

            // Last '[' and ']' seen among the scanned characters, including the first rejected
            // one; right < left means a bracket was opened but not closed before the cut.
            int left = -1;
            int right = -1;
            // 遍历根据光标要添加的字符串
            for (int i = 0, len = source.length(); i < len; i++) {
                number++;
                // 记录表情标记的左右方括号位置
                char ch = source.charAt(i);
                if ('['== ch) {
                    left = i;
                } else if (']' == ch) {
                    right = i;
                }
                // Keeps source characters until the running total reaches maxLength. For example,
                // with maxLength 10, 8 characters left in dest and source "abc", only "ab" is kept.
                if (number < maxLength) {
                    keep++;
                } else if (number == maxLength) {
                    keep++;
                    break;
                } else {
                    break;
                }

            }

            // Nothing fits, so the empty result rejects the whole insertion.
            if (keep < 1) {
                return "";
            }

            if (keep != source.length()) {
                // Example: maxLength 10, dest holds 7 characters, source "a[smile]". The loop
                // keeps 3 with left 1 and right -1, so "[smile]" is matched; if the face pattern
                // matches at index 0, keep drops to 1 and only "a" is inserted.
                if (left > -1 && right < left && (keep - left < 10) && source.length() - left > 2) {

                    CharSequence tmp = source.subSequence(left, Math.min(left + 10, source.length()));
                    Matcher matcher = SpanFactory.getInstance(context).getFacePattern().matcher(tmp);
                    if (matcher.find()) {
                        if (matcher.start() == 0) {
                            // The code starts at the first source character, so nothing from
                            // source is kept.
                            if (left < 1) {
                                return "";
                            }
                            keep = left;
                        }
                    }
                }
                source = source.subSequence(0, keep);
            }
            return source;
        }
    }

    public FaceEditText(Context context) {
        super(context);
        initFaceSize();
    }

    public FaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFaceSize();
    }

    public FaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFaceSize();
    }

    public FaceEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFaceSize();
    }

    private void initFaceSize() {
        faceSize = SpanFactory.getFaceSize(getContext());
    }

    public void setFaceSize(int faceSize) {
        this.faceSize = faceSize;
    }

    /**
     * setFilters replaces every current filter with this one.
     */
    public void setMaxLength(int max) {
        setFilters(new InputFilter[]{new FaceLengthFilter(getContext(), max)});
    }

    @Override
    public void onFaceSelected(FacePanel panel, String key) {
        insertFace(this, panel, key);
    }

    @Override
    public void onDelete(FacePanel panel) {
        deleteFace(this, panel);
    }

    /**
     * Puts the face text at the cursor or over the selection; a registered watcher then turns it
     * into a span.
     */
    public static void insertFace(EditText textView, FacePanel panel, String face) {
        int start = textView.getSelectionStart();
        int end = textView.getSelectionEnd();
        if (start == end) {
            textView.getText().insert(start, face);
        } else {
            textView.getText().replace(start, end, face);
        }
    }

    /**
     * Backspace behaviour: removes the selection, or the one character before the cursor. If that
     * character ends a face code, the watcher removes the rest of the code.
     */
    public static void deleteFace(EditText textView, FacePanel panel) {
        if (textView.length() <= 0) {
            return;
        }
        int start = textView.getSelectionStart();
        int end = textView.getSelectionEnd();
        if (start == end) {
            // 光标在开头时没有可删除的字符
            if (start > 0) {
                textView.getText().delete(start - 1, end);
            }
        } else {
            textView.getText().delete(start, end);
        }
    }

    /**
     * Fields set in beforeTextChanged and onTextChanged are consumed in afterTextChanged of the
     * same edit.
     */
    class FaceTextWatcher implements TextWatcher {

        private boolean enabled = true; // change to false to temporary disable this text watcher
        private boolean pendingReplace;
        private boolean pendingDelete;
        private CharSequence matchedText; // the string to be replaced with emoji
        /**
         * Start of the range to rewrite; -1 until a face-code deletion or onTextChanged sets it.
         */
        private int replaceStart;
        private int replaceEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!enabled) {
                return;
            }
            // Reset on each edit so state from an earlier edit is not reused.
            replaceStart = -1;
            pendingDelete = false;
            if (count == 1 && after == 0) { // Delete
                // Example: in "hi[ok]" with ']' deleted at 5, source is "hi[ok]", '[' is at 2 and
                // "[ok]" is tested; on a match the range 2..5 is marked for removal.
                final String source = String.valueOf(s).substring(0, start + 1);
                int i = source.lastIndexOf('[');
                if (i > -1) {
                    String name = source.substring(i);
                    Matcher matcher = SpanFactory.getInstance(getContext()).getFacePattern().matcher(name);
                    if (matcher.matches()) {
                        pendingDelete = true;
                        replaceStart = i;
                        replaceEnd = start;
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs before the enabled check, so it also fires during the watcher's own span
            // insertion when that insertion is a single character.
            if (inputListener != null && count == 1) {
                char ch = s.charAt(start);
                if (ch == '@') {
                    inputListener.onAtTyped(start);
                } else if (ch == '#') {
                    inputListener.onHashTyped(start);
                }
            }

            if (!enabled) {
                return;
            }

            // Keeps the start from a face-code deletion; otherwise uses the start of this edit.
            if (replaceStart == -1) {
                replaceStart = start;
            }

            pendingReplace = false;
            // Only inserted text is checked; a face code found anywhere in it causes the whole
            // inserted range to be re-parsed.
            if (count > 0) {
                matchedText = s.subSequence(start, start + count);
                final CharSequence tmp = matchedText;
                Matcher matcher = SpanFactory.getInstance(getContext()).getFacePattern().matcher(tmp);
                if (matcher.find()) {
                    pendingReplace = true;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (pendingDelete) {
                // The deleted character is already gone, so this removes the code's remaining
                // characters, e.g. "hi[ok" becomes "hi".
                s.delete(replaceStart, replaceEnd);
                pendingDelete = false;
            }

            if (pendingReplace) {
                // Turned off so the delete and insert below are not handled again by this watcher,
                // and turned back on afterwards.
                enabled = false;
                pendingReplace = false;
                // Removes the raw inserted text and puts SpanFactory's parsed version in its
                // place.
                s.delete(replaceStart, replaceStart + matchedText.length());
                CharSequence cs = SpanFactory.getInstance(getContext()).parse(matchedText,
                        0, faceSize);
                s.insert(replaceStart, cs);
                enabled = true;
            }
        }
    }

    /**
     * Only stores the listener; unlike attachInputListener it registers no watcher.
     */
    public void setInputListener(FaceInputListener inputListener) {
        this.inputListener = inputListener;
    }

    public interface FaceInputListener {
        void onAtTyped(int atPosition);
        void onHashTyped(int hashPosition);
    }
}
