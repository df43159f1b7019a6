/*
 * Lets the user type a search term, fetch the matching school or company record from the server,
 * and open a selection screen with that record. onCreate reads the group fields and selectType
 * from the arguments. selectType picks the school or company wording for the title, hint and
 * empty-input tip. A click on the search button sends the trimmed text through GroupManager.
 * handleResponse takes reply 266 and starts the selection activity with request code 1, and a
 * RESULT_OK return with data finishes this fragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName(value = "SearchGroupAuthFragment")
public class SearchGroupAuthFragment extends BaseResponseFragment implements View.OnClickListener {

    private String groupId;
    private String groupNumber;
    private String groupName;
    /**
     * Value 0 selects the school strings in the three getters below, and any other value selects
     * the company strings. onCreate defaults it to 0 when the argument is missing.
     */
    private int selectType;
    private EditText searchInput;
    private ImageButton searchButton;

    private String getSearchTitle() {
        return selectType == 0 ? getString(R.string.search_school_title) : getString(R.string.search_company_title);
    }

    private String getSearchHint() {
        return selectType == 0 ? getString(R.string.search_school_hint) : getString(R.string.search_company_hint);
    }

    private String getSearchTip() {
        return selectType == 0 ? getString(R.string.search_school_tip) : getString(R.string.search_company_tip);
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_group_auth, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment has left its activity, and getActivity() or
        // getString would then fail, so they are dropped here.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // The progress dialog is closed before the body is checked, so it goes away on both
            // the error path and the success path.
            case 266:
                dismissProgress();
                SchoolList resp = (SchoolList) response.getData();
                // A missing body or any code other than 1 counts as a failure and is shown to the
                // user.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    SchoolList.SchoolInfo schoolInfo = resp.getSchool();
                    // A successful reply that carries no school record closes the progress and
                    // does nothing else.
                    if (schoolInfo != null) {
                        // Request code 1 is the one onActivityResult matches to finish this
                        // screen. The current group fields and selectType go along with the
                        // record.
                        startActivityForResult(NormalActivity.openSelectType(getActivity(), groupId, groupNumber ,groupName ,selectType ,schoolInfo), 1);
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // A result is acted on only when it is RESULT_OK with non-null data. Cancelled or empty
        // results, and other request codes, go to the superclass.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // The result passed back carries no extras; the caller learns only that the
                    // flow succeeded.
                    Intent resultIntent = new Intent();
                    setResultAndFinish(resultIntent);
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
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.img_btn) {
            // Trimming makes whitespace-only input count as empty, so it shows the tip instead of
            // starting a search.
            final String text = searchInput.getText().toString().trim();
            if (StringUtils.isEmpty(text)) {
                showShortToast(getSearchTip());
            } else {
                showProgress(R.string.add_group_entry_searching, true);
                initHandler();
                GroupManager manager = new GroupManager(getActivity().getApplicationContext());
                // searchInput and the click listener come from onViewCreated, so this path needs
                // the view to exist. The typed text is sent in the group-id slot of the lookup.
                manager.getSchoolInfoByGroupId(text, getUserId2() ,0L, "school_info" ,false, new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        final Bundle bundle = getArguments();
        // getArguments() must be non-null or this throws. The string fields may stay null, which
        // is why groupName goes through nullToEmpty for the subtitle.
        groupNumber = bundle.getString("group_number");
        groupId = bundle.getString("group_id");
        groupName = bundle.getString("group_name");
        selectType = bundle.getInt("select_type", 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up after the title is set. getSearchTitle and getSearchHint need
        // selectType, which onCreate has already read.
        searchInput = (EditText)view.findViewById(R.id.text);

        UIAction.setFragmentTitle(this, getSearchTitle());
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        searchInput.setHint(getSearchHint());
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        searchButton = (ImageButton)view.findViewById(R.id.img_btn);
        searchButton.setOnClickListener(this);
        searchButton.setImageResource(R.drawable.ic_search_now);
        UIAction.setBackgroundKeepPadding(view.findViewById(R.id.search), R.drawable.bg_pref_item_divider_none);
    }
}
