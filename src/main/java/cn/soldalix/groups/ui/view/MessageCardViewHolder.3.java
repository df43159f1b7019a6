package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.utils.ClickableTextSpan;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MessageCardViewHolder extends RecyclerView.s {

    public TextView nameText;

    public TextView contentTextView;

    // 标题
    public TextView summaryView;

    public TextView infoView;

    // 业务名称
    public TextView businessName;

    public View bottomView2;

    // 点赞 UI
    private TextView commendTime;
    private TextView commendTitle;
    private ScaleFixedImageView avatarImage;

    private TextView commendContent;

    // 班级名称
    private TextView classNameText;

    public ViewStub extraStub;

    private View actionItemView;

    public TextView emptyText;

    public ImageButton commentButton;
    public ImageButton moreButton;
    public ViewStub repliesStub;
    public ViewStub returnStub;

    public TextView failedText;

    public ImageButton replyButton;

    public RatingBar ratingBar;

    public ViewStub singleImageStub;

    public ViewStub imagesStub;

    public ViewStub expandTextStub;

    private TextView bodyText;

    private TextView multiText;

    public View contentView;
    public EncourageView encourageView;


    /**
     * 格式化消息内容。
     */
    public interface TextFormatter {
        public CharSequence formatContent(Message2 item, CharSequence content);
    }


    /**
     * 绑定点赞 UI。
     * @param context 上下文
     * @param item 消息实体
     */
    public void bindCommendCard(Context context, Message2 item, ClickableTextSpan.OnSpanClickListener onClickListener) {
        // Passing true asks for the commend view to be created if needed; a null result means the
        // layout has none, so nothing is bound.
        View view = ensureCommendView(true,onClickListener);
        if(view != null){
            view.setVisibility(View.VISIBLE);
        }else{
            return;
        }

        // time
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(item.getCreateTime());
        commendTime.setText(DateTimeUtil.formatDayDate(context, cal.getTime()));
        String groupName = null;
        String groupLogo = null;
        DataRecord obj = item.getMsgJsonObject();
        if(obj != null){
            groupName = obj.getGroupName();
            groupLogo = obj.getLogo();
        }
        // title
        if(StringUtils.isEmpty(groupName)){
            groupName = item.getGroupName();
        }
        commendTitle.setText(StringUtils.nullToEmpty(groupName));
        // logo
        ImageDisplayUtils.displayImage(avatarImage, ServerUrls.resolveFileUrl(groupLogo), ImageDisplayUtils.commendOptions, null,
                R.drawable.bg_card_message_list_item_commend);

        // content
        CharSequence parsed = item.getParsedContent();
        // A message whose content was already parsed keeps the text bound earlier, so the layout
        // listener below is not added again and the spans are built only once per message.
        if(parsed != null){
            return;
        }
        List<Message2.Approval> approvals = item.getApproval();
        List<Message2.Approval> to = null;
        if(Utility.isNotEmpty(approvals)){
            to = new ArrayList<>();
            for(Message2.Approval a : approvals){
                if("to".equals(a.getType())) {
                    to.add(a);
                }
            }
        }
        StringBuilder content = new StringBuilder();
        final String etc;
        int etcStart = 0;
        if(to != null && !to.isEmpty()){
            int totalCount = to.size();
            boolean showEtc = false;
            String symbolStop = context.getString(R.string.symbol_stop);
            final int maxName = 20;
            int extraCount = 0;
            int classCount = 0;
            boolean isClass = true;
            for(Message2.Approval a : to){
                if("class".equals(a.getPersonType()) || "group".equals(a.getPersonType())){
                    classCount++;
                } else {
                    isClass = false;
                }
            }
            // Only a person type of exactly "2" is parsed, so extraCount grows by 2 for each such
            // recipient.
            for(Message2.Approval a : to){
                if("2".equals(a.getPersonType())){
                    try {
                        extraCount += Integer.parseInt(a.getPersonType());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();

                    }
                }
                // Names are appended while the running length, counting one separator before each
                // name, stays within 20 characters; any name that would exceed it is skipped, not
                // truncated, and only sets the flag that later appends the "..." and count text. A
                // later, shorter name can still fit after a longer one was skipped.
                if(content.length() + a.getPersonName().length() + symbolStop.length() > maxName)
                {
                    showEtc = true;
                }else {
                    content.append(symbolStop);
                    content.append(a.getPersonName());
                }
            }
            // Every appended name is preceded by a separator, so the leading one is removed here;
            // when no name fit, the builder is empty and deleting past its length has no effect.
            content.delete(0, symbolStop.length());
            String extensionType = item.getExtensionType();

            if(showEtc) {
                content.append("...");
                etcStart = content.length();
                // The count is only recomputed when none was stored or it is "0", or when every
                // recipient is a class or group; otherwise the stored extension type is kept as
                // the count shown in the etc text.
                if(StringUtils.isEmpty(extensionType) || extensionType.equals("0") || totalCount == classCount) {
                    if(totalCount == classCount){
                        // When all recipients are classes or groups the count is the full total;
                        // otherwise class and group recipients are subtracted, e.g. 5 recipients
                        // with 2 classes and an extra of 0 gives "3".
                        item.setExtensionType(String.valueOf(totalCount+extraCount));
                    }else {
                        item.setExtensionType(String.valueOf(totalCount+extraCount-classCount));
                    }
                }

                if(isClass){
                   etc = context.getString(R.string.card_message_list_commend_etc_fmt_class,item.getExtensionType());
                }else {
                    etc = context.getString(R.string.card_message_list_commend_etc_fmt,item.getExtensionType());
                }
                content.append(etc);
            }else {
                etc = null;
            }
        }else {
            etc = null;
        }
        String text = item.getContent();
        if(!StringUtils.isEmpty(text)){
            if(content.length() > 0) {
                content.append(' ');
            }
            content.append(text);
        }
        String c = content.toString();
        CharSequence parsedContent = c;
        if(etc != null){
            // The two extra characters account for the two-character prefix added to the spannable
            // below, so the span covers exactly the appended count text after it is shifted by
            // that prefix.
            int etcLength = etc.length()+2;
            // 添加点击
            SpannableStringBuilder ssb = new SpannableStringBuilder(context.getString(R.string.two_chinese_space, "")+c);
            ClickableTextSpan clickableTextSpan = new ClickableTextSpan(item);
            int color = context.getResources().getColor(R.color.link_text);
            UserInfo ui = UserInfo.getInstance();
            if(ui != null && !StringUtils.isEmpty(ui.getThemeColor()))
            {
                color = ui.getLinkTextColor(context);
            }
            clickableTextSpan.setTextColor(color);
            // Span offsets are computed against the content without the prefix, hence the +2 on
            // both ends; changing the prefix resource length would misplace the clickable range.
            ssb.setSpan(clickableTextSpan, etcStart+2, etcStart + etcLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            parsedContent = ssb ;
        }
        // 表情
        final CharSequence text1 = Utility.renderFaces(context, parsedContent, FaceCatalog.FaceCatalogLoader.loadCatalog(context));
        item.setParsedContent(text1);

        commendContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Shows as many whole lines as fit in the measured height, e.g. a 100px view with
                // 30px lines allows 3. The listener stays registered, so this runs on every later
                // layout pass as well.
                int lines = (int) Math.floor((commendContent.getMeasuredHeight()) / commendContent.getLineHeight());
                commendContent.setMaxLines(lines);
                int lineCount = commendContent.getLineCount();
                // A single line is centred; longer text is left-aligned and, unless it carries the
                // etc span, gets the two-space indent instead.
                if(lineCount == 1){
                    commendContent.setText(text1);
                    commendContent.setGravity(Gravity.CENTER);
                }else {
                    if(StringUtils.isNotBlank(etc)){
                        commendContent.setText(text1);
                    }else {
                        commendContent.setText(context.getString(R.string.two_chinese_space, text1));
                    }
                    // 如果内容过长，需要一个缩进
                    commendContent.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
            }
        });
    }

    public void bindCommendCardIf(Context context, Message2 item, ClickableTextSpan.OnSpanClickListener onClickListener, boolean toBind){
        if(toBind){
            bindCommendCard(context, item,onClickListener);
        }else {
            // Passing false avoids creating the commend view just to hide it.
            View view = ensureCommendView(false,null);
            if(view != null){
                view.setVisibility(View.GONE);
            }
        }
    }

    public void bindClassName(Context context, Message2 item, String name, View.OnClickListener listener) {
        if(classNameText == null){
            return;
        }

        String msg = item.getMsgJson();
        boolean toBind = Utility.isSpecialServiceCode(item.getType()) && !StringUtils.isEmpty(msg);

        if (toBind) {
            DataRecord obj = item.getMsgJsonObject();
            classNameText.setOnClickListener(listener);
            classNameText.setTag(item);
            if (obj == null ) {
                classNameText.setVisibility(View.GONE);
            } else {
                classNameText.setVisibility(View.VISIBLE);
                classNameText.setText(context.getString(R.string.v_show_class_name_fmt, StringUtils.nullToEmpty(obj.getSchoolName()),
                            StringUtils.nullToEmpty(obj.getClassName())));
            }
        } else {
            classNameText.setVisibility(View.GONE);
        }
    }

    public void bindVisitContent(Context context, Message2 item, String index, View.OnClickListener onClickListener, boolean toBind) {
        int mCachedIndex = item.getLocalStatus();
        boolean toBind1 = false;
        // Local statuses -12, -13 and -14 always hide the action item, regardless of the other
        // conditions.
        if(mCachedIndex != -14 && mCachedIndex != -12 && mCachedIndex != -13){
            if(toBind){
                String type = item.getType();
                String msgType = item.getMsgType();
                String itemFromUserId = item.getFromUserId();
                int readed = item.getReaded();
                // The visit action shows only for type "1033" with message type "2", and only to
                // the sender or when the message is marked read.
                toBind1 = "1033".equals(type) && "2".equals(msgType)
                        && (StringUtils.isSameIgnoreCase(itemFromUserId, index)
                        || readed == Constants.EnableFlag.ENABLED.intValue());

                if (toBind1) {
                    View view = getActionItemView(true);
                    if(view != null){
                        TextView keyText = getKeyText(true);
                        if(keyText != null){
                        view.setVisibility(View.VISIBLE);
                        view.setTag(item);
                        view.setTag(R.id.tag_type,type);
                        view.setOnClickListener(onClickListener);
                        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The sender sees a different label depending on read state and gets a
                        // flush, no-margin background when there is no extension; everyone else
                        // always gets the top margin and the card background.
                        if(StringUtils.isSameIgnoreCase(itemFromUserId, index)){
                            if(Constants.EnableFlag.ENABLED.intValue() == readed)
                            {
                                keyText.setText(R.string.view_visit_content);
                            }else {
                                keyText.setText(R.string.visit_content);
                            }
                            if(StringUtils.isEmpty(item.getExtension())){
                                ps.setMargins(0,0,0,0);
                                UIAction.setBackgroundKeepPadding(actionItemView, R.drawable.bg_sign_action_item);
                            }else {
                                int margin = context.getResources().getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top);
                                ps.setMargins(0,margin,0,0);
                                UIAction.setBackgroundKeepPadding(actionItemView, R.drawable.bg_card_action_item);
                            }
                        }else {
                            int margin = context.getResources().getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top);
                            ps.setMargins(0,margin,0,0);
                            UIAction.setBackgroundKeepPadding(actionItemView, R.drawable.bg_card_action_item);
                            keyText.setText(R.string.view_visit_content);
                        }
                        actionItemView.setLayoutParams(ps);
                        }
                    }
                } else {
                    // 隐藏 actionItem
                    View view = getActionItemView(false);
                    if(view != null)
                    {
                        view.setVisibility(View.GONE);
                    }
                }
            }else {
                View view = getActionItemView(false);
                if (view != null)
                {
                    view.setVisibility(View.GONE);
                }
            }
        }else {
            View view = getActionItemView(false);
            if (view != null)
            {
                view.setVisibility(View.GONE);
            }
        }
    }

    // 标题
    public void bindTitle(Context context, Message2 item, String name, String index, View.OnClickListener listener) {
        String type = item.getType();
        summaryView.setVisibility(View.VISIBLE);
        String tag = (String) summaryView.getTag(R.id.tag_item_view_type);
        String newTag;
        if (MessageManager.isReservedNo(type)) {
            newTag = "title";
        } else {
            newTag = "fromUserName";
        }
        Resources res = context.getResources();
        // Colour and size are only reapplied when the title kind changes, since a recycled view
        // keeps the style from its last bind in the view-type tag.
        if (!newTag.equals(tag)) {
            if ("title".equals(newTag) || "appName".equals(newTag)) {
                summaryView.setTextColor(res.getColor(R.color.first_text_color));
                summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.ts_36));
            } else {
                int color = res.getColor(R.color.link_text);
                UserInfo ui = UserInfo.getInstance();
                if(ui != null && !StringUtils.isEmpty(ui.getThemeColor()))
                {
                    color = ui.getLinkTextColor(context);
                }
                summaryView.setTextColor(color);
                summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.ts_30));
            }
            summaryView.setTag(R.id.tag_item_view_type, newTag);
        }

        int maxLine = 1;
        if(MessageManager.isReservedNo(type)
                || ("1161".equals(type) && !item.getIsInterface())
                || ("1163".equals(type) && !item.getIsInterface())
                || "1170".equals(type)
                || ("1177".equals(type) && !item.getIsInterface())
                || ("1048".equals(type))){
            if ("1161".equals(type) || "1163".equals(type)) {
                String extensionType = item.getExtensionType();
                summaryView.setText(StringUtils.nullToEmpty(extensionType));
            } else if("1170".equals(type)) {
                summaryView.setVisibility(View.INVISIBLE);
            }else if (("1177").equals(type) || ("1194").equals(type)) {
                summaryView.setText(StringUtils.nullToEmpty(item.getBusinessName()));
            }else if(("1048").equals(type)){
                summaryView.setText(StringUtils.nullToEmpty(item.getFromUserName()));
            } else {
                summaryView.setText(StringUtils.nullToEmpty(item.getTitle()));
            }
            // Reserved types and the listed business types show a non-clickable title of up to two
            // lines; everything else shows the sender's name, clickable, on one line.
            summaryView.setClickable(false);
            maxLine = 2;
        }else {
            if ("appName".equals(newTag)) {
                summaryView.setText(StringUtils.nullToEmpty(name));
            } else {
                String fromUserName = item.getFromUserName();
                if (("1193").equals(type)) {
                    String msg = item.getMsgJson();
                    if (!StringUtils.isEmpty(msg)) {
                        DataRecord dataRecord = DataRecord.parse(msg);
                        if (StringUtils.isSameIgnoreCase(dataRecord.getIsAnonymous(), "1")) {
                            fromUserName = context.getString(R.string.evaluate);
                        }
                    }
                }

                StringBuilder sb = null;
                if ("1171".equals(type)){
                    // 追加班级和校区名称
                    String msg = item.getMsgJson();
                    if (!StringUtils.isEmpty(msg)) {
                        DataRecord dataRecord = DataRecord.parse(msg);
                        if (dataRecord != null){
                            sb = new StringBuilder();
                            if (!StringUtils.isEmpty(dataRecord.getClassName())){
                                sb.append(" ").append(dataRecord.getClassName());
                            }
                            if (!StringUtils.isEmpty(dataRecord.getCampusName())){
                                sb.append(" ").append(dataRecord.getCampusName());
                            }

                        }
                    }
                }
                if (sb != null && sb.length() > 0){
                    String nullToEmpty = StringUtils.nullToEmpty(fromUserName);
                    final String sbStr = sb.toString();
                    SpannableStringBuilder s = new SpannableStringBuilder(nullToEmpty + sbStr);
                    int length = StringUtils.isEmpty(fromUserName) ? 0 : fromUserName.length();
                    // Only the appended class and campus names are greyed; the span starts after
                    // the sender's name, or at 0 when there is none.
                    s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.second_text_color)), length, nullToEmpty.length()+ sbStr.length(), Spanned.SPAN_COMPOSING);
                    summaryView.setText(s);
                }else {
                    summaryView.setText(StringUtils.nullToEmpty(fromUserName));
                }
                summaryView.setClickable(true);
                summaryView.setOnClickListener(listener);
            }
        }

        DataRecord data = item.getMsgJsonObject();
        if(data != null){
            DataRecord.Signature sign = data.signature;
            if(sign != null){
                // A signature's group name overrides whatever title text was set above.
                summaryView.setText(sign.groupName);
            }
        }

        if(maxLine>1) {
            summaryView.setSingleLine(false);
            summaryView.setMaxLines(maxLine);
        }else {
            summaryView.setSingleLine(true);
        }
    }

    // 摘要
    public void bindSummary(Context context, Message2 item, boolean hide, String name, View.OnClickListener listener) {
        if (businessName == null) {
            return;
        }

        String type = item.getType();

        // The business name is shown only when hide is true and the type is not reserved.
        if(!hide || MessageManager.isReservedNo(type)) {
            businessName.setVisibility(View.GONE);
            return;
        }

        String convertBusinessName = item.getConvertBusinessName();
        // The computed name is cached on the message, so this branch runs once per message; an
        // empty string is stored rather than null so later binds skip it.
        if (convertBusinessName == null) {
            final String fromName = item.getBusinessName();
            if (name == null) {
                name = fromName;
            }

            if ("1002".equals(type)) {
                convertBusinessName = String.format("%s%s", StringUtils.nullToEmpty(item.getTitle()), name != null ? name : "");

            } else if ("1039".equals(type) || "1033".equals(type) || "1235".equals(type)) {
                String title = item.getTitle();
                convertBusinessName = title == null ? null
                        : (title.trim().length() > 0 ? title : null);
            } else if ("1079".equals(type) || "1094".equals(type) || "1102".equals(type) || "1111".equals(type)
                    || "1117".equals(type) || "1185".equals(type) || "121201".equals(type) || Utility.isSpecialServiceCode(type)) {
                convertBusinessName = item.getCategoryName();
            } else if("1234".equals(type)||"1142".equals(type)||"1016".equals(type) || "1170".equals(type)){
                convertBusinessName = item.getBusinessName();
            }

            if (convertBusinessName == null) {
                convertBusinessName = name;
            }

            if (convertBusinessName != null) {
                convertBusinessName = convertBusinessName.trim();
                if (!StringUtils.isEmpty(item.getFromUserName()) && convertBusinessName.length() > 0) {
                    // The title format is applied only when the message has a sender name and the
                    // trimmed name is not empty.
                    convertBusinessName = context.getString(R.string.title_fmt_str, convertBusinessName);
                }
            }

            if (convertBusinessName == null) {
                convertBusinessName = "";
            }
            item.setConvertBusinessName(convertBusinessName);
        }

        businessName.setVisibility(View.VISIBLE);
        businessName.setText(convertBusinessName);
        businessName.setOnClickListener(listener);
    }

    public void bindBody(final Context context, final String categoryName, final Message2 item, final int maxLines, final boolean needUseDelay) {
        String type = item.getType();

        if ("1163".equals(type) || "1161".equals(type)) {
            final float singleLineFloatCount = UserSettings.getStyleCharSingleLineFloatCount(context, categoryName);
            // The per-line byte estimate learned from earlier layouts, times maxLines, gives a
            // byte budget; e.g. 20.5 bytes per line and 3 lines gives 62. Zero means nothing has
            // been learned yet, so the layout-measuring path below is used.
            int maxByteLen = (int) Math.ceil(singleLineFloatCount * maxLines);
            if (maxByteLen > 0) {
                final String s = StringUtils.nullToEmpty(item.getContent());

                if (StringUtils.isEmpty(s)) {
                    bodyText.setText("");
                    multiText.setVisibility(View.GONE);
                    return;
                }

                if (Utility.getByteLength(s) < maxByteLen) {
                    bodyText.setText(s);
                    multiText.setVisibility(View.GONE);
                } else {
                    bodyText.setVisibility(View.VISIBLE);
                    bodyText.setText(Utility.substringByBytes(s, 0, maxByteLen));
                    bodyText.setMaxLines(maxLines);
                    if (maxByteLen < Utility.getByteLength(s)) {
                        // The remainder starts one byte past the budget, so the split is by bytes
                        // through Utility rather than by characters.
                        final String s1 = Utility.substringByBytes(s, maxByteLen + 1, Utility.getByteLength(s));
                        if (!StringUtils.isEmpty(s1)) {
                            multiText.setText(s1);
                            multiText.setVisibility(View.VISIBLE);
                        } else {
                            multiText.setVisibility(View.GONE);
                        }
                    } else {
                        multiText.setVisibility(View.GONE);
                    }
                }
            } else {
                bodyText.setVisibility(View.VISIBLE);
                bodyText.setText(StringUtils.nullToEmpty(item.getContent()));
                if (maxLines > 0) {
                    // 布局完成后截断到 maxLines 行，并记录每行字节数，余下部分显示在 multiText
                    if (needUseDelay) {
                        bodyText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs after a 200ms delay instead of on layout; the text is cut
                                // at the start of line maxLines and the rest goes to multiText.
                                if (bodyText.getLineCount() > maxLines) {
                                    Layout l = bodyText.getLayout();
                                    int start = l.getLineStart(maxLines);

                                    String all = bodyText.getText().toString();
                                    bodyText.setText(all.substring(0, start));
                                    // Records the average bytes per line of the kept text, e.g. 90
                                    // bytes over 3 lines gives 30, so later binds for this
                                    // category can split without waiting for layout. The stored
                                    // value only ever grows.
                                    float c = (float) Utility.getByteLength(bodyText.getText()) / maxLines;
                                    float currentFloatCount = UserSettings.getStyleCharSingleLineFloatCount(context, categoryName);
                                    if (currentFloatCount == 0 || currentFloatCount < c) {
                                        UserSettings.setStyleCharSingleLineFloatCount(context, categoryName, c);
                                    }

                                    if (start < all.length()) {
                                        // The end index all.length() - 1 leaves the last character
                                        // out of the overflow text.
                                        String s1 = all.substring(start, all.length() - 1);
                                        if (!StringUtils.isEmpty(s1)) {
                                            multiText.setText(s1);
                                            multiText.setVisibility(View.VISIBLE);
                                        } else {
                                            multiText.setVisibility(View.GONE);
                                        }
                                    } else {
                                        multiText.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (multiText != null) {
                                        multiText.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }, 200);
                    } else {
                        bodyText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (bodyText.getLineCount() > maxLines) {
                                    Layout l = bodyText.getLayout();
                                    int start = l.getLineStart(maxLines);

                                    String all = bodyText.getText().toString();
                                    bodyText.setText(all.substring(0, start));
                                    float c = (float) Utility.getByteLength(bodyText.getText()) / maxLines;
                                    float currentFloatCount = UserSettings.getStyleCharSingleLineFloatCount(context, categoryName);
                                    if (currentFloatCount == 0 || currentFloatCount < c) {
                                        UserSettings.setStyleCharSingleLineFloatCount(context, categoryName, c);
                                    }

                                    if (start < all.length()) {
                                        String s1 = all.substring(start, all.length() - 1);
                                        if (!StringUtils.isEmpty(s1)) {
                                            multiText.setText(s1);
                                            multiText.setVisibility(View.VISIBLE);
                                        } else {
                                            multiText.setVisibility(View.GONE);
                                        }
                                    } else {
                                        multiText.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (multiText != null) {
                                        multiText.setVisibility(View.GONE);
                                    }
                                }
                                // The listener removes itself after one pass, because setText
                                // above triggers a new layout.
                                bodyText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                    }
                }
            }

        } else {

            if ("115002".equals(type)) {
                String msg = item.getMsgJson();
                if (StringUtils.isEmpty(msg)){
                    bodyText.setVisibility(View.GONE);
                    return;
                } else {
                    BookResp.BookInfo info = BookResp.BookInfo.parse(msg);
                    if (info == null){
                        bodyText.setVisibility(View.GONE);
                        return;
                    }
                    bodyText.setVisibility(View.VISIBLE);
                    // Type "115002" shows book details parsed from the message JSON; missing or
                    // unparseable JSON hides the body.
                    bodyText.setText(context.getString(R.string.v_book_alms_fmt, info.getName(), info.getAuthor(), info.getBookConcern()));
                }
            }else {
                bodyText.setVisibility(View.GONE);
                if (multiText != null) {
                    multiText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A clickable span that passes its message to a listener stored in the widget's tag; it does
     * nothing when no listener is set.
     */
    public static class  CategoryNameSpan extends ClickableSpan{
        private Message2 item;
        public interface CategoryClickListener {
            void onCategoryClick(Message2 item);
        }

        public CategoryNameSpan(Message2 item) {
            this.item = item;
        }

        @Override
        public void onClick(View widget) {
            CategoryClickListener  listener = (CategoryClickListener) widget.getTag(R.id.tag_on_category_name_listener);
            if(listener != null && item != null){
                listener.onCategoryClick(item);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {

        }
    }

    public interface ActionLabelResolver {
        String[] splitNames(Message2 message2, String s);
    }
}
