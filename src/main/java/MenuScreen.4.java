import java.util.Stack;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {

	public static int cardWidth;

	public static int activeCount;

	public static Sprite[][] cardSprites;

	public static Sprite[] iconSprites;

	public static BitmapFont font2;

	public int column2;

	public int row;

	private int posX = 0;

	public int itemWidth;

	public int itemHeight;

	public int itemType;

	public int frameIndex2;

	private boolean marked = false;

	public static long animStart;

	public static long elapsedTime;

	public static int frameIndex;

	public static int boardCols;

	public static int boardRows;

	private static Widget activeCell;

	public static Widget currentScreen;

	private static Sprite[] items;

	public static int buttonOffsetY;

	public static int buttonOffsetX;

	private static Widget popupWidget;

	private static Stack backStack;

	private static Stack historyStack;

	private static Stack pendingStack;

	public static Sprite backgroundImage;

	private static Thread loaderThread;

	public static boolean gameRunning;

	public static final int[] stepTable;

	private static Object[] pendingArgs;

	private static int itemIndex; // current tab/item selection index

	public static int currentState2;

	public static int cellSpacing;

	public static Sprite[] cardSprites2;

	private static BitmapFont bigFont;

	private static Sprite coinSprite;

	private static int tipSide;

	private static int tipAnchorX;

	private static int coinWidth;

	private static int coinHeight;

	public static int dirtyFlags;

	private static long flagTime1;

	private static long lastHintTime;

	private static long lastFlashTime;

	private static long lastDropTime;

	private static long lastTickTime;

	public static int idleTime;

	private static int idleFrames;

	private static Object pendingInfo;

	public static long currentTime;

	private static String helpLineOne;

	private static String helpLineTwo;

	private static String helpLineThree;

	public static String hintOne;

	public static String hintTwo;

	public static String hintThree;

	public static String hintFour;

	public static String ratioWord;

	public static String captionTop;

	public static String captionMiddle;

	public static final int[] valueTable;

	public static String[] tabNames;

	public static String[] tabTexts;

	public static String[] helpTexts;

	public static String hintTitle;

	public static String[][] boardLabels;

	public static String[] buttonLabels;

	public static int deckSize;

	private static int[] deck;

	private static char deckTop;

	public static String[] cardNames;

	public static int levelNumber;

	public static int timeLimit;

	public static int barWidth;

	public static int barHeight;

	public static Widget captionPanel;

	public static int screenHeight;

	public static int screenWidth;

	public static BitmapFont bodyFont;

	public static BitmapFont smallFont;

	public static BitmapFont boldFont;

	public static int depth;

	public static int cardId;

	// Display tab
	private static void drawTooltip(Graphics g) {
		String[] msg = null;

		if (Game.hasEnoughSelection()) {
			msg = new String[4];
			msg[0] = cardNames[Game.matchResult[0]];
			msg[1] = helpLineOne + Game.scores[1];
			if (Game.scores[6] > 0) msg[2] = helpLineTwo + Game.scores[6];
			if (Game.scores[7] > 0) msg[3] = helpLineThree + Game.scores[7];
		}

		if (msg != null) {
			BitmapFont f = smallFont;
			// calculate size of tooltip
			int height = 0;
			int width = 0;
			for (int i = 0; i < msg.length; i++) {
				if (msg[i] != null) {
					width = Math.max(width, f.stringWidth(msg[i]));
					height += f.height;
				}
			}
			int transx = buttonOffsetY;
			int transy = buttonOffsetX;

			int x;
			int y;
			MenuScreen ms = (MenuScreen) Game.selection.lastElement();
			// The tip goes to the horizontal side away from the selected cell. Columns below 3 put
			// it on the right, and rows up to 2 put it near the bottom.
			if (ms.column2 < 3 && ms.row <= 2) {
				// top left
				x = (screenWidth - width) - (transy << 1);
				y = (screenHeight - height) - boldFont.height;
			} else if (ms.column2 >= 3 && ms.row <= 2) {
				// top right
				x = 0;
				y = (screenHeight - height) - boldFont.height;
			} else if (ms.column2 < 3 && ms.row > 2) {
				// bottom left
				x = (screenWidth - width) - (transy << 1);
				y = (screenHeight - activeCount * 5) + (transx << 1);
			} else {
				// bottom right
				x = 0;
				y = (screenHeight - activeCount * 5) + (transx << 1);
			}
			// Cancels the offset added for the lower placements, so only the upper ones keep a
			// raised y.
			y -= transx << 1;
			MenuScreen.paintFrame(g, x + transy, y + transx, width, height);

			int writeoffset = 0;
			for (int i = 0; i < msg.length; i++) {
				if (msg[i] != null) {
					if (msg[i].indexOf(helpLineTwo) != -1) {
						bigFont.drawStringWithAnchor(g, msg[i], x + transy
								+ (width >> 1), y + transx + writeoffset
								* f.height, Graphics.HCENTER | Graphics.TOP);
					} else {
						msg[i].indexOf(helpLineThree);
						f.drawStringWithAnchor(g, msg[i], x + transy
								+ (width >> 1), y + transx + writeoffset
								* f.height, Graphics.HCENTER | Graphics.TOP);
					}
					writeoffset++;
				}
			}
		}
	}

	private static void drawPointer(Graphics g) {
		int transSpace = buttonOffsetY;
		int transy = buttonOffsetX;

		int x = 0;
		int y = 0;
		int clipx = captionPanel.posX;
		int clipy = captionPanel.posY;
		int clipw = captionPanel.sizeX;
		int cliph = captionPanel.sizeY;
		// frame offset of the pointer image for the current side
		int distance = tipSide * coinHeight;
		switch (tipSide) {
		case 0:// bottom
			x = tipAnchorX - (coinHeight >> 1);
			y = clipy - (coinWidth) - transSpace;
			break;
		case 1:// right
			y = tipAnchorX - (coinWidth >> 1);
			x = clipx + clipw + transy;
			break;
		case 2:// top
			x = tipAnchorX - (coinHeight >> 1);
			y = clipy + cliph + transSpace;
			break;
		case 3:// left
			y = tipAnchorX - (coinWidth >> 1);
			x = clipx - transy - coinHeight;
			break;
		}

		// The pointer image is a strip of four frames, one per side, each coinHeight wide. The
		// clip shows only the frame selected by distance.
		g.setClip(x, y, coinHeight, coinWidth);
		coinSprite.draw(g, x - distance, y);
		MenuScreen.setClipToScreen(g);
	}

	private static void drawTabs(Graphics g) {
		// background
		g.setColor(0x143060);
		int w = 128;
		int h = 130;
		int x = (screenWidth - w) >> 1;
		int y = (screenHeight - h);
		g.fillRect(x, y, w, h);
		g.setColor(0x8997B1);
		w -= 6;
		h -= 8;
		x = (screenWidth - w) >> 1;
		y += 4;
		g.fillRoundRect(x, y, w, h, 15, 15);

		// text window
		g.setColor(0x143060);
		w = 116;
		h = 40;
		x = (screenWidth - w) >> 1;
		// Moves down to the text window, and the matching -65 below returns to the top of the
		// panel for the cells.
		y += 65;
		g.fillRoundRect(x, y, w, h, 15, 15);
		// text
		bodyFont.drawStringWithAnchor(g, tabNames[itemIndex], screenWidth >> 1, y
				+ bodyFont.height, Graphics.TOP | Graphics.HCENTER);

		// tab cells
		w = 117;
		x = (screenWidth - w) >> 1;
		y -= 65;
		int startx = x + 3;

		// The cells form rows of three with a 39 pixel pitch. iconSprites needs as many entries as
		// gemCounts.
		for (int i = 0; i < Game.gemCounts.length; i++) {
			int tmpy;
			if (i >= 3) {
				tmpy = y + 34;
			} else {
				tmpy = y + 6;
			}
			int tmpx = startx + (i % 3) * 39;

			// draw background
			if (i == itemIndex) {
				g.setColor(0xff00);
			} else {
				g.setColor(0x143060);
			}
			g.fillRect(tmpx, tmpy, 33, 24);
			g.setColor(0x000000);
			g.fillRect(tmpx, tmpy, 8, 24);

			// text
			font2.drawStringWithAnchor(g, String.valueOf(Game.gemCounts[i]), tmpx + 4, tmpy
					+ 12, Graphics.HCENTER | Graphics.VCENTER);

			// sprite
			iconSprites[i].drawAligned(g, tmpx + 19, tmpy + 12, Graphics.HCENTER
					| Graphics.VCENTER);
		}
	}

	// Sets the given dirty flag and records when the matching timer started.
	public static void raiseFlag(int i) {
		dirtyFlags |= i;

		switch (i) {
		case 1:
			flagTime1 = currentTime;
			break;
		case 2:
			lastHintTime = currentTime;
			break;
		case 4:
			lastFlashTime = currentTime;
			break;
		case 8:
			lastDropTime = currentTime;
			break;
		case 16:
			elapsedTime = currentTime;
			break;
		case 32:
			animStart = currentTime;
			break;
		case 64:
			break;
		case 128:
			lastTickTime = currentTime;
			break;
		case 256:
			break;
		case 512:
			// Flag 512 restarts the idle scroll from just above the bold text line.
			idleTime = screenHeight - boldFont.height;
			idleFrames = 0;
			break;
		default:
			break;
		}
	}

	// Clears the given dirty flag and starts whatever follows it.
	private static void clearFlag(int i) {
		// The flags form a chain: clearing 4 raises 16, and clearing 16 resolves matches and
		// raises 32. Clearing 32 finishes the level when phase is 5.
		dirtyFlags &= ~i;

		switch (i) {
		case 4:
			raiseFlag(16);
			break;
		case 16:
			Game.resolveMatches(currentTime);
			raiseFlag(32);
			break;
		case 32:
			if (Game.phase == 5) {
				Game.phase = 0;
				Game.finishLevel(currentTime);
			}
			break;
		case 64:
			resetPendingState();
			break;
		default:
			break;
		}
	}

	// Shifts the stored timer starts by the given amount of time.
	private static void advanceTimers(int i) {
		// Shifting each start forward by the same amount leaves currentTime minus start unchanged
		// by that stretch of time.
		if (currentState2 == 5) {
			flagTime1 += i;
			lastHintTime += i;
			lastFlashTime += i;
			lastDropTime += i;
			lastTickTime += i;
			animStart += i;
			elapsedTime += i;
		}
		lastTickTime += i;
	}

	private static void showTip(String s, int x, int y, int w, int h) {
		setLayoutMode(3);
		setAlignment(Graphics.TOP | Graphics.LEFT);
		// The tip box is 76 wide (op, later hei) and 50 high (opp, later ww).
		final int op = 76;
		final int opp = 50;
		int nx = 0;
		int ny = 0;

		int height = y + h + (coinWidth);
		int hei = op;
		int ww = opp;
		ny = height;
		tipSide = 0;
		tipAnchorX = x + (w >> 1);
		// try the lower position first
		if (height + (opp) > screenHeight) {
			// use the upper position
			ny = y - ww - (coinWidth);
			tipSide = 2;
		}
		nx = x + (w >> 1) - (op >> 1);
		// With y == 0 only the right edge is clamped. Otherwise a box that runs off the left or
		// right is moved beside the target, and the pointer side and anchor switch to the vertical
		// axis.
		if (y != 0) {
			if (nx < 0) {// if off left
				tipSide = 3;
				nx = x + w + (coinHeight);
				ny = y + (h >> 1) - (opp >> 1);
				tipAnchorX = y + (h >> 1);
			} else if (nx + op > screenWidth) {// if off right
				tipSide = 1;
				nx = x - op - (coinHeight);
				ny = y + (h >> 1) - (opp >> 1);
				tipAnchorX = y + (h >> 1);
			}
			if (ny + ww > screenHeight) {
				// too long on the bottom of the screen
				ny = screenHeight - ww;
			}
			if (ny < 0) {
				// too long on the top
				ny = 0;
			}
			if (nx + op > screenWidth) {
				// too long on the right
				hei = screenWidth - nx;
			}
			if (nx < 0) {
				// too long on the left
				hei += nx;
				nx = 0;
			}
		} else {
			if (nx + op > screenWidth) {// if off right
				nx = screenWidth - op;
			}
		}
		showMessageAt(s, nx + buttonOffsetX, ny
				+ buttonOffsetY, hei - (buttonOffsetX << 1), ww - (buttonOffsetY << 1),
				smallFont, 5);
	}

	private static void showStats() {
		StringBuffer write = new StringBuffer();
		write.append(hintOne);
		write.append("\n\n").append(hintTwo).append("\n");
		write.append(Game.scores[0]).append("\n").append("(").append(hintThree).append(" = ")
				.append(levelNumber).append(")\n\n");
		write.append(hintFour).append("\n");
		write.append(Game.stats[0]).append("\n\n");
		write.append(ratioWord).append("\n");

		if (Game.slotsLeft > 0) {
			// Shows the number of used slots out of timeLimit next to the slot value.
			write.append(Game.slotsLeft * 100).append(" (").append(timeLimit - Game.slotsLeft)
					.append("/").append(timeLimit).append(") \n\n");
		} else {
			write.append(0).append("\n\n");
		}

		write.append(captionTop).append("\n");
		write.append(Game.highScore).append("\n\n");
		write.append(captionMiddle).append("\n");
		write.append(Game.lastReward);

		setAlignment(Graphics.TOP | Graphics.HCENTER);
		showMessage(write.toString(), 0, smallFont);
	}

	private static void showDetails(Object info) {
		try {

			if (info instanceof MenuScreen) {
				MenuScreen a = (MenuScreen) pendingInfo;
				showTip(joinLabels(a.frameIndex2, 1), a.posX, a.computeY(), cardWidth, activeCount);
				return;
			}
			int[] list = (int[]) info;

			// The int[] form is {column, card}, with columns spaced cellSpacing apart from x = 54.
			// Any exception drops the tip without showing it.
			int x = 54 + cellSpacing * list[0];
			int w = Math.max(cardSprites2[0].width, cardSprites2[list[1]].width);
			int h = cardSprites2[0].height + cardSprites2[list[1]].height;
			showTip(cardNames[list[1]] + "\n" + helpTexts[list[1]], x, 0,
					w, h);
		} catch (Exception e) {
			System.out.println("bleeeeee");
		}
	}

	public static int categoryOf(int i) {
		// Only ids 6 through 14 belong to category 0, and everything else is -1.
		if (i >= 6 && i <= 14) {
			return 0;
		}
		return -1;
	}

	private static void loadStrings() {
		tabNames = new String[19];
		tabTexts = new String[19];
		for (int i = 0; i < 19; i++) {
			// The string ids for each table are consecutive, so each loop adds its index to a base
			// id.
			tabTexts[i] = getString(1629421658 + i);
			tabNames[i] = getString(1629421678 + i);
		}

		helpTexts = new String[12];
		for (int i = 0; i < 12; i++) {
			// cardNames must already hold at least 12 entries, since it is filled here but not
			// allocated. helpTexts[0] stays null, and buildHelpText starts at 1.
			cardNames[i] = getString(1629421697 + i);
			if (i > 0) {
				helpTexts[i] = getString(1629421820 + i - 1);
			}
		}

		boardLabels = new String[4][8];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 8; j++) {
				boardLabels[i][j] = getString(1629421713 + i * 8 + j);
			}
		}

		buttonLabels = new String[4];
		for (int i = 0; i < 4; i++) {
			buttonLabels[i] = getString(1629421709 + i);
		}

		hintTitle = getString(1629421831);
	}

	private static void drawBackground(Graphics g, Sprite backgroundImage, int backColor) {
		// pattern fill or color fill ?
		if (backgroundImage != null) {
			for (int xx = 0; xx * backgroundImage.width < screenWidth; xx++) {
				for (int yy = 0; yy * backgroundImage.height < screenHeight; yy++) {
					backgroundImage.draw(g, xx * backgroundImage.width, yy
							* backgroundImage.height);
				}
			}
		} else fillBackground(g, backColor);
	}

	private static String joinLabels(int i, int num) {
		// i + num must not exceed the 19 loaded tab entries.
		StringBuffer sb = new StringBuffer();
		int len = i + num;
		for (int q = i; q < len; q++) {
			sb.append(tabNames[q]).append(":\n");
			sb.append(tabTexts[q]);
			if (q != len - 1) sb.append("\n\n");
		}

		return sb.toString();
	}

	private static String buildHelpText() {
		StringBuffer sb = new StringBuffer(hintTitle).append("\n\n");
		for (int q = 1; q < 12; q++) {
			sb.append(cardNames[q]).append(":\n");
			sb.append(helpTexts[q]);
			if (q != 11) sb.append("\n\n");
		}
		return sb.toString();
	}

	// Starts a new deck with the given number of extra cards
	public static void initDeck(int cardsOn) {
		// Ids 0..51 are the regular cards, and each extra card takes the next id.
		deckSize = 52 + cardsOn;
		deck = new int[deckSize];
		// deck[0..deckTop-1] holds the dealt cards and deck[deckTop..deckSize-1] holds those still
		// in the deck. Every move swaps across deckTop to keep this split.
		deckTop = 0;
		for (int i = 0; i < deckSize; i++)
			deck[i] = i;
	}

	// Position of the card among the cards still in the deck, or -1
	private static int findInDeck(int i) {
		int z = deckTop;
		for ((z) = (deckTop); ((z) < deckSize) && ((i) != deck[z]); ++z) ;
		if (z >= deckSize) return -1;
		else return z;
	}

	// Position of the card among the cards already dealt, or -1
	private static int findInHand(int i) {
		int z = 0;
		for (; z < deckTop && i != deck[z]; z++) ;
		if (i == deck[z]) return z;
		else return -1;
	}

	public static void takeCard(int i) // puts a specific card into the hand
	{
		int x = findInDeck(i);
		if (x != -1) {
			int j = deck[x];
			deck[x] = deck[deckTop];
			deck[deckTop] = j;
			deckTop++;
		}
	}

	public static int drawCard()// picks a random card out of the deck and returns it
	{
		// Picks uniformly among the undealt slots only.
		int x = deckTop + randomBelow(deckSize - deckTop);
		int i = deck[x];
		deck[x] = deck[deckTop];
		deck[deckTop] = i;
		deckTop++;
		return i;
	}

	public static void returnCard(int i)// puts a card that was dealt back into the deck
	{
		int x = findInHand(i);
		if (x != -1) {
			// Swaps the card into the last dealt slot, then shrinks the dealt part so that slot
			// becomes undealt.
			deckTop--;
			int j = deck[x];
			deck[x] = deck[deckTop];
			deck[deckTop] = j;
		}
	}

	public static int pickLowest()// picks the lowest ranked regular card left in the deck
	{
		int lowest = deck[deckTop];
		int start = deckTop;
		int end = deckSize;
		for (int i = start; i < end; i++) {
			// Extra cards (ids 52 and up) are never chosen, though the starting value is whatever
			// sits at deckTop.
			if (deck[i] < 52 && rankOf(deck[i]) < rankOf(lowest)) lowest = deck[i];
		}
		return lowest;
	}

	// Result: category, number of ranks that follow, then the ranks of the hand
	public static int[] classifyHand(int[] cards) {
		int[] toReturn = new int[7];
		int x = scoreHand(cards);
		int category = x / 371293;
		int lower = x % 371293;
		int asc = -1;
		int dsc = -1;
		int rpt = 0;

		switch (category) {
		case 8:
			// A straight flush topped by the ace (rank 12) is reported as category 9.
			if (lower == 12) category = 9;
			break;
		case 7:
			asc = lower / 13;
			rpt = 4;
			break;
		case 6:
			asc = lower / 13;
			dsc = lower % 13;
			rpt = 3;
			break;
		case 3:
			asc = lower / 169;
			rpt = 3;
			break;
		case 2:
			asc = lower / 169;
			dsc = (lower % 169) / 13;
			rpt = 2;
			break;
		case 1:
			// A pair stores its rank times 13^3 = 2197, above three kicker digits.
			asc = lower / 2197;
			rpt = 2;
			break;
		default:
			break;
		}
		if (asc != -1) {
			toReturn[1] = rpt;
			for (int i = 0; i < rpt; i++)
				toReturn[i + 2] = asc;

			if (category == 2) {
				toReturn[1] = rpt << 1;
				toReturn[1 + 3] = dsc;
				toReturn[1 + 4] = dsc;
			} else if (category == 6) {
				toReturn[1] = 5;
				toReturn[1 + 4] = dsc;
				toReturn[1 + 5] = dsc;
			}
		} else {
			toReturn[1] = cards[0];
			for (int i = 0; i < cards[0]; i++)
				toReturn[i + 2] = rankOf(cards[i + 1]);
		}
		toReturn[0] = category;

		return toReturn;
	}

	// Determines the highest straight in the given suit
	private static boolean findStraight(int[] cards, byte[] r,
										byte onSuit) {
		byte startPos = 0;
		boolean[] have = new boolean[13];
		for (; startPos < 13; startPos++) have[startPos] = false;
		for (startPos = 0; startPos < cards[0]; startPos++)
			if (suitOf(cards[1 + startPos]) == onSuit)
				have[rankOf(cards[1 + startPos])] = true;
		byte ensr = 0;
		byte high = 0;
		startPos = 0;
		// an ace also counts below the two
		if (have[12]) ensr++;
		for (; startPos < 13; startPos++) {
			if (have[startPos]) {
				if (++ensr >= 5) {
					high = startPos;
				}
			} else
				ensr = 0;
		}

		if (high == 0) {
			return false;
		}
		r[0] = high;
		return true;
	}

	// Sum of the highest remaining ranks in base 13, skipping the ignored ranks
	private static int kickerValue(byte[] callLvls, int number2, byte[] ignore) {
		int c = 0;
		int startPos = 12;
		while (number2 != 0) {
			while (startPos >= 0
					&& (callLvls[startPos] == 0 || startPos == ignore[0] || startPos == ignore[1]))
				startPos--;
			number2--;
			c += (intPow(13, number2) * startPos);
			startPos--;
		}
		return c;
	}

	// Sum of the highest ranks of the given suit in base 13
	private static int suitRankValue(int[] cards, int number,
									 byte onSuit) {
		int c = 0;
		boolean[] have = new boolean[13];
		byte startPos = 0;
		for (; startPos < 13; startPos++) have[startPos] = false;
		for (startPos = 0; startPos < cards[0]; startPos++)
			if (suitOf(cards[1 + startPos]) == onSuit)
				have[rankOf(cards[1 + startPos])] = true;
		startPos = 12;
		while (number != 0) {
			while (!have[startPos])
				startPos--;
			number--;
			c += (intPow(13, number) * startPos);
			startPos--;
		}
		return c;
	}

	private static int intPow(int number, int power) {
		int total = 1;
		byte i = 0;
		while (i++ < power)
			total *= number;
		return total;
	}

	// Ranks the given cards: category * 371293 (13^5) plus tie-break ranks in base 13
	private static int scoreHand(int[] cards) {
		int output = 0;
		boolean straight = false;
		boolean flush = false;

		byte numCards = (byte) (cards[0] >= 5 ? 5 : cards[0]);

		// n[c] = number of ranks held exactly c times
		byte[] n = new byte[6];
		byte[] a = new byte[13];
		byte[][] nRank = new byte[6][2];
		byte straightRank = 0;
		byte[] suits = new byte[4];
		byte topSuit = 0;
		byte i = 0;

		// reset all arrays
		for (i = 0; i < 13; i++)
			a[i] = 0;
		for (i = 0; i < 4; i++)
			suits[i] = 0;
		for (i = 0; i <= 5; i++)
			n[i] = 0;

		// count ranks and suits
		for (i = 0; i < cards[0]; i++) {
			byte tmpRank = (byte) rankOf(cards[1 + i]);
			byte tmpSuit = (byte) suitOf(cards[1 + i]);
			a[tmpRank]++;
			// advance previous group and increment for this one
			n[a[tmpRank]]++;
			// Moves this rank from the group of its old count to the group of its new count. For
			// example, the second king lowers n[1] and raises n[2].
			if (a[tmpRank] != 0) n[a[tmpRank] - 1]--;
			suits[tmpSuit]++;
			if (suits[tmpSuit] >= 5) {
				flush = true;
				topSuit = tmpSuit;
			}
		}
		// an ace also counts below the two
		byte consecutive = (byte) ((a[12] != 0) ? 1 : 0);
		for (i = 0; i < 6; i++) {
			// 13 is a rank no card has, so kickerValue ignores nothing for a group size that is
			// absent.
			nRank[i][0] = 13;
			nRank[i][1] = 13;
		}

		for (i = 0; i < 13; i++) {

			if (a[i] != 0) {
				if (++consecutive >= 5) {
					straightRank = i;
					straight = true;
				}
			} else
				consecutive = 0;

			byte find = a[i];
			if (find != 0) {
				// keep the two highest ranks for each group size
				nRank[find][1] = nRank[find][0];
				nRank[find][0] = i;
			}
		}
		byte[] sRank = new byte[1];
		sRank[0] = straightRank;

		if (n[5] != 0) {
			output += 3712930;
			output += nRank[5][0];
		} else if (straight && flush && findStraight(cards, sRank, topSuit)) {
			straightRank = sRank[0];
			{
				output += 2970344;
				output += straightRank;
			}
		} else if (n[4] != 0) {
			output += 2599051;
			output += (nRank[4][0] * 13);
		} else if (n[3] >= 2) {
			output += 2227758;
			output += (nRank[3][0] * 13);
			output += nRank[3][1];
		} else if (n[3] == 1 && n[2] != 0) {
			output += 2227758;
			output += nRank[3][0] * 13;
			output += nRank[2][0];
		} else if (flush) {
			output += 1856465;
			output += suitRankValue(cards, 5, topSuit);
		} else if (straight) {
			output += 1485172;
			output += straightRank;
		} else if (n[3] == 1) {
			output += 1113879;
			output += (nRank[3][0] * 13 * 13);
			output += kickerValue(a, numCards - 3, nRank[3]);
		} else if (n[2] >= 2) {
			output += 742586;
			output += (nRank[2][0] * 13 * 13);
			output += nRank[2][1] * 13;
			output += kickerValue(a, numCards - 4, nRank[2]);
		} else if (n[2] == 1) {
			output += 371293;
			output += (nRank[2][0] * 13 * 13 * 13);
			output += kickerValue(a, numCards - 2, nRank[2]);
		} else {
			output += kickerValue(a, numCards, nRank[2]);
		}
		return output;
	}

	/**
	 * Ids 0..51 are the regular cards. For example, 38 has rank 12 and suit 2. Ids from initDeck
	 * above 51 give a suit of 4 or more.
	 */
	public static int rankOf(int i) {
		return i % 13;
	}

	public static int suitOf(int i) {
		return i / 13;
	}

	public static int[] dispatchHand(int i, int type, int j, int k, int[] set,
			int castSize, int colorHint) {
		int[] cards = null;
		switch (type) {
		// type uses the category numbers of classifyHand. Any other value returns null.
		case 1:
			cards = dealPair(k, j, colorHint);
			break;
		case 2:
			cards = dealTwoPair(i, k, j, set, colorHint);
			break;
		case 3:
			cards = dealThreeOfAKind(i, k, j, set, colorHint);
			break;
		case 4:
			cards = dealStraight(i, k, j, colorHint, castSize, set);
			break;
		case 5:
			cards = dealFlush(i, k, j, set);
			break;
		case 6:
			cards = dealFullHouse(i, k, j, set, colorHint, castSize);
			break;
		case 7:
			cards = dealFourOfAKind(i, k, j, set, colorHint);
			break;
		case 8:
			cards = dealStraightFlush(i, k, j, set, colorHint, castSize);
			break;
		case 9:
			cards = dealRoyalFlush(i, k, j, set, colorHint, castSize);
			break;
		case 10:
			cards = dealFiveOfAKind(i, j, set);
			break;
		default:
			cards = null;
			break;
		}
		return cards;
	}
}
