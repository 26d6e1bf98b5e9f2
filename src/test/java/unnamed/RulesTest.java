/*
 * Starting from the main menu, calls engine methods directly and checks the rules beneath them.
 * The tests cover the input rings that keyPressed and keyReleased fill and pollKey drains,
 * collecting an empty sprite list, the order in which ranking tables take new entries, where
 * saveGameData puts each value in the record store and the save store, and how the text box wraps
 * text and limits scrolling. Each test sets up the state it reads, and only the save test reads
 * stores back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the menu jobs rest on: the key rings, ranking insertion, the save layout and the text
 * box's paging.
 */
public class RulesTest {
    /**
     * The canvas once the main menu shows, shared by all tests.
     */
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.mainMenu();
    }

    @Test
    public void keyRingHoldsFourPressesDroppingTheOldestAndKeepsReleasesApart() {
        // the text-only loading screen reads no keys, so the rings hold what the test gives
        canvas.screenState = 21;
        try {
            // Empties both rings so that only the keys below are counted; finally restores screen
            // 5, the main menu.
            canvas.clearInput();
            int[] keys = { 49, 51, 55, 57, 48 };
            for (int i = 0; i < keys.length; i++) {
                canvas.keyPressed(keys[i]);
            }
            canvas.keyReleased(53);
            // Five presses go into a four-slot ring, so 49 is dropped and the rest come out oldest
            // first, then 0 once the ring is empty. The release of 53 is kept in its own ring and
            // read back as 5, and lastKey stays 0.
            assertEquals(51, GameCanvas.pollKey(0));
            assertEquals(55, GameCanvas.pollKey(0));
            assertEquals(57, GameCanvas.pollKey(0));
            assertEquals(48, GameCanvas.pollKey(0));
            assertEquals(0, GameCanvas.pollKey(0));
            assertEquals(5, GameCanvas.pollKey(1));
            assertEquals(0, GameCanvas.lastKey);
        } finally {
            canvas.screenState = 5;
        }
    }

    @Test
    public void anEmptySpriteListIsCollectedWithoutSorting() {
        // With no sprites, collectActive must leave the active count at 0.
        ResourcePool.clear();
        ResourcePool.collectActive();
        assertEquals(0, ResourcePool.activeCount);
    }

    @Test
    public void rankingGoesAboveTheFirstLowerScoreAndTiesGoBelow() {
        // Five entries of three ints each, highest first by the middle value, which is the score
        // compared.
        int[] table = { 0, 500, 1, 1, 300, 2, 2, 300, 3, 3, 100, 4, 4, 50, 5 };
        canvas.rankings[1] = table;
        // 900 beats the first score, 500, so it goes on top, and the last entry, with score 50,
        // falls off.
        assertTrue(canvas.insertRanking(new int[] { 5, 900, 9 }, 1));
        assertArrayEquals(new int[] { 5, 900, 9, 0, 500, 1, 1, 300, 2, 2, 300, 3, 3, 100, 4 }, table);
        // A score of 300 goes below both existing 300s and above 100, which falls off.
        assertTrue(canvas.insertRanking(new int[] { 4, 300, 7 }, 1));
        assertArrayEquals(new int[] { 5, 900, 9, 0, 500, 1, 1, 300, 2, 2, 300, 3, 4, 300, 7 }, table);
        // Every kept score is now at least 300, so a tie at 300 and a score of 10 both find no
        // place, and insertRanking returns false.
        assertFalse(canvas.insertRanking(new int[] { 3, 300, 1 }, 1));
        assertFalse(canvas.insertRanking(new int[] { 3, 10, 1 }, 1));
    }

    @Test
    public void saveWritesLevelChapterStageGoldKeysToTheRecordAndTheStoreSlots() throws Exception {
        Difficulty state = GameCanvas.gameState;
        // Zeroes the save store's slots first, so each slot checked below was written by this
        // save.
        state.store.write(new int[30]);
        state.progress.level = 3;
        state.chapter = 4;
        state.stage = 1;
        state.gold = 2500;
        state.keys = 3;
        GameCanvas.saveGameData();
        RecordStore rs = RecordStore.openRecordStore("SHS", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        // The first record of the SHS store holds five ints in order: level, chapter, stage, gold,
        // keys.
        int[] record = { in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt() };
        assertArrayEquals(new int[] { 3, 4, 1, 2500, 3 }, record);
        RankingStore stored = new RankingStore("save");
        stored.open();
        // The save store holds 1 in slot 0, the level in slot 6, and chapter, stage, gold and keys
        // in slots 2 to 5.
        assertEquals(1, stored.read(0));
        assertEquals(3, stored.read(6));
        assertEquals(4, stored.read(2));
        assertEquals(1, stored.read(3));
        assertEquals(2500, stored.read(4));
        assertEquals(3, stored.read(5));
    }

    @Test
    public void textBoxWrapsLongLinesAndScrollsOnlyWithinTheText() {
        TextBox box = new TextBox();
        // Line height is the font height plus 2, so a box three lines tall plus 4 must page three
        // lines at a time.
        int lineHeight = GameCanvas.font.getHeight() + 2;
        StringBuffer text = new StringBuffer("短\r\n");
        for (int i = 0; i < 60; i++) {
            text.append('长');
        }
        // A one-character line, a run of 60 characters too wide for one line, a blank line, then a
        // last one-character line, separated by CRLF.
        text.append("\r\n\r\n末");
        box.init(8, 85, 210, lineHeight * 3 + 4, GameCanvas.font, text.toString(), 16777215, true, true);
        assertEquals(3, box.linesPerPage);
        assertEquals("短", box.lines[0]);
        assertTrue(box.lines.length > 4);
        assertEquals("", box.lines[box.lines.length - 2]);
        assertEquals("末", box.lines[box.lines.length - 1]);
        StringBuffer joined = new StringBuffer();
        // The wrapped lines between the first line and the blank one must each fit 196 pixels, the
        // box width less 14. Together they hold all 60 characters, so wrapping drops none.
        for (int i = 1; i < box.lines.length - 2; i++) {
            assertTrue(GameCanvas.font.stringWidth(box.lines[i]) <= 210 - 14);
            joined.append(box.lines[i]);
        }
        assertEquals(60, joined.length());
        // Key 1 at the top leaves topLine at 0. Key 2, pressed more times than there are lines,
        // stops at lines.length minus 3, so the last page stays full.
        box.handleKey((byte) 1);
        assertEquals(0, box.topLine);
        for (int i = 0; i < box.lines.length + 5; i++) {
            box.handleKey((byte) 2);
        }
        assertEquals(box.lines.length - 3, box.topLine);
    }
}
