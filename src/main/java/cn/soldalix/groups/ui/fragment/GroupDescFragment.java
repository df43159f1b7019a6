/*
 * Shows one piece of text, passed through the intent under the text key, in a TextView on a screen
 * titled with the group description string.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

@FragmentName("GroupDescFragment")
public class GroupDescFragment extends BaseFragment2 {

    /**
     * Filled from the extra written by newIntent; it may be null.
     */
    @SimpleAutowire("text")
    String mContent;

    private TextView contentView;

    public static Intent newIntent(Context context, String content) {
        Intent localIntent = BaseFragment2.buildIntent(context, GroupDescFragment.class);
        IntentExtras.put(localIntent, GroupDescFragment.class, content);
        return localIntent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated runs before onActivityCreated, so contentView is already bound here; null
        // text is shown as an empty string.
        contentView.setText(StringUtils.nullToEmpty(mContent));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.group_info_group_desc);

        // The layout's key view holds the text and is kept so that onActivityCreated can fill it.
        contentView = (TextView) view.findViewById(R.id.key);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.group_desc;
    }

}
