/*
 * Collects the data for a new school and submits it. The area comes from one of two sources: an
 * area picker, or a location lookup that starts once location permission is granted and ends in a
 * server area query. The learning sections come from ClassTreeSchoolCategoryFragment, with the
 * current selection passed to it and returned as JSON. onLeftButtonClick checks the area, the name
 * and the sections, sums the section values and sends a createSchool request. handleResponse reads
 * the reply: on success it requests group info, then opens the school selection screen, or the
 * main screen if the reply has no group id.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.extension.api.request.ContentRequester;
import cn.soldalix.groups.extension.api.request.content.model.SchoolAreaResp;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClassTreeInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.location.LocationCallback;
import cn.soldalix.groups.logic.location.LocationHelper;
import cn.soldalix.groups.logic.location.LocationInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2.ActivityResultCallback;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.oem.SelectTreeGroupSchoolIdFragment;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ClassTreeCreateSchoolFragment")
public class ClassTreeCreateSchoolFragment extends BaseFragment2 implements LocationCallback{
    @SimpleAutowire("name")
    String mName;
    private TextView  areaView;
    private EditText nameInput;
    private TextView categoryView;
    /**
     * Set either from the area picker's JSON or from the area lookup reply in handleResponse; the
     * lookup path fills in only the id, and the visible text is then the one written by
     * onLocationResult.
     */
    private SchoolAreaResp.SchoolArea selectedArea;
    /**
     * Replaced as a whole by each picker result and sent back to the picker as JSON so it can
     * pre-check the current choice; null until the first result.
     */
    private ArrayList<CategoryResp.Category> selectedCategories;
    private LocationHelper locationHelper;

    /**
     * Called from onPermissionsGranted, so the helper exists only after permission is granted;
     * onDestroyView releases it.
     */
    protected void setupLocationHelper() {
        locationHelper = new LocationHelper(getActivity(), false, this);
        locationHelper.prepare();
        locationHelper.startLocation();
    }
    /**
     * The checks run in a fixed order: area, then name, then sections. The first one that fails
     * shows its prompt and stops, so no request is sent.
     */
    @Override
    protected void onLeftButtonClick(View v, int action) {
        if (selectedArea == null) {
            showMessage(getString(R.string.please_select_fmt, getString(R.string.competition_city)));
            return;
        }

        // The emptiness check uses the trimmed text, but setName below stores the text exactly as
        // typed.
        if (StringUtils.isEmpty(nameInput.getText().toString().trim())) {
            showMessage(getString(R.string.please_input_fmt, getString(R.string.class_tree_create_school_name)));
            return;
        }

        if (selectedCategories == null || selectedCategories.isEmpty()) {
            showMessage(getString(R.string.please_select_fmt, getString(R.string.class_learning_section)));
            return;
        }
        ClassTreeInfo c = new ClassTreeInfo();
        c.setAreaId(selectedArea.getId());
        c.setName(nameInput.getText().toString());

        // Each section's value string is parsed and added to the total, so values "1" and "4" give
        // category "5". Empty values are skipped, and a non-numeric value makes Integer.valueOf
        // throw NumberFormatException.
        int sum = 0;
        for (CategoryResp.Category category : selectedCategories) {
            if (!StringUtils.isEmpty(category.getValue())) {
                sum += Integer.valueOf(category.getValue());
            }
        }
        // The progress shown here is hidden in handleResponse case 373.
        showProgress(R.string.submitting_data);
        // 学段
        c.setCategory(String.valueOf(sum));
        new ClockRequestLogic(getAppContext()).createSchool(c, getUserId(), getRequestCallback());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Location starts only through onPermissionsGranted; if permission is never granted, the
        // area has to be picked by hand.
        PermissionHelper permissionHelper = PermissionHelper.getInstance();
        permissionHelper.setForceRequest(true);
        permissionHelper.requestPermissionsFromFragment(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_item: {
                // 选择地区
                Intent intent = NormalActivity.newAreaIntent(getActivity(), "1", null, getString(R.string.select_province));
                // The picker returns the chosen area as JSON in the "text" extra. The callback
                // does not check resultCode; it relies only on data being present.
                startForResult(intent, 4097, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // The area picker may return no data, for example on cancel. The old
                        // choice is then kept.
                        if (data == null) {
                            return;
                        }
                        String s = data.getStringExtra("text");
                        if (StringUtils.isEmpty(s)) {
                            return;
                        }
                        // A JSON string that cannot be parsed gives null, which clears both the
                        // selection and the shown text.
                        selectedArea = SchoolAreaResp.SchoolArea.fromJson(s);
                        if (selectedArea == null) {
                            areaView.setText("");
                        } else {
                            areaView.setText(StringUtils.nullToEmpty(selectedArea.getName()));
                        }
                    }
                });
                break;
            }
            case R.id.category_item: {
                // An empty string tells the picker that nothing is selected yet; otherwise the
                // current selection is serialized with CategoryResp.
                String value = "";
                if (selectedCategories != null) {
                    CategoryResp resp = new CategoryResp();
                    resp.setCategories(selectedCategories);
                    value = resp.toJson();
                }
                Intent intent = ClassTreeSchoolCategoryFragment.newIntent(getActivity(), value);
                startForResult(intent, 4100, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // As with the area picker, a null data intent keeps the old selection.
                        if (data == null) {
                            return;
                        }
                        String jsonInfo = data.getStringExtra("text");
                        if (StringUtils.isEmpty(jsonInfo)) {
                            return;
                        }
                        CategoryResp resp = CategoryResp.fromJson(jsonInfo);
                        if (resp == null) {
                            return;
                        }
                        selectedCategories = resp.getCategories();
                        if (selectedCategories == null || selectedCategories.isEmpty()) {
                            categoryView.setText("");
                            return;
                        }
                        // Joins the names with "、" and then removes the trailing separator, so
                        // sections "A" and "B" show as "A、B".
                        StringBuilder builder = new StringBuilder();
                        for (CategoryResp.Category category : selectedCategories) {
                            builder.append(category.getName()).append("、");
                        }
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        categoryView.setText(builder.toString());
                    }
                });
                break;
            }

            default:
                super.onClick(v);
                break;
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check is needed because the helper is only created after permission is granted.
        if (locationHelper != null) {
            locationHelper.release();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.class_tree_create_school_title);

        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        areaView = UIAction.initValueItem(view, R.id.area_item, R.string.competition_city, this);
        areaView.setHint(R.string.hint_should);

        UIAction.setupEditItem(view, R.id.name_item, R.string.class_tree_create_school_name);
        // The editable field is the "value" child inside the name_item row. It is filled with
        // mName, the "name" extra from newIntent.
        nameInput = (EditText) view.findViewById(R.id.name_item).findViewById(R.id.value);
        nameInput.setHint(R.string.hint_should);
        nameInput.setText(mName);

        categoryView = UIAction.initValueItem(view, R.id.category_item, R.string.class_learning_section, this);
        categoryView.setHint(R.string.hint_should);

        focusEditText(nameInput);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        setupLocationHelper();
    }


    @Override
    protected void handleResponse(Response response) {
        // Dispatches on the request id. Ids not handled here go to the base class.
        int requestId = response.getRequestInfo().getRequestId();
        switch(requestId) {
            // Result of createSchool. The progress shown in onLeftButtonClick is hidden before the response
            // code is checked.
            case 373: {
                hideProgress();
                GroupResp resp0 = (GroupResp)response.getData();
                // Only code 1 counts as success; a missing or failed reply shows the response
                // error and stays on this screen.
                if (null == resp0 || resp0.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                showShortToastRes(R.string.action_successful);
                // Group info for id 0 is requested through the same callback, so its reply also
                // goes through handleResponse.
                new ClockRequestLogic(getAppContext()).requestGroupInfo(getUserId(), Long.valueOf(0), getRequestCallback());
                ClassTreeInfo groupInfo = resp0.getClassTreeInfo();
                if (null != groupInfo && groupInfo.getId() != null) {
                    // Backs out of this screen before starting the next one, so that Back from the
                    // school selection screen does not return to this form.
                    getActivity().onBackPressed();
                    startActivity(
                            SelectTreeGroupSchoolIdFragment.createIntent(getActivity(), String.valueOf(groupInfo.getId()), groupInfo.getName(), groupInfo.getType(), true)

                    );
                } else {
                    // 找不到群信息,默认跳到首页
                    startActivity(MGApp.getInstance().buildMainIntent(getActivity(), false).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;
            }
            case 1795: {
                SchoolAreaResp areaResp = (SchoolAreaResp)response.getData();
                if (areaResp == null || areaResp.getCode() != 1) {
                    return;
                }
                // A null or zero id leaves any earlier selection unchanged; otherwise it replaces
                // it with an area that has only an id set.
                if (areaResp.getAreaId() != null && areaResp.getAreaId() != 0) {
                    selectedArea = new SchoolAreaResp.SchoolArea();
                    selectedArea.setId(areaResp.getAreaId());
                }
                break;
            }

            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    /**
     * 创建意图。<br>
     *
     * @param context 上下文
     * @return 意图
     */
    public static Intent newIntent(Context context, String name) {
        // The name is stored with IntentExtras for this class; the screen reads it back through
        // the autowired "name" field mName.
        final Intent intent = BaseFragment2.createActivityIntent(context, ClassTreeCreateSchoolFragment.class);
        IntentExtras.put(intent, ClassTreeCreateSchoolFragment.class, name);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.class_tree_create_school;
    }

    /**
     * A null result shows an error toast and leaves the area unset.
     */
    @Override
    public void onLocationResult(int i, LocationInfo locationInfo) {

        if (locationInfo == null) {
            showShortToastRes(R.string.get_local_error);
            return;
        }

        String province = locationInfo.getProvince();// 省
        String city = locationInfo.getCity(); // 市
        String county = locationInfo.getDistrict(); // 县
        // Missing parts count as empty, so province "A", a null city and district "C" give "AC".
        String area = StringUtils.nullToEmpty(province) + StringUtils.nullToEmpty(city) + StringUtils.nullToEmpty(county);
        areaView.setText(area);
        // 发送地理信息
        ContentRequester contentRequester = new ContentRequester(getActivity().getApplicationContext());
        // The query is keyed by district. Its reply comes back through getRequestCallback, and
        // handleResponse reads it as a SchoolAreaResp in case 1795 to set selectedArea.
        contentRequester.requestContent("area", county, "VXiao", getRequestCallback());
    }
}
