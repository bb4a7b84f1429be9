import java.util.Stack;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {

    public static int cardWidth,  activeCount;

    // sprite arrays.
    public static Sprite[][] cardSprites;
    public static Sprite[] iconSprites;

    public static BitmapFont font2;

    public static Sprite backdropSprite;

    public int selectedIdx2;
    public int depth;
    public int combo;
    private long elapsedTime2;
    public int frameCounter;

    private boolean paused = false;

    public static long animStart;
    public static long elapsedTime;

    public static int boardCols, boardRows;

    public static int depth2;
    public static Widget activeCell;
    private static String[] menuLabels;
    public static int buttonOffsetY;

    public static int buttonOffsetX;

    private static Stack backStack;
    private static Stack historyStack;
    private static Integer[] cachedIds;
    public static String gameTitle;
    public static Sprite[] columnSlots;
    public static Sprite[] altFrameIcons;
    public static String helpBody;
    public static String[] helpPages;
    public static String menuItemOne;
    public static String confirmYesLabel;
    public static String confirmNoLabel;
    public static String helpLabel2;
    public static String menuItemFive;
    public static String exitLabel2;
    private static boolean introDone;
    public static boolean gameOver;
    private static Sprite[] buttonList;
    /**
     * Resource ids queued for loading.
     */
    private static int[] buttonStates;
    /**
     * Handles of the loaded resources, released in reverse order.
     */
    private static int[] loadedIds;
    private static int pendingCount;
    private static boolean busy2;
    /**
     * Cursor position on the 6 x 5 board.
     */
    public static int cursorX, cursorY;
    private static int itemIndex;

    public static int currentState2;
    private static Sprite currentTile;
    private static Sprite[] tileSet;
    
    private static Sprite gridSprite;
    private static Sprite backgroundSprite;
    private static Sprite frameSprite;
    public static int cellSpacing;
    public static Sprite[] cardSprites2;
    private static Sprite barSprite;
    private static Sprite barOverlaySprite;
    private static Sprite coinSprite;
    private static int coinWidth, coinHeight;
    public static int dirtyFlags;
    private static long lastHintTime;
    private static long lastFlashTime;
    private static long lastDropTime;
    public static int idleTime;
    private static int idleFrames;
    private static int waitFrames;
    private static Object pendingInfo;
    
    public static long currentTime;
    private static int lastLevelIndex, lastTileIndex;
    private static String optionLeft, optionMiddle, optionRight;
    private static String[] optionItems;
    private static String helpLineOne, bonusMarker, helpLineThree;
    public static String hintOne,  hintTwo,  hintThree,  hintFour;
    public static String captionTop,  captionMiddle,  captionLeft,  captionRight,  captionBottom;
    private static String captionLabel;
    public static int[] screenColors,  tileColors;
    public static String hintTitle;
    public static String[][] boardLabels;
    public static String[] buttonLabels;
    public static int[] cooldownTimers;
    public static int pendingTotal, barWidth, barHeight, cellSize;
    public static Widget captionPanel;
    public static int gap, screenHeight, screenWidth;

    public static BitmapFont bodyFont, smallFont, boldFont;
    public static int bestTimeLimit;
    public static boolean debugMode;
    public static int currentLevel;
    public static boolean cheatEnabled;
    private static Command okCommand;
    
    public static int bestScore;
    
    /**
     * Queues a resource id for flushPending, ignoring id 0. A null queue is recreated with at
     * least 8 slots. The array doubles as soon as it fills, so there is always a free slot for the
     * next id; with 8 slots, the eighth push grows it to 16.
     */
    private static void pushInt(int id) {
        if (id == 0) {
            return;
        }

        int[] arr;
        if (buttonStates == null) {
            arr = new int[Math.max(8, pendingCount >> 1)];
            pendingCount = 0;
        } else {
            arr = buttonStates;
        }

        arr[pendingCount] = id;
        pendingCount++;

        int max = arr.length;
        if (pendingCount >= max) {
            // See if we need to grow the array
            int[] newArr = new int[max << 1];
            System.arraycopy(arr, 0, newArr, 0, max);
            arr = newArr;
        }

        buttonStates = arr;
    }
    

    /**
     * Loads every queued resource id and keeps the handles for a later release.
     */
    public static void flushPending() {
        resetProgress();
        int[] arr = buttonStates;
        if (arr == null) {
            return;
        }
        final int last = pendingCount;
        setSlot(0, last);

        int[] ids = readEntries(arr, 0, last);
        completeProgress(0);        
        // Only the count is reset, so the next pushInt writes into the same array from index 0.
        pendingCount = 0;

        loadedIds = loadAll(ids);
    }

    /**
     * Frees the previously loaded resources.
     */
    private static void releaseSaved() {
        // Handles are freed last loaded first. The field is nulled so that a second call does
        // nothing.
        final int[] arr = loadedIds;
        if (arr != null) {
            // Free them in reverse order
            for (int i = arr.length - 1; i >= 0; i--) {
                freeResource(arr[i]);
            }
            loadedIds = null;
        }
    }

    /**
     * Polls every 500 ms. An interrupt is ignored and the wait goes on until busy2 is cleared.
     */
    private static void waitUntilNotBusy() {
        while (busy2) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ie) {
                
            }
        }
    }
    private static void setBusy(boolean bl) {
        busy2 = bl;
    }

    /**
     * Bitmask that gives the type.
     */
    private static int maskType(int anInt) {
        // Keeps bits 24 to 28 of the id; for example, 0x01000123 gives 0x01000000 and maskIndex
        // gives 0x123.
        return anInt & 0x1F000000;
    }

    /**
     * Bitmask that gives the low 15 bits of the id.
     */
    private static int maskIndex(int ri) {
        return ri & 0x00007FFF;
    }

    /**
     * The type bits pick the loader: 0x01000000 loads a string, 0x02000000 and 0x06000000 load a
     * sprite, and every other type loads raw bytes.
     */
    private static Object lookupObject(int i1) {
        switch (maskType(i1)) {
            case 0x01000000:
                return getString(i1);
            case 0x02000000:
            case 0x06000000:
                return createSprite(i1);
            default:
                return getBytes(i1);
        }
    }
    
    private static void enterState(int st) {
        currentTime = System.currentTimeMillis();
        // Setting both to -1 makes the next selectTile and setLevelView reload even if the index
        // is unchanged.
        lastLevelIndex = lastTileIndex = -1;
        switch (st) {
            case 0: {
                transitionTo(1);
                break;
            }
            default: {
                advanceLevel();
            }
        }
    }

    private static void advanceLevel() {
        // In debug mode the level number is selRow * 8 + selCol; for example, row 1, column 3 is
        // level 11. With bestScore 10 the game ends here, and a bestScore of 0 or less disables
        // the limit.
        if (debugMode && HexBoard.selRow * 8 + HexBoard.selCol >= bestScore && bestScore > 0) {
            gameOver = true;
            finishGame();
            return;
        }
        setLevelView(HexBoard.selRow);
        HexBoard.startLevel(currentTime, true);
        // Each entry in cleared is shown in state 4 before play starts in state 5.
        if (HexBoard.cleared.size() > 0) {
            pendingInfo = HexBoard.cleared.firstElement();
            transitionTo(4);
        } else {
            transitionTo(5);
        }
        // Flag 0x200 starts the idle scroll in updateState.
        raiseFlag(0x200);
    }

    private static boolean isPausedState() {
        return currentState2 == 11 || currentState2 == 9
                || currentState2 == 5 || currentState2 == 4 || currentState2 == 12;
    }

    private static void clearCachedSprites() {
        gridSprite = null;
        frameSprite = null;
        gridSprite = null;
    }
    
    /**
     * Runs one numbered loading step and returns true only for a step it does not know, which
     * marks the end of the sequence. Steps read values set by earlier ones: 3 needs the strings
     * from 0 to 2, 17 and 18 need the card sprites from 16, 15 needs altFrameIcons, and 26 needs
     * at least four entries in columnSlots.
     */
    private static boolean initStrings(int state) {
        switch (state) {
            case 15: {
                tileSet = MenuScreen.altFrameIcons;
                break;
            }
            case 20: {
                for (int i = 0; i < 19; i++) {
                    iconSprites[i] = createSprite(570491174 + i);
                }
                break;
            }
            case 11: {
                releaseObject(1694695768);
                break;
            }
            case 16: {
                for (int i = 0; i < 5; i++) {
                    MenuScreen.cardSprites[0][i]
                            = createSprite(1644232993 + i);
                    // Only card 0 gets separate images for rows 1 and 2, built from ids 1677787415
                    // and 1677787416. Cards 1 to 4 share the row 0 sprite in all three rows.
                    if (i == 0) {
                        MenuScreen.cardSprites[1][i]
                                = loadImagePair(1644232993 + i, 1677787415 + (i << 1));
                        MenuScreen.cardSprites[2][i]
                                = loadImagePair(1644232993 + i, 1677787415 + (i << 1) + 1);
                    } else {
                        MenuScreen.cardSprites[1][i]
                                = MenuScreen.cardSprites[0][i];
                        MenuScreen.cardSprites[2][i]
                                = MenuScreen.cardSprites[0][i];
                    }
                }
                break;
            }
            case 23: {
                barSprite = createSprite(1644233032);
                barOverlaySprite = createSprite(1644233033);
                break;
            }
            case 17: {
                releaseObject(620953939);
                releaseObject(620953940);
                boardRows = cardSprites[0][3].width / 4;
                boardCols = cardSprites[0][1].width / 13;
                break;
            }
            case 18: {
                backdropSprite = createSprite(1644233038);
                cardWidth = MenuScreen.cardSprites[0][0].width;
                activeCount = MenuScreen.cardSprites[0][0].height;
                break;
            }            
            case 0: {
                helpBody = getString(1629421752);
                menuItemOne = getString(555679833);
                confirmYesLabel = getString(1629421621);
                break;
            }
            case 1: {
                confirmNoLabel = getString(555679809);
                helpLabel2 = getString(1629421619);
                break;
            }
            case 2: {
                menuItemFive = getString(1629421622);
                exitLabel2 = getString(1629421623);
                break;
            }
            case 3: {
                // A bestTimeLimit of 2 adds exitLabel2 as a sixth page.
                if (bestTimeLimit == 2) {
                    helpPages = new String[] {menuItemOne, confirmYesLabel, menuItemFive, confirmNoLabel, helpLabel2, exitLabel2};
                } else {
                    helpPages = new String[] {menuItemOne, confirmYesLabel, menuItemFive, confirmNoLabel, helpLabel2};
                }
                break;
            }
            case 4: {
                optionLeft = getString(1629421624);
                optionMiddle = getString(1629421625);
                optionRight = getString(1629421626);
                // The list runs right, middle, left. State 2 matches the chosen line by text and
                // maps left to selCol 2, middle to 1 and right to 0, so the order here only sets
                // display order.
                optionItems = new String[] {optionRight, optionMiddle, optionLeft};
                break;
            }
            case 5: {
                helpLineOne = getString(1629421745);
                bonusMarker = getString(1629421746);
                helpLineThree = getString(1629421747);
                getString(1629421751);
                break;
            }
            case 6: {
                hintOne = getString(1629421756);
                hintTwo = getString(1629421758);
                hintThree = getString(1629421757);
                hintFour = getString(1629421759);
                break;
            }
            case 7: {
                captionTop = getString(1629421761);
                captionMiddle = getString(1629421762);
                getString(1629421763);
                break;
            }
            case 8: {
                getString(1629421753);
                captionLabel = getString(1629421767);
                break;
            }
            case 9: {
                HexBoard.messagePrefix = getString(1629421779);
                HexBoard.messageMiddle = getString(1629421780);
                HexBoard.messageSuffix = getString(1629421781);
                break;
            }
            case 10: {
                HexBoard.detailText = getString(1629421748);
                HexBoard.titleText = getString(1629421749);
                getString(1629421750);
                break;
            }
            case 12:
            case 13:
            case 14: {
                break;
            }
            case 21: {
                releaseObject(1694695767);
                break;
            }
            case 22: {
                break;
            }
            case 19: {
                break;
            }
            case 24: {
                font2 = new BitmapFont(1644233040, 1661010255);
                break;
            }
            case 25: {
                releaseObject(620953942);
                coinSprite = createSprite(1644233037);
                coinWidth = coinSprite.height;
                coinHeight = coinSprite.width / 4;
                releaseObject(620953941);
                break;
            }
            case 26: {
                // Slot 0 and slots 1 to 6 come from consecutive ids. Slots 7 to 10 reuse
                // columnSlots 0 to 3. paintHud indexes this array by cooldown index, so
                // cooldownTimers can hold at most 11 entries.
                MenuScreen.cardSprites2 = new Sprite[11];
                MenuScreen.cardSprites2[0] = createSprite(1644233017);
                for (int i = 1; i < 11; i++) {
                    if (i >= 7) {
                        MenuScreen.cardSprites2[i] = columnSlots[i - 7];
                    } else {
                        MenuScreen.cardSprites2[i]
                                = createSprite(1644233017 + i);
                    }
                }
                break;
            }
            case 27: {
                releaseObject(620953945);
                releaseObject(0);
                break;
            }
            default: {
                return true;
            }
        }        
        return false;
    }

    /**
     * Cached by index, so the sprite is looked up only when the index changes.
     */
    private static void selectTile(int tileIndex) {
        if (lastTileIndex == tileIndex) {
            return;
        }
        lastTileIndex = tileIndex;
        currentTile = tileSet[tileIndex];
    }

    private static void setLevelView(int levelIndex) {
        // The cursor is re-centred on every call, even when the level view is cached.
        cursorX = 2;
        cursorY = 2;
        if (lastLevelIndex == levelIndex) {
            return;
        }
        lastLevelIndex = levelIndex;
        frameSprite = createSprite(1644233034);
        // The 52 pixels left of the cooldown slots are the HUD box drawn by paintHud; for example,
        // a width of 176 gives slots 24 pixels apart.
        cellSpacing = (screenWidth - 52) / 5;
        gridSprite = tileSet[levelIndex];
    }

    /**
     * Does nothing when the item count is 0 or less. Only indices 0 to 5 spend an item, and each
     * use lowers both the item count and matchTotal.
     */
    private static void useItem(int si, long currentTime) {
        if (HexBoard.gemCounts[si] > 0) {
            boolean bl = true;
            switch (si) {
                case 0: {
                    HexBoard.refreshCells(currentTime);
                    break;
                }
                case 1: {
                    HexBoard.sortCellsByType();
                    break;
                }
                case 2: {
                    HexBoard.sortCellsByCount();
                    break;
                }
                case 3: {
                    HexBoard.sortCellsByColor();
                    break;
                }
                case 4: {
                    HexBoard.regroupCells();
                    break;
                }
                case 5: {
                    HexBoard.sortCellsByGroup();
                    break;
                }
                default: {
                    bl = false;
                }
            }
            if (bl) {
                --HexBoard.gemCounts[si];
                --HexBoard.matchTotal;
                
                HexBoard.clearSelection();
                raiseFlag(32);
                transitionTo(5);
            }
        }
    }

    private static void transitionTo(int st) {
        trimLoggedStages();
        resetView();
        int bits = 0;
        switch (st) {
            case 1: {
                if (debugMode && gameOver) {
                    finishGame();
                    break;
                }
                setLayoutMode(0);
                clearFlag(-1);
                // Lists rows 0 to cursorRow, so buttonLabels and tileSet need more than cursorRow
                // entries.
                String[] tmpLabels = new String[HexBoard.cursorRow + 1];
                Sprite[] sgs2 = new Sprite[HexBoard.cursorRow + 1];
                for (int i = 0; i <= HexBoard.cursorRow; i++) {
                    tmpLabels[i] = buttonLabels[i];
                    sgs2[i] = tileSet[i];
                }
                showButtons(tmpLabels, sgs2);
                bits |= 0x1;
                bits |= 0x2;
                break;
            }
            case 2: {
                setLayoutMode(2);
                showMessageList(optionItems, bodyFont);
                bits |= 0x1;
                bits |= 0x2;
                break;
            }
            case 3: {
                if (debugMode && gameOver) {
                    finishGame();
                    break;
                }
                selectTile(HexBoard.selRow);
                // Rows before cursorRow offer all eight levels, 0 to 7. The current row offers up
                // to curCol, and selCol is moved there as well.
                if (HexBoard.selRow < HexBoard.cursorRow) {
                    HexBoard.cursorCol = 7;
                } else {
                        HexBoard.selCol = HexBoard.cursorCol = HexBoard.curCol;
                }
                setLayoutMode(0);
                setFooterText((String)null);
                String[] tmpLabels = new String[HexBoard.cursorCol + 1];
                Sprite[] sgs2 = new Sprite[HexBoard.cursorCol + 1];
                for (int i = 0; i <= HexBoard.cursorCol; i++) {
                    tmpLabels[i] = boardLabels[HexBoard.selRow][i];
                    sgs2[i] = currentTile;
                }
                showButtons(tmpLabels, sgs2);
                moveSelection(captionPanel, HexBoard.cursorCol);
                bits |= 0x1;
                bits |= 0x2;
                break;
            }
            case 4: {
                showDetails(pendingInfo);
                bits |= 0x20;
                break;
            }
            case 5: {
                setLayoutMode(2);
                if (HexBoard.phase == 3) {
                    HexBoard.resumeGame(currentTime);
                } else {
                    HexBoard.tickCells(currentTime);
                }
                bits |= 0x20;
                if (HexBoard.hasEnoughSelection() && HexBoard.phase != 5
                        && !HexBoard.reshuffle) {
                    bits |= 0x40;
                }
                break;
            }
            case 6: {
                setLayoutMode(0);
                bits |= 0x80;
                bits |= 0x100;
                itemIndex = 0;
                HexBoard.pauseGame(currentTime);
                break;
            }
            case 7: {
                bits |= 0x4;
                bits |= 0x8;
                setAlignment(17);
                showMessage(HexBoard.message, 1, bodyFont);
                clearFlag(-1);
                break;
            }
            case 8: {
                bits |= 0x1;
                showStats();
                clearFlag(-1);
                break;
            }
            case 9: {
                setLayoutMode(3);
                // A box centred on the screen, 76 by 50, shrunk on each side by the button
                // offsets.
                showMessageAt(HexBoard.message, screenWidth >> 1, screenHeight >> 1, 76 - (buttonOffsetX << 1), 50 - (buttonOffsetY << 1), smallFont, 0xB0);
                bits |= 0x20;
                break;
            }
            case 12: {
                setLayoutMode(0);
                waitFrames = 0;
                break;
            }
            case 10: {
                setLayoutMode(2);
                String bodyText = boardLabels[HexBoard.prevRow][HexBoard.prevCol] + ", " + buttonLabels[HexBoard.prevRow] + "\n";
                // The text id is offset by row * 8 + column, the same level numbering as the debug
                // limit.
                bodyText += getString(1629421786 + HexBoard.prevRow * 8 + HexBoard.prevCol);
                setAlignment(20);
                showMessage(bodyText, 1, smallFont);
                bits |= 0x1;
                break;
            }
            default: {
                break;
            }
        }
        // Flags are replaced only for states 1 to 12; other states keep the current flags.
        if (st > 0 && st < 13) {
            setFlags(bits);
        }
        currentState2 = st;
    }
    
    private static void updateState(int delta) {
        // Phase 5 is set when a selection is confirmed. From then on, every frame only resets the
        // view and all input is ignored.
        if (HexBoard.phase == 5) {
            resetView();
            return;
        }
        int hoverBits = 0;
        switch (currentState2) {
            case 1: {
                if (hasInput(0x400000) || hasInput(16)) {
                    HexBoard.selRow = getSelectedIndex(captionPanel);
                    if (HexBoard.mode == 2) {
                        transitionTo(2);
                    } else {
                        transitionTo(3);
                    }
                }                
                if (cheatEnabled) {
                    if (hasInput(1024)) {
                        HexBoard.cursorRow = 3;
                        HexBoard.selRow = 3;
                        HexBoard.cursorCol = 7;
                        HexBoard.selCol = 7;
                        HexBoard.curCol = 7;
                        transitionTo(1);
                    }
                }
                break;
            }
            case 2: {
                if (hasInput(0x400000) || hasInput(16)) {
                    final String option;
                    if ((option = getCurrentLine(captionPanel)).equals(optionLeft)) {
                        HexBoard.selCol = 2;
                    } else if (option.equals(optionMiddle)) {
                        HexBoard.selCol = 1;
                    } else if (option.equals(optionRight)) {
                        HexBoard.selCol = 0;
                    }
                    advanceLevel();
                    refreshTitle();
                }                
                if (hasInput(0x200000)) {
                    transitionTo(1);
                }
                break;
            }
            case 3: {
                if (hasInput(0x200000)) {
                    transitionTo(1);
                    break;
                } else if (hasInput(16) || hasInput(0x400000)) {
                    HexBoard.selCol = getSelectedIndex(captionPanel);
                    advanceLevel();
                }
                break;
            }
            case 4: {
                if (hasInput(16)) {
                    HexBoard.cleared.removeElementAt(0);
                    if (HexBoard.cleared.size() > 0) {
                        pendingInfo = HexBoard.cleared.firstElement();
                        showDetails(pendingInfo);
                    } else {
                        pendingInfo = null;
                        transitionTo(5);
                    }
                }
                break;
            }
            case 12: {
                waitFrames += delta;
                // The wait is counted in delta units: 2000 in total, whatever the frame rate.
                if (waitFrames > 2000) {
                    HexBoard.swapped = false;
                    transitionTo(10);
                }
                break;
            }
            case 5: {
                if (cheatEnabled && hasInput(1024)) {
                    HexBoard.trySwap(true);
                }
                // Board phase changes take priority over input. Phases 1 and 2 return at once,
                // skipping the flag update at the end; phase 4 does not return.
                if (HexBoard.phase == 1) {
                    transitionTo(7);
                    return;
                } else if (HexBoard.phase == 2) {
                    transitionTo(12);
                    return;
                } else if (HexBoard.phase == 4) {
                    transitionTo(9);
                } else if (hasInput(256)) {
                    // The cursor wraps on the 6 x 5 board: rows 0 to 4 and columns 0 to 5.
                    cursorY = (cursorY == 0) ? 4: (cursorY - 1);                    
                } else if (hasInput(128)) {
                    cursorY = (cursorY == 4) ? 0: (cursorY + 1);                    
                } else if (hasInput(64)) {
                    cursorX = (cursorX == 0) ? 5: (cursorX - 1);                    
                } else if (hasInput(32)) {
                    cursorX = (cursorX == 5) ? 0: (cursorX + 1);                    
                } else if (hasInput(512)) {
                    transitionTo(6);
                } else if (hasInput(0x400000)) {
                    if (HexBoard.hasEnoughSelection()) {
                        if(!HexBoard.reshuffle) {
                            if (HexBoard.hasPendingBonus()) {
                                raiseFlag(4);
                            } else {
                                raiseFlag(16);
                            }
                            // Confirming needs enough selected cells and no reshuffle.
                            HexBoard.phase = 5;
                            hoverBits = 32;
                            setFlags(0x20);
                        }
                    }
                } else if (hasInput(16)) {
                    HexBoard.selectCell(cursorX, cursorY);
                } else if (hasInput(0x100000)) {
                    HexBoard.clearSelection();
                    setFlags(0x20);
                }
                // Pressing 512 has already switched to state 6, so the board is not processed on
                // that frame.
                if (currentState2 != 6) {
                    if (HexBoard.phase != 5) {
                        HexBoard.processCells(false, currentTime);
                    }
                    int bits = hoverBits | 0x20;
                    if (HexBoard.hasEnoughSelection()) {
                        if (!HexBoard.reshuffle) {
                            bits |= 0x40;
                        }
                    }
                    setFlags(bits);
                }
                break;
            }
            case 6: {
                if (hasInput(256)) {
                    // Items form two rows of three, indices 0 to 5. Moves past an edge are ignored
                    // rather than wrapped.
                    itemIndex = (itemIndex - 3 >= 0) ? (itemIndex - 3): itemIndex;
                } else if (hasInput(128)) {
                    itemIndex = (itemIndex + 3 < 6) ? (itemIndex + 3): itemIndex;
                } else if (hasInput(64)) {
                    itemIndex = (itemIndex - 1 >= 0) ? (itemIndex - 1): itemIndex;
                } else if (hasInput(32)) {
                    itemIndex = (itemIndex + 1 < 6) ? (itemIndex + 1): itemIndex;
                } else if (hasInput(0x200000)) {
                    transitionTo(5);
                } else if (hasInput(0x400000) || hasInput(16)) {
                    useItem(itemIndex, currentTime);
                } else {
                    if (cheatEnabled) {
                        if (hasInput(1024)) {
                            for (int i = 0; i < HexBoard.gemCounts.length; i++) {
                                HexBoard.gemCounts[i] = 1;
                            }
                        }
                    }
                }
                break;
            }
            case 7: {
                if (hasInput(0x400000)) {
                    advanceLevel();
                } else if (hasInput(0x200000)) {
                    finishGame();
                }
                break;
            }
            case 8: {
                if (hasInput(0x400000) || hasInput(16)) {
                    // Row 3, column 7 is the last level, so it ends the game instead of returning
                    // to a menu.
                    if (HexBoard.prevRow == 3 && HexBoard.prevCol == 7) {
                        finishGame();
                    } else {
                        if (debugMode && (HexBoard.selRow * 8 + HexBoard.selCol >= bestScore) && bestScore > 0) {
                            gameOver = true;
                        }
                        // After a level on the newest unlocked row the level list reopens;
                        // otherwise the row list does.
                        if (HexBoard.prevRow == HexBoard.cursorRow) {
                            transitionTo(3);
                        } else {
                            transitionTo(1);
                        }
                    }
                }
                break;
            }
            case 9: {
                if (hasInput(16)) {
                    transitionTo(5);
                }
                break;
            }
            case 10: {
                if (hasInput(0x400000) || hasInput(16)) {
                    transitionTo(8);
                }
                break;
            }
            default: {
                break;
            }
        }
        if ((dirtyFlags & 0x200) == 0x200) {
            idleFrames += delta;
            if (idleFrames > 2000) {
                // Scrolling starts after 2000 delta units with flag 0x200 set. Each frame moves at
                // least 1; for example, delta 50 with a font height of 12 computes 0 and becomes
                // 1. The flag is cleared once the offset passes the screen height.
                idleTime += Math.max(1, delta * boldFont.height / 2000);                
                if (idleTime > screenHeight) {
                    clearFlag(0x200);
                }
            }
        }
    }

    private static void paintState2(Graphics g) {
        final long currentTime = MenuScreen.currentTime;
        // When set, the score captions below are not drawn.
        boolean fullPaint = false;
        switch (currentState2) {            
            case 1:
            case 2:
            case 3: {
                paintBackground(g);
                break;
            }
            // Falls through to draw the board. fullPaint then skips the score captions.
            case 7: {
                fullPaint = true;
            }
            case 4:
            case 5:
            case 9:
            case 12: {
                // While swapped is set, the background colour follows lastRow instead of selRow.
                int row = HexBoard.swapped ? HexBoard.lastRow : HexBoard.selRow;
                drawBackground(g, backgroundSprite, screenColors[row]);
                paintHud(g, currentTime);
                paintBoard(g, currentTime);
                if (currentState2 == 5 && HexBoard.phase != 3) {
                    drawTooltip(g);
                } else if (currentState2 == 4 && currentStateId() != 3) {
                    drawPointer(g);
                } else if (currentState2 == 12) {
                    setAlignment(17);
                    openText(captionPanel, captionLabel, boldFont);
                    captionPanel.layout(screenWidth/2, screenHeight/2, 0, 0, 240);
                }
                break;
            }
            case 6: {
                drawTabs(g);
                break;
            }
            case 8:
            case 10: {
                drawBackground(g, backgroundSprite, screenColors[HexBoard.prevRow]);
                fullPaint = true;
                break;
            }
            default: {
                break;
            }
        }
        if (fullPaint) {
            return;
        }
        // Score captions rise over 750 ms, then the flag is cleared.
        if ((dirtyFlags & 0x4) == 4) {
            if ((currentTime - lastFlashTime) < 750) {
                // w rises from 0 to activeCount * 5 / 2 over 750 ms; for example, activeCount 16
                // gives 40, and at 375 ms w is 20.
                int w = (int)(currentTime - lastFlashTime)*(activeCount*5>>1)/750;
                if (HexBoard.scores[5] > 0) {
                    boldFont.drawString(g, captionLeft, screenWidth >> 2, (screenHeight >> 2) + (activeCount*5>>2) - w); 
                }
                if (HexBoard.scores[3] > 0) {
                    boldFont.drawStringWithAnchor(g, captionBottom, screenWidth, (screenHeight >> 1) - w, Graphics.TOP | Graphics.RIGHT);
                }
                if (HexBoard.scores[4] > 0) {
                    boldFont.drawString(g, captionRight, screenWidth >> 2, screenHeight - (activeCount*5>>2) - w);
                }
            } else {
                clearFlag(0x4);
                // Both clocks restart when the captions end. The 1200 ms window for flag 0x10 in
                // paintBoard and the 400 ms bar slide in paintHud are timed from here.
                elapsedTime = currentTime;
                lastHintTime = currentTime;
            }
        }
    }

    private static void paintBackground(Graphics g) {
        fillBackground(g, 0x2AC3E0);
    }

    private static void paintHud(Graphics g, long currentTime) {
        g.setColor(tileColors[HexBoard.selRow]);
        // The HUD is a 52 by 22 box in the top-left corner, so later drawing there overlaps it.
        g.fillRect(0, 0, 52, 22);
                
        g.setColor(0x000000);
        g.fillRect(1, 1, 50, 8);
        g.drawLine(52, 0, 52, 22);
        g.drawLine(0, 22, 52, 22);
        
        frameSprite.drawAligned(g, 52, 22, Graphics.BOTTOM | Graphics.RIGHT);
        font2.drawStringWithAnchor(g, String.valueOf(HexBoard.scores[0]), 45, 2, Graphics.TOP | Graphics.RIGHT);
        gridSprite.draw(g, 0, 12);
        // j counts only the slots drawn, so visible slots pack to the left. Timers of -1 or below,
        // other than -2, take no slot.
        int j = 0;
        for (int i = 0; i < cooldownTimers.length; i++) {
            if (cooldownTimers[i] >= 0) {                
                cardSprites2[0].draw(g, 54 + j*cellSpacing, 0);
                
                font2.drawString(g, String.valueOf(cooldownTimers[i]), 54 + j*cellSpacing + 6, 4);
                if (cooldownTimers[i] == 0) {
                    cardSprites2[0].draw(g, 54 + j*cellSpacing, 0);
                    
                    if ((currentTime - lastDropTime) > 500L) {
                        clearFlag(0x8);
                        // After the drop the timer becomes -2, which draws the icon resting at y 0
                        // from then on.
                        cooldownTimers[i] = -2;
                    } else {
                        // A timer at 0 drops its icon over 500 ms from one sprite height down to
                        // 0; for example, height 20 at 250 ms gives offset 10.
                        cardSprites2[i].draw(g, 54 + j*cellSpacing, cardSprites2[0].height*(int)(100L - (currentTime - lastDropTime)*100L/500L)/100); 
                    }
                } else {
                    cardSprites2[i].draw(g, 54 + j*cellSpacing, cardSprites2[0].height);
                }
                j++;
            } else if (cooldownTimers[i] == -2) {
                cardSprites2[i].draw(g, 54 + j*cellSpacing, 0);
                j++;
            }                
        }
        if (HexBoard.matchTotal > 0) {
            barSprite.drawAligned(g, 52, 22, Graphics.BOTTOM | Graphics.RIGHT);
            if ((dirtyFlags & 0x2) == 0x2) {
                if (currentTime - lastHintTime >= 400L) {
                    clearFlag(0x2);
                }
                // The clip keeps the sliding overlay inside the HUD box. paintBoard resets the
                // clip to the full screen before drawing the cursor.
                g.setClip(0, 0, 52, 22);                
                if ((currentTime - lastHintTime) < 400L) {
                    // The right edge slides from x 104 to 52 over 400 ms; for example, at 200 ms
                    // it is at 78.
                    barOverlaySprite.drawAligned(g, 104 - (int)(currentTime - lastHintTime)*52/400, 22, Graphics.BOTTOM | Graphics.RIGHT);
                }
            } else {
                barOverlaySprite.drawAligned(g, 52, 22, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    private static void paintBoard(Graphics g, long currentTime) {
        // Flag 0x10 lasts 1200 ms from elapsedTime.
        if ((dirtyFlags & 0x10) == 0x10) {
            if (currentTime - elapsedTime >= 1200L) {
                clearFlag(0x10);
            }
        }

        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 5; y++) {
                HexBoard.cells[x][y].paint(g, currentTime);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        // The cursor is drawn only when the cell in that slot reports the same column and row, so
        // it is hidden while that cell is elsewhere.
        if (HexBoard.cells[cursorX][cursorY].column2 == cursorX
                && HexBoard.cells[cursorX][cursorY].row == cursorY) {
            int rectX = HexBoard.cells[cursorX][cursorY].posX - 2;
            int rectY = HexBoard.cells[cursorX][cursorY].posY - 2;
            g.setColor(0x000000);
            g.drawRoundRect(rectX + 2, rectY + 2, 18, 15, 2, 2);
            g.setColor(0xFFFF80);
            g.drawRoundRect(rectX + 0, rectY + 0, 22, 19, 2, 2);
            g.setColor(0xF2B700);
            g.drawRoundRect(rectX + 1, rectY + 1, 20, 17, 2, 2);
        }        
        // Timers are painted after the cursor so they appear above it.
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 5; y++) {
                HexBoard.cells[x][y].paintTimer(g, currentTime);
            }
        }
        if ((dirtyFlags & 0x20) == 0x20) {
            // Flag 0x20 is cleared 250 ms after animStart, but never while the board is in phase
            // 3.
            if (currentTime - animStart >= 250L && HexBoard.phase != 3) {
                clearFlag(0x20);
            }
        }        
        setClipToScreen(g);
    }
     
}
