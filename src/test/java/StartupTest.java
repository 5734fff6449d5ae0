/*
 * Two JUnit tests start the MIDlet through Phone and check its first screens. One answers the
 * sound question with Yes, records the startup pages passed on the way to the main menu and checks
 * their order and that sound ended up enabled. The other sets a language property and checks that
 * the chosen French strings follow.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class StartupTest {
    @Test
    public void soundQuestionThenLogoLoadingSplashAndMainMenu() throws Exception {
        Phone.start();
        Phone.waitFor("the sound question", 20000, () -> Phone.num("state") == 0 && Phone.items().length == 2);
        assertArrayEquals(new String[] {"No", "Yes"}, Phone.items());
        assertEquals("Enable sound?", Phone.get("caption"));
        // DOWN moves the selection from No to Yes before FIRE confirms it.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Vector<Integer> steps = new Vector<Integer>();
        Phone.waitFor("the main menu", 30000, () -> {
            int step = Phone.field(Phone.get("startupNode"), "order");
            // A step is added only while state is 0 and only when it differs from the last one, so
            // steps holds each change of startup page once, in order.
            if (Phone.num("state") == 0 && (steps.isEmpty() || steps.lastElement() != step)) {
                steps.add(step);
            }
            return Phone.num("state") == 1 && Phone.screen() == 0;
        });
        // logo slide-in (2), logo pictures (3, 4), loading bar (6), splash pictures (7)
        assertTrue(steps.toString(), steps.indexOf(2) >= 0 && steps.indexOf(2) < steps.indexOf(6) && steps.indexOf(6) < steps.indexOf(7));
        assertTrue(((Boolean) Phone.midlet.getClass().getClassLoader().loadClass("SoundPlayer").getField("soundEnabled").get(null)));
        assertEquals("Play", Phone.items()[0]);
    }

    @Test
    public void languageMenuFirstAndTheChosenLanguageAfter() throws Exception {
        Phone.start("ms-multiLang: 1", "BYPASS_INTRO: true");
        Phone.waitFor("the language menu", 20000, () -> Phone.num("state") == 0 && Phone.items().length == 7);
        assertEquals("ENGLISH", Phone.items()[0]);
        // choose matches by prefix, so FRAN picks the item that starts with those letters.
        Phone.choose("FRAN");
        Phone.waitFor("the sound question", 20000, () -> Phone.items().length == 2);
        assertArrayEquals(new String[] {"Non", "Oui"}, Phone.items());
        Phone.toMainMenu();
        assertEquals("Jouer", Phone.items()[0]);
    }
}
