/*
 * Composes a professional-information message that must carry a category. onActivityCreated
 * preloads the category last saved in UserSettings for this user, group and message type. A click
 * on the category row opens a category edit screen with request code 32768, and each valid pick is
 * shown and saved back to UserSettings. buildMessage then copies the category id and name onto the
 * message.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 发布专业资讯
 */
@FragmentName("PublishProInformationFragment")
public class PublishProInformationFragment extends BasePublishFragment {

    private TextView mCategoryTypeView;
    private CategoryResp.Category mCategoryType;

    @Override
    protected Message buildMessage(boolean validate) {
        // Only a validating build demands a category; a build without validation goes ahead with
        // or without one.
        if (validate && mCategoryType == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast,
                    R.string.crm_client_info_v1p1_type));
            return null;
        }
        Message message = super.buildMessage(validate);
        // Category fields are set only when the base build succeeded and a category is chosen.
        if (message != null && mCategoryType != null) {
            message.setCategoryId(mCategoryType.getId());
            message.setCategoryName(mCategoryType.getName());

        }
        return message;
    }

    @Override
    protected int getHintRes() {
        return R.string.professional_information_hint;
    }

    @Override
    protected boolean hasContent() {
        // A chosen category alone makes hasContent true, even when the base reports no content.
        return mCategoryType != null || super.hasContent();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.publish_professional_information);
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.professional_information_empty_toast;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_pro_information;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The value view is already set at this point because onViewCreated runs before
        // onActivityCreated; no saved category leaves the hint showing.
        CategoryResp.Category category = UserSettings.getCategory(getActivity(),
                getUserId2(), groupNumber, getMessageType());

        if (category != null) {
            mCategoryType = category;
            mCategoryTypeView.setText(StringUtils.nullToEmpty(mCategoryType.getName()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives after the fragment is detached is dropped.
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 32768: {
                    if (data != null) {
                        // The "text" extra holds the category as JSON; an empty value or one that
                        // fails to parse leaves the current category unchanged.
                        String value = data.getStringExtra("text");
                        if (StringUtils.isEmpty(value)) {
                            return;
                        }

                        CategoryResp.Category category = CategoryResp.Category.fromJson(value);
                        if (category == null) {
                            return;
                        }

                        mCategoryType = category;
                        mCategoryTypeView.setText(StringUtils.nullToEmpty(mCategoryType.getName()));

                        // Saving under the same user, group and message type keys lets
                        // onActivityCreated restore this pick next time.
                        UserSettings.setCategory(getActivity(),
                                getUserId2(), groupNumber, getMessageType(), mCategoryType);
                    }
                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.category_type_view) {
            // The current category is passed as the preselection, with both values null when none
            // is chosen.
            String categoryIds = null;
            String categoryNames = null;
            if (mCategoryType != null) {
                categoryIds = String.valueOf(mCategoryType.getId());
                categoryNames = mCategoryType.getName();
            }
            startActivityForResult(NormalActivity.buildCategoryEditWithIdsIntent(getActivity(),
                    categoryIds, categoryNames, false, R.string.crm_client_info_v1p1_type, "82"), 32768);
            // Returning here keeps the base class from handling the category row click as well.
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View categoryTypeView = view.findViewById(R.id.category_type_view);
        categoryTypeView.setOnClickListener(this);
        UIAction.setKeyTextRes(categoryTypeView, R.string.crm_client_info_v1p1_type);
        mCategoryTypeView = (TextView) categoryTypeView.findViewById(R.id.value);
        UIAction.setValueHintRes(categoryTypeView, R.string.hint_should);
    }
}
