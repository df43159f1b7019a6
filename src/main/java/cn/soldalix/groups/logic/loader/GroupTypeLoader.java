package cn.soldalix.groups.logic.loader;

import android.content.Context;

import cn.soldalix.groups.logic.UnreadCountManager;

import java.util.ArrayList;

/**
 * 按群组类型查询Loader
 */
public class GroupTypeLoader extends DataBundleLoader {

    private String groupType;

    public GroupTypeLoader(Context context, String groupType) {
        super(context, groupType);
    }

    @Override
    protected UnreadCountManager.UnreadResult queryResult(Context context, String userId, ArrayList<String> groupIds, ArrayList<String> disableMsgGnos) {
        // The default covers all three types. The values 11, 17 and 20 narrow it, using the same
        // mapping as GroupLoader.
        String[] unReadTypes = {"12", "13", "14"};
        if ("11".equals(groupType)) {
            unReadTypes = new String[]{"12", "14"};
        } else if ("17".equals(groupType)) {
            unReadTypes = new String[]{"13"};
        } else if ("20".equals(groupType)) {
            unReadTypes = new String[]{"20"};
        }
        return UnreadCountManager.loadUnreadByGroupNumbers(context, userId, groupIds,
                unReadTypes, disableMsgGnos);
    }

    /**
     * The current value is read on every query, so a change applies to the next load.
     */
    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }
}
