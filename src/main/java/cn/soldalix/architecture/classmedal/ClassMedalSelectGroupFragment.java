/*
 * Lets the user pick one class to publish a class medal to. onActivityCreated first renders any
 * cached group data, then requests the school class list. A response with request id 341 and code
 * 1 redraws the list through showGroups, which adds a heading for each top-level group that has
 * subgroups and a clickable row for each subgroup. Picking a row opens PublishClassMedalFragment
 * for a result, and a RESULT_OK reply closes this screen as well.
 */
package cn.soldalix.architecture.classmedal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 班级勋章类型发布
 */

@FragmentName("ClassMedalSelectGroupFragment")
public class ClassMedalSelectGroupFragment extends TitleBarFragment {

    /**
     * Looked up in onActivityCreated from the group content provider by group number and user id,
     * then passed to the class-list request.
     */
    private String cacheKey;

    @Override
    protected int getLayoutRes() {
        return R.layout.class_medal_select;
    }

    /**
     * onCreate also reads group_id and message_type straight from the arguments, but mGroupNumber
     * is read only through the annotation.
     */
    @SimpleAutowire("group_id")
    public String mGroupId;

    @SimpleAutowire("group_number")
    public String mGroupNumber;

    @SimpleAutowire("message_type")
    public String mMessageType;

    private LinearLayout listContainer;

    public static final Intent createIntent(Context context, String groupId,
                                            String fuId, String msgType, String groupType) {
        return IntentAutowire.injectIntent(createActivityIntent(context, ClassMedalSelectGroupFragment.class),
                ClassMedalSelectGroupFragment.class, groupId, fuId, msgType, groupType);
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the subgroup GroupInfo attached in showGroups. Request code 1 is what
            // onActivityResult matches.
            GroupInfo info = (GroupInfo) v.getTag();
           startActivityForResult(PublishClassMedalFragment.createIntent(getActivity(), mGroupId, info.getName(),
                   mGroupNumber, mMessageType, info), 1);
        }
    };

    public void showGroups(GroupResp response) {
        // A null response or a code other than 1 leaves the current rows untouched, so a missing
        // cache entry simply shows nothing yet.
        if (response == null || response.getCode() != 1) {
            return;
        }
        List<GroupInfo> list = response.getGroups();
        // Old rows are removed only when the new list is non-empty, so an empty response keeps the
        // previous rows.
        if (Utility.isNotEmpty(list)) {
            listContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (GroupInfo info : list) {
                List<GroupInfo> subList = info.getGroups();
                // Top-level groups with no subgroups get neither a heading nor rows. For example,
                // group A with two classes and group B with none yield one heading and two rows,
                // and nothing for B.
                if (Utility.isNotEmpty(subList)) {
                    View cv = inflater.inflate(R.layout.pref_item_title, listContainer, false);
                    ((TextView) cv.findViewById(R.id.key)).setText(info.getName());
                    listContainer.addView(cv);
                    for (GroupInfo gi : subList) {
                        View child = inflater.inflate(R.layout.pref_item_a, listContainer, false);
                        ((TextView) child.findViewById(R.id.key)).setText(gi.getName());
                        child.setOnClickListener(itemClickListener);
                        child.setTag(gi);
                        listContainer.addView(child);
                    }
                }
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 341: {
                    GroupResp data = (GroupResp) response.getData();
                    if (data != null && data.getCode() == 1) {
                        showGroups(data);
                    } else {
                        // Any other code, or missing data, is reported through showResponseError.
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Computed before the request below because the request takes it as an argument.
        cacheKey = ContentQueries.GroupInfo2.findByFuId(getActivity(), ProviderUris.Group2.uri, mGroupNumber, getUserId2());
        String userId = getUserId2();
        // Cached data keyed by user id and the string "341" is shown at once, before the network
        // reply.
        showGroups(loadUtility(GroupResp.class, new String[]{userId, String.valueOf(341)}));
        initHandler();
        // The listener holds this fragment weakly; the reply arrives in handleResponse under
        // request id 341.
        new GroupManager(getActivity().getApplicationContext()).getSchoolClassList(cacheKey, userId, new WeakRefResponseListener(ClassMedalSelectGroupFragment.this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Only a successful publish closes this list; a cancelled publish leaves it open
                // for another pick.
                if (resultCode == Activity.RESULT_OK) {
                    closeSelf();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects arguments to be present, since getArguments is dereferenced directly.
        mGroupId = args.getString("group_id");
        mMessageType = args.getString("message_type");
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.publish_class_medal);
        // onViewCreated runs before onActivityCreated in the fragment lifecycle, so listContainer
        // is set by the time showGroups first uses it.
        listContainer = (LinearLayout) findContentView(R.id.list);
    }

}
