/*
 * Builds a scoring screen for a pushed record: it parses the JSON body passed in the intent, plays
 * the attached media in a list header, loads a scoring template and lists its sections and items
 * with star ratings, then publishes the ratings and a typed comment as a group message.
 * onViewCreated adds the header and footer views first, and onActivityCreated then parses the
 * body, starts playback and loads the template, either from a cached list or over the network.
 * onResponse dispatches on request id: the template list picks its first template, the detail
 * fills the adapter, and the publish result broadcasts a refresh and finishes. Rating changes
 * write scores into the template item objects, and the total row and submitMessage read them back
 * from the adapter data. A Handler message with what 0 reschedules itself every progressInterval
 * ms to refresh the play time.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.content.ProviderUris;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TemplateRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.transport.data.AutoRecordRequest;
import cn.soldalix.groups.logic.transport.data.AutoRecordResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.data.TemplateDetailResp;
import cn.soldalix.groups.logic.transport.data.TemplateListResp;
import cn.soldalix.groups.logic.transport.data.TemplateList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.BaseFragment;
import cn.soldalix.groups.ui.base.BaseListFragment2;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.video.IjkVideoView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.ui.base.LoadingDialog;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Description :评课新建
 */
@FragmentName("PublishAutoMessageFragment")
public class PublishAutoMessageFragment extends BaseListFragment2<SectionWrapper>
        implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,Handler.Callback,SeekBar.OnSeekBarChangeListener{

    private static final String TAG ="PublishAutoMessageFragm";

    /**
     * Holds the push body JSON that onActivityCreated parses; if it is empty the screen closes at
     * once.
     */
    @SimpleAutowire("text")
    String mJsonInfo;
    @SimpleAutowire("group_number")
    String mGroupNumber;
    /**
     * Picks the title branch in onActivityCreated, is passed to the template list load and the
     * template picker, and becomes the type of the published message.
     */
    @SimpleAutowire("message_type")
    String mMessageType;

    /**
     * Set to true in onPrepared and never reset; it gates restarting playback in onResume and the
     * play button, and it gates the time text refresh.
     */
    protected boolean isPrepared;
    /**
     * Set when playback completes and cleared when the play button restarts the media from
     * position 0.
     */
    private boolean isCompleted;
    private IjkVideoView videoView;

    private ImageView playPauseButton;
    private SeekBar seekBar;

    protected FaceEditText textInput;
    private TemplateRequest templateRequest;

    /**
     * Formatted total length computed once in onPrepared and reused as the second value of the
     * current/total time text in handleMessage.
     */
    private String durationText;

    /**
     * 是否是视频信息
     */
    private  boolean isVideoMessage = false;


    /**
     * Created in onActivityCreated with this fragment as its callback; message what 0 is the only
     * message it carries.
     */
    private Handler progressHandler;
    //seekbar 手动拖动进度
    private  int seekProgress;


    private View videoControlBar;
    private TextView totalTimeText;

    /*模版信息*/
    private Long templateId;
    private TextView templateNameText;

    /*评分合计*/
    private View totalItemView;
    private TextView totalScoreText;


    /**
     * Milliseconds between play time refreshes.
     */
    private  int progressInterval = 1000;

    /**
     * Builds an intent that hosts this fragment and stores the group number, JSON body and message
     * type as extras for the autowired fields.
     */
    public static Intent newIntent(Context context
            ,String groupNumber
            ,String json
            ,String messageType ) {
        Intent intent = BaseFragment.createActivityIntent(context, PublishAutoMessageFragment.class);
        IntentExtras.put(intent, PublishAutoMessageFragment.class, groupNumber,json,messageType);
        return intent;
    }


    /**
     * Parsed from the body's media JSON; at submit its media URL is sent only when its type is
     * "0".
     */
    private AutoRecordResp.MediaInfo mediaInfo;

    /**
     * Assigned only after both the body and its media JSON parse, so submitMessage returns
     * silently while it is null.
     */
    private  AutoRecordResp.PushStreamBody messageInfo;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so videoView, videoControlBar and templateNameText already
        // exist when this method uses them.
        super.onActivityCreated(savedInstanceState);
        // A missing JSON string, an unparsable body or an empty media JSON each close the screen
        // before any view is touched.
        if (StringUtils.isEmpty(mJsonInfo)) {
            closeSelf();
            return;
        }

        AutoRecordResp.PushStreamBody body = AutoRecordResp.PushStreamBody.fromJson(mJsonInfo);

        if (body == null) {
            closeSelf();
            return;
        }

        String json = body.getMediaJson();

        if (StringUtils.isEmpty(json)) {
            closeSelf();
            return;
        }

          final AutoRecordResp.MediaInfo info = AutoRecordResp.MediaInfo.fromJson(json);
           // If the media JSON does not parse, the method returns with the screen open,
           // messageInfo stays null and no template is loaded.
           if(info == null){
               return;
           }

        messageInfo = body;
        mediaInfo = info;

        String content = StringUtils.nullToEmpty(body.getStudents());
        String imageUrl = StringUtils.nullToEmpty(body.getTeacherId());

        String messageTel = null;
        // Type "1316" sets a string title, "1315" sets a resource title, and any other type keeps
        // the default title.
        if("1316".equals(mMessageType)){
            messageTel = getString(R.string.online_exam_tile);
            UIAction.setFragmentTitle(this, messageTel);
        }else if("1315".equals(mMessageType)) {
            UIAction.setFragmentTitleRes(this, R.string.online_course_title);
        }

        UIAction.setSubTitleText(this,StringUtils.nullToEmpty(body.getCourseName()));

        String type = info.getType();
        // Type "8" plays the play URL with the control bar shown, and types "3", "1" and "0" play
        // the file URL with the bar hidden; for any other type no path is set before start is
        // called.
        if("8".equals(type)){
             isVideoMessage = true;
             videoControlBar.setVisibility(View.VISIBLE);
            videoView.setVideoPath(info.getPlayUrl());

         }else if("3".equals(type) || "1".equals(type) || "0".equals(type)){
            videoControlBar.setVisibility(View.GONE);
            videoView.setVideoPath(info.getFileUrl());
        }

        videoView.start();

        // updatePlayState and handleMessage post to this Handler, so it must exist before
        // onPrepared runs for a video.
        progressHandler = new Handler(this);


        /*初始化评分*/
        String gNumber = ChatContentStore.GroupEntity.getGroupId(getActivity(), mGroupNumber);

        String GroupOrSchoolId = ChatContentStore.GroupEntity.queryGroupOrSchoolId(getActivity(), ProviderUris.Group2.uri, getUserId(), gNumber);

        String templateKey = TemplateRequest.buildCacheKey(getUserId(), "template_list", GroupOrSchoolId, "");

        // A cached list with code 1 selects its first template and requests that template's
        // detail. Any other cached state fetches the list over the network, and the 1305 response
        // repeats the same selection. A cached list that is empty loads nothing and makes no
        // network request.
        TemplateList json0 = Utility.loadCacheJson(getActivity(), getUserId(), templateKey, TemplateList.class);
        if (json0 != null && json0.getCode() == 1) {
            List<TemplateList.TemplateItem> list = json0.getList();
            if(list == null || list.isEmpty()) {
                //ignore
            }else{

                TemplateList.TemplateItem item = list.get(0);

                templateId =item.getId();
                templateNameText.setText(StringUtils.nullToEmpty(item.getName()));


                // This loading indicator is hidden in the 1306 branch of onResponse, when the
                // detail arrives.
                showLoading(R.string.loading_data);
                getTemplateRequest().loadDetail(getUserId(), "template_datial", true, String.valueOf(templateId), mGroupNumber, getRequestListener());

            }
        } else {
            TemplateRequest request = new TemplateRequest(getAppContext());
            request.loadList(getUserId(), "template_list", GroupOrSchoolId,mMessageType,0, true, new WeakRefResponseListener(this));


        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.publish_auto_message;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.auto_record_item_score;
    }

    @Override
    protected int getSectionLayoutResId() {
        return R.layout.auto_record_section_item;
    }

    /**
     * Header rows carry a Section in item.t; each shows the section name and the section score
     * through the score format string.
     */
    @Override
    public void convertSection(BaseRVHolderWrapper holder, SectionWrapper item) {
        super.convertSection(holder, item);
        TemplateDetailResp.Detail.Section section = (TemplateDetailResp.Detail.Section)item.t;
        holder.setText(R.id.section_title,StringUtils.nullToEmpty(section.getName()));

        String value = getString(R.string.auto_record_item_score_fmt,StringUtils.nullToEmpty(section.getScore()));

        holder.setText(R.id.value,value);

    }

    /**
     * Item rows carry a scoring Item. The label shows the item name and a score that is the star
     * rating times the step. For example, a rating of 2.0 with value "15" gives a step of 3, so
     * the label shows "6.0" and the item's score becomes 6. A null rating or an empty value shows
     * "0" and leaves the stored score unchanged.
     */
    @Override
    public void convertItem(BaseRVHolderWrapper holder, SectionWrapper item) {
        super.convertItem(holder, item);
        TemplateDetailResp.Detail.Section.Item detaiItem = (TemplateDetailResp.Detail.Section.Item)item.t;

        Float value = detaiItem.getRating();

        String fmtText = StringUtils.nullToEmpty(detaiItem.getName());

        if(value == null){
            fmtText = getString(R.string.auto_record_score_fmt,fmtText,"0");
        }else{

            String strValue = detaiItem.getValue();
            if(StringUtils.isEmpty(strValue)){
                fmtText = getString(R.string.auto_record_score_fmt,fmtText,"0");
            }else{

                // The step is value / 5 rounded up; a value of "12" gives 3. A non-numeric value
                // throws NumberFormatException here.
                int stepValue = (int)Math.ceil(Integer.valueOf(strValue)/5.0);

                fmtText = getString(R.string.auto_record_score_fmt,fmtText, String.valueOf(value * stepValue));

                detaiItem.setScore(((int)(value * stepValue)));

            }
        }

        holder.setText(R.id.key,fmtText);

        // The item is kept in the tag so that the listener reads the row's current item, because
        // holders are reused across positions and the listener is replaced on every bind.
        RatingBar ratingBar = (RatingBar)holder.getView(R.id.rating_bar);
        ratingBar.setTag(detaiItem);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1.0f);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user touches are handled; the setRating call at the end of convertItem
                // reports fromUser as false, so binding a row never triggers a rebind or a total
                // refresh.
                if(fromUser) {

                    TemplateDetailResp.Detail.Section.Item item = (TemplateDetailResp.Detail.Section.Item) ratingBar.getTag();


                    float realScore = rating;
                    String strValue = item.getValue();

                    if(!StringUtils.isEmpty(strValue)){

                        // Same step rule as in convertItem: score = stars * (value / 5,
                        // rounded up). With value "20" and 3 stars the stored score is 3 * 4 = 12.
                        // An empty value leaves the score untouched, so only the rating changes.
                        int stepValue = (int)Math.ceil(Integer.valueOf(strValue)/5.0);
                        realScore = realScore * stepValue;
                        item.setScore((int)realScore);
                    }

                    item.setRating(rating);
                    // Rebinding the row makes convertItem redraw the label from the new rating,
                    // and refreshTotalView then sums all item scores into the total row.
                    getAdapter().notifyItemChanged(holder.getAdapterPosition());
                    refreshTotalView();
                }
            }
        });

        // Set after the listener is attached; because this is not from the user, only the stars
        // change.
        ratingBar.setRating(detaiItem.getRating() == null ? 0 : detaiItem.getRating()) ;
    }

    /**
     * The left button submits with the unscored-item check turned on.
     */
    @Override
    protected void onLeftButtonClick(View view, int position) {
        super.onLeftButtonClick(view, position);
        //提交
        submitMessage(false);
    }

    /**
     * Checks run in this order: body parsed, template chosen, comment not blank, template rows
     * loaded, and then, unless noItemTip is true, every item scored. The first check that fails
     * shows a toast or the confirm dialog and stops.
     */
    private void submitMessage(boolean noItemTip){
        if(messageInfo == null){
            return;
        }

        if(templateId == null || templateId == 0){
            showShortToast(getString(R.string.please_select_fmt,getString(R.string.auto_record_temple_title)));
            return;
        }

        String text = textInput.getText().toString().trim();
        if(StringUtils.isEmpty(text)){
            showShortToast(getString(R.string.please_input_fmt,getString(R.string.auto_record_text_hint)));
            return;
        }


        List<SectionWrapper> sectionWrapperList =mAdapter.getData();

        // The adapter data holds the header and item rows built by fillSections; an empty list
        // means no template detail has been loaded yet.
        if(sectionWrapperList == null || sectionWrapperList.isEmpty()){
            showShortToast(getString(R.string.please_select_fmt,getString(R.string.auto_record_temple_title)));
            return;
        }

        if(!noItemTip){
            int notScoreCount = 0;
            Iterator<SectionWrapper> iterable = sectionWrapperList.iterator();
            while(iterable.hasNext()){
                SectionWrapper item = iterable.next();
                if(item.isHeader){
                    continue;
                }

                TemplateDetailResp.Detail.Section.Item scoreItem = (TemplateDetailResp.Detail.Section.Item)item.t;

                // An item with a null or zero score counts as unscored. For example, two such
                // items open a confirm dialog with the count 2, and OK resubmits with noItemTip
                // set to true.
                if(scoreItem.getScore() == null || scoreItem.getScore() == 0.0f){
                    notScoreCount++;
                }
            }

            if(notScoreCount > 0){

                showUnScoredConfirm(notScoreCount);

                return;
            }

        }

        /*构造请求*/
        AutoRecordRequest request = new AutoRecordRequest();
        // The request copies the push body's course, schedule, teacher, class, student, time and
        // exam fields and adds the chosen template id.
        request.setRequestType(messageInfo.getRequestType());
        request.setCourseName(messageInfo.getCourseName());
        request.setScheduleId(messageInfo.getScheduleId());
        request.setTeacherId(messageInfo.getTeacherId());
        request.setClassId(messageInfo.getClassId());
        request.setStudents(messageInfo.getStudents());
        request.setStartTime(messageInfo.getStartTime());
        request.setTemplateId(templateId);
        request.setExamScore(messageInfo.getExamScore());
        request.setEndTime(messageInfo.getEndTime());

        /**
         * 媒体内容信息
         */
        if(mediaInfo != null){
            String isMQTT = mediaInfo.getType();
            // A media URL is attached only when the media type is "0" and the URL is non-null;
            // other types publish without one.
            if("0".equals(isMQTT)){
                String url = mediaInfo.getMediaUrl();
                if(url != null){
                    request.setMediaUrl(url);
                }
            }

        }

        /*评语*/
        request.setContent(text);

        List<CategoryResp.Category> categoryList = new ArrayList<CategoryResp.Category>();
        request.setCategories(categoryList);

        /*评分*/
        Iterator<SectionWrapper> iterable = sectionWrapperList.iterator();
        while(iterable.hasNext()){
            SectionWrapper item = iterable.next();
            if(item.isHeader){
                continue;
            }

           TemplateDetailResp.Detail.Section.Item scoreItem = (TemplateDetailResp.Detail.Section.Item)item.t;
           CategoryResp.Category category = new CategoryResp.Category();
           category.setCategoryId(scoreItem.getCategoryId());
           category.setName(scoreItem.getName());
           category.setScore(scoreItem.getScore() == null?0:scoreItem.getScore());
           category.setValue(scoreItem.getValue());
           categoryList.add(category);
        }

        // The message gets the type, the group, the sender fields, a fresh UUID as its id, and the
        // request JSON as its extension. The user name and avatar come from the user's own group
        // member entry when one exists.
        Message message = new Message();
        message.setType(mMessageType);
        message.setGroupNumber(mGroupNumber);
        Utility.fillMessageSender(message);

        ChatContentStore.GroupMemberEntity entity = ChatContentStore.GroupMemberEntity.query(getActivity(), mGroupNumber, getUserId(), getUserId());
        if(entity != null){
            message.setUserName(entity.getName());
            message.setAvatar(entity.getAvatar());
        }

        // set messageid
        message.setMsgId(MessageManager.newUuid());

        message.setExtension(request.toJson());

        showLoading(R.string.submitting_data);
        // The result comes back through onResponse; the loading indicator shown here is hidden in
        // the 1026 branch.
        MessageManager.getInstance(getAppContext()).publishMessage(message, getUserId(), false,
                new WeakRefResponseListener(this));

    }

    /**
     * OK calls submitMessage(true), which runs the earlier checks again but skips counting
     * unscored items.
     */
    private  void showUnScoredConfirm(int count){
        CustomDialog s = UIAction.createDialog((Context) getActivity());
        s.setMessage(getString(R.string.auto_un_score_item_confirm,count));
        s.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitMessage(true);
            }
        });

        s.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel),null);
        s.show();
    }

    @Override
    public void onResponse(Response response) {
        // Responses are routed by request id: 1305 is read as a template list, 1306 as a template
        // detail and 1026 as a common result. Any other id goes to the base class.
        switch(response.getRequestInfo().getRequestId()){
            case 1305:
                // A failed or non-1 list returns here without calling super.onResponse; a
                // non-empty list selects its first template exactly as the cached path does.
                TemplateList json0 = (TemplateList) response.getData();
                if (json0 == null || json0.getCode() != 1) {
                    return;
                }

                List<TemplateList.TemplateItem> list = json0.getList();
                if(list == null || list.isEmpty()) {
                    //ignore
                }else{

                    TemplateList.TemplateItem item = list.get(0);

                    templateId =item.getId();
                    templateNameText.setText(StringUtils.nullToEmpty(item.getName()));

                    showLoading(R.string.loading_data);
                    getTemplateRequest().loadDetail(getUserId(), "template_datial", true, String.valueOf(templateId), mGroupNumber, getRequestListener());

                }

                super.onResponse(response);
                break;
            case 1306:
                hideLoading();
                TemplateDetailResp detailResp = (TemplateDetailResp)response.getData();

                // A failed detail hides the total row and hands the response to the base error
                // handling; a successful one resets the total to "0" and rebuilds the rows.
                if(detailResp == null || detailResp.getCode() !=1){
                    totalItemView.setVisibility(View.GONE);
                    handleErrorResponse(response);
                    return;
                }

                totalItemView.setVisibility(View.VISIBLE);
                totalScoreText.setText(getString(R.string.auto_record_item_score_fmt,"0"));
                fillSections(detailResp);

                break;
            case 1026:
                hideLoading();
                CommonResp resp = (TemplateListResp)response.getData();

                // On success a refresh broadcast is sent with the action "action_refrsh" and the
                // value 0, and the screen finishes with an empty result intent.
                if(resp == null || resp.getCode() !=1){
                    handleErrorResponse(response);
                    return;
                }

                MGReceiver.sendIntBroadcast("action_refrsh",0);
                setResultAndFinish(new Intent());

                break;
            default:
                super.onResponse(response);
                break;
        }
    }

    /**
     * Created once with the application context and reused for every detail load.
     */
    private TemplateRequest getTemplateRequest(){
        if(templateRequest == null){
            templateRequest = new TemplateRequest(getActivity().getApplicationContext());

        }

        return templateRequest;
    }


    /**
     * Flattens the sections into rows, with each section's header followed by its item rows; a
     * section without items still gets its header. For example, sections with 2 and 0 items give
     * the rows header, item, item, header. An empty section list leaves the adapter data as it
     * was.
     */
    private void fillSections(TemplateDetailResp detailResp){
        List<TemplateDetailResp.Detail.Section> list = detailResp.getDetail().getSections();
        if(list == null || list.isEmpty()){
        }else{
            List<SectionWrapper> sectionEntityList = new ArrayList<SectionWrapper>();

            SectionWrapper sectionWrapper;
            SectionWrapper scoreItemWrapper;
            Iterator<TemplateDetailResp.Detail.Section> interable = list.iterator();
            while(interable.hasNext()){
                TemplateDetailResp.Detail.Section section = interable.next();
                sectionWrapper = new SectionWrapper<TemplateDetailResp.Detail.Section>(section);
                sectionWrapper.isHeader = true;
                sectionWrapper.header = section.getName();
                sectionEntityList.add(sectionWrapper);

                List<TemplateDetailResp.Detail.Section.Item> items = section.getItems();
                if(items == null || items.isEmpty()){
                    continue;
                }

                Iterator<TemplateDetailResp.Detail.Section.Item> scoreItemIt = items.iterator();
                while(scoreItemIt.hasNext()){
                    TemplateDetailResp.Detail.Section.Item item = scoreItemIt.next();
                     scoreItemWrapper = new SectionWrapper<TemplateDetailResp.Detail.Section.Item>(item);
                     scoreItemWrapper.isHeader = false;
                    sectionEntityList.add(scoreItemWrapper);
                }
            }
            mAdapter.setNewData(sectionEntityList);
        }
    }

    /**
     * The comment field is added as a list footer, and submitMessage reads it to get the comment
     * text.
     */
    private void addTextInputFooter(){
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.publish_message_text, recyclerView, false);

        textInput = (FaceEditText) layout.findViewById(R.id.text);
        textInput.setHint(R.string.auto_record_text_hint);

        getAdapter().addFooterView(layout);
    }

    /**
     * The first header holds the player, the play button, the template row (which opens the picker
     * through onClick) and a seek bar that stays disabled until onPrepared. The second header is
     * the total score row, which stays hidden until a template detail arrives.
     */
    private void addVideoHeader(){
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.auto_record_header_item, recyclerView, false);

        videoView = (IjkVideoView)layout.findViewById(R.id.video_view);

        playPauseButton = (ImageView)layout.findViewById(R.id.play_or_pause);
        playPauseButton.setOnClickListener(this);

        UIAction.setItemKeyRes(layout, R.id.temple_item, R.string.auto_record_temple_title);
        templateNameText = UIAction.setItemValue(layout, R.id.temple_item, R.string.hint_should, this);

        UIAction.setRightImageButton(layout, R.drawable.ic_ok, this);

        seekBar =  (SeekBar)layout.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setEnabled(false);


        videoControlBar = layout.findViewById(R.id.video_ctrl_bar);

        View v = layout.findViewById(R.id.play_or_pause);
        v.setOnClickListener(this);

        //当前所在时间/时长
        totalTimeText = (TextView)layout.findViewById(R.id.total);

        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setKeepScreenOn(true);

        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setEnabled(false);

        getAdapter().addHeaderView(layout);





        /*评分合计*/
        totalItemView = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, recyclerView, false);
        totalItemView.setVisibility(View.GONE);

        UIAction.setItemKeyRes(totalItemView, R.id.item, R.string.total_score);

        totalScoreText = (TextView)totalItemView.findViewById(R.id.value);

        totalScoreText.setText(getString(R.string.auto_record_item_score_fmt,"0"));

        getAdapter().addHeaderView(totalItemView);

    }

    /**
     * The headers and footer are added here so that the views they create are ready before
     * onActivityCreated uses them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        addVideoHeader();
        /*评语*/
        addTextInputFooter();
    }


    /**
     * Milliseconds are rounded up to whole seconds before they are split. For example, 3,725,400
     * ms becomes 3726 s, which prints as "1:02:06", and 65,000 ms prints as "01:05".
     */
    private String formatDuration(long cur,boolean containHour) {
        int duration = (int) Math.ceil(cur / 1000.f);
        int h = duration / 60 / 60;
        duration = duration - h * 60 * 60;
        int m = duration / 60;
        int s = duration - m * 60;
        return (h > 0) ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    /**
     * Playing posts the first tick of the refresh loop; stopping removes any pending tick, which
     * ends the loop.
     */
    private void updatePlayState(boolean isPlaying){
         playPauseButton.setImageResource(isPlaying ? R.drawable.ic_video_player_pause : R.drawable.ic_video_player_play);
         if(isPlaying){
            progressHandler.sendEmptyMessageDelayed(0, progressInterval);
         }else{
            progressHandler.removeMessages(0);
         }
    }


    /**
     * Maps a percent onto the duration using long arithmetic. For example, a duration of 200,000
     * ms at 25 percent seeks to 50,000 ms.
     */
    private void seekToPercent(int percent){
        long duration = videoView.getDuration();
        long newPosition = duration * percent / 100;

        videoView.seekTo((int)newPosition);
    }

    /**
     * Playback was already started in onActivityCreated, so this only marks the player ready. For
     * a video it also clamps a negative duration to 0, enables seeking, shows the length and
     * starts the tick loop.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        FileLogger.logDebug(TAG, "onPrepared");
        isPrepared = true;
        //显示视频时长
        if(isVideoMessage){
            long duration = videoView.getDuration();
            if (duration < 0) {
                duration = 0;
            }

            seekBar.setEnabled(true);
            durationText = formatDuration(duration,false);
            totalTimeText.setText(durationText);
            updatePlayState(true);
        }
    }

    /**
     * Only logs the error and returns false.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        FileLogger.logDebug(TAG, "onError");
        return false;
    }

    /**
     * Resets the seek bar, stops the tick loop and marks the media completed so that the play
     * button can restart it from 0.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        FileLogger.logDebug(TAG, "onCompletion");
        seekBar.setProgress(0);
        updatePlayState(false);
        isCompleted = true;
    }

    /**
     * Pending ticks are removed so the Handler does not update views after destruction, and then
     * the player is released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(progressHandler != null){
            progressHandler.removeMessages(0);
        }

        videoView.release();
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {

        // Each tick with what 0 shows the current position against durationText for a prepared
        // video and then schedules the next tick. If the fragment is no longer added it returns
        // before scheduling, which ends the loop.
        switch (msg.what) {
            case 0: {
                if (!isAdded()) {
                    return false;
                }

                // 处理播放信息
                if (!isVideoMessage) {
                    // ignore
                }else {
                    if (isPrepared) {
                        long time = videoView.getCurrentPosition();
                        String curPos = formatDuration(time,true);
                        String text = getString(R.string.auto_record_play_time_fmt, curPos, durationText);
                        totalTimeText.setText(text);
                    }
                }

                  progressHandler.sendEmptyMessageDelayed(0, progressInterval);
            }
                break;
            default:
                return false;

        }
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are recorded, so the setProgress(0) calls made in code do not
        // change seekProgress.
        if(fromUser){
            seekProgress = progress;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
            // Removing pending ticks before posting a new one keeps a single tick loop running
            // after the seek.
            seekToPercent(seekProgress);
            progressHandler.removeMessages(0);
            progressHandler.sendEmptyMessageDelayed(0,progressInterval);
    }

    @Override
    public void onResume(){
        // Restarts playback on return only when the player was prepared and is not already
        // playing.
        super.onResume();
        if(!videoView.isPlaying() && isPrepared){
               videoView.start();
               updatePlayState(true);
        }
     }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Request code 1 is the template picker started from onClick. Its "text" extra holds the
        // chosen template as JSON, and choosing one loads the detail, which replaces the rows when
        // the response arrives.
        switch (requestCode) {
            case 1: {
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }

                TemplateList.TemplateItem item = TemplateList.TemplateItem.fromJson(text);
                if(item == null){
                    return;
                }

                templateId =item.getId();
                templateNameText.setText(StringUtils.nullToEmpty(item.getName()));


                showLoading(R.string.loading_data);
                getTemplateRequest().loadDetail(getUserId(),
                        "template_datial", true, String.valueOf(templateId), mGroupNumber, getRequestListener());
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }



    /**
     * Sums the scores of the item rows and skips headers and null scores. For example, the scores
     * 6, 4 and null show "10.0", because the total is a Float.
     */
    private void refreshTotalView(){
        FileLogger.logDebug(TAG,"refreshTotalView");
        List<SectionWrapper> list = mAdapter.getData();
        Float floatTotal = 0.0f;
        Iterator<SectionWrapper> iterator = list.iterator();
        while(iterator.hasNext()){
            SectionWrapper item = iterator.next();
            if(item.isHeader){
                continue;
            }

            TemplateDetailResp.Detail.Section.Item scoreItem = (TemplateDetailResp.Detail.Section.Item)item.t;
            if(scoreItem == null || scoreItem.getScore() == null){
            }else{
                floatTotal += scoreItem.getScore();
            }
        }

        totalScoreText.setText(getString(R.string.auto_record_item_score_fmt,String.valueOf(floatTotal)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The template row opens the picker with request code 1. The play button pauses if the
        // media is playing; otherwise it starts the media once prepared, or restarts it from 0
        // after completion.
        switch( id){
            case R.id.temple_item:
                 startActivityForResult(NormalActivity.createTemplateListIntent(getActivity(),"",mGroupNumber,mMessageType),1);
                break;
            case R.id.play_or_pause:
                if(videoView.isPlaying()){
                    videoView.pause();
                    updatePlayState(false);
                }else {
                    if (isPrepared) {
                        videoView.start();
                        updatePlayState(true);
                    } else if (isCompleted) {
                        videoView.seekTo(0);
                        videoView.start();
                        updatePlayState(true);
                        seekBar.setProgress(0);
                        isCompleted = false;
                    }
                }
                break;
             default:
                 super.onClick(v);
                 break;

        }
    }
}
