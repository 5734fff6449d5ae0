/*
 * Plays the game through Phone twice, once with the cheat property set and once without it. With
 * it, every level entry is enabled. In play, # adds 10000 points and a life and brings on wave 2,
 * and 7 sets ten lives. Holding 3, pressed on a second thread, keeps the head segment's position
 * and the score fixed until the key is let go. Without the property the same keys leave score,
 * lives and level unchanged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;

/** Job 8: Glu-Cheats-Enable: every level open; in play # adds 10000 and clears the centipede, 7 sets 10 lives, 3 held freezes. */
public class CheatsTest {
    /**
     * Key codes are the character codes of '3', '7' and '#'.
     */
    static final int KEY_3 = 51, KEY_7 = 55, KEY_HASH = 35;

    @Test
    public void everyLevelOpenThenHashSevenAndThreeInPlay() throws Exception {
        Phone.start("BYPASS_INTRO: true", "Glu-Cheats-Enable: true");
        Phone.toMainMenu();
        Phone.call("clearHighScores");
        Phone.choose("Classic Mode");
        Phone.choose("Normal");
        Phone.waitFor("the level menu", 5000, () -> Phone.screen() == 9);
        assertArrayEquals(new boolean[] {true, true, true, true, true, true}, (boolean[]) Phone.get("levelEnabled"));
        Phone.choose("Night");
        Phone.waitFor("the tip screen", 5000, () -> Phone.screen() == 11);
        assertEquals(5, Phone.num("levelOption"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("play", 20000, () -> Phone.num("state") == 2 && Phone.page() == 0 && Phone.num("gameState") == 1);

        // # : +10000 (and the extra life it brings), the centipede is gone and the next wave comes
        int score = Phone.num("score");
        int lives = Phone.num("lives");
        Phone.press(KEY_HASH);
        Phone.waitFor("the next wave", 10000, () -> Phone.num("level") == 2);
        // The upper bound leaves room for fewer than 500 points scored by ordinary play before the
        // check runs.
        assertTrue("score " + Phone.num("score"), Phone.num("score") >= score + 10000 && Phone.num("score") < score + 10500);
        assertEquals(lives + 1, Phone.num("lives"));

        // 7 : 10 lives
        Phone.press(KEY_7);
        Phone.waitFor("10 lives", 5000, () -> Phone.num("lives") == 10);

        // 3 held: nothing moves; released: the centipede walks on
        Phone.waitFor("the wave's centipede", 10000, () -> Phone.num("gameState") == 1);
        Object head = null;
        // Scans from slot 0 for the first segment not in the dead state 3; Array.get throws if it
        // runs past the array.
        for (int i = 0; head == null; i++) {
            Object segment = Array.get(Phone.get("enemies"), i);
            head = Phone.field(segment, "state") != 3 ? segment : null;
        }
        // head is assigned inside the loop, so the lambdas need this separate unchanging
        // reference.
        Object walker = head;
        int[] before = {Phone.field(head, "x"), Phone.field(head, "y")};
        Phone.waitFor("the centipede walking", 3000,
                () -> Phone.field(walker, "x") != before[0] || Phone.field(walker, "y") != before[1]);
        // Phone.hold blocks for the whole 2000 ms, so it runs on its own thread while this one
        // samples positions.
        new Thread(() -> {
            try {
                Phone.hold(KEY_3, 2000);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).start();
        // Waits until the hold is under way before taking the frozen position.
        Thread.sleep(300);
        int[] held = {Phone.field(head, "x"), Phone.field(head, "y")};
        int heldScore = Phone.num("score");
        Thread.sleep(1500);
        assertArrayEquals(held, new int[] {Phone.field(head, "x"), Phone.field(head, "y")});
        assertEquals(heldScore, Phone.num("score"));
        // 300 + 1500 + 800 = 2600 ms, past the 2000 ms hold, so the key is up before walking is
        // checked.
        Thread.sleep(800);
        Phone.waitFor("the centipede walking again", 3000,
                () -> Phone.field(walker, "x") != held[0] || Phone.field(walker, "y") != held[1]);
    }

    @Test
    public void withoutTheFlagTheKeysDoNothingAndLevelsStayLocked() throws Exception {
        Phone.start("BYPASS_INTRO: true");
        Phone.toMainMenu();
        Phone.call("clearHighScores");
        Phone.choose("Classic Mode");
        Phone.choose("Normal");
        Phone.waitFor("the level menu", 5000, () -> Phone.screen() == 9);
        assertArrayEquals(new boolean[] {true, false, false, false, false, false}, (boolean[]) Phone.get("levelEnabled"));
        Phone.choose("Classic");
        Phone.waitFor("the tip screen", 5000, () -> Phone.screen() == 11);
        Phone.press(Phone.FIRE);
        Phone.waitFor("play", 20000, () -> Phone.num("state") == 2 && Phone.page() == 0 && Phone.num("gameState") == 1);
        int score = Phone.num("score");
        Phone.press(KEY_HASH);
        Phone.press(KEY_7);
        // Gives the game loop time to handle both presses before the values are read.
        Thread.sleep(500);
        assertTrue(Phone.num("score") < score + 10000);
        assertEquals(3, Phone.num("lives"));
        assertEquals(1, Phone.num("level"));
    }
}
