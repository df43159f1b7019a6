/*
 * Lets a user buy a service package for a group. The group number and message type arrive through
 * injected fields, and the page loads pay packages and group members, then fills the header rows
 * with the first package, its default duration and the first member. Pickers let the user change
 * package, duration and recipient, and a package change resets the duration and replaces the
 * listed items. The buy button checks all three choices, builds an order as JSON and opens
 * AppPayResultFragment; a RESULT_OK reply finishes this page with the returned data.
 */
package cn.soldalix.groups.ui;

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
import cn.soldalix.groups.logic.CardBindRequester;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.PayInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 购买服务页面
 */
@FragmentName("AppPayFragment")
public class AppPayFragment extends BaseListFragment<PayInfoResp.PayPackage.AppItem>
        implements ActionMenu.ActionMenuListener {
    /**
     * Injected by SimpleAutowire; an empty value, like an empty message type, closes the page in
     * onActivityCreated.
     */
    @SimpleAutowire("group_number")
    String mGroupNumber;
    @SimpleAutowire("message_type")
    String mMessageType;
    /**
     * Read from the local group record. It stays null when no record is found and is passed as
     * null into the section title text.
     */
    private String groupName;

    // 套餐
    private List<PayInfoResp.PayPackage> packageList;
    // 时长选项
    private List<PayInfoResp.TimeOption> timeOptions;
    // 所选的套餐
    private PayInfoResp.PayPackage selectedPackage;
    // 所选的时长选项
    private PayInfoResp.TimeOption selectedTime;
    // 消息接受对象列表
    private List<GroupRelationInfo> relationList;
    // 所选的消息接受对象
    private GroupRelationInfo selectedRelation;
    /**
     * Created on first use with the application context, not the activity.
     */
    private CardBindRequester payService;

    private CardBindRequester getPayService() {
        if (payService == null) {
            payService = new CardBindRequester(getActivity().getApplicationContext());
        }
        return payService;
    }

    private TextView packageView;
    private TextView timeView;
    private TextView personView;
    private TextView typeView;
    private TextView buyText;

    // 版本选择弹出
    private ActionMenu packagePopup;
    // 时长选择弹出
    private ActionMenu timePopup;
    // 消息接收人
    private ActionMenu personPopup;
    // 列表区标题
    private TextView sectionTitle;

    /**
     * Builds the launch intent and stores the three values as extras keyed to this fragment class.
     */
    public static Intent newIntent(Context context, String groupNumber, String messageType, String groupName) {
        Intent intent = BaseFragment2.buildIntent(context, AppPayFragment.class);
        IntentExtras.put(intent, AppPayFragment.class, groupNumber, messageType, groupName);

        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.app_pay_recycler_view;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.praxis_rank_item;
    }

    @Override
    protected void handleResponse(Response response) {
        // Request 9481 carries the pay packages and request 382 the group members. Each case
        // touches only its own fields and views, so the order in which the responses arrive does
        // not matter.
        Object o = response.getData();
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 9481: {
                PayInfoResp resp = (PayInfoResp) o;
                // Only code 1 counts as success. An empty package list leaves every view
                // unchanged; otherwise the first package is selected, which also picks its default
                // duration and fills the list.
                if (resp != null && resp.getCode() == 1) {
                    packageList = resp.getPackages();
                    if (packageList == null || packageList.isEmpty()) {
                        return;
                    }

                    setSelectedPackage(packageList.get(0));
                } else {
                    showResponseError(response);
                }
                break;
            }

            case 382: {
                GroupResp resp = (GroupResp) o;
                if (resp != null && resp.getCode() == 1) {
                    List<GroupRelationInfo> data = resp.getRelations();
                    // With no members, the recipient label and section title are cleared, and on a
                    // first load selectedRelation stays null, so the buy button asks for a
                    // recipient.
                    if (data == null || data.isEmpty()) {
                        personView.setText("");
                        sectionTitle.setText("");
                        return;
                    }

                    relationList = data;

                    // The first member becomes the default recipient; the tip string receives that
                    // name twice, followed by the group name.
                    selectedRelation = relationList.get(0);
                    String name = StringUtils.nullToEmpty(selectedRelation.getName());
                    personView.setText(name);

                    sectionTitle.setText(getString(R.string.app_pay_tip, name, name, groupName));
                } else {
                    showResponseError(response);
                }
                break;
            }

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The page closes before any request is sent when the group number, the message type or
        // the resolved school group id is empty.
        if (StringUtils.isEmpty(mGroupNumber)) {
            closePage();
            return;
        }

        if (StringUtils.isEmpty(mMessageType)) {
            closePage();
            return;
        }

        String groupId = Utility.getSchoolGroupId(getActivity(), getUserId(), mGroupNumber);
        if (StringUtils.isEmpty(groupId)) {
            closePage();
            return;
        }

        ChatContentStore.GroupEntity groupInfo = Utility.getGroup(getActivity(), getUserId(), mGroupNumber);
        if (groupInfo != null) {
            groupName = groupInfo.getGroupName();
        }

        // Both requests report to the same listener, and handleResponse tells them apart by
        // request id.
        getPayService().loadPayInfo(groupId, mMessageType, getResponseListener());

        ClockRequestLogic.getInstance(getActivity().getApplicationContext()).loadGroupMembers(getUserId(), mGroupNumber, getResponseListener());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.app_package_item) {
            showPackagePicker();
        } else if (id == R.id.app_pay_time_item) {
            showTimePicker();
        } else if (id == R.id.app_person_item) {
            showPersonPicker();
        } else if (id == R.id.buy_btn) {
            // The checks run in the order package, duration, recipient, and only the first missing
            // choice is shown in a toast.
            if (selectedPackage == null) {
                String s = getString(R.string.please_select_fmt, getString(R.string.app_pay_package));
                showShortToast(s);
                return;
            }
            if (selectedTime == null) {
                String s = getString(R.string.please_select_fmt, getString(R.string.app_pay_time));
                showShortToast(s);
                return;
            }
            if (selectedRelation == null) {
                String s = getString(R.string.please_select_fmt, getString(R.string.app_pay_person));
                showShortToast(s);
                return;
            }

            PayInfoResp.OrderInfo orderInfo = new PayInfoResp.OrderInfo();
            orderInfo.setPackageId(selectedPackage.getId());
            // User and recipient ids must be decimal strings, because Long.parseLong throws
            // otherwise. The group id is looked up again and left unset when empty.
            orderInfo.setUserId(Long.parseLong(getUserId()));
            String groupId = Utility.getSchoolGroupId(getActivity(), getUserId(), mGroupNumber);
            if (!StringUtils.isEmpty(groupId)) {
                orderInfo.setGroupId(Long.parseLong(groupId));
            }
            orderInfo.setReceiverId(Long.parseLong(selectedRelation.getUserId()));
            orderInfo.setDuration(selectedTime.getValue());

            PayInfoResp payInfo = new PayInfoResp();
            payInfo.setOrder(orderInfo);

            // The order JSON goes to the result page under request code 1. Only RESULT_OK for that
            // code finishes this page, passing the result intent on.
            startForResult(AppPayResultFragment.buildIntent(getActivity(), Utility.toJson(payInfo), ""),
                    1, new BaseFragment2.ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode != Activity.RESULT_OK) {
                                return;
                            }

                            if (requestCode == 1) {
                                setResultAndFinish(data);
                            }
                        }
                    });
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses whichever pickers were created, so none stays on screen once the view is gone.
        if (packagePopup != null) {
            packagePopup.dismiss();
        }

        if (timePopup != null) {
            timePopup.dismiss();
        }

        if (personPopup != null) {
            personPopup.dismiss();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        // Tapping a package item opens its description page, with the address built by
        // ServerUrls.buildUrl from the item's url.
        PayInfoResp.PayPackage.AppItem item = (PayInfoResp.PayPackage.AppItem) adapter.getItem(position);
        if (item != null) {
            startActivity(ViewWebPage.createIntent(getActivity(),
                    getString(R.string.app_desc_title), ServerUrls.buildUrl(item.getUrl())));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.app_pay_title);

        // The header holds the section title and four rows. The type row gets fixed text and has
        // no picker: onClick has no case for its id and passes the click to super.onClick.
        View item = addHeader(R.layout.app_pay_header_item);
        View section = item.findViewById(R.id.list_section_item);
        sectionTitle = section.findViewById(R.id.section_title);
        packageView = UIAction.initItemView(item, R.id.app_package_item, R.string.app_pay_package, this);
        packageView.setHint(R.string.hint_should);
        personView = UIAction.initItemView(item, R.id.app_person_item, R.string.app_pay_person, this);
        personView.setHint(R.string.hint_should);
        timeView = UIAction.initItemView(item, R.id.app_pay_time_item, R.string.app_pay_time, this);
        timeView.setHint(R.string.hint_should);
        typeView = UIAction.initItemView(item, R.id.app_pay_type_item, R.string.app_pay_type, this);
        typeView.setHint(R.string.hint_should);
        typeView.setText(R.string.confirm_select_greeting_card_weixin_pay);

        // The buy button and price text are found in the page layout, not in the header.
        view.findViewById(R.id.buy_btn).setOnClickListener(this);
        buyText = view.findViewById(R.id.buy_text);
    }

    /**
     * Clears the duration, the duration list and both labels before parsing, so a new package
     * never keeps the previous package's duration or price.
     */
    private void setSelectedPackage(PayInfoResp.PayPackage selected) {
        if (selected == null) {
            return;
        }

        selectedPackage = selected;
        packageView.setText(StringUtils.nullToEmpty(selectedPackage.getName()));
        selectedTime = null;
        timeOptions = null;
        timeView.setText("");
        buyText.setText("");

        String time = selectedPackage.getTimeOptions();

        if (!StringUtils.isEmpty(time)) {
            // The package carries its durations as a JSON list string. An empty string leaves
            // timeOptions null, so the duration picker will not open. Example: options labelled ""
            // and "1 month", both keyed ENABLED, select "1 month".
            timeOptions = Utility.parseJsonList(time, PayInfoResp.TimeOption.class);
            if (timeOptions != null && !timeOptions.isEmpty()) {
                for (PayInfoResp.TimeOption option : timeOptions) {
                    if (StringUtils.isEmpty(option.getLabel())) {
                        continue;
                    }

                    // Only an option whose key is ENABLED can become the default; when none
                    // matches, no duration is selected.
                    if (Constants.FindInterfaceFlags.ENABLED.equals(option.getKey())) {
                        selectedTime = option;
                        timeView.setText(StringUtils.nullToEmpty(selectedTime.getLabel()));
                        buyText.setText(getString(R.string.app_pay_total_price_fmt, selectedTime.getPrice()));
                        break;
                    }
                }

            } else {
                // No options are available, so the label stays empty.
                timeView.setText("");
            }
        }

        // The list always shows the selected package's items, even when no duration could be
        // selected.
        getAdapter().setNewData(selectedPackage.getItems());
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, PayInfoResp.PayPackage.AppItem item) {
        super.bindItem(holder, item);

        ImageView imageView = (ImageView) holder.getView(R.id.icon);
        ImageDisplayUtils.displayImage(imageView, item.getIcon());

        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
    }

    @Override
    public void onActionMenuItemClick(ActionMenu actionMenu, ActionMenu.ActionMenuItem item) {
        // The source menu is matched by identity, because all three pickers share this listener.
        if (actionMenu == packagePopup) {
            PayInfoResp.PayPackage pkgInfo = (PayInfoResp.PayPackage) item.getData();
            setSelectedPackage(pkgInfo);
        } else if (actionMenu == timePopup) {
            // Picking a duration updates both its label and the total price text.
            selectedTime = (PayInfoResp.TimeOption) item.getData();
            timeView.setText(StringUtils.nullToEmpty(selectedTime.getLabel()));
            buyText.setText(getString(R.string.app_pay_total_price_fmt, selectedTime.getPrice()));
        } else if (actionMenu == personPopup) {
            selectedRelation = (GroupRelationInfo) item.getData();
            String name = StringUtils.nullToEmpty(selectedRelation.getName());
            personView.setText(name);

            sectionTitle.setText(getString(R.string.app_pay_tip, name, name, groupName));
        }
    }

    private void showPackagePicker() {
        if (packageList == null || packageList.isEmpty()) {
            return;
        }

        // A picker already on screen is not rebuilt. Otherwise it is created once, and its items
        // are rebuilt from the current list on each open.
        if (packagePopup != null && packagePopup.isShowing()) {
            return;
        }

        if (packagePopup == null) {
            packagePopup = new ActionMenu(getActivity());
            packagePopup.setListener(this);
        }

        packagePopup.clear();
        // Unnamed packages are skipped, and i counts only the items added, so ids have no gaps.
        // Example: names "A", "", "B" give ids 0 and 1.
        int i = 0;
        for (PayInfoResp.PayPackage info : packageList) {
            if (StringUtils.isEmpty(info.getName())) {
                continue;
            }

            packagePopup.addItem(i, StringUtils.nullToEmpty(info.getName()), info);
            i++;
        }

        packagePopup.show();
    }

    private void showTimePicker() {
        if (timeOptions == null || timeOptions.isEmpty()) {
            return;
        }

        if (timePopup != null && timePopup.isShowing()) {
            return;
        }

        if (timePopup == null) {
            timePopup = new ActionMenu(getActivity());
            timePopup.setListener(this);
        }

        timePopup.clear();

        for (PayInfoResp.TimeOption option : timeOptions) {
            if (StringUtils.isEmpty(option.getLabel())) {
                continue;
            }

            // Only options keyed ENABLED are offered, all with id 0; the chosen option comes back
            // through the item data, not the id.
            if (Constants.FindInterfaceFlags.ENABLED.equals(option.getKey())) {
                timePopup.addItem(0, StringUtils.nullToEmpty(option.getLabel()), option);
            }
        }

        timePopup.show();
    }

    private void showPersonPicker() {
        // Members without a name are left out. As in the duration picker, every item uses id 0 and
        // is identified by its data.
        if (relationList == null || relationList.isEmpty()) {
            return;
        }

        if (personPopup != null && personPopup.isShowing()) {
            return;
        }

        if (personPopup == null) {
            personPopup = new ActionMenu(getActivity());
            personPopup.setListener(this);
        }

        personPopup.clear();

        for (GroupRelationInfo option : relationList) {
            if (StringUtils.isEmpty(option.getName())) {
                continue;
            }

            personPopup.addItem(0, StringUtils.nullToEmpty(option.getName()), option);
        }

        personPopup.show();
    }
}
