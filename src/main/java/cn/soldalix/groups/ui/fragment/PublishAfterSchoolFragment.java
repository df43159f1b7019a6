/*
 * Adapts the publish list screen for after-school items: it sets the title and back button and
 * adds a centered tip row as the list's header. hasTipHeader reports that the header exists. The
 * context is captured in onViewCreated just before addTipHeader, which inflates the row with it.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("PublishAfterSchoolFragment")
public class PublishAfterSchoolFragment extends PublishListFragment {


    private Context context;


    /**
     * Depends on context and listView both being set, so it is only called at the end of
     * onViewCreated.
     */
    private void addTipHeader() {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View v = mInflater.inflate(R.layout.list_section_item, listView, false);
        TextView title = (TextView) v.findViewById(R.id.section_title);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.publish_after_school_tip);
        listView.addHeaderView(v);
    }




    @Override
    public boolean hasTipHeader() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        UIAction.setFragmentTitleRes(this, R.string.publish_after_school_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        addTipHeader();
    }



}
