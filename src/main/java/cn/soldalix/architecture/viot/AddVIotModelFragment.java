/*
 * Builds a new mode for a school from a name typed into a list header and four fixed device rows,
 * each with an open/closed check box. The rows are VIot objects held in style.relations and shown
 * by the adapter. Each check box carries its row object as a tag, so toggling writes "1" or "0"
 * straight into the object that will be sent. onLeftButtonClick reads the name, attaches the style
 * to a request body and calls addStyle. The response with request id 17675 closes the screen with
 * an OK result.
 */
package cn.soldalix.architecture.viot;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VIotService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

/**
 * 类 描 述：添加VIot模式
 */
@FragmentName(value = "AddVIotModelFragment")
public class AddVIotModelFragment extends SimpleListFragment<VIotsResp.VIot> implements CompoundButton.OnCheckedChangeListener {
    /**
     * Parsed with Long.valueOf in onActivityCreated, so it must hold a decimal number; null or any
     * other text throws NumberFormatException.
     */
    @SimpleAutowire(value = "school_id")
    private String mSchoolId;
    private TextView modelNameText;
    private VIotService requestTask;

    /**
     * Holds the school id, the relation rows and, once submitted, the mode name. It is built in
     * onActivityCreated and completed with the name in onLeftButtonClick.
     */
    private VIotRequestBody.VIotStyle style;

    /**
     * 进入添加VIot模式Fragment
     *
     * @param fragment    启动当前fragment的fragment
     * @param schoolId    所在学校的ID
     * @param requestCode 请求码
     */
    public static void launch(Fragment fragment, String schoolId, int requestCode) {
        Intent intent = createActivityIntent(fragment.getActivity(), AddVIotModelFragment.class);
        intent.putExtra("school_id", schoolId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onLeftButtonClick(View view, int id) {
        super.onLeftButtonClick(view, id);

        VIotRequestBody body = new VIotRequestBody();
        // The name is read at submit time, so any edits made after the header was created are
        // included.
        style.setStyleName(modelNameText.getText().toString());
        body.viotStyle = style;

        showProgressCancelable(R.string.submitting_data);
        requestTask.addStyle(body, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();

        BaseResp r = (BaseResp) response.getData();

        switch (requestId) {
            case 17675:
                dismissProgress();
                // No extras are returned; the OK code alone reports that the mode was added.
                setResultAndFinish(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VIotsResp.VIot data) {
        super.bindItem(holder, data);

        holder.setText(R.id.key, StringUtils.nullToEmpty(data.getName()));
        CheckBox view = holder.getView(R.id.chk_is_work_on);
        // Removing the listener before setChecked stops a recycled row from firing
        // onCheckedChanged and writing its new state into the previous item.
        view.setOnCheckedChangeListener(null);
        // The tag is set before the listener is attached again, so onCheckedChanged always finds
        // this row's own item.
        view.setTag(data);
        // Only "1" counts as open; the defaults are "0", so every row starts unchecked.
        view.setChecked("1".equals(data.getIsopen()));
        view.setOnCheckedChangeListener(this);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_check;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The service and handler are created here, before any submit needs them.
        requestTask = new VIotService(getAppContext());

        initHandler();

        // 输入框
        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.viot_header_model_name, recyclerView, false);
        modelNameText = UIAction.initValueItemNoListener(view1, R.id.item_viot_model_name, R.string.viot_model_name);
        // The header is inflated against the RecyclerView without being attached, then handed to
        // the adapter as a row above the device rows.
        adapter.addHeaderView(view1);

        style = new VIotRequestBody.VIotStyle();
        style.setSchoolId(Long.valueOf(mSchoolId));
        ArrayList<VIotsResp.VIot> relations = new ArrayList<VIotsResp.VIot>();
        style.relations = relations;
        // The four rows differ only in their name string and category type; each starts closed
        // with "0".
        VIotsResp.VIot data = new VIotsResp.VIot();
        data.setName(AppResources.getString(R.string.viot_model_light));
        data.setIsopen("0");
        data.setCategoryType("7");
        relations.add(data);
        data = new VIotsResp.VIot();
        data.setName(AppResources.getString(R.string.viot_model_curtain));
        data.setCategoryType("8");
        data.setIsopen("0");
        relations.add(data);
        data = new VIotsResp.VIot();
        data.setName(AppResources.getString(R.string.viot_model_fan));
        data.setCategoryType("6");
        data.setIsopen("0");
        relations.add(data);
        data = new VIotsResp.VIot();
        data.setName(AppResources.getString(R.string.viot_model_air));
        data.setCategoryType("2");
        data.setIsopen("0");
        relations.add(data);
        // The adapter is given the style's own relation objects, which is what lets check box
        // changes reach the request body.
        adapter.setNewData(style.relations);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the VIot bound in bindItem; checked is stored as "1" and unchecked as "0".
        VIotsResp.VIot data = (VIotsResp.VIot) buttonView.getTag();
        data.setIsopen(isChecked ? "1" : "0");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.viot_model_add);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }
}
