/*
 * Shows the user's mistake-answer categories as an expandable list and returns the one the user
 * picks to the caller. After the view is built, onActivityCreated starts a request through a
 * lazily created PraxisManager. Its reply reaches handleResponse, which puts a made-up "all" group
 * carrying the total count at the front. showCategories then gives the list to the adapter and
 * expands every group. Tapping the first group or any child puts that category's id into a result
 * intent and finishes; taps on other groups are consumed and do nothing.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.List;

/**
 * 选择错题的类别
 */
@FragmentName(value = "PraxisMistakeAnswerCategoryFragment")
public class ListFragment extends BaseResponseFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	/**
	 * Shown in place of the list when the reply fails or holds no categories; hidden again each
	 * time a load starts.
	 */
	private View emptyView;
	private ProgressBar progressBar;
	private ExpandableListView listView;
	private CategoryExpandableAdapter adapter;

	/**
	 * Created on first use by getApiClient from the application context rather than the activity.
	 */
	private PraxisManager apiClient;

	/**
	 * Called from onViewCreated, so the list, adapter and progress bar exist before
	 * onActivityCreated sends the request. The progress bar made visible here stays up until
	 * handleResponse hides it.
	 */
	private void initViews(View view) {
		UIAction.setFragmentTitleRes(this, R.string.filter_site_title);
		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
		listView = (ExpandableListView) view.findViewById(R.id.expand_list);
		adapter = new CategoryExpandableAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);

		emptyView = view.findViewById(R.id.empty_view);
		progressBar = (ProgressBar) view.findViewById(R.id.load_progress);
		ViewUtil.showIfHidden(progressBar);
	}

	/**
	 * A null id is sent as an empty string, and the "all" entry built in handleResponse never has
	 * setId called; a category with id 12 is sent as "12".
	 */
	private void setResultCategory(CategoryResp.Category category) {
		Intent intent = new Intent();
		intent.putExtra("category_id", category.getId() != null ? String.valueOf(category.getId()) : "");
		setResultAndFinish(intent);
	}

	/**
	 * A null or empty list swaps the list for the empty view. Otherwise every group is expanded
	 * after the data is set, because onGroupClick consumes group taps and the user has no other
	 * way to open a group.
	 */
	private void showCategories(List<CategoryResp.Category> list) {
		if (list == null || list.isEmpty()) {
			ViewUtil.showIfHidden(emptyView);
			ViewUtil.hideIfShown(listView);
		} else {
			ViewUtil.hideIfShown(emptyView);
			ViewUtil.showIfHidden(listView);
			adapter.setGroups(list);
			adapter.notifyDataSetChanged();
			for(int n = 0; n < adapter.getGroupCount(); n++){
				//展开所有group
				listView.expandGroup(n);
			}
		}
	}

	private PraxisManager getApiClient() {
		if (apiClient == null) {
			apiClient = new PraxisManager(getActivity().getApplicationContext());
		}
		return apiClient;
	}

	/**
	 * Hides any empty view left from before; the reply is handled later in handleResponse.
	 */
	private void loadCategories() {
		ViewUtil.hideIfShown(emptyView);
		initHandler();
		getApiClient().getMistakeAnswerCategory(new WeakRefResponseListener(this));
	}

	@Nullable
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.praxis_mistake_answer_category_view, container, false);
	}

	@Override
	protected void handleResponse(Response response) {
		// Replies can arrive after the fragment is detached, when touching views or calling
		// getString would fail, so they are dropped.
		if (!isAdded()) {
			return;
		}
		// The spinner is hidden for every reply, including replies passed on to the superclass.
		ViewUtil.hideIfShown(progressBar);
		switch (response.getRequestInfo().getRequestId()) {
			case 4373: {
				CategoryResp resp = (CategoryResp) response.getData();
				List<CategoryResp.Category> categories = null;
				// A missing body or any code other than 1 shows an error and then reaches
				// showCategories with null, which shows the empty view.
				if (resp == null || resp.getCode() != 1) {
					UIAction.showResponseError(this, getActivity(), response, 0);
				} else {
					categories = resp.getCategorys();
					//增加一个第一级分类——全部
					if (categories != null && !categories.isEmpty()) {
						// The "all" group is added only when real categories exist, so an empty
						// reply still shows the empty view. It goes to index 0, which getGroupView
						// and onGroupClick treat specially; for example [A, B] becomes [all, A,
						// B], with all's count set to the reply's total count.
						CategoryResp.Category category = new CategoryResp.Category();
						category.setName(getString(R.string.all));
						category.setCount(resp.getTotalCount());//错题总数
						categories.add(0, category);
					}
				}
				showCategories(categories);
			}
			break;
			default:
				super.handleResponse(response);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewUtil.showIfHidden(progressBar);
		loadCategories();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Reads the tapped group's child list directly; returning false leaves the list view's
		// default click handling in place.
		setResultCategory(adapter.getGroupItem(groupPosition).getChilds().get(childPosition));
		return false;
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
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Returns true for every group, so a tap never expands or collapses a group. Only position 0,
	 * the "all" entry, can be chosen as a result; the other groups act as section headers.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (groupPosition == 0){
			setResultCategory(adapter.getGroupItem(groupPosition));
		}
		return true;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	/**
	 * 错题类别列表适配器
	 *
	 */
	public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

		/**
		 * Null until setGroups is called; getGroupCount reports 0 for null, while getGroupItem and
		 * getChildItem expect a filled list and valid indexes.
		 */
		private List<CategoryResp.Category> groups;
		private LayoutInflater inflater;

		public CategoryExpandableAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public CategoryResp.Category getGroupItem(int i) {
			return groups.get(i);
		}

		public CategoryResp.Category getChildItem(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getChilds().get(childPosition);
		}

		/**
		 * 设置类别列表
		 */
		public void setGroups(List<CategoryResp.Category> groups) {
			this.groups = groups;
			this.notifyDataSetChanged();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildItem(groupPosition, childPosition);
		}

		/**
		 * Every child and group reports id 0, and hasStableIds returns false.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
		                         View convertView, ViewGroup parent) {
			CategoryViewHolder holder;
			CategoryResp.Category category;
			// Recycled child rows get their holder back from the view's tag. Only keyText and
			// valueText are looked up, because the child layout is a plain key/value row.
			if (convertView == null) {
				holder = new CategoryViewHolder();
				convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
				holder.keyText = (TextView) convertView.findViewById(R.id.key);
				holder.valueText = (TextView) convertView.findViewById(R.id.value);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}
			category = getChildItem(groupPosition, childPosition);
			//类别名称
			holder.keyText.setText(StringUtils.nullToEmpty(category.getName()));
			// A null count is shown as 0.
			int count = category.getCount() != null ? category.getCount() : 0;
			holder.valueText.setText(String.valueOf(count));
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// A group with no child list reports zero children.
			List<CategoryResp.Category> list = groups.get(groupPosition).getChilds();
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupItem(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups != null ? groups.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			CategoryViewHolder holder;
			CategoryResp.Category category;

			if (convertView == null) {
				holder = new CategoryViewHolder();
				convertView = inflater.inflate(R.layout.list_filter_category_item, parent, false);
				holder.prefParent = convertView.findViewById(R.id.pref_parent);
				holder.keyText = (TextView) convertView.findViewById(R.id.key);
				holder.valueText = (TextView) convertView.findViewById(R.id.value);
				holder.sectionParent = convertView.findViewById(R.id.section_parent);
				holder.sectionText = (TextView) convertView.findViewById(R.id.section_title);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}
			category = getGroupItem(groupPosition);
			// Group rows share one layout with two panels that replace each other: position 0
			// shows the key/value panel with name and count, and every other position shows only
			// the section title. Rows are recycled, so each branch also clears the text of the
			// panel it hides.
			if (groupPosition == 0) {
				ViewUtil.showIfHidden(holder.prefParent);
				ViewUtil.hideIfShown(holder.sectionParent);
				holder.keyText.setText(StringUtils.nullToEmpty(category.getName()));
				int count = category.getCount() != null ? category.getCount() : 0;
				holder.valueText.setText(String.valueOf(count));
				holder.sectionText.setText("");
			} else {
				ViewUtil.hideIfShown(holder.prefParent);
				ViewUtil.showIfHidden(holder.sectionParent);
				holder.sectionText.setText(StringUtils.nullToEmpty(category.getName()));
				holder.keyText.setText("");
				holder.valueText.setText("");
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Class Name: CategoryViewHolder
		 */
		class CategoryViewHolder {
			/**
			 * prefParent, sectionParent and sectionText are set only for group rows; child rows
			 * leave them null.
			 */
			public View prefParent, sectionParent;
			public TextView keyText;
			public TextView valueText;
			public TextView sectionText;
		}
	}
}
