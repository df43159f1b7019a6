/*
 * Lets the user define a new field or edit an existing one, with a name, a remark, a required flag
 * and a type chosen from a category list. Categories come from a cached response in loadCachedData
 * and from requestCategoryList in onActivityCreated. showCategories renders them: every category
 * except value "1" goes into containerLayout, and the first value-"1" category goes at the top of
 * optionContainer followed by editable option rows. selectedView holds the chosen type row and is
 * shared by the click, keyboard and submit paths. Submitting builds an InsituInfo for commitField,
 * and reply 1330 ends the screen with an empty result.
 */
package cn.soldalix.architecture.institutional_info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.InsituInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.KeyboardListener;
import cn.soldalix.ui.util.DensityUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 添加列
 */
@FragmentName("AddNewFieldFragment")
public class AddNewFieldFragment extends BaseFragment2 implements KeyboardListener {

    /**
     * Filled from the "category_id" extra and sent as the field's projectId on submit.
     */
    @SimpleAutowire("category_id")
    Integer id;
    /**
     * 需要编辑的字段数据
     */
    @SimpleAutowire("json")
    String json;
    /**
     * Its checked state becomes isRequired on submit (1 when checked, 0 otherwise) and is
     * prefilled from the edited field.
     */
    private CheckBox workOnCheck;
    /**
     * Child 0 is the value-"1" category row. Every later child is an option row whose child 1 is
     * the text view read on submit and when the keyboard hides.
     */
    private LinearLayout optionContainer;
    /**
     * Holds one checkable row per category other than value "1".
     */
    private LinearLayout containerLayout;
    private LayoutInflater inflater;
    /**
     * 当前选中的字段
     */
    private View selectedView;
    /**
     * 当前正在编辑的字段信息
     */
    private InsituInfo.InsituItem editingField;
    private EditText nameEdit;
    private EditText remarkEdit;

    /**
     * Created in onActivityCreated and used both for the category request and for the commit.
     */
    private CategoryLogic requestLogic;

    /**
     * A non-empty json puts the screen in edit mode: the title becomes modify_field, the field is
     * parsed in onActivityCreated and selectCategory refuses type changes.
     */
    public static Intent buildIntent(Context context, String json, Integer id, String name) {
        Intent intent = IntentFactory.create(context, AddNewFieldFragment.class);
        IntentExtras.put(intent, AddNewFieldFragment.class, json, id, name);
        return intent;
    }

    /**
     * Clears both containers first, so a cached list followed by the network list does not
     * duplicate rows. The edited field's type decides which row starts checked. That row gets no
     * click listener, while every other row sends its clicks through onClick to selectCategory.
     */
    private void showCategories(ArrayList<CategoryResp.Category> categories) {

        String type = editingField != null ? editingField.type : null;

        if (optionContainer.getChildCount() > 0) {
            optionContainer.removeAllViews();
        }
        if (containerLayout.getChildCount() > 0) {
            containerLayout.removeAllViews();
        }

        // First pass: every category except value "1" becomes a plain checkable row.
        for (CategoryResp.Category category : categories) {
            if ("1".equals(category.getValue())) {
                continue;
            }
            View view = inflateItem(containerLayout, R.layout.pref_item_with_check);
            view.setTag(category);
            UIAction.setKeyText(view, category.getName());
            if (StringUtils.isNotEmpty(type) && category.getValue().equals(type)) {
                selectedView = view;
                setItemChecked((CheckableLinearLayout) view, true);
            } else {
                view.setOnClickListener(this);
            }
        }
        // Option labels count from 1; for example, an edited field with options A and B produces
        // rows labelled 1 and 2.
        int i = 1;
        // Second pass: only the first category with value "1" is shown, because the break below
        // stops after it, and its option rows follow it in optionContainer.
        for (CategoryResp.Category category : categories) {
            if (!"1".equals(category.getValue())) {
                continue;
            }
            View view = inflateItem(optionContainer, R.layout.pref_item_with_check);
            UIAction.setKeyText(view, category.getName());
            view.setTag(category);
            if (StringUtils.isNotEmpty(type) && category.getValue().equals(type)) {
                selectedView = view;
                setItemChecked((CheckableLinearLayout) view, true);
            } else {
                view.setOnClickListener(this);
            }
            // Editing a field with saved options shows one prefilled row per option; otherwise two
            // empty rows numbered 1 and 2 are offered.
            if (editingField != null && Utility.isNotEmpty((Collection) editingField.options)) {
                for (InsituInfo.InsituItem.ItemOption option : editingField.options) {
                    addOptionView(i++, option);
                }
            } else {
                addOptionView(1, null);
                addOptionView(2, null);
            }
            break;
        }
    }

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        String userId = getUserId();
        // Cache name for the "232" category list; only a cached response with code 1 and a
        // non-empty list is rendered.
        String requestId = CategoryLogic.buildCategoryFileName(userId, null, null, "232", null, null, null, null);
        CategoryResp response = Utility.loadCacheJson(getActivity(), userId, requestId, CategoryResp.class);
        if (response != null && response.getCode() == 1) {
            ArrayList<CategoryResp.Category> categories = response.getCategoryList();
            if (categories != null && !categories.isEmpty()) {
                showCategories(categories);
            }
        }

    }

    @Override
    public void onResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Category list reply. An empty list leaves any rows already shown, for example from
            // cache, untouched.
            case 1280:
                ArrayList<CategoryResp.Category> categories = ((CategoryResp) response.getData()).getCategoryList();
                if (Utility.isEmpty((Collection<?> )categories)) {
                    return;
                }
                showCategories(categories);
                break;
            case 1330:
                // Closes the progress shown in onLeftButtonClick; the empty result intent tells
                // the caller to reload.
                hideProgress();
                setResultAndFinish(new Intent());
                break;
            default:
                super.onResponse(response);
                break;
        }
    }

    @Override
    protected void onLeftButtonClick(View view, int id) {
        super.onLeftButtonClick(view, id);

        // Nothing is submitted until a type row is selected, and no message is shown in that case.
        if (selectedView == null) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) selectedView.getTag();
        if (category == null) {
            return;
        }
        // The progress stays up until the 1330 reply, where onResponse hides it.
        showProgress(R.string.please_wait);
        InsituInfo info = new InsituInfo();
        InsituInfo.InsituItem item = new InsituInfo.InsituItem();
        info.item = item;
        // The committed item keeps the edited field's id; a new field leaves it unset.
        if (editingField != null) {
            item.id = editingField.id;
        }

        // An empty remark is left unset instead of being sent as an empty string.
        String remark = remarkEdit.getText().toString();
        if (StringUtils.isNotEmpty(remark)) {
            item.remark = remark;
        }

        info.item.projectId = this.id;
        info.item.name = this.nameEdit.getText().toString();
        info.item.type = category.getValue();
        info.item.typeName = category.getName();
        info.item.isRequired = workOnCheck.isChecked() ? 1 : 0;

        // Only the value-"1" type sends options.
        if ("1".equals(category.getValue())) {
            List<InsituInfo.InsituItem.ItemOption> list = new ArrayList<>();
            info.item.options = list;
            InsituInfo.InsituItem.ItemOption option;
            // Starts at 1 to skip the category row at child 0. Empty rows are dropped, and
            // existing options are reused by row position so they keep their data. For example,
            // with two saved options and rows "A", "", "C", row 1 reuses option 0, row 2 is
            // dropped, and row 3 (index 2, not below 2) gets a new option.
            for (int i = 1, n = optionContainer.getChildCount(); i < n; i++) {
                TextView tv = (TextView) ((ViewGroup) optionContainer.getChildAt(i)).getChildAt(1);
                String val = tv.getText().toString();
                if (StringUtils.isEmpty(val)) {
                    continue;
                }
                if (editingField != null && Utility.isNotEmpty((Collection) editingField.options)
                        && i - 1 < editingField.options.size()) {
                    option = editingField.options.get(i - 1);
                } else {
                    option = new InsituInfo.InsituItem.ItemOption();
                }
                option.content = val;
                list.add(option);
            }
        }
        requestLogic.commitField(info, getResponseListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initRequestHandler();
        requestLogic = new CategoryLogic(getAppContext());
        requestLogic.requestCategoryList(getUserId(), 0L, "232", getResponseListener());

        // Runs after onViewCreated, so nameEdit and workOnCheck already exist when the edited
        // field is applied. The cursor is then moved to the end of the prefilled name.
        if (StringUtils.isNotEmpty(json)) {
            editingField = GsonHolder.getGson().fromJson(json, InsituInfo.InsituItem.class);

            if (editingField != null) {
                workOnCheck.setChecked(editingField.isRequired == 1);
                nameEdit.setText(editingField.name);
                nameEdit.setSelection(editingField.name.length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Category rows are matched by the R.id.group id; any other click goes to the base class.
        if (id == R.id.group) {
            selectCategory(v);
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        Window window = activity.getWindow();
        // Asks the window to resize when the keyboard shows and to show the keyboard on entry.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        UIAction.setFragmentTitleRes(this, (StringUtils.isNotEmpty(json) ? R.string.modify_field : R.string.add_field));
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        containerLayout = (LinearLayout) findView(R.id.container);
        optionContainer = (LinearLayout) findView(R.id.option_container);
        inflater = LayoutInflater.from(activity);
        View name = findView(R.id.name);
        nameEdit = (EditText) name.findViewById(R.id.value);
        nameEdit.setGravity(Gravity.LEFT);
        nameEdit.setHint(R.string.v_group_info_group_name);
        View should = findView(R.id.hint_should);
        TextView textView = (TextView) should.findViewById(R.id.key);
        textView.setText(R.string.hint_should);
        workOnCheck = (CheckBox) should.findViewById(R.id.chk_is_work_on);
        // This layout reports keyboard changes to the fragment; onKeyboardHidden uses them to
        // append option rows.
        DetectKeyboardRelativeLayout keyboardRelativeLayout = (DetectKeyboardRelativeLayout) findView(R.id.window);
        keyboardRelativeLayout.setCallback(this);
        remarkEdit = view.findViewById(com.huawei.hms.R.id.text);
        remarkEdit.setHint(R.string.field_hint);
        remarkEdit.setBackgroundColor(Color.WHITE);
    }

    /**
     * The row's first child must implement Checkable. It is registered as the checkable part
     * before the state is set, so the call also works on rows never checked before.
     */
    private void setItemChecked(CheckableLinearLayout view, boolean checked) {
        view.setCheckableChild((Checkable) view.getChildAt(0));
        view.setChecked(checked);
    }

    /**
     * Appends an editable option row to optionContainer, indented by 45dp converted to pixels and
     * labelled with index through answer_options_hint_fmt. A given option prefills the text and is
     * kept under the R.id.option tag; null gives an empty row.
     */
    private void addOptionView(int index, InsituInfo.InsituItem.ItemOption option) {
        View view = inflateItem(optionContainer, R.layout.pref_item_edit_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.key).getLayoutParams();
        params.setMargins(DensityUtils.dip2px(getActivity(), 45F), 0, 0, 0);
        UIAction.setKeyText(view, getString(R.string.answer_options_hint_fmt, index));
        TextView text = (TextView) view.findViewById(R.id.value);
        text.setHint(R.string.hint_optional);
        text.setGravity(Gravity.RIGHT);
        if (option != null) {
            text.setText(StringUtils.toText(option.content));
            view.setTag(R.id.option, option);
        }
    }

    /**
     * Inflates without attaching so the parent's layout params apply, then adds the view as the
     * parent's last child and returns it.
     */
    public View inflateItem(ViewGroup parent, int layout) {
        View view = inflater.inflate(layout, parent, false);
        parent.addView(view);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_add_new_field;
    }

    @Override
    public void onKeyboardStateChanged(boolean visible, int keyboardHeight, int statusH, int screenHeight, int originHeight) {
        // no-op
    }

    @Override
    public boolean onKeyboardHidden(int id) {
        // Grows the option list as the user types: when the selected type is value "1" and the
        // last row of optionContainer has text, one empty row is appended. Its index is the child
        // count, which includes the category row. For example, the category row plus options 1 and
        // 2 gives 3 children, so the new row is labelled 3. The method always returns false.
        if (selectedView == null) {
            // 未选中分类,直接返回
            return false;
        }
        CategoryResp.Category tag = (CategoryResp.Category) selectedView.getTag();
        if ("1".equals(tag.getValue())) {
            // 最后一个选项已填写时,追加一个空选项
            ViewGroup lastOption = (ViewGroup) optionContainer.getChildAt(optionContainer.getChildCount() - 1);
            TextView t = (TextView) lastOption.getChildAt(1);
            CharSequence text = t.getText();
            if (text != null && text.length() > 0) {
                addOptionView(optionContainer.getChildCount(), null);
            }
        }
        return false;
    }

    @Override
    public void onKeyboardShown(int id) {
        // no-op
    }

    /**
     * Keeps detection on so the layout set up in onViewCreated calls back into this fragment.
     */
    @Override
    public boolean isDetectEnabled() {
        return true;
    }

    /**
     * Moves the single checked state. Every row in containerLayout and the value-"1" row at
     * optionContainer child 0 are unchecked, then the clicked row is checked and remembered.
     */
    private void selectCategory(View v) {

        if (editingField != null) {
            // 编辑字段,无法修改类型
            return;
        }
        for (int i = 0, n = containerLayout.getChildCount(); i < n; i++) {
            CheckableLinearLayout view = (CheckableLinearLayout) containerLayout.getChildAt(i);
            setItemChecked(view, false);
        }
        // 取消选项类型的选中状态
        setItemChecked((CheckableLinearLayout) optionContainer.getChildAt(0), false);
        setItemChecked((CheckableLinearLayout) v, true);
        selectedView = v;
    }
}
