/*
 * Lists a group's app categories so the user can assign a person to each one. After the views are
 * built, onActivityCreated sends one request with the group number and the withUser argument, and
 * handleResponse either fills the adapter or shows the empty view. Tapping a row opens a picker
 * screen with request code 16386. onActivityResult writes the chosen user's id and name into the
 * matching Category held by the adapter, so the row updates without a new request.
 */
package cn.soldalix.groups.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.category.adapter.ExecuterAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;

/**
 * 设置各分类的执行人
 */
@FragmentName("SettingExecuterFragment")
public class SettingExecuterFragment extends BaseResponseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    protected LinearLayout emptyView;
    protected ProgressBar progressBar;

    private ListView listView;
    private ExecuterAdapter adapter;
    private CategoryLogic service;
    private String gradeName;
    private String messageType;
    private String groupId;
    private String groupNumber;
    private String withUser;

    /**
     * listView must be assigned before initHeader runs, because the header is inflated against it
     * and added to it.
     */
    private void initViews(View view) {
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitle(this, getString(getTitleRes()));
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(R.id.listViewId);
        listView.setOnItemClickListener(this);
        adapter = new ExecuterAdapter(getActivity());
        listView.setAdapter(adapter);
        initHeader();
    }

    private int getLayoutId() {
        return R.layout.setting_excuter_fragment;
    }

    private int getTitleRes() {
        return R.string.group_switch_title;
    }

    /**
     * The header is added as non-selectable, so tapping it never reaches onItemClick. It still
     * takes position 0, which puts the first category at position 1. getItemAtPosition resolves
     * positions through the header-aware adapter that the ListView wraps around ExecuterAdapter.
     */
    private void initHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, listView, false);
        listView.addHeaderView(header, null, false);
        TextView textView = (TextView) header.findViewById(R.id.section_title);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.work_excuter_tips);
    }

    private CategoryLogic getService() {
        if (service == null) {
            service = new CategoryLogic(getActivity().getApplicationContext());
        }
        return service;
    }

    /**
     * initHandler runs before the request is sent. The reply arrives in handleResponse under id
     * 1314.
     */
    private void loadData() {
        initHandler();
        getService().requestAppCategoryList(getUserId2(), groupNumber, withUser, null, false, new WeakRefResponseListener(this));
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }


    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // The progress bar is hidden for every reply, whatever its id, before the reply is
        // dispatched.
        ViewUtil.hide(progressBar);
        switch (response.getRequestInfo().getRequestId()) {
            // With code 1, a non-empty list replaces the adapter items and an empty or null list
            // shows the empty view. A code other than 1 changes neither view.
            case 1314: {
                CategoryResp r = (CategoryResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    ArrayList<CategoryResp.Category> list = r.getCategories();
                    if (list != null && !list.isEmpty()) {
                        ViewUtil.show(listView);
                        ViewUtil.hide(emptyView);
                        adapter.setItems(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        ViewUtil.show(emptyView);
                        ViewUtil.hide(listView);
                    }
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results go to the base class untouched. A RESULT_OK with null data
        // is ignored.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (data != null) {
            switch (requestCode) {
                // appCategoryId must parse as a long, and Long.valueOf throws on non-numeric text.
                // For example, with "12" the first Category whose id is 12 gets userId, even when
                // that is null. It also gets userName as its extension when the name is non-empty.
                // The loop stops there and the list is redrawn. If no row matches, nothing
                // changes.
                case 16386:
                    String userId = data.getStringExtra("userId");
                    String userName = data.getStringExtra("userName");
                    String categoryId = data.getStringExtra("appCategoryId");
                    if (!StringUtils.isEmpty(categoryId)) {
                        long longCategoryId = Long.valueOf(categoryId);
                        for (CategoryResp.Category category : adapter.getItems()) {
                            if (longCategoryId == category.getId()) {
                                if (!StringUtils.isEmpty(userName)) {
                                    category.setExtension(userName);
                                }
                                category.setUserId(userId);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is read without a null check, so the fragment must be created with an
        // arguments bundle.
        Bundle bundle = getArguments();
        gradeName = bundle.getString("grade_name");
        messageType = bundle.getString("message_type");
        groupNumber = bundle.getString("group_number");
        groupId = bundle.getString("group_id");
        withUser = bundle.getString("withUser");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category != null) {
            // Code is 1 for a row with no extension and 2 once it has one. onActivityResult stores
            // the picked user's name in the extension, so a row that has already been assigned
            // opens with code 2.
            int code = 1;
            if (!StringUtils.isEmpty(category.getExtension())) {
                code = 2;
            }
            // The category id is sent as a string. 16386 is the request code that onActivityResult
            // matches when the picker returns.
            startActivityForResult(NormalActivity.buildAppCategoryIntent(getActivity(), code, String.valueOf(category.getId()), groupId,
                    groupNumber, gradeName), 16386);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

}
