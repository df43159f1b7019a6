/*
 * Details of one material: its content, media, category lists and the scoring template it was
 * built from. A MaterialTemplate holds a two-level tree of TemplateCategory rows, each with
 * TemplateSubcategory children, plus key/obj metadata pairs. OpenClassData pairs a category id
 * with the score given to it. Scores are strings on categories, subcategories and OpenClassData,
 * but an int on the template itself, so each level needs its own handling.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class MaterialDetail extends BaseResp {

    /**
     * categories and categorys hold the same type, but only categorys has a getter, so categories
     * is never read through this class.
     */
    private List<MaterialTemplate.TemplateCategory> categories;
    private String content;
    private List<Media> medias;
    private List<MaterialTemplate.TemplateCategory> categorys;
    /**
     * The template the material was based on; it stays null when the response omits it, so
     * getTemplate callers must check.
     */
    private MaterialTemplate template;

    public MaterialTemplate getTemplate() {
        return template;
    }

    public List<MaterialTemplate.TemplateCategory> getCategorys() {
        return categorys;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public String getContent() {
        return content;
    }

    public static class MaterialTemplate {

        private String groupId;
        private String createTime;
        private List<TemplateCategory> categories;
        private String type;
        private Long id;
        /**
         * A primitive int, so it reads 0 when the JSON omits it, unlike the string scores further
         * down this tree.
         */
        private int score;
        private String title;
        private Long useCount;
        private String modifyTime;
        private String status;
        /**
         * Metadata pairs for the template, read through getMetaDatas; each pair is a TemplateMeta.
         */
        private List<TemplateMeta> metaDatas;
        private String extension;
        private Long fromUserId;
        private String extensionType;
        /** "5" for five-point scoring, else full scores. */
        private String scoreType;

        public String getScoreType() {
            return scoreType;
        }

        /**
         * The score given to one category of the template in an open-class evaluation.
         */
        public static class OpenClassData {
            private String categoryId;
            /**
             * Kept as text; a caller that sums scores must parse it and deal with empty or
             * non-numeric values.
             */
            private String score;

            public String getCategoryId() {
                return categoryId;
            }

            public void setCategoryId(String categoryId) {
                this.categoryId = categoryId;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }
        }

        public String getTitle() {
            return title;
        }

        public String getExtensionType() {
            return extensionType;
        }

        public int getScore() {
            return score;
        }

        public String getExtension() {
            return extension;
        }

        public List<TemplateMeta> getMetaDatas() {
            return metaDatas;
        }

        public List<TemplateCategory> getCategories() {
            return categories;
        }

        public static class TemplateCategory {

            private Long id;
            private String categoryId;
            private String name;
            private Long sort;
            private String value;
            private String serialNumber;
            /**
             * The second level of the tree; TemplateSubcategory has no childs field, so nesting
             * stops there.
             */
            private List<TemplateSubcategory> childs;
            private Long parentId;
            private String type;
            private Long userId;
            private String status;
            private Long msgCount;
            private String createTime;
            private String modifyTime;
            private String isChild;
            private String pinyin;
            /**
             * The field is named isLast, and that name is what reflection-based serializers see.
             * setLast and isLast follow bean naming for a boolean property called "last". The
             * value is false until it is set or supplied.
             */
            private boolean isLast;
            /**
             * Text score, writable through setScore; parsing it to a number is left to the reader,
             * who must handle empty or non-numeric text.
             */
            private String score;
            private String orderNo;
            private String isItem;
            private String itemId;


            public void setId(Long id) {
                this.id = id;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public void setLast(boolean last) {
                isLast = last;
            }

            public boolean isLast() {
                return isLast;
            }

            public Long getId() {
                return id;
            }

            public void setCategoryId(String categoryId) {
                this.categoryId = categoryId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getSerialNumber() {
                return serialNumber;
            }

            public void setSerialNumber(String serialNumber) {
                this.serialNumber = serialNumber;
            }

            public List<TemplateSubcategory> getChilds() {
                return childs;
            }

            public void setIsChild(String isChild) {
                this.isChild = isChild;
            }

            /**
             * isChild, like isItem, is a string rather than a boolean, so readers must compare it
             * as text.
             */
            public String getIsChild() {
                return isChild;
            }

            /** The category's number within the template (e.g. "1"). */
            public String getOrderNo() {
                return orderNo;
            }

            public void setOrderNo(String orderNo) {
                this.orderNo = orderNo;
            }

            /** Non-empty on a row that is a scored item rather than a category header. */
            public String getIsItem() {
                return isItem;
            }

            public void setIsItem(String isItem) {
                this.isItem = isItem;
            }

            /** The id of the scored item a submitted row stands for. */
            public String getItemId() {
                return itemId;
            }

            public void setItemId(String itemId) {
                this.itemId = itemId;
            }

            /**
             * Leaf rows of the template tree, each with its own name, value and text score and no
             * further children.
             */
            public static class TemplateSubcategory {

                private Long id;
                private String name;
                private Long sort;
                private String value;
                private String serialNumber;
                private Long parentId;
                private String type;
                private Long userId;
                private String status;
                private Long msgCount;
                private String createTime;
                private String modifyTime;
                private String pinyin;
                /**
                 * Text, like the parent category's score, so the reader must convert it before
                 * adding scores.
                 */
                private String score;
                private String orderNo;

                public String getValue() {
                    return value;
                }

                public Long getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getSerialNumber() {
                    return serialNumber;
                }

                /** The item's full score, as text. */
                public String getScore() {
                    return score;
                }

                /** The item's number within the template (e.g. "1.2"). */
                public String getOrderNo() {
                    return orderNo;
                }
            }

            public String getScore() {
                return score;
            }
        }

        /**
         * Key/obj metadata pair attached to a template; both parts are strings, so a structured
         * value in obj must be parsed by the reader.
         */
        public static class TemplateMeta {

            private String obj;
            private String createTime;
            private Long id;
            private String key;
            private String metaType;
            private String modifyTime;
            private Long userId;
            private String status;

            public String getKey() {
                return key;
            }

            public String getObj() {
                return obj;
            }
        }
    }
}
