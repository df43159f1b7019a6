package cn.soldalix.groups.logic.transport.data;

@SuppressWarnings("unused")
public class ResourceInfo {

    private Resource resource;

    /**
     * A Message with a chapter id (Message's chapterId).
     */
    public static class Resource extends Message {
    }
}
