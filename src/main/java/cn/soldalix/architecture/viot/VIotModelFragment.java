/*
 * Shows the place's styles in a two-column grid, each with a switch, and lets the user open or
 * close one style at a time. The parent VlotsStatusListFragment pushes the list through setStyles,
 * which may run before or after the adapter exists; onActivityCreated hands any stored list to the
 * adapter. A switch touch or item click flips the item's isopen flag locally, shows a progress
 * dialog and sends selectStyle or closeStyle with the parent's place id. handleResponse then
 * dismisses the progress and redraws the grid from the changed flags.
 */
package cn.soldalix.architecture.viot;

import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VIotService;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * VIot(设备状态) 模式 fragment
 */
@FragmentName("VIotModelFragment")
public class VIotModelFragment extends SimpleListFragment<VIotsResp.VIotStyle> implements View.OnTouchListener{

    private VIotService logic;

    /**
     * Kept so that a list set before the adapter exists can still be applied in onActivityCreated.
     */
    private List<VIotsResp.VIotStyle> styles;

    public static VIotModelFragment newInstance() {
        Bundle args = new Bundle();
        VIotModelFragment fragment = new VIotModelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive while the fragment is not added are dropped, so the adapter and
        // progress dialog are not touched then.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // Both request ids get the same handling: the flags were already changed before
                // sending, so redrawing makes the switches match them.
                case 17671:
                case 17672:{
                    dismissProgress();
                    adapter.notifyDataSetChanged();
                }
                break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }


    @Override
    public void bindItem(BaseRVHolderWrapper holder, VIotsResp.VIotStyle item) {
        super.bindItem(holder, item);
        // Math.random() is in [0,1), so i is 1 to 10; for example 0.37 gives 4.7, cast to 4, and
        // the name "viot_model_c4". A new colour is picked on every rebind.
        int i = (int) (Math.random() * 10 + 1);
        holder.getView(R.id.separateView).setBackgroundResource(AppResources
                .getColorIdByName("viot_model_c" + i));
        holder.setText(R.id.modelName, StringUtils.nullToEmpty(item.getStyleName()));
        // Only the exact string "1" counts as open; null or any other value shows the switch
        // unchecked.
        boolean isOpen = "1".equals(item.getIsopen());
        CheckBox cb = (CheckBox) holder.getView(R.id.switchBtn);
        // The tag carries the item to onTouch, which gets only the view.
        cb.setTag(item);
        cb.setChecked(isOpen);
        cb.setOnTouchListener(this);
    }

    public void setStyles(List<VIotsResp.VIotStyle> styles) {
        this.styles = styles;
        if (adapter != null) {
            adapter.setNewData(styles);
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_viot_model;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        RecyclerView.LayoutManager llm = new GridLayoutManager(getActivity(),2);
        return llm;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.list_recyleview;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // logic is created here, so the touch and click handlers that send requests rely on this
        // having run.
        logic = new VIotService(getAppContext());
        initHandler();
        if (adapter != null) {
            if (Utility.isEmpty(styles)) {
                showEmptyView();
                hideEmptyView();
            }
            adapter.setNewData(styles);
        }
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemChildClick(adapter,view,position);
        switch (view.getId()) {
            case R.id.item:
                if (null != this.adapter){
                    VIotsResp.VIotStyle item = this.adapter.getData().get(position);
                    boolean isOpen = "1".equals(item.getIsopen());
                    item.setIsopen(isOpen ? "0" : "1");
                    showProgressCancelable(R.string.submitting_data);
                    // The cast assumes this fragment is hosted by VlotsStatusListFragment, which
                    // supplies the place id for the request.
                    Long placeId = ((VlotsStatusListFragment)getParentFragment()).getPlaceId();
                    if (isOpen) {
                        logic.closeStyle(placeId, item.getId(), new WeakRefResponseListener(this));
                    } else {
                        logic.selectStyle(placeId, item.getId(), new WeakRefResponseListener(this));
                    }
                }
                break;
            default:
                break;
        }
    }


    //处理switch
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acting only on ACTION_UP sends one request per tap rather than one per touch event.
        if (event.getAction() == MotionEvent.ACTION_UP && null != this.adapter){
            VIotsResp.VIotStyle item = (VIotsResp.VIotStyle)v.getTag();
            List<VIotsResp.VIotStyle> dataList = this.adapter.getData();
            if (Utility.isNotEmpty(dataList)) {
                for (VIotsResp.VIotStyle c : dataList) {
                    // Names are compared null-safely, so a style with no name is handled too.
                    if (!TextUtils.equals(c.getStyleName(), item.getStyleName())) {
                        // Every other style is set closed locally, so after the tap at most the
                        // touched style can be open.
                        c.setIsopen("0");
                    }
                }
            }
            // The touched item keeps its own flag through the loop above because its name matches
            // itself, so this reads its state before the tap.
            boolean isOpen = "1".equals(item.getIsopen());
            item.setIsopen(isOpen ? "0" : "1");
            showProgressCancelable(R.string.submitting_data);
            Long placeId = ((VlotsStatusListFragment)getParentFragment()).getPlaceId();
            if (isOpen) {
                logic.closeStyle(placeId, item.getId(), new WeakRefResponseListener(this));
            } else {
                logic.selectStyle(placeId, item.getId(), new WeakRefResponseListener(this));
            }
        }
        // Returning false leaves the touch unconsumed, so the CheckBox still toggles its own
        // checked state.
        return false;
    }

}
