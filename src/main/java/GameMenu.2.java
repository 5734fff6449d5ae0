import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameMenu {
    public static GameCanvas engine;
    public static int state = -1;
    public static int counter = 0;
    private static Node[] screens;
    public static Node currentScreen;
    public static Node menuScreen;
    public static int command;
    public static Object[] commandArgs;
    public static int phase2 = 0;
    public static Thread loaderThread;
    public static Thread gameThread;
    private static boolean paused = false;
    public static boolean loading;
    public static Display display;
    public static int screenHeight;
    public static int screenWidth;
    public static Image offscreenImage = null;
    private static String lastMessage = null;
    public static BitmapFont hudStyle = new BitmapFont(Font.getDefaultFont(), 16777215, 2);
    public static long lastTickTime;
    public static MIDlet midlet;
    private static boolean stateFlag;
    public static int frameCount;
    public static int mode = 0;
    public static String hintText;
    public static String infoText;
    public static String expiryText;
    public static String continueLabel;
    public static String exitText;
    public static int ammo;
    public static boolean bypassIntro = false;
    public static boolean demoMode = false;
    public static int languageIndex;
    public static int bonusCount;
    public static int keyEvents;
    private static String title;
    private static String subtitleText;
    public static String helpText;
    public static String errorText;
    public static String middleLabel;
    public static String hintText2;
    public static String rightLabel;
    public static String extraLabel;
    public static String banner;
    public static String backLabel;
    public static String selectLabel;
    public static String infoText2;
    public static int[] levelData;
    public static int messageHeight = 0;
    public static boolean activated = false;
    private static Node currentMenu;
    public static Node menuScreen2;
    public static String[] mainMenu;
    public static String[] menuItems;
    public static String[] labels;
    public static String[] actionTexts;
    public static int actionIndex;
    public static String actionFooter;
    public static String aboutText;
    public static String bannerText;
    private static int margin = 6;
    public static Node activeDialog = null;
    private static Sprite[] sprites;
    public static BitmapFont bodyFont;
    private static String[] items;
    public static boolean[] flags2;
    private static String caption;
    private static String captionText;
    private static int[] itemCodes;
    private static int[] itemCounts;
    private static int selectedItem;
    private static int itemHeight;
    private static char[][] glyphRows;
    private static int visibleCount;
    private static int itemCount;
    private static int scrollOffset;
    public static int itemSpacing;
    public static Sprite panelTop;
    public static Sprite secondaryMenu;
    public static Sprite footerBox;
    public static Sprite arrowBox;
    public static Sprite checkboxBox;
    public static Sprite iconBox;
    public static Sprite leftEdge;
    public static Sprite bossSprite;
    public static Sprite bulletSprite;
    public static Sprite bottomSprite;
    public static Sprite scrollBarBox;
    public static Sprite bigSprite;
    public static Sprite cameraBox;
    public static Sprite borderBox;
    public static boolean dirty = true;
    private static int caretPos;
    public static boolean resourcesLoaded = false;
    public static int finishRound;
    public static int limitC;
    public static Sprite[] frontSprites;
    public static int animationValue;
    public static Random random;
    public static int gameMode;
    public static int categoryIndex;

    public static void runGameLoop() {
        Thread thread = Thread.currentThread();
        while (gameThread != null) {
            sleep(50L);
            if (loaderThread != thread) {
                return;
            }
        }
        gameThread = thread;
        while (loaderThread == gameThread) {
            try {
                long now;
                long elapsed = (now = System.currentTimeMillis()) - lastTickTime;
                lastTickTime = now;
                if (counter > 0) {
                    GameCanvas.checkTimeout(elapsed);
                }
                if (!loading && !stateFlag) {
                    dispatchEvent(null, null, -2000000009, (int) elapsed, null);
                    int order;
                    if ((order = screens[state].order) < 0) {
                        updateState(order);
                    }
                } else {
                    sleep(50L);
                }
                ((Canvas) engine).repaint();
                paused = true;
                ((Canvas) engine).serviceRepaints();
                long wait = 10L;
                if (phase2 == 0) {
                    long delta;
                    wait = Math.max(delta = 0L - (System.currentTimeMillis() - now), 15L);
                }
                if (wait > 0L) {
                    sleep(wait);
                }
            } catch (Exception ex) {}
        }
        gameThread = null;
    }

    private static synchronized boolean dispatchEvent(Node from, Node to, int event, int value, Object payload) {
        boolean handled = false;
        if (state >= 0) {
            handled = screens[state].dispatch(from, to, event, value, payload);
        }
        return handled;
    }

    private static void updateState(int event) {
        int nextState = -1;
        messageHeight = hudStyle.lineHeight;
        int target;
        stateSwitch:
        switch (state) {
            case -2:
                target = 0;
                nextState = target;
                break;
            case 0:
                target = 1;
                nextState = target;
                break;
            case 1:
                if (event == -1) {
                    resetKeys();
                    keyEvents = 0;
                    SoundPlayer.stop();
                    SoundPlayer.evictPlayer(184550647);
                    SoundPlayer.evictPlayer(184550648);
                    target = 2;
                    nextState = target;
                    break;
                }
                if (event == -2) {
                    lastMessage = exitText;
                    target = -3;
                    nextState = target;
                    break;
                }
                target = 3;
                nextState = target;
                break;
            case 2:
                switch (event) {
                    case -2000000000:
                        break;
                    case -1:
                        insertHighScore(getRowIndex(), getColIndex());
                        animationValue = gameMode * 3 + categoryIndex;
                        saveSettings();
                        setPendingAction(1);
                        break;
                    default:
                        break stateSwitch;
                }
                nextState = 1;
                break;
            case 3:
                if (event == -1) {
                    lastMessage = null;
                    target = 1;
                    nextState = target;
                    break;
                }
                target = -3;
                nextState = target;
                break;
            default:
                break;
        }
        if (nextState == -3) {
            loaderThread = null;
            exitApp();
            return;
        }
        if (nextState != -1) {
            dispatchEvent(null, null, -2000000008, 0, null);
            System.gc();
            state = nextState;
            resetKeys();
            keyEvents = 0;
            switchScreen((Node) null, (Node) null, false);
        }
    }

    public static void switchScreen(Node from, Node to, boolean deferred) {
        if (deferred) {
            setBusy(true);
            startThread(2, new Object[]{from, to});
            return;
        }
        dispatchEvent(from, to, -2000000005, 0, null);
        flushPending();
        dispatchEvent(from, to, -2000000006, 0, null);
        releaseLoaded();
        dispatchEvent(from, to, -2000000007, 0, null);
        setBusy(false);
    }

    public static void releaseResources2() {
        handleEvent(null, -2000000005, 0, null);
        pushId(0);
        pushId(0);
        for (int i = 0; i < levelData.length; i++) {
            pushId(levelData[i]);
        }
        levelData = null;
    }

    public static void notifyLayoutChanged() {
        handleEvent(null, -2000000006, 0, null);
    }

    private static void exitApp() {
        if (lastMessage != null) {
            GameCanvas.openUrl(midlet, lastMessage);
            return;
        }
        midlet.notifyDestroyed();
    }

    public static boolean handleKeyAction(int key) {
        switch (key) {
            case -7:
            case 7:
                if (GameCanvas.ready) {
                    setKeyFlag(4194304);
                    break;
                }
                setKeyFlag(2097152);
                break;
            case -6:
            case 6:
                if (GameCanvas.ready) {
                    setKeyFlag(2097152);
                    break;
                }
                setKeyFlag(4194304);
                break;
            default:
                return false;
        }
        return true;
    }

    public static void paintScreen(Graphics graphics) {
        if (!paused) {
            return;
        }
        Graphics target = offscreenImage != null ? offscreenImage.getGraphics() : graphics;
        if (!loading) {
            if (stateFlag) {
                String text;
                switch (command) {
                    case 2:
                        text = getString(1629422736);
                        break;
                    default:
                        text = "Processing";
                        break;
                }
                String message = text;
                int x = (screenWidth - 100) / 2;
                int y = (screenHeight - 30) / 2;
                if (frameCount == 0) {
                    target.setColor(0);
                    target.fillRoundRect(x, y, 100, 30, 5, 5);
                    target.setColor(15906560);
                    target.drawRoundRect(x, y, 100, 30, 5, 5);
                    target.drawRoundRect(x + 1, y + 1, 98, 28, 5, 5);
                    frameCount++;
                }
                target.setColor(nextRandom(16777215));
                target.drawString(message, x + (100 - Font.getDefaultFont().stringWidth(message)) / 2,
                        y + (30 - Font.getDefaultFont().getHeight()) / 2, 0);
            } else {
                dispatchEvent(null, null, -2000000010, 0, target);
                if (messageHeight > 0) {
                    setClipToCanvas(target);
                    drawSoftKeyLabels(target, hudStyle.lineHeight - messageHeight);
                }
            }
        }
        drawMessages(target);
        if (offscreenImage != null) {
            graphics.drawImage(offscreenImage, 0, 0, 0);
        }
        paused = false;
    }

    private static void setClipToCanvas(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void setBusy(boolean busyState) {
        stateFlag = busyState;
        frameCount = 0;
    }

    public static void pauseGame() {
        if (!loading) {
            SoundPlayer.stop();
            dispatchEvent(null, null, -2000000001, 0, null);
            setPaused(true);
            clearEventFlags();
            loading = true;
        }
    }

    public static void resumeGame() {
        dirty = true;
        if (loading) {
            loading = false;
            startThread();
            setPaused(false);
            dispatchEvent(null, null, -2000000002, 0, null);
        }
    }

    public static boolean hasHeldKeys(int mask) {
        if ((bonusCount & mask) == mask) {
            return true;
        }
        return false;
    }

    private static boolean isKeyEventSet(int mask) {
        if ((keyEvents & mask) == mask) {
            return true;
        }
        return false;
    }

    private static boolean isKeyDown(int mask) {
        if ((bonusCount & mask) == mask) {
            return true;
        }
        return false;
    }

    private static boolean consumeKey(int mask) {
        boolean wasSet;
        if (wasSet = isKeyDown(mask)) {
            bonusCount &= ~mask;
        }
        return wasSet;
    }

    public static void setKeyFlag(int flag) {
        bonusCount |= flag;
    }

    private static void resetKeys() {
        bonusCount = 0;
        clearInputs();
    }

    public static void addEventFlag(int flag) {
        if (flag != 4194304 && flag != 2097152) {
            keyEvents |= flag;
        }
    }

    public static void clearEventFlags() {
        keyEvents = 0;
    }

    private static void drawSoftKeyLabels(Graphics graphics, int y) {
        BitmapFont hud = hudStyle;
        int lineHeight = hud.lineHeight;
        int lineHeight2 = lineHeight = hud.lineHeight;
        Object unusedA = null;
        Object unusedB = null;
        String leftText = title;
        String rightText = subtitleText;
        if (leftText != null && !leftText.trim().equals("")) {
            graphics.setColor(0);
            graphics.fillRect(0, screenHeight - lineHeight2 + y, hudStyle.stringWidth(leftText) + 2, lineHeight2);
            graphics.setColor(16777215);
            hud.drawString(graphics, leftText, 0, screenHeight + y - 0, 36);
        }
        if (rightText != null && !rightText.trim().equals("")) {
            graphics.setColor(0);
            int rightWidth = hud.stringWidth(rightText) + 2;
            graphics.fillRect(screenWidth - rightWidth, screenHeight - lineHeight2 + y, screenWidth, lineHeight2);
            graphics.setColor(16777215);
            hud.drawString(graphics, rightText, screenWidth, screenHeight + y - 0, 40);
        }
    }

    private static void setSoftKeyLabels(int keys) {
        String leftPart;
        switch (keys & 0x195) {
            case 1:
                leftPart = helpText != null ? helpText : "OK";
                break;
            case 4:
                leftPart = errorText;
                break;
            case 16:
                leftPart = middleLabel;
                break;
            case 128:
                leftPart = selectLabel;
                break;
            case 256:
                leftPart = infoText2;
                break;
            default:
                leftPart = " ";
                break;
        }
        String leftText = leftPart;
        String rightPart;
        switch (keys & 0x6a) {
            case 2:
                rightPart = hintText2;
                break;
            case 8:
                rightPart = rightLabel;
                break;
            case 32:
                rightPart = banner;
                break;
            case 64:
                rightPart = backLabel;
                break;
            default:
                rightPart = " ";
                break;
        }
        String rightText = rightPart;
        String swapped;
        // The two soft key labels trade sides when GameCanvas.ready is set
        if (GameCanvas.ready) {
            String tmp = leftText;
            title = rightText;
            swapped = tmp;
        } else {
            title = leftText;
            swapped = rightText;
        }
        subtitleText = swapped;
    }

    private static Thread startThread(int cmd, Object[] args) {
        command = cmd;
        commandArgs = args;
        Thread thread;
        (thread = new Thread((Runnable) midlet)).start();
        return thread;
    }

    private static void setScreenMode(Node node, int mode) {
        node.order = mode;
        Node sourceScreen;
        String[] texts;
        Sprite[] itemSprites;
        BitmapFont font;
        int footerId;
        switch (mode) {
            case 0:
                sourceScreen = menuScreen2;
                texts = labels;
                itemSprites = null;
                font = hudStyle;
                footerId = 1629422746;
                break;
            case 1:
                sourceScreen = menuScreen2;
                texts = buildToggleLabels();
                itemSprites = null;
                font = hudStyle;
                footerId = 1629422747;
                break;
            case 2:
                sourceScreen = menuScreen2;
                texts = menuItems;
                itemSprites = null;
                font = hudStyle;
                footerId = 1629422755;
                break;
            case 3:
                openSingleText(menuScreen2, actionTexts[actionIndex], hudStyle, actionFooter, null);
                return;
            default:
                return;
        }
        openDialog(sourceScreen, texts, itemSprites, font, getString(footerId), null);
    }

    public static boolean handleMessage(Node menu, int event, int value) {
        currentMenu = menu;
        switch (event) {
            case -2000000009:
                handleMenuChoice();
                break;
            case -2000000006:
                menuItems = new String[]{rightLabel, errorText};
                break;
            case -2000000004:
                menuScreen2 = new Node(4);
                currentMenu.addChild(menuScreen2);
                break;
            default:
                break;
        }
        return false;
    }

    private static void handleMenuChoice() {
        int choice = 0;
        if (currentMenu.order == 1 || currentMenu.order == 2 || currentMenu.order == 0) {
            choice = !consumeKey(4194304) && !consumeKey(16) ? 0 : 1;
        }
        if (choice != 0) {
            int index = getSelectedIndex(menuScreen2);
            switch (currentMenu.order) {
                case 1:
                    if (index == 0) {
                        SoundPlayer.setSoundEnabled(!SoundPlayer.soundEnabled);
                        if (SoundPlayer.soundEnabled) {
                            playSound(184550650);
                        } else {
                            SoundPlayer.stop();
                        }
                    } else if (index == 1) {
                        SoundPlayer.setMusicEnabled(!SoundPlayer.musicEnabled);
                        if (SoundPlayer.musicEnabled) {
                            SoundPlayer.stop();
                        }
                    }
                    dirty = true;
                    setTextLines(menuScreen2, buildToggleLabels());
                    return;
                case 2:
                    currentMenu.order = index == 0 ? -1 : -2;
                    break;
                default:
                    break;
            }
        }
    }

    private static String[] buildToggleLabels() {
        if (demoMode) {
            return new String[]{new StringBuffer().append(mainMenu[0]).append(" ").append(SoundPlayer.soundEnabled ? aboutText : bannerText).toString()};
        }
        return new String[]{new StringBuffer().append(mainMenu[0]).append(" ").append(SoundPlayer.soundEnabled ? aboutText : bannerText).toString(),
                new StringBuffer().append(mainMenu[1]).append(" ").append(SoundPlayer.musicEnabled ? aboutText : bannerText).toString()};
    }

    private static void resetYesNo() {
        menuItems = new String[]{rightLabel, errorText};
    }

    private static void beginTextPage(int order) {
        activeDialog.order = order;
        activeDialog.reset();
        sprites = null;
        items = null;
        glyphRows = (char[][]) null;
        caretPos = 0;
        setCaption((String) null, (String) null);
    }

    private static void showMenu(Node node, String[] itemTexts, Sprite[] itemSprites, BitmapFont font) {
        openDialog(node, itemTexts, itemSprites, font, null, null);
    }

    private static void setCaption(String text, String textTwo) {
        caption = text;
        captionText = textTwo;
    }

    private static void openDialog(Node node, String[] itemTexts, Sprite[] itemSprites, BitmapFont font, String leftText, String rightText) {
        setCurrentWidget(node);
        beginTextPage(0);
        items = itemTexts;
        setCaption(leftText, rightText);
        selectedItem = 0;
        sprites = itemSprites;
        bodyFont = font;
        flags2 = null;
        renderScreen();
    }

    private static void openSingleText(Node node, String text, BitmapFont font, String leftText, String rightText) {
        setCurrentWidget(node);
        beginTextPage(1);
        items = new String[]{text};
        setCaption(leftText, rightText);
        bodyFont = font;
        renderScreen();
    }

    private static void openPair(Node node) {
        setCurrentWidget(node);
        beginTextPage(2);
        itemCodes = new int[]{0, 1};
        renderScreen();
    }

    private static void openItem(Node node, Sprite sprite, int count) {
        setCurrentWidget(node);
        beginTextPage(3);
        sprites = new Sprite[]{sprite};
        if (count < 0) {
            count = Integer.MAX_VALUE;
        }
        itemCodes = new int[]{count};
        resetKeys();
        keyEvents = 0;
        renderScreen();
    }

    private static void openNumbers(Node node, int[] codes, int[] counts, BitmapFont font, String leftText, String rightText) {
        setCurrentWidget(node);
        beginTextPage(4);
        itemCodes = codes;
        itemCounts = counts;
        setCaption(leftText, rightText);
        bodyFont = font;
        renderScreen();
    }

    private static void renderScreen() {
        String text = null;
        Node activeNode;
        int width;
        int height;
        switch (activeDialog.order) {
            case 0:
                layoutMenuItems();
                break;
            case 1:
                text = items[0];
                break;
            case 2:
                activeNode = activeDialog;
                width = activeDialog.width;
                height = activeDialog.height;
                activeNode.relayout(width, height);
                break;
            case 3:
                activeNode = activeDialog;
                width = sprites[0].regionWidth;
                height = sprites[0].regionHeight;
                activeNode.relayout(width, height);
                break;
            case 4:
                text = buildTextBody();
                break;
            default:
                break;
        }
        if (text != null) {
            layoutWrappedText(text);
        }
    }

    private static String buildTextBody() {
        StringBuffer buffer = new StringBuffer(500);
        if (captionText != null) {
            int captionWidth = bodyFont.stringWidth(captionText);
            int available = screenWidth - 4 * margin;
            int spaceWidth = bodyFont.stringWidth(" ");
            int padCount = (available - captionWidth - bodyFont.stringWidth("<") * 2) / spaceWidth;
            buffer.append('\u000b').append("<");
            for (int i = 0; i < padCount / 2; i++) {
                buffer.append(" ");
            }
            buffer.append(captionText);
            for (int i = 0; i < padCount / 2; i++) {
                buffer.append(" ");
            }
            buffer.append(">");
            buffer.append('\n').append('\n');
        }
        for (int i = 0; i < itemCodes.length; i++) {
            buffer.append('\u000b').append(String.valueOf(itemCodes[i]));
            if (itemCounts != null) {
                buffer.append(new StringBuffer().append("-(").append(String.valueOf(itemCounts[i])).append(")").toString());
            }
            buffer.append('\n');
        }
        if (itemCounts != null) {
            itemCounts = null;
        }
        return buffer.toString();
    }

    private static void computeLayout() {
        activeDialog.y = 0;
        activeDialog.x = secondaryMenu.regionHeight + footerBox.regionHeight + (screenHeight > 96 ? 2 : 1);
        activeDialog.width = screenWidth;
        activeDialog.height = screenHeight - secondaryMenu.regionHeight - footerBox.regionHeight - (screenHeight > 96 ? 4 : 2) - bodyFont.lineHeight;
        margin = leftEdge.regionWidth + 4;
    }

    private static void layoutMenuItems() {
        int arrowHeight = arrowBox.regionHeight;
        itemHeight = bodyFont.lineHeight + bottomSprite.regionHeight + 6;
        computeLayout();
        itemSpacing = screenHeight > 96 ? 10 : 2;
        activeDialog.x += arrowHeight;
        activeDialog.height -= arrowHeight;
        int visible = activeDialog.height / (itemHeight + itemSpacing);
        int remainder = activeDialog.height % (itemHeight + itemSpacing);
        int length = items.length;
        if (visible > length) {
            activeDialog.x += (visible - length) * ((itemHeight + itemSpacing) / 2);
            activeDialog.height -= (visible - length) * (itemHeight + itemSpacing);
        }
        activeDialog.x += remainder / 2;
        activeDialog.height -= remainder;
        visibleCount = Math.min(length, visible);
        scrollOffset = 0;
    }

    private static void layoutWrappedText(String text) {
        computeLayout();
        int arrowHeight = arrowBox.regionHeight;
        activeDialog.x += arrowHeight;
        activeDialog.height -= arrowHeight * 2;
        if (text != null) {
            glyphRows = bodyFont.wrapLines(text, getInnerWidth());
            int length;
            visibleCount = Math.min(length = glyphRows[1].length, getInnerHeight() / getLineHeight());
            itemCount = length - visibleCount + 1;
            scrollOffset = 0;
            int width = 0;
            int height;
            if ((activeDialog.alignFlags & 0x40) != 0) {
                for (int i = 0; i < glyphRows[3].length; i++) {
                    width = Math.max(glyphRows[3][i], width);
                }
                if (sprites != null) {
                    height = width + (sprites[0].regionWidth + 3);
                    width = height;
                }
            } else {
                height = activeDialog.width;
                width = height;
            }
            int i = visibleCount * getLineHeight();
            activeDialog.relayout(width + 2 * margin, i + 2 * margin);
        }
    }

    private static int getSelectedIndex(Node node) {
        setCurrentWidget(node);
        return selectedItem;
    }

    private static String getSelectedText(Node node) {
        setCurrentWidget(node);
        return items[selectedItem];
    }

    private static void moveSelection(Node node, int index) {
        if (node.order == 0) {
            setCurrentWidget(node);
            int needScroll = 0;
            int scrolled;
            if (Math.abs(selectedItem - index) <= 1) {
                if (selectedItem == visibleCount + scrollOffset - 1) {
                    if (selectedItem < index || visibleCount == 1) {
                        scrolled = 1;
                        needScroll = scrolled;
                    }
                } else if (selectedItem == scrollOffset && selectedItem > index) {
                    scrolled = 1;
                    needScroll = scrolled;
                }
            } else {
                scrolled = 1;
                needScroll = scrolled;
            }
            selectedItem = (index + items.length) % items.length;
            if (needScroll != 0) {
                int newOffset;
                if (selectedItem >= visibleCount) {
                    newOffset = selectedItem - visibleCount + 1;
                } else if (selectedItem == 0) {
                    newOffset = 0;
                } else {
                    scrollOffset--;
                    newOffset = Math.max(scrollOffset, 0);
                }
                scrollOffset = newOffset;
            }
        }
    }

    private static void stepSelection(Node node, int delta) {
        moveSelection(node, selectedItem + delta);
    }

    private static void setTextLines(Node node, String[] lines) {
        setCurrentWidget(node);
        items = lines;
        renderScreen();
    }

    public static boolean handleScreenEvent(Node node, int event, int value, Object payload) {
        setCurrentWidget(node);
        boolean handled = false;
        switch (event) {
            case -2000000013:
                renderScreen();
                handled = true;
                break;
            case -2000000010:
                paintFrame((Graphics) payload);
                break;
            case -2000000009:
                handleNavigation(value);
                break;
            case -2000000008:
            case -2000000007:
                beginTextPage(2000000000);
                break;
            case -2000000006:
                if (!resourcesLoaded) {
                    panelTop = loadSprite(1645020281);
                    secondaryMenu = loadSprite(1645020282);
                    footerBox = loadSprite(1645020283);
                    arrowBox = loadSprite(1645020284);
                    checkboxBox = loadSprite(1645020285);
                    iconBox = loadSprite(1645020289);
                    leftEdge = loadSprite(1645020287);
                    bossSprite = loadSprite(1645020286);
                    bulletSprite = loadSprite(1645020288);
                    bottomSprite = loadSprite(1645020292);
                    scrollBarBox = loadSprite(1645020293);
                    bigSprite = loadSprite(1645020290);
                    cameraBox = loadSprite(1645020291);
                    borderBox = loadSprite(1645020294);
                    resourcesLoaded = true;
                }
                break;
            case -2000000005:
                if (!resourcesLoaded) {
                    pushId(622134537);
                }
                break;
            case -2000000003:
                if (node.order == 2) {
                    itemCodes = (int[]) (int[]) payload;
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private static void handleNavigation(int value) {
        int bonusBefore = bonusCount;
        boolean leftPressed = consumeKey(256);
        boolean rightPressed = consumeKey(128);
        if (leftPressed || rightPressed) {
            dirty = true;
        }
        switch (activeDialog.order) {
            case 0:
                if (leftPressed) {
                    stepSelection(activeDialog, -1);
                    return;
                }
                if (rightPressed) {
                    stepSelection(activeDialog, 1);
                    return;
                }
                break;
            case 1:
            case 4:
                if (leftPressed) {
                    scrollOffset = Math.max(0, scrollOffset - 1);
                    return;
                }
                if (rightPressed) {
                    scrollOffset = Math.min(scrollOffset + 1, itemCount - 1);
                    return;
                }
                break;
            case 3:
                if (!isTimerActive(0)) {
                    startTimer(0, itemCodes[0]);
                    return;
                }
                if (!tickTimer(0, value) && (!bypassIntro || bonusBefore == 0)) {
                    break;
                }
                activeDialog.order = -2000000000;
                break;
            default:
                break;
        }
    }
}
