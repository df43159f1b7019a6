package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.DeliveryResp;
import cn.soldalix.groups.logic.transport.data.NamedTimeRange;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.WorkOrder;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.TextBuilders;
import cn.soldalix.groups.utils.Utility;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

// Holder of a message card: lazily inflated sub-views, building of the card's
// display text, and binders for the live, sign-in and meeting-time sections.
public class MessageCardViewHolder extends RecyclerView.ViewHolder {

  public ReplyListView replyListView;

  private ScaleFixedImageView liveCoverImage;

  private ImageView cardImage;

  private TextView cardText;

  public ExpandTextLayout expandTextLayout;

  public SingleImageView singleImageView;

  public View contentView;

  public View headerView;

  public TextView infoView;

  public TextView summaryView;

  public ViewStub expandTextStub;

  public TextView statusView;

  public ImageButton actionButton;

  public TextView countView;

  public ViewStub repliesStub;

  private PlanLogView planLogView;

  private ViewStub planLogStub;

  private MeetingNoteView meetingNoteView;

  private ViewStub meetingNoteStub;

  private MessageAudiosView messageAudiosView;

  private ViewStub audiosStub;

  public ExpandTextLayout obtainExpandTextLayout(boolean create, TopicSpans.TopicClickableSpan.TopicClickListener topicClickListener,
      AtMentionSpans.AtClickableSpan.AtClickListener atClickListener, ExpandTextLayout.ExpandListener expandListener, boolean expand, int collapsedLines,
      Context context, String source) {
    // Stub inflation can happen only once. Listeners, the movement method and the content-view tag
    // are therefore set only on first creation, and later calls with different listeners keep the
    // originals. Collapse or expand state, by contrast, is applied on every call.
    if (create && expandTextLayout == null) {
      if (expandTextStub != null) {
        expandTextLayout = (ExpandTextLayout) expandTextStub.inflate();
        expandTextLayout.setCallback(expandListener);
        expandTextLayout.getTextView().setMovementMethod(LinkMovementMethod.getInstance(MGApp.getInstance().getApplicationContext(), source));
        expandTextLayout.getTextView().setTag(R.id.tag_on_topic_click_listener, topicClickListener);
        expandTextLayout.getTextView().setTag(R.id.tag_on_at_click_listener, atClickListener);

        // Tagging with the row's content view lets click handling on the expand layout find its
        // card.
        expandTextLayout.setTag(contentView);
      }
    }

    if (expandTextLayout != null) {
      if (!expand) {
        expandTextLayout.setCollapseLines(collapsedLines);
      } else {
        expandTextLayout.setExpanded(true, collapsedLines);
      }
    }
    return expandTextLayout;
  }

  /**
   *
   * @param create 是否自动创建
   * @param topicClickListener 话题点击监听器
   * @param atClickListener @人员监听器
   * @param listener 会议详细操作监听器
   * @return 会议控件
   */
  public MeetingNoteView obtainMeetingNoteView(boolean create, TopicSpans.TopicClickableSpan.TopicClickListener topicClickListener,
      AtMentionSpans.AtClickableSpan.AtClickListener atClickListener, MeetingNoteView.OnMeetingNoteActionListener listener) {
    // As with the other obtain methods, passing create=false never inflates anything; it returns
    // null until a previous call has created the view.
    if (create && meetingNoteView == null) {
      if (meetingNoteStub != null) {
        meetingNoteView = (MeetingNoteView) meetingNoteStub.inflate();
        meetingNoteView.setListeners(topicClickListener, atClickListener, listener);
      }
    }
    return meetingNoteView;
  }

  /**
   * @param create 是否自动创建
   * @param clickListener 点击多个音频任意一个的监听器
   * @param returnViewCaches 视图缓存
   * @param audioValue 音频数据获取器
   * @return 音频控件
   */
  public MessageAudiosView obtainMessageAudiosView(boolean create, MessageAudiosView.OnAudioClickListener clickListener,
        ArrayList<View> returnViewCaches, MessageAudiosView.AudioValueGetter audioValue) {
    if (create && messageAudiosView == null) {
      if (audiosStub != null) {
        messageAudiosView = (MessageAudiosView) audiosStub.inflate();
        messageAudiosView.setViewCaches(returnViewCaches);
        messageAudiosView.setValueGetter(audioValue);
        messageAudiosView.setClickListener(clickListener);
      }
    }
    return messageAudiosView;
  }

  public PlanLogView obtainPlanLogView(boolean create, TopicSpans.TopicClickableSpan.TopicClickListener topicClickListener,
      AtMentionSpans.AtClickableSpan.AtClickListener atClickListener, PlanLogView.PlanLogListener listener) {
    if (create && planLogView == null) {
      if (planLogStub != null) {
        planLogView = (PlanLogView) planLogStub.inflate();
        planLogView.setListeners(topicClickListener, atClickListener, listener);
      }
    }
    return planLogView;
  }

  public ReplyListView obtainReplyListView(boolean create, HashMap<String, ArrayList<View>> viewCaches) {
    if (create && replyListView == null) {
      if (repliesStub != null) {
        replyListView = (ReplyListView) repliesStub.inflate();
        replyListView.setViewCaches(viewCaches);
        // The same content-view tag is set on the reply list as on the expand layout, so handlers
        // can reach the owning card.
        replyListView.setTag(contentView);
      }
    }
    return replyListView;
  }

  /**
   * 装饰签名、合同的消息内容
   * @param context 上下文
   * @param to 消息类型
   * @param contentText 消息内容
   * @param msg 消息
   * @return 装饰后的消息内容
   */
  public CharSequence decorateContent(Context context, CharSequence contentText, String to, Message2 msg) {
    String msgJson = msg.getMsgJson();
    if (!StringUtils.isEmpty(msgJson)) {
      Long contractId = null;
      String contractName = null;

      Long clientId = null;
      String clientName = null;

      Long agentId = null;
      String agentName = null;

      String name = null;

      // The JSON is parsed before the type check, so malformed or non-object JSON throws even on
      // the 1104 path, which parses the text again through DeliveryResp.
      JsonObject json = new JsonParser().parse(msgJson).getAsJsonObject();
      if ("1104".equals(to)) {
        DeliveryResp deliveryResp = DeliveryResp.parse(msgJson);
        if (deliveryResp != null) {
          DeliveryResp.Delivery delivery = deliveryResp.getDelivery();
          if (delivery != null) {
            clientId = delivery.getClientId();
            clientName = delivery.getClientName();

            // A non-numeric agent id only leaves agentId null; the rest of the delivery fields are
            // still read.
            try {
              String agentIdStr = delivery.getAgentId();
              if (StringUtils.isNotBlank(agentIdStr)) {
                agentId = Long.valueOf(agentIdStr);
              }
            } catch (NumberFormatException ignored) {
            }
            agentName = delivery.getAgentName();

            contractId = delivery.getContractId();
            contractName = delivery.getContractName();
          }
        }
      } else {
        if (Utility.hasJsonMember(json, "clientId")) {
          // On this path the values are read with getAsLong and getAsString without a catch, so a
          // non-numeric id fails the whole call, unlike the guarded agent id above.
          clientId = json.get("clientId").getAsLong();
        }

        if (Utility.hasJsonMember(json, "clientName")) {
          clientName = json.get("clientName").getAsString();
        }


        if (Utility.hasJsonMember(json, "agentId")) {
          agentId = json.get("agentId").getAsLong();
        }

        if (Utility.hasJsonMember(json, "agentName")) {
          agentName = json.get("agentName").getAsString();
        }

        if (Utility.hasJsonMember(json, "contractMsgId")) {
          contractId = json.get("contractMsgId").getAsLong();
        }

        if (Utility.hasJsonMember(json, "contractName")) {
          contractName = json.get("contractName").getAsString();
        }

        if (Utility.hasJsonMember(json, "name")) {
          name = json.get("name").getAsString();
        }
      }

      // The text builders receive empty strings rather than null names. Ids stay nullable because
      // an absent id is left as null.
      if (name == null) {
        name = "";
      }
      if (clientName == null) {
        clientName = "";
      }
      if (agentName == null) {
        agentName = "";
      }
      if (contractName == null) {
        contractName = "";
      }

      // Types 1104 and 1287 use the signature layout and never read name. Every other type uses
      // the card layout, which has no use for contractName.
      if ("1104".equals(to) || "1287".equals(to)) {
        contentText = buildSignatureText(context, expandTextLayout, contentText,
            clientName, agentName, clientId, agentId,
            contractName, contractId);

      } else {
        contentText = buildCardText(context, expandTextLayout, contentText,
            clientName, agentName, clientId, agentId,
            name, contractId, msg);
      }
    }
    return contentText;
  }

  /**
   * Lets a caller supply its own content formatting; buildDisplayText only checks whether one was
   * passed, choosing plain trimming over Utility.normalizeText when it is non-null.
   */
  public static interface TextFormatter {
    CharSequence formatContent(Message2 message, CharSequence originContent);
  }

  /**
   * 格式化数量
   */
  protected String formatCount(Context context, int count) {
    // Counts 1000..9999 become thousands and 10000 and up become ten-thousands, both by integer
    // division that drops the remainder: 1999 gives 1 with count_k_fmt, 25000 gives 2 with
    // count_w_fmt. Anything below 1000, including zero and negatives, is printed as is.
    if (count > 999 && count < 10000) {
      return context.getString(R.string.count_k_fmt, count / 1000);
    } else if (count >= 10000) {
      return context.getString(R.string.count_w_fmt, count / 10000);
    } else {
      return String.valueOf(count);
    }
  }

  protected String buildDisplayText(Context context, Message2 message, String mTo, TextFormatter textFormatter) {
    // The synthesized text is cached on the message, so each branch below runs only while the
    // cache is null. Branches that leave it unset (1016 without a signature, 1185 without an
    // extension, 1203 without work-order content, and the default branch when content is null) are
    // rebuilt on every bind.
    String summary = message.getSynthetizedContent();
    if (summary == null) {
      String type = message.getType();
      if ("1032".equals(type)) {
        String extType = message.getExtensionType();
        String date = "";
        if (!StringUtils.isEmpty(extType)) {
          QuestionInfo.QuestionType t = QuestionInfo.QuestionType.fromJson(extType);
          if (t != null) {
            Date d = DateTimeUtil.parseDate(context, t.getDate());
            if (d != null) {
              date = DateTimeUtil.formatDate(context, d);
            }
          }
        }
        String content = message.getContent();
        summary = (StringUtils.isEmpty(date) ? context.getString(R.string.encourage_person_fmt, content) :
            context.getString(R.string.encourage_person_date_fmt, content, date)).trim();
        message.setSynthetizedContent(summary);
      } else if ("1037".equals(type)) {
        summary = message.getContent();
        if (!StringUtils.isEmpty(summary)) {
          summary = context.getString(R.string.compact_content_fmt, summary);
        }
        message.setSynthetizedContent(summary);
      } else if ("1126".equals(type)) {
        summary = message.getContent();
        if (!StringUtils.isEmpty(summary)) {
          summary = context.getString(R.string.demand_history_fmt, summary);
        }
        message.setSynthetizedContent(summary);
      } else if ("1018".equals(type) || "1013".equals(type)) {
        summary = message.getTitle();
        message.setSynthetizedContent(summary);
      } else if ("1051".equals(type) || "1292".equals(type)) {
        String mt = message.getMsgType();
        summary = message.getContent();
        DataRecord data = message.getMsgJsonObject();
        TextBuilders.Builder builder = TextBuilders.newBuilder();
        if (data != null) {
          String name = data.getName();
          builder.appendIfNotBlank(name, name, "\n");
          builder.appendIfNotBlank(data.getDescription(), data.getDescription(), "\n");
        }
        // For msgType "4" the summary appears only as "title：content" and only when the record has
        // a non-empty title; otherwise the message content is dropped from the card.
        if ("4".equals(mt)) {
          if (data != null) {
            String t2 = data.getTitle();
            if (!StringUtils.isEmpty(t2)) {
              builder.append(String.format("%s：%s", t2, StringUtils.nullToEmpty(summary)));
            }
          }
        } else {
          builder.appendIfNotBlank(summary, summary);
        }

        summary = builder.build();
        message.setSynthetizedContent(summary);
      } else if ("1185".equals(type)) {
        String ex = message.getExtension();
        if (!StringUtils.isEmpty(ex)) {
          // Keeps only the first 10 characters of the extension, so a non-empty extension shorter
          // than 10 characters throws StringIndexOutOfBoundsException here.
          summary = context.getString(R.string.publish_task_time_fmt, ex.substring(0, 10)) + "\n" + message.getContent();
          message.setSynthetizedContent(summary);
        } else {
          summary = message.getContent();
        }
      } else if ("1203".equals(type)) {
        String json = message.getMsgJson();
        if (!StringUtils.isEmpty(json)) {
          // The work-order content goes first, followed by the message content on a new line. The
          // early return skips the fallback assignment below it, and if the json, the parsed order
          // or its content is empty, the plain message content is shown without being cached.
          WorkOrder w = WorkOrder.parse(json);
          if (w != null) {
            String content = w.getContent();
            if (!StringUtils.isEmpty(content)) {
              summary = content + "\n" + message.getContent();
              message.setSynthetizedContent(summary);
              return summary;
            }
          }
        }
        summary = message.getContent();
      } else if ("1248".equals(type)) {
        String message_type = message.getExtensionType();
        if (StringUtils.isEmpty(message_type)) {
          summary = context.getString(R.string.document_fmt, StringUtils.nullToEmpty(message.getTitle()),
              StringUtils.nullToEmpty(message.getCategoryName()),
              StringUtils.nullToEmpty(message.getContent()));
        } else {
          summary = context.getString(R.string.document_num_fmt, StringUtils.nullToEmpty(message.getTitle()),
              StringUtils.nullToEmpty( message_type), StringUtils.nullToEmpty(message.getCategoryName()),
              StringUtils.nullToEmpty(message.getContent()));
        }
        message.setSynthetizedContent(summary);
      } else if ("1016".equals(type)) { // 签名
        summary = message.getContent();
        DataRecord data = message.getMsgJsonObject();
        if (data != null && data.signature != null) {
          String gn = StringUtils.nullToEmpty(data.signature.groupName);
          summary = StringUtils.concat(context.getString(R.string.signature_fmt), gn, "\n", summary);
          message.setSynthetizedContent(summary);
        }
      } else if ("1011".equals(type)) { // 老师评分
        String categoryName = message.getCategoryName();
        String appraisalUserName = message.getRemark();
        StringBuilder sb = new StringBuilder();
        String title = message.getTitle();
        if (StringUtils.isNotBlank(title)) {
          sb.append(context.getString(R.string.teacher_appraisal_wait_appraisal_title, title));
          sb.append("\n");
        }
        if (StringUtils.isNotBlank(categoryName)) {
          sb.append(context.getString(R.string.column_fmt));
          sb.append(categoryName);
          sb.append("\n");
        }
        if (StringUtils.isNotBlank(appraisalUserName)) {
          sb.append(appraisalUserName);
          sb.append("\n");
        }
        summary = message.getContent();
        if (StringUtils.isNotBlank(summary)) {
          sb.append(summary);
        }
        summary = sb.toString();
        message.setSynthetizedContent(summary);
      } else if ("1169".equals(type)) {
        TextBuilders.Builder tb = TextBuilders.newBuilder()
            .appendIfNotBlank(message.getTitle(), context.getString(R.string.act_theme_fmt), message.getTitle(), "\n");
        ArrayList<ContentQueries.TimeRecord> times = message.getTimes();
        if (Utility.isNotEmpty((Collection<?>) times)) {
          // Only the first time record is used, and a zero time is treated as unset, so no
          // deadline line is appended for it.
          long ct = times.get(0).getCTime();
          if (ct != 0) {
            String t2 = DateTimeUtil.formatTime(ct);
            tb.append(context.getString(R.string.deadline_fmt)).append(t2);
          }
        }
        summary = tb.build();
        message.setSynthetizedContent(summary);
      } else {
        if ("1161".equals(type) || "1163".equals(type)) { // 荣誉
          int nameId = "1161".equals(type) ? R.string.group_members_teacher : R.string.user_base_info_student;
          TextBuilders.Builder tb = TextBuilders.newBuilder()
              .appendIfNotBlank(message.getExtensionType(), context.getString(nameId), "：", message.getExtensionType(), "\n");
          DataRecord data = message.getMsgJsonObject();
          // Honor messages with record data return here with their own text. Without the data they
          // fall through to the generic content handling below.
          if (data != null) {
            List<CategoryResp.Category> categories = data.categorys;
            if (Utility.isNotEmpty((Collection<?>) categories)) {
              tb.appendPair(context.getString(R.string.teacher_style_role_title), "：");
              for (CategoryResp.Category c : categories) {
                tb.append(c.getName());
                tb.append("、");
              }
              // Drops the "、" appended after the last category name; the non-empty check above
              // ensures at least one separator was added.
              tb.removeLast();
              tb.append("\n");
            }
            // 荣誉名称
            tb.append(context.getString(R.string.honor_fmt)).append(message.getTitle());
            summary = tb.build();
            message.setSynthetizedContent(summary);
            return summary;
          }
        }
        summary = message.getContent();
        if (summary != null) {
          if (textFormatter == null) {
            summary = Utility.normalizeText(summary).trim();
          } else {
            summary = summary.trim();
          }

          // The homework-type prefix applies only to type 1002 and is added after trimming, so the
          // prefix itself is not trimmed.
          if (message.getHomeWorkType() != null && !StringUtils.isEmpty(message.getHomeWorkType()) && "1002".equals(type)) {
            summary = context.getString(R.string.home_work_type_name, message.getHomeWorkType()) + summary;
          }
          message.setSynthetizedContent(summary);
        }
      }
    }
    return summary;
  }

  public void bindMeetingTime(Context context, Message2 message) {
    // 时间，1040
    boolean hasMeetingTime = "1040".equals(message.getType()) &&
        (message.getAddressDates() != null && !message.getAddressDates().isEmpty());
    if (hasMeetingTime) {
      MeetingTimeView view = inflateMeetingTime(true);
      if (view != null) {
        view.setAddressDate(message.getAddressDates().get(0));
      }
    } else {
      MeetingTimeView view = inflateMeetingTime(false);
      if (view != null) {
        view.setVisibility(View.GONE);
      }
    }
  }

  public void bindLiveStatus(Context context , Message2 message, View.OnClickListener listener) {
    if ("1021".equals(message.getType())) {
      View liveView = getLiveView(true);
      if (liveView != null) {
        String ex = message.getExtension();
        // Each failure path hides the live section: an empty extension, an unparsable range, or an
        // unparsable start or end. This keeps a recycled holder from showing a previous message's
        // live state.
        if (StringUtils.isEmpty(ex)) {
          liveView.setVisibility(View.GONE);
        } else {
          NamedTimeRange namedTimeRange = NamedTimeRange.fromJson10(ex);
          if (namedTimeRange == null) {
            liveView.setVisibility(View.GONE);
          } else {
            Date begin = DateTimeUtil.parseDate(context, namedTimeRange.getStartTime());
            Date end = DateTimeUtil.parseDate(context, namedTimeRange.getEndTime());
            if (begin == null || end == null) {
              liveView.setVisibility(View.GONE);
            } else {
              Date now = new Date();

              String when = DateTimeUtil.formatDateTime(context, begin);
              // The state is chosen against the device clock. A time exactly at the end counts as
              // in progress, because end.before(now) is false at equality.
              if (now.before(begin)) {
                // 没开始
                cardImage.setImageResource(R.drawable.ico_wait);
                cardText.setText(StringUtils.nullToEmpty(when));
              } else if (end.before(now)) {
                // 结束
                cardImage.setImageResource(R.drawable.ico_play);
                cardText.setText(context.getString(R.string.live_end_fmt ,when));
              } else {
               // 进行中
                cardImage.setImageResource(R.drawable.ico_play);
                cardText.setText(R.string.liveing_title);
              }
              liveCoverImage.setOnClickListener(listener);
              cardImage.setOnClickListener(listener);
              // Both click targets carry the message as their tag, so one shared listener can tell
              // which card was tapped.
              liveCoverImage.setTag(message);
              cardImage.setTag(message);
              liveView.setVisibility(View.VISIBLE);
              liveCoverImage.setHeightScale(0.4F);
              liveCoverImage.setBackgroundResource(R.drawable.bg_video_item);
            }
          }
        }
      }
    } else {
      View liveView = getLiveView(false);
      if (liveView != null) {
        liveView.setVisibility(View.GONE);
      }
    }
  }

  public void bindSignInView(Context context, Message2 message, View.OnClickListener listener, String userId, String fromUserId,
      boolean isGroupOwner, boolean isGroupAdmin) {
    int localStatus = message.getLocalStatus();
    // 这些本地状态下隐藏入口视图
    if (localStatus == -14 ||
        localStatus == -12 ||
        localStatus == -13) {
      View view = getPlanEntryView(false);
      if (view != null) {
        view.setVisibility(View.GONE);
      }
    } else {
      // sign in view
      String to = message.getType();
      String senderId = message.getUserId();
      boolean isSignIn= "1040".equals(to);
      if (isSignIn) {
        View view = getSecondaryActionView(true);
        if (view != null) {
          view.setVisibility(View.VISIBLE);
          view.setTag(message);
          // The action2 tag marks this click as the secondary action, so the shared listener can
          // tell it apart from the card's main click.
          view.setTag(R.id.action2, true);
          view.setOnClickListener(listener);

          TextView textView = getSecondaryKeyView(true);
          if (textView != null && "1040".equals(to)) { // sign in
            // Only the sender or the group owner sees the sign-in detail entry; for anyone else it
            // is hidden right after being made visible. userId must not be null, or this throws.
            if (userId.equals(senderId) || isGroupOwner) {
              textView.setText(R.string.meeting_sign_in_detail);
            } else {
              view.setVisibility(View.GONE);
            }
          }
        }
      } else {
        View view = getSecondaryActionView(false);
        if (view != null) {
          view.setVisibility(View.GONE);
        }
      }
    }
  }
}
