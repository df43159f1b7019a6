/*
 * Lists key/value rows for a question and reports which row type was tapped. bind stores the
 * listener, praxisId and question, moves the current child rows into a pool, and then adds one row
 * per entry, reusing pooled rows before inflating new ones. Each row's click area carries its
 * entry as a tag, and onClick passes praxisId, the entry's type and the question to onItemClick9.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PraxisCorrectView extends LinearLayout implements View.OnClickListener {

    private OnItemClickListener listener;
    private Question data;
    private String praxisId;
    private LayoutInflater inflater;
    /**
     * Holds rows removed by recycleChildren. The pool is created on first use and read from the
     * front, so reuse follows the previous display order.
     */
    private ArrayList<View> recycledViews;
    /**
     * Only freshly inflated rows get the alternative background, so setFromVc must be called
     * before the first bind.
     */
    private boolean fromVc;

    public PraxisCorrectView(Context context) {
        super(context);
    }

    public PraxisCorrectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraxisCorrectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PraxisCorrectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void recycleChildren() {
        // Always removes index 0 until no children remain, so rows r0, r1 and r2 end up in the
        // pool as [r0, r1, r2].
        while (getChildCount() > 0) {
            View v = getChildAt(0);
            removeViewAt(0);

            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(v);
        }
    }

    private void addItemView(Question.KeyValue data) {
        View view = null;
        if (recycledViews != null && !recycledViews.isEmpty()) {
            view = recycledViews.remove(0);
        }
        if (view == null) {
            // The row is inflated without attaching it, so it gets this layout's params. inflater
            // must already be set, which bind does before its loop.
            view = inflater.inflate(R.layout.pref_item_a_none_divider, this, false);
            if (fromVc) {
                view.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
            }
        }
        View itemView = view.findViewById(R.id.item);
        itemView.setOnClickListener(this);
        TextView keyView = (TextView) view.findViewById(R.id.key);
        TextView valueView = (TextView) view.findViewById(R.id.value);
        itemView.setTag(data);
        // Type "2" takes the link color (the user's own when a theme color is set) and type "3"
        // takes the warning color; other types leave the text color untouched.
        if ("2".equals(data.getType())) {
            int linkBtnColor = getContext().getResources().getColor(R.color.link_text);
            UserInfo userInfo = UserInfo.getInstance();
            if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
                linkBtnColor = userInfo.getLinkTextColor(getContext());
            }
            valueView.setTextColor(linkBtnColor);
        } else if ("3".equals(data.getType())) {
            valueView.setTextColor(getResources().getColor(R.color.text_warn));
        }
        // Null keys and values show as empty text.
        keyView.setText(StringUtils.nullToEmpty(data.getKey()));
        valueView.setText(StringUtils.nullToEmpty(data.getValue()));
        addView(view);
    }

    public void bind(String praxisId, Question data, List<Question.KeyValue> list, OnItemClickListener listener) {
        this.listener = listener;
        this.praxisId = praxisId;
        this.data = data;
        // Old rows are pooled first so the rows added next can reuse them.
        recycleChildren();
        // A null list counts as empty. An empty list hides the view, and a non-empty list sets it
        // back to VISIBLE.
        int size = list == null ? 0 : list.size();
        if (size > 0) {
            setVisibility(VISIBLE);
            inflater = LayoutInflater.from(getContext());
            for (Question.KeyValue value : list) {
                addItemView(value);
            }
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item && listener != null) {
            // The tag is the entry that addItemView set.
            Question.KeyValue tag = (Question.KeyValue) v.getTag();
            if (tag != null) {
                // Only the entry's type is sent, not its key or value.
                listener.onItemClick9(praxisId, tag.getType(), data);
            }
        }
    }

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
    }

    public interface OnItemClickListener {
        void onItemClick9(String praxisId, String optionType, Question data);
    }
}
