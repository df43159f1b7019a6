/*
 * Builds and publishes one lesson-plan message with three parts: before-class resource cards, an
 * in-class design grid of child messages, and after-class resource cards, plus an optional
 * evaluation template, background image and challenger-mode flag. Each picker is launched with
 * startActivityForResult; onActivityResult passes only OK results that carry data to
 * handleActivityResult, which routes each request code into beforeClassItems, afterClassItems or
 * messages and refreshes the matching adapter. Server replies arrive in handleResponse, keyed by
 * request id. Submitting first uploads queued local images one at a time, then onAllImagesUploaded
 * swaps local paths for server file ids and calls submitMessage again, which wraps every part into
 * a single parent message. A shared set of audio fields tracks the one clip that is playing across
 * both card lists.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.VcGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.vclib.PraxisSettingDialog;
import cn.soldalix.architecture.vclib.SelectTemplateListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord;
import cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.FileListResp;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.ResourceCourseResp;
import cn.soldalix.groups.logic.transport.data.TemplatePage;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ResourceMainTab;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.MessageAdapter;
import cn.soldalix.groups.ui.adapter.ResourceCardAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.AudioBubbleView.AudioPlayCtrl;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AttachmentOpener;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.rxutil.RxSchedulers;
import cn.soldalix.ui.comm_view.ExtendListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;


import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

/**
 * The fragment is its own listener for the card adapters, the grid adapter, the option dialogs,
 * the audio controller and back-press handling, so all of those callbacks read and write the same
 * fields below.
 */
@FragmentName("PublishVcLibMessageNewFragment")
public class PublishVcLibMessageFragment extends BaseResponseFragment implements View.OnClickListener, AttachmentsView.OnAttachmentClickListener, AudioPlayCtrl.PlayCallback, ExpandTextLayout.ExpandListener, ImagesView.OnImageClickListener, MessageAudiosView.OnAudioClickListener, MessageAudiosView.OnAudioValueBinder, OptionsDialog.OnItemSelectListener,BackPressHandler {

    @Override
    protected boolean isStandalone() {
        return false;
    }

    /**
     * Group identity fields are read from the fragment arguments in onCreate. groupType "23"
     * switches on the chapter row, the chapter check in submitMessage and the alternate picker
     * intents.
     */
    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    protected String messageType;
    /**
     * Card chosen through the "more" button; it is set in showMoreMenu and consumed when the
     * delete menu item (id 1) is picked.
     */
    protected Message2 selectedItem;

    /**
     * Set in onActivityCreated from the cached course info: "1" when the course type is "28",
     * otherwise "2".
     */
    protected String sourceType;
    /**
     * Only one of parentId and groupIdForTeacher is filled, depending on which sourceType branch
     * ran in onActivityCreated.
     */
    protected String parentId;
    protected String groupIdForTeacher;
    protected String courseName;

    /**
     * Bound only when groupType is "23"; for other groups it stays null, and the chapter result
     * case can only be reached through the chapter row, which is wired only for that group type.
     */
    protected TextView chapterItemValue;
    protected ExtendListView beforeList;
    protected ExtendListView afterList;

    /**
     * Id of the chosen category as a string, passed to the question chapter-select screen from the
     * action_item click.
     */
    protected String categoryId;


    /**
     * Last flag confirmed in the praxis setting dialog; it is passed back into bindPraxis so the
     * dialog reopens with the previous choice.
     */
    protected boolean vcFlag;
    
    /**
     * Dialogs are created lazily and reused; onDestroyView hides them and drops the references so
     * they are rebuilt against the current activity.
     */
    protected OptionsDialog deleteMenu;
    protected RecyclerView messageList;
    protected View footerSpace;
    protected MessageAdapter messageAdapter;
    /**
     * In-class design children shown by messageAdapter; stays null until the first item is added,
     * so every writer creates it on demand.
     */
    protected List<Message> messages;
    /**
     * Local image paths still waiting for upload. The head entry is always the one being uploaded,
     * and an entry is removed only when its upload reply succeeds.
     */
    protected ArrayList<String> pendingImagePaths;

    /**
     * Maps each uploaded local path to the server file id, used by onAllImagesUploaded to rewrite
     * photo media.
     */
    protected HashMap<String, String> uploadedImageUrls;

    protected FileManager requestManager;
    /**
     * Before-class and after-class card lists; the multi-select result cases may replace them with
     * a de-duplicated copy, so adapters must be given the list again rather than just notified.
     */
    protected List<Message2> beforeClassItems;
    protected List<Message2> afterClassItems;

    protected OptionsDialog beforeClassMenu;
    protected OptionsDialog classDesignMenu;
    protected OptionsDialog afterClassMenu;
    protected OptionsDialog copyMenu;
    /**
     * Text held between opening the copy menu and picking its copy item.
     */
    protected String copiedText;

    /**
     * Catalog relations loaded once in onCreate; each entry becomes a menu item whose id is its
     * type2 parsed as an int.
     */
    protected List<GroupRelationInfo> relationInfos;

    /**
     * Caches shared by both card adapters, which receive these list references when created; they
     * must exist before getBeforeClassAdapter or getAfterClassAdapter first runs.
     */
    protected ArrayList<String> idCache;
    protected ArrayList<View> itemCache;
    protected ArrayList<View> viewCache;

    protected View beforeClassView;
    protected View afterClassView;
    protected View evaluateView;
    protected View imageSettingView;
    protected View challengerModeSetting;
    protected CheckBox challengerModeCheck;

    protected ImageView backgroundImage;
    /**
     * Chosen evaluation template; null means evaluation is off and no template id is sent.
     */
    protected TemplatePage.Template evaluationResult;
    protected TextView evaluationValue;

    /**
     * Local path of the chosen background image; backgroundImageUrl holds its server file id once
     * the upload reply with id 770 arrives.
     */
    protected String backgroundImagePath;
    protected String backgroundImageUrl;

    /**
     * 收起的ID
     */
    protected String collapsedItemId;

    /**
     * 收起ITEM的高度
     */
    protected int collapsedItemHeight;

    /**
     * 展开的ID
     */
    protected String expandedId;

    /**
     * 展开的位置
     */
    protected int expandedPosition;

    /**
     * 展开的Top
     */
    protected int expandedTop;



    /**
     * Card adapters are created lazily by their getters; code that may run before
     * onActivityCreated should use the getters instead of these fields.
     */
    protected ResourceCardAdapter beforeClassAdapter;
    protected ResourceCardAdapter afterClassAdapter;
    protected CustomDialog exitDialog;
    protected CustomDialog alertDialog;
    /**
     * Created lazily in playAudio with this fragment as callback, and destroyed in onDestroyView.
     */
    protected AudioBubbleView.AudioPlayCtrl audioPlayer;
    /**
     * Serialized category passed in arguments; parsed in onActivityCreated to preselect the
     * chapter for groupType "23".
     */
    protected String chapterInfoText;
    /**
     * Chapter the message is filed under; submitMessage refuses to publish for groupType "23"
     * while this is null.
     */
    protected CategoryResp.Category category;
    protected final int chapterRequestCode = 103;

    /**
     * 当前播放的音频Id
     */
    protected String currentAudioId;

    /**
     * 当前播放的音频Url
     */
    protected String currentAudioUrl;

    /**
     * Remote URI of the current clip; together with currentAudioId and currentAudioUrl it
     * identifies which bubble is active.
     */
    protected String currentAudioPath;
    protected View playingView;

    /**
     * Mirrors the needDown argument of the last playAudio call; updateAudioBubble shows the bubble
     * paused when it is true and started when false.
     */
    protected boolean audioPlaying;


    /**
     * Grid action handler attached to messageAdapter; the clicked view carries its Message as tag
     * and a single PraxisSettingDialog is created lazily and reused for every click.
     */
    protected View.OnClickListener messageActionListener = new View.OnClickListener() {
        protected PraxisSettingDialog settingDialog;

        @Override
        public void onClick(View v) {
            Message msg = (Message)v.getTag();
            if (msg != null) {
                if (settingDialog == null) {
                    settingDialog = new PraxisSettingDialog(getActivity());
                    // Resets the dialog's sync flag whenever it closes, whether or not the user
                    // confirmed.
                    settingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            settingDialog.resetSyncFlag();
                        }
                    });
                    settingDialog.setListener(new PraxisSettingDialog.SettingConfirmListener() {
                        @Override
                        public void onConfirm(final Message msg, final Question praxis, final boolean flag) {
                            // Applies the confirmed settings to every other question in the grid.
                            // With flag true each other message of type "1047" gets the confirmed
                            // points and countdown, for example points 5 copied to all of them;
                            // with flag false both values are cleared to null.
                            PublishVcLibMessageFragment.this.vcFlag = flag;
                            Observable.fromIterable(messages).compose(RxSchedulers.<Message>ioToMainTransformer())
                                    .filter(new Predicate<Message>() {
                                        @Override
                                        public boolean test(Message message) {
                                            // Compares by reference so the message the dialog was
                                            // opened for is skipped, while every other "1047"
                                            // message is rewritten.
                                            return msg != message && "1047".equals(message.getType());
                                        }
                                    }).map(new Function() {

                                @Override
                                public Object apply(Object item) {
                                    Message message = (Message) item;
                                    String msgJson = message.getExtensionType();
                                    // A message without stored question JSON, or with JSON lacking
                                    // an id, shows an error toast and is passed on unchanged.
                                    if (StringUtils.isEmpty(msgJson)) {
                                        ToastUtils.showShortRes(getContext(), R.string.praxis_info_error);
                                    } else {
                                        Question question = Question.parse(msgJson);
                                        if (question == null || question.getId() == null) {
                                            ToastUtils.showShortRes(getContext(), R.string.praxis_info_error);
                                        } else {
                                            question.points = flag ? praxis.points : null;
                                            question.countdownTime = flag ? praxis.countdownTime : null;
                                            // Writes the edited question back as JSON, which is
                                            // the form the grid and submitMessage carry it in.
                                            message.setExtensionType(question.toJson41());
                                        }
                                    }
                                    return message;
                                }
                            }).subscribe(new Consumer() {
                                @Override
                                public void accept(Object item) {

                                }
                            });
                        }
                    });
                }
                // Runs on every click, binding the tapped message and the last confirmed flag
                // before the dialog shows.
                settingDialog.bindPraxis(msg, vcFlag);
            }
        }
    };

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_vc_lib_message, container, false);
    }

    /**
     * Called only from onActivityResult after it has checked RESULT_OK and non-null data, so each
     * branch reads extras without a data null check. The request code decides which list is
     * updated.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Image picker result from pickImages. Each existing file becomes a "1100" child with
            // one "photo" media whose extension field holds the local path, which
            // onAllImagesUploaded later uses as the lookup key.
            case 101:
                String[] paths = data.getStringArrayExtra("selected_paths");
                if (paths != null && paths.length >= 0) {
                    for (String imagePath : paths) {
                        File imageFile = new File(imagePath);
                        if (imageFile.exists()) {
                            Message msg = new Message();
                            msg.setType("1100");
                            msg.setMsgType("2");
                            msg.setStatus("1");
                            List<Media> medias = new ArrayList<Media>();
                            Media media = new Media();
                            media.setType("photo");
                            media.setFileName(imageFile.getName());
                            media.setExtension(imagePath);
                            medias.add(media);
                            msg.setMedias(medias);
                            if (messages == null) {
                                messages = new ArrayList<Message>();
                            }
                            messages.add(msg);

                            if (pendingImagePaths == null) {
                                pendingImagePaths = new ArrayList<String>();
                            }
                            // A path picked twice adds two grid messages but only one queue entry;
                            // both messages are rewritten from the same uploaded id.
                            if (!pendingImagePaths.contains(imagePath)) {
                                pendingImagePaths.add(imagePath);
                            }
                        }
                    }
                    // Updates the footer spacer before the adapter so the layout reflects the new
                    // non-empty grid.
                    updateEmptyViewVisibility();
                    messageAdapter.setMessages(messages);
                    messageAdapter.notifyDataSetChanged();
                }
                break;
            // Web address from openUrlInput; the address is stored as the media file id with type
            // "url", so nothing is queued for upload.
            case 102:

                String url = data.getStringExtra("text");
                if (!StringUtils.isEmpty(url)) {
                    Message msg = new Message();
                    msg.setType("1100");
                    msg.setMsgType("2");
                    msg.setStatus("1");
                    List<Media> medias = new ArrayList<Media>();
                    Media media = new Media();
                    media.setType("url");
                    media.setFileId(url);
                    medias.add(media);
                    msg.setMedias(medias);
                    if (messages == null) {
                        messages = new ArrayList<Message>();
                    }
                    messages.add(msg);

                    updateEmptyViewVisibility();
                    messageAdapter.setMessages(messages);
                    messageAdapter.notifyDataSetChanged();
                }
                break;
            // Chapter picker result: a category JSON that becomes the chapter shown on the row and
            // sent with the message.
            case chapterRequestCode:
                String info = data.getStringExtra("text");
                if(!StringUtils.isEmpty(info)) {
                    CategoryResp.Category category = cn.soldalix.groups.logic.transport.data.CategoryResp.Category.fromJson(info);
                    if (category != null) {
                        this.category = category;

                        if(!StringUtils.isEmpty(String.valueOf(this.category.getId()))) {
                            this.categoryId = String.valueOf(this.category.getId());
                        }
                        chapterItemValue.setText(StringUtils.nullToEmpty(this.category.getName()));
                    }
                }
                break;
            // Evaluation template picker. An empty result turns evaluation off and shows the "not
            // open" label; otherwise the parsed template is kept and its title is shown.
            case 104:
                String data2;
                data2 = data.getStringExtra("text");
                if (StringUtils.isEmpty(data2)) {
                    evaluationResult = null;
                    data2 = getString(R.string.vc_not_open_evaluation);
                } else {
                    evaluationResult = TemplatePage.Template.parse(data2);
                    data2 = evaluationResult.getTitle();
                }
                evaluationValue.setText(data2);
                break;
            // Background picker limited to one image; the first path is displayed at once and its
            // upload starts immediately with request id 770.
            case 105:
                String[] bgs = data.getStringArrayExtra("selected_paths");
                if (bgs != null && bgs.length >= 0) {
                    if (bgs != null && bgs.length > 0) {
                        String str = bgs[0];
                        ImageDisplayUtils.displayCover(backgroundImage, str, null);
                        backgroundImagePath = str;
                        submitBackgroundImage();
                    }
                }
                break;
            // Multi-select results from the before-class menu's resource pickers. The chosen cards
            // are appended and then de-duplicated with a LinkedHashSet, which keeps first
            // occurrences in order and relies on Message2 equals and hashCode: existing [A, B]
            // plus picked [B, C] gives [A, B, C].
            case 45058:
            case 45064:
            case 45067:
            case 45070:
            case 45073:
            case 45076:
            case 45079:
                String beforeInfo = data.getStringExtra("text");
                if (!StringUtils.isEmpty(beforeInfo)) {
                    // This local list shadows the field named messages; inside these cases the
                    // grid list must be written as this.messages.
                    List<Message2> messages = new Gson().fromJson(beforeInfo, new TypeToken<List<Message2>>() {}.getType());
                    if (messages != null && !messages.isEmpty()) {
                        if (beforeClassItems == null) {
                            beforeClassItems = new ArrayList<Message2>();
                            beforeClassItems.addAll(messages);
                        } else {
                            beforeClassItems.addAll(messages);
                        }
                        if (beforeClassItems != null) {
                            if (!beforeClassItems.isEmpty()) {
                                LinkedHashSet<Message2> linkedHashSet = new LinkedHashSet<Message2>(beforeClassItems);
                                List<Message2> uniqueBeforeList = new ArrayList<Message2>(linkedHashSet);
                                if (uniqueBeforeList != null) {
                                    if (!uniqueBeforeList.isEmpty()) {
                                        beforeClassItems = uniqueBeforeList;
                                    }
                                }
                            }
                        }
                        // The list may have been replaced by the de-duplicated copy, so the
                        // adapter is handed it again.
                        refreshBeforeClassList();
                    }
                }
                break;
            // Class-design resource picks. Each picked card is flattened into grid children: every
            // image, audio and non-PPT attachment becomes its own "1100" message with a single
            // media. PPT and PPTX attachments are collected instead and sent to loadVcPictureList,
            // whose reply (7430) is turned into photo messages.
            case 45059:
            case 45065:
            case 45068:
            case 45071:
            case 45074:
                String attachment = data.getStringExtra("text");
                if (!StringUtils.isEmpty(attachment)) {
                    List<Message2> messages = new Gson().fromJson(attachment, new TypeToken<List<Message2>>() {}.getType());
                    if (messages != null && !messages.isEmpty()) {
                        Iterator<Message2> iterator = messages.iterator();
                        // The loop ends when the iterator runs out (then the grid is refreshed),
                        // when it meets a null entry, or right after a PPT request is sent, in
                        // which case the refresh happens in the 7430 reply.
                        while (true) {
                            if (!iterator.hasNext()) {
                                updateEmptyViewVisibility();
                                messageAdapter.setMessages(this.messages);
                                messageAdapter.notifyDataSetChanged();
                                break;
                            }
                            Message2 msg = iterator.next();
                            if (msg == null) {
                                break;
                            }
                            // Collects PPT remote URIs as a comma list, one buffer per picked
                            // card.
                            StringBuilder sb = new StringBuilder();
                            ArrayList<AttachmentRecord> attachments = msg.getImages();
                            if (attachments != null && !attachments.isEmpty()) {
                                for (AttachmentRecord record : attachments) {
                                    List<Media> medias = new ArrayList<Media>();
                                    Media media = new Media();
                                    media.setExtension(record.getEx());
                                    media.setFileId(record.getRUri());
                                    media.setType(record.getType());
                                    media.setFileName(record.getName());
                                    media.setRemark(record.getRm());
                                    media.setDuration(record.getDr());
                                    media.setExtension(record.getEx());
                                    media.setStatus("1");
                                    media.setSize(record.getSize());
                                    medias.add(media);
                                    Message m = new Message();
                                    m.setStatus("1");
                                    m.setType("1100");
                                    m.setMsgType("2");
                                    m.setMedias(medias);
                                    if (this.messages == null) {
                                        this.messages = new ArrayList<Message>();
                                    }
                                    this.messages.add(m);
                                }
                            }

                            ArrayList<AttachmentRecord> audios = msg.getAudios();
                            if (audios != null && !audios.isEmpty()) {
                                for (AttachmentRecord record : audios) {
                                    List<Media> medias = new ArrayList<Media>();
                                    Media media = new Media();
                                    media.setFileId(record.getRUri());
                                    media.setType(record.getType());
                                    media.setFileName(record.getName());
                                    media.setRemark(record.getRm());
                                    media.setDuration(record.getDr());
                                    media.setExtension(record.getEx());
                                    media.setStatus("1");
                                    media.setSize(record.getSize());
                                    medias.add(media);
                                    Message m = new Message();
                                    m.setStatus("1");
                                    m.setType("1100");
                                    m.setMsgType("2");
                                    m.setMedias(medias);
                                    if (this.messages == null) {
                                        this.messages = new ArrayList<Message>();
                                    }
                                    this.messages.add(m);

                                }
                            }

                            ArrayList<AttachmentRecord> fAttachments = msg.getAttachments();
                            if (fAttachments != null && !fAttachments.isEmpty()) {
                                for (AttachmentRecord record : fAttachments) {
                                    String ext = record.getEx();
                                    // PPT slides are not added as attachments; their URIs go to
                                    // the picture-list request below.
                                    if ("ppt".equals(ext) || "pptx".equals(ext)) {
                                        sb.append(record.getRUri()).append(",");
                                        continue;
                                    }
                                    List<Media> medias = new ArrayList<Media>();
                                    Media media = new Media();
                                    media.setFileId(record.getRUri());
                                    media.setType(record.getType());
                                    media.setFileName(record.getName());
                                    media.setRemark(record.getRm());
                                    media.setDuration(record.getDr());
                                    media.setExtension(record.getEx());
                                    media.setStatus("1");
                                    media.setSize(record.getSize());
                                    medias.add(media);
                                    Message m = new Message();
                                    m.setStatus("1");
                                    m.setType("1100");
                                    m.setMsgType("2");
                                    m.setMedias(medias);
                                    if (this.messages == null) {
                                        this.messages = new ArrayList<Message>();
                                    }
                                    this.messages.add(m);
                                }
                                // Drops the trailing comma, so "u1,u2," becomes "u1,u2" before it
                                // is sent.
                                if (sb.length() > 0) {
                                    sb.deleteCharAt(sb.length() - 1);
                                    // initHandler is called before each request in this fragment
                                    // that uses a WeakRefResponseListener.
                                    initHandler();
                                    showProgress(getString(R.string.loading_data), true);
                                    VcManager vc = new VcManager(getActivity().getApplicationContext());
                                    vc.loadVcPictureList(getUserId2(), sb.toString(), new WeakRefResponseListener(this));
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            // Practice picked for the in-class design. Each question becomes its own "1047" child
            // carrying the question JSON, which is the JSON messageActionListener later rewrites.
            case 45062:
                String praxisInfo = data.getStringExtra("text");
                if (!StringUtils.isEmpty(praxisInfo)) {
                    Praxis practice = Praxis.fromJson16(praxisInfo);
                    if (practice != null) {
                        List<Question> questions = practice.getQuestions();
                        if (questions != null && !questions.isEmpty()) {
                            if (messages == null) {
                                messages = new ArrayList<Message>();
                            }

                            for (Question question : questions) {
                                Message msg = new Message();
                                msg.setStatus("1");
                                msg.setType("1047");
                                msg.setExtensionType(question.toJson41());
                                msg.setMsgType("2");
                                messages.add(msg);
                            }

                            updateEmptyViewVisibility();
                            messageAdapter.setMessages(messages);
                            messageAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Single after-class practice pick; appended without de-duplication.
            case 45063:
                String afterInfo = data.getStringExtra("text");
                if (!StringUtils.isEmpty(afterInfo)) {
                    Message2 message2 = Message2.parse(afterInfo);
                    if (message2 != null) {
                        if (afterClassItems == null) {
                            afterClassItems = new ArrayList<Message2>();
                        }
                        afterClassItems.add(message2);
                        refreshAfterClassList();
                    }
                }
                break;
            // Multi-select results from the after-class menu's resource pickers, appended and
            // de-duplicated the same way as the before-class case.
            case 45060:
            case 45066:
            case 45069:
            case 45072:
            case 45075:
            case 45078:
            case 45081:
                String homeworkInfo = data.getStringExtra("text");
                if (!StringUtils.isEmpty(homeworkInfo)) {
                    List<Message2> messages = new Gson().fromJson(homeworkInfo, new TypeToken<List<Message2>>() {}.getType());
                    if (messages != null && !messages.isEmpty()) {
                        if (afterClassItems == null) {
                            afterClassItems = new ArrayList<Message2>();
                            afterClassItems.addAll(messages);
                        } else {
                            afterClassItems.addAll(messages);
                        }

                        if (afterClassItems != null) {
                            if (!afterClassItems.isEmpty()) {
                                LinkedHashSet<Message2> linkedHashSet = new LinkedHashSet<Message2>(afterClassItems);
                                List<Message2> uniqueList = new ArrayList<Message2>(linkedHashSet);
                                if (uniqueList != null) {
                                    if (!uniqueList.isEmpty()) {
                                        afterClassItems = uniqueList;
                                    }
                                }
                            }
                        }
                        refreshAfterClassList();
                    }
                }
                break;
            // Single before-class practice pick; appended without de-duplication.
            case 45061:
                String vcInfo = data.getStringExtra("text");
                if (!StringUtils.isEmpty(vcInfo)) {
                    Message2 message2 = Message2.parse(vcInfo);
                    if (message2 != null) {
                        if (beforeClassItems == null) {
                            beforeClassItems = new ArrayList<Message2>();
                        }

                        beforeClassItems.add(message2);
                        refreshBeforeClassList();
                    }
                }
                break;
            // Codes not listed above go to the base class handling.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Opens the practice picker filtered to type "1047"; groupType "23" uses the PublishMessage
     * intent, other groups the NormalActivity one. The code parameter decides which result case
     * receives the pick.
     */
    protected void startVcResourceActivity(int code, String type) {
        Intent intent;
        if ("23".equals(groupType)) {
            intent = PublishMessage.buildIntentWithType(getActivity(), "", groupNumber, "", groupType, "1047");
        } else {
            intent = (NormalActivity.buildMessageSelectIntent(getActivity(), groupId, groupNumber, groupName, groupType, "1047"));
        }
        intent.putExtra("is_selected", true);
        intent.putExtra("vc_type", type); // 1-课前，2-课中，3-课后
        intent.putExtra("group_name", this.groupName);
        intent.putExtra("from_vc", true);
        startActivityForResult(intent, code);
    }

    /**
     * Opens a resource picker. vcType tells the picker the section and type filters the resource
     * kind; the result returns to handleActivityResult under the given code, for example 45058 for
     * before-class type "1072".
     */
    protected void startResourceActivity(int code, String vcType, String type) {
        Intent intent;
        if ("23".equals(groupType)) {
            intent = ResourceMainTab.createIntentWithGroup(getActivity(),
                    sourceType, type, groupType, groupType, groupNumber, groupName);
            ResourceMainTab.putGroupNumber(intent, groupNumber);
            intent.putExtra("group_name", this.groupName);
        } else {
            intent = NormalActivity.buildMessageSelectIntent(getActivity(), groupId, groupNumber, groupName, groupType, type);
        }
        ResourceMainTab.putSelected(intent, true);
        ResourceMainTab.putVcType(intent, vcType);
        startActivityForResult(intent, code);
    }

    /**
     * The tip and add buttons are tagged with R.id.before_class so the shared onClick can tell
     * which section was tapped.
     */
    protected void initBeforeClassView(View view) {
        this.beforeClassView = view.findViewById(R.id.before_class);
        UIAction.setBackgroundKeepPadding(this.beforeClassView, R.drawable.bg_pref_item_divider_none);
        ((TextView) this.beforeClassView.findViewById(R.id.title)).setText(R.string.before_class_resource);
        View tip = beforeClassView.findViewById(R.id.tip);
        tip.setTag(R.id.tag_id, R.id.before_class);
        tip.setOnClickListener(this);
        View v = this.beforeClassView.findViewById(R.id.add_content);
        v.setTag(R.id.tag_id, R.id.before_class);
        v.setOnClickListener(this);
        this.beforeList = (ExtendListView) view.findViewById(R.id.before_list);
        this.beforeList.setInScrollContainer(true);
    }

    /**
     * Toggles or starts playback for one audio record. Tapping the clip that is current (matched
     * by id, local URI or remote URI) stops it. Otherwise it tries, in order, the local file, then
     * a file the player has already downloaded for this tag, then the remote URI with downloading
     * requested. A record with neither local nor remote URI only stops playback.
     */
    protected synchronized void handleAudioPlay(View bubble, View ov, AttachmentRecord record, String tag, String path) {

        String id = record.getAId();
        String url = record.getLUri();
        String filePath = record.getRUri();

        if ((id != null && StringUtils.nullSafeEquals(id, currentAudioId)) || (url != null && StringUtils.nullSafeEquals(url, currentAudioUrl)) || (filePath != null && StringUtils.nullSafeEquals(filePath, currentAudioPath))) {
            stopAudio();
            return;
        }

        if (StringUtils.isEmpty(url) && StringUtils.isEmpty(filePath)) {
            stopAudio();
            return;
        }

        // The display name is the tag unless a path is given; onAudioClick always passes null, so
        // the tag is used there.
        String name = tag;
        if (path != null) {
            name = path;
        }

        boolean playSuccess = false;
        if (!StringUtils.isEmpty(url)) {
            final File file = new File(url);
            // A local file must exist and be non-empty, so a zero-length leftover falls through to
            // the downloaded or remote copy.
            if (file.exists() && file.length() > 0) {
                playAudio(url, null, name, id, false, ov);
                playSuccess = true;
            }
        }
        if (playSuccess) {
            return;
        }

        if (!StringUtils.isEmpty(filePath)) {
            String suggestPath = null;
            if (audioPlayer != null) {
                // The player looks up downloaded files by the same tag that is used as the clip
                // name.
                suggestPath = audioPlayer.getDownloadedPath(tag);
            }
            if (!StringUtils.isEmpty(suggestPath)) {
                final File file = new File(suggestPath);
                if (file.exists() && file.length() > 0) {
                    playAudio(suggestPath, null, name, id, false, ov);
                    playSuccess = true;
                }
            }
            if (playSuccess) {
                return ;
            }
            // Remote fallback: needDown true makes playAudio show the bubble paused.
            playAudio(null, filePath, name, id, true, ov);
        } else {
            stopAudio();
        }
    }

    /**
     * Restores a bubble's state when an adapter binds it, because list views are recycled. A
     * bubble whose record matches the current clip shows paused when audioPlaying is true and
     * started otherwise; every other bubble, or one bound to null data, is reset.
     */
    protected void updateAudioBubble(View ov, Object data) {
        if (ov != null) {
            AudioBubbleView audioBubbleView = (AudioBubbleView) ov;
            AttachmentRecord record = (AttachmentRecord) data;
            if (record != null && ((currentAudioId != null && StringUtils.nullSafeEquals(record.getAId(), currentAudioId)) ||
                    (currentAudioUrl != null && StringUtils.nullSafeEquals(record.getLUri(), currentAudioUrl)) || (currentAudioPath != null && StringUtils.nullSafeEquals(record.getRUri(), currentAudioPath)))) {
                if (audioPlaying) {
                    audioBubbleView.pause();
                } else {
                    audioBubbleView.start();
                }
            } else {
                audioBubbleView.reset();
                return;
            }
        }
    }

    /**
     * Records the card before checking whether the menu is already open, so a second tap still
     * updates selectedItem. Items are rebuilt on each show: id 1 is delete and id 5 cancel.
     */
    protected void showMoreMenu(Message2 item) {
        if (item == null) {
            return;
        }
        this.selectedItem = item;
        if (deleteMenu != null && deleteMenu.isShowing()) {
            return;
        }
        if (deleteMenu == null) {
            deleteMenu = new OptionsDialog(getActivity());
            deleteMenu.setItemListener(this);
        } else {
            deleteMenu.recycleItems();
        }
        deleteMenu.addResItem(1, R.string.delete);
        deleteMenu.addResItem(5, R.string.cancel);
        deleteMenu.show();
    }


    /**
     * Ignores replies that arrive after the fragment is detached, since each branch touches views
     * or the activity.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            // On code 1 a refresh broadcast is sent and the same intent is passed to
            // setResultAndFinish; any other outcome shows the response error.
            case 1026:
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.REFRESH_RESOURCE_LIST");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    setResultAndFinish(intent);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            // One queued image finished uploading. Its path is removed from the queue, its file id
            // is stored under that path, and the next image is started. On failure the chain stops
            // with the queue intact, so submitting again restarts from the same image while ids
            // already stored are kept.
            case 768:
                FileResp fileResp = (FileResp) response.getData();
                if (fileResp == null || fileResp.getCode() != 1) {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                FileResp.FileInfo fileInfo = fileResp.getFile();
                if (fileInfo == null || StringUtils.isEmpty(fileInfo.getId())) {
                    showLongToastRes(R.string.action_failed);
                    dismissProgress();
                    break;
                }


                String fileId = fileInfo.getId();
                // The request's upload params give back the local path that was sent, which is the
                // key for both the queue and the id map.
                FileManager.UploadParams uploadParams = (FileManager.UploadParams) request
                        .getData();
                String filePath = uploadParams.getFilePath();

                // 移除此文件的记录
                if (pendingImagePaths.contains(filePath)) {
                    pendingImagePaths.remove(filePath);
                }

                if (uploadedImageUrls == null) {
                    uploadedImageUrls = new HashMap<String, String>();
                }
                uploadedImageUrls.put(filePath, fileId);

                uploadNextImage();
                break;

            // Background image upload reply; the file id becomes backgroundImageUrl, which
            // submitMessage sends in the message body.
            case 770:
                fileResp = (FileResp) response.getData();
                if (fileResp == null || fileResp.getCode() != 1) {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                fileInfo = fileResp.getFile();
                if (fileInfo == null || StringUtils.isEmpty(fileInfo.getId())) {
                    showLongToastRes(R.string.action_failed);
                    dismissProgress();
                    break;
                }
                fileId = fileInfo.getId();
                uploadParams = (FileManager.UploadParams) request.getData();
                filePath = uploadParams.getFilePath();
                backgroundImageUrl = fileId;
                dismissProgress();
                break;

            // PPT picture list reply. Each file's mark holds a JSON list of file details; marks
            // that are empty, fail to parse or parse to an empty list are skipped, and the rest
            // become photo messages through appendImageMessages.
            case 7430:
                dismissProgress();
                FileListResp fileListResp = (FileListResp) response.getData();
                if (fileListResp != null && fileListResp.getCode() == 1) {
                    List<FileListResp.MarkedFile> markedList = fileListResp.getFiles();
                    if (markedList != null) {
                        Type type = new TypeToken<ArrayList<FileListResp.FileDetail>>() {
                        }.getType();

                        Iterator<FileListResp.MarkedFile> iterator = markedList.iterator();
                        FileListResp.MarkedFile markedFile;
                        while (iterator.hasNext()) {
                            markedFile = iterator.next();
                            String mark = markedFile.getMark();
                            if (StringUtils.isEmpty(mark)) {
                                continue;
                            }
                            List<FileListResp.FileDetail> flist;
                            try {
                                flist = (List<FileListResp.FileDetail>) GsonUtil.getGson().fromJson(mark, type);
                            } catch (Exception e) {
                                FileLogger.logError("PublishVcLibMessageV1Fragment", "mark fromJson error", e);
                                continue;
                            }

                            if (flist == null || flist.isEmpty()) {
                                continue;
                            }
                            appendImageMessages(flist);
                        }

                        messageAdapter.setMessages(messages);
                        messageAdapter.notifyDataSetChanged();
                    }
                }
                break;

            // The metadata order matches the key order sent in loadCachedAndServerSettings: index 0 is the
            // challenger mode, index 1 the question background. Reordering the keys there breaks
            // this mapping.
            case 7433:
                dismissProgress();
                CategoryResp categoryResp = (CategoryResp) response.getData();
                if (categoryResp != null && categoryResp.getCode() == 1) {
                    List<MetaData> metas = categoryResp.getMetaDatas();
                    if (Utility.isNotEmpty((Collection<?>) metas)) {
                        // A server value can only show a row; a row already shown from the cached
                        // value in loadCachedAndServerSettings is never hidden here.
                        MetaData challenge = metas.get(0);
                        if (String.valueOf(Constants.EnableFlag.ENABLED).equals(challenge.getObj())) {
                            challengerModeSetting.setVisibility(View.VISIBLE);
                        }
                        MetaData image = metas.get(1);
                        if (String.valueOf(Constants.EnableFlag.ENABLED).equals(image.getObj())) {
                            imageSettingView.setVisibility(View.VISIBLE);
                        }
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
     * Opens a tapped attachment by type: "url" opens a web page, "video" opens the player,
     * document files open the server file viewer, and anything else goes to AttachmentOpener.
     */
    @Override
    public void onAttachmentClick(AttachmentsView parent, View ov, Object tag, final Object data) {

        if (data == null) {
            return;
        }
        AttachmentRecord record = (AttachmentRecord) data;
        String fileType = record.getType();
        if ("url".equals(fileType)) {
            String url = record.getRUri();
            if (!StringUtils.isEmpty(url)) {
                startActivity(ViewWebPage.createIntent(getActivity(), StringUtils.nullToEmpty(record.getName()), url));
            }
        } else if ("video".equals(fileType)) {

            int dStatus = record.getLs();
            String url = record.getLUri();
            // The local copy is used only when its status is 100 and the file still exists;
            // otherwise the remote URI is resolved to a full URL.
            if (100 != dStatus || StringUtils.isEmpty(url) || !new File(url).exists()) {
                url = ServerUrls.resolveFileUrl(record.getRUri());
            }
            Intent it = VideoPlayer.createIntent(getActivity(), ProviderUris.Attachment.uri, null, url, record.getName(), record.getAId(), true);
            startActivity(it);
        } else {
            String url = record.getRUri();
            String fileName = record.getName();
            if (Utility.isDocumentFile(fileName)) {
                Intent it = ViewWebPage.createIntent(getActivity(), fileName, ServerUrls.formatUrl("/commons/file/view/%1$s", url));
                ViewWebPage.putAttachmentId(it, record.getAId());
                ViewWebPage.putAttachmentUri(it, ProviderUris.Attachment.uri);
                startActivity(it);
            } else {
                if (!StringUtils.isEmpty(url)) {
                    url = ServerUrls.resolveFileUrl(url);
                }

                // The size is optional: "2048" gives 2048, while an empty or unparsable value such
                // as "abc" leaves 0.
                String ts = record.getSize();
                long size = 0;
                if (!StringUtils.isEmpty(ts)) {
                    try {
                        size = Long.parseLong(ts);
                    } catch (Exception e) {
                    }
                }
                AttachmentOpener.openFileForResult(this, ProviderUris.Attachment.uri, null, url, null, record.getName(), size, true, 0);
            }
        }

    }

    /**
     * Clears playback state and rebinds both card lists so updateAudioBubble resets every bubble.
     */
    @Override
    public void onPlayCompleted(AudioPlayCtrl player, String bundle) {
        stopAudio();
        if (beforeClassAdapter != null) {
            beforeClassAdapter.notifyDataSetChanged();
        }
        if (afterClassAdapter != null) {
            afterClassAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reacts only when the event concerns the current clip id; events for other clips are ignored.
     */
    @Override
    public void onSendSuccess(AudioPlayCtrl player, String path, String bundle) {
        if (path.equals(currentAudioId)) {
            stopAudio();
            if (beforeClassAdapter != null) {
                beforeClassAdapter.notifyDataSetChanged();
            }
            if (afterClassAdapter != null) {
                afterClassAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * For the current clip, playback restarts from the bundle value as a local file with no bubble
     * view, and the lists are rebound so the matching bubble picks up its new state.
     */
    @Override
    public void onSendSuccessWithText(AudioPlayCtrl player, String path, String text, String bundle) {

        if (path.equals(currentAudioId)) {
            playAudio(bundle, null, text, path, false, null);
            if (beforeClassAdapter != null) {
                beforeClassAdapter.notifyDataSetChanged();
            }
            if (afterClassAdapter != null) {
                afterClassAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPlayError(AudioPlayCtrl player, String bundle) {
        stopAudio();
        if (beforeClassAdapter != null) {
            beforeClassAdapter.notifyDataSetChanged();
        }
        if (afterClassAdapter != null) {
            afterClassAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the before-class list anchored while a card's text changes size. When expanding is
     * true the card's id and measured height are recorded. When false, the card's id and top are
     * recorded; if it is the card whose height was recorded and its top is above the list, the
     * list is scrolled by the height change. Example: recorded 300, now 120, top -50 gives
     * setSelectionFromTop(first, -230). Only beforeList is adjusted.
     */
    @Override
    public void onExpandToggling(ExpandTextLayout layout, ExpandTextView view, View controlView, boolean expanding) {

        if (!expanding) {
            View parent = (View) layout.getTag();
            if (parent != null) {
                Message2 informListItem = (Message2) parent.getTag(R.id.tag_obj);
                if (informListItem != null) {
                    expandedId = informListItem.getMsgId();
                    expandedTop = parent.getTop();

                    ListView listView = beforeList;
                    if (!StringUtils.nullSafeEquals(expandedId, collapsedItemId) || collapsedItemHeight <= 0 || expandedTop >= 0) {
                        // 不是同一项, 记录其位置
                        expandedPosition = listView.getPositionForView(parent);
                        return;
                    }

                    int topDiff = view.getMeasuredHeight() - collapsedItemHeight;
                    listView.setSelectionFromTop(listView.getFirstVisiblePosition(), expandedTop + topDiff);
                    // Zeroing the top makes onExpandToggled skip its jump, because the scroll was
                    // already corrected here.
                    expandedTop = 0;
                }
            }
        } else {
            View parent = (View) layout.getTag();
            if (parent != null) {
                Message2 informListItem = (Message2) parent.getTag(R.id.tag_obj);
                if (informListItem != null) {
                    collapsedItemId = informListItem.getMsgId();
                    collapsedItemHeight = view.getMeasuredHeight();
                }
            }
        }
    }

    /**
     * After the toggle completes, a card whose top was above the list is brought back with
     * setSelection at the position stored in onExpandToggling.
     */
    @Override
    public void onExpandToggled(ExpandTextLayout layout, ExpandTextView view, View controlView, boolean expanding) {
        if (!expanding) {
            if (expandedTop < 0 && expandedId != null) {
                beforeList.setSelection(expandedPosition);
            }
        }
    }

    @Override
    public void onCopyRequested(ExpandTextLayout layout, ExpandTextView view, String text) {
        showCopyMenu(layout, text);
    }

    /**
     * Only one copy menu shows at a time; the keyboard is hidden first and the text is held in
     * copiedText until the copy item (id 1) is picked.
     */
    protected void showCopyMenu(ExpandTextLayout layout, String text) {
        if (copyMenu != null && copyMenu.isShowing()) {
            return;
        }
        if (layout != null) {
            KeyboardUtils.hideSoftInput(layout);
        }
        this.copiedText = text;
        if (copyMenu == null) {
            copyMenu = new OptionsDialog(getActivity());
            copyMenu.setItemListener(this);
        } else {
            copyMenu.recycleItems();
        }
        copyMenu.addResItem(1, R.string.copy);
        copyMenu.show();
    }

    /**
     * The tapped image group carries its Message2 as tag. For type "1033" the location view is
     * tried first and, when it handles the tap, no images open; otherwise every image's remote URI
     * is opened starting at the first.
     */
    @Override
    public void onImageClick(ImagesView parent, View ov) {
        Message2 m = (Message2) parent.getTag();
        if (m == null) {
            return;
        }
        if ("1033".equals(m.getType())) {
            if (MessageCardEventUtil.showLocations(this, getActivity(), m)) {
                return;
            }
        }
        ArrayList<ViewImage> infos = new ArrayList<ViewImage>();
        ArrayList<AttachmentRecord> images = m.getImages();
        for (AttachmentRecord record : images) {
            ViewImage image = new ViewImage();
            image.setRemoteUri(record.getRUri());
            infos.add(image);
        }

        Intent intent = ViewImages.createImageListIntent(getActivity(), infos, 0);
        ViewImages.putSaveEnabled(intent, true);
        startActivity(intent);
    }

    /**
     * For type "1033" grid position 0 is the location entry, so other positions shift down by one:
     * position 3 opens image index 2. If the location view does not handle position 0, the viewer
     * opens at index 0.
     */
    @Override
    public void onImageItemClick(ImagesView parent, AdapterView<?> adapter, View ov, int position) {
        Message2 m = (Message2) parent.getTag();
        if (m == null) {
            return;
        }
        if ("1033".equals(m.getType())) {
            if (position == 0) {
                if (MessageCardEventUtil.showLocations(this, getActivity(), m)) {
                    return;
                }
            } else {
                position = position - 1;
            }
        }
        ArrayList<ViewImage> infos = new ArrayList<ViewImage>();
        ArrayList<AttachmentRecord> images = m.getImages();
        for (AttachmentRecord record : images) {
            ViewImage image = new ViewImage();
            image.setRemoteUri(record.getRUri());
            infos.add(image);
        }
        Intent intent = ViewImages.createImageListIntent(getActivity(), infos, position);
        ViewImages.putSaveEnabled(intent, true);
        ViewImages.putShowIndexBar(intent, true);
        startActivity(intent);
    }

    /**
     * Passed to loadGroupCatalogRelations when the section menus' entries are loaded.
     */
    public boolean isVcMode() {
        return true;
    }

    /**
     * A null record only stops playback; otherwise the owning view's R.id.tag_obj string serves as
     * both clip name and downloaded-file key.
     */
    @Override
    public void onAudioClick(MessageAudiosView parent, View ov, View embeddedView, Object data) {
        AttachmentRecord record = (AttachmentRecord) data;
        if (record == null) {
            stopAudio();
        } else {
            String tag = (String) parent.getTag(R.id.tag_obj);
            handleAudioPlay(ov, embeddedView, record, tag, null);
        }
    }

    /**
     * Adapters call this while binding each audio bubble, which keeps recycled bubbles in sync
     * with the current clip.
     */
    @Override
    public void bindValue(MessageAudiosView parent, final View ov, final View embeddedView, final Object data) {
        updateAudioBubble(embeddedView, data);
    }

    /**
     * Dispatches by the dialog that fired, compared by reference. The section menus use each
     * relation's type2 as the item id and map it to a request code and section: before-class
     * "1072" starts a picker with code 45058 and vcType "1", and that code's result case adds the
     * picks back to beforeClassItems.
     */
    @Override
    public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem item) {
        int id = item.getId();
        if (optionsDialog == copyMenu) {
            if (id == 1) {
                // The copied text has emotion tags removed and mention spans turned into display
                // text before it reaches the clipboard.
                if (copiedText != null) {
                    Utility.copyToClipboard(getActivity(), AtMentionSpans.toDisplayText(Utility.removeEmotionTags(copiedText)));
                }
            }
        } else if (optionsDialog == deleteMenu) {
            if (id == 1) {
                if (selectedItem == null) {
                    return;
                }
                // The selected card is removed from whichever list holds it by equals; a list that
                // does not contain it is left unchanged.
                if (afterClassItems != null) {
                    if (!afterClassItems.isEmpty()) {
                        if (afterClassItems.contains(selectedItem)) {
                            afterClassItems.remove(selectedItem);
                            refreshAfterClassList();
                        }
                    }
                }
                if (beforeClassItems != null) {
                    if (!beforeClassItems.isEmpty()) {
                        beforeClassItems.remove(selectedItem);
                        refreshBeforeClassList();
                    }
                }
            }
        } else if (optionsDialog == beforeClassMenu) {
            if (id == Integer.parseInt("1072")) {
                startResourceActivity(45058, "1", "1072");
            } else if (id == Integer.parseInt("1047")) {
                startVcResourceActivity(45061, "1");
            } else if (id == Integer.parseInt("1043")) {
                startResourceActivity(45064, "1", "1043");
            } else if (id == Integer.parseInt("1156")) {
                startResourceActivity(45067, "1", "1156");
            } else if (id == Integer.parseInt("1074")) {
                startResourceActivity(45070, "1", "1074");
            } else if (id == Integer.parseInt("1151")) {
                startResourceActivity(45073, "1", "1151");
            } else if (id == Integer.parseInt("1002")) {
                startResourceActivity(45076, "1", "1002");
            } else if (id == Integer.parseInt("1069")) {
                startResourceActivity(45079, "1", "1069");
            }
        } else if (optionsDialog == classDesignMenu) {
            if (id == Integer.parseInt("1072")) {
                startResourceActivity(45059, "2", "1072");
            } else if (id == Integer.parseInt("1047")) {
                startVcResourceActivity(45062, "2");
            } else if (id == Integer.parseInt("1043")) {
                startResourceActivity(45065, "2", "1043");
            } else if (id == Integer.parseInt("1156")) {
                startResourceActivity(45068, "2", "1156");
            } else if (id == Integer.parseInt("1074")) {
                startResourceActivity(45071, "2", "1074");
            } else if (id == Integer.parseInt("1151")) {
                startResourceActivity(45074, "2", "1151");
            } else if (id == 3) {//图片
                pickImages();
            } else if (id == 4) {//网址
                openUrlInput();
            }
        } else if (optionsDialog == afterClassMenu) {
            if (id == Integer.parseInt("1072")) {
                startResourceActivity(45060, "3", "1072");
            } else if (id == Integer.parseInt("1047")) {
                startVcResourceActivity(45063, "3");
            } else if (id == Integer.parseInt("1043")) {
                startResourceActivity(45066, "3", "1043");
            } else if (id == Integer.parseInt("1156")) {
                startResourceActivity(45069, "3", "1156");
            } else if (id == Integer.parseInt("1074")) {
                startResourceActivity(45072, "3", "1074");
            } else if (id == Integer.parseInt("1151")) {
                startResourceActivity(45075, "3", "1151");
            } else if (id == Integer.parseInt("1002")) {
                startResourceActivity(45078, "3", "1002");
            } else if (id == Integer.parseInt("1069")) {
                startResourceActivity(45081, "3", "1069");
            }
        }
    }

    /**
     * Creates a new dialog on each call and keeps only the latest in alertDialog, which
     * onDestroyView dismisses.
     */
    protected void showAlert(String text) {
        alertDialog = UIAction.createMgDialog(getActivity());
        alertDialog.setMessage(text);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), null);
        alertDialog.show();
    }

    /**
     * Starts a clip and makes it current. The previous bubble is reset, the clip's identity fields
     * are set before playing so the next tap on the same record stops it, and the bubble shows
     * paused when needDown is true and started otherwise. The first argument is a local path and
     * the second a remote URI.
     */
    protected void playAudio(String url, String file, String name, String id, boolean needDown, View playView) {

        if (playingView != null) {
            final AudioBubbleView preAudioBubbleView = (AudioBubbleView) playingView;
            preAudioBubbleView.reset();
        }
        currentAudioId = id;
        currentAudioUrl = url;
        currentAudioPath = file;
        playingView = playView;
        audioPlaying = needDown;
        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
        }
        audioPlayer.play(url, file, name, id);

        if (playView != null) {
            final AudioBubbleView audioBubbleView = (AudioBubbleView) playView;
            if (needDown) {
                audioBubbleView.pause();
            } else {
                audioBubbleView.start();
            }
        }
    }

    /**
     * Turns picture details into "1101" photo messages that already carry server file ids, so none
     * of them enter the upload queue. A missing size leaves the media size unset.
     */
    protected void appendImageMessages(List<FileListResp.FileDetail> details) {
        if (details == null || details.isEmpty()) {
            return;
        }
        for (FileListResp.FileDetail flileDetail :details) {
            Message message = new Message();
            message.setType("1101");
            message.setMsgType("2");
            message.setStatus("1");
            Media media = new Media();
            media.setFileId(flileDetail.getId());
            media.setFileName(flileDetail.getName());
            if (flileDetail.getSize() != null) {
                media.setSize(String.valueOf(flileDetail.getSize()));
            }
            media.setExtension(flileDetail.getExtension());
            media.setRemark(flileDetail.getRemark());
            media.setType("photo");
            List<Media> medias = new ArrayList<Media>();
            medias.add(media);
            message.setMedias(medias);
            if (messages == null) {
                messages = new ArrayList<Message>();
            }
            messages.add(message);
        }
    }

    /**
     * 是否能添加消息
     *
     * @param message 要添加的消息
     * @return 是否能添加
     */
    protected boolean canSubmitMessage(Message message) {
        return true;
    }


    /**
     * In the two-column grid, items of view type 1 or 2 span both columns and every other item
     * takes one.
     */
    protected class ViewTypeSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            int spanCount = 1;
            if (messageAdapter != null) {
                int viewType = messageAdapter.getItemViewType(position);
                if (1 == viewType || 2 == viewType) {
                    spanCount = 2;
                }
            }
            return spanCount;
        }
    }

    /**
     * Items of view type 1 or 2 cannot be dragged; every other grid item can be dragged in all
     * four directions, and the swipe flags of 0 turn swiping off.
     */
    protected class MessageItemTouchCallback extends cn.soldalix.groups.utils.ItemTouchCallback {
        MessageItemTouchCallback(DragListener dragListener) {
            super(dragListener);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int itemViewType = viewHolder.getItemViewType();
            if (itemViewType == 1 || itemViewType == 2) {
                return 0;
            }
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
    }

    /**
     * The caches are created before the adapters are first fetched, because each adapter keeps the
     * cache list references it receives. Course info decides sourceType, relations feed both
     * adapters, and for groupType "23" the chapter passed in arguments is preselected before
     * settings are loaded.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        idCache = new ArrayList<String>();
        itemCache = new ArrayList<View>();
        viewCache = new ArrayList<View>();

        beforeList.setAdapter(getBeforeClassAdapter());
        afterList.setAdapter(getAfterClassAdapter());

        ResourceCourseResp.CourseItem courseInfo;
        courseInfo = UserSettings.getCachedResourceCourseInfo(getActivity(), getUserId2(), groupNumber);
        if (courseInfo != null) {
            if ("28".equals(courseInfo.getType())) {
                sourceType = "1";
                groupIdForTeacher = courseInfo.getId() == null ? "" : String.valueOf(courseInfo.getId());
                courseName = courseInfo.getName();
            } else {
                sourceType = "2";
                parentId = courseInfo.getId() == null ? "" : String.valueOf(courseInfo.getId());
                courseName = courseInfo.getName();
            }
        }

        ArrayList<GroupAppRecord> resourceInfos = GroupManager.queryAppInfos(getActivity(), getUserId2());
        if (resourceInfos != null) {
            if (!resourceInfos.isEmpty()) {
                // Keeps the first app record seen for each type; later records with the same type
                // are ignored.
                HashMap<String, GroupAppRecord> mapResult = new HashMap<String, GroupAppRecord>();
                for (GroupAppRecord appInfo : resourceInfos) {
                    String key = appInfo.getType();
                    if (!mapResult.containsKey(key)) {
                        mapResult.put(key, appInfo);
                    }
                }
                ResourceCardAdapter beforeClassAdapter = getBeforeClassAdapter();
                ResourceCardAdapter afterClassAdapter = getAfterClassAdapter();
                afterClassAdapter.setResourceInfos(mapResult);
                beforeClassAdapter.setResourceInfos(mapResult);
            }
        }

        if (!StringUtils.isEmpty(chapterInfoText) && "23".equals(groupType)) {

            CategoryResp.Category category = cn.soldalix.groups.logic.transport.data.CategoryResp.Category.fromJson(chapterInfoText);
            if (category != null) {
                this.category = category;

                if(!StringUtils.isEmpty(String.valueOf(this.category.getId()))) {
                    this.categoryId = String.valueOf(this.category.getId());
                }
                chapterItemValue.setText(StringUtils.nullToEmpty(this.category.getName()));
            }
        }

        initHandler();
        loadCachedAndServerSettings();
    }

    /**
     * Cancelled results and results without data go straight to the base class, so
     * handleActivityResult can assume an intent is present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Single click handler for the whole screen. Section buttons are told apart by the R.id.tag_id
     * tag set in onViewCreated and initBeforeClassView; card and grid buttons carry their item as
     * the view tag.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }else if(id == R.id.chapter_item){
            if("23".equals(groupType)){
                Intent intent = NormalActivity.buildChapterPickIntent(getActivity(), groupNumber, groupName, "", messageType, "", "");
                intent.putExtra("group_type", groupType);
                startActivityForResult(intent, chapterRequestCode);
            }
        }else if (id == R.id.add_content) {
            Integer tag = (Integer) v.getTag(R.id.tag_id);
            if (tag != null) {
                if (R.id.before_class == tag) {
                    showBeforeClassMenu();
                } else if (R.id.class_design == tag) {
                    showClassDesignMenu();
                } else if (R.id.after_class == tag) {
                    showAfterClassMenu();
                } else if (R.id.evaluate == tag) {
                    startActivityForResult(SelectTemplateListFragment.createIntent(getActivity(), groupId, groupNumber, messageType), 104);
                }
            }
        } else if (id == R.id.evaluate_item) {
            startActivityForResult(SelectTemplateListFragment.createIntent(getActivity(), groupId, groupNumber, messageType), 104);
        } else if (id == R.id.tip) {
            Integer tag = (Integer) v.getTag(R.id.tag_id);
            if (tag != null) {
                if (R.id.before_class == tag) {
                    showAlert(getString(R.string.before_class_resource_tip));
                } else if (R.id.class_design == tag) {
                    showAlert(getString(R.string.classroom_design_tip));
                } else if (R.id.after_class == tag) {
                    showAlert(getString(R.string.after_class_resource_tip));
                } else if (R.id.evaluate == tag) {
                    showAlert(getString(R.string.evaluate_resource_tip));
                }
            }
        } else if (id == R.id.action_item) {
            // For type "1047" cards, the ids of questions with a non-null, non-zero id open the
            // chapter-select screen; for type "1069" cards, the praxis id opens its detail page.
            final Message2 item = (Message2) v.getTag();
            if (item != null) {
                String type = item.getType();
                if ("1047".equals(type)) {
                    String extensionType = item.getExtensionType();
                    if (!StringUtils.isEmpty(extensionType)) {
                        Praxis practice = Praxis.fromJson16(extensionType);
                        if (practice != null) {
                            List<Question> questions = practice.getQuestions();
                            if (questions != null && !questions.isEmpty()) {
                                ArrayList<String> questionsIds = new ArrayList<String>();
                                for (Question question : questions) {
                                    if (question.getId() != null && question.getId() != 0) {
                                        questionsIds.add(String.valueOf(question.getId()));
                                    }
                                }
                                if (!questionsIds.isEmpty()) {
                                    startActivity(NormalActivity.buildChapterSelectIntent(getActivity(), questionsIds, categoryId, courseName));
                                }
                            }
                        }
                    }
                }else if("1069".equals(type)) {
                    String extensionType = item.getExtensionType();
                    if (!StringUtils.isEmpty(extensionType)) {
                        Praxis praxis = Praxis.fromJson16(extensionType);
                        if (praxis != null && praxis.getId() != null) {
                            Intent intent = NormalActivity.buildPraxisDetailIntent(getActivity(), String.valueOf(praxis.getId()),
                                    groupNumber, item.getTitle());
                            intent.putExtra("from_vc", true);
                            startActivity(intent);
                        }
                    }
                }
            }
        } else if (id == R.id.more) {
            Message2 item = (Message2) v.getTag();
            if (item != null) {
                showMoreMenu(item);
            }
        } else if (id == R.id.delete) {
            // Removes the tapped grid child. The adapter position is pos + 1 because the adapter
            // has a header row: removing the third child (pos 2) notifies position 3. A missing
            // child or an emptied list falls back to a full refresh.
            Message msg = (Message) v.getTag();
            int pos = -1;
            if (messages != null) {
                pos = messages.indexOf(msg);
                messages.remove(msg);
            }
            updateEmptyViewVisibility();

            if (pos >= 0 && messages != null && !messages.isEmpty()) {
                messageAdapter.notifyItemRemoved(pos + 1);
            } else {
                messageAdapter.setMessages(messages);
                messageAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.title_right_img_btn) {
            submitMessage();
        } else if (id == R.id.add_bg) {
            pickBackgroundImage();
        }
    }

    /**
     * Expects the group and message fields in the arguments. Relations are loaded here, before any
     * view exists, so the section menus can be built from them later.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        this.groupId = data.getString("group_id");
        this.groupNumber = data.getString("group_number");
        this.groupName = data.getString("group_name");
        this.groupType = data.getString("group_type");
        this.messageType = data.getString("message_type");
        if(data.containsKey("chapter_info_text")) {
            this.chapterInfoText = data.getString("chapter_info_text");
        }
        relationInfos = loadRelationInfos();
    }

    /**
     * Hides and drops the dialogs so they are rebuilt with the next view, clears the shared caches
     * and destroys the audio player.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (deleteMenu != null) {
            if (deleteMenu.isShowing()) {
                deleteMenu.hide();
            }
            deleteMenu = null;
        }
        if (copyMenu != null) {
            if (copyMenu.isShowing()) {
                copyMenu.hide();
            }
            copyMenu = null;
        }
        if (beforeClassMenu != null) {
            if (beforeClassMenu.isShowing()) {
                beforeClassMenu.hide();
            }
            beforeClassMenu = null;

        }
        if (classDesignMenu != null) {
            if (classDesignMenu.isShowing()) {
                classDesignMenu.hide();
            }
            classDesignMenu = null;
        }
        if (afterClassMenu != null) {
            if (afterClassMenu.isShowing()) {
                afterClassMenu.hide();
            }
            afterClassMenu = null;
        }
        if (viewCache != null) {
            viewCache.clear();
        }
        if (idCache != null) {
            idCache.clear();
        }
        if (itemCache != null) {
            itemCache.clear();
        }

        if (audioPlayer != null) {
            audioPlayer.destroy();
        }

        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }

        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
    }

    /**
     * Wires the title bar, the section rows and the grid. The chapter row is active only for
     * groupType "23". The header and footer views are detached from the layout and handed to the
     * adapter with RecyclerView layout params, since a view can have only one parent.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this,R.string.publish_vc_lib_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(this.groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        View chapterItem = view.findViewById(R.id.chapter_item);
        if("23".equals(groupType)){
            chapterItem.setOnClickListener(this);
            chapterItemValue = (TextView)view.findViewById(R.id.chapter_item_value);
        }else {
            chapterItem.setVisibility(View.GONE);
        }

        initBeforeClassView(view);

        View classDesign = view.findViewById(R.id.class_design);
        UIAction.setBackgroundKeepPadding(classDesign, R.drawable.bg_pref_item_divider_none);
        ((TextView) classDesign.findViewById(R.id.title)).setText(R.string.classroom_design);
        View tip = classDesign.findViewById(R.id.tip);
        tip.setTag(R.id.tag_id, R.id.class_design);
        tip.setOnClickListener(this);
        View v = classDesign.findViewById(R.id.add_content);
        v.setTag(R.id.tag_id, R.id.class_design);
        v.setOnClickListener(this);

        afterClassView = view.findViewById(R.id.after_class);

        footerSpace = view.findViewById(R.id.footer_space);

        UIAction.setBackgroundKeepPadding(afterClassView, R.drawable.bg_pref_item_divider_none);
        ((TextView) afterClassView.findViewById(R.id.title)).setText(R.string.after_class_resource);
        View atip = afterClassView.findViewById(R.id.tip);
        atip.setTag(R.id.tag_id, R.id.after_class);
        atip.setOnClickListener(this);

        View av = afterClassView.findViewById(R.id.add_content);
        av.setTag(R.id.tag_id, R.id.after_class);
        av.setOnClickListener(this);

        this.afterList = (ExtendListView) view.findViewById(R.id.after_list);
        this.afterList.setInScrollContainer(true);

        evaluateView = view.findViewById(R.id.evaluate_item);
        ((TextView) evaluateView.findViewById(R.id.title)).setText(R.string.evaluate_class);
        View evaluateTip = evaluateView.findViewById(R.id.tip);
        evaluateTip.setTag(R.id.tag_id, R.id.evaluate);
        evaluateTip.setOnClickListener(this);
        // This local shadows the evaluateView field; the field is used again explicitly on the
        // lines below.
        View evaluateView = this.evaluateView.findViewById(R.id.add_content);
        evaluateView.setTag(R.id.tag_id, R.id.evaluate);
        evaluateView.setOnClickListener(this);
        evaluationValue = (TextView) view.findViewById(R.id.value);
        this.evaluateView.setOnClickListener(this);
        imageSettingView = view.findViewById(R.id.image_setting);
        imageSettingView.findViewById(R.id.add_bg).setOnClickListener(this);
        backgroundImage = (ImageView) imageSettingView.findViewById(R.id.bg_img);
        challengerModeSetting = view.findViewById(R.id.item_challenger_mode_setting);
        challengerModeCheck = UIAction.initCheckBoxWithListener(view, R.id.item_challenger_mode_setting, R.string.challenger_mode, false, null);

        messageList = (RecyclerView) view.findViewById(R.id.list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            messageList.setHasFixedSize(true);
        }
        // A two-column vertical grid whose span widths come from ViewTypeSpanSizeLookup.
        VcGridLayoutManager layoutManager = new VcGridLayoutManager(getActivity().getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        // 设置 SpanSize 查询者（即每个 item，占几个列宽）
        layoutManager.setSpanSizeLookup(new ViewTypeSpanSizeLookup());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            messageList.setLayoutManager(layoutManager);
        }
        View header = view.findViewById(R.id.header);
        View footer = view.findViewById(R.id.footer);
        ((ViewGroup) header.getParent()).removeView(header);
        header.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) footer.getParent()).removeView(footer);
        footer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        messageAdapter = new MessageAdapter(getActivity(), getUserId2(), false, messageActionListener);
        messageAdapter.setRecyclable(true);
        messageAdapter.setShowDelete(true);
        messageAdapter.setItemClickListener(this);
        messageAdapter.setHeaderView(header);
        messageAdapter.setFooterView(footer);
        messageList.setAdapter(messageAdapter);
        // The adapter doubles as the drag listener, so reordering by touch moves items within the
        // adapter.
        new ItemTouchHelper(new MessageItemTouchCallback(messageAdapter)).attachToRecyclerView(messageList);
    }

    /**
     * The after-class menu is built on the first call and reused. Entries come from relationInfos
     * with type2 parsed as the item id, followed by cancel (id 5).
     */
    protected void showAfterClassMenu() {
        if (afterClassMenu != null && afterClassMenu.isShowing()) {
            return;
        }
        if (afterClassMenu == null) {
            afterClassMenu = new OptionsDialog(getActivity());
            afterClassMenu.setItemListener(this);
            if (relationInfos == null || relationInfos.isEmpty()) {
                return;
            }
            for (GroupRelationInfo info : relationInfos) {
                if (info == null || info.getType2() == null || info.getName() == null) {
                    return;
                } else {
                    afterClassMenu.addItem(Integer.parseInt(info.getType2()), info.getName());
                }
            }
            afterClassMenu.addResItem(5, R.string.cancel);
        }
        afterClassMenu.show();
    }

    /**
     * Created once, sharing the fragment-wide caches and using the fragment as the expand, audio
     * and attachment listener.
     */
    protected ResourceCardAdapter getBeforeClassAdapter() {
        if (beforeClassAdapter == null) {
            beforeClassAdapter = new ResourceCardAdapter(this, getActivity(), this, this, getUserId2(), viewCache);
            beforeClassAdapter.setCompactPadding(true);
            beforeClassAdapter.setExpandedIds(idCache);
            beforeClassAdapter.setShowCount(false);
            beforeClassAdapter.setExpandListener(this);
            beforeClassAdapter.setAudioValueBinder(this);
            beforeClassAdapter.setAudioCallback(this);
            beforeClassAdapter.setExtraViews(itemCache);
            beforeClassAdapter.setAttachmentListener(this);
            beforeClassAdapter.setTradPublishEnabled(false);
            beforeClassAdapter.setShowStatus(false);
        }
        return beforeClassAdapter;
    }

    protected ResourceCardAdapter getAfterClassAdapter() {
        if (afterClassAdapter == null) {
            afterClassAdapter = new ResourceCardAdapter(this, getActivity(), this, this, getUserId2(), viewCache);
            afterClassAdapter.setCompactPadding(true);
            afterClassAdapter.setExpandedIds(idCache);
            afterClassAdapter.setShowCount(false);
            afterClassAdapter.setExpandListener(this);
            afterClassAdapter.setAudioValueBinder(this);
            afterClassAdapter.setAudioCallback(this);
            afterClassAdapter.setExtraViews(itemCache);
            afterClassAdapter.setAttachmentListener(this);
            afterClassAdapter.setTradPublishEnabled(false);
            afterClassAdapter.setShowStatus(false);
        }
        return afterClassAdapter;
    }

    /**
     * Multi-image picker with camera capture; its result arrives under request code 101.
     */
    protected void pickImages() {
        Intent it = SelectImages.createIntent(getActivity());
        SelectImages.putCaptureEnabled(it, true);
        startActivityForResult(it, 101);
    }

    /**
     * Single-image picker (max count 1) for the background; its result arrives under request code
     * 105.
     */
    protected void pickBackgroundImage() {
        Intent intent = SelectImages.createIntent(getActivity());
        SelectImages.putCaptureEnabled(intent, true);
        SelectImages.putMaxCount(intent, 1);
        startActivityForResult(intent, 105);
    }

    /**
     * Text input for a web address; its result arrives under request code 102.
     */
    protected void openUrlInput() {
        Intent intent = NormalActivity.createCrmIntent(getActivity());
        startActivityForResult(intent, 102);
    }

    /**
     * For groupType "23" a chapter must be chosen, and at least one in-class design child is
     * always required. While local images are queued, the upload chain runs first and calls this
     * method again from onAllImagesUploaded. With an empty queue, a "1073" parent is built whose
     * children are before-class cards (section "1"), then after-class cards (section "3"), then
     * copies of the design grid.
     */
    protected void submitMessage() {
        if ("23".equals(groupType)) {
            if (this.category == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.course_group_add_column));
                return;
            }
        }
        if (messages == null || messages.isEmpty()) {
            showLongToastRes(R.string.publich_vc_lib_err_empty_design);
            return;
        }
        if (pendingImagePaths != null && !pendingImagePaths.isEmpty()) {
            // The progress started here covers the whole upload chain; the upload replies only
            // dismiss it on failure.
            showProgress(R.string.submitting_data, false);
            uploadNextImage();
        } else {
            Message msg = new Message();
            msg.setType("1073");
            if (!StringUtils.isEmpty(groupType) && "23".equals(groupType)) {
                msg.setCategoryId(category.getId());
                msg.setCategoryName(category.getName());
                msg.setTitle(category.getName());
            }
            msg.setStatus("1");
            Utility.fillMessageSender(msg);
            msg.setRefId(MessageManager.newUuid());
            if (!StringUtils.isEmpty(groupNumber)) {
                msg.setGroupId(groupNumber);

                Utility.fillMessageMember(getActivity(), msg, groupNumber, getUserId2());
            }

            List<Message> items = new ArrayList<Message>();
            if (beforeClassItems != null) {
                if (!beforeClassItems.isEmpty()) {
                    for (Message2 item : beforeClassItems) {
                        String type = item.getType();
                        Message message = Utility.fillMessageFromModel(new Message(), item, type, "1", groupNumber);
                        items.add(message);
                    }
                }
            }

            if (afterClassItems != null) {
                if (!afterClassItems.isEmpty()) {
                    for (Message2 item : afterClassItems) {
                        String type = item.getType();
                        Message message = Utility.fillMessageFromModel(new Message(), item, type, "3", groupNumber);
                        items.add(message);
                    }
                }
            }

            if (this.messages != null && !this.messages.isEmpty()) {
                List<Message> copies = Utility.buildMessageCopies(this.messages);
                if (copies != null && !copies.isEmpty()) {
                    items.addAll(copies);
                }
            }

            // The body carries backgroundImageUrl as set so far (null until the 770 upload reply
            // arrives), challenger mode as "1" or "0", and the template id only when evaluation is
            // on.
            DataRecord body = new DataRecord();
            body.setBackground(backgroundImageUrl);
            body.setIsChallengerMode(challengerModeCheck.isChecked() ? "1" : "0");
            if (evaluationResult != null) {
                body.setTemplateId(String.valueOf(evaluationResult.getId()));
            }
            msg.setMsgJson(body.toJson32());
            msg.setChildren(items);
            if (canSubmitMessage(msg)) {
                showProgress(R.string.submitting_data, true);
                initHandler();
                MessageManager.getInstance(getActivity().getApplicationContext())
                        .publishMessage(msg, getUserId2(), true,
                                new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * Releases the player, clears the current clip identity and resets the bubble that was
     * playing.
     */
    protected void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        currentAudioId = currentAudioUrl = currentAudioPath = null;
        if (playingView != null) {
            final AudioBubbleView preAudioBubbleView = (AudioBubbleView) playingView;
            preAudioBubbleView.reset();
            playingView = null;
        }
    }

    protected List<GroupRelationInfo> loadRelationInfos() {

        return Utility.loadGroupCatalogRelations(getActivity(), groupNumber, getUserId2(), isVcMode());
    }
    /**
     * The list is set again before notifying, because result handling may have replaced
     * beforeClassItems with a new list.
     */
    protected void refreshBeforeClassList() {
        ResourceCardAdapter adapter = getBeforeClassAdapter();
        adapter.setItems(beforeClassItems);
        adapter.notifyDataSetChanged();
    }

    protected void refreshAfterClassList() {
        ResourceCardAdapter adapter = getAfterClassAdapter();
        adapter.setItems(afterClassItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * The footer spacer is shown only while the design grid has children.
     */
    protected  void updateEmptyViewVisibility(){
        if(footerSpace != null) {
            if (messages != null && !messages.isEmpty()) {
                footerSpace.setVisibility(View.VISIBLE);
            } else {
                footerSpace.setVisibility(View.GONE);
            }
        }
    }
    /**
     * FileManager instance fetched once and reused for all uploads.
     */
    protected FileManager getRequestManager() {
        if (requestManager == null) {
            requestManager = FileManager.getInstance(getActivity());
        }
        return requestManager;
    }

    /**
     * Uploads the chosen background with request id 770; a blank path does nothing.
     */
    protected void submitBackgroundImage() {
        if (StringUtils.isNotBlank(backgroundImagePath)) {
            showProgress(R.string.submitting_data, false);
            initHandler();
            getRequestManager().uploadFile(backgroundImagePath, null, null, 770, null, new WeakRefResponseListener(this));
        }
    }

    /**
     * Consumes the back press when the chapter text or any of the three lists holds content, and
     * asks for confirmation before closing. Evaluation and background choices are not checked.
     */
    @Override
    public boolean confirmExit() {
        if ((chapterItemValue != null && !StringUtils.isEmpty(chapterItemValue.getText().toString()))
                || (messages != null && !messages.isEmpty())
                || (beforeClassItems != null && !beforeClassItems.isEmpty())
                || (afterClassItems != null && !afterClassItems.isEmpty())) {
            exitDialog = UIAction.createConfirmDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        closeSelf();
                }
            });
            exitDialog.show();
            return true;
        }
        return false;
    }

    /**
     * 上传下一张图片
     */
    protected void uploadNextImage() {
        if (pendingImagePaths == null || pendingImagePaths.isEmpty()) {
            onAllImagesUploaded();
            return;
        }
        String imagePath = pendingImagePaths.get(0);
        initHandler();
        getRequestManager().uploadFileWithProgress(imagePath, null, null, null, new WeakRefResponseListener(this));
    }

    /**
     * 所有图片上传完成，提交消息
     */
    protected void onAllImagesUploaded() {

        if (uploadedImageUrls != null && !uploadedImageUrls.isEmpty()) {
            if (messages != null && !messages.isEmpty()) {
                for (Message msg : messages) {
                    List<Media> medias = msg.getMedias();
                    if (medias == null || medias.isEmpty()) {
                        continue;
                    }

                    for (Media media : medias) {
                        if (media == null) {
                            continue;
                        }
                        if (!"photo".equals(media.getType())) {
                            continue;
                        }
                        String imagePath = media.getExtension();
                        if (imagePath == null) {
                            continue;
                        }
                        File imageFile = new File(imagePath);
                        if (imageFile.exists()) {
                            if (uploadedImageUrls.containsKey(imagePath)) {
                                media.setExtension(null);
                                media.setFileId(uploadedImageUrls.get(imagePath));
                            }
                        }
                    }
                }
            }
        }
        submitMessage();
    }

    /**
     * Same build-once pattern as the after-class menu, with entries from relationInfos followed by
     * cancel.
     */
    protected void showBeforeClassMenu() {
        if (beforeClassMenu != null && beforeClassMenu.isShowing()) {
            return;
        }

        if (beforeClassMenu == null) {
            beforeClassMenu = new OptionsDialog(getActivity());
            beforeClassMenu.setItemListener(this);
            if (relationInfos == null || relationInfos.isEmpty()) {
                return;
            }
            for (GroupRelationInfo info : relationInfos) {
                if (info == null || info.getType2() == null || info.getName() == null) {
                    return;
                } else {
                    beforeClassMenu.addItem(Integer.parseInt(info.getType2()), info.getName());
                }
            }
            beforeClassMenu.addResItem(5, R.string.cancel);
        }
        beforeClassMenu.show();
    }

    /**
     * The class-design menu leaves out types "1069" and "1002", which have no class-design branch
     * in onItemSelected, and adds picture (3), web address (4) and cancel (5).
     */
    protected void showClassDesignMenu() {
        if (classDesignMenu != null && classDesignMenu.isShowing()) {
            return;
        }

        if (classDesignMenu == null) {
            classDesignMenu = new OptionsDialog(getActivity());
            classDesignMenu.setItemListener(this);
            if (relationInfos != null && !relationInfos.isEmpty()) {
                for (GroupRelationInfo info : relationInfos) {
                    if (info != null && info.getType2() != null && info.getName() != null) {
                        if (!"1069".equals(info.getType2())
                                && !"1002".equals(info.getType2())) {
                            classDesignMenu.addItem(Integer.parseInt(info.getType2()), info.getName());
                        }
                    }
                }
            }
            classDesignMenu.addResItem(3, R.string.add_resource_pic_title_short);
            classDesignMenu.addResItem(4, R.string.add_resource_url_title_short);
            classDesignMenu.addResItem(5, R.string.cancel);
        }
        classDesignMenu.show();
    }

    /**
     * Sends the settings request first, in the key order the 7433 reply relies on, then shows rows
     * at once from the cached values so the screen does not wait for the server.
     */
    protected void loadCachedAndServerSettings() {
        String prefixKey = ContentQueries.GroupInfo2.findByFuId(getActivity(),
                ProviderUris.Group2.uri, groupNumber, getUserId2());
        new VcManager(getAppContext()).loadSettings(prefixKey, new String[] {
                "m_classroom_challenger_mode", "m_classroom_question_background"
        }, new WeakRefResponseListener(this));

        ContentQueries.MsgExtRecord challenger = ContentQueries.MsgExtRecord.findByMTUser(getActivity(), "m_classroom_challenger_mode", getUserId2());
        if (challenger != null && Constants.EnableFlag.ENABLED.equals(challenger.getObj())) {
            challengerModeSetting.setVisibility(View.VISIBLE);
        }
        ContentQueries.MsgExtRecord extRecord = ContentQueries.MsgExtRecord.findByMTUser(getActivity(), "m_classroom_question_background", getUserId2());
        if (extRecord != null && Constants.EnableFlag.ENABLED.equals(extRecord.getObj())) {
            imageSettingView.setVisibility(View.VISIBLE);
        }
    }

}
