/*
 * Shows one in-class practice question, records the user's answers, uploads any local photo files
 * and submits the result. onCreate reads the arguments and onViewCreated binds the views.
 * onActivityCreated then requests the praxis and reads the local settings for explanation
 * visibility and the background image. handleResponse sends each reply on by request id, and
 * showPraxis binds the question either read-only (already answered) or editable. In editable mode
 * the view callbacks write answers into optionSelectMap, keyed by question id. On submit,
 * buildSubmitPraxis turns that map into a Praxis, local files go through MediaUploader first, and
 * onSuccess swaps their paths for file ids before sending.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.AnswerStat;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.PraxisDetailResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.User;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.adapter.PraxisSortAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.CompletionInputView;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PraxisAnswerResultNewView;
import cn.soldalix.groups.ui.view.PraxisOptionsView;
import cn.soldalix.groups.ui.view.PraxisSingleImageView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.ui.view.QuestionAnswerMediaView;
import cn.soldalix.groups.ui.view.praxismatch.PraxisMatchView;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.image.CornerTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 课堂练习新版答题界面
 */
@FragmentName("InClassPraxisAnswerNewFragment")
public class InClassPraxisAnswerNewFragment extends BaseResponseFragment implements Handler.Callback, View.OnClickListener, AbsListView.OnScrollListener,
        CompletionInputView.CompletionListener, PraxisAnswerResultNewView.EvaluateClickListener, PraxisOptionsView.OptionSelectListener, PraxisSingleImageView.ImageClickListener,
        PraxisView.TextSortListener, QuestionAnswerMediaView.Callback, PraxisMatchView.MatchListener, MediaUploader.MediaUploadListener {

    private ScrollView mScrollView;
    private PraxisView mPraxisView;
    private View expandRootView, answerView, rightAnswerView;
    private TextView mAnswerTipView, expandAnswerView;
    private View resultAnalysisView;
    private MGWebView rightAnswerWebView, answerWebView;
    private Chronometer timer;
    /**
     * Index of this page among its siblings, or -1 if the argument is missing. It is echoed in the
     * submitted broadcast and passed to PainterManager after a successful reply.
     */
    private int position;
    /**
     * Seconds spent answering. stopTimer overwrites it, buildSubmitPraxis writes it as the spend
     * time of the first submitted question, and submitAnswers shows it formatted in the timer.
     */
    private long elapsedSeconds = 1L;
    /**
     * 判断答案解析是否显示
     */
    private boolean analysisVisible;
    /**
     * 判断答案解析是否展开
     */
    private boolean expandedFlag = true;
    private ImageView expandIcon;
    /**
     * 答题结果排行榜
     */
    private PraxisAnswerResultNewView resultView;
    /**
     * challengerMode is forwarded to resultView. explainShown becomes true once the explanation
     * setting reads "0", and from then on showPraxis no longer reveals expandAnswerView.
     */
    private boolean challengerMode, explainShown;
    /**
     * Taken from the fragment arguments. msgId must hold a decimal long, because buildSubmitPraxis
     * parses it with Long.parseLong.
     */
    private String groupNumber, parentId, msgId;
    protected Praxis praxisResult;
    /**
     * Stays null until showPraxis runs. refreshAnswerView loads the real answer and explanation
     * HTML only when this is true.
     */
    protected Boolean joinFlag;
    /**
     * The first question of the loaded praxis. refreshAnswerView reads its type, right answer,
     * explanation and options.
     */
    private Question currentPraxis;
    /**
     * Answers keyed by question id as a string. For text and media questions, element 0 of the
     * list carries the typed value and the media. showPraxis creates a fresh map in editable mode,
     * several callbacks create it lazily, and onDestroyView clears it and sets it to null.
     */
    private HashMap<String, List<AnswerItem>> optionSelectMap;
    /**
     * Maps each top-level question id string to its type, so submitPraxis can apply per-type rules
     * to optionSelectMap keys.
     */
    private HashMap<String, String> typeMap;
    private List<Question> praxisList;
    private CustomDialog mDialog;
    /**
     * The payload of the submission in progress. It is kept across the upload so onSuccess can
     * rewrite its media paths and send it.
     */
    private Praxis submitPraxis;
    /**
     * mMediaView and mTakeKey are saved in onTakeImage so that onPickedMedia knows which preview
     * to update and which answer key receives the images.
     */
    private QuestionAnswerMediaView mMediaView;
    private String mTakeKey;
    /**
     * Upload input, with each local path mapped to itself, and upload output, with each local path
     * mapped to its server file info.
     */
    private HashMap<String, String> mPathMap;
    private HashMap<String, FileResp.FileInfo> mResultMap;
    /**
     * Passed unchanged to both submitPraxis calls on PraxisManager.
     */
    private boolean resubmitFlag;
    /**
     * Both stubs are inflated in onViewCreated, and only while the matching view field is still
     * null.
     */
    private ViewStub matchViewStub, sortViewStub;
    private PraxisMatchView matchView;
    private RecyclerView textSortView;
    private PraxisSortAdapter answerAdapter;
    //学生id列表
    private ArrayList<String> userIdList;
    /**
     * Passed to the activity intent built in onEvaluateItem.
     */
    private String gradeName;
    private ImageView bgImageView;

    /**
     * Orders answer items by ascending getSort(). If either sort is null the pair compares as
     * equal, and Collections.sort is stable, so unsorted items keep their relative order.
     */
    private class AnswerOrderComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareOrder((AnswerItem) lhs, (AnswerItem) rhs);
        }

        public int compareOrder(AnswerItem lhs, AnswerItem rhs) {
            if (lhs.getSort() != null && rhs.getSort() != null) {
                return lhs.getSort().compareTo(rhs.getSort());
            }
            return 0;
        }
    }

    private int getLayoutId() {
        return R.layout.in_class_praxis_answer_new;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * A failed request shows a generic failure toast and closes any progress dialog that
     * submitAnswers opened.
     */
    @Override
    public void onFailure() {
        showLongToastRes(R.string.action_failed);
        dismissProgress();
    }

    /**
     * 加载答案
     */
    private void loadAnswers(boolean isExistUploadFile) {
        initHandler();
        new PraxisManager(getActivity().getApplicationContext())
                .queryPraxisInfo(getUserId2(), msgId, null, isExistUploadFile ? "1073" : null, true, new WeakRefResponseListener(this));
    }

    /**
     * Left empty, so the position of a selected option is ignored here.
     */
    @Override
    public void onPositionSelected(int position) {

    }

    /**
     * Replies can arrive after the fragment has been detached, and then getActivity() would return
     * null. The isAdded guard drops those replies.
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // A code of 1 counts as success. The painter is told parentId and position, and
                // the answer is reloaded so the view switches to the answered state. Any other
                // code shows the server error.
                case 4353: {
                    dismissProgress();
                    MessageListResp list = (MessageListResp) response.getData();
                    if (list != null && list.getCode() == 1) {
                        // 答题成功的回调
                        PainterManager.getInstance(getActivity()).sendQuestionIndex(parentId, position);
                        reloadAnswer();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                // A successful detail reply rebinds the whole view through showPraxis.
                case 4355: {
                    PraxisDetailResp resp = (PraxisDetailResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        showPraxis(resp.getPraxis());
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                // Applies the same rule as the local record in onActivityCreated: if the first
                // metadata value is "0", the explanation is hidden for good. An empty list or any
                // other value leaves it as it is.
                case 7433: {
                    CategoryResp resp = (CategoryResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        List<MetaData> dataList = resp.getMetaDatas();
                        if (Utility.isNotEmpty((Collection) dataList)) {
                            MetaData metaData = dataList.get(0);
                            if (metaData != null && "0".equals(metaData.getValue())) {
                                explainShown = true;
                                setAnalysisVisible(false);
                            }
                        }
                    }
                }
                break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * 设置判断答案解析是否显示
     *
     * @param visible true 展示  false 不展示
     */
    public void setAnalysisVisible(boolean visible) {
        this.analysisVisible = visible;
        int visibility = this.analysisVisible ? View.VISIBLE : View.GONE;
        if (this.analysisVisible) {
            // 加载答案解析的数据
            refreshAnswerView();
        }
        resultAnalysisView.setVisibility(visibility);
        expandRootView.setVisibility(visibility);
        expandAnswerView.setVisibility(visibility);
    }

    /**
     * 展示答案解析的webView
     */
    private void refreshAnswerView() {
        String type = currentPraxis.getType();
        // The right-answer block is hidden only when there is no right answer and the type checks
        // on "16" and "17" both fail.
        if (StringUtils.isEmpty(currentPraxis.getRightAnswer()) && !"16".contains(type) && !"17".contains(type)) {
            rightAnswerView.setVisibility(View.GONE);
        } else {
            rightAnswerView.setVisibility(View.VISIBLE);
            if (joinFlag != null && joinFlag) {
                Utility.loadHtmlWithStyle(rightAnswerWebView, currentPraxis.getRightAnswer(), Constants.PRAXIS_CLASS_PATH);
            }
        }
        if (StringUtils.isEmpty(currentPraxis.getExplain())) {
            answerView.setVisibility(View.GONE);
        } else {
            answerView.setVisibility(View.VISIBLE);
            if (joinFlag != null && joinFlag) {
                Utility.loadHtmlWithStyle(answerWebView, currentPraxis.getExplain(), Constants.PRAXIS_CLASS_PATH);
            }
        }

        if ("16".equals(type)) {
            if (matchView != null) {
                if (currentPraxis != null) {
                    matchView.setAnalysis(true);
                    matchView.setVisibility(View.VISIBLE);
                    matchView.bindData(currentPraxis, String.valueOf(currentPraxis.getId()));
                } else {
                    matchView.setVisibility(View.GONE);
                }
            }
        } else if (matchView != null) {
            matchView.setVisibility(View.GONE);
        }
        if ("17".equals(type)) {
            if (textSortView != null) {
                // Collections.sort reorders currentPraxis's own option list in place. The adapter
                // is created on the first call only and reused on later calls.
                List<AnswerItem> answerItemList = currentPraxis.getOptions();
                if (answerItemList != null && !answerItemList.isEmpty()) {
                    textSortView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    Collections.sort(answerItemList, new AnswerOrderComparator());
                    if (answerAdapter == null) {
                        answerAdapter = new PraxisSortAdapter(answerItemList);
                    }
                    textSortView.setAdapter(answerAdapter);
                }
            }
        } else if (textSortView != null) {
            textSortView.setVisibility(View.GONE);
        }
        // Type "12" gets its own label for the right-answer heading. Every other type uses the
        // default label.
        if ("12".equals(type)) {
            mAnswerTipView.setText(R.string.praxis_right_answer_text);
        } else {
            mAnswerTipView.setText(R.string.praxis_right_answer);
        }
        // 更新图标
        expandIcon.setImageResource(R.drawable.ic_vc_answer_close);
        resultAnalysisView.setVisibility(View.VISIBLE);
    }

    /**
     * 展示数据
     */
    private void showPraxis(Praxis praxis) {
        if (praxis != null) {
            this.praxisResult = praxis;
            if (praxis.getQuestions() != null && !praxis.getQuestions().isEmpty()) {
                currentPraxis = praxis.getQuestions().get(0);
            }
            praxisList = praxis.getQuestions();
            buildTypeMap();
            joinFlag = praxis.isJoinFlag();
            // This assumes praxis.getQuestions() is not empty. The check above only guards currentPraxis, and
            // get(0) throws on an empty list.
            final Question question = praxis.getQuestions().get(0);
            //将作答状态设置进view
            mPraxisView.setJoinFlag(joinFlag);
            // joinFlag is unboxed here, so praxis.isJoinFlag() must not be null. When it is true the
            // question is shown read-only: the timer stops, the stored c() text replaces the
            // count, and every input listener is cleared so the view cannot change answers.
            if (joinFlag) {//将作答详情界面暂停禁用
                stopTimer();
                timer.setText(currentPraxis.getSpendTime());
                mPraxisView.setIsTeacher(false);
                mPraxisView.setOptionSelectListener(null);
                mPraxisView.setAnswerListener(null);
                mPraxisView.setSingleImageListener(null);
                mPraxisView.setCompletionInputListener(null);
                mPraxisView.setPraxisMatchListener(null);
                mPraxisView.setPraxisTextSorttListener(null);
                mPraxisView.bindItem(-1, question, false, false, false, null, null, null, 0);
                if(!explainShown) {
                    expandAnswerView.setVisibility(View.VISIBLE);
                }
                if (analysisVisible) {
                    refreshAnswerView();
                }

            } else {
                // Editable mode starts the timer and replaces optionSelectMap with an empty map,
                // so any earlier selections are discarded. Every listener is registered after the
                // map exists, so the callbacks that read the map without a null check find it set.
                // The map is handed to the view both before and after bindItem.
                startCountdown();
                optionSelectMap = new HashMap<String, List<AnswerItem>>();
                mPraxisView.setShowDragView(true);
                mPraxisView.setShowAudioView(false);
                mPraxisView.setOptionSelectListener(this);
                mPraxisView.setAnswerListener(this);
                mPraxisView.setSingleImageListener(this);
                mPraxisView.setOptionSelectMap(optionSelectMap);
                mPraxisView.setCompletionInputListener(this);
                mPraxisView.setPraxisMatchListener(this);
                mPraxisView.setPraxisTextSorttListener(this);
                mPraxisView.bindItem(-1, question, false, false, false, null, null, null, 0);
                mPraxisView.setOptionSelectMap(optionSelectMap);
            }

            // Sent in both modes, so listeners learn this page's position and whether it has been
            // answered.
            Intent intent1 = new Intent("cn.soldalix.yjl.ly.action.PRAXIS_HAS_SUBMITED");
            intent1.putExtra("position", position);
            intent1.putExtra("extra_has_join", joinFlag);//是否已作答
            getActivity().sendBroadcast(intent1);
        }

    }

    @Override
    public void onTakeAudio(QuestionAnswerMediaView view, Question question, String key) {

    }

    @Override
    public void onImageClick(Question question) {

    }

    /**
     * Collects the photo paths already stored in element 0 of this key's answer, so the picker
     * opens with them preselected. A key with no answer gives a null path array. The picker allows
     * capture and at most 9 images, and request code 1 sends its result to onPickedMedia.
     */
    @Override
    public void onTakeImage(QuestionAnswerMediaView view, String key) {
        mMediaView = view;
        mTakeKey = key;
        List<AnswerItem> answers;
        ArrayList<String> images = null;
        if (optionSelectMap != null && optionSelectMap.containsKey(key)) {
            answers = optionSelectMap.get(key);
            AnswerItem answer = answers.get(0);
            if (answer != null) {
                List<Media> medias = answer.getMedias();
                if (images == null) {
                    images = new ArrayList<>();
                }
                if (medias != null && !medias.isEmpty()) {
                    for (Media media : medias) {
                        if ("photo".equals(media.getType())) {
                            images.add(media.getPath());
                        }
                    }
                }
            }
        }
        String[] selectImages = null;
        if (images != null && !images.isEmpty()) {
            selectImages = new String[images.size()];
            images.toArray(selectImages);
        }
        Intent intent = SelectImages.createIntentWithPaths(getActivity(), selectImages);
        SelectImages.putCaptureEnabled(intent, true);
        SelectImages.putMaxCount(intent, 9);
        startActivityForResult(intent, 1);
    }

    /**
     * 添加图片
     */
    private void onPickedMedia(Intent data) {
        if (mMediaView != null && data != null) {
            if (data.hasExtra("capture_path")) {
                String capturePath = data.getStringExtra("capture_path");
                // A missing or empty capture file shows a failure toast and returns before
                // anything is stored.
                if (StringUtils.isEmpty(capturePath) || !new File(capturePath).exists()) {
                    showLongToastRes(R.string.action_failed);
                    return;
                }
                List<AnswerItem> answerList = null;
                AnswerItem answerItem = null;
                List<Media> mediaList = null;
                ArrayList<Image> images = new ArrayList<Image>();
                if (optionSelectMap != null && optionSelectMap.containsKey(mTakeKey)) {
                    answerList = optionSelectMap.get(mTakeKey);
                    answerItem = answerList.get(0);
                    if (answerItem != null) {
                        mediaList = answerItem.getMedias();
                        if (mediaList != null && !mediaList.isEmpty()) {
                            for (Media media : mediaList) {
                                if (media.getType().equals("photo")) {
                                    Image nextImage = new Image();
                                    nextImage.setLocalUri(media.getPath());
                                    images.add(nextImage);
                                }
                            }
                        }
                    }
                }
                if (answerList == null) {
                    answerList = new ArrayList<>();
                }
                if (answerItem == null) {
                    answerItem = new AnswerItem();
                    answerList.add(answerItem);
                }
                Media media;
                // The captured file is added to the stored answer, and a media list is created
                // when the item has none yet. The preview below shows it as well.
                if (mediaList == null) {
                    mediaList = new ArrayList<>();
                }
                answerItem.setMedias(mediaList);
                media = new Media();
                media.setPath(capturePath);
                File tempFile = new File(capturePath);
                media.setType("photo");
                media.setName(tempFile.getName());
                media.setSize(String.valueOf(tempFile.length()));
                mediaList.add(media);

                // A list that already existed was changed in place, so only a newly created list
                // has to be put into the map.
                if (!optionSelectMap.containsKey(mTakeKey)) {
                    optionSelectMap.put(mTakeKey, answerList);
                }
                Image nextImage = new Image();
                nextImage.setLocalUri(capturePath);
                images.add(nextImage);
                // 更新图片
                mMediaView.setImages(images);
            } else {
                // An empty or missing selection returns early, leaving both the preview and the
                // stored answer untouched.
                String[] selectedPaths = data.getStringArrayExtra("selected_paths");
                if (selectedPaths == null || selectedPaths.length <= 0) {
                    return;
                }
                ArrayList<Image> images = new ArrayList<Image>();
                List<Media> mediaList = new ArrayList<>();
                Media media;
                for (String selectPath : selectedPaths) {
                    File tempFile = new File(selectPath);
                    if (tempFile.exists()) {
                        Image nextImage = new Image();
                        nextImage.setLocalUri(selectPath);
                        images.add(nextImage);

                        media = new Media();
                        media.setType("photo");
                        media.setPath(selectPath);
                        media.setName(tempFile.getName());
                        media.setSize(String.valueOf(tempFile.length()));
                        mediaList.add(media);
                    }
                }
                mMediaView.setImages(images);
                List<AnswerItem> answerList = null;
                //如果原来有答案录音添加到list里面
                if (optionSelectMap != null && optionSelectMap.containsKey(mTakeKey)) {
                    answerList = optionSelectMap.get(mTakeKey);
                    AnswerItem answer = answerList.get(0);
                    if (answer != null) {
                        List<Media> medias = answer.getMedias();
                        if (medias != null && !medias.isEmpty()) {
                            for (Media media2 : medias) {
                                if ("audio".equals(media2.getType())) {
                                    media = new Media();
                                    media.setPath(media2.getPath());
                                    media.setType("audio");
                                    media.setName(media2.getName());
                                    media.setSize(String.valueOf(media2.getSize()));
                                    mediaList.add(media);
                                }
                            }
                        }
                    }
                }
                if (answerList == null || answerList.isEmpty()) {
                    answerList = new ArrayList<>();
                    answerList.add(new AnswerItem());
                }
                // Element 0 is reused and the list is cut down to that single item, so any further
                // items that were under this key are dropped.
                AnswerItem answerItem = answerList.get(0);
                answerItem.setMedias(mediaList);
                if (!answerList.isEmpty()) {
                    answerList.clear();
                }
                answerList.add(answerItem);
                optionSelectMap.put(mTakeKey, answerList);
            }
            mPraxisView.setOptionSelectMap(optionSelectMap);
        }
    }

    @Override
    public void onOptionSelected(String key, int position) {

    }

    /**
     * The first value for a key creates a one-item list, and later values overwrite element 0. The
     * map must exist already, which showPraxis ensures before it registers this listener.
     */
    @Override
    public void onValueChanged(String key, String value) {
        if (!optionSelectMap.containsKey(key)) {
            AnswerItem answerItem = new AnswerItem();
            List<AnswerItem> answerItems = new ArrayList<>();
            answerItems.add(answerItem);
            optionSelectMap.put(key, answerItems);
        }
        optionSelectMap.get(key).get(0).setValue(value);
        mPraxisView.setOptionSelectMap(optionSelectMap);

    }

    /**
     * Replaces the whole list for the key instead of merging into it, and creates the map if it is
     * missing.
     */
    public void onAnswersChanged(String key, List<AnswerItem> answerList) {
        if (optionSelectMap == null) {
            optionSelectMap = new HashMap<>();
        }
        if (optionSelectMap.containsKey(key)) {
            optionSelectMap.remove(key);
        }
        optionSelectMap.put(key, answerList);
        mPraxisView.setOptionSelectMap(optionSelectMap);

    }


    /**
     * 重新加载最新的答题数据
     */
    private void reloadAnswer() {
        String userId = getUserId2();
        String list = PraxisManager.buildFileKey(userId, null, null, msgId, null, null, null, null, null, null, null);
        PraxisDetailResp resp = Utility.loadCacheJson(getActivity(), userId, list, PraxisDetailResp.class);
        if (resp != null && resp.getCode() == 1) {
            showPraxis(resp.getPraxis());
        }
        loadAnswers(true);
    }

    /**
     * 答题结果回调
     *
     * @param userList 排行接口中的数据
     */
    public void showOnlineUser(AnswerStat.AnswerItem userList) {
        resultView.updateAnswer(userList);
    }

    /**
     * 点击评价的响动事件
     *
     * @param answerItem 传入当前成员数据
     */
    @Override
    public void onEvaluateItem(AnswerStat.AnswerItem answerItem) {
        boolean hasRoles = Utility.isNotEmpty((Collection) answerItem.children);
        User user = User.transform(answerItem, hasRoles);

        Intent intent = NormalActivity.a((Context) getActivity(), "", gradeName, groupNumber, "1005",
                (ArrayList) null, (ArrayList) null);
        intent.putExtra("data", user);
        intent.putExtra("vc_online_users", userIdList);
        intent.putExtra("from_vc", true);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onEvaluateGroup(List<AnswerStat.AnswerItem> answerList, Integer count) {

    }

    /**
     * Works like onValueChanged, but it updates the view only if the list for the key has an
     * element 0.
     */
    @Override
    public void onAnswerTextChanged(String key, String text) {
        if (!optionSelectMap.containsKey(key)) {
            AnswerItem answerItem = new AnswerItem();
            List<AnswerItem> answerItems = new ArrayList<>();
            answerItems.add(answerItem);
            optionSelectMap.put(key, answerItems);
        }
        List<AnswerItem> answerItems = optionSelectMap.get(key);
        if (answerItems != null && !answerItems.isEmpty()) {
            answerItems.get(0).setValue(text);
            mPraxisView.setOptionSelectMap(optionSelectMap);
        }
    }

    @Override
    public void onOptionsChanged(String key, List<AnswerItem> answerList) {
        if (optionSelectMap == null) {
            optionSelectMap = new HashMap<>();
        }
        if (optionSelectMap.containsKey(key)) {
            optionSelectMap.remove(key);
        }
        optionSelectMap.put(key, answerList);
        mPraxisView.setOptionSelectMap(optionSelectMap);
    }

    /**
     * Stops at the first media whose path matches, and removes it only if it is a photo. The break
     * right after the removal means the for-each loop never continues over the changed list.
     */
    @Override
    public void onImageDeleted(String key, String fileUrl) {
        if (optionSelectMap.containsKey(key)) {
            List<AnswerItem> answerItems = optionSelectMap.get(key);
            AnswerItem item = answerItems.get(0);
            List<Media> mediaList = item.getMedias();
            if (mediaList != null && !mediaList.isEmpty()) {
                for (Media media : mediaList) {
                    if (StringUtils.isSameOrEqual(media.getPath(), fileUrl)) {
                        if ("photo".equals(media.getType())) {
                            mediaList.remove(media);
                        }
                        break;
                    }
                }
                mPraxisView.setOptionSelectMap(optionSelectMap);
            }
        }
    }

    /**
     * Stores the reordered list as given, replacing any earlier order for the key.
     */
    @Override
    public void onSortChanged(String key, List<AnswerItem> answerList) {
        if (optionSelectMap == null) {
            optionSelectMap = new HashMap<>();
        }
        optionSelectMap.put(key, answerList);
        mPraxisView.setOptionSelectMap(optionSelectMap);
    }

    /**
     * 构造题型Map
     */
    private void buildTypeMap() {
        if (praxisList != null && !praxisList.isEmpty()) {
            typeMap = new HashMap<String, String>();
            String questionId;
            String questionType;
            for (Question question : praxisList) {
                questionId = String.valueOf(question.getId());
                questionType = question.getType();
                typeMap.put(questionId, questionType);
            }
        }
    }

    /**
     * 提交答题结果
     */
    protected void submitPraxis() {
        // 隐藏键盘
        KeyboardUtils.hideSoftInput(getActivity(), getView());
        // 已作答的题目数
        int state = 0;
        int questionSize = praxisList.size();
        if (optionSelectMap != null && !optionSelectMap.isEmpty()) {
            String questionKey;
            String questionType;
            List<AnswerItem> answerList;
            for (HashMap.Entry<String, List<AnswerItem>> entry : optionSelectMap.entrySet()) {
                questionKey = entry.getKey();
                questionType = null;
                if (typeMap != null && typeMap.containsKey(questionKey)) {
                    questionType = typeMap.get(questionKey);
                }

                if ("12".equals(questionType)
                        || ("9".equals(questionType))
                        || ("8".equals(questionType))) {
                    answerList = entry.getValue();
                    if (answerList != null && !answerList.isEmpty()) {
                        for (AnswerItem answerItem : answerList) {
                            if (!StringUtils.isEmpty(answerItem.getValue())) {
                                ++state;
                                break;
                            } else {
                                List<Media> mediaList = answerItem.getMedias();
                                if (mediaList != null && !mediaList.isEmpty()) {
                                    ++state;
                                    break;
                                }
                            }
                        }
                    }
                    continue;
                } else if ("15".equals(questionType)) {
                    answerList = entry.getValue();
                    if (answerList != null && !answerList.isEmpty()) {
                        ++state;
                    }
                    continue;
                }

                ++state;

            }
        }

        // Example: there are 3 questions, one type "12" entry has an empty value and no media, and
        // one type "15" entry is non-empty. The count is 1, not 3 and not 0, so the confirmation
        // dialog appears. Cancel does nothing.
        if (state != questionSize) {
            if (state == 0) {
                showShortToast(getString(R.string.teacher_development_archive_input, getString(R.string.answer)));
            } else {
                String hint = getString(R.string.submit_question);
                mDialog = UIAction.createDialog((Context) getActivity());
                mDialog.setTitle(R.string.tip);
                mDialog.setMessage(hint);
                mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitAnswers();
                            }
                        });
                mDialog.show();
            }
        } else {
            submitAnswers();
        }
    }

    /**
     * 提交作答列表
     */
    private void submitAnswers() {
        stopTimer();
        if (timer != null) {
            timer.setText(StringUtils.nullToEmpty(DateTimeUtil.formatSeconds(elapsedSeconds)));
        }
        submitPraxis = buildSubmitPraxis();
        if (submitPraxis != null) {
            showProgress(R.string.submitting_data, true);
        } else {
            return;
        }
        HashMap<String, String> uploadPath = new HashMap<String, String>();
        List<Question> questionList = submitPraxis.getQuestions();
        if (questionList != null && !questionList.isEmpty()) {
            for (Question question : questionList) {
                List<Question> subQuestionList = question.getQuestions();
                if (subQuestionList != null && !subQuestionList.isEmpty()) {
                    for (Question subQuestion : subQuestionList) {
                        List<AnswerItem> answerList = subQuestion.getOptions();
                        if (answerList != null && !answerList.isEmpty()) {
                            for (AnswerItem answerItem : answerList) {
                                List<Media> mediaList = answerItem.getMedias();
                                if (mediaList != null && !mediaList.isEmpty()) {
                                    String filePath;
                                    for (Media media : mediaList) {
                                        filePath = media.getPath();
                                        if (new File(filePath).exists() && !uploadPath.containsKey(filePath)) {
                                            uploadPath.put(filePath, filePath);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                List<AnswerItem> answerList = question.getOptions();
                if (answerList != null && !answerList.isEmpty()) {
                    for (AnswerItem answerItem : answerList) {
                        List<Media> mediaList = answerItem.getMedias();
                        if (mediaList != null && !mediaList.isEmpty()) {
                            for (Media media : mediaList) {
                                String filePath = media.getPath();
                                if (new File(filePath).exists() && !uploadPath.containsKey(filePath)) {
                                    uploadPath.put(filePath, filePath);
                                }
                            }
                        }
                    }
                }
            }
        }
        // With no local files to upload, the praxis goes out at once with "1047". Otherwise it is
        // sent with "1073" from onSuccess once the upload finishes.
        if (uploadPath.isEmpty()) {
            initHandler();
            new PraxisManager(getActivity().getApplicationContext()).submitPraxis(getActivity(), getUserId2(), msgId, "1047", groupNumber, resubmitFlag, submitPraxis, new WeakRefResponseListener(this));
        } else {
            uploadImages(uploadPath);
        }
    }

    /**
     * 上传图片
     */
    private void uploadImages(HashMap<String, String> pathMap) {
        mPathMap = pathMap;
        new MediaUploader(getActivity(), this, mPathMap, this);
    }

    @Override
    public void onSuccess(HashMap<String, FileResp.FileInfo> resultMap) {
        mResultMap = resultMap;
        Media readMedia;
        if (submitPraxis != null) {
            if (mResultMap != null && !mResultMap.isEmpty()) {
                List<Question> questionList = submitPraxis.getQuestions();
                if (questionList != null && !questionList.isEmpty()) {
                    for (Question question : questionList) {
                        List<Question> subQuestionList = question.getQuestions();
                        if (subQuestionList != null && !subQuestionList.isEmpty()) {
                            for (Question subQuestion : subQuestionList) {
                                List<AnswerItem> answerList = subQuestion.getOptions();
                                if (answerList != null && !answerList.isEmpty()) {
                                    for (AnswerItem answerItem : answerList) {
                                        List<Media> mediaList = answerItem.getMedias();
                                        if (mediaList != null && !mediaList.isEmpty()) {
                                            String filePath;
                                            for (Media media : mediaList) {
                                                filePath = media.getPath();
                                                // Each local path is replaced in place with the
                                                // uploaded file id. Paths that are not local
                                                // files, or that got no result, keep their value.
                                                if (new File(filePath).exists() && mResultMap.containsKey(filePath)) {
                                                    readMedia = media;
                                                    if (mResultMap.get(filePath) != null) {
                                                        readMedia.setPath(mResultMap.get(filePath).getFileId());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        List<AnswerItem> answerList = question.getOptions();
                        if (answerList != null && !answerList.isEmpty()) {
                            for (AnswerItem answerItem : answerList) {
                                List<Media> mediaList = answerItem.getMedias();
                                if (mediaList != null && !mediaList.isEmpty()) {
                                    for (Media media : mediaList) {
                                        String filePath = media.getPath();
                                        if (new File(filePath).exists() && mResultMap.containsKey(filePath)) {
                                            if (mResultMap.get(filePath) != null) {
                                                readMedia = media;
                                                readMedia.setPath(mResultMap.get(filePath).getFileId());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            initHandler();
            new PraxisManager(getActivity().getApplicationContext()).submitPraxis(getActivity(), getUserId2(), msgId, "1073", groupNumber, resubmitFlag, submitPraxis, new WeakRefResponseListener(this));
        }
    }

    /**
     * 构造答题结果的Praxis
     *
     * @return praxis
     */
    private Praxis buildSubmitPraxis() {
        if (StringUtils.isEmpty(msgId)) {
            return null;
        }
        Praxis praxis = new Praxis();
        praxis.setId(praxisResult.getId());
        praxis.setMsgId(Long.parseLong(msgId));
        praxis.setBusinessType("1073");//提交答案类型
        HashMap<String, List<AnswerItem>> answerMap;
        if (optionSelectMap != null && !optionSelectMap.isEmpty()) {
            String type;
            List<AnswerItem> answerList;//答案item列表
            answerMap = new HashMap<String, List<AnswerItem>>(optionSelectMap);
            List<Question> myQuestoinList = new ArrayList<>();
            for (Question question : praxisResult.getQuestions()) {
                type = String.valueOf(question.getId());
                Question myQuestion = new Question();
                myQuestion.setId(question.getId());
                List<Question> myQuestionList = new ArrayList<>();
                List<Question> questionList = question.getQuestions();
                if (questionList != null && !questionList.isEmpty()) {
                    for (Question q : questionList) {
                        String qType = q.getParentId();
                        String idKey = String.valueOf(q.getId());
                        if (StringUtils.nullSafeEquals(type, qType) && answerMap.containsKey(idKey)) {
                            List<AnswerItem> answer = answerMap.get(idKey);//答案item列表
                            // answerMap is a copy of optionSelectMap, so this removal leaves the
                            // live selection map intact. An answer taken here as a sub-question
                            // is therefore not added again as a top-level entry in the loop below.
                            answerMap.remove(idKey);
                            List<Question> myQuestionList1 = new ArrayList<>();
                            Question myQuestion1 = new Question();
                            myQuestion1.setId(Long.valueOf(idKey));
                            myQuestion1.setAnswers(answer);
                            myQuestionList1.add(myQuestion1);
                            myQuestionList.addAll(myQuestionList1);
                        }
                    }
                    myQuestion.setQuestions(myQuestionList);
                    myQuestoinList.add(myQuestion);
                }
            }
            // Example: parent 10 has subs 11 and 12, and the map is {11:[a], 20:[b]}. The result
            // is [{10, questions [{11, [a]}]}, {20, [b]}]. HashMap iteration does not fix the
            // order of leftover entries.
            for (HashMap.Entry<String, List<AnswerItem>> entry : answerMap.entrySet()) {
                String questionId = entry.getKey();
                answerList = entry.getValue();
                if (answerList != null && !answerList.isEmpty()) {
                    Question Question1 = new Question();
                    Question1.setId(Long.parseLong(questionId));
                    Question1.setAnswers(answerList);
                    myQuestoinList.add(Question1);
                }
            }
            praxis.setQuestions(myQuestoinList);
            if (Utility.isEmpty((Collection) myQuestoinList)) {
                showShortToast(getString(R.string.teacher_development_archive_input, getString(R.string.answer)));
                return null;
            }
            // Only the first question in the built list carries the spend time.
            myQuestoinList.get(0).setSpendTime(String.valueOf(elapsedSeconds));
        }
        return praxis;
    }

    /**
     * Returns false for every message, so none is consumed here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Requests the praxis, then reads the stored message JSON from the group's messages and falls
     * back to the collected messages. An explanation setting of "0" hides the analysis, and a
     * missing setting is fetched from the server. The background image loads only when the JSON is
     * non-blank, the background setting is "1" and the record has a background URL.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAnswers(true);
        String content = ContentQueries.BaseRecord.queryMJson(getActivity(), MessageManager.getMessagesUri(groupNumber), parentId, getUserId2());
        if (StringUtils.isEmpty(content)) {
            content = ContentQueries.BaseRecord.queryMJson(getActivity(), ProviderUris.MessageCollect.collectSUri, parentId, getUserId2());
        }
        // 设置为不显示解析时，隐藏解析
        ContentQueries.MsgExtRecord record = ContentQueries.MsgExtRecord.findByMT(getActivity(), "m_classroom_show_expain", getUserId2());
        if (record != null && "0".equals(record.getValue())) {
            explainShown = true;
            setAnalysisVisible(false);
        }
        if (record == null) {
            // 本地没有设置时向服务器查询
            new VcManager(getAppContext()).loadSettings(ContentQueries.GroupInfo2.findByFuId(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2()), new String[]{"m_classroom_show_expain"}, new WeakRefResponseListener(this));
        }

        // 是否展示题目背景图
        ContentQueries.MsgExtRecord extRecord = ContentQueries.MsgExtRecord.findByMT(getActivity(), "m_classroom_question_background", getUserId2());
        if (StringUtils.isNotBlank(content) && extRecord != null && "1".equals(extRecord.getValue())) {
            DataRecord record1 = DataRecord.parse(content);
            String url = record1.getBackground();
            if (StringUtils.isNotBlank(url)) {
                // The image loads with rounded corners through CornerTransform and caches the
                // transformed resource on disk.
                RequestBuilder<Drawable> request = Glide.with(getActivity()).load(ServerUrls.resolveFileUrl(url));
                new RequestOptions().dontAnimate().placeholder(R.color.white).error(R.drawable.white);
                request.apply(RequestOptions.bitmapTransform(new CornerTransform(23, 4))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                ).into(bgImageView);
            }
        }
    }

    /**
     * Results that are not OK go to super. Code 1 is the image picker, code 2 is the evaluation
     * screen and goes to super, and any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 1:
                    onPickedMedia(data);
                    break;
                case 2:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The back button saves the current answers as JSON in the local message store, inserting a
     * new row or updating the existing one, and then goes back. When buildSubmitPraxis returns
     * null nothing is saved. Submit works only once questions have loaded. The expand row toggles
     * the explanation panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn: {
                if (null != praxisResult) {
                    ContentQueries.Message2 message2 = ContentQueries.Message2.findMessage(getActivity(), getUserId2(), msgId);
                    Praxis praxis = buildSubmitPraxis();
                    if (praxis == null) {
                        getActivity().onBackPressed();
                        return;
                    }
                    if (message2 == null) {
                        ContentQueries.Message2.insertMessage(getActivity(), msgId, String.valueOf(praxisResult.getId()),
                                praxis.toJson(), getUserId2());
                    } else {
                        ContentQueries.Message2.updateContent(getActivity(), msgId, praxis.toJson(), getUserId2());
                    }
                }
                getActivity().onBackPressed();
                KeyboardUtils.hideSoftInput(getActivity(), getView());
            }
            break;
            case R.id.submit: {
                if (praxisList != null && !praxisList.isEmpty()) {
                    //提交答题结果
                    submitPraxis();
                }
            }
            break;
            // Collapsing hides the panel and shows the open icon. Expanding calls
            // refreshAnswerView, which shows the panel, then posts a scroll to the bottom so it
            // runs after the new layout.
            case R.id.expand_root_view:
                if (expandedFlag) {
                    resultAnalysisView.setVisibility(View.GONE);
                    expandIcon.setImageResource(R.drawable.ic_vc_answer_open);
                    expandedFlag = false;
                } else {
                    //展示答案解析
                    refreshAnswerView();
                    expandedFlag = true;
                    if (mScrollView != null) {
                        mScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }

                }
                break;
        }

    }


    /**
     * 开始计时
     */
    protected void startCountdown() {
        if (timer != null) {
            timer.start();
        }
    }

    /**
     * Integer division truncates: if 125,900 ms have passed since the base, elapsedSeconds becomes
     * 125. Resetting the base to now means a restart counts from zero.
     */
    protected void stopTimer() {
        if (timer != null) {
            timer.stop();
            elapsedSeconds = (SystemClock.elapsedRealtime() - timer.getBase()) / 1000;
            timer.setBase(SystemClock.elapsedRealtime());
        }

    }

    /**
     * The arguments bundle must be present. The user id list, grade, group, parent, message id,
     * position and challenger mode all come from it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        gradeName = bundle.getString("grade_name");
        userIdList = bundle.getStringArrayList("userId");
        groupNumber = bundle.getString("group_number");
        parentId = bundle.getString("parent_id");
        msgId = bundle.getString("msg_id");
        position = bundle.getInt("position", -1);
        challengerMode = bundle.getBoolean("isChallengerMode", false);
    }

    /**
     * Releases view-bound state. optionSelectMap is cleared and set to null, so a recreated view
     * has no answers until showPraxis builds a new map. mResultMap is cleared but kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (resultView != null) {
            resultView.clearSingleViews();
        }
        if (mPraxisView != null) {
            mPraxisView.clear();
        }
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }

        if (optionSelectMap != null) {
            optionSelectMap.clear();
            optionSelectMap = null;
        }
        if (mResultMap != null) {
            mResultMap.clear();
        }
        dismissProgress();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Any scroll that is not idle hides the soft keyboard.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            KeyboardUtils.hideSoftInput(getActivity(), getView());
        }
    }

    /**
     * Both web views show the hint HTML until refreshAnswerView loads real content. Their default
     * background colour is cleared and then replaced by a resource background. The stubs are
     * inflated at once, so matchView and textSortView exist before any question is bound.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        mPraxisView = (PraxisView) view.findViewById(R.id.praxis_view);
        mPraxisView.setFromVc(true);
        mPraxisView.setBackgroundResource(R.color.bg_vc_item_color);
        bgImageView = (ImageView) view.findViewById(R.id.bg_praxis_answer);
        expandIcon = (ImageView) view.findViewById(R.id.expend_open);
        resultAnalysisView = view.findViewById(R.id.result_analysis_view);
        rightAnswerView = view.findViewById(R.id.right_answer_view);
        answerView = view.findViewById(R.id.answer_view);
        rightAnswerWebView = (MGWebView) view.findViewById(R.id.right_answer);
        answerWebView = (MGWebView) view.findViewById(R.id.answer_web_view);
        Utility.loadHtmlWithStyle(answerWebView, getString(R.string.vc_answer_hint), Constants.PRAXIS_CLASS_PATH);
        Utility.loadHtmlWithStyle(rightAnswerWebView, getString(R.string.vc_answer_hint), Constants.PRAXIS_CLASS_PATH);
        rightAnswerWebView.setBackgroundColor(0);
        rightAnswerWebView.setBackgroundResource(R.color.bg_vc_answers_result_color);
        answerWebView.setBackgroundColor(0);
        answerWebView.setBackgroundResource(R.color.bg_vc_answers_result_color);
        mAnswerTipView = (TextView) view.findViewById(R.id.answer_tip);

        matchViewStub = (ViewStub) view.findViewById(R.id.right_answer_match_view_stub);
        if (matchView == null && matchViewStub != null) {
            View root = matchViewStub.inflate();
            matchView = (PraxisMatchView) root.findViewById(R.id.match_view);
        }
        sortViewStub = (ViewStub) view.findViewById(R.id.right_answer_text_sort_view_stub);
        if (textSortView == null && sortViewStub != null) {
            View root = sortViewStub.inflate();
            textSortView = (RecyclerView) root.findViewById(R.id.text_sort_view);
        }

        resultView = (PraxisAnswerResultNewView) view.findViewById(R.id.praxis_new_result);
        resultView.setFromVc(true);
        resultView.setIsChallengerMode(challengerMode);
        expandRootView = view.findViewById(R.id.expand_root_view);
        expandAnswerView = (TextView) view.findViewById(R.id.expand_answer);
        expandRootView.setOnClickListener(this);
        timer = (Chronometer) view.findViewById(R.id.timer);
    }

}
