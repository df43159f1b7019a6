/*
 * Builds the personal "about me" and settings page on top of the class-tree settings fragment,
 * adding an identity switch for users who are both teacher and parent. onViewCreated lays out the
 * page in either a settings variant or a profile variant, depending on two injected flags, and
 * keeps references to the identity row. onActivityCreated then fills that row from the stored user
 * types and the active type. Tapping the row opens a one-item menu offering the other identity;
 * picking it saves the new active type and sends a "switch_identity" broadcast.
 */
package cn.soldalix.oem.ly_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TimeLockStore;
import cn.soldalix.groups.ui.fragment.ClassTreeSettingFragment;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

import java.util.Collection;
import java.util.List;

@FragmentName("LYAboutMeFragmentV2")
public class LYAboutMeFragmentV2 extends ClassTreeSettingFragment {

    private TextView identityText;
    private View identityItem;

    private ActionMenu identityDialog;

    /**
     * Read in onViewCreated: in the profile variant the title back button is hidden unless this is
     * true.
     */
    @SimpleAutowire("display_back")
    boolean mIsShowBack;
    /**
     * Chooses the layout variant: true gives the settings title, footer and back button; false
     * gives the profile header and background.
     */
    @SimpleAutowire("display_type")
    boolean mIsShowFooter;

    public LYAboutMeFragmentV2() {
    }

    /**
     * Relies on identityText and identityItem set in onViewCreated, which runs before
     * onActivityCreated calls this. Example: stored types teacher and parent with active type
     * teacher show the teacher label, a visible arrow and a clickable row; types of only a student
     * show the student label with no arrow and no click handler.
     */
    private void showReviewDialog() {
        String userType = TimeLockStore.getString("user_types");
        if (StringUtils.isEmpty(userType)) {
            // No stored types at all hides the identity row.
            identityItem.setVisibility(View.GONE);
        } else {
            List<String> userTypes = Utility.parseJsonList(userType, String.class);
            // A string that parses to an empty list leaves the row untouched.
            if (Utility.isEmpty((Collection<?>) userTypes)) {
                //异常
                return;
            }

            boolean isTeacher = false, isParent = false, isStudent = false;
            if (Utility.isNotEmpty((Collection<?>) userTypes)) {
                for (String string : userTypes) {
                    if (CommConfig.isTeacher(string)) {
                        isTeacher = true;
                    }

                    if (CommConfig.isParent(string)) {
                        isParent = true;
                    }

                    if (CommConfig.isStudent(string)) {
                        isStudent = true;
                    }
                }
            }

            String using = TimeLockStore.getString("using_user_type");
            // Without an active user type the row keeps its initial state.
            if (StringUtils.isNotEmpty(using)) {
                ViewUtil.setVisibleState((View) identityText.getTag(R.id.item), true);
                // Student wins only when no teacher or parent type is present; otherwise the label
                // follows the active type, and any non-teacher type shows as parent.
                identityText.setText(isStudent && !isTeacher && !isParent ? R.string.student : (CommConfig.isTeacher(using) ? R.string.group_members_teacher : R.string.group_members_parent));
                View arrow = (View) identityText.getTag(R.id.arrow);
                arrow.setVisibility(isTeacher && isParent ? View.VISIBLE : View.GONE);
                identityItem.setOnClickListener(isTeacher && isParent ? this : null);
            }
        }

    }

    public static LYAboutMeFragmentV2 newInstance() {
        Bundle args = new Bundle();
        LYAboutMeFragmentV2 fragment = new LYAboutMeFragmentV2();
        // The arguments bundle is empty, so no display flags are supplied to this instance.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showReviewDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_item) {
            // Opens this same page in a new activity, passing true for both flags to newIntent.
            this.startActivity(newIntent(getActivity(), true, true));
        } else if (id == R.id.switch_identity) {
            String currentUserType = TimeLockStore.getString("using_user_type");
            // The menu and its listener are built once and reused on later taps.
            if (identityDialog == null) {
                identityDialog = ActionMenu.create(getActivity());
                identityDialog.setOnItemClickListener(new ActionMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(ActionMenu menu, ActionMenu.Item item) {
                        identityText.setText(item.getText());
                        // Toggles the stored active type: "3" is written when the current one
                        // counts as teacher, else "2".
                        TimeLockStore.putString("using_user_type", CommConfig.isTeacher(TimeLockStore.getString("using_user_type")) ? "3":"2");
                        MGReceiver.sendIntBroadcast("switch_identity",0);
                    }
                });
            }

            // Cleared before each show so the single offered item always reflects the current
            // active type.
            identityDialog.clear();
            identityDialog.addItem(0, CommConfig.isTeacher(currentUserType) ? R.string.group_members_parent : R.string.group_members_teacher);
            identityDialog.show();
        }else {
            // Other ids go to the parent's click handling.
            super.onClick(v);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.class_tree_settings;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.group_manger_layout).setVisibility(View.GONE);
        UIAction.setBackgroundKeepPadding(view.findViewById(R.id.time_locker_item), R.drawable.bg_pref_item_none_divider);
        UIAction.setBackgroundKeepPadding(view.findViewById(R.id.qq_account_layout), R.drawable.bg_pref_item_none_divider);
        UIAction.initStringItem(view, R.id.about_class_tree, this.getString(R.string.about_class_tree, this.getString(R.string.app_name)), this);
        UIAction.initStringItem(view, R.id.review_class_tree, this.getString(R.string.review_class_tree, this.getString(R.string.app_name)), this);
        identityText = UIAction.initOptionalItem(view, R.id.switch_identity, R.string.switch_identity, this, false);
        // The row view is kept as a tag on the text view by initOptionalItem and is needed for
        // visibility and click changes later.
        identityItem = (View) identityText.getTag(R.id.item);
        View header = view.findViewById(R.id.header);
        View footer = view.findViewById(R.id.footer);
        view.findViewById(R.id.setting_item).setOnClickListener(this);
        // In the settings variant the title bar stays and the header is hidden; in the profile
        // variant the title bar is hidden and the header with its background image is shown.
        if (mIsShowFooter) {
            this.setTitle2(getString(R.string.setting));
            footer.setVisibility(View.VISIBLE);
            header.setVisibility(View.GONE);
            ImageButton back = (ImageButton) view.findViewById(R.id.title_left_img_btn);
            ViewUtil.show(back);
            back.setImageResource(R.drawable.ic_back);
        } else {
            this.setTitle2(getString(R.string.main_right_menu_filter_my));
            if (!mIsShowBack) {
                view.findViewById(R.id.title_left_img_btn).setVisibility(View.GONE);
            }
            view.findViewById(R.id.img_bg).setVisibility(View.VISIBLE);
            view.findViewById(R.id.title_bar).setVisibility(View.GONE);
            header.setVisibility(View.VISIBLE);
            footer.setVisibility(View.GONE);
        }
    }

    /**
     * Both flags are passed unchanged to IntentFactory, which builds the intent for this fragment.
     */
    public static Intent newIntent(Context context, boolean isHideBackButton, boolean isShowFooter) {
        return IntentFactory.create(context, LYAboutMeFragmentV2.class, isHideBackButton, isShowFooter);
    }
}
