package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frames and actions read from an .anim file: whitespace-separated integers.
 * <pre>
 * frameCount
 * per frame: image srcX srcY width height offsetX offsetY
 *            attackLeft attackTop attackRight attackBottom bodyLeft bodyTop bodyRight bodyBottom
 * actionCount
 * per action: stepCount, then per step: frame duration
 * </pre>
 * Offsets and boxes are pixels from the sprite's feet, for the sprite as drawn unmirrored, which
 * faces left (a fighter's facingLeft flag, direction -1); a box of zeros is no box.
 * Durations are in updates.
 */
public final class Animation {
    private static final int FRAME_FIELDS = 15;
    // per frame: FRAME_FIELDS values, in file order
    private int[][] frames;
    // per action: frame, duration, frame, duration...
    private int[][] steps;
    // per action: its number of steps
    public int[] actionLengths;

    public final void load(String path) throws IOException {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new IOException("missing " + path);
        }
        int[] numbers = readNumbers(in);
        in.close();
        int pos = 0;
        frames = new int[numbers[pos++]][FRAME_FIELDS];
        for (int f = 0; f < frames.length; f++) {
            for (int i = 0; i < FRAME_FIELDS; i++) {
                frames[f][i] = numbers[pos++];
            }
        }
        steps = new int[numbers[pos++]][];
        actionLengths = new int[steps.length];
        for (int a = 0; a < steps.length; a++) {
            actionLengths[a] = numbers[pos++];
            steps[a] = new int[actionLengths[a] * 2];
            for (int i = 0; i < steps[a].length; i++) {
                steps[a][i] = numbers[pos++];
            }
        }
    }

    private static int[] readNumbers(InputStream in) throws IOException {
        int[] numbers = new int[256];
        int count = 0;
        int value = 0;
        int sign = 1;
        boolean inNumber = false;
        int c;
        while (true) {
            c = in.read();
            if (c >= '0' && c <= '9') {
                value = value * 10 + c - '0';
                inNumber = true;
            } else if (c == '-') {
                sign = -1;
            } else {
                if (inNumber) {
                    if (count == numbers.length) {
                        int[] grown = new int[count * 2];
                        System.arraycopy(numbers, 0, grown, 0, count);
                        numbers = grown;
                    }
                    numbers[count++] = sign * value;
                }
                value = 0;
                sign = 1;
                inNumber = false;
                if (c == -1) {
                    break;
                }
            }
        }
        int[] result = new int[count];
        System.arraycopy(numbers, 0, result, 0, count);
        return result;
    }

    public final int getFrameIndex(int action, int step) {
        return steps[action][step * 2];
    }

    /**
     * Advances animState ([0] frame, [1] action, [2] step, [3] updates spent on the step) by one
     * update. Returns true once the action has played through: each time a looping action wraps,
     * and on every update after the last step of one that does not loop.
     */
    public final boolean update(int[] animState, boolean loop) {
        int[] action = steps[animState[1]];
        if (++animState[3] < action[animState[2] * 2 + 1]) {
            return false;
        }
        animState[3] = 0;
        boolean finished = false;
        if (++animState[2] * 2 >= action.length) {
            finished = true;
            animState[2] = loop ? 0 : animState[2] - 1;
        }
        animState[0] = action[animState[2] * 2];
        return finished;
    }

    /**
     * Draws frameIndex with its feet at (x, y), mirrored unless unmirrored is set.
     */
    public final void draw(Frame frame, Image[] images, int x, int y, int frameIndex, boolean unmirrored, boolean picLength) {
        int[] f = frames[frameIndex];
        Image image = images[f[0]];
        if (image == null || f[3] <= 0 || f[4] <= 0) {
            return;
        }
        if (unmirrored) {
            frame.drawRegion(image, f[1], f[2], f[3], f[4], Sprite.TRANS_NONE, x + f[5], y + f[6], 20);
        } else {
            frame.drawRegion(image, f[1], f[2], f[3], f[4], Sprite.TRANS_MIRROR, x - f[5] - f[3], y + f[6], 20);
        }
    }

    /**
     * Edge i (0 left, 1 top, 2 right, 3 bottom) of the frame's attack box.
     */
    public final int getAttackBoxEdge(int frameIndex, int i, boolean unmirrored) {
        return boxEdge(frameIndex, 7, i, unmirrored);
    }

    /**
     * Edge i (0 left, 1 top, 2 right, 3 bottom) of the frame's body box.
     */
    public final int getBodyBoxEdge(int frameIndex, int i, boolean unmirrored) {
        return boxEdge(frameIndex, 11, i, unmirrored);
    }

    // Mirroring the box makes its left edge minus the right one and the other way round.
    private int boxEdge(int frameIndex, int box, int i, boolean unmirrored) {
        int[] f = frames[frameIndex];
        if (unmirrored || i == 1 || i == 3) {
            return f[box + i];
        }
        return -f[box + 2 - i];
    }
}
