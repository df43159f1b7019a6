/*
 * Runs a group's recitation settings screen: on activity creation it shows a progress dialog and
 * asks the server for the default homework settings of module "1186", and the reply with request
 * id 6659 fills the category list and applies the stored meta settings. Ticking the score box or
 * picking a category row goes through saveSetting, which updates or adds one MetaData in the
 * cached metaDataList and sends only that entry; the reply with request id 6660 copies the
 * server's related id back into the cache. Adding or editing a category opens
 * ReciteCategoryEditFragment with request code 0, and onActivityResult applies the add, replace or
 * remove to the adapter at the row recorded in selectedPosition.
 */
package cn.soldalix.architecture.recitation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.HomeWorkRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseSettingFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.ButtonDrawableCenterCheckbox;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ReciteAppSettingFragment")
public class ReciteAppSettingFragment extends BaseSettingFragment implements CompoundButton.OnCheckedChangeListener {

    protected ListView listView;

    protected CategoryAdapter adapter;

    /**
     * onViewCreated gives the footer "add" item this id, and onClick tests for it after the
     * auto-push id and before the row ids.
     */
    private int addButtonId = 0;

    protected CheckBox scoreCheckBox;

    protected String groupId;

    protected String groupName;

    protected String groupType;

    /**
     * Row of the category opened for editing through its arrow; -1 means none, and the add path
     * leaves it at -1. It is reset after every OK result for request code 0.
     */
    protected int selectedPosition = -1;

    protected HomeWorkRequest requestSender;
    /**
     * Settings from the last load, kept so saveSetting can skip unchanged values and reuse ids;
     * saveSetting creates it when it is empty.
     */
    protected List<MetaData> metaDataList;
    /**
     * False only while applySetting sets the score box from loaded data, so that programmatic
     * change sends no save request.
     */
    private boolean checkChangeEnabled = true;

    /**
     * Each extra is read back under the same key in onCreate.
     */
    public static Intent createIntent(Context context, String groupNumber, String groupId, String groupName,
                                      String groupType, String messageType) {
        Intent intent = NormalActivity.createFragmentIntent(context, ReciteAppSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /**
     * Adds two headers in order: the base class's setting items, then an inflated view holding the
     * score checkbox and the auto-push item, which is added as not selectable.
     */
    public void initHeaderViews() {
        listView.addHeaderView(setupSettingItems());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.recite_app_setting_header, null);
        scoreCheckBox = UIAction.initCheckBox(view, R.id.group_leader_can_evaluate_item, R.string.group_leader_can_evaluate, false);
        scoreCheckBox.setOnCheckedChangeListener(this);
        UIAction.initValueItem(view, R.id.auto_push, R.string.course_reading_automatic_push, this);
        listView.addHeaderView(view, null, false);
    }

    @Override
    public boolean isRemindVisible() {
        return true;
    }

    /**
     * A null category gives the add screen; otherwise the edit screen gets the category and its
     * name.
     */
    protected Intent buildCategoryIntent(CategoryResp.Category category) {
        return category != null ?
                ReciteCategoryEditFragment.createEditIntent(getActivity(), groupNumber, false, category.getName(), category) :
                ReciteCategoryEditFragment.createAddIntent(getActivity(), groupNumber, true);
    }

    /**
     * Meta types other than the two handled are ignored. The score-type value must be a numeric
     * string, since Long.valueOf throws otherwise.
     */
    protected void applySetting(MetaData metaData) {
        switch (metaData.getMetaType()) {
            case "m_recite_score_type":
                adapter.setSelectedId(Long.valueOf(metaData.getObj()));
                break;
            case "m_recite_allow_student_score":
                checkChangeEnabled = false;
                // Ticks the box only when the stored value equals the text form of the ENABLED
                // flag.
                scoreCheckBox.setChecked(("" + Constants.YesNoFlag.ENABLED).equals(metaData.getObj()));
                checkChangeEnabled = true;
                break;
        }
    }

    /**
     * Replies that arrive after the fragment is detached are dropped, because the adapter and
     * views may be gone.
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            CategoryResp resp;
            switch (response.getRequestInfo().getRequestId()) {
                case 6659:
                    resp = (CategoryResp) response.getData();
                    // A code of 1 is treated as success; any other code or null data leaves the
                    // list and settings unchanged.
                    if (resp != null && resp.getCode() == 1) {
                        ArrayList<CategoryResp.Category> categories;
                        // The cached list is replaced even when the reply carries no meta data;
                        // saveSetting later rebuilds it if it is empty.
                        metaDataList = resp.getMetaDatas();
                        categories = resp.getCategories();
                        if (Utility.isNotEmpty(metaDataList)) {
                            for (MetaData m : metaDataList) {
                                applySetting(m);
                            }
                        }
                        // An empty category list leaves the adapter's current items in place.
                        if (Utility.isNotEmpty(categories)) {
                            adapter.setItems(categories);
                        }
                    }
                    break;
                case 6660:
                    resp = (CategoryResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        showLongToastRes(R.string.action_successful);
                        List<MetaData> sentMetaDatas = resp.getMetaDatas();
                        if (Utility.isNotEmpty(sentMetaDatas)) {
                            // Only the first returned entry is used, matching the single entry
                            // saveSetting sends; its related id becomes the cached entry's id, so
                            // later saves of that type target the same record.
                            MetaData sentMetaData = sentMetaDatas.get(0);
                            for (MetaData metaData : metaDataList) {
                                if (metaData.getMetaType().equals(sentMetaData.getMetaType())) {
                                    metaData.setId(sentMetaData.getRelatedId());
                                    break;
                                }
                            }
                        }

                    } else {
                        showLongToastRes(R.string.action_failed);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;

            }
        }
    }

    /**
     * Looks up the cached entry by meta type, returns early without a request if its value is
     * already metaDateValue, and otherwise updates that entry or appends a new one before sending
     * it alone. For example, if the stored allow-student-score value is "1" and the box is ticked
     * again, nothing is sent.
     */
    public void saveSetting(String metaTypeValue, String metaDateValue, String metaValue) {
        MetaData m = null;
        if (Utility.isNotEmpty(metaDataList)) {
            for (MetaData metaData : metaDataList) {
                if (metaData.getMetaType().equals(metaTypeValue)) {
                    if (metaData.getObj().equals(metaDateValue)) {
                        return;
                    }
                    m = metaData;
                    break;
                }
            }
        } else {
            metaDataList = new ArrayList<>();
        }
        // A new entry takes the group id parsed from groupId and status "1"; adding it to the
        // cache lets the next save of this type find it.
        if (m == null) {
            m = new MetaData();
            m.setMetaType(metaTypeValue);
            m.setGroupId(Long.valueOf(groupId));
            m.setStatus("1");
            metaDataList.add(m);
        }

        m.setObj(metaDateValue);
        // A blank metaValue keeps any existing value, so the checkbox save, which passes null,
        // changes only the stored value.
        if (StringUtils.isNotBlank(metaValue)) {
            m.setValue(metaValue);
        }

        List<MetaData> list = new ArrayList<>();
        list.add(m);

        CategoryResp params = new CategoryResp();
        params.setMetaDatas(list);
        // The sender is created here too, in case a save happens before loadCategories has set it.
        if (requestSender == null) {
            requestSender = new HomeWorkRequest(getActivity().getApplicationContext());
        }
        requestSender.editHomeWorkSettings(params, new WeakRefResponseListener(this));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.pref_list_view;
    }

    /**
     * Sent with the load request to pick which module's settings come back.
     */
    public String getModuleCode() {
        return "1186";
    }

    public void loadCategories() {
        // A fresh sender replaces any earlier one on each load.
        requestSender = new HomeWorkRequest(getActivity().getApplicationContext());
        requestSender.getDefaultHomeWorkSetting(groupNumber,getModuleCode(), new WeakRefResponseListener(this));
    }

    /**
     * Key used when saving a picked category; applySetting matches the same string when loading.
     */
    public String getScoreTypeKey(){
        return "m_recite_score_type";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showProgressDialog();
        loadCategories();
    }

    /**
     * Non-OK results go straight to the superclass, so request code 0 is handled only for
     * RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Operation codes: 1 appends the returned category, 2 replaces the row at
                    // selectedPosition, 3 removes that row, and anything else is ignored.
                    int opType = data.getIntExtra("result_operate_type", 0);
                    String jsonString = data.getStringExtra("json");
                    if (StringUtils.isNotBlank(jsonString)) {
                        CategoryResp.Category category = CategoryResp.Category.fromJson(jsonString);
                        switch (opType) {
                            case 1:
                                adapter.getItems().add(category);
                                break;
                            case 2:
                                adapter.replaceItem(category, selectedPosition);
                                break;
                            case 3:
                                adapter.removeItem(selectedPosition);
                                break;
                            default:
                                break;
                        }
                    }
                    // Reset even when the result carried no JSON, so a later add does not reuse an
                    // old row.
                    selectedPosition = -1;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (checkChangeEnabled) {
            // The checked state is saved as "1" or "0"; saveSetting skips the request if it
            // matches the cached value.
            saveSetting("m_recite_allow_student_score", isChecked ? "1" : "0", null);
        }
        checkChangeEnabled = true;
    }

    /**
     * Row views carry their list position as a tag, set in createItemView, and the handlers here
     * read it back. Ids not matched fall through to the superclass, for example the back button
     * set up in onViewCreated.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.auto_push) {
            startActivity(NormalActivity.createAutoPushIntent(getActivity(), groupId, groupNumber, groupName, groupType, messageType));
        } else if (addButtonId == id) {
            openCategory(null);
        } else if (R.id.arrow_root == id) {
            int p = (Integer) v.getTag();
            selectedPosition = p;
            openCategory(adapter.getItem(p));
        } else if (R.id.group_left_root == id) {
            int p = (Integer) v.getTag();
            CategoryResp.Category item = adapter.getItem(p);
            Long id1 = item.getId();
            adapter.setSelectedId(id1);
            saveSetting(getScoreTypeKey(), id1+"", item.getValue());
        } else {
            super.onClick(v);
        }
    }

    /**
     * Assumes the fragment was started with the extras from createIntent; groupNumber and
     * messageType are fields of the superclass.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        groupNumber = arguments.getString("group_number");
        groupId = arguments.getString("group_id");
        groupName = arguments.getString("group_name");
        groupType = arguments.getString("group_type");
        messageType = arguments.getString("message_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.group_switch_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        // 底部视图
        View addView = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_a, null);
        // The id must be set before initValueItem looks up the same id on the footer view.
        addView.setId(addButtonId);
        UIAction.initValueItem(addView, addButtonId, R.string.add_class, this);

        // listView
        listView = (ListView) findContentView(R.id.list);
        adapter = new CategoryAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        // The footer is added as not selectable, so only its own click listener reacts.
        listView.addFooterView(addView, null, false);

        initHeaderViews();
    }

    /**
     * Single-choice list: one selected id is kept, and the row whose item id equals it is drawn
     * ticked; -1 selects no row.
     */
    public static class CategoryAdapter extends GenericListAdapter<CategoryResp.Category> {

        private long selectedId = -1;

        private final View.OnClickListener clickListener;

        public CategoryAdapter(Context context, View.OnClickListener l) {
            super(context);
            clickListener = l;
        }

        /**
         * Inflates and wires a row only when no recycled view is given; the arrow, the left area
         * and the whole row all share the fragment's listener. Position tags are reset on every
         * bind, because recycled views move between positions.
         */
        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            CategoryAdapter.ViewHolder holder;
            if (null == convertView) {
                holder = new CategoryAdapter.ViewHolder();
                convertView = getInflater().inflate(R.layout.select_list_item_a, parent, false);
                // The checkbox id comes from the cn.soldalix.ui R class, not this app's R.
                holder.checkBox = (ButtonDrawableCenterCheckbox) convertView.findViewById(cn.soldalix.ui.R.id.checkbox);
                holder.titleView = (TextView) convertView.findViewById(R.id.key);

                holder.arrowView = convertView.findViewById(R.id.arrow_root);
                holder.leftRootView = convertView.findViewById(R.id.group_left_root);

                holder.arrowView.setOnClickListener(clickListener);
                holder.leftRootView.setOnClickListener(clickListener);

                convertView.setOnClickListener(clickListener);
                convertView.setTag(holder);
            } else {
                holder = (CategoryAdapter.ViewHolder) convertView.getTag();
            }
            holder.checkBox.setTag(position);
            holder.arrowView.setTag(position);
            holder.leftRootView.setTag(position);

            CategoryResp.Category item = getItem(position);
            // The arrow, and with it editing, is shown only for categories with a non-blank group
            // id.
            holder.arrowView.setVisibility(StringUtils.isNotBlank(item.getGroupId()) ? View.VISIBLE : View.GONE);
            holder.titleView.setText(item.getName());
            bindCheckbox(item, holder.checkBox);
            return convertView;
        }

        /**
         * Redraws the list so that only the new selection stays ticked.
         */
        public void setSelectedId(long id) {
            selectedId = id;
            notifyDataSetChanged();
        }

        public void bindCheckbox(CategoryResp.Category item, ButtonDrawableCenterCheckbox checkBox) {
            checkBox.setChecked(item.getId() == selectedId);
        }

        public static class ViewHolder {
            public TextView titleView;
            public ButtonDrawableCenterCheckbox checkBox;
            public View arrowView;
            public View leftRootView;
        }
    }

    /**
     * Request code 0 is the one onActivityResult handles for category results.
     */
    protected void openCategory(@Nullable CategoryResp.Category category) {
        Intent i = buildCategoryIntent(category);
        startActivityForResult(i, 0);
    }
}
