/*
 * One page of results with its page number, a next-page flag and items of name, value and url.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PagedResponse extends BaseResp {


    int currentPage;
    /**
     * An int, not a boolean; this class does not fix which values mean another page exists.
     */
    int hasNextPage;
    List<PagedItem> datas;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getHasNextPage() {
        return hasNextPage;
    }

    public List<PagedItem> getDatas() {
        return datas;
    }

    public static class PagedItem {

        /**
         * Primitive long with no getter, so it is 0 when absent.
         */
        long userId;
        String name;
        String value;
        String url;

        public PagedItem() {
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getValue() {
            return value;
        }
    }
}
