/*
 * Each test starts from pause(), which keeps one quick fight across tests and rebuilds it only
 * when an earlier test left the fight screen or phase. It pauses the fight and resets both
 * fighters to idle, facing each other 40 units apart with empty charges. Positions are shifted
 * left by 10, so 40 << 10 is a gap of 40, and time runs only after resume().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the fight: rounds, score and timer, hit boxes, damage, guard energy, charges
 * and the AI's ranges. The fighters are those of a quick fight; while a test sets them up the game
 * is paused, so only the test moves them.
 */
public class FightRulesTest {
    private static Difficulty state;
    private Fighter2 player;
    private Fighter2 foe;

    @BeforeClass
    public static void fight() {
        state = Phone.quickFight(0);
    }

    @Before
    public void pause() {
        if (Phone.canvas().screenState != 2 || state.phase != Difficulty.PHASE_FIGHT) {
            state = Phone.quickFight(0);
        }
        Phone.canvas().hideNotify();
        Phone.frames(1);
        player = state.fighters[0];
        foe = state.fighters[1];
        player.setAction(0);
        foe.setAction(0);
        player.posX = foe.posX - (40 << 10);
        player.setFacing(1);
        foe.setFacing(-1);
        player.hitCounter = 0;
        foe.health = 1000;
        player.charges = 0;
        player.chargeProgress = 0;
        foe.charges = 0;
        foe.chargeProgress = 0;
    }

    /**
     * The right soft key leaves the pause and must bring back state 2, where the fight runs.
     */
    private void resume() {
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, Phone.canvas().screenState);
    }

    @Test
    public void timerCountsOnlyWhileFightingAndTimeOutGoesToTheHealthier() {
        int timer = state.roundTimer;
        Phone.frames(5);
        assertEquals(timer, state.roundTimer);
        resume();
        Phone.frames(10);
        assertTrue(state.roundTimer <= timer - 9);
        int round = state.round;
        int[] wins = { state.wins[0], state.wins[1] };
        player.health = 600;
        foe.health = 400;
        state.roundTimer = 1;
        // A 600-to-400 lead at timeout must win the round for the player; the wait also ends if
        // the screen leaves the fight, so a match end fails the asserts instead of hanging.
        Phone.waitFor("the next round", () -> state.round == round + 1 || Phone.canvas().screenState != 2);
        assertEquals(wins[0] + 1, state.wins[0]);
        assertEquals(wins[1], state.wins[1]);
        assertEquals(Difficulty.ROUND_TICKS, state.roundTimer, 60);
    }

    @Test
    public void fasterWinsScoreHigherAndAMatchEndsAtTwoRounds() {
        resume();
        state.wins[0] = 1;
        // With one win already, this round ends the match; 20 * 100 match ticks should score 3000
        // - 100 * 10 = 2000 gold, within 10, and one key.
        state.matchTicks = 20 * 100;
        foe.health = 100;
        state.roundTimer = 1;
        Phone.waitState(20);
        assertEquals(3000 - 100 * 10, state.gold, 10);
        assertEquals(1, state.keys);
        state = Phone.quickFight(0);
        // Here the foe holds one win and the player times out behind, so the lost match must score
        // no gold.
        state.wins[1] = 1;
        state.matchTicks = 20 * 1000;
        state.fighters[0].health = 100;
        state.roundTimer = 1;
        Phone.waitState(20);
        assertEquals(0, state.gold);
    }

    @Test
    public void attackBoxReachesOnlyTheSideTheAttackerFaces() {
        Phone.strike(player);
        assertTrue(GameCanvas.hitTest(player, foe));
        player.setFacing(-1);
        Phone.strike(player);
        assertFalse(GameCanvas.hitTest(player, foe));
        player.posX = foe.posX + (40 << 10);
        // No new strike: the attack begun before the move now faces the foe from its right side
        // and lands.
        assertTrue(GameCanvas.hitTest(player, foe));
        player.setFacing(1);
        Phone.strike(player);
        assertFalse(GameCanvas.hitTest(player, foe));
        player.posX = foe.posX - (90 << 10);
        assertFalse(GameCanvas.hitTest(player, foe));
    }

    @Test
    public void cleanHitsTakeDamageScaledDownForLongCombosAndFeedCharges() {
        player.setAction(3);
        foe.onHit(player);
        // Action 3 deals 27 damage and gives 15 charge progress to the attacker and 10 to the one
        // hit.
        assertEquals(1000 - 27, foe.health);
        assertEquals(15, player.chargeProgress);
        assertEquals(10, foe.chargeProgress);
        player.hitCounter = 9;
        // Damage falls with a long combo: nine hits give 27 * 6 / 9 = 18, and 400 hits bottom out
        // at 1.
        assertEquals(27 * 6 / 9, player.getDamage());
        player.hitCounter = 400;
        assertEquals(1, player.getDamage());
        // 95 + 15 = 110 fills one charge, and progress restarts at 0 with the extra 10 not carried
        // over.
        player.chargeProgress = 95;
        player.hitCounter = 0;
        foe.setAction(0);
        foe.onHit(player);
        assertEquals(1, player.charges);
        assertEquals(0, player.chargeProgress);
        player.setAction(28);
        int progress = player.chargeProgress;
        foe.onHit(player);
        assertEquals(progress, player.chargeProgress);
    }

    @Test
    public void aPushStopsAtItsTargetAndAStepInTheAirLandsOnlyOnTheGround() {
        int x = player.posX;
        player.applyKnockback(-3 << 10, 0, -2048, 0);
        while (player.moving) {
            player.updateKnockback();
        }
        assertEquals(x - (6 << 10), player.posX);
        int y = (Camera.groundY - 50) << 10;
        player.posY = y;
        // With the fighter 50 units short of ground level, the move succeeds and posY changes by
        // the full 2 units.
        assertTrue(player.tryMove(-5 << 10, 2 << 10));
        assertEquals(y + (2 << 10), player.posY);
        player.posY = Camera.groundY << 10;
    }

    @Test
    public void guardSpendsEnergyPerBlockedHitAndBreaksAfterTwenty() {
        player.setAction(3);
        // Nineteen blocked hits: each costs the guard 500 of its 10000 energy, keeps action 14 and
        // spares health, while the attacker gains 2 progress per block.
        for (int hit = 1; hit < 20; hit++) {
            foe.setAction(14);
            foe.onHit(player);
            Phone.endEffects();
            assertEquals(14, foe.actionId);
            assertEquals(10000 - hit * 500, foe.energy);
        }
        assertEquals(1000, foe.health);
        assertEquals(19 * 2, player.chargeProgress);
        foe.setAction(14);
        // The twentieth block would reach 10000 - 20 * 500 = 0: the guard breaks into action 15
        // and energy refills to 10000.
        foe.onHit(player);
        assertEquals(15, foe.actionId);
        assertEquals(10000, foe.energy);
    }

    @Test
    public void theAiAttacksUpCloseAndClosesInFromAfar() {
        foe.localPause = false;
        player.localPause = true;
        resume();
        Phone.waitFor("an attack up close", () -> foe.actionId == 3 || foe.actionId == 29 || player.health < 1000);
        Phone.canvas().hideNotify();
        Phone.frames(1);
        foe.setAction(0);
        player.posX = foe.posX - (200 << 10);
        foe.posX = player.posX + (200 << 10);
        int[] first = { 0 };
        resume();
        Phone.waitFor("the opponent to act", () -> (first[0] = foe.actionId) != 0);
        assertTrue("action " + first[0], first[0] == 8 || first[0] == 1 || first[0] == 25);
        player.localPause = false;
        foe.localPause = true;
    }
}
