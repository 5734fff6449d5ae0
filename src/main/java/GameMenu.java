import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Stack;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import java.util.Vector;
import java.io.InputStream;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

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
   public static String exitLabel;
   public static int canvasVariance;
   public static int backKeyCode;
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
   public static Sprite bottomRightCorner;
   public static Sprite borderBox;
   public static boolean dirty = true;
   private static int caretPos;
   public static boolean resourcesLoaded = false;
   public static int[] scratchInts = new int[2];
   public static int[] cameraOffset = new int[2];
   public static int[] anchorState = new int[2];
   public static int[] velocity = new int[2];
   public static Object[] attachedSprites = new Object[3];
   public static int[] pendingCarState = new int[2];
   public static int[] offsetScratch = new int[2];
   public static int[] moveScratch = new int[2];
   public static int[] scratchState = new int[2];
   public static int[] playerCar = new int[15];
   public static int velocityX;
   public static int velocityY;
   public static int savedVelocityX;
   public static int savedVelocityY;
   public static int accel2;
   public static int gripFactor;
   public static int turnRate;
   public static boolean crashed;
   public static boolean finished;
   public static boolean cameraFollows;
   public static boolean autoDrive;
   public static int activeSprites;
   public static Object selection;
   public static int targetX;
   public static int targetY;
   public static int gameSpeed;
   public static int finishRound;
   public static int drag;
   public static int[][] ballBodies = new int[3][26];
   public static int[] carSnapshot = new int[2];
   public static int[] prevState = new int[2];
   public static int[] minBounds = new int[2];
   public static int[] maxBounds = new int[2];
   public static int[] offset = new int[2];
   public static int[] wallHigh = new int[2];
   public static int[] cameraPos = new int[2];
   public static int[] horizonRect = new int[2];
   public static int[] laneOffsetBuf = new int[2];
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
   private static String nameA;
   private static int colIndex;
   private static String nameB;
   private static String nameC;
   private static String helpLabel;
   private static int noLimit = 2000000000;
   private static String[] softKeyLabels;
   public static int pendingKeys = 0;
   public static long startTime = 0L;
   public static Node gameScreen;
   private static final String[] blankLabelsA = new String[]{"", "", "", "", "", "", ""};
   private static final String[] blankLabelsB = new String[]{"", "", "", "", "", "", ""};
   public static String statusText;
   public static Sprite overlaySprite;
   private static int stepCount;
   private static int stepLimit;
   private static int sceneCounter;
   private static int retryCount;
   private static int sampleIndex;
   private static int gapSize;
   private static int lineGap;
   private static Sprite[] trackSprites;
   public static Sprite titleSprite;
   private static Thread asyncLoadThread;
   private static String nameE;
   public static int menuPhase;
   private static int[] lanes;
   private static Sprite[] bulletSprites;
   private static Node menuScreen3;
   private static int bank;
   private static int[] reserve = new int[8];
   private static Object[] itemSlots = new Object[8];
   private static int waveTotal = 0;
   private static int[] vecA = new int[3];
   private static int[] vecB = new int[3];
   private static int[] thresholds = new int[]{20, 10, 70};
   private static int[] vecC = new int[2];
   private static int[] pendingIds;
   private static int[] loadedIds;
   private static int pendingCount = 0;
   private static boolean paused2 = false;
   private static int nestDepth = 0;
   public static int trackCount;
   public static int[] angles = new int[4];
   public static int[] radii = new int[4];
   public static boolean[] keyPressed = new boolean[4];
   public static int drift;
   public static int spin;
   public static int[] boundsMin2 = new int[2];
   public static int[] boundsMax2 = new int[2];
   public static int[] trackTypes = new int[8];
   public static byte activeSlot;
   public static int limitA;
   public static int jumpHeight;
   public static int accel;
   public static int cycleCount;
   public static int idleTime;
   public static int spawnTimer;
   public static int limitB;
   public static int limitC;
   public static int limitD;
   public static int limitE;
   public static int walkTime;
   public static int cellSize;
   public static int climbTime;
   public static int lastY;
   public static int timerA;
   public static int fallTime;
   public static int timerB;
   public static int decayA;
   public static int decayB;
   public static int glideTime;
   public static int fallDelay;
   public static int defaultSpeed;
   public static int maxSpeed;
   public static int bulletSize;
   public static int enemyTotal;
   public static int maxDrift;
   public static int maxRadius;
   public static int minRadius;
   public static int spinStep;
   public static int startCol;
   public static int startRow;
   public static int lowBound;
   public static int highBound;
   public static int colorA;
   public static int colorB;
   public static int colorC;
   public static int frameAdvance;
   public static int frameDelay;
   public static byte phase;
   public static int ringIndex;
   public static int ringSize;
   public static int seedA;
   public static int seedB;
   public static int fallbackX;
   public static int fallbackY;
   public static int spawnX;
   public static int spawnY;
   public static int exitX;
   public static boolean wrapped;
   public static int score;
   public static int lives;
   public static int level;
   public static byte[] labelTypes = new byte[10];
   public static byte[] buffer = new byte[10];
   public static int[][] labelPos = new int[10][2];
   public static int[] labelValues = new int[10];
   public static int[] labelTimers = new int[10];
   public static int activeLabels;
   public static int pendingAction;
   public static boolean actionLocked;
   public static int bgTimer;
   public static int bgStep;
   public static int bgCounter;
   public static int bgFlags;
   public static Sprite cursorSprite;
   public static BitmapFont fontMain;
   public static int[] pathA = new int[2];
   public static int[] pathB = new int[2];
   public static int[] posTemp = new int[2];
   public static Sprite[] frontSprites = new Sprite[5];
   public static Sprite[] backSprites = new Sprite[5];
   public static byte[] levelData2 = new byte[5];
   public static byte[] backFrames = new byte[5];
   public static Image backBuffer;
   public static int[][][] grid = new int[24][21][12];
   public static boolean dirty2 = true;
   public static int bgColor;
   public static Sprite bgSprite = null;
   public static int[][] offsets = new int[2][2];
   public static int tintColor;
   public static int tintTimer = 0;
   public static final short[][][] frameTable;
   private static final byte[] paletteData;
   public static short[] packedLevels;
   public static int[] cellPos = new int[2];
   public static int elapsedTicks = 0;
   private static boolean[] timerActive;
   private static int[] timerRemaining;
   private static int[] timerReload;
   private static int[][] highScores;
   private static int[][] highScoreLevels;
   public static int animationValue = 0;
   public static int recordCount;
   public static Random random;
   public static byte[] sineTable;
   public static int[] tempVector;
   private static String[] messages;
   private static int messageIndex;
   private static Font messageFont;
   public static int hitTime;
   public static int hitX;
   public static int[][] pairsA;
   public static int[][] pairsB;
   public static int[] tempA;
   public static int[] tempB;
   public static int[] tempC;
   public static final int[][] levelBounds;
   public static final int[] stepTable;
   public static int gameMode;
   public static int waveIndex;
   public static int waveCount;
   public static int[][] towers;
   public static int[] hitCounts;
   public static int[] hitFlags;
   public static Trail[] bots;
   public static int[] routeWalls;
   public static int[] routeCoins;
   public static int[][] routeEnemies;
   public static int[] routeItems;
   public static int[] routeMasks;
   public static int difficulty;
   public static int lastIndex;
   public static int categoryIndex;
   public static int[][] activeSlots;
   public static int lastStep;
   public static int lastPhase;
   public static int[] lightBody;
   public static int pendingDrop;
   public static int dropCount;
   public static int bufferCount;
   public static boolean clearedFlag;
   public static int mapWidth;
   public static int mapHeight;
   public static int mapX;
   public static int mapY;
   public static int viewX;
   public static int viewY;
   public static int viewW;
   public static int viewH;
   public static int[] keysA;
   public static int[] keysB;
   public static int[] keysC;
   public static int[] keysD;
   public static int[] keysE;
   public static int[] keysF;
   public static int[][] pinBodies;
   public static int subCount;
   public static int[][] magnetBodies;
   public static int[] dirtyCells;
   public static int dirtyCount;
   public static boolean shakeOn;
   public static int[] unplacedSlots;
   public static int maxTicks;
   public static int gameState;
   public static int stateTimer;
   public static int[][] gridSlots;
   public static Sprite[] frames;
   public static short[] widths;
   public static short[] heights;
   public static Sprite[] cachedSprites;
   public static short[] cachedX;
   public static short[] cachedY;
   public static int[] rowOrder;
   public static int[] rowOffsets;
   public static boolean[] flags3;
   public static int[] spawnPoint;
   public static int[] cellCenter;
   public static int[] boundMin;
   public static int[] boundMax;
   public static int[] boundsMin;
   public static int[] boundsMax;
   public static Enemy[] activeParts;
   public static int[] currentTransform;
   public static int[][][] ballExtents;
   public static int[][] cameraBox;
   public static int[] probeMin;
   public static int[] probeMax;
   public static int[] moveMin;
   public static int[] moveMax;
   public static int[] sweepMinX;
   public static int[] sweepMaxX;
   public static int[] sweepMinY;
   public static int[] sweepMaxY;
   public static int fallbackOffset;
   public static byte[][] frameTable2;
   public static byte[] frameCounts;
   public static Enemy[] enemies;
   public static int spareSlots;
   public static int enemyCount;
   public static int pivot;
   public static int[] scratchOne;
   public static int[] shuffleOrder;
   public static int[] pointA;
   public static int[] pointB;
   public static int[] pointC;
   public static int[] centerA;
   public static int[] fromPoint;
   public static int[] maxBox;
	public static int baseSpeed;
	public static int maxSpeed2;
    public static int flag = 0;
    private static boolean enabled;
    private static String promptText;
    /* Side flags of the recorded collision:
                NEG_X=1<<0,
                POS_X=1<<1,
                NEG_Y=1<<2,
                POS_Y=1<<3;*/
    /**
     * Most negative and positive bound, respectively
     */
    private static String pendingMessage = null;
	public static int delay = 0;
	private static boolean isPaused = false;
	private static boolean suspended;
	public static String questionText;
	public static String tipText;
	private static String playerName;
	private static int pendingState = 2000000000;
	public static int fadeTimer = 0;
	public static long playTime = 0L;
	private static final String[] languageNames = { "ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL",
			"PORTUGU\u00caS", "PORTUGU\u00caS BR" };
	private static final String[] languageCodes = { "en", "fr", "de", "it", "es", "pt", "ptbr" };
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
	private static String loadingText;
	private static int[] spriteIds;
	private static Sprite[] loadedSprites;
	// Object cache: keys kept sorted by their low 15 bits, values parallel.
	private static int[] sortedKeys = new int[8];
	private static Object[] sortedValues = new Object[8];
	private static int entryCount = 0;
	// Weighted progress bars.
	private static int[] barMax = new int[3];
	private static int[] barValue = new int[3];
	private static int[] barWeights = { 20, 10, 70 };
	private static int[] barResult = new int[2];
    public static GameCanvas game;
    public static int nextState;
    private static boolean soundEnabled;
    public static int menuMode = 0;
    public static int scrollTop;
    public static String subtitle;
    public static int menuIndex;
    public static int menuCount;
    public static int language;
    public static int speed;
    public static int roundEnd;
    public static int roundTimer;
    private static String dialogTitle;
    private static String dialogText;
    private static String dialogHint;
    public static int bonusTime;
    // ── Floating score labels ──────────────────────────────────────────────
    public static byte[] labelCellX = new byte[10];
    public static byte[] labelCellY = new byte[10];
    // ── Power-ups (8 = none) ───────────────────────────────────────────────
    public static int powerUpTimer;
    public static int powerUpStreak;
    public static int streakTimer;
    public static int livesBlinkTimer;
    public static Sprite lifeIcon;
    public static BitmapFont hudFont;
    // ── Tile board ─────────────────────────────────────────────────────────
    public static Image backgroundTile;
    public static boolean fullRedraw;
    public static int backgroundColor;
    public static Sprite backgroundSprite;
    // 游戏核心组件
    // 计数器
    public static int loopFlag = 0;
    public static String footerText;
    public static int renderX2;
    public static int renderY2;
    private static String nameD;
    // 状态变量
    public static int limitF;
    public static int scaleFactor;
    public static int startX;
    public static int startY;
    public static int maxCount;
    public static int count;
    public static int boundLeft;
    public static int boundTop;
    public static int boundRight;
    public static int boundBottom;
    public static byte phase2b;
    public static int speedCap;
    public static int baseSpeedInit;
    public static int lowThreshold;
    public static int highThreshold;
    public static int paramC;
    public static int paramD;
    public static int paramE;
    public static int paramF;
    public static int paramG;
    public static boolean looping;
    private static Font font;
    // 游戏模式
    public static int valueF;
    public static int spawnInterval;
    public static boolean pinned;
    public static int lowThresholdCopy;
    public static int highThresholdCopy;
    public static int valueC;
    public static int valueD;
    public static int valueE;
    public static int sceneCount;
    public static int phaseCopy;
    public static int spawnIndex;
    public static boolean spawning;
    public static int unplacedCount;
    private static String headerText;
    private static String menuText;
    private static String resultText;
    private static Object[] pendingArgs = new Object[8];
    public static int offsetX;
    public static int offsetY;
    public static int scrollX;
    public static int scrollY;
    public static int tickCount;
    public static int bonusTimer;
    public static int comboCount;
    public static int comboTimer;
    public static byte blastLevel;
	public static int subState = 0;
	private static String pendingText = null;
	public static int speedSetting = 2;
	public static String message;
	public static String status;
	public static String hint;
	public static int[] scores;
	public static String label;
	public static String[] texts;
	public static String[] lines;
	public static String footer;
	public static boolean[] unlocked;
	private static String textCache;
	private static char[][] glyphs;
	public static int[] point = new int[2];
	public static Object[] params = new Object[3];
	public static Object payload;
	public static int timer;
    public static int nextGameState;
    private static String languageCode = null;
    public static int optionCount = 2;
    public static int cursorX;
    public static int cursorY;
    public static String titleText;
    public static int textLines;
    private static String versionText;
    private static String vendorText;
    private static Node previousScreen;
    public static String scoreLabel;
    public static String levelLabel;
    public static String livesLabel;
    public static Node activeScreen = null;
    private static String[] textStrings;
    private static char[][] wrappedLines;
    public static Sprite backgroundImage;
    public static Sprite logoImage;
    public static Sprite fontImage;
    public static Sprite iconImage;
    public static Sprite arrowImage;
    public static Sprite frameImage;
    public static boolean repaintNeeded = true;
    public static int[] touchStart = new int[2];
    public static int[] touchEnd = new int[2];
    public static int keyState;
    private static Stack screenStack;
    private static String pauseText;
    public static boolean[] soundFlags = new boolean[4];
    public static short[][][] levelTables;
    public static short[] levelIndex;

   public static GameCanvas start2(MIDlet app) {
      state = -2;
      midlet = app;
      loading = true;
      engine = new GameCanvas();
      currentScreen = new Node(4);
      menuScreen = new Node(5);
      readManifestSettings();
      screenWidth = ((Displayable)engine).getWidth();
      screenHeight = ((Displayable)engine).getHeight() + canvasVariance;
      if (languageIndex != 7) {
         loadStrings();
      }

      ensureRecordStores(3);
      loadSettings();
      screens = new Node[]{new Node(0), new Node(1), new Node(2), new Node(3)};
      if (debugMode) {
         offscreenImage = Image.createImage(screenWidth, screenHeight);
      }

      updateState(0);
      return engine;
   }

   private static void startThread() {
      lastTickTime = System.currentTimeMillis();
      if (loaderThread == null) {
         loaderThread = new Thread(engine);
         loaderThread.start();
      }

   }

   private static boolean parseBooleanFlag(String value) {
      return value != null && value.toLowerCase().equals("true");
   }

   private static void readManifestSettings() {
      version = getAppProperty(midlet, "MIDlet-Version");
      String boolOneStr;
      if ((boolOneStr = getAppProperty(midlet, "ms-swapSoftKeys")) != null) {
         GameCanvas.setReady(parseBooleanFlag(boolOneStr.equals("1") ? "true" : "false"));
      }

      String demoStr;
      if ((demoStr = getAppProperty(midlet, "ms-demoMode")) != null) {
         activationStatus = Integer.parseInt(demoStr);
         if (activationStatus != mode) {
            activated = true;
            carryOver = 60000;
            attributeName = "";
         }
      }

      demoUrl = getAppProperty(midlet, "ms-demoUrl");
      String canvasVarianceStr;
      canvasVariance = (canvasVarianceStr = getAppProperty(midlet, "Glu-Canvas-Variance")) != null ? Integer.parseInt(canvasVarianceStr) : 0;
      String adSizeStr;
      if ((adSizeStr = getAppProperty(midlet, "ms-upSell")) != null) {
         ammo = Integer.parseInt(adSizeStr);
      }

      exitText = getAppProperty(midlet, "ms-upSellUrl");
      cheatsEnabled = parseBooleanFlag(getAppProperty(midlet, "Glu-Cheats-Enable"));
      parseBooleanFlag(getAppProperty(midlet, "Glu-No-Vibration"));
      demoMode = true;
      debugMode = true;
      counter = 0;
      getAppProperty(midlet, "Glu-Sound-Type");
      String backKeyCodeStr;
      backKeyCode = (backKeyCodeStr = getAppProperty(midlet, "Glu-Back-Key-Code")) != null ? Integer.parseInt(backKeyCodeStr) : -8;
      String languagesStr;
      if ((languagesStr = getAppProperty(midlet, "ms-multiLang")) == null) {
         languagesStr = "";
      }

      selectLanguage(languagesStr.equals("1") ? "multi" : languagesStr);
      bypassIntro = parseBooleanFlag(getAppProperty(midlet, "BYPASS_INTRO"));
      String bonusCountStr;
      if ((bonusCountStr = getAppProperty(midlet, "")) == null) {
      } else {
         Integer.parseInt(bonusCountStr);
      }
   }

   private static void loadStrings() {
      pushId(622134538);
      flushPending();
      helpText = getString(1629422731);
      errorText = getString(1629422730);
      middleLabel = getString(1629422732);
      hintText2 = getString(1629422734);
      rightLabel = getString(1629422733);
      extraLabel = getString(1629422735);
      banner = getString(1629422749);
      backLabel = getString(1629422772);
      infoText2 = getString(1629422773);
      selectLabel = getString(1629422774);
      levelData = loadIntArray(622134531);
      statusText = getString(1629422737);
      releaseLoaded();
   }

   private static void loadSettings() {
      int loaded = 0;
      if (hasRecordStore(0)) {
         byte[] data;
         try {
            data = readRecord(0, 1);
            DataInputStream stream;
            SoundPlayer.musicEnabled = (stream = new DataInputStream(new ByteArrayInputStream(data))).readBoolean();
            categoryIndex = stream.readInt();
            difficulty = stream.readInt();
            gameMode = stream.readInt();
            readHighScores(stream);
            stream.close();
            loaded = 1;
         } catch (IOException e) {
            recreateRecordStore(0);
            throw new RuntimeException("I/O Exception reading Data Store");
         }
      }

      if (loaded == 0) {
         SoundPlayer.musicEnabled = true;
         clearHighScores();
      }

   }

   private static void saveSettings() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream(512);
         DataOutputStream out;
         (out = new DataOutputStream(bytes)).writeBoolean(SoundPlayer.musicEnabled);
         out.writeInt(categoryIndex);
         out.writeInt(difficulty);
         out.writeInt(gameMode);
         writeHighScores(out);
         // pad the record to a fixed 512 bytes
         int padding = 512 - bytes.size();

         while (padding-- > 0) {
            bytes.write(0);
         }

         writeRecord(0, 1, bytes.toByteArray());
      } catch (IOException e) {
         throw new RuntimeException("Could not save settings");
      }
   }

   private static void selectLanguage(String lang) {
      if (lang == null) {
         lang = "";
      }

      int result;
      if (!lang.equals("multi")) {
         int index = 0;
         int start = 0;
         int end;

         // walk the language list until the requested code is found
         while ((end = "en\000fr\000de\000it\000es\000pt\000ptbr\000".indexOf(0, start)) != -1 && !"en\000fr\000de\000it\000es\000pt\000ptbr\000".substring(start, end).equals(lang)) {
            start = end + 1;
            ++index;
         }

         if (end == -1) {
            index = 0;
         }

         setBarIndex(readPackedInt("\000\016\000\017\000\020\000\021\000\022\000\023\000\024", index));
         result = readPackedInt("\000\000\000\001\000\002\000\003\000\004\000\005\000\006", index);
      } else {
         result = 7;
      }

      languageIndex = result;
   }

   static {
      int[] vals = {0, 0, 0};
      frameTable = new short[][][]{{{-1, -1, -1}, {-1, -1, -1}}, {{-1, -1, -1}, {-1, -1, -1}}, {{48, 32, 0}, {96, 72, 24}}, {{0, 32, 32}, {0, 72, 56}}, {{16, 16, 16}, {48, 48, 48}}, {{0, 0, 24}, {32, 0, 64}}};
      paletteData = new byte[]{0, 0, 0, 0, 24, 0, 48, 32, 0, 0, 32, 32, 16, 16, 16, 0, 0, 24};
      packedLevels = new short[483];
      timerActive = new boolean[5];
      timerRemaining = new int[5];
      timerReload = new int[5];
      highScores = new int[6][5];
      highScoreLevels = new int[6][5];
      animationValue = 0;
      recordCount = 0;
      random = new Random(System.currentTimeMillis());
      sineTable = new byte[]{0, 4, 9, 13, 18, 22, 27, 31, 36, 40, 44, 49, 53, 58, 62, 66, 71, 75, 79, 83, 88, 92, 96, 100, 104, 108, 112, 116, 120, 124, -128, -124, -120, -117, -113, -109, -106, -102, -98, -95, -91, -88, -85, -81, -78, -75, -72, -69, -66, -63, -60, -57, -54, -52, -49, -46, -44, -41, -39, -37, -34, -32, -30, -28, -26, -24, -22, -20, -19, -17, -15, -14, -13, -11, -10, -9, -8, -7, -6, -5, -4, -3, -2, -2, -1, -1, -1, -1, -1, -1};
      tempVector = new int[2];
      messages = null;
      messageFont = Font.getFont(0, 0, 8);
      pairsA = new int[2][2];
      pairsB = new int[2][2];
      tempA = new int[2];
      tempB = new int[2];
      tempC = new int[2];
      levelBounds = new int[][]{{0, 0}, {0, 10000}, {0, 20000}, {0, 40000}, {1, 25000}, {1, 50000}};
      stepTable = new int[]{686, 1024, 1126};
      towers = new int[10][27];
      hitCounts = new int[23];
      hitFlags = new int[21];
      bots = new Trail[5];
      routeWalls = new int[18];
      routeCoins = new int[19];
      routeEnemies = new int[5][20];
      routeItems = new int[17];
      routeMasks = new int[]{570754000, 570819555, 570885112, 570950668, 571016224, 571081780};
      lastIndex = -1;
      activeSlots = new int[20][5];
      lightBody = new int[18];
      keysA = new int[23];
      keysB = new int[23];
      keysC = new int[23];
      keysD = new int[23];
      keysE = new int[23];
      keysF = new int[23];
      pinBodies = new int[10][22];
      magnetBodies = new int[2][45];
      dirtyCells = new int[21];
      unplacedSlots = new int[483];
      gridSlots = new int[20][17];
      frames = new Sprite[24];
      widths = new short[24];
      heights = new short[24];
      cachedSprites = new Sprite[22];
      cachedX = new short[22];
      cachedY = new short[22];
      rowOrder = new int[2];
      rowOffsets = new int[24];
      flags3 = new boolean[9];
      spawnPoint = new int[2];
      cellCenter = new int[2];
      boundMin = new int[2];
      boundMax = new int[2];
      boundsMin = new int[2];
      boundsMax = new int[2];
      activeParts = new Enemy[50];
      currentTransform = new int[2];
      ballExtents = new int[3][2][2];
      cameraBox = new int[2][2];
      probeMin = new int[2];
      probeMax = new int[2];
      moveMin = new int[2];
      moveMax = new int[2];
      sweepMinX = new int[2];
      sweepMaxX = new int[2];
      sweepMinY = new int[2];
      sweepMaxY = new int[2];
      frameTable2 = new byte[][]{
         {1, 1, 1, 1, 2, 2, 2, 0, 0, 2, 1, 2, 2, 4, 1, 1, 1, 1, 8, 4, 4, 0, 0, 0},   // theme 0: 19 images
         {1, 1, 1, 1, 2, 2, 2, 0, 0, 2, 1, 2, 2, 4, 1, 1, 1, 1, 8, 4, 4, 3, 5, 0},   // theme 1: 21 images
         {2, 2, 2, 2, 2, 2, 2, 0, 0, 2, 1, 2, 2, 4, 2, 2, 2, 2, 8, 4, 4, 0, 0, 1},   // theme 2: 20 images
         {2, 2, 2, 2, 2, 2, 2, 0, 0, 2, 1, 2, 2, 4, 2, 2, 2, 2, 0, 4, 4, 3, 0, 1},   // theme 3: 20 images
         {2, 2, 2, 2, 2, 2, 2, 0, 0, 2, 1, 2, 2, 4, 2, 2, 2, 2, 8, 4, 0, 0, 5, 1},   // theme 4: 20 images
         {2, 2, 2, 2, 2, 2, 2, 0, 0, 2, 1, 2, 2, 4, 2, 2, 2, 2, 0, 4, 4, 0, 5, 1}   // theme 5: 20 images
      };
      frameCounts = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 4, 4, 4, 2, 2, 2, 1, 1, 1, 2, 4, 0};
      enemies = new Enemy[50];
      scratchOne = new int[2];
      shuffleOrder = new int[21];
      pointA = new int[2];
      pointB = new int[2];
      pointC = new int[2];
      centerA = new int[2];
      fromPoint = new int[2];
      maxBox = new int[2];
   }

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
        activeDialog.x = 0;
        activeDialog.y = secondaryMenu.regionHeight + footerBox.regionHeight + (screenHeight > 96 ? 2 : 1);
        activeDialog.width = screenWidth;
        activeDialog.height = screenHeight - secondaryMenu.regionHeight - footerBox.regionHeight - (screenHeight > 96 ? 4 : 2) - bodyFont.lineHeight;
        margin = leftEdge.regionWidth + 4;
    }

    private static void layoutMenuItems() {
        int arrowHeight = arrowBox.regionHeight;
        itemHeight = bodyFont.lineHeight + bottomSprite.regionHeight + 6;
        computeLayout();
        itemSpacing = screenHeight > 96 ? 10 : 2;
        activeDialog.y += arrowHeight;
        activeDialog.height -= arrowHeight;
        int visible = activeDialog.height / (itemHeight + itemSpacing);
        int remainder = activeDialog.height % (itemHeight + itemSpacing);
        int length = items.length;
        if (visible > length) {
            activeDialog.y += (visible - length) * ((itemHeight + itemSpacing) / 2);
            activeDialog.height -= (visible - length) * (itemHeight + itemSpacing);
        }
        activeDialog.y += remainder / 2;
        activeDialog.height -= remainder;
        visibleCount = Math.min(length, visible);
        scrollOffset = 0;
    }

    private static void layoutWrappedText(String text) {
        computeLayout();
        int arrowHeight = arrowBox.regionHeight;
        activeDialog.y += arrowHeight;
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
                    bottomRightCorner = loadSprite(1645020291);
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

	private static void paintFrame(Graphics graphics) {
		if (!dirty) {
			sleep(85L);
			return;
		}

		final int x = activeDialog.x;
		final int y = activeDialog.y;
		final int width = activeDialog.width;
		final int height = activeDialog.height;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		switch (activeDialog.order) {
			case 0:
				paintTitle(graphics);
				paintItems(graphics);
				break;
			case 1:
			case 4:
				paintTitle(graphics);
				paintScrollingText(graphics);
				break;
			case 2:
				graphics.setColor(0xF2B700);
				graphics.drawRect(x, y, width - 1, height - 1);
				graphics.fillRect(x + 2, y + 2, (width - 4) * itemCodes[0]
						/ itemCodes[1], height - 4);
				dirty = true;
				return;
			case 3: {
				if (menuPhase == 0) {
					fillScreen(graphics, 0xFFFFFF);
				} else if (menuPhase == 1) {
					fillScreen(graphics, 0x04026C);
				}
				int ox = x, oy = y;
				if (sprites[0].regionHeight > screenHeight) {
					ox = oy = 0;
				}
				sprites[0].drawAnchored(graphics, ox, oy, 20);
				if (activated && menuPhase == 1) {
					// outline the text by drawing it shifted in black first
					int color = bodyFont.color;
					final String message = getString(1629422775);
					bodyFont.color = 0;
					bodyFont.drawString(graphics, message, (screenWidth >> 1) - 1,
							(2 * screenHeight) / 3 - 1, 17);
					bodyFont.drawString(graphics, message, (screenWidth >> 1) - 1,
							(2 * screenHeight) / 3 + 1, 17);
					bodyFont.drawString(graphics, message, (screenWidth >> 1) + 1,
							(2 * screenHeight) / 3 - 1, 17);
					bodyFont.drawString(graphics, message, (screenWidth >> 1) + 1,
							(2 * screenHeight) / 3 + 1, 17);
					bodyFont.color = color;
					bodyFont.drawString(graphics, message, screenWidth >> 1,
							(2 * screenHeight) / 3, 17);
				}
				break;
			}
			default:
				break;
		}
		dirty = false;
	}

	private static void paintTitle(Graphics graphics) {
		secondaryMenu.drawAnchored(graphics, screenWidth >> 1, 0, 17);
		footerBox.drawAnchored(graphics, screenWidth >> 1,
				secondaryMenu.regionHeight, 17);
		if (caption != null) {
			bodyFont.drawString(graphics, caption, screenWidth >> 1,
					(secondaryMenu.regionHeight + (footerBox.regionHeight >> 1))
							- (bodyFont.lineHeight >> 1) - 2, 17);
		}
		if (panelTop != null) {
			int px = 0;
			int py = secondaryMenu.regionHeight + footerBox.regionHeight;
			while (px < screenWidth) {
				panelTop.drawAnchored(graphics, px, py, 20);
				px += panelTop.regionWidth;
			}
		}
	}

	private static void paintPanel(Graphics graphics, int x, int y, int w,
			int h, int color) {
		graphics.setColor(color);
		graphics.fillRect(x + (bottomSprite.regionWidth / 2),
				y + (bottomSprite.regionHeight / 2), w
						- bottomSprite.regionWidth,
				h - bottomSprite.regionHeight);
		int px = x + bottomSprite.regionWidth;
		int py = y;
		while (px < (x + w) - bottomSprite.regionWidth) {
			iconBox.draw(graphics, px, py);
			px += iconBox.regionWidth;
		}
		px = x + bottomSprite.regionWidth;
		py = (y + h) - bossSprite.regionHeight;
		while (px < (x + w) - bottomRightCorner.regionWidth) {
			bossSprite.draw(graphics, px, py);
			px += bossSprite.regionWidth;
		}
		for (px = x, py = y + bottomSprite.regionHeight; py < ((y + h) - bottomSprite.regionHeight); py += leftEdge.regionHeight) {
			leftEdge.draw(graphics, px, py);
		}

		for (px = (x + w) - bulletSprite.regionWidth, py = y + scrollBarBox.regionHeight; py < ((y + h) - bottomRightCorner.regionHeight); py += bulletSprite.regionHeight) {
			bulletSprite.draw(graphics, px, py);
		}

		bottomSprite.draw(graphics, x, y);
		scrollBarBox.draw(graphics, (x + w) - scrollBarBox.regionWidth, y);
		bottomRightCorner.draw(graphics, (x + w)
				- bottomRightCorner.regionWidth, (y + h)
				- bottomRightCorner.regionHeight);
		bigSprite.draw(graphics, x, (y + h) - bigSprite.regionHeight);
	}

	private static void paintItems(Graphics graphics) {
		int x = activeDialog.x;
		int y = activeDialog.y;
		int width = activeDialog.width;
		int index = 0;
		if (items.length > visibleCount) {
			final int py = (y - checkboxBox.regionHeight) - 2;
			arrowBox.drawAnchored(graphics, width >> 1, py, 17);
		}
		final int ww = (3 * width) / 4;
		final int px = (width - ww) / 2;
		for (index = scrollOffset; index < scrollOffset + visibleCount; index++) {
			int color;
			if (index == selectedItem) {
				int py = y + ((itemHeight - borderBox.regionHeight) >> 1);
				borderBox.draw(graphics, (x + px - 1) - borderBox.regionWidth,
						py);
				color = 0xB90555;
				if (flags2 != null && !flags2[index]) {
					color = 0x7F7F7F;
				}
				paintPanel(graphics, x + px, y, ww, itemHeight, color);
			} else if (flags2 != null && !flags2[index]) {
				paintPanel(graphics, x + px, y, ww, itemHeight, 0x7F7F7F);
			} else {
				paintPanel(graphics, x + px, y, ww, itemHeight, 0x0428E5);
			}
			graphics.setColor(0xFFFFFF);
			bodyFont.drawString(graphics, items[index], width >> 1, y
					+ (itemHeight - bodyFont.lineHeight) / 2, 17);
			y += itemHeight + itemSpacing;
		}
		if (items.length > visibleCount) {
			final int py = (y - itemSpacing) + 2;
			checkboxBox.drawAnchored(graphics, width >> 1, py, 17);
		}
	}

	private static void paintScrollingText(Graphics graphics) {
		final int x = activeDialog.x;
		final int y = activeDialog.y;
		final int width = activeDialog.width;
		final int height = activeDialog.height;
		if (glyphRows == null) {
			return;
		}
		final int marginH = (arrowBox.regionHeight);
		paintPanel(graphics, x + 2, y - marginH, width - 4, height + (2
				* marginH), 0x0428E5);
		int py = 0;
		if (scrollOffset > 0) {
			py = ((y - marginH) + iconBox.regionHeight);
			arrowBox.drawAnchored(graphics, width >> 1, py, 17);
		}
		if (scrollOffset < itemCount - 1) {
			py = (y + height) - bossSprite.regionHeight;
			checkboxBox.drawAnchored(graphics, width >> 1, py, 17);
		}
		graphics.setColor(0xFFFFFF);
		int posX;
		py = y + margin;
		for (int index = scrollOffset; index < scrollOffset + visibleCount; py += getLineHeight(), index++) {
			int anchor = 20;
			int textOffset = 0;
			posX = x + margin;

			// a leading control char selects centred (11) or right (12) alignment
			switch (glyphRows[0][glyphRows[1][index]]) {
				case 11:
					posX = (x + (width / 2)) - ((width % 2) << 1);
					anchor = 17;
					textOffset = 1;
					break;

				case 12:
					posX = posX + getInnerWidth();
					anchor = 24;
					textOffset = 1;
					break;
			}

			bodyFont.drawChars(graphics, glyphRows[0],
					glyphRows[1][index] + textOffset,
					glyphRows[2][index] - textOffset, posX, py + caretPos / 2,
					x, y, width, height, anchor);
		}
	}

	private static int getInnerWidth() {
		return activeDialog.width - (2 * margin);
	}

	private static int getInnerHeight() {
		return activeDialog.height - (2 * margin);
	}

	private static int getLineHeight() {
		return bodyFont.lineHeight + caretPos;
	}

	private static void setCurrentWidget(Node node) {
		if (node == activeDialog) {
			return;
		}
		if (activeDialog != null) {
			final Object[] nodeData = activeDialog.args;
			((int[]) nodeData[0])[0] = selectedItem;
			((int[]) nodeData[0])[1] = visibleCount;
			((int[]) nodeData[0])[2] = itemCount;
			((int[]) nodeData[0])[3] = scrollOffset;
			((int[]) nodeData[0])[4] = caretPos;
			nodeData[1] = sprites;
			nodeData[2] = bodyFont;
			nodeData[3] = items;
			nodeData[4] = itemCodes;
			nodeData[5] = glyphRows;
		}
		Object[] targetData;
		if ((targetData = node.args) == null) {
			targetData = new Object[6];
			targetData[0] = new int[5];
			node.args = targetData;
		}
		selectedItem = ((int[]) targetData[0])[0];
		visibleCount = ((int[]) targetData[0])[1];
		itemCount = ((int[]) targetData[0])[2];
		scrollOffset = ((int[]) targetData[0])[3];
		caretPos = ((int[]) targetData[0])[4];
		sprites = (Sprite[]) targetData[1];
		bodyFont = (BitmapFont) targetData[2];
		items = (String[]) targetData[3];
		itemCodes = (int[]) targetData[4];
		glyphRows = (char[][]) targetData[5];
		activeDialog = node;
	}

	private static void initSprite(int[] sprite) {
		resetState(sprite);
		sprite[15] = 0;
		sprite[16] = baseSpeed;
		sprite[20] = maxSpeed2;
		sprite[19] = (nextRandom(sprite[20]) + nextRandom(sprite[20])) >> 1;
		setSpriteType(sprite, 11);
		sprite[17] = 3;
		sprite[18] = 1;
		getCellCenter(18, 0, sprite);
		sprite[21] = 18 + randomBetween(3, 5);
		if (sprite[21] > 23) {
			sprite[21] = 23;
		}
	}

	private static void updateSprite(int[] sprite) {
		resetSprite(sprite, true);
	}

	private static void resetSprite(int[] sprite, boolean stopped) {
		sprite[15] = 0;
		sprite[20] = maxSpeed2;
		sprite[19] = (nextRandom(sprite[20]) + nextRandom(sprite[20])) >> 1;
		if (stopped) {
			updateBounds(sprite);
		}
	}

	private static void stepSprite(int[] sprite, int dt) {
		advanceAnimation2(sprite, dt);
		if (sprite[15] == 0) {
			if (sprite[19] > 0) {
				sprite[16] = baseSpeed;
				sprite[20] = maxSpeed2;
				if (sprite[19] > sprite[20]) {
					sprite[19] = (nextRandom(sprite[20]) + nextRandom(sprite[20])) >> 1;
				} else {
					sprite[19] -= dt;
				}
				if (sprite[19] <= 0) {
					sprite[19] = 0;
					sprite[15] = 1;
					int offsetY = 0;
					if (nextRandom(100) < 30) {
						sprite[17] = 3;
						sprite[18] = 1;
					} else {
						sprite[17] = 2;
						offsetY = 20;
						sprite[18] = 0;
					}
					getCellCenter(18, offsetY, sprite);
					return;
				}
			}
			return;
		}

		updateBounds(sprite);
		copyVector(anchorState, sprite);
		moveSprite(sprite, dt);
		getCellCenter(18, 0, cameraOffset);
		final int topY = cameraOffset[1];
		getCellCenter(23, 0, cameraOffset);
		final int bottomY = cameraOffset[1];
		boolean up = sprite[1] < anchorState[1];

		final int i = (sprite[1] >> 10) / 15;
		final int j = (sprite[0] >> 10) / 15;
		if (j >= 0 && j <= 20) {
			if (up && i <= sprite[21] || !up && i >= sprite[21]) {
				boolean flag3 = false;
				getCellCenter(i, j, cameraOffset);
				if (up && sprite[1] <= cameraOffset[1] || sprite[1] == topY) {
					up = true;
					if (nextRandom(100) < 55) {
						sprite[17] = 0;
					} else {
						sprite[17] = sprite[18] == 1 ? 3 : 2;
					}
					flag3 = true;
					sprite[1] = cameraOffset[1];
				} else if (!up && sprite[1] >= cameraOffset[1] || sprite[1] == bottomY) {
					up = false;
					if (nextRandom(100) < 55) {
						sprite[17] = 1;
					} else {
						sprite[17] = sprite[18] == 1 ? 5 : 4;
					}
					flag3 = true;
					sprite[1] = cameraOffset[1];
				}
				if (flag3) {
					cameraOffset[0] = sprite[0];
					cameraOffset[1] = sprite[1];
					up = !up;
					int targetRow = i;
					if (up && i > 18) {
						targetRow -= nextRandom(i - 18 + 1);
						if (targetRow < 18) {
							targetRow = 18;
						}
					} else if (!up && i < 23) {
						targetRow += nextRandom(24 - i);
						if (targetRow > 23) {
							targetRow = 23;
						}
					}
					sprite[21] = targetRow;
				}
			}
		} else {
			updateSprite(sprite);
		}
		int[] cell = getCell(i, j);
		if (cell != null && cell[0] != 0) {
			setTileType(cell, 0);
		}
		updateBounds(sprite);
	}

	private static void drawSprite(int[] sprite, Graphics graphics) {
		if (sprite[15] == 0) {
			return;
		}
		drawSprite4(sprite, graphics);
	}

	private static void moveSprite(int[] sprite, int dt) {
		if (sprite[15] == 0) {
			return;
		}
		// 724 / 1024 is about 1 / sqrt(2), used for diagonal directions
		switch (sprite[17]) {
			case 0:
				scratchInts[0] = 0;
				scratchInts[1] = sprite[16];
				break;

			case 1:
				scratchInts[0] = 0;
				scratchInts[1] = -sprite[16];
				break;

			case 2:
				scratchInts[0] = ((724 * -sprite[16]) >> 10);
				scratchInts[1] = ((724 * sprite[16]) >> 10);
				break;

			case 3:
				scratchInts[0] = ((724 * sprite[16]) >> 10);
				scratchInts[1] = ((724 * sprite[16]) >> 10);
				break;

			case 4:
				scratchInts[0] = ((724 * -sprite[16]) >> 10);
				scratchInts[1] = ((724 * -sprite[16]) >> 10);
				break;

			case 5:
				scratchInts[0] = ((724 * sprite[16]) >> 10);
				scratchInts[1] = ((724 * -sprite[16]) >> 10);
				break;

			default:
				scratchInts[0] = 0;
				scratchInts[1] = 0;
				break;
		}
		copyVector(anchorState, sprite);
		sprite[0] += (scratchInts[0] * dt) >> 10;
		sprite[1] += (scratchInts[1] * dt) >> 10;
		getCellCenter(18, 0, cameraOffset);
		final int ty = cameraOffset[1];
		getCellCenter(23, 0, cameraOffset);
		final int by = cameraOffset[1];
		int ay = anchorState[1];
		final int sy = sprite[1];
		boolean upwards;
		if ((upwards = (sprite[1] < anchorState[1])) && sy < ty) {
			sprite[0] = anchorState[0]
					+ (ty - ay) * (sprite[0] - anchorState[0]) / (sy - ay);
			sprite[1] = ty;
		} else if (!upwards && sy > by) {
			sprite[0] = anchorState[0]
					+ (by - ay) * (sprite[0] - anchorState[0]) / (sy - ay);
			sprite[1] = by;
		}
	}

	private static int[] getVelocity(int log) {
		if (log == 1) {
			velocity[0] = (6 << 10);
		} else {
			velocity[0] = -(6 << 10);
		}
		velocity[1] = 0;
		return velocity;
	}

	private static int getSpeedLimit(int log) {
		if (log == 1) {
			return 8192;
		}
		return 8192;
	}

	private static void spawnSprite(int[] sprite, int speedLimit) {
		resetState(sprite);
		sprite[16] = speedLimit;
		sprite[15] = 0;
		setSpriteState(sprite, 0, (-1 << 10));
		setSpriteType(sprite, 10);
		sprite[17] = 0;
	}

	private static void setSpriteFacing(int[] sprite, boolean flag) {
		sprite[17] = flag ? 1 : 0;
		if (flag) {
			int index = 0;
			if (sprite[18] < 0) {
				index = 16;
			} else if (sprite[18] == 0) {
				index = 17;
			} else {
				index = 18;
			}
			sprite[2] = cachedX[index] << 10;
			sprite[3] = cachedY[index] << 10;
			sprite[11] = frameCounts[index];
			sprite[4] = 0;
		} else {
			sprite[2] = widths[10] << 10;
			sprite[3] = heights[10] << 10;
		}
	}

	private static void setSpriteState(int[] sprite, int state, int speed) {
		sprite[18] = state;
		sprite[19] = speed;
	}

	private static void setSpriteMode(int[] sprite, int mode) {
		if (sprite[15] == mode) {
			return;
		}
		if (mode == 0) {
			computeBounds3(sprite, fromPoint, maxBox);
			markRegion(fromPoint, maxBox);
		}
		sprite[15] = mode;
	}

	private static void updateSpriteBounds(int[] sprite, int mode) {
		if (sprite[15] == 0) {
			return;
		}
		advanceAnimation2(sprite, mode);
		if (sprite[23] == 6) {
			advanceSprite(sprite, mode);
		} else {
			advanceSprite(sprite, sprite[22]);
		}
		if (sprite[1] + (sprite[3] >> 1) < 0
				|| (sprite[0] + (sprite[2] >> 1) < 0)
				|| (sprite[0] - (sprite[2] >> 1) >= 322560)) {
			sprite[15] = 0;
		}
	}

	private static void renderSprite(int[] sprite, Graphics graphics) {
		if (sprite[15] == 0) {
			return;
		}
		if (sprite[17] == 1) {
			int index = 0;
			if (sprite[18] < 0) {
				index = 16;
			} else if (sprite[18] == 0) {
				index = 17;
			} else {
				index = 18;
			}
			final Sprite current = cachedSprites[index];
			final int rw = cachedX[index];
			final int rh = cachedY[index];
			final int px = (sprite[0] >> 10) - (rw >> 1) + offsets[0][0];
			final int py = (sprite[1] >> 10) - (rh >> 1) + offsets[0][1];
			if (sprite[11] == 1) {
				current.draw(graphics, px, py);
			} else {
				current.drawClipped(graphics, 0, rh * sprite[4], rw, rh, px,
						py, 20);
			}
		} else {
			drawSprite4(sprite, graphics);
		}
		updateBounds(sprite);
	}

	private static void copySpriteState(int[] sprite, int[] other) {
		if (sprite[15] == 1) {
			return;
		}
		sprite[0] = other[0];
		if (difficulty == 1) {
			sprite[1] = other[1] - (1 << 10);
		} else {
			sprite[1] = other[1] + fallbackOffset;
		}
		sprite[15] = 1;
	}

	private static int[] getOffsets(int[] sprite) {
		if (sprite[18] < 0) {
			offsetScratch[0] = -(sprite[2] >> 1) + 2560;
		} else if (sprite[18] > 0) {
			offsetScratch[0] = 0;
		} else {
			offsetScratch[0] = (sprite[2] >> 1) - 2560;
		}
		offsetScratch[1] = -(sprite[3] >> 1) + 2560;
		return offsetScratch;
	}

	private static void recordHit(
			int[] sprite, int distance, int reason,
			Object other, int otherFlags, int otherType) {
		if (sprite[22] == -1 || distance < sprite[22]) {
			sprite[22] = distance;
			attachedSprites[sprite[25]] = other;
			sprite[20] = otherFlags;
			sprite[21] = otherType;
			sprite[23] = reason;
		}
	}

	private static void clearHit(int[] sprite) {
		sprite[21] = -1;
		sprite[20] = -1;
		attachedSprites[sprite[25]] = null;
		sprite[22] = -1;
		sprite[23] = 6;
	}

	private static void advanceSprite(int[] sprite, int time) {
		if (sprite[15] == 0) {
			return;
		}
		moveScratch[0] = sprite[18]
				* ((sprite[16] * time) >> 10) >> 10;
		moveScratch[1] = sprite[19]
				* ((sprite[16] * time) >> 10) >> 10;
		addVector(sprite, sprite, moveScratch);
	}

    private static void handleBallHit(int[] ball) {
        if (ball[23] == 6) {
            return;
        }
        if (ball[23] == 0) {
            advanceSprite(ball, ball[22]);
            int tileX = ball[20];
            int tileY = ball[21];
            int[] tile;
            if ((tile = getCell(tileX, tileY)) != null) {
                switch (tile[0]) {
                    case 1:
                    case 2:
                    case 3:
                        if (!isTileHidden(tile)) {
                            setTileType(tile, tile[0] + 1);
                            getCellCenter(tileX, tileY, pendingCarState);
                            trySpawnEntity(pendingCarState, true);
                        }
                        break;
                    case 4:
                        awardPoints(1);
                        setTileType(tile, 0);
                        getCellCenter(tileX, tileY, pendingCarState);
                        trySpawnEntity(pendingCarState, true);
                        break;
                    default:
                        break;
                }
            }
            ball[15] = 0;
            return;
        }
        if (ball[23] == 1) {
            if (attachedSprites[ball[25]] != null) {
                Enemy enemy = (Enemy) attachedSprites[ball[25]];
                int tileX = ball[20];
                int tileY = ball[21];
                getCellCenter(tileX, tileY, scratchState);
                if (enemy.state != 4) {
                    enemy.setPosition(scratchState);
                }
                int oldState = enemy.state;
                boolean destroyed = true;
                if (tileX < 23) {
                    if (frameTable2[difficulty][18] > 0) {
                        if (enemy.state == 4) {
                            if (enemy.timer >= 6) {
                                destroyed = false;
                            }
                        } else {
                            int[] tile;
                            if ((tile = getCell(tileX, tileY)) != null) {
                                setTileType(tile, 0);
                                enemy.setState(4);
                            }
                        }
                    } else {
                        enemy.setState(3);
                    }
                } else {
                    enemy.setState(3);
                }
                if (destroyed) {
                    // wake up the neighbours in the enemy chain
                    int index;
                    if ((index = enemy.index) < enemyCount - 1
                            && (enemies[index + 1].state == 1 || enemies[index + 1].state == 2)) {
                        enemies[index + 1].setState(0);
                    }
                    if (index > 0 && enemies[index - 1].state == 1) {
                        enemies[index - 1].setState(2);
                    }
                    enemy.onHit();
                    if (oldState == 0) {
                        addScore(100);
                    } else {
                        awardPoints(10);
                    }
                }
                checkEnemiesCleared();
                ball[15] = 0;
                return;
            }
        } else {
            if (ball[23] == 2) {
                int[] target;
                updateSprite(target = (int[]) attachedSprites[ball[25]]);
                fireGuidedShot(target);
                int column = gridRow(target);
                int row = gridColumn(target);
                int distance = Math.abs(column - gridRow(playerCar));
                // the closer to the player, the more points
                int points = 300;
                if (distance < 2) {
                    points = 900;
                } else if (distance < 4) {
                    points = 600;
                }
                addScore(points);
                addLabel(column, row, points);
                playIdleSound();
                spawnNext(target);
                ball[15] = 0;
                return;
            }
            if (ball[23] == 3) {
                int[] target;
                if ((target = (int[]) attachedSprites[ball[25]])[15] == 1) {
                    advanceDeath(target);
                    ball[15] = 0;
                    if (target[15] == 0) {
                        spawnNext(target);
                    }
                }
                playIdleSound();
                return;
            }
            if (ball[23] == 4) {
                int[] target = (int[]) attachedSprites[ball[25]];
                addScore(1000);
                spawnNext(target);
                fireGuidedShot(target);
                deactivate(target);
                ball[15] = 0;
                playIdleSound();
            }
        }
    }

    private static void initPlayer(int x, int y, int maxSpeedX, int speedY, int acceleration, int ballSpeed) {
        resetState(playerCar);
        gripFactor = maxSpeedX;
        velocityX = 0;
        turnRate = speedY;
        velocityY = 0;
        accel2 = acceleration;
        playerCar[0] = x;
        playerCar[1] = y;
        crashed = false;
        finished = false;
        activeSprites = 1;
        cameraFollows = true;
        autoDrive = true;
        setSpriteType(playerCar, 9);
        for (int i = 0; i < 3; i++) {
            spawnSprite(ballBodies[i], ballSpeed);
            ballBodies[i][25] = i;
        }
        setBallCount(1);
    }

    private static void crashPlayer() {
        if (finished) {
            return;
        }
        crashed = true;
        playerCar[4] = 0;
        playerCar[5] = 100;
        setSpriteType(playerCar, 19);
    }

    private static void resetBalls() {
        for (int i = 0; i < 3; i++) {
            setSpriteMode(ballBodies[i], 0);
        }
    }

    private static void setBallCount(int count) {
        if (count > 3) {
            count = 3;
        }
        if (activeSprites == count) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            setSpriteMode(ballBodies[i], 0);
        }
        activeSprites = count;
        if (count == 3) {
            // fan the three balls out to the left, up and right
            setSpriteState(ballBodies[0], -724, -724);
            setSpriteState(ballBodies[1], 0, -1024);
            setSpriteState(ballBodies[2], 724, -724);
            for (int i = 0; i < count; i++) {
                setSpriteFacing(ballBodies[i], true);
            }
        } else {
            setSpriteState(ballBodies[0], 0, -1024);
        }
    }

    private static void movePlayer(int elapsed) {
        if (finished) {
            return;
        }
        int minX = playerCar[2] >> 1;
        int maxX = 322560 - (playerCar[2] >> 1);
        int maxY;
        int minY = (maxY = 368640 - (playerCar[3] >> 1)) - 46080;
        if (crashed) {
            return;
        }
        int newVelocityY;
        if (autoDrive) {
            velocityX = flags3[1] ? -gripFactor
                    : flags3[5] ? velocityX - accel2 * elapsed / 1000
                    : flags3[2] ? gripFactor
                    : flags3[6] ? velocityX + accel2 * elapsed / 1000
                    : 0;
            newVelocityY = flags3[7] ? -turnRate : flags3[8] ? turnRate : 0;
        } else {
            velocityX = 0;
            newVelocityY = 0;
        }
        velocityY = newVelocityY;
        playerCar[0] += velocityX * elapsed / 1000;
        playerCar[1] += velocityY * elapsed / 1000;
        if (playerCar[0] <= minX) {
            playerCar[0] = minX;
        } else if (playerCar[0] >= maxX) {
            playerCar[0] = maxX;
        }
        if (playerCar[1] <= minY) {
            playerCar[1] = minY;
        } else if (playerCar[1] >= maxY) {
            playerCar[1] = maxY;
        }
        if (playerCar[0] <= minX) {
            playerCar[0] = minX;
            velocityX = 0;
        } else if (playerCar[0] >= maxX) {
            playerCar[0] = maxX;
            velocityX = 0;
        }
        if (playerCar[1] <= minY) {
            playerCar[1] = minY;
        } else {
            if (playerCar[1] < maxY) {
                return;
            }
            playerCar[1] = maxY;
        }
        velocityY = 0;
    }

    private static void updatePlayer(int elapsed) {
        if (finished) {
            return;
        }
        copyVector(prevState, playerCar);
        if (crashed) {
            playerCar[5] -= elapsed;
            if (playerCar[5] <= 0) {
                playerCar[4]++;
                if (playerCar[4] >= playerCar[11]) {
                    crashed = false;
                    finished = true;
                } else {
                    playerCar[5] = 100;
                }
                updateBounds(playerCar);
            }
            if (crashed) {
                return;
            }
        }
        if (finishRound == 6) {
            movePlayer(elapsed);
        }
        if (velocityX == 0 && (difficulty == 0 || difficulty == 1)) {
            playerCar[4] = 0;
        } else {
            playerCar[14] = velocityX != 0 ? 0 : 150;
            advanceAnimation2(playerCar, elapsed);
        }
        copyVector(carSnapshot, playerCar);
        copyVector(playerCar, prevState);
        updateBounds(playerCar);
        copyVector(playerCar, carSnapshot);
        updateBounds(playerCar);
        // balls stay on the paddle while none of them is in flight
        if (cameraFollows) {
            int i;
            for (i = 0; i < activeSprites && ballBodies[i][15] != 1; i++) {
            }
            if (i == activeSprites) {
                for (int j = 0; j < activeSprites; j++) {
                    copySpriteState(ballBodies[j], playerCar);
                }
            }
        } else if (flags3[0]) {
            int i;
            for (i = 0; i < activeSprites && ballBodies[i][15] != 1; i++) {
            }
            if (i == activeSprites) {
                for (int j = 0; j < activeSprites; j++) {
                    copySpriteState(ballBodies[j], playerCar);
                }
            }
        }
    }

    private static void drawPlayerAndBalls(Graphics graphics) {
        for (int i = 0; i < activeSprites; i++) {
            renderSprite(ballBodies[i], graphics);
        }
        if (finished) {
            return;
        }
        drawSprite4(playerCar, graphics);
    }

    private static int[] getLaunchOffset() {
        horizonRect[0] = 0;
        horizonRect[1] = (playerCar[3] >> 1) - 6144;
        return horizonRect;
    }

    /** Keeps the earliest collision found during this frame. */
    private static void recordCollision(int time, int type, Object target, int row, int column, int sides) {
        if (gameSpeed == -1 || time < gameSpeed) {
            gameSpeed = time;
            selection = target;
            targetX = row;
            targetY = column;
            finishRound = type;
            drag = sides;
        }
    }

    private static void clearCollision() {
        targetY = -1;
        targetX = -1;
        selection = null;
        gameSpeed = -1;
        finishRound = 6;
    }

    private static void resolveCollision(int elapsed) {
        if (finishRound == 0) {
            updateBounds(playerCar);
            movePlayer(gameSpeed);
            offset[0] = 15 * targetY << 10;
            offset[1] = 15 * targetX << 10;
            wallHigh[0] = offset[0] + 15360;
            wallHigh[1] = offset[1] + 15360;
            int shiftY = 1024;
            if (difficulty == 5) {
                shiftY += 1024;
            }
            minBounds[0] = playerCar[0] - 4096;
            maxBounds[0] = playerCar[0] + 4096;
            minBounds[1] = playerCar[1] - 3072 + shiftY;
            maxBounds[1] = playerCar[1] + 3072 + shiftY;
            // push the player back out of the wall cell
            if ((drag & 1) != 0) {
                playerCar[0] += offset[0] - maxBounds[0] - 1;
                velocityX = 0;
            } else if ((drag & 2) != 0) {
                playerCar[0] += wallHigh[0] - minBounds[0] + 1;
                velocityX = 0;
            }
            if ((drag & 4) != 0) {
                playerCar[1] += offset[1] - maxBounds[1] - 1;
                velocityY = 0;
            } else if ((drag & 8) != 0) {
                playerCar[1] += wallHigh[1] - minBounds[1] + 1;
                velocityY = 0;
            }
            updateBounds(playerCar);
        } else if (finishRound == 5) {
            int[] powerUp;
            if ((powerUp = (int[]) selection) != null) {
                setPowerUp(powerUp[15]);
                setPowerUpActive(false);
                deactivateObject(powerUp);
            }
        } else if (selection != null) {
            updateBounds(playerCar);
            movePlayer(gameSpeed);
            updateBounds(playerCar);
            setGameState(2);
            return;
        }
        for (int i = 0; i < activeSprites; i++) {
            handleBallHit(ballBodies[i]);
        }
    }

    private static void savePlayerState() {
        saveLocation(playerCar);
        savedVelocityX = velocityX;
        savedVelocityY = velocityY;
    }

    private static void restorePlayerState() {
        restoreLocation(playerCar);
        velocityX = savedVelocityX;
        velocityY = savedVelocityY;
    }

    private static void resetMover(int[] mover) {
        resetState(mover);
        mover[15] = 0;
        setSpriteType(mover, 13);
        mover[11] = frameTable2[difficulty][13] >> 1;
        mover[16] = 0;
    }

    private static void launchMover(int[] mover, int lane, boolean fromLeft, int speed) {
        mover[15] = 1;
        mover[17] = fromLeft ? 1 : 0;
        mover[16] = speed;
        mover[0] = fromLeft ? -7680 : 330240;
        mover[1] = 7680 + lane * 15360;
    }

    private static void deactivate(int[] sprite) {
        updateBounds(sprite);
        sprite[15] = 0;
    }

    private static void updateMover(int[] mover, int elapsed) {
        if (mover[15] == 0) {
            return;
        }
        advanceAnimation2(mover, elapsed);
        if (mover[17] != 0) {
            updateBounds(mover);
            moveHorizontally(mover, elapsed);
            if (mover[0] - (mover[2] >> 1) > 322560) {
                deactivate(mover);
                return;
            }
        } else {
            updateBounds(mover);
            moveHorizontally(mover, elapsed);
            if (mover[0] + (mover[2] >> 1) < 0) {
                deactivate(mover);
                return;
            }
        }
        updateBounds(mover);
    }

    private static void toTileCoords(int[] position, int[] tile) {
        tile[0] = (position[1] >> 10) / 15;
        tile[1] = (position[0] >> 10) / 15;
    }

    private static boolean isActive(int[] sprite) {
        if (sprite[15] == 1) {
            return true;
        }
        return false;
    }

    private static void drawMover(int[] mover, Graphics graphics) {
        if (mover[15] == 0) {
            return;
        }
        mover[11] <<= 1;
        if (mover[17] == 1) {
            mover[4] += mover[11] >> 1;
        }
        drawSprite(mover, graphics);
        if (mover[17] == 1) {
            mover[4] -= mover[11] >> 1;
        }
        mover[11] >>= 1;
    }

    private static void moveHorizontally(int[] mover, int elapsed) {
        if (mover[15] == 0) {
            return;
        }
        if (mover[17] == 1) {
            mover[0] = mover[0] + (mover[16] * elapsed >> 10);
        } else {
            mover[0] = mover[0] - (mover[16] * elapsed >> 10);
        }
    }

    private static int[] getSideOffset(int side) {
        laneOffsetBuf[0] = side == 0 ? -7168 : 7168;
        laneOffsetBuf[1] = 0;
        return laneOffsetBuf;
    }

    private static int getBaseSpeed(int level) {
        return 9216;
    }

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

    // Positions are 10-bit fixed point on a grid of 15-pixel cells; turns
    // happen at the centre of the current cell.
    private static void updateMotion(int[] state, int dt) {
        int speed = state[22] * dt / 1000;
        int left = state[24] * 15 << 10;
        int top = state[23] * 15 << 10;
        int right = left + 15360;
        int bottom = top + 15360;
        int centerX = left + right >> 1;
        int centerY = top + bottom >> 1;
        switch (state[21]) {
        case 0:
            state[0] -= speed;
            state[1] = centerY;
            if (state[23] == 0 && state[0] + (state[2] >> 1) < 0) {
                state[20] = 3;
                return;
            }
            break;
        case 1:
            if (state[0] - speed > centerX) {
                state[0] -= speed;
                state[1] = centerY;
                break;
            }
            state[1] = centerY - (centerX - (state[0] - speed));
            state[0] = centerX;
            state[21] = 3;
            break;
        case 2:
            if (state[1] - speed > centerY) {
                state[0] = centerX;
                state[1] -= speed;
                break;
            }
            state[0] = centerX + (state[1] - speed - centerY);
            state[1] = centerY;
            state[21] = 0;
            break;
        case 3:
            state[0] = centerX;
            state[1] -= speed;
            break;
        case 4:
            if (state[1] - speed > centerY) {
                state[1] -= speed;
                state[0] = centerX;
                break;
            }
            state[0] = centerX + (centerY - (state[1] - speed));
            state[1] = centerY;
            state[21] = 6;
            break;
        case 5:
            if (state[0] + speed < centerX) {
                state[0] += speed;
                state[1] = centerY;
                break;
            }
            state[1] = centerY - (state[0] + speed - centerX);
            state[0] = centerX;
            state[21] = 3;
            break;
        case 6:
            state[0] += speed;
            state[1] = centerY;
            if (state[23] == 0 && state[0] - (state[2] >> 1) > 322560) {
                state[20] = 3;
                return;
            }
            break;
        case 7:
            if (state[0] + speed < centerX) {
                state[0] += speed;
                state[1] = centerY;
                break;
            }
            state[1] = centerY + (state[0] + speed - centerX);
            state[0] = centerX;
            state[21] = 9;
            break;
        case 8:
            if (state[1] + speed < centerY) {
                state[0] = centerX;
                state[1] += speed;
                break;
            }
            state[0] = centerX + state[1] + speed - centerY;
            state[1] = centerY;
            state[21] = 6;
            break;
        case 9:
            state[0] = centerX;
            state[1] += speed;
            break;
        case 10:
            if (state[1] + speed < centerY) {
                state[0] = centerX;
                state[1] += speed;
                break;
            }
            state[0] = centerX - (state[1] + speed - centerY);
            state[1] = centerY;
            state[21] = 0;
            break;
        case 11:
            if (state[0] - speed > centerX) {
                state[0] -= speed;
                state[1] = centerY;
                break;
            }
            state[1] += centerX - (state[0] - speed);
            state[0] = centerX;
            state[21] = 9;
            break;
        default:
            state[23] = (state[1] >> 10) / 15;
            state[24] = (state[0] >> 10) / 15;
            return;
        }
        state[23] = (state[1] >> 10) / 15;
        state[24] = (state[0] >> 10) / 15;
    }

    private static void updateFrame(int[] state) {
        int wanted = 11;
        switch (state[20]) {
        case 0:
            wanted = 10;
            break;
        case 1:
            wanted = 11;
            break;
        case 2:
            wanted = 12;
            break;
        }
        if (wanted != state[10]) {
            setType2(state, wanted);
        }
        state[18] = state[11] / 4;
        switch (state[21]) {
        case 0:
        case 1:
        case 11:
            state[17] = state[18];
            break;
        case 2:
        case 3:
        case 4:
            state[17] = state[18] * 2;
            break;
        case 5:
        case 6:
        case 7:
            state[17] = state[18] * 3;
            break;
        case 8:
        case 9:
        case 10:
            state[17] = 0;
            break;
        default:
            break;
        }
    }

    // Keeps up to four waypoints, used as a ring buffer once full.
    private static void recordPosition(int[] state, int px, int py) {
        int[] target = pendingCarState;
        getCellCenter(px, py, target);
        if (state[28] > 0) {
            getWaypoint(state, state[28] - 1, scratchState);
            int lastX = scratchState[0];
            int lastY = scratchState[1];
            if (px == lastX && py == lastY) {
                return;
            }
        }
        if (state[0] < target[0]
                && (state[21] == 6 || state[21] == 7 || state[21] == 5)) {
            return;
        }
        if (state[0] > target[0]
                && (state[21] == 0 || state[21] == 11 || state[21] == 1)) {
            return;
        }
        if (state[1] > target[1]
                && (state[21] == 3 || state[21] == 2 || state[21] == 4)) {
            return;
        }
        if (state[1] < target[1]
                && (state[21] == 9 || state[21] == 10 || state[21] == 8)) {
            return;
        }
        if (state[28] < 4) {
            state[27] = 0;
            state[33 + state[28] * 2 + 0] = px;
            state[33 + state[28] * 2 + 1] = py;
            state[28]++;
            return;
        }
        state[33 + state[27] * 2 + 0] = px;
        state[33 + state[27] * 2 + 1] = py;
        state[27]++;
        if (state[27] < 4) {
            return;
        }
        state[27] -= 4;
    }

    private static void initTracks(int[] car) {
        trackCount = 4;
        drift = 0;
        spin = 0;
        for (int i = 0; i < trackCount; i++) {
            angles[i] = i * 360 / 4 << 10;
            keyPressed[i] = false;
            radii[i] = 15360;
        }
        reset(car);
    }

    private static void updateTracks(int[] car, int dt) {
        if (car[16] == 0) {
            return;
        }
        int[] position = playerCar;
        int[] savedCar = carSnapshot;
        copyVector(savedCar, car);
        int[] trialPosition = offset;
        int[] trialMin = minBounds;
        int[] trialMax = maxBounds;
        drift += spin * dt / 1000;
        if (drift > maxDrift) {
            drift = maxDrift;
            spin = 0;
        } else if (drift < -maxDrift) {
            drift = -maxDrift;
            spin = 0;
        }
        for (int i = 0; i < trackCount; i++) {
            if (keyPressed[i]) {
                continue;
            }
            int rMin = minRadius;
            int rMax = maxRadius;
            int driftMax = maxDrift;
            int drVal = Math.abs(drift) << 10;
            int driftRatio = drVal / driftMax;
            int driftForR = rMax - rMin;
            int driftScaled = driftForR * driftRatio >> 10;
            int radiusNow = rMin + driftScaled;
            radii[i] = radiusNow;
            int angle = angles[i];
            int angleStep = drift * dt / 1000;
            angle += angleStep;
            angles[i] = angle;
            if (angles[i] > 368640) {
                angles[i] -= 368640;
            } else if (angles[i] < 0) {
                angles[i] += 368640;
            }
            trialPosition[0] = radii[i] * cosOfPosition(angles[i]) >> 10;
            trialPosition[1] = radii[i] * sinOfPosition(angles[i]) >> 10;
            addVector(car, position, trialPosition);
            computeBounds3(car, trialMin, trialMax);
            if (hitTestFull(trialMin, trialMax, true, null)) {
                keyPressed[i] = true;
                resolveCollisions(trialMin, trialMax, true);
                spawnNext(car);
                int spinDir = flags3[1] ? -spinStep : spinStep;
                spin = spinDir;
                drift = 0;
            }
        }
        copyVector(car, position);
        int active = 0;
        while (active < trackCount) {
            if (!keyPressed[active]) {
                break;
            }
            active++;
        }
        if (active == trackCount) {
            halt(car);
            if (pendingAction == 7) {
                pendingAction = 8;
                return;
            }
            return;
        }
    }

    private static void drawTracks(int[] car, Graphics g) {
        if (car[16] == 0) {
            return;
        }
        int[] position = playerCar;
        int[] savedCar = carSnapshot;
        copyVector(savedCar, car);
        int[] trialPosition = offset;
        for (int i = 0; i < trackCount; i++) {
            if (keyPressed[i]) {
                continue;
            }
            trialPosition[0] = radii[i] * cosOfPosition(angles[i]) >> 10;
            trialPosition[1] = radii[i] * sinOfPosition(angles[i]) >> 10;
            addVector(car, position, trialPosition);
            drawSprite3(car, g);
            updateBounds(car);
        }
        copyVector(car, savedCar);
    }

    private static void resetTracks(int[] car, int[] p, int armLen) {
        if (car[16] == 1) {
            for (int i = 0; i < trackCount; i++) {
                angles[i] = i * 360 / 4 << 10;
                keyPressed[i] = false;
                radii[i] = minRadius;
            }
            return;
        }
        initTracks(car);
        setPosition(car, p, armLen);
        setType2(car, typeToIndex(armLen));
        spin = flags3[1] ? -spinStep : spinStep;
        for (int i = 0; i < trackCount; i++) {
            radii[i] = minRadius;
        }
    }

    private static void halt(int[] car) {
        deactivateObject(car);
    }

    private static void updateDecay(int[] car, int dt) {
        if (car[16] == 0) {
            return;
        }
        advanceAnimation2(car, dt);
        updateBounds(car);
        car[17] += car[18] * dt / 1000;
        car[1] -= car[17] * dt / 1000;
        int[] min = fromPoint;
        int[] max = maxBox;
        computeBounds3(car, min, max);
        if (hitTest(min, max)) {
            trySpawn(car, false, 20, 0);
            findTargets(car, fallDelay);
            settle(car);
        }

        if (max[1] < 0) {
            settle(car);
        }
        if (car[16] == 1 && pendingAction == 4) {
            setPowerUpActive(true);
        }
    }

    private static void setStateFrom(int[] car, int[] p, int slot) {
        setPosition(car, p, slot);
        setType2(car, typeToIndex(slot));
        car[6] = 0;
        car[17] = decayA;
        car[18] = decayB;
    }

    private static void settle(int[] car) {
        deactivateObject(car);
    }

    private static void updateShake(int[] car, int dt) {
        if (car[16] == 0) {
            return;
        }

        advanceAnimation2(car, dt);
        updateBounds(car);
        int fallOff = car[17] * dt / 1000;
        car[1] -= fallOff;
        if (car[1] + (car[3] >> 1) < 0) {
            finish(car);
        }

        if (flags3[0]) {
            int spread = timerB - ((int) cachedX[20] << 9);
            for (int i = 0; i < 3; i++) {
                int angle = nextRandom(360);
                angle <<= 10;
                int len = nextRandom(spread);
                boundsMin2[0] = car[0] + (len * cosFixed(angle) >> 10);
                boundsMin2[1] = car[1] + (len * sinFixed(angle) >> 10);
                int spin = nextRandom(250);
                trySpawn(boundsMin2, false, 20, spin);
            }

            findTargets(car, spread);
            finish(car);
        }
        if (car[16] == 1 && pendingAction == 3) {
            setPowerUpActive(true);
        }
    }

    private static void resetTo(int[] car, int[] p, int slot) {
        setPosition(car, p, slot);
        setType2(car, typeToIndex(slot));
        car[6] = 0;
        car[17] = timerA;
    }

    private static void finish(int[] car) {
        deactivateObject(car);
        autoDrive = true;
    }

    private static void setPosition(int[] car, int[] p, int slot) {
        car[16] = 1;
        car[15] = slot;
        car[0] = p[0];
        car[1] = p[1];
    }

    private static void deactivateObject(int[] car) {
        if (car[16] == 0) {
            return;
        }
        car[16] = 0;
        updateBounds(car);
    }

    private static boolean isActive2(int[] car) {
        return car[16] == 1;
    }

    private static void reset(int[] car) {
        car[16] = 0;
        resetState(car);
    }

    private static void drawSprite3(int[] car, Graphics g) {
        if (car[10] == 21) {
            return;
        }
        if (car[16] == 0) {
            return;
        }
        Sprite sprite = cachedSprites[car[10]];
        short length = cachedX[car[10]];
        short height = cachedY[car[10]];
        int left = (car[0] >> 10) - (length >> 1) + offsets[0][0];
        int top = (car[1] >> 10) - (height >> 1) + offsets[0][1];
        if (car[11] == 1) {
            sprite.draw(g, left, top);
            return;
        }
        sprite
                .drawClipped(g, 0, height * car[4], length, height, left, top, 20);
    }

    private static void setType2(int[] car, int index) {
        car[10] = index;
        car[11] = frameCounts[index];
        car[2] = cachedX[index] << 10;
        car[3] = cachedY[index] << 10;
    }

    private static int passThrough(int v) {
        int x = v;
        x -= 0;
        x += 0;
        return x;
    }

    private static int typeToIndex(int v) {
        switch (v) {
        case 0:
            return 8;
        case 1:
            return 9;

        case 3:
            return 13;

        case 5:
            return 15;

        case 4:
            return 14;

        case 7:
            return 19;
        default:
            break;
        }
        return 21;
    }

    private static void advanceState(int[] car, int dt) {
        if (car[16] == 0) {
            return;
        }
        if (car[18] == 5) {
            return;
        }
        copyVector(boundsMax2, car);
        updateBounds2(car);
        car[0] = playerCar[0];
        car[1] = playerCar[1];
        int timer = 0;
        switch (car[18]) {
        case 0:
            timer = limitF;
            break;
        case 1:
            timer = limitB;
            break;
        case 2:
            timer = limitC;
            break;
        case 3:
            timer = limitD;
            break;
        case 4:
            timer = limitE;
            break;
        }
        car[17] += dt;
        if (car[17] > timer) {
            switch (car[18]) {
            case 0:
                car[18] = 1;
                break;
            case 1:
                car[18] = 2;
                break;
            case 2:
                car[18] = 3;
                break;
            case 3:
                car[18] = 4;
                break;
            case 4:
                car[18] = 5;
                break;
            default:
            }
            if (car[18] == 5) {
                stop(car);
                updateBounds2(car);
                return;
            }
            car[17] = 0;
        }
        switch (car[18]) {
        case 0:
            car[2] = 1 << 10;
            car[3] = car[17] * car[19] / timer;
            break;
        case 1:
            car[2] = car[17] * car[20] / timer;
            car[3] = car[19];
            break;
        case 2:
            car[2] = car[20];
            car[3] = car[19];
            break;
        case 3:
            car[2] = (timer - car[17]) * car[20] / timer;
            car[3] = car[19];
            break;
        case 4:
            car[2] = 1 << 10;
            car[3] = (timer - car[17]) * car[19] / timer;
            break;
        default:
        }
        int[] minBounds = fromPoint;
        int[] maxBounds = maxBox;
        computeBounds(car, minBounds, maxBounds);
        minBounds[0] = Math.min(boundsMax2[0] - (car[2] >> 1), minBounds[0]);
        maxBounds[0] = Math.max(boundsMax2[0] + (car[2] >> 1), maxBounds[0]);
        if (hitTest(minBounds, maxBounds))
            copyRange(minBounds, maxBounds);
        if (car[16] == 1 && pendingAction == 1)
            setPowerUpActive(true);
    }

    private static void drawTiled(int[] car, Graphics g) {
        if (car[16] == 0) {
            return;
        }
        int count;
        if ((count = car[3] >> 10) < 1) {
            return;
        }
        int width = car[2] >> 10;
        int spriteWidth = car[20] >> 10;
        if (width < 1) {
            width = 1;
        }
        int x = offsets[0][0] + (car[0] - (car[2] >> 1) >> 10);
        int y = offsets[0][1] + (car[1] - car[3] >> 10);
        Sprite sprite = cachedSprites[car[10]];
        short spriteHeight = cachedY[car[10]];
        if (count < spriteHeight) {
            sprite.drawClipped(g, spriteWidth - width >> 1, 0, width, count, x, y,
                    20);
            return;
        }
        // Stack copies of the sprite vertically until the full height is covered.
        int offset = 0;
        while (true) {
            if (offset >= count) {
                return;
            }
            if (offset + spriteHeight <= count) {
                sprite.drawClipped(g, spriteWidth - width >> 1, 0, width,
                        spriteHeight, x, y, 20);
            } else {
                sprite.drawClipped(g, spriteWidth - width >> 1, 0, width, count
                        - offset, x, y, 20);
            }
            offset += spriteHeight;
            y += spriteHeight;
        }
    }

    private static void computeBounds(int[] car, int[] minimumBound,
            int[] maxBound) {
        minimumBound[0] = car[0] - (car[2] >> 1);
        minimumBound[1] = car[1] - car[3];
        maxBound[0] = car[0] + (car[2] >> 1);
        maxBound[1] = car[1];
    }

    private static void updateBounds2(int[] car) {
        computeBounds(car, fromPoint, maxBox);
        markRegion(fromPoint, maxBox);
    }

    private static void stop(int[] car) {
        deactivateObject(car);
        autoDrive = true;
    }

    private static void initFrom(int[] car, int[] p, int slot) {
        car[16] = 1;
        car[15] = slot;
        car[18] = 0;
        setType2(car, typeToIndex(slot));
        car[20] = car[2];
        car[2] = 1 << 10;
        car[3] = 0;
        car[19] = p[1];
        car[0] = p[0];
        car[1] = p[1];
    }

    private static void clearState(int[] car) {
        reset(car);
        car[17] = 0;
        car[18] = 0;
        car[24] = 0;
    }

    private static void drawAndUpdate(int[] car, Graphics g) {
        drawSprite3(car, g);
        updateBounds(car);
    }

    private static int halfWidth(int[] car) {
        return car[2] >> 1;
    }

    private static void updateBounce(int[] car, int dt) {
        if (car[16] == 0) {
            return;
        }
        if (car[18] == 1) {
            int distance = car[20] * dt / 1000;
            car[20] += car[21] * dt / 1000;
            car[1] += distance;
            if (car[1] - (car[2] >> 1) <= 368640) {
                return;
            }
            car[16] = 0;
        } else {
            car[20] -= car[21] * dt / 1000;
            int distance = car[20] * dt / 1000;
            if (car[20] > 0) {
                car[1] -= distance;
            } else {
                car[18] = 1;
                car[20] = 0;
            }
        }
    }

    // Object arrays: [0] x, [1] y, [2] width, [3] height (fixed point, << 10),
    // [16] active flag, [17] speed, [18] direction (0 left, 1 up, 2 right, 3 down).

    private static void updateActive(int[] e, int deltaTime) {
        if (e[16] == 0) {
            return;
        }
        updateBounce(e, deltaTime);
    }

    private static void spawnMover(int[] e, int[] from, int type) {
        e[17] = 0;
        e[18] = 0;
        setPosition(e, from, type);
        setType2(e, passThrough(type));
        e[20] = limitA;
        e[21] = jumpHeight;
        if (from[1] - (e[3] >> 1) >= 10240) {
            e[22] = from[1] - (e[3] >> 1);
            if (e[22] < 0) {
                e[22] = 0;
                e[18] = 1;
                e[20] = 0;
            } else {
                if (e[20] > 0) {
                    return;
                }
                e[20] = 0;
                e[18] = 1;
            }
        } else {
            e[18] = 1;
        }
    }

    private static void resetMover2(int[] e) {
        reset(e);
        e[18] = 0;
    }

    private static void updatePlayer(int[] e, int deltaTime) {
        if (e[16] == 0) {
            return;
        }
        advanceAnimation2(e, deltaTime);
        if (e[19] > 0) {
            e[19] -= deltaTime;
            if (e[19] <= 0 || pendingAction != 0) {
                e[19] = 0;
                e[20] = 500;
                e[21] = e[0];
                e[22] = e[1];
                return;
            }
        } else if (e[20] > 0) {
            // glide back to the spawn point over 500 ms
            e[20] -= deltaTime;
            if (e[20] <= 0) {
                e[20] = 0;
                updateBounds(e);
                resetPlayer(e);
                return;
            }
            updateBounds(e);
            e[0] = playerCar[0] + (e[21] - playerCar[0]) * e[20] / 500;
            e[1] = playerCar[1] + (e[22] - playerCar[1]) * e[20] / 500;
            updateBounds(e);
            return;
        }
        int newDir = e[18];
        if (flags3[1]) {
            newDir = 0;
        } else if (flags3[3]) {
            newDir = 1;
        } else if (flags3[2]) {
            newDir = 2;
        } else if (flags3[4]) {
            newDir = 3;
        } else if (!flags3[5] && !flags3[6] && !flags3[7] && !flags3[8]) {
            e[17] = 0;
        } else if (newDir == e[18]) {
            e[17] = e[17] + cycleCount * deltaTime / 1000;
        }
        if (newDir != e[18]) {
            e[18] = newDir;
            e[17] = accel;
        }
        updateBounds(e);
        int delta = e[17] * deltaTime / 1000;
        switch (e[18]) {
            case 0:
                e[0] -= delta;
                break;
            case 1:
                e[1] -= delta;
                break;
            case 2:
                e[0] += delta;
                break;
            case 3:
                e[1] += delta;
                break;
            default:
                break;
        }
        if (e[0] - (e[2] >> 1) < 0) {
            e[0] = e[2] >> 1;
        }
        if (e[1] - (e[3] >> 1) < 0) {
            e[1] = e[3] >> 1;
        }
        if (e[0] + (e[2] >> 1) >= 322560) {
            e[0] = 322560 - (e[2] >> 1);
        }
        if (e[1] + (e[3] >> 1) >= 368640) {
            e[1] = 368640 - (e[3] >> 1);
        }
        int[] f = fromPoint;
        int[] to = maxBox;
        computeBounds3(e, f, to);
        if (hitTest(f, to)) {
            copyRange(f, to);
            spawnNext(e);
        }
        if (e[16] == 1 && pendingAction == 0) {
            setPowerUpActive(true);
        }
    }

    private static void drawActive(int[] e, Graphics graphics) {
        if (e[16] == 0) {
            return;
        }
        drawSprite3(e, graphics);
    }

    private static void spawnTornado(int[] e, int[] from, int type) {
        setPosition(e, from, type);
        setType2(e, typeToIndex(type));
        e[18] = 1;
        e[19] = 10000;
        e[20] = 0;
    }

    private static void resetPlayer(int[] e) {
        reset(e);
        autoDrive = true;
        e[19] = 0;
        e[20] = 0;
    }

    // ── HUD ────────────────────────────────────────────────────────────────

    private static void initHud() {
        resetHud();
        hudFont = new BitmapFont(1645020296, 1645020297);
        lifeIcon = loadSprite(1645020295);
    }

    private static void resetHud() {
        score = 0;
        level = 1;
        lives = 3;
        activeLabels = 0;
        if (gameMode == 1) {
            pendingAction = 8;
            actionLocked = false;
            powerUpTimer = 0;
            powerUpStreak = 0;
            streakTimer = 5001;
        }
        livesBlinkTimer = 5001;
    }

    private static void updateHud(int deltaTime) {
        if (gameMode == 1) {
            if (streakTimer < 5000) {
                streakTimer += deltaTime;
            }
            if (powerUpTimer > 0) {
                powerUpTimer -= deltaTime;
                if (powerUpTimer <= 0) {
                    setPowerUpActive(false);
                }
            }
            if (pendingAction == 2 && countActiveBots() == 5) {
                setPowerUpActive(true);
            }
        }
        if (livesBlinkTimer < 5000) {
            livesBlinkTimer += deltaTime;
        }
        int count = 0;
        for (int i = 0; i < activeLabels; i++) {
            if (labelTimers[i] > 0) {
                labelTimers[i] -= deltaTime;
                if (labelTimers[i] <= 0) {
                    labelTimers[i] = 0;
                    layoutLabel(i, true);
                }
            }
            if (labelTimers[i] > 0) {
                count = i + 1;
            }
        }
        activeLabels = count;
    }

    private static void drawHud(Graphics graphics) {
        BitmapFont font = hudFont;
        String scoreText = String.valueOf(score);
        graphics.setColor(0);
        graphics.fillRect(15, 1, font.charWidth('9') * scoreText.length(), font.lineHeight);
        font.drawStringInClip(graphics, scoreText, 15, 1, 0, 0, screenWidth, screenHeight);
        String livesText = String.valueOf(Math.max(0, lives - 1));
        graphics.setColor(0);
        int textWidth = font.charWidth('9') * livesText.length();
        int textHeight = font.lineHeight;
        int iconX = screenWidth - textWidth - lifeIcon.regionWidth - 2;
        int textX = iconX + lifeIcon.regionWidth + 2;
        graphics.fillRect(iconX, 1, textWidth + lifeIcon.regionWidth + 2, textHeight);
        // the life icon blinks for a while after an extra life
        if (livesBlinkTimer >= 5000 || livesBlinkTimer / 500 % 2 == 0) {
            lifeIcon.draw(graphics, iconX, 1);
        }
        font.drawStringInClip(graphics, livesText, textX, 1, 0, 0, screenWidth, screenHeight);
        for (int i = 0; i < activeLabels; i++) {
            if (labelTimers[i] > 0 && gameState != 3) {
                String text = String.valueOf(labelValues[i]);
                layoutLabel(i, false);
                font.drawStringInClip(graphics, text, labelPos[i][0], labelPos[i][1], offsets[0][0], offsets[0][1], offsets[1][0], offsets[1][1]);
            }
        }
    }

    private static void layoutLabel(int index, boolean invalidate) {
        getCellCenter(labelCellX[index], labelCellY[index], posTemp);
        BitmapFont font = hudFont;
        int width = font.stringWidth(String.valueOf(labelValues[index]));
        labelPos[index][0] = (posTemp[0] >> 10) + offsets[0][0] - (width >> 1);
        labelPos[index][1] = (posTemp[1] >> 10) + offsets[0][1] - (font.lineHeight >> 1);
        if (labelPos[index][0] < offsets[0][0]) {
            labelPos[index][0] = offsets[0][0];
        } else if (labelPos[index][0] + width > offsets[1][0]) {
            labelPos[index][0] = offsets[1][0] - width;
        }
        if (invalidate) {
            pathA[0] = (labelPos[index][0] - offsets[0][0]) << 10;
            pathB[0] = (labelPos[index][0] + width - offsets[0][0]) << 10;
            pathA[1] = (labelPos[index][1] - offsets[0][1]) << 10;
            pathB[1] = (labelPos[index][1] + font.lineHeight - offsets[0][1]) << 10;
            markRegion(pathA, pathB);
        }
    }

    private static void drawLetterbox(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, offsets[0][1]);
        graphics.fillRect(0, offsets[0][1] + offsets[1][1], screenWidth, screenHeight - offsets[1][1]);
    }

    private static void drawPowerUpIcon(Graphics graphics) {
        if (pendingAction != 8) {
            int index = passThrough(pendingAction);
            Sprite icon = cachedSprites[index];
            byte frames = frameCounts[index];
            int frame = actionLocked && frames == 2 ? 1 : 0;
            short width = cachedX[index];
            short height = cachedY[index];
            String livesText = String.valueOf(Math.max(0, lives - 1));
            int textWidth = hudStyle.charWidth('9') * livesText.length();
            icon.drawClipped(graphics, 0, height * frame, width, height, screenWidth - textWidth - lifeIcon.regionWidth - width - 2, 0, 20);
        }
    }

    private static void awardPoints(int points) {
        addScore(points);
    }

    private static void addScore(int points) {
        // an extra life for every 25000 (mode 1) or 10000 points
        int step = gameMode == 1 ? 25000 : 10000;
        int before = score / step;
        score += points;
        if (score / step > before) {
            lives++;
            livesBlinkTimer = 0;
            playSound(difficulty == 0 ? 184550649 : 184550651);
        }
    }

    private static void loseLife() {
        if (lives > 0) {
            lives--;
        }
    }

    private static void setLives(int count) {
        lives = count;
    }

    private static int getScore() {
        return score;
    }

    private static int getLevel() {
        return level;
    }

    private static void nextLevel() {
        level++;
    }

    private static void addLabel(int cellX, int cellY, int value) {
        if (activeLabels < 10) {
            labelCellX[activeLabels] = (byte) cellX;
            labelCellY[activeLabels] = (byte) cellY;
            labelValues[activeLabels] = value;
            labelTimers[activeLabels++] = 1000;
        }
    }

    private static void setPowerUp(int type) {
        if (type != 8 && streakTimer > 5000) {
            powerUpStreak++;
            if (powerUpStreak > 3) {
                powerUpStreak = 3;
                streakTimer = 5001;
            } else {
                streakTimer = 0;
            }
        }
        if (pendingAction == type) {
            return;
        }
        if (type != 8) {
            playSound(184550653);
        }
        int[] f = fromPoint;
        int[] to = maxBox;
        int index = passThrough(pendingAction);
        if (cachedSprites[index] != null) {
            int width = cachedX[index] << 10;
            int height = cachedY[index] << 10;
            f[0] = 0;
            to[0] = width;
            f[1] = 368640 - height;
            to[1] = 368640;
            markRegion(f, to);
        }
        if (type == 7) {
            int previous = pendingAction;
            pendingAction = type;
            handleAction();
            if (previous != 8) {
                pendingAction = previous;
            }
            return;
        }
        if (type == 6) {
            if (pendingAction == 8) {
                pendingAction = type;
            }
            setBallCount(3);
            return;
        }
        pendingAction = type;
    }

    private static void setPowerUpActive(boolean active) {
        actionLocked = active;
        if (active) {
            powerUpTimer = 0;
            int duration;
            switch (pendingAction) {
                case 0:
                    duration = idleTime;
                    break;
                case 1:
                    duration = walkTime;
                    break;
                case 2:
                    duration = climbTime;
                    break;
                case 3:
                    duration = fallTime;
                    break;
                case 4:
                    duration = glideTime;
                    break;
                default:
                    return;
            }
            powerUpTimer = duration;
            return;
        }
        powerUpTimer = 0;
    }

    // ── Tiles ──────────────────────────────────────────────────────────────
    // Tile arrays: [0] type, [1] dirty, [2] row, [3] column, [4]/[5] screen x/y,
    // [6] alternate set, [7]/[8] board x/y (fixed point), [9] hidden,
    // [10] animation frame, [11] frame timer.

    private static void setTileHidden(int[] tile, boolean hidden) {
        tile[9] = hidden ? 1 : 0;
        tile[1] = 1;
    }

    public static boolean isTileHidden(int[] tile) {
        if (tile[9] == 1) {
            return true;
        }
        return false;
    }

    private static void initTile(int[] tile, int type, int[] point, int row, int col) {
        tile[0] = type;
        tile[4] = point[0];
        tile[5] = point[1];
        tile[2] = row;
        tile[3] = col;
        tile[1] = 1;
        tile[6] = 0;
        tile[7] = col * 15 << 10;
        tile[8] = row * 15 << 10;
        tile[10] = 0;
        tile[11] = 0;
    }

    private static void animateTile(int[] tile, int deltaTime) {
        if (tile[0] == 0) {
            return;
        }
        byte frames = (tile[6] == 1 ? backFrames : levelData2)[tile[0]];
        if (frames == 1) {
            return;
        }
        tile[11] -= deltaTime;
        if (tile[11] <= 0) {
            tile[11] += 333;
            tile[10]++;
            tile[1] = 1;
            if (tile[10] >= frames) {
                tile[10] = 0;
            }
        }
    }

    private static void drawTile(int[] tile, Graphics graphics, boolean drawBackground) {
        tile[1] = 0;
        int x = tile[4];
        int y = tile[5];
        if (drawBackground) {
            if (backgroundSprite == null) {
                graphics.drawImage(backgroundTile, x, y, 20);
            } else {
                graphics.setClip(x, y, 15, 15);
                if (tintColor != -1) {
                    graphics.setColor(tintColor);
                    graphics.fillRect(x, y, 15, 15);
                }
                int width = backgroundSprite.regionWidth;
                if (width < screenWidth) {
                    for (int bx = x / width * width; bx < x + 15; bx += width) {
                        backgroundSprite.draw(graphics, bx, 0);
                    }
                } else {
                    backgroundSprite.draw(graphics, 0, 0);
                }
            }
        }
        if (tile[0] != 0 && tile[9] == 0) {
            byte frames;
            Sprite[] set;
            if (tile[6] == 1) {
                frames = backFrames[tile[0]];
                set = backSprites;
            } else {
                frames = levelData2[tile[0]];
                set = frontSprites;
            }
            Sprite sprite = set[tile[0]];
            if (tile[10] >= frames) {
                tile[10] = 0;
            }
            if (frames > 1) {
                int frameHeight = sprite.regionHeight / frames;
                sprite.drawClipped(graphics, 0, frameHeight * tile[10], sprite.regionWidth, frameHeight, x, y, 20);
                return;
            }
            sprite.drawAnchored(graphics, x, y, 20);
        }
    }

    public static void setTileType(int[] tile, int type) {
        if (tile[0] != type) {
            if (tile[0] == 0 && type != 0) {
                elapsedTicks++;
            }
            tile[0] = type;
            if (type == 0) {
                elapsedTicks--;
                tile[6] = 0;
            }
            tile[1] = 1;
        }
    }

    private static void setTileAlt(int[] tile, boolean alt) {
        int value = alt ? 1 : 0;
        if (tile[6] == value) {
            return;
        }
        tile[1] = 1;
        tile[6] = value;
    }

    private static void tileBounds(int[] tile, int[] min, int[] max) {
        int x = tile[7];
        int y = tile[8];
        min[0] = x;
        min[1] = y;
        max[0] = x + 15360;
        max[1] = y + 15360;
    }

    private static int[] addVector(int[] result, int[] a, int[] b) {
        result[0] = a[0] + b[0];
        result[1] = a[1] + b[1];
        return result;
    }

    private static int rgb(int red, int green, int blue) {
        return (red << 16) + (green << 8) + blue;
    }

    // ── Board ──────────────────────────────────────────────────────────────

    private static void initBoard(int themeIndex, int seed, int density, boolean reset) {
        int filledCount = density * 483 >> 10;
        int colorIndex = themeIndex * 3;
        backgroundColor = rgb(paletteData[colorIndex + 0] & 0xff, paletteData[colorIndex + 1] & 0xff, paletteData[colorIndex + 2] & 0xff);
        tintColor = frameTable[themeIndex][0][0];
        tintTimer = 0;
        backgroundSprite = frames[23];
        if (backgroundTile == null) {
            backgroundTile = Image.createImage(15, 15);
        }
        if (backgroundSprite == null) {
            Graphics graphics = backgroundTile.getGraphics();
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, 15, 15);
        }
        for (int i = 1; i < 5; i++) {
            int normal = -1 + i;
            frontSprites[i] = frames[normal];
            levelData2[i] = frameTable2[difficulty][normal];
            int alt = 13 + i;
            backSprites[i] = frames[alt];
            backFrames[i] = frameTable2[difficulty][alt];
        }
        if (reset) {
            for (int i = 0; i < 483; i++) {
                packedLevels[i] = (short) i;
            }
            seedRandom((long) seed);
            elapsedTicks = 0;
            // shuffle so the filled tiles land in random cells
            for (int i = 0; i < 483; i++) {
                int other = nextRandom(483);
                if (other != i) {
                    short swap = packedLevels[other];
                    packedLevels[other] = packedLevels[i];
                    packedLevels[i] = swap;
                }
            }
            for (int i = 0; i < 504; i++) {
                int cell = i;
                if (i < 483) {
                    cell = packedLevels[i];
                }
                int row = cell / 21;
                int col = cell % 21;
                int filled = i < filledCount ? 1 : 0;
                if (filled == 1) {
                    elapsedTicks++;
                }
                cellPos[0] = offsets[0][0] + col * 15;
                cellPos[1] = offsets[0][1] + row * 15;
                initTile(grid[row][col], filled, cellPos, row, col);
            }
        }
        if (difficulty == 2 || difficulty == 3 || difficulty == 4 || difficulty == 5) {
            for (int row = 0; row < 24; row++) {
                for (int col = 0; col < 21; col++) {
                    grid[row][col][11] = nextRandom(333);
                }
            }
        }
    }

    private static void animateBoard(int deltaTime) {
        if (difficulty == 2 || difficulty == 3 || difficulty == 4 || difficulty == 5) {
            for (int row = 0; row < 24; row++) {
                for (int col = 0; col < 21; col++) {
                    animateTile(grid[row][col], deltaTime);
                }
            }
            if (tintColor != -1) {
                // fade between the two palette colours and back over 2800 ms
                tintTimer += deltaTime;
                if (tintTimer <= 1400) {
                    tintColor = rgb(frameTable[difficulty][0][0] + (frameTable[difficulty][1][0] - frameTable[difficulty][0][0]) * tintTimer / 1400,
                            frameTable[difficulty][0][1] + (frameTable[difficulty][1][1] - frameTable[difficulty][0][1]) * tintTimer / 1400,
                            frameTable[difficulty][0][2] + (frameTable[difficulty][1][2] - frameTable[difficulty][0][2]) * tintTimer / 1400);
                    return;
                }
                if (tintTimer <= 2800) {
                    int elapsed = tintTimer - 1400;
                    tintColor = rgb(frameTable[difficulty][1][0] - (frameTable[difficulty][1][0] - frameTable[difficulty][0][0]) * elapsed / 1400,
                            frameTable[difficulty][1][1] - (frameTable[difficulty][1][1] - frameTable[difficulty][0][1]) * elapsed / 1400,
                            frameTable[difficulty][1][2] - (frameTable[difficulty][1][2] - frameTable[difficulty][0][2]) * elapsed / 1400);
                    return;
                }
                tintTimer = 0;
            }
        }
    }

    private static void drawBoard(Graphics graphics) {
        boolean redraw = fullRedraw;
        fullRedraw = false;
        if (tintColor != -1) {
            redraw = true;
            fullRedraw = true;
        }
        if (redraw) {
            graphics.setColor(backgroundColor);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (backgroundSprite == null) {
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            } else {
                if (tintColor != -1) {
                    graphics.setColor(tintColor);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                }
                int width = backgroundSprite.regionWidth;
                if (width < screenWidth) {
                    for (int bx = 0; bx < screenWidth; bx += width) {
                        backgroundSprite.draw(graphics, bx, 0);
                    }
                } else {
                    backgroundSprite.draw(graphics, 0, 0);
                }
            }
        }
        for (int row = 0; row < 24; row++) {
            for (int col = 0; col < 21; col++) {
                int[] tile = grid[row][col];
                if (tintColor != -1) {
                    drawTile(tile, graphics, !redraw);
                } else if (tile[1] == 1) {
                    drawTile(tile, graphics, !redraw);
                }
            }
        }
    }

    private static void invalidateBoard() {
        fullRedraw = true;
        for (int row = 0; row < 24; row++) {
            for (int col = 0; col < 21; col++) {
                grid[row][col][1] = 1;
            }
        }
    }

    // 两个移动圆在时间dt内的连续碰撞检测，命中时间写入hitTime
    private static boolean checkSweepCollision(int[] srcBox, int[] srcPos, int[] tgtBox, int[] tgtPos, int srcRadius, int tgtRadius, int dt) {
        boolean collided = false;
        int[] srcMin = pairsA[0];
        int[] tgtMin = pairsA[1];
        int[] srcMax = pairsB[0];
        int[] tgtMax = pairsB[1];
        int srcStartX = srcBox[0], srcStartY = srcBox[1];
        int tgtStartX = tgtBox[0], tgtStartY = tgtBox[1];
        int srcEndX = srcPos[0], srcEndY = srcPos[1];
        int tgtEndX = tgtPos[0], tgtEndY = tgtPos[1];
        
        if (srcStartX < srcEndX) {
            srcMin[0] = srcStartX - srcRadius;
            srcMax[0] = srcEndX + srcRadius;
        } else {
            srcMin[0] = srcEndX - srcRadius;
            srcMax[0] = srcStartX + srcRadius;
        }
        
        if (srcStartY < srcEndY) {
            srcMin[1] = srcStartY - srcRadius;
            srcMax[1] = srcEndY + srcRadius;
        } else {
            srcMin[1] = srcEndY - srcRadius;
            srcMax[1] = srcStartY + srcRadius;
        }
        
        if (tgtStartX < tgtEndX) {
            tgtMin[0] = tgtStartX - tgtRadius;
            tgtMax[0] = tgtEndX + tgtRadius;
        } else {
            tgtMin[0] = tgtEndX - tgtRadius;
            tgtMax[0] = tgtStartX + tgtRadius;
        }
        
        if (tgtStartY < tgtEndY) {
            tgtMin[1] = tgtStartY - tgtRadius;
            tgtMax[1] = tgtEndY + tgtRadius;
        } else {
            tgtMin[1] = tgtEndY - tgtRadius;
            tgtMax[1] = tgtStartY + tgtRadius;
        }
        
        if (rectsOverlap(srcMin, srcMax, tgtMin, tgtMax)) {
            int combinedRadius = srcRadius + tgtRadius;
            int combinedRadiusSq = (combinedRadius * combinedRadius) >> 10;
            int dtFixed = dt << 10;
            
            int distEnd = distanceSquared(srcPos, tgtPos);
            if (distEnd > 0 && distEnd <= combinedRadiusSq) {
                hitTime = dt;
                collided = true;
            } else if (dt >= 1) {
                int[][] velocities = pairsA;
                subtractVectors(tempA, srcPos, srcBox);
                velocities[0][0] = (tempA[0] << 10) / dtFixed;
                velocities[0][1] = (tempA[1] << 10) / dtFixed;
                subtractVectors(tempA, tgtPos, tgtBox);
                velocities[1][0] = (tempA[0] << 10) / dtFixed;
                velocities[1][1] = (tempA[1] << 10) / dtFixed;
                
                int[] relPos = pairsB[0];
                int[] relVel = pairsB[1];
                subtractVectors(relPos, velocities[0], velocities[1]);
                subtractVectors(relVel, srcBox, tgtBox);
                
                int velLenSq = distanceSquared(velocities[1], velocities[0]);
                int dotProduct = 2 * ((relPos[0]>>5) * (relVel[0]>>5) + (relPos[1]>>5) * (relVel[1]>>5));
                int distStart = distanceSquared(tgtBox, srcBox);
                int collisionTime = velLenSq < 1 ? 0 : -((dotProduct << 10) / (velLenSq << 1));
                
                int minDistSq;
                if (collisionTime > 0) {
                    if (collisionTime >= dtFixed) {
                        minDistSq = distEnd;
                        collisionTime = dt;
                    } else {
                        scaleVector(velocities[0], velocities[0], collisionTime);
                        addVector(velocities[0], velocities[0], srcBox);
                        scaleVector(velocities[1], velocities[1], collisionTime);
                        addVector(velocities[1], velocities[1], tgtBox);
                        minDistSq = distanceSquared(velocities[0], velocities[1]);
                        collisionTime = collisionTime >> 10;
                    }
                } else {
                    collisionTime = 0;
                    minDistSq = distStart;
                }
                hitTime = collisionTime;
                collided = minDistSq <= combinedRadiusSq;
            }
        }
        return collided;
    }

    
    // 计算移动矩形进入指定格子(15x15)的时间，进入方向写入hitX
    private static boolean computeEntryTime(int[] srcPos, int[] tgtPos, int srcWidth, int srcHeight, int moveY, int moveX, int dt) {
        int[] srcMin = pairsA[0];
        int[] srcMax = pairsA[1];
        int[] tgtMin = pairsB[0];
        int[] tgtMax = pairsB[1];
        int[] relVel = tempA;
        int resultTime = -1;
        subtractVectors(relVel, tgtPos, srcPos);
        hitX = 0;
        
        srcMin[0] = moveX * 15 << 10;
        srcMin[1] = moveY * 15 << 10;
        srcMax[0] = srcMin[0] + 15360;
        srcMax[1] = srcMin[1] + 15360;
        
        tgtMin[0] = srcPos[0] - srcWidth;
        tgtMin[1] = srcPos[1] - srcHeight;
        tgtMax[0] = tgtPos[0] - srcWidth;
        tgtMax[1] = tgtPos[1] - srcHeight;
        
        tempB[0] = srcPos[0] + srcWidth;
        tempB[1] = srcPos[1] + srcHeight;
        tempC[0] = tgtPos[0] + srcWidth;
        tempC[1] = tgtPos[1] + srcHeight;
        
        int xTime = -1;
        if (tgtPos[0] < srcPos[0]) {
            if (tgtMax[0] < srcMax[0] && tgtMin[0] >= srcMax[0]) {
                xTime = dt * (srcMax[0] - tgtMin[0]) / relVel[0];
                hitX |= 2;
            }
        } else if (tgtPos[0] > srcPos[0]) {
            if (tempC[0] > srcMin[0] && tempB[0] <= srcMin[0]) {
                xTime = dt * (srcMin[0] - tempB[0]) / relVel[0];
                hitX |= 1;
            }
        }
        if (xTime != -1) {
            int yCheck = xTime * relVel[1] / dt;
            if (tgtMin[1] + yCheck + (srcHeight << 1) >= srcMin[1] && tgtMin[1] + yCheck <= srcMax[1]) {
                resultTime = xTime;
            }
        }
        
        int yTime = -1;
        if (tgtPos[1] < srcPos[1]) {
            if (tgtMax[1] < srcMax[1] && tgtMin[1] >= srcMax[1]) {
                yTime = dt * (srcMax[1] - tgtMin[1]) / relVel[1];
                hitX |= 8;
            }
        } else if (tgtPos[1] > srcPos[1]) {
            if (tempC[1] > srcMin[1] && tempB[1] <= srcMin[1]) {
                yTime = dt * (srcMin[1] - tempB[1]) / relVel[1];
                hitX |= 4;
            }
        }
        if (yTime != -1) {
            int xCheck = yTime * relVel[0] / dt;
            if (tgtMin[0] + xCheck + (srcWidth << 1) >= srcMin[0] && tgtMin[0] + xCheck <= srcMax[0]) {
                if (resultTime == -1 || yTime < resultTime) {
                    resultTime = yTime;
                }
            }
        }
        if (resultTime != -1) {
            hitTime = resultTime;
        }
        return resultTime != -1;
    }

    
    private static void updateTimerLimit() {
        fallbackOffset = 2048 - (heights[10] << 9);
    }

    
    private static void resetEntities() {
        waveIndex = -1;
        cameraFollows = true;
        for (int i = 0; i < 5; i++) {
            bots[i] = new Trail();
        }
    }

    
    private static void playSound(int id) {
        if (id > 0) {
            SoundPlayer.play(id, 1);
        }
    }

    
    private static void playIdleSound() {
        if (difficulty == 0) {}
        playSound(0);
    }

    
    private static void playSoundZero() {
        playSound(0);
    }

    
    private static void restartTimer() {
        loadIntArray(622134526);
    }

    
    private static void loadScene(int sceneIdx) {
        int sceneScale = 1024 * stepTable[categoryIndex] >> 10;
        startX = startX * sceneScale >> 10;
        startY = startY * sceneScale >> 10;
        
        boundLeft = boundLeft * 1024 >> 10;
        boundTop = boundTop * 1024 >> 10;
        boundRight = boundRight * 1024 >> 10;
        boundBottom = boundBottom * 1024 >> 10;
        
        baseSpeedInit = baseSpeedInit * sceneScale >> 10;
        paramC = paramC * sceneScale >> 10;
        paramD = paramD * sceneScale >> 10;
        paramF = paramF * sceneScale >> 10;
        
        int sceneToUse = -1;
        int currentScore = getScore();
        
        for (int i = 0; i < sceneCount; i++) {
            if (currentScore > keysA[i]) {
                sceneToUse = i;
            }
        }
        
        if (sceneToUse != -1) {
            startX += keysB[sceneToUse] * sceneScale >> 10;
            startY += keysB[sceneToUse] * sceneScale >> 10;
            baseSpeedInit += keysC[sceneToUse] * sceneScale >> 10;
            paramC += keysD[sceneToUse] * sceneScale >> 10;
            paramD += keysE[sceneToUse] * sceneScale >> 10;
            paramF += keysF[sceneToUse] * sceneScale >> 10;
        }
        
        boolean sceneChanged = sceneIdx != waveIndex;
        int oldScene = waveIndex;
        waveIndex = sceneIdx;
        
        if (sceneChanged || sceneIdx == 0) {
            loadFrames();
            updateTimerLimit();
            if (gameMode == 1) {
                initCachedSprites();
            }
        }
        
        lastStep = startX;
        lastPhase = startY;
        
        boolean doFade = sceneIdx == 0 && sceneChanged && oldScene != waveCount - 1;
        initBoard(difficulty, (int)System.currentTimeMillis(), scaleFactor, doFade);
        buildParts(maxCount, count);
        
        phaseCopy = phase2b;
        pinned = looping;
        spawnInterval = paramG;
        spawnTimer = 0;
        lowThresholdCopy = lowThreshold;
        highThresholdCopy = highThreshold;
        valueC = paramC;
        valueD = paramD;
        valueE = paramE;
        valueF = paramF;
        baseSpeed = baseSpeedInit;
        maxSpeed2 = speedCap;
        
        switch (categoryIndex) {
            case 0:
                maxSpeed2 = 125 * maxSpeed2 / 100;
                break;
            case 1:
                break;
            case 2:
                maxSpeed2 = 75 * maxSpeed2 / 100;
                break;
        }
        
        spawnIndex = 0;
        spawning = false;
        unplacedCount = 0;
        
        for (int i = 0; i < 20; i++) {
            resetProjectile(gridSlots[i]);
        }
        
        boolean canMove = cameraFollows;
        if (!sceneChanged || (sceneIdx == 0 && oldScene != waveCount - 1)) {
            int centerX = (offsets[0][0] + (offsets[1][0] >> 1)) << 10;
            int centerY = (offsets[0][1] + offsets[1][1]) << 10;
            centerY -= 7680;
            
            initPlayer(centerX, centerY, boundLeft, boundTop, boundRight, boundBottom);
            cameraFollows = canMove;
            
            for (int i = 0; i < 10; i++) {
                initSprite(pinBodies[i]);
            }
            for (int i = 0; i < 2; i++) {
                resetEntity(magnetBodies[i]);
            }
            resetMover(lightBody);
            resetBots();
            pendingAction = 8;
            for (int i = 0; i < 10; i++) {
                clearState(towers[i]);
            }
        }
        
        clearSlots();
        lastTickTime = System.currentTimeMillis();
        setGameState((!(sceneIdx == 0 && sceneChanged && oldScene != waveCount - 1)) ? 1 : 0);
    }

    
    private static void loadFrames() {
        int frameCount = 0;
        int freeCount = 0;
        for (int i = 0; i < 23; i++) {
            frames[i] = null;
        }
        System.gc();
        
        if (difficulty != lastIndex && lastIndex != -1) {
            int offset = routeMasks[lastIndex];
            int count = 0;
            for (int i = 0; i < 24; i++) {
                frames[i] = null;
                if (frameTable2[lastIndex][i] != 0) {
                    releaseUnlessPinned(offset + count);
                    count++;
                }
            }
        }
        System.gc();
        
        int offset = routeMasks[difficulty];
        int count = 0;
        for (int i = 0; i < 23; i++) {
            if (frameTable2[difficulty][i] != 0) {
                pushId(offset + count);
                count++;
            }
        }
        if (frames[23] == null && frameTable2[difficulty][23] != 0) {
            pushId(routeMasks[difficulty] + count);
        }
        
        flushPending();
        lastIndex = difficulty;
        
        int frameIdx = 0;
        for (int i = 0; i < 24; i++) {
            if (frameTable2[difficulty][i] != 0) {
                int levelInfo = waveIndex % 14;
                int base = 1678509149 + (difficulty > 1 ? 1 : difficulty) * 14 + levelInfo;
                
                if (i == 23) {
                    if (frames[i] == null) {
                        frames[i] = loadSprite(offset + frameIdx);
                        releaseUnlessPinned(offset + frameIdx);
                    }
                } else {
                    frames[i] = loadCombinedSprite(offset + frameIdx, base);
                }
                widths[i] = (short)frames[i].regionWidth;
                heights[i] = (short)(frames[i].regionHeight / frameTable2[difficulty][i]);
                frameIdx++;
            }
        }
        System.gc();
    }

    
    private static void releaseResources() {
        for (int i = 0; i < 23; i++) {
            if (frames[i] != null) {
                frames[i] = null;
            }
        }
        System.gc();
    }

    
    public static boolean rectsOverlap(int[] rect1, int[] rect2, int[] rect3, int[] rect4) {
        if (!(rect1[0] < rect4[0] && rect1[1] < rect4[1] && rect2[0] > rect3[0] && rect2[1] > rect3[1])) {
            return false;
        }
        return true;
    }

    
    private static int readConfigInt(int id) {
        return Integer.parseInt(getString(id));
    }

    
    private static void initLevel(int levelIndex, int newMode) {
        gameMode = newMode;
        
        offsets[0][0] = (screenWidth - 315) >> 1;
        offsets[0][1] = (screenHeight - 360) >> 1;
        offsets[1][0] = 315;
        offsets[1][1] = 360;
        
        initGame();
        
        if (gameMode == 0) {
            sceneCount = 4;
            for (int i = 0; i < sceneCount; i++) {
                keysA[i] = readConfigInt(1627521401 + i);
                keysB[i] = readConfigInt(1627521405 + i) << 10;
                keysC[i] = readConfigInt(1627521409 + i) << 10;
                keysD[i] = readConfigInt(1627521413 + i) << 10;
                keysE[i] = readConfigInt(1627521417 + i) << 10;
                keysF[i] = readConfigInt(1627521421 + i) << 10;
            }
        }
        if (gameMode == 1) {
            sceneCount = 23;
            for (int i = 0; i < sceneCount; i++) {
                keysA[i] = readConfigInt(1627652934 + i);
                keysB[i] = readConfigInt(1627652957 + i) << 10;
                keysC[i] = readConfigInt(1627652980 + i) << 10;
                keysD[i] = readConfigInt(1627653003 + i) << 10;
                keysE[i] = readConfigInt(1627653026 + i) << 10;
                keysF[i] = readConfigInt(1627653049 + i) << 10;
            }
        }
        
        if (gameMode == 1) {
            accel = 87040;
            cycleCount = 614400;
            accel = 1024 * accel >> 10;
            cycleCount = 1024 * cycleCount >> 10;
            idleTime = 3000;
            limitF = 200;
            limitB = 100;
            limitC = 500;
            limitD = 100;
            limitE = 200;
            walkTime = 800;
            cellSize = 122880;
            cellSize = 1024 * cellSize >> 10;
            lastY = 3;
            climbTime = 800;
            timerA = 163840;
            timerA = 1024 * timerA >> 10;
            fallTime = 1000;
            timerB = (650 * 15360) / 100;
            decayA = 163840;
            decayA = 1024 * decayA >> 10;
            decayB = 163840;
            decayB = 1024 * decayB >> 10;
            glideTime = 1000;
            fallDelay = (500 * 15360) / 100;
            defaultSpeed = 163840;
            defaultSpeed = 1024 * decayA >> 10;
            maxSpeed = 1600;
            bulletSize = (600 * 15360) / 100;
            enemyTotal = 4;
            if (enemyTotal > 5) {
                enemyTotal = 5;
            }
            maxDrift = 716800;
            maxRadius = 27648;
            minRadius = 7680;
            spinStep = 1228800;
        }
        
        setSceneIndex(loadLevelConfig(levelIndex));
        loadScene(levelIndex);
    }

    
    private static void updateBlocks(int deltaTime) {
        int activeCount = 0;
        for (int i = 0; i < 10; i++) {
            if (pinBodies[i][15] == 1) activeCount++;
        }
        
        for (int i = 0; i < 10; i++) {
            boolean isActive = pinBodies[i][15] == 1;
            if (isActive || i < phaseCopy) {
                stepSprite(pinBodies[i], deltaTime);
            }
            if (!isActive && pinBodies[i][15] == 1) {
                if (activeCount >= phaseCopy) {
                    resetSprite(pinBodies[i], false);
                } else {
                    if (difficulty == 0) {}
                    playSound(0);
                    activeCount++;
                }
            }
        }
    }

    
    private static void updatePlayers(int deltaTime) {
        int elapsed = getElapsedTime();
        if (elapsed >= highThresholdCopy) {
            spawnIndex = 0;
            spawning = false;
            for (int i = 0; i < 2; i++) {
                magnetBodies[i][20] = 0;
            }
        } else {
            if (elapsed <= lowThresholdCopy && spawnIndex == 0) {
                for (int i = 0; i < 21; i++) {
                    dirtyCells[i] = i;
                }
                for (int i = 0; i < 21; i++) {
                    int j = nextRandom(21);
                    int temp = dirtyCells[i];
                    dirtyCells[i] = dirtyCells[j];
                    dirtyCells[j] = temp;
                }
                spawning = true;
            }
            if (spawning && spawnIndex < 21) {
                int first = -1;
                int second = -1;
                for (int i = 0; i < 2; i++) {
                    if (magnetBodies[i][15] == 1) {
                        first = i;
                    } else if (second == -1) {
                        second = i;
                    }
                }
                if (second != -1) {
                    if (first == -1 || isOffscreen(magnetBodies[first])) {
                        spawnEntity(first == 1 ? magnetBodies[0] : magnetBodies[first + 1], 
                                   dirtyCells[spawnIndex++], valueC, valueD, valueE);
                        if (difficulty == 0) {}
                        playSound(0);
                    }
                }
            }
        }
        for (int i = 0; i < 2; i++) {
            updateEntity2(magnetBodies[i], deltaTime);
        }
    }

    
    private static void updateSpawns(int deltaTime) {
        if (lightBody[15] == 1) {
            updateMover(lightBody, deltaTime);
            toTileCoords(lightBody, rowOrder);
            int[] tile = getCell(rowOrder[0], rowOrder[1]);
            if (tile != null && tile[0] != 0) {
                setTileAlt(tile, true);
            }
        } else {
            if (pinned) {
                spawnTimer -= deltaTime;
            } else {
                spawnTimer = spawnInterval;
            }
            if (spawnTimer <= 0) {
                int freeCount = 0;
                for (int row = 0; row < 24; row++) {
                    int col;
                    for (col = 0; col < 21 && grid[row][col][0] == 0; col++) {}
                    if (col < 21) {
                        rowOffsets[freeCount++] = row;
                    }
                }
                int row = freeCount != 0 ? rowOffsets[nextRandom(freeCount)] : nextRandom(24);
                int col = nextRandom(2);
                launchMover(lightBody, row, col == 1, valueF);
                if (difficulty == 0) {}
                playSound(0);
                spawnTimer = (nextRandom(spawnInterval) + nextRandom(spawnInterval)) >> 1;
            }
        }
    }

    
    private static void setSceneIndex(int index) {
        waveCount = index;
    }

    
    private static int loadLevelConfig(int index) {
        int maxIndex = 0;
        int fieldsPerLevel = 0;
        int levelConfigBase = 0;
        
        if (gameMode == 0) {
            maxIndex = 23;
            fieldsPerLevel = 15;
        }
        if (gameMode == 1) {
            maxIndex = 19;
            fieldsPerLevel = 23;
        }
        
        if (index > maxIndex - 1) {
            index = maxIndex - 1;
        } else if (index < 0) {
            index = 0;
        }
        
        if (gameMode == 0) {
            levelConfigBase = 553713696 + index * fieldsPerLevel;
        }
        if (gameMode == 1) {
            levelConfigBase = 553845137 + index * fieldsPerLevel;
        }
        
        for (int i = 0; i < fieldsPerLevel; i++) {
            pushId(levelConfigBase + i);
        }
        flushPending();
        
        int scaleInPercent = 8;
        if (gameMode == 1) {
            scaleInPercent = 0;
        }
        scaleFactor = (scaleInPercent << 10) / 100;
        
        startX = readConfigInt(levelConfigBase++) << 10;
        startY = readConfigInt(levelConfigBase++) << 10;
        
        count = readConfigInt(levelConfigBase++);
        maxCount = readConfigInt(levelConfigBase++);
        
        if (maxCount > 50) maxCount = 50;
        if (count > maxCount) count = maxCount;
        if (gameMode == 1) count = Math.min(count, 50);
        
        boundLeft = 76800;
        boundTop = 76800;
        boundRight = 460800;
        boundBottom = 409600;
        
        phase2b = (byte)readConfigInt(levelConfigBase++);
        if (phase2b > 10) phase2b = 10;
        
        speedCap = readConfigInt(levelConfigBase++);
        baseSpeedInit = readConfigInt(levelConfigBase++) << 10;
        
        lowThreshold = (readConfigInt(levelConfigBase++) << 10) / 100;
        highThreshold = (readConfigInt(levelConfigBase++) << 10) / 100;
        paramC = readConfigInt(levelConfigBase++) << 10;
        paramD = readConfigInt(levelConfigBase++) << 10;
        paramE = readConfigInt(levelConfigBase++);
        paramF = readConfigInt(levelConfigBase++) << 10;
        paramG = readConfigInt(levelConfigBase++);
        looping = readConfigInt(levelConfigBase++) == 1;
        
        activeSlot = 0;
        if (gameMode == 1) {
            for (int i = 0; i < 8; i++) {
                if (readConfigInt(levelConfigBase++) == 1) {
                    trackTypes[activeSlot++] = i;
                }
            }
            limitA = 81920;
            jumpHeight = 102400;
        }
        
        return maxIndex;
    }

    private static void paintFrame2(Graphics gfx) {
        drawBoard(gfx);
        gfx.setClip(offsets[0][0], offsets[0][1], offsets[1][0], offsets[1][1]);
        if (isMapLoaded()) paintBots(gfx);
        drawPieces(gfx);

        if (gameMode == 1 && activeSlot > 0) {
            for (int i = 0; i < 10; i++) drawAndUpdate(towers[i], gfx);
        }

        gfx.setClip(0, 0, screenWidth, screenHeight);
        drawLetterbox(gfx);
        if (gameMode == 1) drawPowerUpIcon(gfx);

        gfx.setClip(offsets[0][0], offsets[0][1], offsets[1][0], offsets[1][1]);
        drawPlayerAndBalls(gfx);

        for (int i = 0; i < 10; i++) drawSprite(pinBodies[i], gfx);
        for (int i = 0; i < 2; i++) drawEntity2(magnetBodies[i], gfx);
        drawMover(lightBody, gfx);
        for (int i = 0; i < 20; i++) drawEntityOrSprite(gridSlots[i], gfx);

        if (gameMode == 1 && activeSlot > 0) {
            drawActive(hitCounts, gfx);
            drawTiled(hitFlags, gfx);
            drawSprite3(routeWalls, gfx);
            drawSprite3(routeCoins, gfx);
            drawTracks(routeItems, gfx);
            for (int i = 0; i < enemyTotal; i++) drawSprite3(routeEnemies[i], gfx);
            for (int i = 0; i < 5; i++) bots[i].render(gfx);
        }

        if (gameState == 3) {
            String msg = getString(1629422753);
            msg = replaceAll(msg, "%U", getScore2() + "");
            int x = (screenWidth - hudStyle.stringWidth(msg)) >> 1;
            int y = screenHeight >> 1;
            gfx.setColor(0);
            gfx.fillRect(x, y, hudStyle.stringWidth(msg), hudStyle.lineHeight);
            hudStyle.drawStringInClip(gfx, msg, x, y, 0, 0, screenWidth, screenHeight);
        } else if (gameState == 0) {
            String msg = getString(1629422736);
            int x = (screenWidth - hudStyle.stringWidth(msg)) >> 1;
            int y = screenHeight >> 1;
            hudStyle.drawStringInClip(gfx, msg, x, y, 0, 0, screenWidth, screenHeight);
        }

        gfx.setClip(0, 0, screenWidth, screenHeight);
        drawHud(gfx);
    }

    private static int getScore2() {
        return level;
    }

    private static int[] getActiveItem() {
        return lightBody[15] == 0 ? null : lightBody;
    }

    private static boolean isRoundOver() {
        return !finished ? false : (!crashed ? (gameState != 2 || stateTimer <= 0 ? lives < 1 : false) : false);
    }

    private static void clearSlots() {
        for (int i = 0; i < 20; i++) activeSlots[i][4] = 0;
    }

    private static void updateFrame(int dt) {
        flags3[0] = consumeKey(16);
        flags3[1] = consumeKey(64);
        flags3[2] = consumeKey(32);
        flags3[3] = consumeKey(256);
        flags3[4] = consumeKey(128);
        flags3[5] = isKeyEventSet(64);
        flags3[6] = isKeyEventSet(32);
        flags3[7] = isKeyEventSet(256);
        flags3[8] = isKeyEventSet(128);

        if (cheatsEnabled && isKeyEventSet(131072)) {
            clearInputs();
            return;
        }
        if (cheatsEnabled && hasHeldKeys(1024)) {
            awardPoints(10000);

            for (int i = 0; i < enemyCount; i++) {
                enemies[i].setState(3);
            }

            resetKeys();
        }

        if (finished && gameState == 1) setGameState(2);

        if (gameMode == 1 && activeSlot > 0) {
            if (!actionLocked && flags3[0]) {
                flags3[0] = pendingAction != 3;
                if (pendingAction != 6 && pendingAction != 7 && pendingAction != 8) handleAction();
            }
        }

        for (int i = 0; i < 20; i++) {
            updateProjectile(gridSlots[i], dt);
        }

        if (isMapLoaded()) tickBots(dt);

        if (cheatsEnabled && consumeKey(8192)) setLives(10);
        consumeKey(512);

        if (gameState != 0) {
            if (gameState == 2 || gameState == 3) {
                int state = gameState;
                stateTimer -= dt;
                if (stateTimer <= 0) {
                    int targetScene = waveIndex;
                    if (gameState == 3) {
                        targetScene = waveIndex < waveCount - 1 ? waveIndex + 1 : 0;
                    } else {
                        if (crashed) {
                            updatePlayer(dt);
                            if (crashed) {
                                updateHud(dt);
                                clearInputs();
                                return;
                            }
                        }

                        placeRandomUnit();
                        if (unplacedCount > 0) {
                            updateHud(dt);
                            clearInputs();
                            return;
                        }

                        int j;
                        for (j = 0; j < 20; j++) {
                            if (isEffectActive(gridSlots[j])) break;
                        }

                        if (j != 20 || isRoundOver()) {
                            updateHud(dt);
                            clearInputs();
                            return;
                        }

                        if (lives < 1) {
                            finished = true;
                            crashed = false;
                            gameState = 2;
                            stateTimer = 0;
                            clearInputs();
                            return;
                        }
                    }

                    for (int r = 0; r < 24; r++) {
                        for (int c = 0; c < 21; c++) {
                            int[] cell = grid[r][c];
                            if (state == 2 && cell[0] != 0) setTileType(cell, 1);
                        }
                    }

                    setSceneIndex(loadLevelConfig(targetScene));
                    loadScene(targetScene);
                    invalidateBoard();
                }
            } else {
                for (int i = 0; i < enemyCount; i++) enemies[i].updated = false;
                stepWorld(dt);
                resolveCollision(dt);
                updatePartsAndCheckDone(dt);
                animateBoard(dt);
                updateBlocks(dt);
                updatePlayers(dt);
                updateSpawns(dt);
                if (gameMode == 1 && activeSlot > 0) {
                    for (int i = 0; i < 10; i++) updateActive(towers[i], dt);

                    updatePlayer(hitCounts, dt);
                    updateShake(routeWalls, dt);
                    updateDecay(routeCoins, dt);
                    updateTracks(routeItems, dt);

                    for (int i = 0; i < enemyTotal; i++) updateSprite2(routeEnemies[i], dt);

                    for (int i = 0; i < 5; i++) bots[i].update(dt);
                }

                for (int i = 0; i < activeSprites; i++) {
                    updateSpriteBounds(ballBodies[i], dt);
                }

                if (finishRound == 6 || finishRound == 0) updatePlayer(dt);

                if (finished || crashed) resetBalls();
                if (gameMode == 1) advanceState(hitFlags, dt);
            }
        } else {
            stateTimer -= dt;
            if (stateTimer <= 0) setGameState(1);
        }

        updateHud(dt);
        clearInputs();
    }

    private static void clearInputs() {
        for (int i = 0; i < 9; i++) flags3[i] = false;
    }

    private static void setGameState(int state) {
        if (state == gameState) return;

        gameState = state;
        if (state == 1) {
            invalidateBoard();
            updatePieces(lastStep, lastPhase);
            stateTimer = 0;
        } else if (state == 0) {
            stateTimer = 500;
        } else if (state == 3) {
            stateTimer = 1000;
            nextLevel();
        } else if (state == 2) {
            resetBalls();
            if (gameMode == 1) {
                resetBots();
                setPowerUpActive(false);
                setPowerUp(8);
            }

            for (int i = 0; i < 20; i++) {
                if (isEffectActive(gridSlots[i])) {
                    updateBounds(gridSlots[i]);
                }

                resetProjectile(gridSlots[i]);
            }

            if (frameTable2[difficulty][19] > 0) {
                crashPlayer();
                stateTimer = 100;
            } else {
                finished = true;
            }

            unplacedCount = 0;
            playSound(difficulty == 0 ? 184550650 : 184550652);
        }

        if (state == 2) loseLife();
    }

    private static void placeRandomUnit() {
        boolean placed = false;
        if (unplacedCount == 0) {
            for (int r = 0; r < 23; r++) {
                for (int c = 0; c < 21; c++) {
                    int[] cell = grid[r][c];
                    setTileAlt(cell, false);
                    if (cell[0] >= 2 && cell[0] <= 4) unplacedSlots[unplacedCount++] = r * 21 + c;
                }
            }

            // shuffle the collected cells
            for (int i = 0; i < unplacedCount; i++) {
                int tmp = unplacedSlots[i];
                int j = nextRandom(unplacedCount);
                unplacedSlots[i] = unplacedSlots[j];
                unplacedSlots[j] = tmp;
            }
        }

        if (unplacedCount != 0) {
            int row = unplacedSlots[unplacedCount - 1] / 21;
            int col = unplacedSlots[unplacedCount - 1] % 21;
            int[] cell = grid[row][col];
            setTileType(cell, cell[0] - 1);

            int prevCount = unplacedCount;
            if (cell[0] == 1) {
                --unplacedCount;
                placed = true;
            }

            if (prevCount != 0) {
                if (placed) {
                    getCellCenter(unplacedSlots[prevCount - 1] / 21, unplacedSlots[prevCount - 1] % 21, spawnPoint);
                    awardPoints(5);
                    spawnNext(spawnPoint);
                    playIdleSound();
                }

                stateTimer = 100;
            } else {
                stateTimer = 0;
            }
        }
    }

    public static void spawnAt(int row, int col) {
        for (int i = 0; i < 20; i++) {
            if (activeSlots[i][4] == 1 && activeSlots[i][0] == row && activeSlots[i][1] == col) return;
        }

        int slot;
        for (slot = 0; slot < 20; slot++) {
            if (activeSlots[slot][4] == 0) break;
        }

        if (slot < 20) {
            activeSlots[slot][4] = 1;
            activeSlots[slot][3] = 0;
            activeSlots[slot][2] = 100;
            activeSlots[slot][0] = row;
            activeSlots[slot][1] = col;
            setTileHidden(grid[row][col], true);
        }
    }

    private static void tickBots(int dt) {
        for (int i = 0; i < 20; i++) {
            if (activeSlots[i][4] == 1) {
                activeSlots[i][2] -= dt;
                if (activeSlots[i][2] <= 0) {
                    if (activeSlots[i][3] < frameTable2[difficulty][22] - 1) {
                        ++activeSlots[i][3];
                        activeSlots[i][2] = 100;
                        focusOn(activeSlots[i]);
                    } else {
                        activeSlots[i][4] = 0;
                        setTileHidden(getCell(activeSlots[i][0], activeSlots[i][1]), false);
                    }
                }
            }
        }
    }

    private static void focusOn(int[] body) {
        int w = widths[22] << 10;
        int h = heights[22] << 10;
        getCellCenter(body[0], body[1], cellCenter);
        boundMin[0] = cellCenter[0] - (w >> 1);
        boundMin[1] = cellCenter[1] - (h >> 1);
        boundMax[0] = cellCenter[0] + (w >> 1);
        boundMax[1] = cellCenter[1] + (h >> 1);
        hitTest(boundMin, boundMax);
    }

    private static void paintBots(Graphics gfx) {
        for (int i = 0; i < 20; i++) {
            if (activeSlots[i][4] == 1) {
                Sprite sprite = frames[22];
                short w = widths[22];
                short h = heights[22];
                int sx = offsets[0][0] + activeSlots[i][1] * 15 + ((15 - w) >> 1);
                int sy = offsets[0][1] + activeSlots[i][0] * 15 + ((15 - h) >> 1);
                sprite.drawClipped(gfx, 0, h * activeSlots[i][3], w, h, sx, sy, 20);
            }
        }
    }

    public static final boolean isMapLoaded() {
        return frameTable2[difficulty][22] != 0;
    }

    private static int countActiveBots() {
        int count = 0;

        for (int i = 0; i < 5; i++) {
            if (bots[i].active) count++;
        }

        return count;
    }

    private static void resetBots() {
        finishMove(hitCounts);
        stop(hitFlags);
        finish(routeWalls);
        settle(routeCoins);

        for (int i = 0; i < 5; i++) {
            finishMove(routeEnemies[i]);
        }

        halt(routeItems);

        for (int i = 0; i < 5; i++) {
            bots[i].reset();
        }
    }

    private static void handleAction() {
        int action = pendingAction;
        boolean played = true;
        if (action == 8) return;
        if (!actionLocked || action == 7) {
            switch (action) {
                case 0:
                    spawnTornado(hitCounts, playerCar, action);
                    autoDrive = false;
                    setPowerUpActive(true);
                    break;
                case 1:
                    initFrom(hitFlags, playerCar, action);
                    setPowerUpActive(true);
                    break;
                case 2:
                    for (int i = 0; i < 5; i++) {
                        if (!bots[i].active) {
                            bots[i].init(playerCar, action, i);
                            break;
                        }
                    }

                    setPowerUpActive(true);
                    break;
                case 3:
                    resetTo(routeWalls, playerCar, action);
                    autoDrive = false;
                    setPowerUpActive(true);
                    break;
                case 4:
                    setStateFrom(routeCoins, playerCar, action);
                    setPowerUpActive(true);
                    break;
                case 5:
                    int[] minB = minBounds;
                    int[] maxB = maxBounds;
                    int[] objMin = fromPoint;
                    int[] objMax = maxBox;
                    computeBounds3(playerCar, minB, maxB);

                    for (int i = 0; i < enemyTotal; i++) {
                        if (isActive2(routeEnemies[i])) {
                            computeBounds3(routeEnemies[i], objMin, objMax);
                            if (objMin[0] <= maxB[0] && objMax[0] >= minB[0] && objMin[1] <= maxB[1] && objMax[1] > minB[1] - bulletSize) {
                                return;
                            }
                        }
                    }

                    for (int i = 0; i < enemyTotal; i++) {
                        if (!isActive2(routeEnemies[i])) {
                            initPosition(routeEnemies[i], playerCar, action);
                            break;
                        }
                    }
                    break;
                case 7:
                    resetTracks(routeItems, playerCar, action);
                default:
                    played = false;
            }

            if (played) playSound(0);
        }
    }

    private static boolean hitTest(int[] tBounds, int[] pos) {
        return hitTestFull(tBounds, pos, false, null);
    }

    private static boolean hitTestZ(int[] tBounds, int[] pos, boolean raw) {
        return hitTestFull(tBounds, pos, raw, null);
    }

    private static boolean hitTestFull(int[] tBounds, int[] pos, boolean raw, int[] exclude) {
        int i;
        if (!raw) {
            int c0 = (tBounds[0] >> 10) / 15;
            int c1 = (pos[0] >> 10) / 15;
            int r0 = (tBounds[1] >> 10) / 15;
            int r1 = (pos[1] >> 10) / 15;
            c0 = c0 < 0 ? 0 : (c0 > 20 ? 20 : c0);
            c1 = c1 < 0 ? 0 : (c1 > 20 ? 20 : c1);
            r0 = r0 < 0 ? 0 : (r0 > 23 ? 23 : r0);
            r1 = r1 < 0 ? 0 : (r1 > 23 ? 23 : r1);

            for (int r = r0; r <= r1; r++) {
                for (int c = c0; c <= c1; c++) {
                    int[] cell = grid[r][c];
                    if (cell[0] != 0) {
                        tileBounds(cell, boundsMin, boundsMax);
                        boundsMin[0] += 1024;
                        boundsMin[1] += 1024;
                        boundsMax[0] -= 1024;
                        boundsMax[1] -= 1024;

                        if (rectsOverlap(tBounds, pos, boundsMin, boundsMax)) {
                            return true;
                        }
                    }
                }
            }
        }

        for (i = 0; i < 10; i++) {
            int[] pin = pinBodies[i];
            if (pin[15] != 0) {
                computeBounds3(pin, boundsMin, boundsMax);
                if (rectsOverlap(tBounds, pos, boundsMin, boundsMax)) {
                    return true;
                }
            }
        }

        for (i = 0; i < 2; i++) {
            int[] mag = magnetBodies[i];
            if (mag[15] == 1) {
                computeBounds3(mag, boundsMin, boundsMax);
                if (rectsOverlap(tBounds, pos, boundsMin, boundsMax)) {
                    return true;
                }
            }
        }

        int[] light = getActiveItem();
        if (light != null) {
            computeBounds3(light, boundsMin, boundsMax);
            if (rectsOverlap(tBounds, pos, boundsMin, boundsMax)) {
                return true;
            }
        }

        for (i = 0; i < enemyCount; i++) {
            Enemy enemy = enemies[i];
            if (enemy.state != 3) {
                enemy.getBounds(boundsMin, boundsMax);
                if (rectsOverlap(tBounds, pos, boundsMin, boundsMax)) {
                    return true;
                }
            }
        }

        if (exclude != null) {
            for (i = 0; i < enemyTotal; i++) {
                if (routeEnemies[i] != exclude && routeEnemies[i][16] != 0) {
                    computeBounds3(routeEnemies[i], boundsMin, boundsMax);
                    if (rectsOverlap(tBounds, pos, boundsMin, boundsMax)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private static int distanceSquared(int[] a, int[] b) {
        int dx = (b[0] - a[0]) >> 5;
        int dy = (b[1] - a[1]) >> 5;
        return dx * dx + dy * dy;
    }

    private static void findTargets(int[] center, int kx) {
        long d2 = (long)kx * (long)kx;
        d2 = d2 >> 10;
        int homeRow = (center[1] >> 10) / 15;
        int homeCol = (center[0] >> 10) / 15;
        int n = 0;
        int cr;

        for (int r = 0; r < 24; r++) {
            for (int c = 0; c < 21; c++) {
                int[] cell = grid[r][c];
                if (cell[0] != 0) {
                    getCellCenter(r, c, cellCenter);
                    if (distanceSquared(cellCenter, center) <= d2) {
                        awardPoints(1);
                        setTileType(cell, 0);
                        trySpawnEntity(cellCenter, true);
                        n = 1;
                    }
                }
            }
        }

        for (int i = 0; i < 10; i++) {
            int[] pin = pinBodies[i];
            if (pin[15] != 0 && distanceSquared(pin, center) <= d2) {
                updateSprite(pin);
                spawnNext(pin);
                cr = gridRow(pin);
                int cc = gridColumn(pin);
                int dc = Math.abs(cc - homeCol);
                int dr = Math.abs(cr - homeRow);
                int score = 300;
                if (dr < 2 && dc < 2) {
                    score = 900;
                } else if (dr < 4 && dc < 4) {
                    score = 600;
                }

                addScore(score);
                addLabel(cr, cc, score);
                n = 1;
            }
        }

        for (int i = 0; i < 2; i++) {
            int[] mag = magnetBodies[i];
            if (mag[15] == 1 && distanceSquared(mag, center) <= d2) {
                addScore(200);
                spawnNext(mag);
                deactivateEntity(mag);
                n = 1;
            }
        }

        int[] light = getActiveItem();
        if (light != null && isActive(light) && distanceSquared(light, center) <= d2) {
            addScore(1000);
            spawnNext(light);
            deactivate(light);
            n = 1;
        }

        int matched = 0;

        for (int i = 0; i < enemyCount; i++) {
            Enemy enemy = enemies[i];
            if (enemy.state != 3 && enemy.state != 4) {
                setVector(cellCenter, enemy.x, enemy.y);
                if (distanceSquared(cellCenter, center) <= d2) {
                    activeParts[matched++] = enemy;
                    playSoundZero();
                }
            }
        }

        for (cr = matched - 1; cr >= 0; cr--) {
            Enemy m = activeParts[cr];
            m.getBounds(boundsMin, boundsMax);
            tryMove(boundsMin, boundsMax);
        }

        if (n != 0) playIdleSound();
    }

    private static void copyRange(int[] src, int[] dst) {
        resolveCollisions(src, dst, false);
    }

    private static void resolveCollisions(int[] sprite, int[] rect, boolean checkTiles)
    {
        int playerRow = (playerCar[1] >> 10) / 15;
        int playerCol = (playerCar[0] >> 10) / 15;
        int[] playerPos = cameraPos;
        boolean hit = false;

        if(!checkTiles)
        {
            for(int row = 0; row < 24; row++)
            {
                for(int col = 0; col < 21; col++)
                {
                    int[] cell = grid[row][col];
                    if(cell[0] != 0)
                    {
                        tileBounds(cell, boundsMin, boundsMax);
                        if(rectsOverlap(sprite, rect, boundsMin, boundsMax))
                        {
                            awardPoints(1);
                            setTileType(cell, 0);
                            playerPos[0] = boundsMin[0] + boundsMax[0] >> 1;
                            playerPos[1] = boundsMin[1] + boundsMax[1] >> 1;
                            trySpawnEntity(playerPos, true);
                            hit = true;
                        }
                    }
                }
            }
        }

        for(int k = 0; k < 10; k++)
        {
            int[] pin = pinBodies[k];
            if(pin[15] != 0)
            {
                computeBounds3(pin, boundsMin, boundsMax);
                if(rectsOverlap(sprite, rect, boundsMin, boundsMax))
                {
                    updateSprite(pin);
                    spawnNext(pin);
                    hit = true;
                    int gridR = gridRow(pin);
                    int gridC = gridColumn(pin);
                    int dc = Math.abs(gridC - playerCol);
                    int dr = Math.abs(gridR - playerRow);
                    int points = 300;
                    if(dr < 2 && dc < 2)
                    {
                        points = 900;
                    }
                    else if(dr < 4 && dc < 4)
                    {
                        points = 600;
                    }
                    addScore(points);
                    addLabel(gridR, gridC, points);
                }
            }
        }

        for(int k = 0; k < 2; k++)
        {
            int[] magnet = magnetBodies[k];
            if(magnet[15] == 1)
            {
                computeBounds3(magnet, boundsMin, boundsMax);
                if(rectsOverlap(sprite, rect, boundsMin, boundsMax))
                {
                    addScore(200);
                    spawnNext(magnet);
                    deactivateEntity(magnet);
                    hit = true;
                }
            }
        }

        int[] item = getActiveItem();
        if(item != null && isActive(item))
        {
            computeBounds3(item, boundsMin, boundsMax);
            if(rectsOverlap(sprite, rect, boundsMin, boundsMax))
            {
                addScore(1000);
                spawnNext(item);
                deactivate(item);
                hit = true;
            }
        }

        int count = 0;
        for(int e = 0; e < enemyCount; e++)
        {
            Enemy en = enemies[e];
            if(en.state != 3 && en.state != 4)
            {
                en.getBounds(boundsMin, boundsMax);
                if(rectsOverlap(sprite, rect, boundsMin, boundsMax))
                {
                    activeParts[count++] = en;
                    playSoundZero();
                }
            }
        }
        for(int e = count - 1; e >= 0; e--)
        {
            Enemy en = activeParts[e];
            en.getBounds(boundsMin, boundsMax);
            tryMove(boundsMin, boundsMax);
        }

        if(hit)
        {
            playIdleSound();
        }
    }

    private static void fireGuidedShot(int[] target)
    {
        if(gameMode != 1)
        {
            return;
        }
        if(activeSlot <= 0)
        {
            return;
        }

        int slot = activeSlot > 1 ? nextRandom(activeSlot) : 0;
        int type = trackTypes[slot];

        if(type == 6 && pendingAction == 6)
        {
            return;
        }
        if(type == 7 && pendingAction == 7)
        {
            return;
        }

        for(int i = 0; i < 10; i++)
        {
            if(!isActive2(towers[i]))
            {
                spawnMover(towers[i], target, type);
                return;
            }
        }
    }

    private static void initCachedSprites()
    {
        if(gameMode != 1)
        {
            return;
        }
        if(cachedSprites[0] != null)
        {
            return;
        }
        int index = 0;
        for(int i = 0; i < 21; i++)
        {
            if(frameCounts[i] != 0)
            {
                cachedSprites[i] = loadSprite(1644889160 + index);
                cachedX[i] = (short)(cachedSprites[i].regionWidth);
                cachedY[i] = (short)(cachedSprites[i].regionHeight / frameCounts[i]);
                index++;
            }
        }
    }

    private static void clearCachedSprites()
    {
        for(int i = 0; i < 21; i++)
        {
            if(cachedSprites[i] != null)
            {
                cachedSprites[i] = null;
            }
        }
        System.gc();
    }

    private static void stepWorld(int elapsed)
    {
        for(int s = 0; s < activeSprites; s++)
        {
            int[] sprite = ballBodies[s];
            clearHit(sprite);
            if(sprite[15] != 0)
            {
                saveLocation(sprite);
                currentTransform = getOffsets(sprite);
                addVector(ballExtents[s][0], sprite, currentTransform);
                advanceSprite(sprite, elapsed);
                addVector(ballExtents[s][1], sprite, currentTransform);
                restoreLocation(sprite);
            }
        }

        clearCollision();
        savePlayerState();
        currentTransform = getLaunchOffset();

        copyVector(cameraBox[0], playerCar);
        movePlayer(elapsed);
        copyVector(cameraBox[1], playerCar);

        restorePlayerState();

        int shiftY = 0;
        int shift = 1024;
        if(difficulty == 5)
        {
            shift += 1024;
        }

        if(cameraBox[0][0] < cameraBox[1][0])
        {
            boundMin[0] = cameraBox[0][0] - 4096;
            boundMax[0] = cameraBox[1][0] + 4096;
        }
        else
        {
            boundMin[0] = cameraBox[1][0] - 4096;
            boundMax[0] = cameraBox[0][0] + 4096;
        }
        if(cameraBox[0][1] < cameraBox[1][1])
        {
            boundMin[1] = cameraBox[0][1] - 3072 + shift;
            boundMax[1] = cameraBox[1][1] + 3072 + shift;
        }
        else
        {
            boundMin[1] = cameraBox[1][1] - 3072 + shift;
            boundMax[1] = cameraBox[0][1] + 3072 + shift;
        }

        int rowMin = (boundMin[1] >> 10) / 15;
        int rowMax = (boundMax[1] >> 10) / 15;
        int colMin = (boundMin[0] >> 10) / 15;
        int colMax = (boundMax[0] >> 10) / 15;

        for(int gx = colMin; gx <= colMax; gx++)
        {
            for(int gy = rowMin; gy <= rowMax; gy++)
            {
                int[] cell = getCell(gy, gx);
                if(cell == null)
                {
                    continue;
                }

                boolean skip = false;
                for(int k = 0; k < enemyCount; k++)
                {
                    Enemy en = enemies[k];
                    if(en.state == 4)
                    {
                        int ey = en.y / 15360;
                        int ex = en.x / 15360;
                        if(ey == gy && ex == gx)
                        {
                            skip = true;
                            break;
                        }
                    }
                }

                if(cell[0] == 0 && !skip)
                {
                    continue;
                }

                copyVector(probeMin, cameraBox[0]);
                copyVector(probeMax, cameraBox[1]);
                probeMin[1] += shift;
                probeMax[1] += shift;

                boolean hitFound = computeEntryTime(probeMin, probeMax, 4096, 3072, gy, gx, elapsed);
                int hitTime1 = hitTime;
                int hitX1 = hitX;
                if(hitFound)
                {
                    recordCollision(hitTime1, 0, null, gy, gx, hitX1);
                }
            }
        }

        addVector(cameraBox[0], cameraBox[0], currentTransform);
        addVector(cameraBox[1], cameraBox[1], currentTransform);

        for(int s = 0; s < activeSprites; s++)
        {
            int[] sprite = ballBodies[s];
            if(sprite[15] == 0)
            {
                continue;
            }
            if(ballExtents[s][0][0] < ballExtents[s][1][0])
            {
                boundMin[0] = ballExtents[s][0][0] - 2560;
                boundMax[0] = ballExtents[s][1][0] + 2560;
            }
            else
            {
                boundMin[0] = ballExtents[s][1][0] - 2560;
                boundMax[0] = ballExtents[s][0][0] + 2560;
            }
            if(ballExtents[s][0][1] < ballExtents[s][1][1])
            {
                boundMin[1] = ballExtents[s][0][1] - 2560;
                boundMax[1] = ballExtents[s][1][1] + 2560;
            }
            else
            {
                boundMin[1] = ballExtents[s][1][1] - 2560;
                boundMax[1] = ballExtents[s][0][1] + 2560;
            }

            int rowMin2 = (boundMin[1] >> 10) / 15;
            int rowMax2 = (boundMax[1] >> 10) / 15;
            int colMin2 = (boundMin[0] >> 10) / 15;
            int colMax2 = (boundMax[0] >> 10) / 15;

            outer:
            for(int gy = rowMax2; gy >= rowMin2; gy--)
            {
                for(int gx = colMin2; gx <= colMax2; gx++)
                {
                    int[] cell2 = getCell(gy, gx);
                    if(cell2 == null || cell2[0] == 0)
                    {
                        continue;
                    }

                    tileBounds(cell2, boundsMin, boundsMax);
                    if(!rectsOverlap(boundMin, boundMax, boundsMin, boundsMax))
                    {
                        continue;
                    }

                    if(sprite[18] != 0)
                    {
                        sweepMinX[1] = sweepMaxX[1] = (boundsMin[1] > boundMin[1] ? boundsMin : boundMin)[1];
                        sweepMinY[1] = sweepMaxY[1] = (boundsMax[1] < boundMax[1] ? boundsMax : boundMax)[1];

                        sweepMinX[0] = ballExtents[s][0][0] - 2560 + (ballExtents[s][1][0] - ballExtents[s][0][0]) * (sweepMinX[1] - ballExtents[s][0][1]) / (ballExtents[s][1][1] - ballExtents[s][0][1]);
                        sweepMaxX[0] = ballExtents[s][0][0] + 2560 + (ballExtents[s][1][0] - ballExtents[s][0][0]) * (sweepMinX[1] - ballExtents[s][0][1]) / (ballExtents[s][1][1] - ballExtents[s][0][1]);
                        sweepMinY[0] = ballExtents[s][0][0] - 2560 + (ballExtents[s][1][0] - ballExtents[s][0][0]) * (sweepMinY[1] - ballExtents[s][0][1]) / (ballExtents[s][1][1] - ballExtents[s][0][1]);
                        sweepMaxY[0] = ballExtents[s][0][0] + 2560 + (ballExtents[s][1][0] - ballExtents[s][0][0]) * (sweepMinY[1] - ballExtents[s][0][1]) / (ballExtents[s][1][1] - ballExtents[s][0][1]);

                        if((boundsMin[0] > sweepMaxX[0] && boundsMin[0] > sweepMaxY[0])
                                || (boundsMax[0] < sweepMinX[0] && boundsMax[0] < sweepMinY[0]))
                        {
                            continue;
                        }
                    }

                    int t = elapsed * (boundsMin[1] - ballExtents[s][0][1]) / (ballExtents[s][1][1] - ballExtents[s][0][1]);
                    if(t < 0)
                    {
                        t = 0;
                    }
                    if(t > elapsed)
                    {
                        t = elapsed;
                    }
                    recordHit(sprite, t, 0, null, gy, gx);
                    break outer;
                }
            }
        }

        for(int p = 0; p < 10; p++)
        {
            int[] pin = pinBodies[p];
            if(pin[15] == 0)
            {
                continue;
            }

            saveLocation(pin);
            copyVector(moveMin, pin);
            moveSprite(pin, elapsed);
            copyVector(moveMax, pin);
            restoreLocation(pin);

            if(gameMode != 1 || hitCounts[16] != 1)
            {
                for(int k = 0; k < 2; k++)
                {
                    currentTransform = getVelocity(k);
                    int speedLimit = getSpeedLimit(k);

                    boolean hitFound = checkSweepCollision(cameraBox[0], cameraBox[1],
                            addVector(sweepMinX, moveMin, currentTransform),
                            addVector(sweepMinY, moveMax, currentTransform),
                            5120, speedLimit, elapsed);

                    int hitTime1 = hitTime;
                    if(hitFound)
                    {
                        recordCollision(hitTime1, 2, pin, -1, -1, 0);
                        break;
                    }
                }
            }

            for(int k = 0; k < 2; k++)
            {
                currentTransform = getVelocity(k);
                int speedLimit = getSpeedLimit(k);

                for(int m = 0; m < activeSprites; m++)
                {
                    int[] other = ballBodies[m];
                    if(other[15] == 0)
                    {
                        continue;
                    }

                    boolean hitFound = checkSweepCollision(ballExtents[m][0], ballExtents[m][1],
                            addVector(sweepMinX, moveMin, currentTransform),
                            addVector(sweepMinY, moveMax, currentTransform),
                            2560, speedLimit, elapsed);

                    int hitTime1 = hitTime;
                    if(hitFound)
                    {
                        recordHit(other, hitTime1, 2, pin, -1, -1);
                        break;
                    }
                }
            }
        }

        for(int q = 0; q < 2; q++)
        {
            if(!isEntityActive(magnetBodies[q]))
            {
                continue;
            }

            saveLocation(magnetBodies[q]);
            copyVector(moveMin, magnetBodies[q]);
            advanceEntity(magnetBodies[q], elapsed);
            copyVector(moveMax, magnetBodies[q]);
            restoreLocation(magnetBodies[q]);

            if(gameMode != 1 || hitCounts[16] != 1)
            {
                for(int k = 0; k < 1; k++)
                {
                    currentTransform = getTempVector();

                    boolean hitFound = checkSweepCollision(cameraBox[0], cameraBox[1],
                            addVector(sweepMinX, moveMin, currentTransform),
                            addVector(sweepMinY, moveMax, currentTransform),
                            5120, 6144, elapsed);

                    int hitTime1 = hitTime;
                    if(hitFound)
                    {
                        recordCollision(hitTime1, 3, magnetBodies[q], -1, -1, 0);
                        break;
                    }
                }
            }

            for(int k = 0; k < 1; k++)
            {
                currentTransform = getTempVector();

                for(int m = 0; m < activeSprites; m++)
                {
                    int[] other = ballBodies[m];
                    if(other[15] == 0)
                    {
                        continue;
                    }

                    boolean hitFound = checkSweepCollision(ballExtents[m][0], ballExtents[m][1],
                            addVector(sweepMinX, moveMin, currentTransform),
                            addVector(sweepMinY, moveMax, currentTransform),
                            2560, 6144, elapsed);

                    int hitTime1 = hitTime;
                    if(hitFound)
                    {
                        recordHit(other, hitTime1, 3, magnetBodies[q], -1, -1);
                        break;
                    }
                }
            }
        }

        if(isActive(lightBody))
        {
            saveLocation(lightBody);
            copyVector(moveMin, lightBody);
            moveHorizontally(lightBody, elapsed);
            copyVector(moveMax, lightBody);
            restoreLocation(lightBody);

            if(gameMode != 1 || hitCounts[16] != 1)
            {
                for(int q = 0; q < 2; q++)
                {
                    currentTransform = getSideOffset(q);
                    int maxSpeed = getBaseSpeed(q);

                    boolean hitFound = checkSweepCollision(cameraBox[0], cameraBox[1],
                            addVector(sweepMinX, moveMin, currentTransform),
                            addVector(sweepMinY, moveMax, currentTransform),
                            5120, maxSpeed, elapsed);

                    int hitTime1 = hitTime;
                    if(hitFound)
                    {
                        recordCollision(hitTime1, 4, lightBody, -1, -1, 0);
                        break;
                    }
                }
            }

            for(int q = 0; q < 2; q++)
            {
                currentTransform = getSideOffset(q);
                int maxSpeed = getBaseSpeed(q);

                for(int m = 0; m < activeSprites; m++)
                {
                    int[] other = ballBodies[m];
                    if(other[15] == 0)
                    {
                        continue;
                    }

                    boolean hitFound = checkSweepCollision(ballExtents[m][0], ballExtents[m][1],
                            addVector(sweepMinX, moveMin, currentTransform),
                            addVector(sweepMinY, moveMax, currentTransform),
                            2560, maxSpeed, elapsed);

                    int hitTime1 = hitTime;
                    if(hitFound)
                    {
                        recordHit(other, hitTime1, 4, lightBody, -1, -1);
                        break;
                    }
                }
            }
        }

        if(gameMode == 1 && hitCounts[16] != 1)
        {
            for(int t = 0; t < 10; t++)
            {
                int[] tower = towers[t];
                if(tower[16] == 0)
                {
                    continue;
                }

                saveLocation(tower);
                copyVector(moveMin, tower);
                updateBounce(tower, elapsed);
                copyVector(moveMax, tower);
                restoreLocation(tower);

                int towerHalf = halfWidth(tower);

                boolean hitFound = checkSweepCollision(cameraBox[0], cameraBox[1], moveMin, moveMax,
                        5120, towerHalf, elapsed);
                int hitTime1 = hitTime;
                if(hitFound)
                {
                    recordCollision(hitTime1, 5, tower, -1, -1, 0);
                    break;
                }
            }
        }

        int maxPriority = -1;
        int activeEnemies = 0;
        for(int e = 0; e < enemyCount; e++)
        {
            Enemy en = enemies[e];
            int prio = en.priority;
            if(prio >= 1)
            {
                activeEnemies++;
                if(prio > maxPriority)
                {
                    maxPriority = prio;
                }
            }
        }
        if(activeEnemies == 0)
        {
            return;
        }

        int step = 6144000 / maxPriority;

        savePlayerState();
        for(int t = 0; t < activeSprites; t++)
        {
            saveLocation(ballBodies[t]);
        }

        int remaining = elapsed;
        while(remaining > 0)
        {
            int sub = remaining - step < 0 ? remaining : step;

            copyVector(cameraBox[0], playerCar);
            movePlayer(sub);
            copyVector(cameraBox[1], playerCar);

            currentTransform = getLaunchOffset();
            addVector(cameraBox[0], cameraBox[0], currentTransform);
            addVector(cameraBox[1], cameraBox[1], currentTransform);
            cameraBox[0][1] += shift;
            cameraBox[1][1] += shift;

            for(int s = 0; s < activeSprites; s++)
            {
                int[] sp = ballBodies[s];
                if(sp[15] == 0)
                {
                    continue;
                }
                currentTransform = getOffsets(sp);
                addVector(ballExtents[s][0], sp, currentTransform);
                advanceSprite(sp, sub);
                addVector(ballExtents[s][1], sp, currentTransform);
            }

            for(int e = 0; e < enemyCount; e++)
            {
                Enemy en = enemies[e];
                setVector(moveMin, en.x, en.y);
                en.advance(sub);
                setVector(moveMax, en.x, en.y);

                if(en.state == 3)
                {
                    continue;
                }
                if(en.state == 4 && en.timer < 6)
                {
                    continue;
                }

                if(gameMode != 1 || hitCounts[16] != 1)
                {
                    if(en.state != 4)
                    {
                        boolean hitFound = checkSweepCollision(cameraBox[0], cameraBox[1], moveMin, moveMax,
                                5120, 7168, sub);
                        int hitTime1 = hitTime;
                        if(hitFound)
                        {
                            recordCollision(hitTime1 + elapsed - remaining, 1, en, -1, -1, 0);
                            break;
                        }
                    }
                }

                for(int k = 0; k < activeSprites; k++)
                {
                    int[] sp = ballBodies[k];
                    if(sp[15] == 0 || attachedSprites[k] == en)
                    {
                        continue;
                    }
                    boolean hitFound = checkSweepCollision(ballExtents[k][0], ballExtents[k][1], moveMin, moveMax,
                            2560, 7168, sub);
                    int hitTime1 = hitTime;
                    if(hitFound)
                    {
                        int mx = moveMin[0] + (moveMax[0] - moveMin[0]) * hitTime1 / sub;
                        int py = moveMin[1] + (moveMax[1] - moveMin[1]) * hitTime1 / sub;
                        recordHit(sp, hitTime1 + elapsed - remaining, 1, en,
                                py / 15360, mx / 15360);
                        break;
                    }
                }
            }

            remaining -= step;
        }

        restorePlayerState();
        for(int s = 0; s < activeSprites; s++)
        {
            restoreLocation(ballBodies[s]);
        }
    }

    private static void buildParts(int enemyTotal, int spare)
    {
        if(enemies[0] == null)
        {
            for(int n = 0; n < 50; n++)
            {
                enemies[n] = new Enemy();
            }
        }

        enemyCount = enemyTotal;
        spareSlots = spare;

        scratchOne[0] = (150 << 10) + 7680;
        scratchOne[1] = -7680;

        for(int index = 0; index < enemyTotal; index++)
        {
            int kind;
            if(index == 0)
            {
                if(index < spare--)
                {
                    kind = 0;
                }
                else
                {
                    kind = (index == enemyTotal - 1) ? 2 : 1;
                }
            }
            else
            {
                kind = (index == enemyTotal - 1) ? 2 : 1;
            }

            enemies[index].init(index, kind, scratchOne, 9);
            scratchOne[1] -= 15360;
        }

        if(spare > 0)
        {
            for(int i = 0; i < 21; i++)
            {
                shuffleOrder[i] = i;
            }

            shuffleOrder[10] = shuffleOrder[20];

            for(int i = 0; i < 20; i++)
            {
                int pick = nextRandom(20);
                int tmp = shuffleOrder[i];
                shuffleOrder[i] = shuffleOrder[pick];
                shuffleOrder[pick] = tmp;
            }

            int placed = 0;
            while(spare > 0)
            {
                spare--;
                enemies[enemyTotal - 1 - placed].setState(0);
                scratchOne[0] = shuffleOrder[placed % 21] * 15 * 1024 + 7680;
                scratchOne[1] = -7680 - 15360 * (placed / 21);
                enemies[enemyTotal - 1 - placed].setPosition(scratchOne);
                placed++;
            }
        }
    }

    private static void updatePartsAndCheckDone(int elapsed)
    {
        int count = 0;
        for(int e = 0; e < enemyCount; e++)
        {
            enemies[e].tick(elapsed);
            if(enemies[e].state == 3)
            {
                count++;
            }
        }
        if(count == enemyCount)
        {
            setGameState(3);
        }
    }

	private static void drawPieces(Graphics graphics) {
		int index = enemyCount;
		while (--index >= 0) {
			enemies[index].draw(graphics);
		}
	}

	private static void updatePieces(int oldIndex, int newIndex) {
		pivot = oldIndex;
		for (int i = 0; i < enemyCount; i++) {
			Enemy enemy;
			int position;
			if ((enemyCount - i) < spareSlots) {
				enemy = enemies[i];
				position = newIndex;
			} else {
				enemy = enemies[i];
				position = oldIndex;
			}
			enemy.setPosition(position);
		}
	}

	public static void selectPiece(int direction) {
		int type;
		int direction2;
		if (direction >= 10) {
			type = 0;
			direction2 = 6;
		} else {
			type = 20;
			direction2 = 0;
		}
		int index = 0;
		for (int i = enemyCount;; index++) {
			if (--i < 0) {
				return;
			}
			boolean flag = true;
			Enemy enemy;
			if ((enemy = enemies[index]).state != 3) {
				flag = false;
			}
			if (!flag) {
				continue;
			}
			getCellCenter(20, type, scratchOne);
			enemy.init(index, 0, scratchOne, direction2);
			enemy.setPosition(pivot);
			return;
		}
	}

	// Hits the piece overlapping the given rectangle whose centre lies nearest to the rectangle's centre.
	private static boolean tryMove(int[] state, int[] state1) {
		int bestIndex = -1;
		int bestDist = -1;
		addVector(centerA, state, state1);
		centerA[0] >>= 1;
		centerA[1] >>= 1;
		for (int i = 0; i < enemyCount; i++) {
			if (enemies[i].state != 3 && enemies[i].state != 4) {
				enemies[i].getBounds(pointA, pointC);
				if (rectsOverlap(pointA, pointC, state, state1)) {
					addVector(pointB, pointA, pointC);
					pointB[0] = pointB[0] >> 1;
					pointB[1] = pointB[1] >> 1;
					int tempX = pointB[0] - centerA[0];
					int tempY = pointB[1] - centerA[1];
					int dist = (tempX * tempX) + (tempY * tempY);
					if ((bestDist == -1) || (dist < bestDist)) {
						bestIndex = i;
						bestDist = dist;
					}
				}
			}
		}
		if (bestIndex != -1) {
			int q1 = enemies[bestIndex].column;
			int r1 = enemies[bestIndex].row;
			int n1 = enemies[bestIndex].state;
			if (q1 < 23) {
				if (frameTable2[difficulty][18] > 0) {
					int[] state2 = null;
					if ((state2 = getCell(q1, r1)) != null) {
						setTileType(state2, 0);
						enemies[bestIndex].setState(4);
					}
				} else {
					enemies[bestIndex].setState(3);
				}
			} else {
				enemies[bestIndex].setState(3);
			}
			if ((bestIndex < (enemyCount - 1)) && ((enemies[bestIndex + 1].state == 1) || (enemies[bestIndex + 1].state == 2))) {
				enemies[bestIndex + 1].setState(0);
			}
			if ((bestIndex > 0) && (enemies[bestIndex - 1].state == 1)) {
				enemies[bestIndex - 1].setState(2);
			}
			enemies[bestIndex].onHit();
			if (n1 == 0) {
				addScore(100);
			} else {
				awardPoints(10);
			}
			return true;
		}
		return false;
	}

	private static void resetState(int[] state) {
		state[4] = 0;
		state[5] = 0;
		state[10] = 24;
		state[11] = 0;
		state[8] = 0;
		state[9] = 0;
		state[6] = 1;
		state[7] = 1;
	}

	// Counts down the frame timer and steps the frame, looping or bouncing depending on state[6].
	private static void advanceAnimation2(int[] state, int amount) {
		state[5] -= amount;
		if (state[5] > 0) {
			return;
		}
		if (state[14] != 0) {
			state[5] += state[14];
		} else {
			state[5] += 100;
		}
		int[] state2;
		byte index;
		int value;
		if (state[6] != 1) {
			state[4]++;
			if (state[4] < state[11]) {
				return;
			}
			state2 = state;
			index = 4;
			value = 0;
		} else {
			if (state[7] != 1) {
				if (state[4] == 0) {
					state[7] = 1;
					state2 = state;
					index = 4;
					value = state2[index] + 1;
				} else {
					state2 = state;
					index = 4;
					value = state2[index] - 1;
				}
				state2[index] = value;
				return;
			}
			if (state[4] >= state[11] - 1) {
				state[7] = 0;
				state2 = state;
				index = 4;
				value = state2[index] - 1;
			} else {
				state2 = state;
				index = 4;
				value = state2[index] + 1;
			}
		}
		state2[index] = value;
	}

	private static void drawSprite4(int[] state, Graphics graphics) {
		if (state[10] == 24) {
			return;
		}
		Sprite temp = frames[state[10]];
		int width = widths[state[10]];
		int height = heights[state[10]];
		int translateX = (state[0] >> 10) - (width >> 1);
		int translateY = (state[1] >> 10) - (height >> 1);
		translateX += offsets[0][0];
		translateY += offsets[0][1];
		if (state[11] == 1) {
			temp.draw(graphics, translateX, translateY);
		} else {
			temp.drawClipped(graphics, 0, state[4] * height, width, height, translateX, translateY, Graphics.TOP | Graphics.LEFT);
		}
	}

	private static void setSpriteType(int[] state, int value) {
		state[10] = value;
		state[11] = frameTable2[difficulty][value];
		state[2] = widths[state[10]] << 10;
		state[3] = heights[state[10]] << 10;
	}

	private static void computeBounds3(int[] state, int[] high, int[] low) {
		high[0] = state[0] - (state[2] >> 1);
		high[1] = state[1] - (state[3] >> 1);
		low[0] = state[0] + (state[2] >> 1);
		low[1] = state[1] + (state[3] >> 1);
	}

	public static void updateBounds(int[] geom) {
		computeBounds3(geom, fromPoint, maxBox);
		markRegion(fromPoint, maxBox);
	}

	private static int gridRow(int[] state) {
		return ((state[1] >> 10) / 15);
	}

	private static int gridColumn(int[] state) {
		return ((state[0] >> 10) / 15);
	}

	private static void saveLocation(int[] state) {
		state[12] = state[0];
		state[13] = state[1];
	}

	private static void restoreLocation(int[] state) {
		state[0] = state[12];
		state[1] = state[13];
	}

	// -----------------------------------------------------------------
	// Resource loading pipeline
	// -----------------------------------------------------------------

	/**
	 * Open an InputStream for the given resource id, taken from the cache,
	 * from a chunk file or, failing both, from the resource file "/XXXX"
	 * named by the low 15 bits of the id.
	 */
	public static InputStream openResource(int id)
	{
		if (id == 0) return null;
		byte[] data;
		Object cached = findObject(id);
		if (cached != null)
		{
			data = (byte[]) cached;
		}
		else data = readResourceBytes(id);
		if (data == null) return openFallbackStream(id);
		return new ByteArrayInputStream(data);
	}

	/** Open a resource file by its hexadecimal name. */
	private static InputStream openFallbackStream(int id)
	{
		updateElapsed();
		String path = "/" + Integer.toHexString(extractIndex(id));
		return path.getClass().getResourceAsStream(path);
	}

	/** Read a resource stored in a chunk file; null if the id is not chunked. */
	private static byte[] readResourceBytes(int id)
	{
		byte[] data = null;
		if ((id & 0x20000000) != 0)
		{
			loadChunkedEntries(new int[] { id }, 0);
			data = (byte[]) findObject(id);
		}
		return data;
	}

	/**
	 * Load a 2-byte length-prefixed int array from the resource
	 * {@code id}. Each value is either:
	 *   - a reference (type 0x05000000) that gets expanded recursively;
	 *   - any other value, returned as-is.
	 * The array as read is cached by id.
	 */
	private static int[] loadIntArray(int id)
	{
		if (id == 0) return null;
		Object cached = findObject(id);
		if (cached != null)
		{
			return resolveReferences((int[]) cached, 0, ((int[]) cached).length);
		}
		int size;
		int[] result;
		try
		{
			DataInputStream in = new DataInputStream(openResource(id));
			size = in.readUnsignedShort();
			result = readIntArray(in, size);
			in.close();
		}
		catch (IOException ex) { throw new RuntimeException(); }
		putObject(id, result);
		return resolveReferences(result, 0, size);
	}

	/**
	 * Flatten a token array, expanding nested references. Returns an
	 * array containing only the non-zero entries.
	 *   - type 0x05000000: reference -> contents of the referenced array;
	 *   - otherwise: passed straight through.
	 */
	private static int[] resolveReferences(int[] data, int start, int count)
	{
		// Nesting depth; progress is only reported by the outermost call.
		int depth = GameMenu.nestDepth++;

		int outputLength = count - start;
		int savedOutPos = start;

		int[] expanded = new int[outputLength];
		Vector refs = new Vector(outputLength);
		while (start < count)
		{
			int word = data[start];
			int cls  = extractType(word);

			if (cls == 0x05000000)
			{
				int[] nested = loadIntArray(word);
				refs.addElement(nested);
				word = 0;
				outputLength += nested.length - 1;
			}

			expanded[start - savedOutPos] = word;

		    if (depth == 0) {
		        updateProgress(0, 1);
		    }

		    // Advance to next token
		    start++;
		}

		// Concatenate the nested arrays in the order they were found, then
		// the top-level entries, dropping zeros.
		refs.addElement(expanded);

		int[] flat = new int[outputLength];
		int k = 0;

		for (int i = 0; i < refs.size(); i++)
		{
			int[] chunk = (int[]) refs.elementAt(i);

			for (int j = 0; j < chunk.length; j++)
			{
				if (chunk[j] != 0) flat[k++] = chunk[j];
			}
		}
		GameMenu.nestDepth--;

		return flat;
	}

	/**
	 * Load entries of a chunk file; bank 31 stands for the current bank.
	 * The stream layout is:
	 *   2 bytes: header; bit 15 set means the entry ids are consecutive and
	 *            a 2-byte base id follows the count.
	 *   2 bytes: number of entries in the chunk.
	 *   For each entry: [2 bytes id] (or base+i when consecutive) + 4 bytes
	 *   start offset, then one final 4-byte end offset.
	 * After the index, blocks are streamed sequentially; those matching the
	 * requested ids from {@code index} on are stored via {@link #storeValue}.
	 * Returns the index of the first id not loaded.
	 */
	private static int loadChunkedEntries(int[] ids, int index)
	{
		int start = index;
		int end = ids.length;

		int bankId = (ids[index] & 0x00FF0000) >> 16;
		if (bankId == 31)
		{
			bankId = GameMenu.bank;
		}

		DataInputStream in = new DataInputStream(openFallbackStream(bankId));

		try
		{
			int header = in.readUnsignedShort();
			boolean consecutive = (header & 0x8000) != 0;
			int count = in.readUnsignedShort();
			int[] chunkIds = new int[count];
			int[] sizes = new int[count + 1];
			int base = 0;
			if (consecutive) base = in.readUnsignedShort();

			for (int i = 0; i < count; i++)
			{
				chunkIds[i] = (consecutive) ? (base + i) : in.readUnsignedShort();
				sizes[i] = in.readInt();
			}

			sizes[count] = in.readInt();
			int wordOff = 0;

			for (int i = 0; i < count && index < end; i++)
			{
				updateElapsed();
				int size = sizes[i + 1] - sizes[i];

				if (chunkIds[i] == extractIndex(ids[index]))
				{
					// This entry matches the wanted id — read it in full.
					if (wordOff > 0)
					{
						in.skipBytes(wordOff);
						wordOff = 0;
					}

					Object val;
					if (extractType(ids[index]) == 16777216)
					{
						val = in.readUTF();
					}
					else
					{
						byte[] data = new byte[size];
						in.readFully(data);
						val = data;
					}
					putObject(ids[index], val);

					index++;
					if (end > 1) updateProgress(2, 1);
				} else wordOff += size;
			}

			in.close();
		}

		catch (IOException ex) { throw new RuntimeException(); }
		if (index == start) { throw new RuntimeException(); }

		return index;
	}

	/** Load the given resources and what they reference; returns the resolved id list. */
	private static int[] preloadEntries(int[] refs)
	{
		if (refs.length > 0)
		{
			setBarValue(1, 2);
			int[] filtered = sortAndDedupe(refs, 16744447);
			updateProgress(1, 1);
			refs = removeUsed(filtered);
			finishBar(1);

			if (refs != null)
			{
				setBarValue(2, refs.length);
				int i = 0;

				while (i < refs.length)
				{
					int ref = refs[i];

					if ((ref & 0x20000000) != 0)
					{
						// Chunk-indexed resource.
						i = loadChunkedEntries(refs, i);
						continue;
					}
					putObject(ref, loadBytes(ref, false));
					i++; updateProgress(2, 1);
				}

				finishBar(2);
			}
		}

		return refs;
	}

	/** Return a string resource, loading it first if needed. */
	private static String getString(int id)
	{
		if (id == 0) return null;
		Object val = findObject(id);

		if (val == null)
		{
			preloadEntries(new int[] { id });
			val = findObject(id);
		}

		return (String) val;
	}

	/** Queue an id for batched loading. Grows the buffer as needed. */
	private static void pushId(int id)
	{
		if (id == 0) return;

		if (GameMenu.pendingIds == null)
		{
			GameMenu.pendingIds = new int[Math.max(8, GameMenu.pendingCount >> 1)];
			GameMenu.pendingCount = 0;
		}

		GameMenu.pendingIds[GameMenu.pendingCount] = id;
		GameMenu.pendingCount++;

		int capacity = GameMenu.pendingIds.length;

		if (GameMenu.pendingCount >= capacity)
		{
			int[] expanded = new int[capacity << 1];
			System.arraycopy(GameMenu.pendingIds, 0, expanded, 0, capacity);
			GameMenu.pendingIds = expanded;
		}
	}

	/** Load all queued ids and the resources they reference. */
	public static void flushPending()
	{
		resetBars();

		if (GameMenu.pendingIds == null) return;

		int[] resolved;
		setBarValue(0, GameMenu.pendingCount);
		resolved = resolveReferences(GameMenu.pendingIds, 0, GameMenu.pendingCount);
		finishBar(0);
		GameMenu.pendingCount = 0;
		GameMenu.loadedIds = preloadEntries(resolved);
	}

	/** Release preloaded entries in reverse order. */
	private static void releaseLoaded()
	{
		if (GameMenu.loadedIds != null)
		{
			for (int i = GameMenu.loadedIds.length - 1; i >= 0; i--)
			{
				releaseUnlessPinned(GameMenu.loadedIds[i]);
			}

			GameMenu.loadedIds = null;
		}
	}

	/** Poll every 500ms until not paused. */
	private static void updateElapsed()
	{
		while (GameMenu.paused2)
		{
			try { Thread.sleep(500L); }
			catch (InterruptedException ex) { }
		}
	}

	/** Set pause state. */
	private static void setPaused(boolean v)
	{
		GameMenu.paused2 = v;
	}

	// -----------------------------------------------------------------
	// Resource id decomposition
	// -----------------------------------------------------------------

	/** Extract the type bits (bits 24-28 of the id). */
	public static int extractType(int id)
	{
		return id & 0x1f000000;
	}

	/** Extract the 15-bit payload (low 15 bits of the id). */
	private static int extractIndex(int id)
	{
		return id & 0x7fff;
	}

	private static void updateSprite2(final int[] entity, final int dt)
	{
		if (entity[16] == 0) return;
		final int oldFrame = entity[4];
		advanceAnimation2(entity, dt);
		if (oldFrame == entity[11] - 1)
		{
			entity[4] = oldFrame;
		}
		updateBounds(entity);
		if (entity[18] == 1)
		{
			entity[19] -= dt;
			if (entity[19] >= 0) return;
			trySpawn(entity, false, 20, 0);
			findTargets(entity, GameMenu.bulletSize);
			finishMove(entity);
			entity[19] = 0;
			return;
		}
		int speed  = entity[17] * dt / 1000;
		int[] dest = GameMenu.fromPoint;
		int[] out  = GameMenu.maxBox;
		computeBounds3(entity, dest, out);
		dest[1] -= speed; out[1] -= speed;
		entity[4] = 0;
		if (hitTestFull(dest, out, false, entity))
		{
			entity[18] = 1;
			entity[19] = GameMenu.maxSpeed;
		} else entity[1] -= speed;
		if (out[1] >= 0) return;
		entity[16] = 0;
	}

	private static void initPosition(int[] entity, int[] bounds, int parentType)
	{
		setPosition(entity, bounds, parentType);
		setType2(entity, typeToIndex(parentType));
		entity[6]  = 0;
		entity[18] = 0;
		entity[4]  = 0;
		entity[17] = GameMenu.defaultSpeed;
	}

	private static void finishMove(int[] entity)
	{
		deactivateObject(entity);
	}

	public static void setupEntity(int[] entity, final int parentType, final int direction, final int type, final int[] bounds, final int posIndex){
		entity[32] = parentType;
		entity[22] = 0;
		entity[19] = (bounds[0] > 161280) ? 1 : 0;
		entity[28] = 0;
		entity[27] = 0;
		entity[25] = -1;
		entity[26] = -1;
		entity[0] = bounds[0];
		entity[1] = bounds[1];
		entity[21] = posIndex;
		entity[20] = type;
		entity[29] = direction;
		entity[30] = (type == 0) ? 1 : 0;

		entity[22] = cellSize;
		entity[23] = (bounds[1] >> 10) / 15;
		entity[31] = entity[23];
		entity[24] = (bounds[0] >> 10) / 15;
		// Snap x to the middle of its cell.
		entity[0] = (entity[24] * 15 << 10) + (7680);
		entity[27] = 0;
		entity[28] = 4;
		updateFrame(entity);
	}

	public static void updateEntity(int[] entity, int dt){
		if (entity[20] == 3) return;
		if (entity[18] > 1) {
			final int savedFrames = entity[11];
			entity[11] = entity[18];
			entity[6] = 1;
			advanceAnimation2(entity, dt);
			entity[11] = savedFrames;
		} else {
			entity[4] = 0;
		}

		final int oldRow = entity[23] = (entity[1] >> 10) / 15;
		final int oldCol = entity[24] = (entity[0] >> 10) / 15;

		// Follow the entity ahead in the same group while it is still active.
		int[] leader = null;
		if (entity[20] != 0 && entity[29] != 0 && bots[entity[32]].segments[entity[29] - 1][20] != 3) {
			leader = bots[entity[32]].segments[entity[29] - 1];
		}
		if (leader != null) {
			entity[23] = (entity[1] >> 10) / 15;
			entity[24] = (entity[0] >> 10) / 15;
			int stepAmount = 0;
			final int[] currentTarget = GameMenu.scratchOne;
			copyVector(currentTarget, leader);
			int stepSize = 15360;
			final int threshold = 230400;

			// Wait until the leader is far enough ahead.
			if (entity[30] == 0) {
				stepAmount = distanceSquared(entity, currentTarget);
				if (stepAmount < threshold) { return; }
				entity[30] = 1;
			}

			final int[][] path = Enemy.pathPoints;
			int pathLen = 0;
			for (int i = 0; i < 5; i++) {
				path[i][0] = 0;
				path[i][1] = 0;
			}
			path[0][0] = currentTarget[0];
			pathLen++;
			path[0][1] = currentTarget[1];

			// The leader's trail, newest point first, without repeats.
			for (int node = leader[28] - 1; node >= 0; node--) {
				final int[] result = Enemy.tmpPoint;
				getWaypoint(leader, node, Enemy.tmpCell);
				getCellCenter(Enemy.tmpCell[0], Enemy.tmpCell[1], result);

				if (pathLen == 0 || result[0] != path[pathLen - 1][0] || result[1] != path[pathLen - 1][1]) {
					path[pathLen][0] = result[0];
					path[pathLen++][1] = result[1];
				}
			}

			// Place the entity a fixed distance back along the trail.
			for (int i = 0; i < pathLen - 1; i++) {
				final int p1x = path[i][0];
				final int p1y = path[i][1];
				final int p2x = path[i + 1][0];
				final int p2y = path[i + 1][1];

				final int dx = Math.abs(p2x - p1x);
				final int dy = Math.abs(p2y - p1y);

				if (stepSize - dx - dy > 0) {
					stepSize -= dx + dy;
				} else {
					if (dx > dy) {
						if (p2x > p1x) {
							entity[0] = p1x + stepSize;
							entity[21] = 0;
						} else {
							entity[0] = p1x - stepSize;
							entity[21] = 6;
						}
						entity[1] = p1y;
					} else {
						if (p2y > p1y) {
							entity[1] = p1y + stepSize;
							entity[21] = 3;
						} else {
							entity[1] = p1y - stepSize;
							entity[21] = 9;
						}
						entity[0] = p1x;
					}
					break;
				}
			}

			entity[23] = (entity[1] >> 10) / 15;
			entity[24] = (entity[0] >> 10) / 15;
			if (entity[23] != oldRow || entity[24] != oldCol) {
				entity[25] = oldRow;
				entity[26] = oldCol;
			}

			recordPosition(entity, entity[23], entity[24]);
			updateFrame(entity);
			return;
		}

		final int lastRow = entity[23];
		final int lastCol = entity[24];
		final int startDir = entity[21];
		int newDir = entity[21];
		boolean blocked = false;

		// Turn back when outside the 24x21 grid.
		if (entity[23] < 0) {
			blocked = true;
			entity[21] = 9;
		}
		if (entity[24] < 0) {
			blocked = true;
			entity[21] = 6;
		}
		if (entity[23] > 23) {
			blocked = true;
			entity[21] = 3;
		}
		if (entity[24] > 20) {
			blocked = true;
			entity[21] = 0;
		}

		if (blocked) {
			updateMotion(entity, dt);
			updateFrame(entity);
			return;
		}

		if (entity[21] != 0 && entity[21] != 6) {
			if (entity[21] == 3) {
				int savedPos = entity[23] * 15 << 10;
				int midPoint = savedPos + 15360;
				// Choose a turn once past the middle of a new cell.
				if (entity[1] > savedPos + midPoint >> 1 && entity[23] != entity[31]) {
					final int[] newNeighbors = Enemy.candidateDirs;
					final boolean[] validNeighbors = Enemy.candidateBlocked;
					entity[31] = -1;
					if (entity[19] == 1) {
						newNeighbors[0] = 2;
						newNeighbors[1] = 4;
					} else {
						newNeighbors[0] = 4;
						newNeighbors[1] = 2;
					}
					for (int i = 0; i < 2; i++) { validNeighbors[i] = isOutOfBounds(entity, newNeighbors[i]); }
					if (validNeighbors[0] != validNeighbors[1]) {
						int dir = (validNeighbors[0]) ? newNeighbors[1] : newNeighbors[0];
						if (!isBlocked(entity, dir) || entity[23] == 0) entity[21] = dir;
					} else {
						for (int i = 0; i < 2; i++) validNeighbors[i] = isBlocked(entity, newNeighbors[i]);
						int dir;
						dir = (validNeighbors[0] == validNeighbors[1]) ? newNeighbors[0]
							: ((validNeighbors[0]) ? newNeighbors[1] : newNeighbors[0]);
						if (!isBlocked(entity, dir) || entity[23] == 0) entity[21] = dir;
					}
				}
			}
		} else {
			entity[19] = (entity[21] == 0) ? 0 : 1;
			if ((!isOutOfBounds(entity, newDir) || !isOutOfBounds(entity, 3)) && isBlocked(entity, newDir)) {
				if (entity[23] > 0) newDir = (entity[21] == 0) ? 1 : 5;
				if (isOutOfBounds(entity, newDir)) newDir = (entity[21] == 0) ? 6 : 0;
				if (!isOutOfBounds(entity, newDir)) {
					if (entity[25] != -1 && entity[26] != -1) {
						// Do not turn back into the cell just left.
						computeNeighbor(newDir, entity[23], entity[24], Enemy.tmpCell);
						final int nx = Enemy.tmpCell[0];
						final int ny = Enemy.tmpCell[1];
						if (nx != entity[25] || ny != entity[26]) entity[21] = newDir;
					} else {
						entity[21] = newDir;
					}
				}
			}
		}

		// update coordinates
		updateMotion(entity, dt);

		if (entity[23] != oldRow || entity[24] != oldCol) {
			entity[25] = oldRow;
			entity[26] = oldCol;
		}

		recordPosition(entity, entity[23], entity[24]);
		updateFrame(entity);

		if (isMapLoaded() && entity[21] != startDir && canEnter(entity, startDir)) {
			computeNeighbor(startDir, lastRow, lastCol, Enemy.tmpCell);
			final int tileX = Enemy.tmpCell[0];
			final int tileY = Enemy.tmpCell[1];
			int[] tile;
			if ((tile = getCell(tileX, tileY)) != null && tile[0] == 1) {
				spawnAt(tileX, tileY);
			}
		}

		final int[] from = GameMenu.fromPoint;
		final int[] box = GameMenu.maxBox;
		computeBounds3(entity, from, box);
		if (hitTestZ(from, box, true)) {
			spawnNext(entity);
			entity[20] = 3;
			// Activate the next entity of the group.
			if (entity[29] < bots[entity[32]].segmentCount - 1) {
				bots[entity[32]].segments[entity[29] + 1][20] = 0;
			}
			resolveCollisions(from, box, true);
		}
	}

	public static void drawEntity(int[] entity, Graphics g){
		if(entity[20]==3) return;
		entity[16]= 1;
		int oldFrame = entity[4];
		entity[4] = entity[17]+entity[4];
		drawSprite3(entity, g);
		entity[4] = oldFrame;
		updateBounds(entity);
	}

	private static void getWaypoint(final int[] path, final int inputIndex, final int[] dest) {

		if (inputIndex >= path[28]) return;

		int mapped = (inputIndex + path[27]);
		if (mapped >= path[28]) mapped -= path[28];

		dest[0] = path[33 + (mapped * 2) + 0];
		dest[1] = path[33 + (mapped * 2) + 1];
	}

	private static boolean isBlocked(final int[] enemy, final int direction) {

		// check off-map
		if (isOutOfBounds(enemy, direction)) { return true; }

		// compute the neighboring cell in this direction
		computeNeighbor(direction, enemy[23], enemy[24], Enemy.tmpCell);
		final int gx = Enemy.tmpCell[0];
		final int gy = Enemy.tmpCell[1];

		// check tile
		int[] td;
		if ((td = grid[gx][gy])[0] != 0) { return true; }

		// cells taken by other entities of the same group
		if (enemy[20] == 0) {
			for (int i = 0; i < bots[enemy[32]].segmentCount; i++) {
				if (i != enemy[29]) {
					final int[] segment = bots[enemy[32]].segments[i];
					boolean skip = i != enemy[29] + 1 || segment[20] == 0 ? false : true;
					skip	 |= segment[20] == 3;
					if (!skip && segment[23]==gx&&segment[24]==gy) {
					  return true;
					}
				}
			}
		}

		return false;
	}

	private static boolean canEnter(final int[] enemy, final int direction) {
		// only directions 0 and 6 are checked
		if (direction != 0 && direction != 6) return false;

		// compute the grid coordinates of the cell being checked
		computeNeighbor(direction, enemy[23], enemy[24], Enemy.tmpCell);

		int[] td = null;
		if ((td = getCell(Enemy.tmpCell[0], Enemy.tmpCell[1])) == null) return false;

		// check if tile can be entered
		if (td[0] != 0) return true;
		return false;
	}

	private static boolean isOutOfBounds(final int[] enemy, final int direction) {
		computeNeighbor(direction, enemy[23], enemy[24], Enemy.tmpCell);
		final int gx = Enemy.tmpCell[0];
		final int gy = Enemy.tmpCell[1];

		// board bounds check
		if (gx < 0) { return true; }
		if (gx > 23) { return true; }
		if (gy < 0) { return true; }
		if (gy > 20) { return true; }

		return false;
	}

	/**
	 * Store in {@code result} the cell next to (x, y) in the given
	 * direction; unknown directions leave (x, y) unchanged.
	 */
	private static void computeNeighbor(final int direction, final int x, final int y, final int[] result) {
		result[0] = x;
		result[1] = y;

		switch (direction)
		{
			case 0: case 2: case 10:
			{
				result[1]--;
				break;
			}
			case 1: case 3: case 5:
			{
				result[0]--;
				break;
			}
			case 4: case 6: case 8:
			{
				result[1]++;
				break;
			}
			case 7: case 9: case 11:
			{
				result[0]++;
				break;
			}
			default:
				return;
		}
	}

    private static void markBorderCells()
    {
        for (int i = 0; i < 21; i++)
        {
            grid[23][i][1] = 1;
            grid[22][i][1] = 1;
        }
    }

    private static int getElapsedTime()
    {
        return (elapsedTicks << 10) / 483;
    }

    // Marks every grid cell touched by the rectangle between the two fixed-point corners
    public static void markRegion(int ai[], int ai1[])
    {
        int k1;
        int i = ai[0];

        int j1;
        int i1 = ai[1];
        j1 = ai1[0];
        k1 = ai1[1];
        if (i < 0) i = 0;
        else if (i >= 322560) return;
        if (j1 < 0) return;
        if (j1 > 322560) j1 = 322560;
        if (i1 < 0) i1 = 0;
        else if (i1 >= 368640) return;
        if (k1 < 0) return;
        if (k1 > 368640) k1 = 368640;
        int l = (i >> 10) / 15;
        int i2 = (j1 - 1 >> 10) / 15;
        int j2 = (i1 >> 10) / 15;
        int k2 = (k1 - 1 >> 10) / 15;
        for (int l2 = j2; l2 <= k2; l2++) {
            for (int i3 = l; i3 <= i2; i3++) {
                grid[l2][i3][1] = 1;
            }
        }

    }

    public static void getCellCenter(int i, int j, int ai[])
    {
        if (i >= 0 && i <= 23)
        {
            int ai1[] = grid[i][j];
            ai[0] = ai1[7] + 7680;
            ai[1] = ai1[8] + 7680;
        } else
        {
            ai[0] = j * 15360 + 7680;
            ai[1] = i * 15360 + 7680;
        }
    }

    public static int[] getCell(int i, int j)
    {
        if (i >= 0 && j >= 0 && i <= 23 && j <= 20)
            return grid[i][j];
        else
            return null;
    }

    private static void fillScreen(final Graphics g, final int col)
    {
        g.setColor(col);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static boolean isTimerActive(final int n)
    {
        return timerActive[n];
    }

    private static void startTimer(final int n, final int n2)
    {
        timerReload[n] = 0;
        timerRemaining[n] = n2;
        timerActive[n] = true;
    }

    private static void startRepeatingTimer(final int n, final int n2)
    {
        startTimer(n, n2);
        timerReload[n] = n2;
    }

    // Returns true when the timer expires during this tick
    private static boolean tickTimer(final int n, final int n2)
    {
        boolean b = false;
        if (timerActive[n])
        {
            timerRemaining[n] -= n2;
            if (timerRemaining[n] <= 0)
            {
                if (timerReload[n] > 0)
                {
                    timerRemaining[n] += timerReload[n];
                } else
                {
                    timerActive[n] = false;
                }
                b = true;
            }
        }
        return b;
    }

    private static String formatMessage(String replaceAll, final String[] array)
    {
        for (int i = 0; i < array.length; ++i)
        {
            replaceAll = replaceAll(replaceAll, new StringBuffer().append("%").append(i).append("U").toString(), array[i]);
        }
        replaceAll = replaceAll(replaceAll, "%U", "U");
        return replaceAll;
    }

    private static String replaceAll(String string, final String str, final String str2)
    {
        int index;
        while ((index = string.indexOf(str)) != -1)
        {
            string = new StringBuffer().append(string.substring(0, index)).append(str2).append(string.substring(index + str.length())).toString();
        }
        return string;
    }

    // Two consecutive chars hold the high and low halves of an int
    private static int readPackedInt(final String s, final int n)
    {
        return s.charAt(n << 1) << 16 | s.charAt((n << 1) + 1);
    }

    private static void readHighScores(final DataInputStream dataInputStream) throws IOException
    {
        recordCount = dataInputStream.readInt();
        for (int i = 0; i < 6; ++i)
        {
            for (int j = 0; j < 5; ++j)
            {
                highScores[i][j] = dataInputStream.readInt();
                highScoreLevels[i][j] = dataInputStream.readInt();
            }
        }
    }

    private static void writeHighScores(final DataOutputStream dataOutputStream) throws IOException
    {
        dataOutputStream.writeInt(recordCount);
        for (int i = 0; i < 6; ++i)
        {
            for (int j = 0; j < 5; ++j)
            {
                dataOutputStream.writeInt(highScores[i][j]);
                dataOutputStream.writeInt(highScoreLevels[i][j]);
            }
        }
    }

    private static void clearHighScores()
    {
        for (int i = 0; i < 6; ++i)
        {
            for (int j = 0; j < 5; ++j)
            {
                highScores[i][j] = 0;
                highScoreLevels[i][j] = 0;
            }
        }
    }

    private static boolean isNewHighScore(final int n)
    {
        return n > highScores[gameMode * 3 + categoryIndex][4];
    }

    private static void insertHighScore(final int n, final int n2)
    {
        final int n3 = gameMode * 3 + categoryIndex;
        final int highScoreRank = findHighScoreRank(n);
        for (int i = 4; i > highScoreRank; --i)
        {
            highScores[n3][i] = highScores[n3][i - 1];
            highScoreLevels[n3][i] = highScoreLevels[n3][i - 1];
        }
        highScores[n3][highScoreRank] = n;
        highScoreLevels[n3][highScoreRank] = n2;
    }

    private static int findHighScoreRank(final int n)
    {
        final int n2 = gameMode * 3 + categoryIndex;
        for (int i = 4; i > 0; --i)
        {
            if (n > highScores[n2][i] && n <= highScores[n2][i - 1])
            {
                return i;
            }
        }
        return 0;
    }

    private static int[] getHighScores(final int n)
    {
        return highScores[n];
    }

    private static int[] getHighScoreLevels(final int n)
    {
        return highScoreLevels[n];
    }

    private static void ensureRecordStores(final int n)
    {
        for (int i = n - 1; i >= 0; --i)
        {
            openOrCreateStore(getRecordStoreName(i), false);
        }
    }

    private static void openOrCreateStore(final String s, final boolean b)
    {
        RecordStore openRecordStore = null;
        try
        {
            closeStore(openRecordStore = RecordStore.openRecordStore(s, b));
        } catch (RecordStoreException ex)
        {
            closeStore(openRecordStore);
            if (!b)
            {
                openOrCreateStore(s, true);
            }
        }
    }

    private static String getRecordStoreName(final int n)
    {
        return new StringBuffer().append(String.valueOf("centi.1p")).append("_").append(String.valueOf(n)).toString();
    }

    private static void recreateRecordStore(final int n)
    {
        final String recordStoreName = getRecordStoreName(n);
        try
        {
            RecordStore.deleteRecordStore(recordStoreName);
        } catch (RecordStoreException ex)
        {
        }
        openOrCreateStore(recordStoreName, true);
    }

    public static boolean hasRecordStore(final int n)
    {
        RecordStore openRecordStore = null;
        int n2 = 0;
        try
        {
            n2 = (openRecordStore = RecordStore.openRecordStore(getRecordStoreName(n), false)).getNumRecords();
        } catch (RecordStoreException ex)
        {
        }
        closeStore(openRecordStore);
        return n2 != 0;
    }

    public static byte[] readRecord(final int n, final int n2)
    {
        RecordStore openRecordStore = null;
        byte[] record = null;
        try
        {
            record = (openRecordStore = RecordStore.openRecordStore(getRecordStoreName(n), false)).getRecord(n2);
        } catch (RecordStoreException ex)
        {
        }
        closeStore(openRecordStore);
        return record;
    }

    public static boolean writeRecord(final int n, final int n2, final byte[] array)
    {
        boolean b = false;
        RecordStore openRecordStore = null;
        try
        {
            (openRecordStore = RecordStore.openRecordStore(getRecordStoreName(n), false)).setRecord(n2, array, 0, array.length);
            b = true;
        } catch (InvalidRecordIDException ex2)
        {
            try
            {
                openRecordStore.addRecord(array, 0, array.length);
                b = true;
            } catch (RecordStoreException ex)
            {
            }
        } catch (RecordStoreException ex3)
        {
        }
        closeStore(openRecordStore);
        return b;
    }

    private static void closeStore(final RecordStore recordStore)
    {
        if (recordStore != null)
        {
            try
            {
                recordStore.closeRecordStore();
            } catch (RecordStoreException ex)
            {
            }
        }
    }

    private static int randomBetween(final int n, final int n2)
    {
        return Math.min(n, n2) + nextRandom(1 + Math.abs(n2 - n));
    }

    private static int nextRandom(final int n)
    {
        return Math.abs(random.nextInt()) % n;
    }

    private static void seedRandom(final long seed)
    {
        random = new Random(seed);
    }

    // Searches a sorted array comparing only the bits in the mask; negative mask or end means "all"
    public static int binarySearch(final int[] array, final int n, int n2, int n3)
    {
        if (n2 < 0)
        {
            n2 = -1;
        }
        if (n3 < 0)
        {
            n3 = array.length - 1;
        }
        int n4 = 0;
        final int n5 = n & n2;
        while (n4 <= n3)
        {
            final int n6 = n4 + n3 >> 1;
            int n7;
            if ((n7 = (array[n6] & n2)) == n5)
            {
                return n6;
            }
            if (n5 < n7)
            {
                n3 = n6 - 1;
                continue;
            }
            if (n5 > n7)
            {
                n4 = n6 + 1;
            }
        }
        return -1;
    }

    private static String getAppProperty(final MIDlet midlet, final String s)
    {
        String trim;
        if ((trim = midlet.getAppProperty(s)) != null)
        {
            trim = trim.trim();
        }
        return trim;
    }

    public static void sleep(final long millis)
    {
        try
        {
            Thread.sleep(millis);
        } catch (InterruptedException ex)
        {
        }
    }

    // In-place quicksort comparing only the masked bits of each element
    private static void quickSortMasked(final int[] array, final int low, final int high, final int n)
    {
        int left = low;
        int right = high;
        if (high - low >= 1)
        {
            final int pivot = array[low] & n;
            while (right > left)
            {
                while ((array[left] & n) <= pivot && left <= high && right > left)
                {
                    ++left;
                }
                while ((array[right] & n) > pivot && right >= low && right >= left)
                {
                    --right;
                }
                if (right > left)
                {
                    final int n6 = array[left];
                    array[left] = array[right];
                    array[right] = n6;
                }
            }
            final int n7 = array[low];
            array[low] = array[right];
            array[right] = n7;
            quickSortMasked(array, low, right - 1, n);
            quickSortMasked(array, right + 1, high, n);
        }
    }

    // Sine of an angle in degrees, scaled to 1024
    private static int sinFixed(int n)
    {
        int n2 = 0;
        int n3 = 0;
        if (n < 0)
        {
            n = -n;
            n3 = 1;
        }
        while (n >= 360)
        {
            n -= 360;
        }
        if (n > 180)
        {
            n = 360 - n;
            n2 = 1;
        }
        if (n > 90 && n <= 180)
        {
            n = 180 - n;
        }
        int n5;
        if ((n5 = n * 90 / 90) < 90)
        {
            n5 = unsignedByte(sineTable[n5]);
        } else
        {
            n5 = 256;
        }
        if (n2 != 0)
        {
            n5 *= -1;
        }
        if (n3 != 0)
        {
            n5 *= -1;
        }
        return n5 << 2;
    }

    private static int sinOfPosition(final int n)
    {
        return sinFixed(n >> 10);
    }

    private static int cosFixed(int n)
    {
        return sinFixed(n + 90);
    }

    private static int cosOfPosition(int n)
    {
        return sinOfPosition(n + 92160);
    }

    private static void setVector(final int[] array, final int n, final int n2)
    {
        array[0] = n;
        array[1] = n2;
    }

    private static void copyVector(final int[] array, final int[] array2)
    {
        array[0] = array2[0];
        array[1] = array2[1];
    }

    private static void addVectors2(final int[] array, final int[] array2, final int[] array3)
    {
        array[0] = array2[0] + array3[0];
        array[1] = array2[1] + array3[1];
    }

    private static void subtractVectors(final int[] array, final int[] array2, final int[] array3)
    {
        array[0] = array2[0] - array3[0];
        array[1] = array2[1] - array3[1];
    }

    private static void scaleVector(final int[] array, final int[] array2, final int n)
    {
        array[0] = array2[0] * n >> 10;
        array[1] = array2[1] * n >> 10;
    }

    private static int unsignedByte(final byte b)
    {
        int n = b;
        if (b < 0)
        {
            n += 256;
        }
        return n;
    }

    private static int[] readIntArray(final DataInputStream dataInputStream, final int n) throws IOException
    {
        final int[] array = new int[n];
        for (int i = 0; i < n; ++i)
        {
            array[i] = dataInputStream.readInt();
        }
        return array;
    }

    private static Sprite newSprite(final byte[] array)
    {
        return new Sprite(array);
    }

    // Temporarily overwrites the bytes from offset 41 with the patch, builds the sprite, then restores them
    private static Sprite createSpriteWithPatch(final byte[] array, final byte[] array2)
    {
        final int length;
        final byte[] array3 = new byte[length = array2.length];
        System.arraycopy(array, 41, array3, 0, length);
        System.arraycopy(array2, 0, array, 41, length);
        final Sprite sprite = newSprite(array);
        System.arraycopy(array3, 0, array, 41, length);
        return sprite;
    }

    public static Sprite loadSprite(final int n)
    {
        if (extractType(n) == 100663296)
        {
            final int extractIndex = extractIndex(n);
            return loadCombinedSprite(readPackedInt("\0\0", extractIndex), readPackedInt("\0\0", extractIndex + 1));
        }
        return newSprite(loadBytesCached(n));
    }

    private static Sprite loadCombinedSprite(final int n, final int n2)
    {
        return createSpriteWithPatch(loadBytesCached(n), loadBytesCached(n2));
    }

    private static void resetEntity(final int[] array)
    {
        resetState(array);
        array[15] = 0;
        setSpriteType(array, 12);
    }

    // Starts the entity above the given column and picks a shuffled set of rows where it may drop cells
    private static void spawnEntity(final int[] array, final int n, final int n2, final int n3, final int n4)
    {
        array[15] = 1;
        array[16] = n2;
        array[0] = (n * 15 << 10) + 7680;
        array[1] = -7680;
        array[18] = nextRandom(23);
        array[19] = 0;
        array[17] = n3;
        int n5 = 0;
        for (int i = 0; i < 23; ++i)
        {
            if (grid[i][n][0] == 0)
            {
                array[21 + n5++] = i;
            }
        }
        array[20] = ((n5 < n4) ? n5 : n4);
        for (int j = 0; j < n5; ++j)
        {
            final int nextRandom = nextRandom(n5);
            final int n6 = array[21 + j];
            array[21 + j] = array[21 + nextRandom];
            array[21 + nextRandom] = n6;
        }
    }

    private static void advanceDeath(final int[] array)
    {
        ++array[19];
        if (array[19] == 2)
        {
            addScore(200);
            trySpawnEntity(array, false);
            deactivateEntity(array);
        } else
        {
            array[16] = array[17];
        }
    }

    private static void deactivateEntity(final int[] array)
    {
        updateBounds(array);
        array[15] = 0;
    }

    private static boolean isOffscreen(final int[] array)
    {
        if (((array[1] >> 10) / 15) >= array[18])
        {
            return true;
        }
        return false;
    }

    private static void updateEntity2(final int[] array, final int n)
    {
        if (array[15] == 0)
        {
            return;
        }
        advanceAnimation2(array, n);
        updateBounds(array);
        advanceEntity(array, n);
        if (array[1] - (array[2] >> 1) > 368640)
        {
            deactivateEntity(array);
            return;
        }
        final int n2 = (array[1] >> 10) / 15;
        final int n3 = (array[0] >> 10) / 15;
        int i = 0;
        while (i < array[20])
        {
            if (array[21 + i] != n2)
            {
                i++;
                continue;
            }
            final int[] array2;
            if ((array2 = grid[n2][n3])[0] == 0)
            {
                setTileType(array2, 1);
                return;
            }
            break;
        }
    }

    private static boolean isEntityActive(final int[] array)
    {
        if (array[15] == 1)
        {
            return true;
        }
        return false;
    }

    private static void drawEntity2(final int[] array, final Graphics graphics)
    {
        if (array[15] == 0)
        {
            return;
        }
        drawSprite4(array, graphics);
    }

    private static void advanceEntity(final int[] array, final int n)
    {
        if (array[15] == 0)
        {
            return;
        }
        array[1] += array[16] * n / 1000;
    }

    private static int[] getTempVector()
    {
        tempVector[0] = 0;
        tempVector[1] = 0;
        return tempVector;
    }

    private static void resetProjectile(final int[] array)
    {
        resetState(array);
        array[6] = 0;
        array[7] = 1;
        array[15] = 0;
        array[16] = 0;
    }

    private static void updateProjectile(final int[] array, final int n)
    {
        if (array[15] == 0)
        {
            return;
        }
        if (array[16] > 0)
        {
            array[16] -= n;
            if (array[16] >= 0)
            {
                return;
            }
            array[16] = 0;
        }
        array[5] -= n;
        if (array[5] > 0)
        {
            return;
        }
        updateBounds(array);
        ++array[4];
        if (array[4] == array[11])
        {
            array[15] = 0;
        } else
        {
            array[5] = 100;
        }
    }

    private static void drawEntityOrSprite(final int[] array, final Graphics graphics)
    {
        if (array[15] == 0)
        {
            return;
        }
        if (array[12] == 1)
        {
            if (array[16] <= 0)
            {
                final Sprite sprite = cachedSprites[array[10]];
                final short n = cachedX[array[10]];
                final short n2 = cachedY[array[10]];
                sprite.drawClipped(graphics, 0, n2 * array[4], n, n2, (array[0] >> 10) - (n >> 1) + offsets[0][0], (array[1] >> 10) - (n2 >> 1) + offsets[0][1], 20);
            }
        } else
        {
            drawSprite4(array, graphics);
        }
    }

    private static void launchEntity(final int[] array, final int[] array2, final int n, final int n2)
    {
        initEntity(array, array2, false);
        array[16] = n2;
        array[10] = n;
        array[11] = frameCounts[n];
        array[2] = cachedX[n] << 10;
        array[3] = cachedY[n] << 10;
        array[12] = 1;
    }

    private static void initEntity(final int[] array, final int[] array2, final boolean b)
    {
        array[4] = 0;
        array[5] = 100;
        array[0] = array2[0];
        array[1] = array2[1];
        setSpriteType(array, b ? 21 : 20);
        array[15] = 1;
        array[12] = 0;
    }

    private static boolean isEffectActive(final int[] array)
    {
        if (array[15] == 1)
        {
            return true;
        }
        return false;
    }

    private static void spawnNext(final int[] array)
    {
        trySpawn(array, false, -1, 0);
    }

    private static void trySpawnEntity(final int[] array, final boolean b)
    {
        trySpawn(array, b, -1, 0);
    }

    // Uses the first free slot, unless an active slot is already close to the position
    private static void trySpawn(final int[] array, final boolean b, final int n, final int n2)
    {
        if (b)
        {
            if (frameTable2[difficulty][21] == 0)
            {
                return;
            }
        } else if (frameTable2[difficulty][20] == 0)
        {
            return;
        }
        for (int i = 0; i < 20; ++i)
        {
            if (!isEffectActive(gridSlots[i]))
            {
                int j;
                for (j = 0; j < 20; ++j)
                {
                    if (i != j && isEffectActive(gridSlots[j]) && distanceSquared(array, gridSlots[j]) < 65536)
                    {
                        break;
                    }
                }
                if (j == 20)
                {
                    if (n != -1)
                    {
                        launchEntity(gridSlots[i], array, n, n2);
                    } else
                    {
                        initEntity(gridSlots[i], array, b);
                    }
                    break;
                }
                break;
            }
        }
    }

    private static void drawMessages(final Graphics graphics)
    {
        if (messages == null)
        {
            return;
        }
        final Font font = graphics.getFont();
        graphics.setFont(messageFont);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int n = 5;
        int i = messageIndex;
        for (int j = 0; j < messages.length; ++j)
        {
            final String str;
            if ((str = messages[i]) != null)
            {
                graphics.setColor(0, 128, 0);
                graphics.fillRect(2, n - 1, messageFont.stringWidth(str) + 2, messageFont.getHeight() + 2);
                graphics.setColor(0);
                graphics.drawString(str, 5, n, 20);
                n += graphics.getFont().getHeight();
            }
            if (++i == messages.length)
            {
                i = 0;
            }
        }
        graphics.setFont(font);
    }

   private static void initGame() {
      resetEntities();
      initHud();
   }

   private static void checkEnemiesCleared() {
      int count = 0;
      for (int e = 0; e < enemyCount; e++) {
         if (enemies[e].state == 3) {
            count++;
         }
      }
      if (count == enemyCount) {
         setGameState(3);
      }
   }
}
