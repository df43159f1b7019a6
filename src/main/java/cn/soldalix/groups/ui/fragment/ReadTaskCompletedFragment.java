/*
 * Shows the completion screen of a reading task, where the user can go back or start the practice
 * for that task. onCreate copies the book id, book name, group number and task id from the
 * arguments, and onViewCreated sets the title and routes the back and start buttons to onClick.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("ReadTaskCompletedFragment")
public class ReadTaskCompletedFragment extends BaseResponseFragment implements View.OnClickListener {

	private String bookId;
	private String bookName;
	private String groupNumber;
	private String taskId;
	@Nullable
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.read_task_completed, container, false);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.read_start_praxis) {
			// closeSelf runs before the practice activity starts.
			closeSelf();
			// The task id fills two parameters, and "1089" is a fixed type value. The book id and
			// name come straight from the arguments.
			startActivity(NormalActivity.createReadPraxisIntent(getActivity(), groupNumber, taskId, "1089", taskId, bookId, bookName));
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		bookId = bundle.getString("book_id");
		bookName = bundle.getString("book_name");
		groupNumber = bundle.getString("group_number");
		taskId = bundle.getString("task_id");
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UIAction.setFragmentTitleRes(this,R.string.read_completed);
		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
		view.findViewById(R.id.read_start_praxis).setOnClickListener(this);
	}
}
