/*
 * Hosts ReadMemberFragment, built from the launching intent. buildIntent sets "msg_id",
 * "group_number" and "type". The static setters add optional extras to that intent before it is
 * started, each overwriting any earlier value under its key. createFragment is static, so other
 * code can build the same fragment from an intent without this activity.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ReadMemberFragment;

public class ReadMember extends MGBaseFragmentActivity {

    public static Intent buildIntent(Context context, String msgId,String groupNumber,String type) {
        Intent intent = new Intent(context, ReadMember.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("type",type);
        return intent;
    }

    public static void setUrl(Intent intent, String url) {
        intent.putExtra("url", url);
    }

    public static void setShowAnswers(Intent intent, boolean showAnswers) {
        intent.putExtra("show_answers", showAnswers);
    }

    public static void setTimedSend(Intent intent, boolean timedSend) {
        intent.putExtra("timed_send", timedSend);
    }

    public static ReadMemberFragment createFragment(Intent intent) {
        return createFragment(ReadMemberFragment.class, intent);
    }

    public static void setSubTitle(Intent intent, String subTitle){
        intent.putExtra("sub_title", subTitle);
    }
    public static void setRecite(Intent intent, boolean recite) {
        // The key is the upper-case "IS_RECITE", unlike the lower-case keys around it, so readers
        // must use this exact spelling.
        intent.putExtra("IS_RECITE",recite);
    }

    public static void setNoticeIsApply(Intent intent, boolean isApply){
        intent.putExtra("notice_is_apply",isApply);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }
}
