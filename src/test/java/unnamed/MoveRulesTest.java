/*
 * Drives the fighters and sprites of one paused quick fight by direct calls and checks the rules
 * behind the moves. The tests cover the states each hero's special actions enter, combo damage per
 * hero, how a projectile or a timed orb hurts its owner's opponent and then ends, the clash when
 * both sides carry flag 128, and the conditions that stop a hit. The fight is built once for the
 * class, and each test starts with both fighters standing 40 pixels apart, face to face.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the moves: each hero's specials, projectiles' life and ownership, the clash and
 * knockdown. The fight is paused while a test sets its fighters up.
 */
public class MoveRulesTest {
    /**
     * Shared by every test: built once in fight() and reset before each test by standApart().
     */
    private static Difficulty state;
    private Fighter2 player;
    private Fighter2 foe;

    @BeforeClass
    public static void fight() {
        // Hero 0 against an opponent that holdStill has paused and left standing.
        state = Phone.quickFight(0);
        // hideNotify pauses the fight as the class note says, and a frame passes before any test
        // touches the fighters.
        Phone.canvas().hideNotify();
        Phone.frames(1);
    }

    @Before
    public void standApart() {
        player = state.fighters[0];
        foe = state.fighters[1];
        // Action 0 is the standing action each test starts from. closeIn then puts the player on
        // the left with the foe 40 pixels in front, and the facings turn the two toward each
        // other.
        player.setAction(0);
        foe.setAction(0);
        Phone.closeIn(state, 40);
        player.setFacing(1);
        foe.setFacing(-1);
        // Damage is read as a drop from 1000 and hits are counted from 0, so hits from earlier
        // tests do not carry over.
        foe.health = 1000;
        player.hitCounter = 0;
    }

    /**
     * A new fighter of the given type, outside the fight, with its images loaded and the player's
     * guard object shared. setAction can then be tried on each hero without touching the fight's
     * own fighters.
     */
    private static Fighter2 hero(int type) {
        Fighter2 fighter = new Fighter2();
        assertTrue(fighter.loadImages(new int[] { 57, 58, 59, 60, 61 }));
        fighter.typeId = type;
        fighter.guard = state.fighters[0].guard;
        return fighter;
    }

    @Test
    public void eachHerosSpecialsStartTheirOwnStates() {
        // Indexed by type minus 28: actions 29 and 30 enter these states, so type 30 enters 30 and
        // then 31. Actions 31, 32 and 27 enter 23, 24 and 25 for every type from 28 to 33.
        int[] nineStart = { 30, 31, 30, 29, 29, 29 };
        int[] nineAttack = { 31, 32, 31, 30, 30, 29 };
        for (int type = 28; type <= 33; type++) {
            Fighter2 fighter = hero(type);
            fighter.setAction(29);
            assertEquals(nineStart[type - 28], fighter.getState());
            fighter.setAction(30);
            assertEquals(nineAttack[type - 28], fighter.getState());
            fighter.setAction(31);
            assertEquals(23, fighter.getState());
            fighter.setAction(32);
            assertEquals(24, fighter.getState());
            fighter.setAction(27);
            assertEquals(25, fighter.getState());
            // Returns the effects these actions spawned to their pools before the next hero is
            // tried.
            Phone.endEffects();
        }
    }

    @Test
    public void eachHerosComboSetsItsOwnDamage() {
        // Damage of the combo's first hit, action 3, indexed by type minus 28; for example, type
        // 29 deals 25. Action 0 first puts the fighter into the standing state that the combo
        // starts from.
        int[] damage = { 27, 25, 29, 26, 28, 30 };
        for (int type = 28; type <= 33; type++) {
            Fighter2 fighter = hero(type);
            fighter.setAction(0);
            fighter.setAction(3);
            assertEquals(damage[type - 28], fighter.getDamage());
        }
    }

    @Test
    public void projectilesCountForTheirOwnerHitItsOpponentAndEnd() {
        // A pooled shot of type 37, owned by the player, with one summon counted. Action 32 sets
        // the player's damage, and the shot's hit takes exactly player.getDamage() off the foe.
        Fighter shot = ResourcePool.fetchFromPool(37);
        ((EffectSprite) shot).owner = player;
        player.activeSummons = 1;
        player.setAction(32);
        shot.posX = foe.posX;
        // At the foe's x and 30 pixels above its y (positions are pixels shifted left by 10), the
        // next update lands one hit and counts it for the owner. A second update at the same spot
        // takes no more health.
        shot.posY = foe.posY - (30 << 10);
        shot.onUpdateHook();
        assertEquals(1000 - player.getDamage(), foe.health);
        assertEquals(1, player.hitCounter);
        int health = foe.health;
        shot.onUpdateHook();
        assertEquals(health, foe.health);
        // Past the left edge the shot ends: frozen turns false, which marks the sprite as no
        // longer live, and the owner's summon count goes back to 0.
        shot.posX = -(10 << 10);
        shot.onUpdateHook();
        assertFalse(shot.frozen);
        assertEquals(0, player.activeSummons);

        EffectSprite orb = (EffectSprite) ResourcePool.fetchFromPool(47);
        orb.owner = player;
        player.activeSummons = 1;
        // With a lifetime of 3, the orb stays live through two updates, ends on the third and
        // releases the owner's summon.
        orb.lifetime = 3;
        orb.posX = player.posX;
        orb.posY = 0;
        orb.onUpdateHook();
        orb.onUpdateHook();
        assertTrue(orb.frozen);
        orb.onUpdateHook();
        assertFalse(orb.frozen);
        assertEquals(0, player.activeSummons);
    }

    @Test
    public void bothSidesCarryingFlag128ClashAndOnlyTheAttackersKnocksDown() {
        player.setFlags(128);
        foe.setFlags(128);
        // When both sides carry flag 128, the hit becomes a clash: both fighters are marked
        // clashing, the flags checked below are set, and the attacker's hit count of 3 resets to
        // 0.
        player.hitCounter = 3;
        foe.onHit(player);
        assertTrue(player.clashing && foe.clashing);
        assertTrue(player.hasFlag(826) && foe.hasFlag(2) && foe.hasFlag(512));
        assertEquals(0, player.hitCounter);
        foe.setAction(0);
        // When only the attacker carries 128, the foe is knocked down instead, into action 19 with
        // a delay of 45, and no clash is marked.
        foe.setFlags(0);
        player.setFlags(128);
        foe.onHit(player);
        assertEquals(19, foe.actionId);
        assertEquals(45, foe.delayTimer);
        assertFalse(foe.clashing);
    }

    @Test
    public void aFighterDownOrWakingCannotBeHit() {
        // strike leaves the player on the first combo frame that has an attack box, 40 pixels from
        // the foe, so the first hitTest passes. Each blocking condition below is then set on its
        // own and cleared again.
        Phone.strike(player);
        assertTrue(GameCanvas.hitTest(player, foe));
        foe.wasHit = true;
        assertFalse(GameCanvas.hitTest(player, foe));
        foe.wasHit = false;
        foe.extraCounter = 3;
        assertFalse(GameCanvas.hitTest(player, foe));
        foe.extraCounter = 0;
        player.collided = true;
        assertFalse(GameCanvas.hitTest(player, foe));
    }
}
