/*
 * Adds a title field, a comment on/off switch and a category choice to the publish flow inherited
 * from BasePublishFragment. The comment switch is seeded from a stored record matched by group,
 * message type and user in onActivityCreated. The category comes first from UserSettings and later
 * from the picker launched by onClick, whose JSON result onActivityResult shows and saves back to
 * UserSettings. buildMessage insists on a non-blank title, lets the base class build the message,
 * then adds the title, the comment flag as "1" or "0" and the numeric category id.
 * onActivityCreated relies on the views that onViewCreated binds.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("PublishSchoolDllFragment")
public class PublishSchoolDllFragment extends BasePublishFragment implements CompoundButton.OnCheckedChangeListener {
    private EditText titleEdit;
    private CheckBox commentCheckBox;
    private TextView categoryView;
    /**
     * Starts on; onActivityCreated and the checkbox listener overwrite it.
     */
    private boolean commentOn = true;
    /**
     * Kept as text and null until a category is restored or picked; while null, buildMessage
     * leaves the message's category unset.
     */
    private String categoryId;
    private String                 categoryName;
    /**
     * Holds the last category returned by the picker; onActivityCreated works with its own local
     * variable instead.
     */
    private CategoryResp.Category category;

    @Override
    protected int getTitleRes() {
        return R.string.publish_school_dll_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_school_dll_hint;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.publish_school_dll_empty;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_school_dll;
    }

    @Override
    protected Message buildMessage(boolean addToDb) {
        Message message = null;

        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showLongToastRes(R.string.publish_school_dll_err_empty_title);
            return message;
        }

        // The base builder runs only after the title check passes, so a blank title never reaches
        // it.
        message = super.buildMessage(addToDb);

        if (message != null) {
            message.setTitle(title);
            message.setIsComment(commentOn ? "1" : "0");
            if (!StringUtils.isEmpty(categoryId)) {
                try {
                    // An id that does not parse as a long is dropped, and the message goes out
                    // without a category.
                    message.setCategoryId(Long.parseLong(categoryId));
                } catch (NumberFormatException ignored) {
                }
            }
        }

        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ContentQueries.BaseRecord baseRecord = ContentQueries.BaseRecord.findByFuId(getActivity(),
                MessageManager.getMessagesUri(getGroupNumber()), getMessageType(), getUserId());
        if (baseRecord != null) {
            // Only a stored value of exactly "0" turns comments off; null or any other value keeps
            // them on.
            commentOn = !"0".equals(baseRecord.getIsc());
        }
        // The listener is already attached, so a change of state also passes through
        // onCheckedChanged, which stores the same value.
        commentCheckBox.setChecked(commentOn);
        // With no saved category, the default label set in onViewCreated stays and categoryId
        // stays null.
        CategoryResp.Category category = UserSettings.getCategory(getActivity(), getUserId(),
                getGroupNumber(), getMessageType());
        if (category != null) {
            categoryId = String.valueOf(category.getId());
            categoryName = category.getName();
            categoryView.setText(StringUtils.nullToEmpty(categoryName));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    String content = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(content)) {
                        // The picker returns the category as JSON under "text"; if the text is
                        // empty or fromJson yields null, the current category is kept.
                        CategoryResp.Category category = CategoryResp.Category.fromJson(content);
                        if (category != null) {
                            this.category = category;
                            categoryId = String.valueOf(this.category.getId());
                            categoryName = category.getName();
                            categoryView.setText(StringUtils.nullToEmpty(categoryName));
                            // Saving here lets onActivityCreated restore the same category the
                            // next time the screen opens.
                            UserSettings.setCategory(getActivity(), getUserId(), getGroupNumber(), getMessageType(), category);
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        commentOn = isChecked;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            // This request code must match case 1 in onActivityResult.
            startActivityForResult(NormalActivity.createSelectCategoryIntent(getActivity(), getGroupNumber()), 1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);

        view.findViewById(R.id.item).setOnClickListener(this);

        titleEdit = (EditText) view.findViewById(R.id.title);
        titleEdit.setHint(R.string.publish_school_dll_hint_title);

        UIAction.setKeyTextRes(view, R.string.publish_school_dll_sync_category);

        categoryView = (TextView) view.findViewById(R.id.value);
        // Default label shown until onActivityCreated or the picker supplies a category name.
        categoryView.setText(R.string.publish_school_dll_sync_category_def);

        commentCheckBox = (CheckBox) view.findViewById(R.id.chk_is_comment_on);
        commentCheckBox.setOnCheckedChangeListener(this);
    }
}
