/*
 * Holds the banner list as read from the server. The fields are public and filled by
 * deserialization, so medias is null when the reply has no pictures.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

/**
 * The home page banner: its pictures (a file id each) with a caption and the address a tap opens.
 */
public class BannerResp extends BaseResp {
    public ArrayList<BannerItem> medias;

    public static class BannerItem {
        public String fileId;
        public String remark;
        public String url;
    }
}
