/*
 * Sectioned RecyclerView adapter that holds rows in BaseRVHolderWrapper and forwards header and
 * normal entries to a SectionBindListener. The library calls convertHead for header entries and
 * convert for the rest; both cast the entry to SectionWrapper before passing it on.
 */
package cn.soldalix.groups.ui.adapter;

import cn.soldalix.groups.logic.transport.data.SectionWrapper;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public class WithSectionAdatper<T extends SectionEntity> extends BaseSectionQuickAdapter {

    private SectionBindListener<T> listener;

    public WithSectionAdatper(int layoutResId, int head, List data) {
        // layoutResId is the layout for normal entries and head the layout for section headers, in
        // the order the library constructor takes them.
        super(layoutResId, head, data);
    }

    /** Rows are held by BaseRVHolderWrapper, which convert casts the holders to. */
    @Override
    protected BaseViewHolder createBaseViewHolder(android.view.View view) {
        return new BaseRVHolderWrapper(view);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SectionEntity item) {
        // The cast requires every entry in the data list to be a SectionWrapper, headers included.
        convertSectionHeader((BaseRVHolderWrapper) helper, (SectionWrapper) item);
    }

    protected void convertSectionHeader(BaseRVHolderWrapper helper, SectionWrapper<T> item) {
        // Without a listener, neither header nor item rows are filled.
        if (listener != null) {
            listener.bindHeader(helper, item);
        }
    }


    public void setListener(SectionBindListener<T> listener) {
        this.listener = listener;
    }


    public interface SectionBindListener<T extends SectionEntity> {
        void bindItem(BaseRVHolderWrapper helper, SectionWrapper<T> item);

        void bindHeader(BaseRVHolderWrapper helper, SectionWrapper<T> item);
    }

    /**
     * Called for normal entries; the cast assumes items are SectionWrapper.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertSectionItem((BaseRVHolderWrapper) helper, (SectionWrapper) item);
    }

    protected void convertSectionItem(BaseRVHolderWrapper helper, SectionWrapper<T> item) {
        if (listener != null) {
            listener.bindItem(helper, item);
        }
    }
}
