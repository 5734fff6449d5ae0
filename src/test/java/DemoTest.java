/*
 * Checks the demo set up through start-up properties. With ms-demoMode 2 the main menu leads with
 * Buy Full Game, and a notice comes between the tip page and play. Play stops once its counted
 * time reaches sixty seconds, and the end page's left soft key ends the MIDlet and hands the
 * ms-demoUrl address to the phone. With mode 1 the caption reads Demo but there is no buy item.
 * The title reached through the full intro also paints with the demo label. Every step goes
 * through the Phone helper: start with properties, press keys, choose items and wait on the game's
 * fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 7: the demo (ms-demoMode): the notice of the time allowed, play stops at the limit with the buy screen. */
public class DemoTest {
    /**
     * The test only looks for this text in Phone.messages after the buy choice.
     */
    static final String URL = "http://localhost/buy";

    @Test
    public void noticeThenSixtySecondsOfPlayThenTheBuyScreenOpensTheUrl() throws Exception {
        // BYPASS_INTRO lets toMainMenu reach the menu without the sound question and title that
        // the last test of this class waits through.
        Phone.start("BYPASS_INTRO: true", "ms-demoMode: 2", "ms-demoUrl: " + URL);
        Phone.toMainMenu();
        assertEquals("Demo", Phone.get("caption"));
        assertEquals("Buy Full Game", Phone.items()[0]);
        Phone.choose("Play");
        // Screen 11 is the How to Play tip page; FIRE on it leads to screen 19, the demo's notice,
        // not straight to play.
        Phone.waitFor("the tip screen", 5000, () -> Phone.screen() == 11);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the demo's notice", 5000, () -> Phone.screen() == 19);
        assertEquals("Demo", Phone.get("caption"));
        assertArrayEquals(new String[] {"This demo lets you play for 60 seconds."}, Phone.items());
        Phone.press(Phone.FIRE);
        // The clock starts only once state 2 and page 0 show running play, so the notice and the
        // tip page are not counted as played time.
        Phone.waitFor("play", 20000, () -> Phone.num("state") == 2 && Phone.page() == 0);
        long start = System.currentTimeMillis();
        Phone.set("lives", 99); // so that the centipede does not end the game first

        // a pause does not count and does not reset the time
        Thread.sleep(20000);
        // After 20 seconds of play the right soft key opens the pause menu (page 3), which is held
        // for about five seconds before Continue.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the pause menu", 5000, () -> Phone.page() == 3);
        long paused = System.currentTimeMillis();
        Thread.sleep(5000);
        Phone.choose("Continue");
        Phone.waitFor("play", 5000, () -> Phone.page() == 0);
        // The pause is measured from the pause menu showing until play shows again, so it holds
        // the five-second sleep plus the time Continue takes.
        long pause = System.currentTimeMillis() - paused;

        // Page 10 is the demo's end page; the limit leaves room for the remaining 40 seconds of
        // play.
        Phone.waitFor("the demo's end", 90000, () -> Phone.page() == 10);
        // Example: 20 s of play, about 5.1 s paused, then 40 s more gives about 65.1 s of wall
        // time and played ≈ 60 s, inside 58–64 s. If the pause were counted, the end would come
        // about 5 s sooner and played would fall near 55 s.
        long played = System.currentTimeMillis() - start - pause;
        assertTrue("played " + played, played > 58000 && played < 64000);
        long playTime = ((Number) Phone.get("playTime")).longValue();
        // The game's own playTime must reach the full 60000 ms and overshoot it by less than two
        // seconds.
        assertTrue("playTime " + playTime, playTime >= 60000 && playTime < 62000);
        assertEquals("Demo", Phone.get("caption"));
        assertArrayEquals(new String[] {"The demo is over. Buy the full game now?"}, Phone.items());
        // A second later the page, playTime and score are all unchanged, so play has stopped
        // rather than merely being covered by the end page.
        int score = Phone.num("score");
        Thread.sleep(1000);
        assertEquals(10, Phone.page());
        assertEquals(playTime, ((Number) Phone.get("playTime")).longValue());
        assertEquals(score, Phone.num("score"));

        // select: the URL goes to the phone and the MIDlet ends
        Phone.messages.clear();
        // Clearing the messages first means that the URL found afterwards came from this
        // selection.
        Phone.press(Phone.SOFT_LEFT);
        // The MIDlet counts as ended once the bridge's current MIDlet is no longer the one Phone
        // started.
        Phone.waitFor("the MIDlet's end", 10000, () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        Phone.waitFor("the URL", 5000, () -> Phone.messages.toString().contains(URL));
    }

    @Test
    public void theMenusBuyItemOpensTheUrlAndAPlainDemoHasNone() throws Exception {
        // Mode 1 is a demo without buying: the caption still reads Demo, but Play is first and
        // there is no buy item.
        Phone.start("BYPASS_INTRO: true", "ms-demoMode: 1", "ms-demoUrl: " + URL);
        Phone.toMainMenu();
        assertEquals("Demo", Phone.get("caption"));
        assertFalse(Arrays.asList(Phone.items()).contains("Buy Full Game"));
        assertEquals("Play", Phone.items()[0]);

        // A second start in the same test switches to mode 2. Here the menu's buy item alone,
        // without any play, ends the MIDlet and sends the URL.
        Phone.start("BYPASS_INTRO: true", "ms-demoMode: 2", "ms-demoUrl: " + URL);
        Phone.toMainMenu();
        Phone.messages.clear();
        Phone.choose("Buy Full Game");
        Phone.waitFor("the MIDlet's end", 10000, () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        Phone.waitFor("the URL", 5000, () -> Phone.messages.toString().contains(URL));
    }

    @Test
    public void theTitleAfterTheIntroPaintsWithTheDemoLabel() throws Exception {
        Phone.start("ms-demoMode: 2", "ms-demoUrl: " + URL);
        // Without BYPASS_INTRO the start shows the sound question: state 0 with two items. FIRE
        // answers it.
        Phone.waitFor("the sound question", 20000, () -> Phone.num("state") == 0 && Phone.items().length == 2);
        Phone.press(Phone.FIRE);
        // The title is taken to be reached when startupNode's order is 7 and splashIndex is 1.
        Phone.waitFor("the title", 30000, () -> Phone.field(Phone.get("startupNode"), "order") == 7 && Phone.num("splashIndex") == 1);
        int width = Phone.num("screenWidth"), height = Phone.num("screenHeight");
        // Painting goes into the test's own Image of the screen's size, so its pixels can be read
        // back with getRGB.
        Image image = Image.createImage(width, height);
        Phone.set("repaintPending", true);
        Phone.call("paintScreen", image.getGraphics()); // threw when no screen before had set the widget's font
        // the label: white text outlined in black at two thirds of the height, over the plain placeholder picture
        int lines = Phone.field(Phone.get("hudStyle"), "lineHeight");
        // The band is one HUD text line tall and starts at two thirds of the height. Example:
        // 240×320 with 16-pixel lines reads rows 213 to 228, 3840 pixels, with scan length equal
        // to the width.
        int[] band = new int[width * lines];
        image.getRGB(band, 0, width, 0, 2 * height / 3, width, lines);
        Vector<Integer> colours = new Vector<Integer>();
        for (int pixel : band) {
            // Alpha is masked off so that the colours compare as plain RGB. Both white and black
            // in the band stand for the outlined text.
            colours.add(pixel & 0xFFFFFF);
        }
        assertTrue(colours.contains(0xFFFFFF) && colours.contains(0));
    }
}
