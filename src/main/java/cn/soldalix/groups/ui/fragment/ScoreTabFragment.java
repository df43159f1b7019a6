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
import cn.soldalix.groups.utils.Utility;

/**
 * Score tab of the recorded-class detail: each scored item of the message, one a line.
 */
public class ScoreTabFragment extends BaseResponseFragment {

    private String json;

    public void setData(String json) {
        this.json = json;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auto_record_detail_tab, container, false);
        TextView textView = (TextView) view.findViewById(R.id.auto_record_tab_text);
        VideoMessage data = VideoMessage.fromJson(json);
        if (data == null || Utility.isEmpty(data.getCategories())) {
            textView.setText(R.string.auto_record_tab_empty);
            return view;
        }
        StringBuilder text = new StringBuilder();
        for (VideoMessage.ScoreItem item : data.getCategories()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(getString(R.string.auto_record_tab_score_fmt, StringUtils.nullToEmpty(item.getName()),
                    item.getScore() == null ? "0" : String.valueOf(item.getScore())));
        }
        textView.setText(text);
        return view;
    }
}
