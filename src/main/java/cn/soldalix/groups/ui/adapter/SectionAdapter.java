/*
 * Extends the preference list so that rows of header type 0 use an enhanced section layout, with
 * title and subtitle taken from the inherited providers for that position. PreferenceAdapter draws
 * every other type, and every position is reported as enabled.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.holder.SectionValueHolder;

public class SectionAdapter extends PreferenceAdapter {

    public SectionAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View view, ViewGroup parent, int headerType) {
        switch (headerType) {

            case 0:
                // The holder is attached only on inflation and then read back from the tag in both
                // cases, so a recycled view must come from this same layout.
                if (view == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_enhance_section_item, parent, false);
                    SectionValueHolder holder = new SectionValueHolder();
                    holder.bindViews(view);
                    view.setTag(holder);
                }
                SectionValueHolder holder = (SectionValueHolder) view.getTag();
                holder.titleText.setText(titleProvider.getTitle(position));
                holder.valueText.setText(subtitleProvider.getSubtitle(position));
                break;
            default:
                view = super.createItemView(position, view, parent, headerType);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
