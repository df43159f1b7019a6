/*
 * Holds the views of a CRM client form and helpers around them. bindViews must run first: it finds
 * each row under the root view, attaches the shared click listener, sets labels, and hides the
 * members count, power and manager arrow rows. validate then checks name, address and, on create
 * only, class count, returning the first error string resource or null. ClientBuilder fills a
 * ContactListResp step by step from providers and can pass it to a callback. SavedState stores
 * form values in a Parcel, writing lists as JSON strings.
 */
package cn.soldalix.architecture.crm;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ContactListResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

public class CRMClientHandler {

    /**
     * All view fields are null until bindViews assigns them.
     */
    public TextView nameView;
    public EditText reasonEdit;
    public ImageView avatarView;
    public TextView typeView;
    public TextView addressView;
    public TextView classCountView;
    public View classCountItemView;
    public View membersCountItemView;
    public TextView membersCountView;
    public TextView powerView;
    public View managersItemView;
    public TextView managersView;
    public TextView channelView;
    public TextView relatedView;
    public ImageView arrowView;
    public TextView operationManagerView;
    public TextView onlineProductManagerView;
    public TextView relatedSchoolView;
    public TextView categoryView;
    public LinearLayout contactListView;
    public TextView wxGroupView;
    /** The rows shown only for categories other than the special one (value "2"). */
    public View categoryDependentView;

    /**
     * Checks run in order and the first empty field wins. For example, a name of "  " trims to
     * empty and returns the name error even if the address is also empty. update true skips the
     * class count check, and null means valid.
     */
    public Integer validate(boolean update) {
        if (StringUtils.isEmpty(nameView.getText().toString().trim())) {
            return R.string.create_crm_client_v1p1_err_empty_name;
        }
        if (StringUtils.isEmpty(addressView.getText().toString().trim())) {
            return R.string.create_crm_client_v1p1_err_empty_address;
        }
        if (StringUtils.isEmpty(classCountView.getText().toString().trim()) && !update) {
            return R.string.create_crm_client_v1p1_err_empty_class_count;
        }
        return null;
    }

    /**
     * v must be a TextView or a subclass such as EditText, otherwise the cast throws.
     */
    public String getTrimmedText(View v) {
        return ((TextView) v).getText().toString().trim();
    }

    public void bindViews(View rootView, View.OnClickListener listener) {
        // The avatar row gets the listener, a label in its key view and a default image in its
        // icon view.
        View item = rootView.findViewById(R.id.avatar);
        item.setOnClickListener(listener);
        ((TextView) item.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_avatar);
        avatarView = (ImageView) item.findViewById(cn.soldalix.ui.R.id.icon);
        avatarView.setImageResource(R.drawable.ic_avatar_def_2);

        // initOptionalItem returns the text view of the row whose id is given; each row is wired
        // to the same listener, which must tell them apart by view.
        nameView =  UIAction.initOptionalItem(rootView, R.id.name_item, R.string.crm_client_info_v1p1_name, listener, false);
        typeView =  UIAction.initOptionalItem(rootView, R.id.type_item, R.string.crm_client_info_v1p1_type, listener, true);
        addressView = UIAction.initOptionalItem(rootView, R.id.address_item, R.string.crm_client_info_v1p1_address, listener, false);
        // The address may wrap over several lines.
        addressView.setSingleLine(false);
        // The class count row container and its text view are both kept, looked up from the same
        // id.
        classCountItemView = rootView.findViewById(R.id.class_count_item);
        classCountView = UIAction.initOptionalItem(rootView, R.id.class_count_item, R.string.crm_client_info_v1p1_class_count, listener, false);
        membersCountItemView = rootView.findViewById(R.id.members_count_item);
        membersCountView = UIAction.initOptionalItem(rootView, R.id.members_count_item, R.string.crm_client_info_v1p1_members_count, listener, true);
        // The members count and power rows are built but hidden.
        membersCountItemView.setVisibility(View.GONE);
        View powerItem = rootView.findViewById(R.id.power_item);
        powerView = UIAction.initOptionalItem(rootView, R.id.power_item, R.string.crm_client_info_v1p1_power, listener, true);
        powerItem.setVisibility(View.GONE);
        managersItemView = rootView.findViewById(R.id.managers_item);
        managersView = (TextView) rootView.findViewById(R.id.managers);
        arrowView = (ImageView) managersItemView.findViewById(R.id.arrow);
        // The arrow in the managers row is hidden.
        arrowView.setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.section_title)).setText(R.string.crm_client);

        View channelItem = rootView.findViewById(R.id.channel_item);
        // The background is changed while keeping the row's padding.
        UIAction.setBackgroundKeepPadding(channelItem, R.drawable.bg_pref_item_divider);

        channelView = UIAction.initOptionalItem(rootView, R.id.channel_item, R.string.crm_contract_relative_agent, listener, true);
        // The add-contact and related rows only receive the click listener; related shows an
        // optional hint.
        rootView.findViewById(R.id.add_contact_item).setOnClickListener(listener);
        rootView.findViewById(R.id.related_item).setOnClickListener(listener);
        relatedView = (TextView) rootView.findViewById(R.id.related);
        relatedView.setHint(R.string.hint_optional);
        contactListView = (LinearLayout) rootView.findViewById(R.id.contact_list);
        categoryDependentView = rootView.findViewById(R.id.category_dependent_item);

        operationManagerView =  UIAction.initOptionalItem(rootView, R.id.operation_item, R.string.crm_client_offline_product_manager, listener, true);
        relatedSchoolView =  UIAction.initOptionalItem(rootView, R.id.related_school, R.string.crm_client_related_school, listener, true);

        // The reason field comes from the ui library's text id and gets the leave-reason hint.
        reasonEdit = (EditText) rootView.findViewById(cn.soldalix.ui.R.id.text);
        reasonEdit.setHint(R.string.leave_reason_hint);

        onlineProductManagerView = UIAction.initOptionalItem(rootView,R.id.online_product_manager_item,R.string.crm_client_online_product_manager,listener,true);
        categoryView = UIAction.initOptionalItem(rootView,R.id.category_item,R.string.create_course_sort,listener,true);
        wxGroupView = UIAction.initOptionalItem(rootView,R.id.wx_group_item,R.string.wx_group,listener,true);
    }

    /**
     * withData must be called first, because every other step writes into or reads that same
     * object, and build returns it unchanged rather than a copy.
     */
    public static class ClientBuilder {
        private ContactListResp data;

        public ClientBuilder withData(ContactListResp data) {
            this.data = data;
            return this;
        }

        /**
         * Replaces any existing clients list with a new list holding just this client.
         */
        public ClientBuilder withClient(GroupInfo client) {
            List<GroupInfo> clients = new ArrayList<>();
            clients.add(client);
            data.clients = clients;
            return this;
        }

        public ClientBuilder withRelations(RelationsProvider provider) {
            // A null provider leaves relations untouched; a provider that returns null sets them
            // to null.
            if (provider != null) {
                data.relations = provider.getRelations();
            }
            return this;
        }

        public ClientBuilder withMetaDatas(MetaDataProvider provider) {
            if (provider != null) {
                data.metaDatas = provider.getMetaDatas();
            }
            return this;
        }

        public ClientBuilder withCallback(ResultCallback callback) {
            // The callback runs at this point in the chain, not at build, so later with calls
            // change the object it already received.
            if (callback != null) {
                callback.onResult(data);
            }
            return this;
        }

        public ContactListResp build() {
            return data;
        }

    }

    public interface ResultCallback {
        void onResult(ContactListResp data);
    }

    public interface MetaDataProvider {
        List<MetaData> getMetaDatas();
    }

    public interface RelationsProvider {
        List<GroupRelationInfo> getRelations();
    }

    /**
     * Form values parcelled across recreation; the write and read methods must use the exact same
     * field order.
     */
    public static class SavedState implements Parcelable {

        public String name;
        public String code;
        public List<CategoryResp.Category> categories;
        public ReverseGeoCodeResult.AddressComponent addressComponent;
        public String address;
        public LatLng location;
        public String phone;
        public String label;
        public String contactName;
        public long timestamp;
        public String remark;
        public String extra;
        public List<GroupRelationInfo> relations;
        public String note;
        public long version;
        /** The class count typed in (kept under this name). */
        public String email;

        public SavedState() {
        }

        public SavedState(Parcel in) {
            readFromParcel(in);
        }

        /**
         * Parcelable requires this CREATOR to rebuild instances and arrays from a Parcel.
         */
        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(name);
            out.writeString(code);
            // The list is written as a Gson JSON string, or null when absent; the read side turns
            // null or empty back into no list.
            out.writeString(categories != null ? GsonUtil.getGson().toJson(categories) : null);
            // writeParcelable handles null, and readParcelable then returns null.
            out.writeParcelable(addressComponent, flags);
            out.writeString(address);
            out.writeParcelable(location, flags);
            out.writeString(phone);
            out.writeString(contactName);
            out.writeLong(timestamp);
            out.writeString(remark);
            out.writeString(extra);
            out.writeString(relations != null ? GsonUtil.getGson().toJson(relations) : null);
            out.writeLong(version);
            out.writeString(note);
            out.writeString(email);
        }

        /**
         * Mirrors writeToParcel step for step; a new field must be added at the same position in
         * both.
         */
        private void readFromParcel(Parcel in) {
            name = in.readString();
            code = in.readString();
            String json = in.readString();
            if (!StringUtils.isEmpty(json)) {
                categories = Utility.parseJsonList(json, CategoryResp.Category.class);
            }

            // The SavedState class loader is used to find the classes of the parcelled address
            // component and location.
            ClassLoader cl = getClass().getClassLoader();
            addressComponent = in.readParcelable(cl);
            address = in.readString();
            location = in.readParcelable(cl);
            phone = in.readString();

            contactName = in.readString();
            timestamp = in.readLong();
            remark = in.readString();
            extra = in.readString();
            // The json variable is reused for the relations string, the second JSON-encoded list.
            json = in.readString();
            if (!StringUtils.isEmpty(json)) {
                relations = Utility.parseJsonList(json, GroupRelationInfo.class);
            }
            version = in.readLong();
            note = in.readString();
            email = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

}
