/*
 * Sends subscriber search, list and add requests through the shared httpEngine, and writes
 * successful list and add answers into local group storage. Each request carries a numeric id and
 * request data. onResponse switches on that id and reads the data back to find the user. Only when
 * the server code is 1 does it pass the SubscriberResp to saveSubscriberGroup, which repackages it
 * as a GroupResp for GroupManager. Search answers (3586) have no case in onResponse, so nothing is
 * stored for them here.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.SubscriberServer;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * Passes itself as well as the caller's listener to every enqueue call; its own onResponse does
 * the storing.
 */
public class SubscriberManager extends ServiceRequestBase
        implements Response.ResponseListener {
    private SubscriberServer subscriberServer;

    public SubscriberManager(Context context) {
        super(context);
        // The server interface is created once in the constructor and shared by all request
        // methods.
        subscriberServer = createServer(SubscriberServer.class);
    }

    /**
     * Copies the subscribes as groups, plus both relation lists, into a fresh GroupResp so
     * GroupManager's default group-saving path stores subscriptions like ordinary groups under
     * userId.
     */
    private void saveSubscriberGroup(Context context, SubscriberResp subscriberResp, String userId) {
        GroupResp groupResp = new GroupResp();
        groupResp.setGroups(subscriberResp.getSubscribes());
        groupResp.setAppRelations(subscriberResp.getAppRelations());
        groupResp.setRelations(subscriberResp.getRelations());
        GroupManager.saveGroupInfosDefault(getContext(), groupResp, userId, false, false, 0);
    }

    /**
     * 搜索订阅号好友
     *
     * @param searchKey 搜索关键字
     * @param page      页码
     * @param pageSize  每页数量
     * @param listener  监听器
     */
    public void searchSubscribers(String searchKey, int page, int pageSize, Response.ResponseListener listener) {
        Request request = new Request();
        SubscriberSearchParams searchParams = new SubscriberSearchParams();
        searchParams.setKeyword(searchKey);
        searchParams.setPage(page);
        searchParams.setPageSize(pageSize);
        // Keyword, page and page size travel only as request data; the server call itself receives
        // just searchKey and page.
        request.setData(searchParams);
        // 3586 has no case in onResponse, so nothing is saved locally for search results.
        request.setRequestId(3586);
        httpEngine.enqueue(subscriberServer.searchSubscriberList(searchKey, page),
                getContext(), request, this, listener);
    }

    /**
     * 获取用户订阅的群组
     *
     * @param listener 监听器
     */
    public void getSubscribers(String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(3584);
        // userId rides along as request data because getSubscriberList takes no arguments; case
        // 3584 in onResponse reads it back to know whose groups to save.
        request.setData(userId);
        httpEngine.enqueue(subscriberServer.getSubscriberList(), getContext(), request, this, listener);
    }

    /**
     * 邀请好友加入订阅组
     *
     * @param userId      userId - 登陆user Id
     * @param targetId    targetId - 目标群组Id
     * @param targetType  targetType - 目标群组类型
     * @param listener    监听器
     */
    public void addSubscriber(String userId, String targetId, String targetType, Response.ResponseListener listener) {
        Request request = new Request();

        SubscriberResp.SubscriberInfo subscriberInfo = new SubscriberResp.SubscriberInfo();
        // targetId goes into userId and the login userId into number; case 3585 reads userId back,
        // so the added subscription is saved under the target id.
        subscriberInfo.setUserId(targetId);
        subscriberInfo.setNumber(userId);
        subscriberInfo.setType(targetType);

        request.setRequestId(3585);
        request.setData(subscriberInfo);

        // The server call takes a list, so the single info is wrapped in a one-element ArrayList;
        // the same object is also the request data.
        ArrayList<SubscriberResp.SubscriberInfo> subscriberInfos = new ArrayList<>();
        subscriberInfos.add(subscriberInfo);

        httpEngine.enqueue(subscriberServer.addSubscriber(subscriberInfos), getContext(), request, this, listener);
    }

    @Override
    public void onResponse(Response response) {
        // The request data type depends on the id: a SubscriberInfo for 3585 and a String for
        // 3584; the casts below rely on that pairing.
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 3585: {
                SubscriberResp.SubscriberInfo subscriberInfo = (SubscriberResp.SubscriberInfo) request.getData();
                String userId = subscriberInfo.getUserId();
                // An empty or null user id skips saving; so does a null body or any code other
                // than 1.
                if (!StringUtils.isEmpty(userId)) {
                    SubscriberResp data = (SubscriberResp) response.getData();
                    if (data != null && data.getCode() == 1) {
                        saveSubscriberGroup(getContext(), data, userId);
                    }
                }
            }
            break;
            case 3584: {
                String userId = (String) request.getData();
                if (!StringUtils.isEmpty(userId)) {
                    SubscriberResp subscriberResp = (SubscriberResp) response.getData();
                    if (subscriberResp != null && subscriberResp.getCode() == 1) {
                        saveSubscriberGroup(getContext(), subscriberResp, userId);
                    }
                }
            }
            break;
        }
    }


    /**
     * Non-static inner class used only as the search request's data payload.
     */
    public class SubscriberSearchParams {

        /**
         * 搜索关键字
         */
        private String keyword;

        /**
         * current page number
         */
        private int page;

        /**
         * Page size
         */
        private int pageSize;

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getPage() {
            return page;
        }
    }
}
