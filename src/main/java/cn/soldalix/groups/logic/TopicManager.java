package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.api.TopicServer;
import cn.soldalix.groups.logic.transport.data.GroupPageQuery;
import cn.soldalix.groups.logic.transport.data.TopicResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Searches the topics (taggings) of a group. The reply comes back to the listener with request id
 * R.id.request_search_topic and a TopicSearchParams as the request data.
 */
public class TopicManager extends ServiceRequestBase {

    private final TopicServer topicServer;

    public TopicManager(Context context) {
        super(context);
        topicServer = createServer(TopicServer.class);
    }

    /** What a search asked for, read back by the screens when its reply arrives. */
    public static class TopicSearchParams {
        private String keyword;
        private String groupNumber;
        /** The caller's request counter, to tell the newest request apart. */
        private int pageIndex;
        /** The page asked for (1 = a fresh search, 0 = the unfiltered list to cache). */
        private int pageSize;

        public String getKeyword() {
            return keyword;
        }

        public String getGroupNumber() {
            return groupNumber;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public int getPageSize() {
            return pageSize;
        }
    }

    /**
     * Searches the topics of the group whose text holds keyword (all topics when keyword is null).
     */
    public Call<TopicResp> searchTopic(String keyword, String groupNumber, int pageIndex, int pageSize,
                                       Response.ResponseListener listener) {
        TopicSearchParams params = new TopicSearchParams();
        params.keyword = keyword;
        params.groupNumber = groupNumber;
        params.pageIndex = pageIndex;
        params.pageSize = pageSize;

        GroupPageQuery query = new GroupPageQuery();
        query.setGroupId(groupNumber);
        query.setTopic(keyword);
        query.setPage(pageSize);

        Request request = new Request();
        request.setRequestId(R.id.request_search_topic);
        request.setData(params);
        Call<TopicResp> call = topicServer.searchTopic(query);
        if (httpEngine != null) {
            httpEngine.enqueue(call, getContext(), request, this, listener);
        }
        return call;
    }
}
