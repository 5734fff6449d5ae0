import java.util.Stack;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameMenu {
    public static GameCanvas engine;
    public static int counter = 0;
    private static Node[] screens;
    public static int command;
    public static int phase2 = 0;

    public static int screenHeight;
    public static int screenWidth;

    private static String lastMessage = null;
    public static BitmapFont hudStyle = new BitmapFont(Font.getDefaultFont(), 16777215, 2);
    private static boolean initialized;
    public static int mode = 0;
    public static int difficulty2 = 2;
    public static String infoText;
    public static int carryOver;
    public static int activationStatus;
    public static int ammo;
    public static boolean cheatsEnabled = false;
    public static int languageIndex;
    public static int bonusCount;
    public static int keyEvents;
    private static String title;
    private static String subtitleText;
    public static String hintText2;
    public static String extraLabel;
    public static String banner;
    public static String infoText2;
    public static String exitLabel;
    public static String aboutText;
    public static String bannerText;
    public static boolean[] flags2;
    private static String caption;

    public static Sprite footerBox;
    public static Sprite bossSprite;
    public static Sprite scrollBarBox;
    public static Sprite bigSprite;

    public static int[] pendingCarState = new int[2];
    public static int[] playerCar = new int[15];
    public static int accel2;
    public static boolean crashed;
    public static boolean finished;
    public static boolean autoDrive;

    public static int activeSprites;
    public static int finishRound;
    public static int drag;
    public static int[][] ballBodies = new int[3][26];
    public static int[] minBounds = new int[2];
    public static int[] maxBounds = new int[2];
    private static Stack undoStack;
    private static String headerText;
    private static String footerText;
    private static String menuText;
    private static String helpText;
    private static Thread loaderThread;
    private static String resultText;
    private static Object[] pendingArgs = new Object[8];
    public static byte activeSlot;
    public static int offsetX;
    public static int offsetY;
    public static int scrollX;
    public static int scrollY;
    public static int tickCount;
    public static int frameCount;
    public static int bonusTimer;
    public static int comboCount;
    public static int comboTimer;
    public static int bulletSize;
    public static int enemyTotal;
    public static byte blastLevel;
    public static boolean actionLocked;
    public static byte[] levelData;
    public static int[][][] grid;
    public static int[][] offsets;
    public static Sprite[] frames;
    public static short[] widths;
    public static short[] heights;
    public static boolean[] flags3;
    public static int[] scratchA;
    public static int[] scratchB;
    public static int[] boundMin;
    public static int[] boundMax;
    public static int[] boundsMin;
    public static int[] boundsMax;
    public static Enemy[] activeParts;
    public static byte[][] frameTable2;
    public static Enemy[] enemies;
    public static int enemyCount;
    public static int[] fromPoint;
    public static int[] maxBox;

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

    public static int gameMode;
    public static int waveIndex;
    public static int waveCount;
    public static byte[] buffer = new byte[10];
    public static int[][] towers;
    public static int[] hitCounts;

    private static int getScore2() {
        return level;
    }

    public static int[] hitFlags;

    public static Trail[] bots;

    public static int[] routeWalls;
    public static int[] routeCoins;
    public static int[][] routeEnemies;
    public static int[] routeItems;
    public static int difficulty;

    public static int[][] activeSlots;

    private static int[] getActiveItem() {
        return lightBody[15] == 0 ? null : lightBody;
    }

    public static int lastStep;
    public static int lastPhase;
    public static int[] lightBody;

    public static int[][] pinBodies;
    public static int[][] magnetBodies;
    public static int[] nodeBuffer;
    public static int unplacedCount;
    public static int gameState;
    public static int stateTimer;
    public static int lives;
    public static int level;
    public static int pendingAction;

    private static boolean isRoundOver() {
        return !finished ? false : (!crashed ? (gameState != 2 || stateTimer <= 0 ? lives < 1 : false) : false);
    }

    public static int[][] gridSlots;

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
                    if (cell[0] >= 2 && cell[0] <= 4) nodeBuffer[unplacedCount++] = r * 21 + c;
                }
            }

            // shuffle the collected cells
            for (int i = 0; i < unplacedCount; i++) {
                int tmp = nodeBuffer[i];
                int j = nextRandom(unplacedCount);
                nodeBuffer[i] = nodeBuffer[j];
                nodeBuffer[j] = tmp;
            }

            placed = unplacedCount != 0;
        }

        if (unplacedCount != 0) {
            int row = nodeBuffer[unplacedCount - 1] / 21;
            int col = nodeBuffer[unplacedCount - 1] % 21;
            int[] cell = grid[row][col];
            setTileType(cell, cell[0] - 1);

            int prevCount = unplacedCount;
            if (cell[0] == 1) {
                --unplacedCount;
                placed = true;
            }

            if (prevCount != 0) {
                if (placed) {
                    getCellCenter(nodeBuffer[prevCount - 1] / 21, nodeBuffer[prevCount - 1] % 21, scratchA);
                    awardPoints(5);
                    spawnNext(scratchA);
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
        getCellCenter(body[0], body[1], scratchB);
        boundMin[0] = scratchB[0] - (w >> 1);
        boundMin[1] = scratchB[1] - (h >> 1);
        boundMax[0] = scratchB[0] + (w >> 1);
        boundMax[1] = scratchB[1] + (h >> 1);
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
                    getCellCenter(r, c, scratchB);
                    if (distanceSquared(scratchB, center) <= d2) {
                        awardPoints(1);
                        setTileType(cell, 0);
                        trySpawnEntity(scratchB, true);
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
                setVector(scratchB, enemy.x, enemy.y);
                if (distanceSquared(scratchB, center) <= d2) {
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
}
