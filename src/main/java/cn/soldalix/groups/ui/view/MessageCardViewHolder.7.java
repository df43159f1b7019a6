package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.architecture.recitation.launch.RecitationLauncher;
import cn.soldalix.architecture.score.recite.RecitationScoreHelper;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.JsonHelper;
import cn.soldalix.groups.utils.RoleUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * View holder for a message card; bindActionItem decides whether the card's action button is shown
 * and, if so, which label it carries, from the message type, its action state and the viewer's
 * relation to the sender.
 */
public class MessageCardViewHolder extends RecyclerView.s {

    /**
     * Maps a message and a raw value to display names; implementations receive the message so the
     * split can depend on its type.
     */
    public interface ActionLabelResolver {
        String[] splitNames(Message2 message, String value);
    }

    public View contentView;

    public TextView summaryView;
    public TextView infoView;
    public TextView contentText;

    public View bottomView;
    public View bottomView2;

    /**
     * When true, messages that get no type-specific action still show a button if they carry a
     * parseable link, labelled with the link's name.
     */
    private boolean designMode;

    /**
     * Role text consulted by the 1228 visibility check and the 1196 label choice; a value of "5"
     * makes 1196 always show the detail label.
     */
    private String cachedText;

    /**
     * Binds the action button for one card. The first stage only computes showAction from the
     * type; the second stage picks the label and may still hide the button, so a type must pass
     * both stages to end up visible. Because holders are recycled, every path must set visibility
     * explicitly or the previous card's state leaks through.
     */
    public void bindActionItem(Context context, Message2 message, View.OnClickListener clickListener, String userId, String groupType, boolean manager, boolean self) {
        int state = message.getState();
        // States -14, -12 and -13 suppress the action for every type, so this check runs before
        // any type dispatch; getPlanEntryView(false) only fetches an existing view and may return
        // null.
        if (-14 == state || -12 == state || -13 == state) {
            View popupWindow = getPlanEntryView(false);
            if (popupWindow != null) {
                popupWindow.setVisibility(View.GONE);
            }
            return;
        }
        boolean showAction = false;
        String type = message.getType();
        String fromUserId = message.getUserId();
        // For 1107 the button is hidden when the content already contains the localized "relative"
        // action text; content must be non-null here or contains throws.
        if ("1107".equals(type)) {
            String key = message.getContent();
            showAction = !key.contains(context.getString(R.string.action_message_relative));
        } else if ("1020".equals(type)) {
            int isApp = message.getActionState();
            // The second operand is always true inside this branch, so any 1020 message shows the
            // action unless the viewer is the sender.
            if (isApp == 0 || "1020".equals(type)) {
                showAction = !StringUtils.isEqual(userId, fromUserId);
            }
        } else if ("1032".equals(type) || "126401".equals(type) ||
                "1047".equals(type) || "1004".equals(type) ||
                "1003".equals(type) || "1042".equals(type) ||
                "1013".equals(type) || "1059".equals(type) ||
                "1018".equals(type) || "1064".equals(type) || "1073".equals(type) || "1269".equals(type) ||
                "1069".equals(type) || "1075".equals(type) ||
                "1062".equals(type) || "1080".equals(type) ||
                "1079".equals(type) || "106501".equals(type) || "1087".equals(type) || "108501".equals(type) || "1089".equals(type) || "1093".equals(type) ||
                "1094".equals(type) || "1095".equals(type) ||
                "1106".equals(type) || "1126".equals(type) || "1119".equals(type) || "1128".equals(type) ||
                "1109".equals(type) || "1007".equals(type) ||"1129".equals(type) || "1136".equals(type) ||
                "114301".equals(type) || "1122".equals(type) || "1152".equals(type) ||"1153".equals(type) ||"1155".equals(type) || "116401".equals(type) ||
                "1123".equals(type) || "1181".equals(type) || "1192".equals(type) || "1186".equals(type) ||  "1208".equals(type) || "1170".equals(type) ||
                "1178".equals(type) || "1185".equals(type) || "1196".equals(type) || "104901".equals(type) ||
                "120601".equals(type) || "1187".equals(type) || "120602".equals(type) || "1265".equals(type) ||
                "1058".equals(type) || "1055".equals(type) || "1290".equals(type) || "122001".equals(type) || "1040".equals(type) || "121901".equals(type) ||
                "121301".equals(type) || "1067".equals(type) || "124401".equals(type) || "124201".equals(type) || "url".equals(message.getSubType())
                || "121601".equals(type) || "1248".equals(type) || "1255".equals(type) || "1260".equals(type) || "1257".equals(type) || "1169".equals(type)
                || "1096".equals(type) || "1138".equals(type) || "1233".equals(type) || "1232".equals(type) || "128401".equals(type) || "1286".equals(type)
                || "128302".equals(type) || "128801".equals(type) || AppConfig.isDetailType(type) || AppConfig.isDetailMessage(type, message)
                || ("1198".equals(type) && !"1".equals(message.getSubType())) || ("123701".equals(type) && !"1".equals(message.getSubType()))
                || (("1228".equals(type)) && (RoleUtils.isLimitedRole(cachedText))) || "125201".equals(type)) {
            showAction = true;
        } else if ("1033".equals(type)) {
            if (StringUtils.isEqual(userId, fromUserId)) {
                showAction = StringUtils.isEmpty(message.getEndTime()) || DateTimeUtil.isExpired(context, message.getCreateTime());
            }
        } else if ("1002".equals(type)) {
            // For 1002 the action appears for the viewer's own message, the sender, any message
            // with result data, any with a subtype, or when extData matches the enabled flag
            // inside group type "3".
            if ((self) || StringUtils.isEqual(userId, fromUserId) || !StringUtils.isEmpty(message.getResultData()) ||
                    (StringUtils.isMatch(String.valueOf(Constants.EnableFlag.ENABLED), message.getExtData()) && "3".equals(groupType))
                    || !StringUtils.isEmpty(message.getSubType())) {
                showAction = true;
            } else {
                showAction = false;
            }
        } else if ("1077".equals(type)) {
            DataRecord dataRecord = message.getDataRecord();
            // A 1077 message with no data record keeps showAction false; only model types "1" and
            // "2" show the action.
            if (dataRecord != null) {
                String modelType = dataRecord.getModelType();
                if ("1".equals(modelType) || "2".equals(modelType)) {
                    showAction = true;
                } else {
                    showAction = false;
                }
            }
        } else if ("1083".equals(type) || "1098".equals(type) || "1119".equals(type) || "1082".equals(type)) {
            showAction = StringUtils.isMatch(userId, message.getUserId()) || self;
        } else if ("1120".equals(type)) {
            if (self || StringUtils.isSame(message.getUserId(), userId)) {
                showAction = !DateTimeUtil.isExpired(context, message.getCreateTime()) && !StringUtils.isEmpty(message.getExtData());
            }
        } else if ("1005".equals(type) || "126401".equals(type)) {
            if (StringUtils.isEqual(userId, message.getUserId())) {
                String value = message.getContent();
                ArrayList<ContentQueries.AttachmentRecord> attachments = message.getAttachments();
                ArrayList<ContentQueries.AttachmentRecord> images = message.getImages();
                if ((value != null && value.indexOf('\n') >= 1) ||
                        (attachments != null && !attachments.isEmpty()) ||
                        (images != null && !images.isEmpty())) {
                    showAction = false;
                } else {
                    showAction = true;
                }
            }
        } else if ("122104".equals(type)) {
            // 122104 shows the action only to managers and only when the extended state is "1".
            showAction = manager && "1".equals(message.getExtState());
        }

        // Stage two: show the button, attach the message as the tag so the click listener can read
        // it, and reset the background, which the 1033 branch may have replaced on a recycled
        // holder.
        if (showAction) {
            View popupWindow = getPlanEntryView(true);
            if (popupWindow != null) {
                popupWindow.setVisibility(View.VISIBLE);
                popupWindow.setTag(message);
                popupWindow.setOnClickListener(clickListener);
                TextView primaryKey = getPrimaryKeyView(true);
                // Without the key label view nothing further is configured, though the button
                // stays visible with the listener attached.
                if (primaryKey != null) {
                    UIAction.setBackgroundRes(popupWindow, R.drawable.bg_card_action_item);
                    if ("1006".equals(type)) {
                        primaryKey.setText(R.string.mark_read_msg);
                    } else if ("1107".equals(type)) {
                        primaryKey.setText(R.string.action_message_relative);
                    } else if ("1032".equals(type)) {
                        // 1032 falls through the empty check to parsing; whatever fromJson returns
                        // for empty input, an empty string already leaves the button hidden on
                        // every path. Visibility requires an open question, a future end time, a
                        // non-empty approval list, and a first approver who is not the viewer.
                        String jsonStr = message.getResultData();
                        if (StringUtils.isEmpty(jsonStr)) {
                            popupWindow.setVisibility(View.GONE);
                        }
                        QuestionInfo.Question question = QuestionInfo.Question.fromJson(jsonStr);
                        if (question == null) {
                            popupWindow.setVisibility(View.GONE);
                        } else {
                            if (question.isClosed()) {
                                popupWindow.setVisibility(View.GONE);
                            } else {
                                String strDate = question.getEndTime();
                                if (StringUtils.isEmpty(strDate)) {
                                    popupWindow.setVisibility(View.GONE);
                                } else {
                                    Date d = new Date();
                                    Date date = DateTimeUtil.parseDateTime(context, strDate);
                                    // An unparseable date is treated like a past one and hides the
                                    // button.
                                    if (date == null || date.before(d)) {
                                        popupWindow.setVisibility(View.GONE);
                                    } else {
                                        List<Message2.Approval> approvalList = message.getApprovals();
                                        if (approvalList != null && !approvalList.isEmpty()) {
                                            Message2.Approval approval = approvalList.get(0);
                                            String sendUserId = null;
                                            if (approval != null) {
                                                sendUserId = approval.getUserId();
                                            }
                                            if (approval != null && StringUtils.isSame(sendUserId, userId)) {
                                                popupWindow.setVisibility(View.GONE);
                                            } else {
                                                primaryKey.setText(R.string.instant_encourage);
                                            }
                                        } else {
                                            popupWindow.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("1040".equals(type)) {
                        List<Message2.AddressDate> objs = message.getAddressDates();
                        Message2.AddressDate m = null;
                        if (objs == null || objs.isEmpty()) {
                            popupWindow.setVisibility(View.GONE);
                        } else {
                            // The sender never gets the join action: m stays null for them and the
                            // button is hidden. Only the first address date is checked.
                            if (!StringUtils.isEqual(message.getUserId(), userId)) {
                                m = objs.get(0);
                            }
                            if (m == null) {
                                popupWindow.setVisibility(View.GONE);
                            } else {
                                Date d = new Date();
                                String startTime = m.getStartTime();
                                Date date = DateTimeUtil.parseDateTime(context, startTime);
                                if (date == null || date.before(d)) {
                                    popupWindow.setVisibility(View.GONE);
                                } else {
                                    int isApp = message.getActionState();
                                    String read = message.getStatistics();
                                    // isRead is true only when statistics equals the enabled flag
                                    // and the viewer is not the sender.
                                    boolean isRead = StringUtils.isNotEmpty(read) && String.valueOf(Constants.EnableFlag.ENABLED).equals(read);
                                    if (!fromUserId.equals(userId) && isRead) {
                                        isRead = true;
                                    } else {
                                        isRead = false;
                                    }
                                    // Action states 4 and 5 hide the join button, as does an
                                    // unread or own message.
                                    if (Integer.valueOf("4").intValue() == isApp || Integer.valueOf("5").intValue() == isApp || !isRead) {
                                        popupWindow.setVisibility(View.GONE);
                                    } else {
                                        primaryKey.setText(R.string.meeting_join_title);
                                    }
                                }

                            }
                        }
                    } else if ("1047".equals(type) || "1069".equals(type)) {
                        // Group type "2", the sender, the viewer's own message or an enabled
                        // action state switches the label from starting to viewing details.
                        if (self || "2".equals(groupType) || StringUtils.isEqual(fromUserId, userId)
                                || Constants.EnableFlag.ENABLED.intValue() == message.getActionState()) {
                            primaryKey.setText(R.string.praxis_action_detail);
                        } else {
                            primaryKey.setText(R.string.praxis_start_question);
                        }
                    } else if ("1042".equals(type)) {
                        String jsonStr = message.getExtData();
                        if (StringUtils.isEmpty(jsonStr)) {
                            popupWindow.setVisibility(View.GONE);
                        } else {
                            QuestionInfo.Question question = QuestionInfo.Question.fromJson(jsonStr);
                            if (question == null) {
                                popupWindow.setVisibility(View.GONE);
                            } else {
                                String strDate = question.getEndTime();
                                Date date = null;
                                if (!StringUtils.isEmpty(strDate)) {
                                    date = DateTimeUtil.parseDateTime(context, strDate);
                                }
                                boolean isApp = Constants.EnableFlag.ENABLED.intValue() == message.getActionState();
                                if (self || isApp) {
                                    primaryKey.setText(R.string.praxis_action_detail);
                                } else {
                                    // An end time that is missing or unparseable leaves date null,
                                    // which counts as not yet ended and keeps the start label.
                                    if (date != null && date.before(new Date())) {
                                        primaryKey.setText(R.string.action_message_detail);
                                    } else {
                                        primaryKey.setText(R.string.praxis_start_question);
                                    }
                                }
                            }
                        }
                    } else if ("1007".equals(type)) {
                        // includeSelf comes from the vote JSON in extData; only a value equal to
                        // the enabled flag sets it, and a missing key leaves it false.
                        boolean isIncludeSelf = false;
                        String voteInfo = message.getExtData();
                        if (StringUtils.isNotEmpty(voteInfo)) {
                            JsonElement element = JsonHelper.parse2(voteInfo);
                            if (element != null) {
                                JsonObject jsonObject = element.getAsJsonObject();
                                if (JsonHelper.hasKey(jsonObject, "includeSelf")) {
                                    isIncludeSelf = jsonObject.get("includeSelf").getAsInt() == Constants.EnableFlag.ENABLED.intValue();
                                }
                            }
                        }
                        String jsonStr = message.getResultData();
                        if (StringUtils.isEmpty(jsonStr)) {
                            popupWindow.setVisibility(View.GONE);
                        } else {
                            QuestionInfo.Question question = QuestionInfo.Question.fromJson(jsonStr);
                            if (question == null) {
                                popupWindow.setVisibility(View.GONE);
                            } else {
                                String strDate = question.getEndTime();
                                Date date = null;
                                if (!StringUtils.isEmpty(strDate)) {
                                    date = DateTimeUtil.parseDateTime(context, strDate);
                                }
                                int isApp = message.getActionState();
                                // Results are shown for the viewer's own message, an enabled
                                // action state, or a past end time; the includeSelf term adds
                                // nothing, since it also requires the enabled state.
                                if (self || (isIncludeSelf && message.getUserId().equals(UserInfo.getInstance().getUserId()) && isApp == Constants.EnableFlag.ENABLED.intValue())
                                        || isApp == Constants.EnableFlag.ENABLED.intValue() || (date != null && date.before(new Date()))) {
                                    primaryKey.setText(R.string.view_answer_question_result_title);
                                } else {
                                    primaryKey.setText(R.string.jon_answer_question_title);
                                }
                            }
                        }
                    } else if ("1018".equals(type) || "1013".equals(type)) {
                        boolean viewParse = isPraxisAnswered(message) || self;
                        if (viewParse) {
                            primaryKey.setText(R.string.praxis_action_detail);
                        } else {
                            primaryKey.setText(R.string.praxis_start_question);
                        }
                    } else if ("1290".equals(type)) {
                        // For non-managers the feedback label appears only if the viewer is among
                        // the approvers; the early returns end binding once that is decided.
                        if (manager) {
                            primaryKey.setText(R.string.action_message_detail);
                        } else {
                            List<Message2.Approval> approvalList = message.getApprovals();
                            if (!Utility.isNotEmpty(approvalList)) {
                                popupWindow.setVisibility(View.GONE);
                                return;
                            }
                            for (Message2.Approval approval : approvalList) {
                                String sendUserId = approval.getUserId();
                                // If no approver matches, the label text is never set here, so the
                                // previous text on a recycled holder stays.
                                if (sendUserId.equals(userId)) {
                                    primaryKey.setText(R.string.immediately_fellback);
                                    return;
                                }
                            }
                        }
                    } else if("1044".equals(type)) {
                        boolean isApp = self || StringUtils.isEqual(fromUserId, userId);
                        int isRead = message.getActionState();
                        // An enabled action state here means already encouraged; otherwise the
                        // encourage button stays only while the data record's end time is in the
                        // future, or always when there is no data record.
                        if (isApp || Constants.EnableFlag.ENABLED.intValue() == isRead) {
                            primaryKey.setText(R.string.already_encourage);
                        } else {
                            DataRecord dataRecord = message.getDataRecord();
                            if (dataRecord != null) {
                                String strDate = dataRecord.getEndTime();
                                if (StringUtils.isEmpty(strDate)) {
                                    popupWindow.setVisibility(View.GONE);
                                } else {
                                    Date d = new Date();
                                    Date date = DateTimeUtil.parseDateTime(context, strDate);
                                    if (date == null || date.before(d)) {
                                        popupWindow.setVisibility(View.GONE);
                                    } else {
                                        primaryKey.setText(R.string.instant_encourage);
                                    }
                                }
                            } else {
                                primaryKey.setText(R.string.instant_encourage);
                            }

                        }
                    } else if ("1004".equals(type) ||
                            "1003".equals(type) ||
                            "1064".equals(type) || "1062".equals(type)
                            || "1080".equals(type) || "1079".equals(type)
                            || "106501".equals(type) || "1087".equals(type)
                            || "1095".equals(type) || "1106".equals(type) || "1126".equals(type) || "1128".equals(type) || "1109".equals(type)
                            || "116401".equals(type) || "104901".equals(type) || "1123".equals(type)
                            || "1058".equals(type) || "url".equals(message.getSubType()) || "1198".equals(type) || "123701".equals(type) || "121601".equals(type)
                            || "1228".equals(type) || "1248".equals(type) || "124401".equals(type) || "1169".equals(type) || AppConfig.isDetailType(type) || AppConfig.isDetailMessage(type, message) || "124201".equals(type)
                            || "1096".equals(type) || "1138".equals(type) || "128302".equals(type) || "1233".equals(type) || "1232".equals(type) || "128401".equals(type) || "125201".equals(type)
                            || "128801".equals(type) || "1286".equals(type)) {
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("1181".equals(type)) {
                        primaryKey.setText(R.string.read_model_essay_now);
                    } else if ("1186".equals(type)) {
                        String content = message.getExtData();
                        String statistics = message.getStatistics();
                        if (StringUtils.isNotEmpty(content)) {
                            // checkType "1" marks a checked recitation. When extData is empty no
                            // label is set at all.
                            DataRecord dataRecord = GsonUtil.getGson().fromJson(content, DataRecord.class);
                            Message.AppraiseInfo appraiseInfo = null;
                            if (StringUtils.isNotEmpty(statistics)) {
                                appraiseInfo = Message.AppraiseInfo.fromJsonString(statistics);
                            }
                            boolean is1 = "1".equals(dataRecord.getCheckType());
                            boolean is = Constants.EnableFlag.ENABLED.intValue() == message.getActionState();
                            boolean check = is1;
                            int state_string;
                            if (check) {
                                if (!"2".equals(groupType) && !manager && !StringUtils.isEqual(fromUserId, userId)) {
                                    if ("3".equals(groupType) && appraiseInfo != null) {
                                        List<Praise> data = appraiseInfo.getPraiseList();
                                        // In group type "3", the check-answer label appears when
                                        // there are no praises and the action is enabled, or when
                                        // isAllZeroStatus holds for the praise list.
                                        if ((Utility.isEmpty(data) && is) || isAllZeroStatus(data)) {
                                            state_string = R.string.recitation_action_check_answer;
                                        } else {
                                            state_string = R.string.recitation_submit_title;
                                        }
                                    } else {
                                        state_string = is ? R.string.recitation_action_check_answer : R.string.recitation_submit_title;
                                    }
                                } else {
                                    state_string = R.string.recitation_action_check_answer;
                                }
                            } else {
                                String cc = message.getResultData();
                                // For an unchecked recitation, publishers (group type "2",
                                // managers, the sender) without result data get the publish label;
                                // anyone with result data sees the score; everyone else has the
                                // whole bottom view hidden.
                                if (("2".equals(groupType) || manager || StringUtils.isEqual(fromUserId, userId)) && StringUtils.isEmpty(cc)) {
                                    state_string = R.string.recitation_publish_recite_score;
                                } else {
                                    if (StringUtils.isNotEmpty(cc)) {
                                        state_string = R.string.recitation_check_recite_score;
                                    } else {
                                        bottomView.setVisibility(View.GONE);
                                        return;
                                    }
                                }
                            }

                            primaryKey.setText(state_string);
                        }
                    } else if ("1255".equals(type) || "1257".equals(type)) {
                        int isRead = message.getActionState();
                        // Disabled action state offers the clock-in or relay action, enabled shows
                        // details, and any other state shows the raw statistics text.
                        if (Constants.EnableFlag.DISABLED.equals(isRead)) {
                            if ("1255".equals(type)) {
                                primaryKey.setText(context.getString(R.string.immediately_clock));
                            } else {
                                primaryKey.setText(context.getString(R.string.immediately_relay));
                            }
                        } else if (Constants.EnableFlag.ENABLED.equals(isRead)) {
                            primaryKey.setText(context.getString(R.string.action_message_detail));
                        } else {
                            primaryKey.setText(StringUtils.nullToEmpty(message.getStatistics()));
                        }
                    } else if ("1260".equals(type)) {
                        int isApp = message.getActionState();
                        if (Constants.EnableFlag.DISABLED.equals(isApp)) {
                            primaryKey.setText(context.getString(R.string.immediately_fellback));
                        } else if (Constants.EnableFlag.ENABLED.equals(isApp)
                                || ("3".equals(groupType) && isApp == 2)
                                ) {
                            primaryKey.setText(context.getString(R.string.action_message_detail));
                        } else {
                            primaryKey.setText(context.getString(R.string.feedback_count_fmt, StringUtils.nullToEmpty(message.getStatistics())));
                        }
                    }
                    else if ("1187".equals(type)) {
                        // 1187 and 1067 delegate both label and visibility to their helpers, which
                        // receive this holder.
                        RecitationLauncher.bind(context, this, message, groupType, manager);
                    }
                    else if ("1067".equals(type)) {
                        RecitationScoreHelper.bind(context, this, message, groupType, manager);
                    } else if ("1208".equals(type)) {
                        boolean isApp = Constants.EnableFlag.ENABLED.intValue() == message.getActionState();
                        if (self || isApp || "2".equals(groupType) || StringUtils.isEqual(fromUserId, userId)) {
                            primaryKey.setText(R.string.action_message_detail);
                        } else {
                            primaryKey.setText(R.string.dictate_immediately);
                        }
                    } else if ("1192".equals(type)) {
                        primaryKey.setText(R.string.summary_evaluation_action);
                    } else if ("1094".equals(type)) {
                        // 1094 needs a parsed contract with a price; otherwise the whole bottom
                        // view is hidden rather than only the button.
                        String content = message.getExtData();
                        if (StringUtils.isEmpty(content)) {
                            bottomView.setVisibility(View.GONE);
                        } else {
                            ContractDetail detail = ContractDetail.parse(content);
                            if (detail == null) {
                                bottomView.setVisibility(View.GONE);
                            } else if (detail.getPrice() == null) {
                                bottomView.setVisibility(View.GONE);
                            } else {
                                primaryKey.setText(context.getString(R.string.quoted_price_scheme_fmt, String.valueOf(detail.getPrice())));
                            }
                        }
                    }
                    else if ("1033".equals(type)) {

                        // The sender before expiry gets the active sign-out action; if the end
                        // time is still empty the label turns into a grey, non-clickable status;
                        // any other case hides the button.
                        if (StringUtils.isEqual(message.getUserId(), userId) && !DateTimeUtil.isExpired(context, message.getCreateTime())) {
                            String active = message.getSubType();
                            if ("1".equals(active)) {
                                primaryKey.setText(R.string.come_off_work);
                            } else {
                                primaryKey.setText(R.string.sign_out);
                            }
                        } else if (StringUtils.isEmpty(message.getEndTime())) {
                            String active = message.getSubType();
                            if ("1".equals(active)) {
                                primaryKey.setText(R.string.un_come_off_work);
                            } else {
                                primaryKey.setText(R.string.un_sign_out);
                            }
                            primaryKey.setTextColor(context.getResources().getColor(R.color.second_text_color));
                            UIAction.setBackgroundRes(popupWindow, R.drawable.bg_card_action_item_normal);
                            // Clearing the listener disables the button; the background set above
                            // is reset on the next bind.
                            popupWindow.setOnClickListener(null);
                        } else {
                            popupWindow.setVisibility(View.GONE);
                        }
                    } else if ("1002".equals(type)) {
                        // Homework 1002 with subtype or source type 1067 or 1002 is a
                        // recitation-style task; any other subtype shows grading labels depending
                        // on result data.
                        if ((!StringUtils.isEmpty(message.getSubType()) && ("1067".equals(message.getSubType())||"1002".equals(message.getSubType()))) || (!StringUtils.isEmpty(message.getSourceType()) && ("1067".equals(message.getSourceType())||"1002".equals(message.getSourceType())))) {
                            boolean isApp = Constants.EnableFlag.ENABLED.intValue() == message.getActionState();
                            if (self || isApp || "2".equals(groupType) || StringUtils.isEqual(fromUserId, userId)) {
                                primaryKey.setText(R.string.recite_action);
                            } else {
                                if ("1067".equals(message.getSubType())) {
                                    primaryKey.setText(R.string.home_work_online_img_text);
                                } else {
                                    primaryKey.setText(R.string.home_work_online_recite);
                                }
                            }
                        } else {
                            if (StringUtils.isEmpty(message.getResultData())) {
                                primaryKey.setText(R.string.publish_home_work_grade);
                            } else {
                                primaryKey.setText(R.string.home_work_grade);
                            }
                        }
                    } else if ("1059".equals(type)) {
                        boolean isApp = Constants.EnableFlag.ENABLED.intValue() == message.getActionState();
                        if (self || isApp || StringUtils.isEqual(fromUserId, userId) || "2".equals(groupType)) {
                            primaryKey.setText(R.string.recite_detail);
                        } else {
                            primaryKey.setText(R.string.action_start_recite);
                        }
                    } else if ("1075".equals(type)) {
                        boolean isApp = Constants.EnableFlag.ENABLED.intValue() == message.getActionState();
                        if (self || isApp || StringUtils.isEqual(fromUserId, userId) || "2".equals(groupType)) {
                            primaryKey.setText(R.string.action_message_detail);
                        } else {
                            primaryKey.setText(R.string.action_start_voice);
                        }
                    } else if("1073".equals(type) || "1269".equals(type)) {
                        primaryKey.setText(R.string.vc_lib_message_action_join_title);
                    }
                    else if ("1077".equals(type)) {
                        DataRecord dataRecord = message.getDataRecord();
                        // dataRecord is not null-checked here; stage one allowed 1077 only when a
                        // record was present, so this relies on stage one having run.
                        String modelType = dataRecord.getModelType();
                        if ("2".equals(modelType)) {
                            String value = message.getExtState();
                            if ("6".equals(value)) {
                                primaryKey.setText(R.string.vr_class_ended); // 已终止
                            } else if ("3".equals(value)) {
                                primaryKey.setText(R.string.vr_class_living); // 上课中
                            } else {
                                primaryKey.setText(R.string.vr_class_not_start); // 未开始
                            }
                        } else {
                            primaryKey.setText(R.string.vr_class_view_video); // 观看视频
                        }

                    } else if("1089".equals(type) || "1093".equals(type)) {
                        primaryKey.setText(R.string.view_book_read_task_detail);
                    } else if("1083".equals(type) || "1082".equals(type) || "1098".equals(type)) {
                        primaryKey.setText(R.string.edit_visit_content);
                    } else if("1119".equals(type)) {
                        primaryKey.setText(R.string.edit_server_content);
                    }
                    else if ("1120".equals(type)) {
                        // The parse result is discarded; the label is the same whatever extData
                        // holds.
                        DataRecord.parse(message.getExtData());
                        primaryKey.setText(R.string.publish_add_commuter);
                    } else if("1129".equals(type)) {
                        if (self || manager ||StringUtils.isEqual(message.getUserId(), userId) || message.getActionState() == Constants.EnableFlag.ENABLED.intValue()) {
                            primaryKey.setText(R.string.action_message_detail);
                        } else {
                            primaryKey.setText(R.string.submit_task_child_title);
                        }
                    } else if("1005".equals(type)|| "126401".equals(type)) {
                        primaryKey.setText(R.string.publish_evaluate_content_title);
                    } else if ("1136".equals(type)) {
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("114301".equals(type)) {
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("1122".equals(type)) {
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("1196".equals(type)) {
                        int actionState = message.getActionState();
                        // An action state of 1 or the role "5" shows details and ends binding;
                        // otherwise state 0 invites an assessment and any other state hides the
                        // button.
                        boolean isApp = Integer.valueOf("1").intValue() == actionState;
                        boolean isTeacher = "5".equals(cachedText);
                        if (isApp || (!StringUtils.isEmpty(cachedText) && isTeacher)) {
                            primaryKey.setText(R.string.action_message_detail);
                            return;
                        }
                        if (actionState == 0) {
                            primaryKey.setText(R.string.student_assess_action);
                        } else {
                            popupWindow.setVisibility(View.GONE);
                        }
                    } else if ("108501".equals(type)) {
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("1152".equals(type) || "1153".equals(type) || "1155".equals(type) || "1170".equals(type)) {
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("121301".equals(type)) {
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("1178".equals(type)) {
                        String mpState = message.getStatistics();
                        // Statistics "2" hides only the label, not the button, so the button stays
                        // visible and clickable with no text.
                        if (mpState != null && mpState.equals("1")) {
                            primaryKey.setText(R.string.action_message_detail);
                            primaryKey.setVisibility(View.VISIBLE);
                        } else if (mpState != null && mpState.equals("2")) {
                            primaryKey.setVisibility(View.GONE);
                        } else {
                            primaryKey.setText(R.string.teacher_appraisal_start_appraisal);
                            primaryKey.setVisibility(View.VISIBLE);
                        }
                    } else if ("1185".equals(type)) {
                        String noticeTime = message.getEndTime();
                        if (!StringUtils.isEmpty(noticeTime)) {
                            Date requireTime = DateTimeUtil.parseDate(context, noticeTime);
                            Date now = new Date();
                            // parseDate may return null for an unparseable time, which would throw
                            // here.
                            if (requireTime.before(now)) {
                                popupWindow.setVisibility(View.GONE);
                            } else {
                                // Action state 1 means already signed up, so the label offers
                                // cancelling instead.
                                primaryKey.setText(message.getActionState() == Integer.valueOf("1").intValue() ? R.string.notice_board_cancel : R.string.notice_board_sign);
                            }
                        } else {
                            popupWindow.setVisibility(View.GONE);
                        }
                    } else if ("120601".equals(type)) {
                        // An empty end time means nothing has been submitted yet, so the label
                        // offers to create rather than view.
                        primaryKey.setText(StringUtils.isEmpty(message.getEndTime()) ? R.string.bid_new_client : R.string.bid_client_detail);
                    } else if ("120602".equals(type)) {
                        primaryKey.setText(StringUtils.isEmpty(message.getEndTime()) ? R.string.bid_new_agent : R.string.bid_agent_detail);
                    } else if ("122104".equals(type)) {
                        primaryKey.setText(R.string.back_room_action_text);
                    } else if ("122001".equals(type) || "121901".equals(type)) {
                        List<Message2.Approval> approvalList = message.getApprovals();
                        if (Utility.isNotEmpty(approvalList)) {
                            String userId1 = UserInfo.getInstance().getUserId();
                            // Each approver overwrites the previous result, so only the last
                            // approver decides: the label shows if that one is the current user,
                            // otherwise the button is hidden.
                            for (Message2.Approval approval : approvalList) {
                                String sendUserId = approval.getUserId();
                                if (!StringUtils.isEmpty(userId1) && userId1.equals(sendUserId)) {
                                    primaryKey.setText(R.string.back_room_action_text);
                                } else {
                                    popupWindow.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else if ("1265".equals(type)) {
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("1055".equals(type)) {
                        String confirmInfo = message.getExtData();
                        Integer status = 0;
                        if (StringUtils.isNotEmpty(confirmInfo)) {
                            DataRecord d = DataRecord.parse(confirmInfo);
                            if (d != null) {
                                // A missing status counts as 0; status "1" or being the sender
                                // shows the result-check label.
                                status = d.getStatus() == null ? 0 : d.getStatus();
                            }
                        }
                        if (StringUtils.isMatch(userId, fromUserId) || StringUtils.isEqual(String.valueOf(status), "1")) {
                            primaryKey.setText(R.string.publish_enter_action_check_result);
                        } else {
                            int isApps = message.getActionState();
                            if (Constants.EnableFlag.ENABLED.intValue() == isApps) {
                                primaryKey.setText(R.string.publish_enter_action_has_enroll);
                            } else {
                                primaryKey.setText(R.string.publish_enter_action_un_enroll);
                            }

                        }
                    } else {
                        // Fallback for remaining shown types such as 1006: disabled offers
                        // enrolling, enabled offers cancelling, and any other state leaves the
                        // previous label text.
                        int isApp = message.getActionState();
                        if (Constants.EnableFlag.DISABLED.intValue() == isApp) {
                            primaryKey.setText(R.string.my_enroll_title);
                        } else if (Constants.EnableFlag.ENABLED.intValue() == isApp) {
                            primaryKey.setText(R.string.cancel_enroll_title);
                        }
                    }
                }
            }
        } else {
            // In design mode a message without a type action can still expose its linked plan; the
            // link JSON must parse or the button stays hidden.
            if (designMode) {
                View popupWindow = getPlanEntryView(true);
                if (popupWindow != null) {
                    String planId = message.getLinkJson();
                    if (StringUtils.isEmpty(planId)) {
                        popupWindow.setVisibility(View.GONE);
                    } else {
                        Message2.Link link = Message2.Link.fromJson(planId);
                        if (link == null) {
                            popupWindow.setVisibility(View.GONE);
                        } else {
                            popupWindow.setVisibility(View.VISIBLE);
                            popupWindow.setTag(message);
                            popupWindow.setOnClickListener(clickListener);
                            // Unlike stage two, the key view is looked up directly and not
                            // null-checked.
                            TextView primaryKey = (TextView) popupWindow.findViewById(R.id.key);
                            primaryKey.setText(StringUtils.nullToEmpty(link.name));
                        }
                    }
                }
            } else {
                // The normal case with no action: hide any existing button so a recycled holder
                // does not keep one.
                View popupWindow = getPlanEntryView(false);
                if (popupWindow != null) {
                    popupWindow.setVisibility(View.GONE);
                }
            }
        }
    }

}
