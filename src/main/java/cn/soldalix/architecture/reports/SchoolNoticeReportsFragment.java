/*
 * Shows a school notice report table and lets the user drill down from it. Loading works as on the
 * normal report screen: json is parsed into parameters for getReportList, and the reply with
 * request id 10496 fills the table. On a click, the cell's tag decides what happens next. A tag
 * with signedId opens the signed-report screen. Any other tag reopens this same fragment for the
 * tag's groupId, with the tag itself as the new json, so each table level can lead one level
 * further down.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.logic.transport.data.ReportDetailResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.ActionRequester;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.BaseGroupFragment;
import cn.soldalix.groups.ui.fragment.SignedReportIntentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

import java.util.Collection;
import java.util.List;

@FragmentName("SchoolNoticeReportsFragment")
public class SchoolNoticeReportsFragment extends BaseGroupFragment {

    @SimpleAutowire("json")
    String json;

    @SimpleAutowire("group_number")
    String mGroupNumber;

    @SimpleAutowire("message_type")
    String mMessageType;

    @SimpleAutowire("title")
    String title;

    public static Intent createIntent(Context context,String json,String groupNumber, String mType,String title){
        Intent intent = BaseFragment2.buildIntent(context, SchoolNoticeReportsFragment.class);
        IntentExtras.put(intent, SchoolNoticeReportsFragment.class,json, groupNumber, mType,title);
        return intent;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void handleResponse(Response response) {
        if (10496 == response.getRequestInfo().getRequestId()) {
            hideLoading();
            ReportDetailResponse resp = (ReportDetailResponse) response.getData();
            setReportData(resp.getReportData());
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void loadData() {
        JsonObject params = JsonUtils.parse(json).getAsJsonObject();
        ActionRequester requester = new ActionRequester(getAppContext());
        requester.getReportList(getUserId(), mGroupNumber, mMessageType,  JsonUtils.toRequestParams(params), getResponseListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(title);
        setUserVisibleHint(true);
    }

    @Override
    public void onItemClicked(int position, Object object) {
        ReportDetailResponse.ReportDetailData.ReportDetailCell item = (ReportDetailResponse.ReportDetailData.ReportDetailCell) object;
        // Clicks are ignored until the table adapter exists, and also for null cells or cells
        // without a tag.
        if (item == null || mTableAdapter == null) {
            return;
        }
        JsonObject tag = item.getTag();
        if (tag == null) {
            return;
        }
        if (tag.has("signedId")){
            String signedId = tag.get("signedId").getAsString();
            List<String> cIds = item.getIds();
            // The cell's first id is used as cId. A null or empty id list gives "".
            String cId = Utility.isNotEmpty((Collection<?>) cIds)?cIds.get(0):"";
            startActivity(SignedReportIntentFactory.createIntent(getContext(), cId, signedId));
        }else{
            // This branch requires a groupId member in the tag. Without it, get returns null and
            // getAsString cannot be called.
            final String groupId = tag.get("groupId").getAsString();
            // These arguments are passed positionally as json=tag JSON, groupNumber=groupId,
            // type=mMessageType, title=title, so the new screen gets its fields in that order.
            startActivity(createIntent(getActivity(),tag.toString(),groupId,mMessageType,title));
        }
    }
}
