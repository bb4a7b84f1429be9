import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MenuScreen {
    public static int currentState;
    public static int nextState;
    public int posX;
    public int posY;
    public int width;
    public int height;
    private boolean initialized = false;
    private static String[] texts;
    private static String[] labels;
    public static String currentText;
    private static Sprite currentSprite;
    private static Stack screenStack;
    private static Stack pendingStack;
    private static boolean[][] flagGrid;
    public static Sprite[] sprites;
    private static char lastChar;
    private static Font font;
    public static int levelNumber;
    public static int lives;
    public static int[] cooldownTimers;
    public static int[] itemValues;
    public static int[][] triggerTable;
    public static int timeLimit;
    public static int pendingTotal;
    private static int[][] columnWidths;
    private static Object[] itemTiles;
    private static int[][] curveKeys;
    public static boolean levelFound;
    public static int entryCount;
    private static boolean[] pressedFlags;
    private static int[] timerValue;
    private static int[] timerReload;
    private static int[] statValues;
    private static int[] highScores;
    private static int statTotal;
    private static boolean[][] unlockedGrid;
    private static boolean[] achievements;
    private static boolean[] achievedLevels;
    public static int playCount;
    public static Random random;
    public static Engine engine;
    public static int tickCount;
    private static Effect[] effects;
    public static Object[] resources;
    public static int screenHeight;
    public static int screenWidth;
    public static int frameCount;
    public static boolean debugMode;

    // Each pattern is {kind, length, up to five indices}.
    private static int[] buildPattern1(int animation, int level, int stackable) {
        int[] pattern;
        (pattern = new int[7])[0] = 1;
        pattern[1] = 2;
        if (animation == 0) {
            if (level == 2) {
                stackable = 12;
            }
        }
        pattern[2] = pattern[3] = stackable;
        return pattern;
    }

    private static int[] buildPattern2(int animation, int level, int stackable, int[] hand, int item) {
        int[] pattern;
        (pattern = new int[7])[0] = 2;
        pattern[1] = 4;
        int pair1;
        int pair2;
        pair2 = pair1 = -1;
        // Two pairs need level + stackable of at least 4.
        if (level + stackable >= 4) {
            if (animation == 1 && stackable == 1) {
                // pair1 ends as the last index held more than once, pair2 as the highest index
                // held exactly once.
                for (int i = 0; i < hand.length; ++i) {
                    if (hand[i] > 1) {
                        pair1 = i;
                    } else if (hand[i] > 0) {
                        pair2 = Math.max(pair2, i);
                    }
                }
            } else if (level >= 2 && stackable == 2) {
                int i;
                pair1 = i = item;
                for (int j = 0; j < hand.length; ++j) {
                    if (hand[j] > 0 && j != i) {
                        pair2 = j;
                        break;
                    }
                }
            }

            if (pair1 != -1 && pair2 != -1) {
                pattern[2] = pattern[3] = pair1;
                pattern[4] = pattern[5] = pair2;
                return pattern;
            }
        }

        return null;
    }

    /**
     * Three of a kind: the first index held more than once, item, or 12, depending on the case.
     */
    private static int[] buildPattern3(int animation, int level, int stackable, int[] hand, int item) {
        int[] pattern;
        (pattern = new int[7])[0] = 3;
        pattern[1] = 3;
        int index;
        index = -1;
        if (animation == 1 && stackable == 1) {
            for (int i = 0; i < hand.length; ++i) {
                if (hand[i] > 1) {
                    index = i;
                    break;
                }
            }
        } else if (level > 0 && stackable == 2) {
            index = item;
        } else if (level == 0 && stackable == 3) {
            index = 12;
        }

        if (index != -1) {
            for (int i = 0; i < 3; ++i) {
                pattern[i + 2] = index;
            }

            return pattern;
        } else {
            return null;
        }
    }

    /**
     * Builds a five-long consecutive run with kind 4; needs level + stackable == 5 and one of
     * animations 0, 4, 5, 8.
     */
    private static int[] buildPattern5(int animation, int level, int stackable, int item, int index, int[] hand) {
        if (level + stackable == 5) {
            if (animation == 0 || animation == 5 || animation == 4 || animation == 8) {
                int startIndex2;
                startIndex2 = -2;
                int endIndex;
                endIndex = 11;
                // An index of 8 or more treats item as 12.
                if (index >= 8) {
                    item = 12;
                }

                int i;
                if (item == 12) {
                    // endIndex is the highest index below the last one that has a card, default
                    // 11; it decides whether a run starting at 12 fits.
                    for (i = hand.length - 2; i >= 0; --i) {
                        if (hand[i] > 0) {
                            endIndex = i;
                            break;
                        }
                    }
                }

                // Finds the lowest start from -1 to 11 whose five-wide window holds both index and
                // item. Example: index 3, item 5 gives start 1 and the run {1, 2, 3, 4, 5}.
                for (i = -1; i < 12; ++i) {
                    if (index >= i && index < i + 5) {
                        if (i == -1 && item == 12) {
                            if (endIndex < i + 5) {
                                startIndex2 = i;
                                break;
                            }
                        } else if (item >= i && item < i + 5) {
                            startIndex2 = i;
                            break;
                        }
                    }
                }

                if (startIndex2 != -2) {
                    int[] pattern;
                    (pattern = new int[7])[0] = 4;
                    pattern[1] = 5;

                    // A start of -1 wraps around to index 12.
                    for (i = 0; i < 5; ++i) {
                        if (startIndex2 + i == -1) {
                            pattern[i + 2] = 12;
                        } else {
                            pattern[i + 2] = startIndex2 + i;
                        }
                    }

                    return pattern;
                }

                return null;
            }
        }

        return null;
    }

    /**
     * Walks the hand from index 12 down, taking indices held exactly once, or empty ones while
     * stackable lasts, each empty one using up one stackable; hand needs at least 13 entries.
     */
    private static int[] buildPattern4(int animation, int level, int stackable, int[] hand) {
        if (animation == 5 || animation == 8) {
            if (level + stackable == 5) {
                int[] pattern;
                (pattern = new int[7])[0] = 5;
                pattern[1] = 5;
                int full;
                full = 2;

                for (int i = 12; i >= 0; --i) {
                    if (hand[i] == 0 && stackable > 0 || hand[i] == 1) {
                        pattern[full++] = i;
                        if (hand[i] == 0) {
                            --stackable;
                        }
                    }

                    if (full == 7) {
                        break;
                    }
                }

                return pattern;
            }
        }

        return null;
    }

    /**
     * Three of index2 and two of index3; where only one index is known, the other falls back to 12
     * or 11.
     */
    private static int[] buildPattern6(int animation, int level, int stackable, int[] hand, int item, int index) {
        int[] pattern;
        (pattern = new int[7])[0] = 6;
        pattern[1] = 5;
        int index2;
        index2 = -1;
        int index3;
        index3 = -1;
        if (animation == 3 && stackable == 2) {
            index2 = item;
            index3 = item == 12 ? 11 : 12;
        } else if (animation == 1 && stackable == 3) {
            index2 = item == 12 ? item : 11;
            index3 = index2 == 12 ? 11 : 12;
        } else if (animation == 1 && stackable == 2 && level == 3 || animation == 2 && stackable == 1) {
            index2 = item;
            index3 = index;
        } else if (animation == 3 && stackable == 1 && level == 4) {
            // The index held more than once becomes the triple.
            if (hand[item] > 1) {
                index2 = item;
                index3 = index;
            } else {
                index2 = index;
                index3 = item;
            }
        }

        if (index2 != -1 && index3 != -1) {
            pattern[2] = pattern[3] = pattern[4] = index2;
            pattern[5] = pattern[6] = index3;
            return pattern;
        } else {
            return null;
        }
    }

    /**
     * Four of a kind: the first index held more than once, or item when stackable is 3.
     */
    private static int[] buildPattern7(int animation, int level, int stackable, int[] hand, int item) {
        int[] pattern;
        (pattern = new int[7])[0] = 7;
        pattern[1] = 4;
        int index;
        index = -1;
        if (animation == 3 && stackable == 1 || animation == 1 && stackable == 2) {
            for (int i = 0; i < hand.length; ++i) {
                if (hand[i] > 1) {
                    index = i;
                    break;
                }
            }
        } else if (level > 0 && stackable == 3) {
            index = item;
        }

        if (index != -1) {
            for (int i = 0; i < 4; ++i) {
                pattern[i + 2] = index;
            }

            return pattern;
        } else {
            return null;
        }
    }

    /**
     * A run from buildPattern5 that also passes buildPattern4, relabelled as kind 8.
     */
    private static int[] buildPattern8(int animation, int level, int stackable, int[] hand, int item, int index) {
        int[] pattern;
        if ((pattern = buildPattern5(animation, level, stackable, item, index, hand)) != null) {
            if (buildPattern4(animation, level, stackable, hand) != null) {
                pattern[0] = 8;
                return pattern;
            }
        }

        return null;
    }

    /**
     * As buildPattern8, but the run must end on index 12.
     */
    private static int[] buildPattern9(int animation, int level, int stackable, int[] hand, int item, int index) {
        int[] pattern;
        if ((pattern = buildPattern5(animation, level, stackable, item, index, hand)) != null) {
            if (buildPattern4(animation, level, stackable, hand) != null && pattern[6] == 12) {
                pattern[0] = 9;
                return pattern;
            }
        }

        return null;
    }

    /**
     * Five of a kind from the first index held more than once, only for the three listed
     * animation/level pairs.
     */
    private static int[] buildPattern10(int animation, int level, int[] hand) {
        int[] pattern;
        if (animation == 3 && level == 2 || animation == 7 && level == 1 || animation == 1 && level == 3) {
            (pattern = new int[7])[0] = 10;
            pattern[1] = 5;
            int index;
            index = -1;

            for (int i = 0; i < hand.length; ++i) {
                if (hand[i] > 1) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                for (int i = 0; i < 5; ++i) {
                    pattern[i + 2] = index;
                }

                return pattern;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static void loadLevel(int levelFile, int levelIndex) {
        if (HexBoard.mode == 2) {
            // Forcing -1 means no set id (an unsigned byte, 0 to 255) can match, so the set table
            // is read through to its end and the stream lands on the mode-2 section read after the
            // loops.
            levelFile = -1;
        }

        lives = 0;
        levelNumber = 0;
        cooldownTimers = new int[11];

        int energyValues;
        for (energyValues = 0; energyValues < 11; ++energyValues) {
            cooldownTimers[energyValues] = -1;
        }

        itemValues = new int[19];
        timeLimit = 0;
        pendingTotal = 0;
        triggerTable = (int[][]) null;
        columnWidths = new int[11][2];
        itemTiles = new Object[11];

        for (energyValues = 0; energyValues < 11; ++energyValues) {
            itemTiles[energyValues] = new Vector();
        }

        levelFound = false;
        DataInputStream levelsStream = null;

        try {
            levelsStream = new DataInputStream(openStream(1661010257));
            int numSets = levelsStream.readUnsignedByte();

            for (int set = 0; set < numSets; ++set) {
                int setId = levelsStream.readUnsignedByte();
                int numLevels = entryCount = levelsStream.readUnsignedByte();

                for (int level = 0; level < numLevels; ++level) {
                    int levelSetId = levelsStream.readUnsignedByte();
                    if (levelFile == setId && levelIndex == levelSetId) {
                        levelNumber = levelsStream.readInt();
                        lives = levelsStream.readUnsignedByte();

                        int cooldownTimersNum = levelsStream.readUnsignedByte();
                        for (int i = 0; i < cooldownTimersNum; ++i) {
                            int cooldownIndex = levelsStream.readUnsignedByte();
                            cooldownTimers[cooldownIndex] = levelsStream.readUnsignedByte();
                        }

                        int itemValuesListNum = levelsStream.readUnsignedByte();
                        for (int i = 0; i < itemValuesListNum; ++i) {
                            int itemIndex = levelsStream.readUnsignedByte();
                            itemValues[itemIndex] = levelsStream.readShort();
                        }

                        int triggerTableNum = levelsStream.readUnsignedByte();
                        if (triggerTableNum > 0) {
                            triggerTable = new int[triggerTableNum][3];
                        }

                        for (int i = 0; i < triggerTableNum; ++i) {
                            triggerTable[i][0] = levelsStream.readUnsignedByte();
                            triggerTable[i][1] = levelsStream.readUnsignedByte();
                            triggerTable[i][2] = levelsStream.readUnsignedByte();
                        }

                        // Unused fields of the level entry.
                        levelsStream.readUnsignedShort();
                        levelsStream.readUnsignedByte();

                        timeLimit = levelsStream.readUnsignedShort();
                        levelFound = true;
                    } else {
                        // Skip over an entry that is not the requested level.
                        levelsStream.skipBytes(5);

                        int skipCount = levelsStream.readUnsignedByte();
                        for (int i = 0; i < skipCount; ++i) {
                            levelsStream.skip(2L);
                        }

                        levelsStream.skip((long) (3 * levelsStream.readUnsignedByte()));
                        levelsStream.skip((long) (3 * levelsStream.readUnsignedByte()));
                        levelsStream.skip(5L);
                    }

                    if (levelFound) {
                        break;
                    }
                }

                if (levelFound) {
                    break;
                }
            }

            if (HexBoard.mode == 2) {
                energyValues = levelsStream.readUnsignedByte();

                for (int i = 0; i < energyValues; ++i) {
                    int tileId = levelsStream.readUnsignedByte();
                    columnWidths[tileId][0] = levelsStream.readInt();
                    columnWidths[tileId][1] = levelsStream.readUnsignedByte();
                    cooldownTimers[tileId] = columnWidths[tileId][1];

                    int[] iDArray = new int[levelsStream.readUnsignedByte()];
                    for (int j = 0; j < iDArray.length; ++j) {
                        iDArray[j] = levelsStream.readUnsignedByte();
                    }

                    itemTiles[tileId] = iDArray;
                }

                int energyCurveListNum = levelsStream.readUnsignedByte();
                for (int i = 0; i < energyCurveListNum; ++i) {
                    int energyCurveFile = levelsStream.readUnsignedByte();
                    if (energyCurveFile == levelIndex) {
                        int curveCount = levelsStream.readUnsignedByte();
                        curveKeys = new int[curveCount][5];

                        for (int j = 0; j < curveCount; ++j) {
                            int keys = levelsStream.readUnsignedByte();
                            curveKeys[j][0] = keys;
                            curveKeys[j][1] = levelsStream.readShort();
                            curveKeys[j][2] = levelsStream.readShort();
                            curveKeys[j][3] = levelsStream.readInt();
                            curveKeys[j][4] = levelsStream.readInt();
                        }

                        lives = levelsStream.readUnsignedByte();
                        levelFound = true;
                        break;
                    }

                    // Each curve row is 13 bytes (1 + 2 + 2 + 4 + 4); the extra byte skipped after
                    // it is the lives byte of that entry.
                    levelsStream.skip((long) (13 * levelsStream.readUnsignedByte()));
                    levelsStream.skip(1L);
                }
            }
        } catch (Exception e) {
            levelFound = false;
        } finally {
            if (levelsStream != null) {
                try {
                    levelsStream.close();
                } catch (Exception e) {
                    ;
                }
            }
        }

        // At most 3 lives, whatever the level data holds.
        lives = Math.min(lives, 3);
        int activeItems = 0;

        // Item 0 is never counted or locked. activeItems counts every item with a positive timer,
        // including ones already locked, so locked[0] is the item's position among active items.
        for (int itemIndex = 1; itemIndex < 11; ++itemIndex) {
            if (cooldownTimers[itemIndex] > 0) {
                pendingTotal += cooldownTimers[itemIndex];
                if (!isSaveDisabled() && !HexBoard.cellsLocked[itemIndex]) {
                    HexBoard.cellsLocked[itemIndex] = true;
                    int[] locked = new int[2];
                    locked[0] = activeItems;
                    locked[1] = itemIndex;
                    HexBoard.cleared.addElement(locked);
                }

                ++activeItems;
            }
        }

    }

    // Interpolates each item value linearly along its curve for the given time.
    public static void updateCurves(int time) {
        int dynamicsNum = curveKeys.length;

        for (int i = 0; i < dynamicsNum; ++i) {
            int itemIndex = curveKeys[i][0];
            int timeRange = curveKeys[i][4] - curveKeys[i][3];
            int valueRange = curveKeys[i][2] - curveKeys[i][1];
            // Rows are {itemIndex, startValue, endValue, startTime, endTime}. Example: {3, 0, 100,
            // 1000, 3000} at time 2000 gives 1000 * 100 / 2000 = 50. endTime must differ from
            // startTime, and curveKeys must have been loaded in mode 2, or this throws.
            itemValues[itemIndex] = (time - curveKeys[i][3]) * valueRange / timeRange;
            itemValues[itemIndex] = Math.max(0, itemValues[itemIndex]);
            // The result is kept between 0 and endValue.
            itemValues[itemIndex] = Math.min(curveKeys[i][2], itemValues[itemIndex]);
        }
    }

    /**
     * Item 0 and items without a positive timer are ignored.
     */
    public static void decrementItem(int itemIndex) {
        if (itemIndex > 0) {
            if (cooldownTimers[itemIndex] > 0) {
                --cooldownTimers[itemIndex];
                --pendingTotal;

                if (cooldownTimers[itemIndex] == 0) {
                    if (HexBoard.mode == 2) {
                        // Refill the counter and award a random gem of this group.
                        cooldownTimers[itemIndex] = columnWidths[itemIndex][1];
                        pendingTotal += columnWidths[itemIndex][1];
                        int[] iDArray = (int[]) itemTiles[itemIndex];
                        int picked = randomIndex(iDArray.length);
                        HexBoard.awardGem(iDArray[picked], columnWidths[itemIndex][0]);
                    } else {
                        raiseFlag(8);
                    }
                }
            }
        }
    }

    private static void fillBackground(Graphics target, int color) {
        target.setColor(color);
        target.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static void setClipToScreen(Graphics target) {
        target.setClip(0, 0, screenWidth, screenHeight);
    }

    private static boolean isTimerActive(int timer) {
        return pressedFlags[timer];
    }

    /**
     * Reload is cleared, so a timer started here fires once.
     */
    private static void startTimer(int timer, int duration) {
        timerReload[timer] = 0;
        timerValue[timer] = duration;
        pressedFlags[timer] = true;
    }

    // Returns true when the timer runs out; a timer with a reload value restarts.
    private static boolean tickTimer(int timer, int elapsed) {
        boolean atZero = false;
        if (pressedFlags[timer]) {
            timerValue[timer] -= elapsed;
            if (timerValue[timer] <= 0) {
                // Overshoot carries over: value 5, elapsed 8, reload 10 gives -3 + 10 = 7. Only
                // one reload is added per tick.
                if (timerReload[timer] > 0) {
                    timerValue[timer] += timerReload[timer];
                } else {
                    pressedFlags[timer] = false;
                }

                atZero = true;
            }
        }

        return atZero;
    }

    /**
     * Placeholders are "%0U", "%1U" and so on; any "%U" left afterwards becomes "U". The last pass
     * runs over the whole result, so inserted argument text is rewritten too.
     */
    private static String substituteArgs(String message, String[] arguments) {
        for (int i = 0; i < arguments.length; ++i) {
            message = replaceAll(message, "%" + i + "U", arguments[i]);
        }

        message = replaceAll(message, "%U", "U");
        return message;
    }

    /**
     * Each search restarts at the beginning, so replace must not contain search or the loop never
     * ends.
     */
    private static String replaceAll(String target, String search, String replace) {
        int index;
        for (; (index = target.indexOf(search)) != -1; target = target.substring(0, index) + replace + target.substring(index + search.length())) {
            ;
        }

        return target;
    }

    // Reads an int packed into two consecutive chars.
    private static int readCharCode(String line, int index) {
        return line.charAt(index << 1) << 16 | line.charAt((index << 1) + 1);
    }

    /**
     * Layout must match writeState: playCount, 9 stats, 5 high scores, statTotal, 16 grid flags
     * row by row, 19 achievements, 11 levels, 110 bytes in all. The arrays must already be
     * allocated.
     */
    private static void readState(DataInputStream stream) throws IOException {
        playCount = stream.readInt();

        int s;

        for (s = 0; s < 9; ++s) {
            statValues[s] = stream.readInt();
        }

        for (s = 0; s < 5; ++s) {
            highScores[s] = stream.readInt();
        }

        statTotal = stream.readInt();

        int i;
        for (i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                unlockedGrid[i][j] = stream.readBoolean();
            }
        }

        for (i = 0; i < 19; ++i) {
            achievements[i] = stream.readBoolean();
        }

        for (i = 0; i < 11; ++i) {
            achievedLevels[i] = stream.readBoolean();
        }

    }

    private static void writeState(DataOutputStream stream) throws IOException {
        stream.writeInt(playCount);

        int i;

        for (i = 0; i < 9; ++i) {
            stream.writeInt(statValues[i]);
        }

        for (i = 0; i < 5; ++i) {
            stream.writeInt(highScores[i]);
        }

        stream.writeInt(statTotal);

        int j;
        for (i = 0; i < 4; ++i) {
            for (j = 0; j < 4; ++j) {
                stream.writeBoolean(unlockedGrid[i][j]);
            }
        }

        for (i = 0; i < 19; ++i) {
            stream.writeBoolean(achievements[i]);
        }

        for (j = 0; j < 11; ++j) {
            stream.writeBoolean(achievedLevels[j]);
        }

    }

    /**
     * playCount is left unchanged.
     */
    private static void resetState() {
        int i;
        for (i = 0; i < 9; ++i) {
            statValues[i] = 0;
        }

        for (i = 0; i < 5; ++i) {
            highScores[i] = 0;
        }

        statTotal = 0;
        unlockedGrid = new boolean[4][4];
        achievements = new boolean[19];
        achievedLevels = new boolean[11];
    }

    /**
     * Saving is off in debug mode or while statValues[1] is 0; loadLevel then locks no cells.
     */
    private static boolean isSaveDisabled() {
        if (debugMode) {
            return true;
        } else if (statValues[1] == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For type 2 a score must beat the lowest of the five high scores; any other type accepts
     * every non-negative score.
     */
    public static boolean isAboveThreshold(int score, int type) {
        if (type == 2) {
            if (score > highScores[4]) {
                return true;
            }
        } else if (score >= 0) {
            return true;
        }

        return false;
    }

    public static void applyStats(int[] values, int type) {
        switch (type) {
            case 0:
                // values needs at least 9 entries.
                System.arraycopy(values, 0, statValues, 0, 9);
                break;
            // Falls through to the empty cases; values[1] pairs with stats[1] written by getStats.
            case 2:
                statTotal = values[1];

            case 1:
            default:
        }

    }

    /**
     * highScores is kept highest first and the last entry drops off. Example: {500, 400, 300, 200,
     * 100} with 350 gives slot 2 and {500, 400, 350, 300, 200}. Call only after
     * isAboveThreshold(score, 2), since a score at or below the lowest also maps to slot 0.
     */
    public static void addHighScore(int score, int amount) {
        int slot = findScoreSlot(score);

        for (int i = 4; i > slot; --i) {
            highScores[i] = highScores[i - 1];
        }

        highScores[slot] = score;
        statTotal += amount;
    }

    /**
     * A score equal to an entry is placed below it.
     */
    private static int findScoreSlot(int score) {
        if (score > highScores[4] && score <= highScores[3]) {
            return 4;
        } else if (score > highScores[3] && score <= highScores[2]) {
            return 3;
        } else if (score > highScores[2] && score <= highScores[1]) {
            return 2;
        } else if (score > highScores[1] && score <= highScores[0]) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * These getters and setters share the arrays themselves, not copies.
     */
    public static boolean[] getAchievements() {
        return achievements;
    }

    public static boolean[] getAchievedLevels() {
        return achievedLevels;
    }

    public static void setAchievements(boolean[] values) {
        achievements = values;
    }

    public static void setAchievedLevels(boolean[] values) {
        achievedLevels = values;
    }

    private static int[] getHighScores() {
        return highScores;
    }

    public static int[] getStats(int type) {
        int[] stats = new int[9];

        switch (type) {
            case 0:
                // Type 0 hands back the live array, so changes by the caller change the saved
                // stats.
                stats = statValues;
                break;
            case 2:
                // Type 2 copies the 5 high scores, then puts statTotal over entry 1.
                System.arraycopy(highScores, 0, stats, 0, highScores.length);
                stats[1] = statTotal;
                break;
            case 1:
            default:
                break;
        }

        return stats;
    }

    private static boolean[][] getUnlockedGrid() {
        return unlockedGrid;
    }

    // Returns how many entries of the row became unlocked.
    public static int markUnlocked(int row, boolean[] flags) {
        int count = 0;

        for (int i = 0; i < 4; ++i) {
            if (flags[i] && !unlockedGrid[row][i]) {
                unlockedGrid[row][i] = true;
                ++count;
            }
        }

        return count;
    }

    private static void openSlots(int first, int count) {
        // Every slot from first + count - 1 down to 0 is made to exist.
        for (int i = first + count - 1; i >= 0; --i) {
            openStore(storeName(i), false);
        }

    }

    // Opens and closes a record store, creating it if opening fails.
    private static void openStore(String name, boolean create) {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(name, create);
            closeStore(store);
        } catch (RecordStoreException e) {
            closeStore(store);
            if (!create) {
                // Recurses at most once, since the create call does not retry.
                openStore(name, true);
            }
        }

    }

    /**
     * Example: slot 2 gives "ppop.1p_2".
     */
    private static String storeName(int slot) {
        return String.valueOf("ppop.1p") + "_" + String.valueOf(slot);
    }

    private static void resetStore(int slot) {
        String name = storeName(slot);

        try {
            // A store that does not exist yet is ignored here, and the store is then recreated
            // empty.
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
            ;
        }

        openStore(name, true);
    }

    public static boolean hasStoreRecords(int slot) {
        RecordStore store = null;
        int count = 0;

        try {
            // Opened without create, so a missing store counts as having no records.
            store = RecordStore.openRecordStore(storeName(slot), false);
            count = store.getNumRecords();
        } catch (RecordStoreException e) {
            ;
        }

        closeStore(store);
        if (count != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the store or record cannot be read.
     */
    public static byte[] readStoreRecord(int slot, int recordId) {
        RecordStore store = null;
        byte[] data = null;

        try {
            store = RecordStore.openRecordStore(storeName(slot), false);
            data = store.getRecord(recordId);
        } catch (RecordStoreException e) {
            ;
        }

        closeStore(store);
        return data;
    }

    // Overwrites the record, or appends it when the id does not exist yet.
    public static boolean writeStoreRecord(int slot, int recordId, byte[] data) {
        boolean written = false;
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(storeName(slot), false);
            store.setRecord(recordId, data, 0, data.length);
            written = true;
        } catch (InvalidRecordIDException e) {
            try {
                // addRecord takes the next id the store assigns, which need not equal recordId.
                // The store must already exist, as it is opened without create.
                store.addRecord(data, 0, data.length);
                written = true;
            } catch (RecordStoreException e2) {
                ;
            }
        } catch (RecordStoreException e) {
            ;
        }

        closeStore(store);
        return written;
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
                ;
            }
        }

    }
}
