/*
 * Lets the user name an approval item and pick its type from a single-choice list of categories of
 * type "156". The result goes back as JSON in the "text" extra, or as IS_DELETED when the delete
 * footer is pressed. onActivityCreated parses any existing item from the "text" argument, builds
 * the header, installs OptionAdapter, shows cached categories and then requests fresh ones; a
 * reply with request id 1280 is passed to showCategories. Clicking a row stores selectedCategory
 * and puts its extension in checkedExtensions, which onItemChecked reads to tick rows. A category
 * with extension "6" gets option rows below it, which OptionAdapter draws as text fields whose
 * edits OptionTextWatcher writes into each option's content.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.CheckableAdapter;
import cn.soldalix.groups.ui.view.holder.CheckBoxItemHolder;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择审批项
 */
@FragmentName("ChooseApprovalItemFragment")
public class ChooseApprovalItemFragment extends PlainListFragment
        implements CheckableAdapter.CheckedItemListener {

    /**
     * Installed once in onActivityCreated; its item list is also edited in place by onItemClick
     * and by the option fields' touch listener.
     */
    private CheckableAdapter adapter;

    private View footerView;
    /**
     * Set from the "text" argument when editing and replaced on every row click; returnChosenItem
     * serializes it as the result.
     */
    private CategoryResp.Category selectedCategory;
    private EditText inputEditText;
    /**
     * Holds at most one extension, since onActivityCreated adds one and onItemClick clears it
     * before adding one; its first entry decides which row is ticked.
     */
    private List<String> checkedExtensions;
    /**
     * Options parsed from the edited item, so they can be attached again after each category list
     * load.
     */
    private List<CategoryResp.Category> originalOptions;

    /**
     * Runs for both the cached list and the network reply; an empty or null list leaves the
     * adapter and footer unchanged.
     */
    private void showCategories(CategoryResp resp) {
        List<CategoryResp.Category> list = resp.getCategorys();
        if (Utility.isNotEmpty(list)) {
            if (Utility.isNotEmpty(originalOptions)) {
                for (CategoryResp.Category cc : list) {
                    // Only the first category with extension "6" gets the saved options as its own
                    // list.
                    if ("6".equals(cc.getExtension())) {
                        cc.options = originalOptions;
                        break;
                    }
                }
                // The saved options are appended at the end of the list, not right after their
                // category, so they show as text rows below the categories.
                list.addAll(originalOptions);
            }
            adapter.setItems(list);
            // footerView exists only when an existing item was passed in, so it is shown only in
            // edit mode.
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 生成Header
     */
    private void setupHeader(String parentName) {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_edit_text_a, getListView(), false);
        headerView.findViewById(R.id.key).setVisibility(View.GONE);
        headerView.findViewById(R.id.arrow).setVisibility(View.GONE);
        inputEditText = (EditText) headerView.findViewById(R.id.value);
        inputEditText.setGravity(Gravity.LEFT);
        inputEditText.setTextColor(getResources().getColor(R.color.first_text_color));
        inputEditText.setHint(R.string.crm_project_name);
        // parentName is only checked for emptiness; the text shown comes from selectedCategory,
        // which onActivityCreated parsed from the same argument.
        if (!StringUtils.isEmpty(parentName)) {
            inputEditText.setText(selectedCategory.getParentName());
            inputEditText.setSelection(selectedCategory.getParentName().length());
            // The delete button is added only when editing; its click reaches onClick with id
            // R.id.footer.
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.pref_btn, getListView(), false);
            Button delete = (Button) footerView.findViewById(R.id.footer);
            delete.setText(R.string.delete);
            delete.setOnClickListener(this);
            getListView().addFooterView(footerView);
        }
        getListView().addHeaderView(headerView);

        // A section row is added as a second header, so list positions are offset by both headers.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, null);
        getListView().addHeaderView(v);
    }

    /**
     * Fails with a toast if the trimmed name is empty or no category is chosen, checked in that
     * order.
     */
    private void returnChosenItem() {
        String text = inputEditText.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            showLongToastRes(R.string.approval_item_add_item_title);
            return;
        }
        if (selectedCategory == null) {
            showShortToast(getFormattedString(R.string.teacher_development_archive_input, R.string.crm_client_info_v1p1_type));
            return;
        }
        // Options are kept only for an extension "6" category, so other types return without
        // custom answers.
        if (!"6".equals(selectedCategory.getExtension())) {
            selectedCategory.options = null;
        }
        selectedCategory.setParentName(text);
        // The category name is copied into description before the whole object is serialized into
        // "text".
        selectedCategory.setDescription(selectedCategory.getName());
        Intent intent = new Intent();
        intent.putExtra("text", selectedCategory.toJson());
        setResultAndFinish(intent);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because the error path
        // and the adapter need an attached activity.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1280:
                CategoryResp resp = (CategoryResp) response.getData();
                // A code of 1 counts as success; anything else, or a missing body, shows the
                // server error.
                if (resp != null && resp.getCode() == 1) {
                    showCategories(resp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.approval_item_add_item);
        UIAction.setRightImageButton(getView(), R.drawable.ic_ok, this);

        // getArguments must be set, or the next line throws; "text" itself may be absent when a
        // new item is added.
        Bundle args = getArguments();
        String text = args.getString("text");
        checkedExtensions = new ArrayList<>();
        // When editing, the saved extension is pre-ticked and its options are kept for
        // showCategories.
        if (text != null) {
            selectedCategory = CategoryResp.Category.fromJson(text);
            checkedExtensions.add(selectedCategory.getExtension());
            originalOptions = selectedCategory.options;
        }
        // Header and footer views are added before setAdapter, which ListView requires on older
        // platform versions.
        setupHeader(text);

        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        adapter = new OptionAdapter(getActivity());
        adapter.setListener(this);
        getListView().setAdapter(adapter);

        // The cache file name is built from the user id and type "156", matching the type sent in
        // the request below.
        String categoryCacheFileName = CategoryLogic.buildCategoryFileName(getUserId2(),
                null,
                null,
                "156",
                null,
                null,
                null,
                null);
        CategoryResp r = Utility.loadCacheJson(getActivity(),
                getUserId2(),
                categoryCacheFileName,
                CategoryResp.class
        );
        // Cached categories are shown at once; the network reply then replaces the list through
        // showCategories.
        if (r != null) {
            showCategories(r);
        }
        Map<String, String> paramsMap = new HashMap<>(1);
        paramsMap.put("type", "156");
        // The handler is set up before the request so the response listener has somewhere to
        // deliver to.
        initHandler();
        CategoryLogic requester = new CategoryLogic(getActivity().getApplicationContext());
        requester.requestNewCategoryListByMap(paramsMap,
                getUserId2(),
                0L,
                "156",
                true,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        // Dispatches the title-bar confirm button and the delete footer; all other ids go to the
        // superclass.
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            returnChosenItem();
            return;
        } else if (id == R.id.footer) {
            // Deleting returns only the IS_DELETED flag and no item JSON.
            Intent intent = new Intent();
            intent.putExtra("IS_DELETED", true);
            setResultAndFinish(intent);
            return;

        }
        super.onClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for the two header views, so header and footer clicks yield
        // non-category objects or null.
        CategoryResp.Category clicked = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (clicked == null) {
            return;
        }
        // selectedCategory changes even when the clicked row has an empty extension; such rows
        // then return without changing checkedExtensions.
        selectedCategory = clicked;
        String extension = selectedCategory.getExtension();
        // 判断categories是否包换非法数据
        if (StringUtils.isEmpty(extension)) {
            return;
        }
        // Option rows are created only when extension "6" is newly clicked, not when it was
        // already the checked one.
        if ("6".equals(extension) && !checkedExtensions.contains(extension)) {
            List<Category> list = adapter.getItems();
            // If the category already has options, for example restored from the edited item, no
            // new rows are created.
            if (Utility.isEmpty(selectedCategory.options)) {
                for (int i = 0; i < list.size(); i++) {
                    Category c = list.get(i);
                    // The match is by identity, so it must be the same object the adapter holds.
                    if (c == selectedCategory) {
                        List<Category> options = CollectionFactory.newArrayList();
                        c.options = options;

                        Category option1 = new CategoryResp.Category();
                        option1.score = 1;
                        options.add(option1);

                        Category option2 = new CategoryResp.Category();
                        option2.score = 2;
                        options.add(option2);

                        // Two options scored 1 and 2 go right after the category; example:
                        // category at index 3 puts them at 4 and 5.
                        list.addAll(i + 1, options);
                        break;
                    }
                }
            }
        }
        // A single-choice record: the new extension replaces whatever was ticked.
        checkedExtensions.clear();
        checkedExtensions.add(selectedCategory.getExtension());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChecked(int position, CheckBoxItemHolder holder) {
        // Adapter callback set through setListener; fills a checkbox row's name and ticks it only
        // if its extension equals the one stored in checkedExtensions.
        CategoryResp.Category item = (CategoryResp.Category) adapter.getItem(position);
        holder.nameView.setText(item.getName());
        // With nothing checked yet, the checkbox state is left as the recycled view had it.
        if (Utility.isNotEmpty(checkedExtensions)) {
            holder.checkBox.setChecked(checkedExtensions.get(0).equals(item.getExtension()));
        }
    }


    /**
     * OptionEditText内容监听 类
     */
    public static class OptionTextWatcher extends SimpleTextWatcher {

        /**
         * The field whose tag holds the option Category being edited.
         */
        EditText et;

        public OptionTextWatcher(EditText editText) {
            et = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // createItemView calls setText while the previous watcher and tag are still attached,
            // so this focus check keeps binding from writing the new row's text into the old
            // option unless the field reports focus.
            if (ViewUtil.hasFocus(et)) {
                CategoryResp.Category option = (CategoryResp.Category) et.getTag();
                option.content = s.toString();
            }
        }
    }

    /**
     * 自定义选项ViewHolder
     */
    private class OptionViewHolder {

        /**
         * Caches the label and input of an option row; stored as the row view's tag.
         */
        public TextView title;
        public EditText valueInput;

        public OptionViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.key);
            valueInput = (EditText) convertView.findViewById(R.id.value);
        }
    }

    /**
     * 可以自定义多选答案的 Adapter
     */
    public class OptionAdapter extends CheckableAdapter {

        /**
         * Category rows go to CheckableAdapter; rows with a blank extension become editable answer
         * fields.
         */
        private final LayoutInflater inflater3;
        private final int indentPx;

        public OptionAdapter(Context context) {
            super(context);
            inflater3 = LayoutInflater.from(context);
            // The label is indented by this dimension so option rows sit under their category.
            indentPx = context.getResources().getDimensionPixelSize(R.dimen.notify_list_item_height);
        }


        @Override
        public int getViewTypeCount() {
            // Type 0 is a category row, type 1 an option row, as chosen by getItemViewType.
            return 2;
        }


        @Override
        public int getItemViewType(int position) {
            Category c = (Category) getItem(position);
            // A null item or a blank extension gives type 1; example: a category with extension
            // "6" is 0, a created option with no extension is 1.
            return c == null ? 1 : (StringUtils.isNotBlank(c.getExtension()) ? 0 : 1);
        }


        @Override
        public View createItemView(final int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);
            // Category rows are built and bound by CheckableAdapter.
            if (type == 0) {
                convertView = super.createItemView(position, convertView, parent);
            } else {

                // A new option row is inflated only when no recycled view of this type is passed
                // in; the holder then comes from the tag.
                if (convertView == null) {
                    convertView = inflater3.inflate(R.layout.pref_item_edit_text,
                            getListView(),
                            false);
                    OptionViewHolder holder = new OptionViewHolder(convertView);
                    convertView.setTag(holder);
                }
                Category option = (Category) getItem(position);
                OptionViewHolder holder = (OptionViewHolder) convertView.getTag();
                ((LinearLayout.LayoutParams) holder.title.getLayoutParams()).leftMargin = indentPx;
                EditText et = holder.valueInput;
                // On finger up, checks each extension "6" category and may append one more empty
                // option before the field takes focus.
                et.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            List<CategoryResp.Category> list = adapter.getItems();
                            if (Utility.isNotEmpty(list)) {
                                for (CategoryResp.Category c : list) {
                                    List<CategoryResp.Category> options = c.options;
                                    if ("6".equals(c.getExtension())
                                            && Utility.isNotEmpty(options)) {
                                        // 求有效答案个数
                                        int answerTotal = 0;
                                        for (CategoryResp.Category cc : options) {
                                            if (StringUtils.isNotBlank(cc.content)) {
                                                answerTotal++;
                                            }
                                        }
                                        // A new option is added once all but at most one are
                                        // filled; example: 2 options with 1 filled gives 1 >= 1,
                                        // adding option 3 to both lists.
                                        if (answerTotal >= options.size() - 1) {
                                            Category option = new CategoryResp.Category();
                                            option.score = options.size() + 1;
                                            list.add(option);
                                            options.add(option);
                                            // Returning false lets the EditText handle the touch
                                            // normally, so it still gains focus and the cursor.
                                            return false;
                                        }
                                    }
                                }
                            }
                        }
                        return false;
                    }
                });
                // Stores the row position on the field under R.id.key.
                et.setTag(R.id.key, position);
                holder.title.setText(getString(R.string.answer_options_hint_fmt, option.score));
                et.setText(StringUtils.nullToEmpty(option.content));

                // The watcher from the previous bind is removed first, so a recycled field never
                // keeps two watchers on two options.
                OptionTextWatcher old = (OptionTextWatcher) holder.valueInput.getTag(R.id.value);
                if (old != null) {
                    et.removeTextChangedListener(old);
                }
                // The plain tag now points at this row's option, which the new watcher writes
                // into.
                et.setTag(option);
                OptionTextWatcher content = new OptionTextWatcher(holder.valueInput);
                et.addTextChangedListener(content);
                et.setTag(R.id.value, content);
            }
            return convertView;
        }

    }
}
