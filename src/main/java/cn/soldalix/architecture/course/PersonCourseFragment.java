/*
 * Shows a personal timetable parsed from a JSON string passed in as the text argument. loadData
 * parses the string into a TableData on the io scheduler and hands the result to showCourseData on
 * the main thread. There the header widths are split evenly, and each row is padded to the column
 * count before it is added. The subscription is registered through addDisposable.
 */
package cn.soldalix.architecture.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.ui.base.LazyLoadFragment;
import cn.soldalix.groups.ui.view.table.ClassCourseTableViewInfo;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.KeyboardUtils;

import com.soldalix.SimpleAutowire;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

@SuppressWarnings({"rawtypes", "unchecked"})
@FragmentName("PersonCourseFragment")
public class PersonCourseFragment extends LazyLoadFragment {

    // True unless the is_new argument overrides it; false hides the title bar in onViewCreated.
    @SimpleAutowire("is_new")
    boolean isNeedTitle = true;

    // JSON text of one TableResp2.TableData, parsed in loadData.
    @SimpleAutowire("text")
    String mText;

    public static PersonCourseFragment newInstance(String text, boolean isNew) {
        Bundle b = new Bundle();
        b.putString("text", text);
        b.putBoolean("is_new", isNew);
        PersonCourseFragment fragment = new PersonCourseFragment();
        fragment.setArguments(b);
        return fragment;
    }

    private ClassCourseTableViewInfo timeTable;

    // Clears old rows first. A null table, or one with no titles, hides the table; this fragment
    // sets up no empty view.
    private void showCourseData(TableResp2.TableData table) {
        timeTable.clearTables();
        if (table == null) {
            timeTable.setVisibility(View.GONE);
        } else {
            List titles = table.titles;
            if (Utility.isEmpty(titles)) {
                timeTable.setVisibility(View.GONE);
            } else {
                timeTable.setVisibility(View.VISIBLE);

                int screenWidth = KeyboardUtils.getScreenWidth(getContext())
                        - getResources().getDimensionPixelOffset(R.dimen.pref_item_key_margin_left) * 2 - 5;
                int len = titles.size();

                // Integer division: 1011 px over 7 columns gives 144 px each, and the remaining 3
                // px are dropped.
                int width = screenWidth / titles.size();
                int[] widths = new int[len];
                for (int i = 0; i < len; i++) {
                    widths[i] = width;
                }
                timeTable.setHeaderData((String[]) titles.toArray(new String[titles.size()]), widths);

                ArrayList<ArrayList<TableResp2.TableData.TableRow2>> data = table.getDatas();
                if (!Utility.isEmpty(data)) {
                    ArrayList<TableResp2.TableData.TableRow2> row;
                    for (Iterator<ArrayList<TableResp2.TableData.TableRow2>> iterator = data.iterator(); iterator.hasNext(); ) {
                        row = iterator.next();
                        // pad short rows so every row has one cell per column
                        if (Utility.isNotEmpty(row)) {
                            // With 7 columns and a row of 5 cells, offset is 2, so two null cells
                            // are appended. Rows that are already long enough, and null or empty
                            // rows, go through unchanged.
                            if (row.size() < len) {
                                int dataSize = row.size();
                                int offset = len - dataSize;
                                for (int i = 0; i < offset; i++) {
                                    row.add(null);
                                }
                            }
                        }
                        timeTable.setBodyData(row);
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_class_course_table;
    }

    @Override
    protected void loadData() {
        // Parsing runs on the io scheduler, and the result is delivered on the Android main
        // thread, where showCourseData touches views.
        addDisposable(Observable.just(mText)
                .map(new Function<String, TableResp2.TableData>() {
                    @Override
                    public TableResp2.TableData apply(String s) throws Exception {
                        return GsonUtil.getGson().fromJson(s, TableResp2.TableData.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TableResp2.TableData>() {
                    @Override
                    public void accept(TableResp2.TableData tableData) throws Exception {
                        showCourseData(tableData);
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isNeedTitle) {
            Utility.hideTitleBar(view, getActivity());
        }
        timeTable = (ClassCourseTableViewInfo) findContentView(R.id.time_table);
    }
}
