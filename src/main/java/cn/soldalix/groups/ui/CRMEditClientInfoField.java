/*
 * Single-field editor for CRM client data. Each factory method writes an int "type" extra plus its
 * own extras, and getFragment switches on that type to choose the fragment. Type 1 gives the stage
 * picker, 4 or 5 the category-field picker, and 3 the address editor. Any other value, or no
 * value, gives the generic field editor. The chosen fragment gets the full launching intent and
 * reads its own extras from it.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.architecture.crm.EditClientInfoFieldFragment;
import cn.soldalix.architecture.crm.EditCrmClientAddressFragment;
import cn.soldalix.architecture.crm.SelectClientStageFragment;
import cn.soldalix.architecture.crm.SelectCrmClientCategoryFieldFragment;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

import java.util.ArrayList;

/**
 * 编辑单个信息
 */
public class CRMEditClientInfoField extends MGBaseFragmentActivity {

    /**
     * The caller chooses the type directly, so any value outside 1, 3, 4 and 5 falls through to
     * the generic editor.
     */
    public static Intent newIntent(Context context, String clientId, int type) {
        Intent i = new Intent(context, CRMEditClientInfoField.class);
        i.putExtra("type", type);
        i.putExtra("group_number", clientId);
        return i;
    }

    /**
     * clientTag sets "select_mode" to 2 when true and 1 when false. fragmentTag is stored under
     * "title". "submit" is always true here. client2Id goes under "submit_group_number" and
     * clientId under "group_number".
     */
    public static Intent newSelectIntent(Context context, String clientId, int type, String metaId,
                                         boolean clientTag, String fragmentTag, ArrayList<String> selectLabelId, String client2Id) {
        Intent i = new Intent(context, CRMEditClientInfoField.class);
        i.putExtra("type", type);
        i.putExtra("group_number", clientId);
        i.putExtra("category_type", metaId);
        i.putExtra("select_mode", clientTag ? 2 : 1);
        i.putExtra("title", fragmentTag);
        i.putExtra("selected_ids_in", selectLabelId);
        i.putExtra("submit", true);
        i.putExtra("submit_group_number", client2Id);
        return i;
    }

    /**
     * newEditIntent, newReadOnlyIntent and newAppendIntent all use type 2, so all three reach
     * EditClientInfoFieldFragment. They differ only in "edit_type", which is 1, 0 and 2
     * respectively.
     */
    public static Intent newEditIntent(Context context, String recordId, String groupNumber) {
        Intent i = new Intent(context, CRMEditClientInfoField.class);
        i.putExtra("type", 2);
        i.putExtra("group_id", recordId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("edit_type", 1);
        return i;
    }

    public static Intent newReadOnlyIntent(Context context, String recordId, String groupNumber) {
        Intent i = new Intent(context, CRMEditClientInfoField.class);
        i.putExtra("type", 2);
        i.putExtra("group_id", recordId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("edit_type", 0);
        return i;
    }

    public static Intent newAppendIntent(Context context, String recordId, String groupNumber) {
        Intent i = new Intent(context, CRMEditClientInfoField.class);
        i.putExtra("type", 2);
        i.putExtra("group_id", recordId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("edit_type", 2);
        return i;
    }

    /**
     * Type 3 selects EditCrmClientAddressFragment, with the title and group number as extras.
     */
    public static Intent newTitledIntent(Context context, String clientTitle, String groupNumber) {
        Intent i = new Intent(context, CRMEditClientInfoField.class);
        i.putExtra("type", 3);
        i.putExtra("title", clientTitle);
        i.putExtra("group_number", groupNumber);
        return i;
    }

    public static BaseResponseFragment getFragment(Intent intent) {
        BaseResponseFragment f;
        // When the extra is missing, the default of 2 lands in the default branch. For example, an
        // intent from newEditIntent (type 2) also takes that branch, because no case matches 2.
        int type = intent.getIntExtra("type", 2);

        switch (type) {
            case 1:
                f = createFragment(SelectClientStageFragment.class, intent);
                break;
            // Types 4 and 5 share one fragment class.
            case 4:
            case 5:
                f = createFragment(SelectCrmClientCategoryFieldFragment.class, intent);
                break;
            case 3:
                f = createFragment(EditCrmClientAddressFragment.class, intent);
                break;
            default:
                f = createFragment(EditClientInfoFieldFragment.class, intent);
                break;

        }
        return f;
    }

    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }
}
