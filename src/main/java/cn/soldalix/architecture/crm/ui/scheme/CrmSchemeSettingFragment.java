/*
 * Shows a group's product schemes as one flat list built from server prototypes. Each type gets a
 * section header (layout 1), a row holding a nested draggable list of that type's children (layout
 * 2) and an add row (layout 3); when there are no prototypes, a single empty row (layout 4) is
 * shown instead. A cached response is shown first, and then syncProducts requests fresh data,
 * whose reply 3877 rebuilds the list through showScheme. The sort button enters edit mode, which
 * removes the add rows into hiddenItems and makes the nested lists draggable. The confirm button
 * submits the children's new order numbers, and reply 3878 leaves edit mode and syncs again. While
 * in edit mode, the back button leaves edit mode instead of navigating.
 */
package cn.soldalix.architecture.crm.ui.scheme;

import cn.soldalix.groups.logic.content.ProviderUris;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.soldalix.architecture.crm.product.ProductSchemeEditFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CrmRequestService;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.SchemeResp;
import cn.soldalix.groups.logic.transport.data.SchemeSubmitRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@FragmentName("CrmSchemeSettingFragment")
public class CrmSchemeSettingFragment extends BaseRecyclerViewFragment implements BackPressHandler {

    /**
     * Read from the arguments in onCreate; used for the cache key, the group lookup and the editor
     * intents.
     */
    private String groupNumber;

    private MultiItemAdapter adapter;

    private boolean editMode;
    /**
     * showScheme creates and refills this list and hands it to the adapter, and setEditMode edits
     * it in place and then notifies the adapter, so the adapter and this field must refer to the
     * same list.
     */
    private List<SchemeResp.SchemeItem> items;
    /**
     * Add rows taken out in edit mode, keyed by section type, so setEditMode can put each one back
     * after its section's list row.
     */
    private Map<String, SchemeResp.SchemeItem> hiddenItems;
    private Button rightButton;
    private ImageButton rightImageButton;

    /**
     * Numbers the children of every type-2 row from 1, in the current order of that row's children
     * list, which is the list given to its ItemDragAdapter. Example: type A with [x, y] and type B
     * with [z] gives (A,1,x), (A,2,y), (B,1,z). It returns null when there are no items or no
     * section has children.
     */
    private List<SchemeResp.SchemeItem> buildSubmitList() {
        // 遍历item, 将每组的位序保存下来
        if(Utility.isEmpty((Collection<?>)items)) {
            return null;
        }

        List<SchemeResp.SchemeItem> submitItems = null;
        for(SchemeResp.SchemeItem section: items) {
            if(Utility.isEmpty((Collection<?>)section.children) || section.itemLayoutType != 2) {
                continue;
            }
            String type = section.type;
            int sort = 1;
            for(SchemeResp.SchemeItem item : section.children) {
                SchemeResp.SchemeItem newItem = new SchemeResp.SchemeItem();
                newItem.type = type;
                newItem.sort = sort++;
                newItem.id = item.id;
                if(submitItems == null) {
                    submitItems = new ArrayList<>();
                }
                submitItems.add(newItem);
            }
        }
        return submitItems;
    }

    @Override
    public boolean handleBackPressed() {
        if (ViewUtil.isVisible(rightImageButton)) {
            ViewUtil.show(rightButton);
            ViewUtil.hide(rightImageButton);
            editMode = false;
            setEditMode(editMode);
            return true;
        }
        return false;
    }

    /**
     * Lists one section's children. It keeps its ItemTouchHelper so the helper can later be
     * detached from a recycled row and used again to turn dragging on.
     */
    public class ItemDragAdapter extends BaseItemDraggableAdapter<SchemeResp.SchemeItem, BaseViewHolder> {

        private ItemTouchHelper dragHelper;

        public ItemDragAdapter(List data) {
            super(R.layout.pref_item_a, data);
        }

        public ItemTouchHelper getDragHelper() {
            return dragHelper;
        }

        public void setDragHelper(ItemTouchHelper dragHelper) {
            this.dragHelper = dragHelper;
        }

        @Override
        protected void convert(BaseViewHolder helper, SchemeResp.SchemeItem item) {
            helper.setText(R.id.key, StringUtils.nullToEmpty(item.title));
            // Joins the category names with "/" and drops the trailing slash, e.g. [A, B] gives
            // "A/B/" and then "A/B". A single empty name gives "/", whose length of 1 is not
            // trimmed.
            StringBuilder categoryRelations = new StringBuilder();
            List<CategoryResp.Category> categories = item.categoryRelations;
            if(categories != null) {
                for(CategoryResp.Category category: categories) {
                    categoryRelations.append(category.getCategoryName()).append("/");
                }
            }
            if(categoryRelations.length() > 1) {
                categoryRelations.deleteCharAt(categoryRelations.length() - 1);
            }
            // While dragging is on, the category text is hidden and the arrow becomes a drag
            // handle.
            helper.setText(R.id.value, isItemDraggable() ? "" : categoryRelations.toString());
            helper.setImageResource(R.id.arrow, isItemDraggable() ? R.drawable.ic_drag : R.drawable.ic_right_arrow);
        }

    }

    public class MultiItemAdapter extends BaseMultiItemQuickAdapter<SchemeResp.SchemeItem, BaseViewHolder> {

        public MultiItemAdapter(List<SchemeResp.SchemeItem> data) {
            super(data);

            // These view-type numbers are the same values that showScheme writes into
            // itemLayoutType.
            addItemType(1, R.layout.list_section_item_with_text);
            addItemType(2, R.layout.list_item_with_recyclerview);
            addItemType(3, R.layout.pref_item_add_with_img);
            addItemType(4, R.layout.list_empty_view);

        }

        /**
         * One drag adapter per section type, overwritten each time that section's list row is
         * bound.
         */
        private Map<String, ItemDragAdapter> itemDragAdapters = new HashMap<String, ItemDragAdapter>();

        /**
         * Returns a new list, so changes to it do not touch the map.
         */
        public List<ItemDragAdapter> getDragAdapters() {
            return new ArrayList<>(itemDragAdapters.values());
        }

        @Override
        protected void convert(BaseViewHolder helper, SchemeResp.SchemeItem item) {
            switch (helper.getItemViewType()) {
                case 1:
                    helper.setText(R.id.section_title, StringUtils.nullToEmpty(item.typeName));
                    break;

                case 2:
                    helper.setNestView(R.id.item_click);
                    RecyclerView drayRecyclerView = helper.getView(R.id.drag_list);
                    drayRecyclerView.setLayoutManager(new LinearLayoutManager(helper.itemView.getContext(), LinearLayoutManager.VERTICAL, false));
                    final ItemDragAdapter dragAdapter = new ItemDragAdapter(item.children);
                    ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(dragAdapter);
                    final ItemTouchHelper dragHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
                    // A recycled row can still hold the previous adapter; its touch helper is
                    // detached first, so that two helpers are never attached to the same
                    // RecyclerView.
                    RecyclerView.Adapter oldAdapter = drayRecyclerView.getAdapter();
                    if(oldAdapter instanceof ItemDragAdapter && ((ItemDragAdapter) oldAdapter).getDragHelper() != null) {
                        ((ItemDragAdapter) oldAdapter).getDragHelper().attachToRecyclerView(null);
                    }
                    dragHelper.attachToRecyclerView(drayRecyclerView);
                    itemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
                    dragAdapter.setDragHelper(dragHelper);
                    // A freshly bound row follows the current editMode, so scrolling during a sort
                    // keeps rows draggable.
                    if(editMode) {
                        dragAdapter.enableDragItem(dragHelper);
                    } else {
                        dragAdapter.disableDragItem();
                    }

                    final String type = item.type;
                    final String typeName = item.typeName;
                    dragAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            // Taps are ignored while dragging is enabled; otherwise the tapped
                            // child opens in the editor, and its result comes back under request
                            // 768.
                            if(dragAdapter.isItemDraggable()) {
                                return;
                            }
                            SchemeResp.SchemeItem schemeItem = dragAdapter.getItem(position);
                            Intent intent = ProductSchemeEditFragment.createIntent(getActivity(), groupNumber, type, typeName, schemeItem.toJson());
                            startActivityForResult(intent, 768);
                        }
                    });
                    drayRecyclerView.setAdapter(dragAdapter);
                    itemDragAdapters.put(item.type, dragAdapter);
                    break;

                case 3:
                    helper.setText(R.id.key, getString(R.string.crm_product_scheme));
                    break;

                case 4:
                    helper.setVisible(R.id.empty_view, true);
                    break;
            }
        }
    }

    /**
     * Entering edit mode removes every type-3 add row into hiddenItems. Leaving it puts each
     * hidden row back right after the type-2 row of the same type. Example: [H(A), L(A), Add(A),
     * H(B), L(B), Add(B)] becomes [H(A), L(A), H(B), L(B)] and then returns to the first order.
     * After that, the outer list is refreshed and dragging is switched on or off in each nested
     * adapter.
     */
    public void setEditMode(boolean editable) {
        List<ItemDragAdapter> dragItemAdapters = adapter.getDragAdapters();
        // Does nothing while there are no items, for example before showScheme has run.
        if(dragItemAdapters == null || Utility.isEmpty((Collection<?>)items)) {
            return;
        }
        if(editable) { // 编辑模式则先移除“添加”按钮
            Iterator<SchemeResp.SchemeItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                SchemeResp.SchemeItem schemeItem = iterator.next();
                if(schemeItem.itemLayoutType == 3) {
                    iterator.remove();
                    hiddenItems.put(schemeItem.type, schemeItem);
                }
            }
        } else {// 非编辑模式要添加隐藏的“添加”按钮到item
            // Builds a new list and then swaps the contents in, because adding to items while
            // iterating over it would throw ConcurrentModificationException.
            List<SchemeResp.SchemeItem> newItems = new ArrayList<>();
            for(SchemeResp.SchemeItem schemeItem: items) {
                newItems.add(schemeItem);

                if(StringUtils.isNotEmpty(schemeItem.type) && schemeItem.itemLayoutType == 2) {
                    SchemeResp.SchemeItem hiddenItem = hiddenItems.get(schemeItem.type);
                    if(hiddenItem != null) {
                        newItems.add(hiddenItem);
                    }
                }
            }
            items.clear();
            items.addAll(newItems);

        }

        adapter.notifyDataSetChanged();

        for (ItemDragAdapter dragAdapter : dragItemAdapters) {
            if (dragAdapter != null && dragAdapter.getDragHelper() != null) {
                if (editable) {
                    dragAdapter.enableDragItem(dragAdapter.getDragHelper());
                } else {
                    dragAdapter.disableDragItem();
                }
                dragAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupLayoutManager();
        // items is still null at this point; showScheme creates the list later and passes it to
        // the adapter with setNewData.
        adapter = new MultiItemAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SchemeResp.SchemeItem schemeItem = ((MultiItemAdapter)adapter).getItem(position);
                // Only add rows react to taps at this level; they open the editor with no existing
                // scheme under request 768.
                if (schemeItem.itemLayoutType == 3) {
                    Intent intent = ProductSchemeEditFragment.createIntent(getActivity(), groupNumber, schemeItem.type, schemeItem.typeName, null);
                    startActivityForResult(intent, 768);
                }
            }
        });

        String leaveReqID = getUserId();
        // The cache key is built from the user id, the group and "crm_product". A cached reply
        // with code 1 is shown at once, before syncProducts fetches fresh data.
        String requestId = CrmRequestService.getCacheKey(leaveReqID, groupNumber, "crm_product", null, null, null, null);
        SchemeResp resp = Utility.loadCacheJson(getActivity(), leaveReqID, requestId, SchemeResp.class);
        if(resp != null && resp.getCode() == 1) {
            showScheme(resp);
        }

        syncProducts();
    }

    private void syncProducts() {
        // Sends no request when the group is not stored locally or has no resource meta id, so the
        // list then keeps only cached data.
        ChatContentStore.GroupEntity groupEntity = ChatContentStore.GroupEntity.query(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId());
        if(groupEntity == null) {
            return;
        }
        String resourceMetaId = groupEntity.getResourceMetaId();
        if(StringUtils.isEmpty(resourceMetaId)) {
            return;
        }
        String leaveReqID = getUserId();
        initHandler();
        new CrmRequestService(getActivity().getApplicationContext())
                .loadProducts(leaveReqID, groupNumber, "crm_product", resourceMetaId, null, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results that arrive after the fragment is detached.
        if (!isAdded()) {
            return;
        }
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                // A successful edit under 768 triggers a reload from the server; cancelled results
                // and other request codes go to the base class.
                case 768:
                    syncProducts();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) { // 返回
            if(!handleBackPressed()) {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.title_right_img_btn) {
            List<SchemeResp.SchemeItem> submitItems = buildSubmitList();
            // Nothing is submitted when no section has children.
            if(Utility.isEmpty((Collection<?>)submitItems)) {
                return;
            }
            showProgress(R.string.submitting_data, true);
            SchemeSubmitRequest request = new SchemeSubmitRequest();
            request.setItems(submitItems);
            initHandler();
            new CrmRequestService(getActivity().getApplicationContext()).submitSort(request, new WeakRefResponseListener(this));
        } else if (id == R.id.title_right_btn) {
            // The sort button swaps for the confirm button and turns edit mode on.
            ViewUtil.hide(rightButton);
            ViewUtil.show(rightImageButton);
            editMode = true;
            setEditMode(editMode);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // createIntent puts the group number under the same "group_number" key.
        groupNumber = bundle.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.drawable.white);

        UIAction.setFragmentTitleRes(this, R.string.crm_product_scheme);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setRightButton(view, R.string.sort, this);

        rightButton = (Button) view.findViewById(R.id.title_right_btn);
        rightImageButton = (ImageButton) view.findViewById(R.id.title_right_img_btn);
        // Both title buttons stay hidden until showScheme has data and shows the sort button.
        ViewUtil.hide(rightButton);
        ViewUtil.hide(rightImageButton);
    }

    public static Intent createIntent(Context context, String groupNumber) {
        Intent intent = IntentFactory.create(context, CrmSchemeSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        IntentFactory.applyDefaults(intent);
        return intent;
    }

    @Override
    public void onResponse(Response response) {
        // Drops replies that arrive after the fragment is detached.
        if (!isAdded()) {
            return;
        }
        final int requestId = response.getRequestInfo().getRequestId();

        // Reply 3877 rebuilds the list when its code is 1, and shows an error otherwise. Reply
        // 3878 always hides the progress, but leaves edit mode and syncs again only on code 1, so
        // on failure the user stays in sort mode.
        if (requestId == 3877) {
            SchemeResp schemeResp = (SchemeResp) response.getData();
            if(schemeResp != null && schemeResp.getCode() == 1) {
                showScheme(schemeResp);
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        }else if(requestId == 3878){
            hideProgress();
            CommonResp resp = (CommonResp) response.getData();
            if(resp != null && resp.getCode() == 1) {
                ViewUtil.show(rightButton);
                ViewUtil.hide(rightImageButton);
                editMode = false;
                setEditMode(editMode);
                syncProducts();
            }
        } else {
            super.onResponse(response);
        }
    }

    /**
     * Rebuilds the flat list in place. Prototypes without a type are skipped, and each remaining
     * prototype becomes the type-2 row itself, with its children feeding the nested list. Example:
     * prototypes A, one with an empty type, and B give H(A), L(A), Add(A), H(B), L(B), Add(B).
     */
    private void showScheme(SchemeResp schemeResp) {
        if(items == null) {
            items = new ArrayList<>();
        }
        if(hiddenItems == null) {
            hiddenItems = new HashMap<>();
        }
        items.clear();
        hiddenItems.clear();
        if(Utility.isEmpty((Collection<?>)schemeResp.prototypes)) {
            SchemeResp.SchemeItem emptyItem = new SchemeResp.SchemeItem();
            emptyItem.itemLayoutType = 4;
            items.add(emptyItem);
        } else {
            for (SchemeResp.SchemeItem prototype : schemeResp.prototypes) {
                if (StringUtils.isEmpty(prototype.type)) {
                    continue;
                }
                SchemeResp.SchemeItem section = new SchemeResp.SchemeItem();
                section.itemLayoutType = 1;
                section.type = prototype.type;
                section.typeName = prototype.typeName;
                items.add(section);

                prototype.itemLayoutType = 2;
                items.add(prototype);

                SchemeResp.SchemeItem emptyItem = new SchemeResp.SchemeItem();
                emptyItem.itemLayoutType = 3;
                emptyItem.type = prototype.type;
                emptyItem.typeName = prototype.typeName;
                items.add(emptyItem);

            }
        }

        adapter.getDragAdapters().clear();
        adapter.setNewData(items);
        // Any edit in progress is dropped, and the sort button is shown, even when only the empty
        // row is listed.
        editMode = false;
        ViewUtil.show(rightButton);
        ViewUtil.hide(rightImageButton);
        adapter.setNewData(items);
    }
}
