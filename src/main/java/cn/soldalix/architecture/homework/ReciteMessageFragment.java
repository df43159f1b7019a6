/*
 * Shows one posted assignment as a list header, optionally an answer card built from appraise
 * JSON, and under them the replies split into a recommended section and a plain section, and lets
 * the viewer grade a reply. onCreate reads the arguments, showNotifyDialog copies ids and the
 * message type from searchOptions and adds the header view, and onActivityCreated fills that
 * header, adds the answer card and requests the homework setting. The setting comes back in
 * handleResponse as metadata that fixes scoreType and scoreParentId; for score type "1" a second
 * request fills categories3. A tap on a scorable reply goes through onItemClickHook to a text
 * dialog, a category picker or a star dialog. Each of them ends in submitEvaluation, which posts
 * one graded answer tied to the header message.
 */
package cn.soldalix.architecture.homework;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.HomeWorkRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.MessageListLoader3;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.HomeworkSubmit;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.AnswerCardView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.EvaluateUtils;
import cn.soldalix.architecture.score.recite.RecitationScoreHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 背诵布置消息列表
 */
@FragmentName("ReciteMessageFragment")
public class ReciteMessageFragment extends SearchMessageFragment implements AudioBubbleView.AudioPlayCtrl.PlayCallback {
    /**
     * Id taken from searchOptions.getGroupId(). onLoadFinished keeps only replies whose parent id
     * matches it, and the header, answer card and onRequestSucceeded's local lookup all use it.
     */
    private String groupId4;
    /**
     * Set from the "from_vc" argument; with a non-empty textContent, the header is built from the
     * parsed text instead of being loaded.
     */
    private boolean fromVc;
    private String schoolId2;
    /**
     * Value of the "text" argument, read by Message2.parse in onActivityCreated.
     */
    private String textContent;

    /**
     * Score categories from the 1280 response; stays null until then, so the picker cannot be
     * built before it arrives.
     */
    private ArrayList<CategoryResp.Category> categories3;
    /**
     * Built on first use and then reused, so it keeps the category list it was built with even if
     * categories3 is later replaced.
     */
    private OptionsDialog categoryPicker;
    /**
     * Created together with evaluateEdit in showEvaluateDialog and kept for later shows.
     */
    private Dialog evaluateDialog;
    private EditText evaluateEdit;
    /**
     * Reply last tapped in onItemClickHook; the text dialog and the category picker grade this
     * message.
     */
    private Message2 selectedMessage4;
    /**
     * Keeps inflateRecycleView from adding its empty-state headers more than once, since
     * onLoadFinished can call it on every empty load.
     */
    private boolean headerAdded;
    /**
     * Copied from searchOptions in showNotifyDialog; it decides whether the answer card is shown,
     * the header title, whether the search receiver is registered and the redirect test in
     * onRequestSucceeded.
     */
    private String messageType;

    /**
     * Value of the "m_homework_score_type" metadata item; empty until that metadata arrives, and
     * onItemClickHook maps "0", "1" and "2" to text, category and star grading.
     */
    private String scoreType;
    /**
     * Parent id of the same metadata item; submitEvaluation parses it with Long.valueOf and
     * requestScoreItems sends it as "parentId".
     */
    private String scoreParentId;
    /**
     * The header's message, captured in onActivityCreated; its msg id is submitted as the homework
     * message id of every grade.
     */
    private Message2 simpleMessage;
    /**
     * Only assigned in showNotifyDialog; onActivityCreated calls it without a null check under the
     * same searchOptions and groupId test, so it relies on that view having been inflated.
     */
    private MessageHeaderView messageHeaderView;
    /**
     * One list handed to both the header and the answer card so they share which messages have
     * their images expanded; created in onActivityCreated and emptied in place in onDestroyView.
     */
    private ArrayList<String> expandImagesMsgIds;

    /**
     * Adds a section title and an empty-state view as non-selectable list headers and turns off
     * paging; called from onLoadFinished when no reply is left to show.
     */
    private void inflateRecycleView() {
        if (!headerAdded) {
            View sectionView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.list_section_item, getListView(), false);
            TextView tv = (TextView) sectionView.findViewById(R.id.section_title);
            tv.setText(R.string.home_work_answer_title);
            getListView().addHeaderView(sectionView, getListView(), false);
            View emptyView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.list_empty_view, getListView(), false);
            ImageView imageView = (ImageView) emptyView.findViewById(R.id.empty_icon);
            TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the icon is pushed down by 50 raw pixels whatever the
            // screen density.
            params1.setMargins(0, 50, 0, 0);
            imageView.setLayoutParams(params1);
            textView.setText(R.string.homework_no_answer);
            emptyView.setBackgroundColor(getResources().getColor(R.color.bg_item_normal));
            emptyView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            getListView().addHeaderView(emptyView, getListView(), false);
            // With no replies there is nothing to page in, so load-more is switched off on the
            // list.
            refreshListView.setCanLoadMore(false);
            headerAdded = true;
        }
    }

    /**
     * Does nothing but toast while
     * categories3 is still empty, which is the case until the 1280 response arrives.
     */
    private void showScoreCategoryPicker() {
        // The picker is built once; afterwards later calls only show it again.
        if (categoryPicker == null) {
            if (Utility.isEmpty(categories3)) {
                showLongToastRes(R.string.loading_data);
                return;
            }
            categoryPicker = new OptionsDialog(getActivity());
            // Each item's id is its index in categories3, which is what lets onItemSelected look
            // the category up with item.getId().
            for (int i = 0; i < categories3.size(); i++) {
                categoryPicker.addItem(i, categories3.get(i).getName());
            }
            categoryPicker.setItemListener(new OptionsDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    int position = item.getId();
                    CategoryResp.Category category = categories3.get(position);
                    // The category's value is sent as the score text and its id as the category
                    // id.
                    submitEvaluation(selectedMessage4, category.getValue(),
                            category.getId(), category.getName());
                }
            });
        }
        categoryPicker.show();
    }

    /**
     * Returns null for a null message, otherwise a new Message2 filled through
     * Utility.fillModelFromMessage.
     */
    private Message2 buildSimpleMessage(Message message) {
        Message2 retMessage = null;
        if (message != null) {
            retMessage = new Message2();
            Utility.fillModelFromMessage(getActivity(), retMessage, message);
        }
        return retMessage;
    }

    /**
     * Mirrors a message's media into the attachment table as one provider batch. A first pass
     * collects the distinct ids of media not marked "d" and asks the provider which of them
     * already have records for this user. A second pass emits a delete for each "d" media, an
     * update for ids already on record and an insert for new ones. Media with a null id or a null
     * entry are skipped in both passes.
     */
    private void saveMedia(Message message) {
        final List<Media> medias = message.getMedias();
        if (medias == null || medias.isEmpty()) {
            return;
        }

        // 更新附件记录
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentValues cv = null;
        ArrayList<String> aIds = null;
        for (Media media : medias) {
            if (media == null) {
                continue;
            }
            Long id = media.getId();
            // Ids marked "d" are left out of the lookup, because they are deleted below whatever
            // is on record.
            if (id != null && !"d".equals(media.getOperation())) {
                String aid = String.valueOf(id);

                if (aIds == null) {
                    aIds = new ArrayList<String>();
                }

                if (!aIds.contains(aid)) {
                    aIds.add(aid);
                }
            }
        }

        ArrayList<String> recordMsgIds = null;
        if (aIds != null && !aIds.isEmpty()) {
            recordMsgIds = ContentQueries.AttachmentRecord.listMsgIds(getActivity(), ProviderUris.Attachment.uri,
                    aIds.toArray(new String[aIds.size()]), getUserId2());
            // After the lookup, aIds is dropped and recreated in the second pass to hold the ids
            // deleted so far in this batch.
            aIds.clear();
        }

        ContentQueries.AttachmentRecord attachmentRecord = new ContentQueries.AttachmentRecord();

        aIds = null;

        String userId = getUserId2();
        attachmentRecord.setUserId(userId);
        for (Media media : medias) {
            if (media == null) {
                continue;
            }
            Long id = media.getId();
            if (id == null) {
                continue;
            }

            String aid = String.valueOf(id);

            if ("d".equals(media.getOperation())) {
                // 删除
                operations.add(ContentProviderOperation.newDelete(ProviderUris.Attachment.uri)
                        .withSelection("aId=? AND userId=?",
                                new String[]{aid, userId}).build());

                if (aIds == null) {
                    aIds = new ArrayList<String>();
                }

                if (!aIds.contains(aid)) {
                    aIds.add(aid);
                }

            } else {
                boolean isUpdate = false;
                // An id counts as an update only when it is on record and was not deleted earlier
                // in this batch. For example, with id 7 on record and medias [7 with "d", 7 with
                // another operation], the first gives a delete and puts 7 in aIds, so the second
                // becomes an insert that recreates the row.
                if (recordMsgIds != null && recordMsgIds.contains(aid) && (aIds == null || !aIds.contains(aid))) {
                    isUpdate = true;
                }

                // A single attachmentRecord object is refilled for every media, and one
                // ContentValues is cleared and reused, since withValues is called before the next
                // fill.
                Utility.fillAttachmentRecord(getActivity(), media, attachmentRecord);

                if (cv == null) {
                    cv = new ContentValues();
                } else {
                    cv.clear();
                }

                if (isUpdate) {
                    attachmentRecord.setType(null);
                    attachmentRecord.fillValues(cv);

                    operations.add(ContentProviderOperation
                            .newUpdate(ProviderUris.Attachment.uri)
                            .withValues(cv)
                            .withSelection("aId=? AND userId=?",
                                    new String[]{aid, userId}).build());
                } else {
                    // On inserts, status "1" is set only when the record has no ex value.
                    if (attachmentRecord.getEx() == null) {
                        attachmentRecord.setStatus("1");
                    }

                    attachmentRecord.fillValues(cv);

                    operations.add(ContentProviderOperation
                            .newInsert(ProviderUris.Attachment.uri)
                            .withValues(cv)
                            .build());

                    // A freshly inserted id joins recordMsgIds, so a later media with the same id
                    // in this list becomes an update instead of a second insert.
                    if (recordMsgIds == null) {
                        recordMsgIds = new ArrayList<String>();
                    }
                    if (!recordMsgIds.contains(aid)) {
                        recordMsgIds.add(aid);
                    }
                }

                // Once an id is written again, it leaves the deleted set, so later entries with
                // that id are judged only by recordMsgIds.
                if (aIds != null) {
                    aIds.remove(aid);
                }
            }
        }

        if (recordMsgIds != null) {
            recordMsgIds.clear();
        }

        // The batch goes to the content provider under the given authority; any exception is only
        // printed, so the caller and the user are not told about a failure.
        try {
            getActivity().getContentResolver().applyBatch("cn.soldalix.yjl.ly", operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only for message type "1002": reads the appraise JSON from searchOptions and the answer JSON
     * inside it. If the answer has text or media, it saves the media and adds an AnswerCardView
     * header bound to a message built from the answer.
     */
    private void addNotifyEntryHeader() {
        Message.MessageContent answer = null;
        if ("1002".equals(messageType)) {
            String json = searchOptions.getAppraiseJson();
            if (!StringUtils.isEmpty(json)) {
                Message.AppraiseInfo info = Message.AppraiseInfo.fromJsonString(json);
                String answerJson = info.getAnswer();
                if (!StringUtils.isEmpty(answerJson)) {
                    answer = Message.MessageContent.fromJsonString(answerJson);
                }
            }
        }

        if (answer != null &&
                (!StringUtils.isEmpty(answer.getContent()) ||
                        (answer.getMedias() != null && !answer.getMedias().isEmpty()))) {
            String text = answer.getContent();
            List<Media> medias = answer.getMedias();
            if (StringUtils.isEmpty(text)
                    && (medias == null || medias.isEmpty())) {
                return;
            }

            Message mm = new Message();
            if (!StringUtils.isEmpty(groupId4)) {
                // Long.valueOf throws on a non-numeric groupId4, so this requires a numeric id
                // whenever one is given.
                mm.setId(Long.valueOf(groupId4));
            }
            mm.setContent(StringUtils.nullToEmpty(text));
            mm.setMedias(medias);
            mm.setType(messageType);
            mm.setGroupId(groupId);
            final Message2 simpleMessage = buildSimpleMessage(mm);
            if (simpleMessage != null) {

                saveMedia(mm);
                View headerView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.answer_card_view, getListView(), false);
                AnswerCardView answerCardView = (AnswerCardView) headerView.findViewById(R.id.answer_card__view);
                // ListView shows headers in the order they are added, so this card sits below the
                // message header added in showNotifyDialog and above any empty-state headers.
                getListView().addHeaderView(headerView, getListView(), false);
                answerCardView.setFromEvaluate(true);
                answerCardView.setRememberExpandImagesMsgIds(expandImagesMsgIds);

                // Whichever of showNotifyDialog and this method runs first creates the audio
                // controller; both then share it, so one controller serves all audio in the
                // fragment.
                if (audioBubble == null) {
                    audioBubble = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
                }

                answerCardView.setAudioPlayCtrl(audioBubble);
                answerCardView.bindMessage(this, simpleMessage, getUserId2(),
                        groupId4, "", groupId, classId, "");
            }
        }
    }
    /**
     * Looks up the group number and requests the homework setting with the arguments "1002" and
     * "1". Until handleResponse's 6659 case sets scoreType from metadata, onItemClickHook answers
     * taps only with a loading toast.
     */
    public void requestHomeworkData() {
        String groupNumber = GroupManager.findGroupNumber(getActivity(), groupId, getUserId2());
        HomeWorkRequest request = new HomeWorkRequest(getActivity().getApplicationContext());
        request.getHomeWorkSetting(groupNumber, "1002",
                "1", new WeakRefResponseListener(this));
    }
    /**
     * Free-text grading. The dialog is built once, and each show pre-fills it with the selected
     * reply's current score. This requires selectedMessage4 to be set, which onItemClickHook does
     * before calling.
     */
    public void showEvaluateDialog() {
        if (evaluateDialog == null) {
            evaluateDialog = new Dialog(getActivity(), R.style.dialog);

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_input_course, null);
            evaluateEdit = (EditText)view.findViewById(R.id.edit);

            // Focus and the keyboard are requested only when the dialog is first built, not on
            // later shows.
            UIAction.focusAndShowKeyboard(evaluateEdit);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (R.id.cancel == v.getId()) {
                        evaluateDialog.dismiss();
                    } else {
                        String content = evaluateEdit.getText().toString();
                        if (StringUtils.isEmpty(content)) {
                            showLongToastRes(R.string.principal_mail_box_content_empty);
                        } else {
                            // Category id 0 makes submitEvaluation leave the category out; an
                            // empty input only shows a toast and keeps the dialog open.
                            submitEvaluation(selectedMessage4, content, 0, "");
                            evaluateDialog.dismiss();
                        }
                    }
                }
            };
            view.findViewById(R.id.ok).setOnClickListener(listener);
            view.findViewById(R.id.cancel).setOnClickListener(listener);
            Resources resources = getActivity().getResources();
            // Width is the smaller of the screen width and options_dialog_width: with a 1080px
            // screen and a 900px limit the dialog is 900px wide, and on a 720px screen it is
            // 720px.
            int width = resources.getDisplayMetrics().widthPixels;
            int maxWidth = resources.getDimensionPixelSize(R.dimen.options_dialog_width);
            if (maxWidth <= width) {
                width = maxWidth;
            }
            evaluateDialog.setContentView(view, new ViewGroup.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        String content = selectedMessage4.getScore();
        evaluateEdit.setText(StringUtils.isNotBlank(content) ? content : "");
        evaluateDialog.show();
    }

    /**
     * Star score (scoreType "2"): a dialog with the rating bar; OK sends the picked stars through
     * submitScore, which reads the scale from ratingBar.
     */
    private void showRatingDialog(final Message2 message) {
        // A new dialog is built on each call, and the ratingBar field is repointed to its bar,
        // which is what submitScore reads.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course, null);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        // Five stars in whole steps, starting from zero each time.
        ratingBar.setNumStars(5);
        ratingBar.setRating(0.0f);
        ratingBar.setStepSize(1.0f);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.ok == v.getId()) {
                    // The rating is rounded to a whole star count; Cancel only dismisses.
                    submitScore(message, Math.round(ratingBar.getRating()));
                }
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.ok).setOnClickListener(listener);
        view.findViewById(R.id.cancel).setOnClickListener(listener);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    protected void submitScore(final Message2 message, int ratingScore) {
        // Converts the star count into a score with EvaluateUtils.toScore, scaled by the bar's
        // number of stars; this depends on showRatingDialog having set ratingBar. The result is
        // sent as plain text with no category.
        ratingScore = EvaluateUtils.toScore(ratingBar.getNumStars(), ratingScore);
        submitEvaluation(message, String.valueOf(ratingScore), 0, "");
    }

    /**
     * Posts one grade. The parent id comes from scoreParentId and the message id from the header's
     * simpleMessage, and the answer carries the reply's user id and message id. Long.valueOf
     * throws if scoreParentId or any of these ids is null or non-numeric. The progress shown here
     * is dismissed in this class only by handleResponse's 1075 case.
     */
    public void submitEvaluation(Message2 message, String content, long scoreTypeId, String scoreTypeValue) {
        showProgress(R.string.submitting_data, true);

        HomeworkSubmit submit = new HomeworkSubmit();
        submit.setParentId(Long.valueOf(scoreParentId));
        submit.setMsgId(Long.valueOf(simpleMessage.getMsgId()));
        List<HomeworkSubmit.HomeworkAnswer> submitItems = new ArrayList<HomeworkSubmit.HomeworkAnswer>();
        HomeworkSubmit.HomeworkAnswer answer = new HomeworkSubmit.HomeworkAnswer();
        answer.setScore(content);
        // The text and star paths pass 0, so only the category picker sets a category id.
        if (scoreTypeId > 0) {
            answer.setCategoryId(Long.valueOf(scoreTypeId));
        }
        answer.setUserId(Long.valueOf(message.getUserId()));
        answer.setMessageId(Long.valueOf(message.getMsgId()));
        submitItems.add(answer);
        submit.setAnswers(submitItems);
        MessageManager.getInstance(getActivity().getApplicationContext())
                .publishHomeworkGrade2(getUserId2(), groupId, true, submit, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 1075: {
                    dismissProgress();
                    MessageListResp r = (MessageListResp) response.getData();
                    if (r == null || r.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                case 1280: {
                    CategoryResp categories = (CategoryResp) response.getData();
                    if (categories != null && categories.getCode() == 1) {
                        // Replaces categories3, but a picker that is already built keeps its old
                        // items.
                        categories3 = categories.getCategories();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                case 6659:{
                    CategoryResp categories = (CategoryResp) response.getData();
                    if (categories != null && categories.getCode() == 1) {
                        // Looks for the "m_homework_score_type" item, stores its value and parent
                        // id, saves the type to preferences and refreshes the adapter when it
                        // differs from the saved one.
                        List<MetaData> list = categories.getMetaDatas();
                        if (Utility.isNotEmpty(list)) {
                            for (MetaData item : list) {
                                if ("m_homework_score_type".equals(item.getKey())) {
                                    scoreType = item.getValue();
                                    scoreParentId = item.getParentId();
                                    String preScoreType = AppPreferences.getHomeWorkLastScoreType(getActivity());
                                    // The value read from preferences is the receiver of equals
                                    // here, so it must not be null.
                                    if (!preScoreType.equals(scoreType)) {
                                        AppPreferences.setHomeWorkLastScoreType(getActivity(), scoreType);
                                        adapter.notifyDataSetChanged();
                                    }
                                    if ("1".equals(scoreType)) {
                                        requestScoreItems(scoreParentId);
                                        // This break leaves the metadata loop, not the switch:
                                        // scanning stops after the first matching item whose type
                                        // is "1", once the category request is sent.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                default: {
                    super.handleResponse(response);
                    break;
                }
            }
        }
    }

    @Override
    protected void bindFooterView(ArrayList<Message2> values, View footerView) {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRequestSucceeded(Response response) {
        if (messageHeaderView != null) {
            final MessageListResp listResp = (MessageListResp) response.getData();
            if (listResp != null && listResp.getCode() == 1) {
                List<Message> messages = listResp.getMessages();
                if (messages != null && !messages.isEmpty()) {
                    Message message = messages.get(0);
                    String operation = message.getOperation();

                    ContentQueries.BaseRecord baseRecord = ContentQueries.BaseRecord.findEntity(getActivity(),
                            MessageManager.getMessagesUri(groupId), groupId4, getUserId2());
                    if (baseRecord == null || !StringUtils.isSameOrEqual(baseRecord.getFuId(), getUserId2())) {
                        boolean canSend = ContentQueries.GroupMember.hasUserTypeMember(getActivity(), getUserId2(), getUserId2());
                        // && binds tighter than ||, so the two type checks form one clause, equal
                        // to "neither 1002 nor 1208", ORed with the empty-type and canSend tests.
                        if ((StringUtils.isEmpty(messageType) || !canSend
                                || !"1002".equals(messageType) && !"1208".equals(messageType))
                                && "d".equals(operation)
                                && StringUtils.isSameIgnoreCase(String.valueOf(message.getUserId()), getUserId2())) {
                            Intent intent;
                            if ("1067".equals(messageHeaderView.getMsgType())) {
                                intent = NormalActivity.createRecitationIntent(getActivity(), schoolId, groupId, groupType, classId, groupId4);
                                intent.putExtra("message_type", messageType);
                            } else {
                                intent = NormalActivity.createRecitationIntent(getActivity(), schoolId, groupId, groupType, classId, groupId4);
                                intent.putExtra("message_type", messageType);
                            }
                            startActivityAndFinish(intent);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void showNotifyDialog() {
        if (searchOptions != null && !StringUtils.isEmpty(groupId)) {
            groupId4 = searchOptions.getGroupId();
            schoolId2 = searchOptions.getSchoolId();
            messageType = searchOptions.getMessageType();

            View headerView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.message_header_view, getListView(), false);
            messageHeaderView = (MessageHeaderView) headerView.findViewById(R.id.message_header_view);
            if ("1075".equals(messageType)) {
                TextView tv = (TextView) messageHeaderView
                        .findViewById(R.id.section_title);
                tv.setText(getString(R.string.voice_content_section_title));
            }else if ("1129".equals(messageType)){
                TextView tv = (TextView) messageHeaderView
                        .findViewById(R.id.section_title);
                tv.setText(getString(R.string.publish_task_content_hint));
            }else if ("1208".equals(messageType)) {
                TextView tv = (TextView) messageHeaderView
                        .findViewById(R.id.section_title);
                tv.setText(R.string.dictation_content);
            }
            if (audioBubble == null) {
                audioBubble = new AudioBubbleView.AudioPlayCtrl(getActivity(),this);
            }

            getListView().addHeaderView(headerView, getListView(), false);
        }
    }

    @Override
    protected void setTitleForType(String gid) {
        super.setTitleForType(gid);

        if (StringUtils.isEmpty(titleText.getText().toString())) {
            UIAction.setFragmentTitleRes(this, R.string.dictation_detail_title);
        }
    }

    @Override
    protected void onItemClickHook(final Message2 message2) {
        if (StringUtils.isEmpty(scoreType)) {
            showLongToastRes(R.string.loading_data);
            return;
        }

        selectedMessage4 = message2;
        String markerId = message2.getRemark();
        if (RecitationScoreHelper.isScoreMarked(markerId)) {
            switch (scoreType) {
                case "0":
                    showEvaluateDialog();
                    break;
                case "1":
                    showScoreCategoryPicker();
                    break;
                case "2":
                    showRatingDialog(message2);
                    break;
            }
        }
    }

    /**
     * Requests categories with type "34", the given parentId and isDefault "0"; the list comes
     * back in handleResponse's 1280 case and fills categories3.
     */
    public void requestScoreItems(String parentId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "34");
        map.put("parentId", parentId);
        map.put("isDefault", "0");
        CategoryLogic logic = new CategoryLogic(getActivity().getApplicationContext());
        logic.requestNewCategoryListByMap(map, getUserId2(), 0, "34",
                true, new WeakRefResponseListener(this));
    }

    @Override
    protected boolean allowReport() {
        return true;
    }

    @Override
    protected boolean allowsRefresh() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            startActivity(NormalActivity.createMsgFromUserIntent(getActivity(), groupId4, groupId, schoolId2));
        }else {
            super.onClick(v);
        }
    }
    @Override
    protected void onRowsLoaded() {
        if (ViewUtil.isVisible(subTitleText)) {
            subTitleText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerSearchReceiver() {
        if (!StringUtils.isEmpty(messageType) && ("1002".equals(messageType) ||
                "1208".equals(messageType))) {
            return;
        } else
            super.registerSearchReceiver();
    }

    // 如果有表头 以表头的userid 设备tag
    @Override
    protected String defaultTag() {
        String deviceTag = null;
        if (messageHeaderView != null) {
            deviceTag = messageHeaderView.getFromUserId();
        }
        return deviceTag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (searchOptions != null && !StringUtils.isEmpty(groupId)) {
            groupId4 = searchOptions.getGroupId();
            expandImagesMsgIds = new ArrayList<String>();
            messageHeaderView.setRememberExpandImagesMsgIds(expandImagesMsgIds);
            if (fromVc && !StringUtils.isEmpty(textContent)) {
                // If the text does not parse, the header is left unfilled and simpleMessage is
                // taken from it as is.
                Message2 msg = Message2.parse(textContent);
                if (msg != null) {
                    messageHeaderView.setupHeader(this, msg, getUserId2(),
                            groupId4, schoolId, groupId, classId, groupType);
                }

            } else {
                messageHeaderView.loadMessage(this, getUserId2(),
                        groupId4, schoolId, groupId, classId, groupType);
            }
            simpleMessage = messageHeaderView.getSimpleMessage();
            addNotifyEntryHeader();
            requestHomeworkData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            fromVc = args.getBoolean("from_vc", false);
            if (args.containsKey("text")) {
                textContent = args.getString("text");
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        MessageListLoader3.TopLevelMessageLoader loader = new MessageListLoader3.TopLevelMessageLoader(getActivity(),
                schoolId, groupId, getUserId2(), isNormalType(),
                isFooterEnabled(), shouldFetchReadState(), shouldFetchCounts(), getContentUri());
        loader.setMessages(getMessages());
        loader.setResultListener(this);
        loader.setStateListener(this);
        loader.setProgressListener(this);
        loader.setExcludedTypes(getExcludedTypes());

        loader.setGroupMode(getGroupMode());
        loader.setSearchKeyword(searchOptions != null ? searchOptions.getKeyword() : null);
        if (searchOptions != null) {
            switch(searchOptions.getUserType()) {
                case 2 :
                    if ("1057".equals(searchOptions.getMessageType())) {
                        loader.setLastContactMode(true);
                    }
                    break;
                case 17 :
                    loader.setLastContactMode(true);
                    break;
            }
        }
        return loader;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (messageHeaderView != null) {
            messageHeaderView.clearMessage();
        }
        if (expandImagesMsgIds != null) {
            expandImagesMsgIds.clear();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 1: {
                ArrayList<Message2> bestMessages = (ArrayList<Message2>) data;
                if (bestMessages == null || bestMessages.isEmpty()) {
                    inflateRecycleView();
                    super.onLoadFinished(loader, data);
                    break;
                }

                ArrayList<Message2> response = new ArrayList<Message2>();

                ArrayList<Message2> best = new ArrayList<Message2>();
                ArrayList<Message2> other = new ArrayList<Message2>();

                String isBestFlag = String.valueOf(Constants.EnableFlag.ENABLED);
                for (Message2 msg : bestMessages) {
                    String pid = msg.getParentId();
                    if (!StringUtils.isSameIgnoreCase(groupId4, pid)) {
                        continue;
                    }

                    String json = msg.getMsgJson();
                    if (isBestFlag.equals(json)) {
                        best.add(msg);
                    } else {
                        other.add(msg);
                    }
                }

                // The last recommended row is flagged only when a plain section follows it.
                if (!best.isEmpty()) {
                    Message2 msg = new Message2();
                    msg.setTitle(getString(R.string.home_work_recommend));
                    msg.setType("-1001");
                    response.add(msg);

                    if (!other.isEmpty()) {
                        Message2 preMsg = best.get(best.size() - 1);
                        preMsg.setIsLastRecommend(true);
                    }

                    response.addAll(best);
                }
                if (!other.isEmpty()) {
                    Message2 msg = new Message2();
                    // searchOptions is dereferenced without a check here, so loader 1 needs it
                    // set.
                    if ("1075".equals(searchOptions.getMessageType())) {
                        msg.setTitle(getString(R.string.voice_content_section_title));
                    } else {
                        msg.setTitle(getString(R.string.home_work_answer_title));
                    }

                    msg.setType("-1001");
                    response.add(msg);

                    response.addAll(other);
                }

                // If every row was filtered out, the empty-state headers are added and an empty
                // list is still passed on.
                if (response.isEmpty()) {
                    inflateRecycleView();
                }

                super.onLoadFinished(loader, response);
            }
            break;
            default: {
                super.onLoadFinished(loader, data);
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.
                FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.
                FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (searchOptions != null && !StringUtils.isEmpty(groupId)) {
            String messageType = searchOptions.getMessageType();
            if ("1002".equals(messageType) ||
                    "1208".equals(messageType)) {
                UIAction.setRightButton(view, R.string.home_work_grade_title, this);
                ViewUtil.setEnabled(rightImageButton);
            }
        }
    }
}
