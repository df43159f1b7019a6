/*
 * Shows one evaluation's details as a sectioned list: each top-level category, then its child
 * entries with their values, plus a footer with the evaluation's text and media. onCreate reads
 * group, message and person data from the arguments and looks up the current user's member name in
 * the group as a fallback subtitle. onActivityCreated then sends one detail query. Its response,
 * via handleResponse, is flattened into evaluateItems and fed to the adapter. The footer is added
 * at most once per view through headerAdded, which onDestroyView resets along with headerView, so
 * a recreated view gets a new footer. The nested adapter chooses a section row or a child row by
 * whether isChild is set.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MaterialDetail;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 测评题目列表
 */
@FragmentName("SelfEvaluateDetailFragment")
public class SelfEvaluateDetailFragment extends BaseResponseFragment implements View.OnClickListener {

    private String groupNumber;
    /**
     * Holds the current user's member name in this group, not message text; it becomes the
     * subtitle when personName is empty.
     */
    private String content;
    private String msgId;
    private String personName;
    private String groupName;
    private String messageType;

    /**
     * True once the footer is attached to the current listView, which stops a later response from
     * adding a second one.
     */
    private boolean headerAdded;
    private MessageHeaderView headerView;

    private ListView listView;

    private CourseManager evaluateService;
    /**
     * Flat display list: each category followed by its children converted to TemplateCategory
     * rows; it is cleared and refilled on each response.
     */
    private List<MaterialDetail.MaterialTemplate.TemplateCategory> evaluateItems;
    private EvaluateDetailAdapter adapter;

    private Message2 buildHeaderInfo(Message message) {
        // Returns null for a null message, which makes the caller skip the footer; otherwise fills
        // a new Message2 from the message.
        Message2 msg2 = null;
        if (message != null) {
            msg2 = new Message2();
            Utility.fillModelFromMessage(getActivity(), msg2, message);
        }
        return msg2;
    }

    private void showEvaluateHeader(MaterialDetail evaluate) {

        if (!headerAdded) {
            String content = evaluate.getContent();
            List<Media> medias = evaluate.getMedias();
            // With neither text nor media there is no footer, and headerAdded stays false so a
            // later response with content can still add one.
            if (StringUtils.isEmpty(content) && (medias == null || medias.isEmpty())) {
                return;
            }
            Message message = new Message();
            // msgId must be a decimal number string; a null or non-numeric value makes
            // Long.valueOf throw NumberFormatException.
            message.setId(Long.valueOf(msgId));
            message.setContent(StringUtils.nullToEmpty(content));
            message.setMedias(medias);

            Message2 msg2 = buildHeaderInfo(message);
            if (msg2 != null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                // Inflated with listView only for layout parameters and not attached; just the
                // MessageHeaderView inside it is added to the list.
                View detailView = inflater.inflate(R.layout.message_header_view, listView, false);
                headerView = (MessageHeaderView) detailView.findViewById(R.id.message_header_view);
                TextView evaluateTip = (TextView) headerView.findViewById(R.id.section_title);
                evaluateTip.setText(R.string.evaluation_content);
                // Added as a footer with no data object and not selectable, so it sits below all
                // evaluation rows and ignores taps.
                listView.addFooterView(headerView, null, false);
                headerView.setFromEvaluate(true);
                // Empty strings fill the setup parameters this screen has no values for.
                headerView.setupHeader(this, msg2, getUserId2(), msgId, "", groupNumber, groupName, "");
                headerAdded = true;
            }
        }
    }

    private CourseManager getEvaluateService() {
        // Created on first use with the application context and reused for any later query.
        if (evaluateService == null) {
            evaluateService = new CourseManager(getActivity().getApplicationContext());
        }
        return evaluateService;
    }

    private void showEvaluateItems(MaterialDetail evaluate) {
        List<MaterialDetail.MaterialTemplate.TemplateCategory> categorys = evaluate.getCategorys();
        // The same list object is cleared and refilled, so a response with no categories leaves
        // the adapter with zero rows, not the old ones.
        if (evaluateItems == null) {
            evaluateItems = new ArrayList<>();
        } else {
            evaluateItems.clear();
        }
        if (categorys != null && !categorys.isEmpty()) {
            // The footer is only attempted when at least one category exists.
            showEvaluateHeader(evaluate);
            for (MaterialDetail.MaterialTemplate.TemplateCategory category : categorys) {
                evaluateItems.add(category);
                List<MaterialDetail.MaterialTemplate.TemplateCategory.TemplateSubcategory> childs =
                        category.getChilds();
                if (childs != null && !childs.isEmpty()) {
                    // i counts the children so the last one can be flagged: with 3 children, only
                    // the one at i = 2 gets setLast(true), which picks a different divider in the
                    // adapter.
                    int i = 0;
                    for (MaterialDetail.MaterialTemplate.TemplateCategory.TemplateSubcategory child : childs) {
                        MaterialDetail.MaterialTemplate.TemplateCategory item = new MaterialDetail.MaterialTemplate.TemplateCategory();
                        item.setId(child.getId());
                        item.setName(child.getName());
                        item.setValue(child.getValue());
                        item.setSerialNumber(child.getSerialNumber());
                        // A non-empty isChild is what makes getItemViewType choose the child row
                        // layout for this entry.
                        item.setIsChild("true");
                        if (i == childs.size() - 1) {
                            item.setLast(true);
                        }
                        evaluateItems.add(item);
                        i++;
                    }
                }
            }
        }
        // This is the adapter set on the list in onViewCreated, so notifying it refreshes the
        // visible rows.
        EvaluateDetailAdapter adapter = getAdapter();
        adapter.setItems(evaluateItems);
        adapter.notifyDataSetChanged();
    }

    private EvaluateDetailAdapter getAdapter() {
        if (adapter == null) {
            adapter = new EvaluateDetailAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain R.id.list, which onViewCreated looks up.
        return inflater.inflate(R.layout.publish_new_evaluate_pref_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Request id 1306 is the evaluation detail query sent in onActivityCreated; other ids
            // go to the superclass.
            case 1306: {
                MaterialDetail resp = (MaterialDetail) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    showEvaluateItems(resp);
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();

        // messageType must be present in the arguments, since equals is called on it; "107301" is
        // sent as the biz type itself, and any other type uses the default.
        String bizType = "myself_eva_datial";
        if (messageType.equals("107301")) {
            bizType = "107301";
        }

        getEvaluateService().queryEvaluateDetail(getUserId2(), bizType, false, msgId, groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            msgId = bundle.getString("msg_id");
            personName = bundle.getString("extra_person_name");
            messageType = bundle.getString("message_type");
        }
        // Runs even without arguments, with a null groupNumber; if no member is found, content
        // stays null.
        ContentQueries.GroupMember member = ContentQueries.GroupMember.queryMember(getActivity(), groupNumber, getUserId2(), getUserId2());
        if (member != null)
            content = member.getName();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The footer belonged to the destroyed ListView, so it is cleared and headerAdded is
        // reset, letting the next view add a fresh footer.
        if (headerView != null)
            headerView.clearMessage();
        headerView = null;
        headerAdded = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.summary_evaluation);
        // personName is preferred; when it is null or empty the member name read in onCreate is
        // shown.
        UIAction.setSubTitleText(this, StringUtils.isEmpty(personName) ? content : personName);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (ListView) view.findViewById(R.id.list);
        // getAdapter keeps one instance across view recreation, so rows from an earlier response
        // appear again on the new list.
        listView.setAdapter(getAdapter());
    }

    /**
     * Binds two row kinds over the flat evaluateItems list: type 0 category headings and type 1
     * child entries.
     */
    private class EvaluateDetailAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;

        public EvaluateDetailAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int type) {
            switch (type) {
                // Section row text is serial number, a space, then name: serial "1" with name
                // "Attitude" gives "1 Attitude", and a null serial gives " Attitude".
                case 0: {
                    SectionViewHolder holder;

                    // Each inflated row stores its holder in the tag, so the findViewById lookups
                    // run once per row view.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_read_section_item, parent, false);
                        holder = new SectionViewHolder();
                        holder.sectionTitle = (TextView) convertView.findViewById(R.id.section_title);
                        convertView.setTag(holder);
                    } else {
                        holder = (SectionViewHolder) convertView.getTag();
                    }

                    MaterialDetail.MaterialTemplate.TemplateCategory category = (MaterialDetail.MaterialTemplate.TemplateCategory) getItem(position);

                    StringBuilder sb = new StringBuilder();
                    sb.append(StringUtils.nullToEmpty(category.getSerialNumber())).append(" ").append(StringUtils.nullToEmpty(category.getName()));

                    holder.sectionTitle.setText(sb.toString());
                }
                break;

                case 1: {
                    ItemViewHolder holder;

                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_template_item, parent, false);
                        holder = new ItemViewHolder();
                        holder.title = (TextView) convertView.findViewById(R.id.title);
                        holder.content = (TextView) convertView.findViewById(R.id.content);
                        holder.value = (TextView) convertView.findViewById(R.id.value);
                        holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                        convertView.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) convertView.getTag();
                    }

                    MaterialDetail.MaterialTemplate.TemplateCategory category = (MaterialDetail.MaterialTemplate.TemplateCategory) getItem(position);
                    // Child rows hide the content line and arrow, and the title may wrap over
                    // several lines.
                    holder.content.setVisibility(View.GONE);
                    holder.title.setSingleLine(false);

                    StringBuilder sb = new StringBuilder();
                    sb.append(StringUtils.nullToEmpty(category.getSerialNumber()))
                            .append(" ")
                            .append(StringUtils.nullToEmpty(category.getName()));

                    holder.title.setText(sb.toString());
                    // The value goes into the publish_subject_measurement_value format string, and
                    // a null value becomes empty.
                    holder.value.setText(getString(R.string.publish_subject_measurement_value,
                                    StringUtils.nullToEmpty(category.getValue()))
                    );
                    holder.arrow.setVisibility(View.GONE);
                    // The last child of a category gets getDividerRes(position, false) and every
                    // other child gets getDividerRes(position, true).
                    convertView.setBackgroundResource(category.isLast() ? getDividerRes(position, false) : getDividerRes(position, true));
                }
                break;
            }

            return convertView;
        }

        @Override
        protected boolean isHeaderType(int viewType) {
            return true;
        }

        @Override
        public int getItemViewType(int position) {
            MaterialDetail.MaterialTemplate.TemplateCategory item = (MaterialDetail.MaterialTemplate.TemplateCategory) getItem(position);
            // A null or empty isChild marks a top-level category (type 0); any other value marks a
            // child entry (type 1).
            if (StringUtils.isEmpty(item.getIsChild())) {
                return 0;
            }
            return 1;
        }

        class SectionViewHolder {
            public TextView sectionTitle;
        }

        class ItemViewHolder {
            TextView title;
            TextView content;
            TextView value;
            ImageView arrow;
        }
    }
}
