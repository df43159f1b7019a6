package cn.soldalix.groups.logic.transport.data;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class PraiseListResp extends BaseResp {
    private List<Praise> praises;

    public List<Praise> getPraises() {
        return praises;
    }

    /** The same as {@link #getPraises()}. */
    public List<Praise> getPraiseList() {
        return praises;
    }
}
