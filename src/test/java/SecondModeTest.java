/*
 * Tests for the second play mode, driven through the running MIDlet via Host: toBoard walks the
 * menu to the board of a chosen option, and the tests then read or patch the game's fields by
 * name. They check the per-kind quotas, goals and jokers that a choice loads, the refill and gem
 * award when a quota reaches zero, and the weight curves. They also check that a score saved by
 * quitting reaches the stats and the help screen, and the insertion rules of the five-entry
 * high-score table.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The second play mode: the three choices, energy tiles, curves and the high-score table. */
public class SecondModeTest {
    @Before
    public void atTheMainMenu() {
        // Each test starts at the main menu, so every test must end by returning there.
        Host.waitForMainMenu();
    }

    /** From the menu's second play item, past its intro the first time, to the board of a choice. */
    static void toBoard(int choice) {
        MenuScreensTest.choose(MenuScreensTest.text("highScoreAction"));
        // Only state 10 needs the extra FIRE; otherwise the menu goes straight to state 1.
        if (Host.state("mainMenu") == 10) {
            Host.press(Canvas.FIRE);
        }
        PlayTest.waitForState(1);
        Host.press(Canvas.FIRE);
        PlayTest.waitForState(2);
        // The option screen must draw every option item before the highlight is moved.
        assertTrue(Host.drawnText().containsAll(Arrays.asList((String[]) Host.get("optionItems"))));
        // Choice n takes n DOWN presses from the first option, so 0 selects the first.
        for (int i = 0; i < choice; i++) {
            Host.press(Canvas.DOWN);
        }
        Host.press(Canvas.FIRE);
        PlayTest.pastTheTips();
        PlayTest.waitForSlides();
    }

    @Test
    public void aChoiceLoadsTheTailOfTheLevelTable() {
        toBoard(1);
        assertEquals(2, ((Integer) PlayTest.board("mode")).intValue());
        assertEquals(1, ((Integer) PlayTest.board("selCol")).intValue());
        int[] goals = (int[]) Host.get("handQuota");
        assertEquals(3, goals[1]);
        assertEquals(2, goals[2]);
        assertEquals(2, goals[3]);
        assertEquals(-1, goals[4]);
        // 7 is 3 + 2 + 2, the sum of the positive quotas; the -1 at index 4 adds nothing.
        assertEquals(7, Host.getInt("goalsLeft"));
        assertEquals("the jokers of the middle choice", 2, Host.getInt("jokerCount"));
        assertEquals(4, ((int[][]) Host.get("curveKeys")).length);
        PlayTest.quitToMainMenu();
    }

    @Test
    public void anEmptiedEnergyTileIsRefilledAndAwardsAGem() {
        toBoard(0);
        PlayTest.knownBoard();
        int[] goals = (int[]) Host.get("handQuota");
        // With one left, the pair that confirmThePair scores on the known board empties this
        // quota.
        goals[1] = 1;
        PlayTest.confirmThePair();
        assertEquals("refilled", 3, goals[1]);
        int[] gems = (int[]) PlayTest.board("gemCounts");
        assertEquals(1, gems[0] + gems[1] + gems[2]);
        // 700 is 200 for the pair plus the 500 award, which the state-9 message also shows.
        assertEquals(200 + 500, ((int[]) PlayTest.board("scores"))[0]);
        // 200 * 300 / 5000 = 60000 / 5000 = 12.
        assertEquals("the weight of kind 0 follows its curve", 200 * 300 / 5000, ((int[]) Host.get("kindWeights"))[0]);
        // 60000 / 8000 truncates to 7, so the weight is 393.
        assertEquals("kind 3 falls from 400 to 100", 400 - 200 * 300 / 8000, ((int[]) Host.get("kindWeights"))[3]);
        PlayTest.waitForState(9);
        assertTrue(Host.drawnText().toString().contains((String) PlayTest.board("messagePrefix") + 500));
        Host.press(Canvas.FIRE);
        PlayTest.waitForState(5);
        PlayTest.quitToMainMenu();
    }

    @Test
    public void theScoreOfAGameEndedFromThePauseMenuEntersTheTable() {
        toBoard(2);
        ((int[]) PlayTest.board("scores"))[0] = 700;
        PlayTest.quitToMainMenu();
        assertEquals(700, ((int[]) Host.call("getStats", 2))[0]);
        // The help item's screen draws the saved table, so 700 must appear among its texts.
        MenuScreensTest.choose(MenuScreensTest.text("helpAction"));
        assertTrue(Host.drawnText().contains("700"));
        Host.press(Host.RIGHT_SOFT);
        Host.waitForMainMenu();
    }

    @Test
    public void aScoreAboveTheFifthEntersAtItsPlaceAndALowerOneDoesNot() {
        Host.onHost(new Runnable() {
            public void run() {
                int[] table = (int[]) Host.get("highScores");
                System.arraycopy(new int[] {500, 400, 300, 200, 100}, 0, table, 0, 5);
                assertTrue((Boolean) Host.invoke("isAboveThreshold", 350, 2));
                Host.invoke("addHighScore", 350, 60);
                // 350 goes in at index 2, pushing 300 and 200 down and dropping 100.
                assertArrayEquals(new int[] {500, 400, 350, 300, 200}, table);
                // After the insert the fifth entry is 200, and an equal score does not qualify.
                assertFalse((Boolean) Host.invoke("isAboveThreshold", 200, 2));
                assertTrue("the first mode keeps any score", (Boolean) Host.invoke("isAboveThreshold", 0, 0));
                Host.invoke("addHighScore", 900, 60);
                // A new top score shifts every entry down and drops the old fifth, 200.
                assertArrayEquals(new int[] {900, 500, 400, 350, 300}, table);
            }
        });
    }
}
