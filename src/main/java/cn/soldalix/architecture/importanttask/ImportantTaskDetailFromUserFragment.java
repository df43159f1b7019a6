/*
 * Lists the people attached to one important-task message and lets the user open that message's
 * feedback thread. onCreate copies the message id and group fields from the fragment arguments.
 * onActivityCreated then uses msgId to request the feedback list from CRMManager. The reply with
 * request id 3875 fills the adapter, and bindItem draws each row as key, value and avatar. The
 * title-right button opens SearchMessage for the whole message, and tapping a row opens it
 * narrowed to that person's user id.
 */
package cn.soldalix.architecture.importanttask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.CriticalMissionList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.WithAvatarFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ImportantTaskDetailFromUserFragment")
public class ImportantTaskDetailFromUserFragment extends WithAvatarFragment<ImportantTaskDetailFromUserFragment.DetailItem> {

    /**
     * Set once in onCreate, then read by the feedback request and by every SearchOptions built on
     * click.
     */
    public String msgId;
    public String groupId;
    public String groupNumber;
    public String groupType;
    public String groupName;

	/**
	 * These extra keys must match the ones onCreate reads back from its arguments. Note that the
	 * parameter order here puts groupType before groupName.
	 */
	public static final Intent newIntent(Context context, String msgId, String groupId, String groupNumber, String groupType, String groupName ) {
		Intent intent = createActivityIntent(context, ImportantTaskDetailFromUserFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
		return intent;
	}

    @Override
    protected void handleResponse(Response response) {
        // Only request id 3875, the feedback list sent from onActivityCreated, is handled here;
        // every other id falls through to the base class.
        switch (response.getRequestInfo().getRequestId()) {
            case 3875: {
                CriticalMissionList data = (CriticalMissionList) response.getData();
                // The raw List lets the persons be copied into an ArrayList<DetailItem> without a
                // compile-time check. A null or empty list leaves the adapter's current rows
                // unchanged.
                List list = data.criticalMissionPersons;
                if (Utility.isNotEmpty(list)) {
                    adapter.setNewData(new ArrayList<DetailItem>(list));
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, DetailItem item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getKey()));
        holder.setText(R.id.value,StringUtils.nullToEmpty(item.getValue()));

        // The icon id comes from the ui library's R, not from the app's R used for key and value.
        ImageView icon = holder.getView(cn.soldalix.ui.R.id.icon);
        ImageLoader.loadAvatar(getActivity(), item.getIconUrl(), icon);
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is set up before the request is sent, and isResponseHandlingEnabled returns
        // true so replies reach handleResponse.
        initHandler();
        new CRMManager(getAppContext()).getImportantTaskFeedbacks(msgId, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_btn) {
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            options.setMsgId(msgId);
            options.setTitle(getString(R.string.action_message_detail));
            // This is the same message type that ImportantTaskFeedbackFragment uses when it
            // publishes feedback, so the search shows those feedback messages.
            options.setMessageType("129001");
            options.setSearchType(7);
            // Listeners are notified before the search screen starts; onItemClick repeats the same
            // sequence.
            Utility.notifySearchMessageChanged(getAppContext());
            Intent intent = SearchMessage.createIntentWithOptions(getContext(), options);
            intent.putExtra("from_where", "1");
            startActivity(intent);
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a null check, so the fragment must be created
        // with an arguments bundle.
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The row is read from the field adapter, not the parameter. The cast holds because
        // handleResponse fills the adapter with CriticalMissionPerson objects.
        CriticalMissionList.CriticalMissionPerson person = (CriticalMissionList.CriticalMissionPerson) this.adapter.getItem(position);
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
        options.setMsgId(msgId);
        // userId is turned into text with String.valueOf before it goes into the search options.
        options.setUserId(String.valueOf(person.userId));
        options.setTitle(getString(R.string.action_message_detail));
        options.setMessageType("129001");
        options.setSearchType(7);
        Utility.notifySearchMessageChanged(getAppContext());
        Intent intent = SearchMessage.createIntentWithOptions(getContext(), options);
        intent.putExtra("from_where", "1");
        startActivity(intent);
    }

    /**
     * Row contract used by bindItem; a null key or value is shown as empty text.
     */
    public interface DetailItem {
        String getIconUrl();

        String getKey();

        String getValue();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing this as the listener routes the button's clicks to onClick under
        // R.id.title_right_btn.
        UIAction.setRightButton(view, R.string.from_feel_back, this);
        UIAction.setFragmentTitleRes(this, R.string.action_message_detail);
    }
}
