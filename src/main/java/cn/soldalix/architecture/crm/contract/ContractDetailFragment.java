/*
 * Shows one CRM contract message in detail. On activity creation, loadData reads the group from
 * local storage, shows a cached summary, then asks the server for the summary and for the message.
 * handleResponse routes each reply by request id; for the message it re-reads the local row, and
 * showContract fills fields, products, payments, executor and attachments from the row's JSON.
 * onClick opens client, channel, project, recipient or summary-search screens and the edit
 * screens, using ids and records stored while showing data, so most clicks rely on a completed
 * load. Edit screens start with request code 2, and their result reloads everything.
 */
package cn.soldalix.architecture.crm.contract;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.SummaryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.ninegrid.NineGridLayout;
import cn.soldalix.groups.utils.AmountViewUtils;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 合同详情页面
 */
@FragmentName("ContractDetailFragment")
public class ContractDetailFragment extends BaseResponseFragment implements View.OnClickListener {
    /**
     * Starts from the "group_number" argument; loadData replaces it with the number stored in the
     * local group record, and that value keys the messages URI and every screen opened from here.
     */
    private String groupNumber;
    private String groupName;
    private String messageId;
    /**
     * Set only by showContract; the edit button that reads it is added only inside showContract,
     * so it is non-null whenever that button can be clicked.
     */
    private ContentQueries.BaseRecord contractMessage;
    private TextView clientView;
    private TextView channelView;
    private View channelItem;
    private View relativeItem;
    private View referralItem;
    private TextView relativeContractView;
    private TextView toView;
    private TextView signDateView;
    private TextView overDateView;
    private LinearLayout productList;
    private TextView typeNameView;
    private TextView nameView;
    private TextView projectView;
    private TextView referralNameView;
    private TextView confirmView;
    private TextView planDateView;
    private TextView startFeeView;
    private TextView yearFeeView;

    /**
     * Each id is "" when the contract JSON lacks it; client and referral clicks do nothing for an
     * empty id.
     */
    private String clientId;
    private String referralId;
    private String channelId;
    private String projectId;
    private Long contractId;

    private LinearLayout summaryList;

    /**
     * Filled from the local group record in loadData and null until then; passed on to the channel
     * and edit screens.
     */
    private String categoryId;
    private String categoryType;

    private LinearLayout paymentList;
    private NineGridLayout imageGrid;
    private TextView remarkView;
    /**
     * True when the current user sent the contract or passes the group-member check; together with
     * the status it decides whether the edit button appears.
     */
    private boolean editable;

    /**
     * Shows the raw double, so 1500 appears as "1500.0"; disabling focus and enabled state keeps
     * the fee fields display-only.
     */
    private void setAmountText(TextView view, double quantity) {
        view.setText(String.valueOf(quantity));
        view.setFocusable(false);
        view.setEnabled(false);
    }

    /**
     * Parses the record's JSON into a ContractDetail and writes it into the views bound in
     * onViewCreated; it also stores the ids that later clicks use and rebuilds the product,
     * payment and attachment sections.
     */
    private void showContract(ContentQueries.BaseRecord record) {
        contractMessage = record;
        String from_user_id = record.getFuId();
        String in_current_user_id = getUserId2();
        // Sender match grants editing first; the member-type lookup runs only when the sender
        // differs.
        editable = StringUtils.isSameOrEqual(from_user_id, in_current_user_id);
        if (!editable) {
            editable = ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, in_current_user_id, in_current_user_id);
        }
        String mJson = record.getMJson();

        // With empty or unparseable JSON, nothing is updated and no edit button is added, though
        // contractMessage and editable are still set.
        if (!StringUtils.isEmpty(mJson)) {
            ContractDetail detail = ContractDetail.parse(mJson);
            if (detail != null) {
                //下列状态的时候可以编辑
                if (editable && ("4".equals(record.getStatus()) || "3".equals(record.getStatus()) || "1".equals(record.getStatus()))) {
                    // Clicking this button reaches onClick as title_right_btn, where status "4"
                    // picks a different editor from "3" and "1".
                    UIAction.setRightButton(getView(), R.string.edit, this);
                }
                typeNameView.setText(StringUtils.nullToEmpty(detail.getTypeName()));

                // The type is matched against localized string resources; this only makes the
                // referral or renewal row visible and never hides it again on a later call.
                if (StringUtils.isSameOrEqual(detail.getTypeName(), getString(R.string.crm_referral_contract))) {
                    referralItem.setVisibility(View.VISIBLE);
                } else if (StringUtils.isSameOrEqual(detail.getTypeName(), getString(R.string.crm_contract_relative_continut))) {
                    relativeItem.setVisibility(View.VISIBLE);
                    relativeContractView.setText(detail.renewContractName);
                }
                nameView.setText(StringUtils.nullToEmpty(detail.getName()));
                projectView.setText(StringUtils.nullToEmpty(detail.getProjectName()));
                referralNameView.setText(StringUtils.nullToEmpty(detail.getReferralName()));
                clientView.setText(StringUtils.nullToEmpty(detail.getClientName()));

                // The channel row is shown only when an agent name exists, so a reload with no
                // agent hides it again.
                if (!StringUtils.isEmpty(detail.getAgentName())) {
                    channelView.setText(StringUtils.nullToEmpty(detail.getAgentName()));
                    channelItem.setVisibility(View.VISIBLE);
                } else {
                    channelItem.setVisibility(View.GONE);
                }

                String deliveryDate = detail.deliveryDate;
                // A blank delivery date leaves the previous plan-date text in place, unlike the
                // sign and due dates, which setDateText clears.
                if (StringUtils.isNotBlank(deliveryDate)) {
                    setDateText(deliveryDate, planDateView);
                }
                relativeContractView.setText(StringUtils.nullToEmpty(detail.renewContractName));
                Utility.showRelationSummary(getActivity(), toView, detail.getRelations(), R.string.group_info_count_fmt);
                setDateText(detail.getStartDate(), signDateView);
                setDateText(detail.getDueDate(), overDateView);

                // Missing amounts display as 0.0 rather than an empty field.
                double startFee = detail.getTotalAmount() == null ? 0.0 : detail.getTotalAmount();
                double yearFee = detail.getAnnualServiceFee() == null ? 0.0 : detail.getAnnualServiceFee();

                setAmountText(startFeeView, startFee);
                setAmountText(yearFeeView, yearFee);

                // String forms are kept because onClick passes these ids straight into intents.
                clientId = detail.getClientId() == null ? "" : String.valueOf(detail.getClientId());
                referralId = detail.getReferralId() == null ? "" : String.valueOf(detail.getReferralId());
                channelId = detail.getAgentId() == null ? "" : String.valueOf(detail.getAgentId());
                projectId = detail.getProjectId() == null ? "" : String.valueOf(detail.getProjectId());
                contractId = detail.renewContractId;
                List<ContractDetail.ContractProduct> products = detail.getProducts();
                // With no products or payments, the old rows are cleared.
                if (Utility.isNotEmpty(products)) {
                    showProducts(products);
                } else {
                    productList.removeAllViews();
                }

                List<ContractDetail.ContractPayment> payments = detail.payments;
                if (Utility.isNotEmpty(payments)) {
                    showPayments(payments);
                } else {
                    paymentList.removeAllViews();
                }
                // Reads the local member rows of type "executor" for this message; only the first
                // name is shown, and no rows clear the field.
                ArrayList<ContentQueries.MsgMemberRecord> execute = ContentQueries.MsgMemberRecord.queryByMsgAndType(ProviderUris.MemberMessage.uri, getActivity(), messageId, getUserId2(), "executor");
                if (Utility.isEmpty(execute)) {
                    confirmView.setText("");
                } else {
                    ContentQueries.MsgMemberRecord msgMemberRecord = execute.get(0);
                    confirmView.setText(StringUtils.nullToEmpty(msgMemberRecord.getName()));

                }
                remarkView.setText(StringUtils.nullToEmpty(detail.remark));

                //查询本地的附件
                List<ContentQueries.AttachmentRecord> attachments = ContentQueries.AttachmentRecord.updateLsToCanceled(getActivity(), ProviderUris.Attachment.uri, messageId, getUserId2());
                if (Utility.isNotEmpty(attachments)) {
                    ArrayList<Media> list = new ArrayList<Media>();
                    Media media;
                    for (ContentQueries.AttachmentRecord attachment : attachments) {
                        media = new Media();
                        fillMedia(attachment, media);
                        list.add(media);
                    }
                    imageGrid.setMediaList(list);
                }
                // The grid is hidden when there are no attachments, but its earlier media list is
                // not reset.
                imageGrid.setVisibility(Utility.isNotEmpty(attachments) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 添加一条总结条目
     *
     * @param summary         总结
     * @param divider         是否显示分隔符
     * @param layoutInflater  LayoutInflater
     */
    private void addSummaryItem(SummaryResp.Summary summary, boolean divider, LayoutInflater layoutInflater) {
        // Inflated with attachToRoot false and then added explicitly, so the layout params come
        // from summaryList.
        final View itemView = layoutInflater.inflate(R.layout.pref_item_a, summaryList, false);
        final View v = itemView.findViewById(R.id.item);
        // Type 1 in this tag is what onClick checks to treat a click on R.id.item as a summary
        // row; the plain tag holds the Summary itself.
        v.setTag(R.id.tag_item_view_type, 1);
        TextView line2View = (TextView) itemView.findViewById(R.id.key);
        final TextView textView = (TextView) itemView.findViewById(R.id.value);
        summaryList.addView(itemView);
        // The caller passes true only for the last row, which gets the background without a
        // divider line.
        if (divider) {
            UIAction.setBackgroundKeepPadding(v, R.drawable.bg_pref_item_divider_none);
        }
        v.setTag(summary);
        v.setOnClickListener(this);
        line2View.setText(StringUtils.nullToEmpty(summary.getName()));
        if (summary.getCount() != null) {
            textView.setText(String.valueOf(summary.getCount()));
        }

        // A non-empty latest app name replaces the count, so the count shows only when no name is
        // given.
        if (!StringUtils.isEmpty(summary.getLatestAppName())) {
            textView.setText(summary.getLatestAppName());
        }
    }

    /**
     * Rebuilds the summary rows from scratch; an empty or null list hides the section. Runs for
     * both the cached and the network summary, so the second call replaces the first.
     */
    private void showSummary(SummaryResp resp) {
        if (summaryList != null) {
            summaryList.removeAllViews();
            List<SummaryResp.Summary> summarys = resp.getSummarys();
            if (summarys != null && !summarys.isEmpty()) {
                summaryList.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                int count = summarys.size();
                int index = 1;
                for (SummaryResp.Summary summary : summarys) {
                    // With three summaries, index runs 1, 2, 3 against a count of 3, so only the
                    // third row gets the divider-less background.
                    addSummaryItem(summary, index == count, inflater);
                    index++;
                }
            } else {
                summaryList.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Parses the value as GMT and formats it as a day date; when parsing yields null, the raw
     * string is shown, and an empty value clears the view.
     */
    private void setDateText(String date, TextView textView) {
        if (!StringUtils.isEmpty(date)) {
            Date signDate = DateTimeUtil.parseGmtTime(getActivity(), date);
            textView.setText(StringUtils.nullToEmpty(signDate != null ? DateTimeUtil.formatDayDate(getActivity(), signDate) : date));
        } else {
            textView.setText("");
        }
    }

    /**
     * Replaces the payment section with a title row and one row per payment, showing the formatted
     * pay date and the money in the amount format string.
     */
    private void showPayments(List<ContractDetail.ContractPayment> payments) {
        paymentList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View sectionView = inflater.inflate(R.layout.list_section_item, paymentList, false);
        TextView tv = (TextView) sectionView.findViewById(R.id.section_title);
        tv.setText(R.string.crm_pay_type);
        paymentList.addView(sectionView);
        int index = 1;
        for (ContractDetail.ContractPayment payment : payments) {
            if (payment != null) {
                View line = inflater.inflate(R.layout.pref_item, paymentList, false);
                TextView textView = (TextView) line.findViewById(R.id.key);
                TextView amountView = (TextView) line.findViewById(R.id.value);
                amountView.setGravity(Gravity.RIGHT);
                String payTime = payment.payTime;
                Date payDate = DateTimeUtil.parseDate(getActivity(), payTime);
                // A payment whose time cannot be parsed is skipped entirely, and index is not
                // advanced for it.
                if (payDate != null) {
                    textView.setText(StringUtils.nullToEmpty(DateTimeUtil.formatDayDate(getActivity(), payDate)));
                    amountView.setText((getString(R.string.select_greeting_card_amount, payment.money)));
                    // Compares against the full list size, including null or skipped entries, to
                    // find the last row for the divider-less background.
                    if (index == payments.size()) {
                        UIAction.setBackgroundKeepPadding(line, R.drawable.bg_pref_item_divider_none);
                    }
                    paymentList.addView(line);
                    index++;
                }
            }
        }
    }


    /**
     * Local group data replaces groupNumber with info.getNumber(), so later queries use that value.
     * The cached summary is shown first for quick display, then two network requests refresh the
     * summary and the message. The responses arrive as 3861 and 1034. Nothing happens if
     * groupNumber is empty.
     */
    private void loadData() {
        if (!StringUtils.isEmpty(groupNumber)) {
            // When no local group is found, groupNumber and groupName stay as given by the
            // arguments and categoryId stays unset.
            ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
            if (info != null) {
                categoryId = info.getGId();
                groupNumber = info.getNumber();
                groupName = info.getName();
                categoryType = info.getType();
            }

            String userId = getUserId2();

            String key = CRMManager.buildCrmFileKey(userId, null, "contract_summary", null, null, messageId, null);
            SummaryResp summaryResp = Utility.loadCacheJson(getActivity(), userId, key, SummaryResp.class);

            // Code 1 is the success value checked on every response here; a cache miss or other
            // code just waits for the network reply.
            if (summaryResp != null && summaryResp.getCode() == 1) {
                showSummary(summaryResp);
            }

            // The progress dialog is dismissed when the 1034 message reply arrives, not when the
            // summary arrives.
            showProgress(R.string.loading_data, false);
            // initHandler runs before each request batch so the WeakRefResponseListener replies
            // can be delivered to handleResponse.
            initHandler();
            new CRMManager(getActivity().getApplicationContext()).getCrmContractSummary(getUserId2(), messageId, "contract_summary", true, new WeakRefResponseListener(this));
            MessageManager.getInstance(getActivity().getApplicationContext()).queryMessageById(messageId, groupNumber, getUserId2(), new WeakRefResponseListener(this));
        }
    }

    /**
     * Replaces the product section with a title row, one row per product not marked "d", and a
     * total row inserted directly under the title.
     */
    private void showProducts(List<ContractDetail.ContractProduct> products) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (productList != null) {
            productList.removeAllViews();
            View sectionView = inflater.inflate(R.layout.list_section_item, productList, false);
            TextView sectionTextView = (TextView) sectionView.findViewById(R.id.section_title);
            sectionTextView.setText(R.string.crm_contract_product_section);
            productList.addView(sectionView);
            int size = products.size();
            // Sums the amounts of the shown products only; a product with status "d" is neither
            // listed nor counted.
            BigDecimal money = new BigDecimal(0);
            int index = 1;
            for (ContractDetail.ContractProduct product : products) {
                if (!"d".equals(product.status)) {
                    View line = inflater.inflate(R.layout.pref_item, productList, false);
                    productList.addView(line);
                    TextView textView = (TextView) line.findViewById(R.id.key);
                    TextView amountView = (TextView) line.findViewById(R.id.value);
                    amountView.setGravity(Gravity.RIGHT);
                    textView.setText(StringUtils.nullToEmpty(product.getProductName()));
                    AmountViewUtils.setAmountText(getActivity(), amountView, product);

                    // BigDecimal.valueOf(double) uses the shortest decimal form, so 0.1 adds as 0.1.
                    money = money.add(BigDecimal.valueOf(product.getAmount().doubleValue()));
                    // size counts every product, while index rises only for shown ones; the row
                    // whose index equals size gets the divider-less background.
                    if (index == size) {
                        UIAction.setBackgroundKeepPadding(line, R.drawable.bg_pref_item_divider_none);
                    }
                    index++;
                }
            }
            View line = inflater.inflate(R.layout.pref_item, productList, false);
            TextView textView = (TextView) line.findViewById(R.id.key);
            textView.setText(R.string.compact_money_hint);
            TextView amountView = (TextView) line.findViewById(R.id.value);
            amountView.setGravity(Gravity.RIGHT);
            // stripTrailingZeros plus toPlainString turns a sum of 100.00 into "100" and 0.30 into
            // "0.3", without scientific notation.
            amountView.setText((getString(R.string.select_greeting_card_amount, money.stripTrailingZeros().toPlainString())));
            // 合计金额放在分组标题之后
            productList.addView(line, 1);
        }

    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contract_detail, container, false);
    }
    /**
     * Copies an attachment record into a Media for the image grid, resolving its stored path to a
     * server file URL.
     */
    public void fillMedia(ContentQueries.AttachmentRecord attachment, Media media) {
        media.setId(attachment.getId());
        media.setName(attachment.getName());
        media.setUrl(ServerUrls.resolveFileUrl(attachment.getPath()));
        media.setFileSize(attachment.getFileSize());
        media.setMimeType(attachment.getMimeType());
        ((BaseData) media).setStatus(attachment.getEx());
        media.setLocalPath(attachment.getLocalPath());
        media.setThumbnail(attachment.getThumbnail());
        media.setExtension(attachment.getExtension());
        Long audioTimes = attachment.getAudioTimes();
        // Audio and video durations are copied only when present, so the Media keeps its own
        // defaults otherwise.
        if (audioTimes != null) {
            media.setAudioTimes(audioTimes);
        }
        Long videoTimes = attachment.getVideoTimes();
        if (videoTimes != null) {
            media.setVideoTimes(videoTimes);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies arriving after the fragment is detached are ignored, so no view or activity
        // access happens then.
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                // 1034 is the message query from loadData; on success the message is read back
                // from the group's local messages table rather than from the reply.
                case 1034:
                    dismissProgress();
                    MessageListResp mDate = (MessageListResp) response.getData();
                    if (mDate != null && mDate.getCode() == 1) {
                        ContentQueries.BaseRecord contract = ContentQueries.BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupNumber), messageId, getUserId2());
                        if (contract != null) {
                            showContract(contract);
                        }
                    }
                    break;
                // 3861 is the contract summary request from loadData; failures leave the cached
                // summary on screen.
                case 3861:
                    SummaryResp summaryResp = (SummaryResp) response.getData();
                    if (summaryResp != null && summaryResp.getCode() == 1) {
                        showSummary(summaryResp);
                    }
                    break;
                // 3847 comes from the client lookup in onClick when the client is not stored
                // locally; the first returned group opens the client screen, an empty list does
                // nothing, and a failed code shows the response error.
                case 3847:
                    dismissProgress();
                    GroupClientsResp resp = (GroupClientsResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        List<GroupInfo> dataList = resp.getGroups();
                        if (dataList != null && !dataList.isEmpty()) {
                            GroupInfo groupInfo = dataList.get(0);
                            startActivity(NormalActivity.createCrmClientIntent(getActivity(), String.valueOf(groupInfo.getId()), groupInfo.getGroupId(), groupInfo.getName(), groupNumber));
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadData runs here, after the view fields are bound in onViewCreated, because
        // showSummary and showContract write into them.
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            switch (requestCode) {
                // Code 2 is used by both edit screens started from onClick; the result code is
                // ignored, so any return reloads the data.
                case 2: {
                    loadData();
                    break;
                }

                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.crm_contract_to_item) {
            // The recipient screen opens only when the group is found locally by groupNumber.
            ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
            if (info != null) {
                startActivity(NormalActivity.buildSubmitIntent(getActivity(), messageId, "to", false, groupNumber, info.getGId(), info.getName(),
                        info.getType(), getString(R.string.crm_contract_to)));
            }

        } else if (id == R.id.crm_contract_client_item) {
            // A locally known client opens directly; otherwise a network lookup runs and
            // handleResponse opens the screen on reply 3847. An empty id, before any contract is
            // shown, does nothing.
            if (!StringUtils.isEmpty(clientId)) {
                ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.exists(getActivity(), ProviderUris.Group2.uri, clientId, getUserId2());
                if (info != null) {
                    startActivity(NormalActivity.createCrmClientIntent(getActivity(), clientId, info.getNumber(), info.getName(), groupNumber));
                } else {
                    showProgress(R.string.loading_data, false);
                    initHandler();
                    new CRMManager(getActivity().getApplication()).getClientInfo(clientId, getUserId2(), 0L, new WeakRefResponseListener(this));
                }
            }
        } else if (id == R.id.crm_referral_client_item) {
            // Same flow as the client row, using the referral id; its reply is also handled as
            // 3847.
            if (!StringUtils.isEmpty(referralId)) {
                ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.exists(getActivity(), ProviderUris.Group2.uri, referralId, getUserId2());
                if (info != null) {
                    startActivity(NormalActivity.createCrmClientIntent(getActivity(), referralId, info.getNumber(), info.getName(), groupNumber));
                } else {
                    showProgress(R.string.loading_data, false);
                    initHandler();
                    new CRMManager(getActivity().getApplication()).getClientInfo(referralId, getUserId2(), 0L, new WeakRefResponseListener(this));
                }
            }
        } else if (id == R.id.channel_item) {
            // Uses the group fields from loadData and channelId from showContract, which may still
            // be null before either has run.
            startActivity(NormalActivity.createCrmChannelIntent(getActivity(), categoryId, groupNumber, categoryType, groupName, channelId));
        } else if (id == R.id.crm_contract_project_item) {
            // The project id is sent both as a creation argument and as the "from_view_id" extra.
            Intent intent = NormalActivity.createCrmProjectIntent(getActivity(), groupNumber, projectId);
            intent.putExtra("from_view_id", projectId);
            startActivity(intent);
        } else if (id == R.id.title_right_btn) {
            // Status "4" opens the approval edit screen by message id; the other editable statuses
            // open the modify screen with the raw JSON as well.
            if ("4".equals(contractMessage.getStatus())) {
                Intent intent = EditApproveContractFragment.createIntent(getActivity(), groupNumber, categoryId, groupName, categoryType, messageId);
                startActivityForResult(intent, 2);
            } else {
                Intent intent = NormalActivity.createFragmentIntent(getActivity(), categoryId, groupNumber, categoryType, groupName, ModifyContractFragment.class);
                intent.putExtra("msg_id", messageId);
                intent.putExtra("msgJson_text", contractMessage.getMJson());
                startActivityForResult(intent, 2);
            }
        } else if (id == R.id.item) {
            // Only views tagged with type 1 by addSummaryItem are handled; other R.id.item views
            // are ignored.
            Integer type = (Integer) v.getTag(R.id.tag_item_view_type);
            if (type != null) {
                switch (type) {
                    case 1: {
                        SummaryResp.Summary summary = (SummaryResp.Summary) v.getTag();
                        if (summary != null) {
                            Long msgId = summary.getMsgId();
                            ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
                            if (info != null) {
                                // A summary with a message id opens a search of type 7 for that
                                // id; otherwise type 11 searches by this message as parent and the
                                // summary's type.
                                if (msgId != null) {
                                    SearchMessageFragment.SearchOptions opt = new SearchMessageFragment.SearchOptions(info.getGId(), groupNumber, info.getType(), info.getName());
                                    opt.setSearchType(7);
                                    opt.setMsgId(String.valueOf(msgId));
                                    opt.setTitle(summary.getName());
                                    startActivity(SearchMessage.createIntentWithOptions(getActivity(), opt));
                                } else {
                                    SearchMessageFragment.SearchOptions opt = new SearchMessageFragment.SearchOptions(info.getGId(), groupNumber, info.getType(), info.getName());
                                    opt.setSearchType(11);
                                    opt.setParentId(messageId);
                                    opt.setMsgType(summary.getType());
                                    opt.setTitle(summary.getName());
                                    startActivity(SearchMessage.createIntentWithOptions(getActivity(), opt));
                                }
                            }
                        }
                        break;
                    }

                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // getArguments must be non-null here, since its values are read without a check.
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
        messageId = arguments.getString("msg_id");
        // Without a message id nothing can be loaded, so the fragment closes itself.
        if (StringUtils.isEmpty(messageId)) {
            closeSelf();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.crm_contract_detail_title);
        // Back and every clickable row route to this fragment's onClick, which dispatches by view
        // id.
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        view.findViewById(R.id.crm_contract_client_item).setOnClickListener(this);
        clientView = (TextView) view.findViewById(R.id.crm_contract_client);

        channelItem = view.findViewById(R.id.channel_item);
        referralItem = view.findViewById(R.id.crm_referral_client_item);
        referralItem.setOnClickListener(this);
        channelItem.setOnClickListener(this);
        channelView = (TextView) view.findViewById(R.id.crm_contract_channel);
        toView = (TextView) view.findViewById(R.id.crm_contract_to);
        signDateView = (TextView) view.findViewById(R.id.crm_contract_sign_date);
        overDateView = (TextView) view.findViewById(R.id.crm_contract_over_date);
        productList = (LinearLayout) view.findViewById(R.id.product_list);
        typeNameView = (TextView) view.findViewById(R.id.crm_contract_type_name);
        nameView = (TextView) view.findViewById(R.id.crm_contract_name);
        view.findViewById(R.id.crm_contract_project_item).setOnClickListener(this);
        projectView = (TextView) view.findViewById(R.id.crm_contract_project);
        referralNameView = (TextView) view.findViewById(R.id.crm_referral_client_name);

        confirmView = (TextView) view.findViewById(R.id.crm_contract_confirm);

        // The plan-date row gets no click listener, so it is display-only.
        planDateView = UIAction.initValueItem(view, R.id.crm_contract_plan_date_item, R.string.crm_contract_plan, (View.OnClickListener) null);
        // Both fee rows share a key/value/unit layout: the key and unit labels are set here, and
        // only the value view is kept for setAmountText.
        View startFeeItem = view.findViewById(R.id.crm_start_fee);
        ((TextView) startFeeItem.findViewById(R.id.key)).setText(R.string.crm_contract_start_fee);
        startFeeView = (TextView) startFeeItem.findViewById(R.id.value);
        ((TextView)startFeeItem.findViewById(R.id.unit)).setText(R.string.unit_money);

        View yearFeeItem = view.findViewById(R.id.crm_year_fee);
        ((TextView) yearFeeItem.findViewById(R.id.key)).setText(R.string.crm_contract_year_fee);
        yearFeeView = (TextView) yearFeeItem.findViewById(R.id.value);
        ((TextView)yearFeeItem.findViewById(R.id.unit)).setText(R.string.unit_money);
        summaryList = (LinearLayout) view.findViewById(R.id.summary_item);
        relativeItem = view.findViewById(R.id.crm_contract_relative);
        relativeContractView = UIAction.initOptionalItemNoListener(view, R.id.crm_contract_relative, R.string.crm_contract_relative, true);
        paymentList = (LinearLayout) view.findViewById(R.id.payment_list);
        remarkView = (TextView) view.findViewById(R.id.remark);
        imageGrid = (NineGridLayout) view.findViewById(R.id.images);

        // Tapping an image opens the image viewer at that position, with saving enabled.
        imageGrid.setItemClickListener(new NineGridLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ArrayList<ViewImage> images) {
                Intent intent = ViewImages.createImageListIntent(getActivity(),
                        images, position);
                ViewImages.putSaveEnabled(intent, true);
                startActivity(intent);
            }
        });
    }

}
