package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves, built on the MIDP 2.0
 * API: a mutable image decoded from PNG data, and the DirectGraphics view of a Graphics.
 */
public class DirectUtils {
    public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
        Image decoded = Image.createImage(imageData, imageOffset, imageLength);
        int width = decoded.getWidth(), height = decoded.getHeight();
        int[] argb = new int[width * height];
        decoded.getRGB(argb, 0, width, 0, 0, width, height);
        Image image = Image.createImage(width, height);
        image.getGraphics().drawRGB(argb, 0, width, 0, 0, width, height, true);
        return image;
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
