/*
 * A nested RecyclerView that lays out answer items in a VcGroupAnswerLayoutManager flow with 4 dp
 * spacing, each row drawn by a VcPraxisAnswerView. setAnswers stores the list and its source and
 * sets the layout manager's selected position from the first active challenger team answer. Clicks
 * on a row's open or evaluate buttons become action codes chosen by whether the answer belongs to
 * a team. A tap on the row of an answer that is not a team answer sends the detail action.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.AnswerStat;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.view.NestedRecyclerView;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.SpacingItemDecoration;
import cn.soldalix.groups.utils.KeyboardUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class VcPraxisAnswerGroup extends NestedRecyclerView
        implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private PraxisAnswerAdapter adapter;
    /**
     * Read only when a row binds, so call refresh() after setShowAnswer for rows already on screen
     * to change.
     */
    private boolean showAnswer;
    private String answerSource;
    private List<AnswerStat.AnswerItem> answers;
    AnswerActionListener listener;
    private VcGroupAnswerLayoutManager layoutManager;

    public VcPraxisAnswerGroup(Context context) {
        this(context, null);
    }

    public VcPraxisAnswerGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VcPraxisAnswerGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        layoutManager = new VcGroupAnswerLayoutManager();
        setLayoutManager(layoutManager);
        int space = KeyboardUtils.dpToPx(getContext(), 4.0F);
        addItemDecoration(new SpacingItemDecoration(space));
        adapter = new PraxisAnswerAdapter();
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);
        setAdapter(adapter);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void setAnswers(final List<AnswerStat.AnswerItem> answers, String source) {
        answerSource = source;
        this.answers = answers;
        if (adapter != null) {
            // Only the first answer that is a team answer with an active challengerTeam counts;
            // later matches are ignored.
            if (Utility.isNotEmpty(answers)) {
                // 找到第一个对战答案，设置布局管理器的选中position
                for (AnswerStat.AnswerItem answer : answers) {
                    if(answer.isTeam() && Constants.SyncState.ACTIVE.equals(answer.challengerTeam)) {

                        List<AnswerStat.AnswerItem> children = answer.getChildren();
                        // The position is the child count plus one, whatever the team answer's own
                        // index; a team answer with 2 children gives position 3, and null children
                        // give 1.
                        int mainAnsLength = (children != null ? children.size() + 1 : 1);
                        // The position is only ever set here, never reset to -1, so it keeps an
                        // earlier value when no answer in a later list matches.
                        layoutManager.setSelectedPosition(mainAnsLength);
                        break;
                    }
                }
            }
            adapter.setNewData(answers);
        }
    }

    public void setShowAnswer(boolean show) {
        showAnswer = show;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (listener != null) {
            int id = view.getId();
            AnswerStat.AnswerItem answerItem = this.adapter.getItem(position);
            boolean isTeamAnswer = answerItem.isTeam();
            // -1 is passed on only for a child view other than the two ids registered in bindItem.
            int operation = -1;
            if (R.id.open_btn == id) {
                operation = isTeamAnswer ? AnswerActionListener.ACTION_FOLD_OPEN_TEAM_ANSWER : AnswerActionListener.ACTION_FOLD_OPEN_ANSWER;
            } else if (R.id.evaluate_btn == id) {
                operation = isTeamAnswer ? AnswerActionListener.ACTION_TEAM_EVALUATE : AnswerActionListener.ACTION_EVALUATE;
            }
            listener.onAnswerAction(operation, answerItem);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        AnswerStat.AnswerItem answerItem = this.adapter.getItem(position);
        // Taps on team answers are ignored, and so are all taps while no listener is set.
        if(!answerItem.isTeam() && listener != null){
            listener.onAnswerAction(AnswerActionListener.ACTION_TEAM_DIALOG_DETAIL, answerItem);
        }
    }

    public void setEventListener(AnswerActionListener listener) {
        this.listener = listener;
    }

    /**
     * Action codes passed as operation; the listener tells open from evaluate and team from single
     * answers by these values.
     */
    public interface AnswerActionListener {
        int ACTION_FOLD_OPEN_ANSWER = 2;
        int ACTION_FOLD_OPEN_TEAM_ANSWER = 3;
        int ACTION_TEAM_EVALUATE = 1;
        int ACTION_TEAM_DIALOG_DETAIL = 4;
        int ACTION_EVALUATE = 0;

        void onAnswerAction(final int operation, final AnswerStat.AnswerItem answer);

    }

    public class PraxisAnswerAdapter extends BaseQuickAdapter<AnswerStat.AnswerItem, BaseRVHolderWrapper> {

        public PraxisAnswerAdapter() {
            super(R.layout.item_vc_lib_praxis_answer);
        }

        @Override
        protected void convert(BaseRVHolderWrapper baseViewHolder, AnswerStat.AnswerItem item) {
            bindItem(baseViewHolder, item);
        }

        protected void bindItem(BaseRVHolderWrapper holder, final AnswerStat.AnswerItem answer) {
            VcPraxisAnswerView answerView = (VcPraxisAnswerView) holder.getView(R.id.answer_view);
            // The current showAnswer and answerSource are passed on each bind, so a change appears
            // as rows rebind.
            answerView.bindAnswer(answer, showAnswer, answerSource);
            // Registering these ids sends their clicks to onItemChildClick instead of onItemClick.
            holder.addOnClickListener(R.id.open_btn);
            holder.addOnClickListener(R.id.evaluate_btn);
        }
    }
}
