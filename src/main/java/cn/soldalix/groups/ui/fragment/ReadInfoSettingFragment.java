/*
 * Lets the user choose which entries of a reading category apply to a group, then submits the
 * choice. Rows come from a CourseResp list: type "2" rows are section headers, type "1" rows are a
 * default option that excludes every other row, and any other type is a freely toggled entry.
 * Cached data is drawn first and a request always follows; a reply with id 7684 fills both the
 * adapter and the items field. The check button builds a comma-separated id list from the selected
 * rows and sends it. A reply with id 7683 closes the progress dialog and, on success, finishes
 * with an empty result Intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.ReadCourseManager;
import cn.soldalix.groups.logic.transport.data.CourseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.GroupCheckHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableItemViews;

import java.util.ArrayList;
import java.util.List;

/**
 * 周期管理
 *
 */
@FragmentName("ReadInfoSettingFragment")
public class ReadInfoSettingFragment extends PlainListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 分类id
     */
    private String categoryId;

    /**
     * 分类名
     */
    private String categoryName;

    /**
     * 群号
     */
    private String groupNumber;


    /**
     * 适配器
     */
    private ItemAdapter adapter;

    /**
     * 项
     */
    private List<CourseResp.SelectableItem> items;


    /**
     * Draws two kinds of row: a section title for type "2" items and a checkbox row for every
     * other type.
     */
    private class ItemAdapter extends SectionedListAdapter{

        private LayoutInflater inflater;

        public ItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setShowLastDivider(false);      /*不显示尾部分割线*/
        }

        @Override
        public int getItemViewType(int position) {
            CourseResp.SelectableItem item = (CourseResp.SelectableItem) getItem(position);
            // For example, type "2" gives view type 0 (header), while "1", any other string or
            // null gives 1 (checkbox row).
            return "2".equals(item.getType()) ? 0 : 1;
        }

        /**
         * 创建视图
         * @param position      项索引
         * @param convertView   当前视图对象
         * @param parent        父容器
         * @param viewType      视图类型
         */
        @SuppressWarnings("unchecked")
        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int viewType) {
            switch (viewType){
                case 0:{
                    SectionHeaderHolder holder;
                    // Recycled rows keep their holder in the view tag, so views are looked up only
                    // when a row is first inflated.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionHeaderHolder();
                        holder.bindViews(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (SectionHeaderHolder) convertView.getTag();
                    }
                    CourseResp.SelectableItem item = (CourseResp.SelectableItem) getItem(position);
                    holder.sectionTitleText.setText(StringUtils.nullToEmpty(item.getName()));
                    return convertView;
                }
                case 1:{
                    GroupCheckHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.select_list_item, parent, false);
                        holder = new GroupCheckHolder();
                        holder.groupView = convertView.findViewById(R.id.group);
                        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                        holder.textView = (TextView) convertView.findViewById(R.id.text);
                        ((CheckableItemViews.CheckableLayout) holder.groupView).setCheckableChild(holder.checkBox);
                        convertView.setTag(holder);
                    } else {
                        holder = (GroupCheckHolder) convertView.getTag();
                    }
                    CourseResp.SelectableItem item = (CourseResp.SelectableItem) getItem(position);
                    if(item != null){
                        // A null flag counts as unselected. Both branches set the checkbox
                        // explicitly because a recycled row may still show the previous item's
                        // state.
                        if(item.getIsSelect()!=null && item.getIsSelect() == Constants.EnableFlag.ENABLED){
                            holder.checkBox.setChecked(true);
                        }else{
                            holder.checkBox.setChecked(false);
                        }
                        holder.textView.setText(StringUtils.nullToEmpty(item.getName()));
                    }
                    return convertView;
                }

            }
            // Any other view type returns the recycled view unchanged.
            return convertView ;
        }
    }


    /**
     * 刷新选择的值
     * @param item 选择对象
     */
    private void toggleSelection(CourseResp.SelectableItem item) {
        // Flips this item's flag, with null treated as unselected so the first tap selects it.
        if (item.getIsSelect() != null && Constants.EnableFlag.ENABLED == item.getIsSelect()) {
            item.setIsSelect(Constants.EnableFlag.DISABLED);
        } else {
            item.setIsSelect(Constants.EnableFlag.ENABLED);
        }
        // Choosing any ordinary entry clears every type "1" default row. For example, if the
        // default row is on and entry A is tapped, A becomes ENABLED and the default becomes
        // DISABLED. items must already be set by showItems.
        for(CourseResp.SelectableItem item1: items){
            String type = item1.getType();
            if(!"2".equals(type)){
                if("1".equals(type)){
                    item1.setIsSelect(Constants.EnableFlag.DISABLED);
                }
            }
        }
    }

    /**
     * 网络请求返回
     *
     * @param response 返回结果
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 7684: {
                    CourseResp cs = (CourseResp) response.getData();
                    if (cs != null && cs.getCode() == 1) {
                        showItems(cs);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                case 7683: {
                    // Closes the progress dialog opened in onClick, whether the submit succeeded
                    // or failed.
                    dismissProgress();
                    CourseResp cs = (CourseResp) response.getData();
                    if (cs != null && cs.getCode() == 1) {
                        // A successful submit closes the screen and returns an empty Intent as its
                        // result.
                        setResultAndFinish(new Intent());
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * 显示数据
     * @param courseResp 数据
     */
    private void showItems(CourseResp courseResp){
        ItemAdapter adapter1 = getItemAdapter();
        adapter1.setItems(courseResp.getDatas());
        adapter1.notifyDataSetChanged();
        // onItemClick changes the selection flags on these same item objects and then asks the
        // adapter to redraw; onClick reads them back when submitting.
        this.items = courseResp.getDatas();
    }

    /**
     * 当activity创建时
     * @param savedInstanceState 回退参数
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The key uses the "read_course_week" tag, the same tag passed to getReadCourseWeekList
        // below.
        String fileKey = ReadCourseManager.buildReadCourseFileKey(userId, "read_course_week", null, groupNumber, categoryId);
        CourseResp cs = Utility.loadCacheJson(getActivity(), userId, fileKey, CourseResp.class);
        if (cs != null && cs.getCode() == 1) {
            showItems(cs);
        }

        // The request is sent even after a cache hit, so the cached rows are shown only until the
        // reply arrives.
        initHandler();
        ReadCourseManager c = new ReadCourseManager(getActivity().getApplicationContext());
        c.getReadCourseWeekList(userId, groupNumber, categoryId, "read_course_week", true, new WeakRefResponseListener(this));
    }

    /**
     * 点击事件
     * @param v 点击的对象
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Nothing is sent while no items have loaded.
        if(id == R.id.title_right_img_btn){
            if(items != null && !items.isEmpty()){
                List<String> ids = new ArrayList<>();
                for(CourseResp.SelectableItem item : items){
                    // Only rows whose flag equals ENABLED and that have an id are submitted;
                    // header rows go through the same check.
                    if(item.getIsSelect()!=null && Constants.EnableFlag.ENABLED == item.getIsSelect() && item.getId()!=null){
                        ids.add(String.valueOf(item.getId()));
                    }
                }
                StringBuilder builder = new StringBuilder();
                if(!ids.isEmpty()){
                    for(String wid : ids){
                        builder.append(wid);
                        builder.append(",");
                    }
                    // Drops the trailing comma; for example, ids 3 and 5 build "3,5," and end up
                    // as "3,5".
                    builder.deleteCharAt(builder.length()-1);
                }
                CourseResp.RelationInfo realtionInfo = new CourseResp.RelationInfo();
                realtionInfo.setGroupId(groupNumber);
                // Long.parseLong throws NumberFormatException if category_id is null or not a
                // number.
                realtionInfo.setCourseId(Long.parseLong(categoryId));
                // When nothing is selected, "0" is sent in place of an empty list.
                if(builder.length() > 0)
                    realtionInfo.setWeek(builder.toString());
                else
                    realtionInfo.setWeek("0");

                CourseResp courseResp = new CourseResp();
                courseResp.setRelation(realtionInfo);
                initHandler();
                // The dialog is dismissed when the reply with id 7683 reaches handleResponse.
                showProgress(R.string.submitting_data, false);
                ReadCourseManager c = new ReadCourseManager(getActivity().getApplicationContext());
                c.setReadCourseWeek(getUserId2(), courseResp, new WeakRefResponseListener(this));
            }
        }else {
            super.onClick(v);
        }
    }

    /**
     * fragment创建
     * @param savedInstanceState 回退参数
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        categoryId = bundle.getString("category_id");
        categoryName = bundle.getString("category_name");
        groupNumber = bundle.getString("group_number");
    }

    /**
     * 每一项点击事件
     * @param parent 被点击项的父容器对象
     * @param view 被点击的对象
     * @param position  点击的索引
     * @param id ID
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions that fall inside list header rows are ignored; a parent that is not a ListView
        // skips this check.
        if (!(parent instanceof ListView) || (position - ((ListView) parent).getHeaderViewsCount()) >= 0) {
            CourseResp.SelectableItem info = (CourseResp.SelectableItem)parent.getItemAtPosition(position);
            if (info != null) {
                String type = info.getType();
                // Tapping the default row always turns it on, never off, through selectDefaults;
                // every other row type goes to toggleSelection.
                if("1".equals(type)){
                    selectDefaults();
                }else{
                    toggleSelection(info);
                }
                getItemAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * 选中默认选择
     */
    private void selectDefaults(){

        // Turns on every type "1" row and turns off every ordinary entry, leaving type "2" headers
        // untouched. For example, with entries A and B on, tapping the default leaves only the
        // default selected.
        for(CourseResp.SelectableItem item : items){
            String type = item.getType();
            if(!"2".equals(type)){
                if("1".equals(type)){
                    item.setIsSelect(Constants.EnableFlag.ENABLED);
                }else{
                    item.setIsSelect(Constants.EnableFlag.DISABLED);
                }
            }
        }
    }

    /**
     * 当view被创建时
     * @param view 被创建的view对象
     * @param savedInstanceState  回退参数
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.read_seeting_period);
        // The check button's clicks reach onClick, which submits when the id is
        // title_right_img_btn.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(getItemAdapter());
    }

    /**
     * 获取适配器
     */
    private ItemAdapter getItemAdapter() {
        // Created once and reused, so onViewCreated and showItems work on the same adapter.
        if(adapter == null){
            adapter = new ItemAdapter(getActivity());
        }
        return adapter;
    }
}
