/*
 * Lets the user publish a service message about a chosen client, with sign-in or sign-out
 * addresses and the client's activity rate attached. Picking a client in onClick starts a picker
 * whose result (request 307) sets clientInfo and locationInfo and fires activity-rate request
 * 3863, which handleResponse shows in vitalityText. Picking addresses (request 32769) stores
 * addressList, and the address picker opens only once a client is set. When submitting,
 * buildMessage reads this shared state: it validates it, adds the contact extension, and converts
 * addresses into positions enabled or disabled by their distance from the client.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.Address;
import cn.soldalix.groups.logic.transport.data.AgentContact;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.data.ResourceListResp;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GeoDistance;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布服务(客户).
 */
@FragmentName("PublishServerFragment")
public class PublishServerFragment extends BasePublishFragment implements View.OnClickListener {
    /**
     * Read from the fragment arguments in onCreate; groupNumber is passed to the address picker
     * and groupName becomes the subtitle.
     */
    private String groupNumber;
    private String groupName;
    /**
     * Message type from the arguments, applied last in buildMessage, so it is the type the built
     * message carries.
     */
    private String messageType;
    /**
     * Selected client; null until the client picker returns, and both the address picker and
     * forced commits refuse to proceed while it is null.
     */
    private SchoolListResp.SchoolItem clientInfo;
    /**
     * The selected client's address, used as the centre for the distance check in fillPositions;
     * null makes every position enabled.
     */
    private Address locationInfo;

    private TextView clientText;

    /**
     * Resources returned by the address picker, replaced whole on each result and sent back to the
     * picker as JSON so it can show the current choice.
     */
    private List<ResourceListResp.Resource> addressList;
    private TextView addressText;
    private String addressDisplay;
    private TextView vitalityText;
    private CRMManager messageRequester;
    /**
     * Creates the manager on first use with the application context, so it does not keep a
     * reference to the activity.
     */
    private CRMManager getCrmManager()
    {
        if(messageRequester == null)
            messageRequester = new CRMManager(getActivity().getApplicationContext());
        return messageRequester;
    }
    /**
     * Appends one Position to list for each selected resource, copying name, id, type and
     * coordinates. Latitude and longitude must parse as doubles, or parseDouble throws.
     */
    private void fillPositions(List<Position> list, List<ResourceListResp.Resource> addressList)
    {
        if(!Utility.isEmpty(addressList)){
            // Allowed distance for this user, looked up once before the loop rather than once for
            // each resource.
            int mapArea = UserManager.getSignMapArea(getActivity(), getUserId2());
            for (ResourceListResp.Resource re : this.addressList){
                String lt = re.getLatitude();
                String ln = re.getLongitude();
                Double lat = Double.parseDouble(lt);
                Double ln2 = Double.parseDouble(ln);
                Position position = new Position();
                position.setName(re.getName());
                position.setId(re.getId());
                position.setType(re.type);
                position.setLatitude(lt);
                position.setLongitude(ln);
                // Addresses within the user's sign-in range of the client are enabled
                if(locationInfo == null){
                    position.setStatus(String.valueOf(Constants.EnableFlag.ENABLED));
                }else{

                    double dis = GeoDistance.haversineDistance(locationInfo.latitude,
                            locationInfo.longtitude,lat,ln2);
                    // The comparison is strict: with mapArea 500, a distance of 499.9 is enabled
                    // and exactly 500 is disabled.
                    if(dis<mapArea){
                        position.setStatus(String.valueOf(Constants.EnableFlag.ENABLED));
                    }else{
                        position.setStatus(String.valueOf(Constants.EnableFlag.DISABLED));
                    }
                }
                list.add(position);
            }

        }

    }

    /**
     * @param inflater           加载器
     * @param container          父容器
     * @param savedInstanceState 存儲对象
     */
    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_server, container, false);
    }

    /**
     * 构建消息
     *
     * @param forceCommit 强制提交
     */
    @Override
    protected Message buildMessage(boolean forceCommit) {
        // The checks run in order and stop at the first failure with a toast and a null result. A
        // missing client fails only when forceCommit is true, but an empty address list always
        // fails.
        if (forceCommit && clientInfo == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.server_object_title));
            return null;
        }if(Utility.isEmpty(addressList)){
            showLongToastRes(R.string.please_select_sign_in_or_out_address);
            return null;
        }

        // The base class builds the common message; a null result means it already rejected the
        // input.
        Message message = super.buildMessage(forceCommit);
        if (message == null) {
            return null;
        }

        // Even though isContentRequired returns false, an empty content still blocks publishing
        // here.
        if (StringUtils.isEmpty(message.getContent())) {
            showLongToastRes(R.string.server_content_empty_toast);
            return null;
        }

        if (clientInfo != null) {
            message.setType("1082");
            AgentContact agentContact = new AgentContact();
            AgentContact.ContactObject obj = new AgentContact.ContactObject();
            obj.setContactId(clientInfo.getId());
            agentContact.setContact(obj);

            // The extension carries only the client id as contact JSON, and the client name is set
            // separately as the object name.
            message.setExtension(agentContact.toJson());
            message.setObjectName(clientInfo.getName());
        }

        // Sized to addressList; fillPositions fills it, so every selected address becomes one
        // position.
        List<Position> list = new ArrayList<Position>(addressList.size());

        fillPositions(list,addressList);
        String vitalStr = vitalityText.getText().toString();
        if (!StringUtils.isEmpty(vitalStr)) {
            // The remark becomes the localized label, a full-width colon, then the rate, for
            // example label：85; it is skipped while no rate has arrived.
            message.setRemark(getString(R.string.vitality_indices)+"："+vitalStr);
        }


        message.setPositions(list);

        message.setType(messageType);
        return message;
    }

    /**
     * 处理http response
     *
     * @param response Http 请求返回的响应
     */
    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Reply to the activity-rate request sent after a client is picked; a code of 1 means
            // success, and any other code or a null body shows the response error instead.
            case 3863:
                CrmClientInfoResp resp = (CrmClientInfoResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    String ActiveRate =resp.getActiveRate();
                    vitalityText.setText(ActiveRate);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }

                break;
            default:
                super.handleResponse(response);
                break;
        }

    }

    /**
     * 获取输入框的提示res id
     */
    @Override
    protected int getHintRes() {
        return R.string.server_content_hint;
    }

    /**
     * 内容是否显示
     */
    @Override
    protected boolean isContentRequired() {
        return false;
    }

    /**
     * 是否显示phase, section, group 信息
     */
    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**
     * 空内容的错误Res
     *
     * @return 错误提示的res id
     */
    @Override
    protected int getEmptyErrorRes() {
        return R.string.server_content_empty_toast;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the fragment is detached, and the views and context would not
        // be usable then.
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results are handed to the base class without touching the selection.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {

            case 307: {
                if (data != null) {
                    final String txtList = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(txtList)) {
                        SchoolListResp.SchoolItem schoolItem = SchoolListResp.SchoolItem.parse(txtList);
                        if (schoolItem != null) {
                            Long schoolId = schoolItem.getId();
                            // Picking the client that is already selected does nothing, so it
                            // sends no duplicate activity request.
                            if(clientInfo!=null && clientInfo.getId().equals(schoolItem.getId())){
                                break;
                            }
                            showProgressDialog();
                            // The request goes out before clientInfo is updated; the reply lands
                            // in handleResponse case 3863, and the weak listener does not keep the
                            // fragment alive.
                            getCrmManager().getSchoolActive(String.valueOf(schoolId), new WeakRefResponseListener(this));
                            clientInfo = schoolItem;
                            clientText.setText(StringUtils.nullToEmpty(schoolItem.getName()));
                            locationInfo = schoolItem.getAddress();
                        }
                    }
                }
            }
            break;
            case 32769: {
                if (data != null) {
                    final String txtList = data.getStringExtra("text");
                    // The previous list is discarded. If the result parses to an empty list,
                    // addressText keeps its old label but buildMessage will reject the empty list.
                    addressList = Utility.parseJsonList(txtList, ResourceListResp.Resource.class);
                    if (Utility.isNotEmpty(addressList)) {
                        addressText.setText(R.string.select_count_title);
                    }
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitMessage();
        } else if (id == R.id.sign_in_or_out_address_item) {
            // Addresses are checked against the client's location, so a client must be chosen
            // before the address picker opens.
            if(clientInfo == null){
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.server_object_title));
            }else {
                Intent newIntent = NormalActivity.buildTitledTypeIntent(getActivity(), getMessageType(), 1, groupNumber, getString(R.string.visit_sign_out_or_int));
                if (Utility.isNotEmpty(addressList)) {
                    newIntent.putExtra("category_name", GsonUtil.getGson().toJson(addressList));
                }
                newIntent.putExtra("text", addressDisplay);
                startActivityForResult(newIntent, 32769);
            }
        } else if (id == R.id.client_item) {
            Intent getNameIntent = NormalActivity.openTypeGroup(getActivity(), getGroupNumber(),1);
            startActivityForResult(getNameIntent, 307);
        }
        else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        // getArguments must be non-null; the fragment expects these three keys from whoever
        // creates it.
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        messageType = bundle.getString("message_type");
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitle(this, getString(R.string.add_option_fmt,
                getString(R.string.publish_server_title)));
        UIAction.setSubTitleText(this, groupName);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        // The returned TextViews are kept so that activity results can update them; the vitality
        // item has no click listener because its value comes only from the server.
        clientText = UIAction.initOptionalItem(view, R.id.client_item, R.string.server_object_title, this,false);
        addressText = UIAction.initOptionalItem(view, R.id.sign_in_or_out_address_item, R.string.visit_sign_out_or_int, this, false);
        vitalityText = UIAction.initValueItemNoListener(view, R.id.user_reporter_item, R.string.visit_activi);
    }
}
