/*
 * Loads a paper of mistake questions from PraxisManager and lists them through a PraxisAdapter.
 * Answers typed, chosen, sorted, photographed or recorded arrive through the adapter's callbacks
 * and picker activity results, and are kept in mAnswerMap under the question id as a string; the
 * adapter holds that same map. Submitting counts the answered entries, may ask for confirmation,
 * and builds a Praxis payload from the map. Any local media files in the payload are uploaded
 * through MediaUploader and their paths replaced with the returned URLs before the payload is
 * sent. A success reply opens the result page. mCurrentKey and mMediaView must be set by
 * onTakeImage or onTakeAudio before the matching activity result arrives.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.PraxisDetailResp;
import cn.soldalix.groups.logic.transport.data.PraxisRequest;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.adapter.PraxisAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.CompletionInputView;
import cn.soldalix.groups.ui.view.PraxisOptionsView;
import cn.soldalix.groups.ui.view.PraxisSingleImageView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.ui.view.QuestionAnswerMediaView;
import cn.soldalix.groups.ui.view.praxismatch.PraxisMatchView;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is the listener for every view callback the adapter exposes and for the uploader,
 * so every answer edit and upload result passes through its maps.
 */
@FragmentName("PraxisMistakeAnswerFragment")
public class PraxisMistakeAnswerFragment extends BaseResponseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
                                                                          CompletionInputView.CompletionListener,
                                                                          PraxisOptionsView.OptionSelectListener,
                                                                          PraxisSingleImageView.ImageClickListener,
                                                                          PraxisView.TextSortListener,
                                                                          QuestionAnswerMediaView.Callback,
                                                                          PraxisMatchView.MatchListener,MediaUploader.MediaUploadListener
{

    private ProgressBar mProgressBar;
    private PraxisAdapter mAdapter;
    /**
     * Questions currently shown. The whole list is replaced when a question comes back edited from
     * the text-add screen.
     */
    private List<Question> mItems;
    /**
     * Paper from the load reply. buildSubmitPaper walks its questions and onTakeAudio reads its
     * header, so both need a load to have succeeded.
     */
    private Praxis mQuestionPaper;
    private View mEmptyView;
    private ListView mListView;
    private CustomDialog mConfirmDialog;
    /**
     * Answers keyed by String.valueOf(question id). Text values and media are kept on the first
     * AnswerItem of each list. The adapter gets this same map through setOptionSelectMap.
     */
    private HashMap<String, List<AnswerItem>> mAnswerMap;
    /**
     * Maps each shown question's id string to its type. It is rebuilt in showItems and read only
     * by confirmSubmit.
     */
    private HashMap<String, String> mAnswerValueMap;
    /**
     * Key of the question whose media view started a picker. The result handlers read it when the
     * activity returns.
     */
    private String mCurrentKey;
    /**
     * Media view that started the latest picker. Both result handlers return early while it is
     * null.
     */
    private QuestionAnswerMediaView mMediaView;
    private PraxisManager mPraxisManager;
    /**
     * Recordings per answer key. They are handed back to the recorder so it can show the earlier
     * ones.
     */
    private HashMap<String, List<Audio>> mAudioMap;
    /**
     * Payload of the latest submit attempt. onSuccess rewrites its media paths in place before
     * sending it.
     */
    private Praxis mSubmitPaper;
    /**
     * Local paths given to the uploader, one entry per distinct file.
     */
    private HashMap<String, String> mPathMap;
    /**
     * Extra text per key from the text-add screen. It is attached only to answers that are not
     * matched as sub-question answers in buildSubmitPaper.
     */
    private HashMap<String, String> mExtraTextMap;
    private HashMap<String, Message2> mRecordMap;
    /**
     * Upload results keyed by the local path that was uploaded.
     */
    private HashMap<String, FileResp.FileInfo> mUploadResultMap;

    /**
     * Created on first use with the application context rather than the activity, so getActivity()
     * must be non-null the first time it runs.
     */
    private PraxisManager getService() {
        if (mPraxisManager == null) {
            mPraxisManager = new PraxisManager(getActivity().getApplicationContext());
        }
        return mPraxisManager;
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout params here; the
        // returned view becomes the content view.
        return inflater.inflate(getLayoutId(), container, false);
    }

    private int getLayoutId() {
        return R.layout.pref_input_list_view;
    }

    /**
     * Runs from onViewCreated. Through getAdapter it creates the adapter and mAnswerMap before
     * onActivityCreated starts the load.
     */
    private void initViews(View view) {
        // onDestroyView nulls this map, so a re-created view needs it rebuilt here.
        if (mAudioMap == null) {
            mAudioMap = new HashMap<String, List<Audio>>();
        }
        mEmptyView = view.findViewById(R.id.empty_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.load_progress);
        mListView = (ListView) view.findViewById(R.id.list);
        UIAction.setFragmentTitleRes(this, R.string.praxis_consolidation);
        // The right button (ok icon) and the left button both route to onClick, as submit and
        // back.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        mListView.setAdapter(getAdapter());
        // Rows handle their own taps through the listeners registered on the adapter.
        mListView.setOnItemClickListener(null);
        // Scrolling hides the soft keyboard in onScrollStateChanged.
        mListView.setOnScrollListener(this);
        // The spinner stays until handleResponse hides it on any reply.
        ViewUtil.show(mProgressBar);
    }

    /**
     * A null praxis leaves the user on this page. Otherwise the result page opens by result id and
     * the host activity finishes, so back does not return to the submitted paper.
     */
    private void openResultPage(Praxis praxis) {
        if (praxis != null) {
            startActivity(NormalActivity.createPraxisResultIntent(getActivity(), praxis.getResultId()));
            getActivity().finish();
        }
    }

    /**
     * A null or empty list shows the empty view instead of the list. Otherwise the list and the
     * answer map go to the adapter, and the id-to-type map is rebuilt. Example: questions with id
     * 7 of type "9" and id 8 of type "1" give {"7":"9","8":"1"}. Questions with a null id get no
     * entry.
     */
    private void showItems(List<Question> items) {
        mItems = items;
        if (mItems == null || mItems.isEmpty()) {
            ViewUtil.show(mEmptyView);
            ViewUtil.hide(mListView);
        } else {
            ViewUtil.hide(mEmptyView);
            ViewUtil.show(mListView);
            PraxisAdapter adapter = getAdapter();
            adapter.setItems(mItems);
            adapter.setOptionSelectMap(mAnswerMap);
            adapter.notifyDataSetChanged();
            mAnswerValueMap = new HashMap<>();
            for (Question question : mItems) {
                if (question.getId() != null) {
                    mAnswerValueMap.put(String.valueOf(question.getId()), question.getType());
                }
            }
        }
    }

    /**
     * Counts answered entries of mAnswerMap and compares the count to the number of shown
     * questions. Entries are counted per key, so sub-question answers are counted too. A key with
     * no type entry gets type null and counts as answered. Example: three questions, entry "7"
     * (type "9") holds one item with empty content and no media, entry "8" holds a choice; the
     * count is 1, not 3, so the dialog shows.
     */
    private void confirmSubmit() {
        int size = mItems.size();
        int count = 0;
        // With no answers the count is 0. onClick has already ensured mItems is not empty, so the
        // dialog always shows in this case.
        if (mAnswerMap == null || mAnswerMap.isEmpty()) {
            count = 0;
        } else {
            for (Map.Entry<String, List<AnswerItem>> entry : mAnswerMap.entrySet()) {
                String s = entry.getKey();
                String type = null;
                if (mAnswerValueMap != null && mAnswerValueMap.containsKey(s)) {
                    type = mAnswerValueMap.get(s);
                }
                // these types only count as answered when they carry text or media
                if ("12".equals(type) || "9".equals(type) || "8".equals(type)) {
                    List<AnswerItem> answerItems = entry.getValue();
                    if (answerItems != null && !answerItems.isEmpty()) {
                        // The break makes an entry count at most once, however many of its items
                        // carry content.
                        for (AnswerItem answer : answerItems) {
                            if (!StringUtils.isEmpty(answer.getContent())) {
                                count += 1;
                                break;
                            } else if (answer.getMedias() != null && !answer.getMedias().isEmpty()) {
                                count += 1;
                                break;
                            }
                        }
                    }
                } else {
                    count += 1;
                }
            }
        }
        // Any difference asks for confirmation, including a count above the number of questions.
        if (count != size) {
            String confimrTitle = getString(R.string.praxis_confirm_title);
            mConfirmDialog = UIAction.createDialog(getActivity());
            mConfirmDialog.setTitle(R.string.tip);
            mConfirmDialog.setMessage(confimrTitle);
            // The negative button has no listener, so it only closes the dialog. Only the positive
            // button leads to submitAnswers.
            mConfirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.praxis_confirm_yes), null);
            mConfirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.praxis_confirm_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitAnswers();
                }
            });
            mConfirmDialog.show();
        } else {
            submitAnswers();
        }
    }

    /**
     * Builds the payload and gathers the paths of media files that exist on disk, from both
     * sub-question answers and top-level answers. With no such file it submits at once. Otherwise
     * it uploads first, and the submit continues in onSuccess.
     */
    private void submitAnswers(){
        mSubmitPaper = buildSubmitPaper();
        if (mSubmitPaper == null) {
            return;
        }
        // This progress is dismissed by handleResponse for a submit reply or by onFailure after a
        // failed upload.
        showProgress(R.string.submitting_data,true);
        // The path is both key and value. The containsKey checks make a file attached to several
        // answers upload once.
        HashMap<String, String> pathMap = new HashMap<>();
        List<Question> questionList = mSubmitPaper.getQuestions();
        if (questionList != null && !questionList.isEmpty()) {
            for (Question question : questionList) {
                List<Question> processList = question.getSubQuestions();
                if (processList != null && !processList.isEmpty()) {
                    for (Question p : processList) {
                        List<AnswerItem> answers = p.getAnswers();
                        if (answers != null && !answers.isEmpty()) {
                            for (AnswerItem answer : answers) {
                                List<Media> mediaList = answer.getMedias();
                                if (mediaList != null && !mediaList.isEmpty()) {
                                    for (Media media : mediaList) {
                                        final String path = media.getPath();
                                        // Only values that name an existing file are uploaded. Any
                                        // other path is sent as it is.
                                        if (new File(path).exists() && !pathMap.containsKey(path)) {
                                            pathMap.put(path, path);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Top-level answers hold what buildSubmitPaper could not match to a sub-question.
                List<AnswerItem> answers = question.getAnswers();
                if (answers != null && !answers.isEmpty()) {
                    for (AnswerItem answer : answers) {
                        List<Media> mediaList = answer.getMedias();
                        if (mediaList != null && !mediaList.isEmpty()) {
                            for (Media media : mediaList) {
                                final String path = media.getPath();
                                if (new File(path).exists() && !pathMap.containsKey(path)) {
                                    pathMap.put(path, path);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Nothing to upload, so the payload is sent as built. The reply comes back through
        // handleResponse.
        if (pathMap.isEmpty()) {
            initHandler();
            PraxisRequest request = new PraxisRequest();
            request.setPraxis(mSubmitPaper);
            getService().submitMistakeAnswer(request, new WeakRefResponseListener(this));
        } else {
            uploadMedia(pathMap);
        }
    }

    /**
     * Keeps the path map and starts the upload with this fragment as listener. The outcome arrives
     * in onSuccess or onFailure.
     */
    private void uploadMedia(HashMap<String, String> pathMap) {
        mPathMap = pathMap;
        new MediaUploader(getActivity(), this, pathMap, this);
    }

    /**
     * Back leaves the screen and hides the keyboard. Both submit buttons do nothing until
     * questions have loaded.
     */
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
            KeyboardUtils.hideSoftInput(getActivity(), getView());
        } else if (viewId == R.id.submit || viewId == R.id.title_right_img_btn) {
            if (mItems == null || mItems.isEmpty()) {
                return;
            }
            confirmSubmit();
        }

    }

    /**
     * The first call creates the adapter together with a fresh empty mAnswerMap and registers this
     * fragment for every callback. onDestroyView nulls mAdapter, so a re-created view also starts
     * with an empty answer map.
     */
    private PraxisAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new PraxisAdapter(getActivity(), false, false, false,null,null);
            mAnswerMap = new HashMap<>();
            mAdapter.setAnswerable(true);
            mAdapter.setOptionSelectListener(this);
            mAdapter.setAnswerListener(this);
            mAdapter.setCompletionInputListener(this);
            mAdapter.setSingleImageListener(this);
            mAdapter.setMatchListener(this);
            mAdapter.setTextSortListener(this);
            mAdapter.setOptionSelectMap(mAnswerMap);
        }
        return mAdapter;
    }

    /**
     * Selecting an option clears the adapter mode to -1 and records the option index and tag.
     * onPositionSelected does the reverse, so only one of the two is set at a time.
     */
    @Override
    public void onOptionSelected(String id, int index) {
        getAdapter().setMode(-1);
        getAdapter().setIndexAndTag(index, id);
    }

    @Override
    public void onPositionSelected(int position) {
        getAdapter().setMode(position);
        getAdapter().setIndexAndTag(-1, "");
    }

    /**
     * Results are ignored once the fragment is detached. Non-OK results and unknown codes go to
     * the base class. Code 1 comes from onTakeImage, code 3 from onImageClick, and code 4 from
     * onTakeAudio.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 1:
                    handleSelectionResult(data);
                    break;
                case 3:
                    // The text-add screen returns the edited question as JSON. Its answers and
                    // extra text replace what is stored for its id, and the question replaces the
                    // shown one with the same id.
                    String strJson = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(strJson)) {
                        Question question = Question.fromJson(strJson);
                        if (question != null && mItems != null && !mItems.isEmpty()) {
                            if (mAnswerMap == null) {
                                mAnswerMap = new HashMap<>();
                            }
                            String key;
                            // A null id gives an empty key, and the empty key skips the whole
                            // update.
                            if (question.getId() == null) {
                                key = "";
                            } else {
                                key = String.valueOf(question.getId());
                            }
                            if (!StringUtils.isEmpty(key)) {
                                //key相同先移除原来数据
                                if (mAnswerMap.containsKey(key)) {
                                    mAnswerMap.remove(key);
                                }
                                List<AnswerItem> answerItems = question.getAnswers();
                                mAnswerMap.put(key, answerItems);
                                if (mExtraTextMap == null) {
                                    mExtraTextMap = new HashMap<>();
                                }
                                if (mExtraTextMap.containsKey(key)) {
                                    mExtraTextMap.remove(key);
                                }
                                mExtraTextMap.put(key, question.getExtraText());
                                // A new list is built in the same order rather than editing
                                // mItems. Example: shown ids [5, 6, 7] with id 6 returned give [5,
                                // returned question, 7].
                                List<Question> items = new ArrayList<>();
                                for (Question q : mItems) {
                                    if (question.getId() != null
                                            && question.getId().equals(q.getId())) {
                                        items.add(question);
                                    } else {
                                        items.add(q);
                                    }
                                }
                                // mAnswerValueMap is not rebuilt here, so confirmSubmit keeps the
                                // types recorded by showItems.
                                mItems = items;
                                PraxisAdapter adapter = getAdapter();
                                adapter.setItems(mItems);
                                adapter.notifyDataSetChanged();
                            }

                        }
                    }
                    break;
                case 4:
                    handleAudioResult(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Builds audio media from the recordings whose files exist, storing the duration as the size.
     * It then appends copies of the photos already stored for mCurrentKey, so photos survive while
     * the earlier audio is replaced. Example: 2 stored photos and 1 old recording, with 3
     * recordings returned of which one file is missing, give 2 audio media followed by 2 photos.
     */
    private void handleAudioResult(Intent data) {
        if (mMediaView == null || data == null || !data.hasExtra("audio_list")) {
            return;
        }
        ArrayList<Audio> audios = (ArrayList<Audio>) data.getSerializableExtra("audio_list");
        if (audios == null || audios.isEmpty()) {
            return;
        }

        List<Media> mediaList = new ArrayList<>();
        for (Audio audio : audios) {
            final String path = audio.getLocalUri();
            if (!StringUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    Media media = new Media();
                    media.setType("audio");
                    media.setPath(file.getPath());
                    media.setName(file.getName());
                    media.setSize(String.valueOf(audio.getDuration()));
                    mediaList.add(media);
                }
            }
        }
        PraxisAdapter adapter = getAdapter();
        adapter.notifyDataSetChanged();
        adapter.setOptionSelectMap(mAnswerMap);
        List<AnswerItem> answerItems = null;
        // mCurrentKey was set by onTakeAudio before the recorder opened.
        if (mAnswerMap != null && mAnswerMap.containsKey(mCurrentKey)) {
            answerItems = mAnswerMap.get(mCurrentKey);
            // Assumes a stored list has at least one item. Every writer in this fragment stores a
            // list with one or more items.
            AnswerItem item = answerItems.get(0);
            if (item != null) {
                List<Media> mediaList1 = item.getMedias();
                if (mediaList1 != null && !mediaList1.isEmpty()) {
                    for (Media media : mediaList1) {
                        if (media.getType().equals("photo")) {//存储在mediaList中的图片
                            Media photo = new Media();
                            photo.setType("photo");
                            photo.setPath(media.getPath());
                            photo.setName(media.getName());
                            photo.setSize(String.valueOf(media.getSize()));
                            mediaList.add(photo);
                        }
                    }
                }
            }
        }
        if (answerItems == null || answerItems.isEmpty()) {//之前无保存答案
            answerItems = new ArrayList<>();
            answerItems.add(new AnswerItem());
        }
        // Only the first AnswerItem is kept. A stored list of two items becomes a list of one,
        // which carries the combined media.
        AnswerItem item = answerItems.get(0);
        item.setMedias(mediaList);
        if (!answerItems.isEmpty()) {
            answerItems.clear();
        }
        answerItems.add(item);
        mAnswerMap.put(mCurrentKey, answerItems);
        //存储音频
        mAudioMap.put(mCurrentKey, audios);
        List<Audio> audioList = mAudioMap.get(mCurrentKey);
        mAudioMap.put(mCurrentKey, audioList);
    }

    /**
     * Handles two result shapes. "capture_path" is a single camera photo, added to the photos
     * already stored. "selected_paths" is a gallery selection, which replaces the stored photos
     * but keeps the stored audio. Both end by refreshing the adapter.
     */
    protected void handleSelectionResult(Intent data) {
        if (mMediaView == null || data == null) {
            return;
        }
        if (data.hasExtra("capture_path")) {
            String capturePath = data.getStringExtra("capture_path");
            // A missing or absent capture file shows the failure toast and leaves the answer
            // unchanged.
            if (StringUtils.isEmpty(capturePath) || !new File(capturePath).exists()) {
                showLongToastRes(R.string.action_failed);
                return;
            }
            List<AnswerItem> answerItems = null;
            List<Media> mediaList = null;
            AnswerItem item = null;
            ArrayList<Image> images = new ArrayList<>();
            // Existing photos are collected so the media view can show them together with the new
            // capture.
            if (mAnswerMap != null && mAnswerMap.containsKey(mCurrentKey)) {
                answerItems = mAnswerMap.get(mCurrentKey);
                item = answerItems.get(0);
                if (item != null) {
                    mediaList = item.getMedias();
                    if (mediaList != null && !mediaList.isEmpty()) {
                        for (Media media : mediaList) {
                            if (media.getType().equals("photo")) {
                                Image image = new Image();
                                image.setLocalUri(media.getPath());
                                images.add(image);
                            }
                        }
                    }
                }
            }
            // When nothing is stored for the key, a one-item list is created to hold the capture.
            if (answerItems == null) {
                answerItems = new ArrayList<>();
            }
            if (item == null) {
                item = new AnswerItem();
                answerItems.add(item);
            }
            // The captured photo is added to the answer's media, and the media list is created
            // when the answer has none yet.
            if (mediaList == null) {
                mediaList = new ArrayList<>();
            }
            item.setMedias(mediaList);
            Media media = new Media();
            media.setPath(capturePath);
            File file = new File(capturePath);
            media.setType("photo");
            media.setName(file.getName());
            media.setSize(String.valueOf(file.length()));
            mediaList.add(media);
            // An existing list was already changed in place through mediaList, so only a new list
            // needs to be stored.
            if (!mAnswerMap.containsKey(mCurrentKey)) {
                mAnswerMap.put(mCurrentKey, answerItems);
            }
            Image image = new Image();
            image.setLocalUri(capturePath);
            images.add(image);
            // The view receives the earlier photos followed by the capture.
            mMediaView.setImages(images);
        } else {
            // Example: three paths returned, one of them missing, give two photo media followed by
            // copies of the stored audio media. Stored photos not among the returned paths are
            // dropped.
            String[] paths = data.getStringArrayExtra("selected_paths");
            if (paths == null || paths.length <= 0) {
                return;
            }
            List<AnswerItem> answerItems = null;
            List<Media> mediaList = new ArrayList<>();
            ArrayList<Image> images = new ArrayList<>();
            for (String path : paths) {
                File f = new File(path);
                if (!f.exists()) {
                    continue;
                }
                Image image = new Image();
                image.setLocalUri(path);
                images.add(image);
                Media media = new Media();
                media.setType("photo");
                media.setPath(path);
                media.setName(f.getName());
                media.setSize(String.valueOf(f.length()));
                mediaList.add(media);
            }
            mMediaView.setImages(images);
            if (mAnswerMap != null && mAnswerMap.containsKey(mCurrentKey)) {
                answerItems = mAnswerMap.get(mCurrentKey);
                AnswerItem item = answerItems.get(0);
                if (item != null) {
                    List<Media> mediaList1 = item.getMedias();
                    if (mediaList1 != null && !mediaList1.isEmpty()) {
                        for (Media media : mediaList1) {
                            if (media.getType().equals("audio")) {
                                Media photo = new Media();
                                photo.setPath(media.getPath());
                                photo.setType("audio");
                                photo.setName(media.getName());
                                photo.setSize(String.valueOf(media.getSize()));
                                mediaList.add(photo);
                            }
                        }
                    }
                }
            }
            if (answerItems == null || answerItems.isEmpty()) {//之前无保存答案
                answerItems = new ArrayList<>();
                answerItems.add(new AnswerItem());
            }
            AnswerItem item = answerItems.get(0);
            item.setMedias(mediaList);
            // As with audio, only the first AnswerItem is kept and it now carries the new media.
            if (!answerItems.isEmpty()) {
                answerItems.clear();
            }
            answerItems.add(item);
            mAnswerMap.put(mCurrentKey, answerItems);
        }

        PraxisAdapter adapter = getAdapter();
        adapter.notifyDataSetChanged();
        adapter.setOptionSelectMap(mAnswerMap);
    }

    /**
     * Opens the text-add screen with the question as JSON. The edited question returns as request
     * code 3. A null question is ignored.
     */
    @Override
    public void onImageClick(Question question) {
        if (question == null) {
            return;
        }
        startActivityForResult(NormalActivity.createTextAddIntent(getActivity(), question.toJson(), true), 3);
    }

    /**
     * Runs from onActivityCreated, after initViews has set up the list and adapter. The reply
     * arrives in handleResponse.
     */
    private void loadQuestions() {
        initHandler();
        getService().getMistakeAnswerQuiz("5", new WeakRefResponseListener(this));
    }

    /**
     * Replies after detach are dropped. The load spinner is hidden for every reply.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        ViewUtil.hide(mProgressBar);
        switch (response.getRequestInfo().getRequestId()) {
            // On code 1 the paper's questions are shown. Otherwise an error is shown. A failure or
            // a missing paper passes null to showItems, which shows the empty view.
            case 4372:
                PraxisDetailResp listResp = (PraxisDetailResp) response.getData();
                List<Question> items = null;
                if (listResp != null && listResp.getCode() == 1) {
                    mQuestionPaper = listResp.getPraxis();
                    if (mQuestionPaper != null) {
                        items = mQuestionPaper.getQuestions();
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                showItems(items);
                break;
            case 4374:
                // Dismisses the submitting progress. On code 1 the result page opens. Otherwise an
                // error is shown and the stored answers stay, so the user can submit again.
                dismissProgress();
                PraxisDetailResp praxis = (PraxisDetailResp) response.getData();
                if (praxis != null && praxis.getCode() == 1) {
                    openResultPage(praxis.getPraxis());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                // Other request ids are left to the base class.
                super.handleResponse(response);
        }
    }

    /**
     * Records the view and key for handleAudioResult and opens the recorder as request code 4. It
     * reads the loaded paper's header, so a paper must have loaded first.
     */
    @Override
    public void onTakeAudio(QuestionAnswerMediaView v, Question question, String key) {
        mMediaView = v;
        mCurrentKey = key;
        ArrayList<Audio> audios = null;
        if (mAudioMap != null && mAudioMap.containsKey(mCurrentKey)) {
            // Values in mAudioMap are only put by handleAudioResult, where they are the ArrayList
            // read from the intent, so this cast holds.
            audios = (ArrayList<Audio>) mAudioMap.get(mCurrentKey);
        }
        String header = mQuestionPaper.getHeader();
        String type = question.getTypeText();
        Intent i = NormalActivity.buildTakeReciteMessageIntent(getActivity(), header, type);
        // The extra is null when nothing has been recorded for this key yet.
        i.putExtra("audio_list", audios);
        startActivityForResult(i, 4);
    }

    /**
     * Records the view and key for handleSelectionResult. Stored photo paths are passed as the
     * preselection, with camera capture allowed and at most 9 images, as request code 1.
     */
    @Override
    public void onTakeImage(QuestionAnswerMediaView v, String key) {
        mMediaView = v;
        mCurrentKey = key;
        List<AnswerItem> answerItems = null;
        List<String> selectPaths = null;
        if (mAnswerMap != null && mAnswerMap.containsKey(mCurrentKey)) {
            answerItems = mAnswerMap.get(mCurrentKey);
            // Relies on a stored list holding at least one item.
            AnswerItem item = answerItems.get(0);
            if (item != null) {
                List<Media> mediaList = item.getMedias();
                selectPaths = new ArrayList<>();
                if (mediaList != null && !mediaList.isEmpty()) {
                    for (Media media : mediaList) {
                        if ("photo".equals(media.getType())) {
                            selectPaths.add(media.getPath());
                        }
                    }
                }
            }
        }
        String[] paths = null;
        // An empty preselection is passed as null rather than as an empty array.
        if (selectPaths != null && !selectPaths.isEmpty()) {
            paths = selectPaths.toArray(new String[selectPaths.size()]);
        }
        Intent selection = SelectImages.createIntentWithPaths(getActivity(), paths);
        SelectImages.putCaptureEnabled(selection, true);
        SelectImages.putMaxCount(selection, 9);
        startActivityForResult(selection, 1);
    }


    /**
     * Creates a one-item entry when the key is absent, then sets the value on the first item. This
     * relies on mAnswerMap existing, which getAdapter ensures while the view exists.
     */
    @Override
    public void onValueChanged(String key, String value) {
        if (!mAnswerMap.containsKey(key)) {
            AnswerItem answerItem = new AnswerItem();
            List<AnswerItem> answerItems = new ArrayList<>();
            answerItems.add(answerItem);
            mAnswerMap.put(key, answerItems);
        }
        mAnswerMap.get(key).get(0).setValue(value);
        getAdapter().setOptionSelectMap(mAnswerMap);
    }

    /**
     * Replaces the key's whole list. A null or empty list is stored as it is. buildSubmitPaper
     * skips such entries when they are not sub-question answers.
     */
    public void onAnswersChanged(String key, List<AnswerItem> answers) {
        if (mAnswerMap == null) {
            mAnswerMap = new HashMap<>();
        }
        if (mAnswerMap.containsKey(key)) {
            mAnswerMap.remove(key);
        }
        mAnswerMap.put(key, answers);
        getAdapter().setOptionSelectMap(mAnswerMap);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any non-idle state, either a touch scroll or a fling, hides the keyboard.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            KeyboardUtils.hideSoftInput(getActivity(), getView());
        }
    }

    /**
     * Called when the upload fails. The submit stops here, and the next submit builds a new
     * payload.
     */
    @Override
    public void onFailure() {
        showLongToastRes(R.string.action_failed);
        dismissProgress();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews runs here so the list and adapter exist before onActivityCreated loads the
        // questions.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadQuestions();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }


    /**
     * Dismisses a showing dialog so it does not outlive the view. Every answer map, the items and
     * the adapter are dropped, so answers not yet submitted are lost. mQuestionPaper and
     * mSubmitPaper are kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        if (mAnswerMap != null) {
            mAnswerMap.clear();
            mAnswerMap = null;
        }
        mAdapter = null;
        if (mAudioMap != null) {
            mAudioMap.clear();
            mAudioMap = null;
        }
        if (mExtraTextMap != null) {
            mExtraTextMap.clear();
            mExtraTextMap = null;
        }
        if (mRecordMap != null) {
            mRecordMap.clear();
            mRecordMap = null;
        }

        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        if (mUploadResultMap != null) {
            mUploadResultMap.clear();
            mUploadResultMap = null;
        }
        if (mPathMap != null) {
            mPathMap.clear();
            mPathMap = null;
        }


    }

    /**
     * Removes the first media whose path matches, and only if that media is a photo. A matching
     * audio path ends the search without removing anything.
     */
    @Override
    public void onImageDeleted(String key, String path) {
        if (mAnswerMap == null || mAnswerMap.isEmpty()) {
            return;
        }
        if (!mAnswerMap.containsKey(key)) {
            return;
        }
        // Relies on a stored list holding at least one item.
        AnswerItem item = mAnswerMap.get(key).get(0);
        List<Media> mediaList = item.getMedias();
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }
        for (Media media : mediaList) {
            if (StringUtils.isSameOrEqual(media.getPath(), path)) {
                if ("photo".equals(media.getType())) {
                    mediaList.remove(media);
                }
                // Breaking right after the remove stops iterating a list that has just been
                // changed, which would otherwise fail the for-each loop.
                break;
            }
        }
        PraxisAdapter adapter = getAdapter();
        adapter.notifyDataSetChanged();
        adapter.setOptionSelectMap(mAnswerMap);
    }

    @Override
    public void onSortChanged(String key, List<AnswerItem> answerItems) {
        if (mAnswerMap == null) {
            mAnswerMap = new HashMap<>();
        }
        // put replaces any earlier list for the key.
        mAnswerMap.put(key, answerItems);
        getAdapter().setOptionSelectMap(mAnswerMap);
    }

    /**
     * Builds the payload from the answers entered so far. answerMap is a copy of mAnswerMap, so
     * each sub-question answer matched here is removed only from the copy and the live answer
     * map keeps it for a later attempt.
     */
    private Praxis buildSubmitPaper() {
        Praxis praxis = new Praxis();
        HashMap<String, List<AnswerItem>> answerMap = mAnswerMap == null ? null : new HashMap<>(mAnswerMap);
        // With no answers, or no loaded questions, an empty Praxis is returned rather than null.
        // The null check in submitAnswers therefore never stops a submit.
        if (answerMap == null || answerMap.isEmpty()) {
            return praxis;
        }
        List<Question> questionList = new ArrayList<>();
        // Needs a loaded paper. Each top-level question with an id becomes a shell with the same
        // id. Its sub-question list holds those answered sub-questions whose parentId equals the
        // row id string.
        List<Question> quests = mQuestionPaper.getQuestions();
        if (quests == null || quests.isEmpty()) {
            return praxis;
        }
        for (Question question : quests) {
            if (question.getId() == null) {
                continue;
            }
            String rowId = String.valueOf(question.getId());
            Question question2 = new Question();
            question2.setId(question.getId());
            List<Question> processList = question.getSubQuestions();
            // Rows without sub-questions are skipped here, so their own answers are sent through
            // the unmatched loop below. Example: row 10 with sub 11 (parent "10", answered) and
            // sub 12 (unanswered) gives {10: [{11, answers}]}. An answer under "20" for a row
            // without subs gives a top-level {20, answers}.
            if (processList == null || processList.isEmpty()) {
                continue;
            }
            List<Question> questionList1 = new ArrayList<>();
            for (Question p : processList) {
                String parentId = p.getParentId();
                if (p.getId() == null) {
                    continue;
                }
                String key = String.valueOf(p.getId());
                if (StringUtils.nullSafeEquals(rowId, parentId)) {
                    if (answerMap.containsKey(key)) {
                        List<AnswerItem> answerItems = answerMap.get(key);
                        // Removing the key from the copy keeps matched sub answers out of the loop
                        // below.
                        answerMap.remove(key);
                        List<Question> questionList2 = new ArrayList<>();
                        Question question1 = new Question();
                        // The key came from String.valueOf of the id, so it parses back to the
                        // same number.
                        question1.setId(Long.valueOf(key));
                        question1.setAnswers(answerItems);
                        questionList2.add(question1);
                        questionList1.addAll(questionList2);
                    }
                }

            }
            question2.setSubQuestions(questionList1);
            // A row with sub-questions is added even when none of them has an answer, with an
            // empty sub-question list.
            questionList.add(question2);
        }
        //answerMap会有没配对上的题
        for (Map.Entry<String, List<AnswerItem>> entry : answerMap.entrySet()) {
            String string = entry.getKey();
            List<AnswerItem> answerItems = entry.getValue();
            if (answerItems == null || answerItems.isEmpty()) {
                continue;
            }
            Question question1 = new Question();
            // parseLong throws on a key that is not numeric, so every key written to mAnswerMap
            // must be a numeric id string.
            question1.setId(Long.valueOf(Long.parseLong(string)));
            // Extra text from the text-add screen is only attached to these unmatched answers.
            if (mExtraTextMap != null && mExtraTextMap.containsKey(string)) {
                question1.setExtraText(mExtraTextMap.get(string));
            }
            question1.setAnswers(answerItems);
            questionList.add(question1);
        }
        praxis.setQuestions(questionList);
        return praxis;
    }

    /**
     * Same as onValueChanged, except that a stored null or empty list is left unchanged instead of
     * being written to.
     */
    @Override
    public void onAnswerTextChanged(String key, String text) {
        if (!mAnswerMap.containsKey(key)) {
            AnswerItem answerItem = new AnswerItem();
            List<AnswerItem> answerItems = new ArrayList<>();
            answerItems.add(answerItem);
            mAnswerMap.put(key, answerItems);
        }
        List<AnswerItem> answerItems = mAnswerMap.get(key);
        if (answerItems == null || answerItems.isEmpty()) {
            return;
        }
        answerItems.get(0).setValue(text);
        getAdapter().setOptionSelectMap(mAnswerMap);
    }

    @Override
    public void onOptionsChanged(String key, List<AnswerItem> answerItems) {
        if (mAnswerMap == null) {
            mAnswerMap = new HashMap<>();
        }
        if (mAnswerMap.containsKey(key)) {
            mAnswerMap.remove(key);
        }
        // Replaces the key's list with the one the options view reports.
        mAnswerMap.put(key, answerItems);
        getAdapter().setOptionSelectMap(mAnswerMap);
    }

    /**
     * 媒体文件上传完成，替换为上传后的地址再提交
     */

    @Override
    public void onSuccess(HashMap<String, FileResp.FileInfo> map) {
        // The results are kept in a field so that onDestroyView can clear them.
        mUploadResultMap = map;
        // mSubmitPaper is only set in submitAnswers, so an upload callback that arrives before any
        // submit attempt does nothing.
        if (mSubmitPaper == null) {
            return;
        }
        // Walks the same two levels that submitAnswers walked. Each path that names an existing
        // file and has a non-null result is replaced with the uploaded URL. Paths missing from the
        // results keep their local value.
        if (mUploadResultMap != null && !mUploadResultMap.isEmpty()) {
            List<Question> questionList = mSubmitPaper.getQuestions();
            if (questionList != null && !questionList.isEmpty()) {
                for (Question question : questionList) {
                    List<Question> processList = question.getSubQuestions();
                    if (processList != null && !processList.isEmpty()) {
                        for (Question p : processList) {
                            List<AnswerItem> answers = p.getAnswers();
                            if (answers != null && !answers.isEmpty()) {
                                for (AnswerItem answer : answers) {
                                    List<Media> mediaList = answer.getMedias();
                                    if (mediaList != null && !mediaList.isEmpty()) {
                                        for (Media media : mediaList) {
                                            final String path = media.getPath();
                                            if (new File(path).exists()) {
                                                if (mUploadResultMap.containsKey(path) && mUploadResultMap.get(path) != null) {
                                                    media.setPath(mUploadResultMap.get(path).getUrl());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    List<AnswerItem> answers = question.getAnswers();
                    if (answers != null && !answers.isEmpty()) {
                        for (AnswerItem answer : answers) {
                            List<Media> mediaList = answer.getMedias();
                            if (mediaList != null && !mediaList.isEmpty()) {
                                for (Media media : mediaList) {
                                    final String path = media.getPath();
                                    if (new File(path).exists()) {
                                        if (mUploadResultMap.containsKey(path) && mUploadResultMap.get(path) != null) {
                                            media.setPath(mUploadResultMap.get(path).getUrl());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The payload is sent even when the result map is null or empty. The reply arrives in
        // handleResponse.
        initHandler();
        PraxisRequest request = new PraxisRequest();
        request.setPraxis(mSubmitPaper);
        getService().submitMistakeAnswer(request, new WeakRefResponseListener(this));
    }

}
