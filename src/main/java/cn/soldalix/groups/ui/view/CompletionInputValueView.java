/*
 * Shows a read-only, numbered list of fill-in answers decoded from an AnswerItem whose content is
 * a JSON array of strings. setDataInfo moves existing rows into itemViews, decodes the content
 * with Gson and hides the view when there is nothing to show. Otherwise it adds one key/value row
 * per entry through addValueItem, which reuses pooled rows before inflating new ones. Call
 * setFromVc before setDataInfo, since the alternate background is applied only when a row is
 * inflated.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CompletionInputValueView extends LinearLayout {

    private LayoutInflater inflater;
    private ArrayList<View> itemViews;
    /**
     * Only affects newly inflated rows; rows taken from the pool keep whatever background they
     * already have.
     */
    private boolean fromVc;

    public CompletionInputValueView(Context context) {
        super(context);
    }

    public CompletionInputValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompletionInputValueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompletionInputValueView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    private void recycleChildren() {
        if (itemViews == null) {
            itemViews = new ArrayList<View>();
        }
        while (getChildCount() > 0) {
            View v = getChildAt(0);
            removeViewAt(0);
            itemViews.add(v);
        }
    }

    private void addValueItem(String item, int position) {
        View itemView;
        if (itemViews == null || itemViews.isEmpty()) {
            // Relies on inflater having been set by setDataInfo before its loop calls this method.
            itemView = inflater.inflate(R.layout.comletion_value_view, this, false);
            if (fromVc) {
                itemView.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
            }
        } else {
            itemView = itemViews.remove(0);
        }
        TextView keyView = (TextView) itemView.findViewById(R.id.key);
        TextView valueView = (TextView) itemView.findViewById(R.id.value);
        // The caller passes 1-based numbers, so the label is used as given.
        keyView.setText(getContext().getString(R.string.praxis_completion_fmt, (position)));
        valueView.setText(String.valueOf(item));

        addView(itemView);
    }

    public void setDataInfo(AnswerItem dataInfo) {
        recycleChildren();
        String answerContent = dataInfo.getContent();
        if (StringUtils.isEmpty(answerContent)) {
            setVisibility(View.GONE);
            return;
        }
        List<String> values = null;
        // Content that is not a JSON string array is swallowed here and then treated like empty
        // content, which hides the view.
        try {
            values = GsonUtil.getGson().fromJson(answerContent, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            // ignore...
        }
        if (values == null || values.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);

        inflater = LayoutInflater.from(getContext());

        int position = 1;
        // Example: content ["a","b"] produces row 1 showing a and row 2 showing b.
        for(Object value : values) {
            addValueItem(String.valueOf(value), position);
            position ++;
        }
    }

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
    }
}
