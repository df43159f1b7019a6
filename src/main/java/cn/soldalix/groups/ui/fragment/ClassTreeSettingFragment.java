/*
 * A settings page built on BaseSettingFragment with rows for about, review, recycle box and
 * settings. It hides the group management block and, after user info arrives, the info view. Its
 * two autowired flags choose between a footer layout and a header layout, and whether the back
 * button is shown. Clicking the settings row opens a new copy of this screen with both flags set
 * to true. User info is refreshed on every resume.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.BaseSettingFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

@FragmentName("ClassTreeSettingFragment")
public class ClassTreeSettingFragment extends BaseSettingFragment {

    @SimpleAutowire("display_back")
    boolean mIsShowBack;

    /**
     * Created on first use and reused afterwards, so the button listeners are set only once.
     */
    private CustomDialog reviewDialog;
    private View headerView;
    private View footerView;

    /**
     * 创建意图。<br>
     *
     * @param context 上下文
     * @param isShowBack 显示后退标志
     * @return 意图
     */
    public static Intent newIntent(Context context,boolean isShowBack,boolean isShowFooter) {
        final Intent intent = BaseFragment2.createActivityIntent(context, ClassTreeSettingFragment.class);
        IntentExtras.put(intent, ClassTreeSettingFragment.class, isShowBack,isShowFooter);
        return intent;
    }

    @SimpleAutowire("display_type")
    boolean mIsShowFooter;

    /**
     * If the dialog is already showing, the call returns without showing it again.
     */
    private void showReviewDialog() {
        if (reviewDialog == null) {
            reviewDialog = UIAction.createDialog(getActivity());
            reviewDialog.setMessage(getString(R.string.review_class_tree, getString(R.string.app_name)));
            reviewDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.application_evaluation_good), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the app's store page by package name. If no installed app can handle
                    // the URI, startActivity throws ActivityNotFoundException, which is caught
                    // here and shown as a toast.
                    try {
                        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        showShortToastRes(R.string.un_install_application);
                        e.printStackTrace();
                    }
                }
            });
            reviewDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.application_evaluation_tweet), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Looks up the locally stored chat group "0". If there is none, a default name
                    // and avatar are used; otherwise each empty stored field falls back to the
                    // same default on its own.
                    ChatContentStore.ChatGroupInfo groupInfo = ChatContentStore.ChatGroupInfo.query(getActivity(), getUserId(), "0");
                    Intent chatGroupIntent;
                    if (groupInfo == null) {
                        String id = "0";
                        chatGroupIntent = Chat.newDetailIntent(getActivity(), id, "1", getString(R.string.contact_stuff), "f0dbvdof0rnrbhjffb23qif6", null, null, true);
                    } else {
                        String id = groupInfo.getChatId();
                        String number = StringUtils.isEmpty(groupInfo.getName()) ? getString(R.string.contact_stuff) : groupInfo.getName();
                        String avatar = StringUtils.isEmpty(groupInfo.getAvatar()) ? "f0dbvdof0rnrbhjffb23qif6" : groupInfo.getAvatar();
                        chatGroupIntent = Chat.newDetailIntent(getActivity(), id, "1", number, avatar, null, null, true);
                    }
                    // The chat flag is set after the intent is built, whichever branch built it.
                    Chat.setChatFlag(chatGroupIntent, true);
                    startActivity(chatGroupIntent);
                }
            });

        }
        if (reviewDialog.isShowing()) {
            return;
        }
        reviewDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_class_tree: {
                String about;
                // The partner edition flag is checked first. Otherwise the class tree edition is
                // checked, then the second partner edition, and the last URL is used when no flag
                // is set.
                if(CommConfig.isPartnerEdition()){
                    about ="www.partner-one.example";
                }else {
                    if (CommConfig.isClassTreeEdition()) {
                        about = "http://product-home.example/";
                    } else if (CommConfig.isSecondPartnerEdition()) {
                        about = "http://partner-two.example/papers/introduce";
                    } else {
                        about = "http://m.app-home.example";
                    }
                }
                startActivity(ViewWebPage.createIntent(getActivity(), getString(R.string.about_class_tree, getString(R.string.app_name)), about));
                break;
            }
            case R.id.review_class_tree: {
                showReviewDialog();
                break;
            }

            case R.id.setting_item: { // 设置
                // Both flags set to true give the copy the footer layout.
                startActivity(newIntent(getActivity(),true,true));
                break;
            }

            case R.id.recycle_box_item: {
                startActivity(RecycleBoxFragment.newIntent(getActivity()));
                break;
            }
            default: {
                super.onClick(v);
                break;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume picks up changes made on screens opened from here.
        refreshUserInfo();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.group_manger_layout).setVisibility(View.GONE);
        UIAction.setBackgroundKeepPadding(view.findViewById(R.id.time_locker_item), R.drawable.bg_pref_item_none_divider);
        UIAction.setBackgroundKeepPadding(view.findViewById(R.id.qq_account_layout), R.drawable.bg_pref_item_none_divider);

        UIAction.initStringItem(view, R.id.about_class_tree, getString(R.string.about_class_tree, getString(R.string.app_name)), this);
        UIAction.initStringItem(view, R.id.review_class_tree, getString(R.string.review_class_tree, getString(R.string.app_name)), this);

        UIAction.initValueItem(view, R.id.recycle_box_item, R.string.recycle_box, this);

        UIAction.initValueItem(view, R.id.setting_item, R.string.setting, this);
        headerView = view.findViewById(R.id.header);
        footerView = view.findViewById(R.id.footer);
        view.findViewById(R.id.setting_item).setOnClickListener(this);
        // In footer mode the header is hidden and the back button stays untouched. Otherwise the
        // header is shown and the back button is hidden when mIsShowBack is false.
        if (mIsShowFooter) {
            footerView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);


        } else {
            if (!mIsShowBack) {
                View back = view.findViewById(R.id.title_left_img_btn);
                back.setVisibility(View.GONE);
            }
            headerView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onUserBaseInfo(UserBaseInfoResp.UserBaseData baseInfo) {
        super.onUserBaseInfo(baseInfo);

        // This runs after the base class handles the data, so the info view ends up hidden each
        // time base info arrives.
        infoView.setVisibility(View.GONE); // 设置隐藏
    }

    @Override
    protected int getPageLayoutResId() {
        return R.layout.class_tree_settings;
    }

}
