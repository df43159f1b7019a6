package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ClearMembersRequest;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.VisualRangeInfo;
import cn.soldalix.groups.ui.base.LoadingDialog;
import cn.soldalix.groups.utils.HtmlFetcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;

import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;

/**
 * <p>发布视图</p>
 *
 */

public class VPublishMessageBarView extends LinearLayout implements View.OnClickListener {

    /**
     * 图片
     */
    private View pickImageView;

    /**
     * 表情按钮
     */
    protected View faceView;

    /**
     * At
     */
    private View atView;

    /**
     * Tag
     */
    private View tagView;

    /**
     * 录音
     */
    private View recordView;

    /**
     * 文件
     */
    private View fileView;

    /**
     * 语音输入
     */
    protected ImageView voiceInputView;

    /**
     * 应用
     */
    private View appsView;

    /**
     * 应用描述
     */
    private TextView appsDescView;

    /**
     * 可见范围
     */
    private View visualRangeView;
    /**
     * These are the icon and text that setVisualRangeStatus updates to reflect the current visible
     * range.
     */
    private ImageView visualRangeIcon;
    private TextView visualRangeDesc;

    /**
     * 插入超链
     */
    private View insertLinkView;

    /**
     * Created for the first valid link and then reused. It is shown when the fetch subscribes and
     * dismissed when the fetch completes or fails.
     */
    private LoadingDialog waitDialog;
    /**
     * Built on the first link tap and kept for reuse, together with linkInputEdit taken from its
     * layout.
     */
    private MgAlertDialog linkDialog;
    private EditText linkInputEdit;

    /**
     * When this is null, fetched documents are ignored.
     */
    private LinkParsedListener linkParsedListener;

    /**
     * 群组类型
     */
    private String groupType;

    /**
     * 输入监听器
     */
    private InputListener inputListener;

    /**
     * Optional; while it is null, video clicks and results for request code 207 are skipped.
     */
    private VideoInsertListener videoListener;

    /**
     * Callback that receives the Document produced from a URL typed into the link dialog.
     */
    public interface LinkParsedListener {
        void onLinkParsed(Document document);
    }


    /**
     * Click callbacks that take an int receive the request code to start their picker with, and
     * the matching result callbacks are called from handleActivityResult.
     */
    public interface InputListener {

        /**
         * 表情点击
         */
        void onFaceClick(View view);


        /**
         * At点击
         */
        void onAtClick(int requestCode);


        /**
         * Tag点击
         */
        void onTagClick(int requestCode);


        /**
         * 按住说话点击
         */
        void onRecordClick();


        /**
         * 文件点击
         */
        void onFileClick(int requestCode);


        /**
         * 图片点击
         */
        void onPickImageClick(int requestCode);


        /**
         * 语音输入点击
         */
        void onVoiceInputClick();


        /**
         * 可见范围点击
         */
        void onVisualRangeClick(int requestCode);


        /**
         * 应用点击
         */
        void onAppsClick();


        /**
         * At选择结果处理
         *
         * @param intent 数据
         */
        void onAtResult(Intent intent);


        /**
         * 文件选择结果处理
         *
         * @param data 数据
         */
        void onFileResult(Intent data);


        /**
         * Tag选择结果处理
         *
         * @param data 数据
         */
        void onTagResult(Intent data);


        /**
         * 图片选择结果处理
         *
         * @param data 数据
         */
        void onImageResult(Intent data);


        /**
         * 可见范围结果
         */
        void onVisualRangeChanged(VisualRangeInfo visualRangeInfo);

    }

    /**
     * Kept separate from InputListener, so the video button reacts only once a listener is set
     * through setVideoListener.
     */
    public interface VideoInsertListener {
        void onInsertVideoClick(View view);

        void onVideoResult(Intent data);
    }

    public VPublishMessageBarView(Context context) {
        super(context);
    }

    public VPublishMessageBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VPublishMessageBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VPublishMessageBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onClick(View v) {
        // With no input listener set, every button, including video and link, does nothing.
        if (inputListener == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.pick_image) {
            // The request codes passed here are the values handleActivityResult switches on: 202
            // image, 203 file, 204 at, 205 tag and 206 visual range. Each result therefore returns
            // to the callback that started it.
            inputListener.onPickImageClick(202);
        } else if (id == R.id.face) {
            inputListener.onFaceClick(v);
        } else if (id == R.id.at) {
            inputListener.onAtClick(204);
        } else if (id == R.id.tag) {
            inputListener.onTagClick(205);
        } else if (id == R.id.record) {
            inputListener.onRecordClick();
        } else if (id == R.id.file) {
            inputListener.onFileClick(203);
        } else if (id == R.id.voice_input) {
            inputListener.onVoiceInputClick();
        } else if (id == R.id.visual_range) {
            inputListener.onVisualRangeClick(206);
        } else if (id == R.id.apps) {
            inputListener.onAppsClick();
        } else if (id == R.id.insert_video) {
            if (videoListener != null) {
                videoListener.onInsertVideoClick(v);
            }
        } else if (id == R.id.insert_link) {
            // The dialog and its handlers are built only once; later taps reuse it and just call
            // show.
            if (linkDialog == null) {
                linkDialog = new MgAlertDialog(getContext(), R.layout.dialog_with_input);
                View contentView = linkDialog.getWindow().getDecorView();
                linkDialog.setAutoDismiss(false);
                linkInputEdit = (EditText) contentView.findViewById(R.id.input);
                linkInputEdit.setHint(R.string.link_hint);
                // Cancel only closes the dialog, so any typed text stays in the field for the next
                // show.
                linkDialog.setButton(MgAlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        linkDialog.dismiss();
                    }
                });
                linkDialog.setDefaultButton(MgAlertDialog.BUTTON_POSITIVE);
                linkDialog.setButton(MgAlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String link = linkInputEdit.getText().toString();
                        // An empty field or text that does not match REGEX_URL shows a toast and
                        // returns before dismissing, so the user can correct the text.
                        boolean invalid = StringUtils.isEmpty(link) ||
                                !Pattern.matches(REGEX_URL, link);
                        if (invalid) {
                            ToastUtils.showShortRes(getContext(), R.string.link_error_hint);
                            return;
                        }

                        if (!link.startsWith("https://") && !link.startsWith("http://")) {
                            StringUtils.Builder b = StringUtils.newBuilder();
                            b.append("http://");
                            b.append(link);
                            link = b.build();
                        }

                        if (waitDialog == null) {
                            waitDialog = new LoadingDialog(getContext());
                            waitDialog.setMessage(R.string.please_wait);
                            waitDialog.setCancelable(true);
                            waitDialog.setCanceledOnTouchOutside(true);
                        }
                        // The loading dialog is shown on subscribe and dismissed on both
                        // completion and error. The input is cleared in both cases, so the reused
                        // dialog opens empty.
                        HtmlFetcher.fetch(link)
                                .subscribe(new io.reactivex.Observer<Document>() {
                                    @Override
                                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                                        MGApp.getInstance();
                                        // Posted to the main thread so that show runs there,
                                        // whatever thread the subscription happens on.
                                        MGApp.postToMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                waitDialog.show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onNext(Document value) {
                                        if (linkParsedListener != null) {
                                            // Only documents are forwarded; an error reaches no
                                            // listener and just clears the input and closes the
                                            // loading dialog.
                                            linkParsedListener.onLinkParsed(value);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        linkInputEdit.setText("");
                                        waitDialog.dismiss();
                                    }

                                    @Override
                                    public void onComplete() {
                                        linkInputEdit.setText("");
                                        waitDialog.dismiss();
                                    }

                        });
                        // The link dialog closes as soon as the fetch starts, leaving the loading
                        // dialog on screen.
                        linkDialog.dismiss();
                    }
                });

                linkDialog.setTitle(R.string.input_link_url);
                linkDialog.setTitleGravity(Gravity.CENTER);
            }

            linkDialog.show();
        }
    }

    public void setLinkParsed(LinkParsedListener listener) {
        this.linkParsedListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every child id looked up here must exist in the inflated layout, because each result is
        // used without a null check.
        pickImageView = findViewById(R.id.pick_image);
        pickImageView.setOnClickListener(this);

        faceView = findViewById(R.id.face);
        faceView.setOnClickListener(this);

        atView = findViewById(R.id.at);
        atView.setOnClickListener(this);

        tagView = findViewById(R.id.tag);
        tagView.setOnClickListener(this);

        recordView = findViewById(R.id.record);
        recordView.setOnClickListener(this);

        fileView = findViewById(R.id.file);
        fileView.setOnClickListener(this);

        voiceInputView = (ImageView) findViewById(R.id.voice_input);
        voiceInputView.setOnClickListener(this);

        appsView = findViewById(R.id.apps);
        appsView.setOnClickListener(this);

        appsDescView = (TextView) findViewById(R.id.apps_desc);

        visualRangeView = findViewById(R.id.visual_range);
        visualRangeView.setOnClickListener(this);
        visualRangeIcon = (ImageView) findViewById(R.id.visual_rang_ico);
        // Starts in the public state, which matches what setVisualRangeStatus shows for a null
        // range.
        visualRangeIcon.setImageResource(R.drawable.bg_message_open);
        visualRangeDesc = (TextView) findViewById(R.id.visual_range_desc);

        View videoView = findViewById(R.id.insert_video);
        // When video is enabled the button gets a click listener and is made visible.
        if (CommConfig.isVideoEnabled()) {
            videoView.setVisibility(VISIBLE);
            videoView.setOnClickListener(this);
        }

        insertLinkView = findViewById(R.id.insert_link);
        // The link button is always shown at inflation; setInsertLinkVisibility or hideAllButtons
        // can hide it later.
        insertLinkView.setVisibility(VISIBLE);
        insertLinkView.setOnClickListener(this);
    }

    public void setGroupType(String type) {
        // Read only by setVisualRangeStatus, so set it before a range is shown if the group-count
        // branch is to apply.
        this.groupType = type;
    }

    /**
     * 设置输入监听器
     *
     * @param inputListener 输入监听器
     */
    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * Goes through performClick so the tap reaches onClick and the record callback just as a real
     * touch would.
     */
    public void performRecordClick() {
        if (recordView != null) {
            recordView.performClick();
        }
    }

    /**
     * 隐藏所有按钮
     */
    public void hideAllButtons() {
        // The pick image and video buttons are not touched here and keep their current visibility.
        faceView.setVisibility(GONE);
        appsView.setVisibility(GONE);
        atView.setVisibility(GONE);
        recordView.setVisibility(GONE);
        fileView.setVisibility(GONE);
        tagView.setVisibility(GONE);
        visualRangeView.setVisibility(GONE);
        visualRangeIcon.setVisibility(GONE);
        visualRangeDesc.setVisibility(GONE);
        appsDescView.setVisibility(GONE);
        voiceInputView.setVisibility(GONE);
        insertLinkView.setVisibility(GONE);
    }

    public ImageView getVoiceInputView() {
        return voiceInputView;
    }

    /**
     * 设置语音输入的显示状态
     *
     * @param visibility 状态
     */
    public void setVoiceInputVisibility(int visibility) {
        // These null checks let the setters be called before onFinishInflate without any effect.
        if (voiceInputView != null) {
            voiceInputView.setVisibility(visibility);
        }
    }

    /**
     * 设置语音输入的选中状态
     *
     * @param select 选中状态
     */
    public void setVoiceInputSelect(boolean select) {
        if (voiceInputView != null) {
            voiceInputView.setSelected(select);
        }
    }


    /**
     * 设置图片的显示状态
     *
     * @param visibility 状态
     */
    public void setPickImageVisibility(int visibility) {
        if (pickImageView != null) {
            pickImageView.setVisibility(visibility);
        }
    }

    /**
     * 设置表情按钮的显示状态
     *
     * @param visibility 状态
     */
    public void setFaceBtnVisibility(int visibility) {
        if (faceView != null) {
            faceView.setVisibility(visibility);
        }
    }

    /**
     * 设置表情按钮的状态
     *
     * @param select 选中状态
     */
    public void setFaceSelect(boolean select) {
        if (faceView != null) {
            faceView.setSelected(select);
        }
    }

    /**
     * 设置文件选择按钮的状态
     *
     * @param visibility 显示状态
     */
    public void setFileVisibility(int visibility) {
        if (fileView != null) {
            fileView.setVisibility(visibility);
        }
    }

    /**
     * 设置标签按钮的状态
     *
     * @param visibility 显示状态
     */
    public void setTagVisibility(int visibility) {
        if (tagView != null) {
            tagView.setVisibility(visibility);
        }
    }

    /**
     * 设置录音按钮的状态
     *
     * @param visibility 显示状态
     */
    public void setRecordVisibility(int visibility) {
        if (recordView != null) {
            recordView.setVisibility(visibility);
        }
    }

    /**
     * 设置录音按钮的选择状态
     *
     * @param select 选择状态
     */
    public void setRecordSelect(boolean select) {
        if (recordView != null) {
            recordView.setSelected(select);
        }
    }

    /**
     * 设置At按钮的状态
     *
     * @param visibility 显示状态
     */
    public void setAtVisibility(int visibility) {
        if (atView != null) {
            atView.setVisibility(visibility);
        }
    }

    /**
     * 设置可见范围按钮的显示状态
     *
     * @param visibility 显示状态
     */
    public void setVisualRangeVisibility(int visibility) {
        if (visualRangeView != null) {
            visualRangeView.setVisibility(visibility);
        }
    }

    public View getVisualRangBtn() {
        return visualRangeView;
    }

    public void setVisualRangeStatus(VisualRangeInfo visualRangeInfo) {
        // A null range is shown as public, with the default text and the open icon.
        if (visualRangeInfo == null) {
            visualRangeDesc.setText(getContext().getString(R.string.message_visual_public));
            visualRangeIcon.setImageResource(R.drawable.bg_message_open);
            return;
        }

        String type = visualRangeInfo.getType();
        // Public ranges show the description carried by the info itself, while private ranges use
        // a fixed tip string.
        if ("visual_public".equals(type)) {
            visualRangeDesc.setText(visualRangeInfo.getDesc());
            visualRangeIcon.setImageResource(R.drawable.bg_message_open);
        } else if ("visual_private".equals(type)) {
            visualRangeDesc.setText(getContext().getString(R.string.message_visual_private_tip));
            visualRangeIcon.setImageResource(R.drawable.bg_message_private);
        } else {
            // Any other type summarises its request. A missing request or an empty list returns
            // early and leaves both the text and the icon as they were.
            ClearMembersRequest request = visualRangeInfo.getRequest();
            if (request == null) {
                return;
            }
            // For group types "5" and "9", the text counts groups whose own type is neither "3"
            // nor "4". For example, four groups with one of type "3" show a count of 3, and a
            // count of zero clears the text.
            if ("5".equals(groupType) || "9".equals(groupType)) {
                List<GroupInfo> list = request.getGroups();
                if (list == null || list.isEmpty()) {
                    return;
                }
                int groupCount = 0;
                for (GroupInfo g : list) {
                    if (!"3".equals(g.getGroupType()) && !"4".equals(g.getGroupType())) {
                        ++groupCount;
                    }
                }
                if (groupCount > 0) {
                    visualRangeDesc.setText(getContext().getString(R.string.group_count_fmt, groupCount));
                } else {
                    visualRangeDesc.setText("");
                }
            } else {
                List<GroupRelationInfo> list = request.getGroupRelations();
                if (list == null || list.isEmpty()) {
                    return;
                }
                int groupInfoCount = 0;
                for (GroupRelationInfo info : list) {
                    if (!StringUtils.isEmpty(info.getGroupId())) {
                        ++groupInfoCount;
                    }
                }
                // Relations with a groupId count as groups and the rest as members, but members
                // are counted only when at least one group exists. Example: five relations with
                // three groupIds give 3 groups and 2 members; five with none give groupInfoCount
                // 0, so the plain format receives all 5.
                int memberInfoCount = groupInfoCount > 0 ? (list.size() - groupInfoCount) : 0;
                if (memberInfoCount > 0 && groupInfoCount > 0) {
                    visualRangeDesc.setText(getContext().getString(R.string.group_and_mem_info_count_fmt, groupInfoCount, memberInfoCount));
                } else if (memberInfoCount == 0 && groupInfoCount > 0) {
                    visualRangeDesc.setText(getContext().getString(R.string.group_oney_info_count_fmt, groupInfoCount));
                } else if (groupInfoCount == 0) {
                    visualRangeDesc.setText(getContext().getString(R.string.group_info_count_fmt, list.size()));
                }
            }

            // The see icon is used only for private_part_publish; every other summarised type gets
            // the see_no icon.
            if ("private_part_publish".equals(visualRangeInfo.getType())) {
                visualRangeIcon.setImageResource(R.drawable.bg_message_see);
            } else {
                visualRangeIcon.setImageResource(R.drawable.bg_message_see_no);
            }
        }
    }

    public void setAppDesc(int resId) {
        if (appsDescView != null) {
            appsDescView.setText(resId);
        }
    }

    /**
     * 设置应用按钮的选中状态
     *
     * @param visibility 选中状态
     */
    public void setAppSelect(boolean visibility) {
        // Despite the parameter name, this sets the selected state, not the visibility.
        if (appsView != null) {
            appsView.setSelected(visibility);
        }
    }

    public void setVideoListener(VideoInsertListener listener) {
        this.videoListener = listener;
    }


    public void setInsertLinkVisibility(int visibility) {
        if (insertLinkView != null) {
            insertLinkView.setVisibility(visibility);
        }
    }

    /**
     * 处理文件，图片，Tag
     *
     * @param requestCode 客户端请求值
     * @param resultCode  结果码
     * @param data        数据
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 202 to 205 call inputListener directly, so a listener must be set before results
        // for those codes arrive.
        switch (requestCode) {
            case 203: {
                inputListener.onFileResult(data);
                break;
            }

            case 202: {
                inputListener.onImageResult(data);
                break;
            }

            case 204: {
                inputListener.onAtResult(data);
                break;
            }

            case 205: {
                inputListener.onTagResult(data);
                break;
            }

            case 206: {
                // Visual range results need a non-empty text extra; without one, the method
                // returns without updating the label or notifying the listener.
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // The parsed range is shown on the label before the listener is told about it.
                VisualRangeInfo visualRangeInfo = VisualRangeInfo.parse(text);
                setVisualRangeStatus(visualRangeInfo);
                inputListener.onVisualRangeChanged(visualRangeInfo);
                break;
            }

            case 207: {
                // Video results go only to the video listener and are dropped while none is set.
                if (videoListener != null) {
                    videoListener.onVideoResult(data);
                }
            }
        }
    }

    /**
     * Accepts an optional http, https, ftp or ftps scheme, then a host of at least two
     * dot-separated parts made of word characters and hyphens, then an optional path or query
     * whose last character is not a dot, comma or colon.
     */
    private static final String REGEX_URL = "^(?:(ht|f)tps?://)?[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-\\.,@?^=%&:\\/~\\+#]*[\\w\\-\\@?^=%&\\/~\\+#])?$*";
}
