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
 * Remark tab of the recorded-class detail: the remark written with the scores.
 */
public class RemarkTabFragment extends BaseResponseFragment {

    private String json;

    public void setData(String json) {
        this.json = json;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auto_record_detail_tab, container, false);
        TextView textView = (TextView) view.findViewById(R.id.auto_record_tab_text);
        VideoMessage data = VideoMessage.fromJson(json);
        if (data == null || StringUtils.isEmpty(data.getContent())) {
            textView.setText(R.string.auto_record_tab_empty);
        } else {
            textView.setText(data.getContent());
        }
        return view;
    }
}
