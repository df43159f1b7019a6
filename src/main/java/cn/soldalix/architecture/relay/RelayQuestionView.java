/*
 * RecyclerView that lists a question item's options and tracks which ones are picked. Taps go to
 * onItemClick, which toggles the tapped option in selectedOptions and, in single mode, clears any
 * other pick first. Each tap redraws every row, and the inner adapter marks a row selected when
 * its option is in selectedOptions. setData swaps the option list without touching the selection.
 */
package cn.soldalix.architecture.relay;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.DividerItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class RelayQuestionView extends RecyclerView implements BaseQuickAdapter.OnItemClickListener {
    private RelayQuestionAdapter adapter;
    private boolean multiSelect = false;
    /**
     * Shared with the inner adapter; contains and remove use the option's equals.
     */
    public List<QuestionInfo.QuestionOption> selectedOptions = new ArrayList<>();

    public RelayQuestionView(Context context) {
        this(context, null);
    }

    public RelayQuestionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelayQuestionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        adapter = new RelayQuestionAdapter();
        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new DividerItemDecoration(getContext(), 1));
        adapter.setOnItemClickListener(this);
        setAdapter(adapter);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public List<QuestionInfo.QuestionOption> getSelectOptions() {
        return selectedOptions;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        QuestionInfo.QuestionOption option = this.adapter.getItem(position);
        // Tapping a picked option un-picks it in either mode.
        if (selectedOptions.contains(option)) {
            selectedOptions.remove(option);
        } else {
            if (!multiSelect) {
                // In single mode at most one option stays picked.
                selectedOptions.clear();
            }
            selectedOptions.add(option);
        }

        // Redraws all rows because in single mode the previous pick's row changes too.
        this.adapter.notifyDataSetChanged();
    }

    public void setData(QuestionInfo.QuestionItem item){
        // selectedOptions is not cleared, so picks from earlier data stay in the list.
        adapter.setNewData(item.getOptions());
    }

    /**
     * Non-static so convertOption can read the view's selectedOptions.
     */
    public class RelayQuestionAdapter extends BaseQuickAdapter<QuestionInfo.QuestionOption,BaseRVHolderWrapper >{

        public RelayQuestionAdapter() {
            super(R.layout.relay_question_item);
        }

        @Override
        protected void convert(BaseRVHolderWrapper base, QuestionInfo.QuestionOption option) {
            convertOption(base,option);
        }

        protected void convertOption(BaseRVHolderWrapper holder, QuestionInfo.QuestionOption option) {

            holder.setText(R.id.tv, option.getContent());
            // The tv view's selected state follows membership in selectedOptions.
            holder.getView(R.id.tv).setSelected(selectedOptions.contains(option));
        }
    }
}
