/*
 * Shows a fill-in form for one project of a school and submits the answers. requestSchoolInfo
 * fetches the items by projectId and schoolId, and showItems (also fed from cache in
 * loadCachedData) inflates one row per item, each tagged with its InsituItem. Rows of type "1" and
 * "5" are filled through an option menu or the date picker, with selectedView recording which row
 * the chosen value goes to; other rows take typed input. onLeftButtonClick turns non-empty rows
 * into InsituResult entries and commits them, and reply 1328 finishes with an empty result.
 * Protected hooks and the class parameter of buildIntent let subclasses change layout and
 * behaviour.
 */
package cn.soldalix.architecture.institutional_info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.InsituInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.ui.base.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机构信息内容; 机构信息配置
 */
@FragmentName("InputInsituInfoFragment")
public class InputInsituInfoFragment extends BaseFragment2
        implements PickerBase.PickerListener, ActionMenu.ActionMenuListener {

    /**
     * Shared by all date rows; onPickerDone writes into whichever row selectedView holds.
     */
    protected DatePicker datePicker;
    @SimpleAutowire("category_id")
    protected Integer id;

    /**
     * 填充选项的布局
     */
    private LinearLayout containerLayout;
    private LayoutInflater inflater;
    /**
     * Created on first use and refilled for each option row.
     */
    private ActionMenu optionPicker;
    /**
     * 当前选中的字段项
     */
    private View selectedView;

    protected CategoryLogic requestLogic;
    @SimpleAutowire("group_name")
    protected String groupName;
    @SimpleAutowire("category_name")
    protected String name;
    /**
     * Created on the first remark-icon tap and reused after that.
     */
    private cn.soldalix.groups.utils.CustomDialog infoDialog;
    /**
     * 父id
     */
    @SimpleAutowire("parent_id")
    protected String parentId;

    /**
     * clazz is the fragment that is actually launched, so a subclass can be opened with this
     * class's extras.
     */
    public static Intent buildIntent(Context context, String parentId, String groupName, String name, Integer id, Class clazz) {
        Intent intent = IntentFactory.create(context, clazz);
        IntentExtras.put(intent, InputInsituInfoFragment.class, parentId, groupName, name, id);
        return intent;
    }


    /**
     * Lists the item's options, each with its ItemOption as the entry's data, which
     * onActionMenuItemClick reads back. Old entries are cleared first so a menu reused from
     * another row shows only this item's options. An item with no options shows nothing.
     */
    private void showOptionPicker(InsituInfo.InsituItem item) {
        if (optionPicker == null) {
            optionPicker = ActionMenu.create(getActivity());
            optionPicker.setListener(this);
        }
        optionPicker.clear();
        List<InsituInfo.InsituItem.ItemOption> options = item.options;
        if (Utility.isEmpty((Collection<?>) options)) {
            return;
        }
        for (InsituInfo.InsituItem.ItemOption option : options) {
            optionPicker.addItem(0, option.content, option);
        }
        optionPicker.show();
    }

    /**
     * Always adds to the end of containerLayout, so rows appear in the order they are inflated.
     */
    public View inflateItem(@LayoutRes int layout) {
        View view = inflater.inflate(layout, containerLayout, false);
        containerLayout.addView(view);
        return view;
    }

    @Override
    protected void loadCachedData() {
        // Cache keyed by the project id and "2"; only a non-null entry is shown.
        InsituInfo info = readCache(InsituInfo.class, new String[]{String.valueOf(id), "2"});
        if (info != null) {
            showItems(info);
        }
    }

    /**
     * Appended after the last item row. It has no tag, so onLeftButtonClick skips it.
     */
    protected void addSectionHeader() {
        View view = inflateItem(R.layout.list_section_item);
        TextView headerText = view.findViewById(R.id.section_title);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText(R.string.position_info_hint);
    }

    @Override
    public void onResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1328:
                // Closes the progress shown in onLeftButtonClick and returns an empty result so
                // the caller reloads.
                hideProgress();
                setResultAndFinish(new Intent());
                break;
            // Form items reply, rendered the same way as cached data.
            case 1327:
                showItems((InsituInfo) response.getData());
                break;
            default:
                super.onResponse(response);
                break;
        }
    }

    /**
     * 加载学校的信息
     */
    protected void requestSchoolInfo() {

        // Sends the project id, with parentId as the schoolId key.
        Map<String, String> keys = new HashMap<>(2);

        keys.put("projectId", String.valueOf(id));
        keys.put("schoolId", String.valueOf(parentId));

        requestLogic.requestInputInfo(keys, getUserId(), getResponseListener());
    }

    @Override
    protected void onLeftButtonClick(View view, int id) {
        super.onLeftButtonClick(view, id);
        // An empty form submits nothing.
        int childCount = containerLayout.getChildCount();
        if (childCount == 0) {
            return;
        }
        // The progress is hidden on each early return below or in the 1328 reply.
        showProgress(R.string.please_wait);
        InsituInfo info = new InsituInfo();
        List<InsituInfo.InsituResult> results = new ArrayList<>();
        info.results = results;
        // Rows without a tag, such as the section header, are not fields.
        for (int i = 0; i < childCount; i++) {
            View item = containerLayout.getChildAt(i);
            if (item.getTag() == null) {
                continue;
            }

            InsituInfo.InsituItem insituItem = (InsituInfo.InsituItem) item.getTag();
            TextView tv = item.findViewById(R.id.value);
            String val = tv.getText().toString();
            // 检查是否为必要项
            if (1 == insituItem.isRequired && StringUtils.isEmpty(val)) {
                // The first required empty row stops the whole submit, and nothing is sent.
                showShortToastRes(R.string.should_can_not_null);
                hideProgress();
                return;
            }

            // Empty optional rows are left out of the results.
            if (StringUtils.isNotEmpty(val)) {
                InsituInfo.InsituResult result = new InsituInfo.InsituResult();
                result.content = val;
                result.schoolId = parentId;
                result.projectId = this.id;
                result.itemId = insituItem.id;
                result.itemType = insituItem.type;
                // For option rows, the chosen option id comes from the R.id.option_item tag, set
                // either from the saved result in showItems or from the menu. It is null if
                // neither happened.
                if ("1".equals(result.itemType)) {
                    result.optionId = (Long) item.getTag(R.id.option_item);
                }

                if (insituItem.result != null) {
                    // 已存在的字段
                    result.id = insituItem.result.id;
                }
                results.add(result);
            }
        }
        // If every row was empty, no request is made.
        if (Utility.isEmpty((Collection<?>) results)) {
            hideProgress();
            return;
        }
        requestLogic.commitInput(info, getResponseListener());
    }

    @Override
    public void onPickerDone() {
        // selectedView was set by onClick before the picker opened.
        Date date = datePicker.getDate();
        UIAction.setValueText(selectedView, DateUtils.formatDate(getActivity(), date));
        datePicker.hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRequestHandler();

        // Must exist before requestSchoolInfo, which uses it.
        requestLogic = new CategoryLogic(getAppContext());
        requestSchoolInfo();

    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Field rows: remember the row, then open the picker its type needs.
        if (id == R.id.item) {
            selectedView = v;
            openItem((InsituInfo.InsituItem) v.getTag());
        } else if (id == com.huawei.hms.R.id.icon) {
            InsituInfo.InsituItem item = (InsituInfo.InsituItem) v.getTag();
            if (infoDialog == null) {
                infoDialog = UIAction.createDialog((Context) getActivity());
                infoDialog.setMessageGravity(Gravity.CENTER);
                infoDialog.setCanceledOnTouchOutside(true);
            }
            infoDialog.setTitle(item.name);
            infoDialog.setMessage(item.remark);
            infoDialog.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.toText(name));
        UIAction.setSubTitleText(this, StringUtils.toText(groupName));
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        containerLayout = (LinearLayout) findView(R.id.container);
        inflater = LayoutInflater.from(getActivity());
        // The picker starts at today, allows future dates and stays hidden until a date row is
        // tapped.
        datePicker = (DatePicker) findView(R.id.date_picker);
        datePicker.setDate(new Date());
        datePicker.setSelectFutureEnabled(true);
        datePicker.setPickerEventListener(this);
        datePicker.hide();
    }

    /**
     * A date picker left open from another row is hidden first. Type "5" shows the picker once the
     * keyboard is hidden, type "1" opens the option menu, and other types do nothing because they
     * are typed in place.
     */
    protected void openItem(InsituInfo.InsituItem item) {
        if (item == null) {
            return;
        }
        if (datePicker.isShowing()) {
            datePicker.hide();
        }
        switch (item.type) {
            case "5":
                if (ViewUtil.isNotNull(datePicker)) {
                    datePicker.showAfterHidingKeyboard();
                }
                break;
            case "1":
                showOptionPicker(item);
                break;
            default:
                break;
        }
    }

    /**
     * <p>显示附加项目</p>
     *
     * @param info 信息
     */
    protected void showItems(InsituInfo info) {

        // An empty list calls onItemsEmpty and keeps any rows already shown. Otherwise the
        // container is rebuilt, so cache followed by network does not duplicate rows.
        List<InsituInfo.InsituItem> items = info.items;
        if (Utility.isEmpty((Collection<?>) items)) {
            onItemsEmpty();
            return;
        }
        if (containerLayout.getChildCount() > 0) {
            containerLayout.removeAllViews();
        }
        TextView desc;
        for (InsituInfo.InsituItem item : items) {

            View itemContainer = null;
            InsituInfo.InsituItem.ItemResult result = item.result;

            if ("1".equals(item.type) || "5".equals(item.type)) {
                // 单选 时间
                itemContainer = inflateItem(R.layout.pref_item_key_img_img);
                UIAction.setKeyText(itemContainer, item.name);
                desc = UIAction.setValueHint(itemContainer, (CharSequence) StringUtils.toText(item.description));
                // A saved choice is stored as its option id, so a resubmit keeps it even if the
                // user never reopens the menu.
                if ("1".equals(item.type) && result != null) {
                    itemContainer.setTag(R.id.option_item, result.optionId);
                }
            } else {
                // Other types use getItemLayout; type "3" accepts digits only and type "4" accepts
                // digits with a decimal point.
                itemContainer = inflateItem(getItemLayout());
                UIAction.setKeyText(itemContainer, item.name);
                desc = UIAction.setValueHint(itemContainer, (CharSequence) StringUtils.toText(item.description));
                if ("3".equals(item.type)) {
                    desc.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if ("4".equals(item.type)) {
                    desc.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
            }
            if (itemContainer != null) {
                ImageView icon = itemContainer.findViewById(com.huawei.hms.R.id.icon);
                // The help icon is wired only when the item has a remark and the layout has an
                // icon.
                if (StringUtils.isNotEmpty(item.remark) && ViewUtil.isNotNull(icon)) {
                    // 有备注
                    icon.setOnClickListener(this);
                    icon.setTag(item);
                    icon.setImageResource(R.drawable.ic_question);
                }
                // onClick and onLeftButtonClick read this item tag back; onItemBound lets
                // subclasses adjust each finished row.
                itemContainer.setTag(item);
                itemContainer.setOnClickListener(this);
                onItemBound(itemContainer);
            }
            // Saved content prefills the row.
            if (desc != null && result != null) {
                desc.setText(StringUtils.toText(result.content));
            }
        }
        addSectionHeader();
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void onItemsEmpty() {
    }

    @Override
    public void onActionMenuItemClick(ActionMenu menu, ActionMenu.ActionMenuItem item) {
        // Shows the chosen content and stores its id on the row for onLeftButtonClick.
        InsituInfo.InsituItem.ItemOption option = (InsituInfo.InsituItem.ItemOption) item.getData();
        UIAction.setValueText(selectedView, option.content);
        selectedView.setTag(R.id.option_item, option.id);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_input_insituinfo;
    }

    /**
     * Layout for typed rows; subclasses may override it.
     */
    protected int getItemLayout() {
        return R.layout.pref_item_key_img_input;
    }

    protected void onItemBound(View itemContainer) {

    }

}
