/*
 * Reuses SummaryFragment's screen for a single period, taking its start and end times from the
 * arguments. It also hides the base screen's settings row and date label. loadData chooses between
 * two SummaryManager requests depending on the message type.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;

import java.util.HashMap;
import java.util.Map;

@FragmentName("SummaryInnerFragment")
public class SummaryInnerFragment extends SummaryFragment {


    /**
     * Read from the "is_edit_class" argument and sent as the timeType request parameter.
     */
    private String isEditClass;



    /**
     * Empty body, so time-type selections have no effect in this screen.
     */
    protected void onTimeTypeSet(String timeType) {
    }

    @Override
    protected void loadData() {
        // Types "1049" and "1109" send the dates and time type as a parameter map. Every other
        // type uses the query request with an empty last argument.
        if ("1049".equals(messageType)||
                "1109".equals(messageType)) {
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("startDate", startTime);
            requestParams.put("endDate", endTime);
            requestParams.put("timeType", isEditClass);
            summaryManager.querySummaryByType(getUserId2(), groupNumber
                    , messageType, requestParams, new WeakRefResponseListener(this));
        } else {
            summaryManager.requestSummaryByQuery(getUserId2(), messageType, groupNumber, startTime, endTime
                    , "", new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (settingRoot != null)
            settingRoot.setVisibility(View.GONE);
        if (dateText != null)
            dateText.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Read after super.onCreate, so these argument values are the ones in effect once the base
        // setup has run.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        startTime = bundle.getString("start_time");
        endTime = bundle.getString("end_time");
        isEditClass = bundle.getString("is_edit_class");
    }

}
