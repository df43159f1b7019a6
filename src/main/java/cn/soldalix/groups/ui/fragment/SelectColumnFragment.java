/*
 * Shows a group's categories as a pick list and acts on the tapped one. The group fields come from
 * the fragment arguments in onCreate, and onActivityCreated then calls loadData. loadData shows a
 * cached copy of the categories first and then requests fresh ones; handleResponse passes
 * successful results to showCategories, which fills the adapter. In select mode a tapped category
 * goes back to the caller as JSON. Otherwise it opens a message search limited to that category.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 学校栏目列表
 * <p/>
 */
@FragmentName("SelectColumnFragment")
public class SelectColumnFragment extends ListPickerFragment2<CategoryResp.Category> {

	/**
	 * 群组名称
	 */
	private String groupName;
	/**
	 * 群类型
	 */
	private String groupType;
	/**
	 * 群ID
	 */
	private String groupId;
	/**
	 * 群号
	 */
	private String groupNumber;
	/**
	 * Read from the "select" argument, false by default; onItemClick uses it to choose between
	 * returning the category and opening a search.
	 */
	private boolean selectMode;

	@Override
	protected CharSequence getItemLabel(CategoryResp.Category item) {
		return item.getName();
	}

	/**
	 * Items are replaced only when the list is non-empty, so an empty reply leaves the rows
	 * already shown, such as those from the cache.
	 */
	protected void showCategories(CategoryResp data) {
		List<CategoryResp.Category> categories = data.getCategorys();
		if (!Utility.isEmpty(categories)) {
			KeyValueAdapter<CategoryResp.Category> adapter = getOrCreateAdapter();
			adapter.setItems(categories);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void handleResponse(Response response) {
		// A response can arrive after the fragment is detached, when getActivity is null, so it is
		// dropped.
		if (!isAdded()) {
			return;
		}
		int requestId = response.getRequestInfo().getRequestId();
		switch (requestId) {
			case 1285:
			case 1292: {
				final CategoryResp data = (CategoryResp) response.getData();
				// Only code 1 counts as success; null data or any other code shows the response
				// error instead.
				if (data != null && data.getCode() == 1) {
					showCategories(data);
				} else {
					UIAction.showResponseError(this, getActivity(), response, 0);
				}
			}
				break;
			default:
				super.handleResponse(response);
				break;
		}
	}

	protected void loadData(String groupNumber) {
		// The cache file name and the request below both use the groupNumber field, not the method
		// parameter.
		String filePath = CategoryLogic.buildCategoryFileName(getUserId(), this.groupNumber, null, null, null, null, null, null);
		CategoryResp _categoryResp = Utility.loadCacheJson(getActivity(), getUserId(), filePath, CategoryResp.class);
		// A cached copy is shown at once, but the network request still goes out so the list is
		// refreshed when the reply reaches handleResponse.
		if (_categoryResp != null) {
			showCategories(_categoryResp);
		}
		showLoading();
		CategoryLogic logic = new CategoryLogic(getActivity().getApplicationContext());
		logic.requestSchoolMyColumnCategory(getUserId(), this.groupNumber, true, new WeakRefResponseListener(this));
	}

	@Override
	protected int getTitleResId() {
		return R.string.main_right_menu_school_column;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.pref_item_a;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreate has already read the arguments, so groupNumber is set by this point.
		loadData(groupNumber);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		if(data != null) {
			groupType = data.getString("group_type");
			groupId = data.getString("group_id");
			groupNumber = data.getString("group_number");
			groupName = data.getString("group_name");
			// With no arguments bundle, every group field stays null and selectMode stays false.
			selectMode = data.getBoolean("select", false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CategoryResp.Category t = (CategoryResp.Category) parent.getItemAtPosition(position);
		if(t != null) {
			Long categoryId = t.getId();
			// Items without an id do nothing when tapped.
			if (categoryId != null) {
				if(selectMode) {
					Intent intent = new Intent();
					// The caller gets the whole category as JSON in the "text" extra.
					intent.putExtra("text", t.toJson());
					setResultAndFinish(intent);
				} else {
					SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName, t.getName(), String.valueOf(categoryId));
					params.setSearchType(5);
					params.setMessageType("1011");
					startActivity(SearchMessage.createIntentWithOptions(getActivity(), params));
				}
			}
		}
	}
}
