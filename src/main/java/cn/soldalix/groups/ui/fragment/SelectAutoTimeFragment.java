/*
 * Lists auto-recorded items in a two-level expandable list and lets the user pick one to publish
 * as a message. onActivityCreated resolves a session id from the user and group, closes the screen
 * when there is none, and otherwise requests the top-level list. handleResponse uses request id
 * 77828 to fill the adapter with parent rows, 77829 to add children under the tapped parent and
 * expand it, and 77830 to store publish data on the tapped child and open the publish screen.
 * onItemClick sends the last two requests and stores selectedParent, selectedPosition and
 * publishItem for the replies to read. An OK result from the publish screen ends this screen too.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AutoRecordLogic;
import cn.soldalix.groups.logic.transport.data.AutoRecordResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@FragmentName("SelectAutoTimeFragment")
public class SelectAutoTimeFragment extends BaseFragment2 implements BaseQuickAdapter.OnItemClickListener {

    /**
     * 群组号
     */
    @SimpleAutowire("group_number")
    String mGroupNumber;
    /**
     * 消息类型
     */
    @SimpleAutowire("message_type")
    String mMessageType;


    @SimpleAutowire("placeId")
    String mPlaceId;

    @SimpleAutowire("place_name")
    String mPlaceName;

    @SimpleAutowire("title")
    String mTitle;

    @SimpleAutowire("category_id")
    String mCategoryId;

    private RecyclerView recyclerView;
    private AutoRecordMultiAdapter recordAdapter;

    /**
     * Set in onActivityCreated and reused for the children request. When it is empty, the screen
     * closes before any request is made.
     */
    private String sessionId;
    private AutoRecordLogic recordLogic;
    /**
     * The parent whose children were last requested. The 77829 reply appends children to it, so it
     * must be set before that request goes out.
     */
    private AutoRecordItem selectedParent;
    /**
     * The child last tapped. The 77830 reply writes publish data into its record and sends that
     * record to the publish screen.
     */
    private AutoRecordItem publishItem;
    /**
     * The adapter position of selectedParent, used to expand that row once its children arrive.
     */
    private int selectedPosition;


    public static Intent newIntent(Context context, String categoryId, String groupNumber, String messageType, String placeId, String placeName, String title) {
        Intent intent = buildIntent(context, SelectAutoTimeFragment.class);
        IntentExtras.put(intent, SelectAutoTimeFragment.class, categoryId, groupNumber, messageType, placeId, placeName, title);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recycler_view_with_sub_title;
    }

    /**
     * Built lazily so that onViewCreated and handleResponse share one adapter. It starts with no
     * data and registers this fragment for item clicks. The category and place ids are read at the
     * first call, in onViewCreated, and decide how child rows label their audience.
     */
    private AutoRecordMultiAdapter getRecordAdapter() {
        if (recordAdapter == null) {
            recordAdapter = new AutoRecordMultiAdapter(null, mCategoryId, mPlaceId);
            recordAdapter.setOnItemClickListener(this);
        }
        return recordAdapter;
    }

    private AutoRecordLogic getRecordLogic() {
        if (recordLogic == null) {
            recordLogic = new AutoRecordLogic(getActivity().getApplicationContext());
        }
        return recordLogic;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // The top-level list reply. Each record is wrapped in an AutoRecordItem, and the
            // result replaces the adapter's data. A missing or empty list leaves the adapter as it
            // was.
            case 77828: {
                AutoRecordResp autoRecordResp = (AutoRecordResp) response.getData();
                if (autoRecordResp == null || autoRecordResp.getCode() != 1) {
                    handleErrorResponse(response);
                    return;
                }

                List<AutoRecordResp.PushStreamBody> records = autoRecordResp.getRecords();
                if (records == null || records.isEmpty()) {
                    return;
                }
                List<AutoRecordItem> parents = new ArrayList<>();
                for (AutoRecordResp.PushStreamBody item : records) {
                    AutoRecordItem parent = new AutoRecordItem(item);
                    parents.add(parent);

                }
                getRecordAdapter().setNewData(parents);
                getRecordAdapter().notifyDataSetChanged();
            }
            break;
            case 77829: {
                // The dialog being closed is the one onItemClick showed before asking for
                // children.
                dismissProgress();
                AutoRecordResp autoRecordResp = (AutoRecordResp) response.getData();
                if (autoRecordResp == null || autoRecordResp.getCode() != 1) {
                    handleErrorResponse(response);
                    return;
                }
                List<AutoRecordResp.PushStreamBody> records = autoRecordResp.getRecords();
                if (records == null || records.isEmpty()) {
                    return;
                }

                // Children are added to selectedParent, not to the adapter. Expanding the parent
                // is what puts them in the list as rows below selectedPosition.
                for (AutoRecordResp.PushStreamBody item : records) {
                    AutoRecordItem child = new AutoRecordItem(item);
                    selectedParent.addSubItem(child);
                }

                // The parent is expanded only when it now has at least one child.
                if (Utility.isNotEmpty((Collection) selectedParent.getSubItems())) {
                    getRecordAdapter().expand(selectedPosition, true);
                }
            }
            break;
            case 77830: {
                // The dialog being closed is the one onItemClick showed before requesting a push
                // stream.
                dismissProgress();
                AutoRecordResp autoRecordResp = (AutoRecordResp) response.getData();
                if (autoRecordResp == null || autoRecordResp.getCode() != 1) {
                    handleErrorResponse(response);
                    return;
                }
                String taskId = autoRecordResp.getTaskId();
                Long streamId = autoRecordResp.getStreamId();

                // When the task id is missing, or the stream id is null or 0, the flow stops here
                // without opening the publish screen.
                if (StringUtils.isEmpty(taskId) || streamId == null || streamId == 0) {
                    return;
                }
                if (publishItem != null) {
                    // The publish data carries the new task id and stream id with state "0". It is
                    // stored as JSON on the tapped child's record, and that record is then
                    // serialized into the publish intent.
                    AutoRecordResp.AutoRecordPublishData autoRecPublishData = new AutoRecordResp.AutoRecordPublishData();
                    autoRecPublishData.setTaskId(taskId);
                    autoRecPublishData.setState("0");
                    autoRecPublishData.setStreamId(streamId);
                    publishItem.recordItem.setRecordData(autoRecPublishData.toJson());
                    Intent intent = PublishAutoMessageFragment.newIntent(getActivity(), mGroupNumber, mMessageType, publishItem.recordItem.toJson());
                    // Request code 1 is the code onActivityResult checks before ending this
                    // screen.
                    startActivityForResult(intent, 1);
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sessionId = Utility.getSchoolGroupId(getActivity(), getCurrentUserId(), mGroupNumber);
        // When no session id can be resolved for this user and group, the screen closes and no
        // list is requested.
        if (StringUtils.isEmpty(sessionId)) {
            closeSelf();
            return;
        }
        // Empty place and category ids are passed as null rather than as empty strings.
        getRecordLogic().getAutoRecordList(sessionId, mMessageType, StringUtils.isEmpty(mPlaceId) ? null : mPlaceId, StringUtils.isEmpty(mCategoryId) ? null : mCategoryId, getResponseListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK go to the base class. An OK result with request code 1
        // finishes this screen with an empty result intent, and OK results with other codes are
        // dropped.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == 1) {
            Intent intent = new Intent();
            setResultAndFinish(intent);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // View type 0 is a child row and 1 is a parent row, following AutoRecordItem.getItemType,
        // where a record with a group key is a parent.
        int type = adapter.getItemViewType(position);

        switch (type) {
            case 0:
                AutoRecordItem child = (AutoRecordItem) adapter.getItem(position);
                if (child == null) {
                    return;
                }

                // publishItem is stored before the status check, so that the 77830 reply knows
                // which child to update.
                publishItem = child;

                // A status of "0" first needs a push stream. A new body is built with the child's
                // id, start and end times and this screen's message type, and the reply under
                // 77830 then continues to the publish screen.
                if ("0".equals(child.recordItem.getStatus())) {
                    AutoRecordResp.PushStreamBody item = new AutoRecordResp.PushStreamBody();
                    item.setId(child.recordItem.getId());
                    item.setStartTimestamp(child.recordItem.getStartTimestamp());
                    item.setStartTime(child.recordItem.getStartTime());
                    item.setEndTime(child.recordItem.getEndTime());
                    item.setMessageType(mMessageType);
                    showProgressDialog(R.string.loading_data);
                    getRecordLogic().requestPushStream(item, getResponseListener());
                    return;
                }

                // Any other status goes straight to the publish screen, but only when the record
                // already has record data that parses.
                String recordData = child.recordItem.getRecordData();
                if (StringUtils.isEmpty(recordData)) {
                    return;
                }

                AutoRecordResp.AutoRecordPublishData autoRecordPublishData = AutoRecordResp.AutoRecordPublishData.fromJson(recordData);
                if (autoRecordPublishData == null) {
                    return;
                }

                Intent intent = PublishAutoMessageFragment.newIntent(getActivity(), mGroupNumber, mMessageType, child.recordItem.toJson());
                startActivityForResult(intent, 1);
                break;
            case 1:
                // Tapping a parent toggles it. An expanded parent collapses. A collapsed parent
                // whose children are already loaded expands without a request, and otherwise its
                // children are fetched.
                AutoRecordItem parent = (AutoRecordItem) adapter.getItem(position);
                if (parent == null) {
                    return;
                }
                selectedParent = parent;
                selectedPosition = position;
                List<AutoRecordItem> subs = parent.getSubItems();

                if (parent.isExpanded()) {
                    adapter.collapse(position, true);
                } else {
                    if (Utility.isNotEmpty((Collection) subs)) {
                        adapter.expand(position, true);
                        return;
                    }
                    showProgressDialog(R.string.please_wait);
                    // The parent's timestamps are sent as decimal strings, or as null when
                    // missing; for example, 1500000000000 becomes "1500000000000". The parent's
                    // group key is sent with them.
                    Long startTime = selectedParent.recordItem.getStartTimestamp();
                    Long endTime = selectedParent.recordItem.getEndTimestamp();
                    getRecordLogic().getAutoRecordChildren(sessionId, mMessageType, startTime == null ? null : String.valueOf(startTime), endTime == null ? null : String.valueOf(endTime), selectedParent.recordItem.getGroupKey(), getResponseListener());
                }

                break;
            default:
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fallback title applies only when no title was passed. Message types "1316" and
        // "1315" each pick a string, and any other type leaves the title empty through
        // nullToEmpty.
        if (StringUtils.isEmpty(mTitle)) {
            if ("1316".equals(mMessageType)) {
                mTitle = getString(R.string.online_exam_tile);
            } else if ("1315".equals(mMessageType)) {
                mTitle = getString(R.string.online_course_title);
            }
        }

        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(mTitle));
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(mPlaceName));
        // The adapter comes from getRecordAdapter, so this first call creates it and later replies
        // reuse the same instance.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(getRecordAdapter());
    }

    /**
     * Both view types use the layout pref_item_a; convert fills the key and value views
     * differently for each type.
     */
    public class AutoRecordMultiAdapter<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {

        private String placeId;
        private String categoryId;

        public AutoRecordMultiAdapter(List<T> data, String categoryId, String placeId) {
            super(data);
            addItemType(1, R.layout.pref_item_a);
            addItemType(0, R.layout.pref_item_a);
            this.categoryId = categoryId;
            this.placeId = placeId;
        }

        @Override
        protected void convert(BaseViewHolder helper, T item) {
            int type = item.getItemType();
            AutoRecordItem record = (AutoRecordItem) item;
            switch (type) {
                // The child key is the formatted start and end joined by "-". When both dates
                // parse it reads "start-end", only a start gives "start-", and only an end gives
                // "end". A date that fails to parse is left out.
                case 0:
                    String startTime = record.recordItem.getStartTime();
                    String endTime = record.recordItem.getEndTime();

                    StringBuilder sb = new StringBuilder();
                    if (!StringUtils.isEmpty(startTime)) {
                        // 开始时间
                        Date date = DateUtils.parseDate(getActivity(), startTime);
                        if (date != null) {
                            sb.append(DateUtils.formatDateTime(date)).append("-");
                        }
                    }
                    if (!StringUtils.isEmpty(endTime)) {
                        // 结束时间
                        Date date = DateUtils.parseDate(getActivity(), endTime);
                        if (date != null) {
                            sb.append(DateUtils.formatDateTime(date));
                        }
                    }

                    String title = StringUtils.nullToEmpty(sb.toString());

                    String audience = null;

                    // 不同分类下，根据分类来选择处理不同标题
                    if (!StringUtils.isEmpty(placeId)) {
                        audience = record.recordItem.getCategoryName();
                    }
                    if (!StringUtils.isEmpty(categoryId)) {
                        audience = record.recordItem.getPlaceName();
                    }

                    String teacher = record.recordItem.getTeacherName();
                    // A teacher name is put in front of the audience, separated by a comma.
                    if (!StringUtils.isEmpty(teacher)) {
                        audience = teacher + "," + audience;
                    }
                    helper.setText(R.id.key, title);
                    helper.setText(R.id.value, audience);
                    break;
                case 1:
                    // A parent row shows its title and its count, with a null count shown as 0.
                    // The arrow image follows the row's expanded state.
                    helper.setText(R.id.key, StringUtils.nullToEmpty(record.recordItem.getTitle()));
                    helper.setText(R.id.value, String.valueOf(record.recordItem.getCount() == null ? 0 : record.recordItem.getCount().intValue()));
                    helper.setImageResource(R.id.arrow, record.isExpanded() ? R.drawable.ic_bottom_arrow : R.drawable.ic_up_arrow);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Wraps one record. getItemType returns 1 when the record has a group key and 0 otherwise, and
     * getLevel returns 0 for every item. selectedParent collects children as sub-items of this
     * type.
     */
    public class AutoRecordItem extends AbstractExpandableItem<AutoRecordItem> implements MultiItemEntity {

        private AutoRecordResp.PushStreamBody recordItem;

        public AutoRecordItem(AutoRecordResp.PushStreamBody item) {
            recordItem = item;
        }

        @Override
        public int getItemType() {
            return StringUtils.isEmpty(recordItem.getGroupKey()) ? 0 : 1;
        }

        @Override
        public int getLevel() {
            return 0;
        }
    }
}
