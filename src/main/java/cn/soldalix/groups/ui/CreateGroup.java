/*
 * Group-creation screen. The int "group_type" extra chooses the fragment: class, CRM client,
 * activity group, or a general group fragment for anything else. onCreate adds that fragment under
 * a fixed tag only when none was restored. Back presses are passed on only when
 * UIAction.hasContentFragment reports false.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.architecture.crm.CreateCrmClientFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CreateActivityGroupFragment;
import cn.soldalix.groups.ui.fragment.CreateClassFragment;
import cn.soldalix.groups.ui.fragment.CreateGroupFragment2;
import cn.soldalix.groups.utils.UIAction;

/**
 * 创建群组
 */
public class CreateGroup extends MGBaseFragmentActivity {

    /**
     * newIntent always sets group_type 2, so this path opens CreateCrmClientFragment.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, CreateGroup.class)
                .putExtra("group_type", 2);
    }

    /**
     * Sets "parent_id" as a long and the parent group's name, then returns the same intent for
     * chaining.
     */
    public static Intent putParentInfo(Intent intent, long parentId, String parentGroupName) {
        intent.putExtra("parent_id", parentId);
        intent.putExtra("parent_group_name", parentGroupName);
        return intent;
    }

    public static Intent putParentGroupNumber(Intent intent, String parentGroupNumber) {
        return intent.putExtra("parent_group_number", parentGroupNumber);
    }

    /**
     * The extra must be stored as an int. A missing extra reads as 0 and falls through to
     * CreateGroupFragment2.
     */
    public static BaseResponseFragment getFragment(Intent intent) {
        BaseResponseFragment f;
        int type = intent.getIntExtra("group_type", 0);
        switch (type) {
            case 1:
                f = createFragment(CreateClassFragment.class, intent);
                break;
            case 2:
                f = createFragment(CreateCrmClientFragment.class, intent);
                break;
            case 3:
                f = createFragment(CreateActivityGroupFragment.class, intent);
                break;
            default:
                f = createFragment(CreateGroupFragment2.class, intent);
                break;
        }
        return f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment tagged "saved_state" is already restored, so a new one is
        // added only on the first creation.
        Fragment fragment = fm.findFragmentByTag("saved_state");
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content_frame, getFragment(getIntent()), "saved_state").commit();
        }
    }

    /**
     * When hasContentFragment returns true, the default back handling is skipped and the activity
     * stays open.
     */
    @Override
    public void onBackPressed() {
        if (!UIAction.hasContentFragment(this)) {
            super.onBackPressed();
        }
    }

}
