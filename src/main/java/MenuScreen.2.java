import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MenuScreen {
	public static int scoreBase;
	public static int keyState;
	public int column2;
	public int depth;
	public int itemWidth;
	public int cardId;
	public int frameIndex2;
	private static int[] buttonStates;
	private static Object[] pendingArgs;
	private static int[] stateQueue;
	private static Widget activeScreen;
	private static int queueIndex;
	public static final int[] defaultStates;
	private static Widget currentScreen2;
	public static Widget captionPanel;
	public static Sprite currentSprite;
	private static Thread loaderThread;
	private static int[] progressWeight;
	private static int[] sceneIds;
	private static Sprite[] sceneSprites;
	private static int loadIndex;
	private static int[] progressMax;
	private static int[] progressDone;
	private static int[] progressTotals;
	public static int pendingTotal;
	public static Widget backScreen;
	private static Sprite[] buttonList;
	private static int phaseTime;
	private static int bounceY;
	private static int logoY;
	private static int bounceX;
	public static boolean exitRequested;
	public static boolean debugMode;
	public static int gameStateCode;
	public static int currentLevel;
	public static int playedLevel;
	private static int amplitude;
	private static int centerOffsetX;
	private static int logoX;
	private static int loadDepth;
	public static String helpHint;
	public static int bestTimeLimit;
	public static BitmapFont bodyFont;
	public static MIDlet midlet;
	public static String hintTitle;
	public static String captionMiddle;
	public static String captionRight;
	public static String captionLeft;
	public static String captionBottom;
	private static char[][] charTable;
	public static String tagString;
	private static Stack objectStack;
	private static Stack backStack;
	private static final int STATE2_CATCH = -2000000008;
	private static final int STATE2_RELEASE = -2000000007;
	private static final int STATE2_TICK = -2000000009;
	private static final int STATE2_PAINT = -2000000010;
	private static final int STATE2_ENTER = -2000000006;
	private static final int STATE2_EXIT = -2000000005;
	private static final int STATE2_MOVE = -2000000004;
	public static int layoutMode;
	public static Sprite pendingImage;
	public static boolean gameOver;
	public static String nextScene;
	private static boolean initialized;
	public static int bottomMargin2;
	private static String statusText;
	private static int localeIndex;
	public static int boardRows;
	public static int screenWidth;
	public static int screenHeight;
	public static Sprite[] columnSlots;
	public static Sprite backgroundColor;
	private static Integer[] cachedIds;
	private static boolean[][] cellFilled;
	public static Sprite currentMenu;
	private static int[] cacheKeys;
	private static Object[] cacheValues;
	private static int cacheSize;
	private static final int KEY_LEFT = 4194304;
	private static final int KEY_CENTER = 2097152;
	public static Sprite dialogImage;
	private static Command okCommand;
	public static int scoreTotal;
	public static String lastText;
	public static String lastFullText;
	private static int[] loadedIds;
	public static long elapsedTime;
	public static long animStart;
	public static int baseX;
	public static String[] helpPages;
	private static final int MASK_INDEX = 32767;
	private static final int FLAG_CACHE = 536870912;

	private static final int TYPE_IA = 83886080;
	private static final int TYPE_BA = 16777216;

	public static boolean onScreenEvent(Widget screen, int event, int arg, Object data) {
		boolean handled = false;
		if (screen == null) {
			switch (event) {
			case STATE2_PAINT:
				paintState((Graphics) data);
				break;
			case STATE2_TICK:
				updateState2(arg);
				break;
			case STATE2_CATCH:
				currentScreen2.clearChildren();
				currentScreen2 = null;
				pendingImage = null;
				sceneSprites = null;
				buttonList = null;
				currentSprite = null;
				break;
			case STATE2_RELEASE:
				loadIndex = 0;
				layoutMode = 0;
				switchState(2000000001);
				break;
			case STATE2_ENTER:
				if (gameStateCode != 7) {
					tagString = getString(1629421613);
				}
				pendingImage = createSprite(33554708);
				if (gameStateCode != 7) {
					statusText = getString(555679803);
				}
				sceneIds = readIntArray(620953868);
				sceneSprites = new Sprite[sceneIds.length];
				for (int i2 = 0; i2 < sceneIds.length; i2++) {
					sceneSprites[i2] = createSprite(sceneIds[i2]);
				}
				break;
			case STATE2_MOVE:
				currentScreen2 = (Widget) data;
				currentScreen2.attach(backScreen);
				currentScreen2.attach(captionPanel);
				handled = true;
				break;
			}
		}
		return handled;
	}

	private static void switchState(int state) {
		switch (state) {
		case 2:
			setLanguage("en");
			initGame();
			statusText = getString(555679803);
			int imageHeight = pendingImage.height;
			buttonList = new Sprite[3];
			buttonList[0] = new Sprite(pendingImage, 0, 0, 22, imageHeight);
			buttonList[1] = new Sprite(pendingImage, 0, 0, 30, imageHeight);
			buttonList[2] = pendingImage;
			phaseTime = 0;
			// Addition binds before the shift: screenWidth 240 and width 100 give (240 + 100) >> 1
			// = 170, and logoX = 70.
			centerOffsetX = screenWidth + pendingImage.width >> 1;
			amplitude = (screenHeight - imageHeight) / 3 - 5;
			logoX = screenWidth - pendingImage.width >> 1;
			logoY = amplitude;
			backScreen.setShown(currentScreen2, false);
			captionPanel.setShown(currentScreen2, false);
			break;
		case 5:
			addChild(captionPanel);
			setFlags(0);
			captionPanel.layout(screenWidth / 2, logoY + pendingImage.height + bodyFont.height + 10, pendingImage.width,
					10, 16);
			loaderThread = startLoader(0, (Object[]) null);
			break;
		case 7:
			openSingleItem(captionPanel, sceneSprites[loadIndex], 3000);
			captionPanel.layout(screenWidth / 2, screenHeight / 2, 0, 0, 240);
			break;
		case 8:
			statusText = getString(555679803);
			backScreen.setShown(currentScreen2, false);
			captionPanel.setShown(currentScreen2, false);
			break;
		}
		setFlags(0);
		// maxSize doubles as the current state, read by updateState2 and paintState.
		currentScreen2.maxSize = state;
	}

	private static void updateState2(int delta) {
		hasInput(KEY_LEFT);
		hasInput(KEY_CENTER);
		int pendingFlag = (pendingTotal != 0) ? 1 : 0;
		getSelectedIndex(captionPanel);
		int widgetMax = captionPanel.maxSize;
		switch (currentScreen2.maxSize) {
		case 8:
			initGame();
			switchState(2);
			break;
		case 2:
			phaseTime += delta;
			// Pending work skips the rest of the intro and goes straight to loading.
			if (pendingFlag != 0) {
				switchState(5);
			} else if (phaseTime < 1500) {
				// phase runs from -250 to 249, so bounceX traces a parabola every 500 ms:
				// amplitude at the edges, 0 in the middle. Example: amplitude 60 at phaseTime 125
				// gives 60 * 15625 / 62500 = 15. bounceY moves from screenWidth to screenWidth -
				// centerOffsetX over 1500 ms. paintState passes bounceY as x and bounceX as y.
				int phase = phaseTime % 500 - 250;
				bounceX = amplitude * (phase * phase) / (250 * 250);
				bounceY = screenWidth - centerOffsetX + centerOffsetX * (1500 - phaseTime) / 1500;
				currentSprite = buttonList[0];
			} else {
				switchState(5);
			}
			break;
		case 5:
			if (loaderThread != null) {
				if (!loaderThread.isAlive()) {
					captionPanel.setShown(currentScreen2, false);
					switchState(7);
				}
			}
			break;
		case 7:
			// The panel signals it is done by this value; each scene sprite is shown in turn, then
			// the state ends.
			if (widgetMax == -2000000000) {
				loadIndex++;
				if (loadIndex < sceneIds.length) {
					switchState(7);
				} else {
					switchState(-2000000000);
				}
			}
			break;
		case 2000000001:
			if (debugMode) {
				if (Game_PPOP_1P.nextStage() <= 0)
					gameOver = true;
			}
			switchState(2);
			break;
		}
	}

	private static void paintState(Graphics graphics) {
		fillBackground(graphics, 0);
		graphics.setColor(0xFFFFFF);
		switch (currentScreen2.maxSize) {
		case 8:
			graphics.drawString(statusText, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 2:
		case 3:
		case 4:
			if (currentSprite != null) {
				currentSprite.draw(graphics, bounceY, bounceX);
			}
			break;
		case 1:
			graphics.drawString(tagString, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 5:
			pendingImage.drawAligned(graphics, logoX, logoY, 0);
			graphics.drawString(statusText, screenWidth / 2, logoY + pendingImage.height + 5,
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
		stateQueue[count] = ((helpHint != null) ? -2000000000
				: ((helpHint == null && states != defaultStates) ? -1 : 2));
		stateQueue[count + 1] = -2000000000;
		pendingArgs = args;
	}

	/**
	 * A new array each call, because STATE2_ENTER overwrites its Integer entries in place. Slot 0
	 * is read as a Sprite, slot 1 as body text, slot 2 as the title.
	 */
	private static Object[] defaultStateData() {
		return new Object[] { null, null, new Integer(1629421620) };
	}

	public static boolean onLoadEvent(Widget screen, int event, int arg, Object data) {
		boolean handled = false;
		if (screen == null) {
			switch (event) {
			case STATE2_PAINT:
				paintLoadState((Graphics) data);
				break;
			case STATE2_TICK:
				updateInput();
				break;
			case STATE2_EXIT:
				int i1 = 0;
				while (i1 < pendingArgs.length) {
					if (pendingArgs[i1] instanceof Integer) {
						pushInt(((Integer) pendingArgs[i1]).intValue());
					}
					i1++;
				}
				pushInt(620953872);
				break;
			case STATE2_ENTER:
				int i2 = 0;
				while (i2 < pendingArgs.length) {
					if (pendingArgs[i2] instanceof Integer) {
						pendingArgs[i2] = lookupObject((Integer) pendingArgs[i2]);
					}
					i2++;
				}
				break;
			case STATE2_CATCH:
				activeScreen.clearChildren();
				initStates(defaultStates, defaultStateData());
				break;
			case STATE2_RELEASE:
				activeScreen.attach(backScreen);
				activeScreen.attach(captionPanel);
				queueIndex = 0;
				enterState2(2000000001);
				break;
			case STATE2_MOVE:
				activeScreen = (Widget) data;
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
	private static void enterState2(int state) {
		int flags = 1;
		if (dialogImage != null) {
			dialogImage = null;
			System.gc();
		}
		switch (state) {
		case 0:
			openSingleItem(captionPanel, (Sprite) pendingArgs[0], -1);
			break;
		case 2:
			paintScreen(backScreen, 2);
			backScreen.setShown(activeScreen, true);
			captionPanel.setShown(activeScreen, false);
			flags = 3;
			break;
		case 3: {
			if (!debugMode) {
				if(playedLevel == currentLevel) break;
			}
			if (dialogImage == null) {
				dialogImage = createSprite(33554708);
			}
			int cellSize2 = dialogImage.height;
			// "no_push" shows lastText instead of lastFullText.
			if (lastFullText.equals("no_push")) {
				int top = 0 + cellSize2 + (bodyFont.height << 1);
				top += 10;
				setAlignment(Graphics.TOP | Graphics.HCENTER);
				openText(captionPanel, lastText, bodyFont);
				captionPanel.layout(screenWidth / 2, top + 5, 0, screenHeight - bottomMargin2 - top, 84);
				backScreen.setShown(activeScreen, false);
				captionPanel.setShown(activeScreen, true);
			} else if (lastFullText != null && !lastFullText.equals("") && !lastFullText.equals("no_push")) {
				int top = 0 + cellSize2 + (bodyFont.height << 1);
				top += 10;
				setAlignment(Graphics.TOP | Graphics.HCENTER);
				openText(captionPanel, lastFullText, bodyFont);
				captionPanel.layout(screenWidth / 2, top + 5, 0, screenHeight - bottomMargin2 - top, 84);
				backScreen.setShown(activeScreen, false);
				captionPanel.setShown(activeScreen, true);
			}
			if (helpHint != null) {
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
			openText(captionPanel, (String) pendingArgs[1], bodyFont);
			captionPanel.layout(screenWidth / 2, screenHeight / 2, 0, 40, 432);
			flags = (helpHint != null) ? 3 : 2;
			break;
		}
		// For the first level these flags replace whatever the state chose.
		if(playedLevel == 1) {
			flags = (state == 2) ? 3 : 2;
		}
		setFlags(flags);
		activeScreen.maxSize = state;
	}

	private static void updateInput() {
		switch (activeScreen.maxSize) {
		case 2000000001:
			// Each tick in this state consumes the next queued state.
			int b = stateQueue[queueIndex++];
			enterState2(b);
			break;
		case 0:
		case 1:
		case 3:
			if (playedLevel == currentLevel && !debugMode) {
				break;
			}
			if (helpHint != null) {
				if (hasInput(KEY_LEFT)) {
					enterState2(stateQueue[queueIndex++]);
				} else if (hasInput(KEY_CENTER)) {
					if (exitRequested) {
						helpHint = null;
						enterState2(-2000000000);
					} else {
						enterState2(-1);
					}
				}
			} else {
				if (hasInput(KEY_CENTER)) {
					enterState2(stateQueue[queueIndex++]);
				}
			}
			break;
		case 2:
			switch (backScreen.maxSize) {
			case -2:
				enterState2(-2000000000);
				break;
			case -1:
				enterState2(-1);
				break;
			}
			if (hasInput(KEY_CENTER)) {
				enterState2(-1);
			}
			break;
		}
	}

	private static void paintLoadState(Graphics graphics) {
		drawBackground(graphics, backgroundColor, 2802656);
		switch (activeScreen.maxSize) {
		case 2:
			bodyFont.drawStringWithAnchor(graphics, (String) pendingArgs[2], screenWidth / 2, backScreen.posY - 3,
					Graphics.BOTTOM | Graphics.HCENTER);
			break;
		case 3:
			paintStatus(graphics);
			break;
		}
	}

	private static void setLocale(int locale) {
		localeIndex = locale;
	}

	private static void resetProgress() {
		for (int i = 0; i < 3; i++) {
			int[] done = progressDone;
			progressMax[i] = (done[i] = 0);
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
		dispatchProgress(null, null, -2000000003, -1, progressTotals);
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
		if ((index = searchKey(cacheKeys, key, MASK_INDEX, cacheSize)) >= 0) {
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
				int[] ids = (int[]) (int[]) obj;
				for (int i = 0; i < ids.length; i++) {
					releaseObject(ids[i]);
				}
				break;
			}
		}
	}

	private static Object getCachedObject(int key) {
		int index;
		if ((index = searchKey(cacheKeys, key, MASK_INDEX, cacheSize)) < 0)
			return null;
		return cacheValues[index];
	}

	private static void cacheObject(int key, Object value) {
		int index;
		if ((index = searchKey(cacheKeys, key, MASK_INDEX, cacheSize)) < 0) {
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
		sortRange(values, 0, values.length - 1, key);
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
			bytes = (byte[]) (byte[]) cached;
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
			bytes = (byte[]) (byte[]) cached;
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
		InputStream resourceAsStream;
		return resourceAsStream = "/".getClass().getResourceAsStream(path);
	}

	private static byte[] readPackedBytes(int id) {
		byte[] bytes = null;
		if ((id & FLAG_CACHE) != 0) {
			loadChunk(new int[] { id }, 0);
			bytes = (byte[]) (byte[]) getCachedObject(id);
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
			return (int[]) (int[]) cached;
		} else {
			try {
				DataInputStream stream;
				count = (stream = new DataInputStream(openStream(id))).readUnsignedShort();
				ids = readStates(stream, count);
				stream.close();
			} catch (IOException ioExcept) {
				throw new RuntimeException();
			}
		}
		cacheObject(id, ids);
		// The cache keeps the list as read, while the value returned on this path is flattened.
		return readEntries(ids, 0, count);
	}

	/**
	 * Flattens nested TYPE_IA lists. Nested contents come first, then the direct ids, with zeros
	 * dropped. Example: [A, L, B] where L lists [C, D] gives [C, D, A, B]. Only the outermost call
	 * reports progress.
	 */
	private static int[] readEntries(int[] ids, int from, int to) {
		int depth2 = loadDepth++, total = to - from, k = 0;
		int[] direct = new int[total];
		Vector pieces = new Vector<>(total);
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
			if (depth2 == 0) {
				addProgress(0, 1);
			}
			from++;
			k++;
		}
		pieces.addElement(direct);
		int out = 0;
		int[] result = new int[total];
		for (int p = 0; p < pieces.size(); p++) {
			int[] piece = (int[]) (int[]) pieces.elementAt(p);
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
					// Sizes of unwanted entries are added up and skipped in one call, only when a
					// wanted entry follows.
					if (skip > 0) {
						stream.skip(skip);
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

}
