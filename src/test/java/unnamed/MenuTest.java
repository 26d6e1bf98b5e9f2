/*
 * Tests run in name order: a starts the app and goes through the intro (3), the sound prompt (9)
 * and the loading bar (0) to the menu (5), and the rest reach the menu through Phone.mainMenu.
 * Each screen is checked by its screenState number as it is entered.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Game.GameMIDlet;

/**
 * The opening, the main menu and its screens, played through the canvas's keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @Test
    public void a_openingShowsIntroThenSoundPromptThenMenuWithMusic() {
        GameCanvas canvas = Phone.start();
        Phone.waitFor("the intro", () -> canvas.screenState == 3);
        Phone.waitState(9);
        Phone.press(Phone.SOFT_LEFT);
        // The left soft key on the sound prompt turns sound on, so the menu track plays.
        assertTrue(GameCanvas.soundEnabled);
        Phone.waitFor("the loading bar", () -> canvas.screenState == 0);
        Phone.waitState(5);
        Phone.waitFor("the menu track", () -> MidiPlayer.getInstance().isPlaying());
        // found as MidiPlayer.load finds it, through String's class
        String track = ImageLoader.soundPaths[0];
        assertTrue(track.getClass().getResourceAsStream(track) != null);
    }

    @Test
    public void b_menuMovesWithWraparoundAndItsFigureAnimates() {
        GameCanvas canvas = Phone.mainMenu();
        assertEquals(0, canvas.selectedItem);
        Phone.press(Phone.UP);
        // Six items wrap: UP from 0 gives 5, RIGHT moves like DOWN, seven DOWNs from 0 give 7 % 6
        // = 1, and LEFT moves like UP.
        assertEquals(5, canvas.selectedItem);
        Phone.press(Phone.RIGHT);
        assertEquals(0, canvas.selectedItem);
        Phone.press(Phone.DOWN, 7);
        assertEquals(1, canvas.selectedItem);
        Phone.press(Phone.LEFT);
        assertEquals(0, canvas.selectedItem);
        int frame = canvas.player.getState();
        int first = canvas.player.ticks;
        Phone.frames(25);
        assertEquals(frame, canvas.player.getState());
        assertTrue(canvas.player.ticks > first);
    }

    @Test
    public void c_optionsToggleSoundStepDifficultyAndReturnToTheirEntry() {
        GameCanvas canvas = Phone.mainMenu();
        GameCanvas.soundEnabled = true;
        Phone.choose(2);
        Phone.waitState(15);
        Phone.press(Phone.LEFT);
        // In the options (15), LEFT and RIGHT switch sound off and on, and the music stops while
        // it is off.
        assertFalse(GameCanvas.soundEnabled);
        Phone.waitFor("the music to stop", () -> !MidiPlayer.getInstance().isPlaying());
        Phone.press(Phone.RIGHT);
        assertTrue(GameCanvas.soundEnabled);
        Phone.press(Phone.DOWN);
        Difficulty.level = 1;
        // Difficulty stops at its ends: three LEFTs from 1 give 0 and three RIGHTs from 1 give 2.
        Phone.press(Phone.LEFT, 3);
        assertEquals(0, Difficulty.level);
        Phone.press(Phone.RIGHT);
        assertEquals(1, Difficulty.level);
        Phone.press(Phone.RIGHT, 3);
        assertEquals(2, Difficulty.level);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(5);
        assertEquals(2, canvas.selectedItem);
        GameCanvas.soundEnabled = false;
    }

    @Test
    public void d_helpAndAboutScrollWithTheirBarAndGoBack() {
        GameCanvas canvas = Phone.mainMenu();
        Phone.choose(3);
        Phone.waitState(7);
        TextBox box = canvas.textBox;
        assertTrue(box.lines.length > box.linesPerPage);
        assertEquals("人物移动：6键 / 4键", box.lines[0]);
        Phone.press(Phone.DOWN, 2);
        // Scrolling moves one line per key and stops when the last line reaches the page bottom,
        // with topLine at lines.length - linesPerPage.
        assertEquals(2, box.topLine);
        Phone.press(Phone.UP);
        assertEquals(1, box.topLine);
        Phone.press(Phone.DOWN, 200);
        assertEquals(box.lines.length - box.linesPerPage, box.topLine);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(5);
        // Leaving help puts the menu back on the entry that opened it; about, the next entry,
        // opens with the left soft key.
        assertEquals(3, canvas.selectedItem);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(8);
        assertEquals("游戏名称：水浒108将-激斗篇", canvas.textBox.lines[0]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(5);
        assertEquals(4, canvas.selectedItem);
    }

    @Test
    public void e_rankingsShowThreeDefaultTablesAndPersist() {
        GameCanvas canvas = Phone.mainMenu();
        Phone.choose(0);
        // State 31 may come first and is dismissed with the right soft key before state 27.
        if (canvas.screenState == 31) {
            Phone.press(Phone.SOFT_RIGHT);
        }
        Phone.waitState(27);
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.FIRE);
        Phone.waitState(20);
        // Each of the three mode tables starts with 0 in entry 1 and 5 in entry 6.
        for (int mode = 0; mode < 3; mode++) {
            assertEquals(0, canvas.rankings[mode][1]);
            assertEquals(5, canvas.rankings[mode][6]);
        }
        Phone.press(Phone.LEFT);
        // LEFT gives slot 2, and two RIGHTs from there wrap to 1.
        assertEquals(2, canvas.selectedSlot);
        Phone.press(Phone.RIGHT, 2);
        assertEquals(1, canvas.selectedSlot);
        RankingStore stored = new RankingStore(GameCanvas.modeNames[1]);
        stored.open();
        assertEquals(15, stored.read().length);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(27);
    }

    @Test
    public void f_pauseFromThePlatformResumesOnTheRightSoftKey() {
        GameCanvas canvas = Phone.mainMenu();
        GameMIDlet.getInstance().pauseApp();
        // pauseApp shows the pause screen (6), which ignores FIRE and returns to the menu on the
        // right soft key.
        assertEquals(6, canvas.screenState);
        Phone.press(Phone.FIRE);
        assertEquals(6, canvas.screenState);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(5, canvas.screenState);
    }

    @Test
    public void g_exitAsksThenOpensTheUrlAndEnds() {
        GameCanvas canvas = Phone.mainMenu();
        Phone.choose(5);
        Phone.waitState(30);
        // Keys are pressed and released by hand, so each stays down across its waitState. On the
        // exit prompt (30) the right soft key goes back to the menu, while the left soft key shows
        // state 32 with its image, and a second press ends the MIDlet with openUrlOnExit set.
        canvas.keyPressed(Phone.SOFT_RIGHT);
        Phone.waitState(5);
        canvas.keyReleased(Phone.SOFT_RIGHT);
        Phone.choose(5);
        Phone.waitState(30);
        canvas.keyPressed(Phone.SOFT_LEFT);
        Phone.waitState(32);
        canvas.keyReleased(Phone.SOFT_LEFT);
        assertTrue(canvas.promoImage != null);
        canvas.keyPressed(Phone.SOFT_LEFT);
        Phone.waitFor("the MIDlet to end", () -> GameMIDlet.getInstance().engine == null);
        assertTrue(GameMIDlet.openUrlOnExit);
    }
}
