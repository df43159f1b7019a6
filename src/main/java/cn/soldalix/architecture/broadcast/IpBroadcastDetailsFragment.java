/*
 * Opens and fills a details screen for a single IP broadcast message. launch packs the group, the
 * message type 1228 and the message id into an intent; onCreate reads the title and message id
 * back from the fragment arguments, and requestSummaryWithFlag sends that id with the report
 * request. Summary-data loading and history requests are overridden with empty bodies, so neither
 * does anything here.
 */
package cn.soldalix.architecture.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SummaryFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

@FragmentName("IpBroadCastDetailsFragment")
public class IpBroadcastDetailsFragment extends SummaryFragment {


    /**
     * Of the extras set here, this class itself reads back only title and msg_id, in onCreate.
     */
    public static void launch(Context context, String groupId, String groupNumber, String msgId) {
        Intent intent = NormalActivity.createFragmentIntent(context, IpBroadcastDetailsFragment.class);
        intent.putExtra("title", AppResources.getString(R.string.player_detail_title));
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", "1228");
        intent.putExtra("msg_id", msgId);
        context.startActivity(intent);
    }

    @Override
    protected boolean hasSettingButton() {
        return false;
    }

    @Override
    public void requestSummaryWithFlag(String json, String chapterCode, String authorName, boolean isInterGroup) {
        initHandler();
        Map<String, String> param = new HashMap<>();
        param.put("noTempletReport", "1");
        // A blank or missing msgId is left out, so the request then carries only noTempletReport
        // set to 1.
        if (StringUtils.isNotBlank(msgId)){
            param.put("msgId", msgId);
        }
        // 发消息
        getSummaryManager().requestReport(json, authorName, chapterCode, param,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void loadSummaryData(String title) {
    }

    @Override
    public void requestSummaryHistory(String msgId, String json) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title and msgId keep whatever values they already had.
        Bundle bundle = getArguments();
        if (bundle != null){
            // 标题
            title = bundle.getString("title");
            msgId = bundle.getString("msg_id");
        }
    }
}
