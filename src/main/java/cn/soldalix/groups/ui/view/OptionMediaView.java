/*
 * Provides an editable answer option that combines text of at most 50 characters, a grid of chosen
 * images and a list of attached video, audio or other files. Two lists hold the shared state:
 * mediaPaths feeds the image grid and fileData feeds the file list. setOption fills both from a
 * QuestionInfo.QuestionOption, and getOption turns them back into Media entries. The picker
 * activities are started through the held fragment, so a fragment must be set before any click.
 * The host must forward results to onActivityResult, which updates the lists and redraws.
 */
package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import cn.soldalix.groups.logic.transport.data.BaseData;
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
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to clicks on the take-image button, the file button and each image's delete icon, and to
 * grid item clicks, which open the image viewer.
 */
public class OptionMediaView extends RelativeLayout implements View.OnClickListener, MemberGrid.OnGridItemClickListener {

    /**
     * Optional host listeners; each one is checked for null before it is called, so leaving any
     * unset is allowed.
     */
    private OnContentChangeListener contentChangeCallBack;
    private OnOptionClickListener optionClickCallBack;
    private OnDelViewClickListener delViewClickCallBack;

    private EditText answerText;
    private ImageView takeImageButton;
    private MemberGridExtGridView imageGrid;
    private MessageFileListView fileList;

    private ImageGridAdapter imageAdapter;

    /**
     * Local paths or server file ids of the chosen images; null until the first selection or load,
     * and the only source refreshImageGrid rebuilds the grid from.
     */
    private List<String> mediaPaths;
    /**
     * Non-image attachments; serialized to JSON to preselect them in the file chooser, and
     * converted to video or file Media in getOption.
     */
    private ArrayList<MediaStoreHelper.MediaItem> fileData;
    /**
     * An empty or null value selects request codes 257/258, anything else 262/261; "1007" also
     * raises the image limit to 9 and skips the replace-confirmation dialog.
     */
    private String messageType;

    /**
     * Created lazily on first show and reused until dismissDialogs drops them.
     */
    private CustomDialog imageDialog;
    private CustomDialog mediaDialog;

    /**
     * Used to start the picker and viewer activities and to show toasts; set by setOption or
     * setFragment.
     */
    private BaseResponseFragment fragment;

    public OptionMediaView(Context context) {
        super(context);
    }

    public OptionMediaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionMediaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OptionMediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns a new array one longer than orig with newFilter last, so filters declared in the
     * layout keep working; e.g. two existing filters give a three-element array, and a null orig
     * gives just [newFilter].
     */
    private static InputFilter[] appendFilter(InputFilter[] orig, InputFilter newFilter) {
        InputFilter[] filters;
        int size = 1;
        if (orig != null) {
            size = orig.length + 1;
        }
        filters = new InputFilter[size];
        if (orig != null && orig.length > 0) {
            System.arraycopy(orig, 0, filters, 0, orig.length);
        }
        filters[filters.length - 1] = newFilter;
        return filters;
    }

    /**
     * Asks for confirmation before a new selection replaces the current images; OK opens the
     * selector, and Cancel has no listener, so it only closes the dialog.
     */
    private void showImageDialog() {
        if (imageDialog == null) {
            imageDialog = UIAction.createMgDialog(getContext());
            imageDialog.setMessageStringRes(R.string.question_image_file_tip);
            imageDialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openImageSelector();
                }
            });

            imageDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), null);

        }
        imageDialog.show();
    }

    /**
     * Same confirmation flow as the image dialog, for replacing the attached file through the file
     * chooser.
     */
    private void showMediaDialog() {
        if (mediaDialog == null) {
            mediaDialog = UIAction.createMgDialog(getContext());
            mediaDialog.setMessageStringRes(R.string.question_media_file_tip);
            mediaDialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openFileChooser();
                }
            });

            mediaDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), null);

        }
        mediaDialog.show();
    }

    private void openImageSelector() {
        // Stays null when there are no images, so the selector opens with nothing preselected.
        String[] mediaPathArray = null;
        if (mediaPaths != null && !mediaPaths.isEmpty()) {
            mediaPathArray = mediaPaths.toArray(new String[mediaPaths.size()]);
        }
        Intent i = SelectImages.createIntentWithPaths(getContext(), mediaPathArray);
        SelectImages.putCaptureEnabled(i, true);
        // The result comes back through the fragment, so the host must route it to
        // onActivityResult with the same request code.
        SelectImages.putMaxCount(i, "1007".equals(messageType) ? 9 : 1);
        fragment.startActivityForResult(i, StringUtils.isEmpty(messageType) ? 257 : 262);
    }

    private void openFileChooser() {
        String json = null;
        // Current files go to the chooser as JSON so they appear selected; the chooser is put into
        // single-selection mode.
        if (fileData != null && !fileData.isEmpty()) {
            MediaStoreHelper.MediaItemList m = new MediaStoreHelper.MediaItemList();
            m.setItems(fileData);
            json = m.toJson();
        }
        Intent i = FileChooseMainTab.createIntent(getContext(), getContext().getString(R.string.select_file_title), json);
        FileChooseMainTab.putSingle(i, true);
        fragment.startActivityForResult(i, StringUtils.isEmpty(messageType) ? 258 : 261);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks change nothing, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // image selection, without / with a message type
            case 257:
            case 262: {
                if (data != null) {
                    if (mediaPaths == null) {
                        mediaPaths = new ArrayList<>();
                    }
                    if (data.hasExtra("capture_path")) {
                        String capturePath = data.getStringExtra("capture_path");
                        // A capture result takes priority over selected_paths. If the captured
                        // file is missing, the current images stay as they were.
                        if (StringUtils.isEmpty(capturePath) || !new File(capturePath).exists()) { // 图片文件不存在
                            fragment.showLongToastRes(R.string.action_failed);
                            break;
                        }
                        // A capture replaces the whole selection, leaving exactly one image.
                        mediaPaths.clear();
                        mediaPaths.add(capturePath);
                    } else {
                        // Cleared before reading the extra, so the returned array fully replaces
                        // the previous images.
                        mediaPaths.clear();
                        String[] selectedPaths = data.getStringArrayExtra("selected_paths");
                        // An empty selection leaves mediaPaths cleared, and the grid shows that.
                        if (selectedPaths == null || selectedPaths.length <= 0) {
                            refreshImageGrid();
                            break;
                        }

                        // Files missing on disk are dropped and repeated paths are kept once; e.g.
                        // ["a", "b", "a"] with "b" missing yields ["a"].
                        final int length = selectedPaths.length;
                        for (int i = 0; i < length; i++) {
                            String path = selectedPaths[i];
                            File file = new File(path);
                            if (file.exists()) {
                                if (!mediaPaths.contains(path)) {
                                    mediaPaths.add(path);
                                }
                            }
                        }
                    }
                    refreshImageGrid();
                }
            }
            break;
            // file selection, without / with a message type
            case 258:
            case 261: {
                if (data != null) {
                    // An empty or missing "text" extra leaves fileData as it was; a value that
                    // fails to parse clears it to null and hides the list.
                    String s = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(s)) {
                        MediaStoreHelper.MediaItemList m = MediaStoreHelper.MediaItemList.parse(s);
                        if (m == null) {
                            fileData = null;
                        } else {
                            fileData = m.getItems();
                        }
                        if (fileList != null) {
                            if (fileData == null || fileData.isEmpty()) {
                                fileList.setVisibility(GONE);
                            } else {
                                fileList.setVisibility(VISIBLE);
                                fileList.setDataList(fileData);
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * The fragment is stored even when option is null. Images and files are replaced only when the
     * option carries media, so an option with text alone keeps whatever lists are already held.
     */
    public void setOption(BaseResponseFragment fragment, QuestionInfo.QuestionOption option) {
        this.fragment = fragment;
        if (option == null) {
            return;
        }

        String text = StringUtils.nullToEmpty(option.getContent());
        answerText.setText(text);
        List<Media> media = option.getMedias();
        if (media != null && !media.isEmpty()) {
            if (mediaPaths == null) {
                mediaPaths = new ArrayList<>();
            }
            mediaPaths.clear();

            if (fileData == null) {
                fileData = new ArrayList<>();
            }
            fileData.clear();

            // "photo" entries go to the image grid, "video" and "file" entries to the file list,
            // and any other type is skipped.
            for (Media m : media) {
                String t = m.getType();
                if ("photo".equals(t)) { // 图片
                    mediaPaths.add(m.getFileId());
                } else if ("video".equals(t) || "file".equals(t)) {
                    MediaStoreHelper.MediaItem mediaItem = new MediaStoreHelper.MediaItem();
                    mediaItem.setKey(m.getFileId());
                    mediaItem.setPath(m.getFileId());
                    // Type codes used in this view: 1 for video, 0 for audio detected by file
                    // name, 2 for other files; getOption maps 1 back to "video" and all others to
                    // "file".
                    if ("video".equals(t)) { // 视屏文件
                        mediaItem.setType(1);
                    } else {
                        if (Utility.isAudioFile(m.getFileName())) { // 音频文件
                            mediaItem.setType(0);
                        } else {
                            mediaItem.setType(2);
                        }
                    }

                    mediaItem.setDisplayName(m.getFileName());
                    // Prefers the reported size and falls back to the local file size when it is
                    // blank.
                    mediaItem.setSize(StringUtils.isNotBlank(m.getSize()) ? m.getSize() : m.getLocalFileSize());
                    fileData.add(mediaItem);
                }
            }
            refreshImageGrid();
            // fileData was created above, so this branch is taken and the list is shown whenever
            // the option had media.
            if (fileData != null) {
                fileList.setVisibility(VISIBLE);
                fileList.setDataList(fileData);
            }
        }
    }

    public boolean hasContent() {
        // Trimming means whitespace-only text counts as empty; any image or file alone is enough.
        return !StringUtils.isEmpty(answerText.getText().toString().trim()) ||
                (mediaPaths != null && !mediaPaths.isEmpty()) ||
                (fileData != null && !fileData.isEmpty());
    }

    @Override
    public boolean onGridItemClick(MemberGrid grid, int position, int groupPosition, View view, Object data) {
        boolean result = false;
        ArrayList<Image> data1 = null;
        if (imageAdapter != null) {
            data1 = imageAdapter.getImages();
        }

        if (data1 != null && !data1.isEmpty()) {
            // Only the local uri is copied into each ViewImage.
            ArrayList<ViewImage> data2 = new ArrayList<>();
            for (Image i : data1) {
                ViewImage viewImage = new ViewImage();
                viewImage.setLocalUri(i.getLocalUri());
                data2.add(viewImage);
            }
            Intent i = ViewImages.createImageListIntent(getContext(), data2, position);
            fragment.startActivity(i);
            result = true;
        }
        return result;
    }

    /**
     * Rebuilds the Image list from mediaPaths each time, passing null when empty. The first call
     * creates the adapter and attaches it to the grid; later calls swap the data and refresh.
     */
    public synchronized void refreshImageGrid() {
        ArrayList<Image> images = null;
        if (mediaPaths != null && !mediaPaths.isEmpty()) {
            images = new ArrayList<>();
            for (String m : mediaPaths) {
                Image i = new Image();
                i.setLocalUri(m);
                images.add(i);
            }
        }
        if (imageAdapter == null) {
            imageAdapter = new ImageGridAdapter(getContext(), this);
            imageAdapter.setImages(images);
            imageGrid.setMembers(imageAdapter);
        } else {
            imageAdapter.setImages(images);
            imageGrid.refresh();
        }
    }

    /**
     * Dialogs are also set to null, so the next show builds a fresh one.
     */
    public void dismissDialogs() {
        if (imageDialog != null) {
            if (imageDialog.isShowing()) {
                imageDialog.dismiss();
            }
            imageDialog = null;
        }

        if (mediaDialog != null) {
            if (mediaDialog.isShowing()) {
                mediaDialog.dismiss();
            }
            mediaDialog = null;
        }
    }

    /**
     * Lazily creates the adapter; it is not attached to the grid here.
     */
    public ImageGridAdapter getImageGridMembers() {
        if (imageAdapter == null) {
            imageAdapter = new ImageGridAdapter(getContext(), this);
        }
        return imageAdapter;
    }

    /**
     * Returns null and shows a hint toast when text, images and files are all empty; otherwise the
     * option always gets a media list, possibly empty.
     */
    public QuestionInfo.QuestionOption getOption() {
        String content = answerText.getText().toString().trim();
        QuestionInfo.QuestionOption option = null;
        if (!StringUtils.isEmpty(content) || (mediaPaths != null && !mediaPaths.isEmpty()) || (fileData != null && !fileData.isEmpty())) {
            option = new QuestionInfo.QuestionOption();
            if (!StringUtils.isEmpty(content)) {
                option.setContent(content);
            }

            List<Media> mediaList = new ArrayList<>();
            if (mediaPaths != null && !mediaPaths.isEmpty()) {
                for (String m : mediaPaths) {
                    File file = new File(m);
                    // Any non-blank path passes, so server file ids that are not local files are
                    // kept; for such an entry File.length() is 0, giving a size of "0".
                    if (file.exists() || StringUtils.isNotBlank(m)) {
                        Media media = new Media();
                        media.setType("photo");
                        media.setFileName(file.getName());
                        media.setSize(String.valueOf(file.length()));
                        media.setFileId(m);
                        mediaList.add(media);
                    }
                }
            }

            if (fileData != null && !fileData.isEmpty()) {
                for (MediaStoreHelper.MediaItem m : fileData) {
                    String path = m.getPath();
                    if (!StringUtils.isEmpty(path)) {
                        File file = new File(path);
                        // An entry with a non-blank path passes when the file exists or a key is
                        // set, as setOption does for loaded media.
                        if (file.exists() || StringUtils.isNotBlank(m.getKey())) {
                            Media media = new Media();
                            if (m.getType() == 1) {
                                // 图片以photo上传, 视频文件以video上传
                                media.setType("video");
                            } else {
                                media.setType("file");
                            }
                            media.setFileId(path);
                            media.setFileName(StringUtils.isNotBlank(m.getDisplayName()) ? m.getDisplayName() : file.getName());
                            media.setSize(StringUtils.isNotBlank(m.getSize()) ? m.getSize() : String.valueOf(file.length()));
                            ((BaseData) media).setStatus("1");
                            mediaList.add(media);
                        }
                    }

                }
            }
            option.setMedias(mediaList);
        } else {
            fragment.showLongToastRes(R.string.reply_footer_panel_hint_text);
        }
        return option;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.take_image) {
            // With images present and messageType not "1007", confirmation comes first and
            // returns, so the option callback below is skipped.
            if (mediaPaths != null && !mediaPaths.isEmpty()) {
                if (!"1007".equals(messageType)) {
                    showImageDialog();
                    return;
                } else {
                    openImageSelector();
                }
            } else {
                openImageSelector();
            }
        } else if (id == R.id.del) {
            // The delete icon's tag is the image's local uri, set in getView.
            String url = (String) view.getTag();
            ArrayList<Image> data = imageAdapter.getImages();
            for (Image i : data) {
                if (StringUtils.isSameOrEqual(i.getLocalUri(), url)) {
                    // Breaking right after the removal avoids the exception a foreach loop would
                    // throw on its next step after the list changed.
                    data.remove(i);
                    if (mediaPaths != null) {
                        mediaPaths.remove(i.getLocalUri());
                    }
                    break;
                }
            }
            // The grid is rebuilt from mediaPaths, not from the adapter list edited above.
            refreshImageGrid();
            if (delViewClickCallBack != null) {
                delViewClickCallBack.onDelViewClick(this, url);
            }
        } else if (id == R.id.file) {
            // Returns after opening the dialog, so the option callback below is skipped in that
            // case.
            if (fileData != null && !fileData.isEmpty()) {
                showMediaDialog();
                return;
            } else {
                openFileChooser();
            }
        }

        if (optionClickCallBack != null) {
            // Fires only when the clicked view's tag is an Integer; delete icons carry String
            // tags, so deletes never reach this listener.
            if (view.getTag() instanceof Integer) {
                optionClickCallBack.onOptionClick(this, (int) view.getTag(), view.getTag(id));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the child views; setOption, getOption and the click handlers rely on these fields
        // being set.
        answerText = (EditText) findViewById(R.id.answer_text);
        answerText.setFilters(appendFilter(answerText.getFilters(), new InputFilter.LengthFilter(50)));
        answerText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is not reported, so clearing the field sends no notification.
                if (!TextUtils.isEmpty(s)) {
                    if (contentChangeCallBack != null) {
                        contentChangeCallBack.onContentChanged(OptionMediaView.this, s.toString());
                    }
                }
            }
        });
        imageGrid = (MemberGridExtGridView) findViewById(R.id.image_grid);
        imageGrid.setInScrollContainer(true);
        imageGrid.setOnGridItemClickListener(this);
        takeImageButton = (ImageView) findViewById(R.id.take_image);
        takeImageButton.setOnClickListener(this);

        fileList = (MessageFileListView) findViewById(R.id.file_list);
        fileList.setInScrollContainer(true);
        // The file list stays hidden until files are loaded or chosen.
        fileList.setVisibility(GONE);
        findViewById(R.id.file).setOnClickListener(this);
    }

    /**
     * Shows the list with the given data and empties any stored fileData, so the list may show
     * entries that getOption and hasContent do not see.
     */
    public void setFileData(ArrayList<MediaStoreHelper.MediaItem> fileData) {
        if (fileList != null) {
            fileList.setVisibility(VISIBLE);
            fileList.setDataList(fileData);
        }
        if (this.fileData != null) {
            this.fileData.clear();
        }
    }

    public void setFragment(BaseResponseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Sets the adapter data directly without touching mediaPaths; the next refreshImageGrid
     * rebuilds the grid from mediaPaths.
     */
    public void setImageData(ArrayList<Image> data) {
        getImageGridMembers().setImages(data);
        imageGrid.setMembers(getImageGridMembers());
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setOnContentChangeCallBack(OnContentChangeListener contentChangeCallBack) {
        this.contentChangeCallBack = contentChangeCallBack;
    }

    public void setOnDelViewClickCallBack(OnDelViewClickListener delViewClickCallBack) {
        this.delViewClickCallBack = delViewClickCallBack;
    }

    public void setOnOptionClickCallBack(OnOptionClickListener callBack) {
        this.optionClickCallBack = callBack;
    }

    /**
     * Grid data source whose delete icons route clicks to the listener passed in, here the outer
     * view's onClick.
     */
    private class ImageGridAdapter extends MemberItemBase {

        private ArrayList<Image> images;

        private LayoutInflater inflater;
        private OnClickListener deleteClickListener;

        public ImageGridAdapter(Context context, OnClickListener l) {
            inflater = LayoutInflater.from(context);
            deleteClickListener = l;
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public Object getItem(int position) {
            // Not null-guarded; the grid only asks for positions below getCount, which is 0 when
            // images is null.
            return images.get(position);
        }

        public ArrayList<Image> getImages() {
            return images;
        }

        public void setImages(ArrayList<Image> images) {
            this.images = images;
        }

        @Override
        public View getView(View parent, LayoutInflater inflater, ViewGroup container, int position) {
            if (parent == null) {
                parent = this.inflater.inflate(R.layout.publish_message_images_grid_image_item, container, false);
                ItemViewHolder holder = new ItemViewHolder();
                parent.setTag(holder);
                holder.imageView = (ImageView) parent.findViewById(R.id.image);
                holder.deleteView = (ImageView) parent.findViewById(R.id.del);
            }

            ItemViewHolder holder = (ItemViewHolder) parent.getTag();
            Image data = (Image) getItem(position);
            ImageDisplayUtils.displayImage(holder.imageView, data.getLocalUri());
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setTag(data.getLocalUri());
            holder.deleteView.setOnClickListener(deleteClickListener);
            return parent;
        }

        class ItemViewHolder {
            public ImageView imageView;
            public ImageView deleteView;
        }
    }

    public interface OnContentChangeListener {
        void onContentChanged(OptionMediaView v, String newContent);
    }

    public interface OnOptionClickListener {
        /**
         * pos comes from the view's Integer tag, and position from the tag stored under the view's
         * id.
         */
        void onOptionClick(OptionMediaView v, int pos, Object position);
    }

    public interface OnDelViewClickListener {
        void onDelViewClick(OptionMediaView v, String url);
    }
}
