/*
 * Shows a school or company record passed in as JSON-like text and lets the user submit an
 * authentication request for the group with it. onCreate reads the group arguments and parses the
 * "text" argument into schoolInfo, and closes the fragment when the text is empty or cannot be
 * parsed. onViewCreated binds the views, onActivityCreated fills them from schoolInfo and loads
 * the avatar, and a tap on the auth item sends a one-entry GroupResp through
 * GroupManager.applyAuth. A reply with id 290 and code 1 finishes the screen with an empty result
 * intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "SearchGroupInfoFragment")
public class SearchGroupInfoFragment extends BaseResponseFragment implements View.OnClickListener {

    protected String groupId;
    protected String groupNumber;
    private String groupName;
    /**
     * 0 means school and any other value means company for the title. Only the value 1 also hides
     * the type row in onViewCreated.
     */
    private int selectType;

    /**
     * Stays null when the text argument was empty or unparseable. submitGroupInfo and
     * onActivityCreated both check it.
     */
    protected SchoolList.SchoolInfo schoolInfo;
    private ImageView avatarView;
    private TextView groupNameView;
    private TextView fullNameView;

    private TextView areaView;
    private TextView typeView;

    private View areaLayout;
    private View typeLayout;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_group_info, container, false);
    }


    /**
     * Returns without sending anything when the record or its id is missing. For example, number
     * "123" and a record with id "7" give a single GroupInfo with groupIdAlt "123", schoolId "7"
     * and identify "1".
     */
    protected void submitGroupInfo(SchoolList.SchoolInfo schoolInfo, String number) {
        if ( schoolInfo == null || schoolInfo.getId() == null) {
            return;
        }

        GroupInfo info = new GroupInfo();
        info.setGroupIdAlt(number);
        info.setSchoolId(schoolInfo.getId());
        info.setIdentify("1");

        // applyAuth takes a GroupResp, so the single entry is wrapped in a one-element list.
        List<GroupInfo> infoList = new ArrayList<GroupInfo>();
        infoList.add(info);

        GroupResp resp = new GroupResp();
        resp.setGroups(infoList);

        initHandler();
        showProgress(R.string.submitting_data, false);
        GroupManager m = new GroupManager(getActivity());
        m.applyAuth(resp, getUserId2() ,new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // On a failed reply the error is shown and the screen stays open, so the user can tap
            // the auth item again.
            case 290:
                BaseResp resp = (BaseResp)response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    Intent intent = new Intent();
                    setResultAndFinish(intent);
                }

                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Same 0-versus-other rule as selectType's other uses: 0 gives the school title and anything
     * else gives the company title.
     */
    protected String getInfoTitle() {
        return selectType == 0 ? getString(R.string.school_info_title) : getString(R.string.company_info_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This depends on onCreate having parsed schoolInfo. If closeSelf ran because of missing
        // text, schoolInfo is null and nothing is filled in.
        if (schoolInfo == null) {
            return;
        }
        groupNameView.setText(StringUtils.nullToEmpty(schoolInfo.getName()));
        fullNameView.setText(StringUtils.nullToEmpty(schoolInfo.getFullName()));
        areaView.setText(StringUtils.nullToEmpty(schoolInfo.getAreaFullName()));
        typeView.setText(StringUtils.nullToEmpty(schoolInfo.getSchoolTypeName()));

        String url = schoolInfo.getAvatar();
        // The built-in cover is used when there is no avatar URL or no mounted external storage.
        // Any pending load for the view is cancelled first, so a late load cannot replace the
        // placeholder.
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            ImageDisplayUtils.cancelDisplay(avatarView);
            avatarView.setImageResource(selectType == 0 ? R.drawable.ic_school_cover_small : R.drawable.ic_school_cover_small);
        } else {
            // One small cover drawable serves as the loading, empty-URI and failure image, and
            // CircleProcessor post-processes the bitmap. Results are cached both in memory and on
            // disk.
            DisplayImageOptions options = ImageDisplayUtils.DisplayOptionsBuilder.newOptions().cacheInMemory(true).cacheOnDisk(true)
                    .resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.ic_school_cover_small).showImageForEmptyUri(R.drawable.ic_school_cover_small).showImageOnFail(R.drawable.ic_school_cover_small)
                    .postProcessor(new ImageDisplayUtils.CircleProcessor(true)).build();
            // The stored avatar URL is turned into its thumbnail form before it is displayed.
            url = ServerUrls.toThumbUrl(url);
            ImageDisplayUtils.displayImage(avatarView, url, options);
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.auth_item) {
            // The groupNumber argument, not groupId, is what gets sent as the group's alternate
            // id.
            submitGroupInfo(schoolInfo, groupNumber);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        final Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupName = bundle.getString("group_name");
        groupNumber = bundle.getString("group_number");
        selectType = bundle.getInt("select_type", 0);
        final String text = bundle.getString("text");
        // closeSelf runs both for empty text and for a parse that returns null. Either way
        // schoolInfo stays null for the later null checks.
        if (StringUtils.isEmpty(text)) {
            closeSelf();
        } else {
            schoolInfo = SchoolList.SchoolInfo.parse(text);
            if (schoolInfo == null) {
                closeSelf();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, getInfoTitle());
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        avatarView = (ImageView)view.findViewById(R.id.avatar);
        groupNameView = (TextView)view.findViewById(R.id.group_name);

        fullNameView = (TextView) view.findViewById(R.id.school_full_name);
        areaView = (TextView) view.findViewById(R.id.school_area);
        areaLayout = view.findViewById(R.id.school_area_layout);
        typeLayout = view.findViewById(R.id.school_type_layout);

        typeView = (TextView)view.findViewById(R.id.school_type);
        view.findViewById(R.id.auth_item).setOnClickListener(this);

        // Company mode drops the type row. The area row then gets the divider-free background,
        // since it becomes the last visible row.
        if (1 == selectType ) {
            UIAction.setBackgroundKeepPadding( areaLayout, R.drawable.bg_pref_item_divider_none);
            typeLayout.setVisibility(View.GONE);
        }
    }
}
