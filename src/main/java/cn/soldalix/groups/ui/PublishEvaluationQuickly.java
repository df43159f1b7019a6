/*
 * Quick-evaluation screen: createIntent serializes the group relations and optional categories to
 * JSON strings in the intent. The hosted PublishEvaluationQuicklyFragment is built from that
 * intent when the activity is first created. Back presses go to the base handler only when
 * UIAction.hasContentFragment returns false.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PublishEvaluationQuicklyFragment;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

public class PublishEvaluationQuickly extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String groupName, String groupNumber, String messageType,
                                      ArrayList<GroupRelationInfo> relations, List<CategoryResp.Category> categories) {
        Intent intent = new Intent(context, PublishEvaluationQuickly.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        // Relations are sent as one JSON string rather than as parcelable extras, so the fragment
        // has to parse them back with a matching type.
        String jsonString = GsonUtil.getGson().toJson(relations);
        intent.putExtra("json_string", jsonString);
        // With null categories the "categories" extra is left out altogether.
        if (categories != null) {
            String categoryString = GsonUtil.getGson().toJson(categories);
            intent.putExtra("categories", categoryString);
        }
        return intent;
    }

    public static PublishEvaluationQuicklyFragment createFragment(Intent intent) {
        return createFragment(PublishEvaluationQuicklyFragment.class, intent);
    }

    @Override
    public void onBackPressed() {
        // The default back action runs only when UIAction.hasContentFragment returns false.
        if (!UIAction.hasContentFragment(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The fragment is built from the intent on first create only; after recreation the
        // restored one is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createFragment(getIntent())).commit();
        }
    }

}
