/*
 * Short-answer widget that edits the first option of a question as text plus a horizontal strip of
 * images, and reports it through PraxisAnswerResponse. bind must run first, because typing, image
 * clicks and setImageData all write into or read currentItem. getStudentAnswers uploads pending
 * images one at a time through FileManager. Each upload result arrives in onResponse, which swaps
 * the Media's local path for the returned server id via mediaMap and advances currentIndex. When
 * the last upload finishes, submitAnswers sends a trimmed Question. Answered questions are shown
 * read-only, with images loaded from server URLs.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.utils.DividerItemDecoration;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.rxutil.RxSchedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import io.reactivex.Observable;

/**
 * 名称:      VcPraxisEssayView<br>
 * 描述:      (简答题)
 */
public class VcPraxisEssayView extends FrameLayout
        implements TextWatcher, View.OnClickListener, Response.ResponseListener, PraxisWidget{

    private EditText contentEdit;
    private RecyclerView imagesView;
    private ImageAdapter imageAdapter;
    private Question question;
    /**
     * The option that takes the typed text and the picked images; bind sets it to the first entry
     * of the question's options.
     */
    private AnswerItem currentItem;
    private View selectPhotoView;
    /**
     * After setImageData this is the same list object as currentItem's medias, so the id swaps
     * made in onResponse show up in what submitAnswers sends.
     */
    private List<Media> mediaList;
    /**
     * Built on each getStudentAnswers call, keyed by each Media's fileId (its local path before
     * upload), so onResponse can find the Media for an uploaded path.
     */
    private HashMap<String, Media> mediaMap;
    /**
     * Index of the next image to upload. It becomes -1 once every image is uploaded, and later
     * getStudentAnswers calls then submit directly without uploading again.
     */
    public int currentIndex = 0;
    private String sourceId;
    private boolean showAnswer = true;
    private PraxisAnswerResponse answerResponseListener;
    ImageSelectListener imageSelectListener;

    public VcPraxisEssayView(Context context) {
        this(context, null);
    }

    public VcPraxisEssayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VcPraxisEssayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.vc_praxis_essay_view, this, true);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        imagesView = (RecyclerView) findViewById(R.id.images);
        selectPhotoView = findViewById(R.id.select_photo);
        // The select-photo view and the edit text both report to this view, through onClick and
        // afterTextChanged.
        selectPhotoView.setOnClickListener(this);
        contentEdit.addTextChangedListener(this);
        imagesView.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.HORIZONTAL, false));
        imagesView.addItemDecoration(new DividerItemDecoration(getContext(), 0));
        imageAdapter = new ImageAdapter();
        imagesView.setAdapter(imageAdapter);

        imageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on a row's delete child remove the image; a tap elsewhere on the row
                // opens the viewer below.
                if(view.getId() == R.id.delete) {
                    adapter.remove(position);
                }
            }
        });
        imageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ArrayList<ViewImage> images = new ArrayList<>();
                // The viewer gets every image of currentItem, and the tapped position becomes its
                // starting index.
                for (Media media : currentItem.getMedias()) {
                    ViewImage image = new ViewImage();
                    // Answered questions hold server file ids and are passed as remote URIs;
                    // unanswered ones still hold local paths.
                    if (question.getIsAnswer()) {
                        image.setRemoteUri(media.getFileId());
                    } else {
                        image.setLocalUri(media.getFileId());
                    }
                    images.add(image);
                }
                Intent intent = ViewImages.createImageListIntent(getContext(), images, position);
                intent.putExtra("from_vc", true);
                getContext().startActivity(intent);
            }
        });
    }

    public void setImageSelectListener(ImageSelectListener imageSelectListener) {
        this.imageSelectListener = imageSelectListener;
    }

    /**
     * Sends only options that have non-blank text or at least one image. For example, an empty
     * option with no images is dropped, and if every option is dropped an empty list is still sent
     * with the question id.
     */
    private void submitAnswers() {
        final List<AnswerItem> allAnswers = question.getOptions();
        if (Utility.isNotEmpty(allAnswers)) {
            Observable.fromIterable(allAnswers)
                    .filter(new Predicate<AnswerItem>() {
                        @Override
                        public boolean test(AnswerItem answerItem) {
                            return StringUtils.isNotBlank(answerItem.getContent()) || Utility.isNotEmpty(answerItem.getMedias());
                        }
                    })
                    .map(new Function<AnswerItem, AnswerItem>() {
                        @Override
                        public AnswerItem apply(AnswerItem option) {
                            // The copy carries only id, medias and content, so no other option
                            // fields reach the listener.
                            AnswerItem copy = new AnswerItem();
                            copy.setId(option.getId());
                            copy.setMedias(option.getMedias());
                            copy.setContent(option.getContent());
                            return copy;
                        }
                    })
                    .collect(new Callable<List<AnswerItem>>() {
                        @Override
                        public List<AnswerItem> call() {
                            return new ArrayList<>();
                        }
                    }, new BiConsumer<List<AnswerItem>, AnswerItem>() {
                        @Override
                        public void accept(List<AnswerItem> list, AnswerItem option) {
                            list.add(option);
                        }
                    })
                    .subscribe(new BiConsumer<List<AnswerItem>, Throwable>() {
                        @Override
                        public void accept(List<AnswerItem> list, Throwable throwable) {
                            // A new Question wraps the filtered options with the original question
                            // id. The callback uses answerResponseListener without a null check,
                            // relying on getStudentAnswers having checked it first.
                            Question response = new Question();
                            response.setOptions(list);
                            response.setId(question.getId());
                            answerResponseListener.onAnswerUpdated(response);
                        }
                    });
        }
    }

    private void uploadCurrentImage() {
        // Uploads the image at currentIndex. The WeakRefResponseListener routes the result back to
        // onResponse, which starts the next upload.
        Media media = mediaList.get(currentIndex);
        FileManager.getInstance(getContext().getApplicationContext()).uploadFileWithProgress(media.getFileId(), null, null, null, new WeakRefResponseListener(this));
    }

    /**
     * 绑定题目答案
     * @param question 题目答案
     */
    @Override
    public void bind(Question question, String sourceId) {
        this.question = question;
        this.sourceId = sourceId;
        List<AnswerItem> optionsList = question.getOptions();
        // Guarantees at least one option, so currentItem is never null after bind and typing
        // always has a target.
        if (Utility.isEmpty(optionsList)) {
            optionsList = new ArrayList<>();
            optionsList.add(new AnswerItem());
            this.question.setOptions(optionsList);
        }
        currentItem = optionsList.get(0);
        // In answered mode, editing and image picking are disabled. An empty text answer hides the
        // edit box entirely, and the strip shows the saved images.
        if (question.getIsAnswer()) {
            contentEdit.setEnabled(false);
            String content = currentItem.getContent();
            if (StringUtils.isNotBlank(content)) {
                contentEdit.setText(content);
            } else {
                contentEdit.setVisibility(View.GONE);
            }
            selectPhotoView.setVisibility(View.GONE);
            imageAdapter.setNewData(currentItem.getMedias());
        } else {
            contentEdit.setHint(R.string.img_text_homework_empty_toast);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit replaces currentItem's content, so submitAnswers always sends the latest text
        // without reading the EditText.
        currentItem.setContent(s.toString());
    }

    @Override
    public void getStudentAnswers() {
        if (answerResponseListener != null) {
            // Images still waiting for upload (non-empty list, index not -1) go through the upload
            // chain; otherwise the answer is submitted right away.
            if (Utility.isNotEmpty(mediaList) && currentIndex != -1) {
                Observable.fromIterable(mediaList)
                        .compose(RxSchedulers.<Media>ioToMainTransformer())
                        .collect(new Callable<HashMap<String, Media>>() {
                            @Override
                            public HashMap<String, Media> call() {
                                // A new map replaces the field each time, so it holds only the
                                // current list's images.
                                mediaMap = new HashMap<>(mediaList.size());
                                return mediaMap;
                            }
                        }, new BiConsumer<HashMap<String, Media>, Media>() {
                            @Override
                            public void accept(HashMap<String, Media> mediaHashMap, Media media) {
                                mediaHashMap.put(media.getFileId(), media);
                            }
                        }).subscribe(new BiConsumer<HashMap<String, Media>, Throwable>() {
                    @Override
                    public void accept(HashMap<String, Media> mediaHashMap, Throwable throwable) {
                        // The upload starts only after the map is complete, because onResponse
                        // looks up uploaded paths in mediaMap.
                        uploadCurrentImage();
                    }
                });

            } else {
                submitAnswers();
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onClick(View v) {
        // Nothing happens unless an ImageSelectListener is set. An empty list is created on first
        // use so the collect below always has a source.
        if (imageSelectListener != null) {
            if (mediaList == null) {
                mediaList = new ArrayList<Media>();
            }
            Observable.fromIterable(mediaList).compose(RxSchedulers.<Media>ioToMainTransformer())
                    .collect(new Callable<ArrayList<String>>() {
                        @Override
                        public ArrayList<String> call() {
                            return new ArrayList<>(mediaList.size());
                        }
                    }, new BiConsumer<ArrayList<String>, Media>() {
                        @Override
                        public void accept(ArrayList<String> strings, Media media) {
                            strings.add(media.getFileId());
                        }
                    }).subscribe(new BiConsumer<ArrayList<String>, Throwable>() {
                @Override
                public void accept(ArrayList<String> strings, Throwable throwable) {
                    // The file ids already chosen are handed to the listener, which returns new
                    // picks through setImageData.
                    String[] pictures = strings.toArray(new String[mediaList.size()]);
                    imageSelectListener.onImagesSelected(VcPraxisEssayView.this, pictures);
                }
            });

        }
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            // Only request id 768 is handled; responses with other ids are ignored.
            case 768: {
                FileResp fr = (FileResp) response.getData();
                // Only a result with code 1 and a non-empty file id advances the chain. Any other
                // result leaves currentIndex unchanged and starts no further upload.
                if ((fr != null) && (fr.getCode() == 1)) {
                    FileResp.FileInfo fi = fr.getFile();
                    if ((fi != null) && (!StringUtils.isEmpty(fi.getId()))) {
                        FileManager.UploadParams params = (FileManager.UploadParams) request.getData();
                        // The request's local file path is the same string the map was keyed by,
                        // so the matching Media gets the server id.
                        String key = params.getFilePath();
                        if (mediaMap.containsKey(key)) {
                            Media mediaBean = mediaMap.get(key);
                            mediaBean.setFileId(fi.getId());
                        }

                        // 图片逐张上传，全部完成后提交答案
                        currentIndex++;
                        // With two images, the first result moves the index from 0 to 1 and
                        // uploads the second. The second result moves it to 2, which equals the
                        // size, so the index becomes -1 and the answer is submitted.
                        if (currentIndex == mediaList.size()) {
                            currentIndex = -1;
                            submitAnswers();
                        } else {
                            uploadCurrentImage();
                        }
                    }
                }
                break;
            }
        }
    }

    public void setImageData(List<Media> mediaList) {
        // New picks are appended to currentItem's own medias list, which is created and attached
        // when missing, so the Media objects are both uploaded and submitted. The adapter,
        // however, is given only the newly passed list.
        this.mediaList = currentItem.getMedias();
        if (this.mediaList == null) {
            this.mediaList = new ArrayList<>(mediaList.size());
            currentItem.setMedias(this.mediaList);
        }
        this.mediaList.addAll(mediaList);
        imageAdapter.setNewData(mediaList);
    }

    @Override
    public void setResultShowAnswerEnable(boolean enable) {
        // The flag is stored but is not read anywhere in this view.
        this.showAnswer = enable;
    }

    @Override
    public void setVcPraxisAnswerResponse(PraxisAnswerResponse response) {
        this.answerResponseListener = response;
    }

    public interface ImageSelectListener{
        void onImagesSelected(VcPraxisEssayView view, String[] result);
    }

    public class ImageAdapter extends BaseQuickAdapter<Media, BaseViewHolder> {

        public ImageAdapter() {
            super(R.layout.vc_praxis_photo);
        }


        protected void convertImage(BaseViewHolder helper, Media item) {
            ImageView imageView = helper.getView(R.id.img);
            // Answered questions resolve the file id to a server URL; unanswered ones load the
            // local path directly.
            Glide.with(VcPraxisEssayView.this.getContext()).load(question.getIsAnswer() ? ServerUrls.resolveFileUrl(item.getFileId()) : item.getFileId()).apply(new RequestOptions().dontAnimate()).into(imageView);
            // The delete button is visible only while the question is unanswered, and its taps
            // reach onItemChildClick.
            helper.setGone(R.id.delete, !question.getIsAnswer());
            helper.addOnClickListener(R.id.delete);
        }

        @Override
        protected void convert(BaseViewHolder helper, Media item) {
            convertImage(helper, item);
        }

    }
}
