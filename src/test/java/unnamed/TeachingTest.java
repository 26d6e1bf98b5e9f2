/*
 * JUnit tests that drive the game through the Phone helpers into teaching mode by two routes: the
 * start-game prompt and the mode list's first entry. Both routes share teach(), which checks the
 * tutorial screen, the dialog, movement, scrolling and a charge-free special. NAME_ASCENDING runs
 * the tests in prefix order a, b, c, so a_ meets the start-game prompt before the later tests use
 * the mode list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The teaching mode, from the first 开始游戏's prompt and from the mode list.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeachingTest {

    // the tutorial screen, then the teaching fight with its dialog, hint and full charges
    private static void teach() {
        GameCanvas canvas = Phone.canvas();
        Difficulty state = GameCanvas.gameState;
        Phone.waitState(22);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the teaching dialog", () -> canvas.screenState == 2 && canvas.textActive);
        assertEquals(5, state.mode);
        assertEquals(3, state.chapter);
        assertEquals(0, state.stage);
        assertEquals(15, canvas.sectionIndex);
        Phone.waitState(2);
        Fighter2 player = state.fighters[0];
        int x = player.posX;
        // Holding key 54 for six frames must move the player right, and the dialog must still be
        // open afterwards.
        canvas.keyPressed(54);
        Phone.frames(6);
        canvas.keyReleased(54);
        assertTrue(player.posX > x);
        assertTrue(canvas.textActive);
        // Each press of 53 advances the dialog; the fight phase starts only after the last line
        // closes it.
        while (canvas.textActive) {
            Phone.press(53);
        }
        assertEquals(Difficulty.PHASE_FIGHT, state.phase);
        assertEquals(3, player.charges);
        int scroll = canvas.scrollX;
        Phone.frames(3);
        assertTrue(canvas.scrolling && canvas.scrollX != scroll);
        Phone.waitFor("idle", () -> player.actionId == 0);
        // From idle, key 57 starts action 29, and charges stay at 3 after it ends.
        Phone.press(57);
        assertEquals(29, player.actionId);
        Phone.waitFor("the special's end", () -> player.actionId == 0);
        assertEquals(3, player.charges);
        Phone.leaveFight();
    }

    @Test
    public void a_firstStartGameAsksThenTeaches() {
        Phone.mainMenu();
        Phone.choose(0);
        Phone.waitState(31);
        Phone.press(Phone.SOFT_LEFT);
        teach();
    }

    @Test
    public void b_theModeListsFirstEntryTeaches() {
        Phone.modeList(0);
        teach();
    }

    @Test
    public void c_teachingKeepsChargesFullRefillsHealthAndTheOpponentIdle() {
        Phone.modeList(0);
        GameCanvas canvas = Phone.canvas();
        Difficulty state = GameCanvas.gameState;
        Phone.waitState(22);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the teaching fight", () -> canvas.screenState == 2 && state.fighters[0] != null && canvas.textActive);
        Fighter2 player = state.fighters[0];
        Fighter2 foe = state.fighters[1];
        // Emptying the charges and cutting health to 500 checks that the mode restores charges
        // within two frames and refills health past 550.
        player.charges = 0;
        player.health = 500;
        Phone.frames(2);
        assertEquals(3, player.charges);
        Phone.waitFor("the refill", () -> player.health > 550);
        // After 60 more frames the opponent must still be idle and at full health of 1000.
        Phone.frames(60);
        assertEquals(0, foe.actionId);
        assertEquals(1000, foe.health);
    }
}
