/*
 * Drives HexBoard and MenuScreen tiles directly in the test JVM, with no host. Before each test,
 * emptyBoard resets the shared statics and fills a 6 by 5 grid with plain tiles. category hands a
 * length-prefixed card array to classifyHand. select places up to five cards down column 0 and
 * feeds them one by one to HexBoard.selectCell, which leaves its verdict in matchResult and its
 * points in scores. The timed tests start the clocks with initTime and move time only through the
 * milliseconds passed to processCells, pause, resume and isReady.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * HexBoard's rules on a board of engine tiles: hand evaluation (classifyHand for plain hands,
 * jokers filled in by dispatchHand through the buildPattern methods), the kinds that change a
 * hand's score, and the timed kinds.
 */
public class BoardRulesTest {
    /**
     * A card is its suit offset plus its rank, with suits 13 apart and rank 0 for a two, so SPADES
     * + KING is 39 + 11 = 50.
     */
    private static final int CLUBS = 0, DIAMONDS = 13, HEARTS = 26, SPADES = 39;
    private static final int TWO = 0, FIVE = 3, SIX = 4, NINE = 7, TEN = 8, KING = 11, ACE = 12;
    private static final int JOKER = 52;

    @Before
    public void emptyBoard() {
        // Every board static is replaced before each test, since the tests share one JVM and
        // earlier hands would otherwise leave scores, selections and goals behind.
        MenuScreen.handQuota = new int[11];
        MenuScreen.initDeck(2);
        HexBoard.selection = new Vector();
        HexBoard.scores = new int[8];
        HexBoard.cells = new MenuScreen[6][5];
        for (int col = 0; col < 6; col++) {
            for (int row = 0; row < 5; row++) {
                // Cards cycle through the clubs ranks by flat index col * 5 + row, so (2, 3),
                // index 13, holds CLUBS + TWO again; every tile starts with kind -1.
                HexBoard.cells[col][row] = new MenuScreen(col, row, CLUBS + TWO + (col * 5 + row) % 13, -1);
            }
        }
    }

    /**
     * Builds the array classifyHand reads, its length first: two cards a and b give {2, a, b}.
     * Only the category at index 0 of the result is kept.
     */
    private static int category(int... cards) {
        int[] hand = new int[cards.length + 1];
        hand[0] = cards.length;
        System.arraycopy(cards, 0, hand, 1, cards.length);
        return MenuScreen.classifyHand(hand)[0];
    }

    @Test
    public void classifiesPlainHands() {
        // Categories as classifyHand numbers them: 0 no hand, 1 pair, 2 two pairs, 3 three of a
        // kind, 4 straight, 5 flush, 6 full house, 7 four of a kind, 8 straight flush, 9 the
        // ten-to-ace straight flush.
        assertEquals(0, category(CLUBS + TWO, HEARTS + NINE));
        assertEquals(1, category(CLUBS + KING, HEARTS + KING));
        assertEquals(2, category(CLUBS + KING, HEARTS + KING, SPADES + FIVE, DIAMONDS + FIVE));
        assertEquals(3, category(CLUBS + NINE, HEARTS + NINE, SPADES + NINE));
        assertEquals(4, category(CLUBS + FIVE, HEARTS + SIX, SPADES + FIVE + 2, DIAMONDS + FIVE + 3, CLUBS + NINE));
        assertEquals(5, category(HEARTS + TWO, HEARTS + FIVE, HEARTS + NINE, HEARTS + KING, HEARTS + SIX));
        assertEquals(6, category(CLUBS + KING, HEARTS + KING, SPADES + KING, DIAMONDS + FIVE, CLUBS + FIVE));
        assertEquals(7, category(CLUBS + ACE, HEARTS + ACE, SPADES + ACE, DIAMONDS + ACE, CLUBS + FIVE));
        assertEquals(8, category(SPADES + FIVE, SPADES + SIX, SPADES + FIVE + 2, SPADES + FIVE + 3, SPADES + NINE));
        assertEquals(9, category(SPADES + TEN, SPADES + TEN + 1, SPADES + TEN + 2, SPADES + KING, SPADES + ACE));
    }

    @Test
    public void theWheelIsAStraightWithTheAceLow() {
        assertEquals(4, category(CLUBS + ACE, HEARTS + TWO, SPADES + TWO + 1, DIAMONDS + TWO + 2, CLUBS + FIVE));
    }

    /**
     * Every card and kind goes in before the first selectCell, so no selection sees a tile still
     * holding its default card. Column 0 has five rows, so at most five cards fit.
     */
    private static int[] select(int[][] cards) {
        for (int i = 0; i < cards.length; i++) {
            HexBoard.cells[0][i].setCard(cards[i][0]);
            HexBoard.cells[0][i].setType(cards[i].length > 1 ? cards[i][1] : -1);
        }
        for (int i = 0; i < cards.length; i++) {
            HexBoard.selectCell(0, i);
        }
        return HexBoard.matchResult;
    }

    @Test
    public void aJokerMakesAPairThreeOfAKind() {
        int[] result = select(new int[][] {{CLUBS + KING}, {HEARTS + KING}, {JOKER}});
        assertEquals(3, result[0]);
        assertEquals(3, result[1]);
        assertEquals(KING, result[2]);
        assertEquals(KING, result[4]);
    }

    @Test
    public void twoJokersWithTwoAcesMakeFourAces() {
        int[] result = select(new int[][] {{CLUBS + ACE}, {JOKER}, {HEARTS + ACE}, {JOKER + 1}});
        assertEquals(7, result[0]);
        assertEquals(ACE, result[5]);
    }

    @Test
    public void jokersCompleteAStraightFlush() {
        // Hearts five, six and nine leave gaps at seven and eight, which the two jokers fill.
        int[] result = select(new int[][] {{HEARTS + FIVE}, {HEARTS + SIX}, {JOKER}, {HEARTS + NINE}, {JOKER + 1}});
        assertEquals(8, result[0]);
        assertEquals(5, result[1]);
    }

    @Test
    public void twoJokersAloneArePairedAsAces() {
        // With no natural card to copy, two jokers alone still count as a pair, of aces.
        int[] result = select(new int[][] {{JOKER}, {JOKER + 1}});
        assertEquals(1, result[0]);
        assertEquals(ACE, result[2]);
    }

    @Test
    public void aSingleTileIsNoHand() {
        select(new int[][] {{CLUBS + KING}});
        assertNull(HexBoard.matchResult);
    }

    private static int pairOfFivesScoredWith(int kind, int otherKind) {
        // Each call starts from a fresh board, so the previous hand's score and selection do not
        // carry into scores[1].
        emptyBoardAgain();
        select(new int[][] {{CLUBS + FIVE, kind}, {HEARTS + FIVE, otherKind}});
        return HexBoard.scores[1];
    }

    private static void emptyBoardAgain() {
        // emptyBoard is an instance method, so the static helpers reach it through a throwaway
        // instance.
        new BoardRulesTest().emptyBoard();
    }

    @Test
    public void kindsMultiplyOrDivideAHandsScore() {
        int plain = pairOfFivesScoredWith(-1, -1);
        // 100 for a pair, 10 for each rank step of its two cards
        assertEquals(100 + 2 * (FIVE + 2) * 10, plain);
        // With plain at 100 + 2 * 5 * 10 = 200, kind 15 on one tile is expected to give 400 and
        // kind 16 600. Kinds 13 and 14 give 100 and, by integer division, 66.
        assertEquals(2 * plain, pairOfFivesScoredWith(15, -1));
        assertEquals(3 * plain, pairOfFivesScoredWith(16, -1));
        assertEquals(plain / 2, pairOfFivesScoredWith(13, -1));
        assertEquals(plain / 3, pairOfFivesScoredWith(14, -1));
        assertEquals("kind 17 cancels the divisor", plain, pairOfFivesScoredWith(13, 17));
        emptyBoardAgain();
        select(new int[][] {{CLUBS + TWO}, {HEARTS + NINE}});
        assertEquals("no hand costs points", -2000, HexBoard.scores[1]);
    }

    private static void allReadyAt(long start) {
        for (int col = 0; col < 6; col++) {
            for (int row = 0; row < 5; row++) {
                HexBoard.cells[col][row].initTime(start);
            }
        }
    }

    @Test
    public void aToggleBlocksItsNeighboursWhenReadyAndFreesThemWhenItFiresAgain() {
        // Kind 9 at (2, 2); in this grid its neighbours are the six tiles listed below.
        HexBoard.cells[2][2].setType(9);
        allReadyAt(0);
        // At 9999 ms the toggle is not yet ready. It fires 10000 ms after initTime, and again
        // 10000 ms later.
        HexBoard.processCells(false, 9999);
        assertFalse(HexBoard.cells[2][1].isBlocked());
        HexBoard.processCells(false, 10000);
        int[][] neighbours = {{2, 1}, {2, 3}, {1, 1}, {1, 2}, {3, 1}, {3, 2}};
        for (int[] n : neighbours) {
            assertTrue(n[0] + "," + n[1], HexBoard.cells[n[0]][n[1]].isBlocked());
        }
        assertFalse(HexBoard.cells[4][4].isBlocked());
        HexBoard.selectCell(2, 1);
        assertEquals("a blocked tile cannot be selected", 0, HexBoard.selection.size());
        HexBoard.processCells(false, 20000);
        for (int[] n : neighbours) {
            assertFalse(HexBoard.cells[n[0]][n[1]].isBlocked());
        }
    }

    @Test
    public void pausedTimeDoesNotCountDown() {
        MenuScreen bomb = HexBoard.cells[0][0];
        bomb.setType(10);
        bomb.initTime(0);
        // Pausing at 4000 and resuming at 9000 stops the clock for 5000 ms, so readiness moves
        // from 10000 to 15000.
        bomb.pause(4000);
        assertFalse(bomb.isReady(12000));
        bomb.resume(9000);
        assertFalse(bomb.isReady(14999));
        assertTrue(bomb.isReady(15000));
    }

    @Test
    public void aBombSwapsItsHighestNeighbourForTheLowestCardLeftAndGoes() {
        MenuScreen.initDeck(0);
        for (int col = 0; col < 6; col++) {
            for (int row = 0; row < 5; row++) {
                // Ranks 3 to 10 of diamonds, cycling every eight tiles and all below the king
                // placed next; each card dealt is taken from the deck.
                HexBoard.cells[col][row].setCard(DIAMONDS + FIVE + (col * 5 + row) % 8);
                MenuScreen.takeCard(HexBoard.cells[col][row].card);
            }
        }
        // (2, 1) is now the highest neighbour of (2, 2). No two was dealt, so a two is the lowest
        // card the deck still holds.
        HexBoard.cells[2][1].setCard(SPADES + KING);
        MenuScreen.takeCard(SPADES + KING);
        HexBoard.cells[2][2].setType(10);
        allReadyAt(0);
        HexBoard.processCells(false, 10000);
        assertEquals(TWO, HexBoard.cells[2][1].rank);
        assertEquals(-1, HexBoard.cells[2][2].kind);
    }

    @Test
    public void aShuffleKeepsEveryTileWhileADroppedTileIsStillSliding() {
        // a match cleared (2,1): the tile above dropped in, a new one came in on top
        MenuScreen dropped = HexBoard.cells[2][0];
        // The tile from (2, 0) now fills (2, 1) and is still sliding there after moveTo, while its
        // old slot holds a new ace.
        HexBoard.cells[2][1] = dropped;
        dropped.moveTo(2, 1);
        MenuScreen added = HexBoard.cells[2][0] = new MenuScreen(2, 0, CLUBS + ACE, -1);
        HexBoard.cells[2][2].setType(11);
        allReadyAt(0);
        HexBoard.processCells(false, 10000);
        Set<MenuScreen> tiles = new HashSet<MenuScreen>();
        for (int col = 0; col < 6; col++) {
            for (int row = 0; row < 5; row++) {
                tiles.add(HexBoard.cells[col][row]);
            }
        }
        // 30 distinct objects: the shuffle neither lost nor duplicated a tile, the sliding one
        // included.
        assertEquals(30, tiles.size());
        assertEquals("(2,0) is no neighbour of the shuffle", added, HexBoard.cells[2][0]);
    }
}
