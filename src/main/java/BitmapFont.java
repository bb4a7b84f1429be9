import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// alignment constants are the same as anchor points
final public class BitmapFont {
    private boolean shadow = false;
    private Font font;
    private int color;

    private Sprite glyphSprites;

    public int height;
    private int baseline, spacing;

    // sorted map from character code to glyph info
    private int charCount;
    private int[] charCodes;
    private int[] charRefs; // positive for glyphs, or as -idx-1 for horiz spaces
    private short[] offsetX, offsetY; // for rendering glyphs
    private byte[] widths, glyphHeights, bearingX, bearingY, extraBytes, extraFlags;
    private byte[] advances;

    public BitmapFont(Font font, int color, int baseline)
    {
        this.font = font;
        this.color = color;
        this.baseline = baseline;
        this.height = font.getHeight();
        font.getBaselinePosition();
    }

    public BitmapFont(Font font, int color, int baseline, boolean shadow)
    {
        this.font = font;
        this.color = color;
        this.baseline = baseline;
        this.height = font.getHeight();
        font.getBaselinePosition();
        this.shadow = shadow;
    }

    public BitmapFont(int spriteIndex, int dataIndex)
    {
        try {
            glyphSprites = MenuScreen.loadSprite(spriteIndex);

            DataInputStream in = new DataInputStream(MenuScreen.openStream(dataIndex));
            in.readUnsignedByte();
            in.readUnsignedByte();
            in.readUnsignedByte();
            in.readUnsignedByte();
            in.readUnsignedByte();
            height = in.readUnsignedByte(); // height
            spacing = in.readByte(); // total space between characters
            in.readByte();
            
            int numGlyphs = in.readUnsignedShort(); // number of glyphs
            int numExtras = in.readUnsignedShort(); // number of extras (eg,spaces)
            charCount = numGlyphs + numExtras;
            charCodes = new int[charCount];
            charRefs = new int[charCount];

            char[] sortedCodes = new char[numGlyphs];
            offsetX = new short[numGlyphs];
            offsetY = new short[numGlyphs];
            widths = new byte[numGlyphs];
            glyphHeights = new byte[numGlyphs];
            bearingX = new byte[numGlyphs];
            bearingY = new byte[numGlyphs];
            extraBytes = new byte[numGlyphs];

            char[] sortedExtraCodes = new char[numExtras];
            extraFlags = new byte[numExtras];
            advances = new byte[numExtras];

            for (int i=0; i<numGlyphs; i++) {
                sortedCodes[i] = in.readChar();
                offsetX[i] = in.readShort();
                offsetY[i] = in.readShort();
                widths[i] = in.readByte();
                glyphHeights[i] = in.readByte();
                bearingX[i] = in.readByte();
                bearingY[i] = in.readByte();
                extraBytes[i] = in.readByte();
                in.readByte();
            }
            for (int i=0; i<numExtras; i++) {
                sortedExtraCodes[i] = in.readChar();
                extraFlags[i] = in.readByte();
                advances[i] = in.readByte();
            }
            in.close();

            // merge both sorted code lists into one lookup table
            for (int i=0,iGly=0,iEx=0; i<charCount;) {
                if (iEx != numExtras && (iGly >= numGlyphs || sortedCodes[iGly] >= sortedExtraCodes[iEx])) {
                    charCodes[i] = sortedExtraCodes[iEx];
                    charRefs[i++] = -iEx++ - 1;
                } else {
                    charCodes[i] = sortedCodes[iGly];
                    charRefs[i++] = iGly++ + 1;
                }
            }
        } catch (Exception ignored) {}
    }

    private int getGlyphRef(char c)
    {
        int i = MenuScreen.searchSortedArray(charCodes, c, -1, charCount - 1);
        if (i >= 0)
            return charRefs[i]; // positive for glyphs, or as -idx-1 for horiz spaces
        else
            return 0;
    }

    // *** measuring ***

    final public int stringWidth(String text)
    {
        return measureWidth(text, 0, text.length());
    }

    private int measureWidth(String b, int offset, int len)
    {
        if (font != null) {
            return font.substringWidth(b, offset, len);
        } else {
            int w = 0;
            if (b != null) {
                for (int i = offset, end = offset + len; i < end; i++)
                    w += charWidth(b.charAt(i));
            }
            return w;
        }        
    }
    
    private int charWidth(char c)
    {
        if (font != null) {
            return font.charWidth(c);
        } else {
            int w = 0, ref;
            if ((ref = getGlyphRef(c)) > 0)
                w = widths[ref - 1] + spacing;
            else if (ref < 0)
                w = advances[-ref - 1];
            return w;
        }
    }

    private int measureChars(char[] b, int offset, int len)
    {
        int w = 0;
        for (int i = offset, end = offset + len; i < end; i++)
            w += charWidth(b[i]);
        return w;
    }

    // *** rendering ***

    final public void drawString(Graphics g, String text, int x, int y)
    {
        drawChars(g, text.toCharArray(), 0, text.length(), x, y,
                g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 20);
    }

    final public void drawStringWithAnchor(Graphics g, String text, int x, int y, int alignment)
    {
        drawChars(g, text.toCharArray(), 0, text.length(), x, y,
                g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), alignment);
    }
    
    final public void drawStringClipped(Graphics g, String text, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight)
    {
        drawChars(g, text.toCharArray(), 0, text.length(), x, y, clipX, clipY, clipWidth, clipHeight, 20);
    }

    final public void drawChars(Graphics g, char[] b, int offset, int len, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int alignment)
    {
        y += baseline;

        if (font != null) {
            g.setFont(font);

            if(this.shadow) {
                g.setColor(0);
                g.drawChars(b, offset, len, x - 1, y, alignment);
                g.drawChars(b, offset, len, x + 1, y, alignment);
                g.drawChars(b, offset, len, x, y - 1, alignment);
                g.drawChars(b, offset, len, x, y + 1, alignment);
            }
            g.setColor(color);
            g.drawChars(b, offset, len, x, y, alignment);
            return;
        } else {
            if ((alignment & Graphics.HCENTER) != 0)
                x -= measureChars(b, offset, len) / 2;
            if ((alignment & Graphics.RIGHT) != 0)
                x -= measureChars(b, offset, len);
            if ((alignment & Graphics.BOTTOM) != 0)
                y -= height;
            
            for (int i = offset, end = offset + len; i < end; i++) {
                int ref;
                if ((ref = getGlyphRef(b[i])) > 0) {
                    int adv = widths[ref - 1], gh = glyphHeights[ref - 1];
                    int bx = bearingX[ref - 1];
                    int by = bearingY[ref - 1];
                    int gx = x + bx, gy = y + by;
                    int x2 = Math.max(gx, clipX), y2 = Math.max(gy, clipY);
                    int wd = (clipWidth < 0 ? gx + adv : Math.min(gx + adv, clipX + clipWidth)) - x2;
                    int ht = (clipHeight < 0 ? gy + gh : Math.min(gy + gh, clipY + clipHeight)) - y2;
                    if (wd > 0 && ht > 0) {
                        g.setClip(x2, y2, wd, ht);
                        glyphSprites.drawAligned(g, x + bx - offsetX[ref - 1], y + by - offsetY[ref - 1], 20);
                    } // skip if completely outside clipping area
                    x += adv + spacing;
                } else if (ref < 0) {
                    x += advances[-ref - 1];
                }
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // 0: chars, 1: line starts, 2: line lengths, 3: line widths
    final public char[][] wrapText(String text, int width)
    {
        int lastSep = 0, lineStart = 0, lineWidth = 0, len = text.length();
        StringBuffer breakAt = new StringBuffer(200);
        StringBuffer breakLen = new StringBuffer(200);
        StringBuffer breakWidth = new StringBuffer(200);
        char[] chars = text.toCharArray();
        for (int i = 0; i < len;) {
            switch (chars[i]) {
                case '\f': case '\u000B': // skipped at the start of a line, else treated like a space
                    if (lineWidth == 0) { i++; continue; }
                case ' ': lastSep = i;
                    break;
                case '\n':
                    breakAt.append((char) lineStart);
                    breakLen.append((char) (i - lineStart));
                    breakWidth.append((char) lineWidth);
                    lineWidth = 0;
                    lastSep = ++i;
                    lineStart = lastSep;
                    continue;
            }
            int oldWidth = lineWidth;
            if ((lineWidth += charWidth(chars[i])) >= width) {
                breakAt.append((char) lineStart);
                breakWidth.append((char) oldWidth);
                if (lineStart == lastSep) { // word going over line (Note: "== lastSep", not "< lastSep")
                    breakLen.append((char) (i - lineStart));
                    lastSep = i;
                    lineWidth = charWidth(chars[i]);
                } else {
                    breakLen.append((char)(lastSep - lineStart));
                    if (chars[lastSep] == ' ') lastSep++; // remove space at end of breaking line
                    lineWidth = measureChars(chars, lastSep, i + 1 - lastSep);
                }
                lineStart = lastSep;
            }
            i++;
        }
        if (len - lineStart > 0) {
            breakAt.append((char) lineStart);
            breakLen.append((char) (len - lineStart));
            breakWidth.append((char) measureChars(chars, lineStart, len - lineStart));
        }

        return new char[][] { chars, breakAt.toString().toCharArray(), breakLen.toString().toCharArray(), breakWidth.toString().toCharArray() };
    }
}
