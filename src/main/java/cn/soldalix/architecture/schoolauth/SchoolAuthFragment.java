/*
 * Lists schools waiting for authorisation under a parent id, which newSchoolAuthIntent passes and
 * onCreate reads. onActivityCreated sets up the title bar, empty view and handler, creates the
 * service and requests the list. The reply with request id 315 replaces the adapter items.
 * onContentReady also shows any list that loadUtility returns for the parent id and
 * "wait_author_list". Tapping a school opens the parent selection screen with request code 1, and
 * an OK result with data reloads the list.
 */
package cn.soldalix.architecture.schoolauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityIntents;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 待认证学校列表
 */
@FragmentName("SchoolAuthFragment")
public class SchoolAuthFragment extends BaseListFragment<SchoolList.SchoolInfo> {
    private String parentId;
    /**
     * Created in onActivityCreated, so loadAuthorList must not run before that.
     */
    private GroupManager authorService;

    public static Intent newSchoolAuthIntent(Context context, String parentId) {
        Intent intent = NormalActivityIntents.createIntent(context, SchoolAuthFragment.class);
        intent.putExtra("parent_id", parentId);
        return intent;
    }

    /** The title bar: back to the previous screen. */
    private void initTitleBar() {
        View view = getView();
        // Without a view yet, the back button is simply not set.
        if (view != null) {
            UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        }
    }

    /** The list shows its empty view until schools waiting for authorisation arrive. */
    protected void initListView() {
        showEmptyView();
    }

    private void showAuthorList(SchoolList data) {
        // Replaces all adapter items with the schools in the reply.
        adapter.setNewData(data.getSchools());
    }
    private void loadAuthorList(){
        // The "wait_author_list" key here is the same one onContentReady passes to loadUtility
        // together with the parent id.
        authorService.getSchoolWaitToAuthList(getUserId2(), "wait_author_list", parentId, true, createResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 315:
                // The reply data is cast without a null check before its schools are read.
                showAuthorList((SchoolList)response.getData());
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, SchoolList.SchoolInfo info) {
        super.bindItem(holder, info);
        holder.setText(R.id.key, info.getName());
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();


        // If loadUtility yields null, the list is left unchanged.
        SchoolList data = loadUtility(SchoolList.class, new String[]{parentId, "wait_author_list"});

        if(data != null){
            showAuthorList(data);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters at the end: the handler is set up, then authorService is created, then the
        // request is sent, because loadAuthorList uses authorService.
        initTitleBar();
        initListView();

        setTitleRes(R.string.wait_author_title);

        initHandler();
        authorService = new GroupManager(getActivity().getApplicationContext());
        loadAuthorList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives after the fragment is detached is ignored.
        if (!isAdded()) {
            return;
        }

        // Only an OK result with data for request code 1, the one onItemClick uses, reinitialises
        // the handler and reloads the list. Every other result goes to the superclass.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    initHandler();
                    loadAuthorList();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be present; parent_id feeds both the request and the loadUtility lookup.
        parentId = bundle.getString("parent_id");

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        SchoolList.SchoolInfo info = ((SchoolList.SchoolInfo) adapter.getItem(position));
        // A null item is ignored. Otherwise the school's id, group id, name and info, plus this
        // screen's parentId, go to the parent selection screen, started with request code 1.
        if(info != null){
            startActivityForResult(NormalActivity.openSelectParent(getActivity(), String.valueOf(info.getId()),info.getGroupId(), info.getName(), 0, info, parentId), 1);
        }

    }
}
