/*
 * Binds reply notifications (Reply items) into list rows, in one of two row variants chosen once
 * at construction: a plain row whose avatar can take a click listener, and a like row that also
 * shows like state, like count and a remark. createItemView inflates a new row and tags it with a
 * NotifyViewHolder, or reuses the tag of a recycled row. It then fills the avatar, sender, content
 * with spans and formatted time. In the plain variant, setClickListener must be called before rows
 * are created, since the avatar listener is attached only at inflation.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.view.SpanFactory;
import cn.soldalix.groups.ui.view.holder.NewsViewHolder;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Date;

/**
 * <p>
 * 消息适配器
 * </p>
 */

public class NotifyListAdapter extends BackgroundListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    private boolean showLike;
    /**
     * Face size from SpanFactory, read once in the constructor and passed in when parsing content
     * spans.
     */
    private int spanSize;

    public NotifyListAdapter(Context context, boolean showLike) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.spanSize = SpanFactory.getFaceSize(context);
        this.showLike = showLike;
    }

    /**
     * Adds the like-row views on top of the shared news holder; they stay null in the plain
     * variant, so code that reaches them must check showLike first.
     */
    class NotifyViewHolder extends NewsViewHolder {
        ImageView likeIcon;
        TextView likeCount;
        TextView infoView;
    }

    protected int getLayoutId() {
        return showLike ? R.layout.show_notify_list_item : R.layout.notify_list_item;
    }

    @Override
    protected int getBackgroundRes(int position) {
        // The last row gets the full-width divider background: with 5 items, position 4 gets it
        // and positions 0 to 3 get the normal one.
        return position == getCount() - 1 ? R.drawable.bg_pref_item_divider_full : R.drawable.bg_notify_list_item;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        NotifyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            holder = new NotifyViewHolder();
            convertView.setTag(holder);

            holder.bindViews(convertView);
            if (showLike) {
                holder.infoView = (TextView) convertView.findViewById(R.id.info_view);
                holder.likeIcon = (ImageView) convertView.findViewById(R.id.show_like);
                holder.likeCount = (TextView) convertView.findViewById(R.id.show_like_count);
                holder.infoView = (TextView) convertView.findViewById(R.id.info_view);
            }
            // Only the plain variant wires the avatar click, and only when the view is inflated,
            // so a listener set later reaches only rows created afterwards.
            if (clickListener != null && !showLike) {
                holder.iconView.setOnClickListener(clickListener);
            }
            holder.contentText.setSingleLine(false);
            holder.contentText.setMaxLines(100);
        } else {
            holder = (NotifyViewHolder) convertView.getTag();
        }
        Reply reply = (cn.soldalix.groups.logic.transport.data.Reply) getItem(position);
        if (reply != null) {
            ImageDisplayUtils.displayAvatar(holder.iconView, reply.getAvatar());
            holder.iconView.setTag(reply);
            holder.titleText.setText(StringUtils.nullToEmpty(reply.getSenderName()));
            CharSequence content;
            // With a reply-to name, the content becomes the formatted reply hint followed by the
            // body; an empty body leaves just the hint.
            if (StringUtils.isEmpty(reply.getReplyToName())) {
                content = reply.getContent();
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(context.getString(R.string.reply_footer_panel_hint_reply_to, reply.getReplyToName()));
                if (!StringUtils.isEmpty(reply.getContent())) {
                    sb.append(reply.getContent());
                }
                content = sb.toString();
            }
            // Non-empty text goes through SpanFactory to turn markup into spans; null becomes an
            // empty string so setText never receives null.
            if (content != null && content.length() > 0) {
                content = SpanFactory.getInstance(context).parse(content, 0, spanSize);
                content = SpanFactory.getInstance(context).parse(content, 0, 0);
            } else {
                if (content == null) {
                    content = "";
                }
            }
            holder.contentText.setText(content);

            // A create time that fails to parse leaves the time blank rather than keeping a
            // recycled row's old time.
            Date date = DateTimeUtil.parseGmtTime(context, reply.getCreateTime());
            if (date != null) {
                holder.timeText.setText(DateTimeUtil.formatSmartDateTime(context, date.getTime()));
            } else {
                holder.timeText.setText("");
            }
            if (showLike) {
                holder.likeIcon.setTag(reply);
                // In the like variant the listener is reattached on every bind, so
                // setClickListener also reaches existing rows; the reply tag tells the listener
                // which item was tapped.
                holder.likeIcon.setOnClickListener(clickListener);
                // A null status or any value other than ENABLED shows the icon unselected; a null
                // like count is shown as 0.
                if (null != reply.getLikeStatus() && reply.getLikeStatus() == Constants.EnableFlag.ENABLED) {
                    holder.likeIcon.setSelected(true);
                } else {
                    holder.likeIcon.setSelected(false);
                }
                int likeCount = reply.getLikeCount() == null ? 0 : reply.getLikeCount();

                holder.likeCount.setText(String.valueOf(likeCount));
                // The remark line is hidden when empty so that a recycled row does not keep an
                // earlier remark.
                if (StringUtils.isEmpty(reply.getRemark())) {
                    holder.infoView.setVisibility(View.GONE);
                } else {
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoView.setText(StringUtils.nullToEmpty(reply.getRemark()));
                }
            }
        }
        return convertView;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

}
