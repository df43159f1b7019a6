/*
 * A message search list limited to type "121601", with type "121602" excluded and the notify
 * dialog turned off. newIntent launches it with the search options as JSON under "options".
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 巡查
 */
@FragmentName("PatrolMessageListFragment")
public class PatrolMessageListFragment extends SearchMessageFragment {
    public static Intent newIntent(Context context, SearchOptions searchOptions) {
        return NormalActivity.createFragmentIntent(context, PatrolMessageListFragment.class).putExtra("options", searchOptions.toJson());
    }

    @Override
    protected String[] getExcludedTypes() {
        return new String[]{"121602"};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set after super.onCreate, so it overrides whatever the base class set there.
        messageType = "121601";
    }

    @Override
    protected void showNotifyDialog() {
    }
}
