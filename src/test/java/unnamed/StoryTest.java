/*
 * Plays story mode through the live game. The tests run in name order, and each one picks up from
 * the screen and game state the previous one left. The first wins two fights and checks the save,
 * and the second loses a fight on time. The third leaves the fight, spoils the level and chapter
 * in memory and reloads them from the save. The fourth wins the last fight to reach the ending and
 * the ranking, and the last checks the opponent order outside the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Story mode through the mode list: prologue, hero choice, story text, dialogs, saved progress,
 * a lost fight offered again, the ending and the rankings.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

    // the hero's story fight: its dialog advanced with 5, then two rounds won
    private static void winWithDialog(Difficulty state, int opponent) {
        GameCanvas canvas = Phone.canvas();
        Phone.waitFor("the dialog", () -> canvas.screenState == 2 && canvas.textActive);
        // The dialog shows before the fight, with the opponent already set as stage.
        assertEquals(opponent, state.stage);
        while (canvas.textActive) {
            Phone.press(53);
        }
        // One knockout per round; two won rounds win the fight.
        Phone.knockOut(state);
        Phone.knockOut(state);
    }

    @Test
    public void a_newStoryRunsPrologueChoiceTextDialogsAndSavesEachWin() {
        GameCanvas canvas = Phone.start();
        Phone.modeList(1);
        // Screen 28 shows story text; index 0 is the prologue, shown before the hero choice.
        Phone.waitState(28);
        assertEquals(0, canvas.storyIndex);
        Phone.turnPages();
        Difficulty state = GameCanvas.gameState;
        Phone.waitFor("the hero choice", () -> canvas.screenState == 2 && state.phase == Difficulty.PHASE_CHOICE);
        Phone.waitState(2);
        // Fire takes the hero the choice starts on. The text that follows is story 1 and begins
        // with chapterTexts[0].
        Phone.press(Phone.FIRE);
        Phone.waitState(28);
        assertEquals(1, canvas.storyIndex);
        assertTrue(TextTable.chapterTexts[0].startsWith(canvas.lineBuffer.elementAt(0).toString()));
        Phone.turnPages();
        Phone.waitFor("the dialog", () -> canvas.textActive);
        // The first dialog opens at section 2 with firstSpeaks[0] set.
        assertEquals(2, canvas.sectionIndex);
        assertTrue(canvas.firstSpeaks[0]);
        winWithDialog(state, 1);
        // Winning against opponent 1 raises the level to 1 before the fight against opponent 2.
        Phone.waitFor("the next fight", () -> state.progress.level == 1);
        winWithDialog(state, 2);
        // After the second win, stage moves to 3 and the save holds 1 in slot 0, level 2 in slot 6
        // and chapter 0 in slot 2.
        Phone.waitFor("the save", () -> state.stage == 3);
        RankingStore saved = new RankingStore("save");
        saved.open();
        assertEquals(1, saved.read(0));
        assertEquals(2, saved.read(6));
        assertEquals(0, saved.read(2));
    }

    @Test
    public void b_aLostFightIsOfferedAgainAtTheSameOpponent() {
        // Picks up at the dialog before the fight against opponent 3, where the previous test
        // stopped.
        Difficulty state = GameCanvas.gameState;
        Phone.waitFor("the dialog", () -> Phone.canvas().screenState == 2 && Phone.canvas().textActive);
        while (Phone.canvas().textActive) {
            Phone.press(53);
        }
        // Two rounds lost on time lose the fight, which is offered again at stage 3 with the level
        // still 2.
        Phone.loseOnTime(state);
        Phone.loseOnTime(state);
        Phone.waitFor("the fight again", () -> Phone.canvas().screenState == 2 && Phone.canvas().textActive);
        assertEquals(3, state.stage);
        assertEquals(2, state.progress.level);
    }

    @Test
    public void c_aSavedStoryGoesOnFromTheReadPromptAtTheNextOpponent() {
        Difficulty state = GameCanvas.gameState;
        GameCanvas canvas = Phone.canvas();
        Phone.waitFor("the dialog", () -> canvas.textActive);
        while (canvas.textActive) {
            Phone.press(53);
        }
        Phone.waitFor("the round", () -> state.phase == Difficulty.PHASE_FIGHT);
        Phone.leaveFight();
        // Level and chapter are spoiled in memory after leaving, so the values checked below can
        // come only from the save.
        state.progress.level = 0;
        state.chapter = 5;
        Phone.modeList(1);
        // Screen 34 is the read prompt, and SOFT_LEFT takes the save. The saved fight must open
        // with mode 0 and with chapter, level, stage, gold and keys as saved: 2000 gold and 2 keys
        // from the two wins.
        Phone.waitState(34);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the saved fight", () -> canvas.screenState == 2 && canvas.textActive);
        assertEquals(0, state.mode);
        assertEquals(0, state.chapter);
        assertEquals(2, state.progress.level);
        assertEquals(3, state.stage);
        assertEquals(2000, state.gold);
        assertEquals(2, state.keys);
    }

    @Test
    public void d_theLastWinShowsTheEndingItsPictureAndTheStoryRanking() {
        Difficulty state = GameCanvas.gameState;
        GameCanvas canvas = Phone.canvas();
        // Setting the level to one below STORY_FIGHTS makes the next win, against opponent 3, the
        // last one.
        state.progress.level = Difficulty.STORY_FIGHTS - 1;
        winWithDialog(state, 3);
        // Story 2 then shows the ending text, followed by screen 16 and the rankings on screen 20.
        // The story table's first entry holds 0, the gold and 3.
        Phone.waitState(28);
        assertEquals(2, canvas.storyIndex);
        assertTrue(TextTable.endingTexts[0].startsWith(canvas.lineBuffer.elementAt(0).toString()));
        Phone.turnPages();
        Phone.waitState(16);
        Phone.press(Phone.FIRE);
        Phone.waitState(20);
        assertEquals(0, canvas.rankings[0][0]);
        assertEquals(state.gold, canvas.rankings[0][1]);
        assertEquals(3, canvas.rankings[0][2]);
    }

    @Test
    public void e_opponentsComeInAFixedOrderOfTheOtherFive() {
        // Uses a Progress of its own, apart from the game. For each hero chosen, every level must
        // give an opponent not met before, give the same one when asked again, and never give the
        // hero.
        Progress progress = new Progress();
        for (int hero = 0; hero < 6; hero++) {
            progress.select(0, hero);
            boolean[] met = new boolean[6];
            for (progress.level = 0; progress.level < Difficulty.STORY_FIGHTS; progress.level++) {
                int opponent = progress.opponent();
                assertFalse(met[opponent]);
                met[opponent] = true;
                assertEquals(opponent, progress.opponent());
            }
            assertFalse(met[hero]);
        }
    }
}
