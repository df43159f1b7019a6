/*
 * Reuses the music chooser's list, selection and thumbnail code for videos. It swaps in a video
 * empty-state icon and text, and supplies its own MediaStoreHelper.MediaBaseLoader under the
 * shared loader id.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaStoreHelper;
import cn.soldalix.groups.utils.FragmentName;

import java.util.ArrayList;

@FragmentName("FileChooseVideoFragment")
public class FileChooseVideoFragment extends FileChooseMusicFragment {

    private MediaStoreHelper.MediaBaseLoader videoLoader;

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.ico_vedio;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.empty_video_title;
    }

    /**
     * Handles the shared loaderId itself, so the parent's audio loader is never built here; other
     * ids fall through to the parent, which returns null for them.
     */
    @Override
    public Loader<ArrayList<MediaStoreHelper.MediaItem>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case loaderId:
                if (videoLoader == null) {
                    videoLoader = new MediaStoreHelper.MediaBaseLoader(getActivity());
                } else {
                    videoLoader.onContentChanged();
                }
                return videoLoader;
            default:
                return super.onCreateLoader(id, args);
        }
    }
}
