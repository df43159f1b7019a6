/*
 * Adds a feedback form above a message search list, then publishes the feedback as a type "129001"
 * message. showNotifyDialog inflates the header: a content box, a read-only manager row showing
 * the current user's name in this group, a progress row, and a section title. The progress row
 * opens a category picker, and onActivityResult keeps the first category it returns. The OK button
 * checks the content and progress, builds the message, fills in the sender and publishes it. The
 * reply with id 1026 closes the screen on success.
 */
package cn.soldalix.architecture.importanttask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.fragment.SelectCategoryFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UserSession;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ImportantTaskFeelBackFragment")
public class ImportantTaskFeedbackFragment extends SearchMessageFragment {
    /**
     * The view fields are created in showNotifyDialog, and onClick and bindFooterView use them
     * without null checks, so the header must exist before either runs.
     */
    private TextView managerView;
    private EditText contentInput;
    private TextView progressView;
    /**
     * Null until the picker returns; submitting while it is null shows a toast instead of
     * publishing.
     */
    private Category selectedProgress;
    private View sectionView;

    /**
     * Starts the activity itself before returning the intent. The options travel as JSON under
     * "options".
     */
    public static final Intent newIntent(Context context, SearchOptions options) {
        Intent intent = NormalActivity.createFragmentIntent(context, ImportantTaskFeedbackFragment.class);
        intent.putExtra("options", options.toJson());
        context.startActivity(intent);
        return intent;
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // The publish response. Only this request id dismisses the progress, and only its
            // success closes the screen; a failure shows its error and keeps the typed feedback.
            case 1026:
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    closeSelf();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void bindFooterView(ArrayList<Message2> data, View footerView) {
        super.bindFooterView(data, footerView);
        // The section title under the form shows only when the list has messages; for null or
        // empty data it stays hidden, as set in showNotifyDialog.
        sectionView.setVisibility(Utility.isNotEmpty(data) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void showNotifyDialog() {
        Context context = getActivity();
        View view = LayoutInflater.from(context).inflate(R.layout.important_task_feel_back_header_view, null);
        contentInput = (EditText) view.findViewById(cn.soldalix.ui.R.id.text);
        contentInput.setHint(R.string.input_content_please);
        managerView = UIAction.initOptionalItem(view, R.id.duty_person_item, R.string.crm_plan_managers,null, Boolean.valueOf(false));
        managerView.setTextColor( AppResources.getColor(R.color.black));
        managerView.setGravity(Gravity.RIGHT);
        progressView = UIAction.initOptionalItem(view, R.id.task_progress_item, R.string.execute_progress, this, Boolean.valueOf(false));
        // Looks up the current user's name in this group to fill the manager row.
        String name = ContentQueries.GroupMember.queryName(getActivity(), groupId, getUserId2(), getUserId2());
        managerView.setText(name);
        sectionView = view.findViewById(R.id.section_item);
        sectionView.setVisibility(View.GONE);
        UIAction.setItemSectionTitleRes(view, R.id.section_item,R.string.important_task_feel_back_section);

        // The third argument marks the header as not selectable, so taps on the form are not
        // handled as list item clicks.
        getListView().addHeaderView(view, getListView(), false);
    }

    /**
     * Overwrites the sender name and avatar with the current user's group-member record. If no
     * record is found, the values from fillMessageSender stay.
     */
    protected void applyProgress(Message message) {
        ContentQueries.GroupMember groupMember = ContentQueries.GroupMember.queryMember(getActivity(), groupId, getUserId2(), getUserId2());
        if (groupMember != null) {
            // copy the stored member values onto the sender fields
            message.setFromUserName(groupMember.getName());
            message.setFromUserAvatar(groupMember.getAvatar());
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the subtitle that the base search screen may have set.
        UIAction.setSubTitleText(this,"");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, before any view is
        // touched.
        if (!isAdded()) {
            return;
        }
        if (Activity.RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 300: {
                // data is read without a null check, so an OK result for request 300 must carry an
                // intent.
                String jsonString = data.getStringExtra("json_string");
                if (StringUtils.isNotBlank(jsonString)) {
                    List<Category> categoryList =Utility.parseJsonList(jsonString, Category.class);
                    if (Utility.isNotEmpty(categoryList)) {
                        // Only the first category is kept; if the picker returns two, the second
                        // is ignored.
                        selectedProgress = categoryList.get(0);
                        progressView.setText(StringUtils.nullToEmpty(selectedProgress.getName()));
                    }
                }
                // Returns here so request 300 is not handed on to the base class.
                return;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.task_progress_item) {
            // The picker result comes back to onActivityResult under request code 300.
            Intent i = SelectCategoryFragment.createCategorySelectIntent(getActivity(), "223", 0, getString(R.string.execute_progress), null);
            startActivityForResult(i,300);
        } else if (id == R.id.title_right_img_btn) {
            String content = contentInput.getText().toString();
            // Content is checked before progress, so only one toast shows per tap.
            if (StringUtils.isEmpty(content)) {
                showLongToastRes(R.string.reply_footer_panel_hint_text);
            }else if(selectedProgress==null){
                showLongToastRes(R.string.please_select_progress);
            }else{
                Message message = new Message();
                message.setCategoryId(selectedProgress.getId());
                message.setContent(content);
                message.setGroupId(groupId);
                message.setType("129001");
                // The parent id is the current user's id turned into a Long.
                message.setParentId(Long.valueOf(UserSession.getUserId()));
                // fillMessageSender must run before applyProgress so that the group-member name
                // and avatar overwrite its values.
                Utility.fillMessageSender(message);
                applyProgress(message);
                // A new ref id is made on each submit, so every tap that gets this far sends a
                // distinct message.
                message.setRefId(MessageManager.newUuid());

                initHandler();
                // The progress can be cancelled by the user; only the 1026 reply in handleResponse
                // dismisses it otherwise.
                showProgressCancelable(R.string.submitting_data);
                MessageManager.getInstance(getActivity()).publishMessage(message, getUserId2(), new WeakRefResponseListener(this));
            }
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this,R.string.immediately_fellback);
        UIAction.setRightImageButton(view, R.drawable.ic_ok,this);
    }
}
