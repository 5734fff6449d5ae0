/*
 * Full-screen canvas that passes MIDP lifecycle, key, paint and thread callbacks on to GameMenu.
 * Key presses go to GameMenu.handleKeyAction first; only presses it does not consume are turned
 * into an event code by mapKey and recorded as held and flagged. Any key release clears every held
 * key.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

	public static boolean softKeysSwapped = false;

	public GameCanvas() {
		setFullScreenMode(true);
	}

	public final void hideNotify() {
	    GameMenu.pauseGame();
	}

	public final void showNotify(){
	    GameMenu.resumeGame();
	}

	public final void keyPressed(int code) {
		if(GameMenu.handleKeyAction(code)) {
			return;
		}
		int event = mapKey(code);
		GameMenu.addHeldKey(event);
		GameMenu.setKeyFlag(event);
	}
	
	public final void keyReleased(int code) {
		GameMenu.clearHeldKeys();
	}

	/**
	 * The back key is checked first, so it wins over any digit or game action sharing its code,
	 * and digits are matched before getGameAction so keypad numbers never become game actions.
	 */
	private int mapKey(int code) {
		if (code == GameMenu.backKeyCode) {
			return 33554432;
		}

		switch (code) {
		case KEY_STAR:
			return 512;

		case KEY_NUM0:
			return 1048576;

		case KEY_POUND:
			return 1024;

		case KEY_NUM1:
			return 524288;

		case KEY_NUM2:
			return 262400;

		case KEY_NUM3:
			return 131072;

		case KEY_NUM4:
			return 65600;

		case KEY_NUM5:
			return 32784;

		case KEY_NUM6:
			return 16416;

		case KEY_NUM7:
			return 8192;

		case KEY_NUM8:
			return 4224;

		case KEY_NUM9:
			return 2048;
		}

		int action = 0;
		// getGameAction throws IllegalArgumentException for an invalid key code; action then stays
		// 0 and mapKey returns 0.
		try {
			action = getGameAction(code);

		} catch (Exception ex) {
		}

		switch (action) {
		case UP:
			return 256;
		case DOWN:
			return 128;
		case RIGHT:
			return 32;
		case LEFT:
			return 64;
		case FIRE:
			return 16;
		case GAME_A:
			return 8;
		case GAME_B:
			return 4;
		case GAME_C:
			return 2;
		case GAME_D:
			return 1;
		}
		return 0;
	}

	public static void setSoftKeysSwapped(boolean flag) {
		softKeysSwapped = flag;
	}

	/**
	 * Once the elapsed time passes GameMenu.stallTimeout, the game is run through a pause and
	 * resume cycle.
	 */
	public static void checkTimeout(long milliTime) {
	   if(milliTime > GameMenu.stallTimeout) {
	       GameMenu.pauseGame();
	       GameMenu.resumeGame();
	    }
	}

	/**
	 * Sound is stopped before the request, and the MIDlet is destroyed whether or not
	 * platformRequest succeeded.
	 */
	public static void openUrl(MIDlet midlet, String urlRequest) {
	       try {
	    	   SoundPlayer.stop();
	           midlet.platformRequest(urlRequest);
	       } catch(Exception exception) {
	       }
	       midlet.notifyDestroyed();
	   }

	public final void run() {
	    GameMenu.runGameLoop();
	}

	public final void paint(Graphics g) {
		try {
			// Exceptions are printed here so a failing frame does not propagate out of paint.
			GameMenu.paintScreen(g);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
	}

}
