/*
 * Shows a message's link as a single ellipsized line: the link's name, or its address when the
 * name is empty. A shared Binder shows or hides each view for its message, stores the message as
 * the view's tag and sends every tap to one Callback, which reads the tag to know the message.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The link card of a message: the linked page's name (or its address) in one tappable row. The
 * {@link Binder} fills it from a message and reports taps to its {@link Binder.Callback}.
 */
public class CardLinkView extends LinearLayout {

    /**
     * Fills a {@link CardLinkView} from a message's link and hands taps on it to the callback; the
     * view's tag is the message.
     */
    public static class Binder implements View.OnClickListener {

        /** A message's link card was tapped; the view's tag is the message. */
        public interface Callback {
            void onCardLinkClick(View view);
        }

        private final Callback callback;

        public Binder(Callback callback) {
            this.callback = callback;
        }

        /**
         * Shows the message's link, or hides the view when the message has none.
         */
        public void bind(CardLinkView view, Message2 message) {
            // A null message counts the same as a message without a link.
            Message2.Link link = message != null ? message.getLinkInfo() : null;
            if (link == null || StringUtils.isEmpty(link.url)) {
                view.setVisibility(View.GONE);
                // The listener is removed as well as the view hidden, so a reused view keeps no
                // tap handler from an earlier message.
                view.setOnClickListener(null);
                return;
            }
            view.setVisibility(View.VISIBLE);
            view.setLink(link);
            // The callback receives only the view, so the tag is its only route back to the
            // message.
            view.setTag(message);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onCardLinkClick(v);
            }
        }
    }

    private TextView titleView;
    private Message2.Link link;

    public CardLinkView(Context context) {
        super(context);
        init();
    }

    public CardLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(getContext());
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 gives the title all the row's free width, and the END ellipsis
        // cuts long text to one line.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setLink(Message2.Link link) {
        this.link = link;
        // An empty name falls back to the address. For example, {name "", url "u"} shows "u", and
        // a null link clears the text.
        titleView.setText(link == null ? null : !StringUtils.isEmpty(link.name) ? link.name : link.url);
    }

    public Message2.Link getLink() {
        return link;
    }
}
