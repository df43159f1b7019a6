/*
 * An editable group of course categories: one first-level entry (firstEdit) plus numbered
 * second-level rows inflated into columnContainer. setupColumns or setupColumnsWithCategory must
 * run after inflation to set the fragment, inflater and group index. The first adds blank rows and
 * the second fills rows from existing categories. Focusing the last row appends a new one. Delete
 * buttons remove rows locally or, in category edit mode, open an OptionsDialog whose choice sends
 * a delete request. onResponse then removes the row or notifies the listener. getCategorys turns
 * the typed names into a ColumnGroup.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.AddCourseColumnFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.LinkedList;
import java.util.List;

public class AddCourseColumnView extends LinearLayout implements Response.ResponseListener,
        OptionsDialog.OnItemSelectListener {

    /**
     * Second-level rows in the same order as in columnContainer. A row's position in this list
     * sets its numbered label.
     */
    private LinkedList<View> columnViews;
    private TextView firstLabel;
    private EditText firstEdit;
    private BaseResponseFragment fragment;
    private LinearLayout columnContainer;
    private ImageButton deleteButton;
    private OptionsDialog actionSheet;
    private LayoutInflater inflater;
    /**
     * Type and id of the loaded parent category. A non-empty categoryType makes getCategorys keep
     * categoryId for the first-level entry.
     */
    private String categoryType;
    private Long categoryId;
    /**
     * Only read while rows and the first entry are being built, so setCategoryEdit must be called
     * before setup for the delete icons and tags to appear.
     */
    private boolean categoryEditMode;
    /**
     * True when the dialog was opened for a second-level row, false for the first-level entry.
     * onResponse uses it to choose between removing the row and calling the listener.
     */
    private boolean deleteAllMode;
    /**
     * Id of the category being deleted. It stays set between the dialog choice and the server
     * response.
     */
    private Long pendingCategoryId;
    /**
     * Label of the row being deleted, shown in the dialog text.
     */
    private String pendingTitle;
    /**
     * Row to remove after a successful delete. Only the row delete path sets it.
     */
    private View pendingView;

    /**
     * Keys for setTag(int, Object), so the delete button can hold the category and the row label
     * apart from its plain tag.
     */
    private final int tagKeyCategory = 0x6000000;
    private final int tagKeyTitle = 0x7000000;

    /**
     * 索引
     */
    private int index;
    /**
     * Receives add-column and focus events. onResponse calls it without a null check on a
     * first-level delete.
     */
    private ColumnListener listener;

    public AddCourseColumnView(Context context) {
        super(context);
    }

    public AddCourseColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddCourseColumnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AddCourseColumnView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Renumbers the labels 1..n in list order. For example, after the second of three rows is
     * removed, the former third row reads key 2. Only the labels change, not the EditText tags.
     */
    private void updateSecondHints() {
        int key = 1;
        for (View view : columnViews) {
            TextView key1 = (TextView) view.findViewById(R.id.key);
            key1.setText(getContext().getString(R.string.course_group_column_second_fmt_key_hint, index, key));
            key++;
        }
    }

    /**
     * Adds a blank row. The EditText tag is the row's 1-based key, which ColumnAddFocusListener
     * compares with the child count to decide whether to append another row.
     */
    private void addColumn(int key) {
        if (columnViews == null) {
            columnViews = new LinkedList<View>();
        }

        View root = inflater.inflate(R.layout.add_column_view_item, columnContainer, false);
        EditText text = (EditText) root.findViewById(R.id.text);
        TextView key1 = (TextView) root.findViewById(R.id.key);
        text.setOnFocusChangeListener(new ColumnAddFocusListener(text));
        key1.setText(getContext().getString(R.string.course_group_column_second_fmt_key_hint, index, key));
        text.setHint(R.string.course_group_column_second_fmt_hint);
        text.setTag(key);
        ImageButton imageButton = (ImageButton) root.findViewById(R.id.img_btn);
        imageButton.setOnClickListener(new ColumnDeleteClickListener(root));
        columnContainer.addView(root);
        columnViews.add(root);
    }

    /**
     * Like addColumn, but the row root carries the category (null allowed), which lets
     * getCategorys reuse its id. In edit mode the delete button also carries the category and the
     * row label for the delete dialog.
     */
    private void addCategoryColumn(int key, CategoryResp.Category category) {
        if (columnViews == null) {
            columnViews = new LinkedList<View>();
        }

        View root = inflater.inflate(R.layout.add_column_view_item, columnContainer, false);
        EditText editText = (EditText) root.findViewById(R.id.text);
        TextView key1 = (TextView) root.findViewById(R.id.key);
        editText.setOnFocusChangeListener(new ColumnAddFocusListener(editText));
        String show = getContext().getString(R.string.course_group_column_second_fmt_key_hint, index, key);
        key1.setText(show);
        editText.setHint(R.string.course_group_column_second_fmt_hint);
        editText.setTag(key);
        ImageButton imageButton = (ImageButton) root.findViewById(R.id.img_btn);
        if (categoryEditMode) {
            imageButton.setImageResource(R.drawable.ic_grid_item_delete);
            imageButton.setTag(tagKeyCategory, category);
            imageButton.setTag(tagKeyTitle, show);
        }

        imageButton.setOnClickListener(new ColumnDeleteClickListener(root));
        if (category != null) {
            String name = category.getName();
            if (!StringUtils.isEmpty(name)) {
                // When the stored name contains the row label, the label's length is cut from the
                // start. For example, a label L and a name L+"abc" show as "abc".
                if (name.contains(show)) {
                    name = name.substring(show.length(), name.length());
                }
                editText.setText(name);
            }
        }
        root.setTag(category);
        columnContainer.addView(root);
        columnViews.add(root);
    }

    /**
     * Builds and shows the delete dialog. It is skipped when the fragment is detached or the
     * dialog is already open. delAll=true is the row case, worded with pendingTitle. false is the
     * first-level case, worded with index and "0". Item ids 1 and 2 become delete modes "1" and
     * "2" in onItemSelected.
     */
    private void showDeleteMenu(boolean delAll) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        if (actionSheet != null && actionSheet.isShowing()) {
            return;
        }

        // Recorded before showing, because onResponse reads it once the request finishes.
        deleteAllMode = delAll;
        if (actionSheet == null) {
            actionSheet = new OptionsDialog(fragment.getActivity());
            actionSheet.setItemListener(this);
        }
        // The dialog is reused, so earlier items are cleared before the new ones are added.
        actionSheet.recycleItems();
        if (delAll) {
            actionSheet.addItem(1, getContext().getString(R.string.course_card_category_delete_all, pendingTitle));
            actionSheet.addItem(2, getContext().getString(R.string.course_card_category_move_after_delete, pendingTitle, String.valueOf(index)));
        } else {
            actionSheet.addItem(1, getContext().getString(R.string.course_card_category_delete_all, String.valueOf(index)));
            actionSheet.addItem(2, getContext().getString(R.string.course_card_category_move_after_delete, String.valueOf(index), "0"));
        }
        actionSheet.show();
    }

    /**
     * Requires onFinishInflate to have bound the child views. An empty container gets two blank
     * rows (the loop runs for i = 1 and 2). An existing container is only renumbered.
     */
    public void setupColumns(BaseResponseFragment f, int ind) {
        fragment = f;
        inflater = LayoutInflater.from(getContext());

        index = ind;
        firstEdit.setHint(R.string.course_group_column_first_fmt_hint);
        firstEdit.setTag(index);
        firstLabel.setText(getContext().getString(R.string.course_group_column_first_fmt_key_hint, ind));
        if (columnContainer.getChildCount() == 0) {
            int key = 1;
            int size = 3;
            for (int i = 1; i < size; i++) {
                addColumn(key++);
            }
        } else {
            updateSecondHints();
        }
    }

    /**
     * 初始化界面
     */
    public void setupColumnsWithCategory(BaseResponseFragment f, List<CategoryResp.Category> cats, CategoryResp.Category p,
                                         int ind) {
        // Fills the first entry from p and builds rows from cats. With no cats and an empty
        // container, one blank row is added (size 2 means a single pass). With cats, there is one
        // row per category plus a trailing blank row.
        fragment = f;
        inflater = LayoutInflater.from(getContext());

        index = ind;
        firstEdit.setHint(R.string.course_group_column_first_fmt_hint);
        firstEdit.setTag(index);
        String show = getContext().getString(R.string.course_group_column_first_fmt_key_hint, ind);
        firstLabel.setText(show);
        if (p != null) {
            String name = p.getName();
            // Kept so that getCategorys updates this parent instead of creating a new first-level
            // category.
            categoryId = p.getId();
            categoryType = p.getType();
            if (!StringUtils.isEmpty(name)) {
                if (name.contains(show)) {
                    name = name.substring(show.length(), name.length());
                }
                firstEdit.setText(name);
                // The tagged category on deleteButton is what lets FirstColumnClickListener open
                // the delete dialog.
                if (categoryEditMode) {
                    deleteButton.setImageResource(R.drawable.ic_grid_item_delete);
                    deleteButton.setTag(p);
                }
                // Puts the cursor at the end of the filled-in name.
                firstEdit.setSelection(firstEdit.getText().length());
            }
        }

        if (cats == null || cats.isEmpty()) {
            if (columnContainer.getChildCount() == 0) {
                int key = 1;
                int size = 2;
                for (int i = 1; i < size; i++) {
                    addColumn(key++);
                }
            } else {
                updateSecondHints();
            }
        } else {
            int key = 1;
            for (CategoryResp.Category category : cats) {
                addCategoryColumn(key++, category);
            }
            // Trailing blank row with key = category count + 1, so focusing it appends another
            // row.
            addColumn(key);
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        if (dialog != null && dialog == actionSheet) {
            if (pendingCategoryId == null) {
                return;
            }

            int itemId = item.getId();
            if (itemId == 1) {
                fragment.initHandler();
                new CategoryLogic(fragment.getActivity().getApplicationContext()).requestDeleteCourseCategory(
                        fragment.getUserId2(),
                        String.valueOf(pendingCategoryId),
                        "1",
                        new WeakRefResponseListener(this));
            } else if (itemId == 2) {
                fragment.initHandler();
                new CategoryLogic(fragment.getActivity().getApplicationContext()).requestDeleteCourseCategory(
                        fragment.getUserId2(),
                        String.valueOf(pendingCategoryId),
                        "2",
                        new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * Rows with text become categories. A row whose tag has an id keeps it and takes the new name;
     * any other row becomes a new category of type "12". An empty first entry gives type 3, with a
     * toast, if any row has text, or type 2 if none does; no category list is set in either case.
     * A filled first entry is put first (type "11", or the saved id and type) and gives type 1.
     */
    public AddCourseColumnFragment.ColumnGroup getCategorys() {
        String first = firstEdit.getText().toString();
        AddCourseColumnFragment.ColumnGroup columnGroup = new AddCourseColumnFragment.ColumnGroup();
        LinkedList<CategoryResp.Category> categorys = new LinkedList<CategoryResp.Category>();
        Resources resources = getResources();
        for (View view : columnViews) {
            EditText text = (EditText) view.findViewById(R.id.text);
            String str = text.getText().toString();
            if (!StringUtils.isEmpty(str)) {
                CategoryResp.Category tag = (CategoryResp.Category) view.getTag();
                if (tag != null && tag.getId() != null) {
                    tag.setName(str);
                } else {
                    tag = new CategoryResp.Category();
                    tag.setType("12");
                    tag.setName(str);
                }
                categorys.add(tag);
            }
        }

        if (StringUtils.isEmpty(first)) {
            if (!categorys.isEmpty()) {
                fragment.showShortToast(resources.getString(R.string.course_group_column_input_toast, index));
                columnGroup.setType(3);
            } else {
                columnGroup.setType(2);
            }
        } else {
            CategoryResp.Category category = new CategoryResp.Category();
            category.setType("11");
            category.setName(first);
            if (!StringUtils.isEmpty(categoryType)) {
                category.setId(categoryId);
                category.setType(categoryType);
            }
            categorys.add(0, category);
            columnGroup.setType(1);
            columnGroup.setCategories(categorys);
        }
        return columnGroup;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (actionSheet != null) {
            if (actionSheet.isShowing()) {
                actionSheet.hide();
            }
            actionSheet = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        firstEdit = (EditText) findViewById(R.id.text);
        firstEdit.setOnFocusChangeListener(new ColumnFocusListener(firstEdit));
        firstLabel = (TextView) findViewById(R.id.key);
        deleteButton = (ImageButton) findViewById(R.id.img_btn);
        // The first-level button starts as the ic_del icon. setupColumnsWithCategory swaps it in
        // edit mode.
        deleteButton.setImageResource(R.drawable.ic_del);
        deleteButton.setOnClickListener(new FirstColumnClickListener(this));
        columnContainer = (LinearLayout) findViewById(R.id.root_view);
    }

    @Override
    public void onResponse(Response response) {
        // Handles only request 1303, and code 1 counts as success. On success it removes
        // pendingView and renumbers in row mode, or calls listener.onAddColumn in first-level
        // mode. Errors are shown only while the fragment is attached.
        if (response.getRequestInfo().getRequestId() == 1303) {
            GroupResp r = (GroupResp) response.getData();
            if (r != null && r.getCode() == 1) {
                if (deleteAllMode) {
                    if (pendingView != null) {
                        columnContainer.removeView(pendingView);
                        columnViews.remove(pendingView);
                        updateSecondHints();
                    }
                } else {
                    listener.onAddColumn(this);
                }
                if (fragment != null && !fragment.isAdded()) {
                }
            } else {
                if (fragment != null && fragment.isAdded()) {
                    UIAction.showResponseError(fragment, fragment.getActivity(), response, 0);
                }
            }
        }
    }

    /**
     * Must be called before setup, because icons and tags are only applied when entries are built.
     */
    public void setCategoryEdit(boolean mode) {
        categoryEditMode = mode;
    }

    public void setListener(ColumnListener listener) {
        this.listener = listener;
    }

    public class ColumnAddFocusListener implements View.OnFocusChangeListener {
        private EditText editText;

        public ColumnAddFocusListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Appends a row when the focused row's key is not below the child count, which means
            // it is the last row. For example, with three rows, focusing key 3 gives 3 >= 3 and
            // adds key 4, while focusing key 2 adds nothing.
            if (hasFocus) {
                Object tag = editText.getTag();
                if (tag != null && tag instanceof Integer) {
                    int ind = (Integer) tag;
                    int count = columnContainer.getChildCount();
                    if (ind >= count) {
                        addColumn(count + 1);
                    }
                }
            }
        }
    }

    public class ColumnFocusListener implements View.OnFocusChangeListener {
        private EditText editText;

        public ColumnFocusListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Reports this group's index to the listener when the first-level entry gains focus.
            if (hasFocus) {
                Object tag = editText.getTag();
                if (tag != null && tag instanceof Integer) {
                    int ind = (Integer) tag;
                    if (listener != null) {
                        listener.onColumnFocus(ind);
                    }
                }
            }
        }
    }

    public class FirstColumnClickListener implements OnClickListener {
        private AddCourseColumnView columnView;

        public FirstColumnClickListener(AddCourseColumnView columnView) {
            this.columnView = columnView;
        }

        @Override
        public void onClick(View v) {
            // Nothing happens without a listener. In edit mode, a category with an id on the
            // button opens the first-level delete dialog. Otherwise the listener is asked to add a
            // column.
            if (listener != null) {
                if (categoryEditMode) {
                    CategoryResp.Category tag = (CategoryResp.Category) v.getTag();
                    if (tag != null && tag.getId() != null) {
                        pendingCategoryId = tag.getId();
                        showDeleteMenu(false);
                        return;
                    }
                }
                listener.onAddColumn(columnView);
            }
        }
    }

    public class ColumnDeleteClickListener implements OnClickListener {

        private View itemView;

        public ColumnDeleteClickListener(View itemView) {
            this.itemView = itemView;
        }

        @Override
        public void onClick(View v) {
            if (columnContainer != null) {
                // The last remaining row cannot be removed, and the user gets a toast instead.
                if (columnContainer.getChildCount() <= 1) {
                    fragment.showLongToastRes(R.string.course_group_column_del_toast);
                } else {
                    // In edit mode, a row with a saved category id is only removed after the
                    // server confirms through the dialog. Other rows are removed locally at once.
                    if (categoryEditMode) {
                        CategoryResp.Category tag = (CategoryResp.Category) v.getTag(tagKeyCategory);
                        pendingTitle = (String) v.getTag(tagKeyTitle);
                        if (tag != null && tag.getId() != null) {
                            pendingCategoryId = tag.getId();
                            pendingView = itemView;
                            showDeleteMenu(true);
                            return;
                        }
                    }
                    columnContainer.removeView(itemView);
                    columnViews.remove(itemView);
                    updateSecondHints();
                }
            }
        }
    }

    /**
     * onAddColumn fires on a first-level click or after the first-level category is deleted on the
     * server. onColumnFocus receives the group index.
     */
    public interface ColumnListener {
        void onAddColumn(AddCourseColumnView columnView);

        void onColumnFocus(int index);
    }
}
