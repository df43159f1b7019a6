package cn.soldalix.groups.logic.transport.http.base;

/**
 * Result of one request as the HTTP engine hands it to its listeners: the request it answers,
 * the parsed body (or null), the transport code ({@link HttpErrorCode}), an error text, and a
 * business code that the engine and the managers set for the screens.
 */
public class Response {

    /**
     * Receives the result of a request.
     */
    public interface ResponseListener {
        void onResponse(Response response);
    }

    private Request requestInfo;

    private Object data;

    private int code = HttpErrorCode.SUCCESS;

    private String message;

    private int businessCode;

    public Request getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(Request requestInfo) {
        this.requestInfo = requestInfo;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * @return one of {@link HttpErrorCode}
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(int businessCode) {
        this.businessCode = businessCode;
    }
}
