/*
 * Shows a praxis (a set of questions) as a list, collects the user's answers per question key,
 * saves them as a local draft and submits them. onCreate reads the arguments, onViewCreated builds
 * the list, header and optional postil view, and onActivityCreated loads the questions either by a
 * server request (task mode) or from praxis JSON in the arguments or a stored message, then merges
 * any saved draft. Adapter and media-view callbacks, plus picker, recorder and editor results
 * arriving through onActivityResult, all write into the shared answerMap. Submitting goes
 * confirmSubmit, submitAnswers, an optional MediaUploader pass whose onSuccess swaps local paths
 * for uploaded ids, then PraxisManager, whose response handleResponse turns into the result
 * screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookRequester;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.CommandData;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PraxisDetailResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.adapter.PraxisAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.CompletionInputView;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PostilView;
import cn.soldalix.groups.ui.view.PraxisOptionsView;
import cn.soldalix.groups.ui.view.PraxisSingleImageView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.ui.view.QuestionAnswerMediaView;
import cn.soldalix.groups.ui.view.praxismatch.PraxisMatchView;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 答题列表
 */
@FragmentName(value = "PraxisAnswerFragment")
public class PraxisAnswerFragment extends  BaseResponseFragment
        implements Handler.Callback,
        View.OnClickListener,
        AbsListView.OnScrollListener,
        CompletionInputView.CompletionListener,
        PraxisOptionsView.OptionSelectListener,
        PraxisSingleImageView.ImageClickListener, PraxisView.TextSortListener,
        QuestionAnswerMediaView. Callback, PraxisMatchView.MatchListener, MediaUploader.MediaUploadListener {

    /**
     * Comes from the arguments and may be replaced by the praxis's own msgId in a detail response.
     * It keys the local draft row and is parsed with Long.parseLong in buildSubmitPraxis, so a
     * non-numeric value throws there.
     */
    protected String msgId;

    protected ListView listView;

    protected PraxisAdapter adapter;

    /**
     * Maps a question id, written as String.valueOf(question.getId()), to its answer items. Text
     * and media answers live in element 0 of the list. The map is created inside getAdapter and
     * handed to the adapter through setOptionSelectMap, and every handler hands it over again
     * after changing it.
     */
    protected HashMap<String, List<AnswerItem>> answerMap;

    /**
     * Question id to type, filled by buildQuestionTypes and read by confirmSubmit to decide
     * whether an entry counts as answered.
     */
    private HashMap<String, String> questionTypes;

    /**
     * Question id to the merge logo returned by the text editor (request 3); buildSubmitPraxis
     * copies it into the matching flat question.
     */
    private HashMap<String, String> extraValues;

    /**
     * Question key to the audio list the recorder last returned, passed back in "audio_list" so
     * the recorder opens with it. Created in onViewCreated.
     */
    protected HashMap<String, List<Audio>> audioMap;

    private CustomDialog confirmDialog;

    protected Praxis praxisInfo;

    /**
     * Key of the question whose media view launched the picker or recorder. The activity result
     * carries no key, so the result handlers write under this value.
     */
    private String currentKey;

    protected List<Question> questions;

    /**
     * Media view that started the last picker or recorder launch; both result handlers do nothing
     * while it is null.
     */
    private QuestionAnswerMediaView mediaView;

    private String taskId;
    private String bookId;
    private String bookName;

    private String groupNumber;

    private String messageType;

    /**
     * This fragment is the callback, so messages posted by the web view's JsInterface arrive in
     * handleMessage.
     */
    private Handler handler=new Handler(this);

    private MGWebView webView;

    private PostilView postilView;
    private View headerItem;
    private TextView titleView;
    /**
     * Message type to the first converted message of that type, looked up by a postil command's
     * content in handleMessage.
     */
    private HashMap<String, Message2> messageMap;

    /**
     * Uploaded file info keyed by local path, as delivered to onSuccess.
     */
    private HashMap<String, FileResp.FileInfo> uploadResults;
    private HashMap<String, String> uploadPaths;

    /**
     * Question whose text editor was opened by onImageClick.
     */
    private Question selectedQuestion;
    private MGWebView.JsInterface jsInterface;

    /**
     * False when the praxis JSON came from the "text" argument, true when it came from a stored
     * message record; passed to submitPraxis. Task mode leaves it false.
     */
    private boolean isLocal;
    /**
     * Kept between submitAnswers and onSuccess, so that the upload callback can rewrite media ids
     * in it and send it.
     */
    private Praxis submitPraxis;

    /**
     * Binds the postil view for the current user and group; only reached from handleMessage when a
     * postil command finds a message.
     */
    private void loadPostil(Message2 msg) {
        postilView.bindMessage(this, getUserId2(), groupNumber, msg);
    }

    /**
     * Rebuilds messageMap from the praxis messages; a null or empty list leaves the previous map
     * untouched. Messages without an id take the praxis msgId before conversion. Only the first
     * message of each type is kept: with three messages of types A, B, A, the map ends up holding
     * the first A and the B.
     */
    private void bindMessages(List<Message> messages) {
        if (messages != null && !messages.isEmpty()) {
            if (messageMap == null) {
                messageMap = new HashMap<>();
            }
            messageMap.clear();

            for (Message message : messages) {
                if (message.getId() == null && praxisInfo.getMsgId() != null) {
                    message.setId(praxisInfo.getMsgId());
                }
                Message2 msg = new Message2();
                Utility.fillModelFromMessage(getActivity(), msg, message);
                // The conversion does not copy msgType, so it is read from the message itself.
                String type = message.getMsgType();

                if (!messageMap.containsKey(type)) {
                    messageMap.put(type, msg);
                }
            }
        }
    }

    /**
     * Creates the adapter lazily together with answerMap and wires every listener to this
     * fragment. onViewCreated calls it first, so answerMap exists before onActivityCreated and the
     * callbacks that index it without a null check.
     */
    protected PraxisAdapter getAdapter() {
        if (adapter == null) {
            adapter = new PraxisAdapter(getActivity(), false, false, false, null, null);
            answerMap = new HashMap<String, List<AnswerItem>>();
            adapter.setShowDragView(true);
            adapter.setOptionSelectListener(this);
            adapter.setAnswerListener(this);
            adapter.setCompletionInputListener(this);
            adapter.setSingleImageListener(this);
            adapter.setMatchListener(this);
            adapter.setTextSortListener(this);
            adapter.setOptionSelectMap(answerMap);
        }
        return adapter;
    }

    /**
     * No reference to the uploader is kept; results come back through this fragment, passed as the
     * listener, in onSuccess or onFailure.
     */
    private void startUpload(HashMap<String, String> map) {
        uploadPaths = map;
        new MediaUploader(getActivity(), this, map, this);
    }

    /**
     * Replaces the media of the current answer with the returned recordings while keeping its
     * photos. Audios whose local file exists become audio media with the path as fileId and the
     * duration as size. Example: the answer holds photos P1, P2 and an old audio A0; the recorder
     * returns A1, A2 → the media become A1, A2, P1, P2, and A0 is gone because the returned list
     * is taken as the complete set.
     */
    private void handleAudioResult(Intent data) {
        if (mediaView != null) {
            if (data != null && data.hasExtra("audio_list")) {
                ArrayList<Audio> audios = (ArrayList<Audio>) data.getSerializableExtra("audio_list");
                if (audios != null && !audios.isEmpty()) {
                    List<Media> medias = new ArrayList<>();
                    for (Audio audio : audios) {
                        String localUri = audio.getLocalUri();
                        if (!StringUtils.isEmpty(localUri)) {
                            File file = new File(localUri);
                            if (file.exists()) {
                                Media media = new Media();
                                media.setType("audio");
                                media.setFileId(file.getPath());
                                media.setFileName(file.getName());
                                media.setSize(String.valueOf(audio.getDuration()));
                                medias.add(media);
                            }
                        }
                    }

                    PraxisAdapter adapter = getAdapter();
                    adapter.notifyDataSetChanged();
                    adapter.setOptionSelectMap(answerMap);

                    // Photos already attached to the answer are copied after the new audio entries
                    // so a recording does not erase them.
                    List<AnswerItem> answerList = null;
                    if (answerMap != null && answerMap.containsKey(currentKey)) {
                        answerList = answerMap.get(currentKey);
                        AnswerItem answerItem = answerList.get(0);
                        if (answerItem != null) {
                            List<Media> list = answerItem.getMedias();
                            if (list != null && !list.isEmpty()) {
                                for (Media media : list) {
                                    if (media.getType().equals("photo")) {
                                        Media mediaPhoto = new Media();
                                        mediaPhoto.setType("photo");
                                        mediaPhoto.setFileId(media.getFileId());
                                        mediaPhoto.setFileName(media.getFileName());
                                        mediaPhoto.setSize(String.valueOf(media.getSize()));
                                        medias.add(mediaPhoto);
                                    }
                                }
                            }
                        }
                    }

                    if (answerList == null || answerList.isEmpty()) {
                        answerList = new ArrayList<>();
                        AnswerItem answerItem = new AnswerItem();
                        answerList.add(answerItem);
                    }

                    // Item 0 is reused so that any typed content survives. Clearing the list and
                    // re-adding it leaves that item as the only element.
                    AnswerItem answerItem = answerList.get(0);
                    answerItem.setMedias(medias);

                    if (!answerList.isEmpty()) {
                        answerList.clear();
                    }
                    answerList.add(answerItem);

                    answerMap.put(currentKey, answerList);

                    // The full returned list is kept for the next recorder launch from the same
                    // question.
                    audioMap.put(currentKey, audios);

                    List<Audio> tempList = audioMap.get(currentKey);
                    audioMap.put(currentKey, tempList);
                }
            }
        }
    }

    /**
     * Inflates the list header holding the praxis title and body web view. It is added as a
     * non-selectable header and stays hidden until updateHeader decides. The JavaScript bridge
     * "jsObj" is installed only when a postil view exists, which is why onViewCreated inflates the
     * postil first; its messages reach handleMessage with what 2.
     */
    private void initHeaderView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.read_detail_heder_view, listView, false);
        headerItem = root.findViewById(R.id.item);
        titleView = (TextView) root.findViewById(R.id.title);
        webView = (MGWebView) root.findViewById(R.id.webview);
        if (postilView != null) {
            jsInterface = new MGWebView.JsInterface(handler, 2);
            webView.addJavascriptInterface(jsInterface, "jsObj");
        }
        Utility.configureWebView(webView, getActivity());
        headerItem.setVisibility(View.GONE);
        listView.addHeaderView(root, headerItem, false);
    }

    /**
     * Builds questionTypes from the top-level questions only; a null or empty question list leaves
     * any previous map in place.
     */
    private void buildQuestionTypes() {
        if (questions != null && !questions.isEmpty()) {
            questionTypes = new HashMap<>();
            for (Question question : questions) {
                if (question.getId() != null) {
                    questionTypes.put(String.valueOf(question.getId()), question.getType());
                }
            }
        }
    }

    /**
     * Shows the header when the praxis has a URL, content or title. A URL takes precedence over
     * HTML content, and only in the URL case are the praxis messages bound for postils. Example:
     * empty URL, content "<p>x</p>", empty title → header visible, web view loads the styled HTML,
     * title hidden.
     */
    private void updateHeader() {
        if (praxisInfo == null) {
            headerItem.setVisibility(View.GONE);
        } else {
            String content = praxisInfo.getContent();
            String topic = praxisInfo.getTitle();
            if (StringUtils.isEmpty(praxisInfo.getUrl()) &&
                    StringUtils.isEmpty(content) &&
                    StringUtils.isEmpty(topic)) {
                headerItem.setVisibility(View.GONE);
            } else {
                headerItem.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(praxisInfo.getUrl())) {
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(praxisInfo.getUrl());
                    bindMessages(praxisInfo.getMessages());
                } else {
                    if (StringUtils.isEmpty(content)) {
                        webView.setVisibility(View.GONE);
                    } else {
                        webView.setVisibility(View.VISIBLE);
                        String c = Utility.buildStyledHtmlTagCheck(content);
                        Utility.loadHtmlWithStyle(webView, c, Constants.PRAXIS_CLASS_PATH);
                    }
                }
                if (StringUtils.isEmpty(topic)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(topic);
                }
            }
        }
    }

    /**
     * Restores answers from a saved draft. The draft's praxis JSON is read through getContent. A
     * key already in answerMap keeps its current answer and is not overwritten.
     */
    private void loadLocalAnswers() {
        // answerMap exists here because onViewCreated called getAdapter before onActivityCreated
        // runs. The draft is written by onClick through buildSubmitPraxis, which nests
        // second-level answers under their parent; only top-level options are read back, so nested
        // answers are not restored by this loop.
        ContentQueries.Message2 message2 = ContentQueries.Message2.findMessage(getActivity(), getUserId2(), msgId);
        if (message2 == null) {
            return;
        }

        String json = message2.getContent();
        if (!StringUtils.isEmpty(json)) {
            Praxis praxis = Praxis.fromJson(json);
            if (praxis != null) {
                List<Question> questions = praxis.getQuestions();
                if (questions != null && !questions.isEmpty()) {
                    for (Question q : questions) {
                        if (q.getId() != null) {
                            String key = String.valueOf(q.getId());
                            List<AnswerItem> options = q.getOptions();
                            if (options != null && !options.isEmpty() && !answerMap.containsKey(key)) {
                                answerMap.put(key, options);
                            }
                        }
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutId, so a subclass can supply its own; it must contain the
        // list view, while the postil stub is optional.
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Reports the failure and closes the progress dialog that submitAnswers opened.
     */
    @Override
    public void onFailure() {
        showLongToastRes(R.string.action_failed);
        dismissProgress();
    }

    /**
     * Switches the adapter mode and clears the highlighted option with index -1 and an empty tag;
     * onOptionSelected does the reverse.
     */
    @Override
    public void onPositionSelected(int position) {
        getAdapter().setMode(position);
        getAdapter().setIndexAndTag(-1, "");
    }

    /**
     * Handles the image picker result (request 1). A "capture_path" extra appends one camera photo
     * to the current answer's media. Otherwise "selected_paths" is taken as the full photo
     * selection, which replaces the answer's photos while its audio is kept. Example: the answer
     * holds P1, P2 and audio A1; the picker returns P1, P3 → the media become P1, P3, A1.
     */
    protected void handleSelectedMedia(Intent data) {
        if (mediaView != null) {
            if (data != null) {
                if (data.hasExtra("capture_path")) {
                    String path = data.getStringExtra("capture_path");
                    if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                        ArrayList<Image> images = new ArrayList<Image>();
                        List<AnswerItem> answerList = null;
                        List<Media> medias = null;
                        AnswerItem answerItem = null;
                        // The list obtained here is the answer's own media list, so adding the
                        // capture to it later changes the stored answer in place.
                        if (answerMap != null && answerMap.containsKey(currentKey)) {
                            answerList = answerMap.get(currentKey);
                            answerItem = answerList.get(0);
                            if (answerItem != null) {
                                medias = answerItem.getMedias();
                                if (medias != null && !medias.isEmpty()) {
                                    for (Media media : medias) {
                                        if (media.getType().equals("photo")) {
                                            Image image = new Image();
                                            image.setLocalUri(media.getFileId());
                                            images.add(image);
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

                        // The capture is added to the answer's media, and the list is created when
                        // the answer has none yet.
                        if (medias == null) {
                            medias = new ArrayList<>();
                        }
                        answerItem.setMedias(medias);

                        Media media = new Media();
                        media.setFileId(path);
                        File file = new File(path);
                        media.setType("photo");
                        media.setFileName(file.getName());
                        media.setSize(String.valueOf(file.length()));

                        medias.add(media);

                        // Only a newly created list needs storing; an existing entry already holds
                        // the modified item.
                        if (!answerMap.containsKey(currentKey)) {
                            answerMap.put(currentKey, answerList);
                        }

                        // The view is given every earlier photo plus the new capture, so it shows
                        // the whole set.
                        Image iamge = new Image();
                        iamge.setLocalUri(path);
                        images.add(iamge);

                        mediaView.setImages(images);
                    } else {
                        // A missing capture file ends the method before the adapter refresh at the
                        // bottom.
                        showLongToastRes(R.string.action_failed);
                        return;
                    }
                } else {
                    // Paths whose files no longer exist are skipped; if no paths are returned at
                    // all, the answer stays unchanged.
                    String[] paths = data.getStringArrayExtra("selected_paths");
                    if (paths == null || paths.length <= 0) {
                        return;
                    }
                    ArrayList<Image> images = new ArrayList<Image>();
                    List<Media> tmpMedias = new ArrayList<Media>();
                    for (String s : paths) {
                        File f = new File(s);
                        if (f.exists()) {
                            Image image = new Image();
                            image.setLocalUri(s);
                            images.add(image);

                            Media media = new Media();
                            media.setType("photo");
                            media.setFileId(s);
                            media.setFileName(f.getName());
                            media.setSize(String.valueOf(f.length()));

                            tmpMedias.add(media);
                        }
                    }

                    mediaView.setImages(images);

                    // Audio entries of the existing answer are carried over so that picking photos
                    // does not drop recordings.
                    List<AnswerItem> answerList = null;
                    if (answerMap != null && answerMap.containsKey(currentKey)) {
                        answerList = answerMap.get(currentKey);
                        AnswerItem answerItem = answerList.get(0);
                        if (answerItem != null) {
                            List<Media> medias = answerItem.getMedias();
                            if (medias != null && !medias.isEmpty()) {
                                for (Media media : medias) {
                                    if (media.getType().equals("audio")) {
                                        Media mediaPhoto = new Media();
                                        mediaPhoto.setFileId(media.getFileId());
                                        mediaPhoto.setType("audio");
                                        mediaPhoto.setFileName(media.getFileName());
                                        mediaPhoto.setSize(String.valueOf(media.getSize()));
                                        tmpMedias.add(mediaPhoto);
                                    }
                                }
                            }
                        }
                    }

                    if (answerList == null || answerList.isEmpty()) {
                        answerList = new ArrayList<>();
                        AnswerItem answerItem = new AnswerItem();
                        answerList.add(answerItem);
                    }

                    AnswerItem answerItem = answerList.get(0);
                    answerItem.setMedias(tmpMedias);

                    if (!answerList.isEmpty()) {
                        answerList.clear();
                    }
                    answerList.add(answerItem);

                    answerMap.put(currentKey, answerList);
                }
                // Both branches end here, so the list redraws with the updated answer map.
                PraxisAdapter adapter = getAdapter();
                adapter.notifyDataSetChanged();
                adapter.setOptionSelectMap(answerMap);
            }
        }
    }

    /**
     * Opens the text-add screen with the question as JSON under request 3; onActivityResult parses
     * the edited question back.
     */
    @Override
    public void onImageClick(Question question) {
        if (question != null) {
            selectedQuestion = question;
            Intent intent = NormalActivity.createTextAddIntent(getActivity(), question.toJson(), true);
           startActivityForResult(intent, 3);
        }
    }

    /**
     * Responses arriving after the fragment is detached are dropped. Request 4353 ends the
     * progress; a result code of 1 goes on to navigateAfterSubmit, while any other result shows
     * the error and closes the screen. Request 7942 carries a PraxisDetailResp that replaces
     * praxisInfo, adopts its msgId when present and rebinds questions, header and type map.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 4353: {
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    navigateAfterSubmit();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    closeSelf();
                }
            }
            break;
            case 7942:
                PraxisDetailResp resp = (PraxisDetailResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    praxisInfo = resp.getPraxis();
                    if (praxisInfo != null) {
                        msgId = praxisInfo.getMsgId() == null ? msgId : String.valueOf(praxisInfo.getMsgId());
                        questions = praxisInfo.getQuestions();
                        PraxisAdapter adapter = getAdapter();
                        adapter.setQuestions(questions);
                        adapter.setOptionSelectMap(answerMap);
                        adapter.notifyDataSetChanged();

                        updateHeader();
                        buildQuestionTypes();
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Records which view and key asked, then launches the recorder (request 4) with the praxis and
     * question titles and any audio already recorded for that key; the list is null on first use.
     * praxisInfo must already be loaded.
     */
    @Override
    public void onTakeAudio(QuestionAnswerMediaView view, Question question, String key) {
        mediaView = view;
        currentKey = key;

        ArrayList<Audio> audioList = null;
        if (audioMap != null && audioMap.containsKey(key)) {
            audioList = (ArrayList<Audio>) audioMap.get(key);
        }

        String title = praxisInfo.getTitle();
        String childTitle = question.getTitle();

        Intent intent = NormalActivity.buildTakeReciteMessageIntent(getActivity(), title, childTitle);
        intent.putExtra("audio_list", audioList);
        startActivityForResult(intent, 4);
    }

    /**
     * Preselects the photos already attached to the answer. pathList is created only when an
     * answer item exists, and paths stays null when there are no photos, so the picker opens
     * empty. At most 9 images may be chosen and the camera is offered; the result returns as
     * request 1.
     */
    @Override
    public void onTakeImage(QuestionAnswerMediaView view, String key) {
        mediaView = view;
        currentKey = key;
        ArrayList<String> pathList = null;
        if (answerMap != null && answerMap.containsKey(key)) {
            AnswerItem answerItem = answerMap.get(key).get(0);
            if (answerItem != null) {
                List<Media> medias = answerItem.getMedias();
                pathList = new ArrayList<>();
                if (medias != null && !medias.isEmpty()) {
                    for (Media media : medias) {
                        if ("photo".equals(media.getType())) {
                            pathList.add(media.getFileId());
                        }
                    }
                }
            }
        }

        String[] paths = null;
        if (pathList != null && !pathList.isEmpty()) {
            paths = pathList.toArray(new String[pathList.size()]);
        }

        Intent intent = SelectImages.createIntentWithPaths(getActivity(), paths);
        SelectImages.putCaptureEnabled(intent, true);
        SelectImages.putMaxCount(intent, 9);
        startActivityForResult(intent, 1);
    }

    /**
     * Selecting an option clears the mode with -1 and records the position and key as the
     * adapter's current index and tag.
     */
    @Override
    public void onOptionSelected(String key, int position) {
        getAdapter().setMode(-1);
        getAdapter().setIndexAndTag(position, key);
    }

    /**
     * Creates a one-item answer for a new key, then writes the value into item 0.
     */
    @Override
    public void onValueChanged(String key, String value) {
        if (!answerMap.containsKey(key)) {
            AnswerItem answerItem = new AnswerItem();
            List<AnswerItem> answerList = new ArrayList<>();
            answerList.add(answerItem);
            answerMap.put(key, answerList);
        }
        answerMap.get(key).get(0).setContent(value);
        getAdapter().setOptionSelectMap(answerMap);
    }

    /**
     * The list from the adapter replaces the whole answer for k.
     */
    @Override
    public void onSortChanged(String k, List<AnswerItem> answerList) {
        if (answerMap == null) {
            answerMap = new HashMap<>();
        }

        if (answerMap.containsKey(k)) {
            answerMap.remove(k);
        }
        answerMap.put(k, answerList);
        getAdapter().setOptionSelectMap(answerMap);
    }

    /**
     * Layout hook for subclasses; the default supplies the list view and postil stub looked up in
     * onViewCreated.
     */
    protected int getLayoutId() {
        return R.layout.pref_input_list_view;
    }

    /**
     * Hook for subclasses, called from onViewCreated after the title buttons are set and before
     * the postil and header views are built.
     */
    protected void initViews() {
    }

    /**
     * What 2 comes from the web view's JsInterface. A null command hides the postil view; a
     * "POSTIL" command shows the message stored under its content, or hides the view when none
     * matches; other command types are ignored. Returning false leaves the message to no other
     * handler.
     */
    @Override
    public boolean handleMessage(android.os.Message msg) {
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            case 2:
                CommandData commandData = (CommandData) msg.obj;
                if (commandData == null) {
                    postilView.setVisibility(View.GONE);
                    break;
                }
                if ("POSTIL".equals(commandData.getType())) {
                    if (messageMap != null && !messageMap.isEmpty()) {
                        Message2 message2 = messageMap.get(commandData.getContent());
                        if (message2 == null) {
                            postilView.setVisibility(View.GONE);
                        } else {
                            loadPostil(message2);
                        }
                    } else {
                        postilView.setVisibility(View.GONE);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Walks the same two levels of questions that submitAnswers scanned. A media entry whose
     * fileId is an existing local path with a non-null upload result gets the uploaded id instead;
     * any other entry is left as it is. Example: fileId P with result id X becomes X. The
     * rewritten praxis is then submitted, and the response comes back as request 4353 in
     * handleResponse.
     */
    @Override
    public void onSuccess(HashMap<String, FileResp.FileInfo> uploadResults) {
        this.uploadResults = uploadResults;

        if (submitPraxis != null) {
            if (this.uploadResults != null && !this.uploadResults.isEmpty()) {
                List<Question> questionList = submitPraxis.getQuestions();
                if (questionList != null && !questionList.isEmpty()) {
                    for (Question question : questionList) {
                        List<Question> subQuestion = question.getQuestions();
                        if (subQuestion != null && !subQuestion.isEmpty()) {
                            for (Question sub : subQuestion) {
                                List<AnswerItem> subList = sub.getOptions();
                                if (subList != null && !subList.isEmpty()) {
                                    for (AnswerItem answerItem : subList) {
                                        List<Media> mediaList = answerItem.getMedias();
                                        if (mediaList != null && !mediaList.isEmpty()) {
                                            for (Media media : mediaList) {
                                                String filePath = media.getFileId();
                                                if (new File(filePath).exists() && this.uploadResults.containsKey(filePath)) {
                                                    if (this.uploadResults.get(filePath) != null) {
                                                        media.setFileId(this.uploadResults.get(filePath).getId());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        List<AnswerItem> list = question.getOptions();
                        if (list != null && !list.isEmpty()) {
                            for (AnswerItem answerItem : list) {
                                List<Media> mediaList = answerItem.getMedias();
                                if (mediaList != null && !mediaList.isEmpty()) {
                                    for (Media media : mediaList) {
                                        String filePath = media.getFileId();
                                        if (new File(filePath).exists() && this.uploadResults.containsKey(filePath)) {
                                            if (this.uploadResults.get(filePath) != null) {
                                                media.setFileId(this.uploadResults.get(filePath).getId());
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
            PraxisManager manager = new PraxisManager(getActivity().getApplicationContext());
            String userId = getUserId2();
            manager.submitPraxis(getActivity(), userId, msgId, messageType, groupNumber, isLocal, submitPraxis, new WeakRefResponseListener(this));
        }
    }

    /**
     * Counts answered keys and asks for confirmation when the count differs from the number of
     * questions. Keys of type 12, 9 or 8 count only when some item has content or media; any other
     * key counts as soon as it is present. Example: 5 questions and 4 keys, one of type 8 with
     * empty content and no media → 3 ≠ 5 → dialog shown.
     */
    protected void confirmSubmit() {
        int listSize = questions.size();
        int answerSize = 0;
        if (answerMap != null && !answerMap.isEmpty()) {
            answerSize = 0;
            for (Map.Entry<String, List<AnswerItem>> e : answerMap.entrySet()) {
                String k = e.getKey();
                String type = null;
                if (questionTypes != null && questionTypes.containsKey(k)) {
                    type = questionTypes.get(k);
                }

                if ("12".equals(type) || "9".equals(type) || "8".equals(type)) {
                    List<AnswerItem> list = e.getValue();
                    if (list != null && !list.isEmpty()) {
                        for (AnswerItem item : list) {
                            if (!StringUtils.isEmpty(item.getContent())) {
                                answerSize++;
                                break;
                            } else {
                                if (item.getMedias() != null && !item.getMedias().isEmpty()) {
                                    answerSize++;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    answerSize++;
                }
            }
        }
        if (answerSize != listSize) {
            String st = getString(R.string.praxis_confirm_title);
            confirmDialog = UIAction.createMgDialog(getActivity());
            confirmDialog.setTitle(R.string.tip);
            confirmDialog.setMessage(st);
            // The negative button has no listener; only the positive button goes on to
            // submitAnswers.
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.praxis_confirm_yes), null);
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.praxis_confirm_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitAnswers();
                }
            });
            confirmDialog.show();
        } else {
            submitAnswers();
        }
    }

    /**
     * The adapter's list replaces the answer for key; the map is created if a callback arrives
     * before getAdapter has run.
     */
    @Override
    public void onOptionsChanged(String key, List<AnswerItem> answerList) {
        if (answerMap == null) {
            answerMap = new HashMap<>();
        }

        if (answerMap.containsKey(key)) {
            answerMap.remove(key);
        }
        answerMap.put(key, answerList);
        getAdapter().setOptionSelectMap(answerMap);
    }

    /**
     * Like onValueChanged, but item 0 is written only when the stored list is non-empty.
     */
    @Override
    public void onAnswerTextChanged(String key, String value) {
        if (!answerMap.containsKey(key)) {
            AnswerItem answerItem = new AnswerItem();
            List<AnswerItem> answerList = new ArrayList<>();
            answerList.add(answerItem);
            answerMap.put(key, answerList);
        }

        List<AnswerItem> list = answerMap.get(key);
        if (list != null && !list.isEmpty()) {
            list.get(0).setContent(value);
            getAdapter().setOptionSelectMap(answerMap);
        }
    }

    /**
     * Only item 0 of the answer is searched, and fileId is compared with the path. Nothing is
     * refreshed when the key is missing or has no media.
     */
    @Override
    public void onImageDeleted(String key, String path) {
        if (answerMap != null && !answerMap.isEmpty() && answerMap.containsKey(key)) {
            List<Media> medias = answerMap.get(key).get(0).getMedias();
            if (medias != null && !medias.isEmpty()) {
                for (Media media : medias) {
                    if (!StringUtils.nullSafeEquals(media.getFileId(), path)) {
                        continue;
                    }
                    // only photos are removed; the first matching media ends the search
                    if ("photo".equals(media.getType())) {
                        medias.remove(media);
                    }
                    // Leaving the loop right after the removal keeps the for-each iterator from
                    // advancing over a list it did not change itself.
                    break;
                }
                PraxisAdapter adapter = getAdapter();
                adapter.notifyDataSetChanged();
                adapter.setOptionSelectMap(answerMap);
                return;
            }
        }
    }

    /**
     * Stores the list as given, creating the map if needed.
     */
    public void onAnswerListChanged(String key, List<AnswerItem> answerList) {
        if (answerMap == null) {
            answerMap = new HashMap<>();
        }
        answerMap.put(key, answerList);
        getAdapter().setOptionSelectMap(answerMap);
    }

    /**
     * Returns null when msgId is empty or no praxis is loaded, and a praxis carrying only its id
     * and msgId when there are no answers. A top-level question with sub-questions gets a nested
     * entry for each answered sub-question whose parentId equals its id, and those keys are taken
     * out of the copy; every remaining key becomes a flat question with its merge logo. Example:
     * question 10 with sub-questions 11 and 12, answers {11, 20} → Q10{Q11}, Q20.
     */
    protected Praxis buildSubmitPraxis() {
        Praxis praxis = null;
        if (StringUtils.isEmpty(msgId) || praxisInfo == null) {
            return praxis;
        }

        praxis = new Praxis();
        praxis.setId(praxisInfo.getId());
        praxis.setMsgId(Long.parseLong(msgId));
        // This is a copy of answerMap, so the removals below leave the fragment's live answers
        // intact for a later submit or draft.
        HashMap<String, List<AnswerItem>> map = answerMap == null ? null : new HashMap<>(answerMap);
        if (map == null || map.isEmpty()) {
            return praxis;
        }

        List<Question> list = new ArrayList<>();
        List<Question> questionList = praxisInfo.getQuestions();
        if (questionList != null && !questionList.isEmpty()) {
            for (Question question : questionList) {
                if (question.getId() == null) {
                    continue;
                }
                String key = String.valueOf(question.getId());

                Question obj = new Question();
                obj.setId(question.getId());
                // A parent with sub-questions is added even when none of them has an answer, with
                // an empty sub-list; a parent without sub-questions is added only if its own key
                // survives to the flat loop below.
                List<Question> level1 = question.getQuestions();
                if (level1 != null && !level1.isEmpty()) {
                    List<Question> tempList = new ArrayList<>();
                    for (Question level2Item : level1) {
                        String parentId = level2Item.getParentId();
                        if (level2Item.getId() != null) {
                            String level2Id = String.valueOf(level2Item.getId());
                            if (StringUtils.nullSafeEquals(key, parentId) &&
                                    map.containsKey(level2Id)) {
                                List<AnswerItem> answerList = map.get(level2Id);
                                map.remove(level2Id);

                                List<Question> tmpList = new ArrayList<>();

                                Question q = new Question();
                                q.setId(Long.valueOf(level2Id));
                                q.setOptions(answerList);

                                tmpList.add(q);

                                tempList.addAll(tmpList);
                            }
                        }
                    }
                    obj.setQuestions(tempList);
                    list.add(obj);
                }
            }

            // Keys are parsed with Long.parseLong, so every key in the map must be a numeric
            // question id.
            for (Map.Entry<String, List<AnswerItem>> e : map.entrySet()) {
                String k = e.getKey();
                List<AnswerItem> answerList = e.getValue();
                if (answerList != null && !answerList.isEmpty()) {
                    Question question = new Question();
                    question.setId(Long.parseLong(k));
                    if (extraValues != null && extraValues.containsKey(k)) {
                        question.setMergeLogo(extraValues.get(k));
                    }
                    question.setOptions(answerList);
                    list.add(question);
                }
            }

            praxis.setQuestions(list);
        }
        return praxis;
    }

    /**
     * Closes this screen, then opens the result screen. With a task id the task result intent also
     * carries the book data and always gets "message_type", even when it is null; without one, the
     * extra is added only when non-empty.
     */
    protected void navigateAfterSubmit() {
        closeSelf();
        if (!StringUtils.isEmpty(taskId)) {
            Intent intent = NormalActivity.createTaskPraxisResultIntent(getActivity(), msgId, groupNumber, taskId, bookId, bookName);
            intent.putExtra("message_type", messageType);
            startActivity(intent);
        } else {
            Intent intent = NormalActivity.createPraxisResultIntent(getActivity(), msgId, groupNumber);
            if (!StringUtils.isEmpty(messageType)) {
                intent.putExtra("message_type", messageType);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!StringUtils.isEmpty(taskId)) {
            initHandler();
            BookRequester requester = new BookRequester(getActivity().getApplicationContext());
            String userId = getUserId2();
            requester.fetchReadPraxisList(userId, taskId, new WeakRefResponseListener(this));
        } else {
            Bundle args = getArguments();
            String temp = null;
            if (args.containsKey("text")) {
                temp = args.getString("text");
                isLocal = false;
            } else {
                Uri uri = MessageManager.getMessagesUri(groupNumber);
                ContentQueries.BaseRecord record = ContentQueries.BaseRecord.findEntity(getActivity(), uri, msgId, getUserId2());
                if (record == null) {
                    return;
                }

                isLocal = true;
                temp = record.getContentText();
            }

            if (!StringUtils.isEmpty(temp)) {
                Praxis praxis = Praxis.fromJson(temp);
                if (praxis != null) {
                    questions = praxis.getQuestions();
                    praxisInfo = praxis;
                    loadLocalAnswers();
                    PraxisAdapter adapter = getAdapter();
                    adapter.setQuestions(questions);
                    adapter.setOptionSelectMap(answerMap);
                    adapter.notifyDataSetChanged();
                    updateHeader();
                    buildQuestionTypes();
                }
            }
        }
    }

    /**
     * Non-OK results and unknown request codes go to the superclass. Request 1 is the image
     * picker, 4 the recorder and 3 the text editor.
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
                    handleSelectedMedia(data);
                    break;
                case 4:
                    handleAudioResult(data);
                    break;
                // The edited question replaces both the stored answer and the merge logo for its
                // id; an id of "" (no id) changes nothing. The question list is rebuilt with the
                // edited question swapped in at the same position, and the adapter receives that
                // new list.
                case 3: {
                    String temp = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(temp)) {
                        Question obj = Question.parse(temp);
                        if (obj != null && questions != null && !questions.isEmpty()) {
                            if (answerMap == null) {
                                answerMap = new HashMap<>();
                            }

                            String id = obj.getId() == null ? "" : String.valueOf(obj.getId());
                            if (!StringUtils.isEmpty(id)) {
                                if (answerMap.containsKey(id)) {
                                    answerMap.remove(id);
                                }
                                answerMap.put(id, obj.getOptions());

                                if (extraValues == null) {
                                    extraValues = new HashMap<>();
                                }
                                if (extraValues.containsKey(id)) {
                                    extraValues.remove(id);
                                }
                                extraValues.put(id, obj.getMergeLogo());

                                List<Question> list = new ArrayList<>();
                                for (Question q : questions) {
                                    if (obj.getId() != null && obj.getId().equals(q.getId())) {
                                        list.add(obj);
                                    } else {
                                        list.add(q);
                                    }
                                }
                                questions = list;

                                PraxisAdapter adapter = getAdapter();
                                adapter.setQuestions(questions);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * The back button saves the current answers as a draft row keyed by msgId, inserting one with
     * the praxis id when none exists and otherwise updating its content; loadLocalAnswers reads it
     * back next time. When no praxis can be built, it just goes back. The submit buttons act only
     * once questions are loaded.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            if (praxisInfo != null) {
                ContentQueries.Message2 message = ContentQueries.Message2.findMessage(getActivity(), getUserId2(),  msgId);
                Praxis praxis = buildSubmitPraxis();
                if (praxis == null) {
                    getActivity().onBackPressed();
                    return;
                }

                if (message == null) {
                    if (praxisInfo.getId() != null) {
                        ContentQueries.Message2.insertMessage(getActivity(), msgId, String.valueOf(praxisInfo.getId()), praxis.toJson(), getUserId2());
                    }
                } else {
                    ContentQueries.Message2.updateContent(getActivity(), msgId, praxis.toJson(), getUserId2());
                }
            }
                getActivity().onBackPressed();
                KeyboardUtils.hideSoftInput(getActivity(), getView());
                return;
        } else if (id == R.id.title_right_btn || id == R.id.submit) {
            if (questions != null && !questions.isEmpty()) {
                confirmSubmit();
            }
        }
    }

    /**
     * Collects every media fileId that names an existing local file, once per path; the same photo
     * in two answers yields one upload entry. Key and value are both the path, so onSuccess can
     * look results up by the path still stored in fileId. With nothing to upload the praxis is
     * sent at once; the progress dialog stays up until the response or a failure.
     */
    public void submitAnswers() {
        submitPraxis = buildSubmitPraxis();
        if (submitPraxis != null) {
            showProgress(R.string.submitting_data, true);
            HashMap<String, String> uploadPaths = new HashMap<String, String>();
            List<Question> questionList = submitPraxis.getQuestions();
            if (questionList != null && !questionList.isEmpty()) {
                for (Question question : questionList) {
                    List<Question> subQuestion = question.getQuestions();
                    if (subQuestion != null && !subQuestion.isEmpty()) {
                        for (Question sub : subQuestion) {
                            List<AnswerItem> subList = sub.getOptions();
                            if (subList != null && !subList.isEmpty()) {
                                for (AnswerItem answerItem : subList) {
                                    List<Media> mediaList = answerItem.getMedias();
                                    if (mediaList != null && !mediaList.isEmpty()) {
                                        for (Media media : mediaList) {
                                            String filePath = media.getFileId();
                                            if (new File(filePath).exists() && !uploadPaths.containsKey(filePath)) {
                                                uploadPaths.put(filePath, filePath);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    List<AnswerItem> list = question.getOptions();
                    if (list != null && !list.isEmpty()) {
                        for (AnswerItem answerItem : list) {
                            List<Media> mediaList = answerItem.getMedias();
                            if (mediaList != null && !mediaList.isEmpty()) {
                                for (Media media : mediaList) {
                                    String filePath = media.getFileId();
                                    if (new File(filePath).exists() && !uploadPaths.containsKey(filePath)) {
                                        uploadPaths.put(filePath, filePath);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (uploadPaths.isEmpty()) {
                initHandler();
                PraxisManager manager = new PraxisManager(getActivity().getApplicationContext());
                String userId = getUserId2();
                manager.submitPraxis(getActivity(), userId, msgId, messageType, groupNumber, isLocal, submitPraxis, new WeakRefResponseListener(this));
            } else {
                startUpload(uploadPaths);
            }
        }
    }

    /**
     * Task arguments are read only when "task_id" is present. With neither a task id nor a msgId
     * there is nothing to load, so the screen closes.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        msgId = args.getString("msg_id");
        if (args.containsKey("task_id")) {
            taskId = args.getString("task_id");
            bookId = args.getString("book_id");
            bookName = args.getString("book_name");
        }

        if (args.containsKey("message_type")) {
            messageType = args.getString("message_type");
        }
        if (StringUtils.isEmpty(taskId) && StringUtils.isEmpty(msgId)) {
            closeSelf();
            return;
        }
    }

    /**
     * Dismisses a showing confirmation dialog and empties and releases the collections the
     * fragment owns.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (answerMap != null) {
            answerMap.clear();
            answerMap = null;
        }

        if (audioMap != null) {
            audioMap.clear();
            audioMap = null;
        }

        if (extraValues != null) {
            extraValues.clear();
            extraValues = null;
        }

        if (messageMap != null) {
            messageMap.clear();
            messageMap = null;
        }

        if (questions != null) {
            questions.clear();
            questions = null;
        }

        if (uploadResults != null) {
            uploadResults.clear();
            uploadResults = null;
        }

        if (uploadPaths != null) {
            uploadPaths.clear();
            uploadPaths = null;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Any scroll that starts hides the soft keyboard, so input fields do not stay focused while
     * the list moves.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            KeyboardUtils.hideSoftInput(getActivity(), getView());
        }
    }

    /**
     * The title depends on task mode, the right button submits and the left one runs the
     * save-and-back path in onClick. getAdapter here also creates answerMap before
     * onActivityCreated needs it. Item clicks are disabled so that the question views handle
     * touches themselves.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (audioMap == null) {
            audioMap = new HashMap<>();
        }

        listView = (ListView) view.findViewById(R.id.list);

        if (StringUtils.isEmpty(taskId)) {
            UIAction.setFragmentTitleRes(this, R.string.praxis_start_answer_title);
        } else {
            UIAction.setFragmentTitleRes(this, R.string.read_praxis_anser_title);
        }

        UIAction.setRightButton(view, R.string.submit, this);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        initViews();
        // The postil view comes first, as the header binds the postil commands only when it is
        // there.
        ViewStub stub = (ViewStub) view.findViewById(R.id.postil_stub);
        if (stub != null) {
            View b = stub.inflate();
            if (b != null) {
                postilView = (PostilView) b.findViewById(R.id.postil_view);
            }
        }
        initHeaderView();
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(null);
        listView.setOnScrollListener(this);
    }
}
