/*
 * Sends food-menu HTTP requests through a FoodServer built in the constructor and caches some
 * successful results. Each public method tags a Request with a numeric id and, where needed, query
 * data, then passes the service call to httpEngine.enqueue along with this requester and the
 * caller's listener. onResponse switches on that id. For ids 6144 and 6147 it reads the attached
 * FoodListQuery, and only when refresh is set and the response code is 1 does it save the body to
 * a cache file named by buildFoodFileName.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.FoodServer;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.FoodOrderRequest;
import cn.soldalix.groups.logic.transport.data.MealOrderInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

public class FoodRequester extends ServiceRequestBase
implements Response.ResponseListener {

    private FoodServer menuService;

    public FoodRequester(Context context) {
        super(context);
        this.menuService = createServer(FoodServer.class);
    }

    /**
     * This is the request data that onResponse reads back to decide whether to cache a result and
     * under which name.
     */
    public static class FoodListQuery {
        private String menuId;
        private String schoolId;
        private String groupId;
        private boolean refresh;

        public String getMenuId() {
            return menuId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public void setRefresh(boolean refresh) {
            this.refresh = refresh;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupId() {
            return groupId;
        }

        public boolean isRefresh() {
            return refresh;
        }
    }

    /**
     * Parts that StringUtils.isEmpty reports as empty are skipped, and no separator goes between
     * parts. For example, school "7", an empty menu and group "3" give "food_file_u_7c_3"; all
     * parts empty give just "food_file_".
     */
    public static String buildFoodFileName(String schoolId, String menuId, String groupId) {
        StringBuilder sign = new StringBuilder();
        sign.append("food_file_");
        if (!StringUtils.isEmpty(schoolId)) {
            sign.append("u_").append(schoolId);
        }
        if (!StringUtils.isEmpty(menuId)) {
            sign.append("m_").append(menuId);
        }
        if (!StringUtils.isEmpty(groupId)) {
            sign.append("c_").append(groupId);
        }
        return sign.toString();
    }


    /**
     * 菜单下单
     */
    public void orderFood(String data, FoodOrderRequest foodOrderRequest, Response.ResponseListener l) {
        Request request = new Request();
        // Id 6145 has no branch in onResponse, so no caching happens for an order.
        request.setRequestId(6145);
        request.setData(data);
        httpEngine.enqueue(menuService.orderFood(foodOrderRequest), getContext(), request, this, l);
    }

    /**
     * 获取菜单
     */
    public void getMenuList(String schoolId, String groupId, WeakRefResponseListener l) {
        Request request = new Request();
        request.setRequestId(6148);
        // The service takes groupId before schoolId, the reverse of this method's parameter order.
        httpEngine.enqueue(menuService.getMenuList(groupId, schoolId), getContext(), request, this, l);
    }

    /**
     * 根据菜单获取食物
     */
    public void getFoodList(String schoolId,String groupId, String menu, boolean refresh, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(6147);
        // The menu goes only to the service call. The query keeps school, group and refresh, which
        // is all onResponse uses for id 6147.
        FoodListQuery data = new FoodListQuery();
        data.setSchoolId(schoolId);
        data.setGroupId(groupId);
        data.setRefresh(refresh);
        request.setData(data);
        httpEngine.enqueue(menuService.getFoodList(groupId, menu, schoolId), getContext(), request, this, l);
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        Object data;
        switch (request.getRequestId()) {
            case 6144: {
                // The cast expects the request to carry a FoodListQuery; here the cache name is
                // built from school and menu.
                FoodListQuery query = (FoodListQuery) request.getData();
                if (!query.isRefresh()) {
                    break;
                }
                data = response.getData();
                MealOrderInfo mealOrderInfo = (MealOrderInfo) data;
                if(mealOrderInfo == null || mealOrderInfo.getCode() != 1){
                    break;
                }
                String menuId = query.getMenuId();
                String schoolId = query.getSchoolId();
                String sign = buildFoodFileName(schoolId,menuId,null);
                Utility.saveContentToCache(getContext(), schoolId,sign,mealOrderInfo);
                break;
            }
            // Cached under school and group with the menu left out, so food lists for different
            // menus of one group share one cache name.
            case 6147:{
                FoodListQuery query = (FoodListQuery) request.getData();
                if (!query.isRefresh()) {
                    break;
                }
                data = response.getData();
                CategoryResp result = (CategoryResp) data;

                if(result == null || result.getCode() != 1){
                    break;
                }
                String schoolId = query.getSchoolId();
                String sign = buildFoodFileName(schoolId,null,query.getGroupId());
                Utility.saveContentToCache(getContext(), schoolId, sign,result);
                break;
            }
            default:
                break;
        }
    }
}
