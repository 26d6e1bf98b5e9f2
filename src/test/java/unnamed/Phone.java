package unnamed;

import static org.junit.Assert.assertTrue;

/**
 * The game on MicroEmulator in the test's JVM, with no window: the MIDlet starts as the emulator
 * starts it, and keys go to the engine canvas's own keyPressed and keyReleased.
 */
public final class Phone {
    // key codes the emulator gives
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    private static boolean started;

    public static synchronized GameCanvas start() {
        if (!started) {
            started = true;
            org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
                "--device", "org/microemu/device/large/device.xml", "Game.GameMIDlet" });
        }
        waitFor("the engine", () -> GameCanvas.getInstance() != null);
        return GameCanvas.getInstance();
    }

    public static GameCanvas canvas() {
        return GameCanvas.getInstance();
    }

    public static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(5);
        }
    }

    /**
     * Waits for the screen, then for the frames that drop input after a screen change.
     */
    public static void waitState(int state) {
        waitFor("state " + state + " (now " + canvas().screenState + ")", () -> canvas().screenState == state);
        waitFor("input", () -> canvas().delay == 0);
        frames(2);
    }

    public static void frames(int count) {
        int target = GameCanvas.frameCounter + count;
        waitFor(count + " frames", () -> GameCanvas.frameCounter >= target);
    }

    /**
     * A press held for a whole frame, as screens that read the held key need, then the release
     * and a frame for the screen to act on it.
     */
    public static void press(int key) {
        canvas().keyPressed(key);
        frames(2);
        canvas().keyReleased(key);
        frames(2);
    }

    public static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /**
     * The main menu: the sound prompt answered with sound off when it shows, else the menu opened
     * as the game opens it.
     */
    public static GameCanvas mainMenu() {
        GameCanvas canvas = start();
        waitFor("the opening (state " + canvas.screenState + ")", () -> canvas.screenState != 1 && canvas.screenState != 3 && canvas.screenState != 21);
        if (canvas.screenState == 9) {
            waitState(9);
            press(SOFT_RIGHT);
        } else if (canvas.screenState != 5) {
            GameCanvas.gameState.reset();
            canvas.openMainMenu(0, 0);
        }
        waitState(5);
        return canvas;
    }

    /**
     * Moves down the main menu to the entry and opens it with fire.
     */
    public static void choose(int item) {
        while (canvas().selectedItem != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    /**
     * From the main menu through 开始游戏 (the teaching prompt answered 否) to the mode list,
     * then the mode list's entry at index.
     */
    public static void modeList(int index) {
        mainMenu();
        choose(0);
        if (canvas().screenState == 31) {
            press(SOFT_RIGHT);
        }
        waitState(27);
        while (canvas().selectedChapter != index) {
            press(canvas().selectedChapter < index ? DOWN : UP);
        }
        press(FIRE);
    }

    /**
     * The hero choice taken with the hero, then the fight once it has begun.
     */
    public static Difficulty chooseAndFight(int hero) {
        Difficulty state = GameCanvas.gameState;
        waitFor("the hero choice", () -> canvas().screenState == 2 && state.phase == Difficulty.PHASE_CHOICE);
        waitState(2);
        while (state.choice != hero) {
            press(RIGHT);
        }
        press(FIRE);
        waitFor("the fight", () -> canvas().screenState == 2 && state.phase == Difficulty.PHASE_FIGHT);
        return state;
    }

    /**
     * A quick fight as the hero against its random opponent, which is made to stand still.
     */
    public static Difficulty quickFight(int hero) {
        modeList(2);
        Difficulty state = chooseAndFight(hero);
        holdStill(state.fighters[1]);
        return state;
    }

    /**
     * Pauses the opponent's AI, stops a walk the AI had begun (only the AI ends its walks) and
     * waits for it to stand.
     */
    public static void holdStill(Fighter2 foe) {
        foe.localPause = true;
        frames(2);
        if (foe.actionId == 1) {
            foe.setAction(0);
        }
        waitFor("the opponent to stand", () -> foe.actionId == 0);
    }

    /**
     * Back to the main menu from a fight: the in-game menu's last entry, then 是 at its prompt.
     */
    public static void leaveFight() {
        press(SOFT_LEFT);
        press(UP);
        press(FIRE);
        waitState(33);
        press(SOFT_LEFT);
        waitState(5);
    }

    /**
     * The attacker at the first frame of its combo's first hit that carries an attack box.
     */
    public static void strike(Fighter2 attacker) {
        attacker.setAction(3);
        while (attacker.getAttackBoxEdge(0, attacker.facingLeft) == attacker.getAttackBoxEdge(2, attacker.facingLeft)) {
            attacker.updateFrameBase();
        }
    }

    /**
     * Knocks the opponent out with one hit of the combo once the round is under way.
     */
    public static void knockOut(Difficulty state) {
        waitFor("the round", () -> canvas().screenState == 2 && state.phase == Difficulty.PHASE_FIGHT
            && state.fighters[0].actionId == 0 && state.fighters[1].actionId == 0);
        holdStill(state.fighters[1]);
        closeIn(state, 40);
        state.fighters[1].health = 1;
        press(53);
        waitFor("the knockout", () -> state.phase == Difficulty.PHASE_KO);
    }

    /**
     * Lets the round's time run out with the player the weaker.
     */
    public static void loseOnTime(Difficulty state) {
        waitFor("the round", () -> canvas().screenState == 2 && state.phase == Difficulty.PHASE_FIGHT);
        int round = state.round;
        state.fighters[1].localPause = true;
        state.fighters[0].health = 10;
        state.roundTimer = 1;
        waitFor("the round's end", () -> state.round != round || canvas().screenState != 2);
    }

    /**
     * Fire until the story page gives way to the next screen.
     */
    public static void turnPages() {
        waitState(28);
        while (canvas().screenState == 28) {
            press(FIRE);
        }
    }

    /**
     * Puts the player left of the stage's middle and the opponent gap pixels in front of it.
     */
    public static void closeIn(Difficulty state, int gap) {
        state.fighters[0].posX = (Camera.stageWidth >> 1) - (gap >> 1) << 10;
        state.fighters[1].posX = state.fighters[0].posX + (gap << 10);
        frames(2);
    }

    // gives the sparks and bursts of earlier hits back to their pools, as their ends would
    public static void endEffects() {
        for (int i = 0; i < ResourcePool.spawnedSprites.length; i++) {
            Fighter sprite = ResourcePool.spawnedSprites[i];
            if (sprite instanceof EffectSprite && sprite.typeId != 45 && sprite.typeId != 46) {
                sprite.unfreeze();
            }
        }
        ResourcePool.collectActive();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
