/*
 * Turns a list of Message2 records into ListView rows, choosing one of several row layouts per
 * item and keeping each row's holder in the row view's tag. getItemViewType sorts a message by its
 * type code, its sub type, whether it has a message id, and whether its type is missing from a set
 * of string constants read by reflection; createItemView then sends the row to a binder for
 * notify, section, evaluate, event, English or card rows. Card rows run through a long fixed
 * sequence of holder binders that read adapter state set beforehand through setters: group type,
 * view mode, readonly and display flags, listeners and the app records map. The adapter also
 * answers the value-getter callbacks of the attachment, audio, praise and reply views, and records
 * image URLs that failed to load because the file was missing.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MeetingNoteView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageCardViewHolder;
import cn.soldalix.groups.ui.view.PlanLogView;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.ReturnView;
import cn.soldalix.groups.ui.view.ShowCardGridTwo;
import cn.soldalix.groups.ui.view.SpanFactory;
import cn.soldalix.groups.ui.view.TaskTimeView;
import cn.soldalix.groups.ui.view.VideoView;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.AppActionHelper;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImageLoadHelper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Each getView reads the listeners and flags held in the fields below, so the setters take effect
 * only for rows bound after they are called; rows already on screen keep what they were bound with
 * until the list rebinds them.
 */
public class MessageListAdapter extends GenericListAdapter<Message2> implements
		AttachmentsView.AttachmentValueGetter, MessageAudiosView.AudioValueGetter,
		PraiseShowView.PraiseDataSource, ReplyListView.AttachmentValueGetter,
		ReplyListView.ValueGetter, MessageCardViewHolder.ActionLabelResolver,
		ImageLoadingListener {
	/**
	 * Static, so one set of names is shared by every adapter instance and filled at most once per
	 * process by loadConstantNames. While it is empty, the not-in-set checks in getItemViewType
	 * and isEnabled are skipped, because both are gated by Utility.isNotEmpty.
	 */
	private static List<String> constantNames;
	private ExpandTextLayout.ExpandListener expandListener;
	private View.OnClickListener itemClickListener;
	private ReplyListView.OnExpandClickListener replyExpandListener;
	/**
	 * Rewritten by updateTitleState for every card just before bindVideo reads it through
	 * isReplyAllowed, so it only holds the state of the card currently being bound.
	 */
	private boolean replyEnabled;
	/**
	 * Passed to the card binders as their display-mode argument and as showQrCode for images; it
	 * also lets isItemVisible show the more button on type 1019 messages of other users.
	 */
	private boolean displayMode;
	private MessageCardViewHolder.GroupNameSpan.GroupClickListener groupClickListener;
	private MessageCardViewHolder.CategoryNameSpan.CategoryClickListener categoryClickListener;
	private VideoView.OnVideoClickListener videoListener;
	private String groupType;
	private ArrayList<String> selectedIds;
	private MessageAudiosView.OnAudioClickListener audioClickListener;
	private ArrayList<View> audioViews;
	private ReplyListView.OnAudioClickListener replyAudioListener;
	private ReplyListView.ValueBinder replyValueBinder;
	private MessageAudiosView.OnAudioValueBinder audioValueBinder;
	/**
	 * True only when the app records given to setInfoMap contain the key "1046"; it is passed to
	 * bindHint as its enabled flag.
	 */
	private boolean containsFlag;
	private ShowCardGridTwo.OnItemClickListener gridListener;
	private AppActionHelper.OnActionListener appActionListener;
	/**
	 * Zero means no custom layout; getLayoutRes uses it only for the plain card layout, when
	 * neither the like-count layout nor the non-default view mode applies.
	 */
	private int customLayoutId;
	private TaskTimeView.OnTaskActionListener taskTimeListener;
	/**
	 * Compared against defaultViewMode (0); any other value switches cards to the watch layout,
	 * turns the reply area into a plain tap target and enables every row in isEnabled.
	 */
	private int viewMode;
	private boolean showTaskTime;
	private boolean readonly;
	private boolean approvalEnabled;
	/**
	 * Set by setIsFlag; when true, canShowFooter hides the comment and like buttons, and the value
	 * is passed on to bindFormEntry and bindFormReport.
	 */
	private boolean flag;
	private AttachmentsView.OnAttachmentClickListener attachmentClickListener;
	private ReplyListView.OnReplyClickListener replyClickListener;
	private ReplyListView.OnItemLongClickListener replyLongClickListener;
	private cn.soldalix.groups.ui.view.TopicSpanHelper.TopicSpan.OnTopicClickListener topicClickListener;
	private cn.soldalix.groups.ui.view.AtMentionSpans.AtClickableSpan.AtClickListener atClickListener;
	private PraiseShowView.PraiseSpan.PraiseClickListener praiseClickListener;
	private PlanLogView.PlanLogListener planLogListener;
	private MeetingNoteView.OnMeetingNoteActionListener meetingNoteListener;
	private ApprovalView.ApprovalCallback approvalCallback;
	private ReturnView.ReturnActionListener returnListener;
	private QuestionView.QuestionSubmitListener questionListener;
	/**
	 * Created by setFailedUrls with this adapter as its image-loading listener and dropped again
	 * by reset; it stays null until a failure list is given.
	 */
	private ImageLoadHelper imageLoadHelper;
	/**
	 * Caller-owned list that onLoadingFailed appends to; the same list is handed to the image,
	 * grid and reply binders.
	 */
	private ArrayList<String> failedUrls;
	/**
	 * Set once by reset and never cleared, so after a reset onLoadingFailed stops recording, even
	 * if setFailedUrls is called again.
	 */
	private boolean released;
	/**
	 * App records keyed by message type code; they supply app names to getTagOrNull and icon URLs
	 * to splitNames.
	 */
	private HashMap<String, ContentQueries.GroupAppRecord> appRecords;
	/**
	 * Memo of splitNames results keyed by type code; it is created lazily and emptied whenever
	 * setInfoMap replaces the records.
	 */
	private HashMap<String, String[]> appIconCache;
	private boolean showBottomInfo = true;
	private boolean videoFlag = false;
	private boolean showStatus = true;
	private boolean showLikeCount = false;
	private int defaultViewMode = 0;
	/**
	 * Per-row flags: createItemView clears both before every row and sets isSectionItem for view
	 * type 5 and isSpecialItem for view type 6. bindCard reads them during that same call, for
	 * section mode, the special category and canShowFooter.
	 */
	private boolean isSectionItem = false;
	private boolean isSpecialItem = false;
	private Fragment fragment;
	/**
	 * One listener serves almost every tap target on every row; the binders put the row's message
	 * into each view's tag so the handler can tell rows apart.
	 */
	private final View.OnClickListener clickListener;
	private ImagesView.OnImageClickListener imageClickListener;
	/**
	 * Handed to bindContent as its expandKeys argument.
	 */
	private ArrayList<String> pathList;
	private HashMap<String, ArrayList<View>> viewMap;
	private ArrayList<View> headerViews;
	private ArrayList<View> footerViews;
	/**
	 * Read once from the dimension resource and handed to bindReplies as the top margin of the
	 * replies block.
	 */
	private int replyMarginTop;
	private String userId;
	private boolean useWrapper;
	private int wrapPadding;
	/**
	 * Screen width taken at construction; it is passed as the width argument to bindContent, the
	 * plan log, work log and meeting note binders, and to buildLimitedSpannable for type 1184
	 * event rows.
	 */
	private int contentWidth;
	private String pageKey;
	private int itemPaddingBottom;

	/**
	 * Card holder built on MessageCardViewHolder: it gives some base fields card-specific names,
	 * looks up extra sections by id, and mostly forwards each bind call to a base method with a
	 * fixed or reduced argument list. Any of the looked-up views is null when the inflated layout
	 * lacks its id, so the methods that touch them check for null first.
	 */
	public static class CardMessageViewHolder extends MessageCardViewHolder {
		/** The footer's like button (R.id.like) and its count. */
		public ImageButton likeButton;
		public TextView likeCountView;
		/** The footer row with the comment and like buttons. */
		public View actionBar;
		/** The clickable body of the card. */
		public View itemLayout;
		public View shareButton;
		/** The praises and replies part. */
		public View replyLayout;
		public View contentLayout;
		public View imagesLayout;
		public View speechLayout;
		public View trainingLayout;
		private boolean sectionMode;
		private String groupType;

		public CardMessageViewHolder(View view) {
			super(view);
			// likeButton and commentButton point at the same view, so a tag or click listener set
			// on one replaces the one set on the other, except tags stored under separate keys.
			likeButton = commentButton;
			likeCountView = contentTextView2;
			actionBar = actionsView;
			// Falls back to the whole row view when the layout has no second bottom view, so
			// itemLayout is never null and bindCard can attach the row click to it without a
			// check.
			itemLayout = bottomView2 != null ? bottomView2 : view;
			shareButton = view.findViewById(R.id.share);
			replyLayout = view.findViewById(R.id.praises_and_replies);
			contentLayout = view.findViewById(R.id.content_layout);
			imagesLayout = view.findViewById(R.id.images_layout);
			speechLayout = view.findViewById(R.id.speech_layout);
			trainingLayout = view.findViewById(R.id.training_layout);
		}

		/** The section variant (view type 5) has no header top row. */
		public void setSectionMode(boolean sectionMode) {
			this.sectionMode = sectionMode;
			// Some card layouts have no top header row; the check lets the same holder serve them.
			if (headerTopView != null) {
				headerTopView.setVisibility(sectionMode ? View.GONE : View.VISIBLE);
			}
		}

		public TextView getTitleView() {
			return ensureTitleView(true, null);
		}

		public TextView getSubtitleView() {
			return getSummaryView();
		}

		public void bindTitle(Context context, Message2 msg) {
			bindTitle(msg);
		}

		public void bindHeader(Context context, Message2 msg) {
			// groupType here is whatever bindGroupType last stored on this holder, null until
			// then; bindCard stores it only for a few types (see bindCardExtra), and the value
			// stays on the holder when its row is reused.
			bindHeader(context, msg, null, groupType, null);
		}

		public void bindSubtitle(Context context, Message2 msg) {
			bindSubtitle(context, groupType, msg, null);
		}

		/** The read state row; clickable when a listener is given. */
		public void bindReadInfo(Message2 msg, boolean clickable, Context context, View.OnClickListener listener, String groupType) {
			bindStatusText(msg, clickable, context, listener, groupType);
		}

		public void bindGridImages(Message2 msg, ShowCardGridTwo.OnItemClickListener listener, ImageLoadHelper loadHelper,
				ArrayList<String> failedUrls) {
			bindShowCards(msg, listener, loadHelper, failedUrls);
		}

		public void bindImages(Message2 msg, ImagesView.OnImageClickListener listener, ImageLoadHelper loadHelper,
				ArrayList<String> failedUrls, boolean singleLine, ArrayList<String> selectedIds, String userId, boolean showQrCode) {
			bindImagesWithKeys(msg, listener, loadHelper, failedUrls, singleLine, selectedIds, userId, showQrCode);
		}

		/** Remembers the group type the later binders of this card use. */
		public void bindGroupType(String groupType) {
			this.groupType = groupType;
		}

		public ExpandTextLayout bindExpandText(boolean create, cn.soldalix.groups.ui.view.TopicSpanHelper.TopicSpan.OnTopicClickListener topicListener,
				cn.soldalix.groups.ui.view.AtMentionSpans.AtClickableSpan.AtClickListener atListener,
				ExpandTextLayout.ExpandListener expandListener, boolean expand, int collapsedLines, Context context, String source) {
			return obtainExpandTextLayout(create, topicListener, atListener, expandListener, expand, collapsedLines, context, source);
		}

		public void bindContent(Fragment fragment, Message2 msg, Context context, int textStyle,
				cn.soldalix.groups.ui.view.TopicSpanHelper.TopicSpan.OnTopicClickListener topicListener,
				cn.soldalix.groups.ui.view.AtMentionSpans.AtClickableSpan.AtClickListener atListener,
				ExpandTextLayout.ExpandListener expandListener, ArrayList<String> expandKeys, String cardType,
				boolean atMeExpanded, View.OnClickListener textClickListener, int maxLines, TextFormatter formatter, String logTag) {
			bindMessageBodyDefault(fragment, msg, context, textStyle, topicListener, atListener, expandListener, expandKeys,
					cardType, atMeExpanded, textClickListener, maxLines, formatter, logTag);
		}

		/** The avatar with its action label, then the source label. */
		public void bindSource(Message2 msg, String groupType, ActionLabelResolver resolver) {
			bindAvatar(msg, groupType, resolver);
			bindSource(itemView.getContext(), msg);
		}

		public void bindTag(Context context, Message2 msg, String tag, String groupType, View.OnClickListener listener) {
			bindTagView(msg, listener);
		}

		/** The share button shows for a message with a share address. */
		public void bindMoreShare(Context context, Message2 msg, String groupType, View.OnClickListener listener) {
			// Layouts without an R.id.share view skip the share binding entirely.
			if (shareButton == null) {
				return;
			}
			// With no share URL the button is hidden and its listener cleared, so a reused row
			// does not keep the previous message's share action.
			if (StringUtils.isEmpty(msg.getShareUrl())) {
				shareButton.setVisibility(View.GONE);
				shareButton.setOnClickListener(null);
			} else {
				shareButton.setVisibility(View.VISIBLE);
				shareButton.setOnClickListener(listener);
			}
		}

		public void bindFlag(Message2 msg, View.OnClickListener listener) {
			bindFavorite(msg, listener);
		}

		/** The top mark of a message set on top. */
		public void bindTop(Message2 msg, String groupType) {
			if (flagView != null) {
				Integer top = msg.getTopFlag();
				// A null top flag counts as not on top; only a value equal to EnableFlag.ENABLED
				// shows the mark.
				flagView.setVisibility(top != null && Constants.EnableFlag.ENABLED.intValue() == top ? View.VISIBLE : View.GONE);
			}
		}

		public void bindGroupAndCategory(Message2 msg, String groupType, MessageCardViewHolder.GroupNameSpan.GroupClickListener groupListener,
				MessageCardViewHolder.CategoryNameSpan.CategoryClickListener categoryListener) {
			bindContentText(msg, groupType, groupListener, categoryListener);
		}

		public void bindSystemMessage(Message2 msg) {
			bindRecallState(msg);
		}

		/** Marks the card of the user's own message as selected. */
		public void bindUser(Message2 msg, String userId) {
			updateSelectedState(msg, userId);
		}

		public void bindMeetingInfo(Context context, Message2 msg) {
			bindStartTime(context, msg);
		}

		public void bindAttendanceInfo(Context context, Message2 msg) {
			bindTimeText(context, msg);
		}

		public void bindCollect(Message2 msg, String groupType, View.OnClickListener listener, boolean displayMode) {
			bindActionText(msg, groupType, listener, displayMode);
		}

		public void bindApplyInfo(Message2 msg) {
			bindCompactInfo(msg);
		}

		public void bindOperation(Message2 msg, View.OnClickListener listener) {
			bindDetailClick(msg, listener);
		}

		public void bindReminder(Context context, Message2 msg) {
			bindEndText(context, msg);
		}

		public void bindNotice(Message2 msg) {
			bindStatusText(msg);
		}

		public void bindSurvey(Context context, Message2 msg, View.OnClickListener listener) {
			bindJoinButton(msg, context, listener);
		}

		/** The like button carries the message; the count shows when it is above zero. */
		public void bindLike(Message2 msg, Context context, View.OnClickListener listener) {
			// The button carries the message so a tap can find it; the counts are then bound by
			// the base with its show flag set to true.
			if (likeButton != null) {
				likeButton.setTag(msg);
			}
			bindCounts(msg, true);
		}

		public void bindVideo(Context context, Message2 msg, boolean replyAllowed, String tag, View.OnClickListener listener) {
			bindVideoView(msg);
			bindBusiness(context, msg, replyAllowed, tag, listener);
		}

		public void bindFormEntry(Context context, Message2 msg, View.OnClickListener listener, String userId, String pageKey,
				boolean manager, boolean self) {
			bindActionItem(context, msg, listener, userId, groupType, manager, self);
		}

		public void bindFormReport(Context context, Message2 msg, View.OnClickListener listener, String userId, String pageKey,
				boolean displayMode, boolean toBind) {
			bindVisitContent(context, msg, pageKey, listener, toBind);
		}

		public void bindWarning(Message2 msg) {
			bindCategory(msg);
		}

		public void bindHint(Context context, Message2 msg, String userId, View.OnClickListener listener, boolean enabled) {
			bindComment(context, msg, userId, listener, enabled);
		}

		public void bindWorkLog(Message2 msg, cn.soldalix.groups.ui.view.TopicSpanHelper.TopicSpan.OnTopicClickListener topicListener,
				cn.soldalix.groups.ui.view.AtMentionSpans.AtClickableSpan.AtClickListener atListener, PlanLogView.PlanLogListener listener,
				int cellWidth, boolean isPlanOwner) {
			bindTeacherDesign(msg, topicListener, atListener, listener, cellWidth, isPlanOwner);
		}

		public void bindAlbum(String pageKey, Message2 msg, boolean rebind, Context context, View.OnClickListener listener, boolean displayMode) {
			bindEvaluate(pageKey, msg, rebind, context, listener, displayMode);
		}

		public void bindFooterViews(Message2 msg, ArrayList<View> anchors, View.OnClickListener listener) {
			bindActionItems(msg, anchors, listener);
		}

		public void bindStatistics(Context context, Message2 msg) {
			bindFooter(context, msg);
		}

		public void bindSettings(Context context, Message2 msg, View.OnClickListener listener) {
			bindDesign(context, msg, listener);
		}

		public void bindMiniProgram(Message2 msg, View.OnClickListener listener) {
			bindBookItem(msg, listener);
		}

		public void bindLecture(Message2 msg, View.OnClickListener listener) {
			bindPositionItem(msg, listener);
		}

		/** The action row of a schedule (type 1048) reports its tap to the app-action listener. */
		public void bindSchedule(Context context, final Message2 msg, final AppActionHelper.OnActionListener listener, boolean show) {
			// The plan entry view is requested with show as the argument; when none comes back
			// nothing is bound.
			View action = getPlanEntryView(show);
			if (action == null) {
				return;
			}
			if (!show) {
				action.setVisibility(View.GONE);
				return;
			}
			action.setVisibility(View.VISIBLE);
			// A fresh listener is built on each bind, capturing this message, so a tap reports the
			// tapped view and the current row's message; a null listener leaves the row not
			// clickable.
			action.setOnClickListener(listener == null ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAction(v, msg);
				}
			});
		}

		public void bindCourseShare(Context context, Message2 msg, View.OnClickListener listener) {
			bindBookCover(context, msg, listener);
		}

		public void bindQuestionnaire(Context context, String userId, Message2 msg, boolean teacherApp) {
			bindContentWithDelay(context, groupType, msg, teacherApp);
		}

		public void bindExtraContent(Context context, Message2 msg) {
			bindContentText(context, msg);
		}

		public void bindStatusLabel(Message2 msg) {
			bindTitleView(msg, groupType);
		}

		/** The evaluation mark is shown only where audio may show. */
		public void bindEvaluationMark(Message2 msg, boolean show) {
			bindCounts(msg, show);
		}

		public void bindEdit(Message2 msg, View.OnClickListener listener) {
			bindClient(msg, listener);
		}

		public void bindSpeech(Context context, String groupType, Message2 msg,
				cn.soldalix.groups.ui.view.AtMentionSpans.AtClickableSpan.AtClickListener atListener) {
			bindEssayTitle(context, groupType, msg, atListener);
		}

		public void bindSpeechPlayer(Context context, Message2 msg, String groupType, View.OnClickListener listener) {
			bindKeyWordView(context, msg, groupType, listener);
		}

		public void bindText(Context context, String groupType, Message2 msg,
				cn.soldalix.groups.ui.view.AtMentionSpans.AtClickableSpan.AtClickListener atListener) {
			bindSubtitle(context, groupType, msg, atListener);
		}

		/** Points the app actions of the body (types 108501, 106501, 1104, 1266, 1287) at the listener. */
		public void setAppActionListener(final AppActionHelper.OnActionListener listener) {
			// The listener is stored as a tag under R.id.tag_obj rather than as a click listener;
			// nothing is stored when the layout has no plan entry view.
			View action = getPlanEntryView(false);
			if (action != null) {
				action.setTag(R.id.tag_obj, listener);
			}
		}
	}

	/**
	 * View lookups for event rows (view type 4), built once per inflated row and kept in the row's
	 * tag.
	 */
	class EventViewHolder {
		View itemView;
		ImageView iconView;
		TextView titleView;
		TextView contentView;
		ImageView moreView;
		ImageView arrowView;

		public EventViewHolder(View view) {
			itemView = view.findViewById(R.id.item);
			iconView = (ImageView) view.findViewById(R.id.icon);
			titleView = (TextView) view.findViewById(R.id.title);
			contentView = (TextView) view.findViewById(R.id.content);
			moreView = (ImageView) view.findViewById(R.id.more);
			arrowView = (ImageView) view.findViewById(R.id.ic_arrow);
		}
	}

	/**
	 * View lookups for evaluate rows (view type 1); itemView is the clickable item inside the row.
	 */
	class EvaluateViewHolder {
		View itemView;
		ImageView iconView;
		TextView titleView;
		TextView timeView;

		public EvaluateViewHolder(View view) {
			itemView = view.findViewById(R.id.parent_evaluate_item);
			iconView = (ImageView) view.findViewById(R.id.icon);
			titleView = (TextView) view.findViewById(R.id.title);
			timeView = (TextView) view.findViewById(R.id.time);
		}
	}

	/**
	 * View lookups for notify rows (view type 3).
	 */
	class NotifyViewHolder {
		public View root;
		public ImageView iconView;
		public TextView textView;

		public NotifyViewHolder(View view) {
			root = view;
			iconView = (ImageView) view.findViewById(R.id.notify_icon);
			textView = (TextView) view.findViewById(R.id.notify_text);
		}
	}

	/**
	 * View lookups for English rows (view type 8); bottomGroup is a ConstraintLayout Group that
	 * shows or hides the date, info and tag row together.
	 */
	class EnglishViewHolder {
		View root;
		TextView titleView;
		TextView descView;
		TextView dateView;
		TextView infoView;
		TextView tagView;
		ImageView coverView;
		Group bottomGroup;

		public EnglishViewHolder(View view) {
			root = view;
			titleView = (TextView) view.findViewById(R.id.title);
			descView = (TextView) view.findViewById(R.id.des);
			dateView = (TextView) view.findViewById(R.id.date);
			infoView = (TextView) view.findViewById(R.id.info);
			tagView = (TextView) view.findViewById(R.id.tag);
			coverView = (ImageView) view.findViewById(R.id.cover);
			bottomGroup = (Group) view.findViewById(R.id.bottom_group);
		}
	}

	/**
	 * Stores the collaborators, reads two dimensions and the screen width once, and makes sure the
	 * shared constant-name set is loaded before the first getItemViewType call.
	 */
	public MessageListAdapter(Fragment fragment, Context c, View.OnClickListener l, ImagesView.OnImageClickListener imageLis, ArrayList<String> attachmentImageList, HashMap<String, ArrayList<View>> map, ArrayList<View> header,
	                          ArrayList<View> footer,
	                          String userId,
	                          boolean useWrapper,
	                          int paddingBottom,
	                          String pageKey) {
		super(c);
		this.fragment = fragment;
		this.context = c;
		this.clickListener = l;
		this.imageClickListener = imageLis;
		this.pathList = attachmentImageList;
		this.viewMap = map;
		headerViews = header;
		footerViews = footer;
		// getDimensionPixelOffset truncates the scaled value to whole pixels.
		replyMarginTop = c.getResources().getDimensionPixelOffset(R.dimen.card_message_list_item_replies_view_margin_top);
		this.userId = userId;
		this.useWrapper = useWrapper;
		this.wrapPadding = paddingBottom;
		this.contentWidth = SpanFactory.getScreenWidth(c);
		this.pageKey = pageKey;

		this.itemPaddingBottom = c.getResources().getDimensionPixelSize(R.dimen.card_message_list_item_padding_bottom);

		loadConstantNames();
	}

	/**
	 * Binds view type 8, the types 123301 and 123201. item and message are the same record here,
	 * since createItemView passes getItem(position) as message.
	 */
	private View bindEnglishItem(int position, View convertView, ViewGroup parent, Message2 message) {
		EnglishViewHolder holder;
		if (convertView == null) {
			View view = getInflater().inflate(R.layout.ai_english_item, parent, false);
			if (useWrapper) {
				view = wrapItemView(view);
			}
			holder = new EnglishViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (EnglishViewHolder) convertView.getTag();
		}

		Message2 item = getItem(position);

		String title = item.getTitle();
		String des = item.getContent();
		String content = item.getExtension();
		DataRecord record = null;
		// The extension is parsed only when present; record stays null otherwise, and each use
		// below checks for that.
		if (StringUtils.isNotEmpty(content)) {
			record = DataRecord.fromJson(content);
		}

		String sender = message.getType();
		// Type 123301 shows a fixed word label and the word list from the parsed record; the other
		// type shows its own title and content.
		if ("123301".equals(sender)) {
			holder.titleView.setText(R.string.word);
		} else {
			holder.titleView.setText(StringUtils.nullToEmpty(title));
		}

		if ("123301".equals(sender)) {
			if (record != null) {
				String wordContent = record.getWords();
				holder.descView.setText(wordContent);
			}
		} else {
			holder.descView.setText(StringUtils.nullToEmpty(des));
		}

		String uri = null;
		// Type 123301 always uses the built-in article cover; the other type loads its cover from
		// its last photo attachment.
		if ("123301".equals(sender)) {
			holder.coverView.setImageResource(R.drawable.ai_english_article_card);
		} else {
			List<ContentQueries.AttachmentRecord> attachments = message.getAttachments();
			if (attachments != null && !attachments.isEmpty()) {
				// use the last photo attachment as the cover
				ContentQueries.AttachmentRecord photo = null;
				// Walks back from the end and stops at the first attachment whose LUri is "photo",
				// resetting photo to null on each miss so a list with no photo ends with null. For
				// [photo A, file B, photo C] the cover is C; for [file B] no cover is loaded.
				for (int i = attachments.size() - 1; i >= 0; i--) {
					photo = attachments.get(i);
					if ("photo".equals(photo.getLUri())) {
						break;
					}
					photo = null;
				}
				if (photo != null) {
					uri = photo.getPath();
				}
			}
			if (StringUtils.isNotEmpty(uri)) {
				// The stored attachment path is turned into a full file URL before display.
				String url = ServerUrls.resolveFileUrl(uri);
				ImageDisplayUtils.displayCoverImage(holder.coverView, url);
			}
		}

		int bottomVisibility = View.VISIBLE;
		// Only type 123201 shows the bottom row with the date, the new-word count and the book
		// name; for other types the whole group is hidden.
		if ("123201".equals(message.getType())) {
			holder.dateView.setText(DateTimeUtil.formatTime(context, message.getTime()));
			holder.dateView.setSingleLine(true);

			int infoVisibility;
			int tagVisibility = View.GONE;
			if (record != null) {
				String wordContent = record.getWords();
				if (StringUtils.isNotEmpty(wordContent)) {
					// The count is the number of comma-separated parts; String.split drops
					// trailing empty parts, so "a,b,c" gives 3 and "a,b," gives 2.
					String[] arr = wordContent.split(",");
					holder.infoView.setText(String.format(context.getResources().getString(R.string.new_word_count), String.valueOf(arr.length)));
					infoVisibility = View.VISIBLE;
				} else {
					infoVisibility = View.GONE;
				}
				holder.tagView.setText(StringUtils.nullToEmpty(record.getBookName()));
				// Once a record exists the tag is shown, with an empty string when the book name
				// is missing.
				tagVisibility = View.VISIBLE;
			} else {
				infoVisibility = View.GONE;
			}
			holder.infoView.setVisibility(infoVisibility);
			holder.tagView.setVisibility(tagVisibility);
		} else {
			bottomVisibility = View.GONE;
		}

		holder.bottomGroup.setVisibility(bottomVisibility);

		return holder.root;
	}

	/**
	 * Wraps a list item view in a FrameLayout with the given bottom padding.
	 */
	public static View wrapWithPadding(Context context, View listItemView, boolean isPassThrough, int paddingBottom) {
		// The FrameLayout takes the bottom padding as spacing between rows. Its own layout params
		// are AbsListView.LayoutParams because a ListView requires them on its row views; the
		// child fills the width and wraps its height.
		FrameLayout fl = new FrameLayout(context);
		fl.setPadding(0, 0, 0, paddingBottom);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
		);
		fl.addView(listItemView, flp);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.setLayoutParams(lp);
		return fl;
	}

	@NonNull
	private View bindNotifyItem(View convertView, ViewGroup parent) {
		View view;
		NotifyViewHolder holder;
		if (convertView == null) {
			view = getInflater().inflate(R.layout.notify_msg_item, parent, false);
			if (useWrapper) {
				// When wrapped, the FrameLayout becomes the row; the holder still finds its views
				// because findViewById searches the wrapped child too.
				view = wrapItemView(view);
			}
			holder = new NotifyViewHolder(view);
			view.setTag(holder);
			// The listener is attached only at inflation; it is the same final listener for every
			// row, so reused rows need no rebinding of it.
			holder.iconView.setOnClickListener(clickListener);
			holder.textView.setOnClickListener(clickListener);
		} else {
			view = convertView;
			holder = (NotifyViewHolder) view.getTag();
		}

		// No message data is bound to a notify row; only the fixed icon is set again on every
		// bind.
		holder.iconView.setImageResource(R.drawable.ic_notify_msg);

		return view;
	}

	@NonNull
	private View bindEventItem(View convertView, ViewGroup parent, Message2 message) {
		View view;
		EventViewHolder holder;
		if (convertView == null) {
			// Event rows are never wrapped, whatever useWrapper says.
			view = getInflater().inflate(R.layout.event_item, parent, false);
			holder = new EventViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (EventViewHolder) view.getTag();
		}

		bindEventContent(holder, message, clickListener);
		return view;
	}


	/**
	 * Shows the more button only when isItemVisible allows it, stores the message on the row view
	 * under R.id.tag_obj, and swaps the button image to the top mark when the message is on top.
	 */
	private void bindCardStatus(View view, Message2 msg, CardMessageViewHolder holder) {
		if (isItemVisible(msg)) {
			holder.moreButton.setVisibility(View.VISIBLE);
		} else {
			holder.moreButton.setVisibility(View.GONE);
		}

		view.setTag(R.id.tag_obj, msg);

		if (holder.moreButton != null) {
			if (msg.getTopFlag() != null && Constants.EnableFlag.ENABLED.intValue() == msg.getTopFlag()) {
				holder.moreButton.setImageResource(R.drawable.bg_top);
			} else {
				holder.moreButton.setImageResource(R.drawable.ic_card_message_list_item_more);
			}
		}
	}

	private void bindCardTitle(Message2 msg, CardMessageViewHolder holder) {
		// showStatus hides the title view entirely instead of binding it.
		TextView titleTv = holder.getTitleView();
		if (showStatus) {
			ViewUtil.show(titleTv);
			holder.bindTitle(context, msg);
		} else {
			ViewUtil.hide(titleTv);
		}
	}

	private void bindCardAction(Message2 msg, CardMessageViewHolder holder, String sender) {
		// The read-state row is bound only in the default view mode; in readonly mode it gets a
		// null listener so it is not clickable.
		if (viewMode == defaultViewMode) {
			holder.bindReadInfo(msg, true, context, readonly ? null : clickListener, groupType);
		}
	}

	private void bindCardReplies(Message2 msg, CardMessageViewHolder holder, String sender, boolean isSpecialCategory) {
		// Since && binds tighter than ||, replies show for 121201 or 1058, or when the group type
		// is not "22", the group is not a special group and the type is none of 1159, 1161, 1163
		// and 1171. For example group "22" with type 1058 binds replies, while group "22" with
		// type 1000 skips them.
		if ("121201".equals(sender) || "1058".equals(sender)
				|| !"22".equals(groupType) && !"1159".equals(sender)
				&& !"1161".equals(sender) && !"1163".equals(sender)
				&& !AppConfig.isSpecialGroup(groupType) && !"1171".equals(sender)) {
			// In the default view mode praises and the reply list are bound, with this adapter as
			// praise source and reply value getter; in other modes the reply area only becomes a
			// tap target carrying the message.
			if (viewMode == defaultViewMode) {
				holder.bindPraise(msg, this, praiseClickListener);
				holder.bindReplies(msg, shouldShowLike(isSpecialCategory, sender), this, this, viewMap,
						replyClickListener, replyExpandListener, replyLongClickListener, replyMarginTop,
						atClickListener, replyAudioListener, failedUrls, imageLoadHelper, replyValueBinder);
			} else {
				holder.replyLayout.setTag(msg);
				holder.replyLayout.setOnClickListener(clickListener);
			}
		}
	}

	private void bindCardImages(Message2 msg, CardMessageViewHolder holder, boolean isSpecialCategory) {
		// Group "22" messages with a special service code use the two-column card grid; every
		// other message uses the image view, with isSpecialCategory as its single-line flag and
		// displayMode as its QR-code flag.
		if ("22".equals(groupType) && Utility.isSpecialServiceCode(msg.getType())) {
			holder.bindGridImages(msg, gridListener, imageLoadHelper, failedUrls);
		} else {
			holder.bindImages(msg, imageClickListener, imageLoadHelper, failedUrls, isSpecialCategory, selectedIds, userId, displayMode);
		}
	}

	private void bindCardExtra(CardMessageViewHolder holder, String sender) {
		// Only these types have the group type stored on the holder, which its later header,
		// subtitle, form-entry, questionnaire and status-label calls read.
		if ("1178".equals(sender) || "1196".equals(sender) | "1198".equals(sender)
				|| "123701".equals(sender) || "1048".equals(sender)
				|| "1051".equals(sender) || "1228".equals(sender)) {
			holder.bindGroupType(groupType);
		}
	}


	private void bindEventContent(EventViewHolder holder, Message2 message, View.OnClickListener listener) {
		String title = message.getTitle();
		// An empty title falls back to the group name, and null becomes an empty string.
		if (StringUtils.isEmpty(title)) {
			title = message.getGroupName();
		}
		holder.titleView.setText(StringUtils.nullToEmpty(title));

		String sender = message.getType();
		if ("1169".equals(sender)) {
			// Type 1169 in state "6" shows a fixed end-of-event text instead of its content.
			if ("6".equals(message.getState())) {
				holder.contentView.setText(R.string.site_end_title);
			} else {
				holder.contentView.setText(StringUtils.nullToEmpty(message.getContent()));
			}
		} else if ("1184".equals(sender)) {
			// The spannable is built for the screen width and also stored on the message. The
			// shown text is then cut to its first 28 characters when longer than 30, so 31
			// characters become 28 while 30 stay whole.
			CharSequence text = Utility.buildLimitedSpannable(context, message.getContent(), contentWidth);
			message.setSpannedContent(text);
			if (text.length() > 30) {
				text = text.subSequence(0, 28);
			}
			holder.contentView.setText(text);
		} else if ("124101".equals(sender)) {
			// Type 124101 moves its content into the title line and uses the content line for the
			// sign state: 0 reads as unsigned, any other value as signed.
			holder.titleView.setText(StringUtils.nullToEmpty(message.getContent()));

			int status = message.getSignStatus();
			String statusStr;
			if (status == 0) {
				statusStr = context.getString(R.string.unsign);
			} else {
				statusStr = context.getString(R.string.signed);
			}
			holder.contentView.setText(statusStr);
		} else {
			holder.contentView.setText(StringUtils.nullToEmpty(message.getContent()));
		}

		String uri = null;
		List<ContentQueries.AttachmentRecord> attachments = message.getAttachments();
		if (attachments != null && !attachments.isEmpty()) {
			// use the last photo attachment as the icon
			ContentQueries.AttachmentRecord record = null;
			// Same search as the English cover: the last attachment whose LUri is "photo", or
			// none.
			for (int i = attachments.size() - 1; i >= 0; i--) {
				record = attachments.get(i);
				if ("photo".equals(record.getLUri())) {
					break;
				}
				record = null;
			}
			if (record != null) {
				uri = record.getPath();
			}
		}

		// Only type 1169 gets the more button, with the shared listener and the message as its
		// tag; every other type shows a plain arrow.
		if ("1169".equals(sender)) {
			holder.moreView.setVisibility(View.VISIBLE);
			holder.moreView.setOnClickListener(listener);
			holder.moreView.setTag(message);

			holder.arrowView.setVisibility(View.GONE);
		} else {
			holder.moreView.setVisibility(View.GONE);
			holder.arrowView.setVisibility(View.VISIBLE);
		}

		// Type 1158 shows its own last photo attachment; other types show the small icon, index 0
		// of splitNames, of their app record, and load no icon when no record matches.
		if ("1158".equals(sender)) {
			ImageDisplayUtils.displayImage(holder.iconView, uri);
		} else {
			String[] urls = splitNames(message, sender);
			if (urls != null) {
				String url = urls[0];
				ImageDisplayUtils.displayAppIcon(holder.iconView, url, (ImageLoadingListener) null);
			}
		}
	}

	private void bindEvaluateContent(EvaluateViewHolder holder, Message2 message) {
		CategoryResp.Category category = getCategory(message);

		// The logo comes from the message's category, which getCategory parses from JSON on first
		// use; without a category a null logo is passed.
		String logo = category != null ? category.getLogo() : null;
		ImageDisplayUtils.displayPlain(holder.iconView, logo);

		holder.itemView.setTag(message);
		holder.titleView.setText(StringUtils.nullToEmpty(message.getContent()));
		int status = message.getSendStatus();
		// -13 and -12: the message is still being sent
		if (-13 != status && -12 != status) {
			holder.timeView.setText(DateTimeUtil.formatTime(context, message.getTime()));
		} else {
			holder.timeView.setText(R.string.send_loading);
		}
	}

	/**
	 * Binds view type 6; createItemView has already set isSpecialItem, which bindCard reads.
	 */
	private View bindCardItem(int position, View convertView, ViewGroup parent, Message2 message) {
		return bindCard(position, convertView, parent, message);
	}

	@NonNull
	private View bindEvaluateItem(View convertView, ViewGroup parent, Message2 message) {
		View view;
		EvaluateViewHolder holder;
		if (convertView == null) {
			view = getInflater().inflate(R.layout.card_parent_evaluate_list_item, parent, false);
			if (useWrapper) {
				view = wrapItemView(view);
			}
			holder = new EvaluateViewHolder(view);
			view.setTag(holder);
			holder.itemView.setOnClickListener(clickListener);
		} else {
			view = convertView;
			holder = (EvaluateViewHolder) view.getTag();
		}

		bindEvaluateContent(holder, message);
		return view;
	}

	private void bindCardHeader(Message2 item, CardMessageViewHolder holder) {
		holder.bindHeader(context, item);
	}

	private void bindCardSubtitle(Message2 msg, CardMessageViewHolder holder, String sender) {
		// The subtitle is bound for group "22", for any non-default view mode, for built-in app
		// types and for the listed types; for every other card it is left as the layout or a
		// reused row had it.
		if ("22".equals(groupType) || viewMode != defaultViewMode
				|| "1159".equals(sender)
				|| "1161".equals(sender)
				|| "1163".equals(sender)
				|| "121201".equals(sender)
				|| "1169".equals(sender)
				|| "1157".equals(sender)
				|| "1020".equals(sender)
				|| AppConfig.isBuiltInApp(sender)
				|| "1171".equals(sender)) {
			TextView titleTv = holder.getSubtitleView();
			if (showStatus) {
				ViewUtil.show(titleTv);
				holder.bindSubtitle(context, msg);
			} else {
				ViewUtil.hide(titleTv);
			}
		}
	}

	private void bindCardBody(Message2 message, CardMessageViewHolder holder, String sender, boolean isSpecialCategory) {
		// Type 1034 shows no expandable text; with create false the layout may not exist, hence
		// the null check.
		if ("1034".equals(sender)) {
			ExpandTextLayout expandTextLayout = holder.bindExpandText(
					false, null, null, null, false, 7, context, userId);
			if (expandTextLayout != null) {
				expandTextLayout.setVisibility(View.GONE);
			}
		} else {
			// These types have their app actions routed through the listener stored on the plan
			// entry view.
			if ("108501".equals(sender) || "106501".equals(sender) || "1104".equals(sender)
					|| "1266".equals(sender) || "1287".equals(sender)) {
				holder.setAppActionListener(appActionListener);
			}

			// contentWidth fills the text-style slot, pathList the expand keys and the app name
			// the card type. The at-me flag is forced true for 1181 and otherwise follows
			// isSpecialCategory, the line limit comes from getPictureColumns (3 or 7), and userId
			// is the log tag.
			holder.bindContent(fragment, message, context, contentWidth, topicClickListener, atClickListener, expandListener, pathList,
					getTagOrNull(sender), "1181".equals(sender) ? true : isSpecialCategory,
					itemClickListener, getPictureColumns(sender, message), null, this.userId);
		}
	}

	/**
	 * Type 1163 allows replies only once published; every other type allows them. bindCard must
	 * call this before bindVideo, which reads the result through isReplyAllowed.
	 */
	private void updateTitleState(String sender, Message2 message) {
		if ("1163".equals(sender)) {
			setEnabledState(message.isPublished().booleanValue());
		} else {
			setEnabledState(true);
		}
	}

	/**
	 * The evaluation mark shows only when status views are on, the group type is special and the
	 * message is not of type 1155.
	 */
	private boolean canShowAudio(Message2 message, String type) {
		return showStatus && AppConfig.isSpecialGroup(type) && !"1155".equals(message.getType());
	}

	/**
	 * Binds view type 5; createItemView has already set isSectionItem, so the card drops its
	 * header top row.
	 */
	private View bindLikeItem(int position, View convertView, ViewGroup parent, Message2 message) {
		return bindCard(position, convertView, parent, message);
	}

	/**
	 * Binds view type 2, used for items without a message id; only the title is shown, and the row
	 * is never wrapped.
	 */
	@NonNull
	private View bindSectionItem(View convertView, ViewGroup parent, Message2 item) {
		SectionHeaderHolder holder;
		if (convertView == null) {
			holder = new SectionHeaderHolder();
			convertView = getInflater().inflate(R.layout.list_section_item, parent, false);
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SectionHeaderHolder) convertView.getTag();
		}

		holder.titleView.setText(StringUtils.nullToEmpty(item.getTitle()));
		return convertView;
	}

	private void bindTaskTime(Message2 message, CardMessageViewHolder holder) {
		// The task time view is requested with true; when one exists it first gets the
		// showTaskTime setting, then the base binds the task data.
		TaskTimeView timeView = holder.getTaskTimeView(true);
		if (timeView != null) {
			timeView.setShowTimeTaskItem(showTaskTime);
		}
		holder.bindTaskTime(message, userId, displayMode, taskTimeListener);
	}

	/**
	 * With the footer allowed and status on, the comment button is shown. In a non-default view
	 * mode it is clickable only in group "22", and the like button is disabled instead of
	 * clickable. With showLikeCount the count text is set instead, blank for zero, so 0 shows ""
	 * and 5 shows "5".
	 */
	private void bindCardButtons(Message2 message, CardMessageViewHolder holder, String sender) {
		if (canShowFooter(sender) && showStatus) {
			if (viewMode != defaultViewMode) {
				holder.commentButton.setOnClickListener("22".equals(groupType) ? clickListener : null);
			} else {
				holder.commentButton.setOnClickListener(clickListener);
			}
			holder.commentButton.setVisibility(View.VISIBLE);

			if (!showLikeCount) {
				if (viewMode != defaultViewMode) {
					holder.likeButton.setEnabled(false);
					holder.likeButton.setClickable(false);
				} else {
					holder.likeButton.setOnClickListener(clickListener);
				}
				holder.likeButton.setVisibility(View.VISIBLE);
			} else {
				if (holder.likeCountView != null) {
					holder.likeCountView.setVisibility(View.VISIBLE);
					holder.likeCountView.setText(message.getLikeCount() == 0 ? "" : String.valueOf(message.getLikeCount()));
				}
			}

			holder.actionBar.setVisibility(View.VISIBLE);
		} else {
			// A hidden footer also loses its listeners, so a reused row cannot act on taps for the
			// previous message.
			holder.commentButton.setVisibility(View.GONE);
			holder.commentButton.setOnClickListener(null);

			holder.likeButton.setVisibility(View.GONE);
			holder.likeButton.setOnClickListener(null);
		}
	}

	@NonNull
	private View bindCard(int position, View convertView, ViewGroup parent, Message2 item) {
		View view;
		CardMessageViewHolder holder;

		String sender = item.getType();
		// Official-account types and view type 6 rows count as a special category, which
		// single-lines images, hides audios and affects likes and replies.
		boolean isSpecialCategory = MessageManager.isOfficialAccountType(sender) || isSpecialItem;
		if (convertView == null) {
			view = getInflater().inflate(getLayoutRes(sender), parent, false);
			if (useWrapper) {
				view = wrapItemView(view);
			}
			holder = new CardMessageViewHolder(view);

			// Listeners and row-view tags are set once at inflation; the per-row message is put
			// into tags on every bind further down.
			if (holder.avatarView != null) {
				holder.avatarView.setOnClickListener(clickListener);
			}

			// Lets the click handler reach the whole row view from the like and more buttons.
			holder.likeButton.setTag(R.id.tag_convert_view, view);
			holder.moreButton.setOnClickListener(clickListener);
			holder.moreButton.setTag(R.id.tag_convert_view, view);
			holder.moreButton.setOnClickListener(clickListener);
			holder.itemLayout.setOnClickListener(clickListener);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (CardMessageViewHolder) view.getTag();
		}

		// Padding is cleared only for messages that ask for no padding.
		if (item.hasNoPadding()) {
			view.setPadding(0, 0, 0, 0);
		}

		// Applied on every bind, since isSectionItem is true only for view type 5.
		holder.setSectionMode(isSectionItem);

		bindCardButtons(item, holder, sender);

		// Status
		bindCardStatus(view, item, holder);

		// This adapter acts as the action-label resolver for the avatar.
		holder.bindSource(item, groupType, this);

		// Tag
		holder.bindTag(context, item, getTagOrNull(item.getType()), groupType, readonly ? null : clickListener);

		// More Share
		holder.shareButton.setTag(item);
		holder.bindMoreShare(context, item, groupType, clickListener);

		// Flag
		holder.bindFlag(item, clickListener);

		holder.bindTop(item, groupType);

		// Header
		bindCardHeader(item, holder);

		// Sub Title
		bindCardSubtitle(item, holder, sender);

		// Title
		bindCardTitle(item, holder);

		holder.bindGroupAndCategory(item, groupType, groupClickListener, categoryClickListener);

		// Time
		bindCardTime(item, holder, sender);

		// Every tappable part carries this row's message, so the one shared clickListener can act
		// on the right item; the like button also gets the row position under R.id.tag_position.
		holder.itemLayout.setTag(item);
		holder.moreButton.setTag(item);
		holder.commentButton.setTag(item);
		holder.likeButton.setTag(item);
		holder.likeButton.setTag(R.id.tag_position, Integer.valueOf(position));

		holder.bindSystemMessage(item);
		holder.bindUser(item, this.userId);

		bindCardSpeech(item, holder, sender);

		holder.bindMeetingInfo(context, item);
		holder.bindAttendanceInfo(context, item);

		holder.bindCollect(item, groupType, readonly ? null : clickListener, displayMode);

		bindCardBody(item, holder, sender, isSpecialCategory);

		holder.bindApplyInfo(item);

		holder.bindOperation(item, clickListener);

		bindTaskTime(item, holder);

		holder.bindApproval(item, approvalEnabled, this.userId, approvalCallback);

		holder.bindReminder(context, item);

		holder.bindNotice(item);

		holder.bindQuestion(item, questionListener);

		holder.bindSurvey(context, item, clickListener);

		// Audios are shown only outside the special category, with this adapter supplying the
		// audio values.
		holder.bindAudios(item, !isSpecialCategory, audioClickListener, audioViews, this, audioValueBinder);

		bindCardImages(item, holder, isSpecialCategory);

		// This adapter supplies the attachment values; headerViews and the video flag and listener
		// go along.
		holder.bindAttachments(item, this, headerViews, attachmentClickListener, videoFlag, videoListener, this.userId);

		// Like
		holder.bindLike(item, context, clickListener);

		// For types 1034 and 1031 the attachments are dropped from the message itself after images
		// and attachments were bound, so later binders and later binds of the same message see
		// none.
		if ("1034".equals(sender) || "1031".equals(sender)) {
			item.setAttachments((ArrayList<ContentQueries.AttachmentRecord>) null);
		}

		bindCardReplies(item, holder, sender, isSpecialCategory);

		// Must stay before bindVideo: it sets replyEnabled, which isReplyAllowed reads on the next
		// line.
		updateTitleState(sender, item);

		holder.bindVideo(context, item, isReplyAllowed(sender), getTagOrNull(sender), readonly ? null : clickListener);

		bindCardExtra(holder, sender);

		// In readonly mode the form, album, video, tag and collect binders get a null listener, so
		// those parts take no taps.
		holder.bindFormEntry(context, item,
				readonly ? null : clickListener, this.userId, pageKey, displayMode, flag);

		holder.bindFormReport(context, item, readonly ? null : clickListener, this.userId, pageKey, displayMode, flag);

		holder.bindWarning(item);

		holder.bindHint(context, item, this.userId, clickListener, containsFlag);

		bindCardAction(item, holder, sender);

		// The plan log and the work log are both bound with isPlanOwner set to true and the screen
		// width as cell width.
		holder.bindPlanLog(item, topicClickListener, atClickListener, planLogListener, contentWidth, true, this.userId);
		holder.bindWorkLog(item, topicClickListener, atClickListener, planLogListener, contentWidth, true);

		holder.bindMeetingNote(item, topicClickListener, atClickListener, meetingNoteListener, contentWidth, this.userId);

		holder.bindAlbum(pageKey, item, isSpecialType(sender), context, readonly ? null : clickListener, displayMode);

		holder.bindFooterViews(item, footerViews, clickListener);

		holder.bindStatistics(context, item);

		holder.bindSettings(context, item, clickListener);

		holder.bindMiniProgram(item, clickListener);

		holder.bindLecture(item, clickListener);

		// The schedule action row is shown only for type 1048 and hidden on every other card.
		holder.bindSchedule(context, item, appActionListener, "1048".equals(sender));

		holder.bindCourseShare(context, item, clickListener);

		holder.bindQuestionnaire(context, this.userId, item, false);

		holder.bindExtraContent(context, item);
		holder.bindStatusLabel(item);

		// canShowAudio decides whether the evaluation mark shows.
		holder.bindEvaluationMark(item, canShowAudio(item, groupType));

		holder.bindEdit(item, clickListener);

		return view;
	}


	private void bindCardSpeech(Message2 message, CardMessageViewHolder holder, String sender) {
		// Type 1181 outside group "5" shows the speech layout in place of the content and image
		// layouts; every other card shows the content layout and hides the speech and training
		// layouts.
		if (!"5".equals(groupType) && "1181".equals(sender)) {
			if (holder.contentLayout != null) {
				holder.contentLayout.setVisibility(View.GONE);
			}
			if (holder.imagesLayout != null) {
				holder.imagesLayout.setVisibility(View.GONE);
			}
			if (holder.speechLayout != null) {
				holder.speechLayout.setVisibility(View.VISIBLE);
			}
			holder.bindSpeech(context, groupType, message, atClickListener);
			holder.bindSpeechPlayer(context, message, groupType, readonly ? null : clickListener);
		} else {
			if (holder.speechLayout != null) {
				holder.speechLayout.setVisibility(View.GONE);
			}
			if (holder.contentLayout != null) {
				holder.contentLayout.setVisibility(View.VISIBLE);
			}
			holder.bindText(context, groupType, message, atClickListener);

			if (holder.trainingLayout != null) {
				holder.trainingLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Picks the first matching case: sending status, then waiting to publish (1047 or 1072 in
	 * state "3"), then unpublished 1161 or 1163 showing their target categories, else the
	 * formatted time.
	 */
	private void bindCardTime(Message2 msg, CardMessageViewHolder holder, String sender) {
		int status = msg.getSendStatus();
		// -13 and -12: the message is still being sent
		if (-13 == status || -12 == status) {
			holder.timeView.setText(R.string.send_loading);
		} else if (("1047".equals(msg.getType()) || "1072".equals(msg.getType())) && "3".equals(msg.getState())) {
			holder.timeView.setText(R.string.vc_message_wait_publish);
		} else if (("1161".equals(sender) || "1163".equals(sender)) && !msg.isPublished()) {
			String target = msg.getExtension();
			if (StringUtils.isEmpty(target)) {
				holder.timeView.setText(StringUtils.nullToEmpty(msg.getTitle()));
			} else {
				// When the extension does not parse into a category response, the title is shown
				// instead.
				CategoryResp resp = CategoryResp.fromJson(target);
				if (resp == null) {
					holder.timeView.setText(StringUtils.nullToEmpty(msg.getTitle()));
				} else {
					StringBuilder builder = new StringBuilder();
					List<CategoryResp.Category> categories = resp.getCategories();
					if (categories != null && !categories.isEmpty()) {
						for (CategoryResp.Category c : categories) {
							// Joins the non-empty category names with an enumeration comma and
							// removes the last one. Names "A" and "B" give "A、B", then two spaces,
							// then a newline and the title; when every name is empty only the two
							// spaces remain before the title.
							if (!StringUtils.isEmpty(c.getName())) {
								builder.append(c.getName()).append("\u3001");
							}
						}
						if (builder.length() > 1) {
							builder.deleteCharAt(builder.length() - 1);
						}
						builder.append("  ");
					}

					String groupName = StringUtils.nullToEmpty(msg.getTitle());
					if (!StringUtils.isEmpty(groupName)) {
						builder.append("\n");
						builder.append(groupName);
					}
					holder.timeView.setText(builder.toString());
					// Category lines can take several rows, so single-line mode is turned off here
					// and turned back on in the time case.
					holder.timeView.setSingleLine(false);
				}
			}
		} else {
			long time = msg.getTime();
			// A time of -888 shows an empty string instead of a formatted time.
			if (time == -888) {
				holder.timeView.setText("");
			} else {
				holder.timeView.setText(DateTimeUtil.formatTime(context, time));
				holder.timeView.setSingleLine(true);
			}
		}
	}

	// Builds the app table from the string constants declared in Constants$a.
	private void loadConstantNames() {
		// The names are loaded only while the static list is null; after a failed load the list
		// stays empty and is never rebuilt.
		if (constantNames == null) {
			constantNames = new ArrayList<String>();
			try {
				Class clazz = Class.forName("cn.soldalix.groups.logic.Constants$a");
				Field[] fields = clazz.getDeclaredFields();
				for (Field field : fields) {
					// For a static field the object argument is ignored and the value is read
					// directly; only String values are kept. Any exception, such as a field that
					// cannot be accessed, ends the scan and keeps the names added so far.
					Object obj = field.get(field.getName());
					if (obj instanceof String) {
						constantNames.add((String) obj);
					}
				}
			} catch (Exception e) {
				FileLogger.logDebug("MessageListAdapter", "generate app table error\uff1a" + e.getMessage());
			}
		}
	}

	/**
	 * Replies need replyEnabled, a non-empty type, and a type outside the listed exclusions; the
	 * result goes to bindVideo as replyAllowed.
	 */
	private boolean isReplyAllowed(String sender) {
		return this.replyEnabled && !StringUtils.isEmpty(sender)
				&& !"1068".equals(sender)
				&& !"1090".equals(sender)
				&& !"1182".equals(sender)
				&& !"1187".equals(sender)
				&& !"120801".equals(sender)
				&& !"1193".equals(sender)
				&& !"1060".equals(sender)
				&& !"1067".equals(sender);
	}

	/**
	 * Returns the line limit used by bindContent: 3 for official-account types and 1181, 1161 and
	 * 1163 when they have attachments, and 7 in every other case.
	 */
	protected int getPictureColumns(String sender, Message2 item) {
		if (MessageManager.isOfficialAccountType(sender)
				|| "1181".equals(sender)
				|| "1161".equals(sender)
				|| "1163".equals(sender)) {
			ArrayList<ContentQueries.AttachmentRecord> ars = item.getAttachments();
			if (ars != null && !ars.isEmpty()) {
				return 3;
			}
		}
		return 7;
	}

	/**
	 * Reads the same value as getFileSize, through getSortId.
	 */
	@Override
	public long getDuration2(Object obj) {
		return getSortId((ContentQueries.AttachmentRecord) obj);
	}

	/**
	 * The two per-row flags are cleared first so a previous row's type cannot leak into this one.
	 * Each view type then goes to its binder, and types 0 and 7 fall through to bindCard.
	 */
	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		Message2 item = getItem(position);
		View view;
		isSpecialItem = false;
		isSectionItem = false;
		if (viewType == 3) {
			view = bindNotifyItem(convertView, parent);
		} else if (viewType == 2) {
			view = bindSectionItem(convertView, parent, item);
		} else if (viewType == 1) {
			view = bindEvaluateItem(convertView, parent, item);
		} else if (viewType == 4) {
			view = bindEventItem(convertView, parent, item);
		} else if (viewType == 5) {
			isSectionItem = true;
			view = bindLikeItem(position, convertView, parent, item);
		} else if (viewType == 6) {
			isSpecialItem = true;
			view = bindCardItem(position, convertView, parent, item);
		} else if (viewType == 8) {
			view = bindEnglishItem(position, convertView, parent, item);
		} else {
			view = bindCard(position, convertView, parent, item);
		}
		return view;
	}

	protected View wrapItemView(View view) {
		// Lets the wrapped child take the FrameLayout's pressed and selected state, so the whole
		// padded row shows one state.
		view.setDuplicateParentStateEnabled(true);
		return wrapWithPadding(context, view, true, wrapPadding);
	}

	public String getDisplayTitle(ContentQueries.AttachmentRecord r) {
		// Attachment names are shown without their file extension.
		return Utility.stripFileExtension(r.getName());
	}

	public String getDisplayName(Message2.Praise p) {
		return p.getUserName();
	}

	public String getKeyText(Message2.Reply2 reply) {
		return reply.getText();
	}

	/**
	 * After this, failures are no longer recorded and the load helper is gone until setFailedUrls
	 * creates a new one.
	 */
	public void reset() {
		released = true;
		imageLoadHelper = null;
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setApprovalListener(ApprovalView.ApprovalCallback l) {
		approvalCallback = l;
	}

	public void setAttachmentListener(AttachmentsView.OnAttachmentClickListener l) {
		attachmentClickListener = l;
	}

	public void setExpandListener(ExpandTextLayout.ExpandListener expandListener) {
		this.expandListener = expandListener;
	}

	public void setMeetingListener(MeetingNoteView.OnMeetingNoteActionListener l) {
		this.meetingNoteListener = l;
	}

	public void setAudioListener(MessageAudiosView.OnAudioClickListener l) {
		this.audioClickListener = l;
	}

	public void setAudioPlayListener(MessageAudiosView.OnAudioValueBinder l) {
		this.audioValueBinder = l;
	}

	public void setPlanLogListener(PlanLogView.PlanLogListener l) {
		planLogListener = l;
	}

	public void setPraiseClickListener(PraiseShowView.PraiseSpan.PraiseClickListener praiseClickListener) {
		this.praiseClickListener = praiseClickListener;
	}

	public void setQuestionListener(QuestionView.QuestionSubmitListener l) {
		this.questionListener = l;
	}

	public void setReplyAudioListener(ReplyListView.OnAudioClickListener l) {
		this.replyAudioListener = l;
	}

	public void setReplyEvent(ReplyListView.ValueBinder replyEvent) {
		replyValueBinder = replyEvent;
	}

	public void setReplyUserListener(ReplyListView.OnReplyClickListener l) {
		replyClickListener = l;
	}

	public void setReplyListener(ReplyListView.OnExpandClickListener l) {
		replyExpandListener = l;
	}

	public void setReplyItemListener(ReplyListView.OnItemLongClickListener l) {
		replyLongClickListener = l;
	}

	public void setReturnListener(ReturnView.ReturnActionListener l) {
		this.returnListener = l;
	}

	public void setGridListener(ShowCardGridTwo.OnItemClickListener l) {
		gridListener = l;
	}

	public void setTaskTimeListener(TaskTimeView.OnTaskActionListener taskTimeListener) {
		this.taskTimeListener = taskTimeListener;
	}

	public void setVideoListener(VideoView.OnVideoClickListener l) {
		this.videoListener = l;
	}

	public void setAtClickListener(cn.soldalix.groups.ui.view.AtMentionSpans.AtClickableSpan.AtClickListener l) {
		atClickListener = l;
	}

	public void setCategoryClickListener(MessageCardViewHolder.CategoryNameSpan.CategoryClickListener l) {
		categoryClickListener = l;
	}

	public void setGroupClickListener(MessageCardViewHolder.GroupNameSpan.GroupClickListener l) {
		groupClickListener = l;
	}

	public void setTopicClickListener(cn.soldalix.groups.ui.view.TopicSpanHelper.TopicSpan.OnTopicClickListener l) {
		topicClickListener = l;
	}

	public void setAppActionListener(AppActionHelper.OnActionListener l) {
		this.appActionListener = l;
	}

	public void setPageKey(String key) {
		pageKey = key;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// A URL is recorded only before reset, only when a list was given, only for an I/O error
		// caused by FileNotFoundException, and only once, since contains guards against
		// duplicates.
		if (!released && failReason != null && failedUrls != null
				&& failReason.getType() == FailReason.FailType.IO_ERROR
				&& failReason.getCause() instanceof FileNotFoundException
				&& !failedUrls.contains(imageUri)) {
			failedUrls.add(imageUri);
		}
	}

	/**
	 * The helper is created once, the first time a non-null list arrives; passing null keeps any
	 * existing helper.
	 */
	public void setFailedUrls(ArrayList<String> failedUrls) {
		this.failedUrls = failedUrls;
		if (failedUrls != null && imageLoadHelper == null) {
			imageLoadHelper = new ImageLoadHelper(this);
		}
	}

	/**
	 * Replacing the records empties the icon memo so splitNames reads the new records, and
	 * recomputes containsFlag; a null map gives false.
	 */
	public void setInfoMap(HashMap<String, ContentQueries.GroupAppRecord> list) {
		appRecords = list;
		if (appIconCache != null) {
			appIconCache.clear();
		}
		containsFlag = list != null && appRecords.containsKey("1046");
	}

	public void setIsFlag(boolean flag) {
		this.flag = flag;
	}

	protected boolean isItemVisible(Message2 item) {
		// The more button shows when bottom info is on and the message is either not of type 1019,
		// or belongs to the current user, or displayMode is on. For example, a 1019 message of
		// another user shows the button only in display mode.
		String sender = item.getType();
		return showBottomInfo && (!"1019".equals(sender) || StringUtils.nullSafeEquals(userId, item.getUserId()) || displayMode);
	}

	public boolean shouldShowLike(boolean specialCategory, String sender) {
		// Reads as (not special and type not 124401) or one of the four listed types, so a
		// special-category 1058 message still shows likes.
		return !specialCategory && !"124401".equals(sender)
				|| "1161".equals(sender)
				|| "1163".equals(sender)
				|| "121201".equals(sender)
				|| "1058".equals(sender);
	}

	@Override
	public String[] splitNames(Message2 model, String name) {
		if (appIconCache == null) {
			appIconCache = new HashMap<String, String[]>();
		} else {
			if (appIconCache.containsKey(name)) {
				return appIconCache.get(name);
			}
		}

		if (appRecords != null && appRecords.containsKey(name)) {
			ContentQueries.GroupAppRecord appRecord = appRecords.get(name);
			if (appRecord != null) {
				String[] urls = new String[2];
				urls[0] = appRecord.getIconUrl();
				urls[1] = appRecord.getLargeIconUrl();
				appIconCache.put(name, urls);
				return urls;
			}
		}

		return null;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	/**
	 * Parses the category JSON on first use and stores the result on the message, so later calls
	 * reuse it; returns null when neither exists.
	 */
	public CategoryResp.Category getCategory(Message2 model) {
		CategoryResp.Category cg = model.getCategory();
		if (cg == null) {
			String cgRaw = model.getCategoryJson();

			if (!StringUtils.isEmpty(cgRaw)) {
				cg = CategoryResp.Category.fromJson(cgRaw);
				model.setCategory(cg);
			}
		}

		return cg;
	}

	public String getTitleText(ContentQueries.AttachmentRecord r) {
		return r.getName();
	}

	public String getFieldKey(Message2.Praise p) {
		return p.getUserId();
	}

	public String getGroupName(Message2.Reply2 t) {
		return t.getName();
	}

	public String getFileType(Object obj) {
		return getContentType((ContentQueries.AttachmentRecord) obj);
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	public void setSelectedIds(ArrayList<String> selectedIds) {
		this.selectedIds = selectedIds;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * Parses the length text as a whole number and returns 0 when it is empty or not a number, so
	 * "12" gives 12 and "1.5" gives 0.
	 */
	public long getSortTime(ContentQueries.AttachmentRecord r) {
		String time = r.getLengthText();
		if (!StringUtils.isEmpty(time)) {
			try {
				return Long.parseLong(time);
			} catch (Exception ignored) {
			}
		}
		return 0;
	}

	/**
	 * Returns the reply-to name only when the reply targets a real id that is not "0" and not the
	 * replier's own id; otherwise null. A reply with target "0", or to the replier themself, gets
	 * no name.
	 */
	public String getCoverUrl(Message2.Reply2 record) {
		String url = record.getReplyToId();
		if (!StringUtils.isEmpty(url) && !"0".equals(url) && !url.equals(record.getUserId())) {
			url = record.getReplyToName();
		} else {
			url = null;
		}
		return url;
	}

	/**
	 * Returns the app name of the record stored under the type code, or null when there are no
	 * records or no match.
	 */
	protected String getTagOrNull(String content) {
		String tag = null;
		if (appRecords != null
				&& appRecords.containsKey(content)) {
			ContentQueries.GroupAppRecord appRecord = appRecords.get(content);
			if (appRecord != null) {
				tag = appRecord.getAppName();
			}
		}
		return tag;
	}

	@Override
	public List getReplies(Object obj) {
		return getAttachments((Message2.Reply2) obj);
	}

	public void setAudioViews(ArrayList<View> audioViews) {
		this.audioViews = audioViews;
	}

	public void setShowLikeCount(boolean show) {
		this.showLikeCount = show;
	}

	@Override
	public String getReplyToName(Object obj) {
		return getCoverUrl((Message2.Reply2) obj);
	}

	public List getAttachments(Message2.Reply2 record) {
		return record.getAttachments();
	}

	public void setDisplayMode(boolean displayMode) {
		this.displayMode = displayMode;
	}

	public boolean isSelectable(ContentQueries.AttachmentRecord attachmentRecord) {
		return false;
	}

	/**
	 * Depends only on the flag and isSpecialItem; the type code is not consulted.
	 */
	protected boolean canShowFooter(String sender) {
		return !flag && !isSpecialItem;
	}

	protected int getLayoutRes(String sender) {
		// The plain card layout stays for the first group of listed types. Otherwise group "22",
		// 1171 and 1159 get the show-card layout, and the rest take, in order, the like-count
		// layout, the watch layout in a non-default view mode, the custom layout, or the plain
		// one.
		int resId = R.layout.card_message_list_item;
		if (!"1170".equals(sender) && !"1177".equals(sender) && !"115001".equals(sender)
				&& !"1058".equals(sender) && !"121201".equals(sender)
				&& !"122103".equals(sender) && !"122102".equals(sender)
				&& !"122104".equals(sender) && !"122101".equals(sender)) {
			if (!"22".equals(groupType) && !"1171".equals(sender) && !"1159".equals(sender)) {
				if (showLikeCount) {
					resId = R.layout.card_message_like_count_item;
				} else if (viewMode != defaultViewMode) {
					resId = R.layout.card_message_watch_like_count_item;
				} else if (customLayoutId != 0) {
					resId = customLayoutId;
				}
			} else {
				resId = R.layout.v_show_card_message_list_item;
			}
		}
		return resId;
	}

	public String getTypeCode(ContentQueries.AttachmentRecord r) {
		return r.getLUri();
	}

	@Override
	public String getSenderName(Object obj) {
		return getGroupName((Message2.Reply2) obj);
	}

	public void setCustomLayoutId(int id) {
		customLayoutId = id;
	}

	public void setApprovalEnabled(boolean approvalEnabled) {
		this.approvalEnabled = approvalEnabled;
	}

	public int getStatus(ContentQueries.AttachmentRecord r) {
		return r.getState();
	}

	@Override
	public String getContent(Object obj) {
		return getKeyText((Message2.Reply2) obj);
	}

	public void setEnabledState(boolean enabledState) {
		this.replyEnabled = enabledState;
	}

	/**
	 * These types are passed to bindAlbum as its rebind argument.
	 */
	protected boolean isSpecialType(String sender) {
		return "1031".equals(sender)
				|| "1052".equals(sender)
				|| "1053".equals(sender)
				|| "1054".equals(sender)
				|| "1060".equals(sender)
				|| "1067".equals(sender)
				|| "1030".equals(sender)
				|| "120801".equals(sender)
				|| "1039".equals(sender)
				|| "1187".equals(sender);
	}

	public long getId(ContentQueries.AttachmentRecord r) {
		return r.getId();
	}

	@Override
	public long getAttachmentId(Object obj) {
		return getId((ContentQueries.AttachmentRecord) obj);
	}

	@Override
	public String getAttachmentUrl(Object obj) {
		return ((ContentQueries.AttachmentRecord) obj).getPath();
	}

	@Override
	public String getUrl(Object obj) {
		return ((ContentQueries.AttachmentRecord) obj).getPath();
	}

	/**
	 * Returns the same value as getDuration2, through getSortId.
	 */
	@Override
	public long getFileSize(Object obj) {
		return getSortId((ContentQueries.AttachmentRecord) obj);
	}

	/** The records carry no transfer progress; the progress views update themselves once registered. */
	@Override
	public long getProgress(Object obj) {
		return 0;
	}

	public void setShowBottomInfo(boolean show) {
		this.showBottomInfo = show;
	}

	// View types: 0 card, 1 evaluate, 2 section, 3 notify, 4 event, 5 and 6 card variants, 8 english
	@Override
	public int getItemViewType(int position) {
		// Order matters. A type missing from the non-empty constant set becomes 6, 4 or 5 by sub
		// type ("2", "3", anything else) before the message-id check, so such an item is never a
		// section row. Only then does an empty id (except 10029) give 2, the listed event types 4,
		// and the two English types 8.
		Message2 item = getItem(position);
		String sender = item.getType();
		if (Utility.isNotEmpty((Collection<?>) constantNames) && !constantNames.contains(sender)) {
			String courseType = item.getSubType();
			if ("2".equals(courseType)) {
				return 6;
			} else if ("3".equals(courseType)) {
				return 4;
			} else {
				return 5;
			}
		} else if (StringUtils.isEmpty(item.getMessageId()) && !"10029".equals(sender)) {
			return 2;
		} else if ("1165".equals(sender) || "1158".equals(sender)
				|| "1160".equals(sender) || "1162".equals(sender) || "1173".equals(sender)
				|| "1176".equals(sender) || "1144".equals(sender) || "1184".equals(sender)
				|| "1109".equals(sender) || "1135".equals(sender) || "1194".equals(sender)
				|| "1189".equals(sender) || "1085".equals(sender) || "1065".equals(sender)
				|| "1197".equals(sender)
				|| "1237".equals(sender) || "1164".equals(sender) || "1049".equals(sender)
				|| "1201".equals(sender) || "1206".equals(sender) || "1200".equals(sender)
				|| "1150".equals(sender) || "1143".equals(sender)
				|| "1210".equals(sender) || "1213".equals(sender) || "1212".equals(sender)
				|| "1209".equals(sender) || "1103".equals(sender) || "1223".equals(sender)
				|| "1221".equals(sender) || "1219".equals(sender) || "1220".equals(sender)
				|| "1230".equals(sender) || "1241".equals(sender) || "1242".equals(sender)
				|| "1244".equals(sender) || "124101".equals(sender) || "1097".equals(sender)
				|| "1252".equals(sender) || "1264".equals(sender)) {
			return 4;
		} else if ("123301".equals(sender) || "123201".equals(sender)) {
			return 8;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay above the highest type returned by getItemViewType, which is 8; the list
		// recycles rows only among views of the same type.
		return 9;
	}

	@Override
	public int getStatus(Object obj) {
		return getStatus((ContentQueries.AttachmentRecord) obj);
	}

	/**
	 * Uses the numeric length when it is at least 1, otherwise tries the length text. Length 0
	 * with text "2048" gives 2048; an unparsable text keeps the original length.
	 */
	public long getSortId(ContentQueries.AttachmentRecord r) {
		long id = r.getLength();
		if (id < 1 && !StringUtils.isEmpty(r.getLengthText())) {
			try {
				return Long.parseLong(r.getLengthText());
			} catch (Exception ignored) {
			}
		}
		return id;
	}

	public void setVideoFlag(boolean videoFlag) {
		this.videoFlag = videoFlag;
	}

	public String getContentType(ContentQueries.AttachmentRecord r) {
		return r.getLUri();
	}

	public String getContentType(Object obj) {
		return getTypeCode((ContentQueries.AttachmentRecord) obj);
	}

	public void setShowStatus(boolean showStatus) {
		this.showStatus = showStatus;
	}

	@Override
	public boolean isEnabled(int position) {
		Message2 message = getItem(position);
		boolean ret = false;
		if (message != null) {
			int status = message.getSendStatus();
			// Rows still sending or failed (-12, -13, -14) stay enabled; otherwise a row is
			// enabled for the listed types, the group-specific types, types outside the constant
			// set, or any non-default view mode.
			if (-12 == status || -13 == status || -14 == status) {
				ret = true;
			} else {
				String sender = message.getType();
				ret = "1109".equals(sender)
						|| MessageManager.isOfficialAccountType(sender)
						|| ("5".equals(groupType) && ("1048".equals(sender)
						|| "1051".equals(sender)
						|| "1292".equals(sender)))
						|| ("22".equals(groupType) && (Utility.isSpecialServiceCode(sender)))
						|| "1165".equals(sender) || "1158".equals(sender)
						|| "1159".equals(sender) || "1264".equals(sender) || "1173".equals(sender)
						|| "1176".equals(sender) || "1144".equals(sender) || "1216".equals(sender)
						|| "1184".equals(sender) || "1135".equals(sender)
						|| "1189".equals(sender) || "1085".equals(sender) || "1223".equals(sender)
						|| "1197".equals(sender)
						|| "1237".equals(sender) || "1065".equals(sender)
						|| "1171".equals(sender) || "1200".equals(sender)
						|| "1201".equals(sender) || "1164".equals(sender) || "1206".equals(sender)
						|| "1049".equals(sender) || "1150".equals(sender) || "1212".equals(sender)
						|| "1209".equals(sender) || "1143".equals(sender) || "1103".equals(sender)
						|| "1213".equals(sender) || "1210".equals(sender)
						|| "1055".equals(sender) || "1221".equals(sender) || "1220".equals(sender)
						|| "1219".equals(sender) || "1230".equals(sender) || "1233".equals(sender)
						|| "1232".equals(sender) || "123301".equals(sender) || "123201".equals(sender)
						|| "1241".equals(sender) || "124101".equals(sender) || "1242".equals(sender)
						|| "1244".equals(sender) || "124401".equals(sender) || "124201".equals(sender)
						|| "10029".equals(sender) || "1097".equals(sender)
						|| Utility.isNotEmpty((Collection<?>)
						constantNames) && (!constantNames.contains(sender))
						|| "1234".equals(sender)
						|| "1252".equals(sender)
						|| (viewMode != defaultViewMode);
			}
		}
		return ret;
	}

	public void setClickable(boolean clickable) {
		// Writes the same field as setShowStatus, so whichever of the two is called last decides.
		this.showStatus = clickable;
	}

	@Override
	public boolean isDone(Object obj) {
		// Always false, since isSelectable returns false for every record.
		return isSelectable((ContentQueries.AttachmentRecord) obj);
	}

	@Override
	public long getDuration(Object obj) {
		return getSortTime((ContentQueries.AttachmentRecord) obj);
	}

	public void setShowTaskTime(boolean showTaskTime) {
		this.showTaskTime = showTaskTime;
	}

	@Override
	public String getTitle(Object obj) {
		return getTitleText((ContentQueries.AttachmentRecord) obj);
	}

	@Override
	public String getFileName(Object obj) {
		return getDisplayTitle((ContentQueries.AttachmentRecord) obj);
	}

	@Override
	public String getUserId(Object obj) {
		return getFieldKey((Message2.Praise) obj);
	}

	@Override
	public String getUserName(Object obj) {
		return getDisplayName((Message2.Praise) obj);
	}
}
