/*
 * Wraps a single Praxis object for a request body, settable but not readable here.
 */
package cn.soldalix.groups.logic.transport.data;

public class PraxisRequest{
    private Praxis praxis;

    public void setPraxis(Praxis praxis) {
        this.praxis = praxis;
    }
}
