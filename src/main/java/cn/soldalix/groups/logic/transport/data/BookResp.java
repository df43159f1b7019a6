/*
 * Holds a book reply, which may carry a list of books, a single book, user ranks or a list of
 * vscreens, and converts it to and from JSON with Gson. BookInfo describes one book and can be
 * parsed or serialized on its own, while VscreenItem is only read. Gson fills fields reflectively,
 * so a field with no accessor here, such as userRanks or a vscreen's schoolId, is still read from
 * and written to the JSON.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.GsonUtil;

public class BookResp extends BaseResp {

    private List<BookInfo> books;
    private BookInfo book;
    private List<Object> userRanks;
    private List<VscreenItem> vscreens;

    /**
     * Any parse failure is caught, its stack trace printed, and null returned, so callers must
     * check for null before use.
     */
    public static BookResp parse(String json) {
        BookResp respInfo = null;
        try {
            respInfo = GsonUtil.getGson().fromJson(json, BookResp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return respInfo;
    }

    public List<VscreenItem> getVscreens() {
        return vscreens;
    }

    /**
     * One vscreen entry; schoolId has no getter but Gson still fills it.
     */
    public static class VscreenItem {
        private String vscreenId;
        private String name;
        private Long schoolId;

        public String getName() {
            return name;
        }

        public String getVscreenId() {
            return vscreenId;
        }
    }

    public void setBook(BookInfo book) {
        this.book = book;
    }

    public List<BookInfo> getBooks() {
        return books;
    }

    public BookInfo getBook() {
        return book;
    }

    /**
     * Every book field is boxed or a String, so a value missing from the JSON stays null rather
     * than 0; callers of getPrice or getPageCount must check for null before unboxing.
     */
    public static class BookInfo {
        private Long id;
        private String vscreenId;
        private Float price;
        private Long fromUserId;
        private String bookName;
        private String author;
        private String bookConcern;
        private String publishingYear;
        private String isbn;
        private String description;
        private String sourceType;
        private String targetCode;
        private Integer pageCount;
        private Long donateId;
        private String content;
        private String logo;
        private String status;
        private Long schoolId;
        private Integer readedCount;
        private String modifyTime;
        private String createTime;
        private Long gradeId;
        private String name;
        private String publishingDate;
        private Long categoryId;
        private String borrowStatus;
        private String borrowText;//借阅时间
        private String backText;//归还时间
        private Integer reviewCount;
        private Integer isOverdue;
        private Integer borrowCount;

        /**
         * Same contract as BookResp.parse: null on a parse failure, with the stack trace printed.
         */
        public static BookInfo parse(String json) {
            BookInfo respInfo = null;
            try {
                respInfo = GsonUtil.getGson().fromJson(json, BookInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return respInfo;
        }

        public String getPublishingDate() {
            return publishingDate;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setVscreenId(String vscreenId) {
            this.vscreenId = vscreenId;
        }

        public Float getPrice() {
            return price;
        }

        public void setFromUserId(Long fromUserId) {
            this.fromUserId = fromUserId;
        }

        /**
         * Gives null if serialization fails, whereas BookResp.toJson gives an empty string, so
         * callers of the two must test for different failure values.
         */
        public String toJson() {
            String str = null;
            try {
                str = GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setIsbn(String isbn) {
            this.isbn = isbn;
        }

        public String getContent() {
            return content;
        }

        public void setTargetCode(String targetCode) {
            this.targetCode = targetCode;
        }

        public Long getId() {
            return id;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        public String getLogo() {
            return logo;
        }

        public String getBookName() {
            return bookName;
        }

        public String getAuthor() {
            return author;
        }

        public String getBookConcern() {
            return bookConcern;
        }

        public String getPublishingYear() {
            return publishingYear;
        }

        public String getDescription() {
            return description;
        }

        public Integer getPageCount() {
            return pageCount;
        }

        public String getName() {
            return name;
        }

        public String getIsbn() {
            return isbn;
        }

    }

    /**
     * On a serialization failure this gives "" instead of null, so callers get a string in every
     * case.
     */
    public String toJson() {
        String str;
        try {
            str = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
            str = "";
        }
        return str;
    }


    /**
     * Builds a new default Gson instead of using GsonUtil's shared one, so no setting of that
     * instance applies here; a default Gson leaves out null fields, and nothing is caught, so any
     * exception reaches the caller.
     */
    public String toJson62() {
        return new com.google.gson.Gson().toJson(this);
    }
}
