package unnamed;

/**
 * The opponents of a run and how far it has come: level counts the fights won in story mode.
 */
public final class Progress {
    public int level;
    private int mode;
    private int hero;

    /**
     * Starts a run in mode with the player's hero.
     */
    public final void select(int mode, int hero) {
        apply(mode, hero);
        level = 0;
    }

    /**
     * Sets the run's mode and hero, keeping level: a loaded story goes on where it was saved.
     */
    public final void apply(int mode, int hero) {
        this.mode = mode;
        this.hero = hero;
    }

    /**
     * The opponent for the current level. Story mode takes the other five heroes in a fixed order,
     * starting after the player's own; the teaching and trial fights meet hero 0; the other modes
     * a random hero other than the player's.
     */
    public final int opponent() {
        switch (mode) {
            case 0:
                return (hero + 1 + level) % 6;
            case 5:
            case 6:
                return 0;
            default:
                return (hero + ImageLoader.randomInt(1, 5)) % 6;
        }
    }
}
