/*
 * Maps the uniform catalogue reply and shapes the picks sent back. ClothingItem has getters only
 * and is filled by deserialization with an id, name and price. ClothingSubmitItem has setters
 * only: it is built and sent, and nothing here reads its fields.
 */
package cn.soldalix.groups.logic.transport.data.vc.clothing;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * The school uniforms a school offers, and the choices a student submits.
 */
public class ClothingList extends BaseResp {

    private List<ClothingItem> clothingItems;

    public List<ClothingItem> getClothingItems() {
        return clothingItems;
    }

    /**
     * One uniform on offer.
     */
    public static class ClothingItem {
        private Long clothingId;
        private String clothingName;
        /**
         * Float, so a missing price is null, and unboxing it throws.
         */
        private Float price;

        public Long getClothingId() {
            return clothingId;
        }

        public String getClothingName() {
            return clothingName;
        }

        public Float getPrice() {
            return price;
        }
    }

    /**
     * One uniform a student picks, or a teacher confirms: which uniform and size, the notice, the
     * order, the earlier record it replaces, the student, and the status ("6" confirmed).
     */
    public static class ClothingSubmitItem {
        private Long clothingId;
        private Long publishId;
        /**
         * The status is text; the setter accepts any value and nothing here checks it against the
         * confirmed value.
         */
        private String status;
        private Long sizeId;
        private Long orderNo;
        /**
         * Every field of a submit item stays null until its setter runs, so unset parts go out
         * absent or null.
         */
        private Long recordId;
        private Long userId;

        public void setClothingId(Long clothingId) {
            this.clothingId = clothingId;
        }

        public void setPublishId(Long publishId) {
            this.publishId = publishId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setSizeId(Long sizeId) {
            this.sizeId = sizeId;
        }

        public void setOrderNo(Long orderNo) {
            this.orderNo = orderNo;
        }

        public void setRecordId(Long recordId) {
            this.recordId = recordId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }
    }
}
