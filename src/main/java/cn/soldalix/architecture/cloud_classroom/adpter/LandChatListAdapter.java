/*
 * Renders each Reply in ReplyListAdapter's layout as one text run. The sender name and a
 * full-width colon come first, tinted with the secondary text color, followed by the message. The
 * whole run then goes through the same emoji, parsed-text and @-mention chain that ChatListAdapter
 * uses. Only the row binding is replaced, and each row is forced to plain white 13dp text.
 */
package cn.soldalix.architecture.cloud_classroom.adpter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;

import cn.soldalix.architecture.live.adapter.ReplyListAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.EmojiTextParser;
import cn.soldalix.groups.ui.view.TextHighlighter;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;

public class LandChatListAdapter extends ReplyListAdapter {

    private TextHighlighter emojiHelper;
    private int emojiSize;

    public LandChatListAdapter(Context context) {
        super();
        emojiHelper = TextHighlighter.from(context);
        emojiSize = TextHighlighter.RenderOptions.getEmojiSize(context);
    }


    @Override
    protected void convert(BaseRVHolderWrapper holder, Reply item) {
        TextView replyContentView = holder.getView(R.id.reply_content);
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        // replyContent starts as the builder itself, so the length check below sees both the name
        // prefix and the appended message.
        CharSequence replyContent = contentBuilder;
        if (!StringUtils.isEmpty(item.getUserName())) {
            contentBuilder.append(StringUtils.toText(item.getUserName())).append("：");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourceUtils.getColor(R.color.second_text_color));
            // The span covers only the name and colon, for example 0 to 4 for "Ann：".
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the message appended next from taking on the tint.
            contentBuilder.setSpan(colorSpan,0,contentBuilder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        contentBuilder.append(item.getContent());
        if (replyContent.length() > 0) {
            CharSequence emojiContent = emojiHelper.replaceEmoji(replyContent,
                    0, emojiSize);
            emojiContent = EmojiTextParser.parse(mContext, emojiContent);
            replyContent = AtMentionSpans.applyMentionSpans(mContext,emojiContent);
        }
        holder.setText(R.id.reply_content, replyContent);
        // Background, color and size are reset on every bind, so a recycled row never keeps
        // whatever style the view carried before.
        replyContentView.setBackground(null);
        holder.setTextColor(R.id.reply_content,ResourceUtils.getColor(R.color.white));
        replyContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13f);
    }

}
