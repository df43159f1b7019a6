/*
 * Models a price entry that can nest children and yields its content either as received or built
 * from a list of entries set on the client.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.Gson;

import java.util.List;

/**
 * A product price entry of an authorization message, with its child entries; its content is the
 * JSON of the entries it lists.
 */
public class PriceInfo {

    /**
     * Public and parsed as it comes; getContent does not use it.
     */
    public List<PriceInfo> children;

    /**
     * Set only through setItems and used only when content is null.
     */
    private List<PriceInfo> items;

    private String content;

    public void setItems(List<PriceInfo> items) {
        this.items = items;
    }

    /**
     * The content as sent, or else the JSON of the listed entries.
     */
    public String getContent() {
        // A received content always wins; with no content and two items set, the result is the
        // JSON array of those two entries, and with neither it is null.
        if (content == null && items != null) {
            // A new Gson serializes the list on each call, so later changes to the items show up
            // in the next result.
            return new Gson().toJson(items);
        }
        return content;
    }
}
