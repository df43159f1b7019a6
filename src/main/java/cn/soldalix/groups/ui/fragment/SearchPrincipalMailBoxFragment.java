/*
 * The same message search as SearchMessageFragment, except that onActivityCreated only calls the
 * parent and showNotifyDialog is overridden with an empty body.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.groups.utils.FragmentName;

@FragmentName(value = "SearchPrincipalMailBoxFragment")
public class SearchPrincipalMailBoxFragment extends SearchMessageFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // No notify dialog for the principal mailbox search
    @Override
    protected void showNotifyDialog() {
    }

}
