/*
 * Holds an evaluation template as a three-level tree of the template, its sections and their
 * items. SerializedName maps the reply keys template, categories and childs onto detail, sections
 * and items, so renaming these fields does not change the JSON keys. Items carry the full score
 * from the server, plus the rating and score the user gives on the device.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An evaluation template with its scored sections (the answer of request 1306): each section is a
 * category of the template, and its items the sub-categories that get a rating.
 */
public class TemplateDetailResp extends BaseResp {

    /**
     * The reply key is "template"; getDetail returns null when that key is absent.
     */
    @SerializedName("template")
    private Detail detail;

    public Detail getDetail() {
        return detail;
    }

    public static class Detail {
        private Long id;
        private String title;
        /**
         * The template total is an Integer while section scores are strings, so adding them up
         * needs parsing.
         */
        private Integer score;
        @SerializedName("categories")
        private List<Section> sections;

        public Long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Integer getScore() {
            return score;
        }

        public List<Section> getSections() {
            return sections;
        }

        /**
         * A section of the template: its name, its full score and its items.
         */
        public static class Section {
            private Long id;
            private String name;
            private String score;
            @SerializedName("childs")
            private List<Item> items;

            public Long getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getScore() {
                return score;
            }

            public List<Item> getItems() {
                return items;
            }

            /**
             * A scored item: value is its full score; rating (stars) and score are set on the
             * device while the user rates.
             */
            public static class Item {
                private Long categoryId;
                private String name;
                /**
                 * The full score, as text; nothing here links it to rating or score, so the rating
                 * screen must convert between them.
                 */
                private String value;
                /**
                 * transient, so Gson leaves the star rating out of any JSON, and a parsed item
                 * starts with a null rating.
                 */
                private transient Float rating;
                /**
                 * Not transient, so a score set on the device is written whenever the item is
                 * serialized.
                 */
                private Integer score;

                public Long getCategoryId() {
                    return categoryId;
                }

                public String getName() {
                    return name;
                }

                public String getValue() {
                    return value;
                }

                public Float getRating() {
                    return rating;
                }

                public void setRating(Float rating) {
                    this.rating = rating;
                }

                public Integer getScore() {
                    return score;
                }

                public void setScore(Integer score) {
                    this.score = score;
                }
            }
        }
    }
}
