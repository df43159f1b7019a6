/*
 * Opens the file-choosing main tab screen with a FileChooseMainTabFragment made from its own
 * intent, whose title, optional text and "single" flag are set by the static helpers.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.FileChooseMainTabFragment;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 文件主界面
 *
 */
public class FileChooseMainTab extends MGBaseFragmentActivity {

	public static Intent createIntent(Context ctx, String title, String text) {
		Intent i = new Intent(ctx, FileChooseMainTab.class);
		i.putExtra("title", title);
		// An empty or missing text leaves the "text" extra out entirely, so the fragment sees no
		// key rather than an empty value.
		if (!StringUtils.isEmpty(text)) {
			i.putExtra("text", text);
		}
		return i;
	}

	public static FileChooseMainTabFragment createFragment(Intent intent) {
		return createFragment(FileChooseMainTabFragment.class, intent);
	}

	public static void putSingle(Intent intent, boolean single) {
		intent.putExtra("single", single);
	}

	@Override
	protected Fragment createContentFragment() {
		return createFragment(getIntent());
	}

}
