/*
 * Shows a staff member's resume entries, first from cache and then from request 11018. When the
 * viewer is the user themself, a footer button opens a menu to add an education entry (request
 * code 7) or a work entry (8). Tapping a row opens the same editor pre-filled with that entry's
 * JSON, and a successful result reloads the list. On back, for the self role, it broadcasts
 * "refresh_base_list" so the basic profile list reloads, and it always returns false.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.transport.data.StaffProfile;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BackgroundListAdapter;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 简历（教师发展）
 *
 *
 */
@FragmentName(value = "TeacherDevelopmentResumeBaseFragment")
public class TeacherDevelopmentResumeBaseFragment extends PrefListFragment implements BackPressHandler {

    /**
     * Holds the second request-option value: the id whose resume is requested and the id in the
     * cache key.
     */
    private String msgId;

    private ResumeAdapter adapter;

    /**
     * Built on the first footer tap and reused; onDestroyView clears it.
     */
    private OptionsDialog actionMenu;

    private TeacherRequests.RequestOptions userContext;
    
    private TeacherRequests requestService;


    @Override
    protected int getLayoutId() {
        return R.layout.teacher_resume_base_info;
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.teacher_development_archive_resume_title;
    }

    @Override
    protected int getListMode() {
        return -1;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userContext = Utility.getRequestOptions(getActivity());
        msgId = userContext.second;
        UIAction.setSubTitleText(this, userContext.first);
        // Editing is offered only to the user themself; for others the footer button keeps the
        // layout's visibility and gets no listener.
        if (userContext.third.equals("user_self")) {
            View footerBtn = view.findViewById(R.id.footer_btn);
            footerBtn.setVisibility(View.VISIBLE);
            footerBtn.setOnClickListener(this);
        }
        adapter = new ResumeAdapter();
        // The adapter is attached before cached items are set, so the cached resume shows at once.
        listView.setAdapter(adapter);
        requestService = new TeacherRequests(getActivity().getApplicationContext());
        // Same key pattern as the profile screen: the viewed id joined with request id 11018,
        // scoped to the current user.
        String requestCode = TeacherRequests.joinKey(msgId, String.valueOf(11018));
        StaffProfile resp = Utility.loadCacheJson(getActivity(), getUserId2(), requestCode, StaffProfile.class);
        if (resp != null) {
            // Unlike the response path, the cache path sets the list even if it is null or empty.
            List<StaffProfile.CurriculumVitae> resumeList = resp.getCurriculumVitaes();
            adapter.setItems(resumeList);
            adapter.notifyDataSetChanged();
        }
        // The network load always follows, so the cached rows are replaced by fresh data when the
        // response qualifies.
        loadResume();
    }

    private void loadResume() {
        initHandler();
        requestService.loadResumeDetail(msgId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
        case 11018:
            StaffProfile resp = (StaffProfile) response.getData();
            // Code 1 is success; anything else, including a null body, shows an error.
            if (resp != null && resp.getCode() == 1) {
                List<StaffProfile.CurriculumVitae> resumeList = resp.getCurriculumVitaes();
                // A null or empty list from the server leaves the current rows as they are.
                if (resumeList != null && !resumeList.isEmpty()) {
                    adapter.setItems(resumeList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
            break;
        default:
            super.handleResponse(response);
            break;
        }
    }

    @Override
    public boolean handleBack() {
        if (userContext != null) {
            if (userContext.third.equals("user_self")) {
                // TeacherDevelopmentBaseFragment registers a receiver for this action, but only
                // for the same "user_self" role.
                Intent intent = new Intent("refresh_base_list");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only RESULT_OK with non-null data is handled here, and it returns without calling super.
        // Any other result, or RESULT_OK with null data, goes to the base class.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data != null) {
                    switch (requestCode) {
                        // 7 and 8 are the codes used to start the education and work editors;
                        // other request codes are swallowed without action.
                        case 7:
                        case 8:
                            loadResume();
                            break;
                    }
                    return;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.footer_btn) {
            if (actionMenu == null) {
                actionMenu = new OptionsDialog(getActivity());
                // Item id 1 opens the education editor and 2 the work editor, each with no entry
                // to edit. The cancel item (-1) matches no case and does nothing.
                actionMenu.setItemListener(new OptionsDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                        switch (item.getId()) {
                            case 1: {
                                Intent intent = NormalActivity.buildSelectTypeIntent(getActivity(),
                                        7, null);
                                startActivityForResult(intent, 7);
                            }
                            break;
                            case 2:
                                Intent intent = NormalActivity.buildSelectTypeIntent(getActivity(),
                                        8, null);
                                startActivityForResult(intent, 8);
                                break;
                        }
                    }
                });
                actionMenu.addResItem(1, R.string.teacher_development_archive_resume_education_bg);
                actionMenu.addResItem(2, R.string.teacher_development_archive_resume_work);
                actionMenu.addResItem(-1, R.string.cancel);
            }
            actionMenu.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionMenu != null) {
            // Cleared and dropped so that a recreated view builds a fresh dialog for its own
            // activity.
            actionMenu.clear();
            actionMenu = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Non-self viewers can't edit, so their taps are ignored.
        if (userContext.third.equals("user_self")) {
            StaffProfile.CurriculumVitae curriculumVitae = (StaffProfile.CurriculumVitae) parent.getItemAtPosition(position);
            String type = curriculumVitae.getType();
            // Type "1" opens the education editor (7) and "2" the work editor (8), passing the
            // entry as JSON; any other type is ignored.
            if ("1".equals(type)) {
                Intent intent = NormalActivity.buildSelectTypeIntent(getActivity(),
                        7, curriculumVitae.toJson());
                startActivityForResult(intent, 7);
            } else if ("2".equals(type)) {
                Intent intent = NormalActivity.buildSelectTypeIntent(getActivity(),
                        8, curriculumVitae.toJson());
                startActivityForResult(intent, 8);
            }
        }
    }

    /**
     * Renders each resume entry's content text in an item_teacher_resume row; the background
     * choice is left to the base adapter.
     */
    private class ResumeAdapter extends BackgroundListAdapter<StaffProfile.CurriculumVitae> {

        @Override
        protected int getBackgroundRes(int position) {
            return super.getBackgroundRes(position);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            // New rows get a holder stored in the view's tag; recycled rows reuse it, so
            // findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_teacher_resume, parent, false);
                ResumeViewHolder holder = new ResumeViewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            }
            ResumeViewHolder holder = (ResumeViewHolder) convertView.getTag();
            StaffProfile.CurriculumVitae resume = getItem(position);
            holder.textView.setText(StringUtils.nullToEmpty(resume.getContent()));
            return convertView;
        }
    }

    /**
     * Caches the row's text view.
     */
    private class ResumeViewHolder {
        public TextView textView;

        public void bindViews(View view) {
            textView = (TextView) view.findViewById(R.id.text);
        }
    }


}
