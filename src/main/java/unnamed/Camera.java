package unnamed;

/**
 * The view over the stage, in stage pixels. The stage is wider than the 240-pixel screen; the
 * ground is the line at groundY, and x outside 0..stageWidth is outside the stage.
 */
public class Camera {
    public static int x;
    public static int y;
    public static int screenOffsetX;
    public static int screenOffsetY;
    public static int groundY = 270;
    public static int stageWidth = 480;
    /**
     * The 240-pixel playable window; its left edge is the view's left edge.
     */
    public static Camera viewport = new Camera();

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    public final int getLeftX() {
        return x;
    }

    /**
     * -1 outside the stage, 1 on or below the ground, 0 in the air.
     */
    public static int getTileType(int px, int py) {
        if (px < 0 || px >= stageWidth) {
            return -1;
        }
        if (py >= groundY) {
            return 1;
        }
        return 0;
    }

    /**
     * Centers the view between the two x positions (pixels), kept inside the stage.
     */
    public static void follow(int first, int second) {
        x = (first + second >> 1) - 120;
        if (x < 0) {
            x = 0;
        }
        if (x > stageWidth - 240) {
            x = stageWidth - 240;
        }
    }
}
