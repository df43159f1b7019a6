/*
 * Lays out attendance punch records as calendar cells in a RecyclerView. Each cell shows a date
 * and a status line whose text, colors and visibility depend on the teacher flag. The constructor
 * chain builds the adapter, flow layout and spacing once. Taps are only reported to the
 * CalendarClickListener; highlighting a day needs a separate call to setCurrentSelectData, which
 * redraws every cell. setTeacher does not redraw, so call it before setData or follow it with
 * refresh.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AttendanceResp;
import cn.soldalix.groups.ui.view.layoutmananger.FlowLayoutManager;
import cn.soldalix.groups.utils.GridSpacingDecoration;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 考勤界面的日历模块
 */
public final class ClockCalendarView extends NestedRecyclerView implements BaseQuickAdapter.OnItemClickListener {

    private ClockCalendarAdapter calendarAdapter;
    //当前选中的日期
    public AttendanceResp.PunchRecord currentSelected;
    //当前是教师
    public boolean teacher;

    CalendarClickListener itemClickListener;

    public ClockCalendarView(Context context) {
        // Both shorter constructors chain to the three-argument one, so initView runs once per
        // instance.
        this(context, null);
    }

    public ClockCalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        calendarAdapter = new ClockCalendarAdapter();
        calendarAdapter.setOnItemClickListener(this);
        setLayoutManager(new FlowLayoutManager());
        // The spacing is 10dp converted to pixels and drawn in a transparent color.
        addItemDecoration(new GridSpacingDecoration(KeyboardUtils.dpToPx(getContext(), 10f), getResources().getColor(R.color.transparent)));
        setAdapter(calendarAdapter);
    }

    public void refresh() {
        calendarAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the record is passed on; changing the highlight is left to the listener.
        AttendanceResp.PunchRecord punchRecord = calendarAdapter.getItem(position);
        if (itemClickListener != null) {
            itemClickListener.onDateSelected(punchRecord);
        }
    }

    /**
     * convert compares this record by reference, so it must be the same object the adapter holds,
     * such as the one from onDateSelected; an equal copy is not highlighted.
     */
    public void setCurrentSelectData(AttendanceResp.PunchRecord punchRecord) {
        currentSelected = punchRecord;
        calendarAdapter.notifyDataSetChanged();
    }

    public void setData(List<AttendanceResp.PunchRecord> list) {
        // Replaces the whole list and redraws; a currentSelected taken from an older list then
        // matches no cell.
        calendarAdapter.setNewData(list);
    }

    public void setOnItemClickListener(CalendarClickListener listener) {
        itemClickListener = listener;
    }

    public void setTeacher(boolean teacher) {
        this.teacher = teacher;
    }

    public class ClockCalendarAdapter extends BaseQuickAdapter<AttendanceResp.PunchRecord, BaseViewHolder> {
        public ClockCalendarAdapter() {
            super(R.layout.item_clock_calendar);
        }

        @Override
        protected void convert(BaseViewHolder helper, AttendanceResp.PunchRecord item) {
            // Defaults are remark color for the date and first color for the status text; the
            // branches below may change both.
            String date = StringUtils.nullToEmpty(item.getSdate());
            int color = R.color.remark_text_color;
            int item_text_color = R.color.first_text_color;
            String remark;
            String isShow = item.getIsShow();

            Resources resources = ClockCalendarView.this.getContext().getResources();
            // Teacher cells show count/total, e.g. 12/30, and hide that line when isShow is "0";
            // setGone(id, true) makes the view visible.
            if (teacher) {
                //显示打卡比例
                remark = item.getCount() + "/" + item.getTotal();
                if ("0".equals(isShow)) {
                    helper.setGone(R.id.remark,false);
                }else{
                    helper.setGone(R.id.remark,true);
                }
            } else {
                // Example for a student with isShow "2" and havePunch "0": the date turns first
                // color, the status stays remark color, the already mark is hidden, and the status
                // is visible and reads ready_clock. Any isShow other than "2" reads not_clock.
                boolean already = "1".equals(item.getHavePunch());
                //非教师端，打卡状态显示
                if (!"1".equals(isShow)) {
                    item_text_color = R.color.remark_text_color;
                }
                if (!"0".equals(isShow)) {
                    color = R.color.first_text_color;
                }
                // The already mark is shown exactly when havePunch is "1", and in that case the
                // status line is hidden.
                helper.setGone(R.id.already, already);
                if (already) {
                    helper.setGone(R.id.remark,false);
                }else if ("0".equals(isShow)) {
                    helper.setGone(R.id.remark,false);
                }else {
                    helper.setGone(R.id.remark,true);
                }
                if ("2".equals(isShow)) {
                    remark = resources.getString(R.string.ready_clock);
                } else {
                    remark = resources.getString(R.string.not_clock);
                }
            }

            helper.setText(R.id.date, date);
            helper.setText(R.id.remark, remark);
            helper.setTextColor(R.id.date, resources.getColor(color));
            helper.setTextColor(R.id.remark, resources.getColor(item_text_color));
            // The highlight uses reference equality with currentSelected.
            helper.getView(R.id.root).setSelected(currentSelected != null && currentSelected == item);
        }
    }

    public interface CalendarClickListener {
        void onDateSelected(AttendanceResp.PunchRecord selectDate);
    }


}
