/*
 * Lets the user score each item of a question stored with a message, then submits the scores.
 * onCreate reads the arguments and closes when there is no message id. onViewCreated sets up the
 * title bar and empties the container. onActivityCreated builds one rating view per question item
 * from the locally stored record and updates the sender subtitle. The OK button sends the scores
 * through MessageManager only when every item is scored, and a request 1027 reply with code 1
 * closes the screen. Back shows an exit confirmation once any item has a score.
 */
package cn.soldalix.groups.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.TeacherEncourageView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师评价
 *
 *
 */
@FragmentName(value = "TeacherEncourageFragment")
public class TeacherEncourageFragment extends BaseResponseFragment implements View.OnClickListener, BackPressHandler {

    private TextView subTitleView;

    private LinearLayout rootView;

    private Uri contentUri;

    private String title;

    private String subTitle;

    private String msgId;

    private String groupNumber;
    
    private String contactId;

    /**
     * The parsed stored question; its id and type are copied into the submitted answer.
     */
    private QuestionInfo.Question question;

    /**
     * One rating view per question item, in item order, each tagged with its item id as a Long.
     */
    private List<TeacherEncourageView> encourageViews;

    /**
     * Exit confirmation shown by onBackPressed; dismissed and dropped in onDestroyView.
     */
    private CustomDialog progressDialog20;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.teacher_encourage, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // The base class sees every response first, then request 1027 is handled here.
        super.handleResponse(response);
        switch (response.getRequestInfo().getRequestId()) {
            case 1027:
                // Progress is dismissed on both success and failure before the result is checked.
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    closeSelf();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
        }
    }

    public void submitAnswer(String msgId, QuestionInfo.Question question) {
        // Nothing is sent when the id is empty or the question is missing, for example when
        // initAnswers never stored one.
        if (!StringUtils.isEmpty(msgId) && question != null) {
            initHandler();
            showProgress(R.string.submitting_data, true);
            // Sends with the argument-supplied group number and content URI, the current user's id
            // and the listener for the 1027 reply.
            MessageManager.getInstance(getActivity().getApplicationContext()).sendJoinRequest(groupNumber,
                    msgId,
                    getUserId2(),
                    question,
                    4,
                    new WeakRefResponseListener(this),
                    contentUri,
                    "1032");
        }
    }

    protected void initAnswers() {
        if (StringUtils.isEmpty(msgId)) {
            closeSelf();
            return;
        }
        // The record is looked up by the content URI, message id and current user.
        ContentQueries.BaseRecord record = ContentQueries.BaseRecord.findEntity(getActivity(), contentUri, msgId, getUserId2());

        if (record == null) {
            closeSelf();
            return;
        }
        // Each failed step closes the screen: no message id, no record, empty question text,
        // unparseable text or no items.
        String et = record.getEt();
        if (StringUtils.isEmpty(et)) {
            closeSelf();
            return;
        }

        QuestionInfo.Question question = QuestionInfo.Question.parse(et);
        if (question == null) {
            closeSelf();
            return;
        }
        List<QuestionInfo.QuestionItem> questionItems = question.getItems();
        if (questionItems == null || questionItems.isEmpty()) {
            closeSelf();
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        this.encourageViews = new ArrayList<TeacherEncourageView>();
        // Items are numbered from 1 in list order, so three items show as 1, 2 and 3.
        int i = 1;
        for (QuestionInfo.QuestionItem item : questionItems) {
            TeacherEncourageView encourageView = (TeacherEncourageView) inflater.inflate(R.layout.teacher_encourage_view, rootView, false);
            encourageView.setQuestion(i, item);
            // The tag holds the item id and is cast back to Long when scores are read, so the id
            // must be a Long.
            encourageView.setTag(item.getId());
            encourageViews.add(encourageView);
            // rootView was set and emptied in onViewCreated, which runs before onActivityCreated
            // calls this.
            rootView.addView(encourageView);
            i++;
        }
        // Stored only after all views are built; until then submitAnswer sends nothing.
        this.question = question;
    }

    @Override
    public boolean onBackPressed() {
        // The loop stops at the first positive score. For example, with scores 0 and 3 the dialog
        // shows and true is returned; with all 0 it returns false.
        if (encourageViews != null && !encourageViews.isEmpty()) {
            boolean hasSelected = false;
            for (TeacherEncourageView view : encourageViews) {
                QuestionInfo.QuestionItem selectedItem = new QuestionInfo.QuestionItem();
                selectedItem.setId((Long) view.getTag());
                int score = view.getRatingScore();
                selectedItem.setScore(score);
                if (score > 0) {
                    hasSelected = true;
                    break;
                }
            }
            if (hasSelected) {
                progressDialog20 = UIAction.createExitDialog(getActivity(), this);
                progressDialog20.show();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAnswers();
        // 更新发送人
        if (!StringUtils.isEmpty(contactId)) {
            // Looks up the sender by user, message and contact id, and the sender's name and role
            // label replace the subtitle.
            ContentQueries.MsgMemberRecord record = ContentQueries.MsgMemberRecord.updateContent(getActivity(), ProviderUris.MemberMessage.uri, getUserId2(), msgId, contactId);
            if (record != null) {
                String name = record.getName();
                String function = record.getUType();
                StringBuilder builder = new StringBuilder();
                builder.append(name);
                // Role "2" appends the teacher label and "3" the parent label; other roles add
                // nothing.
                if ("2".equals(function)) {
                    builder.append(getString(R.string.group_members_teacher));
                } else if ("3".equals(function)) {
                    builder.append(getString(R.string.group_members_parent));
                }
                // Only text longer than one character replaces the subtitle, so a one-character
                // name with no role label keeps the original subtitle.
                if (builder.length() > 1) {
                    subTitleView.setText(builder.toString());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.title_left_img_btn:
                // Goes through the activity's own back handling rather than closing directly.
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                // Submission is all or nothing: every rating view must have a positive score.
                if (encourageViews != null && !encourageViews.isEmpty()) {
                    List<QuestionInfo.QuestionItem> questionItems = new ArrayList<QuestionInfo.QuestionItem>();
                    for (TeacherEncourageView view : encourageViews) {
                        QuestionInfo.QuestionItem questionItem = new QuestionInfo.QuestionItem();
                        questionItem.setId((Long) view.getTag());
                        int score = view.getRatingScore();
                        questionItem.setScore(score);
                        // The first unscored item shows a tip and stops the submit. For example,
                        // scores 4, 0, 5 send nothing.
                        if (score <= 0) {
                            showLongToastRes(R.string.teacher_encourage_empty_tip);
                            return;
                        } else {
                            questionItems.add(questionItem);
                        }
                    }

                    if (!questionItems.isEmpty()) {
                        // A new question copies the stored id and type but carries only the scored
                        // items.
                        QuestionInfo.Question question = new QuestionInfo.Question();
                        question.setId(this.question.getId());
                        question.setType(this.question.getType());
                        question.setItems(questionItems);
                        submitAnswer(msgId, question);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.contentUri = args.getParcelable("content_uri");
        this.title = args.getString("title");
        this.subTitle = args.getString("sub_title");
        this.msgId = args.getString("msg_id");
        this.groupNumber = args.getString("group_number");
        this.contactId = args.getString("contact_id");
        // A missing message id closes the screen before any view work.
        if (StringUtils.isEmpty(msgId)) {
            closeSelf();
            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog20 != null) {
            if (progressDialog20.isShowing()) {
                progressDialog20.dismiss();
            }
            progressDialog20 = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
        subTitleView = (TextView) view.findViewById(R.id.sub_title_text);
        subTitleView.setText(StringUtils.nullToEmpty(subTitle));
        rootView = (LinearLayout)view.findViewById(R.id.root_view);
        // Emptied so that only the rating views built in initAnswers remain.
        rootView.removeAllViews();
    }

}
