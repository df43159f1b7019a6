/*
 * Adds competition name, region and policy fields to the shared publish form. The region is picked
 * in a separate area screen opened with request code 306. Its result is parsed in
 * onActivityResult, and its name, with any province prefix, is shown in cityView. buildMessage
 * requires a name and a region when isSave is true, lets the base class build the message, and
 * then stores the three fields as DataRecord JSON on it. The views are bound in onViewCreated, so
 * hasContent and buildMessage can only run after that.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.model.RegionResponse;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 描述：发布竞赛
 */
@FragmentName("PublishCompetitionFragment")
public class PublishCompetitionFragment extends BasePublishFragment {

    private TextView nameView;//比赛名称
    private TextView cityView;//比赛地区
    /**
     * Area parsed from the last region result. It is set to null when parsing fails, and only its
     * area name is used for the displayed text.
     */
    private RegionResponse.Area cityInfo;
    private TextView policyView;


    @Override
    protected int getTitleRes() {
        return R.string.publish_competition_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_competition_hint;
    }

    @Override
    protected boolean hasContent() {
        // True if any of the three trimmed fields is non-empty; otherwise the base class decides
        // from its own content.
        return !StringUtils.isEmpty(nameView.getText().toString().trim()) ||
                !StringUtils.isEmpty(cityView.getText().toString().trim()) ||
                !StringUtils.isEmpty(policyView.getText().toString().trim()) ||
                super.hasContent();
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.publish_competition_empty_toast;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_competition;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the fragment is detached, and touching views or resources then
        // would fail.
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results go to the base class untouched, so backing out of the region
        // screen keeps the region already shown.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Same request code that onClick passes when opening the area screen.
            case 306://地区返回
                if (data == null) {
                    break;
                }
                String cityText = data.getStringExtra("text");
                if (StringUtils.isEmpty(cityText)) {
                    break;
                }
                String provinceText = data.getStringExtra("provice_name");
                // A result that will not parse clears the region text, so an earlier valid choice
                // is dropped rather than kept.
                cityInfo = RegionResponse.Area.parse(cityText);
                if (cityInfo == null) {
                    cityView.setText("");
                    break;
                }
                String defultCityName = StringUtils.nullToEmpty(cityInfo.getArea());
                if (cityInfo != null) {
                    // The province name is prefixed unless it is empty or already part of the area
                    // name. For example, province "P" with area "PC" shows "PC", while province
                    // "P" with area "C" shows "PC".
                    if (StringUtils.isEmpty(provinceText) || defultCityName.contains(provinceText)) {
                        cityView.setText(defultCityName);
                    } else {
                        cityView.setText(provinceText + defultCityName);
                    }

                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.competition_city_view) {
            String title = getString(R.string.select_province);
            // The result comes back through onActivityResult under request code 306.
            Intent intent = NormalActivity.buildSchoolAreaIntent(getActivity(), "1", null, title);
            startActivityForResult(intent, 306);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected Message buildMessage(boolean isSave) {
        String name = nameView.getText().toString().trim();
        String city = cityView.getText().toString().trim();
        String policy = policyView.getText().toString().trim();
        // Name and region are required only when isSave is true. Otherwise blank fields pass, and
        // they are simply left off the record.
        if (isSave) {
            if (StringUtils.isEmpty(name)) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.competition_name));
                return null;
            }
            if (StringUtils.isEmpty(city)) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.competition_city));
                return null;
            }
        }
        // A null from the base class means its own checks failed and have already been reported,
        // so nothing more is added.
        Message m = super.buildMessage(isSave);
        if (m == null)
            return null;
        // Only non-empty fields are set on the record, so blank ones stay unset.
        DataRecord record = new DataRecord();
        if (!StringUtils.isEmpty(name))
            record.setTitle(name);
        if (!StringUtils.isEmpty(city))
            record.setCity(city);
        if (!StringUtils.isEmpty(policy))
            record.setPolicy(policy);
        // The record's JSON becomes the message body that goes with the base message.
        m.setMsgJson(record.toJson());
        return m;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // hasContent and buildMessage read these three views without null checks, so this binding
        // must happen before either is called.
        nameView = (TextView) view.findViewById(R.id.competition_name);
        view.findViewById(R.id.competition_city_view).setOnClickListener(this);
        cityView = (TextView) view.findViewById(R.id.competition_city_value);
        policyView = (TextView) view.findViewById(R.id.competition_policy);
    }
}
