/*
 * Shows one model essay with its read count, lists the replies filed under it, and lets eligible
 * group members write their own reply with up to nine images. onCreate reads the essay author's
 * id. showNotifyDialog adds the essay header, onViewCreated may add the reply input, and
 * onActivityCreated binds the header and asks for read counts. onLoadFinished keeps only replies
 * whose parent id equals the essay id and puts recommended ones first. submitReply builds a
 * Message in the shared message field and publishes it at once, or first hands it to
 * MediaUploader2 when images are attached. A successful publish finishes this screen and opens a
 * message list for the same essay.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.loader.MessageListLoader3;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.GroupMember;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment.SearchOptions;
import cn.soldalix.groups.logic.transport.data.MediaListResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.view.ModelEssayMessageHeaderView;
import cn.soldalix.groups.ui.view.membergrid.ImageGridAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageUtil;
import cn.soldalix.groups.utils.MediaUploader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@FragmentName("ModelEssayMessageDetialFragment")
public class ModelEssayMessageDetailFragment extends SearchMessageFragment implements MediaUploader2.UploadCallback {

    /**
     * onActivityCreated 中初始化
     */
    private String modelEssayId;

    /**
     * Essay header row built by showNotifyDialog; it stays null when searchOptions is missing or
     * groupId is empty, and defaultTag reads its author id.
     */
    private ModelEssayMessageHeaderView headerView;

    /**
     * Reply text box, set only when onViewCreated adds the input header; it stays null for users
     * who may not reply.
     */
    private EditText answerEditText;
    /**
     * Grid of attached images inside the input header; addGroupData needs it non-null.
     */
    private MemberGridExtGridView imageGridView;

    /**
     * Created on the first call to addGroupData; its image list is the set of pending attachments
     * that submit, delete and the picker all read.
     */
    private ImageGridAdapter imageAdapter;

    /**
     * Copied from searchOptions in showNotifyDialog. When it is non-empty, the reply gets type
     * "1182" and the value is forwarded to the message list opened after publishing.
     */
    private String messageTypeCode;

    /**
     * Person id from the current user's group member record, found in onViewCreated; the value "2"
     * hides the input and allows the empty-list row.
     */
    private String memberType;

    /**
     * Makes sure inflateRecycleView adds its empty-list header at most once, even across repeated
     * loads.
     */
    private boolean emptyViewAdded;

    /**
     * Reply being submitted; it is replaced by the copy that the uploader hands back in
     * onUploadComplete or onUploadFailed.
     */
    private Message message;

    private CustomDialog backConfirmDialog;

    /**
     * Starts at 0; the uploader callbacks store it and it is passed to the next MediaUploader2.
     */
    private int sendType;

    /** The essay author's user id, passed by the opener under "messaeg_from_user_id". */
    private String fromUserId;

    /** The replies are the group's messages (loader group mode), not the current user's. */
    private boolean originalMembers = true;

    /**
     * Adds the "empty" row as a list header, but only for users with member type "2" or for the
     * essay's author, which are the cases where onViewCreated returns before adding a reply input.
     */
    private void inflateRecycleView() {
        if (("2".equals(memberType) || StringUtils.nullSafeEquals(fromUserId,getUserId())) && !emptyViewAdded){
            View empty = LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, getListView(),false);
            ImageView mEmptyIcon = (ImageView) empty
                    .findViewById(R.id.empty_icon);
            TextView mEmptyText = (TextView) empty
                    .findViewById(R.id.empty_text);

            // The icon fills the row, and the 100 passed to setMargins is in pixels, pushing the
            // icon down from the top.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 100,0,0);
            mEmptyIcon.setLayoutParams(params);
            mEmptyText.setText(R.string.empty_list);
            empty.setBackgroundColor(getResources().getColor(
                    R.color.bg_item_normal));
            ( empty.findViewById(R.id.empty_view)).setVisibility(View.VISIBLE);

            // Passing false makes the row unselectable, so taps on it are not treated as list item
            // clicks.
            getListView().addHeaderView(empty, getListView(), false);
            // There is nothing to page through, so load-more is turned off together with showing
            // the empty row.
            refreshListView.setCanLoadMore(false);
            emptyViewAdded = true;
        }
    }

    protected void registerNetworkReceiver() {

    }

    /**
     * Adds the essay header view instead of a notification dialog. It uses the same searchOptions
     * and groupId condition as onActivityCreated and onViewCreated.
     */
    @Override
    protected void showNotifyDialog() {
        if (searchOptions != null && !StringUtils.isEmpty(groupId)) {
            messageTypeCode = searchOptions.getMessageType();
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.model_essay_detial_message_header_view, getListView(), false);
            headerView = (ModelEssayMessageHeaderView) header.findViewById(R.id.model_essay_message_header_view);
            getListView().addHeaderView(header, getListView(), false);
        }
    }

    @Override
    protected boolean allowsRefresh() {
        // Refreshing is switched off for this screen.
        return false;
    }

    @Override
    protected void bindFooterView(ArrayList<Message2> list, View layout) {
        // The footer layout is always hidden, whatever the list contents.
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected String defaultTag() {
        return headerView != null ? headerView.getFromUserId() : null;
    }

    @Override
    protected void handleResponse(Response response) {
        // Skips the response once the fragment is detached, because getString and the header views
        // need a live activity.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1069: {
                MediaListResp resp = (MediaListResp) response.getData();
                if (resp != null && resp.getCode() == 1 && headerView != null && headerView.getSectionText() != null) {
                    // A count of "0" leaves the section text as the header set it.
                    if (!StringUtils.nullSafeEquals(resp.getCount(), "0")) {
                        headerView.getSectionText().setText(getString(R.string.read_model_essay_count, resp.getCount()));
                    }
                }
                break;
            }
            case 1026:
                dismissProgress();
                // On code 1, this screen finishes with an empty result Intent and a message list
                // for the same essay is started in its place.
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    setResultAndFinish(new Intent());
                    // The new list gets search type 7 with this essay's id, and the message type
                    // only when one was known.
                    SearchOptions options = new SearchOptions(schoolId, groupId, groupType, classId);
                    options.setSearchType(7);
                    options.setEssayId(modelEssayId);
                    if (!StringUtils.isEmpty(messageTypeCode)) {
                        options.setMessageType(messageTypeCode);
                    }
                    options.setTitle(getString(R.string.default_model_essay_detial_tittle));
                    Intent intent = NormalActivity.createMessageListIntent(getActivity(), options);
                    // Forwards the author id under the same key that onCreate reads, so the next
                    // screen can make the same author check.
                    intent.putExtra("messaeg_from_user_id", fromUserId);
                    startActivity(intent);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // headerView is used without a check here, so this relies on showNotifyDialog having
        // created it under the same condition.
        if (searchOptions != null && !StringUtils.isEmpty(groupId)) {
            modelEssayId = searchOptions.getEssayId();
            headerView.setMessageType(messageTypeCode);
            headerView.setShowSection(true);
            headerView.bindData(this, getUserId(), modelEssayId, schoolId, groupId, classId, groupType);
            initHandler();
            // Asks for the essay's read counts, with this fragment as the listener; the count text
            // is updated in handleResponse.
            MessageManager.getInstance(getActivity()
                    .getApplicationContext()).getEssayReadCounts(getUserId(), groupId, modelEssayId, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the image picker started from the pick_image click.
                case 1:
                    handleCaptureResult(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            // Unsent text or images raise an exit confirmation instead of leaving at once.
            if (addNotifyEntryHeader()) {
                backConfirmDialog = UIAction.createExitDialog(getActivity(), this);
                backConfirmDialog.show();
            } else {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.title_right_img_btn) {
            submitReply();
        } else if (id == R.id.pick_image) {
            // Collects the local URIs of images already attached so the picker opens with them
            // selected; paths stays null when nothing is attached.
            final ArrayList<String> array;
            final ArrayList<Image> images = imageAdapter != null ? imageAdapter.getImages() : null;
            if (images != null && !images.isEmpty()) {
                array = new ArrayList<>();
                for (Image image : images) {
                    array.add(image.getLocalUri());
                }
            } else {
                array = null;
            }
            String[] paths = (array != null && !array.isEmpty()) ? array.toArray(new String[array.size()]) : null;
            final Intent intent = SelectImages.createIntentWithPaths(getActivity(), paths);
            SelectImages.putCaptureEnabled(intent, true);
            // Caps the whole selection at nine images, counting the ones passed in as already
            // selected.
            SelectImages.putMaxCount(intent, 9);
            startActivityForResult(intent, 1);
        } else if (id == R.id.del) {
            // The delete button's tag holds the image's local URI. Only the first image with that
            // URI is removed, and the loop stops before the list is changed again. The grid is
            // then rebound.
            String uri = (String) v.getTag();
            ArrayList<Image> images = imageAdapter.getImages();
            for (Image image : images) {
                if (StringUtils.nullSafeEquals(image.getLocalUri(), uri)) {
                    images.remove(image);
                    break;
                }
            }
            addGroupData(images);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null; a missing author id just leaves fromUserId null.
        final Bundle args = getArguments();
        fromUserId = args.getString("messaeg_from_user_id");
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Top-level message loader for the group. Group mode comes from originalMembers, which
        // this class never changes from true.
        MessageListLoader3.TopLevelMessageLoader loader = new MessageListLoader3.TopLevelMessageLoader(getActivity(), schoolId, groupId, getUserId(),
                isNormalType(), isFooterEnabled(), shouldFetchReadState(), shouldFetchCounts(), getContentUri());
        loader.setResultListener(this);
        loader.setStateListener(this);
        loader.setProgressListener(this);
        loader.setTypes(pendingIds);
        loader.setExcludedTypes(getExcludedTypes());
        loader.setGroupMode(originalMembers);
        // Last-contact mode is turned on for search type 17, and for search type 2 only when the
        // message type is "1057".
        if (searchOptions != null) {
            final int searchType = searchOptions.getSearchType();
            if (searchType == 2) {
                if ("1057".equals(searchOptions.getMessageType())) {
                    loader.setLastContactMode(true);
                }
            } else if (searchType == 17) {
                loader.setLastContactMode(true);
            }
        }
        return loader;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the header and closes any open exit dialog, so the dialog does not outlive the
        // view.
        if (headerView != null) {
            headerView.release();
        }
        if (backConfirmDialog != null) {
            if (backConfirmDialog.isShowing()) {
                backConfirmDialog.dismiss();
            }
            backConfirmDialog = null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only loader id 1 is reshaped here; every other loader's data passes through unchanged.
        switch (loader.getId()) {
            case 1: {
                ArrayList<Message2> msgList = (ArrayList<Message2>) data;
                if (msgList != null && !msgList.isEmpty()) {
                    final List<Message2> ret1List = new ArrayList<>();
                    final List<Message2> ret2List = new ArrayList<>();
                    final List<Message2> ret3List = new ArrayList<>();
                    // getRecommend is compared with the string form of ENABLED, so only that exact
                    // text counts as recommended.
                    final String enabled = String.valueOf(Constants.EnableFlag.ENABLED);
                    // Keeps replies whose parent id equals the essay id, split by the recommend
                    // flag with their order kept. For example, [A(parent essay, recommended),
                    // B(parent essay, not), C(other parent)] becomes [divider, A, B], and C is
                    // dropped.
                    for (Message2 m : msgList) {
                        if (StringUtils.nullSafeEquals(modelEssayId, m.getParentId())) {
                            if (enabled.equals(m.getRecommend())) {//已推荐
                                ret2List.add(m);
                            } else {//未推荐
                                ret3List.add(m);
                            }
                        }
                    }
                    if (!ret2List.isEmpty()) {
                        // A Message2 holding only a section title acts as the "recommended"
                        // divider row.
                        Message2 m = new Message2();
                        m.setSectionTitle(getString(R.string.home_work_recommend));
                        ret1List.add(m);
                        ret1List.addAll(ret2List);
                    }
                    if (!ret3List.isEmpty()) {
                        ret1List.addAll(ret3List);
                    }
                    // Messages were loaded but none belong to this essay, so the empty row is
                    // shown and an empty list is passed on.
                    if (ret1List.isEmpty()) {
                        //inflate
                        inflateRecycleView();
                    }
                    super.onLoadFinished(loader, ret1List);
                } else {
                    // A null or empty result also shows the empty row. The raw data is handed to
                    // the superclass unchanged.
                    inflateRecycleView();
                    super.onLoadFinished(loader, data);
                }
                break;
            }
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (searchOptions != null && !StringUtils.isEmpty(groupId)) {
            // Looks up the current user's member record in this group, and takes the person id of
            // the first entry whose user id matches.
            final List<GroupMember> result = ContentQueries.GroupMember.queryByGroupAndUser(getActivity(), groupId, getUserId());
            if (result != null && !result.isEmpty()) {
                for (GroupMember member : result) {
                    if (member != null && StringUtils.nullSafeEquals(getUserId(), member.getUserId())) {
                        memberType = member.getPersonId();
                        break;
                    }
                }
                // Having no member record also returns early, so only matched members who are not
                // type "2" and are not the author get the reply input.
                if ("2".equals(memberType) || StringUtils.nullSafeEquals(fromUserId, getUserId())) {//成员类型为2或者自己，不显示这一块
                    return;
                }
            } else {
                return;
            }
            // The right-hand OK button, which triggers submitReply, is added only together with
            // the input, so answerEditText is set whenever it can be clicked.
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.model_essay_readed_input_view,getListView(),false);
            answerEditText = (EditText) header.findViewById(R.id.answer_text);
            answerEditText.setHint(R.string.write_after_read_model_essay_limit);
            imageGridView = (MemberGridExtGridView) header.findViewById(R.id.image_grid);
            imageGridView.setInScrollContainer(true);

            // Hides every composer control except the text box and the image picker.
            header.findViewById(R.id.face).setVisibility(View.GONE);
            header.findViewById(R.id.at).setVisibility(View.GONE);
            header.findViewById(R.id.tag).setVisibility(View.GONE);
            header.findViewById(R.id.apps).setVisibility(View.GONE);
            header.findViewById(R.id.visual_range).setVisibility(View.GONE);
            header.findViewById(R.id.visual_rang_ico).setVisibility(View.GONE);
            header.findViewById(R.id.file).setVisibility(View.GONE);
            header.findViewById(R.id.record).setVisibility(View.GONE);

            header.findViewById(R.id.pick_image).setOnClickListener(this);

            getListView().addHeaderView(header, getListView(), false);
        }
    }

    /**
     * Merges the picked paths into the adapter's own image list in place. It skips paths already
     * attached and files that do not exist. For example, attached [a] with picked [a, b], where b
     * exists, gives [a, b].
     */
    protected void handleCaptureResult(Intent data) {
        if (data != null) {
            final String[] result = data.getStringArrayExtra("selected_paths");
            ArrayList<Image> images = null;
            if (imageAdapter != null) {
                images = imageAdapter.getImages();
            }

            if (result != null && result.length > 0) {
                final boolean b = images != null && !images.isEmpty();
                for (String path : result) {
                    if (b) {
                        boolean unique = true;
                        for (Image i : images) {
                            if (i.getLocalUri().equals(path)) {
                                unique = false;
                                break;
                            }
                        }
                        if (!unique) {
                            continue;
                        }
                    }
                    File f = new File(path);
                    if (f.exists()) {
                        Image image = new Image();
                        image.setLocalUri(path);
                        if (images == null) {
                            images = new ArrayList<>();
                        }
                        images.add(image);
                    }
                }
            }
            // With no adapter and nothing valid picked, no adapter is created, so the grid stays
            // unbound.
            if (imageAdapter != null || (images != null && !images.isEmpty())) {
                addGroupData(images);
            }
        }
    }

    /**
     * The trimmed text must be at least 10 characters. For example, "  hello  " trims to 5 and
     * only shows the limit toast.
     */
    private void submitReply() {
        final String content = answerEditText.getText().toString().trim();
        if (StringUtils.isEmpty(content) || content.length() < 10) {
            showLongToastRes(R.string.write_after_read_model_essay_limit_toast);
            return;
        }

        final ArrayList<Image> images = imageAdapter != null ? imageAdapter.getImages() : null;
        if (StringUtils.isEmpty(content) && (images == null || images.isEmpty())) {
            showLongToastRes(R.string.img_text_homework_empty_toast);
            return;
        }

        Message message = new Message();
        if (!StringUtils.isEmpty(content)) {
            message.setContent(content);
        }

        // Each attachment URI is resolved to a local file path, and only files that still exist
        // become "photo" media, with their size in bytes as a string.
        ArrayList<Media> mediaList = null;
        if (images != null && !images.isEmpty()) {
            mediaList = new ArrayList<>();
            Media m;
            for (Image image : images) {
                final String uri = image.getLocalUri();
                final String path = ImageUtil.getLocalPath(getActivity(), uri);
                if (!StringUtils.isEmpty(path)) {
                    File f = new File(path);
                    if (f.exists()) {
                        m = new Media();
                        m.setType("photo");
                        m.setPath(f.getPath());
                        m.setName(f.getName());
                        m.setSize(String.valueOf(f.length()));
                        mediaList.add(m);
                    }
                }
            }
        }
        if (mediaList != null && !mediaList.isEmpty()) {
            message.setMedias(mediaList);
        }

        if (!StringUtils.isEmpty(messageTypeCode)) {
            message.setType("1182");
        }
        // Long.parseLong throws NumberFormatException if modelEssayId is null or not numeric.
        message.setParentId(Long.parseLong(modelEssayId));
        message.setLocalId(MessageManager.newLocalId());
        Utility.fillMessageSender(message);
        message.setGroupId(groupId);

        Utility.fillMessageSender(message);
        Utility.fillMessageMember(getActivity(), message, groupId, getUserId());
        // Kept in the field so the uploader and its callbacks work on the same message.
        this.message = message;

        showProgress(R.string.submitting_data, false);

        // Text-only replies are published at once. With images, the upload comes first and
        // onUploadComplete publishes.
        if (this.message.getMedias() == null || this.message.getMedias().isEmpty()) {
            initHandler();
            MessageManager.getInstance(getActivity().getApplicationContext()).publishMessage(this.message, getUserId(), new WeakRefResponseListener(this));
        } else {
            initFooterPanel();
        }
    }

    @Override
    public void onUploadComplete(Message message, int sendType) {
        this.message = message;
        this.sendType = sendType;

        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext()).publishMessage(this.message, getUserId(), new WeakRefResponseListener(this));
    }

    /**
     * Starts a MediaUploader2 for the current message, with this fragment as its callback for
     * progress, completion and failure.
     */
    private void initFooterPanel() {
        new MediaUploader2(getActivity(), message, sendType, this);
    }

    @Override
    public void onUploadFailed(Message message, int sendType) {
        this.sendType = sendType;
        this.message = message;

        showLongToastRes(R.string.action_failed);
        dismissProgress();
    }

    @Override
    public void onProgress(int progress) {
        // Replaces the progress dialog text with the formatted upload progress value.
        showProgress(getString(R.string.submitting_data_fmt, progress), false);
    }

    /**
     * The first call creates the adapter and attaches it to imageGridView. Later calls swap the
     * list and refresh the grid, so the grid must already exist, which only happens for users who
     * got the input header.
     */
    public synchronized void addGroupData(ArrayList<Image> data) {
        if (imageAdapter == null) {
            imageAdapter = new ImageGridAdapter(getActivity(), this);
            imageAdapter.setImages(data);
            imageGridView.setMembers(imageAdapter);
        } else {
            imageAdapter.setImages(data);
            imageGridView.refresh();
        }
    }

    /**
     * True while a draft exists, meaning any typed text or at least one attached image; both back
     * paths use this to decide on the exit dialog.
     */
    protected boolean addNotifyEntryHeader() {
        if (answerEditText != null && answerEditText.length() > 0) {
            return true;
        }
        if (imageAdapter != null) {
            ArrayList<Image> images = imageAdapter.getImages();
            return (images != null && !images.isEmpty());
        }
        return false;
    }

    @Override
    public boolean handleBack() {
        // Returning true consumes the back press while the confirmation dialog is shown; false
        // lets normal back handling go ahead.
        if (addNotifyEntryHeader()) {
            backConfirmDialog = UIAction.createExitDialog(getActivity(), this);
            backConfirmDialog.show();
            return true;
        }
        return false;
    }
}
