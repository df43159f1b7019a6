/*
 * Holds one named entry read from JSON; name has no setter, so only deserialization fills it.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * One entry of a video message (VideoMediaEntity.datas), listed by its name.
 */
public class DiscoverItem {

    private String name;

    public String getName() {
        return name;
    }
}
