/*
 * Opens a CRM client-info field screen in one of two modes, chosen by the int extra "action". Mode
 * 0 shows EditCrmClientInfoFieldFragment for a field id, and mode 1 shows
 * SelectCrmClientCategoryFieldFragment for picking values. The two static intent builders write
 * the extras that createFragment later reads. onCreate places that fragment into content_frame
 * and, in mode 0 only, opens the soft keyboard with pan adjustment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import cn.soldalix.architecture.crm.EditCrmClientInfoFieldFragment;
import cn.soldalix.architecture.crm.SelectCrmClientCategoryFieldFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

import java.util.ArrayList;

public class EditCRMClientInfoField extends MGBaseFragmentActivity {


    /**
     * 创建查看的 Intent
     *
     * @param context 上下文
     * @param viewId  客户资料字段id
     */
    public static Intent createViewIntent(Context context, int viewId) {
        // Action 0 is also the default that createFragment and onCreate fall back to, so an intent
        // with no "action" extra behaves like this one.
        return new Intent(context, EditCRMClientInfoField.class)
                .putExtra("action", 0)
                .putExtra("view_id", viewId);
    }

    /**
     * 创建进行文本选择的 Intent
     *
     * @param context         上下文
     * @param category_type   字段类型
     * @param category_number 字段编号
     * @param isSingleMode    是否是单选
     * @param title           标题
     * @param ids             选中的id
     */
    public static Intent createSelectIntent(Context context, String category_type, String category_number, boolean isSingleMode,
                                            String title, ArrayList<String> ids) {
        return new Intent(context, EditCRMClientInfoField.class)
                .putExtra("action", 1)
                .putExtra("category_type", category_type)
                .putExtra("group_number", category_number)
                .putExtra("select_mode", isSingleMode ? 2 : 1)
                .putExtra("title", title)
                .putExtra("selected_ids_in", ids);
    }

    public static BaseResponseFragment createFragment(Intent intent) {
        return intent.getIntExtra("action", 0) == 1 ?
                createFragment(SelectCrmClientCategoryFieldFragment.class, intent) :
                createFragment(EditCrmClientInfoFieldFragment.class, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        Intent intent = getIntent();
        // The fragment is built from the intent on first create only; after recreation the
        // restored one is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createFragment(intent)).commit();
        }

        if (intent.getIntExtra("action", 0) == 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

}
