/*
 * Reuses the client list as a picker. Tapping a client returns its id, number and name, and the
 * right title button, relabelled as "don't select", finishes with no result data.
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * 选择客户列表页面
 */
@FragmentName("SelectCRMClientListFragment")
public class SelectCrmClientListFragment extends ClientListFragment {
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_btn) {
            // Finishing with no intent lets the caller tell "no client" apart from a chosen one.
            setResultAndFinish(null);
        }  else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ClientListFragment.ClientCursorLoader.ClientEntry entry = (ClientCursorLoader.ClientEntry)parent.getItemAtPosition(position);
        // Rows without a client entry are ignored and the picker stays open.
        if (entry != null) {
            Intent intent = new Intent();
            intent.putExtra("group_id", entry.getId());
            intent.putExtra("group_number", entry.getNumber());
            intent.putExtra("group_name", entry.getName());
            setResultAndFinish(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.select_client_title);
        // The inherited image button is hidden and replaced by a text button whose clicks go to
        // this onClick.
        view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        UIAction.setRightButton(view, R.string.dont_select, this);
    }
}
