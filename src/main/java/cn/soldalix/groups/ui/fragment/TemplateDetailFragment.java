/*
 * Shows the detail of one evaluation template: fixed header rows for its name, subjects, method,
 * results and a content section, above a flat list of categories, each followed by its
 * subcategories. onActivityCreated draws any cached detail and then always sends a request. The
 * response with request id 1306 goes to showTemplate, which rebuilds the list each time and adds
 * the header rows once through addTemplateHeaders. The subject and result header rows open text
 * screens with JSON. The confirm button returns the "text" argument to the caller unchanged.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import cn.soldalix.groups.logic.transport.data.MaterialDetail;
import cn.soldalix.groups.logic.transport.data.CategoryEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import static cn.soldalix.groups.utils.StringUtils.isEmpty;
import static cn.soldalix.groups.utils.StringUtils.isSameIgnoreCase;
import static cn.soldalix.groups.utils.StringUtils.nullToEmpty;

/**
 * 评价模板详细页面
 */
@FragmentName("TemplateListDatialFragment")
public class TemplateDetailFragment extends BaseResponseFragment implements View.OnClickListener,
        OptionsDialog.OnItemSelectListener {
    private ListView listView;
    private TemplateItemAdapter adapter;
    private View emptyView;

    private String templateId;
    private String messageType;
    private String groupNumber;
    /**
     * Set from the template's extension in addTemplateHeaders and opened by the subject header
     * row.
     */
    private String subjectsJson;
    /**
     * Comes only from the "text" argument. The fetched detail never changes it, and the right
     * button returns it.
     */
    private String shareText;
    private CourseManager requestManager;

    private List<MaterialDetail.MaterialTemplate.TemplateCategory> items;
    /**
     * The template's metadata list, set in addTemplateHeaders. The result header row shows its
     * size and opens it as JSON.
     */
    private List<MaterialDetail.MaterialTemplate.TemplateMeta> results;
    private MaterialDetail.MaterialTemplate template;

    private TextView evaluationMethodView;

    /**
     * Stops header rows from being added twice when a cached render is followed by the network
     * render. Because of this, the headers, subjectsJson and results all keep the values of
     * whichever detail was shown first.
     */
    private boolean headerAdded;

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.template_detial_pref_list_view, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleResponse(Response response) {
        // Responses come through a weak-reference listener and can arrive after the fragment has
        // been detached.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1306:
                MaterialDetail detail = (MaterialDetail) response.getData();
                // A code of 1 is the only success value. Anything else shows an error and keeps
                // whatever is already on screen.
                if (detail == null || detail.getCode() !=1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                showTemplate(detail);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem optionItem) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        // The request type "template_datial" has to match the one passed to queryTemplateDetail
        // below. The template id makes the cache file unique to each template.
        String cacheName = CourseManager.buildCourseFileName(getUserId2(), "template_datial", groupNumber, templateId);
        MaterialDetail detail = Utility.loadCacheJson(activity, getUserId2(), cacheName, MaterialDetail.class);
        if (detail != null) {
            showTemplate(detail);
        }
        initHandler();
        // The request is sent even when the cache supplied a detail, so the list is rebuilt again
        // when the response arrives.
        getRequestManager().queryTemplateDetail(getUserId2(), "template_datial", true, templateId, groupNumber, new WeakRefResponseListener(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_img_btn:
            getActivity().onBackPressed();
            break;
            case R.id.title_right_img_btn:
                // Returns the argument text only when it is non-empty. Otherwise the tap does
                // nothing.
                if (!isEmpty(shareText)) {
                    Intent data = new Intent();
                    data.putExtra("text", shareText);
                    // 回传结果
                    setResultAndFinish(data);
                }
                break;
        case R.id.item:
            // Header rows carry a String tag that picks the screen to open. Rows with any other
            // tag do nothing.
            String action = (String) v.getTag();
            if ("template_eva_subject".equals(action)) {
                startActivity(NormalActivity.createTextIntent3(getActivity(),subjectsJson));
            } else if ("template_eva_result_detial".equals(action)) {
                // results is null until addTemplateHeaders has run, and the tap is ignored in that
                // case.
                if(results != null){
                    String result = GsonUtil.getGson().toJson(results);
                    startActivity(NormalActivity.createTextIntent4(getActivity(),result));
                }
            }
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // messageType is only overwritten when the key is present. templateId and groupNumber
            // become null if their keys are missing.
            if (bundle.containsKey("message_type")) {
                messageType = bundle.getString("message_type");
            }
            templateId = bundle.getString("template_id");
            groupNumber = bundle.getString("group_number");
            shareText = bundle.getString("text");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this,R.string.publish_class_eva_template);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // listView has to exist before onActivityCreated runs, because both showTemplate and
        // addTemplateHeaders use it.
        listView = (ListView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty_view);
    }

    private void showTemplate(MaterialDetail detail){
        // Flattens the template into items: each category is followed by its subcategories. For
        // example, category A with children a1 and a2 gives [A, a1, a2].
        template = detail.getTemplate();

        if (items == null) {
            items = new ArrayList<MaterialDetail.MaterialTemplate.TemplateCategory>();
        } else {
            // The list object is reused, so the adapter keeps the same instance that setItems
            // received earlier.
            items.clear();
        }
        if (template != null) {
            // On the first call the header rows are added before the adapter is attached below.
            // Older Android ListView versions do not allow addHeaderView after setAdapter.
            addTemplateHeaders(template);
            List<MaterialDetail.MaterialTemplate.TemplateCategory> categories = template.getCategories();
            if (categories != null && !categories.isEmpty()) {
                for (MaterialDetail.MaterialTemplate.TemplateCategory category : categories) {
                    List<MaterialDetail.MaterialTemplate.TemplateCategory.TemplateSubcategory> sub = category.getChilds();
                    items.add(category);
                    if (sub != null && !sub.isEmpty()) {
                        for (MaterialDetail.MaterialTemplate.TemplateCategory.TemplateSubcategory c : sub) {
                            // Each subcategory is copied into a TemplateCategory so parents and
                            // children share one adapter type. The score field holds the
                            // subcategory id as text, so id 7 becomes "7".
                            MaterialDetail.MaterialTemplate.TemplateCategory cc = new MaterialDetail.MaterialTemplate.TemplateCategory();
                            cc.setScore(String.valueOf(c.getId()));
                            cc.setName(c.getName());
                            cc.setValue(c.getValue());
                            cc.setSerialNumber(c.getSerialNumber());
                            items.add(cc);
                        }
                    }
                }
            }
        }
        // The list is empty when the template is null or has no categories, and the empty view is
        // shown.
        if(items.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }

        // The adapter is created and attached on the first render only. Later renders just refresh
        // its data.
        if (adapter == null) {
            adapter = new TemplateItemAdapter(getActivity());
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void addTemplateHeaders(MaterialDetail.MaterialTemplate template){
        if(headerAdded){
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if(!isEmpty(template.getTitle())) {
            View itemNmae = inflater.inflate(R.layout.pref_item_a, listView, false);
            itemNmae.findViewById(R.id.arrow).setVisibility(View.GONE);
            UIAction.setKeyTextRes(itemNmae, R.string.template_name);
            TextView textView = (TextView) itemNmae.findViewById(R.id.value);
            textView.setSingleLine(false);
            textView.setText(nullToEmpty(template.getTitle()));
            listView.addHeaderView(itemNmae, null, false);
        }

        // The subject JSON is parsed only to count its entries for the row label. The raw string
        // is kept to pass to the subject screen.
        subjectsJson = template.getExtension();
        if(!isEmpty(subjectsJson)) {
            Gson gson = new Gson();
            List<CategoryEntity> subjects = gson.fromJson(subjectsJson, new TypeToken<List<CategoryEntity>>(){}.getType());
            View subject = inflater.inflate(R.layout.pref_item_a, listView, false);
            UIAction.setKeyTextRes(subject, R.string.evaluation_subjects);
            ((TextView) subject.findViewById(R.id.value)).setText(getString(R.string.evaluation_subjects_count, subjects.size()));
            subject.setOnClickListener(this);
            subject.setTag("template_eva_subject");
            listView.addHeaderView(subject, null, false);
        }

        if(!isEmpty(template.getExtensionType())) {
            View method = inflater.inflate(R.layout.pref_item_a, listView, false);
            UIAction.setKeyTextRes(method, R.string.evaluation_method);
            method.findViewById(R.id.arrow).setVisibility(View.GONE);
            evaluationMethodView = (TextView) method.findViewById(R.id.value);
            // An extension type equal to "5", ignoring case, picks the first method label. Any
            // other non-empty value picks the second.
            evaluationMethodView.setText(isSameIgnoreCase(template.getExtensionType(), "5") ?R.string.evaluation_method_first :R.string.evaluation_method_second);
            listView.addHeaderView(method, null, false);
        }

        results = template.getMetaDatas();
        // The result row is added only when the template has at least one metadata entry.
        if(results != null && !results.isEmpty()) {
            View result = inflater.inflate(R.layout.pref_item_a, listView, false);
            UIAction.setKeyTextRes(result, R.string.evaluation_results);
            ((TextView) result.findViewById(R.id.value)).setText(getString(R.string.evaluation_results_grade, results.size()));
            result.setOnClickListener(this);
            result.setTag("template_eva_result_detial");
            // The result row drops its divider because the section header follows directly below
            // it.
            UIAction.setBackgroundKeepPadding(result, R.drawable.bg_pref_item_divider_none);
            listView.addHeaderView(result, null, false);
        }
        // The content section header is always added and shows the template's score, formatted
        // through publish_subject_measurement_value.
        View content = inflater.inflate(R.layout.list_read_section_item, listView, false);
        ((TextView) content.findViewById(R.id.section_title)).setText(R.string.evaluation_content);
        ((TextView) content.findViewById(R.id. push_count)).setText(getString(R.string.publish_subject_measurement_value, String.valueOf(template.getScore())));
        // Header rows are added as not selectable. The subject and result rows react through their
        // own click listeners instead.
        listView.addHeaderView(content, null, false);

        headerAdded = true;
    }

    private class TemplateItemAdapter extends GenericListAdapter<MaterialDetail.MaterialTemplate.TemplateCategory>{


        public TemplateItemAdapter(Context context) {
            super(context);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            TemplateItemHolder holder;
            if (convertView == null) {
                holder = new TemplateItemHolder();
                convertView = getInflater().inflate(R.layout.pref_template_item, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.valueView = (TextView) convertView.findViewById(R.id.value);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else {
                holder = (TemplateItemHolder) convertView.getTag();
            }
            bindView(holder, getItem(position), position);
            return convertView;
        }

        public void bindView(TemplateItemHolder holder, MaterialDetail.MaterialTemplate.TemplateCategory item,  int position){
            // Arrow and content are hidden on every bind. The title is the serial number, a space
            // and the name, so serial "1" with name "Reading" gives "1 Reading", and missing parts
            // become empty text.
            holder.arrowView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            holder.titleView.setSingleLine(false);
            holder.titleView.setText(nullToEmpty(item.getSerialNumber()) + " " +  nullToEmpty(item.getName()));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.pref_item_key_normal));
            holder.valueView.setText(getString(R.string.publish_subject_measurement_value,nullToEmpty(item.getValue())));
        }

        public class TemplateItemHolder {
            TextView titleView;
            TextView contentView;
            TextView valueView;
            ImageView arrowView;
        }
    }

    private CourseManager getRequestManager() {
        if (requestManager == null) {
            // Built once from the application context and reused for the detail request.
            requestManager = new CourseManager(getActivity().getApplicationContext());
        }
        return requestManager;
    }
}
