/*
 * Keeps section labels and the list position where each section starts in two parallel lists
 * filled by addItem, and serves them to a list view through the SectionIndexer interface. The
 * lists are created on the first add, so lookups before that return -1 or null.
 */
package cn.soldalix.groups.utils;

import android.widget.SectionIndexer;

import java.util.ArrayList;

/**
 * 分组标题及其在列表中起始位置的索引
 *
 */
public class ContactIndexItem implements SectionIndexer {
	private ArrayList<Object> items;
	private ArrayList<Integer> positions;
	private boolean sectionsEnabled;

	public ContactIndexItem(boolean enabled) {
		sectionsEnabled = enabled;
	}

	private void createLists() {
		items = new ArrayList<Object>();
		positions = new ArrayList<Integer>();
	}

	public void clear() {
		if (items != null) {
			items.clear();
		}
		if (positions != null) {
			positions.clear();
		}
	}

	public void addItem(Object section, int startpos) {
		if (items == null) {
			createLists();
		}
		items.add(section);
		positions.add(items.indexOf(section), startpos);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		clear();
	}
	
	@Override
	public int getPositionForSection(int section) {
		if (positions == null) {
			return -1;
		}
		// A section outside the stored range, negative or too large, yields -1 instead of an
		// exception.
		if (section < 0 || section >= positions.size()) {
			return -1;
		}
		Integer pos = positions.get(section);
		return pos.intValue();
	}

	@Override
	public int getSectionForPosition(int position) {
		// Positions are not mapped back to sections; every position yields -1.
		return -1;
	}

	@Override
	public Object[] getSections() {
		// With no sections this returns null rather than an empty array.
		if (items == null || items.isEmpty()) {
			return null;
		}
		return items.toArray();
	}
}
