/*
 * Publishes a "dynamic" entry on top of BasePublishFragment by adding a dynamic-object row whose
 * picker (request 306) returns either a client (type "16") or a contact (type "1079"). Picking one
 * kind clears the other. buildMessage requires one of them when checking, then sets the message
 * type and payload according to which one is held. Several rows inherited from the base layout are
 * hidden in onViewCreated.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.AgentContact;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("PublishDynamicFragment")
public class PublishDynamicFragment extends BasePublishFragment {

    private TextView clientView;

    /**
     * After a picker result, at most one of these two is non-null. Either one also counts as
     * content for hasContent.
     */
    private CrmClientInfoResp.ClientInfo selectedClient;
    private SchoolListResp.SchoolItem selectedContact;

    /**
     * 在父类消息的基础上补充动态对象
     *
     * @param needCheck 是否需要作有效性检测
     * @return 消息
     */
    @Override
    protected Message buildMessage(boolean needCheck) {
        // This check runs before the parent's, so a missing object is reported first. When
        // needCheck is false, a message can be built with neither object chosen.
        if (needCheck && selectedClient == null && selectedContact == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.dynamic_object_title));
            return null;
        }

        Message message = super.buildMessage(needCheck);
        if (message == null) {
            return null;
        }

        // A client makes type 1084, with the client id as the plain content. A contact makes type
        // 1088, with AgentContact JSON whose agent id is the contact's id.
        if (selectedClient != null) {
            message.setType("1084");
            message.setContent(String.valueOf(selectedClient.getClientId()));
        } else if (selectedContact != null) {
            message.setType("1088");
            AgentContact r = new AgentContact();
            AgentContact.ContactObject o = new AgentContact.ContactObject();
            o.setAgentId(selectedContact.getId());
            r.setObject(o);
            message.setMsgJson(r.toJson());
        }

        return message;
    }

    @Override
    protected int getHintRes() {
        return R.string.dynamic_content_hint;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean hasContent() {
        // A chosen object counts as content even when the text field is empty.
        if (selectedContact != null || selectedClient != null) {
            return true;
        }

        return super.hasContent();
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.dynamic_content_empty_toast;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_client_dynamic;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title is replaced with add_option_fmt filled with the record's name. When no record
        // exists, the parent's title is kept.
        ContentQueries.AppRecord appRecord = ContentQueries.AppRecord.findByUserAndType(getActivity(), getCurrentUserId(), getMessageType());
        if (appRecord != null) {
            UIAction.setFragmentTitle(this, getString(R.string.add_option_fmt, appRecord.getName()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 306: {
                if (data != null) {
                    String type = data.getStringExtra("type");
                    String text = data.getStringExtra("text");

                    // Results with empty text or an unknown type leave both selections unchanged.
                    if (!StringUtils.isEmpty(text)) {
                        if ("16".equals(type)) {
                            CrmClientInfoResp.ClientInfo c = CrmClientInfoResp.ClientInfo.fromJson5(text);
                            if (c != null) {
                                selectedContact = null;
                                // Picking the same client again leaves the selection and label as
                                // they are. The contact is still cleared before this check.
                                if (selectedClient != null && selectedClient.getClientId().equals(c.getClientId())) {
                                    break;
                                }

                                selectedClient = c;
                                clientView.setText(StringUtils.nullToEmpty(selectedClient.getClientName()));
                            }

                        } else if ("1079".equals(type)) {
                            SchoolListResp.SchoolItem c = SchoolListResp.SchoolItem.parse(text);
                            if (c != null) {
                                selectedClient = null;
                                // Same as the client branch: a repeated contact is left as is, but
                                // selectedClient has already been cleared.
                                if (selectedContact != null && selectedContact.getId().equals(c.getId())) {
                                    break;
                                }

                                selectedContact = c;
                                clientView.setText(StringUtils.nullToEmpty(selectedContact.getName()));
                            }
                        }
                    }
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.client_item) {
            // Opens the picker with the dynamic-object title. Its result returns here as request
            // 306.
            Intent intent = NormalActivity.buildTitleGroupIntent(getActivity(), getGroupNumber(), getGroupName(), null);
            intent.putExtra("title", getString(R.string.dynamic_object_title));
            startActivityForResult(intent, 306);

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View child = view.findViewById(R.id.client_item);
        UIAction.setKeyTextRes(child, R.string.dynamic_object_title);
        child.setOnClickListener(this);
        clientView = (TextView) child.findViewById(R.id.value);
        UIAction.setValueHintRes(child, R.string.hint_should);

        // The contact row is given the click listener but is hidden, so clients and contacts are
        // both chosen through client_item.
        child = view.findViewById(R.id.client_contact_item);
        child.setOnClickListener(this);
        child.setVisibility(View.GONE);

        child = view.findViewById(R.id.visual_range);
        child.setVisibility(View.GONE);

        child = view.findViewById(R.id.at);
        child.setVisibility(View.GONE);
        child = view.findViewById(R.id.tag);
        child.setVisibility(View.GONE);

        child = view.findViewById(R.id.sign_in_or_out_address_item);
        child.setVisibility(View.GONE);
    }
}
