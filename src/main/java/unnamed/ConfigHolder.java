package unnamed;

import Game.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The first screen the MIDlet shows. When the MIDlet starts it makes the engine current and starts
 * the opening: the logos (action 13) into the intro (state 3), which the canvas chains on to the
 * sound prompt and the main menu.
 */
public final class ConfigHolder extends Canvas {
    /**
     * Set when the engine takes over; the first loading screen then asks for music.
     */
    public static boolean soundPending;
    private GameMIDlet midlet;
    private GameCanvas engine;
    private boolean started;

    public ConfigHolder(GameMIDlet midlet, GameCanvas engine) {
        this.midlet = midlet;
        this.engine = engine;
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Called from startApp: only then does the host give the loading thread the MIDlet's
     * resources. Later calls, on resume, do nothing.
     */
    public synchronized void handOver() {
        if (started) {
            return;
        }
        started = true;
        soundPending = true;
        GameMIDlet.display.setCurrent(engine);
        engine.goToScreen(13, (byte)3, 0);
    }
}
