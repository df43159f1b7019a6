/*
 * Shows a student's clothing order for one publish, with a price footer and a QR-code header.
 * onActivityCreated sends the clothing query with the publishId extra before it reads the "text"
 * payload, so the list loads even when the payload is missing. Parsing failures after that reveal
 * the scan button instead of closing the screen. onResponse shows only the first group's items,
 * fills the footer, and hides the QR code and scan button once every item is received. A
 * right-button click opens the clothing selection screen with the payload JSON, and a left-button
 * click opens the QR scanner.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClothingConfirmRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.vc.articles.ArticlePublishInfo;
import cn.soldalix.groups.logic.transport.data.vc.clothing.ClothingListData;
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
 * 学生服装预定列表记录
 */
@FragmentName("StudentClothingConfirmFragment")
public class StudentClothingConfirmFragment extends BaseListFragment<ClothingListData.ClothingGroup.ClothingItem> {

    /**
     * Publish id bound under "publishId"; it is sent with the query and encoded in the QR code.
     */
    @SimpleAutowire(value = "publishId")
    private String mPublishId;

    /**
     * JSON of a ScanPayload bound under "text"; when it is empty only the list is shown.
     */
    @SimpleAutowire(value = "text")
    private String mJsonInfo;
    private ScanPayload detailModel;

    private TextView totalView;
    private TextView priceView;
    private View footerView;
    private View headerView;
    private ImageView avatarView;
    private TextView tipView;
    private ImageButton scanButton;
    private Button editButton;

    /**
     * Both arguments are stored on the intent for the two annotated fields.
     */
    public static Intent createIntent(Context context, String publishId, String text) {
        Intent intent = BaseFragment2.buildIntent(context, StudentClothingConfirmFragment.class);
        IntentExtras.put(intent, StudentClothingConfirmFragment.class, publishId, text);
        return intent;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.clothing_list_item;
    }

    @Override
    public void convert(BaseRVHolderWrapper helper, ClothingListData.ClothingGroup.ClothingItem item) {
        super.convert(helper, item);
        ImageView icon = (ImageView) helper.getView(R.id.icon);
        ImageLoader.loadImage(getActivity(), icon, item.getImage());
        helper.setText(R.id.name, StringUtils.nullToEmpty(item.getName()));
        helper.setText(R.id.mobile_num, getString(R.string.clothing_price_fmt, String.valueOf(item.getPrice())));
        item.getSizes();
        TextView subjectView = (TextView) helper.getView(R.id.subjects);
        // Status "6" counts as received; any other status, null included, does not.
        if ("6".equals(item.getStatus())) {
            subjectView.setText(R.string.clothing_receive_title);
        } else {
            subjectView.setText(R.string.clothing_no_receive_title);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.clothing_order_title);
        editButton = UIAction.setRightButton(view, R.string.edit, this);
        scanButton = UIAction.setRightImageButton(view, R.drawable.ic_scan, this);
        editButton.setVisibility(View.GONE);
        // The buttons and the footer start hidden; onActivityCreated and onResponse reveal them.
        scanButton.setVisibility(View.GONE);

        footerView = addFooter(R.layout.clothig_footer_view);
        footerView.setVisibility(View.GONE);
        totalView = (TextView) footerView.findViewById(R.id.total);
        priceView = (TextView) footerView.findViewById(R.id.price);
        headerView = addHeader(R.layout.clothing_header_view);
        avatarView = (ImageView) headerView.findViewById(R.id.avatar);
        tipView = (TextView) headerView.findViewById(R.id.tip);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String studentId = getStudentId();
        ClothingConfirmRequest clothingConfirmRequest = new ClothingConfirmRequest(getAppContext());
        // The query runs first, independent of the payload checks below.
        clothingConfirmRequest.queryClothing(mPublishId, studentId, getGroupId(), getResponseListener());

        if (StringUtils.isEmpty(mJsonInfo)) {
            // With no payload the header gets no QR image and both buttons stay hidden.
            return;
        }

        detailModel = Utility.fromJson(mJsonInfo, ScanPayload.class);
        if (detailModel == null) {
            // An unparsable payload reveals only the scan button.
            scanButton.setVisibility(View.VISIBLE);
            return;
        }
        ScanInfoData scanInfoData = new ScanInfoData();
        scanInfoData.setPublishId(mPublishId);
        scanInfoData.setStudentId(getStudentId());
        scanInfoData.setName(UserInfo.getInstance().getName());
        scanInfoData.setType(detailModel.getType());
        Bitmap qrBitmap = BitmapUtils.createQrCode(getActivity(), Utility.toJson(scanInfoData));
        avatarView.setImageBitmap(qrBitmap);
        tipView.setText(getString(R.string.clothing_list_title));
        String infoJson = detailModel.getInfoJson();
        // A missing info JSON, an unparsable publish info, an empty end time or an unparsable date
        // each reveal the scan button and stop.
        if (StringUtils.isEmpty(infoJson)) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }
        ArticlePublishInfo publishInfo = Utility.fromJson(infoJson, ArticlePublishInfo.class);
        if (publishInfo == null) {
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
        // Before the end time the QR code is hidden and edit shows only when getModifiable()
        // equals the string form of FindInterfaceFlags.ENABLED; after it, a reserved student loses
        // edit and the QR code, and an unreserved one gets the scan button and the QR code.
        if (new Date().before(endDate)) {
            boolean canModify = String.valueOf(Constants.FindInterfaceFlags.ENABLED).equals(publishInfo.getModifiable());
            editButton.setVisibility(canModify? View.VISIBLE : View.GONE);
            avatarView.setVisibility(View.GONE);
        } else {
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

    private void showTotals(List<ClothingListData.ClothingGroup.ClothingItem> items) {
        if (items == null || items.isEmpty()) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            totalView.setText(getString(R.string.clothing_total_size_fmt, items.size()));
            float total = 0;
            for (ClothingListData.ClothingGroup.ClothingItem item : items) {
                // Null prices add 0, so prices 99.0 and 45.5 give a count of 2 and a total of
                // "144.5".
                total += item.getPrice() == null ? 0 : item.getPrice().floatValue();
            }
            priceView.setText(getString(R.string.clothing_total_price_fmt, String.valueOf(total)));
        }
    }

    /**
     * Hides the QR code and scan button when every item has status "6". An empty or null list also
     * counts as all received.
     */
    private void hideIfAllReceived(List<ClothingListData.ClothingGroup.ClothingItem> items) {
        boolean hidden = true;
        if (items != null) {
            for (ClothingListData.ClothingGroup.ClothingItem item : items) {
                if (!"6".equals(item.getStatus())) {
                    hidden = false;
                    break;
                }
            }
        }
        // The method only ever hides: with statuses "6" and "6" both views go, but with "6" and
        // "2" the visibility chosen in onActivityCreated stays.
        if (hidden) {
            avatarView.setVisibility(View.GONE);
            scanButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(Response response) {
        // Request id 151553 is handled here and does not reach super.onResponse; every other id is
        // passed up.
        if (response.getRequestInfo().getRequestId() == 151553) {
            ClothingListData data = (ClothingListData) response.getData();
            if (data != null && data.getCode() == 1) {
                List<ClothingListData.ClothingGroup> groups = data.getGroups();
                // Only the first group's items are shown; a null or empty group list leaves the
                // list, footer and buttons as they were.
                if (groups != null && !groups.isEmpty()) {
                    List<ClothingListData.ClothingGroup.ClothingItem> items = groups.get(0).getItems();
                    adapter.setNewData(items);
                    showTotals(items);
                    // Can override the scan button and QR visibility that onActivityCreated chose.
                    hideIfAllReceived(items);
                }
            } else {
                // Missing data or a code other than 1 shows the error instead.
                showResponseError(response);
            }
        } else {
            super.onResponse(response);
        }
    }

    @Override
    protected void onRightButtonClick(View view, int position) {
        super.onRightButtonClick(view, position);

        // The payload is passed on as JSON so that the selection screen works on the same publish.
        Intent intent = StudentSelectClothingFragment.createIntent(getActivity(), Utility.toJson(detailModel));
        startActivity(intent);
    }

    @Override
    protected void onLeftButtonClick(View view, int position) {
        super.onLeftButtonClick(view, position);
        Intent intent = NormalActivity.buildQrCodeScanIntent(getActivity());
        intent.putExtra("scan_result", true);
        startActivity(intent);
    }
}
