package unnamed;

/**
 * Every sprite that is not a fighter: sparks, dust, trails, flames, bursts, the guard shown over a
 * fighter and the projectiles a fighter spawns. Drawn over the fighters.
 */
public class EffectSprite extends Fighter {
    /**
     * The fighter that spawned an owned effect.
     */
    public Fighter2 owner;
    /**
     * Updates left before the effect ends; 0 lets the animation decide.
     */
    public int lifetime;

    public EffectSprite() {
        actionType = 2;
        gravity = 0;
    }

    /**
     * The projectiles a fighter spawns: they hit its opponent and count in its activeSummons.
     */
    public static boolean isOwnedType(int typeId) {
        switch (typeId) {
            case 37:
            case 42:
            case 44:
            case 47:
            case 48:
            case 49:
            case 50:
                return true;
            default:
                return false;
        }
    }

    /**
     * The action of the effect's animation: the types that share the sparks' animation each have
     * their own action there, and the guards loop theirs.
     */
    private int actionFor(int type) {
        switch (type) {
            case 11:
                return 1;
            case 12:
                return 2;
            case 34:
                return 3;
            case 35:
                return 4;
            case 38:
                return 5;
            case 39:
                return 6;
            case 51:
                return 7;
            default:
                return 0;
        }
    }

    private boolean isGuard() {
        return typeId == 45 || typeId == 46;
    }

    public void reset() {
        super.reset();
        velX = 0;
        velY = 0;
        lifetime = 0;
        owner = null;
        height = 0;
        setState(actionFor(typeId), true, isGuard());
        // the knockout's mark shows in the middle of the view
        if (typeId == 52) {
            posX = Camera.getX() + 120 << 10;
            posY = 160 << 10;
        }
    }

    public int getDamage() {
        return owner.getDamage();
    }

    /**
     * A guard keeps to its fighter and shows while the fighter guards.
     */
    public final void updateFrame(Fighter2 fighter) {
        posX = fighter.posX;
        posY = fighter.posY;
        height = fighter.height;
        setFacing(fighter.direction);
        hidden = fighter.actionId != 14;
    }

    public void onUpdateHook() {
        if (isGuard()) {
            return;
        }
        boolean over = animFinished || lifetime > 0 && --lifetime == 0;
        if (owner != null) {
            Fighter2 foe = GameCanvas.gameState.fighters[0] == owner
                ? GameCanvas.gameState.fighters[1] : GameCanvas.gameState.fighters[0];
            if (GameCanvas.hitTest(this, foe)) {
                foe.onHit(this);
                collided = true;
            }
            over = over || Camera.getTileType(posX >> 10, 0) == -1;
        }
        if (over) {
            end();
        }
    }

    // Gives the sprite back to its pool.
    private void end() {
        if (owner != null && isOwnedType(typeId)) {
            owner.activeSummons--;
        }
        owner = null;
        unfreeze();
    }
}
