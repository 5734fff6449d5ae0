/*
 * Renders text either through a platform Font or through a bitmap glyph sheet described by a
 * binary resource, and measures and word-wraps text the same way. The first constructor selects
 * font mode. The second loads the sheet and per-glyph metrics, then builds one sorted code table
 * that lookupGlyph searches. Every width and draw method checks the font field first and delegates
 * to the platform font when it is set. In bitmap mode drawChars sets a clip for each glyph, draws
 * the whole sheet shifted so the glyph's cell lands at the pen, and finally restores the caller's
 * clip; wrapLines splits text using charWidth.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    private Font font;
    public int color;
    private int baseline;

    public int lineHeight;
    private int extraSpacing;

    private Sprite glyphSheet;
    private int glyphCount;
    /**
     * Parallel arrays of length glyphCount, sorted by character code by the merge in the
     * constructor; the glyphIndex encoding never produces 0, so lookupGlyph can return 0 for a
     * missing character.
     */
    private int[] charCodes;
    private int[] glyphIndex;
    /**
     * Indexed by drawn glyph k: sourceX and sourceY locate the glyph's cell in the sheet, widths
     * also serves as the advance (plus extraSpacing), and offsetX and offsetY shift the cell from
     * the pen position.
     */
    private short[] sourceX;
    private short[] sourceY;
    private byte[] widths;
    private byte[] heights;
    private byte[] offsetX;
    private byte[] offsetY;
    private byte[] flags;
    /**
     * Indexed by advance-only entry j: these characters have no bitmap and only move the pen by
     * their advance.
     */
    private byte[] extraFlags;
    private byte[] extraAdvances;

    /**
     * Platform-font mode: the third argument becomes baseline, which drawChars adds to every y,
     * while lineHeight comes from the font's own height.
     */
    public BitmapFont(Font font, int color, int lineHeight) {
        this.font = font;
        this.color = color;
        this.baseline = lineHeight;
        this.lineHeight = font.getHeight();
        font.getBaselinePosition();
    }

    /**
     * Bitmap mode: font stays null, so every measuring and drawing method takes the glyph path,
     * and baseline stays 0.
     */
    public BitmapFont( int imageResourceId, int dataResourceId) {
        DataInputStream dis = null;
        try {
            glyphSheet = GameMenu.loadSprite(imageResourceId);

            dis = new DataInputStream(GameMenu.openResource(dataResourceId));
            // Header: five bytes read and discarded, the line height, a signed extra spacing, one
            // more byte discarded, then the drawn-glyph and advance-only counts as unsigned 16-bit
            // values.
            dis.readUnsignedByte();
            dis.readUnsignedByte();
            dis.readUnsignedByte();
            dis.readUnsignedByte();
            dis.readUnsignedByte ();
            this.lineHeight = dis.readUnsignedByte();
            extraSpacing = dis.readByte();
            dis.readByte();
            int numFontChars = dis.readUnsignedShort();
            int numExtraChars = dis.readUnsignedShort();
            glyphCount = numFontChars + numExtraChars;
            charCodes = new int[glyphCount];
            glyphIndex = new int[glyphCount];
            char fontCharCodes[] = new char[numFontChars];
            sourceX = new short[numFontChars];
            sourceY = new short[numFontChars];
            widths = new byte[numFontChars];
            heights = new byte[numFontChars];
            offsetX = new byte[numFontChars];
            offsetY = new byte[numFontChars];
            flags = new byte[numFontChars];
            char extraCharCodes[] = new char[numExtraChars];
            extraFlags = new byte[numExtraChars];
            extraAdvances = new byte[numExtraChars];

            int i;
            // Each glyph record is 12 bytes: a 16-bit code, signed 16-bit sheet x and y, then
            // width, height, x offset, y offset, flags and one discarded byte, all read as signed
            // bytes.
            for (i = 0; i < numFontChars; ++i) {
                fontCharCodes[i] = dis.readChar();
                sourceX[i] = dis.readShort ();
                sourceY[i] = dis.readShort();
                widths[i] = dis.readByte();
                heights[i] = dis.readByte ();
                offsetX[i] = dis.readByte();
                offsetY[i] = dis.readByte ();
                flags[i] = dis.readByte();
                dis.readByte();
            }

            // Each advance-only record is 4 bytes: a 16-bit code, a flags byte and a signed
            // advance.
            for (i = 0; i < numExtraChars; ++i) {
                extraCharCodes[i] = dis.readChar();
                extraFlags[i] = dis.readByte();
                extraAdvances[i] = dis.readByte();
            }

            // merge both sorted code tables; positive index = drawn glyph, negative = advance-only entry
            int j = 0;
            // Both tables must already be sorted ascending in the resource. Example: glyph codes
            // {65,66} and extra codes {32} give charCodes {32,65,66} and glyphIndex {-1,1,2}.
            int k = 0;
            for (i = 0; i < glyphCount; ++i) {
                // The extra entry is taken while any remain and either the glyph table is used up
                // or its next code is not smaller, so on equal codes the advance-only entry comes
                // first.
                if (j != numExtraChars && (k >= numFontChars || fontCharCodes[k] >= extraCharCodes[j])) {
                    glyphIndex[i] = -j - 1;
                    charCodes[i] = extraCharCodes[j++];
                } else {
                    glyphIndex[i] = k + 1;
                    charCodes[i] = fontCharCodes[k++];
                }
            }
        } catch (Exception ex) {
        }
        // Runs after the try block whether parsing finished or not, so the resource stream is
        // closed either way.
        try {
            if (dis != null) dis.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the glyphIndex entry for ch, or 0 when ch is absent; only a non-negative result from
     * GameMenu.binarySearch counts as a hit.
     */
    private int lookupGlyph(char ch) {
        int idx;
        if((idx = GameMenu.binarySearch(charCodes, ch, -1, glyphCount - 1)) >= 0) {
            return glyphIndex[idx];
        } else {
            return 0;
        }
    }

    public final int stringWidth(String text) {
        return measureString(text, 0, text.length());
    }

    /**
     * Bitmap mode sums charWidth over the range start to start+length; null text gives 0.
     */
    private int measureString(String text, int start, int length) {
        if (font != null) {
            return font.substringWidth(text, start, length);
        }
        int width = 0;
        int end;

        if (text != null) {
            end = start + length;
            for (int i = start; i < end; ++i) {
                char ch = text.charAt(i);
                width += charWidth(ch);
            }
        }
        return width;
    }

    /**
     * Drawn glyphs give width plus extraSpacing, advance-only entries give their stored advance,
     * and unknown characters give 0. Example: a glyph 7 wide with extraSpacing 1 measures 8.
     */
    public final int charWidth(char ch) {
        int width = 0;
        if (font != null) {
            return font.charWidth(ch);
        }
        int glyphIdx = lookupGlyph(ch);

        if(glyphIdx > 0) {
            width = widths[glyphIdx-1] + extraSpacing;
        } else if(glyphIdx < 0) {
            width = extraAdvances[-1-glyphIdx];
        }

        return width;
    }

    private int measureChars(char ch[], int beginIdx, int charCount) {
        int width = 0;
        for (int i = beginIdx, last = beginIdx + charCount; i < last; ++i) {
            width += charWidth(ch[i]);
        }

        return width;
    }

    /**
     * The caller's current clip becomes the drawing bounds and is put back by drawChars
     * afterwards.
     */
    public final void drawString(Graphics g, String str, int x, int y, int anchor) {
        drawChars(g, str.toCharArray(), 0, str.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
    }

    /**
     * Anchor 20 is Graphics.LEFT | Graphics.TOP, so x and y are the top-left of the text.
     */
    public final void drawStringInClip(Graphics g, String str, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
        drawChars(g, str.toCharArray(), 0, str.length(), x, y, clipX, clipY, clipWidth, clipHeight, 20);
    }

    public final void drawChars(Graphics g, char ch[], int off, int len, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int anchor) {
        // baseline is set only by the font constructor, so this shift is 0 in bitmap mode.
        y += baseline;
        if (font != null) {
            g.setFont(font);
            g.setColor(color);
            g.drawChars(ch, off, len, x, y, anchor);
            return;
        }
        int last;
        int charIdx;
        // HCENTER moves the pen left by half the measured width, RIGHT by the full width and
        // BOTTOM up by lineHeight; other anchor bits leave the pen where it is.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= measureChars(ch, off, len) / 2;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= measureChars(ch, off, len);
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= lineHeight;
        }
        last = off + len;

        for (charIdx = off; charIdx < last; ++charIdx) {
            char curChar = ch[charIdx];
            int advance = 0;
            int glyphIdx;

            if ((glyphIdx = lookupGlyph(curChar)) > 0) {
                --glyphIdx;
                int dx = x + offsetX[glyphIdx];
                int dy = y + offsetY[glyphIdx];
                // The glyph box is intersected with the clip rectangle. Example: dx=10, glyph
                // width 8, clipX=0, clipWidth=15 gives a right edge of min(18,15)=15 and a visible
                // width of 15-10=5.
                int clipLeft = Math.max(dx, clipX);
                int clipTop = Math.max(dy, clipY);
                // A negative clipWidth or clipHeight drops that bound, so only the glyph's own
                // edge limits the box; width and height hold right and bottom edges until the
                // subtraction below.
                int width = clipWidth < 0 ? dx + widths[glyphIdx] : Math.min(dx + widths[glyphIdx], clipX + clipWidth);
                int height = clipHeight < 0 ? dy + heights[glyphIdx] : Math.min(dy + heights[glyphIdx], clipY + clipHeight);
                if ((width -= clipLeft) > 0 && (height -= clipTop) > 0) {
                    g.setClip(clipLeft, clipTop, width, height);
                    // The whole sheet is drawn at the pen minus the cell's source position, so the
                    // cell lands at (dx, dy) and the clip just set hides the rest of the sheet.
                    glyphSheet.drawAnchored(g, x + offsetX[glyphIdx] - sourceX[glyphIdx], y + offsetY[glyphIdx] - sourceY[glyphIdx], 20);
                }
                advance = widths[glyphIdx] + extraSpacing;
            } else if (glyphIdx < 0) {
                advance = extraAdvances[-1 - glyphIdx];
            }

            x += advance;
        }
        // Restores the rectangle passed in, which for drawString is the clip g had on entry.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Returns four char arrays: the text, then each line's start index, length and pixel width,
     * with every number stored as a char and so limited to 0..65535. A line breaks when adding a
     * character brings the running width to maxWidth or beyond.
     */
    public final char[][] wrapLines(String text, int maxWidth) {
        int colWidth = 0;
        int lineStart = 0;
        int lineEnd = 0;
        int textLen = text.length();
        StringBuffer starts = new StringBuffer(200);
        StringBuffer lengths = new StringBuffer(200);
        StringBuffer widths = new StringBuffer(200);
        char ch[] = text.toCharArray();
        for (int charIdx = 0; charIdx < textLen;) {
            char curChar = ch[charIdx];
            switch (curChar) {
                // A newline always ends the current line, without the newline itself, and resets
                // the break point to the next character.
                case '\n':
                    starts.append ((char) lineStart);
                    lengths.append((char) (charIdx - lineStart));
                    widths.append((char) colWidth);
                    colWidth = 0;
                    ++charIdx;
                    lineEnd = charIdx;
                    lineStart = charIdx;
                    continue;

                // Vertical tab and form feed are dropped at the start of a line; elsewhere they
                // fall through and act like a space.
                case '\013':
                case '\f':
                    if(colWidth == 0) {
                        ++charIdx;
                        continue;
                    }
                    // otherwise a break point like a space

                case ' ':
                    // A space only records a break point; its width is still added below.
                    lineEnd = charIdx;
                    break;
            }
            int charWidth = colWidth;
            // The local charWidth keeps the width before curChar, and that value is recorded as
            // the finished line's width.
            if ((colWidth += charWidth(curChar)) >= maxWidth) {
                starts.append((char) lineStart);
                widths.append((char) charWidth);
                // With no break point since the line began, the line ends just before curChar,
                // which then starts the next line with its own width.
                if (lineStart == lineEnd) {
                    lengths.append((char) (charIdx - lineStart));
                    lineEnd = charIdx;
                    charWidth = charWidth(curChar);
                } else {
                    lengths.append((char) (lineEnd - lineStart));
                    // One space at the break is skipped. Example with every character 6 wide and
                    // maxWidth 20: "ab cd" breaks at 'c', giving line "ab" recorded at width 18
                    // and then "cd" starting at index 3.
                    if (ch[lineEnd] == ' ') {
                        lineEnd += 1;
                    }
                    charWidth = measureChars(ch, lineEnd, charIdx + 1 - lineEnd);
                }
                colWidth = charWidth;
                lineStart = lineEnd;
            }
            ++charIdx;
        }
        // Any text after the last break becomes a final line, whose width is measured directly.
        if (textLen - lineStart > 0) {
            starts.append ((char) lineStart);
            lengths.append((char) (textLen - lineStart));
            widths.append((char) measureChars(ch, lineStart, textLen - lineStart));
        }
        return new char[][] {ch, starts.toString().toCharArray(),lengths.toString().toCharArray(), widths.toString().toCharArray() };
    }
}
