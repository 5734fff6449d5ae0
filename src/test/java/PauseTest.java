/*
 * Checks the in-game pause menu of a Classic game started through ClassicPlayTest.startClassic. It
 * covers the menu's five items, the help and sound pages reached from it, the restart and quit
 * questions, and the press-a-key page shown when the canvas is hidden or the application manager
 * pauses the MIDlet. Whether play runs or is held is judged by snapshots of the centipede
 * segments' positions taken by centipede(). Pages from Phone.page(): 0 play, 3 pause menu, 4 help
 * topics, 41 help text, 5 sound, 6 quit question, 8 restart question, 11 press a key.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
    static void pause() throws Exception {
        // The right soft key during play opens the pause menu; the tests call this helper each
        // time they need it.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the pause menu", 10000, () -> Phone.page() == 3);
        assertEquals("Paused", Phone.get("caption"));
        assertArrayEquals(new String[] {"Continue", "Restart", "Help", "Sound", "Main Menu"}, Phone.items());
    }

    /** Where the centipede's segments are (x, y of each). */
    static String centipede() {
        StringBuilder b = new StringBuilder();
        for (Object segment : (Object[]) Phone.get("enemies")) {
            // Each segment adds "x,y " to the string, so two equal snapshots mean no segment
            // moved.
            b.append(Phone.field(segment, "x")).append(',').append(Phone.field(segment, "y")).append(' ');
        }
        return b.toString();
    }

    /** Play runs: the centipede moves on. */
    static void assertPlayRuns() throws Exception {
        // Page 0 with gameState 1 is taken as running play.
        Phone.waitFor("play", 10000, () -> Phone.page() == 0 && Phone.num("gameState") == 1);
        String before = centipede();
        // The helper waits for any change rather than comparing once, since a single step of the
        // centipede may take a while.
        Phone.waitFor("the centipede to move", 10000, () -> !centipede().equals(before));
    }

    /** The pause menu holds play: the centipede stays where it is. */
    static void assertPlayHeld() throws Exception {
        String before = centipede();
        // Play counts as held if no segment's x or y changes over one second.
        Thread.sleep(1000);
        assertEquals(before, centipede());
    }

    @Test
    public void pauseMenuContinueHelpSoundRestartAndQuit() throws Exception {
        ClassicPlayTest.startClassic();
        pause();
        Phone.choose("Continue");
        assertPlayRuns();

        pause();
        Phone.choose("Help");
        Phone.waitFor("the help topics", 10000, () -> Phone.page() == 4);
        assertEquals("Help", Phone.get("caption"));
        Phone.choose("Goal");
        Phone.waitFor("the help text", 10000, () -> Phone.page() == 41);
        assertTrue(Phone.items()[0], Phone.items()[0].startsWith("Shoot the centipede"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the help topics", 10000, () -> Phone.page() == 4);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the pause menu", 10000, () -> Phone.page() == 3);

        Phone.choose("Sound");
        Phone.waitFor("the sound page", 10000, () -> Phone.page() == 5);
        assertEquals("Sound Off", Phone.items()[0]);
        Phone.press(Phone.FIRE);
        Phone.waitFor("sound on", 10000, () -> "Sound On".equals(Phone.items()[0]));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the pause menu", 10000, () -> Phone.page() == 3);

        // Score and lives are changed first so that the reset is visible: after Yes they are back
        // to 0 and 3, at level 1.
        Phone.set("score", 1234);
        Phone.set("lives", 1);
        Phone.choose("Restart");
        Phone.waitFor("the restart question", 10000, () -> Phone.page() == 8);
        assertEquals("Restart the game?", Phone.get("caption"));
        Phone.choose("Yes");
        Phone.waitFor("play again", 20000, () -> Phone.page() == 0 && Phone.num("gameState") == 1);
        assertEquals(0, Phone.num("score"));
        assertEquals(3, Phone.num("lives"));
        assertEquals(1, Phone.num("level"));

        pause();
        Phone.choose("Main Menu");
        Phone.waitFor("the quit question", 10000, () -> Phone.page() == 6);
        assertEquals("Quit the game?", Phone.get("caption"));
        Phone.choose("Yes");
        // Yes on the quit question leaves play for the main menu: state 1, screen 0.
        Phone.waitFor("the main menu", 20000, () -> Phone.num("state") == 1 && Phone.screen() == 0);
        assertEquals("Play", Phone.items()[0]);
    }

    @Test
    public void hiddenOrPausedAppShowsPressAKeyThenThePauseMenu() throws Exception {
        ClassicPlayTest.startClassic();
        // another screen hides the canvas (a call): hideNotify, then showNotify when the canvas comes back
        Display display = Display.getDisplay(Phone.midlet);
        Displayable canvas = display.getCurrent();
        display.setCurrent(new Form("Call"));
        // While hidden, the game shows page 11 and play is held.
        Phone.waitFor("the press-a-key page", 10000, () -> Phone.page() == 11);
        assertPlayHeld();
        display.setCurrent(canvas);
        Phone.waitFor("the canvas", 10000, () -> display.getCurrent() == canvas);
        assertEquals("Press any key", Phone.items()[0]);
        // Half a second after the canvas returns, the page is still 11, so play does not resume by
        // itself; a key is needed.
        Thread.sleep(500);
        assertEquals(11, Phone.page());
        Phone.press(Phone.FIRE);
        Phone.waitFor("the pause menu", 10000, () -> Phone.page() == 3);
        assertEquals("Paused", Phone.get("caption"));
        // The right soft key on the pause menu resumes play, as Continue does.
        Phone.press(Phone.SOFT_RIGHT);
        assertPlayRuns();

        // the application manager pauses the MIDlet (pauseApp) and starts it again (startApp)
        MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
        Phone.waitFor("the press-a-key page", 10000, () -> Phone.page() == 11);
        MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
        assertEquals("Press any key", Phone.items()[0]);
        // LEFT works as well as FIRE: any key leads on to the pause menu.
        Phone.press(Phone.LEFT);
        Phone.waitFor("the pause menu", 10000, () -> Phone.page() == 3);
        Phone.choose("Continue");
        assertPlayRuns();
    }

    @Test
    public void noOnEachQuestionAndBackReturnToThePauseMenuAndBackResumes() throws Exception {
        ClassicPlayTest.startClassic();
        // A known score shows that No on the restart question leaves the game as it was.
        Phone.set("score", 4321);
        pause();
        assertPlayHeld();
        Phone.choose("Restart");
        Phone.waitFor("the restart question", 10000, () -> Phone.page() == 8);
        Phone.choose("No");
        Phone.waitFor("the pause menu", 10000, () -> Phone.page() == 3);
        assertEquals(4321, Phone.num("score"));

        Phone.choose("Main Menu");
        Phone.waitFor("the quit question", 10000, () -> Phone.page() == 6);
        Phone.choose("No");
        Phone.waitFor("the pause menu", 10000, () -> Phone.page() == 3);
        // After No on the quit question, state 2 shows the game was not left.
        assertEquals(2, Phone.num("state"));

        Phone.choose("Main Menu");
        Phone.waitFor("the quit question", 10000, () -> Phone.page() == 6);
        // The right soft key on the quit question goes back to the pause menu, as No does.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the pause menu", 10000, () -> Phone.page() == 3);

        Phone.press(Phone.SOFT_RIGHT);
        assertPlayRuns();
        // The score may only grow once play resumes, never reset.
        assertTrue(Phone.num("score") >= 4321);
    }
}
