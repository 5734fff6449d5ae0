import java.util.Random;
import java.util.Stack;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameMenu
{
    public static GameCanvas engine;
    public static int counter = 0;
    public static int command;
    public static int phase2 = 0;
    private static boolean paused = false;
    public static Image offscreenImage = null;
    private static String lastMessage = null;
    public static BitmapFont hudStyle = new BitmapFont(Font.getDefaultFont(), 0xffffff, 2);
    public static int mode = 0;
    public static int difficulty2 = 2;
    public static String demoUrl;
    public static int carryOver;
    public static boolean cheatsEnabled = false;

    public static int bonusCount;

    private static String title;
    public static String extraLabel;
    public static String[] menuItems;
    public static String actionFooter;
    public static String aboutText;
    public static String bannerText;

    private static String caption;
    private static String captionText;

    public static Sprite footerBox;
    public static Sprite checkboxBox;
    public static Sprite bossSprite;

    public static Object[] attachedSprites = new Object[3];

    public static int[] playerCar = new int[15];
    public static int accel2;
    public static int activeSprites;
    public static int[][] ballBodies = new int[3][26];
    public static int[] cameraPos = new int[2];
    private static Stack undoStack;

    private static Object[] itemSlots = new Object[8];

    public static boolean[] keyPressed = new boolean[4];
    public static int[] trackTypes = new int[8];
    public static byte activeSlot;

    public static int limitA;
    public static int accel;
    public static int cycleCount;
    public static int climbTime;
    public static int lastY;
    public static byte phase;
    public static byte[] buffer = new byte[10];
    public static int pendingAction;
    public static byte[] levelData2;
    public static int[][][] grid;
    public static Random random;
    public static int hitTime;
    public static int hitX;
    public static int gameMode;
    public static int[][] towers;
    public static int[] hitCounts;
    public static int difficulty;
    public static int[] lightBody;
    public static int[][] pinBodies;
    public static int[][] magnetBodies;
    public static Sprite[] cachedSprites;
    public static short[] cachedX;
    public static short[] cachedY;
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
    public static byte[] frameCounts;
    public static Enemy[] enemies;
    public static int spareSlots;
    public static int enemyCount;
    public static int[] scratchOne;
    public static int[] shuffleOrder;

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

        copyVector(cameraBox2[0], playerCar);
        movePlayer(elapsed);
        copyVector(cameraBox2[1], playerCar);

        restorePlayerState();

        int shiftY = 0;
        int shift = 1024;
        if(difficulty == 5)
        {
            shift += 1024;
        }

        if(cameraBox2[0][0] < cameraBox2[1][0])
        {
            boundMin[0] = cameraBox2[0][0] - 4096;
            boundMax[0] = cameraBox2[1][0] + 4096;
        }
        else
        {
            boundMin[0] = cameraBox2[1][0] - 4096;
            boundMax[0] = cameraBox2[0][0] + 4096;
        }
        if(cameraBox2[0][1] < cameraBox2[1][1])
        {
            boundMin[1] = cameraBox2[0][1] - 3072 + shift;
            boundMax[1] = cameraBox2[1][1] + 3072 + shift;
        }
        else
        {
            boundMin[1] = cameraBox2[1][1] - 3072 + shift;
            boundMax[1] = cameraBox2[0][1] + 3072 + shift;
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

                copyVector(probeMin, cameraBox2[0]);
                copyVector(probeMax, cameraBox2[1]);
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

        addVector(cameraBox2[0], cameraBox2[0], currentTransform);
        addVector(cameraBox2[1], cameraBox2[1], currentTransform);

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

                    boolean hitFound = checkSweepCollision(cameraBox2[0], cameraBox2[1],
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

                    boolean hitFound = checkSweepCollision(cameraBox2[0], cameraBox2[1],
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

                    boolean hitFound = checkSweepCollision(cameraBox2[0], cameraBox2[1],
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

                boolean hitFound = checkSweepCollision(cameraBox2[0], cameraBox2[1], moveMin, moveMax,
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

            copyVector(cameraBox2[0], playerCar);
            movePlayer(sub);
            copyVector(cameraBox2[1], playerCar);

            currentTransform = getLaunchOffset();
            addVector(cameraBox2[0], cameraBox2[0], currentTransform);
            addVector(cameraBox2[1], cameraBox2[1], currentTransform);
            cameraBox2[0][1] += shift;
            cameraBox2[1][1] += shift;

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
                        boolean hitFound = checkSweepCollision(cameraBox2[0], cameraBox2[1], moveMin, moveMax,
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
                        int mx = moveMin[0] + (moveMax[0] - moveMin[0]) * (hitTime1 + elapsed - remaining) / elapsed;
                        int py = moveMin[1] + (moveMax[1] - moveMin[1]) * (hitTime1 + elapsed - remaining) / elapsed;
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
}
