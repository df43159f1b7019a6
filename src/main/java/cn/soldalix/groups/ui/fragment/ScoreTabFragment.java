/*
 * Turns a message's scored items into one text block for the score tab, one formatted line per
 * item.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VideoMessage;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * Score tab of the recorded-class detail: each scored item of the message, one a line.
 */
public class ScoreTabFragment extends GroupTabFragment {

    public void setData(String json) {
        setData(null, json);
    }

    @Override
    protected CharSequence buildText(VideoMessage data) {
        // No data or no items gives null, not an empty text.
        if (data == null || Utility.isEmpty(data.getCategories())) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (VideoMessage.ScoreItem item : data.getCategories()) {
            // The newline goes before every line except the first, so the text never ends with
            // one. Items A and B give "A line\nB line".
            if (text.length() > 0) {
                text.append('\n');
            }
            // A missing score prints as "0" and a missing name as empty text.
            text.append(getString(R.string.auto_record_tab_score_fmt, StringUtils.nullToEmpty(item.getName()),
                    item.getScore() == null ? "0" : String.valueOf(item.getScore())));
        }
        return text;
    }
}
