/*
 * Shows a tree of praxis groups, up to three levels deep, from which the user picks a mistake
 * answer range. The onActivityCreated request is answered under id 4380. Top-level entries are
 * added without an explicit item type, second-level entries get type 1, and their own children get
 * type 2 and are attached as collapsible sub-items rather than list rows. Tapping a type 0 or 2
 * row returns its text, while tapping a type 1 row expands or collapses its children. All three
 * view types share one layout and differ only in how convert binds them.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.PraxisGroupInfo;
import cn.soldalix.groups.logic.transport.data.PraxisGroupItem;
import cn.soldalix.groups.logic.transport.data.PraxisGroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

@FragmentName("TeacherPraxisMistakeAnserRangeFragment")
public class TeacherPraxisMistakeAnserRangeFragment  extends BaseFragment2 implements BaseQuickAdapter.OnItemClickListener{

    private RecyclerView recyclerView;
    private GroupInfoAdpater groupInfoAdapter;

    public static Intent newIntent(Context context) {
        return NormalActivity.createFragmentIntent(context, TeacherPraxisMistakeAnserRangeFragment.class);
    }

    /**
     * Created lazily, so onViewCreated and onResponse share one adapter whichever of them runs
     * first.
     */
    private GroupInfoAdpater getGroupInfoAdapter() {
        if (groupInfoAdapter == null) {
            groupInfoAdapter = new GroupInfoAdpater(null);
            groupInfoAdapter.setOnItemClickListener(this);
        }
        return groupInfoAdapter;
    }

    @Override
    public void onResponse(Response response) {
        // Replies other than request 4380 go to the base class.
        if (response.getRequestInfo().getRequestId() != 4380) {
            super.onResponse(response);
        } else {
            PraxisGroupResp data = (PraxisGroupResp) response.getData();
            if (data != null && data.getCode() == 1) {
                List<PraxisGroupInfo> data1 = data.getGroups();
                List<MultiItemEntity> resultList = new ArrayList<>();
                if (data1 != null && !data1.isEmpty()) {
                    for (PraxisGroupInfo info : data1) {
                        // These type strings are read by convert: "5" marks top-level entries, "1"
                        // second-level and "2" third-level.
                        info.setType("5");
                        PraxisGroupItem groupItem = new PraxisGroupItem(info);
                        resultList.add(groupItem);
                        List<PraxisGroupInfo> subGroupList = info.getSubGroups();
                        if (subGroupList != null && !subGroupList.isEmpty()) {
                            for (PraxisGroupInfo subInfo : subGroupList) {
                                subInfo.setType("1");
                                PraxisGroupItem subItem = new PraxisGroupItem(subInfo);
                                // Item type 1 is the case that onItemClick treats as expandable.
                                subItem.setItemType(1);
                                resultList.add(subItem);
                                List<PraxisGroupInfo> tempGroup = subInfo.getSubGroups();
                                if (tempGroup != null && !tempGroup.isEmpty()) {
                                    for (PraxisGroupInfo temp : tempGroup) {
                                        temp.setType("2");
                                        PraxisGroupItem tempItem = new PraxisGroupItem(temp);
                                        tempItem.setItemType(2);
                                        // Third-level items go into the parent's sub-items, not
                                        // into resultList, so they show only while the parent is
                                        // expanded. One top entry with two children holding three
                                        // each gives three rows, and expanding one child inserts
                                        // three more.
                                        subItem.addSubItem(tempItem);
                                    }
                                }
                            }
                        }
                    }
                }
                // Set even when the reply has no groups, which clears the list; levels below the
                // third are never read.
                getGroupInfoAdapter().setNewData(resultList);
            } else {
                // Reached when the body is missing or its code is not 1.
                handleErrorResponse(response);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PraxisManager logic = new PraxisManager(getActivity().getApplicationContext());
        logic.requestMistakeAnswerRange(getResponseListener());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The view type selects the action, and the row item is cast to PraxisGroupItem for both
        // branches.
        int type = adapter.getItemViewType(position);
        PraxisGroupItem groupItem = (PraxisGroupItem) adapter.getItem(position);
        switch (type){
            case 0:
            case 2:
            {
                String groupOubilcName = groupItem.getText();
                Intent intent = new Intent();
                intent.putExtra("text",groupOubilcName);
                // The chosen item's text is returned under the "text" extra and the screen closes.
                setResultAndFinish(intent);

            }
                break;
            case 1:
            {
                List<PraxisGroupItem> groupItems = groupItem.getSubItems();
                // An expanded row collapses; a collapsed row expands only when it has sub-items,
                // so childless rows ignore taps.
                if (groupItem.isExpanded()){
                    adapter.collapse(position, true);
                }else if (Utility.isNotEmpty(groupItems)) {
                    adapter.expand(position, true);
                }
            }
            break;
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        setTitleRes(R.string.praxis_mistake_answer_rang);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(getGroupInfoAdapter());
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain R.id.recycle_view, which onViewCreated looks up.
        return R.layout.recycler_view;
    }

    public class GroupInfoAdpater<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {

        public GroupInfoAdpater(List<T> data) {
            super(data);
            addItemType(0, R.layout.pref_item_a);
            addItemType(1, R.layout.pref_item_a);
            addItemType(2, R.layout.pref_item_a);
        }

        @Override
        protected void convert(BaseViewHolder holder, T item) {
            int tempType = item.getItemType();
            PraxisGroupItem groupItemExpandable = (PraxisGroupItem) item;
            switch (tempType){
                case 0: {
                    TextView text = holder.getView(R.id.value);
                    text.setGravity(Gravity.RIGHT);
                    // withName is true when the name is empty, and in that case the title is shown
                    // instead.
                    boolean withName = StringUtils.isEmpty(groupItemExpandable.groupInfo.getName());
                    holder.setText(R.id.key,StringUtils.nullToEmpty(withName ? groupItemExpandable.groupInfo.getTitle():groupItemExpandable.groupInfo.getName()));
                    // Top-level rows right-align the value view and hide the arrow.
                    holder.getView(R.id.arrow).setVisibility(View.INVISIBLE);
                }
                break;
                case 1:
                case 2:
                {
                    holder.setText(R.id.key,StringUtils.nullToEmpty(groupItemExpandable.groupInfo.getTitle()));
                    // A null count is shown as 0.
                    holder.setText(R.id.value,String.valueOf(groupItemExpandable.groupInfo.getCount() == null ? 0 : groupItemExpandable.groupInfo.getCount()));
                    String returnType = groupItemExpandable.groupInfo.getType();
                    ImageView imageView = holder.getView(R.id.arrow);
                    // 类型为 "5" 的条目不显示箭头
                    if (!"5".equals(returnType)) {
                        // The arrow points down while the row is expanded and up while it is
                        // collapsed.
                        holder.setImageResource(R.id.arrow, groupItemExpandable.isExpanded() ? R.drawable.ic_bottom_arrow : R.drawable.ic_up_arrow);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            }
        }
    }
}
