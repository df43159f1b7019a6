/*
 * Builds a leave-word message addressed to one chosen person in the current group, on top of the
 * shared publish flow in BasePublishFragment. onActivityCreated sets a default recipient from the
 * group's own name and type. Tapping the person row opens a picker with request code 306, and
 * onActivityResult replaces the recipient with the parsed reply. createMessage then adds that
 * recipient as the notify target, as a "to" entry and as a mention in the title. The row's value
 * view is bound in onViewCreated, which the fragment lifecycle runs before onActivityCreated uses
 * it.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布留言
 */
@FragmentName("PublishLeaveWordFragment")
public class PublishLeaveWordFragment extends BasePublishFragment {
    /**
     * Current recipient, set to a group-based default in onActivityCreated and replaced only by a
     * successfully parsed picker result, so it stays non-null after that.
     */
    private GroupRelationInfo personInfo;
    private TextView personValue;

    @Override
    protected Message createMessage(boolean forSave) {
        // Covers calls made before onActivityCreated has set a recipient: a prompt is shown and no
        // message is produced.
        if (personInfo == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.select_publish_leave_word_person_tip));
        } else {
            // The base class builds the common message; a null result from it is passed through
            // unchanged.
            Message message = super.createMessage(forSave);
            if (message != null) {
                // Recipient fields are added only when the recipient has a related id; otherwise
                // the base message is returned as it is.
                if (personInfo != null && personInfo.getRelatedId() != null) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(personInfo.getUserId());
                    message.setNotify(list);

                    List<Praise> to = new ArrayList<>();
                    Praise toUser = new Praise();
                    toUser.setUserType(personInfo.getUserType());
                    toUser.setType("to");

                    toUser.setAvatar(personInfo.getAvatarUrl());
                    toUser.setName(personInfo.getName());
                    // Long.parseLong needs a numeric id; an empty id is skipped, which leaves the
                    // entry's user id unset.
                    if (!StringUtils.isEmpty(personInfo.getUserId())) {
                        toUser.setUserId(Long.parseLong(personInfo.getUserId()));
                    }
                    to.add(toUser);
                    message.setToUsers(to);

                    // The title embeds mention markup, built from the recipient's name and user
                    // id, into the publish_leave_at_fmt string.
                    message.setTitle(getString(R.string.publish_leave_at_fmt, "" + AtMentionSpans.buildMentionMarkup(personInfo.getName(),
                            personInfo.getUserId(), true)));
                }
                return message;
            }
        }
        return null;
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_leave_word_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_leave_word_hint;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean hasContent() {
        // Because personInfo is non-null once onActivityCreated has run, this reports content even
        // when the text field is empty.
        return personInfo != null || super.hasContent();
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.publish_leave_word_toast;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_leave_word;
    }

    @Override
    protected boolean isEditingExisting() {
        return false;
    }

    @Override
    protected String getMessageType() {
        return "1159";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        personInfo = new GroupRelationInfo();
        personInfo.setName(getGroupName());
        personInfo.setType(getGroupType());
        personValue.setText(StringUtils.nullToEmpty(personInfo.getName()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can arrive after the fragment is detached, and touching its views then would
        // fail.
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results go to the base class, which may handle other request codes.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 306: {
                if (data == null) {
                    return;
                }
                String result = data.getStringExtra("text");
                if (StringUtils.isEmpty(result)) {
                    return;
                }
                // A reply that cannot be parsed yields null and keeps the previous recipient.
                GroupRelationInfo info = GroupRelationInfo.parseInfo(result);
                if (info != null) {
                    personInfo = info;
                    personValue.setText(StringUtils.nullToEmpty(personInfo.getName()));
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.person_item) {
            startActivityForResult(NormalActivity.buildGroupTypeNameIntent(getActivity(), getGroupId(),
                    getGroupType(), getGroupNumber(), getGroupName()), 306);

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View personItem = view.findViewById(R.id.person_item);
        UIAction.setKeyTextRes(personItem, R.string.publish_leave_word_person_title);
        // For group type "5" the arrow is hidden and no click listener is attached, so the
        // recipient stays fixed to the default.
        if ("5".equals(getGroupType())) {
            View imageView = personItem.findViewById(R.id.arrow);
            imageView.setVisibility(View.GONE);
        } else {
            personItem.setOnClickListener(this);
        }

        // Caps the message body with Utility.ByteLengthFilter at 300.
        getContentEditText().setFilters(new InputFilter[]{new Utility.ByteLengthFilter(getActivity(), 300)});
        personValue = (TextView) personItem.findViewById(R.id.value);
    }
}
