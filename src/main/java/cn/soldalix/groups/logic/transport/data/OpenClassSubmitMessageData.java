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
    private List<MaterialDetail.MaterialTemplate.OpenClassData> datas;
    /** "1" when the message is an evaluation (type 107301). */
    private String evaluateFlag;
    private String subtitle;
    /** The scored items of the template: itemId and value of each. */
    private List<MaterialDetail.MaterialTemplate.TemplateCategory> templateItems;

    public void setDataList(List<MaterialDetail.MaterialTemplate.OpenClassData> datas) {
        this.datas = datas;
    }

    public void setEvaluateFlag(String evaluateFlag) {
        this.evaluateFlag = evaluateFlag;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTemplateItems(List<MaterialDetail.MaterialTemplate.TemplateCategory> templateItems) {
        this.templateItems = templateItems;
    }
}
