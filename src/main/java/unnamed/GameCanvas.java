/*
 * Drives every screen of the game on a 240 by 320 full-screen canvas: run repaints at a fixed
 * frame interval, and each paint goes through renderFrame, which dispatches on screenState to a
 * draw method and, for most screens, an update method that reads keys. Key events are mapped by
 * mapKeyCode and queued in two five-slot rings, one for presses and one for releases, which update
 * methods drain with pollKey. Screen changes go through goToScreen, which shows a loading screen,
 * loads that screen's resources on a worker thread and then switches screenState to the target.
 * The class also holds the fight hit tests, two save formats, the ranking tables, paged story text
 * and the in-fight dialog. Story paging and dialog share the lines, charOffset and lineBuffer
 * fields.
 */
package unnamed;

import Game.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * getInstance returns the canvas set by the most recent constructor call; most state is static, so
 * static helpers such as pollKey, playSound and drawSoftKey work without a reference to it.
 */
public final class GameCanvas extends BaseCanvas implements Runnable {

    /**
     * Static and created at class load, so the fight state is not tied to one canvas; the
     * constructor calls its init.
     */
    public static Difficulty gameState = new Difficulty();
    /**
     * Frames left during which renderFrame discards all input. The worker thread sets it to 5
     * after each screen switch, so a key still held from the previous screen does not act on the
     * new one.
     */
    public int delay;
    /**
     * Current screen number, read by renderFrame, processMusicChange and the key handlers. The
     * start value 1 has no case in renderFrame, so nothing is drawn until another screen is set.
     */
    public byte screenState = 1;
    public Camera camera = new Camera();
    public static Image mapBackground;
    public static Image sideBorder;
    public static Image pauseImage;
    public static Image okButton;
    public static Image cancelButton;
    public static Image[] loadingFrames;
    public static Image loadingBar;
    /**
     * Incremented once per renderFrame; screens take it modulo small numbers to blink text and
     * bounce arrows.
     */
    public static int frameCounter;
    public static Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    /**
     * Frame count of the logo sequence in drawIntro, compared against thirds of introDuration.
     */
    public static int introFrame;
    public static int introDuration = 100;
    /**
     * The two logos loaded by loader action 13; drawIntro drops them when it moves on to the sound
     * prompt.
     */
    private Image[] introImages;
    /**
     * Target frame length in milliseconds for run; 50 gives at most 20 frames per second.
     */
    public int frameInterval = 50;
    /**
     * Set to true to end the run loop after the current frame.
     */
    public boolean stopped;
    /**
     * Frame countdown used by isSequenceWaiting and tickSequence to space out game ticks while
     * sequenceActive is set.
     */
    private int sequenceRemaining;
    private int sequenceRepeats;
    private int sequenceIndex;
    private boolean sequenceActive;
    /**
     * Only column 0 of the row at sequenceIndex is read here, as the value that sequenceRemaining
     * is reloaded with.
     */
    public static final int[][] sequenceSteps = {
        { 3, 0 }, { 8, 0 }, { 8, 0 }, { 2, 8 }, { 2, 4 }, { 3, 0 }
    };
    /**
     * Loader action copied from nextAction; the worker thread started by goToScreen switches on
     * it.
     */
    public byte pendingAction;
    /**
     * Screen the worker switches to when loading ends; when goToScreen gets target -1, this is the
     * current screen.
     */
    private byte targetScreen;
    /**
     * Bit flags for goToScreen, combined with |. RESET_GAME frees menu and text resources and
     * clears ResourcePool. TO_MENU shows loading bar screen 0 and TO_PLAY shows screen 19. With
     * neither, screen 21 shows plain loading text.
     */
    public static int FLAG_RESET_GAME = 1;
    public static int FLAG_KEEP_SCREEN = 2;
    public static int FLAG_TO_MENU = 4;
    public static int FLAG_TO_PLAY = 8;
    /**
     * Last arguments passed to goToScreen.
     */
    public static int nextAction;
    public static byte nextTarget;
    public static int nextScreenFlags;
    /**
     * Center of the overlap of the last two boxes given to computeHitCenter, in pixels.
     */
    public static int hitCenterX;
    public static int hitCenterY;
    private static GameCanvas instance;
    /**
     * Two ring buffers of codes from mapKeyCode: index 0 holds presses and index 1 releases. The
     * ring is empty when its read index equals its write index.
     */
    private static int[][] keyBuffers = new int[2][];
    private static int[] keyWriteIndex = new int[2];
    private static int[] keyReadIndex = new int[2];
    /**
     * Mapped code of the newest press. Release and clearInput set it to 0. handleSoftKey reads it
     * directly instead of the ring.
     */
    public static int lastKey;
    /**
     * Directions held, by slot: 0 up, 1 down, 2 left, 3 right. A slot holds its mapped code while
     * the key is down and 0 otherwise.
     */
    public int[] keysDown = new int[4];
    /**
     * Gates playSound and background music; set by the sound prompt and the options screen.
     */
    public static boolean soundEnabled;
    /**
     * Row index into menuItems of the highlighted main menu entry; it wraps over itemCount rows.
     */
    public int selectedItem;
    public static int itemCount;
    public Fighter player;
    public int[] menuItems;
    /**
     * Number of equal strips in bar image 151; its height divided by this is one strip's height.
     */
    public static int barDivisor;
    /**
     * True until main menu item 0 is first chosen, which then shows the tutorial prompt once.
     */
    public static boolean firstRun;
    public int selectedChapter;
    /**
     * Number of strips in chapter row images 154 and 155, used to space the chapter rows.
     */
    public static int rowDivisor;
    /**
     * Width in pixels of the clip that reveals the chapter highlight. It grows by 40 per frame up
     * to 240 and goes back to 0 when the selection moves.
     */
    public int highlightWidth;
    public int[] chapterList;
    public Image promoImage;
    /**
     * Screen to return to from pause; set to -1 after resuming.
     */
    public byte previousScreen;
    public TextBox textBox;
    public String[] helpTexts;
    private int helpTitle;
    /**
     * Screen that opened help or options. updateOptions returns straight to it only when it is
     * fight screen 2.
     */
    public int returnScreen;
    private String soundPrompt = "是否开启声音？";
    private String tutorialPrompt = "是否进入教学模式？";
    private String readPrompt = "是否读档？";
    public EffectSprite titleSprite;
    /**
     * Track and loop count chosen by processMusicChange; track -1 means silence.
     */
    public int musicTrack;
    public int musicLoops;
    /**
     * Request flag consumed by processMusicChange at the start of the next frame.
     */
    public static boolean musicPending;
    /**
     * Loading bar fill and goal, where 155 is a full bar. drawLoadingScreen raises loadProgress,
     * and the worker thread waits on it and then sets both to 0.
     */
    public int loadProgress;
    public int loadTarget;
    /**
     * Ranking tab shown, 0 to 2, which is also the index into rankings.
     */
    public int selectedSlot;
    public static final String[] modeNames;
    /**
     * One table per mode, each a flat array of rows of three ints: icon, score and kill count.
     * loadRankings gives each table 15 ints, that is five rows.
     */
    public int[][] rankings = new int[3][];
    public String[] optionLabels;
    public String[] optionValues;
    public String[] difficultyLabels;
    /**
     * Highlighted option row: 0 is sound, 1 is difficulty.
     */
    public int optionRow;
    /**
     * At 0 the notice screen shows image 40; any other value shows the unlock text.
     */
    public int heroUnlocked;
    /**
     * Frames shown on demo screen 23. enterPostIntro resets it to 0, and the stage starts once it
     * passes 20.
     */
    public int introCounter = 30;
    /**
     * Tutorial hint scroll position. It moves 3 px left per frame from 290 while scrolling is
     * true.
     */
    public int scrollX = 290;
    public boolean scrolling = true;
    /**
     * Character count of the hint text, computed on first use. updateTutorialHint adds it to pixel
     * x positions.
     */
    public static int scrollLength;
    public Tutorial tutorial = new Tutorial();
    /**
     * Selects the text for loadStory and updateStory: 0 is the opening, 1 the chapter text and 2
     * the ending.
     */
    public int storyIndex;
    /**
     * Shared by the story pager and the dialog layout: lines is the current page, charOffset the
     * next character to lay out and lineBuffer a scratch list. Each rebuilds lines from
     * charOffset, so only one of the two can be showing at a time.
     */
    private String[] lines;
    private int charOffset;
    public Vector lineBuffer;
    /**
     * Story text, with its wrap width in pixels (lineWidth), page size in lines (linesPerPage),
     * lines still free on the page being built (linesLeft), lines revealed so far (visibleLines,
     * -1 for none) and frames toward the next reveal (lineTimer).
     */
    private String text;
    private int lineWidth;
    private int linesLeft;
    private int linesPerPage;
    private int visibleLines;
    private int lineTimer;
    /**
     * True from startDialog until the last dialog line has been advanced past.
     */
    public boolean textActive;
    /**
     * Dialog text being laid out. dialogLinesLeft and dialogLineWidth keep the line limit and
     * width of each chunk. dialogHeight is the line count times that width, and dialogScroll is
     * the reveal position, which drawDialog raises by 10 a frame from -20.
     */
    private String dialogText;
    public int dialogLinesLeft;
    private int dialogLineWidth;
    public int dialogHeight;
    public int dialogScroll;
    /**
     * Current line of the section, and the section chosen by startDialog; both index
     * TextTable.dialogLines and TextTable.firstSpeaks.
     */
    public int lineIndex;
    public int sectionIndex;
    /**
     * One flag per line, true when the left speaker talks. Copied from TextTable, and inverted
     * when the two fighters came in reverse order.
     */
    public boolean[] firstSpeaks;
    /**
     * Frames since the dialog chunk finished revealing, or -1 while it is still revealing. Past
     * 30, the dialog advances by itself outside tutorial mode.
     */
    public int postDialogTicks;
    public boolean firstSpeaking;
    /**
     * The white flash over the screen on a knockout and on heavy hits.
     */
    public ImageLoader overlay = new ImageLoader();

    /**
     * Order matters: instance and gameState are set up before any image loads, and clearInput
     * comes last so keys pressed during loading are dropped. drawFrame, drawPause and drawSoftKey
     * fall back to fills and text when the image fields filled here are null.
     */
    public GameCanvas() {
        Image.createImage( 240, 320 );
        lineBuffer = new Vector();
        setFullScreenMode(true);
        instance = this;
        gameState.init();
        MidiPlayer.loadDefaultBgm();
        pauseImage = ImageLoader.loadImage( "/Image/zanting.png" );
        ImageLoader.loadImage( "/Image/shezhijiantou.png" );
        loadStaticImages();
        clearInput();
    }

    /**
     * Fills the static images used by drawFrame, drawSoftKey and drawLoadingScreen. loadingFrames
     * has four slots; the loop loads slots 1 to 3, and drawLoadingScreen draws slot 3.
     */
    private static void loadStaticImages()
    {
        mapBackground = ImageLoader.loadImage( "/Image/ditu.png" );
        sideBorder = ImageLoader.loadImage( "/Image/biantiao.png" );
        okButton     = ImageLoader.loadImage( "/Image/cebiandi.png" );
        cancelButton = ImageLoader.loadImage( "/Image/cebiantiao.png" );
        okButton     = ImageLoader.loadImage( "/Image/caidan_queding.png" );
        cancelButton = ImageLoader.loadImage( "/Image/caidan_fanhui.png" );
        loadingBar   = ImageLoader.loadImage( "/Image/loading.png" );
        loadingFrames = new Image[4];
        for ( int index = 1 ; index < 4 ; ++index ) {
            loadingFrames[index] = ImageLoader.loadImage( "/Animation/loading" + index + ".png" );
        }
    }

    /**
     * Wraps the Graphics in a Frame from RendererFactory; renderFrame then receives both.
     */
    public final Frame buildFrame( Graphics g ) {
        return RendererFactory.create( g );
    }

    /**
     * Called once per paint. The fixed work comes first: clip to the whole screen, set the font,
     * count the frame and apply any pending music change. Then the screen's draw and update run,
     * and ImageLoader.flush and endFrame close the frame.
     */
    public final void renderFrame( Frame frame, Graphics g )
    {

        g.setClip( 0, 0, 240, 320 );
        g.setFont( font );
        ++frameCounter;
        getInstance().processMusicChange();
        // While delay is positive, each frame counts it down and wipes all input. Loading screens
        // 0 and 21 are left by the worker, so they do not use up the delay.
        if ( screenState != 0 && screenState != 21 && delay > 0 ) {
            --delay;
            clearInput();
        }

        switch( screenState ) {
            case 0:
                drawLoadingScreen( g );
                break;
            // Fight screen. The game ticks only when no slow sequence is running or its countdown
            // has reached zero; see tickSequence.
            case 2:
                gameState.draw( frame, g );
                if ( isSequenceWaiting() ) {
                    gameState.tick();
                }

                tickSequence();
                break;
            case 3:
                drawIntro( g );
                break;
            case 5:
                drawMainMenu( frame, g );
                updateMainMenu();
                break;
            case 6:
                drawPause( frame, g );
                updatePause();
                break;
            case 7:
            case 8:
                drawTextBoxScreen( frame, g );
                // Help screens pass press events to the text box, which does its own scrolling.
                textBox.handleKey( ( byte )pollKey( 0 ) );
                break;
            case 9:
                drawSoundOptions( frame, g );
                break;
            // Screen 12 draws nothing and goes straight to the main menu through the loader.
            case 12:
                openMainMenu( 0, 0 );
                break;
            case 14:
                drawTitle( frame, g );
                break;
            case 15:
                drawOptions( frame, g );
                updateOptions();
                break;
            case 16:
                drawHiddenRoleNotice( g );
                updateNotice();
                break;
            case 20:
                drawRanking( frame, g );
                updateRanking();
                break;
            // Plain loading text, shown while the worker loads for a goToScreen call with neither
            // TO_MENU nor TO_PLAY.
            case 21:
                g.setColor( 0 );
                g.fillRect( 0, 0, 240, 320 );
                g.setColor( 16777215 );
                g.drawString( "读取中...", 120, 160, 33 );
                break;
            case 22:
                tutorial.draw( g );
                tutorial.update();
                break;
            // Demo notice; updateIntroCounter starts the demo stage after about 20 frames.
            case 23:
                g.setColor( 0 );
                g.fillRect( 0, 0, 240, 320 );
                ImageLoader.drawText( g, "游戏试玩", 120, 160, 33, 255, 16777215 );
                updateIntroCounter();
                break;
            // The confirmation prompts share one draw method and one key handler, and both switch
            // on the screen number.
            case 26:
            case 30:
            case 32:
            case 33:
                drawPromptScreen( g );
                handleSoftKey( screenState );
                break;
            case 27:
                drawChapterList( frame, g );
                updateChapterMenu();
                break;
            case 28:
                drawStoryPage( frame, g );
                updateStory();
                break;
            case 31:
                drawTutorialPrompt( frame, g );
                break;
            case 34:
                drawReadPrompt( frame, g );
                break;
            default:
                break;
        }

        ImageLoader.flush( g );
        ImageLoader.endFrame();
    }

    /**
     * With introDuration 100, frames 1 to 32 show the first logo over black, and frames 33 to 67
     * show the second over white. After frame 67 is drawn, the images are dropped, input is
     * cleared and sound prompt screen 9 is shown. Loader action 13 loads the images.
     */
    private void drawIntro( Graphics g ) {
        g.setColor( 16777215 );
        g.fillRect( 0, 0, getWidth(), getHeight() );
        ++introFrame;
        if ( introFrame < introDuration / 3 ) {
            g.setColor( 0 );
            g.fillRect( 0, 0, 240, 320 );
            g.drawImage( introImages[0], 120, 160, 3 );
        } else if ( introFrame < introDuration * 2 / 3 ) {
            g.drawImage( introImages[1], 120, 160, 3 );
        } else if ( introFrame < introDuration ) {
            g.drawImage( introImages[1], 120, 160, 3 );
        }

        if ( introFrame > introDuration * 2 / 3 ) {
            introImages = null;
            clearInput();
            screenState = 9;
            ImageLoader.fade( null, 0, true );
        }

    }

    /**
     * Frame loop: each pass paints synchronously with repaint and serviceRepaints, then sleeps for
     * what is left of frameInterval. A frame that took 30 ms of a 50 ms interval sleeps 20 ms; a
     * frame that took longer does not sleep.
     */
    public final void run() {
        try {
            while( !stopped ) {
                long frameStart = System.currentTimeMillis();
                repaint();
                serviceRepaints();

                try {
                    Thread.yield();
                    long elapsed;
                    if ( ( elapsed = System.currentTimeMillis() - frameStart ) < frameInterval ) {
                        Thread.sleep( frameInterval - elapsed );
                    }
                } catch ( Exception e ) {
                    // a failed sleep only shortens the frame
                }
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the stage number on to ResourcePool.startPause.
     */
    public static void startPause( int stage ) {
        ResourcePool.startPause( stage );
    }

    /**
     * True when the game may tick this frame: no sequence is running, or its countdown is at zero.
     */
    private boolean isSequenceWaiting() {
        return !sequenceActive || sequenceRemaining == 0;
    }

    /**
     * Counts down once per fight frame. With a step value of 3 the countdown runs 3, 2, 1, 0, and
     * the game ticks only at 0, so it advances once every four frames. Each time the countdown
     * drops below zero, it reloads from sequenceSteps while repeats remain; otherwise the sequence
     * ends and ticks resume every frame.
     */
    private void tickSequence() {
        if ( sequenceActive ) {
            --sequenceRemaining;
            if ( sequenceRemaining < 0 ) {
                if ( sequenceRepeats > 0 ) {
                    sequenceRemaining = sequenceSteps[sequenceIndex][0];
                    --sequenceRepeats;
                } else {
                    sequenceActive = false;
                }
            }

        }
    }

    /**
     * Called by the platform when the canvas leaves the display; every screen except 25 is paused.
     */
    public final void hideNotify() {
        if ( screenState != 25 ) {
            pauseGame();
        }
    }

    /**
     * Nothing resumes here; the pause screen stays until the right soft key is pressed.
     */
    public final void showNotify() {
    }

    /**
     * goToScreen with no flags, so screen 21's plain loading text shows while loading.
     */
    private void changeScreen( int action, byte target ) {
        goToScreen( action, target, 0 );
    }

    /**
     * Starts a screen change. The visible screen becomes a loading screen at once, and a new
     * worker thread loads what the action needs, waits for the loading bar when screen 0 shows,
     * then sets screenState to the target and requests music for it. The caller continues on the
     * paint thread, so fields the worker fills, such as textBox or titleSprite, are ready only
     * after the switch.
     */
    public final void goToScreen( int action, byte target, int flags )
    {
        nextAction = action;
        nextTarget = target;
        nextScreenFlags = flags;
        // Target -1 reloads the current screen.
        if ( nextTarget == -1 ) {
            targetScreen = screenState;
        } else {
            targetScreen = nextTarget;
        }

        // Resources are released on the caller's thread before the worker starts, so the worker's
        // loads come after the clear.
        if ( ( nextScreenFlags & FLAG_RESET_GAME ) != 0 ) {
            getInstance().releaseTextResources();
            releaseMainMenu();
            ResourcePool.clear();
        }

        pendingAction = (byte)nextAction;

        // Screen 21 is painted right away, before the worker starts, since the worker may finish
        // before the next regular frame.
        if ( ( nextScreenFlags & FLAG_TO_MENU ) != 0 ) {
            screenState = 0;
        } else if ( ( nextScreenFlags & FLAG_TO_PLAY ) != 0 ) {
            screenState = 19;
        } else {
            screenState = 21;
            repaint();
            serviceRepaints();
        }

        ( new Thread( ) {
            // The worker keeps its canvas in owner and reads pendingAction, which a later
            // goToScreen can overwrite.
            private final GameCanvas owner;
            {
                owner = GameCanvas.this;
            }
            public final void run() {
                // Each case loads the resources of one target screen, and most then set loadTarget
                // to 155, a full loading bar. An action with no case, such as 17, loads nothing.
                switch( owner.pendingAction )
                {
                    case 0:
                        owner.tutorial.start();
                        owner.loadTarget = 155;
                    case 11:
                        GameCanvas.preloadHeroArt();
                        owner.loadTarget = 155;
                        break;
                    case 1:
                        owner.loadMainMenu();
                        owner.loadTarget = 155;
                        break;
                    case 2:
                        Difficulty.startFight();
                        owner.loadTarget = 155;
                        break;
                    case 4:
                        ResourcePool.getResource( 17 );
                        owner.helpTexts = HelpText.getHelpStrings();
                        owner.textBox = new TextBox();
                        // Help page 0 uses a text box 210 px wide at (8, 85). Its height is 210
                        // rounded down to whole lines of font height plus 2, plus 4: a 14 px font
                        // gives 13 lines of 16, so 208 + 4 = 212.
                        setHelpTitle( owner, 0 );
                        owner.textBox.init( 8, 85, 210, 210 / ( font.getHeight() + 2 )
                                * ( font.getHeight() + 2 ) + 4, font,
                            owner.helpTexts[0], 16777215, true, true );
                        owner.loadTarget = 155;
                        break;
                    case 5:
                        ResourcePool.getResource( 17 );
                        ResourcePool.getResource( 153 );
                        owner.helpTexts = HelpText.getHelpStrings();
                        setHelpTitle( owner, 1 );
                        owner.textBox = new TextBox();
                        owner.textBox.init( 8, 85, 210, 210 / ( font.getHeight() + 2 )
                                * ( font.getHeight() + 2 ) + 4, font,
                            owner.helpTexts[1], 16777215, true, true );
                        owner.loadTarget = 155;
                        break;
                    case 6:
                        // The bar target is set to 77, about half of 155, before the title sprite
                        // loads and to the full 155 after it.
                        owner.loadTarget = 77;
                        owner.titleSprite = new EffectSprite();
                        owner.titleSprite.loadImages( new int[] { 47, 48, 49 } );
                        owner.loadTarget = 155;
                        break;
                    case 8:
                        gameState.openChapter();
                        owner.loadTarget = 155;
                        break;
                    case 9:
                        // Ranking screen: the current result is inserted and saved, then the
                        // ranking art is loaded.
                        owner.recordRanking();
                        owner.loadTarget = 155;
                        break;
                    case 10:
                        owner.loadOptionLabels();
                        owner.loadTarget = 155;
                        break;
                    case 12:
                        // Actions 12, 13, 15 and 18 set no bar target, so loadTarget stays at the
                        // 0 left by the previous load and the worker does not wait for the bar.
                        GameCanvas.preloadHeroImages();
                        break;
                    case 13:
                        setIntroImages( owner, new Image[2] );
                        ( getIntroImages(owner) )[0] = ImageLoader.loadImage( "/logo_0.png" );
                        ( getIntroImages(owner) )[1] = ImageLoader.loadImage( "/logo_1.png" );
                        break;
                    case 14:
                        // Startup load: menu and chapter art, then the save store is made to hold
                        // an array.
                        GameCanvas.preloadImages();
                        gameState.store.open();
                        int[] saved;
                        // A store that yields null, an empty array or 0 in slot 0 is handed a
                        // fresh 30-element zero array through write.
                        if ( ( saved = gameState.store.read() ) == null || saved.length == 0 || saved[0] == 0 ) {
                            gameState.store.write( new int[30] );
                        }
                        gameState.store.close();
                        owner.loadTarget = 155;
                        break;
                    case 15:
                        owner.loadStory();
                        break;
                    case 18:
                        owner.promoImage = ImageLoader.loadImage( "/logo/last.png" );
                        break;
                    default:
                        break;
                }

                // On screen 0 the worker waits until drawLoadingScreen, adding 7 per frame, has
                // filled the bar up to loadTarget; 155 takes 23 frames. On screen 21 it does not
                // wait.
                while( owner.loadProgress < owner.loadTarget && owner.screenState != 21 ) {
                    Thread.yield();
                }

                // Reset for the next load. The new screen starts with empty input and five frames
                // in which input is ignored.
                owner.loadTarget = 0;
                owner.loadProgress = 0;
                owner.clearInput();
                owner.delay = 5;
                // targetScreen, set in goToScreen, is the screen to show now.
                owner.screenState = getTargetScreen(owner);
                // Starts the fade and asks processMusicChange to choose the track for the new
                // screen on the next frame.
                ImageLoader.fade( null, 0, true );
                musicPending = true;
            }
        } ).start();
    }

    /**
     * Positions and height are fixed point with 10 fractional bits, so >> 10 gives pixels; posX
     * 122880, for example, is x 120. The attacker box is the attack box from getAttackBoxEdge and the defender box
     * the body box from getBodyBoxEdge, each offset by position and height. hitCenterX and hitCenterY are updated
     * before the overlap test, so they also change on a miss.
     */
    public static boolean hitTest( Fighter attacker, Fighter defender )
    {
        //攻击方
        int atkL = attacker.getAttackBoxEdge(0, attacker.facingLeft ) + ( attacker.posX >> 10 );
        int atkT = attacker.getAttackBoxEdge(1, attacker.facingLeft ) + ( attacker.posY >> 10 ) + ( attacker.height >> 10 );
        int atkR = attacker.getAttackBoxEdge(2, attacker.facingLeft ) + ( attacker.posX >> 10 );
        int atkB = attacker.getAttackBoxEdge(3, attacker.facingLeft ) + ( attacker.posY >> 10 ) + ( attacker.height >> 10 );
        //防御方
        int othL = defender.getBodyBoxEdge(0,defender.facingLeft) + ( defender.posX >> 10 );
        int othT = defender.getBodyBoxEdge(1,defender.facingLeft) + ( defender.posY >> 10 ) + ( defender.height >> 10 );
        int othR = defender.getBodyBoxEdge(2,defender.facingLeft) + ( defender.posX >> 10 );
        int othB = defender.getBodyBoxEdge(3,defender.facingLeft) + ( defender.posY >> 10 ) + ( defender.height >> 10 );
        // The boxes are computed first, but three cases return false before the hit center
        // changes: a defender with extraCounter above zero, a first fighter with collided set, or
        // a defender with wasHit set.
        if ( defender.extraCounter > 0 ) {
            return false;
        } else if ( attacker.collided || defender.wasHit ) {
            return false;
        } else {
            computeHitCenter( atkL, atkT, atkR, atkB, othL, othT, othR, othB );
            if ( rectsOverlap( atkL, atkT, atkR, atkB, othL, othT, othR, othB ) ){
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Body boxes on both sides, from getBodyBoxEdge, with no state checks and no hit center.
     */
    public static boolean boxesOverlap( Fighter first, Fighter second ) {

        int firstL = first.getBodyBoxEdge(0, first.facingLeft ) + ( first.posX >> 10 );
        int firstT = first.getBodyBoxEdge(1, first.facingLeft ) + ( first.posY >> 10 ) + ( first.height >> 10 );
        int firstR = first.getBodyBoxEdge(2, first.facingLeft ) + ( first.posX >> 10 );
        int firstB = first.getBodyBoxEdge(3, first.facingLeft ) + ( first.posY >> 10 ) + ( first.height >> 10 );
        int secondL = second.getBodyBoxEdge(0, second.facingLeft ) + ( second.posX >> 10 );
        int secondT = second.getBodyBoxEdge(1, second.facingLeft ) + ( second.posY >> 10 ) + ( second.height >> 10 );
        int secondR = second.getBodyBoxEdge(2, second.facingLeft ) + ( second.posX >> 10 );
        int secondB = second.getBodyBoxEdge(3, second.facingLeft ) + ( second.posY >> 10 ) + ( second.height >> 10 );
        return rectsOverlap( firstL, firstT, firstR, firstB, secondL, secondT, secondR, secondB );
    }

    /**
     * The hit center is the middle of the intersection: the larger of the lefts and tops, the
     * smaller of the rights and bottoms, halved with >> 1 after the subtraction. A box from 10 to
     * 30 against one from 20 to 50 gives left 20, right 30 and x 25. When the boxes do not
     * overlap, the point lies between them.
     */
    private static void computeHitCenter( int atkLeft, int atkTop, int atkRight, int atkBottom,
                                          int othLeft, int othTop, int othRight, int othBottom )
    {
        int left = ( othLeft > atkLeft ) ? othLeft : atkLeft;
        int top = ( othTop > atkTop ) ? othTop : atkTop;
        int right = ( othRight < atkRight ) ? othRight : atkRight;
        int bottom = ( othBottom < atkBottom ) ? othBottom : atkBottom;
        hitCenterX = left + ( right - left >> 1 );
        hitCenterY = top + ( bottom - top >> 1 );
    }

    /**
     * Edges are pulled in by 1 px on each side, so the boxes must overlap by at least 2 px on each
     * axis: with r1 at 30, l2 at 29 is a miss and l2 at 28 a hit. A box collapsed to one point,
     * with left equal to right and top equal to bottom, never hits.
     */
    private static boolean rectsOverlap( int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2 )
    {
        if ( l2 + 1 > r1 - 1 ) {
            return false;
        } else if ( l1 + 1 > r2 - 1 ) {
            return false;
        } else if ( t2 + 1 > b1 - 1 ) {
            return false;
        } else if ( t1 + 1 > b2 - 1 ) {
            return false;
        } else if(l1 == r1 && t1 == b1){
            return false;
        } else if(l2 == r2 && t2 == b2){
            return false;
        }else{
            return true;
        }
    }

    /**
     * A short tone for a fight sound, only with sound on: 0 hit, 1 throw, 2 knockout, 5 guard
     * break, 6 heavy hit.
     */
    public static void playSound( int sound ) {
        if ( !soundEnabled ) {
            return;
        }
        try {
            // The tone's note is 60 plus 4 times the sound number, lasting 80 ms at volume 80;
            // sound 2 gives note 68.
            Manager.playTone( 60 + sound * 4, 80, 80 );
        } catch ( Exception e ) {
            // no tone on this device
        }
    }

    /**
     * Returns the canvas from the most recent constructor call, or null before one exists.
     */
    public static  GameCanvas getInstance() {
        return instance;
    }

    private boolean isLoadingScreen() {
        return screenState == 0;
    }

    /**
     * Maps a device key code to the game's codes: 1 up, 2 down, 3 left, 4 right, 5 fire, 6 and 7
     * for the soft key codes listed, and 0 for anything else. The screens here treat 6 as the left
     * soft key and 7 as the right. Game actions are tried first; getGameAction throws for codes it
     * does not know, which falls through to the raw mapping.
     */
    private int mapKeyCode( int keyCode ) {
        try {
            switch( getGameAction( keyCode ) ) {
                case UP:
                case 50:
                    return 1;
                case LEFT:
                case 52:
                    return 3;
                case RIGHT:
                case 54:
                    return 4;
                case DOWN:
                case 56:
                    return 2;
                case FIRE:
                case 53:
                    return 5;
                default:
                    break;
            }
        } catch ( Exception e ) {
            // unknown key codes fall back to the raw mapping below
        }

        // Keys 0, 1, 3, 7, 9, star and pound keep their own key codes, so they reach the rings as
        // the character codes of those keys, outside the 0 to 7 range of the other results.
        switch( keyCode ) {
            case KEY_POUND:
            case KEY_STAR:
            case KEY_NUM0:
            case KEY_NUM1:
            case KEY_NUM3:
            case KEY_NUM7:
            case KEY_NUM9:
                return keyCode;
            case KEY_NUM2:
                return 1;
            case KEY_NUM4:
                return 3;
            case KEY_NUM5:
                return 5;
            case KEY_NUM6:
                return 4;
            case KEY_NUM8:
                return 2;
            default:
                switch( keyCode ) {
                    case -22:
                    case -6:
                    case 22:
                        return 6;
                    case -21:
                    case -7:
                    case 21:
                        return 7;
                    case 5:
                    case 20:
                        return 5;
                    default:
                        return 0;
                }
        }
    }

    /**
     * Ignored while the loading bar shows. In a fight with the menu unlocked, the left soft key
     * opens the game menu and the right soft key pauses, and neither is queued. Every other press,
     * even an unmapped 0, goes into press ring 0.
     */
    public final void keyPressed( int keyCode ) {
        if ( isLoadingScreen() ) {
            return;
        }

        lastKey = mapKeyCode( keyCode );
        switch( lastKey ) {
            case 1:
                keysDown[0] = lastKey;
                break;
            case 2:
                keysDown[1] = lastKey;
                break;
            case 3:
                keysDown[2] = lastKey;
                break;
            case 4:
                keysDown[3] = lastKey;
                break;
            default:
        }

        if ( screenState == 2 && gameState.menuLocked == 0 ) {
            if ( lastKey == 6 ) {
                gameState.openMenu();
                return;
            }

            if ( lastKey == 7 ) {
                pauseGame();
                return;
            }
        }

        pushKeyEvent( 0, lastKey );
    }

    /**
     * Releases are not filtered by screen. Each clears its held direction, goes into ring 1 and
     * sets lastKey to 0, so handleSoftKey stops acting on the key.
     */
    public final void keyReleased( int keyCode ) {
        lastKey = mapKeyCode( keyCode );
        switch( lastKey ) {
            case 1:
                keysDown[0] = 0;
                break;
            case 2:
                keysDown[1] = 0;
                break;
            case 3:
                keysDown[2] = 0;
                break;
            case 4:
                keysDown[3] = 0;
                break;
            default:
        }

        pushKeyEvent( 1, lastKey );
        lastKey = 0;
    }

    /**
     * Empties both rings by resetting their indexes, leaving the stored codes, and clears lastKey
     * and the held directions.
     */
    public final void clearInput() {
        lastKey = 0;
        keyReadIndex[0] = 0;
        keyWriteIndex[0] = 0;
        keyReadIndex[1] = 0;
        keyWriteIndex[1] = 0;

        for ( int index = 0; index < keysDown.length; ++index ) {
            keysDown[index] = 0;
        }

    }

    /**
     * Stores the key at the write index and advances that index modulo 5. If the write index then
     * equals the read index, the ring would look empty, so the oldest event is dropped instead; at
     * most four events wait unread. Example: with read 0 and write 4, a write moves write to 0 and
     * read to 1.
     */
    private static void pushKeyEvent( int buffer, int key ) {
        keyBuffers[buffer][keyWriteIndex[buffer]] = key;
        ++keyWriteIndex[buffer];
        if ( keyWriteIndex[buffer] >= 5 ) {
            keyWriteIndex[buffer] = 0;
        }

        // buffer full: drop the oldest event
        if ( keyWriteIndex[buffer] == keyReadIndex[buffer] ) {
            ++keyReadIndex[buffer];
            if ( keyReadIndex[buffer] >= 5 ) {
                keyReadIndex[buffer] = 0;
            }
        }

    }

    /**
     * Returns the oldest queued code and advances the read index modulo 5, or 0 when the ring is
     * empty; 0 stands both for no key and for an unmapped one.
     */
    public static int pollKey( int buffer ) {
        if ( keyWriteIndex[buffer] == keyReadIndex[buffer] ) {
            return 0;
        } else {
            int key = keyBuffers[buffer][keyReadIndex[buffer]];
            ++keyReadIndex[buffer];
            if ( keyReadIndex[buffer] == 5 ) {
                keyReadIndex[buffer] = 0;
            }

            return key;
        }
    }

    public final void loadMainMenu() {
        initMainMenu();
    }

    /**
     * Loads the menu plate, arrow and bar, plus a fighter posed at pixel (120, 160), since 163840
     * >> 10 is 160; gravity 0 keeps it from falling.
     */
    public final void initMainMenu() {
        ResourcePool.getResource( 149 );
        ResourcePool.getResource( 150 );
        ResourcePool.getResource( 151 );
        player = new Fighter();
        player.loadImages( new int[] { 172, 173, 174 } );
        player.posX = 122880;
        player.posY = 163840;
        player.gravity = 0;
    }

    /**
     * Frees the menu fighter's frames; called when a screen change resets resources.
     */
    private void releaseMainMenu() {
        if ( player != null ) {
            player.releaseFrames();
            player = null;
        }

    }

    /**
     * Draws the fighter, then the plate at y 267 with one arrow at each side of its vertical
     * middle, the left one mirrored. The arrows move 2 px inward on 2 of every 6 frames, when
     * frameCounter % 6 is 4 or 5.
     */
    private void drawMainMenu( Frame frame, Graphics g )
    {
        Image plate = ( Image )ResourcePool.getResource( 149, true );
        Image arrow = ( Image )ResourcePool.getResource( 150, true );
        Image bar = ( Image )ResourcePool.getResource( 151, true );
        player.drawAt( frame );
        g.drawImage( plate, 120, 267, 17 );
        frame.drawRegion(
            arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), Sprite.TRANS_MIRROR, ( 240 - plate.getWidth() >> 1 ) +
                (frameCounter % 6 > 3 ? 2 : 0), 267 + ( plate.getHeight() >> 1 ), 6 );
        g.drawImage( arrow, ( 240 + plate.getWidth() >> 1 ) + ( frameCounter % 6 > 3
            ? -2 : 0 ), 267 + ( plate.getHeight() >> 1 ), 10 );
        // bar.getHeight() / barDivisor is one strip's height; half of it is taken off the plate's
        // middle so the strip is centered on the plate.
        drawRowBar(
            frame, g, selectedItem, 267 + ( plate.getHeight() >> 1 ) - ( bar.getHeight() / barDivisor >> 1 ) );
    }

    private static void drawRowBar( Frame frame, Graphics g, int row, int y ) {
        Image bar = ( Image )ResourcePool.getResource( 151, true );
        ImageLoader.drawBar( frame, g, 240 - bar.getWidth() >> 1, y, 20, bar, row, barDivisor, 1 );
    }

    /**
     * Up or left moves to the previous row and down or right to the next, both wrapping: with 6
     * items, up from row 0 goes to row 5. The confirm keys act on menuItems[selectedItem].
     */
    private void updateMainMenu() {
        player.updateFrame();
        switch( pollKey( 0 ) ) {
            case 1:
            case 3:
                if ( selectedItem > 0 ) {
                    --selectedItem;
                } else {
                    selectedItem = itemCount - 1;
                }
                break;
            case 2:
            case 4:
                if ( selectedItem < itemCount - 1 ) {
                    ++selectedItem;
                } else {
                    selectedItem = 0;
                }
                break;
            case 5:
            case 6:
            case 53:
                switch( menuItems[selectedItem] ) {
                    case 0:
                        // The tutorial prompt comes before the chapter list only on the first
                        // choice after class load.
                        if ( firstRun ) {
                            screenState = 31;
                            firstRun = false;
                        } else {
                            startStory();
                        }
                        break;
                    case 1:
                        // Exits with openUrlOnExit set.
                        GameMIDlet.openUrlOnExit = true;
                        GameMIDlet.getInstance().exitGame();
                        break;
                    case 2:
                        openOptions();
                        break;
                    case 3:
                        openHelp( 0, screenState );
                        break;
                    case 4:
                        openHelp( 1, screenState );
                        break;
                    case 5:
                        // Action 17 loads nothing; screen 30 is the quit confirmation.
                        goToScreen( 17, (byte)30, 0 );
                }
            default:
        }
    }

    /**
     * item is a menu value; the loop turns it into its row index, which for the list 0 to 5 is the
     * same number. The loader then runs action 1 to load the menu art and shows screen 5; flags
     * choose the loading screen and whether resources are cleared.
     */
    public final void openMainMenu( int item, int flags )
    {
        selectedItem = item;
        menuItems = new int[] { 0, 1, 2, 3, 4, 5 };

        for ( int index = 0; index < menuItems.length; ++index ) {
            if ( menuItems[index] == item ) {
                selectedItem = index;
                break;
            }
        }

        goToScreen( 1, (byte)5, flags );
        clearInput();
    }

    /**
     * Opens chapter list screen 27 with the first row selected and the highlight wipe restarted.
     * Loader action 14 runs first, loading the list art and preparing the save store.
     */
    private void startStory() {
        selectedChapter = 0;
        chapterList = new int[] { 0, 1, 2, 3, 5 };

        for ( int index = 0; index < chapterList.length; ++index ) {
            if ( chapterList[index] == selectedChapter ) {
                selectedChapter = index;
                break;
            }
        }

        goToScreen( 14, (byte)27, 0 );
        clearInput();
        highlightWidth = 0;
    }

    /**
     * Loads menu art 149 to 151 and chapter list art 154 to 157 into ResourcePool.
     */
    public static void preloadImages()
    {
        ResourcePool.getResource( 149 );
        ResourcePool.getResource( 150 );
        ResourcePool.getResource( 151 );
        ResourcePool.getResource( 154 );
        ResourcePool.getResource( 155 );
        ResourcePool.getResource( 157 );
        ResourcePool.getResource( 156 );
        ResourcePool.getResource( 157 );
    }

    /**
     * Rows are spaced one strip height plus 10 apart, and the block of five rows is centered on y
     * 160: strips 30 high give a block of 5 × 40 − 10 = 190 and a first row at 65. The selected
     * row gets the highlight image, revealed left to right by a clip of highlightWidth, and a
     * cursor.
     */
    private void drawChapterList( Frame frame, Graphics g )
    {
        getInstance().drawBackground( frame, g );
        Image rowImage = ( Image )ResourcePool.getResource( 155, true );
        int top = 160 - ( ( rowImage.getHeight() / rowDivisor + 10 ) * 5 - 10 >> 1 );
        Image highlight = ( Image )ResourcePool.getResource( 156 );
        Image cursor  = ( Image )ResourcePool.getResource( 157 );

        for ( int index = 0; index < chapterList.length; ++index ) {
            int y = top + index * ( rowImage.getHeight() / rowDivisor + 10 );
            if ( index == selectedChapter ) {
                g.setClip( 0, y - 20, highlightWidth, 100 );
                if ( highlight != null ) {
                    g.drawImage( highlight, 240 - rowImage.getWidth() - 60 >> 1, y - 20, 20 );
                }
            }

            // The full clip is restored before each row, so the highlight clip never cuts the row
            // image.
            g.setClip( 0, 0, 240, 320 );
            drawMenuItem( frame, g, chapterList[index], y, index == selectedChapter );
            if ( index == selectedChapter ) {
                g.drawImage( cursor, 240 - rowImage.getWidth() - 80 >> 1, y - 5, 20 );
            }
        }

        drawSoftKey( g, 0, false );
        drawSoftKey( g, 1, false );
    }

    /**
     * Selected rows use image 155 and the others 154. item is the chapter value, not the row
     * index, and it chooses the strip.
     */
    private static void drawMenuItem( Frame frame, Graphics g, int item, int y, boolean selected )
    {
        Image image = selected
            ? ( Image )ResourcePool.getResource( 155, true )
            : ( Image )ResourcePool.getResource( 154, true );
        ImageLoader.drawBar( frame, g, 240 - image.getWidth() >> 1, y, 20, image, item, rowDivisor, 1 );
    }

    /**
     * Unlike the main menu, this list does not wrap. Confirm acts on the row's chapter value, not
     * its index; the case for value 4 uses break ui to leave the outer switch.
     */
    private void updateChapterMenu() {
        if ( highlightWidth < 240 ) {
            highlightWidth += 40;
        }

        ui:
        switch( pollKey( 0 ) )
        {
            case 1:
            case 3:
                if ( selectedChapter > 0 ) {
                    --selectedChapter;
                    highlightWidth = 0;
                }
                break;
            case 2:
            case 4:
                if ( selectedChapter < chapterList.length - 1 ) {
                    ++selectedChapter;
                    highlightWidth = 0;
                }
                break;
            case 5:
            case 6:
            case 53:
                switch( chapterList[selectedChapter] )
                {
                    // Tutorial: chapter 3 in mode 5, from stage 0.
                    case 0:
                        gameState.chapter = 3;
                        gameState.mode = 5;
                        gameState.progress.select( 5, 3 );
                        gameState.stage = 0;
                        gameState.enter();
                        break;
                    case 1:
                        // A nonzero slot 0 in the store means saveGameData has run, so the read
                        // prompt is offered instead of a new story.
                        if ( gameState.store.read()[0] != 0 ) {
                            screenState = 34;
                            break;
                        }

                        gameState.mode = 0;
                        getInstance().showStory( 0 );
                        break;
                    case 2:
                        gameState.mode = 1;
                        gameState.beginRun();
                        break;
                    case 3:
                        gameState.mode = 2;
                        gameState.beginRun();
                        break;
                    case 4:
                        break ui;
                    // Gold and keys are cleared first, so the record made by loader action 9 has
                    // score 0. insertRanking needs a strictly higher score, so it is not placed
                    // above rows of 0 or more.
                    case 5:
                        gameState.gold = 0;
                        gameState.keys = 0;
                        gameState.mode = 0;
                        getInstance().showRanking();
                        break;
                    default:
                }
                break;
            // The right soft key goes back to the main menu.
            case 7:
                openMainMenu( 0, 0 );
                break;
            default:
        }
    }

    /**
     * Prompts 26, 30, 32 and 33 are white text on black. The two answers sit at the bottom
     * corners: the left one at x 0, and the right one placed by its string width so it ends at the
     * right edge. They match soft keys 6 and 7 in handleSoftKey.
     */
    private static void drawReturnPrompt( Graphics g ) {
        g.setColor( 0 );
        g.fillRect( 0, 0, 240, 320 );
        g.setColor( 255, 255, 255 );
        g.drawString( "是否返回主菜单", 120, 160, 17 );
        g.drawString( "是", 0, 295, 0 );
        g.drawString( "否", 240 - g.getFont().stringWidth( "否" ), 295, 0 );
    }

    /**
     * Screen 26, drawn over promoImage, which loader action 18 loads.
     */
    private void drawPromoScreen( Graphics g ) {
        g.setColor( 0 );
        g.fillRect( 0, 0, 240, 320 );
        g.drawImage( promoImage, 120, 160, 3 );
        g.setColor( 255, 255, 255 );
        g.drawString( "你确定访问游戏频道", 120, 106, 17 );
        g.drawString( "并退出游戏吗？", 120, 126, 17 );
        g.drawString( "确定", 0, 295, 0 );
        g.drawString( "返回", 240 - g.getFont().stringWidth( "返回" ), 295, 0 );
    }

    private static void drawQuitConfirm( Graphics g )
    {
        g.setColor( 0 );
        g.fillRect( 0, 0, 240, 320 );
        g.setColor( 255, 255, 255 );
        g.drawString( "确认退出", 120, 160, 17 );
        g.drawString( "是", 0, 295, 0 );
        g.drawString( "否", 240 - g.getFont().stringWidth( "否" ), 295, 0 );
    }

    private void drawFansPrompt( Graphics g )
    {
        g.setColor( 0 );
        g.fillRect( 0, 0, 240, 320 );
        g.drawImage( promoImage, 120, 160, 3 );
        g.setColor( 255, 255, 255 );
        g.drawString( "更多精彩游戏", 120, 106, 17 );
        g.drawString( "尽在游戏频道", 120, 126, 17 );
        g.drawString( "wap.portal.example", 120, 146, 17 );
        g.drawString( "确定", 0, 295, 0 );
        g.drawString( "退出", 240 - g.getFont().stringWidth( "退出" ), 295, 0 );
    }

    private void drawPromptScreen( Graphics g )
    {
        switch( screenState )
        {
            case 26:
                drawPromoScreen( g );
                break;
            case 30:
                drawQuitConfirm( g );
                break;
            case 32:
                drawFansPrompt( g );
                break;
            case 33:
                drawReturnPrompt( g );
                break;
            default:
        }
    }

    /**
     * Reads lastKey rather than the ring, so it acts on the newest press and keeps acting each
     * frame while that key is held and the screen has not changed; keyReleased and clearInput set
     * it to 0. Left soft key 6 confirms and right soft key 7 declines.
     */
    private void handleSoftKey( byte prompt )
    {
        if ( lastKey == 6 ) {
            switch( prompt )
            {
                case 26:
                    MidiPlayer.stopBgm();
                    GameMIDlet.openUrlOnExit = true;
                    GameMIDlet.getInstance().exitGame();
                    break;
                case 30:
                    // Quit confirmed: loader action 18 loads the promo image, then prompt 32 shows
                    // before the exit.
                    goToScreen( 18, (byte) 32, 0 );
                    break;
                case 32:
                    MidiPlayer.stopBgm();
                    GameMIDlet.openUrlOnExit = true;
                    GameMIDlet.getInstance().exitGame();
                    break;
                case 33:
                    gameState.reset();
                    // Leaving a fight resets the game, clears resources and goes back through the
                    // loading bar.
                    openMainMenu( 0, FLAG_RESET_GAME | FLAG_TO_MENU );
                    break;
                default:
            }
        } else if ( lastKey == 7 ) {
            switch( prompt ) {
                case 26:
                    openMainMenu( 0, 0 );
                    break;
                case 30:
                    openMainMenu( 0, 0 );
                    break;
                case 32:
                    GameMIDlet.openUrlOnExit = false;
                    GameMIDlet.getInstance().exitGame();
                    break;
                case 33:
                    // Declining returns to the fight with its menu open; previousScreen records
                    // the prompt.
                    previousScreen = screenState;
                    screenState = 2;
                    gameState.openMenu();
                    break;
                default:
            }
        }
    }

    /**
     * Stops and releases music and remembers the screen. When already paused it returns early, so
     * previousScreen never becomes 6 and resuming always leaves the pause screen.
     */
    private void pauseGame() {
        if ( screenState == 6 ) {
            return;
        }

        MidiPlayer.stopAndRelease();
        previousScreen = screenState;
        screenState = 6;
    }

    private void drawPause( Frame frame, Graphics g )
    {
        g.setClip( 0, 0, 240, 320 );
        drawBackground( frame, g );
        if ( pauseImage == null ) {
            ImageLoader.drawText( g, "暂停", 120, 160, 33, 16777215, 0 );
        } else {
            g.drawImage( pauseImage, 120, 160, 33 );
        }
        drawSoftKey( g, 1, false );
    }

    /**
     * The right soft key resumes the remembered screen and asks for its music again.
     */
    private void updatePause() {
        if ( pollKey( 0 ) == 7 ) {
            screenState = previousScreen;
            previousScreen = -1;
            musicPending = true;
        }

    }

    /**
     * Mode 0 loads help page 0 into a text box on screen 7, and any other mode loads page 1 on
     * screen 8; returnScreen keeps the caller's screen.
     */
    public final void openHelp( int mode, int returnScreen )
    {
        this.returnScreen = returnScreen;
        if ( mode == 0 ) {
            changeScreen( 4, (byte)7 );
        } else {
            changeScreen( 5, (byte)8 );
        }

        clearInput();
    }

    /**
     * Drops the text box and frees the scroll bar images 147 and 148.
     */
    private void releaseTextResources() {
        textBox = null;
        ResourcePool.unloadResource( 147 );
        ResourcePool.unloadResource( 148 );
    }

    private void drawTextBoxScreen( Frame frame, Graphics g )
    {
        g.setClip( 0, 0, 240, 320 );
        drawBackground( frame, g );
        // helpTitle, set by the loader, chooses the header strip.
        drawHeader( frame, g, helpTitle );
        textBox.draw( frame, g );
        g.setClip( 0, 0, 240, 320 );
        drawSoftKey( g, 1, false );
    }

    /**
     * Keys are read inside the draw: the left soft key turns sound on and the right turns it off.
     * Either way, the main menu opens through the loading bar with resources cleared.
     */
    private void drawSoundOptions( Frame frame, Graphics g )
    {
        g.setClip( 0, 0, 240, 320 );
        drawBackground( frame, g );
        ImageLoader.drawText( g, soundPrompt, 120, 160, 33, 0, 16777215 );
        ImageLoader.drawText( g, "开", 2, 317, 36, 0, 16777215 );
        ImageLoader.drawText( g, "关", 238, 317, 40, 0, 16777215 );
        int key;
        if ( ( key = pollKey( 0 ) ) != 0 )
        {
            switch( key )
            {
                case 6:
                    soundEnabled = true;
                    openMainMenu( 0, FLAG_TO_MENU | FLAG_RESET_GAME );
                    break;
                case 7:
                    soundEnabled = false;
                    openMainMenu( 0, FLAG_TO_MENU | FLAG_RESET_GAME );
                    break;
                default:
            }

        }
    }

    /**
     * Yes starts the tutorial stage directly, with the same setup as chapter value 0; no opens the
     * chapter list.
     */
    private void drawTutorialPrompt( Frame frame, Graphics g )
    {
        g.setClip( 0, 0, 240, 320 );
        drawBackground( frame, g );
        ImageLoader.drawText( g, tutorialPrompt, 120, 160, 33, 0, 16777215 );
        ImageLoader.drawText( g, "是", 2, 317, 36, 0, 16777215 );
        ImageLoader.drawText( g, "否", 238, 317, 40, 0, 16777215 );
        int key;
        if ( ( key = pollKey( 0 ) ) != 0 )
        {
            switch( key )
            {
                case 6:
                    gameState.chapter = 3;
                    gameState.mode = 5;
                    gameState.progress.select( 5, 3 );
                    gameState.stage = 0;
                    gameState.enter();
                    break;
                case 7:
                    startStory();
                    break;
                default:
            }

        }
    }

    /**
     * Yes loads the save and resumes from its chapter. No writes 30 zeros to the store, which
     * clears the save flag in slot 0, and starts a new story from the opening text.
     */
    private void drawReadPrompt( Frame frame, Graphics g )
    {
        g.setClip( 0, 0, 240, 320 );
        drawBackground( frame, g );
        ImageLoader.drawText( g, readPrompt, 120, 160, 33, 0, 16777215 );
        ImageLoader.drawText( g, "是", 2, 317, 36, 0, 16777215 );
        ImageLoader.drawText( g, "否", 238, 317, 40, 0, 16777215 );
        int key;
        if ( ( key = pollKey( 0 ) ) != 0 )
        {
            switch( key )
            {
                case 6:
                    loadGameData();
                    gameState.progress.apply( 0, gameState.chapter );
                    gameState.finishStage();
                    break;
                case 7:
                    gameState.store.write( new int[30] );
                    gameState.store.close();
                    gameState.mode = 0;
                    getInstance().showStory( 0 );
                    break;
                default:
            }

        }
    }

    /**
     * Writes five ints, 20 bytes, as record 1 of store SHS, in the order level, chapter, stage,
     * gold, keys. It replaces the record when the store has any record and adds one otherwise; in
     * a new store, addRecord gives id 1. loadRecord reads the same order, so the two must change
     * together. Failures are printed and otherwise ignored.
     */
    private static void saveRecord()
    {
        try {
            RecordStore rs = RecordStore.openRecordStore("SHS", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(gameState.progress.level);
            dos.writeInt(gameState.chapter);
            dos.writeInt(gameState.stage);
            dos.writeInt(gameState.gold);
            dos.writeInt(gameState.keys);
            dos.close();
            byte[] data = baos.toByteArray();
            if(rs.getNumRecords() > 0){
                rs.setRecord(1,data,0,data.length);
            }else{
                rs.addRecord(data,0,data.length);
            }
            System.out.println("rs="+rs);
            rs.closeRecordStore();
            System.out.println("save");
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(ex + "sav");
        }
    }

    /**
     * Reads record 1 of SHS back into gameState in saveRecord's order; with no records, gameState
     * is left as it is.
     */
    private static void loadRecord()
    {
        try {
            RecordStore rs = RecordStore.openRecordStore("SHS", true);
            System.out.println(rs.getNumRecords());
            if (rs.getNumRecords() > 0) {
                byte[] byteArray = rs.getRecord(1);
                ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
                DataInputStream dis = new DataInputStream(bis);
                gameState.progress.level = dis.readInt();
                gameState.chapter = dis.readInt();
                gameState.stage = dis.readInt();
                gameState.gold = dis.readInt();
                gameState.keys = dis.readInt();
                rs.closeRecordStore();
                System.out.println("read");
            } else {
                System.out.println("无存盘");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(ex + "read rs");
        }
    }

    /**
     * Saves the same five values twice: to the SHS record and to gameState.store slots 6, 2, 3, 4
     * and 5. Slot 0 is set to 1, the flag the chapter list checks before it offers the read
     * prompt.
     */
    public static void saveGameData()
    {
        saveRecord();
        gameState.store.write( 0, 1 );
        gameState.store.write( 6, gameState.progress.level );
        gameState.store.write( 2, gameState.chapter );
        gameState.store.write( 3, gameState.stage );
        gameState.store.write( 4, gameState.gold );
        gameState.store.write( 5, gameState.keys );
        gameState.store.close();
    }

    /**
     * The store is read after the SHS record, so the store's values replace the record's.
     */
    private void loadGameData()
    {
        loadRecord();
        gameState.store.open();
        gameState.progress.level = gameState.store.read( 6 );
        gameState.chapter = gameState.store.read( 2 );
        gameState.stage = gameState.store.read( 3 );
        gameState.gold = gameState.store.read( 4 );
        gameState.keys = gameState.store.read( 5 );
    }

    /**
     * Draws and advances the title sprite, switches it to state 1 once its animation ends, and
     * shows the start text on 5 of every 10 frames. Any key leaves: with store slot 2 at 1, the
     * flag is cleared, the game resumed and the demo notice shown; otherwise the main menu opens.
     */
    private void drawTitle( Frame frame, Graphics g ) {

        titleSprite.drawAt( frame );
        titleSprite.updateFrameBase();

        if ( titleSprite.animFinished ) {
            titleSprite.setState( 1, true, false );
        }

        if ( frameCounter % 10 < 5 ) {
            ImageLoader.drawText( g, "按任意键开始", 120, 266, 33, 0, 16777215 );
        }

        if ( pollKey( 0 ) != 0 )
        {
            if ( gameState.checkSlot( 2 ) == 1 ) {
                gameState.setSlot( 2, 0 );
                gameState.resume();
                releaseTitle();
                enterPostIntro();
            } else {
                releaseTitle();
                openMainMenu( 0, 0 );
            }
        }
    }

    private void releaseTitle() {
        titleSprite.unloadImages();
        titleSprite = null;
    }

    /**
     * Handles one music request each time musicPending is set. The flag is cleared before the busy
     * check, so a request made while MidiPlayer is busy is dropped. Menus play track 0, pause and
     * the exit prompts are silent, and other screens play track 1. Loading screens 0, 19 and 21
     * keep and replay the last choice. With sound off, music is stopped.
     */
    public final void processMusicChange() {
        if ( musicPending ) {
            musicPending = false;
            if ( MidiPlayer.busy ) {
                return;
            }

            switch( screenState )
            {
                case 0:
                case 19:
                case 21:
                    break;
                case 5:
                case 7:
                case 8:
                case 14:
                case 15:
                case 20:
                case 22:
                    musicTrack = 0;
                    musicLoops = -1;
                    break;
                case 6:
                case 26:
                case 30:
                case 32:
                    musicTrack = -1;
                    musicLoops = -1;
                    break;
                default:
                    musicTrack = 1;
                    musicLoops = -1;
            }

            if ( soundEnabled ) {
                if ( musicTrack != -1 ) {
                    MidiPlayer.switchBgm( musicTrack, musicLoops );
                } else {
                    MidiPlayer.stopBgm();
                }
            } else {
                MidiPlayer.stopBgm();
            }

        }
    }


    /**
     * Key 0 draws the confirm label and any other key the back label. leftSide puts it at the
     * bottom left (x 1, BOTTOM|LEFT) and otherwise at the bottom right (x 239, BOTTOM|RIGHT). Text
     * is drawn when the image field is null.
     */
    public static void drawSoftKey( Graphics g, int key, boolean leftSide )
    {
        if ( key == 0 ) {
            if ( leftSide ) {
                if ( okButton == null ) {
                    ImageLoader.drawText( g, "确定", 1, 318, 36, 0, 16777215 );
                } else {
                    g.drawImage( okButton, 1, 318, 36 );
                }
            } else if ( okButton == null ) {
                ImageLoader.drawText( g, "确定", 239, 318, 40, 0, 16777215 );
            } else {
                g.drawImage( okButton, 239, 318, 40 );
            }

        } else if ( leftSide ) {
            if ( cancelButton == null ) {
                ImageLoader.drawText( g, "返回", 1, 318, 36, 0, 16777215 );
            } else {
                g.drawImage( cancelButton, 1, 318, 36 );
            }
        } else if ( cancelButton == null ) {
            ImageLoader.drawText( g, "返回", 239, 318, 40, 0, 16777215 );
        } else {
            g.drawImage( cancelButton, 239, 318, 40 );
        }

    }

    /**
     * Moves the bar 7 toward loadTarget per frame and clamps it at 155, resetting five gameState
     * positions when it does. The fill starts 3 px inside the bar image and spans the image width
     * less 6: with a 200 px image, left is 23 and a full bar runs 194 px, from x 23 to 216. It is
     * drawn as nine 1 px lines, y 300 to 308, in bands of color.
     */
    private void drawLoadingScreen( Graphics g )
    {
        if ( loadProgress < loadTarget ) {
            loadProgress += 7;
        }

        if ( loadProgress > 155 ) {
            loadProgress = 155;
            gameState.posA = 0;
            gameState.posB = 0;
            gameState.posC = 240;
            gameState.posD = 79;
            gameState.posE = 194;
        }

        g.setClip( 0, 0, 240, 320 );
        // A sound request from ConfigHolder becomes a music request on the loading screen.
        if ( ConfigHolder.soundPending ) {
            musicPending = true;
            ConfigHolder.soundPending = false;
        }

        g.setColor( 0 );
        g.fillRect( 0, 0, 240, 320 );
        g.drawImage( loadingFrames[3], 120, 17, 17 );
        g.drawImage( loadingBar, 120, 320, 33 );
        int left = ( 240 - loadingBar.getWidth() >> 1 ) + 3;
        int length = loadProgress * ( 240 - left * 2 ) / 155 - 1;
        g.setColor( 16745314 );
        g.drawLine( left, 300, left + length, 300 );
        g.setColor( 16634567 );
        g.drawLine( left, 301, left + length, 301 );
        g.setColor( 16634567 );
        g.drawLine( left, 302, left + length, 302 );
        g.setColor( 16730392 );
        g.drawLine( left, 303, left + length, 303 );
        g.setColor( 16730392 );
        g.drawLine( left, 304, left + length, 304 );
        g.setColor( 16730392 );
        g.drawLine( left, 305, left + length, 305 );
        g.setColor( 12593152 );
        g.drawLine( left, 306, left + length, 306 );
        g.setColor( 12593152 );
        g.drawLine( left, 307, left + length, 307 );
        g.setColor( 12593152 );
        g.drawLine( left, 308, left + length, 308 );
    }

    /**
     * Loader action 12: hero images 20, 21 and 23.
     */
    public static void preloadHeroImages()
    {
        ResourcePool.getResource( 20 );
        ResourcePool.getResource( 21 );
        ResourcePool.getResource( 23 );
    }

    /**
     * Shows the first ranking tab through loader action 9, which records the current result first.
     */
    public final void showRanking() {
        selectedSlot = 0;
        changeScreen( 9, (byte)20 );
        clearInput();
    }

    /**
     * Tables are sorted by score, highest first. The entry goes above the first row with a
     * strictly lower score; the rows from there down shift one place and the last row falls off.
     * Scores 90, 70, 50, 30, 10 and a new 60 give 90, 70, 60, 50, 30. A score not higher than any
     * row returns false and changes nothing. mode must be 0 to 2.
     */
    public final boolean insertRanking( int[] entry, int mode )
    {
        for ( int slot = 0; slot < rankings[mode].length / 3; ++slot ) {
            if ( entry[1] > rankings[mode][slot * 3 + 1] ) {
                for ( int index = rankings[mode].length / 3 - 2; index >= slot; --index ) {
                    rankings[mode][( index + 1 ) * 3] = rankings[mode][index * 3];
                    rankings[mode][( index + 1 ) * 3 + 1] = rankings[mode][index * 3 + 1];
                    rankings[mode][( index + 1 ) * 3 + 2] = rankings[mode][index * 3 + 2];
                }

                rankings[mode][slot * 3] = entry[0];
                rankings[mode][slot * 3 + 1] = entry[1];
                rankings[mode][slot * 3 + 2] = entry[2];
                return true;
            }
        }

        return false;
    }

    /**
     * One RankingStore per mode, named by modeNames. A store that reads null gets five zeroed rows
     * whose icons are 0, 1, 5, 3 and 4.
     */
    public final void loadRankings() {
        for ( int mode = 0; mode < rankings.length; ++mode ) {
            RankingStore store = new RankingStore( modeNames[mode] );
            store.open();
            int[] entries;
            if ( ( entries = store.read() ) == null ) {
                int[] defaultIcons = new int[] { 0, 1, 5, 3, 4 };
                entries = new int[15];

                for ( int index = 0; index < entries.length / 3; ++index ) {
                    entries[index * 3] = defaultIcons[index];
                }
            }

            rankings[mode] = entries;
        }

    }

    /**
     * Writes each mode's table back to its store and closes the store.
     */
    public final void saveRankings() {
        for ( int mode = 0; mode < rankings.length; ++mode ) {
            RankingStore store = new RankingStore( modeNames[mode] );
            store.write( rankings[mode] );
            store.close();
        }

    }

    /**
     * Loader action 9: reloads all tables, inserts chapter, gold and keys as icon, score and kills
     * under gameState.mode, saves, then loads the ranking screen art.
     */
    public final void recordRanking() {
        loadRankings();
        insertRanking(
            new int[] { gameState.chapter, gameState.gold, gameState.keys },
            gameState.mode );
        saveRankings();
        ResourcePool.getResource( 156 );
        ResourcePool.getResource( 16 );
        ResourcePool.getResource( 18 );
        ResourcePool.getResource( 23 );
        ResourcePool.getResource( 19 );
        ResourcePool.getResource( 39 );
        ResourcePool.getResource( 153 );
    }


    /**
     * Frees the ranking art when leaving the ranking screen.
     */
    private static void releaseRankingImages()
    {
        ResourcePool.unloadResource( 16 );
        ResourcePool.unloadResource( 17 );
        ResourcePool.unloadResource( 18 );
    }

    /**
     * Three tabs at x 8, 85 and 160, and five rows 30 px apart from y 128, taken from the selected
     * tab's table.
     */
    private void drawRanking( Frame frame, Graphics g )
    {
        g.setClip( 0, 0, 240, 320 );
        drawBackground( frame, g );
        drawHeader( frame, g, 2 );
        drawRankTab( frame, g, 8, 95, 0, selectedSlot == 0 );
        drawRankTab( frame, g, 85, 95, 1, selectedSlot == 1 );
        drawRankTab( frame, g, 160, 95, 2, selectedSlot == 2 );

        for ( int row = 0; row < 5; ++row ) {
            drawRankRow(
                frame, g, rankings[selectedSlot][row * 3],
                rankings[selectedSlot][row * 3 + 1],
                rankings[selectedSlot][row * 3 + 2], 12, 128 + row * 30 );
        }

        drawSoftKey( g, 1, false );
    }

    /**
     * Score and kills are right-aligned (TOP|RIGHT) at x + 115 and x + 175. The kill suffix is
     * left-aligned at the same x, so it follows the number.
     */
    private static void drawRankRow( Frame frame, Graphics g, int icon, int score, int kills, int x, int y )
    {
        Difficulty.drawIcon( g, x + 9, y + 10, icon );
        ImageLoader.drawText( g, "" + score, x + 115, y + 10, 24, 0, 16777215 );
        ImageLoader.drawText( g, "" + kills, x + 175, y + 10, 24, 0, 16777215 );
        ImageLoader.drawText( g, "人斩", x + 175, y + 10, 20, 0, 16777215 );
    }

    /**
     * Image 18 holds six strips: tabs 0 to 2 plain and 3 to 5 selected.
     */
    private static void drawRankTab( Frame frame, Graphics g, int x, int y, int tab, boolean selected )
    {
        Image image = ( Image )ResourcePool.getResource( 18, true );
        ImageLoader.drawBar( frame, g, x + 12, y + 3, 20, image, tab + ( selected ? 3 : 0 ), 6, 0 );
    }

    /**
     * Left and right cycle through the three tabs with wrap. The right soft key frees the ranking
     * art and returns to the chapter list.
     */
    private void updateRanking() {
        switch( pollKey( 0 ) )
        {
            case 3:
                if ( selectedSlot == 0 ) {
                    selectedSlot = 2;
                } else {
                    --selectedSlot;
                }
                break;
            case 4:
                if ( selectedSlot == 2 ) {
                    selectedSlot = 0;
                } else {
                    ++selectedSlot;
                }
                break;
            case 7:
                releaseRankingImages();
                startStory();
                break;
            default:
        }

    }

    /**
     * Loader action 10: loads the header and arrow art and the option and difficulty labels.
     */
    public final void loadOptionLabels() {
        ResourcePool.getResource( 156 );
        ResourcePool.getResource( 153 );
        ResourcePool.getResource( 150 );
        optionLabels = new String[] { "声音设置", "难度设置" };
        optionValues = new String[]{ "开", "关" };
        difficultyLabels = new String[]{ "简单", "中等", "困难" };
    }

    /**
     * returnScreen records the opener, so updateOptions can go back to a fight.
     */
    public final void openOptions() {
        clearInput();
        returnScreen = screenState;
        optionRow = 0;
        changeScreen( 10, (byte)15 );
        clearInput();
    }

    /**
     * Two rows stacked from y 120, each a label with its value one font height plus 10 below. The
     * selected row's value gets the bouncing arrows.
     */
    private void drawOptions( Frame frame, Graphics g )
    {
        drawBackground( frame, g );
        drawHeader( frame, g, 3 );
        ImageLoader.drawText( g, optionLabels[0], 120, 120, 17, 0, 16777215 );
        int y = 120 + ( g.getFont().getHeight() + 10 );
        if ( soundEnabled ) {
            ImageLoader.drawText( g, optionValues[0], 120, y, 17, 0, 16777215 );
        } else {
            ImageLoader.drawText( g, optionValues[1], 120, y, 17, 0, 16777215 );
        }

        if ( optionRow == 0 ) {
            Image arrow = ( Image )ResourcePool.getResource( 150, true );
            // The arrows sit on either side of a span three wide characters across, centered at x
            // 120, and bounce 2 px like the main menu arrows.
            frame.drawRegion(
                arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), Sprite.TRANS_MIRROR,
                ( 240 - g.getFont().charWidth( '\u6c49' ) * 3 >> 1 ) +
                    ( frameCounter % 6 > 3 ? 2 : 0 ), y
                    + ( g.getFont().getHeight() >> 1 ), 10 );
            g.drawImage(
                arrow, ( 240 + g.getFont().charWidth( '\u6c49' ) * 3 >> 1 ) +
                    ( frameCounter % 6 > 3 ? -2 : 0 ), y
                    + ( g.getFont().getHeight() >> 1 ), 6 );
        }

        y += g.getFont().getHeight() + 10;
        ImageLoader.drawText( g, optionLabels[1], 120, y, 17, 0, 16777215 );
        y += g.getFont().getHeight() + 10;
        switch( Difficulty.level )
        {
            case 0:
                ImageLoader.drawText( g, difficultyLabels[0], 120, y, 17, 0, 16777215 );
                break;
            case 1:
                ImageLoader.drawText( g, difficultyLabels[1], 120, y, 17, 0, 16777215 );
                break;
            case 2:
                ImageLoader.drawText( g, difficultyLabels[2], 120, y, 17, 0, 16777215 );
                break;
            default:
        }

        if ( optionRow == 1 ) {
            Image arrow = ( Image )ResourcePool.getResource( 150, true );
            frame.drawRegion(
                arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), Sprite.TRANS_MIRROR,
                ( 240 - g.getFont().charWidth( '\u6c49' ) * 3 >> 1 ) +
                    ( frameCounter % 6 > 3 ? 2 : 0 ), y
                    + ( g.getFont().getHeight() >> 1 ), 10 );
            g.drawImage(
                arrow, ( 240 + g.getFont().charWidth( '\u6c49' ) * 3 >> 1 ) +
                    ( frameCounter % 6 > 3 ? -2 : 0 ), y
                    + ( g.getFont().getHeight() >> 1 ), 6 );
        }

        drawSoftKey( g, 1, false );
    }

    /**
     * Up and down wrap between the two rows. On row 0, left and right both toggle sound and
     * request music; on row 1, they move Difficulty.level within 0 to 2.
     */
    private void updateOptions() {
        switch( pollKey( 0 ) )
        {
            case 1:
                --optionRow;
                if ( optionRow < 0 ) {
                    optionRow = 1;
                }
                break;
            case 2:
                ++optionRow;
                if ( optionRow > 1 ) {
                    optionRow = 0;
                }
                break;
            case 3:
                if ( optionRow == 1 ) {
                    --Difficulty.level;
                    if ( Difficulty.level < 0 ) {
                        Difficulty.level = 0;
                    }
                } else if ( optionRow == 0 ) {
                    soundEnabled = !soundEnabled;
                    musicPending = true;
                }
                break;
            case 4:
                if ( optionRow == 1 ) {
                    ++Difficulty.level;
                    if ( Difficulty.level > 2 ) {
                        Difficulty.level = 2;
                    }
                } else if ( optionRow == 0 ) {
                    soundEnabled = !soundEnabled;
                    musicPending = true;
                }
                break;
            case 7:
                // From a fight, it goes straight back without loading; otherwise it resets the
                // game and reopens the main menu with item 2, options, highlighted.
                if ( getInstance().returnScreen == 2 ) {
                    getInstance().screenState = (byte)getInstance().returnScreen;
                    ImageLoader.fade( null, 0, true );
                } else {
                    gameState.reset();
                    openMainMenu( 2, 0 );
                }
                break;
            default:
        }

    }

    /**
     * The ending text is story 2; after it, updateStory shows the hidden role notice.
     */
    public final void showEnding() {
        showStory( 2 );
    }

    /**
     * Runs for loader actions 0 and 11; the hidden role notice draws image 40.
     */
    public static void preloadHeroArt()
    {
        ResourcePool.getResource( 40 );
    }

    /**
     * heroUnlocked 0 shows image 40; other values show the unlock text.
     */
    private void drawHiddenRoleNotice( Graphics g ) {
        if ( heroUnlocked == 0 ) {
            g.drawImage( ( Image )ResourcePool.getResource( 40, true ), 120, 160, 33 );
        } else {
            ImageLoader.drawText( g, "现在可以使用隐藏角色了。", 120, 160, 33, 0, 16777215 );
        }
    }

    /**
     * Any key moves on to the rankings.
     */
    private void updateNotice() {
        if ( pollKey( 0 ) != 0 ) {
            showRanking();
        }
    }

    /**
     * Demo notice: the counter starts from 0 and music is requested for the new screen.
     */
    private void enterPostIntro() {
        screenState = 23;
        introCounter = 0;
        musicPending = true;
    }

    /**
     * Once the counter passes 20, the demo stage is set up in mode 6, chapter 3; the setup repeats
     * on each later frame while screen 23 is still showing.
     */
    private void updateIntroCounter() {
        if ( introCounter > 20 ) {
            gameState.chapter = 3;
            gameState.mode = 6;
            gameState.progress.select( 6, 3 );
            gameState.nextStage();
        }

        ++introCounter;
    }

    /**
     * Only in mode 5: draws the control hint in blue, RGB 255, at y 100 from the scroll position.
     */
    public final void drawTutorialHint( Graphics g )
    {
        if ( gameState.mode != 5 )
        {
            return;
        }

        if ( scrolling ) {
            g.setColor( 255 );
            g.drawString( "4键：后退 6键：前进 连续2次按4：疾退 连续2次按6：疾进 按2键：原地跳跃 按1键：后跳 按3键：前跳 连续按4次5键：三连击 跳跃中按5键：跳跃攻击 按7键：必杀1 按8键：必杀2 按9键：终极必杀。按0键：爆气",
                scrollX, 100, 20 );
        }

    }

    /**
     * Restarts the scroll at x 290 when fighter 0 has at least one charge and the hint is not
     * already scrolling, measuring the text length once. The hint then moves 3 px left per frame
     * and wraps to 290 when scrollX + scrollLength < -1200; scrollLength counts characters, so the
     * wrap comes at 1200 plus that count to the left of x 0.
     */
    public final void updateTutorialHint() {
        if ( gameState.mode != 5 ) {
            return;
        }

        if ( gameState.fighters[0].charges >= 1 && !scrolling ) {
            scrolling = true;
            scrollX = 290;
            if ( scrollLength == 0 ) {
                scrollLength = "4键：后退 6键：前进 连续2次按4：疾退 连续2次按6：疾进 按2键：原地跳跃 按1键：后跳 按3键：前跳 连续按4次5键：三连击 跳跃中按5键：跳跃攻击 按7键：必杀1 按8键：必杀2 按9键：终极必杀。按0键：爆气"
                    .length();
            }
        }

        if ( scrolling ) {
            scrollX -= 3;
            if ( scrollX + scrollLength < -1200 ) {
                scrollX = 290;
            }
        }

    }

    /**
     * Backdrop over the full screen.
     */
    public final void drawBackground( Frame frame, Graphics g ) {
        drawFrame( g, 0, 0, 240, 320 );
    }

    /**
     * Tiles the map image over the rectangle, or fills a flat color, then draws the top and bottom
     * borders: strips of the border image at its own height, or 22 px color bars when that image
     * is null.
     */
    public static void drawFrame( Graphics g, int x, int y, int width, int height )
    {
        if ( mapBackground == null ) {
            g.setColor( 13025714 );
            g.fillRect( x, y, width, height );
        } else {
            ImageLoader.drawTiled( g, mapBackground, x, y, width, height );
        }

        if ( sideBorder == null ) {
            g.setColor( 8215354 );
            g.fillRect( x, y, width, 22 );
            g.fillRect( x, y + height - 22, width, 22 );
        } else {
            ImageLoader.drawTiled( g, sideBorder, x, y, width, sideBorder.getHeight() );
            ImageLoader.drawTiled( g, sideBorder, x, y + height - sideBorder.getHeight(), width, sideBorder.getHeight() );
        }

    }

    /**
     * Banner 156 centered at y 25 when it is loaded, then strip title of the five in image 153,
     * centered at y 38.
     */
    private static void drawHeader( Frame frame, Graphics g, int title )
    {
        Image titles = ( Image )ResourcePool.getResource( 153, true );
        Image banner;
        if ( ( banner = ( Image )ResourcePool.getResource( 156, true ) ) != null ) {
            g.drawImage( banner, 120, 25, 17 );
        }

        ImageLoader.drawBar( frame, g, 240 - titles.getWidth() >> 1, 38, 20, titles, title, 5, 1 );
    }

    /**
     * The top cap sits at y and the bottom cap is drawn with TRANS_MIRROR_ROT180, anchored BOTTOM|LEFT at
     * y + height. The middle is filled only when height exceeds two caps.
     */
    private static void drawScrollTrack( Frame frame, Graphics g, int x, int y, int height )
    {
        ResourcePool.getResource( 147 );
        Image cap = ( Image )ResourcePool.getResource( 147, true );
        g.drawImage( cap, x, y, 20 );
        if ( height > cap.getHeight() * 2 ) {
            g.setColor( 0 );
            g.fillRect( x, y + cap.getHeight(), cap.getWidth(), height - cap.getHeight() * 2 );
            g.setColor( 8684676 );
            g.drawLine( x + 1, y + cap.getHeight(), x + 1, y + height - cap.getHeight() );
            g.drawLine(
                x - 2 + cap.getWidth(), y + cap.getHeight(),
                x - 2 + cap.getWidth(), y + height - cap.getHeight() );
        }

        frame.drawRegion( cap, 0, 0, cap.getWidth(), cap.getHeight(), Sprite.TRANS_MIRROR_ROT180, x, y + height, 36 );
    }

    /**
     * Same shape as the track but from image 148, starting 1 px higher and 4 px taller, with a
     * grey fill and white edge lines.
     */
    private static void drawScrollThumb( Frame frame, Graphics g, int x, int y, int height )
    {
        --y;
        height += 4;
        ResourcePool.getResource( 148 );
        Image cap = ( Image )ResourcePool.getResource( 148, true );
        g.drawImage( cap, x, y, 20 );
        if ( height > cap.getHeight() * 2 ) {
            g.setColor( 8684676 );
            g.fillRect( x + 1, y + cap.getHeight(), cap.getWidth() - 2, height - cap.getHeight() * 2 );
            g.setColor( 16777215 );
            g.drawLine( x + 1, y + cap.getHeight(), x + 1, y + height - cap.getHeight() );
            g.drawLine(
                x - 2 + cap.getWidth(), y + cap.getHeight(),
                x - 2 + cap.getWidth(), y + height - cap.getHeight() );
        }

        frame.drawRegion( cap, 0, 0, cap.getWidth(), cap.getHeight(), Sprite.TRANS_MIRROR_ROT180, x, y + height, 36 );
    }

    /**
     * The track's inner length is height minus two caps. The thumb length is that times visible /
     * total, and its top is position / total of it below the top cap, computed in long so the
     * products do not overflow int. Height 212, caps 10, total 26, visible 13 and position 13 give
     * inner 192, thumb 96 and top y + 106. total must not be 0.
     */
    public static void drawScrollBar( Frame frame, Graphics g, int x, int y, int height, int total, int visible, int position )
    {
        ResourcePool.getResource( 147 );
        Image cap = ( Image )ResourcePool.getResource( 147, true );
        drawScrollTrack( frame, g, x, y, height );
        long positionL = position;
        long visibleL = visible;
        long totalL = total;
        long thumbHeight = ( height - cap.getHeight() * 2 ) * visibleL / totalL;
        drawScrollThumb( frame, g, x, y +
            (int)( positionL * ( height - cap.getHeight() * 2 ) / totalL + cap.getHeight() ), (int)thumbHeight );
    }

    /**
     * Loader action 15 lays out the first page, then screen 28 shows it.
     */
    public final void showStory( int storyIndex )
    {
        this.storyIndex = storyIndex;
        goToScreen( 15, (byte)28, 0 );
    }

    /**
     * Chooses the picture and text for storyIndex; chapter and ending texts are indexed by
     * gameState.chapter. The text gets 210 px lines and the height left under the picture, less
     * 70.
     */
    public final void loadStory() {
        Image picture = ( Image )ResourcePool.getResource( 158 );
        ResourcePool.getResource( 159 );
        String story = null;
        switch( storyIndex )
        {
            case 0:
                story = "北宋宣和年间，宋徽宗在位，信用奸臣蔡京，童贯，高俅等人。政治腐败，军事糜烂，天灾连年。宋徽宗又穷侈极欲，四处搜刮“花石纲”，最终导致一系列的官逼民反，在这混乱之势中，众好汉揭竿而起，为这乱世开辟新的篇章。";
                picture = ( Image )ResourcePool.getResource( 158 );
                break;
            case 1:
                picture = ( Image )ResourcePool.getResource( 159 );
                story = TextTable.chapterTexts[gameState.chapter];
                break;
            case 2:
                picture = ( Image )ResourcePool.getResource( 158 );
                story = TextTable.endingTexts[gameState.chapter];
                break;
            default:
        }

        showText( story, 210, 320 - picture.getHeight() - 70 );
    }

    /**
     * The picture sits at y 34 on a black band of its height, with text starting 10 px below it.
     */
    private void drawStoryPage( Frame frame, Graphics g )
    {
        Image picture = null;
        switch( storyIndex )
        {
            case 0:
                picture = ( Image )ResourcePool.getResource( 158, true );
                break;
            case 1:
                picture = ( Image )ResourcePool.getResource( 159, true );
                break;
            case 2:
                picture = ( Image )ResourcePool.getResource( 158, true );
                break;
            default:
        }

        drawBackground( frame, g );
        g.setColor( 0 );
        g.fillRect( 0, 34, 240, picture.getHeight() );
        g.drawImage( picture, 120, 34, 17 );
        drawTextLines( g, 10, 34 + picture.getHeight() + 10 );
    }

    private void updateStory() {
        updateText();
    }

    /**
     * Lines per page is the height divided by font height plus 1: 130 px with a 14 px font gives
     * 8.
     */
    private void showText( String text, int lineWidth, int height )
    {
        charOffset = 0;
        this.text = text;
        this.lineWidth = lineWidth;
        linesLeft = height / ( font.getHeight() + 1 );
        linesPerPage = linesLeft;
        pageText();
    }

    /**
     * Builds the next page from charOffset. A line ends at '^' or a newline, which are dropped,
     * when its width passes lineWidth less one wide character, or at the end of the text. Returns
     * true when charOffset had already reached the last character before the call, so the call
     * after the last page reports finished and builds an empty page. A null text counts as
     * finished.
     */
    private boolean pageText() {
        if ( text == null ) {
            return true;
        }

        boolean finished = false;
        lineBuffer.removeAllElements();
        String line = "";
        if ( charOffset >= text.length() - 1 ) {
            finished = true;
        }

        linesLeft = linesPerPage;

        for ( int pos = charOffset; pos < text.length() && linesLeft > 0; ++pos ) {
            line = line + text.substring( pos, pos + 1 );
            if ( text.charAt( pos ) == '^' || text.charAt( pos ) == '\n' ||
                font.stringWidth( line ) > lineWidth - font.charWidth( '\u6c49' )
                || pos == text.length() - 1 ) {
                if ( text.charAt( pos ) == '\n' || text.charAt( pos ) == '^' ) {
                    line = line.substring( 0, line.length() - 1 );
                }

                lineBuffer.addElement( line );
                line = "";
                --linesLeft;
                if ( linesLeft == 0 ) {
                    break;
                }
            }

            // charOffset follows pos except when the page fills: the break skips this increment,
            // and the increment after the loop moves past the character that ended the page.
            ++charOffset;
        }

        ++charOffset;
        lines = null;
        lines = new String[lineBuffer.size()];

        for ( int index = 0; index < lines.length; ++index ) {
            lines[index] = ( String )lineBuffer.elementAt( index );
        }

        // A new page starts with no lines revealed.
        visibleLines = -1;
        lineTimer = 0;
        return finished;
    }

    /**
     * Revealed lines get a clip of their own row and the others a zero clip, so drawText draws
     * nothing for them.
     */
    private void drawTextLines( Graphics g, int x, int y )
    {
        g.setColor( 16777215 );

        for ( int index = 0; index < lines.length; ++index ) {
            if ( visibleLines >= index ) {
                g.setClip( x, y + index * ( font.getHeight() + 1 ),
                    lineWidth, g.getFont().getHeight() + 1 );
            } else {
                g.setClip( 0, 0, 0, 0 );
            }

            ImageLoader.drawText( g, lines[index], x, y + index * ( font.getHeight() + 1 ), 20 );
        }

    }

    /**
     * Reveals one more line every 10 frames until visibleLines reaches linesPerPage - 1, even when
     * the page has fewer lines. Confirm first reveals the whole page; once all of it shows,
     * confirm turns the page. When pageText reports finished, storyIndex decides what follows: 0
     * starts the run, 1 starts the chapter stage and 2 shows the hidden role notice through loader
     * action 11.
     */
    private void updateText() {
        if ( visibleLines < linesPerPage - 1 ) {
            ++lineTimer;
            if ( lineTimer == 10 ) {
                ++visibleLines;
                lineTimer = 0;
            }
        }

        ui:
        switch( pollKey( 0 ) )
        {
            case 5:
            case 6:
                if ( visibleLines == linesPerPage - 1 ) {
                    if ( pageText() ) {
                        switch( storyIndex )
                        {
                            case 0:
                                gameState.beginRun();
                                break ui;
                            case 1:
                                gameState.progress.select( gameState.mode, gameState.chapter );
                                gameState.nextStage();
                                break ui;
                            case 2:
                                // The ending text is followed by the ending picture, then the
                                // rankings.
                                goToScreen( 11, (byte)16, 0 );
                            default:
                                break ui;
                        }
                    }
                } else {
                    visibleLines = linesPerPage - 1;
                }
            default:
        }

    }

    /**
     * Each pair of distinct values 0..5 selects one of sections 0..14, and the reverse order
     * selects the same section with every speaker flag inverted. In mode 5 only the pair (3, 0) is
     * matched, giving section 15. An unmatched pair keeps the previous sectionIndex.
     */
    public final void startDialog( int first, int second )
    {
        Fighter2.globalPause = true;
        lineIndex = 0;
        textActive = true;
        if ( gameState.mode != 5 )
        {
            if ( first == 0 && second == 4 ) {
                selectSection( 0, false );
            } else if ( second == 0 && first == 4 ) {
                selectSection( 0, true );
            } else if ( first == 0 && second == 5 ) {
                selectSection( 1, false );
            } else if ( second == 0 && first == 5 ) {
                selectSection( 1, true );
            } else if ( first == 0 && second == 1 ) {
                selectSection( 2, false );
            } else if ( second == 0 && first == 1 ) {
                selectSection( 2, true );
            } else if ( first == 0 && second == 2 ) {
                selectSection( 3, false );
            } else if ( second == 0 && first == 2 ) {
                selectSection( 3, true );
            } else if ( first == 0 && second == 3 ) {
                selectSection( 4, false );
            } else if ( second == 0 && first == 3 ) {
                selectSection( 4, true );
            } else if ( first == 1 && second == 4 ) {
                selectSection( 5, false );
            } else if ( second == 1 && first == 4 ) {
                selectSection( 5, true );
            } else if ( first == 1 && second == 5 ) {
                selectSection( 6, false );
            } else if ( second == 1 && first == 5 ) {
                selectSection( 6, true );
            } else if ( first == 1 && second == 2 ) {
                selectSection( 7, false );
            } else if ( second == 1 && first == 2 ) {
                selectSection( 7, true );
            } else if ( first == 1 && second == 3 ) {
                selectSection( 8, false );
            } else if ( second == 1 && first == 3 ) {
                selectSection( 8, true );
            } else if ( first == 2 && second == 4 ) {
                selectSection( 9, false );
            } else if ( second == 2 && first == 4 ) {
                selectSection( 9, true );
            } else if ( first == 2 && second == 5 ) {
                selectSection( 10, false );
            } else if ( second == 2 && first == 5 ) {
                selectSection( 10, true );
            } else if ( first == 2 && second == 3 ) {
                selectSection( 11, false );
            } else if ( second == 2 && first == 3 ) {
                selectSection( 11, true );
            } else if ( first == 3 && second == 5 ) {
                selectSection( 12, false );
            } else if ( second == 3 && first == 5 ) {
                selectSection( 12, true );
            } else if ( first == 3 && second == 4 ) {
                selectSection( 13, false );
            } else if ( second == 3 && first == 4 ) {
                selectSection( 13, true );
            } else if ( first == 4 && second == 5 ) {
                selectSection( 14, false );
            } else if ( second == 4 && first == 5 ) {
                selectSection( 14, true );
            }
        } else if ( first == 3 && second == 0 ) {
            selectSection( 15, false );
        } else if ( second == 0 && first == 3 ) {
            selectSection( 15, true );
        }

        // Each dialog line is shown in chunks of at most 2 lines, 160 px wide.
        showDialog( TextTable.dialogLines[sectionIndex][lineIndex], 2, 160 );
    }

    /**
     * Copies the section's speaker flags, so inverting them leaves TextTable unchanged.
     */
    private void selectSection( int sectionIndex, boolean inverted )
    {
        this.sectionIndex = sectionIndex;
        firstSpeaks = new boolean[TextTable.firstSpeaks[this.sectionIndex].length];

        for ( int index = 0; index < firstSpeaks.length; ++index ) {
            firstSpeaks[index] = TextTable.firstSpeaks[this.sectionIndex][index];
            if ( inverted ) {
                firstSpeaks[index] = !firstSpeaks[index];
            }
        }

    }

    private void showDialog( String dialogText, int maxLines, int lineWidth )
    {
        this.dialogText = dialogText;
        charOffset = 0;
        layoutDialog( maxLines, lineWidth );
    }

    /**
     * Like pageText but without '^' or newline breaks: it takes up to maxLines lines from
     * charOffset, each ending when wider than lineWidth less one wide character. dialogHeight is
     * the line count times lineWidth, the reveal length that drawDialog scrolls through; two lines
     * of 160 give 320. Returns true when the previous chunk had already reached the end of the
     * text.
     */
    private boolean layoutDialog( int maxLines, int lineWidth )
    {
        if ( dialogText == null ) {
            return true;
        }
        postDialogTicks = -1;
        boolean finished = false;
        dialogLineWidth = lineWidth;
        dialogLinesLeft = maxLines;
        lineBuffer.removeAllElements();
        String line = "";
        if ( charOffset >= dialogText.length() - 1 ) {
            finished = true;
        }

        for ( int pos = charOffset; pos < dialogText.length() && maxLines > 0; ++pos ) {
            line = line + dialogText.substring( pos, pos + 1 );
            if ( font.stringWidth( line ) > lineWidth - font.charWidth( '\u6c49' ) || pos == dialogText.length() - 1 ) {
                lineBuffer.addElement( line );
                line = "";
                --maxLines;
                if ( maxLines == 0 ) {
                    break;
                }
            }

            ++charOffset;
        }

        ++charOffset;
        lines = null;
        lines = new String[lineBuffer.size()];

        for ( int index = 0; index < lines.length; ++index ) {
            lines[index] = ( String )lineBuffer.elementAt( index );
        }

        dialogScroll = -20;
        dialogHeight = lineBuffer.size() * dialogLineWidth;
        return finished;
    }

    /**
     * The reveal position rises 10 per frame from -20, and each line is clipped to that position
     * less 160 times its index, so the lines reveal one after another. Two lines, height 320,
     * finish after 35 frames at 330, and the next frame starts postDialogTicks. Bubble and
     * portrait face the speaker of the current line: the left portrait is the chapter's icon, the
     * right one the stage's.
     */
    public final void drawDialog( Frame frame, Graphics g, int x, int y )
    {
        if ( dialogScroll <= dialogHeight ) {
            dialogScroll += 10;
        } else if ( postDialogTicks == -1 ) {
            postDialogTicks = 0;
        }

        firstSpeaking = firstSpeaks[lineIndex];
        Image portraits = ( Image )ResourcePool.getResource( 165 );
        Image bubble = ( Image )ResourcePool.getResource( 164 );
        frame.drawRegion(
            bubble, 0, 0, bubble.getWidth(), bubble.getHeight(), firstSpeaking
                ? Sprite.TRANS_NONE
                : Sprite.TRANS_MIRROR, 0, y - 20, 20 );
        if ( firstSpeaking ) {
            ImageLoader.drawBar( frame, g, 17, y - 10, 20, portraits, Difficulty.iconFor(gameState.chapter),
                6, 1 );
        } else {
            ImageLoader.drawBar(
                frame, g, 223 - portraits.getWidth(), y - 10, 20, portraits, Difficulty.iconFor(gameState.stage), 6,
                1 );
        }

        g.setColor( 0 );

        for ( int index = 0; index < lines.length; ++index ) {
            int clipWidth;
            if ( ( clipWidth = dialogScroll - index * dialogLineWidth ) < 0 ) {
                clipWidth = 0;
            }

            g.setClip( x, y + ( index + 1 ) * ( font.getHeight() + 1 ), clipWidth, font.getHeight() );
            g.drawString( lines[index], x, y + ( index + 1 ) * ( font.getHeight() + 1 ), 20 );
        }
    }

    public final void updateDialog() {
        // Counts frames after the reveal ends; outside mode 5, the dialog advances by itself on
        // the 31st.
        if ( postDialogTicks >= 0 ) {
            ++postDialogTicks;
        }

        // The dialog takes its key before the fighters read theirs, so 5 and the left soft key
        // advance it.
        int key = pollKey( 0 );
        if ( gameState.fighters[0].playerControlled ) {
            gameState.fighters[0].handleInput();
        }

        if ( gameState.fighters[1].playerControlled ) {
            gameState.fighters[1].handleInput();
        }

        if ( gameState.mode != 5 && postDialogTicks > 30 ) {
            advanceDialog();
        }

        // Confirm keys 5 and 6 advance the dialog once per press.
        switch( key )
        {
            case 5:
            case 6:
                advanceDialog();
                break;
            default:
        }

    }

    /**
     * The first call finishes the reveal. Later calls lay out the next chunk of the same line;
     * once that reports the line finished, the next line of the section is shown. After the last
     * line, the dialog ends and gameState.advance is called.
     */
    private void advanceDialog() {
        if ( dialogScroll <= dialogHeight ) {
            dialogScroll = dialogHeight + 1;
        } else {
            if ( layoutDialog( dialogLinesLeft, dialogLineWidth ) ) {
                ++lineIndex;
                if ( lineIndex < TextTable.firstSpeaks[sectionIndex].length ) {
                    showDialog( TextTable.dialogLines[sectionIndex][lineIndex], 2, 160 );
                    return;
                }

                textActive = false;
                gameState.advance();
            }

        }
    }

    /**
     * Static setter that lets the loader worker fill the private introImages; returns what it set.
     */
    public static Image[] setIntroImages( GameCanvas canvas, Image[] images ) {
        canvas.introImages = images;
        return images;
    }

    public static Image[] getIntroImages( GameCanvas canvas ) {
        return canvas.introImages;
    }

    /**
     * Static setter for the private helpTitle, used by the loader worker; returns the title.
     */
    public static int setHelpTitle( GameCanvas canvas, int title ) {
        canvas.helpTitle = title;
        return title;
    }

    /**
     * Returns targetScreen, the screen the worker switches to after loading.
     */
    public static byte getTargetScreen( GameCanvas canvas ) {
        return canvas.targetScreen;
    }

    static {
        // Each key ring has 5 slots; itemCount 6 matches the six entries openMainMenu puts in
        // menuItems.
        keyBuffers[0] =  new int[5];
        keyReadIndex[0] = keyWriteIndex[0] =  0;
        keyBuffers[1] = new int[5];
        keyReadIndex[1] = keyWriteIndex[1] =  0;
        // Sound starts off until the sound prompt. firstRun makes the tutorial prompt appear on
        // the first new game.
        soundEnabled = false;
        itemCount = 6;
        barDivisor = 6;
        firstRun = true;
        rowDivisor = 6;
        // Ranking store names for modes 0, 1 and 2, which are also the indexes of rankings.
        modeNames = new String[] { "fight", "survive", "story" };
        scrollLength = 0;
    }
}
