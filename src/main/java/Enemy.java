import javax.microedition.lcdui.Graphics;

/**
 * One segment of the classic mode's centipede (GameMenu.enemies[], built by GameMenu.buildParts).
 * state: 0 head, 1 body, 2 tail, 3 dead (a free slot, reused by GameMenu.addHeadFromSide), 4 dying.
 * A head walks from cell centre to cell centre at its speed (moveSpeed, fixed point per second): along
 * a row until a mushroom or the board's edge, then one row down (up while turning in the player's rows
 * 20..23) and back the other way; a poisoned mushroom sends it straight down to the bottom row. A body
 * or tail keeps one cell behind the segment ahead of it (index - 1) on that segment's last cells.
 * A shot segment plays sprite slot 18 (state 4), then leaves a mushroom in its cell.
 * The static arrays are scratch space; GameMenu's Trail code uses them too.
 */
public final class Enemy {
	/**
	 * Scratch for follow(): the leader's position plus its 4 last cells, so at most 5 points.
	 */
	public static int[][] pathPoints = new int[5][2];
	public static int[] tmpPoint = new int[2];
	public static int[] tmpCell = new int[2];
	public static int[] candidateDirs = new int[2];
	public static boolean[] candidateBlocked = new boolean[2];
	private static int[] boundsMin = new int[2];
	private static int[] boundsMax = new int[2];

	public int index;
	public int state;
	public int timer;
	public int x;
	public int y;
	public int cellRow; // board row of the cell holding the centre
	public int cellColumn; // board column of that cell
	public int moveSpeed;
	public boolean updated;

	private int dir; // 0 left, 3 up, 6 right, 9 down
	private int heading; // last way along a row: 0 left, 1 right
	private boolean rising;
	private boolean diving;
	private boolean following;
	private int targetX;
	private int targetY;
	private int frame;
	private int frameTime;
	private int[] cellRows = new int[4]; // last cells reached, newest first
	private int[] cellCols = new int[4];
	private int cellCount;

	/**
	 * kind becomes the state (0 head, 1 body, 2 tail). Speed stays 0 until setSpeed, and frames
	 * change every 100 ms.
	 */
	public final void init(int index, int kind, int[] pos, int dir) {
		this.index = index;
		state = kind;
		this.dir = dir;
		moveSpeed = 0;
		timer = 0;
		frame = 0;
		frameTime = 100;
		rising = false;
		diving = false;
		following = false;
		updated = false;
		setPosition(pos);
		if (dir == 0 || dir == 6) {
			heading = dir == 6 ? 1 : 0;
		} else {
			// Set out on a column: 161280 is the centre of column 10 (10 * 15360 + 7680). A
			// segment right of it gets heading 1, so it walks its first row leftwards; at or left
			// of it, rightwards.
			heading = x > 161280 ? 1 : 0;
		}
	}

	// Snaps the segment to a cell centre; it decides its next cell from there.
	public final void setPosition(int[] pos) {
		x = pos[0];
		y = pos[1];
		targetX = x;
		targetY = y;
		cellRow = cellOf(y);
		cellColumn = cellOf(x);
		cellCount = 0;
		neighbour(dir, cellRow, cellColumn, tmpCell);
		// the cell behind it, so that a follower has a way to walk back along
		pushCell(cellRow + cellRow - tmpCell[0], cellColumn + cellColumn - tmpCell[1]);
		pushCell(cellRow, cellColumn);
	}

	public final void setSpeed(int speed) {
		moveSpeed = speed;
	}

	public final void setState(int newState) {
		// A dying segment stands on its cell's centre, where its mushroom will appear; timer
		// counts its dying frames from 0.
		if (newState == 4) {
			timer = 0;
			frameTime = 100;
			GameMenu.getCellCenter(cellRow, cellColumn, tmpPoint);
			x = tmpPoint[0];
			y = tmpPoint[1];
		} else if (newState == 0 && state != 0) {
			following = false;
			aim();
		}
		state = newState;
	}

	public final void advance(int dt) {
		if (state == 3 || state == 4) return;
		updated = true;
		Enemy leader = null;
		// Only a non-head whose segment ahead is alive follows. A head, segment 0, or one whose
		// leader is dead or dying walks by itself.
		if (state != 0 && index > 0) {
			leader = GameMenu.enemies[index - 1];
			if (leader.state == 3 || leader.state == 4) leader = null;
		}
		if (leader != null) {
			follow(leader);
		} else {
			// It has just lost its leader, so it needs a target picked from its current spot
			// before walking.
			if (following) {
				following = false;
				aim();
			}
			// moveSpeed is per second and dt in ms: 76800 (75 px) over 20 ms gives 1536, 1.5 px.
			walk(moveSpeed * dt / 1000);
		}
		cellRow = cellOf(y);
		cellColumn = cellOf(x);
	}

	public final void tick(int dt) {
		if (state == 3) return;
		// A segment already advanced (updated) is not moved a second time here.
		if (!updated) advance(dt);
		frameTime -= dt;
		if (frameTime > 0) return;
		// At most one frame step per call.
		frameTime += 100;
		if (state != 4) {
			frame++;
			return;
		}
		timer++;
		// timer counts the theme's frames of slot 18; with 0 frames the first step already ends
		// the dying.
		if (timer < GameMenu.themeFrameCounts[GameMenu.levelOption][18]) return;
		// the dying frames are over: a mushroom grows where the segment died
		int[] cell = GameMenu.getCell(cellRow, cellColumn);
		if (cell != null) GameMenu.setTileType(cell, 1);
		markDirty();
		state = 3;
	}

	// Called once after a shot or a blast killed the segment (state already set to 4 or 3).
	public final void onHit() {
		if (state != 4) {
			state = 3;
			// no dying frames in this theme: the mushroom is left at once, except on the bottom row
			if (cellRow < 23 && GameMenu.themeFrameCounts[GameMenu.levelOption][18] == 0) {
				int[] cell = GameMenu.getCell(cellRow, cellColumn);
				if (cell != null) GameMenu.setTileType(cell, 1);
			}
		}
		markDirty();
	}

	public final void getBounds(int[] min, int[] max) {
		int slot = spriteSlot();
		// Sprite sizes are in pixels; << 10 turns them into fixed point like x and y (1024 per
		// pixel).
		int w = GameMenu.widths[slot] << 10;
		int h = GameMenu.heights[slot] << 10;
		min[0] = x - (w >> 1);
		min[1] = y - (h >> 1);
		max[0] = x + (w >> 1);
		max[1] = y + (h >> 1);
	}

	public final void draw(Graphics g) {
		if (state == 3) return;
		int slot = spriteSlot();
		Sprite sprite = GameMenu.frames[slot];
		if (sprite != null) {
			int w = GameMenu.widths[slot];
			int h = GameMenu.heights[slot];
			int count = GameMenu.themeFrameCounts[GameMenu.levelOption][slot];
			int f;
			if (state == 4) {
				f = timer;
			} else {
				// four groups of frames, one per way: down, left, up, right
				int group = count >> 2;
				if (group > 0) {
					// dir 9 gives group 0, 0 gives 1, 3 gives 2 and 6 gives 3. With 8 frames, a
					// head going right shows frames 6 and 7. With fewer than 4 frames, all of them
					// cycle whatever the way.
					int side = dir == 0 ? 1 : (dir == 3 ? 2 : (dir == 6 ? 3 : 0));
					f = side * group + frame % group;
				} else {
					f = frame % count;
				}
			}
			// The dying timer can run past the last frame; the last one is then kept.
			if (f >= count) f = count - 1;
			int px = (x >> 10) - (w >> 1) + GameMenu.offsets[0][0];
			int py = (y >> 10) - (h >> 1) + GameMenu.offsets[0][1];
			if (count == 1) {
				sprite.draw(g, px, py);
			} else {
				// The frames are stacked down the image, each h pixels tall.
				sprite.drawClipped(g, 0, f * h, w, h, px, py, Graphics.TOP | Graphics.LEFT);
			}
		}
		markDirty();
	}

	private int spriteSlot() {
		if (state == 4) return 18;
		if (state == 0) return 4;
		// The tail sprite is used only where the theme has one; otherwise the tail looks like a
		// body.
		if (state == 2 && GameMenu.frames[6] != null) return 6;
		return 5;
	}

	private void markDirty() {
		getBounds(boundsMin, boundsMax);
		GameMenu.markRegion(boundsMin, boundsMax);
	}

	// Keeps one cell (15360) behind the leader, on the leader's position and its last cells.
	private void follow(Enemy leader) {
		// Repeated points are dropped, so a leader standing on its newest cell's centre adds no
		// empty leg.
		int[][] path = pathPoints;
		int count = 1;
		path[0][0] = leader.x;
		path[0][1] = leader.y;
		for (int i = 0; i < leader.cellCount; i++) {
			// (cells off the board too: the rows above it, the column beside the edge)
			tmpPoint[0] = leader.cellCols[i] * 15360 + 7680;
			tmpPoint[1] = leader.cellRows[i] * 15360 + 7680;
			if (tmpPoint[0] != path[count - 1][0] || tmpPoint[1] != path[count - 1][1]) {
				path[count][0] = tmpPoint[0];
				path[count++][1] = tmpPoint[1];
			}
		}
		following = true;
		rising = leader.rising;
		diving = false;
		// Walk back one cell along the path, leg by leg. Each leg runs along one axis, so its
		// length is the sum of both moves. If the whole path is shorter than a cell, position and
		// dir stay as they were.
		int stepSize = 15360;
		for (int i = 0; i < count - 1; i++) {
			int p1x = path[i][0];
			int p1y = path[i][1];
			int p2x = path[i + 1][0];
			int p2y = path[i + 1][1];
			int length = Math.abs(p2x - p1x) + Math.abs(p2y - p1y);
			if (stepSize > length) {
				stepSize -= length;
				continue;
			}
			// The follower moves from p2 towards p1, so a leg that runs back to the right means it
			// faces left.
			if (p2x != p1x) {
				if (p2x > p1x) {
					x = p1x + stepSize;
					dir = 0;
				} else {
					x = p1x - stepSize;
					dir = 6;
				}
				y = p1y;
				heading = dir == 6 ? 1 : 0;
			} else {
				if (p2y > p1y) {
					y = p1y + stepSize;
					dir = 3;
				} else {
					y = p1y - stepSize;
					dir = 9;
				}
				x = p1x;
			}
			// p2 is the last centre this follower has passed, and its own follower walks on it.
			pushCell(cellOf(p2y), cellOf(p2x));
			return;
		}
	}

	// Walks towards the next cell centre, choosing the one after at each centre reached.
	private void walk(int dist) {
		// Leftover distance carries on past each centre reached, so speed is kept through turns; x
		// closes before y.
		while (dist > 0) {
			int d = targetX - x;
			int m = d < 0 ? -d : d;
			if (m > dist) m = dist;
			x += d < 0 ? -m : m;
			dist -= m;
			d = targetY - y;
			m = d < 0 ? -d : d;
			if (m > dist) m = dist;
			y += d < 0 ? -m : m;
			dist -= m;
			if (x != targetX || y != targetY) return;
			arrive();
		}
	}

	private void arrive() {
		int r = cellOf(y);
		int c = cellOf(x);
		pushCell(r, c);
		cellRow = r;
		cellColumn = c;
		int next;
		if (dir == 0 || dir == 6) {
			int side = dir == 0 ? c - 1 : c + 1;
			next = dir;
			// Blocked means a null cell, any mushroom, or a dying segment's cell.
			if (isBlocked(r, side)) {
				int[] cell = GameMenu.getCell(r, side);
				if (cell != null && cell[0] != 0) {
					// a poisoned mushroom: straight down to the bottom row
					if (cell[6] == 1 && r < 23) diving = true;
					if (cell[0] == 1 && GameMenu.hasCellAnims() && !GameMenu.isTileHidden(cell)) GameMenu.startCellAnim(r, side);
				}
				next = diving ? 9 : drop(r);
			}
		} else if (r < 0 || (diving && r < 23)) {
			next = 9;
		} else {
			diving = false;
			if (dir == 9 && r == 23) {
				// a head at the bottom brings a new one in from the side
				GameMenu.addHeadFromSide(c);
			}
			// After a step down or up, it goes back the other way along the row.
			next = heading == 1 ? 0 : 6;
			if (isBlocked(r, next == 0 ? c - 1 : c + 1)) next = drop(r);
		}
		dir = next;
		if (next == 0 || next == 6) heading = next == 6 ? 1 : 0;
		neighbour(next, r, c, tmpCell);
		targetX = tmpCell[1] * 15360 + 7680;
		targetY = tmpCell[0] * 15360 + 7680;
	}

	// Up or down one row: down to the bottom, then up and down inside the player's rows (20..23).
	private int drop(int r) {
		// Rows 20..23 bounce: reaching 23 turns it up, and reaching 20 turns it down again. Above
		// row 20, a head that is not rising only goes down.
		if (rising && r <= 20) rising = false;
		if (!rising && r >= 23) rising = true;
		return rising ? 3 : 9;
	}

	// The centre ahead on the segment's way, from where it is now (a body that became a head). Past its cell's
	// centre on a row, it goes on into the next cell unless that one is blocked (by the segment just shot ahead
	// of it): then it goes back to the centre, to turn there.
	private void aim() {
		int cx = cellColumn * 15360 + 7680;
		int cy = cellRow * 15360 + 7680;
		targetX = cx;
		targetY = cy;
		switch (dir) {
		case 0:
			if (x < cx && !isBlocked(cellRow, cellColumn - 1)) targetX = cx - 15360;
			targetY = y;
			break;
		case 6:
			if (x > cx && !isBlocked(cellRow, cellColumn + 1)) targetX = cx + 15360;
			targetY = y;
			break;
		case 3:
			if (y < cy) targetY = cy - 15360;
			targetX = x;
			break;
		case 9:
			if (y > cy) targetY = cy + 15360;
			targetX = x;
			break;
		}
	}

	private boolean isBlocked(int r, int c) {
		int[] cell;
		if ((cell = GameMenu.getCell(r, c)) == null) return true;
		if (cell[0] != 0) return true;
		// a dying segment turns into a mushroom
		for (int i = 0; i < GameMenu.enemyCount; i++) {
			Enemy other = GameMenu.enemies[i];
			if (other.state == 4 && other.cellRow == r && other.cellColumn == c) return true;
		}
		return false;
	}

	private void pushCell(int r, int c) {
		// A repeat of the newest cell is not stored, so standing still keeps the history.
		if (cellCount > 0 && cellRows[0] == r && cellCols[0] == c) return;
		for (int i = 3; i > 0; i--) {
			cellRows[i] = cellRows[i - 1];
			cellCols[i] = cellCols[i - 1];
		}
		cellRows[0] = r;
		cellCols[0] = c;
		// Only the last 4 cells are kept; the oldest falls off.
		if (cellCount < 4) cellCount++;
	}

	private static void neighbour(int direction, int r, int c, int[] out) {
		out[0] = r;
		out[1] = c;
		switch (direction) {
		case 0:
			out[1]--;
			break;
		case 3:
			out[0]--;
			break;
		case 6:
			out[1]++;
			break;
		case 9:
			out[0]++;
			break;
		}
	}

	private static int cellOf(int v) {
		// Floor division keeps cells above or left of the board apart: -1 gives -1 and -15361
		// gives -2, where plain / would put -1 in cell 0.
		return v >= 0 ? v / 15360 : -1 - (-1 - v) / 15360;
	}
}
