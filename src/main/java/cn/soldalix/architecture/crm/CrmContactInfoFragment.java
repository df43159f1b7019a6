/*
 * Shows one CRM contact's details, parsed from a "text" argument, and lets the user edit the
 * contact or dial its number. onCreate copies the arguments into fields. onViewCreated sets up the
 * title bar and caches the row views. onActivityCreated then calls bindContactInfo, which parses
 * the text into a Contact and fills, hides and restyles the rows. The edit button starts an editor
 * with request code 1; a successful result with non-empty "text" replaces the field and runs the
 * same binding again. Tapping the mobile row hands its trimmed text to a lazily created
 * PhoneDialer, which onDestroy dismisses.
 */
package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Contact;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.PhoneDialer;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 联系人信息页面
 */
@FragmentName("CrmContactInfoFragment")
public class CrmContactInfoFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * groupName, groupNumber, msgId and messageType come from the arguments and are passed on to
     * the edit screen. messageType also decides which contact fields fill the customer and mobile
     * rows.
     */
    private String groupName;
    private String groupNumber;
    private String msgId;
    /**
     * Raw time string from the arguments. When it is non-empty, bindContactInfo parses it with
     * Long.parseLong, so it must then be a decimal long.
     */
    private String time;
    private String messageType;
    /**
     * Shown together with the formatted time in the section title.
     */
    private String contactName;
    private String contactId;
    /**
     * Created on the first dial and reused for later ones; onDestroy dismisses it and sets it back
     * to null.
     */
    private PhoneDialer dialer;
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crm_contact_info, container, false);
        return view;
    }

    /**
     * Looked up in onViewCreated, which runs before onActivityCreated, so these are set by the
     * time bindContactInfo first uses them.
     */
    private ImageView avatarView;
    private TextView nameView;
    private TextView jobView;
    private TextView mobileView;
    private TextView emailView;
    private TextView customerView;

    private TextView sectionTitleView;

    /**
     * Null or empty numbers are ignored. Otherwise the shared dialer shows its phone menu for the
     * number on this fragment's activity.
     */
    private void dialNumber(String number) {
        if (!StringUtils.isEmpty(number)) {
            if (dialer == null) {
                dialer = new PhoneDialer();
            }
            dialer.showPhoneMenu(number, getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binding happens here, after onViewCreated has cached the row views and the title bar
        // exists.
        bindContactInfo();
    }

    /**
     * Serialized contact from the arguments, later replaced by the edit screen's result. It is
     * sent back to the edit screen both as a builder argument and as the "text" extra.
     */
    private String text;

    /**
     * Can run more than once. The job, mobile and email rows are each set visible or gone on every
     * call, so a rebind after editing updates them. Empty text closes the screen. Text that does
     * not parse, or a missing root view, leaves the current content unchanged.
     */
    private void bindContactInfo() {
        if (StringUtils.isEmpty(text)) {
            closeSelf();
            return;
        }
        Contact contact = Contact.parse(text);
        if (contact == null) {
            return;
        }
        View view = getView();
        if (view == null) {
            return;
        }
        ImageDisplayUtils.displayAvatarRound(avatarView, contact.getAvatar());
        nameView.setText(StringUtils.nullToEmpty(contact.getName()));
        // An empty job hides the whole job row instead of showing a blank value.
        if (StringUtils.isEmpty(contact.getJob())) {
            view.findViewById(R.id.job_item).setVisibility(View.GONE);
        } else {
            jobView.setText(StringUtils.nullToEmpty(contact.getJob()));
            view.findViewById(R.id.job_item).setVisibility(View.VISIBLE);
        }
        // For messageType "1087" the customer row shows the agent name, otherwise the client name.
        // onViewCreated changes this row's label for the same type.
        if ("1087".equals(messageType)) {
            customerView.setText(StringUtils.nullToEmpty(contact.getAgentName()));
        } else {
            customerView.setText(StringUtils.nullToEmpty(contact.getClientName()));
        }
        // For "1087" the number comes from getPhone, and the mobile row's margin and divider also
        // adapt to the job and email rows. Other types use getMobile with no further restyling.
        if ("1087".equals(messageType)) {
            if (StringUtils.isEmpty(contact.getPhone())) {
                view.findViewById(R.id.mobile_item).setVisibility(View.GONE);
                // With the mobile row hidden, the name row takes the divider background. When the
                // mobile row is shown, the name row takes the no-divider variant and the mobile
                // row gets the click listener.
                UIAction.setBackgroundKeepPadding(view.findViewById(R.id.name_item), R.drawable.bg_pref_item_divider);
            } else {
                mobileView.setText(StringUtils.nullToEmpty(contact.getPhone()));
                view.findViewById(R.id.mobile_item).setVisibility(View.VISIBLE);
                view.findViewById(R.id.mobile_item).setOnClickListener(this);
                UIAction.setBackgroundKeepPadding(view.findViewById(R.id.name_item), R.drawable.bg_pref_item_divider_none);

                LinearLayout mobile = (LinearLayout)view.findViewById(R.id.mobile_item);
                // When the job row is gone, the mobile row gets new MATCH_PARENT by WRAP_CONTENT
                // params whose only margin is a top margin of pref_item_margin_v. Any other
                // margins it had in the layout are dropped.
                if(view.findViewById(R.id.job_item).getVisibility() == View.GONE) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);
                    mobile.setLayoutParams(layoutParams);
                }
                // The mobile row's background depends on whether an email row follows it: no
                // divider when the email is empty, a divider otherwise.
                if (StringUtils.isEmpty(contact.getEmail())) {
                    UIAction.setBackgroundKeepPadding(mobile, R.drawable.bg_pref_item_divider_none);
                } else {
                    UIAction.setBackgroundKeepPadding(mobile, R.drawable.bg_pref_item_divider);
                }
            }
        } else {
            if (StringUtils.isEmpty(contact.getMobile())) {
                view.findViewById(R.id.mobile_item).setVisibility(View.GONE);
                UIAction.setBackgroundKeepPadding(view.findViewById(R.id.name_item), R.drawable.bg_pref_item_divider);
            } else {
                mobileView.setText(StringUtils.nullToEmpty(contact.getMobile()));
                view.findViewById(R.id.mobile_item).setVisibility(View.VISIBLE);
                view.findViewById(R.id.mobile_item).setOnClickListener(this);
                UIAction.setBackgroundKeepPadding(view.findViewById(R.id.name_item), R.drawable.bg_pref_item_divider_none);
            }
        }

        if (StringUtils.isEmpty(contact.getEmail())) {
            view.findViewById(R.id.email_item).setVisibility(View.GONE);
        } else {
            emailView.setText(StringUtils.nullToEmpty(contact.getEmail()));
            view.findViewById(R.id.email_item).setVisibility(View.VISIBLE);
        }

        // The local variable shadows the field. An empty time yields "" in the title instead of a
        // parse.
        String time = StringUtils.isEmpty(this.time) ? "" : DateTimeUtil.formatSmartDateTime(getActivity(), Long.parseLong(this.time));
        // The WeChat row is set visible and filled only when the weixin field is not blank.
        if(StringUtils.isNotBlank(contact.weixin)){
            view.findViewById(R.id.wx_item).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.crm_contact_info_email_wx)).setText(contact.weixin);
        }
        // The section title fills the crm_contact_info_create_fmt format with the formatted time
        // and the contact name from the arguments.
        sectionTitleView.setText(getString(R.string.crm_contact_info_create_fmt,time,contactName));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        // Cancelled results, or results without data, go to the base class untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request code 1 is the edit screen started in onClick. If the returned text is empty,
            // the current contact stays on screen.
            case 1:
                String text = data.getStringExtra("text");
                if (!StringUtils.isEmpty(text)) {
                    this.text = text;
                    bindContactInfo();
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
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            // The edit intent carries the current text and message id, and its result comes back
            // as request code 1.
            Intent intent = NormalActivity.buildGroupEditIntent(getActivity(), groupNumber, groupName, messageType, null, null, text, true);
            intent.putExtra("text", text);
            intent.putExtra("msg_id", msgId);
            startActivityForResult(intent, 1);
        } else if (id == R.id.mobile_item) {
            if (mobileView != null) {
                // The number is read from the displayed text, so this dials whatever
                // bindContactInfo last showed, whether phone or mobile.
                String mobile = mobileView.getText().toString();
                mobile = mobile.trim();
                if (!StringUtils.isEmpty(mobile)) {
                    dialNumber(mobile);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null, and the resulting null text makes
        // bindContactInfo close the screen.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.groupName = bundle.getString("group_name");
            this.groupNumber = bundle.getString("group_number");
            this.contactId = bundle.getString("contact_id");
            this.contactName = bundle.getString("contact_name");
            this.msgId = bundle.getString("msg_id");
            this.time = bundle.getString("time");
            this.text = bundle.getString("text");
            this.messageType = bundle.getString("message_type");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the phone menu from staying up after the fragment is destroyed.
        if (dialer != null) {
            dialer.dismiss();
            dialer = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The back and edit title buttons both send their clicks to this fragment's onClick.
        UIAction.setFragmentTitleRes(this, R.string.crm_contact_info_detail);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.string.edit, this);
        View avatarItem = view.findViewById(R.id.avatar);
        // The avatar row is display-only, so its arrow is hidden and its label is set to the card
        // text.
        avatarItem.findViewById(R.id.arrow).setVisibility(View.GONE);
        ((TextView) avatarItem.findViewById(R.id.key)).setText(R.string.crm_contact_info_card);
        avatarView = (ImageView) view.findViewById(cn.soldalix.ui.R.id.icon);

        nameView = (TextView) view.findViewById(R.id.crm_contact_info_name);
        jobView = (TextView) view.findViewById(R.id.crm_contact_info_job);
        mobileView = (TextView) view.findViewById(R.id.crm_contact_info_mobile);
        emailView = (TextView) view.findViewById(R.id.crm_contact_info_email);
        customerView = (TextView) view.findViewById(R.id.crm_contact_info_customer);
        // For "1087" the customer row is relabelled as the channel relation, to match the agent
        // name bound into it.
        if ("1087".equals(messageType)) {
            ((TextView) view.findViewById(R.id.crm_contact_info_customer_key)).setText(R.string.crm_channel_relation);
        }
        sectionTitleView = (TextView)view.findViewById(R.id.section_title);
    }
}
