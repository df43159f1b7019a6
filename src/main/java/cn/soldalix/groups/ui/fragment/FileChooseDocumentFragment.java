/*
 * Reuses the music file chooser to list documents. It only swaps in its own empty-state icon and
 * text, and a document loader for loader id 1.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaStoreHelper;
import cn.soldalix.groups.utils.FragmentName;

import java.util.ArrayList;

/**
 * 选择文件的Fragment
 */
@FragmentName("FileChooseDocumentFragment")
public class FileChooseDocumentFragment extends FileChooseMusicFragment {
    /**
     * Kept across calls, so a restarted loader id 1 reuses the same loader instead of creating a
     * new one.
     */
    private MediaStoreHelper.DocumentLoader documentLoader;

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.ico_documet;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.empty_file_title;
    }

    @Override
    public Loader<ArrayList<MediaStoreHelper.MediaItem>> onCreateLoader(int id, Bundle args) {
        Loader<ArrayList<MediaStoreHelper.MediaItem>> loader = null;
        if (id == 1) {
            if(documentLoader == null) {
                documentLoader = new MediaStoreHelper.DocumentLoader(getActivity());
            } else {
                // On reuse, onContentChanged tells the existing loader to load again, or to reload
                // when it next starts.
                documentLoader.onContentChanged();
            }
            loader = documentLoader;
        } else {
            // Other loader ids keep the music chooser's behaviour.
            loader = super.onCreateLoader(id, args);
        }

        return loader;
    }
}
