/*
 * Shows a school group's basic information as a ListView: fixed header rows (the caller's header
 * view, a section title and four info links) followed by adapter rows built from a GroupResp. init
 * detaches the supplied header and adds it to the list, then looks up the local group record
 * through ContentQueries. If the record has a pId, it adds the info headers, shows a cached
 * response whose code is 1, and requests fresh data through GroupManager. Responses reach
 * onResponse, are posted to the handler, and handleMessage dispatches by request id: 314 rebuilds
 * the rows via setData, and 307 opens a group message list. groupRecord is the shared state that
 * click handlers and setData read, and it is set before any request is sent.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.UnAuthFragment;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionTitleHolder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校基本信息视图
 */
public class SchoolBasicInfoView extends ListView implements Handler.Callback,
        View.OnClickListener, AdapterView.OnItemClickListener,
        Response.ResponseListener {

    /**
     * Set only by init; used to start every activity and checked with isAdded in onResponse, so
     * init must run before any click or response arrives.
     */
    private BaseResponseFragment fragment;
    /**
     * Built with this as its callback, so messages posted from onResponse are handled in
     * handleMessage on the looper of the thread that constructed the view.
     */
    private Handler handler = new Handler(this);
    /**
     * parentId, groupId and uri are kept so reload can repeat the same record lookup that init
     * performed.
     */
    private String parentId;
    private String schoolGroupId;
    private String groupId;
    private Uri uri;
    /**
     * One inflated section title view shared by addInfoHeaders and setData; the two flags below
     * keep it from being added as a header more than once.
     */
    private View sectionView;
    private InfoAdapter adapter;
    /**
     * Stays null until a lookup finds a record with a non-empty pId; onClick and onItemClick check
     * for null before reading it.
     */
    private ContentQueries.GroupInfo2 groupRecord;


    private boolean headerAdded = false;
    private boolean authHeaderAdded = false;

    /**
     * 给InfoList 添加头部
     */
    private void addInfoHeaders(LayoutInflater inflater) {
        // Without a record nothing is added, so the list shows only the caller's header and
        // adapter rows.
        if (groupRecord == null) {
            return;
        }
        String v = groupRecord.getVType();
        // The four info rows are added only when the membership check passes and the record's vType
        // value ends in a digit. The shared section title is added here too, and headerAdded stops
        // setData from adding it a second time.
        if (ContentQueries.GroupMember.isNormalType(getContext(),  schoolGroupId, groupId, groupId)) {
            if (Utility.hasFlagInLastDigits(v)) {
                headerAdded = true;
                addHeaderView(sectionView, null, false);

                addInfoItem(inflater, "teacher_info", R.string.group_teacher_info_title);
                addInfoItem(inflater, "course_info", R.string.group_course_info_title);
                addInfoItem(inflater, "place_info", R.string.group_place_info_title);
                addInfoItem(inflater, "teacher_time_info", R.string.group_teacher_time_info_title);
            }
        }
    }

    /**
     * Inflates one pref_item_a row, labels it from resId, and tags its inner item view twice: the
     * plain tag is the key onClick uses to choose a page, and R.id.tag holds the resolved title
     * used for the web page. As a non-selectable header, its clicks go through onClick rather than
     * onItemClick.
     */
    private void addInfoItem(LayoutInflater inflater, String tag, int resId) {
        View teacherInfoItem;
        teacherInfoItem = inflater.inflate(R.layout.pref_item_a, this, false);
        ((TextView) teacherInfoItem.findViewById(R.id.key)).setText(resId);
        View itemView = teacherInfoItem.findViewById(R.id.item);
        itemView.setTag(tag);
        //增加一个tag
        itemView.setTag(R.id.tag, getContext().getResources().getString(resId));
        itemView.setOnClickListener(this);
        addHeaderView(teacherInfoItem, null, false);
    }

    /**
     * Created lazily and reused, so init, reload and setData all work on the same adapter instance
     * that is attached to the list.
     */
    private InfoAdapter getInfoAdapter() {
        if (adapter == null) {
            adapter = new InfoAdapter(getContext());
            adapter.setShowLastDivider(false);
        }
        return adapter;
    }

    /**
     * Each row is a GroupInfo: an empty type marks a section title (view type 0), and any other
     * type is a clickable item row (view type 1). A server-supplied group with an empty type is
     * therefore also drawn as a disabled title.
     */
    private class InfoAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;

        public InfoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        protected LayoutInflater getInflater() {
            return inflater;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent,
                                   int itemViewType) {
            // The cast holds because setData fills the item list only with GroupInfo objects.
            GroupInfo item = (GroupInfo) getItem(position);
            switch (itemViewType) {
                case 0: {
                    SectionTitleHolder h;
                    // A recycled view already carries its holder as its tag, so inflation happens
                    // only when convertView is null.
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.list_section_item, parent, false);
                        h = new SectionTitleHolder();
                        h.bindViews(convertView);
                        convertView.setTag(h);
                    } else {
                        h = (SectionTitleHolder) convertView.getTag();
                    }

                    h.sectionTitleText.setText(item.getName());
                    break;
                }
                case 1: {
                    ItemViewHolder h;
                    if (convertView == null) {
                        h = new ItemViewHolder();
                        convertView = getInflater().inflate(R.layout.pref_item_a, parent, false);
                        h.bindViews(convertView);
                        convertView.setTag(h);
                    } else {
                        h = (ItemViewHolder) convertView.getTag();
                    }

                    h.keyText.setText(StringUtils.nullToEmpty(item.getName()));
                    String type = item.getType();
                    // Graduate and pending-approval rows show a count, and every other row shows
                    // its extension; for example, a un_auth row built from an unAuthCount of 3
                    // shows "3".
                    if ("graduate".equals(type) || "un_auth".equals(type)) {
                        h.valueText.setText(String.valueOf(item.getCount()));
                    } else {
                        h.valueText.setText(StringUtils.nullToEmpty(item.getExtension()));
                    }
                    break;
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            return StringUtils.isEmpty(((GroupInfo) item).getType()) ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Title rows are disabled so the list does not treat them as clickable.
            return getItemViewType(position) != 0;
        }
    }
    /**
     * Calls markSynced when the record's vType is the string "100000" or its type is "5"; if both
     * match, it is called twice. It does nothing when no record has been loaded.
     */
    public void clearUserInfo() {
        if (groupRecord != null) {
            String v = groupRecord.getVType();
            if (!StringUtils.isEmpty(v)) {
                if (String.valueOf(100000).equals(v)) {
                    UserInfo.getInstance().markSynced();
                }
            }
            if ("5".equals(groupRecord.getType())) {
                UserInfo.getInstance().markSynced();
            }
        }
    }

    /**
     * 实现数据显示设置
     *
     * @param resp 数据源
     */
    private void setData(GroupResp resp) {
        // Null counts from the response are treated as 0, so their rows and section are skipped.
        int graduateCount = 0;
        if (resp.getGraduateCount() != null) {
            graduateCount = resp.getGraduateCount();
        }

        //待审核人数，0或null不显示
        int unAuthCount = 0;
        if (resp.getUnAuthCount() != null) {
            unAuthCount = resp.getUnAuthCount();
        }

        List<GroupInfo> courseGroups = resp.getDepartmentGroups();
        List<GroupInfo> classGroups = resp.getClassGroups();
        List<GroupInfo> schoolGroups = resp.getSchoolResourceGroups();

        Context context = getContext();
        // Rows are built flat in a fixed order: pending-approval row, department title and groups,
        // class title with graduate row and class groups, then school-resource title and groups.
        // For example, unAuthCount 2, three department groups and nothing else gives five rows:
        // un_auth, department title and three groups.
        List<GroupInfo> items = new ArrayList<GroupInfo>();

        //待你审批
        if (unAuthCount > 0) {
            GroupInfo waitAuthInfo = new GroupInfo();
            waitAuthInfo.setName(context.getString(R.string.wait_author_title));
            waitAuthInfo.setCount(unAuthCount);
            waitAuthInfo.setType("un_auth");
            items.add(waitAuthInfo);

            // If addInfoHeaders already placed the shared section view, or an earlier setData call
            // did, it is not added again.
            if (!headerAdded && !authHeaderAdded) {
                addHeaderView(sectionView, null, false);
                authHeaderAdded = true;
            }
        }

        // 部门
        if (courseGroups != null && !courseGroups.isEmpty()) {
            GroupInfo courseSectionItem = new GroupInfo();
            courseSectionItem.setName(context
                    .getString(R.string.group_department_title));
            items.add(courseSectionItem);
            items.addAll(courseGroups);
        }

        // 班群组
        if (graduateCount > 0 || (classGroups != null && !classGroups.isEmpty())) {
            GroupInfo classGroupSectionItem = new GroupInfo();
            classGroupSectionItem.setName(context.getString(R.string.classroom));
            items.add(classGroupSectionItem);

            if (graduateCount > 0) {
                GroupInfo graduateSectionItem = new GroupInfo();
                graduateSectionItem.setName(context
                        .getString(R.string.graduate_class_title));
                graduateSectionItem.setType("graduate");
                graduateSectionItem.setCount(graduateCount);
                items.add(graduateSectionItem);
            }

            // 班群组
            if (classGroups != null && !classGroups.isEmpty()) {
                items.addAll(classGroups);
            }
        }
        // 从家校
        if (schoolGroups != null && !schoolGroups.isEmpty()) {
            GroupInfo classGroupSectionItem = new GroupInfo();
            classGroupSectionItem.setName(context.getString(R.string.from_school_resource_title));
            items.add(classGroupSectionItem);
            items.addAll(schoolGroups);
        }

        // groupRecord is read without a null check; init and reload set it before any cached or
        // requested data can reach setData.
        String v = groupRecord.getVType();
        if (!StringUtils.isEmpty(v)) {
            if (String.valueOf(100000).equals(v)) {
                UserInfo.getInstance().setAccessToken(groupRecord.getPId());
            }
        }

        boolean isNormalType = false;
        // The membership check is skipped, leaving false, when there is no fragment or
        // schoolGroupId is empty; the current user's id is passed for both id arguments.
        if (fragment != null && !StringUtils.isEmpty(schoolGroupId)) {
            isNormalType = ContentQueries.GroupMember.isNormalType(fragment.getActivity(),  schoolGroupId, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
        }

        String role = groupRecord.getType();
        // clearDirty runs only for a record of type "5" whose membership check passed.
        if ("5".equals(role) && isNormalType) {
            UserInfo.getInstance().clearDirty();
        }

        InfoAdapter adapter = getInfoAdapter();
        // The whole item list is replaced on each call rather than merged, so a later response
        // fully overrides cached rows.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * The constructors only delegate to ListView; init must be called afterwards to attach the
     * adapter and load data.
     */
    public SchoolBasicInfoView(Context context) {
        super(context);
    }

    public SchoolBasicInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SchoolBasicInfoView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * The four-argument ListView constructor exists only from Lollipop on, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SchoolBasicInfoView(Context context, AttributeSet attrs,
                                  int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(BaseResponseFragment fragment, String parentId, String schoolGroupId, String groupId,
                     Uri uri, View header) {
        this.fragment = fragment;
        this.parentId = parentId;
        this.schoolGroupId = schoolGroupId;
        this.groupId = groupId;
        this.uri = uri;

        setOnItemClickListener(this);

        // The header must currently sit inside a parent ViewGroup; it is removed from there so it
        // can become a list header, because a view can have only one parent.
        ViewGroup p = (ViewGroup) header.getParent();
        p.removeView(header);
        // List headers need AbsListView layout params, so the header's previous params are
        // replaced.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated against this list for its layout params but not attached; setData or
        // addInfoHeaders adds it as a header later.
        sectionView = inflater.inflate(R.layout.list_section_item, this, false);

        ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.exists(getContext(), this.uri,
                this.parentId, this.groupId);
        // A missing record, or one without a pId, still gets an empty adapter attached, but no
        // request is sent and groupRecord stays null.
        if (info == null) {
            setAdapter(getInfoAdapter());
            return;
        }
        String tags = info.getPId();

        if (StringUtils.isEmpty(tags)) {
            setAdapter(getInfoAdapter());
            return;
        }

        groupRecord = info;
        // The info headers are added before setAdapter, which older platform versions require for
        // header views.
        addInfoHeaders(inflater);

        setAdapter(getInfoAdapter());

        // The cache key combines groupId, the "school_basic_info" name and the pId, so each school
        // has its own cached response. A cached response is shown only when its code is 1, and
        // fresh data is then requested regardless.
        String fileGroupKey = GroupManager.buildFileGroupKey(this.groupId, "school_basic_info", null, tags);
        GroupResp groupResp = Utility.loadCacheJson(getContext(), this.groupId, fileGroupKey, GroupResp.class);
        if (groupResp != null) {
            int code = groupResp.getCode();
            if (code == 1) {
                setData(groupResp);
            }
        }
        GroupManager groupManager = new GroupManager(getContext());
        groupManager.getSchoolBasicInfo(this.groupId, "school_basic_info", tags, true, new WeakRefResponseListener(this));
    }

    /**
     * Repeats init's lookup and request but adds no headers and reads no cache; the new data
     * reaches setData through handleMessage.
     */
    public void reload() {
        ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.exists(getContext(), this.uri,
                this.parentId, this.groupId);
        if (info == null) {
            setAdapter(getInfoAdapter());
            return;
        }
        String tags = info.getPId();

        if (StringUtils.isEmpty(tags)) {
            setAdapter(getInfoAdapter());
            return;
        }

        groupRecord = info;

        GroupManager groupManager = new GroupManager(getContext());
        groupManager.getSchoolBasicInfo(this.groupId, "school_basic_info", tags, true, new WeakRefResponseListener(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is always the Response posted by onResponse.
        Response resp = (Response) msg.obj;
        int requestId = resp.getRequestInfo().getRequestId();
        switch (requestId) {
            // 307 is the request id onItemClick passes when a group is not stored locally; on code
            // 1 with a group, the message list opens marked as online, with the logo as avatar
            // when one is present.
            case 307: {
                GroupResp groupResp = (GroupResp) resp.getData();
                if (groupResp != null) {
                    int code = groupResp.getCode();
                    if (code == 1) {
                        GroupInfo group = groupResp.getGroup();
                        if (group != null) {
                            Intent groupIntent = NormalActivity.buildGroupMessageListIntent(getContext(),
                                    String.valueOf(group.getId()), group.getGroupId(),
                                    group.getType(), group.getName());
                            String logo = group.getLogo();
                            if (!StringUtils.isEmpty(logo)) {
                                groupIntent.putExtra("group_avatar", logo);
                            }
                            groupIntent.putExtra("group_online", true);
                            fragment.startActivity(groupIntent);
                        }
                    }
                }
                break;
            }
            // Handled like the cached response in init: only code 1 replaces the rows.
            case 314: {
                GroupResp groupResp = (GroupResp) resp.getData();
                if (groupResp != null) {
                    int code = groupResp.getCode();
                    if (code == 1) {
                        setData(groupResp);
                    }
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.item:
                // Clicks that arrive before a record exists are ignored, because the pages need
                // its pId.
                if (groupRecord == null) {
                    break;
                }
                String tag = (String) v.getTag();
                String url = null;
                // The user's alias is passed as the tokenId query value, and the record's pId as
                // schoolId.
                String token = UserInfo.getInstance().getAlias();
                if ("teacher_info".equals(tag)) {
                    String sid = groupRecord.getPId();
                    // Each tag set in addInfoHeaders picks one page path; the two placeholders
                    // take sid and token in that order.
                    url = ServerUrls.formatUrl("/html5/pages/basice/teacher?schoolId=%1$s&tokenId=%2$s", sid, token);
                } else if ("course_info".equals(tag)) {
                    String sid = groupRecord.getPId();
                    url = ServerUrls.formatUrl("/html5/pages/basice/subject?schoolId=%1$s&tokenId=%2$s", sid, token);
                } else if ("place_info".equals(tag)) {
                    String sid = groupRecord.getPId();
                    url = ServerUrls.formatUrl("/html5/pages/basice/place?schoolId=%1$s&tokenId=%2$s", sid, token);
                } else if ("teacher_time_info".equals(tag)) {
                    String sid = groupRecord.getPId();
                    url = ServerUrls.formatUrl("/html5/pages/basice/time?schoolId=%1$s&tokenId=%2$s", sid, token);
                }

                // An unknown tag leaves url null, so nothing opens.
                if (!StringUtils.isEmpty(url)) {
                    // The page title is the string stored under R.id.tag in addInfoItem.
                    Intent intent = ViewWebPage.createIntent(getContext(), (String) v.getTag(R.id.tag), url);
                    ViewWebPage.putGroupNumber(intent, groupRecord.getNumber());
                    fragment.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 过滤表头
        if ((view instanceof ListView) && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }

        // position counts header views as well; the parent's getItemAtPosition returns the
        // adapter's GroupInfo for data rows.
        GroupInfo item = (GroupInfo) parent.getItemAtPosition(position);
        String type = item.getType();
        // Section title rows have no type and are ignored.
        if (StringUtils.isEmpty(type)) {
            return;
        }

        // Graduate and pending-approval rows both need the record's pId and open their own
        // screens; without it the click does nothing.
        if ("graduate".equals(type)) {
            // 毕业班
            if (groupRecord != null) {
                String tags = groupRecord.getPId();
                if (!StringUtils.isEmpty(tags)) {
                    fragment.startActivity(NormalActivity.newGraduateClassIntent(getContext(), tags));
                }
            }
            return;
        }

        if ("un_auth".equals(type)) {
            // 待你审批
            if (groupRecord != null) {
                String tags = groupRecord.getPId();
                if (!StringUtils.isEmpty(tags)) {
                    fragment.startActivity(UnAuthFragment.createIntent(getContext(), tags));
                }
            }
            return;
        }

        // Other rows are looked up in the local Group2 store by their group id under this view's
        // group id. A local hit opens the message list directly with SN as avatar; a miss asks the
        // server with request id 307, and handleMessage opens the screen when the answer arrives.
        String groupId = item.getGroupId();
        ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.exists(getContext(), ProviderUris.Group2.uri, groupId, this.groupId);
        if (groupInfo2 != null) {
            Intent groupIntent = NormalActivity.buildGroupMessageListIntent(getContext(),
                    groupInfo2.getGId(),
                    groupInfo2.getNumber(),
                    groupInfo2.getType(),
                    groupInfo2.getName());
            String status = groupInfo2.getSN();
            if (!StringUtils.isEmpty(status)) {
                groupIntent.putExtra("group_avatar", status);
            }
            fragment.startActivity(groupIntent);
        } else if (groupInfo2 == null) {
            GroupManager groupManager = new GroupManager(getContext());
            groupManager.findGroupByGroupIdWithRequest(this.groupId, groupId, 307, new WeakRefResponseListener(this));
        } else {
            Intent groupIntent = NormalActivity.buildGroupMessageListIntent(getContext(),
                    groupInfo2.getGId(),
                    groupInfo2.getNumber(),
                    groupInfo2.getType(),
                    groupInfo2.getName());
            String status = groupInfo2.getSN();
            if (!StringUtils.isEmpty(status)) {
                groupIntent.putExtra("group_avatar", status);
            }
            groupIntent.putExtra("group_online", true);
            fragment.startActivity(groupIntent);
        }
    }

    @Override
    public void onResponse(Response response) {
        // Responses arriving after the fragment is detached are dropped, so no activity is started
        // from a detached fragment.
        if (!fragment.isAdded()) {
            return;
        }
        // Posting to the handler moves the work from the response thread to the handler's looper,
        // where handleMessage updates the list.
        if (handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }
}
