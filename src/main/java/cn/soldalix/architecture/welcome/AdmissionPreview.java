/*
 * Reads the template JSON from the "text" extra of the activity's intent, decodes it with
 * Utility.fromJson and fills the preview's views. If the extra is missing or empty, or the decode
 * gives null, only the title is set.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.vc.admission.AdmissionTemplate;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * Shows an admission notice as filled in so far (an AdmissionTemplate as JSON under "text"):
 * background, logo, title, subjects, reporting period and details. Nothing is sent.
 */
@FragmentName("AdmissionPreview")
public class AdmissionPreview extends BaseFragment2 {

    public static Intent newIntent(Context context) {
        return BaseFragment2.createActivityIntent(context, AdmissionPreview.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.admission_preview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.admission_preview_title);

        // The JSON is read from the activity's intent rather than from fragment arguments, so
        // callers must add "text" to the intent that newIntent returns.
        String json = getActivity().getIntent().getStringExtra("text");
        AdmissionTemplate template = StringUtils.isEmpty(json) ? null : Utility.fromJson(json, AdmissionTemplate.class);
        if (template == null) {
            return;
        }
        ImageLoader.loadImage(getActivity(), (ImageView) view.findViewById(R.id.admission_preview_background), template.getBackground());
        ImageLoader.loadImage(getActivity(), (ImageView) view.findViewById(R.id.admission_preview_logo), template.getLogo());
        ((TextView) view.findViewById(R.id.admission_preview_name)).setText(StringUtils.nullToEmpty(template.getTitle()));
        // Subjects are joined with a comma and a space, so ["Math", "Art"] shows "Math, Art". With
        // no subjects, the format is filled with an empty string.
        String subjects = template.getSubjects() == null ? "" : TextUtils.join(", ", template.getSubjects());
        ((TextView) view.findViewById(R.id.admission_preview_subjects)).setText(getString(R.string.admission_preview_subjects_fmt, subjects));
        // A missing start or end date leaves that side of the period text blank, while the other
        // side is still shown.
        String start = template.getStartTime() == null ? "" : DateUtils.formatDate(template.getStartTime().getTime());
        String end = template.getEndTime() == null ? "" : DateUtils.formatDate(template.getEndTime().getTime());
        ((TextView) view.findViewById(R.id.admission_preview_period)).setText(getString(R.string.admission_preview_period_fmt, start, end));
        ((TextView) view.findViewById(R.id.admission_preview_content)).setText(StringUtils.nullToEmpty(template.getContent()));
    }
}
