/*
 * Builds the approval section of a message card: a vertical list of text rows that say who must
 * act next, tappable action rows for the current user, and system reply rows. Two entry points do
 * the building, setApprovalData and bindApprovalContent. Each one clears the layout, stores
 * approvalId, typeCode and callback in fields, and then picks rows from the message's approval
 * steps, its replies, the message status and the type code. Each action row carries an integer
 * view id. onClick reads that id and either calls an ApprovalCallback method directly or opens an
 * OptionsDialog, whose choice comes back through onItemSelected. The steps, user ids and message
 * found while binding are kept in fields for those later taps, so a bind must come before any tap.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.model.Message2.Approval;
import cn.soldalix.groups.logic.model.Message2.Reply2;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import java.util.ArrayList;
import java.util.List;
import io.reactivex.Observable;

/**
 * 审批view
 */
public class ApprovalView extends LinearLayout implements View.OnClickListener, OptionsDialog.OnItemSelectListener {

    /**
     * Kept from the constructor and used for inflating rows and looking up strings, colors and
     * dimensions during binding.
     */
    private Context context;
    /**
     * Color for the part of a reply before its first full-width colon. setApprovalData starts it
     * at link_text and replaces it with the user's link color when UserInfo is available.
     * addReplyItems only replaces it when UserInfo is non-null; otherwise it keeps whatever value
     * it held before, which is 0 if nothing has set it yet.
     */
    private int highlightColor;

    /**
     * Receiver of every decision the user makes on the card. Each method gets the approvalId and
     * typeCode stored by the most recent bind, not values read from the tapped row.
     */
    public interface ApprovalCallback {

        /**
         * 同意操作的回调
         *
         * @param approvalId 信息id
         * @param typeCode   信息的code
         */
        void onApprove(String approvalId, String typeCode);

        /**
         * 拒绝操作
         *
         * @param approvalId 信息id
         * @param typeCode   信息的code
         */
        void onReject(String approvalId, String typeCode);

        /**
         * 选择下一个执行人
         *
         * @param approvalId 信息id
         * @param typeCode   信息的code
         * @param userIds    已选的用户id
         */
        void onSelectNextUsers(String approvalId, String typeCode, ArrayList<String> userIds);

        /**
         * 调解拒绝
         *
         * @param approvalId 信息id
         * @param typeCode   信息的code
         */
        void onMediationReject(String approvalId, String typeCode, Message2.Approval approverStep);

        /**
         * 调解同意
         *
         * @param approvalId 信息id
         * @param typeCode   信息的code
         */
        void onMediationAgree(String approvalId, String typeCode, Message2.Approval approverStep);

        /**
         * 正常完成
         *
         * @param approvalId   信息id
         * @param typeCode     信息的code
         * @param approvalBean approvalBean
         */
        void onComplete(String approvalId, String typeCode, Message2 approvalBean);

        /**
         * 按审批项类型和状态提交
         *
         * @param approvalId 信息id
         * @param typeCode   信息的code
         * @param fromType   审批项类型
         * @param toType     状态
         */
        void onAssign(String approvalId, String typeCode, String fromType, String toType);

        /**
         * 工作评价等详情操作
         *
         * @param approvalId 信息id
         * @param typeCode   信息的code
         */
        void onDetailAction(String approvalId, String typeCode, Object detail);
    }

    /**
     * Used only by the "1111" path of setApprovalData. There the callback argument is cast to this
     * type when the revise row is shown, so the caller must pass an implementation of it in that
     * case, or the cast throws.
     */
    public interface ReviseCallback extends ApprovalCallback {
        /**
         * 修订(支出审批)
         *
         * @param view         回调view
         * @param approvalView approvalView
         */
        void onReviseClick(View view, ApprovalView approvalView);
    }

    /**
     * Reached only through action rows with id 11. onClick checks the callback with instanceof
     * before casting, so a plain ApprovalCallback ignores those taps. Before the call,
     * selectedUserIds is stored as a tag on this view under R.id.custom_id, so the receiver can
     * read it from the view it is given.
     */
    public interface ApprovalCustomCallback extends ApprovalCallback {
        /**
         * 自定义回调
         *
         * @param view       approvalView
         * @param approvalId 信息id
         * @param typeCode   信息的code
         */
        void onCustomAction(ApprovalView view, String approvalId, String typeCode);
    }

    /**
     * Set by both binders. Most click paths check it for null before use, and the dialogs route
     * their choices back to it as well.
     */
    private ApprovalCallback callback;

    /**
     * Message id of the bound approval. It is passed to every callback method and also set as the
     * tag of each action row.
     */
    private String approvalId;
    private String typeCode;
    private String statusKey;
    /**
     * JSON key in the message's msgJson whose string value, when present, is shown as the
     * waiting-step row by addJsonStepItem and addRecordItem.
     */
    private String waitApproveKey;// 待审批的步骤

    /**
     * Person ids handed to onSelectNextUsers and to custom actions. setApprovalData fills it with
     * the ids of "to" steps not in status "4", without duplicates and in step order.
     * addUnifiedItem clears it and then adds the personId of every step, duplicates and nulls
     * included.
     */
    private ArrayList<String> selectedUserIds;

    /**
     * Step that belongs to the current user. setApprovalData resets it to null and sets it while
     * scanning the steps; a non-null value makes that method add an action row and pushes the
     * first reply row down with a top margin. bindApprovalContent never assigns it, so in that
     * path it keeps the value from the last setApprovalData call, and addReplyItems reads that
     * value.
     */
    private Approval approverStep; // 当前审批所处在步骤
    /**
     * Dialogs are created lazily on first use and then reused. completeMenu and confirmMenu are
     * set back to null after their OK item is chosen, so the next tap builds them again.
     */
    private OptionsDialog approveMenu;
    private OptionsDialog completeMenu;
    private OptionsDialog confirmMenu;
    private OptionsDialog visitorMenu; // 同意, 拒绝
    private OptionsDialog mediationMenu; // 同意 不同意
    /**
     * Pools of rows that can be reused. Each place that needs a row pops index 0 when its pool is
     * non-empty, and inflates a new row when the pool is null or empty.
     */
    private ArrayList<View> replyViews;
    private ArrayList<View> recycledViews;

    /**
     * Set only when the revise row is shown. The onClick case for id 6 checks it for null, because
     * taps on other rows never set it.
     */
    private ReviseCallback reviseCallback;
    /**
     * Read only by the "1111" path of setApprovalData, so setIsShowRevise must be called before
     * that bind to take effect.
     */
    private boolean showRevise;// 是否显示修订

    /**
     * 当前用户 ID
     */
    private String userId;
    /**
     * Set by addHandleItem to the current user's first pending step, or to null. It is passed
     * unchanged to onMediationAgree and onMediationReject.
     */
    private Approval matchedStep;
    /**
     * Whole message passed to onComplete and onDetailAction. Only setApprovalData assigns it;
     * bindApprovalContent leaves the previous value in place.
     */
    private Message2 detail;

    /**
     * Both constructors set the same fields and the vertical orientation, so rows stack top to
     * bottom whether the view comes from XML or from code.
     */
    public ApprovalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        statusKey = "status";
        waitApproveKey = "waitApprove";
        this.setOrientation(VERTICAL);

    }

    public ApprovalView(Context context) {
        super(context);
        this.context = context;
        statusKey = "status";
        waitApproveKey = "waitApprove";
        this.setOrientation(VERTICAL);
    }

    /**
     * Rebuilds the section from a message. Type "1111" first gets a revise row or plain reply
     * rows, and either of these returns early. Otherwise, a message with no steps and no replies
     * hides the view. A message with steps builds a "who acts next" row and at most one action row
     * for status "1" or "3", a delivery row for status "8" with "1104" or "1105", or an executor
     * row for status "4" (or type "1235"). Reply rows are added last in every non-hidden case.
     */
    @SuppressLint("StringFormatMatches")
    public void setApprovalData(Message2 data, String typeCode, String userId, ApprovalCallback callback, String status) {
        final List<Approval> approvalItems = data.getApproval();
        final ArrayList<Reply2> replys = data.getSysReplys();
        detail = data;
        final String approvalId = data.getMsgId();
        this.userId = userId;
        // Rows from any previous bind are dropped first, so calling this again for a recycled view
        // does not stack old rows.
        removeAllViews();
        // The cast requires the view to already have LinearLayout.LayoutParams, that is, to sit in
        // a LinearLayout parent, before this is called; otherwise getLayoutParams or the field
        // write throws. The top margin is reset to 0 on each bind.
        LinearLayout.LayoutParams lp = (LayoutParams) this.getLayoutParams();
        lp.topMargin = 0;
        this.setLayoutParams(lp);

        // The "1111" status is not read from data but from a Message2 stored as this view's tag,
        // whose msgJson is parsed as a DataRecord. If there is no tag, or the JSON yields nothing,
        // s stays null and the revise row is not chosen.
        if ("1111".equals(typeCode)) {
            Message2 message2 = (Message2) getTag();
            String s = null;
            if (message2 != null) {
                String msgJson = message2.getMsgJson();
                DataRecord dataRecord = GsonUtil.getGson().fromJson(msgJson, DataRecord.class);
                if (dataRecord != null) {
                    s = dataRecord.getStatus();
                }
            }

            this.setVisibility(VISIBLE);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.approval_item_list, this, false);
            TextView textView = (TextView) itemView.findViewById(R.id.key);
            // The revise row needs three things: showRevise true, the parsed record status "3" and
            // the tagged message's own status "3". It gets view id 6, which onClick routes to
            // onReviseClick, and it is the only row shown.
            if (showRevise && "3".equals(s) && message2.getStatus().equals("3")) {
                reviseCallback = (ReviseCallback) callback;
                textView.setText(getContext().getString(R.string.publish_expenditure_revise));
                final int defColor = getResources().getColor(R.color.link_text);
                final UserInfo userInfo = UserInfo.getInstance();
                textView.setTextColor(userInfo != null ? userInfo.getLinkTextColor(getContext()) : defColor);
                itemView.setId(6);
                itemView.setOnClickListener(this);
                addView(itemView);
                return;
            } else if (replys != null && !replys.isEmpty()) {
                for (Reply2 reply : replys) {
                    itemView = LayoutInflater.from(getContext()).inflate(R.layout.approval_item_list, this, false);
                    textView = (TextView) itemView.findViewById(R.id.key);
                    textView.setText(StringUtils.nullToEmpty(reply.getContent()));
                    textView.setTextColor(context.getResources().getColor(
                            R.color.first_text_color));
                    addView(itemView);
                }
                return;
            }
        }

        // With neither steps nor replies, the view is hidden and none of the stored fields are
        // updated, so they still describe the previous message.
        if ((approvalItems == null || approvalItems.isEmpty()) && (replys == null || replys.isEmpty())) {
            this.setVisibility(GONE);
        } else {
            // State from the previous bind is reset before scanning, so a stale approverStep
            // cannot produce an action row for this message.
            approverStep = null;
            selectedUserIds = new ArrayList<String>();
            this.callback = callback;
            this.approvalId = approvalId;
            this.typeCode = typeCode;
            this.setVisibility(VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView;
            TextView textView;

            // Status "1" or "3" lists pending approvers. The loop joins the names of "to" steps
            // and "executor" steps separately, each name followed by a full-width comma.
            if ("1".equals(status) || "3".equals(status)) {

                if (approvalItems != null && !approvalItems.isEmpty()) {
                    StringBuilder nextStepStringBuilder = new StringBuilder();
                    StringBuilder excuteStepStringBuilder = new StringBuilder();
                    for (Approval step : approvalItems) {
                        String approver = step.getPersonId();
                        String approverName = step.getPersonName();

                        // Steps in status "4" are skipped entirely; they add no name, no id, and
                        // cannot become approverStep.
                        if ("4".equals(step.getStatus())) {
                            continue;
                        }

                        String type = step.getType();
                        // "to" steps are de-duplicated by person id. For example, steps
                        // to(id1,"A"), to(id1,"A"), to(id2,"B") and executor(id3,"C") give
                        // selectedUserIds [id1,id2], next names "A，B" and executor names "C". A
                        // repeated id is neither named nor matched again.
                        if ("to".equals(type)) {
                            if (!selectedUserIds.contains(approver)) {
                                selectedUserIds.add(approver);

                                if (!StringUtils.isEmpty(approverName)) {
                                    nextStepStringBuilder.append(approverName);
                                    nextStepStringBuilder.append("，");
                                }

                                if (StringUtils.nullSafeEquals(approver, userId)) {
                                    this.approverStep = step;
                                }
                            }
                        } else if ("executor".equals(type)) {
                            if (!StringUtils.isEmpty(approverName)) {
                                excuteStepStringBuilder.append(approverName);
                                excuteStepStringBuilder.append("，");
                            }

                            // An executor step becomes approverStep only for type "106501"; for
                            // other types, being an executor does not give the user an action row
                            // here.
                            if (StringUtils.nullSafeEquals(approver, userId) && "106501".equals(typeCode)) {
                                this.approverStep = step;
                            }
                        }
                    }

                    // Each name was appended with a trailing full-width comma, so the last
                    // character is removed. For example, "A，B，" becomes "A，B".
                    if (nextStepStringBuilder.length() > 0) {
                        nextStepStringBuilder.deleteCharAt(nextStepStringBuilder.length() - 1);
                    }

                    if (excuteStepStringBuilder.length() > 0) {
                        excuteStepStringBuilder.deleteCharAt(excuteStepStringBuilder.length() - 1);
                    }

                    // A fresh row gets a top margin and a wrap-content height; a row popped from
                    // the pool keeps its earlier layout.
                    if (this.recycledViews == null || this.recycledViews.isEmpty()) {
                        itemView = inflater.inflate(R.layout.approval_item_list, this, false);
                        LinearLayout.LayoutParams layoutParams = (LayoutParams) itemView.getLayoutParams();
                        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.praise_drawable_left);
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        itemView.setMinimumHeight(0);
                    } else {
                        itemView = recycledViews.remove(0);
                    }
                    textView = (TextView) itemView.findViewById(R.id.key);
                    // The text depends on the type code and on which name lists are non-empty.
                    // Some formats also take the sender's name, and the executor-only formats use
                    // only the executor list.
                    if ("1001".equals(typeCode) || "1235".equals(typeCode)
                            || "1104".equals(typeCode) || "1105".equals(typeCode)
                            || "1109".equals(typeCode) || "1050".equals(typeCode)) {
                        if (excuteStepStringBuilder.length() > 0) {
                            if (nextStepStringBuilder.length() > 0) {
                                if ("1104".equals(typeCode) || "1105".equals(typeCode)) {
                                    textView.setText(context.getString(R.string.consigner_content_executor_fmt, nextStepStringBuilder.toString(),
                                            excuteStepStringBuilder.toString(), data.getFromUserName()));
                                } else if ("1235".equals(typeCode)) {
                                    textView.setText(context.getString(R.string.put_on_record_content_executor_fmt, nextStepStringBuilder.toString(),
                                            excuteStepStringBuilder.toString()));
                                } else if ("106501".equals(typeCode)) {
                                    textView.setText(context.getString(R.string.contract_content_executor_fmt,
                                            nextStepStringBuilder.toString(), excuteStepStringBuilder.toString()));
                                } else if ("1109".equals(typeCode)) {
                                    textView.setText(context.getString(R.string.crm_contract_confirm_wait_audit,
                                            excuteStepStringBuilder.toString()));
                                } else {
                                    textView.setText(context.getString(R.string.approval_content_executor_fmt, nextStepStringBuilder.toString(),
                                            excuteStepStringBuilder.toString()));
                                }
                            } else {
                                if ("1104".equals(typeCode) || "1105".equals(typeCode)) {
                                    textView.setText(context.getString(R.string.consigner_executor_fmt,
                                            excuteStepStringBuilder.toString(), data.getFromUserName()));
                                } else if ("106501".equals(typeCode)) {
                                    textView.setText(context.getString(R.string.crm_contract_confirm_wait_audit,
                                            excuteStepStringBuilder.toString()));
                                } else if ("1235".equals(typeCode)) {// 执行人
                                    textView.setText(context.getString(R.string.put_on_record_executor_fmt,
                                            excuteStepStringBuilder.toString()));
                                } else {
                                    textView.setText(context.getString(R.string.approval_executor_fmt,
                                            excuteStepStringBuilder.toString()));
                                }
                            }
                        } else {
                            textView.setText(context.getString(R.string.approval_content_fmt,
                                    nextStepStringBuilder.toString()));
                        }
                    } else if ("1102".equals(typeCode)) { //发票审批
                        textView.setText(context.getString(R.string.invoice_process_result_fmt, nextStepStringBuilder.toString()));
                    } else if ("1142".equals(typeCode)) { // 访客
                        // This type adds an action row with id 5, which opens the visitor menu,
                        // instead of setting text on itemView. The check below then keeps itemView
                        // out of the layout.
                        addActionButton(inflater, 5, context.getString(R.string.visitor_handler));
                    } else {
                        textView.setText(context.getString(R.string.work_content_fmt, nextStepStringBuilder.toString()));
                    }

                    textView.setTextColor(context.getResources().getColor(
                            R.color.first_text_color));
                    // The descriptive row is added only when at least one "to" name was collected.
                    // So text built from executor names alone, for example for "1001" with only
                    // executor steps, is set but not shown.
                    if (nextStepStringBuilder.length() > 0 && !"1142".equals(typeCode))
                        this.addView(itemView);

                    // One action row is added when the current user owns a step. Most types use id
                    // 0, the approve path in onClick; "1203" uses id 7, the detail action.
                    if (approverStep != null) {
                        if ("1001".equals(typeCode) || "1235".equals(typeCode)
                                || "1104".equals(typeCode) || "1050".equals(typeCode)
                                || "1105".equals(typeCode)) {
                            addActionButton(inflater, 0, context.getString(R.string.approval_start_agree));
                        } else if ("1081".equals(typeCode)) {
                            addActionButton(inflater, 0, context
                                    .getString(R.string.crm_back_pay_confirm));
                        } else if ("1102".equals(typeCode)) { //发票审批
                            addActionButton(inflater, 0, context
                                    .getString(R.string.invoice_process_result));
                        } else if ("106501".equals(typeCode)) {
                            addActionButton(inflater, 0, context
                                    .getString(R.string.crm_contract_confirm_audit));
                        } else if ("1142".equals(typeCode)) { // 访客
                            // For these types an id 0 row is still added with its listener, but it
                            // is hidden, so it takes no space and cannot be tapped.
                            itemView = addActionButton(inflater, 0, "");
                            itemView.setVisibility(View.GONE);
                        } else if ("1109".equals(typeCode)) {
                            itemView = addActionButton(inflater, 0, context.getString(R.string.work_completed));
                            itemView.setVisibility(View.GONE);

                        } else if ("1203".equals(typeCode)) {
                            addActionButton(inflater, 7, context.getString(R.string.work_evaluation));
                        } else {
                            addActionButton(inflater, 0, context.getString(R.string.work_completed));
                        }
                    }
                }
            } else if ("8".equals(status) && ("1105".equals(typeCode) || "1104".equals(typeCode))) {

                if (this.recycledViews == null || this.recycledViews.isEmpty()) {
                    itemView = inflater.inflate(R.layout.approval_item_list, this, false);
                    LinearLayout.LayoutParams layoutParams = (LayoutParams) itemView.getLayoutParams();
                    layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.praise_drawable_left);
                    itemView.setMinimumHeight(0);
                    UIAction.setBackgroundKeepPadding(itemView, R.drawable.bg_pref_item_divider_none_compat_vs);
                } else {
                    itemView = recycledViews.remove(0);
                }

                String deliveryPerson = "";
                String deliveryPersonID = "";
                for (Approval approval : approvalItems) {
                    if ("creator".equals(approval.getType())) {
                        deliveryPerson = approval.getPersonName();
                        deliveryPersonID = approval.getPersonId();
                    }
                }
                textView = (TextView) itemView.findViewById(R.id.key);
                textView.setText(context.getString(R.string.delivery_confirm_fmt, deliveryPerson));

                // userId must be non-null here, because equals is called on it.
                if (userId.equals(deliveryPersonID)) {
                    addActionButton(inflater, 8, context.getString(R.string.confirm_deliver_title));
                }
            } else if ("4".equals(status) || "1235".equals(typeCode)
                    || ("106501".equals(typeCode) && "1050".equals(typeCode))) {
                if (approvalItems != null && !approvalItems.isEmpty()) {
                    Approval thisApprover = null;
                    StringBuilder executorStringBuilder = new StringBuilder();

                    for (Approval approval : approvalItems) {
                        String personID = approval.getPersonId();
                        String userName = approval.getPersonName();
                        String type = approval.getType();

                        if ("4".equals(approval.getStatus())) {
                            continue;
                        }

                        if ("executor".equals(type)) {
                            executorStringBuilder.append(userName);
                            executorStringBuilder.append("，");

                            if (StringUtils.isSameIgnoreCase(personID, this.userId)) {
                                thisApprover = approval;
                            }
                        }
                    }

                    // The executor row is built only when at least one executor name was
                    // collected, and the trailing full-width comma is removed first.
                    if (executorStringBuilder.length() > 0) {
                        executorStringBuilder.deleteCharAt(executorStringBuilder.length() - 1);

                        if (this.recycledViews == null || this.recycledViews.isEmpty()) {
                            itemView = inflater.inflate(R.layout.approval_item_list, this, false);
                            itemView.setMinimumHeight(0);
                            UIAction.setBackgroundKeepPadding(itemView, R.drawable.bg_pref_item_divider_none_compat_vs);
                        } else {
                            itemView = recycledViews.remove(0);
                        }

                        textView = (TextView) itemView.findViewById(R.id.key);
                        if ("1104".equals(typeCode) || "1105".equals(typeCode)) {
                            textView.setText(context.getString(R.string.consigner_executor_fmt,
                                    executorStringBuilder.toString(), data.getFromUserName()));
                        } else if ("1235".equals(typeCode)) {
                            textView.setText(context.getString(R.string.record_executor_fmt, executorStringBuilder.toString()));
                        } else if (executorStringBuilder.length() > 0) {
                            textView.setText(context.getString(R.string.approval_executor_fmt, executorStringBuilder.toString()));
                        }
                        if (executorStringBuilder.length() > 0) {
                            textView.setTextColor(context.getResources().getColor(
                                    R.color.first_text_color));
                            addView(itemView);
                        }
                    }

                    // The current executor gets a completion row, except for "1065" and "1081". Id
                    // 4 goes to onComplete or to the complete menu, and id 0 goes to the approve
                    // path.
                    if (thisApprover != null && !"1065".equals(typeCode) && !"1081".equals(typeCode)) {
                        if ("1001".equals(typeCode)) {
                            addActionButton(inflater, 4, context
                                    .getString(R.string.approval_executor_completed));
                        } else if ("1235".equals(typeCode)) {
                            addActionButton(inflater, 4, context
                                    .getString(R.string.put_on_record_tittle));
                        } else if ("1104".equals(typeCode) || "1105".equals(typeCode)) {
                            addActionButton(inflater, 4, context.getString(R.string.consigner_completed));
                        } else if ("1142".equals(typeCode) || "1050".equals(typeCode)) {
                            itemView = addActionButton(inflater, 0, "");
                            itemView.setVisibility(View.GONE);
                        } else {
                            addActionButton(inflater, 0, context.getString(R.string.work_completed));
                        }
                    }
                }
            }

            // Reply rows come after all step rows. The text color is resolved once per bind,
            // before the loop.
            if (replys != null && !replys.isEmpty()) {
                removeReplyViews();
                highlightColor = context.getResources().getColor(R.color.link_text);
                final UserInfo userInfo = UserInfo.getInstance();
                if (userInfo != null) {
                    highlightColor = userInfo.getLinkTextColor(getContext());
                }
                // For "1109", only the last reply is shown, without the colon highlight; the list
                // is known to be non-empty at this point.
                if ("1109".equals(typeCode)) {
                    Reply2 reply = replys.get(replys.size() - 1);
                    View v = inflater.inflate(R.layout.reply_list_text_item, this, false);
                    ((TextView) v).setText(StringUtils.nullToEmpty(reply.getContent()));
                    this.addView(v);
                } else {
                    // Replies with empty content are skipped, and count only advances for rows
                    // actually added. So the top margin goes to the first visible reply, and only
                    // when an action row exists above it.
                    int count = 0;
                    for (Reply2 reply : replys) {
                        if (StringUtils.isEmpty(reply.getContent())) {
                            continue;
                        }
                        if (replyViews == null || replyViews.isEmpty()) {
                            itemView = inflater.inflate(R.layout.reply_list_text_item, this, false);
                        } else {
                            itemView = replyViews.remove(0);
                        }
                        if (count == 0) {
                            if (approverStep != null) {
                                MarginLayoutParams p = (MarginLayoutParams) itemView.getLayoutParams();
                                p.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.card_margin_top);
                                itemView.setLayoutParams(p);
                            }
                        }
                        this.addView(itemView);
                        count++;
                        textView = (TextView) itemView;
                        String text = reply.getContent();
                        // The text before the first full-width colon is colored. For example, in
                        // "Manager：OK" the colon is at index 7, so characters 0 to 6 are
                        // highlighted. EXCLUSIVE_INCLUSIVE means text inserted at the span's end
                        // would also take the color.
                        if (!StringUtils.isEmpty(text) && text.contains("：")) {
                            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                            int index = text.indexOf("：");
                            ForegroundColorSpan fcs = new ForegroundColorSpan(highlightColor);
                            ssb.setSpan(fcs, 0, index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                            textView.setText(ssb);
                        } else {
                            textView.setText(StringUtils.nullToEmpty(reply.getContent()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one tappable row and returns it so the caller can hide it. The view id becomes the
     * action code that onClick switches on, the tag is the current approvalId, and this view is
     * the listener. A freshly inflated row gets a top margin; a pooled row keeps its own.
     */
    protected View addActionButton(LayoutInflater inflater, int id, String keyName) {
        final View view;
        if (recycledViews == null || recycledViews.isEmpty()) {
            view = inflater.inflate(R.layout.approval_item_list, this, false);
            LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) view.getLayoutParams());
            lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.praise_drawable_left);
        } else {
            view = recycledViews.remove(0);
        }

        TextView tv = (TextView) view.findViewById(R.id.key);
        tv.setText(keyName);

        view.setId(id);
        view.setTag(approvalId);
        view.setOnClickListener(this);
        this.addView(view);

        return view;
    }

    /**
     * 移除回复的view
     */
    public void removeReplyViews() {
        if (replyViews != null && !replyViews.isEmpty()) {
            for (View view : replyViews) {
                removeView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 0: { // 同意
                if (callback != null) {
                    if (!"1001".equals(typeCode)
                            && !"1235".equals(typeCode)
                            && !"1104".equals(typeCode)
                            && !"1050".equals(typeCode)
                            && !"106501".equals(typeCode)
                            && !"121201".equals(typeCode)
                            && !"1105".equals(typeCode)
                            && !"1236".equals(typeCode)
                            && !"1266".equals(typeCode)) {
                        if ("1234".equals(typeCode)) {
                            showMediationMenu();
                        } else {
                            callback.onApprove(approvalId, typeCode);
                        }
                    } else { // 由用户选择下一步
                        showApproveMenu();
                    }
                }
                break;
            }

            case 6: { // 修订
                if (reviseCallback != null)
                    reviseCallback.onReviseClick(v, this);
                break;
            }

            case 1: { // 拒绝
                if (callback != null) {
                    callback.onReject(approvalId, typeCode);
                }
                break;
            }

            case 2: { // 选择下一步执行人
                if (callback != null) {
                    callback.onSelectNextUsers(approvalId, typeCode, selectedUserIds);
                }
                break;
            }

            // These type codes complete at once and pass the stored message; every other code
            // first asks for confirmation through completeMenu.
            case 4: { // 完成操作
                if ("1104".equals(typeCode) || "1105".equals(typeCode)
                        || "1287".equals(typeCode) || "128901".equals(typeCode)
                        || "1203".equals(typeCode)) {
                    callback.onComplete(approvalId, typeCode, detail);
                } else {
                    showCompleteMenu();
                }

                break;
            }

            // The visitor row opens a menu with agree and refuse. Both choices return through
            // onItemSelected to onApprove or onReject.
            case 5: { // 访问者审批
                showVisitorMenu();
                break;
            }
            case 7: { // 工作评价
                if (callback != null) {
                    callback.onDetailAction(approvalId, typeCode, detail);
                }
                break;
            }

            case 8: { // 确认交付
                showConfirmMenu();
                break;
            }

            // Ids 9 and 10 come from the exchange flow. Id 9 is the enroll person's row in status
            // "8" and sends ("enroll","12"); id 10 is the redirect person's row in status "4" and
            // sends ("redirect","8").
            case 9: {
                if (callback != null) {
                    callback.onAssign(approvalId, typeCode, "enroll", "12");
                }
                break;
            }

            case 10: { // 重定向
                if (callback != null) {
                    callback.onAssign(approvalId, typeCode, "redirect", "8");
                }
                break;
            }

            // The selected ids are stored on this view before the custom callback runs, so the
            // receiver can read them with getTag(R.id.custom_id).
            case 11: { // 自定义操作
                if (callback instanceof ApprovalCustomCallback) {
                    setTag(R.id.custom_id, selectedUserIds);
                    ((ApprovalCustomCallback) callback).onCustomAction(this, approvalId, typeCode);
                }

                break;
            }
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == approveMenu) {
            if (callback != null) {
                switch (item.getId()) {
                    case 0: { // 同意
                        callback.onApprove(approvalId, typeCode);
                        break;
                    }

                    case 1: { // 拒绝
                        callback.onReject(approvalId, typeCode);
                        break;
                    }

                    case 2: { // 下一步
                        callback.onSelectNextUsers(approvalId, typeCode, selectedUserIds);
                        break;
                    }
                }
            }

        } else if (dialog == mediationMenu) {
            switch (item.getId()) {
                case 0: { // 同意操作
                    callback.onMediationAgree(approvalId, typeCode, matchedStep);
                    break;
                }

                case 1: { //不同意操作
                    callback.onMediationReject(approvalId, typeCode, matchedStep);
                    break;
                }

            }
        } else if (dialog == completeMenu) {
            // On OK (id 4), the menu is hidden and dropped before onComplete runs, so the next
            // completion builds a new menu with the title for the type code at that time.
            if (callback != null) {
                switch (item.getId()) {
                    case 4: { // 正常完成
                        //去掉OptionsDialog
                        if (completeMenu != null) {
                            if (completeMenu.isShowing()) {
                                completeMenu.hide();
                            }
                            completeMenu = null;
                        }

                        callback.onComplete(approvalId, typeCode, detail);
                        break;
                    }
                }
            }

        } else if (dialog == visitorMenu) {// 同意, 拒绝
            // The visitor menu is hidden before dispatch, for any choice including cancel.
            if (visitorMenu != null && visitorMenu.isShowing()) {
                visitorMenu.hide();
            }

            switch (item.getId()) {
                case 0: { // 同意
                    if (callback != null) {
                        callback.onApprove(approvalId, typeCode);
                    }
                    break;
                }
                case 1: { // 拒绝
                    if (callback != null) {
                        callback.onReject(approvalId, typeCode);
                    }
                    break;
                }
            }

        } else if (dialog == confirmMenu) {
            if (callback != null) {
                switch (item.getId()) {
                    case 8: { // ok
                        //去掉OptionsDialog
                        if (confirmMenu != null) {
                            if (confirmMenu.isShowing()) {
                                confirmMenu.hide();
                            }
                            confirmMenu = null;
                        }

                        // Type "1104" or "1105" sends ("creator","12"), and "1211" or "1224" sends
                        // ("to","8"). Other type codes close the menu without calling the
                        // callback.
                        if (!"1104".equals(typeCode) && !"1105".equals(typeCode)) {
                            if ("1211".equals(typeCode) || "1224".equals(typeCode)) {
                                callback.onAssign(approvalId, typeCode, "to", "8");
                            }
                        } else {
                            callback.onAssign(approvalId, typeCode, "creator", "12");
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * The items are listed as agree, next person, disagree, cancel. Their ids (0, 2, 1, 3) do not
     * follow that display order, and onItemSelected matches on the ids.
     */
    private void showApproveMenu() {
        if (approveMenu == null) {
            approveMenu = new OptionsDialog(getContext());
            approveMenu.setItemListener(this);
            approveMenu.addResItem(0, R.string.approval_agree);
            approveMenu.addResItem(2, R.string.approval_next_step_person);
            approveMenu.addResItem(1, R.string.approval_disagree);
            approveMenu.addResItem(3, R.string.cancel);
        }

        approveMenu.show();
    }

    private void showMediationMenu() {
        if (mediationMenu == null) {
            mediationMenu = new OptionsDialog(getContext());
            mediationMenu.setItemListener(this);
            mediationMenu.addResItem(0, R.string.mediation_course_agree);
            mediationMenu.addResItem(1, R.string.mediation_course_un_agree);
            mediationMenu.addResItem(3, R.string.cancel);
        }

        mediationMenu.show();
    }

    /**
     * The title is chosen only when the menu is created. If the user cancels, the menu is kept
     * with that title until an OK choice resets the field.
     */
    private void showCompleteMenu() {
        if (completeMenu == null) {
            completeMenu = new OptionsDialog(getContext());
            completeMenu.setItemListener(this);
            completeMenu.setShowTitle(true);
            if ("1235".equals(typeCode)) {
                completeMenu.setTitleRes(R.string.put_on_record_tittle);
            } else {
                completeMenu.setTitleRes(R.string.approval_executor_completed);
            }

            completeMenu.addResItem(4, R.string.ok);
            completeMenu.addResItem(3, R.string.cancel);
        }

        completeMenu.show();
    }

    /**
     * The menu is only shown when it is not already showing, so repeated taps do not stack
     * dialogs.
     */
    private void showVisitorMenu() {
        if (visitorMenu == null || !visitorMenu.isShowing()) {
            if (visitorMenu == null) {
                visitorMenu = new OptionsDialog(getContext());
                visitorMenu.setItemListener(this);
                visitorMenu.addResItem(0, R.string.visitor_agreement);
                visitorMenu.addResItem(1, R.string.visitor_refuse);
                visitorMenu.addResItem(3, R.string.cancel);
            }

            visitorMenu.show();
        }
    }

    //确认交付
    private void showConfirmMenu() {
        if (confirmMenu == null) {
            confirmMenu = new OptionsDialog(getContext());
            confirmMenu.setItemListener(this);
            confirmMenu.setShowTitle(true);
            confirmMenu.addResItem(8, R.string.ok);
            confirmMenu.addResItem(3, R.string.cancel);
        }

        if ("1211".equals(typeCode)) {
            confirmMenu.setTitleRes(R.string.confirm_receive_goods);
        } else if ("1224".equals(typeCode)) {
            confirmMenu.setTitleRes(R.string.confirm_enter_goods);
        } else if ("1225".equals(typeCode)) {
            confirmMenu.setTitleRes(R.string.confirm_scarp_goods);
        } else {
            confirmMenu.setTitleRes(R.string.confirm_deliver_title);
        }

        confirmMenu.show();
    }


    /**
     * 获取操作id
     *
     * @return 操作id
     */
    private int getActionId(final String type) {
        final int COMMENT_STUDENT = 11;
        return "1248".equals(type) || "1001".equals(type) || "1235".equals(type)
                || "1225".equals(type) || "1224".equals(type) || "1211".equals(type)
                || "1224".equals(type) || "1225".equals(type) || "1238".equals(type)
                || "1287".equals(type) ? COMMENT_STUDENT : 0;
    }

    /**
     * 绑定审批内容
     * @param approvalItems 审批条目集合
     * @param typeCode 信息code
     * @param approvalId 信息id
     */
    public void bindApprovalContent(List<Approval> approvalItems, String typeCode, String approvalId, String userId,
                                    ArrayList<Reply2> replys, ApprovalCallback callback, String status, Message2 data) {
        this.userId = userId;
        this.callback = callback;
        this.approvalId = approvalId;
        this.typeCode = typeCode;

        removeAllViews();
        setVisibility(VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView;
        // The row is inflated with attachToRoot false, so it is not in the layout yet. Each
        // builder decides whether to add it, and some check getParent() first so that repeated
        // text updates do not add it twice.
        itemView = inflater.inflate(R.layout.approval_item_list, this, false);
        TextView textView = (TextView) itemView.findViewById(R.id.key);
        textView.setTextColor(context.getResources().getColor(R.color.first_text_color));

        if ("1001".equals(typeCode) || "1235".equals(typeCode)
                || "1248".equals(typeCode) || "1211".equals(typeCode)
                || "1224".equals(typeCode) || "1225".equals(typeCode)
                || "1063".equals(typeCode)
                || "1287".equals(typeCode)) {
            addUnifiedItem(approvalItems, userId, replys, data, inflater, itemView, textView, status);
        } else if ("106501".equals(typeCode)) {
            addJsonStepItem(approvalItems, userId, replys, data, inflater, itemView, textView, status);
        } else if ("121201".equals(typeCode)) {
            addRecordItem(approvalItems, userId, replys, data, inflater, itemView, textView, status);
        } else if ("1236".equals(typeCode)) {
            addExchangeApprovalItem(approvalItems, userId, replys, data, inflater, itemView, textView, status);
        } else if ("1238".equals(typeCode)) {
            addExchangeItem(approvalItems, userId, replys, data, inflater, itemView, textView, status);
        } else if ("1234".equals(typeCode)) {
            addHandleItem(approvalItems, userId, replys, data, inflater, itemView, textView, status);
        } else if ("1266".equals(typeCode)) {
            addRedirectItem(approvalItems, userId, replys, data, inflater, itemView, textView, status);
        } else if ("128901".equals(typeCode)) {
            addFallbackItem(approvalItems, userId, replys, data, inflater, itemView, textView, status);
        } else if ("1203".equals(typeCode)) {
            addTaskReadItem(approvalItems, userId, replys, data, inflater, itemView, textView, status);
        }
    }

    /**
     * Replies come first. Then one id 4 row is added if any "to" or "executor" step belongs to the
     * current user, and the break stops after the first match. Every step must have a non-null
     * personId, because equals is called on it.
     */
    private void addTaskReadItem(List<Approval> approvalItems, String userId, ArrayList<Reply2> replys, Message2 data,
                          LayoutInflater inflater, View itemView, TextView textView, String status) {
        if (Utility.isNotEmpty(replys)) {
            addReplyItems(replys, inflater);
        }
        if (Utility.isNotEmpty(approvalItems)) {
            for (Approval step : approvalItems) {
                if (("executor".equals(step.getType()) || "to".equals(step.getType())) && step.getPersonId().equals(this.userId)) {
                    addActionButton(inflater, 4, context.getString(R.string.update_read_task));
                    break;
                }
            }
        }
    }

    /**
     * Stops at the first executor step of the current user. The fall-back row (id 4) appears only
     * if that step also matches the userId argument, which is the same value when called from
     * bindApprovalContent.
     */
    private void addFallbackItem(List<Approval> approvalItems, String userId, ArrayList<Reply2> replys, Message2 data,
                                 LayoutInflater inflater, View itemView, TextView textView, String status) {
        if (Utility.isNotEmpty(replys)) {
            addReplyItems(replys, inflater);
        }
        if (Utility.isNotEmpty(approvalItems)) {
            for (Approval step : approvalItems) {
                if ("executor".equals(step.getType()) && step.getPersonId().equals(this.userId)) {
                    if (step.getPersonId().equals(userId)) {
                        addActionButton(inflater, 4, context.getString(R.string.progress_fell_back));
                    }
                    break;
                }
            }
        }

    }

    /**
     * Outside status "4", every "to" step rewrites the same text row, so the last "to" name is the
     * one shown. Each "to" step owned by the user adds its own id 0 row, which for type "1266"
     * opens the approve menu. Replies come after these rows.
     */
    private void addRedirectItem(List<Approval> approvalItems, String userId, ArrayList<Reply2> replys, Message2 data,
                              LayoutInflater inflater, View itemView, TextView textView, String status) {
        if (!"4".equals(status)) {
            for (Approval approval : approvalItems) {
                String type = approval.getType();
                if ("to".equals(type)) {
                    String personName = approval.getPersonName();
                    if (itemView.getParent() == null) {
                        addView(itemView);
                    }
                    textView.setText(StringUtils.nullToEmpty(getContext().getString(R.string.approval_content_fmt, personName)));

                    if (approval.getPersonId().equals(userId)) {
                        addActionButton(inflater, 0, context.getString(R.string.approval_start_agree));
                    }
                }
            }
        }
        if (Utility.isNotEmpty(replys)) {
            addReplyItems(replys, inflater);
        }
    }

    /**
     * Shows the remark, if it has visible text, and the replies. In status "3" or "4" it then
     * looks for the user's own step that is still in status "3" and is of type "to" (message
     * status "3") or "executor" (message status "4").
     */
    private void addHandleItem(List<Approval> approvalItems, String userId, ArrayList<Reply2> replys, Message2 data,
                               LayoutInflater inflater, View itemView, TextView textView, String status) {
        String remark = data.getRemark();
        if (StringUtils.isNotBlank(remark)) {
            if (itemView.getParent() == null) {
                addView(itemView);
            }
            textView.setText(StringUtils.nullToEmpty(remark));
        }
        if (Utility.isNotEmpty(replys)) {
            addReplyItems(replys, inflater);
        }

        boolean isExecutorProcess = "4".equals(status);
        if (Utility.isNotEmpty(approvalItems) && ("3".equals(status) || isExecutorProcess)) {
            // 取当前用户待处理的第一个步骤
            matchedStep = Observable.fromIterable(approvalItems).filter(step -> {
                return step.getPersonId().equals(userId)
                        && "3".equals(step.getStatus())
                        && (isExecutorProcess ? "executor".equals(step.getType())
                        : "to".equals(step.getType()));
            }).blockingFirst(null);
            if (matchedStep != null) {
                addActionButton(inflater, 0, context.getString(R.string.handle));
            }
        }
    }

    /**
     * Only in status "3". Each active "to" step of the current user sets the text to that person
     * and adds an id 11 row, which goes to onCustomAction because getActionId is not involved
     * here. Replies follow.
     */
    private void addExchangeItem(List<Approval> approvalItems, String userId, ArrayList<Reply2> replys, Message2 data,
                                 LayoutInflater inflater, View itemView, TextView textView, String status) {
        if ("3".equals(status) && Utility.isNotEmpty(approvalItems)) {
            for (Approval step : approvalItems) {
                if (step.getStatus().equals("4")) {
                    continue;
                }
                if (step.getPersonId().equals(userId) && "to".equals(step.getType())) {
                    String personName = step.getPersonName();
                    textView.setText(context.getString(R.string.approval_content_fmt, personName));

                    if (itemView.getParent() == null) {
                        addView(itemView);
                    }
                    if (step.getPersonId().equals(userId)) {
                        addActionButton(inflater, 11, context.getString(R.string.approval_start_agree));
                    }
                }
            }
        }
        if (Utility.isNotEmpty(replys)) {
            addReplyItems(replys, inflater);
        }
    }

    /**
     * Needs non-empty msgJson that parses to a JSON object; getAsJsonObject throws for any other
     * JSON value. In status "1" or "3", the action rows come first, then the replies, then the
     * waitApprove text row, so that row appears at the bottom.
     */
    private void addJsonStepItem(List<Approval> approvalItems, String userId, ArrayList<Reply2> replys, Message2 data,
                                 LayoutInflater inflater, View itemView, TextView textView, String status) {
        String msgJson = data.getMsgJson();
        JsonParser parser = new JsonParser();

        if (!StringUtils.isEmpty(msgJson)) {
            JsonObject jsonObject = parser.parse(msgJson).getAsJsonObject(); // 转换为JsonObject

            if (jsonObject == null || Utility.isEmpty(approvalItems)) {
                return;
            }

            // One approve row is added for each executor step of the user in status "3" or "1", so
            // a user with two such steps gets two rows. Each step status must be non-null, because
            // equals is called on it.
            if ("3".equals(status) || "1".equals(status)) {
                for (Approval step : approvalItems) {
                    String approvalStatus = step.getStatus();

                    if ("executor".equals(step.getType())
                            && (approvalStatus.equals("3") || approvalStatus.equals("1"))
                            && userId.equals(step.getPersonId())) {
                        addActionButton(inflater, 0, context.getString(R.string.approval_start_agree));
                    }
                }

                if (Utility.isNotEmpty(replys)) {
                    addReplyItems(replys, inflater);
                }

                if (jsonObject.has(waitApproveKey)) {
                    String waitApproveCotent = jsonObject.get(waitApproveKey).getAsString();
                    textView.setText(StringUtils.nullToEmpty(waitApproveCotent));
                    addView(itemView);
                }
            } else if ("4".equals(status) || "5".equals(status)) {
                if (Utility.isNotEmpty(replys)) {
                    addReplyItems(replys, inflater);
                }
            }
        }
    }

    /**
     * isProcess is true when the user owns any "to" step. With that, or with an empty
     * extensionType, the layout is the same as addJsonStepItem but matches "to" steps. Otherwise
     * the extensionType text is the only row. msgJson is parsed here without the empty check used
     * in addJsonStepItem.
     */
    private void addRecordItem(List<Approval> approvalItems, String userId, ArrayList<Reply2> replys, Message2 data,
                               LayoutInflater inflater, View itemView, TextView textView, String status) {
        if (Utility.isEmpty(approvalItems)) {
            return;
        }

        String msgJson = data.getMsgJson();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(msgJson).getAsJsonObject(); // 转换为JsonObject

        boolean isProcess = false;
        if (jsonObject != null) {
            for (Approval step : approvalItems) {
                if ("to".equals(step.getType()) && userId.equals(step.getPersonId())) {
                    isProcess = true;
                }
            }

            String extensionType = data.getExtensionType();
            if (isProcess || StringUtils.isEmpty(extensionType)) {
                if ("3".equals(status) || "1".equals(status)) {
                    for (Approval step : approvalItems) {
                        String approvalStatus = step.getStatus();

                        if ("to".equals(step.getType())
                                && (approvalStatus.equals("3") || approvalStatus.equals("1"))
                                && userId.equals(step.getPersonId())) {
                            addActionButton(inflater, 0, context.getString(R.string.approval_start_agree));
                        }
                    }

                    if (Utility.isNotEmpty(replys)) {
                        addReplyItems(replys, inflater);
                    }

                    if (jsonObject.has(waitApproveKey)) {
                        String waitApproveCotent = jsonObject.get(waitApproveKey).getAsString();
                        textView.setText(StringUtils.nullToEmpty(waitApproveCotent));
                        addView(itemView);
                    }
                } else if ("4".equals(status) || "5".equals(status)) {
                    if (Utility.isNotEmpty(replys)) {
                        addReplyItems(replys, inflater);
                    }
                }
            } else {
                textView.setText(extensionType);
                addView(itemView);
            }
        }
    }

    /**
     * Groups the steps into all "to" steps, the last "enroll" step and the last "redirect" step.
     * All three kinds must be present before any step row is built; otherwise only the replies are
     * shown.
     */
    private void addExchangeApprovalItem(List<Approval> approvalItems, String userId, ArrayList<Reply2> replys, Message2 data,
                                         LayoutInflater inflater, View itemView, TextView textView, String status) {
        if (Utility.isEmpty(approvalItems)) {
            return;
        }

        List<Approval> from = new ArrayList<>();
        Approval redirect = null;
        Approval enroll = null;
        for (Approval step : approvalItems) {
            // A null type is turned into an empty string first, because a switch on a null String
            // throws.
            switch (StringUtils.nullToEmpty(step.getType())) {
                case "to":
                    from.add(step);
                    break;
                case "enroll":
                    enroll = step;
                    break;
                case "redirect":
                    redirect = step;
                    break;
            }
        }

        if (Utility.isNotEmpty(from) && enroll != null && redirect != null) {
            // In status "3", each non-"4" "to" step rewrites the text, so the last active one's
            // name is shown. For example, from=[A("4"), B("3")] shows B with the redirect and
            // enroll names. Each active "to" step of the user adds an approve row.
            if("3".equals(status)) {
                for (int i = 0; i < from.size(); i++) {
                    if (from.get(i).getStatus().equals("4")) {
                        continue;
                    }
                    String fromName = from.get(i).getPersonName();
                    String enrollName = enroll.getPersonName();
                    String redirectName = redirect.getPersonName();

                    textView.setText(context.getString(R.string.exchange_approval_audit_fmt, fromName, redirectName, enrollName));

                    if (itemView.getParent() == null) {
                        addView(itemView);
                    }

                    if (from.get(i).getPersonId().equals(userId)) {
                        addActionButton(inflater, 0, context.getString(R.string.approval_start_agree));
                    }
                }

            } else if ("4".equals(status)) {
                String processName = redirect.getPersonName();
                String prevName = enroll.getPersonName();

                textView.setText(context.getString(R.string.exchange_approval_old_product_fmt, processName, prevName));
                addView(itemView);

                if (redirect.getPersonId().equals(userId)) {
                    addActionButton(inflater, 10, context.getString(R.string.exchange_approval_option_old_product_fmt));
                }
            } else if ("8".equals(status)) {
                String processName = enroll.getPersonName();

                textView.setText(context.getString(R.string.exchange_approval_new_product_fmt, processName));
                addView(itemView);

                if (enroll.getPersonId().equals(userId)) {
                    addActionButton(inflater, 9, context.getString(R.string.exchange_approval_option_new_product_fmt));
                }
            }
        }

        if (Utility.isNotEmpty(replys)) {
            addReplyItems(replys, inflater);
        }
    }

    /**
     * Always inflates new rows, without the pool. It highlights the text before the first
     * full-width colon, like the reply loop in setApprovalData. The first visible reply gets a top
     * margin only when approverStep, carried over from setApprovalData, is non-null.
     */
    private void addReplyItems(ArrayList<Reply2> replys, LayoutInflater inflater) {
        final UserInfo userInfo = UserInfo.getInstance();
        if (userInfo != null) {
            highlightColor = userInfo.getLinkTextColor(getContext());
        }
        int count = 0;
        for (Reply2 reply : replys) {
            if (StringUtils.isEmpty(reply.getContent())) {
                continue;
            }
            View itemView = inflater.inflate(R.layout.reply_list_text_item, this, false);
            if (count == 0 && approverStep != null) {
                MarginLayoutParams p = (MarginLayoutParams) itemView.getLayoutParams();
                p.topMargin = getResources().getDimensionPixelOffset(R.dimen.praise_drawable_left);
                itemView.setLayoutParams(p);
            }
            this.addView(itemView);
            count++;
            TextView replyTv = (TextView) itemView;
            String text = reply.getContent();
            if (!StringUtils.isEmpty(text) && text.contains("：")) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);

                int index = text.indexOf("：");
                ForegroundColorSpan fcs = new ForegroundColorSpan(highlightColor);
                ssb.setSpan(fcs, 0, index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                replyTv.setText(ssb);
            } else {
                replyTv.setText(StringUtils.nullToEmpty(reply.getContent()));
            }
        }
    }

    /**
     * Resets selectedUserIds, shows the remark unless status is "8", and then adds replies. The
     * first step that qualifies gives exactly one action row. A "to" step of the user that is not
     * in status "4" uses the id from getActionId on the message's type. Otherwise, an executor
     * step of the user, when the message status is "4" and the step status is not "8", gets id 4.
     */
    private void addUnifiedItem(List<Approval> approvalItems, String userId,
                                ArrayList<Reply2> replys, Message2 data,
                                LayoutInflater inflater, View itemView, TextView textView, String status) {
        if (selectedUserIds == null) {
            selectedUserIds = new ArrayList<>();
        }
        selectedUserIds.clear();

        String content = data.getRemark();
        if (StringUtils.isNotBlank(content) && !"8".equals(status)) {
            textView.setText(content);
            addView(itemView);
        }

        if (Utility.isNotEmpty(replys)) {
            addReplyItems(replys, inflater);
        }

        if (Utility.isEmpty(approvalItems)) {
            return;
        }

        // The id comes from data.getType(), not from the typeCode argument. For example, a message
        // whose type is "1001" with a matching "to" step gets an id 11 row, and the tap goes to
        // onCustomAction.
        int id = getActionId(data.getType());
        for (Approval step : approvalItems) {
            if ("to".equals(step.getType()) && !"4".equals(step.getStatus()) &&
                    userId.equals(step.getPersonId())) {
                addActionButton(inflater, id, context.getString(R.string.approval_start_agree));
                break;
            }

            if ("executor".equals(step.getType()) && "4".equals(status) &&
                    !"8".equals(step.getStatus()) && userId.equals(step.getPersonId())) {
                int titleId;
                titleId = "1287".equals(data.getType()) ?
                        R.string.immediately_execute : R.string.approval_executor_completed;
                addActionButton(inflater, 4, context.getString(titleId));
                break;
            }
        }
        // Runs even when no action row was added. It fills the list with every step's person id in
        // order, so the custom action can read the full set of participants.
        for (Approval step : approvalItems) {
            selectedUserIds.add(step.getPersonId());
        }
    }

    /**
     * Has to be called before setApprovalData, which is the only method that reads this flag.
     */
    public void setIsShowRevise(boolean showRevise) {
        this.showRevise = showRevise;
    }

    /** Receives a tap on an approval's comment entry (message id and message type). */
    public interface OnApprovalListener {
        void onApprovalCommentClick(ApprovalView view, String msgId, String type);
    }

    /** Receives a change of a message's status made from its card. */
    public interface OnStatusListener {
        void onStatusChange(String messageId, String receiver, String type);

        void onStatusChangeWithRemark(String messageId, String remark, String status, String type);

        void onStatusReject(String messageId, String type);
    }
}
