package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.model.ShortcutItem;
import cn.soldalix.groups.logic.transport.data.BaseResult;
import cn.soldalix.groups.logic.transport.data.ClientDeliverResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.architecture.comm.AppConfig;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Card view holder for a message list. Each bind method only touches a view that is non-null;
 * optional parts such as the return view, task time view and action items are inflated only when
 * shown.
 */
public class MessageCardViewHolder extends RecyclerView.ViewHolder {

    private Type contentType;

    public View contentView;
    public ImageView avatarView;
    public PraiseShowView praiseView;
    public View answerContainer;
    public ImageView joinIcon;
    public TextView infoView;
    public ViewStub detailStub;
    public View bottomView2;
    public TextView extraText2;
    public TextView nameText;
    public ImageButton commentButton;
    public ViewStub singleImageStub;
    public TextView columnName;
    private boolean designMode;

    public static class CategoryNameSpan extends ClickableSpan {

        private Message2 item;

        public CategoryNameSpan(Message2 message2) {
            item = message2;
        }

        @Override
        public void onClick(View widget) {
            CategoryClickListener listener = (CategoryClickListener) widget.getTag(R.id.tag_on_category_name_listener);
            if (listener != null && item != null) {
                listener.onCategoryClick(item);
            }
        }

        /**
         * This is left empty on purpose, so the category text keeps the TextView's normal colour
         * and gets no link underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        public interface CategoryClickListener {
            void onCategoryClick(Message2 message);
        }
    }

    public static class GroupNameSpan extends ClickableSpan {

        private String groupNumber;
        private String groupName;

        public GroupNameSpan(String groupNumber, String groupName) {
            this.groupNumber = groupNumber;
            this.groupName = groupName;
        }

        @Override
        public void onClick(View widget) {
            GroupClickListener listener = (GroupClickListener) widget.getTag(R.id.tag_on_group_name_listener);
            if (listener != null) {
                listener.onGroupClick(groupNumber, groupName);
            }
        }

        /**
         * This is left empty for the same reason: the group name is drawn as plain text.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        public interface GroupClickListener {
            void onGroupClick(String groupNumber, String groupName);
        }
    }

    /**
     * The button is selected when any praise has a person id equal to the msgId argument. A null
     * or empty praise list leaves it unselected.
     */
    public void updateSelectedState(Message2 message, String msgId) {
        if (commentButton != null) {
            boolean select = false;
            ArrayList<Message2.Praise> praises = message.getPraises();
            if (praises != null && !praises.isEmpty()) {
                for (Message2.Praise praise : praises) {
                    if (StringUtils.nullSafeEquals(praise.getPersonId(), msgId)) {
                        select = true;
                        break;
                    }
                }
            }
            commentButton.setSelected(select);
        }
    }

    /**
     * 设置分类名称
     *
     * @param message      消息
     * @param type         界面类型
     * @param onClick      点击监听
     * @param yueDuSupport 为 true 时 1193 类型总是显示扩展类型
     */
    public void bindActionText(Message2 message, String type, View.OnClickListener onClick, boolean yueDuSupport) {
        boolean show = true;
        String msgType = message.getType();
        // The "5" screen type and these message types never show the category label. The view is
        // still inflated, or looked up, and then hidden.
        if ("5".equals(type) ||
                "1001".equals(msgType) ||
                "1039".equals(msgType) ||
                "1235".equals(msgType) ||
                AppConfig.isReadCountType(msgType) ||
                "1075".equals(msgType) ||
                "1077".equals(msgType) ||
                "1079".equals(msgType) ||
                "1094".equals(msgType) ||
                "1111".equals(msgType) ||
                "1109".equals(msgType) ||
                "1117".equals(msgType) ||
                "1112".equals(msgType) ||
                "1113".equals(msgType) ||
                "1114".equals(msgType) ||
                "1115".equals(msgType) ||
                "1116".equals(msgType) ||
                "1121".equals(msgType) ||
                "1107".equals(msgType) ||
                "1149".equals(msgType) ||
                "1170".equals(msgType) ||
                "1185".equals(msgType) ||
                "1048".equals(msgType) ||
                "121201".equals(msgType) ||
                "1142".equals(msgType) ||
                "1198".equals(msgType) ||
                "1248".equals(msgType) ||
                "123701".equals(msgType) ||
                "129001".equals(msgType)
                ) {
            show = false;
        }
        TextView anchor = inflateCategoryName(show, onClick);
        if (show) {
            if (anchor != null) {
                // Only messages with a category id, or one of these types, get a label. Type 1126
                // is in this list but not in the title list below, so it takes its name from the
                // client response.
                if (!StringUtils.isEmpty(message.getCategoryId()) || "1065".equals(msgType) || "1081".equals(msgType) || "1084".equals(msgType) || "1083".equals(msgType) || "1098".equals(msgType) || "1095".equals(msgType) || "1102".equals(msgType) || "1119".equals(msgType) || "1126".equals(msgType)) {
                    String name = message.getCategoryName();
                    // Type 1033 takes its name from the first client in the msg JSON. Any missing
                    // step (empty JSON, failed parse, no clients, null first entry) hides the
                    // label and returns.
                    if ("1033".equals(msgType)) {
                        String json = message.getMsgJson();
                        if (StringUtils.isEmpty(json)) {
                            anchor.setVisibility(View.GONE);
                            return;
                        }
                        DataRecord data = DataRecord.parse(json);
                        if (data == null) {
                            anchor.setVisibility(View.GONE);
                            return;
                        }
                        List<GroupInfo> groupInfos = data.getClients();
                        if (groupInfos == null || groupInfos.isEmpty()) {
                            anchor.setVisibility(View.GONE);
                            return;
                        }
                        GroupInfo groupInfo = groupInfos.get(0);
                        if (groupInfo == null) {
                            anchor.setVisibility(View.GONE);
                            return;
                        }
                        name = groupInfo.getName();
                    } else if ("1065".equals(msgType) || "1081".equals(msgType) || "1084".equals(msgType) || "1083".equals(msgType) || "1098".equals(msgType) || "1095".equals(msgType) || "1102".equals(msgType) || "1119".equals(msgType)) {
                        name = message.getTitle();
                    } else if ("1126".equals(msgType)) {
                        String json = message.getMsgJson();
                        if (!StringUtils.isEmpty(json)) {
                            ClientDeliverResp resp = ClientDeliverResp.parse(json);
                            if (resp != null) {
                                name = resp.getClientName();
                            }
                        }
                    } else if ("1002".equals(msgType)) {
                        // For type 1002 the category name is cleared first, so the label shows
                        // only if the remark JSON yields a name.
                        name = null;
                        String remark = message.getRemark();
                        if (!StringUtils.isEmpty(remark)) {
                            Message.AppraiseInfo appraiseInfo = Message.AppraiseInfo.fromJsonString(remark);
                            if (appraiseInfo != null) {
                                name = appraiseInfo.getCategoryName();
                            }
                        }
                    } else if (("1193".equals(msgType) && (yueDuSupport || message.getFromUserId().equals(UserInfo.getInstance().getUserId()))) || "107301".equals(msgType)) {
                        String extensionType = message.getExtensionType();
                        if (!StringUtils.isEmpty(extensionType)) {
                            name = extensionType;
                        }
                    }
                    if (StringUtils.isEmpty(name)) {
                        anchor.setVisibility(View.GONE);
                    } else {
                        anchor.setVisibility(View.VISIBLE);
                        anchor.setText(StringUtils.nullToEmpty(name));
                        anchor.setTag(message);
                    }
                } else {
                    anchor.setVisibility(View.GONE);
                }
            }
        } else {
            if (anchor != null) {
                anchor.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置退回视图
     *
     * @param message  消息
     * @param type     界面类型
     * @param callback 回调
     */
    public void bindApproval(Message2 message, String type, ReturnView.ReturnCallback callback) {
        int status = message.getLocalStatus();
        // A return view shows only for type 1105 while the local status is not -12, -13 or -14.
        boolean show = ("1105".equals(message.getType()) &&
                status != -14 &&
                status != -12 &&
                status != -13);
        if (show) {
            ReturnView view = getReturnView(true);
            if (view != null) {
                view.bind(message, type, callback);
            }
        } else {
            ReturnView view = getReturnView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置显示发布群组和发布分类的span
     *
     * @param message       消息
     * @param type          界面类型
     * @param listener      群组名称点击监听
     * @param cateListener  分类点击监听
     */
    public void bindContentText(Message2 message, String type, GroupNameSpan.GroupClickListener listener, CategoryNameSpan.CategoryClickListener cateListener) {
        if (columnName != null) {
            boolean isOldVersion = "10".equals(type);
            boolean isReservedNo = MessageManager.isReservedNo(message.getType());//是否是保留号
            if (isOldVersion || isReservedNo) {
                //群组名
                String groupName = message.getGroupName();
                boolean isHideGroupName = !isOldVersion || StringUtils.isEmpty(groupName);
                //分类名
                String name = message.getCategoryName();
                // For types 1051 and 1292 the business name always replaces the category name. For
                // other types it is used only when the category name is empty.
                if (StringUtils.isEmpty(name) || "1051".equals(message.getType()) || "1292".equals(message.getType())) {
                    name = message.getBusinessName();
                }
                // The category part shows only for reserved numbers. The group part shows only on
                // the "10" screen type, so both can show at once only when both conditions hold.
                boolean isHideCategoryName = !isReservedNo || StringUtils.isEmpty(name);
                if (isHideGroupName && isHideCategoryName) {
                    columnName.setVisibility(View.GONE);
                } else {
                    StringBuilder sb = new StringBuilder();
                    if (!isHideGroupName) {
                        sb.append(groupName);
                        sb.append(" ");
                    }
                    if (!isHideCategoryName) {
                        sb.append(name);
                        sb.append(" ");
                    }
                    // At least one of the two names is appended here, each followed by a space, so
                    // the builder is never empty. Dropping the last character removes only that
                    // trailing space.
                    sb.deleteCharAt(sb.length() - 1);
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(sb.toString());
                    if (!isHideGroupName) {
                        // The group name always starts at index 0 when it is shown, so its span
                        // covers 0 to groupName.length().
                        stringBuilder.setSpan(new GroupNameSpan(message.getGroupNumber(), groupName), 0, groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (!isHideCategoryName) {
                        // This span also starts at 0. When the group name is shown as well, the
                        // category span covers the start of the group text and not the category
                        // text after the space. For example, with "Class A" and "Math", the
                        // category span covers "Clas".
                        stringBuilder.setSpan(new CategoryNameSpan(message), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    columnName.setVisibility(View.VISIBLE);
                    columnName.setText(stringBuilder);
                    // Listeners travel on view tags because the spans are static classes holding
                    // only data. Their onClick reads the listener back from the widget that was
                    // clicked.
                    if (listener != null) {
                        columnName.setTag(R.id.tag_on_group_name_listener, listener);
                    }
                    if (cateListener != null) {
                        columnName.setTag(R.id.tag_on_category_name_listener, cateListener);
                    }
                    // A movement method is needed or the clickable spans never receive taps. An
                    // existing one is kept so that one set elsewhere is not replaced.
                    MovementMethod movementMethod = columnName.getMovementMethod();
                    if (movementMethod == null) {
                        columnName.setMovementMethod(LinkMovementMethod.a());
                    }
                }
            } else {
                columnName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置头像
     *
     * @param message            消息
     * @param type               界面类型
     * @param actionLabelResolver 根据类型解析字段拿头像的辅助回调
     */
    public void bindAvatar(Message2 message, String type, ActionLabelResolver actionLabelResolver) {
        if (avatarView != null) {
            String userId = null;
            String msgType = message.getType();
            if (MessageManager.isReservedNo(msgType)) {
                // Reserved-number cards show an avatar only in design mode, and the view's
                // visibility is not changed there. Otherwise the avatar is hidden.
                if (designMode) {
                    String avatarUrl = message.getFromUserAvatar();
                    if (avatarUrl != null) {
                        ImageLoader.load(avatarView.getContext(), avatarUrl, avatarView);
                    }
                } else {
                    avatarView.setVisibility(View.GONE);
                }
            } else {
                if (StringUtils.isEmpty(msgType) ||
                        "0".equals(msgType) ||
                        "1068".equals(msgType) ||
                        "1019".equals(msgType) ||
                        "1060".equals(msgType) ||
                        "1182".equals(msgType) ||
                        "1187".equals(msgType) ||
                        "120801".equals(msgType) ||
                        "1193".equals(msgType) ||
                        "1090".equals(msgType) ||
                        "1076".equals(msgType) ||
                        "1067".equals(msgType) ||
                        "1071".equals(msgType) ||
                        "1091".equals(msgType) ||
                        "1107".equals(msgType) ||
                        "1130".equals(msgType) ||
                        "115001".equals(msgType) ||
                        "122101".equals(msgType) ||
                        "122104".equals(msgType)||
                        "121602".equals(msgType)||
                        "122102".equals(msgType)||
                        "122103".equals(msgType)||
                        "125501".equals(msgType)||
                        "125701".equals(msgType)||
                        Utility.isSenderAvatarType(msgType)) {
                    String avatarUrl = message.getFromUserAvatar();
                    if ("1193".equals(msgType)) {
                        String json = message.getMsgJson();
                        if (!StringUtils.isEmpty(json)) {
                            DataRecord data = DataRecord.parse(json);
                            // The parse result is used without a null check, so the 1193 JSON must
                            // be parseable. An anonymous flag of "1", in any case, clears the URL
                            // so that no sender avatar shows.
                            String isAnonymous = data.getIsAnonymous();
                            if (StringUtils.isSameIgnoreCase(isAnonymous, "1")) {
                                avatarUrl = "";
                            }
                        }
                    }
                    ImageDisplayUtils.displayAvatar(avatarView, avatarUrl);
                } else if ("1072".equals(msgType)) {
                    String[] labels = actionLabelResolver.splitNames(message, msgType);
                    // For 1072 the first resolved label is used as the image when exactly two
                    // labels come back. Otherwise null is passed.
                    String avatarUrl = labels != null && labels.length == 2 ? labels[0] : null;
                    ImageDisplayUtils.displayImage(avatarView, avatarUrl);
                } else if ("10029".equals(msgType)) {
                    String avatarUrl = message.getFromUserAvatar();
                    if (avatarUrl != null) {
                        ImageDisplayUtils.displayImage(avatarView, avatarUrl);
                    }
                } else if ("1159".equals(msgType)) {
                    String avatarUrl = message.getFromUserAvatar();
                    if (avatarUrl != null) {
                        ImageDisplayUtils.displayAvatar(avatarView, avatarUrl);
                    }
                } else {
                    // For other types the first of exactly two labels is used as the image source.
                    // When it is empty, the sender avatar is used instead.
                    String[] labels = actionLabelResolver.splitNames(message, msgType);
                    if (labels != null && labels.length == 2) {
                        userId = labels[0];
                    }
                    if (StringUtils.isEmpty(userId)) {
                        String avatarUrl = message.getFromUserAvatar();
                        ImageDisplayUtils.displayAvatar(avatarView, avatarUrl);
                    } else {
                        ImageDisplayUtils.displayImage(avatarView, userId);
                    }
                }
                avatarView.setTag(message);
                avatarView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 显示任务时间
     *
     * @param msg         消息
     * @param type        界面类型
     * @param isClickable 传给任务时间视图的开关
     * @param callback    任务时间视图回调
     */
    public void bindTaskTime(Message2 msg, String type, boolean isClickable, TaskTimeView.TaskTimeCallback callback) {
        int status = msg.getLocalStatus();
        String msgType = msg.getType();
        String taskStatus = msg.getStatus();
        // Task time shows only for type 1039 and excludes the same local statuses as bindApproval.
        boolean show = ("1039".equals(msgType) &&
                status != -14 &&
                status != -12 &&
                status != -13);

        if (show) {
            TaskTimeView view = getTaskTimeView(true);
            if (view != null) {
                view.bind(msg.getApproval(), msgType, msg.getMsgId(), type, taskStatus, isClickable, callback);
            }
        } else {
            TaskTimeView view = getTaskTimeView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置行为列表
     *
     * @param message       消息
     * @param anchors       视图列表
     * @param onClickListener 监听
     */
    public void bindActionItems(Message2 message, ArrayList<View> anchors, View.OnClickListener onClickListener) {
        List<ShortcutItem> shortcutItems = message.getBehaviorList();
        // The parsed behavior list is cached on the message, so the JSON is parsed once. A parse
        // failure leaves the list null and the action items hidden. The TypeToken is built lazily
        // once per holder.
        if (shortcutItems == null) {
            String json = message.getBehavior();
            if (json != null && json.length() > 0) {
                try {
                    if (contentType == null) {
                        contentType = new TypeToken<List<ShortcutItem>>() {
                        }.getType();
                    }
                    shortcutItems = GsonUtil.getGson().fromJson(json, contentType);
                    message.setBehaviorList(shortcutItems);
                } catch (Exception e) {
                    // No behavior
                }
            }
        }

        if (shortcutItems == null || shortcutItems.isEmpty()) {
            CardActionItemsView itemsView = ensureActionItems(false, (ArrayList<View>) null);
            if (itemsView != null) {
                itemsView.setVisibility(View.GONE);
            }
        } else {
            CardActionItemsView itemsView = ensureActionItems(true, anchors);
            if (itemsView != null) {
                itemsView.clearItems();
                for (ShortcutItem item : shortcutItems) {
                    if (item == null) {
                        continue;
                    }
                    // Null entries are skipped. Each added view carries its ShortcutItem under
                    // tag_obj so the click listener can find it.
                    itemsView.addItem(item.getName(), onClickListener).setTag(R.id.tag_obj, item);
                }
                // Check the real child count, because a list made only of nulls adds nothing.
                if (itemsView.getChildCount() > 0) {
                    itemsView.setVisibility(View.VISIBLE);
                } else {
                    itemsView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 显示点赞数和阅读数
     *
     * @param msg  消息
     * @param show 是否显示
     */
    public void bindCounts(Message2 msg, boolean show) {
        if (extraText2 != null && nameText != null) {
            extraText2.setVisibility(show ? View.VISIBLE : View.GONE);
            nameText.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                extraText2.setText(String.valueOf(msg.getLikeCount()));
                nameText.setText(String.valueOf(msg.getReadCount()));
            }
        }
    }

    /**
     * 绑定状态
     *
     * @param message     消息
     * @param isClickable 是否显示状态
     * @param context     context
     * @param listener    监听
     * @param type        界面类型
     */
    public void bindStatusText(Message2 message, boolean isClickable, Context context, View.OnClickListener listener, String type) {
        if (isClickable) {
            String msgType = message.getType();
            // The praise button's current visibility decides the container's starting state, so it
            // must be set before this method runs.
            boolean showPraise = commentButton.getVisibility() == View.VISIBLE;
            if (showPraise) {
                answerContainer.setVisibility(View.VISIBLE);
            } else {
                answerContainer.setVisibility(View.GONE);
            }
            if ("1032".equals(msgType)) {
                String questionType = message.getExtensionType();
                joinIcon.setVisibility(View.GONE);
                if (StringUtils.isEmpty(questionType)) {
                    infoView.setVisibility(View.GONE);
                } else {
                    QuestionInfo.QuestionType qtype = QuestionInfo.QuestionType.parse(questionType);
                    if (qtype == null) {
                        infoView.setVisibility(View.GONE);
                    } else if (qtype.isEncouraged()) {
                        answerContainer.setVisibility(View.VISIBLE);
                        infoView.setVisibility(View.VISIBLE);
                        infoView.setText(R.string.already_encourage);
                        infoView.setClickable(false);
                    } else {
                        infoView.setVisibility(View.GONE);
                    }
                }
            } else {
                View.OnClickListener enrollListener = null;
                if ("5".equals(type)) {
                   if ("1185".equals(message.getType())) {
                       if (!StringUtils.isEmpty(message.getExtension())) {
                           enrollListener = listener;
                       }
                   }
                }
                if("5".equals(type) || "9".equals(type) ) {
                    if(!"1161".equals(message.getType()) &&
                            !"1157".equals(message.getType()) &&
                            !"1163".equals(message.getType()) &&
                            !"1058".equals(message.getType()) &&
                            !"121201".equals(message.getType()) &&
                            !"1159".equals(message.getType())){
                        // On the "5" and "9" screen types, the count is not clickable except for
                        // the listed types. The 1185 listener was saved above so it still works
                        // there.
                        listener = null;
                        infoView.setClickable(false);
                    }
                }

                int count = getRawCount(message);
                // These types show the info line even when the count is zero or negative. Other
                // types with no count hide it.
                boolean persent =  "1002".equals(msgType) ||
                        "1047".equals(msgType) ||
                        "1069".equals(msgType) ||
                        "1075".equals(msgType) ||
                        "1076".equals(msgType) ||
                        "1040".equals(msgType) ||
                        "106501".equals(msgType) ||
                        "1102".equals(msgType)||
                        "1081".equals(msgType)||
                        "108501".equals(msgType)||
                        "1071".equals(msgType)||
                        "1208".equals(msgType)||
                        "124401".equals(msgType);
                if(count <= 0 && !persent){
                    joinIcon.setVisibility(View.GONE);
                    infoView.setVisibility(View.GONE);
                }else {
                    // The private badge shows for private messages except on the "5" screen.
                    if ("1".equals(message.getIsPrivate()) && !"5".equals(type)) {
                        joinIcon.setImageResource(R.drawable.bg_small_private);
                        joinIcon.setVisibility(View.VISIBLE);
                    } else {
                        joinIcon.setVisibility(View.GONE);
                    }
                    answerContainer.setVisibility(View.VISIBLE);
                    infoView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        infoView.setTag(message);
                        infoView.setClickable(true);
                        infoView.setOnClickListener(listener);
                    }
                    if ("url".equals(message.getMsgType())) {
                        if ("1042".equals(msgType)) {
                            infoView.setText(context.getString(R.string.join_title_fmt, count));
                        } else {
                            DataRecord data = message.getMsgJsonObject();
                            if (data == null) {
                                infoView.setVisibility(View.GONE);
                            } else {
                                joinIcon.setVisibility(View.GONE);
                                if (!StringUtils.isEmpty(data.getTitle())) {
                                    infoView.setText(context.getString(R.string.url_count_fmt, count, data.getTitle()));
                                } else {
                                    infoView.setText(String.valueOf(count));
                                }
                            }
                        }
                    } else if ("1076".equals(msgType)) {
                        String json = message.getMsgJson();
                        if (StringUtils.isEmpty(json)) {
                            infoView.setVisibility(View.GONE);
                            joinIcon.setVisibility(View.GONE);
                        } else {
                            BaseResult result = BaseResult.parse(json);
                            if (result == null) {
                                infoView.setVisibility(View.GONE);
                                joinIcon.setVisibility(View.GONE);
                            } else {
                                //获取得分
                                float score = result.getScore();
                                // The "#.##" format keeps up to two decimals and drops trailing
                                // zeros, so 4.5 shows as "4.5" and 4.567 as "4.57".
                                DecimalFormat format = new DecimalFormat("#.##");
                                String scoreTxt = format.format(score);
                                infoView.setVisibility(View.VISIBLE);
                                infoView.setText(context.getString(R.string.voice_score_fmt, String.valueOf(scoreTxt)));
                                joinIcon.setVisibility(View.GONE);
                            }
                        }
                    } else if ("1020".equals(msgType)) {
                        infoView.setText(context.getString(R.string.enroll_count_fmt, count));
                    } else if ("1040".equals(msgType)) {
                        infoView.setText(context.getString(R.string.meeting_join_fmt, count));
                    } else if ("1059".equals(msgType) || "1129".equals(msgType)) {
                        infoView.setText(context.getString(R.string.submit_home_work_fmt, count));
                    } else if ("1002".equals(msgType)) {
                        if (StringUtils.isEmpty(message.getMsgType()) && StringUtils.isEmpty(message.getRecommend())) {
                            // Type 1002 with no msg type and no recommend shows a read count, or
                            // blank when the count is zero. Otherwise it shows a submit count.
                            infoView.setText(count == 0 ? "" : context.getString(R.string.read_msg_count_fmt, count));
                        } else {
                            infoView.setText(context.getString(R.string.submit_home_work_fmt, count));
                        }
                    } else if ("1047".equals(msgType) || "1069".equals(msgType) || "1075".equals(msgType)) {
                        infoView.setText(count == 0 ? "" : context.getString(R.string.join_title_fmt, count));
                    } else if ("1042".equals(msgType) || "1208".equals(msgType)) {
                        infoView.setText(context.getString(R.string.join_title_fmt, count));
                    } else if ("1186".equals(msgType)) {
                        infoView.setText(count == 0 ? "" : context.getString(R.string.recitation_submit_count, String.valueOf(count)));
                    } else if ("124401".equals(msgType)) {
                        infoView.setText(count == 0 ? "" : context.getString(R.string.sport_submit_count, String.valueOf(count)));
                    } else if ("1185".equals(msgType)) {
                        if (!StringUtils.isEmpty(message.getExtension())) {
                            infoView.setText(context.getString(R.string.enroll_count_fmt, count));
                            if (enrollListener != null) {
                                infoView.setTag(message);
                                infoView.setClickable(true);
                                infoView.setOnClickListener(enrollListener);
                            }
                        } else {
                            infoView.setText(context.getString(R.string.read_msg_count_fmt, count));
                        }
                    }else if("1080".equals(msgType) || "1102".equals(msgType) || AppConfig.isReadCountType(msgType) || "1228".equals(msgType) || "1081".equals(msgType) || "1195".equals(msgType)||"108501".equals(msgType)){
                        infoView.setText(context.getString(R.string.read_msg_count_fmt, count));
                        if (listener != null) {
                            infoView.setTag(message);
                            infoView.setClickable(true);
                            infoView.setOnClickListener(listener);
                        }
                    } else if ("121201".equals(msgType)) {
                        infoView.setText(context.getString(R.string.read_msg_count_fmt, count));
                        if (listener != null) {
                            infoView.setTag(message);
                            infoView.setClickable(true);
                            infoView.setOnClickListener(listener);
                        }
                    } else if(!StringUtils.isNotBlank(msgType) && !designMode){
                        infoView.setVisibility(View.GONE);
                    }else {
                        infoView.setText(context.getString(R.string.read_msg_count_fmt, count));
                    }
                }
            }
        } else {
            joinIcon.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
        }
    }

    /**
     * 按消息类型解析显示用字段的辅助
     */
    public static interface ActionLabelResolver {
        /**
         * 解析字段，第一个元素用作头像
         */
        String[] splitNames(Message2 message2, String type);
    }
}
