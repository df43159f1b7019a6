/*
 * Fills a list with the replies under a message, building each row on demand in getView from the
 * reply list. Rows are recycled, so every tag, listener and span is set again on each bind. Taps
 * only work when the adapter is interactive: the avatar goes to the click listener with the reply
 * as the view's tag, and the names and a long press go to the reply action listener.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.MessageHeaderHolder;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies under a message: each row shows the replier's avatar, name (with the replied-to
 * name), the text and the time. On an interactive screen a tap on the avatar goes to the
 * listener's onClick with the reply as the view's tag, a tap on a name to its name callbacks.
 */
public class ReplyAdapter extends BaseAdapter {

    private final Context context;
    private final boolean interactive;
    /**
     * Never null; setData replaces a null list with an empty one.
     */
    private List<Reply> items = new ArrayList<Reply>();
    private View.OnClickListener clickListener;
    private MessageHeaderHolder.OnReplyActionListener actionListener;

    public ReplyAdapter(Context context, boolean interactive) {
        this.context = context;
        this.interactive = interactive;
    }

    public void setData(List<Reply> replies) {
        items = replies != null ? replies : new ArrayList<Reply>();
    }

    /**
     * The bound makes one object serve as both the click listener and the action listener, so both
     * callbacks go to the same place.
     */
    public <L extends View.OnClickListener & MessageHeaderHolder.OnReplyActionListener> void setListener(L listener) {
        this.clickListener = listener;
        this.actionListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Reply getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A reply without an id uses its position as its id.
        Long id = items.get(position).getId();
        return id != null ? id.longValue() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the previous reply's listeners and tag, so each one below is set or
        // cleared on every bind.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.official_reply_item, parent, false);
        Reply reply = getItem(position);

        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        String avatar = reply.getAvatar();
        if (!StringUtils.isEmpty(avatar)) {
            ImageLoader.getInstance().displayImage(avatar, icon);
        } else {
            icon.setImageResource(R.drawable.ic_avatar_def);
        }
        // The click listener reads the reply from this tag.
        icon.setTag(reply);
        // A non-interactive adapter clears the listener, so a recycled row cannot keep a click
        // handler.
        icon.setOnClickListener(interactive ? clickListener : null);

        // A reply without a user id passes null to the name callbacks.
        final String userId = reply.getUserId() != null ? String.valueOf(reply.getUserId()) : null;
        final String name = StringUtils.nullToEmpty(reply.getUserName());
        final String toUserId = reply.getReplyToUserId();
        final String toName = reply.getReplyToName();
        TextView title = (TextView) row.findViewById(R.id.title);
        // For a replier "Ann" answering "Bob", the title reads "Ann", then the reply_to text
        // between spaces, then "Bob". The first span covers "Ann" and the second covers "Bob".
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        if (interactive && actionListener != null) {
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    actionListener.onUserNameClick(userId, name);
                }
            }, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!StringUtils.isEmpty(toName)) {
            builder.append(' ').append(context.getString(R.string.reply_to)).append(' ');
            // The replied-to name starts here, after the separator, so its span covers only that
            // name.
            int start = builder.length();
            builder.append(toName);
            if (interactive && actionListener != null) {
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        actionListener.onReplyNameClick(toUserId, toName);
                    }
                }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        title.setText(builder);
        // ClickableSpans only react to taps when the text view has LinkMovementMethod, so it is
        // set only when the spans exist to be tapped.
        title.setMovementMethod(interactive ? LinkMovementMethod.getInstance() : null);
        // The long press reports the replier, not the replied-to user, and consumes the event.
        title.setOnLongClickListener(!interactive || actionListener == null ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actionListener.onReplyLongClick(userId, name);
                return true;
            }
        });
        ((TextView) row.findViewById(R.id.content)).setText(
                AtMentionSpans.applyMentionSpans(context, StringUtils.nullToEmpty(reply.getContent())));
        ((TextView) row.findViewById(R.id.time)).setText(DateUtils.formatTime(context, reply.getCreateTime()));
        return row;
    }
}
