/*
 * Plays survival through the live game as hero 1. Two knockouts each bring a new opponent while
 * the player's health carries over, then a loss on time ends the run, and its ranking is checked
 * on screen and in the store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Survival through the mode list: one opponent after another on the health left, each felled one
 * counted, the run ranked in its own table when the player falls.
 */
public class SurvivalTest {

    @Test
    public void survivalCarriesHealthCountsKillsAndRanksTheRunInItsTable() {
        Phone.modeList(3);
        Difficulty state = Phone.chooseAndFight(1);
        assertEquals(2, state.mode);
        for (int kill = 1; kill <= 2; kill++) {
            Fighter2 player = state.fighters[0];
            // Health is set below full, to 600 and then 500, so the amount carried into the next
            // fight can be checked. Each kill adds one key and 1000 gold, and the new opponent, at
            // full health, must not be hero 1.
            player.health = 700 - kill * 100;
            Phone.knockOut(state);
            int left = player.health;
            assertTrue(left < 1000);
            // fighters[0] is replaced for the next fight, and the new fighter starts with the old
            // one's health.
            Phone.waitFor("the next opponent", () -> state.fighters[0] != player && state.phase == Difficulty.PHASE_FIGHT);
            assertEquals(kill, state.keys);
            assertEquals(kill * 1000, state.gold);
            assertEquals(left, state.fighters[0].health);
            assertEquals(1000, state.fighters[1].health);
            assertTrue(state.stage != 1);
        }
        Phone.loseOnTime(state);
        Phone.waitState(20);
        // The survival table's first entry holds 1, the 2000 gold and the kill count 2. The store
        // named after the mode keeps 2000 in slot 1, and the other two tables' top scores stay 0.
        int[] table = Phone.canvas().rankings[2];
        assertEquals(1, table[0]);
        assertEquals(2000, table[1]);
        assertEquals(2, table[2]);
        RankingStore stored = new RankingStore(GameCanvas.modeNames[2]);
        stored.open();
        assertEquals(2000, stored.read(1));
        assertEquals(0, Phone.canvas().rankings[0][1]);
        assertEquals(0, Phone.canvas().rankings[1][1]);
    }
}
