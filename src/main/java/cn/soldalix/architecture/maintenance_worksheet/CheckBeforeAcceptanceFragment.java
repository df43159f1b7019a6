/*
 * Records an acceptance check on a maintenance message and sends the result as a type "1302"
 * message. The user either passes the work and rates the service and the worker with stars and
 * tags, or fails it with a single reason. Loading is chained: category "239" is requested first,
 * and its reply builds the service section and only then requests "243" (worker) and "238"
 * (reasons). That is why the worker section always follows the service section. Each rating row
 * swaps in the tag list mapped to its star count. Chosen tags are kept in selectedItems and the
 * chosen reason in selectedReason; bind reads both to tick rows, and submit turns them into the
 * payload.
 */
package cn.soldalix.architecture.maintenance_worksheet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.architecture.comm.adapter.BaseMultiItemFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.ApprovalListResponse;
import cn.soldalix.groups.logic.transport.data.ApprovalListResponse.EvaluateItem;
import cn.soldalix.groups.logic.transport.data.MaintenanceReplyPayload;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("CheckBeforeAcceptanceFragment")
public class CheckBeforeAcceptanceFragment extends BaseMultiItemFragment<EvaluateItem> implements RatingBar.OnRatingBarChangeListener {

    @SimpleAutowire("msg_id")
    String msgId;
    @SimpleAutowire("group_number")
    String groupNumber;
    /**
     * When true, no fail header is built and the pass header is hidden. Submit then leaves flag
     * and action unset and sends only the ratings.
     */
    @SimpleAutowire("can_modify")
    boolean isEvalute;
    private CheckableLinearLayout passOption;
    private CheckableLinearLayout failOption;
    /**
     * Worker tag lists keyed by star count as a string. For example, "4" maps to the tags offered
     * for four stars.
     */
    private Map<String,List<EvaluateItem>> workerItemsByStar;
    /**
     * Service tag lists, keyed the same way as workerItemsByStar.
     */
    private Map<String,List<EvaluateItem>> serviceItemsByStar;
    /**
     * Service tags now in the adapter, placed directly after the service rating row at index 0.
     */
    private List<EvaluateItem> currentServiceItems;
    /**
     * Worker tags now in the adapter. They always sit at the end of the list.
     */
    private List<EvaluateItem> workerItems;
    /**
     * No-pass reasons from "238". They are shown in place of the ratings while fail is chosen.
     */
    private List<EvaluateItem> reasonItems;
    /**
     * Chosen service tags and worker tags together. joinCodes separates them by their type field.
     */
    private List<EvaluateItem> selectedItems;
    /**
     * The pass-mode list saved on the first switch to fail, so that switching back restores the
     * ratings and tags.
     */
    private List<EvaluateItem> savedItems;
    private EvaluateItem selectedReason;
    /**
     * Both ratings start at five stars. This picks the initial tag lists and the initial RatingBar
     * values.
     */
    private int serviceStars=5;
    private int workerStars=5;
    /**
     * Shared so that the chained "243" and "238" requests reuse one requester.
     */
    private CategoryLogic requester;

    private void setKeyText(View group, int checkPass) {
        TextView key = (TextView) group.findViewById(R.id.key);
        key.setText(checkPass);
    }

    //"," 分割
    private StringBuilder joinCodes(String typeSer) {
        StringBuilder serviceTypes = new StringBuilder();
        for (EvaluateItem item : selectedItems){
            if(typeSer.equals(item.type)){
                serviceTypes.append(item.code).append(",");
            }
        }
        if(serviceTypes.length()>0){
            serviceTypes.deleteCharAt(serviceTypes.length()-1);
        }
        return serviceTypes;
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            // message sent
            case 1027:
                // The result has been sent, so the page closes.
                hideProgress();
                closePage();
                break;
            // category list loaded
            case 1331:
                hideProgress();
                // All three category replies arrive under id 1331. The code stored in the request
                // tells them apart.
                String categoryCode = (String) request.getData();
                ApprovalListResponse approvalListResponse = (ApprovalListResponse) response.getData();
                // "239": service evaluation, "238": no-pass reasons, "243": worker evaluation
                if("239".equals(categoryCode)){
                    final List<ApprovalListResponse.ApprovalOption> serviceRates = approvalListResponse.data;
                    if (Utility.isEmpty((Collection<?>) serviceRates)) {
                        return;
                    }

                    serviceItemsByStar = new HashMap<>();
                    for (ApprovalListResponse.ApprovalOption serviceRate : serviceRates) {
                        serviceItemsByStar.put(serviceRate.code, serviceRate.childenCategorys);
                        // Stamps each child tag with "239". onItemClick and joinCodes use that to
                        // treat it as a service tag.
                        setChildType(serviceRate, "239");
                    }

                    // The rating row uses view type 111. It keeps its category code in code and
                    // its star count in value, and onRatingChanged reads both.
                    EvaluateItem item = new EvaluateItem();
                    item.itemType = 111;
                    item.code = "239";
                    item.value = (float) serviceStars;
                    item.name = getString(R.string.service_evaluate);
                    currentServiceItems = serviceItemsByStar.get(String.valueOf(serviceStars));
                    if(currentServiceItems==null){
                        currentServiceItems = new ArrayList<>();
                    }
                    // The rating row goes straight into the backing list at index 0, and the
                    // five-star service tags are appended after it.
                    adapter.getData().add(0,item);
                    adapter.addData(currentServiceItems);
                    // Requested only here, so the worker row is appended after the service tags.
                    // The reason list is never added to the adapter by this reply, so the order of
                    // these two requests does not affect the list.
                    requester.requestCategory("243", getUserId(), getResponseListener());
                    requester.requestCategory("238", getUserId(), getResponseListener());
                }else if("238".equals(categoryCode)){
                    List<ApprovalListResponse.ApprovalOption> data = approvalListResponse.data;
                    // Set to an empty list before the check. An empty reply therefore leaves fail
                    // mode showing the ratings, because onClick swaps in reasons only when some
                    // exist.
                    reasonItems = new ArrayList<>();
                    if (Utility.isEmpty((Collection<?>) data)) {
                        return;
                    }
                    for (ApprovalListResponse.ApprovalOption datum : data) {
                        EvaluateItem reason = new EvaluateItem();
                        reason.code = datum.code;
                        reason.name = datum.name;
                        reason.id = datum.id;
                        // Type "238" marks these as reasons, which onItemClick selects one at a
                        // time instead of toggling.
                        reason.type = "238";
                        reasonItems.add(reason);
                    }

                }else if("243".equals(categoryCode)){
                    final List<ApprovalListResponse.ApprovalOption> data = approvalListResponse.data;
                    workerItemsByStar = new HashMap<>();
                    for (ApprovalListResponse.ApprovalOption datum : data) {
                        workerItemsByStar.put(datum.code,datum.childenCategorys);
                        setChildType(datum, "243");
                    }
                    EvaluateItem item = new EvaluateItem();
                    item.itemType = 111;
                    item.value = (float) workerStars;
                    item.name = getString(R.string.worker_evaluate);
                    item.code = "243";
                    // Appended, so the worker row comes after the service section built earlier.
                    adapter.getData().add(item);
                    workerItems = workerItemsByStar.get(String.valueOf(workerStars)) ;
                    if(workerItems==null){
                        workerItems = new ArrayList<>();
                    }
                    adapter.addData(workerItems);
                }
                break;
            default:
                super.onResponse(response);
                break;
        }
    }

    @Override
    protected void onLeftButtonClick(View visibleAdapter, int position) {
        super.onLeftButtonClick(visibleAdapter, position);
        // Pass mode checks the selected tags and fail mode checks the chosen reason. If
        // promptIfEmpty returns true, the submit ends.
        if(passOption.isChecked()){
            if (promptIfEmpty(selectedItems, 1, R.string.no_pass_reason)) return;
        }else {
            if (promptIfEmpty(selectedReason, 1, R.string.no_pass_reason)) return;
        }

        Message message = new Message();
        try {
            // A non-numeric msgId ends the submit with nothing sent.
            message.setId(Long.parseLong(msgId));
        } catch (NumberFormatException ignored) {
            return;
        }
        Utility.fillMessageSender(message);
        message.setGroupNumber(groupNumber);
        message.setType("1302");

        MaintenanceReplyPayload payload = new MaintenanceReplyPayload();
        // Pass sends both star counts and the comma-joined tag codes. For example, a four-star
        // worker rating with tags "3" and "7" gives starLevel "4" and evaluateStr "3,7". The "2by"
        // fields carry the service side the same way.
        if (passOption.isChecked()) {
            payload.starLevel = String.valueOf(workerStars);
            payload.evaluateStr = joinCodes("243").toString();
            payload.starLevel2by = String.valueOf(serviceStars);
            payload.evaluateStr2by = joinCodes("239").toString();
        }else {
            // failOption is created only outside evaluate mode. Fail sends the reason's code as
            // refuseCode and its name as remarks.
            if (failOption.isChecked()) {
                EvaluateItem lastItem =selectedReason;
                payload.refuseCode = lastItem.code;
                payload.remarks = lastItem.name;
            }
        }
        // Pass sends flag "agree" with action "4", and fail sends "disagree" with "5". Evaluate
        // mode sends neither.
        if(!isEvalute){
            payload.flag = passOption.isChecked() ? "agree" : "disagree";
            message.setAction(passOption.isChecked() ? "4" : "5");
        }
        message.setExtension(GsonHolder.getGson().toJson(payload));

        MessageManager.getInstance(getAppContext()).sendMessage(message, getUserId(), 1, getResponseListener(), MessageManager.getMessagesUri(groupNumber));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        hideSoftInput();

        requester = new CategoryLogic(getAppContext());
        // Starts the load chain. Everything after this follows from the replies in onResponse.
        requester.requestCategory("239", getUserId(), getResponseListener());

        // Starts from an empty list, which the category replies add rows to.
        adapter.setNewData(new ArrayList<EvaluateItem>());
        // Created here, before any row can be bound or clicked, because bind and onItemClick both
        // read it.
        selectedItems = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.custom_id:
                // Pass header: ticks pass and restores the list saved when fail was chosen, if
                // there is one.
                passOption.setChecked(true);
                failOption.setChecked(false);
                if(Utility.isNotEmpty((Collection<?>) savedItems)){
                    adapter.setNewData(savedItems);
                }
                break;
            case R.id.group:
                // Saves the pass list only the first time. A later switch to fail does not
                // overwrite it with the reason list on screen.
                if(Utility.isEmpty((Collection<?>) savedItems)){
                    savedItems = adapter.getData();
                }
                // Reasons replace the list only if some loaded. Otherwise the ratings stay visible
                // while fail is ticked.
                if(Utility.isNotEmpty((Collection<?>) reasonItems)){
                    adapter.setNewData(reasonItems);
                }
                failOption.setChecked(true);
                passOption.setChecked(false);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        EvaluateItem item = (EvaluateItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // A reason replaces any earlier reason, so only one can be ticked. Any other row is
        // toggled in selectedItems, so clicking the same tag twice selects it and then clears it.
        if ("238".equals(item.type)) {
            selectedReason = item;
            this.adapter.notifyDataSetChanged();
        }else {
            this.adapter.notifyDataSetChanged();
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The row item is stored in the tag in convertItem; if no tag has been set, the item is
        // null.
        EvaluateItem item = (EvaluateItem) ratingBar.getTag();
        if(item==null){
            return;
        }
        // The rating row's code names its section: "239" for service or "243" for worker.
        String type = item.code;
        if("239".equals(type)){
            // Ignored until that section's map has loaded.
            if(Utility.isEmpty(serviceItemsByStar )){
                return;
            }
            // Returns early when the value is unchanged. This also covers bind calling setRating
            // with the stored value after attaching this listener.
            if(item.value==rating){
                return;
            }
            // The float is truncated to an int. With the step size of 1 set in bind, that is the
            // whole star count, used as the map key.
            int stars = (int) rating;
            item.value = rating;
            List<EvaluateItem> items = serviceItemsByStar.get(String.valueOf(stars));
            List<EvaluateItem> data = adapter.getData();
            if(currentServiceItems==null){
                currentServiceItems = new ArrayList<>(0);
            }
            // Old tags leave both the list and the selection, so tags hidden by a star change are
            // not submitted.
            data.removeAll(currentServiceItems);
            selectedItems.removeAll(currentServiceItems);
            currentServiceItems = items;
            if(Utility.isNotEmpty((Collection<?>) currentServiceItems)){
                // Index 1 puts the new service tags right after the service row. Going from 5 to 3
                // stars replaces the "5" tags with the "3" tags in the same place. A star count
                // with no entry leaves the section empty.
                data.addAll(1,currentServiceItems);
            }
            serviceStars = stars;
        }else if("243".equals(type)){
            if(Utility.isEmpty(workerItemsByStar)){
                return;
            }
            if(item.value==rating){
                return;
            }
            int stars = (int) rating;
            item.value = rating;
            List<EvaluateItem> items = workerItemsByStar.get(String.valueOf(stars));
            List<EvaluateItem> data = adapter.getData();
            if(workerItems==null){
                workerItems = new ArrayList<>(0);
            }
            data.removeAll(workerItems);
            selectedItems.removeAll(workerItems);
            workerItems = items;
            if(Utility.isNotEmpty((Collection<?>) workerItems)){
                // Worker tags go at the end, because the worker section is last in the list.
                data.addAll(workerItems);
            }
            workerStars = stars;
        }
        // The refresh is posted, so it runs after this callback returns rather than inside it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title depends on whether the page was opened in evaluate mode.
        UIAction.setFragmentTitleRes(this, isEvalute ? R.string.publish_homework_reference_evaluate_permission :
                R.string.check_before_acceep);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // The pass header is added first and ticked by default. Its id is set to custom_id, which
        // onClick handles as the pass case.
        passOption = (CheckableLinearLayout) addHeaderLayout(R.layout.pref_item_with_check);
        passOption.setId(R.id.custom_id);
        setKeyText(passOption, R.string.check_pass);
        passOption.setCheckableChild((Checkable) passOption.findViewById(R.id.checkbox));
        passOption.setOnClickListener(this);
        passOption.setChecked(true);
        // Evaluate mode hides the pass header and never builds failOption, so failOption stays
        // null.
        if (isEvalute) {
            passOption.setVisibility(View.GONE);
        } else {
            failOption = (CheckableLinearLayout) addHeaderLayout(R.layout.pref_item_with_check);
            failOption.setOnClickListener(this);
            setKeyText(failOption, R.string.check_no_pass);
            failOption.setCheckableChild((Checkable) failOption.findViewById(R.id.checkbox));
            // A spacer row dp_10 high, placed below the two headers.
            View headerView = LayoutInflater.from(getAppContext()).inflate(R.layout.list_section_item, recyclerView, false);
            headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp_10)));

            adapter.addHeaderView(headerView);
        }


    }

    /**
     * Builds the intent for this page. The group number, message id and mode flag go in as extras
     * for the autowired fields.
     */
    public static Intent newIntent(Context context, String groupNumber,
                                   String msgId, boolean isEvaluate) {
        Intent intent = IntentFactory.create(context, CheckBeforeAcceptanceFragment.class);
        IntentExtras.put(intent, CheckBeforeAcceptanceFragment.class, groupNumber, msgId, isEvaluate);
        return intent;
    }

    @Override
    protected void onInitTypes(SparseArray mData) {
        super.onInitTypes(mData);
        // View type 111 is the rating row and 0 is the tickable tag or reason row. bind switches
        // on these same two values.
        mData.put(111, R.layout.item_rating);
        mData.put(0, R.layout.pref_item_with_check);

    }

    @Override
    public void bind(BaseViewHolder holder, EvaluateItem item) {
        super.bind(holder, item);
        boolean isChecked = false;
        switch (holder.getItemViewType()){
            case 0:
                CheckableLinearLayout group = (CheckableLinearLayout) holder.getView(R.id.group);
                group.setCheckableChild((Checkable) holder.getView(R.id.checkbox));
                // A row is ticked if it is a selected tag or is the selected reason, compared by
                // identity for the reason.
                if(selectedItems.contains(item)){
                    isChecked = true;
                }else {
                    if(selectedReason!=null&&selectedReason==item){
                        isChecked = true;
                    }
                }
                group.setChecked(isChecked);
                holder.setText(R.id.key, StringUtils.nullToEmpty(item.name));
                break;
            case 111:
                RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating_bar);
                // The tag lets onRatingChanged find this row's item. The listener is attached
                // before setRating, so the equality check there absorbs the call.
                ratingBar.setTag(item);
                ratingBar.setOnRatingBarChangeListener(this);
                ratingBar.setRating(item.value);
                ratingBar.setStepSize(1);
                holder.setText(R.id.key, item.name);
                holder.setGone(com.huawei.hms.R.id.icon,false);

                break;
        }

    }
    /**
     * Marks every child tag with its category code. Options without children are skipped.
     */
    private void setChildType(ApprovalListResponse.ApprovalOption serviceRate, String type) {
        if(Utility.isEmpty((Collection<?>) serviceRate.childenCategorys)){
            return;
        }
        for (EvaluateItem item : serviceRate.childenCategorys) {
            item.type = type;
        }
    }
}
