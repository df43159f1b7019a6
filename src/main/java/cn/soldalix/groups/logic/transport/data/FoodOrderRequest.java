/*
 * Builds an order request body: a user, a school and a list of food items, each pairing a food id
 * with a count kept as text; fields have setters but no getters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class FoodOrderRequest {

    public static class FoodOrderItem {

        private Long foodId;

        public void setFoodId(Long foodId) {
            this.foodId = foodId;
        }

        private String count;

        public void setCount(String count) {
            this.count = count;
        }
    }

    private String userId;

    private String schoolId;

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    private List<FoodOrderItem> orders;

    public void setOrders(List<FoodOrderItem> orders) {
        this.orders = orders;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
