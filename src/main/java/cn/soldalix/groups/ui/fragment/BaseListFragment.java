/*
 * Shows a paged list of resource messages for one chapter and lets the user publish, delete, pick
 * or attach them, reporting back through activity results and local broadcasts. onCreate copies
 * the arguments into fields, onViewCreated wires the MGSwipeRefreshListView to a lazily built
 * ResourceCardAdapter, and onActivityCreated loads cached categories, asks for fresh ones and
 * requests the first page. Every request goes through MessageManager, CategoryLogic or VcManager
 * with a WeakRefResponseListener, and each result arrives in handleResponse, which switches on the
 * request id. Audio state (playing message id, local path, remote URL, view) is shared by the
 * click, bind and playback callbacks. The pendingMessages queue is filled by the submit and
 * conversion steps and drained by sendPendingMessages.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.FileListResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageRequest;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.ResourceCardAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AttachmentOpener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 一般的列表处理
 */
@FragmentName("ResourceLibMessageFragment")
public class BaseListFragment extends BaseResponseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AttachmentsView.OnAttachmentClickListener,
        AudioBubbleView.AudioPlayCtrl.PlayCallback,
        ExpandTextLayout.ExpandListener,
        ImagesView.OnImageClickListener,
        MGSwipeRefreshListView.OnRefreshListener,
        MessageAudiosView.OnAudioClickListener,
        MessageAudiosView.OnAudioValueBinder,
        OptionsDialog.OnItemSelectListener {

    /**
     * Assigned in onViewCreated. Methods that touch it, such as the page handlers and
     * setupEmptyView, need the view to exist first.
     */
    protected MGSwipeRefreshListView pullListView;

    /**
     * From the "chapter_id" argument. It is parsed with Long.parseLong in every page query and in
     * submitCategoryResource, so it must be a numeric string.
     */
    protected String chapterId;

    protected String chapterName;

    /**
     * From the "type" argument. It is sent as the query type unless isSelectPpt forces "15". The
     * value "6" also adds the delete item to the action menu and the user id to next-page queries.
     */
    protected String resourceType;

    /**
     * Built on first use. Later taps clear it and add the items again. onDestroyView hides it and
     * sets it to null.
     */
    protected OptionsDialog actionDialog;

    /**
     * Together with playingMsgId and playingLocalPath this identifies the current audio. A tapped
     * or bound record matching any one of the three counts as the one playing, and stopAudio
     * clears all three.
     */
    private String remoteUrl;

    /**
     * Given to the adapter as its expanded-id list. Created in onViewCreated and emptied in
     * onDestroyView.
     */
    private ArrayList<String> replyIds;

    /**
     * Page number from the last list response, or 0 when that response has none. It is passed back
     * unchanged into every queryResources call and is null before the first response.
     */
    protected Integer currentPage;

    /**
     * Has-next flag from the last list response. Null or Constants.EnableFlag.DISABLED turns
     * load-more off, but the list-size check in the page handler can turn it on again.
     */
    protected Integer hasNextPage;

    /**
     * From "is_selected". When true, publishing returns the message to the caller as JSON with
     * status "3" instead of sending it, and taps open the confirm dialog instead of the action
     * menu.
     */
    protected boolean isSelected = false;

    /**
     * From "is_selcet_ppt". When true, both page queries use type "15" in place of resourceType.
     */
    protected boolean isSelectPpt;

    /**
     * From "group_number". When empty, chooseCategory first opens a group picker (request code 0)
     * and publishes into the group that comes back.
     */
    protected String groupNumber;

    protected String groupType;

    /**
     * Id of the message whose text was last expanded, saved in onExpandToggling. A later collapse
     * of the same item uses it, with expandedHeight, to keep the item in place.
     */
    private String expandToggleMsgId;

    /**
     * Optional category filter. Only the first-page query sends it, parsed as a long when not
     * empty.
     */
    protected String categoryId;

    /**
     * From "parent_id". When this and parentType are both set, publishing goes through
     * publishCategory as a sub-message of this parent instead of through chooseCategory.
     */
    private String parentId;

    private String parentType;

    /**
     * Stored by playAudio and read by updateAudioView to decide whether the matching bubble gets
     * pause() or start().
     */
    private boolean audioPlaying;

    /*是否在编辑课程列表里，需要通知刷新状态*/
    protected boolean isEditClass;

    /*班级空间选择列表页面的课程id*/
    protected String msgId;

    /**
     * From "position". sendPendingMessages uses it as the first sort index for vcType "2" copies
     * and increments it once per copy: a start of 3 with two copies gives indexes 3 and 4 and
     * leaves 5 for the next batch.
     */
    protected Integer position;

    /**
     * A tap on the record that is already current stops playback. Otherwise the first playable
     * source wins: a non-empty local file, then the file audioPlayCtrl has already downloaded for
     * msgId, then streaming from the remote URL. With no path and no URL, playback only stops.
     */
    private synchronized void playAudioAttachment(View view, View audioDurationView,
                                                  ContentQueries.AttachmentRecord r,
                                                  String msgId,
                                                  String attachmentId) {
        String playingMessageId = r.getMessageId();
        String playingLocalPath = r.getLocalPath();
        String playingRemoteUrl = r.getRemoteUrl();

        // 点击的是正在播放的语音时停止播放
        if ((playingMessageId != null && StringUtils.nullSafeEquals(playingMessageId, this.playingMsgId)) ||
                (playingLocalPath != null && StringUtils.nullSafeEquals(playingLocalPath, this.playingLocalPath)) ||
                (playingRemoteUrl != null && StringUtils.nullSafeEquals(playingRemoteUrl, this.remoteUrl))) {
            stopAudio();
            return;
        }

        // The id given to audioPlayCtrl.play as its first id is the attachment id, or the message
        // id when there is none. onAudioClick always passes null, so the row's message id is the
        // one used.
        String aId = null;
        if (attachmentId != null) {
            aId = attachmentId;
        } else {
            aId = msgId;
        }
        // Neither a local path nor a remote URL, so there is nothing to play. Any current audio is
        // stopped instead.
        if (StringUtils.isEmpty(playingLocalPath) &&
                StringUtils.isEmpty(playingRemoteUrl)) {
            stopAudio();
        } else {
            if (!StringUtils.isEmpty(playingLocalPath)) {
                File f = new File(playingLocalPath);
                // Only a file that exists and is not empty is played. A zero-length file falls
                // through to the download cache and then to the remote URL.
                if (f.exists() && f.length() > 0) {
                    playAudio(playingLocalPath, null, aId, playingMessageId, false, audioDurationView);
                    return;
                }
            }

            if (!StringUtils.isEmpty(playingRemoteUrl)) {
                // 优先使用已下载的缓存文件
                playingLocalPath = audioPlayCtrl == null ? null : audioPlayCtrl.getDownloadedPath(msgId);
                if (!StringUtils.isEmpty(playingLocalPath)) {
                    File f = new File(playingLocalPath);
                    if (f.exists() && f.length() > 0) {
                        playAudio(playingLocalPath, null, aId, playingMessageId, false, audioDurationView);
                        return;
                    }
                }
                // Streaming case: no local path and the audioPlaying flag set. If audioPlayCtrl
                // later reports onDownloadSuccess for this message while it is still current,
                // playback restarts from the local file.
                playAudio(null, playingRemoteUrl, aId, playingMessageId, true, audioDurationView);
            } else {
                stopAudio();
            }
        }
    }

    /**
     * Runs from bindValue each time a row is bound, so recycled bubbles show the current audio
     * state. The bubble whose record matches the playing id, path or URL gets pause() or start()
     * according to audioPlaying, and every other bubble is reset. The view is cast to
     * AudioBubbleView and the data to AttachmentRecord.
     */
    private void updateAudioView(View view, Object vo) {
        AudioBubbleView aView = (AudioBubbleView) view;
        if (aView != null) {
            ContentQueries.AttachmentRecord r = (ContentQueries.AttachmentRecord) vo;
            if (r != null && ((r.getMessageId() != null && StringUtils.nullSafeEquals(r.getMessageId(), playingMsgId)) ||
                    (r.getLocalPath() != null && StringUtils.nullSafeEquals(r.getLocalPath(), playingLocalPath)) ||
                    (r.getRemoteUrl() != null && StringUtils.nullSafeEquals(r.getRemoteUrl(), remoteUrl)))) {
                if (audioPlaying) {
                    aView.pause();
                } else {
                    aView.start();
                }
            } else {
                aView.reset();
            }
        }
    }

    /**
     * Publishes currentMessage into selectedCategory under this chapter for the given group, and
     * does nothing while no category has been chosen. The message, chapter and user ids are parsed
     * with Long.parseLong, so each must be numeric. A progress dialog stays up until
     * handleResponse dismisses it.
     */
    private void submitCategoryResource(String groupNumber) {
        if (selectedCategory != null) {
            MessageRequest request = new MessageRequest();
            MessageRequest.ResourceUser ru = new MessageRequest.ResourceUser();
            ru.setMessageId(Long.parseLong(currentMessage.getId()));
            ru.setCategoryId(selectedCategory.getId());
            ru.setChapterId(Long.parseLong(chapterId));
            ru.setGroupNumber(groupNumber);
            UserInfo userInfo = UserInfo.getInstance();
            ru.setUserId(Long.parseLong(userInfo.getUserId()));
            ru.setUserName(userInfo.getName());

            ru.setUuid(MessageManager.newUuid());
            request.setResourceUser(ru);
            initHandler();
            showProgress(R.string.submitting_data, false);
            MessageManager.getInstance(getActivity().getApplicationContext())
                    .publishResource(getUserId(), groupNumber, request, new WeakRefResponseListener(this));
        }
    }

    /**
     * Remembers the category first, because the group-picker path only continues later in
     * onActivityResult (request code 0), which reads selectedCategory. With a group already known,
     * it publishes at once.
     */
    private void chooseCategory(CategoryResp.Category c) {
        if (c != null) {
            selectedCategory = c;
            if (StringUtils.isEmpty(groupNumber)) {
                startActivityForResult(NormalActivity.newGroupSelectIntent(getActivity(), "1072"), 0);
            } else {
                submitCategoryResource(groupNumber);
            }
        }
    }

    /**
     * Makes the given audio current. It resets the old bubble, records id, path, URL and view as
     * the playing state, creates the controller on first use with this fragment as its callback,
     * and starts play. audioDurationView may be null, as when called from onDownloadSuccess; then
     * playingView also becomes null and no bubble is started.
     */
    private void playAudio(String localPath, String remoteUrl, String playingMessageId, String messageId,
                           boolean audioPlaying, View audioDurationView) {
        // The old bubble is reset before its reference is replaced. Otherwise it would keep
        // showing a playing state that no field tracks any more.
        if (playingView != null) {
            ((AudioBubbleView) playingView).reset();
        }
        playingMsgId = messageId;
        playingLocalPath = localPath;
        this.remoteUrl = remoteUrl;
        playingView = audioDurationView;
        this.audioPlaying = audioPlaying;

        if (audioPlayCtrl == null) {
            audioPlayCtrl = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
        }
        audioPlayCtrl.play(localPath, remoteUrl, playingMessageId, messageId);

        if (audioDurationView != null) {
            if (audioPlaying) {
                ((AudioBubbleView) audioDurationView).pause();
            } else {
                ((AudioBubbleView) audioDurationView).start();
            }
        }
    }

    /**
     * currentMessage is updated even when the menu is already open, and the method then returns
     * without rebuilding the menu. Item ids are 101 (publish), 100 (delete, only for resource type
     * "6") and 102 (cancel); onItemSelected dispatches on these ids.
     */
    private void showMoreMenu(Message2 msg) {
        currentMessage = msg;
        if (actionDialog != null && actionDialog.isShowing()) {
            return;
        }

        if (actionDialog == null) {
            actionDialog = new OptionsDialog(getActivity());
            actionDialog.setItemListener(this);
        } else {
            actionDialog.clear();
        }
        actionDialog.setShowTitle(false);

        actionDialog.addResItem(101, R.string.praxis_publish_title);
        if ("6".equals(resourceType)) {
            actionDialog.addResItem(100, R.string.delete);
        }
        actionDialog.addResItem(102, R.string.cancel);

        actionDialog.show();
    }

    /**
     * Empty hook for subclasses. onClick calls it for views with id R.id.action_item.
     */
    protected void onActionItemClick(View v) {

    }

    /**
     * The dialog is built once, with item 2 (confirm) and item 102 (cancel). Choosing 2 leads to
     * returnEditedText for currentMessage. A null message is ignored and does not change
     * currentMessage.
     */
    private void showVcConfirm(Message2 msg) {
        if (msg != null) {
            currentMessage = msg;
            if (vcConfirmDialog != null && vcConfirmDialog.isShowing()) {
                return;
            }

            if (vcConfirmDialog == null) {
                vcConfirmDialog = new OptionsDialog(getActivity());
                vcConfirmDialog.setItemListener(this);
                vcConfirmDialog.addResItem(2, R.string.confirm_add_vc_message);
                vcConfirmDialog.addResItem(102, R.string.cancel);
            }
            vcConfirmDialog.show();
        }
    }

    /**
     * Sends a delete request for currentMessage by its id. The handleResponse case that shows
     * delete_success removes the same object from listData and broadcasts a list refresh.
     */
    private void deleteMessage() {
        if (currentMessage != null) {
            initHandler();
            showProgress(R.string.submitting_data, false);
            MessageManager.getInstance(getActivity().getApplicationContext())
                    .deleteResource(getUserId(),
                            currentMessage.getId(),
                            new WeakRefResponseListener(this));
        }
    }

    /**
     * Builds a message of parentType whose id is parentId and which carries currentMessage as its
     * one sub-message of type "1072". parentId must be numeric for Long.parseLong. Group number
     * and members are filled only when groupNumber is set.
     */
    private void publishCategory(CategoryResp.Category c, String categoryName) {
        if (currentMessage == null) {
            // 逻辑错误，不应该为null
            return;
        }

        Message message = new Message();
        message.setId(Long.parseLong(parentId));
        message.setType(parentType);
        Utility.fillMessageSender(message);
        message.setUuid(MessageManager.newUuid());
        if (!StringUtils.isEmpty(groupNumber)) {
            message.setGroupNumber(groupNumber);
            Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId());
        }

        Message forwardMessage = new Message();
        forwardMessage.setId(Long.parseLong(currentMessage.getId()));
        // The caller's text goes into the sub-message's status field; both call sites pass "3".
        forwardMessage.setStatus(categoryName);
        forwardMessage.setType("1072");
        if (c != null) {
            // Only id, logo and name are copied into a new Category, so the extra JSON carries
            // just these three fields. A null category leaves the extra JSON unset.
            DataRecord r = new DataRecord();
            CategoryResp.Category category = new CategoryResp.Category();
            category.setId(c.getId());
            category.setLogo(c.getLogo());
            category.setName(c.getName());
            r.setCategory(category);

            forwardMessage.setExtraJson(r.toJson());
        }
        List<Message> messages = new ArrayList<Message>();
        messages.add(forwardMessage);
        message.setSubMessages(messages);

        showProgress(R.string.submitting_data, false);
        MessageManager.getInstance(getActivity().getApplicationContext())
                .sendMessage(message, getUserId(), 4, new WeakRefResponseListener(this), null);
    }


    /**
     * 批量发布的子类响应发布消息
     *
     * @param pendingList
     */
    protected void submitMessages(List<Message2> pendingList) {
        // An empty or null list returns before the progress dialog is shown.
        if (pendingList == null || pendingList.isEmpty()) {
            return;
        }

        showProgress(R.string.submitting_data, true);

        // With vcType "2", each message is split into one media message per attachment, and PPT
        // files may first go out for conversion. Any other vcType keeps the messages whole.
        if ("2".equals(vcType)) {
            buildMediaMessages(pendingList);
        } else {
            if (pendingMessages == null) {
                pendingMessages = new ArrayList<Message>();
            }
            // Each message has its content and data record cleared, its source extra JSON restored
            // and its status set to "1". It is queued only when isEditClass is set; otherwise
            // sendPendingMessages sends whatever is already in the queue, if anything.
            for (Message2 message2 : pendingList) {
                message2.setContent(null);
                message2.setExtraJson(message2.getSourceExtraJson());
                message2.setDataRecord(null);
                // 都为发布
                message2.setStatus("1");
                if (isEditClass) {
                    String type = message2.getType();
                    Message m = new Message();
                    Utility.fillMessageFromModel(m, message2, type, vcType, groupNumber);
                    pendingMessages.add(m);
                }
            }
            sendPendingMessages();
        }

    }

    /**
     * Adds homework made on the publish screen to the class hour (edit-class flow): each message is
     * queued as it was written (content and extra kept, published status), not split into media
     * messages, and the queue is sent as sub-messages of the class hour.
     */
    protected void submitAsHomework(List<Message2> homeworkList) {
        if (homeworkList == null || homeworkList.isEmpty()) {
            return;
        }
        showProgress(R.string.submitting_data, true);
        if (pendingMessages == null) {
            pendingMessages = new ArrayList<Message>();
        }
        for (Message2 message2 : homeworkList) {
            message2.setStatus("1");
            Message m = new Message();
            Utility.fillMessageFromModel(m, message2, message2.getType(), vcType, groupNumber);
            pendingMessages.add(m);
        }
        // Sending also needs a non-empty msgId. Without one the queue is kept and goes out with
        // the next successful send.
        sendPendingMessages();
    }

    /**
     * 将多个资源上传至一个列表中，PPT文件先提交转换
     */
    protected void buildMediaMessages(List<Message2> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Collects the PPT/PPTX remote URLs of all messages, separated by commas.
        StringBuilder vcTypeSB = new StringBuilder();
        for (Message2 msg : messages) {
            // A null entry ends the loop, so later messages in the list are not processed
            // either.
            if (msg == null) {
                break;
            }

            // Each image attachment becomes its own message of type "1100", subtype "2", status
            // "1", holding a single media whose type is the record's getLUri value.
            ArrayList<ContentQueries.AttachmentRecord> iRecords = msg.getImageAttachments();
            if (iRecords != null && !iRecords.isEmpty()) {
                for (ContentQueries.AttachmentRecord ir : iRecords) {
                    List<Media> mediaList = new ArrayList<Media>();
                    Media media2 = new Media();
                    media2.setExtension(ir.getExtension());
                    media2.setUrl(ir.getRemoteUrl());
                    media2.setType(ir.getLUri());
                    media2.setName(ir.getName());
                    media2.setTitle(ir.getDesc());
                    media2.setMediaId(ir.getMediaId());
                    media2.setExtension(ir.getExtension());
                    media2.setStatus("1");
                    media2.setSize(ir.getSize());
                    mediaList.add(media2);
                    Message m = new Message();
                    m.setStatus("1");
                    m.setType("1100");
                    m.setSubType("2");
                    m.setMedias(mediaList);
                    if (pendingMessages == null) {
                        pendingMessages = new ArrayList<Message>();
                    }
                    pendingMessages.add(m);

                }
            }

            // Other attachments are turned into single-media messages the same way as images.
            ArrayList<ContentQueries.AttachmentRecord> oRecords = msg.getOtherAttachments();
            if (oRecords != null && !oRecords.isEmpty()) {
                for (ContentQueries.AttachmentRecord or : oRecords) {
                    List<Media> mediaList = new ArrayList<Media>();
                    Media media2 = new Media();
                    media2.setUrl(or.getRemoteUrl());
                    media2.setType(or.getLUri());
                    media2.setName(or.getName());
                    media2.setTitle(or.getDesc());
                    media2.setMediaId(or.getMediaId());
                    media2.setExtension(or.getExtension());
                    media2.setStatus("1");
                    media2.setSize(or.getSize());
                    mediaList.add(media2);
                    Message m = new Message();
                    m.setStatus("1");
                    m.setType("1100");
                    m.setSubType("2");
                    m.setMedias(mediaList);
                    if (pendingMessages == null) {
                        pendingMessages = new ArrayList<Message>();
                    }
                    pendingMessages.add(m);

                }
            }

            // Files with an extension of exactly "ppt" or "pptx" (case-sensitive) are not queued
            // here. Only their remote URLs are collected for conversion; every other file becomes
            // a single-media message.
            ArrayList<ContentQueries.AttachmentRecord> aRecords = msg.getFileAttachments();
            if (aRecords != null && !aRecords.isEmpty()) {
                for (ContentQueries.AttachmentRecord ar : aRecords) {
                    String extension = ar.getExtension();
                    if ("ppt".equals(extension) || "pptx".equals(extension)) {
                        vcTypeSB.append(ar.getRemoteUrl()).append(",");
                    } else {
                        List<Media> mediaList = new ArrayList<Media>();
                        Media media2 = new Media();
                        media2.setUrl(ar.getRemoteUrl());
                        media2.setType(ar.getLUri());
                        media2.setName(ar.getName());
                        media2.setTitle(ar.getDesc());
                        media2.setMediaId(ar.getMediaId());
                        media2.setExtension(ar.getExtension());
                        media2.setStatus("1");
                        media2.setSize(ar.getSize());
                        mediaList.add(media2);
                        Message m = new Message();
                        m.setStatus("1");
                        m.setType("1100");
                        m.setSubType("2");
                        m.setMedias(mediaList);
                        if (pendingMessages == null) {
                            pendingMessages = new ArrayList<Message>();
                        }
                        pendingMessages.add(m);
                    }
                }
            }
        }
        // The trailing comma is dropped before sending: URLs u1 and u2 build "u1,u2," and are sent
        // as "u1,u2".
        int length = vcTypeSB.length();
        if (length > 0) {
            vcTypeSB.deleteCharAt(length - 1);
            // PPT文件的结果在 7430 响应中处理
            VcManager vcManager = new VcManager(getActivity().getApplicationContext());
            vcManager.convertFiles(getUserId(), vcTypeSB.toString(), new WeakRefResponseListener(this));
            // Returning here leaves the queue unsent.
            // Sending happens when the 7430 conversion result arrives and addFileMessages
            // calls sendPendingMessages.
            return;
        }
        // Without PPT files the queue is sent once, with everything accumulated.
        sendPendingMessages();
    }

    /**
     * Sends the queue as sub-messages of a type "1073" message whose id is msgId, through
     * updateLessonMessages. It needs a non-empty queue and a non-empty, numeric msgId; otherwise
     * nothing is sent and the queue is kept.
     */
    private void sendPendingMessages() {
        if (pendingMessages != null && !pendingMessages.isEmpty() && (!StringUtils.isEmpty(msgId))) {
            if ("2".equals(vcType)) {
                // For vcType "2" the queue is replaced by the copies from
                // Utility.buildMessageCopies. Each non-null copy gets a consecutive sort index
                // starting at position, and position ends one past the last index used.
                pendingMessages = Utility.buildMessageCopies(pendingMessages);
                if (pendingMessages != null && !pendingMessages.isEmpty()) {
                    for (Message msg : pendingMessages) {
                        if (msg != null) {
                            msg.setSortIndex(position);
                            position++;
                        }
                    }
                }
            }
            Message m = new Message();
            m.setType("1073");
            m.setGroupNumber(groupNumber);
            m.setId(Long.valueOf(msgId));
            m.setSubMessages(pendingMessages);
            // The field is cleared before the request so the next submit starts a new queue. The
            // list already handed to m is still the one that is sent.
            pendingMessages = null;
            initHandler();

            MessageManager.getInstance(getActivity().getApplicationContext())
                    .updateLessonMessages(m, getUserId(), false, new WeakRefResponseListener(this));
        }
    }

    /**
     * Inflates getLayoutRes() without attaching it to the container. The layout must contain
     * R.id.pull_list, which onViewCreated looks up and casts.
     */
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    /**
     * Subclasses override this to supply another layout that still contains R.id.pull_list.
     */
    protected int getLayoutRes() {
        return R.layout.select_resource_list;
    }


    /**
     * Puts currentMessage as JSON under "text" with the given status, content and data record
     * cleared, and source extra JSON restored, then finishes. Without a current message nothing
     * happens.
     */
    protected void returnWithText(String text) {
        if (currentMessage != null) {
            Intent intent = new Intent();
            currentMessage.setContent(null);
            currentMessage.setStatus(text);
            currentMessage.setExtraJson(currentMessage.getSourceExtraJson());
            currentMessage.setDataRecord(null);
            intent.putExtra("text", currentMessage.toJson());
            setResultAndFinish(intent);
        }
    }

    /**
     * Acts only when a "media_type" argument was given. Content is cleared, but status and extra
     * JSON stay as they are. It reads currentMessage, which showVcConfirm sets before its dialog
     * can lead here.
     */
    protected void returnEditedText() {
        if (!StringUtils.isEmpty(mediaType)) {
            Intent intent = new Intent();
            currentMessage.setContent(null);
            intent.putExtra("text", currentMessage.toJson());
            setResultAndFinish(intent);
        }
    }

    /**
     * Sets the title to the chapter name, or to an empty string when no name was passed.
     */
    protected void initTitleBar(View p) {
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(chapterName));
    }


    /**
     * When a subclass returns true, publish item 101 calls onItemAction with currentMessage
     * instead of running the category or return flow.
     */
    protected boolean isEditableMode() {
        return false;
    }

    /**
     * Installs the default empty view on pullListView's inner list. onViewCreated calls it after
     * pullListView is assigned.
     */
    protected void setupEmptyView(LayoutInflater inflater, ListView listView) {
        UIAction.setEmptyListViewDefault(pullListView.getRefreshableView(),
                getActivity(),
                null);
    }

    /**
     * When false, onActivityCreated neither reads the cached categories nor requests new ones.
     */
    protected boolean shouldLoadCategories() {
        return true;
    }

    /**
     * Read only once, when getResourceAdapter first builds the adapter.
     */
    protected boolean shouldShowCount() {
        return true;
    }

    /**
     * super.handleResponse runs first. The request-id switch runs only while the fragment is
     * added, so responses arriving after detach touch no views.
     */
    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);

        if (isAdded()) {
            Request r = response.getRequestInfo();
            switch (r.getRequestId()) {
                // On success this finishes with an empty result. When editing a class, the
                // PRAXIS_SUBMIT_SUCCESS local broadcast is sent first.
                case 1026: {
                    dismissProgress();
                    MessageListResp messageListResp = (MessageListResp) response.getData();
                    if (messageListResp != null && messageListResp.getCode() == 1) {
                        Intent intent2;
                        if (isEditClass) {
                            intent2 = new Intent("cn.soldalix.yjl.ly.action.PRAXIS_SUBMIT_SUCCESS");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
                        } else {
                            intent2 = new Intent();
                        }
                        setResultAndFinish(intent2);
                        break;
                    }
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                // On success the use count of currentMessage goes up by one and the row redraws. A
                // resource-list refresh is broadcast and the screen finishes.
                case 1027:
                case 1051: {
                    dismissProgress();
                    MessageListResp messageListResp = (MessageListResp) response.getData();
                    if (messageListResp != null && messageListResp.getCode() == 1) {
                        if (currentMessage != null) {
                            currentMessage.setUseCount(currentMessage.getUseCount() + 1);
                            getResourceAdapter().notifyDataSetChanged();
                        }

                        Intent intent0 = new Intent("cn.soldalix.yjl.ly.action.REFRESH_RESOURCE_LIST");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent0);
                        setResultAndFinish(new Intent());
                        break;
                    }
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                // Page results from four request ids share this handler. 7427 differs only in that
                // it never leaves load-more on after adding items.
                case 1052:
                case 1072:
                case 7425:
                case 7427: {
                    MessageListResp messageListResp = (MessageListResp) response.getData();
                    if (messageListResp != null && messageListResp.getCode() == 1) {
                        ResourceCardAdapter adapter = getResourceAdapter();
                        pullListView.finishRefresh();
                        // A missing page number resets currentPage to 0.
                        currentPage = messageListResp.getPageNo() == null ? 0 : Integer.valueOf(messageListResp.getPageNo());
                        hasNextPage = messageListResp.getHasNext();
                        // Load-more starts off when hasNext is null or DISABLED, and on otherwise.
                        // Both later branches set it again.
                        if ((hasNextPage != null && hasNextPage.equals(Constants.EnableFlag.DISABLED)) || hasNextPage == null) {
                            pullListView.setCanLoadMore(false);
                            pullListView.setNoMore(null);
                        } else {
                            pullListView.setCanLoadMore(true);
                        }
                        List<Message2> list = convertMessages(messageListResp.getMessages());
                        if (list != null && !list.isEmpty()) {
                            if (listData == null) {
                                listData = new ArrayList<Message2>();
                            }
                            // On a first-page load the old items are dropped, so the page replaces
                            // the list instead of appending. replaceOnLoad is cleared so the
                            // following pages append.
                            if (replaceOnLoad) {
                                listData.clear();
                                listData = new ArrayList<Message2>();
                                replaceOnLoad = false;
                            }
                            listData.addAll(list);
                            // Load-more stays on only when the total list has at least 20 items
                            // and the request is not 7427. For example, 15 items after the first
                            // page turn it off even if hasNext allowed more.
                            if (listData != null && !listData.isEmpty() && listData.size() >= 20
                                    && r.getRequestId() != 7427) {
                                pullListView.setCanLoadMore(true);
                            } else {
                                pullListView.setCanLoadMore(false);
                                pullListView.setNoMore(null);
                            }
                            adapter.setItems(listData);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                        // Empty page: paging stops. On a first-page load the adapter is given this
                        // null or empty result so old rows disappear. replaceOnLoad stays set
                        // here.
                        pullListView.setCanLoadMore(false);
                        pullListView.setNoMore(null);
                        if (replaceOnLoad) {
                            adapter.setItems(list);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    // On failure the refresh indicator is still finished before the error is
                    // shown.
                    pullListView.finishRefresh();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                // currentMessage is removed from listData by equals() only if present. The refresh
                // broadcast and toast follow in any case of success.
                case 1053: {
                    dismissProgress();
                    MessageListResp messageListResp = (MessageListResp) response.getData();
                    if (messageListResp != null && messageListResp.getCode() == 1) {
                        if (currentMessage != null && listData != null && listData.contains(currentMessage)) {
                            listData.remove(currentMessage);
                            getResourceAdapter().notifyDataSetChanged();
                        }

                        Intent intent = new Intent("cn.soldalix.yjl.ly.action.REFRESH_RESOURCE_LIST");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        showLongToastRes(R.string.delete_success);
                        break;
                    }
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                // Categories are replaced only on success. A failure keeps the cached list read in
                // onActivityCreated.
                case 1280: {
                    CategoryResp resp = (CategoryResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        categories = resp.getCategories();
                    }
                    break;
                }
                // Each file's extData is parsed as a JSON array of FileDetail. Entries that fail
                // to parse are skipped, the others are queued, and the queue is sent once after
                // all files. A null file list sends nothing, and the queue waits for a later send.
                case 7430: {
                    //处理文件元数据
                    FileListResp fileListResp = (FileListResp) response.getData();
                    if (fileListResp != null && fileListResp.getCode() == 1) {
                        List<FileListResp.MarkedFile> data = fileListResp.getFiles();
                        if (data != null) {
                            // The anonymous TypeToken keeps the generic list type, so Gson builds
                            // FileDetail elements.
                            TypeToken<ArrayList<FileListResp.FileDetail>> token =
                                    new TypeToken<ArrayList<FileListResp.FileDetail>>() {
                                    };
                            Type type = token.getType();
                            for (FileListResp.MarkedFile mf : data) {
                                String extData = mf.getExtData();
                                if (!StringUtils.isEmpty(extData)) {
                                    List<FileListResp.FileDetail> list2;
                                    try {
                                        list2 = GsonUtil.getGson().fromJson(extData, type);
                                    } catch (Exception e) {
                                        continue;
                                    }
                                    if (list2 != null && !list2.isEmpty()) {
                                        addFileMessages(list2);
                                    }
                                }
                            }
                            sendPendingMessages();
                        }
                    }
                    break;
                }
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Each converted file becomes its own type "1101", subtype "2" message with one media of type
     * "photo". The 7430 handler sends the queue once, after all batches of files are added.
     */
    private void addFileMessages(List<FileListResp.FileDetail> fileList) {
        if (fileList != null && !fileList.isEmpty()) {
            for (FileListResp.FileDetail fd : fileList) {
                Message m = new Message();
                m.setType("1101");
                m.setSubType("2");
                m.setStatus("1");

                Media media = new Media();
                media.setUrl(fd.getUrl());
                media.setName(fd.getName());
                // Size is set only when present, as its decimal string, for example 2048 becomes
                // "2048".
                if (fd.getSize() != null) {
                    media.setSize(String.valueOf(fd.getSize()));
                }
                media.setExtension(fd.getExtension());
                media.setTitle(fd.getTitle());
                media.setType("photo");

                List<Media> mediaList = new ArrayList<Media>();
                mediaList.add(media);
                m.setMedias(mediaList);

                if (pendingMessages == null) {
                    pendingMessages = new ArrayList<Message>();
                }
                pendingMessages.add(m);
            }
        }
    }

    /**
     * Chooses the viewer by the record's getLUri value: "url" opens the web page viewer, "video"
     * opens VideoPlayer, and anything else opens as a document preview or through
     * AttachmentOpener. Null viewData is ignored.
     */
    @Override
    public void onAttachmentClick(AttachmentsView parent, View view, Object data, Object viewData) {
        if (viewData != null) {
            ContentQueries.AttachmentRecord r = (ContentQueries.AttachmentRecord) viewData;
            String type = r.getLUri();
            if ("url".equals(type)) {
                String url = r.getRemoteUrl();
                if (!StringUtils.isEmpty(url)) {
                    startActivity(ViewWebPage.createIntent(getActivity(),
                            StringUtils.nullToEmpty(r.getName()),
                            url));
                }
            } else if ("video".equals(type)) {

                // Any download state other than 100 counts as not downloaded, so the URL built
                // from the remote URL is used.
                int downloadState = r.getDownloadState();
                String playingLocalPath = r.getLocalPath();

                // 已下载完成且本地文件存在时播放本地文件
                String url = (100 != downloadState || StringUtils.isEmpty(playingLocalPath) ||
                        !new File(playingLocalPath).exists()) ? ServerUrls.buildUrl(r.getRemoteUrl()) : playingLocalPath;

                startActivity(VideoPlayer.createIntent(getActivity(),
                        ProviderUris.Attachment.uri,
                        null,
                        url,
                        r.getName(),
                        r.getMessageId(),
                        true));
            } else {
                String url = r.getRemoteUrl();
                String fileName = r.getName();
                // Document files open in the web viewer through the server path
                // "/commons/file/view/" with the remote URL filled in. The message id and
                // attachment uri are added to the intent.
                if (Utility.isDocumentFile(fileName)) {
                    Intent intent = ViewWebPage.createIntent(getActivity(), fileName,
                            ServerUrls.formatUrl("/commons/file/view/%1$s", new Object[]{url}));
                    ViewWebPage.putAttachmentId(intent, r.getMessageId());
                    ViewWebPage.putAttachmentUri(intent, ProviderUris.Attachment.uri);
                    startActivity(intent);
                } else {
                    // A non-empty remote URL is expanded by ServerUrls.buildUrl; an empty one is
                    // passed on unchanged.
                    url = StringUtils.isEmpty(url) ? url : ServerUrls.buildUrl(url);
                    String fileSize = r.getSize();
                    long size = 0;
                    // A size that does not parse as a long stays 0. For example, "12kb" opens with
                    // size 0.
                    if (!StringUtils.isEmpty(fileSize)) {
                        try {
                            size = Long.parseLong(fileSize);
                        } catch (Exception e) {
                            // 不处理
                        }
                    }
                    AttachmentOpener.openFileForResult(this, ProviderUris.Attachment.uri, null,
                            url, null, r.getName(), size, true, 0);
                }
            }
        }
    }

    /**
     * The adapter keeps row views here. Created in onViewCreated before the adapter is built, and
     * emptied in onDestroyView.
     */
    private ArrayList<View> itemViews;
    private ArrayList<View> extraViews;

    /**
     * Bubble of the current audio. playAudio replaces it, and stopAudio resets it and sets it to
     * null.
     */
    private View playingView;

    /**
     * 资源列表的适配器
     */
    private ResourceCardAdapter resourceAdapter;

    /**
     * 忽略部分的数据加载结果 -- 第一次加载替换本地的数据
     */
    protected boolean replaceOnLoad = false;

    /**
     * Created on the first play and released in onDestroyView.
     */
    protected AudioBubbleView.AudioPlayCtrl audioPlayCtrl;
    /**
     * From "vc_type". "2" makes submitMessages split messages into media messages and makes
     * sendPendingMessages copy and sort the queue.
     */
    protected String vcType;
    /**
     * From "media_type" and sent with every page query. returnEditedText does nothing while it is
     * empty.
     */
    protected String mediaType;

    protected String messageType;
    /**
     * Items shown in the list. Page responses replace or extend it, and next-page queries use its
     * last item's id.
     */
    protected List<Message2> listData;
    /**
     * Message id of the current audio. The download callbacks act only when their id equals this
     * value.
     */
    private String playingMsgId;

    /**
     * Local file of the current audio, null when streaming or stopped.
     */
    private String playingLocalPath;
    /**
     * Category picked from the action menu. submitCategoryResource reads it, possibly only after
     * the group picker returns.
     */
    private CategoryResp.Category selectedCategory;
    /**
     * Read from the cache at start and replaced by a successful category response.
     */
    protected List<CategoryResp.Category> categories;

    /**
     * List waiting for the batch dialog. It is submitted when item 103 is chosen, and a later call
     * replaces it even while the dialog is open.
     */
    private List<Message2> batchMessages;
    /**
     * Queue for the next sendPendingMessages. submitMessages, submitAsHomework, buildMediaMessages
     * and addFileMessages fill it, and it is set to null once sent.
     */
    private List<Message> pendingMessages;

    /**
     * Plain getString keys become null when absent, and the boolean keys default to false. Keys
     * checked with containsKey keep their current values, so position stays null unless "position"
     * is given.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            chapterId = arguments.getString("chapter_id");
            chapterName = arguments.getString("chapter_name");
            resourceType = arguments.getString("type");
            if (arguments.containsKey("group_number")) {
                groupNumber = arguments.getString("group_number");
            }
            if (arguments.containsKey("group_type")) {
                groupType = arguments.getString("group_type");
            }
            isSelected = arguments.getBoolean("is_selected", false);
            isSelectPpt = arguments.getBoolean("is_selcet_ppt", false);
            if (arguments.containsKey("parent_id")) {
                parentId = arguments.getString("parent_id");
            }
            if (arguments.containsKey("parent_type")) {
                parentType = arguments.getString("parent_type");
            }
            vcType = arguments.getString("vc_type");
            mediaType = arguments.getString("media_type");

            if (arguments.containsKey("message_type")) {
                messageType = arguments.getString("message_type");
            }
            if (arguments.containsKey("is_edit_class")) {
                isEditClass = arguments.getBoolean("is_edit_class");
            }

            if (arguments.containsKey("msg_id")) {
                msgId = arguments.getString("msg_id");
            }
            if (arguments.containsKey("position")) {
                position = arguments.getInt("position");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        String userId = getUserId();

        if (shouldLoadCategories()) {
            // 先读取缓存的分类，再从服务器增量更新
            String url = CategoryLogic.buildCategoryFileName(getUserId(), null,
                    null, "46", null, null, null, null);
            CategoryResp categoryResp = Utility.loadCacheJson(getActivity(), getUserId(), url, CategoryResp.class);
            // The cached version becomes the pivot for the category request. A cache with version
            // 12 asks from 12; no cache or no version asks from 0.
            long pivot = 0;
            if (categoryResp != null && categoryResp.getCode() == 1) {
                if (categoryResp.getVersion() != null) {
                    pivot = categoryResp.getVersion();
                }
                categories = categoryResp.getCategories();
            }
            new CategoryLogic(getActivity().getApplicationContext())
                    .requestCategoryList(userId, pivot, "46", new WeakRefResponseListener(this));
        }

        // Group app records are keyed by menu key, and the first record wins when keys repeat. The
        // map goes to the adapter before the first page loads.
        ArrayList<ContentQueries.GroupAppRecord> gcs = GroupManager.queryAppInfos(getActivity(), getUserId());
        if (gcs != null && !gcs.isEmpty()) {
            HashMap<String, ContentQueries.GroupAppRecord> map = new HashMap<String, ContentQueries.GroupAppRecord>();
            for (ContentQueries.GroupAppRecord gc : gcs) {
                String menuKey = gc.getMenuKey();
                if (!map.containsKey(menuKey)) {
                    map.put(menuKey, gc);
                }
            }
            getResourceAdapter().setResourceInfos(map);
        }
        // The first page loads last, after the adapter already has its resource infos.
        loadFirstPage();
    }

    /**
     * Non-OK results go to super. Request code 0 is the group picker opened by chooseCategory, and
     * code 1 reloads the list from the first page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        String number = data.getStringExtra("group_number");
                        if (!StringUtils.isEmpty(number)) {
                            // The picked group must have the "1072" app in relation before
                            // publishing. Otherwise a toast is shown, with the class wording when
                            // the group's gid is "2".
                            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                                    ProviderUris.Group2.uri, number, getUserId());
                            if (group != null) {
                                if (!ContentQueries.GroupAppRecord.hasAppInRelation(getActivity(), number,
                                        new String[]{"1072"}, getUserId(), "1")) {
                                    if ("2".equals(group.getGId())) {
                                        showLongToastRes(R.string.class_un_open_resource);
                                        break;
                                    }
                                    showLongToastRes(R.string.group_un_open_resource);
                                    break;
                                }
                                submitCategoryResource(group.getNumber());
                            }
                        }
                    }
                    break;
                case 1:
                    if (data != null) {
                        // Setting replaceOnLoad makes the reload replace the shown items instead
                        // of appending.
                        replaceOnLoad = true;
                        loadFirstPage();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The "more" button carries its Message2 as the view tag. Without selection mode and without a
     * full parent (id and type), it opens the action menu; otherwise it opens the confirm dialog.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.more) {
            Message2 message = (Message2) view.getTag();
            if (message != null) {
                if (!isSelected && (StringUtils.isEmpty(parentId) || StringUtils.isEmpty(parentType))) {
                    showMoreMenu(message);
                } else {
                    showVcConfirm(message);
                }
            }
        } else if (id == R.id.action_item) {
            onActionItemClick(view);
        }
    }

    /**
     * Dialogs are hidden and set to null so new ones are built for the next view. The audio
     * controller is released, and the view and id lists are emptied.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionDialog != null) {
            if (actionDialog.isShowing()) {
                actionDialog.hide();
            }
            actionDialog = null;
        }
        if (copyDialog != null) {
            if (copyDialog.isShowing()) {
                copyDialog.hide();
            }
            copyDialog = null;
        }
        if (vcConfirmDialog != null) {
            if (vcConfirmDialog.isShowing()) {
                vcConfirmDialog.hide();
            }
            vcConfirmDialog = null;
        }
        if (audioPlayCtrl != null) {
            audioPlayCtrl.release();
        }
        if (replyIds != null) {
            replyIds.clear();
        }
        if (itemViews != null) {
            itemViews.clear();
        }
        if (extraViews != null) {
            extraViews.clear();
        }
    }

    /**
     * Sets replaceOnLoad so the response replaces listData, then sends a "down" query with
     * chapter, type, optional category, user id and media type. currentPage is passed as it
     * stands, which is null before any page response.
     */
    protected void loadFirstPage() {
        replaceOnLoad = true;
        MessageRequest request = new MessageRequest();
        request.setChapterId(Long.parseLong(chapterId));
        request.setDirection("down");
        request.setType(isSelectPpt ? "15" : resourceType);
        if (!StringUtils.isEmpty(categoryId)) {
            request.setCategoryId(Long.parseLong(categoryId));
        }
        request.setUserId(Long.parseLong(getUserId()));
        request.setMediaType(mediaType);
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext()).queryResources(getUserId(), currentPage,
                request, new WeakRefResponseListener(this));
    }

    /**
     * Sends an "up" query anchored on the last loaded item's id. The user id is added only for
     * resource type "6", and the category filter is not sent.
     */
    protected void loadNextPage() {
        initHandler();
        MessageRequest request = new MessageRequest();
        request.setChapterId(Long.parseLong(chapterId));
        request.setDirection("up");
        request.setType(isSelectPpt ? "15" : resourceType);
        if ("6".equals(resourceType)) {
            request.setUserId(Long.parseLong(getUserId()));
        }
        if (listData != null) {
            // The last item's id is parsed with Long.parseLong, so it must be numeric.
            request.setLastId(Long.parseLong(listData.get(listData.size() - 1).getId()));
        }
        request.setMediaType(mediaType);
        MessageManager.getInstance(getActivity().getApplicationContext()).queryResources(getUserId(), currentPage,
                request, new WeakRefResponseListener(this));
    }

    /** Whether the list pages up when scrolled to its end; on by default. */
    protected boolean isLoadMoreEnabled() {
        // Applied once in onViewCreated. Page responses later set load-more on their own, based on
        // hasNext and list size.
        return true;
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        loadFirstPage();
    }

    /**
     * Called by the list when the user scrolls toward its end; each call sends one next-page
     * query.
     */
    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        loadNextPage();
    }

    /**
     * Order matters here. initSelectState sets hasGroupMember, and the view and id lists are
     * created, before getResourceAdapter builds the adapter, which reads them only at that moment.
     * Pull-to-refresh is disabled, so onRefresh runs only if a subclass turns it on.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        initSelectState();

        itemViews = new ArrayList<View>();
        extraViews = new ArrayList<View>();
        replyIds = new ArrayList<String>();

        pullListView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        pullListView.setCanRefresh(false);
        pullListView.setCanLoadMore(isLoadMoreEnabled());
        pullListView.setOnRefreshListener(this);
        pullListView.setCallPullUpWhileScrollTo(10);
        pullListView.setOnItemClickListener(this);
        setupEmptyView(LayoutInflater.from(getActivity()), getListView());
        pullListView.setAdapter(getResourceAdapter());
    }

    /**
     * Returns null before onViewCreated has assigned pullListView.
     */
    protected ListView getListView() {
        return pullListView == null ? null : pullListView.getRefreshableView();
    }

    /**
     * Built once, with this fragment as every listener. hasGroupMember, replyIds, itemViews,
     * extraViews and the show-count flag are read only at creation, so later changes to
     * hasGroupMember do not reach the adapter.
     */
    protected ResourceCardAdapter getResourceAdapter() {
        if (resourceAdapter == null) {
            resourceAdapter = new ResourceCardAdapter(
                    this,
                    getActivity(),
                    this,
                    this,
                    getUserId(),
                    itemViews);
            resourceAdapter.setHasGroupMember(hasGroupMember);
            resourceAdapter.setExpandedIds(replyIds);
            resourceAdapter.setShowCount(shouldShowCount());
            resourceAdapter.setExpandListener(this);
            resourceAdapter.setAudioCallback(this);
            resourceAdapter.setAudioValueBinder(this);
            resourceAdapter.setExtraViews(extraViews);
            resourceAdapter.setAttachmentListener(this);
        }
        return resourceAdapter;
    }

    /**
     * Copy menu, reused by clearing. onDestroyView drops it.
     */
    private OptionsDialog copyDialog;
    /**
     * Confirm dialog for picking or attaching a resource; its items are added only once.
     */
    private OptionsDialog vcConfirmDialog;
    /**
     * Batch submit dialog with items 103 (ok) and 102 (cancel); its items are added only once.
     */
    private OptionsDialog batchDialog;

    /**
     * Text of the last copy request. It is copied when item 1 is chosen.
     */
    private String copyContent;

    /**
     * A request while the menu is open is ignored and keeps the earlier text. Otherwise the
     * keyboard is hidden and the menu shows a single copy item with id 1.
     */
    protected void showCopyMenu(ExpandTextLayout layout, String content) {
        if (copyDialog != null && copyDialog.isShowing()) {
            return;
        }
        if (layout != null) {
            KeyboardUtils.hideSoftInput(layout);
        }
        copyContent = content;
        if (copyDialog == null) {
            copyDialog = new OptionsDialog(getActivity());
            copyDialog.setItemListener(this);
        } else {
            copyDialog.clear();
        }
        copyDialog.addResItem(1, R.string.copy);
        copyDialog.show();
    }

    /**
     * The list is stored even when the dialog is already open, so confirming submits the newest
     * list.
     */
    protected void showBatchConfirm(List<Message2> messages) {
        batchMessages = messages;
        if (batchDialog != null && batchDialog.isShowing()) {
            return;
        }
        if (batchDialog == null) {
            batchDialog = new OptionsDialog(getActivity());
            batchDialog.setShowTitle(true);
            batchDialog.setTitleRes(R.string.confirm_submit);
            batchDialog.setItemListener(this);
            batchDialog.addResItem(103, R.string.ok);
            batchDialog.addResItem(102, R.string.cancel);
        }
        batchDialog.show();
    }

    /**
     * Dispatches on which dialog fired and on the item id. In the action menu, 100 deletes and 101
     * publishes currentMessage; any other item acts only when its data is a Category with a
     * non-null id.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        int itemId = item.getId();
        if (dialog == actionDialog) {
            if (itemId == 100) {
                deleteMessage();
            } else if (itemId == 101) {
                if (currentMessage != null) {
                    if (isEditableMode()) {
                        onItemAction(currentMessage);
                    } else {
                        // Publishing needs the message's data record. Without one, nothing
                        // happens.
                        DataRecord record = currentMessage.getDataRecord();
                        if (record != null) {
                            // Three outcomes: selection mode returns the message as JSON with
                            // status "3"; a parent id and type publish under that parent;
                            // otherwise chooseCategory picks the group flow.
                            if (isSelected) {
                                Intent intent = new Intent();
                                currentMessage.setContent(null);
                                currentMessage.setStatus("3");
                                currentMessage.setExtraJson(currentMessage.getSourceExtraJson());
                                currentMessage.setDataRecord(null);
                                intent.putExtra("text", currentMessage.toJson());
                                setResultAndFinish(intent);
                            } else if (!StringUtils.isEmpty(parentId) && !StringUtils.isEmpty(parentType)) {
                                publishCategory(record.getCategory(), "3");
                            } else {
                                chooseCategory(record.getCategory());
                            }
                        }
                    }
                }
            } else {
                Object data = item.getData();
                if (data instanceof CategoryResp.Category) {
                    CategoryResp.Category c = (CategoryResp.Category) data;
                    if (c.getId() != null) {
                        // In selection mode the extra JSON is replaced by one that holds only the
                        // chosen category's id, logo and name.
                        if (isSelected) {
                            currentMessage.setContent(null);
                            currentMessage.setStatus("3");
                            DataRecord record = new DataRecord();
                            CategoryResp.Category category = new CategoryResp.Category();
                            category.setId(c.getId());
                            category.setLogo(c.getLogo());
                            category.setName(c.getName());
                            record.setCategory(category);
                            currentMessage.setExtraJson(record.toJson());
                            currentMessage.setDataRecord(null);
                            Intent intent = new Intent();
                            intent.putExtra("text", currentMessage.toJson());
                            setResultAndFinish(intent);
                        } else if (!StringUtils.isEmpty(parentId) && !StringUtils.isEmpty(parentType)) {
                            publishCategory(c, "3");
                        } else {
                            chooseCategory(c);
                        }
                    }
                }
            }
        } else if (dialog == copyDialog) {
            if (itemId == 1 && copyContent != null) {
                // The text is decoded and its mentions converted to display form before it reaches
                // the clipboard.
                Utility.copyToClipboard(getActivity(),
                        AtMentionSpans.toDisplayText(Utility.decodeText(copyContent)));
            }
        } else if (vcConfirmDialog == dialog) {
            if (item.getId() == 2) {
                returnEditedText();
            }
        } else if (batchDialog == dialog && itemId == 103 && batchMessages != null && !batchMessages.isEmpty()) {
            submitMessages(batchMessages);
        }
    }

    /**
     * Computed by initSelectState and given to the adapter when it is built.
     */
    private boolean hasGroupMember;

    /**
     * Message the last menu or dialog acted on. Delete, publish, return and the use-count update
     * all read it.
     */
    private Message2 currentMessage;

    /**
     * True only when groupNumber is set and the current user counts as a normal member of that
     * group.
     */
    protected void initSelectState() {
        if (StringUtils.isEmpty(groupNumber)) {
            hasGroupMember = false;
        } else {
            String userId = getUserId();
            hasGroupMember = ContentQueries.GroupMember.isNormalType(getActivity(),
                    groupNumber, userId, userId);
        }
    }

    /**
     * Empty hook. onItemSelected calls it for publish when isEditableMode() returns true.
     */
    protected void onItemAction(Message2 message) {

    }

    /**
     * Header rows are skipped: with one header, position 0 is ignored and position 1 is the first
     * item. The action menu opens when not selecting and parentId is empty; otherwise the confirm
     * dialog opens.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!(adapterView instanceof ListView)
                || position - ((ListView) adapterView).getHeaderViewsCount() >= 0) {
            Message2 message = (Message2) adapterView.getItemAtPosition(position);
            if (message != null) {
                if (!isSelected && StringUtils.isEmpty(parentId)) {
                    showMoreMenu(message);
                } else {
                    showVcConfirm(message);
                }
            }
        }
    }

    /**
     * Clears the play state and redraws rows, so bindValue resets every bubble.
     */
    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl ctrl, String tag) {
        stopAudio();
        if (resourceAdapter != null) {
            resourceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayCtrl ctrl, String tag) {
        stopAudio();
        if (resourceAdapter != null) {
            resourceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops the controller if one exists, clears id, path and URL, and resets the current bubble.
     * audioPlaying is left as it was.
     */
    private void stopAudio() {
        if (audioPlayCtrl != null) {
            audioPlayCtrl.stop();
        }

        playingMsgId = null;
        playingLocalPath = null;
        remoteUrl = null;
        if (playingView != null) {
            ((AudioBubbleView) playingView).reset();
            playingView = null;
        }
    }

    /**
     * Failures for any message other than the current one are ignored.
     */
    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayCtrl ctrl, String mId, String localPath) {
        if (mId.equals(playingMsgId)) {
            stopAudio();
            if (resourceAdapter != null) {
                resourceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * For the message still current, playback restarts from the downloaded file with no bubble
     * view. The adapter refresh then rebinds bubbles through bindValue.
     */
    @Override
    public void onDownloadSuccess(AudioBubbleView.AudioPlayCtrl ctrl, String mId, String text, String localPath) {
        if (mId.equals(playingMsgId)) {
            playAudio(localPath, null, text, mId, false, null);
            if (resourceAdapter != null) {
                resourceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Top of the collapsing item relative to the list, saved when collapse starts. Negative means
     * the item's top is scrolled above the list.
     */
    private int topOffset;

    /**
     * Adapter position of the collapsing item, used by onExpandToggled to scroll back to it.
     */
    private int listPosition;

    /**
     * Id of the item being collapsed.
     */
    private String expandedMsgId;

    /**
     * Text height measured when the item was expanded; 0 until an item has been expanded.
     */
    private int expandedHeight;

    /**
     * After a collapse whose item started above the list top, the list jumps back to that item.
     * The height-adjust branch in onExpandToggling sets topOffset to 0, which skips this step.
     */
    @Override
    public void onExpandToggled(ExpandTextLayout l, ExpandTextView tv, View toggleView, boolean expanded) {
        if (!expanded && (topOffset < 0) && (expandedMsgId != null)) {
            getListView().setSelection(listPosition);
        }
    }

    /**
     * Runs before the toggle. On expand it records the item and its text height. On collapse it
     * either shifts the list by the height difference or remembers the position for
     * onExpandToggled.
     */
    @Override
    public void onExpandToggling(ExpandTextLayout l, ExpandTextView tv, View toggleView, boolean expanded) {
        if (!expanded) {
            View itemView = (View) l.getTag();
            if (itemView != null) {
                Message2 message = (Message2) itemView.getTag(R.id.tag_obj);
                if (message != null) {
                    expandedMsgId = message.getId();
                    topOffset = itemView.getTop();
                    ListView listView = getListView();
                    if (StringUtils.nullSafeEquals(expandedMsgId, expandToggleMsgId) && expandedHeight > 0
                            && topOffset < 0) {
                        // 收起时保持条目位置不跳动
                        int adjust = tv.getMeasuredHeight() - expandedHeight;
                        // adjust is the measured height minus the stored expanded height. For
                        // example 200 - 600 = -400, so with a top of -150 the first visible row is
                        // placed at -550.
                        listView.setSelectionFromTop(listView.getFirstVisiblePosition(), topOffset + adjust);
                        topOffset = 0;
                    } else {
                        // For an item without a matching expansion record, only the position is
                        // stored, and onExpandToggled scrolls to it.
                        listPosition = listView.getPositionForView(itemView);
                    }
                }
            }
        } else {
            View itemView = (View) l.getTag();
            if (itemView != null) {
                Message2 message = (Message2) itemView.getTag(R.id.tag_obj);
                if (message != null) {
                    // Saved so a later collapse of the same item can compute the height
                    // difference.
                    expandToggleMsgId = message.getId();
                    expandedHeight = tv.getMeasuredHeight();
                }
            }
        }
    }

    @Override
    public void onCopyRequested(ExpandTextLayout l, ExpandTextView tv, String content) {
        showCopyMenu(l, content);
    }

    /**
     * For type "1033", MessageCardEventUtil.showLocations may take the click; if it returns true,
     * nothing else happens. Otherwise the viewer opens all image attachments from the first image.
     */
    @Override
    public void onImageClick(ImagesView imagesView, View v) {
        Message2 message = (Message2) imagesView.getTag();
        if (message != null) {
            if ("1033".equals(message.getType())) {
                if (MessageCardEventUtil.showLocations(this, getActivity(), message)) {
                    return;
                }
            }
            ArrayList<ViewImage> images = new ArrayList<ViewImage>();
            ArrayList<ContentQueries.AttachmentRecord> iRecords = message.getImageAttachments();
            for (ContentQueries.AttachmentRecord r : iRecords) {
                ViewImage image = new ViewImage();
                image.setUrl(r.getRemoteUrl());
                images.add(image);
            }
            Intent intent = ViewImages.createImageListIntent(getActivity(), images, 0);
            ViewImages.putSaveEnabled(intent, true);
            startActivity(intent);
        }
    }

    @Override
    public void onImageItemClick(ImagesView parent, AdapterView<?> adapterView, View view, int position) {
        Message2 message = (Message2) parent.getTag();
        if (message != null) {
            if ("1033".equals(message.getType())) {
                // For type "1033", grid position 0 goes to the location view and every other
                // position shifts down by one. For example, position 3 opens image 2.
                if (position == 0) {
                    if (MessageCardEventUtil.showLocations(this, getActivity(), message)) {
                        return;
                    }
                } else {
                    position--;
                }
            }
            ArrayList<ViewImage> images = new ArrayList<ViewImage>();
            ArrayList<ContentQueries.AttachmentRecord> iRecords = message.getImageAttachments();
            for (ContentQueries.AttachmentRecord r : iRecords) {
                ViewImage image = new ViewImage();
                image.setUrl(r.getRemoteUrl());
                images.add(image);
            }
            Intent intent = ViewImages.createImageListIntent(getActivity(), images, position);
            ViewImages.putSaveEnabled(intent, true);
            ViewImages.putShowIndexBar(intent, true);
            startActivity(intent);
        }
    }

    /**
     * The message id comes from the parent's R.id.tag_obj tag. A null record stops any current
     * audio.
     */
    @Override
    public void onAudioClick(MessageAudiosView parent, View button, View audioDurationView, Object viewData) {
        ContentQueries.AttachmentRecord r = (ContentQueries.AttachmentRecord) viewData;
        if (r == null) {
            stopAudio();
        } else {
            playAudioAttachment(button, audioDurationView, r, (String) parent.getTag(R.id.tag_obj), null);
        }
    }

    /**
     * Called while a row binds, so each audio bubble matches the current play state.
     */
    @Override
    public void bindValue(MessageAudiosView parent, View button, View audioDurationView, Object viewData) {
        updateAudioView(audioDurationView, viewData);
    }

    /**
     * Returns null for a null or empty list, and the page handler treats that as an empty page.
     * Each Message2 is filled from its Message through Utility.fillModelFromMessage, keeping the
     * input order.
     */
    public List<Message2> convertMessages(List<Message> listMessage) {
        List<Message2> listMessage2 = null;
        if (listMessage != null && !listMessage.isEmpty()) {
            listMessage2 = new ArrayList<Message2>();
            for (Message message : listMessage) {
                Message2 message2 = new Message2();
                listMessage2.add(message2);
                Utility.fillModelFromMessage(getActivity(), message2, message);
            }

        }
        return listMessage2;
    }

}
