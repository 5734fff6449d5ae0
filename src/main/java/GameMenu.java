import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Stack;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.lcdui.Graphics;
import java.util.Vector;
import java.io.InputStream;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameMenu {
   public static GameCanvas engine;
   public static int state = -1;
   public static int stallTimeout = 0;
   private static Node[] screens;
   public static Node currentScreen;
   public static Node menuScreen;
   public static int command;
   public static Object[] commandArgs;
   public static int runningTasks = 0;
   public static Thread loopThread;
   public static Thread gameThread;
   private static boolean repaintPending = false;
   public static boolean appSuspended;
   public static Display display;
   public static int screenHeight;
   public static int screenWidth;
   public static Image offscreenImage = null;
   private static String exitUrl = null;
   public static BitmapFont hudStyle = new BitmapFont(Font.getDefaultFont(), 16777215, 2);
   public static long lastTickTime;
   public static MIDlet midlet;
   private static boolean busy;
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
   public static String moreGamesLabel;
   public static String upSellUrl;
   public static String moreGamesText;
   public static String moreGamesCloseText;
   public static int upSellMode;
   public static boolean cheatsEnabled = false;
   public static boolean bypassIntro = false;
   public static boolean demoMode = false;
   public static boolean debugMode = false;
   public static String version;
   public static int languageIndex;
   public static int pressedKeys;
   public static int heldKeys;
   private static String leftSoftLabel;
   private static String rightSoftLabel;
   public static String okLabel;
   public static String yesLabel;
   public static String changeLabel;
   public static String backSoftLabel;
   public static String noLabel;
   public static String extraLabel;
   public static String exitSoftLabel;
   public static String menuLabel;
   public static String startLabel;
   public static String buySoftLabel;
   public static int[] preloadIds;
   public static int softKeyBarHeight = 0;
   public static boolean activated = false;
   public static String exitLabel;
   public static int canvasVariance;
   public static int backKeyCode;
   private static Node currentMenu;
   public static Node choiceWidget;
   public static String[] toggleNames;
   public static String[] yesNoItems;
   public static String[] helpTopics;
   public static String[] helpTexts;
   public static int helpTopicIndex;
   public static String helpTopicTitle;
   public static String onLabel;
   public static String offLabel;
   private static int margin = 6;
   public static Node activeDialog = null;
   private static Sprite[] sprites;
   public static BitmapFont bodyFont;
   private static String[] items;
   public static boolean[] itemEnabled;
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
   public static Sprite pageBackground;
   public static Sprite titleBar;
   public static Sprite captionBar;
   public static Sprite moreAboveMark;
   public static Sprite moreBelowMark;
   public static Sprite topEdge;
   public static Sprite leftEdge;
   public static Sprite bottomEdge;
   public static Sprite rightEdge;
   public static Sprite topLeftCorner;
   public static Sprite topRightCorner;
   public static Sprite bottomLeftCorner;
   public static Sprite bottomRightCorner;
   public static Sprite selectionMark;
   public static boolean dirty = true;
   private static int lineSpacing;
   public static boolean resourcesLoaded = false;
   public static int[] spiderVelocity = new int[2];
   public static int[] spiderCellCenter = new int[2];
   public static int[] spiderPrevPos = new int[2];
   public static int[] spiderSideOffset = new int[2];
   public static Object[] shotTargets = new Object[3];
   public static int[] scratchCellCenter = new int[2];
   public static int[] shotHitOffset = new int[2];
   public static int[] shotStep = new int[2];
   public static int[] scratchState = new int[2];
   public static int[] playerBody = new int[15];
   public static int velocityX;
   public static int velocityY;
   public static int savedVelocityX;
   public static int savedVelocityY;
   public static int playerAccelX;
   public static int playerSpeedX;
   public static int playerSpeedY;
   public static boolean playerDying;
   public static boolean playerDead;
   public static boolean autoFire;
   public static boolean playerCanMove;
   public static int shotCount;
   public static Object collisionTarget;
   public static int collisionRow;
   public static int collisionColumn;
   public static int collisionTimeMs;
   public static int collisionType;
   public static int collisionSides;
   public static int[][] shotBodies = new int[3][26];
   public static int[] positionCopy = new int[2];
   public static int[] prevState = new int[2];
   public static int[] minBounds = new int[2];
   public static int[] maxBounds = new int[2];
   public static int[] offset = new int[2];
   public static int[] hitCellMax = new int[2];
   public static int[] cameraPos = new int[2];
   public static int[] playerHitOffset = new int[2];
   public static int[] scorpionSideOffset = new int[2];
   public static Node mainMenuNode;
   private static int menuEntryAction = 0;
   private static boolean initialized = false;
   private static Stack backStack;
   private static Stack selectionStack;
   private static Integer[] indexCache;
   private static String[] mainMenuLabels;
   private static String[] levelLabels;
   private static String[] speedLabels;
   private static String rightsText;
   private static String howToPlayText;
   private static String aboutScreenText;
   private static boolean[] levelEnabled;
   public static Node playNode;
   private static int finalScore;
   private static String nameA;
   private static int finalWave;
   private static String gameOverCaption;
   private static String scoreCaption;
   private static String waveCaption;
   private static int noLimit = 2000000000;
   private static String[] pauseMenuLabels;
   public static int pendingKeys = 0;
   public static long startTime = 0L;
   public static Node startupNode;
   private static final String[] blankLabelsA = new String[]{"", "", "", "", "", "", ""};
   private static final String[] blankLabelsB = new String[]{"", "", "", "", "", "", ""};
   public static String soundPrompt;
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
   public static int splashIndex;
   private static int[] lanes;
   private static Sprite[] bulletSprites;
   private static Node exitNode;
   private static int languageBank;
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
   private static boolean loaderPaused = false;
   private static int nestDepth = 0;
   public static int orbCount;
   public static int[] orbAngles = new int[4];
   public static int[] orbRadii = new int[4];
   public static boolean[] orbSpent = new boolean[4];
   public static int orbSpeed;
   public static int orbSpin;
   public static int[] blastPoint = new int[2];
   public static int[] laserLastPos = new int[2];
   public static int[] powerUpTypes = new int[8];
   public static byte powerUpTypeCount;
   public static int pickupRiseSpeed;
   public static int pickupGravity;
   public static int tornadoStartSpeed;
   public static int tornadoAccel;
   public static int tornadoTime;
   public static int scorpionTimer;
   public static int laserWidenTime;
   public static int laserHoldTime;
   public static int laserNarrowTime;
   public static int laserShrinkTime;
   public static int laserTime;
   public static int snakeSpeed;
   public static int snakesTime;
   public static int snakeLength;
   public static int bombSpeed;
   public static int bombTime;
   public static int bombBlastRadius;
   public static int missileSpeed;
   public static int missileAccel;
   public static int missileTime;
   public static int missileBlastRadius;
   public static int mineSpeed;
   public static int mineFuseTime;
   public static int mineBlastRadius;
   public static int mineCount;
   public static int maxOrbSpeed;
   public static int maxRadius;
   public static int minRadius;
   public static int orbSpinStep;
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
   public static int[] labelBoxMin = new int[2];
   public static int[] labelBoxMax = new int[2];
   public static int[] posTemp = new int[2];
   public static Sprite[] mushroomSprites = new Sprite[5];
   public static Sprite[] poisonedSprites = new Sprite[5];
   public static byte[] mushroomFrames = new byte[5];
   public static byte[] poisonedFrames = new byte[5];
   public static Image backBuffer;
   public static int[][][] grid = new int[24][21][12];
   public static boolean dirty2 = true;
   public static int bgColor;
   public static Sprite bgSprite = null;
   public static int[][] offsets = new int[2][2];
   public static int tintColor;
   public static int tintTimer = 0;
   public static final short[][][] tintPalette;
   private static final byte[] backgroundColors;
   public static short[] cellOrder;
   public static int[] cellPos = new int[2];
   public static int mushroomCount = 0;
   private static boolean[] timerActive;
   private static int[] timerRemaining;
   private static int[] timerReload;
   private static int[][] highScores;
   private static int[][] highScoreLevels;
   public static int highScoreTable = 0;
   public static int recordCount;
   public static Random random;
   public static byte[] sineTable;
   public static int[] tempVector;
   private static String[] messages;
   private static int messageIndex;
   private static Font messageFont;
   public static int hitTime;
   public static int hitSides;
   public static int[][] pairsA;
   public static int[][] pairsB;
   public static int[] tempA;
   public static int[] tempB;
   public static int[] tempC;
   public static final int[][] levelBounds;
   public static final int[] speedScales;
   public static int gameMode;
   public static int waveIndex;
   public static int waveCount;
   public static int[][] pickupBodies;
   public static int[] tornadoBody;
   public static int[] laserBody;
   public static Trail[] snakeTrails;
   public static int[] bombBody;
   public static int[] missileBody;
   public static int[][] mineBodies;
   public static int[] orbsBody;
   public static int[] themeFirstIds;
   public static int levelOption;
   public static int loadedTheme;
   public static int speedOption;
   public static int[][] cellAnims;
   public static int currentSegmentSpeed;
   public static int currentHeadSpeed;
   public static int[] scorpionBody;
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
   public static int[] bandMinScores;
   public static int[] bandSegmentSpeeds;
   public static int[] bandSpiderSpeeds;
   public static int[] bandFleaSpeeds;
   public static int[] bandFleaHitSpeeds;
   public static int[] bandScorpionSpeeds;
   public static int[][] spiderBodies;
   public static int subCount;
   public static int[][] fleaBodies;
   public static int[] fleaColumns;
   public static int dirtyCount;
   public static boolean shakeOn;
   public static int[] damagedCells;
   public static int maxTicks;
   public static int gameState;
   public static int stateTimer;
   public static int[][] effectSlots;
   public static Sprite[] frames;
   public static short[] widths;
   public static short[] heights;
   public static Sprite[] cachedSprites;
   public static short[] cachedWidths;
   public static short[] cachedHeights;
   public static int[] scorpionCell;
   public static int[] mushroomRows;
   public static boolean[] frameKeys;
   public static int[] spawnPoint;
   public static int[] cellCenter;
   public static int[] boundMin;
   public static int[] boundMax;
   public static int[] boundsMin;
   public static int[] boundsMax;
   public static Enemy[] hitSegments;
   public static int[] hitboxOffset;
   public static int[][][] shotSweeps;
   public static int[][] playerSweep;
   public static int[] probeStart;
   public static int[] probeEnd;
   public static int[] moveStart;
   public static int[] moveEnd;
   public static int[] sweepMinX;
   public static int[] sweepMaxX;
   public static int[] sweepMinY;
   public static int[] sweepMaxY;
   public static int shotStartOffsetY;
   public static byte[][] themeFrameCounts;
   public static byte[] frameCounts;
   public static Enemy[] enemies;
   public static int headCount;
   public static int enemyCount;
   public static int chainSpeed;
   public static int[] scratchOne;
   public static int[] shuffleOrder;
   public static int[] segmentMin;
   public static int[] segmentCenter;
   public static int[] segmentMax;
   public static int[] rectCenter;
   public static int[] fromPoint;
   public static int[] maxBox;
	public static int currentSpiderSpeed;
	public static int currentSpiderWait;
    public static int flag = 0;
    private static boolean enabled;
    private static String promptText;
    /* Side flags of the recorded collision:
                NEG_X=1<<0,
                POS_X=1<<1,
                NEG_Y=1<<2,
                POS_Y=1<<3;*/
    private static String pendingMessage = null;
	public static int delay = 0;
	private static boolean isPaused = false;
	private static boolean suspended;
	public static String questionText;
	public static String tipText;
	private static String playerName;
	private static int backState = 2000000000;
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
	private static Sprite[] logoFrames;
	public static Sprite currentSprite;
	private static String loadingText;
	private static int[] splashIds;
	private static Sprite[] splashSprites;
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
    public static byte[] labelRow = new byte[10];
    public static byte[] labelCol = new byte[10];
    public static int powerUpTimer;
    public static int powerUpStreak;
    public static int streakTimer;
    public static int livesBlinkTimer;
    public static Sprite lifeIcon;
    public static BitmapFont hudFont;
    public static Image backgroundTile;
    public static boolean fullRedraw;
    public static int backgroundColor;
    public static Sprite backgroundSprite;
    public static int loopFlag = 0;
    public static String footerText;
    public static int renderX2;
    public static int renderY2;
    private static String nameD;
    public static int laserGrowTime;
    public static int mushroomDensity;
    public static int levelSegmentSpeed;
    public static int levelHeadSpeed;
    public static int levelSegments;
    public static int levelHeads;
    public static int levelPlayerSpeedX;
    public static int levelPlayerSpeedY;
    public static int levelPlayerAccelX;
    public static int levelShotSpeed;
    public static byte levelSpiders;
    public static int levelSpiderWait;
    public static int levelSpiderSpeed;
    public static int levelFleaStartCover;
    public static int levelFleaStopCover;
    public static int levelFleaSpeed;
    public static int levelFleaHitSpeed;
    public static int levelFleaDrops;
    public static int levelScorpionSpeed;
    public static int levelScorpionWait;
    public static boolean levelHasScorpion;
    private static Font font;
    public static int currentScorpionSpeed;
    public static int scorpionWait;
    public static boolean scorpionEnabled;
    public static int fleaStartCover;
    public static int fleaStopCover;
    public static int currentFleaSpeed;
    public static int currentFleaHitSpeed;
    public static int currentFleaDrops;
    public static int bandCount;
    public static int maxSpiders;
    public static int nextFleaColumn;
    public static boolean fleasDropping;
    public static int damagedCount;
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

   public static GameCanvas startUp(MIDlet app) {
      state = -2;
      midlet = app;
      appSuspended = true;
      engine = new GameCanvas();
      currentScreen = new Node(4);
      menuScreen = new Node(5);
      readManifestSettings();
      screenWidth = engine.getWidth();
      screenHeight = engine.getHeight() + canvasVariance;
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

   private static void startLoopThread() {
      lastTickTime = System.currentTimeMillis();
      if (loopThread == null) {
         loopThread = new Thread(engine);
         loopThread.start();
      }

   }

   private static boolean parseBooleanFlag(String value) {
      return value != null && value.toLowerCase().equals("true");
   }

   private static void readManifestSettings() {
      version = getAppProperty(midlet, "MIDlet-Version");
      String swapSoftKeysStr;
      if ((swapSoftKeysStr = getAppProperty(midlet, "ms-swapSoftKeys")) != null) {
         GameCanvas.setSoftKeysSwapped(parseBooleanFlag(swapSoftKeysStr.equals("1") ? "true" : "false"));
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
      String upSellStr;
      if ((upSellStr = getAppProperty(midlet, "ms-upSell")) != null) {
         upSellMode = Integer.parseInt(upSellStr);
      }

      upSellUrl = getAppProperty(midlet, "ms-upSellUrl");
      cheatsEnabled = parseBooleanFlag(getAppProperty(midlet, "Glu-Cheats-Enable"));
      parseBooleanFlag(getAppProperty(midlet, "Glu-No-Vibration"));
      demoMode = true;
      debugMode = true;
      stallTimeout = 0;
      getAppProperty(midlet, "Glu-Sound-Type");
      String backKeyCodeStr;
      backKeyCode = (backKeyCodeStr = getAppProperty(midlet, "Glu-Back-Key-Code")) != null ? Integer.parseInt(backKeyCodeStr) : -8;
      String languagesStr;
      if ((languagesStr = getAppProperty(midlet, "ms-multiLang")) == null) {
         languagesStr = "";
      }

      selectLanguage(languagesStr.equals("1") ? "multi" : languagesStr);
      bypassIntro = parseBooleanFlag(getAppProperty(midlet, "BYPASS_INTRO"));
      String unnamedStr;
      if ((unnamedStr = getAppProperty(midlet, "")) == null) {
      } else {
         Integer.parseInt(unnamedStr);
      }
   }

   private static void loadStrings() {
      pushId(622134538);
      flushPending();
      okLabel = getString(1629422731);
      yesLabel = getString(1629422730);
      changeLabel = getString(1629422732);
      backSoftLabel = getString(1629422734);
      noLabel = getString(1629422733);
      extraLabel = getString(1629422735);
      exitSoftLabel = getString(1629422749);
      menuLabel = getString(1629422772);
      buySoftLabel = getString(1629422773);
      startLabel = getString(1629422774);
      preloadIds = loadIntArray(622134531);
      soundPrompt = getString(1629422737);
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
            speedOption = stream.readInt();
            levelOption = stream.readInt();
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
         out.writeInt(speedOption);
         out.writeInt(levelOption);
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

         setLanguageBank(readPackedInt("\000\016\000\017\000\020\000\021\000\022\000\023\000\024", index));
         result = readPackedInt("\000\000\000\001\000\002\000\003\000\004\000\005\000\006", index);
      } else {
         result = 7;
      }

      languageIndex = result;
   }

   static {
      tintPalette = new short[][][]{{{-1, -1, -1}, {-1, -1, -1}}, {{-1, -1, -1}, {-1, -1, -1}}, {{48, 32, 0}, {96, 72, 24}}, {{0, 32, 32}, {0, 72, 56}}, {{16, 16, 16}, {48, 48, 48}}, {{0, 0, 24}, {32, 0, 64}}};
      backgroundColors = new byte[]{0, 0, 0, 0, 24, 0, 48, 32, 0, 0, 32, 32, 16, 16, 16, 0, 0, 24};
      cellOrder = new short[483];
      timerActive = new boolean[5];
      timerRemaining = new int[5];
      timerReload = new int[5];
      highScores = new int[6][5];
      highScoreLevels = new int[6][5];
      highScoreTable = 0;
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
      speedScales = new int[]{686, 1024, 1126};
      pickupBodies = new int[10][27];
      tornadoBody = new int[23];
      laserBody = new int[21];
      snakeTrails = new Trail[5];
      bombBody = new int[18];
      missileBody = new int[19];
      mineBodies = new int[5][20];
      orbsBody = new int[17];
      themeFirstIds = new int[]{570754000, 570819555, 570885112, 570950668, 571016224, 571081780};
      loadedTheme = -1;
      cellAnims = new int[20][5];
      scorpionBody = new int[18];
      bandMinScores = new int[23];
      bandSegmentSpeeds = new int[23];
      bandSpiderSpeeds = new int[23];
      bandFleaSpeeds = new int[23];
      bandFleaHitSpeeds = new int[23];
      bandScorpionSpeeds = new int[23];
      spiderBodies = new int[10][22];
      fleaBodies = new int[2][45];
      fleaColumns = new int[21];
      damagedCells = new int[483];
      effectSlots = new int[20][17];
      frames = new Sprite[24];
      widths = new short[24];
      heights = new short[24];
      cachedSprites = new Sprite[22];
      cachedWidths = new short[22];
      cachedHeights = new short[22];
      scorpionCell = new int[2];
      mushroomRows = new int[24];
      frameKeys = new boolean[9];
      spawnPoint = new int[2];
      cellCenter = new int[2];
      boundMin = new int[2];
      boundMax = new int[2];
      boundsMin = new int[2];
      boundsMax = new int[2];
      hitSegments = new Enemy[50];
      hitboxOffset = new int[2];
      shotSweeps = new int[3][2][2];
      playerSweep = new int[2][2];
      probeStart = new int[2];
      probeEnd = new int[2];
      moveStart = new int[2];
      moveEnd = new int[2];
      sweepMinX = new int[2];
      sweepMaxX = new int[2];
      sweepMinY = new int[2];
      sweepMaxY = new int[2];
      themeFrameCounts = new byte[][]{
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
      segmentMin = new int[2];
      segmentCenter = new int[2];
      segmentMax = new int[2];
      rectCenter = new int[2];
      fromPoint = new int[2];
      maxBox = new int[2];
   }

    public static void runGameLoop() {
        Thread thread = Thread.currentThread();
        while (gameThread != null) {
            sleep(50L);
            if (loopThread != thread) {
                return;
            }
        }
        gameThread = thread;
        while (loopThread == gameThread) {
            try {
                long now = System.currentTimeMillis();
                long elapsed = now - lastTickTime;
                lastTickTime = now;
                if (stallTimeout > 0) {
                    GameCanvas.checkTimeout(elapsed);
                }
                if (!appSuspended && !busy) {
                    dispatchEvent(null, null, -2000000009, (int) elapsed, null);
                    int order = screens[state].order;
                    if (order < 0) {
                        updateState(order);
                    }
                } else {
                    sleep(50L);
                }
                engine.repaint();
                repaintPending = true;
                engine.serviceRepaints();
                long wait = 10L;
                if (runningTasks == 0) {
                    wait = Math.max(0L - (System.currentTimeMillis() - now), 15L);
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
        softKeyBarHeight = hudStyle.lineHeight;
        stateSwitch:
        switch (state) {
            case -2:
                nextState = 0;
                break;
            case 0:
                nextState = 1;
                break;
            case 1:
                if (event == -1) {
                    resetKeys();
                    heldKeys = 0;
                    SoundPlayer.stop();
                    SoundPlayer.evictPlayer(184550647);
                    SoundPlayer.evictPlayer(184550648);
                    nextState = 2;
                    break;
                }
                if (event == -2) {
                    exitUrl = upSellUrl;
                    nextState = -3;
                    break;
                }
                nextState = 3;
                break;
            case 2:
                switch (event) {
                    case -2000000000:
                        break;
                    case -1:
                        insertHighScore(getFinalScore(), getFinalWave());
                        highScoreTable = gameMode * 3 + speedOption;
                        saveSettings();
                        setMenuEntryAction(1);
                        break;
                    default:
                        break stateSwitch;
                }
                nextState = 1;
                break;
            case 3:
                if (event == -1) {
                    exitUrl = null;
                    nextState = 1;
                    break;
                }
                nextState = -3;
                break;
            default:
                break;
        }
        if (nextState == -3) {
            loopThread = null;
            exitApp();
            return;
        }
        if (nextState != -1) {
            dispatchEvent(null, null, -2000000008, 0, null);
            System.gc();
            state = nextState;
            resetKeys();
            heldKeys = 0;
            switchScreen(null, null, false);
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

    public static void queueMenuResources() {
        handleMenuEvent(null, -2000000005, 0, null);
        pushId(0);
        pushId(0);
        for (int i = 0; i < preloadIds.length; i++) {
            pushId(preloadIds[i]);
        }
        preloadIds = null;
    }

    public static void finishMenuLoading() {
        handleMenuEvent(null, -2000000006, 0, null);
    }

    private static void exitApp() {
        if (exitUrl != null) {
            GameCanvas.openUrl(midlet, exitUrl);
            return;
        }
        midlet.notifyDestroyed();
    }

    public static boolean handleKeyAction(int key) {
        switch (key) {
            case -7:
            case 7:
                if (GameCanvas.softKeysSwapped) {
                    setKeyFlag(4194304);
                    break;
                }
                setKeyFlag(2097152);
                break;
            case -6:
            case 6:
                if (GameCanvas.softKeysSwapped) {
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
        if (!repaintPending) {
            return;
        }
        Graphics target = offscreenImage != null ? offscreenImage.getGraphics() : graphics;
        if (!appSuspended) {
            if (busy) {
                String message;
                switch (command) {
                    case 2:
                        message = getString(1629422736);
                        break;
                    default:
                        message = "Processing";
                        break;
                }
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
                if (softKeyBarHeight > 0) {
                    setClipToCanvas(target);
                    drawSoftKeyLabels(target, hudStyle.lineHeight - softKeyBarHeight);
                }
            }
        }
        drawMessages(target);
        if (offscreenImage != null) {
            graphics.drawImage(offscreenImage, 0, 0, 0);
        }
        repaintPending = false;
    }

    private static void setClipToCanvas(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void setBusy(boolean busyState) {
        busy = busyState;
        frameCount = 0;
    }

    public static void pauseGame() {
        if (!appSuspended) {
            SoundPlayer.stop();
            dispatchEvent(null, null, -2000000001, 0, null);
            setPaused(true);
            clearHeldKeys();
            appSuspended = true;
        }
    }

    public static void resumeGame() {
        dirty = true;
        if (appSuspended) {
            appSuspended = false;
            startLoopThread();
            setPaused(false);
            dispatchEvent(null, null, -2000000002, 0, null);
        }
    }

    public static boolean hasPressedKeys(int mask) {
        if ((pressedKeys & mask) == mask) {
            return true;
        }
        return false;
    }

    private static boolean isKeyHeld(int mask) {
        if ((heldKeys & mask) == mask) {
            return true;
        }
        return false;
    }

    private static boolean isKeyPressed(int mask) {
        if ((pressedKeys & mask) == mask) {
            return true;
        }
        return false;
    }

    private static boolean consumeKey(int mask) {
        boolean wasSet = isKeyPressed(mask);
        if (wasSet) {
            pressedKeys &= ~mask;
        }
        return wasSet;
    }

    public static void setKeyFlag(int flag) {
        pressedKeys |= flag;
    }

    private static void resetKeys() {
        pressedKeys = 0;
        clearInputs();
    }

    public static void addHeldKey(int flag) {
        if (flag != 4194304 && flag != 2097152) {
            heldKeys |= flag;
        }
    }

    public static void clearHeldKeys() {
        heldKeys = 0;
    }

    private static void drawSoftKeyLabels(Graphics graphics, int y) {
        BitmapFont hud = hudStyle;
        int lineHeight = hud.lineHeight;
        String leftText = leftSoftLabel;
        String rightText = rightSoftLabel;
        if (leftText != null && !leftText.trim().equals("")) {
            graphics.setColor(0);
            graphics.fillRect(0, screenHeight - lineHeight + y, hudStyle.stringWidth(leftText) + 2, lineHeight);
            graphics.setColor(16777215);
            hud.drawString(graphics, leftText, 0, screenHeight + y, 36);
        }
        if (rightText != null && !rightText.trim().equals("")) {
            graphics.setColor(0);
            int rightWidth = hud.stringWidth(rightText) + 2;
            graphics.fillRect(screenWidth - rightWidth, screenHeight - lineHeight + y, screenWidth, lineHeight);
            graphics.setColor(16777215);
            hud.drawString(graphics, rightText, screenWidth, screenHeight + y, 40);
        }
    }

    private static void setSoftKeyLabels(int keys) {
        String leftText;
        switch (keys & 0x195) {
            case 1:
                leftText = okLabel != null ? okLabel : "OK";
                break;
            case 4:
                leftText = yesLabel;
                break;
            case 16:
                leftText = changeLabel;
                break;
            case 128:
                leftText = startLabel;
                break;
            case 256:
                leftText = buySoftLabel;
                break;
            default:
                leftText = " ";
                break;
        }
        String rightText;
        switch (keys & 0x6a) {
            case 2:
                rightText = backSoftLabel;
                break;
            case 8:
                rightText = noLabel;
                break;
            case 32:
                rightText = exitSoftLabel;
                break;
            case 64:
                rightText = menuLabel;
                break;
            default:
                rightText = " ";
                break;
        }
        // The two soft key labels trade sides when GameCanvas.softKeysSwapped is set
        if (GameCanvas.softKeysSwapped) {
            leftSoftLabel = rightText;
            rightSoftLabel = leftText;
        } else {
            leftSoftLabel = leftText;
            rightSoftLabel = rightText;
        }
    }

    private static Thread startThread(int cmd, Object[] args) {
        command = cmd;
        commandArgs = args;
        Thread thread = new Thread((Runnable) midlet);
        thread.start();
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
                sourceScreen = choiceWidget;
                texts = helpTopics;
                itemSprites = null;
                font = hudStyle;
                footerId = 1629422746;
                break;
            case 1:
                sourceScreen = choiceWidget;
                texts = buildToggleLabels();
                itemSprites = null;
                font = hudStyle;
                footerId = 1629422747;
                break;
            case 2:
                sourceScreen = choiceWidget;
                texts = yesNoItems;
                itemSprites = null;
                font = hudStyle;
                footerId = 1629422755;
                break;
            case 3:
                openSingleText(choiceWidget, helpTexts[helpTopicIndex], hudStyle, helpTopicTitle, null);
                return;
            default:
                return;
        }
        openDialog(sourceScreen, texts, itemSprites, font, getString(footerId), null);
    }

    public static boolean handleChoiceEvent(Node menu, int event, int value) {
        currentMenu = menu;
        switch (event) {
            case -2000000009:
                handleMenuChoice();
                break;
            case -2000000006:
                yesNoItems = new String[]{noLabel, yesLabel};
                break;
            case -2000000004:
                choiceWidget = new Node(4);
                currentMenu.addChild(choiceWidget);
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
            int index = getSelectedIndex(choiceWidget);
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
                    setTextLines(choiceWidget, buildToggleLabels());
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
            return new String[]{new StringBuffer().append(toggleNames[0]).append(" ").append(SoundPlayer.soundEnabled ? onLabel : offLabel).toString()};
        }
        return new String[]{new StringBuffer().append(toggleNames[0]).append(" ").append(SoundPlayer.soundEnabled ? onLabel : offLabel).toString(),
                new StringBuffer().append(toggleNames[1]).append(" ").append(SoundPlayer.musicEnabled ? onLabel : offLabel).toString()};
    }

    private static void resetYesNo() {
        yesNoItems = new String[]{noLabel, yesLabel};
    }

    private static void resetWidget(int order) {
        activeDialog.order = order;
        activeDialog.reset();
        sprites = null;
        items = null;
        glyphRows = null;
        lineSpacing = 0;
        setCaption(null, null);
    }

    private static void showMenu(Node node, String[] itemTexts, Sprite[] itemSprites, BitmapFont font) {
        openDialog(node, itemTexts, itemSprites, font, null, null);
    }

    private static void setCaption(String captionLine, String headerLine) {
        caption = captionLine;
        captionText = headerLine;
    }

    private static void openDialog(Node node, String[] itemTexts, Sprite[] itemSprites, BitmapFont font, String captionLine, String headerLine) {
        setCurrentWidget(node);
        resetWidget(0);
        items = itemTexts;
        setCaption(captionLine, headerLine);
        selectedItem = 0;
        sprites = itemSprites;
        bodyFont = font;
        itemEnabled = null;
        layoutWidget();
    }

    private static void openSingleText(Node node, String text, BitmapFont font, String captionLine, String headerLine) {
        setCurrentWidget(node);
        resetWidget(1);
        items = new String[]{text};
        setCaption(captionLine, headerLine);
        bodyFont = font;
        layoutWidget();
    }

    private static void openProgressBar(Node node) {
        setCurrentWidget(node);
        resetWidget(2);
        itemCodes = new int[]{0, 1};
        layoutWidget();
    }

    private static void openPicture(Node node, Sprite sprite, int count) {
        setCurrentWidget(node);
        resetWidget(3);
        sprites = new Sprite[]{sprite};
        bodyFont = hudStyle;
        if (count < 0) {
            count = Integer.MAX_VALUE;
        }
        itemCodes = new int[]{count};
        resetKeys();
        heldKeys = 0;
        layoutWidget();
    }

    private static void openNumbers(Node node, int[] codes, int[] counts, BitmapFont font, String captionLine, String headerLine) {
        setCurrentWidget(node);
        resetWidget(4);
        itemCodes = codes;
        itemCounts = counts;
        setCaption(captionLine, headerLine);
        bodyFont = font;
        layoutWidget();
    }

    private static void layoutWidget() {
        String text = null;
        switch (activeDialog.order) {
            case 0:
                layoutMenuItems();
                break;
            case 1:
                text = items[0];
                break;
            case 2:
                activeDialog.relayout(activeDialog.width, activeDialog.height);
                break;
            case 3:
                activeDialog.relayout(sprites[0].regionWidth, sprites[0].regionHeight);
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
        activeDialog.y = titleBar.regionHeight + captionBar.regionHeight + (screenHeight > 96 ? 2 : 1);
        activeDialog.width = screenWidth;
        activeDialog.height = screenHeight - titleBar.regionHeight - captionBar.regionHeight - (screenHeight > 96 ? 4 : 2) - bodyFont.lineHeight;
        margin = leftEdge.regionWidth + 4;
    }

    private static void layoutMenuItems() {
        int arrowHeight = moreAboveMark.regionHeight;
        itemHeight = bodyFont.lineHeight + topLeftCorner.regionHeight + 6;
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
        int arrowHeight = moreAboveMark.regionHeight;
        activeDialog.y += arrowHeight;
        activeDialog.height -= arrowHeight * 2;
        if (text != null) {
            glyphRows = bodyFont.wrapLines(text, getInnerWidth());
            int length = glyphRows[1].length;
            visibleCount = Math.min(length, getInnerHeight() / getLineHeight());
            itemCount = length - visibleCount + 1;
            scrollOffset = 0;
            int width = 0;
            if ((activeDialog.alignFlags & 0x40) != 0) {
                for (int i = 0; i < glyphRows[3].length; i++) {
                    width = Math.max(glyphRows[3][i], width);
                }
                if (sprites != null) {
                    width += sprites[0].regionWidth + 3;
                }
            } else {
                width = activeDialog.width;
            }
            activeDialog.relayout(width + 2 * margin, visibleCount * getLineHeight() + 2 * margin);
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
            boolean needScroll = false;
            if (Math.abs(selectedItem - index) <= 1) {
                if (selectedItem == visibleCount + scrollOffset - 1) {
                    if (selectedItem < index || visibleCount == 1) {
                        needScroll = true;
                    }
                } else if (selectedItem == scrollOffset && selectedItem > index) {
                    needScroll = true;
                }
            } else {
                needScroll = true;
            }
            selectedItem = (index + items.length) % items.length;
            if (needScroll) {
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
        layoutWidget();
    }

    public static boolean handleScreenEvent(Node node, int event, int value, Object payload) {
        setCurrentWidget(node);
        boolean handled = false;
        switch (event) {
            case -2000000013:
                layoutWidget();
                handled = true;
                break;
            case -2000000010:
                paintWidget((Graphics) payload);
                break;
            case -2000000009:
                handleNavigation(value);
                break;
            case -2000000008:
            case -2000000007:
                resetWidget(2000000000);
                break;
            case -2000000006:
                if (!resourcesLoaded) {
                    pageBackground = loadSprite(1645020281);
                    titleBar = loadSprite(1645020282);
                    captionBar = loadSprite(1645020283);
                    moreAboveMark = loadSprite(1645020284);
                    moreBelowMark = loadSprite(1645020285);
                    topEdge = loadSprite(1645020289);
                    leftEdge = loadSprite(1645020287);
                    bottomEdge = loadSprite(1645020286);
                    rightEdge = loadSprite(1645020288);
                    topLeftCorner = loadSprite(1645020292);
                    topRightCorner = loadSprite(1645020293);
                    bottomLeftCorner = loadSprite(1645020290);
                    bottomRightCorner = loadSprite(1645020291);
                    selectionMark = loadSprite(1645020294);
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
                    itemCodes = (int[]) payload;
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private static void handleNavigation(int value) {
        int keysBefore = pressedKeys;
        boolean upPressed = consumeKey(256);
        boolean downPressed = consumeKey(128);
        if (upPressed || downPressed) {
            dirty = true;
        }
        switch (activeDialog.order) {
            case 0:
                if (upPressed) {
                    stepSelection(activeDialog, -1);
                    return;
                }
                if (downPressed) {
                    stepSelection(activeDialog, 1);
                    return;
                }
                break;
            case 1:
            case 4:
                if (upPressed) {
                    scrollOffset = Math.max(0, scrollOffset - 1);
                    return;
                }
                if (downPressed) {
                    scrollOffset = Math.min(scrollOffset + 1, itemCount - 1);
                    return;
                }
                break;
            case 3:
                if (!isTimerActive(0)) {
                    startTimer(0, itemCodes[0]);
                    return;
                }
                if (!tickTimer(0, value) && (!bypassIntro || keysBefore == 0)) {
                    break;
                }
                activeDialog.order = -2000000000;
                break;
            default:
                break;
        }
    }

	private static void paintWidget(Graphics graphics) {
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
				if (splashIndex == 0) {
					fillScreen(graphics, 0xFFFFFF);
				} else if (splashIndex == 1) {
					fillScreen(graphics, 0x04026C);
				}
				int ox = x, oy = y;
				if (sprites[0].regionHeight > screenHeight) {
					ox = oy = 0;
				}
				sprites[0].drawAnchored(graphics, ox, oy, 20);
				if (activated && splashIndex == 1) {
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
		titleBar.drawAnchored(graphics, screenWidth >> 1, 0, 17);
		captionBar.drawAnchored(graphics, screenWidth >> 1,
				titleBar.regionHeight, 17);
		if (caption != null) {
			bodyFont.drawString(graphics, caption, screenWidth >> 1,
					(titleBar.regionHeight + (captionBar.regionHeight >> 1))
							- (bodyFont.lineHeight >> 1) - 2, 17);
		}
		if (pageBackground != null) {
			int px = 0;
			int py = titleBar.regionHeight + captionBar.regionHeight;
			while (px < screenWidth) {
				pageBackground.drawAnchored(graphics, px, py, 20);
				px += pageBackground.regionWidth;
			}
		}
	}

	private static void paintPanel(Graphics graphics, int x, int y, int w,
			int h, int color) {
		graphics.setColor(color);
		graphics.fillRect(x + (topLeftCorner.regionWidth / 2),
				y + (topLeftCorner.regionHeight / 2), w
						- topLeftCorner.regionWidth,
				h - topLeftCorner.regionHeight);
		int px = x + topLeftCorner.regionWidth;
		int py = y;
		while (px < (x + w) - topLeftCorner.regionWidth) {
			topEdge.draw(graphics, px, py);
			px += topEdge.regionWidth;
		}
		px = x + topLeftCorner.regionWidth;
		py = (y + h) - bottomEdge.regionHeight;
		while (px < (x + w) - bottomRightCorner.regionWidth) {
			bottomEdge.draw(graphics, px, py);
			px += bottomEdge.regionWidth;
		}
		for (px = x, py = y + topLeftCorner.regionHeight; py < ((y + h) - topLeftCorner.regionHeight); py += leftEdge.regionHeight) {
			leftEdge.draw(graphics, px, py);
		}

		for (px = (x + w) - rightEdge.regionWidth, py = y + topRightCorner.regionHeight; py < ((y + h) - bottomRightCorner.regionHeight); py += rightEdge.regionHeight) {
			rightEdge.draw(graphics, px, py);
		}

		topLeftCorner.draw(graphics, x, y);
		topRightCorner.draw(graphics, (x + w) - topRightCorner.regionWidth, y);
		bottomRightCorner.draw(graphics, (x + w)
				- bottomRightCorner.regionWidth, (y + h)
				- bottomRightCorner.regionHeight);
		bottomLeftCorner.draw(graphics, x, (y + h) - bottomLeftCorner.regionHeight);
	}

	private static void paintItems(Graphics graphics) {
		int x = activeDialog.x;
		int y = activeDialog.y;
		int width = activeDialog.width;
		int index = 0;
		if (items.length > visibleCount) {
			final int py = (y - moreBelowMark.regionHeight) - 2;
			moreAboveMark.drawAnchored(graphics, width >> 1, py, 17);
		}
		final int itemWidth = (3 * width) / 4;
		final int itemX = (width - itemWidth) / 2;
		for (index = scrollOffset; index < scrollOffset + visibleCount; index++) {
			int color;
			if (index == selectedItem) {
				int py = y + ((itemHeight - selectionMark.regionHeight) >> 1);
				selectionMark.draw(graphics, (x + itemX - 1) - selectionMark.regionWidth,
						py);
				color = 0xB90555;
				if (itemEnabled != null && !itemEnabled[index]) {
					color = 0x7F7F7F;
				}
				paintPanel(graphics, x + itemX, y, itemWidth, itemHeight, color);
			} else if (itemEnabled != null && !itemEnabled[index]) {
				paintPanel(graphics, x + itemX, y, itemWidth, itemHeight, 0x7F7F7F);
			} else {
				paintPanel(graphics, x + itemX, y, itemWidth, itemHeight, 0x0428E5);
			}
			graphics.setColor(0xFFFFFF);
			bodyFont.drawString(graphics, items[index], width >> 1, y
					+ (itemHeight - bodyFont.lineHeight) / 2, 17);
			y += itemHeight + itemSpacing;
		}
		if (items.length > visibleCount) {
			final int py = (y - itemSpacing) + 2;
			moreBelowMark.drawAnchored(graphics, width >> 1, py, 17);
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
		final int arrowHeight = moreAboveMark.regionHeight;
		paintPanel(graphics, x + 2, y - arrowHeight, width - 4, height + (2
				* arrowHeight), 0x0428E5);
		int py = 0;
		if (scrollOffset > 0) {
			py = ((y - arrowHeight) + topEdge.regionHeight);
			moreAboveMark.drawAnchored(graphics, width >> 1, py, 17);
		}
		if (scrollOffset < itemCount - 1) {
			py = (y + height) - bottomEdge.regionHeight;
			moreBelowMark.drawAnchored(graphics, width >> 1, py, 17);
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
					glyphRows[2][index] - textOffset, posX, py + lineSpacing / 2,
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
		return bodyFont.lineHeight + lineSpacing;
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
			((int[]) nodeData[0])[4] = lineSpacing;
			nodeData[1] = sprites;
			nodeData[2] = bodyFont;
			nodeData[3] = items;
			nodeData[4] = itemCodes;
			nodeData[5] = glyphRows;
		}
		Object[] targetData = node.args;
		if (targetData == null) {
			targetData = new Object[6];
			targetData[0] = new int[5];
			node.args = targetData;
		}
		selectedItem = ((int[]) targetData[0])[0];
		visibleCount = ((int[]) targetData[0])[1];
		itemCount = ((int[]) targetData[0])[2];
		scrollOffset = ((int[]) targetData[0])[3];
		lineSpacing = ((int[]) targetData[0])[4];
		sprites = (Sprite[]) targetData[1];
		bodyFont = (BitmapFont) targetData[2];
		items = (String[]) targetData[3];
		itemCodes = (int[]) targetData[4];
		glyphRows = (char[][]) targetData[5];
		activeDialog = node;
	}

	private static void initSpider(int[] spider) {
		resetState(spider);
		spider[15] = 0;
		spider[16] = currentSpiderSpeed;
		spider[20] = currentSpiderWait;
		spider[19] = (nextRandom(spider[20]) + nextRandom(spider[20])) >> 1;
		setSpriteType(spider, 11);
		spider[17] = 3;
		spider[18] = 1;
		getCellCenter(18, 0, spider);
		spider[21] = 18 + randomBetween(3, 5);
		if (spider[21] > 23) {
			spider[21] = 23;
		}
	}

	private static void removeSpider(int[] spider) {
		resetSpider(spider, true);
	}

	private static void resetSpider(int[] spider, boolean redraw) {
		spider[15] = 0;
		spider[20] = currentSpiderWait;
		spider[19] = (nextRandom(spider[20]) + nextRandom(spider[20])) >> 1;
		if (redraw) {
			markBodyDirty(spider);
		}
	}

	private static void updateSpider(int[] spider, int dt) {
		stepAnimation(spider, dt);
		if (spider[15] == 0) {
			if (spider[19] > 0) {
				spider[16] = currentSpiderSpeed;
				spider[20] = currentSpiderWait;
				if (spider[19] > spider[20]) {
					spider[19] = (nextRandom(spider[20]) + nextRandom(spider[20])) >> 1;
				} else {
					spider[19] -= dt;
				}
				if (spider[19] <= 0) {
					spider[19] = 0;
					spider[15] = 1;
					int startColumn = 0;
					if (nextRandom(100) < 30) {
						spider[17] = 3;
						spider[18] = 1;
					} else {
						spider[17] = 2;
						startColumn = 20;
						spider[18] = 0;
					}
					getCellCenter(18, startColumn, spider);
					return;
				}
			}
			return;
		}

		markBodyDirty(spider);
		copyVector(spiderPrevPos, spider);
		moveSpider(spider, dt);
		getCellCenter(18, 0, spiderCellCenter);
		final int topY = spiderCellCenter[1];
		getCellCenter(23, 0, spiderCellCenter);
		final int bottomY = spiderCellCenter[1];
		boolean up = spider[1] < spiderPrevPos[1];

		final int row = (spider[1] >> 10) / 15;
		final int column = (spider[0] >> 10) / 15;
		if (column >= 0 && column <= 20) {
			if (up && row <= spider[21] || !up && row >= spider[21]) {
				boolean turned = false;
				getCellCenter(row, column, spiderCellCenter);
				if (up && spider[1] <= spiderCellCenter[1] || spider[1] == topY) {
					up = true;
					if (nextRandom(100) < 55) {
						spider[17] = 0;
					} else {
						spider[17] = spider[18] == 1 ? 3 : 2;
					}
					turned = true;
					spider[1] = spiderCellCenter[1];
				} else if (!up && spider[1] >= spiderCellCenter[1] || spider[1] == bottomY) {
					up = false;
					if (nextRandom(100) < 55) {
						spider[17] = 1;
					} else {
						spider[17] = spider[18] == 1 ? 5 : 4;
					}
					turned = true;
					spider[1] = spiderCellCenter[1];
				}
				if (turned) {
					spiderCellCenter[0] = spider[0];
					spiderCellCenter[1] = spider[1];
					up = !up;
					int targetRow = row;
					if (up && row > 18) {
						targetRow -= nextRandom(row - 18 + 1);
						if (targetRow < 18) {
							targetRow = 18;
						}
					} else if (!up && row < 23) {
						targetRow += nextRandom(24 - row);
						if (targetRow > 23) {
							targetRow = 23;
						}
					}
					spider[21] = targetRow;
				}
			}
		} else {
			removeSpider(spider);
		}
		int[] cell = getCell(row, column);
		if (cell != null && cell[0] != 0) {
			setTileType(cell, 0);
		}
		markBodyDirty(spider);
	}

	private static void drawSprite(int[] sprite, Graphics graphics) {
		if (sprite[15] == 0) {
			return;
		}
		drawBody(sprite, graphics);
	}

	private static void moveSpider(int[] spider, int dt) {
		if (spider[15] == 0) {
			return;
		}
		// 724 / 1024 is about 1 / sqrt(2), used for diagonal directions
		switch (spider[17]) {
			case 0:
				spiderVelocity[0] = 0;
				spiderVelocity[1] = spider[16];
				break;

			case 1:
				spiderVelocity[0] = 0;
				spiderVelocity[1] = -spider[16];
				break;

			case 2:
				spiderVelocity[0] = ((724 * -spider[16]) >> 10);
				spiderVelocity[1] = ((724 * spider[16]) >> 10);
				break;

			case 3:
				spiderVelocity[0] = ((724 * spider[16]) >> 10);
				spiderVelocity[1] = ((724 * spider[16]) >> 10);
				break;

			case 4:
				spiderVelocity[0] = ((724 * -spider[16]) >> 10);
				spiderVelocity[1] = ((724 * -spider[16]) >> 10);
				break;

			case 5:
				spiderVelocity[0] = ((724 * spider[16]) >> 10);
				spiderVelocity[1] = ((724 * -spider[16]) >> 10);
				break;

			default:
				spiderVelocity[0] = 0;
				spiderVelocity[1] = 0;
				break;
		}
		copyVector(spiderPrevPos, spider);
		spider[0] += (spiderVelocity[0] * dt) >> 10;
		spider[1] += (spiderVelocity[1] * dt) >> 10;
		getCellCenter(18, 0, spiderCellCenter);
		final int topY = spiderCellCenter[1];
		getCellCenter(23, 0, spiderCellCenter);
		final int bottomY = spiderCellCenter[1];
		int fromY = spiderPrevPos[1];
		final int toY = spider[1];
		boolean upwards;
		if ((upwards = (spider[1] < spiderPrevPos[1])) && toY < topY) {
			spider[0] = spiderPrevPos[0]
					+ (topY - fromY) * (spider[0] - spiderPrevPos[0]) / (toY - fromY);
			spider[1] = topY;
		} else if (!upwards && toY > bottomY) {
			spider[0] = spiderPrevPos[0]
					+ (bottomY - fromY) * (spider[0] - spiderPrevPos[0]) / (toY - fromY);
			spider[1] = bottomY;
		}
	}

	private static int[] getSpiderSideOffset(int side) {
		if (side == 1) {
			spiderSideOffset[0] = (6 << 10);
		} else {
			spiderSideOffset[0] = -(6 << 10);
		}
		spiderSideOffset[1] = 0;
		return spiderSideOffset;
	}

	private static int getSpiderSideRadius(int side) {
		if (side == 1) {
			return 8192;
		}
		return 8192;
	}

	private static void initShot(int[] shot, int speed) {
		resetState(shot);
		shot[16] = speed;
		shot[15] = 0;
		setShotDirection(shot, 0, (-1 << 10));
		setSpriteType(shot, 10);
		shot[17] = 0;
	}

	private static void setShotSpread(int[] shot, boolean spread) {
		shot[17] = spread ? 1 : 0;
		if (spread) {
			int index = 0;
			if (shot[18] < 0) {
				index = 16;
			} else if (shot[18] == 0) {
				index = 17;
			} else {
				index = 18;
			}
			shot[2] = cachedWidths[index] << 10;
			shot[3] = cachedHeights[index] << 10;
			shot[11] = frameCounts[index];
			shot[4] = 0;
		} else {
			shot[2] = widths[10] << 10;
			shot[3] = heights[10] << 10;
		}
	}

	private static void setShotDirection(int[] shot, int dirX, int dirY) {
		shot[18] = dirX;
		shot[19] = dirY;
	}

	private static void setShotActive(int[] shot, int mode) {
		if (shot[15] == mode) {
			return;
		}
		if (mode == 0) {
			getBodyBounds(shot, fromPoint, maxBox);
			markRegion(fromPoint, maxBox);
		}
		shot[15] = mode;
	}

	private static void updateShot(int[] shot, int elapsed) {
		if (shot[15] == 0) {
			return;
		}
		stepAnimation(shot, elapsed);
		if (shot[23] == 6) {
			moveShot(shot, elapsed);
		} else {
			moveShot(shot, shot[22]);
		}
		if (shot[1] + (shot[3] >> 1) < 0
				|| (shot[0] + (shot[2] >> 1) < 0)
				|| (shot[0] - (shot[2] >> 1) >= 322560)) {
			shot[15] = 0;
		}
	}

	private static void drawShot(int[] shot, Graphics graphics) {
		if (shot[15] == 0) {
			return;
		}
		if (shot[17] == 1) {
			int index = 0;
			if (shot[18] < 0) {
				index = 16;
			} else if (shot[18] == 0) {
				index = 17;
			} else {
				index = 18;
			}
			final Sprite current = cachedSprites[index];
			final int rw = cachedWidths[index];
			final int rh = cachedHeights[index];
			final int px = (shot[0] >> 10) - (rw >> 1) + offsets[0][0];
			final int py = (shot[1] >> 10) - (rh >> 1) + offsets[0][1];
			if (shot[11] == 1) {
				current.draw(graphics, px, py);
			} else {
				current.drawClipped(graphics, 0, rh * shot[4], rw, rh, px,
						py, 20);
			}
		} else {
			drawBody(shot, graphics);
		}
		markBodyDirty(shot);
	}

	private static void fireShot(int[] shot, int[] player) {
		if (shot[15] == 1) {
			return;
		}
		shot[0] = player[0];
		if (levelOption == 1) {
			shot[1] = player[1] - (1 << 10);
		} else {
			shot[1] = player[1] + shotStartOffsetY;
		}
		shot[15] = 1;
	}

	private static int[] getShotHitOffset(int[] shot) {
		if (shot[18] < 0) {
			shotHitOffset[0] = -(shot[2] >> 1) + 2560;
		} else if (shot[18] > 0) {
			shotHitOffset[0] = 0;
		} else {
			shotHitOffset[0] = (shot[2] >> 1) - 2560;
		}
		shotHitOffset[1] = -(shot[3] >> 1) + 2560;
		return shotHitOffset;
	}

	private static void recordShotHit(
			int[] shot, int time, int type,
			Object target, int row, int column) {
		if (shot[22] == -1 || time < shot[22]) {
			shot[22] = time;
			shotTargets[shot[25]] = target;
			shot[20] = row;
			shot[21] = column;
			shot[23] = type;
		}
	}

	private static void clearShotHit(int[] shot) {
		shot[21] = -1;
		shot[20] = -1;
		shotTargets[shot[25]] = null;
		shot[22] = -1;
		shot[23] = 6;
	}

	private static void moveShot(int[] shot, int time) {
		if (shot[15] == 0) {
			return;
		}
		shotStep[0] = shot[18]
				* ((shot[16] * time) >> 10) >> 10;
		shotStep[1] = shot[19]
				* ((shot[16] * time) >> 10) >> 10;
		addVector(shot, shot, shotStep);
	}

    private static void handleShotHit(int[] shot) {
        if (shot[23] == 6) {
            return;
        }
        if (shot[23] == 0) {
            moveShot(shot, shot[22]);
            int row = shot[20];
            int column = shot[21];
            int[] tile;
            if ((tile = getCell(row, column)) != null) {
                switch (tile[0]) {
                    case 1:
                    case 2:
                    case 3:
                        if (!isTileHidden(tile)) {
                            setTileType(tile, tile[0] + 1);
                            getCellCenter(row, column, scratchCellCenter);
                            spawnEffect(scratchCellCenter, true);
                        }
                        break;
                    case 4:
                        awardPoints(1);
                        setTileType(tile, 0);
                        getCellCenter(row, column, scratchCellCenter);
                        spawnEffect(scratchCellCenter, true);
                        break;
                    default:
                        break;
                }
            }
            shot[15] = 0;
            return;
        }
        if (shot[23] == 1) {
            if (shotTargets[shot[25]] != null) {
                Enemy enemy = (Enemy) shotTargets[shot[25]];
                int row = shot[20];
                int column = shot[21];
                getCellCenter(row, column, scratchState);
                if (enemy.state != 4) {
                    enemy.setPosition(scratchState);
                }
                int oldState = enemy.state;
                boolean destroyed = true;
                if (row < 23) {
                    if (themeFrameCounts[levelOption][18] > 0) {
                        if (enemy.state == 4) {
                            if (enemy.timer >= 6) {
                                destroyed = false;
                            }
                        } else {
                            int[] tile;
                            if ((tile = getCell(row, column)) != null) {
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
                shot[15] = 0;
                return;
            }
        } else {
            if (shot[23] == 2) {
                int[] target;
                removeSpider(target = (int[]) shotTargets[shot[25]]);
                dropPowerUp(target);
                int row = gridRow(target);
                int column = gridColumn(target);
                int distance = Math.abs(row - gridRow(playerBody));
                // the closer to the player, the more points
                int points = 300;
                if (distance < 2) {
                    points = 900;
                } else if (distance < 4) {
                    points = 600;
                }
                addScore(points);
                addLabel(row, column, points);
                playIdleSound();
                spawnExplosion(target);
                shot[15] = 0;
                return;
            }
            if (shot[23] == 3) {
                int[] target;
                if ((target = (int[]) shotTargets[shot[25]])[15] == 1) {
                    hitFlea(target);
                    shot[15] = 0;
                    if (target[15] == 0) {
                        spawnExplosion(target);
                    }
                }
                playIdleSound();
                return;
            }
            if (shot[23] == 4) {
                int[] target = (int[]) shotTargets[shot[25]];
                addScore(1000);
                spawnExplosion(target);
                dropPowerUp(target);
                deactivate(target);
                shot[15] = 0;
                playIdleSound();
            }
        }
    }

    private static void initPlayer(int x, int y, int maxSpeedX, int speedY, int acceleration, int shotSpeed) {
        resetState(playerBody);
        playerSpeedX = maxSpeedX;
        velocityX = 0;
        playerSpeedY = speedY;
        velocityY = 0;
        playerAccelX = acceleration;
        playerBody[0] = x;
        playerBody[1] = y;
        playerDying = false;
        playerDead = false;
        shotCount = 1;
        autoFire = true;
        playerCanMove = true;
        setSpriteType(playerBody, 9);
        for (int i = 0; i < 3; i++) {
            initShot(shotBodies[i], shotSpeed);
            shotBodies[i][25] = i;
        }
        setShotCount(1);
    }

    private static void killPlayer() {
        if (playerDead) {
            return;
        }
        playerDying = true;
        playerBody[4] = 0;
        playerBody[5] = 100;
        setSpriteType(playerBody, 19);
    }

    private static void resetShots() {
        for (int i = 0; i < 3; i++) {
            setShotActive(shotBodies[i], 0);
        }
    }

    private static void setShotCount(int count) {
        if (count > 3) {
            count = 3;
        }
        if (shotCount == count) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            setShotActive(shotBodies[i], 0);
        }
        shotCount = count;
        if (count == 3) {
            // fan the three shots out to the left, up and right
            setShotDirection(shotBodies[0], -724, -724);
            setShotDirection(shotBodies[1], 0, -1024);
            setShotDirection(shotBodies[2], 724, -724);
            for (int i = 0; i < count; i++) {
                setShotSpread(shotBodies[i], true);
            }
        } else {
            setShotDirection(shotBodies[0], 0, -1024);
        }
    }

    private static void movePlayer(int elapsed) {
        if (playerDead) {
            return;
        }
        int minX = playerBody[2] >> 1;
        int maxX = 322560 - (playerBody[2] >> 1);
        int maxY;
        int minY = (maxY = 368640 - (playerBody[3] >> 1)) - 46080;
        if (playerDying) {
            return;
        }
        int newVelocityY;
        if (playerCanMove) {
            velocityX = frameKeys[1] ? -playerSpeedX
                    : frameKeys[5] ? velocityX - playerAccelX * elapsed / 1000
                    : frameKeys[2] ? playerSpeedX
                    : frameKeys[6] ? velocityX + playerAccelX * elapsed / 1000
                    : 0;
            newVelocityY = frameKeys[7] ? -playerSpeedY : frameKeys[8] ? playerSpeedY : 0;
        } else {
            velocityX = 0;
            newVelocityY = 0;
        }
        velocityY = newVelocityY;
        playerBody[0] += velocityX * elapsed / 1000;
        playerBody[1] += velocityY * elapsed / 1000;
        if (playerBody[0] <= minX) {
            playerBody[0] = minX;
        } else if (playerBody[0] >= maxX) {
            playerBody[0] = maxX;
        }
        if (playerBody[1] <= minY) {
            playerBody[1] = minY;
        } else if (playerBody[1] >= maxY) {
            playerBody[1] = maxY;
        }
        if (playerBody[0] <= minX) {
            playerBody[0] = minX;
            velocityX = 0;
        } else if (playerBody[0] >= maxX) {
            playerBody[0] = maxX;
            velocityX = 0;
        }
        if (playerBody[1] <= minY) {
            playerBody[1] = minY;
        } else {
            if (playerBody[1] < maxY) {
                return;
            }
            playerBody[1] = maxY;
        }
        velocityY = 0;
    }

    private static void updatePlayer(int elapsed) {
        if (playerDead) {
            return;
        }
        copyVector(prevState, playerBody);
        if (playerDying) {
            playerBody[5] -= elapsed;
            if (playerBody[5] <= 0) {
                playerBody[4]++;
                if (playerBody[4] >= playerBody[11]) {
                    playerDying = false;
                    playerDead = true;
                } else {
                    playerBody[5] = 100;
                }
                markBodyDirty(playerBody);
            }
            if (playerDying) {
                return;
            }
        }
        if (collisionType == 6) {
            movePlayer(elapsed);
        }
        if (velocityX == 0 && (levelOption == 0 || levelOption == 1)) {
            playerBody[4] = 0;
        } else {
            playerBody[14] = velocityX != 0 ? 0 : 150;
            stepAnimation(playerBody, elapsed);
        }
        copyVector(positionCopy, playerBody);
        copyVector(playerBody, prevState);
        markBodyDirty(playerBody);
        copyVector(playerBody, positionCopy);
        markBodyDirty(playerBody);
        // fire again once no shot is in flight: always when firing is automatic, else on FIRE
        if (autoFire) {
            int i;
            for (i = 0; i < shotCount && shotBodies[i][15] != 1; i++) {
            }
            if (i == shotCount) {
                for (int j = 0; j < shotCount; j++) {
                    fireShot(shotBodies[j], playerBody);
                }
            }
        } else if (frameKeys[0]) {
            int i;
            for (i = 0; i < shotCount && shotBodies[i][15] != 1; i++) {
            }
            if (i == shotCount) {
                for (int j = 0; j < shotCount; j++) {
                    fireShot(shotBodies[j], playerBody);
                }
            }
        }
    }

    private static void drawPlayerAndShots(Graphics graphics) {
        for (int i = 0; i < shotCount; i++) {
            drawShot(shotBodies[i], graphics);
        }
        if (playerDead) {
            return;
        }
        drawBody(playerBody, graphics);
    }

    private static int[] getPlayerHitOffset() {
        playerHitOffset[0] = 0;
        playerHitOffset[1] = (playerBody[3] >> 1) - 6144;
        return playerHitOffset;
    }

    /** Keeps the earliest collision found during this frame. */
    private static void recordCollision(int time, int type, Object target, int row, int column, int sides) {
        if (collisionTimeMs == -1 || time < collisionTimeMs) {
            collisionTimeMs = time;
            collisionTarget = target;
            collisionRow = row;
            collisionColumn = column;
            collisionType = type;
            collisionSides = sides;
        }
    }

    private static void clearCollision() {
        collisionColumn = -1;
        collisionRow = -1;
        collisionTarget = null;
        collisionTimeMs = -1;
        collisionType = 6;
    }

    private static void resolveCollision(int elapsed) {
        if (collisionType == 0) {
            markBodyDirty(playerBody);
            movePlayer(collisionTimeMs);
            offset[0] = 15 * collisionColumn << 10;
            offset[1] = 15 * collisionRow << 10;
            hitCellMax[0] = offset[0] + 15360;
            hitCellMax[1] = offset[1] + 15360;
            int shiftY = 1024;
            if (levelOption == 5) {
                shiftY += 1024;
            }
            minBounds[0] = playerBody[0] - 4096;
            maxBounds[0] = playerBody[0] + 4096;
            minBounds[1] = playerBody[1] - 3072 + shiftY;
            maxBounds[1] = playerBody[1] + 3072 + shiftY;
            // push the player back out of the cell it ran into
            if ((collisionSides & 1) != 0) {
                playerBody[0] += offset[0] - maxBounds[0] - 1;
                velocityX = 0;
            } else if ((collisionSides & 2) != 0) {
                playerBody[0] += hitCellMax[0] - minBounds[0] + 1;
                velocityX = 0;
            }
            if ((collisionSides & 4) != 0) {
                playerBody[1] += offset[1] - maxBounds[1] - 1;
                velocityY = 0;
            } else if ((collisionSides & 8) != 0) {
                playerBody[1] += hitCellMax[1] - minBounds[1] + 1;
                velocityY = 0;
            }
            markBodyDirty(playerBody);
        } else if (collisionType == 5) {
            int[] powerUp;
            if ((powerUp = (int[]) collisionTarget) != null) {
                setPowerUp(powerUp[15]);
                setPowerUpActive(false);
                deactivateObject(powerUp);
            }
        } else if (collisionTarget != null) {
            markBodyDirty(playerBody);
            movePlayer(collisionTimeMs);
            markBodyDirty(playerBody);
            setGameState(2);
            return;
        }
        for (int i = 0; i < shotCount; i++) {
            handleShotHit(shotBodies[i]);
        }
    }

    private static void savePlayerState() {
        saveLocation(playerBody);
        savedVelocityX = velocityX;
        savedVelocityY = velocityY;
    }

    private static void restorePlayerState() {
        restoreLocation(playerBody);
        velocityX = savedVelocityX;
        velocityY = savedVelocityY;
    }

    private static void initScorpion(int[] mover) {
        resetState(mover);
        mover[15] = 0;
        setSpriteType(mover, 13);
        mover[11] = themeFrameCounts[levelOption][13] >> 1;
        mover[16] = 0;
    }

    private static void launchScorpion(int[] mover, int row, boolean fromLeft, int speed) {
        mover[15] = 1;
        mover[17] = fromLeft ? 1 : 0;
        mover[16] = speed;
        mover[0] = fromLeft ? -7680 : 330240;
        mover[1] = 7680 + row * 15360;
    }

    private static void deactivate(int[] sprite) {
        markBodyDirty(sprite);
        sprite[15] = 0;
    }

    private static void moveScorpion(int[] mover, int elapsed) {
        if (mover[15] == 0) {
            return;
        }
        stepAnimation(mover, elapsed);
        if (mover[17] != 0) {
            markBodyDirty(mover);
            moveHorizontally(mover, elapsed);
            if (mover[0] - (mover[2] >> 1) > 322560) {
                deactivate(mover);
                return;
            }
        } else {
            markBodyDirty(mover);
            moveHorizontally(mover, elapsed);
            if (mover[0] + (mover[2] >> 1) < 0) {
                deactivate(mover);
                return;
            }
        }
        markBodyDirty(mover);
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

    private static void drawScorpion(int[] mover, Graphics graphics) {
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

    private static int[] getScorpionSideOffset(int side) {
        scorpionSideOffset[0] = side == 0 ? -7168 : 7168;
        scorpionSideOffset[1] = 0;
        return scorpionSideOffset;
    }

    private static int getScorpionSideRadius(int side) {
        return 9216;
    }

    // Lifecycle events of the menu state: only handled when no parent node is given
    public static boolean handleMenuEvent(Node parent, int type, int x, Object data) {
        boolean handled = false;
        if (parent == null) {
            switch (type) {
                case -2000000004: {
                    mainMenuNode = (Node) data;
                    backStack = new Stack();
                    selectionStack = new Stack();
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
                        Vector entries = new Vector();
                        if (activated && demoUrl != null && activationStatus == difficulty2) {
                            entries.addElement(getString(1629422776));
                        }
                        entries.addElement(getString(1629422744));
                        entries.addElement(getString(1629422804));
                        entries.addElement(getString(1629422805));
                        entries.addElement(getString(1629422745));
                        entries.addElement(getString(1629422747));
                        entries.addElement(getString(1629422746));
                        entries.addElement(getString(1629422748));
                        if (upSellMode != mode) {
                            if ((moreGamesLabel = getString(1629422768)) != null) {
                                entries.addElement(moreGamesLabel);
                            }
                            if (upSellUrl != null) {
                                if (upSellMode == difficulty2) {
                                    moreGamesCloseText = getString(1629422771);
                                } else {
                                    moreGamesText = getString(1629422770);
                                 }
                            } else {
                                moreGamesText = getString(1629422770);
                            }
                        }
                        if (exitLabel != null) {
                            entries.addElement(exitLabel);
                        }
                        entries.addElement(getString(1629422749));
                        mainMenuLabels = new String[entries.size()];
                        for (int i = 0; i < mainMenuLabels.length; ++i) {
                            mainMenuLabels[i] = (String) entries.elementAt(i);
                        }
                        entries.removeAllElements();

                        entries.addElement(getString(1629422758));
                        entries.addElement(getString(1629422759));
                        entries.addElement(getString(1629422760));
                        speedLabels = new String[entries.size()];
                        for (int i = 0; i < speedLabels.length; ++i) {
                            speedLabels[i] = (String) entries.elementAt(i);
                        }

                        int[] levelNameIds = loadIntArray(622134532);
                        levelLabels = new String[levelNameIds.length];
                        levelEnabled = new boolean[levelNameIds.length];
                        for (int i = 0; i < levelNameIds.length; ++i) {
                            levelLabels[i] = getString(levelNameIds[i]);
                        }

                        String[] formatArgs = new String[]{"2", "4", "6", "8"};
                        howToPlayText = formatMessage(getString(1629422807), formatArgs);
                        for (int i = 0; i < formatArgs.length; ++i) {
                            formatArgs[i] = "";
                        }
                        formatArgs[2] = "5";
                        formatArgs[0] = formatArgs[2];
                        formatArgs[1] = "1";
                        howToPlayText = new StringBuffer().append(howToPlayText).append(formatMessage(getString(1629422808), formatArgs)).toString();
                        entries.removeAllElements();

                        entries.addElement(getString(1629422763));
                        entries.addElement(getString(1629422764));
                        entries.addElement(getString(1629422765));
                        entries.addElement(getString(1629422766));
                        entries.addElement(getString(1629422767));
                        entries.addElement(getString(1629422814));
                        helpTopics = new String[entries.size()];
                        for (int i = 0; i < helpTopics.length; ++i) {
                            helpTopics[i] = (String) entries.elementAt(i);
                        }
                        helpTexts = new String[entries.size()];

                        rightsText = getString(1629422752);
                        aboutScreenText = new StringBuffer().append("Centipede\n\nv ").append(version).append("\n").append("Example Games").append("\n\n").append(rightsText).toString();

                        helpTexts[0] = howToPlayText;
                        helpTexts[1] = getString(1629422809);
                        helpTexts[2] = getString(1629422810);
                        helpTexts[3] = getString(1629422811);
                        helpTexts[4] = getString(1629422812);
                        helpTexts[4] = new StringBuffer().append(helpTexts[4]).append(getString(1629422813)).toString();
                        helpTexts[5] = getString(1629422815);
                        helpTexts[5] = new StringBuffer().append(helpTexts[5]).append(getString(1629422816)).toString();    
                        helpTexts[5] = new StringBuffer().append(helpTexts[5]).append(getString(1629422817)).toString();
                        helpTexts[5] = new StringBuffer().append(helpTexts[5]).append(getString(1629422819)).toString();
                        helpTexts[5] = new StringBuffer().append(helpTexts[5]).append(getString(1629422818)).toString();

                        onLabel = getString(1629422740);
                        offLabel = getString(1629422741);
                        if (demoMode) { 
                            toggleNames = new String[]{getString(1629422738)};
                        } else {
                            toggleNames = new String[]{getString(1629422738), getString(1629422739)};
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
                    mainMenuNode.removeChildren();
                    break;
                case -2000000007:
                    mainMenuNode.addChild(menuScreen);
                    mainMenuNode.addChild(currentScreen);
                    navigateTo(2000000001);
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    private static void setMenuEntryAction(int action) {
        menuEntryAction = action;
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
            int old = mainMenuNode.order;
            do {
                screenId = popScreen();
                index = popSelection();
            } while (old == screenId);
        }
        switch (screenId) {
            case 0:
                openDialog(currentScreen, mainMenuLabels, null, hudStyle, getString(activated ? 1629422775 : 1629422751), null);
                menuScreen.setVisible(mainMenuNode, false);
                currentScreen.setVisible(mainMenuNode, true);
                softKeys |= 1;
                break;
            case 2: {
                int tableMode = highScoreTable / 3;
                String heading;
                if (tableMode == 0) {
                    heading = new StringBuffer().append(getString(1629422788)).append(" ").append(getString(1629422762)).toString();
                } else {
                    heading = new StringBuffer().append(getString(1629422806)).append(" ").append(getString(1629422762)).toString();
                }
                String speedName = new StringBuffer().append("").append(speedLabels[highScoreTable % 3]).append("").toString();
                openNumbers(currentScreen, getHighScores(highScoreTable), getHighScoreLevels(highScoreTable), hudStyle, heading, speedName);
                break;
            }
            case 5: {
                setScreenMode(menuScreen, 1);
                menuScreen.setVisible(mainMenuNode, true);
                currentScreen.setVisible(mainMenuNode, false);
                softKeys |= 16;
                break;
            }
            case 6:
                openDialog(currentScreen, helpTopics, null, hudStyle, getString(1629422746), null);
                menuScreen.setVisible(mainMenuNode, false);
                currentScreen.setVisible(mainMenuNode, true);
                softKeys |= 3;
                break;
            case 7:
                openSingleText(currentScreen, aboutScreenText, hudStyle, getString(1629422748), null);
                break;
            case 10: {
                openDialog(currentScreen, speedLabels, null, hudStyle, getString(1629422761), null);
                softKeys |= 1;
                break;
            }
            case 9: {
                openDialog(currentScreen, levelLabels, null, hudStyle, getString(1629422757), null);
                // a level is open with cheats, as the activated bonus level, or when a score reaches its threshold
                for (int i = 0; i < levelEnabled.length; ++i) {
                    int unlockMode = levelBounds[i][0];
                    int unlockScore = levelBounds[i][1];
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
                            if (getHighScores(unlockMode * 3 + j)[k] >= unlockScore) {
                                levelEnabled[i] = true;
                                break;
                            }
                        }
                    }
                }
                itemEnabled = levelEnabled;
                softKeys |= 1;
                break;
            }
            case 11: {
                int[] tipIds = loadIntArray(622134533);
                String text = getString(tipIds[nextRandom(tipIds.length)]);
                text = new StringBuffer().append(howToPlayText).append("\n\n").append(text).toString();
                openSingleText(currentScreen, text, hudStyle, getString(1629422763), null);
                softKeys |= 1;
                break;
            }
            case 12:
                openSingleText(currentScreen, moreGamesText, hudStyle, moreGamesLabel, null);
                break;
            case 13:
                openSingleText(currentScreen, moreGamesCloseText, hudStyle, moreGamesLabel, null);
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
                menuScreen.setVisible(mainMenuNode, true);
                currentScreen.setVisible(mainMenuNode, false);
                break;
            default:
                break;
        }
        moveSelection(currentScreen, index);
        mainMenuNode.order = screenId;
        if (screenId < 2000000000 && screenId >= 0) {
            if (hasHistory()) {
                softKeys |= 2;
            }
            setSoftKeyLabels(softKeys);
        }
        resetKeys();
        heldKeys = 0;
    }

    private static void handleInput() {
        boolean back = consumeKey(2097152);
        int selected = getSelectedIndex(currentScreen);
        boolean left = consumeKey(64);
        boolean right = consumeKey(32);
        if (back) {
            if (mainMenuNode.order == 5) {
                saveSettings();
            }
            if (mainMenuNode.order == 14) {
                navigateTo(0);
            }
            if (!backStack.empty()) {
                navigateTo(8);
            } else if (mainMenuNode.order == 19) {
                navigateTo(-2000000000);
            }   
        } else {
            switch (mainMenuNode.order) {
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

                    pushState(mainMenuNode.order, selected);
                    switch (mainMenuNode.order) {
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
                                highScoreTable = 0;
                            } else if (text.equals(getString(1629422747))) {
                                action = 5;
                            } else if (text.equals(getString(1629422746))) {
                                action = 6;
                            } else if (text.equals(getString(1629422748))) {
                                action = 7;
                            } else if (text.equals(moreGamesLabel)) {
                                if (upSellUrl != null && upSellMode == difficulty2) {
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
                            helpTopicIndex = selected;
                            helpTopicTitle = text;
                            navigateTo(61);
                            return;
                        case 10:
                            speedOption = selected;
                            navigateTo(9);
                            return;
                        case 9:
                            int old = levelOption;
                            if (text.equals(getString(1629422788))) {
                                levelOption = 0;
                            } else if (text.equals(getString(1629422789))) {
                                levelOption = 1;
                            } else if (text.equals(getString(1629422790))) {
                                levelOption = 2;
                            } else if (text.equals(getString(1629422791))) {
                                levelOption = 3;
                            } else if (text.equals(getString(1629422792))) {
                                levelOption = 4;
                            } else if (text.equals(getString(1629422793))) {
                                levelOption = 5;
                            }
                            if (!levelEnabled[levelOption]) {
                                // locked level: keep the previous one and drop the history entry just pushed
                                levelOption = old;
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
                    if ((!left) && (!right)) {
                        break;
                    }
                    if (left) {
                        --highScoreTable;
                    } else if (right) {
                        ++highScoreTable;
                    }
                    highScoreTable = (highScoreTable + 6) % 6;
                    navigateTo(2);
                }
                break;
                case 2000000001: {
                    switch (menuEntryAction) {
                    case 1:
                        pushState(0, 0);
                        navigateTo(2);
                        break;
                    default:
                        navigateTo(0);
                        break;
                    }
                    menuEntryAction = 0;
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

    private static void pushState(int screenId, int selection) {
        backStack.push(indexCache[screenId]);
        selectionStack.push(indexCache[selection]);
    }

    private static int popScreen() {
        return (Integer) backStack.pop();
    }

    private static int popSelection() {
        return (Integer) selectionStack.pop();
    }

    private static void clearStacks() {
        while (!backStack.empty()) {
            backStack.pop();
        }
        while (!selectionStack.empty()) {
            selectionStack.pop();
        }
    }

    private static boolean hasHistory() {
        if (!backStack.empty()) {
            return true;
        }
        return false;
    }

    public static boolean handlePlayEvent(Node parent, int type, int x, Object data) {
        if (parent == null) {
            switch (type) {
                case -2000000010:
                    paintPlayState((Graphics) data);
                    break;
                case -2000000009:
                    updatePlayState(x);
                    break;
                case -2000000007:
                    playNode.addChild(currentScreen);
                    playNode.addChild(menuScreen);
                    menuScreen.setVisible(playNode, false);
                    currentScreen.setVisible(playNode, false);
                    changePlayState(2000000001);
                    break;
                case -2000000008:
                    playNode.removeChildren();
                    break;
                case -2000000005: {
                    pushId(622134541);
                    break;
                }
                case -2000000006: {
                    gameOverCaption = getString(1629422787);
                    scoreCaption = getString(1629422785);
                    waveCaption = getString(1629422786);
                    pauseMenuLabels = new String[]{getString(1629422750), getString(1629422743), getString(1629422746), getString(1629422747), getString(1629422751)};
                    break;
                }
                case -2000000004:
                    playNode = (Node) data;
                    break;
                case -2000000001:
                    if (playNode.order != 11 && playNode.order == 0) {
                        changePlayState(11);
                    }
                default:
                    break;
            }
        }
        return false;
    }

    private static int getFinalScore() {
        return finalScore;
    }

    private static int getFinalWave() {
        return finalWave;
    }

	private static void changePlayState(int dest) {
		int softKeys = 0;
		dirty = true;
		resetKeys();
		heldKeys = 0;
		softKeyBarHeight = hudStyle.lineHeight;
		fadeTimer = 0;
		switch (dest) {
		case 0:
			backState = 3;
			softKeys = 2;
			menuScreen.setVisible(playNode, false);
			currentScreen.setVisible(playNode, false);
			break;
		case 1:
			backState = 2000000000;
			releaseResources();
			if (gameMode == 1)
				clearCachedSprites();
			openSingleText(currentScreen, scoreCaption + " : " + finalScore + "\n\n" + waveCaption + " : " + finalWave, hudStyle, gameOverCaption, null);
			softKeys = 1;
			break;
		case 3:
			backState = 0;
			invalidateBoard();
			softKeys = 1;
			openDialog(currentScreen, pauseMenuLabels, null, hudStyle, getString(1629422754), null);
			menuScreen.setVisible(playNode, false);
			currentScreen.setVisible(playNode, true);
			break;
		case 4:
			backState = 3;
			openDialog(currentScreen, helpTopics, null, hudStyle, getString(1629422746), null);
			menuScreen.setVisible(playNode, false);
			currentScreen.setVisible(playNode, true);
			softKeys = 3;
			break;
		case 5:
			backState = 3;
			setScreenMode(menuScreen, 1);
			menuScreen.setVisible(playNode, true);
			currentScreen.setVisible(playNode, false);
			softKeys = 16;
			break;
		case 6:
		case 8: {
			backState = 3;
			String str = getString(dest == 8 ? 1629422756 : 1629422755);
			openDialog(choiceWidget, yesNoItems, null, hudStyle, str, null);
			menuScreen.order = 2;
			menuScreen.setVisible(playNode, true);
			currentScreen.setVisible(playNode, false);
			softKeys = 1;
			break;
		}
		case 9: {
			backState = 2000000000;
			resetKeys();
			heldKeys = 0;
			int[] hintIds = loadIntArray(622134535);
			int[] nameIds = loadIntArray(622134536);
			String message = getString(hintIds[pendingAction]);
			String name = getString(nameIds[pendingAction]);
			openSingleText(currentScreen, message, hudStyle, name, null);
			softKeys = 2;
			break;
		}
		case 10:
			backState = 2000000000;
			releaseResources();
			if (gameMode == 1)
				clearCachedSprites();
			openSingleText(currentScreen, hintText, hudStyle, getString(1629422775), null);
			if (demoUrl != null && activationStatus == difficulty2)
				softKeys = 320;
			else
				softKeys = 64;
			break;
		case 41:
			backState = 4;
			setScreenMode(menuScreen, 3);
			menuScreen.setVisible(playNode, true);
			currentScreen.setVisible(playNode, false);
			break;
		case 11: {
			backState = 2000000000;
			resetKeys();
			heldKeys = 0;
			String str = getString(1629422784);
			openSingleText(currentScreen, str, hudStyle, null, null);
			break;
		}
		case 2000000001:
			backState = 2000000000;
			menuScreen.setVisible(playNode, false);
			currentScreen.setVisible(playNode, false);
			break;
		}
		if (backState != 2000000000)
			softKeys |= 2;
		if (dest != -2000000000)
			setSoftKeyLabels(softKeys);

		playNode.order = dest;
	}

	private static void updatePlayState(int frame) {
		boolean fire = false;
		if (backState != 2000000000 && consumeKey(2097152)) {
			if (playNode.order == 5)
				saveSettings();
			changePlayState(backState);
			return;
		}
		int dest = 0;
		switch (playNode.order) {
		case 0:
			if (activated) {
				if (carryOver > 0 && playTime >= carryOver) {
					changePlayState(10);
					return;
				}
				playTime += frame;
			}
			frame = Math.min(300, frame);
			if (softKeyBarHeight > 0) {
				fadeTimer += frame;
				if (fadeTimer > 100) {
					fadeTimer -= 100;
					softKeyBarHeight--;
					markBorderCells();
				}
			}
			if (gameMode == 1 && consumeKey(524288) && pendingAction != 8)
				changePlayState(9);
			updateGame(frame);
			if (isRoundOver()) {
				finalScore = getScore();
				finalWave = getLevel();
				dest = 1;
				break;
			}
			return;
		case 1:
			fire = consumeKey(16);
			if (consumeKey(4194304) || fire)
				dest = isNewHighScore(finalScore) ? 2 : -2000000000;
			else
				return;
			break;
		case 2:
			playerName = "";
			dest = -1;
			break;
		case 3:
			fire = consumeKey(16);
			if (consumeKey(4194304) || fire) {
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
				changePlayState(nextState);
				clearHeldKeys();
				return;
			}
			return;
		case 4:
			fire = consumeKey(16);
			if (consumeKey(4194304) || fire) {
				helpTopicIndex = getSelectedIndex(currentScreen);
				helpTopicTitle = getSelectedText(currentScreen);
				changePlayState(41);
				clearHeldKeys();
				return;
			}
			return;
		case 6:
			switch (menuScreen.order) {
			case -2:
				releaseResources();
				if (gameMode == 1)
					clearCachedSprites();
				dest = -2000000000;
				break;
			case -1:
				dest = backState;
				break;
			default:
				return;
			}
			changePlayState(dest);
			return;
		case 8:
			switch (menuScreen.order) {
			case -2:
				dest = 2000000001;
				break;
			case -1:
				dest = backState;
				break;
			default:
				return;
			}
			changePlayState(dest);
			return;
		case 9:
			if (consumeKey(2097152)) {
				if (!isKeyPressed(256) && !isKeyPressed(128)) {
					resetKeys();
					heldKeys = 0;
					invalidateBoard();
					dest = 0;
					break;
				} else
					return;
			} else
				return;
		case 10:
			fire = consumeKey(16);
			if (consumeKey(2097152))
				dest = -2000000000;
			else if ((consumeKey(4194304) || fire) && activationStatus == difficulty2 && demoUrl != null) {
				GameCanvas.openUrl(midlet, demoUrl);
				return;
			} else
				return;
			break;
		case 11:
			if (pressedKeys != 0)
				dest = 3;
			else
				return;
			break;
		case 2000000001:
			resumeGame();
			initLevel(0, gameMode);
			if (activated)
				playTime = 0L;
			dest = 0;
			break;
		default:
			return;
		}
		changePlayState(dest);
	}

	private static void paintPlayState(Graphics g) {
		String str;
		switch (playNode.order) {
		case 0:
			paintGame(g);
			break;

		case 2000000001:
			fillScreen(g, 0);
			str = getString(1629422736);
			hudStyle.drawStringInClip(g, str, screenWidth - hudStyle.stringWidth(str) >> 1, screenHeight >> 1, 0, 0, screenWidth, screenHeight);
			break;
		}
	}

	public static boolean handleStartupEvent(Node screen, int event, int objectId, Object obj) {
		boolean handled = false;
		if (screen == null) {
			int dest;
			switch (event) {
			case -2000000010:
				paintStartup((Graphics) obj);
				break;
			case -2000000009:
				updateStartup(objectId);
				break;
			case -2000000008:
				for (int idx = 0; idx < splashSprites.length; idx++) {
					splashSprites[idx] = null;
					releaseObject(splashIds[idx]);
				}
				splashSprites = null;
				startupNode.removeChildren();
				releaseObject(33555714);
				System.gc();
				break;
			case -2000000007:
				splashIndex = 0;
				dest = 2000000001;
				startScreen(dest);
				break;
			case -2000000006:
				logoSprite = loadSprite(33555714);
				if (languageIndex != 7)
					loadingText = getString(1629422736);
				break;
			case -2000000004:
				startupNode = (Node) obj;
				startupNode.addChild(menuScreen);
				startupNode.addChild(currentScreen);
				handled = true;
				break;
			case -2000000001:
				if (startupNode.order != 8 && startupNode.order == 7)
					dest = 8;
				else
					break;
				startScreen(dest);
				break;
			}
		}
		return handled;
	}

	private static void startScreen(int dest) {
		switch (dest) {
		case 0:
			dirty = true;
			showMenu(currentScreen, languageNames, null, hudStyle);
			menuScreen.setVisible(startupNode, false);
			currentScreen.setVisible(startupNode, true);
			setSoftKeyLabels(1);
			break;
		case 1:
			dirty = true;
			resetYesNo();
			openDialog(choiceWidget, yesNoItems, null, hudStyle, soundPrompt, null);
			menuScreen.order = 2;
			menuScreen.setVisible(startupNode, true);
			currentScreen.setVisible(startupNode, false);
			setSoftKeyLabels(1);
			break;
		case 7:
			dirty = true;
			openPicture(currentScreen, splashSprites[splashIndex], 3000);
			currentScreen.setLayout(screenWidth / 2, screenHeight / 2, 0, 0, 240);
			break;
		case 2: {
			int height = logoSprite.regionHeight;
			logoFrames = new Sprite[3];
			logoFrames[0] = new Sprite(logoSprite, 0, 0, 60, height);
			logoFrames[1] = new Sprite(logoSprite, 0, 0, 79, height);
			logoFrames[2] = logoSprite;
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
			openProgressBar(currentScreen);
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
		startupNode.order = dest;
	}

	private static void updateStartup(int frame) {
		boolean softSelect = consumeKey(4194304);
		consumeKey(2097152);
		boolean anyKey = pressedKeys != 0;
		int selection = getSelectedIndex(currentScreen);
		int screenOrder = currentScreen.order;

		switch (startupNode.order) {
		case 0:
			boolean confirm = consumeKey(16);
			if (softSelect || confirm) {
				selectLanguage(languageCodes[selection]);
				loadStrings();
				loadingText = getString(1629422736);
				startScreen(1);
			}
			break;
		case 1:
			int result = menuScreen.order;
			if (softSelect || result < 0) {
				int action = getSelectedIndex(choiceWidget);
				boolean soundOn = softSelect && action == 1;
				if (result == -2)
					soundOn = true;
				SoundPlayer.setSoundEnabled(soundOn);
				menuScreen.setVisible(startupNode, false);
				currentScreen.setVisible(startupNode, true);
				restartTimer();
				resetKeys();
				startScreen(2);
			}
			break;
		case 2:
			step += Math.min(frame, 200);
			if (anyKey) {
				pressedKeys = 0;
				startScreen(6);
			} else if (step < 1500) {
				// Bounce while sliding in from the right.
				int v = (step % 500) - 250;
				spriteY = (bounceHeight * (v * v) / 62500);
				spriteX = screenWidth - slideDistance + slideDistance * (1500 - step) / 1500;
				currentSprite = logoFrames[0];
			} else
				startScreen(3);
			break;
		case 3:
			if (anyKey) {
				pressedKeys = 0;
				startScreen(6);
			} else {
				if (tickTimer(1, frame))
					step++;
				if (step < logoFrames.length)
					currentSprite = logoFrames[step];
				else
					startScreen(4);
			}
			break;
		case 4:
			if (anyKey) {
				pressedKeys = 0;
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
			splashIds = loadIntArray(622134527);
			logoSprite = null;
			logoFrames = null;
			System.gc();
			splashSprites = new Sprite[splashIds.length];
			for (int idx = 0; idx < splashIds.length; idx++)
				splashSprites[idx] = loadSprite(splashIds[idx]);
			SoundPlayer.stop();
			playSound(184550648);
			startScreen(7);
			break;
		case 7:
			if (screenOrder == -2000000000) {
				if (++splashIndex < splashIds.length)
					startScreen(7);
				else
					startScreen(-2000000000);
			}
			break;
		case 8:
			if (anyKey)
				startScreen(7);
			break;
		case 2000000001:
			if (attributeName != null)
				GameMIDletCENTI.hasLives();
			startScreen(languageIndex == 7 ? 0 : 1);
			break;
		}
	}

	private static void paintStartup(Graphics g) {
		g.setColor(16777215);
		switch (startupNode.order) {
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

	public static boolean handleExitEvent(Node parent, int event, int objectId, Object obj) {
		boolean handled = false;
		if (parent == null) {
			switch (event) {
			case -2000000009:
				updateExitState();
				break;
			case -2000000008:
				exitNode.removeChildren();
				break;
			case -2000000007:
				exitNode.addChild(menuScreen);
				exitNode.addChild(currentScreen);
				changeExitState(2000000001);
				break;
			case -2000000006:
				getString(1629422742);
				break;
			case -2000000005:
				pushId(622134542);
				break;
			case -2000000004:
				exitNode = (Node) obj;
				handled = true;
				break;
			}
		}
		return handled;
	}

	private static void changeExitState(int dest) {
		dirty = true;
		switch (dest) {
		default:
			break;
		case 2:
			setScreenMode(menuScreen, 2);
			menuScreen.setVisible(exitNode, true);
			currentScreen.setVisible(exitNode, false);
			setSoftKeyLabels(3);
			break;
		}
		exitNode.order = dest;
	}

	private static void updateExitState() {
		switch (exitNode.order) {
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
			changeExitState(next);
			break;
		case 2000000001:
			menuScreen.setVisible(exitNode, false);
			changeExitState(2);
			break;
		}
	}

	private static void setLanguageBank(int index) {
		languageBank = index;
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
		if (extractType(id) == 83886080)
			loadIntArray(id);

		int pos;
		if ((pos = binarySearch(sortedKeys, id, 32767, entryCount)) >= 0) {
			Object value = sortedValues[pos];
			sortedValues[pos] = null;
			sortedKeys[pos] = Integer.MAX_VALUE;
			sortPairs(sortedKeys, sortedValues, 32767, pos, entryCount);
			entryCount--;
			resizeCache();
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
			sortedKeys[entryCount] = extractIndex(id);

			sortPairs(sortedKeys, sortedValues, 32767, entryCount, ++entryCount);
			resizeCache();
		} else
			sortedValues[pos] = value;
	}

	private static void resizeCache() {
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

	private static int[] removeCached(int[] ids) {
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
			waitWhilePaused();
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
    private static void updateMotion(int[] segment, int dt) {
        int distance = segment[22] * dt / 1000;
        int left = segment[24] * 15 << 10;
        int top = segment[23] * 15 << 10;
        int right = left + 15360;
        int bottom = top + 15360;
        int centerX = left + right >> 1;
        int centerY = top + bottom >> 1;
        switch (segment[21]) {
        case 0:
            segment[0] -= distance;
            segment[1] = centerY;
            if (segment[23] == 0 && segment[0] + (segment[2] >> 1) < 0) {
                segment[20] = 3;
                return;
            }
            break;
        case 1:
            if (segment[0] - distance > centerX) {
                segment[0] -= distance;
                segment[1] = centerY;
                break;
            }
            segment[1] = centerY - (centerX - (segment[0] - distance));
            segment[0] = centerX;
            segment[21] = 3;
            break;
        case 2:
            if (segment[1] - distance > centerY) {
                segment[0] = centerX;
                segment[1] -= distance;
                break;
            }
            segment[0] = centerX + (segment[1] - distance - centerY);
            segment[1] = centerY;
            segment[21] = 0;
            break;
        case 3:
            segment[0] = centerX;
            segment[1] -= distance;
            break;
        case 4:
            if (segment[1] - distance > centerY) {
                segment[1] -= distance;
                segment[0] = centerX;
                break;
            }
            segment[0] = centerX + (centerY - (segment[1] - distance));
            segment[1] = centerY;
            segment[21] = 6;
            break;
        case 5:
            if (segment[0] + distance < centerX) {
                segment[0] += distance;
                segment[1] = centerY;
                break;
            }
            segment[1] = centerY - (segment[0] + distance - centerX);
            segment[0] = centerX;
            segment[21] = 3;
            break;
        case 6:
            segment[0] += distance;
            segment[1] = centerY;
            if (segment[23] == 0 && segment[0] - (segment[2] >> 1) > 322560) {
                segment[20] = 3;
                return;
            }
            break;
        case 7:
            if (segment[0] + distance < centerX) {
                segment[0] += distance;
                segment[1] = centerY;
                break;
            }
            segment[1] = centerY + (segment[0] + distance - centerX);
            segment[0] = centerX;
            segment[21] = 9;
            break;
        case 8:
            if (segment[1] + distance < centerY) {
                segment[0] = centerX;
                segment[1] += distance;
                break;
            }
            segment[0] = centerX + segment[1] + distance - centerY;
            segment[1] = centerY;
            segment[21] = 6;
            break;
        case 9:
            segment[0] = centerX;
            segment[1] += distance;
            break;
        case 10:
            if (segment[1] + distance < centerY) {
                segment[0] = centerX;
                segment[1] += distance;
                break;
            }
            segment[0] = centerX - (segment[1] + distance - centerY);
            segment[1] = centerY;
            segment[21] = 0;
            break;
        case 11:
            if (segment[0] - distance > centerX) {
                segment[0] -= distance;
                segment[1] = centerY;
                break;
            }
            segment[1] += centerX - (segment[0] - distance);
            segment[0] = centerX;
            segment[21] = 9;
            break;
        default:
            segment[23] = (segment[1] >> 10) / 15;
            segment[24] = (segment[0] >> 10) / 15;
            return;
        }
        segment[23] = (segment[1] >> 10) / 15;
        segment[24] = (segment[0] >> 10) / 15;
    }

    private static void updateSegmentSprite(int[] segment) {
        int wanted = 11;
        switch (segment[20]) {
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
        if (wanted != segment[10]) {
            setObjectSprite(segment, wanted);
        }
        segment[18] = segment[11] / 4;
        switch (segment[21]) {
        case 0:
        case 1:
        case 11:
            segment[17] = segment[18];
            break;
        case 2:
        case 3:
        case 4:
            segment[17] = segment[18] * 2;
            break;
        case 5:
        case 6:
        case 7:
            segment[17] = segment[18] * 3;
            break;
        case 8:
        case 9:
        case 10:
            segment[17] = 0;
            break;
        default:
            break;
        }
    }

    // Keeps up to four waypoints, used as a ring buffer once full.
    private static void recordPosition(int[] segment, int row, int col) {
        int[] center = scratchCellCenter;
        getCellCenter(row, col, center);
        if (segment[28] > 0) {
            getWaypoint(segment, segment[28] - 1, scratchState);
            int lastRow = scratchState[0];
            int lastCol = scratchState[1];
            if (row == lastRow && col == lastCol) {
                return;
            }
        }
        if (segment[0] < center[0]
                && (segment[21] == 6 || segment[21] == 7 || segment[21] == 5)) {
            return;
        }
        if (segment[0] > center[0]
                && (segment[21] == 0 || segment[21] == 11 || segment[21] == 1)) {
            return;
        }
        if (segment[1] > center[1]
                && (segment[21] == 3 || segment[21] == 2 || segment[21] == 4)) {
            return;
        }
        if (segment[1] < center[1]
                && (segment[21] == 9 || segment[21] == 10 || segment[21] == 8)) {
            return;
        }
        if (segment[28] < 4) {
            segment[27] = 0;
            segment[33 + segment[28] * 2 + 0] = row;
            segment[33 + segment[28] * 2 + 1] = col;
            segment[28]++;
            return;
        }
        segment[33 + segment[27] * 2 + 0] = row;
        segment[33 + segment[27] * 2 + 1] = col;
        segment[27]++;
        if (segment[27] < 4) {
            return;
        }
        segment[27] -= 4;
    }

    private static void initOrbs(int[] orb) {
        orbCount = 4;
        orbSpeed = 0;
        orbSpin = 0;
        for (int i = 0; i < orbCount; i++) {
            orbAngles[i] = i * 360 / 4 << 10;
            orbSpent[i] = false;
            orbRadii[i] = 15360;
        }
        reset(orb);
    }

    private static void updateOrbs(int[] orb, int dt) {
        if (orb[16] == 0) {
            return;
        }
        int[] player = playerBody;
        int[] savedPos = positionCopy;
        copyVector(savedPos, orb);
        int[] orbOffset = offset;
        int[] orbMin = minBounds;
        int[] orbMax = maxBounds;
        orbSpeed += orbSpin * dt / 1000;
        if (orbSpeed > maxOrbSpeed) {
            orbSpeed = maxOrbSpeed;
            orbSpin = 0;
        } else if (orbSpeed < -maxOrbSpeed) {
            orbSpeed = -maxOrbSpeed;
            orbSpin = 0;
        }
        for (int i = 0; i < orbCount; i++) {
            if (orbSpent[i]) {
                continue;
            }
            int speedRatio = (Math.abs(orbSpeed) << 10) / maxOrbSpeed;
            orbRadii[i] = minRadius + ((maxRadius - minRadius) * speedRatio >> 10);
            orbAngles[i] += orbSpeed * dt / 1000;
            if (orbAngles[i] > 368640) {
                orbAngles[i] -= 368640;
            } else if (orbAngles[i] < 0) {
                orbAngles[i] += 368640;
            }
            orbOffset[0] = orbRadii[i] * cosOfFixedAngle(orbAngles[i]) >> 10;
            orbOffset[1] = orbRadii[i] * sinOfFixedAngle(orbAngles[i]) >> 10;
            addVector(orb, player, orbOffset);
            getBodyBounds(orb, orbMin, orbMax);
            if (hitTestFull(orbMin, orbMax, true, null)) {
                orbSpent[i] = true;
                resolveCollisions(orbMin, orbMax, true);
                spawnExplosion(orb);
                orbSpin = frameKeys[1] ? -orbSpinStep : orbSpinStep;
                orbSpeed = 0;
            }
        }
        copyVector(orb, player);
        int spent = 0;
        while (spent < orbCount) {
            if (!orbSpent[spent]) {
                break;
            }
            spent++;
        }
        if (spent == orbCount) {
            endOrbs(orb);
            if (pendingAction == 7) {
                pendingAction = 8;
                return;
            }
            return;
        }
    }

    private static void drawOrbs(int[] orb, Graphics g) {
        if (orb[16] == 0) {
            return;
        }
        int[] player = playerBody;
        int[] savedPos = positionCopy;
        copyVector(savedPos, orb);
        int[] orbOffset = offset;
        for (int i = 0; i < orbCount; i++) {
            if (orbSpent[i]) {
                continue;
            }
            orbOffset[0] = orbRadii[i] * cosOfFixedAngle(orbAngles[i]) >> 10;
            orbOffset[1] = orbRadii[i] * sinOfFixedAngle(orbAngles[i]) >> 10;
            addVector(orb, player, orbOffset);
            drawObject(orb, g);
            markBodyDirty(orb);
        }
        copyVector(orb, savedPos);
    }

    private static void startOrbs(int[] orb, int[] p, int type) {
        if (orb[16] == 1) {
            for (int i = 0; i < orbCount; i++) {
                orbAngles[i] = i * 360 / 4 << 10;
                orbSpent[i] = false;
                orbRadii[i] = minRadius;
            }
            return;
        }
        initOrbs(orb);
        setPosition(orb, p, type);
        setObjectSprite(orb, typeToIndex(type));
        orbSpin = frameKeys[1] ? -orbSpinStep : orbSpinStep;
        for (int i = 0; i < orbCount; i++) {
            orbRadii[i] = minRadius;
        }
    }

    private static void endOrbs(int[] orb) {
        deactivateObject(orb);
    }

    private static void updateMissile(int[] missile, int dt) {
        if (missile[16] == 0) {
            return;
        }
        stepAnimation(missile, dt);
        markBodyDirty(missile);
        missile[17] += missile[18] * dt / 1000;
        missile[1] -= missile[17] * dt / 1000;
        int[] min = fromPoint;
        int[] max = maxBox;
        getBodyBounds(missile, min, max);
        if (hitTest(min, max)) {
            trySpawn(missile, false, 20, 0);
            destroyInRadius(missile, missileBlastRadius);
            endMissile(missile);
        }

        if (max[1] < 0) {
            endMissile(missile);
        }
        if (missile[16] == 1 && pendingAction == 4) {
            setPowerUpActive(true);
        }
    }

    private static void launchMissile(int[] missile, int[] p, int type) {
        setPosition(missile, p, type);
        setObjectSprite(missile, typeToIndex(type));
        missile[6] = 0;
        missile[17] = missileSpeed;
        missile[18] = missileAccel;
    }

    private static void endMissile(int[] missile) {
        deactivateObject(missile);
    }

    private static void updateBomb(int[] bomb, int dt) {
        if (bomb[16] == 0) {
            return;
        }

        stepAnimation(bomb, dt);
        markBodyDirty(bomb);
        bomb[1] -= bomb[17] * dt / 1000;
        if (bomb[1] + (bomb[3] >> 1) < 0) {
            endBomb(bomb);
        }

        if (frameKeys[0]) {
            int reach = bombBlastRadius - (cachedWidths[20] << 9);
            for (int i = 0; i < 3; i++) {
                int angle = nextRandom(360);
                angle <<= 10;
                int distance = nextRandom(reach);
                blastPoint[0] = bomb[0] + (distance * cosFixed(angle) >> 10);
                blastPoint[1] = bomb[1] + (distance * sinFixed(angle) >> 10);
                int spawnDelay = nextRandom(250);
                trySpawn(blastPoint, false, 20, spawnDelay);
            }

            destroyInRadius(bomb, reach);
            endBomb(bomb);
        }
        if (bomb[16] == 1 && pendingAction == 3) {
            setPowerUpActive(true);
        }
    }

    private static void launchBomb(int[] bomb, int[] p, int type) {
        setPosition(bomb, p, type);
        setObjectSprite(bomb, typeToIndex(type));
        bomb[6] = 0;
        bomb[17] = bombSpeed;
    }

    private static void endBomb(int[] bomb) {
        deactivateObject(bomb);
        playerCanMove = true;
    }

    private static void setPosition(int[] obj, int[] p, int type) {
        obj[16] = 1;
        obj[15] = type;
        obj[0] = p[0];
        obj[1] = p[1];
    }

    private static void deactivateObject(int[] obj) {
        if (obj[16] == 0) {
            return;
        }
        obj[16] = 0;
        markBodyDirty(obj);
    }

    private static boolean isObjectActive(int[] obj) {
        return obj[16] == 1;
    }

    private static void reset(int[] obj) {
        obj[16] = 0;
        resetState(obj);
    }

    private static void drawObject(int[] obj, Graphics g) {
        if (obj[10] == 21) {
            return;
        }
        if (obj[16] == 0) {
            return;
        }
        Sprite sprite = cachedSprites[obj[10]];
        short width = cachedWidths[obj[10]];
        short height = cachedHeights[obj[10]];
        int left = (obj[0] >> 10) - (width >> 1) + offsets[0][0];
        int top = (obj[1] >> 10) - (height >> 1) + offsets[0][1];
        if (obj[11] == 1) {
            sprite.draw(g, left, top);
            return;
        }
        sprite
                .drawClipped(g, 0, height * obj[4], width, height, left, top, 20);
    }

    private static void setObjectSprite(int[] obj, int index) {
        obj[10] = index;
        obj[11] = frameCounts[index];
        obj[2] = cachedWidths[index] << 10;
        obj[3] = cachedHeights[index] << 10;
    }

    private static int passThrough(int v) {
        return v;
    }

    private static int typeToIndex(int type) {
        switch (type) {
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

    private static void updateLaser(int[] laser, int dt) {
        if (laser[16] == 0) {
            return;
        }
        if (laser[18] == 5) {
            return;
        }
        copyVector(laserLastPos, laser);
        updateLaserBounds(laser);
        laser[0] = playerBody[0];
        laser[1] = playerBody[1];
        int stageTime = 0;
        switch (laser[18]) {
        case 0:
            stageTime = laserGrowTime;
            break;
        case 1:
            stageTime = laserWidenTime;
            break;
        case 2:
            stageTime = laserHoldTime;
            break;
        case 3:
            stageTime = laserNarrowTime;
            break;
        case 4:
            stageTime = laserShrinkTime;
            break;
        }
        laser[17] += dt;
        if (laser[17] > stageTime) {
            switch (laser[18]) {
            case 0:
                laser[18] = 1;
                break;
            case 1:
                laser[18] = 2;
                break;
            case 2:
                laser[18] = 3;
                break;
            case 3:
                laser[18] = 4;
                break;
            case 4:
                laser[18] = 5;
                break;
            default:
            }
            if (laser[18] == 5) {
                endLaser(laser);
                updateLaserBounds(laser);
                return;
            }
            laser[17] = 0;
        }
        switch (laser[18]) {
        case 0:
            laser[2] = 1 << 10;
            laser[3] = laser[17] * laser[19] / stageTime;
            break;
        case 1:
            laser[2] = laser[17] * laser[20] / stageTime;
            laser[3] = laser[19];
            break;
        case 2:
            laser[2] = laser[20];
            laser[3] = laser[19];
            break;
        case 3:
            laser[2] = (stageTime - laser[17]) * laser[20] / stageTime;
            laser[3] = laser[19];
            break;
        case 4:
            laser[2] = 1 << 10;
            laser[3] = (stageTime - laser[17]) * laser[19] / stageTime;
            break;
        default:
        }
        int[] min = fromPoint;
        int[] max = maxBox;
        computeBounds(laser, min, max);
        min[0] = Math.min(laserLastPos[0] - (laser[2] >> 1), min[0]);
        max[0] = Math.max(laserLastPos[0] + (laser[2] >> 1), max[0]);
        if (hitTest(min, max))
            destroyInBox(min, max);
        if (laser[16] == 1 && pendingAction == 1)
            setPowerUpActive(true);
    }

    private static void drawTiled(int[] laser, Graphics g) {
        if (laser[16] == 0) {
            return;
        }
        int height = laser[3] >> 10;
        if (height < 1) {
            return;
        }
        int width = laser[2] >> 10;
        int spriteWidth = laser[20] >> 10;
        if (width < 1) {
            width = 1;
        }
        int x = offsets[0][0] + (laser[0] - (laser[2] >> 1) >> 10);
        int y = offsets[0][1] + (laser[1] - laser[3] >> 10);
        Sprite sprite = cachedSprites[laser[10]];
        short spriteHeight = cachedHeights[laser[10]];
        if (height < spriteHeight) {
            sprite.drawClipped(g, spriteWidth - width >> 1, 0, width, height, x, y,
                    20);
            return;
        }
        // Stack copies of the sprite vertically until the full height is covered.
        int drawn = 0;
        while (true) {
            if (drawn >= height) {
                return;
            }
            if (drawn + spriteHeight <= height) {
                sprite.drawClipped(g, spriteWidth - width >> 1, 0, width,
                        spriteHeight, x, y, 20);
            } else {
                sprite.drawClipped(g, spriteWidth - width >> 1, 0, width, height
                        - drawn, x, y, 20);
            }
            drawn += spriteHeight;
            y += spriteHeight;
        }
    }

    private static void computeBounds(int[] obj, int[] min,
            int[] max) {
        min[0] = obj[0] - (obj[2] >> 1);
        min[1] = obj[1] - obj[3];
        max[0] = obj[0] + (obj[2] >> 1);
        max[1] = obj[1];
    }

    private static void updateLaserBounds(int[] laser) {
        computeBounds(laser, fromPoint, maxBox);
        markRegion(fromPoint, maxBox);
    }

    private static void endLaser(int[] laser) {
        deactivateObject(laser);
        playerCanMove = true;
    }

    private static void launchLaser(int[] laser, int[] p, int type) {
        laser[16] = 1;
        laser[15] = type;
        laser[18] = 0;
        setObjectSprite(laser, typeToIndex(type));
        laser[20] = laser[2];
        laser[2] = 1 << 10;
        laser[3] = 0;
        laser[19] = p[1];
        laser[0] = p[0];
        laser[1] = p[1];
    }

    private static void clearState(int[] pickup) {
        reset(pickup);
        pickup[17] = 0;
        pickup[18] = 0;
        pickup[24] = 0;
    }

    private static void drawAndUpdate(int[] pickup, Graphics g) {
        drawObject(pickup, g);
        markBodyDirty(pickup);
    }

    private static int halfWidth(int[] pickup) {
        return pickup[2] >> 1;
    }

    private static void updateBounce(int[] pickup, int dt) {
        if (pickup[16] == 0) {
            return;
        }
        if (pickup[18] == 1) {
            int distance = pickup[20] * dt / 1000;
            pickup[20] += pickup[21] * dt / 1000;
            pickup[1] += distance;
            if (pickup[1] - (pickup[2] >> 1) <= 368640) {
                return;
            }
            pickup[16] = 0;
        } else {
            pickup[20] -= pickup[21] * dt / 1000;
            int distance = pickup[20] * dt / 1000;
            if (pickup[20] > 0) {
                pickup[1] -= distance;
            } else {
                pickup[18] = 1;
                pickup[20] = 0;
            }
        }
    }

    // Object arrays: [0] x, [1] y, [2] width, [3] height (fixed point, << 10),
    // [16] active flag, [17] speed, [18] direction (0 left, 1 up, 2 right, 3 down).

    private static void updateActive(int[] pickup, int deltaTime) {
        if (pickup[16] == 0) {
            return;
        }
        updateBounce(pickup, deltaTime);
    }

    private static void spawnPickup(int[] pickup, int[] from, int type) {
        pickup[17] = 0;
        pickup[18] = 0;
        setPosition(pickup, from, type);
        setObjectSprite(pickup, passThrough(type));
        pickup[20] = pickupRiseSpeed;
        pickup[21] = pickupGravity;
        if (from[1] - (pickup[3] >> 1) >= 10240) {
            pickup[22] = from[1] - (pickup[3] >> 1);
            if (pickup[22] < 0) {
                pickup[22] = 0;
                pickup[18] = 1;
                pickup[20] = 0;
            } else {
                if (pickup[20] > 0) {
                    return;
                }
                pickup[20] = 0;
                pickup[18] = 1;
            }
        } else {
            pickup[18] = 1;
        }
    }

    private static void resetMover2(int[] e) {
        reset(e);
        e[18] = 0;
    }

    private static void updateTornado(int[] tornado, int deltaTime) {
        if (tornado[16] == 0) {
            return;
        }
        stepAnimation(tornado, deltaTime);
        if (tornado[19] > 0) {
            tornado[19] -= deltaTime;
            if (tornado[19] <= 0 || pendingAction != 0) {
                tornado[19] = 0;
                tornado[20] = 500;
                tornado[21] = tornado[0];
                tornado[22] = tornado[1];
                return;
            }
        } else if (tornado[20] > 0) {
            // glide back to the player over 500 ms
            tornado[20] -= deltaTime;
            if (tornado[20] <= 0) {
                tornado[20] = 0;
                markBodyDirty(tornado);
                endTornado(tornado);
                return;
            }
            markBodyDirty(tornado);
            tornado[0] = playerBody[0] + (tornado[21] - playerBody[0]) * tornado[20] / 500;
            tornado[1] = playerBody[1] + (tornado[22] - playerBody[1]) * tornado[20] / 500;
            markBodyDirty(tornado);
            return;
        }
        int newDir = tornado[18];
        if (frameKeys[1]) {
            newDir = 0;
        } else if (frameKeys[3]) {
            newDir = 1;
        } else if (frameKeys[2]) {
            newDir = 2;
        } else if (frameKeys[4]) {
            newDir = 3;
        } else if (!frameKeys[5] && !frameKeys[6] && !frameKeys[7] && !frameKeys[8]) {
            tornado[17] = 0;
        } else if (newDir == tornado[18]) {
            tornado[17] = tornado[17] + tornadoAccel * deltaTime / 1000;
        }
        if (newDir != tornado[18]) {
            tornado[18] = newDir;
            tornado[17] = tornadoStartSpeed;
        }
        markBodyDirty(tornado);
        int delta = tornado[17] * deltaTime / 1000;
        switch (tornado[18]) {
            case 0:
                tornado[0] -= delta;
                break;
            case 1:
                tornado[1] -= delta;
                break;
            case 2:
                tornado[0] += delta;
                break;
            case 3:
                tornado[1] += delta;
                break;
            default:
                break;
        }
        if (tornado[0] - (tornado[2] >> 1) < 0) {
            tornado[0] = tornado[2] >> 1;
        }
        if (tornado[1] - (tornado[3] >> 1) < 0) {
            tornado[1] = tornado[3] >> 1;
        }
        if (tornado[0] + (tornado[2] >> 1) >= 322560) {
            tornado[0] = 322560 - (tornado[2] >> 1);
        }
        if (tornado[1] + (tornado[3] >> 1) >= 368640) {
            tornado[1] = 368640 - (tornado[3] >> 1);
        }
        int[] min = fromPoint;
        int[] max = maxBox;
        getBodyBounds(tornado, min, max);
        if (hitTest(min, max)) {
            destroyInBox(min, max);
            spawnExplosion(tornado);
        }
        if (tornado[16] == 1 && pendingAction == 0) {
            setPowerUpActive(true);
        }
    }

    private static void drawActive(int[] obj, Graphics graphics) {
        if (obj[16] == 0) {
            return;
        }
        drawObject(obj, graphics);
    }

    private static void spawnTornado(int[] tornado, int[] from, int type) {
        setPosition(tornado, from, type);
        setObjectSprite(tornado, typeToIndex(type));
        tornado[18] = 1;
        tornado[19] = 10000;
        tornado[20] = 0;
    }

    private static void endTornado(int[] tornado) {
        reset(tornado);
        playerCanMove = true;
        tornado[19] = 0;
        tornado[20] = 0;
    }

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
            if (pendingAction == 2 && countActiveSnakes() == 5) {
                setPowerUpActive(true);
            }
        }
        if (livesBlinkTimer < 5000) {
            livesBlinkTimer += deltaTime;
        }
        int liveCount = 0;
        for (int i = 0; i < activeLabels; i++) {
            if (labelTimers[i] > 0) {
                labelTimers[i] -= deltaTime;
                if (labelTimers[i] <= 0) {
                    labelTimers[i] = 0;
                    layoutLabel(i, true);
                }
            }
            if (labelTimers[i] > 0) {
                liveCount = i + 1;
            }
        }
        activeLabels = liveCount;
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
        getCellCenter(labelRow[index], labelCol[index], posTemp);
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
            labelBoxMin[0] = (labelPos[index][0] - offsets[0][0]) << 10;
            labelBoxMax[0] = (labelPos[index][0] + width - offsets[0][0]) << 10;
            labelBoxMin[1] = (labelPos[index][1] - offsets[0][1]) << 10;
            labelBoxMax[1] = (labelPos[index][1] + font.lineHeight - offsets[0][1]) << 10;
            markRegion(labelBoxMin, labelBoxMax);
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
            byte numFrames = frameCounts[index];
            int frame = actionLocked && numFrames == 2 ? 1 : 0;
            short width = cachedWidths[index];
            short height = cachedHeights[index];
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
        int pointsPerLife = gameMode == 1 ? 25000 : 10000;
        int before = score / pointsPerLife;
        score += points;
        if (score / pointsPerLife > before) {
            lives++;
            livesBlinkTimer = 0;
            playSound(levelOption == 0 ? 184550649 : 184550651);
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

    private static void addLabel(int row, int col, int value) {
        if (activeLabels < 10) {
            labelRow[activeLabels] = (byte) row;
            labelCol[activeLabels] = (byte) col;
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
        int[] min = fromPoint;
        int[] max = maxBox;
        int index = passThrough(pendingAction);
        if (cachedSprites[index] != null) {
            int width = cachedWidths[index] << 10;
            int height = cachedHeights[index] << 10;
            min[0] = 0;
            max[0] = width;
            min[1] = 368640 - height;
            max[1] = 368640;
            markRegion(min, max);
        }
        if (type == 7) {
            int previous = pendingAction;
            pendingAction = type;
            usePowerUp();
            if (previous != 8) {
                pendingAction = previous;
            }
            return;
        }
        if (type == 6) {
            if (pendingAction == 8) {
                pendingAction = type;
            }
            setShotCount(3);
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
                    duration = tornadoTime;
                    break;
                case 1:
                    duration = laserTime;
                    break;
                case 2:
                    duration = snakesTime;
                    break;
                case 3:
                    duration = bombTime;
                    break;
                case 4:
                    duration = missileTime;
                    break;
                default:
                    return;
            }
            powerUpTimer = duration;
            return;
        }
        powerUpTimer = 0;
    }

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
        byte numFrames = (tile[6] == 1 ? poisonedFrames : mushroomFrames)[tile[0]];
        if (numFrames == 1) {
            return;
        }
        tile[11] -= deltaTime;
        if (tile[11] <= 0) {
            tile[11] += 333;
            tile[10]++;
            tile[1] = 1;
            if (tile[10] >= numFrames) {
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
            byte numFrames;
            Sprite[] tileSprites;
            if (tile[6] == 1) {
                numFrames = poisonedFrames[tile[0]];
                tileSprites = poisonedSprites;
            } else {
                numFrames = mushroomFrames[tile[0]];
                tileSprites = mushroomSprites;
            }
            Sprite sprite = tileSprites[tile[0]];
            if (tile[10] >= numFrames) {
                tile[10] = 0;
            }
            if (numFrames > 1) {
                int frameHeight = sprite.regionHeight / numFrames;
                sprite.drawClipped(graphics, 0, frameHeight * tile[10], sprite.regionWidth, frameHeight, x, y, 20);
                return;
            }
            sprite.drawAnchored(graphics, x, y, 20);
        }
    }

    public static void setTileType(int[] tile, int type) {
        if (tile[0] != type) {
            if (tile[0] == 0 && type != 0) {
                mushroomCount++;
            }
            tile[0] = type;
            if (type == 0) {
                mushroomCount--;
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

    private static void initBoard(int themeIndex, int seed, int density, boolean reset) {
        int filledCount = density * 483 >> 10;
        int colorIndex = themeIndex * 3;
        backgroundColor = rgb(backgroundColors[colorIndex + 0] & 0xff, backgroundColors[colorIndex + 1] & 0xff, backgroundColors[colorIndex + 2] & 0xff);
        tintColor = tintPalette[themeIndex][0][0];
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
            mushroomSprites[i] = frames[normal];
            mushroomFrames[i] = themeFrameCounts[levelOption][normal];
            int alt = 13 + i;
            poisonedSprites[i] = frames[alt];
            poisonedFrames[i] = themeFrameCounts[levelOption][alt];
        }
        if (reset) {
            for (int i = 0; i < 483; i++) {
                cellOrder[i] = (short) i;
            }
            seedRandom(seed);
            mushroomCount = 0;
            // shuffle so the filled tiles land in random cells
            for (int i = 0; i < 483; i++) {
                int other = nextRandom(483);
                if (other != i) {
                    short swap = cellOrder[other];
                    cellOrder[other] = cellOrder[i];
                    cellOrder[i] = swap;
                }
            }
            for (int i = 0; i < 504; i++) {
                int cell = i;
                if (i < 483) {
                    cell = cellOrder[i];
                }
                int row = cell / 21;
                int col = cell % 21;
                int filled = i < filledCount ? 1 : 0;
                if (filled == 1) {
                    mushroomCount++;
                }
                cellPos[0] = offsets[0][0] + col * 15;
                cellPos[1] = offsets[0][1] + row * 15;
                initTile(grid[row][col], filled, cellPos, row, col);
            }
        }
        if (levelOption == 2 || levelOption == 3 || levelOption == 4 || levelOption == 5) {
            for (int row = 0; row < 24; row++) {
                for (int col = 0; col < 21; col++) {
                    grid[row][col][11] = nextRandom(333);
                }
            }
        }
    }

    private static void animateBoard(int deltaTime) {
        if (levelOption == 2 || levelOption == 3 || levelOption == 4 || levelOption == 5) {
            for (int row = 0; row < 24; row++) {
                for (int col = 0; col < 21; col++) {
                    animateTile(grid[row][col], deltaTime);
                }
            }
            if (tintColor != -1) {
                // fade between the two palette colours and back over 2800 ms
                tintTimer += deltaTime;
                if (tintTimer <= 1400) {
                    tintColor = rgb(tintPalette[levelOption][0][0] + (tintPalette[levelOption][1][0] - tintPalette[levelOption][0][0]) * tintTimer / 1400,
                            tintPalette[levelOption][0][1] + (tintPalette[levelOption][1][1] - tintPalette[levelOption][0][1]) * tintTimer / 1400,
                            tintPalette[levelOption][0][2] + (tintPalette[levelOption][1][2] - tintPalette[levelOption][0][2]) * tintTimer / 1400);
                    return;
                }
                if (tintTimer <= 2800) {
                    int elapsed = tintTimer - 1400;
                    tintColor = rgb(tintPalette[levelOption][1][0] - (tintPalette[levelOption][1][0] - tintPalette[levelOption][0][0]) * elapsed / 1400,
                            tintPalette[levelOption][1][1] - (tintPalette[levelOption][1][1] - tintPalette[levelOption][0][1]) * elapsed / 1400,
                            tintPalette[levelOption][1][2] - (tintPalette[levelOption][1][2] - tintPalette[levelOption][0][2]) * elapsed / 1400);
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

    // Continuous collision test of two circles moving during dt; the hit time is written to hitTime
    private static boolean checkSweepCollision(int[] srcStart, int[] srcEnd, int[] tgtStart, int[] tgtEnd, int srcRadius, int tgtRadius, int dt) {
        boolean collided = false;
        int[] srcMin = pairsA[0];
        int[] tgtMin = pairsA[1];
        int[] srcMax = pairsB[0];
        int[] tgtMax = pairsB[1];
        int srcStartX = srcStart[0], srcStartY = srcStart[1];
        int tgtStartX = tgtStart[0], tgtStartY = tgtStart[1];
        int srcEndX = srcEnd[0], srcEndY = srcEnd[1];
        int tgtEndX = tgtEnd[0], tgtEndY = tgtEnd[1];
        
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
            
            int distEnd = distanceSquared(srcEnd, tgtEnd);
            if (distEnd > 0 && distEnd <= combinedRadiusSq) {
                hitTime = dt;
                collided = true;
            } else if (dt >= 1) {
                int[][] velocities = pairsA;
                subtractVectors(tempA, srcEnd, srcStart);
                velocities[0][0] = (tempA[0] << 10) / dtFixed;
                velocities[0][1] = (tempA[1] << 10) / dtFixed;
                subtractVectors(tempA, tgtEnd, tgtStart);
                velocities[1][0] = (tempA[0] << 10) / dtFixed;
                velocities[1][1] = (tempA[1] << 10) / dtFixed;
                
                int[] relVel = pairsB[0];
                int[] relPos = pairsB[1];
                subtractVectors(relVel, velocities[0], velocities[1]);
                subtractVectors(relPos, srcStart, tgtStart);
                
                int velLenSq = distanceSquared(velocities[1], velocities[0]);
                int dotProduct = 2 * ((relVel[0]>>5) * (relPos[0]>>5) + (relVel[1]>>5) * (relPos[1]>>5));
                int distStart = distanceSquared(tgtStart, srcStart);
                int closestTime = velLenSq < 1 ? 0 : -((dotProduct << 10) / (velLenSq << 1));
                
                int minDistSq;
                if (closestTime > 0) {
                    if (closestTime >= dtFixed) {
                        minDistSq = distEnd;
                        closestTime = dt;
                    } else {
                        scaleVector(velocities[0], velocities[0], closestTime);
                        addVector(velocities[0], velocities[0], srcStart);
                        scaleVector(velocities[1], velocities[1], closestTime);
                        addVector(velocities[1], velocities[1], tgtStart);
                        minDistSq = distanceSquared(velocities[0], velocities[1]);
                        closestTime = closestTime >> 10;
                    }
                } else {
                    closestTime = 0;
                    minDistSq = distStart;
                }
                hitTime = closestTime;
                collided = minDistSq <= combinedRadiusSq;
            }
        }
        return collided;
    }

    
    // Time at which a moving rectangle enters the given 15x15 cell; the sides it enters by are written to hitSides
    private static boolean computeEntryTime(int[] startPos, int[] endPos, int halfW, int halfH, int row, int col, int dt) {
        int[] cellMin = pairsA[0];
        int[] cellMax = pairsA[1];
        int[] startMin = pairsB[0];
        int[] endMin = pairsB[1];
        int[] relVel = tempA;
        int resultTime = -1;
        subtractVectors(relVel, endPos, startPos);
        hitSides = 0;
        
        cellMin[0] = col * 15 << 10;
        cellMin[1] = row * 15 << 10;
        cellMax[0] = cellMin[0] + 15360;
        cellMax[1] = cellMin[1] + 15360;
        
        startMin[0] = startPos[0] - halfW;
        startMin[1] = startPos[1] - halfH;
        endMin[0] = endPos[0] - halfW;
        endMin[1] = endPos[1] - halfH;
        
        tempB[0] = startPos[0] + halfW;
        tempB[1] = startPos[1] + halfH;
        tempC[0] = endPos[0] + halfW;
        tempC[1] = endPos[1] + halfH;
        
        int xTime = -1;
        if (endPos[0] < startPos[0]) {
            if (endMin[0] < cellMax[0] && startMin[0] >= cellMax[0]) {
                xTime = dt * (cellMax[0] - startMin[0]) / relVel[0];
                hitSides |= 2;
            }
        } else if (endPos[0] > startPos[0]) {
            if (tempC[0] > cellMin[0] && tempB[0] <= cellMin[0]) {
                xTime = dt * (cellMin[0] - tempB[0]) / relVel[0];
                hitSides |= 1;
            }
        }
        if (xTime != -1) {
            int yCheck = xTime * relVel[1] / dt;
            if (startMin[1] + yCheck + (halfH << 1) >= cellMin[1] && startMin[1] + yCheck <= cellMax[1]) {
                resultTime = xTime;
            }
        }
        
        int yTime = -1;
        if (endPos[1] < startPos[1]) {
            if (endMin[1] < cellMax[1] && startMin[1] >= cellMax[1]) {
                yTime = dt * (cellMax[1] - startMin[1]) / relVel[1];
                hitSides |= 8;
            }
        } else if (endPos[1] > startPos[1]) {
            if (tempC[1] > cellMin[1] && tempB[1] <= cellMin[1]) {
                yTime = dt * (cellMin[1] - tempB[1]) / relVel[1];
                hitSides |= 4;
            }
        }
        if (yTime != -1) {
            int xCheck = yTime * relVel[0] / dt;
            if (startMin[0] + xCheck + (halfW << 1) >= cellMin[0] && startMin[0] + xCheck <= cellMax[0]) {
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

    
    private static void updateShotOffset() {
        shotStartOffsetY = 2048 - (heights[10] << 9);
    }

    
    private static void resetEntities() {
        waveIndex = -1;
        autoFire = true;
        for (int i = 0; i < 5; i++) {
            snakeTrails[i] = new Trail();
        }
    }

    
    private static void playSound(int id) {
        if (id > 0) {
            SoundPlayer.play(id, 1);
        }
    }

    
    private static void playIdleSound() {
        playSound(0);
    }

    
    private static void playSoundZero() {
        playSound(0);
    }

    
    private static void restartTimer() {
        loadIntArray(622134526);
    }

    
    private static void loadScene(int sceneIdx) {
        int sceneScale = 1024 * speedScales[speedOption] >> 10;
        levelSegmentSpeed = levelSegmentSpeed * sceneScale >> 10;
        levelHeadSpeed = levelHeadSpeed * sceneScale >> 10;
        
        levelPlayerSpeedX = levelPlayerSpeedX * 1024 >> 10;
        levelPlayerSpeedY = levelPlayerSpeedY * 1024 >> 10;
        levelPlayerAccelX = levelPlayerAccelX * 1024 >> 10;
        levelShotSpeed = levelShotSpeed * 1024 >> 10;
        
        levelSpiderSpeed = levelSpiderSpeed * sceneScale >> 10;
        levelFleaSpeed = levelFleaSpeed * sceneScale >> 10;
        levelFleaHitSpeed = levelFleaHitSpeed * sceneScale >> 10;
        levelScorpionSpeed = levelScorpionSpeed * sceneScale >> 10;
        
        int band = -1;
        int currentScore = getScore();
        
        for (int i = 0; i < bandCount; i++) {
            if (currentScore > bandMinScores[i]) {
                band = i;
            }
        }
        
        if (band != -1) {
            levelSegmentSpeed += bandSegmentSpeeds[band] * sceneScale >> 10;
            levelHeadSpeed += bandSegmentSpeeds[band] * sceneScale >> 10;
            levelSpiderSpeed += bandSpiderSpeeds[band] * sceneScale >> 10;
            levelFleaSpeed += bandFleaSpeeds[band] * sceneScale >> 10;
            levelFleaHitSpeed += bandFleaHitSpeeds[band] * sceneScale >> 10;
            levelScorpionSpeed += bandScorpionSpeeds[band] * sceneScale >> 10;
        }
        
        boolean sceneChanged = sceneIdx != waveIndex;
        int oldScene = waveIndex;
        waveIndex = sceneIdx;
        
        if (sceneChanged || sceneIdx == 0) {
            loadFrames();
            updateShotOffset();
            if (gameMode == 1) {
                initCachedSprites();
            }
        }
        
        currentSegmentSpeed = levelSegmentSpeed;
        currentHeadSpeed = levelHeadSpeed;
        
        boolean doFade = sceneIdx == 0 && sceneChanged && oldScene != waveCount - 1;
        initBoard(levelOption, (int)System.currentTimeMillis(), mushroomDensity, doFade);
        buildParts(levelSegments, levelHeads);
        
        maxSpiders = levelSpiders;
        scorpionEnabled = levelHasScorpion;
        scorpionWait = levelScorpionWait;
        scorpionTimer = 0;
        fleaStartCover = levelFleaStartCover;
        fleaStopCover = levelFleaStopCover;
        currentFleaSpeed = levelFleaSpeed;
        currentFleaHitSpeed = levelFleaHitSpeed;
        currentFleaDrops = levelFleaDrops;
        currentScorpionSpeed = levelScorpionSpeed;
        currentSpiderSpeed = levelSpiderSpeed;
        currentSpiderWait = levelSpiderWait;
        
        switch (speedOption) {
            case 0:
                currentSpiderWait = 125 * currentSpiderWait / 100;
                break;
            case 1:
                break;
            case 2:
                currentSpiderWait = 75 * currentSpiderWait / 100;
                break;
        }
        
        nextFleaColumn = 0;
        fleasDropping = false;
        damagedCount = 0;
        
        for (int i = 0; i < 20; i++) {
            resetEffect(effectSlots[i]);
        }
        
        boolean canMove = autoFire;
        if (!sceneChanged || (sceneIdx == 0 && oldScene != waveCount - 1)) {
            int centerX = (offsets[0][0] + (offsets[1][0] >> 1)) << 10;
            int centerY = (offsets[0][1] + offsets[1][1]) << 10;
            centerY -= 7680;
            
            initPlayer(centerX, centerY, levelPlayerSpeedX, levelPlayerSpeedY, levelPlayerAccelX, levelShotSpeed);
            autoFire = canMove;
            
            for (int i = 0; i < 10; i++) {
                initSpider(spiderBodies[i]);
            }
            for (int i = 0; i < 2; i++) {
                resetFlea(fleaBodies[i]);
            }
            initScorpion(scorpionBody);
            resetPowerUps();
            pendingAction = 8;
            for (int i = 0; i < 10; i++) {
                clearState(pickupBodies[i]);
            }
        }
        
        clearCellAnims();
        lastTickTime = System.currentTimeMillis();
        setGameState((!(sceneIdx == 0 && sceneChanged && oldScene != waveCount - 1)) ? 1 : 0);
    }

    
    private static void loadFrames() {
        for (int i = 0; i < 23; i++) {
            frames[i] = null;
        }
        System.gc();
        
        if (levelOption != loadedTheme && loadedTheme != -1) {
            int offset = themeFirstIds[loadedTheme];
            int count = 0;
            for (int i = 0; i < 24; i++) {
                frames[i] = null;
                if (themeFrameCounts[loadedTheme][i] != 0) {
                    releaseUnlessPinned(offset + count);
                    count++;
                }
            }
        }
        System.gc();
        
        int offset = themeFirstIds[levelOption];
        int count = 0;
        for (int i = 0; i < 23; i++) {
            if (themeFrameCounts[levelOption][i] != 0) {
                pushId(offset + count);
                count++;
            }
        }
        if (frames[23] == null && themeFrameCounts[levelOption][23] != 0) {
            pushId(themeFirstIds[levelOption] + count);
        }
        
        flushPending();
        loadedTheme = levelOption;
        
        int frameIdx = 0;
        for (int i = 0; i < 24; i++) {
            if (themeFrameCounts[levelOption][i] != 0) {
                int paletteId = 1678509149 + (levelOption > 1 ? 1 : levelOption) * 14 + waveIndex % 14;
                
                if (i == 23) {
                    if (frames[i] == null) {
                        frames[i] = loadSprite(offset + frameIdx);
                        releaseUnlessPinned(offset + frameIdx);
                    }
                } else {
                    frames[i] = loadCombinedSprite(offset + frameIdx, paletteId);
                }
                widths[i] = (short)frames[i].regionWidth;
                heights[i] = (short)(frames[i].regionHeight / themeFrameCounts[levelOption][i]);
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

    
    public static boolean rectsOverlap(int[] aMin, int[] aMax, int[] bMin, int[] bMax) {
        if (!(aMin[0] < bMax[0] && aMin[1] < bMax[1] && aMax[0] > bMin[0] && aMax[1] > bMin[1])) {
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
            bandCount = 4;
            for (int i = 0; i < bandCount; i++) {
                bandMinScores[i] = readConfigInt(1627521401 + i);
                bandSegmentSpeeds[i] = readConfigInt(1627521405 + i) << 10;
                bandSpiderSpeeds[i] = readConfigInt(1627521409 + i) << 10;
                bandFleaSpeeds[i] = readConfigInt(1627521413 + i) << 10;
                bandFleaHitSpeeds[i] = readConfigInt(1627521417 + i) << 10;
                bandScorpionSpeeds[i] = readConfigInt(1627521421 + i) << 10;
            }
        }
        if (gameMode == 1) {
            bandCount = 23;
            for (int i = 0; i < bandCount; i++) {
                bandMinScores[i] = readConfigInt(1627652934 + i);
                bandSegmentSpeeds[i] = readConfigInt(1627652957 + i) << 10;
                bandSpiderSpeeds[i] = readConfigInt(1627652980 + i) << 10;
                bandFleaSpeeds[i] = readConfigInt(1627653003 + i) << 10;
                bandFleaHitSpeeds[i] = readConfigInt(1627653026 + i) << 10;
                bandScorpionSpeeds[i] = readConfigInt(1627653049 + i) << 10;
            }
        }
        
        if (gameMode == 1) {
            tornadoStartSpeed = 87040;
            tornadoAccel = 614400;
            tornadoStartSpeed = 1024 * tornadoStartSpeed >> 10;
            tornadoAccel = 1024 * tornadoAccel >> 10;
            tornadoTime = 3000;
            laserGrowTime = 200;
            laserWidenTime = 100;
            laserHoldTime = 500;
            laserNarrowTime = 100;
            laserShrinkTime = 200;
            laserTime = 800;
            snakeSpeed = 122880;
            snakeSpeed = 1024 * snakeSpeed >> 10;
            snakeLength = 3;
            snakesTime = 800;
            bombSpeed = 163840;
            bombSpeed = 1024 * bombSpeed >> 10;
            bombTime = 1000;
            bombBlastRadius = (650 * 15360) / 100;
            missileSpeed = 163840;
            missileSpeed = 1024 * missileSpeed >> 10;
            missileAccel = 163840;
            missileAccel = 1024 * missileAccel >> 10;
            missileTime = 1000;
            missileBlastRadius = (500 * 15360) / 100;
            mineSpeed = 163840;
            mineSpeed = 1024 * missileSpeed >> 10;
            mineFuseTime = 1600;
            mineBlastRadius = (600 * 15360) / 100;
            mineCount = 4;
            if (mineCount > 5) {
                mineCount = 5;
            }
            maxOrbSpeed = 716800;
            maxRadius = 27648;
            minRadius = 7680;
            orbSpinStep = 1228800;
        }
        
        setWaveCount(loadLevelConfig(levelIndex));
        loadScene(levelIndex);
    }

    
    private static void updateSpiders(int deltaTime) {
        int activeCount = 0;
        for (int i = 0; i < 10; i++) {
            if (spiderBodies[i][15] == 1) activeCount++;
        }
        
        for (int i = 0; i < 10; i++) {
            boolean isActive = spiderBodies[i][15] == 1;
            if (isActive || i < maxSpiders) {
                updateSpider(spiderBodies[i], deltaTime);
            }
            if (!isActive && spiderBodies[i][15] == 1) {
                if (activeCount >= maxSpiders) {
                    resetSpider(spiderBodies[i], false);
                } else {
                    playSound(0);
                    activeCount++;
                }
            }
        }
    }

    
    private static void updateFleas(int deltaTime) {
        int coverage = getMushroomCoverage();
        if (coverage >= fleaStopCover) {
            nextFleaColumn = 0;
            fleasDropping = false;
            for (int i = 0; i < 2; i++) {
                fleaBodies[i][20] = 0;
            }
        } else {
            if (coverage <= fleaStartCover && nextFleaColumn == 0) {
                for (int i = 0; i < 21; i++) {
                    fleaColumns[i] = i;
                }
                for (int i = 0; i < 21; i++) {
                    int j = nextRandom(21);
                    int temp = fleaColumns[i];
                    fleaColumns[i] = fleaColumns[j];
                    fleaColumns[j] = temp;
                }
                fleasDropping = true;
            }
            if (fleasDropping && nextFleaColumn < 21) {
                int activeFlea = -1;
                int freeFlea = -1;
                for (int i = 0; i < 2; i++) {
                    if (fleaBodies[i][15] == 1) {
                        activeFlea = i;
                    } else if (freeFlea == -1) {
                        freeFlea = i;
                    }
                }
                if (freeFlea != -1) {
                    if (activeFlea == -1 || isPastReleaseRow(fleaBodies[activeFlea])) {
                        spawnFlea(activeFlea == 1 ? fleaBodies[0] : fleaBodies[activeFlea + 1], 
                                   fleaColumns[nextFleaColumn++], currentFleaSpeed, currentFleaHitSpeed, currentFleaDrops);
                        playSound(0);
                    }
                }
            }
        }
        for (int i = 0; i < 2; i++) {
            updateFlea(fleaBodies[i], deltaTime);
        }
    }

    
    private static void updateScorpion(int deltaTime) {
        if (scorpionBody[15] == 1) {
            moveScorpion(scorpionBody, deltaTime);
            toTileCoords(scorpionBody, scorpionCell);
            int[] tile = getCell(scorpionCell[0], scorpionCell[1]);
            if (tile != null && tile[0] != 0) {
                setTileAlt(tile, true);
            }
        } else {
            if (scorpionEnabled) {
                scorpionTimer -= deltaTime;
            } else {
                scorpionTimer = scorpionWait;
            }
            if (scorpionTimer <= 0) {
                int rowCount = 0;
                for (int row = 0; row < 24; row++) {
                    int col;
                    for (col = 0; col < 21 && grid[row][col][0] == 0; col++) {}
                    if (col < 21) {
                        mushroomRows[rowCount++] = row;
                    }
                }
                int row = rowCount != 0 ? mushroomRows[nextRandom(rowCount)] : nextRandom(24);
                int side = nextRandom(2);
                launchScorpion(scorpionBody, row, side == 1, currentScorpionSpeed);
                playSound(0);
                scorpionTimer = (nextRandom(scorpionWait) + nextRandom(scorpionWait)) >> 1;
            }
        }
    }

    
    private static void setWaveCount(int index) {
        waveCount = index;
    }

    
    private static int loadLevelConfig(int index) {
        int levelCount = 0;
        int fieldsPerLevel = 0;
        int levelConfigBase = 0;
        
        if (gameMode == 0) {
            levelCount = 23;
            fieldsPerLevel = 15;
        }
        if (gameMode == 1) {
            levelCount = 19;
            fieldsPerLevel = 23;
        }
        
        if (index > levelCount - 1) {
            index = levelCount - 1;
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
        
        int densityPercent = 8;
        if (gameMode == 1) {
            densityPercent = 0;
        }
        mushroomDensity = (densityPercent << 10) / 100;
        
        levelSegmentSpeed = readConfigInt(levelConfigBase++) << 10;
        levelHeadSpeed = readConfigInt(levelConfigBase++) << 10;
        
        levelHeads = readConfigInt(levelConfigBase++);
        levelSegments = readConfigInt(levelConfigBase++);
        
        if (levelSegments > 50) levelSegments = 50;
        if (levelHeads > levelSegments) levelHeads = levelSegments;
        if (gameMode == 1) levelHeads = Math.min(levelHeads, 50);
        
        levelPlayerSpeedX = 76800;
        levelPlayerSpeedY = 76800;
        levelPlayerAccelX = 460800;
        levelShotSpeed = 409600;
        
        levelSpiders = (byte)readConfigInt(levelConfigBase++);
        if (levelSpiders > 10) levelSpiders = 10;
        
        levelSpiderWait = readConfigInt(levelConfigBase++);
        levelSpiderSpeed = readConfigInt(levelConfigBase++) << 10;
        
        levelFleaStartCover = (readConfigInt(levelConfigBase++) << 10) / 100;
        levelFleaStopCover = (readConfigInt(levelConfigBase++) << 10) / 100;
        levelFleaSpeed = readConfigInt(levelConfigBase++) << 10;
        levelFleaHitSpeed = readConfigInt(levelConfigBase++) << 10;
        levelFleaDrops = readConfigInt(levelConfigBase++);
        levelScorpionSpeed = readConfigInt(levelConfigBase++) << 10;
        levelScorpionWait = readConfigInt(levelConfigBase++);
        levelHasScorpion = readConfigInt(levelConfigBase++) == 1;
        
        powerUpTypeCount = 0;
        if (gameMode == 1) {
            for (int i = 0; i < 8; i++) {
                if (readConfigInt(levelConfigBase++) == 1) {
                    powerUpTypes[powerUpTypeCount++] = i;
                }
            }
            pickupRiseSpeed = 81920;
            pickupGravity = 102400;
        }
        
        return levelCount;
    }

    private static void paintGame(Graphics gfx) {
        drawBoard(gfx);
        gfx.setClip(offsets[0][0], offsets[0][1], offsets[1][0], offsets[1][1]);
        if (hasCellAnims()) drawCellAnims(gfx);
        drawPieces(gfx);

        if (gameMode == 1 && powerUpTypeCount > 0) {
            for (int i = 0; i < 10; i++) drawAndUpdate(pickupBodies[i], gfx);
        }

        gfx.setClip(0, 0, screenWidth, screenHeight);
        drawLetterbox(gfx);
        if (gameMode == 1) drawPowerUpIcon(gfx);

        gfx.setClip(offsets[0][0], offsets[0][1], offsets[1][0], offsets[1][1]);
        drawPlayerAndShots(gfx);

        for (int i = 0; i < 10; i++) drawSprite(spiderBodies[i], gfx);
        for (int i = 0; i < 2; i++) drawFlea(fleaBodies[i], gfx);
        drawScorpion(scorpionBody, gfx);
        for (int i = 0; i < 20; i++) drawEffect(effectSlots[i], gfx);

        if (gameMode == 1 && powerUpTypeCount > 0) {
            drawActive(tornadoBody, gfx);
            drawTiled(laserBody, gfx);
            drawObject(bombBody, gfx);
            drawObject(missileBody, gfx);
            drawOrbs(orbsBody, gfx);
            for (int i = 0; i < mineCount; i++) drawObject(mineBodies[i], gfx);
            for (int i = 0; i < 5; i++) snakeTrails[i].render(gfx);
        }

        if (gameState == 3) {
            String msg = getString(1629422753);
            msg = replaceAll(msg, "%U", getWaveNumber() + "");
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

    private static int getWaveNumber() {
        return level;
    }

    private static int[] getActiveScorpion() {
        return scorpionBody[15] == 0 ? null : scorpionBody;
    }

    private static boolean isRoundOver() {
        return !playerDead ? false : (!playerDying ? (gameState != 2 || stateTimer <= 0 ? lives < 1 : false) : false);
    }

    private static void clearCellAnims() {
        for (int i = 0; i < 20; i++) cellAnims[i][4] = 0;
    }

    private static void updateGame(int dt) {
        frameKeys[0] = consumeKey(16);
        frameKeys[1] = consumeKey(64);
        frameKeys[2] = consumeKey(32);
        frameKeys[3] = consumeKey(256);
        frameKeys[4] = consumeKey(128);
        frameKeys[5] = isKeyHeld(64);
        frameKeys[6] = isKeyHeld(32);
        frameKeys[7] = isKeyHeld(256);
        frameKeys[8] = isKeyHeld(128);

        if (cheatsEnabled && isKeyHeld(131072)) {
            clearInputs();
            return;
        }
        if (cheatsEnabled && hasPressedKeys(1024)) {
            awardPoints(10000);

            for (int i = 0; i < enemyCount; i++) {
                enemies[i].setState(3);
            }

            resetKeys();
        }

        if (playerDead && gameState == 1) setGameState(2);

        if (gameMode == 1 && powerUpTypeCount > 0) {
            if (!actionLocked && frameKeys[0]) {
                frameKeys[0] = pendingAction != 3;
                if (pendingAction != 6 && pendingAction != 7 && pendingAction != 8) usePowerUp();
            }
        }

        for (int i = 0; i < 20; i++) {
            updateEffect(effectSlots[i], dt);
        }

        if (hasCellAnims()) updateCellAnims(dt);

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
                        if (playerDying) {
                            updatePlayer(dt);
                            if (playerDying) {
                                updateHud(dt);
                                clearInputs();
                                return;
                            }
                        }

                        restoreNextMushroom();
                        if (damagedCount > 0) {
                            updateHud(dt);
                            clearInputs();
                            return;
                        }

                        int j;
                        for (j = 0; j < 20; j++) {
                            if (isEffectActive(effectSlots[j])) break;
                        }

                        if (j != 20 || isRoundOver()) {
                            updateHud(dt);
                            clearInputs();
                            return;
                        }

                        if (lives < 1) {
                            playerDead = true;
                            playerDying = false;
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

                    setWaveCount(loadLevelConfig(targetScene));
                    loadScene(targetScene);
                    invalidateBoard();
                }
            } else {
                for (int i = 0; i < enemyCount; i++) enemies[i].updated = false;
                stepWorld(dt);
                resolveCollision(dt);
                updatePartsAndCheckDone(dt);
                animateBoard(dt);
                updateSpiders(dt);
                updateFleas(dt);
                updateScorpion(dt);
                if (gameMode == 1 && powerUpTypeCount > 0) {
                    for (int i = 0; i < 10; i++) updateActive(pickupBodies[i], dt);

                    updateTornado(tornadoBody, dt);
                    updateBomb(bombBody, dt);
                    updateMissile(missileBody, dt);
                    updateOrbs(orbsBody, dt);

                    for (int i = 0; i < mineCount; i++) updateMine(mineBodies[i], dt);

                    for (int i = 0; i < 5; i++) snakeTrails[i].update(dt);
                }

                for (int i = 0; i < shotCount; i++) {
                    updateShot(shotBodies[i], dt);
                }

                if (collisionType == 6 || collisionType == 0) updatePlayer(dt);

                if (playerDead || playerDying) resetShots();
                if (gameMode == 1) updateLaser(laserBody, dt);
            }
        } else {
            stateTimer -= dt;
            if (stateTimer <= 0) setGameState(1);
        }

        updateHud(dt);
        clearInputs();
    }

    private static void clearInputs() {
        for (int i = 0; i < 9; i++) frameKeys[i] = false;
    }

    private static void setGameState(int state) {
        if (state == gameState) return;

        gameState = state;
        if (state == 1) {
            invalidateBoard();
            setSegmentSpeeds(currentSegmentSpeed, currentHeadSpeed);
            stateTimer = 0;
        } else if (state == 0) {
            stateTimer = 500;
        } else if (state == 3) {
            stateTimer = 1000;
            nextLevel();
        } else if (state == 2) {
            resetShots();
            if (gameMode == 1) {
                resetPowerUps();
                setPowerUpActive(false);
                setPowerUp(8);
            }

            for (int i = 0; i < 20; i++) {
                if (isEffectActive(effectSlots[i])) {
                    markBodyDirty(effectSlots[i]);
                }

                resetEffect(effectSlots[i]);
            }

            if (themeFrameCounts[levelOption][19] > 0) {
                killPlayer();
                stateTimer = 100;
            } else {
                playerDead = true;
            }

            damagedCount = 0;
            playSound(levelOption == 0 ? 184550650 : 184550652);
        }

        if (state == 2) loseLife();
    }

    private static void restoreNextMushroom() {
        boolean restored = false;
        if (damagedCount == 0) {
            for (int r = 0; r < 23; r++) {
                for (int c = 0; c < 21; c++) {
                    int[] cell = grid[r][c];
                    setTileAlt(cell, false);
                    if (cell[0] >= 2 && cell[0] <= 4) damagedCells[damagedCount++] = r * 21 + c;
                }
            }

            // shuffle the collected cells
            for (int i = 0; i < damagedCount; i++) {
                int tmp = damagedCells[i];
                int j = nextRandom(damagedCount);
                damagedCells[i] = damagedCells[j];
                damagedCells[j] = tmp;
            }
        }

        if (damagedCount != 0) {
            int row = damagedCells[damagedCount - 1] / 21;
            int col = damagedCells[damagedCount - 1] % 21;
            int[] cell = grid[row][col];
            setTileType(cell, cell[0] - 1);

            int prevCount = damagedCount;
            if (cell[0] == 1) {
                --damagedCount;
                restored = true;
            }

            if (prevCount != 0) {
                if (restored) {
                    getCellCenter(damagedCells[prevCount - 1] / 21, damagedCells[prevCount - 1] % 21, spawnPoint);
                    awardPoints(5);
                    spawnExplosion(spawnPoint);
                    playIdleSound();
                }

                stateTimer = 100;
            } else {
                stateTimer = 0;
            }
        }
    }

    public static void startCellAnim(int row, int col) {
        for (int i = 0; i < 20; i++) {
            if (cellAnims[i][4] == 1 && cellAnims[i][0] == row && cellAnims[i][1] == col) return;
        }

        int slot;
        for (slot = 0; slot < 20; slot++) {
            if (cellAnims[slot][4] == 0) break;
        }

        if (slot < 20) {
            cellAnims[slot][4] = 1;
            cellAnims[slot][3] = 0;
            cellAnims[slot][2] = 100;
            cellAnims[slot][0] = row;
            cellAnims[slot][1] = col;
            setTileHidden(grid[row][col], true);
        }
    }

    private static void updateCellAnims(int dt) {
        for (int i = 0; i < 20; i++) {
            if (cellAnims[i][4] == 1) {
                cellAnims[i][2] -= dt;
                if (cellAnims[i][2] <= 0) {
                    if (cellAnims[i][3] < themeFrameCounts[levelOption][22] - 1) {
                        ++cellAnims[i][3];
                        cellAnims[i][2] = 100;
                        focusOn(cellAnims[i]);
                    } else {
                        cellAnims[i][4] = 0;
                        setTileHidden(getCell(cellAnims[i][0], cellAnims[i][1]), false);
                    }
                }
            }
        }
    }

    private static void focusOn(int[] anim) {
        int w = widths[22] << 10;
        int h = heights[22] << 10;
        getCellCenter(anim[0], anim[1], cellCenter);
        boundMin[0] = cellCenter[0] - (w >> 1);
        boundMin[1] = cellCenter[1] - (h >> 1);
        boundMax[0] = cellCenter[0] + (w >> 1);
        boundMax[1] = cellCenter[1] + (h >> 1);
        hitTest(boundMin, boundMax);
    }

    private static void drawCellAnims(Graphics gfx) {
        for (int i = 0; i < 20; i++) {
            if (cellAnims[i][4] == 1) {
                Sprite sprite = frames[22];
                short w = widths[22];
                short h = heights[22];
                int sx = offsets[0][0] + cellAnims[i][1] * 15 + ((15 - w) >> 1);
                int sy = offsets[0][1] + cellAnims[i][0] * 15 + ((15 - h) >> 1);
                sprite.drawClipped(gfx, 0, h * cellAnims[i][3], w, h, sx, sy, 20);
            }
        }
    }

    public static final boolean hasCellAnims() {
        return themeFrameCounts[levelOption][22] != 0;
    }

    private static int countActiveSnakes() {
        int count = 0;

        for (int i = 0; i < 5; i++) {
            if (snakeTrails[i].active) count++;
        }

        return count;
    }

    private static void resetPowerUps() {
        finishMove(tornadoBody);
        endLaser(laserBody);
        endBomb(bombBody);
        endMissile(missileBody);

        for (int i = 0; i < 5; i++) {
            finishMove(mineBodies[i]);
        }

        endOrbs(orbsBody);

        for (int i = 0; i < 5; i++) {
            snakeTrails[i].reset();
        }
    }

    private static void usePowerUp() {
        int action = pendingAction;
        boolean played = true;
        if (action == 8) return;
        if (!actionLocked || action == 7) {
            switch (action) {
                case 0:
                    spawnTornado(tornadoBody, playerBody, action);
                    playerCanMove = false;
                    setPowerUpActive(true);
                    break;
                case 1:
                    launchLaser(laserBody, playerBody, action);
                    setPowerUpActive(true);
                    break;
                case 2:
                    for (int i = 0; i < 5; i++) {
                        if (!snakeTrails[i].active) {
                            snakeTrails[i].init(playerBody, action, i);
                            break;
                        }
                    }

                    setPowerUpActive(true);
                    break;
                case 3:
                    launchBomb(bombBody, playerBody, action);
                    playerCanMove = false;
                    setPowerUpActive(true);
                    break;
                case 4:
                    launchMissile(missileBody, playerBody, action);
                    setPowerUpActive(true);
                    break;
                case 5:
                    int[] minB = minBounds;
                    int[] maxB = maxBounds;
                    int[] objMin = fromPoint;
                    int[] objMax = maxBox;
                    getBodyBounds(playerBody, minB, maxB);

                    for (int i = 0; i < mineCount; i++) {
                        if (isObjectActive(mineBodies[i])) {
                            getBodyBounds(mineBodies[i], objMin, objMax);
                            if (objMin[0] <= maxB[0] && objMax[0] >= minB[0] && objMin[1] <= maxB[1] && objMax[1] > minB[1] - mineBlastRadius) {
                                return;
                            }
                        }
                    }

                    for (int i = 0; i < mineCount; i++) {
                        if (!isObjectActive(mineBodies[i])) {
                            launchMine(mineBodies[i], playerBody, action);
                            break;
                        }
                    }
                    break;
                case 7:
                    startOrbs(orbsBody, playerBody, action);
                default:
                    played = false;
            }

            if (played) playSound(0);
        }
    }

    private static boolean hitTest(int[] boxMin, int[] boxMax) {
        return hitTestFull(boxMin, boxMax, false, null);
    }

    private static boolean hitTestZ(int[] boxMin, int[] boxMax, boolean skipTiles) {
        return hitTestFull(boxMin, boxMax, skipTiles, null);
    }

    private static boolean hitTestFull(int[] boxMin, int[] boxMax, boolean skipTiles, int[] exclude) {
        int i;
        if (!skipTiles) {
            int c0 = (boxMin[0] >> 10) / 15;
            int c1 = (boxMax[0] >> 10) / 15;
            int r0 = (boxMin[1] >> 10) / 15;
            int r1 = (boxMax[1] >> 10) / 15;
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

                        if (rectsOverlap(boxMin, boxMax, boundsMin, boundsMax)) {
                            return true;
                        }
                    }
                }
            }
        }

        for (i = 0; i < 10; i++) {
            int[] spider = spiderBodies[i];
            if (spider[15] != 0) {
                getBodyBounds(spider, boundsMin, boundsMax);
                if (rectsOverlap(boxMin, boxMax, boundsMin, boundsMax)) {
                    return true;
                }
            }
        }

        for (i = 0; i < 2; i++) {
            int[] flea = fleaBodies[i];
            if (flea[15] == 1) {
                getBodyBounds(flea, boundsMin, boundsMax);
                if (rectsOverlap(boxMin, boxMax, boundsMin, boundsMax)) {
                    return true;
                }
            }
        }

        int[] scorpion = getActiveScorpion();
        if (scorpion != null) {
            getBodyBounds(scorpion, boundsMin, boundsMax);
            if (rectsOverlap(boxMin, boxMax, boundsMin, boundsMax)) {
                return true;
            }
        }

        for (i = 0; i < enemyCount; i++) {
            Enemy enemy = enemies[i];
            if (enemy.state != 3) {
                enemy.getBounds(boundsMin, boundsMax);
                if (rectsOverlap(boxMin, boxMax, boundsMin, boundsMax)) {
                    return true;
                }
            }
        }

        if (exclude != null) {
            for (i = 0; i < mineCount; i++) {
                if (mineBodies[i] != exclude && mineBodies[i][16] != 0) {
                    getBodyBounds(mineBodies[i], boundsMin, boundsMax);
                    if (rectsOverlap(boxMin, boxMax, boundsMin, boundsMax)) {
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

    private static void destroyInRadius(int[] center, int radius) {
        long radiusSq = (long)radius * radius;
        radiusSq = radiusSq >> 10;
        int homeRow = (center[1] >> 10) / 15;
        int homeCol = (center[0] >> 10) / 15;
        int hit = 0;
        int cr;

        for (int r = 0; r < 24; r++) {
            for (int c = 0; c < 21; c++) {
                int[] cell = grid[r][c];
                if (cell[0] != 0) {
                    getCellCenter(r, c, cellCenter);
                    if (distanceSquared(cellCenter, center) <= radiusSq) {
                        awardPoints(1);
                        setTileType(cell, 0);
                        spawnEffect(cellCenter, true);
                        hit = 1;
                    }
                }
            }
        }

        for (int i = 0; i < 10; i++) {
            int[] spider = spiderBodies[i];
            if (spider[15] != 0 && distanceSquared(spider, center) <= radiusSq) {
                removeSpider(spider);
                spawnExplosion(spider);
                cr = gridRow(spider);
                int cc = gridColumn(spider);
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
                hit = 1;
            }
        }

        for (int i = 0; i < 2; i++) {
            int[] flea = fleaBodies[i];
            if (flea[15] == 1 && distanceSquared(flea, center) <= radiusSq) {
                addScore(200);
                spawnExplosion(flea);
                deactivateFlea(flea);
                hit = 1;
            }
        }

        int[] scorpion = getActiveScorpion();
        if (scorpion != null && isActive(scorpion) && distanceSquared(scorpion, center) <= radiusSq) {
            addScore(1000);
            spawnExplosion(scorpion);
            deactivate(scorpion);
            hit = 1;
        }

        int matched = 0;

        for (int i = 0; i < enemyCount; i++) {
            Enemy enemy = enemies[i];
            if (enemy.state != 3 && enemy.state != 4) {
                setVector(cellCenter, enemy.x, enemy.y);
                if (distanceSquared(cellCenter, center) <= radiusSq) {
                    hitSegments[matched++] = enemy;
                    playSoundZero();
                }
            }
        }

        for (cr = matched - 1; cr >= 0; cr--) {
            Enemy m = hitSegments[cr];
            m.getBounds(boundsMin, boundsMax);
            hitSegmentInRect(boundsMin, boundsMax);
        }

        if (hit != 0) playIdleSound();
    }

    private static void destroyInBox(int[] boxMin, int[] boxMax) {
        resolveCollisions(boxMin, boxMax, false);
    }

    private static void resolveCollisions(int[] boxMin, int[] boxMax, boolean skipTiles)
    {
        int playerRow = (playerBody[1] >> 10) / 15;
        int playerCol = (playerBody[0] >> 10) / 15;
        int[] tileCenter = cameraPos;
        boolean hit = false;

        if(!skipTiles)
        {
            for(int row = 0; row < 24; row++)
            {
                for(int col = 0; col < 21; col++)
                {
                    int[] cell = grid[row][col];
                    if(cell[0] != 0)
                    {
                        tileBounds(cell, boundsMin, boundsMax);
                        if(rectsOverlap(boxMin, boxMax, boundsMin, boundsMax))
                        {
                            awardPoints(1);
                            setTileType(cell, 0);
                            tileCenter[0] = boundsMin[0] + boundsMax[0] >> 1;
                            tileCenter[1] = boundsMin[1] + boundsMax[1] >> 1;
                            spawnEffect(tileCenter, true);
                            hit = true;
                        }
                    }
                }
            }
        }

        for(int k = 0; k < 10; k++)
        {
            int[] spider = spiderBodies[k];
            if(spider[15] != 0)
            {
                getBodyBounds(spider, boundsMin, boundsMax);
                if(rectsOverlap(boxMin, boxMax, boundsMin, boundsMax))
                {
                    removeSpider(spider);
                    spawnExplosion(spider);
                    hit = true;
                    int gridR = gridRow(spider);
                    int gridC = gridColumn(spider);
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
            int[] flea = fleaBodies[k];
            if(flea[15] == 1)
            {
                getBodyBounds(flea, boundsMin, boundsMax);
                if(rectsOverlap(boxMin, boxMax, boundsMin, boundsMax))
                {
                    addScore(200);
                    spawnExplosion(flea);
                    deactivateFlea(flea);
                    hit = true;
                }
            }
        }

        int[] scorpion = getActiveScorpion();
        if(scorpion != null && isActive(scorpion))
        {
            getBodyBounds(scorpion, boundsMin, boundsMax);
            if(rectsOverlap(boxMin, boxMax, boundsMin, boundsMax))
            {
                addScore(1000);
                spawnExplosion(scorpion);
                deactivate(scorpion);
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
                if(rectsOverlap(boxMin, boxMax, boundsMin, boundsMax))
                {
                    hitSegments[count++] = en;
                    playSoundZero();
                }
            }
        }
        for(int e = count - 1; e >= 0; e--)
        {
            Enemy en = hitSegments[e];
            en.getBounds(boundsMin, boundsMax);
            hitSegmentInRect(boundsMin, boundsMax);
        }

        if(hit)
        {
            playIdleSound();
        }
    }

    private static void dropPowerUp(int[] target)
    {
        if(gameMode != 1)
        {
            return;
        }
        if(powerUpTypeCount <= 0)
        {
            return;
        }

        int slot = powerUpTypeCount > 1 ? nextRandom(powerUpTypeCount) : 0;
        int type = powerUpTypes[slot];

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
            if(!isObjectActive(pickupBodies[i]))
            {
                spawnPickup(pickupBodies[i], target, type);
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
                cachedWidths[i] = (short)(cachedSprites[i].regionWidth);
                cachedHeights[i] = (short)(cachedSprites[i].regionHeight / frameCounts[i]);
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
        for(int s = 0; s < shotCount; s++)
        {
            int[] shot = shotBodies[s];
            clearShotHit(shot);
            if(shot[15] != 0)
            {
                saveLocation(shot);
                hitboxOffset = getShotHitOffset(shot);
                addVector(shotSweeps[s][0], shot, hitboxOffset);
                moveShot(shot, elapsed);
                addVector(shotSweeps[s][1], shot, hitboxOffset);
                restoreLocation(shot);
            }
        }

        clearCollision();
        savePlayerState();
        hitboxOffset = getPlayerHitOffset();

        copyVector(playerSweep[0], playerBody);
        movePlayer(elapsed);
        copyVector(playerSweep[1], playerBody);

        restorePlayerState();

        int shift = 1024;
        if(levelOption == 5)
        {
            shift += 1024;
        }

        if(playerSweep[0][0] < playerSweep[1][0])
        {
            boundMin[0] = playerSweep[0][0] - 4096;
            boundMax[0] = playerSweep[1][0] + 4096;
        }
        else
        {
            boundMin[0] = playerSweep[1][0] - 4096;
            boundMax[0] = playerSweep[0][0] + 4096;
        }
        if(playerSweep[0][1] < playerSweep[1][1])
        {
            boundMin[1] = playerSweep[0][1] - 3072 + shift;
            boundMax[1] = playerSweep[1][1] + 3072 + shift;
        }
        else
        {
            boundMin[1] = playerSweep[1][1] - 3072 + shift;
            boundMax[1] = playerSweep[0][1] + 3072 + shift;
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

                copyVector(probeStart, playerSweep[0]);
                copyVector(probeEnd, playerSweep[1]);
                probeStart[1] += shift;
                probeEnd[1] += shift;

                boolean hitFound = computeEntryTime(probeStart, probeEnd, 4096, 3072, gy, gx, elapsed);
                if(hitFound)
                {
                    recordCollision(hitTime, 0, null, gy, gx, hitSides);
                }
            }
        }

        addVector(playerSweep[0], playerSweep[0], hitboxOffset);
        addVector(playerSweep[1], playerSweep[1], hitboxOffset);

        for(int s = 0; s < shotCount; s++)
        {
            int[] shot = shotBodies[s];
            if(shot[15] == 0)
            {
                continue;
            }
            if(shotSweeps[s][0][0] < shotSweeps[s][1][0])
            {
                boundMin[0] = shotSweeps[s][0][0] - 2560;
                boundMax[0] = shotSweeps[s][1][0] + 2560;
            }
            else
            {
                boundMin[0] = shotSweeps[s][1][0] - 2560;
                boundMax[0] = shotSweeps[s][0][0] + 2560;
            }
            if(shotSweeps[s][0][1] < shotSweeps[s][1][1])
            {
                boundMin[1] = shotSweeps[s][0][1] - 2560;
                boundMax[1] = shotSweeps[s][1][1] + 2560;
            }
            else
            {
                boundMin[1] = shotSweeps[s][1][1] - 2560;
                boundMax[1] = shotSweeps[s][0][1] + 2560;
            }

            int shotRowMin = (boundMin[1] >> 10) / 15;
            int shotRowMax = (boundMax[1] >> 10) / 15;
            int shotColMin = (boundMin[0] >> 10) / 15;
            int shotColMax = (boundMax[0] >> 10) / 15;

            outer:
            for(int gy = shotRowMax; gy >= shotRowMin; gy--)
            {
                for(int gx = shotColMin; gx <= shotColMax; gx++)
                {
                    int[] cell = getCell(gy, gx);
                    if(cell == null || cell[0] == 0)
                    {
                        continue;
                    }

                    tileBounds(cell, boundsMin, boundsMax);
                    if(!rectsOverlap(boundMin, boundMax, boundsMin, boundsMax))
                    {
                        continue;
                    }

                    if(shot[18] != 0)
                    {
                        sweepMinX[1] = sweepMaxX[1] = (boundsMin[1] > boundMin[1] ? boundsMin : boundMin)[1];
                        sweepMinY[1] = sweepMaxY[1] = (boundsMax[1] < boundMax[1] ? boundsMax : boundMax)[1];

                        sweepMinX[0] = shotSweeps[s][0][0] - 2560 + (shotSweeps[s][1][0] - shotSweeps[s][0][0]) * (sweepMinX[1] - shotSweeps[s][0][1]) / (shotSweeps[s][1][1] - shotSweeps[s][0][1]);
                        sweepMaxX[0] = shotSweeps[s][0][0] + 2560 + (shotSweeps[s][1][0] - shotSweeps[s][0][0]) * (sweepMinX[1] - shotSweeps[s][0][1]) / (shotSweeps[s][1][1] - shotSweeps[s][0][1]);
                        sweepMinY[0] = shotSweeps[s][0][0] - 2560 + (shotSweeps[s][1][0] - shotSweeps[s][0][0]) * (sweepMinY[1] - shotSweeps[s][0][1]) / (shotSweeps[s][1][1] - shotSweeps[s][0][1]);
                        sweepMaxY[0] = shotSweeps[s][0][0] + 2560 + (shotSweeps[s][1][0] - shotSweeps[s][0][0]) * (sweepMinY[1] - shotSweeps[s][0][1]) / (shotSweeps[s][1][1] - shotSweeps[s][0][1]);

                        if((boundsMin[0] > sweepMaxX[0] && boundsMin[0] > sweepMaxY[0])
                                || (boundsMax[0] < sweepMinX[0] && boundsMax[0] < sweepMinY[0]))
                        {
                            continue;
                        }
                    }

                    int t = elapsed * (boundsMin[1] - shotSweeps[s][0][1]) / (shotSweeps[s][1][1] - shotSweeps[s][0][1]);
                    if(t < 0)
                    {
                        t = 0;
                    }
                    if(t > elapsed)
                    {
                        t = elapsed;
                    }
                    recordShotHit(shot, t, 0, null, gy, gx);
                    break outer;
                }
            }
        }

        for(int p = 0; p < 10; p++)
        {
            int[] spider = spiderBodies[p];
            if(spider[15] == 0)
            {
                continue;
            }

            saveLocation(spider);
            copyVector(moveStart, spider);
            moveSpider(spider, elapsed);
            copyVector(moveEnd, spider);
            restoreLocation(spider);

            if(gameMode != 1 || tornadoBody[16] != 1)
            {
                for(int k = 0; k < 2; k++)
                {
                    hitboxOffset = getSpiderSideOffset(k);
                    int speedLimit = getSpiderSideRadius(k);

                    boolean hitFound = checkSweepCollision(playerSweep[0], playerSweep[1],
                            addVector(sweepMinX, moveStart, hitboxOffset),
                            addVector(sweepMinY, moveEnd, hitboxOffset),
                            5120, speedLimit, elapsed);

                    if(hitFound)
                    {
                        recordCollision(hitTime, 2, spider, -1, -1, 0);
                        break;
                    }
                }
            }

            for(int k = 0; k < 2; k++)
            {
                hitboxOffset = getSpiderSideOffset(k);
                int speedLimit = getSpiderSideRadius(k);

                for(int m = 0; m < shotCount; m++)
                {
                    int[] shot = shotBodies[m];
                    if(shot[15] == 0)
                    {
                        continue;
                    }

                    boolean hitFound = checkSweepCollision(shotSweeps[m][0], shotSweeps[m][1],
                            addVector(sweepMinX, moveStart, hitboxOffset),
                            addVector(sweepMinY, moveEnd, hitboxOffset),
                            2560, speedLimit, elapsed);

                    if(hitFound)
                    {
                        recordShotHit(shot, hitTime, 2, spider, -1, -1);
                        break;
                    }
                }
            }
        }

        for(int q = 0; q < 2; q++)
        {
            if(!isFleaActive(fleaBodies[q]))
            {
                continue;
            }

            saveLocation(fleaBodies[q]);
            copyVector(moveStart, fleaBodies[q]);
            moveFlea(fleaBodies[q], elapsed);
            copyVector(moveEnd, fleaBodies[q]);
            restoreLocation(fleaBodies[q]);

            if(gameMode != 1 || tornadoBody[16] != 1)
            {
                for(int k = 0; k < 1; k++)
                {
                    hitboxOffset = getTempVector();

                    boolean hitFound = checkSweepCollision(playerSweep[0], playerSweep[1],
                            addVector(sweepMinX, moveStart, hitboxOffset),
                            addVector(sweepMinY, moveEnd, hitboxOffset),
                            5120, 6144, elapsed);

                    if(hitFound)
                    {
                        recordCollision(hitTime, 3, fleaBodies[q], -1, -1, 0);
                        break;
                    }
                }
            }

            for(int k = 0; k < 1; k++)
            {
                hitboxOffset = getTempVector();

                for(int m = 0; m < shotCount; m++)
                {
                    int[] shot = shotBodies[m];
                    if(shot[15] == 0)
                    {
                        continue;
                    }

                    boolean hitFound = checkSweepCollision(shotSweeps[m][0], shotSweeps[m][1],
                            addVector(sweepMinX, moveStart, hitboxOffset),
                            addVector(sweepMinY, moveEnd, hitboxOffset),
                            2560, 6144, elapsed);

                    if(hitFound)
                    {
                        recordShotHit(shot, hitTime, 3, fleaBodies[q], -1, -1);
                        break;
                    }
                }
            }
        }

        if(isActive(scorpionBody))
        {
            saveLocation(scorpionBody);
            copyVector(moveStart, scorpionBody);
            moveHorizontally(scorpionBody, elapsed);
            copyVector(moveEnd, scorpionBody);
            restoreLocation(scorpionBody);

            if(gameMode != 1 || tornadoBody[16] != 1)
            {
                for(int q = 0; q < 2; q++)
                {
                    hitboxOffset = getScorpionSideOffset(q);
                    int scorpionRadius = getScorpionSideRadius(q);

                    boolean hitFound = checkSweepCollision(playerSweep[0], playerSweep[1],
                            addVector(sweepMinX, moveStart, hitboxOffset),
                            addVector(sweepMinY, moveEnd, hitboxOffset),
                            5120, scorpionRadius, elapsed);

                    if(hitFound)
                    {
                        recordCollision(hitTime, 4, scorpionBody, -1, -1, 0);
                        break;
                    }
                }
            }

            for(int q = 0; q < 2; q++)
            {
                hitboxOffset = getScorpionSideOffset(q);
                int scorpionRadius = getScorpionSideRadius(q);

                for(int m = 0; m < shotCount; m++)
                {
                    int[] shot = shotBodies[m];
                    if(shot[15] == 0)
                    {
                        continue;
                    }

                    boolean hitFound = checkSweepCollision(shotSweeps[m][0], shotSweeps[m][1],
                            addVector(sweepMinX, moveStart, hitboxOffset),
                            addVector(sweepMinY, moveEnd, hitboxOffset),
                            2560, scorpionRadius, elapsed);

                    if(hitFound)
                    {
                        recordShotHit(shot, hitTime, 4, scorpionBody, -1, -1);
                        break;
                    }
                }
            }
        }

        if(gameMode == 1 && tornadoBody[16] != 1)
        {
            for(int t = 0; t < 10; t++)
            {
                int[] powerUp = pickupBodies[t];
                if(powerUp[16] == 0)
                {
                    continue;
                }

                saveLocation(powerUp);
                copyVector(moveStart, powerUp);
                updateBounce(powerUp, elapsed);
                copyVector(moveEnd, powerUp);
                restoreLocation(powerUp);

                int powerUpHalf = halfWidth(powerUp);

                boolean hitFound = checkSweepCollision(playerSweep[0], playerSweep[1], moveStart, moveEnd,
                        5120, powerUpHalf, elapsed);
                if(hitFound)
                {
                    recordCollision(hitTime, 5, powerUp, -1, -1, 0);
                    break;
                }
            }
        }

        int maxPriority = -1;
        int activeEnemies = 0;
        for(int e = 0; e < enemyCount; e++)
        {
            Enemy en = enemies[e];
            int prio = en.moveSpeed;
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
        for(int t = 0; t < shotCount; t++)
        {
            saveLocation(shotBodies[t]);
        }

        int remaining = elapsed;
        while(remaining > 0)
        {
            int sub = remaining - step < 0 ? remaining : step;

            copyVector(playerSweep[0], playerBody);
            movePlayer(sub);
            copyVector(playerSweep[1], playerBody);

            hitboxOffset = getPlayerHitOffset();
            addVector(playerSweep[0], playerSweep[0], hitboxOffset);
            addVector(playerSweep[1], playerSweep[1], hitboxOffset);
            playerSweep[0][1] += shift;
            playerSweep[1][1] += shift;

            for(int s = 0; s < shotCount; s++)
            {
                int[] shot = shotBodies[s];
                if(shot[15] == 0)
                {
                    continue;
                }
                hitboxOffset = getShotHitOffset(shot);
                addVector(shotSweeps[s][0], shot, hitboxOffset);
                moveShot(shot, sub);
                addVector(shotSweeps[s][1], shot, hitboxOffset);
            }

            for(int e = 0; e < enemyCount; e++)
            {
                Enemy en = enemies[e];
                setVector(moveStart, en.x, en.y);
                en.advance(sub);
                setVector(moveEnd, en.x, en.y);

                if(en.state == 3)
                {
                    continue;
                }
                if(en.state == 4 && en.timer < 6)
                {
                    continue;
                }

                if(gameMode != 1 || tornadoBody[16] != 1)
                {
                    if(en.state != 4)
                    {
                        boolean hitFound = checkSweepCollision(playerSweep[0], playerSweep[1], moveStart, moveEnd,
                                5120, 7168, sub);
                        if(hitFound)
                        {
                            recordCollision(hitTime + elapsed - remaining, 1, en, -1, -1, 0);
                            break;
                        }
                    }
                }

                for(int k = 0; k < shotCount; k++)
                {
                    int[] shot = shotBodies[k];
                    if(shot[15] == 0 || shotTargets[k] == en)
                    {
                        continue;
                    }
                    boolean hitFound = checkSweepCollision(shotSweeps[k][0], shotSweeps[k][1], moveStart, moveEnd,
                            2560, 7168, sub);
                    if(hitFound)
                    {
                        int contactX = moveStart[0] + (moveEnd[0] - moveStart[0]) * hitTime / sub;
                        int contactY = moveStart[1] + (moveEnd[1] - moveStart[1]) * hitTime / sub;
                        recordShotHit(shot, hitTime + elapsed - remaining, 1, en,
                                contactY / 15360, contactX / 15360);
                        break;
                    }
                }
            }

            remaining -= step;
        }

        restorePlayerState();
        for(int s = 0; s < shotCount; s++)
        {
            restoreLocation(shotBodies[s]);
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
        headCount = spare;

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

	private static void setSegmentSpeeds(int segmentSpeed, int headSpeed) {
		chainSpeed = segmentSpeed;
		for (int i = 0; i < enemyCount; i++) {
			Enemy enemy;
			int enemySpeed;
			if ((enemyCount - i) < headCount) {
				enemy = enemies[i];
				enemySpeed = headSpeed;
			} else {
				enemy = enemies[i];
				enemySpeed = segmentSpeed;
			}
			enemy.setSpeed(enemySpeed);
		}
	}

	public static void addHeadFromSide(int column) {
		int entryColumn;
		int entryDir;
		if (column >= 10) {
			entryColumn = 0;
			entryDir = 6;
		} else {
			entryColumn = 20;
			entryDir = 0;
		}
		int index = 0;
		for (int i = enemyCount;; index++) {
			if (--i < 0) {
				return;
			}
			Enemy enemy;
			if ((enemy = enemies[index]).state != 3) {
				continue;
			}
			getCellCenter(20, entryColumn, scratchOne);
			enemy.init(index, 0, scratchOne, entryDir);
			enemy.setSpeed(chainSpeed);
			return;
		}
	}

	// Hits the piece overlapping the given rectangle whose centre lies nearest to the rectangle's centre.
	private static boolean hitSegmentInRect(int[] min, int[] max) {
		int bestIndex = -1;
		int bestDist = -1;
		addVector(rectCenter, min, max);
		rectCenter[0] >>= 1;
		rectCenter[1] >>= 1;
		for (int i = 0; i < enemyCount; i++) {
			if (enemies[i].state != 3 && enemies[i].state != 4) {
				enemies[i].getBounds(segmentMin, segmentMax);
				if (rectsOverlap(segmentMin, segmentMax, min, max)) {
					addVector(segmentCenter, segmentMin, segmentMax);
					segmentCenter[0] = segmentCenter[0] >> 1;
					segmentCenter[1] = segmentCenter[1] >> 1;
					int dx = segmentCenter[0] - rectCenter[0];
					int dy = segmentCenter[1] - rectCenter[1];
					int dist = (dx * dx) + (dy * dy);
					if ((bestDist == -1) || (dist < bestDist)) {
						bestIndex = i;
						bestDist = dist;
					}
				}
			}
		}
		if (bestIndex != -1) {
			int row = enemies[bestIndex].cellRow;
			int column = enemies[bestIndex].cellColumn;
			int oldState = enemies[bestIndex].state;
			if (row < 23) {
				if (themeFrameCounts[levelOption][18] > 0) {
					int[] cell = null;
					if ((cell = getCell(row, column)) != null) {
						setTileType(cell, 0);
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
			if (oldState == 0) {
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
	private static void stepAnimation(int[] state, int amount) {
		state[5] -= amount;
		if (state[5] > 0) {
			return;
		}
		if (state[14] != 0) {
			state[5] += state[14];
		} else {
			state[5] += 100;
		}
		if (state[6] != 1) {
			state[4]++;
			if (state[4] < state[11]) {
				return;
			}
			state[4] = 0;
		} else {
			if (state[7] != 1) {
				if (state[4] == 0) {
					state[7] = 1;
					state[4]++;
				} else {
					state[4]--;
				}
				return;
			}
			if (state[4] >= state[11] - 1) {
				state[7] = 0;
				state[4]--;
			} else {
				state[4]++;
			}
		}
	}

	private static void drawBody(int[] state, Graphics graphics) {
		if (state[10] == 24) {
			return;
		}
		Sprite sprite = frames[state[10]];
		int width = widths[state[10]];
		int height = heights[state[10]];
		int translateX = (state[0] >> 10) - (width >> 1);
		int translateY = (state[1] >> 10) - (height >> 1);
		translateX += offsets[0][0];
		translateY += offsets[0][1];
		if (state[11] == 1) {
			sprite.draw(graphics, translateX, translateY);
		} else {
			sprite.drawClipped(graphics, 0, state[4] * height, width, height, translateX, translateY, Graphics.TOP | Graphics.LEFT);
		}
	}

	private static void setSpriteType(int[] state, int value) {
		state[10] = value;
		state[11] = themeFrameCounts[levelOption][value];
		state[2] = widths[state[10]] << 10;
		state[3] = heights[state[10]] << 10;
	}

	private static void getBodyBounds(int[] state, int[] min, int[] max) {
		min[0] = state[0] - (state[2] >> 1);
		min[1] = state[1] - (state[3] >> 1);
		max[0] = state[0] + (state[2] >> 1);
		max[1] = state[1] + (state[3] >> 1);
	}

	public static void markBodyDirty(int[] geom) {
		getBodyBounds(geom, fromPoint, maxBox);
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
		waitWhilePaused();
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
		int first = start;

		int[] expanded = new int[outputLength];
		Vector refs = new Vector(outputLength);
		while (start < count)
		{
			int word = data[start];
			int type  = extractType(word);

			if (type == 0x05000000)
			{
				int[] nested = loadIntArray(word);
				refs.addElement(nested);
				word = 0;
				outputLength += nested.length - 1;
			}

			expanded[start - first] = word;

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
			bankId = GameMenu.languageBank;
		}

		DataInputStream in = new DataInputStream(openFallbackStream(bankId));

		try
		{
			int header = in.readUnsignedShort();
			boolean consecutive = (header & 0x8000) != 0;
			int count = in.readUnsignedShort();
			int[] chunkIds = new int[count];
			int[] entryOffsets = new int[count + 1];
			int base = 0;
			if (consecutive) base = in.readUnsignedShort();

			for (int i = 0; i < count; i++)
			{
				chunkIds[i] = (consecutive) ? (base + i) : in.readUnsignedShort();
				entryOffsets[i] = in.readInt();
			}

			entryOffsets[count] = in.readInt();
			int skip = 0;

			for (int i = 0; i < count && index < end; i++)
			{
				waitWhilePaused();
				int size = entryOffsets[i + 1] - entryOffsets[i];

				if (chunkIds[i] == extractIndex(ids[index]))
				{
					// This entry matches the wanted id — read it in full.
					if (skip > 0)
					{
						in.skipBytes(skip);
						skip = 0;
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
				} else skip += size;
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
			refs = removeCached(filtered);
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
	private static void waitWhilePaused()
	{
		while (GameMenu.loaderPaused)
		{
			try { Thread.sleep(500L); }
			catch (InterruptedException ex) { }
		}
	}

	/** Set pause state. */
	private static void setPaused(boolean paused)
	{
		GameMenu.loaderPaused = paused;
	}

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

	private static void updateMine(final int[] entity, final int dt)
	{
		if (entity[16] == 0) return;
		final int oldFrame = entity[4];
		stepAnimation(entity, dt);
		if (oldFrame == entity[11] - 1)
		{
			entity[4] = oldFrame;
		}
		markBodyDirty(entity);
		if (entity[18] == 1)
		{
			entity[19] -= dt;
			if (entity[19] >= 0) return;
			trySpawn(entity, false, 20, 0);
			destroyInRadius(entity, GameMenu.mineBlastRadius);
			finishMove(entity);
			entity[19] = 0;
			return;
		}
		int step  = entity[17] * dt / 1000;
		int[] min = GameMenu.fromPoint;
		int[] max = GameMenu.maxBox;
		getBodyBounds(entity, min, max);
		min[1] -= step; max[1] -= step;
		entity[4] = 0;
		if (hitTestFull(min, max, false, entity))
		{
			entity[18] = 1;
			entity[19] = GameMenu.mineFuseTime;
		} else entity[1] -= step;
		if (max[1] >= 0) return;
		entity[16] = 0;
	}

	private static void launchMine(int[] entity, int[] origin, int slot)
	{
		setPosition(entity, origin, slot);
		setObjectSprite(entity, typeToIndex(slot));
		entity[6]  = 0;
		entity[18] = 0;
		entity[4]  = 0;
		entity[17] = GameMenu.mineSpeed;
	}

	private static void finishMove(int[] entity)
	{
		deactivateObject(entity);
	}

	public static void setupEntity(int[] entity, final int trailIndex, final int segmentIndex, final int type, final int[] bounds, final int direction){
		entity[32] = trailIndex;
		entity[22] = 0;
		entity[19] = (bounds[0] > 161280) ? 1 : 0;
		entity[28] = 0;
		entity[27] = 0;
		entity[25] = -1;
		entity[26] = -1;
		entity[0] = bounds[0];
		entity[1] = bounds[1];
		entity[21] = direction;
		entity[20] = type;
		entity[29] = segmentIndex;
		entity[30] = (type == 0) ? 1 : 0;

		entity[22] = snakeSpeed;
		entity[23] = (bounds[1] >> 10) / 15;
		entity[31] = entity[23];
		entity[24] = (bounds[0] >> 10) / 15;
		// Snap x to the middle of its cell.
		entity[0] = (entity[24] * 15 << 10) + (7680);
		entity[27] = 0;
		entity[28] = 4;
		updateSegmentSprite(entity);
	}

	public static void updateEntity(int[] entity, int dt){
		if (entity[20] == 3) return;
		if (entity[18] > 1) {
			final int savedFrames = entity[11];
			entity[11] = entity[18];
			entity[6] = 1;
			stepAnimation(entity, dt);
			entity[11] = savedFrames;
		} else {
			entity[4] = 0;
		}

		final int oldRow = entity[23] = (entity[1] >> 10) / 15;
		final int oldCol = entity[24] = (entity[0] >> 10) / 15;

		// Follow the entity ahead in the same group while it is still active.
		int[] leader = null;
		if (entity[20] != 0 && entity[29] != 0 && snakeTrails[entity[32]].segments[entity[29] - 1][20] != 3) {
			leader = snakeTrails[entity[32]].segments[entity[29] - 1];
		}
		if (leader != null) {
			entity[23] = (entity[1] >> 10) / 15;
			entity[24] = (entity[0] >> 10) / 15;
			int distance = 0;
			final int[] leaderPos = GameMenu.scratchOne;
			copyVector(leaderPos, leader);
			int remaining = 15360;
			final int threshold = 230400;

			// Wait until the leader is far enough ahead.
			if (entity[30] == 0) {
				distance = distanceSquared(entity, leaderPos);
				if (distance < threshold) { return; }
				entity[30] = 1;
			}

			final int[][] path = Enemy.pathPoints;
			int pathLen = 0;
			for (int i = 0; i < 5; i++) {
				path[i][0] = 0;
				path[i][1] = 0;
			}
			path[0][0] = leaderPos[0];
			pathLen++;
			path[0][1] = leaderPos[1];

			// The leader's trail, newest point first, without repeats.
			for (int node = leader[28] - 1; node >= 0; node--) {
				final int[] point = Enemy.tmpPoint;
				getWaypoint(leader, node, Enemy.tmpCell);
				getCellCenter(Enemy.tmpCell[0], Enemy.tmpCell[1], point);

				if (pathLen == 0 || point[0] != path[pathLen - 1][0] || point[1] != path[pathLen - 1][1]) {
					path[pathLen][0] = point[0];
					path[pathLen++][1] = point[1];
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

				if (remaining - dx - dy > 0) {
					remaining -= dx + dy;
				} else {
					if (dx > dy) {
						if (p2x > p1x) {
							entity[0] = p1x + remaining;
							entity[21] = 0;
						} else {
							entity[0] = p1x - remaining;
							entity[21] = 6;
						}
						entity[1] = p1y;
					} else {
						if (p2y > p1y) {
							entity[1] = p1y + remaining;
							entity[21] = 3;
						} else {
							entity[1] = p1y - remaining;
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
			updateSegmentSprite(entity);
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
			updateSegmentSprite(entity);
			return;
		}

		if (entity[21] != 0 && entity[21] != 6) {
			if (entity[21] == 3) {
				int cellTop = entity[23] * 15 << 10;
				int cellBottom = cellTop + 15360;
				// Choose a turn once past the middle of a new cell.
				if (entity[1] > cellTop + cellBottom >> 1 && entity[23] != entity[31]) {
					final int[] turnDirs = Enemy.candidateDirs;
					final boolean[] turnBlocked = Enemy.candidateBlocked;
					entity[31] = -1;
					if (entity[19] == 1) {
						turnDirs[0] = 2;
						turnDirs[1] = 4;
					} else {
						turnDirs[0] = 4;
						turnDirs[1] = 2;
					}
					for (int i = 0; i < 2; i++) { turnBlocked[i] = isOutOfBounds(entity, turnDirs[i]); }
					if (turnBlocked[0] != turnBlocked[1]) {
						int dir = (turnBlocked[0]) ? turnDirs[1] : turnDirs[0];
						if (!isBlocked(entity, dir) || entity[23] == 0) entity[21] = dir;
					} else {
						for (int i = 0; i < 2; i++) turnBlocked[i] = isBlocked(entity, turnDirs[i]);
						int dir;
						dir = (turnBlocked[0] == turnBlocked[1]) ? turnDirs[0]
							: ((turnBlocked[0]) ? turnDirs[1] : turnDirs[0]);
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
						final int nextRow = Enemy.tmpCell[0];
						final int nextCol = Enemy.tmpCell[1];
						if (nextRow != entity[25] || nextCol != entity[26]) entity[21] = newDir;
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
		updateSegmentSprite(entity);

		if (hasCellAnims() && entity[21] != startDir && canEnter(entity, startDir)) {
			computeNeighbor(startDir, lastRow, lastCol, Enemy.tmpCell);
			final int row = Enemy.tmpCell[0];
			final int col = Enemy.tmpCell[1];
			int[] tile;
			if ((tile = getCell(row, col)) != null && tile[0] == 1) {
				startCellAnim(row, col);
			}
		}

		final int[] from = GameMenu.fromPoint;
		final int[] box = GameMenu.maxBox;
		getBodyBounds(entity, from, box);
		if (hitTestZ(from, box, true)) {
			spawnExplosion(entity);
			entity[20] = 3;
			// Activate the next entity of the group.
			if (entity[29] < snakeTrails[entity[32]].segmentCount - 1) {
				snakeTrails[entity[32]].segments[entity[29] + 1][20] = 0;
			}
			resolveCollisions(from, box, true);
		}
	}

	public static void drawEntity(int[] entity, Graphics g){
		if(entity[20]==3) return;
		entity[16]= 1;
		int oldFrame = entity[4];
		entity[4] = entity[17]+entity[4];
		drawObject(entity, g);
		entity[4] = oldFrame;
		markBodyDirty(entity);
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
		final int row = Enemy.tmpCell[0];
		final int col = Enemy.tmpCell[1];

		// check tile
		if (grid[row][col][0] != 0) { return true; }

		// cells taken by other entities of the same group
		if (enemy[20] == 0) {
			for (int i = 0; i < snakeTrails[enemy[32]].segmentCount; i++) {
				if (i != enemy[29]) {
					final int[] segment = snakeTrails[enemy[32]].segments[i];
					boolean skip = i != enemy[29] + 1 || segment[20] == 0 ? false : true;
					skip	 |= segment[20] == 3;
					if (!skip && segment[23]==row&&segment[24]==col) {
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

		int[] cell = null;
		if ((cell = getCell(Enemy.tmpCell[0], Enemy.tmpCell[1])) == null) return false;

		// check if tile can be entered
		if (cell[0] != 0) return true;
		return false;
	}

	private static boolean isOutOfBounds(final int[] enemy, final int direction) {
		computeNeighbor(direction, enemy[23], enemy[24], Enemy.tmpCell);
		final int row = Enemy.tmpCell[0];
		final int col = Enemy.tmpCell[1];

		// board bounds check
		if (row < 0) { return true; }
		if (row > 23) { return true; }
		if (col < 0) { return true; }
		if (col > 20) { return true; }

		return false;
	}

	/**
	 * Store in {@code result} the cell next to (row, col) in the given
	 * direction; unknown directions leave (row, col) unchanged.
	 */
	private static void computeNeighbor(final int direction, final int row, final int col, final int[] result) {
		result[0] = row;
		result[1] = col;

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

    private static int getMushroomCoverage()
    {
        return (mushroomCount << 10) / 483;
    }

    // Marks every grid cell touched by the rectangle between the two fixed-point corners
    public static void markRegion(int topLeft[], int bottomRight[])
    {
        int left = topLeft[0];
        int top = topLeft[1];
        int right = bottomRight[0];
        int bottom = bottomRight[1];
        if (left < 0) left = 0;
        else if (left >= 322560) return;
        if (right < 0) return;
        if (right > 322560) right = 322560;
        if (top < 0) top = 0;
        else if (top >= 368640) return;
        if (bottom < 0) return;
        if (bottom > 368640) bottom = 368640;
        int firstCol = (left >> 10) / 15;
        int lastCol = (right - 1 >> 10) / 15;
        int firstRow = (top >> 10) / 15;
        int lastRow = (bottom - 1 >> 10) / 15;
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                grid[row][col][1] = 1;
            }
        }

    }

    public static void getCellCenter(int row, int col, int center[])
    {
        if (row >= 0 && row <= 23)
        {
            int cell[] = grid[row][col];
            center[0] = cell[7] + 7680;
            center[1] = cell[8] + 7680;
        } else
        {
            center[0] = col * 15360 + 7680;
            center[1] = row * 15360 + 7680;
        }
    }

    public static int[] getCell(int row, int col)
    {
        if (row >= 0 && col >= 0 && row <= 23 && col <= 20)
            return grid[row][col];
        else
            return null;
    }

    private static void fillScreen(final Graphics g, final int color)
    {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static boolean isTimerActive(final int timer)
    {
        return timerActive[timer];
    }

    private static void startTimer(final int timer, final int duration)
    {
        timerReload[timer] = 0;
        timerRemaining[timer] = duration;
        timerActive[timer] = true;
    }

    private static void startRepeatingTimer(final int timer, final int period)
    {
        startTimer(timer, period);
        timerReload[timer] = period;
    }

    // Returns true when the timer expires during this tick
    private static boolean tickTimer(final int timer, final int dt)
    {
        boolean expired = false;
        if (timerActive[timer])
        {
            timerRemaining[timer] -= dt;
            if (timerRemaining[timer] <= 0)
            {
                if (timerReload[timer] > 0)
                {
                    timerRemaining[timer] += timerReload[timer];
                } else
                {
                    timerActive[timer] = false;
                }
                expired = true;
            }
        }
        return expired;
    }

    private static String formatMessage(String text, final String[] args)
    {
        for (int i = 0; i < args.length; ++i)
        {
            text = replaceAll(text, new StringBuffer().append("%").append(i).append("U").toString(), args[i]);
        }
        text = replaceAll(text, "%U", "U");
        return text;
    }

    private static String replaceAll(String text, final String target, final String replacement)
    {
        int index;
        while ((index = text.indexOf(target)) != -1)
        {
            text = new StringBuffer().append(text.substring(0, index)).append(replacement).append(text.substring(index + target.length())).toString();
        }
        return text;
    }

    // Two consecutive chars hold the high and low halves of an int
    private static int readPackedInt(final String data, final int index)
    {
        return data.charAt(index << 1) << 16 | data.charAt((index << 1) + 1);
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

    private static boolean isNewHighScore(final int score)
    {
        return score > highScores[gameMode * 3 + speedOption][4];
    }

    private static void insertHighScore(final int score, final int level)
    {
        final int table = gameMode * 3 + speedOption;
        final int highScoreRank = findHighScoreRank(score);
        for (int i = 4; i > highScoreRank; --i)
        {
            highScores[table][i] = highScores[table][i - 1];
            highScoreLevels[table][i] = highScoreLevels[table][i - 1];
        }
        highScores[table][highScoreRank] = score;
        highScoreLevels[table][highScoreRank] = level;
    }

    private static int findHighScoreRank(final int score)
    {
        final int table = gameMode * 3 + speedOption;
        for (int i = 4; i > 0; --i)
        {
            if (score > highScores[table][i] && score <= highScores[table][i - 1])
            {
                return i;
            }
        }
        return 0;
    }

    private static int[] getHighScores(final int table)
    {
        return highScores[table];
    }

    private static int[] getHighScoreLevels(final int table)
    {
        return highScoreLevels[table];
    }

    private static void ensureRecordStores(final int count)
    {
        for (int i = count - 1; i >= 0; --i)
        {
            openOrCreateStore(getRecordStoreName(i), false);
        }
    }

    private static void openOrCreateStore(final String name, final boolean create)
    {
        RecordStore store = null;
        try
        {
            closeStore(store = RecordStore.openRecordStore(name, create));
        } catch (RecordStoreException ex)
        {
            closeStore(store);
            if (!create)
            {
                openOrCreateStore(name, true);
            }
        }
    }

    private static String getRecordStoreName(final int index)
    {
        return new StringBuffer().append("centi.1p").append("_").append(index).toString();
    }

    private static void recreateRecordStore(final int index)
    {
        final String recordStoreName = getRecordStoreName(index);
        try
        {
            RecordStore.deleteRecordStore(recordStoreName);
        } catch (RecordStoreException ex)
        {
        }
        openOrCreateStore(recordStoreName, true);
    }

    public static boolean hasRecordStore(final int index)
    {
        RecordStore store = null;
        int numRecords = 0;
        try
        {
            numRecords = (store = RecordStore.openRecordStore(getRecordStoreName(index), false)).getNumRecords();
        } catch (RecordStoreException ex)
        {
        }
        closeStore(store);
        return numRecords != 0;
    }

    public static byte[] readRecord(final int index, final int recordId)
    {
        RecordStore store = null;
        byte[] record = null;
        try
        {
            record = (store = RecordStore.openRecordStore(getRecordStoreName(index), false)).getRecord(recordId);
        } catch (RecordStoreException ex)
        {
        }
        closeStore(store);
        return record;
    }

    public static boolean writeRecord(final int index, final int recordId, final byte[] data)
    {
        boolean written = false;
        RecordStore store = null;
        try
        {
            (store = RecordStore.openRecordStore(getRecordStoreName(index), false)).setRecord(recordId, data, 0, data.length);
            written = true;
        } catch (InvalidRecordIDException ex2)
        {
            try
            {
                store.addRecord(data, 0, data.length);
                written = true;
            } catch (RecordStoreException ex)
            {
            }
        } catch (RecordStoreException ex3)
        {
        }
        closeStore(store);
        return written;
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

    private static int randomBetween(final int from, final int to)
    {
        return Math.min(from, to) + nextRandom(1 + Math.abs(to - from));
    }

    private static int nextRandom(final int bound)
    {
        return Math.abs(random.nextInt()) % bound;
    }

    private static void seedRandom(final long seed)
    {
        random = new Random(seed);
    }

    // Searches a sorted array comparing only the bits in the mask; negative mask or end means "all"
    public static int binarySearch(final int[] values, final int key, int mask, int high)
    {
        if (mask < 0)
        {
            mask = -1;
        }
        if (high < 0)
        {
            high = values.length - 1;
        }
        int low = 0;
        final int maskedKey = key & mask;
        while (low <= high)
        {
            final int mid = low + high >> 1;
            int value;
            if ((value = (values[mid] & mask)) == maskedKey)
            {
                return mid;
            }
            if (maskedKey < value)
            {
                high = mid - 1;
                continue;
            }
            if (maskedKey > value)
            {
                low = mid + 1;
            }
        }
        return -1;
    }

    private static String getAppProperty(final MIDlet midlet, final String name)
    {
        String value;
        if ((value = midlet.getAppProperty(name)) != null)
        {
            value = value.trim();
        }
        return value;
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
    private static void quickSortMasked(final int[] array, final int low, final int high, final int mask)
    {
        int left = low;
        int right = high;
        if (high - low >= 1)
        {
            final int pivot = array[low] & mask;
            while (right > left)
            {
                while ((array[left] & mask) <= pivot && left <= high && right > left)
                {
                    ++left;
                }
                while ((array[right] & mask) > pivot && right >= low && right >= left)
                {
                    --right;
                }
                if (right > left)
                {
                    final int temp = array[left];
                    array[left] = array[right];
                    array[right] = temp;
                }
            }
            final int temp = array[low];
            array[low] = array[right];
            array[right] = temp;
            quickSortMasked(array, low, right - 1, mask);
            quickSortMasked(array, right + 1, high, mask);
        }
    }

    // Sine of an angle in degrees, scaled to 1024
    private static int sinFixed(int angle)
    {
        int secondHalf = 0;
        int negativeAngle = 0;
        if (angle < 0)
        {
            angle = -angle;
            negativeAngle = 1;
        }
        while (angle >= 360)
        {
            angle -= 360;
        }
        if (angle > 180)
        {
            angle = 360 - angle;
            secondHalf = 1;
        }
        if (angle > 90 && angle <= 180)
        {
            angle = 180 - angle;
        }
        int sine;
        if ((sine = angle * 90 / 90) < 90)
        {
            sine = unsignedByte(sineTable[sine]);
        } else
        {
            sine = 256;
        }
        if (secondHalf != 0)
        {
            sine *= -1;
        }
        if (negativeAngle != 0)
        {
            sine *= -1;
        }
        return sine << 2;
    }

    private static int sinOfFixedAngle(final int angle)
    {
        return sinFixed(angle >> 10);
    }

    private static int cosFixed(int angle)
    {
        return sinFixed(angle + 90);
    }

    private static int cosOfFixedAngle(int angle)
    {
        return sinOfFixedAngle(angle + 92160);
    }

    private static void setVector(final int[] vector, final int x, final int y)
    {
        vector[0] = x;
        vector[1] = y;
    }

    private static void copyVector(final int[] dest, final int[] src)
    {
        dest[0] = src[0];
        dest[1] = src[1];
    }

    private static void addVectors(final int[] dest, final int[] a, final int[] b)
    {
        dest[0] = a[0] + b[0];
        dest[1] = a[1] + b[1];
    }

    private static void subtractVectors(final int[] dest, final int[] a, final int[] b)
    {
        dest[0] = a[0] - b[0];
        dest[1] = a[1] - b[1];
    }

    private static void scaleVector(final int[] dest, final int[] src, final int scale)
    {
        dest[0] = src[0] * scale >> 10;
        dest[1] = src[1] * scale >> 10;
    }

    private static int unsignedByte(final byte b)
    {
        int value = b;
        if (b < 0)
        {
            value += 256;
        }
        return value;
    }

    private static int[] readIntArray(final DataInputStream dataInputStream, final int count) throws IOException
    {
        final int[] values = new int[count];
        for (int i = 0; i < count; ++i)
        {
            values[i] = dataInputStream.readInt();
        }
        return values;
    }

    private static Sprite newSprite(final byte[] data)
    {
        return new Sprite(data);
    }

    // Temporarily overwrites the bytes from offset 41 with the patch, builds the sprite, then restores them
    private static Sprite createSpriteWithPatch(final byte[] image, final byte[] palette)
    {
        final int length = palette.length;
        final byte[] saved = new byte[length];
        System.arraycopy(image, 41, saved, 0, length);
        System.arraycopy(palette, 0, image, 41, length);
        final Sprite sprite = newSprite(image);
        System.arraycopy(saved, 0, image, 41, length);
        return sprite;
    }

    public static Sprite loadSprite(final int id)
    {
        if (extractType(id) == 100663296)
        {
            final int index = extractIndex(id);
            return loadCombinedSprite(readPackedInt("\0\0", index), readPackedInt("\0\0", index + 1));
        }
        return newSprite(loadBytesCached(id));
    }

    private static Sprite loadCombinedSprite(final int imageId, final int paletteId)
    {
        return createSpriteWithPatch(loadBytesCached(imageId), loadBytesCached(paletteId));
    }

    private static void resetFlea(final int[] flea)
    {
        resetState(flea);
        flea[15] = 0;
        setSpriteType(flea, 12);
    }

    // Starts the entity above the given column and picks a shuffled set of rows where it may drop cells
    private static void spawnFlea(final int[] flea, final int column, final int speed, final int hitSpeed, final int maxDrops)
    {
        flea[15] = 1;
        flea[16] = speed;
        flea[0] = (column * 15 << 10) + 7680;
        flea[1] = -7680;
        flea[18] = nextRandom(23);
        flea[19] = 0;
        flea[17] = hitSpeed;
        int freeRows = 0;
        for (int i = 0; i < 23; ++i)
        {
            if (grid[i][column][0] == 0)
            {
                flea[21 + freeRows++] = i;
            }
        }
        flea[20] = ((freeRows < maxDrops) ? freeRows : maxDrops);
        for (int j = 0; j < freeRows; ++j)
        {
            final int other = nextRandom(freeRows);
            final int temp = flea[21 + j];
            flea[21 + j] = flea[21 + other];
            flea[21 + other] = temp;
        }
    }

    private static void hitFlea(final int[] flea)
    {
        ++flea[19];
        if (flea[19] == 2)
        {
            addScore(200);
            spawnEffect(flea, false);
            deactivateFlea(flea);
        } else
        {
            flea[16] = flea[17];
        }
    }

    private static void deactivateFlea(final int[] flea)
    {
        markBodyDirty(flea);
        flea[15] = 0;
    }

    private static boolean isPastReleaseRow(final int[] flea)
    {
        if (((flea[1] >> 10) / 15) >= flea[18])
        {
            return true;
        }
        return false;
    }

    private static void updateFlea(final int[] flea, final int dt)
    {
        if (flea[15] == 0)
        {
            return;
        }
        stepAnimation(flea, dt);
        markBodyDirty(flea);
        moveFlea(flea, dt);
        if (flea[1] - (flea[2] >> 1) > 368640)
        {
            deactivateFlea(flea);
            return;
        }
        final int row = (flea[1] >> 10) / 15;
        final int col = (flea[0] >> 10) / 15;
        int i = 0;
        while (i < flea[20])
        {
            if (flea[21 + i] != row)
            {
                i++;
                continue;
            }
            final int[] cell;
            if ((cell = grid[row][col])[0] == 0)
            {
                setTileType(cell, 1);
                return;
            }
            break;
        }
    }

    private static boolean isFleaActive(final int[] flea)
    {
        if (flea[15] == 1)
        {
            return true;
        }
        return false;
    }

    private static void drawFlea(final int[] flea, final Graphics graphics)
    {
        if (flea[15] == 0)
        {
            return;
        }
        drawBody(flea, graphics);
    }

    private static void moveFlea(final int[] flea, final int dt)
    {
        if (flea[15] == 0)
        {
            return;
        }
        flea[1] += flea[16] * dt / 1000;
    }

    private static int[] getTempVector()
    {
        tempVector[0] = 0;
        tempVector[1] = 0;
        return tempVector;
    }

    private static void resetEffect(final int[] effect)
    {
        resetState(effect);
        effect[6] = 0;
        effect[7] = 1;
        effect[15] = 0;
        effect[16] = 0;
    }

    private static void updateEffect(final int[] effect, final int dt)
    {
        if (effect[15] == 0)
        {
            return;
        }
        if (effect[16] > 0)
        {
            effect[16] -= dt;
            if (effect[16] >= 0)
            {
                return;
            }
            effect[16] = 0;
        }
        effect[5] -= dt;
        if (effect[5] > 0)
        {
            return;
        }
        markBodyDirty(effect);
        ++effect[4];
        if (effect[4] == effect[11])
        {
            effect[15] = 0;
        } else
        {
            effect[5] = 100;
        }
    }

    private static void drawEffect(final int[] effect, final Graphics graphics)
    {
        if (effect[15] == 0)
        {
            return;
        }
        if (effect[12] == 1)
        {
            if (effect[16] <= 0)
            {
                final Sprite sprite = cachedSprites[effect[10]];
                final short width = cachedWidths[effect[10]];
                final short height = cachedHeights[effect[10]];
                sprite.drawClipped(graphics, 0, height * effect[4], width, height, (effect[0] >> 10) - (width >> 1) + offsets[0][0], (effect[1] >> 10) - (height >> 1) + offsets[0][1], 20);
            }
        } else
        {
            drawBody(effect, graphics);
        }
    }

    private static void startPowerUpEffect(final int[] effect, final int[] position, final int spriteSlot, final int delay)
    {
        startEffect(effect, position, false);
        effect[16] = delay;
        effect[10] = spriteSlot;
        effect[11] = frameCounts[spriteSlot];
        effect[2] = cachedWidths[spriteSlot] << 10;
        effect[3] = cachedHeights[spriteSlot] << 10;
        effect[12] = 1;
    }

    private static void startEffect(final int[] effect, final int[] position, final boolean debris)
    {
        effect[4] = 0;
        effect[5] = 100;
        effect[0] = position[0];
        effect[1] = position[1];
        setSpriteType(effect, debris ? 21 : 20);
        effect[15] = 1;
        effect[12] = 0;
    }

    private static boolean isEffectActive(final int[] effect)
    {
        if (effect[15] == 1)
        {
            return true;
        }
        return false;
    }

    private static void spawnExplosion(final int[] position)
    {
        trySpawn(position, false, -1, 0);
    }

    private static void spawnEffect(final int[] position, final boolean debris)
    {
        trySpawn(position, debris, -1, 0);
    }

    // Uses the first free slot, unless an active slot is already close to the position
    private static void trySpawn(final int[] position, final boolean debris, final int spriteSlot, final int delay)
    {
        if (debris)
        {
            if (themeFrameCounts[levelOption][21] == 0)
            {
                return;
            }
        } else if (themeFrameCounts[levelOption][20] == 0)
        {
            return;
        }
        for (int i = 0; i < 20; ++i)
        {
            if (!isEffectActive(effectSlots[i]))
            {
                int j;
                for (j = 0; j < 20; ++j)
                {
                    if (i != j && isEffectActive(effectSlots[j]) && distanceSquared(position, effectSlots[j]) < 65536)
                    {
                        break;
                    }
                }
                if (j == 20)
                {
                    if (spriteSlot != -1)
                    {
                        startPowerUpEffect(effectSlots[i], position, spriteSlot, delay);
                    } else
                    {
                        startEffect(effectSlots[i], position, debris);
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
        int y = 5;
        int i = messageIndex;
        for (int j = 0; j < messages.length; ++j)
        {
            final String message;
            if ((message = messages[i]) != null)
            {
                graphics.setColor(0, 128, 0);
                graphics.fillRect(2, y - 1, messageFont.stringWidth(message) + 2, messageFont.getHeight() + 2);
                graphics.setColor(0);
                graphics.drawString(message, 5, y, 20);
                y += graphics.getFont().getHeight();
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
