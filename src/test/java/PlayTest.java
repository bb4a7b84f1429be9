/*
 * Drives play through the host by key presses. Static helpers walk from the main menu to the row
 * list, the level list, the tips and the board, and quitToMainMenu leaves through the pause menu,
 * so each test ends where the next one starts. knownBoard swaps the dealt cards for a fixed
 * layout, and confirmThePair plays its pair of fives, giving the scoring, winning and losing tests
 * the same start. Board statics are read through HexBoard as the host loaded it, engine statics
 * through Host.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Play: the pickers, the board, hands, the end of a level, the items and the pause menu. */
public class PlayTest {
    static final Class<?> BOARD = boardClass();

    static Class<?> boardClass() {
        Host.start();
        return Host.board();
    }

    static Object board(String name) {
        return Host.get(BOARD, name);
    }

    static int state() {
        return Host.getInt("gameState");
    }

    /**
     * The condition runs on the event thread and paints a frame into a throwaway TextGraphics
     * before each check. It holds only on screen 2, with the wanted play state and gameScreen 0.
     */
    static void waitForState(final int state) {
        Host.waitFor("play state " + state, new Host.Condition() {
            public boolean holds() {
                Host.invoke("paintScene", new Host.TextGraphics());
                return Host.getInt("screenIndex") == 2 && state() == state && Host.state("gameScreen") == 0;
            }
        });
    }

    /** From the main menu to the row list of the game screen, past the first-play text or by the
     * level-result menu's second item. */
    static void toRowList() {
        Host.waitForMainMenu();
        MenuScreensTest.choose(MenuScreensTest.text("resumeAction"));
        // State 9 is the level-result menu, whose second item leads to the row list; on the
        // first-play text, FIRE alone goes on.
        if (Host.state("mainMenu") == 9) {
            Host.press(Canvas.DOWN);
        }
        Host.press(Canvas.FIRE);
        waitForState(1);
    }

    /** From the row list into the first level, past the tips of its new kinds, to the board. */
    static void toBoard() {
        toRowList();
        // FIRE on the row list opens the level list (state 3), and FIRE there starts the first
        // level.
        Host.press(Canvas.FIRE);
        waitForState(3);
        Host.press(Canvas.FIRE);
        pastTheTips();
        waitForSlides();
    }

    /** Past the tips on a level's new kinds (state 4) to the board (state 5). */
    static void pastTheTips() {
        // Each FIRE passes one tip; a level without new kinds goes to state 5 directly.
        while (state() == 4) {
            Host.press(Canvas.FIRE);
        }
        waitForState(5);
    }

    /** Tiles slide for 250 ms (flag 0x20); the board takes its next move after that. */
    static void waitForSlides() {
        Host.waitFor("the slides to end", new Host.Condition() {
            public boolean holds() {
                Host.invoke("paintScene", new Host.TextGraphics());
                return (Host.getInt("dirtyFlags") & 0x20) == 0;
            }
        });
    }

    /** Back from the game: its screen goes back to the one it was started from, then to the menu. */
    static void backToMainMenu() {
        Host.waitFor("the menu screen", new Host.Condition() {
            public boolean holds() {
                return Host.getInt("screenIndex") == 1;
            }
        });
        // Each right soft key steps back one menu screen until the list, state 0.
        while (Host.state("mainMenu") != 0) {
            Host.press(Host.RIGHT_SOFT);
        }
    }

    /** The pause menu (opened unless it is), its quit entry, its yes, then back to the main menu. */
    static void quitToMainMenu() {
        if (Host.state("gameScreen") != 3) {
            Host.press(Host.RIGHT_SOFT);
        }
        assertEquals(3, Host.state("gameScreen"));
        // The quit entry is the one whose line reads helpLabel2; the FIRE, DOWN, FIRE after it
        // open the question and answer it.
        while (!Host.get("helpLabel2").equals(Host.call("getCurrentLine", Host.get("mainWindow")))) {
            Host.press(Canvas.DOWN);
        }
        Host.press(Canvas.FIRE);
        Host.press(Canvas.DOWN);
        Host.press(Canvas.FIRE);
        backToMainMenu();
    }

    @Before
    public void atTheMainMenu() {
        Host.waitForMainMenu();
    }

    @Test
    public void loadingThenTheRowAndLevelListsAndBack() {
        toRowList();
        List<String> drawn = Host.drawnText();
        String[] rows = (String[]) Host.get("buttonLabels");
        assertTrue(drawn.toString(), drawn.contains(rows[0]) && !drawn.contains(rows[1]));
        Host.press(Canvas.FIRE);
        waitForState(3);
        String[][] levels = (String[][]) Host.get("boardLabels");
        assertTrue(Host.drawnText().contains(levels[0][0]));
        Host.press(Host.RIGHT_SOFT);
        waitForState(1);
        Host.press(Host.RIGHT_SOFT);
        backToMainMenu();
    }

    @Test
    public void theBoardIsDealtAndTheCursorSelectsTiles() {
        toBoard();
        Object[][] cells = (Object[][]) board("cells");
        Set<Integer> cards = new HashSet<Integer>();
        for (int col = 0; col < 6; col++) {
            for (int row = 0; row < 5; row++) {
                assertEquals(col, Host.field(cells[col][row], "col"));
                assertEquals(row, Host.field(cells[col][row], "row"));
                cards.add(Host.field(cells[col][row], "card"));
            }
        }
        assertEquals("each tile a card of its own", 30, cards.size());
        int[] goals = (int[]) Host.get("handQuota");
        int row = ((Integer) board("selRow")).intValue(), col = ((Integer) board("selCol")).intValue();
        // For the level picked at selRow and selCol, the pair goal is 2 + selRow and one goal sits
        // at index 2 + selCol % 5. goalsLeft is 3 + selRow, the pair goal plus one.
        assertEquals("the level's goals: pairs", 2 + row, goals[1]);
        assertEquals(1, goals[2 + col % 5]);
        assertEquals(3 + row, Host.getInt("goalsLeft"));
        // From (2, 2), one press right and one down move the cursor to (3, 3). The first FIRE
        // marks that tile 2, and the second clears it.
        Host.press(Canvas.RIGHT);
        Host.press(Canvas.DOWN);
        assertEquals(3, Host.getInt("cursorX"));
        assertEquals(3, Host.getInt("cursorY"));
        Host.press(Canvas.FIRE);
        assertEquals(2, Host.field(cells[3][3], "mark"));
        Host.press(Canvas.FIRE);
        assertEquals(0, Host.field(cells[3][3], "mark"));
        quitToMainMenu();
    }

    static final int FIVE = 3, CLUBS = 0, HEARTS = 26;

    /** A known board: no special kinds, the cards dealt in order, two fives at (0, 0) and (0, 1). */
    static Object[][] knownBoard() {
        // All changes happen in one task on the event thread, so no tick sees a half-set board.
        final Object[][] cells = (Object[][]) board("cells");
        Host.onHost(new Runnable() {
            public void run() {
                for (int col = 0; col < 6; col++) {
                    for (int row = 0; row < 5; row++) {
                        Host.invokeOn(cells[col][row], "setType", -1);
                        // 14 + col * 5 + row gives cards 14 to 43 down the columns; then (0, 0)
                        // and (0, 1) get the fives, cards 3 and 29.
                        Host.invokeOn(cells[col][row], "setCard", 14 + col * 5 + row);
                    }
                }
                Host.invokeOn(cells[0][0], "setCard", CLUBS + FIVE);
                Host.invokeOn(cells[0][1], "setCard", HEARTS + FIVE);
            }
        });
        return cells;
    }

    /** The cursor from (2, 2) to the pair at (0, 0) and (0, 1), both selected, then confirmed. */
    static void confirmThePair() {
        // Two presses left and two up reach (0, 0). FIRE, DOWN, FIRE select it and (0, 1), and
        // matchResult then reads category 1, a pair.
        Host.press(Canvas.LEFT);
        Host.press(Canvas.LEFT);
        Host.press(Canvas.UP);
        Host.press(Canvas.UP);
        Host.press(Canvas.FIRE);
        Host.press(Canvas.DOWN);
        Host.press(Canvas.FIRE);
        assertEquals(1, ((int[]) board("matchResult"))[0]);
        // The left soft key confirms the hand: phase 5 while it resolves, then another phase and a
        // null matchResult.
        Host.press(Host.LEFT_SOFT);
        assertEquals(5, ((Integer) board("phase")).intValue());
        Host.waitFor("the hand to be resolved", new Host.Condition() {
            public boolean holds() {
                Host.invoke("paintScene", new Host.TextGraphics());
                return ((Integer) board("phase")).intValue() != 5 && board("matchResult") == null;
            }
        });
    }

    @Test
    public void aConfirmedPairScoresLowersItsGoalAndIsReplaced() {
        toBoard();
        Object[][] cells = knownBoard();
        Object used = cells[0][0];
        int[] goals = (int[]) Host.get("handQuota");
        int pairs = goals[1];
        int goalTotal = Host.getInt("goalsLeft");
        confirmThePair();
        // a pair of fives: 100 for the hand, 10 for each rank step of its two cards
        assertEquals(100 + 2 * (FIVE + 2) * 10, ((int[]) board("scores"))[0]);
        // The pair goal and goalsLeft each drop by one, and (0, 0) holds a different tile object.
        assertEquals(pairs - 1, goals[1]);
        assertEquals(goalTotal - 1, Host.getInt("goalsLeft"));
        assertNotSame(used, ((Object[][]) board("cells"))[0][0]);
        quitToMainMenu();
    }

    @Test
    public void theLastGoalWinsTheLevelSavesAndUnlocksTheNext() {
        toBoard();
        knownBoard();
        int[] goals = (int[]) Host.get("handQuota");
        // All goals are -1 except one pair, with goalsLeft 1, so the pair confirmed next wins the
        // level.
        Arrays.fill(goals, -1);
        goals[1] = 1;
        Host.set(Host.engine, "goalsLeft", 1);
        confirmThePair();
        // The win is expected to leave phase 2 with cursorCol 1, then pass states 10 and 8 before
        // the level list returns showing levels[0][1].
        assertEquals(2, ((Integer) board("phase")).intValue());
        assertEquals(1, ((Integer) board("cursorCol")).intValue());
        waitForState(10);
        Host.press(Canvas.FIRE);
        waitForState(8);
        Host.press(Canvas.FIRE);
        waitForState(3);
        String[][] levels = (String[][]) Host.get("boardLabels");
        assertTrue(Host.drawnText().contains(levels[0][1]));
        // Index 2 of slot 0's stats holds 1 after the win, and the record written is 512 bytes.
        assertEquals("the next level is saved", 1, ((int[]) Host.call("getStats", 0))[2]);
        byte[] record = (byte[]) Host.call("readStoreRecord", 0, 1);
        assertEquals(512, record.length);
        Host.press(Host.RIGHT_SOFT);
        waitForState(1);
        Host.press(Host.RIGHT_SOFT);
        backToMainMenu();
    }

    @Test
    public void anItemSortsTheBoardByRank() {
        toBoard();
        final Object[][] cells = knownBoard();
        ((int[]) board("gemCounts"))[1] = 1;
        // '*' is 42, outside 0 to 20, so Host.key sends it as a raw key code rather than mapping a
        // game action. With one item in gemCounts[1], it opens state 6.
        Host.key('*');
        Host.ticks(3);
        assertEquals(6, state());
        Host.press(Canvas.RIGHT);
        Host.press(Canvas.FIRE);
        assertEquals(5, state());
        assertEquals(0, ((int[]) board("gemCounts"))[1]);
        int last = 99;
        // Row-major walk, flat 0 to 29 as (flat % 6, flat / 6), in which ranks must never rise.
        // The slots are sorted at once, before the slides end.
        for (int flat = 0; flat < 30; flat++) {
            int rank = Host.field(cells[flat % 6][flat / 6], "rank");
            assertTrue("rank " + rank + " after " + last + " at " + flat, rank <= last);
            last = rank;
        }
        waitForSlides();
        for (int flat = 0; flat < 30; flat++) {
            assertEquals("a tile takes its slot when its slide ends", flat % 6, Host.field(cells[flat % 6][flat / 6], "col"));
            assertEquals(flat / 6, Host.field(cells[flat % 6][flat / 6], "row"));
        }
        quitToMainMenu();
    }

    /**
     * Moves down the pause menu until the current line equals the given text field, then fires it.
     */
    static void choosePauseEntry(String field) {
        while (!Host.get(field).equals(Host.call("getCurrentLine", Host.get("mainWindow")))) {
            Host.press(Canvas.DOWN);
        }
        Host.press(Canvas.FIRE);
    }

    @Test
    public void thePauseMenuResumesRestartsAndShowsTheHelp() {
        toBoard();
        Host.press(Host.RIGHT_SOFT);
        assertEquals(3, Host.state("gameScreen"));
        assertEquals("paused", 3, ((Integer) board("phase")).intValue());
        assertTrue(Host.drawnText().containsAll(Arrays.asList((String[]) Host.get("pauseMenuItems"))));
        choosePauseEntry("resumeItem");
        waitForState(5);
        assertEquals(0, ((Integer) board("phase")).intValue());

        Object tile = ((Object[][]) board("cells"))[0][0];
        int card = Host.field(tile, "card");
        Host.press(Host.RIGHT_SOFT);
        // The confirmYesLabel entry opens gameScreen 6, and DOWN and FIRE there deal the level
        // again, so (0, 0) changes its card or its tile.
        choosePauseEntry("confirmYesLabel");
        assertEquals(6, Host.state("gameScreen"));
        Host.press(Canvas.DOWN);
        Host.press(Canvas.FIRE);
        pastTheTips();
        assertTrue("a new deal", card != Host.field(tile, "card") || tile != ((Object[][]) board("cells"))[0][0]);

        Host.press(Host.RIGHT_SOFT);
        // The confirmNoLabel entry opens gameScreen 4 at menu page 0, and FIRE opens page 3 with
        // errorText. Each right soft key then steps back: to 4, to 3, then to the board.
        choosePauseEntry("confirmNoLabel");
        assertEquals(4, Host.state("gameScreen"));
        assertEquals(0, Host.state("menuPage"));
        Host.press(Canvas.FIRE);
        assertEquals(3, Host.state("menuPage"));
        assertTrue(Host.drawnText().contains(Host.get("errorText")));
        Host.press(Host.RIGHT_SOFT);
        assertEquals(4, Host.state("gameScreen"));
        Host.press(Host.RIGHT_SOFT);
        assertEquals(3, Host.state("gameScreen"));
        Host.press(Host.RIGHT_SOFT);
        waitForState(5);
        quitToMainMenu();
    }

    @Test
    public void aKind7TileOnTheBottomRowLosesTheLevelAndItCanBeRetried() {
        toBoard();
        final Object[][] cells = knownBoard();
        Host.onHost(new Runnable() {
            public void run() {
                // Kind 7 at (3, 4), row 4 being the bottom row. Once the pair resolves, the board
                // enters phase 1, and play state 7 shows titleText.
                Host.invokeOn(cells[3][4], "setType", 7);
            }
        });
        confirmThePair();
        assertEquals(1, ((Integer) board("phase")).intValue());
        waitForState(7);
        assertTrue(Host.drawnText().toString().contains((String) board("titleText")));
        // The left soft key retries the level, through its tips again.
        Host.press(Host.LEFT_SOFT);
        pastTheTips();
        quitToMainMenu();
    }
}
