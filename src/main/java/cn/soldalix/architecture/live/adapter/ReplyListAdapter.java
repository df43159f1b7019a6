/*
 * Renders reply rows in one of two styles, chosen by the highlight flag at bind time. Highlighted
 * rows show a grey "name：" prefix span, no background and 15dp text. Other rows show plain "name:
 * content" text on a rounded translucent background at 13dp. The text color also switches with the
 * flag.
 */
package cn.soldalix.architecture.live.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.DrawableBuilderFactory;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class ReplyListAdapter extends BaseQuickAdapter<Reply, BaseRVHolderWrapper> {
    /**
     * Read during convert, so existing rows keep their old style until they are rebound.
     */
    private boolean highlight;


    public ReplyListAdapter() {
        super(R.layout.video_meeting_reply_item);
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, Reply item) {
        TextView contentTxt = helper.getView(R.id.reply_content);
        if (highlight) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // An empty name skips the prefix entirely, so the row shows only the content.
            if (!StringUtils.isEmpty(item.getUserName())) {
                builder.append(StringUtils.nullToEmpty(item.getUserName()))
                        .append("：");
                // The span is applied before the content is appended, so it colors only the name
                // and the colon.
                builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.second_text_color)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(item.getContent());
            helper.setText(R.id.reply_content, builder);
            // Removing the background undoes the rounded shape that a recycled row may have had
            // from the non-highlighted style.
            contentTxt.setBackground(null);
        } else {
            // A null name becomes "", so the row then starts with ": ".
            helper.setText(R.id.reply_content, StringUtils.nullToEmpty(item.getUserName()) + ": " + item.getContent());
            DrawableBuilderFactory.DrawableBuilder shape = DrawableBuilderFactory.newBuilder();
            shape.gradient();
            shape.attachTo(contentTxt);
            shape.color(R.color.transparent_50);
            shape.cornerRadius(R.dimen.dp_2);
            shape.apply();
        }
        helper.setTextColor(R.id.reply_content, ResourceUtils.getColor(highlight ? R.color.share_cancel_color : R.color.live_tv_repl));
        // Sizes are given in dip, so they scale with screen density.
        contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, highlight ? 15 : 13);
    }
}
