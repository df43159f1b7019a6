/*
 * Request body for one page of a listing, filtered by type, name and message id; fields have
 * setters but no getters.
 */
package cn.soldalix.groups.logic.transport.data;

public class PageRequest {

    int currentPage;

    String type;

    String name;

    String msgId;

    public PageRequest() {
    }


    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }
}
