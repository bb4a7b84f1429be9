import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static menu and screen controller. Large sentinels mark special states: 2000000000 means "no
 * change" or "no return state", and 2000000001 marks the state reached after loading. Its
 * instances are the tiles of the game board.
 */
public final class MenuScreen {
    public int state;
    public static int subState;
    public static Sprite[][] spriteSets;
    public static BitmapFont menuFont;
    public static Sprite cursorSprite;
    // a tile's slot once its slide ends
    public int x;
    public int y;
    public int width;
    public int height;
    public int mode;
    private boolean active = false;
    public static long lastTime;
    public static int tick;
    public static int lastKey;
    public static int keyFlags;
    private static Widget currentScreen;
    public static Widget activeCell;
    private static String[] softKeyLabels;
    private static String[] labelTable;
    public static String helpText;
    public static String helpHint;
    public static String errorText;
    private static String menuText;
    private static String onLabel;
    private static String offLabel;
    private static String toggleOnKey;
    private static String toggleOffKey;
    private static String versionText;
    public static String confirmText;
    private static String itemMenuLabel;
    private static String itemsLabel;
    private static String aboutLabel;
    private static String helpTopicLabel;
    private static String exitTopicLabel;
    private static String quitLabel;
    private static String[] menuLabels;
    private static String bodyText;
    private static String statusText2;
    private static String infoText;
    private static boolean initialized;
    public static int margin;
    private static Widget currentWindow;
    private static Sprite[] items;
    private static BitmapFont fontSet;
    private static String[] lines;
    private static int[] lineIndexes;
    private static int selectedIndex;
    private static int selectedOffset;
    private static char[][] charTable;
    private static int visibleLines;
    private static int scrollRange;
    private static int scrollTop;
    private static int contentOffset;
    private static int lineFactor;
    public static Sprite headerSprite;
    private static Sprite upArrow;
    private static Sprite downArrow;
    public static int layoutMode;
    public static int framePaddingY;
    public static int framePaddingX;
    private static String footerText;
    private static int alignment;
    private static int progress;
    private static String resumeAction;
    private static String highScoreAction;
    private static String helpAction;
    private static String settingsAction;
    private static String quitAction;
    private static String continueAction;
    private static String loadLabel;
    private static String backAction;
    private static String nextAction;
    private static String noLabel;
    private static String okMenuLabel;
    private static String cancelLabel;
    private static String resetText;
    private static Widget mainMenu;
    private static int pendingAction;
    private static boolean resourcesLoaded;
    /**
     * screenIdStack holds screen ids and rowStack holds selection rows; the two are parallel.
     */
    private static Stack screenIdStack;
    private static Integer[] cachedIds;
    private static String[] levelMenuItems;
    private static String hintLabel;
    private static String buildLabel;
    public static String boardTitle;
    public static String buildString;
    public static String confirmOkText;
    private static Sprite iconSprite;
    private static boolean visible;
    private static boolean shownOnce;
    public static String gameTitle;
    public static Sprite[] columnSlots;
    public static Sprite[] altFrameIcons;
    private static Sprite[] extraIcons;
    public static boolean helpShown;
    /**
     * Hand families for upgrades, class * 10 + order, the stronger hand first: a hand counts for a
     * goal of its class with a higher order.
     */
    public static final int[] idTable = {0, 13, 21, 12, 32, 40, 20, 11, 31, 30, 10};
    public static String versionLabel;
    public static String captionLeft;
    public static String captionRight;
    public static String captionBottom;
    public static String titleText;
    public static int selection;
    private static int[][] timerTable;
    public static int delay;
    public static boolean firstRun;
    public static boolean secondToggle;
    public static int column;
    public static int screenHeight;
    public static int screenWidth;
    public static BitmapFont bodyFont;
    public static int firstLevel;
    public static int columnCount;
    public static String demoLabel;
    public static String statsText;
    public static String scoreText;
    public static int limit;
    public static int bestScore;
    public static boolean debugMode;
    public static String upSellLabel;
    public static String rankLabel;
    public static String loadingLabel;
    public static int currentLevel;
    public static int liveCount;
    private static Command okCommand;
    public static String cancelText;
    public static String backCommandLabel;
    public static String startLabel;
    public static int bottomMargin;
    public static int bottomMargin2;
    public static boolean compact;

    private static void handleMenuSelection() {
        // Either of the two input bits confirms the highlighted entry; nothing happens otherwise.
        if (hasInput(KEY_LEFT_SOFT) || hasInput(16)) {
            String line = getCurrentLine(activeCell);
            // The screen's state picks the menu kind: 0 opens an information text, 1 flips an
            // option in place, 2 records a yes/no answer.
            switch (currentScreen.state) {
                case 0:
                    if (line.equals(itemsLabel)) {
                        menuText = new StringBuffer().append(helpText).append("\n").toString();
                        menuText = new StringBuffer().append(menuText).append(helpHint).append("\n").toString();
                    } else if (line.equals(itemMenuLabel)) {
                        menuText = errorText;
                    } else if (line.equals(aboutLabel)) {
                        menuText = buildHelpText();
                    } else if (line.equals(helpTopicLabel)) {
                        menuText = new StringBuffer().append(joinLabels(15, 4)).append("\n\n").append(captionBottom).append(":\n").append(bodyText)
                                .append("\n\n").append(captionRight).append(":\n").append(statusText2).append("\n\n").append(captionLeft)
                                .append(":\n").append(infoText).append("\n\n").append(versionLabel).append("\n").append(versionText)
                                .toString();
                    } else if (line.equals(exitTopicLabel)) {
                        menuText = joinLabels(0, 6);
                    } else if (line.equals(quitLabel)) {
                        menuText = joinLabels(6, 9);
                    }
                    paintScreen(menuPage, 3);
                    setCommands(2);
                    break;
                case 1:
                    // Option labels carry an appended on/off suffix, so they are matched by prefix
                    // rather than equality.
                    if (line.startsWith(toggleOnKey)) {
                        assignFirstToggle(!firstRun);
                    } else if (line.startsWith(toggleOffKey)) {
                        assignSecondToggle(!secondToggle);
                    }
                    // The list is relabelled in place so the new on/off state shows without
                    // leaving the screen.
                    openLines(activeCell, buildMenuLabels());
                    return;
                case 2:
                    // Chosen back label stores -1 and any other entry -2, for the caller to read
                    // from state.
                    currentScreen.state = line.equals(backCommandLabel) ? -1 : -2;
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Line order must match softKeyLabels, whose entries are the prefixes handleMenuSelection
     * tests. Compact mode drops the second option, and confirmText is added only when column is 1
     * and saving is enabled.
     */
    private static String[] buildMenuLabels() {
        if (compact) {
            if (column == 1 && !isSaveDisabled()) {
                return new String[]{new StringBuffer().append(softKeyLabels[0]).append(" ").append(firstRun ? onLabel : offLabel).toString(),
                        confirmText};
            }
            return new String[]{new StringBuffer().append(softKeyLabels[0]).append(" ").append(firstRun ? onLabel : offLabel).toString()};
        }
        if (column == 1 && !isSaveDisabled()) {
            return new String[]{new StringBuffer().append(softKeyLabels[0]).append(" ").append(firstRun ? onLabel : offLabel).toString(),
                    new StringBuffer().append(softKeyLabels[1]).append(" ").append(secondToggle ? onLabel : offLabel).toString(), confirmText};
        }
        return new String[]{new StringBuffer().append(softKeyLabels[0]).append(" ").append(firstRun ? onLabel : offLabel).toString(),
                new StringBuffer().append(softKeyLabels[1]).append(" ").append(secondToggle ? onLabel : offLabel).toString()};
    }

    private static void loadPageStrings() {
        // Runs once; later calls keep the strings from the first. backCommandLabel and cancelText
        // are copied into labelTable here, so they must already be set.
        if (!initialized) {
            helpText = getString(1629421818);
            helpHint = getString(1629421819);
            bodyText = getString(1629421834);
            statusText2 = getString(1629421833);
            infoText = getString(1629421832);
            versionText = getString(1629421677);
            errorText = getString(1629421775);
            String[] values = new String[2];
            // The two substitution values swap order depending on whether the soft keys are swapped.
            if (GameCanvas.softKeysSwapped) {
                values[0] = getString(1629421777);
                values[1] = getString(1629421776);
            } else {
                values[0] = getString(1629421776);
                values[1] = getString(1629421777);
            }
            errorText = substituteArgs(errorText, values);
            captionLeft = getString(1629421782);
            captionRight = getString(1629421783);
            captionBottom = getString(1629421784);
            versionLabel = getString(1629421760);
            onLabel = getString(1629421614);
            offLabel = getString(1629421615);
            toggleOnKey = getString(1629421616);
            toggleOffKey = getString(1629421617);
            confirmText = getString(1629421618);
            if (compact) {
                // Must stay in step with buildMenuLabels, which reads one entry in compact mode
                // and two otherwise.
                softKeyLabels = new String[]{toggleOnKey};
            } else {
                softKeyLabels = new String[]{toggleOnKey, toggleOffKey};
            }
            labelTable = new String[]{backCommandLabel, cancelText};
            itemMenuLabel = getString(1629421769);
            itemsLabel = getString(1629421770);
            aboutLabel = getString(1629421771);
            helpTopicLabel = getString(1629421772);
            exitTopicLabel = getString(1629421773);
            quitLabel = getString(1629421774);
            menuLabels = new String[]{itemMenuLabel, itemsLabel, aboutLabel, helpTopicLabel, exitTopicLabel, quitLabel};
            initialized = true;
        }
    }

    private static void loadIcons() {
        upArrow = loadSprite(1644233035);
        downArrow = loadSprite(1644233036);
        // Padding is at least 5 pixels and at least the size of the up-arrow image, which is drawn
        // just outside the window's top edge.
        framePaddingX = 5;
        framePaddingY = 5;
        framePaddingX = Math.max(framePaddingX, upArrow.width);
        framePaddingY = Math.max(framePaddingY, upArrow.height);
    }

    /**
     * Changes the window kind and drops its content. contentOffset returns to 0, so line height
     * equals font height until joinLines sets it again.
     */
    private static void resetWindow(int kind) {
        currentWindow.state = kind;
        currentWindow.reset();
        items = null;
        lines = null;
        charTable = null;
        contentOffset = 0;
    }

    private static void openList(Widget window, String[] lines, BitmapFont fonts) {
        openList(window, lines, null, fonts);
    }

    private static void openList(Widget window, String[] lines, Sprite[] icons, BitmapFont fonts) {
        switchWindow(window);
        resetWindow(0);
        MenuScreen.lines = lines;
        selectedIndex = 0;
        selectedOffset = 0;
        MenuScreen.items = icons;
        fontSet = fonts;
        // Anchor 17 centres every list line horizontally in paintLines.
        alignment = 17;
    }

    private static void openText(Widget window, String text, BitmapFont fonts) {
        switchWindow(window);
        resetWindow(1);
        lines = new String[]{text};
        MenuScreen.fontSet = fonts;
    }

    private static void setAlignment(int alignment) {
        MenuScreen.alignment = alignment;
    }

    private static void setLayoutMode(int layoutMode) {
        // Layout mode 3 has no inner margin; every other mode has 2 pixels on each side.
        MenuScreen.layoutMode = layoutMode;
        margin = MenuScreen.layoutMode == 3 ? 0 : 2;
    }

    private static void setFooterText(String footerText) {
        MenuScreen.footerText = footerText;
    }

    private static void setLineFactor(int lineFactor) {
        MenuScreen.lineFactor = lineFactor;
    }

    private static void openEmpty(Widget window) {
        switchWindow(window);
        resetWindow(2);
        lineIndexes = new int[]{0, 1};
    }

    /**
     * Mode 3 shows one image for delay update ticks, which handleInput reads from lineIndexes[0].
     */
    private static void openSingleItem(Widget widget, Sprite temp, int delay) {
        switchWindow(widget);
        resetWindow(3);
        items = new Sprite[]{temp};
        // A negative delay keeps the item shown indefinitely.
        if (delay < 0) {
            delay = Integer.MAX_VALUE;
        }
        lineIndexes = new int[]{delay};
        clearFlags();
    }

    private static void refreshSelection() {
        String text = null;
        switch (currentWindow.state) {
            case 0:
                text = joinLines();
                break;
            case 1:
                text = lines[0];
                break;
            case 2:
                currentWindow.resize(currentWindow.sizeX, currentWindow.sizeY);
                break;
            case 3:
                currentWindow.resize(items[0].width, items[0].height);
                break;
            default:
                break;
        }
        if (text != null) {
            layoutText(text);
        }
    }

    /**
     * Sets contentOffset to how much the icon (or header sprite) is taller than the font, so each
     * line is tall enough for it. With a 20-pixel icon and a 12-pixel font, lines are 20 pixels
     * apart and the text is drawn 4 pixels lower to centre it.
     */
    private static String joinLines() {
        if (items == null) {
            if (headerSprite != null) {
                contentOffset = Math.max(0, headerSprite.height - fontSet.height);
            }
        } else {
            contentOffset = Math.max(0, items[0].height - fontSet.height);
        }
        StringBuffer buffer = new StringBuffer(500);
        for (int i = 0; i < lines.length; i++) {
            buffer.append(lines[i]).append('\n');
        }
        return buffer.toString();
    }

    private static void layoutText(String text) {
        if (text != null) {
            charTable = fontSet.wrapText(text, getTextWidth());
            int length;
            // Visible lines are the wrapped line count, capped by how many line heights fit. With
            // 12 wrapped lines and room for 5, scrollRange is 8, so scrollTop runs from 0 to 7.
            visibleLines = Math.min(length = charTable[1].length, getTextHeight() / getLineHeight());
            scrollRange = length - visibleLines + 1;
            scrollTop = 0;
            int maxLineWidth = 0;
            // With flag 0x40 the window shrinks to its widest wrapped line, plus the icon width
            // and a 3-pixel gap when icons are shown; otherwise the current width is kept.
            if ((currentWindow.layoutFlags & 0x40) != 0) {
                for (int i = 0; i < charTable[3].length; i++) {
                    maxLineWidth = Math.max(charTable[3][i], maxLineWidth);
                }
                if (items != null) {
                    maxLineWidth += items[0].width + 3;
                }
            } else {
                maxLineWidth = currentWindow.sizeX;
            }
            int maxLineHeight = visibleLines * getLineHeight();
            // The window is resized to the laid-out text plus the margin on each side; its height
            // is always a whole number of lines.
            currentWindow.resize(maxLineWidth + 2 * margin, maxLineHeight + 2 * margin);
        }
    }

    private static int getSelectedIndex(Widget window) {
        switchWindow(window);
        return selectedIndex;
    }

    /**
     * Returns null for any window that is not a list (kind 0).
     */
    private static String getCurrentLine(Widget window) {
        String lineText = null;
        if (window.state == 0) {
            switchWindow(window);
            lineText = lines[selectedIndex];
        }
        return lineText;
    }

    private static void moveSelection(Widget window, int index) {
        if (window.state == 0) {
            switchWindow(window);
            // Wraps in both directions, e.g. with 5 lines an index of -1 becomes 4 and 5 becomes
            // 0. Only a step of at most one list length below zero wraps correctly.
            selectedIndex = (index + lines.length) % lines.length;
            // Keeps the selection on screen. With 10 lines and 4 visible, moving from 3 to 4 sets
            // scrollTop to 4, and wrapping from 0 to 9 sets it to min(9, 6) = 6, leaving the
            // selection on the last visible row.
            if (selectedIndex - scrollTop >= visibleLines) {
                scrollTop = Math.min(selectedIndex, lines.length - visibleLines);
            } else if (selectedIndex - scrollTop < 0) {
                scrollTop = Math.max(0, selectedIndex);
            }
            selectedOffset = selectedIndex - scrollTop;
        }
    }

    private static void scrollSelection(Widget window, int delta) {
        moveSelection(window, selectedIndex + delta);
    }

    private static void openLines(Widget window, String[] lines) {
        switchWindow(window);
        MenuScreen.lines = lines;
        refreshSelection();
    }

    public static boolean onWindowEvent(Widget window, int eventType, int time, Object data) {
        switchWindow(window);
        boolean handled = false;
        switch (eventType) {
            // Only relayout and progress events report themselves as handled.
            case -2000000013:
                refreshSelection();
                handled = true;
                break;
            case EVENT_PAINT:
                paintWindow((Graphics) data);
                break;
            case EVENT_TICK:
                handleInput(time);
                break;
            case EVENT_LEAVE:
            case EVENT_ENTER:
                // Both events clear the window's content and set state to 2000000000, which none
                // of the drawing or input cases handle.
                resetWindow(2000000000);
                break;
            case -2000000003:
                // Progress events count only for a progress window (mode 2); data replaces
                // lineIndexes.
                if (window.state == 2) {
                    progress++;
                    lineIndexes = (int[]) data;
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private static void handleInput(int time) {
        // Lays out the text on the first update if nothing has been laid out yet.
        if (charTable == null) {
            refreshSelection();
        }
        int pendingEvents = liveCount;
        boolean up = hasInput(256);
        boolean down = hasInput(128);
        switch (currentWindow.state) {
            case 0:
                if (up) {
                    scrollSelection(currentWindow, -1);
                    return;
                }
                if (down) {
                    scrollSelection(currentWindow, 1);
                    return;
                }
                break;
            case 1:
                // Text windows scroll by whole lines and are clamped to 0 through scrollRange - 1.
                if (up) {
                    scrollTop = Math.max(0, scrollTop - 1);
                    return;
                }
                if (down) {
                    scrollTop = Math.min(scrollTop + 1, scrollRange - 1);
                    return;
                }
                break;
            case 3:
                // The timer starts on the first update rather than at open, so time spent before
                // the window is first updated is not counted.
                if (!isTimerActive(0)) {
                    startTimer(0, lineIndexes[0]);
                    return;
                }
                // Closes the image once the timer runs out or once liveCount is non-zero;
                // -2000000000 is the value written to state to mark it closed.
                if (!tickTimer(0, time) && pendingEvents == 0) {
                    break;
                }
                currentWindow.state = -2000000000;
                break;
            default:
                break;
        }
    }

    private static void paintWindow(Graphics g) {
        int x = currentWindow.posX;
        int y = currentWindow.posY;
        int width = currentWindow.sizeX;
        int height = currentWindow.sizeY;
        switch (currentWindow.state) {
            case 0:
                paintItems(g, x, y, width, height);
                break;
            case 1:
                break;
            case 2:
                g.setClip(x, y, width, height);
                g.setColor(15906560);
                g.drawRect(x, y, width - 1, height - 1);
                g.setClip(x, y, width - 3, height);
                // Progress bar filled in 34 steps; multiplying before dividing keeps precision.
                // For a 104-pixel window each step adds about 2.9 pixels and step 17 fills 50. The
                // narrower clip keeps the fill inside the right edge of the outline.
                g.fillRect(x + 2, y + 2, (width - 4) * progress / 34, height - 4);
                return;
            case 3:
                items[0].drawAligned(g, x, y, 20);
            default:
                return;
        }
        paintLines(g, x, y, width, height);
    }

    private static void paintItems(final Graphics g, final int x, int y, final int width, final int height) {
        switch (layoutMode) {
            case 0:
                g.setColor(15906560);
                break;
            case 1:
                g.setColor(13366009);
                break;
            case 2:
                // Mode 2 moves the content up by half the bottom margin, and its frame grows by
                // the whole margin, so it extends evenly above and below.
                y -= bottomMargin2 >> 1;
                paintFrame(g, x, y, width, height + bottomMargin2);
                g.setColor(4944505);
                break;
            default:
                break;
        }
        // Highlight the selected line.
        g.fillRect(x + margin, y + margin + contentOffset / 2 + selectedOffset * getLineHeight(), getTextWidth(), fontSet.height);
        if (items != null) {
            for (int i = scrollTop; i < scrollTop + visibleLines; i++) {
                items[i].draw(g, x + margin, y + margin);
                y += getLineHeight();
            }
        }
    }

    private static void paintLines(Graphics g, int x, int y, int width, int height) {
        if (charTable == null) {
            return;
        }
        if (layoutMode == 2) {
            y -= bottomMargin2 >> 1;
        }
        if (layoutMode == 0) {
            g.setColor(15906560);
            if (mainMenu.state != 12) {
                g.drawRect(x, y, width - 1, height - 1);
            }
            g.setColor(16777215);
        } else if (layoutMode == 2 && currentWindow.state == 1) {
            paintFrame(g, x, y, width, height + bottomMargin2);
        } else if (layoutMode == 3) {
            paintFrame(g, x, y, width, height);
        }
        if (downArrow == null || upArrow == null) {
            loadIcons();
        }
        if (currentWindow.state == 0) {
            if (visibleLines < lines.length) {
                // When the list has more lines than fit, the down arrow hangs below the window
                // unless it would reach into the bottom margin; it is then pinned above the
                // screen's bottom edge instead.
                if (y + height + downArrow.height > screenHeight - bottomMargin2) {
                    downArrow.drawAligned(g, screenWidth >> 1, screenHeight - bottomMargin, 17);
                } else {
                    downArrow.drawAligned(g, screenWidth >> 1, y + height, 17);
                }
                upArrow.drawAligned(g, screenWidth >> 1, y, 33);
            }
        } else {
            // Text windows show the up arrow only when scrolled down and the down arrow only while
            // lines remain below.
            if (scrollTop > 0) {
                upArrow.drawAligned(g, x + (width >> 1), y, 33);
            }
            if (scrollTop + visibleLines < charTable[1].length) {
                downArrow.drawAligned(g, x + (width >> 1), y + height, 17);
            }
        }
        int textY = y + margin;
        for (int i = scrollTop; i < scrollTop + visibleLines; i++) {
            int anchor;
            int textX;
            if (alignment == 17) {
                anchor = 17;
                // Anchor 17 is top and horizontal centre. Odd widths move the centre 2 pixels
                // left, e.g. width 101 gives x + 48.
                textX = x + (width >> 1) - (width % 2 << 1);
            } else {
                anchor = 20;
                textX = x + margin;
            }
            fontSet.drawChars(g, charTable[0], charTable[1][i], charTable[2][i], textX, textY + (contentOffset >> 1), x, y, width, height, anchor);
            textY += getLineHeight();
        }
    }

    private static void paintFrame(Graphics g, int x, int y, int width, int height) {
        // The frame extends framePaddingX and framePaddingY beyond the window on each side, and
        // one line higher when a footer title is drawn in it.
        int frameX = x - framePaddingX;
        int frameY = y - framePaddingY;
        int frameWidth = width + (framePaddingX << 1);
        int frameHeight = height + (framePaddingY << 1);
        if (footerText != null) {
            frameY -= getLineHeight();
            frameHeight += getLineHeight();
        }
        g.setColor(16777215);
        g.fillRect(frameX, frameY, frameWidth - 1, frameHeight - 1);
        // Three-pixel border, one colour per ring.
        for (int j = 0; j < 3; j++) {
            if (j == 0) {
                g.setColor(0);
            } else if (j == 1) {
                g.setColor(13928448);
            } else if (j == 2) {
                g.setColor(16769899);
            }
            g.drawLine(frameX, frameY + j, frameX + frameWidth, frameY + j);
            g.drawLine(frameX + j, frameY, frameX + j, frameY + frameHeight);
            g.drawLine(frameX, frameY + frameHeight - j - 1, frameX + frameWidth, frameY + frameHeight - j - 1);
            g.drawLine(frameX + frameWidth - j - 1, frameY, frameX + frameWidth - j - 1, frameY + frameHeight);
        }
        if (footerText != null) {
            bodyFont.drawStringWithAnchor(g, footerText, screenWidth >> 1, frameY + framePaddingY, 17);
        }
    }

    private static int getTextWidth() {
        return currentWindow.sizeX - 2 * margin;
    }

    private static int getTextHeight() {
        if (layoutMode == 1 && currentWindow.state == 0) {
            // In layout mode 1 a list is capped at lineFactor lines. With lineFactor 4, a 12-pixel
            // font and an 8-pixel offset, that is 80 pixels.
            return Math.min(currentWindow.sizeY - 2 * margin, lineFactor * (contentOffset + fontSet.height));
        }
        return currentWindow.sizeY - 2 * margin;
    }

    /**
     * Line pitch includes contentOffset, so icon rows and text rows stay aligned.
     */
    private static int getLineHeight() {
        return fontSet.height + contentOffset;
    }

    /**
     * Every per-window field (selection, scroll, line layout, font, lines, icons) is global, so
     * each method that touches them first calls this to swap them in. The outgoing window's values
     * are saved into its data array before the new window's are loaded, and currentWindow is
     * reassigned last; reversing that order would write one window's state into another.
     */
    private static void switchWindow(Widget newWidget) {
        if (newWidget != currentWindow) {
            // Store the state of the window being left in its data array.
            if (currentWindow != null) {
                Object[] memento = currentWindow.data;
                int[] intState = (int[]) memento[0];
                intState[0] = selectedIndex;
                intState[1] = visibleLines;
                intState[2] = scrollRange;
                intState[3] = scrollTop;
                intState[4] = contentOffset;
                memento[1] = items;
                memento[2] = fontSet;
                memento[3] = lines;
                memento[4] = lineIndexes;
                memento[5] = charTable;
            }
            Object[] memento;
            // A widget seen for the first time gets a zeroed state: selection 0, no visible lines,
            // no scroll, no content.
            if ((memento = newWidget.data) == null) {
                memento = new Object[6];
                memento[0] = new int[5];
                newWidget.data = memento;
            }
            int[] intState = (int[]) memento[0];
            selectedIndex = intState[0];
            visibleLines = intState[1];
            scrollRange = intState[2];
            scrollTop = intState[3];
            contentOffset = intState[4];
            items = (Sprite[]) memento[1];
            fontSet = (BitmapFont) memento[2];
            lines = (String[]) memento[3];
            lineIndexes = (int[]) memento[4];
            charTable = (char[][]) memento[5];
            currentWindow = newWidget;
        }
    }

    public static boolean onMenuEvent(Widget screen, int event, int time, Object data) {
        boolean handled = false;
        // Handles only events with no target widget.
        if (screen == null) {
            switch (event) {
                case EVENT_PAINT:
                    drawScreen((Graphics) data);
                    break;
                case EVENT_TICK:
                    updateScreen();
                    break;
                case EVENT_LEAVE:
                    // The icon is dropped here so the load event creates it again.
                    mainMenu.clearChildren();
                    iconSprite = null;
                    break;
                case EVENT_ENTER:
                    // Restores the saved stacks before the children are added and the state
                    // changes.
                    screenIdStack = savedScreenIdStack;
                    rowStack = savedRowStack;
                    mainMenu.addChild(menuPage);
                    mainMenu.addChild(mainWindow);
                    showScreen(2000000001);
                    if (!shownOnce) {
                        shownOnce = true;
                    }
                    layoutMode = 1;
                    break;
                case EVENT_LOAD:
                    // Strings and sprites load only on the first load event; later ones only
                    // recreate the icon.
                    if (!resourcesLoaded) {
                        loadStrings();
                        gameTitle = getString(555679803);
                        resumeAction = startLabel;
                        backLabel = getString(555679804);
                        backAction = getString(555679824);
                        if (!debugMode) {
                            highScoreAction = getString(555679806);
                        }
                        helpAction = getString(555679807);
                        loadLabel = getString(555679808);
                        settingsAction = getString(555679809);
                        quitAction = getString(555679811);
                        if (currentLevel != firstLevel) {
                            upSellLabel = getString(555679818);
                            if (rankLabel != null) {
                                if (currentLevel == columnCount) {
                                    loadingLabel = getString(555679821);
                                } else {
                                    loadingLabel = getString(555679820);
                                }
                            } else {
                                loadingLabel = getString(555679820);
                            }
                        }
                        if (debugMode) {
                            // The limit is shown in thousands, e.g. 90000 shows as 90.
                            scoreText = replaceAll(getString(555679826), "%0U", new StringBuffer().append(limit / 1000).append("").toString());
                            statsText = getString(555679825);
                            demoLabel = getString(555679827);
                        }
                        continueAction = getString(1629421609);
                        getString(555679817);
                        hintLabel = getString(555679812);
                        buildLabel = getString(555679813);
                        nextAction = getString(1629421755);
                        noLabel = getString(1629421754);
                        okMenuLabel = getString(1629421619);
                        levelMenuItems = new String[]{nextAction, noLabel};
                        boardTitle = getString(1629421765);
                        buildString = getString(1629421764);
                        confirmOkText = getString(1629421766);
                        cancelLabel = getString(1629421768);
                        resetText = getString(1629421778);
                        loadIcons();
                        columnSlots = new Sprite[4];
                        for (int j = 0; j < 4; j++) {
                            columnSlots[j] = loadSprite(1644233024 + j);
                        }
                        altFrameIcons = new Sprite[4];
                        for (int j = 0; j < 4; j++) {
                            altFrameIcons[j] = loadSprite(1644233028 + j);
                        }
                        releaseObject(620953938);
                    }
                    if (iconSprite == null) {
                        iconSprite = loadSprite(570491158);
                    }
                    // The flag is set only after every load step above, so a repeated load event
                    // skips them.
                    if (!resourcesLoaded) {
                        releaseObject(0);
                        resourcesLoaded = true;
                    }
                    break;
                case EVENT_QUEUE:
                    // The four values are pushed only before resources are loaded.
                    if (!resourcesLoaded) {
                        pushInt(620953870);
                        pushInt(0);
                        pushInt(0);
                        pushInt(0);
                    }
                    break;
                case EVENT_INIT:
                    mainMenu = (Widget) data;
                    resetStacks();
                    // Creates the Integer objects for 0 to 19 once and keeps them for reuse.
                    if (cachedIds == null) {
                        cachedIds = new Integer[20];
                        for (int i = 0; i < cachedIds.length; i++) {
                            cachedIds[i] = new Integer(i);
                        }
                    }
                    handled = true;
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    private static void setPendingAction(int pendingAction) {
        MenuScreen.pendingAction = pendingAction;
    }

	public static int scoreBase;
	public static int keyState;
	public int col;
	public int itemWidth;
	public int card;
	public int kind;
	/**
	 * Resource ids queued for loading.
	 */
	private static int[] pendingIds;
	private static Object[] pendingArgs;
	private static int[] stateQueue;
	private static Widget messageScreen;
	private static int queueIndex;
	public static final int[] defaultStates = {};
	private static Widget splashScreen;
	public static Widget mainWindow;
	public static Sprite currentSprite;
	private static Thread loaderThread;
	private static int[] progressWeight = {1, 1, 1};
	private static int[] sceneIds;
	private static Sprite[] sceneSprites;
	private static int loadIndex;
	private static int[] progressMax = new int[3];
	private static int[] progressDone = new int[3];
	private static int[] progressTotals = new int[2];
	public static int goalsLeft;
	public static Widget menuPage;
	private static Sprite[] logoFrames;
	private static int phaseTime;
	private static int bounceX;
	private static int logoY;
	private static int bounceY;
	public static boolean exitRequested;
	public static int gameStateCode;
	public static int playedLevel;
	private static int amplitude;
	private static int centerOffsetX;
	private static int logoX;
	private static int loadDepth;
	public static String nextScene;
	public static int bestTimeLimit;
	public static MIDlet midlet;
	public static String hintTitle;
	public static String captionMiddle;
	public static String tagString;
	private static Stack rowStack;
	private static final int EVENT_LEAVE = -2000000008;
	private static final int EVENT_ENTER = -2000000007;
	private static final int EVENT_TICK = -2000000009;
	private static final int EVENT_PAINT = -2000000010;
	private static final int EVENT_LOAD = -2000000006;
	private static final int EVENT_QUEUE = -2000000005;
	private static final int EVENT_INIT = -2000000004;
	public static Sprite logoImage;
	public static boolean gameOver;
	private static String statusText;
	private static int localeIndex;
	public static int suitWidth;
	public static Sprite backgroundColor;
	private static boolean[][] cellFilled;
	public static Sprite currentMenu;
	private static int[] cacheKeys = new int[8];
	private static Object[] cacheValues = new Object[8];
	private static int cacheSize;
	private static final int KEY_LEFT_SOFT = 4194304;
	private static final int KEY_RIGHT_SOFT = 2097152;
	public static Sprite dialogImage;
	public static int scoreTotal;
	public static String lastText;
	public static String lastFullText;
	/**
	 * Handles of the loaded resources, released in reverse order.
	 */
	private static int[] loadedIds;
	public static long elapsedTime;
	public static long animStart;
	public static int baseX;
	public static String[] pauseMenuItems;
	private static final int MASK_INDEX = 32767;
	private static final int FLAG_CACHE = 536870912;

	private static final int TYPE_IA = 83886080;
	private static final int TYPE_BA = 16777216;

	public static boolean onSplashEvent(Widget screen, int event, int arg, Object data) {
		boolean handled = false;
		if (screen == null) {
			switch (event) {
			case EVENT_PAINT:
				paintSplash((Graphics) data);
				break;
			case EVENT_TICK:
				updateSplash(arg);
				break;
			case EVENT_LEAVE:
				splashScreen.clearChildren();
				splashScreen = null;
				logoImage = null;
				sceneSprites = null;
				logoFrames = null;
				currentSprite = null;
				break;
			case EVENT_ENTER:
				loadIndex = 0;
				layoutMode = 0;
				setSplashState(2000000001);
				break;
			case EVENT_LOAD:
				if (gameStateCode != 7) {
					tagString = getString(1629421613);
				}
				logoImage = loadSprite(33554708);
				if (gameStateCode != 7) {
					statusText = getString(555679803);
				}
				sceneIds = readIntArray(620953868);
				sceneSprites = new Sprite[sceneIds.length];
				for (int i2 = 0; i2 < sceneIds.length; i2++) {
					sceneSprites[i2] = loadSprite(sceneIds[i2]);
				}
				break;
			case EVENT_INIT:
				splashScreen = (Widget) data;
				splashScreen.addChild(menuPage);
				splashScreen.addChild(mainWindow);
				handled = true;
				break;
			}
		}
		return handled;
	}

	private static void setSplashState(int state) {
		switch (state) {
		case 2:
			setLanguage("en");
			initGame();
			statusText = getString(555679803);
			int imageHeight = logoImage.height;
			logoFrames = new Sprite[3];
			logoFrames[0] = new Sprite(logoImage, 0, 0, 22, imageHeight);
			logoFrames[1] = new Sprite(logoImage, 0, 0, 30, imageHeight);
			logoFrames[2] = logoImage;
			phaseTime = 0;
			// Addition binds before the shift: screenWidth 240 and width 100 give (240 + 100) >> 1
			// = 170, and logoX = 70.
			centerOffsetX = screenWidth + logoImage.width >> 1;
			amplitude = (screenHeight - imageHeight) / 3 - 5;
			logoX = screenWidth - logoImage.width >> 1;
			logoY = amplitude;
			menuPage.setShown(splashScreen, false);
			mainWindow.setShown(splashScreen, false);
			break;
		case 5:
			openEmpty(mainWindow);
			setCommands(0);
			mainWindow.layout(screenWidth / 2, logoY + logoImage.height + bodyFont.height + 10, logoImage.width,
					10, 16);
			loaderThread = startWorker(0, null);
			break;
		case 7:
			openSingleItem(mainWindow, sceneSprites[loadIndex], 3000);
			mainWindow.layout(screenWidth / 2, screenHeight / 2, 0, 0, 240);
			break;
		case 8:
			statusText = getString(555679803);
			menuPage.setShown(splashScreen, false);
			mainWindow.setShown(splashScreen, false);
			break;
		}
		setCommands(0);
		// The screen's state is the splash state, read by updateSplash and paintSplash.
		splashScreen.state = state;
	}

	private static void updateSplash(int delta) {
		hasInput(KEY_LEFT_SOFT);
		hasInput(KEY_RIGHT_SOFT);
		getSelectedIndex(mainWindow);
		int widgetMax = mainWindow.state;
		switch (splashScreen.state) {
		case 8:
			initGame();
			setSplashState(2);
			break;
		case 2:
			phaseTime += delta;
			// Pending work skips the rest of the intro and goes straight to loading.
			if (goalsLeft != 0) {
				setSplashState(5);
			} else if (phaseTime < 1500) {
				// phase runs from -250 to 249, so bounceY traces a parabola every 500 ms:
				// amplitude at the edges, 0 in the middle. Example: amplitude 60 at phaseTime 125
				// gives 60 * 15625 / 62500 = 15. bounceX moves from screenWidth to screenWidth -
				// centerOffsetX over 1500 ms. paintSplash draws the sprite at (bounceX, bounceY).
				int phase = phaseTime % 500 - 250;
				bounceY = amplitude * (phase * phase) / (250 * 250);
				bounceX = screenWidth - centerOffsetX + centerOffsetX * (1500 - phaseTime) / 1500;
				currentSprite = logoFrames[0];
			} else {
				setSplashState(5);
			}
			break;
		case 5:
			if (loaderThread != null) {
				if (!loaderThread.isAlive()) {
					mainWindow.setShown(splashScreen, false);
					setSplashState(7);
				}
			}
			break;
		case 7:
			// The panel signals it is done by this value; each scene sprite is shown in turn, then
			// the state ends.
			if (widgetMax == -2000000000) {
				loadIndex++;
				if (loadIndex < sceneIds.length) {
					setSplashState(7);
				} else {
					setSplashState(-2000000000);
				}
			}
			break;
		case 2000000001:
			if (debugMode) {
				if (Game_PPOP_1P.nextStage() <= 0)
					gameOver = true;
			}
			setSplashState(2);
			break;
		}
	}

	private static void paintSplash(Graphics graphics) {
		fillBackground(graphics, 0);
		graphics.setColor(0xFFFFFF);
		switch (splashScreen.state) {
		case 8:
			graphics.drawString(statusText, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 2:
		case 3:
		case 4:
			if (currentSprite != null) {
				currentSprite.draw(graphics, bounceX, bounceY);
			}
			break;
		case 1:
			graphics.drawString(tagString, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 5:
			logoImage.drawAligned(graphics, logoX, logoY, 0);
			graphics.drawString(statusText, screenWidth / 2, logoY + logoImage.height + 5,
					Graphics.TOP | Graphics.HCENTER);
			break;
		}
	}

	/**
	 * The queue is states plus two entries; the last is always -2000000000. The one before it is
	 * -2000000000 with a help hint, -1 when states is not the defaultStates array itself (a
	 * reference comparison), otherwise 2. Example: {0, 1}, no hint, not the default array, gives
	 * {0, 1, -1, -2000000000}.
	 */
	private static void initStates(int[] states, Object[] args) {
		int count = 0;
		if (states != null) {
			stateQueue = new int[states.length + 2];
			System.arraycopy(states, 0, stateQueue, 0, states.length);
			count = states.length;
		} else {
			stateQueue = new int[2];
		}
		stateQueue[count] = ((nextScene != null) ? -2000000000
				: ((nextScene == null && states != defaultStates) ? -1 : 2));
		stateQueue[count + 1] = -2000000000;
		pendingArgs = args;
	}

	/**
	 * A new array each call, because EVENT_LOAD overwrites its Integer entries in place. Slot 0
	 * is read as a Sprite, slot 1 as body text, slot 2 as the title.
	 */
	private static Object[] defaultStateData() {
		return new Object[] { null, null, new Integer(1629421620) };
	}

	public static boolean onMessageEvent(Widget screen, int event, int arg, Object data) {
		boolean handled = false;
		if (screen == null) {
			switch (event) {
			case EVENT_PAINT:
				paintMessageScreen((Graphics) data);
				break;
			case EVENT_TICK:
				updateMessageScreen();
				break;
			case EVENT_QUEUE:
				int i1 = 0;
				while (i1 < pendingArgs.length) {
					if (pendingArgs[i1] instanceof Integer) {
						pushInt(((Integer) pendingArgs[i1]).intValue());
					}
					i1++;
				}
				pushInt(620953872);
				break;
			case EVENT_LOAD:
				int i2 = 0;
				while (i2 < pendingArgs.length) {
					if (pendingArgs[i2] instanceof Integer) {
						pendingArgs[i2] = lookupObject(((Integer) pendingArgs[i2]).intValue());
					}
					i2++;
				}
				break;
			case EVENT_LEAVE:
				messageScreen.clearChildren();
				initStates(defaultStates, defaultStateData());
				break;
			case EVENT_ENTER:
				messageScreen.addChild(menuPage);
				messageScreen.addChild(mainWindow);
				queueIndex = 0;
				setMessageState(2000000001);
				break;
			case EVENT_INIT:
				messageScreen = (Widget) data;
				initStates(defaultStates, defaultStateData());
				handled = true;
				break;
			}
		}
		return handled;
	}

	/**
	 * The dialog sprite is dropped and collected before every state change; state 3 loads it
	 * again.
	 */
	private static void setMessageState(int state) {
		int flags = 1;
		if (dialogImage != null) {
			dialogImage = null;
			System.gc();
		}
		switch (state) {
		case 0:
			openSingleItem(mainWindow, (Sprite) pendingArgs[0], -1);
			break;
		case 2:
			paintScreen(menuPage, 2);
			menuPage.setShown(messageScreen, true);
			mainWindow.setShown(messageScreen, false);
			flags = 3;
			break;
		case 3: {
			if (!debugMode) {
				if(playedLevel == currentLevel) break;
			}
			if (dialogImage == null) {
				dialogImage = loadSprite(33554708);
			}
			int imageHeight = dialogImage.height;
			// "no_push" shows lastText instead of lastFullText.
			if ("no_push".equals(lastFullText)) {
				int top = 0 + imageHeight + (bodyFont.height << 1);
				top += 10;
				setAlignment(Graphics.TOP | Graphics.HCENTER);
				openText(mainWindow, lastText, bodyFont);
				mainWindow.layout(screenWidth / 2, top + 5, 0, screenHeight - bottomMargin2 - top, 84);
				menuPage.setShown(messageScreen, false);
				mainWindow.setShown(messageScreen, true);
			} else if (lastFullText != null && !lastFullText.equals("") && !lastFullText.equals("no_push")) {
				int top = 0 + imageHeight + (bodyFont.height << 1);
				top += 10;
				setAlignment(Graphics.TOP | Graphics.HCENTER);
				openText(mainWindow, lastFullText, bodyFont);
				mainWindow.layout(screenWidth / 2, top + 5, 0, screenHeight - bottomMargin2 - top, 84);
				menuPage.setShown(messageScreen, false);
				mainWindow.setShown(messageScreen, true);
			}
			if (nextScene != null) {
				flags = (exitRequested ? 4608 : 5120);
			} else {
				flags = (exitRequested ? 512 : 1024);
			}
			break;
		}
		case 1:
			if (!debugMode) {
				if(playedLevel == currentLevel) break;
			}
			setAlignment(Graphics.TOP | Graphics.LEFT);
			openText(mainWindow, (String) pendingArgs[1], bodyFont);
			mainWindow.layout(screenWidth / 2, screenHeight / 2, 0, 40, 432);
			flags = (nextScene != null) ? 3 : 2;
			break;
		}
		// For the first level these flags replace whatever the state chose.
		if(playedLevel == 1) {
			flags = (state == 2) ? 3 : 2;
		}
		setCommands(flags);
		messageScreen.state = state;
	}

	private static void updateMessageScreen() {
		switch (messageScreen.state) {
		case 2000000001:
			// Each tick in this state consumes the next queued state.
			int b = stateQueue[queueIndex++];
			setMessageState(b);
			break;
		case 0:
		case 1:
		case 3:
			if (playedLevel == currentLevel && !debugMode) {
				break;
			}
			if (nextScene != null) {
				if (hasInput(KEY_LEFT_SOFT)) {
					setMessageState(stateQueue[queueIndex++]);
				} else if (hasInput(KEY_RIGHT_SOFT)) {
					if (exitRequested) {
						nextScene = null;
						setMessageState(-2000000000);
					} else {
						setMessageState(-1);
					}
				}
			} else {
				if (hasInput(KEY_RIGHT_SOFT)) {
					setMessageState(stateQueue[queueIndex++]);
				}
			}
			break;
		case 2:
			switch (menuPage.state) {
			case -2:
				setMessageState(-2000000000);
				break;
			case -1:
				setMessageState(-1);
				break;
			}
			if (hasInput(KEY_RIGHT_SOFT)) {
				setMessageState(-1);
			}
			break;
		}
	}

	private static void paintMessageScreen(Graphics graphics) {
		drawBackground(graphics, backgroundColor, 2802656);
		switch (messageScreen.state) {
		case 2:
			bodyFont.drawStringWithAnchor(graphics, (String) pendingArgs[2], screenWidth / 2, menuPage.posY - 3,
					Graphics.BOTTOM | Graphics.HCENTER);
			break;
		case 3:
			paintMessage(graphics);
			break;
		}
	}

	private static void setLocale(int locale) {
		localeIndex = locale;
	}

	private static void resetProgress() {
		for (int i = 0; i < 3; i++) {
			progressMax[i] = progressDone[i] = 0;
		}
		addProgress(0, 0);
	}

	private static void setSlot(int slot, int weight) {
		progressMax[slot] = weight;
		progressDone[slot] = 0;
	}

	/**
	 * Each slot adds done * weight / max. A slot with max 0 adds nothing but still counts its
	 * weight, so it holds back the total without dividing by zero. Example: weight 10, max 4, done
	 * 2 adds 5.
	 */
	private static void addProgress(int slot, int amount) {
		progressDone[slot] += amount;
		int sum = 0, total = 0;
		for (int k = 0; k < 3; k++) {
			if (progressMax[k] > 0)
				sum += progressDone[k] * progressWeight[k] / progressMax[k];
			total += progressWeight[k];
		}
		progressTotals[0] = sum;
		progressTotals[1] = total;
		dispatchEvent(null, null, -2000000003, -1, progressTotals);
	}

	private static void completeProgress(int slot) {
		addProgress(slot, progressMax[slot] - progressDone[slot]);
	}

	/**
	 * Keys with bit 0x40000000 are never released.
	 */
	private static void freeResource(int key) {
		if ((key & 0x40000000) != 0)
			return;
		releaseObject(key);
	}

	private static void releaseObject(int key) {
		// The id list is loaded first so the nested ids it holds can be released below as well.
		if (maskType(key) == TYPE_IA) {
			readIntArray(key);
		}
		int index;
		if (cacheSize > 0 && (index = searchSortedArray(cacheKeys, key, MASK_INDEX, cacheSize - 1)) >= 0) {
			Object obj = cacheValues[index];
			cacheValues[index] = null;
			// Integer.MAX_VALUE sorts after every live key, so the pass below moves it to the end
			// and cacheSize-- drops it. Example: keys [3,5,9], removing 5 gives [3,MAX,9], then
			// [3,9,MAX], size 2.
			cacheKeys[index] = Integer.MAX_VALUE;
			sortCacheRange(cacheKeys, cacheValues, MASK_INDEX, index, cacheSize);
			cacheSize--;
			trimCache();
			switch (maskType(key)) {
			case TYPE_IA:
				int[] ids = (int[]) obj;
				for (int i = 0; i < ids.length; i++) {
					releaseObject(ids[i]);
				}
				break;
			}
		}
	}

	private static Object getCachedObject(int key) {
		int index;
		if (cacheSize == 0 || (index = searchSortedArray(cacheKeys, key, MASK_INDEX, cacheSize - 1)) < 0)
			return null;
		return cacheValues[index];
	}

	private static void cacheObject(int key, Object value) {
		int index;
		if (cacheSize == 0 || (index = searchSortedArray(cacheKeys, key, MASK_INDEX, cacheSize - 1)) < 0) {
			cacheValues[cacheSize] = value;
			// Keys are stored reduced and kept sorted by (key & MASK_INDEX). Two ids equal under
			// that mask share one slot.
			cacheKeys[cacheSize] = (short) maskIndex(key);
			sortCacheRange(cacheKeys, cacheValues, MASK_INDEX, cacheSize, ++cacheSize);
			// Grows the arrays as soon as they are full, so the next append at cacheSize always
			// has room.
			trimCache();
		} else {
			cacheValues[index] = value;
		}
	}

	/**
	 * Capacity doubles when full and halves when under half used, never below 8. Example: length
	 * 16 with 7 entries shrinks to 8; with 16 entries it grows to 32.
	 */
	private static void trimCache() {
		int length, size = (length = cacheValues.length), half = length >> 1;
		if (cacheSize >= length) {
			size <<= 1;
		} else if (cacheSize < half)
			size = half;
		if (size != length && size >= 8) {
			int[] keys = new int[size];
			System.arraycopy(cacheKeys, 0, keys, 0, cacheSize);
			cacheKeys = keys;
			Object[] values = new Object[size];
			System.arraycopy(cacheValues, 0, values, 0, cacheSize);
			cacheValues = values;
		}
	}

	private static void sortCacheRange(int[] keys, Object[] values, int mask, int from, int to) {
		for (int i3 = from; i3 < to; i3++) {
			int key = keys[i3];
			Object value = values[i3];
			int masked = key & mask, i6;
			for (i6 = i3; i6 > 0 && (keys[i6 - 1] & mask) > masked; i6--) {
				keys[i6] = keys[i6 - 1];
				values[i6] = values[i6 - 1];
			}
			keys[i6] = key;
			values[i6] = value;
		}

	}

	/**
	 * values must not be empty: last starts at 0, so an empty array would still copy one element.
	 * loadAll checks this.
	 */
	private static int[] removeDuplicates(int[] values, int key) {
		sortArray(values, 0, values.length - 1, key);
		int length = values.length, last = 0;
		for (int k = 1; k < length; k++) {
			if (values[k] != values[last]) {
				values[++last] = values[k];
			}
		}
		++last;
		int[] result = new int[last];
		System.arraycopy(values, 0, result, 0, last);
		return result;
	}

	/**
	 * Cached ids are zeroed, then dropped. Returns the same array if none were cached, and null if
	 * all were.
	 */
	private static int[] removeCachedIds(int[] ids) {
		int length, count = (length = ids.length);
		for (int i1 = 0; i1 < length; i1++) {
			if (getCachedObject(ids[i1]) != null) {
				ids[i1] = 0;
				count--;
			}
		}
		int[] kept;
		if (count == length)
			return ids;
		else if (count == 0)
			kept = null;
		else {
			kept = new int[count];
			int i1 = -1;
			for (int k = 0; k < length; k++) {
				if (ids[k] != 0)
					kept[++i1] = ids[k];
			}
		}
		return kept;
	}

	private static byte[] getBytes(int id) {
		return loadBytes(id, true);
	}

	/**
	 * Lookup order: cache (if useCache), then a packed chunk, then a standalone resource.
	 */
	private static byte[] loadBytes(int id, boolean useCache) {
		if (id == 0)
			return null;
		byte[] bytes;
		Object cached = useCache ? getCachedObject(id) : null;
		if (cached != null)
			bytes = (byte[]) cached;
		else if ((bytes = readPackedBytes(id)) == null) {
			waitUntilNotBusy();
			byte[] buffer = new byte[512];
			InputStream stream = openResourceStream(id);
			ByteArrayOutputStream out = new ByteArrayOutputStream(256);
			try {
				int read;
				while ((read = stream.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				stream.close();
				out.close();
				bytes = out.toByteArray();
			} catch (IOException ioExcept) {
				throw new RuntimeException();
			}
		}
		return bytes;
	}

	public static InputStream openStream(int id) {
		if (id == 0)
			return null;
		byte[] bytes;
		InputStream stream;
		Object cached = getCachedObject(id);
		if (cached == null) {
			bytes = readPackedBytes(id);
		} else
			bytes = (byte[]) cached;
		if (bytes == null) {
			stream = openResourceStream(id);
		} else {
			stream = new ByteArrayInputStream(bytes);
		}
		return stream;
	}

	private static InputStream openResourceStream(int id) {
		waitUntilNotBusy();
		// The resource name is maskIndex(id) in hex, so an index of 26 opens "/1a".
		String path = new StringBuffer().append("/").append(Integer.toHexString(maskIndex(id))).toString();
		return "/".getClass().getResourceAsStream(path);
	}

	private static byte[] readPackedBytes(int id) {
		byte[] bytes = null;
		if ((id & FLAG_CACHE) != 0) {
			loadChunk(new int[] { id }, 0);
			bytes = (byte[]) getCachedObject(id);
		}
		return bytes;
	}

	private static int[] readIntArray(int id) {
		if (id == 0)
			return null;
		int count;
		int[] ids;
		Object cached;
		if ((cached = getCachedObject(id)) != null) {
			return readEntries((int[]) cached, 0, ((int[]) cached).length);
		} else {
			try {
				DataInputStream stream;
				count = (stream = new DataInputStream(openStream(id))).readUnsignedShort();
				ids = readInts(stream, count);
				stream.close();
			} catch (IOException ioExcept) {
				throw new RuntimeException();
			}
		}
		cacheObject(id, ids);
		// The cache keeps the list as read, while the value returned is flattened.
		return readEntries(ids, 0, count);
	}

	/**
	 * Flattens nested TYPE_IA lists. Nested contents come first, then the direct ids, with zeros
	 * dropped. Example: [A, L, B] where L lists [C, D] gives [C, D, A, B]. Only the outermost call
	 * reports progress.
	 */
	private static int[] readEntries(int[] ids, int from, int to) {
		int nesting = loadDepth++, total = to - from, k = 0;
		int[] direct = new int[total];
		Vector pieces = new Vector(total);
		while (from < to) {
			int id;
			switch (maskType(id = ids[from])) {
			case TYPE_IA:
				int[] nested = readIntArray(id);
				pieces.addElement(nested);
				// The nested list takes the place of its one entry, so total grows by its length
				// minus one.
				total += nested.length - 1;
				id = 0;
				break;
			}
			direct[k] = id;
			if (nesting == 0) {
				addProgress(0, 1);
			}
			from++;
			k++;
		}
		pieces.addElement(direct);
		int out = 0;
		int[] result = new int[total];
		for (int p = 0; p < pieces.size(); p++) {
			int[] piece = (int[]) pieces.elementAt(p);
			for (int q = 0; q < piece.length; q++) {
				if (piece[q] != 0)
					result[out++] = piece[q];
			}
		}
		loadDepth--;
		return result;
	}

	/**
	 * Loads, from one chunk file, the entries for ids[index] and the ids after it, and returns the
	 * index of the first id it did not load. The chunk number is bits 16 to 23 of ids[index]; 31
	 * is replaced by localeIndex. Entries are read only forward, so the ids of one chunk must be
	 * adjacent in ids and in the order the chunk stores them.
	 */
	private static int loadChunk(int[] ids, int index) {
		int start = index, length = ids.length, chunk;
		if ((chunk = (ids[index] & 0xff0000) >> 16) == 31) {
			chunk = localeIndex;
		}
		DataInputStream stream = new DataInputStream(openResourceStream(chunk));
		try {
			int header;
			// Header bit 0x8000 marks a packed table: entry ids are base, base+1, and so on,
			// instead of one stored id per entry.
			boolean packed = ((header = stream.readUnsignedShort()) & 0x8000) != 0;
			// 包头，包中文件数目
			int[] entryIds = new int[stream.readUnsignedShort()], offsets = new int[entryIds.length + 1];
			int base = 0, skip = 0;
			if (packed != false) {
				base = stream.readUnsignedShort();
			}
			for (int e = 0; e < entryIds.length; e++) {
				if (packed != false) {
					entryIds[e] = base + e;
				} else {
					entryIds[e] = stream.readUnsignedShort();
				}
				offsets[e] = stream.readInt();
			}
			// The table holds one more offset than entries, so each entry's size is the next
			// offset minus its own.
			offsets[entryIds.length] = stream.readInt();
			// 文件的总长度
			for (int e = 0; e < entryIds.length && index < length; e++) {
				waitUntilNotBusy();
				int size = offsets[e + 1] - offsets[e];
				if (entryIds[e] == maskIndex(ids[index])) {
					// Sizes of unwanted entries are added up and skipped only when a wanted entry
					// follows; skip may pass over fewer bytes than asked, so it loops.
					if (skip > 0) {
						long skipped;
						while (skip > 0 && (skipped = stream.skip(skip)) > 0) {
							skip -= skipped;
						}
						skip = 0;
					}
					Object value;
					if (maskType(ids[index]) != TYPE_BA) {
						byte[] data = new byte[size];
						int c = 0, read;
						// read may return fewer bytes than asked, so it loops until the buffer is
						// full or the stream ends.
						do {
							read = stream.read(data, c, data.length - c);
						} while (read != -1 && (c += read) < data.length);
						value = data;
					} else {
						value = stream.readUTF();
					}
					cacheObject(ids[index], value);
					index++;
					// Per-entry progress only for batch loads; loadAll tops up slot 2 afterwards
					// either way.
					if (length > 1) {
						addProgress(2, 1);
					}
				} else {
					skip += size;
				}
			}
			stream.close();
		} catch (IOException e) {
			throw new RuntimeException();
		}
		// If nothing was loaded, returning would leave loadAll calling again with the same index
		// forever.
		if (index == start)
			throw new RuntimeException();
		return index;
	}

	private static int[] loadAll(int[] ids) {
		if (ids.length > 0) {
			setSlot(1, 2);
			// removeDuplicates sorts ids with this mask before compacting them, and loadChunk
			// depends on the resulting order.
			int[] unique = removeDuplicates(ids, 16744447);
			addProgress(1, 1);
			ids = removeCachedIds(unique);
			completeProgress(1);
			if (ids != null) {
				setSlot(2, ids.length);
				for (int i = 0; i < ids.length;) {
					int id;
					if (((id = ids[i]) & FLAG_CACHE) != 0) {
						i = loadChunk(ids, i);
					} else {
						cacheObject(id, loadBytes(id, false));
						i++;
						addProgress(2, 1);
					}
				}
				completeProgress(2);
			}
		}
		return ids;
	}

	/**
	 * Returns null for key 0, or if the key is still not cached after loading.
	 */
	private static String getString(int key) {
		if (key == 0)
			return null;
		Object value;
		if ((value = getCachedObject(key)) == null) {
			loadAll(new int[] { key });
			value = getCachedObject(key);
		}
		return (String) value;
	}



    public static int cardWidth,  cardHeight;

    // sprite arrays.
    public static Sprite[][] cardSprites = new Sprite[3][5];
    public static Sprite[] iconSprites = new Sprite[19];

    public static BitmapFont digitFont;

    public static Sprite backdropSprite;

    public int selectedIdx2;
    public int combo;
    private long timerStart;

    private boolean paused = false;


    public static int rankWidth;

    public static int nesting;


    /**
     * savedScreenIdStack and savedRowStack replace the active stacks when play starts.
     */
    private static Stack savedScreenIdStack;
    public static String helpBody;
    public static String resumeItem;
    public static String confirmYesLabel;
    public static String confirmNoLabel;
    public static String helpLabel2;
    public static String menuItemFive;
    public static String exitLabel2;
    private static boolean introDone;
    private static int pendingCount;
    private static boolean loaderBusy;
    /**
     * Cursor position on the 6 x 5 board.
     */
    public static int cursorX, cursorY;
    private static int itemIndex;

    public static int gameState;
    private static Sprite currentTile;
    private static Sprite[] tileSet;
    
    private static Sprite gridSprite;
    private static Sprite backgroundSprite;
    private static Sprite frameSprite;
    public static int cellSpacing;
    public static Sprite[] handSprites;
    private static Sprite barSprite;
    private static Sprite barOverlaySprite;
    private static Sprite pointerSprite;
    private static int pointerHeight, pointerWidth;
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
    private static String helpLineOne, helpLineThree;
    public static String hintOne,  hintTwo,  hintThree,  hintFour;
    public static String captionTop;
    private static String captionLabel;
    public static int[] screenColors = {0x2AC3E0, 0x3CB371, 0xE0A030, 0xA060C0},  tileColors = {0x146080, 0x1E5A38, 0x705018, 0x503060};
    public static String[][] boardLabels;
    public static String[] buttonLabels;
    public static int[] handQuota;
    public static int barWidth, barHeight, screenIndex;
    public static int gap;

    public static BitmapFont smallFont, boldFont;
    public static boolean cheatEnabled;
    
    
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
        if (pendingIds == null) {
            arr = new int[Math.max(8, pendingCount >> 1)];
            pendingCount = 0;
        } else {
            arr = pendingIds;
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

        pendingIds = arr;
    }
    

    /**
     * Loads every queued resource id and keeps the handles for a later release.
     */
    public static void flushPending() {
        resetProgress();
        int[] arr = pendingIds;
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
     * Polls every 500 ms. An interrupt is ignored and the wait goes on until loaderBusy is cleared.
     */
    private static void waitUntilNotBusy() {
        while (loaderBusy) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ie) {
                
            }
        }
    }
    private static void setBusy(boolean busy) {
        loaderBusy = busy;
    }

    /**
     * Bitmask that gives the type.
     */
    private static int maskType(int id) {
        // Keeps bits 24 to 28 of the id; for example, 0x01000123 gives 0x01000000 and maskIndex
        // gives 0x123.
        return id & 0x1F000000;
    }

    /**
     * Bitmask that gives the low 15 bits of the id.
     */
    private static int maskIndex(int id) {
        return id & MASK_INDEX;
    }

    /**
     * The type bits pick the loader: 0x01000000 loads a string, 0x02000000 and 0x06000000 load a
     * sprite, and every other type loads raw bytes.
     */
    private static Object lookupObject(int id) {
        switch (maskType(id)) {
            case 0x01000000:
                return getString(id);
            case 0x02000000:
            case 0x06000000:
                return loadSprite(id);
            default:
                return getBytes(id);
        }
    }
    
    private static void enterState(int state) {
        currentTime = System.currentTimeMillis();
        // Setting both to -1 makes the next selectTile and setLevelView reload even if the index
        // is unchanged.
        lastLevelIndex = lastTileIndex = -1;
        switch (state) {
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
        // Flag 0x200 starts the idle scroll in updateGame.
        raiseFlag(0x200);
    }

    private static boolean isPausedState() {
        return gameState == 11 || gameState == 9
                || gameState == 5 || gameState == 4 || gameState == 12;
    }

    private static void clearCachedSprites() {
        gridSprite = null;
        frameSprite = null;
        backgroundSprite = null;
    }
    
    /**
     * Runs one numbered loading step and returns true only for a step it does not know, which
     * marks the end of the sequence. Steps read values set by earlier ones: 3 needs the strings
     * from 0 to 2, 17 and 18 need the card sprites from 16, 15 needs altFrameIcons, and 26 needs
     * at least four entries in columnSlots.
     */
    private static boolean loadGameStep(int step) {
        switch (step) {
            case 15: {
                tileSet = MenuScreen.altFrameIcons;
                break;
            }
            case 20: {
                for (int i = 0; i < 19; i++) {
                    iconSprites[i] = loadSprite(570491174 + i);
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
                            = loadSprite(1644232993 + i);
                    // Only card 0 gets separate images for rows 1 and 2, built from ids 1677787415
                    // and 1677787416. Cards 1 to 4 share the row 0 sprite in all three rows.
                    if (i == 0) {
                        MenuScreen.cardSprites[1][i]
                                = createSpritePair(1644232993 + i, 1677787415 + (i << 1));
                        MenuScreen.cardSprites[2][i]
                                = createSpritePair(1644232993 + i, 1677787415 + (i << 1) + 1);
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
                barSprite = loadSprite(1644233032);
                barOverlaySprite = loadSprite(1644233033);
                break;
            }
            case 17: {
                releaseObject(620953939);
                releaseObject(620953940);
                suitWidth = cardSprites[0][3].width / 4;
                rankWidth = cardSprites[0][1].width / 13;
                break;
            }
            case 18: {
                backdropSprite = loadSprite(1644233038);
                cardWidth = MenuScreen.cardSprites[0][0].width;
                cardHeight = MenuScreen.cardSprites[0][0].height;
                break;
            }            
            case 0: {
                helpBody = getString(1629421752);
                resumeItem = getString(555679833);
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
                // A bestTimeLimit of 2 adds exitLabel2 as a sixth item.
                if (bestTimeLimit == 2) {
                    pauseMenuItems = new String[] {resumeItem, confirmYesLabel, menuItemFive, confirmNoLabel, helpLabel2, exitLabel2};
                } else {
                    pauseMenuItems = new String[] {resumeItem, confirmYesLabel, menuItemFive, confirmNoLabel, helpLabel2};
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
                helpLineTwo = getString(1629421746);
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
                ratioWord = getString(1629421763);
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
                digitFont = new BitmapFont(1644233040, 1661010255);
                break;
            }
            case 25: {
                releaseObject(620953942);
                pointerSprite = loadSprite(1644233037);
                pointerHeight = pointerSprite.height;
                pointerWidth = pointerSprite.width / 4;
                releaseObject(620953941);
                break;
            }
            case 26: {
                // Slot 0 and slots 1 to 6 come from consecutive ids. Slots 7 to 10 reuse
                // columnSlots 0 to 3. paintHud indexes this array by hand index, so
                // handQuota can hold at most 11 entries.
                MenuScreen.handSprites = new Sprite[11];
                MenuScreen.handSprites[0] = loadSprite(1644233017);
                for (int i = 1; i < 11; i++) {
                    if (i >= 7) {
                        MenuScreen.handSprites[i] = columnSlots[i - 7];
                    } else {
                        MenuScreen.handSprites[i]
                                = loadSprite(1644233017 + i);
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
        frameSprite = loadSprite(1644233034);
        // The 52 pixels left of the cooldown slots are the HUD box drawn by paintHud; for example,
        // a width of 176 gives slots 24 pixels apart.
        cellSpacing = (screenWidth - 52) / 5;
        gridSprite = tileSet[levelIndex];
    }

    /**
     * Does nothing when the item count is 0 or less. Only indices 0 to 5 spend an item, and each
     * use lowers both the item count and matchTotal.
     */
    private static void useItem(int gem, long currentTime) {
        if (HexBoard.gemCounts[gem] > 0) {
            boolean used = true;
            switch (gem) {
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
                    used = false;
                }
            }
            if (used) {
                --HexBoard.gemCounts[gem];
                --HexBoard.matchTotal;
                
                HexBoard.clearSelection();
                raiseFlag(32);
                transitionTo(5);
            }
        }
    }

    private static void transitionTo(int state) {
        trimLoggedStages();
        refreshScreen();
        int bits = 0;
        switch (state) {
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
                Sprite[] tmpIcons = new Sprite[HexBoard.cursorRow + 1];
                for (int i = 0; i <= HexBoard.cursorRow; i++) {
                    tmpLabels[i] = buttonLabels[i];
                    tmpIcons[i] = tileSet[i];
                }
                showButtons(tmpLabels, tmpIcons);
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
                setFooterText(null);
                String[] tmpLabels = new String[HexBoard.cursorCol + 1];
                Sprite[] tmpIcons = new Sprite[HexBoard.cursorCol + 1];
                for (int i = 0; i <= HexBoard.cursorCol; i++) {
                    tmpLabels[i] = boardLabels[HexBoard.selRow][i];
                    tmpIcons[i] = currentTile;
                }
                showButtons(tmpLabels, tmpIcons);
                moveSelection(mainWindow, HexBoard.cursorCol);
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
                showMessageAt(HexBoard.message, screenWidth >> 1, screenHeight >> 1, 76 - (framePaddingX << 1), 50 - (framePaddingY << 1), smallFont, 0xB0);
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
                bodyText += getString(1629421786 + HexBoard.prevRow * levelsPerRow + HexBoard.prevCol);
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
        if (state > 0 && state < 13) {
            setCommands(bits);
        }
        gameState = state;
    }
    
    private static void updateGame(int delta) {
        // Phase 5 is set when a selection is confirmed. From then on, every frame only resets the
        // view and all input is ignored.
        if (HexBoard.phase == 5) {
            refreshScreen();
            return;
        }
        int hoverBits = 0;
        switch (gameState) {
            case 1: {
                if (hasInput(0x400000) || hasInput(16)) {
                    HexBoard.selRow = getSelectedIndex(mainWindow);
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
                    if ((option = getCurrentLine(mainWindow)).equals(optionLeft)) {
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
                    HexBoard.selCol = getSelectedIndex(mainWindow);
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
                            setCommands(0x20);
                        }
                    }
                } else if (hasInput(16)) {
                    HexBoard.selectCell(cursorX, cursorY);
                } else if (hasInput(0x100000)) {
                    HexBoard.clearSelection();
                    setCommands(0x20);
                }
                // Pressing 512 has already switched to state 6, so the board is not processed on
                // that frame.
                if (gameState != 6) {
                    if (HexBoard.phase != 5) {
                        HexBoard.processCells(false, currentTime);
                    }
                    int bits = hoverBits | 0x20;
                    if (HexBoard.hasEnoughSelection()) {
                        if (!HexBoard.reshuffle) {
                            bits |= 0x40;
                        }
                    }
                    setCommands(bits);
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

    private static void paintGame(Graphics g) {
        final long currentTime = MenuScreen.currentTime;
        // When set, the score captions below are not drawn.
        boolean fullPaint = false;
        switch (gameState) {            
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
                if (gameState == 5 && HexBoard.phase != 3) {
                    drawTooltip(g);
                } else if (gameState == 4 && currentStateId() != 3) {
                    drawPointer(g);
                } else if (gameState == 12) {
                    setAlignment(17);
                    openText(mainWindow, captionLabel, boldFont);
                    mainWindow.layout(screenWidth/2, screenHeight/2, 0, 0, 240);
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
                // w rises from 0 to cardHeight * 5 / 2 over 750 ms; for example, cardHeight 16
                // gives 40, and at 375 ms w is 20.
                int w = (int)(currentTime - lastFlashTime)*(cardHeight*5>>1)/750;
                if (HexBoard.scores[5] > 0) {
                    boldFont.drawString(g, captionLeft, screenWidth >> 2, (screenHeight >> 2) + (cardHeight*5>>2) - w); 
                }
                if (HexBoard.scores[3] > 0) {
                    boldFont.drawStringWithAnchor(g, captionBottom, screenWidth, (screenHeight >> 1) - w, Graphics.TOP | Graphics.RIGHT);
                }
                if (HexBoard.scores[4] > 0) {
                    boldFont.drawString(g, captionRight, screenWidth >> 2, screenHeight - (cardHeight*5>>2) - w);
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
        digitFont.drawStringWithAnchor(g, String.valueOf(HexBoard.scores[0]), 45, 2, Graphics.TOP | Graphics.RIGHT);
        gridSprite.draw(g, 0, 12);
        // j counts only the slots drawn, so visible slots pack to the left. Timers of -1 or below,
        // other than -2, take no slot.
        int j = 0;
        for (int i = 0; i < handQuota.length; i++) {
            if (handQuota[i] >= 0) {                
                handSprites[0].draw(g, 54 + j*cellSpacing, 0);
                
                digitFont.drawString(g, String.valueOf(handQuota[i]), 54 + j*cellSpacing + 6, 4);
                if (handQuota[i] == 0) {
                    handSprites[0].draw(g, 54 + j*cellSpacing, 0);
                    
                    if ((currentTime - lastDropTime) > 500L) {
                        clearFlag(0x8);
                        // After the drop the timer becomes -2, which draws the icon resting at y 0
                        // from then on.
                        handQuota[i] = -2;
                    } else {
                        // A timer at 0 drops its icon over 500 ms from one sprite height down to
                        // 0; for example, height 20 at 250 ms gives offset 10.
                        handSprites[i].draw(g, 54 + j*cellSpacing, handSprites[0].height*(int)(100L - (currentTime - lastDropTime)*100L/500L)/100); 
                    }
                } else {
                    handSprites[i].draw(g, 54 + j*cellSpacing, handSprites[0].height);
                }
                j++;
            } else if (handQuota[i] == -2) {
                handSprites[i].draw(g, 54 + j*cellSpacing, 0);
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
        if (HexBoard.cells[cursorX][cursorY].col == cursorX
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
     








	public int row;



	public int itemHeight;

	public int itemType;


	private boolean marked = false;



	public static int frameIndex;








	private static Widget popupWidget;



	private static Stack savedRowStack;

	public static Sprite backgroundImage;


	public static boolean gameRunning;

	// level of each hand category
	public static final int[] stepTable = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};






	private static BitmapFont bigFont;


	private static int tipSide;

	private static int tipAnchorX;




	private static long flagTime1;




	private static long lastTickTime;






	private static String helpLineTwo;






	public static String ratioWord;



	// base score of hand categories 1 to 10
	public static final int[] valueTable = {100, 200, 300, 400, 500, 600, 700, 800, 900, 1000};
	// per rank for ranks 2 to 10, then jack, queen, king and ace
	public static final int[] cardScores = {10, 110, 120, 130, 140};
	// for two to five aces in the hand
	public static final int[] specialBonuses = {500, 1000, 1500, 2000};
	public static final int levelsPerRow = 8;

	public static String[] tabNames;

	public static String[] tabTexts;

	public static String[] helpTexts;




	public static int deckSize;

	private static int[] deck;

	private static char deckTop;

	public static String[] cardNames = new String[12];

	public static int levelNumber;

	public static int moveLimit;









	public static int depth;


	// Display tab
	private static void drawTooltip(Graphics g) {
		String[] msg = null;

		if (HexBoard.hasEnoughSelection()) {
			msg = new String[4];
			msg[0] = cardNames[HexBoard.matchResult[0]];
			msg[1] = helpLineOne + HexBoard.scores[1];
			if (HexBoard.scores[6] > 0) msg[2] = helpLineTwo + HexBoard.scores[6];
			if (HexBoard.scores[7] > 0) msg[3] = helpLineThree + HexBoard.scores[7];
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
			int transx = framePaddingY;
			int transy = framePaddingX;

			int x;
			int y;
			MenuScreen ms = (MenuScreen) HexBoard.selection.lastElement();
			// The tip goes to the horizontal side away from the selected cell. Columns below 3 put
			// it on the right, and rows up to 2 put it near the bottom.
			if (ms.col < 3 && ms.row <= 2) {
				// top left
				x = (screenWidth - width) - (transy << 1);
				y = (screenHeight - height) - boldFont.height;
			} else if (ms.col >= 3 && ms.row <= 2) {
				// top right
				x = 0;
				y = (screenHeight - height) - boldFont.height;
			} else if (ms.col < 3 && ms.row > 2) {
				// bottom left
				x = (screenWidth - width) - (transy << 1);
				y = (screenHeight - cardHeight * 5) + (transx << 1);
			} else {
				// bottom right
				x = 0;
				y = (screenHeight - cardHeight * 5) + (transx << 1);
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
		int transSpace = framePaddingY;
		int transy = framePaddingX;

		int x = 0;
		int y = 0;
		int clipx = mainWindow.posX;
		int clipy = mainWindow.posY;
		int clipw = mainWindow.sizeX;
		int cliph = mainWindow.sizeY;
		// frame offset of the pointer image for the current side
		int distance = tipSide * pointerWidth;
		switch (tipSide) {
		case 0:// bottom
			x = tipAnchorX - (pointerWidth >> 1);
			y = clipy - (pointerHeight) - transSpace;
			break;
		case 1:// right
			y = tipAnchorX - (pointerHeight >> 1);
			x = clipx + clipw + transy;
			break;
		case 2:// top
			x = tipAnchorX - (pointerWidth >> 1);
			y = clipy + cliph + transSpace;
			break;
		case 3:// left
			y = tipAnchorX - (pointerHeight >> 1);
			x = clipx - transy - pointerWidth;
			break;
		}

		// The pointer image is a strip of four frames, one per side, each pointerWidth wide. The
		// clip shows only the frame selected by distance.
		g.setClip(x, y, pointerWidth, pointerHeight);
		pointerSprite.draw(g, x - distance, y);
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
		for (int i = 0; i < HexBoard.gemCounts.length; i++) {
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
			digitFont.drawStringWithAnchor(g, String.valueOf(HexBoard.gemCounts[i]), tmpx + 4, tmpy
					+ 12, Graphics.HCENTER | Graphics.VCENTER);

			// sprite
			iconSprites[i].drawAligned(g, tmpx + 19, tmpy + 12, Graphics.HCENTER
					| Graphics.VCENTER);
		}
	}

	// Sets the given dirty flag and records when the matching timer started.
	public static void raiseFlag(int flag) {
		dirtyFlags |= flag;

		switch (flag) {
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
	private static void clearFlag(int flag) {
		// The flags form a chain: clearing 4 raises 16, and clearing 16 resolves matches and
		// raises 32. Clearing 32 finishes the level when phase is 5.
		dirtyFlags &= ~flag;

		switch (flag) {
		case 4:
			raiseFlag(16);
			break;
		case 16:
			HexBoard.resolveMatches(currentTime);
			raiseFlag(32);
			break;
		case 32:
			if (HexBoard.phase == 5) {
				HexBoard.phase = 0;
				HexBoard.finishLevel(currentTime);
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
	private static void advanceTimers(int shift) {
		// Shifting each start forward by the same amount leaves currentTime minus start unchanged
		// by that stretch of time.
		if (gameState == 5) {
			flagTime1 += shift;
			lastHintTime += shift;
			lastFlashTime += shift;
			lastDropTime += shift;
			animStart += shift;
			elapsedTime += shift;
		}
		lastTickTime += shift;
	}

	private static void showTip(String s, int x, int y, int w, int h) {
		setLayoutMode(3);
		setAlignment(Graphics.TOP | Graphics.LEFT);
		// The tip box is 76 wide (op, later hei) and 50 high (opp, later ww).
		final int op = 76;
		final int opp = 50;
		int nx = 0;
		int ny = 0;

		int height = y + h + (pointerHeight);
		int hei = op;
		int ww = opp;
		ny = height;
		tipSide = 0;
		tipAnchorX = x + (w >> 1);
		// try the lower position first
		if (height + (opp) > screenHeight) {
			// use the upper position
			ny = y - ww - (pointerHeight);
			tipSide = 2;
		}
		nx = x + (w >> 1) - (op >> 1);
		// With y == 0 only the right edge is clamped. Otherwise a box that runs off the left or
		// right is moved beside the target, and the pointer side and anchor switch to the vertical
		// axis.
		if (y != 0) {
			if (nx < 0) {// if off left
				tipSide = 3;
				nx = x + w + (pointerWidth);
				ny = y + (h >> 1) - (opp >> 1);
				tipAnchorX = y + (h >> 1);
			} else if (nx + op > screenWidth) {// if off right
				tipSide = 1;
				nx = x - op - (pointerWidth);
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
		showMessageAt(s, nx + framePaddingX, ny
				+ framePaddingY, hei - (framePaddingX << 1), ww - (framePaddingY << 1),
				smallFont, 5);
	}

	private static void showStats() {
		StringBuffer write = new StringBuffer();
		write.append(hintOne);
		write.append("\n\n").append(hintTwo).append("\n");
		write.append(HexBoard.scores[0]).append("\n").append("(").append(hintThree).append(" = ")
				.append(levelNumber).append(")\n\n");
		write.append(hintFour).append("\n");
		write.append(HexBoard.stats[0]).append("\n\n");
		write.append(ratioWord).append("\n");

		if (HexBoard.slotsLeft > 0) {
			// Shows the number of used slots out of moveLimit next to the slot value.
			write.append(HexBoard.slotsLeft * 100).append(" (").append(moveLimit - HexBoard.slotsLeft)
					.append("/").append(moveLimit).append(") \n\n");
		} else {
			write.append(0).append("\n\n");
		}

		write.append(captionTop).append("\n");
		write.append(HexBoard.bestRound).append("\n\n");
		write.append(captionMiddle).append("\n");
		write.append(HexBoard.lastReward);

		setAlignment(Graphics.TOP | Graphics.HCENTER);
		showMessage(write.toString(), 0, smallFont);
	}

	private static void showDetails(Object info) {
		try {

			if (info instanceof MenuScreen) {
				MenuScreen a = (MenuScreen) pendingInfo;
				showTip(joinLabels(a.kind, 1), a.posX, a.computeY(), cardWidth, cardHeight);
				return;
			}
			int[] list = (int[]) info;

			// The int[] form is {column, card}, with columns spaced cellSpacing apart from x = 54.
			// Any exception drops the tip without showing it.
			int x = 54 + cellSpacing * list[0];
			int w = Math.max(handSprites[0].width, handSprites[list[1]].width);
			int h = handSprites[0].height + handSprites[list[1]].height;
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

		boardLabels = new String[4][levelsPerRow];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < levelsPerRow; j++) {
				boardLabels[i][j] = getString(1629421713 + i * levelsPerRow + j);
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
		if (z < deckTop) return z;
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
		int x = deckTop + getRandomBound(deckSize - deckTop);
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
		byte run = 0;
		byte high = 0;
		startPos = 0;
		// an ace also counts below the two
		if (have[12]) run++;
		for (; startPos < 13; startPos++) {
			if (have[startPos]) {
				if (++run >= 5) {
					high = startPos;
				}
			} else
				run = 0;
		}

		if (high == 0) {
			return false;
		}
		r[0] = high;
		return true;
	}

	// Sum of the highest remaining ranks in base 13, skipping the ignored ranks
	private static int kickerValue(byte[] rankCounts, int count, byte[] ignore) {
		int c = 0;
		int startPos = 12;
		while (count != 0) {
			while (startPos >= 0
					&& (rankCounts[startPos] == 0 || startPos == ignore[0] || startPos == ignore[1]))
				startPos--;
			count--;
			c += (intPow(13, count) * startPos);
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

		// groupCounts[c] = number of ranks held exactly c times
		byte[] groupCounts = new byte[6];
		byte[] rankCounts = new byte[13];
		byte[][] nRank = new byte[6][2];
		byte straightRank = 0;
		byte[] suits = new byte[4];
		byte topSuit = 0;
		byte i = 0;

		// reset all arrays
		for (i = 0; i < 13; i++)
			rankCounts[i] = 0;
		for (i = 0; i < 4; i++)
			suits[i] = 0;
		for (i = 0; i <= 5; i++)
			groupCounts[i] = 0;

		// count ranks and suits
		for (i = 0; i < cards[0]; i++) {
			byte tmpRank = (byte) rankOf(cards[1 + i]);
			byte tmpSuit = (byte) suitOf(cards[1 + i]);
			rankCounts[tmpRank]++;
			// advance previous group and increment for this one
			groupCounts[rankCounts[tmpRank]]++;
			// Moves this rank from the group of its old count to the group of its new count. For
			// example, the second king lowers groupCounts[1] and raises groupCounts[2].
			if (rankCounts[tmpRank] != 0) groupCounts[rankCounts[tmpRank] - 1]--;
			suits[tmpSuit]++;
			if (suits[tmpSuit] >= 5) {
				flush = true;
				topSuit = tmpSuit;
			}
		}
		// an ace also counts below the two
		byte consecutive = (byte) ((rankCounts[12] != 0) ? 1 : 0);
		for (i = 0; i < 6; i++) {
			// 13 is a rank no card has, so kickerValue ignores nothing for a group size that is
			// absent.
			nRank[i][0] = 13;
			nRank[i][1] = 13;
		}

		for (i = 0; i < 13; i++) {

			if (rankCounts[i] != 0) {
				if (++consecutive >= 5) {
					straightRank = i;
					straight = true;
				}
			} else
				consecutive = 0;

			byte find = rankCounts[i];
			if (find != 0) {
				// keep the two highest ranks for each group size
				nRank[find][1] = nRank[find][0];
				nRank[find][0] = i;
			}
		}
		byte[] sRank = new byte[1];
		sRank[0] = straightRank;

		if (groupCounts[5] != 0) {
			output += 3712930;
			output += nRank[5][0];
		} else if (straight && flush && findStraight(cards, sRank, topSuit)) {
			straightRank = sRank[0];
			{
				output += 2970344;
				output += straightRank;
			}
		} else if (groupCounts[4] != 0) {
			output += 2599051;
			output += (nRank[4][0] * 13);
		} else if (groupCounts[3] >= 2) {
			output += 2227758;
			output += (nRank[3][0] * 13);
			output += nRank[3][1];
		} else if (groupCounts[3] == 1 && groupCounts[2] != 0) {
			output += 2227758;
			output += nRank[3][0] * 13;
			output += nRank[2][0];
		} else if (flush) {
			output += 1856465;
			output += suitRankValue(cards, 5, topSuit);
		} else if (straight) {
			output += 1485172;
			output += straightRank;
		} else if (groupCounts[3] == 1) {
			output += 1113879;
			output += (nRank[3][0] * 13 * 13);
			output += kickerValue(rankCounts, numCards - 3, nRank[3]);
		} else if (groupCounts[2] >= 2) {
			output += 742586;
			output += (nRank[2][0] * 13 * 13);
			output += nRank[2][1] * 13;
			output += kickerValue(rankCounts, numCards - 4, nRank[2]);
		} else if (groupCounts[2] == 1) {
			output += 371293;
			output += (nRank[2][0] * 13 * 13 * 13);
			output += kickerValue(rankCounts, numCards - 2, nRank[2]);
		} else {
			output += kickerValue(rankCounts, numCards, nRank[2]);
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
			cards = buildPattern1(k, j, colorHint);
			break;
		case 2:
			cards = buildPattern2(i, k, j, set, colorHint);
			break;
		case 3:
			cards = buildPattern3(i, k, j, set, colorHint);
			break;
		case 4:
			cards = buildPattern5(i, k, j, colorHint, castSize, set);
			break;
		case 5:
			cards = buildPattern4(i, k, j, set);
			break;
		case 6:
			cards = buildPattern6(i, k, j, set, colorHint, castSize);
			break;
		case 7:
			cards = buildPattern7(i, k, j, set, colorHint);
			break;
		case 8:
			cards = buildPattern8(i, k, j, set, colorHint, castSize);
			break;
		case 9:
			cards = buildPattern9(i, k, j, set, colorHint, castSize);
			break;
		case 10:
			cards = buildPattern10(i, j, set);
			break;
		default:
			cards = null;
			break;
		}
		return cards;
	}

    public static int nextState;
    public int posX;
    public int posY;
    private static String[] texts;
    private static String[] labels;
    public static String currentText;
    private static Stack screenStack;
    private static boolean[][] flagGrid;
    public static Sprite[] sprites;
    private static char lastChar;
    private static Font font;
    public static int jokerCount;
    public static int[] kindWeights;
    public static int[][] presetTiles;
    private static int[][] columnWidths;
    private static Object[] itemTiles;
    private static int[][] curveKeys;
    public static boolean levelFound;
    public static int entryCount;
    private static boolean[] pressedFlags = new boolean[1];
    private static int[] timerValue = new int[1];
    private static int[] timerReload = new int[1];
    private static int[] statValues = new int[9];
    private static int[] highScores = new int[5];
    private static int statTotal;
    private static boolean[][] unlockedGrid = new boolean[4][4];
    private static boolean[] achievements = new boolean[19];
    private static boolean[] achievedLevels = new boolean[11];
    public static int playCount;
    public static Random random = new Random();
    public static int tickCount;
    public static Object[] resources;
    public static int frameCount;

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

        jokerCount = 0;
        levelNumber = 0;
        handQuota = new int[11];

        int energyValues;
        for (energyValues = 0; energyValues < 11; ++energyValues) {
            handQuota[energyValues] = -1;
        }

        kindWeights = new int[19];
        moveLimit = 0;
        goalsLeft = 0;
        presetTiles = (int[][]) null;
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
                        jokerCount = levelsStream.readUnsignedByte();

                        int cooldownTimersNum = levelsStream.readUnsignedByte();
                        for (int i = 0; i < cooldownTimersNum; ++i) {
                            int cooldownIndex = levelsStream.readUnsignedByte();
                            handQuota[cooldownIndex] = levelsStream.readUnsignedByte();
                        }

                        int itemValuesListNum = levelsStream.readUnsignedByte();
                        for (int i = 0; i < itemValuesListNum; ++i) {
                            int itemIndex = levelsStream.readUnsignedByte();
                            kindWeights[itemIndex] = levelsStream.readShort();
                        }

                        int presetTileCount = levelsStream.readUnsignedByte();
                        if (presetTileCount > 0) {
                            presetTiles = new int[presetTileCount][3];
                        }

                        for (int i = 0; i < presetTileCount; ++i) {
                            presetTiles[i][0] = levelsStream.readUnsignedByte();
                            presetTiles[i][1] = levelsStream.readUnsignedByte();
                            presetTiles[i][2] = levelsStream.readUnsignedByte();
                        }

                        // Unused fields of the level entry.
                        levelsStream.readUnsignedShort();
                        levelsStream.readUnsignedByte();

                        moveLimit = levelsStream.readUnsignedShort();
                        levelFound = true;
                    } else {
                        // Skip over an entry that is not the requested level.
                        levelsStream.skipBytes(5);

                        int skipCount = levelsStream.readUnsignedByte();
                        for (int i = 0; i < skipCount; ++i) {
                            levelsStream.skip(2L);
                        }

                        levelsStream.skip(3 * levelsStream.readUnsignedByte());
                        levelsStream.skip(3 * levelsStream.readUnsignedByte());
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
                    handQuota[tileId] = columnWidths[tileId][1];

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

                        jokerCount = levelsStream.readUnsignedByte();
                        levelFound = true;
                        break;
                    }

                    // Each curve row is 13 bytes (1 + 2 + 2 + 4 + 4); the extra byte skipped after
                    // it is the joker-count byte of that entry.
                    levelsStream.skip(13 * levelsStream.readUnsignedByte());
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

        // At most 3 jokers, whatever the level data holds.
        jokerCount = Math.min(jokerCount, 3);
        int activeItems = 0;

        // Item 0 is never counted or locked. activeItems counts every item with a positive timer,
        // including ones already locked, so locked[0] is the item's position among active items.
        for (int itemIndex = 1; itemIndex < 11; ++itemIndex) {
            if (handQuota[itemIndex] > 0) {
                goalsLeft += handQuota[itemIndex];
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
            // Rows are {itemIndex, startValue, endValue, startTime, endTime}. Example: {3, 20, 100,
            // 1000, 3000} at time 2000 gives 20 + 1000 * 80 / 2000 = 60. endTime must differ from
            // startTime, and curveKeys must have been loaded in mode 2, or this throws.
            kindWeights[itemIndex] = curveKeys[i][1] + (time - curveKeys[i][3]) * valueRange / timeRange;
            kindWeights[itemIndex] = Math.max(Math.min(curveKeys[i][1], curveKeys[i][2]), kindWeights[itemIndex]);
            // The result is kept between startValue and endValue.
            kindWeights[itemIndex] = Math.min(Math.max(curveKeys[i][1], curveKeys[i][2]), kindWeights[itemIndex]);
        }
    }

    /**
     * Item 0 and items without a positive timer are ignored.
     */
    public static void registerHand(int itemIndex) {
        if (itemIndex > 0) {
            if (handQuota[itemIndex] > 0) {
                --handQuota[itemIndex];
                --goalsLeft;

                if (handQuota[itemIndex] == 0) {
                    if (HexBoard.mode == 2) {
                        // Refill the counter and award a random gem of this group.
                        handQuota[itemIndex] = columnWidths[itemIndex][1];
                        goalsLeft += columnWidths[itemIndex][1];
                        int[] iDArray = (int[]) itemTiles[itemIndex];
                        int picked = getRandomBound(iDArray.length);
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


   public static int frameCounter;
   private static boolean resetFlag;
   private static Sprite currentMenu2;
   private static Sprite currentMenu3;
   public static long holdTime;
   public static boolean newLevel;
   public static Sprite flagSprite;
   public static String captionText;
   public static String dialogText;
   private static int softKeyLeftId = Command.OK;
   private static int softKeyRightId = Command.BACK;
   public static GameCanvas gameCanvas;
   private static Widget[] screens;
   // launches a demo allows (slot 2 counts them down); 0 counts none
   public static int stageCount;
   // lets the canvas be hidden without pausing
   public static boolean ignoreVisibility;
   // loader tasks in flight
   public static int activeTasks;
   public static int workerTask;
   public static Object[] objects;
   private static boolean canvasReady;
   public static boolean stateActive;
   public static Display display;
   public static long lastTimeMillis;
   public static int defaultMode;
   public static int disabledMode;
   public static String demoUrl;
   public static String midletVersion;
   public static int queuedFlags;
   private static Command rightCommand;
   public static int leftPriority;
   public static int rightPriority;
   public static String okLabel;
   public static String selectLabel;
   public static String upLabel;
   public static String retryLabel;
   public static String exitLabel;
   public static String helpLabel;
   public static String menuLabel;
   public static String pauseLabel;
   public static String closeLabel;
   public static String resumeLabel;
   public static int canvasVariance;
   public static int backKeyCode;
   public static int leftKeyCode;
   public static int rightKeyCode;
   public static int tickCounter;
   public static int tickTotal;
   public static boolean timerRunning;
   public static boolean repaintNeeded;

   public static int getRandomInRange(int first, int second) {
      return Math.min(first, second) + getRandomBound(1 + Math.abs(second - first));
   }

   public static int getRandomBound(int bound) {
      return Math.abs(random.nextInt() % bound);
   }

   public static int searchSortedArray(int[] values, int key, int mask, int high) {
      if(mask < 0) {
         mask = -1;
      }

      if(high < 0) {
         high = values.length - 1;
      }

      int low = 0;
      key &= mask;

      while(low <= high) {
         int middle = high + low >> 1;
         int current = values[middle] & mask;
         if(current == key) {
            return middle;
         }

         if(key < current) {
            high = middle - 1;
         } else if(key > current) {
            low = middle + 1;
         }
      }

      return -1;
   }

   private static String getAppProperty(MIDlet app, String key) {
      String value = app.getAppProperty(key);
      if(value != null) {
         value = value.trim();
      }

      return value;
   }

   public static void suspendThread(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         ;
      }

   }

   private static void sortArray(int[] values, int low, int high, int mask) {
      int left = low;
      int right = high;
      if(high - low >= 1) {
         int pivot = values[low] & mask;

         while(right > left) {
            while((values[left] & mask) <= pivot && left <= high && right > left) {
               ++left;
            }

            while((values[right] & mask) > pivot && right >= low && right >= left) {
               --right;
            }

            if(right > left) {
               int swap = values[left];
               values[left] = values[right];
               values[right] = swap;
            }
         }

         int swap = values[low];
         values[low] = values[right];
         values[right] = swap;
         sortArray(values, low, right - 1, mask);
         sortArray(values, right + 1, high, mask);
      }

   }

   private static int[] readInts(DataInputStream stream, int count) throws IOException {
      int[] values = new int[count];
      for(int index = 0; index < count; ++index) {
         values[index] = stream.readInt();
      }

      return values;
   }

   private static Sprite createSprite(byte[] data) {
      return new Sprite(data);
   }

   // Temporarily overwrites the block at offset 41 with the patch, builds the sprite, then restores the data.
   private static Sprite createPatchedSprite(byte[] data, byte[] patch) {
      int length = patch.length;
      byte[] saved = new byte[length];
      System.arraycopy(data, 41, saved, 0, length);
      System.arraycopy(patch, 0, data, 41, length);
      Sprite sprite = createSprite(data);
      System.arraycopy(saved, 0, data, 41, length);
      return sprite;
   }

   public static Sprite loadSprite(int id) {
      if(maskType(id) == 100663296) {
         int index = maskIndex(id);
         return createSpritePair(readCharCode("\u0000\u0000", index), readCharCode("\u0000\u0000", index + 1));
      }

      return createSprite(getBytes(id));
   }

   private static Sprite createSpritePair(int dataId, int patchId) {
      return createPatchedSprite(getBytes(dataId), getBytes(patchId));
   }

   private static void assignFirstToggle(boolean value) {
      firstRun = value;
   }

   private static void assignSecondToggle(boolean value) {
      secondToggle = value;
   }

   public static GameCanvas init(MIDlet app) {
      screenIndex = -2;
      midlet = app;
      stateActive = true;
      readConfig();
      gameCanvas = new GameCanvas();
      mainWindow = new Widget(4);
      menuPage = new Widget(5);
      bodyFont = new BitmapFont(Font.getDefaultFont(), 16777215, 0);
      bottomMargin = bodyFont.height + 8;
      bottomMargin2 = bottomMargin + 6;
      gameCanvas.getWidth();
      gameCanvas.getHeight();
      setScreenSize();
      if(gameStateCode != 7) {
         initGame();
      }

      if(GameCanvas.softKeysSwapped) {
         leftPriority = 2;
         rightPriority = 1;
      } else {
         leftPriority = 1;
         rightPriority = 2;
      }

      openSlots(0, 2);
      if(debugMode) {
         openSlots(2, 1);
      }

      loadState();
      screens = new Widget[]{new Widget(0), new Widget(1), new Widget(2), new Widget(3)};
      processState(0);
      gameRunning = true;
      return gameCanvas;
   }

   private static void initGame() {
      pushInt(620953867);
      flushPending();
      okLabel = getString(1629421600);
      cancelText = getString(1629421601);
      selectLabel = getString(1629421602);
      upLabel = getString(1629421603);
      backCommandLabel = getString(1629421604);
      startLabel = getString(1629421605);
      retryLabel = getString(1629421606);
      exitLabel = getString(1629421607);
      helpLabel = getString(1629421608);
      menuLabel = getString(1629421609);
      pauseLabel = getString(1629421610);
      resumeLabel = getString(1629421611);
      closeLabel = getString(1629421612);
      loadedIds = readIntArray(0);
      tagString = getString(1629421613);
      releaseSaved();
      loadPageStrings();
   }

   private static void recordTime() {
      lastTimeMillis = System.currentTimeMillis();
   }

   private static String readProperty(String key) {
      String value = midlet.getAppProperty(key);
      if(value != null) {
         value = value.trim();
      }

      return value;
   }

   private static boolean getBooleanProperty(String key) {
      String value;
      return (value = readProperty(key)) != null && value.toLowerCase().equals("true");
   }

   private static int getIntProperty(String key, int fallback) {
      String value;
      if((value = readProperty(key)) != null) {
         try {
            fallback = Integer.parseInt(value);
         } catch (Exception e) {
            ;
         }
      }

      return fallback;
   }

   private static boolean parseBoolean(String value) {
      return value != null && value.toLowerCase().equals("true");
   }

   private static void readConfig() {
      midletVersion = readProperty("MIDlet-Version");
      String softKeyPosition = getAppProperty(midlet, "ms-skPos");
      if(softKeyPosition != null) {
         if(softKeyPosition.equals("1")) {
            softKeyPosition = "true";
         } else {
            softKeyPosition = "false";
         }

         GameCanvas.setSoftKeysSwapped(parseBoolean(softKeyPosition));
      }

      String demoMode = getAppProperty(midlet, "ms-demoMode");
      if(demoMode != null) {
         bestTimeLimit = Integer.parseInt(demoMode);
         if(bestTimeLimit != disabledMode) {
            debugMode = true;
            limit = 60000;
         }
      }

      demoUrl = getAppProperty(midlet, "ms-demoUrl");
      if(demoUrl == null || demoUrl.equals("")) {
         debugMode = false;
      }

      canvasVariance = getIntProperty("Glu-Canvas-Variance", 0);
      String upSell = getAppProperty(midlet, "ms-upSell");
      if(upSell != null) {
         currentLevel = Integer.parseInt(upSell);
      }

      rankLabel = getAppProperty(midlet, "ms-upSellUrl");
      if(rankLabel == null || rankLabel.equals("")) {
         currentLevel = disabledMode;
      }

      cheatEnabled = getBooleanProperty("Glu-Cheats-Enable");
      backKeyCode = getIntProperty("Glu-Back-Key-Code", 255);
      leftKeyCode = getIntProperty("Glu-Left-Key-Code", -6);
      rightKeyCode = getIntProperty("Glu-Right-Key-Code", -7);
      setLanguage("en");
      getIntProperty("Glu-Game", 0);
   }

   private static void setScreenSize() {
      screenWidth = 128;
      screenHeight = 128;
   }

   private static void loadState() {
      boolean loaded = false;
      if(hasStoreRecords(0)) {
         try {
            byte[] data = readStoreRecord(0, 1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            secondToggle = stream.readBoolean();
            readState(stream);
            stream.close();
            loaded = true;
         } catch (IOException e) {
            resetStore(0);
         }
      }

      if(!loaded) {
         secondToggle = true;
         resetState();
      }

   }

   public static void saveState() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream(512);
         DataOutputStream stream = new DataOutputStream(bytes);
         stream.writeBoolean(secondToggle);
         writeState(stream);

         // pad the record to a fixed size of 512 bytes
         for(int padding = 512 - bytes.size(); padding-- > 0; ) {
            bytes.write(0);
         }

         writeStoreRecord(0, 1, bytes.toByteArray());
      } catch (IOException e) {
         throw new RuntimeException();
      }
   }

   private static void setLanguage(String language) {
      if(language == null) {
         language = "";
      }

      if(!language.equals("multi")) {
         // find the position of the language in the NUL-separated list of supported codes
         int index = 0;
         int start = 0;
         int end;
         while((end = "en\0".indexOf(0, start)) != -1 && !"en\0".substring(start, end).equals(language)) {
            start = end + 1;
            ++index;
         }

         if(end == -1) {
            index = 0;
         }

         setLocale(readCharCode("\u0800\u0002", index));
         gameStateCode = readCharCode("\u0000\u0001", index);
      } else {
         gameStateCode = 7;
      }
   }

   public static void tick() {
      long now = System.currentTimeMillis();
      int elapsed = (int)(now - lastTimeMillis);
      lastTimeMillis = now;
      dispatchEvent(null, null, EVENT_TICK, elapsed, null);
      int signal;
      if((signal = screens[screenIndex].state) < 0) {
         processState(signal);
      }

      gameCanvas.repaint();
      canvasReady = true;
      Thread.yield();
   }

   private static synchronized boolean dispatchEvent(Widget from, Widget to, int event, int value, Object data) {
      boolean handled = false;
      if(screenIndex >= 0) {
         handled = screens[screenIndex].handleEvent(from, to, event, value, data);
      }

      return handled;
   }

   private static void processState(int signal) {
      int next = -1;
      transition:
      switch(screenIndex) {
      case -2:
         next = 0;
         break;
      case 0:
         next = 1;
         break;
      case 1:
         if(signal == -1) {
            clearFlags();
            queuedFlags = 0;
            next = 2;
            break;
         }

         if(currentLevel == 1) {
            if(signal == -2) {
               openAlert(currentLevel, rankLabel, 0, loadingLabel, "no_push");
            }
         } else if(currentLevel == 2 && signal == -2) {
            openScreen(currentLevel, rankLabel, 0, loadingLabel, null, false);
         }

         if(debugMode) {
            if(signal == -3) {
               openScreen(bestTimeLimit, demoUrl, 0, scoreText, statsText, false);
            } else if(signal == -6) {
               openAlert(bestTimeLimit, demoUrl, 0, statsText, demoLabel);
            } else if(signal == -7) {
               openScreen(bestTimeLimit, demoUrl, 0, scoreText, statsText, false);
            }
         }

         next = 3;
         break;
      case 2:
         switch(signal) {
         case -2000000003:
            if(debugMode) {
               if(bestTimeLimit == 1) {
                  openAlert(bestTimeLimit, demoUrl, 0, statsText, getString(555679829));
               } else {
                  openAlert(bestTimeLimit, demoUrl, 0, statsText, demoLabel);
               }
            }

            next = 3;
            break transition;
         case -2000000000:
            break;
         case -1:
            saveState();
            setFocusIndex(1);
            break;
         default:
            break transition;
         }

         next = 1;
         break;
      case 3:
         if(signal == -1) {
            nextScene = null;
            next = 1;
         } else {
            next = -3;
         }
         break;
      default:
         break;
      }

      if(next == -3) {
         exitApp();
      } else if(next != -1) {
         dispatchEvent(null, null, EVENT_LEAVE, 0, null);
         screenIndex = next;
         clearFlags();
         showScreens(null, null, false);
      }

   }

   private static void openScreen(int mode, String url, int imageId, String text, String caption, boolean force) {
      if(mode == columnCount && url != null) {
         nextScene = url;
      }

      int[] states = new int[1];
      Object[] data = defaultStateData();
      if(imageId != 0) {
         states[0] = 0;
         data[0] = new Integer(imageId);
      } else if(text != null) {
         states[0] = 1;
         data[1] = text;
      } else {
         states = defaultStates;
      }

      if(caption != null) {
         data[2] = caption;
      }

      if(nextScene != null && !force) {
         states = defaultStates;
      }

      initStates(states, data);
   }

   private static void openAlert(int mode, String url, int imageId, String text, String caption) {
      if(mode == columnCount && url != null) {
         nextScene = url;
      }

      int[] states = new int[1];
      Object[] data = defaultStateData();
      if(imageId != 0) {
         try {
            if(dialogImage == null) {
               dialogImage = loadSprite(imageId);
            }
         } catch (Exception e) {
            ;
         }
      }

      states[0] = 3;
      lastText = text;
      lastFullText = caption;
      initStates(states, data);
   }

   private static void paintMessage(Graphics g) {
      if(debugMode || currentLevel == 1) {
         int y = 0;
         bodyFont.drawStringWithAnchor(g, getString(555679831), screenWidth / 2, y, 17);
         y += bodyFont.height;
         if(debugMode) {
            bodyFont.drawStringWithAnchor(g, getString(555679822), screenWidth / 2, y, 17);
         }

         y += bodyFont.height;
         if(dialogImage != null) {
            dialogImage.drawAligned(g, screenWidth / 2, y, 17);
            y += dialogImage.height;
         }

         if("no_push".equals(lastFullText)) {
            return;
         }

         if(!debugMode || lastText == statsText) {
            bodyFont.drawStringWithAnchor(g, lastText, screenWidth / 2, y, 17);
         }
      }

   }

   public static void showScreens(Widget from, Widget to, boolean async) {
      if(async) {
         startWorker(2, new Object[]{from, to});
      } else {
         dispatchEvent(from, to, EVENT_QUEUE, 0, null);
         flushPending();
         dispatchEvent(from, to, EVENT_LOAD, 0, null);
         releaseSaved();
         dispatchEvent(from, to, EVENT_ENTER, 0, null);
      }

   }

   public static void releaseResources() {
      dispatchEvent(null, null, EVENT_QUEUE, 0, null);
      if(loadedIds != null) {
         for(int index = 0; index < loadedIds.length; ++index) {
            pushInt(loadedIds[index]);
         }
      }

      pushInt(0);
      pushInt(0);
      loadedIds = null;
   }

   public static void createFonts() {
      bodyFont = null;
      smallFont = null;
      dispatchEvent(null, null, EVENT_LOAD, 0, null);
      smallFont = bodyFont = new BitmapFont(Font.getFont(64, 0, 8), 0, 2);
      bigFont = new BitmapFont(Font.getFont(64, 0, 8), 40960, 2);
      new BitmapFont(Font.getFont(64, 0, 8), 10485760, 2);
      boldFont = new BitmapFont(Font.getFont(64, 1, 0), 16777040, 0, true);
      bottomMargin = bodyFont.height + 8;
      bottomMargin2 = bottomMargin + 6;
   }

   private static void exitApp() {
      midlet.notifyDestroyed();
   }

   public static boolean handleKey(int keyCode) {
      Command command = null;
      if(keyCode == leftKeyCode || keyCode == -leftKeyCode) {
         command = GameCanvas.softKeysSwapped?rightCommand:okCommand;
      } else if(keyCode == rightKeyCode || keyCode == -rightKeyCode) {
         command = GameCanvas.softKeysSwapped?okCommand:rightCommand;
      } else {
         return false;
      }

      applyCommand(command);
      return true;
   }

   private static void countTick() {
      ++tickCounter;
   }

   private static void startTicks(int total) {
      tickTotal = total;
      tickCounter = -1;
      timerRunning = true;
   }

   private static void stopTicks() {
      timerRunning = false;
   }

   public static void paintScene(Graphics g) {
      if(canvasReady) {
         dispatchEvent(null, null, EVENT_PAINT, 0, g);
         setClipToScreen(g);
         paintCommands(g);
         if(timerRunning) {
            if(repaintNeeded) {
               drawTitle(g);
               repaintNeeded = false;
            }

            // loading progress bar
            int barWidth = Math.min((screenWidth >> 1) * tickCounter / tickTotal, screenWidth >> 1);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect((screenWidth >> 2) - 2, (screenHeight >> 1) + (screenHeight >> 3) - 2, (screenWidth >> 1) + 3, (screenHeight >> 5) + 3);
            g.setColor(15906560);
            g.drawRect((screenWidth >> 2) - 2, (screenHeight >> 1) + (screenHeight >> 3) - 2, (screenWidth >> 1) + 3, (screenHeight >> 5) + 3);
            g.setColor(15906560);
            g.fillRect(screenWidth >> 2, (screenHeight >> 1) + (screenHeight >> 3), barWidth, screenHeight >> 5);
         }

      }
   }

   public static void resumeScreen() {
      if(gameRunning) {
         if(gameState == 6) {
            transitionTo(5);
         }

         if(!stateActive) {
            dispatchEvent(null, null, -2000000001, 0, null);
            assignSecondToggle(true);
            clearQueued();
            stateActive = true;
         }

      }
   }

   public static void suspendScreen() {
      if(stateActive) {
         stateActive = false;
         recordTime();
         assignSecondToggle(false);
         dispatchEvent(null, null, -2000000002, 0, null);
      }

      repaintNeeded = true;
   }

   private static boolean hasFlag(int flag) {
      if((liveCount & flag) == flag) {
         return true;
      } else {
         return false;
      }
   }

   private static boolean hasInput(int flag) {
      boolean set = hasFlag(flag);
      liveCount &= ~flag;
      return set;
   }

   public static void setFlag(int flag) {
      liveCount |= flag;
   }

   private static void clearFlags() {
      liveCount = 0;
   }

   public static void setQueuedFlag(int flag) {
      queuedFlags |= flag;
   }

   public static void clearQueued() {
      queuedFlags = 0;
   }

   public static void applyCommand(Command command) {
      if(command != null && !command.getLabel().trim().equals("")) {
         int priority;
         if((priority = command.getPriority()) == leftPriority) {
            setFlag(KEY_LEFT_SOFT);
         } else if(priority == rightPriority) {
            setFlag(KEY_RIGHT_SOFT);
         }

      }
   }

   private static void paintCommands(Graphics g) {
      g.setColor(1928590);
      int x = 0;
      int y = 0;
      int width = screenWidth;
      int height = screenHeight;
      boolean showDivider = false;
      Widget area = mainWindow.visible?mainWindow:activeCell;
      switch(layoutMode) {
      case 0:
      default:
         break;
      case 1:
         showDivider = true;
         break;
      case 2:
         showDivider = true;
         x = area.posX - framePaddingX;
         y = area.posY - (bottomMargin2 >> 1);
         width = area.sizeX + (framePaddingX << 1);
         height = area.sizeY + framePaddingY + bottomMargin2;
      }

      BitmapFont font = bodyFont;
      Command leftCommand = GameCanvas.softKeysSwapped?rightCommand:okCommand;
      if(leftCommand != null) {
         String leftLabel;
         if(!(leftLabel = leftCommand.getLabel()).trim().equals("")) {
            if(leftLabel.equals(startLabel)) {
               showDivider = false;
               boldFont.drawStringWithAnchor(g, leftLabel, 0, screenHeight, 36);
            } else if(leftLabel.equals(retryLabel)) {
               showDivider = false;
               boldFont.drawStringWithAnchor(g, leftLabel, 0, idleTime, 20);
            } else {
               font.drawStringWithAnchor(g, leftLabel, x + 8, y + height - 8, 36);
            }
         }
      }

      Command otherCommand = GameCanvas.softKeysSwapped?okCommand:rightCommand;
      if(otherCommand != null) {
         String rightLabel;
         if(!(rightLabel = otherCommand.getLabel()).trim().equals("")) {
            if(rightLabel.equals(startLabel)) {
               showDivider = false;
               boldFont.drawStringWithAnchor(g, rightLabel, screenWidth, screenHeight, 40);
            } else if(rightLabel.equals(retryLabel)) {
               showDivider = false;
               boldFont.drawStringWithAnchor(g, rightLabel, screenWidth, idleTime, 24);
            } else {
               font.drawStringWithAnchor(g, rightLabel, x + width - 8, y + height - 8, 40);
            }
         }
      }

      if(showDivider) {
         g.fillRect(x + 8, y + height - bottomMargin - 4, width - 16, 2);
      }

   }

   private static void setCommands(int flags) {
      boolean leftChanged = false;
      boolean rightChanged = false;

      String leftLabel;
      switch(flags & 6357) {
      case 1:
         if(okLabel != null) {
            leftLabel = okLabel;
         } else {
            leftLabel = "OK";
         }
         break;
      case 4:
         leftLabel = cancelText;
         break;
      case 16:
         leftLabel = selectLabel;
         break;
      case 64:
         leftLabel = startLabel;
         break;
      case 128:
         leftLabel = exitLabel;
         break;
      case 2048:
         leftLabel = closeLabel;
         break;
      case 4096:
         leftLabel = resumeLabel;
         break;
      default:
         leftLabel = "";
      }

      String rightLabel;
      switch(flags & 1834) {
      case 2:
         rightLabel = upLabel;
         break;
      case 8:
         rightLabel = backCommandLabel;
         break;
      case 32:
         rightLabel = retryLabel;
         break;
      case 256:
         rightLabel = helpLabel;
         break;
      case 512:
         rightLabel = menuLabel;
         break;
      case 1024:
         rightLabel = pauseLabel;
         break;
      default:
         rightLabel = "";
      }

      if(okCommand == null || !leftLabel.equals(okCommand.getLabel())) {
         leftChanged = true;
      }

      if(rightCommand == null || !rightLabel.equals(rightCommand.getLabel())) {
         rightChanged = true;
      }

      if(rightChanged) {
         rightCommand = new Command(rightLabel, softKeyRightId, rightPriority);
      }

      if(leftChanged) {
         okCommand = new Command(leftLabel, softKeyLeftId, leftPriority);
      }

   }

   private static Thread startWorker(int task, Object[] args) {
      workerTask = task;
      objects = args;
      Thread worker;
      (worker = new Thread((Runnable)midlet)).start();
      return worker;
   }

  public int startX;
  public int startY;
  public int endX;
  public int endY;
  private long heldSince;
  // tile: 0 free, 1 not selectable, 2 selected
  public int mark;
  // tile card: rank 13 for a joker
  public int rank;
  public int suit;
  private static String backLabel;
  private static int focusIndex;
  private static String[] mainMenuItems;
  private static String[] infoLines;
  private static String aboutText;
  private static Sprite flagSet;
  private static boolean leavingMenu;
  private static boolean exitRequested2;
  private static int[] statsValues;
  private static int lastAction;
  private static Widget gameScreen;
  private static int confirmChoice;
  private static int returnState;
  public static int loadStep;

  private static void showScreen(int state)
  {
    int command = 0;
    int flags = 0;
    // The dialog image is dropped before every screen change and rebuilt lazily by screen 14.
    if (dialogImage != null)
    {
      dialogImage = null;
      System.gc();
    }
    if (state == 0) {
      clearStacks();
    }
    // State 8 means "go back": it restores the screen and the selected row saved by the last
    // pushState.
    if (state == 8) {
      state = popState();
      command = popCommand();
    }
    switch (state)
    {
    case 0:
      flagSet = null;
      buildMenuItems();
      setAlignment(17);
      setLineFactor(mainMenuItems.length);
      setLayoutMode(1);
      openList(mainWindow, mainMenuItems, bodyFont);
      mainWindow.layout(screenWidth / 2, screenHeight >> 1, 0, 0, 432);
      menuPage.setShown(mainMenu, false);
      mainWindow.setShown(mainMenu, true);
      flags = 1;
      break;
    case 6:
      paintScreen(menuPage, 0);
      menuPage.setShown(mainMenu, true);
      mainWindow.setShown(mainMenu, false);
      flags = 1;
      break;
    case 2:
    {
      StringBuffer text = new StringBuffer();
      int[] list = getHighScores();
      text.append(highScoreAction).append("\n");
      text.append(helpAction).append("\n\n");
      for (int k = 0; k < list.length; k++)
        text.append(list[k]).append("\n");
      openText(mainWindow, text.toString(), bodyFont);
      mainWindow.layout(screenWidth / 2, screenHeight / 2, (screenWidth * 3) / 4, 0, 176);
      break;
    }
    case 7:
      setAlignment(20);
      openText(mainWindow, new StringBuffer().append("Poker Pop\n\nv").append(midletVersion).append("\n\nExample Games\n\n").append(hintLabel).append("\n").append(buildLabel).toString(), bodyFont);
      mainWindow.layout(0, screenHeight / 2, 0, screenHeight / 2, 288);
      break;
    case 9:
      buildStatsLines();
      setLineFactor(3);
      openList(mainWindow, levelMenuItems, bodyFont);
      mainWindow.layout(screenWidth / 2, screenHeight - bottomMargin2, 0, 0, 408);
      menuPage.setShown(mainMenu, false);
      mainWindow.setShown(mainMenu, true);
      flags = 1;
      break;
    case 10:
      setAlignment(20);
      openText(mainWindow, aboutText, bodyFont);
      mainWindow.layout(screenWidth >> 1, screenHeight >> 1, screenWidth - 16, screenHeight / 2, 48);
      menuPage.setShown(mainMenu, false);
      mainWindow.setShown(mainMenu, true);
      // Screen 10 sets statsValues[1] to -1 and passes it to applyStats. updateScreen picks screen
      // 10 only while getStats reports 0 there.
      if (statsValues[1] == 0)
      {
        statsValues[1] = -1;
        applyStats(statsValues, HexBoard.mode);
        saveState();
      }
      flags = 1;

      break;
    case 11:
      cellFilled = getUnlockedGrid();
      menuPage.setShown(mainMenu, false);
      mainWindow.setShown(mainMenu, false);
      break;
    case 13:
      openText(mainWindow, resetText, bodyFont);
      mainWindow.layout(screenWidth / 2, screenHeight / 2, (screenWidth * 2) / 3, 0, 176);
      menuPage.setShown(mainMenu, false);
      mainWindow.setShown(mainMenu, true);
      // Opening screen 13 zeroes matchTotal.
      HexBoard.matchTotal = 0;
      flags = 1;
      break;
    case 14:
      if (debugMode)
      {
        // y sums two lines, one more line, then the image height plus 5. With a font height of 12
        // and an image height of 40 this gives 81, so the text starts at 86.
        int y = 0 + (bodyFont.height << 1);
        y += bodyFont.height;
        if (dialogImage == null)
          dialogImage = loadSprite(33554708);
        y += dialogImage.height + 5;
        setAlignment(17);
        openText(mainWindow, scoreText, bodyFont);
        mainWindow.layout(screenWidth / 2, y + 5, 0, screenHeight - bottomMargin2 - y, 84);
        menuPage.setShown(mainMenu, false);
        mainWindow.setShown(mainMenu, true);
        flags = 2048;
        lastText = scoreText;
        lastFullText = scoreText;
      }

      break;
    case 12:
      flags = 1;
    }

    // command is 0 unless state 8 restored a saved selection.
    moveSelection(mainWindow, command);
    // updateScreen and drawScreen read the current screen id from here.
    mainMenu.state = state;
    // Bit 2 is set only while history exists to go back to.
    if ((hasStates()) && (state != -1)) {
      flags |= 2;
    }
    setCommands(flags);
    clearFlags();
  }

  private static void updateScreen()
  {
    // One update after leaving the menu, the screen is rebuilt as -1 and normal handling resumes
    // on the following call.
    if (leavingMenu)
    {
      showScreen(-1);
      leavingMenu = false;
      return;
    }
    int type = mainMenu.state;
    // 2000000000 leaves the current screen unchanged
    int next = 2000000000;
    boolean backPressed = hasInput(KEY_RIGHT_SOFT);
    screenSwitch: switch (type)
    {
    case 0:
    case 1:
    case 9:
    case 10:
    case 12:
    case 13:
    case 14:
      if ((hasInput(16)) || (hasInput(KEY_LEFT_SOFT)))
      {
        // Screens 12 and 13 are not pushed, so going back never returns to them.
        if ((type != 12) && (type != 13))
        {
          pushState(type, getSelectedIndex(mainWindow));
        }
        String s = getCurrentLine(mainWindow);
        switch (type)
        {
        case 0:
          // Precedence: isSaveDisabled() applies only to the resumeAction/backLabel pair;
          // continueAction qualifies on debugMode alone.
          if ((debugMode) && ((s.equals(continueAction)) || ((s.equals(resumeAction)) || (s.equals(backLabel))) && (isSaveDisabled())))
          {
            gameOver = false;
            if (debugMode)
            {
              HexBoard.setCursor(0);
              next = 14;
              break screenSwitch;
            }
            HexBoard.mode = 0;
            HexBoard.setCursor(0);
            break;
          }
          if ((s.equals(resumeAction)) || (s.equals(backLabel)))
          {
            gameOver = false;
            HexBoard.mode = 0;
            statsValues = getStats(0);
            // A stored 0 in statsValues[1] sends the player to screen 10 first; any other value
            // goes straight to screen 9.
            next = statsValues[1] == 0 ? 10 : 9;
            if (next == 10) {
              aboutText = new StringBuffer().append(helpText).append("\n").toString();
            }
            break screenSwitch;
          }
          if ((!debugMode) && (s.equals(highScoreAction)))
          {
            HexBoard.mode = 2;
            HexBoard.setCursor(getStats(0)[2]);
            statsValues = getStats(2);
            next = statsValues[1] == 0 ? 10 : -1;
            if (next == 10) {
              aboutText = helpHint;
            }
            break screenSwitch;
          }

          if (s.equals(loadLabel))
            next = 11;
          else if (s.equals(helpAction))
            next = 2;
          else if (s.equals(confirmText))
            next = 13;
          else if (s.equals(settingsAction))
            next = 6;
          else if (s.equals(quitAction))
            next = 7;
          else if ((currentLevel != column) && (s.equals(upSellLabel)))
            next = -2;
          else if ((debugMode) && (s.equals(getString(555679823))))
            next = -7;
          else {
            // -2000000000 matches no case in showScreen; it is only recorded as the current screen
            // id.
            next = -2000000000;
          }
          break screenSwitch;
        case 9:
        {
          String text = getCurrentLine(mainWindow);

          if (text.equals(nextAction))
          {
            HexBoard.setCursor(statsValues[2]);
            if (debugMode) next = 14; else next = -1;

            setLastAction(1);
            // selRow * 8 + selCol is the same index that statsValues[2] packs; row 2, col 3 gives
            // 19. Reaching bestScore ends the game only when bestScore is positive.
            if ((debugMode) && (HexBoard.selRow * 8 + HexBoard.selCol >= bestScore) && (bestScore > 0))
            {
              gameOver = true;
              next = -6;
            }
          }
          else if (text.equals(noLabel))
          {
            HexBoard.setCursor(statsValues[2]);
            if (debugMode) next = 14; else next = -1;

          }
          // Checked last, so okMenuLabel overrides the next value chosen above.
          if (text.equals(okMenuLabel)) next = 0;
          break screenSwitch;
        }
        case 10:
          HexBoard.setCursor(statsValues[2]);
          if (debugMode) next = 14; else next = -1;
          break screenSwitch;
        case 12:
          next = 0;
          break screenSwitch;
        case 13:
          // Returns to the screen that opened 13; popCommand only keeps the two stacks in step.
          next = popState();
          popCommand();
          resetState();
          saveState();
          break screenSwitch;
        case 14:
          break;
        default:
          break screenSwitch;
        }
        // Reached by the inner breaks (the debug continue path and screen 14); -1 starts play.
        next = -1;
      }
      break;
    // Focus 1 pushes the main menu so going back lands on screen 0; focus 2 only goes back.
    case 2000000001:
      switch (focusIndex)
      {
      case 1:
        pushState(0, 0);
        next = 8;
        break;
      case 2:
        next = 8;
        break;
      default:
        if (helpShown)
        {
          next = 12;
          helpShown = false;
        }
        else {
          next = 0;
        }}
      focusIndex = 0;
      break;
    }

    // KEY_RIGHT_SOFT re-shows screen 6 if menuPage is open in its mode 3. Otherwise it goes
    // back through history, or to -2000000000 when history is empty.
    if (backPressed)
    {
      if ((menuPage.visible) && (menuPage.state == 3))
      {
        showScreen(6);
      }
      else
      {
        next = hasStates() ? 8 : -2000000000;
      }
    }

    // -1 leaves the menu: fresh history stacks replace the old ones, and leavingMenu makes the
    // next update call showScreen(-1). drawScreen shows only the title until then.
    if (next == -1) {
      screenIdStack = savedScreenIdStack;
      rowStack = savedRowStack;
      leavingMenu = true;
      menuPage.setShown(mainMenu, false);
      mainWindow.setShown(mainMenu, false);
      setCommands(0);
      setLayoutMode(0);
    } else if (next != 2000000000) {
      showScreen(next);
    }
  }

  private static void drawTitle(Graphics g)
  {
    drawBackground(g, backgroundColor, 2802656);
    // Subtraction binds before >>, so this centres the title horizontally.
    bodyFont.drawStringClipped(g, gameTitle, screenWidth - bodyFont.stringWidth(gameTitle) >> 1, screenHeight >> 1, 0, 0, screenWidth, screenHeight);
  }

  private static void drawScreen(Graphics g)
  {
    drawBackground(g, backgroundColor, 2802656);
    if (leavingMenu)
    {
      drawTitle(g);
      return;
    }
    int type = mainMenu.state;
    int y = 0;
    if ((type == 0) || (type == 12))
    {
      y = 0;
      if (type == 12)
      {
        y += screenHeight / 20;
        flagSet.drawAligned(g, screenWidth >> 1, y, 17);
        y += flagSet.height + 10;
      }
      if (debugMode)
      {
        bodyFont.drawStringWithAnchor(g, getString(555679831), screenWidth / 2, y - 0, 17);
        y += bodyFont.height;
        bodyFont.drawStringWithAnchor(g, getString(555679822), screenWidth / 2, y - 0, 17);
      }

      if (type == 12) {
        bodyFont.drawStringWithAnchor(g, cancelLabel, screenWidth >> 1, screenHeight - bottomMargin - bodyFont.height, 33);
      }
    }
    else if (type == 9)
    {
      int startY = 4;
      for (int i = 0; i < infoLines.length; i++)
      {
        bodyFont.drawStringWithAnchor(g, infoLines[i], screenWidth >> 1, startY, 17);
        startY += bodyFont.height;
      }
    } else if (type == 11)
    {
      drawBoard(g);
    }
    else if (type == 14)
      paintMessage(g);
  }

  private static void drawBoard(Graphics g) {
    int colBase = 0;
    int rowBase = colBase;

    g.setColor(16777215);
    g.setStrokeStyle(1);
    for (int r = 0; r < 4; r++)
    {
      // The icon column sits at 1/6 of the width and the four slots at 2/6..5/6; with a width of
      // 240 these are 40, then 80, 120, 160 and 200. Rows sit at fifths of the height above
      // bottomMargin.
      int x = screenWidth / 6;
      int y = (r + 1) * (screenHeight - bottomMargin) / 5;

      altFrameIcons[r].drawAligned(g, x, y, 3);

      for (int k = 0; k < 4; k++)
      {
        int posX = (k + 2) * screenWidth / 6;
        if (cellFilled[r][k])
        {
          columnSlots[k].drawAligned(g, posX, y, 3);
        }
        else
        {
          // An empty slot draws an outline the size of its sprite, centred on the same point.
          int w = columnSlots[k].width;
          int h = columnSlots[k].height;
          g.drawRect(posX - (w >> 1), y - (h >> 1), w, h);
        }
      }
    }
  }

  /**
   * The list order here is the on-screen order; backAction is always last, and confirmText is left
   * out while saving is disabled.
   */
  private static void buildMenuItems()
  {
    Vector items = new Vector(16);
    boolean full = isSaveDisabled();
    if ((currentLevel != column) && (upSellLabel != null)) {
      items.addElement(upSellLabel);
    }
    if ((debugMode) && (demoUrl != null) && (bestTimeLimit == columnCount)) {
      items.addElement(getString(555679823));
    }
    if (debugMode)
      items.addElement(backLabel);
    else {
      items.addElement(resumeAction);
    }
    if (!debugMode) {
      items.addElement(highScoreAction);
    }
    if (!debugMode) {
      items.addElement(helpAction);
    }
    items.addElement(loadLabel);
    items.addElement(settingsAction);
    items.addElement(quitAction);

    if (!full) {
      items.addElement(confirmText);
    }
    items.addElement(backAction);

    mainMenuItems = new String[items.size()];
    items.copyInto(mainMenuItems);
  }

  private static void buildStatsLines()
  {
    int areaHeight = screenHeight - bottomMargin2;

    // statsValues[2] packs the cell in rows of 8; 19 gives row 2, col 3.
    int col = statsValues[2] % levelsPerRow;
    int row = statsValues[2] / levelsPerRow;
    // Tall areas add two blank spacer lines: 8 entries, otherwise 6.
    int cnt = areaHeight >= 126 ? 8 : 6;

    // The array is sized only on first use, so later calls must take the same height branch.
    if (infoLines == null) {
      infoLines = new String[cnt];
    }
    cnt = 0;
    infoLines[0] = boardTitle;
    cnt++;
    infoLines[1] = new StringBuffer().append(boardLabels[row][col]).append(", ").append(buttonLabels[row]).toString();

    cnt++;
    if (areaHeight >= 126)
    {
      infoLines[2] = "\n";
      cnt++;
    }

    infoLines[cnt] = buildString;
    cnt++;
    infoLines[cnt] = String.valueOf(statsValues[0]);
    cnt++;
    if (areaHeight >= 126)
    {
      infoLines[cnt] = "\n";
      cnt++;
    }
    infoLines[cnt] = confirmOkText;
    cnt++;
    infoLines[cnt] = formatTime(statsValues[1]);
  }

  /**
   * Treats t as seconds, clamps negatives to 0 and rounds up to a whole minute; 125 becomes 180,
   * shown as "00:03".
   */
  private static String formatTime(int t)
  {
    int s = Math.max(0, t);
    if (s % 60 > 0) {
      s += 60 - s % 60;
    }
    int h = s / 3600;
    int m = s % 3600 / 60;
    return new StringBuffer().append(h < 10 ? "0" : "").append(h).append(":").append(m < 10 ? "0" : "").append(m).toString();
  }

  /**
   * Pushes the shared Integer objects from cachedIds, so state and command must be valid indexes
   * into it. The two stacks stay parallel: every push adds one entry to each, and every popState
   * must be paired with a popCommand.
   */
  private static void pushState(int state, int command)
  {
    screenIdStack.push(cachedIds[state]);
    rowStack.push(cachedIds[command]);
  }

  private static int popState()
  {
    return ((Integer)screenIdStack.pop()).intValue();
  }

  private static int popCommand()
  {
    return ((Integer)rowStack.pop()).intValue();
  }

  private static boolean hasStates()
  {
    return !screenIdStack.empty();
  }

  private static void clearStacks()
  {
    screenIdStack.removeAllElements();
    rowStack.removeAllElements();
  }

  private static void resetStacks()
  {
    savedScreenIdStack = new Stack();
    savedRowStack = new Stack();
  }

  /**
   * Only events with a null widget are handled; the result is always false.
   */
  public static boolean onGameEvent(Widget widget, int event, int command, Object data)
  {
    if (widget == null)
    {
      switch (event)
      {
      case EVENT_TICK:
        tick(command);
        break;
      case EVENT_QUEUE:
        if (!introDone)
          pushInt(620953871);
        break;
      case EVENT_LEAVE:
        clearCachedSprites();
        lastAction = 0;
        gameScreen.clearChildren();
        break;
      // Panels are attached here; screen 7 runs until loading finishes, unless intro loading
      // already happened.
      case EVENT_PAINT:
        paintOverlay((Graphics)data);
        break;
      case EVENT_ENTER:
        gameScreen.addChild(mainWindow);
        gameScreen.addChild(menuPage);
        returnState = 2000000000;
        if (introDone) {
          changeState(2000000001);
        } else {
          changeState(7);
          startTicks(27);
        }
        gameState = 0;
        layoutMode = 0;
        break;
      case EVENT_INIT:
        gameScreen = (Widget)data;
        break;
      case -2000000001:
        if ((gameScreen.state == 0) && (isPausedState()))
        {
          changeState(3);
        }
        break;
      }
    }

    return false;
  }

  private static void setLastAction(int action)
  {
    lastAction = action;
  }

  private static void changeState(int _state)
  {
    int command = 0;
    switch (_state)
    {
    case -2000000003:
      setLayoutMode(1);
      paintScreen(menuPage, 4);
      command = 1;
      menuPage.setShown(gameScreen, true);
      mainWindow.setShown(gameScreen, false);
      break;
    case 0:
      returnState = 2000000000;
      menuPage.setShown(gameScreen, false);
      mainWindow.setShown(gameScreen, false);
      if (gameScreen.state == 2000000001)
        enterState(lastAction);
      else
        transitionTo(gameState);
      break;
    case 4:
      command = 1;
      returnState = 3;
      paintScreen(menuPage, 0);
      menuPage.setShown(gameScreen, true);
      mainWindow.setShown(gameScreen, false);
      break;
    case 6:
      returnState = 3;
      paintScreen(menuPage, 2);
      command = 1;
      menuPage.setShown(gameScreen, true);
      mainWindow.setShown(gameScreen, false);
      break;
    case 3:
      returnState = 0;
      setFooterText(null);
      setLayoutMode(2);
      setAlignment(17);
      showMessageList(pauseMenuItems, bodyFont);
      command = 1;
      HexBoard.pauseGame(currentTime);
    }

    // Flags change only when a return state exists; 2000000000 means none.
    if (returnState != 2000000000)
      setCommands(command | 0x2);
    // gameScreen.state holds the outer state; mainMenu.state holds the menu screen.
    gameScreen.state = _state;
  }

  private static void tick(int elapsed)
  {
    currentTime += elapsed;

    // With a return state set, KEY_RIGHT_SOFT returns to it. The exception is menuPage in
    // mode 3, which goes to 4.
    if ((returnState != 2000000000) && (hasInput(KEY_RIGHT_SOFT)))
    {
      if ((menuPage.visible) && (menuPage.state == 3))
      {
        changeState(4);
      }
      else {
        changeState(returnState);
      }
      return;
    }

    switch (gameScreen.state)
    {
    case 7:
      countTick();
      // Loading is spread across ticks: loadGameStep gets a rising counter each tick until it
      // reports done.
      if (loadGameStep(loadStep++))
      {
        stopTicks();
        setLayoutMode(layoutMode);
        introDone = true;
        changeState(2000000001);
      }
      break;
    case 2000000001:
      if (debugMode)
        holdTime = 0L;
      changeState(0);
      break;
    case 0:
      // In debug mode, play ends once holdTime reaches limit; a limit of 0 or less disables this.
      if (debugMode)
      {
        if ((limit > 0) && (holdTime >= limit)) {
          gameOver = true;
          finishGame();
          return;
        }
        holdTime += elapsed; }
      if ((gameState == 1) && (hasInput(KEY_RIGHT_SOFT)))
      {
        setFocusIndex(2);
        changeState(-2000000000);
      }
      else if ((isPausedState()) && (hasInput(KEY_RIGHT_SOFT)))
      {
        changeState(3);
      }
      else
      {
        updateGame(elapsed);
      }
      break;
    case 3:
      boolean press = hasInput(KEY_LEFT_SOFT);
      boolean back = hasInput(16);
      if ((!press) && (!back))
        break;
      String text = getCurrentLine(mainWindow);
      // A row matching no label falls back to 0, which resumes play.
      int state = 0;
      if (text.equals(confirmYesLabel))
      {
        setFooterText(new StringBuffer().append(text).append("?").toString());
        state = 6;
        confirmChoice = 1;
      }
      else if (text.equals(confirmNoLabel))
      {
        state = 4;
      }
      else if (text.equals(helpLabel2))
      {
        setFooterText(helpBody);
        confirmChoice = 2;
        state = 6;
      }
      else if (text.equals(menuItemFive))
      {
        setFooterText(new StringBuffer().append(text).append("?").toString());
        confirmChoice = 0;
        state = 6;
      }
      else if (text.equals(exitLabel2))
      {
        exitRequested = true;
        state = -2000000003;
      }
      changeState(state);
      clearFlags();
      break;
    case 6:
      // menuPage reports -2 for confirm and -1 for cancel; confirmChoice selects the confirmed
      // action.
      switch (menuPage.state)
      {
      case -2:
        switch (confirmChoice)
        {
        case 0:
          if (HexBoard.mode == 2)
            HexBoard.updateScore();
          gameState = 1;
          changeState(0);
          break;
        case 1:
          changeState(0);
          advanceLevel();
          break;
        case 2:
          if (HexBoard.mode == 2)
            HexBoard.updateScore();
          finishGame();
        }

        setFooterText(null);
        break;
      case -1:
        changeState(returnState);
        setFooterText(null);
        break;
      }

      break;
    }

    // Timers advance here only outside state 0; in play, updateGame receives the time instead.
    if (gameScreen.state != 0)
      advanceTimers(elapsed);
  }

  private static void finishGame()
  {
    setFooterText(null);
    resetStacks();

    if (debugMode)
    {
      if (gameOver)
        changeState(-2000000003);
      else
        changeState(-2000000000);
    }
    else
    {
      changeState(-2000000000);
    }
  }

  private static void paintOverlay(Graphics g)
  {
    paintGame(g);
  }

  private static void showMessage(String text, int layout, BitmapFont font)
  {
    int y = 0;
    int x = 0;
    if (layoutMode == 2) {
      y = framePaddingY;
      x = framePaddingX;
    }
    openText(mainWindow, text, font);

    if (layout == 1)
      mainWindow.layout(screenWidth >> 1, screenHeight >> 1, screenWidth - (6 + x << 1), screenHeight - (y << 1), 176);
    else
      mainWindow.layout(screenWidth >> 1, screenHeight >> 1, screenWidth - (x << 1 << 1), screenHeight - (y << 2 << 1), 48);

    menuPage.setShown(gameScreen, false);
    mainWindow.setShown(gameScreen, true);
  }

  private static void showMessageAt(String text, int x, int y, int w, int h, BitmapFont font, int layout)
  {
    openText(mainWindow, text, font);
    mainWindow.layout(x, y, w, h, layout);
    menuPage.setShown(gameScreen, false);
    mainWindow.setShown(gameScreen, true);
  }

  private static void showMessageList(String[] list, BitmapFont font)
  {
    openList(mainWindow, list, font);
    // Same rule as showMessage: the width loses 2 * (6 + framePaddingX).
    mainWindow.layout(screenWidth >> 1, screenHeight >> 1, screenWidth - (6 + framePaddingX << 1), 0, 176);
    menuPage.setShown(gameScreen, false);
    mainWindow.setShown(gameScreen, true);
  }

  private static void showButtons(String[] labels, Sprite[] icons)
  {
    setLayoutMode(1);
    setLineFactor(labels.length);
    openList(mainWindow, labels, icons, bodyFont);
    int h = screenHeight - bottomMargin2;
    mainWindow.layout(screenWidth / 2, h >> 1, 0, h, 432);
    menuPage.setShown(gameScreen, false);
    mainWindow.setShown(gameScreen, true);
  }

  private static void refreshScreen()
  {
    menuPage.setShown(gameScreen, false);
    mainWindow.setShown(gameScreen, false);
  }

  private static int currentStateId()
  {
    return gameScreen.state;
  }

  private static void setFocusIndex(int index)
  {
    focusIndex = index;
  }

  // Called after a mode-2 level is picked, on each play state change and when flag 64 clears;
  // nothing their callers read depends on them.
  private static void refreshTitle()
  {
  }

  private static void trimLoggedStages()
  {
  }

  private static void resetPendingState()
  {
  }

  /**
   * Modes: 0 help topics, 1 options, 2 and 4 the yes/no question, 3 the text of menuText.
   */
  private static void paintScreen(Widget panel, int mode)
  {
    currentScreen = panel;
    panel.state = mode;
    if (mode == 3)
    {
      setAlignment(20);
      openText(activeCell, menuText, bodyFont);
      activeCell.layout(screenWidth >> 1, screenHeight >> 1, screenWidth - 16, screenHeight - (bottomMargin2 << 1), 48);
      return;
    }
    openList(activeCell, mode == 0 ? menuLabels : mode == 1 ? buildMenuLabels() : labelTable, bodyFont);
    activeCell.layout(screenWidth >> 1, screenHeight >> 1, 0, 0, 432);
  }

  public static boolean onPageEvent(Widget panel, int event, int mode)
  {
    if (event == EVENT_INIT)
    {
      currentScreen = panel;
      activeCell = new Widget(4);
      panel.addChild(activeCell);
    }
    else if (event == EVENT_TICK)
    {
      handleMenuSelection();
    }
    return false;
  }

  // ---- the board tile ----

  private static final int TILE_PERIOD = 10000;

  public MenuScreen(int col, int row, int card, int kind)
  {
    reset(col, row, card, kind);
  }

  public void reset(int col, int row, int card, int kind)
  {
    this.col = x = col;
    this.row = y = row;
    placeAt(col, row);
    startX = endX = posX;
    startY = endY = posY;
    setCard(card);
    this.kind = kind;
    state = mark = 0;
    paused = false;
  }

  public void setType(int kind)
  {
    this.kind = kind;
  }

  public void setCard(int card)
  {
    this.card = card;
    rank = card >= 52 ? 13 : card % 13;
    suit = card / 13;
  }

  public void initTime(long now)
  {
    timerStart = now;
    paused = false;
  }

  public void changeType(int kind, long since)
  {
    this.kind = kind;
    timerStart = since;
  }

  public int elapsed(long now)
  {
    return (int) (now - timerStart);
  }

  // restarts the countdown of a timed kind
  public void markUsed(long now)
  {
    timerStart = now;
  }

  public void pause(long now)
  {
    if (!paused)
    {
      paused = true;
      heldSince = now;
    }
  }

  // the time spent paused does not count down
  public void resume(long now)
  {
    if (paused)
    {
      timerStart += now - heldSince;
      paused = false;
    }
  }

  public void setState(int state, long now)
  {
    this.state = state;
  }

  // places the drawn tile on the slot of (col, row); odd columns sit half a card lower, row -1 is
  // just above the board
  public void placeAt(int col, int row)
  {
    posX = (screenWidth - 6 * cardWidth >> 1) + col * cardWidth;
    posY = screenHeight - (cardHeight * 11 >> 1) + row * cardHeight + (col % 2) * (cardHeight >> 1);
  }

  // slides to the slot of (col, row) over 250 ms from animStart; col and row follow when it ends
  public void moveTo(int col, int row)
  {
    startX = posX;
    startY = posY;
    placeAt(col, row);
    endX = posX;
    endY = posY;
    posX = startX;
    posY = startY;
    x = col;
    y = row;
  }

  public int computeY()
  {
    return posY;
  }

  public boolean isJoker()
  {
    return card >= 52;
  }

  public boolean isBlocked()
  {
    return state == 2;
  }

  private boolean isTimed()
  {
    return kind == 6 || kind == 9 || kind == 10 || kind == 11;
  }

  public boolean isReady(long now)
  {
    return !paused && isTimed() && now - timerStart >= TILE_PERIOD;
  }

  public boolean isShuffleable()
  {
    return !isBlocked();
  }

  // special kinds and blocked tiles keep their place
  public boolean isSortable()
  {
    return isShuffleable() && categoryOf(kind) != 0;
  }

  public boolean isFixed()
  {
    return categoryOf(kind) != 0;
  }

  public void paint(Graphics g, long now)
  {
    int t = (int) Math.max(0L, Math.min(250L, now - animStart));
    posX = startX + (endX - startX) * t / 250;
    posY = startY + (endY - startY) * t / 250;
    if (t == 250)
    {
      startX = endX;
      startY = endY;
      col = x;
      row = y;
    }
    setClipToScreen(g);
    cardSprites[mark][0].draw(g, posX, posY);
    if (isJoker())
    {
      cardSprites[0][2].draw(g, posX, posY);
    }
    else
    {
      g.setClip(posX + 1, posY + 1, rankWidth, cardSprites[0][1].height);
      cardSprites[0][1].draw(g, posX + 1 - rank * rankWidth, posY + 1);
      setClipToScreen(g);
      g.setClip(posX + 1, posY + 2 + cardSprites[0][1].height, suitWidth, cardSprites[0][3].height);
      cardSprites[0][3].draw(g, posX + 1 - suit * suitWidth, posY + 2 + cardSprites[0][1].height);
      setClipToScreen(g);
    }
    if (isBlocked())
    {
      cardSprites[0][4].draw(g, posX, posY);
    }
    if (kind >= 0)
    {
      iconSprites[kind].drawAligned(g, posX + cardWidth, posY + cardHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  // the seconds left on a timed kind
  public void paintTimer(Graphics g, long now)
  {
    if (isTimed())
    {
      long left = paused ? TILE_PERIOD - (heldSince - timerStart) : TILE_PERIOD - (now - timerStart);
      digitFont.drawStringWithAnchor(g, String.valueOf(Math.max(0L, (left + 999) / 1000)), posX + (cardWidth >> 1), posY + 2, Graphics.TOP | Graphics.HCENTER);
    }
  }
}
