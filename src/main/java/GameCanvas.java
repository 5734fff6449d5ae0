import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

	public static boolean ready = false;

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
		GameMenu.addEventFlag(event);
		GameMenu.setKeyFlag(event);
	}
	
	public final void keyReleased(int code) {
		GameMenu.clearEventFlags();
	}

	private int mapKey(int code) {
		if (code == GameMenu.backKeyCode) {
			return 33554432;
		}

		switch (code) {
		case 42:
			return 512;

		case 48:
			return 1048576;

		case 35:
			return 1024;

		case 49:
			return 524288;

		case 50:
			return 262400;

		case 51:
			return 131072;

		case 52:
			return 65600;

		case 53:
			return 32784;

		case 54:
			return 16416;

		case 55:
			return 8192;

		case 56:
			return 4224;

		case 57:
			return 2048;
		}

		int action = 0;
		try {
			action = getGameAction(code);

		} catch (Exception ex) {
		}

		switch (action) {
		case 1: // '\001'
			return 256;
		case 6: // '\006'
			return 128;
		case 5: // '\005'
			return 32;
		case 2: // '\002'
			return 64;
		case 8: // '\b'
			return 16;
		case 9: // '\t'
			return 8;
		case 10: // '\n'
			return 4;
		case 11: // '\013'
			return 2;
		case 12: // '\f'
			return 1;
		}
		return 0;
	}

	public static void setReady(boolean flag) {
		ready = flag;
	}

	public static void checkTimeout(long milliTime) {
	   if(milliTime > GameMenu.counter) {
	       GameMenu.pauseGame();
	       GameMenu.resumeGame();
	    }
	}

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
			GameMenu.paintScreen(g);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
	}

}
