import java.util.Stack;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
    public static int state;
    public static int subState;
    public static Sprite[][] spriteSets;
    public static BitmapFont menuFont;
    public static Sprite cursorSprite;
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
    private static String helpLabel;
    private static String exitLabel;
    private static String quitLabel;
    private static String[] menuLabels;
    private static String bodyText;
    private static String statusText2;
    private static String infoText;
    private static boolean initialized;
    private static int margin;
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
    private static Sprite menuImage;
    private static Sprite downArrow;
    public static int layoutMode;
    public static int buttonOffsetY;
    public static int buttonOffsetX;
    private static String footerText;
    private static int alignment;
    private static int progress;
    private static String resumeAction;
    private static String skipAction;
    private static String highScoreAction;
    private static String helpAction;
    private static String settingsAction;
    private static String quitAction;
    private static String continueAction;
    private static String loadLabel;
    private static String backAction;
    private static String nextAction;
    private static String noLabel;
    private static String okLabel;
    private static String cancelLabel;
    private static String retryLabel;
    private static Widget currentState;
    private static int pendingAction;
    private static boolean resourcesLoaded;
    private static Stack objectStack;
    private static Stack intStack;
    private static Stack savedObjectStack;
    private static Stack savedIntStack;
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
    public static final int[] idTable;
    public static int sceneId;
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
    public static Widget mainWidget;
    public static Widget textWidget;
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
    public static String resumeLabel;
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
        int flag;
        // Either of the two input bits confirms the highlighted entry; nothing happens otherwise.
        if ((flag = hasInput(4194304) || hasInput(16) ? 1 : 0) != 0) {
            String line = getCurrentLine(activeCell);
            // The screen's maxSize picks the menu kind: 0 opens an information text, 1 flips an
            // option in place, 2 records a yes/no answer.
            switch (currentScreen.maxSize) {
                case 0:
                    if (line.equals(itemsLabel)) {
                        menuText = new StringBuffer().append(helpText).append("\n").toString();
                        menuText = new StringBuffer().append(menuText).append(helpHint).append("\n").toString();
                    } else if (line.equals(itemMenuLabel)) {
                        menuText = errorText;
                    } else if (line.equals(aboutLabel)) {
                        menuText = buildHelpText();
                    } else if (line.equals(helpLabel)) {
                        menuText = new StringBuffer().append(joinLabels(15, 4)).append("\n\n").append(captionBottom).append(":\n").append(bodyText)
                                .append("\n\n").append(captionRight).append(":\n").append(statusText2).append("\n\n").append(captionLeft)
                                .append(":\n").append(infoText).append("\n\n").append(versionLabel).append("\n").append(versionText)
                                .toString();
                    } else if (line.equals(exitLabel)) {
                        menuText = joinLabels(0, 6);
                    } else if (line.equals(quitLabel)) {
                        menuText = joinLabels(6, 9);
                    }
                    paintScreen(textWidget, 3);
                    setFlags(2);
                    break;
                case 1:
                    // Option labels carry an appended on/off suffix, so they are matched by prefix
                    // rather than equality.
                    if (line.startsWith(toggleOnKey)) {
                        setFirstRun(!firstRun);
                        if (firstRun) {}
                    } else if (line.startsWith(toggleOffKey)) {
                        setSecondToggle(!secondToggle);
                    }
                    // The list is relabelled in place so the new on/off state shows without
                    // leaving the screen.
                    openLines(activeCell, buildMenuLabels());
                    return;
                case 2:
                    // Chosen back label stores -1 and any other entry -2, for the caller to read
                    // from maxSize.
                    currentScreen.maxSize = line.equals(backCommandLabel) ? -1 : -2;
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

    private static void loadStrings2() {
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
            // The two substitution values swap order depending on whether the game is paused.
            if (GameCanvas.paused) {
                values[0] = getString(1629421777);
                values[1] = getString(1629421776);
            } else {
                values[0] = getString(1629421776);
                values[1] = getString(1629421777);
            }
            errorText = openTextHelper(errorText, values);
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
            helpLabel = getString(1629421772);
            exitLabel = getString(1629421773);
            quitLabel = getString(1629421774);
            menuLabels = new String[]{itemMenuLabel, itemsLabel, aboutLabel, helpLabel, exitLabel, quitLabel};
            initialized = true;
        }
    }

    private static void loadIcons() {
        menuImage = createSprite(1644233035);
        downArrow = createSprite(1644233036);
        // Padding is at least 5 pixels and at least the size of the up-arrow image, which is drawn
        // just outside the window's top edge.
        buttonOffsetX = 5;
        buttonOffsetY = 5;
        buttonOffsetX = Math.max(buttonOffsetX, menuImage.width);
        buttonOffsetY = Math.max(buttonOffsetY, menuImage.height);
    }

    /**
     * Changes the window kind and drops its content. contentOffset returns to 0, so line height
     * equals font height until joinLines sets it again.
     */
    private static void resetWindow(int maxSize) {
        currentWindow.maxSize = maxSize;
        currentWindow.reset();
        items = null;
        lines = null;
        charTable = null;
        contentOffset = 0;
    }

    private static void openList(Widget details, String[] lines, BitmapFont fonts) {
        openList(details, lines, null, fonts);
    }

    private static void openList(Widget details, String[] lines, Sprite[] icons, BitmapFont fonts) {
        switchWindow(details);
        resetWindow(0);
        MenuScreen.lines = lines;
        selectedIndex = 0;
        selectedOffset = 0;
        MenuScreen.items = icons;
        fontSet = fonts;
        // Anchor 17 centres every list line horizontally in paintLines.
        alignment = 17;
    }

    private static void openText(Widget details, String text, BitmapFont fonts) {
        switchWindow(details);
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

    private static void openEmpty(Widget details) {
        switchWindow(details);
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
        resetLayout();
    }

    private static void refreshSelection() {
        String text = null;
        switch (currentWindow.maxSize) {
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
            charTable = fontSet.wrapText(text, getTextWidth() - 0);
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
            currentWindow.resize(maxLineWidth + 2 * margin + 0, maxLineHeight + 2 * margin);
        }
    }

    private static int getSelectedIndex(Widget details) {
        switchWindow(details);
        return selectedIndex;
    }

    /**
     * Returns null for any window that is not a list (kind 0).
     */
    private static String getCurrentLine(Widget details) {
        String lineText = null;
        if (details.maxSize == 0) {
            switchWindow(details);
            lineText = lines[selectedIndex];
        }
        return lineText;
    }

    private static void moveSelection(Widget details, int index) {
        if (details.maxSize == 0) {
            switchWindow(details);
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

    private static void scrollSelection(Widget details, int delta) {
        moveSelection(details, selectedIndex + delta);
    }

    private static void openLines(Widget details, String[] lines) {
        switchWindow(details);
        MenuScreen.lines = lines;
        refreshSelection();
    }

    public static boolean handleEvent(Widget details, int eventType, int time, Object data) {
        switchWindow(details);
        boolean handled = false;
        switch (eventType) {
            // Only relayout and progress events report themselves as handled.
            case -2000000013:
                refreshSelection();
                handled = true;
                break;
            case -2000000010:
                paintWindow((Graphics) data);
                break;
            case -2000000009:
                handleInput(time);
                break;
            case -2000000008:
            case -2000000007:
                // Both events clear the window's content and set maxSize to 2000000000, which none
                // of the drawing or input cases handle.
                resetWindow(2000000000);
                break;
            case -2000000003:
                // Progress events count only for a progress window (mode 2); data replaces
                // lineIndexes.
                if (details.maxSize == 2) {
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
        switch (currentWindow.maxSize) {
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
                // -2000000000 is the value written to maxSize to mark it closed.
                if (!tickTimer(0, time) && pendingEvents == 0) {
                    break;
                }
                currentWindow.maxSize = -2000000000;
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
        switch (currentWindow.maxSize) {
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
            if (sceneId != 12) {
                g.drawRect(x, y, width - 1, height - 1);
            }
            g.setColor(16777215);
        } else if (layoutMode == 2 && currentWindow.maxSize == 1) {
            paintFrame(g, x, y, width, height + bottomMargin2);
        } else if (layoutMode == 3) {
            paintFrame(g, x, y, width, height);
        }
        if (downArrow == null || menuImage == null) {
            loadIcons();
        }
        if (currentWindow.maxSize == 0) {
            if (visibleLines < lines.length) {
                // When the list has more lines than fit, the down arrow hangs below the window
                // unless it would reach into the bottom margin; it is then pinned above the
                // screen's bottom edge instead.
                if (y + height + downArrow.height > screenHeight - bottomMargin2) {
                    downArrow.drawAligned(g, screenWidth >> 1, screenHeight - bottomMargin, 17);
                } else {
                    downArrow.drawAligned(g, screenWidth >> 1, y + height, 17);
                }
                menuImage.drawAligned(g, screenWidth >> 1, y, 33);
            }
        } else {
            // Text windows show the up arrow only when scrolled down and the down arrow only while
            // lines remain below.
            if (scrollTop > 0) {
                menuImage.drawAligned(g, x + (width >> 1), y, 33);
            }
            if (scrollTop + visibleLines < charTable[1].length) {
                downArrow.drawAligned(g, x + (width >> 1), y + height, 17);
            }
        }
        int textY = y + margin;
        if (layoutMode == 0) {
            textY += 0;
        }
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
        // The frame extends buttonOffsetX and buttonOffsetY beyond the window on each side, and
        // one line higher when a footer title is drawn in it.
        int frameX = x - buttonOffsetX;
        int frameY = y - buttonOffsetY;
        int frameWidth = width + (buttonOffsetX << 1);
        int frameHeight = height + (buttonOffsetY << 1);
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
            bodyFont.drawStringWithAnchor(g, footerText, screenWidth >> 1, frameY + buttonOffsetY, 17);
        }
    }

    private static int getTextWidth() {
        return currentWindow.sizeX - 2 * margin - 0;
    }

    private static int getTextHeight() {
        if (layoutMode == 1 && currentWindow.maxSize == 0) {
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

    public static boolean handleGlobalEvent(Widget details, int event, int time, Object data) {
        boolean handled = false;
        // Handles only events with no target widget.
        if (details == null) {
            switch (event) {
                case -2000000010:
                    paintMenu((Graphics) data);
                    break;
                case -2000000009:
                    updateMenu();
                    break;
                case -2000000008:
                    // The icon is dropped here so the load event creates it again.
                    currentState.release();
                    iconSprite = null;
                    break;
                case -2000000007:
                    // Restores the saved stacks before the children are added and the state
                    // changes.
                    objectStack = savedObjectStack;
                    intStack = savedIntStack;
                    currentState.addChild(textWidget);
                    currentState.addChild(mainWidget);
                    changeState(2000000001);
                    if (!shownOnce) {
                        shownOnce = true;
                    }
                    layoutMode = 1;
                    break;
                case -2000000006:
                    // Strings and sprites load only on the first load event; later ones only
                    // recreate the icon.
                    if (!resourcesLoaded) {
                        loadStrings();
                        gameTitle = getString(555679803);
                        resumeAction = startLabel;
                        skipAction = getString(555679804);
                        backAction = getString(555679824);
                        if (!debugMode) {
                            highScoreAction = getString(555679806);
                        }
                        helpAction = getString(555679807);
                        loadLabel = getString(555679808);
                        settingsAction = getString(555679809);
                        quitAction = getString(555679811);
                        if (currentLevel != firstLevel) {
                            resumeLabel = getString(555679818);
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
                        okLabel = getString(1629421619);
                        levelMenuItems = new String[]{nextAction, noLabel};
                        boardTitle = getString(1629421765);
                        buildString = getString(1629421764);
                        confirmOkText = getString(1629421766);
                        cancelLabel = getString(1629421768);
                        retryLabel = getString(1629421778);
                        loadIcons();
                        columnSlots = new Sprite[4];
                        for (int j = 0; j < 4; j++) {
                            columnSlots[j] = createSprite(1644233024 + j);
                        }
                        altFrameIcons = new Sprite[4];
                        for (int j = 0; j < 4; j++) {
                            altFrameIcons[j] = createSprite(1644233028 + j);
                        }
                        releaseObject(620953938);
                    }
                    if (iconSprite == null) {
                        iconSprite = createSprite(570491158);
                    }
                    // The flag is set only after every load step above, so a repeated load event
                    // skips them.
                    if (!resourcesLoaded) {
                        releaseObject(0);
                        resourcesLoaded = true;
                    }
                    break;
                case -2000000005:
                    // The four values are pushed only before resources are loaded.
                    if (!resourcesLoaded) {
                        pushInt(620953870);
                        pushInt(0);
                        pushInt(0);
                        pushInt(0);
                    }
                    break;
                case -2000000004:
                    currentState = (Widget) data;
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
}
