import java.util.Stack;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameMenu {
    public static GameCanvas engine;
    public static int counter = 0;
    public static int phase2;
    public static int flag = 0;
    private static String lastMessage = null;
    public static BitmapFont hudStyle = new BitmapFont(Font.getDefaultFont(), 16777215, 2);
    private static boolean enabled;
    public static int mode = 0;
    public static int difficulty2 = 2;
    public static int carryOver;
    public static int activationStatus;
    public static int ammo;
    public static boolean cheatsEnabled = false;
    public static int bonusCount;
    private static String title;
    private static String subtitleText;
    public static String infoText2;
    public static String exitLabel;
    public static String[] menuItems;
    public static String actionFooter;
    public static String aboutText;
    public static String bannerText;
    private static String hintText;
    private static String promptText;
    public static Object[] attachedSprites = new Object[3];
    public static int[] pendingCarState = new int[2];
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

    /* Side flags of the recorded collision:
                NEG_X=1<<0,
                POS_X=1<<1,
                NEG_Y=1<<2,
                POS_Y=1<<3;*/
    public static int drag;

    public static int[][] ballBodies = new int[3][26];
    public static int[] carSnapshot = new int[2];
    public static int[] prevState = new int[2];

    /**
     * Most negative and positive bound, respectively
     */
    public static int[] minBounds = new int[2];
    public static int[] maxBounds = new int[2];

    public static int[] offset = new int[2];
    public static int[] wallHigh = new int[2];
    public static int[] horizonRect = new int[2];
    public static int[] laneOffsetBuf = new int[2];
    private static Stack undoStack;
    private static Integer[] indexCache;
    public static int limitA;
    public static int accel;
    public static int cycleCount;
    public static byte[] buffer = new byte[10];
    public static byte[] levelData2;
    public static int difficulty;
    public static boolean[] flags3;
    public static byte[][] frameTable2;
    public static Enemy[] enemies;
    public static int enemyCount;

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
}
