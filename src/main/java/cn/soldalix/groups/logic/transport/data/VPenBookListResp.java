/*
 * Maps the pen-book reply: a list of books, each naming its pen's address and book id and listing
 * its pages with their record id, page id, file and last write time.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The smart-pen books of a user with their written pages (also sent back to upload one page).
 */
public class VPenBookListResp extends BaseResp {

    public List<VPenBook> vPenBooks;

    /**
     * A pen book: the pen's address, the book id and its pages.
     */
    public static class VPenBook {
        public String macAddress;
        /**
         * Primitive ints read 0 when their key is missing, while the Long record id of a page
         * stays null.
         */
        public int vpenBookId;
        public List<VPenBookPage> pages;
    }

    /**
     * A page of a book: its record id, page id, uploaded file and last write time.
     */
    public static class VPenBookPage {
        public Long id;
        public int vpenPageId;
        public String fileId;
        public String lastTime;
    }
}
