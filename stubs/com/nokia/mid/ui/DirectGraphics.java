package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: reads and draws
 * pixels as 16-bit 4444 ARGB through the MIDP 2.0 API (Image.getRGB, Graphics.drawRGB). The
 * pixels of a mutable image are read through the host's Graphics, whose getImage() gives its
 * image (the host hides its own classes from a MIDlet, so it is called by name).
 */
public class DirectGraphics {
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
        Image image;
        try {
            image = (Image) graphics.getClass().getMethod("getImage", new Class[0]).invoke(graphics, new Object[0]);
        } catch (Exception e) {
            throw new IllegalStateException("not the Graphics of a mutable image: " + e);
        }
        // The format argument is ignored and 4444 ARGB is always written, unlike Nokia's.
        int[] argb = new int[width * height];
        image.getRGB(argb, 0, width, x, y, width, height);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = argb[row * width + col];
                pixels[offset + row * scanlength + col] = (short) ((p >>> 16 & 0xF000) | (p >>> 12 & 0x0F00)
                        | (p >>> 8 & 0x00F0) | (p >>> 4 & 0x000F));
            }
        }
    }

    // draws the part inside the clip, which the host's drawRGB does not apply
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width,
            int height, int manipulation, int format) {
        // The manipulation argument is ignored, unlike Nokia's DirectGraphics, which flips and
        // rotates by it.
        int left = Math.max(x, graphics.getClipX()), top = Math.max(y, graphics.getClipY());
        int right = Math.min(x + width, graphics.getClipX() + graphics.getClipWidth());
        int bottom = Math.min(y + height, graphics.getClipY() + graphics.getClipHeight());
        if (right <= left || bottom <= top) {
            return;
        }
        int[] argb = new int[(right - left) * (bottom - top)];
        for (int row = top; row < bottom; row++) {
            for (int col = left; col < right; col++) {
                int p = pixels[offset + (row - y) * scanlength + col - x];
                int a = transparency ? (p >> 12 & 0xF) * 0x11 : 0xFF;
                argb[(row - top) * (right - left) + col - left] = a << 24 | (p >> 8 & 0xF) * 0x110000
                        | (p >> 4 & 0xF) * 0x1100 | (p & 0xF) * 0x11;
            }
        }
        graphics.drawRGB(argb, 0, right - left, left, top, right - left, bottom - top, transparency);
    }
}
