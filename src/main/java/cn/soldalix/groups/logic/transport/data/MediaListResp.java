/*
 * Response for a paged media list: the media items, the active keywords, a total count held as a
 * string, and page state as a hasNextPage flag and a current page number. A second pair, a list of
 * strings and nextPage, is read from other keys of the same JSON.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class MediaListResp extends BaseResp {

    /** 附带的媒体文件列表 */
    private List<Media> medias;

    /** 当前关键词 */
    private List<String> keyWords;

    /** 媒体文件总数 */
    private String count;

    /** 是否有下一页 */
    private Integer hasNextPage;

    /** 当前页码 */
    private Integer currentPage;

    public List<Media> getMedias() {
        return medias;
    }

    public List<String> getKeyWords() {
        return keyWords;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getHasNextPage() {
        return hasNextPage;
    }

    public String getCount() {
        return count;
    }

    private java.util.List<String> list;
    private String nextPage;

    public java.util.List<String> getList() {
        return list;
    }

    public String getNextPage() {
        return nextPage;
    }
}
