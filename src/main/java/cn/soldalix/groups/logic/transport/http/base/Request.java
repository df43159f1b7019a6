/*
 * Mutable holder for a request's id, page number and untyped payload. Response handling reads the
 * id back to tell requests apart.
 */
package cn.soldalix.groups.logic.transport.http.base;

public class Request {

    private int page;

    private int requestId;

    private Object data;

    /**
     * Leaves page and requestId at 0 and data null until the setters run.
     */
    public Request() {
    }

    public Request(int requestId) {
        this.requestId = requestId;
    }

    public Object getData() {
        return data;
    }

    public int getPage() {
        return page;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

}
