/*
 * Shows a horizontal row of percentage scores for one answer. When a score listener is set, it
 * also lets the user pick a preset or type a custom score. setDataInfo decides visibility and
 * mode, rebuildItems turns a rate into a sorted list of ScoreItem rows, and PraxisScoreAdapter
 * draws each row by its state. Taps on an image and edits in the text field both travel through
 * the adapter's ItemClickListener to the handler set in onFinishInflate, which reports the score
 * and then updates row states in the shared items list. onFinishInflate must run before
 * setDataInfo, because rebuildItems uses the adapter it creates.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PraxisScoreBar extends LinearLayout {

    private RecyclerView recyclerView;
    /**
     * Kept from setDataInfo; the click handler reads its user id whenever a score listener is set.
     */
    private AnswerItem dataInfo;
    /**
     * Preset scores offered in every mode; rebuildItems adds one extra row only for a read-only
     * rate outside this set.
     */
    private int[] scoreValues = {0, 25, 50, 75, 100};
    private boolean fromVc;
    private PraxisScoreAdapter adapter;
    /**
     * The same list object is handed to the adapter, so updateSelection and toggleSelection change
     * row states in place and then only notify the adapter.
     */
    private List<ScoreItem> items;
    private ScoreListener scoreListener;
    private HashMap<String, Integer> scoreMap;

    /**
     * Rebuilds the rows for value, a rate in percent or -1 for none. Each preset row gets state 2
     * when it equals value and 0 otherwise, and is clickable only when expand is true. In
     * read-only mode an off-preset rate gets its own selected row: value 62 gives 0, 25, 50, 62,
     * 75, 100 with 62 marked. In edit mode no extra row is made; an empty edit row with state 1 is
     * appended instead.
     */
    private void rebuildItems(int value, boolean expand) {
        if (items == null) {
            items = new ArrayList<ScoreItem>();
        }
        // The list is reused, so the adapter and the selection methods keep sharing one object.
        items.clear();

        for (int i = 0; i < scoreValues.length; i++) {
            ScoreItem scoreItem = new ScoreItem();
            scoreItem.setValue(String.valueOf(scoreValues[i]));
            scoreItem.setSelected(expand);
            if (value == scoreValues[i]) {
                scoreItem.setState(2);
            } else {
                scoreItem.setState(0);
            }
            items.add(scoreItem);
        }
        if (!expand) {
            // -1 means no rate; the other checks mirror the presets, so a preset rate is only
            // marked and not added twice.
            if (value != -1
                    && value != 0
                    && 25 != value
                    && 50 != value
                    && 75 != value
                    && 100 != value) {
                ScoreItem scoreItem = new ScoreItem();
                scoreItem.setValue(String.valueOf(value));
                scoreItem.setSelected(expand);
                scoreItem.setState(2);
                items.add(scoreItem);
            }
        }

        if (items != null && !items.isEmpty()) {
            // Rows are sorted before the edit row is added, so the edit row, whose null value
            // would sort as 0, always stays last instead of moving to the front.
            Collections.sort(items, new ScoreComparator());
        }

        if (expand) {
            ScoreItem scoreItem = new ScoreItem();
            scoreItem.setState(1);
            items.add(scoreItem);
        }
        adapter.setItems(items);
    }

    /**
     * Compares rows by the integer in their value text. Empty or non-digit text counts as 0, and a
     * null row compares equal to anything.
     */
    private class ScoreComparator implements Comparator<ScoreItem> {
        @Override
        public int compare(ScoreItem lhs, ScoreItem rhs) {
            int v1;
            int v2;
            if (lhs != null && rhs != null) {
                String valueLeft = lhs.getValue();
                String valueRight = rhs.getValue();
                v1 = parseScore(valueLeft);
                v2 = parseScore(valueRight);
                if (v1 < v2) {
                    return -1;
                } else if (v1 > v2) {
                    return 1;
                }
            }

            return 0;
        }

        private int parseScore(String value) {
            if (!StringUtils.isEmpty(value) && Utility.isAllDigits(value)) {
                return Integer.valueOf(value);
            }
            return 0;
        }
    }

    /**
     * Binds ScoreItem rows to praxis_score_bar_item views, choosing the look by state: 0 is plain
     * text, 1 is an editable number field, and 2 is highlighted text and image. Image clicks and
     * text edits both go to one ItemClickListener, along with the view whose tag holds the row.
     */
    public class PraxisScoreAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private ItemClickListener itemClickListener;
        private List<ScoreItem> items;

        private LayoutInflater inflater;

        public PraxisScoreAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        private void bindItem(final ScoreViewHolder holder, final ScoreItem item) {
            int state = item.getState();
            // The percent sign is for display only; the stored value stays plain digits, so "25"
            // shows as "25%".
            String value = StringUtils.nullToEmpty(item.getValue()) + "%";
            // Holders are recycled, so selection and visibility are reset first; otherwise a row
            // could keep the highlight or edit field of the row it showed before.
            holder.image.setSelected(false);
            holder.valueText.setSelected(false);
            ViewUtil.show(holder.valueText);
            ViewUtil.hide(holder.editText);
            if (state == 0) {
                holder.valueText.setText(value);
            } else if (state == 1) {
                ViewUtil.hide(holder.valueText);
                ViewUtil.show(holder.editText);
                final String valueStr = item.getValue();
                if (holder.textWatcher != null) {
                    holder.editText.removeTextChangedListener(holder.textWatcher);
                }
                if (!StringUtils.isEmpty(valueStr)) {
                    holder.editText.setText(valueStr);
                } else {
                    holder.editText.setText("");
                }
                holder.editText.setTag(item);
                // Allows at most three units as counted by ByteLengthFilter, and asks for a
                // numeric keyboard.
                holder.editText.setFilters(new InputFilter[]{
                        new ByteLengthFilter(3)});
                holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The watcher from the previous bind is removed before the text is set, so only
                // the watcher for the current item stays attached.
                holder.textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // The typed text becomes the row's value at once. Because the edit field
                        // itself is passed on, the bar's handler sees an EditText and calls
                        // toggleSelection rather than updateSelection.
                        item.setValue(editable.toString());
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(holder.editText);
                        }
                    }
                };
                holder.editText.addTextChangedListener(holder.textWatcher);
            } else if (state == 2) {
                holder.valueText.setText(value);
                holder.valueText.setSelected(true);
                holder.image.setSelected(true);
            }

            // Only preset rows built in edit mode get a clickable image, and the tag lets the
            // click handler find the row. Other rows have their listener cleared, since a recycled
            // view may still carry one.
            if (state != 1 && item.isSelected()) {
                holder.image.setTag(item);
                holder.image.setEnabled(true);
                holder.image.setOnClickListener(this);

            } else {
                holder.image.setEnabled(false);
                holder.image.setOnClickListener(null);
            }
        }

        public ScoreViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.praxis_score_bar_item, parent, false);
            return new ScoreViewHolder(view);
        }

        public void setItemClickListener(ItemClickListener l) {
            itemClickListener = l;
        }

        public void bindHolder(final ScoreViewHolder holder, int position) {
            bindItem(holder, items.get(position));
        }

        /**
         * Stores the list by reference and redraws every row.
         */
        public void setItems(List<ScoreItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ScoreViewHolder) holder, position);
        }

        /**
         * Only taps on the score image are forwarded; bindItem makes the adapter that image's
         * click listener.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.score_img) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    /**
     * Receives the clicked image or the edited field; callers read the ScoreItem from the view's
     * tag.
     */
    public interface ItemClickListener {
        void onItemClick(View v);
    }

    public PraxisScoreBar(Context context) {
        super(context);
    }

    public PraxisScoreBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraxisScoreBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PraxisScoreBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Handles a tap on a preset image. The row whose value equals the tapped value, ignoring case,
     * becomes state 2 and every other preset row becomes 0. The edit row's value is emptied, and
     * the full redraw then clears the edit field's text too.
     */
    private synchronized void updateSelection(ScoreItem scoreItem) {
        for (int i = 0; i < items.size(); i++) {
            ScoreItem item = items.get(i);
            if (item.getState() == 1) {
                item.setValue("");
                continue;
            }
            String value = item.getValue();
            if (StringUtils.isSameIgnoreCase(value, scoreItem.getValue())) {
                item.setState(2);
            } else {
                item.setState(0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles text typed in the edit row. The edit row is skipped, and only rows whose state
     * changes are notified one by one, so the field being typed in is not rebound. Typing 50 marks
     * the 50 preset; typing 60 unmarks any marked preset and marks none.
     */
    private synchronized void toggleSelection(ScoreItem scoreItem) {
        for (int i = 0; i < items.size(); i++) {
            ScoreItem item = items.get(i);
            if (item.getState() == 1) {
                continue;
            }
            String value = item.getValue();
            if (StringUtils.isSameIgnoreCase(value, scoreItem.getValue())) {
                item.setState(2);
                adapter.notifyItemChanged(i);
            } else if (item.getState() == 2) {
                item.setState(0);
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) findViewById(R.id.praxis_score_list);

        if (fromVc) {
            findViewById(R.id.praxis_item).setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PraxisScoreAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // Only image and edit field tags are set to a ScoreItem, so a view without one is
                // ignored.
                Object o = v.getTag();
                if (o != null && o instanceof ScoreItem) {
                    ScoreItem scoreItem = (ScoreItem) o;
                    // The score is sent only when the answer has a user id. An empty value, such
                    // as a cleared edit field, is reported as -1.
                    if (scoreListener != null && !StringUtils.isEmpty(dataInfo.getUserId())) {
                        int score = -1;
                        if (!StringUtils.isEmpty(scoreItem.getValue())) {
                            score = Integer.valueOf(scoreItem.getValue());
                        }
                        scoreListener.onScoreChanged(dataInfo.getUserId(), score);
                    }
                    if (v instanceof EditText) {
                        toggleSelection(scoreItem);
                    } else {
                        updateSelection(scoreItem);
                    }
                }
            }
        });
    }

    /**
     * Shows the bar when a score listener is set, which selects edit mode, or when the answer is
     * flagged as correcting, which shows its rate read-only; otherwise the bar is hidden. The
     * listener must be set before this call to get edit mode. In read-only mode the rate is
     * multiplied and divided by 100 and then cast to int, so any fraction is dropped. A missing
     * rate gives -1, which marks no row.
     */
    public void setDataInfo(AnswerItem dataInfo) {
        if (scoreListener != null || (dataInfo != null && String.valueOf(Constants.EnableFlag.ENABLED).equals(dataInfo.getIsCorrecting()))) {
            setVisibility(VISIBLE);
            this.dataInfo = dataInfo;
            boolean expand = false;
            int rightRate = -1;
            if (scoreListener != null) {
                expand = true;
            }else {
                if (dataInfo.getRightRate() != null) {
                    rightRate = (int) (dataInfo.getRightRate() * 100 / 100);
                }
            }
            rebuildItems(rightRate, expand);
            return;
        }
        setVisibility(GONE);
    }

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
    }

    /**
     * Limits input by a count in which chars below 128 count 1 and any other char counts 2. The
     * existing text is counted first; if it already exceeds maxLength, the replacement returned is
     * that text up to, but not including, the char that overflowed. Otherwise as much of the new
     * input is kept as fits: with maxLength 3, existing "12" and input "34", the count reaches 4
     * at "4", so only "3" is accepted.
     */
    private class ByteLengthFilter implements InputFilter {
        private int maxLength;

        /**
         * ASCII字符最大为127
         */
        private int maxAsciiCode = 128;

        public ByteLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(
                CharSequence source,
                int start,
                int end,
                Spanned dest,
                int dstart,
                int dend) {
            int currLength = 0;

            int i = 0;
            // Each loop stops once the count passes maxLength, so i - 1 is then the number of
            // chars that fit.
            while (currLength <= this.maxLength && i < dest.length()) {
                if (dest.charAt(i) < maxAsciiCode) {
                    currLength++;
                } else {
                    currLength += 2; // 中国汉字编码占2个字节
                }
                i++;
            }

            if (currLength > this.maxLength) {
                return dest.subSequence(0, i - 1);
            } else {
                i = 0;
                while (currLength <= maxLength && i < source.length()) {
                    if (source.charAt(i) < maxAsciiCode) {
                        currLength++;
                    } else {
                        currLength += 2; // 中国汉字编码占2个字节
                    }
                    i++;
                }

                return source.subSequence(0, currLength > maxLength ? i - 1 : i);
            }
        }
    }

    /**
     * textWatcher holds the watcher added in bindItem so the next bind of this holder can remove
     * it.
     */
    private class ScoreViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView valueText;
        EditText editText;
        TextWatcher textWatcher;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.score_img);
            valueText = (TextView) itemView.findViewById(R.id.score_value);
            editText = (EditText) itemView.findViewById(R.id.score_edit_value);
        }
    }

    /**
     * selected marks a row whose image may be clicked. value holds the score digits, or null for a
     * fresh edit row.
     */
    public class ScoreItem {
        private String value;
        private boolean selected;
        // 0:正常显示；1：编辑状态；2：选中
        private int state;


        public void setState(int state) {
            this.state = state;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }

        public String getValue() {
            return value;
        }

        public int getState() {
            return state;
        }
    }

    /**
     * Receives the answer's user id and the chosen score, which is -1 when the edit field is
     * empty.
     */
    public interface ScoreListener {
        void onScoreChanged(String userId, int score);
    }

    /**
     * Must be set before setDataInfo, which reads it to choose edit mode.
     */
    public void setScoreListener(ScoreListener scoreListener) {
        this.scoreListener = scoreListener;
    }

    public void setScoreMap(HashMap<String, Integer> scoreMap) {
        this.scoreMap = scoreMap;
    }
}
