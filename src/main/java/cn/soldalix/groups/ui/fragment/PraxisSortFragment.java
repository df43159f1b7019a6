/*
 * Lets a user reorder a question's answer options by dragging grid cells, then submit the result.
 * onCreate parses the question JSON from the text argument and closes the screen if the text is
 * empty, does not parse or has no options. onActivityCreated fills the grid, shuffled when
 * is_add_enable is set and in the given order otherwise. Each drag calls onChange, which moves the
 * item within sortItems. The OK button sends the reordered question through PraxisManager, and a
 * 4368 reply carrying a merge logo returns the question JSON to the caller as the text extra.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PraxisRequest;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.DragGridAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.DragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@FragmentName("PraxisSortFragment")
public class PraxisSortFragment extends BaseResponseFragment implements View.OnClickListener, DragGridView.OnChangeListener {

    private DragGridView gridView;

    private Question praxisData;

    private DragGridAdapter adapter;
    /**
     * Set from is_add_enable. It enables dragging and makes the options start shuffled.
     */
    private boolean addEnable = false;
    /**
     * The list the grid shows and onChange reorders; it is submitted as the question's options.
     */
    private List<AnswerItem> sortItems;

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

        if (StringUtils.isEmpty(text)) {
            closeSelf();
        } else {
            praxisData = Question.parse(text);
            if (praxisData == null) {
                closeSelf();
            } else {
                List<AnswerItem> praxisItems = praxisData.getOptions();
                if (praxisItems == null || praxisItems.isEmpty()) {
                    closeSelf();
                } else {
                    // addEnable is read only once the question is known to have options.
                    addEnable = args.getBoolean("is_add_enable", false);
                }
            }
        }
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.praxis_sort_title);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        gridView = (DragGridView) view.findViewById(R.id.grid);
        gridView.setMoveEnable(addEnable);
        gridView.setDragResponseMS(50);
        gridView.setOnChangeListener(this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<AnswerItem> options = praxisData.getOptions();
        DragGridAdapter adapter = getAdapter();
        adapter.setMode(praxisData.getMode());
        // The shuffled list is a new list. shuffleInto removes items from options, leaving only
        // its first item there until submit replaces the options with sortItems.
        if (addEnable) {
            List<AnswerItem> list = new ArrayList<>();
            shuffleInto(options, list);
            adapter.setData(list);
            sortItems = list;
        } else {
            adapter.setData(options);
            sortItems = options;
        }

        if ("1".equals(praxisData.getMediaType())){
            // For media type "1", all items sit in one row with one column each; 4 items give 4
            // columns, and an empty or null list still gets one column.
            gridView.setNumColumns(sortItems == null || sortItems.size() <= 0 ? 1 : sortItems.size() );
        } else {
            gridView.setNumColumns(1);
        }
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // Picks an index in [1, length - 1]; index 0 is never chosen.
    private int randomIndex(int length) {
        // Out-of-range draws are retried by recursion. length must be at least 2, or no index
        // qualifies and the recursion never ends.
        int index = (int) (Math.random() * length);
        if (index <= 0 || index >= length) {
            return randomIndex(length);
        }
        return index;
    }

    // Moves the items of origin into result in random order; the first item of origin always ends up last.
    private void shuffleInto(List<AnswerItem> origin, List<AnswerItem> result) {
        if (origin == null || origin.isEmpty())
            return;
        if (result == null) {
            result = new ArrayList<>();
        }
        int length = origin.size();
        // A single remaining item is copied to result but stays in origin.
        if (length == 1) {
            result.add(origin.get(0));
        } else {
            // Each call removes one item from origin, so the recursion ends when one item remains.
            // For example, with [A,B,C] it removes B or C, then the other, then adds A.
            AnswerItem item = origin.remove(randomIndex(length));
            if (item != null) {
                result.add(item);
            } else {
                shuffleInto(origin, result);
                return;
            }
            shuffleInto(origin, result);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Nothing is sent if the question or the order is missing or empty.
            if (praxisData != null && sortItems != null && !sortItems.isEmpty()) {
                praxisData.setOptions(sortItems);
                // The merge logo is cleared so that the value from the reply is the one returned.
                praxisData.setMergeLogo((String) null);
                PraxisRequest request = new PraxisRequest();
                Praxis praxis = new Praxis();
                List<Question> data = new ArrayList<>();
                data.add(praxisData);
                praxis.setQuestions(data);
                request.setPraxis(praxis);
                // The progress indicator stays until handleResponse dismisses it on the 4368
                // reply.
                showProgress(R.string.submitting_data, false);
                initHandler();
                PraxisManager manager = new PraxisManager(getActivity().getApplicationContext());
                manager.fetchSubmitImage(getUserId2(), request, new WeakRefResponseListener(this));
            }
        }
    }

    private DragGridAdapter getAdapter() {
        if (adapter == null) {
            String mediaType = praxisData.getMediaType();
            adapter = new DragGridAdapter(getActivity(), "1".equals(mediaType));
        }
        return adapter;
    }

    @Override
    public void onChange(int dragPO, int dropPo) {
        if (dragPO < dropPo) {
            // Moves the dragged item to dropPo by adjacent swaps, shifting the items in between by
            // one. For example, [A,B,C,D] dragged from 0 to 2 gives [B,A,C,D] and then [B,C,A,D];
            // equal positions change nothing.
            for (int i = dragPO; i < dropPo; i++) {
                Collections.swap(sortItems, i, i + 1);
            }
        } else if (dragPO > dropPo) {
            for (int i = dragPO; i > dropPo; i--) {
                Collections.swap(sortItems, i, i - 1);
            }
        }
        getAdapter().notifyDataSetChanged();
    }


    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 4368:
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                // On success with no merge logo nothing happens and the screen stays open.
                // Otherwise the updated question is returned as JSON under "text".
                if (resp != null && resp.getCode() == 1) {
                    String mergeLogo = resp.getMergeLogo();
                    if (!StringUtils.isEmpty(mergeLogo)) {
                        praxisData.setMergeLogo(mergeLogo);
                        Intent intent = new Intent();
                        intent.putExtra("text", praxisData.toJson41());
                        setResultAndFinish(intent);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                // Other request ids go to the base class.
                super.handleResponse(response);
        }
    }
}
