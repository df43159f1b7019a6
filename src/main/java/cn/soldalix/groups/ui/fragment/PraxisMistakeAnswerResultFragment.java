/*
 * Shows the questions of one exercise, parsed from the "text" JSON argument, in a list under a
 * header holding the exercise title. onCreate parses the exercise, onViewCreated builds the list
 * and header, and onActivityCreated fills them. Tapping a row opens the question detail with wrong
 * answers displayed. The practice button opens the practice screen and closes this one.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.adapter.PraxisAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName(value = "PraxisMistakeAnswerResultFragment")
public class PraxisMistakeAnswerResultFragment extends BaseResponseFragment implements View.OnClickListener, PraxisView.ItemActionListener {

    private ListView listView;
    private TextView headerTitle;
    private PraxisAdapter adapter;
    /**
     * Parsed in onCreate, and null when the argument is absent or empty. In that case the list
     * stays empty.
     */
    private Praxis exercise;

    private Button praxisButton;


    private void initViews(View view) {
        UIAction.setFragmentTitleRes(this, R.string.praxis_consolidation);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        praxisButton = (Button) view.findViewById(R.id.praxis_btn);
        praxisButton.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(getPraxisAdapter());
        addSectionHeader();
    }

    private void addSectionHeader() {
        View sectionView = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, listView, false);
        headerTitle = (TextView) sectionView.findViewById(R.id.section_title);
        listView.addHeaderView(sectionView);
    }

    private PraxisAdapter getPraxisAdapter() {
        if (adapter == null) {
            // Configured the same way as the mistake list's adapter, so rows look alike on both
            // screens.
            adapter = new PraxisAdapter(getActivity(), false, true, false, this, null);
            adapter.setShowLineAuto(true);
            adapter.setDisplayUncorrect(true);
            adapter.setJoinFlag(true);
        }
        return adapter;
    }

    /**
     * Needs headerTitle and the adapter, which initViews creates in onViewCreated before
     * onActivityCreated calls this.
     */
    private void bindData() {
        if (exercise != null) {
            // A missing title shows as empty text instead of the literal "null".
            headerTitle.setText(StringUtils.nullToEmpty(exercise.getTitle()));
            // The exercise's question list is handed to the adapter as is; nothing is sorted or
            // filtered here.
            adapter.setItems(exercise.getQuestions());
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.praxis_mistake_answer_result_view, container, false);
    }

    @Override
    public void onItemClick(Question question, int position) {
        if (question != null) {
            String json = question.toJson();
            // Same launch as in the mistake list: the question's JSON plus its position, with
            // wrong answers displayed.
            Intent intent = PraxisQuestionDetail.createIntent(getActivity(), json, position);
            PraxisQuestionDetail.setDispUncorrect(intent, true);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.praxis_btn:
                startActivity(NormalActivity.createPraxisIntent(getActivity()));
                // The host activity is finished after the practice screen starts, so this result
                // is not returned to by going back.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String jsonValue = bundle.getString("text");
            if (!StringUtils.isEmpty(jsonValue)) {
                // Parsed only when the argument is non-empty. Any parse outcome, including null,
                // is stored directly.
                exercise = Praxis.fromJson(jsonValue);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onItemDelete(Question question) {

    }
}
