/*
 * Static helpers that wire Android screens to a set of shared layout ids: confirm dialogs,
 * title-bar buttons and titles, empty-list views, key/value form rows, web-page launches, keyboard
 * and status-bar handling, and broadcast receivers that pass intents to a Handler. Form rows are
 * built by small pieces (setKeyTextRes, setValueHintRes, initOptionalItem) that most row helpers
 * call in turn, so a row layout must contain a child with id key and one with id value. Some
 * lookups skip a missing child quietly, while others cast and dereference directly and throw when
 * the id is absent. No state is kept between calls, so the methods can be called in any order.
 */
package cn.soldalix.groups.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.MessageResult;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.Settings;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.TextPresenter;
import cn.soldalix.groups.ui.view.ClearableEditView;
import cn.soldalix.groups.ui.view.AppAlertDialog;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.MGRelativeLayout;
import cn.soldalix.groups.ui.view.RvSectionIndexerView;
import cn.soldalix.groups.ui.view.SectionIndexerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * 界面相关的工具静态函数类
 */
public class UIAction {

    /**
     * Every create*Dialog helper below except createDialog and createAlertDialog builds on this,
     * so changing the concrete type here changes all of them, and configureNonCancelable acts on
     * these dialogs.
     */
    public static CustomDialog createMgDialog(Context context) {
        return new MgAlertDialog(context);
    }

    /**
     * 创建退出确认弹窗
     * @param listener 点击"是"回调
     */
    public static CustomDialog createConfirmDialog(Context context, DialogInterface.OnClickListener listener) {
        final CustomDialog dlg = createMgDialog(context);
        dlg.setMessage(context.getString(R.string.cancel_edit_alert_content));
        // -2 and -1 match DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE, so "no" goes in the
        // negative slot with no listener and "yes" runs the caller's listener.
        dlg.setButton(-2, context.getString(R.string.no), null);
        dlg.setButton(-1, context.getString(R.string.yes), listener);
        return dlg;
    }

    public static CustomDialog createSettingsDialog(final Context context, final Fragment fragment) {
        final CustomDialog dlg = createMgDialog(context);
        // The message text is set and then setMessageRes gets -1. The order is kept as written
        // because it is CustomDialog that decides how the two calls interact.
        dlg.setMessage(context.getString(R.string.publish_unsupported_temporary));
        dlg.setMessageRes(-1);
        dlg.setButton(-2, context.getString(R.string.cancel), null);
        dlg.setButton(-1, context.getString(R.string.settings_act_check_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens Settings with the check-update extra set. When a fragment is given the
                // activity is started through it, and otherwise through context, which gets no
                // new-task flag here and so should be an Activity.
                Intent intent = Settings.createIntent(context);
                Settings.putCheckUpdate(intent, true);
                if (fragment != null) {
                    fragment.startActivity(intent);
                } else {
                    context.startActivity(intent);
                }
            }
        });
        return dlg;
    }

    /**
     * 构建退出二次确认
     */
    public static CustomDialog createExitDialog(Context context, final BaseResponseFragment fragment) {
        final CustomDialog dlg = createMgDialog(context);
        dlg.setMessage(context.getString(R.string.cancel_edit_alert_content));
        dlg.setButton(-2, context.getString(R.string.no), null);
        // The positive button closes the given fragment through ExitClickListener. The negative
        // button has no listener, and its handling is left to the dialog.
        dlg.setButton(-1, context.getString(R.string.yes), new ExitClickListener(fragment));
        return dlg;
    }

    public static CustomDialog createRecordPermissionDialog(Context context, DialogInterface.OnClickListener listener) {
        final CustomDialog dlg = createMgDialog(context);
        dlg.setTitle(R.string.recoder_error_permission_title);
        dlg.setMessage(context.getString(R.string.recoder_error_permission_content));
        dlg.setButton(-1, context.getString(R.string.recoder_error_permission_ok), listener);
        return dlg;
    }

    /**
     * Holds a strong reference to the fragment for as long as the dialog keeps the listener, and
     * calls closeSelf on whichever button it is attached to. The which argument is ignored.
     */
    private static class ExitClickListener implements DialogInterface.OnClickListener {
        private BaseResponseFragment fragment;

        public ExitClickListener(BaseResponseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.fragment.closeSelf();
        }
    }

    /**
     * Turns a checkable into the "1"/"0" flag string. A null checkable counts as unchecked and
     * returns "0".
     */
    public static String getCheckedFlag(Checkable checkable) {
        if (checkable != null) {
            return checkable.isChecked() ? "1" : "0";
        }
        return "0";
    }

    /**
     * Only the exact string "1" checks the view. Any other value, including null or "true",
     * unchecks it, and a null checkable is skipped.
     */
    public static void setCheckedFromFlag(Checkable checkable, String flag) {
        if (checkable != null) {
            checkable.setChecked("1".equals(flag));
        }
    }


    /**
     * Throws on a null view, so callers that may lack the view use getTrimmedTextOrNull, which
     * returns null in that case instead of an empty string.
     */
    public static String getTrimmedText(TextView tv) {
        return tv.getText().toString().trim();
    }

    public static String getTrimmedTextOrNull(TextView v) {
        return v != null ? getTrimmedText(v) : null;
    }

    /**
     * Only acts when immersive is true and immersive mode is enabled in AppConfig, and then only
     * on MIUI, where it sets the status-bar text mode to 1. Passing false does not undo anything.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setImmersiveMode(Activity activity, boolean immersive) {
        if (AppConfig.IMMERSIVE_ENABLED) {
            if (immersive) {
                if (MiuiUtil.isMiui()) {
                    MiuiUtil.setStatusBarTextColor(activity, 1);
                }
            }
        }
    }

    public static void focusAndShowKeyboard(EditText et) {
        // Moves the cursor to the end of the current text before the soft keyboard is requested,
        // so typing continues after any prefilled value.
        et.setSelection(et.getText().length());
        KeyboardUtils.showSoftInput(et.getContext(), et);
    }

    /**
     * From API 9 on it follows the sensor between the two landscape sides.
     */
    public static void setLandscapeOrientation(Activity activity) {
        // SDK 9 is the first level that has SCREEN_ORIENTATION_SENSOR_LANDSCAPE, so older devices
        // get the fixed landscape constant.
        if (Build.VERSION.SDK_INT >= 9) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static boolean isLandscape(Activity activity) {
        // Reads the orientation the activity requested, not the current configuration. A screen
        // rotated by the sensor while the request is unspecified therefore reports false.
        int ori = activity.getRequestedOrientation();
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == ori || ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == ori;
    }

    public static void loadGroupCover(Context context, ImageView iv, String id, String type) {
        // A null image view is skipped. The placeholder shown while id loads comes from
        // getDefaultCover, so it depends on the group type string.
        if (iv != null) {
            ImageLoader.loadImageWithPlaceholder(context, iv, id, getDefaultCover(type));
        }
    }

    public static int getDefaultCover(String type) {
        // Falls back to the generic round group cover. For example, type "13" picks the subscriber
        // cover, "23" the course cover, and null or an unlisted code such as "7" keeps the
        // default.
        int defaultCover = R.drawable.round_group_cover;
        //公众号，订阅号
        if ("8".equals(type) || "9".equals(type)
                || "12".equals(type) || "13".equals(type) || "14".equals(type) || "20".equals(type)) {
            defaultCover = R.drawable.round_subscriber_cover;//订阅默认图片
        }
        //学校
        else if ("5".equals(type)) {
            defaultCover = R.drawable.round_school_default_cover;
        }

        // 班级
        else if ("2".equals(type)) {
            defaultCover = R.drawable.round_class_default_cover;
        }
        // 课程群
        else if ("23".equals(type)) {
            defaultCover = R.drawable.round_course_group_cover;// 自定义课程图片
        }
        return defaultCover;
    }

    public static View attachEmptyView(AdapterView<?> av, View target) {
        // target must contain a view with id empty_view. If it does not, null is passed to
        // setEmptyView and returned, and the adapter view then shows no empty state.
        View emptyView = target.findViewById(R.id.empty_view);
        av.setEmptyView(emptyView);
        return emptyView;
    }

    /**
     * 添加带下拉&上拉的listview空视图
     */
    public static View attachRefreshEmptyView(PullToRefreshAdapterViewBase av, View target) {
        View emptyView = target.findViewById(R.id.empty_view);
        // Same lookup as attachEmptyView, but the pull-to-refresh wrapper gets the empty view, not
        // its inner AdapterView.
        av.setEmptyView(emptyView);
        return emptyView;
    }

    public static void setEmptyText(View v, String text) {
        // The setEmptyText, setEmptyIcon, setEmptyTipRes and setEmptyTextRes helpers skip quietly
        // when the child id is missing, but v itself must not be null.
        TextView emptyText = (TextView) v.findViewById(R.id.empty_text);
        if (emptyText != null) {
            emptyText.setText(text);
        }

    }

    public static void setEmptyIcon(View v, int resId) {
        ImageView icon = (ImageView) v.findViewById(R.id.empty_icon);
        if (icon != null) {
            icon.setImageResource(resId);
        }
    }

    public static void setEmptyTipRes(View v, int resId) {
        TextView tip = (TextView) v.findViewById(R.id.empty_tip);
        if (tip != null) {
            tip.setText(resId);
        }
    }

    public static void setEmptyTextRes(View v, int resId) {
        TextView emptyText = (TextView) v.findViewById(R.id.empty_text);
        if (emptyText != null) {
            emptyText.setText(resId);
        }
    }

    public static ImageButton setLeftImageButton(View v, int resId, View.OnClickListener listener) {
        // The left and right title-bar setters share one pattern: find the fixed title-bar id, set
        // its image or text, make it visible and attach the listener. They return null when the
        // layout has no such button.
        ImageButton leftBtn = (ImageButton) v.findViewById(R.id.title_left_img_btn);
        if (leftBtn != null) {
            leftBtn.setImageResource(resId);
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setOnClickListener(listener);
        }
        return leftBtn;
    }

    public static Button setLeftButton(View v, int resId, View.OnClickListener listener) {
        Button rightBtn = (Button) v.findViewById(R.id.title_left_btn);
        if (rightBtn != null) {
            rightBtn.setText(resId);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(listener);
        }
        return rightBtn;
    }

    public static ImageButton setRightImageButton(View v, int resId, View.OnClickListener listener) {
        ImageButton rightBtn = (ImageButton) v.findViewById(R.id.title_right_img_btn);
        if (rightBtn != null) {
            rightBtn.setImageResource(resId);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(listener);
        }
        return rightBtn;
    }

    public static int mapCodeToFlag(int code) {
        // Maps an alignment code to a horizontal gravity, always OR'd with CENTER_VERTICAL. For
        // example, 2 gives RIGHT | CENTER_VERTICAL, while 0 or any unknown code such as 7 falls
        // back to LEFT | CENTER_VERTICAL.
        int flag = Gravity.LEFT;
        switch (code) {
            case 1:
                flag = Gravity.CENTER_HORIZONTAL;
                break;
            case 2:
                flag = Gravity.RIGHT;
                break;
            case 3:
                flag = Gravity.FILL_HORIZONTAL;
                break;
        }
        return flag | Gravity.CENTER_VERTICAL;
    }

    public static Button setRightButton(View v, int resId, View.OnClickListener listener) {
        Button rightBtn = (Button) v.findViewById(R.id.title_right_btn);
        if (rightBtn != null) {
            rightBtn.setText(resId);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(listener);
        }
        return rightBtn;
    }

    public static TextView setFragmentTitleRes(Fragment f, int resId) {
        TextView title = null;
        // getView is null before the fragment creates its view and after the view is destroyed.
        // Then nothing is set and null is returned, as it is when title_text is absent.
        View content = f.getView();
        if (content != null) {
            title = (TextView) content.findViewById(R.id.title_text);
            if (title != null) {
                title.setText(resId);
            }
        }
        return title;
    }

    public static TextView setFragmentTitle(Fragment f, CharSequence text) {
        TextView title = null;
        View content = f.getView();
        if (content != null) {
            title = (TextView) content.findViewById(R.id.title_text);
            if (title != null) {
                title.setText(text);
            }
        }
        return title;
    }


    public static void setSubTitleText(Fragment f, CharSequence text) {
        // Sub-title setters follow the same null-view rule as the title setters but return
        // nothing.
        View content = f.getView();
        if (content != null) {
            TextView title = (TextView) content.findViewById(R.id.sub_title_text);
            if (title != null) {
                title.setText(text);
            }
        }
    }

    public static void setSubTitleRes(Fragment f, int resId) {
        View content = f.getView();
        if (content != null) {
            TextView title = (TextView) content.findViewById(R.id.sub_title_text);
            if (title != null) {
                title.setText(resId);
            }
        }
    }

    public static TextView setItemSectionTitle(View v, @IdRes int itemId, String text) {
        // Chained lookups: both the row itemId and its section_title child must exist, or this
        // throws a NullPointerException.
        TextView title = (TextView) v.findViewById(itemId).findViewById(R.id.section_title);
        title.setText(text);
        return title;
    }

    public static TextView setItemSectionTitleRes(View v, @IdRes int itemId, @StringRes int textRes) {
        TextView title = (TextView) v.findViewById(itemId).findViewById(R.id.section_title);
        title.setText(textRes);
        return title;
    }

    public static TextView setSectionTitleRes(View v, @StringRes int textRes) {
        TextView title = (TextView) v.findViewById(R.id.section_title);
        title.setText(textRes);
        return title;
    }

    public static View setItemKeyRes(View parent, @IdRes int itemId, @StringRes int keyRes) {
        // Returns the row view, not the key TextView, so initValueItemNoListener can go on to look
        // up the value child in the same row.
        View v = parent.findViewById(itemId);
        ((TextView)v.findViewById(R.id.key)).setText(keyRes);
        return v;
    }

    public static TextView initValueItemNoListener(View v, @IdRes int itemId, @StringRes int keyRes) {
        v = setItemKeyRes(v, itemId, keyRes);
        TextView tv = (TextView) v.findViewById(R.id.value);
        // Value text is right-aligned in these rows. The optional-item helpers below leave the
        // layout's own gravity unchanged.
        tv.setGravity(Gravity.RIGHT);
        return tv;
    }

    public static TextView initValueItem(View v, @IdRes int itemId, @StringRes int keyRes, View.OnClickListener listener) {
        View item = v.findViewById(itemId);
        item.setOnClickListener(listener);
        setKeyTextRes(item, keyRes);
        TextView tv = (TextView) item.findViewById(R.id.value);
        tv.setGravity(Gravity.RIGHT);
        return tv;
    }

    public static TextView initValueItemWithHint(View v, @IdRes int itemId, @StringRes int keyRes, View.OnClickListener clickListener, @StringRes int hintRes) {
        View item = v.findViewById(itemId);
        item.setOnClickListener(clickListener);
        TextView keyTv = setKeyTextRes(item, keyRes);
        TextView valueTv = setValueHintRes(item, hintRes);
        // After this the value TextView carries its row under tag R.id.item and its key view under
        // R.id.key, so a handler holding only the value view can reach them through getTaggedView.
        bindKeyValueTag(item, keyTv, valueTv);
        return (TextView) item.findViewById(R.id.value);
    }

    public static void bindKeyValueTag(View v, TextView keyTv, TextView valueTv) {
        // setTag with an id key stores the value separately per key, so these two tags do not
        // overwrite each other or the view's plain tag.
        valueTv.setTag(R.id.item, v);
        valueTv.setTag(R.id.key, keyTv);
    }

    public static void setValueText(View item, String text) {
        TextView valueTv = (TextView) item.findViewById(R.id.value);
        // The value goes through StringUtils.toText before display, so this method decides nothing
        // about null or empty text itself.
        valueTv.setText(StringUtils.toText(text));
    }

    public static TextView initOptionalItem(View v, @IdRes int itemId, @StringRes int keyRes, View.OnClickListener clickListener, Boolean isOptional) {
        // isOptional is unboxed, so it must not be null. true shows the "optional" hint and false
        // the "required" hint. The row's click listener is attached after the key and hint are
        // set.
        View item = v.findViewById(itemId);
        setKeyTextRes(item, keyRes);
        setValueHintRes(item, isOptional ? R.string.hint_optional : R.string.hint_should);
        item.setOnClickListener(clickListener);
        TextView tv = (TextView) item.findViewById(R.id.value);
        return tv;
    }

    /** A key/value row like initOptionalItem that also shows its arrow, where the row has one. */
    public static TextView initItemViewWithArrow(View v, @IdRes int itemId, @StringRes int keyRes,
                                                 View.OnClickListener clickListener, Boolean isOptional) {
        TextView tv = initOptionalItem(v, itemId, keyRes, clickListener, isOptional);
        // Looks up the row again under v to find its arrow. Rows without an arrow child still get
        // their key, hint and listener, with nothing else changed.
        View arrow = v.findViewById(itemId).findViewById(R.id.arrow);
        if (arrow != null) {
            arrow.setVisibility(View.VISIBLE);
        }
        return tv;
    }

    public static TextView initOptionalItemNoListener(View v, @IdRes int itemId, @StringRes int keyRes, Boolean isOptional) {
        // Like initOptionalItem but leaves the row's click listener untouched. This is the base
        // for initItemView(v, itemId, keyRes), initEditItem and both setupEditItem overloads.
        View item = v.findViewById(itemId);
        setKeyTextRes(item, keyRes);
        setValueHintRes(item, isOptional ? R.string.hint_optional : R.string.hint_should);
        return (TextView) item.findViewById(R.id.value);
    }

    public static TextView initStringItem(View v, @IdRes int itemId, String key, View.OnClickListener listener) {
        // Uses a literal key string in place of a resource and right-aligns the value, as
        // initValueItem does.
        View item = v.findViewById(itemId);
        item.setOnClickListener(listener);
        setKeyText(item, key);
        TextView tv = (TextView) item.findViewById(R.id.value);
        tv.setGravity(Gravity.RIGHT);
        return tv;
    }


    public static TextView initStringOptionalItem(View v, @IdRes int itemId, String keyText, View.OnClickListener clickListener, Boolean isOptional) {
        View item = v.findViewById(itemId);
        setKeyText(item, keyText);
        // Same as initOptionalItem except that the key comes from a string, with the same non-null
        // rule for isOptional.
        setValueHintRes(item, isOptional ? R.string.hint_optional : R.string.hint_should);
        item.setOnClickListener(clickListener);
        TextView tv = (TextView) item.findViewById(R.id.value);
        return tv;
    }

    public static CheckBox initCheckBox(View v, @IdRes int itemId, @StringRes int keyRes, boolean isWorkOn) {
        // Creates a checkbox row with no listener attached.
        return initCheckBoxWithListener(v, itemId, keyRes, isWorkOn, null);
    }

    public static CheckBox initCheckBoxWithListener(View v, @IdRes int itemId, @StringRes int keyRes, boolean isWorkOn, CompoundButton.OnCheckedChangeListener listener) {
        View item = v.findViewById(itemId);
        setKeyTextRes(item, keyRes);
        // The checkbox must use id chk_is_work_on. A row without one still gets its key text, and
        // null is returned.
        CheckBox cb = (CheckBox) item.findViewById(R.id.chk_is_work_on);
        if (cb != null) {
            // Tags the checkbox with its row id so one shared OnCheckedChangeListener can tell
            // rows apart by reading tag_id.
            cb.setTag(R.id.tag_id, itemId);
            // The checked state is set before any listener is attached, so this initial value does
            // not fire the caller's listener. A null listener leaves any earlier listener in
            // place.
            cb.setChecked(isWorkOn);
            if (listener != null) {
                cb.setOnCheckedChangeListener(listener);
            }
        }
        return cb;
    }

    public static TextView setKeyTextRes(View v, @StringRes int keyStringRes) {
        // Throws when the row has no key child. Every row helper that sets a key depends on this.
        TextView cb = (TextView) v.findViewById(R.id.key);
        cb.setText(keyStringRes);
        return cb;
    }

    public static void setKeyText(View v, String keyString) {
        TextView cb = (TextView) v.findViewById(R.id.key);
        cb.setText(keyString);
    }

    public static TextView setValueHint(View v, CharSequence hint) {
        TextView tv = (TextView) v.findViewById(R.id.value);
        tv.setHint(hint);
        return tv;
    }

    public static TextView setValueHintRes(View v, @StringRes int hintRes) {
        TextView tv = (TextView) v.findViewById(R.id.value);
        tv.setHint(hintRes);
        return tv;
    }

    public static View getTaggedView(View view, int tag) {
        // Returns null for a null view or a zero key without reading any tag. Otherwise the tagged
        // object must be a View, or the cast throws a ClassCastException.
        return view != null && tag != 0 ? (View) view.getTag(tag) : null;
    }

    public static void addBottomSpacer(Context c, BaseQuickAdapter l) {
        // An empty View whose minimum height is the pref_item_margin_v dimension, added as a
        // footer so the last row is not flush with the bottom.
        View v = new View(c);
        v.setMinimumHeight(c.getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v));
        l.addFooterView(v);
    }

    public static void addBottomSpacerList(ListView l) {
        Context c = l.getContext();
        View v = new View(c);
        v.setMinimumHeight(c.getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v));
        // Passing false as isSelectable keeps the ListView spacer from being clicked or selected
        // like a data row.
        l.addFooterView(v, null, false);
    }

    public static void openUrl(Context context, String url) {
        // Any failure is caught and only logged, with no message to the user. This includes a null
        // url failing in Uri.parse and no installed app being able to open the URL.
        Intent localIntent = new Intent("android.intent.action.VIEW");
        try {
            localIntent.setData(Uri.parse(url));
            // Sends the app's package name as the browser's application id extra, so browsers that
            // honour it can reuse the same window for later links from this app.
            localIntent.putExtra("com.android.browser.application_id", context.getPackageName());
            context.startActivity(localIntent);
        } catch (Exception e) {
            FileLogger.logError("UIAction", "startActivity error", e);
        }
    }

    public static void openWebPage(Fragment f, Context context, String url, String title, boolean takeToken) {
        openWebPageWithOptions(f, context, url, title, false, takeToken);
    }

    public static void openWebPageWithOptions(Fragment f, Context context, String url, String title, boolean logo, boolean takeToken) {
        // An empty or null url does nothing. context only builds the intent, and the launch goes
        // through the fragment.
        if (!StringUtils.isEmpty(url)) {
            Intent intent = ViewWebPage.createIntent(context, title, url);
            if (logo) {
                // Each ViewWebPage option returns the intent to use from then on, so the result is
                // assigned back before the next option is applied.
                intent = ViewWebPage.disableLongClick(intent);
            }
            if (takeToken) {
                intent = ViewWebPage.takeToken(intent);
            }
            f.startActivity(intent);
        }
    }

    public static void openWebPageFull(Fragment f, Context context, String url, String title,
                                       boolean logo, boolean takeToken, String fromId, String toId, String fromName, String toName, String msgId) {
        if (!StringUtils.isEmpty(url)) {
            Intent intent = ViewWebPage.createIntent(context, title, url);
            if (logo) {
                intent = ViewWebPage.disableLongClick(intent);
            }
            if (takeToken) {
                intent = ViewWebPage.takeToken(intent);
            }
            // Same flow as openWebPageWithOptions, plus the from/to ids, names and message id
            // stored in the intent through putGroupInfo.
            ViewWebPage.putGroupInfo(intent, fromId, toId, fromName, toName, msgId);
            f.startActivity(intent);
        }
    }

    /**
     * Passes every received intent to a Handler as a Message, using what and with the intent as
     * obj. The message is handled on the handler's looper thread.
     */
    public static class CommonReceiver extends BroadcastReceiver {
        private BaseResponseFragment fragment;
        private Handler handler;
        private int what;
        private String action;

        public CommonReceiver(BaseResponseFragment fragment, Handler handler, int what) {
            this.handler = handler;
            this.what = what;
            this.fragment = fragment;
        }

        public CommonReceiver(BaseResponseFragment fragment, Handler handler, int what, String action) {
            this.handler = handler;
            this.what = what;
            this.fragment = fragment;
            this.action = action;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents that arrive while the fragment is not added, or when no fragment was given,
            // are dropped. handler must be non-null when one is forwarded.
            if (fragment != null && fragment.isAdded()) {
                Message m = handler.obtainMessage();
                m.what = what;
                m.obj = intent;
                handler.sendMessage(m);
            }
        }
    }

    /**
     * Behaves the same as CommonReceiver: it forwards while the fragment is added and applies no
     * action filter.
     */
    public static class CommonListReceiver extends BroadcastReceiver {
        private BaseResponseFragment fragment;
        private Handler handler;
        private int what;

        public CommonListReceiver(BaseResponseFragment fragment, Handler handler, int what) {
            this.handler = handler;
            this.what = what;
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragment != null && fragment.isAdded()) {
                Message m = handler.obtainMessage();
                m.what = what;
                m.obj = intent;
                handler.sendMessage(m);
            }
        }
    }

    public static class PayResultReceiver extends BroadcastReceiver {
        private BaseResponseFragment fragment;
        private Handler handler;
        private int what;

        public PayResultReceiver(BaseResponseFragment fragment, Handler handler, int what) {
            this.handler = handler;
            this.what = what;
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards only broadcasts whose action equals the pay-result action string, and only
            // while the fragment is added. Every other action is dropped.
            if (fragment != null && fragment.isAdded() && "cn.soldalix.yjl.ly.action.PAY_RESULT".equals(intent.getAction())) {
                // Message.obtain gives an untargeted message from the shared pool, and
                // handler.sendMessage makes this handler its target when it is sent.
                Message m = Message.obtain();
                m.what = what;
                m.obj = intent;
                handler.sendMessage(m);
            }
        }
    }

    /**
     * 创建提示文字
     */
    public static Toast makeToastRes(Context c, @StringRes int textSrc, int duration) {
        // Returns the toast without showing it, so the caller must call show().
        return Toast.makeText(c, textSrc, duration);
    }

    public static Toast makeToastText(Context c, CharSequence text, int duration) {
        return Toast.makeText(c, text, duration);
    }

    public static RvSectionIndexerView initRecyclerIndexer(View parent,
                            @IdRes int id_indexer_view, @DrawableRes int idIndexer,
                            Object tag, ContactIndexItem adapter, RecyclerView listView) {
        // The indexer view, the indexer_text overlay and the list must all be in the views passed
        // in. The overlay TextView is found in parent and handed to the section listener along
        // with the constant 500.
        RvSectionIndexerView siv = (RvSectionIndexerView) parent.findViewById(id_indexer_view);
        siv.setImageResource(idIndexer);
        siv.setIndexerListener(new SectionIndexerView.SectionOverlayListener((TextView) parent.findViewById(R.id.indexer_text), 500));
        siv.setTag(tag);
        // Both indexer helpers have the same setup, but the RecyclerView variant connects through
        // attach and the ListView variant through bind.
        siv.attach(adapter, listView);
        return siv;
    }

    public static SectionIndexerView initListIndexer(View parent,
                                      @IdRes int id_indexer_view, @DrawableRes int idIndexer,
                                      Object tag, ContactIndexItem adapter, ListView listView) {
        SectionIndexerView siv = (SectionIndexerView) parent.findViewById(id_indexer_view);
        siv.setImageResource(idIndexer);
        siv.setIndexerListener(new SectionIndexerView.SectionOverlayListener((TextView) parent.findViewById(R.id.indexer_text), 500));
        siv.setTag(tag);
        siv.bind(adapter, listView);
        return siv;
    }

    public static void setEmptyListView(ListView listView, Context context, int text, View.OnClickListener listener) {
        if(listView != null) {
            // Needs the list to already be in a parent. The inflated empty view is added to that
            // parent with MATCH_PARENT RelativeLayout params, and a list with no parent is left
            // unchanged.
            ViewGroup parent = (ViewGroup) listView.getParent();
            if(parent !=null) {
                RelativeLayout.LayoutParams empty_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // The list is used as the root only to build layout params, and attachToRoot is
                // false because a ListView cannot take children through addView.
                View view = LayoutInflater.from(context).inflate(R.layout.list_empty_view, listView, false);
                if(view !=null){
                    view.setVisibility(View.VISIBLE);
                    if(listener != null) {
                        View v = view.findViewById(R.id.empty_text);
                        v.setOnClickListener(listener);
                    }
                    TextView emptyView = (TextView)view.findViewById(R.id.empty_text);
                    // -1 keeps the layout's own empty text. setEmptyListViewDefault passes exactly
                    // that. Each call adds another empty view to the parent.
                    if(text != -1 && emptyView != null) {
                        emptyView.setText(text);
                    }
                    parent.addView(view, empty_params);
                    listView.setEmptyView(view);
                }
            }
        }
    }

    public static void setEmptyListViewDefault(ListView listView, Context context, View.OnClickListener listener) {
        setEmptyListView(listView, context, -1, listener);
    }

    public static void showResponseError(TextPresenter fragment, Context context, Response response, int defaultTextRes) {
        CharSequence errorMsg = null;
        // The message comes first from a MessageResult payload and otherwise from the response
        // itself. The code-based text is only a fallback when both are empty.
        Object data = response.getData();
        if (data instanceof MessageResult) {
            errorMsg = StringUtils.toText(((MessageResult) data).getMessage());
        } else {
            errorMsg = response.getMessage();
        }
        if (errorMsg == null || errorMsg.length() == 0) {
            // For example, an empty message with code 3 shows network_timeout. With code 5 and a
            // defaultTextRes of 0 no text is found and nothing is shown.
            int code = response.getCode();
            if (code == 0) {
                errorMsg = context.getString(R.string.no_network);
            } else if (code == 4){
                errorMsg = context.getString(R.string.action_failed);
            } else if (code == 2) {
                errorMsg = context.getString(R.string.network_broken);
            } else if (code == 1) {
                errorMsg = context.getString(R.string.network_exception);
            } else if (code == 3) {
                errorMsg = context.getString(R.string.network_timeout);
            }
        }
        if ((errorMsg == null || errorMsg.length() == 0) && defaultTextRes != 0) {
            errorMsg = context.getString(defaultTextRes);
        }
        if (errorMsg != null && !StringUtils.isEmpty(errorMsg.toString())) {
            // Shown through the presenter first, then through the long toast of either base
            // activity, and last as a plain long Toast.
            if (fragment != null) {
                fragment.showText(errorMsg);
            } else if (context instanceof MGBaseActivity) {
                ((MGBaseActivity) context).showLongToast(errorMsg);
            }
            else if (context instanceof MGBaseFragmentActivity) {
                ((MGBaseFragmentActivity) context).showLongToast(errorMsg);
            }
            else {
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    public static ProgressDialog newProgressDialog(Context context) {
        return new ProgressDialog(context);
    }

    public static void hideKeyboardOnScroll(AbsListView targetList, final EditText et) {
        // Replaces any scroll listener already on the list. Only the start of a finger-driven
        // scroll hides the keyboard, so flings and idle states do not.
        targetList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    KeyboardUtils.hideSoftInput(et.getContext(), et.getWindowToken());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
    }

    public static void hideKeyboardOnRefreshScroll(PullToRefreshAdapterViewBase targetList, final EditText et) {
        // Same keyboard hiding as hideKeyboardOnScroll, set through the pull-to-refresh wrapper's
        // scroll listener.
        targetList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    KeyboardUtils.hideSoftInput(et.getContext(), et.getWindowToken());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
    }

    public static void hideKeyboardOnTouch(AbsListView targetList, final EditText et) {
        targetList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on each finger-down. Returning false leaves the touch
                // unconsumed, so the list still scrolls and clicks.
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    KeyboardUtils.hideSoftInput(et.getContext(), et.getWindowToken());
                }
                return false;
            }
        });
    }

    public static void showKeyboardDelayed(final Fragment fragment, final EditText et) {
        // The 50 ms delay posts the focus call after the current layout pass. isAdded is checked
        // again because the fragment may have been removed before the runnable runs.
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    UIAction.focusAndShowKeyboard(et);
                }
            }
        }, 50L);
    }


    public static void resetRightButton(@NonNull View v) {
        // Finds the right title button by its fixed id and passes it to ViewUtil.reset.
        Button titleRight = (Button) v.findViewById(R.id.title_right_btn);
        ViewUtil.reset(titleRight);
    }

    /**
     * 避免set背景时把padding也替换了
     */
    public static void setBackgroundKeepPadding(@NonNull View v, int drawableId) {
        // Padding is read before the background changes because setBackgroundResource can replace
        // it with the drawable's own padding.
        int top = v.getPaddingTop();
        int bottom = v.getPaddingBottom();
        int left = v.getPaddingLeft();
        int right = v.getPaddingRight();

        v.setBackgroundResource(drawableId);

        // Restores the old padding only when some side was non-zero. A view with padding 0/0/0/0
        // keeps whatever padding the new drawable brings.
        if (left != 0 || top != 0 || right != 0 || bottom != 0) {
            v.setPadding(left, top, right, bottom);
        }
    }

    /**
     * 检测手机号是否为空
     */
    public static boolean checkMobileInput(Context context, String num) {
        // A null or empty number shows the hint as a short toast and returns false. Any non-empty
        // text passes, whatever its format.
        if (StringUtils.isEmpty(num)) {
            Toast.makeText(context, context.getString(R.string.register_input_mobile_hint_mobile_num), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 设置弹窗不能取消，也不能点击外部取消
     */
    public static void configureNonCancelable(CustomDialog dialog) {
        // Only the MgAlertDialog implementation is changed. Other CustomDialog types are left as they
        // are.
        if (dialog instanceof MgAlertDialog) {
            // Turning off cancelable already stops back and outside touches from closing the
            // dialog. The key listener below also consumes the search key.
            MgAlertDialog dialog1 = (MgAlertDialog) dialog;
            dialog1.setCancelable(false);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the search key. Every other key returns false and
                    // keeps the dialog's normal key handling.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) { //监听按键
                        return true;
                    } else {
                        return false; //默认返回 false
                    }
                }
            });
        }
    }

    public static void setStatusBarColor(Window window, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and above, content is laid out under the status bar and the bar is given
            // the color.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flag);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            // On KitKat the bar is only made translucent and color is ignored. Below KitKat
            // nothing changes.
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
    }

    public static boolean isFragmentVisible(Fragment fragment) {
        // True only when the fragment is a BackPressHandler and its handleBackPressed returns
        // true. A null fragment gives false, so calling this runs that handler.
        return fragment instanceof BackPressHandler && ((BackPressHandler) fragment).handleBackPressed();
    }

    public static boolean hasContentFragment(FragmentActivity act) {
        return hasContentFragmentIn(act.getSupportFragmentManager());
    }

    public static cn.soldalix.groups.ui.base.LoadingDialog createLoadingDialog(Context context) {
        return new cn.soldalix.groups.ui.base.LoadingDialog(context);
    }

    public static boolean hasContentFragmentIn(FragmentManager fm) {
        // Checks whichever fragment sits in content_frame, or null if there is none, with the same
        // rule as isFragmentVisible.
        Fragment f = fm.findFragmentById(R.id.content_frame);
        return isFragmentVisible(f);
    }

    public static boolean applyStatusBarPadding(View view, int top, int barId, String color) {
        // Returns false when the bar id is not found. Otherwise the bar should have a fixed
        // height, since top is added to its height (for example 144 plus 72 gives 216 pixels).
        ViewGroup group = (ViewGroup) view.findViewById(barId);
        if (group == null) {
            return false;
        }
        ViewGroup.LayoutParams layoutParams = group.getLayoutParams();
        layoutParams.height += top;
        group.setLayoutParams(layoutParams);
        View tv_status_bar = new View(view.getContext());
        tv_status_bar.setId(R.id.status_view);
        // color must be a string Color.parseColor accepts, such as "#RRGGBB", or this throws an
        // IllegalArgumentException.
        tv_status_bar.setBackgroundColor(Color.parseColor(color));
        group.addView(tv_status_bar, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, top));
        // After the insert at index 0, index 1 is the bar's first original child. The bar
        // therefore needs at least one child, and its children must use RelativeLayout params.
        RelativeLayout.LayoutParams re = (RelativeLayout.LayoutParams) group.getChildAt(1).getLayoutParams();
        re.addRule(RelativeLayout.BELOW, R.id.status_view);
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = group.getChildAt(i);
            int id = childAt.getId();
            // Buttons, image buttons, progress bars and the two title texts move below the status
            // view in place. The status view itself matches none of these checks.
            if (childAt instanceof Button
                    || childAt instanceof ImageButton
                    || id == R.id.title_text_1
                    || childAt instanceof ProgressBar
                    || id == R.id.title_text) {
                RelativeLayout.LayoutParams childAtLayoutParams = (RelativeLayout.LayoutParams) childAt.getLayoutParams();
                childAtLayoutParams.addRule(RelativeLayout.BELOW, R.id.status_view);
            }

            if(childAt instanceof ClearableEditView) {
                RelativeLayout.LayoutParams childAtLayoutParams = (RelativeLayout.LayoutParams) childAt.getLayoutParams();
                childAtLayoutParams.addRule(RelativeLayout.BELOW, R.id.status_view);
                // Clearable edit views also get a top margin from the praise_drawable_left
                // dimension, and their params are set again.
                childAtLayoutParams.topMargin = view.getContext().getResources().getDimensionPixelSize(R.dimen.praise_drawable_left);
                childAt.setLayoutParams(childAtLayoutParams);
            }
        }
        if (view instanceof MGRelativeLayout) {
            ((MGRelativeLayout) view).setTranslucentStatus(top);
        }
        return true;
    }

    public static boolean applyTitleBarPadding(View view, int top, String color) {
        // Pads the standard title_bar.
        return applyStatusBarPadding(view, top, R.id.title_bar, color);
    }

    /** Sets the value hint of the row itemId inside v. */
    public static TextView setItemHint(View v, @IdRes int itemId, @StringRes int hintRes) {
        return setValueHintRes(v.findViewById(itemId), hintRes);
    }

    /** The alert dialog whose setMessageRes shows the string (an {@link AppAlertDialog}). */
    public static CustomDialog createDialog(Context context) {
        // Returns createAlertDialog's AppAlertDialog, not the createMgDialog type.
        // configureNonCancelable changes only MgAlertDialog instances.
        return createAlertDialog(context);
    }

    /** A required key/value row: its key text, the "required" hint and the click listener. */
    public static TextView initItemView(View v, @IdRes int itemId, @StringRes int keyRes,
                                        View.OnClickListener listener) {
        return initOptionalItem(v, itemId, keyRes, listener, false);
    }

    /** A required key/value row that only shows its value (no click listener). */
    public static TextView initItemView(View v, @IdRes int itemId, @StringRes int keyRes) {
        return initOptionalItemNoListener(v, itemId, keyRes, false);
    }

    public static TextView initSelectItem(View v, @IdRes int itemId, @StringRes int keyRes,
                                          View.OnClickListener listener) {
        // Same as the listener overload of initItemView: a required row with a click listener.
        return initOptionalItem(v, itemId, keyRes, listener, false);
    }

    public static AppAlertDialog createAlertDialog(Context context) {
        return new AppAlertDialog(context);
    }

    /** Hides the navigation bar (and status bar) until the user swipes them back. */
    public static void hideNavigation(Activity activity) {
        // Delegates to KeyboardUtils.hideSystemUi with the activity's window.
        KeyboardUtils.hideSystemUi(activity.getWindow());
    }

    /** An input item: its key, the "required" hint, and its value view. */
    public static TextView initEditItem(View v, @IdRes int itemId, @StringRes int keyRes) {
        return initOptionalItemNoListener(v, itemId, keyRes, false);
    }

    public static TextView setupEditItem(View v, @IdRes int itemId, @StringRes int keyRes) {
        // Same as initEditItem.
        return initOptionalItemNoListener(v, itemId, keyRes, false);
    }

    /**
     * An input row: its key text and hint; the value view is the row's EditText, taking numbers
     * only when numeric is true.
     */
    public static EditText setupEditItem(View v, @IdRes int itemId, @StringRes int keyRes, boolean isOptional,
                                         boolean numeric) {
        // The row's value view must be an EditText or the cast throws. Setting TYPE_CLASS_NUMBER
        // replaces the whole input type, not just adding a number flag.
        EditText edit = (EditText) initOptionalItemNoListener(v, itemId, keyRes, isOptional);
        if (numeric) {
            edit.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        }
        return edit;
    }

    /**
     * The value side of a row whose key setItemLabel set: l becomes the row's click listener and
     * hintRes the value's hint; returns the row's value TextView.
     */
    public static TextView setItemValue(View parent, @IdRes int itemId, @StringRes int hintRes, View.OnClickListener l) {
        // Unlike setItemHint, this also sets the row's click listener before the hint.
        View item = parent.findViewById(itemId);
        item.setOnClickListener(l);
        return setValueHintRes(item, hintRes);
    }
}
