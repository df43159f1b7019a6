/*
 * Shows the beds of one dormitory room as a paged list. onActivityCreated requests beds for the
 * dorm id, handleResponse puts them in the adapter on success, and convert fills three labeled
 * rows per bed: occupant, description and price. Tapping the occupant row opens that person's info
 * screen when the bed has a person id.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormConfirmRequest;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormBedResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("TeacherDormDetailFragment")
public class TeacherDormDetailFragment extends BaseListFragment<DormBedResp.DormBed> {

    @SimpleAutowire("publishId")
    protected String mPublishId;
    @SimpleAutowire("sub_title")
    protected String mSubTitle;
    /**
     * Id used to load the beds. The floor screen passes the tapped floor item's id in this slot.
     */
    @SimpleAutowire("dormId")
    protected String mDormId;
    @SimpleAutowire("msg_id")
    protected String mMsgId;

    /**
     * The floor screen passes its own subtitle joined with the floor name as subTitle, which is
     * shown under the title.
     */
    public static Intent createIntent(Context context, String subTitle, String dormId, String publishId, String msgId) {
        Intent intent = BaseFragment2.createActivityIntent(context, TeacherDormDetailFragment.class);
        IntentExtras.put(intent, TeacherDormDetailFragment.class, subTitle, dormId, publishId, msgId);
        return intent;
    }

    protected int getTitleResId() {
        return R.string.dormitory_select_detail;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.dorm_detail_item;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    /**
     * Fills the bed number into the section heading, then fills three key/value rows. Only the
     * occupant row is clickable. The description and price rows hide their arrows with INVISIBLE,
     * which keeps their layout space but shows no arrow.
     */
    @Override
    public void convert(BaseRVHolderWrapper holder, DormBedResp.DormBed dormBed) {
        super.convert(holder, dormBed);
        View section = holder.getView(R.id.section_item);
        TextView sub = section.findViewById(R.id.section_title);
        sub.setText(getString(R.string.bed_no_fmt, dormBed.getBedNo()));

        View pIte = holder.getView(R.id.person_item);
        TextView keyPt = pIte.findViewById(R.id.key);
        keyPt.setText(R.string.bed_person);
        TextView valuePt = pIte.findViewById(R.id.value);
        valuePt.setText(StringUtils.nullToEmpty(dormBed.getPersonName()));
        pIte.setOnClickListener(this);
        // Views are recycled, so the tag is reset on each bind; onClick reads it to find the bed.
        pIte.setTag(dormBed);

        View dItem = holder.getView(R.id.desc_item);
        TextView keyDt = dItem.findViewById(R.id.key);
        keyDt.setText(R.string.bed_desc);
        TextView valueDt = dItem.findViewById(R.id.value);
        valueDt.setText(StringUtils.nullToEmpty(dormBed.getDescription()));
        View arrowDt = dItem.findViewById(R.id.arrow);
        arrowDt.setVisibility(View.INVISIBLE);

        View prItem = holder.getView(R.id.price_item);
        TextView keyPr = prItem.findViewById(R.id.key);
        keyPr.setText(R.string.bed_price);
        TextView valuePr = prItem.findViewById(R.id.value);
        valuePr.setText(getString(R.string.bed_price_fmt, String.valueOf(dormBed.getPrice())));
        View arrowPr = prItem.findViewById(R.id.arrow);
        arrowPr.setVisibility(View.INVISIBLE);
    }

    /**
     * A null reply or any code other than 1 shows the error and leaves the list unchanged.
     * Otherwise the returned beds replace the adapter data.
     */
    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 143362:
                DormBedResp resp = (DormBedResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                List<DormBedResp.DormBed> data = resp.getBeds();
                mAdapter.setNewData(data);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DormConfirmRequest dormConfirmRequest = new DormConfirmRequest(getAppContext());
        dormConfirmRequest.loadBeds(mDormId, getResponseListener());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.person_item) {
            DormBedResp.DormBed bedItem = (DormBedResp.DormBed) v.getTag();
            if (bedItem == null) {
                return;
            }
            // A bed with no person id opens nothing.
            if (bedItem.getPersonId() == null) {
                return;
            }
            startActivity(WelcomePersonInfoFragment.newIntent(getActivity(), String.valueOf(bedItem.getPersonId())));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, getTitleResId());
        // An absent subtitle shows as an empty string.
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(mSubTitle));
    }
}
