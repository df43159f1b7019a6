/*
 * Lists configuration options for the school given by parentId as checkbox rows and saves each
 * toggle at once. ConfigLoader loads the list when the activity is created. A response with
 * request id 9997 fills the adapter, while one with 9998 only hides the progress dialog. bindItem
 * tags each checkbox with its option, so onCheckedChanged can build a one-option update from the
 * tapped box.
 */
package cn.soldalix.architecture.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ConfigLoader;
import cn.soldalix.groups.logic.transport.data.SchoolOptionData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("YearBookSettingFragment")
public class YearBookSettingFragment extends BaseListFragment3<SchoolOptionData.SchoolOption> implements CompoundButton.OnCheckedChangeListener {

    @SimpleAutowire("parent_id")
    String parentId;

    private ConfigLoader loader;

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 9997) {
            hideProgress();
            SchoolOptionData data = (SchoolOptionData) response.getData();
            mAdapter.setNewData(data.options);
        } else if (requestId == 9998) {
            hideProgress();
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loader = new ConfigLoader(getAppContext());
        loader.load(parentId, getRequestCallback());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag set in bindItem identifies the option, and a box without a tag is ignored.
        SchoolOptionData.SchoolOption configs = (SchoolOptionData.SchoolOption) buttonView.getTag();
        if (configs == null) {
            return;
        }
        // The local option is changed first, so a later rebind shows the new state. Selected is
        // "1" and unselected is "d", the same values sent as status.
        configs.isSelect = isChecked ? "1" : "d";
        showProgress(R.string.please_wait);
        // The request carries exactly one option: its optionId is the tapped row's id, and its
        // schoolId is parentId.
        SchoolOptionData data = new SchoolOptionData();
        List<SchoolOptionData.SchoolOption> list = new ArrayList<>();
        data.configs = list;
        SchoolOptionData.SchoolOption k = new SchoolOptionData.SchoolOption();
        list.add(k);
        k.optionId = configs.id;
        k.status = !isChecked ? "d" : "1";
        k.schoolId = parentId;
        loader.load(data, getRequestCallback());

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.exam_score_grade_set);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, SchoolOptionData.SchoolOption item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.name));
        CheckBox checkBox = holder.getView(R.id.chk_is_work_on);
        // The listener is removed before setChecked, so rebinding a recycled row does not fire
        // onCheckedChanged and send an update. It is put back after the tag is set.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked("1".equals(item.isSelect));
        checkBox.setTag(item);
        checkBox.setOnCheckedChangeListener(this);
    }

    public static Intent newIntent(Context context, String parentId, String type) {
        Intent intent = IntentFactory.create(context, YearBookSettingFragment.class);
        // parentId and type are passed to IntentExtras in that order, together with the fragment
        // class.
        IntentExtras.put(intent, YearBookSettingFragment.class, parentId, type);
        return intent;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_check;
    }
}
