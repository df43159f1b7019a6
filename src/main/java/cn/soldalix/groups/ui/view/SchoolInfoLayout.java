/*
 * Shows a school or company group's profile inside a RelativeLayout. onFinishInflate looks up the
 * child views and makes this object their click handler. bind then reads the group's local record,
 * fills the views, shows any cached school info at once and asks the server for fresh school info.
 * Server replies come back through onResponse, which passes them by request id to setSchoolInfo or
 * to the belong-name row. onClick turns row taps into activity launches through the host fragment,
 * and release drops the host and tears down the managers bar and content observer.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.GroupPermissionSwitchFragment;
import cn.soldalix.architecture.comm.GroupTypes;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.Address;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UriChangeObserver;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as the click listener for every wired row and as the listener for every server
 * request it starts, so both onClick and onResponse tell cases apart only by view id and request
 * id.
 */
public class SchoolInfoLayout extends RelativeLayout implements View.OnClickListener, Response.ResponseListener {

    /**
     * Fragment used to start activities and show or dismiss progress; set by bind and cleared by
     * release.
     */
    private BaseResponseFragment host;
    /**
     * Set to getContext() only in bind, so the methods that read this field expect bind to have
     * run.
     */
    private Context context;
    private ImageView avatarView;
    private TextView schoolFullName;
    private TextView groupName;
    private TextView schoolType;
    private TextView schoolArea;
    private View schoolTypeLayout;
    private TextView schoolInfoNumber;
    private TextView schoolInfoNumberKey;
    private View schoolImageLayout;
    private PersonInfoEditView personInfoEditView;
    private View schoolBelongLayout;
    private TextView belongName;
    private View schoolAddressLayout;
    private TextView schoolAddress;
    private View groupSwitchLayout;
    private ManagerAvatarsBar managerAvatarsBar;
    private View managersLayout;
    /**
     * The id passed to bind; used to look up the local Group2 record and, when no group number is
     * known, as the parent id of the school-info request.
     */
    private String groupId;
    /**
     * Taken from the local record in bind and replaced by the school info's group id when that is
     * non-empty; it keys the cache, the manager list and the metadata queries.
     */
    private String groupNumber;
    private String groupTitle;
    private String userId;
    private GroupManager requestManager;
    private SchoolList.SchoolInfo schoolInfo;
    private SchoolList.SchoolInfo belongInfo;
    private ContentQueries.GroupInfo2 groupInfo;
    /**
     * Set from orgType in bind; setSchoolInfo can only ever set it to true, when the school type
     * is empty.
     */
    private boolean isCompany;
    private boolean isAdmin;
    private String campusId;
    private String orgType;
    private UriChangeObserver contentObserver;
    private View spaceNameLayout;
    private TextView spaceNameView;
    /**
     * Id of the first stored m_group_space record; when present, the space-name edit sends it as
     * the metadata id.
     */
    private String spaceId;
    /**
     * Result of updateBelongPermission; it decides whether the space-name row is clickable and
     * whether the belong row does anything.
     */
    private boolean canManageBelong;
    private View campusLayout;
    private TextView vitalityKey;

    /**
     * Each constructor only chains to RelativeLayout; child views are found in onFinishInflate and
     * data arrives through bind.
     */
    public SchoolInfoLayout(Context context) {
        super(context);
    }

    public SchoolInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SchoolInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SchoolInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Fills the header from the local record before any school info exists; setSchoolInfo later
     * overwrites both texts with the school's name and full name.
     */
    private void showGroupInfo(ContentQueries.GroupInfo2 info) {
        groupName.setText(StringUtils.nullToEmpty(info.getName()));
        schoolFullName.setText(StringUtils.nullToEmpty(info.getLTime()));
        // The person-info view may be absent from the inflated layout, so every use of it is
        // null-checked.
        if (personInfoEditView != null) {
            personInfoEditView.bindData(host, userId, userId, groupNumber, "5");
        }
    }

    private void loadSpaceName(){
        // Returns while no school info has been set, so the call from the first bind does nothing;
        // setSchoolInfo assigns schoolInfo first and then calls this again.
        if (schoolInfo==null) {
            return;
        }
        // Only the first matching record's id is kept; any others are ignored.
        ArrayList<ContentQueries.MsgExtRecord> list = ContentQueries.MsgExtRecord.queryEntities(getContext(), groupNumber, new String[]{"m_group_space"}, userId);
        if (Utility.isNotEmpty(list)){
            spaceId = String.valueOf(list.get(0).getMId());
        }
        String query = ContentQueries.MsgExtRecord.queryObjByMTEx(getContext(), userId, "m_group_space", groupNumber);
        // A stored non-blank name wins. Otherwise a default label is chosen from orgType: the
        // education label for education types, the enterprise label when Utility.isLargeNumber is
        // true, and the school label in all other cases.
        if (StringUtils.isNotBlank(query)){
            spaceNameView.setText(query);
        }else{
            spaceNameView.setText(GroupTypes.isEducation(orgType) ?  R.string.group_education_space : (Utility.isLargeNumber(orgType) ? R.string.group_enterprise_space : R.string.group_school_space));
        }

    }

    private void updateBelongPermission(){
        // Needs the local record from bind; without one the row's listener and arrow are left as
        // they were.
        if (groupInfo==null) {
            return;
        }
        canManageBelong = ContentQueries.GroupMember.isNormalType(getContext(), groupInfo.getNumber(), userId,userId);
        // A null listener makes the row unclickable, and hiding the arrow matches it, so users
        // without the permission cannot open the name editor.
        spaceNameLayout.setOnClickListener(canManageBelong ? this : null);
        View childAt = spaceNameLayout.findViewById(R.id.arrow);
        childAt.setVisibility(canManageBelong?VISIBLE : View.GONE);
    }

    private void loadSchoolAddress() {
        // The row is always made visible; its text depends on how many m_school_address records
        // exist for the group.
        schoolAddressLayout.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(groupNumber)) {
            List<ContentQueries.MsgExtRecord> entities = ContentQueries.MsgExtRecord.queryEntities(context, groupNumber,
                    new String[]{"m_school_address"}, userId);
            // No records gives an empty text. One record shows its parsed place, and the old text
            // stays if Address.parse returns null. More records show a count, so three records
            // give group_count_fmt formatted with 3.
            if (entities == null || entities.isEmpty()) {
                schoolAddress.setText("");
            } else {
                if (entities.size() == 1) {
                    Address address = Address.parse(entities.get(0).getObj());
                    if (address != null) {
                        schoolAddress.setText(address.place);
                    }
                } else {
                    schoolAddress.setText(getResources().getString(R.string.group_count_fmt, entities.size()));
                }
            }
        }
    }

    private void loadBelongName() {
        // Visibility is the gate: setSchoolInfo shows this row only for school types that pass
        // hasFlagInLastDigits, so the content observer cannot trigger belong requests for other
        // groups.
        if (schoolBelongLayout.getVisibility() != VISIBLE) {
            return;
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            // The old name is cleared before the request; the new one is written only when a reply
            // carries a non-null school.
            belongName.setText("");
            requestManager.getSchoolBelongInfo(campusId, this);
        }
    }

    /**
     * Called with both the cached and the server school info, so the steps below can run twice for
     * one bind; null input is ignored.
     */
    private void setSchoolInfo(SchoolList.SchoolInfo schoolInfo) {
        if (schoolInfo != null) {
            if (StringUtils.isEmpty(schoolInfo.getSchoolType())) {
                isCompany = true;
            }
            // A non-empty group id here replaces the number taken from the local record, and the
            // address, manager and space-name queries below then use it.
            if (!StringUtils.isEmpty(schoolInfo.getGroupId())) {
                groupNumber = schoolInfo.getGroupId();
            }
            // Must be assigned before loadSpaceName, which returns early while schoolInfo is null.
            this.schoolInfo = schoolInfo;

            updateBelongPermission();
            loadSpaceName();
            // Companies get the company label for the number key and no yearbook row; schools get
            // the school label and the row is shown.
            if (isCompany) {
                schoolInfoNumberKey.setText(getResources().getString(R.string.company_info_number));
                schoolImageLayout.setVisibility(View.GONE);
            } else {
                schoolInfoNumberKey.setText(getResources().getString(R.string.school_info_number));
                schoolImageLayout.setVisibility(VISIBLE);
            }
            groupName.setText(StringUtils.nullToEmpty(schoolInfo.getName()));
            schoolFullName.setText(StringUtils.nullToEmpty(schoolInfo.getFullName()));
            schoolArea.setText(StringUtils.nullToEmpty(schoolInfo.getAreaFullName()));
            schoolType.setText(StringUtils.nullToEmpty(schoolInfo.getSchoolTypeName()));
            schoolInfoNumber.setText(StringUtils.nullToEmpty(groupNumber));
            managersLayout.setVisibility(VISIBLE);
            // Reapplies the divider background with the padding kept, as onFinishInflate does,
            // after the rows around it may have changed visibility.
            UIAction.setBackgroundKeepPadding(schoolTypeLayout, R.drawable.bg_pref_item_divider);
            if (managerAvatarsBar != null) {
                managerAvatarsBar.loadManagers(groupNumber, userId);
            }
            if (personInfoEditView!=null) {
                personInfoEditView.bindData(host, userId, userId, groupNumber, "5");
            }
            //校园地址
            loadSchoolAddress();
            //所属架构
            if (!Utility.hasFlagInLastDigits(schoolInfo.getSchoolType())) {
                schoolBelongLayout.setVisibility(View.GONE);
            } else {
                if (campusLayout != null) {
                    campusLayout.setVisibility(VISIBLE);
                }
                schoolBelongLayout.setVisibility(VISIBLE);
                loadBelongName();
            }
        }
    }

    /**
     * Call when the host goes away. It drops the fragment reference and unregisters the observer
     * that would otherwise keep reloading the address and belong name.
     */
    public void release() {
        if (host != null) {
            host = null;
        }

        if (managerAvatarsBar != null) {
            managerAvatarsBar.destroy();
        }

        if (contentObserver != null) {
            contentObserver.unregister();
        }
    }

    /**
     * The host must forward its activity results here; only request code 1001 is passed on, to the
     * person-info view, and every other code is ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001: {
                if (personInfoEditView != null) {
                    personInfoEditView.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
        }
    }

    /**
     * Needs onFinishInflate to have run, because everything below writes to the child views. The
     * local record is read first so that campusId, orgType and groupNumber are set before any
     * request is built.
     */
    public void bind(BaseResponseFragment host, String groupId, String groupTitle, String shortName, boolean isAdmin) {
        this.groupTitle = groupTitle;
        this.host = host;
        this.groupId = groupId;
        this.isAdmin = isAdmin;
        this.context = getContext();
        userId = UserInfo.getInstance().getUserId();
        groupInfo = ContentQueries.GroupInfo2.findEntity(context, ProviderUris.Group2.uri,
                groupId, userId);
        String imageUrl = null;
        if (groupInfo != null) {
            // campusId is the parent id of the record; loadBelongName sends it to the server.
            campusId = groupInfo.getPId();
            orgType = groupInfo.getVType();
            isCompany = Utility.isLargeNumber(orgType);
            groupNumber = groupInfo.getNumber();
            showGroupInfo(groupInfo);
            imageUrl = groupInfo.getSN();
            if (managerAvatarsBar != null) {
                managerAvatarsBar.loadManagers(groupNumber, userId);
            }
            updateBelongPermission();
            loadSpaceName();
        }
        // The manager is created once, from the application context, and reused by later binds.
        if (requestManager == null) {
            requestManager = new GroupManager(context.getApplicationContext());
        }

        // When a group number is known, a cached entry under a key built from the user,
        // "school_info" and the number is shown at once if its code is 1. Its ts becomes afterTime
        // for the fresh request; with no cache or no ts, afterTime stays 0.
        if (!StringUtils.isEmpty(groupNumber)) {
            long afterTime = 0;
            String key = GroupManager.buildFileGroupKey(userId, "school_info", groupNumber, null);
            SchoolList schoolInfo = Utility.loadCacheJson(context, userId, key, SchoolList.class);
            if (schoolInfo != null && schoolInfo.getCode() == 1) {
                if (schoolInfo.getTs() != null) {
                    afterTime = schoolInfo.getTs();
                }
                SchoolList.SchoolInfo info = schoolInfo.getSchool();
                if (info != null) {
                    setSchoolInfo(info);
                }
            }
            requestManager.getSchoolInfoByGroupId(groupNumber, userId, afterTime, "school_info", true, new WeakRefResponseListener(this));
        } else if (!StringUtils.isEmpty(this.groupId)) {
            requestManager.getSchoolInfoByParentIdWithTs(this.groupId, userId, shortName, "school_info", true, 0, new WeakRefResponseListener(this));
        }
        // The remote cover is loaded only when a URL exists and external storage is mounted;
        // otherwise any pending display is cancelled and the default cover is set.
        if (!StringUtils.isEmpty(imageUrl) && FileUtil.isExternalStorageMounted()) {
            ImageLoader.loadImage(context, avatarView, imageUrl);
        } else {
            ImageDisplayUtils.cancelDisplay(avatarView);
            avatarView.setImageResource(R.drawable.ic_school_cover_small);
        }
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    @Override
    public void onClick(View v) {
        // Each branch launches through host; the two empty branches take the tap and do nothing.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            host.getActivity().onBackPressed();
        } else if (id == R.id.campus_layout) {
            // Returns when the local record has no parent id and the school info has a null id.
            // Otherwise the school info's id is used first and the record's parent id second.
            if ((groupInfo == null || StringUtils.isEmpty(groupInfo.getPId())) && (schoolInfo != null && schoolInfo.getId() == null)) {
                return;
            }
            if (schoolInfo!=null) {
                host.startActivity(NormalActivity.buildSchoolTitleIntent(context, String.valueOf(schoolInfo.getId()), getResources().getString(R.string.school_campus_setting)));
            } else if (groupInfo!=null && !StringUtils.isEmpty(groupInfo.getPId())) {
                host.startActivity(NormalActivity.buildSchoolTitleIntent(context, groupInfo.getPId(), getResources().getString(R.string.school_campus_setting)));
            }
        } else if (id == R.id.managers_layout) {
            // Both the id and the number are needed for the contacts screen; the name comes from
            // the local record, or from the shown text when there is no record.
            if (this.groupId == null || this.groupNumber == null) {
                return;
            }
            String name = null;
            String schoolName = null;
            if (groupInfo != null) {
                name = groupInfo.getName();
                schoolName = groupInfo.getType();
            } else {
                name = groupName.getText().toString();
            }
            host.startActivity(NormalActivity.createMessageContactIntent2(context, groupId, groupNumber, name, schoolName));
        } else if (id == R.id.group_vitality_layout) {
            // Guarded by groupId, but the URL path takes groupNumber through the %1$s slot, and
            // the page title is the vitality label text.
            if (!StringUtils.isEmpty(this.groupId)) {
                String url = ServerUrls.formatUrl("/rest/userintegral/showSchoolIntegral/%1$s", new Object[]{groupNumber});
                host.startActivity(ViewWebPage.createIntent(context, vitalityKey.getText().toString(), url));
            }
        } else if (id == R.id.avatar) {
            // Opens a one-image viewer at index 0 with saving enabled; an empty cover URL shows
            // the default drawable instead.
            if (groupInfo == null) {
                return;
            }
            ViewImage image = new ViewImage();
            if (StringUtils.isEmpty(groupInfo.getSN())) {
                image.setDrawableResId(R.drawable.bg_default_school_cover_image);
            } else {
                image.setRemoteUri(groupInfo.getSN());
            }

            ArrayList<ViewImage> images = new ArrayList<ViewImage>();
            images.add(image);
            Intent intent = ViewImages.createImageListIntent(context, images, 0);
            ViewImages.putSaveEnabled(intent, true);
            host.startActivity(intent);
        } else if (id == R.id.group_switch_layout) {
            host.startActivity(NormalActivity.buildGroupExtrasIntent(context, groupId,
                    groupNumber, groupTitle, "5"));
        } else if (id == R.id.member_permission_layout) {
        } else {
            // setting_item is hidden in onFinishInflate, so in practice this path is reached from
            // the title button; it needs a group number.
            if (id == R.id.title_right_btn || id == R.id.setting_item) {
                if (!StringUtils.isEmpty(groupNumber)) {
                    host.startActivity(NormalActivity.buildGroupExtrasIntent(context, groupId,
                            groupNumber, groupTitle, "5"));
                }
            } else if (id == R.id.school_image_layout) {
                // Produces base?groupId=<number>&display=1 and opens it as a yearbook page with
                // display model "1".
                String baseUrl = ServerUrls.buildUrl("/business/yearbook/query");
                StringBuilder builder = new StringBuilder();
                builder.append(baseUrl);
                builder.append("?groupId=").append(groupNumber);
                builder.append("&display=").append("1");
                Intent intent = ViewWebPage.createIntent(context, groupTitle, builder.toString());
                ViewWebPage.putGroupInfo(intent, groupId, groupNumber, groupTitle, "5", "1172");
                ViewWebPage.putYearBook(intent, true);
                ViewWebPage.putDisplayModel(intent, "1");
                host.startActivity(intent);
            } else if (id ==R.id.school_address_layout) {
                Intent i = NormalActivity.createResourceIntent(context, groupNumber);
                host.startActivity(i);
            } else if (id == R.id.manager_layout) {
            } else if (id == R.id.school_belong_layout) {
                // The belong row always has this listener, so the permission is checked here. With
                // no belong info the user picks from a list; otherwise the current belong school
                // opens.
                if (canManageBelong) {
                    if (belongInfo == null) {
                        host.startActivity(NormalActivity.buildSchoolBelongListIntent(context, groupId, groupNumber, groupTitle));
                    } else {
                        host.startActivity(NormalActivity.buildSchoolInfoIntent(getContext(), String.valueOf(belongInfo.getId()), belongInfo.getName()));
                    }
                }
            } else if (id == R.id.space_name_layout) {
                // The editor opens with the current shown name; its result comes back through the
                // callback under request code 111.
                Intent i = EditSingleText.createIntent(getContext());
                String format = host.getFormattedString(R.string.please_input_fmt, R.string.space_name);
                EditSingleText.putTextExtras(i, getContext().getString(R.string.edit), spaceNameView.getText().toString(),
                        format, 0, format, 1, false, 10);
                host.startActivityWithCallback(i, 111, new BaseResponseFragment.OnResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // Builds one m_group_space metadata record: status "1", extension set to
                        // the group number, the new text, and spaceId as its id when a stored
                        // record exists.
                        String text = data.getStringExtra("text");
                        GroupResp groupResp = new GroupResp();
                        MetaData mMetaData = new MetaData();
                        if (!StringUtils.isEmpty(spaceId)) {
                            mMetaData.setId(Long.valueOf(spaceId));
                        }
                        mMetaData.setStatus("1");
                        mMetaData.setExtension(groupNumber);
                        mMetaData.setObj(text);
                        mMetaData.setMetaType("m_group_space");
                        List<MetaData> datas = new ArrayList<>();
                        datas.add(mMetaData);
                        groupResp.setMetaDatas(datas);
                        // A progress dialog is shown before the submit; case 285 in onResponse
                        // dismisses it when host is still set.
                        host.showProgress(R.string.submitting_data, true);
                        GroupManager.create(getContext().getApplicationContext()).addGroupMetaData(groupResp, userId, new WeakRefResponseListener(SchoolInfoLayout.this));
                        // The new name is shown right away, without waiting for the server reply.
                        spaceNameView.setText(text);
                    }
                });
            } else if (id == R.id.group_setting_layout){
                host.startActivity(GroupPermissionSwitchFragment.createIntent(getContext(), isAdmin));
            }
        }
    }

    /**
     * Looks up and wires the child views; bind, setSchoolInfo and the load methods use these
     * fields, so they must not run before inflation ends.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (ImageView) findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        schoolFullName = (TextView) findViewById(R.id.school_full_name);
        groupName = (TextView) findViewById(R.id.group_name);
        schoolType = (TextView) findViewById(R.id.school_type);
        schoolInfoNumber = (TextView) findViewById(R.id.school_info_number);
        schoolInfoNumberKey = (TextView) findViewById(R.id.school_info_number_key);
        schoolImageLayout = findViewById(R.id.school_image_layout);
        schoolImageLayout.setOnClickListener(this);
        schoolArea = (TextView) findViewById(R.id.school_area);
        schoolTypeLayout = findViewById(R.id.school_type_layout);
        UIAction.setBackgroundKeepPadding(schoolTypeLayout, R.drawable.bg_pref_item_divider);
        campusLayout = findViewById(R.id.campus_layout);
        campusLayout.setOnClickListener(this);
        schoolBelongLayout = findViewById(R.id.school_belong_layout);
        schoolBelongLayout.setOnClickListener(this);
        belongName = (TextView) findViewById(R.id.belong_name);
        managersLayout = findViewById(R.id.managers_layout);
        managersLayout.setOnClickListener(this);
        managerAvatarsBar = (ManagerAvatarsBar) findViewById(R.id.manager_avatars);
        groupSwitchLayout = findViewById(R.id.group_switch_layout);
        groupSwitchLayout.setOnClickListener(this);
        findViewById(R.id.group_vitality_layout).setOnClickListener(this);
        // SHOW_MANAGER_ENTRY false hides the manager row; HIDE_MANAGER_ENTRY true hides it even
        // when the first flag showed it.
        if (AppConfig.SHOW_MANAGER_ENTRY) {
            findViewById(R.id.manager_layout).setOnClickListener(this);
        } else {
            findViewById(R.id.manager_layout).setVisibility(GONE);
        }

        if (AppConfig.HIDE_MANAGER_ENTRY) {
            findViewById(R.id.manager_layout).setVisibility(GONE);
        }


        findViewById(R.id.setting_item).setVisibility(View.GONE);
        personInfoEditView = (PersonInfoEditView) findViewById(R.id.person_info_edit);
        schoolAddressLayout = findViewById(R.id.school_address_layout);
        schoolAddressLayout.setOnClickListener(this);
        schoolAddress = (TextView) findViewById(R.id.school_address);

        vitalityKey = (TextView) findViewById(R.id.group_vitality_key);
        vitalityKey.setText(R.string.school_vitality_indices);

        // When the Group2 content changes, the address and belong name are reloaded; release
        // unregisters this observer.
        contentObserver = new UriChangeObserver(getContext(), ProviderUris.Group2.uri, new UriChangeObserver.OnChangeListener() {
            @Override
            public void onChanged(boolean selfChange) {
                loadSchoolAddress();
                loadBelongName();
            }
        });
        spaceNameLayout = findViewById(R.id.space_name_layout);
        // Keeps the value view returned by initStringItem; the row's click listener is set later
        // by updateBelongPermission.
        spaceNameView = UIAction.initStringItem(this,R.id.space_name_layout,getContext().getString(R.string.space_name),null);
        UIAction.initValueItem(this,R.id.group_setting_layout,R.string.group_setting_title,this);
    }

    @Override
    public void onResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // 266 carries a SchoolList. A null body or a code other than 1 shows the response
            // error; otherwise a non-null school goes to setSchoolInfo.
            case 266: {
                SchoolList info = (SchoolList) response.getData();
                if (info == null || info.getCode() != 1) {
                    UIAction.showResponseError(host, context, response, 0);
                    break;
                }
                SchoolList.SchoolInfo school = info.getSchool();
                if (school != null) {
                    setSchoolInfo(school);
                }
                break;
            }
            case 285:
                if (host != null) {
                    host.dismissProgress();
                }
                // no break: continues with the belong info handling below
            case 353: {
                // If response.getData() is null, belongInfo is set to null, the same as an empty
                // school.
                SchoolList info = (SchoolList) response.getData();
                belongInfo = info == null ? null : info.getSchool();
                if (belongInfo == null) {
                    break;
                }
                // A null name shows as empty text; when belongInfo is null the old text stays and
                // the belong row falls back to the list screen.
                belongName.setText(StringUtils.nullToEmpty(belongInfo.getName()));
                break;
            }
        }
    }
}
