/*
 * Single shared MIDI player. load builds and realizes a Player from a resource path, sets the
 * volume to 70 and registers itself as listener; playLooped starts it, and release stops and
 * closes it. The static helpers drive it: switchBgm stores the requested track and loop count in
 * static fields, then, if sound is enabled, loads and plays them on a new thread. stopBgm and
 * stopAndRelease stop and release the player. busy is true while a helper is loading or stopping.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements PlayerListener {
    public static boolean busy = false;
    private Player player;
    private boolean loaded = false;
    private static MidiPlayer instance = new MidiPlayer();
    private static int currentTrack = -1;
    private static int soundIndex = 0;
    private static int loopCount = 0;

    public final synchronized void load(String url) {
        // Releases any previous player first, so at most one Player is held.
        if (loaded) {
            release();
        }
        // Resolved through String's class, so a name not starting with '/' is looked up relative
        // to the java/lang package.
        InputStream inputstream = url.getClass().getResourceAsStream(url);
        try {
            player = Manager.createPlayer(inputstream, "audio/midi");
            player.realize();
        } catch (Exception exception) {
            System.out.println("" + exception);
            // On failure loaded stays false and player is null, so a later playLooped ends in its
            // catch and releases again.
            release();
            return;
        }
        VolumeControl vc;
        if ((vc = (VolumeControl) player.getControl("VolumeControl")) != null) {
            vc.setLevel(70);
        }

        player.addPlayerListener(this);
        loaded = true;
    }

    public final synchronized void playLooped(int loops) {
        try {
            // Does nothing while the player is already started, so a repeated call never restarts
            // the track.
            if (!isPlaying()) {
                player.setLoopCount(loops);
                player.start();
            }
        } catch (Exception e) {
            release();
        }
    }

    public final synchronized void stop() {
        try {

            if (isPlaying()) {
                player.stop();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final synchronized void release() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
             player.close();
        }
        player = null;
        loaded = false;
    }

    public final boolean isPlaying() {
        if (player != null && player.getState() == Player.STARTED) {
            return true;
        }
        return false;
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // Handles only DEVICE_AVAILABLE, which it reports by setting GameCanvas.musicPending.
        // Events are compared by reference with the constant.
        if (event == PlayerListener.DEVICE_AVAILABLE) {
            GameCanvas.musicPending = true;
        }
    }

    public static void loadDefaultBgm() {
        getInstance().load(ImageLoader.soundPaths[0]);
    }

    public static void switchBgm(int index, int loops) {
        // Index and loop count are stored even when sound is off. The loader thread reads them
        // back through the getters, so a second call before the thread runs makes it load the
        // newer request.
        soundIndex = index;
        loopCount = loops;

        if (!GameCanvas.soundEnabled) {
            return;
        }

        // While music plays, a request for the same index leaves it running. A different index, or
        // silence, starts a loader thread.
        if (getInstance().isPlaying()) {
            if (currentTrack != index) {
                new Thread() {
                    public final void run() {
                        busy = true;
                        setCurrentTrack(getSoundIndex());
                        getInstance().load(ImageLoader.soundPaths[getSoundIndex()]);
                        getInstance().playLooped(getLoopCount());
                        busy = false;
                    }
                }.start();
            }
        } else {
            new Thread() {
                public final void run() {
                    busy = true;
                    setCurrentTrack(getSoundIndex());
                    getInstance().load(ImageLoader.soundPaths[getSoundIndex()]);
                    getInstance().playLooped(getLoopCount());
                    busy = false;
                }
            }.start();
        }
    }
    public static void stopBgm() {

        new Thread() {
            public final void run() {
                // Returns without setting busy when nothing is playing.
                if (!MidiPlayer.getInstance().isPlaying()) {
                    return;
                }
                busy = true;
                if (getInstance() != null) {
                    getInstance().stop();
                    getInstance().release();
                }

                setCurrentTrack(-1);
                busy = false;
            }
        }.start();
    }
    public static void stopAndRelease() {
        // Works like stopBgm, but on the caller's thread.
        if (!getInstance().isPlaying()) {
            return;
        }
        busy = true;
        if (getInstance() != null) {
            getInstance().stop();
            getInstance().release();
        }

        currentTrack = -1;
        busy = false;
    }
    public static int getSoundIndex() {
        return soundIndex;
    }

    public static MidiPlayer getInstance() {
        return instance;
    }

    public static int getLoopCount() {
        return loopCount;
    }
    public static int setCurrentTrack(int track) {
        currentTrack = track;
        return currentTrack;
    }
}
