/*
 * Builds launcher intents and home-screen shortcuts for an app and checks whether one already
 * exists. createLauncherIntent gives an intent that starts a package's launcher activity, which
 * can serve as the targetIntent for installShortcut; installShortcut wraps it through
 * createShortcutIntent and broadcasts the launcher's install-shortcut action. hasShortcut instead
 * queries the launcher's favorites provider for any entry whose stored intent text contains this
 * app's package name.
 */
package cn.soldalix.groups.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class ShortcutHelper
{
  public static Intent createLauncherIntent(Context context, String packageName)
  {
    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.addCategory("android.intent.category.LAUNCHER");
    intent.setComponent(launchIntent.getComponent());
    // NEW_TASK lets the intent be started from a context outside an activity; RESET_TASK_IF_NEEDED
    // brings an existing task back to its launch state when it is brought forward.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    return intent;
  }

  public static void installShortcut(Context context, String name, int iconResId, Intent targetIntent, boolean isDuplicate)
  {
    Intent shortcutIntent = createShortcutIntent(context, name, iconResId, targetIntent, isDuplicate);
    shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
    context.sendBroadcast(shortcutIntent);
  }

  public static boolean hasShortcut(Context context)
  {
    Cursor cursor = null;
    boolean found = false;
    try
    {
      String[] projection = { "_id" };
      String selection = "intent LIKE ?";
      String[] selectionArgs = new String[1];
      // Each %% is a literal percent, so for package a.b the pattern becomes %a.b%, matching the
      // package name anywhere in the stored intent.
      String likePattern = "%%%s%%";
      Object[] formatArgs = new Object[] { context.getPackageName() };
      selectionArgs[0] = String.format(likePattern, formatArgs);
      ContentResolver resolver = context.getContentResolver();
      Uri uri;
      // Builds below API 8 query the older launcher authority; later ones query launcher2.
      if (Build.VERSION.SDK_INT < 8)
        uri = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
      else
        uri = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
      cursor = resolver.query(uri, projection, selection, selectionArgs, null);
      if (cursor != null)
      {
        // Any row at all counts as found; the row contents are never read.
        boolean hasNext = cursor.moveToNext();
        if (hasNext)
          found = true;
      }
    }
    catch (Exception ex)
    {
      Log.e("AppShortcutTool", "check has install ERROR", ex);
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return found;
  }

  private static Intent createShortcutIntent(Context context, String name, int iconResId, Intent targetIntent, boolean isDuplicate)
  {
    Intent shortcutIntent = new Intent();
    shortcutIntent.putExtra("duplicate", isDuplicate);
    shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", name);
    if (iconResId > 0)
    {
      Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, iconResId);
      shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);
    }
    shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", targetIntent);
    return shortcutIntent;
  }
}
