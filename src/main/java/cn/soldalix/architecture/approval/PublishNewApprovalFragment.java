/*
 * Builds the screen for publishing an approval request: the user picks an approval type, fills the
 * form rows that type defines, chooses approvers and optional executors, and then goes through the
 * base class's content and submit flow. The chosen type's Category drives everything, and it is
 * cached per user and group under "1001". Its approveProjects become rows in container, and each
 * row is tagged with its own Category object; click handlers, pickers, text watchers and activity
 * results write values into that object. The approver and executor lists come from the Category's
 * approveFromPersons and from SelectDefaultHandlerFragment. buildMessage then reads every row's
 * tagged Category back into a JSON extension and adds approvers and executors as receivers.
 */
package cn.soldalix.architecture.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.MessageReceiverUtil;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@FragmentName("PublishNewApprovalFragment")
public class PublishNewApprovalFragment extends BasePublishFragment
        implements PickerBase.PickerEventListener {

    /**
     * Holds one row per form field of the current type; showCategories rebuilds it and
     * buildMessage walks its children in display order.
     */
    private LinearLayout container;
    private LayoutInflater inflater;
    private TextView approvalTypeText;
    private TextView approvalPersonText;
    private TextView executorText; //执行人
    /**
     * Entries typed "to"; at least one is required to publish, and each becomes a receiver sorted
     * by its approveOrder.
     */
    private List<GroupRelationInfo> approveToPersons;
    /**
     * Every other entry from approveFromPersons, or the executor selection; these are added as
     * receivers without a sort value.
     */
    private List<GroupRelationInfo> approveExecutors;
    private DatePicker datePicker;
    private DateHourPicker dateHourPicker;
    /**
     * Row last clicked through onItemClicked; onConfirm, the option chooser callback and the 36867
     * result all write into this row, so it must be set before a picker or child screen reports
     * back.
     */
    private View currentItemView;
    /**
     * 1 when the approver row launched the selector and 2 for the executor row; decides which list
     * the 20480 result replaces.
     */
    private int selectTarget;


    /**
     * Built lazily by ensureParameterEntity and reused for every selector launch.
     */
    private ParameterEntity parameterEntity;
    /**
     * String form of the selected type's id; it is empty until a type is loaded or picked, and
     * while empty both person rows and publishing are refused with a toast.
     */
    private String categoryId;

    /**
     * Selected approval type; its approveFromPersons list is rewritten in place after each person
     * selection.
     */
    private CategoryResp.Category category;


    private void showMembers(TextView textView, List<GroupRelationInfo> persons) {
        Utility.showRelationSummary(getActivity(), textView, persons, R.string.publish_notice_members_fmt);
    }

    /**
     * Inflates one row for a field definition and tags it with that same Category object under key
     * R.layout.pref_item_a, so later input is stored on it. getType must be a numeric string or
     * parseInt throws. Types 1 and 2 are inline text fields; types 3 to 6 are clickable items that
     * onClick routes to onItemClicked through R.id.item.
     */
    private void addCategoryView(CategoryResp.Category category) {
        View v = null;
        Integer type = Integer.parseInt(category.getType());
        switch (type) {
            case 1:
            case 2: {
                v = inflater.inflate(R.layout.pref_item_edit_text_a, container, false);
                ((TextView) v.findViewById(R.id.key)).setText(StringUtils.nullToEmpty(category.getName()));
                EditText editText = (EditText) v.findViewById(R.id.value);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setHint(R.string.hint_optional);
                View arrow = v.findViewById(R.id.arrow);
                arrow.setVisibility(View.GONE);
                // Type 2 takes digits with no length cap; type 1 keeps plain text capped by
                // category.length, e.g. a length of "20" stops input at 20 characters.
                if (type == 2) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(category.length))});
                }
                v.setTag(R.layout.pref_item_a, category);
                // Text typed here reaches buildMessage only through this watcher, which copies it
                // into the tag's parentName.
                editText.addTextChangedListener(new CategoryTextWatcher(v));
                break;
            }

            // Types 3 to 6 share the same item layout and differ only in what onItemClicked opens:
            // 4 a date picker, 5 a date-and-hour picker, 6 an option chooser, 3 a member picker.
            case 4: {
                v = inflater.inflate(R.layout.pref_item_a, container, false);
                UIAction.initStringOptionalItem(v, R.id.item, StringUtils.nullToEmpty(category.getName()), this, true);
                v.setTag(R.layout.pref_item_a, category);
                break;
            }
            case 5: {
                v = inflater.inflate(R.layout.pref_item_a, container, false);
                UIAction.initStringOptionalItem(v, R.id.item, StringUtils.nullToEmpty(category.getName()), this, true);
                v.setTag(R.layout.pref_item_a, category);
                break;
            }
            case 6: {
                v = inflater.inflate(R.layout.pref_item_a, container, false);
                UIAction.initStringOptionalItem(v, R.id.item, StringUtils.nullToEmpty(category.getName()), this, false);
                v.setTag(R.layout.pref_item_a, category);
                break;
            }
            case 3: {
                v = inflater.inflate(R.layout.pref_item_a, container, false);
                UIAction.initStringOptionalItem(v, R.id.item, StringUtils.nullToEmpty(category.getName()), this, true);
                v.setTag(R.layout.pref_item_a, category);
                break;
            }
            default:
                break;
        }

        container.addView(v);
    }

    /**
     * Splits the type's configured persons: entries typed "to" become approvers, and all others,
     * including a null type, become executors. Both lists are recreated on each call, so null or
     * empty input clears both summaries; e.g. types ["to","executor","to"] give two approvers and
     * one executor.
     */
    private void setApprovers(List<GroupRelationInfo> approveFromPersons) {
        approveExecutors = new LinkedList<>();
        approveToPersons = new LinkedList<>();
        if (Utility.isNotEmpty((Collection<?>) approveFromPersons)) {
            for (GroupRelationInfo info : approveFromPersons) {
                if ("to".equals(info.getType())) {
                    approveToPersons.add(info);
                } else {
                    approveExecutors.add(info);
                }
            }
        }
        showMembers(approvalPersonText, approveToPersons);
        showMembers(executorText, approveExecutors);

    }

    private void onItemClicked(View v) {
        // Stored before anything opens, because the picker and result callbacks have no other
        // reference to the clicked row.
        currentItemView = v;
        CategoryResp.Category category = (CategoryResp.Category) (v.getTag(R.layout.pref_item_a));
        Integer type = Integer.parseInt(category.getType());
        switch (type) {
            case 4: {
                datePicker.showAfterHidingKeyboard();
                break;
            }
            case 5: {
                // Turns the hour column on, which onViewCreated starts disabled; onConfirm formats
                // these rows with formatDateHour.
                dateHourPicker.setDayEnabled(false);
                dateHourPicker.setHourEnabled(true);
                dateHourPicker.showAfterHidingKeyboard();
                break;
            }
            case 6: {
                // The chooser gets the field definition as JSON and returns the picked option as
                // Category JSON in "text"; its id becomes optionId and its content becomes key,
                // which buildMessage sends for type 6 rows.
                startActivityWithCallback(SelectApprovalChooseFragment.createIntent(getActivity(), GsonUtil.getGson().toJson(category))
                        , 0, new OnResultListener() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                String text = data.getStringExtra("text");
                                if (text != null) {
                                    CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                                    TextView textView = (TextView) currentItemView.findViewById(R.id.value);
                                    textView.setText(StringUtils.nullToEmpty(category.content));
                                    CategoryResp.Category category2 = (CategoryResp.Category) (currentItemView.getTag(R.layout.pref_item_a));
                                    category2.optionId = category.getId();
                                    category2.setKey(category.content);
                                }
                            }
                        });
                break;
            }
            case 3: {
                // The current selection is passed as distinct user ids so the member screen opens
                // with them preselected; it is null when nothing has been picked yet. E.g. persons
                // with ids a, b, a give [a, b].
                List<GroupRelationInfo> persons = category.approveFromPersons;
                ArrayList<String> originalNumbers = null;
                if (persons != null && !persons.isEmpty()) {
                    originalNumbers = new ArrayList<>();
                    for (GroupRelationInfo friend : persons) {
                        String uid = friend.getUserId();
                        if (!originalNumbers.contains(uid)) {
                            originalNumbers.add(uid);
                        }
                    }
                }
                Intent intent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), true, originalNumbers, null);
                GroupMembers.putSelectType(intent, 0);
                GroupMembers.putShowSelectAll(intent, false);
                // The result returns to onActivityResult under 36867 and is stored on the row held
                // in currentItemView.
                startActivityForResult(intent, 36867);
                break;
            }
            default:
                break;
        }
    }


    private void showCategories(List<CategoryResp.Category> list) {
        // Rows from a previous type are cleared first so switching types never stacks fields; a
        // null or empty list leaves the container empty.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        if (!Utility.isEmpty((Collection<?>) list)) {
            for (CategoryResp.Category category : list) {
                addCategoryView(category);
            }
        }
    }

    private void ensureParameterEntity() {
        // Built once, on the first person-selection click, from groupNumber, groupType and
        // groupName.
        if (parameterEntity == null) {
            parameterEntity = ParameterEntity.builder()
                    .setGroupNumber(groupNumber)
                    .setGroupType(groupType)
                    .setGroupName(groupName)
                    .build();
        }
    }

    /**
     * 选择日期回调
     */
    @Override
    public void onConfirm() {
        // Both pickers share this listener, so whichever one is showing gets closed.
        if (dateHourPicker != null && dateHourPicker.isShowing()) {
            dateHourPicker.hide();
        }
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.hide();
        }

        TextView itemView = ((TextView) currentItemView.findViewById(R.id.value));
        CategoryResp.Category category = (CategoryResp.Category) (currentItemView.getTag(R.layout.pref_item_a));
        String type = category.getType();
        String timeStr = null;
        Date date = null;
        // The row type picks the source: 4 reads datePicker and displays formatDate, 5 reads
        // dateHourPicker and displays formatDateHour.
        if (type.equals(String.valueOf(4))) {
            date = datePicker.getDate();
            timeStr = DateTimeUtil.formatDate(getActivity(), date);
        } else if (type.equals(String.valueOf(5))) {
            date = dateHourPicker.getDate();
            timeStr = DateTimeUtil.formatDateHour(getActivity(), date);
        }

        // parentName keeps the full formatDateTime string, which buildMessage sends as content,
        // while the row displays the shorter format.
        category.setParentName(DateTimeUtil.formatDateTime(getActivity(), date));
        itemView.setText(StringUtils.nullToEmpty(timeStr));
    }

    @Override
    protected String getTitle() {
        return getString(R.string.publish_approval_title);
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.approval_content_empty_toast;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_new_approval;
    }

    /**
     * 取消选择日期
     */
    @Override
    public void onCancel2() {
        // Only hides the picker; the row keeps whatever value it had before.
        if (dateHourPicker != null && dateHourPicker.isShowing()) {
            dateHourPicker.hide();
        }
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.hide();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the type last picked for this user and group, which the 24576 result saved, so
        // the form reopens with its rows and persons; with nothing cached the screen stays empty
        // until a type is chosen.
        CategoryResp.Category category = UserSettings.getCategory(getActivity(), getUserId2(), groupName, "1001");
        if (category != null) {
            this.category = category;
            categoryId = String.valueOf(this.category.getId());
            approvalTypeText.setText(StringUtils.nullToEmpty(this.category.getName()));
            showCategories(this.category.approveProjects);
            setApprovers(this.category.approveFromPersons);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results carrying data are handled here; everything else, and unknown request
        // codes, go to the base class.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 24576: {
                    // Type picker result: the returned Category JSON replaces the current type,
                    // rebuilds the rows and person lists, and is then cached for the next
                    // onActivityCreated.
                    String approvalType = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(approvalType)) {
                        category = CategoryResp.Category.fromJson(approvalType);
                        categoryId = category.getId().toString();
                        approvalTypeText.setText(StringUtils.nullToEmpty(category.getName()));
                        showCategories(category.approveProjects);
                        setApprovers(category.approveFromPersons);
                        //本地缓存
                        UserSettings.setCategory(getActivity(), getUserId2(), groupName, "1001", category);
                    }
                    break;
                }
                case 20480: {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        List<GroupRelationInfo> persons = Utility.parseJsonList(text, GroupRelationInfo.class);
                        if (Utility.isNotEmpty((Collection<?>) persons)) {
                            // selectTarget decides which list the selection replaces; an empty
                            // result keeps the previous selection.
                            if (selectTarget == 1) {
                                approveToPersons = persons;
                                showMembers(approvalPersonText, approveToPersons);
                            } else {
                                approveExecutors = persons;
                                showMembers(executorText, approveExecutors);
                            }
                            // Rewrites the type's approveFromPersons as approvers followed by
                            // executors, so the next selector launch receives both current lists
                            // in the category JSON.
                            List<GroupRelationInfo> approvePersons = category.approveFromPersons;
                            if (approvePersons == null) {
                                approvePersons = new ArrayList<>();
                            }
                            approvePersons.clear();
                            if (approveToPersons != null) {
                                approvePersons.addAll(approveToPersons);
                            }
                            if (approveExecutors != null) {
                                approvePersons.addAll(approveExecutors);
                            }
                        }
                    }
                    break;
                }
                case 36867: {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        List<GroupRelationInfo> persons = Utility.parseJsonList(text, GroupRelationInfo.class);
                        if (Utility.isNotEmpty((Collection<?>) persons)) {
                            TextView itemView = ((TextView) currentItemView.findViewById(R.id.value));
                            CategoryResp.Category category = (CategoryResp.Category) (currentItemView.getTag(R.layout.pref_item_a));
                            // Stored on the row's own Category, which buildMessage serializes as a
                            // JSON array for type 3 rows.
                            category.approveFromPersons = persons;

                            showMembers(itemView, persons);
                        }
                    }
                    break;
                }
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

        if (id == R.id.approval_type_view) {
            // Request 24576 returns the chosen type to onActivityResult.
            Intent intent = NormalActivity.createIntent(getActivity(), groupId, groupName, ApprovalItemFragment.class);
            intent.putExtra("is_new", false);
            startActivityForResult(intent, 24576);
        } else if (id == R.id.approval_person_view) {
            if (StringUtils.isEmpty(categoryId)) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.approval_type_key));
            } else {
                selectTarget = 1;
                // Drops the form definitions from the shared category so the JSON passed to the
                // selector carries only the type and its persons; rows already built keep their
                // own tagged Category objects.
                category.approveProjects = null;
                ensureParameterEntity();
                Intent intent = SelectDefaultHandlerFragment.createIntent(getActivity(),
                        parameterEntity,
                        GsonUtil.getGson().toJson(category), SelectDefaultHandlerFragment.class);
                intent.putExtra("data", category.getName());
                // 2 here and 1 for the executor row tell the selector which list to build; both
                // results return under 20480, and selectTarget routes them.
                intent.putExtra("select_default", 2);
                startActivityForResult(intent, 20480);
            }
        } else if (id == R.id.approval_relation_item) {
            if (StringUtils.isEmpty(categoryId)) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.approval_type_key));
            } else {
                selectTarget = 2;
                category.approveProjects = null;
                ensureParameterEntity();
                Intent intent = SelectDefaultHandlerFragment.createIntent(getActivity(),
                        parameterEntity,
                        GsonUtil.getGson().toJson(category), SelectDefaultHandlerFragment.class);
                intent.putExtra("data", category.getName());
                intent.putExtra("select_default", 1);
                startActivityForResult(intent, 20480);
            }
        } else if (id == R.id.item) {
            onItemClicked(v);
        } else if (id == R.id.title_right_img_btn) {
            // The title bar's right button starts publishing through the base class's
            // submitMessage.
            submitMessage();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        container = (LinearLayout) view.findViewById(R.id.container);

        View approvalTypeView = view.findViewById(R.id.approval_type_view);//审批类型
        approvalTypeView.setOnClickListener(this);
        UIAction.setKeyTextRes(approvalTypeView, R.string.approval_type_key);
        UIAction.setValueHintRes(approvalTypeView, R.string.hint_should);
        approvalTypeText = (TextView) approvalTypeView.findViewById(R.id.value);

        View approvalPerview = view.findViewById(R.id.approval_person_view);//审批人
        approvalPerview.setOnClickListener(this);
        UIAction.setKeyTextRes(approvalPerview, R.string.publish_approval_person);
        UIAction.setValueHintRes(approvalPerview, R.string.hint_should);
        approvalPersonText = (TextView) approvalPerview.findViewById(R.id.value);

        View executorView = view.findViewById(R.id.approval_relation_item);//直接执行人
        executorView.setOnClickListener(this);
        UIAction.setKeyTextRes(executorView, R.string.approval_executor_title);
        UIAction.setValueHintRes(executorView, R.string.hint_optional);
        executorText = (TextView) executorView.findViewById(R.id.value);


        dateHourPicker = (DateHourPicker) view.findViewById(R.id.date_hour_picker);
        dateHourPicker.setPickerEventListener(this);
        // The date-and-hour picker refuses future times and starts with hours off until a type 5
        // row enables them; the plain date picker allows future dates. Both start at the current
        // time.
        dateHourPicker.setSelectFutureEnabled(false);
        dateHourPicker.setHourEnabled(false);
        dateHourPicker.setDate(new Date());

        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(true);
        datePicker.setDate(new Date());
    }


    /**
     * 输入框内容改变监听
     */
    private class CategoryTextWatcher extends SimpleTextWatcher {
        /**
         * The row's Category is captured once at construction, so the tag must be set before this
         * watcher is created, as addCategoryView does.
         */
        private CategoryResp.Category category;

        public CategoryTextWatcher(View view) {
            category = (CategoryResp.Category) (view.getTag(R.layout.pref_item_a));
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only non-blank text is stored, so erasing a field leaves parentName at its last
            // non-blank value.
            if (!StringUtils.isEmpty(s.toString().trim())) {
                category.setParentName(s.toString());
            }
        }
    }

    @Override
    protected boolean isSendVisualRange() {
        return false;
    }

    @Override
    protected int getHintRes() {
        return R.string.approval_content_hint;
    }


    /**
     * 是否显示栏目信息
     *
     * @return 是否显示栏目信息
     */
    @Override
    protected boolean hasChapterInfo() {
        return true;
    }


    /**
     * 是否有内容录入
     */
    @Override
    protected boolean hasContent() {
        // A chosen type or any person summary counts as content, in addition to what the base
        // class checks.
        return !StringUtils.isEmpty(approvalTypeText.getText().toString()) || !StringUtils.isEmpty(approvalPersonText.getText().toString()) ||
                !StringUtils.isEmpty(executorText.getText().toString()) || super.hasContent();
    }

    @Override
    protected Message buildMessage(boolean needShowType) {
        // The base message carries the shared content; a null from it aborts publishing.
        Message message = super.buildMessage(needShowType);
        if (message == null) {
            return null;
        }
        if (StringUtils.isEmpty(categoryId)) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.approval_type_key));
            return null;
        }
        // The published Category holds only the type id, its displayed name and the list of filled
        // fields in approveContents.
        CategoryResp.Category publishCategory = new CategoryResp.Category();
        // parseLong throws when categoryId is not numeric.
        publishCategory.fromId = Long.parseLong(categoryId);
        publishCategory.setName(approvalTypeText.getText().toString().trim());

        List<CategoryResp.Category> categories = new LinkedList<>();
        publishCategory.approveContents = categories;

        for (int i = 0; i < container.getChildCount(); i++) {
            CategoryResp.Category publish = new CategoryResp.Category();
            View childView = container.getChildAt(i);

            CategoryResp.Category category = (CategoryResp.Category) (childView.getTag(R.layout.pref_item_a));
            int type = Integer.parseInt(category.getType());
            String content;
            // Type 3 sends the chosen persons as a JSON array, type 6 sends the chosen option
            // content kept in key, and all others send parentName from the text watcher or a
            // picker; a type 3 row with no persons falls through to parentName.
            if ((type == 3) && (category.approveFromPersons != null)) {
                content = GsonUtil.getGson().toJson(category.approveFromPersons, new TypeToken<List<GroupRelationInfo>>() {
                }.getType());
            } else if (type == 6) {
                content = category.getKey();
            } else {
                content = category.getParentName();
            }

            // Type 6 rows are required, and an empty one aborts with a toast; empty rows of other
            // types are left out of approveContents.
            if (StringUtils.isEmpty(content)) {
                if (type == 6) {
                    showLongToastRes(R.string.should_can_not_null);
                    return null;
                }
                continue;
            }

            publish.content = content;
            publish.setName(category.getName());
            publish.setType(category.getType());
            // optionId is copied only when set, as it is for type 6 rows after a choice.
            if (category.optionId != null) {
                publish.optionId = category.optionId;
            }

            categories.add(publish);
        }

        // Message type "1001" matches the key under which the selected type is cached; the
        // extension is the JSON of publishCategory.
        message.setFlag("1");
        message.setExtension(publishCategory.toJson());
        message.setMessageType("1001");

        // At least one approver is required; executors may be empty.
        if (Utility.isEmpty((Collection<?>) approveToPersons)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.publish_approval_person));
            return null;
        }

        // 添加接收人
        MessageReceiverUtil.addReceiversWithCallback(message, approveToPersons, new MessageReceiverUtil.ReceiverCallback() {
            @Override
            public void onReceiverAdded(Praise p, GroupRelationInfo receiver) {
                // Each approver's approveOrder becomes the sort of its receiver entry, e.g.
                // approvers with orders 1 and 2 get sort 1 and 2.
                p.sort = receiver.approveOrder;
            }
        });

        // Executors are added as plain receivers without a sort.
        MessageReceiverUtil.addReceivers(message, approveExecutors);

        return message;
    }
}
