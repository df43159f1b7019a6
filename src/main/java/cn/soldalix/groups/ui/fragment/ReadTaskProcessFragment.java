/*
 * Shows a SearchMessageFragment message list titled with the contact name passed in the arguments,
 * with a back button wired to this fragment's click handling. onCreate reads "contact_id" and
 * "contact_name", and a null name gives an empty title.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("ReadTaskProcessFragment")
public class ReadTaskProcessFragment extends SearchMessageFragment implements View.OnClickListener {
    private String contactId;
    private String contactName;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        contactId = bundle.getString("contact_id");
        contactName = bundle.getString("contact_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(contactName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
    }
}
