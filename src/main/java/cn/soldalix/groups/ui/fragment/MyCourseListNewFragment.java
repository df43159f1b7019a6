/*
 * Lists the user's courses and opens the chosen one with an intent chosen by message type and mode
 * flags. Loader 1 reads local groups of type "23", drops entries with status "3" or "5", and fills
 * CourseAdapter2. The last opened course's type, number and name are kept in UserSettings, and
 * onActivityCreated reopens that course at once. Opened screens report back under request code 2,
 * the add button's screen under code 4, and an OK result from either is passed on through
 * setResultAndFinish. In push mode the loader is not created, CourseAdapter3 is used and an add
 * button is shown.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ResourceLibMessage;
import cn.soldalix.groups.ui.ResourceMainTab;
import cn.soldalix.groups.ui.adapter.CourseAdapter2;
import cn.soldalix.groups.ui.adapter.CourseAdapter3;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 我加入的课程
 */
@FragmentName("MyCourseListNewFragment")
public class MyCourseListNewFragment extends BaseResponseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * The empty view and join button are found in onViewCreated and shown when the loaded list is
	 * empty, so the loader must not deliver before the view exists.
	 */
	private View emptyView;
	private Button joinButton;
    private String groupNumber;
	private String groupId;
	private String messageType;
	private String resourceModel;

	private String groupName;
	private String groupType;
	private CourseAdapter2 adapter;
	private CourseAdapter3 pushAdapter;
	/**
	 * Kept across onCreateLoader calls, so a recreated view reuses the same loader instance.
	 */
	private CourseGroupLoader loader;
	private List<GroupListLoader.GroupInfo2> courses;
	private boolean fromPush;
	private boolean selectPpt;
	private String vcType;
	private boolean editClass;
	private String msgId;
	/**
	 * Stays null unless the "position" argument is given, so the extra is added only in that case.
	 */
	private Integer position;

	protected boolean selected = false;

	@Nullable
	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pref_sub_list_view, container, false);
	}

	/**
	 * For request id 2840 the progress is dismissed first; code 1 finishes with an empty result,
	 * and a missing body or any other code shows the error.
	 */
	@Override
	protected void handleResponse(Response response) {
		if (isAdded()) {
			switch (response.getRequestInfo().getRequestId()) {
				case 2840:
					dismissProgress();
					CourseDetailResp courseDetailResp = (CourseDetailResp) response.getData();
					if (courseDetailResp == null || courseDetailResp.getCode() != 1) {
						UIAction.showResponseError(this, getActivity(), response, 0);
						break;
					}
					setResultAndFinish(new Intent());
					break;
				default:
					super.handleResponse(response);
					break;
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loader starts before the saved course is checked, so the list still loads when the
		// reopened course screen returns.
		getLoaderManager().initLoader(1, null, this);

		String courseType = UserSettings.getRawString(getActivity(), getUserId2(), "course_type", "");
		String id = UserSettings.getRawString(getActivity(), getUserId2(), "course_number", "");
		String name = UserSettings.getRawString(getActivity(), getUserId2(), "course_name", "");

		// Both the number and the name must be non-empty to reopen; the saved type may be empty.
		if (StringUtils.isEmpty(id) || StringUtils.isEmpty(name)) {
			return;
		}

		openCourse(courseType, id, name);
	}

	/**
	 * Results that are not RESULT_OK go to super; an OK result with no data is dropped; codes 2
	 * and 4 both pass the data back unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (isAdded()) {
			if (resultCode != Activity.RESULT_OK) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			if (data == null) {
				return;
			}
			switch (requestCode) {
				case 2:
					if (data != null) {
						setResultAndFinish(data);
					}
					break;

				case 4:
					setResultAndFinish(data);
					break;

				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.join) {
			// The join screen is started and this screen is closed.
			Intent intent = NormalActivity.createJoinCourseIntent(getActivity());
			startActivity(intent);
			getActivity().onBackPressed();
		} else if (id == R.id.title_right_img_btn) {
			// This button is installed only in push mode; its screen reports back under code 4.
			Intent intent = NormalActivity.createDefaultIntent6(getActivity());
			NormalActivity.putSchoolExtras(intent, true, groupId, groupNumber, messageType);
			startActivityForResult(intent, 4);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each field changes only when its key is present, so absent keys keep null or false; the
		// arguments bundle itself must not be null.
		Bundle bundle = getArguments();
		if (bundle.containsKey("message_type")) {
			messageType = bundle.getString("message_type");
		}
		if (bundle.containsKey("resource_model")) {
			resourceModel = bundle.getString("resource_model");
		}
		if (bundle.containsKey("group_number")) {
			groupNumber = bundle.getString("group_number");
		}
		if (bundle.containsKey("group_id")) {
			groupId = bundle.getString("group_id");
		}
		if (bundle.containsKey("group_name")) {
			groupName = bundle.getString("group_name");
		}
		if (bundle.containsKey("group_type")) {
			groupType = bundle.getString("group_type");
		}
		if (bundle.containsKey("isFromPush")) {
			fromPush = bundle.getBoolean("isFromPush", false);
		}
		if (bundle.containsKey("is_selcet_ppt")) {
			selectPpt = bundle.getBoolean("is_selcet_ppt", false);
		}
		if (bundle.containsKey("is_selected")) {
			selected = bundle.getBoolean("is_selected", false);
		}
		if (bundle.containsKey("vc_type")) {
			vcType = bundle.getString("vc_type");
		}
		if (bundle.containsKey("is_edit_class")) {
			editClass = bundle.getBoolean("is_edit_class", false);
		}
		if (bundle.containsKey("msg_id")) {
			msgId = bundle.getString("msg_id");
		}
		if (bundle.containsKey("position")) {
			position = bundle.getInt("position");
		}
	}

	/**
	 * Outside push mode, the first call creates the loader and later calls mark the existing one
	 * as changed so it reloads. In push mode the field is returned as it stands, which is null
	 * unless a loader was created earlier. Any other id gives null.
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		switch (id) {
			case 1: {
				if (!fromPush) {
					if (loader == null) {
						loader = new CourseGroupLoader(getActivity(), getUserId2());
					} else {
						loader.onContentChanged();
					}
				}
				return loader;
			}
			default:
				break;
		}
		return null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroying loader 1 with the view means the next initLoader calls onCreateLoader again,
		// which reuses the kept loader field.
		getLoaderManager().destroyLoader(1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
			return;
		}
		GroupListLoader.GroupInfo2 groupInfo = (GroupListLoader.GroupInfo2) parent.getItemAtPosition(position);
		// The course is opened and then saved, so the next onActivityCreated reopens this same
		// course.
		if (groupInfo != null && groupInfo.getGroupId() != null) {
			String type = groupInfo.getType();
			String number = groupInfo.getNumber();
			String name = groupInfo.getName();
			openCourse(type, number, name);
			saveCourseInfo(type, number, name);
		}
	}

	/**
	 * Writes the three keys that onActivityCreated reads back.
	 */
	private void saveCourseInfo(String type, String number, String name) {
		UserSettings.setRawString(getActivity(), getUserId2(), "course_type", type);
		UserSettings.setRawString(getActivity(), getUserId2(), "course_number", number);
		UserSettings.setRawString(getActivity(), getUserId2(), "course_name", name);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		switch (loader.getId()) {
			case 1:
				if (!fromPush) {
					// The data is cast to ArrayList, so the loader must deliver that type.
					ArrayList<GroupListLoader.GroupInfo2> groupInfoList = (ArrayList<GroupListLoader.GroupInfo2>) data;
					if (groupInfoList == null || groupInfoList.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
						joinButton.setVisibility(View.VISIBLE);
						return;
					}
					// Matching entries are collected first and removed after the loop, because
					// removing during for-each would throw ConcurrentModificationException. For
					// example, A "1", B "3" and C "5" leave only A.
					ArrayList<GroupListLoader.GroupInfo2> removeList = null;
					for (GroupListLoader.GroupInfo2 g : groupInfoList) {
						// 跳过状态为 3 或 5 的课程
						if (!StringUtils.isEmpty(g.getStatus()) && ("3".equals(g.getStatus()) || "5".equals(g.getStatus()))) {
							if (removeList == null) {
								removeList = new ArrayList<GroupListLoader.GroupInfo2>();
							}
							removeList.add(g);
						}
					}
					if (removeList != null) {
						groupInfoList.removeAll(removeList);
					}
					addCourses(groupInfoList);
					break;
				}
			// In push mode case 1 falls through to here and the result is ignored.
			default:
				break;
		}
	}

	/**
	 * A list left empty by the status filter also shows the empty view and join button.
	 */
	private void addCourses(List<GroupListLoader.GroupInfo2> list) {
		if (list == null || list.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			joinButton.setVisibility(View.VISIBLE);
			return;
		}
		if (courses == null) {
			courses = new ArrayList<GroupListLoader.GroupInfo2>();
		}
		// Items are replaced, not appended, so each reload shows the latest courses only once.
		courses.clear();
		courses.addAll(list);
		if (courses == null || courses.isEmpty()) {
			return;
		}
		CourseAdapter2 adapter = getAdapter();
		adapter.setItems(courses);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Created on first use and shared by onViewCreated and addCourses.
	 */
	private CourseAdapter2 getAdapter() {
		if (adapter == null) {
			adapter = new CourseAdapter2(getActivity());
		}
		return adapter;
	}

	/**
	 * selected takes precedence over every message type. Outside it, the listed types open
	 * ResourceMainTab, "1047" and "1069" build NormalActivity course intents, and any other type
	 * leaves intent null so nothing starts. Every started screen uses request code 2, and its
	 * result finishes this fragment.
	 */
	private void openCourse(String courseType, String id, String name) {
		Intent intent = null;

		if (selected) {
			if ("1047".equals(messageType)) {
				intent = NormalActivity.buildCourseIntent2(getActivity(), groupId, groupNumber, groupName, groupType, courseType
						, id, name, messageType, resourceModel);

			}else {
				intent = ResourceMainTab.createCourseIntent(getActivity(), resourceModel, messageType, groupType, courseType, id, name);
			}
			// The edit-class extras are added only when editClass is set, and position and msg_id
			// only when they are present.
			if (editClass) {
				intent.putExtra("is_edit_class", editClass);
				if (position != null) {
					intent.putExtra("position", position);
				}
				if (!StringUtils.isEmpty(msgId)) {
					intent.putExtra("msg_id", msgId);
				}
			}
			intent.putExtra("from_vc", true);
			ResourceLibMessage.setSelected(intent, selected);
			ResourceMainTab.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, messageType);
			if (!StringUtils.isEmpty(vcType)) {
				ResourceLibMessage.setVcType(intent, vcType);
			}
		} else if ("1072".equals(messageType)
				|| "1074".equals(messageType)
				|| "1073".equals(messageType)
				|| "1156".equals(messageType)
				|| "1043".equals(messageType)
				|| "1151".equals(messageType)
				|| "1002".equals(messageType)
				|| "1181".equals(messageType)
				|| "1186".equals(messageType)
				|| "1208".equals(messageType)
				) {
			intent = ResourceMainTab.createCourseIntent(getActivity(), resourceModel, messageType, groupType, courseType, id, name);
			// PPT mode marks the tab as selecting with media type "ppt", and it also switches
			// CourseResourceLibMessageFragment into add-PPT mode through a static call rather than
			// through the intent.
			if (selectPpt) {
				ResourceMainTab.putSelected(intent, true);
				ResourceMainTab.putSelectPpt(intent, selectPpt);
				ResourceMainTab.putMediaType(intent, "ppt");
				CourseResourceLibMessageFragment.setAddPptMode(true);
			}
			ResourceMainTab.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, messageType);
		} else if ("1047".equals(messageType)) {
			intent = NormalActivity.buildCourseIntent2(getActivity(), groupId, groupNumber, groupName, groupType, courseType
					, id, name, messageType, resourceModel);
		}else if ("1069".equals(messageType)) {
            intent = NormalActivity.buildCourseIntent(getActivity(), groupId, groupNumber, groupName, groupType, courseType, "", id, name, messageType);
        }
		if (intent != null) {
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Nothing is cleared here; the adapter keeps the last list it was given.
	 */
	@Override
	public void onLoaderReset(Loader loader) {

	}

	/**
	 * The constructor passes type "23" to GroupListLoader. buildSelection keeps rows of this user
	 * whose status is not 'd' and whose type is "23", binding userId and then "23" to the two
	 * placeholders.
	 */
	static class CourseGroupLoader extends GroupListLoader {

		public CourseGroupLoader(Context context, String userId) {
			super(context, userId, new String[]{"23"}, null);
		}

		@Override
		protected void buildSelection() {
			selection = "MGroup.userId=? AND MGroup.status NOT IN ('d') AND MGroup.type=?";
			selectionArgs = new String[]{userId, "23"};
		}
	}

	/**
	 * The adapter used in push mode, created on first use.
	 */
	private CourseAdapter3 getPushAdapter() {
		if (pushAdapter == null) {
			pushAdapter = new CourseAdapter3(getActivity());
		}
		return pushAdapter;
	}

	/**
	 * The empty view and join button are bound here, before onLoadFinished or addCourses can use
	 * them; push mode gets the add button and CourseAdapter3.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UIAction.setFragmentTitleRes(this, R.string.chose_me_add_course);
		if (fromPush) {
			UIAction.setRightImageButton(view, R.drawable.ic_add, this);
		}

		UIAction.setSubTitleText(this, groupName);
		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(fromPush ? getPushAdapter() : getAdapter());

		emptyView = view.findViewById(R.id.empty_view);
		joinButton = (Button) view.findViewById(R.id.join);
		joinButton.setOnClickListener(this);
	}
}
