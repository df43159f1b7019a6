/*
 * Loads groups through the parent GroupListLoader and rebuilds the flat list into a two-level
 * tree. Rows of type "21", "5" and "3" become headers, and other rows are attached under the
 * header whose key matches theirs. Rows that end up with no parent in the tree are gathered into
 * up to two synthetic wrapper groups, one placed first and one placed last. Each group with more
 * than five children of status "g" has them collapsed into a single summary child. The `grouped`
 * flag switches the keys used for matching, so set it before the loader runs.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GroupedMessageLoader extends GroupListLoader {
	
    
	/**
	 * Chooses the matching keys. When true, headers are keyed by groupId and members are matched
	 * by nodeId. When false, both sides use parentId.
	 */
	public boolean grouped = false;
	
    public GroupedMessageLoader(Context context, String userId, String[] withTypes,
            String[] withoutTypes) {
        super(context, userId, withTypes, withoutTypes);
    }
    
    public void setGrouped(boolean grouped) {
		this.grouped = grouped;
	}

    @Override
    @SuppressWarnings("unchecked")
    public ArrayList<GroupInfo2> loadGroups() {
        buildSelection();

        ArrayList<GroupInfo2> groups = super.loadGroups();
        if (groups != null && !groups.isEmpty()) {
            // groupMap maps each header to its child list, and existGroup maps a key to a header.
            // If two headers share a key, the later one replaces the earlier one in existGroup,
            // but both stay in groupMap.
            HashMap<GroupInfo2, ArrayList<GroupInfo2>> groupMap = new HashMap<GroupInfo2, ArrayList<GroupInfo2>>();
            HashMap<String, GroupInfo2> existGroup = new HashMap<String, GroupInfo2>();
            for (GroupInfo2 tempGroup : groups) {
            	String clazz = tempGroup.getType();
                // A "21" header starts with an empty child list.
                if("21".equals(clazz)){
                	ArrayList<GroupInfo2> cList = new ArrayList<GroupInfo2>();
                	groupMap.put(tempGroup,cList);
                	if(grouped){
                      existGroup.put(tempGroup.getGroupId(), tempGroup);
                	}else{
                	  existGroup.put(tempGroup.getParentId(), tempGroup);
                	}
                } else if("5".equals(clazz)){
                    // A "5" header lists itself as its own first child, so the removal pass below
                    // keeps it in the top-level list. Its space tag is also loaded here.
                    ArrayList<GroupInfo2> cList = new ArrayList<GroupInfo2>();
                    cList.add(tempGroup);
                    loadGroupSpace(tempGroup);
                    groupMap.put(tempGroup,cList);
                    if(grouped){
                      existGroup.put(tempGroup.getGroupId(), tempGroup);
                    }else{
                      existGroup.put(tempGroup.getParentId(), tempGroup);
                    }
                } else if("3".equals(clazz)) {
                	// A "3" header is dropped from the list later if no member attaches to it.
                	ArrayList<GroupInfo2> parentGroups = new ArrayList<GroupInfo2>();
                    groupMap.put(tempGroup, parentGroups);
                    if(grouped){
                      existGroup.put(tempGroup.getGroupId(), tempGroup);
                    }else{
                      existGroup.put(tempGroup.getParentId(), tempGroup);
                    }
                }
            }

            String pId;
            // Members are attached only when there are at least two headers. With zero or one
            // header, the else branch empties the header lists instead.
            if (existGroup.size() > 1) {
                ArrayList<GroupInfo2> children;
                for (GroupInfo2 tempGroup : groups) {
                	// Headers themselves, and rows whose isTop equals ENABLED, are never attached
                	// as children and stay top-level.
                	if (("21".equals(tempGroup.getType())) 
                            || ("5".equals(tempGroup.getType()))
                            || ("3".equals(tempGroup.getType()))
                            || (Constants.EnableFlag.ENABLED.intValue() == tempGroup
                                    .getIsTop())) {
                		continue;
                	}
                	if(grouped) {
                		pId = tempGroup.getNodeId();
                	}else {
                        pId = tempGroup.getParentId();
                	}
                    // A member whose key matches no header is left in the top-level list.
                    GroupInfo2 temp = existGroup.get(pId);
                    //有可能为null
                    if(temp != null){
                      children = groupMap.get(temp);
                      children.add(tempGroup);
                    }
                }
                GroupInfo2 group;
                for (Iterator<Map.Entry<GroupInfo2, ArrayList<GroupInfo2>>> i = groupMap
                        .entrySet().iterator(); i
                        .hasNext();) {
                    Map.Entry<GroupInfo2, ArrayList<GroupInfo2>> entry = i.next();
                    children = entry.getValue();
                    group = entry.getKey();
                    group.setChildren(children);
                    // A "3" header with no children leaves the list but still has its empty list
                    // set as children.
                    if (("3".equals(group.getType()))
                            && (children == null || children.isEmpty())) {
                        groups.remove(group);
                        continue;
                    }
                    // the first child stays listed only under a "5" group
                    int index = 0;
                    // Trace: a "5" header H with children [H, a, b] keeps H in the list and
                    // removes a and b. A "21" or "3" header with children [a, b] removes both,
                    // because those headers do not list themselves.
                    for (GroupInfo2 g : children) {
                        if (index++ > 0) {
                            groups.remove(g);
                        } else if ("21".equals(group.getType()) || "3".equals(group.getType())) {
                            groups.remove(g);
                        }
                    }
                }
            } else {
                // Only the lists are cleared here. setChildren is not called in this branch, so
                // each group keeps whatever children it already held.
                Collection<ArrayList<GroupInfo2>> values = groupMap.values();
                if (values != null && !values.isEmpty()) {
                    for (ArrayList<GroupInfo2> children : values) {
                        if (children != null) {
                            children.clear();
                        }
                    }
                }
            }
            groupMap.clear();
            existGroup.clear();

            // Splits the remaining list. Groups with children stay in place. Childless groups seen
            // before the first group with children, whose parentId is non-empty and not "0", go to
            // topChildren. All other childless groups go to leftGroups.
            ArrayList<GroupInfo2> leftGroups = null, topChildren = null;
            boolean hasChild = false;
            // Example: [A(parent "7", no children), H(children), B(parent "0")] becomes
            // [A→topChildren, H, B→leftGroups], and then [wrapper(A), H, wrapper(B)].
            for (Iterator<GroupInfo2> i = groups.iterator(); i.hasNext();) {
                GroupInfo2 group = i.next();
                ArrayList<GroupInfo2> children = group.getChildren();
                if (children != null && !children.isEmpty()) {
                    hasChild = true;
                    continue;
                } else if (!hasChild && !StringUtils.isEmpty(group.getParentId())
                        && !"0".equals(group.getParentId())) {
                    if (topChildren == null) {
                        topChildren = new ArrayList<GroupInfo2>();
                    }
                    topChildren.add(group);
                } else {
                    if (leftGroups == null) {
                        leftGroups = new ArrayList<GroupInfo2>();
                    }
                    leftGroups.add(group);
                }
                i.remove();
            }

            if (topChildren != null && !topChildren.isEmpty()) {
                // The wrapper has only its children set and is inserted at index 0.
                GroupInfo2 group = new GroupInfo2();
                group.setChildren(topChildren);
                groups.add(0, group);
            }

            if (leftGroups != null && !leftGroups.isEmpty()) {
                // The wrapper for the remaining childless groups is appended at the end.
                GroupInfo2 group = new GroupInfo2();
                group.setChildren(leftGroups);
                groups.add(group);
            }

            //Collapse  
            ArrayList<String> tempLabels;
            ArrayList<GroupInfo2> sharedGroups;
            // For each group, collects the numbers of its children whose status is "g".
            for (GroupInfo2 group : groups) {
                sharedGroups = group.getChildren();
                if (sharedGroups != null && !sharedGroups.isEmpty()) {
                    tempLabels = null;
                    for (GroupInfo2 gInfo : sharedGroups) {
                        if ("g".equals(gInfo.getStatus())) {
                            if (tempLabels == null) {
                                tempLabels = new ArrayList<String>();
                            }
                            tempLabels.add(gInfo.getNumber());
                        }
                    }
                    // Example: seven "g" children are all removed and replaced by one summary
                    // child with status "g", the seven numbers as labels, and the group's
                    // parentId. Three "g" children are left as they are.
                    if (tempLabels != null && tempLabels.size() > 5) {
                        for (Iterator<GroupInfo2> iterator = sharedGroups
                                .iterator(); iterator.hasNext();) {
                            GroupInfo2 groupInfo = iterator.next();
                            if ("g".equals(groupInfo.getStatus())) {
                                iterator.remove();
                            }
                        }
                        GroupInfo2 g = new GroupInfo2();
                        g.setStatus("g");
                        g.setLabels(tempLabels);
                        g.setParentId(group.getParentId());
                        sharedGroups.add(g);
                    }
                } else {
                    tempLabels = null;
                }

                // Only groups with a non-empty groupId receive the label list. The list is null
                // when the group has no children or no "g" children, and it holds every collected
                // number even when the collapse ran.
                if (!StringUtils.isEmpty(group.getGroupId())) {
                    group.setLabels(tempLabels);
                }
            }
            if (grouped && groups != null && !groups.isEmpty()) {
            }
        }

        return groups;
    }
    
    
    /**
     * Looks up the extension record "m_group_space" for the current user and this group's number,
     * and stores it in tag only when the result is not blank.
     */
    private void loadGroupSpace(GroupInfo2 gInfo){
        String space = ContentQueries
                .MsgExtRecord.queryObjByMTEx(MGApp.getInstance(), UserInfo.getInstance().getUserId(),
                        "m_group_space",
                        gInfo.getNumber());
              if(StringUtils.isNotBlank(space)){
                  gInfo.tag=space;
              }
    }

    /**
     * Runs the whole grouping pass on the loader's background thread.
     */
    @Override
    public Object loadInBackground() {
        return loadGroups();
    }
}
