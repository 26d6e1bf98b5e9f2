package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scrolling box of text for the help and about screens. The text is CRLF-separated lines, each
 * wrapped to the box; up and down scroll a line at a time and the scroll bar on the right follows.
 */
public final class TextBox {
    private static final int BAR_WIDTH = 10;
    private int x;
    private int y;
    private int width;
    private int height;
    private Font font;
    private int colour;
    private boolean showBar;
    public String[] lines;
    public int topLine;
    public int linesPerPage;

    public final void init(int x, int y, int width, int height, Font font, String text, int colour, boolean wrap, boolean showBar) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.font = font;
        this.colour = colour;
        this.showBar = showBar;
        linesPerPage = height / (font.getHeight() + 2);
        topLine = 0;
        Vector wrapped = new Vector();
        int textWidth = width - (showBar ? BAR_WIDTH + 4 : 0);
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf("\r\n", start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            // Each line breaks before the character that would pass the box's width.
            while (wrap && font.stringWidth(line) > textWidth) {
                int fit = 1;
                while (font.substringWidth(line, 0, fit + 1) <= textWidth) {
                    fit++;
                }
                wrapped.addElement(line.substring(0, fit));
                line = line.substring(fit);
            }
            if (line.length() > 0 || end < text.length()) {
                wrapped.addElement(line);
            }
            start = end + 2;
        }
        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
    }

    public final void draw(Frame frame, Graphics g) {
        g.setFont(font);
        g.setClip(x, y, width, height);
        for (int i = 0; i < linesPerPage && topLine + i < lines.length; i++) {
            ImageLoader.drawText(g, lines[topLine + i], x, y + 2 + i * (font.getHeight() + 2), 20, 0, colour);
        }
        g.setClip(0, 0, 240, 320);
        if (showBar) {
            int total = lines.length > linesPerPage ? lines.length : linesPerPage;
            GameCanvas.drawScrollBar(frame, g, x + width - BAR_WIDTH, y, height, total, linesPerPage, topLine);
        }
    }

    /**
     * Up and down scroll; the right soft key leaves for the screen that opened the box: back to
     * play, or to the main menu on the entry that opened it.
     */
    public final void handleKey(byte key) {
        switch (key) {
            case 1:
                if (topLine > 0) {
                    topLine--;
                }
                break;
            case 2:
                if (topLine + linesPerPage < lines.length) {
                    topLine++;
                }
                break;
            case 7:
                GameCanvas canvas = GameCanvas.getInstance();
                if (canvas.returnScreen == 2) {
                    canvas.screenState = 2;
                    ImageLoader.fade(null, 0, true);
                } else {
                    canvas.openMainMenu(canvas.menuItems[canvas.selectedItem], 0);
                }
                break;
            default:
        }
    }
}
