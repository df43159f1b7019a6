package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.ResultLoader;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.NotifyList;
import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.ui.view.ClientStageView;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户详情(聊天)
 *
 */
@FragmentName("CRMClientMessageListFragment")
public class ClientMessageListFragment extends CardMessageListFragment {

    private TextView titleText;
    private ImageButton notifyButton;
    private NotifyNumberView notifyNumberView2;

    /** 客户群Id */
    private String groupId3;

    /** 客户群Number */
    private String groupNumber;

    /** 客户群名称 */
    private String groupName;

    /** 客户群 type */
    private String groupType3;

    private String clientCode;
    private ArrayList<ContentQueries.GroupAppRecord> contacts;

    // 客户是否退出
    private boolean clientExited;
    // 管理员是否更改
    private boolean managersChanged;

    private TextView managersValue;
    private BroadcastReceiver exitReceiver;
    private BroadcastReceiver groupNameReceiver;
    private BroadcastReceiver managersReceiver;
    private ClientStageView stageView;

    private class ExitClientReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String groupNumber = intent.getStringExtra("group_number");
            if(StringUtils.nullSafeEquals(groupNumber, ClientMessageListFragment.this.groupNumber)) {
                clientExited = true;
            }
        }
    }

    private class GroupNameReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isAdded()) {
                return;
            }
            String groupNumber = intent.getStringExtra("group_number");
            if(StringUtils.nullSafeEquals(groupNumber, ClientMessageListFragment.this.groupNumber)) {
                ClientMessageListFragment.this.groupName = intent.getStringExtra("group_name");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            titleText.setText(StringUtils.nullToEmpty(groupName));
                        }
                    }
                });
            }
        }
    }

    private class ManagersChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String groupNumber = intent.getStringExtra("group_number");
            if(StringUtils.nullSafeEquals(groupNumber, ClientMessageListFragment.this.groupNumber)) {
                managersChanged = true;
            }
        }
    }

    /**
     * 拼接最多三个管理员名称,当前用户排在最前
     */
    private String joinManagerNames(List<GroupRelationInfo> categories) {
        if (categories != null && !categories.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            int count = 0;
            String userId = getUserId();
            Long id = null;
            for (GroupRelationInfo category : categories) {
                if (category != null && StringUtils.nullSafeEquals(category.getUserId(), userId)) {
                    id = category.getId();
                    builder.append(StringUtils.nullToEmpty(category.getName())).append(',');
                    ++count;
                    break;
                }
            }
            for (GroupRelationInfo category : categories) {
                if (category != null && (id == null || !id.equals(category.getId()))) {
                    String name = category.getName();
                    if (name != null) {
                        builder.append(name).append(',');
                        ++count;
                        if (count >= 3) {
                            break;
                        }
                    }
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        }
        return "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId3 = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType3 = args.getString("group_type");
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_title_bar_contacts, this);
        UIAction.setBackgroundKeepPadding(view.findViewById(R.id.title_bar), R.drawable.bg_title_bar_transculent);
        titleText = (TextView) view.findViewById(R.id.title_text_1);

        notifyButton = (ImageButton) view.findViewById(R.id.title_notify);
        notifyButton.setVisibility(View.GONE);
        notifyButton.setOnClickListener(this);
        notifyNumberView2 = (NotifyNumberView) view.findViewById(R.id.title_notify_num);
    }

    @Override
    protected void showNotifyDialog() {
        super.showNotifyDialog();

        ListView lv = getListView();
        // 添加头部显示
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.crm_client_preview_header, lv, false);
        stageView = (ClientStageView) header.findViewById(R.id.stage_view);

        View managers = header.findViewById(R.id.managers);
        ((TextView) managers.findViewById(R.id.key)).setText(R.string.crm_client_info_managers);
        managersValue = (TextView) managers.findViewById(R.id.value);
        managersValue.setGravity(Gravity.RIGHT);
        View arrow = managers.findViewById(R.id.arrow);
        arrow.setVisibility(View.VISIBLE);
        UIAction.setBackgroundKeepPadding(managers, R.drawable.bg_pref_item_divider_none);
        managers.setOnClickListener(this);

        lv.addHeaderView(header, null, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            if (resultCode != Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                switch (requestCode) {
                    case 36864:
                    case 36865:
                    case 36866:
                    case 36867:
                        stageView.onActivityResult(requestCode, resultCode, data);
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_message_list_with_title;
    }

    /** Shows the unread notify count on the title's notify button; 0 hides the number. */
    private void updateNotifyCount(int count) {
        if (notifyNumberView2 != null) {
            notifyNumberView2.setNumber(count);
        }
    }

    protected void refreshStageView() {
        stageView.bind(this, groupId3, groupNumber, getUserId(), true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String userId = getUserId();
        ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.
                updateLsToCanceled(getActivity(),
                        ProviderUris.Group2.uri, groupNumber, userId);

        if (groupInfo == null) {
            onGroupUnavailable();
        } else {
            clientCode = groupInfo.getVType();
            groupName = groupInfo.getName();
            titleText.setText(StringUtils.nullToEmpty(groupName));
            contacts = GroupManager.queryAppInfos(getActivity(), userId);
            refreshStageView();

            // 注册接收者，监听客户退出
            exitReceiver = new ExitClientReceiver();
            CRMManager.registerLocalReceiver(getActivity(), exitReceiver,
                    new IntentFilter("cn.soldalix.yjl.ly.action.EXIT_CLIENT"));

            groupNameReceiver = new GroupNameReceiver();
            CRMManager.registerLocalReceiver(getActivity(), groupNameReceiver,
                    new IntentFilter("cn.soldalix.yjl.ly.action.EDIT_GROUP_NAME"));


            // 获取管理人员
            if (managersValue != null) {
                initHandler();
                String path = GroupManager.buildFileGroupKey(userId,
                        "managers", groupNumber, null);
                GroupResp resp = Utility.loadCacheJson(getActivity(), userId, path, GroupResp.class);
                long lastTs = 0;
                if (resp != null) {
                    Long ts = resp.getTs();
                    List<GroupRelationInfo> managers = resp.getRelations();
                    String managerNames = "";
                    if (managers != null && !managers.isEmpty()) {
                        managerNames = joinManagerNames(managers);
                        managersValue.setText(managerNames);
                    }
                    if (ts != null) {
                        lastTs = ts;
                    }
                }
                new GroupManager(getActivity().getApplicationContext()).getGroupManagers(
                        userId, groupNumber, "managers", true, lastTs,
                        new WeakRefResponseListener(this));
                managersReceiver = new ManagersChangedReceiver();
                CRMManager.registerLocalReceiver(getActivity(), managersReceiver,
                        new IntentFilter("cn.soldalix.yjl.ly.action.GET_MANAGERS"));
            }

            getLoaderManager().initLoader(2, null, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 2:
                return new ClientCountLoader(getActivity(), groupNumber, getUserId());
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 2: {
                Integer[] intArr = (Integer[]) data;
                Integer count6001 = null;
                Integer count1 = null;
                if (data != null) {
                    count6001 = intArr[0];
                    count1 = intArr[1];
                }

                updateNotifyCount(count1 != null ? count1 : 0);
                break;
            }
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 264: {
                    GroupResp resp = (GroupResp) response.getData();
                    if (resp != null && 1 == resp.getCode()) {
                        List<GroupRelationInfo> categories = resp.getRelations();
                        if (categories != null && !categories.isEmpty()) {
                            String managerNames = joinManagerNames(categories);
                            managersValue.setText(managerNames);
                        }
                    }
                    break;
                }
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!loadRequested) {
            loadRequested = true;
            switchGroup(groupId3, groupNumber, groupName, groupType3, clientCode, true, contacts, null);
        }
    }

    private boolean loadRequested;

    @Override
    public void onResume() {
        super.onResume();
        if(clientExited) {
            onGroupUnavailable();
        } else {
            // 管理员
            if(managersChanged) {
                managersChanged = false;
                String userId = getUserId();
                String path = GroupManager.buildFileGroupKey(userId,
                        "managers", groupNumber, null);
                GroupResp resp = Utility.loadCacheJson(getActivity(), userId, path, GroupResp.class);
                if (resp != null && resp.getCode() == 1) {
                    List<GroupRelationInfo> managers = resp.getRelations();
                    String managerNames = joinManagerNames(managers);
                    managersValue.setText(managerNames);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (exitReceiver != null) {
            CRMManager.unregisterLocalReceiver(getActivity(), exitReceiver);
            exitReceiver = null;
        }
        if(groupNameReceiver != null) {
            CRMManager.unregisterLocalReceiver(getActivity(), groupNameReceiver);
            groupNameReceiver = null;
        }
        if (managersReceiver != null) {
            CRMManager.unregisterLocalReceiver(getActivity(), managersReceiver);
            managersReceiver = null;
        }
        getLoaderManager().destroyLoader(2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            if (!StringUtils.isEmpty(groupNumber)) {
                startActivity(NormalActivity.createResourceIntent(getActivity(),
                        groupNumber, groupId3, groupType3));
            }
        } else if (id == R.id.title_notify) {
            if (!StringUtils.isEmpty(groupNumber)) {
                Intent intent = NotifyList.createIntent(getActivity(), groupId3, groupNumber, groupName, groupType3);
                NotifyList.putShowOnlyNew(intent, true);
                startActivity(intent);
            }
        } else if (id == R.id.managers) {
            startActivity(NormalActivity.createMessageContactIntent2(getActivity(),
                    groupId3, groupNumber, groupName, groupType3));
        } else if (id == R.id.scope || id == R.id.stage) {
            startActivity(NormalActivity.createContactIntent2(getActivity(), groupId3, groupNumber, groupName));
        } else {
            super.onClick(v);
        }
    }

    private static class ClientCountLoader extends ResultLoader<Integer[]> {
        private String groupNumber;
        private String userId;
        private Uri countUri;
        private static final Integer[] DEFAULT_COUNTS = new Integer[] {0, 0};

        public ClientCountLoader(Context context, String groupNumber, String userId) {
            super(context);
            this.groupNumber = groupNumber;
            this.userId = userId;
            this.countUri = Uri.withAppendedPath(ProviderUris.UserRelation.gbUri,
                    "type");
            setUpdateThrottle(500);
        }

        @Override
        protected ForceLoadContentObserver createObserver() {
            ForceLoadContentObserver observer = new ForceLoadContentObserver();
            Uri uri = ProviderUris.UserRelation.uri;
            getContext().getContentResolver().registerContentObserver(uri, false, observer);
            return observer;
        }

        @Override
        public Integer[] loadInBackground() {
            return loadCounts();
        }

        public Integer[] loadCounts() {
            Cursor cursor = null;
            Integer[] resultData = null;
            try {
                cursor = getContext().getContentResolver().query(countUri,
                        new String[] {"COUNT(1)", "type"},
                        "st=? AND gno=? AND type IN (?,?) AND userId=?",
                        new String[] {String.valueOf(0), groupNumber, "3003", "1", userId}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    Integer count99 = null;
                    Integer count2 = null;
                    while (cursor.moveToNext()) {
                        String type = cursor.getString(1);
                        if ("1".equals(type)) {
                            count2 = cursor.getInt(0);
                        } else if ("3003".equals(type)) {
                            count99 = cursor.getInt(0);
                        }
                    }
                    if (count99 != null || count2 != null) {
                        resultData = new Integer[] {
                                count99 != null ? count99 : 0,
                                count2 != null ? count2 : 0
                        };
                    }
                }
            } finally {
                ContentQueries.closeQuietly(cursor);
            }

            if (resultData == null) {
                return DEFAULT_COUNTS;
            }
            return resultData;
        }
    }
}
