/*
 * Lets the user pick a local video from a list and publish it as a group message, with an optional
 * start and end time, a receiver range and a visibility setting. onCreate reads the group and
 * message-type values from the arguments, and onViewCreated adds the range and time header rows
 * above the video list. Header clicks open a date-hour picker or other screens, and their results
 * fill classSelection, groupSelection, placeSelection, visualRangeInfo, startTime and endTime.
 * Pressing OK either sends at once or first compresses the video on a worker thread, whose result
 * comes back through handler30. sendMessage then builds the message from those fields, saves it
 * locally and queues it once.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.publish_to_vscreen.SelectPublishToVscreenFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.SendMessageProcess;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.SelectableItem;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布视频消息界面
 */
@FragmentName("PublishVideoMessageFragment")
public class PublishVideoMessageFragment extends FileChooseVideoFragment
		implements View.OnClickListener, PickerBase.PickerEventListener {

	/**
	 * Message type from the arguments; it becomes the message's type and is also a key for the
	 * stored visibility setting.
	 */
	private String messageType;
	/**
	 * Group number from the arguments; it is used as the message's group id and as a key for the
	 * stored visibility setting.
	 */
	private String groupNumber;
	/**
	 * The chosen video. It is replaced by the file in the app video directory when a same-named
	 * copy already exists or compression succeeds.
	 */
	private File videoFile;
	private Button okButton;
	/**
	 * Only assigned when the range header is added (groupType not "1" or "2"), so it is null
	 * otherwise.
	 */
	private TextView rangeText; // 发布范围
	/**
	 * Only assigned by updateVisualRange when it reaches its end with a non-null item;
	 * buildMessage reads it.
	 */
	private SelectableItem visualRangeInfo;
	private View visualRangeView;
	private TextView visualRangeDesc;
	private ImageView visualRangeIcon;
	private TextView startTimeText;
	private TextView endTimeText;
	private DateHourPicker datePicker;
	private Date startTime;
	private Date endTime;
	/**
	 * Tells onConfirm whether the picked date goes to startTime (true) or endTime (false).
	 */
	private boolean pickingStart;
	private String groupId;
	private String groupName;
	private String groupType;
	/**
	 * Set only after a successful local save, so later sendMessage calls do nothing; a failed
	 * build or save leaves it false so the user can retry.
	 */
	private boolean messageSent ;

	// 接收接听班级信息
	private GroupInfoData classSelection;
	// 接收接听群组信息
	private GroupInfoData groupSelection;
	// 接收接听园所信息
	private GroupInfoData placeSelection;

	/**
	 * Handles the result of the video compression
	 */
	private Handler handler30 = new Handler(new Handler.Callback() {

		// The Handler uses the looper of the thread that constructs the fragment, so results
		// posted by the compression thread are handled there.
		@Override
		public boolean handleMessage(Message msg) {
			// 1 means compression failed and 2 means it succeeded; both are posted only by
			// compressVideo. Failure just shows a toast and nothing is sent.
			switch (msg.what) {
				case 1: {
					dismissProgress();
					showLongToastRes(R.string.compress_fail);
				}
				break;

				case 2:
					dismissProgress();
					showLongToastRes(R.string.compress_success);
					// By now compressVideo has pointed videoFile at the compressed output, so that
					// file is what gets sent.
					sendMessage();
					break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		// getArguments() must not be null here, or this line throws.
		groupId = data.getString("group_id");
		groupNumber = data.getString("group_number");
		groupName = data.getString("group_name");
		messageType = data.getString("message_type");
		groupType = data.getString("group_type");
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.pub_video_list_view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The inherited composer layout has controls this screen does not use, so they are hidden.
		view.findViewById(R.id.options).setVisibility(View.GONE);
		view.findViewById(R.id.pick_image).setVisibility(View.GONE);
		view.findViewById(R.id.face).setVisibility(View.GONE);
		view.findViewById(R.id.at).setVisibility(View.GONE);
		view.findViewById(R.id.tag).setVisibility(View.GONE);
		view.findViewById(R.id.record).setVisibility(View.GONE);
		view.findViewById(R.id.file).setVisibility(View.GONE);
		view.findViewById(R.id.apps).setVisibility(View.GONE);
		visualRangeDesc = (TextView) view.findViewById(R.id.visual_range_desc);
		visualRangeIcon = (ImageView) view.findViewById(R.id.visual_rang_ico);

		visualRangeView = view.findViewById(R.id.visual_range);
		visualRangeView.setOnClickListener(this);
		// For groupType "5" or "9" the visibility row and footer are hidden, but visualRangeView
		// stays non-null, so onActivityCreated still loads the stored setting.
		if("5".equals(groupType) || "9".equals(groupType)) {
			visualRangeView.setVisibility(View.GONE);
			view.findViewById(R.id.footer).setVisibility(View.GONE);
		} else {
			visualRangeView.setVisibility(View.VISIBLE);
		}

		UIAction.setFragmentTitleRes(this, R.string.publish_video_message_title);
		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
		okButton = UIAction.setRightButton(view, R.string.ok, this);
		// Single-choice mode keeps only one video highlighted at a time.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));


		// buildMessage uses the same groupType condition, so rangeText exists whenever the range
		// is used.
		if (!"1".equals(groupType) && !"2".equals(groupType)) {
			addRangeHeader();
		}

		// Headers are added as range (if any), then start, then end. onItemClick relies on the
		// header count to skip them.
		addTimeHeaders();

		datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
		datePicker.setPickerEventListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(visualRangeView != null){
			SelectableItem item = UserSettings.getVisualRang(getActivity(),
					getUserId2(), groupNumber, messageType);
			// For message types "1001" and "1235" with nothing stored, a private default is
			// created and saved, so later visits load it instead.
			if(item == null && ("1001".equals(messageType) || "1235".equals(messageType))){
				item = new SelectableItem();
				item.setTag("visual_private");
				item.setName(getString(R.string.message_visual_private));
				UserSettings.setVisualRang(getActivity(), getUserId2(), groupNumber, messageType, item);
			}
			// A null item is shown as public.
			updateVisualRange(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition counts headers, so the raw position is used below. For example, with 3
		// headers, position 2 gives -1 and is ignored, while position 3 is the first video.
		if (parent instanceof ListView) {
			int headerCount = ((ListView) parent).getHeaderViewsCount();
			if (position - headerCount < 0) {
				return;
			}
		}

		cn.soldalix.groups.logic.loader.MediaStoreHelper.MediaItem mediaItem =
				(cn.soldalix.groups.logic.loader.MediaStoreHelper.MediaItem) parent.getItemAtPosition(position);
		if (mediaItem == null) {
			return;
		}

		// A path with no file behind it is ignored, and the previous selection stays.
		File image = new File(mediaItem.getPath());
		if (!image.exists()) {
			return;
		}

		videoFile = image;
		long fileSize = image.length();
		// A zero-length file still becomes videoFile, but the button shows plain OK and the
		// selected paths are left unchanged.
		if (fileSize <= 0) {
			okButton.setText(getString(R.string.ok));
		} else {
			String size = cn.soldalix.groups.utils.Utility.formatFileSize(fileSize);
			okButton.setText(getString(R.string.ok_with_size, size));
			ArrayList<String> stringList = new ArrayList<>();
			stringList.add(mediaItem.getKey());
			setSelectedPaths(stringList);
		}
	}

	// 发布范围
	private void addRangeHeader() {
		// The header is inflated with the list as parent but not attached, so its layout params
		// fit the list.
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_a, getListView(), false);
		View item2 = headerView.findViewById(R.id.item);
		TextView key2 = (TextView) item2.findViewById(R.id.key);
		key2.setText(R.string.publish_marquee_message_to);
		rangeText = (TextView) item2.findViewById(R.id.value);
		rangeText.setText(R.string.publish_vscreen_rang_all);
		item2.setOnClickListener(this);

		UIAction.setBackgroundKeepPadding(headerView, R.drawable.bg_pref_item_divider_full);
		// The false flag makes the row non-selectable in the list, so its taps arrive through the
		// R.id.item listener in onClick.
		getListView().addHeaderView(headerView, getListView(), false);
	}

	private void addTimeHeaders() {
		// onClick tells the two rows apart by their ids: pub_video_item for the start time and
		// pub_time_item for the end time.
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.pub_video_msg, getListView(), false);
		View item1 = headerView.findViewById(R.id.pub_video_item);
		TextView key1 = (TextView) item1.findViewById(R.id.key);
		key1.setText(R.string.meeting_start_time);
		startTimeText = (TextView) item1.findViewById(R.id.value);
		UIAction.setValueHintRes(item1, R.string.v_screen_time_hint);
		item1.setOnClickListener(this);
		UIAction.setBackgroundKeepPadding(headerView, R.drawable.bg_pref_item_divider_full);
		getListView().addHeaderView(headerView, getListView(), false);

		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.publish_video_time, getListView(), false);
		View item2 = headerView.findViewById(R.id.pub_time_item);
		TextView key2 = (TextView) item2.findViewById(R.id.key);
		key2.setText(R.string.meeting_end_time);
		endTimeText = (TextView) item2.findViewById(R.id.value);
		UIAction.setValueHintRes(item2, R.string.v_screen_time_hint);
		item2.setOnClickListener(this);
		UIAction.setBackgroundKeepPadding(headerView, R.drawable.bg_pref_item_divider_full);
		getListView().addHeaderView(headerView, getListView(), false);
	}

	// 累加选择的对象数量
	private int countReceivers(GroupInfoData data, int initial) {
		// A null selection or an empty data list adds nothing. For example, 2 classes, no group
		// selection and 3 places give 0 → 2 → 2 → 5.
		if (null == data
				|| !Utility.isNotEmpty(data.data))
			return initial ;

		return initial + data.data.size();
	}

	/**
	 * 获取选择了那些人或班级或园所
	 */
	private GroupInfoData parseSelection(Intent intent,
			Gson gson, String key) {
		// A missing extra yields null, so each picker result replaces all three selections,
		// clearing any that were not returned.
		if(!intent.hasExtra(key)){
			return null;
		}

		String json = intent.getStringExtra(key);
		// Gson returns null for null JSON and throws JsonSyntaxException on malformed JSON.
		return gson.fromJson(json, GroupInfoData.class);
	}

	private String joinReceiverNames(List<Praise> data) {
		StringBuilder builder = new StringBuilder();
		// Names are joined with "、" and the trailing separator is removed. For example, [A, B]
		// gives "A、B", and an empty or null list gives "".
		if (Utility.isNotEmpty(data)) {
			for (Praise p : data) {
				builder.append(p.getName()).append("、");
			}
			if (builder.length() > 0) {
				builder.deleteCharAt(builder.length() - 1);
			}
			if (builder.length() == 0) {
				builder.append("");
			}
		}
		return builder.toString();
	}

	@NonNull
	private List<Praise> buildReceivers(List<GroupInfo> data, String type) {
		// Never returns null: null or empty input gives an empty list. Each entry gets role "cc"
		// and the given type.
		List<Praise> receivers = CollectionFactory.newArrayList();
		if (Utility.isNotEmpty(data)) {
			for (GroupInfo item : data) {
				Praise likt = new Praise();
				receivers.add(likt);
				likt.setId(item.getId());
				likt.setName(item.getName());
				likt.setRole("cc");
				likt.setType(type);
			}
		}
		return receivers;
	}

	private void updateVisualRange(SelectableItem item) {

		// With no setting, the public text and icon are shown and visualRangeInfo is left
		// unchanged.
		if(item == null){
			visualRangeDesc.setText(getString(R.string.message_visual_public));
			visualRangeIcon.setImageResource(R.drawable.bg_message_open);
		} else {
			String tag = item.getTag();
			// "visual_public" shows the item's own name and "visual_private" shows a fixed tip.
			// Any other tag needs a GroupSelection to build a count.
			if ("visual_public".equals(tag)) {
				visualRangeDesc.setText(item.getName());
				visualRangeIcon.setImageResource(R.drawable.bg_message_open);
			} else if ("visual_private".equals(tag)) {
				visualRangeDesc.setText(getString(R.string.message_visual_private_tip));
				visualRangeIcon.setImageResource(R.drawable.bg_message_private);
			} else {
				GroupSelection info = item.getInfo();
				// These early returns leave both the text and visualRangeInfo as they were.
				if (info == null) {
					return;
				}
				// For groupType "5" or "9" the count is the number of group infos.
				if ("5".equals(groupType) || "9".equals(groupType)) {
					List<GroupInfo> groupInfos = info.getGroupInfos();
					if (null == groupInfos || groupInfos.isEmpty()) {
						return;
					}
					int groupCount = groupInfos.size();
					visualRangeDesc.setText(getString(R.string.group_count_fmt, groupCount));
				} else {
					List<GroupRelationInfo> infos = info.getInfos();
					if (null == infos || infos.isEmpty()) {
						return;
					}
					// Entries with a group id count as groups, and the rest count as users only
					// when at least one group exists. With 5 entries, 2 having ids, the result is
					// 2 groups and 3 users. With 2 of 2, groups only. With 0 of 5, the plain
					// format shows 5.
					int groupCount = 0;
					for (GroupRelationInfo i : infos) {
						if (!StringUtils.isEmpty(i.getGroupId())) {
							++groupCount;
						}
					}
					int userCount = 0;
					if (groupCount > 0) {
						userCount = infos.size() - groupCount;
					}
					if (userCount > 0 && groupCount > 0) {
						visualRangeDesc.setText(getString(R.string.group_and_mem_info_count_fmt, groupCount, userCount));
					} else if (userCount == 0 && groupCount > 0) {
						visualRangeDesc.setText(getString(R.string.group_oney_info_count_fmt, groupCount));
					} else if (groupCount == 0) {
						visualRangeDesc.setText(getString(R.string.group_info_count_fmt, infos.size()));
					}
				}
				// Only "private_part_publish" gets the "see" icon; any other tag that reaches here
				// gets the "see_no" icon.
				if("private_part_publish".equals(item.getTag())){
					visualRangeIcon.setImageResource(R.drawable.bg_message_see);
				} else {
					visualRangeIcon.setImageResource(R.drawable.bg_message_see_no);
				}
			}
			// Unlike onActivityCreated, a result from the type screen is not written to
			// UserSettings here.
			visualRangeInfo = item;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the fragment is detached, the result is dropped before any view or resource is
		// touched.
		if (!isAdded()) {
			return;
		}

		// Non-OK results go to the parent class unchanged.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
		// 206 is the request code used for the visibility screen in onClick; its "text" extra is
		// parsed into a SelectableItem.
		case 206:
			if (data != null) {
				String text = data.getStringExtra("text");
				if(!StringUtils.isEmpty(text)){
					SelectableItem item = SelectableItem.parse(text);
					updateVisualRange(item);
				}
			}
			break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Taps are dispatched by view id, and unmatched ids fall through to the parent class.
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.title_right_btn) {
			if (videoFile == null || !videoFile.exists()) {
				showLongToastRes(R.string.publish_video_empty_tip);
			} else {

				// A same-named file already in the app video directory, such as an earlier
				// compressed output, is sent instead of the original.
				String videoPathTarget =  MGApp.getVideoDir()  + "/" + videoFile.getName();
				File videoFileTarget = new File(videoPathTarget);

				if (videoFileTarget.exists()){
					videoFile = videoFileTarget;
					sendMessage();
				} else {
					// 发布视频的时候压缩
					if (Build.VERSION.SDK_INT <= 21 && videoFile.length() > 5 * 1024 * 1024)
					{
						// Compression happens only on SDK 21 or lower and for files over 5 * 1024
						// * 1024 = 5,242,880 bytes. A 6 MB file is compressed on SDK 19 but sent
						// as is on SDK 23. The progress dialog cannot be cancelled and is
						// dismissed by handler30.
						showProgress(R.string.compress_loading, false);
						compressVideo(videoFile, videoFile.getName());
					}
					else {
						sendMessage();
					}

				}

			}
		} else if (id == R.id.item) {
			// Each current selection is passed as a list, or as null when it is null or its data
			// is empty.
			Intent intent = SelectPublishToVscreenFragment.createIntent(getActivity(), messageType
					, groupNumber
					, classSelection != null && Utility.isNotEmpty(classSelection.data)?Utility.toArrayList(classSelection.data):null
					, groupSelection != null && Utility.isNotEmpty(groupSelection.data)?Utility.toArrayList(groupSelection.data):null
					, placeSelection != null && Utility.isNotEmpty(placeSelection.data)?Utility.toArrayList(placeSelection.data):null);
			// parseSelection calls hasExtra on data, so this callback relies on receiving a
			// non-null Intent.
			startActivityWithCallback(intent, 1, new cn.soldalix.groups.ui.base.BaseResponseFragment.OnResultListener() {
				@Override
				public void onResult(int action, int errorCode, Intent data) {
					Gson gson = GsonUtil.getGson();
					classSelection = parseSelection(data, gson,
							"class_is_open_anonymous");

					groupSelection = parseSelection(data, gson,
							"end_class_initiative ");
					placeSelection = parseSelection(data, gson,
							"in_class_select_stu_push ");

					// A total of zero shows the "all" range text.
					int receiverCount = 0;
					receiverCount = countReceivers(classSelection, receiverCount);
					receiverCount = countReceivers(groupSelection, receiverCount);
					receiverCount = countReceivers(placeSelection, receiverCount);
					if (receiverCount == 0) {
						rangeText.setText(R.string.publish_vscreen_rang_all);
					} else {
						rangeText.setText(getString(R.string.select_obj_fmt, receiverCount));
					}
				}
			});
		} else if (id == R.id.visual_range) {
			// The result comes back to onActivityResult under request code 206.
			startActivityForResult(NormalActivity.createGroupMessageTypeIntent(getActivity(), groupId, groupNumber
					, groupName, groupType, messageType), 206);
		} else if (id == R.id.pub_video_item) {
			// The picker opens at the current start time, or at now if none is set.
			pickingStart = true;
			if(startTime != null) {
				datePicker.setDate(startTime);
			} else {
				datePicker.setDate(new Date());
			}
			datePicker.showAfterHidingKeyboard();
		} else if (id == R.id.pub_time_item) {
			pickingStart = false;
			// The end time can only be picked after a start time. The picker opens at the current
			// end time, or at the start time if no end is set.
			if(startTime == null){
				showLongToastRes(R.string.meeting_start_time_toast);
			} else {
				Date date = null;
				if(endTime != null) {
					date = endTime;
				} else {
					date = startTime;
				}
				datePicker.setTitleText(getString(R.string.meeting_end_time));
				datePicker.setDate(date);
				datePicker.showAfterHidingKeyboard();
			}
		}else {
			super.onClick(v);
		}
	}

	@Override
	public void onCancel2() {
		// Cancelling just hides the picker and keeps any times already set.
		if(datePicker != null) {
			datePicker.hide();
		}
	}

	@Override
	public void onConfirm() {
		// A rejected date shows a toast and leaves the picker open. A start is rejected if it is
		// after the current end or in the past. An end is rejected if it is before the start: with
		// a 10:00 start, 09:00 fails. An end equal to the start passes here but is refused later
		// by buildMessage.
		Date d = datePicker.getDate();
		if (d == null) {
			return;
		}
		if (pickingStart) {
			if (endTime != null && endTime.before(d)) {
				showLongToastRes(R.string.meeting_start_before_end_toast);
			} else if (new Date().after(d)) {
				showLongToastRes(R.string.meeting_start_before_now_toast);
			} else {
				datePicker.hide();
				startTime = d;
				startTimeText.setText(DateTimeUtil.formatSmartDateTime(getActivity(), startTime.getTime()));
				// Once a start is set, the end field's hint changes.
				endTimeText.setHint(R.string.hint_should);
			}
		} else {
			if (startTime != null && d.before(startTime)) {
				showLongToastRes(R.string.meeting_end_before_start_toast);
			} else {
				datePicker.hide();
				endTime = d;
				endTimeText.setText(DateTimeUtil.formatSmartDateTime(getActivity(), endTime.getTime()));
			}
		}
	}

	/**
	 * synchronized together with messageSent makes a double tap, or a tap racing the compression
	 * result, save and queue the message at most once.
	 */
	private synchronized void sendMessage() {
		if(!messageSent) {
			cn.soldalix.groups.logic.transport.data.Message msg = buildMessage();
			if(msg != null) {

				//上传文件及信息。
				MessageManager manager = MessageManager.getInstance(getActivity().getApplicationContext());
				String userId = getUserId2();
				// The message is saved locally first. Only then is it queued by message id and
				// group number for upload, and the screen finishes with an empty result Intent.
				ContentQueries.BaseRecord baseEntity = manager.saveLocalMessage(msg, userId);
				if(baseEntity != null) {
					messageSent = true;
					SendMessageProcess.getInstance(getActivity()).queueMessage(baseEntity.getMsgId(), baseEntity.getGNo(), userId);
					Intent intent = new Intent();
					setResultAndFinish(intent);
				}
			}
		}
	}

	private cn.soldalix.groups.logic.transport.data.Message buildMessage() {
		// Times are checked only when a start is set, and the end must then be strictly later.
		// Equal times are rejected here.
		if(startTime != null) {
			if (endTime == null) {
				showLongToastRes(R.string.meeting_end_time_toast);
				return null;
			}
			if (startTime.equals(endTime) || endTime.before(startTime)) {
				showLongToastRes(R.string.meeting_end_before_start_toast);
				return null;
			}
		}
		// The file is checked again because it may have been removed since the OK tap or replaced
		// after compression.
		if (videoFile == null || !videoFile.exists()) {
			showLongToastRes(R.string.publish_video_empty_tip);
			return null;
		}

		cn.soldalix.groups.logic.transport.data.Message message = new cn.soldalix.groups.logic.transport.data.Message();
		message.setType(messageType);
		message.setGroupId(groupNumber);
		Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId2());
		message.setMsgType("3");
		Utility.fillMessageSender(message);
		List<Media> medias = new ArrayList<>();
		// The media list holds one file entry: its path as the file id, its name, and its length
		// in bytes as a string.
		Media m = new Media();
		m.setType("file");
		m.setFileId(videoFile.getPath());
		m.setFileName(videoFile.getName());
		m.setSize(String.valueOf(videoFile.length()));
		medias.add(m);

		message.setMedias(medias);


		// The same groupType condition controls whether the range header exists.
		if(!"1".equals(groupType) && !"2".equals(groupType)) {
			// 是否选择了全部范围
			boolean rangeAll = ((placeSelection == null || placeSelection.selectAll)
					&& (groupSelection == null || groupSelection.selectAll)
					&& (classSelection == null || classSelection.selectAll));
			// Range is "all" when each selection is null or flagged selectAll, so never opening
			// the receiver picker means all. Otherwise the receivers are listed in place, class,
			// group order and the message is marked private.
			if (rangeAll) {
				DataRecord record = new DataRecord();
				record.setExtension(getString(R.string.publish_v_screen_rang_fmt, getString(R.string.publish_vscreen_rang_all)));
				message.setMsgJson(record.toJson32());
			} else {
				message.setIsPrivate("1");
				List<Praise> receivers = CollectionFactory.newArrayList();
				if (placeSelection != null) {
					receivers.addAll(buildReceivers(placeSelection.data, "place"));
				}
				if (classSelection != null) {
					receivers.addAll(buildReceivers(classSelection.data, "class"));
				}
				if (groupSelection != null) {
					receivers.addAll(buildReceivers(groupSelection.data, "group"));
				}
				message.setToUsers(receivers);
				String names = joinReceiverNames(receivers);
				DataRecord record = new DataRecord();
				record.setExtension(getString(R.string.publish_v_screen_rang_fmt, names));
				message.setMsgJson(record.toJson32());
			}
		}

		// Any non-public visibility marks the message private. "private_part_publish" also
		// replaces toUsers set by the range block. A null or public setting sets isPrivate to
		// null, even if the range block set it to "1".
		if(visualRangeInfo != null && !"visual_public".equals(visualRangeInfo.getTag())){
			message.setIsPrivate("1");
			if("private_part_publish".equals(visualRangeInfo.getTag())){
				List<Praise> receivers = new ArrayList<>();
				GroupSelection selection = visualRangeInfo.getInfo();
				if(selection != null) {
					// Group ids go through Long.parseLong, so a non-numeric id throws
					// NumberFormatException. Type "2" maps to "class" and anything else to
					// "group".
					if("5".equals(groupType) || "9".equals(groupType)) {
						List<GroupInfo> infos = selection.getGroupInfos();
						if (null == infos || infos.isEmpty()) {
						} else {
							for (GroupInfo info : infos) {
								Praise p = new Praise();
								receivers.add(p);
								p.setId(Long.parseLong(info.getGroupId()));
								p.setName(info.getName());
								p.setRole("cc");
								p.setType("2".equals(info.getType()) ? "class" : "group");
							}
						}
					} else {
						List<GroupRelationInfo> infos = selection.getInfos();
						if (null == infos || infos.isEmpty()) {
						} else {
							// User ids go through Long.valueOf, and each info's own type is
							// copied.
							for (GroupRelationInfo info : infos) {
								Praise p = new Praise();
								receivers.add(p);
								p.setId(Long.valueOf(info.getUserId()));
								p.setName(info.getName());
								p.setAvatar(info.getAvatar());
								p.setRole("cc");
								p.setType(info.getType());
							}
						}
					}
					// An empty receivers list is still set whenever a selection object exists.
					message.setToUsers(receivers);
				}
			}
		} else {
			message.setIsPrivate(null);
		}
		// endTime is non-null here because the check at the top returned early when it was
		// missing.
		if(startTime != null) {
			List<MsgTime> times = new ArrayList<>();
			MsgTime msgTimeStart = new MsgTime();
			msgTimeStart.setType("start");
			msgTimeStart.setTime(DateTimeUtil.formatGmtDate(getActivity(), startTime));
			times.add(msgTimeStart);
			MsgTime msgTimeEnd = new MsgTime();
			msgTimeEnd.setType("end");
			msgTimeEnd.setTime(DateTimeUtil.formatGmtDate(getActivity(), endTime));
			times.add(msgTimeEnd);
			message.setTimes(times);
		}
		return message;
	}

	/**
	 * The output path matches the one onClick checks, so a later OK tap reuses a finished output
	 * instead of compressing again.
	 */
	private void compressVideo(final File videoFile, final String targetVideoName){
		Thread thread = new Thread() {

			@Override
			public void run() {
				compressInBackground();
			}
			private void compressInBackground(){
				final String videoPathTarget =  MGApp.getVideoDir()  + "/" + targetVideoName;
				final File videoFileTarget = new File(videoPathTarget);
				try{
					File file = new File(getActivity().getApplicationInfo().dataDir);
					org.ffmpeg.android.FfmpegController ffmpeg = new org.ffmpeg.android.FfmpegController(getActivity(), file);
					// The call is made on the worker thread, and its result is reported only
					// through processComplete.
					ffmpeg.compressVideo(videoFile.getCanonicalPath(), videoFileTarget.getCanonicalPath(), 0, 0, new org.ffmpeg.android.ShellCallback() {
						private int progress = 0;
						@Override
						public void processComplete(int ret) {
							// A non-zero exit deletes any partial output so onClick will not later
							// mistake it for a finished file.
							if(ret != 0){
								// 失败了
								if(videoFileTarget.exists()){
									videoFileTarget.delete();
								}
								handler30.sendEmptyMessage(1);
							} else {
								// A zero exit is only treated as success if the output file
								// exists; otherwise failure is posted.
								if (videoFileTarget.exists()){
									//压缩成功了
									PublishVideoMessageFragment.this.videoFile = videoFileTarget;
									handler30.sendEmptyMessage(2);
								} else {
									handler30.sendEmptyMessage(1);
								}

							}
						}
						// Shell output is ignored.
						@Override
						public void shellOut(String m) {
						}
					});

				} catch (Exception e) {
					// Any exception during setup or the call deletes the partial output and posts
					// failure, so the progress dialog is still dismissed.
					e.printStackTrace();
					if(videoFileTarget.exists()){
						videoFileTarget.delete();
					}
					handler30.sendEmptyMessage(1);
				}
			}
		};
		// The thread is started and not joined, and its only link back to the screen is handler30
		// and the videoFile field.
		thread.start();
	}

}
