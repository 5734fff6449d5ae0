/*
 * Checks the end of a game and what the record store keeps. playToGameOver sets one life and moves
 * a live centipede segment onto the player. The game-over page then shows the score and wave, and
 * FIRE leads to the high-score table for the game's mode and speed. After a restart the stored
 * table, mode, speed and chosen level come back. The second test fills all six tables by hand to
 * check insertion at the right rank, the shift of the lower entries, and that a score below the
 * last place is left out. Tables are numbered mode × 3 + speed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;

import org.junit.Test;

/** Job 6: game over, the high-score tables and the settings in the record store. */
public class GameOverTest {
    @Test
    public void gameOverShowsScoreAndWaveThenTheTableAndBothSurviveARestart() throws Throwable {
        Phone.start("BYPASS_INTRO: true");
        Phone.toMainMenu();
        Phone.call("clearHighScores"); // the other test of this class may have stored some
        // Power-Up Mode at Normal speed uses table 1 × 3 + 1 = 4.
        Phone.startGame("Power-Up Mode", "Normal", "Classic");
        Phone.set("score", 30000); // as if played to 30000
        int score = playToGameOver();
        assertEquals("Game Over", Phone.get("caption"));
        // The page holds a single item: the score and the wave, separated by a blank line.
        assertArrayEquals(new String[] {"Score : " + score + "\n\nWave : " + Phone.num("level")}, Phone.items());

        Phone.press(Phone.FIRE);
        // State 1 with screen 2 is the high-score table inside the menu.
        Phone.waitFor("the high scores", 20000, () -> Phone.num("state") == 1 && Phone.screen() == 2);
        assertEquals("Power-Up High Scores", Phone.get("caption"));
        assertEquals("Normal", Phone.get("captionText"));
        // itemCodes holds the scores of the table on show. The cleared table puts the new score
        // first.
        assertEquals(score, ((int[]) Phone.get("itemCodes"))[0]);

        // restart: the settings and the table come back from the record store
        Phone.start("BYPASS_INTRO: true");
        Phone.toMainMenu();
        // These are loaded at start from the record store: gameMode 1 is Power-Up and speedOption
        // 1 is Normal.
        assertEquals(1, Phone.num("gameMode"));
        assertEquals(1, Phone.num("speedOption"));
        Phone.choose("High Scores");
        // High Scores opens at table 0 (Classic, Slow), so four RIGHT presses step to table 4
        // (Power-Up, Normal).
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.waitFor("table 4", 5000, () -> "Power-Up High Scores".equals(Phone.get("caption")) && "Normal".equals(Phone.get("captionText")));
        // The other four places stay 0 after clearHighScores.
        assertArrayEquals(new int[] {score, 0, 0, 0, 0}, (int[]) Phone.get("itemCodes"));

        // the stored score opens level Cave (25000 in a Power-Up table); the chosen level is stored too
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the main menu", 5000, () -> Phone.screen() == 0);
        Phone.choose("Power-Up Mode");
        Phone.choose("Normal");
        // levelEnabled is indexed like the level list. Cave (4) opens on a score of at least
        // 30000, while Night (5) stays shut.
        boolean[] open = (boolean[]) Phone.get("levelEnabled");
        assertTrue(open[4]);
        assertFalse(open[5]);
        Phone.choose("Cave");
        Phone.waitFor("the tip screen", 5000, () -> Phone.screen() == 11);
        // The new start follows the choice of Cave with no further picks, so levelOption 4 can
        // only come from what the record store kept.
        Phone.start("BYPASS_INTRO: true");
        Phone.toMainMenu();
        assertEquals(4, Phone.num("levelOption"));
    }

    @Test
    public void aScoreGoesIntoItsRankInTheTableOfItsModeAndSpeedAndALowOneNot() throws Throwable {
        Phone.start("BYPASS_INTRO: true");
        Phone.toMainMenu();
        // These are the game's own arrays. The later asserts read the same references, so they see
        // the insertion the game makes into them.
        int[][] tables = (int[][]) Phone.get("highScores");
        int[][] levels = (int[][]) Phone.get("highScoreLevels");
        for (int t = 0; t < 6; t++) {
            tables[t] = new int[] {5000, 4000, 3000, 2000, 1000};
            levels[t] = new int[] {5, 4, 3, 2, 1};
        }

        // Classic, Fast = table 0 * 3 + 2: between 4000 and 3000, 1000 drops out
        Phone.startGame("Classic Mode", "Fast", "Classic");
        // 3500, plus whatever points the last life earns, is expected to land between 4000 and
        // 3000.
        Phone.set("score", 3500);
        int score = playToGameOver();
        int wave = Phone.num("level");
        Phone.press(Phone.FIRE);
        Phone.waitFor("the high scores", 20000, () -> Phone.num("state") == 1 && Phone.screen() == 2);
        assertEquals("Classic High Scores", Phone.get("caption"));
        assertEquals("Fast", Phone.get("captionText"));
        // The score takes rank 3, 3000 and 2000 move down one place, and 1000 falls off the end.
        // The levels array shifts the same way, with the wave inserted.
        assertArrayEquals(new int[] {5000, 4000, score, 3000, 2000}, tables[2]);
        assertArrayEquals(new int[] {5, 4, wave, 3, 2}, levels[2]);
        // Only table 2 (Classic, Fast) may change; the other five must keep the values written
        // above.
        for (int t = 0; t < 6; t++) {
            if (t != 2) {
                assertArrayEquals("table " + t, new int[] {5000, 4000, 3000, 2000, 1000}, tables[t]);
            }
        }

        // below the table's last: not inserted, back to the main menu
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the main menu", 5000, () -> Phone.screen() == 0);
        Phone.startGame("Classic Mode", "Fast", "Classic");
        // 500 is below the 2000 now in last place of table 2.
        Phone.set("score", 500);
        playToGameOver();
        Phone.press(Phone.FIRE);
        // A score that does not rank skips the table: FIRE leads straight to the main menu (screen
        // 0).
        Phone.waitFor("the main menu", 20000, () -> Phone.num("state") == 1 && Phone.screen() == 0);
        // The table is unchanged from the first game.
        assertArrayEquals(new int[] {5000, 4000, score, 3000, 2000}, tables[2]);
    }

    /** Last life: a live centipede segment is put on the player; returns the score the game-over screen shows. */
    static int playToGameOver() throws Throwable {
        // With one life left, the single collision ends the game.
        Phone.set("lives", 1);
        int[] player = (int[]) Phone.get("playerBody");
        Object enemies = Phone.get("enemies");
        for (int i = 0; i < Array.getLength(enemies); i++) {
            Object segment = Array.get(enemies, i);
            // Null slots are skipped, and so are segments whose state is 3, which the helper does
            // not count as live.
            if (segment != null && Phone.field(segment, "state") != 3) {
                // The segment's public setPosition(int[]) is found on its runtime class and called
                // with the player's x and y.
                MethodHandles.lookup().unreflect(segment.getClass().getMethod("setPosition", int[].class)).invoke(segment, new int[] {player[0], player[1]});
                // Only the first live segment is moved.
                break;
            }
        }
        Phone.waitFor("game over", 60000, () -> Phone.page() == 1);
        // The score is read after the game-over page shows, so it includes any points earned
        // before the collision.
        return Phone.num("score");
    }
}
