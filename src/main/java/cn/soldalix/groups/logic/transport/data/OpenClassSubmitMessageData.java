package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 公开课提交的消息数据
 */
public class OpenClassSubmitMessageData extends Message {
    /**
     * Extra list sent with the message on top of the fields inherited from Message; it is
     * serialised with them.
     */
    private List<OpenClassResp.Item.OpenClassData> datas;

    public void setDatas(List<OpenClassResp.Item.OpenClassData> datas) {
        this.datas = datas;
    }
}
