/*
 * Lays out one input row per blank of a fill-in question. Typing is disabled on each row, so text
 * is only set in code, and touching a row reports its 0-based index to the OptionSelectListener
 * under ownerKey. Any text change copies values, replaces the entry at that row, serialises the
 * list to JSON and hands it to the CompletionListener. setData decides the rows either from the
 * answer's JSON or from selectedCount empty blanks, and puts focus back on selectedIndex when
 * extraKey matches ownerKey.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 填空题 输入视图
 * View for entering fill-in-the-blank question
 */
public class CompletionInputView extends LinearLayout {

    private LayoutInflater inflater;
    private String ownerKey;
    private String extraKey;
    /**
     * -1 means no blank is selected; touching a row sets it to that row's 0-based index.
     */
    private int selectedIndex = -1;
    /**
     * Rows are taken from here, front first, before new ones are inflated.
     */
    private ArrayList<View> itemViews;
    /**
     * 空选择的监听器
     * Listener for Blank opts
     */
    private PraxisOptionsView.OptionSelectListener optionSelectListener;
    /**
     * Current text of every blank, in row order; each text change replaces it with a fresh copy.
     */
    private LinkedList<String> values;
    private CompletionListener completionListener;

    /**
     * 值回调
     * Value Callback
     */
    public interface CompletionListener {
        /**
         * 选择值变化回调
         * @param key 值结构的标识
         * @param values 值
         */
        void onValueChanged(String key, String values);

    }

    public CompletionInputView(Context context) {
        super(context);
    }

    public CompletionInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompletionInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompletionInputView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
    /**
     * 添加输入栏Item
     * Add input bar item
     * @param item 值
     * @param position 位置
     */
    private void addInputItem(String item, final int position) {
        View itemView;
        if (itemViews == null || itemViews.isEmpty()) {
            itemView = inflater.inflate(R.layout.completion_input_view, this, false);
        } else {
            itemView = itemViews.remove(0);
        }
        TextView keyView = (TextView) itemView.findViewById(R.id.key);
        EditText valueView = (EditText) itemView.findViewById(R.id.value);
        // TYPE_NULL suppresses the soft keyboard while the row still shows text and takes touches.
        valueView.setInputType(InputType.TYPE_NULL);
        // Labels are 1-based while position and the tag stay 0-based.
        keyView.setText(getContext().getString(R.string.praxis_completion_fmt, (position + 1)));
        if (!StringUtils.isEmpty(item)) {
            valueView.setText(item);
        }

        valueView.setTag(position);
        valueView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing is rebuilt or sent when no listener is set. Example: values ["a",""]
                // with row 1 changed to "x" becomes ["a","x"] and is sent as JSON. An empty values
                // list sends "[]".
                if (completionListener != null) {
                    LinkedList<String> vList = new LinkedList<>();
                    if (values != null && !values.isEmpty()) {
                        Iterator<String> iterator = values.iterator();
                        while (iterator.hasNext()) {
                            String value = iterator.next();
                            vList.add(value);
                        }
                        // Remove-then-insert replaces the entry in place; there is one row per
                        // entry, so position is always in range for the list the rows were built
                        // from.
                        vList.remove(position);
                        vList.add(position, s == null ? "" : s.toString());
                    }
                    values = vList;
                    String svalues = GsonUtil.getGson().toJson(vList);
                    completionListener.onValueChanged(ownerKey, svalues);
                }
            }
        });

        valueView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP selects a blank; returning false lets the EditText still handle
                // the touch for focus and cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    selectedIndex = position;

                    /**
                     * 处理空选择
                     * Handling Blank
                     */
                    if (optionSelectListener != null) {
                        optionSelectListener.onOptionSelected(ownerKey, selectedIndex);
                    }
                }

                return false;
            }
        });

        // Focus goes back only to the previously selected index, and only when the keys match
        // ignoring case; every other row drops focus.
        if (selectedIndex != -1 && position == selectedIndex &&
                StringUtils.isSameIgnoreCase(ownerKey, extraKey)) {
            // 光标移动到最后
            // move the cursor to the end
            valueView.requestFocus();
            valueView.setSelection(valueView.getText().length());
        } else {
            valueView.clearFocus();
        }
        addView(itemView);
    }

    /**
     * 设置数据
     * @param answer 答案
     * @param key 答案key
     * @param selectedCount 答案长度
     * @param selectedIndex 选中的索引
     * @param extraKey key
     */
    public void setData(AnswerItem answer, String key, int selectedCount, int selectedIndex, String extraKey) {
        this.ownerKey = key;
        // Fields are set before rows are built because addInputItem reads selectedIndex, extraKey
        // and ownerKey.
        removeAllViews();
        this.selectedIndex = selectedIndex;      //选中的选项位置 the location of the selected item
        this.extraKey = extraKey;
        int position = 0;
        values = null;
        if (answer != null) {
            String answerContent = answer.getContent();
            if (!StringUtils.isEmpty(answerContent)) {
                try {
                    // A parse failure leaves values null, which falls through to the empty-blank
                    // fallback below.
                    values = GsonUtil.getGson().fromJson(answerContent, new TypeToken<LinkedList<String>>() {
                    }.getType());
                } catch (Exception e) {
                    // ignore...
                }
            }
        }
        // Example: no answer and selectedCount 3 gives ["","",""]; selectedCount 0 leaves the list
        // empty and the view is hidden.
        if (values == null || values.isEmpty()) {
            values = new LinkedList<>();
            for (int i=0; i<selectedCount; i++) {
                values.add(i, "");
            }
        }

        if (values.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }

        // Must be set before the loop, since addInputItem inflates through it.
        inflater = LayoutInflater.from(getContext());
        for(String item : values) {
            addInputItem(item, position++);
        }

    }

    public void setCompletionInputListener(CompletionListener completionInputListener) {
        this.completionListener = completionInputListener;
    }

    public void setOptionSelectListener(PraxisOptionsView.OptionSelectListener optionSelectListener) {
        this.optionSelectListener = optionSelectListener;
    }
}
