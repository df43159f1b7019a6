/*
 * Form for entering a task's time per member, sent back as an update of an existing message.
 * onCreate reads the group number and message id, and onActivityCreated looks up that message and
 * loads its member records of type "to" into the adapter. The adapter's text watcher writes each
 * edit straight into the bound record. The OK button then turns those records into a Message with
 * one Praise per member and submits it, and a successful reply with request id 1027 closes the
 * screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员任务用时的录入界面
 */
@FragmentName(value = "TaskTimeInfoInputFragment")
public class TaskTimeInfoInputFragment extends PlainListFragment {

    private String msgId;

    private String groupNumber;

    private TaskTimeAdapter adapter;

    /**
     * Set from the group member type check in onActivityCreated; when true, every row shows the
     * edit field.
     */
    private boolean readOnly;

    private ContentQueries.BaseRecord chatRecord;

    /**
     * Creates the adapter on first use; its constructor argument is the current user id.
     */
    private TaskTimeAdapter getAdapter() {
        if (adapter == null) {
            adapter = new TaskTimeAdapter(getActivity(), getUserId2());
        }
        return adapter;
    }

    private class TaskTimeAdapter extends GenericListAdapter<ContentQueries.MsgMemberRecord> {
        /**
         * Holds the value given to the constructor, which getAdapter fills with the current user
         * id; rows whose status equals it are editable.
         */
        private String msgId;
        public TaskTimeAdapter(Context context, String msgId) {
            super(context);
            this.msgId = msgId;
        }


        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (null == convertView) {
                convertView = getInflater().inflate(R.layout.task_time_edit_item, parent, false);
                holder = new ViewHolder();
                holder.keyView = (TextView)convertView.findViewById(R.id.key);
                holder.inputView = (EditText) convertView.findViewById(R.id.value);
                // One watcher per recycled field; it finds its record through the field's tag, so
                // the tag must be current before any text change.
                holder.inputView.addTextChangedListener(new AnswerTextWatcher(holder.inputView));
                holder.timeView=(TextView)convertView.findViewById(R.id.task_time_value);
                holder.rowView = convertView.findViewById(R.id.item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ContentQueries.MsgMemberRecord item = getItem(position);
            String value = StringUtils.nullToEmpty(item.getValue());
            holder.keyView.setText(StringUtils.nullToEmpty(item.getName()));
            // Editable when readOnly is set or the row's status matches the stored id; otherwise
            // the time shows as formatted text and the field is hidden.
            if(readOnly || StringUtils.nullSafeEquals(item.getStatus(),msgId)){
                holder.inputView.setVisibility(View.VISIBLE);
                // The tag is set before setText because setText fires the watcher, which writes
                // into the tagged record; with the old tag, a recycled field would overwrite the
                // previous row's value.
                holder.inputView.setTag(item);
                holder.inputView.setText(value);
                holder.inputView.setSelection(holder.inputView.getText().length());
                holder.timeView.setVisibility(View.GONE);

            }else{
                holder.timeView.setVisibility(View.VISIBLE);
                // An empty value shows blank text instead of the format with nothing in it.
                if (StringUtils.isEmpty(value)) {
                    holder.timeView.setText("");
                }else{
                    holder.timeView.setText(TaskTimeInfoInputFragment.this.getString(R.string.task_time_input_fmt,value));
                }
                holder.inputView.setVisibility(View.GONE);
            }
            UIAction.setBackgroundKeepPadding(holder.rowView, getDividerRes(position));
            return convertView;
        }


        class ViewHolder {
            View rowView;
            TextView keyView;
            TextView timeView;
            EditText inputView;
        }

        private class AnswerTextWatcher extends SimpleTextWatcher {

            public EditText editText;

            public AnswerTextWatcher(EditText editText) {
                super();
                this.editText = editText;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当小数点后多于2位时，屏蔽之后输入的内容
                if((s.toString().contains("."))){
                    // Keeps at most two digits after the point. For example, "1.234" has its point
                    // at index 1, and 5-1-1 = 3 > 2, so it is cut to its first 1+3 characters,
                    // "1.23".
                    if(s.length()-1-s.toString().indexOf(".")>2){
                        s = s.toString().subSequence(0,s.toString().indexOf(".")+3);
                        // setText re-enters this watcher with the shortened text before the rest
                        // of this call runs.
                        editText.setText(s);
                        editText.setSelection(editText.getText().length());
                    }
                }

                //当第一个字符是“.”时，前面补0
                if(s.toString().trim().equals(".")||s.toString().trim().startsWith(".")){
                    s = "0"+s;
                    editText.setText(s);
                    editText.setSelection(s.length());
                }

                //当0后面不是“.”而是数字，0无效
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // "05" becomes "5", while "0.5" is kept because its second character is the
                    // point.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        s = s.toString().substring(1);
                        editText.setText(s);
                        editText.setSelection(editText.getText().length());
                    }
                }
                ContentQueries.MsgMemberRecord msgMemberRecord = (ContentQueries.MsgMemberRecord) editText.getTag();
                // The text left after the three rules is stored trimmed on the record; it is read
                // from the field rather than from s, so nested edits are reflected.
                msgMemberRecord.setValue(editText.getText().toString().trim());
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Drops replies that arrive once the fragment is no longer added to its activity.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1027:
                // The progress shown on submit is dismissed on success and error alike.
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                closeSelf();

                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getTitleResId() {

        return R.string.task_time_action;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // Looks up the message by id for the current user; if it is not found, the screen closes.
        chatRecord = ContentQueries.BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupNumber), msgId, getUserId2());

        if (chatRecord == null) {
            closeSelf();
        }else{
            readOnly = ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId);
            // Loads the member records of type "to" for this message; these are the rows that are
            // edited and later submitted.
            ArrayList<ContentQueries.MsgMemberRecord> arrayList = ContentQueries.MsgMemberRecord.queryByMsgAndType(ProviderUris.MemberMessage.uri, getActivity(), msgId, userId, "to");
            TaskTimeAdapter adapter = getAdapter();
            adapter.setItems(arrayList);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            super.onClick(v);
        }else {
            List<ContentQueries.MsgMemberRecord> items = adapter.getItems();
            // Nothing is sent when there are no member rows.
            if(items ==null || items.isEmpty()){
               return;
            }
            Message message = new Message();
            // msgId must be numeric; the update reuses the existing message id with a new
            // reference id.
            message.setId(Long.parseLong(msgId));
            message.setRefId(MessageManager.newUuid());
            Utility.fillMessageSender(message);
            message.setType(chatRecord.getType());
            message.setGroupId(groupNumber);
            List<Praise> toUsers = new ArrayList<>();
            for(ContentQueries.MsgMemberRecord accuracyRate :items){
                Praise msgMember = new Praise();
                msgMember.setId(Long.parseLong(accuracyRate.getMId()));
                // The record's status holds the member's user id, the same value the adapter
                // compares against.
                msgMember.setUserId(Long.parseLong(accuracyRate.getStatus()));
                msgMember.setType(accuracyRate.getType());

                msgMember.setUserType(accuracyRate.getUType());

                // An empty entry is sent as null; otherwise the text is parsed as a float, so
                // "1.5" becomes 1.5.
                if(StringUtils.isEmpty(accuracyRate.getValue())){
                    msgMember.setValue(null);
                }else{
                    msgMember.setValue(Float.parseFloat(accuracyRate.getValue()));
                }
                toUsers.add(msgMember);
            }
            message.setToUsers(toUsers);

            // Prepares the response handler before the request is sent.
            initHandler();
            MessageManager messageManager= MessageManager.getInstance(getActivity().getApplicationContext());
            showProgress(R.string.submitting_data, false);
            messageManager.updateMessage(message, getUserId2(), 1, new WeakRefResponseListener(TaskTimeInfoInputFragment.this), MessageManager.getMessagesUri(groupNumber));

        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Both values come from required arguments and are used by onActivityCreated and by the
        // submit.
        groupNumber = arguments.getString("group_number");
        msgId = arguments.getString("msg_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The OK button reports to this fragment's onClick, which treats it as submit.
        UIAction.setRightImageButton(view,R.drawable.ic_ok,this);
    }
}
