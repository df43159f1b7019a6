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
   * The third argument is stored as the icon resource id through setReaded, not as a read state.
   */
  public static AppEntry create(String gNo, String name, int nuIdsRedId) {
    AppEntry entry = new AppEntry();
    entry.setRelationId(gNo);
    entry.setName(name);
    entry.setReaded(nuIdsRedId);
    return entry;
  }

  public static AppEntry createWithInfo(String gNo, String name, String info, int nuIdsRedId) {
    AppEntry entry = new AppEntry();
    entry.setRelationId(gNo);
    entry.setName(name);
    entry.info = info;
    entry.setReaded(nuIdsRedId);
    return entry;
  }

  /**
   * Same as createWithInfo, and the type is also stored as the record's action.
   */
  public static AppEntry createWithExtra(String type, String gNo, String name, String info, int nuIdsRedId) {
    AppEntry entry = createWithInfo(gNo, name, info, nuIdsRedId);
    entry.setAppCategoryName(type);
    return entry;
  }

  /**
   * Despite its name, this sets the icon resource id returned by getNuIds.
   */
  public void setReaded(int iconResId) {
    this.iconResId = iconResId;
  }

  public int getNuIds() {
    return iconResId;
  }

  public static class EntryProvider implements AppsEntryViewPager.ValueGetter<GroupAppRecord> {

    @Override
    public int getIconRes(GroupAppRecord r) {
      // Plain records that are not AppEntry have no icon here and yield 0.
      return r instanceof AppEntry ? ((AppEntry) r).getNuIds() : 0;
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

    /** The entry's key, the first argument of create ("__chat" for the chat entry), which setGNo keeps as the app id. */
    public String getKey() {
        return getAppId();
    }

    public int getPressedIconResId() {
        return pressedIconResId;
    }
}
