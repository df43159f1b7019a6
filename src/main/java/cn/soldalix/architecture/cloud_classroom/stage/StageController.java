/*
 * Only declares two callback interfaces: a stage view asks the listener whether to draw video, and
 * the callback hears when the local video is turned on or off.
 */
package cn.soldalix.architecture.cloud_classroom.stage;

/**
 * The stage of a live class: the participants shown on it. Its listener says whether video is
 * shown on the stage; its callback hears when the local user's video goes on or off.
 */
public class StageController {

    /** Asked by the stage's views whether video cells show video or only avatars. */
    public interface StageListener {
        boolean isVideoVisible();
    }

    /** Told when the local user's camera video starts or stops showing on the stage. */
    public interface StageCallback {
        void onLocalVideoStateChanged(boolean on);
    }
}
