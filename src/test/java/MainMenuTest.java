/*
 * Walks the main menu as a player would, each time started with the intro skipped. It covers Play,
 * both modes through the speed, level and tip screens, the six high-score tables, the Sound, Help
 * and About pages, the exit question, and More Games when the up-sell properties are set. Menu
 * screens are recognised by state 1 together with Phone.screen(): 0 main, 2 scores, 5 sound, 6
 * help, 61 help text, 7 about, 9 level, 10 speed, 11 tip, 13 more games. refused is shared with
 * MenuRulesTest to check that a locked level is turned down.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 2: the main menu as a player uses it. */
public class MainMenuTest {
    /**
     * Order matches levelOption: Classic is 0 and Night is 5, as the other tests read 4 for Cave
     * and 5 for Night.
     */
    static final String[] LEVELS = {"Classic", "Garden", "Desert", "Swamp", "Cave", "Night"};

    private static void startAtMainMenu() throws Exception {
        // Each part of a test calls this to begin again from the main menu.
        Phone.start("BYPASS_INTRO: true");
        Phone.toMainMenu();
    }

    private static void waitScreen(int screen) throws Exception {
        // State 1 is the menu; the screen number picks out which menu page is shown.
        Phone.waitFor("menu screen " + screen, 20000, () -> Phone.num("state") == 1 && Phone.screen() == screen);
    }

    private static void waitPlay() throws Exception {
        Phone.waitFor("play", 30000, () -> Phone.num("state") == 2);
    }

    /** Picks a locked level; the level menu stays and still takes keys. */
    static void refused(String level) throws Exception {
        // The choice lands on a locked item, so the level menu should stay.
        Phone.choose(level);
        int picked = Phone.num("selectedItem");
        // The selection moves up, or down when it is on the first item. Example: Garden at index 1
        // moves UP to index 0.
        Phone.press(picked > 0 ? Phone.UP : Phone.DOWN);
        // A new selectedItem while screen 9 still shows proves the choice was refused and the menu
        // still handles keys.
        Phone.waitFor(level + " refused: the level menu moves on", 20000, () -> Phone.screen() == 9 && Phone.num("selectedItem") != picked);
    }

    @Test
    public void playAndBothModesThroughSpeedLevelAndTip() throws Exception {
        startAtMainMenu();
        // Without ms-upSell there is no More Games item; the last test checks the list with it.
        assertArrayEquals(new String[] {"Play", "Classic Mode", "Power-Up Mode", "High Scores", "Sound", "Help", "About", "Exit"}, Phone.items());
        Phone.choose("Play");
        // Play goes straight into play without the speed, level and tip screens.
        waitPlay();

        startAtMainMenu();
        Phone.choose("Classic Mode");
        waitScreen(10);
        assertEquals("Choose Speed", Phone.get("caption"));
        assertArrayEquals(new String[] {"Slow", "Normal", "Fast"}, Phone.items());
        Phone.choose("Normal");
        waitScreen(9);
        assertEquals("Choose Level", Phone.get("caption"));
        assertArrayEquals(LEVELS, Phone.items());
        // no scores yet: only the first level is open, the others are drawn grey
        assertArrayEquals(new boolean[] {true, false, false, false, false, false}, (boolean[]) Phone.get("itemEnabled"));
        // With no scores stored, Garden must be turned down.
        refused("Garden");
        Phone.choose("Classic");
        waitScreen(11);
        assertEquals("How to Play", Phone.get("caption"));
        assertTrue(Phone.items()[0].startsWith("Move with 2, 4, 6, 8"));
        Phone.press(Phone.FIRE);
        waitPlay();
        // Classic Mode is gameMode 0, Normal is speedOption 1 and the Classic level is levelOption
        // 0.
        assertEquals(0, Phone.num("gameMode"));
        assertEquals(1, Phone.num("speedOption"));
        assertEquals(0, Phone.num("levelOption"));

        startAtMainMenu();
        Phone.choose("Power-Up Mode");
        waitScreen(10);
        Phone.choose("Fast");
        waitScreen(9);
        Phone.choose("Classic");
        waitScreen(11);
        // The left soft key leaves the tip page as FIRE does.
        Phone.press(Phone.SOFT_LEFT);
        waitPlay();
        assertEquals(1, Phone.num("gameMode"));
        // Power-Up Mode is gameMode 1 and Fast is speedOption 2.
        assertEquals(2, Phone.num("speedOption"));
    }

    @Test
    public void highScoresShowSixTablesSwitchedWithLeftAndRight() throws Exception {
        startAtMainMenu();
        int[][] scores = (int[][]) Phone.get("highScores");
        for (int t = 0; t < 6; t++) {
            // Each table's top score is unique, so a shown table can be identified by it. Example:
            // table 4 tops at 5000.
            scores[t][0] = 1000 * (t + 1);
        }
        Phone.choose("High Scores");
        String[] modes = {"Classic", "Power-Up"};
        String[] speeds = {"Slow", "Normal", "Fast"};
        // There are seven visits; the seventh is table 0 again after wrapping. table / 3 picks the
        // mode and table % 3 the speed. Example: t = 4 gives Power-Up, Normal, 5000.
        for (int t = 0; t <= 6; t++) {
            int table = t % 6;
            Phone.waitFor("high-score table " + table, 20000, () -> Phone.screen() == 2 && (modes[table / 3] + " High Scores").equals(Phone.get("caption"))
                    && speeds[table % 3].equals(Phone.get("captionText")));
            assertEquals(1000 * (table + 1), ((int[]) Phone.get("itemCodes"))[0]);
            // RIGHT follows every check, so after the seventh visit the table on show is table 1.
            Phone.press(Phone.RIGHT);
        }
        // back at table 1 after going round once; LEFT twice wraps to the last table
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.waitFor("the last table", 20000, () -> "Power-Up High Scores".equals(Phone.get("caption")) && "Fast".equals(Phone.get("captionText")));
        // 6000 is table 5's top score (Power-Up, Fast).
        assertEquals(6000, ((int[]) Phone.get("itemCodes"))[0]);
        Phone.press(Phone.SOFT_RIGHT);
        waitScreen(0);
        // Back from the tables returns to the main menu with High Scores still selected.
        assertEquals("High Scores", Phone.items()[Phone.num("selectedItem")]);
    }

    @Test
    public void soundHelpAndAboutPages() throws Exception {
        startAtMainMenu();
        // SoundPlayer is loaded through the MIDlet's class loader, so the static soundEnabled read
        // here is the one the game sets.
        Class<?> sound = Phone.midlet.getClass().getClassLoader().loadClass("SoundPlayer");
        Phone.choose("Sound");
        Phone.waitFor("the sound page", 20000, () -> Phone.screen() == 5 && "Sound".equals(Phone.get("caption")));
        assertArrayEquals("sound was refused at the start", new String[] {"Sound Off"}, Phone.items());
        // FIRE on the sound page toggles the setting, and the item text follows it.
        Phone.press(Phone.FIRE);
        Phone.waitFor("Sound On", 20000, () -> "Sound On".equals(Phone.items()[0]));
        assertTrue((Boolean) sound.getField("soundEnabled").get(null));
        Phone.press(Phone.FIRE);
        Phone.waitFor("Sound Off", 20000, () -> "Sound Off".equals(Phone.items()[0]));
        assertTrue(!(Boolean) sound.getField("soundEnabled").get(null));
        Phone.press(Phone.SOFT_RIGHT);
        waitScreen(0);

        Phone.choose("Help");
        waitScreen(6);
        assertEquals("Help", Phone.get("caption"));
        // Topics and texts pair by index: each text is the start of that topic's page.
        String[] topics = {"How to Play", "Goal", "Scoring", "Enemies", "Power-Ups", "Modes"};
        String[] texts = {"Move with 2, 4, 6, 8", "Shoot the centipede before", "Head 100, body 10", "A segment you shoot",
            "In Power-Up Mode, catch the icons", "Classic Mode: the arcade game"};
        assertArrayEquals(topics, Phone.items());
        for (int i = 0; i < topics.length; i++) {
            Phone.choose(topics[i]);
            // Screen 61 is a help text page; back returns to screen 6 with the topic list
            // unchanged.
            waitScreen(61);
            assertEquals(topics[i], Phone.get("caption"));
            assertTrue(Phone.items()[0], Phone.items()[0].startsWith(texts[i]));
            Phone.press(Phone.SOFT_RIGHT);
            waitScreen(6);
            assertArrayEquals(topics, Phone.items());
        }
        Phone.press(Phone.SOFT_RIGHT);
        waitScreen(0);

        Phone.choose("About");
        waitScreen(7);
        assertEquals("About", Phone.get("caption"));
        // The About page text must carry the version string.
        assertTrue(Phone.items()[0], Phone.items()[0].contains("v 1.0.0"));
        Phone.press(Phone.SOFT_RIGHT);
        waitScreen(0);
    }

    @Test
    public void exitAsksBackAndNoReturnYesEnds() throws Exception {
        startAtMainMenu();
        Phone.choose("Exit");
        // The exit question is state 3 with two items.
        Phone.waitFor("the exit question", 20000, () -> Phone.num("state") == 3 && Phone.items().length == 2);
        assertEquals("Quit the game?", Phone.get("caption"));
        assertArrayEquals(new String[] {"No", "Yes"}, Phone.items());
        // The right soft key answers the exit question as No does: back to the main menu.
        Phone.press(Phone.SOFT_RIGHT);
        waitScreen(0);
        Phone.choose("Exit");
        Phone.waitFor("the exit question", 20000, () -> Phone.num("state") == 3 && Phone.items().length == 2);
        Phone.choose("No");
        waitScreen(0);
        Phone.choose("Exit");
        Phone.waitFor("the exit question", 20000, () -> Phone.num("state") == 3 && Phone.items().length == 2);
        Phone.choose("Yes");
        // Yes ends the MIDlet: the bridge's current MIDlet stops being the one started.
        Phone.waitFor("the MIDlet to end", 20000, () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    /** With ms-upSell 2 and ms-upSellUrl, More Games (absent without them: see the first test) closes the game and opens the link. */
    @Test
    public void moreGamesOpensTheStorePageThenTheLink() throws Exception {
        String url = "http://localhost/more";
        Phone.start("BYPASS_INTRO: true", "ms-upSell: 2", "ms-upSellUrl: " + url);
        Phone.toMainMenu();
        // More Games sits just before Exit.
        assertArrayEquals(new String[] {"Play", "Classic Mode", "Power-Up Mode", "High Scores", "Sound", "Help", "About", "More Games", "Exit"}, Phone.items());
        Phone.choose("More Games");
        // Screen 13 warns that the game will close; the left soft key confirms.
        waitScreen(13);
        assertArrayEquals(new String[] {"The game will close and open the games store."}, Phone.items());
        // The messages are cleared so the link found must come from this confirmation.
        Phone.messages.clear();
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the MIDlet to end", 10000, () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        Phone.waitFor("the link", 5000, () -> Phone.messages.toString().contains(url));
    }
}
