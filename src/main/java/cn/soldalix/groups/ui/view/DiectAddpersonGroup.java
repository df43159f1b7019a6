/*
 * A vertical list of AddPersonView entries inflated into root_view, plus an add row that appends a
 * new entry. setup stores the group data that each later entry receives, so it must come before
 * entries are added or submit runs; entries come from add row clicks or addContacts. Entries
 * report clicks back through ActionListener, and this class records currentView and currentIndex,
 * then routes sex and category choices, birthdays and activity results to that entry. Construction
 * starts the parent category request; submit collects data from every entry and sends it.
 * onResponse dispatches by request id, either storing the categories or ending the submit with a
 * broadcast and onGroupAdded.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.extend.school.model.UserData;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 一组添加人员的输入条目（add_person_view）
 */
public class DiectAddpersonGroup extends LinearLayout implements View.OnClickListener, Response.ResponseListener, AddPersonView.ActionListener, OptionsDialog.OnItemSelectListener {

    // 根视图
    private LinearLayout rootView;

    // 添加条目
    private View addItem;

    /**
     * Entries in the order they were added; null until the first one, which is why submit checks
     * for null.
     */
    private ArrayList<AddPersonView> personViews;

    /**
     * 当前班群编号
     */
    private String groupNumber;

    // 当前群类型
    private String groupType;

    /**
     * 身份标识
     */
    private String roleId;

    /**
     * 是否允许编辑
     */
    private boolean allowEdit;

    /**
     * 跟当前事件相关的View
     */
    private AddPersonView currentView;

    // 当前事件相关的索引
    private int currentIndex;

    /**
     * Shows and dismisses progress and reports response errors; set only in setup, and submit and
     * the submit response both need it.
     */
    private BaseResponseFragment progressHandler;

    /**
     * Both dialogs are built on first use and reused afterwards.
     */
    private OptionsDialog pickerDialog, categoryDialog;

    // 家长分类
    private ArrayList<CategoryResp.Category> categories;

    /**
     * Told when a birthday is to be picked and when the submit succeeds.
     */
    private GroupActionListener groupActionListener;

    private DatePickerBase datePicker;

    private TextView addItemText;

    public DiectAddpersonGroup(Context context) {
        this(context, null);
    }

    public DiectAddpersonGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiectAddpersonGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflated with rootView only for its layout params (attach false), then set up with the
     * current group fields and the baby flag before being added explicitly.
     */
    private AddPersonView addPersonView(boolean baby){
        AddPersonView personView = (AddPersonView) LayoutInflater.from(getContext()).inflate(R.layout.add_person_view, rootView, false);

        if (personViews == null) {
            personViews = new ArrayList<>();
        }
        personViews.add(personView);

        personView.setListener(this);
        personView.setDatePick(datePicker);
        personView.setup(groupNumber, groupType, roleId, progressHandler, baby, allowEdit);

        // 添加子条目并交给它自己初始化和处理
        rootView.addView(personView);

        return personView;
    }

    /**
     * The category request starts here so the list is usually loaded by the time an entry asks for
     * the parent identity dialog.
     */
    private void init(){
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.direct_add_person_group, this);

        rootView = (LinearLayout) findViewById(R.id.root_view);
        addItemText = (TextView) findViewById(R.id.add_item_text);
        addItem = findViewById(R.id.add_item);
        addItem.setOnClickListener(this);

        // 获取家长分类
        getParentIdentity();
    }

    /**
     * The sex dialog gets this class as its listener, so choices come back through onItemSelected.
     */
    private void showPicker(){
        if (pickerDialog == null) {
            pickerDialog = Utility.createSexDialog(getContext(), this);
        }
        pickerDialog.show();
    }

    /**
     * 提交数据
     *
     */
    public void submit() {
        // i counts only entries that returned data, so collectPersonData gets true until one
        // returns non-null. Example: entry 0 returns null with true, entry 1 is also asked with
        // true and returns data, entry 2 is asked with false. The keyboard is hidden and the
        // request sent only if some entry returned data.
        if (personViews == null || personViews.isEmpty()) {
            return;
        }
        ArrayList<UserData.UserInfo> list = new ArrayList<>();
        int i = 1;
        UserData.UserInfo data;
        for (AddPersonView view:personViews) {
            data = view.collectPersonData(i == 1);
            if (data != null) {
                list.add(data);
                i++;
            }
        }

        if (!list.isEmpty()) {
            KeyboardUtils.hideSoftInput(getContext(), this);
            submitPersons(list);
        }
    }

    /**
     * Only the entry that raised the last click event receives the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentView != null) {
            currentView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onIdentityClick(AddPersonView v) {
        currentView = v;
    }

    /**
     * Picking the date is handed to the GroupActionListener; the chosen date comes back through
     * setBirthDay, which uses the entry and index saved here.
     */
    @Override
    public void onBirthdayClick(AddPersonView v, int index) {
        currentView = v;
        currentIndex = index;
        if (groupActionListener != null) {
            groupActionListener.onPersonSelected(v, index);
        }
    }

    /**
     * Only the sex dialog reaches this method, since the category dialog has its own listener; the
     * option id is passed on as the sex value.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem which) {
        if (dialog == pickerDialog) {
            if (currentView != null) {
                int id = which.getId();
                currentView.updateChildSex(id, currentIndex);
            }
        }
    }

    @Override
    public void onParentIdentityClick(AddPersonView addPersonView) {
        // If the categories have not arrived, a toast shows and the request is sent again, and the
        // user has to tap again. The dialog is built once, with each item's id set to its list
        // index so categories.get(id) finds the chosen category.
        if (categories == null || categories.isEmpty()) {
            ToastUtils.showShortRes(getContext(), R.string.loading_data);
            getParentIdentity();
        } else {
            if (categoryDialog == null) {
                categoryDialog = new OptionsDialog(getContext());
                categoryDialog.setItemListener(new OptionsDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem which) {
                        int id = which.getId();
                        CategoryResp.Category category = categories.get(id);
                        currentView.setParentIdentity(category);
                    }
                });

                for (int i = 0, n = categories.size(); i < n; i++) {
                    CategoryResp.Category category = categories.get(i);
                    categoryDialog.addItem(i, category.getName());
                }
            }

            currentView = addPersonView;
            categoryDialog.show();
        }
    }

    @Override
    public void onSexClick(AddPersonView addPersonView, int index) {
        currentIndex = index;
        currentView = addPersonView;
        showPicker();
    }

    /**
     * 往里面添加个人信息
     *
     */
    protected void submitPersons(ArrayList<UserData.UserInfo> list) {
        // The result arrives in onResponse under request id 2057, which dismisses the progress
        // this method shows.
        SchoolClassLogic classLogic = new SchoolClassLogic(getContext().getApplicationContext());
        classLogic.addPersons(list, UserInfo.getInstance().getUserId(), new WeakRefResponseListener(this));
        progressHandler.showProgress(R.string.submitting_data, true);
    }

    /**
     * 获取家长身份
     */
    public void getParentIdentity(){
        CategoryLogic categoryLogic = new CategoryLogic(getContext().getApplicationContext());
        // The result arrives in onResponse under request id 1280.
        categoryLogic.requestCategoryNewListByGroup(UserInfo.getInstance().getUserId(), 0L, false, "172", null, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        // Every click on the add row appends one entry with baby set to false.
        addPersonView(false);
    }

    @Override
    public void onResponse(Response response) {
        // Only the two request ids below are handled; any other response is ignored.
        int reqId = response.getRequestInfo().getRequestId();
        switch (reqId) {
            case 1280:{ // 家长分类
                CategoryResp d = (CategoryResp) response.getData();
                // Code 1 counts as success; a failed or empty result keeps the previous list.
                if (d != null && d.getCode() == 1) {
                    ArrayList<CategoryResp.Category> categories = d.getCategorys();
                    if (categories != null && !categories.isEmpty()) {
                        this.categories = categories;
                    }
                }
                break;
            }

            case 2057:{ // 提交人员
                // Progress is dismissed before the outcome is checked, so it closes on both
                // success and failure.
                progressHandler.dismissProgress();
                GroupResp d = (GroupResp) response.getData();
                if (d == null || d.getCode() != 1) {
                    UIAction.showResponseError(progressHandler, getContext(), response, 0);
                } else {
                    // The broadcast carries the group number so receivers know which group gained
                    // members.
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.ADD_PERSON");
                    intent.putExtra("group_number", groupNumber);
                    GroupManager.sendBroadcast2(getContext(), intent);
                    if (groupActionListener != null) {
                        groupActionListener.onGroupAdded();
                    }
                }
                break;
            }
        }
    }

    /**
     * 初始化群信息和输入条目的配置
     *
     */
    public void setup(String groupNumber, String groupType, String roleId, boolean allowEdit, DatePickerBase datePick, BaseResponseFragment progressHandler){
        this.roleId = roleId;
        this.groupType = groupType;
        this.groupNumber = groupNumber;
        this.allowEdit = allowEdit;
        this.progressHandler = progressHandler;
        this.datePicker = datePick;
        // Only group type "16" keeps the add row and gets its own label; every other type hides
        // the row, leaving addContacts as the only way to add entries.
        if ("16".equals(this.groupType)) {
            addItemText.setText(R.string.add_crm_client_member);
        } else {
            ViewUtil.hide(addItem);
            addItemText.setText(R.string.add_person_member);
        }
    }

    /**
     * 添加联系人
     *
     */
    public void addContacts(ArrayList<LocalContactsManager.ContactEntity> contacts) {
        // 如果为空，添加一条数据
        if (Utility.isEmpty(contacts)) {
            // An empty or null list still yields one entry with baby true; otherwise the first
            // contact gets baby true and each later one false.
            addPersonView(true);
        } else {
            boolean baby = true;
            for (LocalContactsManager.ContactEntity e:contacts) {
                addPersonView(baby).fillContact(e, baby);
                baby = false;
            }
        }
    }

    /**
     * 设置日期
     */
    public void setBirthDay(Date birthday){
        // Does nothing until an entry has reported a birthday or sex click; the date goes to the
        // entry and index saved by the most recent one.
        if (currentView != null) {
            currentView.setBirthday(birthday, currentIndex);
        }
    }

    public void setGroupActionListener(GroupActionListener groupActionListener) {
        this.groupActionListener = groupActionListener;
    }

    public interface GroupActionListener {
        //选择生日
        public void onPersonSelected(AddPersonView view, int index);

        //添加成功
        public void onGroupAdded();
    }
}
