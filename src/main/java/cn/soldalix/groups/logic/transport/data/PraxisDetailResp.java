/*
 * Response body holding a single Praxis, read through getPraxis.
 */
package cn.soldalix.groups.logic.transport.data;

public class PraxisDetailResp extends BaseResp {
    private Praxis praxis;

    public Praxis getPraxis() {
        return praxis;
    }


}
