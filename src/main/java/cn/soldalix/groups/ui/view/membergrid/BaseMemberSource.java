/*
 * Default typing for sources: every position is an inner member item, and that is the only view
 * type declared.
 */
package cn.soldalix.groups.ui.view.membergrid;

/**
 * 成员资源基类
 *
 */
public abstract class BaseMemberSource implements MemberSource {

    @Override
    public int getItemViewType(int position) {
        return MemberGrid.TYPE_INNER;
    }

    @Override
    public int[] getViewTypes() {
        return new int[] { MemberGrid.TYPE_INNER };
    }
}
