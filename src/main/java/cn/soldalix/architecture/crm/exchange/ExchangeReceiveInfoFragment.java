/*
 * Fills the inherited phone, area and address inputs with a default receive address. When no JSON
 * text was passed in, it requests the "m_exchange_default_receive_info" setting for the group, and
 * it handles responses with request id 7433 by parsing them into an ExpressWrapper.
 */
package cn.soldalix.architecture.crm.exchange;

import android.os.Bundle;

import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ExpressWrapper;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.LendGoodsInputFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 描述: 申请换货地址
 */
@FragmentName("InputExChangeInfoFragment")
public class ExchangeReceiveInfoFragment extends LendGoodsInputFragment {

    /**
     * Returning true opts this fragment into the inherited response callback that handleResponse
     * overrides.
     */
    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 7433 is handled here; every other id goes to the parent's handling.
        switch (response.getRequestInfo().getRequestId()) {
            case 7433: {
                CategoryResp resp = (CategoryResp) response.getData();
                List<MetaData> l = resp.getMetaDatas();
                if (Utility.isNotEmpty(l)) {
                    // Only the first MetaData entry is used, and its obj string is read as
                    // ExpressWrapper JSON. An empty list, a blank string, a null wrapper or a null
                    // express leaves all three inputs untouched.
                    MetaData data = l.get(0);
                    String v = data.getObj();
                    if (StringUtils.isNotBlank(v)) {
                        ExpressWrapper wrapper = GsonUtil.getGson().fromJson(v, ExpressWrapper.class);
                        if (wrapper != null && null != wrapper.express) {
                            // nullToEmpty turns a missing phone, area or address into an empty
                            // string, so that input is cleared rather than given null.
                            mobileInput.setText(StringUtils.nullToEmpty(wrapper.express.phone));
                            areaText.setText(StringUtils.nullToEmpty(wrapper.express.area));
                            addressInput.setText(StringUtils.nullToEmpty(wrapper.express.address));
                        }
                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //无接收数据才获取默认收货地址
        if (StringUtils.isEmpty(jsonText)) {
            // The group id is looked up from groupNumber, and only this one setting key is
            // requested.
            initHandler();
            new VcManager(getAppContext()).loadSettings(ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), groupNumber), new String[]{"m_exchange_default_receive_info"}, new WeakRefResponseListener(this));
        }
    }

}
