/*
 * Copies a named dex file from the app's assets into the files directory and returns a
 * DexClassLoader over it. The loader uses a per-dex folder for optimized output and the app's lib
 * folder for native libraries. createInstance then loads a class by name from such a loader and
 * calls its no-argument constructor. Copied names are kept in a static list, so each asset is
 * copied at most once per process.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DexLoader {

    /**
     * Lives for the process only; a file left on disk by an earlier process is overwritten on the
     * first call.
     */
    private static final ArrayList<String> copiedDexNames = new ArrayList<String>();

    /**
     * synchronized, so two callers cannot copy the same asset or update the list at the same time.
     */
    public static synchronized DexClassLoader loadDexClassLoader(Context context, String dexName) {
        File releasePathFile = new File(context.getFilesDir(), dexName);
        if (!copiedDexNames.contains(dexName)) {
            // 将 dex 文件从 assets 复制到应用目录
            InputStream is = null;
            OutputStream os = null;
            try {
                is = context.getAssets().open(dexName);
                // false truncates any existing file before the copy.
                os = new FileOutputStream(releasePathFile, false);
                byte[] b = new byte[4096];
                int i;
                while ((i = is.read(b)) != -1) {
                    os.write(b, 0, i);
                }
                os.flush();

                // Recorded only after the whole copy succeeds, so a failed copy is tried again on
                // the next call.
                copiedDexNames.add(dexName);
            } catch (Exception e) {
                FileLogger.logError("DexUtil", "getDexClassLoader copy error, dexName: " + dexName, e);
                // Callers get null on a copy failure and must check for it.
                return null;
            } finally {
                FileUtil.closeQuietly(is);
                FileUtil.closeQuietly(os);
            }
        }

        // The folder name is dexName without its last extension, e.g. "plugin.dex" gives
        // files/plugin.
        File deOptimizedDex = new File(context.getFilesDir(), dexName.substring(0, dexName.lastIndexOf('.')));
        if (!deOptimizedDex.exists() && !deOptimizedDex.mkdirs()) {
            FileLogger.logWarnText("DexUtil", "getDexClassLoader mkdirs error, dexName: " + dexName);
            return null;
        }

        // The app's class loader is the parent, so classes in the dex can resolve the app's own
        // classes.
        return new DexClassLoader(releasePathFile.getPath(),
                deOptimizedDex.getPath(),
                String.format("/data/data/%s/lib", context.getPackageName()),
                context.getClassLoader());
    }

    /**
     * 创建类的实例
     *
     * @param dexClassLoader {@link DexClassLoader}
     * @param clzName        要创建的类名
     * @return 新创建的类的实例{@code null}表示未成功创建新的类实例
     */
    public static Object createInstance(DexClassLoader dexClassLoader, String clzName) {
        // Returns null when loading or construction fails. IllegalAccessError is an Error rather
        // than an Exception, so it needs its own catch.
        Object o = null;
        try {
            Class clazz = dexClassLoader.loadClass(clzName);
            o = clazz.newInstance();
        } catch (IllegalAccessError e) {
            FileLogger.logError("DexUtil", "newInstance error, clzName: " + clzName, e);
        } catch (Exception e) {
            FileLogger.logError("DexUtil", "newInstance error, clzName: " + clzName, e);
        }
        return o;
    }
}
