/*
 * Fills a data board entry from a ScanPayload: the payload title goes into the board's title view,
 * and its text into this item's content view. The time view is left unchanged.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The data board item for attendance details: the payload's title goes to the board's title, its text to this
 * item.
 */
public class ShowAttendanceDetailView extends LinearLayout implements MessageDataBoardView.DataBinder<ScanPayload> {

    private TextView contentView;

    public ShowAttendanceDetailView(Context context) {
        super(context);
    }

    public ShowAttendanceDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Found only when inflating, so the view must come from a layout with an R.id.content
        // TextView before bind is called.
        contentView = (TextView) findViewById(R.id.content);
    }

    @Override
    public void bind(MessageDataBoardView owner, TextView title, TextView time, ScanPayload payload) {
        // Both strings go through StringUtils.nullToEmpty before setText. The owner and time
        // arguments are not used.
        title.setText(StringUtils.nullToEmpty(payload.getTitle()));
        contentView.setText(StringUtils.nullToEmpty(payload.getText()));
    }
}
