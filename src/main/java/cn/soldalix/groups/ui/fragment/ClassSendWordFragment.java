/*
 * Shows or edits a group's send-word text, which is kept in the group record's `OType`.
 * `GroupMember.isNormalType` picks the mode: an editable box limited to 100 bytes with a confirm
 * button, or read-only text that falls back to an empty placeholder when there is no text.
 * `onViewCreated` looks up all views and hides the optional ones, and `onActivityCreated` then
 * picks the mode and loads the record through `GroupInfo2.updateLsToCanceled`. If that returns
 * null, the screen closes. Confirm sends the text with `GroupManager.addGroupWithSort`, and a
 * successful response (request 263, code 1) closes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ContentQueries.GroupMember;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 班级里长捎话
 */
@FragmentName("ClassSendWordFragment")
public class ClassSendWordFragment extends BaseResponseFragment implements View.OnClickListener {

    private View itemView;
    private TextView valueView;
    private CountEditTextView editView;
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyIcon;
    private TextView emptyTip;
    private TextView textView;

    /**
     * From the "group_id" argument; it must be a decimal string, because submitting parses it with
     * `Long.parseLong`.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;

    /**
     * Holds the current text in `OType`; it is null until `onActivityCreated` has run, and
     * submitting checks for that.
     */
    private GroupInfo2 groupRecord;
    private ImageButton rightButton;
    /**
     * True selects edit mode; false selects read-only mode.
     */
    private boolean normalType;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.class_send_word, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 263:
                    // The progress dialog is dismissed before the code check, so it goes away on
                    // both success and failure.
                    dismissProgress();
                    GroupResp resp = (GroupResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        closeSelf();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The current user id is passed for both user arguments.
        normalType = GroupMember.isNormalType(
                getActivity(),
                groupNumber,
                userId,
                userId);
        if (normalType) {
            editView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            // The confirm button starts hidden (see `onViewCreated`) and is shown only in edit
            // mode.
            rightButton.setVisibility(View.VISIBLE);
        } else {
            editView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        }

        // The record is loaded after the mode is chosen; a null record closes the screen before
        // any text is filled in.
        groupRecord = GroupInfo2.updateLsToCanceled(getActivity(),
                ProviderUris.Group2.uri, groupNumber, userId);
        if (groupRecord == null) {
            closeSelf();
            return;
        }

        if (normalType) {
            editView.getEditText().setText(StringUtils.nullToEmpty(groupRecord.getOType()));
            // Puts the caret at the end of the prefilled text.
            editView.getEditText().setSelection(editView.getEditText().getText().length());
        } else {
            // In read-only mode, non-empty text replaces the placeholder; otherwise the
            // placeholder is filled with the empty-word text, tip and icon.
            if (!StringUtils.isEmpty(groupRecord.getOType())) {
                textView.setText(StringUtils.nullToEmpty(groupRecord.getOType()));
                textView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText(getString(R.string.empty_word_text));
                emptyTip.setText(getString(R.string.empty_word_tip));
                emptyIcon.setImageResource(R.drawable.ico_sendword);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                // A record is needed because the input is compared with its `OType`.
                if (groupRecord == null) {
                    return;
                }
                String et = editView.getEditText().getText().toString();
                // Empty input is rejected with a toast, and unchanged input just closes the screen
                // without sending a request.
                if (StringUtils.isEmpty(et)) {
                    showLongToastRes(R.string.please_input_class_send_word);
                    return;
                } else if (StringUtils.nullSafeEquals(et, groupRecord.getOType())) {
                    closeSelf();
                    return;
                }
                initHandler();
                showProgress(R.string.submitting_data, false);
                GroupManager manager = new GroupManager(getActivity().getApplicationContext());
                // `Long.parseLong` throws if `groupId` is null or not a decimal number.
                manager.addGroupWithSort(Long.parseLong(groupId), et,
                        getUserId2(), new WeakRefResponseListener(this));
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.class_send_word);

        itemView = view.findViewById(R.id.item);
        itemView.setVisibility(View.GONE);

        valueView = (TextView) view.findViewById(R.id.value);
        editView = (CountEditTextView) view.findViewById(R.id.edit);
        // Input is capped at 100 bytes and shown over 5 lines.
        editView.setMaxByteLength(100);
        editView.setLines(5);
        editView.setHint(getString(R.string.class_send_word_hint));

        textView = (TextView) view.findViewById(R.id.text);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        rightButton = UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // Stays hidden until `onActivityCreated` knows the mode.
        rightButton.setVisibility(View.GONE);

        emptyView = view.findViewById(R.id.empty_view);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyIcon = (ImageView) view.findViewById(R.id.empty_icon);
        emptyTip = (TextView) view.findViewById(R.id.empty_tip);
        // Hidden until read-only mode finds no text.
        emptyView.setVisibility(View.GONE);
    }
}
