import javax.microedition.lcdui.Graphics;

public final class GameMenu {
    public static GameCanvas engine;

    public static int counter = 0;
    public static int command;

    public static int phase2 = 0;

    private static boolean paused = false;

    private static String lastMessage = null;
    public static int mode = 0;

    public static int difficulty2 = 2;

    public static int carryOver;
    public static int activationStatus;
    public static int ammo;
    public static int languageIndex;
    public static int bonusCount;
    public static int keyEvents;

    private static String subtitleText;
    public static String helpText;
    public static String errorText;
    public static String extraLabel;
    public static String banner;

    private static Sprite[] sprites;
    public static Sprite footerBox;

    public static Sprite iconBox;

    public static Sprite bossSprite;

    public static Sprite bulletSprite;

    public static Sprite bottomSprite;

    public static int[] playerCar = new int[15];
    public static int accel2;
    public static boolean autoDrive;
    public static int[][] ballBodies = new int[3][0x1a];

    public static int[] carSnapshot = new int[2];
    public static int[] minBounds = new int[2];
    public static int[] maxBounds = new int[2];
    public static int[] offset = new int[2];
    public static int trackCount;
    public static int[] angles = new int[4];
    public static int[] radii = new int[4];
    public static boolean[] keyPressed = new boolean[4];
    public static int drift;
    public static int spin;
    public static int[] boundsMin2 = new int[2];

    public static int[] boundsMax2 = new int[2];
    public static byte activeSlot;
    public static int limitA;
    public static int limitB;
    public static int limitC;
    public static int limitD;
    public static int limitE;
    public static int timerA;
    public static int timerB;
    public static int decayA;
    public static int decayB;
    public static int fallDelay;
    public static int maxDrift;
    public static int maxRadius;
    public static int minRadius;
    public static int spinStep;

    public static int pendingAction;

    public static int[][] offsets;
    public static Sprite[] cachedSprites;
    public static short[] cachedX;
    public static short[] cachedY;
    public static boolean[] flags3;
    public static byte[][] frameTable2;
    public static byte[] frameCounts;
    public static int[] fromPoint;
    public static int[] maxBox;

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
            timer = limitA;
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

}
