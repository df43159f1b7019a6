/*
 * Lets the user title, describe and categorise a recorded video, then publishes it as a message of
 * type "1074". The flow starts in onCreate, which reads the arguments. onViewCreated binds the
 * views. onActivityCreated checks that the video exists, then fills in the category, duration and
 * thumbnail, and stamps recordTime. Tapping OK runs submit, which starts RenameVideoTask in the
 * background. On success, the task calls sendVideoMessage, which saves the message locally and
 * queues it for sending. The submitting and published flags stop a second submission while one is
 * running or after one has succeeded.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.os.AsyncTaskCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.SendMessageProcess;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.VideoRecorder;
import cn.soldalix.ui.comm_view.FixedAspectRelativeLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * 录制完成后, 使用时间戳作为视频的文件名
 */
@FragmentName("PublishRecordedClassFragment")
public class PublishRecordedClassFragment extends BaseResponseFragment
        implements View.OnClickListener, BackPressHandler {

    private String groupNumber;
    private String groupName;
    private boolean landscape;
    private long recordTime;
    private String videoPath;
    private long videoTime;
    private FixedAspectRelativeLayout videoLayout;
    private ImageView thumbView;
    private TextView timeView;
    private EditText descEdit;
    private EditText titleEdit;
    /**
     * Set in submit just after the rename task starts, and cleared on every failure path so the
     * user can retry.
     */
    private boolean submitting;
    /**
     * Set once the message is saved locally, so any later submit call returns at once.
     */
    private boolean published;
    private String groupType;
    private String messageType;
    private String chapterInfoText;
    /**
     * Category or chapter attached to the message; it can come from saved settings, the
     * chapter_info_text argument or the selection screen.
     */
    private CategoryResp.Category category;
    private TextView courseValue;
    /**
     * Exit dialog kept here so that onDestroyView can dismiss it and drop the reference.
     */
    private CustomDialog progressDialog18;
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.publish_recorded_class, container, false);
        return view;
    }

    /**
     * Runs on the main thread from RenameVideoTask.onPostExecute, and file is the timestamp-named
     * copy of the video.
     */
    private void sendVideoMessage(File file) {
        Message message = new Message();
        message.setType("1074");
        message.setTitle(titleEdit.getText().toString().trim());
        // Content is set only when the trimmed description is non-empty; otherwise it stays unset.
        if (!StringUtils.isEmpty(descEdit.getText().toString().trim())) {
            message.setContent(descEdit.getText().toString().trim());
        }
        // The category is attached only when it has a non-null id, and its name travels with that
        // id.
        if (category != null) {
            Long l=category.getId();
            if (l != null) {
                message.setCategoryId(l);
                message.setCategoryName(category.getName());
            }
        }
        ArrayList<Media> mediaList = new ArrayList<>(1);
        final Media m = new Media();
        m.setType("video");
        // fileId holds the local path of the renamed file.
        m.setFileId(file.getPath());
        m.setSize(String.valueOf(file.length()));
        m.setDuration(videoTime);
        // The attachment name comes from the title, so a title "Lesson 3" gives "Lesson 3.mp4".
        m.setFileName(String.format("%s.mp4", message.getTitle()));
        mediaList.add(m);
        message.setMedias(mediaList);
        message.setGroupId(groupNumber);

        Utility.fillMessageSender(message);
        Utility.fillMessageMember(getActivity(), message,groupNumber,getUserId2());
        MessageManager mService = MessageManager.getInstance(getActivity().getApplicationContext());
        final String userId = getUserId2();
        // 先保存到本地, 再加入发送队列
        ContentQueries.BaseRecord record = mService.saveLocalMessage(message, userId);
        if (record != null) {
            published = true;
            final SendMessageProcess mProcess = SendMessageProcess.getInstance(getActivity());
            mProcess.queueMessage(record.getMsgId(), record.getGNo(), userId);
            // Finishes with a null result intent because the send itself continues in the queue.
            setResultAndFinish((Intent) null);
        } else {
            submitting = false;
            dismissProgress();
        }
    }

    protected void submit() {
        // Ignores taps while a rename or save is in flight or after a successful publish.
        if (published || submitting) {
            return;
        }
        // In group type "23" a category is required before the title is checked.
        if ("23".equals(groupType)&&category==null){
            showLongToastRes(R.string.resource_type_catalog);
        }
        else{
        String  title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showLongToastRes(R.string.publish_recorded_class_err_empty_title);
        } else {
            showProgress(R.string.please_wait, false);
            // The flag is raised after the task is launched. onPostExecute runs later on this same
            // thread, so it cannot see the old value.
            AsyncTaskCompat.executeParallel(new RenameVideoTask());
            submitting = true;
        }}
    }

    /**
     * Every back press is consumed here and replaced by an exit dialog, so the screen never closes
     * straight from back.
     */
    @Override
    public boolean handleBackPressed() {
        progressDialog18=UIAction.createExitDialog(getActivity(),this);
        progressDialog18.show();
        return true;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a readable video path nothing can be published, so the fragment closes itself
        // before touching any views.
        if (StringUtils.isEmpty(videoPath) || !FileUtil.fileExists(videoPath)) {
            closeSelf();
            return;
        }
        // Loads the category last saved for this user, group and type "1074".
        category = UserSettings.getCategory(getActivity(), getUserId2(), groupNumber, "1074");
        if (category != null && courseValue != null) {
            courseValue.setText(StringUtils.nullToEmpty(category.getName()));
        }
        // In group type "23", a chapter passed in the arguments overrides the saved category.
        if (!StringUtils.isEmpty(chapterInfoText)&& "23".equals(groupType)) {
            CategoryResp.Category chapterInfo = CategoryResp.Category.fromJson(chapterInfoText);
            if (chapterInfo != null) {
                category = chapterInfo;
                courseValue.setText(StringUtils.nullToEmpty(category.getName()));
            }
        }
        // Duration shown as mm:ss from milliseconds. For example, videoTime 125400 gives s=125,
        // m=2 and ss=5, which displays as "02:05".
        final int s = Math.round(videoTime / 1000.0f);
        final int m = s / 60;
        final int ss = s % 60;
        timeView.setText(String.format("%02d:%02d", m, ss));
        // This timestamp later becomes the renamed file's name, so every submit from this screen
        // targets the same name.
        recordTime = System.currentTimeMillis();

        final String path = VideoRecorder.getThumbnailPath(videoPath);
        // The thumbnail is shown only when external storage is mounted and the thumbnail file
        // exists; otherwise the image view stays as laid out.
        if (FileUtil.isExternalStorageMounted() && FileUtil.fileExists(path)) {
            ImageDisplayUtils.displayImage(thumbView, path);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Result of the chapter or category selection screen; the "text" extra holds the
                // selection as JSON.
                case 4101:
                    if (data != null && data.hasExtra("text")) {
                        final String s = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(s)) {
                            CategoryResp.Category chapterInfo = CategoryResp.Category.fromJson(s);
                            if (chapterInfo != null) {
                                category = chapterInfo;
                                courseValue.setText(StringUtils.nullToEmpty(category.getName()));
                            }
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Debounce: a tap counts only if it comes more than 1000 ms after the last accepted
            // one. For example, taps at 5000, 5600 and 6100 ms submit at 5000 and 6100 only.
            synchronized (this) {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime > 1000) {
                    lastClickTime = clickTime;
                    submit();
                }
            }
        } else if (id == R.id.course) {
            // Group type "23" opens chapter selection; other types open category selection for
            // "1074". Both share request code 4101.
            if("23".equals(groupType)){
            Intent intent=NormalActivity.createChapterSelectIntent(getActivity(),groupNumber,groupName,"",messageType,"","");
            intent.putExtra("group_type",groupType);
            startActivityForResult(intent,4101);}else {
            startActivityForResult(NormalActivity.createCategorySelectIntent(getActivity(), groupNumber, groupName, "1074", groupType),
                    4101);}
        } else if (id == R.id.video_layout) {
            // Plays the local file in preview mode.
            Intent intent = VideoPlayer.createIntent(getActivity(), videoPath, getString(R.string.publish_recorded_class_preview));
            VideoPlayer.setPreviewMode(intent, true);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            groupName=bundle.getString("group_name");
            videoPath = bundle.getString("video_path");
            landscape = bundle.getBoolean("landscape", false);
            videoTime = bundle.getLong("time", 0L);
            groupType = bundle.getString("group_type");
            messageType=bundle.getString("message_type");
            // chapterInfoText stays null unless the key is present, so onActivityCreated skips the
            // chapter override.
            if(bundle.containsKey("chapter_info_text")){
                chapterInfoText=bundle.getString("chapter_info_text");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(progressDialog18!=null){
            if(progressDialog18.isShowing())
            {progressDialog18.dismiss();}
            progressDialog18=null;
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.publish_recorded_class_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        titleEdit = (EditText) view.findViewById(R.id.class_title);
        titleEdit.setHint(R.string.publish_recorded_class_hint_title);
        final View column = view.findViewById(R.id.course);
        // The course row is active only for group type "23"; otherwise it is hidden and
        // courseValue stays null.
        if("23".equals(groupType)) {
            column.setOnClickListener(this);
            courseValue=(TextView)column.findViewById(R.id.value);
            UIAction.setKeyTextRes(column, R.string.course_group_add_column);
            TextView textView=(TextView)column.findViewById(R.id.key);
            textView.setText(R.string.course_group_add_column);
            UIAction.setValueHintRes(column, R.string.course_group_add_column_hit);
        }else{
            column.setVisibility(View.GONE);
        }
        descEdit = (EditText) view.findViewById(R.id.input_desc);
        videoLayout = (FixedAspectRelativeLayout) view.findViewById(R.id.video_layout);
        videoLayout.setOnClickListener(this);

        timeView = (TextView) view.findViewById(R.id.time);
        // For landscape recordings, the preview box takes the screen's width-to-height ratio. For
        // example, 1080x1920 gives 0.5625.
        if (landscape) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            final int screenWidth = dm.widthPixels;
            final int screenHeight = dm.heightPixels;
            videoLayout.setAspect((float) screenWidth / screenHeight);
        }
        thumbView = (ImageView) view.findViewById(R.id.video_thumb);
    }

    /**
     * Renames the recording in the background so the file I/O stays off the main thread, then
     * reports back on the main thread.
     */
    private class RenameVideoTask extends AsyncTask<Void, Void, Integer> {

        private File renamedFile;

        /**
         * 0: 成功, 1: 文件不存在或不可读, 2: 重命名及复制均失败
         */
        @Override
        protected Integer doInBackground(Void... params) {
            File file = new File(videoPath);
            if (!file.exists() || !file.canRead() || file.length() < 1) {
                return 1;
            }
            // The new name is recordTime plus ".mp4", in the same directory as the original.
            renamedFile = new File(file.getParentFile(), String.format("%d.mp4", recordTime));
            // Rename is tried first. If it fails, a copy is tried, and in that case the original
            // file stays in place.
            if (!file.renameTo(renamedFile) && !FileUtil.copyFile(file, renamedFile)) {
                return 2;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Result 0 moves on to the local save. Results 1 and 2 show a toast, reset the
            // submitting flag and close the progress dialog.
            switch (integer) {
                case 0:
                    sendVideoMessage(renamedFile);
                    break;
                case 1:
                    showShortToastRes(R.string.file_not_found);
                    submitting = false;
                    dismissProgress();
                    break;
                case 2:
                    showShortToastRes(R.string.action_failed);
                    submitting = false;
                    dismissProgress();
                    break;
            }
        }
    }

    /**
     * Time of the last accepted OK tap, read and written inside the synchronized block in onClick.
     */
    protected long lastClickTime = 0;
}
