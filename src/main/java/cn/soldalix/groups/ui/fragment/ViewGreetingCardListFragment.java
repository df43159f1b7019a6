/*
 * Shows the photo greeting cards attached to one message, either as a grid of thumbnails or as a
 * swipeable pager of full cards. The "view_type" argument read in onCreate picks the mode. With 1,
 * onActivityCreated queries the cards directly and builds the pager. With any other value, it
 * starts a loader whose result fills the grid in onLoadFinished. Both modes read the same
 * attachment rows through GreetingCardLoader.queryCards, which parses each row's description JSON
 * into a name and a blessing. A grid tap opens another screen with the message id, contact name
 * and the tapped card's id.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.ListLoader;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.NamedContentHolder;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AdapterOptimizedImageView;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;

@FragmentName("ViewGreetingCardListFragment")
public class ViewGreetingCardListFragment extends BaseResponseFragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private ViewPager pager;
    private GridView gridView;
    /**
     * Created on the first load result and kept for later ones.
     */
    private GreetingCardGridAdapter gridAdapter;

    /**
     * 1 selects the pager. Any other value selects the grid, including the default 0 used when the
     * argument is absent, and isStandalone is true only for 0.
     */
    private int viewType;
    private String messageId;
    /**
     * Id of the card to show first in pager mode; it is compared with each GreetingCardItem id.
     */
    private String attachmentId;
    private String contactName;
    /**
     * Set only in pager mode, so it stays null in grid mode. The page listener and buildTitle read
     * it for the card count, and onDestroyView clears it.
     */
    private ArrayList<GreetingCardLoader.GreetingCardItem> cards;

    /**
     * Static, so the loader holds no reference to the fragment. It loads the current user's photo
     * attachments for one message, newest first.
     */
    private static class GreetingCardLoader extends ListLoader {
        private String messageId;
        private String userId;

        public GreetingCardLoader(Context context, String messageId, String userId) {
            super(context);
            this.messageId = messageId;
            this.userId = userId;
        }

        /**
         * Returns only rows with a non-empty uri and description, ordered by cTime descending.
         * Columns are read by index in projection order: 0 id, 1 uri, 2 description, 3 time. It
         * never returns null: a null cursor or zero rows gives an empty list.
         */
        public ArrayList<GreetingCardItem> queryCards() {
            Cursor cursor = null;
            ArrayList<GreetingCardItem> result = null;
            try {
                cursor = getContext().getContentResolver()
                        .query(ProviderUris.Attachment.uri, new String[]{"aId", "rUri", "desc", "cTime"},
                                "msgId=? AND type=? AND userId=? AND rUri IS NOT NULL AND rUri!='' AND desc IS NOT NULL AND desc!=''",
                                new String[]{messageId, "photo", userId}, "cTime DESC");
                if (cursor != null && cursor.getCount() > 0) {
                    result = new ArrayList<GreetingCardItem>();
                    while (cursor.moveToNext()) {
                        String desc = cursor.getString(2);
                        // When parsing returns null, the item is still added with a null name and
                        // blessing, which both adapters show as empty text.
                        NamedContentHolder.NamedContent content = NamedContentHolder.NamedContent.fromJson(desc);
                        GreetingCardItem item = new GreetingCardItem();
                        item.setId(cursor.getString(0));
                        item.setImageUri(cursor.getString(1));
                        item.setTime(cursor.getLong(3));
                        if (content != null) {
                            item.setName(content.getName());
                            item.setBlessing(content.getContent());
                        }
                        result.add(item);
                    }
                }
            } finally {
                // Closed in finally so that an exception while reading rows still releases the
                // cursor.
                ContentQueries.closeQuietly(cursor);
            }
            return result == null ? new ArrayList<GreetingCardItem>() : result;
        }

        @Override
        public Object loadInBackground() {
            return queryCards();
        }

        /**
         * A non-static inner class, so each item holds a reference to the loader that built it.
         */
        public class GreetingCardItem {

            private String id;

            private String name;

            private String imageUri;

            private String blessing;

            private long time;

            public String getName() {
                return name;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getImageUri() {
                return imageUri;
            }

            public void setImageUri(String imageUri) {
                this.imageUri = imageUri;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getBlessing() {
                return blessing;
            }

            public void setBlessing(String blessing) {
                this.blessing = blessing;
            }

            public long getTime() {
                return time;
            }
        }
    }

    /**
     * Each page is a ScrollView wrapping one inflated card detail layout; pages removed by
     * destroyItem are reused by instantiateItem.
     */
    private class GreetingCardPagerAdapter extends PagerAdapter {

        private Context context;

        private LayoutInflater inflater;

        private ArrayList<GreetingCardLoader.GreetingCardItem> cards;

        /**
         * Filled by destroyItem; instantiateItem takes from the front of this list before
         * inflating a new page.
         */
        private ArrayList<View> recycledViews;

        public GreetingCardPagerAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void setCards(ArrayList<GreetingCardLoader.GreetingCardItem> cards) {
            this.cards = cards;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view itself is the key object returned by instantiateItem, which is what
            // isViewFromObject compares against.
            View view = (View) object;
            container.removeView(view);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(view);
        }

        @Override
        public int getCount() {
            return cards != null ? cards.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            PagerViewHolder holder;
            // A recycled page already carries its PagerViewHolder as its tag, so the view lookups
            // are not repeated.
            if (recycledViews != null && !recycledViews.isEmpty()) {
                view = recycledViews.remove(0);
                holder = (PagerViewHolder)view.getTag();
            } else {
                view = new ScrollView(context);
                // Inflated against the ScrollView so the layout params resolve, but not attached
                // until the addView call below.
                View temp = inflater.inflate(R.layout.greeting_card_detail_item, (ViewGroup) view, false);
                ((ViewGroup) view).addView(temp);
                holder = new PagerViewHolder();
                holder.imageView = (ScaleFixedImageView) temp.findViewById(R.id.image);
                holder.imageView.setHeightScale(1.0f);
                holder.nameView = (TextView) temp.findViewById(R.id.name);
                holder.blessingView = (TextView) temp.findViewById(R.id.blessing);
                holder.timeView = (TextView) temp.findViewById(R.id.time);
                view.setTag(holder);
            }
            // Recycled pages were removed from the container in destroyItem. The parent check
            // avoids adding a view that already has a parent, which Android rejects with an
            // exception.
            if (view.getParent() == null) {
                container.addView(view);
            }
            GreetingCardLoader.GreetingCardItem item = cards.get(position);
            String imageUri = item.getImageUri();
            // Non-empty uris are passed through ServerUrls.resolveFileUrl; an empty or null one
            // reaches displayImage unchanged.
            if (!StringUtils.isEmpty(imageUri)) {
                imageUri = ServerUrls.resolveFileUrl(imageUri);
            }
            ImageDisplayUtils.displayImage(holder.imageView, imageUri);
            holder.nameView.setText(StringUtils.nullToEmpty(item.getName()));
            holder.blessingView.setText(StringUtils.nullToEmpty(item.getBlessing()));
            // The row's cTime is formatted as a day date, and nullToEmpty turns a null result into
            // empty text.
            holder.timeView.setText(StringUtils.nullToEmpty(DateTimeUtil.formatDayDate(getActivity(), new Date(item.getTime()))));
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        public class PagerViewHolder {
            public ScaleFixedImageView imageView;
            public TextView nameView;
            public TextView blessingView;
            public TextView timeView;
        }
    }

    private class GreetingCardPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Retitles only while the pager is visible and has cards, which in grid mode is never
            // true. Selecting page index 2 of 5 gives a title counting 3 of 5.
            if (pager != null && pager.getVisibility() == View.VISIBLE && Utility.isNotEmpty(cards)) {
                String title = buildTitle(position);
                UIAction.setFragmentTitle(ViewGreetingCardListFragment.this, title);
            }
        }
    }

    private class GreetingCardGridAdapter extends GenericListAdapter<GreetingCardLoader.GreetingCardItem> {

        public GreetingCardGridAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            // Each cell view keeps a GridViewHolder as its tag, so recycled cells skip
            // findViewById.
            GridViewHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.greeting_card_item, parent, false);
                holder = new GridViewHolder();
                convertView.setTag(holder);
                holder.imageView = (AdapterOptimizedImageView) convertView.findViewById(R.id.image);
                holder.imageView.setHeightScale(1.0f);
                holder.textView = (TextView) convertView.findViewById(R.id.text);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            GreetingCardLoader.GreetingCardItem item = getItem(position);
            // A null item clears the image and text so a recycled cell does not keep showing the
            // previous card.
            if (item != null) {
                String imageUri = item.getImageUri();
                if (!StringUtils.isEmpty(imageUri)) {
                    imageUri = ServerUrls.resolveFileUrl(imageUri);
                }
                holder.imageView.setImageUri(imageUri);
                holder.textView.setText(StringUtils.nullToEmpty(item.getName()));
            } else {
                ImageDisplayUtils.displayImage(holder.imageView, null);
                holder.textView.setText("");
            }

            return convertView;
        }

        public class GridViewHolder {
            public AdapterOptimizedImageView imageView;
            public TextView textView;
        }
    }

    @Override
    protected boolean isStandalone() {
        return viewType == 0;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_greeting_card_list, container, false);
    }

    /**
     * Shows a 1-based position over the card count, using the second format with the contact name
     * when one is set. Position -1, meaning no card matched, is shown as 1: with 4 cards, both -1
     * and 0 give 1 of 4. cards must be non-null, which queryCards guarantees.
     */
    private String buildTitle(int position) {
        String title = StringUtils.isEmpty(contactName) ? getString(R.string.view_greeting_card_title,
                position > -1 ? position + 1 : 1,
                cards.size()) : getString(R.string.view_greeting_card_list_title_2, StringUtils.nullToEmpty(contactName),
                position > -1 ? position + 1 : 1, cards.size());
        return title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pager mode queries on the calling thread instead of through the loader, so the adapter
        // and starting page are ready before the title is built.
        if (viewType == 1) {
            GreetingCardLoader loader = new GreetingCardLoader(getActivity(), messageId, getUserId());
            cards = loader.queryCards();
            int position = -1;
            // Finds the index of the card whose id equals attachmentId. It stays -1 when the id is
            // empty or not found, and the pager then stays on page 0.
            if (!StringUtils.isEmpty(attachmentId) && cards != null && !cards.isEmpty()) {
                int i = 0;
                for (GreetingCardLoader.GreetingCardItem card : cards) {
                    if (attachmentId.equals(card.getId())) {
                        position = i;
                        break;
                    }
                    i++;
                }
            }
            GreetingCardPagerAdapter adapter = new GreetingCardPagerAdapter(getActivity());
            adapter.setCards(cards);
            pager.setAdapter(adapter);
            if (position > -1) {
                pager.setCurrentItem(position);
            }
            // Title for the starting page; 3 cards with the match at index 1 give 2 of 3.
            UIAction.setFragmentTitle(this, buildTitle(position));
        } else {
            // Grid mode loads through the loader; onCreateLoader ignores the id and args passed
            // here.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the fields stay null and viewType stays 0, so the grid mode runs with
        // a null message id.
        if (bundle != null) {
            messageId = bundle.getString("msg_id");
            contactName = bundle.getString("contact_name");
            attachmentId = bundle.getString("attachment_id");
            viewType = bundle.getInt("view_type", 0);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new GreetingCardLoader(getActivity(), messageId, getUserId());
    }

    /**
     * The pager adapter holds this same list instance, so clearing it also empties the pager's
     * data.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cards != null) {
            cards.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid items are GreetingCardItem, so the cast matches; the item id tells the next screen
        // which card was tapped.
        GreetingCardLoader.GreetingCardItem item = (GreetingCardLoader.GreetingCardItem) parent.getItemAtPosition(position);
        startActivity(NormalActivity.createGreetingCardIntent(getActivity(), messageId, contactName, item.getId()));
    }

    /**
     * The first result creates the adapter and attaches it; later results swap the items and attach
     * the adapter again if the grid view was recreated.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // loadInBackground always returns the ArrayList built by queryCards, so this unchecked
        // cast holds.
        ArrayList<GreetingCardLoader.GreetingCardItem> items = (ArrayList<GreetingCardLoader.GreetingCardItem>) data;
        if (gridAdapter == null) {
            gridAdapter = new GreetingCardGridAdapter(getActivity());
            gridAdapter.setItems(items);
            gridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.setItems(items);
            if (gridView.getAdapter() != gridAdapter) {
                gridView.setAdapter(gridAdapter);
            }
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initial title only; pager mode replaces it with a counted title in onActivityCreated and
        // on each page change.
        String title = getString(R.string.view_greeting_card_list_title, StringUtils.nullToEmpty(contactName));
        UIAction.setFragmentTitle(this, StringUtils.isEmpty(contactName) ? getString(R.string.gretting_title) : title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        pager = (ViewPager) view.findViewById(R.id.pager);
        gridView = (GridView) view.findViewById(R.id.grid);
        // Only one of the two views is shown, and only that view gets a listener, matching the
        // branch onActivityCreated takes.
        if (viewType == 1) {
            pager.setVisibility(View.VISIBLE);
            pager.addOnPageChangeListener(new GreetingCardPageChangeListener());
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            gridView.setOnItemClickListener(this);
        }
    }
}
