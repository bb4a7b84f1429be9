import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Stack;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MenuScreen {

   public static int frameCounter;
   public static int activeCount;
   public int column;
   public int column2;
   public int frameIndex;
   public int frameIndex2;
   private boolean gameOver = false;
   public static int depth;
   public static Widget activeCell;
   private static boolean resetFlag;
   private static BitmapFont menuFont;
   private static char[][] charTable;
   public static Sprite currentMenu;
   private static Sprite currentMenu2;
   public static int layoutMode;
   public static int buttonOffsetY;
   public static int buttonOffsetX;
   private static Stack backStack;
   private static Stack pendingStack;
   private static Integer[] cachedIds;
   public static String captionLeft;
   public static String captionRight;
   private static Sprite currentMenu3;
   public static String gameTitle;
   public static long holdTime;
   public static boolean newLevel;
   public static String tagString;
   public static Sprite flagSprite;
   private static Sprite[] buttonList;
   public static boolean gameRunning;
   public static final int[] defaultStates;
   public static int currentState2;
   private static BitmapFont bigFont;
   public static int idleTime;
   public static String captionText;
   public static String dialogText;
   public static int boardRows;
   private static boolean[] achievements;
   public static Random random;
   public static boolean firstToggle;
   public static boolean secondToggle;
   private static int softKeyLeftId;
   private static int softKeyRightId;
   public static GameCanvas boardModel;
   public static int cellSize;
   private static Widget[] screens;
   public static Widget captionPanel;
   public static Widget backScreen;
   public static int workerTask;
   public static Object[] objects;
   private static boolean canvasReady;
   public static boolean stateActive;
   public static Display display;
   public static int screenHeight;
   public static int screenWidth;
   public static String nextScene;
   public static BitmapFont bodyFont;
   public static BitmapFont smallFont;
   public static BitmapFont boldFont;
   public static long lastTimeMillis;
   public static MIDlet midlet;
   public static int defaultMode;
   public static int disabledMode;
   public static int columnCount;
   public static String demoUrl;
   public static String demoLabel;
   public static String statsText;
   public static String scoreText;
   public static int limit;
   public static int bestTimeLimit;
   public static boolean debugMode;
   public static String rankLabel;
   public static String loadingLabel;
   public static int currentLevel;
   public static boolean cheatEnabled;
   public static String midletVersion;
   public static int gameStateCode;
   public static int liveCount;
   public static int queuedFlags;
   private static Command okCommand;
   private static Command rightCommand;
   public static int leftPriority;
   public static int rightPriority;
   public static String okLabel;
   public static String cancelText;
   public static String selectLabel;
   public static String upLabel;
   public static String backCommandLabel;
   public static String startLabel;
   public static String retryLabel;
   public static String exitLabel;
   public static String helpLabel;
   public static String menuLabel;
   public static String pauseLabel;
   public static String closeLabel;
   public static String resumeLabel;
   private static int[] loadedIds;
   public static int bottomMargin;
   public static int bottomMargin2;
   public static int canvasVariance;
   public static int backKeyCode;
   public static int leftKeyCode;
   public static int rightKeyCode;
   public static Sprite dialogImage;
   public static String lastText;
   public static String lastFullText;
   public static int tickCounter;
   public static int tickTotal;
   public static boolean timerRunning;
   public static boolean repaintNeeded;

   public static int getRandomInRange(int first, int second) {
      return Math.min(first, second) + getRandomBound(1 + Math.abs(second - first));
   }

   public static int getRandomBound(int bound) {
      return Math.abs(random.nextInt()) % bound;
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
      firstToggle = value;
   }

   private static void assignSecondToggle(boolean value) {
      secondToggle = value;
   }

   public static GameCanvas init(MIDlet app) {
      cellSize = -2;
      midlet = app;
      stateActive = true;
      readConfig();
      boardModel = new GameCanvas();
      captionPanel = new Widget(4);
      backScreen = new Widget(5);
      bodyFont = new BitmapFont(Font.getDefaultFont(), 16777215, 0);
      bottomMargin = bodyFont.height + 8;
      bottomMargin2 = bottomMargin + 6;
      boardModel.getWidth();
      boardModel.getHeight();
      setScreenSize();
      if(gameStateCode != 7) {
         initGame();
      }

      if(GameCanvas.paused) {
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
      return boardModel;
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
      loadStrings2();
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

         GameCanvas.setPaused(parseBoolean(softKeyPosition));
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
      dispatchEvent((Widget)null, (Widget)null, -2000000009, elapsed, (Object)null);
      int signal;
      if((signal = screens[cellSize].maxSize) < 0) {
         processState(signal);
      }

      boardModel.repaint();
      canvasReady = true;
      Thread.yield();
   }

   private static synchronized boolean dispatchEvent(Widget from, Widget to, int event, int value, Object data) {
      boolean handled = false;
      if(cellSize >= 0) {
         handled = screens[cellSize].handleEvent(from, to, event, value, data);
      }

      return handled;
   }

   private static void processState(int signal) {
      int next = -1;
      transition:
      switch(cellSize) {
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
            openScreen(currentLevel, rankLabel, 0, loadingLabel, (String)null, false);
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

               next = 3;
            }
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
         dispatchEvent((Widget)null, (Widget)null, -2000000008, 0, (Object)null);
         cellSize = next;
         clearFlags();
         showScreens((Widget)null, (Widget)null, false);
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

         if(lastFullText.equals("no_push")) {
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
         dispatchEvent(from, to, -2000000005, 0, (Object)null);
         flushPending();
         dispatchEvent(from, to, -2000000006, 0, (Object)null);
         releaseSaved();
         dispatchEvent(from, to, -2000000007, 0, (Object)null);
      }

   }

   public static void releaseResources() {
      sendEvent((Widget)null, -2000000005, 0, (Object)null);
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
      sendEvent((Widget)null, -2000000006, 0, (Object)null);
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
         command = GameCanvas.paused?rightCommand:okCommand;
      } else if(keyCode == rightKeyCode || keyCode == -rightKeyCode) {
         command = GameCanvas.paused?okCommand:rightCommand;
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
         dispatchEvent((Widget)null, (Widget)null, -2000000010, 0, g);
         setClipToScreen(g);
         paintCommands(g);
         if(timerRunning) {
            if(repaintNeeded) {
               drawTitle(g);
               repaintNeeded = false;
            }

            // loading progress bar
            int barWidth = Math.min((screenWidth >> 1) * tickCounter / tickTotal, screenWidth >> 1);
            g.setClip(0, 0, screenHeight, screenWidth);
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
         if(currentState2 == 6) {
            setFrame(5);
         }

         if(!stateActive) {
            dispatchEvent((Widget)null, (Widget)null, -2000000001, 0, (Object)null);
            setSecondToggle(true);
            clearQueued();
            stateActive = true;
         }

      }
   }

   public static void suspendScreen() {
      if(stateActive) {
         stateActive = false;
         recordTime();
         setSecondToggle(false);
         dispatchEvent((Widget)null, (Widget)null, -2000000002, 0, (Object)null);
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
            setFlag(4194304);
         } else if(priority == rightPriority) {
            setFlag(2097152);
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
      Widget area = captionPanel.visible?captionPanel:activeCell;
      switch(layoutMode) {
      case 0:
      default:
         break;
      case 1:
         showDivider = true;
         break;
      case 2:
         showDivider = true;
         x = area.posX - buttonOffsetX;
         y = area.posY - (bottomMargin2 >> 1);
         width = area.sizeX + (buttonOffsetX << 1);
         height = area.sizeY + buttonOffsetY + bottomMargin2;
      }

      BitmapFont font = bodyFont;
      Command leftCommand;
      Command leftChoice = GameCanvas.paused?rightCommand:okCommand;
      if((leftCommand = leftChoice) != null) {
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

      Command otherCommand;
      Command rightChoice = GameCanvas.paused?okCommand:rightCommand;
      if((otherCommand = rightChoice) != null) {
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
}
