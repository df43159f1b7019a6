package cn.soldalix.groups.ui.view;

import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Message2;

public class MessageCardViewHolder extends RecyclerView.ViewHolder {
    public View contentView;
    public TextView nameText;
    public TextView extraText2;
    public TextView infoView;
    public View bottomView2;
    public ImageButton commentButton;
    public ImageButton replyButton;
    public ImageButton moreButton;
    public PraiseShowView praiseView;
    public SingleImageView singleImageView;
    private View contentView2;

    private ScaleFixedImageView liveCoverImage;
    private ImageView cardImage;
    private TextView cardText;
    private ViewStub cardLiveStub;
    /**
     * Inflates the live card stub at most once, on the first call with init true, and caches the
     * inner views. With init false, or with no stub, it returns whatever is cached, which may be
     * null.
     */
    public View getLiveView(boolean init) {
        if (init && contentView2 == null) {
            if (cardLiveStub != null) {
                contentView2 = cardLiveStub.inflate();
                liveCoverImage = (ScaleFixedImageView) contentView2.findViewById(R.id.live_icon);
                cardImage = (ImageView) contentView2.findViewById(R.id.live_small_icon);
                cardText = (TextView) contentView2.findViewById(R.id.live_value);
            }
        }
        return contentView2;
    }

    private TextView extraText;
    private ViewStub extraTextStub;

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept and later calls return
     * it; null until a call with init true finds a stub.
     */
    public TextView getExtraText(boolean init) {
        if (init && extraText == null) {
            if (extraTextStub != null) {
                extraText = (TextView) extraTextStub.inflate();
            }
        }
        return extraText;
    }

    private ViewStub actionSignStub;
    private View actionItemView;
    private TextView keyText;

    public View getActionItemView(boolean init) {
        if (init && actionItemView == null) {
            if (actionSignStub != null) {
                View view = actionSignStub.inflate();
                actionItemView = view.findViewById(R.id.action_item);
                keyText = (TextView) view.findViewById(R.id.key);
            }
        }
        return actionItemView;
    }

    /**
     * Shares actionSignStub with getActionItemView and is guarded by actionItemView, not keyText,
     * so once that view exists this returns the keyText field without inflating.
     */
    public TextView getKeyText(boolean init) {
        if (init && actionItemView == null) {
            if (actionSignStub != null) {
                View view = actionSignStub.inflate();
                keyText = (TextView) view.findViewById(R.id.key);
            }
        }
        return keyText;
    }

    private ViewStub auditResultStub;
    private View bottomLine;
    private TextView bottomText;

    /**
     * The audit result layout reuses the action_item and key ids, so both inner views are looked
     * up in the inflated root, not the whole item.
     */
    public View getSecondActionItemView(boolean init) {
        if (init && bottomLine == null) {
            if (auditResultStub != null) {
                View view = auditResultStub.inflate();
                bottomLine = view.findViewById(R.id.action_item);
                bottomText = (TextView) view.findViewById(R.id.key);
            }
        }
        return bottomLine;
    }

    private ViewStub extraStub;
    private View extraView;

    public View getExtraView(boolean init) {
        if (init && extraView == null) {
            if (extraStub != null) {
                extraView = extraStub.inflate();
            }
        }
        return extraView;
    }

    private ViewStub screenRangeStub;
    private TextView screenRangeText;

    /**
     * Returns null until a call with init true inflates the stub.
     */
    public TextView getScreenRangeText(boolean init) {
        if (init && screenRangeText == null) {
            if (screenRangeStub != null) {
                View view = screenRangeStub.inflate();
                screenRangeText = (TextView) view.findViewById(R.id.v_screen_rang_text);
            }
        }
        return screenRangeText;

    }

    public static interface TextFormatter {
        CharSequence formatContent(Message2 message, CharSequence content);
    }

    public static class CategoryNameSpan extends ClickableSpan {
        private Message2 item;

        public CategoryNameSpan(Message2 item) {
            this.item = item;
        }

        @Override
        public void onClick(View widget) {
            // The listener comes from a tag on the host view, so the span holds no reference to an
            // activity; an untagged view makes the click a no-op.
            CategoryClickListener listener = (CategoryClickListener) widget
                    .getTag(R.id.tag_on_category_name_listener);

            if (listener != null && item != null) {
                listener.onCategoryClick(item);
            }
        }

        /**
         * Leaving this empty keeps the default ClickableSpan styling (link colour and underline)
         * off, so the category name draws like the surrounding text.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        public static interface CategoryClickListener {
            void onCategoryClick(Message2 item);
        }
    }


    public static class GroupNameSpan extends ClickableSpan {

        private String groupId;
        private String groupId2;

        public GroupNameSpan(String id, String subId) {
            this.groupId = id;
            this.groupId2 = subId;
        }

        @Override
        public void onClick(View widget) {
            // The listener is looked up from a tag on the clicked view; with no tag set the click
            // does nothing.
            GroupClickListener listener = (GroupClickListener) widget
                    .getTag(R.id.tag_on_group_name_listener);

            if (listener != null) {
                listener.onGroupNameClick(groupId, groupId2);
            }
        }

        /**
         * Leaving this empty keeps the default ClickableSpan styling (link colour and underline)
         * off, so the group name draws like the surrounding text.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        public static interface GroupClickListener {
            void onGroupNameClick(String groupId, String groupId2);
        }
    }

    public static interface ActionLabelResolver {
        String[] splitNames(Message2 message, String source);
    }


}
