/*
 * Shows a list of categories from a local JSON cache and the network, and returns the user's pick
 * to the calling activity. onCreate reads the arguments. onViewCreated finds the list, sets up an
 * optional extra entry (id -1) and, for permitted group members, an "add" footer.
 * onActivityCreated then builds the adapter, fills it from the cache and asks the server for a
 * fresh list. Server replies come back through handleResponse to fillCategories. In mode 1 a tap
 * returns the id and name at once. In mode 2 taps toggle ids in selectedIds, which the adapter
 * shares, and the confirm button returns the chosen categories as JSON. A long press on a category
 * owned by the current group opens a dialog to rename or delete it; both edit paths reload the
 * list afterwards.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ContentQueries.GroupMember;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.holder.GroupCheckHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableItemViews;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click, item-click, long-click and dialog listener itself, so every UI callback
 * branches on view id, dialog or request code.
 */
@FragmentName("SelectCourseFragment")
public class SelectCourseFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OptionsDialog.OnItemSelectListener {
    /**
     * Created in setupAdapter, which needs listView from onViewCreated, so it is null until
     * onActivityCreated.
     */
    protected CategoryListAdapter adapter;
    protected ListView listView;
    /**
     * 选中的id
     */
    protected ArrayList<String> selectedIds;

    /**
     * 选择模式
     */
    protected int selectMode;

    /**
     * Kept in step with selectedIds: rebuilt in fillCategories in mode 2, and toggled together
     * with it in onItemClick; this list is what onClick serialises.
     */
    protected ArrayList<CategoryResp.Category> selectedCategories;

    /**
     * Target of the options dialog: set by a long press or deleteCategory, then read by
     * onItemSelected.
     */
    protected CategoryResp.Category currentCategory;

    /**
     * Group id passed to every request; when empty, the add footer is never shown and
     * loadCategories uses the user-level list request.
     */
    protected String groupNumber;
    private String categoryType;

    /**
     * 消息方式
     */
    protected String messageType;

    private String title;

    /**
     * When no ids are preselected, fillCategories selects the first item whose name equals this,
     * ignoring case.
     */
    private String categoryName;

    private OptionsDialog optionsDialog;

    protected boolean fromVc;

    private boolean selectDefault;

    private boolean fromHomework;

    private boolean fromAttendance;

    /**
     * 追加一项
     */
    private CategoryResp.Category extraCategory;

    /**
     * Must be set before setupAdapter reads it; onViewCreated, which calls addFooterItem, runs
     * before onActivityCreated.
     */
    private boolean footerAdded;

    /**
     * When true in mode 2, the right title button shows a text label instead of the check icon.
     */
    private boolean extraLeave;

    private CategoryLogic transport;

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getListLayoutId(), container, false);
    }

    /**
     * The default empty-list view is not attached in read-only mode.
     */
    protected void bindListView(Context context) {
        if (!isReadOnly()) {
            UIAction.setEmptyListViewDefault(listView, context, null);
        }
    }

    /**
     * Subclass hook, called at the end of onViewCreated before the footer is added.
     */
    protected void onListViewReady(ListView lv) {
    }

    /**
     * Subclass hook to fill the secondary label; the adapter calls it only for layouts that have
     * one (mode 1).
     */
    public void bindCategoryText(TextView view, CategoryResp.Category category) {
    }


    /**
     * Sends an edit request that carries only the id and status "d" for the category. Storing it
     * in currentCategory lets later code use the same target, and initHandler is called first so
     * the reply can be delivered.
     */
    public void deleteCategory(CategoryResp.Category category) {
        currentCategory = category;
        initHandler();
        CategoryResp.Category request = new CategoryResp.Category();
        request.setId(currentCategory.getId());
        request.setStatus("d");
        getTransport().requestEditCategory(getUserId2(), getCategoryType(), groupNumber, request, new WeakRefResponseListener(this));

    }

    /**
     * The isAdded guard drops replies that arrive after the fragment has been detached, when
     * getActivity would return null.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Both request ids carry a category list. An empty or missing list is ignored, so the
            // cached items stay on screen instead of being cleared.
            case 1280:
            case 1321:
                dismissProgress();
                CategoryResp data = (CategoryResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    ArrayList<CategoryResp.Category> items = data.getCategorys();
                    if (items != null && !items.isEmpty()) {
                        fillCategories(items);
                    }
                }
                break;
            // On success the list is fully reloaded with time 0, not patched locally; any other
            // code shows the server error.
            case 1284:
                // 删除成功
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    loadCategories(getUserId2(), 0, groupNumber);
                } else {
                    UIAction.showResponseError(SelectCourseFragment.this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Option 0 opens the editor prefilled with the current name under request code 1, so
     * onActivityResult reloads on RESULT_OK. Option 1 sends the same status "d" request as
     * deleteCategory.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == optionsDialog) {
            switch (item.getId()) {
                case 0:
                    if (null != currentCategory) {
                        Intent intent = NormalActivity.createGroupCategoryTypeIntent(getActivity(), groupNumber, String.valueOf(currentCategory.getId() != null ? currentCategory.getId() : null), getCategoryType());
                        String nickname = currentCategory.getName();
                        EditSingleText.putTextExtras(intent, getEditTitle(),
                                nickname, getEditHint(), getEmptyToastResId(), getEmptyToast(),
                                1, true,
                                EditCategoryFragment.MAX_LENGTH);
                        startActivityForResult(intent, 1);
                    }
                    break;
                case 1:
                    initHandler();
                    CategoryResp.Category request = new CategoryResp.Category();
                    request.setId(currentCategory.getId());
                    request.setStatus("d");
                    getTransport().requestEditCategory(getUserId2(), getCategoryType(), groupNumber, request, new WeakRefResponseListener(this));
                    break;
            }
        }
    }

    /**
     * Picks one of four request kinds by messageType and category type. Each reply is handled by
     * the list branch of handleResponse.
     */
    protected void loadCategories(String userId, long time, String groupId) {
        initHandler();
        // For these two message types the request is keyed by a related group instead of groupId.
        // It reads the PId of the current group, then scans the type-5 group list for groups with
        // the same PId, ignoring case. The loop does not stop early, so with matches A then B,
        // ctime ends as B's number. With no PId or no match, it falls back to groupId.
        if (!StringUtils.isEmpty(messageType) && ("1002".equals(messageType) || "1208".equals(messageType))) {
            GroupInfo2 group2 = GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
            String superId = group2.getPId();
            String ctime = null;
            if (!StringUtils.isEmpty(superId)) {
                ArrayList<GroupInfo2> groups = GroupInfo2.queryType5List(getActivity(), ProviderUris.Group2.uri, getUserId2());
                if (groups != null && !groups.isEmpty()) {
                    for (GroupInfo2 g : groups) {
                        if (!StringUtils.isEmpty(g.getPId())) {
                            if (StringUtils.isSameIgnoreCase(g.getPId(), superId)) {
                                ctime = g.getNumber();
                            }
                        }
                    }
                }
            }
            if (StringUtils.isEmpty(ctime)) {
                ctime = groupId;
            }
            getTransport().requestCategoryNewListByGroup(userId, time, true, getCategoryType(), ctime, new WeakRefResponseListener(this));
        } else if ("90".equals(getCategoryType()) || "91".equals(getCategoryType()) || "93".equals(getCategoryType()) || "89".equals(getCategoryType())) {
            getTransport().requestCategoryNewListByGroup(userId, time, true, getCategoryType(), groupId, new WeakRefResponseListener(this));
        } else if ("92".equals(getCategoryType()) || "106".equals(getCategoryType())) {
            getTransport().requestPositionCategory(userId, groupId, getCategoryType(), new WeakRefResponseListener(this));
        } else if (StringUtils.isEmpty(groupId)) {
            getTransport().requestCategoryList(userId, time, getCategoryType(), new WeakRefResponseListener(this));
        } else {
            getTransport().requestCategoryListByGroup(userId, time, getCategoryType(), groupId, true, new WeakRefResponseListener(this));
        }
    }

    protected void onCategoriesLoaded(List<CategoryResp.Category> items) {
    }

    /**
     * Calls onCategoriesLoaded with the list before extraCategory is appended. The selection is
     * then rebuilt from the new items, and the adapter is refreshed.
     */
    protected void fillCategories(List<CategoryResp.Category> items) {
        onCategoriesLoaded(items);
        // Mode 2: selectedCategories is rebuilt in the order of selectedIds, taking the first item
        // whose id matches. Example: selectedIds ["3","9"] and items with ids 9, 3, 5 give [item
        // 3, item 9]. An id with no matching item stays in selectedIds but gets no category.
        if (selectMode == 2 && selectedIds != null
                && !selectedIds.isEmpty() && items != null && !items.isEmpty()) {
            selectedCategories = new ArrayList<>();
            for (String id : selectedIds) {
                for (CategoryResp.Category c : items) {
                    if (StringUtils.nullSafeEquals(id, String.valueOf(c.getId()))) {
                        selectedCategories.add(c);
                        break;
                    }
                }
            }
        } else if (!StringUtils.isEmpty(categoryName) && (selectedIds == null || selectedIds.isEmpty())) {
            selectedIds = new ArrayList<>();
            selectedCategories = new ArrayList<>();
            if (items != null && !items.isEmpty()) {
                for (CategoryResp.Category c : items) {
                    if (StringUtils.isSameIgnoreCase(c.getName(), categoryName) && c.getId() != null) {
                        selectedIds.add(String.valueOf(c.getId()));
                        selectedCategories.add(c);
                        break;
                    }
                }
            }
            // fillCategories has just replaced selectedIds with a new list, so the adapter must be
            // handed it again.
            adapter.setSelectedIds(selectedIds);
        }
        // The extra entry is added to the list passed in. When that list is null or empty, a new
        // list holds only the extra entry.
        if (extraCategory != null) {
            if (items == null || items.isEmpty()) {
                items = new ArrayList<>();
            }
            items.add(extraCategory);
        }

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    protected boolean isAddEnabled() {
        return true;
    }

    protected int getTitleResId() {
        return R.string.select_course_title;
    }

    protected int getAddItemTitleRes() {
        return R.string.add_category_course_title;
    }

    protected String getEditHint() {
        return getString(R.string.edit_category_course_hint);
    }

    protected int getEmptyToastResId() {
        return R.string.edit_category_course_empty_toast;
    }

    protected String getEmptyToast() {
        return getString(R.string.edit_category_course_empty_toast);
    }

    protected String getEditTitle() {
        return getString(R.string.edit_category_course_title);
    }

    protected String getSystemTipText() {
        return getString(R.string.edit_system_category_course_tip);
    }

    protected String getPopupTitle() {
        return getString(R.string.edit_category_course_title);
    }

    protected String getDeleteText() {
        return getString(R.string.edit_category_course_del);
    }

    protected boolean isReadOnly() {
        return false;
    }

    protected boolean canDeleteCategory() {
        return false;
    }

    /**
     * The footer is added as not selectable, so onItemClick never receives it; only its inner
     * R.id.item view reacts, through onClick.
     */
    protected void addFooterItem() {
        footerAdded = true;
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, listView, false);
        footer.findViewById(R.id.item).setOnClickListener(this);
        ((TextView) footer.findViewById(R.id.key)).setText(getAddItemTitleRes());
        UIAction.setBackgroundKeepPadding(footer, R.drawable.bg_pref_item_divider_none);
        listView.addFooterView(footer, null, false);
    }

    /**
     * Runs after onViewCreated, so listView, footerAdded and extraCategory are already set when
     * the adapter is built.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An explicit "title" argument wins over the subclass default title resource.
        if (StringUtils.isEmpty(title)) {
            title = getString(getTitleResId());
        }
        UIAction.setFragmentTitle(this, title);
        FragmentActivity activity = getActivity();
        setupAdapter();
        bindListView(activity);
        String userId = getUserId2();
        String fileName = null;
        // The cache file name includes groupNumber only when there is one, matching the group or
        // user-level request that loadCategories will make.
        if (StringUtils.isEmpty(groupNumber)) {
            fileName = CategoryLogic.buildCategoryFileName(userId, null, null, getCategoryType(), null, null, null, null);
        } else {
            fileName = CategoryLogic.buildCategoryFileName(userId, groupNumber, null, getCategoryType(), null, null, null, null);
        }
        ArrayList<CategoryResp.Category> items = null;
        CategoryResp resp = Utility.loadCacheJson(getActivity(), userId, fileName, CategoryResp.class);
        long time = 0l;
        if (resp != null) {
            items = resp.getCategorys();
            // The cached ts is used only when the cached list is non-empty. With an empty cache
            // the request is made with time 0.
            if (items != null && !items.isEmpty() && resp.getTs() != null) {
                time = resp.getTs();
            }
        }
        // Cached items (or null) are shown first so the list is not blank while the request runs.
        fillCategories(items);
        // Needed here as well because overrides of loadCategories, such as
        // SelectDiagnoseTypeFragment's, do not call initHandler themselves.
        initHandler();
        loadCategories(userId, time, groupNumber);
    }

    /**
     * Request code 1 is used both by the add footer and by the rename option, so either editor
     * returning RESULT_OK reloads the list from time 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadCategories(getUserId2(), 0, groupNumber);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles the back button, the mode-2 confirm button and the add footer.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            Intent intent = new Intent();
            // With no selection the "text" extra is an empty string, not "[]".
            String category = "";
            if (selectedCategories != null && !selectedCategories.isEmpty()) {
                category = GsonUtil.getGson().toJson(selectedCategories);
            }
            intent.putExtra("text", category);
            setResultAndFinish(intent);
        } else if (id == R.id.item) {
            // Opens the same editor as the rename option, but with no category id and no prefilled
            // text.
            Intent intent = NormalActivity.createGroupCategoryTypeIntent(getActivity(), groupNumber, null, getCategoryType());
            EditSingleText.putTextExtras(intent, getString(getAddItemTitleRes()),
                    null, getEditHint(), getEmptyToastResId(), getEmptyToast(),
                    1, true, EditCategoryFragment.MAX_LENGTH);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * "select_mode" defaults to 1; "from_vc" is only read when present, so the field keeps its
     * current value otherwise.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            selectedIds = arguments.getStringArrayList("selected_ids_in");
            title = arguments.getString("title");
            selectMode = arguments.getInt("select_mode", 1);
            groupNumber = arguments.getString("group_number");
            categoryName = arguments.getString("category_name");
            extraLeave = arguments.getBoolean("extra_leave", false);
            categoryType = arguments.getString("category_type");
            selectDefault = arguments.getBoolean("select_default", false);
            fromHomework = arguments.getBoolean("pHomework", false);
            fromAttendance = arguments.getBoolean("pAttendance", false);
            messageType = arguments.getString("message_type");
            if (arguments.containsKey("from_vc")) {
                fromVc = arguments.getBoolean("from_vc", false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows give a negative index and are ignored. getItemAtPosition still takes the raw
        // position, because the list view's own adapter already counts the headers.
        int index = (parent instanceof ListView) ? (position - ((ListView) parent).getHeaderViewsCount()) : position;
        if (index >= 0) {
            CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
            if (item == null) {
                return;
            }
            // Single mode returns at once. The id goes out both as a String and as a Long, and
            // only when it is non-null; the extra entry returns "-1". The name is always sent,
            // even if null.
            if (1 == selectMode) {
                Intent intent = new Intent();
                Long i = item.getId();
                String n = item.getName();
                if (i != null) {
                    intent.putExtra("category_id", String.valueOf(i));
                    intent.putExtra("category_id_long", i);
                }
                intent.putExtra("category_name", n);
                setResultAndFinish(intent);
            } else {
                // Items without an id cannot be toggled, because selection is tracked by the id
                // string.
                if (item.getId() == null) {
                    return;
                }
                if (selectedIds == null) {
                    selectedIds = new ArrayList<String>();
                }
                if (selectedCategories == null) {
                    selectedCategories = new ArrayList();
                }
                String categoryId = String.valueOf(item.getId());
                // A second tap on the same row removes the id and the category, so the two lists
                // stay in step.
                boolean isSelected = selectedIds.contains(categoryId);
                if (!isSelected) {//添加选中
                    selectedIds.add(categoryId);
                    selectedCategories.add(item);
                } else {//去掉选中
                    selectedIds.remove(categoryId);
                    selectedCategories.remove(item);
                }
                adapter.setSelectedIds(selectedIds);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Always returns true, so a long press never also counts as a click. The listener is only set
     * when the add footer was added in onViewCreated.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int index = (parent instanceof ListView) ? (position - ((ListView) parent).getHeaderViewsCount()) : position;
        if (index >= 0) {
            currentCategory = (CategoryResp.Category) parent.getItemAtPosition(position);
            if (currentCategory == null) {
                return true;
            }
            String gId = currentCategory.getGroupId();
            // Only categories whose group id is non-empty, not "0", and equal to the current
            // groupNumber can be edited; all others show the tip text instead.
            if (!StringUtils.isEmpty(gId) && !"0".equals(gId)
                    && StringUtils.nullSafeEquals(gId, groupNumber)) {
                showOptionsDialog();
            } else {
                showShortToast(getSystemTipText());
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so landscape is restored after returning from another screen.
        if (fromVc) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            KeyboardUtils.hideSoftInput(getActivity().getWindow());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // If both flags are set, the homework entry below replaces this one because it is assigned
        // second.
        if (selectDefault && !StringUtils.isEmpty(getDefaultCourseName())) {
            extraCategory = new CategoryResp.Category();
            extraCategory.setId(-1l);
            extraCategory.setName(getDefaultCourseName());
        }
        if (fromHomework && !StringUtils.isEmpty(getHomeworkCourseName())) {
            extraCategory = new CategoryResp.Category();
            extraCategory.setId(-1l);
            extraCategory.setName(getHomeworkCourseName());
        }
        // Mode 2 gets a confirm button in the title bar; all other modes make the list
        // single-choice.
        if (2 == selectMode) {
            // 采用对号判定
            if (!extraLeave) {
                UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
            } else {
                UIAction.setRightButton(view, R.string.leave_next, this);
            }
        } else {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }

        onListViewReady(listView);

        // The footer and long press need add to be enabled, no attendance flag, and a group. They
        // also need a member record for the current user, a category type other than "1" (so an
        // absent type, which getCategoryType reports as "1", disables them), a message type other
        // than "1235", and member type "1" or user type "2".
        if (isAddEnabled() && !fromAttendance && !StringUtils.isEmpty(groupNumber)) {
            GroupMember m = GroupMember.queryMember(getActivity(), groupNumber, getUserId2(), getUserId2());
            if (m != null && !"1".equals(getCategoryType()) && !"1235".equals(messageType) &&
                    ("1".equals(m.getType()) || "2".equals(m.getUserType()))) {
                addFooterItem();
                listView.setOnItemLongClickListener(this);
            }
        }
    }

    protected int getListLayoutId() {
        return R.layout.pref_list_view;
    }

    @Override
    protected boolean isNotInMainHost() {
        // When from_vc is set this always returns false, whatever the base class decides.
        if (fromVc) {
            return false;
        }
        return super.isNotInMainHost();
    }

    protected String getCategoryType() {
        // A missing "category_type" argument is treated as "1" everywhere, including cache file
        // names and request choice.
        return categoryType != null ? categoryType : "1";
    }

    /**
     * Created lazily with the application context, so the cached instance does not keep a
     * reference to the activity.
     */
    protected CategoryLogic getTransport() {
        if (transport == null) {
            transport = new CategoryLogic(getActivity().getApplicationContext());
        }
        return transport;
    }

    protected String getDefaultCourseName() {
        return getString(R.string.default_course);
    }

    /**
     * 作业默认课程
     */
    protected String getHomeworkCourseName() {
        return getString(R.string.homework_default_course);
    }

    protected int getSelectMode() {
        return selectMode;
    }

    /**
     * Must run after onViewCreated (it uses listView and footerAdded) and before any
     * fillCategories call.
     */
    protected void setupAdapter() {
        adapter = new CategoryListAdapter(getActivity(), selectedIds, selectMode);
        adapter.setHasFooter(footerAdded);
        listView.setAdapter(adapter);
    }

    /**
     * 适配器
     */
    public class CategoryListAdapter extends GenericListAdapter<CategoryResp.Category>
            implements View.OnClickListener {

        /**
         * A copy of the fragment's mode, taken at construction; it decides the row layout for
         * every row, so recycled rows always match.
         */
        private int selectMode;

        /**
         * Same list object as the fragment's selectedIds until setSelectedIds replaces it;
         * bindings read it to set each check box.
         */
        private ArrayList<String> selectedIds;

        private boolean hasFooter;

        public CategoryListAdapter(Context context, ArrayList<String> selectedIds, int selectMode) {
            super(context);
            this.selectedIds = selectedIds;
            this.selectMode = selectMode;
        }

        /**
         * Builds one of two row layouts: a plain row with a delete view and a label in mode 1, or
         * a check box row otherwise. The holder goes into the view's tag for reuse. The
         * multi-select branch casts the row group to a checkable layout so that tapping the row
         * drives the check box.
         */
        @Override
        public View createItemView(final int position, View convertView, ViewGroup parent) {
            final GroupCheckHolder holder;
            View view;
            if (convertView == null) {
                holder = new GroupCheckHolder();
                if (selectMode == 1) {
                    view = getInflater().inflate(R.layout.pref_item_del, parent, false);
                    holder.groupView = view.findViewById(R.id.item);
                    holder.textView = (TextView) view.findViewById(R.id.key);
                    holder.deleteView = view.findViewById(R.id.delete);
                    holder.labelText = (TextView) view.findViewById(R.id.value);
                    if (holder.deleteView != null) {
                        holder.deleteView.setOnClickListener(this);
                    }
                } else {
                    view = getInflater().inflate(R.layout.select_list_item, parent, false);
                    holder.groupView = view.findViewById(R.id.group);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                    holder.textView = (TextView) view.findViewById(R.id.text);
                    // 仅对CheckableLayout类型有效
                    ((CheckableItemViews.CheckableLayout) holder.groupView).setCheckableChild(holder.checkBox);
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GroupCheckHolder) view.getTag();
            }
            // Visibility and the position tag are reset on every bind, because recycled rows keep
            // the values from their last use.
            if (holder.deleteView != null) {
                holder.deleteView.setVisibility(canDeleteCategory() ? View.VISIBLE : View.GONE);
                holder.deleteView.setTag(position);
            }
            CategoryResp.Category category = getItem(position);
            if (holder.labelText != null) {
                bindCategoryText(holder.labelText, category);
            }
            // For status "2", an empty extension is replaced with the default temperature text;
            // this changes the category object, not just the row.
            if ("2".equals(category.getStatus())) {
                if (StringUtils.isEmpty(category.getExtension())) {
                    category.setExtension(getContext2().getString(R.string.default_temperature));
                }
                holder.textView.setText(getString(R.string.fmt, category.getName()));
            } else if ("5".equals(category.getStatus())) {
                if (!StringUtils.isEmpty(category.getExtension())) {
                    holder.textView.setText(getString(R.string.attendance_symptom_fmt, category.getName(), category.getExtension()));
                } else {
                    holder.textView.setText(StringUtils.nullToEmpty(category.getName()));
                }
            } else {
                // This type and message type pair shows the description instead of the name.
                if ("53".equals(getCategoryType()) && "1079".equals(messageType)) {
                    holder.textView.setText(StringUtils.nullToEmpty(category.getDescription()));
                } else {
                    holder.textView.setText(StringUtils.nullToEmpty(category.getName()));
                }

            }

            // The check state comes from the selected ids on every bind, comparing by id string;
            // rows without an id are shown unchecked.
            if (selectMode != 1) { // 多选时显示
                Long i = category.getId();
                boolean b = i != null && selectedIds != null && selectedIds.contains(String.valueOf(i));
                holder.checkBox.setChecked(b);
                holder.checkBox.setVisibility(View.VISIBLE);

            }
            UIAction.setBackgroundKeepPadding(holder.groupView, getDividerRes(position));
            return view;
        }

        public void setSelectedIds(ArrayList<String> selectedIds) {
            this.selectedIds = selectedIds;
        }

        public void setHasFooter(boolean hasFooter) {
            this.hasFooter = hasFooter;
        }

        /**
         * Mode 1 uses the plain divider on every row when there is a footer, and otherwise the
         * base class choice. Other modes use the check divider, except on the last row when there
         * is no footer. Example: 4 items, no footer, position 3 gives getCount 4 == 3 + 1, so no
         * divider.
         */
        @Override
        protected int getDividerRes(int position) {
            int res = R.drawable.bg_check_list_item_divider;
            if (selectMode == 1) {
                res = hasFooter ? R.drawable.bg_pref_item_divider : super.getDividerRes(position);
            } else {
                if (!hasFooter && getCount() == position + 1) {
                    res = R.drawable.bg_pref_item_divider_none;
                }
            }
            return res;
        }

        /**
         * The position comes from the tag set at bind time. It is checked against the current
         * items because the list may have been replaced since then.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.delete == id) {
                int position = (Integer) v.getTag();
                List<CategoryResp.Category> list = getItems();
                if (Utility.isNotEmpty(list) && list.size() > position) {
                    CategoryResp.Category c = list.get(position);
                    deleteCategory(c);
                }
            }
        }
    }

    /**
     * The dialog is built once, and its items are fixed at that point. The option with id 1 is
     * added only when canDeleteCategory returns false. Calling this while the dialog is showing
     * does nothing.
     */
    public void showOptionsDialog() {
        if (optionsDialog == null || !optionsDialog.isShowing()) {
            if (optionsDialog == null) {
                optionsDialog = new OptionsDialog(getActivity());
                optionsDialog.setItemListener(this);
                optionsDialog.addItem(0, getPopupTitle());
                if (!canDeleteCategory()) {
                    optionsDialog.addItem(1, getDeleteText());
                }
            }
            optionsDialog.show();
        }
    }

    protected String getGroupNumber() {
        return groupNumber;
    }
}
