/*
 * Shows a group's detail page inside a GroupInfoLayout, which also receives activity results and
 * permission grants. onCreate reads the group id, the number, the relation list, optional group
 * JSON and the online flag from the arguments. onActivityCreated then either binds the passed
 * group directly, or reads a cached GroupInfo2 from the content provider and starts loader 1,
 * whose result updates the layout. The online flag chooses the provider URI, so onCreate must set
 * it before onActivityCreated.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.ItemLoader;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.GroupInfoLayout;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 详情视图
 */
@FragmentName("GroupInfoFragment")
public class GroupInfoFragment extends TitleBarFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

	private GroupInfoLayout infoLayout;
	/** 群id */
    private String groupId;
    private String groupNumber;
    private String groupName;
	private GroupInfo groupInfo;
	private List<GroupRelationInfo> relationList;

	private GroupInfo2 loadedInfo;
    private boolean online = false;

	private TextView subTitleView;

	private String groupType;

	private void updateTitle(String type) {
		groupType = type;
		// Types "19" and "1" each get their own title and "2" gets the class title; any other type
		// keeps the default title set in onViewCreated.
		if ("1".equals(groupType) || "19".equals(type)) {
			if ("19".equals(type)) {
				UIAction.setFragmentTitleRes(this, R.string.activity_group_info_title);
			} else {
				UIAction.setFragmentTitleRes(this, R.string.group_info_title);
			}
		} else if ("2".equals(groupType)) {
			UIAction.setFragmentTitleRes(this, R.string.info_class_title);
		}
	}

	private ImagePicker getImagePicker() {
		return infoLayout.getChangeAvatarUtil();
	}

	@Override
	public void onPermissionsResult(int requestCode, List<String> grantedList) {
		super.onPermissionsResult(requestCode, grantedList);
		ImagePicker contentTxt = getImagePicker();
		contentTxt.onPermissionsGranted(requestCode, grantedList);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.group_info;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		infoLayout.setFragment(this);
		infoLayout.setGroupNumber(groupNumber);
        // The layout is bound before either branch, with the passed group or null. A loaded
        // GroupInfo2 reaches it later through onLoadFinished.
        infoLayout.bindData(this, groupInfo, relationList, groupId, getInfoUri(),online);

		if (groupInfo != null) {
			this.groupName = groupInfo.getGroupId();
			subTitleView.setText(StringUtils.nullToEmpty(groupInfo.getName()));
		} else if (!StringUtils.isEmpty(groupId)) {
			// Sets groupName, which onCreateLoader hands to ItemLoader, so this must run before
			// initLoader.
			loadedInfo = GroupInfo2.exists(getActivity(), getInfoUri(), groupId, getUserId());
			if (loadedInfo != null) {
				this.groupName = loadedInfo.getNumber();
			}
			bindInfo(loadedInfo);
			getLoaderManager().initLoader(1, null, this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Every OK result goes to the layout, whatever its request code.
        infoLayout.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            relationList = Utility.parseJsonList(args.getString("relation_info_string"),
                    GroupRelationInfo.class);
            // When restored with relation info, the activity is finished, and the group JSON and
            // online flag are not read.
            if (savedInstanceState != null && relationList != null && !relationList.isEmpty()) {
                // 从保存状态恢复且带有关系信息时直接关闭页面
                getActivity().finish();
            } else {
                String groupInfoString = args.getString("group_info_string");
                if (groupInfoString != null && groupInfoString.length() > 0) {
                    groupInfo = GroupInfo.fromJsonString(groupInfoString);
                }
                online = args.getBoolean("group_online", false);
            }
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new ItemLoader(getActivity(), groupId, groupName, getUserId());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (infoLayout != null) {
			infoLayout.release();
		}
		// Id 1 matches the initLoader call in onActivityCreated.
		getLoaderManager().destroyLoader(1);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// A null result keeps the previous info.
		if (data != null) {
			loadedInfo = (GroupInfo2) data;
			infoLayout.setGroupInfo(loadedInfo);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        infoLayout = (GroupInfoLayout) view.findViewById(R.id.window);
		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
		UIAction.setFragmentTitleRes(this, R.string.group_info_title);
		subTitleView = (TextView) view.findViewById(R.id.sub_title_text);
	}

	protected Uri getInfoUri() {
        // The official group URI when online, otherwise the regular group URI.
        return online ? ProviderUris.Group2.officialUri : ProviderUris.Group2.uri;
    }

	private void bindInfo(GroupInfo2 info) {
		if (info != null) {
            updateTitle(info.getType());
		}
	}
}
