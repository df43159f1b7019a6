/*
 * Fills ranking rows from three position-based providers: the label provider's string goes to the
 * avatar loader, and the other two supply a title and a value text. The view holder is created
 * once per inflated row and read back from the tag on every bind. All three providers must be set
 * before the list draws, since createItemView calls them without null checks.
 */
package cn.soldalix.groups.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.holder.KeyValueViewHolder;
import cn.soldalix.groups.utils.ImageDisplayUtils;

public class PraxisRankAdapter extends BackgroundListAdapter {
        private LabelProvider labelProvider;
        private PreferenceAdapter.TitleProvider titleProvider;
        private PreferenceAdapter.SubtitleProvider valueProvider;

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                KeyValueViewHolder holder = new KeyValueViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.praxis_rank_item, parent, false);
                holder.bindViews(holder, convertView);
                convertView.setTag(holder);
            }
            KeyValueViewHolder holder = (KeyValueViewHolder) convertView.getTag();
            // The label returned for the position is what the avatar loader displays into the
            // icon.
            ImageDisplayUtils.displayAvatar(holder.icon, labelProvider.getLabel(position));
            holder.key.setText(titleProvider.getTitle(position));
            holder.value.setText(valueProvider.getSubtitle(position));
            return convertView;
        }

        public void setLabelProvider(LabelProvider provider) {
            this.labelProvider = provider;
        }

        public void setTitleProvider(PreferenceAdapter.TitleProvider provider) {
            this.titleProvider = provider;
        }

        public void setValueProvider(PreferenceAdapter.SubtitleProvider provider) {
            this.valueProvider = provider;
        }

        public interface LabelProvider {
            String getLabel(int position);
        }
}
