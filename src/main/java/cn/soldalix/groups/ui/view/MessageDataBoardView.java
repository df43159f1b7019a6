/*
 * A message card with a title row, a time row and a container that holds one detail view chosen by
 * the payload's type code. setDataSource empties the container, then reuses or creates the view
 * for that type, adds it and, if it implements DataBinder, has it fill itself and the title and
 * time rows. When a child leaves the container, onViewRemoved stores it in viewCache under its
 * type, so the next payload of the same type reuses it and is not inflated again.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ScanPayload;

import java.util.HashMap;
import java.util.Map;

public class MessageDataBoardView extends RelativeLayout {

    private LayoutInflater inflater;

    private TextView titleView;
    private TextView timeView;

    private LinearLayout container;

    /**
     * Holds at most one view per key, so each type reuses a single detail view.
     */
    private Map<String, View> viewCache = new HashMap<>(1);

    public MessageDataBoardView(@NonNull Context context) {
        super(context);
    }

    public MessageDataBoardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageDataBoardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        container = (LinearLayout) findViewById(R.id.container);
        titleView = (TextView) findViewById(R.id.title);
        timeView = (TextView) findViewById(R.id.time);
        inflater = LayoutInflater.from(getContext());
    }

    private View createItemView(String type) {
        int layout = 0;
        if ("132501".equals(type)) {
            layout = R.layout.show_attendance_detail_item;
        } else if ("132901".equals(type)) {
            layout = R.layout.display_jumping_rope_data_view;
        } else if ("133501".equals(type)) {
            layout = R.layout.access_manage_data_view;
        }

        // For an unknown type layout stays 0, so an empty view is shown instead.
        if (layout == 0) {
            // A plain View is not a DataBinder, so setDataSource shows only the title and time
            // rows for it.
            return new View(getContext());
        }
        // attachToRoot is false so setDataSource can add the view itself; the container still
        // supplies the layout params.
        return inflater.inflate(layout, container, false);
    }

    public void setDataSource(ScanPayload payload) {
        final String type = payload.getType();

        // This has to come before the cache lookup: removing the old child runs onViewRemoved,
        // which puts it in viewCache, so a payload of the same type finds it there.
        container.removeAllViews();

        View view = viewCache.get(type);
        if (view == null) {
            view = createItemView(type);
        }

        // Reset each time because a binder may change these colours for its own style.
        titleView.setTextColor(getResources().getColor(R.color.content_color));
        timeView.setTextColor(getResources().getColor(R.color.content_color));

        container.addView(view);

        if (view instanceof DataBinder) {
            ((DataBinder)view).bind(this, titleView, timeView, payload);
        }
    }

    // 被移除的子view按类型缓存，供下次复用
    @Override public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Any other child, such as the plain View for an unknown type, is stored under a null key,
        // which HashMap accepts.
        String type = null;
        if (child instanceof ShowAttendanceDetailView) {
            type = "132501";
        } else if (child instanceof DisplayJumpingRopeDataView) {
            type = "132901";
        } else if (child instanceof AccessManageDataView) {
            type = "133501";
        }

        viewCache.put(type, child);
    }

    /**
     * The board calls bind after adding the view, passing itself so the binder can change the
     * card's background as well as the title and time rows.
     */
    public interface DataBinder<T> {
        void bind(MessageDataBoardView owner, TextView title, TextView time, T payload);
    }
}
