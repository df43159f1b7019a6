/*
 * Abstract base for a list screen whose rows are either section headers or content items, both
 * drawn by one RVSectionAndContentAdapter. The adapter is created lazily from the content and
 * section layouts. onViewCreated then attaches it with a vertical LinearLayoutManager, registers
 * the fragment for row binding and item clicks, and installs the empty view. The adapter hands
 * each row back as an Object, which is cast to T and sent to onBindSection or onBindContent, both
 * empty by default. Between onStart and onStop a screen can receive app EventBus events, and
 * loadCache runs once the activity is created.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.EventBus;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 多布局[版块+内容]子类需要实现的方法.
 *
 * onBindSection(BaseRVHolderWrapper baseRVHolderWrapper, T item):
 * 绑定版块.
 * onBindContent(BaseRVHolderWrapper baseRVHolderWrapper, T item):
 * 绑定内容.
 *
 * **/

@FragmentName("RVSectionAndContentFragment")
public abstract class SectionAndContentFragment<T extends MultiItemEntity> extends BaseRecyclerViewFragment implements RVSectionAndContentAdapter.SectionItemListener,
        BaseQuickAdapter.OnItemClickListener {

    /**
     * Null until getAdapter first runs; after that the same instance is reused, also when the view
     * is recreated.
     */
    protected RVSectionAndContentAdapter<T> adapter;

    protected abstract int getItemLayout();

    public void onBindContent(BaseRVHolderWrapper baseRVHolderWrapper, T item) {

    }

    // 回调以Object传入, 转为T后分发.
    @Override
    public void bindSection(BaseRVHolderWrapper baseRVHolderWrapper, Object item) {
        // The cast is unchecked, so an item of another type fails only where an override uses it
        // as T.
        onBindSection(baseRVHolderWrapper, (T) item);
    }

    protected int getSectionLayout() {
        return R.layout.list_section_item;
    }

    public void onBindSection(BaseRVHolderWrapper baseRVHolderWrapper, T item) {

    }

    @Override
    public void bindContent(BaseRVHolderWrapper baseRVHolderWrapper, Object item) {
        onBindContent(baseRVHolderWrapper, (T) item);
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        return llm;
    }

    public RVSectionAndContentAdapter<T> getAdapter(){
        if (adapter == null){
            // Raw constructor with null data, so the adapter has no rows until a subclass supplies
            // them.
            adapter = new RVSectionAndContentAdapter(getItemLayout(), getSectionLayout(), null);
        }
        return adapter;
    }

    public void showEmptyView() {
        if (adapter != null) {
            // The adapter shows this layout in place of the rows while it holds none.
            adapter.setEmptyView(R.layout.list_empty_view, recyclerView);
        }
    }

    // === 以下控制触摸行为. ===

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    // === 控制行为结束. ===

    /** The app event bus subscription while the screen is started (only when useEventBus). */
    private Disposable eventSubscription;

    /** Whether the screen receives the app's EventBus events (in onEvent) while started; off by default. */
    protected boolean useEventBus() {
        return false;
    }

    /** An event posted on the app EventBus while the screen is started (useEventBus screens only). */
    protected void onEvent(Object event) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check keeps a second onStart without an onStop in between from subscribing
        // twice.
        if (useEventBus() && eventSubscription == null) {
            eventSubscription = EventBus.getDefault().subscribe(Object.class, new Consumer<Object>() {
                @Override
                public void accept(Object event) {
                    onEvent(event);
                }
            });
        }
    }

    @Override
    public void onStop() {
        // Disposed before super.onStop so no event reaches a stopped screen; clearing the field
        // lets the next onStart subscribe again.
        if (eventSubscription != null) {
            eventSubscription.dispose();
            eventSubscription = null;
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a recreated view this returns the existing adapter, so its rows are kept.
        adapter = getAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(createLayoutManager());
        if (adapter != null) {
            adapter.setListener(this);
            adapter.setOnItemClickListener(this);
            showEmptyView();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the adapter is already attached when cached rows are shown.
        loadCache();
    }

    /**
     * Shows what an earlier request stored (see readCache) before a new request answers; the
     * screens that keep a cache override this.
     */
    protected void loadCache() {
    }
}
