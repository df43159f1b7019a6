/*
 * Lets the user pick the information a group asks for on entry, or in settings mode maintain that
 * list, showing MetaData rows in a ListView. onCreate reads the extras. onViewCreated builds the
 * adapter in one of two modes: checkbox rows and a confirm button when not from settings, or
 * header rows, tappable rows and an add button when from settings. onActivityCreated then calls
 * loadData and gives selectedItems to the adapter, so the adapter must already exist by then.
 * loadData sends a request through CategoryLogic, and handleResponse fills options from responses
 * with ids 338, 339 and 340. Edit, question and sort screens are started for results 0, 1 and 2,
 * and the sort result is passed back as this screen's result.
 */
package cn.soldalix.architecture.publishentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseSettingFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ButtonDrawableCenterCheckbox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 添加进群信息
 */
@FragmentName("PublishEnterSelectMessgaeFragment")
public class PublishEnterSelectFragment extends BaseSettingFragment implements View.OnClickListener
        , AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    //分组的编号
    private String groupNumber3;

    private ListView listView;

    /**
     * Created in onViewCreated; its items2 list is the same object as selectedItems, so changes
     * made through either are seen by both.
     */
    private SelectMessageAdapter adapter;

    //从设置入群信息选择
    private boolean fromSetting;

    /**
     * Created in loadData; addItem and updateItem call it, so they only work after loadData has
     * run.
     */
    private CategoryLogic logic;

    //已存在的类目
    private List<MetaData> options;

    /**
     * Raw JSON of the preselected items from the arguments; it is parsed into selectedItems in
     * onActivityCreated.
     */
    private String metaDataJson;

    //已选中的类目
    private List<MetaData> selectedItems;

    /**
     * Taken from the group record in loadData; updateItem parses it as a Long, and an empty value
     * closes the screen.
     */
    private String contentId;

    //问题选项
    private List<QuestionInfo.QuestionItem> questions;

    /**
     * Adapter index (headers excluded) of the row sent to the edit screen, or -1. Responses 339
     * and 340 reset it to -1, and onActivityResult chooses between updateItem and addItem by its
     * value.
     */
    private int selectedPosition = -1;

    /**
     * Raised around programmatic setChecked calls so that onCheckedChanged ignores them instead of
     * toggling selectedItems again.
     */
    boolean suppressCheckEvents = false;

    /**
     * @param context   上下文
     * @param groupNumber3   组编号
     * @param metaDatas 已选中的信息
     * @return Intent
     */
    public static Intent createIntent(Context context, String groupNumber3, boolean isFromSetting, List<MetaData> metaDatas) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishEnterSelectFragment.class);
        intent.putExtra("group_number", groupNumber3);
        intent.putExtra("is_from_setting", isFromSetting);
        // Only a non-empty list is serialized, so null and empty both reach onCreate as a missing
        // extra and selectedItems starts empty.
        if (Utility.isNotEmpty(metaDatas)) {
            intent.putExtra("bunkey_meta_datas", GsonUtil.getGson().toJson(metaDatas));
        }
        return intent;
    }

    /**
     * @param context   上下文
     * @param groupNumber3   组编号
     * @param metaDatas 已选中的信息
     * @param questions 问题选项
     * @return Intent
     */
    public static Intent createIntentWithQuestions(Context context, String groupNumber3, boolean isFromSetting, List<MetaData> metaDatas, List<QuestionInfo.QuestionItem> questions) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishEnterSelectFragment.class);
        intent.putExtra("group_number", groupNumber3);
        intent.putExtra("is_from_setting", isFromSetting);
        if (Utility.isNotEmpty(metaDatas)) {
            intent.putExtra("bunkey_meta_datas", GsonUtil.getGson().toJson(metaDatas));
        }
        // Questions travel the same way and are parsed back in onCreate; without them, the row
        // whose relatedId is -1 cannot be checked.
        if (Utility.isNotEmpty(questions)) {
            intent.putExtra("bunkey_questions", GsonUtil.getGson().toJson(questions));
        }
        return intent;
    }

    private void addItem(MetaData metaData) {
        // The reply comes back to this fragment through handleResponse.
        logic.requestMetaData(metaData, PublishEnterSelectFragment.this);
    }

    private void updateItem(MetaData metaData) {
        try {
            // A null or non-numeric contentId throws NumberFormatException, which is caught here,
            // so no request is sent.
            metaData.setUserId(Long.valueOf(contentId));
            logic.requestMetaDataExtra(metaData, PublishEnterSelectFragment.this);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Drops responses that arrive after the fragment is detached; getString below requires an
        // attached fragment.
        if(!isAdded()){
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            //类目列表
            case 338: {
                dismissProgress();
                CategoryResp r = (CategoryResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    options = r.getMetaDatas();
                    if (options == null) {
                        options = new ArrayList<>();
                    }
                    //增加其他
                    MetaData metaData = new MetaData();
                    metaData.setKey(getString(R.string.other_option));
                    metaData.setId(-1L);
                    // The extra item goes second when the list has entries and first otherwise:
                    // [A, B] becomes [A, other, B], and [] becomes [other].
                    options.add(options.size() > 0 ? 1 : 0, metaData);

                    // With no preselection, the first entry whose extension is "name" is selected,
                    // matching the row that createItemView shows checked and disabled.
                    if (Utility.isEmpty(selectedItems)) {
                        for (MetaData metaData1 : options) {
                            if ("name".equals(metaData1.getExtension())) {
                                selectedItems.add(metaData1);
                                break;
                            }
                        }
                    }
                    // setItems replaces the displayed rows, while the checked state still comes
                    // from selectedItems through items2.
                    adapter.setItems(options);
                }
            }
            break;
            //修改或删除类目
            case 339:{
                dismissProgress();
                CategoryResp r = (CategoryResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    List<MetaData> metaDatas = r.getMetaDatas();
                    if (Utility.isNotEmpty(metaDatas)) {
                        MetaData metaData = metaDatas.get(0);
                        // A returned status of "d" removes the row at selectedPosition, and any
                        // other status replaces that row with the returned item; both rely on the
                        // index set in onItemClick.
                        if ("d".equals(metaData.getStatus())) {
                            options.remove(selectedPosition);
                        } else {
                            options.set(selectedPosition, metaData);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Reset only on a success code; after a failure the old index stays.
                    selectedPosition = -1;
                }
            }
            break;
            //新增类目
            case 340:{
                dismissProgress();
                CategoryResp r = (CategoryResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    List<MetaData> metaDatas = r.getMetaDatas();
                    if (Utility.isNotEmpty(metaDatas)) {
                        // New items are appended after the fetched ones and the extra option.
                        options.add(metaDatas.get(0));
                        adapter.notifyDataSetChanged();
                    }
                    selectedPosition = -1;
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public boolean isRemindVisible() {
        return true;
    }

    protected void loadData() {
        initHandler();
        logic = new CategoryLogic(getActivity());
        ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber3, getUserId2());
        // With no group record nothing is requested and the list stays empty; a record without a
        // content id closes the screen.
        if (groupInfo2 != null) {
            contentId = groupInfo2.getPId();
            if (StringUtils.isEmpty(contentId)) {
                closeSelf();
            } else {
                logic.requestBaseInfo(contentId, new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.pref_list_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
        // Parsing waits until here because the adapter, built in onViewCreated, receives the list
        // right after; a null parse result falls through to an empty list.
        if (StringUtils.isNotBlank(metaDataJson)) {
            selectedItems = Utility.parseJsonList(metaDataJson, MetaData.class);
        }

        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        // The adapter keeps this exact list as items2, so additions and removals made in
        // onCheckedChanged show up in the checkbox state on the next notifyDataSetChanged.
        adapter.setItems2(selectedItems);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled results go straight to the base class and change nothing here.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Result of the item edit screen, started from onClick to add an item or from
            // onItemClick to edit one.
            case 0: {
                if (data != null) {
                    String metaDataStr = data.getStringExtra("extension_json");
                    if (!StringUtils.isEmpty(metaDataStr)) {
                        MetaData metaData = MetaData.fromJsonString(metaDataStr);
                        showProgress(R.string.submitting_data, true);
                        // The add button sets selectedPosition to -1 and onItemClick sets it to a
                        // row index; -1 sends updateItem with contentId as the user id, and any
                        // other value sends addItem.
                        if (selectedPosition == -1) {
                            updateItem(metaData);
                        } else {
                            addItem(metaData);
                        }
                    }
                }
            }
            break;

            case 1: {
                if (data != null) {
                    String questionStr = data.getStringExtra("text");
                    if (StringUtils.isNotBlank(questionStr)) {
                        questions = Utility.parseJsonList(questionStr, QuestionInfo.QuestionItem.class);
                    } else {
                        // An empty result clears the list. Nothing is cleared if questions was
                        // never set, because it is only assigned when JSON is present.
                        if (questions != null) {
                            questions.clear();
                        }
                    }
                    // Redraws the rows so the relatedId -1 row shows the new question count.
                    adapter.notifyDataSetChanged();
                }
            }
            break;

            case 2:
                if (data != null) {
                    // The SortMessageFragment result, carrying the reordered items and questions,
                    // is returned unchanged as this screen's result.
                    setResultAndFinish(data);
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (suppressCheckEvents) {
            return;
        }
        // The tag is the position stored by createItemView on each bind, so a recycled checkbox
        // refers to the row it currently shows.
        int position = (int) buttonView.getTag();
        MetaData item = adapter.getItem(position);

        //如是其他分类,需要添加选项
        if (item.getRelatedId() == -1 && Utility.isEmpty(questions) && isChecked) {
            showLongToastRes(R.string.please_add_option);
            suppressCheckEvents = true;
            buttonView.setChecked(false);
            suppressCheckEvents = false;
            return;
        }
        // Items are matched by relatedId in items2, which is selectedItems itself, so the index is
        // valid for removal. With selectedItems [name(5), age(7)], unticking age gives 1 and
        // removes it; ticking city(9) gives -1 and appends it.
        int position1 = adapter.findPosition(item.getRelatedId());
        if (position1 > -1) {
            selectedItems.remove(position1);
        } else {
            selectedItems.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // In settings mode the right button adds a new item (result 0). Otherwise it confirms
            // by opening the sort screen with the current selection and questions, and that result
            // (code 2) is passed on.
            if (fromSetting) {
                selectedPosition = -1;
                // A null MetaData opens the edit screen empty, and -1 marks the pending result as
                // coming from the add button.
                startActivityForResult(PublishEnterMessageSettingFragment.buildIntent(getActivity(), (MetaData) null), 0);
            } else {
                //进入排序
                startActivityForResult(SortMessageFragment.createIntent(getActivity(), selectedItems, questions), 2);
            }
        } else if (id == R.id.title_left_img_btn) {
            closeSelf();
        } else if (id == R.id.value) {
            // The value text carries the row's adapter position as its tag. Only the relatedId -1
            // row reacts, opening the question editor with the current questions as JSON, or null
            // when there are none.
            int position1 = (int) v.getTag();
            MetaData item = adapter.getItem(position1);
            if(item.getRelatedId() == -1){
                String questionJson = null;
                if (Utility.isNotEmpty(questions)) {
                    questionJson = GsonUtil.getGson().toJson(questions);
                }
                startActivityForResult(cn.soldalix.groups.ui.QuestionEditFragment.createIntent(getActivity(), questionJson), 1);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Reads the keys written by createIntent and createIntentWithQuestions; arguments are
        // required here.
        groupNumber3 = data.getString("group_number");
        fromSetting = data.getBoolean("is_from_setting", false);
        //接收已选择的元信息
        metaDataJson = data.getString("bunkey_meta_datas");

        String questionStr = data.getString("bunkey_questions");
        if (StringUtils.isNotBlank(questionStr)) {
            // Questions are parsed at once, while the preselected items wait for
            // onActivityCreated; a blank string leaves questions null.
            questions = Utility.parseJsonList(questionStr, QuestionInfo.QuestionItem.class);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
        // Positions include the header views added in settings mode; taps on a header are ignored.
        if (position1 < listView.getHeaderViewsCount()) {
            return;
        }
        MetaData item = adapter.getItem(position1 - listView.getHeaderViewsCount());
        // Rows whose userId is set and is zero or negative open nothing; a null userId is allowed.
        if (item.getUserId() != null && item.getUserId() <= 0) {
            return;
        }
        startActivityForResult(PublishEnterMessageSettingFragment.buildIntent(getActivity(), item), 0);
        // Stored as an adapter index with the headers removed: with the two settings headers, list
        // position 3 becomes 1. The result arrives only later, so assigning after
        // startActivityForResult is in time.
        selectedPosition = position1 - listView.getHeaderViewsCount();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.publish_enter_message_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (ListView) view.findViewById(R.id.list);
        // Settings mode gets an add button, tappable rows, two headers and no checkboxes;
        // otherwise the screen gets a confirm button and checkbox rows.
        if (fromSetting) {
            UIAction.setRightImageButton(view, R.drawable.ic_add, this);
        } else {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        }
        if (fromSetting) {
            listView.setOnItemClickListener(this);
        }
        // showCheckboxes is the inverse of fromSetting and picks the row layout in createItemView.
        adapter = new SelectMessageAdapter(getActivity(), !fromSetting);
        listView.setAdapter(adapter);
        if (fromSetting) {
            TextView headerView1 = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.pref_space, null);
            headerView1.setText(R.string.publish_enter_add_message_hint);
            listView.addHeaderView(headerView1);
        }

        // Both headers shift list positions, which onItemClick subtracts with getHeaderViewsCount.
        if (fromSetting) {
            listView.addHeaderView(setupSettingItems());
        }
    }


    /**
     * Shows options as rows and takes checkbox state from items2, the fragment's own list of
     * selected items.
     */
    public class SelectMessageAdapter extends GenericListAdapter<MetaData> {

        /**
         * 是否显示选择框
         */
        private final boolean showCheckboxes;

        private List<MetaData> items2;

        public SelectMessageAdapter(Context context, boolean showCheckboxes) {
            super(context);
            this.showCheckboxes = showCheckboxes;
        }

        /**
         * Linear scan of items2 by relatedId that returns the index in items2, not in the
         * displayed rows, or -1 when there is no match.
         */
        public int findPosition(long id) {
            for (int i = 0; i < items2.size(); i++) {
                if (items2.get(i).getRelatedId() == id) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;

            // Views are inflated once and reused, with the ViewHolder kept in the tag. Which child
            // views exist depends on showCheckboxes, which is fixed at construction.
            if (convertView == null) {

                vh = new ViewHolder();
                if (showCheckboxes) {
                    convertView = getInflater().inflate(R.layout.item_select_enter_message, parent, false);
                    vh.checkbox = (ButtonDrawableCenterCheckbox) convertView.findViewById(cn.soldalix.ui.R.id.checkbox);
                    vh.textView = (TextView) convertView.findViewById(cn.soldalix.ui.R.id.text);
                    vh.valueView = (TextView) convertView.findViewById(R.id.value);
                    vh.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                } else {
                    convertView = getInflater().inflate(R.layout.pref_item_a, parent, false);
                    vh.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                    vh.textView = (TextView) convertView.findViewById(R.id.key);
                    vh.valueView = (TextView) convertView.findViewById(R.id.value);
                }
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            MetaData item = getItem(position);

            vh.textView.setText(item.getKey());

            if (showCheckboxes) {
                // Positions are tagged again on every bind because recycled views move between
                // rows.
                vh.checkbox.setTag(position);
                vh.valueView.setTag(position);
                vh.valueView.setOnClickListener(PublishEnterSelectFragment.this);

                //name 项设置默认选中并不可点
                if ("name".equals(item.getExtension())) {
                    // The listener is removed before the box is forced on, so a recycled unchecked
                    // box does not fire onCheckedChanged and add the item again.
                    vh.checkbox.setOnCheckedChangeListener(null);
                    vh.checkbox.setChecked(true);
                    vh.checkbox.setEnabled(false);
                } else {
                    vh.checkbox.setOnCheckedChangeListener(PublishEnterSelectFragment.this);
                    vh.checkbox.setEnabled(true);
                    // The listener is already set here, which is why updateCheckState raises
                    // suppressCheckEvents around setChecked.
                    updateCheckState(item, vh.checkbox);
                }

                // Only the relatedId -1 row shows a value and an arrow: the question count, or a
                // prompt to add questions when there are none.
                if(item.getRelatedId() == -1) {
                    int size = 0;
                    if(questions != null) {
                        size = questions.size();
                    }

                    if (size == 0) {
                        vh.valueView.setText(getString(R.string.click_add_message));
                    } else {
                        vh.valueView.setText(String.format(getString(R.string.item_count_fmt), "" + size));
                    }
                    vh.arrowView.setVisibility(View.VISIBLE);
                }else{
                    vh.valueView.setText("");
                    vh.arrowView.setVisibility(View.GONE);
                }
            } else {
                // In settings mode the arrow appears only for rows whose userId is set and
                // non-zero.
                if (item.getUserId() != null && item.getUserId() != 0) {
                    vh.arrowView.setVisibility(View.VISIBLE);
                } else {
                    vh.arrowView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        public void updateCheckState(MetaData item, ButtonDrawableCenterCheckbox checkBox) {
            // A null or empty items2 leaves the box unchecked without calling findPosition.
            boolean flag = false;
            if (Utility.isNotEmpty(items2)) {
                int position1 = findPosition(item.getRelatedId());
                flag = position1 > -1;
            }
            suppressCheckEvents = true;
            checkBox.setChecked(flag);
            suppressCheckEvents = false;
        }

        public void setItems2(List<MetaData> items){
            // Stores the caller's list itself, so later changes the fragment makes to it are seen
            // here.
            this.items2 = items;
        }

        public class ViewHolder {
            public ButtonDrawableCenterCheckbox checkbox;
            public TextView textView;
            public TextView valueView;
            public ImageView arrowView;
        }
    }
}
