/*
 * Edits the IP address bound to one classroom place category. onCreate rebuilds the category from
 * the JSON in the "text" argument, and initViews fills the title, status text and IP field from
 * it. The OK button checks the entered address and sends it through requestSetClassroomPlace. The
 * unbind button sends the same category with an empty value. Reply 305 with code 1 finishes the
 * screen with an empty result Intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IpUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

@FragmentName("VcLibAppSettingItemFragment")
public class IpAddressEditFragment extends BaseResponseFragment implements View.OnClickListener {

    private String groupId;
    private String groupNumber;
    private String messageType;
    private String gradeName;
    private EditText ipEditText;
    private TextView statusText;
    private Button unbindButton;
    /**
     * Null when the "text" argument is missing or empty; initViews then leaves the fields blank,
     * and saveIpAddress sends nothing.
     */
    private CategoryResp.Category category;
    private CategoryLogic service;

    /**
     * Reuses the shared key/value item layout for two rows: the editable IP row and the status
     * row.
     */
    private void initViews(View view) {
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        unbindButton = (Button) view.findViewById(R.id.unbind_btn);
        unbindButton.setOnClickListener(this);
        View ipEditItem = view.findViewById(R.id.ip_edit_item);
        UIAction.setKeyTextRes(ipEditItem, R.string.ip_address_name);
        UIAction.setValueHintRes(ipEditItem, R.string.hint_should);
        ipEditText = (EditText) ipEditItem.findViewById(R.id.value);
        View statusItem = view.findViewById(R.id.ip_status_item);
        UIAction.setKeyTextRes(statusItem, R.string.bind_status);
        statusItem.setOnClickListener(this);
        statusText = (TextView) statusItem.findViewById(R.id.value);

        // Status text cases: "1" shows normal and "0" shows exception. A non-empty status with an
        // empty value is then overwritten to unbound. Example: status "1" with no value ends as
        // unbound with the unbind button hidden. Any other non-empty status with a value keeps
        // whatever text the layout had.
        if (category != null) {
            UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(category.getName()));
            String value = category.getValue();
            String status = category.getStatus();
            if (!StringUtils.isEmpty(status)) {
                if (status.equals("1")) {
                    statusText.setText(R.string.normal_name);
                } else if (status.equals("0")) {
                    statusText.setText(R.string.exception_name);

                }
                if (!StringUtils.isEmpty(value)) {
                    ipEditText.setText(value);
                    ViewUtil.show(unbindButton);
                } else {
                    statusText.setText(R.string.unbound_status);
                }
            } else {
                statusText.setText(R.string.unbound_status);
            }
        }

        // Looks up an arrow view anywhere in the inflated layout and hides it.
        ViewUtil.hide(view.findViewById(R.id.arrow));
    }

    /**
     * true validates and saves the typed address; false clears the value to unbind.
     */
    private void saveIpAddress(boolean isUnSaveIp) {
        String value = ipEditText.getText().toString().toString();
        if (category == null) {
            return;
        }
        if (isUnSaveIp) {
            // Saving needs a non-empty address that IpUtils.isValidIp accepts; either failure
            // shows a toast and sends nothing.
            if (StringUtils.isEmpty(value)) {
                this.showLongToastRes(R.string.input_ip_address_tips);
                return;
            }
            if (!IpUtils.isValidIp(value)) {
                this.showLongToastRes(R.string.input_correct_ip_address);
                return;
            }
            // The category is changed in memory before the request, so a failed request leaves
            // this object holding the new value.
            category.setValue(value);
        } else {
            category.setValue("");
        }
        initHandler();
        showProgress(R.string.submitting_data, true);
        // The reply returns as request 305 in handleResponse.
        getCategoryLogic().requestSetClassroomPlace(getUserId2(), groupNumber, category, new WeakRefResponseListener(this));
    }

    private int getLayoutId() {
        return R.layout.vclib_app_ip_edit_fragment;
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * The service is created on first use.
     */
    private CategoryLogic getCategoryLogic() {
        // Built with the application context, so the helper keeps no reference to the activity.
        if (service == null) {
            service = new CategoryLogic(getActivity().getApplicationContext());
        }
        return service;
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            // The progress dialog from saveIpAddress is dismissed for every reply before the id is
            // checked.
            dismissProgress();
            switch (response.getRequestInfo().getRequestId()) {
                case 305: {
                    CategoryResp resp = (CategoryResp) response.getData();
                    // A reply whose code is not 1 leaves the screen open, with no message shown by
                    // this branch.
                    if (resp != null && resp.getCode() == 1) {
                        Intent intent = new Intent();
                        setResultAndFinish(intent);
                    }
                    break;
                }

                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            // OK saves the typed address and the unbind button clears it; both send the same
            // request.
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            saveIpAddress(true);
        } else if (id == R.id.unbind_btn) {
            saveIpAddress(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        gradeName = bundle.getString("grade_name");
        messageType = bundle.getString("message_type");
        groupNumber = bundle.getString("group_number");
        // The JSON here comes from the category chosen in GroupSwitchFragment2.
        String catoryString = bundle.getString("text");
        if (!StringUtils.isEmpty(catoryString)) {
            category = CategoryResp.Category.fromJson(catoryString);
        }
    }
}
