/*
 * Template picker for the vc library that reuses SelectTemplateFragment with its own request type
 * "vc_lib_template_list". Above the list it adds a header row labelled by
 * R.string.vc_not_open_evaluation, which finishes the screen with an empty result instead of a
 * chosen template.
 */
package cn.soldalix.architecture.vclib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SelectTemplateFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("SelectTemplateListFragment")
public class SelectTemplateListFragment extends SelectTemplateFragment {
    public static Intent createIntent(Context context, String groupId,
                                      String groupNumber, String userType) {
        Intent intent = NormalActivity.createFragmentIntent(context, SelectTemplateListFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        // The userType argument is stored under the "message_type" key.
        intent.putExtra("message_type", userType);
        NormalActivity.withBackEnabled(intent);
        return intent;
    }

    @Override
    public String getRequestType() {
        return "vc_lib_template_list";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = getRefreshableListView();

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, listView, false);

        TextView keyTextView = (TextView) header.findViewById(R.id.key);
        keyTextView.setText(R.string.vc_not_open_evaluation);
        header.setOnClickListener(this);
        // Passing false for isSelectable keeps the header out of list item selection, and its
        // clicks reach onClick through the listener set above.
        getRefreshableListView().addHeaderView(header, null, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item:
                // A click on a view with id R.id.item finishes with an empty result Intent that
                // carries no extras; other ids go to the parent handler.
                setResultAndFinish(new Intent());
                break;

            default:
                super.onClick(v);
                break;
        }
    }
}
