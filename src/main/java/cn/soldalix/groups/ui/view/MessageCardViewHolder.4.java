package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.NamedTimeRange;
import cn.soldalix.groups.utils.ClickableTextSpan;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageCardViewHolder extends RecyclerView.s {

    public interface TextFormatter {
        CharSequence formatContent(Message2 message, CharSequence text);
    }

    public View contentView;
    public TextView failedText;
    public TextView resendText;
    private TextView bodyText;
    public TextView summaryView;
    public TextView extraText2;
    public TextView contentText;
    public ExpandTextLayout expandTextLayout;
    public PraiseShowView praiseView;
    public ViewStub expandTextStub;
    public ViewStub singleImageStub;
    public ImageButton moreButton;
    public ImageButton commentButton;
    private View dividerView;
    public View bottomView2;
    private View clickableContainer;
    public View answerContainer;
    public ImageView joinIcon;
    public TextView infoView;
    public RatingBar ratingBar;


    private ClickableTextSpan.OnSpanClickListener spanClickListener;

    /**
     * The listener is read from the clicked widget's tag when the click happens, not at
     * construction. A missing tag or a null item makes the click do nothing.
     */
    public static class CategoryNameSpan extends ClickableSpan {

        private Message2 item;

        public CategoryNameSpan(Message2 item) {
            this.item = item;
        }

        @Override
        public void onClick(View widget) {
            CategoryClickListener listener = (CategoryClickListener) widget.getTag(R.id.tag_on_category_name_listener);
            if (listener != null && item != null) {
                listener.onCategoryClick(item);
            }
        }

        /**
         * An empty override keeps the span text from taking link color or underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        public interface CategoryClickListener {
            void onCategoryClick(Message2 item);
        }
    }

    /**
     * Like CategoryNameSpan, this reads its listener from the widget tag when clicked. Both group
     * ids are passed through unchanged.
     */
    public static class GroupNameSpan extends ClickableSpan {

        private String groupId;
        private String groupId2;

        public GroupNameSpan(String groupId, String groupId2) {
            this.groupId = groupId;
            this.groupId2 = groupId2;
        }

        @Override
        public void onClick(View widget) {
            GroupClickListener listener = (GroupClickListener) widget.getTag(R.id.tag_on_group_name_listener);
            if (listener != null) {
                listener.onGroupNameClick(groupId, groupId2);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }

        public interface GroupClickListener {
            void onGroupNameClick(String groupId, String groupId2);
        }
    }

    public void bindSubtitle(Context context, String cardType, Message2 item, AtMentionSpans.AtClickableSpan.AtClickListener listener) {
        String type = item.getType();
        // The outer negation means the subtitle is hidden for every listed type. The cardType "5"
        // exception only applies to the inner group (1006 through 1062 and the "url" message
        // type). 1269 and the long trailing list are hidden whatever the cardType is.
        boolean isNotActivity = !("1269".equals(type) ||
                (!"5".equals(cardType) && ("1006".equals(type) || "1020".equals(type)
                        || "1040".equals(type) || "url".equals(item.getMsgType())
                        || "1047".equals(type) || "1021".equals(type)
                        || "1075".equals(type) || "1077".equals(type) || "1062".equals(type)))
                        || "1080".equals(type)
                        || "1087".equals(type)
                        || "1088".equals(type)
                        || "1082".equals(type)
                        || "1093".equals(type)
                        || "1094".equals(type)
                        || "1111".equals(type)
                        || "1126".equals(type)
                        || "1069".equals(type)
                        || "1186".equals(type)
                        || "1157".equals(type)
                        || "10029".equals(type)
                        || "1158".equals(type)
                        || "1159".equals(type)
                        || "1055".equals(type)
        );
        if (isNotActivity) {
            TextView atTextView = ensureAtText(false, listener);
            if (atTextView != null) {
                atTextView.setVisibility(View.GONE);
            }
        } else {
            String msg;
            if ("1021".equals(type)) {
                String jsonTime = item.getExtension();
                if (StringUtils.isEmpty(jsonTime)) {
                    msg = "";
                } else {
                    // A missing extension, or one that does not parse, shows no subtitle for type
                    // 1021.
                    NamedTimeRange timeRange = NamedTimeRange.fromJson10(jsonTime);
                    if (timeRange != null) {
                        msg = timeRange.getName();
                    } else {
                        msg = "";
                    }
                }
            } else {
                msg = item.getTitle();
                if ("1077".equals(type) ||
                        "1079".equals(type)) {
                    String categoryName = item.getCategoryName();
                    if (!StringUtils.isEmpty(categoryName)) {
                        // When a category name is present it becomes a prefix: "Cat" and "T" give
                        // "Cat：T", and a null title gives "Cat：".
                        msg = String.format("%1$s：%2$s", categoryName, StringUtils.nullToEmpty(msg));
                    }
                }
            }
            // The subtitle view is created only on this branch. The hidden branch passes false so
            // that no view is inflated.
            TextView atTextView = ensureAtText(true, listener);
            if (ViewUtil.isAvailable(atTextView)) {
                atTextView.setVisibility(StringUtils.isNotBlank(msg) ? View.VISIBLE : View.GONE);
                if (StringUtils.isNotBlank(msg)) {
                    atTextView.setText(AtMentionSpans.applyMentionSpans(context, msg));
                }
            }
        }
    }

    public void bindContentWithDelay(final Context context, final String cardType, final Message2 message, final boolean isTeacherApp) {
        // Nothing is bound when the holder has no body text view.
        if (bodyText == null) {
            return;
        }
        if (contentText != null) {
            contentText.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = contentText.getLineCount();
                    // This runs after contentText has been laid out, because getLineCount is only
                    // meaningful after a layout pass. The body gets whatever remains of a
                    // seven-line budget. For example, a 3-line contentText leaves 4 lines for the
                    // body. If contentText has more than seven lines, the value passed on is zero
                    // or negative.
                    int applyLineCount = 7 - lineCount;
                    bindBody(context, cardType, message, applyLineCount, isTeacherApp);
                }
            });
        } else {
            bindBody(context, cardType, message, 7, isTeacherApp);
        }
    }

    public void bindMessageBody(Fragment fragment, Message2 message, Context context,
                                int textStyle, TopicSpanHelper.TopicSpan.TopicClickListener topicClickListener,
                                AtMentionSpans.AtClickableSpan.AtClickListener atListener,
                                ExpandTextLayout.ExpandListener expandListener,
                                ArrayList<String> expandKeys,
                                String cardType,
                                boolean isAtMeContentExpand,
                                View.OnClickListener textClickListener,
                                int maxLines,
                                TextFormatter textFormatter,
                                int textColorId,
                                String logTag
    ) {

        String type = message.getType();
        if (!"1048".equals(type)) {
            String showText = buildDisplayText(context, message, cardType, textFormatter);
            if (showText != null && showText.length() > 0) {
                ExpandTextLayout expandTextLayout = obtainExpandTextLayout(true, topicClickListener, atListener, expandListener, isAtMeContentExpand, maxLines, context, logTag);
                if (expandTextLayout == null) {
                    return;
                }
                expandTextLayout.setCopyContent(message.getContent());
                expandTextLayout.setOnClickListener(textClickListener);
                expandTextLayout.getTextView().setOnClickListener(textClickListener);
                // The fragment is held through a WeakReference, so the view's tag does not keep
                // the fragment alive after it goes away.
                expandTextLayout.getTextView().setTag(R.id.tag_fragment, fragment != null ? new WeakReference<>(fragment) : null);

                expandTextLayout.setRememberExpandMsgIds(expandKeys);
                CharSequence text = message.getParsedContent();
                if (text == null) {
                    // The formatted text is cached on the message with setParsedContent, so this
                    // block only runs the first time a message is bound. For reserved-number
                    // types, runs of newlines are collapsed as well: "a\n\n\nb" becomes "a\nb".
                    text = textFormatter != null ? textFormatter.formatContent(message, showText) : MessageManager.isReservedNo(type) ? Utility.stripPlaceholders(showText).replaceAll("\n+", "\n").trim() : Utility.stripPlaceholders(showText).trim();
                    CharSequence emojiText = TextEmojiUtil.applyEmoji(context, text);
                    // These three types pass the message id into styling. All other types are
                    // styled by textStyle alone.
                    if ("1005".equals(type) || "126401".equals(type) || "114401".equals(type)) {
                        text = Utility.applyTextStyle(context, emojiText, message.getMsgId(), textStyle);
                    } else {
                        text = Utility.applyTextStyle(context, emojiText, textStyle);
                    }
                    message.setParsedContent(text);
                }

                // Only type 1181 has carriage returns turned into newlines. Going through toString
                // here replaces the cached spanned text with a plain String, so emoji and style
                // spans are not kept for this type.
                if ("1181".equals(type) && !StringUtils.isEmpty(text.toString()) && text.toString().contains("\r")) {
                    text = text.toString().replaceAll("\\r", "\n");
                } else {
                    if ("108501".equals(type) ||
                            "106501".equals(type) ||
                            "1104".equals(type) ||
                            "1287".equals(type)) {
                        text = formatBodyText(context, text, type, message);
                    } else if ("120903".equals(type)
                            && StringUtils.isNotBlank(message.getTitle())) {
                        text = context.getString(R.string.panorama_moment_content_fmt, message.getTitle(), text);
                    } else if ("120901".equals(type)
                            && StringUtils.isNotBlank(message.getTitle())) {
                        text = context.getString(R.string.panorama_moment_content_fmt, message.getTitle(), text);
                    } else if ("1265".equals(type)
                            && StringUtils.isNotBlank(message.getTitle())) {
                        text = message.getTitle() + "\n" + text;
                    } else if ("1266".equals(type)) {
                        // Agent, client and project lines are each added only when non-blank. The
                        // price-and-discount line is always added, and the whole of it is one
                        // clickable span bound to spanClickListener.
                        ContractDetail detail = ContractDetail.parse(message.getMsgJson());
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        if (StringUtils.isNotBlank(detail.getAgentName())) {
                            builder.append(context.getString(R.string.agent_name_fmt, detail.getAgentName()));
                            builder.append("\n");
                        }
                        if (StringUtils.isNotBlank(detail.getClientName())) {
                            builder.append(context.getString(R.string.client_name_fmt, detail.getClientName()));
                            builder.append("\n");
                        }
                        if (StringUtils.isNotBlank(detail.getProjectName())) {
                            builder.append(context.getString(R.string.project_name_fmt, detail.getProjectName()));
                            builder.append("\n");
                        }
                        SpannableString spannableString = new SpannableString(context.getString(R.string.yuan_and_discount_fmt, detail.requestPrice, detail.discount));
                        spannableString.setSpan(new ClickableTextSpan(detail, spanClickListener), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spannableString);
                        builder.append("\n");
                        builder.append(context.getString(R.string.special_clause_name_fmt, message.getContent()));
                        text = builder;
                    }
                }
                expandTextLayout.setContent(message.getMsgId(), text);

                // Integer.MAX_VALUE is the sentinel for keeping the layout's existing text color.
                // bindMessageBodyDefault always passes it.
                if (textColorId != Integer.MAX_VALUE) {
                    expandTextLayout.setTextColor(context.getResources().getColor(textColorId));
                }

                // Only type 1016 hides the layout when the final text is empty. Every other type
                // stays visible.
                if ("1016".equals(type)) {
                    expandTextLayout.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
                } else {
                    expandTextLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
        // Type 1048, or an empty display text, ends here. The layout is fetched without inflating
        // and is hidden if it already exists.
        ExpandTextLayout expandTextLayout = obtainExpandTextLayout(false, null, null, null, false, 7, context, logTag);
        if (expandTextLayout != null) {
            expandTextLayout.setVisibility(View.GONE);
        }

    }

    public void bindMessageBodyDefault(Fragment fragment, Message2 message, Context context,
                                       int textStyle, TopicSpanHelper.TopicSpan.TopicClickListener topicClickListener,
                                       AtMentionSpans.AtClickableSpan.AtClickListener atListener,
                                       ExpandTextLayout.ExpandListener expandListener,
                                       ArrayList<String> expandKeys,
                                       String cardType,
                                       boolean isAtMeContentExpand,
                                       View.OnClickListener textClickListener,
                                       int maxLines,
                                       TextFormatter textFormatter,
                                       String logTag) {

        bindMessageBody(fragment, message, context, textStyle, topicClickListener, atListener, expandListener, expandKeys, cardType,
                isAtMeContentExpand, textClickListener, maxLines, textFormatter, Integer.MAX_VALUE, logTag);
    }

    public void bindRecallState(Message2 message) {
        // Local status -14 shows failedText in place of the content. In both branches resendText
        // stays hidden.
        if (message.getLocalStatus() == -14) {
            failedText.setVisibility(View.VISIBLE);
            resendText.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
        } else {
            failedText.setVisibility(View.GONE);
            resendText.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
        }
    }

    public void bindJoinButton(Message2 message, Context context, View.OnClickListener listener) {
        String type = message.getType();
        boolean needShowAnswerJoin = "1007".equals(type) || "1018".equals(type) || "1013".equals(type);
        if (needShowAnswerJoin) {
            int number = countJoiners(message);
            if (number > 0) {
                answerContainer.setVisibility(View.VISIBLE);
                joinIcon.setVisibility(View.VISIBLE);
                infoView.setVisibility(View.VISIBLE);
                if ("1007".equals(type)) {
                    infoView.setText(context.getString(R.string.answer_join_title_fmt, number));
                } else {
                    infoView.setText(context.getString(R.string.join_title_fmt, number));
                }
                infoView.setOnClickListener(listener);
                infoView.setTag(message);
            } else {
                // answerContainer is also used by the comment button, so it is only hidden when
                // that button is gone too.
                if (commentButton.getVisibility() == View.GONE) {
                    answerContainer.setVisibility(View.GONE);
                }
                joinIcon.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);
                // The click listener and tag set in the visible branch are left on the view. Only
                // clickability is turned off here.
                infoView.setClickable(false);
            }
        } else {
            if (commentButton.getVisibility() == View.GONE) {
                answerContainer.setVisibility(View.GONE);
            }
            joinIcon.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
        }
    }

    public void bindFavorite(Message2 message, View.OnClickListener listener) {
        // The getIsInterface flag decides the favorite state. Favorites swap the more button for
        // the clickable container.
        boolean isFavorite = message.getIsInterface();
        ViewUtil.setVisible(moreButton, !isFavorite);
        ViewUtil.setVisible(clickableContainer, isFavorite);
        if (ViewUtil.isAvailable(clickableContainer)) {
            // The listener is cleared on non-favorites, so a recycled holder does not keep a click
            // handler from the previous item.
            clickableContainer.setOnClickListener(isFavorite ? listener : null);
            if (isFavorite) {
                clickableContainer.setTag(message);
            }
        }
    }

    public void bindAttachments(Message2 message, AttachmentsView.AttachmentValueGetter getter,
                                ArrayList<View> viewHolderList, AttachmentsView.OnAttachmentClickListener listener, boolean splitVideo,
                                VideoView.VideoListener videoListener, String cardType) {
        ArrayList<ContentQueries.AttachmentRecord> datas = message.getAttachments();

        ArrayList<ContentQueries.AttachmentRecord> attachmentDatas = null;
        ArrayList<ContentQueries.AttachmentRecord> videoDatas = null;

        // 视频交给 VideoView，其余附件交给 AttachmentsView
        if (splitVideo) {
            if (datas != null && !datas.isEmpty()) {
                for (ContentQueries.AttachmentRecord r : datas) {
                    if ("video".equals(r.getGNo())) {
                        if (videoDatas == null) {
                            videoDatas = new ArrayList<>();
                        }
                        videoDatas.add(r);
                    } else {
                        if (attachmentDatas == null) {
                            attachmentDatas = new ArrayList<>();
                        }
                        attachmentDatas.add(r);
                    }
                }
            }
        } else if ("1278".equals(message.getType())) {
            // 只保留照片
            if (datas != null && !datas.isEmpty()) {
                for (ContentQueries.AttachmentRecord r : datas) {
                    if ("photo".equals(r.getGNo())) {
                        if (attachmentDatas == null) {
                            attachmentDatas = new ArrayList<>();
                        }
                        attachmentDatas.add(r);
                    }
                }
            }
        } else {
            attachmentDatas = datas;
        }

        if (attachmentDatas != null && !attachmentDatas.isEmpty()) {
            AttachmentsView attachmentsView = attachmentsView(true, viewHolderList);
            attachmentsView.setValueGetter(getter);
            attachmentsView.setOnClickListener(listener);
            int status = message.getLocalStatus();
            // Local status -13 or -12 is passed to setItems as a flag.
            attachmentsView.setItems(message, attachmentDatas, status == -13 || status == -12);
            attachmentsView.setVisibility(View.VISIBLE);
        } else {
            // Passing false only looks up an existing view, so empty messages never inflate one.
            AttachmentsView view = attachmentsView(false, (ArrayList<View>) null);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        if (videoDatas != null && !videoDatas.isEmpty()) {
            VideoView videoView = getVideoView(true);
            if (videoView != null) {
                videoView.setVideos(videoDatas, videoListener, message.getType());
                videoView.setVisibility(View.VISIBLE);
            }
        } else {
            VideoView videoView = getVideoView(false);
            if (videoView != null) {
                videoView.setVisibility(View.GONE);
            }
        }
    }

    public void bindImages(Message2 message, ImagesView.OnImageClickListener listener, com.nostra13.universalimageloader.core.d.a_2 optionsTag,
                           ArrayList<String> expandKeys, boolean isSingleLine, ArrayList<String> imageList) {
        bindImagesWithKeys(message, listener, optionsTag, expandKeys, isSingleLine, imageList, null, false);
    }

    public void bindImagesWithKeys(Message2 message, ImagesView.OnImageClickListener listener, com.nostra13.universalimageloader.core.d.a_2 optionsTag,
                                   ArrayList<String> expandKeys, boolean isSingleLine, ArrayList<String> imageList,
                                   String currentUserId, boolean forceShowQrCode) {
        String type = message.getType();
        ArrayList<ContentQueries.AttachmentRecord> attachmentRecords = message.getImages();
        String msgType = message.getMsgType();
        // The QR swap needs type 1040, the enabled msgType, and either the sender being the
        // current user or forceShowQrCode. getFromUserId is dereferenced directly here.
        if ("1040".equals(type) && String.valueOf(Constants.EnableFlag.ENABLED).equals(msgType) && (message.getFromUserId().equals(currentUserId) || forceShowQrCode)) {
            if (Utility.isNotEmpty(attachmentRecords)) {
                ContentQueries.AttachmentRecord attachmentRecord = attachmentRecords.get(0);
                // This rewrites the first image record of the message in place. The "qrCode" id
                // and the QR drawable payload therefore stay on that record for later binds.
                attachmentRecord.setMsgId("qrCode");
                attachmentRecord.setPayload(Integer.valueOf(R.drawable.ic_qr_code));
            }
        }
        if (!isSingleLine) {
            CategoryResp.Category category = findCategory(message);
            if (("1005".equals(message.getType()) ||
                    "114401".equals(message.getType()) ||
                    "126401".equals(message.getType())) &&
                    attachmentRecords != null && !attachmentRecords.isEmpty()
                    && category != null) {
                List<CategoryResp.Category> categoryList = category.getDatas();
                if (categoryList == null || categoryList.isEmpty()) {
                    categoryList = new ArrayList<>();
                    categoryList.add(category);
                }
                if (!categoryList.isEmpty()) {
                    if (attachmentRecords == null) {
                        attachmentRecords = new ArrayList<>();
                    }
                    ContentQueries.AttachmentRecord firstRecord = attachmentRecords.size() > 0 ? attachmentRecords.get(0) : null;
                    // Category records are only appended when the first record's group is not
                    // "category". Unlike the position case, the list is not stored back with
                    // setImages.
                    if (firstRecord == null || !("category".equals(firstRecord.getGNo()))) {
                        for (CategoryResp.Category categoryM : categoryList) {
                            ContentQueries.AttachmentRecord attachmentRecord = new ContentQueries.AttachmentRecord();
                            attachmentRecord.setMsgId("category");
                            attachmentRecord.setPayload(categoryM);
                            attachmentRecords.add(attachmentRecord);
                        }
                    }
                }
            }


            if ("1033".equals(type) ||
                    "1083".equals(message.getType()) ||
                    "1098".equals(message.getType()) ||
                    "1082".equals(message.getType()) ||
                    "1119".equals(message.getType()) ||
                    "1120".equals(message.getType()) ||
                    "1198".equals(message.getType()) ||
                    "123701".equals(message.getType())
            ) {


                ArrayList<Message2.Position2> position2List = message.getPositions();
                if (position2List != null && !position2List.isEmpty()) {
                    if (attachmentRecords == null) {
                        attachmentRecords = new ArrayList<>();
                    }
                    ContentQueries.AttachmentRecord firstRecord = null;
                    if (attachmentRecords.size() > 0) {
                        firstRecord = attachmentRecords.get(0);
                    }
                    if (firstRecord == null || !("position".equals(firstRecord.getGNo()))) {
                        // At most two positions are turned into coordinates, whatever the list
                        // size. A list of five entries gives a 2-row array of {longitude,
                        // latitude}.
                        double[][] positions = new double[Math.min(2, position2List.size())][];
                        for (int index = 0, len = positions.length; index < len; index++) {
                            Message2.Position2 position2 = position2List.get(index);
                            if (StringUtils.isEmpty(position2.getLongitude()) && StringUtils.isEmpty(position2.getLatitude())) {
                                // This return leaves the whole method. The images and single-image
                                // views are then not updated at all and keep whatever state an
                                // earlier bind gave them.
                                return;
                            }
                            positions[index] = new double[2];
                            // A value that fails to parse is left at 0.0 instead of skipping the
                            // point.
                            try {
                                positions[index][0] = Double.parseDouble(position2.getLongitude());
                            } catch (Exception ignored) {
                            }
                            try {
                                positions[index][1] = Double.parseDouble(position2.getLatitude());
                            } catch (Exception ignored) {
                            }

                        }
                        ContentQueries.AttachmentRecord attachmentRecord = new ContentQueries.AttachmentRecord();
                        attachmentRecord.setMsgId("position");
                        attachmentRecord.setPayload(positions);
                        // The position record goes in front and the list is stored back on the
                        // message. On later binds the first record is checked for the "position"
                        // group, and the point is only added when it is not there.
                        attachmentRecords.add(0, attachmentRecord);
                        message.setImages(attachmentRecords);
                    }
                }
            }
            // The view is inflated only when there are records. Otherwise an existing view is
            // hidden.
            if (attachmentRecords != null && !attachmentRecords.isEmpty()) {
                ImagesView imagesView = getImagesView(true);
                if (null == imagesView) {
                    return;
                }
                if (expandKeys != null) {
                    imagesView.setExpandKeys(expandKeys);
                }
                imagesView.setOnClickListener(listener);
                imagesView.setImageData(attachmentRecords, optionsTag, imageList, message.getMsgId(), message);
                imagesView.setTag(message);
                imagesView.setVisibility(View.VISIBLE);
            } else {
                ImagesView view = getImagesView(false);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            // Multi-line mode never shows the single-image view. Single-line mode never shows the
            // grid.
            SingleImageView view = getSingleImageView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        } else {
            ImagesView view = getImagesView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            if (attachmentRecords != null && !attachmentRecords.isEmpty()) {
                SingleImageView singleImageView = getSingleImageView(true);
                if (singleImageView != null) {
                    singleImageView.setVisibility(View.VISIBLE);
                    singleImageView.setImageData(attachmentRecords, optionsTag, imageList);
                }
            } else {
                SingleImageView singleImageView = getSingleImageView(false);
                if (singleImageView != null) {
                    singleImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void bindPraise(Message2 message, PraiseShowView.PraiseDataSource dataSource, PraiseShowView.PraiseSpan.PraiseClickListener listener) {
        ArrayList<Message2.Praise> praises = message.getPraises();
        // Praises are hidden for reserved-number types and for 124401, even when the list is
        // non-empty. The divider follows the praise view's visibility.
        if (praises != null && !praises.isEmpty() && !MessageManager.isReservedNo(message.getType())
                && !"124401".equals(message.getType())) {
            PraiseShowView praiseView = getPraiseShowView(true);
            if (praiseView != null) {
                praiseView.showPraises(praises, dataSource, listener);
                praiseView.setVisibility(View.VISIBLE);
                if (dividerView != null) {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            PraiseShowView priseView = getPraiseShowView(false);
            if (null != priseView) {
                priseView.setVisibility(View.GONE);
            }
            if (null != dividerView) {
                dividerView.setVisibility(View.GONE);
            }
        }
    }

    public void bindQuestion(Message2 message, QuestionView.QuestionSubmitListener listener) {
        // The question view is inflated here, but it always ends up hidden.
        QuestionView questionView = getQuestionView(true);
        if (questionView != null) {
            questionView.setVisibility(View.GONE);
        }
    }

    public void bindShowCards(Message2 message, ShowCardGridTwo.OnItemClickListener listener, com.nostra13.universalimageloader.core.d.a_2 optionsTag, ArrayList<String> imageList) {
        ArrayList<ContentQueries.AttachmentRecord> images = message.getImages();
        if (images != null && !images.isEmpty()) {
            ShowCardGridLayout gridLayout = getGridLayout(true);
            if (gridLayout != null) {
                gridLayout.setVisibility(View.VISIBLE);
                gridLayout.showCards(message, images, listener, imageList, optionsTag);
            }
        } else {
            ShowCardGridLayout gridLayout = getGridLayout(false);
            if (gridLayout != null) {
                gridLayout.setVisibility(View.GONE);
            }
        }
    }

    public void bindMeetingNote(Message2 message,
                                TopicSpanHelper.TopicSpan.TopicClickListener topicClickListener,
                                AtMentionSpans.AtClickableSpan.AtClickListener atListener,
                                MeetingNoteView.OnMeetingNoteActionListener listener,
                                int cellWidth, String cardType) {
        if (message != null && "1040".equals(message.getType())) {
            MeetingNoteView view = obtainMeetingNoteView(true, topicClickListener, atListener, listener);
            if (view != null) {
                view.bind(message, cardType, cellWidth);
            }
        } else {
            MeetingNoteView view = obtainMeetingNoteView(false, topicClickListener, atListener, listener);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void bindTeacherDesign(Message2 message,
                                  TopicSpanHelper.TopicSpan.TopicClickListener topicClickListener,
                                  AtMentionSpans.AtClickableSpan.AtClickListener atListener,
                                  PlanLogView.PlanLogListener listener,
                                  int cellWidth,
                                  boolean isPlanOwner) {
        if (message != null && isPlanOwner && "1031".equals(message.getType())) {
            TeacherDesignView view = inflateTeacherDesign(true, topicClickListener, atListener, listener);
            if (view != null) {
                view.bindDesigns(message, cellWidth);
            }
        } else {
            TeacherDesignView view = inflateTeacherDesign(false, topicClickListener, atListener, listener);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void bindPlanLog(Message2 message,
                            TopicSpanHelper.TopicSpan.TopicClickListener topicClickListener,
                            AtMentionSpans.AtClickableSpan.AtClickListener atListener,
                            PlanLogView.PlanLogListener listener,
                            int cellWidth,
                            boolean isPlanOwner,
                            String cardType) {
        if (message != null && "1034".equals(message.getType())) {
            // The result of obtainPlanLogView(true) is used without a null check, unlike the other
            // bind methods.
            obtainPlanLogView(true, topicClickListener, atListener, listener).setPlan(message, cellWidth, isPlanOwner, cardType);
        } else {
            PlanLogView view = obtainPlanLogView(false, topicClickListener, atListener, listener);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }


}
