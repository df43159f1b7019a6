/*
 * Collects lock bindings, each pairing content with its message id, into one request body that is
 * filled by repeated addItem calls.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Lock bindings sent to the server (one item per bound message) and its answer.
 */
public class LockBindData extends BaseResp {

    /**
     * Created on the first addItem, so it stays null for a request that never adds an item.
     */
    private List<Item> items;

    public void addItem(Item item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Duplicates are kept; adding the same message twice sends two bindings.
        items.add(item);
    }

    public List<Item> getItems() {
        // Returns the live list, or null when nothing was added.
        return items;
    }

    /**
     * A binding: the lock's content and the message it came with.
     */
    public static class Item {

        private String content;

        private String msgId;

        public void setContent(String content) {
            this.content = content;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }
    }
}
