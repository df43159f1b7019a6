/*
 * Lists the saved message templates for one group and message type, and returns the picked
 * template as JSON to the screen that opened it. onCreate reads the group and message type from
 * the ParameterEntity argument and the caller's class name from a second extra. onActivityCreated,
 * each refresh and each new template call addNotifyEntryHeader, which requests the template list.
 * handleResponse turns each returned MessageItem into a Message2 row for the inherited adapter.
 * The title bar's right button opens the caller's form with publish state 1 to create a template,
 * and an OK result fetches the list again.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageItem;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectTemplateFragment")
public class SelectTemplateFragment extends SearchMessageFragment {

    ParameterEntity parameterEntity;
    private String cacheKey;
    private List<MessageItem> templates;
    /**
     * Fully qualified name of the form class that opened this list, used to open that form for a
     * new template.
     */
    private String packageName;

    public static final Intent createIntent(Context context, ParameterEntity entity, String className) {
        Intent intent = NormalActivity.createFragmentIntent(context, SelectTemplateFragment.class);
        intent.putExtra("BASE_PARAMETER", entity);
        intent.putExtra("package_name", className);
        return intent;
    }

    private void addNotifyEntryHeader() {
        initHandler();
        showProgressCancelable(R.string.loading_data);
        // cacheKey comes from the group lookup in onCreate and is sent with the message type from
        // the parameters.
        MessageManager.getInstance(getAppContext()).getMessageTemplateList2(cacheKey, parameterEntity.messageType, new WeakRefResponseListener(this));
    }

    @Override
    protected void showNotifyDialog() {
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1079: {
                // The pull-to-refresh indicator stops on every reply to this request, whether it
                // succeeded or not.
                refreshListView.finishRefresh();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // templates keeps the raw items so onItemClick can map a row back to its
                    // MessageItem by position.
                    templates = resp.templates;
                    if (Utility.isNotEmpty(templates)) {
                        ArrayList<Message2> list = new ArrayList<Message2>(templates.size());
                        for (MessageItem item: templates) {
                            Message message = item.message;
                            Message2 message2 = new Message2();
                            Utility.fillModelFromMessage(getActivity(), message2, message);
                            // The business logo fills the avatar slot, the template item is
                            // attached to the row, and createTime is parsed with parseGmtTime into
                            // milliseconds.
                            message2.setFromUserAvatar(message.businessLogo);
                            message2.setMessageTemplate(item);
                            message2.setCreateTime(DateTimeUtil.parseGmtTime(getActivity(), item.createTime).getTime());
                            list.add(message2);
                        }
                        approvalData = list;
                        adapter.setItems(list);
                        adapter.setApprovalRequired(approvalRequired);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty or missing list clears any rows left from a previous load.
                        ArrayList<Message2> empty = new ArrayList<Message2>();
                        approvalData = empty;
                        adapter.setItems(empty);
                        adapter.notifyDataSetChanged();
                    }
                    dismissProgress();
                } else {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addNotifyEntryHeader();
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
            case 30000: {
                // A template created in the form opened with 30000 appears after this reload.
                addNotifyEntryHeader();
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.title_right_img_btn == id) {

            Class clazz = null;
            try {
                // Class.forName loads the caller's form by the name given to createIntent; if the
                // class is not found, the tap only prints the stack trace.
                clazz = Class.forName(packageName);
                Intent intent = NormalActivity.createFragmentIntent(getActivity(), clazz);
                NormalActivity.putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
                // State 1 makes BaseFragment hide its template controls and save the message as a
                // template on submit.
                intent.putExtra(BaseFragment.PUBLISH_STATE_KEY, 1);
                startActivityForResult(intent, 30000);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding BASE_PARAMETER; its group fields are copied into the
        // inherited fields that the parent list code reads.
        parameterEntity = (ParameterEntity) getArguments().getParcelable("BASE_PARAMETER");
        packageName = getArguments().getString("package_name");
        groupId = parameterEntity.groupId;
        groupNumber = parameterEntity.groupNumber;
        groupType = parameterEntity.groupType;
        groupName = parameterEntity.groupName;
        messageType = parameterEntity.messageType;
        cacheKey = ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), groupNumber);
        selectMode = "1";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are removed from the position, so a click on a header is ignored. A row's
        // position after the headers indexes templates directly, which holds because the adapter
        // rows are built from that list in the same order.
        if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            MessageItem it = templates.get(position - ((ListView) parent).getHeaderViewsCount());
            Intent intent = new Intent();
            // The message JSON is returned under json_string, which BaseFragment reads for request
            // 209.
            intent.putExtra("json_string", it.message.toJson());
            setResultAndFinish(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Load-more is turned off because the whole list comes from one request.
        refreshListView.setCanLoadMore(false);
        titleText.setText(R.string.template_title);
        subTitleText.setText(StringUtils.nullToEmpty(groupName));
    }

    @Override
    protected void reloadCachedMessages() {
        addNotifyEntryHeader();
    }
}
