/*
 * Plays one MIDI resource at a time through a single shared instance. play records the URL and
 * loop count and starts the player at once on the caller's thread by calling run. stop releases
 * the player and forgets the URL. setVolume either adjusts the live player or plays the stored
 * track again.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A simple MIDI music player.
 */
public final class MusicPlayer implements Runnable {
    private int loopCount;
    public String musicUrl;
    private Player player;
    private VolumeControl volumeControl;
    private Thread thread;
    private static MusicPlayer instance;
    private int volume = 0;
    public static boolean muted = false;


    public static MusicPlayer getInstance() {
        if(null == instance) {
            instance = new MusicPlayer();
        }
        return instance;
    }


    public final void setVolume(int vol) {
        if(vol != 0) {
            // Records whether the volume was 0 before this call. Only in that case, and only with
            // no live control, is the stored track played again.
            boolean hasVolume = volume == 0;
            volume = vol;
            if(null != volumeControl) {
                volumeControl.setLevel(vol);
            }
            else if(hasVolume && null != musicUrl) {
                play(musicUrl, loopCount);
            }
        }
        else {
            volume = 0;
            stop();
        }
    }

    public final void play(String musicUrl, int loopCount) {
        if(musicUrl == null) {
            stop();
        }
        else if(musicUrl.equals("")) {
            stop();
        }
        else if(!musicUrl.equals(this.musicUrl)) {
            if(null != player) {
                stop();
            }

            this.musicUrl = musicUrl;
            this.loopCount = loopCount;
            this.run();
        }

    }

    public final void run() {
        try {
            // Player states 100 and 200 are UNREALIZED and REALIZED, so the player is realized and
            // then prefetched before it starts.
            player = Manager.createPlayer(getClass().getResourceAsStream(musicUrl), "audio/midi");

            //如果状态是"未实现"
            if(this.player.getState() == 100) {
                this.player.realize();
            }

            //如果是"已实现"状态
            if(this.player.getState() == 200) {
                this.player.prefetch();
            }

            this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
            // volume starts at 0, so a track started before any nonzero setVolume plays at level
            // 0.
            this.volumeControl.setLevel(this.volume);
            this.player.setLoopCount(this.loopCount);
            this.player.start();
        }
        catch(Exception e) {
            ;
        }
        thread = null;
    }

    /**
     * Stops the currently playing track.
     */
    public final void stop() {
        try {
            if(player != null) {
                // Stopping a STARTED (400) player leaves it PREFETCHED (300), so the next check
                // deallocates it before close.
                if(this.player.getState() == 400) {
                    this.player.stop();
                }

                if(this.player.getState() == 300) {
                    this.player.deallocate();
                }

                this.player.close();
                this.player = null;
                this.volumeControl = null;
            }
        }
        catch(Exception e) {
            ;
        }
        musicUrl = null;
    }

}
