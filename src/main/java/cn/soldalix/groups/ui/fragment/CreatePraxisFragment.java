/*
 * New teaching-practice page that shows no list items, only an empty-list message asking the user
 * to log in, with the message chosen by build version.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * 教学实践：新建页面
 */
@FragmentName("CreatePraxisFragment")
public class CreatePraxisFragment extends PlainListFragment
        implements View.OnClickListener {

    private String categoryId;
    private String categoryName;

    @Override
    protected int getTitleRes() {
        return R.string.praxis_new_title;
    }

    /**
     * Reads category_id and category_name from the arguments, which must be present.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        categoryId = data.getString("category_id");
        categoryName = data.getString("category_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removing the adapter keeps the list empty so the empty-list view shows; DEFAULT builds
        // get one login message and all other versions the web-login one.
        listView.setAdapter(null);
        UIAction.setEmptyListView(listView, getActivity(),
                AppConfig.version == Versions.DEFAULT ? R.string.praxis_please_login_v_qi : R.string.praxis_please_login_web,
                null);
    }
}
