/*
 * Shows one recorded-class message as a single block of text. setData stores the message type and
 * its JSON; when the view is created, the JSON is parsed with VideoMessage.fromJson and turned
 * into lines by buildText. setData must be called before the view is created, because
 * onCreateContentView reads both fields only then and later calls do not redraw. Subclasses
 * override buildText to show a different part of the message.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VideoMessage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.StringUtils;

/**
 * First tab of the recorded-class detail: the course (or, for an exam "131601", the exam with its
 * score), its students and its time. The other tabs show their part of the message the same way.
 */
public class GroupTabFragment extends BaseResponseFragment {

    /**
     * Decides whether the exam score line is added.
     */
    private String messageType;
    private String json;

    public void setData(String messageType, String json) {
        this.messageType = messageType;
        this.json = json;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auto_record_detail_tab, container, false);
        TextView textView = (TextView) view.findViewById(R.id.auto_record_tab_text);
        // The JSON is parsed once each time the view is created.
        CharSequence text = buildText(VideoMessage.fromJson(json));
        // A null result, meaning no parsed message, and an empty one both show the empty tip.
        if (text == null || text.length() == 0) {
            textView.setText(R.string.auto_record_tab_empty);
        } else {
            textView.setText(text);
        }
        return view;
    }

    /** The tab's text for the message; null or empty shows the empty tip. */
    protected CharSequence buildText(VideoMessage data) {
        if (data == null) {
            return null;
        }
        // Builds three lines from the format strings, for course, students and start/end time,
        // with null fields printed as empty text; type 131601 adds a fourth line with the score.
        StringBuilder text = new StringBuilder();
        text.append(getString(R.string.auto_record_tab_course_fmt, StringUtils.nullToEmpty(data.getCourseName())));
        text.append('\n').append(getString(R.string.auto_record_tab_students_fmt, StringUtils.nullToEmpty(data.getStudents())));
        text.append('\n').append(getString(R.string.auto_record_tab_time_fmt,
                StringUtils.nullToEmpty(data.getStartTime()), StringUtils.nullToEmpty(data.getEndTime())));
        // Comparing from the literal keeps a null messageType from throwing.
        if ("131601".equals(messageType)) {
            text.append('\n').append(getString(R.string.auto_record_tab_exam_score_fmt, StringUtils.nullToEmpty(data.getExamScore())));
        }
        return text;
    }
}
