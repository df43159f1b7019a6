/*
 * Lets the user pick interest categories for a contact from category grids capped at ten
 * selections, and saves the difference from the stored hobbies. onCreate parses the stored hobbies
 * from the json argument and preselects them through toggleCategory. Grid taps toggle entries in
 * selectedIds and selectedCategories and push the new count to every grid. The confirm button runs
 * collectCategories, which diffs the selection against the stored list, and renderSections sends
 * that diff as a registration update; a successful reply closes the screen. A back press while a
 * selection list exists asks for confirmation before leaving.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.ArchivesInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.CategoryGridView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@FragmentName("EditInterestFragment")
public class EditInterestFragment extends SelectShowCategoryFragment  implements DialogInterface.OnClickListener,
		View.OnClickListener, CategoryGridView.GridListener, BackPressHandler {

	/**
	 * 选中分类的ids
	 */
	private ArrayList<String> selectedIds;

	/**
	 * 选中的分类
	 */
	protected HashMap<String, CategoryResp.Category> selectedCategories;

	/**
	 * Every grid bound so far, so that a selection change can update the count shown in all of
	 * them.
	 */
	private ArrayList<CategoryGridView> gridViews;

	/**
	 * Confirmation dialog shown on back press; any button on it closes the screen.
	 */
	private CustomDialog loadingDialog6;

	/**
	 * Stored hobbies from the json argument; these entries identify their category by categoryId,
	 * while grid categories use id.
	 */
	private List<CategoryResp.Category> categories;
	private String contactId;
	private String archiveId;
	private String contactName;
	/**
	 * The parsed archive, kept only when it had hobbies; collectCategories reloads categories from
	 * it after each diff.
	 */
	private ArchivesInfo categoryGroup;

	/**
	 * An empty diff closes the screen without a request; for example, with stored {7} and selected
	 * {7}, nothing is added or deleted. contactId must be numeric here or parseLong throws.
	 */
	private void renderSections(List<CategoryResp.Category> collectCategories) {
		if (collectCategories == null || collectCategories.isEmpty()) {
			closeSelf();
			return;
		}
		ModifyMobileRequest request = new ModifyMobileRequest();
		ModifyMobileRequest.BodyInfo bodyInfo = new ModifyMobileRequest.BodyInfo();
		bodyInfo.setId(Long.parseLong(contactId));
		ArchivesInfo archivesInfo = new ArchivesInfo();
		archivesInfo.setHobbies(collectCategories);
		if(!StringUtils.isEmpty(archiveId)) {
			archivesInfo.setArchivesId(Long.parseLong(archiveId));
		}
		// The request body carries the JSON that getHobbies2 builds from the archive above.
		bodyInfo.setJsonInfo(archivesInfo.getHobbies2());
		bodyInfo.setType("1");
		request.setBody(bodyInfo);
		initHandler();
		showProgress(R.string.submitting_data, false);
		UserManager manager = new UserManager(this.getActivity().getApplicationContext());
		manager.updateUserRegistration(request, getUserId2(), new WeakRefResponseListener(this));
	}

	/**
	 * Builds the change list: new selections become fresh entries with status "1", stored entries
	 * no longer selected get status "d", and kept ones are left out. For example, stored {5,7} and
	 * selected {7,9} give [9 with status "1", 5 with status "d"].
	 */
	private List<CategoryResp.Category> collectCategories() {
		ArrayList<CategoryResp.Category> addCategories = new ArrayList<>();
		if (selectedCategories != null && !selectedCategories.isEmpty()) {
			for (Map.Entry<String, CategoryResp.Category> categoryEntry : selectedCategories.entrySet()) {
				addCategories.add(categoryEntry.getValue());
			}
		}
		List<CategoryResp.Category> list = new ArrayList<>();
		if (categories != null && !categories.isEmpty()) {
			List<CategoryResp.Category> remaining = new ArrayList<>(categories);
			if (!addCategories.isEmpty()) {
				for (CategoryResp.Category category : addCategories) {
					boolean isDelete = false;
					long id = category.getId();
					Iterator<CategoryResp.Category> categoryIterator;
					for (categoryIterator = remaining.iterator(); categoryIterator.hasNext(); ) {
						CategoryResp.Category lastCategory = categoryIterator.next();
						// A stored entry with a null categoryId never matches, so it always ends
						// up marked for deletion.
						if (lastCategory.getCategoryId() != null && id == lastCategory.getCategoryId()) {
							// Matched entries are removed from remaining so that the leftovers
							// are the deletions; the break right after removal keeps the iterator
							// from failing.
							remaining.remove(lastCategory);
							isDelete = true;
							break;
						}
					}
					if (!isDelete) {
						CategoryResp.Category categoryResp = new CategoryResp.Category();
						categoryResp.setCategoryId(category.getId());
						categoryResp.setStatus("1");
						categoryResp.setName(category.getName());
						list.add(categoryResp);
					}
				}
			}
			if (!remaining.isEmpty()) {
				for (CategoryResp.Category category : remaining) {
					// remaining is a shallow copy, so this sets the status on the same objects
					// held in categories.
					category.setStatus("d");
					list.add(category);
				}
			}
			// categories itself is not trimmed above; only the copy in remaining is, so the loaded
			// entries stay available for the next save.
			if(categoryGroup!=null){
				categories = categoryGroup.getHobbies();
			}
		} else {
			// With no stored hobbies, every selection counts as new.
			if (!addCategories.isEmpty()) {
				for (CategoryResp.Category category : addCategories) {
					CategoryResp.Category categoryResp = new CategoryResp.Category();
					categoryResp.setCategoryId(category.getId());
					categoryResp.setStatus("1");
					categoryResp.setName(category.getName());
					list.add(categoryResp);
				}
			}
		}
		return list;
	}

	@Override
	public void onCategorySelected(CategoryResp.Category category) {
		// Categories without an id are ignored, because selection is keyed by the id string.
		if (category != null) {
			if (category.getId()!= null) {
				toggleCategory(String.valueOf(category.getId()), category);
				if (!gridViews.isEmpty()) {
					for (CategoryGridView categoryGridView : gridViews) {
						// The same total goes to each grid, so the limit counts the selection
						// across all grids, not per grid.
						int count = selectedIds != null && !selectedIds.isEmpty() ? selectedIds.size() : 0;
						categoryGridView.setSelectCount(count);
					}
				}
			}
		}
	}

	@Override
	protected void handleResponse(Response response) {
		if (!isAdded()) {
			return;
		}
		int requestId = response.getRequestInfo().getRequestId();
		switch (requestId) {
			// Only request 10 is handled here; any other id goes to the superclass.
			case 10:
				dismissProgress();
				BaseResp baseResp = (BaseResp) response.getData();
				if (baseResp == null || baseResp.getCode() != 1) {
					UIAction.showResponseError(this, getActivity(), response, 0);
					return;
				}
				closeSelf();
				break;
			default:
				super.handleResponse(response);
				break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.student_category_grid_view;
	}

	@Override
	protected int getGridColumns() {
		return 4;
	}

	@Override
	protected boolean isCommonCategoryEnabled() {
		return false;
	}

	@Override
	public void onMaxReached() {
		// 10 matches the cap set on each grid in bindGridView.
		showShortToast(getString(R.string.student_interest_max_count_tip, 10));
	}

	@Override
	protected void bindGridView(CategoryGridView gridView, List<CategoryResp.Category> categorys) {
		gridView.setGridListener(this);
		// Each grid gets its own copy of the ids, so no grid holds the selectedIds list itself.
		if (selectedIds != null && !selectedIds.isEmpty()) {
			ArrayList<String> ids = new ArrayList<>();
			ids.addAll(selectedIds);
			gridView.setSelectedIds(ids);
			int count = selectedIds != null && !selectedIds.isEmpty() ? selectedIds.size() : 0;
			gridView.setSelectCount(count);
		}
		gridView.setMaxCount(10);
		gridView.setCategories(categorys, getGridColumns());
		if (gridViews == null) {
			gridViews = new ArrayList<>();
		}
		// Binding the same grid again does not add a duplicate entry.
		if (!gridViews.contains(gridView)) {
			gridViews.add(gridView);
		}
	}

	/**
	 * Both collections are toggled by the same string id, so selectedIds stays equal to the key
	 * set of selectedCategories.
	 */
	public void toggleCategory(String category, CategoryResp.Category category1) {
		if (isCategorySelectable(category)) {
			if (selectedIds == null) {
				selectedIds = new ArrayList<String>();
			}
			if (selectedIds.contains(category)) {
				selectedIds.remove(category);
			} else {
				selectedIds.add(category);
			}
			if (selectedCategories == null) {
				selectedCategories = new HashMap<>();
			}
			if (!selectedCategories.containsKey(category)) {
				selectedCategories.put(category, category1);
			} else {
				selectedCategories.remove(category);
			}
		}
	}

	/**
	 * 判断是否可以选择
	 *
	 * @param category 要选择的分类
	 * @return true 可以选择
	 */
	public boolean isCategorySelectable(String category) {
		// Creates the map on first use; every key counts as selectable, whether or not it is
		// already selected.
		if (selectedCategories == null) {
			selectedCategories = new HashMap<>();
		}
		if (selectedCategories.containsKey(category)) {
			return true;
		}
		return true;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Arguments are required here; without them this line throws NullPointerException.
		contactId = arguments.getString("contact_id");
		contactName = arguments.getString("contact_name");
		String json = arguments.getString("json");
		archiveId = arguments.getString("ArchiveId");
		if (!StringUtils.isEmpty(json)) {
			ArchivesInfo archivesInfo = ArchivesInfo.parse(json);
			if(archivesInfo!=null) {
				List<CategoryResp.Category> hobbies = archivesInfo.getHobbies();
				if (hobbies != null && !hobbies.isEmpty()) {
					categoryGroup = archivesInfo;
					categories = hobbies;
					for (CategoryResp.Category category:categories){
						// Entries with a null categoryId are not preselected, but they stay in
						// categories, so saving marks them "d".
						if(category.getCategoryId()!=null && category.getCategoryId()!=0){
							// The copy takes its id from categoryId, so preselected entries match
							// grid categories, which are keyed by id.
							CategoryResp.Category category1 = new CategoryResp.Category();
							category1.setId(category.getCategoryId());
							category1.setName(category.getName());
							toggleCategory(String.valueOf(category.getCategoryId()),category1);
						}
					}
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissed during view teardown so that the dialog does not outlive the fragment's
		// window.
		if (loadingDialog6 != null) {
			if (loadingDialog6.isShowing()) {
				loadingDialog6.dismiss();
			}
			loadingDialog6 = null;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The button value is ignored, so any button of the confirmation dialog closes the screen.
		if (dialog == loadingDialog6) {
			closeSelf();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_right_img_btn:
				// The diff is computed at confirm time from the current selection.
				List<CategoryResp.Category> list = collectCategories();
				renderSections(list);
				break;
			default:
				super.onClick(view);
				break;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The contact's name from the arguments is shown as the subtitle.
		UIAction.setSubTitleText(this, contactName);
		UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
		UIAction.setFragmentTitleRes(this, R.string.student_interest_specialty);
	}

	/**
	 * Returning true while the dialog is shown consumes the back press; returning false lets it
	 * continue. The dialog is only shown when a selection list exists.
	 */
	@Override
	public boolean handleBackPressed() {
		// selectedIds becomes non-null on the first toggle, including the preselection in
		// onCreate, and stays non-null after being emptied, so stored hobbies or any tap make back
		// ask for confirmation.
		if (selectedIds != null) {
			if (loadingDialog6 == null) {
				loadingDialog6 = UIAction.createConfirmDialog(getActivity(), this);
			}
			if (!loadingDialog6.isShowing()) {
				loadingDialog6.show();
			}
			return true;
		}
		return false;
	}
}
