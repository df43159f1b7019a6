/*
 * One page of media: the page number, a hasNextPage flag kept as a boxed Integer, and the items.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

@SuppressWarnings("unused")
public class MediaPage extends BaseResp {
    private Integer currentPage;
    private Integer hasNextPage;
    private List<Media> medias;

    public List<Media> getMedias() {
        return medias;
    }

    public Integer getHasNextPage() {
        return hasNextPage;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }
}
