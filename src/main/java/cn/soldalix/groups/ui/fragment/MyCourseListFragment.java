/*
 * Shows the courses of a group for one contact and either opens content for a chosen course or
 * returns it to the caller. onActivityCreated first shows a cached list and then fetches a fresh
 * one; the response with request id 7169 replaces the adapter items and updates the selectable
 * flag. Item clicks save the course in UserSettings and then, depending on fromMe and contactType,
 * open a detail or space screen or finish with the course as JSON. The title's add button starts a
 * selection screen with request code 24576, and a RESULT_OK for that code reloads the list.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.ResourceCourseManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ResourceCourseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectExampleCourse;
import cn.soldalix.groups.ui.adapter.MixedItemAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Group, contact and mode values are read from the arguments in onCreate and are used by both the
 * request and the click handlers.
 */
@FragmentName("MyCourseListFragment")
public class MyCourseListFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String groupNumber;
    private String contactType;
    private String contactId;
    private String contactName;
    private String groupName;
	/**
	 * When true, a click opens content for the course; when false, the course is returned to the
	 * caller as a result.
	 */
	private boolean fromMe;
    private ListView listView;
    private MixedItemAdapter adapter;
    /**
     * Starts true and is overwritten by every shown response, so it decides which selection screen
     * the add button opens.
     */
    private boolean selectable = true;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    /**
     * A failed 7169 response shows the error and returns before super.handleResponse runs; every
     * other path, including unknown ids, reaches super.
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
				case 7169:
					ResourceCourseResp resp = (ResourceCourseResp) response.getData();
					if (resp == null || resp.getCode() != 1) {
						UIAction.showResponseError(this, getActivity(), response, 0);
						return;
					}
					showCourses(resp);
					break;
                default:
                    break;
            }
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		// The cache key must be built from the same arguments, including "3", that loadCourses
		// sends, or the cached list never matches the fetched one.
		String key = ResourceCourseManager.buildCourseListKey(getUserId2(), groupNumber, contactId, contactType, "3");
		// The cached copy is shown only when its code is 1.
		ResourceCourseResp resp = Utility.loadCacheJson(getActivity(), getUserId2(), key, ResourceCourseResp.class);
		if (resp != null && resp.getCode() == 1) {
			showCourses(resp);
		}
		// The network request always follows, so the fetched list replaces whatever the cache
		// showed.
		loadCourses();
    }

    /**
     * Only RESULT_OK with request code 24576 reloads the list; results that arrive after the
     * fragment is detached are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (isAdded()) {
            if (resultCode != Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            switch (requestCode) {
				case 24576:
                    loadCourses();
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
        } else if (id == R.id.title_right_img_btn) {
			if (!selectable) {
				selectCourse();
			}else {
				selectCourseFromGroup();
			}
        }
	}

    /**
     * Arguments must be present; missing string keys give null fields, and "from_me" defaults to
     * false.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        contactType = bundle.getString("contact_type");
        contactId = bundle.getString("contact_id");
        contactName = bundle.getString("contact_name");
		fromMe = bundle.getBoolean("from_me", false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are skipped: with one header, position 0 gives -1 and the click is ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        ResourceCourseResp.CourseItem courseItem = (ResourceCourseResp.CourseItem) parent.getItemAtPosition(position);
        if (courseItem != null && courseItem.getId() != null) {
			// The chosen course is stored before branching, so it is saved even when no screen
			// opens.
			UserSettings.setResourceCourseInfo(getActivity(), getUserId2(), groupNumber, courseItem);
			if (fromMe) {
				// In fromMe mode, contactType "2" opens the course detail and "4" opens the course
				// space; any other type only saves the course.
				if ("2".equals(contactType)) {
					openCourseDetail(courseItem);
				}else if ("4".equals(contactType)) {
					Intent intent = NormalActivity.createCourseSpaceIntent(getActivity(), contactId, contactName,
							String.valueOf(courseItem.getId()), courseItem.getName());
					startActivity(intent);
				}
			} else {
				// The caller receives the course serialised by toJson in the "text" extra.
				Intent data = new Intent();
				data.putExtra("text", courseItem.toJson());
				setResultAndFinish(data);
			}
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleView = (TextView) view.findViewById(R.id.title_text);
		// If fromMe is set but contactType is neither "2" nor "4", no title resource is set here.
		if (fromMe && !StringUtils.isEmpty(contactType)) {
			if ("2".equals(contactType)) {
				UIAction.setFragmentTitleRes(this, R.string.my_teacher_space_title);
			} else if ("4".equals(contactType)) {
				UIAction.setFragmentTitleRes(this, R.string.student_space_title);
			}
		}else {
			UIAction.setFragmentTitleRes(this, R.string.my_course_title);
		}
        TextView subTitleView = (TextView) view.findViewById(R.id.sub_title_text);
        // Without a contact name the subtitle is removed and the title is centred in its parent.
        if (StringUtils.isEmpty(contactName)) {
            subTitleView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleView.setLayoutParams(params);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(StringUtils.nullToEmpty(contactName));
        }

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
		if (!StringUtils.isEmpty(contactType) && "2".equals(contactType)) {
			UIAction.setRightImageButton(view, R.drawable.ic_add, this);
		}

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        UIAction.setEmptyListViewDefault(listView, getActivity(), null);
        // The list uses the same lazily created adapter that showCourses fills, so cached data
        // shown in onActivityCreated appears in this list.
        listView.setAdapter(getAdapter());
    }

	/**
	 * A course of type "28" passes its id as the extension id with contactType "1", and any other
	 * course passes it as the course id with contactType "2". The three group app types are
	 * collected in the fixed order 1072, 1047, 1073. If none is present, nothing opens. With two
	 * or more, a version screen gets the parallel label and code arrays. With one, a resource
	 * screen opens; for example, if only 1047 is present, buildResourceIntent receives "3" and
	 * "1047".
	 */
	private void openCourseDetail(ResourceCourseResp.CourseItem courseItem) {
		if (courseItem == null || courseItem.getId() == null) {
			return;
		}
		String courseId = "";
		String courseExtensionId = "";
		String name = courseItem.getName();
		String contactType = "2";
		if ("28".equals(courseItem.getType())) {
			courseExtensionId = String.valueOf(courseItem.getId());
			contactType = "1";
		}else {
			courseId = String.valueOf(courseItem.getId());
		}

		boolean isAllowPraxis = ContentQueries.GroupAppRecord.hasAppOfType(getActivity(), "1047", getUserId2());
		boolean isAllowResource = ContentQueries.GroupAppRecord.hasAppOfType(getActivity(), "1072", getUserId2());
		boolean isAllowVcLib = ContentQueries.GroupAppRecord.hasAppOfType(getActivity(), "1073", getUserId2());

		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> messages = new ArrayList<String>();
		if (isAllowResource) {
			items.add("1072");
			messages.add(getString(R.string.resource_collect_title));
		}
		if (isAllowPraxis) {
			items.add("1047");
			messages.add(getString(R.string.praxis_collect_title));
		}
		if (isAllowVcLib) {
			items.add("1073");
			messages.add(getString(R.string.vc_lib_title));
		}
		if (items.isEmpty()) {
			return;
		}

		Intent intent;
		if (items.size() >= 2) {
			intent = NormalActivity.buildResourceVersionIntent(getActivity(), contactType, courseId, courseExtensionId, name,
					messages.toArray(new String[messages.size()]), items.toArray(new String[items.size()]));
		} else {
			if (isAllowResource) {
				intent = NormalActivity.buildResourceIntent(getActivity(),
						contactType, "6", courseId, courseExtensionId, name, "1072");
			} else if (isAllowPraxis) {
				intent = NormalActivity.buildResourceIntent(getActivity(),
						contactType, "3", courseId, courseExtensionId, name, "1047");
			} else {
				intent = NormalActivity.buildResourceIntent(getActivity(),
						contactType, "7", courseId, courseExtensionId, name, "1073");
			}
		}
		startActivity(intent);
	}

	/**
	 * The adapter items are replaced with the response items; selectable becomes true only when
	 * the flag is present and equals EnableFlag.ENABLED.
	 */
	private void showCourses(ResourceCourseResp resp) {
		List<ResourceCourseResp.CourseItem> courseItems = resp.getItems();
		MixedItemAdapter adapter = getAdapter();
		adapter.setItems(courseItems);
		adapter.notifyDataSetChanged();
		selectable = resp.getFlag() != null && Constants.EnableFlag.ENABLED == resp.getFlag();
	}

    /**
     * Created on first use, so showCourses and onViewCreated share one instance.
     */
    private MixedItemAdapter getAdapter() {
        if (adapter == null) {
            adapter = new MixedItemAdapter(getActivity());
        }
        return adapter;
    }

	/**
	 * The request passes the same "3" argument that the cache key in onActivityCreated uses, and
	 * it runs on the application context.
	 */
	private void loadCourses() {
		initHandler();
		new ResourceCourseManager(getActivity().getApplicationContext()).
				getResourceCourseList(getUserId2(), groupNumber, "3", contactId, contactType, new WeakRefResponseListener(this));
	}

	/**
	 * The example-course picker is opened with "5", a grade title, the group number and submit
	 * enabled; its OK result under 24576 triggers a reload.
	 */
	private void selectCourse() {
		Intent intent = SelectExampleCourse.createIntent(getActivity(), "5");
		SelectExampleCourse.putTitle(getString(R.string.select_grade_title), intent);
		SelectExampleCourse.putGroupNumber(intent, groupNumber);
		SelectExampleCourse.putSubmitEnable(intent, true);
		startActivityForResult(intent, 24576);
	}

	/**
	 * Opens the group course picker for the current group and contact, using the same 24576 reload
	 * path.
	 */
	private void selectCourseFromGroup() {
		startActivityForResult(NormalActivity.createCourseSelectIntent(getActivity(), groupNumber, groupName, contactId, contactType), 24576);
	}

}
