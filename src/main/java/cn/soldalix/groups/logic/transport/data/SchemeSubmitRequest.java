/*
 * Wraps the edited scheme items in one list for the body of the sort submit.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The body of a scheme sort submit: each item with its type and its new sort number.
 */
public class SchemeSubmitRequest {

    private List<SchemeResp.SchemeItem> items;

    public List<SchemeResp.SchemeItem> getItems() {
        return items;
    }

    public void setItems(List<SchemeResp.SchemeItem> items) {
        // Keeps the list it is given, not a copy, so later edits to that list show up in the body.
        this.items = items;
    }
}
