/*
 * Composes a question from text, photos taken or chosen through SelectImages, and files chosen
 * through FileChooseMainTab. The BaseResponseFragment host starts those activities and must pass
 * their results to onActivityResult. Photos are kept as paths in imagePaths and shown in the grid
 * by refreshImages; files are kept as attachments and shown in fileListView. bindQuestion fills
 * both from an existing QuestionItem and stores the host, which the clicks, onActivityResult and
 * getQuestion all call, so it must run first. getQuestion turns the current state back into a
 * QuestionItem with a Media list, photos first, keeping only files still on disk.
 */
package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaStoreHelper;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuestionMediaView extends RelativeLayout
        implements View.OnClickListener, MemberGrid.OnGridItemClickListener {

    private EditText answerText; // 答案
    private ImageView takeImageButton; // 拍照按钮
    private MemberGridExtGridView imageGrid; // 照片
    private MessageFileListView fileListView; // 文件
    private ImageAdapter imageAdapter;
    /**
     * The photo list itself; the adapter's Image list is rebuilt from it on each refreshImages, so
     * a removal must happen here to persist.
     */
    private List<String> imagePaths;
    /**
     * Files chosen through the chooser or loaded by bindQuestion, shown in fileListView.
     */
    private ArrayList<MediaStoreHelper.MediaItem> attachments;
    private BaseResponseFragment host;
    /**
     * When empty, the picker requests use codes 257 and 258, otherwise 262 and 261;
     * onActivityResult handles each pair the same way.
     */
    private String messageType;

    public QuestionMediaView(Context context) {
        super(context);
    }

    public QuestionMediaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionMediaView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QuestionMediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are used. Codes 257 and 262 carry photos, 258 and 261 carry
        // files.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 257:
                case 262: {
                    if (data != null) {
                        if (imagePaths == null) {
                            imagePaths = new ArrayList<String>();
                        }
                        // A "capture_path" extra adds one captured photo. Otherwise the
                        // "selected_paths" array replaces the whole list, since the picker was
                        // opened with the current paths. Example: [a, b] with a returned [b, c]
                        // where c exists becomes [b, c].
                        if (data.hasExtra("capture_path")) {
                            // 拍照返回的路径
                            String capturePath = data.getStringExtra("capture_path");
                            // A missing capture shows a toast and breaks out of the switch,
                            // leaving the list and the grid as they were.
                            if (StringUtils.isEmpty(capturePath) || !(new File(capturePath).exists())) {
                                host.showLongToastRes(R.string.action_failed);
                                break;
                            }
                            imagePaths.add(capturePath);
                        } else {
                            imagePaths.clear();
                            // 图库选择返回的路径
                            String[] selectedPaths = data.getStringArrayExtra("selected_paths");
                            // An empty selection leaves the cleared list, so every photo is
                            // removed from the grid.
                            if (selectedPaths == null || selectedPaths.length <= 0) {
                                refreshImages();
                                break;
                            }
                            for (String path : selectedPaths) {
                                //过滤不存在的文件
                                if (!(new File(path).exists())) {
                                    continue;
                                }
                                //过滤重复添加
                                if (imagePaths.contains(path)) {
                                    continue;
                                }
                                imagePaths.add(path);

                            }
                        }
                        refreshImages();
                    }
                    break;
                }
                case 258:
                case 261: {
                    if (data != null) {
                        // The "text" extra holds the chooser's MediaItemList as JSON. An empty
                        // value keeps the current attachments; a result that fails to parse clears
                        // them and hides the list.
                        String fileJson = data.getStringExtra("text");
                        if (StringUtils.isEmpty(fileJson)) {
                            break;
                        }
                        MediaStoreHelper.MediaItemList mediaItemList = MediaStoreHelper.MediaItemList.parse(fileJson);
                        if (mediaItemList == null) {
                            attachments = null;
                        } else {
                            attachments = mediaItemList.getItems();
                        }
                        if (fileListView != null) {
                            if (attachments == null || attachments.isEmpty()) {
                                fileListView.setVisibility(GONE);
                            } else {
                                fileListView.setVisibility(VISIBLE);
                                fileListView.setDataList(attachments);
                            }
                        }
                    }
                    break;
                }

            }
        }
    }

    /**
     * 根据数据绑定界面
     */
    public void bindQuestion(BaseResponseFragment host, QuestionInfo.QuestionItem question) {
        this.host = host;
        // The host is stored before the null check, so later clicks can use it even when no
        // question is bound.
        if (question == null) {
            return;
        }
        answerText.setText(StringUtils.nullToEmpty(question.getContent()));

        List<Media> medias = question.getMedias();
        // With no media, this returns before imagePaths and attachments are cleared, so photos and
        // files from an earlier bind or pick stay.
        if (medias == null || medias.isEmpty()) {
            return;
        }
        if (imagePaths == null) {
            imagePaths = new ArrayList<String>();
        }
        imagePaths.clear();
        if (attachments == null) {
            attachments = new ArrayList<MediaStoreHelper.MediaItem>();
        }
        attachments.clear();
        // "photo" media go to imagePaths. "video" and "file" media become items whose key and path
        // are the file id, with type 1 for video, 0 for a file named like an image and 2
        // otherwise. Other types are ignored.
        for (Media media : medias) {
            String type = media.getType();
            if ("photo".equals(type)) {
                imagePaths.add(media.getFileId());
            } else if ("video".equals(type)
                    || "file".equals(type)) {
                MediaStoreHelper.MediaItem item = new MediaStoreHelper.MediaItem();
                item.setKey(media.getFileId());
                item.setPath(media.getFileId());
                if ("video".equals(type)) {
                    item.setType(1);
                } else if (Utility.isImageFile(media.getFileName())) {
                    item.setType(0);
                } else {
                    item.setType(2);
                }
                item.setDisplayName(media.getFileName());
                item.setSize(media.getLocalFileSize());
                attachments.add(item);
            }
        }

        refreshImages();

        // The list is shown when the question has files and hidden when it has none.
        if (attachments != null && !attachments.isEmpty()) {
            fileListView.setVisibility(VISIBLE);
            fileListView.setDataList(attachments);
        } else {
            fileListView.setVisibility(GONE);
        }

    }


    /**
     * True when the trimmed text is non-empty or any photo or file is held; text of only spaces
     * counts as empty.
     */
    public boolean hasContent() {
        boolean hasContent = !StringUtils.isEmpty(answerText.getText().toString().trim());
        hasContent = hasContent
                || (imagePaths != null && !imagePaths.isEmpty())
                || (attachments != null && !attachments.isEmpty());
        return hasContent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onGridItemClick(MemberGrid parent, int position, int rowElementIndex, View view, Object data) {
        // Opens ViewImages on every grid image starting at the tapped position, and returns false
        // when there are no images.
        boolean handled = false;
        ArrayList<Image> images = null;
        if (imageAdapter != null) {
            images = imageAdapter.getImages();
        }
        if (images != null && !images.isEmpty()) {
            ArrayList<ViewImage> viewImages = new ArrayList<ViewImage>();
            for (Image image : images) {
                ViewImage viewImage = new ViewImage();
                viewImage.setLocalUri(image.getLocalUri());
                viewImages.add(viewImage);
            }
            final Intent intent = ViewImages.createImageListIntent(getContext(), viewImages, position);
            host.startActivity(intent);
            handled = true;
        }
        return handled;
    }

    /**
     * Builds fresh Image objects from imagePaths, leaving null when there are none so getCount
     * returns 0. The first call creates the adapter and attaches it; later calls swap its list and
     * refresh.
     */
    public synchronized void refreshImages() {
        ArrayList<Image> images = null;
        if (imagePaths != null && !imagePaths.isEmpty()) {
            images = new ArrayList<Image>();
            for (String path : imagePaths) {
                Image image = new Image();
                image.setLocalUri(path);
                images.add(image);

            }

        }
        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter(getContext(), this);
            imageAdapter.setImages(images);
            imageGrid.setMembers(imageAdapter);
        } else {
            imageAdapter.setImages(images);
            imageGrid.refresh();
        }
    }

    /**
     * 获取答案输入框
     */
    public EditText getEditView() {
        return answerText;
    }

    /**
     * 获取问题
     *
     * @return 问题
     */
    public QuestionInfo.QuestionItem getQuestion() {
        // Trimmed text is required: without it a toast is shown and null is returned, even when
        // photos or files are held.
        final String content = answerText.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            host.showLongToastRes(R.string.reply_footer_panel_hint_text);

            return null;
        }
        if (!StringUtils.isEmpty(content) ||
                (imagePaths != null && !imagePaths.isEmpty())
                || (attachments != null && !attachments.isEmpty())) {
            QuestionInfo.QuestionItem question = new QuestionInfo.QuestionItem();
            if (!StringUtils.isEmpty(content)) {
                question.setContent(content);
            }
            List<Media> medias = new ArrayList<Media>();
            // 先加入照片, 文件次之
            if (imagePaths != null && !imagePaths.isEmpty()) {
                // Photos whose file is gone are dropped. Size is the file length in bytes as a
                // string, and the file id is the path.
                for (String path : imagePaths) {
                    File pf = new File(path);
                    if (pf.exists()) {
                        Media media = new Media();
                        media.setType("photo");
                        media.setFileName(pf.getName());
                        media.setSize(String.valueOf(pf.length()));
                        media.setFileId(path);
                        medias.add(media);
                    }
                }
            }
            if (attachments != null && !attachments.isEmpty()) {
                // Attachments with no path or no file on disk are skipped. Type 1 becomes "video"
                // and every other type becomes "file".
                for (MediaStoreHelper.MediaItem item : attachments) {
                    String path = item.getPath();
                    if (StringUtils.isEmpty(path)) {
                        continue;
                    }
                    File pf = new File(path);
                    if (pf.exists()) {
                        Media media = new Media();
                        if (item.getType() == 1) {
                            media.setType("video");
                        } else {
                            media.setType("file");
                        }
                        media.setFileId(pf.getPath());
                        media.setFileName(pf.getName());
                        media.setSize(String.valueOf(pf.length()));
                        media.setStatus("1");
                        medias.add(media);
                    }
                }
            }

            question.setMedias(medias);
            return question;
        }
        host.showLongToastRes(R.string.reply_footer_panel_hint_text);
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // take_image opens SelectImages with the current paths preset, capture enabled and at most
        // 9 images. A delete removes the tagged path, and a file click opens the chooser.
        final int id = v.getId();
        if (id == R.id.take_image) {
            String[] paths = null;
            if (imagePaths != null && !imagePaths.isEmpty()) {
                paths = imagePaths.toArray(new String[imagePaths.size()]);
            }

            Intent intent = SelectImages.createIntentWithPaths(getContext(), paths);
            SelectImages.putCaptureEnabled(intent, true);
            SelectImages.putMaxCount(intent, 9);
            host.startActivityForResult(intent, StringUtils.isEmpty(messageType) ? 257 : 262);
        } else if (id == R.id.del) {
            String imagePath = (String) v.getTag();
            ArrayList<Image> images = imageAdapter.getImages();
            for (Image image : images) {
                if (StringUtils.isSameOrEqual(image.getLocalUri(), imagePath)) {
                    // The path is also removed from imagePaths, since refreshImages rebuilds the
                    // grid from that list. The loop breaks at once because the for-each cannot go
                    // on over a list just changed.
                    images.remove(image);
                    imagePaths.remove(image.getLocalUri());
                    break;
                }
            }
            refreshImages();
        } else if (id == R.id.file) {
            // 选择文件
            String attachsStr = null;
            // The current attachments go to the chooser as MediaItemList JSON, or null when there
            // are none.
            if (attachments != null && !attachments.isEmpty()) {
                MediaStoreHelper.MediaItemList m = new MediaStoreHelper.MediaItemList();
                m.setItems(attachments);
                attachsStr = m.toJson();
            }
            final Intent intent = FileChooseMainTab.createIntent(getContext(), getContext().getString(R.string.select_file_title),
                    attachsStr);
            // 请求选择文件
            host.startActivityForResult(intent, StringUtils.isEmpty(messageType) ? 258 : 261);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        answerText = (EditText) findViewById(R.id.answer_text);

        imageGrid = (MemberGridExtGridView) findViewById(R.id.image_grid);
        imageGrid.setInScrollContainer(true);
        imageGrid.setOnGridItemClickListener(this);

        takeImageButton = (ImageView) findViewById(R.id.take_image);
        takeImageButton.setOnClickListener(this);

        fileListView = (MessageFileListView) findViewById(R.id.file_list);
        fileListView.setInScrollContainer(true);
        // The file list stays hidden until onActivityResult or bindQuestion has files to show.
        fileListView.setVisibility(GONE);
        findViewById(R.id.file).setOnClickListener(this);

    }

    /**
     * Grid cells that show an image by its local uri, with a delete button tagged with that uri
     * whose click goes to the outer view's onClick.
     */
    private class ImageAdapter extends MemberItemBase {
        private LayoutInflater inflater;

        /** 删除按钮点击事件监听器 */
        private OnClickListener deleteClickListener;

        private ArrayList<Image> images;

        /**
         * 构造函数
         *
         * @param context         上下文
         */
        public ImageAdapter(Context context, OnClickListener deleteClickListener) {
            inflater = LayoutInflater.from(context);
            this.deleteClickListener = deleteClickListener;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(View convertView,
                            LayoutInflater inflater, final ViewGroup parent,
                            final int groupPosition) {
            ImageViewHolder holder;
            // A cell is inflated once and its lookups are cached in its tag; a reused cell is only
            // rebound to the new image.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.publish_message_images_grid_image_item, parent, false);
                holder = new ImageViewHolder();
                convertView.setTag(holder);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.del);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            final Image image = (Image) getItem(groupPosition);
            ImageDisplayUtils.displayImage(holder.imageView, image.getLocalUri());
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setTag(image.getLocalUri());
            holder.deleteButton.setOnClickListener(deleteClickListener);
            return convertView;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(int groupPosition) {
            return images.get(groupPosition);
        }

        public ArrayList<Image> getImages() {
            return images;
        }

        public void setImages(ArrayList<Image> images) {
            this.images = images;
        }

        class ImageViewHolder {
            ImageView imageView;
            ImageView deleteButton;
        }
    }

    /**
     * 设置消息类型
     *
     * @param messageType 消息类型
     */
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setTitleMaxLength(int titleMaxLength) {
        // Replaces any filters on the field with one length limit, so it must run after
        // onFinishInflate. Example: 50 stops input past 50 characters.
        answerText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(titleMaxLength)});
    }
}
