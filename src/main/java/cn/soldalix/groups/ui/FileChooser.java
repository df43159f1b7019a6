/*
 * Shows a file chooser whose fragment factory is chosen by the int extra "mode", which defaults to
 * 1. Mode 2 passes a file name and length to newInstanceWithFile. Every other mode uses
 * newInstance or, when a filter type is given, newInstanceWithFilter.
 */
package cn.soldalix.groups.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.FileChooserFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * 文件选择器
 */
public class FileChooser extends MGBaseFragmentActivity {

    public static Fragment createFragment(Intent intent) {
        int mode = intent.getIntExtra("mode", 1);
        FileChooserFragment fileManagerFragment;
        if(mode == 2){
            fileManagerFragment = FileChooserFragment.newInstanceWithFile(mode,
                    intent.getStringExtra("file_name"),
                    intent.getLongExtra("file_length", 0));
        } else {
            // -1 means no filter. An intent with mode 1 and file_filter_type 3 goes to
            // newInstanceWithFilter(1, 3), while one without the extra, or with -1 in it, goes to
            // newInstance(1).
            int filterType = -1;
            if (intent.hasExtra("file_filter_type")) {
                filterType = intent.getIntExtra("file_filter_type", -1);
            }
            if (filterType == -1) {
                fileManagerFragment = FileChooserFragment.newInstance(mode);
            } else {
                fileManagerFragment = FileChooserFragment.newInstanceWithFilter(mode, filterType);
            }
        }

        return fileManagerFragment;
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    @Override
    public void onBackPressed() {
        if (!UIAction.hasContentFragment(this)) {
            super.onBackPressed();
        }
    }
}
