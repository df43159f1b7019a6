package cn.soldalix.groups.logic;

/**
 * The current user's notification settings as one object (see {@link SettingsLoader}).
 */
public class SettingsManager {

    /** The settings of the logged-in user: sound and vibration for new messages. */
    public static class Settings {
        private String userId;
        private boolean soundOn = true;
        private boolean vibrateOn = true;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public boolean isSoundOn() {
            return soundOn;
        }

        public void setSoundOn(boolean soundOn) {
            this.soundOn = soundOn;
        }

        public boolean isVibrateOn() {
            return vibrateOn;
        }

        public void setVibrateOn(boolean vibrateOn) {
            this.vibrateOn = vibrateOn;
        }
    }
}
