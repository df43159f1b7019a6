/*
 * Edits the text of one custom metadata entry of a group in the inherited single-line editor.
 * returnResult closes without a request when the text is unchanged; otherwise it sends one
 * MetaData through CRMManager.updateMetaDatas. handleResponse finishes with an empty result Intent
 * when request 3843 returns code 1, and otherwise shows the error.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("EditCustomFiledFragment")
public class EditCustomFieldFragment extends EditSingleTextFragment {

    private String groupNumber;
    private String categoryId;
    private String originalText;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        groupNumber = arguments.getString("group_number");
        categoryId = arguments.getString("category_id");
        // Kept so returnResult can detect an unchanged entry.
        originalText = arguments.getString("text");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            Request r = response.getRequestInfo();
            switch (r.getRequestId()) {
                case 3843:
                    // The progress shown by returnResult is dismissed before the result is
                    // checked, so a failed save leaves the editor open with an error shown.
                    dismissProgress();
                    GroupClientsResp resp = (GroupClientsResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        setResultAndFinish(new Intent());
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void returnResult(String text) {
        if (StringUtils.nullSafeEquals(text, originalText)) {
            closeSelf();
        } else {
            // The entry id comes from categoryId: it is omitted when categoryId is empty, and
            // otherwise categoryId must parse as a long. The type is "m_custom", the group number
            // goes into the extension and the new text into obj. The entry is sent as a
            // one-element list.
            MetaData metaDatas = new MetaData();
            if (!StringUtils.isEmpty(categoryId)) {
                metaDatas.setId(Long.parseLong(categoryId));
            }
            metaDatas.setMetaType("m_custom");
            metaDatas.setExtension(groupNumber);
            metaDatas.setObj(text);
            ArrayList<MetaData> list = new ArrayList<>(1);
            list.add(metaDatas);
            initHandler();
            showProgress(R.string.submitting_data, false);
            new CRMManager(getActivity().getApplicationContext()).updateMetaDatas(list, groupNumber,
                    getUserId2(), new WeakRefResponseListener(this));
        }
    }

}
