/*
 * Wraps an Image with drawing offsets and an optional transform. A sprite is built either from
 * encoded image bytes or by copying a rectangle of another sprite into a new image. drawAnchored
 * uses drawRegion when a region or transform is in use and drawImage otherwise, both shifted by
 * offsetX and offsetY. drawClipped draws a sub-rectangle by narrowing the clip and then restores
 * the previous clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
	private Image image;
	private boolean useRegion = false;
	public int regionX, regionY, regionWidth, regionHeight;
	public int offsetX, offsetY;
	private int transform = Sprite.TRANS_NONE;

	public Sprite(byte[] imageData) {
		image = Image.createImage(imageData, 0, imageData.length);
		regionWidth = image.getWidth();
		regionHeight = image.getHeight();
		useRegion = false;
	}
	
	/**
	 * A new mutable image of width by height is made, and drawing the source at (-regionX,
	 * -regionY) copies that region to its top-left. The new sprite's regionX, regionY and offsets
	 * stay 0 and useRegion stays false.
	 */
	public Sprite(Sprite other, int regionX, int regionY, int width, int height) {
		Image originalImage = other.image;
		regionWidth = width;
		regionHeight = height;
		image = Image.createImage(regionWidth, regionHeight);
		Graphics g = image.getGraphics();
		g.drawImage(originalImage, -regionX, -regionY, Graphics.LEFT | Graphics.TOP);
	}
	
	public final void draw(Graphics g, int x, int y) {
		drawAnchored(g, x, y, Graphics.LEFT | Graphics.TOP);
	}
	
	public final void drawAnchored(Graphics g, int x, int y, int anchor) {
		if(useRegion || transform != Sprite.TRANS_NONE) {
			g.drawRegion(image, regionX, regionY, regionWidth, regionHeight, transform, x + offsetX, y + offsetY, anchor);
		} else {
			g.drawImage(image, x + offsetX, y + offsetY, anchor);
		}
	}
	
	public final void drawClipped(Graphics g, int left, int top, int width, int height, int x, int y, int anchor) {
		int uOffset = left;
		int vOffset = top;
		int prevClipLeft = g.getClipX();
		int prevClipTop = g.getClipY();
		int prevClipRight = prevClipLeft + g.getClipWidth();
		int prevClipBottom = prevClipTop + g.getClipHeight();
		boolean needsClipping;
		
		int spriteWidth = image.getWidth();
		int spriteHeight = image.getHeight();
		
		// Source offsets are mirrored to match the transform. Example: image width 64, left 0,
		// width 16 under TRANS_MIRROR gives uOffset 48.
		switch(transform) {
		// TRANS_ROT180 falls through, so both the horizontal and vertical offsets are mirrored.
		case Sprite.TRANS_ROT180:
				uOffset = spriteWidth - (uOffset + width);
		case Sprite.TRANS_MIRROR_ROT180:
				vOffset = spriteHeight - (vOffset + height);
			break;
		case Sprite.TRANS_MIRROR:
				uOffset = spriteWidth - (uOffset + width);
			break;
		}
		
		// When the sub-rectangle is as large as the whole image, the clip is neither changed nor
		// restored.
		needsClipping = !(spriteWidth == width && spriteHeight == height);
		
		if((anchor & Graphics.HCENTER) != 0) {
			x -= width >> 1;
		} else if((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		
		if((anchor & Graphics.VCENTER) != 0) {
			y -= height >> 1;
		} else if((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		
		int clipLeft = x;
		int clipTop = y;
		int clipRight = x + width;
		int clipBottom = y + height;
		if(needsClipping) {
			if(clipLeft < prevClipLeft)
				clipLeft = prevClipLeft;
			if(clipTop < prevClipTop)
				clipTop = prevClipTop;
			if(clipRight > prevClipRight)
				clipRight = prevClipRight;
			if(clipBottom > prevClipBottom)
				clipBottom = prevClipBottom;
			
			// An empty intersection with the previous clip returns before drawing, so the clip is
			// left as it was.
			if((clipBottom > clipTop)) {
				if(clipRight > clipLeft) {
					g.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
				} else {
					return;
				}
			} else {
				return;
			}
		}
		
		g.drawImage(image, x - uOffset, y - vOffset, Graphics.LEFT | Graphics.TOP);
		
		if(needsClipping) {
			g.setClip(prevClipLeft, prevClipTop, prevClipRight - prevClipLeft, prevClipBottom - prevClipTop);
		}
	}
	
	
	/**
	 * These values match the MIDP game Sprite transform codes that Graphics.drawRegion accepts.
	 */
	protected static final int TRANS_NONE = 0;
	protected static final int TRANS_MIRROR_ROT180 = 1;
	protected static final int TRANS_ROT180 = 3;
	protected static final int TRANS_MIRROR = 2;

}
