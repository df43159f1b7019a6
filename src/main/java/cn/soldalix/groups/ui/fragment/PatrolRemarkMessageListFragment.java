/*
 * A message search list for type "121602", the type PatrolItemResultFragment stamps on its
 * messages, with "121601" excluded and the notify dialog turned off. newIntent passes the search
 * options as JSON under "options".
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 巡查备注
 */
@FragmentName("PatrolRemarkMessageListFragment")
public class PatrolRemarkMessageListFragment extends SearchMessageFragment {

    public static Intent newIntent(Context context, SearchOptions searchOptions) {
        return NormalActivity.createFragmentIntent(context, PatrolRemarkMessageListFragment.class).
                putExtra("options", searchOptions.toJson());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // When the fragment detaches, deletes every row of type 121602 from this list's content
        // URI.
        getActivity().getContentResolver().delete(getContentUri(), "type=121602", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageType = "121602";
    }

    @Override
    protected String[] getExcludedTypes() {
        return new String[]{"121601"};
    }

    @Override
    protected void showNotifyDialog() {
    }
}
