/*
 * Lets the user reorder the selected entry items by long-press drag and returns them, together
 * with the unchanged questions, as JSON extras. onCreate parses the items and lifts out any item
 * whose relatedId is -1 so it cannot be moved. onActivityCreated attaches the drag helper and
 * shows the rest, and onMove keeps items in the dragged order. onLeftButtonClick puts the lifted
 * item back at the end and finishes, using the same extra keys that createIntent writes.
 */
package cn.soldalix.architecture.publishentry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 排序
 */
@FragmentName("SortMessageFragment")
public class SortMessageFragment extends SimpleListFragment<MetaData> {

    //排序的数据
    private List<MetaData> items;

    /**
     * Parsed from the arguments and returned as they are; this screen never edits them.
     */
    private List<QuestionInfo.QuestionItem> questions;

    //其他
    public MetaData otherOption;

    ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        /**
         * 判断viewHolder是否可以拖动
         */
        @Override
        public boolean isLongPressDragEnabled() {
            //返回true是否可以拖动
            return true;
        }

        /**
         * 设置拖动和滑动的方向
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 拖拽标志位
            int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // 滑动标志位
            int swipeFlag = 0;
            // Vertical drag only; a swipe flag of 0 disables swiping, so onSwiped is not reached.
            return makeMovementFlags(dragFlag, swipeFlag);
        }

        /**
         * 设置ItemView的拖动和滑动监听
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Adapter positions count the header views. A move is refused when the dragged row is
            // at position 1 or the target lies in the header area; with a single header, position
            // 1 is items index 0, so that row stays fixed.
            if (viewHolder.getAdapterPosition()==1 || target.getAdapterPosition() < adapter.getHeaderLayoutCount()) return false;
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // Swapping the two entries keeps items in the displayed order: with one header,
            // dragging from position 3 onto 2 swaps items 2 and 1.
            Collections.swap(items, viewHolder.getAdapterPosition() - adapter.getHeaderLayoutCount(), target.getAdapterPosition() - adapter.getHeaderLayoutCount());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        /**
         * 任意位置都可放下
         */
        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            return true;
        }
    };

    public static final Intent createIntent(Context context, List<MetaData> metaDatas, List<QuestionInfo.QuestionItem> questions) {
        Intent intent = createActivityIntent(context, SortMessageFragment.class);
        Gson gson = GsonUtil.getGson();
        // Null lists add no extra, while empty ones are still written as JSON arrays.
        if (metaDatas != null) {
            intent.putExtra("bunkey_meta_datas", gson.toJson(metaDatas));
        }
        if (questions != null) {
            intent.putExtra("bunkey_questions", gson.toJson(questions));
        }

        return intent;
    }

    @Override
    protected void onLeftButtonClick(View view, int position) {
        super.onLeftButtonClick(view, position);
        Intent intent = new Intent();
        Gson gson = GsonUtil.getGson();
        if (questions != null) {
            intent.putExtra("bunkey_questions", gson.toJson(questions));
        }
        if (items != null) {
            // The lifted item goes back last, whatever its place was before sorting.
            if (otherOption != null) {
                items.add(otherOption);
            }
            intent.putExtra("bunkey_meta_datas", gson.toJson(items));
        }

        setResultAndFinish(intent);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, MetaData item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.getKey());
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_move;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new ItemTouchHelper(dragCallback).attachToRecyclerView(recyclerView);
        // Shows items without the relatedId -1 entry; a blank argument leaves items null.
        getAdapter().setNewData(items);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String metaDataStr = bundle.getString("bunkey_meta_datas");
        if (StringUtils.isNotBlank(metaDataStr)) {
            items = Utility.parseJsonList(metaDataStr, MetaData.class);
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                MetaData metaData = (MetaData) iterator.next();
                // Every match is removed from the list, but only the last one is kept in
                // otherOption.
                if (metaData.getRelatedId() == -1) {
                    otherOption = metaData;
                    iterator.remove();
                }
            }
        }

        String questionStr = bundle.getString("bunkey_questions");
        if (StringUtils.isNotBlank(questionStr)) {
            questions = Utility.parseJsonList(questionStr, QuestionInfo.QuestionItem.class);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // The hint header that the header checks in onMove account for.
        addHeader(R.layout.header_publish_enter_select_message_hint);
        setTitleRes(R.string.sort_message_title);
    }
}
