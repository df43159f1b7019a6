/*
 * Renders the header card of a single message and routes taps on its parts. setupHeaderFromDb
 * loads the message's attachments, poll locations, private replies and recipients from content
 * providers and binds them through the holder. It then adjusts visibility and text for particular
 * message type codes; updateHeader does a lighter binding pass. onClick dispatches on view id and
 * reads the Message2 or position stored in each view's tag. Activities are started only through
 * the host fragment, and only while it is added. Like taps go through MessageManager and, when the
 * result is a like, play a popup animation shown in the root view supplied by setRootView.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.ui.BaseLocation;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ReadMember;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.MessageCardEventUtil;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示用的消息头视图
 *
 */
public class ShowMessageHeaderView extends MessageHeaderView
        implements Handler.Callback, MessageCardViewHolder.CategoryNameSpan.CategoryClickListener, MessageCardViewHolder.GroupNameSpan.GroupClickListener {
    /**
     * Like animation popup, created on the first successful like and reused afterwards;
     * clearMessage hides it.
     */
    private LikeAnimationPopup popup;
    /**
     * Created lazily by getMessageMgr, so read it through that method rather than directly.
     */
    private MessageManager messageMgr;
    /**
     * Container passed to popup.show when a like succeeds; set by setRootView.
     */
    private DetectKeyboardRelativeLayout rootView;
    /**
     * Read only by bindActionItem inside setupHeaderFromDb, so setIsOnlineGroup has to be called
     * before that to affect the card.
     */
    private boolean onlineGroup = false;

    public ShowMessageHeaderView(Context context) {
        super(context);
    }

    public ShowMessageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowMessageHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShowMessageHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Toggles a like for the message tagged on the like view. Nothing happens without a tag, with
     * an empty message id, or for the three excluded local statuses. The selected state follows
     * the FlagHolder returned by praiseMessage: true selects the view and plays the animation,
     * false clears the selection, and a null holder leaves the view unchanged.
     */
    private void onMessageTagClick(View view) {
        Message2 iconTag = (Message2) view.getTag();
        if (iconTag != null) {
            String messageId = iconTag.getMsgId();
            if (StringUtils.isEmpty(messageId)) {
                return;
            }

            int type = iconTag.getLocalStatus();
            // 本地状态为 -13、-12、-14 的消息不处理点赞
            if ((-13 != type)
                    && (-12 != type)
                    && (-14 != type)) {
                MessageManager.FlagHolder holder = getMessageMgr().praiseMessage(messageId,
                        groupNo, userId, 1, contentUri, this);
                if (holder != null) {
                    if (holder.isFlag()) {
                        view.setSelected(true);
                        // The popup is built on first use and kept, so repeated likes reuse one
                        // instance.
                        if (popup == null) {
                            popup = new LikeAnimationPopup(getContext());
                        }
                        popup.show(rootView, view);
                    } else {
                        view.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Resolved once and cached in messageMgr, using the application context instead of this view's
     * context.
     */
    private MessageManager getMessageMgr() {
        if (messageMgr == null) {
            messageMgr = MessageManager.getInstance(MGApp.getInstance().getApplicationContext());
        }
        return messageMgr;
    }


    /**
     * Only type 1161 hides the business name here; other types keep the visibility the holder
     * binding gave it.
     */
    private void setBusinessName(Message2 msg) {
        String messageType = msg.getType();
        if ("1161".equals(messageType)) {
            holder.businessName.setVisibility(GONE);
        }
    }

    /**
     * Acts only for special service codes whose message JSON yields a DataRecord; other types do
     * nothing. The fragment check is needed because Fragment.startActivity throws when the
     * fragment is not attached. The search options use type 12 with the record's user id, titled
     * with the sender's name.
     */
    @Override
    protected void openSender(View v) {
        if (hostFragment == null || !hostFragment.isAdded()) {
            return;
        }
        Message2 message = (Message2) v.getTag();
        if (message != null) {
            String type = message.getType();
            if (Utility.isSpecialServiceCode(type)) {
                DataRecord record = message.getMsgJsonObject();
                if (record != null) {
                    SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(groupId, groupNo, sourceType, schoolId);
                    params.setType(12);
                    params.setTitle(message.getFromUserName());
                    params.setUserId(record.getUserId());
                    Intent intent = SearchMessage.createIntentWithOptions(getContext(), params);
                    hostFragment.startActivity(intent);
                }
            }
        }
    }

    /**
     * 更新消息头
     *
     * @param msg    消息实体
     */
    @Override
    protected void updateHeader(Message2 msg, MessageCardViewHolder holder) {
        // The base binding runs first; the header and answer container are then forced visible and
        // the holder binds class name, position, title, times and text, with this view passed
        // wherever the holder takes a listener.
        super.updateHeader(msg, holder);
        if (holder.headerView != null) {
            holder.headerView.setVisibility(VISIBLE);
        }
        holder.bindClassName(getContext(), msg, sourceType, this);
        holder.bindPositionItem(msg, this);
        holder.bindTitleView(msg, sourceType);
        holder.bindStartTime(getContext(), msg);
        holder.bindDescriptionText(getContext(), msg);
        holder.bindEndText(getContext(), msg);
        holder.answerContainer.setVisibility(VISIBLE);
        // Listener and tag go together: click handling reads the message back from the view's tag.
        holder.commentButton.setOnClickListener(this);
        holder.commentButton.setTag(msg);
        holder.bindContentText(msg, sourceType, this, this);
    }

    @Override
    public void setupHeaderFromDb(BaseResponseFragment fragment, String selection, String memberNo, String unreadMsgNum,
                             String receivedMsgNum, String checkedMsgNum, String uncheckedMsgNum) {
        // Each attach call below gets a one-element id array and a list holding only msg, so the
        // batch queries serve a single message.
        super.setupHeaderFromDb(fragment, selection, memberNo, unreadMsgNum, receivedMsgNum, checkedMsgNum, uncheckedMsgNum);
        final Context context = getContext();
        // Continues only when a message is already held or queryMessage finds one.
        if (message != null || queryMessage() != null) {
            Message2 msg = message;
            String type = msg.getType();
            // Special service codes skip the provider queries and the generic bindings; they still
            // reach the type checks after this block.
            if (!Utility.isSpecialServiceCode(type)) {
                ArrayList<Message2> msgs = new ArrayList<Message2>();
                msgs.add(msg);
                String[] msgIds = new String[]{msg.getMsgId()};
                // The attachment, poll location, private reply (from the group's praise uri) and
                // recipient queries all run before any bind call that displays the message.
                MessageQueries.attachMessageExtras(context, ProviderUris.Attachment.uri,
                        msgIds, selection, msgs, null);
                MessageQueries.attachLocations(context, ProviderUris.MessagePoll.uri, msgIds, selection, msgs);
                MessageQueries.attachPrivateReplies(context, MessageManager.getPraiseUri(groupNo),
                        msgIds, userId, true, msgs, null);
                MessageQueries.attachRecipients(context, MessageManager.getMemberUri(groupNo), msgIds, userId, msgs, null);

                holder.bindEvaluate(userType, msg, isSpecialType(type), context, headerClickListener, manager);

                holder.bindStartTime(context, msg);
                holder.bindLiveStatus(context, msg, headerClickListener);
                holder.bindRecallState(msg);
                holder.bindMeetingTime(context, msg);
                holder.bindTimeText(context, msg);
                holder.bindSubtitle(context, sourceType, msg, null);
                holder.bindContentText(msg, sourceType, this, null);
                holder.bindApproval(msg, false, userId, approvalListener);
                holder.answerContainer.setVisibility(VISIBLE);
                holder.bindCommendCardIf(context, msg, spanClickListener, "1048".equals(type));
                holder.bindCategory(msg);
                holder.bindDesign(context, msg, headerClickListener);
                holder.bindActionText(msg, sourceType, headerClickListener, manager);
                holder.bindTagView(msg, headerClickListener);
                holder.bindBookItem(msg, headerClickListener);
                holder.bindActionItem(context, msg, headerClickListener, userId, userType, manager, onlineGroup);
                holder.bindJoinButton(msg, context, headerClickListener);

                // Status text is bound only for the listed type codes, for a msgType of url, and
                // for an empty or 0 type; every other type skips bindStatusText.
                if ("1006".equals(type)
                        || "1020".equals(type)
                        || "1002".equals(type)
                        || "1059".equals(type)
                        || "1032".equals(type)
                        || "1040".equals(type)
                        || "url".equals(msg.getMsgType())
                        || "1004".equals(type)
                        || "1005".equals(type)
                        || "1048".equals(type)
                        || "1235".equals(type)
                        || "1050".equals(type)
                        || "1021".equals(type)
                        || "1051".equals(type)
                        || "1292".equals(type)
                        || "1001".equals(type)
                        || "121201".equals(type)
                        || "1039".equals(type)
                        || "1003".equals(type)
                        || "1042".equals(type)
                        || "1047".equals(type)
                        || StringUtils.isEmpty(type)
                        || "0".equals(type)
                        || "1068".equals(type)
                        || "1069".equals(type)
                        || "1075".equals(type)
                        || "1076".equals(type)
                        || "1072".equals(type)
                        || "1129".equals(type)
                        || (!"22".equals(sourceType) && Utility.isSpecialServiceCode(type))
                        || "1074".equals(type)
                        || "1148".equals(type)
                        || "1143".equals(type)
                        || "1151".equals(type)
                        || "1156".equals(type)
                        || "1043".equals(type)
                        || "1153".equals(type)
                        || "1155".equals(type)
                        || "1157".equals(type)
                        || "1159".equals(type)
                        || "1161".equals(type)
                        || "1163".equals(type)
                        ) {
                    holder.bindStatusText(msg, true, getContext(), this, sourceType);
                }
            }

            if (holder.headerView != null) {
                // Types 1158 and 1157 hide the header row and resize atView; setTextSize unit 0 is
                // TypedValue.COMPLEX_UNIT_PX, which matches the pixel value getDimension returns.
                if ("1158".equals(type) || "1157".equals(type)) {
                    holder.headerView.setVisibility(View.GONE);
                    holder.atView.setTextSize(0, getResources().getDimension(R.dimen.ts_46));
                } else {
                    holder.headerView.setVisibility(View.VISIBLE);
                }
            }
            // Types 1161 and 1163 drop the avatar and show category text. Without JSON the title
            // is shown on one line; with JSON that CategoryResp cannot parse, the title is shown
            // and the line mode is not changed.
            if ("1161".equals(type) || "1163".equals(type)) {
                if (holder.avatarView != null) {
                    holder.avatarView.setVisibility(GONE);
                }
                String json = msg.getMsgJson();
                if (StringUtils.isEmpty(json)) {
                    holder.contentText.setText(StringUtils.nullToEmpty(msg.getTitle()));
                    holder.contentText.setSingleLine(true);
                } else {
                    CategoryResp categoryResp = CategoryResp.fromJson3(json);
                    if (categoryResp == null) {
                        holder.contentText.setText(StringUtils.nullToEmpty(msg.getTitle()));
                    } else {
                        holder.summaryView.setText(StringUtils.nullToEmpty(msg.getExtensionType()));
                        // Text is category names joined by 、, then two spaces, then a newline and
                        // the title. Example: names A, empty, B and title T build A、B、, trim to
                        // A、B, add the spaces, then the newline and T.
                        StringBuilder sb = new StringBuilder();
                        List<CategoryResp.Category> categoryList = categoryResp.getCategorys();
                        if (categoryList != null && !categoryList.isEmpty()) {
                            for (CategoryResp.Category category : categoryList) {
                                if (!StringUtils.isEmpty(category.getName())) {
                                    sb.append(category.getName()).append("、");
                                }
                            }
                            // Removes the trailing 、. Any appended name makes the length at least
                            // 2; if every name is empty nothing is deleted and the text starts
                            // with the two spaces.
                            if (sb.length() > 1) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                            sb.append("  ");
                        }
                        // nullToEmpty makes a null title count as empty, so no blank line is added
                        // for it.
                        if (!StringUtils.isEmpty(StringUtils.nullToEmpty(msg.getTitle()))) {
                            sb.append("\n").append(StringUtils.nullToEmpty(msg.getTitle()));
                        }
                        holder.contentText.setText(sb.toString());
                        // Multi-line is needed because the text may hold the newline before the
                        // title.
                        holder.contentText.setSingleLine(false);
                    }
                }
                holder.bindBookCover(getContext(), msg, this);
                holder.bindContentWithDelay(getContext(), userId, msg, false);
            }
            // For 1048 the business name becomes INVISIBLE, keeping its space in the layout, while
            // the avatar is removed from the layout with GONE.
            setBusinessName(msg);
            if ("1048".equals(type)) {
                if (holder.avatarView != null) {
                    holder.avatarView.setVisibility(GONE);
                }
                if (holder.businessName != null) {
                    holder.businessName.setVisibility(INVISIBLE);
                }
            }
        }
    }

    @Override
    public void clearMessage() {
        // The like popup is hidden too, so its animation does not stay on screen after the message
        // is cleared.
        super.clearMessage();
        if (popup != null) {
            popup.hide();
        }
    }

    /**
     * Category and group-name span clicks are accepted but do nothing in this view.
     */
    @Override
    public void onCategoryClick(Message2 message) {

    }

    @Override
    public void onGroupNameClick(String groupName, String groupId) {

    }

    @Override
    public void onClick(View view) {
        // Each branch that starts an activity first checks that the host fragment is added; ids
        // not handled here go to the base class.
        int id = view.getId();
        if (id == R.id.like) {
            onMessageTagClick(view);
        } else if (id == R.id.show_position_item) {
            if (hostFragment == null || !hostFragment.isAdded()) {
                return;
            }
            // Longitude and latitude are strings parsed with Double.parseDouble, which throws on
            // null or non-numeric text, so the tag must carry numeric coordinates.
            Message2.Position2 position = (Message2.Position2) view.getTag();
            if (position != null) {
                hostFragment.startActivity(BaseLocation.newIntent(getContext(),
                        Double.parseDouble(position.getLongitude()), Double.parseDouble(position.getLatitude()),
                        position.getName()));
            }
        } else if (id == R.id.show_class_name) {
            if (hostFragment == null || !hostFragment.isAdded()) {
                return;
            }
            Message2 message = (Message2) view.getTag();
            if (message != null) {
                DataRecord record = message.getMsgJsonObject();
                // The class search needs a non-empty class id from the message JSON; the title and
                // class name both come from that record.
                if (record != null && !StringUtils.isEmpty(record.getClassId())) {
                    SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(groupId, groupNo, sourceType, schoolId);
                    params.setType(12);
                    params.setTitle(record.getClassName());
                    params.setClassId(record.getClassId());
                    params.setClassName(record.getClassName());
                    Intent intent = SearchMessage.createIntentWithOptions(getContext(), params);
                    hostFragment.startActivity(intent);
                }
            }
        } else if (id == R.id.style_icon) {
            if (hostFragment == null || !hostFragment.isAdded()) {
                return;
            }
            Message2 message = (Message2) view.getTag();
            if (message != null) {
                MessageCardEventUtil.openImages(hostFragment, getContext(), message, null, view);
            }
        } else if (id == R.id.vote_title) {
            if (hostFragment == null || !hostFragment.isAdded()) {
                return;
            }
            // Source types 9, 10 and 8 ignore taps on the vote title.
            if ("9".equals(sourceType) || "10".equals(sourceType) || "8".equals(sourceType)) {
                return;
            }
            Message2 message = (Message2) view.getTag();
            if (message != null) {
                String msgId = message.getMsgId();
                String type = message.getType();
                if ("1047".equals(type)) {
                    // For 1047 the sender id is passed as the extension argument of the result
                    // screen.
                    String extensionType = message.getFromUserId();
                    Intent intent = NormalActivity.buildMessageResultIntent(getContext(), groupNo, msgId, extensionType);
                    hostFragment.startActivity(intent);
                } else if ("1076".equals(type)) { //进入父消息详情
                    if (!StringUtils.isEmpty(message.getParentId())) {
                        Uri contentUri = MessageManager.getMessagesUri(groupNo);
                        Intent intent = NormalActivity.openParentMessage(getContext(), groupId, groupNo, sourceType, schoolId, message.getMsgId(), message.getParentId(), contentUri);
                        hostFragment.startActivity(intent);
                    }
                } else if ("1013".equals(type)) {
                    // Type 1013 opens the questionnaire result page for this message id in a web
                    // page; takeToken is applied to the intent before it starts.
                    Intent intent = ViewWebPage.createIntent(getContext(), null, ServerUrls.formatUrl("/rest/questionnaire/query/result/%1$s", new Object[]{msgId}));
                    ViewWebPage.takeToken(intent);
                    hostFragment.startActivity(intent);
                } else {
                    String extensionType = message.getMsgType();
                    // Default path opens ReadMember with the message type; for 1002 the recite
                    // flag is true exactly when msgType is non-empty.
                    Intent intent = ReadMember.buildIntent(getContext(), msgId, groupNo, type);
                    if ("1002".equals(type)) {
                        ReadMember.setRecite(intent, StringUtils.isEmpty(extensionType) ? false : true);
                    }

                    if ("url".equals(extensionType)) {
                        // A url msgType replaces the intent with one built using url as the type,
                        // so settings on the earlier intent, such as the recite flag, are not
                        // carried over; a sub-title is added when the record has one.
                        intent = ReadMember.buildIntent(getContext(), msgId, groupNo, extensionType);
                        DataRecord record = message.getMsgJsonObject();
                        if (record != null && !StringUtils.isEmpty(record.getSubTitle())) {
                            ReadMember.setSubTitle(intent, record.getSubTitle());
                        }
                    }
                    hostFragment.startActivity(intent);
                }
            }
        } else {
            super.onClick(view);
        }
    }

    public void setIsOnlineGroup(boolean onlineGroup) {
        this.onlineGroup = onlineGroup;
    }

    public void setRootView(DetectKeyboardRelativeLayout rootView) {
        this.rootView = rootView;
    }

}
