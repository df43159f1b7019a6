/*
 * Shows the detail page of a school group inside SchoolInfoLayout, with a visible title bar and a
 * back button. onCreate reads the group id and name from the arguments, and onViewCreated finds
 * the views. onActivityCreated looks the group up in the local content provider for the subtitle
 * and binds the layout. Successful results from activities started on the page go to the layout,
 * and the layout is released when the view is torn down.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.SchoolInfoLayout;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("SchoolInfoFragment")
public class SchoolInfoFragment extends TitleBarFragment {

    private String groupName;

    private SchoolInfoLayout infoLayout;

    private TextView subTitleView;

    private String groupId;

    /**
     * Row for this group read from the local Group2 content URI; it may be null, and in that case
     * the subtitle is left untouched.
     */
    private ContentQueries.GroupInfo2 schoolInfo;

    @Override
    protected int getLayoutRes() {return R.layout.school_detail;}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View titleBar = view.findViewById(R.id.title_bar);
        // The title bar is made visible here, because the back button and title set below live on
        // it.
        titleBar.setVisibility(View.VISIBLE);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.main_right_menu_act_info);
        infoLayout = (SchoolInfoLayout) view.findViewById(R.id.window);
        subTitleView = (TextView) view.findViewById(R.id.sub_title_text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId2();
        schoolInfo = ContentQueries.GroupInfo2.exists(getActivity(), ProviderUris.Group2.uri, groupId, userId);
        // Binds from the arguments alone, so the layout is filled even when the local lookup found
        // nothing.
        infoLayout.bind(this, groupId, groupName, groupId, false);

        // The subtitle uses the stored group name, not the groupName argument.
        if (schoolInfo != null) {
            subTitleView.setText(StringUtils.nullToEmpty(schoolInfo.getName()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onActivityCreated; a recreated view gets a fresh bind on its next
        // pass.
        infoLayout.release();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        groupId = b.getString("group_id");
        groupName = b.getString("group_name");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach the layout; any other result goes to the base class and
        // goes no further.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        infoLayout.onActivityResult(requestCode, resultCode, data);
    }
}
