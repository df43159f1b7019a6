/*
 * Holds the state shared by member grid implementations: the flag bitmask, the member source, the
 * click and flag-change listeners and the factory for non-member item views. setFlags is where the
 * flag listener is notified and where flags reach a source that implements FlagSink.
 */
package cn.soldalix.groups.ui.view.membergrid;

/**
 * 成员网格基本实现
 *
 */
public abstract class AbstractMemberGrid implements MemberGrid {

    private int flags;
    private MemberSource members;

    private MemberGrid.OnGridItemClickListener gridItemClickListener;
    private MemberGrid.OnFlagChangeListener flagChangeListener;
    private MemberGrid.ItemViewFactory itemViewFactory;

    protected MemberGrid.OnGridItemClickListener getOnGridItemClickListener() {
        return gridItemClickListener;
    }

    protected MemberGrid.ItemViewFactory getItemViewFactory() {
        return itemViewFactory;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public MemberSource getMembers() {
        return members;
    }

    @Override
    public void setFlags(int flags) {
        // The listener fires only when the value really changes, and before the field is updated,
        // so getFlags() inside the callback still returns the old flags.
        if (flagChangeListener != null && this.flags != flags) {
            flagChangeListener.onFlagChanged(this, flags);
        }
        if (members instanceof FlagSink) {
            ((FlagSink) members).setFlag(flags);
        }
        this.flags = flags;
    }

    @Override
    public void setMembers(MemberSource members) {
        // The current flags are not pushed to a new source here, so a FlagSink source first
        // receives them on the next setFlags call.
        this.members = members;
    }

    @Override
    public void setOnFlagChangeListener(MemberGrid.OnFlagChangeListener listener) {
        this.flagChangeListener = listener;
    }

    @Override
    public void setOnGridItemClickListener(MemberGrid.OnGridItemClickListener listener) {
        this.gridItemClickListener = listener;
    }

    @Override
    public void setOtherItemViewFactory(MemberGrid.ItemViewFactory factory) {
        this.itemViewFactory = factory;
    }
}
