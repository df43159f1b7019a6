/*
 * Groups a list into sections for an indexed list view. Each item's key is computed once and
 * cached, the list is optionally sorted by those keys, and a label function turns each key into a
 * section label. Every run of equal consecutive labels becomes one section whose start position is
 * added to the ContactIndexItem. An optional append function can insert a header row in front of
 * each section, which changes the caller's list in place.
 */
package cn.soldalix.groups.utils;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class IndexedListBuilder {
    /**
     * 返回列表中的元素和分级元素列表
     *
     * @param index 要填充的分级索引将被返回
     * @param list 列表
     * @param keyProvider 关键字
     * @param labelFunction 将元素关键字转换为显示字符串的功能
     * @param appendFunction 返回过滤列表中追加元素的功能
     * @param sort 是否排序
     * @return 联系项索引
     */
    public static <T> ContactIndexItem fillSectionIndexSorted(
            ContactIndexItem index, List<T> list, SectionKeyProvider<T> keyProvider,
            ItemLabelFunction<T> labelFunction,
            ItemLabelWithContextFunction<T> appendFunction, boolean sort) {
        return fillSectionIndexWithComparator(index, list, keyProvider, labelFunction, appendFunction, sort, null);
    }

    /**
     * 返回列表中的元素和分级元素列表
     *
     * @param index 要填充的分级索引将被返回
     * @param list 列表
     * @param keyProvider 关键字
     * @param labelFunction 将元素关键字转换为显示字符串的功能
     * @param appendFunction 返回过滤列表中追加元素的功能
     * @param sort 是否排序
     * @param comparator 关键字比较函数类
     * @return 联系项索引
     */
    public static <T> ContactIndexItem fillSectionIndexWithComparator(
            ContactIndexItem index, List<T> list, SectionKeyProvider<T> keyProvider,
            ItemLabelFunction<T> labelFunction,
            ItemLabelWithContextFunction<T> appendFunction, boolean sort, StringKeyComparator comparator) {

        // An empty or null list returns the index unchanged, without clearing its old sections.
        if ((list == null) || list.isEmpty()) {
            return index;
        }

        index.clear();

        // 缓存每个元素的关键字
        HashMap<Object, String> mappedSectionKeys = new HashMap<Object, String>();
        // String.valueOf turns a null key into the text "null", so every item has a non-null key
        // and the sort below cannot meet a null.
        for (T item : list) {
            String key = String.valueOf(keyProvider.getSectionKey(item));
            mappedSectionKeys.put(item, key);
        }

        if (sort) {
            // The list is sorted through an array and written back, so it must be mutable and the
            // caller sees the new order.
            T[] listArray = (T[]) list.toArray();
            MappedKeyComparator keyComparator = new MappedKeyComparator(mappedSectionKeys);
            keyComparator.setKeyComparator(comparator);
            Arrays.sort(listArray, keyComparator);
            list.clear();
            list.addAll(Arrays.asList(listArray));
        }

        int sz = list.size();
        // The first item always opens a section through i == 0, whatever this starting value is.
        String lastFilter = " ";
        for (int i = 0; i < sz; i++) {
            T c = list.get(i);
            String key = mappedSectionKeys.get(c);

            String filter = labelFunction.getSectionText(c, key);

            // Labels A, A, B give section A at 0 and section B at 2 when no header rows are added.
            if (i == 0 || !lastFilter.equals(filter)) {
                lastFilter = filter;
                index.addItem(lastFilter, i);
                if (appendFunction != null) {
                    String append = appendFunction.getExtraSection(c, key, lastFilter);
                    if (append != null && append.length() > 0) {
                        // The header is inserted at i, so the start position already recorded
                        // points at the header; i and sz then grow by one so the loop moves on to
                        // the item just pushed down and still reaches the end. With labels A, A, B
                        // and a header for each, the list becomes header, a1, a2, header, b1 with
                        // sections at 0 and 3. Inserted rows are never looked up in the key map
                        // because the loop skips past them.
                        list.add(i, (T) append);
                        i++;
                        sz++;
                    }
                }
            }
        }

        mappedSectionKeys.clear();
        return index;
    }

    /**
     * Fills the index like fillSectionIndex and returns the list itself, which then holds the
     * extra section rows the append function gave.
     */
    public static <T> List<T> fillSectionList(
            ContactIndexItem index, List<T> list,
            SectionKeyProvider<T> keyProvider, ItemLabelFunction<T> labelFunction,
            ItemLabelWithContextFunction<T> appendFunction) {
        // The list passed in is changed in place, so the returned list is the same object.
        fillSectionIndex(index, list, keyProvider, labelFunction, appendFunction);
        return list;
    }

    /**
     * 返回列表中的元素和分级元素列表
     *
     * @param index 要填充的分级索引将被返回
     * @param list 列表
     * @param keyProvider 关键字
     * @param labelFunction 将元素关键字转换为显示字符串的功能
     * @param appendFunction 返回过滤列表中追加元素的功能
     * @return 联系项索引
     */
    public static <T> ContactIndexItem fillSectionIndex(
            ContactIndexItem index, List<T> list,
            SectionKeyProvider<T> keyProvider, ItemLabelFunction<T> labelFunction,
            ItemLabelWithContextFunction<T> appendFunction) {

        if ((list == null) || list.isEmpty()) {
            return index;
        }

        index.clear();

        // Cache each item's key
        HashMap<Object, String> mappedSectionKeys = new HashMap<Object, String>();
        for (T item : list) {
            mappedSectionKeys.put(item, String.valueOf(keyProvider.getSectionKey(item)));
        }

        int sz = list.size();
        String lastFilter = " ";
        for (int i = 0; i < sz; i++) {
            T c = list.get(i);
            String key = mappedSectionKeys.get(c);

            String filter = labelFunction.getSectionText(c, key);

            if (i == 0 || !lastFilter.equals(filter)) {
                lastFilter = filter;
                index.addItem(lastFilter, i);
                if (appendFunction != null) {
                    String append = appendFunction.getExtraSection(c, key, lastFilter);
                    if (append != null && append.length() > 0) {
                        // Unlike the sorted variant, which inserts the header text itself, this
                        // inserts a GroupRelationInfo whose name is the header text and whose item
                        // type is 1; the list is used in its given order with no sorting.
                        GroupRelationInfo ri = new GroupRelationInfo();
                        ri.setName(append);
                        ri.setItemType(1);
                        list.add(i, (T) ri);
                        i++;
                        sz++;
                    }
                }
            }
        }

        mappedSectionKeys.clear();
        return index;
    }

    /**
     * 返回列表中的元素和分级元素列表
     *
     * @param list 列表
     * @param keyProvider 关键字
     * @param labelFunction 将元素关键字转换为显示字符串的功能
     * @param appendFunction 返回过滤列表中追加元素的功能
     * @param sort 是否排序。
     */
    public static <T> ContactIndexItem createSectionIndex(
            List<T> list, SectionKeyProvider<T> keyProvider,
            ItemLabelFunction<T> labelFunction, ItemLabelWithContextFunction<T> appendFunction, boolean sort) {
        // The index is created with sections disabled and filled by the sorted variant with no
        // custom comparator, so keys compare in natural String order.
        ContactIndexItem index = new ContactIndexItem(false);
        return fillSectionIndexSorted(index, list, keyProvider, labelFunction, appendFunction, sort);
    }

    /**
     * The returned key goes through String.valueOf before it is cached.
     */
    public interface SectionKeyProvider<T> {
        public String getSectionKey(T item);
    }

    /**
     * Only compareKeys is called by the sort in this class; it receives the cached keys of two
     * items.
     */
    public static abstract class StringKeyComparator implements Comparator<String>
    {
        public abstract int compareKeys(String lhsKey, String rhsKey);
    }

    /**
     * Orders items by their cached keys, using compareKeys when a key comparator is set and
     * natural String order otherwise. lhKey and rhKey only hold the keys of the most recent
     * comparison.
     */
    private static class MappedKeyComparator implements Comparator {
        private HashMap<Object, String> mappedKeys;
        private StringKeyComparator keyComparator;
        private String lhKey;
        private String rhKey;

        public MappedKeyComparator(HashMap<Object, String> keys) {
            mappedKeys = keys;
        }

        public void setKeyComparator(StringKeyComparator keyComparator) {
            this.keyComparator = keyComparator;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            lhKey = mappedKeys.get(lhs);
            rhKey = mappedKeys.get(rhs);
            return (keyComparator != null) ? keyComparator.compareKeys(lhKey, rhKey) : lhKey.compareTo(rhKey);
        }
    }

    /**
     * Items next to each other whose labels are equal fall into the same section.
     */
    public interface ItemLabelFunction<T> {
        String getSectionText(T listItem, String key);
    }

    /**
     * A null or empty result means no header row is inserted for that section.
     */
    public interface ItemLabelWithContextFunction<T> {
        String getExtraSection(T listItem, String key, String filter);
    }
}
