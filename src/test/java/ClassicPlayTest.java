import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * Classic play (gameMode 0): the player, shots, mushrooms, the centipede (Enemy), spider, flea, scorpion, score,
 * lives, waves and game over. Situations are set up through GameMenu's statics while the pause menu holds the game;
 * the game's own loop then plays the rule out.
 */
public class ClassicPlayTest {
    /**
     * One board cell in fixed point: 15 px at 1024 per pixel, the same size Enemy uses.
     */
    static final int CELL = 15360;

    @Test
    public void classicGameFromTheMainMenuMovesShootsAndScores() throws Exception {
        Phone.start("BYPASS_INTRO: true");
        Phone.toMainMenu();
        Phone.choose("Classic Mode");
        assertEquals(10, Phone.screen());
        Phone.choose("Normal");
        assertEquals(9, Phone.screen());
        Phone.choose("Classic");
        assertEquals(11, Phone.screen());
        Phone.press(Phone.FIRE);
        Phone.waitFor("classic play", 30000, () -> playing() && Phone.num("gameState") == 1);
        assertEquals(0, Phone.num("gameMode"));
        assertEquals(3, Phone.num("lives"));
        assertEquals(12, Phone.num("enemyCount"));

        // (random mushrooms in the player's rows would stop the moves, and the spider might take a life: clear
        // the rows and keep the spider off)
        pause();
        for (int r = 20; r < 23; r++) {
            for (int c = 0; c < 21; c++) {
                mushroom(r, c, 0);
            }
        }
        Phone.set("maxSpiders", 0);
        ((int[][]) Phone.get("spiderBodies"))[0][15] = 0;
        resume();
        int[] player = (int[]) Phone.get("playerBody");
        int x = player[0];
        Phone.hold(Phone.RIGHT, 400);
        assertTrue("RIGHT moves the player right", player[0] > x);
        x = player[0];
        Phone.hold(Phone.LEFT, 400);
        assertTrue("LEFT moves the player left", player[0] < x);
        // up and down within the player's rows (the player may start at either end of them)
        Phone.hold(Phone.DOWN, 300);
        int y = player[1];
        Phone.hold(Phone.UP, 300);
        assertTrue("UP moves the player up", player[1] < y);
        y = player[1];
        Phone.hold(Phone.DOWN, 300);
        assertTrue("DOWN moves the player down", player[1] > y);

        // shots fly up from the player (the classic mode fires on its own; FIRE changes nothing)
        Phone.press(Phone.FIRE);
        Phone.waitFor("a shot", 5000, () -> ((int[][]) Phone.get("shotBodies"))[0][15] == 1);
        // Up to 90 s, because nothing aims the shots at the chain.
        Phone.waitFor("a segment shot", 90000, () -> {
            for (int i = 0; i < Phone.num("enemyCount"); i++) {
                int s = state(i);
                if (s == 3 || s == 4) {
                    return true;
                }
            }
            return false;
        });
        // At least a body's 10 points.
        assertTrue(Phone.num("score") >= 10);
        assertEquals(0, Phone.num("gameMode"));
    }

    @Test
    public void shotSegmentSplitsTheChainAndLeavesAMushroomThatTheNewHeadTurnsAt() throws Exception {
        startClassic();
        pause();
        quietBoard(true);
        ((int[]) Phone.get("playerBody"))[0] = centre(23, 0)[0]; // the player's own shots far from the chain
        // five segments going left in row 12, each 3 px past its cell centre; a shot just under the middle one
        chain(5, 12, 13, 0, 3072, 15 * 1024);
        int[] shot = ((int[][]) Phone.get("shotBodies"))[0];
        int[] body = centre(12, 15);
        // Going left, segment 2 stands 3 px past its centre, so this is its x; the shot starts 10
        // px below it.
        shot[0] = body[0] - 3072;
        shot[1] = body[1] + 10240;
        shot[15] = 1;
        int score = Phone.num("score");
        resume();
        Phone.waitFor("the body hit", 10000, () -> state(2) == 4 || state(2) == 3);
        assertEquals("a body scores 10", score + 10, Phone.num("score"));
        assertEquals(0, state(0));
        assertEquals("the one ahead is a tail now", 2, state(1));
        assertEquals("the one behind is a head now", 0, state(3));
        assertEquals(2, state(4));
        assertEquals(Arrays.asList(12, 15), Arrays.asList(at(2)[0], at(2)[1]));
        // Follow the new head until the dying segment has become a mushroom (state 3).
        List<List<Integer>> newHead = trace(3, 10000, () -> state(2) == 3);
        assertTrue("a mushroom grows where the segment died", cell(12, 15)[0] != 0);
        // the new head does not go into the dying segment: it goes down a row and back the other way
        newHead.addAll(trace(3, 10000, () -> at(3)[1] >= 18));
        assertFalse(newHead.toString(), newHead.contains(Arrays.asList(12, 15)));
        // (13,16): it stood past column 16's centre, came back to that centre because the next
        // cell was blocked, and dropped a row.
        assertTrue(newHead.toString(), newHead.contains(Arrays.asList(13, 16)));
        assertEquals(13, at(3)[0]);
        assertEquals("the tail follows its new head", 13, at(4)[0]);
        // the front part goes on its way left
        assertEquals(12, at(0)[0]);
        assertTrue(at(0)[1] < 12);
    }

    @Test
    public void chainDropsARowAndTurnsAtAMushroomAndAtTheEdge() throws Exception {
        startClassic();
        pause();
        quietBoard(false);
        // a head and two segments going right in row 5 towards a mushroom in column 18
        mushroom(5, 18, 1);
        // Head in column 14 with the others in 13 and 12; 75 px a second is 5 cells a second.
        chain(3, 5, 14, 6, 0, 75 * 1024);
        resume();
        List<List<Integer>> head = trace(0, 20000, () -> at(0)[0] == 7 && at(0)[1] == 3);
        List<List<Integer>> expected = new ArrayList<List<Integer>>();
        for (int c = 14; c <= 17; c++) {
            expected.add(Arrays.asList(5, c));
        }
        for (int c = 17; c >= 0; c--) {
            expected.add(Arrays.asList(6, c));
        }
        for (int c = 0; c < 3; c++) {
            expected.add(Arrays.asList(7, c));
        }
        // The turns are before the mushroom, down, at the left edge, and down again.
        assertPath(expected, head, Arrays.asList(5, 17), Arrays.asList(6, 17), Arrays.asList(6, 0), Arrays.asList(7, 0));
        // the segments behind go the same way, one cell apart
        assertEquals(Arrays.asList(7, 2), Arrays.asList(at(1)[0], at(1)[1]));
        assertEquals(Arrays.asList(7, 1), Arrays.asList(at(2)[0], at(2)[1]));
        // Shots are off, so the mushroom is untouched.
        assertEquals(1, cell(5, 18)[0]);
    }

    @Test
    public void mushroomTakesFourShotsAndALostLifeRestoresDamagedOnesAtFivePointsEach() throws Exception {
        startClassic();
        pause();
        quietBoard(true);
        // A head with speed 0 keeps the wave alive without moving.
        chain(1, 0, 0, 6, 0, 0); // a centipede of one head standing in the corner
        // In column 10, the shots' column, with nothing between it and the player.
        mushroom(2, 10, 1);
        int score = Phone.num("score");
        resume();
        List<Integer> stages = new ArrayList<Integer>();
        Phone.waitFor("the mushroom shot away", 20000, () -> {
            int stage = cell(2, 10)[0];
            if (stages.isEmpty() || stages.get(stages.size() - 1) != stage) {
                stages.add(stage);
            }
            return stage == 0;
        });
        // Each shot raises the type by one; the shot after type 4 clears it.
        assertEquals("stages of the mushroom in the shots' way", Arrays.asList(1, 2, 3, 4, 0), stages);
        assertEquals("1 point for the last shot", score + 1, Phone.num("score"));

        // three damaged mushrooms (shot twice, three times, twice), a poisoned one and a whole one; a head comes
        // along the bottom row at the player
        pause();
        quietBoard(false);
        mushroom(3, 3, 3);
        mushroom(8, 15, 4);
        mushroom(22, 6, 3);
        mushroom(9, 8, 1);
        cell(9, 8)[6] = 1;
        mushroom(4, 17, 1);
        // Going left along row 23 from column 14, into the player in column 10.
        chain(1, 23, 14, 0, 0, 75 * 1024);
        int before = Phone.num("score");
        assertEquals(3, Phone.num("lives"));
        resume();
        Phone.waitFor("the player hit", 10000, () -> Phone.num("gameState") == 2);
        assertEquals(2, Phone.num("lives"));
        Phone.waitFor("play again", 20000, () -> Phone.num("gameState") == 1);
        // The three damaged ones (types 3, 4, 3) score 5 each; the poisoned and the whole one
        // score nothing.
        assertEquals("5 points for each damaged mushroom", before + 15, Phone.num("score"));
        assertEquals(1, cell(3, 3)[0]);
        assertEquals(1, cell(8, 15)[0]);
        assertEquals(1, cell(22, 6)[0]);
        assertEquals(1, cell(9, 8)[0]);
        assertEquals("the poisoned one is cured", 0, cell(9, 8)[6]);
        assertEquals(1, cell(4, 17)[0]);
        int mushrooms = 0;
        for (int r = 0; r < 24; r++) {
            for (int c = 0; c < 21; c++) {
                mushrooms += cell(r, c)[0] != 0 ? 1 : 0;
            }
        }
        // Only the five placed mushrooms remain; losing the life added none and took none.
        assertEquals("the board is kept", 5, mushrooms);
        // the wave starts again: a whole new centipede, and the player shoots again
        assertEquals(0, Phone.num("waveIndex"));
        assertEquals(12, Phone.num("enemyCount"));
        for (int i = 0; i < 12; i++) {
            assertTrue(state(i) != 3);
        }
        Phone.waitFor("a shot", 5000, () -> ((int[][]) Phone.get("shotBodies"))[0][15] == 1);
        assertEquals(2, Phone.num("lives"));
    }

    @Test
    public void anExtraLifeAtEach10000Points() throws Exception {
        startClassic();
        pause();
        quietBoard(true);
        chain(1, 0, 0, 6, 0, 0);
        // Pairs of before and after one point: 9999 to 10000 and 19999 to 20000 cross a mark, but
        // 19998 to 19999 does not.
        int[] score = {9999, 10000, 19998, 19999, 19999, 20000};
        int[] lives = {3, 4, 4, 4, 4, 5};
        for (int i = 0; i < score.length; i += 2) {
            if (i > 0) {
                pause();
            }
            Phone.set("score", score[i]);
            Phone.set("lives", lives[i]);
            mushroom(15, 10, 4); // one shot clears it: 1 point
            resume();
            Phone.waitFor("the mushroom shot away", 10000, () -> cell(15, 10)[0] == 0);
            assertEquals(score[i + 1], Phone.num("score"));
            assertEquals("lives at " + score[i + 1], lives[i + 1], Phone.num("lives"));
        }
    }

    @Test
    public void spiderScores900600Or300ByItsDistanceAndALabelShowsIt() throws Exception {
        startClassic();
        pause();
        quietBoard(true);
        chain(1, 0, 0, 6, 0, 0);
        int[] spider = ((int[][]) Phone.get("spiderBodies"))[0];
        // Each row with its points: 1, 3 and 5 rows above the player's row 23.
        int[][] rowsPoints = {{22, 900}, {20, 600}, {18, 300}};
        for (int[] rp : rowsPoints) {
            if (rp != rowsPoints[0]) {
                pause();
            }
            // a spider standing in the shots' way, rp[0] rows up (the player is in row 23)
            int[] at = centre(rp[0], 10);
            spider[0] = at[0];
            spider[1] = at[1];
            spider[15] = 1;
            spider[16] = 0;
            spider[21] = 23;
            int before = Phone.num("score");
            resume();
            Phone.waitFor("the spider shot", 10000, () -> spider[15] == 0);
            assertEquals("spider " + (23 - rp[0]) + " rows away", before + rp[1], Phone.num("score"));
            int labels = Phone.num("activeLabels");
            assertTrue(labels > 0);
            // The newest label shows the points scored.
            assertEquals(rp[1], ((int[]) Phone.get("labelValues"))[labels - 1]);
        }
        assertEquals(3, Phone.num("lives"));
    }

    @Test
    public void fleaDropsMushroomsAndDiesOnItsSecondHitFor200() throws Exception {
        startClassic();
        pause();
        quietBoard(false);
        chain(1, 0, 0, 6, 0, 0);
        int[] flea = ((int[][]) Phone.get("fleaBodies"))[0];
        // fleas may drop mushrooms while they cover less than 100% of the board (the first wave has no fleas)
        Phone.set("fleaStartCover", -1);
        Phone.set("fleaStopCover", 1024);
        // a flea falling down column 3, to drop 4 mushrooms
        invoke(null, "spawnFlea", flea, 3, 60 * 1024, 150 * 1024, 4);
        resume();
        Phone.waitFor("the flea down", 20000, () -> flea[15] == 0);
        int dropped = 0;
        for (int r = 0; r < 24; r++) {
            for (int c = 0; c < 21; c++) {
                if (cell(r, c)[0] != 0) {
                    // Every mushroom found must be in the flea's column 3.
                    assertEquals("a mushroom off the flea's way at " + r + "," + c, 3, c);
                    dropped++;
                }
            }
        }
        assertEquals(4, dropped);

        // a slow flea in the shots' way: the first hit only speeds it up
        pause();
        quietBoard(true);
        // A slow flea in column 10, the shots' column, that drops nothing; after the first hit its
        // speed (flea[16]) is the second value.
        invoke(null, "spawnFlea", flea, 10, 20 * 1024, 30 * 1024, 0);
        int before = Phone.num("score");
        resume();
        Phone.waitFor("the flea hit", 10000, () -> flea[19] >= 1);
        assertEquals(1, flea[15]);
        assertEquals(30 * 1024, flea[16]);
        assertEquals(before, Phone.num("score"));
        Phone.waitFor("the flea hit again", 10000, () -> flea[15] == 0);
        assertEquals(before + 200, Phone.num("score"));
        assertEquals(3, Phone.num("lives"));
    }

    @Test
    public void scorpionPoisonsMushroomsAndAPoisonedMushroomSendsTheHeadDown() throws Exception {
        startClassic();
        pause();
        quietBoard(false);
        mushroom(5, 4, 1);
        mushroom(5, 12, 2);
        mushroom(6, 8, 1);
        // Column 3 below the poisoned row, which the diving head passes straight through.
        mushroom(10, 3, 1);
        int[] scorpion = (int[]) Phone.get("scorpionBody");
        // Only mushrooms in row 5 get poisoned, so (6,8) and (10,3) stay as they were.
        invoke(null, "launchScorpion", scorpion, 5, true, 300 * 1024);
        chain(1, 5, 1, 6, 0, 0); // a head standing in row 5, facing right
        resume();
        Phone.waitFor("the scorpion across", 10000, () -> scorpion[15] == 0);
        assertEquals("poisoned", 1, cell(5, 4)[6]);
        assertEquals("poisoned", 1, cell(5, 12)[6]);
        assertEquals(0, cell(6, 8)[6]);
        assertEquals(0, cell(10, 3)[6]);

        // the head goes: at the poisoned mushroom it goes straight down to the bottom row
        pause();
        // Speed 0 from chain() kept the head standing while the scorpion crossed.
        invoke(enemy(0), "setSpeed", 150 * 1024);
        resume();
        List<List<Integer>> head = trace(0, 20000, () -> at(0)[0] == 23);
        head.add(Arrays.asList(at(0)[0], at(0)[1]));
        List<List<Integer>> expected = new ArrayList<List<Integer>>();
        expected.add(Arrays.asList(5, 1));
        expected.add(Arrays.asList(5, 2));
        for (int r = 5; r <= 23; r++) {
            expected.add(Arrays.asList(r, 3));
        }
        // It turns down at column 3, just before the poisoned mushroom in column 4.
        assertPath(expected, head, Arrays.asList(5, 3), Arrays.asList(6, 3), Arrays.asList(23, 3));
        // then it goes along the bottom, back the other way
        trace(0, 10000, () -> at(0)[1] == 1);
        assertEquals(23, at(0)[0]);

        // a scorpion shot: 1000
        pause();
        quietBoard(true);
        chain(1, 0, 0, 6, 0, 0);
        invoke(null, "launchScorpion", scorpion, 12, false, 20 * 1024);
        // Slow and placed at column 12, it crosses column 10, where the shots fly.
        scorpion[0] = centre(12, 12)[0];
        int before = Phone.num("score");
        resume();
        Phone.waitFor("the scorpion shot", 10000, () -> scorpion[15] == 0);
        assertEquals(before + 1000, Phone.num("score"));
    }

    @Test
    public void aClearedWaveStartsTheNext() throws Exception {
        startClassic();
        pause();
        quietBoard(true);
        mushroom(2, 2, 1);
        // One fixed-point unit a second: it barely moves from column 10.
        chain(1, 12, 10, 6, 0, 1); // the last head, (all but) standing in the shots' way
        int before = Phone.num("score");
        assertEquals(1, Phone.num("level"));
        resume();
        Phone.waitFor("the head shot", 10000, () -> state(0) == 4 || state(0) == 3);
        assertEquals("a head scores 100", before + 100, Phone.num("score"));
        // gameState 3 is the pause between waves.
        Phone.waitFor("the wave cleared", 10000, () -> Phone.num("gameState") == 3);
        assertEquals(2, Phone.num("level"));
        Phone.waitFor("the next wave", 10000, () -> Phone.num("gameState") == 1);
        assertEquals(1, Phone.num("waveIndex"));
        // the second wave: 12 segments, two of them heads (the chain's and one on its own)
        assertEquals(12, Phone.num("enemyCount"));
        int heads = 0;
        for (int i = 0; i < 12; i++) {
            assertTrue(state(i) != 3 && state(i) != 4);
            heads += state(i) == 0 ? 1 : 0;
        }
        assertEquals(2, heads);
        assertEquals("the board stays", 1, cell(2, 2)[0]);
        assertEquals(3, Phone.num("lives"));
    }

    @Test
    public void theLastLifeLostEndsTheGame() throws Exception {
        startClassic();
        pause();
        quietBoard(false);
        Phone.set("lives", 1);
        chain(1, 23, 14, 0, 0, 75 * 1024); // a head coming along the bottom row at the player
        int score = Phone.num("score");
        resume();
        Phone.waitFor("the player hit", 10000, () -> Phone.num("gameState") == 2);
        assertEquals(0, Phone.num("lives"));
        Phone.waitFor("game over", 20000, () -> Phone.page() == 1);
        assertEquals("Game Over", Phone.get("caption"));
        assertEquals("Score : " + score + "\n\nWave : 1", Phone.items()[0]);
    }

    // ---------------------------------------------------------------------------------------------------------
    // helpers

    static boolean playing() {
        return Phone.num("state") == 2 && Phone.page() == 0;
    }

    /** Starts a classic game (Normal speed, first level) from the main menu. */
    static void startClassic() throws Exception {
        Phone.start("BYPASS_INTRO: true");
        Phone.toMainMenu();
        Phone.startGame("Classic Mode", "Normal", "Classic");
    }

    /** Opens the pause menu: the game stands still until resume(). */
    static void pause() throws Exception {
        // The same key opens and closes the pause menu.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the pause menu", 10000, () -> Phone.page() == 3);
    }

    static void resume() throws Exception {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("play again", 10000, ClassicPlayTest::playing);
    }

    /**
     * (paused) An empty board and no spider, flea or scorpion; the player in column 10 of the bottom row; its
     * shots on or off.
     */
    static void quietBoard(boolean shots) {
        for (int r = 0; r < 24; r++) {
            for (int c = 0; c < 21; c++) {
                mushroom(r, c, 0);
                cell(r, c)[6] = 0;
            }
        }
        Phone.set("maxSpiders", 0);
        for (int[] spider : (int[][]) Phone.get("spiderBodies")) {
            spider[15] = 0;
        }
        for (int[] flea : (int[][]) Phone.get("fleaBodies")) {
            flea[15] = 0;
        }
        ((int[]) Phone.get("scorpionBody"))[15] = 0;
        Phone.set("scorpionEnabled", false);
        int[] player = (int[]) Phone.get("playerBody");
        player[0] = 10 * CELL + CELL / 2;
        player[1] = 24 * CELL - (player[3] >> 1);
        int[][] balls = (int[][]) Phone.get("shotBodies");
        for (int[] ball : balls) {
            ball[15] = 0;
        }
        // A shotCount of 0 stops the player's shots.
        Phone.set("shotCount", shots ? 1 : 0);
    }

    static int[] cell(int r, int c) {
        return ((int[][][]) Phone.get("grid"))[r][c];
    }

    static void mushroom(int r, int c, int type) {
        invoke(null, "setTileType", cell(r, c), type);
    }

    static Object enemy(int i) {
        return ((Object[]) Phone.get("enemies"))[i];
    }

    static int state(int i) {
        return Phone.field(enemy(i), "state");
    }

    /** Board row and column of a segment's centre. */
    static int[] at(int i) {
        return new int[] {Phone.field(enemy(i), "cellRow"), Phone.field(enemy(i), "cellColumn")};
    }

    /** Calls a method of a segment, or of GameMenu when target is null (overloads told apart by int[] arguments). */
    static Object invoke(Object target, String name, Object... args) {
        // Overloads are told apart this way: an int[] or int[][] parameter takes only that array
        // type, and any other parameter takes anything but int[].
        Class<?> type = target == null ? Phone.game : target.getClass();
        for (Method m : type.getDeclaredMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            boolean fits = true;
            for (int i = 0; i < args.length; i++) {
                fits &= types[i] == int[].class ? args[i] instanceof int[]
                        : types[i] == int[][].class ? args[i] instanceof int[][] : !(args[i] instanceof int[]);
            }
            if (fits) {
                try {
                    // This reaches private methods too; invokeWithArguments unboxes the Integer
                    // arguments.
                    m.setAccessible(true);
                    MethodHandle h = MethodHandles.lookup().unreflect(m);
                    if (target != null) {
                        // A segment's method is bound to that segment; a null target calls a
                        // static method.
                        h = h.bindTo(target);
                    }
                    return h.invokeWithArguments(args);
                } catch (Throwable e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    static int[] centre(int r, int c) {
        return new int[] {c * CELL + CELL / 2, r * CELL + CELL / 2};
    }

    /**
     * (paused) The centipede becomes one chain of n segments in row r, its head in column c, going left (dir 0) or
     * right (dir 6), dx fixed-point units past the head's cell centre; speed in fixed point per second.
     */
    static void chain(int n, int r, int c, int dir, int dx, int speed) {
        Phone.set("enemyCount", n);
        // Going right, the segments behind stand in lower columns.
        int back = dir == 6 ? -1 : 1;
        for (int i = 0; i < n; i++) {
            int[] pos = centre(r, c + i * back);
            // dx moves each segment forwards along its way.
            pos[0] -= back * dx;
            // Index 0 is the head, the last one the tail, the rest bodies; a chain of one is just
            // a head.
            invoke(enemy(i), "init", i, i == 0 ? 0 : (i == n - 1 ? 2 : 1), pos, dir);
            invoke(enemy(i), "setSpeed", speed);
        }
    }

    /**
     * The cells traced are the expected way in order (some may be missed between samples), with the given ones.
     */
    @SafeVarargs
    static void assertPath(List<List<Integer>> expected, List<List<Integer>> traced, List<Integer>... musts) {
        // traced must follow expected in order: skipping ahead is allowed, going back is not.
        // Every must has to appear.
        int at = 0;
        for (List<Integer> cell : traced) {
            while (at < expected.size() && !expected.get(at).equals(cell)) {
                at++;
            }
            assertTrue("went " + traced + ", not along " + expected, at < expected.size());
        }
        for (List<Integer> must : musts) {
            assertTrue("went " + traced + ", not through " + must, traced.contains(must));
        }
    }

    /** Cells a segment goes through, in order, while the condition is false (sampled every 20 ms). */
    static List<List<Integer>> trace(int i, long ms, BooleanSupplier until) throws Exception {
        List<List<Integer>> cells = new ArrayList<List<Integer>>();
        long end = System.currentTimeMillis() + ms;
        // If the condition is already true at the start, the list comes back empty.
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; segment " + i + " went " + cells);
            }
            int[] rc = at(i);
            List<Integer> now = Arrays.asList(rc[0], rc[1]);
            // Only changes of cell are kept.
            if (cells.isEmpty() || !cells.get(cells.size() - 1).equals(now)) {
                cells.add(now);
            }
            Thread.sleep(20);
        }
        return cells;
    }
}
