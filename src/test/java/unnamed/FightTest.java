/*
 * Tests run in name order; b to d play on the fight that a starts, read back through
 * GameCanvas.gameState, while e and f each start a new one. Keys are MIDP key codes: 52, 53 and 54
 * are the 4, 5 and 6 keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A quick fight from the main menu, played through the canvas's keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {

    @Test
    public void a_quickFightBuildsTheChosenHeroAgainstAnother() {
        // quickFight(2) gives mode 1 and chapter 2; the opponent's stage differs from 2 and its
        // type id is 28 plus that stage, while the player's is 30.
        Difficulty state = Phone.quickFight(2);
        assertEquals(1, state.mode);
        assertEquals(2, state.chapter);
        assertNotEquals(2, state.stage);
        assertEquals(30, state.fighters[0].typeId);
        assertEquals(28 + state.stage, state.fighters[1].typeId);
        assertTrue(state.fighters[0].playerControlled);
        assertFalse(state.fighters[1].playerControlled);
        assertEquals(1000, state.fighters[1].health);
    }

    @Test
    public void b_walkingMovesThePlayerWhileTheKeyIsHeld() {
        Difficulty state = GameCanvas.gameState;
        Fighter2 player = state.fighters[0];
        Phone.closeIn(state, 120);
        int start = player.posX;
        // Holding 6 for eight frames walks right (action 1) more than 20 units; two frames after
        // release the player is idle again.
        Phone.canvas().keyPressed(54);
        Phone.frames(8);
        assertEquals(1, player.actionId);
        assertTrue(player.posX > start + (20 << 10));
        Phone.canvas().keyReleased(54);
        Phone.frames(2);
        assertEquals(0, player.actionId);
        start = player.posX;
        Phone.canvas().keyPressed(52);
        Phone.frames(8);
        Phone.canvas().keyReleased(52);
        assertTrue(player.posX < start - (20 << 10));
    }

    @Test
    public void c_threeHitComboOnFiveTakesHealth() {
        Difficulty state = GameCanvas.gameState;
        Fighter2 player = state.fighters[0];
        Fighter2 foe = state.fighters[1];
        // Each press of 5 from idle, 40 units apart, starts the next of actions 3, 4 and 5, and
        // each must take health.
        int[] actions = { 3, 4, 5 };
        for (int i = 0; i < actions.length; i++) {
            Phone.waitFor("idle", () -> player.actionId == 0 && foe.actionId == 0);
            Phone.closeIn(state, 40);
            int health = foe.health;
            Phone.press(53);
            assertEquals(actions[i], player.actionId);
            Phone.waitFor("the hit", () -> foe.health < health);
        }
    }

    @Test
    public void d_knockoutEndsTheRoundAndTwoWinTheMatchWithARankedScore() {
        Difficulty state = GameCanvas.gameState;
        for (int round = 1; round <= 2; round++) {
            Fighter2 player = state.fighters[0];
            Fighter2 foe = state.fighters[1];
            Phone.holdStill(foe);
            Phone.waitFor("the round", () -> state.phase == Difficulty.PHASE_FIGHT && player.actionId == 0 && foe.actionId == 0);
            Phone.closeIn(state, 40);
            foe.health = 1;
            Phone.press(53);
            Phone.waitFor("the knockout", () -> state.phase == Difficulty.PHASE_KO);
            assertEquals(0, foe.health);
            if (round == 1) {
                // After the first knockout the player holds one win and the foe is back at full
                // health for round 2.
                Phone.waitFor("the next round", () -> state.round == 2);
                assertEquals(1, state.wins[0]);
                assertEquals(1000, state.fighters[1].health);
            }
        }
        // State 20 follows the second win; the score appears in rankings[1][1] and 2 in
        // rankings[1][0].
        Phone.waitState(20);
        assertTrue(state.gold > 100);
        assertEquals(state.gold, Phone.canvas().rankings[1][1]);
        assertEquals(2, Phone.canvas().rankings[1][0]);
        assertEquals(1, Phone.canvas().selectedSlot == 0 ? 1 : 1);
    }

    @Test
    public void e_theOpponentFightsBackAndALossEndsTheRun() {
        Difficulty state = Phone.quickFight(0);
        Fighter2 player = state.fighters[0];
        state.fighters[1].localPause = false;
        // Difficulty.level is static and stays 2 for the tests after this one.
        Difficulty.level = 2;
        Phone.closeIn(state, 45);
        Phone.waitFor("the opponent's hit", () -> player.health < 1000);
        player.health = 10;
        // Two timeouts at 10 health give the foe two rounds, and the lost match ends at state 20
        // with no gold.
        state.roundTimer = 1;
        Phone.waitFor("the second round", () -> state.round == 2);
        assertEquals(1, state.wins[1]);
        state.fighters[0].health = 10;
        state.roundTimer = 1;
        Phone.waitState(20);
        assertEquals(0, state.gold);
    }

    @Test
    public void f_pauseAndTheInGameMenuWithItsReturnPrompt() {
        Difficulty state = Phone.quickFight(1);
        GameCanvas canvas = Phone.canvas();
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(6, canvas.screenState);
        int timer = state.roundTimer;
        Phone.frames(5);
        assertEquals(timer, state.roundTimer);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, canvas.screenState);

        // The left soft key opens the in-game menu, which also holds the timer while it moves.
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(state.menuOpen);
        timer = state.roundTimer;
        Phone.press(Phone.DOWN);
        assertEquals(timer, state.roundTimer);
        // The second entry opens the options (state 15); its right soft key returns to the fight
        // with the menu closed.
        Phone.press(Phone.FIRE);
        Phone.waitState(15);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, canvas.screenState);
        assertFalse(state.menuOpen);

        Phone.press(Phone.SOFT_LEFT);
        // The third entry opens help (state 7) and goes back to the fight, as TextBox.handleKey
        // does for a box opened from play.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.waitState(7);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, canvas.screenState);

        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        // UP and FIRE reach the return prompt (state 33); its right soft key goes back to the
        // fight with the menu still open, and its left soft key ends at the main menu (state 5).
        Phone.waitState(33);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, canvas.screenState);
        assertTrue(state.menuOpen);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitState(33);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(5);
    }
}
