/*
 * A message that also carries a list of DiscoverItem entries, exposed only through getDatas.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 视频消息，datas 为其中的条目列表
 */
public class VideoMediaEntity extends Message {

    public List<DiscoverItem> getDatas() {
        return datas;
    }

    private List<DiscoverItem> datas;

}
