/*
 * Snake of up to ten entity arrays that GameMenu sets up, advances and draws. init activates it,
 * update advances every segment in fixed time slices and retires the trail once all segments are
 * finished, and render draws it.
 */
import javax.microedition.lcdui.Graphics;

public final class Trail {
	public boolean active;
	public int[][] segments = new int[10][41];
	public int snakeIndex;
	public int segmentCount;
	public int speed;
	
	public final void init(int[] origin, int dist, int index) {
		snakeIndex = index;
		speed = GameMenu.snakeSpeed;
		active = true;
		segmentCount = GameMenu.snakeLength;
		// Segment 0 gets type 0, the last gets 2 and the rest get 1; GameMenu.snakeLength must not
		// exceed 10.
		for (int i = 0; i < segmentCount; ++i) {
			int type = i == 0 ? 0 :
				(i == segmentCount - 1 ? 2 : 1);
			GameMenu.setupEntity(segments[i], snakeIndex, i, type, origin, 3);
		}
	}

	public final void reset() {
		active = false;
		for (int i = 0; i < segmentCount; ++i) {
			// A value of 3 in slot 20 marks a finished segment, so already finished ones are not
			// marked dirty again.
			if (segments[i][20] != 3) {
				GameMenu.markBodyDirty(segments[i]);
				segments[i][20] = 3;
			}
		}
		segmentCount = 0;
	}

	public final void update(int deltaTime) {
		if (!active) return;
		// GameMenu.snakeSpeed must be nonzero. Example: speed 6144 gives slices of 1024, so
		// deltaTime 2500 runs as 1024, 1024 and 452.
		int timestep = ((6 << 10) << 10) / speed;
		timestep = deltaTime < timestep ? deltaTime : timestep;
		timestep = deltaTime < timestep ? deltaTime : timestep;
		int remaining = deltaTime;
		while (remaining > 0) {
			int dt = remaining - timestep < 0 ? remaining : timestep;
			int deactCount = 0;
			for (int i = 0; i < segmentCount; ++i) {
				GameMenu.updateEntity(segments[i], dt);
				if (segments[i][20] == 3) ++deactCount;
			}
			// Once every segment is finished the trail resets and the remaining time is dropped.
			if (deactCount == segmentCount) {
				reset();
				break;
			}
			remaining -= dt;
		}
	}

	public final void render(Graphics g) {
		if (!active) return;
		// Drawn from tail to head, so the head is painted on top.
		for (int i = segmentCount - 1; i >= 0; --i)
			GameMenu.drawEntity(segments[i], g);
	}
}
