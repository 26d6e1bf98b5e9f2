package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The match and its modes (GameCanvas.gameState): the hero choice, the fight with its rounds,
 * timer and HUD, the in-game menu, and what each mode does when a match ends.
 * Modes: 0 story, 1 quick fight, 2 survival, 5 teaching, 6 trial.
 */
public final class Difficulty {
    /**
     * The options' difficulty, 0..2: it picks the AI's chance to act.
     */
    public static int level = 1;
    public int mode;
    // the player's hero, 0..5
    public int chapter;
    // the opponent's hero, 0..5
    public int stage;
    // the run's score
    public int gold;
    // the opponents felled in the run
    public int keys;
    public Progress progress;
    public RankingStore store;
    // index 0 the player, 1 the opponent
    public Fighter2[] fighters = new Fighter2[2];
    public boolean koShown;
    // 0 lets the soft keys open the menu and pause in play; otherwise they reach tick
    public int menuLocked;
    public boolean alternateSkins;
    public int currentLevel;
    public int lastLevel = -1;
    public int posA;
    public int posB;
    public int posC;
    public int posD;
    public int posE;

    /**
     * The fights of a story run, after which the story ends.
     */
    public static final int STORY_FIGHTS = 5;
    public static final int ROUND_TICKS = 60 * 20;
    public static final int PHASE_CHOICE = 0;
    public static final int PHASE_DIALOG = 1;
    public static final int PHASE_INTRO = 2;
    public static final int PHASE_FIGHT = 3;
    public static final int PHASE_KO = 4;
    private static final String[] MENU_ENTRIES = { "返回游戏", "游戏设置", "游戏帮助", "返回主菜单" };
    // the hero's part in the portrait and name strips, which hold the heroes in file-name order
    private static final int[] ICONS = { 2, 0, 3, 4, 1, 5 };
    private static final int[] CHOICE_IMAGES = { 135, 131, 134, 136, 132, 133 };
    public int phase;
    public int phaseTicks;
    public int roundTimer;
    public int round;
    // rounds won by the player and by the opponent
    public int[] wins = new int[2];
    // updates spent in the match, for the quick fight's score
    public int matchTicks;
    // the player's health carried from one survival fight to the next; 0 starts full
    public int carriedHealth;
    public boolean menuOpen;
    public int menuRow;
    public int choice;
    private int shakeTicks;
    private int darkness;
    private int darkStep;

    public final void init() {
        progress = new Progress();
        store = new RankingStore("save");
    }

    /**
     * Ends the run before the main menu opens again.
     */
    public final void reset() {
        mode = 0;
        gold = 0;
        keys = 0;
        koShown = false;
        menuOpen = false;
        menuLocked = 0;
        alternateSkins = false;
        lastLevel = -1;
        carriedHealth = 0;
        Fighter2.globalPause = false;
        Fighter.stanceMode = 0;
        clearFade();
    }

    /**
     * The hero choice that starts every run.
     */
    public final void beginRun() {
        gold = 0;
        keys = 0;
        carriedHealth = 0;
        GameCanvas.getInstance().goToScreen(8, (byte) 2, 0);
    }

    /**
     * Loads the hero choice; runs on the loading thread of action 8.
     */
    public final void openChapter() {
        for (int i = 0; i < CHOICE_IMAGES.length; i++) {
            ResourcePool.getResource(CHOICE_IMAGES[i]);
        }
        ResourcePool.getResource(150);
        ResourcePool.getResource(23);
        choice = chapter;
        phase = PHASE_CHOICE;
        menuOpen = false;
        menuLocked = 1;
    }

    /**
     * The run's next fight, built by action 2 behind the loading bar.
     */
    public final void nextStage() {
        stage = progress.opponent();
        GameCanvas.getInstance().goToScreen(2, (byte) 2, GameCanvas.FLAG_TO_MENU);
    }

    /**
     * The teaching mode: its screen, then the teaching fight.
     */
    public final void enter() {
        GameCanvas.getInstance().goToScreen(0, (byte) 22, 0);
    }

    /**
     * A loaded story goes on with its next fight.
     */
    public final void finishStage() {
        mode = 0;
        nextStage();
    }

    /**
     * The dialog before a fight has ended: the first round begins.
     */
    public final void advance() {
        if (mode == 5) {
            Fighter2.globalPause = false;
            phase = PHASE_FIGHT;
            menuLocked = 0;
            return;
        }
        phase = PHASE_INTRO;
        phaseTicks = 0;
    }

    /**
     * Builds the fight on the loading thread: both fighters from their pools, the effects' pools,
     * and the first round.
     */
    public static void startFight() {
        Difficulty state = GameCanvas.gameState;
        ResourcePool.clear();
        // only the last fight of a story gets the alternate skins
        state.alternateSkins = false;
        state.currentLevel = state.progress.level;
        state.lastLevel = state.mode == 0 ? STORY_FIGHTS - 1 : -1;
        ResourcePool.createPool(28 + state.chapter, state.chapter == state.stage ? 2 : 1);
        ResourcePool.createPool(28 + state.stage, 1);
        int[] effects = { 10, 11, 12, 34, 35, 37, 38, 39, 40, 42, 44, 47, 48, 49, 50, 51, 52 };
        for (int i = 0; i < effects.length; i++) {
            ResourcePool.createPool(effects[i], 12);
        }
        ResourcePool.createPool(45, 1);
        ResourcePool.createPool(46, 1);
        for (int i = 108; i <= 121; i++) {
            ResourcePool.getResource(i);
        }
        ResourcePool.getResource(73);
        ResourcePool.getResource(152);
        Fighter.collisionsEnabled = true;
        Fighter.clampToScreen = true;
        for (int i = 0; i < 2; i++) {
            Fighter2 fighter = (Fighter2) ResourcePool.fetchFromPool(28 + (i == 0 ? state.chapter : state.stage));
            fighter.playerControlled = i == 0;
            fighter.guard = (EffectSprite) ResourcePool.fetchFromPool(45 + i);
            state.fighters[i] = fighter;
        }
        state.wins[0] = 0;
        state.wins[1] = 0;
        state.round = 0;
        state.matchTicks = 0;
        state.menuOpen = false;
        GameCanvas.getInstance().textActive = false;
        state.startRound();
        ResourcePool.collectActive();
        state.menuLocked = 1;
        Fighter2.globalPause = true;
        state.phase = state.mode == 0 || state.mode == 5 ? PHASE_DIALOG : PHASE_INTRO;
        state.phaseTicks = 0;
    }

    // Both fighters back at their marks with full health; a survival run keeps the player's.
    private void startRound() {
        Camera.x = Camera.stageWidth - 240 >> 1;
        for (int i = 0; i < 2; i++) {
            Fighter2 fighter = fighters[i];
            fighter.posX = Camera.x + (i == 0 ? 60 : 180) << 10;
            fighter.posY = Camera.groundY << 10;
            fighter.velX = 0;
            fighter.velY = 0;
            fighter.height = 0;
            fighter.landed = true;
            fighter.initHealth(mode == 5 ? 0 : 1);
            fighter.hitCounter = 0;
            fighter.reset();
            fighter.setFacing(i == 0 ? 1 : -1);
            fighter.setAction(0);
        }
        if (mode == 2 && carriedHealth > 0) {
            fighters[0].health = carriedHealth;
            fighters[0].initHealth(2);
        }
        koShown = false;
        ImageLoader.continues = 1;
        roundTimer = ROUND_TICKS;
        round++;
        phase = PHASE_INTRO;
        phaseTicks = 0;
        Fighter.stanceMode = 0;
        clearFade();
    }

    /**
     * One update of state 2: the hero choice, the menu, or the fight.
     */
    public final void tick() {
        if (fighters[0] == null || phase == PHASE_CHOICE) {
            updateChoice();
            return;
        }
        if (menuOpen) {
            updateMenu();
            return;
        }
        GameCanvas canvas = GameCanvas.getInstance();
        switch (phase) {
            case PHASE_DIALOG:
                if (!canvas.textActive) {
                    canvas.startDialog(chapter, stage);
                    // the teaching dialog leaves the player free to move; the fighters run it
                    Fighter2.globalPause = mode != 5;
                } else if (mode != 5) {
                    canvas.updateDialog();
                }
                break;
            case PHASE_INTRO:
                if (++phaseTicks > 40) {
                    phase = PHASE_FIGHT;
                    Fighter2.globalPause = false;
                    menuLocked = 0;
                }
                break;
            case PHASE_FIGHT:
                matchTicks++;
                if (mode != 5 && --roundTimer <= 0) {
                    endRound(fighters[0].health >= fighters[1].health);
                    return;
                }
                break;
            case PHASE_KO:
                if (++phaseTicks > 50) {
                    endRound(fighters[0].health > 0);
                    return;
                }
                break;
            default:
        }
        canvas.updateTutorialHint();
        ResourcePool.collectActive();
        ResourcePool.updateAll();
        Camera.follow(fighters[0].posX >> 10, fighters[1].posX >> 10);
        if (shakeTicks > 0) {
            shakeTicks--;
        }
        Camera.screenOffsetX = shakeTicks > 0 ? (shakeTicks % 2 == 0 ? 2 : -2) : 0;
        if (darkStep != 0) {
            darkness += darkStep;
            if (darkness <= 0 || darkness >= 160) {
                darkness = darkness <= 0 ? 0 : 160;
                darkStep = 0;
            }
        }
    }

    /**
     * A fighter has been knocked out: the round ends once the knockout has played.
     */
    public final void onKnockout() {
        phase = PHASE_KO;
        phaseTicks = 0;
        menuLocked = 1;
    }

    private void endRound(boolean playerWon) {
        // the teaching fight has no end: a knockout starts it again
        if (mode == 5) {
            startRound();
            return;
        }
        wins[playerWon ? 0 : 1]++;
        // survival meets each opponent for one round; the other modes play best of three
        if (mode == 2 || wins[0] == 2 || wins[1] == 2) {
            endMatch(wins[0] > wins[1]);
            return;
        }
        startRound();
    }

    private void endMatch(boolean won) {
        GameCanvas canvas = GameCanvas.getInstance();
        Fighter2.globalPause = false;
        menuLocked = 0;
        int seconds = matchTicks / 20;
        switch (mode) {
            case 0:
                if (!won) {
                    nextStage();
                    return;
                }
                gold += 1000;
                keys++;
                if (progress.level == STORY_FIGHTS - 1) {
                    canvas.showEnding();
                    return;
                }
                progress.level++;
                GameCanvas.saveGameData();
                nextStage();
                return;
            case 2:
                if (!won) {
                    canvas.showRanking();
                    return;
                }
                keys++;
                gold += 1000;
                carriedHealth = fighters[0].health;
                nextStage();
                return;
            default:
                // quick fight: the faster the win, the higher the score; a loss scores nothing
                // (the trial fight ranks as one)
                gold = won ? Math.max(3000 - seconds * 10, 100) : 0;
                keys = won ? 1 : 0;
                mode = 1;
                canvas.showRanking();
        }
    }

    /**
     * The in-game menu over the paused fight.
     */
    public final void openMenu() {
        menuOpen = true;
        menuRow = 0;
        menuLocked = 1;
        GameCanvas.getInstance().clearInput();
    }

    private void closeMenu() {
        menuOpen = false;
        menuLocked = phase == PHASE_FIGHT ? 0 : 1;
    }

    private void updateMenu() {
        GameCanvas canvas = GameCanvas.getInstance();
        switch (GameCanvas.pollKey(0)) {
            case 1:
            case 3:
                menuRow = menuRow > 0 ? menuRow - 1 : MENU_ENTRIES.length - 1;
                break;
            case 2:
            case 4:
                menuRow = menuRow < MENU_ENTRIES.length - 1 ? menuRow + 1 : 0;
                break;
            case 5:
            case 6:
            case 53:
                closeMenu();
                switch (menuRow) {
                    case 1:
                        canvas.openOptions();
                        break;
                    case 2:
                        canvas.openHelp(0, 2);
                        break;
                    case 3:
                        canvas.goToScreen(17, (byte) 33, 0);
                        break;
                    default:
                }
                break;
            case 7:
                closeMenu();
                break;
            default:
        }
    }

    private void updateChoice() {
        switch (GameCanvas.pollKey(0)) {
            case 1:
            case 3:
                choice = choice > 0 ? choice - 1 : 5;
                break;
            case 2:
            case 4:
                choice = choice < 5 ? choice + 1 : 0;
                break;
            case 5:
            case 6:
            case 53:
                chapter = choice;
                phase = PHASE_INTRO;
                if (mode == 0) {
                    GameCanvas.getInstance().showStory(1);
                } else {
                    progress.select(mode, chapter);
                    nextStage();
                }
                break;
            default:
        }
    }

    /**
     * Everything state 2 shows.
     */
    public final void draw(Frame frame, Graphics g) {
        if (fighters[0] == null || phase == PHASE_CHOICE) {
            drawChoice(frame, g);
            return;
        }
        Image back = (Image) ResourcePool.getResource(73);
        g.setColor(0x203040);
        g.fillRect(0, 0, 240, 320);
        if (back != null) {
            g.drawImage(back, Camera.screenOffsetX - Camera.getX(), Camera.groundY - Camera.getY() + 10, 36);
        }
        g.setColor(0x604020);
        g.fillRect(0, Camera.groundY - Camera.getY() + Camera.screenOffsetY, 240, 320);
        if (darkness > 0) {
            ImageLoader.shade(g, darkness << 24);
        }
        ResourcePool.drawAll(frame, g);
        g.setClip(0, 0, 240, 320);
        drawHud(frame, g);
        GameCanvas canvas = GameCanvas.getInstance();
        if (canvas.textActive) {
            canvas.drawDialog(frame, g, 50, 250);
            g.setClip(0, 0, 240, 320);
        }
        canvas.drawTutorialHint(g);
        if (phase == PHASE_INTRO) {
            Image rounds = (Image) ResourcePool.getResource(33);
            Image start = (Image) ResourcePool.getResource(34);
            if (phaseTicks < 25) {
                ImageLoader.drawBar(frame, g, 120 - (rounds.getWidth() >> 1), 130, 20, rounds, round > 3 ? 2 : round - 1, 3, 1);
            } else {
                g.drawImage(start, 120, 160, 3);
            }
            ImageLoader.drawText(g, "第" + round + "局", 120, 120, 33, 0, 16777215);
        }
        if (menuOpen) {
            drawMenu(g);
        }
    }

    private void drawHud(Frame frame, Graphics g) {
        Image frameImage = (Image) ResourcePool.getResource(108);
        Image bar = (Image) ResourcePool.getResource(111);
        Image drain = (Image) ResourcePool.getResource(112);
        Image rageBar = (Image) ResourcePool.getResource(115);
        Image rageFill = (Image) ResourcePool.getResource(116);
        Image rageFull = (Image) ResourcePool.getResource(117);
        Image charge = (Image) ResourcePool.getResource(114);
        Image rageIcon = (Image) ResourcePool.getResource(121);
        Image winMark = (Image) ResourcePool.getResource(113);
        for (int i = 0; i < 2; i++) {
            Fighter2 f = fighters[i];
            // the player's side is the left; the opponent's mirrors it on the right
            int barX = i == 0 ? 4 : 236 - bar.getWidth();
            g.drawImage(frameImage, i == 0 ? 0 : 240 - frameImage.getWidth(), 0, 20);
            g.setClip(barX, 0, drain.getWidth() * clampToMax(f.displayHealth) / 1000, 40);
            g.drawImage(drain, barX, 6, 20);
            g.setClip(barX, 0, bar.getWidth() * clampToMax(f.health) / 1000, 40);
            g.drawImage(bar, barX, 6, 20);
            g.setClip(0, 0, 240, 320);
            int rageX = i == 0 ? 4 : 236 - rageBar.getWidth();
            g.drawImage(rageBar, rageX, 300, 20);
            int rage = f.rage > 10000 || f.rage < 0 ? 10000 : f.rage;
            g.setClip(rageX, 300, rageBar.getWidth() * rage / 10000, 20);
            g.drawImage(f.rage > 10000 ? rageFull : rageFill, rageX, 300, 20);
            g.setClip(0, 0, 240, 320);
            if (f.rage > 10000) {
                g.drawImage(rageIcon, i == 0 ? rageX + rageBar.getWidth() + 2 : rageX - 2, 300, i == 0 ? 20 : 24);
            }
            for (int c = 0; c < f.charges; c++) {
                int cx = i == 0 ? 4 + c * (charge.getWidth() + 2) : 236 - (c + 1) * (charge.getWidth() + 2);
                g.drawImage(charge, cx, 286, 20);
            }
            ImageLoader.drawText(g, "" + f.chargeProgress, i == 0 ? 60 : 180, 286, 17, 0, 16777215);
            for (int w = 0; w < wins[i]; w++) {
                g.drawImage(winMark, i == 0 ? 100 - w * 12 : 140 + w * 12, 24, i == 0 ? 24 : 20);
            }
            if (f.hitCounter > 1) {
                drawCombo(frame, g, f.hitCounter, i == 0 ? 10 : 150);
            }
        }
        Image clock = (Image) ResourcePool.getResource(109);
        g.drawImage(clock, 120, 0, 17);
        drawNumber(frame, g, (Image) ResourcePool.getResource(118), mode == 5 ? 99 : (roundTimer + 19) / 20, 120, 6);
    }

    private static int clampToMax(int health) {
        return health > 1000 ? 1000 : health < 0 ? 0 : health;
    }

    // the attacker's combo count beside its side: digits then the label
    private void drawCombo(Frame frame, Graphics g, int count, int x) {
        Image label = (Image) ResourcePool.getResource(38);
        drawNumber(frame, g, (Image) ResourcePool.getResource(count > 9 ? 180 : 181), count, x + 20, 80);
        g.drawImage(label, x + 40, 80, 20);
        ImageLoader.drawText(g, count + "连击", x + 40, 100, 20, 0, 16777215);
    }

    // a number centered on x in the digits of a ten-part strip
    private static void drawNumber(Frame frame, Graphics g, Image digits, int value, int x, int y) {
        String text = "" + value;
        int w = digits.getWidth() / 10;
        int left = x - text.length() * w / 2;
        for (int i = 0; i < text.length(); i++) {
            ImageLoader.drawBar(frame, g, left + i * w, y, 20, digits, text.charAt(i) - '0', 10, 0);
        }
        ImageLoader.drawText(g, text, x, y, 17, 0, 16777215);
    }

    private void drawMenu(Graphics g) {
        Image panel = (Image) ResourcePool.getResource(152);
        g.drawImage(panel, 120, 160, 3);
        for (int i = 0; i < MENU_ENTRIES.length; i++) {
            ImageLoader.drawText(g, MENU_ENTRIES[i], 120, 110 + i * 30, 17, i == menuRow ? 255 : 0, 16777215);
        }
        GameCanvas.drawSoftKey(g, 0, true);
        GameCanvas.drawSoftKey(g, 1, false);
    }

    private void drawChoice(Frame frame, Graphics g) {
        GameCanvas.drawFrame(g, 0, 0, 240, 320);
        ImageLoader.drawText(g, "选择人物", 120, 30, 17, 0, 16777215);
        Image portrait = (Image) ResourcePool.getResource(CHOICE_IMAGES[choice]);
        g.drawImage(portrait, 120, 160, 3);
        Image names = (Image) ResourcePool.getResource(23);
        ImageLoader.drawBar(frame, g, 120 - (names.getWidth() >> 1), 240, 20, names, ICONS[choice], 6, 1);
        Image arrow = (Image) ResourcePool.getResource(150);
        frame.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), Sprite.TRANS_MIRROR, 20, 160, 6);
        g.drawImage(arrow, 220, 160, 10);
        GameCanvas.drawSoftKey(g, 0, true);
    }

    /**
     * A fight effect: the screen shakes for frames updates and flashes colour.
     */
    public final void playEffect(int frames, int colour) {
        shakeTicks = frames;
        ImageLoader.fade(null, colour, true);
    }

    /**
     * The effect sprite of the given pool at (x, y).
     */
    public final void playEffect(int type, int x, int y) {
        Fighter effect = ResourcePool.fetchFromPool(type);
        if (effect != null) {
            effect.posX = x;
            effect.posY = y;
        }
    }

    public final void clearFade() {
        darkness = 0;
        darkStep = 0;
    }

    /**
     * The stage lightens from dark over about n updates.
     */
    public final void fadeIn(int n) {
        if (darkness == 0) {
            darkness = 160;
        }
        darkStep = -(160 / (n > 0 ? n : 1) + 1);
    }

    /**
     * The stage darkens over n updates; 0 darkens it at once.
     */
    public final void fadeOut(int n) {
        if (n <= 0) {
            darkness = 160;
            darkStep = 0;
            return;
        }
        darkStep = 160 / n + 1;
    }

    public final void flashScreen() {
        shakeTicks = 6;
    }

    public final int checkSlot(int slot) {
        store.open();
        return store.read() == null ? 0 : store.read(slot);
    }

    public final void setSlot(int slot, int value) {
        if (store.read() != null) {
            store.write(slot, value);
        }
    }

    public final void resume() {
        store.close();
    }

    /**
     * The hero's part of the six-part portrait strips.
     */
    public static int iconFor(int hero) {
        return ICONS[hero];
    }

    /**
     * The hero's small portrait, centered on (x, y).
     */
    public static void drawIcon(Graphics g, int x, int y, int hero) {
        Image icons = (Image) ResourcePool.getResource(20);
        int h = icons.getHeight() / 6;
        g.drawRegion(icons, 0, ICONS[hero] * h, icons.getWidth(), h, Sprite.TRANS_NONE, x, y, 3);
    }
}
