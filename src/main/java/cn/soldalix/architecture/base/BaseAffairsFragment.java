/*
 * Sets up a RecyclerView with a two-type adapter and starts loading once the activity exists.
 * onViewCreated builds the list, then onActivityCreated calls initHandler and then loadRatings.
 * AffairsAdapter.convert sends each type 1 row to convertHeader and every other row to
 * convertItem, and these fall through to the section and rating hooks, which do nothing here.
 * Subclasses fill the empty hooks for clicks, scores, remarks and submitting.
 */
package cn.soldalix.architecture.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.TitleBarFragment;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A school-affairs rating screen: one list of rating rows (item type 0, the subclass's layout)
 * and section rows (item type 1), loaded by the subclass, with footer entries for remarks.
 * Subclasses bind the rows and send the ratings; this base holds the list and routes its rows.
 */
public abstract class BaseAffairsFragment extends TitleBarFragment implements BaseQuickAdapter.OnItemClickListener {

    protected RecyclerView recyclerView;
    protected AffairsAdapter adapter;

    /** The layout of one rating row. */
    protected abstract int getLayoutId();

    public abstract String getRatingMethod();

    /** Requests the ratings; the reply comes back through handleResponse. */
    protected abstract void loadRatings();

    @Override
    protected int getLayoutRes() {
        return R.layout.list_recyleview;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    /**
     * Returns a new listener on every call, wrapping this fragment, for subclasses to pass to
     * their requests.
     */
    protected Response.ResponseListener getResponseListener() {
        return new WeakRefResponseListener(this);
    }

    /**
     * A thin wrapper over startActivityWithCallback; the listener receives the result for
     * requestCode.
     */
    protected void startForResult(Intent intent, int requestCode, OnResultListener listener) {
        startActivityWithCallback(intent, requestCode, listener);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter and recyclerView exist only from this point on, so addFooterItem and
        // groupItems must not run before onViewCreated.
        adapter = new AffairsAdapter(getLayoutId());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initHandler runs before loadRatings, because loadRatings sends the first request.
        initHandler();
        loadRatings();
    }

    /** Adds a tappable footer row with this text and returns it. */
    protected View addFooterItem(int textRes, int iconRes) {
        // Inflated with the list as parent but not attached (false), so the row takes the list's
        // layout params and is added only through addFooterView.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, recyclerView, false);
        TextView key = (TextView) v.findViewById(R.id.key);
        key.setText(textRes);
        // An icon of 0 means no icon; any other value is drawn to the left of the text.
        if (iconRes != 0) {
            key.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        adapter.addFooterView(v);
        return v;
    }

    protected void setViewsGone(BaseRVHolderWrapper helper, int... ids) {
        for (int id : ids) {
            helper.setGone(id, false);
        }
    }

    /** Section rows; by default bound as a section item. */
    public void convertHeader(BaseRVHolderWrapper helper, Object item) {
        // The cast holds for anything convert passes, since every row is a MultiItemEntity.
        convertSectionItem(helper, (MultiItemEntity) item);
    }

    /** Rating rows; by default bound as a rating item. */
    public void convertItem(BaseRVHolderWrapper helper, Object item) {
        convertRatingItem(helper, (MultiItemEntity) item);
    }

    public void convertSectionItem(BaseRVHolderWrapper helper, MultiItemEntity item) {
    }

    public void convertRatingItem(BaseRVHolderWrapper helper, MultiItemEntity item) {
    }

    protected void onEntityClick(MultiItemEntity item) {
    }

    protected void onEntityScore(MultiItemEntity item, float score) {
    }

    protected void onEntityScoreChanged(MultiItemEntity item, float score) {
    }

    /** Rows already grouped into sections are shown as they are. */
    protected void groupItems(List data) {
        // Replaces the whole list with data exactly as given.
        adapter.setData(data);
    }

    protected void onDataLoaded(List data) {
    }

    protected void onAddRemark() {
    }

    protected void onViewRemarks() {
    }

    /** Sends the pending rating; true when a request went out. */
    protected boolean submitRating() {
        // The base sends nothing and reports false.
        return false;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    /**
     * Rating rows (type 0) and section rows (type 1) of one list.
     */
    public class AffairsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseRVHolderWrapper> {

        public AffairsAdapter(int rowLayout) {
            // Starts with no data; rows arrive later through setData.
            super(null);
            // Type 0 uses the subclass's row layout and type 1 the shared section layout; no other
            // type has a layout registered.
            addItemType(0, rowLayout);
            addItemType(1, R.layout.list_section_item);
        }

        public void setData(List data) {
            setNewData(data);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, MultiItemEntity item) {
            // Only type 1 counts as a section row; every other type, 0 included, is bound as a
            // rating row.
            if (item.getItemType() == 1) {
                convertHeader(helper, item);
            } else {
                convertItem(helper, item);
            }
        }
    }
}
