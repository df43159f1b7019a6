package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Base of the search screens: they are opened with their {@link SearchArguments} as JSON under the
 * "options" extra (the same form SearchMessage reads).
 */
public abstract class BaseSearchFragment extends TitleBarFragment {

    private SearchArguments searchArguments;

    /** The arguments this screen was opened with; empty arguments when none were passed. */
    protected SearchArguments getSearchArguments() {
        if (searchArguments == null) {
            Bundle args = getArguments();
            String json = args == null ? null : args.getString("options");
            if (!StringUtils.isEmpty(json)) {
                searchArguments = GsonUtil.getGson().fromJson(json, SearchArguments.class);
            }
            if (searchArguments == null) {
                searchArguments = new SearchArguments();
            }
        }
        return searchArguments;
    }

    /**
     * What to search: the search options of a group, under the name the screens that open a
     * search use.
     */
    public static class SearchArguments extends SearchMessageFragment.SearchOptions {

        public SearchArguments() {
        }

        public SearchArguments(String groupId, String groupNumber, String groupType, String groupName) {
            setGroupId(groupId);
            setGroupNumber(groupNumber);
            setGroupType(groupType);
            setGroupName(groupName);
        }

        /** A search inside one column (category) of a group. */
        public SearchArguments(String groupId, String groupNumber, String groupType, String groupName,
                               String categoryName, String categoryId) {
            this(groupId, groupNumber, groupType, groupName);
            setCategoryName(categoryName);
            setCategoryId(categoryId);
        }

        public void setSource(int source) {
            setSource(String.valueOf(source));
        }

        /** These arguments as the "options" extra. */
        public String serialize() {
            return toJson();
        }
    }
}
