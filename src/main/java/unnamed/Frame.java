package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What BaseCanvas.paint builds each frame and hands to every draw call: the frame's Graphics with
 * the region drawing the sprites and strips use.
 */
public final class Frame {
    public Graphics graphics;

    public Frame(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * MIDP's Graphics.drawRegion: transform is one of the Sprite.TRANS_* values, anchor a
     * Graphics anchor.
     */
    public final void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }
}
