/*
 * Subclasses put their work in doInBackground. run logs and swallows any Exception, so a failing
 * task does not end its pool thread.
 */
package cn.soldalix.groups.utils;

/**
 * Work that AsyncTaskManager runs on a background thread.
 */
public abstract class BackgroundTask implements Runnable {

    protected abstract void doInBackground();

    @Override
    public void run() {
        try {
            doInBackground();
        } catch (Exception e) {
            FileLogger.logError("BackgroundTask", "doInBackground error", e);
        }
    }
}
