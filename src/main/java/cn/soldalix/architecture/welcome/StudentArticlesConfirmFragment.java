/*
 * Shows the articles a student reserved under one publish, with a footer giving the item count and
 * price sum and a header that carries a QR code. onActivityCreated decodes the "text" extra as a
 * ScanPayload and its info JSON as an ArticlePublishInfo, and closes the screen when either is
 * missing or the publish id is empty. It then queries the list and sets the edit button, scan
 * button and QR code from the publish end time and flags. onResponse feeds the items to the
 * adapter and footer. A right-button click registers a local refresh receiver before opening the
 * reservation screen, so ACTION_REFRESH broadcasts re-query the list until onDestroyView
 * unregisters it.
 */
package cn.soldalix.architecture.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ArticleConfirmRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.vc.dailyarticle.ArticleListData;
import cn.soldalix.groups.logic.transport.data.vc.articles.ArticlePublishInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.BitmapUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.Date;
import java.util.List;

/**
 * 学生物品预定列表记录
 */
@FragmentName("StudentArticlesConfirmFragment")
public class StudentArticlesConfirmFragment extends BaseListFragment<ArticleListData.ArticleItem> {

    /**
     * JSON of a ScanPayload, bound by the annotation under "text"; onActivityCreated closes the
     * screen when it is empty or unparsable.
     */
    @SimpleAutowire(value = "text")
    private String mJsonInfo;
    /**
     * Parsed payload, kept so a right-button click can pass it on as JSON to the reservation
     * screen.
     */
    private ScanPayload detailModel;
    /**
     * Publish id read from the payload's info JSON; every list query sends it, refreshes included.
     */
    private String publishId;

    private TextView totalView;
    private TextView priceView;
    private View footerView;
    private View headerView;
    private ImageView avatarView;
    private TextView tipView;
    private ImageButton scanButton;
    private Button editButton;

    /**
     * Created on the first right-button click and reused afterwards, so repeated clicks register
     * it only once.
     */
    private RefreshReceiver receiver;

    public static Intent createIntent(Context context, String text) {
        Intent intent = BaseFragment2.buildIntent(context, StudentArticlesConfirmFragment.class);
        IntentExtras.put(intent, StudentArticlesConfirmFragment.class, text);
        return intent;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.clothing_list_item;
    }

    @Override
    public void convert(BaseRVHolderWrapper helper, ArticleListData.ArticleItem item) {
        super.convert(helper, item);
        ImageView icon = (ImageView) helper.getView(R.id.icon);
        ImageLoader.loadImage(getActivity(), icon, item.getImage());
        helper.setText(R.id.name, StringUtils.nullToEmpty(item.getName()));
        helper.setText(R.id.mobile_num, getString(R.string.clothing_price_fmt, String.valueOf(item.getPrice())));
        TextView subjectView = (TextView) helper.getView(R.id.subjects);
        // Status "6" shows the received label; any other status, null included, shows the
        // not-received label.
        if ("6".equals(item.getStatus())) {
            subjectView.setText(R.string.clothing_receive_title);
        } else {
            subjectView.setText(R.string.clothing_no_receive_title);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.articles_reserve_title);
        UIAction.setRightImageButton(view, R.drawable.ic_add, this);

        // The footer starts hidden, and only showTotals reveals it once a non-empty list arrives.
        footerView = addFooter(R.layout.clothig_footer_view);
        footerView.setVisibility(View.GONE);
        totalView = (TextView) footerView.findViewById(R.id.total);
        priceView = (TextView) footerView.findViewById(R.id.price);
        headerView = addHeader(R.layout.clothing_header_view);
        avatarView = (ImageView) headerView.findViewById(R.id.avatar);
        tipView = (TextView) headerView.findViewById(R.id.tip);

        editButton = UIAction.setRightButton(view, R.string.edit, this);
        scanButton = UIAction.setRightImageButton(view, R.drawable.ic_scan, this);
        // Both buttons start hidden; onActivityCreated reveals them according to the publish end
        // time and flags.
        editButton.setVisibility(View.GONE);
        scanButton.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each early return below closes the screen before any query is sent, so no list request
        // goes out without a publish id.
        if (StringUtils.isEmpty(mJsonInfo)) {
            closeSelf();
            return;
        }
        ScanPayload scanPayload = Utility.fromJson(mJsonInfo, ScanPayload.class);
        if (scanPayload == null) {
            closeSelf();
            return;
        }
        detailModel = scanPayload;
        String infoJson = scanPayload.getInfoJson();
        if (StringUtils.isEmpty(infoJson)) {
            closeSelf();
            return;
        }
        ArticlePublishInfo publishInfo = Utility.fromJson(infoJson, ArticlePublishInfo.class);
        if (publishInfo == null) {
            closeSelf();
            return;
        }
        // A null publish id becomes "" and the next check rejects it; a non-null id is used in its
        // string form.
        publishId = String.valueOf(publishInfo.getPublishId() == null ? "" : publishInfo.getPublishId());
        if (StringUtils.isEmpty(publishId)) {
            closeSelf();
            return;
        }

        // The query is sent before the header and buttons are set up; its answer arrives through
        // onResponse.
        requestData();

        if (detailModel == null) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }
        ScanInfoData scanInfoData = new ScanInfoData();
        scanInfoData.setPublishId(publishId);
        scanInfoData.setStudentId(getStudentId());
        scanInfoData.setName(UserInfo.getInstance().getName());
        scanInfoData.setType(detailModel.getType());
        // The QR code encodes the publish id, student id, user name and payload type as JSON and
        // is shown in the header image.
        Bitmap qrBitmap = BitmapUtils.createQrCode(getActivity(), Utility.toJson(scanInfoData));
        avatarView.setImageBitmap(qrBitmap);
        tipView.setText(getString(R.string.articles_list_title));
        if (StringUtils.isEmpty(infoJson)) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }
        String date = publishInfo.getEndTime();
        if (StringUtils.isEmpty(date)) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }
        Date endDate = DateUtils.parseDate(getActivity(), date);
        if (endDate == null) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }
        // Before the end time the QR code is hidden and the scan button keeps the GONE set in
        // onViewCreated; edit shows only when getModifiable() equals the string form of
        // FindInterfaceFlags.ENABLED.
        if (new Date().before(endDate)) {
            boolean canModify = String.valueOf(Constants.FindInterfaceFlags.ENABLED).equals(publishInfo.getModifiable());
            editButton.setVisibility(canModify? View.VISIBLE : View.GONE);
            avatarView.setVisibility(View.GONE);
        } else {
            // After the end time a reserved student sees neither edit nor the QR code; an
            // unreserved one gets the scan button and the QR code.
            boolean reserved = String.valueOf(Constants.FindInterfaceFlags.ENABLED).equals(publishInfo.getReserved());
            if (reserved) {
                editButton.setVisibility(View.GONE);
                avatarView.setVisibility(View.GONE);
            } else {
                scanButton.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showTotals(List<ArticleListData.ArticleItem> items) {
        if (items == null || items.isEmpty()) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            totalView.setText(getString(R.string.clothing_total_size_fmt, items.size()));
            float total = 0;
            for (ArticleListData.ArticleItem item : items) {
                // Null prices add 0, so prices 12.5, null and 30 give a count of 3 and a total of
                // "42.5".
                total += item.getPrice() == null ? 0 : item.getPrice().floatValue();
            }
            priceView.setText(getString(R.string.clothing_total_price_fmt, String.valueOf(total)));
        }
    }

    @Override
    public void onResponse(Response response) {
        // Only request id 147458 is handled here; missing data or a code other than 1 shows the
        // error and returns before super.onResponse, while a success falls through to it.
        if (response.getRequestInfo().getRequestId() == 147458) {
            ArticleListData data = (ArticleListData) response.getData();
            if (data != null && data.getCode() == 1) {
                List<ArticleListData.ArticleItem> items = data.getItems();
                // The list and the footer are filled from the same items, so the totals match the
                // rows.
                adapter.setNewData(items);
                showTotals(items);
            } else {
                showResponseError(response);
                return;
            }
        }
        super.onResponse(response);
    }

    @Override
    protected void onRightButtonClick(View view, int position) {
        super.onRightButtonClick(view, position);

        // Registering before the screen opens lets refresh broadcasts sent while it is in front
        // trigger requestData.
        registerReceiver2();
        Intent intent = StudentSelectArticlesReserveFragment.newIntent(getActivity(), Utility.toJson(detailModel));
        startActivity(intent);
    }

    @Override
    protected void onLeftButtonClick(View view, int position) {
        super.onLeftButtonClick(view, position);
        Intent intent = NormalActivity.buildQrCodeScanIntent(getActivity());
        intent.putExtra("scan_result", true);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver2();
    }

    private void registerReceiver2 () {
        if (receiver == null) {
            receiver = new RefreshReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ArticleConfirmRequest.ACTION_REFRESH);
            // Registration and removal both go through the application context's
            // LocalBroadcastManager, so they reach the same manager.
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Called from onDestroyView; does nothing when no right-button click ever created the
     * receiver.
     */
    private void unregisterReceiver2 () {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(receiver);
        }
    }

    private void requestData () {
        ArticleConfirmRequest articleConfirmRequest = new ArticleConfirmRequest(getAppContext());
        // Uses the publishId parsed in onActivityCreated with the current student and group ids,
        // and delivers the result to onResponse.
        articleConfirmRequest.queryArticles(publishId, getStudentId(), getGroupId(), getResponseListener());
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ArticleConfirmRequest.ACTION_REFRESH.equals(action)) {
                // Any ACTION_REFRESH broadcast re-runs the same query; other actions are ignored.
                requestData();
            }
        }
    }
}
