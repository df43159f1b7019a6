/*
 * Position settings screen for a school that shows position categories and entry points for adding
 * new ones. onActivityCreated sets the title, creates positionService and calls requestPositions,
 * and the id 1325 reply is laid out according to type. For type "1", the first category's children
 * fill the list, followed by either an add footer or a centred hint header. For type "2", every
 * category becomes a titled section followed by its children and an add row. Tapping an add row or
 * footer opens a single-line text editor for that category type, and any result from it reloads
 * the list.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.PositionList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.SectionAndContentFragment;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.NormalActivityIntents;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.soldalix.SimpleAutowire;

import java.util.Collection;
import java.util.List;

@FragmentName("PositionInfoFragment")
public class PositionInfoFragment extends SectionAndContentFragment {
    /**
     * The three fields are read from the keys that createIntent stores its arguments under, in
     * declared order.
     */
    @SimpleAutowire("group_id")
    String groupId;
    @SimpleAutowire("parent_id")
    String parentId;
    /**
     * type picks the layout, compared ignoring case: "1" is handled in setupCategoryView and "2"
     * in bindPositions. Any other value shows nothing.
     */
    @SimpleAutowire("category_type")
    String type;

    /**
     * Created in onActivityCreated before the first request, since requestPositions needs it.
     */
    private CategoryLogic positionService;

    public static Intent createIntent(Context context, String groupId, String parentId, String type) {
        Intent intent = NormalActivityIntents.createIntent(context, PositionInfoFragment.class);
        return IntentAutowire.injectIntent(intent, PositionInfoFragment.class, groupId, parentId, type);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.position_info_title);
        initHandler();
        positionService = new CategoryLogic(getAppContext());
        requestPositions();
    }

    /**
     * Acts only for type "1" and uses the children of the first category; if there are none,
     * nothing is added.
     */
    private void setupCategoryView(PositionList.PositionItem categoryItem) {
        if (StringUtils.isSameIgnoreCase("1", type)) {
            List<PositionList.PositionItem> positions = categoryItem.categorys;
            if (Utility.isEmpty((Collection) positions)) {
                return;
            }
            adapter.setData(positions);

            // An editable category gets an add footer whose item view is tagged with the category,
            // so onClick opens the add dialog for its categoryType.
            if (categoryItem.editAble) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, recyclerView, false);
                UIAction.initValueItem(view, R.id.item, R.string.add, this);
                view.findViewById(R.id.item).setTag(categoryItem);
                adapter.addFooterView(view);
            } else {
                // A read-only category gets a centred hint header instead, tagged with a
                // placeholder item of category type "231".
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, recyclerView, false);
                View sectionTitle = UIAction.setSectionTitleRes(view, R.string.position_info_hint);

                ((TextView) sectionTitle).setGravity(Gravity.CENTER);
                PositionList.PositionItem item = new PositionList.PositionItem();
                item.categoryType = "231";
                sectionTitle.setTag(item);
                adapter.addHeaderView(view);
            }
        }
    }

    /**
     * Acts only for type "2" and replaces the adapter data. Example: a "106" category with two
     * positions, then a category of another type with none, yields the teacher title, two
     * positions, add row "106", the student title and add row "92", six rows in all.
     */
    private void bindPositions(List<PositionList.PositionItem> positions) {
        if (StringUtils.isSameIgnoreCase("2", type)) {
            List<PositionList.PositionItem> positionItemList = CollectionFactory.newArrayList();
            for (PositionList.PositionItem category : positions) {
                //老师
                if ("106".equals(category.categoryType)) {
                    // Any category type other than "106" is listed under the student title with
                    // add type "92".
                    addCategorySection(positionItemList, category, "106", R.string.group_members_teacher);
                } else {// 学生
                    addCategorySection(positionItemList, category, "92", R.string.user_base_info_student);
                }
            }
            adapter.setNewData(positionItemList);
        }
    }

    /**
     * Appends a section title (itemType 1), then the category's positions if any, then an add row
     * with editAble true that carries categoryType for the add dialog.
     */
    private void addCategorySection(List<PositionList.PositionItem> dstPositions, PositionList.PositionItem category, String categoryType, int titleResId) {
        PositionList.PositionItem titleItem = new PositionList.PositionItem();
        titleItem.name = getString(titleResId);
        titleItem.itemType = 1;
        dstPositions.add(titleItem);

        List<PositionList.PositionItem> positions = category.categorys;
        if (Utility.isNotEmpty((Collection) positions)) {
            dstPositions.addAll(positions);
        }

        PositionList.PositionItem addItem = new PositionList.PositionItem();
        addItem.name = getString(R.string.add);
        addItem.categoryType = categoryType;
        addItem.editAble = true;
        dstPositions.add(addItem);
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // The first entry must be non-null for anything to show. setupCategoryView reads only
            // that entry, bindPositions reads the whole list, and type decides which of the two
            // acts.
            case 1325: {
                List<PositionList.PositionItem> positions = ((PositionList) response.getData()).positions;
                if (!Utility.isEmpty((Collection) positions)) {
                    PositionList.PositionItem categoryItem = positions.get(0);
                    if (categoryItem != null) {// 显示页面
                        setupCategoryView(categoryItem);
                        bindPositions(positions);
                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item;
    }

    /**
     * createResponseListener delivers the reply to handleResponse; this is called again each time
     * the add dialog returns.
     */
    private void requestPositions() {
        positionService.requestSchoolPositions(parentId, getUserId2(), createResponseListener());
    }

    /**
     * Views with id item carry the category in their tag, as set on the editable footer.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            PositionList.PositionItem item = (PositionList.PositionItem) v.getTag();
            showAddDialog(item);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Position rows show the item's name in the key view after the base binding.
     */
    public void convertContent(BaseRVHolderWrapper holder, PositionList.PositionItem item) {
        super.onBindContent(holder, item);
        holder.setText(R.id.key, item.name);
    }

    /**
     * The section and content binders, in both forms, cast to PositionItem and forward to
     * convertSection or convertContent, so every row in the adapter must be a PositionItem.
     */
    @Override
    public void onBindSection(BaseRVHolderWrapper holder, MultiItemEntity item) {
        convertSection(holder, (PositionList.PositionItem) item);
    }

    @Override
    public void onBindContent(BaseRVHolderWrapper holder, MultiItemEntity item) {
        convertContent(holder, (PositionList.PositionItem) item);
    }

    @Override
    public void bindContent(BaseRVHolderWrapper holder, Object item) {
        convertContent(holder, (PositionList.PositionItem) item);
    }

    @Override
    public void bindSection(BaseRVHolderWrapper holder, Object item) {
        convertSection(holder, (PositionList.PositionItem) item);
    }

    /**
     * Section rows, such as the titles built in addCategorySection, show the name in
     * section_title.
     */
    public void convertSection(BaseRVHolderWrapper holder, PositionList.PositionItem item) {
        super.onBindSection(holder, item);
        holder.setText(R.id.section_title, item.name);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        PositionList.PositionItem item = (PositionList.PositionItem) adapter.getItem(position);
        // Only items whose editAble is set open the dialog, such as the add rows; the titles built
        // in addCategorySection leave it unset.
        if (item.editAble != null) {
            showAddDialog(item);
        }
    }

    /**
     * Opens the editor for groupId and the item's category type with request code 1. The callback
     * reloads the positions whatever the result code, so a cancelled edit also refreshes the list.
     */
    private void showAddDialog(PositionList.PositionItem item) {
        Intent intent = NormalActivity.createGroupCategoryTypeIntent(getActivity(), groupId, null, item.categoryType);
        EditSingleText.putTextExtras(intent,
                getString(R.string.position_add_title),
                null,
                getFormattedString(R.string.hint_input_what, R.string.position_info_title),
                0,
                getFormattedString(R.string.hint_input_what, R.string.position_info_title),
                1,
                true,
                10);
        startActivityWithCallback(intent, 1, new BaseResponseFragment.OnResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                requestPositions();
            }
        });
    }
}
