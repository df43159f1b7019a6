/*
 * Merges teacher, student, parent and other member lists, minus the roles named in filterKeys,
 * into one list that is sorted and split into indexed sections. Each member gets a sort key whose
 * two-digit prefix picks its group, and the comparator orders by that key. The label and title
 * functions turn the key into a section header for IndexedListBuilder. loadDatas fills the fields,
 * and onListChanged builds the sectioned list from sourceDatas.
 */
package cn.soldalix.groups.ui.userselect.select;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.fragment.UserListFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectHelper;
import cn.soldalix.groups.utils.ContactIndexItem;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IndexedListBuilder;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选人子界面
 * 
 */
@FragmentName(value = "UserListSelectChildFragment")
public class UserListSelectChildFragment extends UserListFragment {

    List<GroupRelationInfo> sourceDatas;
    List<GroupRelationInfo> datas;

    private List<GroupRelationInfo> teacherDatas;
    private List<GroupRelationInfo> studentDatas;
    private List<GroupRelationInfo> parentDatas;
    private List<GroupRelationInfo> otherDatas;

    private ArrayList<String> filterKeys;

    /**
     *
     * @param filterKeys 过滤filterKeys
     * @param teacherDatas 教师数据源
     * @param studentDatas 学生数据源
     * @param parentDatas 家长数据源
     * @param otherDatas 其他数据源
     */
    public void loadDatas(ArrayList<String> filterKeys, List<GroupRelationInfo> teacherDatas,
                          List<GroupRelationInfo> studentDatas, List<GroupRelationInfo> parentDatas,
                          List<GroupRelationInfo> otherDatas) {
        // Both lists are rebuilt on every call and receive the same members in teacher, student,
        // parent, other order; getInfos returns datas, while sourceDatas feeds the sectioned list.
        datas = new ArrayList<>();
        sourceDatas = new ArrayList<>();
        this.filterKeys = filterKeys;
        this.teacherDatas = teacherDatas;
        this.studentDatas = studentDatas;
        this.parentDatas = parentDatas;
        this.otherDatas = otherDatas;
        // A role list is skipped when its helper check finds the matching key in filterKeys, or
        // when the list is empty.
        if (!UserSelectHelper.hasRole18(filterKeys) && Utility.isNotEmpty(teacherDatas)) {
            datas.addAll(teacherDatas);
            sourceDatas.addAll(teacherDatas);
        }
        if (!UserSelectHelper.hasRole2(filterKeys) && Utility.isNotEmpty(studentDatas)) {
            datas.addAll(studentDatas);
            sourceDatas.addAll(studentDatas);
        }
        if (!UserSelectHelper.hasRole3(filterKeys) && Utility.isNotEmpty(parentDatas)) {
            datas.addAll(parentDatas);
            sourceDatas.addAll(parentDatas);
        }
        if (!UserSelectHelper.hasRole4(filterKeys) && Utility.isNotEmpty(otherDatas)) {
            datas.addAll(otherDatas);
            sourceDatas.addAll(otherDatas);
        }
        updateList(sourceDatas);
    }

    @Override
    public void onListChanged(List<GroupRelationInfo> dataList) {
        // Sorting happens in place on the given list; the sections are then built from sourceDatas
        // with fresh providers, and the result replaces the list.
        Collections.sort(dataList, new SortKeyComparator(new SortKeyProvider()));
        // 按排序键生成带分组标题的列表
        final List<GroupRelationInfo> taggedDataList = IndexedListBuilder.fillSectionList(
                new ContactIndexItem(false),
                sourceDatas,
                new SortKeyProvider(),
                new SectionLabelProvider(),
                new SectionTitleResolver());
        updateList(taggedDataList);
    }

    @Override
    public List<GroupRelationInfo> getInfos() {
        return datas;
    }

    public class SectionLabelProvider implements
            IndexedListBuilder.ItemLabelFunction<GroupRelationInfo> {
        @Override
        public String getSectionText(GroupRelationInfo item, String previousKey) {
            if (previousKey != null && previousKey.startsWith("01")) {
                // 需要以教师打头
                return "*";
            } else if (previousKey != null && previousKey.startsWith("00")) {
                return "@";
            } else if (previousKey != null && previousKey.startsWith("10")) {
                return String.valueOf(previousKey.charAt(2));
            } else {
                return "#";
            }
        }
    }

    class SortKeyComparator implements Comparator {
        private SortKeyProvider keyProvider;

        // 是否需要将老师放在前面
        private boolean teacherFirst;

        public SortKeyComparator(SortKeyProvider keyProvider) {
            this.keyProvider = keyProvider;
        }

        public int compareSortKeys(GroupRelationInfo a, GroupRelationInfo b) {
            // Null entries compare greater than any member, so they end up last.
            if (a == null) {
                return 1;
            } else if (b == null) {
                return -1; // 确保a < b，让空值总靠后.
            }

            if (teacherFirst) {
                final String userTypeA = a.getUserType();
                final String userTypeB = b.getUserType();
                if ("2".equals(userTypeA) && !"2".equals(userTypeB)) {
                    return -1;
                } else if (!"2".equals(userTypeA) && "2".equals(userTypeB)) {
                    return 1;
                }
            }

            // Keys carry a group prefix, so plain string order puts "00" entries first, then "01"
            // teachers, then "10" lettered names, then "30" others.
            String k1 = keyProvider.getSectionKey(a);
            String k2 = keyProvider.getSectionKey(b);
            return k1.compareTo(k2);
        }

        @Override
        public int compare(Object a, Object b) {
            return compareSortKeys((GroupRelationInfo) a, (GroupRelationInfo) b);
        }
    }

    public class SortKeyProvider implements
            IndexedListBuilder.SectionKeyProvider<GroupRelationInfo> {
        @Override
        public String getSectionKey(GroupRelationInfo item) {
            if (item == null) {
                return "30";
            }

            // The pinyin is upper-cased so letter checks and ordering ignore case.
            String k = item.getPinyin();
            if (k != null) {
                k = k.toUpperCase();
            }

            // 判断是否需要将老师放在前面
            final String userType = item.getUserType();
            // Teacher type wins over type2 and pinyin, so a teacher always gets "01" with no name
            // part, and all teachers compare equal.
            if ("2".equals(userType)) {
                return "01";
            }

            // 取到type2
            final String type2 = item.getType2();
            if ("18".equals(type2)) {
                return "00";
            }

            // 将字母开头的姓名固定摆放到 #号分组前
            if (k == null) {
                return "30";
            } else if (k.length() < 1) {
                return "30" + k;
            } else {
                // Example: pinyin "zhang" yields "10ZHANG", while "3li" yields "303LI", placing
                // names that start with a digit or symbol after all lettered ones.
                char c = k.charAt(0);
                if (c >= 'A' && c <= 'Z') {
                    return "10" + k;
                } else {
                    return "30" + k;
                }
            }
        }
    }

    public class SectionTitleResolver implements
            IndexedListBuilder.ItemLabelWithContextFunction<GroupRelationInfo> {
        @Override
        public String getExtraSection(GroupRelationInfo item, String sectionKey, String sectionTitle) {
            // The "*" and "@" labels are replaced by localized titles; letter and "#" titles pass
            // through unchanged.
            if ("*".equals(sectionTitle)) {
                // 如果是老师分组，则修改分组名称.
                return getString(R.string.list_section_teacher);
            } else if ("@".equals(sectionTitle)) {
                return getString(R.string.group_heaher_view);
            } else {
                return sectionTitle;
            }
        }
    }
}
