import java.util.Random;
import javax.microedition.lcdui.Font;

/**
 *  GameMenu.java - 游戏主要逻辑控制类
 */
public final class GameMenu {

    // 游戏核心组件
    public static GameCanvas engine;

    // 计数器
    public static int counter = 0;
    public static int command;
    public static int mode = 0;
    private static boolean paused = false;
    public static int screenHeight;
    public static int screenWidth;
    public static long lastTickTime;
    public static int loopFlag = 0;
    public static int difficulty2 = 2;
    public static String version;
    public static String aboutText;
    public static boolean bypassIntro = false;
    public static String exitText;
    public static String middleLabel;
    public static String buyLabel;
    public static String helpLabel;
    public static String exitLabel;
    public static String bannerText;
    public static String footerText;
    public static boolean[] flags2;
    public static Sprite arrowBox;
    public static Sprite bossSprite;
    public static boolean cameraFollows;
    public static int renderX2;
    public static int renderY2;
    private static String nameA;
    private static String nameB;
    private static String nameC;
    private static String nameD;
    public static int[] trackTypes = new int[8];
    public static byte activeSlot;

    // 状态变量
    public static int limitA;
    public static int jumpHeight;
    public static int accel;
    public static int cycleCount;
    public static int idleTime;
    public static int limitF;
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
    public static int pendingAction;
    public static int[][][] grid;
    public static int[][] offsets;
    public static Random random;
    private static Font font;
    public static int hitTime;
    public static int hitX;
    public static int[][] pairsA;
    public static int[][] pairsB;
    public static int[] tempA;
    public static int[] tempB;
    public static int[] tempC;
    public static int[] stepTable;

    // 游戏模式
    public static int gameMode;
    public static int waveIndex;
    public static int waveCount;
    public static int[][] towers;
    public static Trail[] bots;
    public static int[] routeMasks;
    public static int difficulty;
    public static int lastIndex;
    public static int categoryIndex;
    public static int lastStep;
    public static int lastPhase;
    public static int[] lightBody;
    public static int valueF;
    public static int spawnTimer;
    public static int spawnInterval;
    public static boolean pinned;
    public static int baseSpeed;
    public static int maxSpeed2;
    public static int lowThresholdCopy;
    public static int highThresholdCopy;
    public static int valueC;
    public static int valueD;
    public static int valueE;
    public static int sceneCount;
    public static int[] keysA;
    public static int[] keysB;
    public static int[] keysC;
    public static int[] keysD;
    public static int[] keysE;
    public static int[] keysF;
    public static int[][] pinBodies;
    public static int phaseCopy;
    public static int[][] magnetBodies;
    public static int[] dirtyCells;
    public static int spawnIndex;
    public static boolean spawning;
    public static int unplacedCount;
    public static int[][] gridSlots;
    public static Sprite[] frames;
    public static short[] widths;
    public static short[] heights;
    public static int[] rowOrder;
    public static int[] rowOffsets;
    public static int fallbackOffset;
    public static byte[][] frameTable2;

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
        
        boolean doFade = sceneIdx == 0 && oldScene != waveCount - 1;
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
    
}
