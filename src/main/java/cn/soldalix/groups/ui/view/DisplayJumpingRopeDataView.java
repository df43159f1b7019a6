/*
 * Shows a jump-rope session's calorie, jump-count and speed figures, which it reads from the
 * payload's JSON text. The three text views are found in onFinishInflate, so the view must be
 * inflated from XML before setData or bind is called. setData fills the view on its own and sets
 * its own background. bind is the MessageDataBoardView path: it also writes the board's title and
 * time rows and sets the board's background.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.google.gson.JsonObject;

/**
 * 显示跳绳统计数据view
 */
public class DisplayJumpingRopeDataView extends LinearLayout implements MessageDataBoardView.DataBinder<ScanPayload>  {

    /**
     * The three value labels are null until onFinishInflate runs.
     */
    private TextView speedView;
    private TextView jumpCountView;
    private TextView calorieView;

    public DisplayJumpingRopeDataView(Context context) {
        super(context);
    }

    public DisplayJumpingRopeDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayJumpingRopeDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DisplayJumpingRopeDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Used outside a data board; unlike bind, it leaves any title or time row alone.
     */
    public void setData(ScanPayload payload) {

        String data = payload.getJsonData();
        // An empty JSON string hides the view, so a reused view does not go on showing the
        // previous session's numbers.
        if (StringUtils.isEmpty(data)) {
            setVisibility(GONE);
            return;
        }

        // Gson's getAsJsonObject throws if the parsed element is not a JSON object.
        JsonObject je =JsonUtils.parse(data).getAsJsonObject();
        if (je == null) return;

        setVisibility(VISIBLE);
        setBackgroundResource(R.drawable.bg_jumping_rope);

        // A missing key shows as 0. For example, {"calorie":12,"jumpCount":340} gives 12, 340 and
        // 0.
        calorieView.setText(String.valueOf(JsonUtils.getInt(je, "calorie", 0)));
        jumpCountView.setText(String.valueOf(JsonUtils.getInt(je, "jumpCount", 0)));
        speedView.setText(String.valueOf(JsonUtils.getInt(je, "speed", 0)));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The IDs come from the layout this view is inflated with; any lookup that fails leaves
        // its field null.
        jumpCountView = (TextView) findViewById(R.id.jumping_count);
        calorieView = (TextView) findViewById(R.id.calorie);
        speedView = (TextView) findViewById(R.id.speed);
    }

    @Override
    public void bind(MessageDataBoardView owner, TextView title, TextView time, ScanPayload payload) {
        String data = payload.getJsonData();
        if (StringUtils.isEmpty(data)) {
            setVisibility(GONE);
            return;
        }

        JsonObject je =JsonUtils.parse(data).getAsJsonObject();
        if (je == null) return;

        setVisibility(VISIBLE);
        // The board sets these colours too; setting them again keeps the rows readable with the
        // jump-rope background.
        title.setTextColor(getResources().getColor(R.color.content_color));
        time.setTextColor(getResources().getColor(R.color.content_color));

        title.setText(StringUtils.nullToEmpty(payload.getTitle()));
        // The background goes on the board, not on this view, so it fills the whole card behind
        // the title and time.
        owner.setBackgroundResource(R.drawable.bg_jumping_rope);


        // The time row shows the JSON "count" value in the group_info_count_fmt string, not a
        // time; a missing "count" is formatted as 0.
        time.setText(getResources().getString(R.string.group_info_count_fmt, JsonUtils.getInt(je, "count", 0)));
        calorieView.setText(String.valueOf(JsonUtils.getInt(je, "calorie", 0)));
        jumpCountView.setText(String.valueOf(JsonUtils.getInt(je, "jumpCount", 0)));
        speedView.setText(String.valueOf(JsonUtils.getInt(je, "speed", 0)));
    }
}
