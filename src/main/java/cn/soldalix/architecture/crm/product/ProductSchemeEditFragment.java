/*
 * Reads the group, type and optional item JSON from the fragment arguments in onCreate, so item is
 * never null by the time the view is built. onViewCreated shows the type name and the current
 * title. onLeftButtonClick checks the title and sends the whole item through
 * CrmRequestService.saveScheme. The reply is matched on its request id in handleResponse.
 */
package cn.soldalix.architecture.crm.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CrmRequestService;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.SchemeResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Creates or edits one item of a CRM product scheme type: the title is entered, the tick saves
 * it (request 3879) and the screen closes with RESULT_OK so the scheme reloads.
 */
@FragmentName("ProductSchemeEditFragment")
public class ProductSchemeEditFragment extends TitleBarFragment {

    private String groupNumber;
    private String type;
    private String typeName;
    /**
     * Always non-null after onCreate. The whole object is sent, so fields the screen does not show
     * travel back as they were read from the JSON.
     */
    private SchemeResp.SchemeItem item;
    private EditText titleEdit;

    /**
     * @param itemJson the item to edit (SchemeItem JSON); null creates a new item of the type
     */
    public static Intent createIntent(Context context, String groupNumber, String type, String typeName, String itemJson) {
        // The keys put here must match the ones onCreate reads from getArguments.
        Intent intent = NormalActivity.createFragmentIntent(context, ProductSchemeEditFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("type", type);
        intent.putExtra("type_name", typeName);
        intent.putExtra("text", itemJson);
        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.crm_product_scheme_edit;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            type = args.getString("type");
            typeName = args.getString("type_name");
            String json = args.getString("text");
            // An empty or missing JSON leaves item null, and it is replaced by a fresh item just
            // below.
            if (!StringUtils.isEmpty(json)) {
                item = SchemeResp.SchemeItem.fromJson(json);
            }
        }
        if (item == null) {
            item = new SchemeResp.SchemeItem();
        }
        // Values from the JSON win; the type and type name from the arguments only fill fields the
        // item lacks, so an edited item keeps its own type.
        if (item.type == null) {
            item.type = type;
        }
        if (item.typeName == null) {
            item.typeName = typeName;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.crm_product_scheme);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        ((TextView) view.findViewById(R.id.crm_scheme_type)).setText(StringUtils.nullToEmpty(item.typeName));
        titleEdit = (EditText) view.findViewById(R.id.crm_scheme_title);
        titleEdit.setText(StringUtils.nullToEmpty(item.title));
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        // The title is trimmed, so one of only spaces shows the toast and nothing is sent.
        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showLongToastRes(R.string.crm_scheme_title_empty);
            return;
        }
        // The title is written into item before the request, so it stays changed even if the save
        // fails.
        item.title = title;
        initHandler();
        showProgress(R.string.submitting_data, false);
        // The service is given the application context rather than the activity.
        new CrmRequestService(getActivity().getApplicationContext())
                .saveScheme(item, groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // The progress is dismissed only for request 3879; other request ids fall to the base
        // class.
        if (response.getRequestInfo().getRequestId() == 3879) {
            dismissProgress();
            CommonResp resp = (CommonResp) response.getData();
            // A null body counts as failure and goes to showResponseError with 0 as its last
            // argument.
            if (resp != null && resp.getCode() == 1) {
                // The result intent carries no extras, so the caller learns only that the save
                // succeeded.
                setResultAndFinish(new Intent());
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }
}
