/*
 * Checks rules behind the menus. Back walks the menu history one screen at a time, keeping each
 * screen's selection, and the main menu has no back label. Levels open according to high scores
 * stored in any of the three speed tables of a mode, each against that level's threshold. The
 * chosen mode, speed and level survive a restart. Fields are read and written through Phone, and
 * MainMenuTest.refused is reused for locked levels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2's rules: the menu history and back, level locking by score, settings kept in the record store. */
public class MenuRulesTest {
    private static void waitScreen(int screen) throws Exception {
        Phone.waitFor("menu screen " + screen, 20000, () -> Phone.num("state") == 1 && Phone.screen() == screen);
    }

    private static String selected() {
        // Returns the text of the menu item the selection is on.
        return Phone.items()[Phone.num("selectedItem")];
    }

    @Test
    public void backReturnsStepByStepWithTheSelectionKept() throws Exception {
        Phone.start("BYPASS_INTRO: true", "Glu-Cheats-Enable: true");
        Phone.toMainMenu();
        // DOWN moves the selection to Classic Mode. The right soft key on the main menu has no
        // history to go back to, and the second DOWN lands on Power-Up Mode.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.waitFor("no history: back stays on the main menu", 20000, () -> Phone.screen() == 0 && "Power-Up Mode".equals(selected()));
        // The main menu's right soft label is a single space, not Back.
        assertEquals("no back label on the main menu", " ", Phone.get("rightSoftLabel"));

        Phone.press(Phone.FIRE);
        Phone.waitFor("the speed menu with a back label", 20000, () -> Phone.screen() == 10 && "Back".equals(Phone.get("rightSoftLabel")));
        Phone.choose("Fast");
        waitScreen(9);
        Phone.choose("Swamp");
        waitScreen(11);

        // Each back press returns one screen and restores that screen's selection: Swamp on the
        // level menu, Fast on the speed menu, then Power-Up Mode on the main menu.
        Phone.press(Phone.SOFT_RIGHT);
        waitScreen(9);
        assertEquals("Swamp", selected());
        Phone.press(Phone.SOFT_RIGHT);
        waitScreen(10);
        assertEquals("Fast", selected());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the main menu without a back label", 20000, () -> Phone.screen() == 0 && " ".equals(Phone.get("rightSoftLabel")));
        assertEquals("Power-Up Mode", selected());
        // the kept selection is what FIRE picks
        Phone.press(Phone.FIRE);
        waitScreen(10);
    }

    @Test
    public void aLevelOpensWhenAScoreOfItsModeInAnySpeedReachesItsThreshold() throws Exception {
        Phone.start("BYPASS_INTRO: true");
        Phone.toMainMenu();
        int[][] scores = (int[][]) Phone.get("highScores");
        for (int[] table : scores) {
            // Every table is zeroed so only the two scores set next can open a level.
            java.util.Arrays.fill(table, 0);
        }
        scores[1][0] = 20000; // Classic, Normal: Garden (10000) and Desert (20000), not Swamp (40000)
        scores[5][0] = 49999; // Power-Up, Fast: Cave (25000), not Night (50000); no Classic level
        Phone.choose("Classic Mode");
        waitScreen(10);
        Phone.choose("Slow");
        waitScreen(9);
        // Although Classic Slow is on show, 20000 in table 1 opens Garden and Desert, while Swamp
        // (40000) stays shut. 49999 in table 5 opens Cave and leaves Night (50000) shut.
        assertArrayEquals(new boolean[] {true, true, true, false, true, false}, (boolean[]) Phone.get("itemEnabled"));
        int before = Phone.num("levelOption");
        MainMenuTest.refused("Swamp");
        MainMenuTest.refused("Night");
        // Refused picks leave levelOption unchanged.
        assertEquals(before, Phone.num("levelOption"));
        Phone.choose("Cave");
        waitScreen(11);
        assertEquals(4, Phone.num("levelOption"));

        // one point short of the threshold keeps a level locked
        scores[1][0] = 19999;
        scores[5][0] = 0;
        // A score in last place of a Power-Up table still opens Cave: any rank counts.
        scores[3][4] = 25000; // Power-Up, Slow, last place
        Phone.press(Phone.SOFT_RIGHT);
        waitScreen(9);
        // At 19999, Desert is one point short of 20000 and is shut.
        assertArrayEquals(new boolean[] {true, true, false, false, true, false}, (boolean[]) Phone.get("itemEnabled"));
        MainMenuTest.refused("Desert");
        assertEquals(4, Phone.num("levelOption"));
    }

    @Test
    public void speedLevelAndModeSurviveARestart() throws Exception {
        Phone.start("BYPASS_INTRO: true", "Glu-Cheats-Enable: true");
        Phone.toMainMenu();
        Phone.choose("Power-Up Mode");
        waitScreen(10);
        Phone.choose("Fast");
        waitScreen(9);
        Phone.choose("Night");
        waitScreen(11);

        // The second start makes no picks, so these values can only come from the record store;
        // Play then keeps them.
        Phone.start("BYPASS_INTRO: true");
        Phone.toMainMenu();
        assertEquals(1, Phone.num("gameMode"));
        assertEquals(2, Phone.num("speedOption"));
        assertEquals(5, Phone.num("levelOption"));
        Phone.choose("Play");
        Phone.waitFor("play", 30000, () -> Phone.num("state") == 2);
        assertEquals(1, Phone.num("gameMode"));
        assertEquals(2, Phone.num("speedOption"));
        assertEquals(5, Phone.num("levelOption"));
    }
}
