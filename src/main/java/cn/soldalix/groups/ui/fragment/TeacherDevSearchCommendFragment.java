/*
 * Lists the honors a user has received as cards. onActivityCreated builds a Message query and
 * loads it through MessageManager. handleResponse turns each returned Message for request 1024
 * into a Message2 and gives the list to CommendAdapter. The adapter draws each card from the date,
 * a title, a logo background and a content line, which is built on first display and cached on the
 * item via setParsedContent. The progress bar stays visible until a successful reply.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BackgroundListAdapter;
import cn.soldalix.groups.ui.view.CommendTemplateLayout;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.ui.view.SpanFactory;
import cn.soldalix.groups.utils.ClickableTextSpan;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 获得的荣誉
 */
@FragmentName(value = "TeacherDevSearchCommend")
public class TeacherDevSearchCommendFragment extends PlainListFragment{

    private ProgressBar progressBar;

    private CommendAdapter adapter;

    /**
     * Cached on each row view with setTag. It keeps layoutListener so a recycled row can remove
     * the listener it added before.
     */
    private class ViewHolder {
        public TextView timeView;
        public TextView titleView;
        public TextView contentView;
        public ScaleFixedImageView backgroundView;
        public CommendTemplateLayout templateLayout;
        public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        public void bindViews(View view) {
            if (view != null) {
                templateLayout = (CommendTemplateLayout) view.findViewById(R.id.commend_template);
                backgroundView = (ScaleFixedImageView) view.findViewById(R.id.background);
                backgroundView.setHeightScale(0.6f);
                timeView = (TextView) view.findViewById(R.id.time);
                titleView = (TextView) view.findViewById(R.id.title);
                contentView = (TextView) view.findViewById(R.id.content);
            }
        }
    }

    private class CommendAdapter extends BackgroundListAdapter<Message2> {


        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.commend_item, parent, false);
                holder = new ViewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Context context = getActivity();
            Message2 commend = getItem(position);
            Calendar calendar = Calendar.getInstance();
            // createTime is in milliseconds and is shown as a day date.
            calendar.setTimeInMillis(commend.getCreateTime());
            holder.timeView.setText(DateTimeUtil.formatDayDate(context, calendar.getTime()));

            String backgroundUri = null;
            String title = null;
            DataRecord jsonObject = commend.getMsgJsonObject();
            if (jsonObject != null) {
                // The record's group name is preferred as the title and its logo is used as the
                // background. With no record, or an empty group name, the message title is used
                // instead.
                title = jsonObject.getGroupName();
                backgroundUri = jsonObject.getLogo();
            }
            if (StringUtils.isEmpty(title)) {
                title = commend.getTitle();
            }
            holder.titleView.setText(StringUtils.nullToEmpty(title));
            ImageDisplayUtils.displayImage(holder.backgroundView,ServerUrls.resolveFileUrl(backgroundUri),
                    ImageDisplayUtils.commendOptions, R.drawable.bg_card_message_list_item_commend, null);

            // 业务数据
            CharSequence content = commend.getParsedContent();
            // The built content is cached on the item, so the recipient summary and spans are
            // computed only the first time an item is bound.
            if (content == null) {
                StringBuilder contentBuilder = new StringBuilder();
                List<Message2.Approval> approvals = commend.getApproval();
                List<Message2.Approval> toApprovals = null;
                // Keeps only approvals whose type is "to", which are the recipients.
                if (Utility.isNotEmpty(approvals)) {
                    toApprovals = new ArrayList<Message2.Approval>();
                    for (Message2.Approval t : approvals) {
                        if ("to".equals(t.getType())) {
                            toApprovals.add(t);
                        }
                    }
                }
                int etcPos = 0;
                String etg = null;
                if (toApprovals != null && !toApprovals.isEmpty()) {
                    int toSize = toApprovals.size();
                    int i4fCount = 0;
                    boolean toAll = true;
                    int toCount = 0;
                    String symbolStop = context.getString(R.string.symbol_stop);
                    // toAll stays true only if every recipient has person type "2", and i4fCount
                    // counts those recipients.
                    for (Message2.Approval t : toApprovals) {
                        String personType = t.getPersonType();
                        if (!"2".equals(personType)) {
                            toAll = false;
                        }else {
                            i4fCount ++;
                        }

                    }
                    boolean etc = false;

                    // Each name is appended with a leading separator while the total length stays
                    // within 20. A name that does not fit is skipped and sets etc. With a one-char
                    // separator and names of 5, 8 and 7 chars: 6 ≤ 20 is added, 15 ≤ 20 is added,
                    // 23 > 20 is skipped. A later shorter name can still fit.
                    for (Message2.Approval t : toApprovals) {
                        if ("2".equals(t.getPersonType())) {
                            try {
                                // Parses the person type itself, so each type-"2" recipient adds 2
                                // to toCount.
                                toCount += Integer.parseInt(t.getPersonType());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        int targetLength = contentBuilder.length() + t.getPersonName().length() + symbolStop.length();
                        if (targetLength <= 20) {
                            contentBuilder.append(symbolStop).append(t.getPersonName());
                        } else {
                            etc = true;
                        }
                    }

                    // Drops the separator in front of the first name. When no name was appended,
                    // delete clamps to the builder's length and removes nothing.
                    contentBuilder.delete(0, symbolStop.length());
                    if (etc) {
                        contentBuilder.append("...");
                        // etcPos marks where the count text starts, right after "...", and is
                        // later used as the span start.
                        etcPos = contentBuilder.length();
                        if (StringUtils.isEmpty(commend.getExtensionType())) {
                            // Only filled in when empty, so a value already stored on the item
                            // wins. Example: 3 recipients with one of type "2" gives 3 + 2 − 1 =
                            // 4.
                            commend.setExtensionType(String.valueOf(toSize+toCount-i4fCount));
                        }
                        // When every recipient is of type "2", the class-wide format is used.
                        if (toAll) {
                            etg = context.getString(R.string.card_message_list_commend_etc_fmt_class, commend.getExtensionType());
                        } else {
                            etg = context.getString(R.string.card_message_list_commend_etc_fmt, commend.getExtensionType());
                        }
                        contentBuilder.append(etg);
                    }
                }
                String commendContent = commend.getContent();
                if (!StringUtils.isEmpty(commendContent)) {
                    // A space separates the recipient summary from the message body, but only when
                    // a summary exists.
                    if (contentBuilder.length() > 0) {
                        contentBuilder.append(' ');
                    }
                    contentBuilder.append(commendContent);
                }

                CharSequence text = contentBuilder.toString();
                // The count text becomes a ClickableTextSpan over exactly etg's range. Its color
                // is the user's link color, falling back to R.color.link_text when there is no
                // UserInfo instance.
                if (etg != null) {
                    SpannableStringBuilder ss = new SpannableStringBuilder(text);
                    ClickableTextSpan span = new ClickableTextSpan(commend);
                    int color = getResources().getColor(R.color.link_text);
                    UserInfo userInfo = UserInfo.getInstance();
                    if (userInfo != null) {
                        color = userInfo.getLinkTextColor(getActivity());
                    }
                    span.setTextColor(color);
                    ss.setSpan(span, etcPos, etcPos + etg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    content = ss;
                } else {
                    content = contentBuilder.toString();
                }
                // The text is passed through buildLimitedSpannable with the face size from
                // SpanFactory before it is cached.
                content = Utility.buildLimitedSpannable(context, content, SpanFactory.getFaceSize(context));
                commend.setParsedContent(content);
            }
            holder.contentView.setText(content);
            // The previous layout listener of a recycled view is removed before a new one is
            // added. The listener centers text that fits on one line and left-aligns
            // longer text.
            ViewTreeObserver observer = holder.contentView.getViewTreeObserver();
            if (holder.layoutListener != null) {
                observer.removeGlobalOnLayoutListener(holder.layoutListener);
            }
            holder.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int lineCount = holder.contentView.getLineCount();
                    if (lineCount == 1) {
                        holder.contentView.setGravity(Gravity.CENTER);
                    } else {
                        holder.contentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    }
                }
            };
            observer.addOnGlobalLayoutListener(holder.layoutListener);
            return convertView;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }
    private String userId;
    @Override
    protected int getPreferredTitleRes() {
        return R.string.teacher_development_archive_honor;
    }
    /**
     * userId must be numeric, because it is parsed with Long.parseLong for the query's target id.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TeacherRequests.RequestOptions options = Utility.getRequestOptions(getActivity());

        userId = options.second;
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(options.first));
        progressBar = (ProgressBar) getView().findViewById(R.id.search_progress);
        progressBar.setVisibility(View.VISIBLE);

        adapter = new CommendAdapter();
        listView.setAdapter(adapter);
        // The query asks for message type "1048" with queryKey "type" set to "1", targeted at this
        // user with status "-1".
        Message message = new Message(); /* new一个集合消息实体类 */
        message.setDepartment(UserInfo.getInstance().getDepartment());
        message.setUuid(MessageManager.newUuid());
        message.setMessageType("1048");
        message.setQueryKey("type");
        message.setQueryValue("1");
        message.setTargetId(Long.valueOf(Long.parseLong(userId)));
        message.setStatus("-1");

        initHandler();
        // The reply reaches handleResponse through a weak-reference listener.
        MessageManager.getInstance(getActivity().getApplicationContext()).loadMessages(message, userId, 0,
                3,
                ProviderUris.MessageCollect.collectSUri,
                new WeakRefResponseListener(this));

    }

    /**
     * Only request 1024 is handled here, and every 1024 reply returns without reaching the
     * superclass. On failure an error is shown and the progress bar stays visible.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int action = response.getRequestInfo().getRequestId();
        switch (action) {
            case 1024:
                MessageListResp data = (MessageListResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }else {
                    progressBar.setVisibility(View.GONE);
                    List<Message> messages = data.getMessages();

                    // A null or empty message list leaves the adapter's current items unchanged.
                    if (messages != null && !messages.isEmpty()) {
                        LinkedList<Message2> list = new LinkedList<>();
                        for (Message t: messages) {
                            Message2 message2 = new Message2();
                            Utility.fillModelFromMessage(getActivity(), message2, t);
                            list.add(message2);
                        }
                        // Replaces all adapter items with the converted list and then refreshes
                        // the list view.
                        adapter.setItems(list);
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
        }
        super.handleResponse(response);
    }
}
