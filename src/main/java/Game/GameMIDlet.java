/*
 * Entry point of the game: the constructor records the singleton, builds the GameCanvas engine and
 * its thread, shows a ConfigHolder start screen and starts the engine thread, and startApp then
 * calls the start screen's handOver. pauseApp passes on to the engine's hideNotify. exitGame
 * finishes on a separate thread and can open the configured URL through platformRequest first.
 */
package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ConfigHolder;
import unnamed.GameCanvas;

public class GameMIDlet extends MIDlet {
    public GameCanvas engine;
    public static Display display;
    public Thread engineThread;
    public ConfigHolder startScreen;
    public static boolean openUrlOnExit = false;
    public static String gameUrl = "http://portal.example/gamecms/go/jpgd";
    public static GameMIDlet instance;

    public static void openGameUrl() {
        try {
            getInstance().platformRequest(gameUrl);
        } catch (Exception ignored) {
        }
    }

    public GameMIDlet() {
        // Set first so that getInstance, used by the static openGameUrl and by exitGame's thread,
        // returns this object.
        instance = this;
        display = Display.getDisplay(this);
        engine = new GameCanvas();
        engineThread = new Thread(engine);
        startScreen = new ConfigHolder(this, engine);
        display.setCurrent(startScreen);
        engineThread.start();
    }

    public void startApp() {
        startScreen.handOver();
    }

    public void pauseApp() {
        engine.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        engine = null;
        notifyDestroyed();
    }

    public final void exitGame() {
        new Thread() {
            public final void run() {
                if (openUrlOnExit) {
                    // openGameUrl swallows every exception, so a failed request never stops the
                    // exit that follows.
                    openGameUrl();
                }
                // destroyApp already calls notifyDestroyed, so this path calls it twice.
                GameMIDlet.getInstance().destroyApp(true);
                GameMIDlet.getInstance().notifyDestroyed();
            }
        }.start();
    }

    public static GameMIDlet getInstance() {
        return instance;
    }
}
