/*
 * Menu screen that ends an add step. onClick handles its two entries and passes every other id,
 * such as the title bar's back button, on to TitleBarFragment. "Add another" finishes with
 * RESULT_OK and an empty Intent. "Done" finishes without setting a result, so the caller gets
 * RESULT_CANCELED unless something else set one.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The menu shown once a parent was added: "add another parent" returns RESULT_OK (the add screen
 * then clears its fields for the next one); "done" closes the menu without a result.
 */
@FragmentName(value = "ActionMenu")
public class ActionMenu extends TitleBarFragment {

    public static Intent createIntent(Context context) {
        return NormalActivity.createFragmentIntent(context, ActionMenu.class);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.add_parent_menu;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.add_parent);
        view.findViewById(R.id.add_another_parent).setOnClickListener(this);
        view.findViewById(R.id.add_parent_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_another_parent) {
            // The result is set before finish so that the caller receives it.
            getActivity().setResult(Activity.RESULT_OK, new Intent());
            getActivity().finish();
        } else if (id == R.id.add_parent_done) {
            // No result is set here, so the Activity's default cancelled result goes back.
            getActivity().finish();
        } else {
            super.onClick(v);
        }
    }
}
