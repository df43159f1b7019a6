/*
 * Draws a JSON two-dimensional array of strings, passed in the "text" argument, as a grid of cells
 * separated by thin lines, under the title from the "title" argument. The arguments are read in
 * onCreate and the container is found in onViewCreated. onActivityCreated then parses the JSON,
 * measures the widest cell and builds the rows, so it must run after both.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import static cn.soldalix.groups.utils.StringUtils.isEmpty;

/**
 * 展示二维数组
 */
@FragmentName("TestingArrangeArrayFragment")
public class TestingArrangeFragment extends BaseResponseFragment implements View.OnClickListener {
    private LinearLayout container;
    private String title;
    private String jsonText;

    /**
     * Finds the longest non-empty string by character count and measures it in a TextView with the
     * same padding and text size as the grid cells. The width it returns is the minimum width of
     * every cell, so columns line up. For ["ab","abcd"] it measures "abcd". When all strings are
     * empty it measures null text, which gives a width that covers only the padding.
     */
    private int measureMaxWidth(JsonArray jsonArray){

        int size = 0;
        String text = null;
        for(JsonElement jsonElementLine: jsonArray){
            JsonArray line = jsonElementLine.getAsJsonArray();
            for(JsonElement jsonElementRrow :line){
                String row = jsonElementRrow.getAsString();
                if(!isEmpty(row)) {
                    // The strict comparison keeps the first of several strings with the same
                    // longest length.
                    if(row.length() > size){
                        size = row.length();
                        text = row;
                    }
                }
            }
        }
        TextView view = new TextView(getActivity());
        view.setText(text);
        view.setPadding(KeyboardUtils.dpToPx(getActivity(), 10f), KeyboardUtils.dpToPx(getActivity(), 5f), KeyboardUtils.dpToPx(getActivity(), 10f),KeyboardUtils.dpToPx(getActivity(), 5f));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.ts_30));
        // Zero specs mean UNSPECIFIED in both directions, so the view reports its natural width.
        view.measure(0,0);
        return view.getMeasuredWidth();
    }

    private void buildTable(JsonArray jsonArray, int maxWidth){

        // The pixel size matches the one used in measureMaxWidth, so the measured width fits the
        // cells.
        float tsize = getResources().getDimensionPixelSize(R.dimen.ts_30);
        int textColor = getResources().getColor(R.color.first_text_color);
        int lineColor =  getResources().getColor(R.color.second_text_color);
        for (JsonElement jsonElementLine:jsonArray){
            JsonArray jsonArrayRrow = jsonElementLine.getAsJsonArray();
            LinearLayout itemContainer = new LinearLayout(getActivity());
            itemContainer.setOrientation(LinearLayout.HORIZONTAL);
            // Each inner array becomes one horizontal row inside the vertical container.
            container.addView(itemContainer,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            for(JsonElement jsonElementRrow:jsonArrayRrow){
                String row = jsonElementRrow.getAsString();
                TextView rrowView = new TextView(getActivity());
                rrowView.setText(row);
                rrowView.setMinWidth(maxWidth);
                rrowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);
                rrowView.setTextColor(textColor);
                rrowView.setGravity(Gravity.CENTER);
                rrowView.setPadding(KeyboardUtils.dpToPx(getActivity(), 10f), KeyboardUtils.dpToPx(getActivity(), 5f), KeyboardUtils.dpToPx(getActivity(), 10f),KeyboardUtils.dpToPx(getActivity(), 5f));
                itemContainer.addView(rrowView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

                // A 2-pixel vertical line follows every cell in a row, the last one included.
                View line = new View(getActivity());
                line.setBackgroundColor(lineColor);
                itemContainer.addView(line, 2, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // A 2-pixel horizontal line follows every row.
            View line = new View(getActivity());
            line.setBackgroundColor(lineColor);
            container.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 2);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isStandalone() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.testing_arrange_array, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The text must be a JSON array of arrays of primitive values, because getAsJsonArray and
        // getAsString are called on every element.
        JsonArray jsonArray = new JsonParser().parse(jsonText).getAsJsonArray();
        int maxWidth = measureMaxWidth(jsonArray);
        buildTable(jsonArray,maxWidth);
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
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments are read without a null check, so this fragment must be created with an
        // arguments bundle.
        this.title = bundle.getString("title");
        this.jsonText = bundle.getString("text");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = (LinearLayout)view.findViewById(R.id.container);
        UIAction.setFragmentTitle(this, title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
    }
}
