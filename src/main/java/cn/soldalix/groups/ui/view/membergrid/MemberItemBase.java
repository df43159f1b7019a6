/*
 * Member source base that keeps the last flag bitmask pushed by the grid, for subclasses to read
 * through getFlag.
 */
package cn.soldalix.groups.ui.view.membergrid;

/**
 * 保存网格标志的成员资源基类
 *
 */
public abstract class MemberItemBase extends BaseMemberSource implements FlagSink {

    private int flag;

    @Override
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

}
