/*
 * Abstract canvas that turns key events into bit masks and queues them. paint has the subclass
 * build a Frame and then render it. keyPressed and keyReleased update the shared heldKeyMask and
 * push a snapshot of it into a static ring buffer. Directions map to bits 1, 2, 4 and 8, fire to
 * 16, the soft keys to 32 and 64, and the other keypad keys to higher bits. altKeyMapping chooses
 * how keys 2, 4, 5, 6 and 8 map.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas {
    public static int customFireKey = -1;
    public static int customAltKey = -1;
    public static int heldKeyMask = 0;
    public static boolean altKeyMapping;

    public BaseCanvas() {
        altKeyMapping = true;
    }

    public void paint(Graphics g) {
        Frame frame = buildFrame(g);
        renderFrame(frame, g);
    }

    public abstract void renderFrame(Frame frame, Graphics g);

    public abstract Frame buildFrame(Graphics g);
    public static int EVENT_QUEUE_SIZE = 32;
    public static int[] eventQueue = new int[EVENT_QUEUE_SIZE];
    public static int queueTail = 0;
    public static int queueHead = 0;

    /**
     * One slot always stays empty, so the buffer is full when the tail sits one behind the head.
     * At most 31 of the 32 slots hold events, and an event that arrives when the buffer is full is
     * dropped.
     */
    private static boolean enqueueKey(int key) {
        if ((queueTail + 1) % EVENT_QUEUE_SIZE == queueHead) {
            return false;
        }
        eventQueue[queueTail] = key;
        queueTail = (queueTail + 1) % EVENT_QUEUE_SIZE;
        return true;
    }

    public void keyPressed(int keyCode) {
        int mask = keyToMask(keyCode);
        heldKeyMask |= mask;
        // The whole held mask is queued, not the single key, so each entry is the complete pad
        // state after this event. For example, holding LEFT (1) and then pressing fire (16) queues
        // 1, then 17.
        enqueueKey(heldKeyMask);
    }

    public void keyReleased(int keyCode) {
        int mask = keyToMask(keyCode);
        heldKeyMask &= ~mask;
        enqueueKey(heldKeyMask);
    }

    private int keyToMask(int keyCode) {

        int result = 0;

        try {
            // getGameAction throws for key codes that are not valid; the catch leaves result at 0.
            switch (getGameAction(keyCode)) {
                case UP:
                    result = 4;
                    break;
                case DOWN:
                    result = 8;
                    break;
                case LEFT:
                    result = 1;
                    break;
                case RIGHT:
                    result = 2;
                    break;
            }
        } catch (Exception ignored) {
        }


        int code = Math.abs(keyCode);

        // Code 5 counts as fire only when no direction matched, while code 20 always does. Both
        // return at once and skip the number-key and soft-key mapping below.
        if ((result == 0 && code == 5) || code == 20) {
            return 16;   // Fire (OK button)
        }


        // The number-key switch can replace a direction already found by getGameAction for the
        // same key.
        if (altKeyMapping) {
            // number keys 2, 4, 5, 6 and 8 as separate actions
            switch (code) {
                case KEY_NUM2: result = 0x100; break;
                case KEY_NUM4: result = 0x200; break;
                case KEY_NUM5: result = 128; break;
                case KEY_NUM6: result = 0x400; break;
                case KEY_NUM8: result = 2048; break;


            }
        } else {
            // number keys 2, 4, 6 and 8 as directions, 5 as fire
            switch (code) {
                case KEY_NUM2: result = 4; break;
                case KEY_NUM4: result = 1; break;
                case KEY_NUM6: result = 2; break;
                case KEY_NUM5: result = 16; break;
                case KEY_NUM8: result = 8; break;
            }
        }


        // A soft-key or other keypad match here replaces any earlier result. While no custom key
        // is set, codes 6 and 22 give the left soft key and codes 7 and 21 give the right.
        if (customFireKey == -1 && (code == 6 || code == 22)) {
            result = 32;   // left soft key
        } else if (code == customFireKey) {
            result = 32;   // left soft key
        } else if (customAltKey == -1 && (code == 7 || code == 21)) {
            result = 64;   // right soft key
        } else if (code == customAltKey) {
            result = 64;   // right soft key
        } else {
            switch (code) {
                case KEY_NUM0: result = 65536; break;
                case KEY_NUM1: result = 4096; break;
                case KEY_NUM3: result = 8192; break;
                case KEY_NUM7: result = 16384; break;
                case KEY_NUM9: result = 32768; break;
                case KEY_POUND: result = 1048576; break;
                case KEY_STAR: result = 524288; break;
            }
        }


        return result;
    }


}
