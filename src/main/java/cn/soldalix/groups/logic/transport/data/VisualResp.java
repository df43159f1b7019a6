/*
 * Response wrapping one Visualize record of display settings such as logo, motto, photo, font
 * color and size, template and background. Visualize implements Serializable and holds only String
 * and Long fields, so the whole record can go through Java serialisation, and each field has a
 * plain getter and setter with no checks.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;

public class VisualResp extends BaseResp {

    private Visualize visualize;

    public Visualize getVisualize() {
        return visualize;
    }

    /**
     * Stores the given object itself, so later changes to that Visualize show through this
     * response as well.
     */
    public void setVisualize(Visualize visualize) {
        this.visualize = visualize;
    }

    /**
     * id and schoolId are Long and may be null, so reading them as long needs a null check first.
     */
    public static class Visualize implements Serializable {
        /** 创建日期 */
        private String createTime;

        /** 主键id */
        private Long id;

        public String getCreateTime() {
            return createTime;
        }

        /**
         * fontColor and fontSize are stored as strings just as received, so any number or color
         * parsing is left to the caller.
         */
        public String getFontColor() {
            return fontColor;
        }

        public String getFontSize() {
            return fontSize;
        }

        public String getGroupId() {
            return groupId;
        }

        public Long getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public String getMotto() {
            return motto;
        }

        public String getPhoto() {
            return photo;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public String getStatus() {
            return status;
        }

        public String getTemplate() {
            return template;
        }

        public String getTemplateBackground() {
            return templateBackground;
        }

        /** 字体颜色 */
        private String fontColor;

        /** 字体大小 */
        private String fontSize;

        /** 班级id */
        private String groupId;

        /**  logo */
        private String logo;

        /** 更新日期 */
        private String modifyTime;

        /** 标语 */
        private String motto;

        /** 图片 */
        private String photo;

        /** 学校id */
        private Long schoolId;

        /** 状态 */
        private String status;

        /** 选择模板 */
        private String template;

        /** 模板背景 */
        private String templateBackground;


        /**
         * The setters mirror the getters one for one and assign values unchanged, with no
         * validation or normalising.
         */
        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setFontColor(String fontColor) {
            this.fontColor = fontColor;
        }

        public void setFontSize(String fontSize) {
            this.fontSize = fontSize;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setMotto(String motto) {
            this.motto = motto;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTemplate(String template) {
            this.template = template;
        }

        public void setTemplateBackground(String templateBackground) {
            this.templateBackground = templateBackground;
        }
    }

}
