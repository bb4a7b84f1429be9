/*
 * A full-screen canvas that passes every platform callback to MenuScreen. Visibility changes
 * suspend or resume the screen, painting draws the scene, and commands are applied. A key press
 * becomes a bit mask that is set as both the queued flag and the current flag. run performs one
 * tick and then queues itself again with callSerially, so ticks repeat on the display's event
 * thread, each starting only after the previous one returns.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

final public class GameCanvas extends FullCanvas implements Runnable, CommandListener
{    
    public static boolean softKeysSwapped;
    
    public final void hideNotify()
    {
        // While MenuScreen.ignoreVisibility is set, hiding or showing the canvas leaves the screen
        // running.
        if(!MenuScreen.ignoreVisibility)
            MenuScreen.suspendScreen();
    }

    public final void showNotify()
    {
        if(!MenuScreen.ignoreVisibility)
            MenuScreen.resumeScreen();        
    }

    public final void keyPressed(int key)
    {
        // A true result means MenuScreen consumed the key itself, so no mask is set.
        if(MenuScreen.handleKey(key))
            return;

        int mappedKey = mapKey(key);
        // The same mask goes to both the queued flag and the current flag.
        MenuScreen.setQueuedFlag(mappedKey);
        MenuScreen.setFlag(mappedKey);
    }

    public final void keyReleased(int key)
    {
        // The released key is not checked; any release clears the queued flag.
        MenuScreen.clearQueued();
    }
    
    // maps a key code to the game's key bit mask
    private int mapKey(int key) {
        // This is checked before the digit cases, so the back key wins even if its code equals one
        // of those characters.
        if (key == MenuScreen.backKeyCode)
            return 35651584;
        // Character codes are matched before game actions, so a key that is both a digit and a
        // direction gets the digit's mask.
        switch (key) {
            case '0':
                return 1048576;
            case '1':
                return 524288;
            case '2':
                return 262400;
            case '3':
                return 131072;
            case '4':
                return 65600;
            case '5':
                return 32784;
            case '6':
                return 16416;
            case '7':
                return 8192;
            case '8':
                return 4224;
            case '9':
                return 2048;
            case '*':
                return 512;
            case '#':
                return 1024;
            default:
                break;
        }

        int gameAction = 0;
        // getGameAction can throw for a code that is not a valid key; gameAction then stays 0,
        // matches no case, and the key maps to 0.
        try {
            gameAction = getGameAction(key);
        } catch (Exception ignored) {
        }

        switch (gameAction) {
            case Canvas.DOWN:
                return 128;
            case Canvas.FIRE:
                return 16;
            case Canvas.LEFT:
                return 64;
            case Canvas.RIGHT:
                return 32;
            case Canvas.UP:
                return 256;
            case Canvas.GAME_A:
                return 8;
            case Canvas.GAME_B:
                return 4;
            case Canvas.GAME_C:
                return 2;
            case Canvas.GAME_D:
                return 1;
            default:
                break;
        }
        return 0;
    }
    
    public static void setSoftKeysSwapped(boolean swapped)
    {
        GameCanvas.softKeysSwapped = swapped;
    }

    public final void run()
    {
        MenuScreen.tick();
        // This needs MenuScreen.display to be set, which startApp does before its first call to
        // run.
        MenuScreen.display.callSerially(this);
    }

    public final void paint(Graphics g)
    {
        MenuScreen.paintScene(g);
    }

    public final void commandAction(Command c, Displayable d)
    {
        MenuScreen.applyCommand(c);
    }
}
