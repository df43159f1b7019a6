/*
 * Usage summary restricted to a fixed time range taken from the fragment arguments. When a range
 * is given, the date and setting controls are hidden, and data is loaded only when both ends are
 * set.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("UsageSummaryInnerFragment")
public class UsageSummaryInnerFragment extends UsageSummaryFragment{

    @Override
    protected void loadData() {
        // Both start and end times are required; with either one missing no request is sent.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return;
        }
        getSummaryManager().requestUsageSummary(groupNumber, startTime, endTime, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Controls stay visible only when both times are empty; a single given time is enough to
        // hide them.
        if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime) ) {
            return;
        }

        if(settingRoot != null){
            settingRoot.setVisibility(View.GONE);
        }
        if(dateText != null){
            dateText.setVisibility(View.GONE);
        }
        if(dateText != null){
            dateText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, since they are read without a null check;
        // the times are read here so they are set before onActivityCreated runs.
        Bundle bundle = getArguments();
        startTime = bundle.getString("start_time");
        endTime = bundle.getString("end_time");
    }
}
