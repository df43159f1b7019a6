/*
 * Lets the user choose backup articles for a publish id and submits the choice. onActivityCreated
 * seeds selectedIds from the cached ids in the intent, then requests the article list. When the
 * list arrives, collectSelectedIds adds the articles whose status is "4" and the adapter shows the
 * list. Row taps toggle ids in selectedIds, which convert reads to tick the checkboxes. On
 * confirm, each selected id becomes an ArticleSubmitItem carrying the user, publish and group ids;
 * a successful reply broadcasts ArticleConfirmRequest.ACTION_REFRESH locally and closes the
 * screen.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ArticleConfirmRequest;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.vc.dailyarticle.ArticleListData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 备选文章-选择
 */
@FragmentName("SelectArticlesReserveFragment")
public class SelectArticlesReserveFragment extends BaseListFragment<ArticleListData.ArticleItem> {
    /**
     * Sent with the list request and parsed as a long for every submitted item, so it must hold a
     * decimal number by the time the user confirms.
     */
    @SimpleAutowire("publishId")
    private String mPublihId;

    /**
     * Cached article ids as decimal strings, parsed to Long in onActivityCreated.
     */
    @SimpleAutowire("text")
    private ArrayList<String> mCacheIds;

    /**
     * Selected article ids, merged from the cached ids, the server status and user taps; each id
     * is added at most once.
     */
    private ArrayList<Long> selectedIds;

    /**
     * 搜集已选择的
     * @param list 列表数据
     */
    protected void collectSelectedIds(List<ArticleListData.ArticleItem> list ){
        if(list==null ||list.isEmpty()){
            return;
        }
        if(selectedIds ==null){
            selectedIds =new ArrayList<>();
        }
        for (ArticleListData.ArticleItem info : list) {
            // This step only adds ids and never removes them, so cached ids stay selected
            // alongside the status "4" articles, and repeats are skipped.
            if ("4".equals(info.getStatus()) && !selectedIds.contains(info.getArticleId())) {
                selectedIds.add(info.getArticleId());
            }
        }
    }

    @Override
    protected void onRequestResult(Response response) {
        // After a successful case, the break leads on to the base-class call below; a failure
        // shows the error and returns before reaching it. Ids with no case go straight to the base
        // class.
        switch (response.getRequestInfo().getRequestId()) {
            case 147459:
                ArticleListData listData = (ArticleListData) response.getData();
                if (listData != null && listData.getCode() == 1) {
                    List<ArticleListData.ArticleItem> articleItems = listData.getArticleItems();
                    collectSelectedIds(articleItems);
                    mAdapter.setNewData(articleItems);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showResponseError(response);
                    return;
                }
                break;

            case 147460:
                CommonResp resp = (CommonResp)response.getData();
                if(resp!=null && resp.getCode() ==1){
                    Intent intent = new Intent();
                    // On success a local broadcast with ACTION_REFRESH is sent first, then the
                    // screen finishes with an empty result intent.
                    intent.setAction(ArticleConfirmRequest.ACTION_REFRESH);
                    LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                    setResultAndFinish(new Intent());
                }else {
                    showResponseError(response);
                    return;
                }
            break;
        }
        super.onRequestResult(response);
    }

    @Override
    protected void onLeftButtonClick(View view, int position) {
        super.onLeftButtonClick(view, position);
        // With nothing selected, a prompt is shown and nothing is submitted.
        if(selectedIds ==null ||selectedIds.isEmpty()){
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.publish_articles_reserve_list)));
            return;
        }
        List<ArticleListData.ArticleSubmitItem> infos =new  ArrayList<>();
        for (Long articdeId : selectedIds) {
            ArticleListData.ArticleSubmitItem info=new ArticleListData.ArticleSubmitItem();
            info.setArticleId(articdeId);
            info.setUserId(ClientInfo.getUserId());
            // Long.parseLong throws NumberFormatException if the publish id or group id is not a
            // decimal number; both are parsed again for each selected article.
            info.setPublishId(Long.parseLong(mPublihId));
            info.setGroupId(Long.parseLong(getGroupId()));
            infos.add(info);
        }
        new ArticleConfirmRequest(getAppContext()).submitArticles(infos,getResponseListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //缓存备选文章id
        if(mCacheIds !=null && !mCacheIds.isEmpty()){
            // Cached ids are merged before the list request. collectSelectedIds later adds to this
            // list rather than replacing it, and each cached id must parse as a long.
            if(selectedIds ==null){
                selectedIds =new ArrayList<>();
            }
            for (String cacheId : mCacheIds) {
                Long aLong = Long.parseLong(cacheId);
                if(selectedIds.contains(aLong)){
                    continue;
                }
                selectedIds.add(aLong);
            }
        }
        new ArticleConfirmRequest(getAppContext()).getArticleList(mPublihId, getGroupId(), getResponseListener());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        ArticleListData.ArticleItem info = (ArticleListData.ArticleItem) adapter.getItem(position);
        if (info == null) {
            return;
        }
        if(selectedIds ==null){
            selectedIds =new ArrayList<>();
        }
        // Toggles the article id in or out of the selection; notifyDataSetChanged then redraws
        // every row's checkbox.
        if(selectedIds .contains(info.getArticleId())){
            selectedIds .remove(info.getArticleId());
        }else{
            selectedIds .add(info.getArticleId());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.publish_articles_reserve_list);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }


    @Override
    public void convert(final BaseRVHolderWrapper holder, ArticleListData.ArticleItem item) {
        super.convert(holder, item);
        CheckBox virtual =(CheckBox) holder.getView(R.id.checkbox);
        // The checkbox state is set on every bind because recycled rows keep whatever state they
        // showed before.
        virtual.setChecked(selectedIds !=null && selectedIds.contains(item.getArticleId()));
        virtual.setVisibility(View.VISIBLE);
        ImageView iconView = (ImageView) holder.getView(R.id.icon);
        ImageLoader.loadImage(getActivity(), iconView, item.getImageUrl());
        holder.setText(R.id.name, StringUtils.nullToEmpty(item.getTitle()));
        holder.setText(R.id.mobile_num,getString(R.string.clothing_price_fmt,String.valueOf(item.getPrice())));
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.clothing_list_item;
    }

    /**
     * 生成跳转到当前类的Intent
     *
     * @param context 上下文
     * @param publishId 文章发布的id
     * @param cacheIds 备选文章缓存的id
     * @return 新的Intent
     */
    public static Intent newIntent(Context context, String publishId, ArrayList<String> cacheIds) {
        Intent intent = BaseFragment2.createActivityIntent(context, SelectArticlesReserveFragment.class);
        IntentExtras.put(intent, SelectArticlesReserveFragment.class, publishId, cacheIds);
        return intent;
    }
}
