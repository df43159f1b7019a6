package cn.soldalix.groups.logic.transport.data;

@SuppressWarnings("unused")
public class ResourceInfo {

    private Resource resource;

    /**
     * A Message that also carries a chapter id.
     */
    public static class Resource extends Message {
        private Long chapterId;
    }
}
