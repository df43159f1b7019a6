/*
 * Opens the question list for one chapter through SelectPraxisListFragment. The launch Intent
 * passes the chapter id and name, the group number and any ids already chosen; optional helpers
 * add a type and the "IS_MY_SELF" switch.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectPraxisListFragment;

import java.util.ArrayList;

/**
 * 选择试题列表
 */
public class SelectPraxisList extends MGBaseFragmentActivity {

    /**
     * groupName is stored under "chapter_name", not "group_name"; the list is added only when it
     * is non-null and non-empty.
     */
    public static Intent createIntent(Context context, String chapterId, String groupName, String groupNumber,
                                      ArrayList<String> list) {
        Intent intent = new Intent(context, SelectPraxisList.class);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("chapter_name", groupName);
        intent.putExtra("group_number", groupNumber);
        if (list != null && !list.isEmpty()) {
            intent.putExtra("selected_ids_in", list);
        }
        return intent;
    }

    public static SelectPraxisListFragment getPraxisFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(SelectPraxisListFragment.class, intent);
    }

    public static void putType(Intent intent, String type) {
        intent.putExtra("type", type);
    }

    public static void putIsMySelf(Intent intent, boolean isMySelf) {
        // This key is upper case, unlike the lower-case keys elsewhere, so whatever reads it must
        // use exactly "IS_MY_SELF".
        intent.putExtra("IS_MY_SELF", isMySelf);
    }

    @Override
    protected Fragment createContentFragment() {
            return getPraxisFragment(getIntent());
    }
}
