/*
 * Activity that shows one practice-question detail fragment, set up entirely through intent
 * extras. createIntent stores the text and index, and two setters add optional flags before
 * launch.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PraxisQuestionDetailFragment;

public class PraxisQuestionDetail extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static PraxisQuestionDetailFragment createFragment(Intent intent) {
        return createFragment(PraxisQuestionDetailFragment.class, intent);
    }

    public static Intent createIntent(Context context, String text, int oid) {
        Intent intent = new Intent(context, PraxisQuestionDetail.class);
        intent.putExtra("text", text);
        // The oid argument is stored under the key "position".
        intent.putExtra("position", oid);
        return intent;
    }
    public static void setExtraFlag(Intent intent, boolean flag) {
        // The key comes from the fragment class, so writer and reader always share it.
        intent.putExtra(PraxisQuestionDetailFragment.teacherFlagKey, flag);
    }
    public static void setDispUncorrect(Intent intent, boolean showDeleteFlag) {
        intent.putExtra("disp_uncorrect", showDeleteFlag);
    }
}
