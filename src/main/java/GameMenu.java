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
   public static Sprite cameraBox;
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
   private static int[] startOffsets;
   private static int[] endOffsets;
   private static int[][] gridA;
   private static int[][] gridB;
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
   public static int[] nodeBuffer;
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
   public static int[] scratchA;
   public static int[] scratchB;
   public static int[] boundMin;
   public static int[] boundMax;
   public static int[] boundsMin;
   public static int[] boundsMax;
   public static Enemy[] activeParts;
   public static int[] currentTransform;
   public static int[][][] ballExtents;
   public static int[][] cameraBox2;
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

      deleteRecordsBefore(3);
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
      if ((boolOneStr = getAppProperty(midlet, "")) != null) {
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
      if ((adSizeStr = getAppProperty(midlet, "")) != null) {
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
         while ((end = "".indexOf(0, start)) != -1 && !"".substring(start, end).equals(lang)) {
            start = end + 1;
            ++index;
         }

         if (end == -1) {
            index = 0;
         }

         setBarIndex(readPackedInt("", index));
         result = readPackedInt("", index);
      } else {
         result = 7;
      }

      languageIndex = result;
   }

   static {
      int[] vals = {0, 0, 0};
      frameTable = new short[][][]{};
      paletteData = new byte[]{};
      packedLevels = new short[483];
      timerActive = new boolean[5];
      startOffsets = new int[5];
      endOffsets = new int[5];
      gridA = new int[6][5];
      gridB = new int[6][5];
      animationValue = 0;
      recordCount = 0;
      random = new Random(System.currentTimeMillis());
      sineTable = new byte[]{};
      tempVector = new int[2];
      messages = null;
      messageFont = Font.getFont(0, 0, 8);
      pairsA = new int[2][2];
      pairsB = new int[2][2];
      tempA = new int[2];
      tempB = new int[2];
      tempC = new int[2];
      levelBounds = new int[][]{};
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
      nodeBuffer = new int[483];
      gridSlots = new int[20][17];
      frames = new Sprite[24];
      widths = new short[24];
      heights = new short[24];
      cachedSprites = new Sprite[21];
      cachedX = new short[21];
      cachedY = new short[21];
      rowOrder = new int[2];
      rowOffsets = new int[24];
      flags3 = new boolean[9];
      scratchA = new int[2];
      scratchB = new int[2];
      boundMin = new int[2];
      boundMax = new int[2];
      boundsMin = new int[2];
      boundsMax = new int[2];
      activeParts = new Enemy[50];
      currentTransform = new int[2];
      ballExtents = new int[3][2][2];
      cameraBox2 = new int[2][2];
      probeMin = new int[2];
      probeMax = new int[2];
      moveMin = new int[2];
      moveMax = new int[2];
      sweepMinX = new int[2];
      sweepMaxX = new int[2];
      sweepMinY = new int[2];
      sweepMaxY = new int[2];
      frameTable2 = new byte[][]{};
      frameCounts = new byte[]{};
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
}
