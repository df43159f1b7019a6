/*
 * Lets a user create, edit or delete a CRM contact and hands the outcome back to the calling
 * activity as a result intent. onCreate reads the arguments (client, group, the contact JSON under
 * "text", IS_EDIT, submit_enable). onViewCreated then binds the form views, and onActivityCreated
 * fills them from the parsed contact, so this order must hold. Saving and deleting return the
 * result at once when submit_enable is false; otherwise they send the contact through
 * CRMManager.updateClientContacts, and handleResponse finishes the screen on a success reply. The
 * avatar goes through a lazily built ImagePicker whose uploaded URL is kept in avatarUrl, and the
 * job is picked in a category activity started with request code 1.
 */
package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Contact;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("AddCrmContactV1Fragment")
public class AddCrmContactFragment extends BaseResponseFragment implements View.OnClickListener, DialogInterface.OnClickListener, BackPressHandler, ImagePicker.PathListener, ImagePicker.UploadListener {
    private ScrollView scrollView;

    private ImageView avatarView;

    private EditText nameEdit;

    private TextView jobText;

    private TextView customerText;

    private EditText mobileEdit;

    private EditText emailEdit;

    private EditText weixinEdit;

    private View deleteView;

    private String clientId;

    private String clientName;

    // 群标识
    private String groupNumber;

    private String groupName;

    private String messageType;


    /**
     * Parsed from the "text" argument; null means a new contact is being added, otherwise the form
     * is prefilled and its id is reused when saving.
     */
    private Contact contactInfo;

    /**
     * Set only by saveContact just before the request; handleResponse returns its JSON when set
     * and reports IS_DELETED when it is null.
     */
    private Contact submittedContact;

    /**
     * Built on first use by getAvatarPicker and released in onDestroyView, so read it through the
     * getter because the field may be null.
     */
    private ImagePicker avatarPicker;

    // 头像的服务器地址
    private String avatarUrl;

    /**
     * Discard-changes confirm dialog from onBackPressed, kept so onDestroyView can dismiss it.
     */
    private CustomDialog progressDialog2;

    protected CustomDialog deleteDialog;

    /**
     * Category chosen in the job chooser; while null, only the job text is passed to the chooser.
     */
    private CategoryResp.Category jobCategory;

    /**
     * From IS_EDIT: enables the confirm button and, with an existing contact, the delete row; when
     * false the title switches to the detail title.
     */
    private boolean isEdit;

    /**
     * From submit_enable; when false, save and delete only return a result intent and send nothing
     * to the server.
     */
    private boolean submitEnable = false;

    /**
     * Lazily creates the picker with this fragment passed as its listeners, so onPathSelected and
     * onUploadFinished receive its callbacks.
     */
    private ImagePicker getAvatarPicker() {
        if (avatarPicker == null) {
            avatarPicker = new ImagePicker(getActivity(), this, this, this);
        }
        return avatarPicker;
    }

    /**
     * Without submit_enable the caller just gets IS_DELETED=true. Otherwise the existing
     * contactInfo is marked with status "d" and sent as a one-element list through the same update
     * call used for saving, and the reply is handled in handleResponse.
     */
    private void deleteContact() {
        if (!submitEnable) {
            Intent intent = new Intent();
            intent.putExtra("IS_DELETED", true);
            setResultAndFinish(intent);
            return;
        }
        CRMManager crmManager = new CRMManager(getActivity().getApplicationContext());
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        contacts.add(contactInfo);
        contactInfo.setStatus("d");
        initHandler();
        showProgress(R.string.submitting_data, false);
        crmManager.updateClientContacts(contacts, groupNumber, getUserId2(), new WeakRefResponseListener(this));
    }

    /**
     * Name and mobile are required; an empty one shows a toast and stops. The Contact is built
     * fresh from the form, copying only the id from contactInfo, so fields of contactInfo that the
     * form doesn't show are not carried into the saved contact.
     */
    private void saveContact() {
        String name = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_contact_info_name));
            return;
        }
        String mobile = mobileEdit.getText().toString().trim();
        if (StringUtils.isEmpty(mobile)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_contact_info_mobile));
            return;
        }

        Contact contact = new Contact();
        if (contactInfo != null) {
            if (contactInfo.getId() != null) {
                contact.setId(contactInfo.getId());
            }
        }

        if (!StringUtils.isEmpty(avatarUrl)) {
            contact.setAvatar(avatarUrl);
        }

        contact.setName(name);
        // When messageType is "1087" the client id and name go into the agent fields, otherwise
        // into the client fields; Long.parseLong needs clientId to be numeric.
        if (!StringUtils.isEmpty(clientId)) {
            if ("1087".equals(messageType)) {
                contact.setAgentId(Long.parseLong(clientId));
                contact.setAgentName(clientName);
            } else {
                contact.setClientId(Long.parseLong(clientId));
                contact.setClientName(clientName);
            }
        }

        String job = jobText.getText().toString().trim();
        if (!StringUtils.isEmpty(job)) {
            contact.setJob(job);
        }

        // Mobile was already checked non-empty above, so both branches store it; "1087" puts it in
        // phone, matching how onActivityCreated fills this field.
        mobile = mobileEdit.getText().toString().trim();
        if("1087".equals(messageType)){
            contact.setPhone(mobile);
        }else {
            if (!StringUtils.isEmpty(mobile)) {
                contact.setMobile(mobile);
            }
        }

        String email = emailEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(email)) {
            contact.setEmail(email);
        }
        KeyboardUtils.hideSoftInput(getActivity(), getView());
        //添加微信号或qq号
        String weixin = weixinEdit.getText().toString();
        if (StringUtils.isNotBlank(weixin)) {
            contact.weixin = weixin;
        }

        // Local mode: the built contact is returned as toJson14 text under "text" and nothing is
        // sent.
        if (!submitEnable) {
            Intent intent = new Intent();
            intent.putExtra("text", contact.toJson14());
            setResultAndFinish(intent);
            return;
        }
        CRMManager crmManager = new CRMManager(getActivity().getApplicationContext());
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        contacts.add(contact);
        initHandler();
        // Remembered so handleResponse returns exactly the contact that was sent.
        submittedContact = contact;
        showProgress(R.string.submitting_data, false);
        crmManager.updateClientContacts(contacts, groupNumber, getUserId2(), new WeakRefResponseListener(this));
    }

    /**
     * True when any of avatar, name, job, mobile or email holds text; the weixin field isn't
     * checked. It tests for content, not for differences from contactInfo, so a prefilled form
     * counts as changed whenever one of these fields is filled.
     */
    private boolean hasChanges() {
        return !StringUtils.isEmpty(avatarUrl) || !StringUtils.isEmpty(nameEdit.getText().toString().trim()) || !StringUtils.isEmpty(jobText.getText().toString().trim())
                || !StringUtils.isEmpty(mobileEdit.getText().toString().trim())
                || !StringUtils.isEmpty(emailEdit.getText().toString().trim());
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_crm_contact, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, since the views and
        // activity are no longer usable.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // The progress is always dismissed here, but only a GroupResp with code 1 finishes the
            // screen; any other reply leaves the form open for another try.
            case 3843: {
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null) {
                    if (resp.getCode() == 1) {
                        Intent intent = new Intent();
                        if (submittedContact != null) {
                            intent.putExtra("text", submittedContact.toJson14());
                        } else {
                            intent.putExtra("IS_DELETED", true);
                        }
                        setResultAndFinish(intent);
                    }
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onPathSelected(ImagePicker picker, String path) {
        // Upload starts as soon as a path is chosen; its result comes back in onUploadFinished.
        picker.upload(path, R.string.crm_contact_info_avatar_loading, false);
    }

    @Override
    public void onUploadFinished(ImagePicker picker, String path, Response response) {
        dismissProgress();
        if (!StringUtils.isEmpty(path)) {
            avatarUrl = path;
            ImageDisplayUtils.displayAvatarRound(avatarView, avatarUrl);
        } else {
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Forwards the grant to the picker too, creating the picker if it doesn't exist yet.
        getAvatarPicker().onPermissionsGranted(requestCode, perms);
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        if (hasChanges()) {
            progressDialog2 = UIAction.createConfirmDialog(getActivity(), this);
            progressDialog2.show();
            result = true;
        }
        return result;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (contactInfo != null) {
            UIAction.setFragmentTitleRes(this, R.string.crm_contact_info_edit);
            ImageDisplayUtils.displayAvatarRound(avatarView, contactInfo.getAvatar());
            nameEdit.setText(StringUtils.nullToEmpty(contactInfo.getName()));
            jobText.setText(StringUtils.nullToEmpty(contactInfo.getJob()));
            emailEdit.setText(StringUtils.nullToEmpty(contactInfo.getEmail()));
            if ("1087".equals(messageType)) {
                mobileEdit.setText(StringUtils.nullToEmpty(contactInfo.getPhone()));
            } else {
                mobileEdit.setText(StringUtils.nullToEmpty(contactInfo.getMobile()));
            }
            customerText.setText(StringUtils.nullToEmpty(contactInfo.getClientName()));
            if (contactInfo.getClientId() != null) {
                clientId = String.valueOf(contactInfo.getClientId());
                clientName = contactInfo.getClientName();
            }
            if (contactInfo.getAgentId() != null) {
                clientId = String.valueOf(contactInfo.getAgentId());
                clientName = String.valueOf(contactInfo.getAgentName());
            }

            weixinEdit.setText(StringUtils.nullToEmpty(contactInfo.weixin));

            // Starting from the contact's avatar means a save without a new upload keeps the
            // existing avatar.
            avatarUrl = contactInfo.getAvatar();
            // The delete row, hidden in onViewCreated, appears only for an existing contact opened
            // in edit mode.
            if (isEdit) {
                deleteView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // These request codes belong to the avatar picker and are passed to it whatever the result
        // code.
        if ((requestCode == 7001) || (requestCode == 7002) || (requestCode == 7003)) {
            getAvatarPicker().onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Job chooser result: the JSON under "text" becomes jobCategory and its name is shown;
            // empty or unparsable data leaves the current job unchanged.
            case 1: {
                if (data != null) {
                    String resultJson = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(resultJson)) {
                        CategoryResp.Category category = CategoryResp.Category.fromJson(resultJson);
                        if (category != null) {
                            jobCategory = category;
                            jobText.setText(StringUtils.nullToEmpty(jobCategory.getName()));
                        }
                    }
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back button hides the keyboard and goes through the activity's back handling, which can
        // reach onBackPressed and its discard-changes check.
        if (id == R.id.title_left_img_btn) {
            KeyboardUtils.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();

        } else if (id == R.id.avatar) {
            // The chooser opens only if Utility.checkSdcardAvailable passes.
            if (Utility.checkSdcardAvailable(getActivity())) {
                getAvatarPicker().showChooser();
            }

        } else if (id == R.id.title_right_img_btn) {
            saveContact();

        } else if (id == R.id.delete_item) {
            UIAction.createMgDialog((Context) getActivity());
            // Confirm dialog: cancel does nothing, OK runs deleteContact.
            deleteDialog = UIAction.createMgDialog((Context) getActivity());
            deleteDialog.setMessageStringRes(R.string.crm_contact_info_deleted_confirm);
            deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteContact();
                }
            });
            deleteDialog.show();

        } else if (id == R.id.job_item) {
            // With a chosen category, its id and name are passed; otherwise only the displayed job
            // text is passed as the name, with a null id.
            String categoryId = null;
            String categoryName = null;
            if (jobCategory != null) {
                categoryId = String.valueOf(jobCategory.getId());
                categoryName = jobCategory.getName();
            } else {
                categoryName = jobText.getText().toString().trim();
            }
            startActivityForResult(
                    NormalActivity.buildCategoryEditWithIdsIntent(getActivity(), categoryId, categoryName, false, R.string.crm_contact_info_job, "73"),
                    1);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments to be set, since containsKey is called on them directly; missing keys
        // leave the fields null or at their defaults.
        Bundle data = getArguments();
        if (data.containsKey("clientId")) {
            this.clientId = data.getString("clientId");
        }
        if (data.containsKey("clientName")) {
            this.clientName = data.getString("clientName");
        }
        if (data.containsKey("text")) {
            String contact = data.getString("text");
            // An empty contact string leaves contactInfo null, so a new contact is added.
            if (!StringUtils.isEmpty(contact)) {
                contactInfo = Contact.parse(contact);
            }
        }

        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");
        messageType = data.getString("message_type");

        this.isEdit = data.getBoolean("IS_EDIT", false);
        submitEnable = data.getBoolean("submit_enable", false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog2 != null) {
            if (progressDialog2.isShowing()) {
                progressDialog2.dismiss();
            }
            progressDialog2 = null;
        }
        if (avatarPicker != null) {
            avatarPicker.release();
            avatarPicker = null;
        }

        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = null;
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.add_crm_contact_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        if (isEdit) {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        } else {
            UIAction.setFragmentTitleRes(this, R.string.crm_contact_info_detail);
        }

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        View v = view.findViewById(R.id.avatar);
        TextView key = (TextView) v.findViewById(R.id.key);
        key.setText(R.string.crm_contact_info_card);
        avatarView = (ImageView) v.findViewById(cn.soldalix.ui.R.id.icon);
        avatarView.setBackgroundResource(R.drawable.ic_avatar_def_2);
        v.setOnClickListener(this);

        View customerArae = view.findViewById(R.id.custom_item);
        nameEdit = (EditText) view.findViewById(R.id.crm_contact_info_name);

        view.findViewById(R.id.job_item).setOnClickListener(this);
        jobText = (TextView) view.findViewById(R.id.crm_contact_info_job);

        mobileEdit = (EditText) view.findViewById(R.id.crm_contact_info_mobile);
        emailEdit = (EditText) view.findViewById(R.id.crm_contact_info_email);

        customerText = (TextView) view.findViewById(R.id.crm_contact_info_customer);

        weixinEdit = (EditText) view.findViewById(R.id.crm_contact_info_wx_or_qq);

        View arrowView = customerArae.findViewById(R.id.arrow);
        arrowView.setVisibility(View.GONE);

        // The customer row appears only when a clientId argument was given; onActivityCreated may
        // set clientId later without showing the row.
        if (StringUtils.isEmpty(clientId)) {
            customerArae.setVisibility(View.GONE);
        } else {
            customerArae.setVisibility(View.VISIBLE);
        }
        scrollView.fullScroll(View.FOCUS_UP);
        deleteView = view.findViewById(R.id.delete_item);
        deleteView.setVisibility(View.GONE);
        deleteView.setOnClickListener(this);

        if (!StringUtils.isEmpty(clientId)) {
            customerText.setText(clientName);
        }
    }

    /** The discard-changes confirm dialog: "yes" leaves the screen. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            closeSelf();
        }
    }
}
