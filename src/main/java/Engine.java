import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class Engine
{
	public static GameCanvas engine;
	public static int state = 0;
	public static int nextState;
	public static int subState = 0;
	private static String pendingText = null;
	public static long startTime;
	public static int frameCount = 0;
	public static int speedSetting = 2;
	public static String title;
	public static int selection;
	public static String message;
	public static int score;
	public static boolean soundEnabled = false;
	public static int lives;
	private static String caption;
	public static String status;
	public static String hint;
	public static int[] scores;
	public static String label;
	public static String[] menuItems;
	public static String[] texts;
	public static String[] lines;
	public static String footer;
	public static boolean[] unlocked;
	private static String textCache;
	private static char[][] glyphs;
	public static int[] point = new int[2];
	public static Object[] params = new Object[3];
	public static int level;
	public static Object payload;
	public static int timer;
	private static int bank;
	private static int[] pendingIds;
	private static int[] loadedIds;
	private static int pendingCount = 0;
	private static boolean paused2 = false;
	private static int nestDepth = 0;
	public static int cellSize;
	public static int defaultSpeed;
	public static int maxSpeed;
	public static int bulletSize;
	public static int[][][] grid;
	public static Trail[] bots;
	public static Enemy[] enemies;
	public static int[] scratchOne;
	public static int[] fromPoint;
	public static int[] maxBox;

	// -----------------------------------------------------------------
	// Resource loading pipeline
	// -----------------------------------------------------------------

	/**
	 * Open an InputStream for the given resource id, taken from the cache,
	 * from a chunk file or, failing both, from the resource file "/XXXX"
	 * named by the low 15 bits of the id.
	 */
	public static InputStream openResource(int id)
	{
		if (id == 0) return null;
		byte[] data;
		Object cached = findObject(id);
		if (cached != null)
		{
			data = (byte[]) cached;
		}
		else data = readResourceBytes(id);
		if (data == null) return openFallbackStream(id);
		return new ByteArrayInputStream(data);
	}

	/** Open a resource file by its hexadecimal name. */
	private static InputStream openFallbackStream(int id)
	{
		updateElapsed();
		String path = "/" + Integer.toHexString(extractIndex(id));
		return path.getClass().getResourceAsStream(path);
	}

	/** Read a resource stored in a chunk file; null if the id is not chunked. */
	private static byte[] readResourceBytes(int id)
	{
		byte[] data = null;
		if ((id & 0x20000000) != 0)
		{
			loadChunkedEntries(new int[] { id }, 0);
			data = (byte[]) findObject(id);
		}
		return data;
	}

	/**
	 * Load a 2-byte length-prefixed int array from the resource
	 * {@code id}. Each value is either:
	 *   - a reference (type 0x05000000) that gets expanded recursively;
	 *   - any other value, returned as-is.
	 * The array as read is cached by id.
	 */
	private static int[] loadIntArray(int id)
	{
		if (id == 0) return null;
		Object cached = findObject(id);
		if (cached != null)
		{
			return (int[]) cached;
		}
		int size;
		int[] result;
		try
		{
			DataInputStream in = new DataInputStream(openResource(id));
			size = in.readUnsignedShort();
			result = readIntArray(in, size);
			in.close();
		}
		catch (IOException ex) { throw new RuntimeException(); }
		putObject(id, result);
		return resolveReferences(result, 0, size);
	}

	/**
	 * Flatten a token array, expanding nested references. Returns an
	 * array containing only the non-zero entries.
	 *   - type 0x05000000: reference -> contents of the referenced array;
	 *   - otherwise: passed straight through.
	 */
	private static int[] resolveReferences(int[] data, int start, int count)
	{
		// Nesting depth; progress is only reported by the outermost call.
		int depth = GameMenu.nestDepth++;

		int outputLength = count - start;
		int savedOutPos = start;

		int[] expanded = new int[outputLength];
		Vector refs = new Vector(outputLength);
		while (start < count)
		{
			int word = data[start];
			int cls  = extractType(word);

			if (cls == 0x05000000)
			{
				int[] nested = loadIntArray(word);
				refs.addElement(nested);
				word = 0;
				outputLength += nested.length - 1;
			}

			expanded[start - savedOutPos] = word;

		    if (depth == 0) {
		        updateProgress(0, 1);
		    }

		    // Advance to next token
		    start++;
		}

		// Concatenate the nested arrays in the order they were found, then
		// the top-level entries, dropping zeros.
		refs.addElement(expanded);

		int[] flat = new int[outputLength];
		int k = 0;

		for (int i = 0; i < refs.size(); i++)
		{
			int[] chunk = (int[]) refs.elementAt(i);

			for (int j = 0; j < chunk.length; j++)
			{
				if (chunk[j] != 0) flat[k++] = chunk[j];
			}
		}
		GameMenu.nestDepth--;

		return flat;
	}

	/**
	 * Load entries of a chunk file; bank 31 stands for the current bank.
	 * The stream layout is:
	 *   2 bytes: header; bit 15 set means the entry ids are consecutive and
	 *            a 2-byte base id follows the count.
	 *   2 bytes: number of entries in the chunk.
	 *   For each entry: [2 bytes id] (or base+i when consecutive) + 4 bytes
	 *   start offset, then one final 4-byte end offset.
	 * After the index, blocks are streamed sequentially; those matching the
	 * requested ids from {@code index} on are stored via {@link #storeValue}.
	 * Returns the index of the first id not loaded.
	 */
	private static int loadChunkedEntries(int[] ids, int index)
	{
		int start = index;
		int end = ids.length;

		int bankId = (ids[index] & 0x00FF0000) >> 16;
		if (bankId == 31)
		{
			bankId = GameMenu.bank;
		}

		DataInputStream in = new DataInputStream(openFallbackStream(bankId));

		try
		{
			int header = in.readUnsignedShort();
			boolean consecutive = (header & 0x8000) != 0;
			int count = in.readUnsignedShort();
			int[] chunkIds = new int[count];
			int[] sizes = new int[count + 1];
			int base = 0;
			if (consecutive) base = in.readUnsignedShort();

			for (int i = 0; i < count; i++)
			{
				chunkIds[i] = (consecutive) ? (base + i) : in.readUnsignedShort();
				sizes[i] = in.readInt();
			}

			sizes[count] = in.readInt();
			int wordOff = 0;

			for (int i = 0; i < count && index < end; i++)
			{
				updateElapsed();
				int size = sizes[i + 1] - sizes[i];

				if (chunkIds[i] == extractIndex(ids[index]))
				{
					// This entry matches the wanted id — read it in full.
					if (wordOff > 0)
					{
						in.skip(wordOff);
						wordOff = 0;
					}

					Object val;
					if (extractType(ids[index]) == 16777216)
					{
						val = in.readUTF();
					}
					else
					{
						byte[] data = new byte[size];
						in.read(data);
						val = data;
					}
					putObject(ids[index], val);

					index++;
					if (end > 1) updateProgress(2, 1);
				} else wordOff += size;
			}

			in.close();
		}

		catch (IOException ex) { throw new RuntimeException(); }
		if (index == start) { throw new RuntimeException(); }

		return index;
	}

	/** Load the given resources and what they reference; returns the resolved id list. */
	private static int[] preloadEntries(int[] refs)
	{
		if (refs.length > 0)
		{
			setBarValue(1, 2);
			int[] filtered = sortAndDedupe(refs, 16744447);
			updateProgress(1, 1);
			refs = removeUsed(filtered);
			finishBar(1);

			if (refs != null)
			{
				setBarValue(2, refs.length);
				int i = 0;

				while (i < refs.length)
				{
					int ref = refs[i];

					if ((ref & 0x20000000) != 0)
					{
						// Chunk-indexed resource.
						i = loadChunkedEntries(refs, i);
						continue;
					}
					putObject(ref, loadBytes(ref, false));
					i++; updateProgress(2, 1);
				}

				finishBar(2);
			}
		}

		return refs;
	}

	/** Return a string resource, loading it first if needed. */
	private static String getString(int id)
	{
		if (id == 0) return null;
		Object val = findObject(id);

		if (val == null)
		{
			preloadEntries(new int[] { id });
			val = findObject(id);
		}

		return (String) val;
	}

	/** Queue an id for batched loading. Grows the buffer as needed. */
	private static void pushId(int id)
	{
		if (id == 0) return;

		if (GameMenu.pendingIds == null)
		{
			GameMenu.pendingIds = new int[Math.max(8, GameMenu.pendingCount >> 1)];
			GameMenu.pendingCount = 0;
		}

		GameMenu.pendingIds[GameMenu.pendingCount] = id;
		GameMenu.pendingCount++;

		int capacity = GameMenu.pendingIds.length;

		if (GameMenu.pendingCount >= capacity)
		{
			int[] expanded = new int[capacity << 1];
			System.arraycopy(GameMenu.pendingIds, 0, expanded, 0, capacity);
			GameMenu.pendingIds = expanded;
		}
	}

	/** Load all queued ids and the resources they reference. */
	public static void flushPending()
	{
		resetBars();

		if (GameMenu.pendingIds == null) return;

		int[] resolved;
		setBarValue(0, GameMenu.pendingCount);
		resolved = resolveReferences(GameMenu.pendingIds, 0, GameMenu.pendingCount);
		finishBar(0);
		GameMenu.pendingCount = 0;
		GameMenu.loadedIds = preloadEntries(resolved);
	}

	/** Release preloaded entries in reverse order. */
	private static void releaseLoaded()
	{
		if (GameMenu.loadedIds != null)
		{
			for (int i = GameMenu.loadedIds.length - 1; i >= 0; i--)
			{
				releaseUnlessPinned(GameMenu.loadedIds[i]);
			}

			GameMenu.loadedIds = null;
		}
	}

	/** Poll every 500ms until not paused. */
	private static void updateElapsed()
	{
		while (GameMenu.paused2)
		{
			try { Thread.sleep(500L); }
			catch (InterruptedException ex) { }
		}
	}

	/** Set pause state. */
	private static void setPaused(boolean v)
	{
		GameMenu.paused2 = v;
	}

	// -----------------------------------------------------------------
	// Resource id decomposition
	// -----------------------------------------------------------------

	/** Extract the type bits (bits 24-28 of the id). */
	public static int extractType(int id)
	{
		return id & 0x1f000000;
	}

	/** Extract the 15-bit payload (low 15 bits of the id). */
	private static int extractIndex(int id)
	{
		return id & 0x7fff;
	}

	private static void updateSprite2(final int[] entity, final int dt)
	{
		if (entity[16] == 0) return;
		final int oldFrame = entity[4];
		advanceAnimation2(entity, dt);
		if (oldFrame == entity[11] - 1)
		{
			entity[4] = oldFrame;
		}
		updateBounds(entity);
		if (entity[18] == 1)
		{
			entity[19] -= dt;
			if (entity[19] >= 0) return;
			trySpawn(entity, false, 20, 0);
			findTargets(entity, GameMenu.bulletSize);
			finishMove(entity);
			entity[19] = 0;
			return;
		}
		int speed  = entity[17] * dt / 1000;
		int[] dest = GameMenu.fromPoint;
		int[] out  = GameMenu.maxBox;
		computeBounds3(entity, dest, out);
		dest[1] -= speed; out[1] -= speed;
		entity[4] = 0;
		if (hitTestFull(dest, out, false, entity))
		{
			entity[18] = 1;
			entity[19] = GameMenu.maxSpeed;
		} else entity[1] -= speed;
		if (out[1] >= 0) return;
		entity[16] = 0;
	}

	private static void initPosition(int[] entity, int[] bounds, int parentType)
	{
		setPosition(entity, bounds, parentType);
		setType2(entity, typeToIndex(parentType));
		entity[6]  = 0;
		entity[18] = 0;
		entity[4]  = 0;
		entity[17] = GameMenu.defaultSpeed;
	}

	private static void finishMove(int[] entity)
	{
		deactivateObject(entity);
	}

	public static void setupEntity(int[] entity, final int parentType, final int direction, final int type, final int[] bounds, final int posIndex){
		entity[32] = parentType;
		entity[22] = 0;
		entity[19] = (bounds[0] > 161280) ? 1 : 0;
		entity[28] = 0;
		entity[27] = 0;
		entity[25] = -1;
		entity[26] = -1;
		entity[0] = bounds[0];
		entity[1] = bounds[1];
		entity[21] = posIndex;
		entity[20] = type;
		entity[29] = direction;
		entity[30] = (type == 0) ? 1 : 0;

		entity[22] = cellSize;
		entity[23] = (bounds[1] >> 10) / 15;
		entity[31] = entity[23];
		entity[24] = (bounds[0] >> 10) / 15;
		// Snap x to the middle of its cell.
		entity[0] = (entity[24] * 15 << 10) + (7680);
		entity[27] = 0;
		entity[28] = 4;
		updateFrame(entity);
	}

	public static void updateEntity(int[] entity, int dt){
		if (entity[20] == 3) return;
		if (entity[18] > 1) {
			final int savedFrames = entity[11];
			entity[11] = entity[18];
			entity[6] = 1;
			advanceAnimation2(entity, dt);
			entity[11] = savedFrames;
		} else {
			entity[4] = 0;
		}

		final int oldRow = entity[23] = (entity[1] >> 10) / 15;
		final int oldCol = entity[24] = (entity[0] >> 10) / 15;

		// Follow the entity ahead in the same group while it is still active.
		int[] leader = null;
		if (entity[20] != 0 && entity[29] != 0 && bots[entity[32]].segments[entity[29] - 1][20] != 3) {
			leader = bots[entity[32]].segments[entity[29] - 1];
		}
		if (leader != null) {
			entity[23] = (entity[1] >> 10) / 15;
			entity[24] = (entity[0] >> 10) / 15;
			int stepAmount = 0;
			final int[] currentTarget = GameMenu.scratchOne;
			copyVector(currentTarget, leader);
			int stepSize = 15360;
			final int threshold = 230400;

			// Wait until the leader is far enough ahead.
			if (entity[30] == 0) {
				stepAmount = distanceSquared(entity, currentTarget);
				if (stepAmount < threshold) { return; }
				entity[30] = 1;
			}

			final int[][] path = Enemy.pathPoints;
			int pathLen = 0;
			for (int i = 0; i < 5; i++) {
				path[i][0] = 0;
				path[i][1] = 0;
			}
			path[0][0] = currentTarget[0];
			pathLen++;
			path[0][1] = currentTarget[1];

			// The leader's trail, newest point first, without repeats.
			for (int node = leader[28] - 1; node >= 0; node--) {
				final int[] result = Enemy.tmpPoint;
				getWaypoint(leader, node, Enemy.tmpCell);
				getCellCenter(Enemy.tmpCell[0], Enemy.tmpCell[1], result);

				if (pathLen == 0 || result[0] != path[pathLen - 1][0] || result[1] != path[pathLen - 1][1]) {
					path[pathLen][0] = result[0];
					path[pathLen++][1] = result[1];
				}
			}

			// Place the entity a fixed distance back along the trail.
			for (int i = 0; i < pathLen - 1; i++) {
				final int p1x = path[i][0];
				final int p1y = path[i][1];
				final int p2x = path[i + 1][0];
				final int p2y = path[i + 1][1];

				final int dx = Math.abs(p2x - p1x);
				final int dy = Math.abs(p2y - p1y);

				if (stepSize - dx - dy > 0) {
					stepSize -= dx + dy;
				} else {
					if (dx > dy) {
						if (p2x > p1x) {
							entity[0] = p1x + stepSize;
							entity[21] = 0;
						} else {
							entity[0] = p1x - stepSize;
							entity[21] = 6;
						}
						entity[1] = p1y;
					} else {
						if (p2y > p1y) {
							entity[1] = p1y + stepSize;
							entity[21] = 3;
						} else {
							entity[1] = p1y - stepSize;
							entity[21] = 9;
						}
						entity[0] = p1x;
					}
					break;
				}
			}

			entity[23] = (entity[1] >> 10) / 15;
			entity[24] = (entity[0] >> 10) / 15;
			if (entity[23] != oldRow || entity[24] != oldCol) {
				entity[25] = oldRow;
				entity[26] = oldCol;
			}

			recordPosition(entity, entity[23], entity[24]);
			updateFrame(entity);
			return;
		}

		final int lastRow = entity[23];
		final int lastCol = entity[24];
		final int startDir = entity[21];
		int newDir = entity[21];
		boolean blocked = false;

		// Turn back when outside the 24x21 grid.
		if (entity[23] < 0) {
			blocked = true;
			entity[21] = 9;
		}
		if (entity[24] < 0) {
			blocked = true;
			entity[21] = 6;
		}
		if (entity[23] > 23) {
			blocked = true;
			entity[21] = 3;
		}
		if (entity[24] > 20) {
			blocked = true;
			entity[21] = 0;
		}

		if (blocked) {
			updateMotion(entity, dt);
			updateFrame(entity);
			return;
		}

		if (entity[21] != 0 && entity[21] != 6) {
			if (entity[21] == 3) {
				int savedPos = entity[23] * 15 << 10;
				int midPoint = savedPos + 15360;
				// Choose a turn once past the middle of a new cell.
				if (entity[1] > savedPos + midPoint >> 1 && entity[23] != entity[31]) {
					final int[] newNeighbors = Enemy.candidateDirs;
					final boolean[] validNeighbors = Enemy.candidateBlocked;
					entity[31] = -1;
					if (entity[19] == 1) {
						newNeighbors[0] = 2;
						newNeighbors[1] = 4;
					} else {
						newNeighbors[0] = 4;
						newNeighbors[1] = 2;
					}
					for (int i = 0; i < 2; i++) { validNeighbors[i] = isOutOfBounds(entity, newNeighbors[i]); }
					if (validNeighbors[0] != validNeighbors[1]) {
						int dir = (validNeighbors[0]) ? newNeighbors[1] : newNeighbors[0];
						if (!isBlocked(entity, dir) || entity[23] == 0) entity[21] = dir;
					} else {
						for (int i = 0; i < 2; i++) validNeighbors[i] = isBlocked(entity, newNeighbors[i]);
						int dir;
						dir = (validNeighbors[0] == validNeighbors[1]) ? newNeighbors[0]
							: ((validNeighbors[0]) ? newNeighbors[1] : newNeighbors[0]);
						if (!isBlocked(entity, dir) || entity[23] == 0) entity[21] = dir;
					}
				}
			}
		} else {
			entity[19] = (entity[21] == 0) ? 0 : 1;
			if ((!isOutOfBounds(entity, newDir) || !isOutOfBounds(entity, 3)) && isBlocked(entity, newDir)) {
				if (entity[23] > 0) newDir = (entity[21] == 0) ? 1 : 5;
				if (isOutOfBounds(entity, newDir)) newDir = (entity[21] == 0) ? 6 : 0;
				if (!isOutOfBounds(entity, newDir)) {
					if (entity[25] != -1 && entity[26] != -1) {
						// Do not turn back into the cell just left.
						computeNeighbor(newDir, entity[23], entity[24], Enemy.tmpCell);
						final int nx = Enemy.tmpCell[0];
						final int ny = Enemy.tmpCell[1];
						if (nx != entity[25] || ny != entity[26]) entity[21] = newDir;
					} else {
						entity[21] = newDir;
					}
				}
			}
		}

		// update coordinates
		updateMotion(entity, dt);

		if (entity[23] != oldRow || entity[24] != oldCol) {
			entity[25] = oldRow;
			entity[26] = oldCol;
		}

		recordPosition(entity, entity[23], entity[24]);
		updateFrame(entity);

		if (isMapLoaded() && entity[21] != startDir && canEnter(entity, startDir)) {
			computeNeighbor(startDir, lastRow, lastCol, Enemy.tmpCell);
			final int tileX = Enemy.tmpCell[0];
			final int tileY = Enemy.tmpCell[1];
			int[] tile;
			if ((tile = getCell(tileX, tileY)) != null && tile[0] == 1) {
				spawnAt(tileX, tileY);
			}
		}

		final int[] from = GameMenu.fromPoint;
		final int[] box = GameMenu.maxBox;
		computeBounds3(entity, from, box);
		if (hitTestZ(from, box, true)) {
			spawnNext(entity);
			entity[20] = 3;
			// Activate the next entity of the group.
			if (entity[29] < bots[entity[32]].segmentCount - 1) {
				bots[entity[32]].segments[entity[29] + 1][20] = 0;
			}
			resolveCollisions(from, box, true);
		}
	}

	public static void drawEntity(int[] entity, Graphics g){
		if(entity[20]==3) return;
		entity[16]= 1;
		int oldFrame = entity[4];
		entity[4] = entity[17]+entity[4];
		drawSprite3(entity, g);
		entity[4] = oldFrame;
		updateBounds(entity);
	}

	private static void getWaypoint(final int[] path, final int inputIndex, final int[] dest) {

		if (inputIndex >= path[28]) return;

		int mapped = (inputIndex + path[27]);
		if (mapped >= path[28]) mapped -= path[28];

		dest[0] = path[33 + (mapped * 2) + 0];
		dest[1] = path[33 + (mapped * 2) + 1];
	}

	private static boolean isBlocked(final int[] enemy, final int direction) {

		// check off-map
		if (isOutOfBounds(enemy, direction)) { return true; }

		// compute the neighboring cell in this direction
		computeNeighbor(direction, enemy[23], enemy[24], Enemy.tmpCell);
		final int gx = Enemy.tmpCell[0];
		final int gy = Enemy.tmpCell[1];

		// check tile
		int[] td;
		if ((td = grid[gx][gy])[0] != 0) { return true; }

		// cells taken by other entities of the same group
		if (enemy[20] == 0) {
			for (int i = 0; i < bots[enemy[32]].segmentCount; i++) {
				if (i != enemy[29]) {
					final int[] segment = bots[enemy[32]].segments[i];
					boolean skip = i != enemy[29] + 1 || segment[20] == 0 ? false : true;
					skip	 |= segment[20] == 3;
					if (!skip && segment[23]==gx&&segment[24]==gy) {
					  return true;
					}
				}
			}
		}

		return false;
	}

	private static boolean canEnter(final int[] enemy, final int direction) {
		// only directions 0 and 6 are checked
		if (direction != 0 && direction != 6) return false;

		// compute the grid coordinates of the cell being checked
		computeNeighbor(direction, enemy[23], enemy[24], Enemy.tmpCell);

		int[] td = null;
		if ((td = getCell(Enemy.tmpCell[0], Enemy.tmpCell[1])) == null) return false;

		// check if tile can be entered
		if (td[0] != 0) return true;
		return false;
	}

	private static boolean isOutOfBounds(final int[] enemy, final int direction) {
		computeNeighbor(direction, enemy[23], enemy[24], Enemy.tmpCell);
		final int gx = Enemy.tmpCell[0];
		final int gy = Enemy.tmpCell[1];

		// board bounds check
		if (gx < 0) { return true; }
		if (gx > 23) { return true; }
		if (gy < 0) { return true; }
		if (gy > 20) { return true; }

		return false;
	}

	/**
	 * Store in {@code result} the cell next to (x, y) in the given
	 * direction; unknown directions leave (x, y) unchanged.
	 */
	private static void computeNeighbor(final int direction, final int x, final int y, final int[] result) {
		result[0] = x;
		result[1] = y;

		switch (direction)
		{
			case 0: case 2: case 10:
			{
				result[1]--;
				break;
			}
			case 1: case 3: case 5:
			{
				result[0]--;
				break;
			}
			case 4: case 6: case 8:
			{
				result[1]++;
				break;
			}
			case 7: case 9: case 11:
			{
				result[0]++;
				break;
			}
			default:
				return;
		}
	}
}
