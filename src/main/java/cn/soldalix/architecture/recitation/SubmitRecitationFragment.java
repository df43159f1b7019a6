/*
 * Lets the user record a spoken recitation against an existing message and submit it as a new
 * message. onCreate reads the screen arguments and, when a "text" JSON attachment has a file id,
 * turns it into an attachment record. onViewCreated then shows a retry view if that accompaniment
 * file is not yet on disk. Tapping that view runs retryDownload, which may ask before using mobile
 * data, then downloadMusic, whose result comes back to handleResponse as request 769. A finished
 * recording replaces the single pending clip; the confirm button builds a type "1187" message that
 * MediaUploader2 uploads. onUploadComplete publishes it, and the 1026 response opens the
 * recitation detail search screen.
 */
package cn.soldalix.architecture.recitation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ReciteInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.ModelEssayMessageHeaderView;
import cn.soldalix.groups.ui.view.RecordImageButton;
import cn.soldalix.groups.ui.view.SwipeTouchListener;
import cn.soldalix.groups.utils.AudioRecorder;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.MediaUploader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述:提交诵读结果的界面
 */
@FragmentName(value = "SubmitRectionMessageFragment")
public class SubmitRecitationFragment extends BaseResponseFragment implements
		DialogInterface.OnDismissListener, View.OnClickListener,
		FileManager.ProgressListener, AudioBubbleView.AudioPlayCtrl.PlayCallback,
		DetectKeyboardFooterPanel.OnShowListener, MessageAudiosView.OnAudioClickListener,
		MessageAudiosView.OnAudioDeleteListener, RecordImageButton.OnGetMusicClickListener,
		SwipeTouchListener.SwipeListener,MediaUploader2.UploadCallback,BackPressHandler,
		AudioRecorder.RecordCallbacks ,AudioRecorder.RecordFinishListener{
	private String groupId;
	private String groupNumber;
	private String groupName;
	private String groupType;
	private String msgId;
	private String text;
    private Message2 simpleMessage;

	/**
	 * True only when the referenced message's ReciteInfo has isHideContent equal to "1". While it
	 * is true, the header view is hidden during recording and shown again afterwards.
	 */
	private boolean sectionEnabled = false;

	private ScrollView scrollView;
	private View sectionView;
	private View backView;

	private MessageAudiosView audiosView;
	private ModelEssayMessageHeaderView messageHeaderView;
	private RecordImageButton recordButton;
	/**
	 * Filled by needsDownload or retryDownload as the download target path. fileSize stays 0 when
	 * the record has no size, which later lets the download skip the data-usage alert.
	 */
	private String localFilePath;
	private long fileSize;
	private CustomDialog runoffDialog;
	private AudioBubbleView playingBubble;
	private AudioBubbleView.AudioPlayCtrl audioPlayer;
	/**
	 * Holds at most one clip, because onRecordFinished clears the list before adding the new
	 * recording.
	 */
	private ArrayList<Audio> audioList;
	private String playingUri;
	/**
	 * Stays null when the "text" argument is empty or its Media has no file id; every download
	 * path then does nothing.
	 */
	private ContentQueries.AttachmentRecord mediaInfo;
	private CustomDialog progressDialog24;

	private String messageType;
	private String fromUserId;

	/**
	 * The message being submitted and the upload position; both are kept between the uploader
	 * callbacks.
	 */
	private Message message;
	private int index = 0;
	private String userId;
	/**
	 * Set once the user accepts the mobile-data alert, so later retries download without asking
	 * again.
	 */
	private boolean runoffConfirmed = false;

	/**
	 * Copies server media fields into the local record. Each time, duration and watch time that is
	 * missing or cannot be parsed is written as -888L instead of being left unset.
	 */
	private static void copyMediaToInfo(Context context, Media media, ContentQueries.AttachmentRecord info) {
		info.setAId(String.valueOf(media.getId()));
		info.setType(media.getType());
		info.setRUri(media.getFileId());
		info.setName(media.getFileName());
		info.setSize(media.getSize());
		info.setStatus(media.getContent());
		info.setRm(media.getRemark());
		info.setEx(media.getExtension());
		info.setDesc(media.getDescription());
		String createTime = media.getCreateTime();
		if (createTime != null) {
			Date date = DateTimeUtil.parseGmtTime(context, createTime);
			if (date != null) {
				info.setCTime(date.getTime());
			} else {
				info.setCTime(-888L);
			}
		} else {
			info.setCTime(-888L);
		}
		String modifyTime = media.getModifyTime();
		if (modifyTime != null) {
			Date date = DateTimeUtil.parseGmtTime(context, modifyTime);
			if (date != null) {
				info.setMTime2(date.getTime());
			} else {
				info.setMTime2(-888L);
			}
		} else {
			info.setMTime2(-888L);
		}

		Long duration = media.getDuration();
		if (duration != null) {
			info.setDr(duration);
		} else {
			info.setDr(-888L);
		}

		Long watchTime = media.getWatchTime();
		if (watchTime != null) {
			info.setWTime(watchTime);
		} else {
			info.setWTime(-888L);
		}
	}

	/**
	 * 下载音乐
	 */
	private void downloadMusic(boolean isDelete, String uri) {
		// The key passed to the download is the attachment id, falling back to the uri when there
		// is no record. The file goes to localFilePath with fileSize as the expected total.
		FileManager.FileDownloadInfo info = new FileManager.FileDownloadInfo();
		info.setUrl(uri);
		info.setFilePath(localFilePath);
		info.setTotalBytes(fileSize);
		info.setUserId(UserInfo.getInstance().getUserId());

		initHandler();
		showProgress(R.string.recitation_music_loading, true);
		// Request id 769 must match the music-download case in handleResponse, which dismisses
		// this progress and reports the result.
		FileManager.getInstance(getActivity()).download(info, 769, this,
				null, false, isDelete, mediaInfo != null ? mediaInfo.getAId() : uri,
				new WeakRefResponseListener(this));
	}

	 /**
	  * && binds tighter than ||, so the tip-text check belongs only to the record-button branch.
	  * There is input when a clip exists, or when the tip reads the end-recite text, which is what
	  * the button shows during recording.
	  */
	 private boolean hasRecitationInput() {
		//有录音或正在录音时才算有输入
		if ((audioList != null && !audioList.isEmpty()) || (recordButton != null && recordButton.getTipView() != null)
				&& StringUtils.isSameIgnoreCase(recordButton.getTipView().getText().toString(), getString(R.string.action_end_recite))) {
			return true;
		}
		return false;
	}



	/**
	 * 是否需要下载功能
	 *
	 * @return 是true, 否false
	 */
	private boolean needsDownload() {
			// Has side effects: it fills fileSize and localFilePath even when it returns false for
			// an existing file. Example: name "song.mp3" with size "2048" gives fileSize 2048 and
			// a path of <fileDir>/song.mp3. A size that cannot be parsed returns false, so no
			// download is offered.
			if (mediaInfo != null) {
				String fileSize = mediaInfo.getSize();
				String ext = Utility.getFileExtension(mediaInfo.getName());
				if (StringUtils.isEmpty(ext)) {
					ext = mediaInfo.getEx();
				}
				if (!StringUtils.isEmpty(fileSize)) {
					try {
						this.fileSize = Long.parseLong(fileSize);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}

				// The base name is stripped of its extension, then the extension from the name (or
				// else the record's ex) is added back. If both are empty, the path has no
				// extension.
				String localFilePath = new File(MGApp.getFileDir(),
						StringUtils.nullToEmpty(Utility.stripFileExtension(mediaInfo.getName()))).getPath();
				if (!StringUtils.isEmpty(ext)) {
					localFilePath = String.format("%s.%s", localFilePath, ext);
				}
				this.localFilePath = localFilePath;

				File file = null;
				if (!StringUtils.isEmpty(localFilePath)) {
					file = new File(localFilePath);
				}
				// Only existence decides here; a partial file counts as present. Size is compared
				// later, in retryDownload.
				if (file != null && file.exists() && file.isFile()) {
					return false;
				}
				return true;
			}


		return false;
	}

	/**
	 * 重新下载音乐
	 */
	private void retryDownload() {

		if (mediaInfo != null && needsDownload()) {
			String fileId = mediaInfo.getName();
			String fileUrl = mediaInfo.getRUri();
			if (!StringUtils.isEmpty(fileUrl)) {
				fileUrl = ServerUrls.resolveFileUrl(fileUrl);
			}
			boolean isDelete = true;
			String ext = null;
			File file = null;
			String localFilePath = this.localFilePath;

			// This fallback keeps the full name before adding the extension. needsDownload
			// normally sets localFilePath first, which skips this block.
			if (StringUtils.isEmpty(localFilePath)) {
				ext = Utility.getFileExtension(fileId);
				if (StringUtils.isEmpty(ext)) {
					ext = mediaInfo.getEx();
				}

				localFilePath = new File(MGApp.getFileDir(), fileId).getPath();
				if (!StringUtils.isEmpty(ext)) {
					localFilePath = String.format("%s.%s", localFilePath, ext);
				}
				this.localFilePath = localFilePath;
			}

			boolean download = true;
			file = new File(localFilePath);
			// A local file whose length equals the known size counts as complete. Example:
			// fileSize 2048 and a file of 2048 bytes means no download.
			if (fileSize != 0 && fileSize == file.length()) {
				download = false;
			}

			// A file larger than expected is deleted first. isDelete passes on whether that
			// deletion worked, and stays true when nothing needed deleting.
			if (fileSize > 0 && file.length() > fileSize) {
				isDelete = file.delete();
			}

			if (download) {
				// The threshold is 100*1024 = 102400 bytes. On mobile data, a 204800-byte file
				// shows the alert, while an unknown size (0) downloads straight away.
				if (runoffConfirmed || Utility.isWifiOrEthernetConnected(getActivity()) || fileSize < 100*1024) {
					downloadMusic(isDelete, fileUrl);
				} else {
					showRunoffAlert();
				}
			}
		}
	}


	private void showRunoffAlert() {
		// The positive button records consent and retries the download. The negative button calls
		// cancel, which fires the cancel listener and leaves the screen through onBackPressed.
		runoffDialog = UIAction.createMgDialog(getActivity());
		runoffDialog.setMessageRes(-1);
		runoffDialog.setMessage(getString(R.string.view_file_download_runoff_alert,
				Utility.formatFileSize(fileSize)));
		runoffDialog.setCanceledOnTouchOutside(false);
		runoffDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				getActivity().onBackPressed();
			}
		});
		runoffDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						runoffConfirmed = true;
						retryDownload();
					}
				});
		runoffDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		runoffDialog.show();
	}

	/**
	 * 提交消息
	 */
	private void submitMessage() {
		// index is the resume position kept by onUploadFailed and onUploadComplete; onClick resets
		// it whenever a fresh message is built.
		new MediaUploader2(getActivity(), message, index, this);
	}


	@Nullable
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.submit_rection_message_view, container, false);
	}

	@Override
	public void onUploadFailed(Message message, int submitStatus) {
		// Only the toast and progress are handled here; the status kept below is what the uploader
		// reported.
		showLongToastRes(R.string.action_failed);
		dismissProgress();
		// Keeps the partly uploaded message and its status.
		this.index = submitStatus;
		this.message = message;
	}
	@Override
	protected void handleResponse(Response response) {
		// A response can arrive after the fragment is detached; getString, the views and
		// startActivity all need it attached.
		if (!isAdded()) {
			return;
		}

		switch (response.getRequestInfo().getRequestId()) {
			case 769:
				// 音乐下载
				dismissProgress();
				FileManager.FileResponse fileResponse = (FileManager.FileResponse) response;
				int resultCode = fileResponse.getResultCode();
				// Result code 2 is treated as success and hides the retry view. Any other code
				// leaves the view visible so the user can tap it again.
				if (2 == resultCode) {
					showLongToastRes(R.string.recitation_music_load_finish);
					backView.setVisibility(View.GONE);
					// 下载完成
				} else {
					showLongToastRes(R.string.recitation_music_load_failed);
					// 失败
				}

				break;
			case 1026:
				dismissProgress();
				MessageListResp messageListResp = (MessageListResp) response.getData();
				// Code 1 means success; any other code or a null body only dismisses the progress.
				if (messageListResp != null && messageListResp.getCode() == 1) {
					dismissProgress();
					List<Message> msgList = messageListResp.getMessages();
					if (msgList != null && !msgList.isEmpty()) {
						Message message = msgList.get(0);
						Intent intent = new Intent();
						// The screen finishes with an empty result, then the same variable is
						// reused for the detail intent started below.
						setResultAndFinish(intent);
						SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(
								groupId, groupNumber,  groupType,
								groupName);
						params.setType(7);
						if (!StringUtils.isEmpty(messageType)) {
							params.setMessageType(messageType);
						}
						params.setMsgId(msgId);
						params.setTitle(getString(R.string.recitation_detial_title));
						intent = NormalActivity.buildSearchIntent(getActivity(), params);
						// This extra key uses the same spelling as the argument read in onCreate,
						// and the two must stay identical.
						intent.putExtra("messaeg_from_user_id", fromUserId);
						// The "remark" extra is added only when the first returned message's read
						// flag equals ENABLED.
						boolean remark = message != null && (Constants.EnableFlag.ENABLED == message.getReaded());
						if (remark) {
							intent.putExtra("remark", true);
						}
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
				break;
			default:
				super.handleResponse(response);
				break;
		}
	}
	/**
	 * 音频播放结束的回调
	 */
	@Override
	public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl ctrl, String uri) {
		stopAudioPlayback();
	}

	@Override
	public void onSendSuccess(AudioBubbleView.AudioPlayCtrl ctrl, String uri, String from) {
	}

	@Override
	public void onSendSuccessWithText(AudioBubbleView.AudioPlayCtrl ctrl, String uri, String text, String from) {
	}

	@Override
	public void onChildShown(DetectKeyboardFooterPanel footerPanel, View footer,
							 int bottom) {
	}

	@Override
	public void onAudioClick(MessageAudiosView audiosView,
							 View v, View targetView, Object data) {
		// A null item, a missing file, or a tap on the clip already playing all stop playback.
		// Tapping the playing clip therefore works as a stop toggle.
		Audio info = (Audio) data;
		if (info == null) {
			stopAudioPlayback();
		} else {
			String uri = info.getLocalUri();
			if (StringUtils.isEmpty(uri)
					|| uri.equals(playingUri) || !FileUtil.fileExists(uri)) {
				stopAudioPlayback();
				return;
			}
			if (audioPlayer == null) {
				audioPlayer = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
			}
			// Stopping first resets the previous bubble and releases the player before it plays
			// the new uri.
			stopAudioPlayback();

			audioPlayer.play(uri, null, null, null);
			playingUri = uri;
			playingBubble = (AudioBubbleView) targetView;
			playingBubble.start();
		}
	}

	@Override
	public void onDelete(MessageAudiosView audiosView,
						 View v, Object data) {
		// If the deleted clip is playing, it is stopped before removal so no bubble is left
		// animating for a recycled view.
		if (data != null) {
			Audio info = (Audio) data;
			String playingFile = playingUri;
			if (playingFile != null && playingFile.equals(info.getLocalUri())) {
				stopAudioPlayback();
			}
			if (audioList != null) {
				audioList.remove(info);
			}
			this.audiosView.recycleView(v);
		}
	}


	@Override
	public void onGetMusicClick(RecordImageButton recordImageButton) {
		// localFilePath is set as soon as needsDownload runs with a record, so this can hand over
		// a path whose download has not finished.
		if (!StringUtils.isEmpty(localFilePath)) {
			recordImageButton.setLocalUri(localFilePath);
		}
	}

	@Override
	public void onTap(SwipeTouchListener listener, long duration) {
	}

	@Override
	public void onRecordStart(AudioRecorder recorder) {
		if (sectionEnabled) {
			messageHeaderView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onRecordTick(AudioRecorder recorder, int time) {
	}

	@Override
	public void onRecordPrepared(AudioRecorder recorder, String file) {
	}

	@Override
	public void onRecordFinished(AudioRecorder recorder, String file, long duration, boolean success) {
		// Reverses the hiding done in onRecordStart, before the recording is checked, so the
		// header comes back even when the recording is rejected.
		if (sectionEnabled) {
			messageHeaderView.setVisibility(View.VISIBLE);
		}
		File tFile = new File(file);
		// A missing or zero-length recording is rejected and the previous clip is kept.
		if (!tFile.exists() || tFile.length() < 1) {
			showLongToastRes(R.string.chat_record_file_incorrect);
			return;
		}

		Audio info = new Audio();
		info.setLocalUri(file);
		info.setDuration(duration);
		if (audioList == null) {
			audioList = new ArrayList<>();
		}
		// The list is cleared so a new recording replaces the old one rather than adding a second
		// clip.
		audioList.clear();
		audioList.add(info);
		audiosView.bindItems(audioList, true, false);
		// Posted so the scroll runs after the newly bound clip has been laid out.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (scrollView != null) {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}
		});
	}

	@Override
	public void onRecordError(AudioRecorder recorder, String msg, boolean prepare) {
	}

	@Override
	public void onProgress(Object info, long current, int percent, long totalBytes) {
	}

	@Override
	public boolean onPress(SwipeTouchListener listener) {
		// Touching the record button stops playback; returning false leaves the touch for further
		// handling.
		stopAudioPlayback();
		return false;
	}

	/**
	 * The player is released but kept for reuse; it is destroyed only in onDestroyView.
	 */
	protected synchronized void stopAudioPlayback() {
		if (audioPlayer != null) {
			audioPlayer.release();
		}

		playingUri = null;
		if (playingBubble != null) {
			playingBubble.reset();
		}
		playingBubble = null;
	}

	@Override
	public void onUploadComplete(Message message, int index) {
		this.message = message;
		this.index = index;
		// Needs the "userId" argument to be a numeric string; Long.valueOf throws on null or
		// non-numeric text.
		this.message.setFromUserId(Long.valueOf(userId));
		initHandler();
		// Publishing goes through a weak-reference listener, so its response reaches
		// handleResponse only while this fragment is still alive.
		MessageManager.getInstance(getActivity().getApplicationContext()).publishMessage(
				this.message, UserInfo.getInstance().getUserId(), new WeakRefResponseListener(SubmitRecitationFragment.this));
	}

	@Override
	public void onPlayError(AudioBubbleView.AudioPlayCtrl ctrl, String uri) {
		// Errors for a uri other than the one now playing are ignored, so a stale callback cannot
		// stop a newer clip.
		String txt = playingUri;
		if (StringUtils.nullSafeEquals(uri, txt)) {
			stopAudioPlayback();
		}
	}

	@Override
	public void onSwipeUpStart(SwipeTouchListener listener) {
	}

	@Override
	public void onRelease(SwipeTouchListener listener) {
	}

	@Override
	public void onProgress(int progress) {
		// Replaces the progress text with the upload percentage at each callback.
		showProgress(getString(R.string.submitting_data_fmt, progress), false);
	}

	@Override
	public void onSwipeUpCancel(SwipeTouchListener listener) {
	}

	@Override
	public boolean handleBackPressed() {
		// Returns true to consume the back press and show the exit dialog when a clip exists or
		// recording is under way. Otherwise it returns false so normal back handling runs.
		boolean find = false;
		if (hasRecitationInput()) {
			find = true;
			progressDialog24 = UIAction.createExitDialog(getActivity(), this);
			progressDialog24.show();
		}

		return find;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Depends on onViewCreated having already found messageHeaderView.
		messageHeaderView.setMessageType(messageType);
		messageHeaderView.setShowSection(true);
		messageHeaderView.bindData(this, UserInfo.getInstance().getUserId(), msgId, groupId,
				groupNumber, groupName, groupType);


       // The header must provide a simple message after bindData; sectionEnabled stays false when
       // its JSON is blank.
       simpleMessage = messageHeaderView.getSimpleMessage();
		String json = simpleMessage.getMsgJson();
		if (StringUtils.isNotBlank(json)) {
			ReciteInfo reciteInfo = ReciteInfo.parse(json);
			sectionEnabled = "1".equals(reciteInfo.getIsHideContent());
		}
	}
		@Override
		public void onViewCreated (View view, @Nullable Bundle savedInstanceState){
			super.onViewCreated(view, savedInstanceState);
			UIAction.setFragmentTitleRes(this, R.string.recitation_submit_title);
			UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
			UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
			UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
			scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
			messageHeaderView = (ModelEssayMessageHeaderView) view.findViewById(R.id.model_essay_message_header_view);
			// Created here as well as in onAudioClick, because onDestroyView nulls the player when
			// the view is torn down.
			if (audioPlayer == null) {
				audioPlayer = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
			}
			sectionView = messageHeaderView.findViewById(R.id.section);
			messageHeaderView.findViewById(R.id.section_title).setVisibility(View.GONE);
			sectionView.setVisibility(View.VISIBLE);
			audiosView = (MessageAudiosView) view.findViewById(R.id.audios);
			audiosView.setValueGetter(new AudioDurationGetter());
			audiosView.setDeleteListener(this);
			audiosView.setClickListener(this);
			recordButton = (RecordImageButton) view.findViewById(R.id.record_btn);
			recordButton.setFragment(this);
			recordButton.setRecordCallback(this);
			recordButton.setViewCallback(this);
			// 10 * 60 = 600 seconds, a ten-minute recording limit.
			recordButton.setMaxSeconds(10 * 60);
			recordButton.setStartText(getString(R.string.action_start_recite));
			recordButton.setTipText(getString(R.string.action_end_tip_text));
			recordButton.setEndText(getString(R.string.action_end_recite));
			recordButton.setGetMusicClickListener(this);

			// backView is found only here. Downloads start only from its click handler, so it is
			// non-null whenever the 769 case runs.
			if (needsDownload()) {
				backView = view.findViewById(R.id.back_view);
				backView.setOnClickListener(this);
				backView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onCreate (@Nullable Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			// The arguments bundle is required; a fragment created without arguments fails here.
			Bundle bundle = getArguments();
			groupId = bundle.getString("group_id");
			groupNumber = bundle.getString("group_number");
			groupName = bundle.getString("group_name");
			groupType = bundle.getString("group_type");
			msgId = bundle.getString("msg_id");
			messageType = bundle.getString("message_type");
			fromUserId = bundle.getString("messaeg_from_user_id");
			userId = bundle.getString("userId");
			text = bundle.getString("text");

			// The "text" argument is a Media JSON; it becomes the attachment record only when it
			// has a file id.
			if (!StringUtils.isEmpty(text)) {
				Media media = GsonUtil.getGson().fromJson(text, Media.class);
				if (media != null && !StringUtils.isEmpty(media.getFileId())) {
					mediaInfo = new ContentQueries.AttachmentRecord();
					copyMediaToInfo(getActivity(), media, mediaInfo);
				}
			}
		}
		@Override
		public void onDestroyView () {
			super.onDestroyView();
			// The player is destroyed and nulled so a recreated view builds a fresh one.
			if (audioPlayer != null) {
				audioPlayer.destroy();
				audioPlayer = null;
			}
			if (messageHeaderView != null) {
				messageHeaderView.release();
				messageHeaderView = null;
			}
			if (audioList != null) {
				audioList.clear();
			}

			// Open dialogs are dismissed so they do not outlive the view they belong to.
			if (runoffDialog != null) {
				if (runoffDialog.isShowing()) {
					runoffDialog.dismiss();
				}
				runoffDialog = null;
			}

			if (progressDialog24 != null) {
				if (progressDialog24.isShowing()) {
					progressDialog24.dismiss();
				}
				progressDialog24 = null;
			}
		}

		@Override
		public void onClick (View v){
			int id = v.getId();
			if (id == R.id.title_left_img_btn) {
				getActivity().onBackPressed();

			} else if (id == R.id.title_right_img_btn) {
				// With no clip, the confirm button does nothing.
				if (audioList != null && !audioList.isEmpty()) {
					ArrayList<Media> pictures = new ArrayList<>();
					if ((audioList != null && !audioList.isEmpty())) {
						Message message = new Message();
						for (Audio audioInfo : audioList) {
							String localUri = audioInfo.getLocalUri();
							// Clips whose file no longer exists are skipped, so the message can
							// end up with no media.
							if (!StringUtils.isEmpty(localUri)) {
								File file = new File(localUri);
								if (file.exists()) {
									Media media = new Media();
									media.setType("audio");
									media.setFileId(file.getPath());
									media.setFileName(file.getName());
									// The size field carries the clip's duration as text, not a
									// byte count.
									media.setSize(String.valueOf(audioInfo.getDuration()));
									pictures.add(media);
								}
							}
						}

						message.setMedias(pictures);
						message.setType("1187");
                        // msgId must be numeric; Long.parseLong throws otherwise. It links the
                        // recitation to the referenced message.
                        message.setParentId(Long.parseLong(msgId));
						Utility.fillMessageSender(message);
						// The group is identified by groupNumber here, the same value passed to
						// fillMessageMember.
						message.setGroupId(groupNumber);
						// Each submission gets a fresh uuid as its reference id.
						message.setRefId(MessageManager.newUuid());
						Utility.fillMessageMember(getActivity(), message, groupNumber, UserInfo.getInstance().getUserId());
						this.message = message;
						// A new message always starts uploading from position 0.
						this.index = 0;
						showProgress(R.string.submitting_data, true);
						submitMessage();
					}
				}
			} else if (id == R.id.back_view) {
				retryDownload();
			}
		}

		/**
		 * Gives the audio list the duration of each clip, which it reads back through
		 * getDuration2.
		 */
		private class AudioDurationGetter implements MessageAudiosView.AudioValueGetter<Audio> {

			@Override
			public long getDuration2(Audio info) {
				return info.getDuration();
			}
		}
	}
