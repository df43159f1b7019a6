/*
 * Publishes a hand-over message. The user picks a post, the people included, the inheritors and a
 * hand-over condition, and writes optional text. onViewCreated binds the views and click rows.
 * onActivityCreated restores the text draft and requests the category list; its response fills the
 * condition dialog and picks a default condition. onClick opens pickers under request codes 0, 1
 * and 2, and onActivityResult stores what comes back in fields. buildMessage later reads those
 * fields to fill the Message, so the selections must exist before it runs.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DiaryPost;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

@FragmentName("PublishHandOverFragment")
public class PublishHandOverFragment extends BasePublishFragment implements OptionsDialog.OnItemSelectListener {

    private View rootView;
    private TextView postView;
    private FaceEditText contentEdit;
    private TextView includingPeopleView;
    private TextView inheritorPeopleView;
    private TextView handOverConditionView;
    private Context context;
    private ArrayList<GroupRelationInfo> includingPeople;
    private ArrayList<GroupRelationInfo> inheritorPeople;
    private String postName;
    private String postId;
    private String categoryId;
    private String categoryName;
    private String groupNumber;
    private String messageType;
    private CategoryLogic categoryLogic;
    /**
     * Built on first use by getOptionsDialog and released in onDestroyView, so a later view gets a
     * fresh dialog.
     */
    private OptionsDialog optionsDialog;

    /**
     * Creates the dialog lazily and registers this fragment as its listener, so a selection
     * reaches onItemSelected.
     */
    private OptionsDialog getOptionsDialog() {
        if (optionsDialog == null) {
            optionsDialog = new OptionsDialog(getActivity());
            optionsDialog.setItemListener(this);
        }
        return optionsDialog;
    }

    /**
     * Returns null after showing a toast when no post is chosen, or when neither people list is
     * chosen. Views show their hint text until a selection replaces it, so comparing against the
     * hint strings tells whether a choice was made.
     */
    @Override
    protected Message buildMessage(boolean isShare) {
        Message message = null;
        String hintShould = getString(R.string.hint_should);
        String hintOptional = getString(R.string.hint_optional);
        if (hintShould.equals(postView.getText().toString())) {
            showShortToast(getString(R.string.publish_hand_over_chose_post));
        } else if (hintOptional.equals(includingPeopleView.getText().toString()) && hintOptional.equals(inheritorPeopleView.getText().toString())) {
            showShortToast(getString(R.string.publish_hand_over_must_chose_one));
        } else {
            // When the base builder yields null, nothing more is filled and null is returned.
            message = super.buildMessage(isShare);
            if (message != null) {
                Utility.fillMessageSender(message);
                Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId2());
                message.setType(messageType);
                String refId = MessageManager.newUuid();
                message.setRefId(refId);
                message.setGroupId(groupNumber);
                // Merges both lists into one array, tagging included people with type "0" and
                // inheritors with type "1". Each relatedId is copied as a string user id. For
                // example, one included person with relatedId 42 and one inheritor with relatedId
                // 7 give entries "42"/"0" and "7"/"1".
                ArrayList<GroupRelationInfo> persons = new ArrayList<GroupRelationInfo>();
                if (includingPeople != null) {
                    for (GroupRelationInfo relationInfo : includingPeople) {
                        GroupRelationInfo info = new GroupRelationInfo();
                        info.setUserId("" + relationInfo.getRelatedId());
                        info.setType("0");
                        info.setUserName(relationInfo.getName());
                        persons.add(info);
                    }
                }
                if (inheritorPeople != null) {
                    for (GroupRelationInfo relationInfo : inheritorPeople) {
                        GroupRelationInfo info = new GroupRelationInfo();
                        info.setUserId("" + relationInfo.getRelatedId());
                        info.setType("1");
                        info.setUserName(relationInfo.getName());
                        persons.add(info);
                    }
                }
                // The anonymous TypeToken subclass keeps the generic element type, so Gson
                // serializes the list as GroupRelationInfo objects.
                Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                }.getType();
                String extension = GsonUtil.getGson().toJson(persons, type);
                message.setExtension(extension);

                // categoryId and categoryName are either the default found in handleResponse or
                // the value picked in the dialog, whichever was set last.
                DiaryPost diary = new DiaryPost();
                diary.setPostCategoryId(postId);
                diary.setPostCategoryName(postName);
                diary.setCategoryId(categoryId);
                diary.setCategoryName(categoryName);
                String content = contentEdit.getText().toString();
                diary.setDiary(content);
                message.setMsgJson(diary.toJsonString());
                // Stores the text as a draft, which onActivityCreated reads back into the editor
                // next time.
                AppPreferences.setDiary(context, content);
            }
        }
        return message;
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 1280 is handled here; every other id goes to the base handler.
        switch (response.getRequestInfo().getRequestId()) {
            case 1280: {
                Object data = response.getData();
                CategoryResp resp = (CategoryResp) data;
                ArrayList<CategoryResp.Category> categorys = resp.getCategorys();
                ArrayList<OptionsDialog.OptionItem> optionItems = new ArrayList<OptionsDialog.OptionItem>();
                // The first loop picks, as the default condition, the category whose name equals
                // the student_weight_2 string. If several match, the last one wins, and if none
                // match the fields stay unset.
                if (categorys != null && !categorys.isEmpty()) {
                    for (CategoryResp.Category category : categorys) {
                        String string = getString(R.string.student_weight_2);
                        if (string.equals(category.getName())) {
                            categoryId = String.valueOf(category.getId());
                            categoryName = category.getName();
                        }
                    }
                    // The second loop offers every category in the dialog, with the category id as
                    // item data; onItemSelected reads that id back.
                    for (CategoryResp.Category category : categorys) {
                        OptionsDialog.OptionItem optionItem = OptionsDialog.obtainItemWithData(getOptionsDialog(), 0, category.getName(), category.getId());
                        optionItems.add(optionItem);
                    }
                    getOptionsDialog().setItems(optionItems);
                    // Returning here skips the base handler once the dialog has its items.
                    return;
                }
                UIAction.showResponseError(this, getActivity(), response, 0);
                // falls through to the default handling
            }
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_hand_over_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_hand_over_content_hint;
    }

    /**
     * Unchecked generic cast: the assignment target picks the type, so a mismatch between the id
     * and the field type fails with ClassCastException at the call site.
     */
    public <T> T findView(int res) {
        return (T) rootView.findViewById(res);
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean isContentRequired() {
        return false;
    }

    /**
     * Returns false only when all four checks hold: the post still shows the required hint, the
     * inheritor label still shows the optional hint, the condition label shows the
     * student_weight_2 text, and the text is blank. Any one difference counts as content.
     */
    @Override
    protected boolean hasContent() {
        String hintShould = getString(R.string.hint_should);
        String hintOptional = getString(R.string.hint_optional);
        String student_weight_2 = getString(R.string.student_weight_2);
        return !(hintShould.equals(postView.getText().toString()) && hintOptional.equals(inheritorPeopleView.getText().toString())
                && student_weight_2.equals(handOverConditionView.getText().toString())
                && contentEdit.getText().toString().trim().isEmpty());
    }

    /**
     * Returns null without binding anything when rootView is not set yet, so it only works after
     * onViewCreated has stored the view. Clicks on bound rows go to onClick.
     */
    public View bindClickView(int res) {
        View view;
        if (rootView != null) {
            view = rootView.findViewById(res);
            view.setOnClickListener(this);
        } else {
            view = null;
        }
        return view;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_hand_over;
    }

    /**
     * Relies on onViewCreated having run first, because contentEdit and context are set there. The
     * category response comes back through the weak listener into handleResponse as request 1280.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        groupNumber = getGroupNumber();
        messageType = getMessageType();
        String draft = AppPreferences.getDiary(context);
        contentEdit.setText(draft);
        categoryLogic = new CategoryLogic(getActivity().getApplicationContext());
        initHandler();
        String userId = getUserId2();
        categoryLogic.requestCategoryList(userId, 0L, "115", new WeakRefResponseListener(this));
    }

    /**
     * Results are dropped when the fragment is detached or the result is not OK. The codes 0, 1
     * and 2 match the pickers started in onClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String text = null;
        if (data != null) {
            text = data.getStringExtra("text");
        }
        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
        }.getType();
        switch (requestCode) {
            case 0: {
                // A text that does not parse to a category leaves the previous post and label
                // unchanged.
                CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                if (category != null) {
                    postName = category.getName();
                    postId = String.valueOf(category.getId());
                    postView.setText(category.getName());
                }
                // Cases 0 and 1 return without calling the base method; case 2 breaks and reaches
                // it, as do unknown codes.
                return;
            }
            case 1:
                try {
                    // A parse failure is logged, and the assignment does not happen, so the
                    // previous list is kept.
                    includingPeople = GsonUtil.getGson().fromJson(text, type);
                } catch (Exception e) {
                    FileLogger.logError("PublishHandOverFragment", " fromJson error", e);
                }
                if (includingPeople != null) {
                    // A single person shows that person's name; any other count shows the
                    // formatted count, e.g. 3 people give publish_notice_members_fmt with 3.
                    String string = includingPeople.size() == 1 ? includingPeople.get(0).getName() : getString(R.string.publish_notice_members_fmt, includingPeople.size());
                    includingPeopleView.setText(string);
                }
                return;
            case 2:
                inheritorPeople = GsonUtil.getGson().fromJson(text, type);
                if (inheritorPeople != null) {
                    String string = inheritorPeople.size() == 1 ? inheritorPeople.get(0).getName() : getString(R.string.publish_notice_members_fmt, inheritorPeople.size());
                    inheritorPeopleView.setText(string);
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.post_view) {
            startActivityForResult(NormalActivity.selectPost(getActivity(), groupNumber, messageType), 0);
        } else if (id == R.id.including_people_view) {
            // Both fields are null only before any post has been picked. The included-people
            // picker is filtered by postId, so a post must come first.
            if (postName == null && postId == null) {
                showShortToast(getString(R.string.publish_hand_over_chose_post_first));
                return;
            }
            Intent intent = GroupMembers.createCategoryIntent(context, groupNumber, postId, true);
            startActivityForResult(intent, 1);
        } else if (id == R.id.inheritor_people_view) {
            Intent intent = GroupMembers.createIntent(context, null, groupNumber, groupName, true, null, null);
            // The inheritor picker lists the whole group, with the select type passed as it
            // stands.
            GroupMembers.putSelectType(intent, 12);
            startActivityForResult(intent, 2);
        } else if (id == R.id.hand_over_condition_view) {
            // The dialog shows whatever items the category response has set; before that response
            // arrives it has none from this class.
            getOptionsDialog().show();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Replaces the default condition; the data is the category id stored on the item in
     * handleResponse.
     */
    @Override
    public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem optionItem) {
        categoryName = optionItem.getText().toString();
        categoryId = String.valueOf(optionItem.getData());
        handOverConditionView.setText(categoryName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing and dropping the dialog stops it from outliving the view it was shown from;
        // getOptionsDialog builds a new one on demand.
        if (optionsDialog != null) {
            optionsDialog.clear();
            optionsDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must be set before the bindClickView and findView calls below, which both read
        // it.
        rootView = view;
        context = getActivity();
        bindClickView(R.id.post_view);
        bindClickView(R.id.including_people_view);
        bindClickView(R.id.inheritor_people_view);
        bindClickView(R.id.hand_over_condition_view);
        postView = findView(R.id.tv_post);
        includingPeopleView = findView(R.id.tv_including_people);
        inheritorPeopleView = findView(R.id.tv_inheritor_people);
        handOverConditionView = findView(R.id.tv_hand_over_condition);
        contentEdit = findView(R.id.text);
    }
}
