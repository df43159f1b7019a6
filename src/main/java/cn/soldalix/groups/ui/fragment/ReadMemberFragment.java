/*
 * Lists the read or join status of the members of one group message, as an avatar grid with a
 * status icon for each member and a title that counts how many members are in a counted state. The
 * arguments read in onCreate (message id, group number, type, sub-title and two flags) choose the
 * title text and its format, the status field read from each member, the icon, and which
 * ReadMemberManager request is sent. onViewCreated builds the grid and adapter before
 * onActivityCreated fills them from the cached JSON and then sends the server request.
 * handleResponse later replaces the list through showMembers. Tapping a member opens that
 * contact's profile once the group id is known.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ReadMemberManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ReadMemberResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ReadMemberFragment")
public class ReadMemberFragment extends BaseResponseFragment implements View.OnClickListener, MemberGrid.OnGridItemClickListener {
    /**
     * Type code taken from the "type" argument. Most branches compare it with fixed strings, and
     * "1007" switches every status lookup from getReaded to getJoined.
     */
    private String type;
    private String msgId;
    private String groupNumber;
    /**
     * Read from "IS_RECITE". It selects the read_submit title and format only after the earlier
     * type branches fail to match.
     */
    private boolean isRecite;
    private boolean isNoticeApply;//通知 支持是否申请
    /**
     * Loaded only for types "1002" and "1006". getIconResId also reads it for type "1002", so for
     * other types it stays null.
     */
    private ContentQueries.BaseRecord submitRecord;
    
    /**
     * Stays null until onActivityCreated finds the group row, and while it is null, member taps do
     * nothing.
     */
    private String sourceId;
    private MembersGridView membersGrid;
    private MemberGridAdapter adapter;
    private TextView titleText;
    /**
     * 子标题
     */
    private String subTitle;
    
    /**
     * Does nothing while the adapter is null, which is the case before onViewCreated has run.
     * Otherwise it swaps in the list, redraws the grid and recounts the title.
     */
    private void showMembers(ArrayList<ReadMemberResp.MemberInfo> items) {
        MemberGridAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setItems(items);
            membersGrid.refresh();
            updateTitle(items);
        }
    }

    private void updateTitle(ArrayList<ReadMemberResp.MemberInfo> items) {
        // A null or empty list falls back to the plain title from getTitle, with no counts.
        if (items == null || items.isEmpty()) {
            titleText.setText(getTitle());
            return;
        }
        int viewCount = items.size();//总人数
        int count = 0;
        boolean isQuestionJoin = "1007".equals(type);
        for(ReadMemberResp.MemberInfo m: items) {
            //没有查看的人数不算
            String readState = !isQuestionJoin ? m.getReaded() : m.getJoined();
            // A member counts when the chosen state string equals the ENABLED flag's value or one
            // of "4" to "7". A null state never matches. For example, 10 members of whom 3 hold
            // "5" and the rest hold null give count 3 and viewCount 10.
            if(String.valueOf(Constants.EnableFlag.ENABLED).equals(readState)
                    || String.valueOf(4).equals(readState)
                    || String.valueOf(5).equals(readState)
                    || "6".equals(readState)
                    || "7".equals(readState)) {
                count++;
            }
        }
        // The argument order follows the chosen format: (subTitle, count, total) when there is a
        // sub-title, otherwise (count, total), such as 3 and 10 in the example above.
        if(!StringUtils.isEmpty(subTitle)) {
            titleText.setText(getString(getTitleFormatRes(), subTitle, count, viewCount));
        } else {
            titleText.setText(getString(getTitleFormatRes(), count, viewCount));
        }

    }

    /**
     * Keeps the adapter in the field as well as returning it, so showMembers can reach it later.
     */
    private MemberGridAdapter createAdapter() {
        adapter = new MemberGridAdapter(getActivity());
        return adapter;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_member_grid, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because getString and
        // the view updates need an attached fragment.
        if (!isAdded()) {
            return;
        }

        // These four request ids carry a ReadMemberResp. Any other id goes to the base class.
        switch (response.getRequestInfo().getRequestId()) {
            case 1040:
            case 1042:
            case 1044:
            case 1064:
                ReadMemberResp data = (ReadMemberResp) response.getData();
                // Only code 1 counts as success. A failed reply or an empty member list leaves the
                // cached list on screen.
                if (data != null && data.getCode() == 1) {
                    ArrayList<ReadMemberResp.MemberInfo> members;
                    if("1007".equals(type)) {
                        members = data.getQuestionMembers();
                    } else {
                        members = data.getMembers();
                    }
                    if (members != null && !members.isEmpty()) {
                        showMembers(members);
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public boolean onGridItemClick(MemberGrid grid, int id, int position, View view, Object item) {
        if(item instanceof ReadMemberResp.MemberInfo) {
            ReadMemberResp.MemberInfo memberInfo = (ReadMemberResp.MemberInfo) item;
            // A profile opens only after sourceId has been set and only for a member that has a
            // user id.
            if(sourceId!=null && memberInfo.getUserId()!=null) {
                Intent i = NormalActivity.buildContactProfileIntent(getActivity(), String.valueOf(memberInfo.getUserId()), groupNumber, memberInfo.getName(), false);
                startActivity(i);
            }
        }
        // Returns false whether or not a profile was opened.
        return false;
    }

    /**
     * Grid adapter backed by the list given to setItems. It reads the outer fragment's type and
     * submitRecord to choose the status icons.
     */
    public class MemberGridAdapter extends MemberItemBase {
        private List<ReadMemberResp.MemberInfo> items;
        private LayoutInflater inflater;

        public MemberGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(View view, LayoutInflater inflater, ViewGroup container, int position) {
            ViewHolder vh;
            if (view == null) {
                // Inflates with the inflater captured in the constructor, not the one passed in.
                // The holder is stored as the tag, so a recycled view skips findViewById.
                view = this.inflater.inflate(R.layout.read_member_grid_item, container, false);
                vh = new ViewHolder();
                view.setTag(vh);
                vh.icon = (ImageView) view.findViewById(R.id.icon);
                vh.name = (TextView) view.findViewById(R.id.name);
                vh.userFlag = (ImageView) view.findViewById(R.id.user_flag);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            // Null when no list has been set yet.
            ReadMemberResp.MemberInfo m = (ReadMemberResp.MemberInfo) getItem(position);
            if(m != null) {
                vh.name.setText(StringUtils.nullToEmpty(m.getName()));
                ImageDisplayUtils.displayAvatar(vh.icon, m.getAvatar());
                // user_flag is null-checked, so an item layout without it still shows the name and
                // avatar.
                if(vh.userFlag != null) {
                    String readState = !"1007".equals(type) ? m.getReaded() : m.getJoined();
                    // Shows a flag for the same states the title counts, plus "8". Any other
                    // value, including null, hides the flag.
                    if(String.valueOf(Constants.EnableFlag.ENABLED).equals(readState)
                            || String.valueOf(4).equals(readState)
                            || String.valueOf(5).equals(readState)
                            || "6".equals(readState)
                            || "7".equals(readState)
                            || "8".equals(readState)) {
                        vh.userFlag.setImageResource(getIconResId(readState));
                        vh.userFlag.setVisibility(View.VISIBLE);
                    } else {
                        vh.userFlag.setVisibility(View.GONE);
                    }
                }
            } else {
                // Resets a recycled view: it cancels the avatar display started for the view's
                // earlier member and shows the default avatar.
                vh.name.setText("");
                ImageDisplayUtils.cancelDisplay(vh.icon);
                vh.icon.setImageResource(R.drawable.ic_avatar_def_2);
                if(vh.userFlag != null) {
                    vh.userFlag.setVisibility(View.GONE);
                }
            }
            return view;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        public void setItems(List<ReadMemberResp.MemberInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            ImageView userFlag;
        }

        /**
         * Picks the icon from the type first, and from the state only for type "1040". With
         * "1040", state "6" gives ico_metting_yes, "7" gives ico_metting_late, and a state outside
         * 4 to 8 gives ico_readed. Type "1002" gives ico_join only when submitRecord was loaded
         * and has a non-empty MType; otherwise it falls to ico_readed.
         */
        public int getIconResId(String readState) {
            int resId = R.drawable.ico_sign_up;
            if("url".equals(type) || "1020".equals(type)
                    || "1007".equals(type) || "1186".equals(type)) {
                resId = R.drawable.ico_sign_up;
            } else if("1040".equals(type)) {
                if(String.valueOf(4).equals(readState)) {
                    resId = R.drawable.ico_join;
                } else if(String.valueOf(5).equals(readState)) {
                    resId = R.drawable.ico_nojoin;
                } else if("6".equals(readState)) {
                    resId = R.drawable.ico_metting_yes;
                } else if("7".equals(readState)) {
                    resId = R.drawable.ico_metting_late;
                } else if("8".equals(readState) || StringUtils.isEmpty(readState)){
                    resId = R.drawable.ico_metting_not;
                } else {
                    resId = R.drawable.ico_readed;
                }

            } else if ("1208".equals(type)
                    || ("1002".equals(type) && submitRecord != null && !StringUtils.isEmpty(submitRecord.getMType()))) {
                resId = R.drawable.ico_join;
            } else {
                resId = R.drawable.ico_readed;
            }
            return resId;
        }
    }

    /**
     * Plain title, used in the fragment title and whenever the list is empty. A non-empty
     * sub-title wins over every type branch.
     */
    protected String getTitle() {
        String title = null;
        if (!StringUtils.isEmpty(subTitle)) {
            title = subTitle;
        } else if ("1020".equals(type) || ("1185".equals(type) && isNoticeApply)) {
            title = getString(R.string.enroll_person_title);
        } else if ("1042".equals(type) ||
                "1069".equals(type) ||
                "1208".equals(type)) {
            title = getString(R.string.question_person_title);
        } else if ("1007".equals(type)) {
            title = getString(R.string.question_join_title);
        } else if("1040".equals(type)) {
            title = getString(R.string.join_member_title);
        } else if ("1059".equals(type) || "1129".equals(type) || isRecite ) {
            title = getString(R.string.read_submit_title);
        } else if("1186".equals(type)) {
            title = getString(R.string.had_submit_recitation_title);
        }else {
            title = getString(R.string.read_member_title);
        }

        return title;
    }

    /**
     * Follows the same branch order as getTitle, so the counted title matches the plain one,
     * except that "url" also selects the question count format here. Types that match no branch
     * keep read_member_title_fmt.
     */
    protected int getTitleFormatRes() {
        int titleSub = R.string.read_member_title_fmt;
        if(!StringUtils.isEmpty(subTitle)) {
            titleSub = R.string.read_member_sub_title_fmt;
        } else if ("1020".equals(type) || ("1185".equals(type) && isNoticeApply)) {
            titleSub = R.string.enroll_person_count_title_fmt;
        } else if ("1042".equals(type)
                || "url".equals(type)
                || "1069".equals(type)
                || "1208".equals(type)) {
            titleSub = R.string.question_person_count_title_fmt;
        } else if ("1007".equals(type)) {
            titleSub = R.string.question_person_join_count_title_fmt;
        } else if("1040".equals(type)) {
            titleSub = R.string.join_member_title_fmt;
        } else if ("1059".equals(type) || "1129".equals(type) || isRecite) {
            titleSub = R.string.read_submit_title_fmt;
        } else if("1186".equals(type)) {
            titleSub = R.string.had_submit_recitation_title_fmt;
        }
        return titleSub;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The remind button appears only for types "1002" and "1006", and only when the record's
        // FuId equals the current user. Type "1002" also needs a non-empty MType.
        if(("1002".equals(type) || "1006".equals(type)) && getView() != null) {
            submitRecord = getRecord();
            if (submitRecord != null && StringUtils.nullSafeEquals(submitRecord.getFuId(), getCurrentUserId())) {
                if("1006".equals(type)) {
                    UIAction.setRightButton(getView(), R.string.remind_notice_un_commit, this);
                } else if("1002".equals(type) && !StringUtils.isEmpty(submitRecord.getMType())) {
                    UIAction.setRightButton(getView(), R.string.remind_homework_un_commit, this);
                }
            }
        }

        // show the cached list first, then refresh from the server
        String key = ReadMemberManager.buildReadMemberFileKey(msgId, getCurrentUserId(), groupNumber);
        // The cache is keyed by message id, current user and group. A missing cache, or a cached
        // reply whose code is not 1, leaves the grid empty until the server replies.
        ReadMemberResp resp = Utility.loadCacheJson(getActivity(), getCurrentUserId(), key, ReadMemberResp.class);
        if (resp != null && resp.getCode() == 1) {
            ArrayList<ReadMemberResp.MemberInfo> m;
            if("1007".equals(type)) {
                m = resp.getQuestionMembers();
            } else {
                m = resp.getMembers();
            }
            showMembers(m);
        }

        initHandler();
        // Types "1020" and "1007", and "1185" with isNoticeApply, each have their own request.
        // "1042" and "1129" use getNewReadMembers, and every other type uses getReadMembers. Each
        // request starts from 0L.
        if ("1020".equals(type)) {
            ReadMemberManager readMemberManager = new ReadMemberManager(getActivity().getApplicationContext());
            readMemberManager.getEnroolMembers(msgId, getCurrentUserId(), groupNumber, 0L, new WeakRefResponseListener(this));
        } else if ("1007".equals(type)) {
            ReadMemberManager readMemberManager = new ReadMemberManager(getActivity().getApplicationContext());
            readMemberManager.getQuestionJoinMembers(msgId, getCurrentUserId(), groupNumber, 0L, new WeakRefResponseListener(this));
        } else if ("1185".equals(type) && isNoticeApply) {
            ReadMemberManager readMemberManager = new ReadMemberManager(getActivity().getApplicationContext());
            readMemberManager.getNoticeBoardReadMembers(msgId, getCurrentUserId(), groupNumber, 0L, new WeakRefResponseListener(this));
        } else if (!"1042".equals(type) && !"1129".equals(type)) {
            ReadMemberManager readMemberManager = new ReadMemberManager(getActivity().getApplicationContext());
            readMemberManager.getReadMembers(msgId, getCurrentUserId(), groupNumber, 0L, new WeakRefResponseListener(this));
        } else {
            ReadMemberManager readMemberManager = new ReadMemberManager(getActivity().getApplicationContext());
            readMemberManager.getNewReadMembers(msgId, getCurrentUserId(), groupNumber, 0L, new WeakRefResponseListener(this));
        }
        Uri uri = ProviderUris.Group2.uri;
        // sourceId comes from the GroupInfo2 row returned here. When no row is returned it stays
        // null.
        ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), uri, groupNumber, getCurrentUserId());
        if(info != null) {
            sourceId = info.getGId();
        }
    }

    /**
     * Finds this message in the group's message table for the current user. The result may be
     * null, and the caller checks for that.
     */
    private ContentQueries.BaseRecord getRecord() {
        Uri uri = MessageManager.getMessagesUri(groupNumber);
        return ContentQueries.BaseRecord.findEntity(getActivity(), uri, msgId, getCurrentUserId());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if(id == R.id.title_right_btn) {
            Intent i = NormalActivity.createMsgNumberIntent(getActivity(), msgId, groupNumber);
            if("1006".equals(type)) {
                i.putExtra("message_type",type);
            }
            startActivity(i);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        msgId = b.getString("msg_id");
        groupNumber = b.getString("group_number");
        type = b.getString("type");
        subTitle = b.getString("sub_title");
        // Without a message id or group number nothing can be loaded, so the host activity is
        // finished, although the remaining arguments are still read.
        if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(groupNumber)) {
            getActivity().finish();
        }
        isRecite = b.getBoolean("IS_RECITE", false);
        isNoticeApply = b.getBoolean("notice_is_apply");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The grid, adapter and titleText are all set here, before onActivityCreated shows the
        // cached list in them.
        membersGrid = (MembersGridView) view.findViewById(R.id.grid);
        String title = getTitle();
        UIAction.setFragmentTitle(this, title);
        membersGrid.setMembers(createAdapter());
        membersGrid.setOnGridItemClickListener(this);
        titleText = (TextView) view.findViewById(R.id.title_text);
    }
}
