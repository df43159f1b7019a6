/*
 * Reuses the homework child-selection screen for recitations, adding a title and a text passed in
 * the intent. Tapping a child opens either a message search view of the assignment or the message
 * detail for that child, depending on the user type, on whether the current user sent the message
 * and on the child's extension flag.
 */
package cn.soldalix.architecture.recitation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.architecture.homework.HomeWorkSelectChildFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName("ReciteSelectChildFragment")
public class ReciteSelectChildFragment extends HomeWorkSelectChildFragment {

    private String text;

    /**
     * The message travels as its JSON string, and the group fields are added by the shared
     * NormalActivity helper.
     */
    public static final Intent createIntent(Context context, Message msg, String groupNumber, String groupId, String groupName, String groupType, String text) {
        Intent intent = NormalActivity.createFragmentIntent(context, ReciteSelectChildFragment.class);
        intent.putExtra("json_string", msg.toJsonString());
        intent.putExtra("text", text);
        NormalActivity.putGroupExtras(intent, groupNumber, groupId, groupName, groupType);
        return intent;
    }

    @Override
    protected int getTitleResId() {
        return R.string.recitation_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = getArguments().getString("text");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Praise praise = adapter.getItem(position);

        // A child without an id passes null as the user id to the detail screen.
        String userId = praise.getId() != null ? String.valueOf(praise.getId()) : null;
        String extension = praise.getExtension();

        Intent intent = null;
        String messageFromUserId = message.getFromUserId() != null ? String.valueOf(message.getFromUserId()) : null;
        // The search view is opened when the user type is "2", when the current user sent the
        // message, or when the child's extension is "1"; every other case opens the detail screen.
        if ("2".equals(userType) || StringUtils.nullSafeEquals(getUserId(), messageFromUserId) || StringUtils.nullSafeEquals(extension, "1")) {
            SearchMessageFragment.SearchOptions searchOptions = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupName,
                    groupType);
            // Type 7, with the message id set below, narrows the search to this message.
            searchOptions.setType(7);
            searchOptions.setMessageType(messageType);
            searchOptions.setMessageId(String.valueOf(message.getId()));
            searchOptions.setTitle(getString(R.string.recitation_detial_title));
            intent = NormalActivity.createSearchIntent(getActivity(), searchOptions);
            // The sender id is added only when the message has one, since it is null otherwise.
            if (!StringUtils.isEmpty(messageFromUserId)) {
                intent.putExtra("messaeg_from_user_id", messageFromUserId);
            }
            intent.putExtra("remark", true);
        } else {
            // The detail screen gets the tapped child's id and the recitation text from the
            // intent.
            intent = NormalActivity.createMessageDetailIntent(getActivity(), groupId, groupNumber, groupName, groupType, String.valueOf(message.getId()), message.getMsgType(), messageFromUserId, text, userId);
        }
        startActivity(intent);
    }
}
