/*
 * Reuses the recitation app-setting screen for the homework app by supplying the homework
 * score-type meta key, module code 1002, a header of setting items and the intent that opens a
 * homework score category.
 */
package cn.soldalix.architecture.homework;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.architecture.recitation.ReciteAppSettingFragment;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * pragma mark - 作业应用 （应用设置）
 */
@FragmentName("HomeWorkAppSettingFragment")
public class HomeWorkAppSettingFragment extends ReciteAppSettingFragment{
    /**
     * Puts the group fields and the message type in as plain extras, without the back-enable flag.
     */
    public static Intent newIntent(Context context, String groupNumber, String groupId, String groupName, String groupType, String messageType) {
        Intent intent = NormalActivity.createFragmentIntent(context, HomeWorkAppSettingFragment.class);
        intent.putExtra("group_number",groupNumber);
        intent.putExtra("group_id",groupId);
        intent.putExtra("group_name",groupName);
        intent.putExtra("group_type",groupType);
        intent.putExtra("message_type",messageType);
        return intent;
    }

    @Override
    public String getScoreTypeKey() {
        return "m_homework_score_type";
    }
    @Override
    public String getModuleCode() {
        return "1002";
    }
    @Override
    public void initHeaderViews() {
        listView.addHeaderView(setupSettingItems());
    }

    @Override
    protected Intent buildCategoryIntent(CategoryResp.Category item) {
        return NormalActivity.openHomeworkScore(getActivity(), groupNumber, item);
    }

    @Override
    protected void applySetting(MetaData metaData) {
        if ("m_homework_score_type".equals(metaData.getMetaType())) {
            // The meta object is parsed as a long and selected in the adapter; Long.valueOf throws
            // NumberFormatException on a non-numeric value.
            long scoreType = Long.valueOf(metaData.getObj());
            adapter.setSelectedId(scoreType);
        }
    }
}
