/*
 * Plays every move through the canvas's key handlers, as each of the six heroes, and waits on the
 * live fight for the actions, effects and health changes that result. One quick fight is opened
 * for the class, and fightAs rebuilds it for each hero with the next hero as a paused opponent.
 * Before each move, ready stands both fighters at a set gap with full health and no charges. tap
 * sends a press and a release with no frame between them, while Phone.press holds the key for two
 * frames, so double taps use tap and moves that read a held key use press.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every move of the help text, as each of the six heroes in turn, through the fight's own keys.
 * The opponent stands still unless a test lets it act.
 */
public class MovesTest {
    /**
     * Shared across tests; player and foe are read again after each rebuild.
     */
    private static Difficulty state;
    private static Fighter2 player;
    private static Fighter2 foe;

    @BeforeClass
    public static void fight() {
        state = Phone.quickFight(0);
    }

    // the fight rebuilt by its own builder with the player as hero, the first round under way
    private static void fightAs(int hero) {
        // The fight is paused while its setup values change. startFight then rebuilds it with
        // chapter as the player's hero and stage as the opponent, so hero 5 meets hero 0.
        Phone.canvas().hideNotify();
        Phone.frames(1);
        state.chapter = hero;
        state.stage = (hero + 1) % 6;
        Difficulty.startFight();
        // Forced straight into the fight phase with the menu unlocked and the global pause lifted.
        state.phase = Difficulty.PHASE_FIGHT;
        state.menuLocked = 0;
        Fighter2.globalPause = false;
        // Read after startFight, which rebuilds the fighters.
        player = state.fighters[0];
        foe = state.fighters[1];
        // The opponent acts only when a test unpauses it.
        foe.localPause = true;
        Phone.press(Phone.SOFT_RIGHT);
        ready(40);
    }

    // both standing, the opponent gap pixels in front and at full health, no charges
    private static void ready(int gap) {
        // landed is also required, so a fighter still falling from a jump does not count as
        // standing.
        Phone.waitFor("both standing", () -> player.actionId == 0 && foe.actionId == 0 && player.landed);
        Phone.closeIn(state, gap);
        // At full health any drop below 1000 counts as a hit. Charges and cooldown are zeroed so
        // that a special fires only when a test grants charges.
        foe.health = 1000;
        player.health = 1000;
        player.charges = 0;
        player.cooldown = 0;
    }

    private static void tap(int key) {
        Phone.canvas().keyPressed(key);
        Phone.canvas().keyReleased(key);
    }

    private static boolean effectOfType(int type) {
        // A sprite counts only if its slot is filled, frozen is set (which marks it live) and its
        // type matches.
        for (int i = 0; i < ResourcePool.spawnedSprites.length; i++) {
            Fighter sprite = ResourcePool.spawnedSprites[i];
            if (sprite != null && sprite.frozen && sprite.typeId == type) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void walkDashAndJumpsMoveEveryHero() {
        for (int hero = 0; hero < 6; hero++) {
            fightAs(hero);
            int x = player.posX;
            // Two taps of 54, one frame apart, start the dash, action 25. It leaves a trail of
            // type 39 and must carry the player more than 40 pixels forward; the same taps on 52
            // give the back dash, action 26.
            tap(54);
            Phone.frames(1);
            tap(54);
            Phone.waitFor("the dash", () -> player.actionId == 25);
            Phone.waitFor("the dash's trail", () -> effectOfType(39));
            Phone.waitFor("the dash's end", () -> player.actionId == 0);
            assertTrue(player.posX > x + (40 << 10));
            // A 120-pixel gap leaves room for dashes and jumps without reaching the opponent.
            ready(120);
            tap(52);
            Phone.frames(1);
            tap(52);
            Phone.waitFor("the back dash", () -> player.actionId == 26);
            ready(120);
            // Keys 49, 50 and 51 each start a jump: action 8 with upward (negative) velY. After
            // landing, the player must have moved back, not at all, and forward, compared in whole
            // pixels by shifting out the low 10 bits.
            int[] keys = { 49, 50, 51 };
            int[] sides = { -1, 0, 1 };
            for (int k = 0; k < keys.length; k++) {
                ready(120);
                x = player.posX;
                Phone.press(keys[k]);
                assertEquals(8, player.actionId);
                assertTrue(player.velY < 0);
                Phone.waitFor("the landing", () -> player.actionId == 0 && player.landed);
                assertEquals(sides[k], Integer.signum((player.posX >> 10) - (x >> 10)));
            }
            // Pressing 53 right after a jump on 50 gives action 9.
            Phone.press(50);
            Phone.press(53);
            assertEquals(9, player.actionId);
        }
    }

    @Test
    public void comboOnFiveHitsForEveryHero() {
        for (int hero = 0; hero < 6; hero++) {
            fightAs(hero);
            // Each press of 53 from standing at 40 pixels must advance the combo to actions 3, 4
            // and 5 in turn, and each step must hurt the foe.
            int[] actions = { 3, 4, 5 };
            for (int i = 0; i < actions.length; i++) {
                ready(40);
                int health = foe.health;
                Phone.press(53);
                assertEquals(actions[i], player.actionId);
                Phone.waitFor("the hit", () -> foe.health < health);
            }
        }
    }

    @Test
    public void specialsOnSevenEightNineSpendAChargeShowTheirEffectsAndHurt() {
        // The projectile type each hero's special on 55 spawns, indexed by hero; for example, hero
        // 2 spawns type 44.
        int[][] owned = { { 37 }, { 42 }, { 44 }, { 47 }, { 49 }, { 50 } };
        for (int hero = 0; hero < 6; hero++) {
            fightAs(hero);
            // Keys 55, 56 and 57 give actions 31, 27 and 29. Each spends one of two charges and
            // shows an effect of type 34. The test then waits for the hit, the end of the action
            // and the last summon to go, so the next key starts clean.
            int[] keys = { 55, 56, 57 };
            int[] actions = { 31, 27, 29 };
            for (int k = 0; k < keys.length; k++) {
                ready(40);
                player.charges = 2;
                Phone.press(keys[k]);
                assertEquals(actions[k], player.actionId);
                assertEquals(1, player.charges);
                assertTrue(effectOfType(34));
                if (k == 0) {
                    int type = owned[hero][0];
                    Phone.waitFor("the projectile " + type, () -> effectOfType(type));
                }
                Phone.waitFor("the special's hit, hero " + hero + " key " + keys[k], () -> foe.health < 1000);
                Phone.waitFor("the special's end", () -> player.actionId == 0);
                Phone.waitFor("the projectiles' end", () -> player.activeSummons == 0);
            }
            ready(40);
            // The super on 48 needs more than one charge. With one charge the player stays
            // standing; with three it enters action 33, spends all three and shows an effect of
            // type 40.
            player.charges = 1;
            Phone.press(48);
            assertEquals(0, player.actionId);
            player.charges = 3;
            Phone.press(48);
            assertEquals(33, player.actionId);
            assertEquals(0, player.charges);
            assertTrue(effectOfType(40));
            Phone.waitFor("the super's hit", () -> foe.health < 1000);
        }
    }

    @Test
    public void theOpponentsSpecialsHurtThePlayer() {
        for (int hero = 0; hero < 6; hero++) {
            fightAs(hero);
            // The foe is put straight into each of its specials, the super 33 included, and
            // unpaused until the player loses health. It is then paused again for the next one.
            int[] actions = { 31, 27, 29, 33 };
            for (int a = 0; a < actions.length; a++) {
                ready(40);
                foe.setAction(actions[a]);
                foe.localPause = false;
                Phone.waitFor("the opponent's special " + actions[a], () -> player.health < 1000);
                foe.localPause = true;
            }
        }
    }

    @Test
    public void walkingBackGuardsAndEnoughBlockedHitsBreakTheGuard() {
        // Hero 4 at a 45-pixel gap. Key 52 is held down across frames, not tapped, and the release
        // sits in finally so that a failing assertion leaves no key held for later tests.
        fightAs(4);
        ready(45);
        Phone.canvas().keyPressed(52);
        try {
            Phone.frames(1);
            // While the key is held, the foe's combo hit must put the player into the guard,
            // action 14, with the guard sprite shown.
            foe.setAction(3);
            Phone.waitFor("the guard", () -> player.actionId == 14);
            Phone.waitFor("the guard shown", () -> !player.guard.hidden);
            // With energy at 100 and the foe moved back to 40 pixels in front, the next combo hit,
            // action 4, must break the guard: action 15 and an effect of type 51.
            player.energy = 100;
            foe.posX = player.posX + (40 << 10);
            foe.setAction(4);
            Phone.waitFor("the guard break", () -> player.actionId == 15);
            assertTrue(effectOfType(51));
        } finally {
            Phone.canvas().keyReleased(52);
        }
    }
}
