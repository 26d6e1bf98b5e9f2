/*
 * Animated sprite base. A four-int state array is handed to an Animation, which maps action and
 * step to a frame index and advances the array on each update. Drawing and hit-box queries all
 * read the current frame from that array. Callers pick an action with setState, call updateFrame
 * each tick, then draw. setState turns the next updateFrame into a no-op, so the first frame of a
 * new action is shown for at least one tick.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Actor {
    public Animation animations;
    private int frameOverride = -1;
    // [0] current frame, [1] current action, [2] and [3] advanced by the animation
    private int[] animState = new int[4];
    private boolean paused;
    public boolean animFinished;
    public Image[] frames;
    public int posX;
    public int posY;
    public int height;
    private boolean loopable = true;
    private boolean skipNextUpdate;

    public void setState(int action, boolean force, boolean loop) {
        // Non-short-circuit OR: the action restarts when forced or when it differs from the
        // current one. Setting the same action without force keeps its progress and its loop
        // setting.
        if (force | action != animState[1]) {
            animState[1] = action;
            animState[3] = animState[2] = 0;
            animState[0] = animations.getFrameIndex(animState[1], animState[2]);
            animFinished = false;
            frameOverride = -1;
            loopable = loop;
            skipNextUpdate = true;
        }
    }

    public void updateFrame() {
        if (skipNextUpdate) {
            skipNextUpdate = false;
            return;
        }
        animFinished = animations.update(animState, loopable);
    }

    public final void draw(Frame frame, int x, int y, boolean unmirrored, boolean picLength) {
        if (paused) return;
        int frameIndex = frameOverride != -1 ? frameOverride : animState[0];
        drawFrame(frame, x, y, frameIndex, unmirrored, picLength);
    }

    public final void drawFrame(Frame frame, int x, int y, int frameIndex, boolean unmirrored, boolean picLength) {
        if (paused) return;
        animations.draw(frame, frames, x, y, frameIndex, unmirrored, picLength);
    }

    public final void releaseFrames() {
        frames = null;
    }

    public final int getState() {
        return animState[1];
    }

    public final int getStateDuration() {
        return animations.actionLengths[animState[1]];
    }

    public final int getAttackBoxEdge(int edge, boolean unmirrored) {
        return animations.getAttackBoxEdge(animState[0], edge, unmirrored);
    }

    public final int getBodyBoxEdge(int edge, boolean unmirrored) {
        return animations.getBodyBoxEdge(animState[0], edge, unmirrored);
    }

    /**
     * Comparisons are inclusive, so rectangles that only touch count as overlapping. For example,
     * x1=0 with w1=10 and x2=10 overlap horizontally, because right1=10 >= x2.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        int bottom1 = y1 + h1;
        int bottom2 = y2 + h2;
        int right1 = x1 + w1;
        int right2 = x2 + w2;
        return bottom2 >= y1 && y2 <= bottom1 && right2 >= x1 && x2 <= right1;
    }
}
