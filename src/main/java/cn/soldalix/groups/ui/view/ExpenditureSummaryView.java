/*
 * Builds a table-based summary card and an editable evaluation grid, and collects score edits made
 * through dialogs. bindSummary fills the table with an optional date row and one name/value row
 * per pool item, and hides the whole view when the response code is not 1 or there are no items.
 * For evaluations, setEvaluateTittleInfo writes the header row and addEvaluateRows appends one row
 * per entry. Each row's value cell shows a star bar when scoreType is "2" and text otherwise.
 * Clicking an editable cell stores its rating bar and text view as the current targets, then opens
 * an input dialog, an option picker or a star dialog according to scoreType; each confirmed value
 * is written into the entry and appended to the list returned by getChangeList.
 */
package cn.soldalix.groups.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PoolList;
import cn.soldalix.groups.logic.transport.data.ScoreReport;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.EvaluateUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 总结项
 */
public class ExpenditureSummaryView extends LinearLayout implements View.OnClickListener {

    /**
     * View id shared by all editable cells so onClick can tell them apart from dialog buttons.
     */
    private final int VIEW_ID =  0X00000010;
    /**
     * Tag keys under which an editable cell stores its rating bar, its text view and its entry.
     */
    private final int KEY_RATING_BAR =  0X06000000;
    private final int KEY_SCORE_TEXT =  0X08000000;
    private final int KEY_CALLBACK =  0X07000000;

    private TableLayout tableLayout;
    /**
     * Created anew by each showScoreDialog; dismissScoreDialog closes it and clears the reference.
     */
    private Dialog scoreDialog;
    private RatingBar starBar;
    private ArrayList<CategoryResp.Category> optionsCategory;
    private boolean homeWorkEva;
    /**
     * Built once from optionsCategory on first use; later changes to the categories do not rebuild
     * it.
     */
    private OptionsDialog optionsPicker;
    private EditText inputEdit;
    private Dialog inputDialog;
    /**
     * "0" means input, "1" means pick one option, "2" means star rating; any other non-blank value
     * builds text cells but opens nothing on click.
     */
    private String scoreType;

    /**
     * Targets set by onClick from the clicked cell's tags; for a given score type, one of the two
     * is null.
     */
    private TextView selectedValueView;
    private RatingBar selectedRatingBar;
    // 当前待修改的条目
    private ScoreReport.ScoreEntry pendingEntry;

    /**
     * Appended on each confirmed edit, with no check for repeats, so an entry edited twice appears
     * twice.
     */
    private List<ScoreReport.ScoreEntry> changeList;

    public ExpenditureSummaryView(Context context) {
        super(context);
    }

    public ExpenditureSummaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpenditureSummaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void addChange(String result, String resultType, ScoreReport.ScoreEntry entry){
        // The list is created even for a null entry, so after any attempted change getChangeList
        // returns a list rather than null.
        if (changeList == null){
            changeList = new ArrayList<ScoreReport.ScoreEntry>();
        }

        if(entry != null){
            entry.setSetScore(result);
            entry.setScoreType(resultType);

            changeList.add(entry);
        }
    }

    private void dispatchScoreType(ScoreReport.ScoreEntry entry){
        // If the score type has not been set yet, the user gets a loading notice instead of a
        // dialog.
        if (StringUtils.isEmpty(scoreType)){
            ToastUtils.showShortRes(getContext(), R.string.loading_data);
        }else {
            switch (scoreType){
                case "0": //输入
                    showInputDialog(entry);
                    break;
                case "1": //选择其中一种
                    showOptionsPicker(entry);
                    break;
                case "2": //评分
                    showScoreDialog(entry);
                    break;
            }
        }
    }

    private void showOptionsPicker(final ScoreReport.ScoreEntry entry) {
        // Kept in a field because the picker's listener is created only once and must act on the
        // entry of the latest click.
        pendingEntry = entry;
        if (optionsPicker == null){
            // With no categories nothing is built, so a later call tries again once categories
            // have been set.
            if(Utility.isEmpty((Collection) optionsCategory)){
                return;
            }
            optionsPicker = new OptionsDialog(getContext());
            for (int i = 0;i < optionsCategory.size();i++){
                // Item ids are list indices, which the listener uses to look the category back up.
                optionsPicker.addItem(i, optionsCategory.get(i).getName());
            }

            optionsPicker.setItemListener(new OptionsDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem optionItem) {
                    int id = optionItem.getId();
                    CategoryResp.Category category = optionsCategory.get(id);
                    selectedValueView.setText(category.getName());
                    // The category's value becomes the score and its id becomes the score type.
                    addChange(category.getValue(), String.valueOf(category.getId()), pendingEntry);
                }
            });
        }
        optionsPicker.show();
    }

    public void dismissScoreDialog(){
        if(scoreDialog != null){
            if(scoreDialog.isShowing()){
                scoreDialog.dismiss();
            }
            scoreDialog = null;
        }
    }

    /**
     * Appends one value cell to the row; setListener marks the cell as editable and decides where
     * its shown value comes from, and isTp also makes it clickable. In star mode, an editable isTp
     * cell shows the set score, or every star when none is set; an editable non-isTp cell shows
     * scoreType as stars; a read-only cell shows the set score. A value that fails to parse gives
     * full stars in isTp cells and 0 otherwise.
     */
    public void addScoreItem(LayoutInflater inflater, TableRow row, ScoreReport.ScoreEntry entry,
                              boolean setListener, boolean isTp){
        int padding = getResources().getDimensionPixelOffset(R.dimen.cook_book_line);

        View valueLayout = inflater.inflate(R.layout.summary_item_homework_score, this, false);

        // -1 is MATCH_PARENT for width and height, and weight 1 shares the row's width equally
        // among its cells.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(-1, -1);
        lp.setMargins(0, 0, padding, padding);
        lp.weight = 1;
        row.addView(valueLayout, lp);

        // Only cells that are both editable and isTp are clickable; they carry their entry for
        // onClick to read.
        if(isTp && setListener){
            valueLayout.setId(VIEW_ID);
            valueLayout.setTag(KEY_CALLBACK, entry);
            valueLayout.setOnClickListener(this);
        }

        if(StringUtils.isNotBlank(scoreType)){
            if("2".equals(scoreType)){ // 0-输入作业，1-选择作业，2-评分作业
                RatingBar scoreRb = (RatingBar)valueLayout.findViewById(R.id.rating_bar);
                scoreRb.setVisibility(VISIBLE);

                float star = 0;
                try{
                    if(setListener){
                        valueLayout.setTag(KEY_RATING_BAR, scoreRb);
                        if(isTp) {
                            if(StringUtils.isEmpty(entry.getSetScore())){
                                star = scoreRb.getNumStars();
                            }else{
                                star = (float)Integer.valueOf(entry.getSetScore());
                            }
                        }else {
                            // Integer.valueOf throws NumberFormatException for a null or
                            // non-numeric string, which the catch below handles.
                            star = Integer.valueOf(entry.getScoreType());
                        }
                    }else {
                        star = Integer.valueOf(entry.getSetScore());
                    }
                }catch (NumberFormatException e){
                    if(isTp){
                        star = scoreRb.getNumStars();
                    }
                }

                scoreRb.setRating(star);
            }else{
                TextView resultText = (TextView)valueLayout.findViewById(R.id.score_value);
                resultText.setVisibility(VISIBLE);

                String resultValue = "";
                if(setListener){
                    // The text-mode counterpart of the rating-bar tag: an editable cell exposes
                    // its text view so dialogs can update it.
                    valueLayout.setTag(KEY_SCORE_TEXT, resultText);
                    if(isTp) {
                        if(StringUtils.isNotBlank(entry.getSetScore())){
                            resultValue = entry.getSetScore();
                        }
                    }else {
                        resultValue = entry.getScoreType();
                    }
                }else {
                    resultValue = entry.getSetScore();
                }
                resultText.setText(resultValue);
            }
        }
    }

    public void bindSummary(PoolList poolList, String createDate, boolean needLayout) {
        tableLayout.removeAllViews();

        // Code 1 counts as success; a null list or any other code hides the view, after its rows
        // have already been cleared.
        if(poolList == null || poolList.getCode() != 1){
            setVisibility(GONE);
        }else {
            List<PoolList.PoolItem> item = poolList.getItems();
            if (item == null || item.isEmpty()) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);

                LayoutInflater inflater = LayoutInflater.from(getContext());
                int padding = getResources().getDimensionPixelOffset(R.dimen.cook_book_line);

                String dayOfWeek = poolList.getDayOfWeek();

                // A missing day label falls back to the creation date, parsed and then formatted.
                if(StringUtils.isEmpty(dayOfWeek) && !StringUtils.isEmpty(createDate)){
                    Date date = DateTimeUtil.parseDate(getContext(), createDate);
                    dayOfWeek = DateTimeUtil.formatDate(getContext(), date);
                }

                /**
                 * 第一行
                 */
                if(!StringUtils.isEmpty(dayOfWeek) && !needLayout){
                    // The date row is added only when a label exists and needLayout is false.
                    TableRow firstTR = new TableRow(getContext());

                    View dateLayout = inflater.inflate(R.layout.expenditure_summary_item, this, false);
                    UIAction.setBackgroundKeepPadding(dateLayout, R.drawable.bg_item_pressed);
                    dateLayout.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.bg_pref_item_min_height));
                    TextView dateTv = (TextView) dateLayout.findViewById(R.id.key);
                    dateTv.setText(dayOfWeek);

                    TableRow.LayoutParams lp = new TableRow.LayoutParams(-1, -1);
                    lp.setMargins(0, 0, 0, padding);
                    lp.weight = 1;
                    firstTR.addView(dateLayout, lp);

                    tableLayout.addView(firstTR);
                }
                /**
                 * 每行
                 */
                for (PoolList.PoolItem entry : item) {
                    // Each item becomes a two-cell row: the name cell has a right margin and the
                    // value cell has none, so the gap between cells comes from margins.
                    TableRow eachRow = new TableRow(getContext());

                    View itemView = inflater.inflate(R.layout.expenditure_summary_item, this, false);
                    TextView itemTv = (TextView) itemView.findViewById(R.id.key);
                    itemTv.setText(StringUtils.nullToEmpty(entry.getName()));

                    TableRow.LayoutParams lp = new TableRow.LayoutParams(-1, -1);
                    lp.setMargins(0, 0, padding, padding);
                    lp.weight = 1;
                    eachRow.addView(itemView, lp);

                    itemView = inflater.inflate(R.layout.expenditure_summary_item, this, false);
                    itemTv = (TextView) itemView.findViewById(R.id.key);
                    itemTv.setText(String.valueOf(entry.getValue()));

                    lp = new TableRow.LayoutParams(-1, -1);
                    lp.setMargins(0, 0, 0, padding);
                    lp.weight = 1;
                    eachRow.addView(itemView, lp);

                    tableLayout.addView(eachRow);
                }
            }
        }
    }

    /**
     * Builds a fresh 5-star dialog each time, starting at 0 stars with whole-star steps. Cancel is
     * routed through this view's onClick, and OK copies the chosen count into the clicked cell's
     * bar and records the converted score with a null score type.
     */
    public void showScoreDialog(final ScoreReport.ScoreEntry entry){
        scoreDialog = new Dialog(getContext(), R.style.dialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.evaluate_course, null);
        starBar = (RatingBar)view.findViewById(R.id.rating_bar);
        starBar.setNumStars(5);
        starBar.setRating(0);
        starBar.setStepSize(1);

        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        View ok = view.findViewById(R.id.ok);
        ok.setTag(entry);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(starBar != null){
                    // Example: choosing 4 stars sets the cell's bar to 4 and stores
                    // EvaluateUtils.toScore, called with the cell bar's own star count and 4, as
                    // the score.
                    int selectedCount = (int)starBar.getRating();
                    selectedRatingBar.setRating(selectedCount);
                    addChange(String.valueOf(EvaluateUtils.toScore(selectedRatingBar.getNumStars(), selectedCount)), null, entry);
                    if (scoreDialog != null && scoreDialog.isShowing()){
                        scoreDialog.dismiss();
                    }
                }
            }
        });
        scoreDialog.setContentView(view);
        scoreDialog.show();
    }

    /**
     * Appends rows without clearing the table, so headers set earlier by setEvaluateTittleInfo
     * stay on top.
     */
    public void addEvaluateRows(List<ScoreReport.ScoreEntry> entityList, List<String> titles, boolean isTp){
        if(entityList == null || entityList.isEmpty()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int padding = getResources().getDimensionPixelOffset(R.dimen.cook_book_line);

        for (ScoreReport.ScoreEntry entry : entityList) {
            TableRow eachRow = new TableRow(getContext());

            View itemView = inflater.inflate(R.layout.expenditure_summary_item, this, false);
            TextView itemTv = (TextView) itemView.findViewById(R.id.key);
            itemTv.setSingleLine(true);
            itemTv.setText(StringUtils.nullToEmpty(entry.getName()));

            TableRow.LayoutParams lp = new TableRow.LayoutParams(-1, -1);
            lp.setMargins(0, 0, padding, padding);
            lp.weight = 1;
            eachRow.addView(itemView, lp);

            // With more than two titles, a read-only cell showing the set score comes before the
            // editable cell; titles must not be null here.
            if(titles.size() > 2){
                addScoreItem(inflater, eachRow, entry, false, false);
            }
            addScoreItem(inflater, eachRow, entry, true, isTp);

            tableLayout.addView(eachRow);
        }
    }

    public void showInputDialog(final ScoreReport.ScoreEntry entry){
        // Updated on every call, because the dialog and its listener are reused across entries.
        pendingEntry = entry;
        if(inputDialog == null){
            inputDialog = new Dialog(getContext(), R.style.dialog);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.evaluate_input_course, null);
            inputEdit = (EditText)view.findViewById(R.id.edit);
            EvaluateUtils.setupInput(inputEdit);
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    if(R.id.cancel == id){
                        inputDialog.dismiss();
                    }else{
                        String inputValue = inputEdit.getText().toString();
                        // Empty input keeps the dialog open and records nothing.
                        if(!StringUtils.isEmpty(inputValue)){
                            selectedValueView.setText(inputValue);
                            addChange(inputValue, null, pendingEntry);
                            inputDialog.dismiss();
                        }
                    }
                }
            };
            View ok = view.findViewById(R.id.ok);
            ok.setOnClickListener(onClickListener);
            View cancel = view.findViewById(R.id.cancel);
            cancel.setOnClickListener(onClickListener);

            Resources resources = getContext().getResources();
            int widthScreen = resources.getDisplayMetrics().widthPixels;
            int widthOptions = resources.getDimensionPixelSize(R.dimen.options_dialog_width);

            // The dialog width is the smaller of the configured width and the screen width; for
            // example, 400px on a 360px-wide screen becomes 360px.
            inputDialog.setContentView(view, new ViewGroup.LayoutParams((widthOptions > widthScreen ? widthScreen : widthOptions), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The field is cleared each time the dialog opens, so a reused dialog never shows the
        // previous entry's text.
        inputEdit.setText("");
        inputDialog.show();
    }

    public List<ScoreReport.ScoreEntry> getChangeList(){
        return changeList;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

         // Editable cells are recognised by the shared VIEW_ID; the tags read here were set in
         // addScoreItem, and any of them may be null.
         if (VIEW_ID == id) {
             selectedRatingBar = (RatingBar)v.getTag(KEY_RATING_BAR);
             selectedValueView = (TextView)v.getTag(KEY_SCORE_TEXT);
             dispatchScoreType((ScoreReport.ScoreEntry)v.getTag(KEY_CALLBACK));
        } else if (R.id.cancel == id) {
            if(scoreDialog != null && scoreDialog.isShowing()){
                scoreDialog.dismiss();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tableLayout = (TableLayout)findViewById(R.id.table_layout);
        // homeWorkEva is read only here, so setIsHomeWorkEva must be called before inflation
        // finishes for it to take effect.
        if(homeWorkEva){
            tableLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 设置考评标题信息
     * @param titleList 标题列表
     */
    public void setEvaluateTittleInfo(List<String> titleList) {

        // A null or empty title list leaves the existing rows untouched.
        if (titleList == null || titleList.isEmpty()) {
            return;
        }

        // The table is cleared here, so headers must be set before addEvaluateRows appends data
        // rows.
        tableLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int padding = getResources().getDimensionPixelOffset(R.dimen.cook_book_line);

        TableRow eachRow = new TableRow(getContext());
        //第一行
        for (String key : titleList) {
           View itemView = inflater.inflate(R.layout.expenditure_summary_item, this, false);
           TextView itemTv = (TextView) itemView.findViewById(R.id.key);
           itemView.setMinimumHeight((int) getResources().getDimension(R.dimen.bg_pref_item_min_height));
           itemView.setBackgroundColor(getResources().getColor(R.color.bg_item_pressed));
           itemTv.setTextColor(getResources().getColor(R.color.second_text_color));
           itemTv.setText(StringUtils.nullToEmpty(key));
           TableRow.LayoutParams lp = new TableRow.LayoutParams(-1, -1);
           lp.setMargins(0, 0, padding, padding);
           lp.weight = 1;
           eachRow.addView(itemView, lp);
       }
            tableLayout.addView(eachRow);
     }

     public void setIsHomeWorkEva(boolean isHomeWorkEva){
        homeWorkEva = isHomeWorkEva;
     }

    public void setOptionsCategory(ArrayList<CategoryResp.Category> category){
        optionsCategory = category;
    }

    public void setScoreType(String scoreType){
        this.scoreType = scoreType;
    }
}
