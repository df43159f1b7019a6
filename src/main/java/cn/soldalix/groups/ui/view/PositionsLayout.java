/*
 * Shows one or two sign punches, each as time and place text, and hides the second row when only
 * one punch is given. setSignInfo reads the first and optional second Position2 and picks the
 * work-in wording when fillStrWorkIn is "1". For three message types it also dims a punch whose
 * rang flag is disabled. The two text views are found in onFinishInflate, which must run before
 * setSignInfo.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class PositionsLayout extends LinearLayout {

    private TextView inTime;
    private TextView outTime;

    public PositionsLayout(Context context) {
        super(context);
    }

    public PositionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PositionsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(11)
    public PositionsLayout(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * positions must hold at least one entry. When a time cannot be parsed, the time part of the
     * formatted string is left empty.
     */
    public void setSignInfo(ArrayList<Message2.Position2> positions, String fillStrWorkIn, Message2 msg) {
        Context context = getContext();
        Message2.Position2 pos = positions.get(0);
        String vtype = msg.getType();
        Date date = DateTimeUtil.parseDate(context, pos.getTime());
        if ("1".equals(fillStrWorkIn)) {
            inTime.setText(context.getString(R.string.sign_in_work_with_time, date != null ? DateTimeUtil.formatTime(context, date) : "", StringUtils.nullToEmpty(pos.getName())));
        } else {
            inTime.setText(context.getString(R.string.sign_in_with_time, date != null ? DateTimeUtil.formatTime(context, date) : "", StringUtils.nullToEmpty(pos.getName())));
        }

        // Only these types use the per-punch rang. An empty rang counts as enabled, and a
        // non-numeric one makes Integer.parseInt throw NumberFormatException.
        if ("1082".equals(vtype) || "1083".equals(vtype) || "1098".equals(vtype)) {
            Message2.Position2 position2 = positions.get(0);
            Integer rang = StringUtils.isEmpty(position2.getRang()) ? Constants.EnableFlag.ENABLED.intValue() : Integer.parseInt(position2.getRang());
            if (Constants.EnableFlag.DISABLED == rang) {//颜色浅些
                inTime.setTextColor(getContext().getResources().getColor(R.color.vc_paint_read_color)); //第一次上班打卡
            } else {
                inTime.setTextColor(getContext().getResources().getColor(R.color.first_text_color));
            }
            // With a single punch the out color is left unchanged, since that row is hidden below.
            if (positions.size() > 1) {
                position2 = positions.get(1);
                rang = StringUtils.isEmpty(position2.getRang()) ? Constants.EnableFlag.ENABLED.intValue() : Integer.parseInt(position2.getRang());
                if (Constants.EnableFlag.DISABLED == rang) {//颜色浅些
                    outTime.setTextColor(getContext().getResources().getColor(R.color.vc_paint_read_color));//下班打卡
                } else {
                    outTime.setTextColor(getContext().getResources().getColor(R.color.first_text_color));
                }
            }
        } else {
            // Both punch colors are reset for other types.
            inTime.setTextColor(getResources().getColor(R.color.first_text_color));
            outTime.setTextColor(getResources().getColor(R.color.first_text_color));
        }

        // Only the first two positions are shown; any further entries are ignored.
        if (positions.size() == 1) {
            outTime.setVisibility(GONE);
        } else {
            outTime.setVisibility(VISIBLE);
            pos = positions.get(1);
            date = DateTimeUtil.parseDate(context, pos.getTime());
            if ("1".equals(fillStrWorkIn)) {
                outTime.setText(context.getString(R.string.sign_out_work_with_time, date != null ? DateTimeUtil.formatTime(context, date) : "", StringUtils.nullToEmpty(pos.getName())));
            } else {
                outTime.setText(context.getString(R.string.sign_out_with_time, date != null ? DateTimeUtil.formatTime(context, date) : "", StringUtils.nullToEmpty(pos.getName())));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inTime = (TextView) findViewById(R.id.in);
        outTime = (TextView) findViewById(R.id.out);
    }
}
