/*
 * Shows one meeting time range and address from a Message2.AddressDate, or hides itself when there
 * is none. The formatted time range is cached back on the AddressDate as its sync title, so it is
 * built only once per object.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Date;

/**
 * 会议时间段视图
 */
public class MeetingTimeView extends LinearLayout {

    private TextView timeView;

    private TextView addressView;

    public MeetingTimeView(Context context) {
        super(context);
    }

    public MeetingTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetingTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MeetingTimeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both text views come from the inflated layout, so setAddressDate needs inflation done before
     * it gets a non-null value.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = (TextView) findViewById(R.id.meeting_time);
        addressView = (TextView) findViewById(R.id.meeting_address);
    }

    /**
     * A null value hides the view; any other value shows it again, which makes the view fit for
     * reuse across rows.
     */
    public void setAddressDate(Message2.AddressDate ad) {
        if (ad == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            Context context = getContext();

            // An existing sync title is used as is, so the dates are only parsed and formatted
            // while it is empty.
            if (StringUtils.isEmpty(ad.getSyncTitle())) {
                Date startDate = DateTimeUtil.parseGmtTime(context, ad.getStartTime());
                Date endDate = DateTimeUtil.parseGmtTime(context, ad.getEndTime());
                // A start or end time that cannot be parsed is formatted as time 0L instead of
                // being left out.
                ad.setSyncTitle(getContext().getString(R.string.meeting_time_fmt,
                        DateTimeUtil.formatSmartDateTime(context, startDate == null ? 0L : startDate.getTime()),
                        DateTimeUtil.formatSmartDateTime(context, endDate == null ? 0L : endDate.getTime())));
            }

            timeView.setText(StringUtils.nullToEmpty(ad.getSyncTitle()));
            addressView.setText(context.getString(R.string.meeting_address_fmt, StringUtils.nullToEmpty(ad.getAddress())));
        }
    }
}
