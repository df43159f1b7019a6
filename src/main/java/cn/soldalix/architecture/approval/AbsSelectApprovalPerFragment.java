/*
 * Builds and edits an approval chain as one flat list of rows for the sectioned adapter. Each
 * approval order gets a header row (itemType 1), then its members, then an "add or delete" row
 * (itemType 3), and an executor block with order -1 comes after them. Subclasses supply the
 * starting rows through loadItems and configure the adapter, while initItems and the section
 * helpers append rows to the shared items field. Tapping a non-header row with no avatar opens the
 * group member selector for that row's order, and the selector's result replaces that order's
 * members. On confirm, the header and add rows are stripped and the remaining members are returned
 * as JSON under "text".
 */
package cn.soldalix.architecture.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.ui.base.SectionAndContentFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GroupMemberSelector;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 选择审批人
 */
@FragmentName(value = "AbsSelectApprovalPerFragment")
public abstract class AbsSelectApprovalPerFragment extends SectionAndContentFragment {
    @SimpleAutowire(value = "group_name")
    ParameterEntity mParameter;

    @SimpleAutowire(value = "text")
    String mText;

    /**
     * The list the adapter shows and the one every helper here mutates; onActivityCreated replaces
     * it with loadItems' result only when that result is non-empty.
     */
    protected List<GroupRelationInfo> items = CollectionFactory.newArrayList();
    private int selectedPosition;
    /**
     * Order of the row last tapped, kept until the selector returns so that onActivityResult knows
     * which section to replace; -1 means the executor block.
     */
    protected Integer selectedOrder;
    private String[] chineseNumbers;
    /**
     * Overwritten in onCreate from the "select_default" argument, which falls back to 3 when
     * absent.
     */
    protected int defaultSelect = 3;

    /**
     * Wraps an activity intent for target and injects the two values into this class's autowired
     * fields, parameterEntity first and the raw items text second.
     */
    public static Intent createIntent(Context context, ParameterEntity parameterEntity, String items, Class target) {
        return IntentAutowire.injectIntent(createActivityIntent(context, target), AbsSelectApprovalPerFragment.class, parameterEntity, items);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.group_member_list_item;
    }

    /**
     * Turns the raw autowired text into the initial rows; a null or empty result leaves items
     * unchanged.
     */
    protected abstract List<GroupRelationInfo> loadItems(String items);
    protected  List<GroupRelationInfo> processItems(List<GroupRelationInfo> sourceItems){return null;}

    protected abstract void setupAdapter(RVSectionAndContentAdapter<GroupRelationInfo> adapter);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(getView(), R.drawable.ic_ok, this);
        UIAction.setFragmentTitle(this, getReservePersonHint());
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(mParameter.groupName));
        setupAdapter(adapter);
    }


    protected String getReservePersonHint() {
        return getString(R.string.select_reserve_person);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must run before setNewData, because binding any numbered section title indexes into
        // this array.
        chineseNumbers = getResources().getStringArray(R.array.big_num_in_chinese);
        List<GroupRelationInfo> mItems = loadItems(mText);
        if(Utility.isNotEmpty(mItems)){
            items = mItems;
        }
        adapter.setNewData(items);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, or this call throws.
        defaultSelect = getArguments().getInt("select_default", 3);
    }

    /**
     * With no source rows this appends sections 1 to 3 with no members plus an empty executor
     * block. Otherwise the "to" entries fill the numbered sections, and whatever is left in
     * sourceItems forms the executor block. The section count is at least 3 and otherwise the
     * highest approveOrder; for example, orders 1 and 5 give sections 1 through 5.
     */
    protected void initItems(List<GroupRelationInfo> sourceItems) {
        if (Utility.isEmpty(sourceItems)) {
            addDefaultSections(sourceItems);
            addExecutorSection(items, sourceItems);
        } else {
            List<GroupRelationInfo> toItems = CollectionFactory.newArrayList();
            int maxOrder = extractToItems(sourceItems, toItems);
            addSections(toItems, maxOrder >= 3 ? maxOrder : 3);
            addExecutorSection(items, sourceItems);
        }
    }

    /**
     * A single pass does two jobs: it finds the largest approveOrder over all entries, starting
     * from 1, and it moves the "to" entries out of sourceItems. The caller's list is therefore
     * mutated. iterator.remove is used so that removal during iteration does not throw.
     */
    protected int extractToItems(List<GroupRelationInfo> sourceItems, List<GroupRelationInfo> toItems) {
        int maxOrder = 1;
        Iterator<GroupRelationInfo> iterator = sourceItems.iterator();
        while (iterator.hasNext()) {
            GroupRelationInfo info = iterator.next();
            Integer approveOrder = info.approveOrder;
            if (approveOrder > maxOrder) {
                maxOrder = approveOrder;
            }
            if ("to".equals(info.getType2())) {
                toItems.add(info);
                iterator.remove();
            }
        }
        return maxOrder;
    }

    /**
     * Does nothing when sourceItems has entries, so a caller with data gets no default sections.
     */
    protected void addDefaultSections(List<GroupRelationInfo> sourceItems) {
        if (Utility.isEmpty(sourceItems)) {
            addSection(items, null, 1);
            addSection(items, null, 2);
            addSection(items, null, 3);
        }
    }

    /**
     * Order n uses array entry n-1 and order 0 uses entry 0; for example, order 2 reads index 1.
     * The executor header (order -1) shows its own name instead; an order past the array length
     * throws.
     */
    public void bindSectionTitle(BaseRVHolderWrapper holder, GroupRelationInfo section) {
        Integer approveOrder = section.approveOrder;
        if (approveOrder == -1) {
            holder.setText(R.id.section_title, section.getName());
            return;
        }
        String send = chineseNumbers[approveOrder == 0 ? 0 : approveOrder - 1];
        holder.setText(R.id.section_title, getString(R.string.document_section_hint, send));
    }

    public void bindSection(BaseRVHolderWrapper holder, MultiItemEntity item) {
        GroupRelationInfo info = (GroupRelationInfo) item;
        bindSectionTitle(holder, info);
    }

    /**
     * The adapter's Object overloads: the Object bindSection binds a section title through
     * convertContent, and the Object bindContent binds a member or add/remove row.
     */
    @Override
    public void bindSection(BaseRVHolderWrapper holder, Object item) {
        convertContent(holder, item);
    }

    public void bindContent(BaseRVHolderWrapper holder, MultiItemEntity item) {
        bindContent(holder, (GroupRelationInfo) item);
    }

    @Override
    public void bindContent(BaseRVHolderWrapper holder, Object item) {
        bindContent(holder, (GroupRelationInfo) item);
    }

    /** Binds the row handed to the Object bindSection; by default its section title. */
    public void convertContent(BaseRVHolderWrapper holder, Object item) {
        bindSectionTitle(holder, (GroupRelationInfo) item);
    }

    /** Whether the approvers are grouped in numbered approval sections. */
    protected boolean isSectioned() {
        return false;
    }

    /** The result intent that the chosen approvers (extra "text") are put into. */
    protected Intent newResultIntent() {
        return new Intent();
    }

    /**
     * Type 3 rows show their name next to an add icon. Every other row is bound as a member row
     * with name, mobile number and avatar, and setGone with false hides the checkbox.
     */
    public void bindContent(BaseRVHolderWrapper holder, GroupRelationInfo item) {
        super.bindContent(holder, item);
        switch (holder.getItemViewType()) {
            case 3:
                ImageView iconView = holder.getView(cn.soldalix.ui.R.id.icon);
                holder.setText(cn.soldalix.ui.R.id.title, StringUtils.nullToEmpty(item.getName()));
                ImageLoader.loadObjectImage(getActivity(), R.drawable.ic_group_members_list_add, iconView);
                break;
            default:
                holder.setText(R.id.name, StringUtils.nullToEmpty(item.getName()));
                iconView = holder.getView(cn.soldalix.ui.R.id.icon);
                holder.setGone(cn.soldalix.ui.R.id.checkbox, false);
                holder.setText(R.id.mobile_num, StringUtils.nullToEmpty(item.getMobile()));
                ImageLoader.loadAvatar(getActivity(), item.avatar, iconView);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        GroupRelationInfo item = (GroupRelationInfo) adapter.getItem(position);
        // Header rows never open the selector; any other row with a null avatar does, including
        // the add/delete rows built here.
        if (item.avatar == null && item.itemType != 1) {
            selectedPosition = position;
            selectedOrder = item.approveOrder;
            // The same list is reused and cleared so that each tap starts empty;
            // collectApproverIds then fills it with the members of other orders.
            if (selectedIds == null) {
                selectedIds = new ArrayList<String>();
            }
            selectedIds.clear();
            // approverIds holds the members already in the tapped order and selectedIds holds
            // those of other orders; both go to the selector, and the result comes back with
            // request code 1.
            ArrayList<String> approverIds = collectApproverIds(item.approveOrder, this.selectedIds, items);
            Intent intent = GroupMemberSelector.createSelectIntent(getActivity(), mParameter.groupId, mParameter.groupNumber, mParameter.groupName, true, false, 0, approverIds, this.selectedIds);
            intent.putExtra("allowEmpty", true);
            startActivityForResult(intent, 1);
        }
    }

    private ArrayList<String> selectedIds;
    /**
     * Returns null for an empty source. For order -1 it collects the user ids of "executor" rows
     * that have one and adds nothing to otherSelectedIds. For any other order it splits rows
     * between this order's members and otherSelectedIds; for example, order 2 with rows A at order
     * 2 and B at order 1 gives [A], and B goes to the other list.
     */
    protected  ArrayList<String> collectApproverIds(int approveOrder,ArrayList<String> otherSelectedIds , List<GroupRelationInfo> sourceItems){
        ArrayList<String> approverIds = null;
        if (Utility.isEmpty(sourceItems)) {
            return approverIds;
        }

        approverIds = new ArrayList<>();
        for (GroupRelationInfo id : sourceItems) {
            if(approveOrder == -1){
                if(StringUtils.isEmpty(id.getUserId())){
                    continue;
                }
                if("executor".equals(id.getType2())){
                    approverIds.add(id.getUserId());
                }
            }else if (isMatchingOrder(approveOrder, id)) {
                approverIds.add(id.getUserId());
            } else {
                otherSelectedIds.add(id.getUserId());
            }
        }
        return approverIds;
    }

    /**
     * Rows with an empty user id never match, even when their order equals approveOrder.
     */
    protected boolean isMatchingOrder(int approveOrder, GroupRelationInfo id) {
        return approveOrder == id.approveOrder && !StringUtils.isEmpty(id.getUserId());
    }

    /**
     * Despite the parameter names, this appends to source: a header, then the given members if
     * any, then an add/delete row, both of these carrying index as their order. insertItemsAtOrder
     * locates a section by that trailing type 3 row.
     */
    protected void addSection(List<GroupRelationInfo> source, List<GroupRelationInfo> items, int index) {
        GroupRelationInfo section = new GroupRelationInfo();
        section.itemType = 1;
        section.approveOrder = index;
        source.add(section);
        if (Utility.isNotEmpty(items)) {
            source.addAll(items);
        }
        GroupRelationInfo group = new GroupRelationInfo();
        group.name = getString(R.string.approval_item_add_or_del);
        group.itemType = 3;
        group.approveOrder = index;
        source.add(group);
    }

    /**
     * Appends to the items field, not to relationInfos: sections numbered 1 to maxOrder, each
     * holding the relationInfos entries of that order. Entries whose order lies outside that range
     * are dropped; for example, with maxOrder 3 an entry at order 2 lands between header 2 and add
     * row 2.
     */
    protected void addSections(List<GroupRelationInfo> relationInfos, int maxOrder) {
        for (int i = 0; i < maxOrder; i++) {
            int count = i + 1;
            GroupRelationInfo section = new GroupRelationInfo();
            section.itemType = 1;
            section.approveOrder = count;
            items.add(section);
            for (GroupRelationInfo info : relationInfos) {
                if (count == info.approveOrder) {
                    items.add(info);
                }
            }
            GroupRelationInfo group = new GroupRelationInfo();
            group.name = getString(R.string.approval_item_add_or_del);
            group.itemType = 3;
            group.approveOrder = count;
            items.add(group);
        }
    }

    /**
     * Same shape as addSection, but with order -1 and a named header, which bindSectionTitle shows
     * in place of a numeral.
     */
    protected void addExecutorSection(List<GroupRelationInfo> source, List<GroupRelationInfo> items) {
        int index = -1;
        GroupRelationInfo section = new GroupRelationInfo();
        section.itemType = 1;
        section.name = getString(R.string.approval_executor_title);
        section.approveOrder = index;
        source.add(section);
        if (Utility.isNotEmpty(items)) {
            source.addAll(items);
        }
        GroupRelationInfo group = new GroupRelationInfo();
        group.name = getString(R.string.approval_item_add_or_del);
        group.itemType = 3;
        group.approveOrder = index;
        source.add(group);
    }

    /**
     * Inserts before the add/delete row of that order, so new members end up at the end of the
     * section. If no such row exists, the index stays 0 and they go to the start of the list. Each
     * inserted entry's order is set to order, with -1 stored as 1, and order must be non-null.
     */
    protected void insertItemsAtOrder(Integer order, List<GroupRelationInfo> items1) {
        int sectionIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            GroupRelationInfo info = items.get(i);
            if (order.equals(info.approveOrder) && info.itemType != null && info.itemType.equals(3)) {
                sectionIndex = i;
                break;
            }
        }
        for (GroupRelationInfo info : items1) {
            info.approveOrder = order == -1 ? 1 :order;
            onItemOrderSet(info, order);
        }
        items.addAll(sectionIndex, items1);
    }

    /**
     * Called once per inserted entry after its approveOrder has been set; it does nothing here.
     */
    protected void onItemOrderSet(GroupRelationInfo info, Integer order) {

    }

    /**
     * Only rows with a user id are removed, so rows with an empty user id stay. For -1 this
     * removes "executor" rows whatever their approveOrder; for other orders it removes rows whose
     * approveOrder matches.
     */
    protected void removeOrderItems(Integer order) {
        Iterator<GroupRelationInfo> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof GroupRelationInfo) {
                GroupRelationInfo info = (GroupRelationInfo) item;
                if (order == -1 && !StringUtils.isEmpty(info.getUserId()) && "executor".equals(info.getType2())) {
                    iterator.remove();
                    continue;
                }
                if (order.equals(info.approveOrder) && !StringUtils.isEmpty(info.getUserId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Removes header (1) and add/delete (3) rows in place, leaving member rows; rows with a null
     * itemType are kept.
     */
    protected void removeSpecialItems(List<GroupRelationInfo> list) {
        ListIterator<GroupRelationInfo> iterator = list.listIterator();
        while (iterator.hasNext()) {
            GroupRelationInfo info = iterator.next();
            if (info.itemType != null && (3 == info.itemType || 1 == info.itemType)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled selector or missing data changes nothing here.
        if (data == null || resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1: {
                String text = data.getStringExtra("text");
                // The selection replaces rather than merges: the order's old members go first,
                // then the returned JSON is inserted, so an empty result leaves the section
                // without members.
                removeOrderItems(selectedOrder);
                restoreFromJson(text);
            }
            break;
        }
        adapter.notifyDataSetChanged();
    }

    protected void restoreFromJson(String text) {
        // A blank text, or JSON that parses to no entries, inserts nothing.
        if(!StringUtils.isEmpty(text)){
            List<GroupRelationInfo> infoList = Utility.parseJsonList(text, GroupRelationInfo.class);
            if (!Utility.isEmpty(infoList)) {
                insertItemsAtOrder(selectedOrder, infoList);
            }
        }
    }

    @Override
    protected void onLeftButtonClick(View v,int sectionId) {
        super.onLeftButtonClick(v,sectionId);
        // With an empty list no result is set and the screen stays open. removeSpecialItems
        // mutates items itself, so the shown list loses its header rows before the Gson JSON is
        // put under "text".
        if (Utility.isNotEmpty(items)) {
            removeSpecialItems(items);
            setResultAndFinish(newResultIntent().putExtra("text", GsonUtil.getGson().toJson(items)));
        }
    }
}
