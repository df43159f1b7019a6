/*
 * Shows a group's rating items in a sectioned list and sends the user's rating for one item. The
 * input mode comes from ratingType: star bars, a levels bar ("rank" and any other value), a dialog
 * of child categories ("self"), a number picker ("score"), or a subclass hook ("point"). onCreate
 * reads the arguments, onViewCreated wires the list, picker and footer, and onActivityCreated
 * normalizes ratingType and sets up row and remark clicks. Subclasses then call setListItems. Each
 * input handler first stores ratingItem, score and deleteRating, and only then calls submitRating,
 * which turns that shared state into a RatingSummary and hands it to GroupEvaluateRequester.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupEvaluateRequester;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.data.RatingSummary;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.RatingChildsBar;
import cn.soldalix.groups.ui.view.RatingLevelsBar;
import cn.soldalix.groups.ui.view.picker.ClassRatingScorePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Abstract base that receives its own row clicks, star changes, level changes, picker confirm or
 * cancel, and back presses. Subclasses supply getTitleText and may override the remark and item
 * hooks.
 */
public abstract class RatingBaseFragment extends BaseResponseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RatingBar.OnRatingBarChangeListener, RatingLevelsBar.OnRatingChangeListener, PickerBase.PickerEventListener, BackPressHandler {

    /** 班级号 */
    protected String groupNumber;
    /** 分类Id */
    protected String categoryId;
    /** 分类名称 */
    protected String categoryName;
    /** 父分类Id */
    protected String parentId;

    /**
     * Taken from the "extension_json" argument and only compared with "1", to choose single or
     * multi select for "self:" types.
     */
    private String extensionJson;

    /**
     * Read as already set by onActivityCreated. "self:" and "point:" prefixes are cut down to
     * "self" and "point". "star", "score" and "rank" are matched exactly, and any other value
     * takes the levels-bar paths.
     */
    protected String ratingType;

    /** 如果是 star 类型，该值表示星数 */
    protected int maxStars;

    /** 如果是 point 类型，该值表示最大值 */
    protected Integer maxPoint;

    /** 如果是 self 类型，是否多选 */
    protected boolean multiSelect;

    /**
     * Created on the first submit from the application context, then reused for every later
     * submit.
     */
    private GroupEvaluateRequester ratingRequester;

    /**
     * Pending value written by the star bar, levels bar or score picker just before submitRating,
     * and read only by fillGroupRating.
     */
    protected float score;
    /**
     * Item being rated, set by row clicks or read from a bar's tag. showRankDialog, getMaxScore
     * and the fill methods dereference it without a null check.
     */
    protected RatingItem ratingItem;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A type such as "self:x" with extension "1" becomes "self" with single select; any other
        // extension, null included, gives multi select. A "point:..." value just loses its suffix.
        if (ratingType != null) {
            if (ratingType.startsWith("self:")) {
                multiSelect = !"1".equals(extensionJson);
                ratingType = "self";
            } else if (ratingType.startsWith("point:")) {
                ratingType = "point";
            }
        }

        // Only these three modes react to row taps. Star and levels rows take input through their
        // own bars.
        if ("self".equals(ratingType) || "score".equals(ratingType) || "point".equals(ratingType)) {
            listView.setOnItemClickListener(this);
        }

        // Point mode hides the add-remark entry; every other mode shows it and routes its click to
        // onClick.
        if ("point".equals(ratingType)) {
            remarkView.setVisibility(View.GONE);
        } else {
            remarkView.setVisibility(View.VISIBLE);
            remarkView.setOnClickListener(this);
            TextView keyView = (TextView) remarkView.findViewById(R.id.key);
            keyView.setText(R.string.class_rating_add_remark);
            // The cast works because remarkView sits inside a footer layout whose children use
            // margin-capable params.
            MarginLayoutParams mlp = (MarginLayoutParams) remarkView.getLayoutParams();
            mlp.topMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);
            UIAction.setBackgroundKeepPadding(remarkView, R.drawable.bg_pref_item_divider_none);
        }

    }

    /**
     * Dialogs still showing when the view is torn down would stay attached to the activity's
     * window, so both are dismissed here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (childsDialog != null && childsDialog.isShowing()) {
            childsDialog.dismiss();
        }

        if (rankDialog != null && rankDialog.isShowing()) {
            rankDialog.dismiss();
        }
    }

    /**
     * Assigned in onViewCreated; setListItems and the score picker's scroll step depend on it.
     */
    protected ListView listView;
    protected RatingAdapter adapter;

    /**
     * The first call builds the adapter with the ratingType and maxStars current at that moment;
     * later calls only swap the items, so changes to those two fields afterwards do not reach the
     * adapter. The list mixes Category section headers and RatingItem rows, as told apart by
     * getItemViewType.
     */
    protected void setListItems(List categoryList) {
        if (adapter == null) {
            adapter = new RatingAdapter(getActivity(), ratingType, maxStars);
            adapter.setLevelListener(this);
            if ("star".equals(ratingType)) {
                adapter.setRatingListener(this);
            }
            adapter.setItems(categoryList);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(categoryList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header views give a negative adjusted position and are ignored.
        if (parent instanceof ListView) {
            if (position - ((ListView)parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        // Section headers are Category objects, so this cast assumes only RatingItem rows reach
        // here. The footer was added with null data, so it yields null and returns below.
        ratingItem = (RatingItem) parent.getItemAtPosition(position);
        if (ratingItem == null) {
            return;
        }

        // A self tap opens the child dialog, a score tap opens the picker, and a point tap closes
        // any picker and defers to onItemSelected. Anything else opens the rank dialog.
        if ("self".equals(ratingType)) {
            showChildsDialog();
        } else if ("score".equals(ratingType)) {
            showScorePicker(position);
        } else if ("point".equals(ratingType)) {
            dismissPicker();
            onItemSelected(ratingItem);
        } else {
            showRankDialog();
        }
    }

    /**
     * Point-mode hook; the default does nothing.
     */
    protected void onItemSelected(RatingItem ratingItem) {

    }

    // //////////////////////////  方式为 "self" 点评  ////////////////////////////////
    protected RatingChildsBar childsBar;
    /**
     * Built once on first use and reused, so its title and children are refreshed on every show.
     */
    protected Dialog childsDialog;
    protected TextView childsTitle;
    /**
     * Returns without showing anything when the item has no category or the category has no
     * children.
     */
    protected synchronized void showChildsDialog() {
        if (ratingItem.category == null) {
            return;
        }
        List<Category> childs = ratingItem.category.getChilds();
        if (childs == null || childs.isEmpty()) {
            return;
        }

        if (childsDialog == null) {
            childsDialog = new Dialog(getActivity(), R.style.dialog);
            View childsView = LayoutInflater.from(getActivity()).inflate(R.layout.rating_childs_dialog, null);
            childsTitle = (TextView) childsView.findViewById(R.id.title);
            childsBar = (RatingChildsBar) childsView.findViewById(R.id.childs);
            // Applied only when the dialog is first built; later changes to multiSelect do not
            // reach the existing bar.
            childsBar.setMultiSelect(multiSelect);
            childsView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childsDialog != null && childsDialog.isShowing()) {
                        childsDialog.dismiss();
                    }
                }
            });

            childsView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childsDialog != null && childsDialog.isShowing()) {
                        childsDialog.dismiss();
                    }
                    // Forwards the OK view to onClick, whose R.id.ok branch calls submitRating;
                    // the dialog is dismissed first.
                    RatingBaseFragment.this.onClick(v);
                }
            });

            childsDialog.setContentView(childsView);
        }

        childsTitle.setText(StringUtils.nullToEmpty(getTitleText(ratingItem)));

        // The dialog edits fresh Category copies, so toggles made in it do not touch the objects
        // in ratingItem's category. Cancelling therefore leaves the list as it was.
        List<Category> tmpChilds = new ArrayList<Category>(childs.size());
        for (Category category : childs) {
            Category tmpChild = new Category();
            tmpChild.setId(category.getId());
            tmpChild.setName(category.getName());
            tmpChild.setIsSelect(category.getIsSelect());
            tmpChild.setExtension(category.getExtension());
            tmpChilds.add(tmpChild);
        }

        childsBar.setChilds(tmpChilds);
        childsDialog.show();
    }

    // //////////////////////////  方式为 "rank" 排名  ////////////////////////////////
    private Dialog rankDialog;
    private TextView rankTitle;
    protected RatingLevelsBar levelsBar;
    /**
     * Lazily built like the child dialog. ratingItem must be non-null, which onItemClick ensures
     * before calling.
     */
    private synchronized void showRankDialog() {
        if (rankDialog == null) {
            rankDialog = new Dialog(getActivity(), R.style.dialog);
            View rankView = LayoutInflater.from(getActivity()).inflate(R.layout.rating_rank_dialog, null);
            rankTitle = (TextView) rankView.findViewById(R.id.title);
            levelsBar = (RatingLevelsBar) rankView.findViewById(R.id.levels);
            rankView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rankDialog != null && rankDialog.isShowing()) {
                        rankDialog.dismiss();
                    }
                }
            });

            rankView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rankDialog != null && rankDialog.isShowing()) {
                        rankDialog.dismiss();
                    }
                    // As in the child dialog, OK dismisses and then goes through onClick to
                    // submitRating.
                    RatingBaseFragment.this.onClick(v);
                }
            });

            rankDialog.setContentView(rankView);
        }

        rankTitle.setText(StringUtils.nullToEmpty(getTitleText(ratingItem)));
        // Preloads the levels bar with the item's current score before showing.
        levelsBar.setRating(ratingItem.getScoreValue());

        rankDialog.show();
    }

    protected View remarkView;

    /**
     * Title shown on each row, in both dialogs and in the score picker.
     */
    protected abstract String getTitleText(RatingItem ratingItem);

    /**
     * Null when the item has no category; the adapter treats null or empty as "hide the child
     * bar".
     */
    protected List<Category> getChilds(RatingItem ratingItem) {
        return ratingItem.category != null ? ratingItem.category.getChilds() : null;
    }

    /**
     * Returns false when fillGroupRating refuses the value, and no request is made then. Otherwise
     * it shows a non-cancelable progress message, sends the summary and returns true. Self mode is
     * never refused here.
     */
    protected boolean submitRating() {
        RatingSummary ratingSummary = new RatingSummary();
        if ("self".equals(ratingType)) {
            fillSelfRating(ratingSummary);
        } else {
            if (fillGroupRating(ratingSummary)) {
                return false;
            }
        }

        initHandler();
        showProgress(R.string.submitting_data, false);
        // One requester instance serves every submit from this fragment.
        if (ratingRequester == null) {
            ratingRequester = new GroupEvaluateRequester(getActivity().getApplicationContext());
        }
        ratingRequester.saveGroupEvaluates(ratingSummary, 0, new WeakRefResponseListener(this));
        return true;
    }

    /**
     * Copies the item's maxPoint only in point mode; otherwise maxPoint is left unchanged.
     */
    protected void initMaxPoint(RatingItem ratingItem) {
        if ("point".equals(ratingType)) {
            maxPoint = ratingItem.maxPoint;
        }
    }

    /**
     * Unboxed to int by showScorePicker, so the item's rule and its maxScore must be non-null
     * there.
     */
    protected Integer getMaxScore() {
        return ratingItem.rule.maxScore;
    }

    /**
     * Builds the group rating from the shared score. It returns true to veto only for a negative
     * "score" value, or a value of 0 or less for unknown types. Star, point and rank pass any
     * value, so a star rating of 0 goes on and is marked as a delete through deleteRating.
     */
    private boolean fillGroupRating(RatingSummary summary) {
        float score = 0;
        if ("star".equals(ratingType)) {
            score = this.score;
        } else if ("score".equals(ratingType)) {
            score = this.score;
            // A "score" value below 0 is not sent; returning true tells submitRating to stop
            // before any request.
            if (score < 0) {
                return true;
            }
        } else if ("point".equals(ratingType)) {
            score = this.score;
        } else if ("rank".equals(ratingType)) {
            score = this.score;
        } else {
            score = this.score;
            if (score <= 0) {
                return true;
            }
        }

        // With no category, the type id, name and parent come from the fragment arguments. For
        // example, with categoryId "12" and parentId "3", the type id becomes 12 and the parent 3.
        // With a category, they come from it.
        Category category = ratingItem.category;
        boolean b = category == null;
        RatingItem groupRating = new RatingItem();
        Long id = b ? Long.valueOf(categoryId) : category.getId();
        String name = b ? categoryName : category.getName();
        String parentId2 = b ? parentId : category.getParentId();
        // The group number follows the opposite choice: from the item's group when there is no
        // category, otherwise from the fragment's groupNumber.
        String number = b ? ratingItem.group.getNumber() : groupNumber;

        groupRating.setTypeId(id);
        groupRating.setType(name);
        groupRating.setGroupId(number);
        // Long.valueOf throws NumberFormatException when the chosen parent id is null or not
        // numeric.
        groupRating.parentId = Long.valueOf(parentId2);
        groupRating.method = ratingItem.ratingMethod;

        groupRating.userId = getUserId2();
        // A delete sends isDelete "1" and leaves the score unset; otherwise only the score is set.
        if (deleteRating) {
            groupRating.isDelete = "1";
        } else {
            groupRating.setScore(score);
        }

        summary.groupRating = groupRating;

        return false;
    }

    /**
     * Needs ratingItem.category to be non-null and childsBar to exist, that is, the child dialog
     * has been built at least once. The children are read from the bar, not from the item.
     */
    protected void fillSelfRating(RatingSummary summary) {
        RatingItem selfRating = new RatingItem();
        summary.groupRating = selfRating;

        Category category = ratingItem.category;
        selfRating.setType(category.getName());
        selfRating.setTypeId(category.getId());
        selfRating.setGroupId(groupNumber);
        selfRating.userId = getUserId2();
        selfRating.parentId = Long.parseLong(category.getParentId());
        selfRating.method = ratingItem.ratingMethod;
        List<Category> childs = childsBar.getChilds();
        StringBuilder buffer = new StringBuilder();

        BigDecimal sum = new BigDecimal(0);
        // Selected children (isSelect 1 with an id) give a comma list of ids and a sum of their
        // extensions parsed as int. For example, id 3 with extension "2" and id 7 with extension
        // "5" give ratingJson "3,7" and score 7. A non-numeric extension throws
        // NumberFormatException.
        for (Category child : childs) {
            Long id = child.getId();
            if (id != null) {
                Integer status = child.getIsSelect();
                if (status != null && 1 == status) {
                    buffer.append(id);
                    buffer.append(",");

                    sum = sum.add(new BigDecimal(Integer.parseInt(child.getExtension())));
                }
            }
        }

        // With nothing selected, the rating is sent as a delete instead of a score of 0.
        if (buffer.length() < 1) {
            selfRating.isDelete = "1";
        } else {
            selfRating.setScore(sum.floatValue());
            // Drops the trailing comma left by the loop.
            selfRating.ratingJson = buffer.deleteCharAt(buffer.length() - 1).toString();
        }
    }

    /**
     * Sets up the picker range 0..maxScore and preselects the current score clamped into that
     * range. With max 10, a score of 12 shows 10, -1 shows 0, and no score shows 10. The decimal
     * part is dropped, so 7.8 shows 7.
     */
    protected synchronized void showScorePicker(int position) {
        scorePicker.setTitleText(StringUtils.nullToEmpty(getTitleText(ratingItem)));
        int maxScore = getMaxScore();
        scorePicker.setEnd(maxScore);
        Float scoreValue = ratingItem.getScoreValue();
        if (scoreValue != null) {
            int value = scoreValue.intValue();
            if (value > maxScore) {
                value = maxScore;
            } else {
                if (value < 0) {
                    value = 0;
                }
            }
            scorePicker.setScore(value);
        } else {
            scorePicker.setScore(maxScore);
        }

        scorePicker.showAfterHidingKeyboard();

        // After a short delay, a tapped row at or below the last visible position is scrolled up.
        // Its top is placed one first-child height above the list's measured bottom, keeping it in
        // view.
        final int p = position;
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task may run after the fragment is detached, so it does nothing
                // then.
                if (isAdded()) {
                    if (p >= listView.getLastVisiblePosition()) {
                        listView.setSelectionFromTop(p, listView.getMeasuredHeight() - listView.getChildAt(0).getMeasuredHeight());
                    }
                }
            }
        }, 50);
    }

    // //////////////////////////  方式为 "score" 点评  ////////////////////////////////
    protected ClassRatingScorePicker scorePicker;

    /**
     * Tolerates a picker that was never found in the layout.
     */
    private void dismissPicker() {
        if (scorePicker != null) {
            scorePicker.hide();
        }
    }

    /**
     * Submits only when an item is chosen and the picker is actually showing, taking the picker's
     * value as the score. The picker is hidden in every case.
     */
    @Override
    public void onConfirm() {
        if (ratingItem != null && scorePicker.isShowing()) {
            this.score = scorePicker.getScore();
            submitRating();
        }
        scorePicker.hide();
    }

    @Override
    public void onCancel2() {
        scorePicker.hide();
    }

    /**
     * Consumes back only to close an open picker; otherwise the press is left to the host.
     */
    @Override
    public boolean onBackPressed() {
        if (scorePicker.isShowing()) {
            scorePicker.hide();
            return true;
        }
        return false;
    }

    /**
     * Programmatic setRating calls, such as the adapter binding a row, arrive with fromUser false
     * and are ignored, so binding never triggers a submit. The bar's tag supplies the item, and
     * dragging to 0 stars turns the submit into a delete.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        RatingItem item = (RatingItem) ratingBar.getTag();
        if (item != null) {
            ratingItem = item;
            this.score = rating;
            if (0.0f == rating) {
                this.deleteRating = true;
            } else {
                this.deleteRating = false;
            }
            submitRating();
        }
    }

    /**
     * Works as a toggle on the item's stored score. If that score is 0, the tapped level is saved.
     * Otherwise any tap deletes the existing rating, whatever position was tapped. getScoreValue
     * is compared directly, so it must not be null.
     */
    @Override
    public void onRatingChanged2(RatingLevelsBar ratingBar, int position, float rating) {
        RatingItem item = (RatingItem) ratingBar.getTag();
        if (item != null) {
            ratingItem = item;
            if (ratingItem.getScoreValue() == 0.0f) {
                this.score = rating;
                this.deleteRating = false;
            } else {
                this.deleteRating = true;
            }
            submitRating();
        }
    }

    /**
     * Set by the two bar handlers and read only by fillGroupRating, which chooses between sending
     * a delete and sending the score.
     */
    private boolean deleteRating;

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.class_rating, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before onActivityCreated, so listView, scorePicker and remarkView exist when that
        // method and setListItems use them.
        listView = (ListView) view.findViewById(R.id.list);
        scorePicker = (ClassRatingScorePicker) view.findViewById(R.id.score_picker);
        scorePicker.setStart(0);
        scorePicker.setPickerEventListener(this);
        // The footer is defined in the layout, then detached and re-added as a non-selectable list
        // footer. A View can have only one parent, and list children need AbsListView params.
        View footer = view.findViewById(R.id.footer);
        ((ViewGroup) footer.getParent()).removeView(footer);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(footer, null, false);
        UIAction.addBottomSpacerList(listView);

        // Only looked up here; its visibility and click handling are set in onActivityCreated
        // according to the rating type.
        remarkView = footer.findViewById(R.id.add_remark);
        View viewResult = footer.findViewById(R.id.view_remarks);
        viewResult.setOnClickListener(this);
        TextView keyView = (TextView) viewResult.findViewById(R.id.key);
        keyView.setText(R.string.class_rating_view_remarks);
        MarginLayoutParams mlp = (MarginLayoutParams) viewResult.getLayoutParams();
        mlp.topMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);
        UIAction.setBackgroundKeepPadding(viewResult, R.drawable.bg_pref_item_divider_none);
    }

    /**
     * getArguments must be non-null, since every key is read from it without a check.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        groupNumber = argument.getString("group_number");
        categoryId = argument.getString("category_id");
        categoryName = argument.getString("category_name");
        parentId = argument.getString("parent_id");
        extensionJson = argument.getString("extension_json");

        // maxStars stays 0 when the key is absent; the adapter then uses 5 for star rows. An empty
        // value or one that is not a number, such as "abc", also gives 5.
        if (argument.containsKey("ratingNumber")) {
            String number = argument.getString("ratingNumber");
            if (StringUtils.isEmpty(number)) {
                maxStars = 5;
            } else {
                try {
                    maxStars = Integer.parseInt(number);
                } catch (NumberFormatException e) {
                    maxStars = 5;
                }
            }
        }
    }

    /**
     * Shared click entry for the title back button, the dialogs' OK buttons, and the two footer
     * entries. Both remark actions close the score picker before calling their hooks.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            closeSelf();
        } else if (id == R.id.ok) {
            submitRating();
        } else if (id == R.id.add_remark) {
            dismissPicker();
            onAddRemark();
        } else if (id == R.id.view_remarks) {
            dismissPicker();
            onViewRemarks();
        }
    }

    /**
     * Hooks for the footer entries; the defaults do nothing.
     */
    protected void onAddRemark() {}

    protected void onViewRemarks() {}

    /**
     * Inner class, so it can reach the fragment's getTitleText, getChilds and getString. type and
     * maxStars are fixed when it is built.
     */
    public class RatingAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;
        private Context context;
        private String type;

        private RatingBar.OnRatingBarChangeListener ratingListener;
        private RatingLevelsBar.OnRatingChangeListener levelListener;
        private int maxStars;

        public RatingAdapter(Context context, String type, int maxStars) {
            this.context = context;
            this.type = type;
            this.inflater = LayoutInflater.from(context);
            this.maxStars = maxStars;
        }

        /**
         * The last row gets the divider-less background.
         */
        @Override
        protected int getDividerRes(int position, boolean isLast) {
            return position == getCount() - 1 ? R.drawable.bg_pref_item_divider_none : super.getDividerRes(position, isLast);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int viewType) {
            View rv = convertView;
            ViewHolder holder;
            switch (viewType) {
                case 0:
                    if (convertView == null) {
                        convertView = this.inflater.inflate(R.layout.list_section_item, parent, false);
                    }

                    Category section = (Category) getItem(position);
                    TextView item = (TextView) convertView.findViewById(R.id.section_title);
                    item.setText(section != null ? StringUtils.nullToEmpty(section.getName()) : "");
                    break;

                default:
                    // Row views are built once and then reused. The star listener and star count
                    // are set only at inflation, so setRatingListener must come before the first
                    // bind, as setListItems does. A maxStars of 0 or less becomes 5 here and stays
                    // in the field.
                    if (rv == null) {
                        convertView = this.inflater.inflate(R.layout.item_rating_bar, parent, false);
                        holder = new ViewHolder();
                        convertView.setTag(holder);
                        holder.keyView = (TextView) convertView.findViewById(R.id.key);
                        holder.valueView = (TextView) convertView.findViewById(R.id.value);
                        holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
                        holder.levelsBar = (RatingLevelsBar) convertView.findViewById(R.id.levels);
                        holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                        holder.childsBar = (RatingChildsBar) convertView.findViewById(R.id.childs);
                        holder.childsBar.setItemLayoutResId(R.layout.rating_childs_bar_display_item);
                        RatingChildsBar bar = holder.childsBar;
                        bar.setShowOnlySelected(true);
                        bar.setItemClickable(false);
                        holder.scoreView = (TextView) convertView.findViewById(R.id.score);
                        if ("star".equals(type)) {
                            holder.ratingBar.setOnRatingBarChangeListener(ratingListener);
                            if (maxStars <= 0) {
                                maxStars = 5;
                            }
                            holder.ratingBar.setNumStars(maxStars);
                        }
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    // A row whose item is null keeps the reused view's previous content.
                    RatingItem ratingItem = (RatingItem) getItem(position);
                    if (ratingItem == null) {
                        break;
                    }

                    holder.keyView.setText(StringUtils.nullToEmpty(getTitleText(ratingItem)));

                    String person = ratingItem.getUserName();
                    String time = null;
                    // The time stays null when ratingTime cannot be parsed, and then shows as
                    // empty in the person line.
                    Date date = DateTimeUtil.parseDate(context, ratingItem.ratingTime);
                    if (date != null) {
                        time = DateTimeUtil.formatDate(context, date);
                    }

                    // The "rated by" line appears only when the item has a user name.
                    if (!StringUtils.isEmpty(person)) {
                        TextView textView = holder.valueView;
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(getString(R.string.rating_person_fmt, StringUtils.nullToEmpty(person), StringUtils.nullToEmpty(time)));
                    } else {
                        holder.valueView.setVisibility(View.GONE);
                    }

                    if ("star".equals(type)) {
                        holder.ratingBar.setVisibility(View.VISIBLE);
                        float value = ratingItem.getScoreValue();
                        // The stars show at most maxStars.
                        if (value > maxStars) {
                            value = maxStars;
                        }
                        holder.ratingBar.setRating(value);
                        // The tag is how onRatingChanged finds the item behind the bar.
                        holder.ratingBar.setTag(ratingItem);

                        holder.childsBar.setVisibility(View.GONE);
                        holder.levelsBar.setVisibility(View.GONE);
                        holder.scoreView.setVisibility(View.GONE);
                        holder.arrowView.setVisibility(View.GONE);
                    } else if ("self".equals(type)) {

                        // The child bar shows only selected children and cannot be clicked. It is
                        // hidden when there are no children.
                        holder.childsBar.setVisibility(View.VISIBLE);
                        List<Category> childs = getChilds(ratingItem);
                        if (Utility.isNotEmpty(childs)) {
                            holder.childsBar.setChilds(childs);
                        } else {
                            holder.childsBar.setVisibility(View.GONE);
                        }

                        holder.ratingBar.setVisibility(View.GONE);
                        holder.levelsBar.setVisibility(View.GONE);
                        holder.scoreView.setVisibility(View.GONE);

                        // The arrow hides when the bar's first child view is visible. It shows
                        // otherwise, including when the bar has no child views.
                        if (holder.childsBar.getChildCount() >= 1 && holder.childsBar.getChildAt(0).getVisibility() == View.VISIBLE) {
                            holder.arrowView.setVisibility(View.GONE);
                        } else {
                            holder.arrowView.setVisibility(View.VISIBLE);
                        }
                    } else if ("score".equals(type)) {
                        holder.ratingBar.setVisibility(View.GONE);
                        holder.childsBar.setVisibility(View.GONE);
                        holder.levelsBar.setVisibility(View.GONE);
                        holder.scoreView.setVisibility(View.VISIBLE);
                        holder.arrowView.setVisibility(View.VISIBLE);
                        Float score = ratingItem.getScore();
                        // The "add" text appears when there is no score or no rater name.
                        // Otherwise the score is formatted as an int, so 7.8 shows as 7.
                        if (score == null || StringUtils.isEmpty(ratingItem.getUserName())) {
                            holder.scoreView.setText(R.string.class_rating_point_add);
                        } else {
                            holder.scoreView.setText(context.getString(R.string.class_rating_score_fmt, score.intValue()));
                        }
                    } else if ("point".equals(type)) {
                        holder.ratingBar.setVisibility(View.GONE);
                        holder.childsBar.setVisibility(View.GONE);
                        holder.levelsBar.setVisibility(View.GONE);
                        holder.scoreView.setVisibility(View.VISIBLE);
                        holder.arrowView.setVisibility(View.VISIBLE);
                        // Point rows show the item's description as their value, or the "add" text
                        // when it is empty.
                        String description = ratingItem.getDescription();
                        if (StringUtils.isEmpty(description)) {
                            holder.scoreView.setText(R.string.class_rating_point_add);
                        } else {
                            holder.scoreView.setText(ratingItem.getDescription());
                        }
                    } else {
                        // Default levels row: the callback and tag let onRatingChanged2 find the
                        // item when a level is tapped.
                        holder.levelsBar.setVisibility(View.VISIBLE);
                        holder.levelsBar.setCallback(levelListener);
                        holder.arrowView.setVisibility(View.GONE);
                        holder.levelsBar.setRating(ratingItem.getScoreValue());
                        holder.levelsBar.setTag(ratingItem);
                        holder.ratingBar.setVisibility(View.GONE);
                        holder.childsBar.setVisibility(View.GONE);
                        holder.scoreView.setVisibility(View.GONE);
                    }
                    break;
            }
            return convertView;
        }

        public void setRatingListener(RatingBar.OnRatingBarChangeListener listener) {
            ratingListener = listener;
        }

        public void setLevelListener(RatingLevelsBar.OnRatingChangeListener listener) {
            levelListener = listener;
        }

        /**
         * A Category is a section header (type 0); anything else is a rating row (type 1).
         */
        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            return item instanceof Category ? 0 : 1;
        }

        /**
         * Caches every widget of a rating row, so reuse skips the findViewById lookups.
         */
        class ViewHolder {
            TextView keyView;
            TextView valueView;
            RatingBar ratingBar;
            RatingLevelsBar levelsBar;
            ImageView arrowView;
            RatingChildsBar childsBar;
            TextView scoreView;
        }
    }
}
