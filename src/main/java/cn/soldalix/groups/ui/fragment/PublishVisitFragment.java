/*
 * Turns a visit target, a contact and one or more sign-in/out records into a Message for
 * publishing. onClick opens pickers with request codes 306, 307 or 308, and 32769.
 * onActivityResult parses the JSON each picker returns into the shared selection fields. The
 * contact and sign pickers open only after a target is chosen, and choosing a different target
 * clears the contact and replaces the reference address. buildMessage checks the selections, sets
 * the type and JSON for the kind of target, and turns each sign record into a Position whose range
 * flag says whether it lies inside the user's sign area around that address.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.Address;
import cn.soldalix.groups.logic.transport.data.AgentContact;
import cn.soldalix.groups.logic.transport.data.Contact;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.data.ResourceListResp;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GeoDistance;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishVisitFragment")
public class PublishVisitFragment extends BasePublishFragment {

    private TextView contactView;
    private TextView clientView;
    /**
     * Set by applyClient. At most one of clientInfo and selectedContact is non-null, because each
     * apply method clears the other.
     */
    private CrmClientInfoResp.ClientInfo clientInfo;
    /**
     * Contact of a client target, from request 307. Requests 307 and 308 clear each other's field,
     * so at most one of selectedMember and secondContact is set.
     */
    private Contact selectedMember;
    private SchoolListResp.SchoolItem selectedContact;
    /**
     * Read from the optional "parent_id" argument. When present, buildMessage parses it with
     * Long.parseLong, so it must hold a decimal long.
     */
    private String parentId;
    private TextView signView;
    /**
     * Records returned by the sign picker. This stays null until request 32769 returns.
     */
    private List<ResourceListResp.Resource> signRecords;
    /**
     * Reference point for the range check in fillPositions. When it is null, every Position is
     * marked ENABLED.
     */
    private Address address;
    /**
     * Target address text sent to the sign picker as the "text" extra. It is rebuilt after each
     * target selection.
     */
    private String addressText;
    /**
     * Contact of an agent target, from request 308.
     */
    private SchoolListResp.SchoolItem secondContact;

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.visit_content_empty_toast;
    }

    @Override
    protected int getHintRes() {
        return R.string.visit_content_hint;
    }

    @Override
    protected boolean isContentRequired() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_client_dynamic;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean hasContent() {
        // Any chosen target, or any sign-record list, counts as content. A non-null but empty list
        // also counts, even when the base class finds nothing.
        return !(clientInfo == null && selectedContact == null && signRecords == null) || super.hasContent();
    }

    @Override
    protected Message buildMessage(boolean validate) {
        // The checks run in order: target, then contact, then sign records. The first missing item
        // produces the only toast shown.
        if (validate && clientInfo == null && selectedContact == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.visit_object_title));
            return null;
        } else if (validate && selectedMember == null && secondContact == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast,R.string.crm_dynamic_contact));
            return null;
        } else if (Utility.isEmpty(signRecords)) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_sign_address));
            return null;
        }

        // The base class builds the common fields. A null result means it has already rejected the
        // input.
        Message msg = super.buildMessage(validate);
        if (msg == null) {
            return null;
        }

        // The text must be non-empty here, even though isContentRequired returns false.
        if (StringUtils.isEmpty(msg.getContent())) {
            showLongToastRes(R.string.visit_content_empty_toast);
            return null;
        }

        if (!StringUtils.isEmpty(parentId)) {
            msg.setParentId(Long.parseLong(parentId));
        }

        // 客户动态
        if (clientInfo != null) {
            // Client path: the client id goes in clientId and the chosen contact's id goes in
            // categoryId. The msgJson set here is extended later by fillPositions.
            msg.setType("1083");
            msg.setClientId(clientInfo.getId());
            if (selectedMember != null) {
                msg.setCategoryId(selectedMember.getId());
            }
            DataRecord dataRecord = new DataRecord();
            dataRecord.setRange(Constants.EnableFlag.ENABLED);
            msg.setMsgJson(dataRecord.toJson32());
        } else if (selectedContact != null) {
            // 客户-代理商动态
            msg.setType("1082");
            // Agent path: the agent id and the optional second contact id are wrapped in an
            // AgentContact object, which becomes msgJson.
            AgentContact agentContact = new AgentContact();
            AgentContact.ContactObject obj = new AgentContact.ContactObject();
            obj.setAgentId(selectedContact.getId());
            if (secondContact != null) {
                obj.setContactId(secondContact.getId());
            }
            agentContact.setObject(obj);
            msg.setMsgJson(agentContact.toJson23());
        }

        // This runs after msgJson is set, because fillPositions parses that JSON and adds
        // attendanceIds to it.
        ArrayList<Position> positions = new ArrayList<>(signRecords.size());
        fillPositions(positions, signRecords, msg);
        msg.setPositions(positions);
        return msg;
    }

    /**
     * Builds one Position per sign record and collects the record ids, in the same order, into an
     * "attendanceIds" array in the message JSON. A record's flag is ENABLED when its haversine
     * distance from address is strictly below the user's sign area value. For example, with an
     * area of 500, a distance of 499.9 gives ENABLED and a distance of exactly 500 gives DISABLED.
     */
    private void fillPositions(ArrayList<Position> positions, List<ResourceListResp.Resource> signRecords, Message msg) {
        if (!Utility.isEmpty(signRecords)) {
            int signInOutRange = UserManager.getSignMapArea(getActivity(), getUserId());
            JsonArray array = new JsonArray();
            for (ResourceListResp.Resource resource : this.signRecords) {
                String sourceLatitude = resource.getLatitude();
                String sourceLongitude = resource.getLongitude();
                // The parsed values are used only for the distance. The Position keeps the
                // original coordinate strings.
                Double latitude = Double.parseDouble(sourceLatitude);
                Double longitude = Double.parseDouble(sourceLongitude);
                Position position = new Position();
                position.setCreateTime(resource.getCreateTime());
                position.setAddress(resource.getAddress());
                position.setType(resource.type);
                position.setLatitude(sourceLatitude);
                position.setLongitude(sourceLongitude);
                if (address == null) {
                    position.setRange(String.valueOf(Constants.EnableFlag.ENABLED));
                } else {
                    double mapRange = GeoDistance.haversineDistance(address.latitude, address.longtitude, latitude, longitude);
                    if (mapRange < signInOutRange) {
                        position.setRange(String.valueOf(Constants.EnableFlag.ENABLED));
                    } else {
                        position.setRange(String.valueOf(Constants.EnableFlag.DISABLED));
                    }
                }
                positions.add(position);
                array.add(resource.getId());
            }
            // The existing msgJson must parse to a JSON object. The ids are added as a new
            // "attendanceIds" member, and the whole object is written back as a string.
            String msgJson = msg.getMsgJson();
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(msgJson);
            JsonObject obj = element.getAsJsonObject();
            obj.add("attendanceIds", array);
            msg.setMsgJson(element.toString());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped. Results that are not
        // RESULT_OK go to the base class.
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    // Target picker result: a "16" type is parsed as a client and a "1079" type as
                    // an agent item. Any other type, or empty text, leaves the selection
                    // unchanged.
                    case 306:
                        if (data != null) {
                            String type = data.getStringExtra("type");
                            String text = data.getStringExtra("text");
                            if (StringUtils.isEmpty(text)) {
                                break;
                            }
                            if ("16".equals(type)) {
                                applyClient(text);
                            } else if ("1079".equals(type)) {
                                applyContact(text);
                            }
                            // This is recomputed from address whether or not the target changed,
                            // so the sign picker always receives the current target's address.
                            if (address != null) {
                                addressText = address.province + address.city + address.district + address.address + address.place;
                            } else {
                                addressText = null;
                            }
                        }
                        break;
                    case 307:
                        // A null result clears both contact fields. Every other path still clears
                        // secondContact.
                        if (data == null) {
                            contactView.setText("");
                            selectedMember = null;
                            secondContact = null;
                            break;
                        }
                        secondContact = null;
                        String jsonText = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(jsonText)) {
                            Contact contact = Contact.parse(jsonText);
                            if (contact == null) {
                                contactView.setText("");
                                selectedMember = null;
                                break;
                            }
                            selectedMember = contact;
                            contactView.setText(selectedMember.getName());
                        } else {
                            contactView.setText("");
                            selectedMember = null;
                        }
                        break;
                    case 308:
                        // An agent contact result always clears selectedMember first. After that,
                        // only a parsed item is kept.
                        selectedMember = null;
                        if (data == null) {
                            contactView.setText("");
                            secondContact = null;
                            break;
                        }
                        String jsonText1 = data.getStringExtra("text");
                        if (StringUtils.isEmpty(jsonText1)) {
                            contactView.setText("");
                            secondContact = null;
                            break;
                        }
                        SchoolListResp.SchoolItem item = SchoolListResp.SchoolItem.parse(jsonText1);
                        if (item == null) {
                            contactView.setText("");
                            secondContact = null;
                            break;
                        }
                        secondContact = item;
                        contactView.setText(secondContact.getName());
                        break;
                    case 32769:
                        // The new list replaces any earlier records. The label changes only when
                        // the list is non-empty; otherwise the previous text stays.
                        String text = data.getStringExtra("text");
                        signRecords = Utility.parseJsonList(text, ResourceListResp.Resource.class);
                        if (Utility.isNotEmpty(signRecords)) {
                            signView.setText(R.string.select_count_title);
                        }
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.client_item) {
            Intent intent = NormalActivity.getVisitObjectSelectIntent(getActivity(), getGroupNumber(), getGroupName(), null);
            startActivityForResult(intent, 306);
        } else if (id == R.id.client_contact_item) {
            // A contact depends on the target. Client targets use the client contact picker (307),
            // and agent targets use the agent contact picker (308).
            if (clientInfo == null && selectedContact == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.visit_object_title));
            } else {
                if (clientInfo != null) {
                    Intent intent = NormalActivity.getClientContactSelectIntent(getActivity(), String.valueOf(clientInfo.getId()));
                    startActivityForResult(intent, 307);
                } else if (selectedContact != null) {
                    Intent intent = NormalActivity.getAgentContactSelectIntent(getActivity(), String.valueOf(selectedContact.getId()));
                    startActivityForResult(intent, 308);
                }
            }
        } else if (id == R.id.sign_in_or_out_address_item) {
            if (clientInfo == null && selectedContact == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.visit_object_title));
            } else {
                // Records already chosen are passed as JSON under "category_name", and the target
                // address is passed under "text".
                Intent intent = NormalActivity.getSignRecordSelectIntent(getActivity(), getAppType(), 1, groupType, getString(R.string.visit_sign_out_or_int));
                if (Utility.isNotEmpty(signRecords)) {
                    intent.putExtra("category_name", GsonUtil.getGson().toJson(signRecords));
                }
                intent.putExtra("text", addressText);
                startActivityForResult(intent, 32769);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Parses an agent item and always clears clientInfo. Re-selecting the same id keeps the
     * current contact and address. A different id resets both contact fields and takes the item's
     * object as the new address.
     */
    private void applyContact(String text) {
        SchoolListResp.SchoolItem item = SchoolListResp.SchoolItem.parse(text);
        if (item != null) {
            clientInfo = null;
            if (selectedContact == null || !selectedContact.getId().equals(item.getId())) {
                selectedContact = item;
                contactView.setText("");
                clientView.setText(StringUtils.nullToEmpty(item.getName()));
                selectedMember = null;
                secondContact = null;
                address = item.getObject();
            }
        }
    }

    /**
     * Re-selecting the same client (equal id) keeps the current contact. For a new client the
     * first "m_client_address" meta that parses becomes the address. If none parses, the address
     * is cleared.
     */
    private void applyClient(String text) {
        CrmClientInfoResp.ClientInfo item = CrmClientInfoResp.ClientInfo.fromJson5(text);
        if (item != null) {
            // The agent target is dropped even when the same client is chosen again.
            selectedContact = null;
            if (clientInfo == null || !clientInfo.getId().equals(item.getId())) {
                clientInfo = item;
                contactView.setText("");
                clientView.setText(StringUtils.nullToEmpty(item.getName()));
                selectedMember = null;
                secondContact = null;
                // Cleared before the scan, so for a client with no usable address meta,
                // fillPositions marks every record ENABLED.
                address = null;
                List<MetaData> metas = item.getMetaDatas();
                if (!Utility.isEmpty(metas)) {
                    for (MetaData meta : metas) {
                        if ("m_client_address".equals(meta.getMetaType())) {
                            String obj = meta.getObj();
                            if (!StringUtils.isEmpty(obj)) {
                                Address address1 = Address.parse(obj);
                                if (address1 != null) {
                                    address = address1;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without "parent_id", buildMessage leaves the parent id unset.
        if (arguments.containsKey("parent_id")) {
            parentId = arguments.getString("parent_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared publish layout's visibility-range, @ and tag controls are hidden for visits.
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        // The three optional items route their clicks to this fragment's onClick. The returned
        // views show the chosen target, the contact and the sign-record state.
        clientView = UIAction.initOptionalItem(view, R.id.client_item, R.string.visit_object_title, this, false);
        contactView = UIAction.initOptionalItem(view, R.id.client_contact_item, R.string.crm_dynamic_contact, this, false);
        signView = UIAction.initOptionalItem(view, R.id.sign_in_or_out_address_item, R.string.visit_sign_out_or_int, this, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title names the app record when one is found. Otherwise the base title stays.
        ContentQueries.AppRecord record = ContentQueries.AppRecord.findByUserAndType(getActivity(), getUserId(), getAppType());
        if (record != null) {
            UIAction.setFragmentTitle(this, getString(R.string.add_option_fmt, record.getName()));
        }
    }
}
