/*
 * Shows the article list held under a reservation code and lets the student change that selection.
 * onActivityCreated decodes the JSON extra into a scan payload and publish info, takes its id as
 * reserveCode, closes the page if any step fails, and loads the list. onResponse fills the adapter
 * and the footer, and the footer step also collects the loaded item ids into selectedIds.
 * onLeftButtonClick opens the selection screen with those ids, and an OK result clears them and
 * reloads.
 */
package cn.soldalix.architecture.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ArticleConfirmRequest;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.logic.transport.data.vc.dailyarticle.ArticleListData;
import cn.soldalix.groups.logic.transport.data.vc.articles.ArticlePublishInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("StudentSelectArticlesReserveFragment")
public class StudentSelectArticlesReserveFragment extends BaseListFragment<ArticleListData.ArticleItem> {

    /**
     * The publish info id as text; it keys both the article query and the selection screen.
     */
    private String reserveCode;

    private View footerView;
    private TextView totalView;
    private TextView priceView;

    /**
     * String ids of the loaded items, without duplicates, created lazily in updateFooter and
     * passed to the selection screen.
     */
    private ArrayList<String> selectedIds;
    @SimpleAutowire("text")
    private String mJsonInfo;

    /**
     * Hides the footer for a null or empty list. Otherwise it shows the item count and a float sum
     * of prices, where a null price counts as 0; for prices 12.5, null and 7.5 the total is 3 and
     * the price is "20.0".
     */
    private void updateFooter(List<ArticleListData.ArticleItem> list) {
        if (list == null || list.isEmpty()) {
            footerView.setVisibility(View.GONE);
            return;
        }
        footerView.setVisibility(View.VISIBLE);
        totalView.setText(getString(R.string.clothing_total_size_fmt, list.size()));

        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        float price = 0f;
        for (ArticleListData.ArticleItem item : list) {
            price += item.getPrice() == null ? 0 : item.getPrice().floatValue();
            // contains keeps ids unique when the same list is counted again, and onActivityResult
            // clears the list before a reload.
            if (!selectedIds.contains(String.valueOf(item.getId()))) {
                selectedIds.add(String.valueOf(item.getId()));
            }
        }

        priceView.setText(getString(R.string.clothing_total_price_fmt,
                String.valueOf(price)));
    }


    /**
     * Loads the articles for reserveCode and the current user; the reply reaches onResponse as
     * 147458.
     */
    private void queryReserve() {
        ArticleConfirmRequest request = new ArticleConfirmRequest(getAppContext());
        request.loadArticles(reserveCode, getUserId(), getResponseListener());
    }


    @Override
    public void onResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 147458:
                ArticleListData data = (ArticleListData) response.getData();
                if (data == null || data.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                List<ArticleListData.ArticleItem> list = data.getList();
                // The adapter takes the new list in full; the footer is then computed from that
                // same list.
                adapter.setNewData(list);

                updateFooter(list);
                break;

            default:
                super.onResponse(response);
        }
    }

    @Override
    protected void onLeftButtonClick(View convertView, int position) {
        super.onLeftButtonClick(convertView, position);
        // Request code 1 is matched in onActivityResult to clear the ids and reload.
        startActivityForResult(SelectArticlesReserveFragment.newIntent(getActivity(), reserveCode, selectedIds), 1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(mJsonInfo)) {
            closePage();
            return;
        }
        final ScanPayload scanPayload = Utility.fromJson(mJsonInfo, ScanPayload.class);

        if (scanPayload == null) {
            closePage();
            return;
        }

        String reportInfo = scanPayload.getJsonData();
        if (StringUtils.isEmpty(reportInfo)) {
            closePage();
            return;
        }

        ArticlePublishInfo reportData = Utility.fromJson(reportInfo, ArticlePublishInfo.class);
        if (reportData == null) {
            closePage();
            return;
        }
        // A null id becomes "", which the check below turns into closing the page.
        reserveCode = reportData.getId() == null ? "" : String.valueOf(reportData.getId());

        if (StringUtils.isEmpty(reserveCode)) {
            closePage();
            return;
        }
        queryReserve();
    }

    /**
     * Request code 1 is the selection screen started in onLeftButtonClick. After it returns OK, the ids
     * are reset and the reserved list is reloaded from the server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                if (selectedIds != null) {
                    selectedIds.clear();
                }
                queryReserve();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.clothing_list_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.articles_reserve_title);
        UIAction.setRightImageButton(view, R.drawable.ic_add, this);

        // The footer stays hidden until a non-empty list arrives.
        footerView = addFooter(R.layout.clothig_footer_view);
        footerView.setVisibility(View.GONE);
        totalView = (TextView) footerView.findViewById(R.id.total);
        priceView = (TextView) footerView.findViewById(R.id.price);
    }

    public static Intent newIntent(Context context, String jsonInfo) {
        Intent intent = BaseFragment2.buildIntent(context, StudentSelectArticlesReserveFragment.class);
        IntentExtras.put(intent, StudentSelectArticlesReserveFragment.class, jsonInfo);
        return intent;
    }

    @Override
    public void convert(BaseRVHolderWrapper holder, ArticleListData.ArticleItem item) {
        super.convert(holder, item);

        ImageView icon = (ImageView) holder.getView(com.huawei.hms.R.id.icon);
        // Each row shows the item image and name, and its price formatted through
        // clothing_price_fmt.
        ImageLoader.loadImage(getActivity(), icon, item.getImage());
        holder.setText(R.id.name, StringUtils.nullToEmpty(item.getName()));
        holder.setText(R.id.mobile_num, getString(R.string.clothing_price_fmt, String.valueOf(item.getPrice())));
    }
}
