/*
 * Abstract base for a list grouped under section headers, drawn by a WithSectionAdatper built from
 * the item and section layouts. onViewCreated attaches the adapter with a vertical
 * LinearLayoutManager and registers the fragment as its bind listener and item click handler. The
 * adapter calls bindHeader for section rows and bindItem for content rows, both empty until a
 * subclass fills them. The empty view is not installed here; a subclass calls showEmptyView when
 * it wants one.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.WithSectionAdatper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * 有版块的adapter.
 *
 * bindHeader(BaseRVHolderWrapper baseRVHolderWrapper, SectionWrapper item):
 * 绑定版块.
 * bindItem(BaseRVHolderWrapper baseRVHolderWrapper, SectionWrapper item):
 * 绑定内容.
 */


@FragmentName("WithSectionAdapterFragment")
public abstract class WithSectionFragment<T extends SectionEntity> extends BaseRecyclerViewFragment implements WithSectionAdatper.SectionBindListener,
        BaseQuickAdapter.OnItemClickListener {

    /**
     * Created once by getAdapter, which also sets mAdapter; null before that.
     */
    protected WithSectionAdatper adapter;
    /** The same adapter as {@link #adapter}. */
    protected WithSectionAdatper mAdapter;

    protected abstract int getItemLayout();

    @Override
    public void bindHeader(BaseRVHolderWrapper baseRVHolderWrapper, SectionWrapper item) {
    }

    protected int getSectionLayout() {
        return R.layout.list_section_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper baseRVHolderWrapper, SectionWrapper item) {

    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        return llm;
    }

    public WithSectionAdatper<T> getAdapter(){
        if (adapter == null){
            // Raw type with null data, so the list has no rows until a subclass supplies them.
            adapter = new WithSectionAdatper(getItemLayout(), getSectionLayout(), null);
            mAdapter = adapter;
        }
        return adapter;
    }

    protected void showEmptyView() {
        if (adapter != null) {
            adapter.setEmptyView(R.layout.list_empty_view, recyclerView);
        }
    }

    protected void hideEmptyView() {
        // Needs showEmptyView to have run first, and that layout must contain the id empty_view.
        View emptyView = adapter.getEmptyView().findViewById(R.id.empty_view);
        ViewUtil.hide(emptyView);
    }

    // === 以下控制触摸行为. ===

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    // === 控制行为结束. ===

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a recreated view the existing adapter and its rows are reused.
        adapter = getAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(createLayoutManager());
        if (adapter != null) {
            adapter.setListener(this);
            adapter.setOnItemClickListener(this);
        }
    }
}
