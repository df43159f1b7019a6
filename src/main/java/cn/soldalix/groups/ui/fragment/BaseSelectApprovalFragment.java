/*
 * Serves as a base for screens that assign approvers to a list of manager groups. A subclass
 * supplies the groups through createGroups, and onViewCreated shows them in a SelectManagerGroup.
 * When a group view asks to add members, the group's index is read from the view tag and the ids
 * of its current members are collected. The GroupMembers picker is then opened with request code
 * 16386. The JSON result is parsed into GroupRelationInfo objects and passed to the
 * onMembersSelected hook along with the stored index. The selectedIndex field links the picker
 * launch to its result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseSelectApprovalFragment extends TitleBarFragment implements SelectManagerView.ManagerEventListener {


    protected SelectManagerGroup selectView;

    protected String messageType;

    protected String groupNumber;

    protected String groupId;

    protected String groupName;

    /**
     * Index of the group whose view last raised an add or select event; read again when the picker
     * result arrives.
     */
    protected int selectedIndex;

    /**
     * Reset to false whenever an item is selected; this class never sets it to true.
     */
    protected boolean selectionChanged;

    /**
     * Filled by createGroups in onViewCreated and indexed by each view's Integer tag.
     */
    protected ArrayList<SelectManagerGroup.ManagerGroup> groups;

    @Override
    public void onAddRequested(SelectManagerView view, int type) {
        // The view tag must be an Integer index into groups, and a null tag fails when unboxed.
        // For example, tag 2 collects ids from groups.get(2).members.
        int i = selectedIndex = (Integer) view.getTag();
        ArrayList<String> existIds = new ArrayList();
        List<SelectManagerView.ManagerItem> items = groups.get(i).members;
        // A group with no members gives an empty id list. Ids are converted to strings for the
        // intent.
        if(Utility.isNotEmpty(items)){
            for(SelectManagerView.ManagerItem item : items){
                existIds.add(String.valueOf(item.getId()));
            }
        }
        // Passes the current members' ids to the picker.
        Intent intent = GroupMembers.createIntent(getActivity(),groupId,groupNumber,
                groupName,true,null,existIds);
        GroupMembers.putSelectType(intent, 1);
        GroupMembers.putShowSelectAll(intent,false);
        // The request code matches the case in onActivityResult.
        startActivityForResult(intent, 16386);
    }

    @Override
    public void onItemSelected(SelectManagerView view, SelectManagerView.ManagerItem item) {
        // Only records the index and clears the change flag; no picker is opened.
        selectionChanged=false;
        selectedIndex=(Integer) view.getTag();
    }

    /**
     * The default does nothing. members is null when the picker text was missing, since Gson
     * returns null for null input, or when parsing failed.
     */
    protected void onMembersSelected(ArrayList<GroupRelationInfo> members,int selectedIndex){

    }

    abstract ArrayList<SelectManagerGroup.ManagerGroup> createGroups();

    @Override
    protected int getLayoutRes() {
        return R.layout.app_select_approval_fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the fragment is detached are dropped. Results that are not
        // RESULT_OK go to the superclass.
        if(isAdded()){
            if(resultCode != Activity.RESULT_OK){
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            switch(requestCode){
                case 16386:
                    // Assumes a RESULT_OK reply carries a non-null data intent.
                    String text = data.getStringExtra("text");
                    ArrayList<GroupRelationInfo> members=null;
                    Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {}.getType();
                    // A parse exception is swallowed and leaves members null.
                    try {
                        members=GsonUtil.getGson().fromJson(text,type);
                    } catch (Exception e) {
                        //转Json出现异常
                    }
                    // Uses the index saved by onAddRequested when the picker was launched.
                    onMembersSelected(members, selectedIndex);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The keys read here are the ones callers must put in the fragment arguments.
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        messageType = args.getString("message_type");
        groupId = args.getString("group_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectView = (SelectManagerGroup)findContentView(R.id.select_approval_framgent);
        // The listener is set before the data, so the views are wired up before any group is
        // shown.
        selectView.setEventListener(this);
        groups = createGroups();
        // A null or empty result from createGroups leaves the view without data.
        if(Utility.isNotEmpty(groups)){
            selectView.setData(groups);
        }
    }
}
