/*
 * Opens the symptom picker in SelectSymptomFragment. createIntent fixes the category type and
 * multi-select mode. The other helpers add page data, an attendance switch, a remark and switches
 * for the temperature, remark, diagnosis and extra-leave options.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectSymptomFragment;

import java.util.ArrayList;

/**
 * 选择症状
 */
public class SelectSymptom extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, ArrayList<String> list,
                                      String groupNumber, String category) {
        Intent intent = new Intent(context, SelectSymptom.class);
        if (list != null && !list.isEmpty()) {
            intent.putExtra("selected_ids_in", list);
        }
        // "category_type" is always the string "17" and "select_mode" is always 2, the same mode
        // SelectCourse.createListIntent uses; the caller's category becomes the "title". Ids
        // already chosen are added only for a non-null, non-empty list.
        intent.putExtra("category_type", "17");
        intent.putExtra("title", category);
        intent.putExtra("select_mode", 2);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static SelectSymptomFragment getSymptomFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(SelectSymptomFragment.class, intent);
    }

    public static void putData(Intent intent, String page) {
        intent.putExtra("data", page);
    }

    public static void putAttendance(Intent intent, boolean page) {
        intent.putExtra("pAttendance", page);
    }

    public static void putRemark(Intent intent, String remark) {
        intent.putExtra("remark", remark);
    }

    /**
     * Each set...Enabled helper writes its own key, so the three switches are independent; one
     * left unset is absent from the Intent.
     */
    public static void setTemperatureEnabled(Intent intent, boolean enabled) {
        intent.putExtra("temperature_enabled", enabled);
    }

    public static void setRemarkEnabled(Intent intent, boolean enabled) {
        intent.putExtra("remark_enabled", enabled);
    }

    public static void setDiagnosisEnabled(Intent intent, boolean enabled) {
        intent.putExtra("diagnosis_enabled", enabled);
    }

    public static void putExtraLeave(Intent intent, boolean extraLeave) {
        intent.putExtra("extra_leave", extraLeave);
    }

    @Override
    protected Fragment createContentFragment() {
        return getSymptomFragment(getIntent());
    }
}
