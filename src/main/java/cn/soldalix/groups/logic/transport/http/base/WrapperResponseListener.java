package cn.soldalix.groups.logic.transport.http.base;

/**
 * Hands a response to a first listener and then to a second one (either may be null).
 */
public class WrapperResponseListener implements Response.ResponseListener {

    private final Response.ResponseListener first;

    private final Response.ResponseListener second;

    public WrapperResponseListener(Response.ResponseListener first, Response.ResponseListener second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onResponse(Response response) {
        if (first != null) {
            first.onResponse(response);
        }
        if (second != null) {
            second.onResponse(response);
        }
    }
}
