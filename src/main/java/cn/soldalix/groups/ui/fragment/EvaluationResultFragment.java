/*
 * Shows a read-only list of evaluation results that arrive as a JSON array in the "text" argument.
 * onCreate stores the argument, onViewCreated sets the title and attaches the shared adapter, and
 * onActivityCreated parses the JSON into TemplateMeta items and feeds them to that adapter. With
 * no text the fragment closes itself, and the title's right image button also closes it.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.MaterialDetail;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 显示评价结果
 */

@FragmentName("TemplateEvaResultFragment")
public class EvaluationResultFragment extends PlainListFragment implements View.OnClickListener {

    /**
     * Raw JSON from the "text" argument; stays null when the argument is absent, which
     * onActivityCreated treats as empty.
     */
    private String text;
    /**
     * Built lazily by getEvaluationResultAdapter so onViewCreated and showResults work on the same
     * instance.
     */
    private EvaluationResultAdapter adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.evaluation_subjects);
        // Attached while still empty; showResults later fills this same adapter, so the list
        // updates without being set again.
        listView.setAdapter(getEvaluationResultAdapter());
    }

    /**
     * Replaces the adapter's items and asks the list to redraw.
     */
    private void showResults(List<MaterialDetail.MaterialTemplate.TemplateMeta> obj) {
        EvaluationResultAdapter adapter = getEvaluationResultAdapter();
        adapter.setItems(obj);
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs the fragment attached, because the adapter is built from getActivity().
     */
    private EvaluationResultAdapter getEvaluationResultAdapter() {
        if (adapter == null) {
            adapter = new EvaluationResultAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Null or empty text means there is nothing to show, so the fragment closes instead of
        // showing an empty list.
        if (StringUtils.isEmpty(text)) {
            closeSelf();
        } else {
            // The anonymous TypeToken keeps the generic element type, so Gson builds TemplateMeta
            // objects rather than untyped maps.
            List<MaterialDetail.MaterialTemplate.TemplateMeta> obj = new Gson().fromJson(text, new TypeToken<List<MaterialDetail.MaterialTemplate.TemplateMeta>>() {
            }.getType());
            // A null or empty list leaves the adapter empty but keeps the fragment open.
            if (obj != null && !obj.isEmpty()) {
                showResults(obj);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args.containsKey("text")) {
            text = args.getString("text");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right title button closes the fragment; every other id goes to the base class
        // handler.
        if (id == R.id.title_right_img_btn) {
            closeSelf();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Single-type adapter that shows each TemplateMeta as a key/value preference row.
     */
    private class EvaluationResultAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;

        public EvaluationResultAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // No divider is drawn after the final row.
            setShowLastDivider(false);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int itemViewType) {
            View view;
            switch (itemViewType) {
                // The only type getItemViewType returns, so every row takes this branch.
                case 1:
                    ViewHolder h;
                    // Inflates and caches the child views once per row view; recycled views reuse
                    // the holder stored in the tag.
                    if (convertView == null) {
                        view = inflater.inflate(R.layout.pref_item_a, parent, false);
                        h = new ViewHolder();
                        h.key = (TextView) view.findViewById(R.id.key);
                        h.value = (TextView) view.findViewById(R.id.value);
                        h.arrow = (ImageView) view.findViewById(R.id.arrow);
                        view.setTag(h);
                    } else {
                        view = convertView;
                        h = (ViewHolder) view.getTag();
                    }

                    MaterialDetail.MaterialTemplate.TemplateMeta obj = (MaterialDetail.MaterialTemplate.TemplateMeta) getItem(position);
                    if (obj != null) {
                        // The left label shows getObj(), and the right shows getKey() inserted
                        // into the score format string; nulls become "".
                        h.key.setText(StringUtils.nullToEmpty(obj.getObj()));
                        h.value.setText(getString(R.string.evaluation_results_score,StringUtils.nullToEmpty(obj.getKey())));
                        // The arrow is hidden on every row.
                        h.arrow.setVisibility(View.GONE);
                    }
                    break;
                default:
                    // Never reached while getItemViewType always returns 1; it hands back the
                    // recycled view unchanged.
                    view = convertView;
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses type 1, the case handled in createItemView.
            return 1;
        }

        /**
         * Holds the row's label, value and arrow views so bind passes skip findViewById.
         */
        public class ViewHolder {
            TextView key;
            TextView value;
            ImageView arrow;
        }
    }
}
