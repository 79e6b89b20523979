package unnamed;

/**
 * Process-wide audio flags. Both read false until a setter runs.
 */
public class Settings {
    public static void setMusicOn(boolean musicOn) {
        Settings.musicOn = musicOn;
    }

    public static boolean isMusicOn() {
        return musicOn;
    }

    private static boolean musicOn;

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static void setSoundOn(boolean soundOn) {
        Settings.soundOn = soundOn;
    }

    private static boolean soundOn;
}
