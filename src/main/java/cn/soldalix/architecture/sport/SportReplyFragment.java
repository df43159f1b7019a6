/*
 * Shows a sport result (time, steps, calories) passed in as extras and lets the user write a
 * comment, attach up to nine images and send it as a Reply. buildAndSendReply assembles the reply.
 * If images survive compression, the reply goes through ReplyMediaUploader first, and the uploader
 * calls back into sendReply. sendReply stores the reply locally and sends it, and onResponse
 * finishes with the server's reply JSON. The image grid keeps its mode in flag bits: bit 2 is set
 * while images are shown, and bit 4 marks delete mode. updateImages, onGridItemClick and the
 * adapter's getView all read or change these bits.
 */
package cn.soldalix.architecture.sport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyListResp;
import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.membergrid.IconItemViewFactory;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImageUtil;
import cn.soldalix.groups.utils.ReplyMediaUploader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 运动--点评
 */
@FragmentName("CommitReplyFragment")
public class SportReplyFragment extends TitleBarFragment implements MemberGrid.OnGridItemClickListener, ReplyMediaUploader.UploadListener {


    private EditText contentInput;
    public String messageId;
    public String groupNumber;

    /**
     * Raw extras; sportStep and sportCalorie are shown only through format strings, while
     * sportTime is shown as is.
     */
    private String sportStep;

    private String sportCalorie;

    private String sportTime;

    private String groupName;

    private String groupId;

    private String groupType;

    /**
     * buildAndSendReply reads the reply title back from these three views, so they must be set
     * before the reply is sent.
     */
    private TextView sportTimeView;
    private TextView sportStepView;
    private TextView sportCalorieView;

    /**
     * When this is empty, getFromUserId falls back to the current user.
     */
    private String fromUserId;

    private MemberGridExtGridView imageGrid;
    /**
     * Stays 0 until an uploader callback replaces it, and is handed unchanged to each new
     * ReplyMediaUploader.
     */
    private int replyIndex;
    private ImageGridAdapter imageAdapter;
    /**
     * Created fresh by each buildAndSendReply call and shared with sendReply and the upload
     * callbacks, which may swap in the instance the uploader returns.
     */
    private Reply reply;
    /**
     * Reset to null on every send attempt, so media from an earlier attempt are never reused.
     */
    private ArrayList<Media> mediaList;

    /**
     * Each extra here is read back under the same key in onCreate.
     */
    public static Intent newIntent(Context context,
                                   String messageId,
                                   String groupNumber,
                                   String sportTime,
                                   String sportCalorie,
                                   String sportStep,
                                   String type,
                                   String groupId,
                                   String groupName
    ) {

        Intent intent = createActivityIntent(context, SportReplyFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", messageId);
        intent.putExtra("sport_time", sportTime);
        intent.putExtra("sport_calorie", sportCalorie);
        intent.putExtra("sport_step", sportStep);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", type);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        messageId = args.getString("msg_id");
        groupNumber = args.getString("group_number");
        sportTime = args.getString("sport_time");
        sportCalorie = args.getString("sport_calorie");
        sportStep = args.getString("sport_step");

        groupName = args.getString("group_name");
        groupId = args.getString("group_id");
        groupType = args.getString("group_type");
        fromUserId = args.getString("messaeg_from_user_id");
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The OK button reports to this fragment's onClick, which hands ids it does not handle to
        // super.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        contentInput = (EditText) findContentView(R.id.content);
        imageGrid = (MemberGridExtGridView) findContentView(R.id.image_grid);
        // Supplies the grid's extra items that are not images.
        imageGrid.setOtherItemViewFactory(new IconItemViewFactory() {
            @Override
            protected int getLayoutRes(int position) {
                return R.layout.publish_message_images_grid_image_item;
            }

            @Override
            protected ImageView findIconView(View view) {
                return (ImageView) view.findViewById(cn.soldalix.ui.R.id.image);
            }

            @Override
            protected int getImageRes(int position) {
                // Position 0 shows the add icon and position 1 the delete icon; any other position
                // gets resource 0, meaning no image.
                return position == 1 ? R.drawable.ic_images_edit_grid_delete : (position == 0
                        ? R.drawable.ic_images_edit_grid_add : 0);
            }
        });
        imageGrid.setOnGridItemClickListener(this);
        imageGrid.setInScrollContainer(true);
        imageGrid.setClickable(true);
        findContentView(R.id.pick_image).setOnClickListener(this);
        sportTimeView = (TextView) findContentView(R.id.sport_time_value);
        sportTimeView.setText(sportTime);

        sportStepView = (TextView) findContentView(R.id.sport_step_value);
        // The text shown here is formatted, and buildAndSendReply reads it back from the view, so the
        // reply title uses these formatted strings rather than the raw extras.
        sportStepView.setText(this.getString(R.string.step_count_fmd, sportStep));

        sportCalorieView = (TextView) findContentView(R.id.sport_calorie_value);
        sportCalorieView.setText(this.getString(R.string.calorie_count_fmd, sportCalorie));
        findContentView(R.id.check_summary).setOnClickListener(this);

    }

    /**
     * The adapter is created and attached on the first call, and later calls only swap its list
     * and refresh. The method then syncs the flag bits with the list. For example, flags 0 with
     * one image becomes 2, and flags 6 with an empty list becomes 0.
     */
    private synchronized void updateImages(ArrayList<Image> imageList) {
        if (imageGrid != null) {
            if (imageAdapter == null) {
                imageAdapter = new ImageGridAdapter(getActivity());
                imageAdapter.setImages(imageList);
                imageGrid.setMembers(imageAdapter);
            } else {
                imageAdapter.setImages(imageList);
                imageGrid.refresh();
            }

            int flags = imageGrid.getFlags();
            if (imageList == null || imageList.isEmpty()) {
                // setFlags is called only when a bit actually needs clearing.
                if ((flags & 4) != 0 ||
                        (flags & 2) != 0) {
                    flags &= ~4;
                    flags &= ~2;
                    imageGrid.setFlags(flags);
                }
            } else {
                // If delete mode (bit 4) is already on, the flags are left alone, so adding images
                // does not leave delete mode.
                if ((flags & 4) == 0 &&
                        (flags & 2) == 0) {
                    flags |= 2;
                    imageGrid.setFlags(flags);
                }
            }
            if (contentInput != null) {
                // Focus returns to the text box 50 ms later, after the grid has been updated.
                contentInput.postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 contentInput.requestFocus();
                                             }
                                         },
                        50);

            }
        }
    }


    /**
     * Current local paths are passed as the preselection, or null when there are none. Request
     * code 1 is what onActivityResult routes to handleSelectResult.
     */
    private void pickImages() {
        ArrayList<String> pathList = null;
        if (imageAdapter != null) {
            ArrayList<Image> imageList = imageAdapter.getImages();
            if (imageList != null && !imageList.isEmpty()) {
                pathList = new ArrayList<String>();
                for (Image image : imageList) {
                    pathList.add(image.getLocalUri());
                }
            }
        }
        String[] selectedFiles = pathList != null && !pathList.isEmpty() ?
                pathList.toArray(new String[pathList.size()]) : null;

        Intent intent = SelectImages.createIntentWithPaths(getActivity(), selectedFiles);
        SelectImages.putCaptureEnabled(intent, true);
        SelectImages.putMaxCount(intent, 9);
        startActivityForResult(intent, 1);
    }


    public Intent buildViewImagesIntent(ArrayList<ViewImage> viewImages, int currentIndex) {
        return ViewImages.createImageListIntent(getActivity(), viewImages, currentIndex);
    }


    /**
     * A camera capture is appended to the existing images. A gallery pick replaces them: the
     * adapter's own list is cleared in place, then refilled with the returned paths.
     */
    protected void handleSelectResult(Intent data) {

        if (data != null) {
            if (data.hasExtra("capture_path")) {
                String captureFilePath = data.getStringExtra("capture_path");
                // A blank or missing capture path shows a failure toast and leaves the images
                // unchanged.
                if (StringUtils.isEmpty(captureFilePath) || !new File(captureFilePath).exists()) {
                    showLongToastRes(R.string.action_failed);
                    return;
                }
                ArrayList<Image> imageList = imageAdapter != null ? imageAdapter.getImages() : null;
                if (imageList == null) {
                    imageList = new ArrayList<Image>();
                }
                Image image = new Image();
                image.setLocalUri(captureFilePath);
                imageList.add(image);
                updateImages(imageList);

            } else {
                String[] selectedPaths = data.getStringArrayExtra("selected_paths");

                ArrayList<Image> imageList;
                imageList = imageAdapter != null ? imageAdapter.getImages() : null;
                if (imageList != null) {
                    imageList.clear();
                }

                if (selectedPaths != null && selectedPaths.length > 0) {
                    for (String pick : selectedPaths) {
                        // Paths that are not found on disk are dropped.
                        if (isLocalFile(pick)) {
                            Image image = new Image();
                            image.setLocalUri(pick);
                            if (imageList == null) {
                                imageList = new ArrayList<Image>();
                            }
                            imageList.add(image);
                        }
                    }
                }
                // The grid is updated when an adapter already exists, so a cleared list is shown,
                // or when there are new images. An empty pick with no adapter changes nothing.
                if (imageAdapter != null || (imageList != null && !imageList.isEmpty())) {
                    updateImages(imageList);
                }
            }
        }

    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        buildAndSendReply();
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.commit_reply_fragment;
    }

    /**
     * Chooses the viewer's remote or local URI by whether the stored path has an http scheme.
     */
    protected void fillViewImage(ViewImage viewImage, Image image) {
        boolean httpScheme = StringUtils.hasHttpScheme(image.getLocalUri());

        if (httpScheme) {
            viewImage.setRemoteUri(image.getLocalUri());
        } else {
            viewImage.setLocalUri(image.getLocalUri());
        }
    }

    protected boolean isLocalFile(String path) {
        boolean result = false;
        File file = new File(path);
        if (file.exists() || file.isFile()) {
            result = true;
        }
        return result;
    }

    @Override
    public void onResponse(Response response) {
        // A response that arrives after the fragment has been detached is ignored.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // 提交点评
            case 1029: {
                dismissProgress();
                ReplyListResp resp = (ReplyListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<Reply> replies = resp.getReplies();
                    if (replies != null && !replies.isEmpty()) {
                        String json = replies.get(0).getJson();
                        Intent intent = new Intent();
                        intent.putExtra("json", json);
                        setResultAndFinish(intent);
                    }
                    break;
                }
                UIAction.showResponseError(this, getActivity(), response, 0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * With itemId 1, delete mode is entered by setting bit 4. With itemId 0, the image picker
     * opens. With itemId 2 (an image), the image is removed in delete mode; otherwise the
     * full-screen viewer opens at that position. Only opening the viewer returns true.
     */
    @Override
    public boolean onGridItemClick(MemberGrid parent, int position, int itemId, View view, Object param) {

        if (itemId == 1) {
            int flags = parent.getFlags();
            flags |= 4;
            parent.setFlags(flags);
        } else if (itemId == 0) {
            pickImages();
        } else if (itemId == 2) {
            int flags = parent.getFlags();
            if ((flags & 4) != 0) {
                if (imageAdapter != null) {
                    ArrayList<Image> imageList = imageAdapter.getImages();
                    if (imageList != null) {
                        imageList.remove(param);
                        // Removing the last image clears both bits, which leaves delete mode and
                        // hides the image area.
                        if (imageList.size() < 1) {
                            flags &= ~2;
                            flags &= ~4;
                            parent.setFlags(flags);
                        } else {
                            parent.refresh();
                        }
                    }
                }
            } else {
                ArrayList<Image> imageList = null;
                if (imageAdapter != null) {
                    imageList = imageAdapter.getImages();
                }
                if (imageList != null && !imageList.isEmpty()) {
                    ArrayList<ViewImage> viewImages = new ArrayList<>();
                    for (Image image : imageList) {
                        ViewImage viewImage = new ViewImage();
                        fillViewImage(viewImage, image);
                        viewImages.add(viewImage);
                    }
                    startActivity(buildViewImagesIntent(viewImages, position));
                    return true;
                }
            }
        }
        return false;

    }


    /**
     * Progress stays up while media upload; the outcome arrives through onUploadComplete or
     * onUploadFailed, which this fragment implements.
     */
    protected void submitReply() {
        showProgress(R.string.submitting_data, true);

        new ReplyMediaUploader(getActivity(), reply, replyIndex, this);
    }

    /**
     * Keeps the reply and index handed back by the uploader, so sendReply sends that instance.
     */
    @Override
    public void onUploadComplete(Reply reply, int replyIndex) {
        this.reply = reply;
        this.replyIndex = replyIndex;
        sendReply();
    }

    /**
     * Nothing is sent after a failed upload; pressing send again rebuilds the reply and retries.
     */
    @Override
    public void onUploadFailed(Reply reply, int replyIndex) {
        this.reply = reply;
        this.replyIndex = replyIndex;
        showLongToastRes(R.string.action_failed);
        dismissProgress();
    }

    public String getFromUserId() {

        return StringUtils.isEmpty(fromUserId) ? getUserId2() : fromUserId;
    }

    protected void buildAndSendReply() {
        Editable content = contentInput.getText();
        String txt = content.toString().trim();
        String msgId = messageId;
        String userId = getFromUserId();

        reply = new Reply();
        ArrayList<String> atList = new ArrayList<>();
        // Blank text leaves the content unset, and atList then stays empty, so no mention list is
        // attached.
        if (StringUtils.isNotBlank(txt)) {
            String spanned = AtMentionSpans.toPlainText(content, atList);
            // Mentions are converted to plain text, and their targets are collected into atList.
            txt = spanned == null ? txt : spanned.trim();
            reply.setContent(txt);
        }

        if (!atList.isEmpty()) {
            reply.setAtList(atList);
        }

        // A null or non-numeric message id throws NumberFormatException, and the method returns
        // silently without sending.
        try {
            reply.setMsgId(Long.parseLong(msgId));
        } catch (NumberFormatException ex) {
            return;
        }

        String replyConent = getString(R.string.sport_reply_title_result_fmt, sportTimeView.getText().toString(),
                sportStepView.getText().toString(), sportCalorieView.getText().toString());

        reply.setTitle(replyConent);
        reply.setGroupNumber(groupNumber);

        Utility.fillReplySender(reply);

        // The member's name and avatar are stored through setCTime and setMTime.
        ContentQueries.GroupMember member = ContentQueries.GroupMember.queryMember(getActivity(),
                groupNumber, userId, userId);
        if (member != null) {
            reply.setCTime(member.getName());
            reply.setMTime(member.getAvatar());
        }
        mediaList = null;
        ArrayList<Image> imageList = null;
        if (imageAdapter != null) {
            imageList = imageAdapter.getImages();
        }
        if (imageList != null && !imageList.isEmpty()) {
            mediaList = new ArrayList<>(imageList.size());
            for (Image image : imageList) {
                // Only images whose compressed file exists become media. For example, three images
                // with one failed compression give two "photo" entries, each sized in bytes, and
                // the reply still goes through submitReply.
                String dest = ImageUtil.compressImage(getActivity(), image.getLocalUri());
                if (!StringUtils.isEmpty(dest)) {
                    File file = new File(dest);
                    if (file.exists()) {
                        Media media = new Media();
                        media.setType("photo");
                        media.setLocalPath(file.getPath());
                        media.setName(file.getName());
                        media.setSize(String.valueOf(file.length()));
                        media.setStatus("1");
                        mediaList.add(media);
                    }
                }
            }
        }
        reply.setMedias(mediaList);

        if (Utility.isNotEmpty(mediaList)) {
            submitReply();
        } else {
            sendReply();
        }
    }

    /**
     * Progress and the network send happen only when the local insert returns non-null. The
     * WeakRefResponseListener routes the result to onResponse.
     */
    public void sendReply() {
        String userId = getFromUserId();
        if (MessageManager.insertReply(getActivity(), reply, userId, null) != null) {
            showProgress(R.string.submitting_data, true);
            MessageManager.getInstance(getActivity()).sendReply(reply, userId, new WeakRefResponseListener(this));

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initHandler runs before the title is set.
        initHandler();
        setTitleRes(R.string.sport_result);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK go to super unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1://选择图片回调
                handleSelectResult(data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pick_image) {//图片
            pickImages();
        } else if (id == R.id.check_summary) {//查看统计
            // Start and end date are both today, so the summary covers a single day.
            String date = DateTimeUtil.formatCompactDate(getActivity(), new Date());
            ReportPage.ReportTable.ReportItem.ReportItemParams params = new ReportPage.ReportTable.ReportItem.ReportItemParams();
            params.setStartDate(date);
            params.setEndDate(date);
            params.timeType = "1";
            String title = DateTimeUtil.formatChineseDate(new Date());

            startActivity(CommonReportsContainerFragment.buildIntent(getActivity(),
                    "1244", groupNumber, GsonUtil.getGson().toJson(params), getString(R.string.everyday_sport), groupType, groupName, groupId, title));

        } else
            super.onClick(v);
    }

    /**
     * Holds a reference to the image list rather than a copy, so callers that edit getImages()
     * change what the grid shows.
     */
    private class ImageGridAdapter extends MemberItemBase {

        class ViewHolder {
            public ImageView imageView;
            public ImageView deleteView;
        }

        private LayoutInflater inflater;
        private ArrayList<Image> images;

        public ImageGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.publish_message_images_grid_image_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.imageView = (ImageView) convertView.findViewById(cn.soldalix.ui.R.id.image);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.del);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Image image = (Image) getItem(position);
            ImageDisplayUtils.displayImage(holder.imageView, image.getLocalUri());
            // Delete badges appear only while bit 4 is set, so changing that bit and refreshing
            // switches every cell at once.
            if ((imageGrid.getFlags() & 4) != 0) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        public ArrayList<Image> getImages() {
            return images;
        }

        public void setImages(ArrayList<Image> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid can be attached before any images exist.
            return images != null ? images.size() : 0;
        }

    }

}
