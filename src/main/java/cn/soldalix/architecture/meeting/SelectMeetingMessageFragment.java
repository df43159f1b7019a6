/*
 * Lets the user set up meeting sign-in: a scan-sign toggle, a location chosen on a search screen,
 * an effective range, an outside-person flag and an editable list of registration categories, then
 * returns them all to the caller as extras. The arguments read in onCreate decide where the list
 * comes from. A preset json sets hasPresetData and is used as it is; otherwise onContentReady
 * tries the per-user saved json, then the cached category file, and finally a server request whose
 * reply (request id 1280) arrives through handleResponse. The categories field is the shared list:
 * setScanSignVisible points the adapter at it or empties the adapter, and onLeftButtonClick
 * serializes it on exit.
 */
package cn.soldalix.architecture.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 选择会议签到时的上报信息
 */
@FragmentName("SelectMeetingMessageFragment")
public class SelectMeetingMessageFragment extends SimpleListFragment<CategoryResp.Category> implements CompoundButton.OnCheckedChangeListener {
    //是否支持二维码签到
    private CheckBox scanSignCheck;
    private View scanSignItem;
    private View locationView;
    private View effectiveRangeView;
    private View addView;
    private View sectionView;
    /**
     * Mirrors the scan checkbox; it is seeded from DATA_SCAN_SIGN in onCreate and updated in
     * onCheckedChanged.
     */
    private boolean scanSign;
    private EditText rangeInput;
    /**
     * Comes from the arguments or from the location picker, and may stay null; it is passed back
     * as a Parcelable.
     */
    private Location meetingLocation;
    /**
     * Backing list for the rows; onCreate replaces it when json is preset, and the other loaders
     * fill it in place.
     */
    public List<CategoryResp.Category> categories = new ArrayList<>();
    //有规则配置的情况
    boolean hasPresetData = false;

    private View outsidePersonItem;
    private CheckBox outsidePersonCheck;
    /**
     * Raw argument string; only "1" checks the outside-person box.
     */
    private String outsidePersonSign;


    /**
     * 新建一个SelectMeetingMessageFragment的意图
     *
     * @param context 上下文
     * @return SelectMeetingMessageFragment的意图
     */
    public static Intent createIntent(Context context) {
        return createActivityIntent(context, SelectMeetingMessageFragment.class);
    }

    /**
     * 更新签到位置文本
     */
    private void updateLocationText() {
        // With no location chosen nothing is written, so the optional hint stays. A null address
        // adds nothing, so only the name is shown.
        if (meetingLocation != null){
            UIAction.setValueText(locationView, meetingLocation.getName() + StringUtils.nullToEmpty(meetingLocation.getAddress()));
        }
    }

    @Override
    protected void onLeftButtonClick(View v, int left) {
        super.onLeftButtonClick(v, left);
        // While scan sign-in is on, nothing is returned to the caller when the list is empty, so
        // scan flag, range and location are dropped as well.
        List<CategoryResp.Category> allData = scanSignCheck.isChecked() ? adapter.getData() : categories;
        if(scanSignCheck.isChecked() && Utility.isEmpty(allData)){
            return;
        }
        String effectiveRange = rangeInput.getText().toString();
        if (StringUtils.isNotBlank(effectiveRange)) {
            // Non-numeric or overflowing text, e.g. "99999999999", is treated like a range below 1.
            // A blank range is passed through as-is, which the hint presents as unlimited.
            int rangeValue;
            try {
                rangeValue = Integer.valueOf(effectiveRange);
            } catch (NumberFormatException e) {
                rangeValue = 0;
            }
            // Example: "0" or "-5" stops here with a toast and the screen stays open; "500" passes
            // and is returned as the string "500".
            if (rangeValue<1){
                showLongToastRes(R.string.meeting_please_input_effective_range);
                return;
            }
        }
            Intent intent = new Intent();
            // Rows with an empty name are removed from this list in place before serializing, so
            // blank rows are left out of the json.
            saveCategories(allData);
            String json = GsonUtil.getGson().toJson(allData);
            // Only a list built without preset rules is stored per user; onContentReady reads it
            // back on the next visit.
            if (!hasPresetData){
                //将输入的会议签到信息，存在本地
                UserSettings.setMeetingMessageDatas(getActivity(), getUserId2(), json);
            }
            intent.putExtra("json", json);
            intent.putExtra("DATA_SCAN_SIGN", scanSignCheck.isChecked());
            // The raw text is returned, so a blank range arrives as an empty string.
            intent.putExtra("DATA_EFFECTIVE_RANGE", effectiveRange);
            intent.putExtra("DATA_METTING_LOCATION", (Parcelable) meetingLocation);
        // Encoded as "1" or "0", the same form that onCreate reads back from
        // DATA_SUPPORT_OUTSIDE_PERSON_SIGN.
        intent.putExtra("DATA_SUPPORT_OUTSIDE_PERSON_SIGN",outsidePersonCheck.isChecked() ? "1" : "0");
        setResultAndFinish(intent);
    }

    /**
     * 加载分类配置
     */
    public void onCategoriesLoaded(final CategoryResp response) {
        // A null response (as when no cache exists), a code other than 1 or an empty list leaves
        // the current categories untouched.
        if (response != null && response.getCode() == 1) {
            ArrayList<CategoryResp.Category> list = response.getCategorys();
            if (Utility.isNotEmpty(list)) {
                categories.clear();
                categories.addAll(list);
                getAdapter().setNewData(categories);
            }
        }

    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()){
            // Only request id 1280 is handled; its data is cast to CategoryResp and passed to
            // onCategoriesLoaded.
            case 1280:
                onCategoriesLoaded((CategoryResp) response.getData());
                break;
        }
    }

    @Override
    public void convert(BaseRVHolderWrapper holder , CategoryResp.Category item) {
        super.convert(holder, item);
        /**
         * 不能修改
         */
        String extension = item.getExtension();

        // A blank extension or any value other than "1" gives isFixed true, and only "1" gives
        // false. Example: null gives true, "1" gives false, "2" gives true.
        boolean isFixed = false;
        if(!StringUtils.isNotBlank(extension)){
            isFixed = true;
        }else{
            if("1".equals(extension)){
                isFixed = false;
            }else{
                isFixed = true;
            }
        }
        EditText edit = holder.getView(R.id.edit);
        // One watcher is kept per EditText in its tag, so a recycled row reuses it instead of
        // stacking listeners.
        CategoryTextWatcher watcher = (CategoryTextWatcher)edit.getTag();
        if(watcher == null){
            watcher = new CategoryTextWatcher();
            edit.setTag(watcher);
            edit.addTextChangedListener(watcher);
        }
        // Rebinding happens before setText triggers the watcher, so the text is written only to
        // the item now shown.
        watcher.setCategory(item);
        holder.setText(R.id.edit, StringUtils.nullToEmpty(item.getName()));
        // isFixed rows are editable and show the arrow that onItemChildClick uses to remove them;
        // rows with extension "1" can be neither edited nor removed.
        edit.setEnabled(isFixed);
        holder.setVisible(R.id.arrow , isFixed);
        holder.addOnClickListener(R.id.arrow);
    }

    /**
     * 移除名称为空的分类
     */
    public void saveCategories(List<CategoryResp.Category> allData) {
        // Removal goes through the iterator so the list can shrink while it is walked; the list
        // passed in is changed itself.
        showProgress(R.string.loading_data, true);
        if(Utility.isNotEmpty(allData)){
            Iterator<CategoryResp.Category> it = allData.iterator();
            while(it.hasNext()){
                CategoryResp.Category category = it.next();
                String name = category.getName();
                if(StringUtils.isEmpty(name)){
                    it.remove();
                }
            }
        }
        dismissProgress();
    }


    /**
     * 扫码签到控制
     */
    public void setScanSignVisible(boolean visible) {
        // scanSignItem is not toggled, so the switch stays reachable in both states.
        int visibility = visible ? View.VISIBLE : View.GONE;
        locationView.setVisibility(visibility);
        effectiveRangeView.setVisibility(visibility);
        addView.setVisibility(visibility);
        sectionView.setVisibility(visibility);
        outsidePersonItem.setVisibility(visibility);
        // Passing null empties the adapter but leaves categories as they are, so the rows come
        // back intact when scan sign-in is turned on again.
        getAdapter().setNewData(visible ? categories : null);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_meeting_message;
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // Preset data from the arguments wins; the saved copy and the defaults are consulted only
        // without it.
        if (!hasPresetData){

            //取出
            String json = UserSettings.getMeetingMessageDatas(getActivity(), getUserId2());
            if (StringUtils.isNotBlank(json)){
                List<CategoryResp.Category> savedList = Utility.parseJsonList(json, CategoryResp.Category.class);
                if (Utility.isNotEmpty(savedList)){
                    categories.addAll(savedList);
                    getAdapter().setNewData(categories);
                }
            }

            // Defaults are fetched only when nothing was saved.
            if (Utility.isEmpty(categories)){
                //获取预设的分类
                String oldCacheFile = CategoryLogic.buildCategoryFileName(getUserId2(), null, null, "193", null, null, null,null);
                CategoryResp categoryResp = Utility.loadCacheJson(getActivity(), getUserId2(), oldCacheFile, CategoryResp.class);
                // A missing or failed cache starts a server request; its reply arrives later
                // through handleResponse.
                if (categoryResp == null || categoryResp.getCode() != 1){
                    showProgress();
                    CategoryLogic logic = new CategoryLogic(getActivity());
                    logic.requestCategoryNewListByVersion(getUserId2(), 0L, "193", true, new WeakRefResponseListener(this));
                }

                // Runs even when the cache is missing, because onCategoriesLoaded ignores null or
                // failed responses; so only a good cache fills the list now.
                onCategoriesLoaded(categoryResp);
            }
        } else {
            if (Utility.isNotEmpty(categories)){
                getAdapter().setNewData(categories);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitleRes(R.string.select_meeting_message_title);
        // Headers are added in display order: the scan toggle, location, range, the outside-person
        // toggle, then the section title.
        scanSignItem = addHeader(R.layout.pref_item_check);
        scanSignCheck = (CheckBox) scanSignItem.findViewById(R.id.chk_is_work_on);
        scanSignCheck.setOnCheckedChangeListener(this);

        locationView = addHeader(R.layout.pref_item_a);
        effectiveRangeView = addHeader(R.layout.pref_meeting_effective_range);
        // Uses the same check layout as the scan item, so each CheckBox is looked up from its own
        // header view.
        outsidePersonItem = addHeader(R.layout.pref_item_check);
        outsidePersonCheck = (CheckBox) outsidePersonItem.findViewById(R.id.chk_is_work_on);

        rangeInput = (EditText) effectiveRangeView.findViewById(R.id.value);

        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addressSearch = BaseSearchLocation.newIntent(getActivity());
                addressSearch.putExtra("extra_support_search", true);
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(addressSearch, 100);
            }
        });

        sectionView = addHeader(R.layout.list_section_item);
        UIAction.setKeyTextRes(scanSignItem, R.string.meeting_scan_code_sign);
        UIAction.setKeyTextRes(locationView, R.string.meeting_location);
        UIAction.setKeyTextRes(effectiveRangeView, R.string.meeting_effective_range);
        UIAction.setValueHintRes(effectiveRangeView,R.string.infinite);
        UIAction.setValueHintRes(locationView,R.string.hint_optional); //非必填

        UIAction.setKeyTextRes(outsidePersonItem,R.string.support_outside_person_sign);

        UIAction.setSectionTitleRes(sectionView, R.string.meeting_register_message);

        // The listener is already attached, so checking the box here runs onCheckedChanged. The
        // explicit call below covers the unchecked case, where setChecked(false) on an unchecked
        // box fires nothing. addView, created in onViewCreated, already exists at this point.
        scanSignCheck.setChecked(scanSign);
        updateLocationText();
        rangeInput.setText(StringUtils.nullToEmpty(getArguments().getString("DATA_EFFECTIVE_RANGE")));
        setScanSignVisible(scanSign);

        outsidePersonCheck.setChecked("1".equals(outsidePersonSign));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A detached fragment ignores the result; a result other than OK goes to the base class.
        if (!isAdded()) {
            return;
        } else if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 100:
                if (data != null) {
                    String state = data.getStringExtra("address");
                    // Missing coordinates default to 0.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String name = data.getStringExtra("name");
                    meetingLocation = new Location();
                    meetingLocation.setLatitude(latitude);
                    meetingLocation.setLongitude(longitude);
                    // The "address" extra becomes the location's name and the "name" extra its
                    // address, so updateLocationText shows the "address" text first.
                    meetingLocation.setAddress(name);
                    meetingLocation.setName(state);
                    updateLocationText();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        scanSign = isChecked;
        setScanSignVisible(scanSign);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if(id == R.id.item){
            //添加一项
            CategoryResp.Category category  = new CategoryResp.Category();
            // The current time in milliseconds serves as the new row's id. Its name and extension
            // start null, so convert shows it empty, editable and removable.
            category.setId(System.currentTimeMillis());
            adapter.addData(category);
        }else{
            super.onClick(v);
        }
    }

    /**
     * Ties an EditText to whichever Category its row currently shows and copies each edit into
     * that Category's name, so the list stays current without reading the views.
     */
    public class CategoryTextWatcher implements TextWatcher{

        public CategoryResp.Category category;


        public void setCategory(CategoryResp.Category category) {
            this.category = category;
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // category is null only before the first setCategory call.
            if(category!=null){
                category.setName(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        String json = argument.getString("json");
        scanSign = argument.getBoolean("DATA_SCAN_SIGN", false);
        meetingLocation = (Location) argument.getParcelable("DATA_METTING_LOCATION");
        outsidePersonSign = argument.getString("DATA_SUPPORT_OUTSIDE_PERSON_SIGN");
        // A non-blank json replaces categories and sets hasPresetData. That stops onContentReady
        // from loading saved or default data and stops onLeftButtonClick from storing the list.
        if (StringUtils.isNotBlank(json)){
              hasPresetData = true;
            categories = Utility.parseJsonList(json, CategoryResp.Category.class);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        if (R.id.arrow == id){
            // Only the arrow, which is shown on isFixed rows, removes an item.
            adapter.remove(position);
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The add-row footer is created here, before onActivityCreated's setScanSignVisible call
        // needs it; its clicks go to onClick.
        addView = View.inflate(getActivity(), R.layout.pref_item, null);
        ((TextView)addView.findViewById(R.id.key)).setText(R.string.add_category_course_title);
        addView.setOnClickListener(this);
        getAdapter().addFooterView(addView);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }
}
