package cn.soldalix.groups.logic.transport.data;

@SuppressWarnings("UnusedDeclaration")
public class PraiseReq {
    private Praise praise;

    public void setPraise(Praise praise) {
        this.praise = praise;
    }
}
