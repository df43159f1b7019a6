/*
 * Maps a uniform notice as a student sees it: named groups of uniforms, each uniform with its
 * picture, price, sizes and the student's choice. All classes have getters only and are filled by
 * deserialization. The nested ClothingItem has the same simple name as ClothingList.ClothingItem
 * but is a different type, so an import must pick the right one.
 */
package cn.soldalix.groups.logic.transport.data.vc.clothing;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * The uniforms of a uniform notice as a student sees them, in groups, with the sizes on offer and
 * the student's own choices.
 */
public class ClothingListData extends BaseResp {

    private List<ClothingGroup> groups;

    public List<ClothingGroup> getGroups() {
        return groups;
    }

    public static class ClothingGroup {
        private String name;
        private List<ClothingItem> items;

        public String getName() {
            return name;
        }

        public List<ClothingItem> getItems() {
            return items;
        }

        /**
         * One uniform: picture, price, sizes, the size the student chose and the record of that
         * choice, and its status.
         */
        public static class ClothingItem {
            private Long id;
            private String name;
            /**
             * image and imageUrl are kept apart, and nothing here derives one from the other, so a
             * picture may arrive in either.
             */
            private String image;
            private String imageUrl;
            private Float price;
            private List<ClothingSize> sizes;
            /**
             * selectedSizeId and recordId are null when absent from the reply. They are Long, so
             * compare them with equals, not ==: boxed values above 127, such as 200L, are distinct
             * objects.
             */
            private Long selectedSizeId;
            private Long recordId;
            private String status;

            public Long getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public Float getPrice() {
                return price;
            }

            public List<ClothingSize> getSizes() {
                return sizes;
            }

            public Long getSelectedSizeId() {
                return selectedSizeId;
            }

            public Long getRecordId() {
                return recordId;
            }

            public String getStatus() {
                return status;
            }

            /**
             * A size offered for the uniform: its id and its label.
             */
            public static class ClothingSize {
                private Long id;
                private String name;

                public Long getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
