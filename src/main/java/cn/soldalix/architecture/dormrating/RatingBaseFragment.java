/*
 * Shows a list of rating rows, grouped under category headers, and turns the user's input into a
 * rating request sent through DormRatingManager. The adapter draws each row according to
 * ratingType: a star bar, a level bar, a score label, or the chosen child options. Taps open a
 * level dialog, a child-selection dialog or a score picker, and each path ends in submitRating.
 * Calls must come in order: onCreate reads the arguments, onViewCreated binds the views,
 * onActivityCreated normalizes ratingType, and only then may setAdapterData run. The dialogs, the
 * picker and the submit path all read parentItem, ratingScore and deleteMode, so parentItem must
 * be set before a row is acted on.
 */
package cn.soldalix.architecture.dormrating;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormRatingManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.RatingItem;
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
 * 班级评分, 评星通用基类
 */
public abstract class RatingBaseFragment extends BaseResponseFragment
    implements View.OnClickListener,
    AdapterView.OnItemClickListener,
    RatingBar.OnRatingBarChangeListener,
    RatingLevelsBar.OnRatingChangeListener,
    PickerBase.PickerEventListener, BackPressHandler {

  protected ListView listView;
  protected RatingAdapter adapter;
  protected View remarkView;
  protected String groupNumber;
  protected String categoryId;
  protected String categoryName;
  protected String parentId;
  /**
   * Set only by initPointLimit, and only when the rating type is "point".
   */
  protected Integer maxPoint;

  /**
   * Holds values such as "star", "self", "score", "point" or "rank"; onActivityCreated strips the
   * "self:" and "point:" prefixes. The adapter keeps its own copy from when it was built.
   */
  protected String ratingType;
  /**
   * Stays 0 when the "ratingNumber" argument is missing, and is 5 when that argument is empty or
   * not a number. The adapter falls back to 5 stars for any value of 0 or less.
   */
  protected int ratingCount;
  /**
   * For self ratings this is true unless extensionJson is "1". It decides whether ratingJson is
   * split on commas or read as a single id.
   */
  protected boolean multiSelect;
  /**
   * Holds the last value from the star bar, the level bar or the score picker; buildRatingData
   * reads it when submitting.
   */
  protected float ratingScore;
  /**
   * When true, the request carries isDelete "1" instead of a score.
   */
  private boolean deleteMode;
  private DormRatingManager submitter;
  private String extensionJson;
  protected ClassRatingScorePicker scorePicker;
  /**
   * The row currently being rated. It is never assigned in this class, yet the dialog, picker and
   * submit paths dereference it.
   */
  protected RatingItem parentItem;
  protected Dialog childsDialog;

  protected RatingChildsBar childsBar;
  protected TextView childsTitle;

  protected RatingLevelsBar levelsBar;
  private Dialog levelsDialog;
  private TextView levelsTitle;

  public String placeId;

  /**
   * Has two view types: Category objects become section headers (type 0), and every other item
   * becomes a RatingItem row (type 1).
   */
  public class RatingAdapter extends SectionedListAdapter {
    class RatingViewHolder {
      TextView keyView;
      TextView valueView;
      RatingBar ratingBar;
      ImageView arrowView;

      RatingChildsBar childsBar;
      TextView scoreView;
      RatingLevelsBar levelsBar;
    }

    private Context context;
    private int maxStars;
    private String ratingType;
    private LayoutInflater inflater;
    private RatingBar.OnRatingBarChangeListener ratingChangeListener;
    private RatingLevelsBar.OnRatingChangeListener levelsCallback;

    /**
     * The type and star count are fixed here. Because setAdapterData builds the adapter only once,
     * later changes to the fragment's fields do not reach it.
     */
    public RatingAdapter(Context context, String type, int count) {
      this.context = context;
      this.ratingType = type;
      inflater = LayoutInflater.from(context);
      this.maxStars = count;
    }

    /**
     * Must be called before rows are inflated, because the listener is attached only when a row
     * view is first created.
     */
    public void setRatingChangeListener(RatingBar.OnRatingBarChangeListener listener) {
      this.ratingChangeListener = listener;
    }

    public void setLevelsCallback(RatingLevelsBar.OnRatingChangeListener callback) {
      this.levelsCallback = callback;
    }

    @Override
    public int getItemViewType(int position) {
      return getItem(position) instanceof Category ? 0 : 1;
    }

    @Override
    protected int getDividerRes(int position, boolean isFirstItemInSection) {
      // The last row gets a divider-free background, so the list ends with no trailing line.
      if (position == getCount() - 1) {
        return R.drawable.bg_pref_item_divider_none;
      }
      return super.getDividerRes(position, isFirstItemInSection);
    }

    @Override
    public View createItemView(int position, View view, ViewGroup parent, int type) {
      switch (type) {
        case 0: { // category
          if (view == null) {
            view = inflater.inflate(R.layout.list_section_item, parent, false);
          }
          Category category = (Category) getItem(position);
          TextView title = (TextView) view.findViewById(R.id.section_title);
          title.setText(category != null ? StringUtils.nullToEmpty(category.getName()) : "");
          break;
        }

        default: { // rating item
          RatingViewHolder holder;
          if (view == null) {
            view = inflater.inflate(R.layout.item_rating_bar, parent, false);
            holder = new RatingViewHolder();
            // Stores the holder in the view's tag so a recycled row skips the findViewById
            // lookups.
            view.setTag(holder);

            holder.keyView = (TextView) view.findViewById(R.id.key);
            holder.valueView = (TextView) view.findViewById(R.id.value);

            holder.ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
            holder.levelsBar = (RatingLevelsBar) view.findViewById(R.id.levels);
            holder.arrowView = (ImageView) view.findViewById(R.id.arrow);

            holder.childsBar = (RatingChildsBar) view.findViewById(R.id.childs);
            holder.childsBar.setItemLayoutResId(R.layout.rating_childs_bar_display_item);
            holder.childsBar.setShowOnlySelected(true);
            holder.childsBar.setItemClickable(false);

            holder.scoreView = (TextView) view.findViewById(R.id.score);

            // The star listener and star count are applied only at inflation, and recycled star
            // rows keep them.
            if ("star".equals(ratingType)) {
              holder.ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
              holder.ratingBar.setNumStars(maxStars > 0 ? maxStars : 5);
            }
          } else {
            holder = (RatingViewHolder) view.getTag();
          }

          RatingItem item = (RatingItem) getItem(position);
          if (item == null) {
            break;
          }

          holder.keyView.setText(StringUtils.nullToEmpty(getItemTitle(item)));
          // The subtitle shows the rater's name and the hour:minute of the creation time. If the
          // time cannot be parsed, only the name appears.
          if (item.dormitoryRating != null) {
            Date date = DateTimeUtil.parseGmtTime(context, item.dormitoryRating.getCreateTime());
            String s = null;
            if (date != null) {
              s = DateTimeUtil.formatHourMinute(context, date);
            }
            holder.valueView.setVisibility(View.VISIBLE);
            holder.valueView.setText(getString(R.string.rating_person_fmt, StringUtils.nullToEmpty(item.dormitoryRating.getName()), StringUtils.nullToEmpty(s)));
          } else {
            holder.valueView.setVisibility(View.GONE);
          }

          if ("star".equals(ratingType)) {
            holder.ratingBar.setVisibility(View.VISIBLE);
            float score = 0;
            if (item.dormitoryRating != null) {
              score = item.dormitoryRating.getRatingValue();
            }

            // Values above 5 are capped at 5 whatever maxStars is; for example, a stored 7 is
            // shown as 5.
            if (score > 5) {
              score = 5;
            }

            holder.ratingBar.setRating(score);
            // The row's item is kept in the bar's tag.
            holder.ratingBar.setTag(item);

            holder.childsBar.setVisibility(View.GONE);
            holder.levelsBar.setVisibility(View.GONE);

            holder.scoreView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);
          } else if ("self".equals(ratingType)) {
            holder.childsBar.setVisibility(View.VISIBLE);
            // Shows the selected child options. The bar is hidden when the item has no rating or
            // no matching children.
            List<Category> childs = getSelectedChilds(item);
            if (Utility.isNotEmpty(childs)) {
              holder.childsBar.setChilds(childs);
            } else {
              holder.childsBar.setVisibility(View.GONE);
            }

            holder.ratingBar.setVisibility(View.GONE);
            holder.levelsBar.setVisibility(View.GONE);

            holder.scoreView.setVisibility(View.GONE);
            // The bar shows only selected children, so an empty bar or a hidden first child means
            // nothing selected is visible. In that case the arrow is shown as a prompt to choose.
            if (holder.childsBar.getChildCount() < 1 || holder.childsBar.getChildAt(0).getVisibility() != View.VISIBLE){
              holder.arrowView.setVisibility(View.VISIBLE);
            }else {
              holder.arrowView.setVisibility(View.GONE);
            }

          } else if ("score".equals(ratingType)) {
            holder.ratingBar.setVisibility(View.GONE);
            holder.childsBar.setVisibility(View.GONE);
            holder.levelsBar.setVisibility(View.GONE);

            holder.scoreView.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.VISIBLE);
            RatingItem ratedItem = item.dormitoryRating;
            // Shows the "add" label until the stored rating has a name. After that it shows the
            // score truncated to an int, so 7.8 is shown as 7.
            if (ratedItem == null || StringUtils.isEmpty(ratedItem.getName())) {
              holder.scoreView.setText(R.string.class_rating_point_add);
            } else {
              holder.scoreView.setText(context.getString(R.string.class_rating_score_fmt, Integer.valueOf(ratedItem.getScore().intValue())));
            }
          } else if ("point".equals(ratingType)) {
            holder.ratingBar.setVisibility(View.GONE);
            holder.childsBar.setVisibility(View.GONE);
            holder.levelsBar.setVisibility(View.GONE);

            holder.scoreView.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.VISIBLE);
            RatingItem ratedItem = item.dormitoryRating;
            if (ratedItem == null || StringUtils.isEmpty(ratedItem.getName())) {
              holder.scoreView.setText(R.string.class_rating_point_add);
            } else {
              holder.scoreView.setText(context.getString(R.string.class_rating_score_fmt, Integer.valueOf(ratedItem.getScore().intValue())));
            }
          } else {
            // Every other type, including "rank", falls here and shows the level bar.
            holder.levelsBar.setVisibility(View.VISIBLE);
            holder.levelsBar.setCallback(levelsCallback);
            holder.arrowView.setVisibility(View.GONE);

            RatingItem ratedItem = item.dormitoryRating;
            // With no existing rating the level bar is reset so a recycled view shows no level.
            if (ratedItem != null) {
              holder.levelsBar.setRating(ratedItem.getRatingValue());
            } else {
              holder.levelsBar.setRating(0f);
            }
            holder.levelsBar.setTag(item);

            holder.ratingBar.setVisibility(View.GONE);
            holder.childsBar.setVisibility(View.GONE);
            holder.scoreView.setVisibility(View.GONE);
          }

          break;
        }
      }
      return view;
    }
  }

  protected abstract String getItemTitle(RatingItem item);

  /**
   * Reads the stored ratingJson as a comma-separated id list when multiSelect is on, or as one id
   * otherwise. Matching children are marked selected in the item's own list and collected in id
   * order. For example, "3,7" with children 3, 5 and 7 gives [3, 7]. The method returns null when
   * there is no rating, when the json is empty, or when the item has no children.
   */
  protected List<Category> getSelectedChilds(RatingItem item) {
    RatingItem ratedItem = item.dormitoryRating;
    if (ratedItem == null || StringUtils.isEmpty(ratedItem.ratingJson)) {
      return null;
    }

    String json = ratedItem.ratingJson;
    String[] ids = multiSelect ? json.split(",") : new String[]{json};

    List<Category> childs = item.getChilds();
    List<Category> selects = new ArrayList<>();
    if (Utility.isNotEmpty(childs)) {
      for (String id : ids) {
        for (Category category : childs) {
          if (id.equals(String.valueOf(category.getId()))) {
            category.setIsSelect(1);
            selects.add(category);
          }
        }
      }
    } else {
      selects = null;
    }

    return selects;
  }

  @Override
  @Nullable
  protected View createContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.class_rating, container, false);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // getArguments must be non-null here; every key is optional except where parsed below.
    Bundle args = getArguments();
    groupNumber = args.getString("group_number");
    categoryId = args.getString("category_id");
    categoryName = args.getString("category_name");
    parentId = args.getString("parent_id");
    extensionJson = args.getString("extension_json");
    placeId = args.getString("placeId");

    // A missing key leaves ratingCount at 0, while an empty or non-numeric value gives 5.
    if (args.containsKey("ratingNumber")) {
      String count = args.getString("ratingNumber");
      if (StringUtils.isEmpty(count)) {
        ratingCount = 5;
      } else {
        try {
          ratingCount = Integer.parseInt(count);
        } catch (NumberFormatException e) {
          ratingCount = 5;
        }
      }
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    listView = (ListView) view.findViewById(R.id.list);
    scorePicker = (ClassRatingScorePicker) view.findViewById(R.id.score_picker);
    scorePicker.setStart(0);
    scorePicker.setPickerEventListener(this);

    // Moves the footer from the layout into the list as a non-selectable footer, so it scrolls
    // with the rows.
    View footer = view.findViewById(R.id.footer);
    ((ViewGroup) footer.getParent()).removeView(footer);
    footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    listView.addFooterView(footer, null, false);
    UIAction.addBottomSpacerList(listView);

    // The add-remark entry is set up later in onActivityCreated, because it depends on the
    // normalized rating type.
    remarkView = footer.findViewById(R.id.add_remark);
    View viewRemarks = footer.findViewById(R.id.view_remarks);
    viewRemarks.setOnClickListener(this);
    ((TextView) viewRemarks.findViewById(R.id.key)).setText(R.string.class_rating_view_remarks);
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewRemarks.getLayoutParams();
    params.topMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);
    UIAction.setBackgroundKeepPadding(viewRemarks, R.drawable.bg_pref_item_divider_none);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Normalizes prefixed types. Any "self:..." becomes "self", with multi-select on unless
    // extensionJson is "1", and any "point:..." becomes "point".
    if (ratingType != null) {
      if (ratingType.startsWith("self:")) {
        multiSelect = !"1".equals(extensionJson);
        ratingType = "self";
      } else if (ratingType.startsWith("point:")) {
        ratingType = "point";
      }
    }

    // Row taps are handled only for these three types. Star rows and level rows take input from
    // their own bar widgets.
    if ("self".equals(ratingType) || "score".equals(ratingType) || "point".equals(ratingType)) {
      listView.setOnItemClickListener(this);
    }

    // Point ratings hide the add-remark entry; all other types show it and handle its clicks.
    if ("point".equals(ratingType)) {
      remarkView.setVisibility(View.GONE);
    } else {
      remarkView.setVisibility(View.VISIBLE);
      remarkView.setOnClickListener(this);
      ((TextView) remarkView.findViewById(R.id.key)).setText(R.string.class_rating_add_remark);
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) remarkView.getLayoutParams();
      params.topMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);
      UIAction.setBackgroundKeepPadding(remarkView, R.drawable.bg_pref_item_divider_none);
    }
  }

  @Override
  public void onClick(View v) {
    // Also receives the OK clicks from both dialogs, which arrive with the id R.id.ok and so lead
    // to submitRating.
    int viewId = v.getId();
    if (viewId == R.id.title_left_img_btn) {
      goBack();
    } else if (viewId == R.id.ok) {
      submitRating();
    } else if (viewId == R.id.add_remark) {
      hideScorePicker();
      onAddRemark();
    } else if (viewId == R.id.view_remarks) {
      hideScorePicker();
      onViewRemarks();
    }
  }

  protected void onAddRemark() {
  }

  protected void onViewRemarks() {
  }

  /**
   * Closes the child dialog first and then forwards the click, so submitRating runs with the
   * dialog already dismissed.
   */
  private class RatingChildsDialogBtnsClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      if (childsDialog != null && childsDialog.isShowing()) {
        childsDialog.dismiss();
      }

      RatingBaseFragment.this.onClick(v);
    }
  }

  /**
   * The dialog is built once and reused. Children are copied so that toggling in the dialog leaves
   * parentItem's list unchanged; fillSelfRatingData later reads the selection back from childsBar.
   */
  protected synchronized void showChildsDialog(int position) {
    final RatingItem parentItem = this.parentItem;
    List<Category> list = parentItem.getChilds();
    if (list == null || list.isEmpty()) {
      return;
    }

    if (childsDialog == null) {
      childsDialog = new Dialog(getActivity(), R.style.dialog);
      View container = LayoutInflater.from(getActivity()).inflate(R.layout.rating_childs_dialog, null);
      childsTitle = (TextView) container.findViewById(cn.soldalix.ui.R.id.title);
      childsBar = (RatingChildsBar) container.findViewById(R.id.childs);
      childsBar.setMultiSelect(multiSelect);

      container.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (childsDialog != null && childsDialog.isShowing()) {
            childsDialog.dismiss();
          }
        }
      });

      container.findViewById(R.id.ok).setOnClickListener(new RatingChildsDialogBtnsClickListener());

      childsDialog.setContentView(container);
    }

    childsTitle.setText(StringUtils.nullToEmpty(getItemTitle(parentItem)));

    ArrayList<Category> childs = new ArrayList<>(list.size());
    for (Category category : list) {
      Category copy = new Category();
      copy.setId(category.getId());
      copy.setName(category.getName());
      copy.setIsSelect(category.getIsSelect());
      copy.setExtension(category.getExtension());

      childs.add(copy);
    }
    childsBar.setChilds(childs);

    childsDialog.show();
  }

  /**
   * Joins the ids of the selected children and adds up their extension values as integers. For
   * example, selecting id 3 with "2" and id 7 with "5" gives ratingJson "3,7" and score 7. With
   * nothing selected, the request is sent with isDelete "1" and no score. An extension that is not
   * an integer makes parseInt throw.
   */
  protected void fillSelfRatingData(DormRatingData dormRatingData) {
    RatingItem ratingItem = new RatingItem();
    dormRatingData.dormitoryRating = ratingItem;

    RatingItem parentItem = this.parentItem;
    ratingItem.setType(parentItem.getName());
    ratingItem.setTypeId(parentItem.id);
    ratingItem.setGroupId(groupNumber);
    ratingItem.userId = getUserId();
    ratingItem.parentId = parentItem.getParentId();
    ratingItem.method = ratingType;

    // 拼接选中项的id, 并累加选中项的分值
    List<Category> list = childsBar.getChilds();
    StringBuilder builder = new StringBuilder();
    BigDecimal bigDecimal =new BigDecimal(0);
    for (Category category : list) {
      Long id = category.getId();
      if (id != null) {
        Integer sel = category.getIsSelect();
        if (sel != null && 1 == sel) {
          builder.append(id).append(",");
          bigDecimal = bigDecimal.add(new BigDecimal(Integer.parseInt(category.getExtension())));
        }
      }
    }
    ratingItem.placeId = placeId;
    if (builder.length() < 1) {
      ratingItem.isDelete = "1";
    } else {
      ratingItem.setScore(bigDecimal.floatValue());
      // Drops the trailing comma left by the join loop.
      ratingItem.ratingJson = builder.substring(0, builder.length() - 1);
    }
  }

  protected void initPointLimit(RatingItem parentItem) {
    if ("point".equals(ratingType)) {
      maxPoint = parentItem.maxPoint;
    }
  }

  /**
   * Built once and reused. Its OK button forwards to onClick with R.id.ok, which submits. From
   * then on the levelsBar field points to the dialog's bar.
   */
  private synchronized void showLevelsDialog() {
    if (levelsDialog == null) {
      levelsDialog = new Dialog(getActivity(), R.style.dialog);
      View container = LayoutInflater.from(getActivity()).inflate(R.layout.rating_rank_dialog, null);
      levelsTitle = (TextView) container.findViewById(cn.soldalix.ui.R.id.title);
      levelsBar = (RatingLevelsBar) container.findViewById(R.id.levels);

      container.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (levelsDialog != null && levelsDialog.isShowing()) {
            levelsDialog.dismiss();
          }
        }
      });

      container.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (levelsDialog != null && levelsDialog.isShowing()) {
            levelsDialog.dismiss();
          }
          RatingBaseFragment.this.onClick(view);
        }
      });

      levelsDialog.setContentView(container);
    }

    levelsTitle.setText(StringUtils.nullToEmpty(getItemTitle(parentItem)));
    // Preselects the item's current level.
    levelsBar.setRating(parentItem.getRatingValue());
    levelsDialog.show();
  }

  @Override
  public void onRatingChanged2(RatingLevelsBar levelsBar, int level, float score) {
    if (parentItem.getRatingValue() == 0) {
      ratingScore = score;
      deleteMode = false;
    } else {
      deleteMode = true;
    }
    submitRating();
  }

  @Override
  public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
    if (fromUser) {
      ratingScore = rating;
      if (0 == rating) {
        deleteMode = true;
      } else {
        deleteMode = false;
      }
      submitRating();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // 点击在列表头部上时不处理
    if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
      return;
    }

    if ("self".equals(ratingType)) {
      showChildsDialog(position);
    } else if ("score".equals(ratingType)) {
      showScorePicker(position);
    } else if ("point".equals(ratingType)) {
      hideScorePicker();
      // The picker is closed and the tapped item is passed to the subclass hook.
      onPointItemSelected((RatingItem) parent.getItemAtPosition(position));
    } else {
      showLevelsDialog();
    }
  }

  protected void onPointItemSelected(RatingItem parentItem) {
  }

  /**
   * The first call builds the adapter with the current ratingType and ratingCount, so
   * onActivityCreated must already have run. The levels callback is always attached; the star
   * listener is attached only for star ratings.
   */
  protected void setAdapterData(List list) {
    if (adapter == null) {
      adapter = new RatingAdapter(getActivity(), ratingType, ratingCount);
      adapter.setLevelsCallback(this);
      if ("star".equals(ratingType)) {
        adapter.setRatingChangeListener(this);
      }
      adapter.setItems(list);
      listView.setAdapter(adapter);
    } else {
      adapter.setItems(list);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Returns false without sending when buildRatingData rejects the score; self ratings always
   * send. The reply goes back to this fragment through WeakRefResponseListener.
   */
  protected boolean submitRating() {
    DormRatingData data = new DormRatingData();
    if ("self".equals(ratingType)) {
      fillSelfRatingData(data);
    } else if (buildRatingData(data)) {
      return false;
    }

    hideSoftInput();
    showProgress(R.string.submitting_data, false);
    if (submitter == null) {
      submitter = new DormRatingManager(getActivity().getApplicationContext());
    }
    submitter.saveRating(data, new WeakRefResponseListener(this));

    return true;
  }

  /**
   * build dorm/class rating
   */
  private boolean buildRatingData(DormRatingData data) {
    // Returns true to reject the score. Star, point and rank accept any score. "score" rejects
    // only negative values, so 0 passes. Every other type rejects 0 and below.
    float score = ratingScore;
    if ("star".equals(ratingType)) {
    } else if (!"score".equals(ratingType)) {
      if ("point".equals(ratingType)) {
      } else if (!"rank".equals(ratingType)) {
        if (score <= 0) {
          return true;
        }
      }
    } else if (score < 0) { // 评为0分是允许的
      return true;
    }

    RatingItem parentItem = this.parentItem;
    RatingItem item = new RatingItem();

    Long id;
    String typeName;
    String parentId;
    String groupId;
    // With no parentItem, the item's identity comes from the fragment arguments, and a non-numeric
    // category_id makes Long.valueOf throw.
    if (parentItem == null) {
      id = Long.valueOf(categoryId);
      typeName = categoryName;
      parentId = RatingBaseFragment.this.parentId;
      groupId = RatingBaseFragment.this.groupNumber;
    } else {
      id = parentItem.id;
      typeName = parentItem.getName();
      // A null parent id stays null, so no parent id is set on the item.
      parentId = parentItem.getParentId() != null ? String.valueOf(parentItem.getParentId()) : null;
      groupId = RatingBaseFragment.this.groupNumber;
    }

    item.setTypeId(id);
    item.setType(typeName);
    item.setGroupId(groupId);
    if (parentId != null) {
      item.parentId = Long.valueOf(parentId);
    }
    item.method = ratingType;
    item.userId = getUserId();
    item.placeId = placeId;

    data.dormitoryRating = item;

    // A delete request carries no score.
    if (deleteMode) {
      item.isDelete = "1";
    } else {
      item.setScore(score);
    }

    return false;
  }

  /**
   * Clamps the previous score into the range 0 to the rule's maximum, so a stored 12 with a
   * maximum of 10 opens at 10. With no previous score, the picker opens at the maximum.
   */
  protected synchronized void showScorePicker(final int position) {
    scorePicker.setTitleText(StringUtils.nullToEmpty(getItemTitle(parentItem)));

    int end = getRuleMaxScore();
    scorePicker.setEnd(end);
    Float score = parentItem.getRatingValue();
    if (score != null) {
      int s = score.intValue();
      if (s > end) { // 之前填写的分值超过了当前的最高值
        s = end;
      } else if (s < 0) {
        s = 0;
      }
      scorePicker.setScore(s);
    } else {
      scorePicker.setScore(end);
    }

    scorePicker.showAfterHidingKeyboard();

    // The 50 ms delay lets the picker show before the scroll. A row at or below the last visible
    // position is then scrolled to about the bottom of the list, with the offset equal to the list
    // height minus one child's height.
    listView.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!isAdded()) {
          return;
        }

        if (position >= listView.getLastVisiblePosition()) {
          listView.setSelectionFromTop(position, listView.getMeasuredHeight() - listView.getChildAt(0).getMeasuredHeight());
        }
      }
    }, 50L);
  }

  /**
   * Subclasses may override this to get the maximum from elsewhere; here it comes from the item's
   * rule.
   */
  protected Integer getRuleMaxScore() {
    return parentItem.rule.maxScore;
  }

  private void hideScorePicker() {
    if (scorePicker != null) {
      scorePicker.hide();
    }
  }

  @Override
  public void onConfirm() {
    if (parentItem != null && scorePicker.isShown()) {
      ratingScore = scorePicker.getScore();
      submitRating();
    }
    scorePicker.hide();
  }

  @Override
  public void onCancel2() {
    scorePicker.hide();
  }

  @Override
  public boolean onBackPressed() {
    if (scorePicker.isShown()) {
      scorePicker.hide();
      return true;
    }
    return false;
  }

  @Override
  public void onDestroyView() {
    // Dismisses dialogs still showing, so they are not left attached to a window after the view is
    // gone.
    super.onDestroyView();
    if (childsDialog != null && childsDialog.isShowing()) {
      childsDialog.dismiss();
    }

    if (levelsDialog != null && levelsDialog.isShowing()) {
      levelsDialog.dismiss();
    }
  }
}
