import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The MIDlet started as the host starts it: splash, loader, then the main menu and its keys. */
public class StartTest {
    @Test
    public void reachesTheMainMenuAndTheDownKeyMovesTheHighlight() {
        Host.waitForMainMenu();
        String[] items = (String[]) Host.get("mainMenuItems");
        List<String> drawn = Host.drawnText();
        assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList(items)));
        assertTrue("the left soft key's label", drawn.contains(Host.get("okLabel")));
        Object list = Host.get("captionPanel");
        assertEquals(0, Host.call("getSelectedIndex", list));
        Host.press(Canvas.DOWN);
        assertEquals(1, Host.call("getSelectedIndex", list));
        Host.press(Canvas.UP);
        Host.press(Canvas.UP);
        assertEquals("the highlight wraps to the last item", items.length - 1, Host.call("getSelectedIndex", list));
    }
}
