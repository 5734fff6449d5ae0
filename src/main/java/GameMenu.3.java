import java.util.Stack;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {

	public static GameCanvas engine;
	public static int counter = 0;
	public static int command;
	public static int phase2 = 0;
	public static Thread gameThread;
	public static Display display;
	public static int screenHeight;
	public static int screenWidth;
	public static Image offscreenImage = null;
	private static String lastMessage = null;
	public static int mode = 0;
	public static String demoUrl;
	public static String hintText;
	public static int ammo;
	private static String title;
	private static String subtitleText;
	public static boolean activated = false;
	private static int margin = (1 * 6);
	public static Node activeDialog = null;
	private static Sprite[] sprites;

	public static BitmapFont bodyFont;

	private static String[] items;
	public static boolean[] flags2;
	private static String caption;
	private static int[] itemCodes;
	private static int selectedItem;
	private static int itemHeight;
	private static char[][] glyphRows;
	private static int visibleCount;
	private static int itemCount;
	private static int scrollOffset;
	public static int itemSpacing;

	public static Sprite panelTop;
	public static Sprite secondaryMenu;
	public static Sprite footerBox;
	public static Sprite arrowBox;
	public static Sprite checkboxBox;
	public static Sprite iconBox;
	public static Sprite leftEdge;
	public static Sprite bossSprite;

	public static Sprite bulletSprite;
	public static Sprite bottomSprite;
	public static Sprite scrollBarBox;
	public static Sprite bigSprite;
	public static Sprite cameraBox;
	public static Sprite borderBox;
	public static boolean dirty = true;
	private static int caretPos;
	public static int[] scratchInts = new int[2];
	public static int[] cameraOffset = new int[2];
	public static int[] anchorState = new int[2];
	public static int[] velocity = new int[2];
	public static Object[] attachedSprites = new Object[3];
	public static int[] offsetScratch = new int[2];
	public static int[] moveScratch = new int[2];
	private static Stack undoStack;
	public static int menuPhase;
	public static byte activeSlot;
	public static int[][] offsets;
	public static final short[][][] frameTable;
	public static int difficulty;
	public static int baseSpeed;
	public static int maxSpeed2;
	public static short[] widths;
	public static short[] heights;
	public static Sprite[] cachedSprites;
	public static short[] cachedX;
	public static short[] cachedY;
	public static int fallbackOffset;
	public static byte[] frameCounts;
	public static int[] fromPoint;
	public static int[] maxBox;

	private static void paintFrame(Graphics graphics) {
		if (!dirty) {
			sleep(85L);
			return;
		}

		final int x = activeDialog.x;
		final int y = activeDialog.y;
		final int width = activeDialog.width;
		final int height = activeDialog.height;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		switch (activeDialog.order) {
			case 0:
				paintTitle(graphics);
				paintItems(graphics);
				break;
			case 1:
			case 4:
				paintTitle(graphics);
				paintScrollingText(graphics);
				break;
			case 2:
				graphics.setColor(0xF2B700);
				graphics.drawRect(x, y, width - 1, height - 1);
				graphics.fillRect(x + 2, y + 2, (width - 4) * itemCodes[0]
						/ itemCodes[1], height - 4);
				dirty = true;
				return;
			case 3: {
				if (menuPhase == 0) {
					fillScreen(graphics, 0xFFFFFF);
				} else if (menuPhase == 1) {
					fillScreen(graphics, 0x04026C);
				}
				int ox = x, oy = y;
				if (sprites[0].regionHeight > screenHeight) {
					ox = oy = 0;
				}
				sprites[0].drawAnchored(graphics, ox, oy, 20);
				if (activated && menuPhase == 1) {
					// outline the text by drawing it shifted in black first
					int color = bodyFont.color;
					final String message = getString(1629422775);
					bodyFont.color = 0;
					bodyFont.drawString(graphics, message, (screenWidth >> 1) - 1,
							(2 * screenHeight) / 3 - 1, 17);
					bodyFont.drawString(graphics, message, (screenWidth >> 1) - 1,
							(2 * screenHeight) / 3 + 1, 17);
					bodyFont.drawString(graphics, message, (screenWidth >> 1) + 1,
							(2 * screenHeight) / 3 - 1, 17);
					bodyFont.drawString(graphics, message, (screenWidth >> 1) + 1,
							(2 * screenHeight) / 3 + 1, 17);
					bodyFont.color = color;
					bodyFont.drawString(graphics, message, screenWidth >> 1,
							(2 * screenHeight) / 3, 17);
				}
				break;
			}
			default:
				break;
		}
		dirty = false;
	}

	private static void paintTitle(Graphics graphics) {
		secondaryMenu.drawAnchored(graphics, screenWidth >> 1, 0, 17);
		footerBox.drawAnchored(graphics, screenWidth >> 1,
				secondaryMenu.regionHeight, 17);
		if (caption != null) {
			bodyFont.drawString(graphics, caption, screenWidth >> 1,
					(secondaryMenu.regionHeight + (footerBox.regionHeight >> 1))
							- (bodyFont.lineHeight >> 1) - 2, 17);
		}
		if (panelTop != null) {
			int px = 0;
			int py = secondaryMenu.regionHeight + footerBox.regionHeight;
			while (px < screenWidth) {
				panelTop.drawAnchored(graphics, px, py, 20);
				px += panelTop.regionWidth;
			}
		}
	}

	private static void paintPanel(Graphics graphics, int x, int y, int w,
			int h, int color) {
		graphics.setColor(color);
		graphics.fillRect(x + (bottomSprite.regionWidth / 2),
				y + (bottomSprite.regionHeight / 2), w
						- bottomSprite.regionWidth,
				h - bottomSprite.regionHeight);
		int px = x + bottomSprite.regionWidth;
		int py = y;
		while (px < (x + w) - bottomSprite.regionWidth) {
			iconBox.draw(graphics, px, py);
			px += iconBox.regionWidth;
		}
		px = x + bottomSprite.regionWidth;
		py = (y + h) - bossSprite.regionHeight;
		while (px < (x + w) - cameraBox.regionWidth) {
			bossSprite.draw(graphics, px, py);
			px += bossSprite.regionWidth;
		}
		for (px = x, py = y + bottomSprite.regionHeight; py < ((y + h) - bottomSprite.regionHeight); py += leftEdge.regionHeight) {
			leftEdge.draw(graphics, px, py);
		}

		for (px = (x + w) - bulletSprite.regionWidth, py = y + scrollBarBox.regionHeight; py < ((y + h) - cameraBox.regionHeight); py += bulletSprite.regionHeight) {
			bulletSprite.draw(graphics, px, py);
		}

		bottomSprite.draw(graphics, x, y);
		scrollBarBox.draw(graphics, (x + w) - scrollBarBox.regionWidth, y);
		cameraBox.draw(graphics, (x + w)
				- cameraBox.regionWidth, (y + h)
				- cameraBox.regionHeight);
		bigSprite.draw(graphics, x, (y + h) - bigSprite.regionHeight);
	}

	private static void paintItems(Graphics graphics) {
		int x = activeDialog.x;
		int y = activeDialog.y;
		int width = activeDialog.width;
		int index = 0;
		if (items.length > visibleCount) {
			final int py = (y - checkboxBox.regionHeight) - 2;
			arrowBox.drawAnchored(graphics, width >> 1, py, 17);
		}
		final int ww = (3 * width) / 4;
		final int px = (width - ww) / 2;
		for (index = scrollOffset; index < scrollOffset + visibleCount; index++) {
			int color;
			if (index == selectedItem) {
				int py = y + ((itemHeight - borderBox.regionHeight) >> 1);
				borderBox.draw(graphics, (x + px - 1) - borderBox.regionWidth,
						py);
				color = 0xB90555;
				if (flags2 != null && !flags2[index]) {
					color = 0x7F7F7F;
				}
				paintPanel(graphics, x + px, y, ww, itemHeight, color);
			} else if (flags2 != null && !flags2[index]) {
				paintPanel(graphics, x + px, y, ww, itemHeight, 0x7F7F7F);
			} else {
				paintPanel(graphics, x + px, y, ww, itemHeight, 0x0428E5);
			}
			graphics.setColor(0xFFFFFF);
			bodyFont.drawString(graphics, items[index], width >> 1, y
					+ (itemHeight - bodyFont.lineHeight) / 2, 17);
			y += itemHeight + itemSpacing;
		}
		if (items.length > visibleCount) {
			final int py = (y - itemSpacing) + 2;
			checkboxBox.drawAnchored(graphics, width >> 1, py, 17);
		}
	}

	private static void paintScrollingText(Graphics graphics) {
		final int x = activeDialog.x;
		final int y = activeDialog.y;
		final int width = activeDialog.width;
		final int height = activeDialog.height;
		if (glyphRows == null) {
			return;
		}
		final int marginH = (arrowBox.regionHeight);
		paintPanel(graphics, x + 2, y - marginH, width - 4, height + (2
				* marginH), 0x0428E5);
		int py = 0;
		if (scrollOffset > 0) {
			py = ((y - marginH) + iconBox.regionHeight);
			arrowBox.drawAnchored(graphics, width >> 1, py, 17);
		}
		if (scrollOffset < itemCount - 1) {
			py = (y + height) - bossSprite.regionHeight;
			checkboxBox.drawAnchored(graphics, width >> 1, py, 17);
		}
		graphics.setColor(0xFFFFFF);
		int posX;
		py = y + margin;
		for (int index = scrollOffset; index < scrollOffset + visibleCount; py += getLineHeight(), index++) {
			int anchor = 20;
			int textOffset = 0;
			posX = x + margin;

			// a leading control char selects centred (11) or right (12) alignment
			switch (glyphRows[0][glyphRows[1][index]]) {
				case 11:
					posX = (x + (width / 2)) - ((width % 2) << 1);
					anchor = 17;
					textOffset = 1;
					break;

				case 12:
					posX = posX + getInnerWidth();
					anchor = 24;
					textOffset = 1;
					break;
			}

			bodyFont.drawChars(graphics, glyphRows[0],
					glyphRows[1][index] + textOffset,
					glyphRows[2][index] - textOffset, posX, py + caretPos / 2,
					x, y, width, height, anchor);
		}
	}

	private static int getInnerWidth() {
		return activeDialog.width - (2 * margin);
	}

	private static int getInnerHeight() {
		return activeDialog.height - (2 * margin);
	}

	private static int getLineHeight() {
		return bodyFont.lineHeight + caretPos;
	}

	private static void setCurrentWidget(Node node) {
		if (node == activeDialog) {
			return;
		}
		if (activeDialog != null) {
			final Object[] nodeData = activeDialog.args;
			((int[]) nodeData[0])[0] = selectedItem;
			((int[]) nodeData[0])[1] = visibleCount;
			((int[]) nodeData[0])[2] = itemCount;
			((int[]) nodeData[0])[3] = scrollOffset;
			((int[]) nodeData[0])[4] = caretPos;
			nodeData[1] = sprites;
			nodeData[2] = bodyFont;
			nodeData[3] = items;
			nodeData[4] = itemCodes;
			nodeData[5] = glyphRows;
		}
		Object[] targetData;
		if ((targetData = node.args) == null) {
			targetData = new Object[6];
			targetData[0] = new int[5];
			node.args = targetData;
		}
		selectedItem = ((int[]) targetData[0])[0];
		visibleCount = ((int[]) targetData[0])[1];
		itemCount = ((int[]) targetData[0])[2];
		scrollOffset = ((int[]) targetData[0])[3];
		caretPos = ((int[]) targetData[0])[4];
		sprites = (Sprite[]) targetData[1];
		bodyFont = (BitmapFont) targetData[2];
		items = (String[]) targetData[3];
		itemCodes = (int[]) targetData[4];
		glyphRows = (char[][]) targetData[5];
		activeDialog = node;
	}

	private static void initSprite(int[] sprite) {
		resetState(sprite);
		sprite[15] = 0;
		sprite[16] = baseSpeed;
		sprite[20] = maxSpeed2;
		sprite[19] = (nextRandom(sprite[20]) + nextRandom(sprite[20])) >> 1;
		setSpriteType(sprite, 11);
		sprite[17] = 3;
		sprite[18] = 1;
		getCellCenter(18, 0, sprite);
		sprite[21] = 18 + randomBetween(3, 5);
		if (sprite[21] > 23) {
			sprite[21] = 23;
		}
	}

	private static void updateSprite(int[] sprite) {
		resetSprite(sprite, true);
	}

	private static void resetSprite(int[] sprite, boolean stopped) {
		sprite[15] = 0;
		sprite[20] = maxSpeed2;
		sprite[19] = (nextRandom(sprite[20]) + nextRandom(sprite[20])) >> 1;
		if (stopped) {
			updateBounds(sprite);
		}
	}

	private static void stepSprite(int[] sprite, int dt) {
		advanceAnimation2(sprite, dt);
		if (sprite[15] == 0) {
			if (sprite[19] > 0) {
				sprite[16] = baseSpeed;
				sprite[20] = maxSpeed2;
				if (sprite[19] > sprite[20]) {
					sprite[19] = (nextRandom(sprite[20]) + nextRandom(sprite[20])) >> 1;
				} else {
					sprite[19] -= dt;
				}
				if (sprite[19] <= 0) {
					sprite[19] = 0;
					sprite[15] = 1;
					int offsetY = 0;
					if (nextRandom(100) < 30) {
						sprite[17] = 3;
						sprite[18] = 1;
					} else {
						sprite[17] = 2;
						offsetY = 20;
						sprite[18] = 0;
					}
					getCellCenter(18, offsetY, sprite);
					return;
				}
			}
			return;
		}

		updateBounds(sprite);
		copyVector(anchorState, sprite);
		moveSprite(sprite, dt);
		getCellCenter(18, 0, cameraOffset);
		final int topY = cameraOffset[1];
		getCellCenter(23, 0, cameraOffset);
		final int bottomY = cameraOffset[1];
		boolean up = sprite[1] < anchorState[1];

		final int i = (sprite[1] >> 10) / 15;
		final int j = (sprite[0] >> 10) / 15;
		if (j >= 0 && j <= 20) {
			if (up && i <= sprite[21] || !up && i >= sprite[21]) {
				boolean flag3 = false;
				getCellCenter(i, j, cameraOffset);
				if (up && sprite[1] <= cameraOffset[1] || sprite[1] == topY) {
					up = true;
					if (nextRandom(100) < 55) {
						sprite[17] = 0;
					} else {
						sprite[17] = sprite[18] == 1 ? 3 : 2;
					}
					flag3 = true;
					sprite[1] = cameraOffset[1];
				} else if (!up && sprite[1] >= cameraOffset[1] || sprite[1] == bottomY) {
					up = false;
					if (nextRandom(100) < 55) {
						sprite[17] = 1;
					} else {
						sprite[17] = sprite[18] == 1 ? 5 : 4;
					}
					flag3 = true;
					sprite[1] = cameraOffset[1];
				}
				if (flag3) {
					cameraOffset[0] = sprite[0];
					cameraOffset[1] = sprite[1];
					up = !up;
					int targetRow = i;
					if (up && i > 18) {
						targetRow -= nextRandom(i - 18 + 1);
						if (targetRow < 18) {
							targetRow = 18;
						}
					} else if (!up && i < 23) {
						targetRow += nextRandom(24 - i);
						if (targetRow > 23) {
							targetRow = 23;
						}
					}
					sprite[21] = targetRow;
				}
			}
		} else {
			updateSprite(sprite);
		}
		int[] cell = getCell(i, j);
		if (cell != null && cell[0] != 0) {
			setTileType(cell, 0);
		}
		updateBounds(sprite);
	}

	private static void drawSprite(int[] sprite, Graphics graphics) {
		if (sprite[15] == 0) {
			return;
		}
		drawSprite4(sprite, graphics);
	}

	private static void moveSprite(int[] sprite, int dt) {
		if (sprite[15] == 0) {
			return;
		}
		// 724 / 1024 is about 1 / sqrt(2), used for diagonal directions
		switch (sprite[17]) {
			case 0:
				scratchInts[0] = 0;
				scratchInts[1] = sprite[16];
				break;

			case 1:
				scratchInts[0] = 0;
				scratchInts[1] = -sprite[16];
				break;

			case 2:
				scratchInts[0] = ((724 * -sprite[16]) >> 10);
				scratchInts[1] = ((724 * sprite[16]) >> 10);
				break;

			case 3:
				scratchInts[0] = ((724 * sprite[16]) >> 10);
				scratchInts[1] = ((724 * sprite[16]) >> 10);
				break;

			case 4:
				scratchInts[0] = ((724 * -sprite[16]) >> 10);
				scratchInts[1] = ((724 * -sprite[16]) >> 10);
				break;

			case 5:
				scratchInts[0] = ((724 * sprite[16]) >> 10);
				scratchInts[1] = ((724 * -sprite[16]) >> 10);
				break;

			default:
				scratchInts[0] = 0;
				scratchInts[1] = 0;
				break;
		}
		copyVector(anchorState, sprite);
		sprite[0] += (scratchInts[0] * dt) >> 10;
		sprite[1] += (scratchInts[1] * dt) >> 10;
		getCellCenter(18, 0, cameraOffset);
		final int ty = cameraOffset[1];
		getCellCenter(23, 0, cameraOffset);
		final int by = cameraOffset[1];
		int ay = anchorState[1];
		final int sy = sprite[1];
		boolean upwards;
		if ((upwards = (sprite[1] < anchorState[1])) && sy < ty) {
			sprite[0] = anchorState[0]
					+ (ty - ay) * (sprite[0] - anchorState[0]) / (sy - ay);
			sprite[1] = ty;
		} else if (!upwards && sy > by) {
			sprite[0] = anchorState[0]
					+ (by - ay) * (sprite[0] - anchorState[0]) / (sy - ay);
			sprite[1] = by;
		}
	}

	private static int[] getVelocity(int log) {
		if (log == 1) {
			velocity[0] = (6 << 10);
		} else {
			velocity[0] = -(6 << 10);
		}
		velocity[1] = 0;
		return velocity;
	}

	private static int getSpeedLimit(int log) {
		if (log == 1) {
			return 8192;
		}
		return 8192;
	}

	private static void spawnSprite(int[] sprite, int speedLimit) {
		resetState(sprite);
		sprite[16] = speedLimit;
		sprite[15] = 0;
		setSpriteState(sprite, 0, (-1 << 10));
		setSpriteType(sprite, 10);
		sprite[17] = 0;
	}

	private static void setSpriteFacing(int[] sprite, boolean flag) {
		sprite[17] = flag ? 1 : 0;
		if (flag) {
			int index = 0;
			if (sprite[18] < 0) {
				index = 16;
			} else if (sprite[18] == 0) {
				index = 17;
			} else {
				index = 18;
			}
			sprite[2] = cachedX[index] << 10;
			sprite[3] = cachedY[index] << 10;
			sprite[11] = frameCounts[index];
			sprite[4] = 0;
		} else {
			sprite[2] = widths[10] << 10;
			sprite[3] = heights[10] << 10;
		}
	}

	private static void setSpriteState(int[] sprite, int state, int speed) {
		sprite[18] = state;
		sprite[19] = speed;
	}

	private static void setSpriteMode(int[] sprite, int mode) {
		if (sprite[15] == mode) {
			return;
		}
		if (mode == 0) {
			computeBounds3(sprite, fromPoint, maxBox);
			markRegion(fromPoint, maxBox);
		}
		sprite[15] = mode;
	}

	private static void updateSpriteBounds(int[] sprite, int mode) {
		if (sprite[15] == 0) {
			return;
		}
		advanceAnimation2(sprite, mode);
		if (sprite[23] == 6) {
			advanceSprite(sprite, mode);
		} else {
			advanceSprite(sprite, sprite[22]);
		}
		if (sprite[1] + (sprite[3] >> 1) < 0
				|| (sprite[0] + (sprite[2] >> 1) < 0)
				|| (sprite[0] - (sprite[2] >> 1) >= 322560)) {
			sprite[15] = 0;
		}
	}

	private static void renderSprite(int[] sprite, Graphics graphics) {
		if (sprite[15] == 0) {
			return;
		}
		if (sprite[17] == 1) {
			int index = 0;
			if (sprite[18] < 0) {
				index = 16;
			} else if (sprite[18] == 0) {
				index = 17;
			} else {
				index = 18;
			}
			final Sprite current = cachedSprites[index];
			final int rw = cachedX[index];
			final int rh = cachedY[index];
			final int px = (sprite[0] >> 10) - (rw >> 1) + offsets[0][0];
			final int py = (sprite[1] >> 10) - (rh >> 1) + offsets[0][1];
			if (sprite[11] == 1) {
				current.draw(graphics, px, py);
			} else {
				current.drawClipped(graphics, 0, rh * sprite[4], rw, rh, px,
						py, 20);
			}
		} else {
			drawSprite4(sprite, graphics);
		}
		updateBounds(sprite);
	}

	private static void copySpriteState(int[] sprite, int[] other) {
		if (sprite[15] == 1) {
			return;
		}
		sprite[0] = other[0];
		if (difficulty == 1) {
			sprite[1] = other[1] - (1 << 10);
		} else {
			sprite[1] = other[1] + fallbackOffset;
		}
		sprite[15] = 1;
	}

	private static int[] getOffsets(int[] sprite) {
		if (sprite[18] < 0) {
			offsetScratch[0] = -(sprite[2] >> 1) + 2560;
		} else if (sprite[18] > 0) {
			offsetScratch[0] = 0;
		} else {
			offsetScratch[0] = (sprite[2] >> 1) - 2560;
		}
		offsetScratch[1] = -(sprite[3] >> 1) + 2560;
		return offsetScratch;
	}

	private static void recordHit(
			int[] sprite, int distance, int reason,
			Object other, int otherFlags, int otherType) {
		if (sprite[22] == -1 || distance < sprite[22]) {
			sprite[22] = distance;
			attachedSprites[sprite[25]] = other;
			sprite[20] = otherFlags;
			sprite[21] = otherType;
			sprite[23] = reason;
		}
	}

	private static void clearHit(int[] sprite) {
		sprite[21] = -1;
		sprite[20] = -1;
		attachedSprites[sprite[25]] = null;
		sprite[22] = -1;
		sprite[23] = 6;
	}

	private static void advanceSprite(int[] sprite, int time) {
		if (sprite[15] == 0) {
			return;
		}
		moveScratch[0] = sprite[18]
				* ((sprite[16] * time) >> 10) >> 10;
		moveScratch[1] = sprite[19]
				* ((sprite[16] * time) >> 10) >> 10;
		addVector(sprite, sprite, moveScratch);
	}

}
