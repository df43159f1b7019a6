/*
 * Holds content to share, namely a url, text, a thumbnail address and a file path, and moves it to
 * and from JSON with the GsonUtil Gson instance. Both parse and toJson catch exceptions, print
 * them, and return null.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

/**
 * 内容分享类
 * */
public class ShareContent {

    //共享文件的URL路径
    private String url;
    //内容
    private String content;
    //缩略图地址
    private String imageUrl;
    //文件路径
    private String filePath;

    /**
     * Malformed JSON is caught and null is returned; Gson also returns null for null or empty
     * input.
     */
    public static ShareContent parse(String data) {
        ShareContent content = null;
        try {
            content = GsonUtil.getGson().fromJson(data, ShareContent.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    /**
     * Includes the url, which has a setter but no getter, so the JSON is the only way it is read
     * back here.
     */
    public String toJson() {
        String result = null;
        try {
            result = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
