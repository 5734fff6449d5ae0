import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameMenu {
	public static Platform engine;
	public static int state = -1;
	public static int counter = 0;
	public static Screen currentScreen;
	public static Screen menuScreen;
	public static int command;
	public static int delay = 0;
	public static Thread loaderThread;
	private static boolean isPaused = false;
	public static boolean loading;
	public static int screenHeight;
	public static int screenWidth;
	public static TextRenderer hudStyle = new TextRenderer(Font.getDefaultFont(), 16777215, 2);
	public static long lastTickTime;
	public static MIDlet midlet;
	private static boolean suspended;
	public static int mode = 0;
	public static int difficulty2 = 2;
	public static String attributeName;
	public static String demoUrl;
	public static String hintText;
	public static String expiryText;
	public static int carryOver;
	public static int activationStatus;
	public static String exitText;
	public static String buyLabel;
	public static String buyText;
	public static int ammo;
	public static boolean bypassIntro = false;
	public static int languageIndex;
	public static int bonusCount;
	public static int keyEvents;
	private static String title;
	private static String subtitleText;
	public static String promptText;
	public static String questionText;
	public static String tipText;
	public static int messageHeight = 0;
	public static boolean activated = false;
	public static String exitLabel;
	private static Screen currentMenu;
	public static Screen menuScreen2;
	public static String[] menuItems;
	public static String[] labels;
	public static String[] actionTexts;
	public static int actionIndex;
	public static String actionFooter;
	public static String aboutText;
	public static boolean[] flags2;
	private static String caption;
	private static char[][] glyphRows;
	public static Sprite secondaryMenu;
	public static boolean dirty = true;
	public static int[] scratchInts = new int[2];
	public static Object[] attachedSprites = new Object[3];
	public static int gameSpeed;
	public static int finishRound;
	public static Screen currentScreen2;
	private static int rowIndex;
	private static String playerName;
	private static int colIndex;
	private static String nameB;
	private static String nameC;
	private static String helpLabel;
	private static int pendingState = 2000000000;
	private static String[] softKeyLabels;
	public static int fadeTimer = 0;
	public static long playTime = 0L;
	public static Screen gameScreen;
	private static final String[] languageNames = { "ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL",
			"PORTUGU\u00caS", "PORTUGU\u00caS BR" };
	private static final String[] languageCodes = { "en", "fr", "de", "it", "es", "pt", "ptbr" };
	public static String statusText;
	public static Sprite logoSprite;
	private static int spriteX;
	private static int spriteY;
	private static int slideDistance;
	private static int bounceHeight;
	private static int step;
	private static int logoX;
	private static int logoY;
	private static Sprite[] stepSprites;
	public static Sprite currentSprite;
	private static Thread asyncLoadThread;
	private static String loadingText;
	public static int menuPhase;
	private static int[] spriteIds;
	private static Sprite[] loadedSprites;
	private static Screen menuScreen3;
	private static int bank;

	// Object cache: keys kept sorted by their low 15 bits, values parallel.
	private static int[] sortedKeys = new int[8];
	private static Object[] sortedValues = new Object[8];
	private static int entryCount = 0;

	// Weighted progress bars.
	private static int[] barMax = new int[3];
	private static int[] barValue = new int[3];
	private static int[] barWeights = { 20, 10, 70 };
	private static int[] barResult = new int[2];

	public static int jumpHeight;
	public static int idleTime;
	public static int limitB;
	public static int lastY;
	public static int pendingAction;
	public static Sprite[] frontSprites;
	public static short[] packedLevels;
	public static Random random;
	public static int gameMode;

	private static void changeState2(int dest) {
		int mask = 0;
		dirty = true;
		resetKeys();
		keyEvents = 0;
		messageHeight = hudStyle.lineHeight;
		fadeTimer = 0;
		switch (dest) {
		case 0:
			pendingState = 3;
			mask = 2;
			menuScreen.setVisible(currentScreen2, false);
			currentScreen.setVisible(currentScreen2, false);
			break;
		case 1:
			pendingState = 2000000000;
			releaseResources();
			if (gameMode == 1)
				clearCachedSprites();
			openSingleText(currentScreen, nameC + " : " + rowIndex + "\n\n" + helpLabel + " : " + colIndex, hudStyle, nameB, null);
			mask = 1;
			break;
		case 3:
			pendingState = 0;
			invalidateBoard();
			mask = 1;
			openDialog(currentScreen, softKeyLabels, null, hudStyle, getString(1629422754), null);
			menuScreen.setVisible(currentScreen2, false);
			currentScreen.setVisible(currentScreen2, true);
			break;
		case 4:
			pendingState = 3;
			openDialog(currentScreen, labels, null, hudStyle, getString(1629422746), null);
			menuScreen.setVisible(currentScreen2, false);
			currentScreen.setVisible(currentScreen2, true);
			mask = 3;
			break;
		case 5:
			pendingState = 3;
			setScreenMode(menuScreen, 1);
			menuScreen.setVisible(currentScreen2, true);
			currentScreen.setVisible(currentScreen2, false);
			mask = 16;
			break;
		case 6:
		case 8: {
			pendingState = 3;
			String str = getString(dest == 8 ? 1629422756 : 1629422755);
			openDialog(menuScreen2, menuItems, null, hudStyle, str, null);
			menuScreen.order = 2;
			menuScreen.setVisible(currentScreen2, true);
			currentScreen.setVisible(currentScreen2, false);
			mask = 1;
			break;
		}
		case 9: {
			pendingState = 2000000000;
			resetKeys();
			keyEvents = 0;
			int[] msgKeys = loadIntArray(622134535);
			int[] btnKeys = loadIntArray(622134536);
			String message = getString(msgKeys[pendingAction]);
			String button = getString(btnKeys[pendingAction]);
			openSingleText(currentScreen, message, hudStyle, button, null);
			mask = 2;
			break;
		}
		case 10:
			pendingState = 2000000000;
			releaseResources();
			if (gameMode == 1)
				clearCachedSprites();
			openSingleText(currentScreen, hintText, hudStyle, getString(1629422775), null);
			if (demoUrl != null && activationStatus == difficulty2)
				mask = 320;
			else
				mask = 64;
			break;
		case 41:
			pendingState = 4;
			setScreenMode(menuScreen, 3);
			menuScreen.setVisible(currentScreen2, true);
			currentScreen.setVisible(currentScreen2, false);
			break;
		case 11: {
			pendingState = 2000000000;
			resetKeys();
			keyEvents = 0;
			String str = getString(1629422784);
			openSingleText(currentScreen, str, hudStyle, null, null);
			break;
		}
		case 2000000001:
			pendingState = 2000000000;
			menuScreen.setVisible(currentScreen2, false);
			currentScreen.setVisible(currentScreen2, false);
			break;
		}
		if (pendingState != 2000000000)
			mask |= 2;
		if (dest != -2000000000)
			setSoftKeyLabels(mask);

		currentScreen2.order = dest;
	}

	private static void updateFrame2(int frame) {
		boolean value = false;
		if (pendingState != 2000000000 && consumeKey(2097152)) {
			if (currentScreen2.order == 5)
				saveSettings();
			changeState2(pendingState);
			return;
		}
		int state2 = 0;
		switch (currentScreen2.order) {
		case 0:
			if (activated) {
				if (carryOver > 0 && playTime >= carryOver) {
					changeState2(10);
					return;
				}
				playTime += frame;
			}
			frame = Math.min(300, frame);
			if (messageHeight > 0) {
				fadeTimer += frame;
				if (fadeTimer > 100) {
					fadeTimer -= 100;
					messageHeight--;
					markBorderCells();
				}
			}
			if (gameMode == 1 && consumeKey(524288) && pendingAction != 8)
				changeState2(9);
			updateFrame(frame);
			if (isRoundOver()) {
				rowIndex = getScore();
				colIndex = getLevel();
				state2 = 1;
				break;
			}
			return;
		case 1:
			value = consumeKey(16);
			if (consumeKey(4194304) || value)
				state2 = isNewHighScore(rowIndex) ? 2 : -2000000000;
			else
				return;
			break;
		case 2:
			playerName = "";
			state2 = -1;
			break;
		case 3:
			value = consumeKey(16);
			if (consumeKey(4194304) || value) {
				String label = getSelectedText(currentScreen);
				int nextState = 0;
				if (label.equals(getString(1629422750)))
					nextState = 0;
				else if (label.equals(getString(1629422743)))
					nextState = 8;
				else if (label.equals(getString(1629422746)))
					nextState = 4;
				else if (label.equals(getString(1629422747)))
					nextState = 5;
				else if (label.equals(getString(1629422751)))
					nextState = 6;
				changeState2(nextState);
				clearEventFlags();
				return;
			}
			return;
		case 4:
			value = consumeKey(16);
			if (consumeKey(4194304) || value) {
				int index = getSelectedIndex(currentScreen);
				String text = getSelectedText(currentScreen);
				actionIndex = index;
				actionFooter = text;
				changeState2(41);
				clearEventFlags();
				return;
			}
			return;
		case 6:
			switch (menuScreen.order) {
			case -2:
				releaseResources();
				if (gameMode == 1)
					clearCachedSprites();
				state2 = -2000000000;
				break;
			case -1:
				state2 = pendingState;
				break;
			default:
				return;
			}
			changeState2(state2);
			return;
		case 8:
			switch (menuScreen.order) {
			case -2:
				state2 = 2000000001;
				break;
			case -1:
				state2 = pendingState;
				break;
			default:
				return;
			}
			changeState2(state2);
			return;
		case 9:
			if (consumeKey(2097152)) {
				if (!isKeyDown(256) && !isKeyDown(128)) {
					resetKeys();
					keyEvents = 0;
					invalidateBoard();
					state2 = 0;
					break;
				} else
					return;
			} else
				return;
		case 10:
			value = consumeKey(16);
			if (consumeKey(2097152))
				state2 = -2000000000;
			else if ((consumeKey(4194304) || value) && activationStatus == difficulty2 && demoUrl != null) {
				GameCanvas.openUrl(midlet, demoUrl);
				return;
			} else
				return;
			break;
		case 11:
			if (bonusCount != 0)
				state2 = 3;
			else
				return;
			break;
		case 2000000001:
			resumeGame();
			initLevel(0, gameMode);
			if (activated)
				playTime = 0L;
			state2 = 0;
			break;
		default:
			return;
		}
		changeState2(state2);
	}

	private static void paintScreen2(Graphics g) {
		String str;
		switch (currentScreen2.order) {
		case 0:
			paintFrame2(g);
			break;

		case 2000000001:
			fillScreen(g, 0);
			str = getString(1629422736);
			hudStyle.drawStringInClip(g, str, screenWidth - hudStyle.stringWidth(str) >> 1, screenHeight >> 1, 0, 0, screenWidth, screenHeight);
			break;
		}
	}

	public static boolean handleEvent2(Node screen, int event, int objectId, Object obj) {
		boolean flag = false;
		if (screen == null) {
			int labelMask;
			switch (event) {
			case -2000000010:
				paintLoading((Graphics) obj);
				break;
			case -2000000009:
				tickLoading(objectId);
				break;
			case -2000000008:
				for (int idx = 0; idx < loadedSprites.length; idx++) {
					loadedSprites[idx] = null;
					releaseObject(spriteIds[idx]);
				}
				loadedSprites = null;
				gameScreen.removeChildren();
				releaseObject(33555714);
				System.gc();
				break;
			case -2000000007:
				menuPhase = 0;
				labelMask = 2000000001;
				startScreen(labelMask);
				break;
			case -2000000006:
				logoSprite = loadSprite(33555714);
				if (languageIndex != 7)
					loadingText = getString(1629422736);
				break;
			case -2000000004:
				gameScreen = (Node) obj;
				gameScreen.addChild(menuScreen);
				gameScreen.addChild(currentScreen);
				flag = true;
				break;
			case -2000000001:
				if (gameScreen.order != 8 && gameScreen.order == 7)
					labelMask = 8;
				else
					break;
				startScreen(labelMask);
				break;
			}
		}
		return flag;
	}

	private static void startScreen(int dest) {
		switch (dest) {
		case 0:
			dirty = true;
			showMenu(currentScreen, languageNames, null, hudStyle);
			menuScreen.setVisible(gameScreen, false);
			currentScreen.setVisible(gameScreen, true);
			setSoftKeyLabels(1);
			break;
		case 1:
			dirty = true;
			resetYesNo();
			openDialog(menuScreen2, menuItems, null, hudStyle, statusText, null);
			menuScreen.order = 2;
			menuScreen.setVisible(gameScreen, true);
			currentScreen.setVisible(gameScreen, false);
			setSoftKeyLabels(1);
			break;
		case 7:
			dirty = true;
			openItem(currentScreen, loadedSprites[menuPhase], 3000);
			currentScreen.setLayout(screenWidth / 2, screenHeight / 2, 0, 0, 240);
			break;
		case 2: {
			int height = logoSprite.regionHeight;
			stepSprites = new Sprite[3];
			stepSprites[0] = new Sprite(logoSprite, 0, 0, 60, height);
			stepSprites[1] = new Sprite(logoSprite, 0, 0, 79, height);
			stepSprites[2] = logoSprite;
			step = 0;
			slideDistance = screenWidth + logoSprite.regionWidth >> 1;
			bounceHeight = (screenHeight - height) / 3;
			logoX = (screenWidth - logoSprite.regionWidth) / 2;
			logoY = bounceHeight;
			SoundPlayer.play(184550647, 1);
			setSoftKeyLabels(0);
			break;
		}
		case 6:
			dirty = true;
			openPair(currentScreen);
			setSoftKeyLabels(0);
			currentScreen.setLayout(screenWidth / 2, logoY + logoSprite.regionHeight + hudStyle.lineHeight + 14, logoSprite.regionWidth, 10, 16);
			asyncLoadThread = startThread(0, null);
			break;
		case 3:
			step = 0;
			spriteX = logoX;
			spriteY = logoY;
			startRepeatingTimer(1, 250);
			break;
		case 4:
			currentSprite = logoSprite;
			startTimer(1, 800);
			break;
		case 8: {
			SoundPlayer.stop();
			String str = getString(1629422784);
			openSingleText(currentScreen, str, hudStyle, null, null);
			break;
		}
		}
		gameScreen.order = dest;
	}

	private static void tickLoading(int frame) {
		boolean touch = consumeKey(4194304);
		consumeKey(2097152);
		boolean bonus = bonusCount != 0;
		int selection = getSelectedIndex(currentScreen);
		int screenOrder = currentScreen.order;

		switch (gameScreen.order) {
		case 0:
			boolean confirm = consumeKey(16);
			if (touch || confirm) {
				selectLanguage(languageCodes[selection]);
				loadStrings();
				loadingText = getString(1629422736);
				startScreen(1);
			}
			break;
		case 1:
			int result = menuScreen.order;
			if (touch || result < 0) {
				int action = getSelectedIndex(menuScreen2);
				boolean soundOn = touch && action == 1;
				if (result == -2)
					soundOn = true;
				SoundPlayer.setSoundEnabled(soundOn);
				menuScreen.setVisible(gameScreen, false);
				currentScreen.setVisible(gameScreen, true);
				restartTimer();
				resetKeys();
				startScreen(2);
			}
			break;
		case 2:
			step += Math.min(frame, 200);
			if (bonus) {
				bonusCount = 0;
				startScreen(6);
			} else if (step < 1500) {
				// Bounce while sliding in from the right.
				int v = (step % 500) - 250;
				spriteY = (bounceHeight * (v * v) / 62500);
				spriteX = screenWidth - slideDistance + slideDistance * (1500 - step) / 1500;
				currentSprite = stepSprites[0];
			} else
				startScreen(3);
			break;
		case 3:
			if (bonus) {
				bonusCount = 0;
				startScreen(6);
			} else {
				if (tickTimer(1, frame))
					step++;
				if (step < stepSprites.length)
					currentSprite = stepSprites[step];
				else
					startScreen(4);
			}
			break;
		case 4:
			if (bonus) {
				bonusCount = 0;
				startScreen(6);
			} else if (tickTimer(1, frame)) {
				startScreen(6);
			}
			break;
		case 6:
			if (asyncLoadThread == null || asyncLoadThread.isAlive())
				break;
			pushId(622134527);
			flushPending();
			spriteIds = loadIntArray(622134527);
			logoSprite = null;
			stepSprites = null;
			System.gc();
			loadedSprites = new Sprite[spriteIds.length];
			for (int idx = 0; idx < spriteIds.length; idx++)
				loadedSprites[idx] = loadSprite(spriteIds[idx]);
			SoundPlayer.stop();
			playSound(184550648);
			startScreen(7);
			break;
		case 7:
			if (screenOrder == -2000000000) {
				if (++menuPhase < spriteIds.length)
					startScreen(7);
				else
					startScreen(-2000000000);
			}
			break;
		case 8:
			if (bonus)
				startScreen(7);
			break;
		case 2000000001:
			if (attributeName != null)
				GameMIDletCENTI.hasLives();
			int next = languageIndex == 7 ? 0 : 1;
			startScreen(next);
			break;
		}
	}

	private static void paintLoading(Graphics g) {
		g.setColor(16777215);
		switch (gameScreen.order) {
		case 2:
		case 3:
		case 4:
			fillScreen(g, 0);
			if (currentSprite != null)
				currentSprite.draw(g, spriteX, spriteY);
			break;

		case 6:
			fillScreen(g, 0);
			logoSprite.drawAnchored(g, logoX, logoY, 0);
			hudStyle.drawString(g, loadingText, screenWidth / 2, logoY + logoSprite.regionHeight + 5, 17);
			break;

		default:
			break;
		}
	}

	public static boolean handleSubEvent(Node parent, int event, int objectId, Object obj) {
		boolean flag = false;
		if (parent == null) {
			switch (event) {
			case -2000000009:
				updateSelection();
				break;
			case -2000000008:
				menuScreen3.removeChildren();
				break;
			case -2000000007:
				menuScreen3.addChild(menuScreen);
				menuScreen3.addChild(currentScreen);
				switchScreen(2000000001);
				break;
			case -2000000006:
				getString(1629422742);
				break;
			case -2000000005:
				pushId(622134542);
				break;
			case -2000000004:
				menuScreen3 = (Node) obj;
				flag = true;
				break;
			}
		}
		return flag;
	}

	private static void switchScreen(int dest) {
		dirty = true;
		switch (dest) {
		default:
			break;
		case 2:
			setScreenMode(menuScreen, 2);
			menuScreen.setVisible(menuScreen3, true);
			currentScreen.setVisible(menuScreen3, false);
			setSoftKeyLabels(3);
			break;
		}
		menuScreen3.order = dest;
	}

	private static void updateSelection() {
		switch (menuScreen3.order) {
		case 2:
			int next;
			switch (menuScreen.order) {
			case -2:
				next = -2000000000;
				break;
			case -1:
				next = -1;
				break;
			default:
				if (consumeKey(2097152))
					next = -1;
				else
					return;
			}
			switchScreen(next);
			break;
		case 2000000001:
			menuScreen.setVisible(menuScreen3, false);
			switchScreen(2);
			break;
		}
	}

	private static void setBarIndex(int index) {
		bank = index;
	}

	private static void resetBars() {
		for (int b = 0; b < 3; b++)
			barMax[b] = (barValue[b] = 0);
		updateProgress(0, 0);
	}

	private static void setBarValue(int index, int total) {
		barMax[index] = total;
		barValue[index] = 0;
	}

	private static void updateProgress(int index, int value) {
		barValue[index] += value;

		int total = 0;
		int weight = 0;
		for (int a = 0; a < 3; a++) {
			if (barMax[a] > 0)
				total += barValue[a] * barWeights[a] / barMax[a];
			weight += barWeights[a];
		}

		barResult[0] = total;
		barResult[1] = weight;
		dispatchEvent(null, null, -2000000003, -1, barResult);
	}

	private static void finishBar(int index) {
		updateProgress(index, barMax[index] - barValue[index]);
	}

	private static void releaseUnlessPinned(int id) {
		if ((id & 0x40000000) != 0)
			return;
		releaseObject(id);
	}

	private static void releaseObject(int id) {
		int type = extractType(id);

		if (type == 83886080)
			loadIntArray(id);

		int pos;
		if ((pos = binarySearch(sortedKeys, id, 32767, entryCount)) >= 0) {
			Object value = sortedValues[pos];
			sortedValues[pos] = null;
			sortedKeys[pos] = Integer.MAX_VALUE;
			sortPairs(sortedKeys, sortedValues, 32767, pos, entryCount);
			entryCount--;
			compactCache();
			switch (extractType(id)) {
			case 83886080:
				// Lists release every id they hold.
				int[] child = (int[]) value;
				for (int a = 0; a < child.length; a++)
					releaseObject(child[a]);
				break;
			}
		}
	}

	private static Object findObject(int id) {
		int pos;

		if ((pos = binarySearch(sortedKeys, id, 32767, entryCount)) < 0)
			return null;
		return sortedValues[pos];
	}

	private static void putObject(int id, Object value) {
		int pos;

		if ((pos = binarySearch(sortedKeys, id, 32767, entryCount)) < 0) {
			sortedValues[entryCount] = value;
			sortedKeys[entryCount] = (short) extractIndex(id);

			sortPairs(sortedKeys, sortedValues, 32767, entryCount, ++entryCount);
			compactCache();
		} else
			sortedValues[pos] = value;
	}

	private static void compactCache() {
		int old = sortedValues.length, target = old;
		if (entryCount >= old)
			target = old << 1;
		else if (entryCount < (old >> 1))
			target = old >> 1;

		if (target != old && target >= 8) {
			int keys[] = new int[target];
			Object values[] = new Object[target];

			System.arraycopy(sortedKeys, 0, keys, 0, entryCount);
			sortedKeys = keys;
			System.arraycopy(sortedValues, 0, values, 0, entryCount);
			sortedValues = values;
		}
	}

	private static void sortPairs(int keys[], Object values[], int mask, int from, int to) {
		for (int a = from; a < to; a++) {
			int key = keys[a];
			Object value = values[a];
			int pos;
			int target = key & mask;

			for (pos = a; (pos > 0) && ((keys[pos - 1] & mask) > target); pos--) {
				keys[pos] = keys[pos - 1];
				values[pos] = values[pos - 1];
			}

			keys[pos] = key;
			values[pos] = value;
		}
	}

	private static int[] sortAndDedupe(int[] ids, int mask) {
		quickSortMasked(ids, 0, ids.length - 1, mask);

		int len = ids.length, put = 0;
		for (int a = 1; a < len; a++) {
			if (ids[a] != ids[put])
				ids[++put] = ids[a];
		}

		put++;
		int result[] = new int[put];

		System.arraycopy(ids, 0, result, 0, put);
		return result;
	}

	private static int[] removeUsed(int[] ids) {
		int len = ids.length, remain = len;

		for (int a = 0; a < len; a++) {
			if (findObject(ids[a]) != null) {
				ids[a] = 0;
				remain--;
			}
		}

		if (remain == len)
			return ids;
		else if (remain == 0)
			return null;

		int result[] = new int[remain], put = -1;
		for (int a = 0; a < len; a++) {
			if (ids[a] != 0)
				result[++put] = ids[a];
		}
		return result;
	}

	private static byte[] loadBytesCached(int id) {
		return loadBytes(id, true);
	}

	private static byte[] loadBytes(int id, boolean useCache) {
		if (id == 0)
			return null;

		Object o;
		byte[] b;

		if ((o = useCache ? findObject(id) : null) != null)
			b = (byte[]) o;
		else if ((b = readResourceBytes(id)) == null) {
			updateElapsed();
			InputStream is = openFallbackStream(id);

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				int value;
				while ((value = is.read()) >= 0)
					os.write(value);

				is.close();
				b = os.toByteArray();
				os.close();
			} catch (IOException x) {
				throw new RuntimeException();
			}
		}

		return b;
	}
}
