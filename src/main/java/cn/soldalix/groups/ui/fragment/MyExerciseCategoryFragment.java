/*
 * Shows the categories of one practice for a group and lets the user open a category or cancel the
 * subscription to the practice. onCreate copies the identifiers from the arguments, and
 * onViewCreated sets the title, the cancel button and the shared adapter. onActivityCreated first
 * fills the list from a cached PracticeResp, then requests a fresh one. Replies come back through
 * handleResponse by request id: 8706 refreshes the categories, and 8711 confirms the cancellation
 * and closes the screen. A category tap opens its detail screen for result, and a successful
 * result there finishes this screen as well.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PracticeManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PracticeResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("MyExerciseCategoryFragment")
public class MyExerciseCategoryFragment extends PlainListFragment {

    private CategoryAdapter categoryAdapter;
    private String practiceId;
    private String practiceName;
    private String groupNumber;
    private String groupId;
    private String groupName;
    private String messageType;
    private String groupType;
    private CustomDialog progressDialog12;

    /**
     * Both the cached load and a network refresh replace the shown list through this one path. A
     * null practice passes a null list to the adapter.
     */
    private void showCategories(PracticeResp.Practice practice) {
        List<CategoryResp.Category> categories = practice == null ? null : practice.getCategorys();
        CategoryAdapter adapter = getCategoryAdapter();
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }

    /**
     * The dialog is built once on first use and reused afterwards, and a second tap while it is
     * showing does nothing. Only the positive button starts submitPractice; the negative button
     * has no listener.
     */
    private void confirmCancelSubscription() {
        if (progressDialog12 == null || !progressDialog12.isShowing()) {
            if(progressDialog12 == null) {
                progressDialog12 = UIAction.createDialog((Context) getActivity());
                progressDialog12.setMessageStringRes(R.string.practice_cancel_subscriber);
                progressDialog12.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                progressDialog12.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitPractice();
                    }
                });
            }
            progressDialog12.show();
        }
    }

    /**
     * Sends the practice with its subscribe flag set to DISABLED. practiceId must parse as a
     * decimal long, because Long.parseLong throws otherwise. The progress shown here is dismissed
     * only in the 8711 branch of handleResponse.
     */
    private void submitPractice(){
        PracticeResp practiceResp = new PracticeResp();
        PracticeResp.Practice practice =new PracticeResp.Practice();
        practice.setId(Long.parseLong(practiceId));
        // The practice's group field gets groupNumber, not groupId.
        practice.setGroupId(groupNumber);
        practice.setIsSubscribe(Constants.EnableFlag.DISABLED);
        practiceResp.setPractice(practice);
        initHandler();
        showProgress(R.string.submitting_data, false);

        PracticeManager practiceManager = new PracticeManager(getActivity().getApplicationContext());
        practiceManager.subscribePractice(getUserId2() ,practiceResp , new WeakRefResponseListener(this));
    }

    /**
     * Created lazily and configured once, with counts hidden and the extension and arrow shown.
     * onViewCreated and showCategories both go through here, so the list view and the data updates
     * always share one adapter.
     */
    private CategoryAdapter getCategoryAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(getActivity());
            categoryAdapter.setShowCount(false);
            categoryAdapter.setShowExtension(true);
            categoryAdapter.setShowArrow(true);
        }
        return categoryAdapter;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is no longer added are ignored.
        if (!isAdded()) {
            return;
        }

        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // On failure the error is shown, but any cached categories already displayed stay in
            // place.
            case 8706:
                PracticeResp practiceResp= (PracticeResp) response.getData();
                if (practiceResp !=null && practiceResp.getCode() == 1){
                    showCategories(practiceResp.getPractice());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 8711:
                // Dismisses the progress from submitPractice before checking the code, so it
                // closes on failure too. Only a code of 1 closes the screen.
                dismissProgress();
                BaseResp baseResp = (BaseResp) response.getData();
                if (baseResp != null && baseResp.getCode() == 1){
                    closeSelf();
                }else{
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();

        // The cache file name uses the same user, group, practice id and "practice_push_list" key
        // as the network load below. The cached list therefore appears at once and is later
        // replaced by the fresh one.
        String fileName = PracticeManager.buildPracticeFileName(userId,
                "practice_push_list", groupNumber, practiceId, null,null,null);
        PracticeResp practiceResp = Utility.loadCacheJson(getActivity(), userId, fileName, PracticeResp.class);
        // The cache is shown only when it holds a successful response that includes a practice.
        if (practiceResp != null && practiceResp.getCode() == 1 && practiceResp.getPractice() != null) {
            showCategories(practiceResp.getPractice());
        }

        initHandler();
        PracticeManager practiceManager = new PracticeManager(getActivity().getApplicationContext());
        practiceManager.loadPracticePushList(userId, groupNumber, practiceId, "practice_push_list", true, new WeakRefResponseListener(this));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Request code 1 comes from the category screen opened in onItemClick. Its success is
        // passed on by finishing this screen with an empty result.
        switch (requestCode) {
            case 1:
                setResultAndFinish(new Intent());
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;



        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch(id){
            case R.id.title_right_btn:
                confirmCancelSubscription();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here, since every field is read without a check.
        Bundle bundle = getArguments();
        messageType = bundle.getString("message_type");
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType= bundle.getString("group_type");
        practiceId = bundle.getString("practice_id");
        practiceName = bundle.getString("practice_name");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog12 != null) {
            if (progressDialog12.isShowing()) {
                progressDialog12.dismiss();
            }
            progressDialog12 = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows are ignored. For example, with one header, position 0 gives 0 - 1 =
        // -1.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }

        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Rows without a category or without an id are skipped, because no detail screen can be
        // built for them.
        if (category == null || category.getId() == null) {
            return;
        }

        String categoryId = String.valueOf(category.getId());
        Intent intent = NormalActivity.createPracticeCategoryIntent(getActivity(), categoryId, category.getName(),
                groupId, groupNumber,
                groupName, groupType, messageType, practiceId);
        // The "title" extra carries a string resource id, not text.
        intent.putExtra("title", R.string.read_course_detail_title);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(practiceName));
        UIAction.setRightButton(view, R.string.subscriber_cancel, this);
        listView.setAdapter(getCategoryAdapter());
    }
}
