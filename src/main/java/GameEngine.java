import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Stack;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameEngine {

    public static GameCanvas engine;
    public static int gameState = 0;
    public static int nextGameState;
    public static int tickCount = 0;
    public static int screenHeight;
    public static int screenWidth;
    private static String languageCode = null;
    public static MIDlet midlet;
    public static int menuIndex = 0;
    public static int optionCount = 2;
    public static int scrollOffset;
    public static int cursorX;
    public static int cursorY;
    public static String titleText;
    public static int textLines;
    private static String versionText;
    private static String vendorText;
    public static String menuText;
    public static String helpText;
    public static String aboutText;
    private static Node previousScreen;
    public static String[] menuItems;
    public static String scoreLabel;
    public static String levelLabel;
    public static String livesLabel;
    public static Node activeScreen = null;
    private static String[] textStrings;
    private static String loadingText;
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
    public static int keyPressed;
    private static Stack screenStack;
    private static String errorText;
    public static long startTime = 0L;
    private static String pauseText;
    public static boolean[] soundFlags = new boolean[4];
    public static Sprite[] sprites;
    public static int[][][] grid;
    public static int[][] offsets;
    public static short[][][] levelTables;
    public static short[] levelIndex;
    public static int elapsedTicks;
    private static boolean[] timerActive;
    private static int[] startOffsets;
    private static int[] endOffsets;
    private static int[][] gridA;
    private static int[][] gridB;
    public static int recordCount;
    public static Random random;
    public static byte[] sineTable;
    public static int[] tempVector;
    private static String[] messages;
    private static int messageIndex;
    private static Font messageFont;
    public static int gameMode;
    public static int difficulty;
    public static int categoryIndex;
    public static int[][] gridSlots;
    public static Sprite[] cachedSprites;
    public static short[] cachedX;
    public static short[] cachedY;
    public static byte[][] frameTable2;
    public static byte[] frameCounts;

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
        endOffsets[n] = 0;
        startOffsets[n] = n2;
        timerActive[n] = true;
    }

    private static void startRepeatingTimer(final int n, final int n2)
    {
        startTimer(n, n2);
        endOffsets[n] = n2;
    }

    // Returns true when the timer expires during this tick
    private static boolean tickTimer(final int n, final int n2)
    {
        boolean b = false;
        if (timerActive[n])
        {
            startOffsets[n] -= n2;
            if (startOffsets[n] <= 0)
            {
                if (endOffsets[n] > 0)
                {
                    startOffsets[n] += endOffsets[n];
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
                gridA[i][j] = dataInputStream.readInt();
                gridB[i][j] = dataInputStream.readInt();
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
                dataOutputStream.writeInt(gridA[i][j]);
                dataOutputStream.writeInt(gridB[i][j]);
            }
        }
    }

    private static void clearHighScores()
    {
        for (int i = 0; i < 6; ++i)
        {
            for (int j = 0; j < 5; ++j)
            {
                gridA[i][j] = 0;
                gridB[i][j] = 0;
            }
        }
    }

    private static boolean isNewHighScore(final int n)
    {
        return n > gridA[gameMode * 3 + categoryIndex][4];
    }

    private static void insertHighScore(final int n, final int n2)
    {
        final int n3 = gameMode * 3 + categoryIndex;
        final int highScoreRank = findHighScoreRank(n);
        for (int i = 4; i > highScoreRank; --i)
        {
            gridA[n3][i] = gridA[n3][i - 1];
            gridB[n3][i] = gridB[n3][i - 1];
        }
        gridA[n3][highScoreRank] = n;
        gridB[n3][highScoreRank] = n2;
    }

    private static int findHighScoreRank(final int n)
    {
        final int n2 = gameMode * 3 + categoryIndex;
        for (int i = 4; i > 0; --i)
        {
            if (n > gridA[n2][i] && n <= gridA[n2][i - 1])
            {
                return i;
            }
        }
        return 0;
    }

    private static int[] getHighScores(final int n)
    {
        return gridA[n];
    }

    private static int[] getHighScoreLevels(final int n)
    {
        return gridB[n];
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

}
