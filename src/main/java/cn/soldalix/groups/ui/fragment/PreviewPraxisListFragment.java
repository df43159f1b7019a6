package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.QuestionIdsLoader;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.adapter.PraxisAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 预览习题列表
 */
@FragmentName(value = "PreviewPraxisListFragment")
public class PreviewPraxisListFragment extends BaseResponseFragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, PraxisView.ItemActionListener {

    private ListView listView;
    private PraxisAdapter adapter;

    private ArrayList<String> selectedIds;
    private String chapterId;
    private String chapterName;
    private QuestionIdsLoader loader;

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onItemDelete(Question question) {
    }

    /**
     * 打开习题详情
     *
     * @param question The question item clicked.
     */
    @Override
    public void onItemClick(Question question, int catalogPosition) {
        if (question != null) {
            String json = question.toJsonString();
            Intent intent = PraxisQuestionDetail.createIntent(getActivity(), json, catalogPosition);
            PraxisQuestionDetail.setDispUncorrect(intent, true);
            startActivity(intent);
        }
    }

    /**
     * Created once and shared between onViewCreated and deliverResult.
     */
    private PraxisAdapter getOrCreateAdapter() {
        if (adapter == null) {
            adapter = new PraxisAdapter(getActivity(), false, true, false, this, null);
        }
        return adapter;
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * {@link #setRetainInstance(boolean)} to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.  This is called after {@link #onCreateView}
     * and before {@link #onViewStateRestored(android.os.Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 1 is the only one this fragment handles.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        selectedIds = args.getStringArrayList("selected_ids_in");
        // With no ids there is nothing to preview, so the fragment closes itself.
        if (selectedIds == null || selectedIds.isEmpty()) {
            closeSelf();
        } else {
            chapterId = args.getString("chapter_id");
            chapterName = args.getString("chapter_name");
        }
    }

    @Override
    public Loader<ArrayList<Question>> onCreateLoader(int id, Bundle args) {
        Loader<ArrayList<Question>> result = null;
        switch (id) {
            case 1:
                // A recreated request reuses the existing loader and marks its content changed so
                // it reloads.
                if (loader == null) {
                    loader = new QuestionIdsLoader(getActivity(), getCurrentUserId(), selectedIds);
                } else {
                    loader.onContentChanged();
                }
                result = loader;
                break;
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the loader with the view means a recreated view starts a fresh load.
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast: loader 1 always delivers an ArrayList of Question.
        deliverResult(loader, ((ArrayList<Question>) data));
    }

    public void deliverResult(Loader<ArrayList<Question>> loader, ArrayList<Question> data) {
        switch (loader.getId()) {
            case 1:
                PraxisAdapter adapter = getOrCreateAdapter();
                adapter.setItems(data);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.praxis_action_detail);
        // The chapter name may be absent; null becomes an empty subtitle.
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(chapterName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(getOrCreateAdapter());
    }
}
