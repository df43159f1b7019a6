/*
 * Shows the people attached to one homework message and opens a follow-up screen when one of them
 * is tapped. onCreate parses the message from the "json_string" argument and closes the fragment
 * when no message can be built, and onViewCreated sets up the list and its adapter. On the first
 * onResume, loadChildren runs at once. On later resumes it runs through handler2 after a 600 ms
 * delay. loadChildren refreshes the message remark from the local message store, falling back to
 * collected messages, then parses that remark into the Praise users shown in the list. onItemClick
 * uses the user type, the message sender and the row's extension to choose between a message
 * search screen and a multi-select screen.
 */
package cn.soldalix.architecture.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 作业json 记录选择列表
 *
 */
@FragmentName("HomeWorkSelectChildFragment")
public class HomeWorkSelectChildFragment  extends BaseResponseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Group identity fields are read from the arguments in onCreate and passed unchanged into the
     * search options or the multi-select intent in onItemClick.
     */
    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    protected String title;
    protected ListView listView;
    protected HomeWorkSelectAdapter adapter;
    protected String messageType;
    protected String userType;
    /**
     * True until the first onResume, which loads directly. Every later resume goes through the
     * delayed handler message instead.
     */
    protected boolean pendingLoad = true;
    /**
     * The homework message parsed from the arguments. It supplies the id, remark, sender and type
     * used by loading and by taps.
     */
    protected cn.soldalix.groups.logic.transport.data.Message message;
    /**
     * Reacts only to what == 1, the delayed reload posted by onResume. Returning false leaves the
     * message unconsumed for any other handling.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A reload that arrives after the fragment has been detached is dropped, because
            // loadChildren needs getActivity().
            if (isAdded()) {
                if (msg.what == 1) {
                    loadChildren();
                }
            }
            return false;
        }
    });

    /**
     * Adapter over Praise rows. Each row shows the person's name and, when showAnswerStatus() is
     * true, an answered or unanswered label.
     */
    public class HomeWorkSelectAdapter extends GenericListAdapter<Praise> {

        public HomeWorkSelectAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int i, View view, ViewGroup viewGroup) {
            ItemViewHolder holder;
            // Row views are recycled: the holder is created once per inflated view and then
            // recovered from its tag.
            if (view == null) {
                holder = new ItemViewHolder();
                view = getInflater().inflate(R.layout.pref_item_a, viewGroup, false);
                holder.itemView = view.findViewById(R.id.item);
                holder.keyText = (TextView) view.findViewById(R.id.key);
                holder.valueText = (TextView) view.findViewById(R.id.value);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }
            Praise n = getItem(i);
            holder.keyText.setText(StringUtils.nullToEmpty(n.getName()));
            String extension = n.getExtension();
            if (showAnswerStatus()) {
                    // Only an extension of exactly "1" counts as answered. Null and any other
                    // value show the unanswered label.
                    if(StringUtils.nullSafeEquals(extension, "1")) {
                        holder.valueText.setText(getString(R.string.answer_home_work));
                    }else {
                        holder.valueText.setText(getString(R.string.un_answer_home_work));
                    }
            }
            // The background is picked by row position through getDividerRes, and the existing
            // padding is kept.
            UIAction.setBackgroundKeepPadding(holder.itemView, getDividerRes(i));
            return view;
        }
    }

    /**
     * Title resource used only when no "title" argument was supplied. Subclasses can return
     * another one.
     */
    protected int getTitleResId() {
        return R.string.home_work_tittle;
    }

    private void initView(View view) {
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        if (StringUtils.isEmpty(title)) {
            title = getString(getTitleResId());
        }
        UIAction.setFragmentTitle(this, title);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        adapter = new HomeWorkSelectAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    private int getLayoutRes(){
        return R.layout.pref_list_view;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Always true here, so every row gets an answer label. A subclass can return false to leave
     * the value text untouched.
     */
    public boolean showAnswerStatus() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_img_btn:
            getActivity().onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, every field stays null.
        Bundle arguments = getArguments();
        if(arguments != null) {
            title = arguments.getString("title");
            groupId = arguments.getString("group_id");
            groupNumber = arguments.getString("group_number");
            groupName = arguments.getString("group_name");
            groupType = arguments.getString("group_type");
            messageType = arguments.getString("message_type");
            userType = arguments.getString("user_type");
            String jsonString = arguments.getString("json_string");
            // An empty or missing "json_string" leaves message null, which leads to closeSelf just
            // below.
            if (!StringUtils.isEmpty(jsonString)) {
                message = cn.soldalix.groups.logic.transport.data.Message.fromJsonString(jsonString);
            }
            if(message == null) {
                closeSelf();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any queued reload so loadChildren is not triggered after the view is gone.
        if (handler2 != null) {
            if (handler2.hasMessages(1)) {
                handler2.removeMessages(1);
            }
            handler2 = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Praise n = adapter.getItem(position);
        String strId = null;
        // Null ids stay null rather than becoming the string "null", so the equality checks below
        // behave as expected.
        if(n.getId() != null) {
            strId = String.valueOf(n.getId());
        }
        String extension = n.getExtension();
        String remark = message.getRemark();
        String fromUserId = null;
        if(message.getFromUserId() != null) {
            fromUserId = String.valueOf(message.getFromUserId());
        }

        // The search screen opens when the user type is "2", when the current user sent the
        // message, or when this person's extension is "1". For example, user type "1", a different
        // sender and extension "0" fall through to the else branch.
        if ("2".equals(userType) || StringUtils.nullSafeEquals(getUserId2(), fromUserId) ||
                StringUtils.nullSafeEquals(extension, "1") ) {
            SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(groupId, groupNumber,
                    groupType, groupName, fromUserId);
            // Type 7 is the search mode requested for this homework message. The message id and
            // remark are added only when present.
            params.setType(7);
            if (message.getId() != null) {
                String mId = String.valueOf(message.getId());
                params.setMsgId(mId);
            }
            params.setMessageType(messageType);
            if (!StringUtils.isEmpty(remark)) {
                params.setRemark(remark);
            }
            startActivity(NormalActivity.buildOptionsIntent(getActivity(), params));
        } else {
            // Only message or recommend types "1002" and "1067" open the multi-select screen. For
            // any other type, a tap in this branch does nothing.
            String messageMsgType = message.getMsgType();
            String messageRecommend = message.getRecommend();
            String msgId = null;
            if(message.getId() != null) {
                msgId = String.valueOf(message.getId());
            }
            if ("1002".equals(messageMsgType) || "1067".equals(messageMsgType)
                    || "1002".equals(messageRecommend) || "1067".equals(messageRecommend)) {
                Intent intent = NormalActivity.createMultiSelectIntent(getActivity(),
                        groupId, groupNumber, groupType, groupName, msgId);
                intent.putExtra("message_type", messageType);
                // The tapped person's id travels under this exact key, and the receiver must read
                // the same spelling.
                intent.putExtra("messaeg_from_user_id", strId);
                if (!StringUtils.isEmpty(remark)) {
                    intent.putExtra("remark", remark);
                }
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes first remove any queued reload and then post a single one 600 ms ahead, so
        // several quick resumes produce one load.
        if (pendingLoad) {
            pendingLoad = false;
            loadChildren();
        } else {
            if (handler2.hasMessages(1)) {
                handler2.removeMessages(1);
            }
            handler2.sendEmptyMessageDelayed(1, 600);
        }
    }

    /**
     * Fills the list from the message's remark JSON. It does nothing when message or its id is
     * null.
     */
    private void loadChildren() {
        if(message != null) {
            String msgId = null;
            if(message.getId() != null) {
                msgId = String.valueOf(message.getId());
            }
            if(msgId != null) {
                try {
                    // Looks up the stored copy of this message for the current user in the group's
                    // message table.
                    ContentQueries.BaseRecord m = ContentQueries.BaseRecord.findEntity(getActivity(),
                            MessageManager.getMessagesUri(groupNumber), msgId, getUserId2());
                    // 未找到时从收藏中查找
                    if (m == null) {
                        m = ContentQueries.BaseRecord.findEntity(getActivity(), ProviderUris.MessageCollect.collectSUri,
                                msgId, getUserId2());
                    }
                    if (m != null) {
                        // The stored record's remark replaces the one from the arguments, so the
                        // list reflects the latest locally saved answers.
                        message.setRemark(m.getRe());
                    }
                } catch (Exception e) {
                    // A failed lookup is only printed, and the remark already on the message is
                    // still parsed below.
                    e.printStackTrace();
                }
                String appraiseJson = message.getRemark();
                if(!StringUtils.isEmpty(appraiseJson)) {
                    cn.soldalix.groups.logic.transport.data.Message.AppraiseInfo appraiseInfo =
                            cn.soldalix.groups.logic.transport.data.Message.AppraiseInfo.fromJsonString(appraiseJson);
                    if(appraiseInfo != null) {
                        List<Praise> users = appraiseInfo.getUsers();
                        // A null or empty user list leaves the adapter's current items as they
                        // are.
                        if(users != null && !users.isEmpty()) {
                            adapter.setItems(users);
                        }
                    }
                }
            }
        }
    }
}
