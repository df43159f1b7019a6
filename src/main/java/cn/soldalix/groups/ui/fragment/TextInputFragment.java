/*
 * Shows a fixed list of questions parsed from a JSON "text" argument, titled with the "title"
 * argument or a default string. onCreate reads the title and the error-count flag, and
 * onViewCreated attaches the lazily built PraxisAdapter to the inherited list. onActivityCreated
 * parses the text and fills the adapter, closing the screen when the text is empty or cannot be
 * parsed. Tapping a question opens its detail screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.adapter.PraxisAdapter;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

@FragmentName(value = "PraxisListDetailFragment")
public class TextInputFragment extends PlainListFragment implements PraxisView.ItemActionListener {

	private String title;
	private boolean showErrorCount;
	private Praxis questionData;
	private PraxisAdapter adapter;

	private String getTitleText() {
		return StringUtils.isEmpty(title) ? getString(R.string.recite_detail) : title;
	}

	/**
	 * First called in onViewCreated, after onCreate has read show_error_count; the flag is passed
	 * into the adapter when it is built.
	 */
	private PraxisAdapter getAdapter() {
		if (adapter == null) {
			adapter = new PraxisAdapter(getActivity(), showErrorCount, true, false, this, null);
		}
		return adapter;
	}

	@Override
	public void onItemClick(Question item, int position) {
        // The question goes to the detail screen as JSON together with its list position, with the
        // incorrect-answer display switched on.
        if (item != null) {
            String json = item.toJson();
			Intent intent = PraxisQuestionDetail.createIntent(getActivity(), json, position);
			PraxisQuestionDetail.setDispUncorrect(intent, true);
			startActivity(intent);
        }
	}

	/**
	 * Does nothing, because the list is only displayed.
	 */
	@Override
	public void onItemDelete(Question item) {
		//只是展示文本内容
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle arguments = getArguments();
		String text = arguments.getString("text");
		//直接返回
		if (StringUtils.isEmpty(text)) {
			closeSelf();
		} else {
			questionData = Praxis.fromJson(text);
			if (questionData == null) {
				closeSelf();
			} else {
				//这里只是展示文本内容
				List<Question> questions = questionData.getQuestions();
				PraxisAdapter adapter = getAdapter();
				adapter.setItems(questions);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();

		// Each value is set only when its key is present; otherwise title stays null and
		// showErrorCount stays false.
		if (arguments.containsKey("title")) {
			title = arguments.getString("title");
		}
		if (arguments.containsKey("show_error_count")) {
			showErrorCount = arguments.getBoolean("show_error_count", false);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		//设置标题
		super.onViewCreated(view, savedInstanceState);
		UIAction.setFragmentTitle(this, getTitleText());
		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

		listView.setAdapter(getAdapter());
	}
}
