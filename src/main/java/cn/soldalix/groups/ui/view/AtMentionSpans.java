/*
 * Turns mention markup of the form "{\@\first\second\}" into clickable "@first" spans, turns those
 * spans back into markup, and strips markup to display text. applyMentionSpansAfter parses each
 * match into its two segments. It swaps the markup for "@" plus the first segment and attaches an
 * AtClickableSpan that carries both segments. toPlainText reverses this by walking the spans in
 * position order and re-emitting buildMentionMarkup output. AtTextWatcher links the two directions
 * while the user edits. It removes spans that an edit breaks, deletes a whole mention on
 * backspace, and converts pasted markup back into spans through applyMentionSpans.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.soldalix.architecture.evaluate.PublishEvaluateTabFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtMentionSpans {

    /**
     * Matches "{\@\" up to the nearest following "\}". The lazy middle may hold any number of
     * backslash-separated segments, so callers split it themselves and skip shapes they cannot
     * use.
     */
    public static final Pattern AT_PATTERN = // {\@\（.+?\）}
            Pattern.compile("\\{\\\\@\\\\.+?\\\\\\}");
    public static final Pattern AT_PATTERN_FULL = // {\@\（.+?\）\（.+?\）}
            Pattern.compile("\\{\\\\@\\\\.+?\\\\.+?\\\\\\}");

    /**
     * 为 @人 的文本生成可点击的片段
     *
     * @param context 上下文
     * @param content 文本
     * @return 处理了（.+?）格式的文本
     */
    public static CharSequence applyMentionSpans(Context context, CharSequence content) {
        // Converts every mention from position 0 without a tag, so a click only takes the tagged
        // path if the markup came through applyMentionSpansAfter with a tag.
        return applyMentionSpansAfter(context, content, null, 0);
    }

    /**
     * 为 @人 的文本生成可点击的片段
     *
     * @param context 上下文
     * @param content 文本
     * @param mentionTag 点击时附带的标签, 可为空
     * @param start 只处理从该位置开始的 @ 标记
     * @return 处理了（.+?）格式的文本
     */
    public static CharSequence applyMentionSpansAfter(Context context,
                                                       CharSequence content,
                                                       String mentionTag,
                                                       int start) {

        // Counts the characters that earlier replacements removed from the builder. Matches come
        // from the unchanged string, so each match start is moved back by this amount before the
        // builder is edited.
        int offset = 0;

        // The matcher reads a string snapshot, so edits to the builder do not disturb it. The
        // start argument is also compared in these original, pre-edit positions.
        Matcher matcher = AT_PATTERN.matcher(content.toString());
        boolean found = matcher.find();
        SpannableStringBuilder spannableBuilder = null;
        if (found) {
            // A SpannableStringBuilder argument is edited in place and returned, so the caller's
            // own object changes. Any other CharSequence is copied first.
            if (content instanceof SpannableStringBuilder) {
                spannableBuilder = (SpannableStringBuilder) content;
            } else {
                spannableBuilder = new SpannableStringBuilder(content);
            }
        }
        while (found) {

            int index = matcher.start();

            if (index < start) {
                found = matcher.find();
                continue;
            }

            String mention = matcher.group();
            int first = mention.indexOf('\\');
            int firstE = mention.indexOf('\\', first + 1);
            int end = mention.lastIndexOf('\\');

            // 定位最后一个 '\' 之前的那个 '\', 即两段内容的分隔符
            int i = firstE;
            // Walks from firstE to the backslash just before end. In the example i becomes 6, and
            // the loop stops because the next backslash is at 10. That yields userId "u1" and name
            // "Amy".
            while (true) {
                int next = mention.indexOf('\\', i + 1);
                if (next == end) {
                    break;
                }
                i = next;
            }

            // Markup with no separator (i still equals firstE) or with an empty first segment is
            // skipped and left as raw text.
            if (i == firstE || i == firstE + 1 || i == end) {
                found = matcher.find();
                continue;
            }

            index -= offset;
            String userId = mention.substring(firstE + 1, i);
            String name = mention.substring(i + 1, end);

            //noinspection ConstantConditions
            spannableBuilder.replace(index, index + mention.length(), "@" + userId);
            // Starts from the resource link color and switches to the user's link color only when
            // a theme color is set.
            int showLinkColor = context.getResources().getColor(R.color.link_text);

            UserInfo info = UserInfo.getInstance();
            if (info != null && !StringUtils.isEmpty(info.getThemeColor())) {
                showLinkColor = info.getLinkTextColor(context);
            }

            // An empty tag uses the constructor that leaves mentionTag null, so onClick never
            // takes the tagged branch for these spans. Math.min keeps the span end inside the
            // builder.
            if (StringUtils.isEmpty(mentionTag)) {
                spannableBuilder.setSpan(
                        new AtClickableSpan(name, userId, showLinkColor), index,
                        Math.min(spannableBuilder.length(), index + userId.length() + 1),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableBuilder.setSpan(
                        new AtClickableSpan(name, userId, mentionTag, showLinkColor), index,
                        Math.min(spannableBuilder.length(), index + userId.length() + 1),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // In the example the builder shrinks by 12 - 2 - 1 = 9 characters, so the next match
            // start is moved back by 9 more.
            offset += mention.length() - userId.length() - 1;
            found = matcher.find();
        }
        // With no match at all, the original content is returned untouched.
        return spannableBuilder == null ? content : spannableBuilder;
    }

    /**
     * 获取纯文本,实质就是将@所在区间的文字变成'{\@\用户名\用户id\}'这样的格式返回
     *
     * @param spannable 带 @ 片段的文本
     * @param userIds 不为空时收集各片段的 getText()
     * @return 没有 @ 片段时返回 null
     */
    public static String toPlainText(Spannable spannable, ArrayList<String> userIds) {
        AtClickableSpan[] clickableSpans = spannable.getSpans(0, spannable.length(), AtClickableSpan.class);

        // Returns null rather than the text when there are no mention spans, so callers must fall
        // back to the raw text themselves.
        if (clickableSpans == null || clickableSpans.length < 1) {
            return null;
        }

        // getSpans does not promise position order, so the spans are sorted by start before the
        // text is rebuilt from left to right.
        Arrays.sort(clickableSpans, new SpanStartComparator(spannable));

        StringBuilder ret = new StringBuilder();

        String text;
        String userId;
        int index = 0;

        for (AtClickableSpan clickable : clickableSpans) {
            int start = spannable.getSpanStart(clickable);
            if (start > index) {
                ret.append(spannable.subSequence(index, start));
            }
            text = clickable.getText();
            int end = spannable.getSpanEnd(clickable);
            userId = clickable.getUserId();
            ret.append(buildMentionMarkup(userId, text, false));
            index = end;

            // Collects each distinct display text, meaning getText and not getUserId, in span
            // order.
            if (userIds != null && !userIds.contains(text)) {
                userIds.add(text);
            }
        }

        // 取最后一个span 以后的 非span 文字
        if (index > 0 && index < spannable.length()) {
            ret.append(spannable.subSequence(index, spannable.length()));
        }

        return ret.toString();
    }

    /**
     * 获取仅显示用的字符串,即将'{\@\用户名\用户id\}'这样的格式转换成'@用户名'
     */
    public static String toDisplayText(String content) {
        // Null or empty input gives "".
        if (StringUtils.isEmpty(content)) {
            return "";
        }
        Matcher matcher = AT_PATTERN.matcher(content);
        boolean found = matcher.find();

        if (found) {
            StringBuilder sb = new StringBuilder();

            int end;
            int start;
            int index = 0;
            do {
                start = matcher.start();
                if (start > index) {
                    sb.append(content.substring(index, start));
                }
                index = matcher.end();
                String mention = matcher.group();

                int first = mention.indexOf('\\');
                int firstE = mention.indexOf('\\', first + 1);

                end = mention.lastIndexOf('\\');

                // 定位最后一个 '\' 之前的那个 '\'
                int i = firstE;
                while (true) {
                    int next = mention.indexOf('\\', i + 1);
                    if (next == end) {
                        break;
                    }
                    i = next;
                }

                if (i == firstE || i == firstE + 1 || i == end) {
                    sb.append(mention);
                } else {
                    sb.append("@")
                            .append(mention.substring(firstE + 1, i));
                }
                found = matcher.find();
            } while (found);

            // Appends the text after the last match.
            if (index < content.length()) {
                sb.append(content.substring(index));
            }
            return sb.toString();
        }

        // Text without any markup is returned as the same string.
        return content;
    }

    /**
     * 生成@消息
     *
     * @param addSpace 是否在末尾追加空格
     * @return {\@\targetId\name\}
     */
    public static String buildMentionMarkup(String targetId, String name, boolean addSpace) {
        return String.format("{\\@\\%1$s\\%2$s\\}%3$s", targetId, name, addSpace ? " " : "");
    }

    /**
     * Orders spans by their current start in the given spannable. Because it is a raw Comparator,
     * compare casts both elements to AtClickableSpan.
     */
    private static class SpanStartComparator implements Comparator {
        private Spannable spannable;

        public SpanStartComparator(Spannable spannable) {
            this.spannable = spannable;
        }

        public int compareSpans(AtClickableSpan left, AtClickableSpan right) {
            int start1 = spannable.getSpanStart(left);
            int start2 = spannable.getSpanStart(right);
            return start1 < start2 ? -1 : start1 > start2 ? 1 : 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareSpans((AtClickableSpan) o1, (AtClickableSpan) o2);
        }
    }

    /**
     * Keeps both parsed segments so toPlainText can rebuild the markup and click handlers receive
     * them. The span's visible text is "@" plus the userId segment.
     */
    public static class AtClickableSpan extends ClickableSpan {
        public interface AtClickListener {
            /**
             * 回复中点击@名
             * @param name @的名字
             * @param userId @的id
             * @param rlv 回复界面
             */
            void onAtReplyClick(String name, String userId, ReplyListView rlv);

            /**
             * 有标签的点击@名
             */
            void onAtReplyWithTagClick(String name, String userId, String mentionTag);

            /**
             * 点击@名
             */
            void onAtClick(String name, String userId);
        }

        private String mentionTag;
        private String displayText;
        private String userId;
        private int linkColor;

        public AtClickableSpan(String name, String userId, int linkColor) {
            this.displayText = name;
            this.userId = userId;
            this.linkColor = linkColor;
        }

        public AtClickableSpan(String name, String userId, String mentionTag, int linkColor) {
            this.displayText = name;
            this.userId = userId;
            this.linkColor = linkColor;
            this.mentionTag = mentionTag;
        }

        public String getText() {
            return displayText;
        }

        public String getUserId() {
            return userId;
        }

        @Override
        public void onClick(View widget) {
            // The listener and the reply view come from view tags. A ReplyListView tag takes
            // priority, and the keyboard is hidden before the reply callback. A non-empty
            // mentionTag comes next. Both of those branches return early, whereas onAtClick falls
            // through to the name listener below.
            AtClickListener listener = (AtClickListener)widget.getTag(R.id.tag_on_at_click_listener);
            if (listener != null && displayText != null) {
                ReplyListView replyListView = (ReplyListView) widget.getTag(R.id.tag_on_reply_list_view);
                if (replyListView != null) {
                    KeyboardUtils.hideSoftInput(replyListView);
                    listener.onAtReplyClick(displayText, userId, replyListView);
                    return;
                } else if (!StringUtils.isEmpty(mentionTag)) {
                    listener.onAtReplyWithTagClick(displayText, userId, mentionTag);
                    return;
                } else{
                    listener.onAtClick(displayText, userId);
                }
            }

            // Also runs when there is no AtClickListener tag or displayText is null.
            PublishEvaluateTabFragment.NameClickListener nameClickListener = (PublishEvaluateTabFragment.NameClickListener)widget.getTag(R.id.custom_id);
            if (nameClickListener != null) {
                nameClickListener.onNameClick(widget, displayText);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the text color and does not call super, so ClickableSpan's default
            // underline is not applied.
            ds.setColor(linkColor);
        }
    }

    /**
     * Attach to an editable text field whose content is a SpannableStringBuilder. Span edits in
     * beforeTextChanged only happen in that case.
     */
    public static class AtTextWatcher implements TextWatcher {

        private final Context context;

        public AtTextWatcher(Context context) {
            this.context = context;
        }

        /**
         * Set to false while afterTextChanged makes its own edits, so the nested
         * before/onTextChanged calls do nothing.
         */
        private boolean enabled = true;

        private boolean needsReplace;
        /**
         * Where afterTextChanged deletes or re-inserts text. It is -1 until one of the callbacks
         * sets it.
         */
        private int editStart;
        private int editEnd;
        /**
         * Set when a backspace removes the last character of a mention. The rest of that mention,
         * from editStart to editEnd, is then deleted.
         */
        private boolean needsDelete;

        /**
         * The text just inserted, kept so it can be swapped for its converted form.
         */
        private CharSequence spanText;


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!enabled) {
                return;
            }

            // Resets the per-edit state, since each edit starts with a new beforeTextChanged.
            editStart =-1;
            needsDelete = false;

            // Acts on deletions and on insertions before the end of the text, because appending at
            // the very end cannot land inside a span.
            if (count > 0 || (after > 0 && start < s.length())) {
                if (s instanceof SpannableStringBuilder) {
                    SpannableStringBuilder spannableBuilder = (SpannableStringBuilder) s;

                    AtClickableSpan[] spans = spannableBuilder.getSpans(start, start + count, AtClickableSpan.class);
                    if (spans == null || spans.length < 1) {
                        return;
                    }
                    if (count > 0) {
                        int spanStart = spannableBuilder.getSpanStart(spans[0]);
                        int spanEnd = spannableBuilder.getSpanEnd(spans[spans.length - 1]);
                        // For "@u1" spanning 5..8, a backspace gives start=7 and count=1. Since
                        // 7+1 equals spanEnd and 7 > 5, characters 5..7 are marked for deletion
                        // after the change.
                        if (spans.length < 2 && start + count == spanEnd && start > spanStart) {
                            needsDelete = true;
                            editStart = spanStart;
                            editEnd = start;
                        }
                        // Every span the deletion touches is dropped, so a partly edited mention
                        // stops being clickable.
                        for (AtClickableSpan span : spans) {
                            spannableBuilder.removeSpan(span);
                        }
                    } else {
                        // An insertion strictly inside a span breaks that mention. At the span's
                        // edges the span is kept.
                        for (AtClickableSpan span : spans) {
                            int spanStart = spannableBuilder.getSpanStart(span);
                            int spanEnd = spannableBuilder.getSpanEnd(span);
                            if (start > spanStart && start < spanEnd) {
                                spannableBuilder.removeSpan(span);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!enabled) {
                return;
            }

            // Keeps the span start from beforeTextChanged when a whole-mention delete is pending,
            // and otherwise uses the change position.
            if (editStart == -1) {
                editStart = start;
            }

            needsReplace = false;
            if (count > 0) {
                spanText = s.subSequence(start, start + count);
                Matcher matcher = AT_PATTERN_FULL.matcher(spanText);
                boolean found = matcher.find();
                if (found) {
                    needsReplace = true;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (needsDelete) {
                s.delete(editStart, editEnd);
                needsDelete = false;
            }
            if (needsReplace) {
                // needsReplace is cleared and the watcher disabled before editing. That way the
                // delete and insert below do not re-enter this logic or run this block twice.
                enabled = false;
                needsReplace = false;
                s.delete(editStart, editStart + spanText.length());
                s.insert(editStart, AtMentionSpans.applyMentionSpans(context, spanText));
                enabled = true;
            }
        }
    }
}
