/*
 * Routes WithSectionFragment's layout and binding hooks through a second set of names. Each
 * overridden getter (screen, item and section layout) asks a matching ResId method, and every
 * default except the item layout hands back the superclass's own value. Header rows pass from
 * bindHeader to bindSectionHeader and then to convertSection. Plain rows pass from bindItem to
 * convertItem. Subclasses must give the item layout and may override any other step; the last
 * steps do nothing by default.
 */
package cn.soldalix.groups.ui.base;

import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * A title-bar list of rows under section headers (WithSectionFragment): layouts by
 * getItemLayoutResId/getSectionLayoutResId/getLayoutResId, headers bound by
 * bindSectionHeader/convertSection and rows by convertItem.
 */
public abstract class BaseListFragment2<T extends SectionEntity> extends WithSectionFragment<T> {

    /** Layout of the whole screen; the base list's unless the screen names its own. */
    protected int getLayoutResId() {
        // Calls super explicitly: calling getLayoutRes() here would come back through the override
        // below, which calls this method again, and would recurse without end.
        return super.getLayoutRes();
    }

    @Override
    protected int getLayoutRes() {
        return getLayoutResId();
    }

    protected abstract int getItemLayoutResId();

    @Override
    protected int getItemLayout() {
        return getItemLayoutResId();
    }

    protected int getSectionLayoutResId() {
        // Also super, for the same reason: getSectionLayout() is overridden to call this method.
        return super.getSectionLayout();
    }

    @Override
    protected int getSectionLayout() {
        return getSectionLayoutResId();
    }

    /** Whether the screen asks for pull to refresh; this list has none, so screens only report it. */
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    public void bindHeader(BaseRVHolderWrapper holder, SectionWrapper item) {
        bindSectionHeader(holder, item);
    }

    public void bindSectionHeader(BaseRVHolderWrapper holder, SectionWrapper item) {
        convertSection(holder, item);
    }

    public void convertSection(BaseRVHolderWrapper holder, SectionWrapper item) {
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper item) {
        // Rows get no binding unless convertItem, or this method, is overridden.
        convertItem(holder, item);
    }

    public void convertItem(BaseRVHolderWrapper holder, SectionWrapper item) {
    }

}
