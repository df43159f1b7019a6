/*
 * Binds each homework answer to a list row whose input control depends on the score type set
 * through setScoreType. Type "0" shows a numeric edit box, "2" shows a five-star rating bar, and
 * any other value, null included, shows a read-only option text with an arrow. Rows are recycled
 * through a view holder. In edit mode the answer is stored as the edit box's tag, and a text
 * watcher writes the typed text back into that answer's score, so edits change the list data
 * directly. Changing the score type makes every visible row bind again.
 */
package cn.soldalix.architecture.score.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.HomeworkSubmit;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * 评分输入Adapter
 */
public class ScoreEditAdapter extends GenericListAdapter<HomeworkSubmit.HomeworkAnswer> {

    /**
     * Compared against "0" and "2" in createItemView; null or any other value selects the
     * option-text layout.
     */
    private String scoreType;


    /**
     * A single filter instance is shared by every edit box, created lazily when the first row view
     * is inflated.
     */
    private Utility.ByteLengthFilter scoreFilter;

    /**
     * 构造器
     *
     * @param context 上下文
     */
    public ScoreEditAdapter(Context context) {
        super(context);
    }

    class ScoreViewHolder {
        TextView keyView;
        TextView valueView;
        EditText editView;
        TextView gradeView;
        ImageView arrowView;
        RatingBar ratingBar;
    }

    /**
     * Returns a new array one element longer than the original, with the existing filters copied
     * in order and the new filter last; for example, two filters give three. A null original gives
     * a one-element array, so filters already set on the view are kept.
     */
    private InputFilter[] appendFilter(InputFilter[] originalFilters,
                                       InputFilter newFilter) {
        InputFilter[] destFilters = new InputFilter[originalFilters == null ? 1 : originalFilters.length + 1];
        if ((originalFilters != null) && (originalFilters.length > 0)) {
            System.arraycopy(originalFilters, 0, destFilters, 0, originalFilters.length);
        }
        destFilters[destFilters.length - 1] = newFilter;
        return destFilters;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        ScoreViewHolder holder;
        if (convertView == null) {
            holder = new ScoreViewHolder();

            convertView = getInflater().inflate(R.layout.pref_item_score_edit, parent, false);
            holder.keyView = (TextView) convertView.findViewById(R.id.key);
            holder.valueView = (TextView) convertView.findViewById(R.id.value);
            holder.editView = (EditText) convertView.findViewById(R.id.edit);
            holder.editView.setHint(getContext2().getString(R.string.grade_input_hint));
            holder.editView.setInputType(InputType.TYPE_CLASS_NUMBER);
            holder.gradeView = (TextView) convertView.findViewById(R.id.grade);
            if (scoreFilter == null) {
                scoreFilter = new Utility.ByteLengthFilter(getContext2());
            }
            holder.editView.setFilters(appendFilter(holder.editView.getFilters(), scoreFilter));
            // The limit and message are applied to the shared filter each time a row view is
            // created, so every edit box sees the same settings.
            scoreFilter.setMaxWidth(4);
            scoreFilter.setOverLimitMessage(null);

            // The watcher is attached only when a view is first inflated, not on every bind, so
            // recycled rows never collect extra watchers.
            holder.editView.addTextChangedListener(new ScoreTextWatcher(holder.editView));
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            holder.ratingBar.setNumStars(5);
            convertView.setTag(holder);
        } else {
            holder = (ScoreViewHolder) convertView.getTag();
        }

        HomeworkSubmit.HomeworkAnswer answer = getItem(position);
        holder.keyView.setText(StringUtils.nullToEmpty(answer.getUserName()));
        // The grade label is shown only when the answer has a non-empty extension; otherwise it is
        // removed from the layout.
        if (StringUtils.isEmpty(answer.getExtension())) {
            holder.gradeView.setVisibility(View.GONE);
        } else {
            holder.gradeView.setVisibility(View.VISIBLE);
            holder.gradeView.setText(StringUtils.nullToEmpty(answer.getExtension()));
        }

        if ("0".equals(getScoreType())) {
            holder.valueView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);

            String score = answer.getScore();
            String strScore = score == null ? "" : String.valueOf(score);
            // The tag is set before setText because setText fires the watcher; with the new answer
            // already tagged, the watcher writes to the answer now bound rather than to the one a
            // recycled row showed before.
            holder.editView.setTag(answer);
            holder.editView.setText(strScore);
            holder.editView.setVisibility(View.VISIBLE);
        } else if ("2".equals(getScoreType())) {
            holder.valueView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);
            holder.editView.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.VISIBLE);
            String score = answer.getScore() == null ? "" : answer.getScore();
            // A blank score leaves -1, which is passed to NumberUtils.limit along with the star
            // count.
            float scoreF = -1;
            if (StringUtils.isNotBlank(score)) {
                // A non-numeric score throws NumberFormatException here; a value such as "3.7"
                // becomes 3 after the int cast below.
                scoreF = Float.valueOf(score);
            }
            int numStars = holder.ratingBar.getNumStars();
            numStars = NumberUtils.limit(numStars, (int) scoreF);
            holder.ratingBar.setRating(numStars);
        }else {
            holder.valueView.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.editView.setVisibility(View.GONE);
            String option = answer.getOptionValue();
            holder.valueView.setText(StringUtils.nullToEmpty(option));
            // The option text is drawn in the warning color when the answer's value equals the
            // DISABLED flag as a string, and in the normal color otherwise.
            if (String.valueOf(Constants.EnableFlag.DISABLED).equals(answer.getValue())) {
                holder.valueView.setTextColor(getContext2().getResources().getColor(R.color.text_warn));
            } else {
                holder.valueView.setTextColor(getContext2().getResources().getColor(R.color.pref_item_value_normal));
            }
        }
        return convertView;
    }

    /**
     * 获取分数类型
     *
     * @return 分数类型
     */
    public String getScoreType() {
        return scoreType;
    }

    /**
     * 设置分数类型
     *
     * @param scoreType 分数类型
     */
    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
        // Every visible row is rebound so the new type's controls take effect straight away.
        notifyDataSetChanged();
    }

    private class ScoreTextWatcher extends SimpleTextWatcher {

        private EditText editText;

        public ScoreTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The tag is null when the row has never been bound in edit mode; the watcher then
            // writes nothing.
            HomeworkSubmit.HomeworkAnswer answer = (HomeworkSubmit.HomeworkAnswer) editText.getTag();
            if (answer != null) {
                if ((s.length() >= 0) && !StringUtils.isEmpty(s.toString())) {
                    // Non-empty text is stored as it stands, while empty text clears the score to
                    // null instead of storing an empty string.
                    answer.setScore(s.toString());
                } else {
                    answer.setScore((String) null);
                }
            }
        }
    }

}
