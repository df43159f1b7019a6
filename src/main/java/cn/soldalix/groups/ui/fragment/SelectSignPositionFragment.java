/*
 * Lists sign-in and sign-out positions with checkboxes and returns the chosen ones as JSON.
 * Positions come first from a cached ResourceListResp and then from a PositionManager request (id
 * 10240); showPositions arranges them into a sign-in section (type "1") and a sign-out section for
 * the rest, each headed by a Resource without an id. The shared selectedItems map, keyed by
 * resource id, is filled from the preset JSON, changed by onItemClick and read by the adapter to
 * tick checkboxes. onItemClick allows at most one selected item per type and checks modify times
 * against lastSelectedItem. The right title button returns the selection under "text".
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PositionManager;
import cn.soldalix.groups.logic.transport.data.ResourceListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.CheckBoxItemHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("SelectSignPositionFragment")
public class SelectSignPositionFragment extends PlainListFragment {

    private String messageType;

    private String groupNumber;

    private String title;

    private PositionAdapter positionAdapter;

    private TextView valueView;

    private String initialAddress;

    /**
     * Selected resources by id; onItemClick adds and removes entries, and the OK button sends all
     * values back.
     */
    private Map<Long, ResourceListResp.Resource> selectedItems;

    /**
     * The most recently added item, compared in onItemClick by modify time; it is cleared when any
     * item is deselected.
     */
    private ResourceListResp.Resource lastSelectedItem;

    /**
     * JSON list taken from the "category_name" argument; its resources are preselected in
     * onActivityCreated.
     */
    private String presetItemsJson;

    private void showPositions(ResourceListResp resourceList) {
        // Builds [sign-in header, type-1 items, sign-out header, others]; for example, A(type 1),
        // B(type 2), C(type 1) become [sign-in header, A, C, sign-out header, B].
        List<ResourceListResp.Resource> signins = new ArrayList<>();
        List<ResourceListResp.Resource> items = resourceList.getDatas(); // 原列表
        // With no items the adapter keeps whatever it showed before.
        if (Utility.isEmpty(items)) {
            return;
        }
        for (ResourceListResp.Resource resource : items) { // 遍历全部item, type 为 1 的保存起来
            if (String.valueOf(1).equals(resource.type)) {
                signins.add(resource);
            }
        }
        // Headers are Resource objects with only a name and no id, which getItemViewType turns
        // into view type 0.
        ResourceListResp.Resource signIn = new ResourceListResp.Resource(); // 新建签到标题
        if (!signins.isEmpty()) {
            signIn.name = getString(R.string.sign_in_address_title);
            signins.add(0, signIn);    // 签到标题放在最前面
            // Takes the type-1 items out of the remaining list so they aren't added a second time
            // under sign-out.
            items.removeAll(signins);  // 原列表中去掉签到地点
        }
        // The sign-out header is always added, even when there are no other items.
        ResourceListResp.Resource signOutIn = new ResourceListResp.Resource(); // 新建签退标题
        signOutIn.name = getString(R.string.sign_out_address_title);
        signins.add(signOutIn);   // 签退标题添加到列表中
        signins.addAll(items);    // 其余地点添加到列表中
        positionAdapter.setItems(signins);
        positionAdapter.notifyDataSetChanged();
    }

    private PositionAdapter getPositionAdapter() {
        if (positionAdapter == null) {
            positionAdapter = new PositionAdapter(getActivity());
        }
        return positionAdapter;
    }


    /**
     * The spacer and the address row are added as non-selectable headers, which shifts adapter
     * positions; onItemClick subtracts getHeaderViewsCount() for this.
     */
    private void addHeaderViews() {
        // 顶部添加空隙
        View seat = new View(getActivity());
        seat.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.pref_item_margin_v));
        listView.addHeaderView(seat, null, false);

        // 地点
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.pref_item_a, listView, false);
        TextView key = (TextView) view.findViewById(R.id.key);


        key.setText(R.string.client_place);

        valueView = (TextView) view.findViewById(R.id.value);
        // Shows the address passed in as the "text" argument, or an empty string.
        valueView.setText(StringUtils.nullToEmpty(initialAddress));
        UIAction.setBackgroundKeepPadding(view, R.drawable.bg_pref_item_divider_none);

        listView.addHeaderView(view, listView, false);

    }

    /**
     * 处理网络数据交换结果
     *
     * @param response 网络数据交换结果
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void handleResponse(Response response) {
        // A missing body or a code other than 1 shows the response error instead of changing the
        // list.
        switch (response.getRequestInfo().getRequestId()) {
            case 10240: {
                ResourceListResp resourceList = (ResourceListResp) response.getData();
                if (resourceList != null && resourceList.getCode() == 1) {
                    showPositions(resourceList);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * 返回列表模式。
     */
    @Override
    protected int getListMode() {
        return 0;
    }

    /**
     * 当 Activity 的 onCreate() 操作结束返回时调用。
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created only when null, so selections made earlier in this fragment instance are kept
        // when the method runs again.
        if (selectedItems == null) {
            selectedItems = new HashMap<>(); // 新建一个hashmap
        }
        if (!StringUtils.isEmpty(presetItemsJson)) {
            List<ResourceListResp.Resource> lists = Utility.parseJsonList(presetItemsJson, ResourceListResp.Resource.class); // 解析成list
            // Each preset resource is keyed by its id, so the adapter shows it as checked and the
            // OK button returns it even before the user taps anything.
            for (ResourceListResp.Resource list : lists) {
                // 预选的地点放入已选集合
                selectedItems.put(list.getId(), list);
            }
        }

        String userId = getUserId2();
        // The cache file is keyed by messageType, groupNumber and user; a cached list with code 1
        // is shown before the network result arrives in handleResponse.
        String file = PositionManager.buildPositionFileName(messageType, null, groupNumber, userId);
        ResourceListResp ir = Utility.loadCacheJson(getActivity(), userId, file, ResourceListResp.class);
        if (ir != null && ir.getCode() == 1) {
            showPositions(ir);
        }

        initHandler();

        PositionManager pm = new PositionManager(getActivity().getApplicationContext());
        pm.loadPositionList(messageType, groupNumber, userId,
                new WeakRefResponseListener(this));
    }

    /**
     * 当有点击事件被发送到这个视图。这允许这个意见来响应点击。
     * <p/>
     * v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // An empty selection shows a toast and keeps the screen open.
            if (selectedItems.isEmpty()) {
                showShortToast(getString(R.string.please_select_sign_in_or_out_address));
            } else {
                Collection<ResourceListResp.Resource> values = selectedItems.values();
                ArrayList<ResourceListResp.Resource> list = new ArrayList<>(values);
                Intent data = new Intent();
                // The values are sent as a JSON array; the order follows the HashMap, not the
                // list.
                data.putExtra("text", GsonUtil.getGson().toJson(list)); // 返回已经选中的地点
                setResultAndFinish(data);
            }
        } else if (id == R.id.item) {
            // The R.id.item view opens the location search with this screen's title and request
            // code 32769.
            Intent intent = BaseSearchLocation.newIntent(getActivity());
            intent.putExtra("title", title);
            startActivityForResult(intent, 32769);
        } else {
            super.onClick(v);
        }
    }

    /**
     * 当 Activity 被调用时调用的 onCreate(Bundle) 。
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        messageType = bundle.getString("message_type");
        groupNumber = bundle.getString("group_number");
        title = bundle.getString("title");
        // "text" is the address shown in the header row; "category_name" holds the preset JSON
        // list of selected resources.
        if (bundle.containsKey("text")) {
            initialAddress = bundle.getString("text");
        }
        if (bundle.containsKey("category_name")) {
            presetItemsJson = bundle.getString("category_name");
        }
    }

    /**
     * 当 AdapterView 单击（触摸）的子视图中项目。
     *
     * @param parent   The AdapterView 中 itemClick 发生的地方。
     * @param view     The applicator(view) 项单击(在您的数据适配器中)。
     * @param position The position of the applicator 在 AdapterView 中的数据。
     * @param id       The row id of the applicator。
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on the spacer or the address header give a negative index and are ignored.
        if (parent instanceof ListView) {
            ListView lv = (ListView) parent;
            int index = position - lv.getHeaderViewsCount();
            if (index < 0) {
                return;
            }
        }

        ResourceListResp.Resource resource = (ResourceListResp.Resource) parent.getItemAtPosition(position);
        // Section headers have no id, so tapping them does nothing.
        if (resource == null || resource.getId() == null) {
            return;
        }

        // Items whose isSelect is set have a hidden checkbox and gray text, and they can't be
        // toggled.
        if (resource.isSelect != null) {
            return;
        }


        // 未选中时, 检查已选中的项中是否已有相同type, 不能重复添加
        if (!selectedItems.containsKey(resource.getId())) {
            for (ResourceListResp.Resource re : selectedItems.values()) {
                if (resource.type.equals(re.type)) {
                    showLongToastRes(R.string.visit_toast_muilt);
                    positionAdapter.notifyDataSetChanged();
                    return;
                }
            }
            // Only an item modified earlier than the last added one is checked further; items with
            // the same or a later time are accepted.
            if (lastSelectedItem != null) {
                String lastModifyTime = lastSelectedItem.getModifyTime();
                Date modifyDate = DateTimeUtil.parseGmtTime(getActivity(), lastModifyTime);
                String modifyTime = resource.getModifyTime();
                Date modifyTimes = DateTimeUtil.parseGmtTime(getActivity(), modifyTime);
                final Calendar mModifytime = Calendar.getInstance();
                final Calendar mModifytimes = Calendar.getInstance();
                mModifytime.setTime(modifyDate);
                mModifytimes.setTime(modifyTimes);
                // Only the day-of-month field is compared, so times on the 5th of two different
                // months count as the same day.
                int lastmModifyTime = mModifytime.get(Calendar.DAY_OF_MONTH);
                int lastmModifyTimes = mModifytimes.get(Calendar.DAY_OF_MONTH);
                // An earlier item on a different day-of-month is refused with the "different day"
                // toast.
                if (lastmModifyTimes != lastmModifyTime && modifyTimes.before(modifyDate)) {
                    showLongToastRes(R.string.visit_toast); // 不同天不允许选择
                    positionAdapter.notifyDataSetChanged();
                    return;
                } else if (modifyTimes.before(modifyDate)) {
                    if (!lastSelectedItem.getId().equals(resource.getId())) {
                        showLongToastRes(R.string.please_select_sign_before_out_address); // 先选择签到地点
                        positionAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
            selectedItems.put(resource.getId(), resource); //放入到hashmap中
            lastSelectedItem = resource;
        } else {
            // Tapping a selected item removes it and clears lastSelectedItem, so the next item
            // added skips the time check.
            selectedItems.remove(resource.getId()); //如果 id 已经存在,那么删除
            lastSelectedItem = null;
        }

        positionAdapter.notifyDataSetChanged();
    }

    /**
     * 视图创建完成后调用。
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // Choice mode is off, so selection lives only in selectedItems, and each row's checkbox is
        // set from it in the adapter.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setAdapter(getPositionAdapter());
        addHeaderViews();
    }

    private class PositionAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;

        public PositionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * 定制每一项的视图。
         *
         * @param position 项的顺序
         * @param view     重用的视图
         * @param parent   父组件
         * @param viewType 项的类型({@link #getItemViewType(int)}的返回值)）
         * @return 视图
         */
        @Override
        public View createItemView(int position, View view, ViewGroup parent, int viewType) {
            // View type 0 is a section header that shows the resource name; any other type is a
            // checkbox row.
            final ResourceListResp.Resource item = (ResourceListResp.Resource) getItem(position);
            switch (viewType) {
                case 0: {
                    if (view == null) {
                        view = inflater.inflate(R.layout.list_section_item, parent, false);
                        SectionHeaderHolder vh = new SectionHeaderHolder();
                        vh.bindViews(view);
                        view.setTag(vh);
                    }
                    SectionHeaderHolder vh = (SectionHeaderHolder) view.getTag();
                    String category = StringUtils.nullToEmpty(item.name);
                    vh.sectionTitleText.setText(category);
                }
                break;
                default: {
                    if (view == null) {
                        view = inflater.inflate(R.layout.pref_item_with_check, parent, false);
                        CheckBoxItemHolder vh = new CheckBoxItemHolder();
                        View group = view.findViewById(R.id.group);
                        ViewGroup.LayoutParams param = group.getLayoutParams();
                        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        group.setLayoutParams(param);

                        vh.keyText = (TextView) view.findViewById(R.id.key);
                        vh.keyText.setMaxLines(2);
                        vh.keyText.setSingleLine(false);
                        vh.keyText.setEllipsize(TextUtils.TruncateAt.END);
                        vh.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                        view.setTag(vh);
                    }
                    CheckBoxItemHolder vh = (CheckBoxItemHolder) view.getTag();
                    String modifyTime = item.getModifyTime();
                    String date;
                    // A modify time of 12 characters or fewer gives no date prefix; a longer one
                    // contributes its first ten characters before the title.
                    if (modifyTime.length() <= 12) {
                        date = "";
                    } else {
                        date = modifyTime.substring(0, 10);
                    }

                    String title = date + getString(R.string.space) + StringUtils.nullToEmpty(item.getTitle());

                    vh.keyText.setText(title);
                    // Items with isSelect set hide the checkbox and use the second text color; the
                    // check state comes from selectedItems by id.
                    vh.checkBox.setVisibility(item.isSelect != null ? View.INVISIBLE : View.VISIBLE);
                    vh.keyText.setTextColor(item.isSelect != null ? getResources().getColor(R.color.second_text_color) : getResources().getColor(R.color.first_text_color));  // 已选中的灰色显示
                    if (selectedItems != null) {
                        final boolean selected = selectedItems.containsKey(item.getId());
                        vh.checkBox.setChecked(selected);
                    }

                }
                break;
            }
            return view;
        }

        /**
         * A resource with a null id is one of the headers created in showPositions.
         */
        @Override
        public int getItemViewType(int position) {
            ResourceListResp.Resource item = (ResourceListResp.Resource) getItem(position);
            return item.getId() == null ? 0 : 1;
        }
    }
}
