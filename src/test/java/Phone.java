import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** Starts the real MIDlet in MicroEmulator (headless, file record stores) and plays it with keys. */
final class Phone {
    /**
     * Key codes go straight to the canvas's keyPressed/keyReleased. The arrows, FIRE and the soft
     * keys use negative codes. Digits and '#' are passed as their chars, which widen to int.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static MIDlet midlet;
    /** The emulator's messages: its headless platformRequest reports the URL as an info message. */
    static final Vector<String> messages = new Vector<String>();

    static {
        // Registered once per class load, so it collects the text of every message across all
        // starts in this JVM. Several threads may add to it, hence a Vector.
        Message.addListener((level, title, text, error) -> messages.add(text));
    }
    /**
     * GameMenu as loaded by the MIDlet's class loader, so its statics are the ones the running
     * game uses.
     */
    static Class<?> game;
    private static File home;

    /** Starts GameMIDletCENTI with the JAD's attributes plus "Name: value" properties; the record stores of an earlier start in this JVM stay. */
    static void start(String... properties) throws Exception {
        // The home directory is created once per JVM. Later starts reuse it, which keeps the file
        // record stores of earlier starts.
        if (home == null) {
            home = Files.createTempDirectory("centipede-home").toFile();
            // Must be set before Headless.main so the "file" record stores land under the
            // temporary home.
            System.setProperty("user.home", home.getPath());
        }
        // A fresh JAD file for each start, so properties of one start never reach the next.
        File jad = File.createTempFile("centipede", ".jad", home);
        Writer out = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
        out.write("MIDlet-Name: Centipede\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: Centipede\n"
                + "MIDlet-1: Centipede, , GameMIDletCENTI\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n");
        for (String p : properties) {
            out.write(p + "\n");
        }
        out.close();
        // The MIDlet of an earlier start is still current, so the wait below must see a different
        // one, not merely a non-null one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "file", "--propertiesjad", jad.getPath(), "GameMIDletCENTI"});
        waitFor("the MIDlet", 20000, () -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet() != before);
        midlet = MIDletBridge.getCurrentMIDlet();
        game = midlet.getClass().getClassLoader().loadClass("GameMenu");
    }

    /**
     * Reads a static field of GameMenu. Any reflective failure fails the test as an
     * AssertionError.
     */
    static Object get(String name) {
        try {
            Field f = game.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fits byte, short and int fields. A long would be truncated.
     */
    static int num(String name) {
        return ((Number) get(name)).intValue();
    }

    /**
     * Field.set widens but never narrows, so the value must already have the field's type. A byte
     * field needs (byte) 1, not 1.
     */
    static void set(String name, Object value) {
        try {
            Field f = game.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes the first declared method with this name and argument count, so overloads with the
     * same count are not told apart. No receiver is passed, so the method must be static. Boxed
     * arguments are unboxed by invokeWithArguments.
     */
    static Object call(String name, Object... args) {
        try {
            for (Method m : game.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    // A method handle rather than Method.invoke, for the reason given at key().
                    return MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
                }
            }
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no method " + name);
    }

    /** The menu screen shown now (the main menu's screen ids: 0 main, 2 high scores, 5 sound, 6 help, 7 about, 9 level, 10 speed, 11 tip...). */
    static int screen() {
        return field(get("mainMenuNode"), "order");
    }

    static int field(Object node, String name) {
        try {
            Field f = node.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return ((Number) f.get(node)).intValue();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The items of the menu or text page shown now. */
    static String[] items() {
        Object a = get("items");
        // With no items array, the result is empty rather than null.
        String[] s = new String[a == null ? 0 : Array.getLength(a)];
        for (int i = 0; i < s.length; i++) {
            s[i] = (String) Array.get(a, i);
        }
        return s;
    }

    /**
     * Each press takes about 240 ms: 120 ms held down, then 120 ms after release before the next
     * key.
     */
    static void press(int code) throws Exception {
        key("keyPressed", code);
        Thread.sleep(120);
        key("keyReleased", code);
        Thread.sleep(120);
    }

    /** Holds a key down for the given time. */
    static void hold(int code, long ms) throws Exception {
        key("keyPressed", code);
        Thread.sleep(ms);
        key("keyReleased", code);
        Thread.sleep(60);
    }

    /** Calls the canvas's key method through a method handle: Method.invoke, after 15 calls, generates an accessor class that the MIDlet's class loader cannot define. */
    private static void key(String method, int code) throws Exception {
        Object canvas = get("engine");
        try {
            // getMethod finds only public methods, searched on the canvas's runtime class.
            MethodHandles.lookup().unreflect(canvas.getClass().getMethod(method, int.class)).invoke(canvas, code);
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Polls every 50 ms. The condition may have side effects, since toMainMenu presses keys inside
     * it. It is checked before the deadline, so a condition that holds right at the end still
     * passes.
     */
    static void waitFor(String what, long ms, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Selects the item with this text in the menu shown now (UP/DOWN, then FIRE). */
    static void choose(String text) throws Exception {
        String[] items = items();
        int target = -1;
        // No break: when several items start with the text, the last one is chosen. A prefix such
        // as "FRAN" is enough.
        for (int i = 0; i < items.length; i++) {
            if (items[i].startsWith(text)) {
                target = i;
            }
        }
        if (target < 0) {
            throw new AssertionError("no item " + text + " in " + String.join("|", items));
        }
        // selectedItem is read again after every press, one step at a time.
        while (num("selectedItem") != target) {
            press(num("selectedItem") < target ? DOWN : UP);
        }
        press(FIRE);
    }

    /** From the start: answers the sound question (No), then presses LEFT until the main menu shows. */
    static void toMainMenu() throws Exception {
        // The sound question is the startup state with exactly two items.
        waitFor("the sound question", 20000, () -> num("state") == 0 && items().length == 2);
        press(FIRE);
        waitFor("the main menu", 30000, () -> {
            // any key skips the intro; LEFT, unlike FIRE, does nothing if it reaches the main menu
            if (num("state") == 1 && screen() == 0) {
                return true;
            }
            try {
                press(LEFT);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return false;
        });
    }

    /** The in-play page shown now (state 2): 0 play, 1 game over, 3 pause menu, 9 power-up hint, 10 the demo's end, 11 press a key... */
    static int page() {
        return field(get("playNode"), "order");
    }

    /** From the main menu: mode, speed, level, the tip screen, then play. */
    static void startGame(String mode, String speed, String level) throws Exception {
        choose(mode);
        // Each choice opens the next screen: 10 speed, 9 level, 11 tip.
        waitFor("the speed menu", 10000, () -> screen() == 10);
        choose(speed);
        waitFor("the level menu", 10000, () -> screen() == 9);
        choose(level);
        waitFor("the tip screen", 10000, () -> screen() == 11);
        press(FIRE);
        // Play needs state 2, page 0 and gameState 1 together.
        waitFor("play", 30000, () -> num("state") == 2 && page() == 0 && num("gameState") == 1);
    }
}
