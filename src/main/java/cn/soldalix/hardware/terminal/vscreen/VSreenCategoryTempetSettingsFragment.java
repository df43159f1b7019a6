/*
 * Runs a three-step picker that edits one school template: step "128" picks a template, "129" a
 * style and "158" a background, each from a two-column grid loaded for that type. Each step writes
 * the chosen id into mSchoolTemplet. The right title button then starts the next step with the
 * template under request codes 1 and 2, and the last step submits it. A successful submit finishes
 * with RESULT_OK, and each earlier step finishes in turn when its child returns OK, so the whole
 * chain closes back to the caller.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.data.CategoryListResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 智能屏分类设置
 */
@FragmentName("VSreenCategoryTempetSettingsFragment")
public class VSreenCategoryTempetSettingsFragment extends SimpleListFragment<VScreenSpacesResp.Category> {

    /**
     * The template being edited, read from the "data" extra; when it is null, nothing loads.
     */
    @SimpleAutowire("data")
    private VScreenCategorySetsResp.SchoolTemplet mSchoolTemplet;

    // 模板，样式，背景: 128,129,158
    @SimpleAutowire("type")
    private String mType;

    private TerminalRequests dataManager;

    /**
     * Grid position shown as checked; it stays 0 until a reply or a click changes it.
     */
    private int selectedIndex = 0;

    /**
     * Entry point that always begins at the template step.
     */
    public static void start(Fragment fragment, int requestCode,
                             VScreenCategorySetsResp.SchoolTemplet schoolTemplet) {
        start(fragment, requestCode, schoolTemplet, "128");
    }

    /**
     * groupId becomes mType, which selects the step and the template field it edits.
     */
    public static void start(Fragment fragment, int requestCode,
                             VScreenCategorySetsResp.SchoolTemplet schoolTemplet, String groupId) {
        Intent i = createActivityIntent(fragment.getActivity(), VSreenCategoryTempetSettingsFragment.class);
        i.putExtra("data", schoolTemplet);
        i.putExtra("type", groupId);
        fragment.startActivityForResult(i, requestCode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a template there are no school or template ids to request with, so no list
        // loads.
        if (mSchoolTemplet != null) {
            showProgressCancelable(R.string.loading_data);
            dataManager = new TerminalRequests(getActivity().getApplicationContext());
            initHandler();
            // The reply arrives in handleResponse as 17162.
            dataManager.getVScreenTempleSets(mSchoolTemplet.getSchoolId(), mSchoolTemplet.getId(), mType, new WeakRefResponseListener(this));
        }
    }

    /**
     * Moves the check mark by redrawing every row and stores the tapped item's id in the field for
     * this step. With an mType outside the three values, only the check mark moves.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        this.selectedIndex = position;
        this.adapter.notifyDataSetChanged();
        Object data = this.adapter.getData().get(position);
        VScreenSpacesResp.Category category = (VScreenSpacesResp.Category) data;
        if ("128".equals(mType)) {
            mSchoolTemplet.setTempletId(category.getId());
        } else if ("129".equals(mType)) {
            mSchoolTemplet.setStyleId(category.getId());
        } else if ("158".equals(mType)) {
            mSchoolTemplet.setBackgroundId(category.getId());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The template and style steps get a text "next step" button and the background step an
        // image button; onClick tells them apart by view id.
        if ("128".equals(mType)) {
            setTitleRes(R.string.text_select_template);
            UIAction.setRightButton(view, R.string.next_step, this);
        } else if ("129".equals(mType)) {
            UIAction.setRightButton(view, R.string.next_step, this);
            setTitleRes(R.string.text_select_style);
        } else if ("158".equals(mType)) {
            setTitleRes(R.string.text_select_background);
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        BaseResp resp = (BaseResp) response.getData();
        // A failed reply of any kind only shows the error, so a failed submit leaves the step
        // open.
        if (resp == null || resp.getCode() != 1) {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }

        switch (requestId) {
            case 17162: {
                dismissProgress();
                CategoryListResp listResp = (CategoryListResp) resp;
                List<VScreenSpacesResp.Category> data = listResp.getCategories();
                if (Utility.isNotEmpty(data)) {
                    // Preselects the entry whose id matches the template's current value. With no
                    // match selectedIndex stays 0, and the first item's id is stored on the
                    // template so it matches the checked item.
                    for (int i = 0; i < data.size(); i++) {
                        // 选中
                        VScreenSpacesResp.Category category = data.get(i);
                        if ("128".equals(mType)) {
                            if (category.getId().equals(mSchoolTemplet.getTempletId())) {
                                selectedIndex = i;
                            }
                        } else if ("129".equals(mType)) {
                            if (category.getId().equals(mSchoolTemplet.getStyleId())) {
                                selectedIndex = i;
                            }
                        } else if ("158".equals(mType)) {
                            if (category.getId().equals(mSchoolTemplet.getBackgroundId())) {
                                selectedIndex = i;
                            }
                        }
                    }
                    VScreenSpacesResp.Category selected = data.get(selectedIndex);
                    if ("128".equals(mType)) {
                        mSchoolTemplet.setTempletId(selected.getId());
                    } else if ("129".equals(mType)) {
                        mSchoolTemplet.setStyleId(selected.getId());
                    } else if ("158".equals(mType)) {
                        mSchoolTemplet.setBackgroundId(selected.getId());
                    }
                }
                // Also runs when the list is empty.
                adapter.setNewData(data);
            }
            break;

            // The submit succeeded; the RESULT_OK set here makes the earlier steps finish too.
            case 17163: {
                dismissProgress();
                // 更新成功
                setResultAndFinish(new Intent());
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 2 are the style and background steps. When either returns OK, this
        // step also finishes with OK, which unwinds the chain.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                    setResultAndFinish(new Intent());
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // From the template step the button opens the style step with code 1; from the style step
        // it opens the background step with code 2.
        if (id == R.id.title_right_btn) {
            // 模板样式
            if ("128".equals(mType)) {
                start(this, 1, mSchoolTemplet, "129");
            } else if ("129".equals(mType)) { // 样式
                start(this, 2, mSchoolTemplet, "158");
            }
        } else if (id == R.id.title_right_img_btn) {
            // 背景
            if ("158".equals(mType)) {
                // Only the background step submits, and the request carries just the edited
                // template.
                showProgressCancelable(R.string.submitting_data);
                VScreenCategorySetsResp resp = new VScreenCategorySetsResp();
                // schoolTemplet
                resp.setSchoolTemplet(mSchoolTemplet);
                dataManager.modifyVScreenTempleSets(resp, new WeakRefResponseListener(this));
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_vscreen_tempet_select;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), 2);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VScreenSpacesResp.Category category) {
        super.bindItem(holder, category);
        ImageView logoImageView = (ImageView) holder.getView(R.id.logoImageView);
        ImageLoader.loadImageWithPlaceholder(getContext(), logoImageView, category.getLogo(), -1);
        holder.setText(R.id.nameTextView, category.getName());
        // 1、选中标记
        if (holder.getAdapterPosition() == selectedIndex) {
            holder.setChecked(R.id.checkBox, true);
        } else {
            holder.setChecked(R.id.checkBox, false);
        }
    }

}
