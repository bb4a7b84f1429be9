import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static menu and screen controller. Large sentinels mark special states: 2000000000 means "no
 * change" or "no return state", and 2000000001 marks the state reached after loading.
 */
public final class MenuManager
{
  public static int activeCount;
  public static int cardWidth;
  public int startX;
  public int startY;
  public int endX;
  public int endY;
  public int frameIndex2;
  private long elapsedTime2;
  private long heldSince;
  private boolean paused = false;
  public static long animStart;
  public static int boardRows;
  public static int depth2;
  public static Widget activeCell;
  public static String helpText;
  public static String helpHint;
  public static String confirmText;
  private static String[] menuLabels;
  private static boolean initialized;
  private static Sprite downArrow;
  public static int layoutMode;
  public static int buttonOffsetY;
  public static int buttonOffsetX;
  private static String continueAction;
  private static String resumeAction;
  private static String highScoreAction;
  private static String helpAction;
  private static String settingsAction;
  private static String quitAction;
  private static String backAction;
  private static String loadLabel;
  private static String backLabel;
  private static String nextAction;
  private static String noLabel;
  private static String okLabel;
  private static String cancelLabel;
  private static String retryLabel;
  private static Widget currentState;
  private static int focusIndex;
  /**
   * objectStack holds screen ids and backStack holds selection rows; the two are parallel.
   */
  private static Stack objectStack;
  private static Stack backStack;
  /**
   * These replace the active stacks when play starts.
   */
  private static Stack historyStack;
  private static Stack pendingStack;
  private static Integer[] cachedIds;
  private static String[] mainMenuItems;
  private static String[] levelMenuItems;
  private static String hintLabel;
  private static String buildLabel;
  public static String boardTitle;
  public static String buildString;
  public static String confirmOkText;
  private static String[] infoLines;
  private static String aboutText;
  public static Sprite backgroundColor;
  private static Sprite flagSet;
  private static boolean busy;
  private static boolean exitRequested2;
  public static String gameTitle;
  private static int[] statsValues;
  private static boolean[][] cellFilled;
  public static Sprite[] columnSlots;
  public static Sprite[] altFrameIcons;
  private static boolean helpShown;
  private static int lastAction;
  private static Widget menuCanvas;
  private static int confirmChoice;
  private static int returnState;
  public static String helpBody;
  public static String[] helpPages;
  public static String confirmYesLabel;
  public static String confirmNoLabel;
  public static String helpLabel2;
  public static String menuItemFive;
  public static String exitLabel2;
  private static boolean introDone;
  public static long holdTime;
  public static boolean gameOver;
  private static Sprite[] buttonList;
  private static int[] buttonStates;
  public static int currentState2;
  public static long currentTime;
  public static int tickCounter2;
  public static String hintTitle;
  public static String[][] boardLabels;
  public static String[] buttonLabels;
  private static Font font;
  public static int pendingTotal;
  public static int barWidth;
  private static boolean[] pressedFlags;
  public static Random random;
  public static boolean exitRequested;
  public static GameCanvas boardModel;
  public static int cellSize;
  public static Widget captionPanel;
  public static Widget backScreen;
  public static int gap;
  public static int screenHeight;
  public static int screenWidth;
  public static BitmapFont bodyFont;
  public static int frameIndex;
  public static int column;
  public static int columnCount;
  public static String demoUrl;
  public static String scoreText;
  public static int limit;
  public static int bestTimeLimit;
  public static boolean debugMode;
  public static String resumeLabel;
  public static int currentLevel;
  public static String midletVersion;
  private static Command okCommand;
  public static int bottomMargin;
  public static int bottomMargin2;
  public static int bestScore;
  public static Sprite dialogImage;
  public static String lastText;
  public static String lastFullText;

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
      openList(captionPanel, mainMenuItems, bodyFont);
      captionPanel.layout(screenWidth / 2, screenHeight >> 1, 0, 0, 432);
      backScreen.setShown(currentState, false);
      captionPanel.setShown(currentState, true);
      flags = 1;
      break;
    case 6:
      paintScreen(backScreen, 0);
      backScreen.setShown(currentState, true);
      captionPanel.setShown(currentState, false);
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
      openText(captionPanel, text.toString(), bodyFont);
      captionPanel.layout(screenWidth / 2, screenHeight / 2, (screenWidth * 3) / 4, 0, 176);
      break;
    }
    case 7:
      setAlignment(20);
      openText(captionPanel, new StringBuffer().append("Poker Pop\n\nv").append(midletVersion).append("\n\nExample Games\n\n").append(hintLabel).append("\n").append(buildLabel).toString(), bodyFont);
      captionPanel.layout(0, screenHeight / 2, 0, screenHeight / 2, 288);
      break;
    case 9:
      buildStatsLines();
      setLineFactor(3);
      openList(captionPanel, levelMenuItems, bodyFont);
      captionPanel.layout(screenWidth / 2, screenHeight - bottomMargin2, 0, 0, 408);
      backScreen.setShown(currentState, false);
      captionPanel.setShown(currentState, true);
      flags = 1;
      break;
    case 10:
      setAlignment(20);
      openText(captionPanel, aboutText, bodyFont);
      captionPanel.layout(screenWidth >> 1, screenHeight >> 1, screenWidth - 16, screenHeight / 2, 48);
      backScreen.setShown(currentState, false);
      captionPanel.setShown(currentState, true);
      // Screen 10 sets statsValues[1] to -1 and passes it to applyStats. updateScreen picks screen
      // 10 only while getStats reports 0 there.
      if (statsValues[1] == 0)
      {
        statsValues[1] = -1;
        applyStats(statsValues, HexBoard.mode);
        resetCaption();
      }
      flags = 1;

      break;
    case 11:
      cellFilled = getUnlockedGrid();
      backScreen.setShown(currentState, false);
      captionPanel.setShown(currentState, false);
      break;
    case 13:
      openText(captionPanel, retryLabel, bodyFont);
      captionPanel.layout(screenWidth / 2, screenHeight / 2, (screenWidth * 2) / 3, 0, 176);
      backScreen.setShown(currentState, false);
      captionPanel.setShown(currentState, true);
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
          dialogImage = createSprite(33554708);
        y += dialogImage.height + 5;
        setAlignment(17);
        openText(captionPanel, scoreText, bodyFont);
        captionPanel.layout(screenWidth / 2, y + 5, 0, screenHeight - bottomMargin2 - y, 84);
        backScreen.setShown(currentState, false);
        captionPanel.setShown(currentState, true);
        flags = 2048;
        lastText = scoreText;
        lastFullText = scoreText;
      }

      break;
    case 12:
      flags = 1;
    }

    // command is 0 unless state 8 restored a saved selection.
    moveSelection(captionPanel, command);
    // updateScreen and drawScreen read the current screen id from here.
    currentState.maxSize = state;
    // Bit 2 is set only while history exists to go back to.
    if ((hasStates()) && (state != -1)) {
      flags |= 2;
    }
    setFlags(flags);
    resetLayout();
  }

  private static void updateScreen()
  {
    // One update after leaving the menu, the screen is rebuilt as -1 and normal handling resumes
    // on the following call.
    if (busy)
    {
      showScreen(-1);
      busy = false;
      return;
    }
    int type = currentState.maxSize;
    // 2000000000 leaves the current screen unchanged
    int next = 2000000000;
    boolean miss = hasInput(2097152);
    label902: switch (type)
    {
    case 0:
    case 1:
    case 9:
    case 10:
    case 12:
    case 13:
    case 14:
      if ((hasInput(16)) || (hasInput(4194304)))
      {
        // Screens 12 and 13 are not pushed, so going back never returns to them.
        if ((type != 12) && (type != 13))
        {
          pushState(type, getSelectedIndex(captionPanel));
        }
        String s = getCurrentLine(captionPanel);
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
              break label902;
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
            break label902;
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
            break label902;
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
          else if ((currentLevel != column) && (s.equals(resumeLabel)))
            next = -2;
          else if ((debugMode) && (s.equals(getString(555679823))))
            next = -7;
          else {
            // -2000000000 matches no case in showScreen; it is only recorded as the current screen
            // id.
            next = -2000000000;
          }
          break label902;
        case 9:
        {
          String text = getCurrentLine(captionPanel);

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
          // Checked last, so okLabel overrides the next value chosen above.
          if (text.equals(okLabel)) next = 0;
          break label902;
        }
        case 10:
          HexBoard.setCursor(statsValues[2]);
          if (debugMode) next = 14; else next = -1;
          break label902;
        case 12:
          next = 0;
          break label902;
        case 13:
          // Returns to the screen that opened 13; popCommand only keeps the two stacks in step.
          next = popState();
          popCommand();
          resetState();
          resetCaption();
          break label902;
        case 14:
          break;
        default:
          break label902;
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

    // Input bit 2097152 re-shows screen 6 if backScreen is open in its mode 3. Otherwise it goes
    // back through history, or to -2000000000 when history is empty.
    if (miss)
    {
      if ((backScreen.visible) && (backScreen.maxSize == 3))
      {
        showScreen(6);
      }
      else
      {
        next = hasStates() ? 8 : -2000000000;
      }
    }

    // -1 leaves the menu: fresh history stacks replace the old ones, and busy makes the next
    // update call showScreen(-1). drawScreen shows only the title until then.
    if (next == -1) {
      objectStack = historyStack;
      backStack = pendingStack;
      busy = true;
      backScreen.setShown(currentState, false);
      captionPanel.setShown(currentState, false);
      setFlags(0);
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
    if (busy)
    {
      drawTitle(g);
      return;
    }
    int type = currentState.maxSize;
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
      paintHelp(g);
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
    if ((currentLevel != column) && (resumeLabel != null)) {
      items.addElement(resumeLabel);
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
    int col = statsValues[2] % 8;
    int row = statsValues[2] / 8;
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
    if (s > 0) {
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
    objectStack.push(cachedIds[state]);
    backStack.push(cachedIds[command]);
  }

  private static int popState()
  {
    return ((Integer)objectStack.pop()).intValue();
  }

  private static int popCommand()
  {
    return ((Integer)backStack.pop()).intValue();
  }

  private static boolean hasStates()
  {
    return !objectStack.empty();
  }

  private static void clearStacks()
  {
    objectStack.removeAllElements();
    backStack.removeAllElements();
  }

  private static void resetStacks()
  {
    historyStack = new Stack();
    pendingStack = new Stack();
  }

  /**
   * Only events with a null widget are handled; the result is always false.
   */
  public static boolean handleEvent2(Widget widget, int event, int command, Object data)
  {
    if (widget == null)
    {
      switch (event)
      {
      case -2000000009:
        tick(command);
        break;
      case -2000000005:
        if (!introDone)
          pushInt(620953871);
        break;
      case -2000000008:
        clearCachedSprites();
        lastAction = 0;
        menuCanvas.clearChildren();
        break;
      // Panels are attached here; screen 7 runs until loading finishes, unless intro loading
      // already happened.
      case -2000000010:
        paintOverlay((Graphics)data);
        break;
      case -2000000007:
        menuCanvas.addChild(captionPanel);
        menuCanvas.addChild(backScreen);
        returnState = 2000000000;
        if (introDone) {
          changeState(2000000001);
        } else {
          changeState(7);
          setBoardMode(27);
        }
        currentState2 = 0;
        layoutMode = 0;
        break;
      case -2000000004:
        menuCanvas = (Widget)data;
        break;
      case -2000000001:
        if ((menuCanvas.maxSize == 0) && (isPausedState()))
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
      paintScreen(backScreen, 4);
      command = 1;
      backScreen.setShown(menuCanvas, true);
      captionPanel.setShown(menuCanvas, false);
      break;
    case 0:
      returnState = 2000000000;
      backScreen.setShown(menuCanvas, false);
      captionPanel.setShown(menuCanvas, false);
      if (menuCanvas.maxSize == 2000000001)
        enterState(lastAction);
      else
        setFrame(currentState2);
      break;
    case 4:
      command = 1;
      returnState = 3;
      paintScreen(backScreen, 0);
      backScreen.setShown(menuCanvas, true);
      captionPanel.setShown(menuCanvas, false);
      break;
    case 6:
      returnState = 3;
      paintScreen(backScreen, 2);
      command = 1;
      backScreen.setShown(menuCanvas, true);
      captionPanel.setShown(menuCanvas, false);
      break;
    case 3:
      returnState = 0;
      setFooterText((String)null);
      setLayoutMode(2);
      setAlignment(17);
      showMessageList(helpPages, bodyFont);
      command = 1;
      HexBoard.pauseGame(currentTime);
    }

    // Flags change only when a return state exists; 2000000000 means none.
    if (returnState != 2000000000)
      setFlags(command | 0x2);
    // menuCanvas.maxSize holds the outer state; currentState.maxSize holds the menu screen.
    menuCanvas.maxSize = _state;
  }

  private static void tick(int elapsed)
  {
    currentTime += elapsed;

    // With a return state set, input bit 2097152 returns to it. The exception is backScreen in
    // mode 3, which goes to 4.
    if ((returnState != 2000000000) && (hasInput(2097152)))
    {
      if ((backScreen.visible) && (backScreen.maxSize == 3))
      {
        changeState(4);
      }
      else {
        changeState(returnState);
      }
      return;
    }

    switch (menuCanvas.maxSize)
    {
    case 7:
      resetBoard();
      // Loading is spread across ticks: initStrings gets a rising counter each tick until it
      // reports done.
      if (initStrings(tickCounter2++))
      {
        resetTimers();
        updateMargin();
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
      if ((currentState2 == 1) && (hasInput(2097152)))
      {
        setFocusIndex(2);
        changeState(-2000000000);
      }
      else if ((isPausedState()) && (hasInput(2097152)))
      {
        changeState(3);
      }
      else
      {
        updateState(elapsed);
      }
      break;
    case 3:
      boolean press = hasInput(4194304);
      boolean back = hasInput(16);
      if ((!press) && (!back))
        break;
      String text = getCurrentLine(captionPanel);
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
      clearPending();
      break;
    case 6:
      // backScreen reports -2 for confirm and -1 for cancel; confirmChoice selects the confirmed
      // action.
      switch (backScreen.maxSize)
      {
      case -2:
        switch (confirmChoice)
        {
        case 0:
          if (HexBoard.mode == 2)
            HexBoard.updateScore();
          currentState2 = 1;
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

        setFooterText((String)null);
        break;
      case -1:
        changeState(returnState);
        setFooterText((String)null);
        break;
      }

      break;
    }

    // Timers advance here only outside state 0; in play, updateState receives the time instead.
    if (menuCanvas.maxSize != 0)
      advanceTimers(elapsed);
  }

  private static void finishGame()
  {
    setFooterText((String)null);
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
    paintState2(g);
  }

  private static void showMessage(String text, int layout, BitmapFont font)
  {
    int y = 0;
    int x = 0;
    if (layoutMode == 2) {
      y = buttonOffsetY;
      x = buttonOffsetX;
    }
    openText(captionPanel, text, font);

    if (layout == 1)
      captionPanel.layout(screenWidth >> 1, screenHeight >> 1, screenWidth - (6 + x << 1), screenHeight - (y << 1), 176);
    else
      captionPanel.layout(screenWidth >> 1, screenHeight >> 1, screenWidth - (x << 1 << 1), screenHeight - (y << 2 << 1), 48);

    backScreen.setShown(menuCanvas, false);
    captionPanel.setShown(menuCanvas, true);
  }

  private static void showMessageAt(String text, int x, int y, int w, int h, BitmapFont font, int layout)
  {
    openText(captionPanel, text, font);
    captionPanel.layout(x, y, w, h, layout);
    backScreen.setShown(menuCanvas, false);
    captionPanel.setShown(menuCanvas, true);
  }

  private static void showMessageList(String[] list, BitmapFont font)
  {
    openList(captionPanel, list, font);
    // Same rule as showMessage: the width loses 2 * (6 + buttonOffsetX).
    captionPanel.layout(screenWidth >> 1, screenHeight >> 1, screenWidth - (6 + buttonOffsetX << 1), 0, 176);
    backScreen.setShown(menuCanvas, false);
    captionPanel.setShown(menuCanvas, true);
  }

  private static void showButtons(String[] labels, Sprite[] icons)
  {
    setLayoutMode(1);
    setLineFactor(labels.length);
    openItemList(captionPanel, labels, icons, bodyFont);
    int h = screenHeight - bottomMargin2;
    captionPanel.layout(screenWidth / 2, h >> 1, 0, h, 432);
    backScreen.setShown(menuCanvas, false);
    captionPanel.setShown(menuCanvas, true);
  }

  private static void refreshScreen()
  {
    backScreen.setShown(menuCanvas, false);
    captionPanel.setShown(menuCanvas, false);
  }

  private static int currentStateId()
  {
    return menuCanvas.maxSize;
  }
}
