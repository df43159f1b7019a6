/*
 * Base list screen. onCreateContentView inflates the layout from getLayoutId. onViewCreated then
 * sets the title from the first non-zero of three title hooks, puts a back button on the left of
 * the title bar, and connects the ListView found under R.id.list to item clicks and to an
 * empty-list hint. onClick sends the back button to goBack. onItemClick does nothing here, so
 * subclasses override it and read listView, which is set only after onViewCreated.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * Base of the plain list screens: a title bar with a back button, a ListView (R.id.list) that
 * subclasses fill with their own adapter, and an empty-list hint. Subclasses give the layout
 * (getLayoutId), the title string (getTitleResId, getTitleRes or getPreferredTitleRes) and the hint
 * (getListMode: -1 keeps the default hint text, 0 shows none).
 */
public class PlainListFragment extends BaseResponseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    protected ListView listView;

    /**
     * Whatever layout a subclass returns must contain R.id.list. Without it, listView stays null
     * and no click listener or empty hint is set.
     */
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    protected int getTitleResId() {
        return 0;
    }

    protected int getTitleRes() {
        return 0;
    }

    protected int getPreferredTitleRes() {
        return 0;
    }

    protected int getListMode() {
        return -1;
    }

    protected ListView getListView() {
        return listView;
    }

    protected Response.ResponseListener getResponseListener() {
        return createResponseListener();
    }

    protected void closePage() {
        closeSelf();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hooks are tried in order: getTitleResId, then getTitleRes, then
        // getPreferredTitleRes. For example, if getTitleResId returns 0 and getTitleRes returns a
        // string id, that string becomes the title. If all three return 0, the title is left as it
        // is.
        int title = getTitleResId();
        if (title == 0) {
            title = getTitleRes();
        }
        if (title == 0) {
            title = getPreferredTitleRes();
        }
        if (title != 0) {
            UIAction.setFragmentTitleRes(this, title);
        }
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        // The result is null when the layout has no R.id.list, so subclasses must check it before
        // use.
        listView = (ListView) view.findViewById(R.id.list);
        if (listView != null) {
            listView.setOnItemClickListener(this);
            // The value from getListMode goes to setEmptyListView as its text argument. The
            // default of -1 is passed through unchanged, and 0 skips the hint entirely.
            int emptyText = getListMode();
            if (emptyText != 0) {
                UIAction.setEmptyListView(listView, getActivity(), emptyText, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left image button of the title bar is handled; clicks on other views are
        // ignored.
        if (v.getId() == R.id.title_left_img_btn) {
            goBack();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
