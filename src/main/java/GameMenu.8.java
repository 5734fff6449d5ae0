import java.util.Random;
import java.util.Stack;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {
    public static GameCanvas game;
    public static int state = 0;
    public static int nextState;
    public static int frameCount = 0;
    private static boolean paused = false;
    public static int screenHeight;
    public static int screenWidth;
    private static String lastMessage = null;
    public static BitmapFont hudStyle = new BitmapFont(Font.getDefaultFont(), 16777215, 2);
    private static boolean soundEnabled;
    public static int menuMode = 0;
    public static int difficulty = 2;
    public static int selection;
    public static int scrollTop;
    public static String title;
    public static String subtitle;
    public static int menuIndex;
    public static int menuCount;
    public static int language;
    private static String helpText;
    private static String aboutText;
    public static String extraLabel;
    public static String infoText;
    public static String exitLabel;
    public static String bannerText;
    private static Sprite[] sprites;
    private static String caption;
    public static Sprite iconBox;
    public static Sprite bossSprite;
    public static Sprite bigSprite;
    public static int[] playerCar = new int[15];
    public static int speed;
    public static boolean autoDrive;
    public static int roundEnd;
    public static int roundTimer;
    private static Stack backStack;
    private static Stack undoStack;
    private static Integer[] indexCache;
    private static String dialogTitle;
    private static String dialogText;
    private static String dialogHint;
    public static byte activeSlot;
    public static int limitA;
    public static int jumpHeight;
    public static int accel;
    public static int cycleCount;
    public static int idleTime;
    public static int walkTime;
    public static int bonusTime;
    public static int climbTime;
    public static int fallTime;
    public static int glideTime;
    public static int score;
    public static int lives;
    public static int level;
    // ── Floating score labels ──────────────────────────────────────────────
    public static byte[] labelCellX = new byte[10];
    public static byte[] labelCellY = new byte[10];
    public static int[][] labelPos = new int[10][2];
    public static int[] labelValues = new int[10];
    public static int[] labelTimers = new int[10];
    public static int activeLabels;
    // ── Power-ups (8 = none) ───────────────────────────────────────────────
    public static int pendingAction;
    public static boolean actionLocked;
    public static int powerUpTimer;
    public static int powerUpStreak;
    public static int streakTimer;
    public static int livesBlinkTimer;
    public static Sprite lifeIcon;
    public static BitmapFont hudFont;
    public static int[] pathA;
    public static int[] pathB;
    public static int[] posTemp;
    // ── Tile board ─────────────────────────────────────────────────────────
    public static Sprite[] frontSprites;
    public static Sprite[] backSprites;
    public static byte[] levelData2;
    public static byte[] backFrames;
    public static Image backgroundTile;
    public static int[][][] grid;
    public static boolean fullRedraw;
    public static int backgroundColor;
    public static Sprite backgroundSprite;
    public static int[][] offsets;
    public static int tintColor;
    public static int tintTimer;
    public static final short[][][] frameTable;
    private static final byte[] paletteData;
    public static short[] packedLevels;
    public static int[] cellPos;
    public static int elapsedTicks;
    public static Random random;
    public static int gameMode;
    public static int gameState;
    public static Sprite[] frames;
    public static Sprite[] cachedSprites;
    public static short[] cachedX;
    public static short[] cachedY;
    public static boolean[] flags3;
    public static byte[][] frameTable2;
    public static byte[] frameCounts;
    public static int[] fromPoint;
    public static int[] maxBox;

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
            onObjectCollected(e);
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
            int height = cachedX[index] << 10;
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
}
