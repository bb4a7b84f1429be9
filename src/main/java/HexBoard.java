import java.util.Vector;

public final class HexBoard {
	public static int phase;
	public static int curCol;
	public static int selRow;
	public static int selCol;
	public static int prevRow;
	public static int lastRow;
	public static int prevCol;
	public static boolean swapped;
	public static boolean reshuffle;
	public static int cursorCol;
	public static int cursorRow;
	public static int mode;
	public static int savedPhase;
	private static int comboStreak;
	private static int idleCount;
	public static int matchTotal;
	public static int bestRound;
	public static int slotsLeft;
	public static int lastReward;
	public static int[] stats;
	public static boolean[] levelsDone;
	public static int[] scores;
	public static int[] gemCounts;
	public static String message;
	public static String titleText;
	public static String detailText;
	public static String messagePrefix;
	public static String messageMiddle;
	public static String messageSuffix;
	private static boolean bonusPending;
	public static MenuScreen[][] cells;
	public static boolean[] cellsLocked;
	private static boolean[] claimed;
	public static int[] matchResult;
	private static int[] typeCounts;
	public static Vector selection;
	public static Vector cleared;
	private static long startTime;

	static {
		HexBoard.cursorCol = 0;
		HexBoard.cursorRow = 0;
		HexBoard.swapped = false;
		HexBoard.stats = new int[9];
		HexBoard.gemCounts = new int[6];
		HexBoard.message = "";
		HexBoard.typeCounts = new int[14];
	}

	// levels are laid out eight to a row
	public static void setCursor(final int idx) {
		HexBoard.curCol = (HexBoard.cursorCol = idx % MenuScreen.levelsPerRow);
		HexBoard.cursorRow = idx / MenuScreen.levelsPerRow;
		HexBoard.selRow = HexBoard.cursorRow;
		HexBoard.selCol = HexBoard.cursorCol;
	}

	public static void startLevel(final long now, final boolean firstLevel) {
		HexBoard.levelsDone = new boolean[4];
		HexBoard.scores = new int[8];
		System.arraycopy(MenuScreen.getStats(HexBoard.mode), 0, HexBoard.stats, 0, 9);
		HexBoard.matchTotal = 0;
		if (HexBoard.mode != 2) {
			for (int i = 0; i < 6; ++i) {
				HexBoard.gemCounts[i] = HexBoard.stats[i + 3];
				HexBoard.matchTotal += HexBoard.gemCounts[i];
			}
		} else {
			HexBoard.gemCounts = new int[6];
		}
		HexBoard.comboStreak = 0;
		HexBoard.idleCount = 0;
		HexBoard.bestRound = 0;
		HexBoard.startTime = now;
		HexBoard.selection = new Vector(2);
		HexBoard.cleared = new Vector(2);
		HexBoard.claimed = MenuScreen.getAchievements();
		HexBoard.cellsLocked = MenuScreen.getAchievedLevels();
		MenuScreen.loadLevel(HexBoard.selRow, HexBoard.selCol);
		HexBoard.slotsLeft = MenuScreen.moveLimit;
		if (firstLevel) {
			MenuScreen.initDeck(MenuScreen.jokerCount);
			if (HexBoard.cells == null) {
				HexBoard.cells = new MenuScreen[6][5];
			}
			int r_type = -1;
			for (int col = 0; col < 6; ++col) {
				for (int row = 0; row < 5; ++row) {
					final int special = MenuScreen.drawCard();
					if (MenuScreen.presetTiles == null) {
						r_type = randomGemType(row);
					}
					if (HexBoard.cells[col][row] == null) {
						HexBoard.cells[col][row] = new MenuScreen(col, row, special, r_type);
					} else {
						HexBoard.cells[col][row].reset(col, row, special, r_type);
					}
					if (r_type != -1 && !HexBoard.claimed[r_type]) {
						HexBoard.cleared.addElement(HexBoard.cells[col][row]);
						HexBoard.claimed[r_type] = true;
					}
				}
			}
			if (MenuScreen.presetTiles != null) {
				for (int i = 0; i < MenuScreen.presetTiles.length; ++i) {
					HexBoard.cells[MenuScreen.presetTiles[i][1]][MenuScreen.presetTiles[i][2]].setType(MenuScreen.presetTiles[i][0]);
					if (!HexBoard.claimed[MenuScreen.presetTiles[i][0]]) {
						HexBoard.cleared.addElement(HexBoard.cells[MenuScreen.presetTiles[i][1]][MenuScreen.presetTiles[i][2]]);
						HexBoard.claimed[MenuScreen.presetTiles[i][0]] = true;
					}
				}
			}
			MenuScreen.raiseFlag(32);
		}
		HexBoard.phase = 0;
	}

	public static void tickCells(final long now) {
		for (int i = 0; i < 6; ++i) {
			for (int j = 0; j < 5; ++j) {
				HexBoard.cells[i][j].initTime(now);
				HexBoard.cells[i][j].setState(0, now);
			}
		}
		HexBoard.phase = 0;
	}

	public static void trySwap(final boolean doSwap) {
		HexBoard.prevRow = HexBoard.selRow;
		HexBoard.prevCol = HexBoard.selCol;
		if (doSwap) {
			HexBoard.phase = 2;
			if (HexBoard.cursorCol != 7 || HexBoard.cursorRow != 3) {
				if (HexBoard.selCol == HexBoard.cursorCol && HexBoard.selRow == HexBoard.cursorRow) {
					if (++HexBoard.cursorCol >= MenuScreen.levelsPerRow) {
						HexBoard.cursorCol = 0;
						++HexBoard.cursorRow;
					}
					HexBoard.cursorRow = Math.min(HexBoard.cursorRow, 3);
					HexBoard.swapped = true;
					HexBoard.lastRow = HexBoard.selRow;
					HexBoard.selRow = HexBoard.cursorRow;
					HexBoard.curCol = (HexBoard.selCol = HexBoard.cursorCol);
				}
			}
		} else {
			HexBoard.phase = 1;
		}
		updateScore();
	}

	public static void updateScore() {
		final int elapsedSeconds = (int) ((MenuScreen.currentTime - HexBoard.startTime) / 1000L);
		if (MenuScreen.isAboveThreshold(HexBoard.scores[0], HexBoard.mode)) {
			MenuScreen.setAchievements(HexBoard.claimed);
			MenuScreen.setAchievedLevels(HexBoard.cellsLocked);
			if (HexBoard.mode == 2) {
				MenuScreen.addHighScore(HexBoard.scores[0], elapsedSeconds);
			} else {
				HexBoard.stats[1] += elapsedSeconds;
				if (HexBoard.phase == 2) {
					HexBoard.stats[0] += HexBoard.scores[0];
					System.arraycopy(HexBoard.gemCounts, 0, HexBoard.stats, 3, 6);
					HexBoard.stats[2] = HexBoard.cursorRow * MenuScreen.levelsPerRow + HexBoard.curCol;
					HexBoard.lastReward = MenuScreen.markUnlocked(HexBoard.prevRow, HexBoard.levelsDone);
				}
				MenuScreen.applyStats(HexBoard.stats, HexBoard.mode);
			}
			MenuScreen.saveState();
		}
	}

	private static int randomGemType(final int row) {
		final int r = MenuScreen.getRandomInRange(0, 3000);
		int t = 0;
		for (int i = 0; i < MenuScreen.kindWeights.length; ++i) {
			if (r < t + MenuScreen.kindWeights[i] * 1) {
				if (row == 4 && (i == 8 || i == 7)) {
					return -1;
				}
				return i;
			} else {
				t += MenuScreen.kindWeights[i] * 1;
			}
		}
		return -1;
	}

	public static void resolveMatches(final long now) {
		HexBoard.scores[0] += HexBoard.scores[1];
		HexBoard.scores[0] = Math.max(0, HexBoard.scores[0]);
		HexBoard.slotsLeft -= HexBoard.selection.size();
		if (HexBoard.matchResult[0] != 0) {
			HexBoard.bestRound = Math.max(HexBoard.bestRound, HexBoard.scores[1]);
			++HexBoard.comboStreak;
			for (int num = HexBoard.selection.size(), i = 0; i < num; ++i) {
				final MenuScreen sel = (MenuScreen) HexBoard.selection.elementAt(i);
				final int gType = sel.kind;
				if (gType != -1 && gType < 6) {
					++HexBoard.gemCounts[sel.kind];
					if (HexBoard.matchTotal == 0) {
						MenuScreen.raiseFlag(2);
					}
					++HexBoard.matchTotal;
				} else if (MenuScreen.categoryOf(gType) == 0 && claimSlot(sel)) {
					sel.changeType(-1, now);
				}
			}
		} else {
			++HexBoard.idleCount;
			HexBoard.comboStreak = 0;
		}
		if (HexBoard.bonusPending) {
			for (int col = 0; col < 6; ++col) {
				for (int row = 0; row < 5; ++row) {
					final int gType2 = HexBoard.cells[col][row].kind;
					if (HexBoard.cells[col][row].mark == 0 && MenuScreen.categoryOf(gType2) == 0) {
						HexBoard.cells[col][row].changeType(-1, now);
					}
				}
			}
		}
		processCells(true, now);
		final int selsize = HexBoard.selection.size();
		final int[] gtypes = new int[selsize];
		final int[] cols = new int[selsize];
		final int[] rows = new int[selsize];
		final int[] ages = new int[selsize];
		for (int i2 = 0; i2 < selsize; ++i2) {
			final MenuScreen sel2 = (MenuScreen) HexBoard.selection.elementAt(i2);
			MenuScreen.returnCard(sel2.card);
			gtypes[i2] = sel2.kind;
			cols[i2] = sel2.col;
			rows[i2] = sel2.row;
			ages[i2] = sel2.elapsed(now);
		}
		compactColumns(now);
		if (!HexBoard.bonusPending) {
			// matched special kinds come back at their old place, keeping their age
			for (int i2 = 0; i2 < selsize; ++i2) {
				if (gtypes[i2] != -1 && MenuScreen.categoryOf(gtypes[i2]) == 0) {
					HexBoard.cells[cols[i2]][rows[i2]].changeType(gtypes[i2], now - ages[i2]);
				}
			}
		}
		HexBoard.selection = new Vector(2);
		setAllFlags(false);
		if (HexBoard.matchResult[0] >= 7) {
			HexBoard.levelsDone[HexBoard.matchResult[0] - 7] = true;
		}
		if (HexBoard.mode == 2) {
			MenuScreen.updateCurves(HexBoard.scores[0]);
		}
		HexBoard.scores[0] = Math.min(HexBoard.scores[0], 99999999);
	}

	public static void finishLevel(final long now) {
		for (int col = 0; col < 6; ++col) {
			for (int row = 0; row < 5; ++row) {
				if (HexBoard.cells[col][row].kind == 8) {
					activateType8(col, row, now);
				}
			}
		}
		for (int col = 0; col < 6; ++col) {
			if (HexBoard.cells[col][4].kind == 8 || HexBoard.cells[col][4].kind == 7) {
				HexBoard.message = HexBoard.titleText + "\n" + HexBoard.detailText;
				trySwap(false);
				break;
			}
		}
		chooseBonus();
		HexBoard.matchResult = null;
	}

	public static boolean hasPendingBonus() {
		return HexBoard.scores[3] > 0 || HexBoard.scores[4] > 0 || HexBoard.scores[5] > 0;
	}

	private static boolean findMatch() {
		boolean hasSpecial = false;
		HexBoard.reshuffle = false;
		final int[] hand = new int[6];
		final int[] rankCounts = new int[13];
		int nJokers = 0;
		final int selsize = HexBoard.selection.size();
		int idx = 1;
		hand[0] = selsize;
		for (int i = 0; i < selsize; ++i) {
			final MenuScreen sel = (MenuScreen) HexBoard.selection.elementAt(i);
			if (sel.isJoker()) {
				++nJokers;
			} else {
				hand[idx] = sel.card;
				++rankCounts[MenuScreen.rankOf(hand[idx])];
				++idx;
			}
			if (sel.kind == 12) {
				hasSpecial = true;
			}
		}
		hand[0] = idx - 1;
		HexBoard.matchResult = MenuScreen.classifyHand(hand);
		int bt = HexBoard.matchResult[0];
		if (nJokers <= 0) {
			return hasSpecial;
		}
		int max = 0;
		final int col = MenuScreen.suitOf(hand[1]);
		int min = MenuScreen.rankOf(hand[1]);
		boolean same = true;
		boolean ok = false;
		for (int num = hand[0], j = 1; j < num + 1; ++j) {
			if (col != MenuScreen.suitOf(hand[j])) {
				same = false;
			}
			max = Math.max(MenuScreen.rankOf(hand[j]), max);
			min = Math.min(MenuScreen.rankOf(hand[j]), min);
		}
		if (bt != 1 && bt != 2 && bt != 3 && bt != 6 && bt != 7 && max - min + 1 == hand[0]) {
			ok = true;
		}
		// with jokers filling the hand to five cards, a run or a single suit upgrades the hand
		if (hand[0] + nJokers == 5) {
			if (ok) {
				bt = 4;
			} else if (same) {
				bt = 5;
			}
			if (ok && same) {
				bt = 8;
			}
		}
		int[] best = null;
		for (int k = MenuScreen.handQuota.length - 1; k >= 0; --k) {
			if (MenuScreen.handQuota[k] > 0) {
				for (int jj = 10; jj >= 1; --jj) {
					if (!hasSpecial || jj != 6 && jj != 1 && jj != 2) {
						if (canUpgrade(jj, k)) {
							best = MenuScreen.dispatchHand(bt, jj, nJokers, hand[0], rankCounts, min, max);
						}
						if (best != null) {
							break;
						}
					}
				}
				if (best != null) {
					HexBoard.matchResult = best;
					break;
				}
			}
		}
		if (best == null) {
			for (int k = 10; k >= 1; --k) {
				final int[] try_ = MenuScreen.dispatchHand(bt, k, nJokers, hand[0], rankCounts, min, max);
				if (try_ != null) {
					HexBoard.matchResult = try_;
					break;
				}
			}
		}
		return hasSpecial;
	}

	private static boolean canUpgrade(final int from, final int to) {
		if (from == to) {
			return true;
		}
		final int f_class = MenuScreen.idTable[from] / 10;
		final int f_sort = MenuScreen.idTable[from] % 10;
		final int t_class = MenuScreen.idTable[to] / 10;
		final int t_sort = MenuScreen.idTable[to] % 10;
		return f_class == t_class && f_sort < t_sort;
	}

	private static void chooseBonus() {
		int best = -1;
		if (MenuScreen.handQuota[HexBoard.matchResult[0]] <= 0) {
			for (int j = 10; j >= 1; --j) {
				if (MenuScreen.handQuota[j] > 0 && canUpgrade(HexBoard.matchResult[0], j)) {
					best = j;
					break;
				}
			}
		} else {
			best = HexBoard.matchResult[0];
		}
		if (best != -1) {
			MenuScreen.registerHand(best);
			if (best != HexBoard.matchResult[0]) {
				if (best == 5) {
					MenuScreen.registerHand(4);
				} else if (MenuScreen.stepTable[HexBoard.matchResult[0]] - MenuScreen.stepTable[best] >= 2) {
					MenuScreen.registerHand(1);
				}
			}
			if (MenuScreen.goalsLeft <= 0) {
				trySwap(true);
			}
		}
	}

	public static void awardGem(final int gemType, final int bonus) {
		++HexBoard.gemCounts[gemType];
		if (HexBoard.matchTotal == 0) {
			MenuScreen.raiseFlag(2);
		}
		++HexBoard.matchTotal;
		HexBoard.scores[0] += bonus;
		HexBoard.message = HexBoard.messagePrefix + bonus + HexBoard.messageMiddle + HexBoard.messageSuffix
				+ MenuScreen.tabNames[gemType];
		HexBoard.phase = 4;
	}

	private static void compactColumns(final long now) {
		int numDestroyed = 0;
		final int selsize = HexBoard.selection.size();
		for (int col = 0; col < 6; ++col) {
			int nDestroyed = 0;
			int numDrop = 4;
			for (int row = 4; row >= 0; --row) {
				if (HexBoard.cells[col][row].mark == 2) {
					++nDestroyed;
					++numDestroyed;
				} else {
					HexBoard.cells[col][numDrop] = HexBoard.cells[col][row];
					HexBoard.cells[col][numDrop].moveTo(col, numDrop);
					--numDrop;
				}
			}
			if (nDestroyed == selsize && selsize == 5) {
				refillColumn(col, now);
			} else if (nDestroyed > 0) {
				for (int row = numDrop; row >= 0; --row) {
					HexBoard.cells[col][row] = new MenuScreen(col, row, MenuScreen.drawCard(), randomGemType(row));
					HexBoard.cells[col][row].initTime(now);
					HexBoard.cells[col][row].placeAt(col, -1);
					HexBoard.cells[col][row].moveTo(col, row);
				}
			}
			if (numDestroyed == selsize) {
				break;
			}
		}
	}

	// a whole column was cleared: shift the columns on its right one place left and fill the last one
	private static void refillColumn(final int startCol, final long now) {
		for (int col = startCol; col < 6; ++col) {
			for (int row = 0; row < 5; ++row) {
				if (col == 5) {
					HexBoard.cells[col][row] = new MenuScreen(col, row, MenuScreen.drawCard(), randomGemType(row));
					HexBoard.cells[col][row].initTime(now);
					HexBoard.cells[col][row].placeAt(col, -1);
				} else {
					HexBoard.cells[col][row] = HexBoard.cells[col + 1][row];
				}
				HexBoard.cells[col][row].moveTo(col, row);
			}
		}
	}

	public static void selectCell(final int col, final int row) {
		if (HexBoard.cells[col][row].state != 0) {
			return;
		}
		if (HexBoard.cells[col][row].mark == 1) {
			HexBoard.selection.removeAllElements();
			setAllFlags(false);
		} else if (HexBoard.cells[col][row].mark == 2) {
			deselectCell(col, row);
		} else if (HexBoard.selection.size() < 5) {
			if (HexBoard.selection.size() == 0) {
				setAllFlags(true);
			}
			HexBoard.cells[col][row].mark = 2;
			HexBoard.selection.addElement(HexBoard.cells[col][row]);
			if (HexBoard.selection.size() == 5) {
				setAllFlags(true);
				for (int i = 0; i < 5; ++i) {
					((MenuScreen) HexBoard.selection.elementAt(i)).mark = 2;
				}
			} else {
				markNeighbors(col, row);
			}
		}
		if (hasEnoughSelection()) {
			final boolean match = findMatch();
			if (match) {
				adjustMode();
			}
			computeScore();
		} else {
			HexBoard.matchResult = null;
		}
	}

	private static void setAllFlags(final boolean enable) {
		for (int i = 0; i < 6; ++i) {
			for (int j = 0; j < 5; ++j) {
				if (enable) {
					HexBoard.cells[i][j].mark = 1;
				} else {
					HexBoard.cells[i][j].mark = 0;
				}
			}
		}
	}

	private static void deselectCell(final int col, final int row) {
		HexBoard.selection.removeElement(HexBoard.cells[col][row]);
		if (HexBoard.selection.size() == 0) {
			setAllFlags(false);
			return;
		}
		trimSelection();
		trimSelection();
		setAllFlags(true);
		for (int i = 0; i < HexBoard.selection.size(); ++i) {
			final MenuScreen sel = (MenuScreen) HexBoard.selection.elementAt(i);
			HexBoard.cells[sel.col][sel.row].mark = 2;
			markNeighbors(sel.col, sel.row);
		}
	}

	public static void clearSelection() {
		setAllFlags(false);
		HexBoard.selection.removeAllElements();
		HexBoard.matchResult = null;
	}

	// odd columns are shifted half a cell down in the hex grid
	private static void markNeighbors(final int col, final int row) {
		final int n_shift = (col % 2 == 1) ? 1 : 0;
		markCell(col, row - 1, 0);
		markCell(col, row + 1, 0);
		markCell(col - 1, row - 1 + n_shift, 0);
		markCell(col - 1, row + 0 + n_shift, 0);
		markCell(col + 1, row - 1 + n_shift, 0);
		markCell(col + 1, row + 0 + n_shift, 0);
	}

	private static void markCell(final int col, final int row, final int tgt) {
		if (col >= 0 && col < 6 && row >= 0 && row < 5 && HexBoard.cells[col][row].mark != 2) {
			HexBoard.cells[col][row].mark = tgt;
		}
	}

	// keeps the connected part of the selection that starts at its first tile, or drops it
	private static void trimSelection() {
		if (HexBoard.selection.size() <= 1) {
			return;
		}
		if (HexBoard.selection.size() == 2) {
			final MenuScreen first = (MenuScreen) HexBoard.selection.elementAt(0);
			final MenuScreen second = (MenuScreen) HexBoard.selection.elementAt(1);
			if (!areNeighbors(first.col, first.row, second.col, second.row)) {
				HexBoard.selection.removeElementAt(1);
			}
			return;
		}
		final Vector v = new Vector();
		v.addElement(HexBoard.selection.elementAt(0));
		for (int i = 1; i < HexBoard.selection.size(); ++i) {
			final MenuScreen candidate = (MenuScreen) HexBoard.selection.elementAt(i);
			for (int j = 0; j < v.size(); ++j) {
				final MenuScreen sel = (MenuScreen) v.elementAt(j);
				if (areNeighbors(sel.col, sel.row, candidate.col, candidate.row)) {
					v.addElement(candidate);
					break;
				}
			}
		}
		final int req_size = (HexBoard.selection.size() >> 1) + HexBoard.selection.size() % 2;
		if (v.size() >= req_size) {
			HexBoard.selection = v;
		} else {
			for (int i = 0; i < v.size(); ++i) {
				HexBoard.selection.removeElement(v.elementAt(i));
			}
		}
	}

	public static boolean hasEnoughSelection() {
		return HexBoard.selection.size() >= 2;
	}

	private static boolean areNeighbors(final int col1, final int row1, final int col2, final int row2) {
		boolean ret = false;
		final int n_shift = (col1 % 2 == 0) ? 0 : 1;
		if ((col2 == col1 && row2 == row1 - 1) || (col2 == col1 && row2 == row1 + 1)
				|| (col2 == col1 - 1 && row2 == row1 - 1 + n_shift) || (col2 == col1 + 1 && row2 == row1 - 1 + n_shift)
				|| (col2 == col1 - 1 && row2 == row1 + 0 + n_shift) || (col2 == col1 + 1 && row2 == row1 + 0 + n_shift)) {
			ret = true;
		}
		return ret;
	}

	private static boolean claimSlot(final MenuScreen sel) {
		final int type = sel.rank;
		for (int i = 0; i < HexBoard.matchResult[1]; ++i) {
			if (type == HexBoard.matchResult[i + 2] || sel.isJoker()) {
				HexBoard.matchResult[i + 2] = -1;
				return true;
			}
		}
		return false;
	}

	public static void sortCellsByType() {
		sortRange(0, 30, 0);
	}

	// deals the movable tiles out again, taking one rank after the other
	public static void regroupCells() {
		final Vector[] l_cells = new Vector[14];
		for (int i = 0; i < 14; ++i) {
			l_cells[i] = new Vector(4);
		}
		for (int c = 0; c < 6; ++c) {
			for (int d = 0; d < 5; ++d) {
				if (HexBoard.cells[c][d].isJoker() && HexBoard.cells[c][d].isSortable()) {
					l_cells[13].addElement(HexBoard.cells[c][d]);
				} else if (!HexBoard.cells[c][d].isJoker() && HexBoard.cells[c][d].isSortable()) {
					l_cells[MenuScreen.rankOf(HexBoard.cells[c][d].card)].addElement(HexBoard.cells[c][d]);
				}
			}
		}
		int grp = 13;
		for (int c = 0; c < 6; ++c) {
			for (int d = 0; d < 5; ++d) {
				if (HexBoard.cells[c][d].isSortable()) {
					while (l_cells[grp].size() == 0) {
						if (--grp == -1) {
							grp = 13;
						}
					}
					HexBoard.cells[c][d] = (MenuScreen) l_cells[grp].lastElement();
					HexBoard.cells[c][d].moveTo(c, d);
					l_cells[grp].removeElementAt(l_cells[grp].size() - 1);
					if (--grp == -1) {
						grp = 13;
					}
				}
			}
		}
	}

	public static void sortCellsByColor() {
		sortRange(0, 30, 1);
	}

	// sorts by suit, then each run of one suit by rank
	public static void sortCellsByGroup() {
		sortRange(0, 30, 1);
		int col_start = -1;
		int groupStart = 0;
		for (int row = 0; row < 5; ++row) {
			for (int col = 0; col < 6; ++col) {
				if (col_start != -1) {
					if (HexBoard.cells[col][row].suit == col_start) {
						continue;
					}
					if (!HexBoard.cells[col][row].isSortable()) {
						continue;
					}
					sortRange(groupStart, row * 6 + col, 0);
					col_start = -1;
				}
				if (col_start == -1 && HexBoard.cells[col][row].isSortable()) {
					groupStart = row * 6 + col;
					col_start = HexBoard.cells[col][row].suit;
				}
			}
		}
		sortRange(groupStart, 30, 0);
	}

	// sorts by how often a rank is on the board, then each run by rank
	public static void sortCellsByCount() {
		HexBoard.typeCounts = new int[14];
		for (int col = 0; col < 6; ++col) {
			for (int row = 0; row < 5; ++row) {
				if (HexBoard.cells[col][row].isSortable()) {
					++HexBoard.typeCounts[HexBoard.cells[col][row].rank];
				}
			}
		}
		HexBoard.typeCounts[13] = 5;
		sortRange(0, 30, 2);
		int col_start = 0;
		int groupStart = 0;
		for (int row = 0; row < 5; ++row) {
			for (int col = 0; col < 6; ++col) {
				if (col_start != 0) {
					if (HexBoard.typeCounts[HexBoard.cells[col][row].rank] == col_start) {
						continue;
					}
					if (!HexBoard.cells[col][row].isSortable()) {
						continue;
					}
					sortRange(groupStart, row * 6 + col, 0);
					col_start = 0;
				}
				if (col_start == 0 && HexBoard.cells[col][row].isSortable()) {
					groupStart = row * 6 + col;
					col_start = HexBoard.typeCounts[HexBoard.cells[col][row].rank];
				}
			}
		}
		sortRange(groupStart, 30, 0);
	}

	public static void refreshCells(final long now) {
		for (int row = 0; row < 5; ++row) {
			for (int col = 0; col < 6; ++col) {
				if (MenuScreen.categoryOf(HexBoard.cells[col][row].kind) == 0) {
					HexBoard.cells[col][row].changeType(-1, now);
				}
				HexBoard.cells[col][row].setState(0, now);
			}
		}
	}

	private static void sortRange(final int low, final int high, final int type) {
		quickSort(HexBoard.cells, low, high - 1, type);
	}

	// sorts the movable tiles between two flat indices by descending key; a flat index is
	// row * 6 + col, and tiles that cannot move are skipped
	private static void quickSort(final MenuScreen[][] cell_arr, final int low, final int high, final int type) {
		int left = findNextCell(low - 1, true);
		int right = findNextCell(high + 1, false);
		final int lowStart = left;
		final int highStart = right;
		int col_p = left % 6;
		int row_p = left / 6;
		int col_upper = right % 6;
		int row_upper = right / 6;
		final MenuScreen pivotVal = cell_arr[col_p][row_p];
		final int pivotKey = sortKey(cell_arr[col_p][row_p], type);
		while (left < right) {
			while (sortKey(cell_arr[col_upper][row_upper], type) <= pivotKey && left < right) {
				right = findNextCell(right, false);
				col_upper = right % 6;
				row_upper = right / 6;
			}
			if (left != right) {
				cell_arr[col_p][row_p] = cell_arr[col_upper][row_upper];
				cell_arr[col_p][row_p].moveTo(col_p, row_p);
				left = findNextCell(left, true);
				col_p = left % 6;
				row_p = left / 6;
			}
			while (sortKey(cell_arr[col_p][row_p], type) >= pivotKey && left < right) {
				left = findNextCell(left, true);
				col_p = left % 6;
				row_p = left / 6;
			}
			if (left != right) {
				cell_arr[col_upper][row_upper] = cell_arr[col_p][row_p];
				cell_arr[col_upper][row_upper].moveTo(col_upper, row_upper);
				right = findNextCell(right, false);
				col_upper = right % 6;
				row_upper = right / 6;
			}
		}
		cell_arr[col_p][row_p] = pivotVal;
		cell_arr[col_p][row_p].moveTo(col_p, row_p);
		if (lowStart < left) {
			quickSort(cell_arr, lowStart, left - 1, type);
		}
		if (highStart > left) {
			quickSort(cell_arr, left + 1, highStart, type);
		}
	}

	private static int sortKey(final MenuScreen cell, final int type) {
		int key = cell.rank;
		switch (type) {
			case 0: {
				key = cell.rank;
				break;
			}
			case 1: {
				key = cell.suit;
				break;
			}
			case 2: {
				key = HexBoard.typeCounts[cell.rank];
				break;
			}
		}
		return key;
	}

	private static int findNextCell(int cellPos, final boolean forward) {
		boolean searching = true;
		int col = 0;
		int row = 0;
		while (searching) {
			if (forward) {
				++cellPos;
			} else {
				--cellPos;
			}
			row = cellPos / 6;
			col = cellPos % 6;
			searching = !HexBoard.cells[col][row].isSortable();
		}
		return cellPos;
	}

	private static void computeScore() {
		for (int i = 3; i < 8; ++i) {
			HexBoard.scores[i] = 0;
		}
		if (HexBoard.matchResult[0] == 0) {
			final int exp = Math.min(HexBoard.idleCount + 1, 8);
			HexBoard.scores[2] = -(1000 << exp);
		}
		// selected tiles per column and per row, as digit strings
		final StringBuffer hStats = new StringBuffer("000000");
		final StringBuffer vStats = new StringBuffer("00000");
		final int selsize = HexBoard.selection.size();
		int nBlue = 0;
		HexBoard.bonusPending = false;
		int numSpecial = 0;
		for (int i = 0; i < selsize; ++i) {
			final MenuScreen sel = (MenuScreen) HexBoard.selection.elementAt(i);
			hStats.setCharAt(sel.col, (char) (hStats.charAt(sel.col) + '\u0001'));
			vStats.setCharAt(sel.row, (char) (vStats.charAt(sel.row) + '\u0001'));
			if (sel.rank == 12) {
				++numSpecial;
			}
			switch (sel.kind) {
				case 13: {
					HexBoard.scores[7] += 2;
					break;
				}
				case 14: {
					HexBoard.scores[7] += 3;
					break;
				}
				case 15: {
					HexBoard.scores[6] += 2;
					break;
				}
				case 16: {
					HexBoard.scores[6] += 3;
					break;
				}
				case 17: {
					nBlue = 1;
					break;
				}
				case 18: {
					HexBoard.bonusPending = true;
					break;
				}
			}
		}
		if (HexBoard.matchResult[0] == 0) {
			HexBoard.scores[7] = 0;
			HexBoard.scores[6] = 0;
			HexBoard.scores[1] = HexBoard.scores[2];
			return;
		}
		if (nBlue != 0) {
			HexBoard.scores[7] = 0;
		}
		HexBoard.scores[2] = MenuScreen.valueTable[HexBoard.matchResult[0] - 1];
		for (int i = 0; i < HexBoard.matchResult[1]; ++i) {
			if (HexBoard.matchResult[i + 2] < 9) {
				HexBoard.scores[2] += (HexBoard.matchResult[i + 2] + 2) * MenuScreen.cardScores[0];
			} else {
				HexBoard.scores[2] += MenuScreen.cardScores[HexBoard.matchResult[i + 2] - 9 + 1];
			}
		}
		if (selsize == 5 && ((vStats.toString().indexOf("11111") != -1 && hStats.toString().indexOf("5") != -1)
				|| (hStats.toString().indexOf("11111") != -1 && (vStats.toString().indexOf("221") != -1
						|| vStats.toString().indexOf("122") != -1)))) {
			HexBoard.scores[3] = HexBoard.scores[2];
		}
		if (HexBoard.comboStreak + 1 >= 3) {
			HexBoard.scores[4] = Math.min(5000, 1000 + (HexBoard.comboStreak + 1 - 3) * 250);
		}
		if (HexBoard.matchResult[0] == 10 && numSpecial > 0) {
			numSpecial = 5;
		}
		if (numSpecial >= 2) {
			HexBoard.scores[5] = MenuScreen.specialBonuses[numSpecial - 2];
		}
		if (HexBoard.scores[6] > 0) {
			HexBoard.scores[2] *= HexBoard.scores[6];
		}
		if (HexBoard.scores[7] > 0) {
			HexBoard.scores[2] /= HexBoard.scores[7];
		}
		HexBoard.scores[1] = HexBoard.scores[2] + HexBoard.scores[5] + HexBoard.scores[4] + HexBoard.scores[3];
	}

	private static void activateArea(final int col, final int row, final int type, final long now) {
		final int new_neighbors[] = neighborsOf(col, row, true);
		for (int i = 0; i < new_neighbors.length; i += 2) {
			if (spreadTo(new_neighbors[i], new_neighbors[i + 1], type, now)) {
				break;
			}
		}
	}

	public static synchronized void processCells(final boolean start, final long now) {
		for (int col = 0; col < 6; ++col) {
			for (int row = 0; row < 5; ++row) {
				final int gtype = HexBoard.cells[col][row].kind;
				if (start) {
					if (!HexBoard.cells[col][row].isFixed() && HexBoard.matchResult[0] != 0) {
						HexBoard.cells[col][row].markUsed(now);
					}
					if (HexBoard.cells[col][row].isBlocked()) {
						HexBoard.cells[col][row].setState(0, now);
					}
				} else {
					switch (gtype) {
						case 6: {
							activateCell(col, row, now);
							break;
						}
						case 9: {
							activateToggle(col, row, now);
							break;
						}
						case 10: {
							activateBomb(col, row, now);
							break;
						}
						case 11: {
							activateShuffle(col, row, now);
							break;
						}
					}
				}
			}
		}
	}

	private static void activateCell(final int col, final int row, final long now) {
		if (!HexBoard.cells[col][row].isReady(now)) {
			return;
		}
		startLevel(now, false);
		tickCells(now);
		HexBoard.cells[col][row].markUsed(now);
		clearSelection();
	}

	private static void activateType8(final int col, final int row, final long now) {
		activateArea(col, row, 8, now);
	}

	private static void activateToggle(final int col, final int row, final long now) {
		if (!HexBoard.cells[col][row].isReady(now)) {
			return;
		}
		if (HexBoard.cells[col][row].state == 2) {
			return;
		}
		final int toggleType = HexBoard.cells[col][row].state;
		if (toggleType == 0) {
			HexBoard.cells[col][row].setState(1, now);
		} else {
			HexBoard.cells[col][row].setState(0, now);
		}
		HexBoard.cells[col][row].markUsed(now);
		final int new_neighbors[] = neighborsOf(col, row, true);
		boolean deselect = false;
		for (int i = 0; i < new_neighbors.length; i += 2) {
			final int c = new_neighbors[i];
			final int r = new_neighbors[i + 1];
			if (c >= 0 && c < 6 && r >= 0 && r < 5) {
				if (toggleType == 0 && (HexBoard.cells[c][r].kind != 9 || !HexBoard.cells[c][r].isReady(now))
						&& HexBoard.cells[c][r].state == 0) {
					HexBoard.cells[c][r].setState(2, now);
				} else if (toggleType == 1 && HexBoard.cells[c][r].state == 2) {
					HexBoard.cells[c][r].setState(0, now);
				}
				if (HexBoard.cells[c][r].mark == 2) {
					deselect = true;
				}
			}
		}
		if (deselect) {
			clearSelection();
		}
	}

	// replaces the highest ranked neighbour with a newly drawn card if that card ranks lower
	private static void activateBomb(final int col, final int row, final long now) {
		if (!HexBoard.cells[col][row].isReady(now)) {
			return;
		}
		final int k_type = MenuScreen.pickLowest();
		final int[] new_neighbors = neighborsOf(col, row, false);
		int index = -1;
		for (int i = 0; i < new_neighbors.length; i += 2) {
			final int c = new_neighbors[i];
			final int r = new_neighbors[i + 1];
			if (c >= 0 && c < 6 && r >= 0 && r < 5 && !HexBoard.cells[c][r].isJoker()) {
				if (index == -1) {
					index = i;
				} else {
					if (HexBoard.cells[new_neighbors[index]][new_neighbors[index + 1]].rank >= HexBoard.cells[c][r].rank) {
						continue;
					}
					index = i;
				}
			}
		}
		if (index != -1) {
			if (HexBoard.cells[new_neighbors[index]][new_neighbors[index + 1]].rank > MenuScreen.rankOf(k_type)) {
				MenuScreen.returnCard(HexBoard.cells[new_neighbors[index]][new_neighbors[index + 1]].card);
				HexBoard.cells[new_neighbors[index]][new_neighbors[index + 1]].setCard(k_type);
				MenuScreen.takeCard(k_type);
			}
			if (HexBoard.cells[new_neighbors[index]][new_neighbors[index + 1]].mark == 2) {
				selectCell(new_neighbors[index], new_neighbors[index + 1]);
			}
		}
		HexBoard.cells[col][row].changeType(-1, now);
	}

	private static void activateShuffle(final int col, final int row, final long now) {
		if (!HexBoard.cells[col][row].isReady(now)) {
			return;
		}
		final Vector sel = new Vector(3);
		HexBoard.cells[col][row].markUsed(now);
		final int[] new_neighbors = neighborsOf(col, row, false);
		// the slot of each tile in sel, as (col, row) pairs
		final int[] slots = new int[new_neighbors.length + 2];
		boolean deselect = false;
		for (int i = 0; i < new_neighbors.length; i += 2) {
			final int c = new_neighbors[i];
			final int r = new_neighbors[i + 1];
			if (c >= 0 && c < 6 && r >= 0 && r < 5 && HexBoard.cells[c][r].isShuffleable()) {
				slots[sel.size() * 2] = c;
				slots[sel.size() * 2 + 1] = r;
				sel.addElement(HexBoard.cells[c][r]);
				if (HexBoard.cells[c][r].mark == 2) {
					deselect = true;
				}
			}
		}
		slots[sel.size() * 2] = col;
		slots[sel.size() * 2 + 1] = row;
		sel.addElement(HexBoard.cells[col][row]);
		if (HexBoard.cells[col][row].mark == 2) {
			deselect = true;
		}
		final int n = sel.size();
		final int[] s = new int[n];
		for (int i2 = 0; i2 < n; ++i2) {
			s[i2] = i2;
		}
		for (int i2 = 0; i2 < n; ++i2) {
			final int dest = i2 + MenuScreen.getRandomBound(n - i2);
			final int v = s[dest];
			s[dest] = s[i2];
			s[i2] = v;
		}
		for (int i2 = 0; i2 < n; ++i2) {
			final MenuScreen c3 = (MenuScreen) sel.elementAt(s[i2]);
			final int c_col = slots[i2 * 2];
			final int c_row = slots[i2 * 2 + 1];
			HexBoard.cells[c_col][c_row] = c3;
			HexBoard.cells[c_col][c_row].moveTo(c_col, c_row);
		}
		if (n > 0) {
			MenuScreen.raiseFlag(32);
		}
		if (deselect) {
			clearSelection();
		}
	}

	private static boolean spreadTo(final int col, final int row, final int type, final long now) {
		if (col < 0 || col >= 6 || row < 0 || row >= 5) {
			return false;
		}
		if (type != 8 || row == 4 || (HexBoard.cells[col][row].kind != -1 && MenuScreen.categoryOf(HexBoard.cells[col][row].kind) == 0)
				|| HexBoard.cells[col][row].isBlocked()) {
			return false;
		}
		HexBoard.cells[col][row].changeType(7, now);
		return true;
	}

	public static void pauseGame(final long now) {
		if (HexBoard.phase == 3) {
			return;
		}
		HexBoard.savedPhase = ((HexBoard.phase != 3) ? HexBoard.phase : HexBoard.savedPhase);
		HexBoard.phase = 3;
		for (int i = 0; i < 6; ++i) {
			for (int j = 0; j < 5; ++j) {
				HexBoard.cells[i][j].pause(now);
			}
		}
	}

	public static void resumeGame(final long now) {
		HexBoard.phase = HexBoard.savedPhase;
		for (int i = 0; i < 6; ++i) {
			for (int j = 0; j < 5; ++j) {
				HexBoard.cells[i][j].resume(now);
			}
		}
	}

	private static void adjustMode() {
		final int tmp = HexBoard.matchResult[0];
		if (tmp == 6) {
			HexBoard.matchResult[0] = 3;
			HexBoard.matchResult[1] = 3;
		} else if (tmp == 2 || tmp == 1) {
			HexBoard.matchResult[0] = 0;
		}
	}

	// the six hex neighbours as col/row pairs, optionally in random order
	private static int[] neighborsOf(final int col, final int row, final boolean shuffle) {
		final int m_col_shift = (col % 2 == 1) ? 1 : 0;
		final int[] tmp_coord = { col, row - 1, col, row + 1, col - 1, row - 1 + m_col_shift, col - 1,
				row + 0 + m_col_shift, col + 1, row - 1 + m_col_shift, col + 1, row + 0 + m_col_shift };
		if (shuffle) {
			for (int i = 0; i < 6; ++i) {
				final int dest = i + MenuScreen.getRandomBound(6 - i);
				final int tmpc = tmp_coord[dest << 1];
				final int tmpr = tmp_coord[(dest << 1) + 1];
				tmp_coord[dest << 1] = tmp_coord[i << 1];
				tmp_coord[(dest << 1) + 1] = tmp_coord[(i << 1) + 1];
				tmp_coord[i << 1] = tmpc;
				tmp_coord[(i << 1) + 1] = tmpr;
			}
		}
		return tmp_coord;
	}
}
