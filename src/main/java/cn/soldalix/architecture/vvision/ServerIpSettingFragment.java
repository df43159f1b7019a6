/*
 * One screen serves both addresses: the type argument picks both the title and the meta type key
 * that is read and written. When the activity is created, the screen asks for the group's console
 * settings and copies the first entry with the matching key into the edit box. The tick wraps a
 * single MetaData for that key, the group and the user in a GroupResp. A reply code of 1 closes
 * the screen, and any other reply shows the response error. Each request shows a cancelable
 * progress, and its reply dismisses it.
 */
package cn.soldalix.architecture.vvision;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.VisionManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one server address ("host[:port]") of a group's video devices, kept as a group setting
 * (meta data of the group): type 0 the local server, type 1 the remote server. The current value
 * comes with the group's console settings (request 65547); the tick saves it (request 285) and
 * closes the screen.
 */
@FragmentName(value = "ServerIpSettingFragment")
public class ServerIpSettingFragment extends TitleBarFragment {

    /**
     * These are the meta type keys under which the two addresses are stored. Both the save and the
     * match against the loaded list use them, so a value saved under a changed key would no longer
     * be found.
     */
    static final String META_LOCAL_SERVER_IP = "m_vvision_local_server_ip";
    static final String META_SERVER_IP = "m_vvision_server_ip";

    private String groupNumber;
    private int type;
    private EditText addressEdit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            // Without arguments, groupNumber stays null and type stays 0, which is the local
            // server.
            type = args.getInt("type", ServerIpSettingActivity.TYPE_LOCAL_SERVER);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.server_ip_setting;
    }

    private String getMetaType() {
        // Any type other than TYPE_SERVER maps to the local server key; for example, 0 or an
        // unknown 5 both edit the local address.
        return type == ServerIpSettingActivity.TYPE_SERVER ? META_SERVER_IP : META_LOCAL_SERVER_IP;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(type == ServerIpSettingActivity.TYPE_SERVER ? R.string.vvision_server_ip : R.string.vvision_local_server_ip);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        addressEdit = (EditText) view.findViewById(R.id.server_ip_edit);
        addressEdit.setHint(R.string.server_ip_setting_hint);
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        showProgressCancelable(R.string.loading_data);
        // The box is empty until this reply arrives. Text typed before then is overwritten by the
        // loaded value through setText.
        new VisionManager(getAppContext()).getConsoleSetting(groupNumber, new WeakRefResponseListener(this));
    }

    /** The tick: saves the typed address (an empty one clears the setting). */
    @Override
    protected void onLeftButtonClick(View v, int id) {
        String address = addressEdit.getText().toString().trim();
        MetaData metaData = new MetaData();
        metaData.setMetaType(getMetaType());
        // The group number goes in the extension field, which ties the setting to this group.
        metaData.setExtension(groupNumber);
        metaData.setUserId(Long.valueOf(getUserId2()));
        metaData.setObj(address);
        List<MetaData> metaDatas = new ArrayList<>(1);
        metaDatas.add(metaData);
        // The single entry is wrapped in a GroupResp, which is the request type addGroupMetaData
        // takes.
        GroupResp request = new GroupResp();
        request.setMetaDatas(metaDatas);
        showProgressCancelable(R.string.submitting_data);
        new GroupManager(getAppContext()).addGroupMetaData(request, getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment has left its activity are dropped, because the
        // edit box and the result calls need an attached fragment.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 65547: {
                dismissProgress();
                VVisionResp resp = (VVisionResp) response.getData();
                // The box is filled only when the code is 1 and the list is not empty. Otherwise
                // it stays as it is, and no error is shown.
                if (resp != null && resp.getCode() == 1 && Utility.isNotEmpty(resp.metaDatas)) {
                    for (MetaData md : resp.metaDatas) {
                        // The first entry with this type's key wins, and any later duplicates are
                        // ignored.
                        if (md != null && getMetaType().equals(md.getMetaType())) {
                            addressEdit.setText(StringUtils.nullToEmpty(md.getObj()));
                            // Moves the cursor to the end of the loaded text, so editing continues
                            // from there.
                            addressEdit.setSelection(addressEdit.getText().length());
                            break;
                        }
                    }
                }
                break;
            }
            case 285: {
                dismissProgress();
                BaseResp resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // The result intent carries no data; the saved address is not sent back to the
                    // caller.
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                // Replies with other request ids go to the base class.
                super.handleResponse(response);
                break;
        }
    }
}
