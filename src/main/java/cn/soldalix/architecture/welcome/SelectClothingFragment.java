/*
 * Lets the user tick clothing items and returns the ticked ids as ArticlePublishInfo JSON.
 * onActivityCreated requests the clothing list for the school group id and restores earlier ids
 * from the "text" JSON; the list response fills the adapter. Row taps toggle ids in selectedIds,
 * convert ticks the checkboxes from that list, and onLeftButtonClick sends the ids back under
 * "text" and finishes.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClothingConfirmRequest;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.vc.articles.ArticlePublishInfo;
import cn.soldalix.groups.logic.transport.data.vc.clothing.ClothingList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择衣服
 */
@FragmentName("SelectClothingFragment")
public class SelectClothingFragment extends BaseListFragment<ClothingList.ClothingItem> {

    /**
     * Earlier selection as ArticlePublishInfo JSON, the same form onLeftButtonClick returns under
     * "text".
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    /**
     * Selected clothing ids; stays null until a selection is restored or the first row is tapped.
     */
    private List<Long> selectedIds;

    @Override
    protected void onRequestResult(Response response) {
        // Responses with this request id are read as ClothingList. A missing body or a code other
        // than 1 shows an error; other ids go to the base class.
        if (response.getRequestInfo().getRequestId() == 151552) {
            ClothingList resp = (ClothingList) response.getData();
            if (resp == null || resp.getCode() != 1) {
                showResponseError(response);
                return;
            }
            mAdapter.setNewData(resp.getClothingItems());
        } else {
            super.onRequestResult(response);
        }
    }

    @Override
    protected void onLeftButtonClick(View view, int position) {
        super.onLeftButtonClick(view, position);
        // With nothing selected, a prompt is shown and the screen stays open.
        if (selectedIds == null || selectedIds.isEmpty()) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.clothing)));
            return;
        }
        ArticlePublishInfo publishInfo = new ArticlePublishInfo();
        publishInfo.setSelectedIds(selectedIds);
        Intent intent = new Intent();
        intent.putExtra("text", Utility.toJson(publishInfo));
        setResultAndFinish(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = Utility.getSchoolGroupId(getActivity(), getGroupId(), ClientInfo.getUserId());
        // An empty id closes the screen before any request is sent.
        if (StringUtils.isEmpty(userId)) {
            closeSelf();
            return;
        }
        new ClothingConfirmRequest(getAppContext()).getClothingList(userId, getResponseListener());

        // Restoring is skipped when there is no JSON or it parses to null, so selectedIds stays
        // null until the first tap.
        if (StringUtils.isEmpty(mJsonInfo)) {
            return;
        }
        ArticlePublishInfo selection = Utility.fromJson(mJsonInfo,
                ArticlePublishInfo.class);
        if (selection == null) {
            return;
        }
        selectedIds = selection.getSelectedIds();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        ClothingList.ClothingItem info = (ClothingList.ClothingItem) adapter.getItem(position);
        // A null clothing id is ignored, because the next line unboxes it to a long and would
        // throw NullPointerException.
        if (info == null || info.getClothingId() == null) {
            return;
        }
        long id = info.getClothingId();
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        if (selectedIds.contains(id)) {
            // id is a primitive long, so remove(int) cannot apply without narrowing; Java boxes it
            // and calls remove(Object), which removes the value rather than an index.
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setFragmentTitleRes(this, R.string.clothing_select);
    }

    /**
     * 生成跳转到当前类的Intent
     *
     * @param context 上下文
     * @param jsonInfo 已选数据的json
     *
     * @return 新的Intent
     */
    public static Intent newIntent(Context context, String jsonInfo) {
        Intent intent = BaseFragment2.createActivityIntent(context, SelectClothingFragment.class);
        IntentExtras.put(intent, SelectClothingFragment.class, jsonInfo);
        return intent;
    }

    @Override
    public void convert(final BaseRVHolderWrapper holder, ClothingList.ClothingItem item) {
        super.convert(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getClothingName()));
        holder.setText(R.id.value, getString(R.string.clothing_price_fmt, String.valueOf(item.getPrice())));
        CheckBox virtual =(CheckBox) holder.getView(R.id.checkbox);
        // The checkbox is disabled, so only a tap on the row (handled in onItemClick) changes the
        // selection; its state is redrawn from selectedIds on every bind.
        virtual.setEnabled(false);
        virtual.setChecked(selectedIds != null && selectedIds.contains(item.getClothingId()));
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.pref_item_with_check;
    }
}
