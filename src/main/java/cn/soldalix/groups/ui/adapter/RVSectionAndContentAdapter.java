/*
 * Base multi-type RecyclerView adapter that registers a section-head layout for type 1 and a
 * content layout for type 0, falling back to default layouts when a resource id of 0 is passed.
 * Every row is held by a BaseRVHolderWrapper and bound through convertContent. convertContent
 * sends type 1 rows to the listener's bindSection and every other type to bindContent. Subclasses
 * register further types with addItemType2 and override convertContent.
 */
package cn.soldalix.groups.ui.adapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class RVSectionAndContentAdapter<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter {

    private SectionItemListener<T> listener;

    public RVSectionAndContentAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(data);
        // 1: 分组头, 0: 内容项
        addItemType(1, sectionHeadResId == 0 ? R.layout.list_section_item : sectionHeadResId);
        addItemType(0, layoutResId == 0 ? R.layout.pref_item_a : layoutResId);
    }

    public void addItemType2(int type, int layoutResId) {
        addItemType(type, layoutResId);
    }


    /** Rows are held by BaseRVHolderWrapper, which convert casts the holders to. */
    @Override
    protected BaseViewHolder createBaseViewHolder(android.view.View view) {
        return new BaseRVHolderWrapper(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The unchecked cast relies on the list holding only T items.
        convertContent((BaseRVHolderWrapper) helper, (T) item);
    }

    protected void convertContent(BaseRVHolderWrapper helper, T item) {
        int type = helper.getItemViewType();
        switch (type) {
            case 1:
                if (listener != null) {
                    listener.bindSection(helper, item);
                }
                break;

            default:
                if (listener != null) {
                    listener.bindContent(helper, item);
                }
                break;
        }
    }

    public void setListener(SectionItemListener<T> listener) {
        this.listener = listener;
    }

    public interface SectionItemListener<T> {
        void bindSection(BaseRVHolderWrapper helper, T item);

        void bindContent(BaseRVHolderWrapper helper, T item);
    }


    public void setData(List<T> allBeanList) {
        // Only a list that Utility.isNotEmpty accepts replaces the rows; otherwise the current
        // rows stay.
        if (Utility.isNotEmpty(allBeanList)) {
            setNewData(allBeanList);
        }
    }

}
