/*
 * Lists devices grouped by category, each group shown as a section header followed by its devices,
 * each with a checkbox. setGroups, called by the parent VlotsStatusListFragment, flattens the
 * categories into header and device rows and stores them, so onActivityCreated can apply them if
 * the adapter did not yet exist. Toggling a checkbox updates the device flags and sends one
 * modifyStatus request. A parent device holds the device list of its whole category, so toggling
 * it switches every non-parent device there. handleResponse dismisses the progress and redraws the
 * list when the reply arrives.
 */
package cn.soldalix.architecture.viot;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VIotService;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.WithSectionFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentName("VIotSwitchFragment")
public class VIotSwitchFragment extends WithSectionFragment<SectionWrapper> implements CompoundButton.OnCheckedChangeListener {

    private VIotService logic;
    private List<VIotsResp.VIotCategory> groups;
    /**
     * The flattened rows handed to the adapter; kept for onActivityCreated when setGroups ran
     * first.
     */
    private List<SectionWrapper> sections;
    public static VIotSwitchFragment newInstance() {
        Bundle args = new Bundle();
        VIotSwitchFragment fragment = new VIotSwitchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            BaseResp data = (BaseResp) response.getData();
            switch (requestId) {
                // The flags were changed before sending, so the reply only needs the progress
                // closed and the rows redrawn.
                case 17670: {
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
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper item) {
        super.bindItem(holder, item);
        VIotsResp.VIot c = (VIotsResp.VIot) item.t;
        holder.setText(R.id.key, StringUtils.nullToEmpty(c.getName()));
        CheckBox checkBox = (CheckBox) holder.getView(R.id.chk_is_work_on);
        // The listener is removed before setChecked so that binding a recycled row does not fire
        // onCheckedChanged and send a request; it is set again once the state is shown.
        checkBox.setOnCheckedChangeListener(null);
        // The tag carries the device to onCheckedChanged, which gets only the button.
        checkBox.setTag(c);
        checkBox.setChecked("1".equals(c.getIsopen()));
        checkBox.setOnCheckedChangeListener(this);
    }

    /**
     * v 数据设置
     * @param groups
     */
    public void setGroups(List<VIotsResp.VIotCategory> groups) {
        this.groups = groups;
        // A fresh list on every call, so a null or empty input leaves the adapter with no rows.
        sections = new ArrayList<>();
        if (Utility.isNotEmpty(this.groups)) {
            for (VIotsResp.VIotCategory group : this.groups) {
                // Null categories are skipped and get no header.
                if (null != group) {
                    SectionWrapper<VIotsResp.VIotCategory> sw = new SectionWrapper<>(group);
                    sw.isHeader = true;
                    sw.header = group.getName();
                    sections.add(sw);
                    List<VIotsResp.VIot> viots = group.getViots();
                    if (Utility.isNotEmpty(viots)) {
                        for (VIotsResp.VIot viot : viots) {
                            if ("1".equals(viot.getIsParent())) {
                                // A parent device keeps its category's full list, itself included,
                                // which onCheckedChanged walks to switch its siblings.
                                viot.viots = viots;
                            }
                            SectionWrapper<VIotsResp.VIot> vsw = new SectionWrapper<>(viot);
                            sections.add(vsw);
                        }
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.setNewData(sections);
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_check;
    }

    @Override
    public void bindHeader(BaseRVHolderWrapper holder, SectionWrapper item) {
        super.bindHeader(holder, item);
        holder.setText(R.id.section_title,item.header);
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
        logic = new VIotService(getAppContext());
        initHandler();
        if (adapter != null) {
            if (Utility.isEmpty(sections)) {
                showEmptyView();
                hideEmptyView();
            }
            adapter.setNewData(sections);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VIotsResp.VIot c = (VIotsResp.VIot) buttonView.getTag();
        List<VIotsResp.VIot> vIots = new ArrayList<>();
        // The flag comes from the checkbox's new state and is applied to the tapped device and,
        // for a parent, to all its non-parent siblings.
        String isOpen = UIAction.getCheckedFlag((Checkable) buttonView);
        c.setIsopen(isOpen);
        // Example: a category [P (parent), A, B]; checking P sets P, A and B to the new flag, but
        // vIots holds only A and B.
        if ("1".equals(c.getIsParent())) {
            List<VIotsResp.VIot> is = c.viots;
            if (Utility.isNotEmpty(is)) {
                for (VIotsResp.VIot v : is) {
                    // Parents are skipped, so the request lists only plain devices; a parent's own
                    // flag changes only locally.
                    if (!"1".equals(v.getIsParent())) {
                        v.setIsopen(isOpen);
                        vIots.add(v);
                    }
                }
            }
        } else {
            vIots.add(c);
        }
        VIotRequestBody body = new VIotRequestBody();
        body.vIots = vIots;
        // The place id comes from the first device; if a parent has no non-parent siblings, vIots
        // is empty and there is nothing to send.
        if (vIots.isEmpty()) {
            return;
        }
        // All devices in one request share the place id of the first one.
        body.placeId = vIots.get(0).getPlaceId();
        showProgressCancelable(R.string.submitting_data);
        logic.modifyStatus(body, new WeakRefResponseListener(this));
    }
}
