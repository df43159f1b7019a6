/*
 * Shows the detail of a CRM channel record that is stored as a message in a group. Group and
 * message identifiers come from the fragment arguments; the cached message row is then looked up
 * and bound, and the same message is requested again by id. Binding parses the record's extra JSON
 * into a user object and shows or hides one row per field, then fills the recipient, cc and
 * manager rows and the creator line from the message's member records. The first binding that
 * carries a channel id loads a channel summary from cache and from the network. Contact and
 * summary rows are inflated at run time and share one click handler, which tells them apart by a
 * view-type tag. Network replies and the edit screen's result both rebind from the local store.
 */
package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.Address;
import cn.soldalix.groups.logic.transport.data.Contact;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.SummaryResp;
import cn.soldalix.groups.logic.transport.data.UserResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.SpanFactory;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.PhoneDialer;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道详情
 */
@FragmentName("CrmChannelInfoFragment")
public class CrmChannelInfoFragment extends BaseResponseFragment implements View.OnClickListener {
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String msgId;
    private String groupType;
    /**
     * Set from the parsed user's channel id when the summary is first requested, and used as the
     * search target when a summary entry without its own id is clicked.
     */
    private String channelId;
    /**
     * The record most recently passed to bindChannelInfo; contact-row clicks read its sender,
     * message id and create time.
     */
    private ContentQueries.BaseRecord channelInfo;
    private LinearLayout contactList;
    private LinearLayout summaryItem;
    private LinearLayout sourceItem;
    private LinearLayout wxGroupItem;
    private LinearLayout progressItem;
    private LinearLayout staffSizeItem;
    private LinearLayout yearProfitItem;
    private LinearLayout areaPlaceItem;
    private LinearLayout mainProductItem;
    private LinearLayout onlineManagerItem;
    private LinearLayout offlineManagerItem;
    private View contactView;
    private View rootView;
    /**
     * bindChannelInfo can run several times: from the local row, after the message reply and after
     * an edit. This flag keeps the summary cache read and request to the first run that reaches a
     * parsed user, so the summary is not fetched again on each rebind.
     */
    private boolean summaryLoaded = false;

    private TextView infoTypeText;
    private TextView toText;
    private TextView toItemKeyText;
    private TextView ccText;
    private TextView contactNameText;
    private TextView mobileText;
    private TextView emailText;
    private TextView wxText;
    private TextView addressText;
    private TextView remarkText;
    private TextView websiteText;
    private TextView sectionTitleText;
    private TextView channelAddressText;
    private TextView areaText;

    private TextView sourceText;
    private TextView wxGroupText;
    private TextView progressText;
    private TextView clientCountText;
    private TextView staffSizeText;
    private TextView yearProfitText;
    private TextView areaPlaceText;
    private TextView mainProductText;
    private TextView onlineManagerText;
    private TextView offlineManagerText;

    private View levelItem;
    private TextView levelText;

    /**
     * 拨号器
     */
    private PhoneDialer phoneDialer;

    /**
     * Looked up by the same view id as clientCountText, so both fields refer to one view.
     */
    private TextView clientCountView;

    /**
     * 拜访进展
     *
     * @param val 进展值
     * @return label
     */
    public String getVisitLabel(int val) {
        // Maps the cooperation progress code to a label: 1 no visit, 2 demo done, 3 training done,
        // 4 demo product bought. Any other value, such as 0 or 5, falls through to the try-service
        // label. For example, 3 gives the already_train string.
        int strRes;
        switch (val) {
            case 1:
                strRes = R.string.no_visit;
                break;
            case 2:
                strRes = R.string.already_demo;
                break;
            case 3:
                strRes = R.string.already_train;
                break;
            case 4:
                strRes = R.string.buy_demo_product;
                break;
            default:
                strRes = R.string.try_service;
                break;
        }
        return getString(strRes);
    }

    /**
     * 渠道来源
     *
     * @param val 来源值
     * @return label
     */
    public String getSourceLabel(int val) {
        // Maps the source code to a label: 1 gives corporation, 2 gives exhibition, and every
        // other value, 0 included, gives market.
        int strRes;
        switch (val) {
            case 1:
                strRes = R.string.corporation;
                break;
            case 2:
                strRes = R.string.exhibition;
                break;
            default:
                strRes = R.string.market;
                break;
        }
        return getString(strRes);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be set when the fragment is created; the string lookups below
        // dereference it directly. A missing msg_id leaves msgId null, and then no record or
        // member data is loaded.
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupName = bundle.getString("group_name");
        groupNumber = bundle.getString("group_number");
        msgId = bundle.getString("msg_id");
        groupType = bundle.getString("group_type");
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crm_channel_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.crm_channel_detail);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        // A null group name is shown as an empty subtitle instead of the text "null".
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));

        infoTypeText = (TextView) view.findViewById(R.id.crm_channel_info_type);
        toText = (TextView) view.findViewById(R.id.crm_to);
        // The recipient row becomes clickable, with its arrow shown, only when a message id
        // exists, because the screen it opens lists the members of that message.
        if (!StringUtils.isEmpty(msgId)) {
            View toItem = view.findViewById(R.id.crm_to_item);
            toItem.setOnClickListener(this);
            toItem.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
        }
        ccText = (TextView) view.findViewById(R.id.crm_cc);
        view.findViewById(R.id.crm_cc_item).setOnClickListener(this);
        contactNameText = (TextView) view.findViewById(R.id.crm_contact_info_name);
        mobileText = (TextView) view.findViewById(R.id.crm_contact_info_mobile);
        addressText = (TextView) view.findViewById(R.id.crm_contact_info_address);
        wxText = (TextView) view.findViewById(R.id.crm_channel_info_wx);
        remarkText = (TextView) view.findViewById(R.id.crm_contact_info_remark);
        emailText = (TextView) view.findViewById(R.id.crm_contact_info_email);
        websiteText = (TextView) view.findViewById(R.id.crm_contact_info_website);
        sectionTitleText = (TextView) view.findViewById(R.id.section_title);
        summaryItem = (LinearLayout) view.findViewById(R.id.summary_item);
        clientCountText = (TextView) view.findViewById(R.id.crm_channel_client_count);
        channelAddressText = (TextView) view.findViewById(R.id.crm_channel_address);
        areaText = (TextView) view.findViewById(R.id.crm_channel_area);

        contactList = (LinearLayout) view.findViewById(R.id.contact_list);
        contactView = view.findViewById(R.id.contact_view);


        levelItem = view.findViewById(R.id.level_item);
        levelText = (TextView) view.findViewById(R.id.level_value);

        // Kept so bindChannelInfo can look up the area row and its text through the same root.
        rootView = view;

        sourceText = (TextView) rootView.findViewById(R.id.source_value);
        wxGroupText = (TextView) rootView.findViewById(R.id.wx_group_value);
        progressText = (TextView) rootView.findViewById(R.id.progress_value);
        clientCountView = (TextView) rootView.findViewById(R.id.crm_channel_client_count);
        staffSizeText = (TextView) rootView.findViewById(R.id.crm_contact_staff_size);
        yearProfitText = (TextView) rootView.findViewById(R.id.crm_contact_year_profit);
        areaPlaceText = (TextView) rootView.findViewById(R.id.crm_contact_area_place);
        mainProductText = (TextView) rootView.findViewById(R.id.crm_contact_main_product);
        onlineManagerText = (TextView) rootView.findViewById(R.id.crm_online_product_manager_value);
        offlineManagerText = (TextView) rootView.findViewById(R.id.crm_offline_product_manager_value);

        sourceItem = (LinearLayout) rootView.findViewById(R.id.crm_channel_source);
        wxGroupItem = (LinearLayout) rootView.findViewById(R.id.crm_channel_wx_group);
        progressItem = (LinearLayout) rootView.findViewById(R.id.crm_channel_progress_of_cooperation);
        staffSizeItem = (LinearLayout) rootView.findViewById(R.id.crm_contact_staff_size_item);
        yearProfitItem = (LinearLayout) rootView.findViewById(R.id.crm_contact_year_profit_item);
        areaPlaceItem = (LinearLayout) rootView.findViewById(R.id.crm_contact_area_place_item);
        mainProductItem = (LinearLayout) rootView.findViewById(R.id.crm_contact_main_product_item);
        onlineManagerItem = (LinearLayout) rootView.findViewById(R.id.crm_online_product_manager);
        offlineManagerItem = (LinearLayout) rootView.findViewById(R.id.crm_offline_product_manager);
        toItemKeyText = (TextView) rootView.findViewById(R.id.crm_to_item_key);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialer is created lazily on the first mobile click; dismissing it here keeps its
        // menu from outliving the fragment.
        if (phoneDialer != null) {
            phoneDialer.dismiss();
            phoneDialer = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a message id nothing is queried or requested, and the screen stays as inflated.
        if (!StringUtils.isEmpty(msgId)) {
            // The local content store is read first so any cached copy is shown at once, before
            // the network reply arrives.
            ContentQueries.BaseRecord info = ContentQueries.BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupNumber), msgId, getUserId2());
            if (info != null) {
                bindChannelInfo(info);
            }
            // The response handler is prepared before each request is sent, in the same way as
            // before the summary request.
            initHandler();
            // The reply comes back through handleResponse; on success the MessageListResp branch
            // re-reads the record from the local store and binds it again.
            MessageManager.getInstance(getActivity().getApplicationContext()).queryMessageById(msgId, groupNumber, getUserId2(), new WeakRefResponseListener(this));
        }
    }

    /**
     * 绑定渠道数据
     *
     * @param info 渠道数据
     */
    private void bindChannelInfo(ContentQueries.BaseRecord info) {
        // Stored before the view check, so a record that arrives while the view is gone is still
        // kept for later clicks.
        channelInfo = info;

        // With no view attached, only the record is stored and no widgets are touched.
        View view = getView();
        if (view != null) {
            infoTypeText.setText(StringUtils.nullToEmpty(info.getInfoType()));
            // The user details live in the record's extra JSON. If it is empty, or parses to null,
            // every user-derived row keeps its previous visibility and text.
            String jsonObject = info.getExtJson();
            if (!StringUtils.isEmpty(jsonObject)) {
                UserResp userResp2 = UserResp.parse(jsonObject);
                if (userResp2 != null) {
                    UserResp.UserInfo2 userInfo = userResp2.getUser();
                    if (userInfo != null) {
                        contactNameText.setText(StringUtils.nullToEmpty(userInfo.getName()));
                        // Each optional contact field follows one rule: an empty value hides its
                        // row, and a non-empty value fills the text and shows the row. The mobile
                        // row also gets the click listener that opens the phone menu.
                        if (StringUtils.isEmpty(userInfo.getMobile())) {
                            view.findViewById(R.id.mobile_item).setVisibility(View.GONE);
                        } else {
                            mobileText.setText(StringUtils.nullToEmpty(userInfo.getMobile()));
                            view.findViewById(R.id.mobile_item).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.mobile_item).setOnClickListener(this);
                        }
                        if (StringUtils.isEmpty(userInfo.getEmail())) {
                            view.findViewById(R.id.email_item).setVisibility(View.GONE);
                        } else {
                            emailText.setText(StringUtils.nullToEmpty(userInfo.getEmail()));
                            view.findViewById(R.id.email_item).setVisibility(View.VISIBLE);
                        }

                        Address address = userInfo.getChannelAddress();
                        // The channel address row is hidden both when the address object is absent
                        // and when its place text is empty.
                        if (address == null) {
                            view.findViewById(R.id.crm_channel_address_item).setVisibility(View.GONE);
                        } else {
                            String channelAddress = address.place;
                            if (StringUtils.isEmpty(channelAddress)) {
                                view.findViewById(R.id.crm_channel_address_item).setVisibility(View.GONE);
                            } else {
                                channelAddressText.setText(StringUtils.nullToEmpty(channelAddress));
                                view.findViewById(R.id.crm_channel_address_item).setVisibility(View.VISIBLE);
                            }
                        }

                        if (StringUtils.isEmpty(userInfo.getAddress())) {
                            view.findViewById(R.id.address_item).setVisibility(View.GONE);
                        } else {
                            addressText.setText(StringUtils.nullToEmpty(userInfo.getAddress()));
                            view.findViewById(R.id.address_item).setVisibility(View.VISIBLE);
                        }

                        if (StringUtils.isEmpty(userInfo.getRemark())) {
                            view.findViewById(R.id.remark_item).setVisibility(View.GONE);
                        } else {
                            remarkText.setText(StringUtils.nullToEmpty(userInfo.getRemark()));
                            view.findViewById(R.id.remark_item).setVisibility(View.VISIBLE);
                        }

                        if (StringUtils.isEmpty(userInfo.getWechat())) {
                            view.findViewById(R.id.wx_item).setVisibility(View.GONE);
                        } else {
                            wxText.setText(StringUtils.nullToEmpty(userInfo.getWechat()));
                            view.findViewById(R.id.wx_item).setVisibility(View.VISIBLE);
                        }

                        if (StringUtils.isEmpty(userInfo.getWebsite())) {
                            view.findViewById(R.id.website_item).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.website_item).setVisibility(View.VISIBLE);
                            String userUrl = userInfo.getWebsite();
                            // The website text is passed through SpanFactory, and the styled
                            // CharSequence it returns is set instead of the raw string.
                            CharSequence websiteString = SpanFactory.getInstance(getActivity()).parse(userUrl, 0, 0);
                            websiteText.setText(websiteString);
                        }

                        // Visibility depends on the level code being present, but the row shows
                        // the level name, so a level with no name shows an empty value.
                        if (userInfo.getLevel() == null) {
                            levelItem.setVisibility(View.GONE);
                        } else {
                            levelItem.setVisibility(View.VISIBLE);
                            levelText.setText(StringUtils.nullToEmpty(userInfo.getLevelName()));
                        }

                        if (userInfo.getClientCount() == null) {
                            view.findViewById(R.id.crm_channel_client_count_item).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.crm_channel_client_count_item).setVisibility(View.VISIBLE);
                            clientCountText.setText(String.valueOf(userInfo.getClientCount()));
                        }

                        // Runs once per fragment. A cached summary is shown only if its code is 1;
                        // the network request is sent whether or not the cache hit, and its reply
                        // is bound in handleResponse. Both use a key built from the user id, the
                        // "channel_summary" name and the channel id.
                        if (!summaryLoaded) {
                            summaryLoaded = true;
                            Long id = userInfo.getChannelId();
                            // With no channel id there is no summary to load, and the flag stays
                            // set, so later rebinds do not retry.
                            if (id != null) {
                                channelId = String.valueOf(id);
                                String userId = getUserId2();
                                String key = CRMManager.buildCrmFileKey(userId, null, "channel_summary", null, channelId, null, null);
                                SummaryResp cacheData = Utility.loadCacheJson(getActivity(), userId, key, SummaryResp.class);
                                if (cacheData != null && cacheData.getCode() == 1) {
                                    bindSummary(cacheData);
                                }

                                initHandler();
                                new CRMManager(getActivity().getApplicationContext()).getCrmChannelSummary(userId, channelId, "channel_summary", true, new WeakRefResponseListener(this));
                            }
                        }

                        // Rebuilt on every bind; bindContacts clears the old rows first.
                        bindContacts(userInfo.getContacts());
                    }

                    // These rows sit outside the block above, so each checks userInfo again; a
                    // parsed response without a user hides all of them.
                    if (userInfo != null && userInfo.coopProgress != null) {
                        progressItem.setVisibility(View.VISIBLE);
                        progressText.setText(getVisitLabel(userInfo.coopProgress));
                    } else {
                        progressItem.setVisibility(View.GONE);
                    }

                    if (userInfo != null && userInfo.weChatGroupJoined != null) {
                        wxGroupItem.setVisibility(View.VISIBLE);
                        // A flag of 1 shows the have-group label. Any other non-null value shows
                        // the not-have label.
                        wxGroupText.setText(userInfo.weChatGroupJoined == 1 ? R.string.have_wx_group : R.string.not_have_wx_group);
                    } else {
                        wxGroupItem.setVisibility(View.GONE);
                    }

                    if (userInfo != null && userInfo.sourceType != null) {
                        sourceItem.setVisibility(View.VISIBLE);
                        sourceText.setText(getSourceLabel(userInfo.sourceType));
                    } else {
                        sourceItem.setVisibility(View.GONE);
                    }

                    if (userInfo != null && userInfo.companySize != null) {
                        staffSizeItem.setVisibility(View.VISIBLE);
                        staffSizeText.setText(userInfo.companySize);
                    } else {
                        staffSizeItem.setVisibility(View.GONE);
                    }

                    if (userInfo != null && userInfo.salesAmount != null) {
                        yearProfitItem.setVisibility(View.VISIBLE);
                        yearProfitText.setText(userInfo.salesAmount);
                    } else {
                        yearProfitItem.setVisibility(View.GONE);
                    }

                    if (userInfo != null && userInfo.region != null) {
                        areaPlaceItem.setVisibility(View.VISIBLE);
                        areaPlaceText.setText(StringUtils.nullToEmpty(userInfo.region));
                    } else {
                        areaPlaceItem.setVisibility(View.GONE);
                    }

                    if (userInfo != null && userInfo.majorProduct != null) {
                        mainProductItem.setVisibility(View.VISIBLE);
                        mainProductText.setText(StringUtils.nullToEmpty(userInfo.majorProduct));
                    } else {
                        mainProductItem.setVisibility(View.GONE);
                    }

                    // Shown when a province is present. The text joins province, city and area
                    // with no separator, nulls becoming empty, so province "A", city null and area
                    // "C" give "AC".
                    if (userInfo != null && userInfo.province != null) {
                        rootView.findViewById(R.id.crm_channel_area_item).setVisibility(View.VISIBLE);
                        ((TextView) rootView.findViewById(R.id.crm_channel_area))
                                .setText(StringUtils.nullToEmpty(userInfo.province) + StringUtils.nullToEmpty(userInfo.city) + StringUtils.nullToEmpty(userInfo.area));
                    } else {
                        rootView.findViewById(R.id.crm_channel_area_item).setVisibility(View.GONE);
                    }
                }
            }

            // The message's member records decide the recipient, cc and manager rows and the edit
            // button. A null list leaves all of those, and the creator line, unchanged.
            List<ContentQueries.MsgMemberRecord> users = ContentQueries.MsgMemberRecord.queryByMsg(MessageManager.getMemberUri(groupNumber), getActivity(), msgId, getUserId2());
            if (users != null) {
                List<ContentQueries.MsgMemberRecord> toUsers = new ArrayList<>();
                List<ContentQueries.MsgMemberRecord> ccUsers = new ArrayList<>();
                // 线上/线下产品经理单独显示，其余负责人归入 to 列表
                ContentQueries.MsgMemberRecord onlineManager = null;
                ContentQueries.MsgMemberRecord offlineManager = null;
                // Members typed "cc" go to the cc list. Members typed "to" with user type "2" or
                // "3" fill the online or offline manager slot, and with any other user type join
                // the recipient list. Other member types are ignored. If two members share a
                // manager type, the later one in the list wins.
                for (ContentQueries.MsgMemberRecord user : users) {
                    if ("cc".equals(user.getType())) {
                        ccUsers.add(user);
                    } else if ("to".equals(user.getType())) {
                        if ("2".equals(user.getUType())) {
                            onlineManager = user;
                        } else if ("3".equals(user.getUType())) {
                            offlineManager = user;
                        } else {
                            toUsers.add(user);
                        }
                    }
                }

                // For this message type the recipient row's key label is replaced; otherwise the
                // layout's label stays.
                if ("1079".equals(info.getMessageType())) {
                    toItemKeyText.setText(R.string.crm_client_info_v1p1_managers);
                }

                if (toUsers.isEmpty()) {
                    toText.setText("");
                    view.findViewById(R.id.crm_to_item).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.crm_to_item).setVisibility(View.VISIBLE);
                    int size = toUsers.size();
                    // One recipient is shown by name. Two or more are shown as a count through the
                    // format string, so three recipients give group_info_count_fmt with 3.
                    if (size == 1) {
                        toText.setText(toUsers.get(0).getUserName());
                    } else {
                        toText.setText(getString(R.string.group_info_count_fmt, size));
                    }
                }

                // A manager row is shown only when a matching member was found, and a null name
                // displays as empty.
                if (onlineManager != null) {
                    onlineManagerItem.setVisibility(View.VISIBLE);
                    onlineManagerText.setText(StringUtils.nullToEmpty(onlineManager.getUserName()));
                } else {
                    onlineManagerItem.setVisibility(View.GONE);
                }

                if (offlineManager != null) {
                    offlineManagerItem.setVisibility(View.VISIBLE);
                    offlineManagerText.setText(StringUtils.nullToEmpty(offlineManager.getUserName()));
                } else {
                    offlineManagerItem.setVisibility(View.GONE);
                }

                if (ccUsers.isEmpty()) {
                    view.findViewById(R.id.crm_cc_item).setVisibility(View.GONE);
                    ccText.setText("");
                } else {
                    view.findViewById(R.id.crm_cc_item).setVisibility(View.VISIBLE);
                    int size = ccUsers.size();
                    // Same rule as the recipient row: one name, or a formatted count for two or
                    // more.
                    if (size == 1) {
                        ccText.setText(ccUsers.get(0).getUserName());
                    } else {
                        ccText.setText(getString(R.string.group_info_count_fmt, size));
                    }
                }

                String senderId = info.getSenderId();
                long createTime = info.getCreateTime();
                String userId = getUserId2();
                String senderName = info.getSenderName();
                // 发送者本人或有权限的群成员可编辑
                if (StringUtils.nullSafeEquals(senderId, userId) || ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId)) {
                    UIAction.setRightButton(getView(), R.string.edit, this);
                }
                String createTimeText = DateTimeUtil.formatDateTime(getActivity(), createTime);
                // The section title combines the formatted creation time with the sender name.
                sectionTitleText.setText(getString(R.string.crm_contact_info_create_fmt, createTimeText, senderName));
            }
        }
    }

    /**
     * 绑定成员
     *
     * @param contacts 成员列表
     */
    private void bindContacts(List<Contact> contacts) {
        // Old rows are removed first so repeated binds don't duplicate contacts. An empty or null
        // list hides the whole section.
        contactList.removeAllViews();
        if (contacts == null || contacts.isEmpty()) {
            contactView.setVisibility(View.GONE);
            return;
        }
        contactView.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int i = 0;
        for (Contact contact : contacts) {
            // Only the last contact gets the no-divider background; with 3 contacts the indexes
            // are 0, 1 and 2, and only i == 2 matches size minus one.
            addContactView(contact, inflater, i == (contacts.size() - 1));
            i++;
        }
    }

    /**
     * 增加 成员视图
     *
     * @param contact     成员对象
     * @param inflater    LayoutInflater
     * @param hideDivider 隐藏分隔线
     */
    private void addContactView(Contact contact, LayoutInflater inflater, boolean hideDivider) {
        View container = inflater.inflate(R.layout.group_member_list_item, contactList, false);
        View contentView = container.findViewById(R.id.item);
        // The contact object and the view-type tag 1 let onClick tell contact rows from summary
        // rows, which share the item id.
        contentView.setTag(contact);
        contentView.setTag(R.id.tag_item_view_type, 1);
        contentView.setOnClickListener(this);
        ImageView iconView = (ImageView) container.findViewById(cn.soldalix.ui.R.id.icon);
        TextView nameView = (TextView) container.findViewById(R.id.name);
        TextView subjectsView = (TextView) container.findViewById(R.id.subjects);
        TextView mobileView = (TextView) container.findViewById(R.id.mobile_num);
        // The shared member-item layout has a checkbox; it is hidden because this list only
        // displays contacts.
        container.findViewById(cn.soldalix.ui.R.id.checkbox).setVisibility(View.GONE);
        contactList.addView(container);

        ImageDisplayUtils.displayAvatar(iconView, contact.getAvatar());
        nameView.setText(StringUtils.nullToEmpty(contact.getName()));
        subjectsView.setText(StringUtils.nullToEmpty(contact.getSubjects()));
        mobileView.setText(StringUtils.nullToEmpty(contact.getMobile()));

        // The background is swapped through the helper so the row keeps its padding.
        if (hideDivider) {
            UIAction.setBackgroundKeepPadding(contentView, R.drawable.bg_pref_item_divider_none);
        } else {
            UIAction.setBackgroundKeepPadding(contentView, R.drawable.bg_pref_item_divider);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            // Request code 1 is matched in onActivityResult, which rebinds the record after a
            // successful edit.
            Intent intent = NormalActivity.createCrmIntent2(getActivity(), groupId, groupNumber, groupName, groupType);
            intent.putExtra("msg_id", msgId);
            startActivityForResult(intent, 1);
        } else if (id == R.id.crm_to_item) {
            // The recipient and cc rows open the member list of this message, filtered by "to" or
            // "cc", with a matching title.
            startActivity(NormalActivity.buildSubmitIntent(getActivity(), msgId, "to", false, groupNumber, groupId, groupName, groupType, getString(R.string.crm_client_info_managers)));
        } else if (id == R.id.crm_cc_item) {
            startActivity(NormalActivity.buildSubmitIntent(getActivity(), msgId, "cc", false, groupNumber, groupId, groupName, groupType, getString(R.string.approval_cc_title)));
        } else if (id == R.id.item) {
            // Contact and summary rows all have the id item; the view-type tag picks the branch,
            // and rows without the tag are ignored.
            Integer type = (Integer) v.getTag(R.id.tag_item_view_type);
            if (type != null) {
                switch (type) {
                    case 1:
                        Contact info = (Contact) v.getTag();
                        if (info != null) {
                            // Opens the contact's CRM screen using the stored channel record's
                            // sender, message id, sender name and create time, the contact id as a
                            // string, and a fixed "1087" as the last argument.
                            Intent intent = NormalActivity.buildCrmIntent(getActivity(), groupNumber, groupName, channelInfo.getSenderId(), String.valueOf(info.getId()), channelInfo.getMsgId(), channelInfo.getSenderName(), String.valueOf(channelInfo.getCreateTime()), "1087");
                            startActivity(intent);
                        }
                        break;
                    case 2: {
                        SummaryResp.Summary summary = (SummaryResp.Summary) v.getTag();
                        if (summary != null) {
                            Long id1 = summary.getId();
                            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                            // A summary with its own id searches by that id with search type 7.
                            // One without an id searches the channel id with type 9 and the
                            // summary's category. Both use the summary name as the title.
                            if (id1 != null) {
                                options.setSearchType(7);
                                options.setTargetId(String.valueOf(id1));
                                options.setTitle(summary.getName());
                                startActivity(SearchMessage.createIntentWithOptions(getActivity(), options));
                            } else {
                                options.setSearchType(9);
                                options.setTargetId(channelId);
                                options.setCategory(summary.getCategory());
                                options.setTitle(summary.getName());
                                startActivity(SearchMessage.createIntentWithOptions(getActivity(), options));
                            }
                        }
                        break;
                    }
                }
            }
        } else if (id == R.id.mobile_item && mobileText != null) {
            String mobileNum = mobileText.getText().toString().trim();
            if (!StringUtils.isEmpty(mobileNum)) {
                if (phoneDialer == null) {
                    phoneDialer = new PhoneDialer();
                }
                phoneDialer.showPhoneMenu(mobileNum, getActivity());
            }
        }
    }

    /**
     * 绑定概要数据
     *
     * @param resp 概要数据
     */
    private void bindSummary(SummaryResp resp) {
        // Before onViewCreated the container is null, so a summary arriving that early is dropped.
        if (summaryItem == null) {
            return;
        }
        // Cleared first, so the cache result and the network result don't stack; an empty summary
        // list hides the section.
        summaryItem.removeAllViews();
        List<SummaryResp.Summary> summaries = resp.getSummaries();

        if (summaries == null || summaries.isEmpty()) {
            summaryItem.setVisibility(View.GONE);
            return;
        }
        summaryItem.setVisibility(View.VISIBLE);
        // Counting starts at 1 so that i == size marks the last entry; with 2 summaries the first
        // call passes false and the second passes true.
        int i = 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (SummaryResp.Summary summaryItem : summaries) {
            addSummaryItemView(summaryItem, i == summaries.size(), inflater);
            i++;
        }

    }

    /**
     * 概要条目
     *
     * @param summary     条目数据
     * @param hideDivider 隐藏分隔线
     * @param inflater    LayoutInflater
     */
    private void addSummaryItemView(SummaryResp.Summary summary, boolean hideDivider, LayoutInflater inflater) {
        View container = inflater.inflate(R.layout.pref_item_a, summaryItem, false);
        View contentView = container.findViewById(R.id.item);
        // Tag type 2 routes clicks on this row to the summary branch of onClick.
        contentView.setTag(R.id.tag_item_view_type, 2);
        TextView keyText = (TextView) container.findViewById(R.id.key);
        TextView valueText = (TextView) container.findViewById(R.id.value);
        summaryItem.addView(container);
        // Only the last row's background is replaced; the others keep the layout's default
        // background.
        if (hideDivider) {
            UIAction.setBackgroundKeepPadding(contentView, R.drawable.bg_pref_item_divider_none);
        }
        contentView.setTag(summary);
        contentView.setOnClickListener(this);
        keyText.setText(StringUtils.nullToEmpty(summary.getName()));
        // The count is written first and a non-empty value text then overrides it, so count 5 with
        // value text "high" shows "high". With neither set, the value stays as inflated.
        if (summary.getCount() != null) {
            valueText.setText(String.valueOf(summary.getCount()));
        }
        if (!StringUtils.isEmpty(summary.getValueText())) {
            valueText.setText(summary.getValueText());
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // The summary reply is bound only when it is non-null and its code is 1.
            case 3859:
                SummaryResp resp = (SummaryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    bindSummary(resp);
                }
                break;
            case 1034:
                MessageListResp msgResp2 = (MessageListResp) response.getData();
                // On success the record is read back from the local store and bound, rather than
                // bound from the reply body.
                if (msgResp2 != null && msgResp2.getCode() == 1) {
                    ContentQueries.BaseRecord info;
                    info = ContentQueries.BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupNumber), msgId, getUserId2());
                    if (info != null) {
                        bindChannelInfo(info);
                    }
                }
                break;
            default:
                // Other request ids go to the base class.
                super.handleResponse(response);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the fragment is not added are dropped.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // An OK edit result with data re-reads the record from the local store and
                    // rebinds it; an OK result without data changes nothing.
                    if (data != null) {
                        ContentQueries.BaseRecord info = ContentQueries.BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupNumber), msgId, getUserId2());
                        if (info != null) {
                            bindChannelInfo(info);
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
