package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image loading, text and strip drawing, the screen fade, random numbers, the music paths and the
 * continues a knockout spends.
 */
public final class ImageLoader {
    /**
     * MIDI tracks: 0 is the menu track, 1 the fight track.
     */
    public static String[] soundPaths = { "/Sound/bgm0.mid", "/Sound/bgm1.mid" };
    /**
     * Knockouts still allowed; the fight sets it at the start of each round.
     */
    public static int continues = 1;
    private static Random random = new Random();
    private static final int FADE_STEPS = 8;
    private static int fadeStep;
    private static int fadeColour;
    private static boolean fadeIn;
    private static Image fadeCover;

    /**
     * The image at path, or null when it is missing.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("no image: " + path);
            return null;
        }
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor) {
        g.drawString(s, x, y, anchor);
    }

    /**
     * The text in textColour over a one-pixel outline in outlineColour.
     */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int outlineColour, int textColour) {
        g.setColor(outlineColour);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(textColour);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Part index of an image cut into count equal parts, stacked vertically when vertical is 1 and
     * side by side otherwise.
     */
    public static void drawBar(Frame frame, Graphics g, int x, int y, int anchor, Image image, int index, int count, int vertical) {
        int w = image.getWidth();
        int h = image.getHeight();
        if (vertical == 1) {
            h /= count;
            frame.drawRegion(image, 0, index * h, w, h, Sprite.TRANS_NONE, x, y, anchor);
        } else {
            w /= count;
            frame.drawRegion(image, index * w, 0, w, h, Sprite.TRANS_NONE, x, y, anchor);
        }
    }

    public static void drawTiled(Graphics g, Image image, int x, int y, int w, int h) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int ty = y; ty < y + h; ty += image.getHeight()) {
            for (int tx = x; tx < x + w; tx += image.getWidth()) {
                g.drawImage(image, tx, ty, 20);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Starts a fade over the whole screen: in goes from colour (and cover, when given) to the
     * screen, out goes from the screen to colour.
     */
    public static void fade(Image cover, int colour, boolean in) {
        fadeCover = cover;
        fadeColour = colour;
        fadeIn = in;
        fadeStep = FADE_STEPS;
    }

    /**
     * Draws the running fade over what the frame drew.
     */
    public static void flush(Graphics g) {
        if (fadeStep <= 0) {
            return;
        }
        int shown = fadeIn ? fadeStep : FADE_STEPS - fadeStep;
        g.setClip(0, 0, 240, 320);
        if (fadeCover != null && fadeIn) {
            g.drawImage(fadeCover, 120, 160, 3);
        }
        shade(g, (shown * 255 / FADE_STEPS << 24) | (fadeColour & 0xFFFFFF));
    }

    /**
     * Covers the whole screen with one colour, its alpha in the top byte of argb.
     */
    public static void shade(Graphics g, int argb) {
        int[] row = new int[240];
        for (int i = 0; i < row.length; i++) {
            row[i] = argb;
        }
        for (int y = 0; y < 320; y++) {
            g.drawRGB(row, 0, 240, 0, y, 240, 1, true);
        }
    }

    public static void endFrame() {
        if (fadeStep > 0) {
            fadeStep--;
        }
    }

    /**
     * The white flash of a heavy hit or a knockout.
     */
    public final void flash() {
        fade(null, 0xFFFFFF, true);
    }

    /**
     * A number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        return min + Math.abs(random.nextInt() % (max - min + 1));
    }

    public static int continuesLeft() {
        return continues;
    }

    public static void useContinue() {
        continues--;
    }
}
