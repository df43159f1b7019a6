/*
 * Shows a web page by hosting WebPageFragment, which is built from the launch intent. createIntent
 * sets the title and URL, and the other helpers add group, attachment and display options. Most
 * helpers return the intent for chaining, while putAttachmentUri, putGroupInfo, setFileId and
 * putAttachmentId return nothing. The activity overrides shouldListenFinish to return true, needs
 * no login, and ignores back in landscape.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.WebPageFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * 浏览网页
 */
public class ViewWebPage extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String title, String url) {
        Intent i = new Intent(context, ViewWebPage.class);
        i.putExtra("page_title", title);
        i.putExtra("page_url", url);
        return i;
    }

    /**
     * putGroupInfo writes the same group_number key, so whichever call runs later decides the
     * value.
     */
    public static Intent putGroupNumber(Intent i, String groupNumber) {
        return i.putExtra("group_number", groupNumber);
    }

    /** The group the page belongs to ("group_id"). */
    public static Intent withGroupId(Intent i, String groupId) {
        // Shares the group_id key with putGroupInfo, so whichever call runs later decides the
        // value.
        return i.putExtra("group_id", groupId);
    }

    public static Intent putYearBook(Intent i, boolean yearBook) {
        return i.putExtra("year_book", yearBook);
    }

    public static WebPageFragment getFragment(Intent intent) {
        return createFragment(WebPageFragment.class, intent);
    }

    public static void putAttachmentUri(Intent intent, Uri attachmentUri) {
        intent.putExtra("attachment_uri", attachmentUri);
    }

    /**
     * Overwrites group_id and group_number if withGroupId or putGroupNumber ran earlier;
     * group_name, group_type and message_type are written only here.
     */
    public static void putGroupInfo(Intent intent, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
    }

    /** The attachment the page previews (read as "attachment_id"). */
    public static void setFileId(Intent intent, long fileId) {
        // The long id is passed through putAttachmentId as its decimal string, for example 1024
        // becomes "1024", so both helpers fill the same String extra.
        putAttachmentId(intent, String.valueOf(fileId));
    }

    /**
     * disableShare and enableShare write the same key, with true and false, so the last call made
     * on an intent decides.
     */
    public static Intent disableShare(Intent intent) {
        return intent.putExtra("disable_share", true);
    }

    public static Intent enableCloseButton(Intent intent) {
        return intent.putExtra("enable_close_button", true);
    }

    public static Intent setHideMenu(Intent intent) {
        return intent.putExtra("hide_menu", true);
    }

    public static Intent setNoTitle(Intent intent, boolean noTitle) {
        return intent.putExtra("no_title", noTitle);
    }

    /** A page opened from an app entry. */
    public static Intent markAsAppPage(Intent intent) {
        return intent.putExtra("app_page", true);
    }

    /** A page opened from a group. */
    public static Intent markAsGroupPage(Intent intent) {
        return intent.putExtra("group_page", true);
    }

    /** A page opened from a scanned code: no share entry, and the page says it came from a scan. */
    public static Intent configureIntent(Intent intent) {
        // Calls disableShare first, so an enableShare call made afterwards would turn sharing back
        // on.
        disableShare(intent);
        return intent.putExtra("from_scan", true);
    }

    public static Intent enableShare(Intent intent) {
        return intent.putExtra("disable_share", false);
    }

    public static Intent setAuto(Intent intent, boolean auto) {
        return intent.putExtra("auto", auto);
    }

    public static Intent setFromReport(Intent intent) {
        return intent.putExtra("from_report", true);
    }

    public static Intent setFullScreen(Intent intent, boolean fullScreen) {
        return intent.putExtra("full_screen", fullScreen);
    }

    public static Intent disableLongClick(Intent intent) {
        return intent.putExtra("disable_long_click", true);
    }

    public static Intent putDisplayModel(Intent intent, String displayModel) {
        return intent.putExtra("display_model", displayModel);
    }

    public static Intent putHideInitialBack(Intent i, boolean hideInitialBack) {
        return i.putExtra("hide_initial_back", hideInitialBack);
    }

    public static Intent disableCache(Intent intent) {
        return intent.putExtra("disable_cache", true);
    }

    public static Intent putContactId(Intent intent, String userId) {
        return intent.putExtra("contact_id", userId);
    }

    /**
     * Sets only a flag; no token value is stored in the intent.
     */
    public static Intent takeToken(Intent intent) {
        return intent.putExtra("take_token", true);
    }

    public static Intent putYear(Intent intent, String year) {
        return intent.putExtra("year", year);
    }

    public static void putAttachmentId(Intent intent, String attachmentId) {
        intent.putExtra("attachment_id", attachmentId);
    }

    @Override
    protected boolean shouldListenFinish() {
        // Overrides the base hook with true, so the finish listening controlled by that hook is
        // turned on for this screen.
        return true;
    }

    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

    @Override
    protected boolean isLoginExempt() {
        // Always exempt from login, so the page opens without a signed-in user.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in landscape, so the page cannot be left from that orientation with the
        // back key.
        if (UIAction.isLandscape(this)) {
            return;
        }
        super.onBackPressed();
    }
}
