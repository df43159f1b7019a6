/*
 * Builds a duty timetable grid from a TimetableResp. bind checks the response, sizes the columns
 * from the screen width, then adds a header row and one row per duty entry. Each row starts with a
 * fixed-width title cell from addTimeCell, followed by addCells, which always emits exactly
 * columnCount cells through addCell. columnWidth and dividerWidth are shared state that bind must
 * set before any row is built, because every cell's layout params read them. Tapping a filled cell
 * passes its TimetableCell to the listener stored by bind.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.TimetableResp;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * Description:班级值日表View
 */
public class DutyTableView extends TableLayout implements View.OnClickListener {

    /**
     * 每列的宽度
     */
    private int columnWidth;

    /**
     * 分割线的宽度
     */
    private int dividerWidth;

    /**
     * 数据资源
     */
    private TimetableResp dutyTable;

    /**
     * 监听
     */
    private OnItemClickListener listener;

    /**
     * Receives the tapped cell; it is called only for non-null cells, since padding cells get no
     * click listener.
     */
    public interface OnItemClickListener {
        void onItemClick(TimetableResp.TimetableCell dutyItem);
    }

    public DutyTableView(Context context) {
        super(context);
    }

    public DutyTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 添加每个单元格
     */
    protected void addCell(TableRow row, TimetableResp.TimetableCell item, boolean showDivider) {
        // Data cells are inflated from the same layout as the title cells, with the row as parent
        // but not attached, so the TableRow params built below apply when the view is added at the
        // end.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.food_menu_time, row, false);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(columnWidth, TableRow.LayoutParams.MATCH_PARENT);
        // The right margin is dividerWidth only when showDivider is true, which is every column
        // but the last; the bottom margin is always dividerWidth, leaving a gap under each row.
        lp.setMargins(0, 0, showDivider ? dividerWidth : 0, dividerWidth);
        // Weight 1 lets the data columns share any width left over after their fixed columnWidth.
        lp.weight = 1;
        View content = view.findViewById(R.id.item);
        TextView textView = (TextView) view.findViewById(R.id.food_time);
        // A null item is a padding cell from addCells, so it gets blank text and no listener and
        // cannot be clicked.
        if (item == null) {
            textView.setText("");
            content.setOnClickListener(null);
        } else {
            // The tag carries the cell to onClick, which reads it back to call the listener.
            content.setTag(item);
            content.setOnClickListener(this);

            //默认显示5个人
            List<GroupRelationInfo> users = item.getUsers();
            if (users != null && !users.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                int originCount = users.size();
                int showCount = 0;
                for (GroupRelationInfo relationInfo : users) {
                    // Stops after five names; with 7 users, names 1 to 5 are appended, each
                    // followed by a newline.
                    if (showCount >= 5) {
                        break;
                    }
                    sb.append(relationInfo.getName()).append("\n");
                    showCount++;
                }
                if (sb.length() > 0) {
                    // Removes the newline left after the last appended name.
                    sb.deleteCharAt(sb.length() - 1);
                }
                // The count suffix is added at five or more users, so exactly 5 users also get it;
                // with 7 users the text is five names followed directly by the formatted string
                // holding 7.
                if (originCount >= 5) {
                    sb.append(getContext().getString(R.string.duty_table_person_fmt, originCount));
                }
                textView.setText(sb.toString());
            } else {
                textView.setText("");
            }
        }
        row.addView(view, lp);
    }

    /**
     * 添加每行的标题格子
     */
    protected void addTimeCell(TableRow row, String text) {
        // The title cell uses the fixed cook_book_time_width and no weight, so it keeps its width
        // while the data columns stretch.
        Resources res = getResources();
        int timeWidth = res.getDimensionPixelOffset(R.dimen.cook_book_time_width);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.food_menu_time, row, false);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(timeWidth, TableRow.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, dividerWidth, dividerWidth);
        TextView textView = (TextView) view.findViewById(R.id.food_time);
        textView.setText(StringUtils.nullToEmpty(text));
        row.addView(view, lp);
    }

    /**
     * 添加一行中的值日格子,不足的用空格子补齐
     */
    protected void addCells(TableRow row, List<TimetableResp.TimetableCell> items, int columnCount) {
        // Pads with null cells when items has fewer than columnCount entries and ignores entries
        // beyond columnCount, so every row matches the header; columnCount 4 with 2 items gives 2
        // filled cells and 2 blank ones.
        for (int index= 0; index < columnCount; index++) {
            // Only the last cell omits its right divider margin.
            boolean isLast = index == columnCount - 1;
            addCell(row, items.size() > index ? items.get(index) : null, !isLast);
        }
    }

    /**
     * 添加每行
     */
    protected void addRow(TimetableResp.TimetableDuty row, int columnCount) {
        // A null duty entry adds no row at all.
        if (row != null) {
            TableRow addRow = new TableRow(getContext());
            Resources res = getResources();
            int minHeight = res.getDimensionPixelOffset(R.dimen.cook_book_min_height);

            TableRow.LayoutParams lp = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
            // The minimum height from cook_book_min_height keeps rows with short text from
            // collapsing.
            addRow.setMinimumHeight(minHeight);

            //添加每行的第一个格子
            addTimeCell(addRow, row.getName());

            //添加随后的格子
            addCells(addRow, row.getCells(), columnCount);

            addView(addRow, lp);
        }
    }

    /**
     * 绑定班级值日表数据
     * @param context 上下文
     * @param listener 点击事件监听
     * @param dutyTable 班级值日表数据
     */
    public void bind(BaseResponseFragment context, OnItemClickListener listener, TimetableResp dutyTable) {
        // The listener and data are stored even when the response is rejected below.
        this.listener = listener;
        this.dutyTable = dutyTable;
        // Only a response with code 1 is drawn; a null response or any other code clears and hides
        // the view.
        if (dutyTable != null && dutyTable.getCode() == 1) {
            // Old children are removed first so rebinding replaces the grid instead of appending
            // to it.
            removeAllViews();
            setVisibility(View.VISIBLE);
            TimetableResp.TimetableData data = this.dutyTable.getData();
            if (data != null) {
                List<String> titles = data.getTableTitle();
                if (titles != null && !titles.isEmpty()) {
                    //先去掉左边标题列的宽度，然后再分割给其他的格子
                    int width = context.getActivity().getWindowManager().getDefaultDisplay().getWidth();
                    // The first title heads the name column, so data columns are one fewer; a
                    // single title makes columnCount 0, and the division below is then skipped.
                    int columnCount = titles.size() - 1;
                    // Example: a 1080 px screen, a 200 px title column and 5 titles give
                    // columnCount 4 and columnWidth (1080 - 200) / 4 = 220; integer division drops
                    // any remainder.
                    columnWidth = columnCount > 0
                            ? (width - getResources().getDimensionPixelOffset(R.dimen.cook_book_time_width)) / columnCount
                            : 0;
                    // dividerWidth must be set here, before addHeaderRow and addRow, whose margins
                    // read it.
                    dividerWidth = getResources().getDimensionPixelOffset(R.dimen.cook_book_line);
                    //添加表头
                    addHeaderRow(titles);
                    //添加表内容
                    List<TimetableResp.TimetableDuty> rows = data.getDutys();
                    if (rows != null && !rows.isEmpty()) {
                        for (TimetableResp.TimetableDuty timetableDuty : rows) {
                            // Every row uses the header's columnCount rather than its own cell
                            // count, so all rows align with the header.
                            addRow(timetableDuty, columnCount);
                        }
                    }
                }
            }

        } else {
            removeAllViews();
            setVisibility(View.GONE);
        }
    }

    /**
     * Builds the header from titles: the first title gets the title-column width, the others
     * columnWidth with weight 1 and no right margin on the last. These rules match addTimeCell and
     * addCell, so header columns line up with the data columns below.
     */
    protected void addHeaderRow(List<String> titles) {
        TableRow headRow = new TableRow(getContext());
        Resources res = getResources();
        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        int headHeight = res.getDimensionPixelOffset(R.dimen.cook_book_head_height);
        // This sets the table's own minimum height from the head height dimension.
        setMinimumHeight(headHeight);
        addView(headRow, lp);
        int index = 0;
        for (String title : titles) {
            TextView textView = new TextView(getContext());
            TableRow.LayoutParams tlp;
            if (index == 0) {
                int timeWidth = res.getDimensionPixelOffset(R.dimen.cook_book_time_width);
                tlp = new TableRow.LayoutParams(timeWidth, TableRow.LayoutParams.MATCH_PARENT);
                tlp.setMargins(0, 0, dividerWidth, dividerWidth);
            } else {
                tlp = new TableRow.LayoutParams(columnWidth, TableRow.LayoutParams.MATCH_PARENT);
                tlp.setMargins(0, 0, index == titles.size() - 1 ? 0 : dividerWidth, dividerWidth);
                tlp.weight = 1;
            }

            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(res.getColor(R.color.bg_cook_book_header));
            textView.setText(StringUtils.nullToEmpty(title));
            textView.setTextColor(res.getColor(R.color.second_text_color));
            // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so the size is
            // not scaled a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.ts_28));

            headRow.addView(textView, tlp);
            index++;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only views with id item react, and addCell registers this listener on exactly those
        // views.
        if (id == R.id.item) {
            if (listener != null) {
                TimetableResp.TimetableCell dutyItem = (TimetableResp.TimetableCell) v.getTag();
                if (dutyItem != null) {
                    listener.onItemClick(dutyItem);
                }
            }
        }
    }
}
