/*
 * Shows the classroom place categories of one group and opens an editor for a chosen one. Once the
 * activity exists, loadSwitchData looks up the group row by group number and user id through
 * ContentQueries. It takes that row's PId as the classroom and requests its place list. Reply 1280
 * fills the adapter, or shows the empty view when the list is empty. Tapping a row starts the item
 * editor with request code 16386 and the category passed as JSON. A RESULT_OK return that carries
 * data reloads the list.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CategoryStatusAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.List;

/**
 * 群开关
 */
@FragmentName("VcLibAppSettingFragment")
public class GroupSwitchFragment2 extends BaseResponseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private String groupId;
    private String groupNumber;
    private String messageType;
    private String gradeName;
    /**
     * Hidden on every reply that reaches handleResponse while the fragment is added.
     */
    protected ProgressBar progressBar;
    /**
     * Shown in place of listView when a 1280 reply has no categories.
     */
    protected LinearLayout emptyView;

    private ListView listView;
    private CategoryStatusAdapter categoryAdapter;
    /**
     * Created on first use by getService.
     */
    private CategoryLogic requestHelper;

    /**
     * Runs from onViewCreated, which the fragment lifecycle calls before onActivityCreated, so the
     * views and adapter exist before loadSwitchData can get a reply.
     */
    private void initViews(View view) {
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitle(this, getString(getTitleRes()));
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(R.id.listViewId);
        listView.setOnItemClickListener(this);
        categoryAdapter = new CategoryStatusAdapter(getActivity());
        listView.setAdapter(categoryAdapter);
    }

    private int getLayoutId() {
        return R.layout.vclib_app_setting_fragment;
    }

    private int getTitleRes() {
        return R.string.group_switch_title;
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
     * Built with the application context, so the helper holds no reference to the activity.
     */
    private CategoryLogic getService() {
        if (requestHelper == null) {
            requestHelper = new CategoryLogic(getActivity().getApplicationContext());
        }
        return requestHelper;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadSwitchData();
    }

    /**
     * If no group row is found, or its PId is empty, nothing is requested and the list stays as it
     * was.
     */
    private void loadSwitchData() {
        initHandler();
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
        if (group != null) {
            String classroom = group.getPId();
            if (StringUtils.isEmpty(classroom)) {
                return;
            }
            // The reply returns as request 1280 in handleResponse.
            getService().requestClassroomPlaceList(getUserId2(), groupNumber, classroom, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            // Done before the switch so the spinner goes away for every request id, including
            // those passed to the base class.
            ViewUtil.hide(progressBar);
            switch (response.getRequestInfo().getRequestId()) {
                case 1280: {
                    CategoryResp resp = (CategoryResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        List<CategoryResp.Category> categories = resp.getDatas2();
                        // Null and empty lists are treated alike: the empty view replaces the
                        // list, and the early return skips the break.
                        if (categories == null || categories.isEmpty()) {
                            ViewUtil.show(emptyView);
                            ViewUtil.hide(listView);
                            return;
                        }
                        // A reply with code other than 1 changes nothing except hiding the
                        // progress bar.
                        ViewUtil.show(listView);
                        ViewUtil.hide(emptyView);
                        categoryAdapter.setItems(categories);
                        categoryAdapter.notifyDataSetChanged();
                    }
                    break;
                }

                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Non-OK results are passed straight to the base class; an OK result with null data is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            if (Activity.RESULT_OK != resultCode) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            if (data == null) {
                return;
            }
            switch (requestCode) {
                // The editor for a category returned OK, so the place list is requested again to
                // show its new value.
                case 16386: {
                    loadSwitchData();
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Only the title's back button is handled; it behaves like the system back key.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    /**
     * getArguments must not be null; groupNumber and groupId are later passed to the editor
     * screen.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        gradeName = bundle.getString("grade_name");
        messageType = bundle.getString("message_type");
        groupNumber = bundle.getString("group_number");
        groupId = bundle.getString("group_id");
    }


    /**
     * No header check is made here; a null item at the position is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // The category is sent to the editor as JSON; IpAddressEditFragment reads it back from its
        // "text" argument.
        Intent intent = NormalActivity.newVcLibAppSettingItemIntent(getActivity(), groupId, groupNumber, gradeName, item.toJson());
        startActivityForResult(intent, 16386);
    }
}
