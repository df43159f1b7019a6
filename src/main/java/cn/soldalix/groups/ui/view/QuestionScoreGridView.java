/*
 * Shows a grid of score cells numbered 1 to N for a rating question, where N is the start value of
 * the question's first option, and highlights one chosen score. showQuestion and setData only
 * display a preset score. setQuestionInfo also registers this view as its own item click handler
 * when a listener was set beforehand, and takes the preset score from cacheData or from the option
 * content. A tap reports the question id, the first option's id and the 1-based score, then
 * redraws with that cell highlighted. The adapter is rebuilt on each bind, so the highlight lasts
 * only until the next bind.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.ExtendGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionScoreGridView extends ExtendGridView implements AdapterView.OnItemClickListener{

    /**
     * Earlier answers keyed by question id; the first option's content holds the chosen score as
     * text. It is read only by setQuestionInfo when a listener is present, so set it before that
     * call.
     */
    private HashMap<Long, ArrayList<QuestionInfo.QuestionOption>> cacheData;

    public void setCacheData(HashMap<Long, ArrayList<QuestionInfo.QuestionOption>> cacheData) {
        this.cacheData = cacheData;
    }
    /**
     * Receives the question id and first option id captured at bind time, together with the tapped
     * score.
     */
    public interface ScoreSelectListener {
        void onScoreSelected(Long questionId, Long optionId, int score);
    }
    private ScoreAdapter adapter;



    public QuestionScoreGridView(Context context) {
        super(context);
    }

    public QuestionScoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionScoreGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public QuestionScoreGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Example: a first option with start value 5 and selectScore 3 give cells 1 to 5 with cell 3
     * highlighted. A selectScore of 0 or below leaves the default 0, which matches no cell. No
     * click handler is registered here.
     */
    public void showQuestion(QuestionInfo.QuestionItem item, int selectScore) {
        setInScrollContainer(true);
        if (item == null) {
            setVisibility(View.GONE);
        } else {
            questionId = item.getId();
            List<QuestionInfo.QuestionOption> options = item.getOptions();
            if (options == null || options.isEmpty()) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                QuestionInfo.QuestionOption option = options.get(0);
                optionId = option.getId();
                int score = option.getStartValue();

                adapter = new ScoreAdapter(score,getContext());
                if ( selectScore> 0){
                    adapter.setSelectedPosition( selectScore);
                }
                setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /** showQuestion with the chosen score as text; text that is not a whole number selects nothing. */
    public void setData(QuestionInfo.QuestionItem item, String selectScore) {
        int score = 0;
        if (!cn.soldalix.groups.utils.StringUtils.isEmpty(selectScore)) {
            try {
                score = Integer.parseInt(selectScore.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        showQuestion(item, score);
    }

    public void setListener(ScoreSelectListener listener) {
        this.listener = listener;
    }
    private ScoreSelectListener listener;
    private Long questionId;
    private Long optionId;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null){
            // Positions are 0-based and scores 1-based, so position 2 reports score 3. While no
            // listener is set nothing happens, not even the highlight.
            int score = position + 1;
            listener.onScoreSelected(questionId, optionId, score);
            if (adapter != null){
                adapter.setSelectedPosition(score);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class ScoreAdapter extends BaseAdapter {

        private int count;
        private LayoutInflater inflater;
        /**
         * Holds the selected score rather than a list position; 0 selects nothing.
         */
        private int selectedPosition;

        public ScoreAdapter(int count, Context context) {
            this.count = count;
            inflater =LayoutInflater.from(context);

        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ScoreViewHolder holder = null;
            if (view == null){
                view = inflater.inflate(R.layout.score_item, parent, false);
                holder = new ScoreViewHolder();
                holder.scoreText = (TextView)view.findViewById(R.id.score_text);
                holder.icon = (ImageView)view.findViewById(R.id.icon);
                view.setTag(holder);
            }else {
                holder = (ScoreViewHolder) view.getTag();
            }
            // Each cell is styled from scratch, since a reused convertView may carry another
            // cell's highlight.
            int score = position + 1;
            holder.scoreText.setText(String.valueOf(score));
            if ( score  != selectedPosition){
                holder.scoreText.setTextColor(getResources().getColor(R.color.rating_childs_bar_item_text));
            }else {
                holder.scoreText.setTextColor(getResources().getColor(R.color.rating_childs_bar_item_text_pressed));
            }
            holder.icon.setBackgroundResource(score  ==selectedPosition? R.drawable.bg_rating_childs_bar_item_pressed : R.drawable.bg_rating_childs_bar_item);
            return view;
        }

        private class ScoreViewHolder {
            TextView scoreText;
            ImageView icon;
        }
    }

    /**
     * Unlike showQuestion, this binds the tap handler when a listener is already set. In that case
     * the preset score comes only from the cached answer; without a listener it comes from the
     * first option's content.
     */
    public void setQuestionInfo(QuestionInfo.QuestionItem item) {
        setInScrollContainer(true);
        if (item == null) {
            setVisibility(View.GONE);
        } else {
            questionId = item.getId();
            List<QuestionInfo.QuestionOption> options = item.getOptions();
            if (options == null || options.isEmpty()) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                QuestionInfo.QuestionOption option = options.get(0);
                optionId = option.getId();
                String content =null;
                int score = option.getStartValue();
                adapter = new ScoreAdapter(score,getContext());
                if (listener !=null){
                    setOnItemClickListener(this);
                    if(cacheData !=null && cacheData.containsKey(questionId)){
                        ArrayList<QuestionInfo.QuestionOption> optionArrayList = cacheData.get(questionId);
                        if (optionArrayList != null && !optionArrayList.isEmpty()) {
                            content = optionArrayList.get(0).getContent();
                        }
                    }
                }else {
                    content = option.getContent();
                }
                if(!StringUtils.isEmpty(content)){
                    // The content is parsed as an integer and used as the highlighted score; for
                    // example, "4" highlights cell 4.
                    int selectScore =Integer.parseInt(content);
                    adapter.setSelectedPosition(selectScore);
                }
                setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
