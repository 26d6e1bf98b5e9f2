package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen before the teaching fight (state 22): the key picture and how to go on. Fire or the
 * left soft key starts the teaching fight.
 */
public final class Tutorial {
    private Image keys;

    /**
     * Runs on the loading thread.
     */
    public final void start() {
        keys = (Image) ResourcePool.getResource(56);
    }

    public final void draw(Graphics g) {
        GameCanvas.drawFrame(g, 0, 0, 240, 320);
        ImageLoader.drawText(g, "教学模式", 120, 40, 17, 0, 16777215);
        if (keys != null) {
            g.drawImage(keys, 120, 160, 3);
        }
        ImageLoader.drawText(g, "按5键开始教学", 120, 270, 33, 0, 16777215);
        GameCanvas.drawSoftKey(g, 0, true);
    }

    public final void update() {
        switch (GameCanvas.pollKey(0)) {
            case 5:
            case 6:
            case 53:
                keys = null;
                GameCanvas.gameState.nextStage();
                break;
            default:
        }
    }
}
