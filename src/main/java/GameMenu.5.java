import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameMenu {

    public static GameCanvas engine;
    public static int counter = 0;

    public static Node currentScreen;
    public static Node menuScreen;

    public static int command;
    public static int phase2 = 0;

    public static Thread loaderThread;
    public static boolean loading;

    private static String pendingMessage = null;

    public static BitmapFont hudStyle = new BitmapFont(Font.getDefaultFont(), 16777215, 2);

    public static MIDlet midlet;
    public static int mode = 0;
    public static int difficulty2 = 2;

    public static String attributeName;
    
    public static String demoUrl;
    public static String hintText;
    public static String infoText;
    public static String expiryText;
    
    public static int carryOver;
    public static int activationStatus;
    
    public static String continueLabel;
    public static String exitText; 
    public static String buyLabel;
    public static String buyText;
    public static int ammo;
  
    public static boolean cheatsEnabled = false;
    public static boolean bypassIntro = false;
    public static boolean demoMode = false;
    public static boolean debugMode = false;
 
    public static String version;
    public static int languageIndex;

    public static int bonusCount;
    public static int keyEvents;
    public static boolean activated = false;
    public static String exitLabel;
    
    public static String[] mainMenu;
    public static String[] labels;
    
    public static String[] actionTexts;
    public static int actionIndex;
    public static String actionFooter;

    public static String aboutText;
    public static String bannerText;

    public static Node activeDialog = null;
    
    public static BitmapFont bodyFont;

    private static String[] items;
    public static boolean[] flags2;
    public static Sprite bossSprite;
    
    public static boolean dirty = true;
    public static int accel2;
    
    public static Node activeCanvas;
    private static int pendingAction2 = 0;

    private static boolean initialized = false;

    private static Stack backStack;
    private static Stack undoStack;
    private static Integer[] indexCache;

    private static String[] mainMenuLabels;
    private static String[] levelLabels;
    private static String[] optionLabels;

    private static String versionLabel;
    private static String introText;
    private static String aboutScreenText;

    private static boolean[] levelEnabled;

    public static Node currentScreen2;
    private static int rowIndex;
    private static int colIndex;

    private static String nameB;
    private static String nameC;
    private static String helpLabel;
    private static String[] softKeyLabels;

    public static int animationValue;
    public static final int[][] levelBounds;
    public static int gameMode;
    public static int difficulty;
    public static int categoryIndex;


    // Lifecycle events of the menu state: only handled when no parent node is given
    public static boolean handleEvent(Node parent, int type, int x, Object data) {
        boolean handled = false;
        if (parent == null) {
            switch (type) {
                case -2000000004: {
                    activeCanvas = (Node) data;
                    backStack = new Stack();
                    undoStack = new Stack();
                    if (indexCache == null) {
                        indexCache = new Integer[20];
                        for (int i = 0; i < indexCache.length; ++i) {
                            indexCache[i] = new Integer(i);
                        }
                    }
                    handled = true;
                    break;
                }
                case -2000000006: {
                    if (!initialized) {
                        Vector vTemp = new Vector();
                        if (activated && demoUrl != null && activationStatus == difficulty2) {
                            vTemp.addElement(getString(1629422776));
                        }
                        vTemp.addElement(getString(1629422744));
                        vTemp.addElement(getString(1629422804));
                        vTemp.addElement(getString(1629422805));
                        vTemp.addElement(getString(1629422745));
                        vTemp.addElement(getString(1629422747));
                        vTemp.addElement(getString(1629422746));
                        vTemp.addElement(getString(1629422748));
                        if (ammo != mode) {
                            if ((continueLabel = getString(1629422768)) != null) {
                                vTemp.addElement(continueLabel);
                            }
                            if (exitText != null) {
                                if (ammo == difficulty2) {
                                    buyText = getString(1629422771);
                                } else {
                                    buyLabel = getString(1629422770);
                                 }
                            } else {
                                buyLabel = getString(1629422770);
                            }
                        }
                        if (exitLabel != null) {
                            vTemp.addElement(exitLabel);
                        }
                        vTemp.addElement(getString(1629422749));
                        mainMenuLabels = new String[vTemp.size()];
                        for (int i = 0; i < mainMenuLabels.length; ++i) {
                            mainMenuLabels[i] = (String) vTemp.elementAt(i);
                        }
                        vTemp.removeAllElements();

                        vTemp.addElement(getString(1629422758));
                        vTemp.addElement(getString(1629422759));
                        vTemp.addElement(getString(1629422760));
                        optionLabels = new String[vTemp.size()];
                        for (int i = 0; i < optionLabels.length; ++i) {
                            optionLabels[i] = (String) vTemp.elementAt(i);
                        }

                        int[] idArray = loadIntArray(622134532);
                        levelLabels = new String[idArray.length];
                        levelEnabled = new boolean[idArray.length];
                        for (int i = 0; i < idArray.length; ++i) {
                            levelLabels[i] = getString(idArray[i]);
                        }

                        String[] valueArray = new String[]{"2", "4", "6", "8"};
                        introText = formatMessage(getString(1629422807), valueArray);
                        for (int i = 0; i < valueArray.length; ++i) {
                            valueArray[i] = "";
                        }
                        valueArray[2] = "5";
                        valueArray[0] = valueArray[2];
                        valueArray[1] = "1";
                        introText = new StringBuffer().append(introText).append(formatMessage(getString(1629422808), valueArray)).toString();
                        vTemp.removeAllElements();

                        vTemp.addElement(getString(1629422763));
                        vTemp.addElement(getString(1629422764));
                        vTemp.addElement(getString(1629422765));
                        vTemp.addElement(getString(1629422766));
                        vTemp.addElement(getString(1629422767));
                        vTemp.addElement(getString(1629422814));
                        labels = new String[vTemp.size()];
                        for (int i = 0; i < labels.length; ++i) {
                            labels[i] = (String) vTemp.elementAt(i);
                        }
                        actionTexts = new String[vTemp.size()];

                        versionLabel = getString(1629422752);
                        aboutScreenText = new StringBuffer().append("Centipede\n\nv ").append(version).append("\n").append("Example Games").append("\n\n").append(versionLabel).toString();

                        actionTexts[0] = introText;
                        actionTexts[1] = getString(1629422809);
                        actionTexts[2] = getString(1629422810);
                        actionTexts[3] = getString(1629422811);
                        actionTexts[4] = getString(1629422812);
                        StringBuffer sb = new StringBuffer();
                        actionTexts[4] = sb.append(actionTexts[4]).append(getString(1629422813)).toString();
                        actionTexts[5] = getString(1629422815);
                        sb = new StringBuffer();
                        actionTexts[5] = sb.append(actionTexts[5]).append(getString(1629422816)).toString();    
                        sb = new StringBuffer();
                        actionTexts[5] = sb.append(actionTexts[5]).append(getString(1629422817)).toString();
                        sb = new StringBuffer();
                        actionTexts[5] = sb.append(actionTexts[5]).append(getString(1629422819)).toString();
                        sb = new StringBuffer();
                        actionTexts[5] = sb.append(actionTexts[5]).append(getString(1629422818)).toString();

                        aboutText = getString(1629422740);
                        bannerText = getString(1629422741);
                        if (demoMode) { 
                            mainMenu = new String[]{getString(1629422738)};
                        } else {
                            mainMenu = new String[]{getString(1629422738), getString(1629422739)};
                        }

                        if (activated) {
                            expiryText = replaceAll(getString(1629422779), "%U", new StringBuffer().append(carryOver / 1000).append("").toString());
                            if (demoUrl != null) {
                                if (activationStatus != difficulty2) {
                                    hintText = replaceAll(getString(1629422781), "%U", demoUrl);
                                } else {
                                    hintText = getString(1629422783);
                                }
                            } else {
                               hintText = getString(1629422782);
                           }
                        }

                        initialized = true;
                    }
                    break;
                }
                case -2000000009: {
                    handleInput();
                    break;
                }
                case -2000000008:
                    activeCanvas.removeChildren();
                    break;
                case -2000000007:
                    activeCanvas.addChild(menuScreen);
                    activeCanvas.addChild(currentScreen);
                    navigateTo(2000000001);
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    private static void setPendingAction(int action) {
        pendingAction2 = action;
    }

    private static void navigateTo(int screenId) {
        int index = 0;
        int softKeys = 0;
        dirty = true;
        if (screenId == -1 || screenId == 0) {
            clearStacks();
        }
        if (screenId == 8) {
            // go back through the history until a screen other than the current one is reached
            int old = activeCanvas.order;
            do {
                screenId = popScreen();
                index = popSelection();
            } while (old == screenId);
        }
        switch (screenId) {
            case 0:
                openDialog(currentScreen, mainMenuLabels, null, hudStyle, getString(activated ? 1629422775 : 1629422751), null);
                menuScreen.setVisible(activeCanvas, false);
                currentScreen.setVisible(activeCanvas, true);
                softKeys |= 1;
                break;
            case 2: {
                int value = animationValue / 3;
                String s1;
                if (value == 0) {
                    s1 = new StringBuffer().append(getString(1629422788)).append(" ").append(getString(1629422762)).toString();
                } else {
                    s1 = new StringBuffer().append(getString(1629422806)).append(" ").append(getString(1629422762)).toString();
                }
                String s2 = new StringBuffer().append("").append(optionLabels[animationValue % 3]).append("").toString();
                openNumbers(currentScreen, getHighScores(animationValue), getHighScoreLevels(animationValue), hudStyle, s1, s2);
                break;
            }
            case 5: {
                setScreenMode(menuScreen, 1);
                menuScreen.setVisible(activeCanvas, true);
                currentScreen.setVisible(activeCanvas, false);
                softKeys |= 16;
                break;
            }
            case 6:
                openDialog(currentScreen, labels, null, hudStyle, getString(1629422746), null);
                menuScreen.setVisible(activeCanvas, false);
                currentScreen.setVisible(activeCanvas, true);
                softKeys |= 3;
                break;
            case 7:
                openSingleText(currentScreen, aboutScreenText, hudStyle, getString(1629422748), null);
                break;
            case 10: {
                openDialog(currentScreen, optionLabels, null, hudStyle, getString(1629422761), null);
                softKeys |= 1;
                break;
            }
            case 9: {
                openDialog(currentScreen, levelLabels, null, hudStyle, getString(1629422757), null);
                // a level is open with cheats, as the activated bonus level, or when a score reaches its threshold
                for (int i = 0; i < levelEnabled.length; ++i) {
                    int minId = levelBounds[i][0];
                    int maxId = levelBounds[i][1];
                    levelEnabled[i] = false;
                    for (int j = 0; j < 3; ++j) {
                        if (cheatsEnabled) {
                            levelEnabled[i] = true;
                            break;
                        }
                        if (activated && i == levelEnabled.length - 2) {
                            levelEnabled[i] = true;
                        }
                        if (levelEnabled[i]) {
                            break;
                        }
                        for (int k = 0; k < 5; ++k) {
                            if (getHighScores(minId * 3 + j)[k] >= maxId) {
                                levelEnabled[i] = true;
                                break;
                            }
                        }
                    }
                }
                flags2 = levelEnabled;
                softKeys |= 1;
                break;
            }
            case 11: {
                int[] idArray = loadIntArray(622134533);
                String text = getString(idArray[nextRandom(idArray.length)]);
                text = new StringBuffer().append(introText).append("\n\n").append(text).toString();
                openSingleText(currentScreen, text, hudStyle, getString(1629422763), null);
                softKeys |= 1;
                break;
            }
            case 12:
                openSingleText(currentScreen, buyLabel, hudStyle, continueLabel, null);
                break;
            case 13:
                openSingleText(currentScreen, buyText, hudStyle, continueLabel, null);
                softKeys |= 1;
                break;
            case 14:
                openSingleText(currentScreen, hintText, hudStyle, getString(1629422775), null);
                if (demoUrl != null && activationStatus == difficulty2) {
                    softKeys |= 320;
                } else {
                    softKeys |= 64;
                }
                break;
            case 15:
                openSingleText(currentScreen, infoText, hudStyle, exitLabel, null);
                softKeys |= 1;
                break;
            case 19:
                openSingleText(currentScreen, expiryText, hudStyle, getString(1629422775), null);
                softKeys |= 130;
                break;
            case 61:
                setScreenMode(menuScreen, 3);
                menuScreen.setVisible(activeCanvas, true);
                currentScreen.setVisible(activeCanvas, false);
                break;
            default:
                break;
        }
        moveSelection(currentScreen, index);
        activeCanvas.order = screenId;
        if (screenId < 2000000000 && screenId >= 0) {
            if (hasHistory()) {
                softKeys |= 2;
            }
            setSoftKeyLabels(softKeys);
        }
        resetKeys();
        keyEvents = 0;
    }

    private static void handleInput() {
        boolean clear = consumeKey(2097152);
        int pressed = getSelectedIndex(currentScreen);
        boolean nav = consumeKey(64);
        boolean temp = consumeKey(32);
        if (clear) {
            if (activeCanvas.order == 5) {
                saveSettings();
            }
            if (activeCanvas.order == 14) {
                navigateTo(0);
            }
            if (!backStack.empty()) {
                navigateTo(8);
            } else if (activeCanvas.order == 19) {
                navigateTo(-2000000000);
            }   
        } else {
            switch (activeCanvas.order) {
                case 0:
                case 1:
                case 6:
                case 9:
                case 10:
                {
                    if (!consumeKey(16) && !consumeKey(4194304)) {
                        break;
                    }
                    String text = getSelectedText(currentScreen);

                    pushState(activeCanvas.order, pressed);
                    switch (activeCanvas.order) {
                        case 0:
                            int action = 0;
                            if (activated) {
                                if (text.equals(getString(1629422776))) {
                                    GameCanvas.openUrl(midlet, demoUrl);
                                }
                            }
                            if (text.equals(getString(1629422744))) {
                                if (activated) {
                                    if (attributeName.equals("Activation-Count")) {
                                        if (GameMIDletCENTI.lives > 0) {
                                            action = -1;
                                            GameMIDletCENTI.loseLife();
                                        } else {
                                            action = 14;
                                        }
                                    } else {
                                        action = 11;
                                    }
                                } else {
                                    action = -1;
                                }
                            } else if (text.equals(getString(1629422804))) {
                                if (activated) {
                                    if (attributeName.equals("Activation-Count")) {
                                        if (GameMIDletCENTI.lives > 0) {
                                            action = 10;
                                            GameMIDletCENTI.loseLife();
                                        } else {
                                            action = 14;
                                        }
                                    } else {
                                        action = 10;
                                    }
                                } else {
                                    action = 10;
                                }
                            gameMode = 0;
                            } else if (text.equals(getString(1629422805))) {
                                if (activated) {
                                    if (attributeName.equals("Activation-Count")) {
                                        if (GameMIDletCENTI.lives > 0) {
                                            action = 10;
                                            GameMIDletCENTI.loseLife();
                                        } else {
                                            action = 14;
                                        }
                                    } else {
                                        action = 10;
                                    }
                                } else {
                                    action = 10;
                                }
                            gameMode = 1;
                            } else if (text.equals(getString(1629422745))) {
                                action = 2;
                                animationValue = 0;
                            } else if (text.equals(getString(1629422747))) {
                                action = 5;
                            } else if (text.equals(getString(1629422746))) {
                                action = 6;
                            } else if (text.equals(getString(1629422748))) {
                                action = 7;
                            } else if (text.equals(continueLabel)) {
                                if (exitText != null && ammo == difficulty2) {
                                    action = 13;
                                } else {
                                    action = 12;
                                } 
                            } else if (text.equals(exitLabel)) {
                                action = 15;
                            } else if (text.equals(getString(1629422749))) {
                                action = -2000000000;
                            }
                            navigateTo(action);
                            return;
                        case 6:
                            actionIndex = pressed;
                            actionFooter = text;
                            navigateTo(61);
                            return;
                        case 10:
                            categoryIndex = pressed;
                            navigateTo(9);
                            return;
                        case 9:
                            int old = difficulty;
                            if (text.equals(getString(1629422788))) {
                                difficulty = 0;
                            } else if (text.equals(getString(1629422789))) {
                                difficulty = 1;
                            } else if (text.equals(getString(1629422790))) {
                                difficulty = 2;
                            } else if (text.equals(getString(1629422791))) {
                                difficulty = 3;
                            } else if (text.equals(getString(1629422792))) {
                                difficulty = 4;
                            } else if (text.equals(getString(1629422793))) {
                                difficulty = 5;
                            }
                            if (!levelEnabled[difficulty]) {
                                // locked level: keep the previous one and drop the history entry just pushed
                                difficulty = old;
                                popScreen();
                                popSelection();
                            } else {
                                navigateTo(11);
                            }
                            saveSettings();
                            break;
                        default:
                            break;
                    }
                }
                break;
                case 3:
                    break;
                case 2:
                {
                    if ((!nav) && (!temp)) {
                        break;
                    }
                    if (nav) {
                        --animationValue;
                    } else if (temp) {
                        ++animationValue;
                    }
                    animationValue = (animationValue + 6) % 6;
                    navigateTo(2);
                }
                break;
                case 2000000001: {
                    switch (pendingAction2) {
                    case 1:
                        pushState(0, 0);
                        navigateTo(2);
                        break;
                    default:
                        navigateTo(0);
                        break;
                    }
                    pendingAction2 = 0;
                }
                break;
                case 11:
                    if ((!consumeKey(16)) && (!consumeKey(4194304))) {
                        break;
                    }
                    navigateTo(activated ? 19 : -1);
                    break;
                case 13:
                    if ((!consumeKey(16)) && (!consumeKey(4194304))) {
                        break;
                    }
                    navigateTo(-2);
                    break;
                case 14:
                case 15:
                    if ((!consumeKey(16)) && (!consumeKey(4194304))) {
                        break;
                    }
                    GameCanvas.openUrl(midlet, demoUrl);
                    break;
                case 19:
                    if ((!consumeKey(16)) && (!consumeKey(4194304))) {
                        break;
                    }
                    navigateTo(-1);
                    break;
                case 20:
                    break;
                default:
                    break;
            }
        }
    }

    private static void pushState(int i1, int i2) {
        backStack.push(indexCache[i1]);
        undoStack.push(indexCache[i2]);
    }

    private static int popScreen() {
        return (Integer) backStack.pop();
    }

    private static int popSelection() {
        return (Integer) undoStack.pop();
    }

    private static void clearStacks() {
        while (!backStack.empty()) {
            backStack.pop();
        }
        while (!undoStack.empty()) {
            undoStack.pop();
        }
    }

    private static boolean hasHistory() {
        if (!backStack.empty()) {
            return true;
        }
        return false;
    }

    public static boolean handleSetup(Node parent, int type, int x, Object data) {
        if (parent == null) {
            switch (type) {
                case -2000000010:
                    paintScreen2((Graphics) data);
                    break;
                case -2000000009:
                    updateFrame2(x);
                    break;
                case -2000000007:
                    currentScreen2.addChild(currentScreen);
                    currentScreen2.addChild(menuScreen);
                    menuScreen.setVisible(currentScreen2, false);
                    currentScreen.setVisible(currentScreen2, false);
                    changeState2(2000000001);
                    break;
                case -2000000008:
                    currentScreen2.removeChildren();
                    break;
                case -2000000005: {
                    pushId(622134541);
                    break;
                }
                case -2000000006: {
                    nameB = getString(1629422787);
                    nameC = getString(1629422785);
                    helpLabel = getString(1629422786);
                    softKeyLabels = new String[]{getString(1629422750), getString(1629422743), getString(1629422746), getString(1629422747), getString(1629422751)};
                    break;
                }
                case -2000000004:
                    currentScreen2 = (Node) data;
                    break;
                case -2000000001:
                    if (currentScreen2.order != 11 && currentScreen2.order == 0) {
                        changeState2(11);
                    }
                default:
                    break;
            }
        }
        return false;
    }

    private static int getRowIndex() {
        return rowIndex;
    }

    private static int getColIndex() {
        return colIndex;
    }
}
