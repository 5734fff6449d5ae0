import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PowerUpModeTest {
    /**
     * One 15-pixel board cell in positions that carry 10 fraction bits: 15 << 10 = 15360. So 12 *
     * CELL = 184320 is the top edge of row 12.
     */
    static final int CELL = 15 << 10;
    /** Colours of the HUD icons (sprites/powerups.txt). */
    static final int TORNADO_ICON = 0x40c0ff;

    static void toPlay(String... properties) throws Exception {
        // One more slot, so BYPASS_INTRO is appended after the caller's properties.
        String[] all = Arrays.copyOf(properties, properties.length + 1);
        all[properties.length] = "BYPASS_INTRO: true";
        Phone.start(all);
        Phone.toMainMenu();
        Phone.startGame("Power-Up Mode", "Normal", "Classic");
        settled();
    }

    /** The player is placed above its rows (20-23 of the board) and comes down into them in the first frames. */
    static void settled() throws Exception {
        Phone.waitFor("the player in its rows", 10000, () -> playerRow() >= 20);
    }

    /** Pause menu, Restart, Yes: the level starts again with no power-up. */
    static void restart() throws Exception {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the pause menu", 10000, () -> Phone.page() == 3);
        Phone.choose("Restart");
        Phone.waitFor("the restart question", 10000, () -> Phone.page() == 8);
        Phone.choose("Yes");
        Phone.waitFor("play again", 20000, () -> Phone.page() == 0 && Phone.num("gameState") == 1 && Phone.num("score") == 0);
        settled();
    }

    /** No spiders or fleas come (they could take a life at random). */
    static void calm() {
        // Slot 15 of a creature is the slot the tests wait on to become 0 when it is shot or
        // eaten. Here it is zeroed for every flea and spider.
        Phone.set("maxSpiders", 0);
        Phone.set("fleaStartCover", -1);
        Phone.set("fleasDropping", false);
        for (int[] flea : (int[][]) Phone.get("fleaBodies")) {
            flea[15] = 0;
        }
        for (int[] spider : (int[][]) Phone.get("spiderBodies")) {
            spider[15] = 0;
        }
    }

    /** Calm, no shots and no mushrooms above the player's rows: only the power-up acts. */
    static void quiet() {
        calm();
        Phone.set("shotCount", 0);
        // Clears rows 0 to 22 in columns 0 to 20. Row 23 keeps its mushrooms.
        for (int r = 0; r < 23; r++) {
            for (int c = 0; c < 21; c++) {
                mushroom(r, c, 0);
            }
        }
    }

    static void mushroom(int row, int col, int type) {
        // setTileType receives the cell's own array and changes it in place.
        Phone.call("setTileType", grid()[row][col], type);
    }

    static int[][][] grid() {
        return (int[][][]) Phone.get("grid");
    }

    static boolean isMushroom(int row, int col) {
        // A cell holds a mushroom when its slot 0 is non-zero.
        return grid()[row][col][0] != 0;
    }

    static int[] player() {
        return (int[]) Phone.get("playerBody");
    }

    static int playerRow() {
        // Drops the 10 fraction bits, then divides by the 15-pixel cell. Example: y = 310000 gives
        // 302 pixels, which is row 20.
        return (player()[1] >> 10) / 15;
    }

    static int playerCol() {
        return (player()[0] >> 10) / 15;
    }

    static int[] obj(String name) {
        return (int[]) Phone.get(name);
    }

    /** What catching a pickup of this type does (resolveCollision, kind 5). */
    static void give(int type) {
        // Held but not active, so the next FIRE sets it off.
        Phone.call("setPowerUp", type);
        Phone.call("setPowerUpActive", false);
    }

    /** A spider (or the scorpion) standing still at (row, col). */
    static int[] place(int[] creature, int row, int col) {
        // getCellCenter writes the cell's centre coordinates into the creature's array.
        Phone.call("getCellCenter", row, col, creature);
        creature[16] = 0;
        creature[15] = 1;
        return creature;
    }

    /** Paints the canvas as the phone would (the headless emulator paints nothing itself). */
    static int[] paint() throws Throwable {
        int w = Phone.num("screenWidth"), h = Phone.num("screenHeight");
        Image image = Image.createImage(w, h);
        // Marks a repaint as pending before the canvas's paint is called directly.
        Phone.set("repaintPending", true);
        invoke(Phone.get("engine"), "paint", image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }

    /**
     * Public methods only. Takes the first with one parameter and this name.
     */
    static Object invoke(Object target, String method, Object arg) throws Throwable {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == 1) {
                return MethodHandles.lookup().unreflect(m).invoke(target, arg);
            }
        }
        throw new AssertionError("no method " + method);
    }

    /** How many pixels of the HUD's power-up icon place (13 x 13 at the top, left of the life icon and the lives) have this colour. */
    static int iconPixels(int colour) throws Throwable {
        int digit = (Integer) invoke(Phone.get("hudStyle"), "charWidth", '9');
        // Lives are shown as lives - 1, never below 0. With 3 lives the text is "2", one digit
        // wide.
        int livesWidth = digit * String.valueOf(Math.max(0, Phone.num("lives") - 1)).length();
        int w = Phone.num("screenWidth");
        // Example: width 240, digit 6, life icon 12 gives left = 240 - 6 - 12 - 13 - 2 = 207.
        int left = w - livesWidth - Phone.field(Phone.get("lifeIcon"), "regionWidth") - 13 - 2;
        int[] rgb = paint();
        int n = 0;
        for (int y = 0; y < 13; y++) {
            for (int x = left; x < left + 13; x++) {
                // The alpha byte is masked off before the colour is compared.
                if ((rgb[y * w + x] & 0xffffff) == colour) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void pickupFromAShotSpiderIsCaughtShownFiredAndExplained() throws Throwable {
        toPlay();
        // level 0 of Power-Up Mode offers the tornado and the triple shot
        assertEquals(2, Phone.num("powerUpTypeCount"));
        assertArrayEquals(new int[] {0, 6}, Arrays.copyOf((int[]) Phone.get("powerUpTypes"), 2));
        // 8 before any pickup is caught. Catching the tornado brings it to 0.
        assertEquals(8, Phone.num("pendingAction"));
        assertEquals(0, iconPixels(TORNADO_ICON));

        calm();
        // A byte, since set() does not narrow an int.
        Phone.set("powerUpTypeCount", (byte) 1); // from here on only the tornado drops
        // Four rows above the player in its own column, in the gun's line of fire.
        int[] spider = place(((int[][]) Phone.get("spiderBodies"))[0], playerRow() - 4, playerCol());
        // the gun shoots the spider; the pickup it drops falls onto the player
        Phone.waitFor("the spider shot", 10000, () -> spider[15] == 0);
        assertTrue(Phone.num("score") >= 300);
        Phone.waitFor("the tornado caught", 10000, () -> Phone.num("pendingAction") == 0);
        for (int[] pickup : (int[][]) Phone.get("pickupBodies")) {
            // Slot 16 is 0 for every pickup once the tornado is caught.
            assertEquals(0, pickup[16]);
        }
        // More than half of the 169 icon pixels, that is at least 85.
        assertTrue(iconPixels(TORNADO_ICON) > 13 * 13 / 2); // a shot or a creature may fly over it

        // key 1: what the tornado does
        Phone.press('1');
        Phone.waitFor("the hint", 10000, () -> Phone.page() == 9);
        assertEquals("Tornado", Phone.get("caption"));
        assertEquals("Press FIRE to send a tornado that clears the way.", Phone.items()[0]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("play", 10000, () -> Phone.page() == 0);

        // FIRE sends the tornado; LEFT steers it (the player stays) into a mushroom
        int row = playerRow(), col = playerCol(), x = player()[0];
        mushroom(row, col - 3, 1);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the tornado", 10000, () -> obj("tornadoBody")[16] == 1);
        assertTrue((Boolean) Phone.get("actionLocked"));
        // LEFT is held again for 300 ms on each poll until the mushroom is gone.
        Phone.waitFor("the mushroom blown away", 10000, () -> {
            try {
                Phone.hold(Phone.LEFT, 300);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return !isMushroom(row, col - 3);
        });
        assertEquals(x, player()[0]);
    }

    static void waitUntil(String what, java.util.function.BooleanSupplier condition) throws Exception {
        Phone.waitFor(what, 15000, condition);
    }

    @Test
    public void eachPowerUpOfTheLevelsDoesItsWorkWhenFired() throws Exception {
        // One game throughout. A restart between power-ups starts each one with none held.
        toPlay();
        laser();
        restart();
        snakes();
        restart();
        bomb();
        restart();
        missile();
        restart();
        mines();
        restart();
        tripleShot();
        restart();
        orbs();
    }

    /** Laser: FIRE clears the player's column, only that one. */
    static void laser() throws Exception {
        quiet();
        int col = playerCol();
        give(1);
        for (int r = 3; r < 16; r++) {
            mushroom(r, col, 1);
        }
        // A mushroom two columns aside must survive the laser.
        mushroom(10, col + 2, 1);
        Phone.press(Phone.FIRE);
        waitUntil("the laser's column cleared", () -> {
            for (int r = 3; r < 16; r++) {
                if (isMushroom(r, col)) {
                    return false;
                }
            }
            return true;
        });
        assertTrue(isMushroom(10, col + 2));
    }

    /** Snakes: FIRE lets a snake loose from the player; it eats the creature in its way. */
    static void snakes() throws Exception {
        quiet();
        int row = playerRow(), col = playerCol();
        give(2);
        int[] spider = place(((int[][]) Phone.get("spiderBodies"))[0], row - 1, col + 2);
        Phone.press(Phone.FIRE);
        waitUntil("the snake", () -> trailActive(0));
        waitUntil("the spider eaten", () -> spider[15] == 0);
        assertTrue(diag(), Phone.num("score") >= 300);
    }

    /** Bomb: FIRE launches it, FIRE again blows it up with what is around it. */
    static void bomb() throws Exception {
        quiet();
        int col = playerCol();
        give(3);
        for (int r = 9; r < 12; r++) {
            for (int c = col - 1; c <= col + 1; c++) {
                mushroom(r, c, 1);
            }
        }
        // Far from the block, so it must survive the blast.
        mushroom(2, col + 8, 1);
        Phone.press(Phone.FIRE);
        int[] bomb = obj("bombBody");
        // At or above the top of row 12, that is within reach of the block in rows 9 to 11.
        waitUntil("the bomb at the mushrooms", () -> bomb[16] == 1 && bomb[1] <= 12 * CELL);
        Phone.press(Phone.FIRE);
        waitUntil("the bomb gone off", () -> bomb[16] == 0);
        for (int r = 9; r < 12; r++) {
            for (int c = col - 1; c <= col + 1; c++) {
                assertTrue(r + "," + c, !isMushroom(r, c));
            }
        }
        assertTrue(isMushroom(2, col + 8));
    }

    /** Missile: FIRE sends it up; it blows up at the first mushroom, with its neighbours. */
    static void missile() throws Exception {
        quiet();
        int col = playerCol();
        give(4);
        mushroom(8, col, 1);
        mushroom(8, col - 2, 1);
        mushroom(9, col + 2, 1);
        mushroom(8, col + 8, 1);
        Phone.press(Phone.FIRE);
        waitUntil("the missile", () -> obj("missileBody")[16] == 1);
        waitUntil("the missile gone off", () -> !isMushroom(8, col));
        assertTrue(!isMushroom(8, col - 2) && !isMushroom(9, col + 2));
        assertTrue(isMushroom(8, col + 8));
        assertEquals(0, obj("missileBody")[16]);
    }

    /** Mines: FIRE sends a mine up to the first mushroom; it sticks there and blows up a moment later. */
    static void mines() throws Exception {
        quiet();
        int col = playerCol();
        give(5);
        mushroom(10, col, 1);
        mushroom(10, col + 3, 1);
        Phone.press(Phone.FIRE);
        int[] mine = ((int[][]) Phone.get("mineBodies"))[0];
        waitUntil("the mine stuck", () -> mine[16] == 1 && mine[18] == 1);
        // Below the top of row 11, stuck under the mushroom in row 10.
        assertTrue(mine[1] > 11 * CELL);
        assertTrue(isMushroom(10, col) && isMushroom(10, col + 3));
        waitUntil("the mine gone off", () -> mine[16] == 0);
        assertTrue(!isMushroom(10, col) && !isMushroom(10, col + 3));
    }

    /** Triple shot: caught, the gun fires three shots at once, left, up and right. */
    static void tripleShot() throws Exception {
        quiet();
        give(6);
        // The triple shot takes effect on catching, without FIRE.
        assertEquals(3, Phone.num("shotCount"));
        int[][] shots = (int[][]) Phone.get("shotBodies");
        waitUntil("three shots", () -> shots[0][15] == 1 && shots[1][15] == 1 && shots[2][15] == 1);
        // Slot 18 signs the three directions: negative left, zero up, positive right.
        assertTrue(Arrays.deepToString(shots), shots[0][18] < 0 && shots[1][18] == 0 && shots[2][18] > 0);
    }

    /** Orbs: caught, four orbs circle the player and destroy the creatures they touch; used up, they are gone. */
    static void orbs() throws Exception {
        quiet();
        int row = playerRow(), col = playerCol();
        give(7);
        assertEquals(1, obj("orbsBody")[16]);
        int[][] spiders = (int[][]) Phone.get("spiderBodies");
        // Four cells two away from the player, up, down, left and right.
        int[][] around = {{row - 2, col}, {row + 2, col}, {row, col - 2}, {row, col + 2}};
        for (int i = 0; i < 4; i++) {
            place(spiders[i], around[i][0], around[i][1]);
        }
        waitUntil("the orbs used up", () -> obj("orbsBody")[16] == 0);
        for (int i = 0; i < 4; i++) {
            assertEquals(diag(), 0, spiders[i][15]);
        }
        // Used-up orbs leave pendingAction at 8 again, with no life lost.
        assertEquals(8, Phone.num("pendingAction"));
        assertEquals(1, Phone.num("gameState"));
        assertEquals(3, Phone.num("lives"));
    }

    @Test
    public void thePowerUpTimerHoldsFireBackUntilItRunsOut() throws Exception {
        toPlay();
        quiet();
        give(0);
        Phone.press(Phone.FIRE);
        int[] tornado = obj("tornadoBody");
        waitUntil("the tornado", () -> tornado[16] == 1);
        // while the tornado blows, its timer stays full
        Thread.sleep(500);
        assertTrue((Boolean) Phone.get("actionLocked"));
        // 500 ms after firing, the timer is still above 2500.
        assertTrue(Phone.num("powerUpTimer") > 2500);
        // Setting slot 19 to 1 ends the tornado early.
        tornado[19] = 1; // the tornado's own 10 s are up
        waitUntil("the tornado back", () -> tornado[16] == 0);
        // the timer runs on: FIRE does nothing
        assertTrue((Boolean) Phone.get("actionLocked"));
        Phone.press(Phone.FIRE);
        // Checked right after the press: FIRE while locked sends nothing.
        assertEquals(0, tornado[16]);
        waitUntil("the timer run out", () -> !(Boolean) Phone.get("actionLocked"));
        assertEquals(0, Phone.num("powerUpTimer"));
        assertEquals(diag(), 0, Phone.num("pendingAction"));
        Phone.press(Phone.FIRE);
        waitUntil("the tornado again", () -> tornado[16] == 1);
    }

    @Test
    public void anExtraLifeEvery25000AndTheHintOnlyWithAPowerUp() throws Exception {
        toPlay();
        calm();
        // key 1 with no power-up: no hint
        Phone.press('1');
        Thread.sleep(500);
        assertEquals(0, Phone.page());

        int[][] spiders = (int[][]) Phone.get("spiderBodies");
        // 9800 plus at least 300 for a spider crosses 10000 with no extra life. 24800 crosses
        // 25000 and gives the fourth, 49800 crosses 50000 and gives the fifth.
        Phone.set("score", 9800);
        place(spiders[0], playerRow() - 4, playerCol());
        waitUntil("the spider shot", () -> spiders[0][15] == 0);
        assertTrue(Phone.num("score") > 10000);
        assertEquals(3, Phone.num("lives"));

        Phone.set("score", 24800);
        place(spiders[0], playerRow() - 4, playerCol());
        waitUntil("the spider shot", () -> spiders[0][15] == 0);
        assertTrue(Phone.num("score") > 25000);
        assertEquals(4, Phone.num("lives"));

        Phone.set("score", 49800);
        place(spiders[0], playerRow() - 4, playerCol());
        waitUntil("the spider shot", () -> spiders[0][15] == 0);
        assertEquals(5, Phone.num("lives"));
    }

    @Test
    public void aShotScorpionDropsAPickupTooAMissedOneFallsOffAndTheNextWaveBringsItsPowerUps() throws Exception {
        // The cheat property enables the '#' key used below.
        toPlay("Glu-Cheats-Enable: true");
        calm();
        int[] scorpion = place(obj("scorpionBody"), playerRow() - 5, playerCol());
        waitUntil("the scorpion shot", () -> scorpion[15] == 0);
        assertTrue(Phone.num("score") >= 1000);
        int[] pickup = ((int[][]) Phone.get("pickupBodies"))[0];
        assertEquals(1, pickup[16]);
        // the player steps aside (nothing in the way): the pickup falls past and off the board
        int x = player()[0];
        // Rows 20 to 23 are cleared from column 0 to the player's column, so nothing stops the
        // player moving left.
        for (int r = 20; r < 24; r++) {
            for (int c = 0; c <= playerCol(); c++) {
                mushroom(r, c, 0);
            }
        }
        Phone.waitFor("the player aside", 10000, () -> {
            try {
                Phone.hold(Phone.LEFT, 300);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // More than two cells left of where the player stood.
            return player()[0] < x - 2 * CELL;
        });
        waitUntil("the pickup gone", () -> pickup[16] == 0);
        assertEquals(8, Phone.num("pendingAction"));

        // # (cheat) clears the centipede: the next wave offers its level's power-ups (row 1: tornado, laser, triple shot)
        Phone.press('#');
        waitUntil("the next wave", () -> Phone.num("level") == 2 && Phone.num("gameState") == 1);
        assertEquals(3, Phone.num("powerUpTypeCount"));
        assertArrayEquals(new int[] {0, 1, 6}, Arrays.copyOf((int[]) Phone.get("powerUpTypes"), 3));
    }

    static String diag() {
        int[][] sp = (int[][]) Phone.get("spiderBodies");
        // Positions appear in whole pixels (fraction bits dropped).
        StringBuilder b = new StringBuilder("score " + Phone.num("score") + " gameState " + Phone.num("gameState") + " lives " + Phone.num("lives") + " player " + (player()[0] >> 10) + "," + (player()[1] >> 10) + " spiders");
        for (int[] s : sp) b.append(' ').append(s[15]).append('@').append(s[0] >> 10).append(',').append(s[1] >> 10);
        b.append(" hit ").append(Arrays.toString((boolean[]) Phone.get("orbSpent")));
        b.append(" flea ").append(((int[][]) Phone.get("fleaBodies"))[0][15]).append(((int[][]) Phone.get("fleaBodies"))[1][15]);
        b.append(" scorpion ").append(obj("scorpionBody")[15]);
        return b.toString();
    }

    static boolean trailActive(int i) {
        Object trail = ((Object[]) Phone.get("snakeTrails"))[i];
        try {
            // getField finds only a public field.
            return trail.getClass().getField("active").getBoolean(trail);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
