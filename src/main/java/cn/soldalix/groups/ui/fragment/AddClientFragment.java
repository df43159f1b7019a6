/*
 * Edits one custom text entry of a group and saves it through CRMManager. onCreate reads the group
 * number, the entry's category id and its current text from the arguments. returnResult closes the
 * screen at once when the text is unchanged; otherwise it shows progress and sends a single
 * m_custom MetaData. handleResponse finishes with an empty result Intent when reply 3843 reports
 * code 1, and shows the error otherwise.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改自定义信息
 */
@FragmentName("AddClientActivityFragment")
public class AddClientFragment extends EditSingleTextFragment {

	private String groupNumber;
	private String categoryId;
    /**
     * The text shown when the screen opened; returnResult compares the edited text against it.
     */
    private String text;
	@Override
	protected void handleResponse(Response response) {
		if (!isAdded()) {
			return;
		}

		switch (response.getRequestInfo().getRequestId()) {
		case 3843:
			dismissProgress();
			GroupClientsResp r = (GroupClientsResp) response.getData();
			if (r != null && r.getCode() == 1) {
				setResultAndFinish(new Intent());
			} else {
				UIAction.showResponseError(this, getActivity().getApplicationContext(), response, 0);
			}
			break;
		default:
			super.handleResponse(response);
			break;
		}
	}

	@Override
	protected void returnResult(String text) {
		if (StringUtils.nullSafeEquals(text, this.text)) {
			closeSelf();
			return;
		}
		MetaData meta = new MetaData();
		// With no category id the MetaData is sent without an id; a non-numeric id makes
		// Long.parseLong throw.
		if (!StringUtils.isEmpty(categoryId)) {
			meta.setId(Long.parseLong(categoryId));
		}
		meta.setMetaType("m_custom");
		// The group number is sent twice: as the MetaData extension and as its own argument to
		// updateMetaDatas.
		meta.setExtension(groupNumber);
		// The edited text is sent as the key of the entry.
		meta.setKey(text);
		ArrayList<MetaData> list = new ArrayList<>(1);
		list.add(meta);
		initHandler();
		showProgress(R.string.submitting_data, false);
		new CRMManager(getActivity().getApplicationContext()).updateMetaDatas(list,
				groupNumber, getUserId2(), new WeakRefResponseListener(this));
	}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
		groupNumber = b.getString("group_number");
        categoryId = b.getString("category_id");
        text = b.getString("text");
    }
}
