/*
 * Wraps the given Graphics in a new Frame on each call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RendererFactory {

    public static Frame create(Graphics g) {
        return new Frame(g);
    }
}
