/*
 * Pages image fragments and ties their bitmaps to the pager's lifecycle. setPrimaryItem tells a
 * page to load when it becomes the shown one, and destroyItem tells it to release when the pager
 * drops it. primaryItem remembers the last shown page so repeated calls do not load again.
 */
package cn.soldalix.groups.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.List;

/**
 * Fragment pager of image pages: a page that is an ImageItem loads its picture when it becomes
 * the shown page and releases it when the pager destroys it, so only the pages near the shown
 * one hold bitmaps.
 */
public class ImagePagerAdapter extends FragmentListPagerAdapter {

    /** A page showing one picture. */
    public interface ImageItem {
        /** Loads the picture into the page. */
        void loadImage();

        /** Frees the picture of the page. */
        void releaseImage();
    }

    /**
     * The page last made primary; cleared when that page is destroyed.
     */
    private Object primaryItem;

    public ImagePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this again and again for the same page, so only a change counts. An
        // ImageItem fragment that is not yet added is skipped without being recorded, so a later
        // call for it still loads the image.
        if (object != primaryItem
                && (!(object instanceof ImageItem) || ((Fragment) object).isAdded())) {
            primaryItem = object;
            if (object instanceof ImageItem) {
                ((ImageItem) object).loadImage();
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof ImageItem) {
            ((ImageItem) object).releaseImage();
        }
        // Forgetting the destroyed page means that, if the same object becomes primary again, the
        // identity check lets it load once more.
        if (object == primaryItem) {
            primaryItem = null;
        }
        super.destroyItem(container, position, object);
    }
}
