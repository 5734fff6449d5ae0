/*
 * MIDlet entry point: the constructor builds the canvas through GameMenu.startUp, and lifecycle
 * callbacks pause, resume or stop sound. The last screen set is remembered so startApp can restore
 * it after a pause. It also keeps a lives counter persisted as one byte in record store 2, and run
 * performs the command held in GameMenu.command on a background thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDletCENTI extends MIDlet implements Runnable{

	private static GameCanvas canvas;
	public static int lives = 0;
	public static int livesLimit; // lives granted when none are stored; 0 or less means unlimited
	private static Displayable pendingScreen;


	public GameMIDletCENTI() {
	  canvas = GameMenu.startUp(this);
	}

	public void destroyApp(boolean unconditional) {
		SoundPlayer.stop();
	}

	public void pauseApp() {
		GameMenu.pauseGame();
	}

	public static void setScreen(Displayable screen) {
		if (screen == null) return;

		pendingScreen = screen;

		GameMenu.display.setCurrent(screen);
	}

	/**
	 * With a stored record its first byte is the count; otherwise livesLimit is used. Example:
	 * livesLimit 3 and no record gives lives 3 and true.
	 */
	public static boolean hasLives() {
		if(livesLimit <= 0) {
			return true;
		}

		if(GameMenu.hasRecordStore(2)) {
			byte lifeData[] = GameMenu.readRecord(2, 1);
			lives = (int)lifeData[0];
		} else {
			lives = livesLimit;
		}
		
		if(lives > 0) {
			return true;
		}
		return false;
	}
	
	public static void loseLife() {
		if(livesLimit <= 0) {
			return;
		}
		// The decremented count is written back as one byte, so record store 2 holds the new value
		// for the next hasLives call.
		lives--;
	  	byte lifeData[] = { (byte)lives };
	  	GameMenu.writeRecord(2, 1, lifeData);
	}

	public void startApp() {
		// The Display is fetched only on the first start; later starts only put back the
		// remembered screen if another one is showing.
		if (GameMenu.display == null) {
			GameMenu.display = Display.getDisplay(this);
			setScreen(canvas);
		} else if (pendingScreen != null &&
				GameMenu.display.getCurrent() != pendingScreen)
			GameMenu.display.setCurrent(pendingScreen);

		GameMenu.resumeGame();
	}

	public void run() {
		// runningTasks counts tasks in progress and is decremented after the switch; only commands
		// 0 and 2 do any work.
		GameMenu.runningTasks += 1;

		switch (GameMenu.command) {
			case 0:
				GameMenu.queueMenuResources();
				GameMenu.flushPending();
				GameMenu.sleep (300);
				GameMenu.finishMenuLoading();
				break;
			case 2:
				GameMenu.switchScreen ((Node) GameMenu.commandArgs[0],
					(Node) GameMenu.commandArgs[1], false);
				break;
		}
		GameMenu.runningTasks -= 1;
	}

}
