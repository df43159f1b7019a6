/*
 * Provides an app entry that the app supplies itself, plus an adapter that maps search result
 * items onto the fields an AppsEntryViewPager asks for. ValueModel marks itself with item type 1
 * and carries a drawable resource and a tint. ValueGetter reads URLs from any item, but it returns
 * a resource id only for ValueModel instances, so only these entries report a non-zero local
 * drawable.
 */
package cn.soldalix.groups.logic.model;

import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;

/**
 * A fixed app entry that the app adds itself (not loaded from the server): it shows a local
 * drawable, optionally tinted, instead of an icon URL.
 */
public class ValueModel extends ChatContentStore.SearchResultItem {

    /**
     * Drawable resource id; it stays 0 until setIconRes is called.
     */
    private int iconRes;
    private int tintColor;

    public ValueModel() {
        // Every ValueModel starts with itemType 1, set on the field inherited from
        // SearchResultItem.
        itemType = 1;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getTintColor() {
        return tintColor;
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    /**
     * Lets an {@link AppsEntryViewPager} show search result items: the app type is the key, the
     * name the label, the icon URL (thumbnail when selected) the image, and a ValueModel's local
     * drawable wins over the URLs.
     */
    public static class ValueGetter implements AppsEntryViewPager.ValueGetter<ChatContentStore.SearchResultItem> {

        @Override
        public String getKey(ChatContentStore.SearchResultItem item) {
            return item.getAppType();
        }

        @Override
        public String getLabel(ChatContentStore.SearchResultItem item) {
            return item.getName();
        }

        @Override
        public String getSelectedImageUrl(ChatContentStore.SearchResultItem item) {
            // Falls back to the icon URL only when the thumbnail is null; an empty thumbnail
            // string is still returned as is.
            return item.getThumbnailUrl() != null ? item.getThumbnailUrl() : item.getIconUrl();
        }

        @Override
        public String getImageUrl(ChatContentStore.SearchResultItem item) {
            return item.getIconUrl();
        }

        @Override
        public int getIconRes(ChatContentStore.SearchResultItem item) {
            // Plain search results get 0, so callers must read 0 as "no local drawable" and use
            // the URLs instead.
            return item instanceof ValueModel ? ((ValueModel) item).getIconRes() : 0;
        }
    }
}
