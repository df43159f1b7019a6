/*
 * Shows the remark text of a message in the recorded-class detail tabs, taken from the message's
 * content.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.transport.data.VideoMessage;

/**
 * Remark tab of the recorded-class detail: the remark written with the scores.
 */
public class RemarkTabFragment extends GroupTabFragment {

    public void setData(String json) {
        setData(null, json);
    }

    @Override
    protected CharSequence buildText(VideoMessage data) {
        // Missing data gives null text, so the tab gets no remark to show.
        return data == null ? null : data.getContent();
    }
}
