/*
 * Fills a multi-type app management list: bindItem switches on the row's view type to fill section
 * headers (1), progress rows (4), summary rows (2), about rows (6), a nested grid of tabs (5), and
 * plain list rows for any other type. Section header rows are their own click targets. onClick
 * either forwards a click on a container view to the SectionClickListener, or reads the holder and
 * section stored in the view tags and runs toggleSection at the holder's adapter position. The
 * nested TabAdapter for a type-5 row is built once per recycled view and kept on later binds.
 */
package cn.soldalix.architecture.comm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AppSummaryResp;
import cn.soldalix.groups.logic.transport.data.ListItem;
import cn.soldalix.groups.logic.transport.data.SectionItem;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.view.CustomProgressView;
import cn.soldalix.groups.utils.StateDrawableUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 描述：应用列表
 */


public class AppManagerViewAdapter extends BaseMultiItemQuickAdapter
        implements View.OnClickListener  {

    private Context context;
    private AccelerateInterpolator interpolator;
    //条目点击事件
    private BaseQuickAdapter.OnItemClickListener onItemClickListener;
    /**
     * Receives clicks on views whose id is container; while it is null, those clicks are dropped.
     */
    private SectionClickListener sectionClickListener;

    /**
     * The base adapter starts with a null data list.
     */
    protected AppManagerViewAdapter() {
        super(null);
    }


    /**
     * Runs the base adapter's expand and then collapse on the same adapter position, in that
     * order.
     */
    private void toggleSection(SectionItem sectionItem, int sectionIndex) {
        expand(sectionIndex);
        collapse(sectionIndex);
    }

    /**
     * Called on every bind of a section header, so the arrow rotation runs each time the row is
     * bound.
     */
    private void animateArrow(SectionItem sectionItem, ImageView arrowView) {
        ViewUtil.rotateView(arrowView,100, interpolator);
    }


    protected void bindItem(BaseRVHolderWrapper helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1: {
                SectionItem sectionItem = (SectionItem) item;
                helper.setText(R.id.section_title, sectionItem.section);
                helper.itemView.setOnClickListener(this);
                // onClick reads the holder back from the plain tag and the SectionItem from the
                // custom_id tag; a header row missing either tag cannot be toggled.
                helper.itemView.setTag(helper);
                helper.itemView.setTag(R.id.custom_id, sectionItem);
                ImageView arrowView = helper.getView(R.id.ic_arrow);
                animateArrow(sectionItem, arrowView);
                helper.itemView.setTag(R.id.ic_arrow, arrowView);
            }
            break;
            case 4: {
                ListItem sectionEntity = (ListItem) item;
                helper.setText(R.id.app_name, sectionEntity.title);
                // setGone shows the divider only when dividerGone is false.
                helper.setGone(R.id.section, !sectionEntity.dividerGone);
                ((CustomProgressView) helper.getView(R.id.first_circle)).setValue(50.0f);
                ((CustomProgressView) helper.getView(R.id.second_circle)).setValue(50.0f);
                ((CustomProgressView) helper.getView(R.id.third_circle)).setValue(50.0f);
            }
                break;
            case 2:
                if (item instanceof ListItem) {
                    ListItem sectionEntity = (ListItem) item;
                    AppSummaryResp.AppSummary vi = null;
                    if (vi != null) {
                        helper.setText(R.id.app_name, StringUtils.nullToEmpty(vi.name));
                    }
                    helper.setGone(R.id.section, !sectionEntity.dividerGone);
                }
                break;
            case 6:
                if (item instanceof ListItem) {
                    ListItem sectionEntity = (ListItem) item;
                    helper.setText(R.id.group_number, StringUtils.nullToEmpty(sectionEntity.groupNumber));
                    helper.setText(R.id.app_name, "关于");
                }
                break;
            case 5:
                // This cast has no instanceof check, so a type-5 row must carry a ListItem.
                ListItem headerViewTime = (ListItem) item;
                RecyclerView recyclerView = helper.getView(R.id.recycle_view);
                // The grid adapter, layout manager, header and footer are built only on the first
                // bind of this recycler view. Later binds of the same recycled view skip this
                // block, so the header keeps the title from that first bind.
                if (recyclerView.getAdapter() == null) {
                    AppManagerViewAdapter.TabAdapter tabAdapter = new AppManagerViewAdapter.TabAdapter();
                    tabAdapter.setOnItemClickListener(onItemClickListener);
                    recyclerView.setAdapter(tabAdapter);
                    recyclerView.setBackgroundColor(Color.WHITE);
                    GridLayoutManager layoutManager = new GridLayoutManager(helper.itemView.getContext(), 3);
                    // 头部和尾部占满一行
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int pos) {
                            // The header takes position 0, so the footer sits at data size plus 1,
                            // and both span all 3 columns. For example, with 4 tabs, positions 0
                            // and 5 each fill a full row, and positions 1 to 4 take one column
                            // each.
                            return (pos == 0 || tabAdapter.getData().size() + 1 == pos) ? 3 : 1;
                        }
                    });
                    recyclerView.setLayoutManager(layoutManager);

                    View headerView = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.app_manager_index_view, (ViewGroup) recyclerView, false);

                    headerView.setOnClickListener(this);
                    // When the clicked view's id is container, onClick passes this ListItem tag to
                    // the SectionClickListener as its data.
                    headerView.setTag(headerViewTime);

                    View footerView = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.list_section_item, (ViewGroup) recyclerView, false);

                    tabAdapter.addHeaderView(headerView);
                    tabAdapter.addFooterView(footerView);
                    TextView viewById = (TextView) headerView.findViewById(R.id.app_name);
                    viewById.setText(headerViewTime.title);

                    ((TabAdapter) recyclerView.getAdapter()).setNewData(null);
                }
                // The height is forced to WRAP_CONTENT on every bind; the cast requires the
                // recycler view to sit in a LinearLayout.
                LinearLayout.LayoutParams recycleViewLayoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                recycleViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                recyclerView.setLayoutParams(recycleViewLayoutParams);

                break;
            default:
                // 普通列表数据绑定
                if (item instanceof ListItem) {
                    ListItem sectionEntity = (ListItem) item;
                    if (sectionEntity.title != null) {
                        helper.setText(R.id.app_name, sectionEntity.title);
                    }
                    helper.setGone(R.id.section, !sectionEntity.dividerGone);

                }
                break;

        }

    }


    public interface SectionClickListener {
        void onSectionClick(View sender, Object data, int expandedCount);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindItem((BaseRVHolderWrapper) baseViewHolder,(MultiItemEntity) item);
    }

    @Override
    public void onClick(View v) {
        // Container views carry their data as the plain tag. Any other clicked view must carry a
        // holder as its tag and a SectionItem under custom_id, as section header rows do.
        if (v.getId() == R.id.container) {
            if (null != sectionClickListener) {
                sectionClickListener.onSectionClick(v, v.getTag(), -100);
            }

        } else {
            BaseRVHolderWrapper vho = (BaseRVHolderWrapper) v.getTag();
            // A view without a holder tag is ignored.
            if (vho != null) {
                SectionItem data = (SectionItem) v.getTag(R.id.custom_id);
                // The position is read at click time, so it reflects changes to the list made
                // after the row was bound.
                final int position = vho.getAdapterPosition();
                toggleSection(data, position);
            }
        }
    }

    /**
     * 顶部数字码表数据
     */
    private class TabAdapter extends SimpleAdapter {

        /**
         * Tab cells use the table_tab layout; convert and convertItem both route to bindTab.
         */
        public TabAdapter() {
            super(R.layout.table_tab);
        }

        /**
         * Stores the summary under custom_id, shows its name as the title and its type in
         * left_count, then restyles the window background.
         */
        protected void bindTab(BaseRVHolderWrapper helper, AppSummaryResp.AppSummary itemData) {
            super.convertItem(helper, itemData);
            helper.itemView.setTag(R.id.custom_id, itemData);
            helper.setText(cn.soldalix.ui.R.id.title, itemData.name);
            helper.setText(R.id.left_count, itemData.type);
            View vb = helper.getView(R.id.window);
            Drawable d = vb.getBackground();
            // Only a GradientDrawable background is tinted with app_manager_tab and wrapped in a
            // bubble selector; any other background is left as it is.
            if (d instanceof GradientDrawable) {
                ((GradientDrawable) d).setColor(vb.getContext().getResources().getColor(R.color.app_manager_tab));
                vb.setBackgroundDrawable(StateDrawableUtil.createBubbleSelector(helper.itemView.getContext(), d, R.color.app_manager_tab));
            }
        }

        @Override
        protected void convertItem(BaseRVHolderWrapper helper, Object item) {
            bindTab(helper, (AppSummaryResp.AppSummary) item);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object item) {
            bindTab((BaseRVHolderWrapper) baseViewHolder, (AppSummaryResp.AppSummary) item);
        }
    }

}
