/*
 * Lets the user pick one input format for an entry option from five fixed type keys and hands it
 * back to the caller. onCreate copies the passed option data's type and options into fields, and
 * onActivityCreated makes the constructor-built types list the adapter data. Each row bind checks
 * the box whose key equals selectedType, and each check rebinds every row, so the boxes act as a
 * single choice. For the two choice types, tapping the value view opens an options editor whose
 * result, under request 200, replaces options. Confirming writes the type back into the option
 * data and finishes with it as the result.
 */
package cn.soldalix.architecture.publishentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.EnterOptionData;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

@FragmentName("EditSelectTypeFragment")
public class EditSelectTypeFragment extends SimpleListFragment<String> implements CompoundButton.OnCheckedChangeListener {

    private EnterOptionData optionData;
    public ArrayList<String> options;
    /**
     * Display order of the rows; the same strings serve as the type keys stored in the option data
     * and as the checkbox tags.
     */
    public ArrayList<String> types = new ArrayList<>(5);

    public String selectedType;
    /**
     * True only while bindItem sets a checkbox state, so that onCheckedChanged does not start
     * another full rebind from inside binding.
     */
    public boolean restoringChecks;

    public EditSelectTypeFragment() {
        types.add("textArea");
        types.add("date");
        types.add("imageArea");
        types.add("select");
        types.add("multi_select");
    }

    public static final Intent newIntent(Context context, EnterOptionData optionData) {
        Intent i = createActivityIntent(context, EditSelectTypeFragment.class);
        i.putExtra("data", optionData);
        return i;
    }

    @Override
    protected void onLeftButtonClick(View v, int resId) {
        // Read as (neither choice type) or (options not empty). For example, "date" passes
        // whatever the options are, while "select" with a null or empty options list shows the
        // toast instead of returning.
        if (!"multi_select".equals(selectedType) && !"select".equals(selectedType) || !Utility.isEmpty(options)) {
            optionData.type = selectedType;
            Intent i = new Intent();
            i.putExtra("data", optionData);
            setResultAndFinish(i);
        } else {
            showLongToastRes(R.string.at_least_have_a_option);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_select_enter_message;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, String item) {
        super.bindItem(helper, item);
        helper.setTag(cn.soldalix.ui.R.id.checkbox, item);
        helper.setOnCheckedChangeListener(cn.soldalix.ui.R.id.checkbox, EditSelectTypeFragment.this);
        restoringChecks = true;
        // The listener is attached above, before this call, so setChecked may fire
        // onCheckedChanged; the flag around it stops that callback from rebinding.
        helper.setChecked(cn.soldalix.ui.R.id.checkbox, item.equals(selectedType));
        restoringChecks = false;
        helper.setText(cn.soldalix.ui.R.id.text, EnterOptionData.getOptionLabel(getActivity(), item));
        helper.setVisible(R.id.arrow, isMultiChoice(item));
        helper.setText(R.id.value, isMultiChoice(item) ? getString(R.string.click_add_message) : "");
        helper.addOnClickListener(R.id.value);

    }

    public boolean isMultiChoice(String type) {
        return "multi_select".equals(type) || "select".equals(type);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter.setNewData(types);
        setTitleRes(R.string.input_format);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            if (Activity.RESULT_OK == resultCode) {
                switch (requestCode) {
                    case 200:
                        // The returned list replaces both the local field and the option data's
                        // list, so a later confirm sends the edited options.
                        options = data.getStringArrayListExtra("datas");
                        optionData.options = options;
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking never clears selectedType; the rebind that follows rechecks whichever row
        // still matches it, so one row stays checked.
        if (isChecked) {
            selectedType = (String) buttonView.getTag();
        }
        if (!restoringChecks) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        optionData = getArguments().getParcelable("data");
        options = optionData.options;
        selectedType = optionData.type;
        // A missing type falls back to the first row's key.
        if (StringUtils.isEmpty(selectedType)) {
            selectedType = "textArea";
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemChildClick(adapter, view, position);
        String item = this.adapter.getItem(position);
        // Only the two choice types have options to edit; a tap on any other row's value view does
        // nothing here.
        if (isMultiChoice(item)) {
            Intent i = SelectTypeOptionsFragment.createIntent(getActivity(), options, EnterOptionData.getOptionLabel(getActivity(), item));
            startActivityForResult(i, 200);
        }
    }
}
