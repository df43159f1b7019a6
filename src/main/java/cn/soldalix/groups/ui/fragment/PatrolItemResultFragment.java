/*
 * Edits the result of one patrol item and returns it to the calling activity: a normal or abnormal
 * choice, text, media, and linked classes and members. onCreate parses the item and any earlier
 * result message from the arguments. onViewCreated wires the two checkboxes and the class and
 * member rows, and onActivityCreated sets the checkbox state and replays the earlier message into
 * the form. The class and member rows open pickers whose JSON replies come back through
 * onActivityResult and are parsed into classList and memberRelations. Saving builds a message of
 * type "121602" from this state, and returnResult sends it back with the status and the picker
 * JSON in the result intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.DetailsResponse;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.BasePublishAndEditMessageFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ButtonDrawableCenterCheckbox;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("PatrolItemResultFragment")
public class PatrolItemResultFragment extends BasePublishAndEditMessageFragment {
    private final String tag = getClass().getSimpleName();
    /**
     * Holds the member picker's reply as lists of relations keyed by an integer. restoreMembers
     * flattens it into memberRelations.
     */
    private HashMap<Integer, ArrayList<GroupRelationInfo>> relationMap = new HashMap<Integer, ArrayList<GroupRelationInfo>>();
    private List<GroupRelationInfo> memberRelations = new ArrayList<GroupRelationInfo>();

    private TextView classCountText;
    private TextView memberCountText;

    private DetailsResponse.DetailItem patrolInfo;

    private CheckableLinearLayout normalCheck;
    private CheckableLinearLayout unnormalCheck;
    private ButtonDrawableCenterCheckbox normalBox;
    private ButtonDrawableCenterCheckbox unnormalBox;

    /**
     * Raw picker JSON, kept exactly as received so it can be returned in the result intent and
     * passed back to the pickers.
     */
    private String classJson;
    private String memberJson;

    private String groupId;
    private Message resultMessage;

    /**
     * Recipients already on the earlier result message, split out by onMessageBuilt. These lists
     * are created in onViewCreated, which must run before onMessageBuilt fills them.
     */
    private List<GroupInfo> selectedClasses;
    private List<Praise> selectedMembers;

    private View classItem;
    private View userItem;

    /**
     * Classes from the last class-picker reply. Once set, it takes priority over selectedClasses
     * when the picker is reopened, and buildMessage turns it into recipients.
     */
    private List<GroupInfo> classList;


    @Override
    protected int getTitleResId() {
        return R.string.patrol;
    }

    @Override
    protected boolean isSendVisualRange() {
        return false;
    }

    @Override
    protected int getContentHintResId() {
        return R.string.patrol_content_hint;
    }

    @Override
    protected void initCustomViews(View view) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.patrol_item_result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, patrolInfo.getItemName());
        normalCheck = (CheckableLinearLayout) view.findViewById(R.id.check_normal);
        unnormalCheck = (CheckableLinearLayout) view.findViewById(R.id.check_unnormal);
        normalCheck.setOnClickListener(this);
        unnormalCheck.setOnClickListener(this);
        ((TextView) normalCheck.findViewById(R.id.key)).setText(getString(R.string.status_normal));
        ((TextView) unnormalCheck.findViewById(R.id.key)).setText(getString(R.string.status_unnormal));
        normalBox = (ButtonDrawableCenterCheckbox) normalCheck.findViewById(R.id.checkbox);
        unnormalBox = (ButtonDrawableCenterCheckbox) unnormalCheck.findViewById(R.id.checkbox);

        //class
        classItem = view.findViewById(R.id.item_class);
        userItem = view.findViewById(R.id.item_user);

        classItem.setOnClickListener(this);
        userItem.setOnClickListener(this);

        classCountText = UIAction.initOptionalItemNoListener(view, R.id.item_class, R.string.patrol_relative_class, true);
        memberCountText = UIAction.initOptionalItemNoListener(view, R.id.item_user, R.string.action_message_relative, true);
        // Restores the picker state passed in the arguments, so the counts show before the user
        // reopens the pickers.
        if (StringUtils.isNotBlank(classJson)) {
            restoreClasses(classJson);
        }
        if (StringUtils.isNotBlank(memberJson)) {
            restoreMembers(memberJson);
        }
        selectedClasses = new ArrayList<GroupInfo>();
        selectedMembers = new ArrayList<Praise>();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Result "2" checks the abnormal box. Any other value, including null, checks the normal
        // box. These are the same codes onClick stores.
        if ("2".equals(patrolInfo.getResult())) {
            unnormalBox.setChecked(false);
            unnormalBox.setChecked(true);
        } else {
            normalBox.setChecked(true);
            unnormalBox.setChecked(false);
        }
        // Replays the earlier result message, if there is one, into the text field, the recipient
        // counts and the media.
        onMessageBuilt(resultMessage);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getArguments();
        if (bd != null) {
            String patrolObject = bd.getString("json_string");
            if (!StringUtils.isEmpty(patrolObject)) {
                patrolInfo = DetailsResponse.DetailItem.parse(patrolObject);
            }
            String messageObject = bd.getString("msgJson_text");
            if (!StringUtils.isEmpty(messageObject)) {
                resultMessage = Message.fromJsonString(messageObject);
            }
            classJson = bd.getString("class_json");
            memberJson = bd.getString("member_json");
        }
        // Looks up the group id from groupNumber and the current user. The id is later passed to
        // the class picker.
        groupId = ContentQueries.GroupInfo2.findByFuId(getActivity(),
                ProviderUris.Group2.uri,
                groupNumber, getCurrentUserId());
        // Nothing can be edited without a parsed patrol item, so the fragment reports failure and
        // closes.
        if (patrolInfo == null) {
            showLongToastRes(R.string.action_failed);
            closeSelf();
        }
    }

    @Override
    protected void onMessageBuilt(Message message) {
        if (message != null) {
            textEditor.setText(message.getContent());
            List<Praise> Praises = message.getToUsers();
            if (Praises != null) {
                int userCount = 0;
                int classCount = 0;
                for (Praise mPraise : Praises) {
                    // Recipients with status "d" were marked as replaced by buildMessage, so they
                    // are left out of the counts.
                    if ("d".equals(mPraise.getStatus())) {
                        continue;
                    }
                    // Only the id is copied for classes. For example, recipients [class 7, user A,
                    // user B with status d] give classCount 1 and userCount 1.
                    if ("class".equals(mPraise.getUserType())) {
                        GroupInfo group = new GroupInfo();
                        group.setId(mPraise.getUserId());
                        selectedClasses.add(group);
                        classCount += 1;
                    } else {
                        selectedMembers.add(mPraise);
                        userCount += 1;
                    }
                }
                if (classCount > 0) {
                    classCountText.setText(String.format(
                            getString(R.string.patrol_class_count),
                            classCount));
                }
                if (userCount > 0) {
                    memberCountText.setText(String.format(
                            getString(R.string.patrol_member_count),
                            userCount));
                }
            }
            if (resultMessage != null) {
                List<Media> mMediaMedia = message.getMedias();
                if (mMediaMedia != null) {
                    showMedias(mMediaMedia);
                }
            }
        }
    }

    @Override
    protected void loadLocalOrRemoteMessage() {
        // A result message from the arguments has already filled the form, so the base loading is
        // skipped and cannot overwrite it.
        if (resultMessage == null) {
            super.loadLocalOrRemoteMessage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replies that arrive after the fragment is detached are dropped, because the parsing
        // below updates views.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // These codes match the ones passed to startActivityForResult in onClick. Every other
            // code, and any cancelled reply, goes to the base class.
            switch (requestCode) {
                case 45083: {
                    classJson = data.getStringExtra("json_string");
                    restoreClasses(classJson);
                    break;
                }
                case 45084: {
                    memberJson = data.getStringExtra("json_string");
                    restoreMembers(memberJson);
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Parses the member picker JSON and flattens all its groups into memberRelations. For example,
     * {1:[a,b],2:[c]} gives [a,b,c] and a count of 3. If parsing throws, the previous map is kept
     * and the list is rebuilt from it. If parsing returns null, memberRelations stays as it was.
     * An empty list clears the count text.
     */
    private void restoreMembers(String memberJson) {
        try {
            relationMap = GsonUtil.getGson().fromJson(memberJson, new TypeToken<Map<Integer, ArrayList<GroupRelationInfo>>>() {
            }.getType());
        } catch (Exception e) {
            FileLogger.logError(tag, " fromJson error", e);
        }
        if (relationMap != null) {
            memberRelations.clear();
            for (Map.Entry<Integer, ArrayList<GroupRelationInfo>> item : relationMap.entrySet()) {
                if (item.getValue() != null) {
                    memberRelations.addAll(item.getValue());
                }
            }
        }
        if (Utility.isNotEmpty((Collection<?>) memberRelations)) {
            memberCountText.setText(String.format(
                    getString(R.string.patrol_member_count),
                    memberRelations.size()));
        } else {
            memberCountText.setText("");
        }
    }

    /**
     * Unlike restoreMembers, this replaces classList with the parsed list even when it is empty or
     * null, and the count text is then cleared.
     */
    private void restoreClasses(String classJson) {
        classList = Utility.parseJsonList(classJson, GroupInfo.class);
        if (Utility.isNotEmpty((Collection<?>) classList)) {
            classCountText.setText(
                    String.format(
                            getString(R.string.patrol_class_count),
                            classList.size()));
        } else {
            classCountText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Each tap sets the two boxes opposite to each other. It also stores "1" for normal or "2"
        // for abnormal on the patrol item, and returnResult sends that back as the status.
        if (id == R.id.check_normal) {
            if (normalBox.isChecked()) {
                normalBox.setChecked(false);
                unnormalBox.setChecked(true);
                patrolInfo.setResult("2");
            } else {
                normalBox.setChecked(true);
                unnormalBox.setChecked(false);
                patrolInfo.setResult("1");
            }
        } else if (id == R.id.check_unnormal) {
            if (unnormalBox.isChecked()) {
                normalBox.setChecked(true);
                unnormalBox.setChecked(false);
                patrolInfo.setResult("1");
            } else {
                normalBox.setChecked(false);
                unnormalBox.setChecked(true);
                patrolInfo.setResult("2");
            }
        } else if (id == R.id.title_right_img_btn) {
            //保存
            boolean patrolFinished = false;
            // A null return means buildMessage passed the message to the media upload, so nothing
            // is returned from this branch.
            Message mMessage = buildMessage(patrolFinished);
            if (mMessage != null) {
                returnResult(mMessage);
            }
        } else if (id == R.id.item_class) {
            // Before any class reply arrives, the picker is seeded with the classes from the
            // earlier message, which carry only ids.
            if (Utility.isEmpty((Collection<?>) classList)) {
                classJson = GsonUtil.getGson().toJson(selectedClasses);
            } else {
                classJson = GsonUtil.getGson().toJson(classList);
            }
            Intent intent = NormalActivity.buildSchoolJsonIntent(getActivity(), groupId, classJson);
            startActivityForResult(intent, 45083);
        } else if (id == R.id.item_user) {
            Intent intent = NormalActivity.buildGroupJsonIntent(getActivity(), groupNumber, memberJson);
            startActivityForResult(intent, 45084);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onMessageReady(Message message, int messageType) {
        returnResult(message);
    }

    /**
     * The result carries the message JSON, the chosen status, the raw picker JSON under the same
     * "class_json" and "member_json" keys that onCreate reads, and the patrol item id as
     * "extra_position".
     */
    private void returnResult(Message message) {
        Intent intent = new Intent();
        intent.putExtra("text", message.toJsonString());
        intent.putExtra("status", patrolInfo.getResult());
        intent.putExtra("class_json", classJson);
        intent.putExtra("member_json", memberJson);
        intent.putExtra("extra_position", patrolInfo.getId());
        setResultAndFinish(intent);
    }

    /**
     * 构造消息
     */
    @Override
    protected Message buildMessage(boolean patrolFinished) {
        // Starts from the base class's message, or an empty one, then stamps it as type "121602"
        // for this group and the patrol item's category.
        Message mMessage = super.buildMessage(patrolFinished);
        if (mMessage == null) {
            mMessage = new Message();
        }
        if (null != patrolInfo) {
            mMessage.setRefId(MessageManager.newUuid());
            fillMessage(mMessage);
            Utility.fillMessageSender(mMessage);
            mMessage.setType("121602");
            mMessage.setGroupId(groupNumber);
            mMessage.setCategoryId(Long.valueOf(patrolInfo.getItemId()));
            List<String> notify = new ArrayList<String>();
            List<Praise> Praises = new ArrayList<Praise>();
            // Each picked class becomes a recipient with user type "class". Each picked member
            // becomes a recipient with its avatar, its user type if it has one, and a notify id.
            if (classList != null && !classList.isEmpty()) {
                for (GroupInfo mGroupInfo : classList) {
                    Praise praise = new Praise();
                    praise.setUserId(mGroupInfo.getId());
                    praise.setName(mGroupInfo.getName());
                    praise.setUserType("class");
                    Praises.add(praise);
                }
            }
            if (memberRelations != null && !memberRelations.isEmpty()) {
                for (GroupRelationInfo mGroupInfo : memberRelations) {
                    Praise praise = new Praise();
                    praise.setUserId(Long.valueOf(mGroupInfo.getUserId()));
                    praise.setName(mGroupInfo.getName());
                    praise.setAvatar(mGroupInfo.getAvatar());
                    if (!StringUtils.isEmpty(mGroupInfo.getUserType())) {
                        praise.setUserType(mGroupInfo.getUserType());
                    }
                    Praises.add(praise);
                    notify.add(mGroupInfo.getNotifyId());
                }
            }
            // When there are new recipients, every recipient of the earlier result is appended
            // with status "d". For example, 2 classes, 1 member and 2 earlier recipients give 5
            // entries, with the last two marked "d". With no new recipients, toUsers is not set
            // here.
            if (Utility.isNotEmpty((Collection<?>) Praises)) {
                List<Praise> users = resultMessage != null ? resultMessage.getToUsers() : null;
                if (Utility.isNotEmpty((Collection<?>) users)) {
                    for (Praise mPraise : users) {
                        mPraise.setStatus("d");
                        Praises.add(mPraise);
                    }
                }
                mMessage.setToUsers(Praises);
            }
            if (Utility.isNotEmpty((Collection<?>) notify)) {
                mMessage.setNotify(notify);
            }

            // When media is attached, the message waits in pendingMessage while uploadMedias runs.
            // Null is returned so the caller does not send it yet.
            if (Utility.isNotEmpty((Collection<?>) mMessage.getMedias())) {
                showProgress(R.string.submitting_data, false);
                pendingMessage = mMessage;
                uploadMedias();
                mMessage = null;
            }
        }
        return mMessage;
    }
}
