package cn.soldalix.groups.logic.model;

import cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;

/**
 * Adds an icon resource id and an info text to a group app record.
 */
public class AppEntry extends GroupAppRecord {

  public String info;
  private int iconResId;

  /**
   * The third argument is stored as the icon resource id.
   */
  public static AppEntry create(String gNo, String name, int iconResId) {
    AppEntry entry = new AppEntry();
    entry.setRelationId(gNo);
    entry.setName(name);
    entry.setIconResId(iconResId);
    return entry;
  }

  public static AppEntry createWithInfo(String gNo, String name, String info, int iconResId) {
    AppEntry entry = new AppEntry();
    entry.setRelationId(gNo);
    entry.setName(name);
    entry.info = info;
    entry.setIconResId(iconResId);
    return entry;
  }

  /**
   * Same as createWithInfo, and the type is also stored as the record's action.
   */
  public static AppEntry createWithExtra(String type, String gNo, String name, String info, int iconResId) {
    AppEntry entry = createWithInfo(gNo, name, info, iconResId);
    entry.setAppCategoryName(type);
    return entry;
  }

  /**
   * Sets the icon resource id returned by getIconRes and getIconResId.
   */
  public void setIconResId(int iconResId) {
    this.iconResId = iconResId;
  }

  public int getIconRes() {
    return iconResId;
  }

  public static class EntryProvider implements AppsEntryViewPager.ValueGetter<GroupAppRecord> {

    @Override
    public int getIconRes(GroupAppRecord r) {
      // Plain records that are not AppEntry have no icon here and yield 0.
      return r instanceof AppEntry ? ((AppEntry) r).getIconRes() : 0;
    }

    @Override
    public String getImageUrl(GroupAppRecord r) {
      // Both image urls come from the message id, so the normal and the selected image are the
      // same.
      return r.getAppCategoryName();
    }

    @Override
    public String getSelectedImageUrl(GroupAppRecord r) {
      return r.getAppCategoryName();
    }

    @Override
    public String getLabel(GroupAppRecord r) {
      return r.getName();
    }

    @Override
    public String getKey(GroupAppRecord r) {
      return r.getType();
    }
  }

    private int pressedIconResId;

    public int getIconResId() {
        return iconResId;
    }

    /** The entry's key, the first argument of create ("__chat" for the chat entry), which setRelationId keeps as the app id. */
    public String getKey() {
        return getAppId();
    }

    public int getPressedIconResId() {
        return pressedIconResId;
    }
}
