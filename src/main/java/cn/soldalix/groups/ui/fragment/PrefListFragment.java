package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName(value = "PrefListFragment")
public class PrefListFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected ListView listView;

    /**
     * -1 skips decoration, 0 uses the default decoration, any other value is passed on as the
     * decoration mode.
     */
    protected int getListMode() {
        return 0;
    }

    /**
     * Return false to leave the list without an item click listener, so onItemClick is never
     * called.
     */
    protected boolean isItemClickEnabled() {
        return true;
    }

    protected int getLayoutId() {
        return R.layout.pref_list_view;
    }

    /**
     * The title string resource id, used before getTitleRes; zero leaves the title unset.
     */
    protected int getPreferredTitleRes() {
        return 0;
    }

    /** The screen title's string resource; zero for none. */
    protected int getTitleRes() {
        return 0;
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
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

        // Inside a pager the host owns the title bar, so this fragment hides its own and sets no
        // back button.
        if (isFromViewPager()) {
            view.findViewById(R.id.title_bar).setVisibility(View.GONE);
        } else {
            int title = getPreferredTitleRes();
            if (title == 0) {
                title = getTitleRes();
            }
            if (title != 0) {
                UIAction.setFragmentTitleRes(this, title);
            }
            UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        }

        // The layout from getLayoutId must contain a ListView with id list.
        listView = (ListView) view.findViewById(R.id.list);

        if (isItemClickEnabled()) {
            listView.setOnItemClickListener(this);
        }
        int mode = getListMode();
        // Mode 0 and non-zero modes go to different decorateListView overloads.
        if (mode != -1) {
            if (mode == 0) {
                UIAction.setEmptyListViewDefault(listView, getActivity(), null);
            } else {
                UIAction.setEmptyListView(listView, getActivity(), mode, null);
            }
        }
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p/>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent The AdapterView where the click happened.
     * @param view The view within the AdapterView that was clicked (this
     *             will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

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

    /**
     * 获取listview
     */
    public ListView getListView(){
        // Null until onViewCreated has run.
        return listView;
    }
}
