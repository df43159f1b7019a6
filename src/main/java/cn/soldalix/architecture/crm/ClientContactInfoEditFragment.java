package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户联系人信息编辑界面
 *
 */
@FragmentName("CRMEditClientContactInfoFieldFragment")
public class ClientContactInfoEditFragment extends EditSingleTextFragment {
    private String groupNumber;
    // 0-名字,1-职位,2-电话, 3-邮箱
    private int type;

    // 身份表id
    private String relationId;

    // meta_data中的id
    private String metaDataId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            type = args.getInt("type", 1);
            relationId = args.getString("relation_id");
            metaDataId = args.getString("meta_data_id");
        }
    }

    @Override
    protected void returnResult(String text) {
        GroupRelationInfo relationInfo = new GroupRelationInfo();

        try {
            relationInfo.setId(Long.parseLong(relationId));
        } catch (Exception e) {
            FileLogger.logError("CRMEditClientContactInfoFieldFragment", "parseLong error", e);
        }

        relationInfo.setGroupId(groupNumber);

        if (type == 0) {
            relationInfo.setName(text);
        } else if (type == 2) {
            relationInfo.setMobile(text);
        } else if (type == 1 || type == 3) {
            MetaData metaData = new MetaData();
            metaData.setObj(text);
            if (!StringUtils.isEmpty(metaDataId)) {
                try {
                    metaData.setId(Long.parseLong(metaDataId));
                } catch (Exception e) {
                    FileLogger.logError("CRMEditClientContactInfoFieldFragment", "parseLong error", e);
                }
            } else if (type == 1) {
                metaData.setMetaType("m_job");
            } else if (type == 3) {
                metaData.setMetaType("m_mail");
            }
            ArrayList<MetaData> metaDatas = new ArrayList<MetaData>(1);
            metaDatas.add(metaData);
            relationInfo.setMetaDatas(metaDatas);
        }

        ArrayList<GroupRelationInfo> relationInfos = new ArrayList<GroupRelationInfo>(1);
        relationInfos.add(relationInfo);
        initHandler();
        showProgress(R.string.submitting_data, false);
        new CRMManager(getActivity().getApplicationContext()).updateRelations(relationInfos, groupNumber,
                getUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 3844:
                    dismissProgress();

                    GroupResp resp = (GroupResp) response.getData();
                    if (resp == null || resp.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        break;
                    }
                    CRMManager.sendLocalBroadcast(getActivity(), new Intent("cn.soldalix.yjl.ly.action.CRM_CONTACT_DATA_CHANGED"));

                    Intent intent = new Intent();
                    intent.putExtra("text", getInputText());
                    if (metaDataId == null && (type == 3 || type == 1)) {
                        List<MetaData> metaDatas = resp.getMetaDatas();
                        if (metaDatas != null && !metaDatas.isEmpty()) {
                            MetaData metaData = metaDatas.get(0);
                            if (metaData != null) {
                                intent.putExtra("json_string", metaData.toJsonString());
                            }
                        }
                    }
                    setResultAndFinish(intent);

                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }
}
