/*
 * Opens the message search screen and fills it with a SearchMessageFragment built from the launch
 * Intent. Search options, when given, travel as JSON under "options". The factories differ only in
 * their flags: FLAG_ACTIVITY_CLEAR_TOP, flags chosen by the caller, or none.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;

/**
 * 搜索消息
 */
public class SearchMessage extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        // With FLAG_ACTIVITY_CLEAR_TOP, if this screen is already in the task, the activities
        // above it are finished instead of a second copy being stacked.
        return new Intent(context, SearchMessage.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static Intent createIntentWithOptions(Context context, SearchMessageFragment.SearchOptions options) {
        return new Intent(context, SearchMessage.class).putExtra("options", options.toJson()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * The flags are ORed into any already set; passing 0 gives the same Intent as
     * createIntentNoFlags.
     */
    public static Intent createIntentWithFlags(Context context, SearchMessageFragment.SearchOptions options, int flags) {
        return new Intent(context, SearchMessage.class).putExtra("options", options.toJson()).addFlags(flags);
    }

    public static Intent createIntentNoFlags(Context context, SearchMessageFragment.SearchOptions options) {
        return new Intent(context, SearchMessage.class).putExtra("options", options.toJson());
    }

    public static SearchMessageFragment getSearchFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(SearchMessageFragment.class, intent);
    }

    @Override
    protected Fragment createContentFragment() {
        return getSearchFragment( getIntent());
    }

    /**
     * The screen is exempt from the login requirement only while UserInfo.isDebugging() returns
     * true.
     */
    @Override
    protected boolean isLoginExempt() {
        return UserInfo.isDebugging();
    }
}
