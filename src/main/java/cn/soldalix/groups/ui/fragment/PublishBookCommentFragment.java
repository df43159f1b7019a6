/*
 * Publishes a review of a book: the book id and name come from the fragment arguments, and the
 * base publish form supplies the text and any media. submitMessage builds the message and stores
 * it in the shared pendingMessage and pendingIndex fields. With no media it publishes at once.
 * With media, MediaUploader2 uploads first and calls back onUploadComplete, which publishes, or
 * onUploadFailed, which stops the progress dialog.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MediaUploader2;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 发布"图书评论"
 */
@FragmentName("PublishBookCommentFragment")
public class PublishBookCommentFragment extends BasePublishFragment {

    /**
     * Read from the "book_id" argument; buildMessage parses it with Long.parseLong, so it must be
     * a numeric string.
     */
    private String bookId;

    /**
     * Read from the "book_name" argument and shown only as the subtitle.
     */
    private String bookName;

    @Override
    protected int getHintRes() {
        return R.string.book_comment_hint;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.publish_book_comment_title);
    }
    
    @Override
	protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.book_comment_hint;
    }

    /**
     * A null from the base build means the form was rejected, and it is passed through unchanged.
     * Otherwise the message is marked as a book review ("1091", extension "review", status "1").
     * It is attached to the book through the parent id and gets a fresh uuid as refId.
     */
    @Override
    protected Message buildMessage(boolean uploadFile) {
        Message message = super.buildMessage(uploadFile);
        if(message != null) {
            message.setType("1091");
            message.setParentId(Long.parseLong(bookId));
            message.setRefId(MessageManager.newUuid());
            Utility.fillMessageSender(message);
            Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId2());
            message.setExtensionType("review");
            message.setStatus("1");
        }
        return message;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are read here, before onViewCreated uses bookName and before any submit
        // uses bookId.
        Bundle bundle = getArguments();
    	bookId = bundle.getString("book_id");
        bookName = bundle.getString("book_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A book review offers no tags, no @-mentions and no visibility range, so those rows of
        // the shared layout are hidden.
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);

        UIAction.setSubTitleText(this, bookName);
    }

    @Override
    protected void submitMessage() {
        // True asks the base class to include the media files in the built message; a null result
        // means validation failed, so nothing is submitted.
        pendingMessage = buildMessage(true);
        if(pendingMessage == null) {
            return;
        }
        // Each submit restarts the upload at the first media item of the rebuilt message.
        pendingIndex = 0;
        hideKeyboard();
        initHandler();
        showProgress(R.string.submitting_data, false);
        List<Media> list = pendingMessage.getMedias();
        initHandler();
        //有多媒体
        if (list != null && !list.isEmpty()) {
            new MediaUploader2(getActivity(), pendingMessage, pendingIndex, this);
        } else {
            MessageManager.getInstance(getActivity().getApplicationContext()).
                    publishAddBookComment2(pendingMessage, getUserId2(), true, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onUploadComplete(Message message, int index) {
        // The uploader hands back the message with its media filled in; it is kept as
        // pendingMessage before being published.
        pendingMessage = message;
        pendingIndex = index;
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext())
                .publishAddBookComment2(pendingMessage, getUserId2(), true, new WeakRefResponseListener(this));
    }

    @Override
    public void onUploadFailed(Message message, int index) {
        // Index and message are kept; a later submit rebuilds the message and uploads from the
        // start, skipping media already uploaded.
        pendingIndex = index;
        pendingMessage = message;
        showLongToastRes(R.string.action_failed);
        // Dismissing the progress dialog returns control to the form, so the user can submit
        // again.
        dismissProgress();
    }
}
