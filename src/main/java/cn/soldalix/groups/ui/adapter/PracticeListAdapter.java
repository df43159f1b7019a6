/*
 * Lists practice entries with a title, a content line and a status line. The title joins a
 * bracketed subject and the practice name, and only the bracketed subject is tinted with the link
 * color, which follows the user's theme when one is set. The status line shows the subscriber text
 * only when setSubscriberOnly(true) was called and the entry is marked subscribed.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.PracticeResp;
import cn.soldalix.groups.utils.StringUtils;

public class PracticeListAdapter extends GenericListAdapter {

    /**
     * False by default, so the status line stays empty unless a caller turns this on.
     */
    private boolean subscriberOnly;

    public void setSubscriberOnly(boolean subscriberOnly) {
        this.subscriberOnly = subscriberOnly;
    }

    public PracticeListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        PracticeViewHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.practice_list_item, parent, false);
            holder = new PracticeViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (PracticeViewHolder) convertView.getTag();
        }
        PracticeResp.Practice practice = (PracticeResp.Practice) getItem(position);
        String subject = StringUtils.nullToEmpty(practice.getSubjectName());
        // An empty subject leaves no prefix, so the title starts with a space and the colored
        // range is empty.
        if (StringUtils.isEmpty(subject)) {
            subject = "";
        } else {
            // E.g. subject "Math" with name "Unit 1" gives "[Math] Unit 1"; the span then covers 0
            // to 6, the "[Math]" part only.
            subject = String.format("[%1$s]", subject);
        }
        String rule = practice.getName();
        SpannableString ss = new SpannableString(String.format("%1$s %2$s", subject, rule));
        // The resource color is the default; a non-empty theme color on the current user replaces
        // it.
        int color = context.getResources().getColor(R.color.link_text);
        UserInfo ui = UserInfo.getInstance();
        if (ui != null && !StringUtils.isEmpty(ui.getThemeColor())) {
            color = ui.getLinkTextColor(getContext2());
        }
        ss.setSpan(new ForegroundColorSpan(color), 0, subject.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.title.setText(ss);
        holder.content.setText(String.valueOf(practice.getContent()));
        if(subscriberOnly) {
            if (practice.getIsSubscribe() != null && practice.getIsSubscribe() == Constants.EnableFlag.ENABLED) {
                holder.time.setText(R.string.subscriber_practice);
            }else {
                // Cleared explicitly because a recycled row may still hold the subscriber text.
                holder.time.setText("");
            }
        }else {
            holder.time.setText("");
        }
        return convertView;
    }

    class PracticeViewHolder {
        TextView title;
        TextView time;
        TextView content;
    }
}
