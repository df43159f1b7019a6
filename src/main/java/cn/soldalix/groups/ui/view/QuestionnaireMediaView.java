/*
 * Shows either a question's title plus attachments, or just an option's attachments. bindQuestion,
 * bindQuestionEditable and setMedias split a Media list into photos and video/file entries. Photos
 * go to setImages, which shows one image large or several in a grid through the inner adapter. The
 * other entries go to the file list. Click handlers open the image viewer, a video player, a web
 * page viewer for document files, or the attachment opener. onFinishInflate must run before any
 * bind or setter, and setScoreConfig and setTypeFourStrResId must be called before binding for
 * them to change the title.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.MediaStoreHelper;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.AttachmentOpener;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuestionnaireMediaView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, MemberGrid.OnGridItemClickListener {
    private TextView titleView;
    private View titleItem;
    private View mediasView;
    private MemberGridExtGridView imageGrid;
    private ImageGridAdapter imageAdapter;
    private MessageFileListView fileList;
    private ScaleFixedImageView singleImage;
    /**
     * Set by setScoreConfig; when true, a type "5" title uses the
     * supervisor_evaluation_title_max_value format with maxScore instead of the plain score label.
     */
    private boolean evaluationMode;
    private int maxScore;
    private CheckBox checkBox;
    /**
     * Label resource used for type "4" titles; defaults to questionnaire_statics and can be
     * replaced through setTypeFourStrResId before binding.
     */
    private int typeFourStrResId = R.string.questionnaire_statics;

    public QuestionnaireMediaView(Context context) {
        super(context);
    }

    public QuestionnaireMediaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionnaireMediaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuestionnaireMediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        // Every bind and setter below uses these fields, so the view must come from a layout that
        // has all of these ids, or the lookups and the listener calls that follow fail.
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        titleItem = findViewById(R.id.title_item);
        mediasView = findViewById(R.id.medias_view);
        imageGrid = (MemberGridExtGridView) findViewById(R.id.image_grid);
        imageGrid.setOnGridItemClickListener(this);
        imageGrid.setInScrollContainer(true);
        fileList = (MessageFileListView) findViewById(R.id.file_list);
        // Deletion is turned off for the file list, and both lists are told they sit inside a
        // scroll container.
        fileList.setDeletedEnable(false);
        fileList.setInScrollContainer(true);
        fileList.setOnItemClickListener(this);
        singleImage = (ScaleFixedImageView) findViewById(R.id.single_image);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.single_image:
            {
                Object tag = v.getTag();
                Image image = (Image) tag;
                ArrayList<ViewImage> viewImages = new ArrayList<ViewImage>();
                ViewImage viewImage = new ViewImage();
                String localUri = image.getLocalUri();
                if (!StringUtils.isEmpty(localUri) && localUri.startsWith("file://") || localUri.startsWith("/")) {
                    viewImage.setLocalUri(image.getLocalUri());
                } else {
                    viewImage.setUrl(ServerUrls.resolveFileUrl(image.getLocalUri()));
                }
                viewImages.add(viewImage);

                Intent intent = ViewImages.createImageListIntent(getContext(), viewImages, 0);
                getContext().startActivity(intent);
            }
                break;
        }
    }

    /**
     * Binds a question with the default-answer checkbox always hidden.
     */
    public void bindQuestion(QuestionInfo.QuestionItem item, int index) {
        bindQuestionEditable(item, index, false);
    }

    /**
     * Builds the numbered title and splits the attachments the same way as setMedias. The checkbox
     * shows only when showCheckBox is true and item.isDefault equals 1; its checked state follows
     * item.select, and a null select gives false.
     */
    public void bindQuestionEditable(QuestionInfo.QuestionItem item, int index, boolean showCheckBox) {
        String type = item.getType();

        // 标题
        String title = item.getTitle();
        Resources resources = getResources();

        String typeStr = null;

        // A type code not listed here leaves typeStr null, and that null is passed as is into the
        // title format below.
        if ("1".equals(type)) {
            typeStr = resources.getString(R.string.questionnaire_single);
        } else if ("2".equals(type)) {
            typeStr = resources.getString(R.string.questionnaire_multi);
        } else if ("3".equals(type)) {
            typeStr = resources.getString(R.string.questionnaire_essay);
        } else if ("4".equals(type)) {
            typeStr = resources.getString(getTypeFourStrResId());
        } else if ("5".equals(type)) {
            typeStr = resources.getString(R.string.questionnaire_score);
            // In evaluation mode, maxScore is the format argument; for example, with maxScore 10
            // the label is built from the max-value format with 10.
            if (evaluationMode) {
                typeStr = resources.getString(R.string.supervisor_evaluation_title_max_value, maxScore);
            }
        } else if ("19".equals(type)) {
            typeStr = resources.getString(R.string.questionnaire_map);
        }

        List<Media> mediaList = item.getMedias();
        // Both branches show the title row. An empty title uses the format with only the index and
        // the type label; otherwise the title, with null turned into empty, is passed between them
        // as an extra argument.
        if (StringUtils.isEmpty(title)) {
            titleItem.setVisibility(VISIBLE);
            titleView.setText(resources.getString(R.string.questionnaire_title_number_fmt, index, typeStr));
        } else {
            titleItem.setVisibility(VISIBLE);
            titleView.setText(resources.getString(R.string.questionnaire_title_fmt, index, StringUtils.nullToEmpty(title), typeStr));
        }

        if (mediaList != null && !mediaList.isEmpty()) {
            mediasView.setVisibility(VISIBLE);
            ArrayList<Image> images = new ArrayList<Image>();
            ArrayList<MediaStoreHelper.MediaItem> dataList = new ArrayList<MediaStoreHelper.MediaItem>();

            // Media whose type is not photo, video or file is skipped and shows nowhere.
            for (Media m : mediaList) {
                String t = m.getType();
                if ("photo".equals(t)) {
                    Image image = new Image();
                    image.setLocalUri(m.getUri());
                    images.add(image);
                } else if ("video".equals(t) || "file".equals(t)) {
                    MediaStoreHelper.MediaItem item1 = new MediaStoreHelper.MediaItem();
                    item1.setUri(m.getUri());
                    item1.setName(m.getName());
                    item1.setSize(m.getSize());
                    // 1: video, 0: image file, 2: other file
                    if ("video".equals(t)) {
                        item1.setType(1);
                    } else if (Utility.isImageFile(m.getName())) {
                        item1.setType(0);
                    } else {
                        item1.setType(2);
                    }
                    dataList.add(item1);
                }
            }
            // Both setters are called even with empty lists, so a list holding only files hides
            // the image area, and one holding only photos hides the file list.
            setImages(images);
            setDataList(dataList);
        } else {
            mediasView.setVisibility(GONE);
        }

        boolean checked = false;
        checkBox.setVisibility(showCheckBox && item.isDefault != null && item.isDefault == 1 ? VISIBLE : GONE);
        checkBox.setChecked(item.select != null ? item.select : checked);
    }

    public void setTypeFourStrResId(int typeFourStrResId) {
        this.typeFourStrResId = typeFourStrResId;
    }

    public int getTypeFourStrResId() {
        return typeFourStrResId;
    }

    public void setScoreConfig(boolean evaluationMode, int maxScore) {
        this.evaluationMode = evaluationMode;
        this.maxScore = maxScore;
    }

    /**
     * Same photo and file split as bindQuestionEditable, but the title row is hidden; the option
     * views in this package call it with each option's attachments. A null or empty list hides the
     * whole media area.
     */
    public void setMedias(List<Media> mediaList) {
        titleItem.setVisibility(GONE);

        if (mediaList != null && !mediaList.isEmpty()) {
            mediasView.setVisibility(VISIBLE);
            ArrayList<Image> images = new ArrayList<Image>();
            ArrayList<MediaStoreHelper.MediaItem> dataList = new ArrayList<MediaStoreHelper.MediaItem>();

            for (Media m : mediaList) {
                String t = m.getType();
                if ("photo".equals(t)) {
                    Image image = new Image();
                    image.setLocalUri(m.getUri());
                    images.add(image);
                } else if ("video".equals(t) || "file".equals(t)) {
                    MediaStoreHelper.MediaItem item = new MediaStoreHelper.MediaItem();
                    item.setUri(m.getUri());
                    item.setName(m.getName());
                    item.setSize(m.getSize());
                    if ("video".equals(t)) {
                        item.setType(1);
                    } else if (Utility.isImageFile(m.getName())) {
                        item.setType(0);
                    } else {
                        item.setType(2);
                    }
                    dataList.add(item);
                }
            }
            setImages(images);
            setDataList(dataList);
        } else {
            mediasView.setVisibility(GONE);
        }
    }

    private void setDataList(ArrayList<MediaStoreHelper.MediaItem> dataList) {
        // An empty list hides the file list, so rows left from an earlier bind are not kept
        // visible.
        if (dataList != null && !dataList.isEmpty()) {
            fileList.setVisibility(VISIBLE);
            fileList.setDataList(dataList);
        } else {
            fileList.setVisibility(GONE);
        }
    }

    /**
     * A single image is shown large with a click handler. Two or more go to the grid. An empty
     * list hides both the grid and singleImage.
     */
    public synchronized void setImages(ArrayList<Image> images) {
        if (images != null && !images.isEmpty()) {
            if (images.size() == 1) {
                imageGrid.setVisibility(GONE);
                singleImage.setVisibility(VISIBLE);
                Image image = images.get(0);
                singleImage.setTag(image);
                singleImage.setOnClickListener(this);
                // A null image gives an empty string, which starts with neither prefix and so goes
                // through resolveFileUrl.
                String imageUrl = image == null ? "" : image.getLocalUri();
                if (imageUrl.startsWith("file://") || imageUrl.startsWith("/")) {
                    ImageDisplayUtils.displayImage(singleImage, imageUrl);

                } else {
                    ImageDisplayUtils.displayImage(singleImage, ServerUrls.resolveFileUrl(imageUrl));
                }
            } else {
                imageGrid.setVisibility(VISIBLE);
                singleImage.setVisibility(GONE);
                // The adapter is created and attached once. Later calls swap its list and refresh
                // the grid instead of attaching it again.
                if (imageAdapter == null) {
                    imageAdapter = new ImageGridAdapter(getContext());
                    imageAdapter.setImages4(images);
                    imageGrid.setMembers(imageAdapter);
                } else {
                    imageAdapter.setImages4(images);
                    imageGrid.refresh();
                }
            }
        } else {
            imageGrid.setVisibility(GONE);
            singleImage.setVisibility(GONE);
        }
    }

    @Override
    public boolean onGridItemClick(MemberGrid parent, int position, int layoutId, View view, Object object) {
        // Builds viewer entries from the adapter's whole image list and opens the viewer at the
        // tapped position. It returns true when it handled the tap, and false when there is no
        // adapter or no images.
        ArrayList<Image> images = imageAdapter == null ? null : imageAdapter.getImages();
        if (images != null && !images.isEmpty()) {
            ArrayList<ViewImage> viewImages = new ArrayList<ViewImage>();
            String localUri;
            for (Image image : images) {
                ViewImage viewImage = new ViewImage();
                localUri = image.getLocalUri();
                // Same local-or-server rule as the single-image click, applied to each image so
                // that the viewer can page through all of them.
                if (!StringUtils.isEmpty(localUri) && localUri.startsWith("file://") || localUri.startsWith("/")) {
                    viewImage.setLocalUri(image.getLocalUri());
                } else {
                    viewImage.setUrl(ServerUrls.resolveFileUrl(image.getLocalUri()));
                }
                viewImages.add(viewImage);
            }
            Intent intent = ViewImages.createImageListIntent(getContext(), viewImages, position);
            getContext().startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on ListView header rows are ignored. The raw position is then passed to
        // getItemAtPosition.
        if (parent instanceof ListView) {
            int headViewCount = ((ListView) parent).getHeaderViewsCount();
            if (position - headViewCount < 0) {
                return;
            }
        }
        MediaStoreHelper.MediaItem item = (MediaStoreHelper.MediaItem) parent.getItemAtPosition(position);
        // Entries without a uri cannot be opened, so the tap is dropped.
        if (item == null || StringUtils.isEmpty(item.getUri())) {
            return;
        }

        int type = item.getType();
        String uri = item.getUri();
        // Type 1 is a video. A uri naming an existing local file is played directly; any other uri
        // is resolved to a server URL before it goes to the video player.
        if (1 == type) {
            if (StringUtils.isEmpty(uri) || !(new File(uri).exists())) {
                uri = ServerUrls.resolveFileUrl(item.getUri());
            }
            Intent intent = VideoPlayer.createIntent(getContext(), ProviderUris.Attachment.uri, null, uri,
                    item.getName(), "", true);
            getContext().startActivity(intent);
        } else {
            // For other types, an empty uri or one that is not a local path is resolved to a
            // server URL.
            if (StringUtils.isEmpty(uri) || (!uri.startsWith("file://") && !uri.startsWith("/"))) {
                uri = ServerUrls.resolveFileUrl(uri);
            }
            String fileName = item.getName();

            // Document files open in the web page viewer at the server's file view path, formatted
            // with the raw item uri. The raw uri is also stored as the attachment id, together
            // with the attachment provider uri.
            if (Utility.isDocumentFile(fileName)) {
                Intent intent = ViewWebPage.createIntent(getContext(), fileName,
                        ServerUrls.formatUrl("/commons/file/view/%1$s", item.getUri()));
                ViewWebPage.putAttachmentId(intent, item.getUri());
                ViewWebPage.putAttachmentUri(intent, ProviderUris.Attachment.uri);
                getContext().startActivity(intent);
            } else {
                if (!StringUtils.isEmpty(uri)) {
                    uri = ServerUrls.resolveFileUrl(uri);
                }
                // The size string is parsed into a long for the opener, and a missing or
                // unparsable value leaves 0. For example, "2048" gives 2048 and "2 KB" gives 0.
                String sizeStr = item.getSize();
                long size = 0L;
                if (!StringUtils.isEmpty(sizeStr)) {
                    try {
                        size = Long.parseLong(sizeStr);
                    } catch (Exception ignored) {
                    }
                }
                // The opener receives the raw item uri for both its id and uri arguments, plus the
                // parsed size.
                AttachmentOpener.openFile(getContext(), ProviderUris.Attachment.uri, null, item.getUri(),
                        item.getUri(), item.getName(), size, true);
            }
        }
    }

    /**
     * Grid adapter over the image list that onGridItemClick also reads. setImages4 stores the list
     * reference that it is given.
     */
    private class ImageGridAdapter extends MemberItemBase {
        private ArrayList<Image> images;
        private LayoutInflater inflater;

        public ImageGridAdapter(Context mContext) {
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(View convertView, LayoutInflater mInflater, ViewGroup parent, int position) {
            ViewHolder holder;
            if (convertView == null) {
                // Reuses the grid cell layout named for the publish screen; its delete button is
                // always hidden below.
                convertView = inflater.inflate(R.layout.publish_message_images_grid_image_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.delButton = (ImageView) convertView.findViewById(R.id.del);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Image image = (Image) getItem(position);
            String localUri = image.getLocalUri();
            // Local paths load as they are; remote references load through their thumbnail URL,
            // while the viewer uses the full file URL.
            if (localUri.startsWith("file://") || localUri.startsWith("/")) {
                ImageDisplayUtils.displayImage(holder.image, localUri);

            } else {
                ImageDisplayUtils.displayImage(holder.image, ServerUrls.toThumbUrl(image.getLocalUri()));
            }

            holder.delButton.setVisibility(GONE);
            holder.delButton.setTag(image.getLocalUri());

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // getCount reports 0 while images is null, so the grid is expected to ask for items
            // only after setImages4 has set a list.
            return this.images.get(position);
        }

        @Override
        public int getCount() {
            return images != null ? images.size() : 0;
        }

        public ArrayList<Image> getImages() {
            return images;
        }

        public void setImages4(ArrayList<Image> images) {
            this.images = images;
        }

        class ViewHolder {
            public ImageView image;
            public ImageView delButton;
        }
    }
}
