/*
 * Builds a screen for creating a CRM client under a parent group. Each row opens a picker or
 * editor through startActivityForResult with its own request code, and onActivityResult stores the
 * returned value in a field and shows it in the matching view. The tick button checks the form
 * through the CRMClientHandler and requires at least one contact. It then packs the fields into a
 * GroupInfo, metadata, relations and contacts with the handler's builder and sends them with
 * CRMManager; the reply comes back through handleResponse. The handler is created in onCreate and
 * must exist before onViewCreated binds the views. Some of the form survives recreation in a
 * parcelable saved state, and a back press with entered data asks before discarding it.
 */
package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.Address;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Contact;
import cn.soldalix.groups.logic.transport.data.ContactListResp;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditCRMClientInfoField;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.SelectCategoryFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

@FragmentName("CreateCRMClientV1P1Fragment")
public class CreateCrmClientFragment extends BaseResponseFragment implements View.OnClickListener, BackPressHandler, ImagePicker.PathListener, ImagePicker.UploadListener,
        DialogInterface.OnClickListener {

    private ImageView avatarView;
    private TextView nameText;
    private TextView categoryText;
    private TextView addressText;
    private TextView classCountText;
    private TextView powerText;
    /**
     * Id of the parent group, read from the arguments in onCreate; it becomes the new client's
     * parent id and is passed as a string to the member pickers.
     */
    private long parentId;
    private String parentGroupNumber;
    private String parentGroupName;
    private View nameItem;
    private TextView managerText;
    private GroupRelationInfo managerInfo;
    private TextView operationText;
    private GroupRelationInfo operationInfo;
    private TextView groupInfoCountText;
    private TextView channelText;
    private TextView schoolText;
    private LinearLayout memberContainer;
    private GroupRelationInfo onlineProductManager;
    private View specialView;
    private EditText remarkEdit;
    private CustomDialog progressDialog5;
    /**
     * Id picked in the second category selector (request 101); zero means nothing was picked, and
     * only values of 1 or more are stored.
     */
    private long categoryId;
    /**
     * Chosen channel item id; submit adds the agent metadata only when this is above zero.
     */
    private long agentId;
    private String agentName;
    /**
     * Boxed so that null can mean no school was picked; submit adds school metadata only when it
     * is non-null.
     */
    private Long schoolId;
    private ImageView hasManagerIcon;
    /**
     * Client categories from the multi-select picker (request 100); the last non-null entry
     * decides isSpecialType in showCategories.
     */
    private List<CategoryResp.Category> categories;
    private ReverseGeoCodeResult.AddressComponent addressComponent;
    private LatLng location;
    private String placeName;
    /**
     * Members picked for the related row (request 106); each is sent as a type "2" relation and
     * counted in groupInfoCountText.
     */
    private ArrayList<GroupRelationInfo> relatedInfos;
    /**
     * Contacts shown in memberContainer; a contact's list position is the tag on its row, so the
     * list and the rows must be rebuilt together.
     */
    private ArrayList<Contact> clientList;
    /**
     * Position in clientList of the contact being edited, or -1 when a new contact is being added;
     * onActivityResult case 108 reads it to choose between replace and append.
     */
    private int editingIndex = -1;
    /**
     * Contacts that had a server id and were removed from clientList; they are kept so submit can
     * send them again marked as deleted.
     */
    private List<Contact> deletedClients;
    /**
     * Set by showCategories when a category has value "2"; it is passed to handler5.validate and
     * hides the category-dependent part of the form.
     */
    private boolean isSpecialType;
    private OptionsDialog wxGroupDialog;
    /**
     * Id of the chosen option in the wx group dialog (1 or 0); null until the user picks one, and
     * in that case no wx group metadata is sent.
     */
    private Integer wxGroupStatus;
    private CRMClientHandler handler5;
    private CategoryResp.Category stage;
    /**
     * Holds the values written in onSaveInstanceState; its fields are reused under other names,
     * for example name holds photoPath and timestamp holds categoryId, so save and restore must
     * use the same mapping.
     */
    private CRMClientHandler.SavedState savedState = new CRMClientHandler.SavedState();
    /**
     * Path of the uploaded avatar, set only after a successful upload; it is sent as the group
     * logo and counts as entered data on back press.
     */
    private String photoPath;
    private ImagePicker shareHelper;
    /**
     * Text put into the name view when the view is created; it is read from the "text" argument.
     */
    private String initialName;
    /**
     * Read together with initialName, only when the arguments contain "text"; it is passed through
     * to CRMManager.editClient.
     */
    private String gradeId;
    /**
     * Reused buffer filled by collectRelationIds from the manager, operation manager and related
     * members.
     */
    private ArrayList<GroupRelationInfo> selectedRelations;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_crm_client_v1p1, parent, false);
    }

    /**
     * Inflates one contact row into memberContainer. The row's tag is its index in clientList,
     * which onClick uses to find the contact to edit, and the checkbox is hidden because the row
     * is not used for selection here.
     */
    private void addMemberItem(Contact member, int index, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.group_member_list_item, memberContainer, false);
        View item = view.findViewById(R.id.item);
        item.setTag(index);
        item.setOnClickListener(this);
        ImageView avatarView = (ImageView) view.findViewById(cn.soldalix.ui.R.id.icon);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView job = (TextView) view.findViewById(R.id.subjects);
        TextView mobile = (TextView) view.findViewById(R.id.mobile_num);
        view.findViewById(cn.soldalix.ui.R.id.checkbox).setVisibility(View.GONE);
        memberContainer.addView(view);
        ImageDisplayUtils.displayAvatarRound(avatarView, member.getAvatar());
        nameView.setText(StringUtils.nullToEmpty(member.getName()));
        job.setText(StringUtils.nullToEmpty(member.getJob()));
        mobile.setText(StringUtils.nullToEmpty(member.getMobile()));
        UIAction.setBackgroundKeepPadding(item, R.drawable.bg_pref_item_divider);
    }

    /**
     * Binds the layout through handler5, which must already exist from onCreate, and copies its
     * view references into this fragment's fields. Later callbacks such as onViewStateRestored and
     * onActivityCreated rely on these fields being set at this point.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setFragmentTitleRes(this, R.string.create_group_crm_client_title);

        // The parent group name appears as the subtitle only when it came in the arguments.
        if (parentGroupName != null) {
            UIAction.setSubTitleText(this, parentGroupName);
        }

        handler5.bindViews(view, this);

        avatarView = handler5.avatarView;
        nameText = handler5.nameView;
        categoryText = handler5.typeView;
        addressText = handler5.addressView;
        specialView = handler5.categoryDependentView;
        classCountText = handler5.classCountView;
        channelText = handler5.channelView;
        memberContainer = handler5.contactListView;
        managerText = handler5.managersView;
        nameItem = handler5.managersItemView;
        hasManagerIcon = handler5.arrowView;
        groupInfoCountText = handler5.relatedView;
        powerText = handler5.powerView;
        operationText = handler5.operationManagerView;
        schoolText = handler5.relatedSchoolView;
        remarkEdit = handler5.reasonEdit;

        // Keeps the soft keyboard hidden when the screen opens and pans the window instead of
        // resizing it when the keyboard appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        nameText.setText(StringUtils.nullToEmpty(initialName));
    }

    /**
     * Joins the category names with a full-width comma and shows them. It also sets isSpecialType
     * and the special view's visibility for each non-null category, so the last one wins. For
     * example, categories A (value "1") then B (value "2") show "A，B", set isSpecialType to true
     * and hide specialView.
     */
    private void showCategories(List<CategoryResp.Category> categories) {
        StringBuilder sb = new StringBuilder();
        for (CategoryResp.Category category : categories) {
            if (category != null) {
                if (category.getValue().equals("2")) {
                    isSpecialType = true;
                    specialView.setVisibility(View.GONE);
                } else {
                    isSpecialType = false;
                    specialView.setVisibility(View.VISIBLE);
                }
                sb.append(StringUtils.nullToEmpty(category.getName())).append("，");
            }
        }
        // Drops the trailing separator; it is a single character, so deleting one char is enough,
        // and an empty list shows an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        categoryText.setText(sb.toString());
    }

    /**
     * Saves the avatar path, text values, categories, address parts, channel and power id into the
     * parcelable under "saved_state". The field names of savedState do not match their contents;
     * the same pairing is read back in onViewStateRestored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedState.name = photoPath;
        savedState.code = nameText.getText().toString();
        savedState.categories = categories;
        savedState.addressComponent = addressComponent;
        savedState.address = addressText.getText().toString();
        savedState.location = location;
        savedState.phone = placeName;
        savedState.email = classCountText.getText().toString();
        savedState.timestamp = categoryId;
        savedState.remark = powerText.getText().toString();
        savedState.version = agentId;
        savedState.note = agentName;
        outState.putParcelable("saved_state", savedState);
    }

    /**
     * Runs after onViewCreated, so the views bound there exist when the saved values are written
     * back. Nothing is restored unless the bundle holds "saved_state" with a non-null value, and
     * categories are only redrawn when the list is non-empty.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("saved_state")) {
            CRMClientHandler.SavedState savedState = savedInstanceState.getParcelable("saved_state");
            if (savedState != null) {
                this.savedState = savedState;
                photoPath = savedState.name;
                if (!StringUtils.isEmpty(photoPath)) {
                    ImageDisplayUtils.displayAvatar(avatarView, photoPath);
                }
                nameText.setText(savedState.code);
                categories = savedState.categories;
                if (Utility.isNotEmpty(categories)) {
                    showCategories(categories);
                }
                addressComponent = savedState.addressComponent;
                addressText.setText(savedState.address);
                location = savedState.location;
                placeName = savedState.phone;
                classCountText.setText(StringUtils.nullToEmpty(savedState.email));
                categoryId = savedState.timestamp;
                powerText.setText(StringUtils.nullToEmpty(savedState.remark));
                agentId = savedState.version;
                agentName = savedState.note;
                channelText.setText(StringUtils.nullToEmpty(agentName));
            }
        }
    }

    /**
     * Returns the trimmed text of a field through handler5; submit uses it for the name, the
     * remark and the class count.
     */
    public String getViewText(View view) {
        return handler5.getTrimmedText(view);
    }

    /**
     * Creates the image picker on first use with this fragment as its path, upload and permission
     * listener. onDestroyView releases it and sets it to null, so the next use builds a fresh one.
     */
    private ImagePicker getImagePicker() {
        if (shareHelper == null) {
            shareHelper = new ImagePicker(getActivity(), this, this, this);
        }
        return shareHelper;
    }

    /**
     * Checks the form and, when it passes, builds the request and sends it. A non-null result from
     * handler5.validate is formatted into the "please input" hint and stops the submit, and an
     * empty contact list stops it with its own toast.
     */
    private void submit() {
        Integer rv = handler5.validate(isSpecialType);

        if (rv != null) {
            showShortToast(getFormattedString(R.string.hint_input_what, rv));
        } else if (Utility.isEmpty(clientList)) {
            showLongToastRes(R.string.add_crm_contact_empty_toast);
        } else {
            // The client itself: its name, the avatar path as logo, the parent group id and the
            // remark as description.
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setName(getViewText(nameText));
            groupInfo.setLogo(photoPath);
            groupInfo.setParentId(parentId);
            groupInfo.setDescription(getViewText(remarkEdit));

            ContactListResp data = new CRMClientHandler.ClientBuilder()
                    .withData(new ContactListResp())
                    .withClient(groupInfo)
                    .withMetaDatas(new CRMClientHandler.MetaDataProvider() {
                        // Builds the metadata list from whichever optional fields are set, in a
                        // fixed order: categories, class count, school, address, agent, stage and
                        // wx group status. An unset field adds no entry.
                        @Override
                        public List<MetaData> getMetaDatas() {
                            List<MetaData> metaDatas = new ArrayList<>();
                            if (Utility.isNotEmpty(categories)) {
                                for (CategoryResp.Category category : categories) {
                                    // Categories without an id are skipped; the category id goes
                                    // into the user id slot and its name into obj.
                                    if (category != null && category.getId() != null) {
                                        metaDatas.add(new MetaData().setMetaType("m_category").setObj(category.getName()).setUserId(category.getId()));
                                    }
                                }
                            }
                            String classNum = getViewText(classCountText);
                            if (!StringUtils.isEmpty(classNum)) {
                                metaDatas.add(new MetaData().setMetaType("m_class_num").setObj(classNum));
                            }
                            if (schoolId != null) {
                                metaDatas.add(new MetaData()
                                        .setMetaType("m_client_school")
                                        .setObj(schoolText.getText().toString())
                                        .setKey(String.valueOf(schoolId)));
                            }
                            // The address is only sent when both the reverse-geocoded parts and
                            // the coordinates are present. Its address line joins street and
                            // street number with no separator, so a street "Main Rd" with number
                            // "12" gives "Main Rd12", and a null number gives "Main Rd".
                            if (addressComponent != null && location != null) {
                                Address address = new Address();
                                address.province = addressComponent.province;
                                address.city = addressComponent.city;
                                address.district = addressComponent.district;
                                address.address = StringUtils.nullToEmpty(addressComponent.street) + StringUtils.nullToEmpty(addressComponent.streetNumber);
                                address.longtitude = location.longitude;
                                address.latitude = location.latitude;
                                address.place = placeName;
                                metaDatas.add(new MetaData().setMetaType("m_client_address").setObj(address.toJsonString()));
                            }
                            if (agentId > 0) {
                                metaDatas.add(new MetaData()
                                        .setMetaType("m_client_agent")
                                        .setObj(agentName)
                                        .setUserId(agentId));
                            }
                            if (stage != null) {
                                metaDatas.add(new MetaData()
                                        .setMetaType("m_client_stage")
                                        .setObj(stage.getName())
                                        .setUserId(stage.getId()));
                            }
                            // The text sent is whatever the wx group view shows; wxGroupStatus
                            // only decides whether it is sent at all.
                            if (wxGroupStatus != null) {
                                metaDatas.add(new MetaData().setMetaType("m_client_weixin_group").setObj(handler5.wxGroupView.getText().toString()));
                            }
                            return metaDatas;
                        }
                    }).withRelations(new CRMClientHandler.RelationsProvider() {
                        // Builds the relation list. Exactly one type "1" entry is always first,
                        // holding the picked manager or, when none was picked, the current user.
                        // It is followed by one type "2" entry per non-null related member and by
                        // optional type "6" and type "7" entries.
                        @Override
                        public List<GroupRelationInfo> getRelations() {
                            List<GroupRelationInfo> gris = new ArrayList<>();
                            if (managerInfo == null) {
                                GroupRelationInfo info = new GroupRelationInfo();
                                info.setType("1");
                                info.setUserId(getUserId2());
                                gris.add(info);
                            } else {
                                GroupRelationInfo info = new GroupRelationInfo();
                                info.setType("1");
                                info.setUserId(managerInfo.getUserId());
                                gris.add(info);
                            }

                            if (Utility.isNotEmpty(relatedInfos)) {
                                for (GroupRelationInfo relation : relatedInfos) {
                                    if (relation != null) {
                                        GroupRelationInfo info = new GroupRelationInfo();
                                        info.setType("2");
                                        info.setUserId(relation.getUserId());
                                        gris.add(info);
                                    }
                                }
                            }
                            if (operationInfo != null) {
                                GroupRelationInfo info = new GroupRelationInfo();
                                info.setType("6");
                                info.setUserId(operationInfo.getUserId());
                                gris.add(info);
                            }
                            if (onlineProductManager != null) {
                                GroupRelationInfo info = new GroupRelationInfo();
                                info.setType("7");
                                info.setUserId(onlineProductManager.getUserId());
                                gris.add(info);
                            }
                            return gris;
                        }
                    }).withCallback(new CRMClientHandler.ResultCallback() {
                        @Override
                        public void onResult(ContactListResp cr) {
                            // The contact list is copied. Deleted contacts are appended to the
                            // copy with status "d", so clientList itself never holds them and each
                            // submit sends them once.
                            if (Utility.isNotEmpty(clientList)) {
                                cr.setContacts(new ArrayList<Contact>(clientList));
                            }
                            if (Utility.isNotEmpty(deletedClients)) {
                                List<Contact> contacts = cr.getContacts();
                                if (contacts == null) {
                                    contacts = new ArrayList<>();
                                }
                                for (Contact contact : deletedClients) {
                                    contacts.add(contact);
                                    contact.setStatus("d");
                                }
                                cr.setContacts(contacts);
                            }
                        }
                    }).build();

            // The progress dialog stays up until handleResponse either finishes the screen or
            // dismisses it on failure; the weak listener routes the reply to handleResponse.
            showProgress(R.string.submitting_data, false);
            initHandler();
            new CRMManager(getActivity().getApplicationContext())
                    .editClient(data, getUserId2(), gradeId, new WeakRefResponseListener(this));
        }
    }

    /**
     * Handles the reply to the edit request. A response with code 1 sends a refresh broadcast for
     * the parent group, shows a success toast and finishes with an empty result Intent. Any other
     * reply hides the progress and shows the error. Other request ids go to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 3841: {
                GroupClientsResp cr = (GroupClientsResp) response.getData();
                if (cr != null && cr.getCode() == 1) {
                    MessageManager.sendRefreshBroadcast(getActivity(), parentGroupNumber);
                    showLongToastRes(R.string.action_successful);
                    setResultAndFinish(new Intent());
                } else {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Forwards permission grants to the image picker too, creating it if needed, so a chooser that
     * waited for a permission can go on.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        getImagePicker().onPermissionsGranted(requestCode, perms);
    }

    /**
     * Routes taps from the title buttons, each form row, each contact row and the wx group row.
     * Rows that open another screen use a request code from 100 to 114, and onActivityResult reads
     * the result under the same code.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submit();
        } else if (id == R.id.avatar) {
            // The chooser only opens when Utility.checkSdcardAvailable allows it.
            if (Utility.checkSdcardAvailable(getActivity())) {
                getImagePicker().showChooser();
            }
        } else if (id == R.id.name_item) {
            Intent intent = EditCRMClientInfoField.createViewIntent(getActivity(), R.id.name_item);
            String title = getString(R.string.crm_client_info_v1p1_name);
            EditSingleText.putTextExtras(intent, title, nameText.getText().toString().trim(), getString(R.string.hint_input_what, title), R.string.create_crm_client_v1p1_err_empty_name, null, 1, true, 32);
            startActivityForResult(intent, 103);
        } else if (id == R.id.type_item) {
            // Sends the ids of the categories already chosen so the picker can show them; the list
            // stays null when no category has an id.
            ArrayList<String> ids = null;
            if (categories != null && !categories.isEmpty()) {
                for (CategoryResp.Category category : categories) {
                    if (category != null && category.getId() != null) {
                        if (ids == null) {
                            ids = new ArrayList<>();
                        }
                        ids.add(String.valueOf(category.getId()));
                    }
                }
            }
            Intent intent = EditCRMClientInfoField.createSelectIntent
                    (getActivity(), "52", parentGroupNumber, true, getString(R.string.crm_client_info_v1p1_type), ids);
            startActivityForResult(intent, 100);
        } else if (id == R.id.address_item) {
            Intent intent = NormalActivity.createTitleIntentH(getActivity(), getString(R.string.crm_client_info_v1p1_address));
            startActivityForResult(intent, 102);
        } else if (id == R.id.class_count_item) {
            Intent intent = EditCRMClientInfoField.createViewIntent(getActivity(), R.id.class_count_item);
            String title = getString(R.string.crm_client_info_v1p1_class_count);
            EditSingleText.putTextExtras(intent, title, classCountText.getText().toString().trim(), getString(R.string.hint_input_what, title), R.string.create_crm_client_v1p1_err_empty_class_count, null, 1, false, 10);
            startActivityForResult(intent, 110);
        } else if (id == R.id.power_item) {
            ArrayList<String> ids = null;
            // The current choice is passed only when one has been made, that is when categoryId is
            // above zero.
            if (categoryId > 0) {
                ids = new ArrayList<>(1);
                ids.add(String.valueOf(categoryId));
            }
            Intent intent = EditCRMClientInfoField.createSelectIntent
                    (getActivity(), "53", parentGroupNumber, false, getString(R.string.crm_client_info_v1p1_power), ids);
            startActivityForResult(intent, 101);
        } else if (id == R.id.remark_item) {
            Intent intent = EditCRMClientInfoField.createViewIntent(getActivity(), R.id.remark_item);
            String title = getString(R.string.crm_client_info_v1p1_remark);
            EditSingleText.putTextExtras(intent, title, remarkEdit.getText().toString().trim(), getString(R.string.hint_input_what, title), 0, null, 3, false, 200);
            startActivityForResult(intent, 104);
        } else if (id == R.id.managers_item) {
            // Each member picker gets the ids from collectRelationIds, covering the manager or
            // current user, the operation manager and the related members; only the related picker
            // is opened with true for its fifth argument.
            Intent intent = GroupMembers.createIntent(getActivity(), String.valueOf(parentId), parentGroupNumber, parentGroupName, false, null, collectRelationIds());
            startActivityForResult(intent, 109);
        } else if (id == R.id.operation_item) {
            Intent intent = GroupMembers.createIntent(getActivity(), String.valueOf(parentId), parentGroupNumber, parentGroupName, false, null, collectRelationIds());
            startActivityForResult(intent, 111);
        } else if (id == R.id.related_item) {
            Intent intent = GroupMembers.createIntent(getActivity(), String.valueOf(parentId), parentGroupNumber, parentGroupName, true, null, collectRelationIds());
            startActivityForResult(intent, 106);
        } else if (id == R.id.channel_item) {
            Intent intent = NormalActivity.openTypeGroup(getActivity(), parentGroupNumber, 2);
            startActivityForResult(intent, 107);
        } else if (id == R.id.add_contact_item) {
            // Resets editingIndex so the contact returned under 108 is appended rather than
            // replacing an existing one.
            editingIndex = -1;
            Intent intent = NormalActivity.buildGroupEditIntent
                    (getActivity(), parentGroupNumber, parentGroupName, "1080", null, null, null, true);
            startActivityForResult(intent, 108);
        } else if (id == R.id.item) {
            // The tag is the row's list index set in addMemberItem; the size check guards against
            // a tag past the end of clientList.
            Integer tag = (Integer) v.getTag();
            if (clientList != null && clientList.size() > tag) {
                Contact contact = clientList.get(tag);
                if (contact != null) {
                    // Stores the index before the editor opens, so that result 108 replaces or
                    // deletes this same entry.
                    editingIndex = tag;
                    Intent intent = NormalActivity.buildGroupEditIntent(getActivity(), parentGroupNumber, parentGroupName, "1080", null, null, contact.toJson14(), true);
                    startActivityForResult(intent, 108);
                }
            }
        } else if (id == R.id.related_school) {
            Intent intent = NormalActivity.openTypeGroup(getActivity(), parentGroupNumber, 3);
            startActivityForResult(intent, 112);
        } else if (id == R.id.online_product_manager_item) {
            Intent intent = GroupMembers.createIntent(getActivity(), String.valueOf(parentId), parentGroupNumber, parentGroupName, false, null, collectRelationIds());
            startActivityForResult(intent, 113);
        } else if (id == R.id.category_item) {
            Intent intent = SelectCategoryFragment.createCategorySelectIntent
                    (getActivity(), "217", 0, getString(R.string.create_course_sort), null);
            startActivityForResult(intent, 114);
        } else if (id == R.id.wx_group_item) {
            // The dialog is built once and reused; choosing an option shows its text and stores
            // its id in wxGroupStatus.
            if (wxGroupDialog == null) {
                wxGroupDialog = OptionsDialog.create(getActivity());
                wxGroupDialog.addResItem(1, R.string.have_wx_group);
                wxGroupDialog.addResItem(0, R.string.not_have_wx_group);
                wxGroupDialog.setItemListener(new OptionsDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                        handler5.wxGroupView.setText(item.getText());
                        wxGroupStatus = item.getId();
                    }
                });
            }
            wxGroupDialog.show();
        }
    }

    /**
     * Applies each screen's result to its field and view, keyed by the request code used in
     * onClick. Results are ignored once the fragment is no longer added. Image picker codes are
     * handled first and regardless of resultCode, while every other code needs RESULT_OK and
     * non-null data and otherwise goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            // requests started by the image picker
            switch (requestCode) {
                case 7001:
                case 7002:
                case 7003: {
                    getImagePicker().onActivityResult(requestCode, resultCode, data);
                    return;
                }
            }

            if (resultCode == Activity.RESULT_OK && data != null) {
                switch (requestCode) {
                    case 100: {
                        // The picker returns the chosen categories as a JSON list; an empty or
                        // unparsable list keeps the previous selection.
                        String json = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(json)) {
                            List<CategoryResp.Category> list = Utility.parseJsonList(json, CategoryResp.Category.class);
                            if (!Utility.isEmpty(list)) {
                                categories = list;
                                showCategories(list);
                            }
                        }
                        break;
                    }
                    case 101: {
                        long id = data.getLongExtra("category_id_long", 0);
                        if (id >= 1) {
                            categoryId = id;
                            powerText.setText(StringUtils.nullToEmpty(data.getStringExtra("category_name")));
                        }
                        break;
                    }
                    case 102: {
                        // All three values are taken as returned, even null. Submit only sends the
                        // address when both the parts and the location are present, while the view
                        // shows the place name.
                        ReverseGeoCodeResult.AddressComponent addressComponent = data.getParcelableExtra("address_parcel");
                        LatLng location = data.getParcelableExtra("location");
                        this.addressComponent = addressComponent;
                        this.location = location;
                        placeName = data.getStringExtra("place");

                        addressText.setText(StringUtils.nullToEmpty(placeName));
                        break;
                    }
                    case 103:
                        nameText.setText(StringUtils.nullToEmpty(data.getStringExtra("text")));
                        break;
                    case 104:
                    // Both codes are accepted with no effect on the form.
                    case 105:
                        break;
                    case 106: {
                        // The new selection replaces the old one. The count text is only redrawn
                        // when the returned list is non-empty.
                        if (relatedInfos != null) {
                            relatedInfos.clear();
                        }
                        String json = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(json)) {
                            List<GroupRelationInfo> list = Utility.parseJsonList(json, GroupRelationInfo.class);
                            if (!Utility.isEmpty(list)) {
                                if (relatedInfos == null) {
                                    relatedInfos = new ArrayList<>();
                                }
                                relatedInfos.addAll(list);
                                updateGroupInfoCount();
                                // Called for its side effect of rebuilding selectedRelations; the
                                // returned ids are not used here.
                                collectRelationIds();
                            }
                        }
                        break;
                    }
                    case 107: {
                        String json = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(json)) {
                            SchoolListResp.SchoolItem item = SchoolListResp.SchoolItem.parse(json);
                            // The channel is only taken when the item has an id; submit needs
                            // agentId above zero to send it.
                            if (item != null && item.getId() != null) {
                                this.agentId = item.getId();
                                agentName = item.getName();
                                channelText.setText(StringUtils.nullToEmpty(agentName));
                            }
                        }
                        break;
                    }
                    case 108: {
                        // The contact editor either reports a deletion or returns the edited
                        // contact as JSON.
                        boolean isDeleted = data.getBooleanExtra("IS_DELETED", false);
                        if (isDeleted) {
                            // A deletion only applies to an existing entry chosen through a row
                            // tap. A contact with a server id is kept in deletedClients so submit
                            // can send it marked "d", while one that was never saved is simply
                            // dropped. The rows are rebuilt afterwards so their tags match the
                            // shorter list.
                            if (editingIndex != -1 && clientList != null && !clientList.isEmpty() && clientList.size() > editingIndex) {
                                Contact contact = clientList.get(editingIndex);
                                if (contact != null && contact.getId() != null) {
                                    if (deletedClients == null) {
                                        deletedClients = new ArrayList<>();
                                    }
                                    deletedClients.add(contact);
                                }
                                clientList.remove(editingIndex);
                                editingIndex = -1;
                                refreshMemberList();
                            }
                        } else {
                            String json = data.getStringExtra("text");
                            if (!StringUtils.isEmpty(json)) {
                                Contact contact = Contact.parse(json);
                                if (clientList == null) {
                                    clientList = new ArrayList<>();
                                }
                                // With an index set, the edited contact replaces the entry at that
                                // position; with -1 it is appended. For example, editing index 1
                                // of [a, b, c] gives [a, b', c].
                                if (editingIndex != -1) {
                                    clientList.remove(editingIndex);
                                    clientList.add(editingIndex, contact);
                                } else {
                                    clientList.add(contact);
                                }
                                refreshMemberList();
                            }
                        }
                        break;
                    }
                    case 109: {
                        String json = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(json)) {
                            GroupRelationInfo gri = GroupRelationInfo.parseInfo(json);
                            if (gri != null) {
                                managerInfo = gri;
                                managerText.setText(StringUtils.nullToEmpty(gri.getName()));
                                collectRelationIds();
                            }
                        }
                        break;
                    }
                    case 110:
                        classCountText.setText(StringUtils.nullToEmpty(data.getStringExtra("text")));
                        break;
                    case 111: {
                        String json = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(json)) {
                            GroupRelationInfo gri = GroupRelationInfo.parseInfo(json);
                            if (gri != null) {
                                operationInfo = gri;
                                operationText.setText(StringUtils.nullToEmpty(gri.getName()));
                                collectRelationIds();
                            }
                        }
                        break;
                    }
                    case 112: {
                        String json = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(json)) {
                            SchoolListResp.SchoolItem item = SchoolListResp.SchoolItem.parse(json);
                            if (item != null) {
                                // The id is stored even when it is null, and in that case submit
                                // sends no school metadata although the name is shown.
                                this.schoolId = item.getId();
                                schoolText.setText(StringUtils.nullToEmpty(item.getName()));
                            }
                        }
                        break;
                    }
                    case 113: {
                        String json = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(json)) {
                            GroupRelationInfo gri = GroupRelationInfo.parseInfo(json);
                            if (gri != null) {
                                onlineProductManager = gri;
                                handler5.onlineProductManagerView.setText(StringUtils.nullToEmpty(gri.getName()));
                                collectRelationIds();
                            }
                        }
                        break;
                    }
                    case 114: {
                        String json = data.getStringExtra("json_string");
                        if (!StringUtils.isEmpty(json)) {
                            List<CategoryResp.Category> categories = Utility.parseJsonList(json, CategoryResp.Category.class);
                            if (Utility.isNotEmpty(categories)) {
                                // Only the first returned category is kept as the client stage.
                                stage = categories.get(0);
                                handler5.categoryView.setText(stage.getName());
                            }
                        }
                        break;
                    }
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Builds the user ids passed to the member pickers and refills selectedRelations as a side
     * effect. When no manager is chosen the current user's id comes first. For example, with no
     * manager, an operation manager "u7" and related members "u3" and "u4", it returns [current
     * user, u7, u3, u4].
     */
    public ArrayList<String> collectRelationIds() {
        if (selectedRelations == null) {
            selectedRelations = new ArrayList<>();
        }
        ArrayList<String> ids = new ArrayList<>();
        selectedRelations.clear();
        if (managerInfo != null) {
            selectedRelations.add(managerInfo);
        } else {
            ids.add(getUserId2());
        }
        if (operationInfo != null) {
            selectedRelations.add(operationInfo);
        }
        if (Utility.isNotEmpty(relatedInfos)) {
            selectedRelations.addAll(relatedInfos);
        }

        if (!Utility.isEmpty(selectedRelations)) {
            for (GroupRelationInfo gri : selectedRelations) {
                ids.add(gri.getUserId());
            }
        }
        return ids;
    }

    /**
     * Shows a summary of relatedInfos in groupInfoCountText using the count format string.
     */
    private void updateGroupInfoCount() {
        Utility.showRelationSummary(getActivity(), groupInfoCountText, relatedInfos, R.string.group_info_count_fmt);
    }

    /**
     * Creates the handler before any view callback uses it and reads the parent group and the
     * optional initial name from the arguments. Without arguments the parent fields keep their
     * defaults, 0 and null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler5 = new CRMClientHandler();
        Bundle args = getArguments();
        if (args != null) {
            parentId = args.getLong("parent_id", 0);
            parentGroupNumber = args.getString("parent_group_number");
            parentGroupName = args.getString("parent_group_name");
            if (args.containsKey("text")) {
                initialName = args.getString("text");
                gradeId = args.getString("grade_id");
            }
        }
    }

    /**
     * Closes a discard dialog that is still showing and releases the image picker when the view
     * goes away. The picker is set to null so that getImagePicker builds a new one for a later
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog5 != null) {
            if (progressDialog5.isShowing()) {
                progressDialog5.dismiss();
            }
            progressDialog5 = null;
        }

        if (shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
        }
    }

    /**
     * Shows the current user's name in the manager row by default, matching the relation submit
     * sends when no manager is picked. The row only becomes clickable, with its arrow shown, when
     * the current user passes the isNormalType check for the parent group.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        String name = ContentQueries.GroupMember.queryName(getActivity(), parentGroupNumber, userId, userId);
        if (name != null) {
            managerText.setText(name);
        }
        if (ContentQueries.GroupMember.isNormalType(getActivity(), parentGroupNumber, userId, userId)) {
            nameItem.setOnClickListener(this);
            hasManagerIcon.setVisibility(View.VISIBLE);
        } else {
            hasManagerIcon.setVisibility(View.GONE);

        }
    }

    /**
     * Rebuilds every contact row from clientList, so the row tags always equal the current list
     * positions after an add, edit or delete.
     */
    private void refreshMemberList() {
        memberContainer.removeAllViews();
        if (clientList != null && !clientList.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            int index = 0;
            for (Contact member : clientList) {
                addMemberItem(member, index++, inflater);
            }
        }
    }

    /** "Yes" in the discard dialog: the unsaved client is dropped and the screen closes. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            closeSelf();
        }
    }

    /**
     * Consumes the back press and asks for confirmation when the name, category, address, class
     * count, power or channel has text, an avatar was uploaded, or related members were picked.
     * Otherwise it returns false and the normal back handling runs.
     */
    @Override
    public boolean handleBackPressed() {
        if (nameText.length() > 0 || categoryText.length() > 0 || addressText.length() > 0
                || classCountText.length() > 0 || powerText.length() > 0 || !StringUtils.isEmpty(photoPath)
                || Utility.isNotEmpty(relatedInfos) || channelText.length() > 0) {
            progressDialog5 = UIAction.createConfirmDialog(getActivity(), this);
            progressDialog5.show();
            return true;
        }
        return false;
    }

    /**
     * Uploads the chosen image right away with a saving message; the result arrives in
     * onUploadFinished.
     */
    @Override
    public void onPathSelected(ImagePicker picker, String path) {
        picker.upload(path, R.string.saving, true);
    }

    /**
     * An upload that returns a non-empty path becomes the new avatar; otherwise the response error
     * is shown and the previous avatar stays.
     */
    @Override
    public void onUploadFinished(ImagePicker picker, String path, Response response) {
        dismissProgress();
        if (!StringUtils.isEmpty(path)) {
            photoPath = path;
            ImageDisplayUtils.displayAvatar(avatarView, path);
        } else {
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

}
