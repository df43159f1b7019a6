/*
 * Publishes a new relay whose answer type is synthesize (1), single choice (2) or multiple choice
 * (3). The type row opens SelectRelayTypeFragment with request code 20000, and its result sets
 * selectedQuestion and relayType. buildMessage validates those fields. For choice types it stores
 * the question item, titled with the editor text, as msgJson. It also writes the type as msgType
 * and the visibility checkbox as a "1"/"0" remark. onMessageBuilt reads a message back into the
 * same fields.
 */
package cn.soldalix.architecture.relay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.BaseFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishRelayFragment")
public class PublishRelayFragment extends BaseFragment {

    private TextView typeText;
    private Integer relayType;  //合成 1  单选 2  多选 3
    //选择的问卷项
    private QuestionInfo.QuestionItem selectedQuestion;
    private CheckBox visibleCheck;

    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishRelayFragment.class);
        NormalActivity.putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /**
     * typeText must already exist, so this only runs after onViewCreated. Values other than 1 or
     * 2, such as -1 returned when no type box is checked, show the multiple-choice label while
     * relayType keeps the raw value.
     */
    private void setRelayType(int relayType) {
        this.relayType = relayType;
        int resId;
        switch (this.relayType){
            case 1:
                resId = R.string.relay_select_type_synthesize;
                break;
            case 2:
                resId = R.string.relay_select_type_single;
                break;
            default:
                resId = R.string.relay_select_type_multiple;
        }
        typeText.setText(resId);
    }

    @Override
    protected Message buildMessage(boolean errorMsg) {
        Message message = super.buildMessage(errorMsg);
        if (message != null) {
            // A true result from validateField aborts the build with null: first when relayType is
            // missing, then, for choice types only thanks to the short-circuit, when no question
            // item is chosen.
            if (validateField(relayType,1,R.string.relay_type)
                    ||(1!=relayType && validateField(selectedQuestion, 1, R.string.relay_type))) {
                return null;
            }
            if (1 != relayType){
                DataRecord dataRecord = new DataRecord();
                List<QuestionInfo.QuestionItem> list = new ArrayList<>(1);
                list.add(selectedQuestion);
                // The trimmed editor text overwrites the item's title in place, so
                // selectedQuestion keeps this title after the build.
                selectedQuestion.setTitle(textEditor.getText().toString().trim());
                dataRecord.setQuestions(list);
                // Type 1 skips this block and leaves msgJson as the base build set it.
                message.setMsgJson(dataRecord.toJson32());
            }


            message.setMsgType(String.valueOf(relayType));
            // "1" when the content-visible box is checked, "0" otherwise; onMessageBuilt decodes
            // it the same way.
            message.setRemark( visibleCheck.isChecked() ? "1":"0");
        }
        return message;
    }

    @Override
    protected void addRecommendCheck(View view) {

    }

    @Override
    protected void onMessageBuilt(@NonNull Message message) {
        if (message != null){
            String json = message.getMsgJson();
            if (StringUtils.isNotBlank(json)){
                // Only the first question item in the stored record is restored.
                List<QuestionInfo.QuestionItem> list = DataRecord.parse(json).getQuestions();
                if (Utility.isNotEmpty(list)){
                    selectedQuestion = list.get(0);
                }
            }
            // Integer.valueOf throws on a null or non-numeric msgType, so the message must carry
            // the type as buildMessage writes it.
            setRelayType(Integer.valueOf(message.getMsgType()));
            visibleCheck.setChecked("1".equals(message.getRemark()));
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.new_relay;
    }

    @Override
    protected int getHintRes() {
        return R.string.input_content_please;
    }

    @Override
    protected int getPublishLayoutRes() {
        return R.layout.publish_relay_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts as synthesize; onActivityCreated runs after onViewCreated, so typeText is already
        // bound.
        relayType = 1;
        typeText.setText(R.string.relay_select_type_synthesize);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        switch (resultCode) {
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
            break;

            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case 20000: {
                        if (data != null){
                            String questionJson = data.getStringExtra("json_string");
                            if (StringUtils.isNotBlank(questionJson)) {
                                // A blank json leaves the previous selectedQuestion in place.
                                selectedQuestion = QuestionInfo.QuestionItem.parse(questionJson);
                            }
                            // Falls back to 1 when the result carries no type extra.
                            setRelayType(data.getIntExtra("type", 1));
                        }

                    }
                    break;
                    default: {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_relay_item){
            Intent intent = SelectRelayTypeFragment.createIntent(getActivity());
            // Type and question extras are added only once a question item exists, so a first
            // visit sends neither.
            if (selectedQuestion != null) {
                intent.putExtra("type",relayType);
                intent.putExtra("json_string", selectedQuestion.toJson());
            }
            startActivityForResult(intent, 20000);

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typeText = UIAction.initOptionalItem(view, R.id.select_relay_item, R.string.relay_type, this, false);
        visibleCheck = UIAction.initCheckBox(view, R.id.relay_visible_item, R.string.relay_content_visible, true);
        // Keeps the keyboard hidden on entry and resizes the window when it opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected String getMessageType() {
        // Parent relay type; replies posted by CommitRelayFragment use "125701".
        return "1257";
    }
}
