/*
 * Builds either a class ("2") or an ordinary group ("1") from a name, a campus, an optional cover
 * image and, for classes only, an enrollment year. When the activity is created it shows cached
 * grade categories, then requests fresh categories and the school list, and handleResponse routes
 * the replies by request id. The first school in the reply becomes the default campus. Picking a
 * campus narrows the categories offered by eduSelector according to the school's type digits. On
 * submit, a class is handed to ApplyJoinClass with request code 3; an ordinary group is posted
 * through GroupManager and, on success, may open member selection before the fragment finishes.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.extend.school.ui.ApplyJoinClass;
import cn.soldalix.groups.extend.school.ui.view.EduStartSelector;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditCRMClientInfoField;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.ViewStateListener;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通过群类型创建群（"2"：班级群；"1"：普通群）
 */
@FragmentName("CreateGroupByTypeFragment")
public class CreateGroupByTypeFragment extends BaseResponseFragment implements View.OnClickListener,
        ViewStateListener, PickerBase.PickerEventListener, ImagePicker.PathListener, ImagePicker.UploadListener {

    /**
     * 群类型
     */
    private String groupType;
    // 群头像
    private ImageView avatarView;
    // 群名称
    private TextView groupNameKeyView;
    /**
     * Shows the chosen name. Submit reads and trims it, and a request-code-1 result writes the
     * edited value back into it.
     */
    private TextView groupNameView;
    /**
     * Shows the school name and the campus name separated by two spaces, filled by bindCampus or
     * by the campus picker result.
     */
    private TextView campusNameView;
    // 入学时间
    private TextView eduDateView;
    // 校园
    private View campusLayout;
    // 入学时间
    private View eduDateLayout;

    /**
     * Pop-up year picker whose base data is the category list filtered by the current school type;
     * every click on the page hides it first.
     */
    private EduStartSelector eduSelector;

    /**
     * 学校所属年级
     */
    private ArrayList<CategoryResp.Category> categories;

    /**
     * Confirmed enrollment choice, null until onConfirm reads one. It is reset to null whenever a
     * different campus is picked, because the year options depend on the school type. Only class
     * groups require it.
     */
    private EduStartSelector.EduInfo eduInfo;

    /**
     * Selected school, null until the school list reply or the campus picker supplies one. Both
     * submit and the enrollment row refuse to go on while it is null.
     */
    private SchoolList.SchoolInfo campus;

    /**
     * Set only by a successful cover upload. While it is empty, an ordinary group is sent without
     * a logo.
     */
    private String coverUrl;
    private ImagePicker imagePicker;

    /**
     * Created on first use with this fragment as its listeners, and the output size is set once at
     * creation. onDestroyView releases and clears it, so the first call after the view is rebuilt
     * creates a new one.
     */
    private ImagePicker getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(getActivity(), this, this, this);
            imagePicker.setOutputSize(64, 45);
        }
        return imagePicker;
    }

    /**
     * Picks the class or group default icon by group type. With an empty avatar or unmounted
     * external storage, that icon is shown directly, after cancelling any pending load so the load
     * cannot overwrite it later. Otherwise the avatar's thumbnail URL is loaded with memory and
     * disk caching and cropped to a circle, and the same icon serves as the loading, empty-URI and
     * failure image.
     */
    private void loadAvatar(String avatar) {
        int iconId;
        if ("2".equals(groupType)) {
            iconId = R.drawable.ic_class_cover_small;
        } else {
            iconId = R.drawable.ic_group_cover_small;
        }
        if (StringUtils.isEmpty(avatar) || (!FileUtil.isExternalStorageMounted())) {
            ImageDisplayUtils.cancelDisplay(avatarView);
            avatarView.setImageResource(iconId);
        } else {
            DisplayImageOptions options = ImageDisplayUtils
                    .DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(iconId)
                    .showImageForEmptyUri(iconId)
                    .showImageOnFail(iconId)
                    .postProcessor(new ImageDisplayUtils.CircleProcessor(true))
                    .build();
            String url;
            url = ServerUrls.toThumbUrl(avatar);
            ImageDisplayUtils.displayImage(avatarView,url,options);
        }
    }

    /**
     * Validates the name, then the campus, then (for classes) the enrollment year, stopping at the
     * first gap with a toast. A class is not created here: its data go to ApplyJoinClass, and that
     * screen's result comes back as request code 3. An ordinary group is sent as a GroupInfo with
     * status "1" and the campus id as parent; logo and campus id are added only when non-empty.
     * Any other group type passes validation and then does nothing.
     */
    private void submit() {
        String groupName = groupNameView.getText().toString().trim();
        // 群名称不能为空
        if (StringUtils.isEmpty(groupName)) {
            // The toast reuses the row label, which onViewCreated sets to the group-name or
            // class-name text.
            showShortToast(getString(R.string.hint_input_what, groupNameKeyView.getText()));
            return;
        }

        // 所属学校不能为空
        if (campus == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.group_campus_name));
            return;
        }

        // 入学时间不能为空
        if ("2".equals(groupType) && eduInfo == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.group_edu_date));
            return;
        }

        if ("2".equals(groupType)) {
            Intent intent = ApplyJoinClass.createSchoolNewClassIntent(getActivity(), groupName, String.valueOf(campus.getId()), campus.getCampusId(),
                    eduInfo.getStatus(), String.valueOf(eduInfo.getYear()), coverUrl);
            // A request-code-3 result makes onActivityResult finish this fragment with whatever
            // data the class application screen returned.
            startActivityForResult(intent, 3);
        } else if ("1".equals(groupType)) {
            initHandler();
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setName(groupName);
            groupInfo.setStatus("1");
            groupInfo.setType(groupType);
            if (!StringUtils.isEmpty(coverUrl)) {
                groupInfo.setLogo(coverUrl);
            }
            groupInfo.setParentId(campus.getId());
            if (!StringUtils.isEmpty(campus.getCampusId())) {
                groupInfo.setCampusId(campus.getCampusId());
            }
            // Progress is shown before the request is sent; handleResponse dismisses it when the
            // creation reply arrives.
            showProgress(R.string.submitting_data, false);
            GroupManager manager = new GroupManager(getActivity().getApplicationContext());
            manager.addGroup(groupInfo, getUserId2(), new WeakRefResponseListener(this));
        }
    }

    /**
     * Runs when the year picker is confirmed: it hides the picker, stores its selection and shows
     * the selected year in the date row.
     */
    @Override
    public void onConfirm() {
        eduSelector.hide();
        eduInfo = eduSelector.getEduInfo();
        if (eduInfo != null) {
            eduDateView.setText(getString(R.string.year_fmt, eduInfo.getYear()));
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_group_by_typ, container, false);
    }

    /**
     * Hides an open year picker when the page changes, running the check through the selector's
     * post queue rather than on the spot.
     */
    @Override
    public void onPageChanged(int position) {
        eduSelector.post(new Runnable() {
            @Override
            public void run() {
                if (eduSelector != null && eduSelector.isShowing()) {
                    eduSelector.hide();
                }
            }
        });
    }

    @Override
    public void onLayoutChanged(boolean up, int keyboardHeight, int screenHeight, int widthHeight, int lastHeight) {

    }

    /**
     * Passes the permission result on to the image picker so it can act on permissions it asked
     * for.
     */
    @Override
    public void onPermissionsResult(int requestCode, List<String> permissions) {
        super.onPermissionsResult(requestCode, permissions);
        getImagePicker().onPermissionsGranted(requestCode, permissions);
    }

    @Override
    public boolean isSelectable(int selected) {
        return false;
    }

    @Override
    public void onCancel2() {
        eduSelector.hide();
    }

    /**
     * Takes the first school in the reply as the default campus, shows its name and narrows the
     * year options to its school type. A null first entry or an empty list only clears the campus
     * and year texts; the campus field keeps any earlier value.
     */
    protected void bindCampus(SchoolList data) {
        List<SchoolList.SchoolInfo> jsonCampuses = data.getSchools();

        if (jsonCampuses != null && !jsonCampuses.isEmpty()) {
            SchoolList.SchoolInfo info = jsonCampuses.get(0);
            if (null == info) {
                campusNameView.setText("");
                eduDateView.setText("");
            } else {
                campusNameView.setText(info.getName() + "  " + StringUtils.nullToEmpty(info.getCampusName()));
                // 在修改了学校类型时，过滤一下学段的数据
                filterCategories(info.getSchoolType());
                campus = info;
            }
        } else {
            campusNameView.setText("");
            eduDateView.setText("");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String currentUserId = getUserId2();
        // The cache file name is built from the user and category type "3", the same type
        // requested below, so the cached data and the fresh reply describe the same list.
        String fileName = CategoryLogic.buildCategoryFileName(currentUserId, null, null, "3", null, null, null, null);
        // 查询本地缓存
        CategoryResp localCache = Utility.loadCacheJson(getActivity(), currentUserId, fileName, CategoryResp.class);
        // Stays 0 when there is no cache or the cache has no timestamp; the value is passed to the
        // category request.
        long ts = 0;
        if (null != localCache) {
            setCategories(localCache.getCategorys());
            if (null != localCache.getTs()) {
                ts = localCache.getTs();
            }
        }
        initHandler();
        CategoryLogic categoryLogic = new CategoryLogic(getActivity().getApplicationContext());
        // Both requests reply through handleResponse; the category reply replaces the cached list
        // only when it is non-empty.
        categoryLogic.requestCategoryList(currentUserId, ts, "3", new WeakRefResponseListener(this));

        GroupManager manager = new GroupManager(getActivity().getApplicationContext());
        manager.getAllSchoolList(getUserId2(), true, "all_school", false, new WeakRefResponseListener(this));
    }

    /**
     * Results arriving after the fragment is detached are dropped. Codes 7001 to 7003 go to the
     * image picker whatever their result code; every other code needs RESULT_OK, or it is handed
     * to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        switch (requestCode) {
            // 图片选择相关的返回交给 ImagePicker 处理
            case 7001:
            case 7002:
            case 7003: {
                getImagePicker().onActivityResult(requestCode, resultCode, data);
                break;
            }
            default: {
                if (resultCode != Activity.RESULT_OK) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                switch (requestCode) {
                    case 1: {
                        if (data != null) {
                            groupNameView.setText(StringUtils.nullToEmpty(data.getStringExtra("text")));
                        }
                        break;
                    }
                    // Campus picker result: the school arrives as JSON in the "text" extra and is
                    // parsed into a SchoolInfo.
                    case 2: {
                        if (data != null) {
                            String jsonStr = data.getStringExtra("text");
                            if (!StringUtils.isEmpty(jsonStr)) {
                                SchoolList.SchoolInfo info = SchoolList.SchoolInfo.parse(jsonStr);
                                if (info != null) {
                                    // The picked campus replaces the current one only when there
                                    // is no current campus, the current one has no campus id, or
                                    // the ids differ. Re-picking the same campus therefore keeps
                                    // the chosen year, while a different one clears eduInfo and
                                    // the year text and refilters the categories.
                                    if (campus == null || campus.getCampusId() == null
                                            || !campus.getCampusId().equals(info.getCampusId())) {
                                        campus = info;
                                        campusNameView.setText(campus.getName() + "  " + StringUtils.nullToEmpty(campus.getCampusName()));
                                        eduInfo = null;
                                        eduDateView.setText("");
                                        filterCategories(campus.getSchoolType());
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 3: {
                        // 申请加入班级后返回结果
                        setResultAndFinish(data);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Every click first hides the year picker, so it never stays open over another action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        eduSelector.hide();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.user_avatar) {
            // The cover chooser opens only when the storage check passes.
            if (Utility.checkSdcardAvailable(getActivity())) {
                getImagePicker().showChooser();
            }
        } else if (id == R.id.group_name_layout) {
            if (null != groupNameView) {
                String oldName = groupNameView.getText().toString().trim();
                // The name editor is given the current trimmed name and a label that depends on
                // group type; its result returns as request code 1.
                Intent intent = EditCRMClientInfoField.createViewIntent(getActivity(), R.id.group_name);
                String key = getString(R.string.group_info_group_name);
                if ("2".equals(groupType)) {
                    key = getString(R.string.class_info_group_name);
                }
                EditSingleText.putTextExtras(intent,
                        key,
                        oldName,
                        getString(R.string.hint_input_what, key),
                        R.string.create_crm_client_v1p1_err_empty_name,
                        null,
                        1,
                        true,
                        32);
                startActivityForResult(intent, 1);
            }
        } else if (id == R.id.group_campus_name_layout) {
            Intent campusIntent = NormalActivity.createCampusIntent(getActivity());
            startActivityForResult(campusIntent, 2);
        } else if (id == R.id.group_edu_date_layout) {
            // The year row needs a campus and a loaded category list; without categories the click
            // is ignored silently.
            if (campus == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.group_campus_name));
                return;
            }
            if (categories == null || categories.isEmpty()) {
                return;
            }
            eduSelector.showAfterHidingKeyboard();
        } else if (id == R.id.title_right_btn) {
            submit();

        }
    }

    /**
     * Reads group_type from the arguments, which must be present because getArguments is used
     * without a null check.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupType = args.getString("group_type");
    }

    /**
     * Releases the picker along with the view and clears the field, so getImagePicker creates a
     * new one next time.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != imagePicker) {
            imagePicker.release();
            imagePicker = null;
        }
    }

    /**
     * Wires the title bar, the click targets and the keyboard-aware root, then adapts labels and
     * rows to the group type. Ordinary groups hide the enrollment row, and their campus row gets a
     * different background with its padding kept. loadAvatar("") shows the default icon until a
     * cover is uploaded.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.string.next_step, this);
        if ("1".equals(groupType)) {
            UIAction.setFragmentTitleRes(this, R.string.add_group_entry_2b_group);
        } else if ("2".equals(groupType)) {
            UIAction.setFragmentTitleRes(this, R.string.add_group_entry_2b_class);
        }
        view.findViewById(R.id.user_avatar).setOnClickListener(this);
        avatarView = (ImageView) view.findViewById(R.id.avatar);

        view.findViewById(R.id.group_name_layout).setOnClickListener(this);
        groupNameKeyView = (TextView) view.findViewById(R.id.group_name_key);
        groupNameView = (TextView) view.findViewById(R.id.group_name);

        campusLayout = view.findViewById(R.id.group_campus_name_layout);
        campusLayout.setOnClickListener(this);
        campusNameView = (TextView) view.findViewById(R.id.group_campus_name);

        eduDateLayout = view.findViewById(R.id.group_edu_date_layout);
        eduDateLayout.setOnClickListener(this);
        eduDateView = (TextView) view.findViewById(R.id.group_edu_date);

        if ("1".equals(groupType)) {
            groupNameKeyView.setText(R.string.group_info_group_name);
            eduDateLayout.setVisibility(View.GONE);
            UIAction.setBackgroundKeepPadding(campusLayout, R.drawable.bg_pref_item_divider_none);
        } else if ("2".equals(groupType)) {
            groupNameKeyView.setText(R.string.class_info_group_name);
            eduDateLayout.setVisibility(View.VISIBLE);
        }

        eduSelector = (EduStartSelector) view.findViewById(R.id.edu_selector);
        eduSelector.setPickerEventListener(this);
        DetectKeyboardRelativeLayout root = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        root.setCallback(this);
        loadAvatar("");
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Group creation needs code 1 and a first group with id, name and type. On success it shows a
     * toast and opens member selection with the current user as admin; TO_B builds do so only when
     * the user already manages a group. It then finishes with an empty result. A code-1 reply that
     * lacks those fields only dismisses the progress; other codes show the error.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // 创建群
            case 256: {
                GroupResp resp = (GroupResp) response.getData();
                dismissProgress();
                if (null != resp && resp.getCode() == 1) {
                    GroupInfo info;
                    List<GroupInfo> infos = resp.getGroups();
                    if (infos != null && !infos.isEmpty()) {
                        info = infos.get(0);
                    } else {
                        info = null;
                    }
                    if (info != null) {
                        Long groupId = info.getId();
                        String groupName = info.getName();
                        String groupType = info.getType();
                        if (groupId != null && !StringUtils.isEmpty(groupName) && !StringUtils.isEmpty(groupType)) {
                            String groupNumber = info.getExtension();
                            ArrayList<String> admins = new ArrayList<>();
                            admins.add(getUserId2());
                            showLongToastRes(R.string.add_group_entry_success_tip);
                            Versions type = AppConfig.version;
                            if (Versions.TO_B == type) {
                                boolean isManager = ContentQueries.GroupMember.hasManagedGroup(getActivity(), getUserId2());
                                if (isManager) {
                                    Intent intent = NormalActivity.buildMemberSelectIntent(getActivity(), String.valueOf(groupId), groupName, groupNumber, groupType, admins);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = NormalActivity.buildMemberSelectIntent(getActivity(), String.valueOf(groupId), groupName, groupNumber, groupType, admins);
                                startActivity(intent);
                            }
                            // Finishing happens in both build branches, even when member selection
                            // was not opened.
                            setResultAndFinish(new Intent());
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // A school list reply with code 1 sets the default campus; any other reply is ignored.
            case 299: {
                SchoolList resp = (SchoolList) response.getData();
                if (null != resp && resp.getCode() == 1) {
                    bindCampus(resp);
                }
                break;
            }
            // A category reply with code 1 replaces the list, unless it is empty (see
            // setCategories).
            case 1280: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (null != resp && resp.getCode() == 1) {
                    setCategories(resp.getCategorys());
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Uploads the chosen image at once; the outcome arrives in onUploadFinished.
     */
    @Override
    public void onPathSelected(ImagePicker picker, String stringExtra) {
        picker.upload(stringExtra, R.string.uploading_cover_page, false);
    }

    /**
     * A non-empty logo becomes coverUrl for submit and is shown as the avatar; an empty one shows
     * the response error instead.
     */
    @Override
    public void onUploadFinished(ImagePicker picker, String logo, Response response) {
        dismissProgress();
        if (!StringUtils.isEmpty(logo)) {
            coverUrl = logo;
            loadAvatar(coverUrl);
        } else {
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    /**
     * Maps each non-zero digit of the school type to a category status by its place value, and
     * keeps the first category with that status. For "101", position 0 gives 10^2 = 100, position
     * 1 is 0 and is skipped, and position 2 gives 10^0 = 1. The selector therefore gets the first
     * categories with status 100 and 1, in that order. An empty school type passes the full list,
     * and with no categories loaded the selector keeps its previous data.
     */
    protected void filterCategories(String currentSchoolType) {
        if (StringUtils.isEmpty(currentSchoolType)) {
            eduSelector.setBaseData(categories);
            return;
        }
        if (categories == null || categories.isEmpty()) {
            return;
        }
        ArrayList<CategoryResp.Category> filter = new ArrayList<>();
        int length = currentSchoolType.length();
        for (int i = 0; i < length; i++) {
            String s = currentSchoolType.substring(i, i + 1);
            if (StringUtils.isEmpty(s)) {
                continue;
            }
            int num = Integer.valueOf(s);
            if (num < 1) {
                continue;
            }
            // DecimalFormat "0" turns the double from Math.pow into a whole-number string, e.g.
            // 100.0 into "100", before it is parsed as an int.
            DecimalFormat df = new DecimalFormat("0");
            String format = df.format(Math.pow(10, length - i - 1));
            int level = Integer.parseInt(format);
            // 每一位只取第一个匹配的学段
            Iterator<CategoryResp.Category> iterator = categories.iterator();
            while (iterator.hasNext()) {
                CategoryResp.Category c = iterator.next();
                if (Integer.valueOf(c.getStatus()) == level) {
                    filter.add(c);
                    break;
                }
            }
        }
        eduSelector.setBaseData(filter);

    }

    /**
     * Ignores null or empty lists, so an empty reply never wipes the categories loaded from cache.
     */
    protected void setCategories(ArrayList<CategoryResp.Category> objs) {
        if (objs == null || objs.isEmpty()) {
            return;
        }
        categories = objs;
    }
}
