import java.util.Stack;
import javax.microedition.lcdui.Graphics;

public final class GameMenu {
	public static GameCanvas engine;
	public static int command;
	private static String lastMessage = null;
	public static int mode = 0;
	public static int carryOver;
	public static int ammo;
	private static String title;
	private static String subtitleText;
	public static String banner;
	private static String caption;
	private static String captionText;
	public static int accel2;
	private static Stack undoStack;
	public static byte activeSlot;
	public static byte phase;
	public static byte[] buffer = new byte[10];
	public static BitmapFont fontMain;
	public static byte[] levelData;
	public static int[][] offsets;
	public static int difficulty;
	public static Sprite[] frames;
	public static short[] widths;
	public static short[] heights;
	public static byte[][] frameTable2;
	public static Enemy[] enemies;
	public static int spareSlots;
	public static int enemyCount;
	public static int pivot;
	public static int[] scratchOne;
	public static int[] pointA;
	public static int[] pointB;
	public static int[] pointC;
	public static int[] centerA;
	public static int[] fromPoint;
	public static int[] maxBox;

	private static void drawPieces(Graphics graphics) {
		int index = enemyCount;
		while (--index >= 0) {
			enemies[index].draw(graphics);
		}
	}

	private static void updatePieces(int oldIndex, int newIndex) {
		pivot = oldIndex;
		for (int i = 0; i < enemyCount; i++) {
			Enemy enemy;
			int position;
			if ((enemyCount - i) < spareSlots) {
				enemy = enemies[i];
				position = newIndex;
			} else {
				enemy = enemies[i];
				position = oldIndex;
			}
			enemy.setPosition(position);
		}
	}

	public static void selectPiece(int direction) {
		int type;
		int direction2;
		if (direction >= 10) {
			type = 0;
			direction2 = 6;
		} else {
			type = 20;
			direction2 = 0;
		}
		int index = 0;
		for (int i = enemyCount;; index++) {
			if (--i < 0) {
				return;
			}
			boolean flag = true;
			Enemy enemy;
			if ((enemy = enemies[index]).state != 3) {
				flag = false;
			}
			if (!flag) {
				continue;
			}
			getCellCenter(20, type, scratchOne);
			enemy.init(index, 0, scratchOne, direction2);
			enemy.setPosition(pivot);
			return;
		}
	}

	// Hits the piece overlapping the given rectangle whose centre lies nearest to the rectangle's centre.
	private static boolean tryMove(int[] state, int[] state1) {
		int bestIndex = -1;
		int bestDist = -1;
		addVector(centerA, state, state1);
		centerA[0] >>= 1;
		centerA[1] >>= 1;
		for (int i = 0; i < enemyCount; i++) {
			if (enemies[i].state != 3 && enemies[i].state != 4) {
				enemies[i].getBounds(pointA, pointC);
				if (rectsOverlap(pointA, pointC, state, state1)) {
					addVector(pointB, pointA, pointC);
					pointB[0] = pointB[0] >> 1;
					pointB[1] = pointB[1] >> 1;
					int tempX = pointB[0] - centerA[0];
					int tempY = pointB[1] - centerA[1];
					int dist = (tempX * tempX) + (tempY * tempY);
					if ((bestDist == -1) || (dist < bestDist)) {
						bestIndex = i;
						bestDist = dist;
					}
				}
			}
		}
		if (bestIndex != -1) {
			int q1 = enemies[bestIndex].column;
			int r1 = enemies[bestIndex].row;
			int n1 = enemies[bestIndex].state;
			if (q1 < 23) {
				if (frameTable2[difficulty][18] > 0) {
					int[] state2 = null;
					if ((state2 = getCell(q1, r1)) != null) {
						setTileType(state2, 0);
						enemies[bestIndex].setState(4);
					}
				} else {
					enemies[bestIndex].setState(3);
				}
			} else {
				enemies[bestIndex].setState(3);
			}
			if ((bestIndex < (enemyCount - 1)) && ((enemies[bestIndex + 1].state == 1) || (enemies[bestIndex + 1].state == 2))) {
				enemies[bestIndex + 1].setState(0);
			}
			if ((bestIndex > 0) && (enemies[bestIndex - 1].state == 1)) {
				enemies[bestIndex - 1].setState(2);
			}
			enemies[bestIndex].onHit();
			if (n1 == 0) {
				addScore(100);
			} else {
				awardPoints(10);
			}
			return true;
		}
		return false;
	}

	private static void resetState(int[] state) {
		state[4] = 0;
		state[5] = 0;
		state[10] = 24;
		state[11] = 0;
		state[8] = 0;
		state[9] = 0;
		state[6] = 1;
		state[7] = 1;
	}

	// Counts down the frame timer and steps the frame, looping or bouncing depending on state[6].
	private static void advanceAnimation2(int[] state, int amount) {
		state[5] -= amount;
		if (state[5] > 0) {
			return;
		}
		if (state[14] != 0) {
			state[5] += state[14];
		} else {
			state[5] += 100;
		}
		int[] state2;
		byte index;
		int value;
		if (state[6] != 1) {
			state[4]++;
			if (state[4] < state[11]) {
				return;
			}
			state2 = state;
			index = 4;
			value = 0;
		} else {
			if (state[7] != 1) {
				if (state[4] == 0) {
					state[7] = 1;
					state2 = state;
					index = 4;
					value = state2[index] + 1;
				} else {
					state2 = state;
					index = 4;
					value = state2[index] - 1;
				}
				state2[index] = value;
				return;
			}
			if (state[4] >= state[11] - 1) {
				state[7] = 0;
				state2 = state;
				index = 4;
				value = state2[index] - 1;
			} else {
				state2 = state;
				index = 4;
				value = state2[index] + 1;
			}
		}
		state2[index] = value;
	}

	private static void drawSprite4(int[] state, Graphics graphics) {
		if (state[10] == 24) {
			return;
		}
		Sprite temp = frames[state[10]];
		int width = widths[state[10]];
		int height = heights[state[10]];
		int translateX = (state[0] >> 10) - (width >> 1);
		int translateY = (state[1] >> 10) - (height >> 1);
		translateX += offsets[0][0];
		translateY += offsets[0][1];
		if (state[11] == 1) {
			temp.draw(graphics, translateX, translateY);
		} else {
			temp.drawClipped(graphics, 0, state[4] * height, width, height, translateX, translateY, Graphics.TOP | Graphics.LEFT);
		}
	}

	private static void setSpriteType(int[] state, int value) {
		state[10] = value;
		state[11] = frameTable2[difficulty][value];
		state[2] = widths[state[10]] << 10;
		state[3] = heights[state[10]] << 10;
	}

	private static void computeBounds3(int[] state, int[] high, int[] low) {
		high[0] = state[0] - (state[2] >> 1);
		high[1] = state[1] - (state[3] >> 1);
		low[0] = state[0] + (state[2] >> 1);
		low[1] = state[1] + (state[3] >> 1);
	}

	public static void updateBounds(int[] geom) {
		computeBounds3(geom, fromPoint, maxBox);
		markRegion(fromPoint, maxBox);
	}

	private static int gridRow(int[] state) {
		return ((state[1] >> 10) / 15);
	}

	private static int gridColumn(int[] state) {
		return ((state[0] >> 10) / 15);
	}

	private static void saveLocation(int[] state) {
		state[12] = state[0];
		state[13] = state[1];
	}

	private static void restoreLocation(int[] state) {
		state[0] = state[12];
		state[1] = state[13];
	}
}
