/*
 * Shows a message's title and a row of medal icons, but only for message types that pass the
 * special-service check; any other type hides the view. The title and icon container are found in
 * onFinishInflate, so setTitleInfo works only after inflation. Icons come from the medal list
 * parsed out of the message JSON and are rebuilt on every call.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

public class VShowTitleView extends LinearLayout {
    private TextView titleView;
    private LinearLayout iconsContainer;

    public VShowTitleView(Context context) {
        super(context);
    }

    public VShowTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VShowTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VShowTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Every icon except the last gets right padding to space it from the next one, so no gap
     * trails the final icon.
     */
    private void addIcon(String icon, boolean isLast) {
        ImageView view = new ImageView(getContext());
        ImageDisplayUtils.displayPlain(view, icon);
        if (!isLast) {
            view.setPadding(0,0,getResources().getDimensionPixelOffset(R.dimen.map_view_rounded),0);
        }
        iconsContainer.addView(view);
    }

    public void setTitleInfo(Message2 msg , String groupNumber) {
        if (!Utility.isSpecialServiceCode(msg.getType())) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);

        titleView.setText(StringUtils.nullToEmpty(msg.getTitle()));

        // Old icons are cleared before parsing. Blank, unparsable or medal-less JSON therefore
        // leaves the row empty instead of showing the previous message's icons.
        iconsContainer.removeAllViews();
        String msgJson = msg.getMsgJson();
        if (!StringUtils.isEmpty(msgJson)) {
            DataRecord record = DataRecord.parse(msgJson);
            if (record == null) {
                return;
            }
            List<String> medal = record.getMedal();
            if (medal == null || medal.isEmpty()) {
                return;
            }
            // This is a 1-based count: with three medals, only the third call gets isLast true.
            int i = 1;
            for (String iconUrl : medal) {
                addIcon(iconUrl, i == medal.size());
                ++i;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        iconsContainer = (LinearLayout) findViewById(R.id.show_icons);
    }
}
