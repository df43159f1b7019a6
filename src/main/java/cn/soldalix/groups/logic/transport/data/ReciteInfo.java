/*
 * Describes a recitation item (its title, author, content, media, category and type options) and
 * converts it to and from JSON with the shared Gson from GsonUtil.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class ReciteInfo {

    /**
     * Catches nothing, so malformed JSON throws to the caller, while null or empty text gives
     * null.
     */
    public static ReciteInfo parse(String json){
        Gson gson = GsonUtil.getGson();
        return gson.fromJson(json, ReciteInfo.class);
    }
    /**
     * These fields are package-private, so classes in this package may read or set them directly
     * as well as through the accessors.
     */
    long categoryId;
    String title;
    String author;
    String scorePermission;
    String isHideContent;
    public String content;
    private Media media;
    private String reciteType;

    public Media getMedia() {
        return media;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getIsHideContent() {
        return isHideContent;
    }

    public void setIsHideContent(String isHideContent) {
        this.isHideContent = isHideContent;
    }

    /**
     * Public with no accessor; it is filled only from the input JSON or by direct assignment.
     */
    public List<CategoryResp.Category> reciteTypes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }


    public String toJson() {
        Gson gson = GsonUtil.getGson();
        return gson.toJson(this);
    }

    public String getReciteType() {
        return reciteType;
    }
}
