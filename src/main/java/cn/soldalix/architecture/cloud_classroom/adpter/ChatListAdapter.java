/*
 * Binds chat Reply records to rows of the ccr_chat_item layout. Each row gets the sender's avatar,
 * name, formatted time and message text, plus rounded backgrounds on the message and on the ask
 * tag. The emoji helper and emoji size are built once in the constructor from the given context,
 * and every bind reuses them.
 */
package cn.soldalix.architecture.cloud_classroom.adpter;

import android.content.Context;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.EmojiTextParser;
import cn.soldalix.groups.ui.view.TextHighlighter;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.DrawableBuilderFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class ChatListAdapter extends BaseQuickAdapter<Reply, BaseRVHolderWrapper> {
    private TextHighlighter emojiHelper;
    private int emojiSize;

    public ChatListAdapter(Context context) {
        super(R.layout.ccr_chat_item);
        emojiHelper = TextHighlighter.from(context);
        emojiSize = TextHighlighter.RenderOptions.getEmojiSize(context);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, Reply item) {
        ImageLoader.loadAvatar(helper.itemView.getContext(), item.getAvatarUrl(), (ImageView) helper.getView(R.id.user_avatar));
        helper.setText(R.id.name_tv, StringUtils.toText(item.getUserName()));
        helper.setText(R.id.create_time_tv, StringUtils.toText(DateUtils.formatTime(mContext, item.ts)));
        // The null and empty checks let a missing or blank message skip the chain below. That text
        // still reaches setText at the end unchanged.
        CharSequence msgContent = StringUtils.toText(item.getContent());
        if (msgContent != null && msgContent.length() > 0) {
            // Emoji replacement runs first, then EmojiTextParser and the @-mention spans, each on the
            // previous result; only non-empty text goes through this chain.
            CharSequence emojiContent = emojiHelper.replaceEmoji(msgContent,
                    0, emojiSize);
            emojiContent = EmojiTextParser.parse(mContext, emojiContent);
            msgContent = AtMentionSpans.applyMentionSpans(mContext,emojiContent);
        }
        // Both builders are created, attached and applied on every bind, so each recycled row gets
        // its backgrounds set again. The message gets a white shape with a 4dp radius, and the ask
        // tag gets a 3dp-radius shape in the tab selection color.
        DrawableBuilderFactory.DrawableBuilder msgBuilder = DrawableBuilderFactory.newBuilder();
        msgBuilder.gradient();
        msgBuilder.attachTo(helper.getView(R.id.msg_content_tv));
        msgBuilder.color(R.color.white);
        msgBuilder.cornerRadius(R.dimen.dp_4);
        msgBuilder.apply();
        DrawableBuilderFactory.DrawableBuilder askBuilder = DrawableBuilderFactory.newBuilder();
        askBuilder.gradient();
        askBuilder.attachTo(helper.getView(R.id.is_ask_tv));
        askBuilder.color(R.color.ccr_tab_select_color);
        askBuilder.cornerRadius(R.dimen.dp_3);
        askBuilder.apply();
        // The ask tag's visibility follows isQuery, converted through Utility.toBoolean with false
        // as the fallback value.
        helper.setGone(R.id.is_ask_tv, Utility.toBoolean(item.isQuery,false));
        helper.setText(R.id.msg_content_tv, msgContent);
    }
}
