/*
 * Shows a question's answer options, parsed from the text argument, in a read-only grid with
 * dragging turned off and checkable cells; the back button is the only action. It closes itself
 * when the argument is empty or does not parse. It lays out one column per option for media type
 * "1" and a single column otherwise.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.ui.adapter.DragGridAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.DragGridView;

import java.util.List;

@FragmentName("PraxisSortResultFragment")
public class PraxisSortResultFragment extends BaseResponseFragment implements View.OnClickListener {

    private DragGridView gridView;

    private Question praxisData;

    private DragGridAdapter adapter;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drop_grid_view_item, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String text = args.getString("text");

        // Unlike the sort screen, a question without options is not closed here.
        if (StringUtils.isEmpty(text)) {
            closeSelf();
        } else {
            praxisData = Question.parse(text);
            if (praxisData == null) {
                closeSelf();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.praxis_answer_result_title);
        gridView = (DragGridView) view.findViewById(R.id.grid);
        // Dragging is always off because this screen only displays the answer.
        gridView.setMoveEnable(false);
        gridView.setDragResponseMS(50);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<AnswerItem> options = praxisData.getOptions();
        DragGridAdapter adapter = getAdapter();
        adapter.setMode(praxisData.getMode());
        adapter.setData(options);

        if ("1".equals(praxisData.getMediaType())){
            // An empty or null list still gets one column, never zero; 3 options give 3 columns.
            gridView.setNumColumns(options == null || options.size() <= 0 ? 1 : options.size());
        } else {
            gridView.setNumColumns(1);
        }
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    private DragGridAdapter getAdapter() {
        if (adapter == null) {
            String mediaType = praxisData.getMediaType();
            adapter = new DragGridAdapter(getActivity(), "1".equals(mediaType));
            // Checkable mode is set once, when the adapter is first created.
            adapter.setCheckable(true);
        }
        return adapter;
    }

}
