/*
 * Shows the detail screen for one message: a header with the message itself, an optional card for
 * message type "1002", and a list of its replies grouped into titled sections. onCreate reads the
 * arguments, showNotifyDialog inflates the header and copies msgId, ownerName and messageType from
 * searchOptions, and onActivityCreated fills that header and then adds the card, so headerView
 * must already be set by showNotifyDialog when onActivityCreated gets past its guard.
 * onLoadFinished splits the loaded rows into recommended answers and other replies, or adds an
 * empty view once when none match. onRequestSucceeded opens the answer screen when the message
 * turns out to be deleted by the current user, and the screen is kept on between onStart and
 * onStop.
 */
package cn.soldalix.architecture.dictation;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.MessageListLoader3;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.AnswerCardView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "DictationDetailFragment")
public class DictationDetailFragment extends SearchMessageFragment implements AudioBubbleView.AudioPlayCtrl.PlayCallback {

    /**
     * The options travel serialized under the "options" extra; FLAG_ACTIVITY_CLEAR_TOP closes any
     * activities above an existing instance of the host activity in the task instead of stacking a
     * new one on top.
     */
    public static Intent newIntent(Context context, SearchOptions options) {
        Intent intent = NormalActivity.createFragmentIntent(context, DictationDetailFragment.class);
        intent.putExtra("options", options.serialize());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
    /**
     * Serialized message from the "text" argument; parsed only when fromVc is set.
     */
    private String text;
    private boolean fromVc;
    /**
     * messageType, msgId and ownerName are copied from searchOptions in showNotifyDialog; msgId is
     * read again in onActivityCreated.
     */
    private String messageType;
    private String msgId;
    private String ownerName;
    private MessageHeaderView headerView;
    /**
     * The same list instance is given to the header and the answer card, so both record expanded
     * image state in one place; onDestroyView empties it.
     */
    private ArrayList<String> expandMsgIds;
    /**
     * Guards inflateRecycleView so the section title and empty view are added to the list only
     * once per fragment instance.
     */
    private boolean headerAdded;

    /**
     * Writes the message's media to the attachment table in two passes and then applies the
     * operations as one batch. The first pass gathers the unique ids of media not marked "d" and
     * asks which already have rows for this user. The second pass emits a delete for each "d"
     * media, an update for ids already stored, and an insert otherwise. Example: media ids 5
     * (status "d"), 7, 7 with no stored rows give delete 5, insert 7 and then update 7, because
     * the insert adds 7 to existAttachment.
     */
    private void saveMedia(Message msg) {
        List<Media> medias = msg.getMediaList();
        if (medias != null && !medias.isEmpty()) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            ContentValues values = new ContentValues();

            ArrayList<String> existAttachment = null;

            // Ids deleted earlier in this same batch; a later non-deleted media with such an id is
            // inserted again rather than updated, since its row is removed first.
            ArrayList<String> deletedIds = new ArrayList<>();
            {
                ArrayList<String> aIds = new ArrayList<>();
                for (Media media : medias) {
                    if (media == null) {
                        continue;
                    }

                    Long id = media.getId();
                    if (id == null) {
                        continue;
                    }
                    if ("d".equals(media.getStatus())) {
                        continue;
                    }
                    String mediaId = String.valueOf(id);
                    if (!aIds.contains(mediaId)) {
                        aIds.add(mediaId);
                    }
                }
                if (!aIds.isEmpty()) {
                    existAttachment = ContentQueries.AttachmentRecord.listMsgIds(getActivity(), ProviderUris.Attachment.uri,
                            aIds.toArray(new String[aIds.size()]), getUserId2());
                    // Null entries, entries without an id and "d" entries are skipped here, so
                    // only ids that may need an update are queried.
                    aIds.clear();
                }
            }

            // One record object serves every media; it is filled again for each media before its
            // values are taken.
            ContentQueries.AttachmentRecord record = new ContentQueries.AttachmentRecord();
            record.setPayload(getUserId2());
            for (Media media : medias) {
                if (media == null) {
                    continue;
                }

                Long id = media.getId();
                if (id == null) {
                    continue;
                }
                String mediaId = String.valueOf(id);
                if ("d".equals(media.getStatus())) {
                    // 流水删除
                    ContentProviderOperation.Builder builder =
                            ContentProviderOperation.newDelete(ProviderUris.Attachment.uri).
                                    withSelection("aId=? AND userId=?", new String[]{mediaId, getUserId2()});
                    operations.add(builder.build());
                    if (!deletedIds.contains(mediaId)) {
                        deletedIds.add(mediaId);
                    }
                    continue;
                }

                boolean update = (existAttachment != null && existAttachment.contains(mediaId))
                        && !deletedIds.contains(mediaId);
                // 保存媒体到数据库
                Utility.fillAttachmentRecord(getActivity(), media, record);
                // values is reused across iterations; clearing it keeps keys from the previous
                // media out of this operation.
                if (values == null) {
                    values = new ContentValues();
                } else {
                    values.clear();
                }
                ContentProviderOperation.Builder builder;
                if (update) {
                    // 更新
                    record.setAId(null);
                    record.fillValues(values);
                    builder = ContentProviderOperation.newUpdate(ProviderUris.Attachment.uri).
                            withValues(values).
                            withSelection("aId=? AND userId=?", new String[]{mediaId, getUserId2()});

                } else {
                    // Inserted rows get status "1" when the media supplies none.
                    if (record.getStatus() == null) {
                        record.setStatus("1");
                    }
                    // 插入
                    record.fillValues(values);
                    builder = ContentProviderOperation.newInsert(ProviderUris.Attachment.uri).
                            withValues(values);

                    if (existAttachment == null) {
                        existAttachment = new ArrayList<>();
                    }
                    // Recording the inserted id makes a later duplicate of the same media in this
                    // list an update instead of a second insert.
                    if (!existAttachment.contains(mediaId)) {
                        existAttachment.add(mediaId);
                    }
                }
                operations.add(builder.build());
                // After a non-deleted write the id leaves deletedIds, so a further duplicate sees
                // it as stored and is updated.
                if (deletedIds != null) {
                    deletedIds.remove(mediaId);
                }
            }

            if (existAttachment != null) {
                existAttachment.clear();
            }

            // Failures of the batch are caught and printed only; the caller is not told and
            // carries on.
            try {
                ContentResolver resolver = getActivity().getContentResolver();
                resolver.applyBatch("cn.soldalix.yjl.ly", operations);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for null input; otherwise Utility.fillModelFromMessage fills a new display
     * model from the transport message.
     */
    private Message2 toMessageModel(Message item) {
        if (item == null) {
            return null;
        }
        Message2 m = new Message2();
        Utility.fillModelFromMessage(getActivity(), m, item);
        return m;
    }

    /**
     * Adds an answer card above the list, only for type "1002". The extra JSON of searchOptions is
     * read as AppraiseInfo, whose content string is read again as MessageContent; with neither
     * text nor media nothing is added.
     */
    private void addNotifyEntryHeader() {
        Message.MessageContent messageContent = null;
        if ("1002".equals(messageType)) {
            String content = searchOptions.getExtraJson();
            if (!StringUtils.isEmpty(content)) {
                String msgContent = Message.AppraiseInfo.fromJsonString(content).getContent();
                if (!StringUtils.isEmpty(msgContent)) {
                    messageContent = Message.MessageContent.fromJsonString(msgContent);
                }
            }
        }
        if (messageContent == null || ((StringUtils.isEmpty(messageContent.getText()) &&
                (messageContent.getMediaList() == null || messageContent.getMediaList().isEmpty())))) {
            return;
        }

        String msgContent = messageContent.getText();
        List<Media> medias = messageContent.getMediaList();
        if (StringUtils.isEmpty(msgContent) && (medias == null || medias.isEmpty())) {
            return;
        }

        Message msg = new Message();
        // msgId must be numeric here, because Long.valueOf throws on any other text.
        if (!StringUtils.isEmpty(msgId)) {
            msg.setId(Long.valueOf(msgId));
        }
        msg.setContent(StringUtils.nullToEmpty(msgContent));
        msg.setMediaList(medias);
        msg.setMessageType(messageType);
        msg.setGroupId(groupId);
        Message2 m = toMessageModel(msg);

        if (m == null) {
            return;
        }

        // The card's media are written to the attachment table before the card view is created and
        // bound.
        saveMedia(msg);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.answer_card_view,
                getListView(), false);
        AnswerCardView cardView = (AnswerCardView) view.findViewById(R.id.answer_card__view);
        // Passing false makes the card a non-selectable header; it sits below the header added in
        // showNotifyDialog because headers keep the order in which they are added.
        getListView().addHeaderView(view, getListView(), false);

        cardView.setFromEvaluate(true);
        cardView.setRememberExpandImagesMsgIds(expandMsgIds);

        // The audio controller is created lazily and shared with the header path, so both use one
        // player instance with this fragment as callback.
        if (audioBubble == null) {
            audioBubble = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
        }
        cardView.setAudioPlayCtrl(audioBubble);
        cardView.bindMessage(this, m, getUserId2(), msgId, "", groupId, classId, "");
    }

    /**
     * The footer is always hidden on this screen.
     */
    @Override
    protected void bindFooterView(ArrayList<Message2> list, View footerView) {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts to the message request: it needs a header, response code 1 and at least one message,
     * and looks only at the first message. The answer screen opens only when no local row exists
     * or its sender differs from the current user, when the type rule below allows it, and when
     * the message has status "d" and belongs to the current user.
     */
    @Override
    protected void onRequestSucceeded(Response response) {
        if (headerView == null) {
            return;
        }
        MessageListResp r = (MessageListResp) response.getData();
        if (r != null && r.getCode() == 1) {
            List<Message> items = r.getMessages();
            if (items != null && !items.isEmpty()) {
                Message msg = items.get(0);
                String status = msg.getStatus();
                ContentQueries.BaseRecord record = ContentQueries.BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupId), msgId, getUserId2());
                if (record == null || (!StringUtils.isSameOrEqual(record.getFuId(), getUserId2()))) {
                    boolean isParent = ContentQueries.GroupMember.hasUserTypeMember(getActivity(), getUserId2(), getUserId2());
                    // For a member of the user type checked here, types "1002" and "1208" never
                    // open the answer screen; for all other cases the type does not block it.
                    if (StringUtils.isEmpty(messageType) || !isParent || (!"1002".equals(messageType) && !"1208".equals(messageType))) {
                        if ("d".equals(status) && StringUtils.isSameIgnoreCase(String.valueOf(msg.getUserId()), getUserId2())) {
                            final Intent intent;
                            if ("1067".equals(headerView.getMsgType())) {
                                intent = NormalActivity.createAnswerIntent(getActivity(), schoolId, groupId, groupType, classId, msgId);
                                intent.putExtra("message_type", messageType);
                            } else {
                                intent = NormalActivity.createAnswerIntent(getActivity(), schoolId, groupId, groupType, classId, msgId);
                                intent.putExtra("message_type", messageType);
                            }
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates the message header, picks its section title from the message type, and adds it as
     * the first list header; nothing happens without searchOptions or a groupId.
     */
    @Override
    protected void showNotifyDialog() {
        if (searchOptions == null || StringUtils.isEmpty(groupId)) {
            return;
        }

        msgId = searchOptions.getMsgId();
        ownerName = searchOptions.getOwnerName();
        messageType = searchOptions.getMessageType();

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.message_header_view,
                getListView(), false);
        headerView = (MessageHeaderView)view.findViewById(R.id.message_header_view);
        // Only types "1075", "1129" and "1208" change the section title; any other type keeps the
        // layout's own title.
        if ("1075".equals(messageType)) {
            TextView textView = (TextView) headerView.findViewById(R.id.section_title);
            textView.setText(getString(R.string.voice_content_section_title));
        } else if ("1129".equals(messageType)) {
            TextView textView = (TextView) headerView.findViewById(R.id.section_title);
            textView.setText(getString(R.string.publish_task_content_hint));
        } else if ("1208".equals(messageType)) {
            TextView textView = (TextView) headerView.findViewById(R.id.section_title);
            textView.setText(R.string.dictation_content);
        }
        if (audioBubble == null) {
            audioBubble = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
        }

        getListView().addHeaderView(view, getListView(), false);
    }

    @Override
    protected boolean allowReport() {
        return true;
    }

    @Override
    protected void onRowsLoaded() {
    }

    @Override
    protected boolean allowsRefresh() {
        return false;
    }

    @Override
    protected void registerSearchReceiver() {
        // The search receiver is registered unless the type is "1002" or "1208".
        if (StringUtils.isEmpty(messageType) || !("1002".equals(messageType) || "1208".equals(messageType))) {
            super.registerSearchReceiver();
        }
    }

    /**
     * Before the header exists this returns null; afterwards it is the sender id the header shows.
     */
    @Override
    protected String defaultTag() {
        return headerView == null ? null : headerView.getFromUserId();
    }

    /**
     * Fills the header either from the parsed "text" argument, when opened with "from_vc", or by
     * loading the message by msgId; then it adds the "1002" card. When parsing gives null the
     * header is left unfilled.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (searchOptions == null || StringUtils.isEmpty(groupId)) {
            return;
        }
        msgId = searchOptions.getMsgId();
        // A new list is made on each call and given to the header here and later to the card in
        // addNotifyEntryHeader.
        expandMsgIds = new ArrayList<>();
        headerView.setRememberExpandImagesMsgIds(expandMsgIds);
        if (fromVc && !StringUtils.isEmpty(text)) {
            Message2 m2 = cn.soldalix.groups.logic.model.Message2.parse(text);
            if (m2 != null) {
                headerView.setupHeader(this, m2, getUserId2(), msgId, schoolId, groupId, classId, groupType);
            }
        } else {
            headerView.loadMessage(this, getUserId2(), msgId, schoolId, groupId, classId, groupType);
        }
        addNotifyEntryHeader();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // The title-bar right button opens the grade screen for this message, group and owner
            // name; every other click goes to the superclass.
            final Intent i = NormalActivity.createGradeIntent(getActivity(), msgId, groupId, ownerName);
            startActivity(i);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Reads the "from_vc" flag, false when missing, and the "text" argument, left null when
     * absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            fromVc = arg.getBoolean("from_vc", false);
            if (arg.containsKey("text")) {
                text = arg.getString("text");
            }
        }
    }

    /**
     * Builds the top-level message loader for this school, group and user, wired to this fragment
     * for results, state and progress.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        MessageListLoader3.TopLevelMessageLoader l = new MessageListLoader3.TopLevelMessageLoader(getActivity(),
                schoolId, groupId, getUserId2(),
                isNormalType(), isFooterEnabled(), shouldFetchReadState(), shouldFetchCounts(),
                getContentUri());
        l.setExcludeSubMessages(supportsRefresh());
        l.setResultListener(this);
        l.setStateListener(this);
        l.setProgressListener(this);
        l.setTypes(getExcludedTypes());
        l.setExcludedTypes(getExcludedTypes());
        l.setMessages(getMessages());

        // Group mode is turned on for group type "17", or for group type "2" when the message type
        // is "1057"; a null group type becomes empty and matches neither case.
        if (searchOptions != null) {
            String groupType = StringUtils.nullToEmpty(searchOptions.getGroupType());
            switch (groupType) {
                case "2":
                    if ("1057".equals(searchOptions.getMessageType())) {
                        l.setGroupMode(true);
                    }
                    break;

                case "17":
                    l.setGroupMode(true);
                    break;
            }
        }
        return l;
    }

    /**
     * Releases the header's message and empties the shared expand list once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (headerView != null) {
            headerView.clearMessage();
        }
        if (expandMsgIds != null) {
            expandMsgIds.clear();
        }
    }

    /**
     * For loader 1, only rows whose parent id equals msgId, ignoring case, are shown. Rows whose
     * msgJson equals the enabled flag text go under a recommended title and the rest under an
     * answers title. Example with msgId "42": a (parent 42, enabled), b (parent 42, other), c
     * (parent 99) give [recommended title, a, answers title, b], with a marked last in its section
     * and c dropped.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 1:
                if (data != null) {
                    ArrayList<Message2> msgs = (ArrayList<Message2>) data;
                    if (msgs.isEmpty()) {
                        inflateRecycleView();
                        super.onLoadFinished(loader, data);
                    } else {
                        ArrayList<Message2> list = new ArrayList<>();
                        ArrayList<Message2> answers = new ArrayList<>();
                        ArrayList<Message2> evaluates = new ArrayList<>();

                        String recommend = String.valueOf(Constants.EnableFlag.ENABLED);
                        for (Message2 m : msgs) {
                            if (StringUtils.isSameIgnoreCase(msgId, m.getParentId())) {
                                if (recommend.equals(m.getMsgJson())) {
                                    answers.add(m);
                                } else {
                                    evaluates.add(m);
                                }
                            }
                        }


                        if (!answers.isEmpty()) {
                            Message2 recommendObj = new Message2();
                            recommendObj.setSectionTitle(getString(R.string.home_work_recommend));
                            list.add(recommendObj);
                            // The last recommended row is marked last in its section only when an
                            // answers section follows it.
                            if (!evaluates.isEmpty()) {
                                Message2 lastRecommend = answers.get(answers.size() - 1);
                                lastRecommend.setLastInSection(true);
                            }
                            list.addAll(answers);
                        }

                        if (!evaluates.isEmpty()) {
                            Message2 evaluateObj = new Message2();
                            // Type "1075" reuses the voice content title for the answers section;
                            // other types use the homework answer title.
                            if ("1075".equals(searchOptions.getMessageType())) {
                                evaluateObj.setSectionTitle(getString(R.string.voice_content_section_title));
                            } else {
                                evaluateObj.setSectionTitle(getString(R.string.home_work_answer_title));
                            }
                            // This marker type is set only on the answers title row, not on the
                            // recommended one.
                            evaluateObj.setType("-1001");
                            list.add(evaluateObj);
                            list.addAll(evaluates);
                        }

                        // The list ends up empty when no loaded row belongs to msgId; the empty
                        // view is then added while the empty list is still passed on.
                        if (list.isEmpty()) {
                            inflateRecycleView();
                        }

                        super.onLoadFinished(loader, list);
                    }

                } else {
                    // A null result also shows the empty view.
                    inflateRecycleView();
                    super.onLoadFinished(loader, data);
                }
                break;

            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    /**
     * Adds an answers title and an empty-state view as non-selectable headers, then turns off
     * load-more so no further pages are requested.
     */
    private void inflateRecycleView() {
        if (!headerAdded) {
            View title = LayoutInflater.from(getActivity())
                    .inflate(R.layout.list_section_item, getListView(), false);
            TextView titleTv = (TextView) title.findViewById(R.id.section_title);
            titleTv.setText(R.string.home_work_answer_title);
            getListView().addHeaderView(title, getListView(), false);
            // 无数据时，显示空视图
            View empty = LayoutInflater.from(getActivity()).
            inflate(R.layout.list_empty_view, getListView(), false);
            ImageView emptyIv = (ImageView) empty.findViewById(R.id.empty_icon);
            TextView emptyTv = (TextView) empty.findViewById(R.id.empty_text);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so this 50 top margin is not scaled by screen density.
            param.setMargins(0, 50, 0, 0);
            emptyIv.setLayoutParams(param);

            emptyTv.setText(R.string.homework_no_answer);
            empty.setBackgroundColor(
                    getResources().getColor(R.color.bg_item_normal));
            empty.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            getListView().addHeaderView(empty, getListView(), false);
            refreshListView.setCanLoadMore(false);
            headerAdded = true;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // The screen stays on while the fragment is started, presumably for audio playback; onStop
        // removes the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Sets the screen title and, for types "1002" and "1208" only, shows a text grade button while
     * hiding the right image button.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle icicle) {
        super.onViewCreated(view, icicle);
        if (searchOptions == null || StringUtils.isEmpty(groupId)) {
            return;
        }
        UIAction.setFragmentTitleRes(this, R.string.dictation_detail_title);
        String msgType = searchOptions.getMessageType();
        if ("1002".equals(msgType) || "1208".equals(msgType)) {
            UIAction.setRightButton(view, R.string.home_work_grade_title, this);
            ViewUtil.hide(rightImageButton);
        }
    }
}
