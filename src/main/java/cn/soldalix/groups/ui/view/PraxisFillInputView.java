/*
 * Builds one editable row per blank of a fill-in question and keeps the typed answers in a shared
 * map. setAnswers rebuilds all rows and numbers them from 1. Each row is prefilled from
 * optionSelectMap, using its question id as the key and its answer item id to find the entry in
 * the list. Every edit becomes an updated answer list sent to onOptionsChanged, and a tap sends
 * the row's question id and position to onOptionSelected. The row whose position equals
 * focusedPosition and whose question id equals currentId gets focus back after a delay.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PraxisFillInputView extends LinearLayout {

    /**
     * Question id of the row that may regain focus, compared without case against each row's
     * question id.
     */
    private String currentId;

    private PraxisOptionsView.OptionSelectListener optionSelectListener;
    /**
     * Keyed by question id as a string; the watchers edit the lists stored in it in place.
     */
    private HashMap<String, List<AnswerItem>> optionSelectMap;
    private LayoutInflater inflater;
    private ArrayList<View> recycledViews;
    /**
     * Position of the row to refocus, counted from 1; -1 means no row.
     */
    private int focusedPosition = -1;

    public PraxisFillInputView(Context context) {
        super(context);
    }

    public PraxisFillInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PraxisFillInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PraxisFillInputView(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void addAnswerItem(final AnswerItem item, final int position, boolean last) {
        View convertView = null;
        if (recycledViews != null && !recycledViews.isEmpty()) {
            convertView = recycledViews.remove(0);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.praxis_fill_input_item, this, false);
        }
        addView(convertView);
        View optionItemView = convertView.findViewById(R.id.option_item);
        UIAction.setBackgroundKeepPadding(optionItemView, R.drawable.bg_pref_item_none_divider);
        TextView desc = (TextView) convertView.findViewById(R.id.title);
        Context context = getContext();
        desc.setText(context.getString(R.string.praxis_completion_fmt, position));
        // The ids become strings so they can serve as map keys and be compared without case.
        final String optionId = String.valueOf(item.getQuestionId());
        final String answerItemId = String.valueOf(item.getId());
        final EditText editText = (EditText) convertView.findViewById(R.id.answer_text);
        // The box is filled only when the map holds a list for this question with an entry of the
        // same id. For item id 42 and a list with ids 7 and 42, the box gets entry 42's content;
        // in every other case it is emptied.
        if (optionSelectMap != null && !optionSelectMap.isEmpty()) {
            List<AnswerItem> answerItems = optionSelectMap.get(optionId);
            if (answerItems == null || answerItems.isEmpty()) {
                editText.setText("");
            } else {
                boolean hasSelect = false;
                for (AnswerItem answer : answerItems) {
                    if (StringUtils.isSameIgnoreCase(answerItemId, String.valueOf(answer.getId()))) {
                        hasSelect = true;
                        editText.setText(StringUtils.nullToEmpty(answer.getContent()));
                        break;
                    }
                }
                if (!hasSelect) {
                    editText.setText("");
                }
            }
        } else {
            editText.setText("");
        }
        // A new watcher is added on every bind, after the box is filled, so only the user's edits
        // reach it. Recycled views would keep their old watchers, and those would fire here too.
        editText.addTextChangedListener(new AnswerTextWatcher(optionId, answerItemId, optionSelectMap, optionSelectListener));

        // When the finger lifts, the row's position is recorded and reported; returning false lets
        // the EditText still handle the touch itself.
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    focusedPosition = position;
                    if (optionSelectListener != null) {
                        optionSelectListener.onOptionSelected(optionId, focusedPosition);
                    }
                }
                return false;
            }
        });

        // Rebuilt rows start without focus, so only the matching row below takes it.
        editText.clearFocus();
        // Both values must match: with focusedPos 2, only the second row qualifies, and only if
        // its question id equals currentId.
        if (focusedPosition != -1 && position == focusedPosition) {
            if (StringUtils.isSameIgnoreCase(optionId, currentId)) {
                // Runs 500 ms later on the view's queue, then places the cursor after the existing
                // text.
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String model = Build.MODEL;
                        // some devices need the soft keyboard forced open
                        if (!StringUtils.isEmpty(model) && model.toUpperCase().startsWith("HUAWEI")) {
                            Context context = editText.getContext();
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                        }
                        editText.requestFocus();
                        editText.setSelection(editText.getText().length());
                    }
                }, 500);

            }
        }
    }

    public void setAnswers(List<AnswerItem> items, int focusedPos, String currentId) {
        // addAnswerItem relies on this inflater. Set the map and the listener before calling this
        // method, because each row's watcher keeps the map and listener that were current when the
        // row was built.
        inflater = LayoutInflater.from(getContext());
        removeAllViews();
        focusedPosition = focusedPos;
        this.currentId = currentId;
        if (items == null || items.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int i = 0;
        for (AnswerItem item : items) {
            // Pre-increment makes positions start at 1, matching the row titles.
            ++i;
            addAnswerItem(item, i, i == items.size());
        }

    }

    public void setOptionSelectListener(PraxisOptionsView.OptionSelectListener listener) {
        this.optionSelectListener = listener;
    }

    public void setOptionSelectMap(HashMap<String, List<AnswerItem>> map) {
        this.optionSelectMap = map;
    }

    /**
     * Keeps the row's ids, together with the map and listener that were current when the row was
     * built.
     */
    private class AnswerTextWatcher extends SimpleTextWatcher {
        private String optionId;
        private String itemId;
        private PraxisOptionsView.OptionSelectListener listener;
        private HashMap<String, List<AnswerItem>> map;

        public AnswerTextWatcher(String optionId, String itemId, HashMap<String, List<AnswerItem>> map, PraxisOptionsView.OptionSelectListener listener) {
            this.optionId = optionId;
            this.itemId = itemId;
            this.listener = listener;
            this.map = map;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listener != null) {
                List<AnswerItem> items = null;
                if (map != null && map.containsKey(optionId)) {
                    items = map.get(optionId);
                }
                if (items == null) {
                    // A list made here for a missing question is sent to the listener but is not
                    // put into the map.
                    items = new ArrayList<>();
                }
                AnswerItem item = new AnswerItem();
                item.setId(Long.parseLong(itemId));
                item.setContent(s.toString());

                if (!items.isEmpty()) {
                    for (AnswerItem answer : items) {
                        if (StringUtils.isSameIgnoreCase(String.valueOf(answer.getId()), itemId)) {
                            items.remove(answer);
                            // Breaking right after the removal stops the loop before the changed
                            // list is iterated again.
                            break;
                        }
                    }
                    items.add(item);
                } else {
                    items.add(item);
                }
                // The listener gets the whole list for the question, not just the edited entry.
                listener.onOptionsChanged(optionId, items);
            }
        }
    }
}
