/*
 * Finds #topic# runs in text, turns them into clickable spans in the link color, lists them, and
 * keeps them current while the text is edited. linkifyTopics adds the spans, and TopicSpan passes
 * clicks to a listener stored as a view tag. TopicTextWatcher removes and reapplies all spans on
 * every change.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicSpanHelper {
    /**
     * A topic is text between two '#' with at least one character that is not '#'; the pattern
     * allows newlines, so each caller decides how to treat them.
     */
    public static final Pattern TOPIC_PATTERN = Pattern.compile("#[^#]+#");

    /**
     * Returns the input unchanged when it has no topic. Otherwise it returns a Spannable: the
     * input itself if it already is one, else a copy.
     */
    public static CharSequence linkifyTopics(Context context, CharSequence text) {
        Matcher matcher = TOPIC_PATTERN.matcher(text);
        boolean result = matcher.find();
        if (!result) {
            return text;
        }
        Spannable spannable;
        if (text instanceof Spannable) {
            spannable = (Spannable) text;
        } else {
            spannable = new SpannableStringBuilder(text);
        }

        Resources resources = context.getResources();

        int color = resources.getColor(R.color.link_text);

        UserInfo userInfo = UserInfo.getInstance();
        // The user's link color replaces the resource color only when a theme color is set.
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
            color = userInfo.getLinkTextColor(context);
        }

        while (result) {
            String match = matcher.group();
            int end = match.length();
            String tagText = match.substring(1, end - 1);
            // Char code 10 is a newline. Such a match is skipped, but its closing '#' is still
            // consumed, so in "#a\nb#c#" neither "a\nb" nor "c" is linked.
            if (tagText.indexOf(10) > -1) {
                result = matcher.find();
                continue;
            }

            if (!StringUtils.isEmpty(tagText)) {
                int start = matcher.start();
                TopicSpan clickableSpan = new TopicSpan(tagText, color);
                spannable.setSpan(clickableSpan, start, start + match.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            result = matcher.find();
        }

        return spannable;
    }

    /**
     * E.g. ("news", true) gives "#news# " and ("news", false) gives "#news#".
     */
    public static String formatTopic(String topic, boolean needTrailingSpace) {
        return String.format("#%1$s#%2$s", topic, needTrailingSpace ? " " : "");
    }

    /**
     * Returns null when nothing matches. Unlike linkifyTopics, it keeps topics that contain a
     * newline, and duplicates stay in the list.
     */
    public static ArrayList<String> extractTopics(CharSequence text) {
        Matcher matcher = TOPIC_PATTERN.matcher(text);
        boolean result = matcher.find();
        ArrayList<String> strings = null;
        if (result) {
            strings = new ArrayList<String>();
            while (result) {
                String match = matcher.group();
                String tagText = match.substring(1, match.length() - 1);
                if (!StringUtils.isEmpty(tagText)) {
                    strings.add(tagText);
                }
                result = matcher.find();
            }
        }
        return strings;
    }

    public static class TopicSpan extends ClickableSpan {
        private String topic;
        private int color;

        public TopicSpan(String topic, int color) {
            this.topic = topic;
            this.color = color;
        }

        public interface OnTopicClickListener {
            void onTopicClick(String topic, View view);
        }

        @Override
        public void onClick(View widget) {
            View view = widget;
            // The listener is read from the clicked view's tag; without one, the click does
            // nothing.
            OnTopicClickListener listener = (OnTopicClickListener) view.getTag(R.id.tag_on_topic_click_listener);
            if (listener != null) {
                listener.onTopicClick(topic, view);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
        }
    }

    public static class TopicTextWatcher extends SimpleTextWatcher {

        private Context context;

        public TopicTextWatcher(Context context) {
            this.context = context;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Drops every old topic span before linking again, so text that no longer forms a
            // topic loses its span. Removal only happens on a SpannableStringBuilder.
            if (s instanceof SpannableStringBuilder) {
                SpannableStringBuilder ssb = (SpannableStringBuilder) s;
                TopicSpan[] spans = ssb.getSpans(0, s.length(), TopicSpan.class);
                if (spans != null && spans.length > 0) {
                    for (TopicSpan uss : spans) {
                        ssb.removeSpan(uss);
                    }
                }
            }
            linkifyTopics(context, s);
        }
    }
}
