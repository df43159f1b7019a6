/*
 * Shows and edits the current group's rating record. loadRatings requests the record, and
 * handleResponse (0x1307) keeps its rating method and option metadata, adds the header and
 * footers, then shows the items either grouped under section rows or flat. Each rating method
 * ("self", "rank", "star", "point", "score") binds rows differently in convertRating and takes
 * input through its own control: a dialog of child options, a levels bar, a star bar, the publish
 * screen, or a bottom score picker. Input is staged in selectedItem, pendingScore and
 * scoreCleared. submitRating turns these into a request, and the 0x1308 response reloads the
 * record.
 */
package cn.soldalix.architecture.sch_affairs_eval;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.base.BaseAffairsFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupEvaluateRequester;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.RatingRecordResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.RatingChildsBar;
import cn.soldalix.groups.ui.view.RatingLevelsBar;
import cn.soldalix.groups.ui.view.picker.ClassRatingScorePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ListGrouper;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.soldalix.SimpleAutowire;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("SchoolAffairsEvaluationFragment")
public class SchoolAffairsEvaluationFragment extends BaseAffairsFragment
        implements RatingBar.OnRatingBarChangeListener, RatingLevelsBar.OnRatingChangeListener {

    /**
     * newIntent puts the same "can_modify" key. Item clicks and score changes check this flag
     * before staging a rating.
     */
    @SimpleAutowire(value = "can_modify")
    boolean canModify = true;

    private GroupEvaluateRequester evaluateServer;

    /**
     * Stays null until the first 0x1307 response, so submitRating sends nothing before the record
     * has loaded.
     */
    private String ratingMethod;

    /**
     * True unless the method metadata extension is "1". It decides whether ratingJson is split on
     * commas and whether the dialog allows several picks.
     */
    private boolean multiSelect;

    /**
     * Parsed from the metadata extension only for "star". convertRating replaces a value of zero
     * or less with 5.
     */
    private int starCount;

    /**
     * The row the latest input targets. applyRating and fillRatingData read it without a null
     * check, so every path sets it before calling submitRating.
     */
    private RatingRecordResp.RatingItem selectedItem;

    /**
     * pendingScore is the score to send. When scoreCleared is true, applyRating sends isDelete "1"
     * in place of a score. 0x1308 resets scoreCleared to false.
     */
    private float pendingScore;
    private boolean scoreCleared;

    /**
     * Built once by addHeader and reused on every reload, so later calls only update the total
     * text.
     */
    private View headerItem;
    private TextView headerValue;

    /**
     * Built on the first showChildsDialog and reused. This childsBar belongs to the dialog and is
     * the one fillRatingData reads, not the per-row bars that setupChildsBar fills.
     */
    private Dialog childsDialog;
    private TextView dialogTitle;
    private RatingChildsBar childsBar;

    /**
     * Created only when the method is "score". showScorePickerFor uses it without a check, and
     * onItemClick reaches that method only for "score".
     */
    private ClassRatingScorePicker scorePicker;

    public static Intent newIntent(Context context, boolean canModify) {
        return createActivityIntent(context, SchoolAffairsEvaluationFragment.class)
                .putExtra("can_modify", canModify);
    }

    /**
     * Only the first call inflates the header. Every call refreshes the total text: for example, a
     * null total displays "0.0". Footers are added only while the adapter has no footer layout, so
     * reloads never duplicate them.
     */
    private void addHeader(Float totalScore, String groupBy) {
        if (headerItem == null) {
            View headView = LayoutInflater.from(getActivity()).inflate(R.layout.rating_header_view, recyclerView, false);
            TextView textView = (TextView) headView.findViewById(R.id.value);
            textView.setGravity(Gravity.CENTER);
            headerItem = headView.findViewById(R.id.item);
            headerValue = (TextView) headerItem.findViewById(R.id.value);

            // A remark of "1" means the list will be split into sections, and in that case the
            // header item's bottom margin is set to zero.
            if ("1".equals(groupBy)) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) headerItem.getLayoutParams();
                layoutParams.bottomMargin = 0;
                headerItem.setLayoutParams(layoutParams);
            }
            adapter.addHeaderView(headView);
        }
        headerValue.setText(getString(R.string.supervisor_evaluation_all_score, String.valueOf(NumberUtils.unboxFloat(totalScore, 0.0f))));

        // For methods other than "point", an add-remark footer tagged R.id.custom_id is added
        // first. onClick routes that id to onAddRemark. The view-remarks footer is added for every
        // method.
        if (adapter.getFooterLayout() == null) {
            if (!"point".equals(getRatingMethod())) {
                UIAction.addBottomSpacer(getActivity(), adapter);
                View v = addFooterItem(R.string.class_rating_add_remark, 0);
                v.setId(R.id.custom_id);
                v.setOnClickListener(this);
            }
            UIAction.addBottomSpacer(getActivity(), adapter);
            View v = addFooterItem(R.string.class_rating_view_remarks, 0);
            v.setOnClickListener(this);

        }
    }

    /**
     * Returns true when the submission should be skipped. It stages a rating from selectedItem and
     * pendingScore only when it returns false.
     */
    private boolean applyRating(RatingRecordResp data) {
        RatingRecordResp.Rating detail = new RatingRecordResp.Rating();
        float score;
        // "star", "point" and "rank" always go through. "score" skips only negatives, so 0 is
        // still sent. Any other method skips 0 and below: for example, pendingScore 0 returns true
        // and submitRating sends nothing.
        if ("star".equals(getRatingMethod())
                || "point".equals(getRatingMethod())
                || "rank".equals(getRatingMethod())) {
            score = pendingScore;
        } else if ("score".equals(getRatingMethod())) {
            score = pendingScore;
            if (score < 0) {
                return true;
            }
        } else {
            score = pendingScore;
            if (score <= 0) {
                return true;
            }
        }

        detail.groupId = GroupSession.getGroupNumber();
        detail.method = getRatingMethod();
        detail.parentId = selectedItem.parentId;
        detail.type = selectedItem.name;
        detail.typeId = selectedItem.id;
        detail.userId = getUserId();
        // A cleared rating carries isDelete "1" and leaves score unset, whatever pendingScore
        // holds.
        if (scoreCleared) {
            detail.isDelete = "1";
        } else {
            detail.score = score;
        }
        data.rating = detail;
        return false;
    }

    /**
     * ratingJson holds the ids of the chosen child options. With multiSelect, "3,7" marks children
     * 3 and 7. Without it, the whole string is treated as one id.
     */
    private void markSelectedChilds(RatingRecordResp.RatingItem item) {
        if (item != null) {
            RatingRecordResp.Rating rating = item.rating;
            if (rating != null) {
                String ratingJson = rating.ratingJson;
                if (!StringUtils.isEmpty(ratingJson)) {
                    String[] values;
                    if (multiSelect) {
                        values = ratingJson.split(",");
                    } else {
                        values = new String[]{ratingJson};
                    }
                    List<CategoryResp.Category> categoryList = item.childs;
                    if (Utility.isNotEmpty(categoryList)) {
                        // This only sets matching children to selected and never clears the
                        // others. Each value stops at its first matching id.
                        for (String v : values) {
                            for (CategoryResp.Category category : categoryList) {
                                if (v.equals(String.valueOf(category.getId()))) {
                                    category.setIsSelect(1);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * In the row, the bar shows only the selected children and cannot be clicked. A row is edited
     * through the dialog.
     */
    private void setupChildsBar(BaseRVHolderWrapper helper, RatingRecordResp.RatingItem item) {
        List<CategoryResp.Category> categoryList = item.childs;
        RatingChildsBar childsBar = (RatingChildsBar) helper.getView(R.id.childs);
        if (Utility.isNotEmpty(categoryList)) {
            childsBar.setItemLayoutResId(R.layout.rating_childs_bar_display_item);
            childsBar.setItemClickable(false);
            childsBar.setShowOnlySelected(true);
            childsBar.setChilds(categoryList);
        }
        // The arrow shows when the bar has no children or its first child is hidden, and goes away
        // once the first child is visible.
        helper.setGone(R.id.arrow, childsBar.getChildCount() >= 1 && childsBar.getChildAt(0).getVisibility() == View.VISIBLE ? false : true);
        // Rows without child options hide the bar entirely.
        childsBar.setVisibility(Utility.isNotEmpty(categoryList) ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds a hidden picker, aligned to the bottom of the R.id.window RelativeLayout. It is
     * attached only when the fragment's view exists.
     */
    private void showScorePicker() {
        scorePicker = new ClassRatingScorePicker(getActivity());
        scorePicker.setScore(0);
        scorePicker.setVisibility(View.GONE);
        // Confirm copies the picker's value into pendingScore and submits it for selectedItem.
        // Cancel only hides the picker.
        scorePicker.setPickerEventListener(new PickerBase.PickerEventListener() {
            @Override
            public void onConfirm() {
                hideScorePicker();
                if (selectedItem != null) {
                    pendingScore = scorePicker.getScore();
                    submitRating();
                }
            }

            @Override
            public void onCancel2() {
                hideScorePicker();
            }
        });
        View rootView = getView();
        if (rootView != null) {
            rootView = rootView.findViewById(R.id.window);
            RelativeLayout container = (RelativeLayout) rootView;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(scorePicker, layoutParams);
        }
    }

    private void hideScorePicker() {
        if (scorePicker != null && scorePicker.isShowing()) {
            scorePicker.hide();
        }
    }

    /**
     * Returns 0 when there is no rating or no score. onScoreChanged treats 0 as "nothing saved
     * yet".
     */
    public float getRatingScore(RatingRecordResp.Rating rating) {
        if (rating != null && rating.score != null) {
            return rating.score;
        }
        return 0.0f;
    }

    /**
     * Opens the publish screen for one item with its category, the rating method, the point range
     * and the rating day. The GMT createTime is reduced to a compact day string, or to null when
     * there is no rating.
     */
    protected void onPublishRemark(RatingRecordResp.RatingItem item) {
        super.onEntityClick(item);
        Intent i = PublishMessage.buildIntentWithType(getActivity(), null, GroupSession.getGroupNumber(), item.name, null, "128301");
        i.putExtra("category_id", String.valueOf(item.id));
        i.putExtra("category_name", item.name);
        i.putExtra("ratingType", getRatingMethod());
        RatingRecordResp.Rating detail = item.rating;
        String time;
        if (detail != null) {
            time = detail.createTime;
            Date date = DateTimeUtil.parseGmtTime(getActivity(), time);
            time = DateTimeUtil.formatCompactDay(date);
        } else {
            time = null;
        }
        i.putExtra("time", time);
        // item.rule is read without a null check, so every item here must carry a rule; section
        // rows, which have none, never reach this.
        i.putExtra("max", item.rule.maxPoint);
        i.putExtra("min", item.rule.minPoint);
        // Under "point", the record reloads whenever the publish screen returns (request 0x9002),
        // whatever the result code. Other methods start the screen without waiting for a result.
        if ("point".equals(getRatingMethod())) {
            startForResult(i, 0x9002, new BaseResponseFragment.OnResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    loadRatings();
                }
            });
        } else {
            startActivity(i);
        }
    }

    /**
     * Fed by the star bar. A score of exactly 0 marks the rating as cleared, so the submission
     * deletes it instead of sending 0.
     */
    protected void onScoreSubmitted(RatingRecordResp.RatingItem item, float score) {
        super.onEntityScore(item, score);
        if (canModify) {
            selectedItem = item;
            pendingScore = score;
            if (0 == score) {
                scoreCleared = true;
            } else {
                scoreCleared = false;
            }
            submitRating();
        }
    }

    /**
     * Prepares the picker for one row. The range end is the rule's maxScore, or 10 without a rule,
     * and the starting value is clamped into 0..max.
     */
    protected void showScorePickerFor(final RatingRecordResp.RatingItem item, final int position) {
        ViewUtil.hideSoftInput(scorePicker);
        scorePicker.setTitleText(StringUtils.nullToEmpty(item.name));
        int max = 10;
        if (item.rule != null) {
            max = item.rule.maxScore;
        }
        scorePicker.setEnd(max);
        // With no rating the picker starts at 0. With a rating whose score is null it starts at
        // max. A score of 12.7 with max 10 becomes intValue 12 and is then clamped to 10.
        Float score = 0f;
        if (item.rating != null) {
            score = item.rating.score;
        }
        int s = 0;
        if (score != null) {
            s = score.intValue();
            if (s > max) {
                s = max;
            } else {
                if (s < 0) {
                    s = 0;
                }
            }
        } else {
            s = max;
        }
        scorePicker.setScore(s);
        scorePicker.showAfterHidingKeyboard();
        // The tapped row is scrolled into view 50 ms after the picker is asked to show.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(position);
            }
        }, 50);
    }

    /**
     * Builds the "self" rating from the dialog's bar, so showChildsDialog must have run first.
     */
    protected void fillRatingData(RatingRecordResp data) {
        RatingRecordResp.Rating detail = new RatingRecordResp.Rating();
        data.rating = detail;
        detail.type = selectedItem.name;
        detail.typeId = selectedItem.id;
        detail.groupId = GroupSession.getGroupNumber();
        detail.userId = getUserId();
        detail.parentId = selectedItem.parentId;
        detail.method = getRatingMethod();
        List<CategoryResp.Category> childs = childsBar.getChilds();
        StringBuilder sb = new StringBuilder();
        BigDecimal ratingValue = new BigDecimal(0);
        // Selected ids are joined with commas and their extensions are summed as integers, so each
        // extension must parse as an int. For example, ids 3 (extension "2") and 7 (extension "5")
        // give ratingJson "3,7" and score 7.0.
        for (CategoryResp.Category category : childs) {
            Long key = category.getId();
            if (key != null) {
                Integer isSelect = category.getIsSelect();
                if (isSelect != null && 1 == isSelect) {
                    String value = category.getExtension();
                    sb.append(key).append(",");
                    ratingValue = ratingValue.add(new BigDecimal(Integer.parseInt(value)));
                }
            }
        }
        // With nothing selected, the rating is sent as a delete and carries no score.
        if (sb.length() < 1) {
            detail.isDelete = "1";
        } else {
            detail.score = ratingValue.floatValue();
            detail.ratingJson = sb.deleteCharAt(sb.length() - 1).toString();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // 0x1308 hides the submit progress, clears the flag and reloads, so rows always show
            // the stored state rather than the local input.
            case 0x1308: {
                hideProgress();
                scoreCleared = false;
                loadRatings();
            }
            break;

            case 0x1307: {
                RatingRecordResp resp = (RatingRecordResp) response.getData();
                RatingRecordResp.RatingRecord record = resp.ratingRecord;
                if (record != null) {
                    ratingMethod = record.ratingMethod;
                    RatingRecordResp.RatingMetaData ratingMethodMeta = record.ratingMethodMetaData;
                    if (ratingMethodMeta != null) {
                        // The same extension serves both purposes: it sets multiSelect, and for
                        // "star" it is parsed as the star count.
                        multiSelect = !"1".equals(ratingMethodMeta.extension);
                        if ("star".equals(getRatingMethod())) {
                            String s = ratingMethodMeta.extension;
                            starCount = Integer.parseInt(s);
                        } else if ("score".equals(getRatingMethod())) {
                            // 显示积分控件
                            showScorePicker();
                        }
                    }
                    // The first item's remark picks the layout: "1" groups the items under section
                    // rows, "0" shows them flat. Any other value adds the header but leaves the
                    // list unchanged.
                    List<RatingRecordResp.RatingItem> items = record.ratingItems;
                    if (!Utility.isEmpty(items)) {
                        String groupBy = items.get(0).remark;
                        addHeader(record.totalScore, groupBy);
                        if ("1".equals(groupBy)) {
                            groupItems(items);
                        } else if ("0".equals(groupBy)) {
                            onDataLoaded(items);
                        }
                    }
                }
            }
            break;

            default:
                super.handleResponse(response);
                break;

        }
    }

    public void convertSection(BaseRVHolderWrapper helper, RatingRecordResp.RatingItem item) {
        super.convertSectionItem(helper, item);
        helper.setText(R.id.section_title, item.name);
    }

    /**
     * Section rows from the base class are all bound by convertSection, which shows the section
     * name.
     */
    @Override
    public void convertSectionItem(BaseRVHolderWrapper helper, MultiItemEntity item) {
        convertSection(helper, (RatingRecordResp.RatingItem) item);
    }

    /**
     * Ordinary rows are all bound by convertRating.
     */
    @Override
    public void convertItem(BaseRVHolderWrapper helper, Object item) {
        convertRating(helper, (RatingRecordResp.RatingItem) item);
    }

    /**
     * Called by the levels bar for "rank". The row comes from the tag that convertRating set on
     * the bar.
     */
    @Override
    public void onRatingChanged2(RatingLevelsBar levelsBar, int index, float score) {
        if (canModify) {
            RatingRecordResp.RatingItem ratingItem = (RatingRecordResp.RatingItem) levelsBar.getTag();
            if (ratingItem != null) {
                onScoreChanged(ratingItem, score);
            }
        }
    }

    /**
     * Entity clicks from the base class open the publish screen for that row.
     */
    @Override
    protected void onEntityClick(MultiItemEntity item) {
        onPublishRemark((RatingRecordResp.RatingItem) item);
    }

    /**
     * Entity score callbacks go to onScoreSubmitted, the same path the star bar uses.
     */
    @Override
    protected void onEntityScore(MultiItemEntity item, float score) {
        onScoreSubmitted((RatingRecordResp.RatingItem) item, score);
    }

    /**
     * Groups items by parentName. Each group gets a synthetic RatingItem with itemType 1 and the
     * parent name, followed by its items. onItemClick skips rows with itemType 1 under "point".
     * Under "self", saved choices are also marked here.
     */
    @Override
    protected void groupItems(List data) {
        List list = new ListGrouper<String, RatingRecordResp.RatingItem>()
                .setItems(data)
                .setKeyFunction(new ListGrouper.GroupKeyFunction<String, RatingRecordResp.RatingItem>() {
                    @Override
                    public String apply(RatingRecordResp.RatingItem item) {
                        return item.parentName;
                    }
                })
                .setGroupHandler(new ListGrouper.GroupHandler<String, RatingRecordResp.RatingItem>() {
                    @Override
                    public void handle(String name, List<RatingRecordResp.RatingItem> arrayList, List<RatingRecordResp.RatingItem> dest) {
                        // The section row has no rating or rule. Its only fields are itemType and
                        // name.
                        RatingRecordResp.RatingItem ratingItem = new RatingRecordResp.RatingItem();
                        ratingItem.itemType = 1;
                        ratingItem.name = name;
                        dest.add(ratingItem);
                        if (Utility.isNotEmpty(arrayList)) {
                            dest.addAll(arrayList);

                            if ("self".equals(getRatingMethod())) {
                                for (RatingRecordResp.RatingItem item : arrayList) {
                                    markSelectedChilds(item);
                                }
                            }
                        }
                    }
                })
                .group();
        adapter.setData(list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_rating_bar;
    }

    /**
     * Shows the child options of one item in a dialog. The dialog's OK button dismisses it and
     * submits through fillRatingData. Items with no children open nothing.
     */
    protected void showChildsDialog(RatingRecordResp.RatingItem item) {
        if (item != null) {
            List<CategoryResp.Category> categoryList = item.childs;
            if (categoryList != null && !categoryList.isEmpty()) {
                // The dialog and its views are created only once, so a multiSelect value that
                // changes on a later load does not reach the existing dialog's bar.
                if (childsDialog == null) {
                    childsDialog = new Dialog(getActivity(), R.style.dialog);
                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.rating_childs_dialog, null);
                    dialogTitle = (TextView) v.findViewById(cn.soldalix.ui.R.id.title);
                    childsBar = (RatingChildsBar) v.findViewById(R.id.childs);
                    childsBar.setMultiSelect(multiSelect);
                    v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (childsDialog != null && childsDialog.isShowing()) {
                                childsDialog.dismiss();
                            }
                        }
                    });
                    v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (childsDialog != null && childsDialog.isShowing()) {
                                childsDialog.dismiss();
                            }

                            submitRating();
                        }
                    });

                    childsDialog.setContentView(v);
                }
                dialogTitle.setText(StringUtils.nullToEmpty(item.name));

                // The bar receives copies of the categories, so ticks made in the dialog do not
                // change item.childs. Only the submitted request and the reload that follows
                // update the rows.
                List<CategoryResp.Category> categories = new ArrayList<>(categoryList.size());
                CategoryResp.Category c;
                for (CategoryResp.Category category : categoryList) {
                    c = new CategoryResp.Category();
                    c.setId(category.getId());
                    c.setName(category.getName());
                    c.setIsSelect(category.getIsSelect());
                    c.setExtension(category.getExtension());
                    categories.add(c);
                }
                childsBar.setChilds(categories);
                childsDialog.show();
            }
        }
    }

    /**
     * Fed by the levels bar, or through onEntityScoreChanged. It stages the new score for
     * selectedItem and submits it.
     */
    protected void onScoreChanged(RatingRecordResp.RatingItem item, float score) {
        super.onEntityScoreChanged(item, score);
        if (canModify) {
            selectedItem = item;
            float ratingScore = getRatingScore(selectedItem.rating);
            // Choosing the saved nonzero score again clears it. For example, a saved 3 followed by
            // another tap on 3 sends a delete, while a tap on 4 sends 4. In the clearing case
            // pendingScore is left as it was.
            if (ratingScore != 0 && ratingScore == score) {
                scoreCleared = true;
            } else {
                pendingScore = score;
                scoreCleared = false;
            }
            submitRating();
        }
    }

    /**
     * Binds one rating row: the name, who rated it and when, then the single control that matches
     * the rating method.
     */
    public void convertRating(BaseRVHolderWrapper helper, RatingRecordResp.RatingItem item) {
        super.convertRatingItem(helper, item);
        helper.setText(R.id.key, StringUtils.nullToEmpty(item.name));
        RatingRecordResp.Rating detail = item.rating;
        // The "rated by" line appears only when the row has a rating, and shows the operator and
        // the hour and minute of createTime.
        helper.setGone(R.id.value, detail != null);
        if (detail != null) {
            String operator = detail.name;
            Date date = DateTimeUtil.parseGmtTime(getActivity(), detail.createTime);
            String time = date != null ? DateTimeUtil.formatHourMinute(getActivity(), date) : null;
            helper.setText(R.id.value, getString(R.string.rating_person_fmt, StringUtils.nullToEmpty(operator), StringUtils.nullToEmpty(time)));
        }
        // Each branch first hides the controls of the other methods, because recycled rows may
        // still show controls from an earlier bind.
        String method = getRatingMethod();
        if (StringUtils.isNotEmpty(method)) {
            if ("self".equals(method)) {
                setViewsGone(helper, R.id.rating_bar, R.id.levels, R.id.score);
                setupChildsBar(helper, item);
            } else if ("rank".equals(method)) {
                setViewsGone(helper, R.id.rating_bar, R.id.score, R.id.arrow, R.id.childs);
                // The tag and callback are set before setRating, so the bar can trace a change
                // back to this row.
                RatingLevelsBar levelsBar = helper.getView(R.id.levels);
                levelsBar.setEnabled(canModify);
                levelsBar.setTag(item);
                levelsBar.setCallback(this);
                helper.setGone(R.id.levels, true);
                levelsBar.setRating(getRatingScore(detail));
            } else if ("star".equals(method)) {
                // The listener is attached before setRating. The programmatic change that
                // setRating causes arrives with fromUser false, and onRatingChanged ignores it.
                setViewsGone(helper, R.id.levels, R.id.score, R.id.arrow, R.id.childs);
                helper.setGone(R.id.rating_bar, true);
                RatingBar ratingBar = helper.getView(R.id.rating_bar);
                ratingBar.setEnabled(canModify);
                ratingBar.setOnRatingBarChangeListener(this);
                if (starCount <= 0) {
                    starCount = 5;
                }
                ratingBar.setNumStars(starCount);
                ratingBar.setTag(item);
                ratingBar.setRating(getRatingScore(detail));
            } else if ("point".equals(method) || "score".equals(method)) {
                // 加分 || 积分
                setViewsGone(helper, R.id.levels, R.id.rating_bar, R.id.childs);
                // Both "point" and "score" show the saved score as text, or the add label when
                // unrated, with the arrow visible.
                helper.setGone(R.id.score, true);
                helper.setGone(R.id.arrow, true);
                helper.setText(R.id.score, detail == null ? getString(R.string.class_rating_point_add) : String.valueOf(detail.score));
            }
        }
    }

    /**
     * Rating rows from the base adapter path are bound by convertRating as well.
     */
    @Override
    public void convertRatingItem(BaseRVHolderWrapper helper, MultiItemEntity item) {
        convertRating(helper, (RatingRecordResp.RatingItem) item);
    }

    /**
     * Header callbacks are bound like section rows.
     */
    @Override
    public void convertHeader(BaseRVHolderWrapper helper, Object item) {
        convertSection(helper, (RatingRecordResp.RatingItem) item);
    }

    /**
     * Score-change callbacks from the base class go to onScoreChanged, the same path the levels
     * bar uses.
     */
    @Override
    protected void onEntityScoreChanged(MultiItemEntity item, float score) {
        onScoreChanged((RatingRecordResp.RatingItem) item, score);
    }

    /**
     * Flat list path, used when the remark is "0". Under "self", saved choices are marked before
     * the data reaches the adapter.
     */
    @Override
    protected void onDataLoaded(List data) {
        super.onDataLoaded(data);
        if ("self".equals(getRatingMethod())) {
            for (Object obj : data) {
                markSelectedChilds((RatingRecordResp.RatingItem) obj);
            }
        }
        adapter.setData(data);
    }

    /**
     * Opens the publish screen for a remark about the whole group rather than one item.
     */
    @Override
    protected void onAddRemark() {
        super.onAddRemark();
        Intent i = PublishMessage.buildIntentWithType(getActivity(), null, GroupSession.getGroupNumber(), GroupSession.getGroupName(), null, "128301");
        i.putExtra("rating_by", 3);
        i.putExtra("parent_group_number", GroupSession.getGroupNumber());
        startActivity(i);
    }

    /**
     * Opens the list of group remarks for the same message type.
     */
    @Override
    protected void onViewRemarks() {
        super.onViewRemarks();
        Intent i = NormalActivity.openRating(getActivity(), GroupSession.getGroupNumber(), GroupSession.getGroupName(), null, null, GroupSession.getGroupNumber(), 3);
        i.putExtra("message_type", "128301");
        i.putExtra("from_where","1");
        startActivity(i);
    }

    /**
     * Returns true only when a request was sent. It returns false when the method is still empty
     * or applyRating skips the submission. The progress shown here cannot be cancelled, and stays
     * up until 0x1308 hides it.
     */
    @Override
    protected boolean submitRating() {
        boolean f = false;
        super.submitRating();
        if (!StringUtils.isEmpty(getRatingMethod())) {
            RatingRecordResp data = new RatingRecordResp();
            if ("self".equals(getRatingMethod())) {
                fillRatingData(data);
            } else {
                if (applyRating(data)) {
                    return f;
                }
            }
            hideSoftInput();
            showProgress(R.string.submitting_data, false);
            // The requester is created lazily and shared with loadRatings, whichever of the two
            // runs first.
            if (evaluateServer == null) {
                evaluateServer = new GroupEvaluateRequester(getActivity().getApplicationContext());
            }
            evaluateServer.submitRatting(data, getResponseListener());
            f = true;
        }
        return f;
    }

    @Override
    public String getRatingMethod() {
        return ratingMethod;
    }

    /**
     * Requests the current group's rating record for the user. The 0x1307 response rebuilds the
     * list.
     */
    @Override
    protected void loadRatings() {
        if (evaluateServer == null) {
            evaluateServer = new GroupEvaluateRequester(getAppContext());
        }
        evaluateServer.loadRatingRecord(GroupSession.getGroupNumber(), getUserId(), getResponseListener());
    }

    /**
     * The custom_id footer adds a remark and an R.id.item view opens the remarks list. All other
     * clicks go to the base class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.custom_id) {
            onAddRemark();
        } else if(id == R.id.item){
            onViewRemarks();
        } else {
            super.onClick(v);
        }

    }

    /**
     * Clicks are ignored when editing is off. Otherwise the clicked row becomes selectedItem
     * before the method-specific input opens.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        if (canModify) {
            selectedItem = (RatingRecordResp.RatingItem) adapter.getItem(position);
            String ratingBy = getRatingMethod();
            // "self" opens the option dialog, "point" opens the publish screen for non-section
            // rows, and "score" opens the picker. Clicks under other methods only set
            // selectedItem.
            if ("self".equals(ratingBy)) {
                showChildsDialog(selectedItem);
            } else if ("point".equals(ratingBy) && selectedItem.getItemType() != 1) {
                onPublishRemark(selectedItem);
            } else if("score".equals(ratingBy)) {
                showScorePickerFor(selectedItem, position);
            }
        }
    }

    @Override
    public void onRatingChanged(RatingBar bar, float score, boolean fromUser) {
        // Only user drags submit a rating. The bind-time setRating in convertRating arrives with
        // fromUser false and is skipped.
        if (fromUser) {
            RatingRecordResp.RatingItem item = (RatingRecordResp.RatingItem) bar.getTag();
            if (item != null) {
                onScoreSubmitted(item, score);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.scho_aff_title);
    }

}
