import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * HexBoard's hand evaluation through the engine: classifyHand for plain hands, and jokers filled
 * in by dispatchHand (the buildPattern methods) when tiles are selected on the board.
 */
public class HandEvaluationTest {
    private static final int CLUBS = 0, DIAMONDS = 13, HEARTS = 26, SPADES = 39;
    private static final int TWO = 0, FIVE = 3, SIX = 4, NINE = 7, TEN = 8, KING = 11, ACE = 12;
    private static final int JOKER = 52;

    @Before
    public void emptyBoard() {
        MenuScreen.cooldownTimers = new int[11];
        MenuScreen.initDeck(2);
        HexBoard.selection = new Vector();
        HexBoard.scores = new int[8];
        HexBoard.cells = new MenuScreen[6][5];
        for (int col = 0; col < 6; col++) {
            for (int row = 0; row < 5; row++) {
                HexBoard.cells[col][row] = new MenuScreen(col, row, CLUBS + TWO + (col * 5 + row) % 13, -1);
            }
        }
    }

    private static int category(int... cards) {
        int[] hand = new int[cards.length + 1];
        hand[0] = cards.length;
        System.arraycopy(cards, 0, hand, 1, cards.length);
        return MenuScreen.classifyHand(hand)[0];
    }

    @Test
    public void classifiesPlainHands() {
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

    private static int[] select(int[][] cards) {
        for (int i = 0; i < cards.length; i++) {
            HexBoard.cells[0][i].setCard(cards[i][0]);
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
        int[] result = select(new int[][] {{HEARTS + FIVE}, {HEARTS + SIX}, {JOKER}, {HEARTS + NINE}, {JOKER + 1}});
        assertEquals(8, result[0]);
        assertEquals(5, result[1]);
    }

    @Test
    public void twoJokersAloneArePairedAsAces() {
        int[] result = select(new int[][] {{JOKER}, {JOKER + 1}});
        assertEquals(1, result[0]);
        assertEquals(ACE, result[2]);
    }

    @Test
    public void aSingleTileIsNoHand() {
        select(new int[][] {{CLUBS + KING}});
        assertNull(HexBoard.matchResult);
    }
}
