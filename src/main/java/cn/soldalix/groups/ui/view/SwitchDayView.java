/*
 * Shows one calendar day as day of month, weekday and month, lets two arrow buttons step it back
 * or forward by a day, and shows three attendance counts. A single Calendar holds the selected
 * day, and every change goes through refreshDate. refreshDate updates the texts, hides the forward
 * arrow on today and copies the time into currentDate, which getCurDate formats and the click
 * handler passes to the DateChangeListener. All views and the calendar are set up in
 * onFinishInflate, so setDate, setAttendanceData and clicks work only after inflation.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AttendanceInfo;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 按天切换日期的view
 *
 */
public class SwitchDayView extends ConstraintLayout implements View.OnClickListener {
    public interface DateChangeListener{
        void  onDateChanged(String curDate,Date date);
    }

    private TextView dayView;
    private TextView weekView;
    private TextView monthView;
    private Calendar calendar;
    private TextView classNumberView;
    private TextView reallyNumView;
    private TextView shouldGoNumView;
    private ImageButton rightButton;
    private DateChangeListener dateChangeListener;
    private Date currentDate;

    public SwitchDayView(Context context) {
        super(context);
    }

    public SwitchDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //刷新日期变化
    private void refreshDate(){
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        String montStr = DateUtils.formatMonth(getContext(),calendar.getTime());
        dayView.setText(String.valueOf(day));
        String weekStr = DateUtils.getWeekDayName(week);
        weekView.setText(weekStr);
        monthView.setText(montStr);
        // Hiding the right arrow while the shown day is today keeps the buttons from stepping
        // beyond the current day.
        rightButton.setVisibility(DateUtils.isToday(calendar.getTime())?GONE:VISIBLE);
        currentDate = calendar.getTime();
    }

    /**
     * 设置日期
     */
    public void setDate(String date){
        // Empty input leaves the date unchanged. setDate itself never calls dateChangeListener;
        // only button clicks do.
        if(StringUtils.isEmpty(date)) return;
        calendar.setTime(DateUtils.parseDate(date));
        refreshDate();
    }

    public String getCurDate(){
        return DateUtils.formatDate(currentDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_btn:
                // Calendar is lenient by default, so setting day 0 rolls back into the previous
                // month; for example, 1 March becomes the last day of February.
                calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)-1);
                refreshDate();
                break;
            case R.id.right_btn:
                calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+1);
                refreshDate();
                break;
        }
        // Runs after the switch, so the listener receives the already refreshed date string and
        // Date.
        if(dateChangeListener!=null) dateChangeListener.onDateChanged(getCurDate(),currentDate);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundResource(R.drawable.bg_swith_day);
        ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
        // Alpha 76 out of 255 makes the arrow backgrounds about 30 percent opaque.
        leftButton.getBackground().setAlpha(76);
        leftButton.setImageResource(R.drawable.ic_arr_left);
        leftButton.setOnClickListener(this);
        rightButton = (ImageButton) findViewById(R.id.right_btn);
        rightButton.setImageResource(R.drawable.ic_arr_right);
        rightButton.getBackground().setAlpha(76);
        rightButton.setOnClickListener(this);
        dayView =(TextView) findViewById(R.id.day);
        weekView =(TextView) findViewById(R.id.week);
        monthView =(TextView) findViewById(R.id.month);
        // The calendar must exist before refreshDate, which reads it. refreshDate does not use the
        // attendance views found below, so their lookup order after it does not matter.
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        refreshDate();
        classNumberView = (TextView) findViewById(R.id.class_number_tv);
        reallyNumView = (TextView) findViewById(R.id.really_num);
        shouldGoNumView = (TextView) findViewById(R.id.should_go_to_num);
    }

    public void setAttendanceData(AttendanceInfo.AttendanceCount ac){
        classNumberView.setText(getResources().getString(R.string.class_num_fmt,ac.totalCount));
        reallyNumView.setText(getResources().getString(R.string.attended_count_fmt,ac.attendedCount));
        shouldGoNumView.setText(getResources().getString(R.string.absence_count_fmt,ac.absenceCount));
    }

    public void setDateChangeListener(DateChangeListener dateChangeListener){
        this.dateChangeListener = dateChangeListener;
    }
}
