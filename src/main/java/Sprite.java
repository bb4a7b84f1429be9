import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class Sprite
{
    // Defines a sprite defined with pixels
    public short[] pixels;
    // Dimension of the sprite
    public int width, height;
    // Default draw offsets along X and Y
    public int offsetX, offsetY;
    // manipulation flags passed to drawPixels
    private int manipulation = 0;

    // decode from encoded image data
    public Sprite(byte[] imageData)
    {
        Image image = DirectUtils.createImage(imageData, 0, imageData.length);
        width = image.getWidth();
        height = image.getHeight();
        
        DirectGraphics dg = DirectUtils.getDirectGraphics(image.getGraphics());
        pixels = new short[width*height];
        dg.getPixels(pixels, 0, width, 0, 0, width, height, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    // extract from a sprite sheet
    public Sprite(Sprite spriteSheet, int imgX, int imgY, int wd, int ht)
    {
        this.width = wd;
        this.height = ht;
        // imgX and imgY are cell indices, not pixels: cell (2,1) of 16x16 cells starts at pixel
        // (32,16).
        int xt = imgX * wd, yt = imgY * ht;
        pixels = new short[wd * ht];
        for (int y=0; y<ht; y++) {
            // Copies one row at a time because sheet rows are spritesheet.width apart while the
            // new rows are wd apart.
            System.arraycopy(spriteSheet.pixels, (y + yt)*spriteSheet.width + xt, pixels, y*wd, wd);
        }
    }

    final public void draw(Graphics g, int x, int y)
    {
        this.drawAligned(g, x, y, 20);
    }
            
    final public void drawAligned(Graphics g, int x, int y, int anchor)
    {
        // Decide how to apply the anchor for X
        if ((anchor & Graphics.HCENTER) !=0)
        {
            // Halving rounds down, so a 15 pixel wide sprite shifts left by 7.
            x -= (width >> 1);
        }
        else if ((anchor & Graphics.RIGHT) != 0)
        {
            x -= width;
        }

        // Decides how to apply the anchor for Y
        if ((anchor & Graphics.VCENTER) != 0)
        {
            y -= (height >> 1);
        }
        else if ((anchor & Graphics.BOTTOM) != 0)
        {
            y -= height;
        }
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Pixels are ARGB 4444, matching the format used when they were read, and offsetX/offsetY
        // are added after anchoring.
        dg.drawPixels(pixels, true, 0, width, x + offsetX,
                                   y + offsetY, width, height,
                                   manipulation, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }
} // Sprite
