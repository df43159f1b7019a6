/*
 * Edits a contact's class posts ("92") or school posts ("93"). `onCreate` loads the saved posts
 * from the "json" argument into `roles`. On confirm, `collectRoles` compares `roles` with the
 * user's selection: new posts are marked "1" and dropped ones "d". `submitRoles` sends that
 * difference, and request 10 closes the screen when it returns code 1. Most text getters switch to
 * role wording for these two types and otherwise defer to the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.ArchivesInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectStudentRoleFragment")
public class SelectStudentRoleFragment extends BaseCategoryFragment {

    /**
     * The parsed archive is kept so `roles` can be rebuilt after `collectRoles` removes entries
     * from it.
     */
    private ArchivesInfo roleData;
    /**
     * Saved posts that are not already marked "d". `collectRoles` removes the matched ones from
     * this list while comparing.
     */
    private List<CategoryResp.Category> roles;

    private String contactId;

    private String contactName;

    private String archiveId;

    /** "92" edits the class posts, "93" the school posts (the category_type argument). */
    private String roleType;

    private String getRoleType() {
        return roleType;
    }

    /**
     * Drops entries with status "d" into a new list. For example, [A "1", B "d"] keeps only A.
     * Because the list is new, later removals in `collectRoles` leave the archive's own lists
     * untouched; null or empty input is stored as given.
     */
    private void setRoles(List<CategoryResp.Category> roles) {
        if (roles == null || roles.isEmpty()) {
            this.roles = roles;
        } else {
            List<CategoryResp.Category> liveRoles = new ArrayList<CategoryResp.Category>();
            for (CategoryResp.Category role : roles) {
                if(!"d".equals(role.getStatus())){
                    liveRoles.add(role);
                }
            }
            this.roles = liveRoles;
        }
    }

    /**
     * An empty difference closes the screen without a request. A `roleType` other than "92" or
     * "93" sends an archive with no posts attached.
     */
    private void submitRoles(List<CategoryResp.Category> roles) {
        if (roles == null || roles.isEmpty()) {
            closeSelf();
            return;
        }

        ModifyMobileRequest request = new ModifyMobileRequest();
        ModifyMobileRequest.BodyInfo bodyInfo = new ModifyMobileRequest.BodyInfo();
        bodyInfo.setContactId(Long.parseLong(contactId));

        ArchivesInfo ai = new ArchivesInfo();
        if (!StringUtils.isEmpty(archiveId)) {
            ai.setArchivesId(Long.parseLong(archiveId));
        }
        if ("92".equals(getRoleType())) {
            ai.setClassPost(roles);
        } else if ("93".equals(getRoleType())) {
            ai.setSchoolPost(roles);
        }
        bodyInfo.setJson(ai.toJson());
        bodyInfo.setStatus("1");

        request.setBody(bodyInfo);
        initHandler();
        showProgress(R.string.submitting_data, false);
        new UserManager(getActivity().getApplicationContext()).updateUserRegistration(request, getUserId2(), new WeakRefResponseListener(this));
    }

    /**
     * Returns only the changes. With no saved posts, every selection is new with status "1".
     * Otherwise selections that match a saved `categoryId` are removed from `roles` and not sent,
     * the remaining selections are new, and leftover saved posts are sent as "d". For example,
     * saved {A, B} and selected {B, C} produce C "1" and A "d". An unchanged selection yields an
     * empty list.
     */
    private List<CategoryResp.Category> collectRoles() {
        List<CategoryResp.Category> rl = new ArrayList<>();
        if (roles == null || roles.isEmpty()) {
            if (selectedCategories != null && !selectedCategories.isEmpty()) {
                for (CategoryResp.Category cate : selectedCategories) {
                    //新增
                    CategoryResp.Category r = new CategoryResp.Category();
                    r.setCategoryId(cate.getId());
                    r.setStatus("1");
                    r.setName(cate.getName());
                    rl.add(r);
                }
            }
        } else {
            //如果当前的categories 已经存在. 将当前的categories拿去匹配
            if (selectedCategories != null && !selectedCategories.isEmpty()) {
                for (CategoryResp.Category cate2 : selectedCategories) {
                    long cateId = cate2.getId();
                    boolean remove = false;
                    for (CategoryResp.Category role : roles) {
                        if (cateId == role.getCategoryId()) {
                            //如果已经在此处删掉,
                            roles.remove(role);
                            remove = true;
                            break;
                        }
                    }
                    if (!remove) {
                        CategoryResp.Category r = new CategoryResp.Category();
                        r.setCategoryId(cate2.getId());
                        r.setStatus("1");
                        r.setName(cate2.getName());
                        rl.add(r);
                    }

                }
            }

            //没有匹配完的表示要删除的
            if (roles != null && !roles.isEmpty()) {
                for (CategoryResp.Category role : roles) {
                    // Unmatched saved roles are sent back with status "d", so the server deletes
                    // them. A copy is marked, so roleData's roles stay intact for the reload below.
                    CategoryResp.Category r = CategoryResp.Category.fromJson(GsonUtil.getGson().toJson(role));
                    r.setStatus("d");
                    rl.add(r);
                }
            }

            // Restores `roles` from the saved archive, so a second confirm compares against the
            // full saved set again rather than the leftovers.
            if (roleData != null) {
                if ("92".equals(getRoleType())) {
                    List<CategoryResp.Category> roles = roleData.getClassPost();
                    setRoles(roles);
                } else if ("93".equals(getRoleType())) {
                    List<CategoryResp.Category> roles = roleData.getSchoolPost();
                    setRoles(roles);
                }
            }
        }
        return rl;
    }

    @Override
    public void onResponse(Response response) {
        // Only request 10 is handled here; a code other than 1 keeps the screen open with the
        // error shown, so the user can retry.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 10:
                    dismissProgress();
                    BaseResp baseResp = (BaseResp) response.getData();
                    if (baseResp != null && baseResp.getCode() == 1) {
                        closeSelf();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.onResponse(response);
            }
        }
    }

    @Override
    protected int getTitleResId() {
        if ("92".equals(getRoleType())) {
            return R.string.add_class_role_title;
        } else if ("93".equals(getRoleType())) {
            return R.string.add_school_role_title;
        }
        return super.getTitleResId();
    }

    /**
     * This and the text overrides below return role wording only for types "92" and "93" and fall
     * back to the base class for any other type.
     */
    @Override
    protected String getEditHint() {
        if ("92".equals(getRoleType()) || "93".equals(getRoleType())) {
            return getString(R.string.add_role_hint);
        }
        return super.getEditHint();
    }

    @Override
    protected int getEmptyToastResId() {
        if ("92".equals(getRoleType()) || "93".equals(getRoleType())) {
            return R.string.add_role_empty_toast;
        }
        return super.getEmptyToastResId();
    }

    @Override
    protected String getEmptyToast() {
        if ("92".equals(getRoleType()) || "93".equals(getRoleType())) {
            return getString(R.string.add_role_empty_toast);
        }
        return super.getEmptyToast();
    }

    @Override
    protected String getEditTitle() {
        if ("92".equals(getRoleType()) || "93".equals(getRoleType())) {
            return getString(R.string.edit_role_tip);
        }
        return super.getEditTitle();
    }

    @Override
    protected String getSystemTipText() {
        if ("92".equals(getRoleType()) || "93".equals(getRoleType())) {
            return getString(R.string.long_role_tip);
        }
        return super.getSystemTipText();
    }

    @Override
    protected String getPopupTitle() {
        if ("92".equals(getRoleType()) || "93".equals(getRoleType())) {
            return getString(R.string.edit_role_tip);
        }
        return super.getPopupTitle();
    }

    @Override
    protected String getDeleteText() {
        if ("92".equals(getRoleType()) || "93".equals(getRoleType())) {
            return getString(R.string.del_role_tip);
        }
        return super.getDeleteText();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The confirm icon from `onViewCreated` triggers the comparison. Nothing changed means the
        // screen closes with no request.
        if (id == R.id.title_right_img_btn) {
            List<CategoryResp.Category> list = collectRoles();
            if (list == null || list.isEmpty()) {
                closeSelf();
                return;
            }
            submitRoles(list);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // `roleType` must be read before the JSON is parsed, because it chooses whether class or
        // school posts are loaded.
        roleType = bundle.getString("category_type");
        contactId = bundle.getString("contact_id");
        contactName = bundle.getString("contact_name");
        archiveId = bundle.getString("ArchiveId");
        //解析数据
        String json = bundle.getString("json");
        if (!StringUtils.isEmpty(json)) {
            ArchivesInfo data = ArchivesInfo.parse(json);
            if (data != null) {
                if ("92".equals(getRoleType())) {
                    List<CategoryResp.Category> roles = data.getClassPost();
                    setRoles(roles);
                } else if ("93".equals(getRoleType())) {
                    List<CategoryResp.Category> roles = data.getSchoolPost();
                    setRoles(roles);
                }
                // Kept even when `roleType` matches neither type, though `collectRoles` only
                // reloads from it for "92" or "93".
                roleData = data;
            }
        }
    }

    @Override
    protected int getListLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(contactName));
    }

}
